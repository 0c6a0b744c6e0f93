/*
 * Represents one playing card as a figure number and a colour number, computes a strength value
 * from them and maps the card to image paths. toString and the String constructor share the
 * figure_colour form, so a card written out can be read back.
 */
package model;

public class Card {
	private int color;
	private int figure;

	public Card(int figure, int color) {
		this.color = color;
		this.figure = figure;
	}
	
	/**
	 * Parses figure_colour, e.g. "12_3" gives figure 12 and colour 3; null or empty leaves both at
	 * 0, which getFile treats as the card back.
	 */
	public Card(String card) {
		if (card != null && !card.equals("")) {
			this.color = Integer.parseInt(card.substring(card.indexOf("_")+1));
			this.figure = Integer.parseInt(card.substring(0,card.indexOf("_")));
		}		
	}
	
	public int getColor() {
		return this.color;
	}
	
	public int getFigure() {
		return this.figure;
	}
	
	/**
	 * The ace ranks highest at 13 and every other figure drops by one, so figure 2 gives 1 and
	 * figure 13 gives 12.
	 */
	public int getFigureForce() {
		if (this.getFigure()==1)
			return 13;
		else
			return this.getFigure()-1;
	}
	
	/**
	 * Colour 1 scores highest: the ace of colour 1 gives 3*13+13 = 52, and figure 2 of colour 4
	 * gives 0*13+1 = 1.
	 */
	public int getForce() {
		return ((4-this.getColor())*13)+this.getFigureForce();
	}

	public String toString() {
		return this.figure + "_" + color;
	}
	
	public Card clone() {
		return new Card(figure,color);
	}

	public String getFile() {
		if (color==0 && figure==0 ) {
			return getFileBack();
		}
		else {
			return "img/cartes/"+this.figure+ "_" + color+".png";
		}
	}
	
	public static String getFileBack() {
		return "img/cartes/back.png";
	}

	public String getFileCrop() {
		if (color==0 && figure==0 )
			return getFileBackCrop();
		else
			return "img/cartes_crop/"+this.figure+ "_" + color+".png";
	}
	
	public static String getFileBackCrop() {
		return "img/cartes_crop/back.png";
	}
	
	/**
	 * Returns null for any number outside 1 to 4.
	 */
	public static String getNameOfColor(int color) {
		switch (color) {
			case 1: return "coeur";
			case 2: return "carreau";
			case 3: return "trèfle";
			case 4: return "pique";
		}
		return null;
	}
	
	public boolean equal(Object o) {
		if (o instanceof Card) {
			Card c = (Card) o;
			if (this.color==c.getColor() && this.figure == c.getFigure()) return true;
			else return false;
		} else {
			return false;
		}
	}
}
