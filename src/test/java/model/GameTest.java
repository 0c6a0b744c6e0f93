package model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GameTest {

	/**
	 * Emballage 8 : 8 plis faits rapportent 7 aux demandeurs ; 7 plis leur coûtent 10, gagnés par
	 * les défenseurs, et chaque pli manquant de plus 3.
	 */
	@Test
	void emballagePointsForTheFoldsMade() {
		Game emballage = Game.getGame(Game.EMBALLAGE, 8, 4);
		assertArrayEquals(new int[] { 7, 0, 0 }, emballage.getPoints(8, 2, 2));
		assertArrayEquals(new int[] { -10, 10, 0 }, emballage.getPoints(7, 2, 2));
		// Two missing tricks cost 10 + 3 = 13.
		assertArrayEquals(new int[] { -13, 13, 0 }, emballage.getPoints(6, 2, 2));
	}

	/** Sans nombre de plis, un schelem prend le sien : 12 pour le petit, 13 pour le grand. */
	@Test
	void schelemsWithoutTrickCountTakeTheirOwn() {
		// With no trick count, the rank must equal the rank at 12 tricks.
		assertEquals(Game.getRank(Game.PETITSCHELEM, 12, 4), Game.getRank(Game.PETITSCHELEM));
		assertEquals(13, Game.getGame(Game.GRANDSCHELEM, 0, 1).getPlis());
	}
}
