/*
 * Each outgoing message is wrapped in a Seq that carries this side's next sequence number, the
 * last sequence received from the peer (ack) and the peer's last acknowledgement (ackack). Each
 * wrapped message is kept in sended until an incoming ack covers it. Incoming Seq messages are
 * unwrapped, update ack and ackack, and purge both queues. Repeats are dropped by returning null.
 * startSend replays every message still unacknowledged, so messages queued before sending starts
 * are not lost. Messages that are not Seq pass through unchanged.
 */
package socket3;

import java.util.LinkedList;

import lib.lang.RotableInteger;

import socket3.messages.Seq;

/**
 * Socket de bas niveau qui ajoute des messages Seq aux messages sortant et enleve les messages
 * Seq aux messages entrants.
 *
 */
public class AckSocket extends LayerSocket
{
	public static final int CAPACITY = 100000;
	
	private boolean logged = false;
	
	private RotableInteger seq;
	private RotableInteger ack;
	private RotableInteger ackack;
	private LinkedList<Seq> sended;
	private LinkedList<Seq> received;
	
	/**
	 * Initialise le socket.
	 * @param bottom
	 */
	public AckSocket(ComSocket bottom)
	{
		super(bottom);
		
		// The three counters start one step apart (seq 2, ack 1, ackack 0) and share the CAPACITY
		// bound passed to RotableInteger.
		this.seq = new RotableInteger(2, CAPACITY);
		this.ack = new RotableInteger(1, CAPACITY);
		this.ackack = new RotableInteger(0, CAPACITY);
		this.sended = new LinkedList<Seq>();
		this.received = new LinkedList<Seq>();
	}
	
	@Override
	public String receiveFilter(String message)
	{
		if(Seq.is(message))
		{
			Seq seqMessage = new Seq(message);
			
			//Actualisation des valeurs sur la reception
			this.ack = seqMessage.getSeq();
			this.ackack = seqMessage.getAck();
			
			// Drops sent messages from the head while their seq compares at or below the peer's
			// ack, because the peer already holds them.
			purgeSended(seqMessage.getAck());
			purgeReceived(seqMessage.getAckack());
			
			// A message equal to one still held in received is a repeat; returning null makes
			// LayerSocket.receive loop and read the next one instead of delivering it twice.
			if(!this.received.contains(seqMessage))
			{
				this.received.offer(seqMessage);
			}
			else
			{
				return null;
			}
			if(this.received.size() > CAPACITY) throw new IllegalStateException("Out of space.");
			return seqMessage.getEncapsuled();
		}
		else
		{
			return message;
		}
	}
	
	private synchronized void purgeSended(RotableInteger ack)
	{
		while(!this.sended.isEmpty() && this.sended.peek().getSeq().compareTo(ack) <= 0)
		{
			this.sended.poll();
		}
	}
	
	private void purgeReceived(RotableInteger ackack)
	{
		while(!this.received.isEmpty() && this.received.peek().getSeq().compareTo(ackack) <= 0)
		{
			this.received.poll();
		}
	}

	
	@Override
	public synchronized void startSend()
	{
		// The lower levels are started first so that the replayed messages below can actually go
		// out, in their original order.
		super.startSend();
		for(Seq message : this.sended)
		{
			super.send(message.builtMessage());
		}
	}
	
	@Override
	public synchronized boolean send(String message)
	{
		// Dumps both queues to stderr once, when more than 5% of CAPACITY (5000 messages) await
		// acknowledgement.
		if(!this.logged & this.sended.size() > CAPACITY*5/100)
		{
			this.logged = true;
			System.err.println("high capacity reached");
			
			System.err.println("RECEIVED");
			for(Seq seq : this.received)
			{
				System.err.println(seq.getEncapsuled());
			}
			System.err.println();
			System.err.println("SENDED");
			for(Seq seq : this.sended)
			{
				System.err.println(seq.getEncapsuled());
			}
		}
		
		// The current seq is stamped on the message and then advanced, so the next send gets the
		// following number.
		Seq seqMessage = new Seq(this.seq, this.ack, this.ackack, message);
		this.seq = this.seq.getNext();
		
		this.sended.offer(seqMessage);
		
		if(this.sended.size() > CAPACITY) throw new IllegalStateException("Out of space.");
		
		// Before startSend the message only waits in sended and true is returned; startSend sends
		// it later.
		if(this.isSendStarted())
		{
			return super.send(seqMessage.builtMessage());
		}
		else
		{
			return true;
		}
	};
	
	public synchronized ComSocket getComSocket()
	{
		ComSocket socket = super.getComSocket();
		// Detaches the ComSocket so that stop or destroy on this layer no longer reaches it; the
		// caller takes ownership, and installComSocket reattaches it.
		this.bottom = null;
		return socket;
	}
	
	/**
	 * A utiliser seulement dans le cas de déconnection du socket juste après son obtention.
	 */
	public synchronized void installComSocket(ComSocket socket)
	{
		this.bottom = socket;
	}
	
	public synchronized void destroy()
	{
		this.sended = null;
		this.received = null;
		
		super.destroy();
	}
}
