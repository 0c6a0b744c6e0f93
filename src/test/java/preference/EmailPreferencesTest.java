/*
 * Points user.home at a temporary directory around each test so EmailPreferences reads and writes
 * .whistSettings there. One test saves addresses, one of them twice, and reads them back through a
 * new instance, then saves a cleared list; the other gives the file non-JSON content and checks it
 * reads as empty and is emptied.
 */
package preference;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Le fichier ~/.whistSettings, sous un dossier personnel temporaire.
 */
class EmailPreferencesTest {

	@TempDir
	Path home;
	private String oldHome;

	@BeforeEach
	void setHome() {
		// The real user.home is kept so restoreHome can put it back after each test, even a
		// failing one.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void savesThenReadsBackTheEmails() {
		EmailPreferences prefs = new EmailPreferences();
		assertEquals("", prefs.getLast());
		prefs.addEmail("a@b.c");
		prefs.addEmail("x@y.z");
		prefs.addEmail("a@b.c");
		prefs.save();

		EmailPreferences read = new EmailPreferences();
		assertEquals("a@b.c", read.getFirst());
		assertEquals("x@y.z", read.getLast());

		// Case décochée : la liste vidée est enregistrée
		read.clean();
		// Saving after clean writes the empty list, so a new instance finds no address.
		read.save();
		assertEquals("", new EmailPreferences().getLast());
	}

	@Test
	void emptiesAFileThatIsNotJson() throws Exception {
		Path file = home.resolve(".whistSettings");
		Files.writeString(file, "pas du json");

		assertEquals("", new EmailPreferences().getLast());
		// Reading the unparsable file also empties it on disk.
		assertEquals("", Files.readString(file));
	}
}
