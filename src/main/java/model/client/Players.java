package model.client;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import lib.swing.ImageTools;

import model.MyListModel;
import model.Player;

/**
 * Online players, kept in a list model sorted by name ignoring case, plus a cache of their
 * avatars.
 */
public class Players {
	private static final long					serialVersionUID	= 1L;
	private static ImageIcon					noAvatar					= ImageTools.getImageIcon("img/noAvatar.png");
	private static ImageIcon					quitAvatar				= ImageTools.getImageIcon("img/avatarUserQuit.png");
	private Hashtable<Integer, Player>		players						= new Hashtable<Integer, Player>();
	/** Les noms des joueurs, triés sans tenir compte de la casse */
	private LinkedList<String>						playersName				= new LinkedList<String>();
	private MyListModel<Player>				listModel					= new MyListModel<Player>();
	private Hashtable<Integer, ImageIcon>	avatars						= new Hashtable<Integer, ImageIcon>();

	/**
	 * Ajout d'un joueur
	 * 
	 * @param player
	 */
	public void put(final Player player) {
		players.put(player.getId(), player);
		playersName.add(player.getUsername());
		Collections.sort(playersName, String.CASE_INSENSITIVE_ORDER);
		// The model index is taken from the name list after sorting, so the two stay in step;
		// duplicate names resolve to the first match.
		listModel.add(playersName.indexOf(player.getUsername()), player);
	}

	/**
	 * Supprimer un joueur donné par son id
	 * 
	 * @param id
	 */
	public void remove(int id) {
		// The id must exist, or reading the username throws.
		Player player = players.remove(id);
		playersName.remove(player.getUsername());
		listModel.removeElement(player);
	}

	/**
	 * Retourne le joueur.
	 * 
	 * @param id
	 * @return Le joueur ayant l'id
	 */
	public Player get(int id) {
		return players.get(id);
	}

	public Player get(Object id) {
		return get(Integer.parseInt(id.toString()));
	}

	public boolean contains(int id) {
		return players.containsKey(id);
	}

	/**
	 * Efface tous les joueurs
	 */
	public void clear() {
		players.clear();
		playersName.clear();
		listModel.clear();
	}

	/** Le modèle des joueurs */
	public MyListModel<Player> getListModel() {
		return listModel;
	}

	/**
	 * Remet à jour le joueurs avec les champs modifiés (table et position)
	 * 
	 * @param player
	 */
	public void moveTable(Player player) {
		listModel.update(player);
	}

	/**
	 * Returns null only when the player has an avatar that has not been loaded yet; callers then
	 * start an AvatarLoader.
	 */
	public ImageIcon getAvatar(Integer id) {
		if (avatars.containsKey(id)) {
			return avatars.get(id);
		}
		else if (!players.containsKey(id)) {
			/* Le joueur s'est déconnecté */
			return noAvatar;
		}
		else {
			Player player = players.get(id);
			if (!player.hasAvatar()) {
				addAvatar(id, noAvatar);
				return noAvatar;
			}
		}
		return null;
	}

	public boolean isAvatarLoaded(int id) {
		// Departed players and players without an avatar count as loaded, since getAvatar answers
		// them with the default image.
		if (!players.containsKey(id)) {
			return true;
		}
		else if (players.get(id).hasAvatar() && !avatars.containsKey(id)) {
			return false;
		}
		return true;
	}

	public void addAvatar(int id,ImageIcon avatar) {
		avatars.put(id, avatar);
	}

	public static ImageIcon getAvatarQuit() {
		return quitAvatar;
	}

	public static ImageIcon getNoAvatar() {
		return noAvatar;
	}

	/**
	 * Trouver un joueur parmi tous les joueurs via le début de son nom
	 * 
	 * @param name
	 * @return le nom complet du joueur, ou null si aucun ou plusieurs joueurs correspondent
	 */
	public String getCompletion(String name) {
		String complete = null;
		for (Player player : players.values()) {
			if (player.getUsername().toLowerCase().startsWith(name.toLowerCase())) {
				if (complete == null) {
					complete = player.getUsername();
				}
				else {
					return null;
				}
			}
		}
		return complete;
	}
}
