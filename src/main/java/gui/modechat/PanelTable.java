/*
 * Abstract base for a table panel. It holds shared table icons, a white player-count label, a
 * rounds label and a quit button that asks the controller to leave the current table; this
 * constructor leaves the label texts empty.
 */
package gui.modechat;

import client.MVC.GUI;

import gui.Fonts;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;

public abstract class PanelTable extends JPanel implements ActionListener {
    protected static ImageIcon tableGreen = ImageTools.getImageIcon("img/tables/table_count_green.png");
    protected static ImageIcon tableGrey = ImageTools.getImageIcon("img/tables/table_count_grey.png");
    protected static ImageIcon userBlack = ImageTools.getImageIcon("img/tables/table_user_black.png");
    protected static ImageIcon quit = ImageTools.getImageIcon("img/tables/button_quit.png");
    protected static ImageIcon quitPressed = ImageTools.getImageIcon("img/tables/button_quit_active.png");
    protected JLabel labelNumPlayers;
    protected JLabel labelNumFolds;
    protected ButtonIcon buttonQuit;

    public PanelTable(){
	labelNumPlayers = new JLabel();
	labelNumPlayers.setFont(Fonts.BIG);
	labelNumPlayers.setForeground(Color.white);
	this.add(labelNumPlayers);
	labelNumFolds = new JLabel();
	labelNumFolds.setFont(Fonts.SMALL_BOLD);
	this.add(labelNumFolds);
	buttonQuit = new ButtonIcon(quit);
	buttonQuit.setPressedIcon(quitPressed);
	buttonQuit.addActionListener(this);
	// Given its preferred size up front so it has bounds even if no layout manager sizes it.
	buttonQuit.setSize(buttonQuit.getPreferredSize());
	this.add(buttonQuit);
    }

    public void actionPerformed(ActionEvent e) {
	// Only the quit button is handled; events from other sources are ignored.
	if(e.getSource() == buttonQuit) GUI.getController().menuQuitTable();
    }
}
