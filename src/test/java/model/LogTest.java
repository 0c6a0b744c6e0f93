/*
 * Writes a report with a null throwable and one extra line through Log, then checks that
 * logs/test-log.log holds that line inside lines and line tags. The file is deleted before and
 * after, so the check sees only this run's output.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class LogTest {

	/** Un rapport sans exception mais avec des lignes en plus est bien écrit. */
	@Test
	void extraLinesWithoutAThrowableAreSaved() throws IOException {
		Path file = Path.of("logs/test-log.log");
		Files.deleteIfExists(file);
		LinkedList<String> lines = new LinkedList<String>();
		lines.add("Ser read 1 : chat");
		new Log("test-log").exception("rapport", null, lines);

		assertTrue(Files.readString(file).contains("<lines><line>Ser read 1 : chat</line></lines>"));
		Files.delete(file);
	}
}
