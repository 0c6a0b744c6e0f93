package socket3;

import java.io.IOException;
import java.net.ServerSocket;

import lib.swing.Listenable;

public class SerSocket extends Listenable<SerSocketListener> implements Runnable
{
	private ServerSocket serverSocket;
	private volatile boolean run = true;
	
	/**
	 * @throws IOException si le port ne peut être ouvert ; aucun thread d'écoute n'est alors lancé.
	 */
	public SerSocket(int port) throws IOException
	{
		super(SerSocketListener.class);
		this.serverSocket = new ServerSocket(port);
		new Thread(this).start();
	}
	
	public void deconnect()
	{
		System.out.println("Deconnect()");
		for(SerSocketListener listener : this.getListeners())
		{
			listener.deconnection();
		}
		// Listeners are told before the loop flag clears and the socket closes.
		this.run = false;
		try
		{
			this.serverSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void run()
	{
		try
		{
			while(this.run)
			{
				// Each accepted connection gets a full layer stack; accept fails once the server
				// socket closes.
				SupSocket client = new SupSocket(this.serverSocket.accept());
				for(SerSocketListener listener : this.getListeners())
				{
					listener.newClient(client);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Après deconnect(), l'échec d'accept est attendu et les écouteurs sont déjà prévenus.
		if(this.run)
		{
			this.deconnect();
		}
	}
}
