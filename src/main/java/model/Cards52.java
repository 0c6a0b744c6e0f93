/*
 * A full 52-card deck built on the hand class, with shuffling, cutting and dealing into four
 * 13-card hands. firstGame prepares a deck by building it in order, randomising, shuffling,
 * dealing, gathering the hands back and shuffling again. melange always ends with a cut, and
 * dealing reads fixed positions, so the deck must hold 52 cards. Positions in these methods are
 * 1-based through get.
 */
package model;

import java.util.LinkedList;

public class Cards52 extends Cards13 {

	public Cards52() {
		this.maxCard = 52;
	}
			
	public void createGame() {
		this.clear();
		for (int i=1;i<=4;i++) {
			for (int j=1;j<=13;j++) {				
				this.cards.add(new Card(j,i));
			}			
		}		
	}
	
	public void firstGame() {
		this.createGame();
		this.randomizeGame();
		this.melange();
		
		Cards13 c1 = new Cards13();
		Cards13 c2 = new Cards13();
		Cards13 c3 = new Cards13();
		Cards13 c4 = new Cards13();
		this.distributeToCards(c1, c2, c3, c4);
		
		this.clear();
		this.addCards(c1);
		this.addCards(c2);
		this.addCards(c3);
		this.addCards(c4);
		this.melange();
	}
	
	/**
	 * Copies the deck, then draws 52 random positions from the copy without replacement, so it
	 * expects exactly 52 cards.
	 */
	public void randomizeGame() {
		LinkedList<Card> tmp = new LinkedList<Card>();		
		for (int i=1;i<=this.cards.size();i++) {
			tmp.add(this.get(i));
		}			
		this.clear();
		for (int i=1;i<=52;i++) {
			int card = this.getRandom(0, tmp.size()-1);
			this.cards.add(tmp.get(card));
			tmp.remove(card);
		}
	}
	
	/**
	 * Rounds a uniform value in [n, p), so both ends come up half as often as inner values: for 3
	 * to 5, 3 and 5 each get a quarter of the draws and 4 gets half.
	 */
	private int getRandom(int n,int p) {
		return (int) (Math.round((Math.random()*(p-n))+n));
	}
	
	private int getRandom(double n,double p) {
		return (int) (Math.round((Math.random()*(p-n))+n));
	}
	
	/**
	 * Splits the deck into 3 to 5 packets plus a remainder and stacks them in reverse packet
	 * order, each packet keeping its inner order. With 3 packets rapport is 1, so each packet
	 * spans 7 to 16 cards.
	 */
	public void melange() {
		LinkedList<Card> newCards = new LinkedList<Card>();
		int nbMelange = this.getRandom(3, 5);
		double rapport = 3/(double)nbMelange;
		int [] rangesBegin = new int[nbMelange+1];
		int [] rangesEnd = new int[nbMelange+1];
		for (int i=0;i<nbMelange;i++) {
			rangesBegin [i]=1;
			if (i!=0) rangesBegin [i]=rangesEnd [i-1]+1;
			rangesEnd [i]=rangesBegin [i]+((int)Math.round(6*rapport+this.getRandom(0.0,9.0*rapport)));
		}
		rangesBegin [nbMelange]=rangesEnd [nbMelange-1]+1;
		rangesEnd [nbMelange]=52;
		for (int i=0;i<=nbMelange;i++) {
			// addFirst from the packet's end down to its start puts the whole packet, in order, on
			// top of those already placed.
			for (int j=rangesEnd [i];j>=rangesBegin[i];j--) {
				newCards.addFirst(this.get(j));
			}
		}
		this.clear();
		for (int i=0;i<newCards.size();i++) {
			this.cards.add(newCards.get(i));
		}

		//On coupe le jeu
		this.cut();
	}
	
	/**
	 * Moves the first 20 to 32 cards under the rest; with 20, cards 21 to 52 come first, then 1 to
	 * 20.
	 */
	public void cut() {
		int range = this.getRandom(20, 32);
		LinkedList<Card> temp = (LinkedList<Card>)this.cards.clone();
		this.clear();
		for (int i=range;i<temp.size();i++) {
			this.cards.add(temp.get(i));
		}
		for (int i=0;i<range;i++) {
			this.cards.add(temp.get(i));
		}
	}

	public void distribute(Player p1,Player p2,Player p3,Player p4) {
		this.distributeToCards(p1.getCards(),p2.getCards(),p3.getCards(),p4.getCards());
	}
	
	public void distribute(Table table) {
		this.distribute(table.getPlayer(0),table.getPlayer(1),table.getPlayer(2),table.getPlayer(3));
	}

	/**
	 * Deals three rounds of packets of 4, 5 and 4 cards, each packet taken in reverse: the first
	 * hand gets 4 to 1, 21 to 17 and 40 to 37, and the fourth gets 16 to 13, 36 to 32 and 52 to
	 * 49. Each hand is emptied first and ends with 13 cards.
	 */
	private void distributeToCards(Cards13 c1,Cards13 c2,Cards13 c3,Cards13 c4) {
		c1.clear();
		c2.clear();
		c3.clear();
		c4.clear();
		int j=0;
		for (int i=4;i>=1;i--) {
			c1.addCard(this.get(j+i));
			c2.addCard(this.get(j+i+4));
			c3.addCard(this.get(j+i+8));
			c4.addCard(this.get(j+i+12));			
		}
		j=16;
		for (int i=5;i>=1;i--) {
			c1.addCard(this.get(j+i));
			c2.addCard(this.get(j+i+5));
			c3.addCard(this.get(j+i+10));
			c4.addCard(this.get(j+i+15));
		}
		j=36;
		for (int i=4;i>=1;i--) {
			c1.addCard(this.get(j+i));
			c2.addCard(this.get(j+i+4));
			c3.addCard(this.get(j+i+8));
			c4.addCard(this.get(j+i+12));			
		}		
	}

	// index à partir de 1
	protected Card get(int index) {
		return this.cards.get(index-1);
	}

}
