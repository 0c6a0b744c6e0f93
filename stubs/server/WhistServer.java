package server;

import constants.Version;

import database.Database;
import database.Results;

import deadlock.LockMonitor;
import deadlock.LockMonitorListener;
import deadlock.LockObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import model.Log;
import model.Messages;
import model.Player;
import model.Table;
import model.server.Tables2;
import model.server.UpdateDB;
import model.server.UpdateDBListener;
import model.server.Users2;

import socket3.SerSocket;
import socket3.SerSocketListener;
import socket3.SupSocket;

import xml.Request;
import xml.Requests;
import xml.XMLNode;

/**
 * Remplaçant (stand-in) du serveur de jeu, qui n'est pas dans ce dépôt. Il assemble les classes
 * du projet (Database, UpdateDB, Users2, Tables2, LockMonitor, Log), écoute sur le port 5555 avec
 * SerSocket et répond aux requêtes du client (connexion, joueurs, chat, modération, admin,
 * rapports d'exception). Chaque requête a sa méthode, appelée depuis {@link #parse}.
 */
public class WhistServer implements SerSocketListener, UpdateDBListener, LockMonitorListener {

	private static WhistServer INSTANCE;

	/** Les joueurs connectés ; lu par STable pour parler à une table. */
	public Users2 users;
	private Tables2 tables;
	private UpdateDB updateDB;
	private LockMonitor lockMonitor;
	private Log log;
	private SerSocket serSocket;
	private final Object lockUsers = new Object();
	private final CountDownLatch stopped = new CountDownLatch(1);

	public static void main(String[] args) throws InterruptedException {
		WhistServer server = new WhistServer(new Database());
		server.start();
		System.out.println("Serveur à l'écoute sur le port " + Version.PORT);
		server.waitStop();
		System.exit(0);
	}

	public static WhistServer getInstance() {
		return INSTANCE;
	}

	public WhistServer(Database database) {
		INSTANCE = this;
		updateDB = new UpdateDB(database);
		users = new Users2(lockUsers, updateDB);
		tables = new Tables2(new LockObject("Lock on tables"));
		lockMonitor = LockMonitor.getInstance();
		lockMonitor.addLockMonitorListener(this);
		log = new Log("server");
	}

	/** Lance la surveillance des éjections puis l'écoute du port. */
	public void start() {
		updateDB.runEjectCheck(this);
		serSocket = new SerSocket(Version.PORT);
		serSocket.addListener(this);
		info("Serveur démarré");
	}

	/** Ferme le port et toutes les connexions. */
	public void stop() {
		serSocket.deconnect();
	}

	public void waitStop() throws InterruptedException {
		stopped.await();
	}

	public LockMonitor getLockMonitor() {
		return lockMonitor;
	}

	/** Écrit une ligne dans le journal du serveur (logs/server.log). */
	public void info(String message) {
		synchronized (log) {
			log.info(message);
		}
	}

	public Tables2 getTables() {
		return tables;
	}

	public UpdateDB getUpdateDB() {
		return updateDB;
	}

	/*
	 * SOCKETS
	 */

	@Override
	public void newClient(SupSocket client) {
		WhistServerPlayer wsp = new WhistServerPlayer(this, client);
		client.startReceive(wsp);
		client.startSend();
		Request info = new Request("info");
		info.add("version", Version.VERSION);
		wsp.send(new Requests(info));
	}

	@Override
	public void deconnection() {
		// Appelé par deconnect() puis par la fin du thread d'écoute : la seconde fois ne fait rien.
		if (stopped.getCount() == 0)
			return;
		for (WhistServerPlayer wsp : users)
			wsp.stop();
		lockMonitor.removeLockMonitorListener(this);
		info("Serveur arrêté");
		stopped.countDown();
	}

	/** Le joueur part (socket perdu ou éjection) : les autres reçoivent "playerquit". */
	public void quit(WhistServerPlayer wsp) {
		Player p = wsp.getPlayer();
		if (p == null)
			return;
		synchronized (lockUsers) {
			if (users.get(p.getId()) != wsp)
				return;
			users.remove(p.getId());
			users.removeFromChat(p.getId());
			Request req = new Request("playerquit");
			req.add("id", p.getId());
			users.send(-2, new Requests(req));
		}
	}

	/*
	 * REQUETES
	 */

