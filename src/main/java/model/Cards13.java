/*
 * Holds a hand of cards in a list capped at maxCard, 13 by default and raised to 52 by Cards52.
 * Hands are read from semicolon-separated figure_colour text and written back in the same form by
 * toString. playCard takes a card out of the hand and remembers it as the last one played, and
 * sortByColors reorders the hand by suit and strength.
 */
package model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class Cards13 implements Iterable<Card> {
	protected LinkedList<Card> cards;
	protected Card lastCard;
	protected int maxCard = 13;
	
	public Cards13 () {
		cards=new LinkedList<Card>();
		lastCard=null;	
	}

	public Cards13 (String cards) {
		this();
		parseString(cards);
	}

	public void addCard (Card card) {
		// Throws a RuntimeException listing the hand once it already holds maxCard cards.
		if (cards.size()>=maxCard) {
			throw new RuntimeException("Ce jeu ne peut pas posséder plus de "+ 
					maxCard + " cartes. \n " +
					"Ajout de " + card + " \n " + this.toString());
		}
		cards.add(card);
	}
	
	public void addCards (Cards13 cards) {
		for (Card n : cards.values()) {
			addCard(n);
		}
	}

	public void newGame(String cards) {
		this.clear();
		this.parseString(cards);
	}

	public void newGameAndSort(String cards) {
		this.clear();
		this.parseString(cards);
		this.sortByColors();
	}
	
	public void clear() {
		this.cards.clear();
	}

	public int countColor(int color) {
		int nb=0;
		for (Card n : this.cards) {
			if (n.getColor()==color) nb++;
		}
		return nb;
	}

	public Card getCard(int index) {
		return this.cards.get(index);
	}

	public Card getLast() {
		return this.lastCard;
	}

	public boolean hasAS() {
		for (Card n : cards) {
			if (n.getFigure()==1) return true;			
		}
		return false;
	}

	public boolean hasColor(int color) {
		if (countColor(color)>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when exactly three aces are held; two or four give false.
	 */
	public boolean hasTrou() {
		int nbAS=0;
		for (Card n : cards) {
			if (n.getFigure()==1) nbAS++;			
		}
		if (nbAS == 3) return true;
		return false;
	}


	/**
	 * Empties the hand, then adds one card per token; tokens go straight into the list, so the
	 * maxCard check of addCard does not apply here. StringTokenizer skips empty tokens, so the
	 * trailing semicolon written by toString is harmless.
	 */
	public void parseString(String cards) {
		this.clear();
		StringTokenizer st = new StringTokenizer(cards,";");
		while (st.hasMoreTokens()) {
			this.cards.add(new Card(st.nextToken()));
		}
	}
		
	
	/**
	 * Cards are matched by their text form; removing inside the loop works only because the method
	 * returns at once, before the iterator moves on.
	 */
	public boolean playCard(Card cardPlayed) {
		//On parcourt la main du joueur
		for (Card n : cards) {
			if (n.toString().equals(cardPlayed.toString())) {
				cards.remove(n);
				this.setLast(n);
				return true;
			}
		}
		return false;
		
	}

	public void setLast(Card card) {
		this.lastCard = card;
	}

	public int size() {
		return this.cards.size();
	}
	
	private LinkedList<Card> values() {
		return this.cards;
	}

	public void sortByColors() {
		//Tri par force de figure croissante
		LinkedList<Card> tmp = (LinkedList<Card>) this.cards.clone();
		// Both flags are read before clear, since clear empties the list they count from.
		boolean has2 = this.hasColor(2);
		boolean has3 = this.hasColor(3);
		this.clear();
		int total=tmp.size();
		// Each round picks the highest figure force left, the first one on ties, and puts it at
		// the front, so the list ends in ascending force.
		for (int i=1;i<=total;i++) {
			int maximum=0;
			int maximumj=0;
			for (int j=0;j<tmp.size();j++) {
				int number=tmp.get(j).getFigureForce();
				if (number > maximum) {
					maximum=number;
					maximumj=j;
				}
			}
			this.cards.addFirst(tmp.get(maximumj));
			tmp.remove(maximumj);
		}

		//Regroupement par couleur en alternant les couleurs quand c'est possible
		tmp = (LinkedList<Card>) this.cards.clone();
		this.clear();
		// Default suit order is 4, 2, 3, 1; without colour 2 it becomes 4, 1, 3, 2, and with
		// colour 2 but no colour 3 it becomes 3, 2, 4, 1.
		int [] orders = new int [4];
		orders[0]=4;
		orders[1]=2;
		orders[2]=3;
		orders[3]=1;
		if (!has2) {
			orders[1]=1;
			orders[3]=2;
		} else  {
			if (!has3) {
				orders[0]=3;
				orders[2]=4;
			}
		}
		// Scanning the force-sorted list once per suit keeps ascending force inside each suit.
		for (int i=0;i<=3;i++) {
			for (int j=0;j<tmp.size();j++) {
				int color=tmp.get(j).getColor();
				if (color==orders[i]) {
					this.cards.add(tmp.get(j));
				}
			}
		}
	}

	public String toString() {
		if (this.cards.size()==0) return "";
		String toReturn = "";
		for (Card n : this.cards) {
			toReturn+=n+";";
		}
		return toReturn;
	}

	@Override
	public Iterator<Card> iterator() {
		return cards.iterator();
	}	
	
}
