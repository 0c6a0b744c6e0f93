package model.client;

import java.util.EventListener;

import model.Player;

public interface ProfileListener extends EventListener {

	/**
	 * @param player
	 *          le joueur ayant le profil mis à jour
	 */
	void profileUpdated(Player player);
}
