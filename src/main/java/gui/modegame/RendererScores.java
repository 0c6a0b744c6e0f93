/*
 * Renders one row of a five-column score table as a Swing list cell, and can also stand alone as a
 * header or footer row. A single instance is stamped for every list row:
 * getListCellRendererComponent resets the design to CONTENT, sets the stripe parity and fills the
 * labels through setRow. paintComponent then draws the tiled background, lays out the labels and
 * sign icons, and, in header form, places the player panels. The layout is null, so every child
 * position is set while painting.
 */
package gui.modegame;

import gui.Fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import lib.swing.ImageTools;

import model.client.ScoreRow;

public class RendererScores extends JPanel implements ListCellRenderer {

	/**
	 * Four styles of three slices each (left, centre, right): plain rows 0-2, highlighted rows
	 * 3-5, header 6-8 and footer 9-11; paintComponent adds a base offset to 0, 1 or 2.
	 */
	private static final ImageIcon[] background = new ImageIcon[12];

	private static final ImageIcon[] point;

	public static final int WIDTH = 790;

	public static final int HEIGHT = 37;

	public static final int HEIGHT_HEADER = 63;

	public static final int HEIGHT_FOOTER = 54;

	public static final int HEADER = 0;

	public static final int CONTENT = 1;

	public static final int FOOTER = 2;

	/**
	 * Column width; five columns fill WIDTH exactly, since 5 × 158 = 790.
	 */
	private static final int WIDTH_CELL = 158;

	static {
		background[0] = ImageTools.getImageIcon("img/scores/points-back-l.png");
		background[1] = ImageTools.getImageIcon("img/scores/points-back-c.png");
		background[2] = ImageTools.getImageIcon("img/scores/points-back-r.png");
		background[3] = ImageTools.getImageIcon("img/scores/points-highlight-l.png");
		background[4] = ImageTools.getImageIcon("img/scores/points-highlight-c.png");
		background[5] = ImageTools.getImageIcon("img/scores/points-highlight-r.png");
		background[6] = ImageTools.getImageIcon("img/scores/points-top-l.png");
		background[7] = ImageTools.getImageIcon("img/scores/points-top-c.png");
		background[8] = ImageTools.getImageIcon("img/scores/points-top-r.png");
		background[9] = ImageTools.getImageIcon("img/scores/points-bottom-l.png");
		background[10] = ImageTools.getImageIcon("img/scores/points-bottom-c.png");
		background[11] = ImageTools.getImageIcon("img/scores/points-bottom-r.png");

		point = new ImageIcon[2];
		point[0] = ImageTools.getImageIcon("img/scores/points-neg.png");
		point[1] = ImageTools.getImageIcon("img/scores/points-pos.png");
	}

	/**
	 * True selects the plain background slices and false the highlighted ones.
	 */
	private boolean odd;

	private JLabel[] label;

	private ScoreRow row;

	private int design;

	private PanelPlayer[] players;

	public RendererScores() {
		setLayout(null);
		setOpaque(false);

		label = new JLabel[5];
		for (int i = 0; i < label.length; ++i) {
			label[i] = new JLabel();
			label[i].setFont(Fonts.NORMAL);
			label[i].setForeground(Color.white);
			add(label[i]);
		}

		setDesign(CONTENT);
	}

	public RendererScores(PanelPlayer[] players) {
		this();
		this.players = players;

		// Player panels become children here but are positioned only when painting in HEADER
		// design.
		for (int i = 0; i < players.length; ++i)
			add(players[i]);
	}

	/**
	 * Any value other than HEADER or FOOTER gets the content height and the normal font; HEADER
	 * keeps whatever fonts the labels last had.
	 */
	public void setDesign(int design) {
		this.design = design;

		switch (design) {
			case HEADER:
				odd = true;
				setPreferredSize(new Dimension(WIDTH, HEIGHT_HEADER));
				setMaximumSize(getPreferredSize());
				break;
			case FOOTER:
				odd = true;
				for (int i = 0; i < label.length; ++i)
					label[i].setFont(Fonts.BIG);
				setPreferredSize(new Dimension(WIDTH, HEIGHT_FOOTER));
				setMaximumSize(getPreferredSize());
				break;
			default:
				for (int i = 0; i < label.length; ++i)
					label[i].setFont(Fonts.NORMAL);
				setPreferredSize(new Dimension(WIDTH, HEIGHT));
				setMaximumSize(getPreferredSize());
				break;
		}
	}

