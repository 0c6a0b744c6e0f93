package gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import client.MVC.GUI;

/**
 * La fenêtre du client, autour du panel racine. La fermer quitte le client.
 */
public class Frame extends JFrame
{
	public Frame(PanelRoot root)
	{
		super("Whist");
		setContentPane(root);
		// The window does not close itself. Closing is left to the controller's menuQuit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				GUI.getController().menuQuit();
			}
		});
		setSize(1024, 768);
		// null centers the window on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
