package gui;

import client.MVC.GUI;

import java.awt.Color;

import javax.swing.JLabel;

public class UICoherence
{
	//Décoration des blocs joueurs
	public static void decorateBlock(JLabel tf, boolean selected, int id, String name, String next)
	{
		if(GUI.getModel().me!=null)
		{
			if(GUI.getModel().me.getGhosts().contains(id)|GUI.getModel().me.getBlocked().contains(id))
			{
				if(GUI.getModel().me.getBlocked().contains(id))
				{
					tf.setText("<html><strike>"+name+"</strike>"+next+"</html>");
				}
				else
				{
					tf.setText(name+next);
				}
				if(selected)
				{
					tf.setForeground(Color.white);
				}
				else
				{
					tf.setForeground(Fonts.GREY_BLOCK);
				}
			}
		}
	}
}
