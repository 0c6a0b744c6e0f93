package gui.modegame;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import lib.swing.ImageTools;

import model.Card;
import model.Cards52;

/**
 * Caches every card image in five orientations; one ImageIcon per card per draw property, all
 * loaded up front in the constructor.
 */
public class ImageCard {
	
	private ImageIcon[] cards;
	
	private static final int FIGURE_INDEX = 53; 
	public static final int BOTTOM = 0;
	public static final int LEFT = 1;
	public static final int TOP = 2;
	public static final int RIGHT = 3;
	public static final int SCALED = 4;
	
	public ImageCard() {
		// Five blocks of 53 slots, one block per draw property (BOTTOM..SCALED); slot 0 of each
		// block holds the card back.
		cards = new ImageIcon[5*FIGURE_INDEX];
		
		Card c;
		BufferedImage until;
		
		// Card(0, 0) maps to index 0 through the clamp in getIndex, so the back image lands in
		// slot 0 of each block.
		c = new Card(0, 0);
		until = ImageTools.getImage("img/cartes/back.png");
		cards[getIndex(c, BOTTOM)] = new ImageIcon(until);
		cards[getIndex(c, SCALED)] = new ImageIcon(ImageTools.scale(until,0.8));
		// Rotated views use the cropped image, while BOTTOM and SCALED use the full one.
		until = ImageTools.getImage("img/cartes_crop/back.png");
		cards[getIndex(c, LEFT)] = new ImageIcon(ImageTools.rotateQuadrant(until, LEFT));
		cards[getIndex(c, TOP)] = new ImageIcon(ImageTools.rotateQuadrant(until, TOP));
		cards[getIndex(c, RIGHT)] = new ImageIcon(ImageTools.rotateQuadrant(until, RIGHT));
		
		Cards52 paquet = new Cards52(); paquet.createGame();
		for (int i=0; i<paquet.size(); i++) {
			until = ImageTools.getImage(paquet.getCard(i).getFile());
			cards[getIndex(paquet.getCard(i), BOTTOM)] = new ImageIcon(until);
			cards[getIndex(paquet.getCard(i), SCALED)] = new ImageIcon(ImageTools.scale(until,0.8));
			until = ImageTools.getImage(paquet.getCard(i).getFileCrop());
			cards[getIndex(paquet.getCard(i), LEFT)] = new ImageIcon(ImageTools.rotateQuadrant(until, LEFT));
			cards[getIndex(paquet.getCard(i), TOP)] = new ImageIcon(ImageTools.rotateQuadrant(until, TOP));
			cards[getIndex(paquet.getCard(i), RIGHT)] = new ImageIcon(ImageTools.rotateQuadrant(until, RIGHT));
		}
	}
	
	private int getIndex(Card c, int proprieti) {
		// Figure plus 13 per colour step, with colour counted from 1; for figure 5 of colour 2
		// this gives 5 + 13 = 18.
		int i = c.getFigure() + 13 * (c.getColor() - 1);
		// Negative results are clamped to the back slot rather than rejected.
		if (i<0) i = 0;
		if (proprieti<0 || proprieti>4)
			throw new IllegalArgumentException("La propri\u00e9t\u00e9 n'est pas reconnue : "+proprieti);
		// Example: figure 5 of colour 2 with property TOP (2) gives 18 + 2*53 = 124.
		i += proprieti * FIGURE_INDEX;
		return i;
	}
	
	public ImageIcon getIcon(Card c, int proprieti) {
		return cards[getIndex(c, proprieti)];
	}
	
	public ImageIcon getIcon(String ident, int proprieti) {
		return cards[getIndex(new Card(ident), proprieti)];
	}
	
}
