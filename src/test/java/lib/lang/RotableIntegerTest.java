/*
 * Checks that getNext on RotableInteger(4, 10) equals and hashes like RotableInteger(5, 10), so a
 * HashSet finds it.
 */
package lib.lang;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

class RotableIntegerTest {

	@Test
	void equalIntegersAreFoundInAHashSet() {
		HashSet<RotableInteger> set = new HashSet<RotableInteger>();
		set.add(new RotableInteger(5, 10));
		assertTrue(set.contains(new RotableInteger(4, 10).getNext()));
	}
}
