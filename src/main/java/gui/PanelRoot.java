/*
 * Stacks the top bar above a CardLayout holding the login, chat-mode and game-mode panels, and
 * changePanel picks the visible card from an integer code.
 */
package gui;

import gui.modechat.PanelModeChat;
import gui.modegame.PanelModeGame;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;

public class PanelRoot extends JPanel
{
	private JPanel panelCard;
	private CardLayout cardLayout;
	
	public PanelRoot(PanelLogin panelLogin, PanelTop panelTop, PanelModeChat panelModeChat, PanelModeGame panelModeGame)
	{
		//Panel principal
		setLayout(new BorderLayout());
		add(panelTop, BorderLayout.PAGE_START);
		
		//Card layout
		panelCard = new JPanel();
		cardLayout = new CardLayout();
		panelCard.setLayout(cardLayout);
		// These card names must match the strings used in changePanel.
		panelCard.add(panelLogin, "panelLogin");
		panelCard.add(panelModeChat, "panelModeChat");
		panelCard.add(panelModeGame, "panelModeGame");
		add(panelCard, BorderLayout.CENTER);
		
		//Focus login
		panelLogin.loginRequestFocus();
	}
	
	/**
	 * Codes: 0 shows login, 2 or 3 shows chat mode, 5, 6 or 7 shows game mode. Any other value,
	 * including 1 and 4, throws IllegalArgumentException.
	 */
	public void changePanel(int panel)
	{
		if(panel==0)
		{
			cardLayout.show(panelCard, "panelLogin");
		}
		else if(panel==2|panel==3)
		{
			cardLayout.show(panelCard, "panelModeChat");
		}
		else if(panel==5|panel==6|panel==7)
		{
			cardLayout.show(panelCard, "panelModeGame");
		}
		else
		{
			throw new IllegalArgumentException("panel doit symboliser le panel à afficher "+panel);
		}
	}
}
