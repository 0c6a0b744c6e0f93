package model;

import java.util.Collection;
import java.util.LinkedList;

import lib.swing.Listenable;

import model.client.BidsListener;

/**
 * Bidding state for one round as seen by the local player me: other players' last bids and the
 * bids me may still offer.
 */
public class Bids extends Listenable<BidsListener>
{
	// Variables
	private BidsList myBidsList;
	private Player me;
	private int numberOfProposal;
	private LinkedList<BidsList> othersBidsList;
	private Collection<Player> players;
	private boolean hole, holeMouthed;
	private int posHole, posMouth;
	
	// Methods
	public int getPosHole() { return posHole; }
	public int getPosMouth() { return posMouth; }
	public boolean isHole() { return hole; }
	public boolean isHoleMouthed() { return holeMouthed; }
	
	/**
	 * Constructeur.
	 */
	public Bids(Player me)
	{
		super(BidsListener.class);
		// myBidsList is kept from construction, so it stays tied to me's list across rounds.
		this.myBidsList = me.getBidsList();
		this.me = me;
	}
	
	/**
	 * Créé un nouveau round d'enchères
	 */
	public void newRound(boolean trou, int posTroued, int posBouche)
	{
		// Players are re-read each round, so table changes take effect on the next newRound.
		players = me.getTable().getPlayers();
		hole = trou;
		holeMouthed = false;
		posHole = posTroued;
		posMouth = posBouche;
		numberOfProposal = 0;
		// othersBidsList is rebuilt each round and holds every player's list except me's, matched
		// by id.
		othersBidsList = new LinkedList<BidsList>();
		for (Player player : players)
		{
			player.getBidsList().clear();
			if (player.getId() != me.getId())
			{
				othersBidsList.add(player.getBidsList());
			}
		}
		
		// PASSE is always offered; the rest depends on whether this is a hole round.
		myBidsList.addBiddingFromSubkey(Game.PASSE);
		if (trou)
		{
			// In a hole round, abondance in each held colour is offered at 10, the extra argument
			// of addBiddingFromSubkey; PETITEMISERE and PICCOLO are not offered.
			for (int i=1;i<=4;i++)
			{
				if (me.getCards().hasColor(i)) myBidsList.addBiddingFromSubkey(Game.ABONDANCE, i, 10);
			}
		}
		else
		{
			for (int i=1;i<=4;i++)
			{
				if (me.getCards().hasColor(i)) myBidsList.addBiddingFromSubkey(Game.ABONDANCE, i);
			}
			myBidsList.addBiddingFromSubkey(Game.PETITEMISERE);
			myBidsList.addBiddingFromSubkey(Game.PICCOLO);
		}
		myBidsList.addBiddingFromSubkey(Game.GRANDEMISERE);
		myBidsList.addBiddingFromSubkey(Game.GRANDEMISEREETALEE);
		myBidsList.addBiddingFromSubkey(Game.PETITSCHELEM);
		myBidsList.addBiddingFromSubkey(Game.GRANDSCHELEM);
		
		// On applique le trou si besoin
		for (Player player : players)
		{
			// The player at posTroued is shown as having announced Trou before anyone bids.
			if (trou && player.getPosition() == posTroued)
			{
				player.addProposition("Trou");
			}
		}
		
		// Only the player whose turn it is, the hand value matching my position, prepares choices
		// now; others do so later through prepareMyBiddings.
		if (me.getTable().getHand().getValue() == me.getPosition()) prepareMyBiddings();
	}
	
