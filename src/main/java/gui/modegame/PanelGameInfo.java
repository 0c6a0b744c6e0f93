/*
 * Fixed 193 by 108 panel that paints a background image and four white labels: contract, player
 * names in the small font, attackers' fold count and defender's fold count. The setters only
 * change label text; positions are recomputed on each paint.
 */
package gui.modegame;

import gui.Fonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.swing.ImageTools;

@SuppressWarnings("serial")
public class PanelGameInfo extends JPanel {

	private ImageIcon background;

	private JLabel[] info;

	public PanelGameInfo() {
		super();

		this.setPreferredSize(new Dimension(193, 108));
		this.setMinimumSize(this.getPreferredSize());
		this.setMaximumSize(this.getPreferredSize());

		this.setLayout(null);

		background = ImageTools.getImageIcon("img/game/topright.jpg");

		info = new JLabel[4];
		for (int i = 0; i < info.length; i++) {
			info[i] = new JLabel();
			this.add(info[i]);
			info[i].setForeground(Color.white);
			if (i == 1)
				info[i].setFont(Fonts.SMALL);
			else
				info[i].setFont(Fonts.BIG);
		}
	}

	@Override
	public void paintComponent(Graphics arg0) {
		background.paintIcon(this, arg0, 0, 0);
		// Bounds follow each label's preferred size, so a text change takes effect on the next
		// paint.
		info[0].setBounds(10, 5, info[0].getPreferredSize().width, info[0].getPreferredSize().height);
		info[1].setBounds(10, 28, info[1].getPreferredSize().width, info[1].getPreferredSize().height);
		info[2].setBounds(10, 55, info[2].getPreferredSize().width, info[2].getPreferredSize().height);
		info[3].setBounds(10, 83, info[3].getPreferredSize().width, info[3].getPreferredSize().height);
	}

	public void setContract(final String contract) {
		info[0].setText(contract);
	}

	public void setPlayer(String playerName) {
		info[1].setText(playerName);
	}

	/**
	 * Joins names with commas and " et " before the last: A, B, C gives "A, B et C", two names
	 * give "A et B", one gives just the name.
	 */
	public void setPlayers(String... playerName) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < playerName.length; i++) {
			text.append(playerName[i]);
			if (i == playerName.length - 2) text.append(" et ");
			else if (i < playerName.length - 2) text.append(", ");
		}
		info[1].setText(text.toString());
	}

	public void setFoldAttackers(int fold) {
		// Singular "pli" for counts up to 1, including 0; "plis" from 2 on.
		if (fold <= 1)
			info[2].setText(fold + " pli");
		else info[2].setText(fold + " plis");
	}

	public void setFoldDefender(int fold) {
		if (fold <= 1)
			info[3].setText(fold + " pli");
		else info[3].setText(fold + " plis");
	}

	public void clear() {
		for (int i = 0; i < info.length; i++) {
			// Null text empties each label.
			info[i].setText(null);
		}
	}

}
