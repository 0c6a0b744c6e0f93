/*
 * The bottom layer holds a TCP socket with UTF-8 line reader and writer, so each message travels
 * as one line. The host and port constructor connects on the client side through reconnect. The
 * Socket constructor wraps a connection already accepted by a server. The connected flag is set
 * only when both streams open. send reports failure with false instead of throwing, and receive
 * returns null on end of stream or error, which the layers above read as a lost connection.
 */
package socket3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.WriteAbortedException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Socket de bas niveau qui recoit et envoie les messages sur le réseau.
 * 
 *
 */
public class ComSocket
	extends LayerSocket
{
	private Socket socket;
	private boolean connected;
	private BufferedWriter out; //envoie
	private BufferedReader in; //reception
	private String hostname;
	private int port;
	
	/**
	 * Initialisation du socket (client-side).
	 * @param hostname
	 * @param port
	 */
	public ComSocket(String hostname, int port)
	{
		// There is no layer below, which is why isConnected, send, receive and getComSocket are
		// all overridden here.
		super(null);
		
		this.hostname = hostname;
		this.port = port;
		
		this.reconnect();
	}
	
	/**
	 * Cas ou l'on a pas hostname (utilisé seulement par les serveurs).
	 * @param socket
	 */
	public ComSocket(Socket socket)
	{
		super(null);
		
		this.socket = socket;
		
		try
		{
			// With linger enabled, close waits up to one second for unsent data to leave.
			socket.setSoLinger(true, 1);
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		
		this.init();
	}
	
	/**
	 * A éviter d'utiliser.
	 * Permet de reconnecter le socket s'il était connecté à une adresse donné.
	 */
	@Override
	public synchronized void reconnect()
	{
		if(this.isConnected()) throw new IllegalStateException("Already connected");
		// Server-side sockets have no hostname and a port of 0, so calling reconnect on them
		// always throws.
		if(this.hostname == null | this.port == 0) throw new IllegalStateException("Hostname is not specified (use this only in the client-side).");
		super.reconnect();

		try
		{
			// On failure connected stays false and the method returns quietly; callers must check
			// isConnected.
			this.socket = new Socket(this.hostname, this.port);
		}
		catch (UnknownHostException e)
		{
			this.connected = false;
			return;
		}
		catch (IOException e)
		{
			this.connected = false;
			return;
		}
		
		this.setAlive(true);
		this.init();
	}
	
	private void init()
	{
		try
		{
			//envoie
			this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			//reception
			this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			this.connected = true;
		}
		catch (UnsupportedEncodingException e1)
		{
			this.connected = false;
		}
		catch (IOException e1)
		{
			this.connected = false;
		}
	}
	
	@Override
	public synchronized boolean isConnected()
	{
		return this.connected;
	}
	
	@Override
	public synchronized boolean send(String message)
	{

		// Returns false instead of writing when the socket is missing, closed or was never fully
		// initialised.
		if((this.socket == null) || !this.socket.isConnected() | this.socket.isClosed() | !this.connected) return false;

		try
		{
			//envoie
			this.out.write(message);
			// The line break ends the message, so a message must not contain one or the receiver's
			// readLine would split it.
			this.out.newLine();
			this.out.flush();

			return true;
		}
		catch (IOException e1)
		{
			return false;
		}
	}
	
	@Override
	public synchronized void sendInPiority(String message)
	{
		if(this.isConnected())
		{
			// Nothing is queued at this level, so a priority message is written immediately like
			// any other.
			this.send(message);
		}
	}
	
	@Override
	public String receive()
	{
		// Not synchronized, so a blocking readLine does not hold the lock that send and stop need.
		String received = null;		
		
		try
		{
			received = this.in.readLine();			
		}
		catch (WriteAbortedException ee) {}
		catch (IOException e) {}
		
		return received;
	}
	
	@Override
	public synchronized String getIP()
	{
		return this.socket.getInetAddress().getHostAddress();
	}
	
	@Override
	public synchronized ComSocket getComSocket()
	{
		return this;
	}

	/**
	 * Déconnecte le socket.
	 */
	@Override
	public synchronized void stop()
	{
		// connected is cleared first so that concurrent sends fail at once while the streams are
		// being closed.
		this.connected = false;
		
		try
		{
			if(this.out != null) this.out.close();
		}
		catch (IOException e)
		{
			System.err.println("Error catched in ComSocket");
			e.printStackTrace();
		}
		
		try
		{
			if(this.in != null) this.in.close();
		}
		catch (IOException e)
		{
			System.err.println("Error catched in ComSocket");
			e.printStackTrace();
		}
		
		super.stop();
	}
}
