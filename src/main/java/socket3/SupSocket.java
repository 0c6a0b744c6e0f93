/*
 * The top layer builds the stack BufSocket over PingSocket over AckSocket over ComSocket. After
 * startReceive, it runs its own thread that reads fully unwrapped messages and passes them to the
 * listener. A failed send or a null read stops the whole stack and notifies the listener.
 */
package socket3;

import java.net.Socket;

public class SupSocket extends LayerSocket implements Runnable
{
	private SupSocketListener listener;
	
	public SupSocket(String hostname, int port)
	{
		super(new BufSocket(new PingSocket(new AckSocket(new ComSocket(hostname, port)))));
	}
	
	public SupSocket(Socket socket)
	{
		super(new BufSocket(new PingSocket(new AckSocket(new ComSocket(socket)))));
	}
	
	public void startReceive(SupSocketListener listener)
	{
		this.listener = listener;
		
		new Thread(this).start();
	}
	
	@Override
	public synchronized boolean send(String message)
	{
		boolean sent = super.send(message);
		// false from below means the message could not be written, which is treated as a lost
		// connection.
		if(!sent) this.disconnect();
		return sent;
	}
	
	protected synchronized void disconnect()
	{
		if(this.isAlive())
		{
			this.stop();
			// The listener runs on its own thread so that disconnected() does not run while this
			// socket's lock is held; the isAlive check prevents a second notification.
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(listener != null)
					{
						listener.disconnected();
					}
				}
			});
			t.setName("SupSocket disconnect thread");
			t.start();
		}
	}
	
	@Override
	public synchronized void destroy()
	{
		this.listener = null;
		super.destroy();
	}

	/**
	 * Cette methode sert a recevoir les messages et les transmet au listener
	 */
	@Override
	public void run()
	{
		while(this.isAlive())
		{
			String message = super.receive();
			// null means the lower layers stopped or the stream ended.
			if(message == null)
			{
				this.disconnect();
			}
			else
			{
				if(this.listener != null)
				{
					this.listener.handle(message);
				}
			}
		}
	}
	
	@Override
	public synchronized void stop()
	{
		super.stop();
	}
}
