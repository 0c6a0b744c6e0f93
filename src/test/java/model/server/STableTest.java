package model.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;

import model.Card;
import model.Game;
import model.Player;
import model.Table;

import org.junit.jupiter.api.Test;

class STableTest {

	/** Premier pli d'un grand schelem à l'atout color (-1 : sans atouts) : l'attaquant de la place 2 entame. */
	private static int foldWinner(int color, String... cards) {
		Table table = new Table(1, 8, 0);
		STable stable = new STable(table);
		for (int seat = 0; seat < 4; seat++)
			table.addPlayer(new Player(seat + 1, "p" + seat), seat);
		// A new round starts before cards are added to the hands.
		table.newRound(false);
		for (int seat = 0; seat < 4; seat++)
			table.getPlayer(seat).getCards().addCard(new Card(cards[seat]));
		LinkedList<Player> attackers = new LinkedList<Player>();
		attackers.add(table.getPlayer(2));
		// Every grand schelem matching the colour is played, so playTime runs once for each match.
		for (Game game : Game.getGames())
			if (game.getContract() == Game.GRANDSCHELEM && game.getColor() == color)
				table.playTime(game, attackers);

		// Seat 2, the attacker, leads, and play then follows the seat order 3, 0, 1.
		for (int seat : new int[] { 2, 3, 0, 1 })
			table.playCard(cards[seat], seat);
		return stable.computeFoldWinner().getPosition();
	}

	/** Atout pique, entame d'un petit coeur, pas d'atout joué : le plus gros coeur (place 1) gagne. */
	@Test
	void firstTrickOfAContractWithAPlayerEnteringIsJudgedOnTheAttackersLead() {
		assertEquals(1, foldWinner(4, "3_2", "9_1", "2_1", "5_2"));
	}

	/** Atout pique, entame du 2 de coeur : le 5 de pique (place 3) bat l'as de coeur et le 3 de pique. */
	@Test
	void theHighestTrumpWinsOverTheLedColour() {
		assertEquals(3, foldWinner(4, "1_1", "3_4", "2_1", "5_4"));
	}

	/** Sans atouts, entame du 2 de coeur : l'as de pique ne gagne pas, le 9 de coeur (place 0) si. */
	@Test
	void withoutTrumpsOnlyTheLedColourWins() {
		assertEquals(0, foldWinner(-1, "9_1", "5_1", "2_1", "1_4"));
	}

	/**
	 * 8 donnes (k2 0,5), k1 1,2 à la place 0 : 22 ; -5 relevé à 5 pour le second, 852 - 5 borné à
	 * 850, -11 borné à -10 pour le troisième.
	 */
	@Test
	void levelsOfARatedTable() {
		Table table = new Table(1, 8, 0);
		STable stable = new STable(table);
		int[] points = { 50, 30, 10, 20 };
		int[] levels = { 900, 1300, 852, 1250 };
		for (int seat = 0; seat < 4; seat++) {
			Player player = new Player(seat + 1, "p" + seat);
			player.setLevel(levels[seat]);
			// Only seat 0 has experience 100. The other seats have 500.
			player.setExperience(seat == 0 ? 100 : 500);
			player.addPoint(points[seat]);
			table.addPlayer(player, seat);
		}
		table.setNumRoundPlayed(8);
		assertArrayEquals(new int[] { 22, 5, -2, -10 }, stable.computeLevel());
	}
}
