package server;

import constants.Debug;
import constants.Version;

import database.Database;
import database.Results;

import deadlock.LockMonitor;
import deadlock.LockMonitorListener;
import deadlock.LockObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import messages.ReconnectMessage;

import model.Card;
import model.Game;
import model.Log;
import model.Messages;
import model.Player;
import model.Table;
import model.server.STable;
import model.server.Scores;
import model.server.LockedTables;
import model.server.UpdateDB;
import model.server.UpdateDBListener;
import model.server.Users;

import socket3.SerSocket;
import socket3.SerSocketListener;
import socket3.SupSocket;

import xml.Request;
import xml.Requests;
import xml.XMLNode;

/**
 * Remplaçant (stand-in) du serveur de jeu, qui n'est pas dans ce dépôt. Il assemble les classes
 * du projet (Database, UpdateDB, Users, LockedTables, LockMonitor, Log), écoute sur le port 5555 avec
 * SerSocket et répond aux requêtes du client (connexion, joueurs, chat, modération, admin,
 * rapports d'exception, tables, jeu, vote de lenteur, reconnexion). Chaque requête a sa méthode,
 * appelée depuis {@link #parse}. Les règles du jeu restent dans Table, STable et Game.
 */
public class WhistServer implements SerSocketListener, UpdateDBListener, LockMonitorListener {

	private static WhistServer INSTANCE;

	/** Les joueurs connectés ; lu par STable pour parler à une table. */
	public Users users;
	private LockedTables tables;
	private UpdateDB updateDB;
	private LockMonitor lockMonitor;
	private Log log;
	private SerSocket serSocket;
	private final Object lockUsers = new Object();
	private final CountDownLatch stopped = new CountDownLatch(1);
	private final AtomicInteger nextTableId = new AtomicInteger(1);
	/** Les points de chaque maine jouée, par table et par place, renvoyés au joueur qui revient. */
	private final Map<Integer, LinkedList<int[]>> rounds = new ConcurrentHashMap<Integer, LinkedList<int[]>>();
	/** Les enchères de la donne en cours, par table, renvoyées au joueur qui revient. */
	private final Map<Integer, LinkedList<Request>> biddings = new ConcurrentHashMap<Integer, LinkedList<Request>>();
	/** Délai de ReconnectDialog (180 s), plus une marge. */
	private static final long RECONNECT_DELAY = 190_000;

	public static void main(String[] args) throws InterruptedException {
		WhistServer server = new WhistServer(new Database());
		try {
			server.start();
		} catch (IOException e) {
			// Port pris : le thread de LockMonitor garderait la JVM en vie.
			e.printStackTrace();
			System.exit(1);
		}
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
		users = new Users(lockUsers, updateDB);
		tables = new LockedTables(new LockObject("Lock on tables"));
		lockMonitor = LockMonitor.getInstance();
		lockMonitor.addLockMonitorListener(this);
		log = new Log("server");
	}

