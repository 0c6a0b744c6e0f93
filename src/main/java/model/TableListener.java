/*
 * Receives table events: Table calls the matching method on each registered listener after seat,
 * readiness, round, turn, card or fold changes.
 */
package model;

import java.util.EventListener;
import java.util.LinkedList;

public interface TableListener extends EventListener {

    public void playerAdded(int id);

    /**
     * Called before the seat is emptied; tableWasComplete is true when four players were seated.
     */
    public void playerRemoved(Player player, boolean tableWasComplete,
	    boolean tableWasReady);

    public void roundFinished();

    public void tableCompleted(Table table);

    public void playerReady(Player player);

    public void tableReady(Table table);

    public void newRound();

    /**
     * player is null if the hand's seat is empty.
     */
    public void nextToPlay(Table table, Player player);

    public void addProposition(String proposition, int position);

    public void playTime(String contract, LinkedList<Player> attackers);

    public void cardPlayed(String card, int position, boolean first);

    /**
     * picolloFolds is zero unless picolloAttacker is true.
     */
    public void foldWon(int position, Cards13 latestCardsPlayed,
	    boolean picolloAttacker, int picolloFolds);

    public void playerLooses(int position);

    public void playerReadyForNextRound(Player player);

    public void showGame(int position);
    
    public void restore(int position);

}
