/*
 * Preloads the card back and every card of a 52-card game into one flat icon array with five
 * renderings each: full size, scaled to 0.8, and a cropped image rotated for the LEFT, TOP and
 * RIGHT constants. getIndex maps a card and one rendering constant to a slot, and both getIcon
 * overloads read from the array the constructor fills.
 */
package gui.modegame;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import lib.swing.ImageTools;

import model.Card;
import model.Cards52;

public class ImageCard {
	
	private ImageIcon[] cards;
	
	/**
	 * Slots per rendering block; block p starts at p * 53.
	 */
	private static final int FIGURE_INDEX = 53; 
	public static final int BOTTOM = 0;
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 3;
	public static final int SCALED = 4;
	
	public ImageCard() {
		cards = new ImageIcon[5*FIGURE_INDEX];
		
		Card c;
		BufferedImage image;
		
		// Card(0,0) gives 0 + 13 * (0 - 1) = -13, which getIndex clamps to 0, so the back sits in
		// slot 0 of each block.
		c = new Card(0, 0);
		image = ImageTools.getImage("img/cartes/back.png");
		cards[getIndex(c, BOTTOM)] = new ImageIcon(image);
		cards[getIndex(c, SCALED)] = new ImageIcon(ImageTools.scale(image,0.8));
		image = ImageTools.getImage("img/cartes_crop/back.png");
		cards[getIndex(c, LEFT)] = new ImageIcon(ImageTools.rotateQuadrant(image, LEFT));
		cards[getIndex(c, TOP)] = new ImageIcon(ImageTools.rotateQuadrant(image, TOP));
		cards[getIndex(c, RIGHT)] = new ImageIcon(ImageTools.rotateQuadrant(image, RIGHT));
		
		Cards52 paquet = new Cards52(); paquet.createGame();
		for (int i=0; i<paquet.size(); i++) {
			image = ImageTools.getImage(paquet.getCard(i).getFile());
			cards[getIndex(paquet.getCard(i), BOTTOM)] = new ImageIcon(image);
			cards[getIndex(paquet.getCard(i), SCALED)] = new ImageIcon(ImageTools.scale(image,0.8));
			image = ImageTools.getImage(paquet.getCard(i).getFileCrop());
			cards[getIndex(paquet.getCard(i), LEFT)] = new ImageIcon(ImageTools.rotateQuadrant(image, LEFT));
			cards[getIndex(paquet.getCard(i), TOP)] = new ImageIcon(ImageTools.rotateQuadrant(image, TOP));
			cards[getIndex(paquet.getCard(i), RIGHT)] = new ImageIcon(ImageTools.rotateQuadrant(image, RIGHT));
		}
	}
	
	private int getIndex(Card c, int property) {
		// Example: figure 5, color 2 gives 5 + 13 = 18, and with LEFT it becomes 18 + 53 = 71. Any
		// negative result falls back to the card-back slot.
		int i = c.getFigure() + 13 * (c.getColor() - 1);
		if (i<0) i = 0;
		if (property<0 || property>4)
			throw new IllegalArgumentException("La propri\u00e9t\u00e9 n'est pas reconnue : "+property);
		i += property * FIGURE_INDEX;
		return i;
	}
	
	public ImageIcon getIcon(Card c, int property) {
		return cards[getIndex(c, property)];
	}
	
	public ImageIcon getIcon(String ident, int property) {
		return cards[getIndex(new Card(ident), property)];
	}
	
}