	/**
	 * Ajoute une enchère à la liste des enchères pour le joueur passé en paramètre.
	 * @param code, le code de l'enchère
	 * @param player, le joueur qui a parlé
	 */
	public void addBid(String code, Player player)
	{
		Game game = Game.getGame(code);
		BidsList playerB = player.getBidsList();
		// bon alors ça c'est ce que nous on appelle de la programmation fainéante.
		for (BidsListener listener : getListeners()) listener.bidsAreReady(false);
		
		player.addProposition(game.getName());
		playerB.setLast(game);
		numberOfProposal++;
		// Passing ends this player's bidding and releases any emballage it made.
		if (game.getContract() == Game.PASSE) 
		{
			playerB.setCanSpeak(false);
			if (playerB.hasEmballed()) emballageOFF(playerB);
		}
		// In a hole round, any non-pass bid means the hole has been answered.
		if (hole && game.getContract() != Game.PASSE)
		{
			holeMouthed = true;
		}
		if (game.getContract() == Game.BOUCHETROU) 
		{
			playerB.setCanSpeak(false);
		}
		if (game.getContract() == Game.PROPOSITION) 
		{
			playerB.setProposedColor(game.getColor());
		}
		if (game.getContract() == Game.MAINTIEN)
		{
			playerB.setProposedColor(game.getColor());
			playerB.setCanSpeak(false);
		}
		if (game.getContract() == Game.EMBALLAGE) 
		{
			// Only the first player whose last bid is a proposition or maintien in the same colour
			// is emballed.
			for (Player p : players)
			{
				BidsList pb = p.getBidsList();
				if (pb.getLast() != null && (pb.getLast().getContract() == Game.PROPOSITION || pb.getLast().getContract() == Game.MAINTIEN)
						&& pb.getLast().getColor() == game.getColor())
				{
					emballageON(p,player.getBidsList());
					break;
				}
			}
		}
		
		if (game.getContract() == Game.PREMIER)
		{
			playerB.setFirst(true);
		}
		// Exactly at the fourth bid, a player who said premier is forced to pass if no free
		// proposition remains or the best bid is already at least abondance 9 in colour 4. The
		// call recurses and raises numberOfProposal to 5.
		if (numberOfProposal == 4)
		{
			// On fait passer le premier si aucune proposition libre ne reste ou si l'enchère est trop haute
			for (Player plyr : players)
			{
				BidsList pBid = plyr.getBidsList();
				if (pBid.isFirst())
				{
					int num = 0;
					for (Player p : players)
					{
						// getLast is not null-checked here; at this point every player is expected
						// to have bid.
						if (p.getBidsList().getLast().getContract() == Game.PROPOSITION && !p.getBidsList().isEmballed() 
								&& p.getBidsList().getProposedColor() != -1) 
						{
							num++;
						}
					}
					if (num == 0 || me.getTable().getBestBidding().getRank() >= Game.getGame(Game.ABONDANCE, 9, 4).getRank())
					{
						addBid(Game.getGame(Game.PASSE,-1,-1).getCode(), plyr);
						break;
					}
				}
			}
		}
		// After the first round, a maintien no other player can still cover is turned into a pass.
		// An unanswered player counts as able to cover it.
		if (numberOfProposal > 4)
		{
			// On contraint les maintiens si personne ne peut les emballer
			for (Player plyr : players)
			{
				BidsList pBid = plyr.getBidsList();
				if (pBid.getLast() != null && pBid.getLast().getContract() == Game.MAINTIEN && !pBid.isEmballed())
				{
					boolean canBeEmballed = false;
					for (Player plyr2 : players)
					{
						if (plyr2.getId() == plyr.getId()) continue;
						BidsList p2Bid = plyr2.getBidsList();
						if (p2Bid.getLast() == null || 
							(p2Bid.getLast().getContract() == Game.PROPOSITION && p2Bid.getLast().getColor() > pBid.getLast().getColor()))
						{
							canBeEmballed = true;
							break;
						}
					}
					if (!canBeEmballed)
					{
						plyr.addProposition(Game.getGame(Game.PASSE).getName());
						pBid.setLast(Game.getGame(Game.PASSE));
					}
				}
			}
		}
		// On passe les joueurs qui ont parlé après l'ABONDANCE si celle-ci
		// a été précédée par d'autres joueurs PASSE -> n'existe pas en SMISERE
		if (game.getRank() > Game.getRank(Game.GRANDEMISEREETALEE))
		{
			for (Player p : players)
			{
				if (p.getId() != player.getId())
				{
					BidsList pb = p.getBidsList();
					if (pb.getLast() != null && 
							pb.getLast().getRank() > Game.getRank(Game.PASSE) &
							pb.getLast().getRank() <= Game.getRank(Game.GRANDEMISEREETALEE))
					{
						p.addProposition(Game.getGame(Game.PASSE).getName());
						pb.setCanSpeak(false);
					}
				}
			}
		}
		// Les emballages n'ont plus lieu d'être si on fait ABONDANCE
		else if (game.getRank() >= Game.getRank(Game.ABONDANCE))
		{
			for (Player p : players)
			{
				if (p.getBidsList().hasEmballed())
				{
					emballageOFF(p.getBidsList());	
					p.addProposition(Game.getGame(Game.PASSE).getName());
					p.getBidsList().setCanSpeak(false);
				}
			}
		}
		
		// Je suis quand même obligé de traffiquer mes enchères manuellement
		if (player.getId() == me.getId())
		{
			traffickingMyBidding(game);
		}
	}
	