	public void parse(WhistServerPlayer wsp, XMLNode req) {
		String request = req.getAttribute("request");
		try {
			// Sans connexion, seuls la connexion, le test du Checker et les rapports d'erreur passent.
			if (wsp.getPlayer() == null && !"connect".equals(request) && !"fakeconnect".equals(request)
					&& !"exception".equals(request))
				return;
			switch (request) {
				case "connect":
					connect(wsp, req);
					break;
				case "fakeconnect":
					fakeConnect(wsp);
					break;
				case "chat":
					chat(wsp, req);
					break;
				case "block":
					block(wsp, req.getValueI("id"), true);
					break;
				case "deblock":
					block(wsp, req.getValueI("id"), false);
					break;
				case "mute":
					mute(wsp, req.getValueI("id"), true);
					break;
				case "unmute":
					mute(wsp, req.getValueI("id"), false);
					break;
				case "adminReboot":
					adminReboot(wsp, req.getValueI("time"));
					break;
				case "adminMsg":
					adminMsg(wsp, req);
					break;
				case "exception":
					updateDB.getLog(wsp.getId(), this, req.getNode("record"));
					break;
				case "pingpong":
					break;
				default:
					info("Requête non traitée de " + wsp.getId() + " : " + request);
			}
		} catch (RuntimeException e) {
			synchronized (log) {
				log.exception("Requête " + request + " de " + wsp.getId(), e, null);
			}
		}
	}

	private void connect(WhistServerPlayer wsp, XMLNode req) {
		if (wsp.getPlayer() != null)
			return;
		boolean byUsername = req.hasNode("username");
		Results results = updateDB.selectConnect(byUsername, req.getValue("username"), req.getValue("userid"), req.getValue("password"));
		if (!results.next()) {
			wsp.send(new Requests(connectFailed(Messages.LOGIN_BAD_USERNAME_OR_PASSWORD)));
			return;
		}
		Player p = new Player(results.getI("ID"), results.getS("user_login"));
		p.setLevel(results.getI("plyr_level"));
		p.setExperience(results.getI("plyr_experience"));
		p.setAvatar(results.getB("plyr_avatar"));
		p.setTrusted(results.getB("plyr_trust"));
		p.setAdmin(results.getB("plyr_admin"));
		p.setPaid(results.getB("plyr_paid"));
		p.setMute(results.getB("plyr_mute"));
		p.setIp(wsp.getIP());
		Request listPlayers = new Request("listplayers");
		Request blocked = new Request("blocked");
		Results block = updateDB.selectBlock(p.getId());
		while (block.next()) {
			p.addBlocked(block.getI("id_block"));
			blocked.newNode("player").add("block", block.getI("id_block"));
		}
		Results ghosts = updateDB.selectGhosts(p.getId());
		while (ghosts.next()) {
			p.addGhost(ghosts.getI("id_user"));
			blocked.newNode("ghosts").add("ghostid", ghosts.getI("id_user"));
		}
		// Sous le verrou des joueurs : personne n'arrive entre la vérification et l'ajout, et le
		// client reçoit son propre "newplayer" avant tout autre.
		synchronized (lockUsers) {
			if (users.contains(p.getId())) {
				wsp.send(new Requests(connectFailed(Messages.LOGIN_USERNAME_ALREADY_IN_USE)));
				return;
			}
			wsp.setPlayer(p);
			users.add(p.getId(), wsp);
			users.addToChat(p.getId());
			updateDB.setIP(p.getId(), p.getIp());
			Request connect = new Request("connect");
			connect.add("success", true);
			connect.add("id", p.getId());
			connect.add("admin", p.isAdmin());
			wsp.send(new Requests(connect));
			Request newPlayer = new Request("newplayer");
			addPlayer(newPlayer, p);
			users.send(-2, new Requests(newPlayer));
			for (WhistServerPlayer other : users)
				if (other != wsp && other.getPlayer() != null)
					addPlayer(listPlayers.newNode("player"), other.getPlayer());
			wsp.send(new Requests(listPlayers));
			wsp.send(new Requests(listTables()));
		}
		wsp.send(new Requests(blocked));
		info("Connexion de " + p.getId() + " " + p.getUsername() + " depuis " + p.getIp());
	}

	private Request connectFailed(int error) {
		Request connect = new Request("connect");
		connect.add("success", false);
		connect.add("error", error);
		return connect;
	}

	private void addPlayer(XMLNode node, Player p) {
		node.add("id", p.getId());
		node.add("username", p.getUsername());
		node.add("level", p.getLevel());
		node.add("experience", p.getExperience());
		node.add("admin", p.isAdmin());
		node.add("avatar", p.hasAvatar());
		node.add("paid", p.hasPaid());
		node.add("mute", p.isMuted());
	}

	private Request listTables() {
		Request list = new Request("listtables");
		for (Table t : tables) {
			XMLNode table = list.newNode("table");
			table.add("id", t.getId());
			table.add("length", t.getLength());
			table.add("minlevel", t.getMinlevel());
			table.add("ready", t.wasReady());
			table.add("round", t.getNumRoundPlayed());
			for (Player p : t.getPlayers()) {
				XMLNode player = table.newNode("player");
				player.add("id", p.getId());
				player.add("pos", p.getPosition());
			}
		}
		return list;
	}

