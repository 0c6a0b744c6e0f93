/*
 * Holds one displayed hand, with each card keyed by a slot index, and fires listener events as the
 * hand is dealt, cleared, played or made clickable. Slot keys are never renumbered, so a removal
 * reports the slot the card was dealt into.
 */
package model.client;

import constants.Debug;

import java.util.Hashtable;
import java.util.Map;

import lib.swing.Listenable;

import model.Card;
import model.Cards13;

public class CardsSet extends Listenable<CardsListener> {

	private Cards13									cards;
	/** Hashtable position (0-12) -> carte **/
	private Hashtable<Integer, Card>	positionCards	= new Hashtable<Integer, Card>();

	public CardsSet() {
		super(CardsListener.class);
	}

	public Cards13 getCards() {
		return cards;
	}

	public void clear() {
		cards = null;
		positionCards.clear();
		fireClear();
	}

	public synchronized void newGame(Cards13 cards) {
		// clear() fires first, so listeners drop the old hand before newGame delivers the new one.
		clear();
		this.cards = cards;
		int i = 0;
		for (Card card : cards) {
			positionCards.put(i, card);
			i++;
		}
		fireNewGame();
	}

	public synchronized void playCard(String card) {
		Card cardPlayed = new Card(card);
		Integer toRemove = null;
		for (Map.Entry<Integer, Card> entry : positionCards.entrySet()) {
			if (cardPlayed.equal(entry.getValue())) {
				toRemove = entry.getKey();
				break;
			}
		}
		if (toRemove != null) {
			remove(toRemove, cardPlayed);
		}
		else {
			// No slot matches the played card, so a random slot is removed instead, with a
			// placeholder card.
			removeRandom();
		}
	}

	private void removeRandom() {
		if (positionCards.size() > 0) {
			// Math.random() is below 1, so with 3 slots the index truncates to 0, 1 or 2.
			int index = (int) (Math.random() * positionCards.size());
			Integer toRemove = positionCards.keySet().toArray(new Integer[0])[index];
			remove(toRemove, new Card("0_0"));
		}

	}

	private void remove(Integer toRemove, Card card) {
		if (toRemove != null) {
			positionCards.remove(toRemove);
			// Keeps the Cards13 and the slot table in step.
			cards.playCard(card);
			fireRemove(toRemove);
		}
		else if (Debug.VERBOSE_CLIENT) {
			System.out.println("can't remove " + card);
			System.out.println(cards);
			System.out.println(positionCards);
		}
	}

	private void fireClear() {
		for (CardsListener listener : getListeners()) {
			listener.clear();
		}
	}

	private void fireNewGame() {
		for (CardsListener listener : getListeners()) {
			listener.newGame(cards);
		}
	}

	private void fireRemove(int index) {
		for (CardsListener listener : getListeners()) {
			listener.remove(index);
		}
	}

	public void fireClicEnabled(boolean enable) {
		for (CardsListener listener : getListeners()) {
			listener.setClicEnabled(enable);
		}
	}
}
