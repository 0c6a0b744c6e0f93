package model.client;

import java.util.Iterator;
import java.util.LinkedList;

import model.Bids;
import model.Game;
import model.Player;
import model.Position;
import model.Table;
import model.TableListener;

/**
 * Client-side bidding, attack and display helpers for a four-player table.
 */
public class CTable {

	public static final String		NO_LENGTH_LABEL			= "non-coté";
	public static final String		PENALITY_LABEL			= "Pénalité de départ";
	public static final String		SCORE_RESTORE_LABEL	= "";

	/**
	 * @param table
	 * @param bids
	 * @param code
	 * @param from
	 * @param myPosition
	 * @return entier
	 * <ul>
	 * <li>0 si c'est toujours la mélée ou si un autre joueur que moi a gagné,</li>
	 * <li>1 si il n'y a aucun gagnant</li>
	 * <li>2 si je suis le gagnant</li>
	 * </ul>
	 */
	public static int computeNextSpeaker(Table table, Bids bids, String code, Player from, int myPosition) {
		// Bidding is only resolved at a full table of four.
		if (table.getPlayerSize() != 4) {
			return 0;
		}
		/* Ajouter l'enchère de ce joueur à sa liste d'enchères. */
		bids.addBid(code, from);
		/* Chercher à qui parler */
		Position handTmp = new Position(table.getHand().getValue());
		Player p;
		LinkedList<Player> speakers = new LinkedList<Player>();
		// Walks the four seats starting after the current hand and collects, in turn order, those
		// still allowed to speak.
		for (int i = 0; i < 4; i++) {
			/* Chercher celui qui prend la suite de l'enchère */
			handTmp.increase();
			p = table.getPlayer(handTmp.getValue());
			if (p.getBidsList().canSpeak()) {
				speakers.offer(p);
			}
		}
		int numToSpeak = speakers.size();
		Game bestGame = table.getBestBidding();
		Player firstToSpeak = null;
		// Nobody left to speak: with no hole the bidding ends with no winner, otherwise the mouth
		// player must still answer.
		if (numToSpeak == 0) {
			if (!bids.isHole()) {
				return 1;
			}
			else {
				p = null;
				for (Player ptmp : table.getPlayers()) {
					if (ptmp.getPosition() == bids.getPosMouth()) {
						p = ptmp;
						break;
					}
				}
				if (p != null) {
					// Once the mouth has answered, that player wins.
					if (bids.isHoleMouthed()) {
						LinkedList<Player> winner = new LinkedList<Player>();
						winner.add(p);
						return foundWinner(winner, myPosition);
					}
					/* Demander au joueur d'annoncer trou-gueule ou trou-bouche */
					p.getBidsList().setCanSpeak(true);
				}
			}
			firstToSpeak = p;
		}
		else {
			// A lone remaining speaker whose last bid is at least an emballage wins outright.
			if (numToSpeak == 1 && speakers.peek().getBidsList().getLast() != null
					&& speakers.peek().getBidsList().getLast().getRank() >= Game.getRank(Game.EMBALLAGE)) {
				return foundWinner(speakers, myPosition);
			}
			// For a game played together, the bidding ends when every speaker has already matched
			// the best rank.
			if (bestGame.isPlayedTogether() && numToSpeak > 1) {
				boolean foundLessGood = false;
				for (Player ptmp : speakers) {
					if (ptmp.getBidsList().getLast() == null || ptmp.getBidsList().getLast().getRank() < bestGame.getRank()) {
						foundLessGood = true;
						break;
					}
				}
				if (!foundLessGood) {
					return foundWinner(speakers, myPosition);
				}
			}
			// From emballage upward only a player below the best rank may still overbid.
			if (bestGame.getRank() >= Game.getRank(Game.EMBALLAGE)) {
				/* Chercher le premier joueur capable de surenchérir */
				for (Player ptmp : speakers) {
					if (ptmp.getBidsList().getLast() == null || ptmp.getBidsList().getLast().getRank() < bestGame.getRank()) {
						firstToSpeak = ptmp;
						break;
					}
				}
			}
			else {
				firstToSpeak = speakers.peek();
			}
		}
		/* Mettre à jour la position pour savoir à qui c'est de parler. */
		handTmp.setValue(table.getHand().getValue());
		handTmp.increase();
		while (handTmp.getValue() != firstToSpeak.getPosition()) {
			handTmp.increase();
		}
		/* Ajouter aux enchères possibles les enchères que je peux faire. */
		if (firstToSpeak.getPosition() == myPosition) {
			bids.prepareMyBiddings();
		}
		table.setHand(firstToSpeak.getPosition());
		return 0;

	}

	/**
	 * Returns 2 when the first listed speaker is me, otherwise 0.
	 */
	private static int foundWinner(LinkedList<Player> speakers, int myPosition) {
		if (speakers.peek().getPosition() == myPosition) {
			return 2;
		}
		else {
			return 0;
		}
	}

	/**
	 * Calcul les attaquants de cette partie
	 * 
	 * @param me
	 * @param bids
	 * @param gamePlayed
	 * @return renvoie une liste des postions ordonnées telles que la premiere est celle du joueur annonceur
	 */
	public static LinkedList<Integer> computeAttackers(Player me, Bids bids, Game gamePlayed) {
		// The bidder is always first in the list.
		LinkedList<Integer> attacker = new LinkedList<Integer>();
		attacker.add(me.getPosition());
		if (gamePlayed.getPlayAlone()) {
			return attacker;
		}
		if (gamePlayed.getContract() == Game.EMBALLAGE) {
			attacker.add(me.getBidsList().getEmballedPlayer().getPosition());
		}
		else if (gamePlayed.getContract() == Game.BOUCHETROU) {
			attacker.add(bids.getPosHole());
		}
		else {
			for (Player p : me.getTable().getPlayers()) {
				if (p.getId() == me.getId()) {
					// I already added myself to attack list
					continue;
				}
				// Every other player whose last bid has the same contract joins the attack; each
				// must have at least one bid.
				if (p.getBidsList().getLast().getContract() == gamePlayed.getContract()) {
					attacker.add(p.getPosition());
				}
			}
		}
		return attacker;
	}

	/**
	 * Returns the single username starting with name, ignoring case, or null when none or several
	 * match.
	 */
	public static String getPlayerCompletion(Table table, String name) {
		String complete = null;
		String nameLower = name.toLowerCase();
		for (Player player : table.getPlayers()) {
			if (player.getUsername().toLowerCase().startsWith(nameLower)) {
				if (complete == null) {
					complete = player.getUsername();
				}
				else {
					return null;
				}
			}
		}
		return complete;
	}

	/**
	 * Demande aux écouteurs de la table d'afficher le jeu de cette position
	 * 
	 * @param position
	 */
	public static void showGame(Table table, int position) {
		for (TableListener listener : table.getListeners()) {
			listener.showGame(position);
		}
	}
}
