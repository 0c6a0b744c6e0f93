package model;

import java.util.LinkedList;

/**
 * Either a raw proposal from one player or a final one agreed by a group of players.
 */
public class Proposal {
	
	/** Joueur à l'origine de la proposition de code */
	private int playerId;
	
	private String code;
	
	/** Si la proposition a été validé par les participants */
	private boolean isFinal;
	
	private LinkedList<Player> players;
	
	/** Defini une proposion brut, provenant d'un joueur */
	public Proposal(int playerId, String code) {
		// Raw proposals have no player list; getPlayers returns null.
		this.isFinal = false;
		this.playerId = playerId;
		this.code = code;
	}
	
	/** Défini une proposition finale, validé par les joueurs participant */
	public Proposal(String code, LinkedList<Player> players) {
		// Final proposals have no originating player; playerId remains 0.
		this.isFinal = true;
		this.code = code;
		this.players = players;
	}
	
	public int getPlayerId() {
		return playerId;
	}
	
	public String getCode() {
		return code;
	}
	
	public boolean isFinal() {
		return isFinal;
	}
	
	public LinkedList<Player> getPlayers() {
		return players;
	}
}