	private void emballageON(Player proposerPlayer, BidsList emballeur)
	{
		BidsList proposer = proposerPlayer.getBidsList();
		proposer.setEmballed(true);
		proposer.setCanSpeak(false);
		proposer.setUsedColor(proposer.getProposedColor());
		emballeur.setHasEmballed(true);
		emballeur.setEmballedPlayer(proposerPlayer);
		emballeur.setUsedColor(proposer.getProposedColor());
	}
	
	private void emballageOFF(BidsList emballeur)
	{
		// A partner who held a maintien stays silent; otherwise it may speak again.
		if (emballeur.getEmballedPlayer().getBidsList().getLast().getContract() != Game.MAINTIEN)
			emballeur.getEmballedPlayer().getBidsList().setCanSpeak(true);
		emballeur.getEmballedPlayer().getBidsList().setEmballed(false);
		emballeur.getEmballedPlayer().getBidsList().setUsedColor(-1);
		emballeur.setHasEmballed(false);
		emballeur.setEmballedPlayer(null);
		emballeur.setUsedColor(-1);
	}
	
	// Agit selon le contenu des autres listes et de best
	// = contraintes
	public void prepareMyBiddings()
	{
		Game bestBidding = me.getTable().getBestBidding();
		if (bestBidding != null)
		{
			// Removes my bids from MAINTIEN rank up to the best rank; if the best bid can be
			// played together, an equal rank is kept.
			int from = Game.getGame(Game.MAINTIEN).getRank();
			int to = bestBidding.getRank();
			if (bestBidding.isPlayedTogether()) to--;
			myBidsList.removeBiddingsByRank(from, to);
		}
		if (!hole) // = au premier
		{
			boolean foundProp = false;
			for (Player p : players)
			{
				if (p.getBidsList().getLast() != null)
				{
					foundProp = true;
					break;
				}
			}
			// PREMIER is offered only while nobody has bid yet.
			if (!foundProp) myBidsList.add(Game.getGame(Game.PREMIER));
			
			addPropositions(bestBidding);
			addEmballages(bestBidding);
			addMaintiens(bestBidding);
			
			addSolos(bestBidding);
		}
		else
		{
			addBoucheTrou();
		}
		
		for (BidsListener listener : getListeners()) listener.bidsAreReady(true);
	}
	
