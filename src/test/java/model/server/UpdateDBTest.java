/*
 * Runs each UpdateDB task against a prepared MariaDB database and reads back the rows it left.
 * Writes go to UpdateDB's executor, so tests call flush, which queues a getLog request and blocks
 * until its listener answers. The helpers sql, select and value run raw statements through the
 * shared Database. Each test deletes or recreates the rows it uses, so results do not depend on
 * test order.
 */
package model.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import database.Database;
import database.Results;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import model.Player;
import model.Table;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xml.XMLNode;

/**
 * Chaque tâche de UpdateDB sur la base MariaDB préparée par scripts/db-setup.sh,
 * puis relecture de ce qu'elle a laissé.
 */
class UpdateDBTest {

	/** Hachage password_hash("secret") de PHP. */
	private static final String HASH = "$2y$10$5urcZWGWajlAsPnozqWp8uHnPrHtpwQuUfqGNSbqxLit2rEv4d3Li";

	/**
	 * One Database and one UpdateDB are shared by all tests, created once in connect.
	 */
	private static Database database;
	private static UpdateDB updateDB;

	/** Note ce que UpdateDB rend à son écouteur, sur le thread de son exécuteur. */
	private static class Listener implements UpdateDBListener {
		/**
		 * The latch counts one, so the first callback releases await; any later callback only
		 * overwrites a field.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Set by warningExceptionCont from the getLog answer; flush ignores it, chatLogsAndLogs
		 * reads it.
		 */
		LinkedList<String> requests;
		Results ejects;

		public void warningExceptionCont(XMLNode node, LinkedList<String> requests) {
			this.requests = requests;
			done.countDown();
		}

		public void ejectUser(Results results) {
			ejects = results;
			done.countDown();
		}

		/**
		 * Fails the test when no callback arrives within 10 seconds.
		 */
		void await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	@BeforeAll
	static void connect() {
		database = new Database();
		updateDB = new UpdateDB(database);
	}

	private static void sql(String sql) {
		// Runs a statement directly, outside the executor, so it takes effect before the next
		// line.
		database.executeQuery(database.prepareStatement(sql));
	}

	private static Results select(String sql, String... labels) {
		Results results = new Results(labels);
		database.executeSelect(database.prepareStatement(sql), results);
		return results;
	}

	/** Une seule valeur : première colonne de la première ligne. */
	private static String value(String sql, String label) {
		// Fails with the SQL text as message when the query returns no row.
		Results results = select(sql, label);
		assertTrue(results.next(), sql);
		return results.getS(label);
	}

	/** Attend que les tâches déjà confiées à l'exécuteur soient faites (il les prend dans l'ordre). */
	private static void flush() throws InterruptedException {
		Listener listener = new Listener();
		// Only the arrival of the getLog answer matters here; its content is ignored.
		updateDB.getLog(-1, listener, null);
		listener.await();
	}

	private static void newUser(int id) {
		// Deleting then inserting with only the ID gives a row with column defaults on every run.
		sql("DELETE FROM wel_users WHERE ID = "+id);
		sql("INSERT INTO wel_users (ID) VALUES ("+id+")");
	}

	@Test
	void nbOnlineInsertsTheRowThenUpdatesIt() throws InterruptedException {
		sql("DELETE FROM wel_options");
		updateDB.nb_online(3);
		flush();
		assertEquals("3", value("SELECT value FROM wel_options WHERE name = 'nb_online'", "value"));
		// A second call must update the existing row: the count stays 1 and the value becomes 5.
		updateDB.nb_online(5);
		flush();
		assertEquals("1", value("SELECT COUNT(*) FROM wel_options", "COUNT(*)"));
		assertEquals("5", value("SELECT value FROM wel_options WHERE name = 'nb_online'", "value"));
	}

	@Test
	void experienceAndLevels() throws InterruptedException {
		newUser(1);
		updateDB.addExperience(1, 7);
		updateDB.setRelativeLevel(1, 30);
		updateDB.setRelativeLevel(1, -50);
		flush();
		Results user = select("SELECT * FROM wel_users WHERE ID = 1", "plyr_experience", "plyr_level");
		assertTrue(user.next());
		// Experience goes from the new row's 0 to 7.
		assertEquals(7, user.getI("plyr_experience"));
		// 830 is the new row's level 850 plus 30 minus 50; relative levels add up.
		assertEquals(830, user.getI("plyr_level"));
		// The absolute level replaces the stored one instead of adding to it.
		updateDB.setAbsoluteLevel(1, 1200);
		flush();
		assertEquals("1200", value("SELECT plyr_level FROM wel_users WHERE ID = 1", "plyr_level"));
	}

