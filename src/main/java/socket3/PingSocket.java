package socket3;

import constants.Const;

import lib.swing.Timer;
import lib.swing.TimerListener;
import lib.swing.TimerRandomable;

import socket3.messages.PingPong;

/**
 * Un socket de niveau intermediaire qui ajoute un mecanisme de test de connection au socket.
 */
public class PingSocket extends LayerSocket
	implements TimerListener
{
	private TimerRandomable pingInTimer;
	private TimerRandomable pingOutTimer;
	private TimerRandomable pongTimer;
	
	/**
	 * Initialise le socket.
	 * @param bottom
	 */
	public PingSocket(AckSocket bottom)
	{
		super(bottom);
		
		/*
		 * Les timers servent au test de connection. Il sont aléatoires avec un ecart de 5 secondes.
		 * Le pong timer ne sert qu'à signaler à partir d'un certain temps qu'un ping envoyé n'a pas été
		 * recu, ce qui declenche la fin du socket. Dans ce cas, il s'agit d'une deconnection du socket.
		 */
		this.pingInTimer = new TimerRandomable(this, Const.DELAY_PING_SHORT, Const.DELAY_PINGPONG_ADD, false);
		this.pingOutTimer = new TimerRandomable(this, Const.DELAY_PING_LONG, Const.DELAY_PINGPONG_ADD, false);
		this.pongTimer = new TimerRandomable(this, Const.DELAY_PONG, Const.DELAY_PINGPONG_ADD, false);
	}
	
	/**
	 * Detcte si ce qui est reçu est un ping ou pong. <br>
	 * Si c'est un ping, on envoie la réponse <br>
	 * Si c'est un pong, on arrete le timer de pong <br>
	 * sinon on redemare le timer ping in
	 */
	@Override
	public String receiveFilter(String message)
	{
		if(PingPong.isPing(message))
		{
			// Goes through this layer's send, which also restarts the outgoing timer.
			this.send("<pong />");
			
			return null;
		}
		else if(PingPong.isPong(message))
		{
			//pong recu : on arrete le timer de pong
			this.pongTimer.stop();
			
			return null;
		}
		else
		//si send started alors on relance le timer des ping in
		{
			// Only application messages restart the incoming timer; ping and pong never reach the
			// caller.
			if(this.isSendStarted()) this.pingInTimer.restart();
			return message;
		}
	}
	
	@Override
	public synchronized void startSend()
	{
		super.startSend();
		this.pingInTimer.restart();
		this.pingOutTimer.restart();
	}
	
	@Override
	public synchronized boolean send(String message)
	{
		this.pingOutTimer.restart();
		return super.send(message);
	}
	
	@Override
	public void timerEnd(Timer timer)
	{
		if(timer == this.pingInTimer | timer == this.pingOutTimer)
		{
			// Each probe starts the pong timer; a missing pong stops the socket chain.
			this.send("<ping />");
			this.pongTimer.restart();
		}
		else if(timer == this.pongTimer)
		{
			// Stopping makes the next receive return null, which SupSocket reports as a
			// disconnect.
			this.stop();
		}
	}
	
	@Override
	public synchronized void stop()
	{
		this.pingInTimer.stop();
		this.pingOutTimer.stop();
		this.pongTimer.stop();
		super.stop();
	}
	
	@Override
	public synchronized void destroy()
	{
		// Listeners are removed first so a pending timer cannot call into a destroyed socket.
		this.pingInTimer.removeListener(this);
		this.pingOutTimer.removeListener(this);
		this.pongTimer.removeListener(this);
		
		this.pingInTimer = null;
		this.pingOutTimer = null;
		this.pongTimer = null;
		
		super.destroy();
	}
}
