package client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import client.MVC.GUI;
import gui.modechat.PanelProfile;
import gui.modechat.RendererTableOpen;
import gui.modegame.PanelCards;
import gui.modegame.PanelPlayer;
import model.Player;
import model.Position;
import model.Table;

/**
 * Des panneaux du client, sur le modèle d'un client de bureau construit par WelApp (il faut un
 * écran : xvfb-run).
 */
public class ScreensTest
{
	/**
	 * The directory is static because the client is built once for the whole class in build().
	 */
	@TempDir
	static Path home;
	private static String oldHome;

	@BeforeAll
	static void build() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		oldHome = System.getProperty("user.home");
		// user.home stays redirected for every test in the class and is put back in close().
		System.setProperty("user.home", home.toString());
		// Le fil X crée un MouseEvent, sous le verrou d'AWT, quand la souris entre dans la première
		// fenêtre : la classe s'initialise avant, sinon le fil de Swing qui l'initialiserait au même
		// moment attendrait ce verrou, et le fil X la fin de cette initialisation.
		Class.forName(MouseEvent.class.getName());
		// The client is built only for its side effects, and the tests then reach it through
		// GUI.getModel() and the open windows.
		new WelApp(new WelAppInterface()
		{
			public int getType() { return 2; }
			public void showDocument(URL url) {}
			public void playSound() {}
		}, 2, false, null);
	}

	@AfterAll
	static void close()
	{
		// oldHome is still null if the headless assumption aborted build() before it was set.
		if (oldHome != null)
			System.setProperty("user.home", oldHome);
		// This also disposes the window opened by GameBuilder.
		for (Window window : Window.getWindows())
			window.dispose();
	}

	/** Un joueur d'un niveau connu (850 au moins, d'où part le rang) */
	private static Player bruno()
	{
		Player bruno = new Player(12, "bruno");
		bruno.setLevel(950);
		return bruno;
	}

	@Test
	public void theProfileOfAPlayerShowsBeforeMyOwnIsKnown() throws Exception
	{
		GUI.getModel().me = null;
		// invokeAndWait runs the panel code on the event thread and rethrows its exceptions, so
		// any error fails the test.
		SwingUtilities.invokeAndWait(() -> new PanelProfile().setProfile(bruno()));
	}

	@Test
	public void anUnratedTableWithAnUnknownLevelIsListed() throws Exception
	{
		GUI.getModel().me = new Player(11, "adele");
		SwingUtilities.invokeAndWait(() -> new RendererTableOpen().update(3, 1, -1, List.of(bruno()), -1));
	}

	@Test
	public void leavingTheNameDownTowardTheBlockButtonKeepsTheTooltip() throws Exception
	{
		Player me = new Player(11, "adele");
		me.joinTable(new Table(3, -1, 0), new Position(0));
		GUI.getModel().me = me;
		SwingUtilities.invokeAndWait(() -> {
			PanelPlayer player = new PanelPlayer(0, true, false);
			player.loadPlayer(bruno());
			// This depends on PanelPlayer's child order: index 1 is the tooltip and index 2 is the
			// name. Reordering the panel breaks the test.
			Component tooltip = player.getComponent(1), name = player.getComponent(2);
			for (MouseListener listener : name.getMouseListeners())
				listener.mouseEntered(new MouseEvent(name, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
			// The panel is sized and painted first so the name has a real height for the exit
			// point below.
			player.setSize(player.getPreferredSize());
			player.paint(new BufferedImage(player.getWidth(), player.getHeight(), BufferedImage.TYPE_INT_ARGB).createGraphics());
			// Juste sous le nom : le haut du panel du bouton Bloquer.
			for (MouseListener listener : name.getMouseListeners())
				listener.mouseExited(new MouseEvent(name, MouseEvent.MOUSE_EXITED, 0, 0, 10, name.getHeight() + 2, 0, false));
			assertTrue(tooltip.isVisible());
		});
	}

	@Test
	public void aCardDoubleClickedInGameBuilderIsDrawnOnTheTable() throws Exception
	{
		// GameBuilder opens its own window asynchronously. The sleep waits for it, which makes
		// this test timing-dependent.
		new GameBuilder();
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			Container table = null;
			// The game window is the showing frame whose first content component is a GamePanel.
			for (Window window : Window.getWindows())
				if (window instanceof JFrame && window.isShowing() && ((JFrame) window).getContentPane().getComponent(0) instanceof GameBuilder.GamePanel)
					table = (Container) ((JFrame) window).getContentPane().getComponent(0);
			PanelCards hand = (PanelCards) table.getComponent(0);
			// Marking the table clean first means the dirty region afterwards holds only what the
			// double click asked to repaint.
			RepaintManager.currentManager(table).markCompletelyClean((javax.swing.JComponent) table);
			// The click count is 2, at (10, 40) inside the hand.
			hand.dispatchEvent(new MouseEvent(hand, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 40, 2, false, MouseEvent.BUTTON1));
			Rectangle asked = RepaintManager.currentManager(table).getDirtyRegion((javax.swing.JComponent) table);
			// The horizontal centre of the table at y = 177 must be inside the repainted area.
			assertTrue(asked.contains(table.getWidth() / 2, 177), asked.toString());
		});
	}
}
