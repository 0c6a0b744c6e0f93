/*
 * Tests that Client.handle passes each request of one received line to the controller, in order,
 * and that a line which cannot be parsed never reaches it; each anonymous controller records its
 * calls as strings, so the assertions compare call lists.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

import client.MVC.WhistControllerInterface;
import xml.Request;
import xml.Requests;

public class ClientTest
{
	@Test
	public void handleGivesEachRequestToTheControllerInOrder()
	{
		final LinkedList<String> calls = new LinkedList<String>();
		Client client = new Client(new WhistControllerInterface()
		{
			public void receiveChat(int channel, int idPlayer, String texte) { calls.add("chat " + channel + " " + idPlayer + " " + texte); }
			public void receiveUserMute(int idPlayer, boolean mute) { calls.add("mute " + idPlayer + " " + mute); }
			public void receiveCloseTable(int idTable) { calls.add("closetable " + idTable); }
		});
		
		// Un message du serveur portant trois requetes, dont un texte sur deux lignes avec accents.
		Request chat = new Request("chat");
		chat.add("channel", 2);
		chat.add("id", 7);
		// The text holds the XML special characters, a newline and a non-ASCII letter, so the
		// serialiser must write them as &lt;, &gt;, &amp;, &quot;, &#10; and &#231; for the line
		// to stay single and come back unchanged.
		chat.add("text", "Salut <toi> & \"vous\"\nça va ?");
		Request mute = new Request("mute");
		mute.add("id", 7);
		Request close = new Request("closetable");
		close.add("id", 3);
		Requests requests = new Requests(chat);
		requests.add(mute);
		requests.add(close);
		String message = requests.toString();
		
		// Les messages sont decoupes par ligne sur le reseau.
		assertFalse(message.contains("\n"));
		client.handle(message);
		
		// The mute request holds only an id, yet the controller is expected to receive true.
		assertEquals(Arrays.asList("chat 2 7 Salut <toi> & \"vous\"\nça va ?", "mute 7 true", "closetable 3"), calls);
	}
	
	@Test
	public void wrongVersionShowsError9AndUnreadableMessagesAreDropped()
	{
		final LinkedList<String> calls = new LinkedList<String>();
		Client client = new Client(new WhistControllerInterface()
		{
			public void showError(int error) { calls.add("error " + error); }
			public void receiveInfo() { calls.add("info"); }
		});
		
		// Un message illisible ne va pas au controleur.
		client.handle("<request request=\"info\"><version>20170203</version>");
		Request info = new Request("info");
		info.add("version", 20170202);
		client.handle(info.toString());
		
		// Only showError(9) is expected: the unclosed first message is dropped, and the info
		// carrying this version never reaches receiveInfo.
		assertEquals(Arrays.asList("error 9"), calls);
	}
}
