package model.client;

import model.Card;
import model.Cards13;

/**
 * Les jeux affichés :<br>
 * position 0 : en bas, position 1 à gauche, position 2 en face, position 3 à droite, position 4 est le dernier pli
 * 
 */
public class Cards {
	/**
	 * Index 4 holds the last trick; clear() leaves it alone.
	 */
	private CardsSet[]	cardsSets		= new CardsSet[5];
	private int					firstColor;

	public Cards() {
		for (int i = 0; i < cardsSets.length; i++) {
			cardsSets[i] = new CardsSet();
		}
	}

	public void clear() {
		// -1 means no card has been led in the current trick yet.
		firstColor = -1;
		for (int i = 0; i < 4; i++) {
			cardsSets[i].clear();
		}
		// Don't reset latest card
	}

	public void clearAll() {
		clear();
		cardsSets[4].clear();
	}

	public CardsSet get(int index) {
		return cardsSets[index];
	}

	public void newGame(Cards13 cards) {
		clear();
		/* Distribuer les cartes à sa position */
		cardsSets[0].newGame(cards);
		/* Distribuer des cartes cachées aux autres positions */
		Cards13 backGame = new Cards13("0_0;0_0;0_0;0_0;0_0;0_0;0_0;0_0;0_0;0_0;0_0;0_0;0_0;");
		for (int i = 1; i < 4; i++) {
			cardsSets[i].newGame(backGame);
		}
	}

	public void newLatestPlayed(Cards13 cards) {
		cardsSets[4].clear();
		cardsSets[4].newGame(cards);
	}

	public void showGame(int position, Cards13 cards) {
		/* Distribuer les cartes à son adversaire */
		cardsSets[position].newGame(cards);
	}

	/**
	 * @param position
	 * @param card
	 * @param first
	 *          si c'est le 1er joueur du pli
	 */
	public void playCard(int position, String card, boolean first) {
		if (first) {
			// The color led by the trick's first card sets what the others must follow.
			firstColor = new Card(card).getColor();
		}
		cardsSets[position].playCard(card);
	}

	/**
	 * Vrai si je ne suis pas obligé de fournir la couleur demandée ou si cette carte la fournit
	 * 
	 * @param card
	 * @return boolean
	 */
	public boolean canPlayCard(String card) {
		int color = new Card(card).getColor();
		// Color 0 led places no constraint; otherwise a card is allowed if it follows suit or my
		// hand has none of that color.
		return firstColor == -1 || firstColor == 0 || firstColor == color
				|| !cardsSets[0].getCards().hasColor(firstColor);
	}

	public void pliWon() {
		firstColor = -1;
	}

	public int getFirstColor() {
		return firstColor;
	}

	public void setClicEnabled(boolean enable) {
		cardsSets[0].fireClicEnabled(enable);
	}
}
