/*
 * Base panel for the game table views. It builds a tab bar of three selectable buttons and a quit
 * button, plus a round label, four player panels, the local player's cards and four turn markers,
 * and exposes action* callbacks that subclasses override. Icons are static, so they load once for
 * the class. A subclass constructor must call superGameTray, because the player panels, myCards
 * and turns stay unset until it runs. Tab clicks go to GUI.showPanel and the quit click goes to
 * the controller.
 */
package gui.modegame;

import client.MVC.GUI;

import gui.Fonts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.swing.ButtonIcon;
import lib.swing.ButtonSelect;
import lib.swing.ImageTools;

import model.Game;
import model.Player;
import model.Table;

public abstract class PanelGameTrayAbstract extends JPanel implements
		ActionListener {

	private static final long serialVersionUID = -8028864205423028888L;

	protected static ImageIcon backGameIcon = ImageTools
			.getImageIcon("img/game/back_game.png");
	protected static ImageIcon backCardsIcon = ImageTools
			.getImageIcon("img/game/back_cards.png");

	/**
	 * Indexed by relative seat: entry k is the turn image turned k quadrants by
	 * ImageTools.rotateQuadrant.
	 */
	protected static ImageIcon[] turnIcon;
	static {
		final BufferedImage turnImage = ImageTools.getImage("img/game/turn.png");
		turnIcon = new ImageIcon[4];
		turnIcon[0] = new ImageIcon(turnImage);
		turnIcon[1] = new ImageIcon(ImageTools.rotateQuadrant(turnImage, 1));
		turnIcon[2] = new ImageIcon(ImageTools.rotateQuadrant(turnImage, 2));
		turnIcon[3] = new ImageIcon(ImageTools.rotateQuadrant(turnImage, 3));
	}

	/**
	 * Six image paths passed to every tab ButtonSelect; entry 2 reuses the path of entry 0.
	 */
	private static String[] menuBack = new String[6];
	static {
		menuBack[0] = "img/game/tabs/tab_back_r.png";
		menuBack[1] = "img/game/tabs/tab_back_c.png";
		menuBack[2] = menuBack[0];
		menuBack[3] = "img/game/tabs/tab_l.png";
		menuBack[4] = "img/game/tabs/tab_c.png";
		menuBack[5] = "img/game/tabs/tab_r.png";
	}
	private ButtonSelect[] menuButtons;
	protected static ImageIcon quitIcon = ImageTools
			.getImageIcon("img/game/tabs/bt_quitter.png");
	protected static ImageIcon quitPressedIcon = ImageTools
			.getImageIcon("img/game/tabs/bt_quitter_active.png");
	private ButtonIcon quit;

	protected PanelPlayer[] players;
	protected PanelCards myCards;
	protected JLabel roundPlayed;
	protected ImageCard imageCard;

	protected PanelGameTrayAbstract(ImageCard imageCard) {
		this.imageCard = imageCard;

		setLayout(null);
		setOpaque(false);

		Color[] c = new Color[] { Color.white, Color.white };
		menuButtons = new ButtonSelect[3];
		menuButtons[0] = new ButtonSelect("Enchères", Fonts.BIG, menuBack, c,
				true);
		menuButtons[0].setLocation(0, 0);
		menuButtons[1] = new ButtonSelect("Partie", Fonts.BIG, menuBack, c,
				true);
		// Each tab starts at the sum of the preferred widths of the tabs before it, so the three
		// sit edge to edge from x = 0.
		menuButtons[1].setLocation(menuButtons[0].getPreferredSize().width, 0);
		menuButtons[2] = new ButtonSelect("Points", Fonts.BIG, menuBack, c,
				true);
		menuButtons[2].setDesign(2);
		menuButtons[2].setLocation(menuButtons[0].getPreferredSize().width
				+ menuButtons[1].getPreferredSize().width, 0);
		for (int i = 0; i < menuButtons.length; i++) {
			menuButtons[i].setSize(menuButtons[i].getPreferredSize());
			menuButtons[i].addActionListener(this);
		}

		quit = new ButtonIcon(quitIcon);
		quit.setPressedIcon(quitPressedIcon);
		quit.addActionListener(this);
		quit.setSize(quit.getPreferredSize());
		// The quit button sits 5 pixels past the right edge of the third tab and 3 pixels down.
		quit.setLocation(menuButtons[0].getPreferredSize().width
				+ menuButtons[1].getPreferredSize().width
				+ menuButtons[2].getPreferredSize().width + 5, 3);

		// Only the array is allocated here; the PanelPlayer entries are created in superGameTray.
		players = new PanelPlayer[4];
		roundPlayed = new JLabel();
		roundPlayed.setForeground(Color.white);
		roundPlayed.setFont(Fonts.BIG);
	}

	/**
	 * Adds the menu, four player panels, the hand bound to model cards entry 0, and four turn
	 * labels, in that order. Swing draws earlier-added children on top, so whatever a subclass
	 * adds before calling this stays above these components.
	 */
	protected void superGameTray() {
		addMenuButton(this);
		for (int i = 0; i < players.length; i++) {
			players[i] = new PanelPlayer(i, true, true);
			add(players[i]);
		}
		myCards = new PanelCards(imageCard, 0, true);
		myCards.setModel(GUI.getModel().cards.get(0));
		add(myCards);
		turns = new JLabel[4];
		for (int i = 0; i < turns.length; i++) {
			turns[i] = new JLabel(turnIcon[i]);
			add(turns[i]);
		}
	}

	/**
	 * Add the menu to the specified container.
	 * 
	 * @param parent
	 */
	public void addMenuButton(JPanel parent) {
		for (int i = 0; i < menuButtons.length; i++) {
			parent.add(menuButtons[i]);
		}
		parent.add(quit);
		parent.add(roundPlayed);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The label is re-sized and re-centered on every paint, so it follows changes to both the
		// panel width and the text; y stays fixed at 15.
		roundPlayed.setSize(roundPlayed.getPreferredSize());
		roundPlayed.setLocation(
				(getWidth() - roundPlayed.getPreferredSize().width) / 2, 15);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == quit) {
			GUI.getController().menuQuitTable();
		} else if (e.getSource() == menuButtons[0]) { // menu - Enchères
			GUI.getInstance().showPanel(GUI.PANELBIDDINGS);
			// Besides the bidding list, the choice panel is shown only while the table is not yet
			// in play time and the hand value equals my position.
			if (GUI.getModel().me.getTable() != null
					&& !GUI.getModel().me.getTable().isPlayTime()
					& GUI.getModel().me.getTable().getHand().getValue() == GUI
							.getModel().me.getPosition()) {
				GUI.getInstance().showPanel(GUI.PANELBIDSCHOICE);
			}
		} else if (e.getSource() == menuButtons[1]) { // menu - Partie
			GUI.getInstance().showPanel(GUI.PANELGAMETRAY);
		} else if (e.getSource() == menuButtons[2]) { // menu - Points
			GUI.getInstance().showPanel(GUI.PANELSCORES);
		}
	}

	public void actionChangePanel(int mode) {
		// Exactly one tab ends up selected, or none if mode matches no tab panel.
		menuButtons[0].setSelected(mode == GUI.PANELBIDDINGS);
		menuButtons[1].setSelected(mode == GUI.PANELGAMETRAY);
		menuButtons[2].setSelected(mode == GUI.PANELSCORES);
	}

	public void actionReset() {
		for (int i = 0; i < players.length; i++) {
			players[i].clear();
		}
		roundPlayed.setText("");
		if (myCards != null) {
			myCards.clear();
		}
		// Reuses actionNewRound to hide the turn markers, reset attacker and fold state, and
		// rewrite the round label.
		actionNewRound();
	}

	public void actionInit(Table table) {
		for (Player p : table.getPlayers()) {
			// Each model player fills the panel at its position relative to the local player.
			players[p.getRelativePosition(GUI.getModel().me)].loadPlayer(p);
		}
	}

	public void actionPlayerLooses(int position) {
		// Here position is already a panel index, unlike actionPlayerQuit, which converts an
		// absolute position.
		players[position].setAttacker(false);
		players[position].setFolds(-1);
	}

	public void actionPlayerQuit(int position) {
		players[GUI.getModel().me.getPositionP().getRelativeComparedToPlayer(
				position)].setQuit();
	}

	public void actionNewRound() {
		// Passing -1 hides all four turn markers, since no index matches it.
		actionTurn(-1);
		for (PanelPlayer pp : players) {
			pp.setAttacker(false);
			pp.setFolds(-1);
		}
		if (GUI.getModel().me.getTable() != null) {
			int length = GUI.getModel().me.getTable().getLength();
			// Rounds are counted from 1: with 2 rounds played and length 8, the label reads Donne
			// 3/8.
			int round = GUI.getModel().me.getTable().getNumRoundPlayed() + 1;
			// a length of -1 means the table has no fixed number of rounds
			if (length == -1) {
				roundPlayed.setText("non-cotée (" + round + ")");
			} else {
				roundPlayed.setText("Donne " + round + "/" + length);
			}
		}
	}

	public void actionPlayerReadyNextRound(int position) {
	}

	protected JLabel[] turns;

	public void actionTurn(int relativePosition) {
		// Only the marker at relativePosition is shown, and any out-of-range value hides them all.
		// Nothing happens until superGameTray has created turns.
		if (turns != null) {
			for (int i = 0; i < turns.length; i++) {
				if (i == relativePosition) {
					turns[i].setVisible(true);
				} else {
					turns[i].setVisible(false);
				}
			}
		}
	}

	public void actionProposal(String prop, int posRelative) {
	}

	public void actionPlayTime(String contract, LinkedList<Player> attacker) {
		// Each attacker's absolute position is converted to a panel index. For the piccolo
		// contract, matched by game name, their fold count also starts at 0.
		for (Player a : attacker) {
			players[GUI.getModel().me.getPositionP()
					.getRelativeComparedToPlayer(a.getPosition())]
					.setAttacker(true);
			if (contract.equals(Game.getGame(Game.PICCOLO).getName())) {
				players[GUI.getModel().me.getPositionP()
						.getRelativeComparedToPlayer(a.getPosition())]
						.setFolds(0);
			}
		}
	}

	public void actionCardPlayed(String card, int pos, boolean first) {
	}

	public void actionShowError(int error) {
	}

	public void actionFoldWon(int position, boolean picolloAttacker,
			int picolloFolds) {
		// Fold counts are updated only for a piccolo attacker; for any other player the call
		// changes nothing.
		if (picolloAttacker) {
			players[position].setFolds(picolloFolds);
		}
	}

	public void actionShowGame(int position) {
	}

	public void actionRoundFinished() {
	}

	public void actionRestore(int hand) {
		// Restoring only re-places the turn marker at seat hand.
		actionTurn(hand);
	}

	@Override
	public abstract String getName();

	public void reloadPlayers() {
		for (PanelPlayer p : players) {
			p.reloadPlayer();
		}
	}

}
