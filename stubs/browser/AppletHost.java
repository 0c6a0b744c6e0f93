/*
 * Hosts client.Applet in a JFrame, gives it its userid and password parameters, and answers its
 * AppletStub and AppletContext calls itself.
 */
package browser;

import client.Applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Remplaçant (stand-in) du navigateur qui accueillait l'applet : il lui donne ses paramètres
 * "userid" et "password" (comme la page du site), ouvre les documents demandés, charge le son,
 * appelle init() et montre l'applet. Usage : AppletHost &lt;userid&gt; &lt;password&gt;, où password
 * est le user_pass enregistré (le hachage), comme la page le passait.
 */
public class AppletHost implements AppletStub, AppletContext {
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final Applet applet = new Applet();

	public static void main(String[] args) {
		new AppletHost(args[0], args[1]);
	}

	public AppletHost(String userid, String password) {
		parameters.put("userid", userid);
		parameters.put("password", password);
		applet.setStub(this);
		applet.init();
		JFrame frame = new JFrame("Applet");
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}

	/* AppletStub */

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		// A browser gives the page's URL here, but this gives the code location.
		return getCodeBase();
	}

	public URL getCodeBase() {
		return AppletHost.class.getProtectionDomain().getCodeSource().getLocation();
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	/* AppletContext */

	public AudioClip getAudioClip(URL url) {
		return url == null ? null : java.applet.Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public java.applet.Applet getApplet(String name) {
		// Any name returns this one applet, where a browser returns null for unknown names.
		return applet;
	}

	public Enumeration<java.applet.Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(url.toURI());
			else
				System.out.println("Document demandé (" + target + ") : " + url);
		} catch (Exception e) {
			System.out.println("Document non ouvert : " + url + " (" + e + ")");
		}
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