	private void addPropositions(Game bestBidding)
	{
		// 1 - Vérifie si les propositions sont possibles
		if (bestBidding != null && bestBidding.getContract() != Game.EMBALLAGE
				&& bestBidding.getRank() >= Game.getRank(Game.PETITEMISERE) )
			return;
		if (myBidsList.getLast() != null && (myBidsList.getLast().getRank() >= Game.getRank(Game.PROPOSITION,-1,1)
				|| myBidsList.getLast().getContract() == Game.PREMIER)) return;
		// 2 - Cherche la pire proposition possible
		int worst = 100;
		int pass = Game.getGame(Game.PASSE).getRank();
		for (BidsList pb : othersBidsList)
		{
			// Si je ne suis pas premier et que je dois bidder sans savoir quoi
			if (pb.getLast() == null || pb.getLast().getContract() == Game.getGame(Game.PREMIER).getContract()) 
			{ 
				worst = -1; 
				break; 
			}
			if (pb.getLast().getRank() < worst && pb.getLast().getRank() > pass 
					&& !pb.isEmballed() && !pb.hasEmballed()) 
				worst = pb.getLast().getRank();
		}
		
		if (worst >= Game.getRank(Game.PROPOSITION,-1,1)) return;
		
		// 3 - Vérifie quelles propositions ne peuvent pas être utilisées
		//     car elles le sont avant ou après moi
		LinkedList<Integer> availableColors = new LinkedList<Integer>();
		for (int color=1;color<=4;color++)
		{
			if (worst == -1) availableColors.add(color);
			else if (worst < Game.getRank(Game.PROPOSITION,-1,color))
			{
				availableColors.add(color);
			}
		}
		//	3.2 - Vérifie quelles propositions ont été faites
		for (BidsList pb : othersBidsList)
		{
			if (pb.getLast() != null 
					&& (pb.getLast().getContract() == Game.PROPOSITION || pb.getLast().getContract() == Game.MAINTIEN)
					&& availableColors.contains(pb.getLast().getColor()))
				availableColors.remove(new Integer(pb.getLast().getColor()));
		}
		if (myBidsList.getLast() != null)
		{
			if (myBidsList.getLast().getContract() == Game.PROPOSITION)
			{
				int myColor = myBidsList.getLast().getColor();
				if (myColor != -1)
				{
					LinkedList<Integer> colorsToBeRemoved = new LinkedList<Integer>();
					for (Integer color : availableColors)
					{
						// A repeat proposition must be in a lower colour than my earlier one.
						if (color >= myColor) colorsToBeRemoved.add(color);
					}
					for (Integer color : colorsToBeRemoved)
					{
						availableColors.remove(color);
					}
				}
			}
			else
			{
				// Reaching here with another last bid breaks the bidding order, so it is a hard
				// failure.
				throw new RuntimeException("je peux proposer en ayant dit autre chose que proposition ou premier : " + myBidsList.getLast().getName());
			}
		}
		
		// 4 - Supprime les propositions que je ne peux pas faire à cause de mes cartes
		// puis enchérit
		for (int color : availableColors)
		{
			if (me.getCards().hasColor(color))
			{
				myBidsList.addBiddingFromSubkey(Game.PROPOSITION, color);
			}
		}
	}
	
