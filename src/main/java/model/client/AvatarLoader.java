/*
 * Fetches a player's avatar from its URL on a background thread and hands it to an AvatarListener.
 * When the model already reports the avatar as loaded, the constructor calls back at once and
 * starts no worker.
 */
package model.client;

import client.MVC.GUI;

import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import lib.swing.ImageTools;

import model.Player;

public class AvatarLoader extends SwingWorker<ImageIcon, Object> {
	private AvatarListener	source;
	private int							id;
	private Player					player;

	/**
	 * Permet de charger l'avatar du joueur dans un autre thread
	 * 
	 * @param source
	 * @param id
	 */
	public AvatarLoader(AvatarListener source, int id) {
		if (GUI.getModel().players.isAvatarLoaded(id)) {
			source.setAvatar(GUI.getModel().players.getAvatar(id), id);
		}
		else {
			this.source = source;
			this.id = id;
			player = GUI.getModel().players.get(id);
			execute();
		}
	}

	@Override
	protected ImageIcon doInBackground() throws Exception {
		return ImageTools.getImageURL(CPlayer.getAvatarURL(player));
	}

	@Override
	protected void done() {
		try {
			// done() runs on the event thread once the fetch ends; the icon is cached in the model
			// before the listener gets it.
			GUI.getModel().players.addAvatar(id, get());
			source.setAvatar(get(), id);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}
