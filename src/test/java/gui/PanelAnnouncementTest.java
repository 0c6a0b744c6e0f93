package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

import web.WebSite;

/**
 * Le bandeau lit son texte sur le site web, ici le stand-in web.WebSite démarré dans la JVM des
 * tests (port 443, stubs/hosts, certificat de scripts/web-key.sh).
 */
public class PanelAnnouncementTest
{
	@Test
	public void theStripShowsTheAnnouncementOfTheSite() throws Exception
	{
		// The text is read right after the panel is constructed, so the site must be up first and
		// the load must finish inside the constructor.
		HttpsServer site = WebSite.start();
		try
		{
			JTextPane text = find(new PanelAnnouncement(2));
			String shown = text.getDocument().getText(0, text.getDocument().getLength());
			assertTrue(shown.contains("bienvenue au whist !"), shown);
		}
		finally
		{
			// Stopping in finally with no delay frees the port even when the assertion fails.
			site.stop(0);
		}
	}

	/** Le premier JTextPane, en profondeur : celui du texte, avant celui des liens */
	private static JTextPane find(Container parent)
	{
		// The text pane must come before the link pane in component order, or the links would be
		// checked instead.
		for (Component child : parent.getComponents())
		{
			if (child instanceof JTextPane)
				return (JTextPane) child;
			if (child instanceof Container)
			{
				JTextPane found = find((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