	/** Ouvre le port, puis lance la surveillance des éjections et l'écoute. */
	public void start() throws IOException {
		serSocket = new SerSocket(Version.PORT);
		updateDB.runEjectCheck(this);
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

	public LockedTables getTables() {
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
		// Appelé une fois quand l'écoute s'arrête, par deconnect() ou par la fin du thread
		// d'écoute ; un second stop() ne fait rien.
		if (stopped.getCount() == 0)
			return;
		for (WhistServerPlayer wsp : users)
			wsp.stop();
		lockMonitor.removeLockMonitorListener(this);
		info("Serveur arrêté");
		stopped.countDown();
	}

	/**
	 * Le socket du joueur est perdu. Pendant une partie, sa place et ses messages l'attendent le
	 * temps du dialogue de reconnexion du client (180 s) ; sinon, ou passé ce délai, il part.
	 */
	public void lost(WhistServerPlayer wsp) {
		Table table = wsp.getPlayer() == null ? null : wsp.getPlayer().getTable();
		if (table == null || !inGame(table) || !Debug.enableReconnexion) {
			quit(wsp);
			return;
		}
		wsp.setLost(true);
		info("Joueur " + wsp.getId() + " perdu pendant une partie, attendu 180 s");
		later(RECONNECT_DELAY, "Attente de reconnexion", () -> {
			if (wsp.isLost())
				quit(wsp);
		});
	}

	/** @return vrai pendant une partie : table prête, pas finie, et que personne n'a quittée */
	private static boolean inGame(Table table) {
		return table.wasReady() && !table.isTableFinished() && table.getPlayerSize() == 4;
	}

	/** Lance le travail après le délai, sur un fil qui n'empêche pas l'arrêt de la JVM. */
	private static void later(long delay, String name, Runnable job) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			job.run();
		}, name);
		t.setDaemon(true);
		t.start();
	}

	/** Le joueur part (socket perdu ou éjection) : il quitte sa table, les autres reçoivent "playerquit". */
	public void quit(WhistServerPlayer wsp) {
		Player p = wsp.getPlayer();
		if (p == null)
			return;
		wsp.setLost(false);
		if (p.getTable() != null && users.get(p.getId()) == wsp)
			leaveTable(p, false);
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
			// Sans connexion, seuls la connexion, le test du Checker, les rapports d'erreur et la
			// reconnexion (nouvelle connexion d'un joueur déjà là) passent.
			if (wsp.getPlayer() == null && !"connect".equals(request) && !"fakeconnect".equals(request)
					&& !"exception".equals(request) && !"reconnect".equals(request))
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
				case "newtable":
					newTable(wsp, req);
					break;
				case "jointable":
					joinTable(wsp, req.getValueI("id"));
					break;
				case "quittable":
					leaveTable(wsp.getPlayer(), false);
					break;
				case "ready":
					ready(wsp);
					break;
				case "bidding":
					bidding(wsp, req);
					break;
				case "biddingFinal":
					biddingFinal(wsp, req);
					break;
				case "playCard":
					playCard(wsp, req.getValue("card"));
					break;
				case "nextRoundReady":
					nextRoundReady(wsp, req.hasNode("allPassed") && req.getValueB("allPassed"));
					break;
				case "slow":
					slow(wsp, req.getValueI("pos"), req.getValueI("coin"));
					break;
				case "reconnect":
					reconnect(wsp, new ReconnectMessage(req));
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
		// Un joueur dont la place est gardée (connexion perdue pendant une partie) la reprend avec
		// son Player, assis à sa table ; les autres le connaissent déjà. Si la partie s'est arrêtée
		// entre-temps, il part d'abord.
		WhistServerPlayer lost = users.get(p.getId());
		if (lost != null && lost.isLost() && (lost.getPlayer().getTable() == null || !inGame(lost.getPlayer().getTable())))
			quit(lost);
		Table restored = null;
		// Sous le verrou des joueurs : personne n'arrive entre la vérification et l'ajout, et le
		// client reçoit son propre "newplayer" avant tout autre.
		synchronized (lockUsers) {
			WhistServerPlayer kept = users.get(p.getId());
			if (kept != null && !kept.isLost()) {
				wsp.send(new Requests(connectFailed(Messages.LOGIN_USERNAME_ALREADY_IN_USE)));
				return;
			}
			if (kept != null) {
				kept.setLost(false);
				kept.stop();
				kept.getPlayer().setIp(p.getIp());
				p = kept.getPlayer();
				restored = p.getTable();
			}
			wsp.setPlayer(p);
			users.add(p.getId(), wsp);
			users.addToChat(p.getId());
			updateDB.setIP(p.getId(), p.getIp());
			Request connect = new Request("connect");
			connect.add("success", true);
			connect.add("id", p.getId());
			connect.add("admin", p.isAdmin());
			if (restored != null)
				connect.add("restore", true);
			wsp.send(new Requests(connect));
			Request newPlayer = new Request("newplayer");
			addPlayer(newPlayer, p);
			if (restored != null)
				wsp.send(new Requests(newPlayer));
			else
				users.send(-2, new Requests(newPlayer));
			for (WhistServerPlayer other : users)
				if (other != wsp && other.getPlayer() != null)
					addPlayer(listPlayers.newNode("player"), other.getPlayer());
			wsp.send(new Requests(listPlayers));
			wsp.send(new Requests(listTables(restored)));
		}
		wsp.send(new Requests(blocked));
		if (restored != null)
			restore(wsp, tables.getSTable(restored.getId()));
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

	/** @param restored la table du joueur qui revient : ses maines lui reviennent par "points", qui les compte */
	private Request listTables(Table restored) {
		Request list = new Request("listtables");
		for (Table t : tables) {
			XMLNode table = list.newNode("table");
			table.add("id", t.getId());
			table.add("length", t.getLength());
			table.add("minlevel", t.getMinlevel());
			table.add("ready", t.wasReady());
			table.add("round", t == restored ? 0 : t.getNumRoundPlayed());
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
		if (time > 0)
			later(time * 1000L, "Arrêt du serveur", this::stop);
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
	 * TABLES ET JEU
	 */

	/** Exécute le travail sous le verrou de la table, comme STable.timerEnd, suivi par le LockMonitor. */
	private void locked(STable stable, Runnable job) {
		int lockID = lockMonitor.requestLock(stable.getLock());
		try {
			synchronized (stable.getLock()) {
				lockMonitor.getLock(lockID);
				job.run();
			}
		} finally {
			lockMonitor.releaseLock(lockID);
		}
	}

	/** @return la table du joueur côté serveur, ou null s'il n'est à aucune table */
	private STable stableOf(Player p) {
		return p.getTable() == null ? null : tables.getSTable(p.getTable().getId());
	}

	/** Crée la table et y assoit son créateur ; tout le monde la voit par "newtableexists". */
	private void newTable(WhistServerPlayer wsp, XMLNode req) {
		Player p = wsp.getPlayer();
		if (p.getTable() != null)
			return;
		Table table = new Table(nextTableId.getAndIncrement(), req.getValueI("length"), req.getValueI("level"));
		table.setMinlevel(req.getValueI("minlevel"));
		STable stable = new STable(table);
		tables.add(table, stable);
		locked(stable, () -> {
			int pos = stable.addPlayer(p);
			Request created = new Request("newtable");
			created.add("id", table.getId());
			created.add("pos", pos);
			wsp.send(new Requests(created));
			Request exists = new Request("newtableexists");
			exists.add("id", table.getId());
			exists.add("length", table.getLength());
			exists.add("minlevel", table.getMinlevel());
			exists.add("idplayer", p.getId());
			exists.add("pos", pos);
			users.send(-2, new Requests(exists));
		});
	}

	/**
	 * Assoit le joueur par STable.addPlayer ; une table où est assis un joueur qu'il a bloqué, ou qui
	 * l'a bloqué, répond TABLE_CONTAINS_BLOCKED ou TABLE_CONTAINS_GHOST, une table complète TABLE_FULL.
	 */
	private void joinTable(WhistServerPlayer wsp, int id) {
		Player p = wsp.getPlayer();
		STable stable = tables.getSTable(id);
		if (p.getTable() != null || stable == null)
			return;
		locked(stable, () -> {
			int error = -1;
			for (Player seated : stable.getTable().getPlayers())
				if (p.getBlocked().contains(seated.getId()))
					error = Messages.TABLE_CONTAINS_BLOCKED;
				else if (p.getGhosts().contains(seated.getId()) && error == -1)
					error = Messages.TABLE_CONTAINS_GHOST;
			int pos = error == -1 ? stable.addPlayer(p) : -1;
			Request join = new Request("jointable");
			join.add("success", pos != -1);
			if (pos == -1) {
				join.add("error", error == -1 ? Messages.TABLE_FULL : error);
				wsp.send(new Requests(join));
				return;
			}
			wsp.send(new Requests(join));
			Request joined = new Request("playerjointable");
			joined.add("idtable", id);
			joined.add("id", p.getId());
			joined.add("pos", pos);
			users.send(-2, new Requests(joined));
		});
	}

	/**
	 * Le joueur quitte sa table : "quittable" à tous, sauf à celui qui l'a demandé (il l'a déjà
	 * appliqué) ; le joueur éjecté pour lenteur le reçoit aussi, avec "slow". Pendant une partie,
	 * il part avec ses pénalités. La table vide est fermée ("closetable").
	 */
	private void leaveTable(Player p, boolean bySlow) {
		STable stable = stableOf(p);
		if (stable == null)
			return;
		Table table = stable.getTable();
		locked(stable, () -> {
			if (p.getTable() != table)
				return;
			// Une partie à trois ne peut pas continuer : le vote de lenteur s'arrête.
			if (table.wasReady())
				stable.stopTimerPlay();
			if (inGame(table))
				departure(stable, p, bySlow);
			table.removePlayer(p);
			Request quit = new Request("quittable");
			quit.add("id", p.getId());
			if (bySlow)
				quit.add("slow", true);
			users.send(-2, new Requests(quit), bySlow ? Users.NO_EXCEPT : p.getId());
			if (table.getPlayerSize() == 0) {
				tables.remove(table.getId());
				rounds.remove(table.getId());
				biddings.remove(table.getId());
				Request close = new Request("closetable");
				close.add("id", table.getId());
				users.send(-2, new Requests(close));
			}
		});
	}

	/**
	 * Départ pendant une partie, qui s'arrête là : le partant perd PENALTY_SCORE_QUIT points (maine
	 * "fake" à la table) ; une table cotée est notée par STable.computeLevel, et le partant perd en
	 * plus PENALTY_RANK_QUIT de niveau. "levels" nomme le joueur éjecté pour lenteur.
	 */
	private void departure(STable stable, Player p, boolean bySlow) {
		Table table = stable.getTable();
		p.addPoint(-STable.PENALTY_SCORE_QUIT);
		Request fake = new Request("points");
		fake.add("fake", true);
		XMLNode player = fake.newNode("player");
		player.add("pos", p.getPosition());
		player.add("points", -STable.PENALTY_SCORE_QUIT);
		users.send(table, new Requests(fake));
		int[] delta = stable.computeLevel();
		if (!table.isNoLength()) {
			delta[p.getPosition()] -= STable.PENALTY_RANK_QUIT;
			for (Scores score : stable.getTotalScores())
				if (score.getPlayer() == p)
					score.setDelta(delta[p.getPosition()]);
		}
		Request levels = new Request("levels");
		if (bySlow)
			levels.add("slow", p.getId());
		if (bySlow || !table.isNoLength())
			rate(stable, delta, levels);
	}

	/**
	 * Le joueur revient à sa table après une nouvelle connexion : sa place, la table prête, les
	 * maines déjà jouées, sa main ; pendant le jeu, le contrat et les cartes du pli en cours ; puis
	 * "restore" (dernier pli, plis de chaque camp, main) ; pendant les enchères, celles de la donne.
	 */
	private void restore(WhistServerPlayer wsp, STable stable) {
		Player p = wsp.getPlayer();
		Table table = stable.getTable();
		locked(stable, () -> {
			Request joined = new Request("playerjointable");
			joined.add("idtable", table.getId());
			joined.add("id", p.getId());
			joined.add("pos", p.getPosition());
			joined.add("restore", true);
			wsp.send(new Requests(joined));
			Request ready = new Request("tableReady");
			ready.add("id", table.getId());
			wsp.send(new Requests(ready));
			for (int[] round : rounds.getOrDefault(table.getId(), new LinkedList<int[]>())) {
				Request points = new Request("points");
				points.add("restore", true);
				for (int pos = 0; pos < 4; pos++) {
					XMLNode player = points.newNode("player");
					player.add("pos", pos);
					player.add("points", round[pos]);
				}
				wsp.send(new Requests(points));
			}
			Request cards = new Request("cards");
			cards.add("cards", p.getCards().toString());
			cards.add("allPassed", false);
			cards.add("for", table.getFirstOfRound());
			wsp.send(new Requests(cards));
			if (table.isPlayTime() && !table.isPlayTimeFinished()) {
				Request contract = new Request("biddingFinal");
				contract.add("bidding", table.getGamePlayed().getCode());
				for (Player attacker : table.getAttackers())
					contract.newNode("player").add("pos", attacker.getPosition());
				wsp.send(new Requests(contract));
				int pos = table.getFirstOfFold().getPosition();
				for (Card card : table.getFoldCardPlayed()) {
					Request played = new Request("playCard");
					played.add("card", card.toString());
					played.add("id", table.getPlayer(pos).getId());
					wsp.send(new Requests(played));
					pos = (pos + 1) % 4;
				}
			}
			Request restore = new Request("restore");
			for (Card card : table.getPreviousFoldCardPlayer())
				restore.newNode("prevCard").add("card", card.toString());
			restore.add("foldAtt", table.getFoldsAttackers());
			restore.add("foldAdv", table.getFoldsAdversary());
			restore.add("hand", table.getHand().getValue());
			wsp.send(new Requests(restore));
			// Pendant les enchères, celles de la donne, d'où le client déduit qui parle.
			if (!table.isPlayTime())
				for (Request bidding : biddings.get(table.getId()))
					wsp.send(new Requests(bidding));
		});
	}

	/** "ready" aux autres joueurs de la table ; quand les quatre le sont, "tableReady" à tous et la donne. */
	private void ready(WhistServerPlayer wsp) {
		Player p = wsp.getPlayer();
		STable stable = stableOf(p);
		if (stable == null)
			return;
		Table table = stable.getTable();
		locked(stable, () -> {
			if (table.wasReady())
				return;
			table.addPlayerReady(p);
			Request ready = new Request("ready");
			ready.add("id", p.getId());
			users.send(table, new Requests(ready), p.getId());
			if (table.isReady()) {
				table.setTableReady();
				Request tableReady = new Request("tableReady");
				tableReady.add("id", table.getId());
				users.send(-2, new Requests(tableReady));
				deal(stable, false);
			}
		});
	}

	/**
	 * Donne : STable mélange et distribue, puis Table.newRound tourne le premier joueur comme le
	 * fait chaque client. Chacun reçoit sa main ; le trou (trois as) et la bouche (le quatrième)
	 * viennent des mains. Sous le verrou de la table.
	 */
	private void deal(STable stable, boolean allPassed) {
		Table table = stable.getTable();
		stable.melangeAndDistributeCards();
		table.newRound(allPassed);
		biddings.put(table.getId(), new LinkedList<Request>());
		Player hole = table.getHolePlayer();
		Player mouth = null;
		for (Player p : table.getPlayers())
			if (hole != null && p != hole && p.getCards().hasAS())
				mouth = p;
		for (Player p : table.getPlayers()) {
			Request cards = new Request("cards");
			cards.add("cards", p.getCards().toString());
			cards.add("allPassed", allPassed);
			if (mouth != null) {
				cards.add("trou", hole.getPosition());
				cards.add("bouche", mouth.getPosition());
			}
			cards.add("for", table.getFirstOfRound());
			users.send(p.getId(), new Requests(cards));
		}
		stable.restartTimerPlay();
	}

	/** Une enchère, relayée aux trois autres (le client a appliqué la sienne). */
	private void bidding(WhistServerPlayer wsp, XMLNode req) {
		Player p = wsp.getPlayer();
		STable stable = stableOf(p);
		String code = req.getValue("bidding");
		if (stable == null || !Game.contains(code))
			return;
		locked(stable, () -> {
			Request bidding = new Request("bidding");
			bidding.add("bidding", code);
			bidding.add("player", p.getId());
			users.send(stable.getTable(), new Requests(bidding), p.getId());
			biddings.get(stable.getTable().getId()).add(bidding);
			stable.restartTimerPlay();
		});
	}

	/** Le contrat et ses attaquants (le demandeur d'abord) : Table.playTime, relayé aux trois autres. */
	private void biddingFinal(WhistServerPlayer wsp, XMLNode req) {
		Player p = wsp.getPlayer();
		STable stable = stableOf(p);
		String code = req.getValue("bidding");
		if (stable == null || !Game.contains(code))
			return;
		Table table = stable.getTable();
		locked(stable, () -> {
			Request relay = new Request("biddingFinal");
			relay.add("bidding", code);
			LinkedList<Player> attackers = new LinkedList<Player>();
			for (XMLNode player : req.getNodes("player")) {
				attackers.add(table.getPlayer(player.getValueI("pos")));
				relay.newNode("player").add("pos", player.getValueI("pos"));
			}
			table.playTime(Game.getGame(code), attackers);
			users.send(table, new Requests(relay), p.getId());
			stable.restartTimerPlay();
		});
	}

	/**
	 * Une carte du joueur qui a la main, relayée aux trois autres. Le pli complet va au gagnant de
	 * STable.computeFoldWinner ("pliWinner" à la table) ; la fin du jeu compte la maine.
	 */
	private void playCard(WhistServerPlayer wsp, String card) {
		Player p = wsp.getPlayer();
		STable stable = stableOf(p);
		if (stable == null)
			return;
		Table table = stable.getTable();
		locked(stable, () -> {
			if (!table.isPlayTime() || table.isPlayTimeFinished() || table.getHand().getValue() != p.getPosition()
					|| !(";" + p.getCards()).contains(";" + new Card(card) + ";"))
				return;
			table.playCard(card, p.getPosition());
			Request played = new Request("playCard");
			played.add("card", card);
			played.add("id", p.getId());
			users.send(table, new Requests(played), p.getId());
			if (table.isFoldFinished()) {
				Player winner = stable.computeFoldWinner();
				table.takeFold(winner);
				Request pli = new Request("pliWinner");
				pli.add("id", winner.getId());
				users.send(table, new Requests(pli));
				if (table.isPlayTimeFinished()) {
					roundFinished(stable);
					return;
				}
				// En grande misère étalée, le jeu des demandeurs est montré après le premier pli.
				if (table.getGamePlayed().getContract() == Game.GRANDEMISEREETALEE && table.getNumFolds() == 1)
					showGame(table);
			}
			stable.restartTimerPlay();
		});
	}

	/** Les cartes des demandeurs, à la table ("showgame") ; chaque client passe les siennes. */
	private void showGame(Table table) {
		Request show = new Request("showgame");
		LinkedList<Player> declarers = new LinkedList<Player>(table.getAttackers());
		declarers.addAll(table.getLoosers());
		for (Player p : declarers) {
			XMLNode player = show.newNode("player");
			player.add("pos", p.getPosition());
			player.add("cards", p.getCards().toString());
		}
		users.send(table, new Requests(show));
	}

	/**
	 * Fin d'une maine : les points de Game.getPoints (demandeurs, défenseurs, demandeurs passés en
	 * défense) pour chaque place ; "round" aux joueurs hors de la table ; une expérience de plus.
	 * Une table cotée finie passe aux niveaux.
	 */
	private void roundFinished(STable stable) {
		Table table = stable.getTable();
		LinkedList<Player> attackers = table.getAttackers();
		int[] points = table.getGamePlayed().getPoints(table.getFoldsAttackers(), attackers.size() + table.getLoosers().size(), attackers.size());
		Request score = new Request("points");
		int[] row = new int[4];
		rounds.computeIfAbsent(table.getId(), id -> new LinkedList<int[]>()).add(row);
		for (Player p : table.getPlayers()) {
			int point = table.isFromAttackers(p) ? points[0] : table.isFromLoosers(p) ? points[2] : points[1];
			p.addPoint(point);
			row[p.getPosition()] = point;
			XMLNode player = score.newNode("player");
			player.add("pos", p.getPosition());
			player.add("points", point);
		}
		users.send(table, new Requests(score));
		table.closeRound(false);
		Request round = new Request("round");
		round.add("id", table.getId());
		users.send(-2, new Requests(round), table.getPlayers());
		Request experience = new Request("experience");
		Request bonus = new Request("levels");
		for (Player p : table.getPlayers()) {
			updateDB.addExperience(p.getId(), 1);
			XMLNode player = experience.newNode("player");
			player.add("id", p.getId());
			player.add("exp", p.getExperience());
			// Certaines maines jouées donnent un bonus de niveau (STable.EXPERIENCE_BONUS).
			Integer gain = STable.EXPERIENCE_BONUS.get(p.getExperience());
			if (gain != null) {
				p.addLevel(gain);
				updateDB.setRelativeLevel(p.getId(), gain);
				XMLNode node = bonus.newNode("player");
				node.add("id", p.getId());
				node.add("bonus", gain);
			}
		}
		users.send(-2, new Requests(experience));
		if (bonus.hasNode("player"))
			users.send(-2, new Requests(bonus));
		if (table.isTableFinished())
			tableFinished(stable);
		else
			stable.restartTimerPlay();
	}

	/** Fin d'une table cotée : STable.computeLevel donne l'écart de niveau de chaque place. */
	private void tableFinished(STable stable) {
		stable.stopTimerPlay();
		rate(stable, stable.computeLevel(), new Request("levels"));
		info("Table " + stable.getTable().getId() + " finie");
	}

	/**
	 * L'écart de niveau de chaque place, dans "levels" à la table ; à une table cotée, il est
	 * enregistré (UpdateDB.setRelativeLevel), avec la ligne de wel_scores et la date de partie.
	 */
	private void rate(STable stable, int[] delta, Request levels) {
		Table table = stable.getTable();
		for (Player p : table.getPlayers()) {
			int d = delta[p.getPosition()];
			// Le niveau enregistré dans wel_scores est celui d'après la partie.
			p.addLevel(d);
			if (!table.isNoLength()) {
				updateDB.setRelativeLevel(p.getId(), d);
				updateDB.updateLastGame(p.getId());
			}
			XMLNode player = levels.newNode("player");
			player.add("id", p.getId());
			player.add("level", d);
		}
		users.send(table, new Requests(levels));
		if (!table.isNoLength())
			updateDB.insertScores(stable.getTotalScores(), STable.K0, stable.k2(table.getNumRoundPlayed()));
	}

	/** "nextRoundReady" aux trois autres ; quand les quatre sont prêts, la donne suivante. */
	private void nextRoundReady(WhistServerPlayer wsp, boolean allPassed) {
		Player p = wsp.getPlayer();
		STable stable = stableOf(p);
		if (stable == null)
			return;
		Table table = stable.getTable();
		locked(stable, () -> {
			table.addPlayerReadyForNextRound(p);
			Request ready = new Request("nextRoundReady");
			ready.add("id", p.getId());
			users.send(table, new Requests(ready), p.getId());
			if (table.isReadyForNextRound() && !table.isTableFinished())
				deal(stable, allPassed);
		});
	}

	/** Un vote contre la place lente ; STable.addVoteSlow dit quand éjecter. */
	private void slow(WhistServerPlayer wsp, int pos, int coin) {
		STable stable = stableOf(wsp.getPlayer());
		if (stable == null || !stable.addVoteSlow(pos, coin))
			return;
		Player slow = stable.getTable().getPlayer(pos);
		if (slow != null)
			leaveTable(slow, true);
	}

	/**
	 * Une nouvelle connexion reprend celle d'un joueur : elle passe sous sa pile de sockets, qui
	 * renvoie ce qu'il n'a pas acquitté, et la partie continue.
	 */
	private void reconnect(WhistServerPlayer wsp, ReconnectMessage message) {
		WhistServerPlayer player = users.get(message.getId());
		if (player == null) {
			wsp.send(new Requests(connectFailed(Messages.LOGIN_RECONNECTION_IMPOSSIBLE)));
			return;
		}
		player.takeOver(wsp, message);
		info("Reconnexion de " + message.getId() + " depuis " + player.getIP());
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
				// Le client s'arrête à ce refus ; la connexion n'est fermée qu'après, pour qu'il le lise.
				wsp.setPlayer(null);
				later(5000, "Fin de l'éjection", wsp::stop);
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
