package model.client;

import lib.swing.Listenable;

import model.Player;
import model.Table;

/**
 * Utilisé pour dire si le profil du joueur a été modifié.<br>
 * Ou si une table a été ouverte et contient des joueurs.
 */
public class Profile extends Listenable<ProfileListener> {

	public Profile() {
		super(ProfileListener.class);
	}

	public void profileUpdated(Player player) {
		for (ProfileListener pl : getListeners()) {
			pl.profileUpdated(player);
		}
	}

	public void profileUpdated(Table table) {
		// Fires one update per seated player.
		for (Player player : table.getPlayers()) {
			profileUpdated(player);
		}
	}
}