	/** Test du Checker : le serveur répond, sans connecter personne. */
	private void fakeConnect(WhistServerPlayer wsp) {
		Request connect = new Request("connect");
		connect.add("success", true);
		connect.add("id", -1);
		wsp.send(new Requests(connect));
	}

	private void chat(WhistServerPlayer wsp, XMLNode req) {
		Player p = wsp.getPlayer();
		if (p.isMuted())
			return;
		int channel = req.getValueI("channel");
		String text = req.getValue("text");
		Request chat = new Request("chat");
		chat.add("channel", channel);
		chat.add("id", p.getId());
		chat.add("text", text);
		// L'auteur a déjà affiché sa ligne : elle part aux autres seulement.
		if (channel == -1) {
			users.send(-1, new Requests(chat), p.getId());
		} else {
			Table table = tables.getTable(channel);
			if (table == null || !table.getPlayers().contains(p))
				return;
			users.send(table, new Requests(chat), p.getId());
		}
		updateDB.insertLogChat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), p.getId(), channel, text);
	}

	/** Bloque ou débloque un joueur ; s'il est là, il l'apprend par "blocked". */
	private void block(WhistServerPlayer wsp, int id, boolean block) {
		Player me = wsp.getPlayer();
		if (id == me.getId() || me.getBlocked().contains(id) == block)
			return;
		if (block) {
			me.addBlocked(id);
			updateDB.insertBlock(me.getId(), id);
		} else {
			me.removeBlocked(id);
			updateDB.removeBlock(me.getId(), id);
		}
		WhistServerPlayer other = users.get(id);
		if (other != null) {
			if (block)
				other.getPlayer().addGhost(me.getId());
			else
				other.getPlayer().removeGhost(me.getId());
			Request blocked = new Request("blocked");
			blocked.newNode(block ? "ghosts" : "alive").add("ghostid", me.getId());
			other.send(new Requests(blocked));
		}
	}

	/** Un admin coupe ou rend le chat d'un joueur ; tout le monde l'apprend. */
	private void mute(WhistServerPlayer wsp, int id, boolean mute) {
		if (!wsp.getPlayer().isAdmin())
			return;
		WhistServerPlayer other = users.get(id);
		if (other != null)
			other.getPlayer().setMute(mute);
		updateDB.updateSetMute(mute ? 1 : 0, id);
		Request req = new Request(mute ? "mute" : "unmute");
		req.add("id", id);
		users.send(-2, new Requests(req));
	}

	/** Annonce l'arrêt aux autres joueurs ; avec un délai positif, le serveur s'arrête ensuite. */
	private void adminReboot(WhistServerPlayer wsp, int time) {
		if (!wsp.getPlayer().isAdmin())
			return;
		users.send(-2, new Requests(new Request("reboot")), wsp.getId());
		info("Arrêt demandé par " + wsp.getId() + " dans " + time + " s");
		if (time > 0) {
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(time * 1000L);
				} catch (InterruptedException e) {
					return;
				}
				stop();
			}, "Arrêt du serveur");
			t.setDaemon(true);
			t.start();
		}
	}

	private void adminMsg(WhistServerPlayer wsp, XMLNode req) {
		if (!wsp.getPlayer().isAdmin())
			return;
		Request msg = new Request("adminMsg");
		msg.add("id", req.getValueI("id"));
		if (req.hasNode("opt"))
			msg.add("opt", req.getValue("opt"));
		users.send(-2, new Requests(msg), wsp.getId());
	}

	/*
	 * ECOUTEURS
	 */

	/** Rapport d'exception d'un client, avec les dernières requêtes du joueur. */
	@Override
	public void warningExceptionCont(XMLNode node, LinkedList<String> requests) {
		synchronized (log) {
			log.exception(node, requests);
		}
	}

	/** Éjecte les joueurs connectés listés dans wel_eject, puis efface leur ligne. */
	@Override
	public void ejectUser(Results results) {
		// Le fil de surveillance survit à l'arrêt : un serveur arrêté n'éjecte plus personne.
		if (stopped.getCount() == 0)
			return;
		while (results.next()) {
			int eject = results.getI("eject");
			WhistServerPlayer wsp = users.get(eject);
			if (wsp != null) {
				wsp.send(new Requests(connectFailed(Messages.SERVER_BAN)));
				quit(wsp);
				wsp.stop();
				info("Joueur " + eject + " éjecté");
				updateDB.removeEject(eject);
			}
		}
	}

	@Override
	public void lockLocked(String report) {
		info(report);
	}
}