	private void addEmballages(Game bestBidding)
	{
		// 1 - Vérifie si les emballages sont possibles
		if (bestBidding != null && bestBidding.getRank() >= Game.getRank(Game.ABONDANCE)) return;
		if (myBidsList.getLast() != null 
				&& myBidsList.getLast().getRank() > Game.getRank(Game.PROPOSITION,-1,1)
				&& !(myBidsList.hasEmballed())) return;
		
		// 2 - Détermine qui peut être emballé
		// 	2.1 - Si je n'ai pas encore d'emballage, ajoute tous les joueurs qui ont fait une proposition
		LinkedList<Integer> availableColors = new LinkedList<Integer>();
		if (!myBidsList.hasEmballed())
		{
			for (BidsList pb : othersBidsList)
			{
				Game last = pb.getLast();
				if (last != null && 
						(last.getContract() == Game.PROPOSITION || last.getContract() == Game.MAINTIEN) 
					&& !pb.isEmballed()) // Vérifie si les propositions ne sont pas déjà emballées
					availableColors.add(last.getColor());
			}
		}
		//	2.2 - Si j'ai déjà un emballage, je ne peux réutiliser que lui
		else
		{
			availableColors.add(myBidsList.getUsedColor());
		}
		
		// 2.3 - Supprime certains emballeurs si je dois emballer à la suite d'une proposition
		if (myBidsList.getLast() != null && !myBidsList.hasEmballed())
		{
			if (myBidsList.getLast().getContract() == Game.PREMIER) {/* Rien */ }
			else if (myBidsList.getLast().getContract() == Game.PROPOSITION)
			{
				int myColor = myBidsList.getLast().getColor();
				if (myColor != -1 && myColor != 0)
				{
					LinkedList<Integer> availableColors2 = new LinkedList<Integer>();
					for (Integer color : availableColors)
					{
						if (color < myColor) availableColors2.add(color);
					}
					availableColors = availableColors2;
				}
			}
			else
			{
				throw new RuntimeException("je peux emballer en ayant dit autre chose que proposition ou premier : " + myBidsList.getLast().getName());
			}			
		}
		// 3 - Supprime les emballages que je ne peux pas faire à cause de mes cartes
		//	3.1 - Puis emballe
		for (Integer color : availableColors)
		{
			if (me.getCards().hasColor(color))
			{
				if (bestBidding == null) 
				{
					myBidsList.addBiddingFromSubkey(Game.EMBALLAGE, color);
					continue;
				}
				else
				{
					int minPli = 0;
					// Picks the fewest tricks, 8 to 13, whose rank beats the best bid; none means
					// no emballage in that colour.
					for (int pli = 8; pli <= 13; pli++)
					{
						if (Game.getRank(Game.EMBALLAGE, pli, color) > bestBidding.getRank())
						{
							minPli = pli;
							break;
						}
					}
					if (minPli > 0) myBidsList.addBiddingFromSubkey(Game.EMBALLAGE, color, minPli);
				}
			}
		}
	}
	
	private void addMaintiens(Game bestBidding)
	{
		// 1 - Vérifie si le maintiens sont possibles
		if (bestBidding != null && bestBidding.getRank() >= Game.getRank(Game.ABONDANCE)) return;
		if (myBidsList.getLast() == null || myBidsList.getLast().getContract() != Game.PROPOSITION 
				|| myBidsList.isEmballed()) return;
		
		// 2 - Vérifie que certains ont parlés MAIS AVEC UNE PROPOSITION DE RANG INFERIEUR
		boolean found = false;
		for (BidsList pb : othersBidsList)
		{
			// If anyone has not yet bid, a maintien is not offered.
			if (pb.getLast() == null) return; // pas la peine de continuer
			if (pb.getLast().getContract() != Game.PASSE 
					&& pb.getLast().getRank() < myBidsList.getLast().getRank() && !pb.isEmballed())
			{
				found = true;
				break;
			}
		}
		if (found) myBidsList.addBiddingFromSubkey(Game.MAINTIEN, myBidsList.getLast().getColor());
	}

