package socket3;

import java.util.LinkedList;

/**
 * Un socket de niveau intermediaire qui bufferise les messages vers les niveaux bas, afin
 * de les envoyer une fois l'emission demarrée.
 * 
 *
 */
public class BufSocket
	extends LayerSocket
{
	private LinkedList<String> buffer;
	
	/**
	 * Initialisation du socket.
	 * @param bottom
	 */
	public BufSocket(PingSocket bottom)
	{
		super(bottom);
		
		this.buffer = new LinkedList<String>();
	}
	
	@Override
	public synchronized void startSend()
	{
		super.startSend();
		this.sendBuffer();
	}
	
	@Override
	public synchronized boolean send(String message)
	{
		// Sends directly only when nothing is queued, keeping order behind buffered messages.
		if(this.buffer.isEmpty() & this.isSendStarted())
		{
			return super.send(message);
		}
		else
		{
			this.sendInBuffer(message);
			return this.sendBuffer();
		}
	}
	
	/**
	 * Ajoute un message dans le buffer s'il paraît qu'il est temporellement trop tot.
	 * @param message
	 */
	public synchronized void sendInBuffer(String message)
	{
		this.buffer.add(message);
	}
	
	/**
	 * Aiguille tout les messages buffuré vers les niveaux inferieurs, dans leur ordre
	 * d'arrivée.
	 */
	public synchronized boolean sendBuffer()
	{
		// Buffer is kept until sending starts; the result is false if any single send failed.
		if(this.isSendStarted() & !this.buffer.isEmpty())
		{
			boolean success = true;
			for(String message : this.buffer)
			{
				success &= super.send(message);
			}
			// Cleared even on failure; lower layers keep their own copies for replay.
			this.buffer.clear();
			return success;
		}
		else return true;
	}
	
	@Override
	public synchronized void destroy()
	{
		this.buffer = null;
		
		super.destroy();
	}
}
