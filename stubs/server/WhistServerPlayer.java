package server;

import constants.Const;
import constants.Debug;

import java.lang.reflect.Field;

import messages.ReconnectMessage;

import model.Player;

import socket3.ComSocket;
import socket3.LayerSocket;
import socket3.SupSocket;
import socket3.SupSocketListener;

import xml.Request;
import xml.Requests;
import xml.XMLNode;

/**
 * Remplaçant (stand-in) du serveur de jeu, qui n'est pas dans ce dépôt : la connexion d'un client.
 * Elle lit les requêtes du client et les passe à {@link WhistServer#parse}, et envoie les
 * réponses. Le joueur n'est connu qu'après un "connect" réussi.
 */
public class WhistServerPlayer implements SupSocketListener {
	private WhistServer server;
	private SupSocket socket;
	private Player player;
	/** Socket perdu pendant une partie : la place attend la reconnexion. */
	private volatile boolean lost;

	public WhistServerPlayer(WhistServer server, SupSocket socket) {
		this.server = server;
		this.socket = socket;
	}

	public void send(Requests msg) {
		String message = msg.toString();
		if (Debug.VERBOSE_SERVER)
			System.out.println("Ser sent " + getId() + " : " + shorten(message));
		socket.send(message);
	}

	@Override
	public void handle(String message) {
		if (Debug.VERBOSE_SERVER)
			System.out.println("Ser read " + getId() + " : " + shorten(message));
		Requests requests = Request.readRequests(message);
		if (requests == null) {
			server.info("Requête illisible de " + getId() + " : " + message);
			return;
		}
		for (XMLNode req : requests)
			server.parse(this, req);
	}

	@Override
	public void disconnected() {
		server.lost(this);
	}

	/**
	 * Reconnexion : la connexion réseau de la nouvelle pile (AckSocket.getComSocket) passe sous la
	 * pile de ce joueur (installComSocket), qui garde ses numéros de séquence. La réponse
	 * "reconnect" part en priorité, puis startSend renvoie ce que le client n'a pas acquitté et ce
	 * qui attendait pendant la coupure ; la lecture reprend sur la nouvelle connexion.
	 */
	public synchronized void takeOver(WhistServerPlayer fresh, ReconnectMessage message) {
		boolean wasLost = lost;
		lost = false;
		// L'ancienne connexion, si le serveur ne l'a pas encore vue tomber, est fermée ; son fil
		// de lecture s'arrête sans prévenir personne (la pile n'est plus en vie).
		socket.stop();
		if (!wasLost)
			pause(300);
		socket.installComSocket(fresh.socket.getComSocket());
		revive(socket);
		message.setConfirm(true);
		socket.sendInPiority(message.getRequestString());
		socket.startSend();
		socket.startReceive(this);
	}

	/**
	 * LayerSocket ne se ranime que par reconnect(), qui rouvre un ComSocket client : côté serveur,
	 * chaque couche au-dessus du ComSocket installé est remise en vie.
	 */
	private static void revive(LayerSocket layer) {
		try {
			Field bottom = LayerSocket.class.getDeclaredField("bottom");
			bottom.setAccessible(true);
			for (LayerSocket l = layer; l != null && !(l instanceof ComSocket); l = (LayerSocket) bottom.get(l))
				l.setAlive(true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isLost() {
		return lost;
	}

	public void setLost(boolean lost) {
		this.lost = lost;
	}

	/** Ferme la connexion ; le client voit la fin du socket. */
	public void stop() {
		socket.stop();
	}

	public String getIP() {
		return socket.getIP();
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	/** @return l'id du joueur, -1 tant qu'il n'est pas connecté */
	public int getId() {
		return player == null ? -1 : player.getId();
	}

	private static String shorten(String message) {
		return message.length() > Const.SIZE_PRINT_REQUEST ? message.substring(0, Const.SIZE_PRINT_REQUEST) + "…" : message;
	}
}