	private void addSolos(Game bestBidding)
	{
		// 1 - Vérifie si les solos sont possibles
		if (bestBidding != null && bestBidding.getRank() >= Game.getRank(Game.PICCOLO)) return;
		if (myBidsList.getLast() != null && (myBidsList.hasEmballed() || myBidsList.isFirst())) 
			return;
		
		// 2 - Détermine de quoi je peux parler
		//	2.0 - Si j'ai déjà parlé (addition de SOLO), je peux parler ensuite dans toutes les couleurs
		LinkedList<Integer> availableColors = new LinkedList<Integer>();
		// After a PETITEMISERE best bid or my own solo, a solo is open in every colour.
		if ((bestBidding != null && bestBidding.getRank() == Game.getRank(Game.PETITEMISERE))
				|| (myBidsList.getLast() != null && myBidsList.getLast().getContract() == Game.SOLO))
		{
			for (int c = 1; c<=4 ; c++) availableColors.add(c);
		}
		//	2.1 - Sinon, regarde la pire proposition possible
		else
		{
			int worstRank = 100;
			Game worstProp = null;
			int pass = Game.getGame(Game.PASSE).getRank();
			for (BidsList pb : othersBidsList)
			{
				// Si je ne suis pas premier et que je dois bidder sans savoir quoi
				if (pb.getLast() == null || pb.getLast().getContract() == Game.getGame(Game.PREMIER).getContract()) 
				{ 
					worstRank = -1; 
					break; 
				}
				if (pb.getLast().getRank() < worstRank 
					&& pb.getLast().getRank() > pass 
					&& pb.getLast().getContract() == Game.PROPOSITION
					&& !pb.isEmballed() && !pb.hasEmballed()) 
				{
						worstRank = pb.getLast().getRank();
						worstProp = pb.getLast();
				}
			}
			
			// With an unanswered or premier neighbour, no solo is offered.
			if (worstRank == -1) return;
			if (worstProp == null) 
			{
				for (int c = 1 ; c <=4 ; c++)
				{
					availableColors.add(c);
				}
			}
			else
			{
				// Solos start one colour above the weakest open proposition, capped by my own
				// proposition colour; e.g. worst colour 2 and my colour 2 allow colours 2 to 4.
				int maxColor = worstProp.getColor() + 1;
				if (myBidsList.getLast() != null && myBidsList.getLast().getContract() == Game.PROPOSITION) 
					maxColor = Math.min(maxColor, myBidsList.getLast().getColor());
				for (int color = maxColor ; color <= 4 ; color++)
				{
					availableColors.add(color);
				}
			}
		}
		
		// 3 - Choisi selon mes cartes
		for (Integer color : availableColors)
		{
			if (me.getCards().hasColor(color))
			{
				if (bestBidding == null) 
				{
					myBidsList.addBiddingFromSubkey(Game.SOLO,color);
				}
				else
				{
					int minPli = 0;
					// Fewest tricks, 6 to 8, needed to outrank the best bid.
					for (int pli = 6 ; pli <= 8 ; pli++)
					{
						if (Game.getRank(Game.SOLO,pli,color) > bestBidding.getRank())
						{
							minPli = pli;
							break;
						}
					}
					
					if (minPli > 0) myBidsList.addBiddingFromSubkey(Game.SOLO,color,minPli);
				}
			}
		}
	}
	
	private void addBoucheTrou()
	{
		// Je ne peux boucher le trou que si tous les joueurs ont passé
		for (Player p : players)
		{
			Game last = p.getBidsList().getLast();
			// Any player without a bid, or with a non-pass bid, including me, blocks the
			// bouche-trou.
			if (last == null || last.getContract() != Game.PASSE) 
			{
				return;
			}
		}
		myBidsList.removeAll();
		myBidsList.addBiddingFromSubkey(Game.BOUCHETROU);
	}
	
	// Agit selon l'enchère que j'ai confirmé dans la finalisation
	public void traffickingMyBidding(Game myProp)
	{
		// Supprime mes autres propositions si j'ajoute un contrat
		if (numberOfProposal <= 4)
		{
			myBidsList.removeBiddingsFromSubkey(Game.PREMIER);
			if (myProp.getContract() != Game.ABONDANCE
					&& myProp.getContract() != Game.PETITSCHELEM
					&& myProp.getContract() != Game.GRANDSCHELEM)
			{
				myBidsList.removeBiddingsFromSubkey(Game.ABONDANCE);
				myBidsList.removeBiddingsFromSubkey(Game.PETITSCHELEM);
				myBidsList.removeBiddingsFromSubkey(Game.GRANDSCHELEM);
			}
		}
		
		// Supprime mes enchères si j'ai emballé / si j'étais premier
		if (myBidsList.isFirst() || myProp.getContract() == Game.EMBALLAGE)
		{
			myBidsList.removeAll();
			myBidsList.addBiddingFromSubkey(Game.PASSE);
		}
		
		// Supprimer les autres propositions, maintiens, emballages, solos
		myBidsList.removeBiddingsFromSubkey(Game.PROPOSITION);
		myBidsList.removeBiddingsFromSubkey(Game.MAINTIEN);
		myBidsList.removeBiddingsFromSubkey(Game.EMBALLAGE);
		myBidsList.removeBiddingsFromSubkey(Game.SOLO);
	}
}
