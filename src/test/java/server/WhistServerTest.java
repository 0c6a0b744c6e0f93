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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

	private static Database database;
	private static WhistServer server;
	private static Session adele, bruno;

	/** Un client du jeu qui note ce que le serveur lui fait faire. */
	static class Session extends WhistControllerInterface {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final Client client = new Client(this);

		Session(String login, String password, boolean byId) {
			assertTrue(client.startClient());
			client.sendLogin(login, password, byId);
		}

		void note(String event) {
			events.add(event);
		}

		/** Attend l'évènement et rend sa place. */
		int await(String event) {
			eventually(() -> events.contains(event), event);
			return events.indexOf(event);
		}

		public void receiveConnect(boolean success, int code, boolean admin, boolean restore) { note("connect " + success + " " + code + (admin ? " admin" : "")); }
		public void receiveInitPlayers() { note("listplayers"); }
		public Player receiveNewPlayer(int id, String name, int level, int exp, boolean avatar, boolean init, boolean paid, boolean mute, boolean admin) {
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
		public boolean shouldReconnect() { note("lost"); return false; }
	}

	@BeforeAll
	static void start() throws IOException {
		try (ServerSocket free = new ServerSocket(Version.PORT)) {
		} catch (IOException e) {
			fail("Le port 5555 est pris : arrêter le serveur lancé à la main avant les tests");
		}
		database = new Database();
		for (String sql : Files.readString(Path.of("stubs/seed.sql")).split(";\\s*\n"))
			if (!sql.isBlank())
				database.executeQuery(database.prepareStatement(sql));
		// Client.parse lit WhistModel.me à chaque "newplayer".
		new WhistModel().me = new Player(0, "test");
		server = new WhistServer(database);
		server.start();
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
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		assertTrue(condition.getAsBoolean(), what);
	}

	/** Première colonne de la première ligne, ou null. */
	static String value(String sql) {
		Results results = new Results("v");
		database.executeSelect(database.prepareStatement(sql), results);
		return results.next() ? results.getS("v") : null;
	}

	@Test
	@Order(1)
	void loginSendsOwnPlayerFirstThenTheOthersAndTellsThem() {
		assertEquals(0, adele.await("connect true 11 admin"));
		assertTrue(bruno.await("newplayer 12 bruno paid") < bruno.await("listplayers"));
		assertTrue(bruno.await("listplayers") < bruno.await("listed 11 adele paid"));
		adele.await("newplayer 12 bruno paid");
		eventually(() -> "2".equals(value("SELECT value AS v FROM wel_options WHERE name = 'nb_online'")), "2 en ligne");
		assertEquals("127.0.0.1", value("SELECT plyr_ip AS v FROM wel_users WHERE ID = 12"));

		assertEquals(0, new Session("chloe", "mauvais", false).await("connect false 2"));
		assertEquals(0, new Session("adele", "adele123", false).await("connect false 3"));
		// L'applet se connecte par id avec le mot de passe haché que le site met dans la page.
		Session chloe = new Session("13", value("SELECT user_pass AS v FROM wp_users WHERE ID = 13"), true);
		chloe.await("connect true 13");
		adele.await("newplayer 13 chloe");
		chloe.client.stopClient();
		adele.await("playerquit 13");
		bruno.await("playerquit 13");
	}

	@Test
	@Order(2)
	void chatGoesToTheChannelWithItsAccentsAndIsLogged() {
		adele.client.sendChat("Noël à la mer, ça côtoie l'été", -1);
		bruno.await("chat -1 11 Noël à la mer, ça côtoie l'été");
		eventually(() -> "Noël à la mer, ça côtoie l'été".equals(value("SELECT text AS v FROM wel_logs_chat WHERE user_id = 11 ORDER BY id DESC")), "chat enregistré");

		Table table = new Table(900, 8, 0);
		STable stable = new STable(table);
		stable.addPlayer(server.users.get(11).getPlayer());
		stable.addPlayer(server.users.get(12).getPlayer());
		server.getTables().add(table, stable);
		bruno.client.sendChat("à la table", 900);
		adele.await("chat 900 12 à la table");
		server.getTables().remove(900);
		assertFalse(adele.events.contains("chat -1 11 Noël à la mer, ça côtoie l'été"));
	}

	@Test
	@Order(3)
	void blockTellsTheBlockedAndMuteNeedsAnAdmin() {
		adele.client.sendBlock(12);
		bruno.await("ghost 11");
		eventually(() -> "1".equals(value("SELECT COUNT(*) AS v FROM wel_block WHERE id_user = 11 AND id_block = 12")), "blocage enregistré");
		adele.client.sendDeblock(12);
		bruno.await("alive 11");
		eventually(() -> "0".equals(value("SELECT COUNT(*) AS v FROM wel_block WHERE id_user = 11")), "blocage retiré");

		bruno.client.sendMute(11);
		bruno.client.sendChat("pas admin", -1);
		adele.await("chat -1 12 pas admin");
		adele.client.sendMute(12);
		bruno.await("mute 12");
		adele.await("mute 12");
		assertFalse(adele.events.contains("mute 11"));
		eventually(() -> "1".equals(value("SELECT plyr_mute AS v FROM wel_users WHERE ID = 12")), "sourdine enregistrée");
		// Les requêtes d'un client sont traitées dans l'ordre : le blocage arrive après la ligne.
		bruno.client.sendChat("muet", -1);
		bruno.client.sendBlock(11);
		adele.await("ghost 12");
		assertFalse(adele.events.contains("chat -1 12 muet"));
		bruno.client.sendDeblock(11);
		adele.await("alive 12");
		adele.client.sendUnmute(12);
		bruno.await("unmute 12");
		eventually(() -> "0".equals(value("SELECT plyr_mute AS v FROM wel_users WHERE ID = 12")), "sourdine levée");
	}

	@Test
	@Order(4)
	void exceptionReportGoesToTheServerLog() throws IOException {
		bruno.client.sendException(new IllegalStateException("panne du client 4217"));
		Path log = Path.of("logs/server.log");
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
		database.executeQuery(database.prepareStatement("INSERT INTO wel_eject (eject) VALUES (13)"));
		server.getUpdateDB().runEjectCheck(server);
		chloe.await("connect false 21");
		adele.await("playerquit 13");
		eventually(() -> "0".equals(value("SELECT COUNT(*) AS v FROM wel_eject WHERE eject = 13")), "éjection effacée");
	}

	@Test
	@Order(6)
	void appletHostLogsInById() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "pas d'écran (xvfb-run)");
		Process applet = java(new File("."), "browser.AppletHost", "13", value("SELECT user_pass AS v FROM wp_users WHERE ID = 13"))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			eventually(() -> server.users.contains(13), "applet connectée");
		} finally {
			applet.destroy();
		}
	}

	@Test
	@Order(7)
	void adminMessagesThenStopAndTheCheckerSeesIt() throws Exception {
		assertTrue(output(java(new File("stubs"), "client.Checker")).contains("Serveur OK"));
		bruno.client.sendAdminReboot(1);
		bruno.client.sendChat("pas admin non plus", -1);
		adele.await("chat -1 12 pas admin non plus");
		assertFalse(adele.events.contains("reboot"));
		adele.client.sendAdminMessage(18, "16h00");
		bruno.await("adminMsg 18 16h00");
		adele.client.sendAdminReboot(-1);
		bruno.await("reboot");
		adele.client.sendAdminReboot(1);
		bruno.await("lost");
		server.waitStop();

		Path alerts = Path.of("stubs/mail_down.log");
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
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(), "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
	}

	/** Ce que la classe a écrit, une fois finie (40 s au plus). */
	static String output(ProcessBuilder builder) throws Exception {
		File out = File.createTempFile("checker", ".out");
		Process process = builder.redirectOutput(out).start();
		if (!process.waitFor(40, TimeUnit.SECONDS))
			process.destroy();
		return Files.readString(out.toPath());
	}
}
