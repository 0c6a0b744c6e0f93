/*
 * Bidding view of the game table. On top of the base tray it adds two background images, four
 * bid-history panels, four ready labels and four small markers showing who opens the round. The
 * constructor adds the opener markers before calling superGameTray, so they draw above the player
 * panels, and adds the backgrounds last, so they lie underneath. paintComponent recomputes every
 * child's bounds from the panel center on each paint, with relative seat 0 at the bottom, 1 on the
 * left, 2 at the top and 3 on the right. The round, proposal, ready and play-time callbacks update
 * these extra widgets after the base handling.
 */
package gui.modegame;

import client.MVC.GUI;

import gui.Fonts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

import lib.awt.Point;
import lib.swing.ButtonSelect;
import lib.swing.ImageTools;

import model.Player;
import model.Position;

public class PanelGameTrayBiddings extends PanelGameTrayAbstract {

	private static final long serialVersionUID = 5630884550486477683L;

	private JLabel backGame;
	private JLabel backCards;

	private PanelProposal[] panelProposal;
	private ButtonSelect[] ready;
	private JLabel[] first;

	public PanelGameTrayBiddings(ImageCard imageCard) {
		super(imageCard);
		// Opener markers reuse the turn image at half scale.
		final BufferedImage turnImage = ImageTools.scale(
				ImageTools.getImage("img/game/turn.png"), 0.5);
		first = new JLabel[4];
		for (int i = 0; i < first.length; i++) {
			first[i] = new JLabel(new ImageIcon(turnImage));
			add(first[i]);
		}
		superGameTray();

		backGame = new JLabel(backGameIcon);
		backCards = new JLabel(backCardsIcon);
		// backCards is added before backGame, so it draws above it.
		add(backCards);
		add(backGame);

		panelProposal = new PanelProposal[4];
		for (int i = 0; i < panelProposal.length; i++) {
			panelProposal[i] = new PanelProposal(i);
			// Each proposal panel supplies two components that are added directly to this panel
			// and positioned in paintComponent.
			add(panelProposal[i].getLastProp());
			add(panelProposal[i].getList());
		}

		String[] readyIcon = new String[3];
		readyIcon[0] = "img/ready/label_selected_left.png";
		readyIcon[1] = "img/ready/label_selected_center.png";
		readyIcon[2] = "img/ready/label_selected_right.png";
		Color[] readyColor = new Color[] { Color.white };
		ready = new ButtonSelect[4];
		for (int i = 0; i < ready.length; i++) {
			ready[i] = new ButtonSelect("Prêt à jouer", Fonts.NORMAL,
					readyIcon, readyColor, false);
			ready[i].setDesign(3);
			// Ready labels start hidden; actionNewRound and actionPlayerReadyNextRound toggle
			// them.
			ready[i].setVisible(false);
			add(ready[i]);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Every location below is an offset from this center, so the layout stays centered when
		// the panel is resized.
		final Point center = new Point(getWidth() / 2, getHeight() / 2);

		backGame.setSize(backGame.getPreferredSize());
		backGame.setLocation(center.add(-backGame.getPreferredSize().width / 2,
				-backGame.getPreferredSize().height / 2));
		backCards.setSize(backCards.getPreferredSize());
		// backCards is horizontally centered with its bottom on backGame's bottom edge: its top
		// lies half of backGame's height minus its own height below center.
		backCards.setLocation(
				center.add(
						-backCards.getPreferredSize().width / 2,
						(backGame.getPreferredSize().height / 2 - backCards
								.getPreferredSize().height)));
		myCards.setSize(myCards.getPreferredSize());
		// The hand is centered on backCards as if it were 30 pixels shorter, then shifted up 30,
		// so its top 30 pixels overhang above the card area.
		myCards.setLocation(
				center.x - myCards.getPreferredSize().width / 2,
				center.y
						+ (backGame.getPreferredSize().height / 2 - backCards
								.getPreferredSize().height)
						- 30
						+ (backCards.getPreferredSize().height - (myCards
								.getPreferredSize().height - 30)) / 2);

		for (int i = 0; i < players.length; i++) {
			players[i].setSize(players[i].getPreferredSize());
		}
		final int playerBorder = 10;
		final int proposalsBorder = 25;
		// Seat 0 goes below the background and seat 2 above it, both 10 pixels in from its left
		// edge. Seats 1 and 3 sit outside its left and right edges, 50 pixels below its top, and
		// seat 3 is shifted left by the gap between its preferred and visible widths.
		players[0].setLocation(center.add(-backGame.getPreferredSize().width
				/ 2
				+ playerBorder, backGame.getPreferredSize().height / 2
				+ playerBorder));
		players[2].setLocation(center.add(-backGame.getPreferredSize().width
				/ 2
				+ playerBorder, -backGame.getPreferredSize().height / 2
				- players[2].getVisibleSize().height - playerBorder));
		players[1].setLocation(center.add(-backGame.getPreferredSize().width
				/ 2
				- players[1].getVisibleSize().width - playerBorder,
				-backGame.getPreferredSize().height / 2 + 5 * playerBorder));
		players[3]
				.setLocation(center
						.add(backGame.getPreferredSize().width
								/ 2
								+ playerBorder
								- (players[3].getPreferredSize().width - players[3]
										.getVisibleSize().width),

								-backGame.getPreferredSize().height / 2 + 5
										* playerBorder));
		for (int i = 0; i < 4; i++) {
			int xLoc = 0, yLoc = 0;
			JList list = panelProposal[i].getList();
			list.setSize(list.getPreferredSize());
			ButtonSelect last = panelProposal[i].getLastProp();
			last.setSize(last.getPreferredSize());
			ButtonSelect readyNext = ready[i];
			readyNext.setSize(readyNext.getPreferredSize());
			// xLoc and yLoc give each seat's proposal anchor as an offset from center: right of
			// the player for seats 0 and 2, the background's left edge for seat 1, and its right
			// edge for seat 3.
			switch (i) {
			case 0:
			case 2:
				xLoc = -backGame.getPreferredSize().width / 2
						+ players[i].getVisibleSize().width + proposalsBorder
						+ playerBorder;
				break;
			case 1:
				xLoc = -backGame.getPreferredSize().width / 2 - playerBorder;
				break;
			case 3:
				xLoc = backGame.getPreferredSize().width / 2 + playerBorder;
				break;
			}
			switch (i) {
			case 0:
				yLoc = backGame.getPreferredSize().height / 2 + proposalsBorder;
				break;
			case 1:
			case 3:
				// For the side seats the anchor is 25 pixels below the player's visible area, made
				// relative by subtracting center.y. This relies on the players having been placed
				// just above.
				yLoc = players[i].getLocation().y
						+ players[i].getVisibleSize().height + proposalsBorder
						- center.y;
				break;
			case 2:
				yLoc = -(backGame.getPreferredSize().height / 2 + proposalsBorder);
				break;
			}
			// Seat 2 stacks upward, so the last proposal touches the anchor with the list above
			// it; the other seats stack downward, and seat 1 right-aligns on its anchor. Each
			// ready label shares its list's anchor and overlays it.
			switch (i) {
			case 0:
				list.setLocation(center.add(xLoc, yLoc));
				last.setLocation(center.add(xLoc, yLoc
						+ list.getPreferredSize().height));
				readyNext.setLocation(center.add(xLoc, yLoc));
				break;
			case 1:
				list.setLocation(center.add(xLoc - list.getPreferredSize().width,
						yLoc));
				last.setLocation(center.add(
						xLoc - last.getPreferredSize().width,
						yLoc + list.getPreferredSize().height));
				readyNext.setLocation(center.add(xLoc
						- readyNext.getPreferredSize().width, yLoc));
				break;
			case 2:
				list.setLocation(center
						.add(xLoc,
								yLoc - list.getPreferredSize().height
										- last.getPreferredSize().height));
				last.setLocation(center.add(xLoc, yLoc
						- last.getPreferredSize().height));
				readyNext.setLocation(center.add(xLoc, yLoc
						- readyNext.getPreferredSize().height));
				break;
			case 3:
				list.setLocation(center.add(xLoc, yLoc));
				last.setLocation(center.add(xLoc, yLoc
						+ list.getPreferredSize().height));
				readyNext.setLocation(center.add(xLoc, yLoc));
				break;
			}
		}

		// Turn markers sit around the center: seat 0 just above it, seat 2 115 pixels up, and
		// seats 1 and 3 115 pixels left or right and 70 up.
		turns[0].setSize(turns[0].getPreferredSize());
		turns[0].setLocation(center.add(-turns[0].getPreferredSize().width / 2,
				-turns[0].getPreferredSize().height / 2 - 6));
		turns[1].setSize(turns[1].getPreferredSize());
		turns[1].setLocation(center.add(-turns[1].getPreferredSize().width / 2
				- 115,
				-turns[1].getPreferredSize().height / 2 - 70));
		turns[2].setSize(turns[2].getPreferredSize());
		turns[2].setLocation(center.add(-turns[2].getPreferredSize().width / 2,
				-turns[2].getPreferredSize().height / 2 - 115));
		turns[3].setSize(turns[3].getPreferredSize());
		turns[3].setLocation(center.add(-turns[3].getPreferredSize().width / 2
				+ 115,
				-turns[3].getPreferredSize().height / 2 - 70));

		// Each opener marker is centered over the player's name, which is taken to start 53 pixels
		// into the panel for seats 0 and 2. Seat 1 measures from its right side, seat 3 adds the
		// tooltip gap, and every marker is lifted 8 pixels.
		for (int j = 0; j < first.length; j++) {
			PanelPlayer player = players[j];
			Point p = new Point(player.getLocation());
			int dx;
			switch (j) {
			case 1:
				dx = player.getVisibleSize().width - player.getNameWidth() - 53;
				break;
			case 3:
				dx = player.getTooltipGap() + 53;
				break;
			default:
				dx = 53;
			}

			int dy = -8;
			first[j].setSize(first[j].getPreferredSize());
			first[j].setLocation(p.add(
					dx
							+ (players[j].getNameWidth() - first[j]
									.getPreferredSize().width) / 2, dy));
		}
	}

	@Override
	public String getName() {
		return "panelGameTrayBiddings";
	}

	@Override
	public void actionReset() {
		super.actionReset();
		for (int i = 0; i < panelProposal.length; i++) {
			panelProposal[i].clear();
		}
	}

	@Override
	public void actionNewRound() {
		super.actionNewRound();
		// Bid history is wiped each round; actionReset clears it as well.
		for (int i = 0; i < panelProposal.length; i++) {
			panelProposal[i].clear();
		}
		for (Player p : GUI.getModel().me.getTable().getPlayers()) {
			// Ready labels are indexed by seat relative to me and mirror each player's ready flag.
			int i = p.getPositionP().getRelativeComparedToMe(GUI.getModel().me);
			ready[i].setVisible(p.isReadyForNextRound());
		}
		for (PanelPlayer p : players) {
			p.reloadPlayer();
		}
		// All opener markers are hidden, then only the one for the table's first player of the
		// round is shown.
		for (JLabel f : first) {
			f.setVisible(false);
		}
		first[new Position(GUI.getModel().me.getTable().getFirstOfRound())
				.getRelativeComparedToMe(GUI.getModel().me)].setVisible(true);
	}

	@Override
	public void actionPlayerReadyNextRound(int position) {
		super.actionPlayerReadyNextRound(position);
		// Once the whole table is ready, every ready label is hidden. Otherwise the label at
		// position is shown only if the local player is ready.
		if (GUI.getModel().me.getTable().isReadyForNextRound()) {
			for (int i = 0; i < ready.length; i++) {
				ready[i].setVisible(false);
			}
		} else {
			if (GUI.getModel().me.isReadyForNextRound()) {
				ready[position].setVisible(true);
			}
		}
	}

	@Override
	public void actionProposal(String prop, int posRelative) {
		super.actionProposal(prop, posRelative);
		// posRelative indexes the proposal panel directly, and repaint reruns paintComponent so
		// the list is resized for the new entry.
		panelProposal[posRelative].addProp(prop);
		repaint();
	}

	@Override
	public void actionPlayTime(String contract, LinkedList<Player> attacker) {
		super.actionPlayTime(contract, attacker);
		// Play time starts with no turn marker shown; this runs after the base method has flagged
		// the attackers.
		actionTurn(-1);
	}
}
