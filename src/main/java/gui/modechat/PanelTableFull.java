/*
 * Shows a full four-seat table waiting to start. It draws a background and a grey table with four
 * dark photos around its centre, shows each seated player's short name at the bottom, left, top or
 * right as seen from the local player, and adds the number of deals and a ready button. update
 * fills the names and the deal count from a Table, and addReady highlights a player who has
 * declared ready. paintComponent both draws the scene and positions the child components on every
 * repaint. Clicking the ready button hides it and tells the controller, and the next update shows
 * it again.
 */
package gui.modechat;

import client.MVC.GUI;

import constants.Debug;

import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import lib.swing.ButtonIcon;
import lib.swing.ButtonSelect;
import lib.swing.ImageTools;

import model.Player;
import model.Table;

public class PanelTableFull extends PanelTable  {

	/**
	 * Rescaled in paintComponent only when the panel width changes, always starting again from
	 * backgroundOriginal.
	 */
	private BufferedImage background = ImageTools.getImage("img/tables/back.gif");
	/** Image d'origine, d'où repart chaque redimensionnement */
	private final BufferedImage backgroundOriginal = background;
	private ImageIcon foldsIcon;
	/**
	 * One name button per relative seat: index 0 is bottom, 1 left, 2 top and 3 right. A selected
	 * button marks a player who is ready.
	 */
	private ButtonSelect[] names;
	private ButtonIcon ready;

	public PanelTableFull() {

		foldsIcon = ImageTools.getImageIcon("img/ready/folds.png");

		String[] labelsIcons = { "img/ready/label_left.png", "img/ready/label_center.png", "img/ready/label_right.png", "img/ready/label_selected_left.png", "img/ready/label_selected_center.png", "img/ready/label_selected_right.png" };

		setBackground(new Color(230, 246, 254));
		setLayout(new BorderLayout());

		labelNumPlayers.setText("4/4");
		labelNumPlayers.setSize(labelNumPlayers.getPreferredSize());

		labelNumFolds.setIcon(foldsIcon);
		labelNumFolds.setHorizontalTextPosition(SwingConstants.CENTER);

		Color[] c = { Color.black, Color.black };

		names = new ButtonSelect[4];
		for (int i = 0; i < names.length; i++) {
			// Created with no text; update sets the player's name later.
			names[i] = new ButtonSelect(null, Fonts.NORMAL, labelsIcons, c, false);
			names[i].setDesign(3);
			add(names[i]);
		}

		ready = new ButtonIcon(ImageTools.getImageIcon("img/ready/iamready.png"));
		ready.setRolloverIcon(ImageTools.getImageIcon("img/ready/iamreadyhover.png"));
		ready.addActionListener(this);
		add(ready);


	}

	public void update(Table table) {
		// index == 0 => bottom
		// index == 1 => left
		// index == 2 => top
		// index == 3 => right
		if (table.getLength() == -1) {
			// A length of -1 is shown as the unranked label instead of a deal count.
			labelNumFolds.setText("non-cotée");
		}else{
		labelNumFolds.setText(table.getLength() + " donnes");
		}
		labelNumFolds.setSize(labelNumFolds.getPreferredSize());

		for(Player p : table.getPlayers()){
			// The relative position indexes names directly, so it must be 0 to 3. Seats with no
			// player in the table keep whatever text they had before.
			int index = p.getRelativePosition(GUI.getModel().me);
			names[index].setText(p.getShortUsername());
			// Every seated player starts as not ready, and addReady selects them one by one.
			names[index].setSelected(false);
		}

		ready.setVisible(true);

		// When Debug.sendAutomaticReady is set, the click goes through actionPerformed, so the
		// button hides and menuReady is sent at once.
		if (Debug.sendAutomaticReady)
			ready.doClick();

	}

	public void addReady(Player player) {

		names[player.getRelativePosition(GUI.getModel().me)].setSelected(true);
	}



	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Centre of the table drawing, raised by half the ready button's height so the group sits
		// above the button placed at the bottom.
		Point center = new Point(getWidth() / 2, getHeight() / 2 - ready.getPreferredSize().height / 2);

		// Only the width is matched; the image keeps its current height.
		if (background.getWidth() != getWidth()) {
			background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
		}
		g.drawImage(background, 0, 0, this);

		// Bandeau du nombre de joueurs
		Point p = (Point) center.clone();
		p.translate(-labelNumPlayers.getPreferredSize().width / 2, -labelNumPlayers.getPreferredSize().height / 2);
		labelNumPlayers.setLocation(p);

		// Le nombre de donnes
		labelNumFolds.setLocation(getWidth() - buttonQuit.getPreferredSize().width - labelNumFolds.getPreferredSize().width - 20, 10);

		// Le bouton quitter la table
		buttonQuit.setLocation(getWidth() - buttonQuit.getPreferredSize().width - 10, 10);

		// Le tapis gris
		p = (Point) center.clone();
		p.translate(-tableGrey.getIconWidth() / 2, -tableGrey.getIconHeight() / 2);
		tableGrey.paintIcon(this, g, p.x, p.y);

		// Les 4 photos noirs aux positions cardinales
		int photoDistance = 34;
		int correction = 4;
		p = (Point) center.clone();
		// Each photo sits 34 pixels from the centre along one axis, and the 4-pixel correction
		// shifts all four up and left by the same amount; for example, the left photo is drawn at
		// (cx - 38, cy - 4).
		p.translate(-photoDistance - correction, -correction);
		userBlack.paintIcon(this, g, p.x, p.y);

		p = (Point) center.clone();
		p.translate(photoDistance - correction, -correction);
		userBlack.paintIcon(this, g, p.x, p.y);

		p = (Point) center.clone();
		p.translate(-correction, -photoDistance - correction);
		userBlack.paintIcon(this, g, p.x, p.y);

		p = (Point) center.clone();
		p.translate(-correction, photoDistance - correction);
		userBlack.paintIcon(this, g, p.x, p.y);

		// l'emplacement des noms des joueurs
		int nameDistance = 50;
		for (int i = 0; i < names.length; i++) {
			p = (Point) center.clone();
			// Bottom and top names are centred horizontally, the left name ends 50 pixels left of
			// the centre and the right name starts 50 pixels right of it. For example, a left name
			// 60 wide gets x = -50 - 60 = -110. The y rule mirrors this, so the top name ends 50
			// pixels above the centre and the bottom name starts 50 pixels below.
			int x = ((i == 0) | (i == 2)) ? (0 - names[i].getPreferredSize().width / 2) : (i == 1) ? (-nameDistance - names[i].getPreferredSize().width) : nameDistance;
			int y = ((i == 1) | (i == 3)) ? (0 - names[i].getPreferredSize().height / 2) : (i == 2) ? (-nameDistance - names[i].getPreferredSize().height) : nameDistance;
			p.translate(x, y);
			names[i].setSize(names[i].getPreferredSize());
			names[i].setLocation(p);
		}

		ready.setSize(ready.getPreferredSize());
		ready.setLocation((getWidth() - ready.getPreferredSize().width) / 2, getHeight() - ready.getPreferredSize().height - 10);
	}

	/* ActionListener */

	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass handles the event first, so its own buttons keep working.
		super.actionPerformed(e);
		if (e.getSource() == ready) {
			// Hiding the button stops a second ready message until update shows it again.
			ready.setVisible(false);
			GUI.getController().menuReady();
		}
	}
}