	/**
	 * Labels 1 to 4 take the scores, so row.score must have at most four entries. Total rows show
	 * the signed number. Other rows show the magnitude and leave zero blank, with the sign drawn
	 * as an icon, so -20 shows as 20 with the negative icon.
	 */
	public void setRow(ScoreRow row) {
		this.row = row;

		label[0].setText(row.contract);
		for (int i = 0; i < row.score.length; ++i)
			if (row.isTotal)
				label[i + 1].setText(row.score[i] + "");
			else
				label[i + 1].setText(row.score[i] == 0 ? "" : Math.abs(row.score[i]) + "");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// All rows share this one instance, so the design and fonts are reset on each call in case
		// it was last set to FOOTER.
		setDesign(CONTENT);
		// Even indexes get the plain slices and odd ones the highlight; for example, index 3 gives
		// offset 3.
		odd = index % 2 == 0;
		setRow((ScoreRow) value);
		return this;
	}

	@Override
	public void paintComponent(Graphics g) {
		// Style base: content rows use 0 or 3, the header 6 and the footer 9; both of those set
		// odd, which keeps them at 6 and 9.
		int offset = odd ? 0 : 3;
		offset += design == CONTENT ? 0 : design == HEADER ? 6 : 9;

		background[offset + 0].paintIcon(this, g, 0, 0);
		// Centre slices fill cells 1 to 3 at x = 158, 316 and 474, and the right slice goes at
		// 632.
		for (int i = 0; i < 3; ++i)
			background[offset + 1].paintIcon(this, g, WIDTH_CELL * (i + 1), 0);
		background[offset + 2].paintIcon(this, g, 4 * WIDTH_CELL, 0);

		if (design == CONTENT | design == FOOTER) {
			label[0].setSize(label[0].getPreferredSize());
			// The contract label is right-aligned in the first cell with a 10-pixel margin, score
			// labels are centred in their cells, and all labels are vertically centred.
			label[0].setLocation(WIDTH_CELL - label[0].getPreferredSize().width - 10, (getHeight() - label[0].getPreferredSize().height) / 2);
			for (int i = 1; i < label.length; ++i) {
				label[i].setSize(label[i].getPreferredSize());
				label[i].setLocation(i * WIDTH_CELL + (WIDTH_CELL - label[i].getPreferredSize().width) / 2, (getHeight() - label[i].getPreferredSize().height) / 2);
			}
		}

		// Requires setRow to have been called first. A zero score gets no icon; each icon is
		// centred in its cell, then shifted 5 pixels left.
		if (design == CONTENT)
			for (int i = 0; i < row.score.length; ++i) {
				ImageIcon deco = null;
				if (row.score[i] < 0)
					deco = point[0];
				else if (row.score[i] > 0)
					deco = point[1];
				if (deco != null)
					deco.paintIcon(this, g, (i + 1) * WIDTH_CELL + (WIDTH_CELL - deco.getIconWidth()) / 2 - 5, (getHeight() - deco.getIconHeight()) / 2);
			}

		if (design == HEADER & players != null) {
			for (int i = 0; i < players.length; ++i) {
				players[i].setSize(players[i].getPreferredSize());
				// Each player panel is centred in cells 1 onward by its visible size rather than
				// its preferred size, and sits 2 pixels below the vertical centre.
				players[i].setLocation((i + 1) * WIDTH_CELL + (WIDTH_CELL - players[i].getVisibleSize().width) / 2, (getHeight() - players[i].getVisibleSize().height) / 2 + 2);
			}
		}
	}
}
