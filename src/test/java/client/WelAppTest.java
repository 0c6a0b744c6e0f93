/*
 * Builds the desktop client through WelApp inside a temporary home directory, then clicks the
 * login panel's connect button with both fields empty and checks that the error bar shows the
 * empty-fields message. A depth-first search of the Swing component tree finds the frame's panels
 * and button by type. The test is skipped when the JVM has no display.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import client.MVC.GUI;
import gui.Frame;
import gui.PanelError;
import gui.PanelLogin;
import lib.swing.ButtonIcon;
import model.Messages;

/**
 * Le client de bureau tel que WelApp le construit (il faut un écran : xvfb-run).
 */
public class WelAppTest
{
	/**
	 * JUnit gives each test a fresh empty directory, so pointing user.home here keeps any settings
	 * the client writes out of the real home.
	 */
	@TempDir
	Path home;

	@Test
	public void connectWithEmptyFieldsShowsTheEmptyFieldMessage() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The previous user.home is kept so the finally block can restore it even when an
		// assertion fails.
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		Frame frame = null;
		try
		{
			// The interface implementation does nothing for documents and sound; only getType
			// returns a value.
			new WelApp(new WelAppInterface()
			{
				public int getType() { return 2; }
				public void showDocument(URL url) {}
				public void playSound() {}
			}, 2, false, null);
			assertFalse(GUI.getInstance().hasBuiltErrors());
			
			// Of all windows in the JVM, the last showing Frame is kept; if none is showing, frame
			// stays null and the first find call fails with a NullPointerException.
			for (Window window : Window.getWindows())
				if (window instanceof Frame && window.isShowing())
					frame = (Frame) window;
			PanelLogin login = find(frame, PanelLogin.class);
			assertTrue(login.isShowing());
			final PanelError error = find(frame, PanelError.class);
			assertFalse(error.isVisible());
			
			final ButtonIcon connect = find(login, ButtonIcon.class);
			// invokeAndWait runs the click on the event dispatch thread and blocks until it
			// returns, so the error bar can be checked right after.
			SwingUtilities.invokeAndWait(() -> connect.doClick());
			
			assertTrue(error.isVisible());
			assertEquals(Messages.getMessage(Messages.LOGIN_NULL_USERNAME_OR_PASSWORD).getMessage(), find(error, JLabel.class).getText());
		}
		finally
		{
			System.setProperty("user.home", oldHome);
			if (frame != null)
				frame.dispose();
		}
	}
	
	/** Premier composant du type donné, en profondeur */
	private static <T> T find(Container parent, Class<T> type)
	{
		for (Component child : parent.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
