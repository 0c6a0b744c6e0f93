package model.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import client.MVC.WhistModel;

import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import model.Game;
import model.MyListModel;
import model.Player;
import model.Table;

import org.junit.jupiter.api.Test;

class ClientModelTest {

	/** Petite misère annoncée à la place 2 et à la mienne (place 0) : nous attaquons tous deux. */
	@Test
	void attackersOfAnotherBidderIncludeMe() {
		Table table = new Table(1, 8, 0);
		for (int seat = 0; seat < 4; seat++) {
			table.addPlayer(new Player(seat + 1, "p" + seat), seat);
			// Every seat starts on PASSE, so only the two misère bids below count.
			table.getPlayer(seat).getBidsList().setLast(Game.getGame(Game.PASSE));
		}
		new WhistModel().me = table.getPlayer(0);
		Game misere = Game.getGame(Game.PETITEMISERE);
		table.getPlayer(0).getBidsList().setLast(misere);
		table.getPlayer(2).getBidsList().setLast(misere);

		// The bidder at seat 2 comes first, then seat 0.
		assertEquals(Arrays.asList(2, 0), CTable.computeAttackers(table.getPlayer(2), null, misere));
	}

	/** Un joueur sous 700 de niveau parle : son rang est le premier. */
	@Test
	void aWeakPlayerCanChat() {
		new WhistModel().me = new Player(1, "moi");
		Player weak = new Player(2, "faible");
		weak.setLevel(600);
		Chat chat = new Chat();

		assertFalse(chat.insert(-1, weak, "bonjour"));
		assertEquals(2, chat.getGeneralListModel().getSize());
	}

	/** Liste pleine de trois : l'ajout en fin est annoncé à la dernière place, pas au-delà. */
	@Test
	void anInsertIntoAFullListIsAnnouncedWhereItStands() {
		// The capacity is three, and filling it leaves the list full before the listener is added.
		MyListModel<String> list = new MyListModel<String>(3);
		for (String s : new String[] { "a", "b", "c" })
			list.addElement(s);
		LinkedList<Integer> added = new LinkedList<Integer>();
		list.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { added.add(e.getIndex0()); }
			public void intervalRemoved(ListDataEvent e) { }
			public void contentsChanged(ListDataEvent e) { }
		});
		// The index equals the size (3). "d" ends up at index 2, and the event reports 2, not 3.
		list.add(3, "d");

		assertEquals(Arrays.asList(2), added);
		assertEquals("d", list.getElementAt(2));
	}
}
