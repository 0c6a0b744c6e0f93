/*
 * Draws the trick-playing view of the card table and lays out its child components. On each paint,
 * paintComponent positions every child relative to a centre point and draws the logo icons and the
 * cards of the current trick. The action* callbacks keep three pieces of shared state in step: the
 * four played-card icons, which seat led the trick, and the other players' hand panels. Each
 * callback calls the superclass first, and actionReset and actionRoundFinished reuse
 * actionNewRound and actionTurn so their clearing runs the same way.
 */
package gui.modegame;

import client.MVC.GUI;

import gui.Fonts;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import lib.awt.Point;

import model.Messages;
import model.Player;

public class PanelGameTrayPlaying extends PanelGameTrayAbstract
	{

	private static final long serialVersionUID = -4995624350783854637L;
	
	/**
	 * Éléments graphiques
	 */
	private PanelGameInfo panelGameInfo;
	/**
	 * One icon per relative seat: 0 is the local player, drawn below the centre, 1 on the left, 2
	 * at the top and 3 on the right; null means that seat has no card in the trick.
	 */
	private ImageIcon[] cardsPlayed;
	/**
	 * Seat that led the current trick, used as the start of the paint order so that later cards
	 * are drawn over earlier ones.
	 */
	private int firstCardPlayed;
	/**
	 * Hands of seats 1 to 3, stored at index seat minus one and hidden until actionShowGame
	 * reveals one.
	 */
	private PanelCards[] othersCards;
	private PanelCards latestPlayed;
	private JLabel error;
	
	/**
	 * Crée la zone de jeu, qui contient :
	 * - le logo du jeu
	 * - les cartes des autres joueurs
	 * - la dernière cartes jouée
	 * - les informations sur la partie : joueurs, contrat et plis
	 * 
	 * @param imageCard utilisé pour régler les icones des cartes pour chaque composants
	 */
	public PanelGameTrayPlaying (ImageCard imageCard)
		{
		super(imageCard);
		superGameTray();
		
		/*
		 * Information sur la partie
		 */
		panelGameInfo = new PanelGameInfo();
		add(panelGameInfo);
		
		/*
		 * Conteneur des cartes jouées
		 */
		cardsPlayed = new ImageIcon[4];
		firstCardPlayed = 0;
		
		/*
		 * Cartes des autres joueurs
		 */
		othersCards = new PanelCards[3];
		// Each panel is built for its own seat, and the loop below binds it to the model's cards
		// list at the same seat number.
		othersCards[0] = new PanelCards(imageCard, 1, false);
		othersCards[1] = new PanelCards(imageCard, 2, false);
		othersCards[2] = new PanelCards(imageCard, 3, false);
		
		for (int i = 1; i <= 3; i++)
			{
			othersCards[i-1].setModel(GUI.getModel().cards.get(i));
			add(othersCards[i-1]);
			}
		
		/*
		 * Dernière carte jouée.
		 */
		latestPlayed = new PanelCards(imageCard, 4, 4, false);
		// Slot 4 of the model's cards list holds the last trick rather than a seat's hand.
		latestPlayed.setModel(GUI.getModel().cards.get(4));
		add(latestPlayed);
		
		/*
		 * Problèmes à signaler
		 */
		error = new JLabel();
		error.setFont(Fonts.HUGE);
		error.setForeground(Color.white);
		// Hidden until actionShowError receives one of the two handled codes, so paintComponent
		// only places it while it is visible.
		error.setVisible(false);
		add(error);
		}

	@Override protected void paintComponent(Graphics g)
		{
		super.paintComponent(g);
		int width = getWidth();
		
		// Every child and icon is placed as an offset from this point, which sits 67 pixels above
		// the panel's true centre.
		Point center = new Point(width / 2, getHeight() / 2 - 67);
		
		/* ------------------------------------------------------------- LOGO DU JEU -- */
		backGameIcon.paintIcon(this, g,
			center.x - backGameIcon.getIconWidth() / 2,
			center.y - 165);
		
		backCardsIcon.paintIcon(this, g,
			center.x - backCardsIcon.getIconWidth() / 2,
			center.y + 178);
		
		/* ---------------------------------------------- MA MAIN (en bas au centre) -- */
		myCards.setSize(myCards.getPreferredSize());
		// The hand is centred horizontally using its preferred width, so it stays centred as cards
		// are added or removed.
		myCards.setLocation(
			(width - myCards.getPreferredSize().width) / 2,
			center.y + 156);
		
		/* ----------------------------------------------------- INFOS (en haut droite) -- */
		panelGameInfo.setBounds(width - 193, 0, 193, 108);
		
		/* -------------------------------------------- DERNIER PLI (en haut à droite) -- */
		latestPlayed.setSize(latestPlayed.getPreferredSize());
		latestPlayed.setLocation(width - latestPlayed.getPreferredSize().width - 10, 118);
		
		/* ------------------------------------------------------------- TOUTES LES COM -- */
		for (int i = 0; i < players.length; i++)
			players[i].setSize(players[i].getPreferredSize());
		
		players[0].setLocation(center.add(
			-players[0].getVisibleSize().width / 2,
			327 - 25));
		
		Point pLeft = center.add(
			-177 - players[1].getVisibleSize().width - 15,
			-33);
		// When seat 1's hand is shown, that player's label moves down by half the hand's height
		// plus 40 so that it clears the cards.
		if (!othersCards[0].isVisible())
			players[1].setLocation(pLeft);
		else
			players[1].setLocation(pLeft.add(0, othersCards[0].getPreferredSize().height/2 + 40));
		
		int dy = -238; // pour le jeu placer les coms en haut
		// With seat 2's hand shown, the top label moves left of the centred hand, with a 10-pixel
		// gap; otherwise it is centred.
		if (!othersCards[1].isVisible())
			players[2].setLocation(center.add(
				-players[2].getVisibleSize().width / 2,
				dy));
		else
			players[2].setLocation(center.add(
				-othersCards[1].getPreferredSize().width / 2 - players[2].getVisibleSize().width - 10,
				dy));
		
		Point pRight = center.add(177 - 107, -33);
		if (!othersCards[2].isVisible())
			players[3].setLocation(pRight);
		else
			players[3].setLocation(pRight.add(15, othersCards[2].getPreferredSize().height/2 + 40));
		
		/* ------------------------------------------- AFFICHAGE DES TOURS "C'EST TON TOUR -- */
		turns[0].setSize(turns[0].getPreferredSize());
		turns[0].setLocation(center.add(-27, 97));
		turns[1].setSize(turns[1].getPreferredSize());
		turns[1].setLocation(center.add(-147, -28));
		turns[2].setSize(turns[2].getPreferredSize());
		turns[2].setLocation(center.add(-27, -121-27));
		turns[3].setSize(turns[3].getPreferredSize());
		turns[3].setLocation(center.add(93, -28));
		
		/* ----------------------------------------------------------------- CARTES JOUÉES -- */
		int xScale = 20;
		int yScale = 40;
		
		for (int i = 0 ; i < cardsPlayed.length; i++)
			{
			// Starts at the leader and wraps round; with firstCardPlayed 2 the order is 2, 3, 0,
			// 1, so the card played last is painted on top.
			int index = (i + firstCardPlayed) % cardsPlayed.length;
			
			if (cardsPlayed[index] != null)
				{
				int x = 0;
				int y = 0;
				
				// Seats 0 and 2 are centred horizontally; seat 1 ends 20 pixels left of the centre
				// and seat 3 begins 20 pixels right of it.
				switch (index)
					{
					case 0:
					case 2: x = center.x - cardsPlayed[index].getIconWidth() / 2; break;
					case 1: x = center.x - xScale - cardsPlayed[index].getIconWidth(); break;
					case 3: x = center.x + xScale; break;
					}
				// Seat 0 starts 40 pixels below the centre, seat 2 ends 40 pixels above it, and
				// seats 1 and 3 are centred vertically.
				switch (index)
					{
					case 0: y = center.y + yScale; break;
					case 1:
					case 3: y = center.y - cardsPlayed[index].getIconHeight() / 2; break;
					case 2: y = center.y - yScale - cardsPlayed[index].getIconHeight(); break;
					}
				
				cardsPlayed[index].paintIcon(this, g, x, y);
				}
			}
		
		/* ------------------------------------------------------------ CARTES DES AUTRES -- */
		for (PanelCards oCards : othersCards)
			oCards.setSize(oCards.getPreferredSize());
		
		// A negative border narrows the gap: the side hands sit 12 - 5 = 7 pixels beyond the
		// logo's edge.
		int cardsBorder = -5;
		
		othersCards[0].setLocation(center.add(
			-backGameIcon.getIconWidth() / 2 - 12 - cardsBorder - othersCards[0].getPreferredSize().width,
			-othersCards[0].getPreferredSize().height / 2));
		
		othersCards[1].setLocation(center.add(
			-othersCards[1].getPreferredSize().width / 2,
			-230));
		
		othersCards[2].setLocation(center.add(
			+backGameIcon.getIconWidth() / 2 + 12 + cardsBorder,
			-othersCards[2].getPreferredSize().height / 2));
		
		if (error.isVisible())
			{
			error.setSize(error.getPreferredSize());
			error.setLocation(center.add(
				-error.getPreferredSize().width / 2,
				70));
			}
		}
	
	@Override public String getName ()
		{
		return "panelGameTrayPlaying";
		}
	
	/* ----------------------------------------------------------------------------- ACTIONS -- */
	@Override public void actionReset ()
		{
		// The superclass reset runs first, then this class's round clearing, which also calls
		// super.actionNewRound.
		super.actionReset();
		actionNewRound();
		}
	
	@Override public void actionNewRound ()
		{
		super.actionNewRound();
		panelGameInfo.clear();
		panelGameInfo.setVisible(false);
		
		// Clearing the leader and all four slots leaves nothing for paintComponent to draw for the
		// trick.
		firstCardPlayed = 0;
		for (int i = 0; i < cardsPlayed.length; i++)
			cardsPlayed[i] = null;
		for (int i = 1; i <= 3; i++)
			othersCards[i-1].setVisible(false);
		latestPlayed.clear();
		}
	
	@Override public void actionPlayTime (String contract, LinkedList<Player> attacker)
		{
		super.actionPlayTime(contract, attacker);
		
		/*
		 * PanelGameInfo
		 */
		panelGameInfo.setContract(contract);
		
		// Short usernames of the attacking side, in the list's order, become the labels in the
		// info panel.
		String[] label = new String[attacker.size()];
		for (int i = 0; i < label.length; i++)
			label[i] = attacker.get(i).getShortUsername();
		panelGameInfo.setPlayers(label);
		
		// Fold counters restart at zero for each play phase.
		panelGameInfo.setFoldAttackers(0);
		panelGameInfo.setFoldDefender(0);
		panelGameInfo.setVisible(true);
		}
	
	@Override public void actionTurn (final int relativePosition)
		{
		super.actionTurn(relativePosition);
		// Only the local seat, 0, turns on clicking in the hand; other seats leave the hand's
		// click state unchanged here.
		if (relativePosition == 0)
			myCards.setClicEnabled(true);
		}
	
	@Override public void actionCardPlayed (String card, int pos, boolean first)
		{
		super.actionCardPlayed(card, pos, first);
		
		// The local player's own card play is what dismisses a shown error message.
		if (pos == 0 & error.isVisible())
			{
			error.setText(null);
			error.setVisible(false);
			}
		
		if (first)
			{
			firstCardPlayed = pos;
			// When another seat leads, the previous trick, still on screen, is wiped. When the
			// local player leads, actionFoldWon has already cleared it.
			if (pos != 0)
				for (int i = 0; i < cardsPlayed.length; i++)
					cardsPlayed[i] = null;
			}
		
		// The icon is stored at the seat's index and repaint draws it at that seat's position.
		cardsPlayed[pos] = imageCard.getIcon(card, 0);
		repaint();
		}
	
	@Override public void actionFoldWon (int position, boolean picolloAttacker, int picolloFolds)
		{
		super.actionFoldWon(position, picolloAttacker, picolloFolds);
		
		// A trick won by another seat stays on screen until that seat leads the next one; it is
		// cleared at once if the local player won or the play phase is over.
		if (position == 0 | GUI.getModel().me.getTable().isPlayTimeFinished())
			{
			for (int i = 0; i < cardsPlayed.length; i++)
				cardsPlayed[i] = null;
			repaint();
			}
		
		// Counters are read back from the table model instead of being counted here.
		panelGameInfo.setFoldAttackers(GUI.getModel().me.getTable().getFoldsAttackers());
		panelGameInfo.setFoldDefender(GUI.getModel().me.getTable().getFoldsAdversary());
		}
	
	@Override public void actionShowGame (int position)
		{
		super.actionShowGame(position);
		// Position must be 1 to 3; seat 0 has no entry in othersCards, and 0 would index -1.
		othersCards[position-1].setVisible(true);
		}
	
	@Override public void actionShowError (int error)
		{
		super.actionShowError(error);
		
		// Only these two codes are shown in the label; any other code is left to the superclass.
		if ((error == Messages.CANT_PLAY_CARD)
			| (error == Messages.MISERE_FOLD))
			{
			this.error.setText(Messages.getMessage(error).getMessage());
			this.error.setVisible(true);
			}
		}
	
	@Override public void actionRoundFinished ()
		{
		super.actionRoundFinished();
		// Seat -1 matches no player, so the local hand's clicks are not enabled when the round
		// ends.
		actionTurn(-1);
		}
	
	@Override public void actionRestore (int hand)
		{
		super.actionRestore(hand);
		// After a restore, the fold counts are taken again from the table model so the info panel
		// matches the restored state.
		panelGameInfo.setFoldAttackers(GUI.getModel().me.getTable().getFoldsAttackers());
		panelGameInfo.setFoldDefender(GUI.getModel().me.getTable().getFoldsAdversary());
		}
	
	} // PanelGameTrayPlaying