	@Test
	void lastGameAndMute() throws InterruptedException {
		newUser(2);
		updateDB.updateLastGame(2);
		updateDB.updateSetMute(1, 2);
		flush();
		Results user = select("SELECT plyr_mute, TIMESTAMPDIFF(SECOND, plyr_lastgame, NOW()) AS ago "
				+ "FROM wel_users WHERE ID = 2", "plyr_mute", "ago");
		assertTrue(user.next());
		assertEquals(1, user.getI("plyr_mute"));
		// A last-game time under 60 seconds old shows updateLastGame stored the current time.
		assertTrue(user.getI("ago") < 60);
	}

	@Test
	void setIPKeepsTheTenNewestAddresses() throws InterruptedException {
		newUser(3);
		sql("DELETE FROM wel_ip WHERE user = 3");
		// Ten known addresses dated 1 to 10 days back, so the oldest is the one 10 days old.
		for (int i = 1; i <= 10; ++i) {
			sql("INSERT INTO wel_ip (user, date, ip) VALUES (3, NOW() - INTERVAL "+i+" DAY, '127.0.0."+i+"')");
		}
		updateDB.setIP(3, "127.0.1.1");
		updateDB.setIP(3, "127.0.0.2"); // déjà connue : rien d'ajouté
		flush();
		// plyr_ip takes the last call's address even when that address was already known.
		assertEquals("127.0.0.2", value("SELECT plyr_ip FROM wel_users WHERE ID = 3", "plyr_ip"));
		// Worked count: 10 rows plus 1 new address is 11, the oldest is dropped, and the known
		// address adds nothing, so 10 remain.
		assertEquals("10", value("SELECT COUNT(*) FROM wel_ip WHERE user = 3", "COUNT(*)"));
		assertEquals("0", value("SELECT COUNT(*) FROM wel_ip WHERE ip = '127.0.0.10'", "COUNT(*)"));
		assertEquals("1", value("SELECT COUNT(*) FROM wel_ip WHERE ip = '127.0.1.1'", "COUNT(*)"));
	}

	@Test
	void chatLogsAndLogs() throws InterruptedException {
		sql("DELETE FROM wel_logs");
		sql("DELETE FROM wel_logs_chat");
		// The chat insert is queued; the getLog call below is queued after it, so the chat row
		// exists when the listener answers.
		updateDB.insertLogChat("2020-01-02 03:04:05", 4, -1, "bonjour");
		sql("INSERT INTO wel_logs (user_id, date, sent, request) VALUES "
				+ "(4, NOW() - INTERVAL 10 DAY, 1, '<a />'), (4, NOW(), 0, '<b />')");
		Listener listener = new Listener();
		updateDB.getLog(4, listener, null);
		listener.await();
		// Both log rows of user 4 come back older first: the sent row as "Ser sent ... : <a />",
		// the unsent one as "Ser read".
		assertEquals(2, listener.requests.size());
		assertTrue(listener.requests.getFirst().startsWith("Ser sent "));
		assertTrue(listener.requests.getFirst().endsWith(" : <a />"));
		assertTrue(listener.requests.getLast().startsWith("Ser read "));
		Results chat = select("SELECT * FROM wel_logs_chat", "date", "user_id", "channel", "text");
		assertTrue(chat.next());
		assertEquals("2020-01-02 03:04:05", chat.getS("date"));
		assertEquals(4, chat.getI("user_id"));
		assertEquals(-1, chat.getI("channel"));
		assertEquals("bonjour", chat.getS("text"));

		updateDB.resetLog(false); // efface ce qui a plus de 5 jours
		flush();
		assertEquals("<b />", value("SELECT request FROM wel_logs", "request"));
		// The chat row's fixed old date puts it past the cutoff too, so the partial reset removes
		// it.
		assertFalse(select("SELECT * FROM wel_logs_chat", "text").next());
		// With true, every row of wel_logs is removed, including the recent one.
		updateDB.resetLog(true);
		flush();
		assertFalse(select("SELECT * FROM wel_logs", "request").next());
	}

