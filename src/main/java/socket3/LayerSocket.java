package socket3;

/**
 * Représente un socket de bas niveau accessible depuis un autre socket.
 * les sockets sont séparés en 3 couches : bas, intermediaire et haut niveau.
 * Le socket haut niveau est SupSocket.
 * 
 *
 */
public abstract class LayerSocket
{
	/**
	 * Next layer down; null in ComSocket and after destroy().
	 */
	protected LayerSocket bottom;
	private boolean alive;
	private boolean sendStarted;
	
	/**
	 * Initialise le socket.
	 * Ce constructeur est à inclure dans tout les sockets.
	 * @param bottom
	 */
	public LayerSocket(LayerSocket bottom)
	{
		this.bottom = bottom;
		this.alive = true;
		this.sendStarted = false;
	}
	
	/** @return true si le socket est actif, false s'il a été debranché par la methode stop() ou par perte de connexion. */
	protected boolean isAlive()
	{
		return this.alive;
	}
	
	/** @return true si la methode startSend() a été appelée. */
	protected boolean isSendStarted()
	{
		return this.sendStarted;
	}
	
	/** @param alive true si le socket est actif, sinon inactif */
	public void setAlive(boolean alive)
	{
		this.alive = alive;
	}
	
	/**
	 * Recupere la chaine de caractere encapsulée du niveau en dessous.
	 * Renvoie null si le socket de bas niveau a été déconnecté.
	 * Chaque message reçu du niveau du dessous passe par la methode receiveFilter() de ce niveau.
	 * @return la chaine de caratere reçu, null si le socket a été déconnecté
	 */
	public String receive()
	{
		String message;
		// Keeps reading while filters return null, since those are control or duplicate messages.
		while(this.isAlive() && this.bottom != null)
		{
			message = this.bottom.receive();
			// The lower read happens outside the lock so sends from other threads are not blocked.
			synchronized(this)
			{
				if(message != null & this.isAlive())
				{
					String filtered = this.receiveFilter(message);
					if(filtered != null){
						return filtered;
					} 
				}
				else return message;
			}
		}
		return null;
	}
	
	/**
	 * Methode contenant le code à executer à la reception d'un message.
	 * @param message
	 * @return le message filtré, null pour l'ignorer
	 */
	public String receiveFilter(String message)
	{
		return message;		
	}
	
	/**
	 * Commence l'emission de messages, en declenchant l'appel imediat
	 * des methodes startSend() de chaque niveau du bas.
	 */
	public synchronized void startSend()
	{
		// Flag is set before lower layers start, so the chain starts top to bottom.
		this.sendStarted = true;
		if(this.bottom != null) this.bottom.startSend();
	}
	
	/**
	 * On approche les socket de bas niveau
	 * @param message
	 * @return
	 */
	public synchronized boolean send(String message)
	{
		if(this.bottom != null)
		{
			return this.bottom.send(message);
		}
		else return false;		
	}
	
	/**
	 * Envoi des messages en priorité.
	 * On approche les socket de bas niveau et on declenche leur sendInPiority
	 * @param message
	 */
	public synchronized void sendInPiority(String message)
	{
		if(this.bottom != null)
		{
			this.bottom.sendInPiority(message);
		}
	}
	
	/**
	 * Arrete le socket et tout ceux du dessous.
	 */
	public synchronized void stop()
	{
		this.sendStarted = false;
		this.alive = false;
		if(this.bottom != null) this.bottom.stop();
	}
	
	/**
	 * (!) A NE PAS UTILISER SANS REFLEXION A LA CONSEQUENCES.
	 * (!) De manière général, on n'utilisera pas ce code.
	 */
	public synchronized void reconnect()
	{
		if(this.bottom != null)bottom.reconnect();

		// Only marks alive again if the lower reconnect succeeded.
		if(isConnected())
		{
			this.alive = true;
		}
	}
	
	/**
	 * Methode finale pour palier aux fuites de memoire, et assurer l'arret du socket par un garbage collector.
	 */
	public synchronized void destroy()
	{
		this.alive = false;
		this.sendStarted = false;
		if(this.bottom != null) this.bottom.destroy();
		// Cleared last so the whole chain below is destroyed first.
		this.bottom = null;
	}
	
	/**
	 * @return true si le socket est connecté au réseau, sinon false
	 */
	public synchronized boolean isConnected()
	{
		if(this.bottom != null)
		{
			return this.bottom.isConnected();
		}
		else return false;
	}
	
	/**
	 * Utiliser uniquement coté serveur.
	 * @return l'IP du socket de bas niveau.
	 */
	public synchronized String getIP()
	{
		if(this.bottom != null) return this.bottom.getIP();
		else return null;
	}
	
	/**
	 * Utilisé par AckSocket pour conserver le ComSocket.
	 * @return
	 */
	public synchronized ComSocket getComSocket()
	{
		if(this.bottom != null) return this.bottom.getComSocket();
		else return null;
	}
	
	/**
	 * Utilisé par AckSocket pour conserver le ComSocket.
	 * @param socket
	 */
	public synchronized void installComSocket(ComSocket socket)
	{
		if(this.bottom != null) this.bottom.installComSocket(socket);
	}
}
