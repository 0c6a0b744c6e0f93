package server;

import constants.Const;
import constants.Debug;

import model.Player;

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
		server.quit(this);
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
