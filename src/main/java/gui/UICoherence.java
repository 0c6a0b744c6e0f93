/*
 * Restyles a player's label to match the local player's ghost and blocked lists.
 */
package gui;

import client.MVC.GUI;

import java.awt.Color;

import javax.swing.JLabel;

public class UICoherence
{
	//Décoration des blocs joueurs
	public static void decorateBlock(JLabel label, boolean selected, int id, String name, String next)
	{
		// Nothing changes before the local player exists, or when the id is neither ghosted nor
		// blocked. Blocked names are struck through, ghosted ones are shown plain, and both are
		// grey unless selected.
		if(GUI.getModel().me!=null)
		{
			if(GUI.getModel().me.getGhosts().contains(id)|GUI.getModel().me.getBlocked().contains(id))
			{
				if(GUI.getModel().me.getBlocked().contains(id))
				{
					label.setText("<html><strike>"+name+"</strike>"+next+"</html>");
				}
				else
				{
					label.setText(name+next);
				}
				if(selected)
				{
					label.setForeground(Color.white);
				}
				else
				{
					label.setForeground(Fonts.GREY_BLOCK);
				}
			}
		}
	}
}