	@Test
	void selectConnectByUsernameAndById() {
		sql("DELETE FROM wp_users WHERE ID = 5 OR user_login = 'alice'");
		sql("INSERT INTO wp_users (ID, user_login, user_pass) VALUES (5, 'alice', '"+HASH+"')");
		newUser(5);
		// By login, the plain password is checked against the stored hash; a wrong one yields no
		// row.
		Results ok = updateDB.selectConnect(true, "alice", null, "secret");
		assertTrue(ok.next());
		assertEquals(5, ok.getI("ID"));
		assertEquals("alice", ok.getS("user_login"));
		// 850 is the level of a freshly inserted wel_users row.
		assertEquals(850, ok.getI("plyr_level"));
		assertFalse(updateDB.selectConnect(true, "alice", null, "wrong").next());
		// By id, the string passed as password is the stored hash itself.
		Results byId = updateDB.selectConnect(false, null, "5", HASH);
		assertTrue(byId.next());
		assertEquals("alice", byId.getS("user_login"));
	}

	@Test
	void blocksAndGhosts() throws InterruptedException {
		sql("DELETE FROM wel_block");
		// Users 1 and 3 both block user 2.
		updateDB.insertBlock(1, 2);
		updateDB.insertBlock(3, 2);
		flush();
		Results blocked = updateDB.selectBlock(1);
		assertTrue(blocked.next());
		assertEquals(2, blocked.getI("id_block"));
		// selectGhosts(2) lists the users who block user 2, giving one row per blocker in id_user.
		assertEquals(2, count(updateDB.selectGhosts(2)));
		updateDB.removeBlock(1, 2);
		flush();
		Results ghosts = updateDB.selectGhosts(2);
		assertTrue(ghosts.next());
		assertEquals(3, ghosts.getI("id_user"));
		assertFalse(ghosts.next());
	}

	private static int count(Results results) {
		int n = 0;
		while (results.next()) ++n;
		return n;
	}

	@Test
	void insertScoresWritesOneRowFromFourScores() throws InterruptedException {
		// Seat pos gets id 10+pos, level 900+pos, experience 20+pos, score 12-pos and result
		// 30+pos, so the one_ columns come from seat 0 and the four_ columns from seat 3.
		sql("DELETE FROM wel_scores");
		Table table = new Table(1, 8, 0);
		table.setNumRoundPlayed(8);
		ArrayList<Scores> scores = new ArrayList<Scores>();
		for (int pos = 0; pos < 4; ++pos) {
			Player player = new Player(10+pos, "p"+pos);
			player.setLevel(900+pos);
			player.setExperience(20+pos);
			scores.add(new Scores(player, table, pos, 875.5, 0.25, 0.5, 1.5, 12-pos, 30+pos));
		}
		// 50 and 0.75 are stored as k0 and k2 of the single row.
		updateDB.insertScores(scores, 50, 0.75);
		flush();
		Results row = select("SELECT * FROM wel_scores", "one_id", "one_score", "one_result", "one_average",
				"one_lev", "four_id", "four_pos", "four_exp", "round", "k0", "k2");
		assertTrue(row.next());
		assertEquals(10, row.getI("one_id"));
		assertEquals(12, row.getI("one_score"));
		assertEquals(30, row.getI("one_result"));
		assertEquals("875.5", row.getS("one_average"));
		assertEquals(900, row.getI("one_lev"));
		assertEquals(13, row.getI("four_id"));
		assertEquals(3, row.getI("four_pos"));
		assertEquals(23, row.getI("four_exp"));
		// round comes from the table's setNumRoundPlayed(8).
		assertEquals(8, row.getI("round"));
		assertEquals(50, row.getI("k0"));
		assertEquals("0.75", row.getS("k2"));
		assertFalse(row.next());
	}

	@Test
	void ejectCheckGivesTheRowsAndRemoveEjectDropsOne() throws InterruptedException {
		sql("DELETE FROM wel_eject");
		sql("INSERT INTO wel_eject (eject) VALUES (7), (8)");
		Listener listener = new Listener();
		// runEjectCheck hands every wel_eject row to ejectUser, in insertion order here.
		updateDB.runEjectCheck(listener);
		listener.await();
		List<Integer> ejects = new ArrayList<Integer>();
		while (listener.ejects.next()) ejects.add(listener.ejects.getI("eject"));
		assertEquals(List.of(7, 8), ejects);
		// removeEject deletes only the row of the given value.
		updateDB.removeEject(7);
		flush();
		assertEquals("8", value("SELECT eject FROM wel_eject", "eject"));
		assertEquals("1", value("SELECT COUNT(*) FROM wel_eject", "COUNT(*)"));
	}
}
