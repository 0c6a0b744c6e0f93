/*
 * Runs WhistServer end to end: it seeds the database from stubs/seed.sql, starts the server and
 * logs real client.Client instances in through Session, which records each server callback as a
 * short text event. Tests run in @Order and share state, namely the adele and bruno sessions, the
 * players and seats arrays, the turn and played counters and the levels kept in before, so each
 * test relies on the tables and sessions earlier ones left. Waits go through eventually, which
 * polls every 100 ms. Some tests start other JVMs through java and are skipped when DISPLAY is
 * unset.
 */
package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import client.Client;
import client.MVC.WhistControllerInterface;
import client.MVC.WhistModel;

import constants.Version;

import database.Database;
import database.Results;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.Card;
import model.Cards13;
import model.Game;
import model.Messages;
import model.Player;
import model.Table;
import model.server.STable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Le serveur stand-in sur le port 5555 avec la base de scripts/db-setup.sh et les joueurs de
 * stubs/seed.sql, joint par de vrais client.Client (play.example vise cette machine par stubs/hosts).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WhistServerTest {

	/**
	 * Shared with the server and used for direct SQL setup and checks.
	 */
	private static Database database;
	private static WhistServer server;
	/**
	 * comeBack replaces these when the cut seat belongs to them, so later tests talk to the live
	 * session.
	 */
	private static Session adele, bruno;

	/** Le client du jeu, qui peut perdre sa connexion comme dans une panne de réseau. */
	static class CutClient extends Client {
		CutClient(WhistControllerInterface controller) {
			super(controller);
		}

		/**
		 * Closes the socket directly, unlike stopClient, so the tests can check that the server
		 * marks the user lost and keeps the seat.
		 */
		void cut() {
			socket.stop();
		}
	}

	/** Un client du jeu qui note ce que le serveur lui fait faire. */
	static class Session extends WhistControllerInterface {
		/**
		 * Callbacks fill these while the test thread polls them, hence the synchronized and
		 * concurrent collections and the volatile fields.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final CutClient client = new CutClient(this);
		final List<Integer> winners = Collections.synchronizedList(new ArrayList<Integer>());
		final Map<Integer, Integer> levels = new ConcurrentHashMap<Integer, Integer>();
		/**
		 * pos stays -1 until this session's own join arrives; tests set it back to -1 before
		 * waiting for a new table.
		 */
		volatile int id, pos = -1, table, coin;
		volatile Cards13 hand;

		Session(String login, String password, boolean byId) {
			// startClient must succeed before the login is sent.
			assertTrue(client.startClient());
			client.sendLogin(login, password, byId);
		}

		void note(String event) {
			events.add(event);
		}

		/** Attend l'évènement et rend sa place. */
		int await(String event) {
			eventually(() -> events.contains(event), event);
			// indexOf gives the first occurrence, so comparing two await results checks which
			// event arrived first.
			return events.indexOf(event);
		}

		public void receiveConnect(boolean success, int code, boolean admin, boolean restore) {
			// On failure id stays 0 and code is the refusal code that appears in the event text.
			id = success ? code : 0;
			note("connect " + success + " " + code + (admin ? " admin" : "") + (restore ? " restore" : ""));
		}
		public void receiveInitPlayers() { note("listplayers"); }
		public Player receiveNewPlayer(int id, String name, int level, int exp, boolean avatar, boolean init, boolean paid, boolean mute, boolean admin) {
			// The prefix tells apart players listed at login from players arriving later; null is
			// returned since no player object is needed.
			note((init ? "listed " : "newplayer ") + id + " " + name + (paid ? " paid" : ""));
			return null;
		}
		public void receivePlayerQuit(int id) { note("playerquit " + id); }
		public void loadingFinished() { note("listtables"); }
		public void receivePlayerGhost(int id) { note("ghost " + id); }
		public void receivePlayerAlive(int id) { note("alive " + id); }
		public void receiveChat(int channel, int id, String text) { note("chat " + channel + " " + id + " " + text); }
		public void receiveUserMute(int id, boolean mute) { note((mute ? "mute " : "unmute ") + id); }
		public void receiveReboot() { note("reboot"); }
		public void receiveAdminMsg(int id, String opt) { note("adminMsg " + id + " " + opt); }
		/**
		 * Returning false keeps the client from reconnecting; the "lost" event lets tests see the
		 * connection drop.
		 */
		public boolean shouldReconnect() { note("lost"); return false; }
		/**
		 * Only the table id is kept; the creator's seat comes through its join event.
		 */
		public void receiveNewTableCreated(int idTable, int position) { table = idTable; }
		public void receiveNewTableExists(int idTable, int length, boolean init, boolean ready, int round, int minlevel) { note("newtableexists " + idTable); }
		public void receivePlayerJoinTable(int idPlayer, int idTable, int position, boolean init, boolean restore) {
			if (idPlayer == id)
				pos = position;
			note("join " + idTable + " " + idPlayer + (restore ? " restore" : ""));
		}
		public void receiveJoinTable(boolean success, int error) { note("jointable " + success + " " + error); }
		public void receivePlayerQuitTable(int idPlayer, boolean bySlow) { note("quittable " + idPlayer + (bySlow ? " slow" : "")); }
		public void receiveCloseTable(int idTable) { note("closetable " + idTable); }
		public void receiveReady(int idPlayer) { note("ready " + idPlayer); }
		public void receiveTableReady(int idTable) { note("tableReady " + idTable); }
		public void receiveCards(String cards, boolean allPassed, boolean trou, int hole, int mouth, int first) {
			hand = new Cards13(cards);
			note("cards " + hand.size() + " " + allPassed + " for " + first);
		}
		public void receiveBidding(String code, int idPlayer) { note("bidding " + code + " " + idPlayer); }
		public void receiveBiddingFinal(String code, LinkedList<Integer> attackers) { note("biddingFinal " + code + " " + attackers); }
		public void receivePlayCard(String card, int idPlayer) { note("playCard " + card + " " + idPlayer); }
		/**
		 * One winner id per fold, in fold order, so fold n's winner is at index n-1.
		 */
		public void receivePliWinner(int idPlayer) { winners.add(idPlayer); }
		public void receivePoints(HashMap<Integer, Integer> points, boolean fake, boolean restore) {
			// The TreeMap orders the points by key so the text matches expected strings built the
			// same way.
			note("points " + new TreeMap<Integer, Integer>(points) + (fake ? " fake" : "") + (restore ? " restore" : ""));
		}
		/**
		 * The cards are put in a TreeSet so the text does not depend on the order they were sent
		 * in.
		 */
		public void receiveShowGame(int position, String cards) { note("showgame " + position + " " + new TreeSet<String>(List.of(cards.split(";")))); }
		public void receiveRestore(Cards13 previous, int foldsAtt, int foldsAdv, int hand) { note("restore " + previous.size() + " " + foldsAtt + " " + foldsAdv + " " + hand); }
		public void receiveNextRoundReady(int idPlayer) { note("nextRoundReady " + idPlayer); }
		/**
		 * The coin is kept for a later sendSlow call.
		 */
		public void receiveSlow(int coin) { this.coin = coin; }
		public void receiveLevel(int idPlayer, int delta, boolean bonus, boolean kick, boolean slow, int idBad) {
			levels.put(idPlayer, delta);
			note("levels " + idPlayer + " " + delta + (bonus ? " bonus" : "") + (slow ? " slow " + idBad : ""));
		}
		public void receiveExperience(int idPlayer, int exp) { note("experience " + idPlayer + " " + exp); }
		public void receiveTableRound(int idTable) { note("round " + idTable); }
	}

	@BeforeAll
	static void start() throws IOException {
		// Binding Version.PORT and releasing it at once fails the class early when another process
		// already holds the port.
		try (ServerSocket free = new ServerSocket(Version.PORT)) {
		} catch (IOException e) {
			fail("Le port 5555 est pris : arrêter le serveur lancé à la main avant les tests");
		}
		database = new Database();
		// Statements are split at a semicolon followed by whitespace up to a newline; blank pieces
		// are skipped.
		for (String sql : Files.readString(Path.of("stubs/seed.sql")).split(";\\s*\n"))
			if (!sql.isBlank())
				database.executeQuery(database.prepareStatement(sql));
		// Client.parse lit WhistModel.me à chaque "newplayer".
		new WhistModel().me = new Player(0, "test");
		server = new WhistServer(database);
		server.start();
		// Each login waits for listtables, the end of the initial load, before the next one
		// starts.
		adele = new Session("adele", "adele123", false);
		adele.await("listtables");
		bruno = new Session("bruno", "bruno123", false);
		bruno.await("listtables");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static void eventually(BooleanSupplier condition, String what) {
		eventually(condition, what, 10);
	}

	static void eventually(BooleanSupplier condition, String what, int seconds) {
		// Polls seconds times 10 at 100 ms each, then checks the condition once more so a timeout
		// fails with what as message.
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Rethrown unchecked so callers need no throws clause.
				throw new RuntimeException(e);
			}
		assertTrue(condition.getAsBoolean(), what);
	}

	/** Première colonne de la première ligne, ou null. */
	static String value(String sql) {
		// Queries name their column v with AS v; only the first row is read, so ORDER BY id DESC
		// gives the newest.
		Results results = new Results("v");
		database.executeSelect(database.prepareStatement(sql), results);
		return results.next() ? results.getS("v") : null;
	}

	@Test
	@Order(1)
	void loginSendsOwnPlayerFirstThenTheOthersAndTellsThem() {
		// Index 0 means the connect result is the first event of the session.
		assertEquals(0, adele.await("connect true 11 admin"));
		// The session's own player arrives before listplayers and the players already online after
		// it.
		assertTrue(bruno.await("newplayer 12 bruno paid") < bruno.await("listplayers"));
		assertTrue(bruno.await("listplayers") < bruno.await("listed 11 adele paid"));
		adele.await("newplayer 12 bruno paid");
		// nb_online in wel_options follows the number of logged users, here 2.
		eventually(() -> "2".equals(value("SELECT value AS v FROM wel_options WHERE name = 'nb_online'")), "2 en ligne");

		// A wrong password is refused with code 2, and a second login of an account already online
		// with code 3.
		assertEquals(0, new Session("chloe", "mauvais", false).await("connect false 2"));
		assertEquals(0, new Session("adele", "adele123", false).await("connect false 3"));
		// L'applet se connecte par id avec le mot de passe haché que le site met dans la page.
		Session chloe = new Session("13", value("SELECT user_pass AS v FROM wp_users WHERE ID = 13"), true);
		chloe.await("connect true 13");
		adele.await("newplayer 13 chloe");
		// stopClient ends the session, and both other sessions receive playerquit.
		chloe.client.stopClient();
		adele.await("playerquit 13");
		bruno.await("playerquit 13");
	}

	@Test
	@Order(2)
	void chatGoesToTheChannelWithItsAccents() {
		// The accented text must reach the other session unchanged.
		adele.client.sendChat("Noël à la mer, ça côtoie l'été", -1);
		bruno.await("chat -1 11 Noël à la mer, ça côtoie l'été");

		// Table 900 is built by hand and registered with the server so a chat on channel 900
		// reaches its two players; it is unregistered and emptied afterwards so later tests do not
		// see it.
		Table table = new Table(900, 8, 0);
		STable stable = new STable(table);
		stable.addPlayer(server.users.get(11).getPlayer());
		stable.addPlayer(server.users.get(12).getPlayer());
		server.getTables().add(table, stable);
		bruno.client.sendChat("à la table", 900);
		adele.await("chat 900 12 à la table");
		server.getTables().remove(900);
		for (Player p : List.copyOf(table.getPlayers()))
			table.removePlayer(p);
	}

	@Test
	@Order(3)
	void blockTellsTheBlockedAndMuteTellsAll() {
		// Only the blocked session is told: it sees adele as a ghost, then alive again after
		// deblock.
		adele.client.sendBlock(12);
		bruno.await("ghost 11");
		adele.client.sendDeblock(12);
		bruno.await("alive 11");

		// A mute is sent to everyone, the muted player and adele included.
		adele.client.sendMute(12);
		bruno.await("mute 12");
		adele.await("mute 12");
		adele.client.sendUnmute(12);
		bruno.await("unmute 12");
	}

	@Test
	@Order(4)
	void exceptionReportGoesToTheServerLog() throws IOException {
		bruno.client.sendException(new IllegalStateException("panne du client 4217"));
		Path log = Path.of("logs/server.log");
		// The log file is polled until the report's text appears; a read error counts as not yet.
		eventually(() -> {
			try {
				return Files.readString(log).contains("panne du client 4217");
			} catch (IOException e) {
				return false;
			}
		}, "rapport dans " + log);
	}

	@Test
	@Order(5)
	void ejectedPlayerIsToldAndLeaves() {
		Session chloe = new Session("chloe", "chloe123", false);
		chloe.await("listtables");
		// The eject row is inserted directly and runEjectCheck is called at once with the server
		// as listener; the ejected session gets code 21 and the others see it leave.
		database.executeQuery(database.prepareStatement("INSERT INTO wel_eject (eject) VALUES (13)"));
		server.getUpdateDB().runEjectCheck(server);
		chloe.await("connect false 21");
		adele.await("playerquit 13");
	}

	@Test
	@Order(6)
	void appletHostLogsInById() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "pas d'écran (xvfb-run)");
		// The applet host logs in by id with the stored hash, as the by-id login above; its output
		// is discarded and the server must drop user 13 once it is destroyed.
		Process applet = java(new File("."), "browser.AppletHost", "13", value("SELECT user_pass AS v FROM wp_users WHERE ID = 13"))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			eventually(() -> server.users.contains(13), "applet connectée");
		} finally {
			applet.destroy();
		}
		eventually(() -> !server.users.contains(13), "applet partie");
	}

	/**
	 * players holds the four table sessions; seats holds them by table position, filled from their
	 * join events.
	 */
	private static Session[] players, seats = new Session[4];
	private static Session fifth;
	/**
	 * turn is the seat to play next; played counts cards since the last newRatedGame, or since the
	 * start for the first games, and every fourth card ends a fold.
	 */
	private static int turn, played;
	/**
	 * The code of the same emballage contract that GameTest builds with 8 and 4.
	 */
	private static final String EMBALLAGE = Game.getGame(Game.EMBALLAGE, 8, 4).getCode();

	/** adele crée la table, trois autres la rejoignent ; la table complète refuse un cinquième. */
	private static int fillTable(String length) {
		// The four sessions are created only once; later tables reuse them, with comeBack swapping
		// in replacements.
		if (players == null)
			players = new Session[] { adele, bruno, new Session("chloe", "chloe123", false), new Session("debug5", "a", false) };
		adele.client.sendNewTable(length, "0", "0");
		// The previous test must have set adele.pos back to -1, otherwise this passes at once on
		// the old table.
		eventually(() -> adele.pos >= 0 && adele.table > 0, "table créée");
		int table = adele.table;
		for (Session s : players) {
			s.await("newtableexists " + table);
			if (s != adele)
				s.client.sendJoinTable(table);
			// adele sees every join, her own included.
			adele.await("join " + table + " " + s.id);
			// Sa place lui arrive par son propre message, qui peut suivre celui d'adele.
			s.await("join " + table + " " + s.id);
			// Relies on pos having been set by the session's own join event just awaited.
			seats[s.pos] = s;
		}
		return table;
	}

	/** Chacune des places suivantes pose sa première carte, à son tour ; un pli fini va à son gagnant. */
	private static void play(int cards) {
		// The seat at turn plays its first card from the local hand copy, which drops the card so
		// the next call plays another.
		for (int i = 0; i < cards; i++) {
			Session s = seats[turn];
			Card card = s.hand.getCard(0);
			s.hand.playCard(card);
			// La même carte a pu venir de la même place à une donne précédente : seul compte ce qui suit.
			Session before = seats[(turn + 3) % 4];
			int from = before.events.size();
			s.client.sendPlayCard(card.toString());
			// played runs across calls, so one fold may span several calls, as play(1) then
			// play(3).
			if (++played % 4 != 0) {
				turn = (turn + 1) % 4;
				eventually(() -> before.events.lastIndexOf("playCard " + card + " " + s.id) >= from, "playCard " + card + " " + s.id);
			} else {
				eventually(() -> before.winners.size() == played / 4, "pli " + played / 4);
				// With 8 cards played, fold 2's winner is at index 8 / 4 - 1 = 1.
				int winner = before.winners.get(played / 4 - 1);
				// The next lead goes to the seat whose session id matches the winner.
				for (Session seat : seats)
					if (seat.id == winner)
						turn = seat.pos;
			}
		}
	}

	@Test
	@Order(7)
	void tablesAreCreatedAndJoinedAndAFullOneRefusesTheFifth() {
		int table = fillTable("1");
		bruno.await("join " + table + " " + adele.id);
		// This fifth session never sits and later serves to watch table-wide events; the full
		// table refuses it with code 5.
		fifth = new Session("debug4", "a", false);
		fifth.await("listtables");
		fifth.client.sendJoinTable(table);
		fifth.await("jointable false 5");
	}

	@Test
	@Order(8)
	void readyGoesToTheTableAndTheFourReadyGetTheirCards() {
		for (Session s : seats)
			s.client.sendReady();
		// tableReady reaches even the fifth session, which is not at the table.
		fifth.await("tableReady " + adele.table);
		bruno.await("ready " + adele.id);
		Set<String> deck = new HashSet<String>();
		for (Session s : seats) {
			s.await("cards 13 false for 0");
			deck.addAll(List.of(s.hand.toString().split(";")));
		}
		// Four hands of 13 giving 52 distinct cards show a full deck dealt with no repeat.
		assertEquals(52, deck.size());
		// The ready notice goes to the other players, not back to its sender.
		assertFalse(adele.events.contains("ready " + adele.id));
	}

	@Test
	@Order(9)
	void biddingIsRelayedAndWhenAllPassTheFourReadyGetANewDeal() {
		String passe = Game.getGame(Game.PASSE).getCode();
		// All four pass; seat 1 sees seat 0's pass but seat 0 does not get its own.
		for (Session s : seats)
			s.client.sendBidding(passe);
		seats[1].await("bidding " + passe + " " + seats[0].id);
		for (Session s : seats)
			s.client.sendNextRound(true);
		seats[0].await("nextRoundReady " + seats[3].id);
		for (Session s : seats)
			s.await("cards 13 true for 0");
		assertFalse(seats[0].events.contains("bidding " + passe + " " + seats[0].id));
	}

	@Test
	@Order(10)
	void theContractStartsThePlayAndACutSeatReconnectsAndGetsWhatItMissed() {
		// Seat 0 sets the emballage contract with attackers at seats 0 and 2.
		seats[0].client.sendBiddingFinal(EMBALLAGE, new LinkedList<Integer>(List.of(0, 2)));
		seats[1].await("biddingFinal " + EMBALLAGE + " [0, 2]");
		// La place suivante perd sa connexion : la carte de l'entame l'attend, puis la partie continue.
		Session cut = seats[1];
		// Seat 1 is cut before any card is played; the server keeps its seat as lost.
		cut.client.cut();
		eventually(() -> server.users.get(cut.id).isLost(), "place gardée");
		// Built before play removes the card from seat 0's hand copy.
		String missed = "playCard " + seats[0].hand.getCard(0) + " " + seats[0].id;
		play(1);
		assertFalse(cut.events.contains(missed));
		// restartClient reconnects with the same id, then the missed card is delivered before play
		// resumes.
		assertTrue(cut.client.restartClient(cut.id));
		cut.await(missed);
		play(3);
	}

	@Test
	@Order(11)
	void tricksEndInPointsExperienceThenLevelsAndScoresOfTheRatedTable() {
		Map<Integer, Integer> level = new HashMap<Integer, Integer>();
		// Levels are read before the game ends so each new level can be checked as old level plus
		// delta.
		for (Session s : seats)
			level.put(s.id, Integer.parseInt(value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + s.id)));
		String experience = value("SELECT plyr_experience AS v FROM wel_users WHERE ID = 11");
		Table table = server.getTables().getTable(adele.table);
		// Cards are played one at a time until the server's table says the play time is over.
		while (!table.isPlayTimeFinished())
			play(1);
		fifth.await("round " + adele.table);
		// adele's experience rises by 1 for the one finished round.
		fifth.await("experience 11 " + (Integer.parseInt(experience) + 1));
		eventually(() -> adele.levels.size() == 4, "niveaux");
		for (Session s : seats) {
			int id = s.id;
			// Each stored level must equal the level read before plus the delta adele received for
			// that player.
			eventually(() -> value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + id).equals("" + (level.get(id) + adele.levels.get(id))), "niveau de " + id);
		}
		// The newest wel_scores row holds the same deltas.
		eventually(() -> lastScores().equals(adele.levels), "wel_scores");
		// Les points reçus par chaque place sont ceux de la ligne (une seule donne).
		String[] row = value("SELECT CONCAT_WS(',', one_pos, one_result, two_pos, two_result, three_pos, three_result, four_pos, four_result) AS v FROM wel_scores ORDER BY id DESC").split(",");
		Map<Integer, Integer> points = new TreeMap<Integer, Integer>();
		for (int i = 0; i < 8; i += 2)
			points.put(Integer.valueOf(row[i]), Integer.valueOf(row[i + 1]));
		for (Session s : seats)
			s.await("points " + points);
	}

	@Test
	@Order(12)
	void quittingTellsTheOthersAndTheLastOneClosesTheTable() {
		int table = adele.table;
		// Each quit is seen by the fifth session; the last one closes the table.
		for (Session s : seats) {
			s.client.sendQuitTable();
			fifth.await("quittable " + s.id);
		}
		fifth.await("closetable " + table);
		// A player does not get its own quittable notice.
		assertFalse(seats[0].events.contains("quittable " + seats[0].id));
		// Reset so the next fillTable waits for the new table.
		adele.pos = -1;
	}

	@Test
	@Order(13)
	void whenThePlayTimerRunsOutTwoSlowVotesEjectThePlayerWhoHasTheHand() throws Exception {
		fillTable("-1");
		for (Session s : seats)
			s.client.sendReady();
		for (Session s : seats)
			s.await("cards 13 false for 0");
		// The STable's private timerPlay is reached by reflection and set to 300 ms so slow
		// notices, each with a coin, arrive quickly.
		Field timer = STable.class.getDeclaredField("timerPlay");
		timer.setAccessible(true);
		((lib.swing.Timer) timer.get(server.getTables().getSTable(adele.table))).setDelay(300);
		for (Session s : seats)
			eventually(() -> s.coin > 0, "slow");
		// Seats 1 and 2 vote slow against position 0 with the coin each received; two votes eject
		// seat 0, which leads this deal.
		seats[1].client.sendSlow(0, seats[1].coin);
		seats[2].client.sendSlow(0, seats[2].coin);
		// Le départ pendant la partie : la pénalité de score, puis "levels" qui nomme l'éjecté
		// (table non cotée : pas d'écart de niveau).
		for (Session s : seats) {
			assertTrue(s.await("points {0=-" + STable.PENALTY_SCORE_QUIT + "} fake") < s.await("levels " + seats[0].id + " 0 slow " + seats[0].id));
			s.await("quittable " + seats[0].id + " slow");
		}
		// The other three then quit; seat 1 gets no penalty since the game already stopped.
		for (int pos = 1; pos < 4; pos++) {
			seats[pos].client.sendQuitTable();
			fifth.await("quittable " + seats[pos].id);
		}
		assertFalse(seats[1].events.contains("points {1=-" + STable.PENALTY_SCORE_QUIT + "} fake"), "pas de pénalité à une partie déjà arrêtée");
	}

	@Test
	@Order(14)
	void fourDesktopClientsInAutomaticModeCreateFillAndPlayARatedTable() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "pas d'écran (xvfb-run)");
		// The fifth session logs out, so the four launched clients can use debug1 to debug4, ids
		// 21 to 24.
		fifth.client.stopClient();
		eventually(() -> !server.users.contains(24), "debug4 parti");
		Map<Integer, Integer> level = new HashMap<Integer, Integer>();
		for (int id = 21; id <= 24; id++)
			level.put(id, Integer.parseInt(value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + id)));
		// A new maximum id in wel_scores marks the end of the rated game.
		String last = value("SELECT MAX(id) AS v FROM wel_scores");
		List<Process> clients = new ArrayList<Process>();
		try {
			// Chacun essaie debug1, puis le suivant ; le premier crée la table (Client.autoConnect),
			// les autres la rejoignent, et tous jouent seuls jusqu'à la fin.
			for (int id = 21; id <= 24; id++) {
				// Each client starts only after the previous one sits at a table, waiting up to 60
				// seconds, so the first creates the table and the others join it.
				clients.add(java(new File("."), "debug.Launcher", "sendAutomaticConnexion=true", "sendAutomaticTable=true", "sendAutomaticReady=true",
						"sendAutomaticBidding=true", "sendAutomaticCards=true", "sendAutomaticReadyForNextRound=true", "disableSound=true",
						"client.Application", "autoconnect").redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
				int i = id;
				// i is an effectively final copy of id for the lambda.
				eventually(() -> server.users.contains(i) && server.users.get(i).getPlayer().getTable() != null, "debug" + (id - 20) + " à la table", 60);
			}
			eventually(() -> !value("SELECT MAX(id) AS v FROM wel_scores").equals(last), "partie cotée finie", 240);
			assertEquals(level.keySet(), lastScores().keySet());
			// Les huit donnes font passer l'expérience de départ (0) par 7, qui donne un bonus.
			for (Map.Entry<Integer, Integer> score : lastScores().entrySet())
				assertEquals("" + (level.get(score.getKey()) + STable.EXPERIENCE_BONUS.get(7) + score.getValue()), value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + score.getKey()));
		} finally {
			// The launched JVMs are destroyed even when an assertion fails.
			for (Process client : clients)
				client.destroy();
		}
	}

	@Test
	@Order(15)
	void aTableWithABlockedPlayerOrOneWhoBlockedMeRefusesMe() {
		// adele blocks bruno; her new table refuses him with TABLE_CONTAINS_GHOST and his refuses
		// her with TABLE_CONTAINS_BLOCKED.
		adele.client.sendBlock(12);
		bruno.await("ghost 11");
		adele.pos = bruno.pos = -1;
		adele.client.sendNewTable("-1", "0", "0");
		eventually(() -> adele.pos >= 0, "table d'adele");
		bruno.client.sendJoinTable(adele.table);
		bruno.await("jointable false " + Messages.TABLE_CONTAINS_GHOST);
		adele.client.sendQuitTable();
		// A table closes when its only player quits, so the next one can be created.
		bruno.await("closetable " + adele.table);
		adele.pos = -1;
		bruno.client.sendNewTable("-1", "0", "0");
		eventually(() -> bruno.pos >= 0, "table de bruno");
		adele.client.sendJoinTable(bruno.table);
		adele.await("jointable false " + Messages.TABLE_CONTAINS_BLOCKED);
		bruno.client.sendQuitTable();
		adele.await("closetable " + bruno.table);
		bruno.pos = -1;
		// The block is lifted so later tests see both as normal players.
		adele.client.sendDeblock(12);
		bruno.await("alive 11");
	}

	/**
	 * Levels read at the start of the rated game, used for the checks in tests 16 and 18.
	 */
	private static Map<Integer, Integer> before = new HashMap<Integer, Integer>();

	/** Une nouvelle table cotée, prête, chaque place avec sa main ; les niveaux enregistrés avant. */
	private static void newRatedGame() {
		// Events are cleared so awaits and order checks see only this game, since strings like the
		// first deal's cards event repeat from earlier tables.
		for (Session s : players)
			s.events.clear();
		fillTable("8");
		for (Session s : seats) {
			// winners is cleared and played reset so fold numbers in play start from 0 again.
			s.winners.clear();
			before.put(s.id, Integer.parseInt(value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + s.id)));
			s.client.sendReady();
		}
		for (Session s : seats)
			s.await("cards 13 false for 0");
		// Seat 0 leads the first deal, as the "for 0" events show.
		turn = 0;
		played = 0;
	}

	@Test
	@Order(16)
	void grandeMisereEtaleeShowsTheDeclarersCardsAfterTheFirstFoldAndTheSeventhRoundGivesABonus() {
		newRatedGame();
		Table table = server.getTables().getTable(adele.table);
		// Seat 1's server-side experience becomes 6, so this round takes it to 7, the count that
		// gives a bonus.
		server.users.get(seats[1].id).getPlayer().setExperience(6);
		String misere = Game.getGame(Game.GRANDEMISEREETALEE).getCode();
		seats[0].client.sendBiddingFinal(misere, new LinkedList<Integer>(List.of(0)));
		seats[3].await("biddingFinal " + misere + " [0]");
		// Le demandeur entame une carte qu'une autre place peut battre, et chacune joue sa plus forte
		// de la couleur : il ne prend pas le premier pli, la partie continue.
		Card lead = null;
		// Keeps the last card of seat 0 that another seat can beat in the same colour.
		for (Card c : seats[0].hand)
			for (int pos = 1; pos < 4; pos++)
				for (Card o : seats[pos].hand)
					if (o.getColor() == c.getColor() && o.getForce() > c.getForce())
						lead = c;
		// Seat 0's first card becomes that lead; each other seat puts first its highest card in
		// the lead's colour, or keeps its first card when it has none.
		for (Session s : seats) {
			Card first = s == seats[0] ? lead : s.hand.getCard(0);
			for (Card c : s.hand)
				if (s != seats[0] && c.getColor() == lead.getColor() && (first.getColor() != lead.getColor() || c.getForce() > first.getForce()))
					first = c;
			// Rebuilds the hand text with that card moved to the front, so play picks it first.
			s.hand = new Cards13(first + (";" + s.hand).replace(";" + first + ";", ";"));
		}
		// After the first fold the three other seats receive the declarer's remaining cards.
		play(4);
		for (int pos = 1; pos < 4; pos++)
			seats[pos].await("showgame 0 " + new TreeSet<String>(List.of(seats[0].hand.toString().split(";"))));
		while (!table.isPlayTimeFinished())
			play(1);
		// Seat 1 reaches 7 experience at this round's end, so its levels event carries the bonus
		// and its stored level is the level before plus the bonus.
		int bonus = STable.EXPERIENCE_BONUS.get(7);
		adele.await("levels " + seats[1].id + " " + bonus + " bonus");
		eventually(() -> value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + seats[1].id).equals("" + (before.get(seats[1].id) + bonus)), "bonus enregistré");
	}

	/**
	 * La place 2, coupée, revient par un nouveau client : sa place, la table prête, la donne jouée
	 * et sa main, puis ce qui suit (rendu dans l'ordre) ; le nouveau client prend sa place.
	 */
	private static Session comeBack(String... then) {
		// Seat 2 is cut; the server keeps its seat, then a new session logs in with the same
		// account.
		Session cut = seats[2];
		int table = server.users.get(cut.id).getPlayer().getTable().getId();
		cut.client.cut();
		eventually(() -> server.users.get(cut.id).isLost(), "place gardée");
		String[] logins = { "adele", "adele123", "bruno", "bruno123", "chloe", "chloe123", "debug5", "a" };
		// logins holds username then password, so the password is at i + 1.
		int i = List.of(logins).indexOf(server.users.get(cut.id).getPlayer().getUsername());
		Session back = new Session(logins[i], logins[i + 1], false);
		// " admin" is expected only when the cut session is adele's.
		back.await("connect true " + cut.id + (cut == adele ? " admin" : "") + " restore");
		List<String> order = new ArrayList<String>(List.of("join " + table + " " + cut.id + " restore", "tableReady " + table,
				roundOne + " restore", "cards 13 false for 1"));
		order.addAll(List.of(then));
		// Each event must arrive before the next one in the list, which starts with the join,
		// tableReady, the first round's points and the new hand.
		for (int e = 1; e < order.size(); e++)
			assertTrue(back.await(order.get(e - 1)) < back.await(order.get(e)), order.get(e));
		// The restored hand must equal the hand the cut session still held.
		assertEquals(cut.hand.toString(), back.hand.toString());
		// The new session takes over the winners, position and array slots of the cut one, and the
		// adele or bruno field when it was theirs.
		back.winners.addAll(cut.winners);
		back.pos = cut.pos;
		seats[2] = back;
		players[List.of(players).indexOf(cut)] = back;
		if (cut == adele)
			adele = back;
		else if (cut == bruno)
			bruno = back;
		return back;
	}

	private static String roundOne;

	@Test
	@Order(17)
	void aPlayerCutDuringAGameLogsInAgainAndGetsItsSeatRoundsHandBiddingsAndFold() {
		// The first points event of seat 0 with no suffix is the first round's result;
		// endsWith("}") leaves out fake and restore events.
		roundOne = seats[0].events.stream().filter(e -> e.startsWith("points ") && e.endsWith("}")).findFirst().get();
		for (Session s : seats)
			s.client.sendNextRound(false);
		for (Session s : seats)
			s.await("cards 13 false for 1");
		String passe = Game.getGame(Game.PASSE).getCode();
		seats[1].client.sendBidding(passe);
		seats[2].await("bidding " + passe + " " + seats[1].id);
		// Seat 2 comes back during the bidding and must receive the pass already made.
		comeBack("restore 0 0 0 1", "bidding " + passe + " " + seats[1].id);
		seats[0].client.sendBiddingFinal(EMBALLAGE, new LinkedList<Integer>(List.of(0, 2)));
		seats[2].await("biddingFinal " + EMBALLAGE + " [0, 2]");
		// Seat 1 leads this second deal, as the "for 1" events show.
		turn = 1;
		Card first = seats[1].hand.getCard(0);
		play(1);
		seats[2].await("playCard " + first + " " + seats[1].id);
		// Seat 2 comes back again in mid-fold and must receive the contract and the card played
		// since.
		comeBack("biddingFinal " + EMBALLAGE + " [0, 2]", "playCard " + first + " " + seats[1].id, "restore 0 0 0 2");
		play(3);
	}

	@Test
	@Order(18)
	void leavingARatedGameCostsAPenaltyAndRatesTheTableThere() {
		// Celui qui a le moins de points part : avec la pénalité, il est dernier et perd du niveau.
		Session leaver = seats[0];
		for (Session s : seats) {
			s.levels.clear();
			if (server.users.get(s.id).getPlayer().getPoint() < server.users.get(leaver.id).getPlayer().getPoint())
				leaver = s;
		}
		int pos = leaver.pos;
		leaver.client.sendQuitTable();
		for (Session s : seats)
			if (s != leaver) {
				// Every other seat gets the fake penalty points for the leaver's position before
				// its quittable notice, then four level deltas.
				assertTrue(s.await("points {" + pos + "=-" + STable.PENALTY_SCORE_QUIT + "} fake") < s.await("quittable " + leaver.id));
				eventually(() -> s.levels.size() == 4, "niveaux");
			}
		Map<Integer, Integer> delta = seats[0].levels;
		eventually(() -> lastScores().equals(delta), "wel_scores");
		for (Session s : seats)
			eventually(() -> value("SELECT plyr_level AS v FROM wel_users WHERE ID = " + s.id).equals("" + (before.get(s.id) + delta.get(s.id) + (s == seats[1] ? STable.EXPERIENCE_BONUS.get(7) : 0))), "niveau de " + s.id);
		// The leaver's delta is at most minus PENALTY_RANK_QUIT.
		assertTrue(delta.get(leaver.id) <= -STable.PENALTY_RANK_QUIT);
		// La partie arrêtée ne garde plus la place d'un joueur coupé : il part.
		Session left = leaver, other = List.of(seats).stream().filter(s -> s != left && s != adele && s != bruno).findFirst().get();
		other.client.cut();
		eventually(() -> !server.users.contains(other.id), "joueur coupé parti");
	}

	/** La dernière ligne de wel_scores : l'écart de niveau de chaque joueur. */
	static Map<Integer, Integer> lastScores() {
		// The newest row only; with no row at all the map is empty.
		String row = value("SELECT CONCAT_WS(',', one_id, one_score, two_id, two_score, three_id, three_score, four_id, four_score) AS v FROM wel_scores ORDER BY id DESC");
		Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
		String[] v = row == null ? new String[0] : row.split(",");
		for (int i = 0; i + 1 < v.length; i += 2)
			scores.put(Integer.valueOf(v[i]), Integer.valueOf(v[i + 1]));
		return scores;
	}

	@Test
	@Order(20)
	void adminMessagesThenStopAndTheCheckerSeesIt() throws Exception {
		// The checker, run from the stubs directory, reports the server up while it runs.
		assertTrue(output(java(new File("stubs"), "client.Checker")).contains("Serveur OK"));
		// bruno is not admin: his reboot is ignored, his later chat still arrives and adele gets
		// no reboot.
		bruno.client.sendAdminReboot(1);
		bruno.client.sendChat("pas admin non plus", -1);
		adele.await("chat -1 12 pas admin non plus");
		assertFalse(adele.events.contains("reboot"));
		adele.client.sendAdminMessage(18, "16h00");
		bruno.await("adminMsg 18 16h00");
		// adele's reboot reaches bruno, his connection drops, and the server is awaited until it
		// stops.
		adele.client.sendAdminReboot(1);
		bruno.await("reboot");
		bruno.await("lost");
		server.waitStop();

		Path alerts = Path.of("stubs/mail_down.log");
		// Lines already in the alert log, or 0 when it does not exist, so exactly one new alert is
		// expected.
		long before = Files.exists(alerts) ? Files.readAllLines(alerts).size() : 0;
		assertTrue(output(java(new File("stubs"), "client.Checker")).contains("Serveur hors-service."));
		eventually(() -> {
			try {
				return Files.readAllLines(alerts).size() == before + 1;
			} catch (IOException e) {
				return false;
			}
		}, "alerte notée par mail_down.php");
	}

	/** Lance une classe du projet dans une autre JVM, avec stubs/hosts, depuis le dossier donné. */
	static ProcessBuilder java(File dir, String... args) {
		// Uses the running JDK's java and classpath; jdk.net.hosts.file makes the child JVM
		// resolve host names through stubs/hosts.
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(), "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		// Standard error is merged into standard output so output captures both.
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
	}

	/** Ce que la classe a écrit, une fois finie (40 s au plus). */
	static String output(ProcessBuilder builder) throws Exception {
		File out = File.createTempFile("checker", ".out");
		Process process = builder.redirectOutput(out).start();
		// A process still running after 40 seconds is destroyed, and whatever it wrote so far is
		// returned.
		if (!process.waitFor(40, TimeUnit.SECONDS))
			process.destroy();
		return Files.readString(out.toPath());
	}
}
