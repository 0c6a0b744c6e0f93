/*
 * Keeps the contracts a player may currently bid, as Game objects, together with the state flags
 * of the bidding round. Each add or remove updates three stores in step: the game list in
 * insertion order, a sorted list of game codes, and a list model whose entries follow that sorted
 * order. The addBiddingFromSubkey methods pull matching games from Game.getGames(), and the bulk
 * removal methods filter the held games by contract, colour, trick count or rank. clear resets
 * both the lists and the flags, and the constructor relies on it for the starting state.
 */
package model;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class BidsList implements Iterable<Game> {
	/**
	 * Kept in insertion order; get(int) and the iterator use this order, not the sorted one.
	 */
	private LinkedList<Game> biddings = new LinkedList<Game>();
	/**
	 * Kept sorted so that a code's index here is also its position in listModel.
	 */
	private LinkedList<String> biddingsString = new LinkedList<String>();
	private MyListModel<String> listModel = new MyListModel<String>(-1);
	private boolean first;
	private boolean emballed;
	private boolean hasEmballed;
	private int proposedColor;
	private Player emballedPlayer;
	private int usedColor;
	private boolean canSpeak;
	private Game lastBidding;
	private LinkedList<String> excludedContracts = new LinkedList<String>();

	public BidsList() {
		clear();
	}
	
	public void add(Game bidding) {
		biddings.add(bidding);
		biddingsString.add(bidding.getCode());
		Collections.sort(biddingsString);
		// position du code dans la liste triée, pour garder le modèle dans le même ordre
		int pos = biddingsString.indexOf(bidding.getCode());
		listModel.add(pos, bidding.getCode());
	}
	
	public void remove(Game bidding) {
		biddings.remove(bidding);
		biddingsString.remove(bidding.getCode());
		listModel.removeElement(bidding.getCode());
	}

	public void removeAll() {
		biddings.clear();
		biddingsString.clear();
		listModel.clear();		
	}
	
	public Game get(int id) {
		return biddings.get(id);
	}

	public Game getLast() {
		return lastBidding;
	}

	public void setLast(Game last) {
		lastBidding = last;
	}

	/**
	 * excludedContracts is not emptied here, unlike the three bid stores.
	 */
	public void clear() {
		first = false;
		emballed = false;
		hasEmballed = false;
		proposedColor = -1;
		usedColor = -1;
		emballedPlayer = null;
		canSpeak = true;
		biddings.clear();
		biddingsString.clear();
		listModel.clear();
		this.setLast(null);
	}

	public MyListModel<String> getListModel() {
		return listModel;
	}
	
	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	@Override
	public Iterator<Game> iterator() {
		return biddings.iterator();
	}
	
	public int size() {
		return biddings.size();
	}

	public boolean isEmballed() {
		return emballed;
	}

	/**
	 * Any emballedPlayer already set is dropped, so call setEmballedPlayer after this, not before.
	 */
	public void setEmballed(boolean emballed) {
		this.emballed = emballed;
		emballedPlayer = null;
	}

	public void setHasEmballed(boolean has) {
		hasEmballed = has;
	}
	
	public boolean hasEmballed() {
		return hasEmballed;
	}

	public void setProposedColor(int color) {
		proposedColor = color;
	}

	public int getProposedColor() {
		return proposedColor;
	}

	public void setEmballedPlayer(Player player) {
		emballedPlayer = player;
	}

	public Player getEmballedPlayer() {
		return emballedPlayer;
	}

	public void setUsedColor(int color) {
		usedColor = color;
	}

	public int getUsedColor() {
		return usedColor;
	}

	public boolean canSpeak() {
		return canSpeak;
	}

	public void setCanSpeak(boolean canSpeak) {
		this.canSpeak = canSpeak;
	}
	
	/**
	 * The shorter overloads pass -1 for an omitted colour or minimum trick count, which the full
	 * version reads as no filter on that field.
	 */
	public void addBiddingFromSubkey(int contract) {
		addBiddingFromSubkey(contract,-1,-1);
	}

	public void addBiddingFromSubkey(int contract, int color) {
		addBiddingFromSubkey(contract,color,-1);
	}

	/**
	 * Adds each game from Game.getGames() with the given contract whose colour matches (any colour
	 * when color is -1) and whose trick count is at least plisMin (any count when -1); games
	 * already held are skipped, so repeated calls add no duplicates. Example: contract 2, color
	 * -1, plisMin 9 adds the games of contract 2 with 9 or more tricks.
	 */
	public void addBiddingFromSubkey(int contract, int color, int plisMin) {
		for (Game game : Game.getGames()) {
			if (game.getContract()==contract &&				
					(color==-1||game.getColor()==color) &&
					(plisMin==-1||game.getPlis()>=plisMin) &&
					!biddings.contains(game) &&
					!this.excludedContracts.contains(contract)) {
				add(game);
			}
		}
	}
	
	/**
	 * Removes each held game whose rank lies between from and to, both ends included.
	 */
	public void removeBiddingsByRank(int from, int to) {
		// Matches are collected first and removed afterwards, because removing from biddings
		// inside the for-each loop would throw ConcurrentModificationException.
		LinkedList<Game> tmp = new LinkedList<Game>();
		for (Game game : biddings) {
			if (game.getRank()>=from && game.getRank()<=to && biddings.contains(game)) {
				tmp.add(game);
			}
		}
		for (Game game : tmp) {
			remove(game);
		}
	}

	/**
	 * Unlike remove, this refuses a game that is not held and throws IllegalArgumentException
	 * naming its code.
	 */
	public void removeBidding(Game game) {
		if (!biddings.contains(game)) {
			throw new IllegalArgumentException("Les enchères ne contiennent pas le jeu "+game.getCode());
		} else {
			remove(game);
		}
	}
	
	public void removeBiddingsFromSubkey(int contract) {
		removeBiddingsFromSubkey(contract,-1);
	}

	/**
	 * With color -1 every held game of the contract is removed, whatever its colour.
	 */
	public void removeBiddingsFromSubkey(int contract, int color) {
		LinkedList<Game> tmp = new LinkedList<Game>();
		for (Game game : biddings) {
			if (game.getContract()==contract &&				
					(color==-1||game.getColor()==color) &&
					biddings.contains(game)) {
				tmp.add(game);
			}
		}
		for (Game game : tmp) {
			remove(game);
		}
	}
	
	/**
	 * Removes games of the contract with at least plisMin tricks; -1 in color or plisMin turns
	 * that test off.
	 */
	public void removeBiddingsFromSubkey(int contract, int color, int plisMin) {
		LinkedList<Game> tmp = new LinkedList<Game>();
		for (Game game : biddings) {
			if (game.getContract()==contract &&				
					(color==-1||game.getColor()==color) &&
					(plisMin==-1||game.getPlis()>=plisMin) &&
					biddings.contains(game)) {
				tmp.add(game);
			}
		}
		for (Game game : tmp) {
			remove(game);
		}
	}
	
	/**
	 * Mirror of the plisMin version: plisMax 8 removes a matching game with 8 tricks but keeps one
	 * with 9.
	 */
	public void removeBiddingsFromSubkeyWithMaxPlis(int contract, int color, int plisMax) {
		LinkedList<Game> tmp = new LinkedList<Game>();
		for (Game game : biddings) {
			if (game.getContract()==contract &&				
					(color==-1||game.getColor()==color) &&
					(plisMax==-1||game.getPlis()<=plisMax) &&
					biddings.contains(game)) {
				tmp.add(game);
			}
		}
		for (Game game : tmp) {
			remove(game);
		}
	}

	/**
	 * Returns true at the first held game with this contract, and false for an empty list.
	 */
	public boolean existsBiddings(int contract) {
		for (Game i : this.biddings) {
			if (i.getContract()==contract) {
				return true;
			}			
		}		
		return false;
	}
	
	
}
