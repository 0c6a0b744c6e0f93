/*
 * Checks that kick votes belong to the seated player: after two votes against seat 0 and that
 * player leaving, the newcomer in seat 0 starts with none.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TableTest {

	/** Deux votes contre la place 0, son joueur part : le nouveau venu repart de zéro vote. */
	@Test
	void kickVotesLeaveWithThePlayer() {
		Table table = new Table(1, 8, 0);
		for (int seat = 0; seat < 4; seat++)
			table.addPlayer(new Player(seat + 1, "p" + seat), seat);
		table.addVoteKick(table.getPlayer(0), table.getPlayer(1));
		table.addVoteKick(table.getPlayer(0), table.getPlayer(2));
		table.removePlayer(table.getPlayer(0));
		table.addPlayer(new Player(5, "p4"), 0);

		// The first two new votes return false and the third true; had the two earlier votes
		// carried over, the first new one would already have been the third.
		assertFalse(table.addVoteKick(table.getPlayer(0), table.getPlayer(3)));
		assertFalse(table.addVoteKick(table.getPlayer(0), table.getPlayer(1)));
		assertTrue(table.addVoteKick(table.getPlayer(0), table.getPlayer(2)));
	}
}
