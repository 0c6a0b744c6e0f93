/*
 * Keeps a general chat history and a table chat history as list models of ChatFloor rows. insert
 * picks the channel's model and last speaker, adds an author row with a rank icon when the speaker
 * has changed, then adds a text row stamped HH:mm. It returns whether a bip should sound.
 * clearTable empties only the table history.
 */
package model.client;

import client.MVC.WhistModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.ListModel;

import model.MyListModel;
import model.Player;

public class Chat {
	private int									CAPACITY					= 10000;
	private boolean							tableNotifications;
	private boolean							usersNotifications;
	private boolean							bipNotifications;
	private MyListModel<ChatFloor>	listModelGeneral;
	private MyListModel<ChatFloor>	listModelTable;
	private String							lastSpeakerGeneral;
	private String							lastSpeakerTable;
	private SimpleDateFormat		dateFormatter;

	public Chat() {
		tableNotifications = true;
		usersNotifications = true;
		bipNotifications = true;
		listModelGeneral = new MyListModel<ChatFloor>(CAPACITY);
		listModelTable = new MyListModel<ChatFloor>(CAPACITY);
		lastSpeakerGeneral = null;
		lastSpeakerTable = null;
		dateFormatter = new SimpleDateFormat("HH:mm");
	}

	public void setTableNotifications(boolean value) {
		tableNotifications = value;
	}

	public boolean hasTableNotifications() {
		return tableNotifications;
	}

	public void setUsersNotifications(boolean value) {
		usersNotifications = value;
	}

	public boolean hasUsersNotifications() {
		return usersNotifications;
	}

	public void setBipNotifications(boolean value) {
		bipNotifications = value;
	}

	public boolean hasBipNotifications() {
		return bipNotifications;
	}

	public ListModel getGeneralListModel() {
		return listModelGeneral;
	}

	public ListModel getTableListModel() {
		return listModelTable;
	}

	public synchronized boolean insert(int channel, Player player, String text) {
		// Null when no local player is set; then nothing is flagged as a mention and no bip is
		// returned.
		String myUsername = WhistModel.getInstance().me != null ? WhistModel.getInstance().me.getShortUsername() : null;
		String pseudo = player.getShortUsername();
		LinkedList<ChatFloor> elements = new LinkedList<ChatFloor>();
		ChatFloor floor;
		MyListModel<ChatFloor> listModel;
		String lastSpeaker;
		/* -1 : canal général */
		if (channel == -1) {
			listModel = listModelGeneral;
			lastSpeaker = lastSpeakerGeneral;
			lastSpeakerGeneral = pseudo;
		}
		else {
			listModel = listModelTable;
			lastSpeaker = lastSpeakerTable;
			lastSpeakerTable = pseudo;
		}
		// Consecutive messages by one pseudo share one author row: A, A, B gives author A, text,
		// text, author B, text.
		if (lastSpeaker == null || !pseudo.equals(lastSpeaker)) {
			floor = new ChatFloor(pseudo, CPlayer.getRankIcon(player), pseudo.equals(myUsername));
			elements.add(floor);
		}
		boolean ding = false;
		boolean withMyUsername = false;
		// The mention check is a case-insensitive substring test, skipped for my own messages.
		if (myUsername != null && !pseudo.equals(myUsername)) {
			myUsername = myUsername.toLowerCase();
			withMyUsername = text.toLowerCase().contains(myUsername);
			if (withMyUsername) {
				ding = hasBipNotifications();
			}
		}
		String date = dateFormatter.format(new Date());
		floor = new ChatFloor(text, date, withMyUsername);
		elements.add(floor);
		listModel.addElements(elements);
		// True only when someone else mentioned my name and bip notifications are on.
		return ding;
	}

	public void insertVoteForKick(Player player, boolean kicked) {
	}

	public void clearTable() {
		listModelTable.clear();
		// Resetting the speaker makes the next table message open with an author row.
		lastSpeakerTable = null;
	}

}
