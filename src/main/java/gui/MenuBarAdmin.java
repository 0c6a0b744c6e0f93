/*
 * Builds a menu bar with a single Admin menu that forwards server-shutdown commands to the
 * controller. It holds three direct reboot items and a submenu of 48 half-hour times. One instance
 * listens to every item, and actionPerformed finds the clicked item by comparing the event source
 * against the stored arrays.
 */
package gui;

import client.MVC.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import lib.lang.ArrayUtils;

import model.Messages;

public class MenuBarAdmin extends JMenuBar implements ActionListener
{
	private JMenuItem[] reboot;
	private JMenu adminSubmenu;
	private JMenuItem[] hours;
	
	public MenuBarAdmin()
	{
		JMenu admin = new JMenu("Admin");
		
		// Items du menu Admin
		reboot = new JMenuItem[3];
		reboot[0] = new JMenuItem("Message d'arr\u00eat du serveur");
		reboot[1] = new JMenuItem("Arr\u00eat du serveur imm\u00e9diat");
		reboot[2] = new JMenuItem("Arr\u00eat du serveur dans 2 minutes");
		for(int i=0; i<reboot.length; i++)
		{
			reboot[i].addActionListener(this);
			admin.add(reboot[i]);
		}
		
		// Sous menu d'arr\u00eat de serveur
		adminSubmenu = new JMenu("Pr\u00e9voir arr\u00eat du serveur");
		admin.addSeparator();
		admin.add(adminSubmenu);
		
		hours = new JMenuItem[48];
		int j;
		for(int i=0; i<hours.length; i++)
		{
			// Rotates the list by half so that it starts at midday: i=0 gives j=24 (12h00), i=23
			// gives j=47 (23h30), and i=24 gives j=0 (0h00).
			j = (i>=(hours.length/2)) ? i-(hours.length/2) : i+(hours.length/2);
			// j/2 is the hour and an odd j adds the half hour: j=13 gives "6h30".
			hours[i] = new JMenuItem(""+(j/2)+"h"+((j%2==0)?"00":"30"));
			hours[i].addActionListener(this);
			adminSubmenu.add(hours[i]);
		}
		
		this.add(admin);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The values -1, 1 and 120 are passed straight to menuAdminReboot. For the time items, the
		// label text itself is sent with the scheduled-reboot message.
		if(e.getSource() == reboot[0])
			GUI.getController().menuAdminReboot(-1);
		else if(e.getSource() == reboot[1])
			GUI.getController().menuAdminReboot(1);
		else if(e.getSource() == reboot[2])
			GUI.getController().menuAdminReboot(2*60);
		else if(ArrayUtils.contains(hours, e.getSource()))
		{
			JMenuItem menuItem = (JMenuItem)e.getSource();
			GUI.getController().menuAdminMessage(Messages.LAST_SERVER_REBOOT_SCHEDULED, menuItem.getText());
		}
	}
}
