/*
 * Runs SerSocket and SupSocket against each other over loopback. Before each test a server opens
 * on a free port, and its listener queues every accepted SupSocket, starts it receiving into the
 * received queue and then sending. The tests poll that queue with timeouts to check ordered
 * delivery without duplicates, a ping answered without reaching the listener, and shutdown notice.
 */
package socket3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import socket3.messages.Seq;
import xml.Request;

public class SupSocketTest
{
	private SerSocket server;
	private int port;
	/** Messages remis au serveur. */
	private BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Server-side ends of the connections, kept so that stopServer can destroy them after each
	 * test.
	 */
	private BlockingQueue<SupSocket> accepted = new LinkedBlockingQueue<SupSocket>();
	
	@BeforeEach
	public void startServer() throws IOException
	{
		// Port 0 lets the system pick a free port, and the probe socket is closed at once so that
		// SerSocket can bind that number.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		server = new SerSocket(port);
		server.addListener(new SerSocketListener()
		{
			public void newClient(SupSocket client)
			{
				accepted.add(client);
				client.startReceive(new SupSocketListener()
				{
					// Each delivered message goes onto the queue that the tests poll, in arrival
					// order.
					public void handle(String message) { received.add(message); }
					public void disconnected() { }
				});
				client.startSend();
			}
			public void deconnection() { }
		});
	}
	
	@AfterEach
	public void stopServer()
	{
		for (SupSocket socket : accepted) socket.destroy();
		server.deconnect();
	}
	
	@Test
	public void messagesArriveOnceInOrderEvenWhenReplayed() throws InterruptedException
	{
		SupSocket client = new SupSocket("127.0.0.1", port);
		Request chat = new Request("chat");
		// The embedded newline checks that a multi-line payload still arrives as a single message.
		chat.add("text", "deux\nlignes");
		
		// Avant startSend, les messages attendent dans le socket.
		client.send("a");
		client.send("b");
		client.startSend();
		// Un nouveau startSend rejoue a et b, que le serveur n'a pas acquittes : ce sont des doublons.
		client.startSend();
		client.send(chat.toString());
		
		assertEquals("a", received.poll(5, TimeUnit.SECONDS));
		assertEquals("b", received.poll(5, TimeUnit.SECONDS));
		assertEquals(chat.toString(), received.poll(5, TimeUnit.SECONDS));
		// Nothing more arriving within half a second shows that the replayed a and b were dropped
		// rather than delivered twice.
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
		client.destroy();
	}
	
	@Test
	public void aPingIsAnsweredWithAPong() throws InterruptedException
	{
		// Un pair brut, sous les couches Seq et ping.
		ComSocket raw = new ComSocket("127.0.0.1", port);
		// A hand-built Seq frame carrying a ping.
		raw.send("SEQ 2 1 0 <ping />");
		
		String answer = raw.receive();
		assertTrue(Seq.is(answer));
		assertEquals("<pong />", new Seq(answer).getEncapsuled());
		// The ping is consumed below the listener, so handle receives nothing.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
		raw.stop();
	}
	
	@Test
	public void stoppingTellsTheListenersOnceAndABusyPortIsRefused() throws Exception
	{
		// The server from startServer already holds this port, so a second bind must fail.
		assertThrows(IOException.class, () -> new SerSocket(port));
		
		AtomicInteger deconnections = new AtomicInteger();
		server.addListener(new SerSocketListener()
		{
			public void newClient(SupSocket client) { }
			public void deconnection() { deconnections.incrementAndGet(); }
		});
		server.deconnect();
		// Gives the listeners time to be notified before counting, and exactly one call is
		// expected.
		Thread.sleep(500);
		assertEquals(1, deconnections.get());
	}
}
