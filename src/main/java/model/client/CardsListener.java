/*
 * Callbacks CardsSet fires when a hand is dealt, cleared, played or made clickable.
 */
package model.client;

import java.util.EventListener;

import model.Cards13;

public interface CardsListener extends EventListener {
	void newGame(Cards13 cards);

	void clear();

	void remove(int index);

	void setClicEnabled(boolean enable);
}
