package model.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;

import model.Card;
import model.Game;
import model.Player;
import model.Table;

import org.junit.jupiter.api.Test;

class STableTest {

	/**
	 * Grand schelem à l'atout pique : la maine commence à la place 0, l'attaquant de la place 2
	 * entame un petit coeur ; les places 3 et 0 jouent du carreau, la place 1 un plus gros coeur,
	 * sans atout. Le pli se juge sur la couleur de l'entame : il va à la place 1.
	 */
	@Test
	void firstTrickOfAContractWithAPlayerEnteringIsJudgedOnTheAttackersLead() {
		Table table = new Table(1, 8, 0);
		STable stable = new STable(table);
		String[] cards = { "3_2", "9_1", "2_1", "5_2" };
		for (int seat = 0; seat < 4; seat++)
			table.addPlayer(new Player(seat + 1, "p" + seat), seat);
		table.newRound(false);
		for (int seat = 0; seat < 4; seat++)
			table.getPlayer(seat).getCards().addCard(new Card(cards[seat]));
		LinkedList<Player> attackers = new LinkedList<Player>();
		attackers.add(table.getPlayer(2));
		table.playTime(Game.getGame(Game.GRANDSCHELEM, 13, 4), attackers);

		for (int seat : new int[] { 2, 3, 0, 1 })
			table.playCard(cards[seat], seat);
		assertEquals(1, stable.computeFoldWinner().getPosition());
	}
}
