package client;

import java.net.URL;

/**
 * Permet au systeme MVC de communique vers la classe qui gere le cycle de vie de l'applet ou de l'application
 */
public interface WelAppInterface {
	/**
	 * Type of the host.
	 */
	public int getType();
	public void showDocument(URL url);
	public void playSound();
}
