/*
 * Switches through a CardLayout between a bidding tray, a playing tray and a rating panel that
 * share one ImageCard. Most game events are broadcast to all three through the subPanels list.
 * Bidding-only or playing-only events go straight to the panel concerned. changePanel and
 * actionTurn use the GUI panel constants to pick the target.
 */
package gui.modegame;

import client.MVC.GUI;

import java.awt.CardLayout;
import java.util.LinkedList;

import javax.swing.JPanel;

import model.Player;
import model.Table;

public class PanelGameTray extends JPanel {
	
	private static final long serialVersionUID = -7947015922752393420L;
	
	private PanelGameTrayBiddings panelGameTrayBiddings;
	
	private PanelGameTrayPlaying panelGameTrayPlaying;
	
	private PanelGameTrayRating panelGameTrayRating;
	
	private LinkedList<PanelGameTrayAbstract> subPanels;
	
	private CardLayout layout;
		
	public PanelGameTray(ImageCard imageCard) {
		super();
		this.setName("PanelGameTray2");
		
		layout = new CardLayout();
		this.setLayout(layout);
		this.setOpaque(false);
		
		panelGameTrayBiddings = new PanelGameTrayBiddings(imageCard);
		panelGameTrayPlaying = new PanelGameTrayPlaying(imageCard);
		panelGameTrayRating = new PanelGameTrayRating();
		
		// Each sub-panel is keyed by its own name, so the three names must differ for layout.show
		// to reach the right one.
		this.add(panelGameTrayBiddings, panelGameTrayBiddings.getName());
		this.add(panelGameTrayPlaying, panelGameTrayPlaying.getName());
		this.add(panelGameTrayRating, panelGameTrayRating.getName());
		
		layout.addLayoutComponent(panelGameTrayBiddings, panelGameTrayBiddings.getName());
		layout.addLayoutComponent(panelGameTrayPlaying, panelGameTrayPlaying.getName());
		layout.addLayoutComponent(panelGameTrayRating, panelGameTrayRating.getName());
		
		// Broadcasts reach the panels in this order: bidding, playing, rating.
		subPanels = new LinkedList<PanelGameTrayAbstract>();
		subPanels.add(this.panelGameTrayBiddings);
		subPanels.add(this.panelGameTrayPlaying);
		subPanels.add(this.panelGameTrayRating);
	}
	
	// modes: 5 = playing, 6 = bidding, 7 = rating
	public void changePanel(int mode) {
		// Every sub-panel learns of the change before the matching card is shown; a mode matching
		// no case still notifies them but leaves the current card visible.
		for(PanelGameTrayAbstract gt : subPanels) gt.actionChangePanel(mode);
		switch(mode) {
			case GUI.PANELGAMETRAY:
				layout.show(this, panelGameTrayPlaying.getName()); break;
			case GUI.PANELBIDDINGS:
				layout.show(this, panelGameTrayBiddings.getName()); break;
			case GUI.PANELSCORES:
				layout.show(this, panelGameTrayRating.getName()); break;
		}
	}
	
	public void actionReset() { for(PanelGameTrayAbstract gt : subPanels) gt.actionReset(); }
	
	public void actionInit(Table table) {
		// Sub-panels are reset before being initialized with the new table.
		actionReset();
		for(PanelGameTrayAbstract gt : subPanels) gt.actionInit(table);
	}
	
	public void actionPlayerLooses(int position) { for(PanelGameTrayAbstract gt : subPanels) gt.actionPlayerLooses(position); }
	
	public void actionPlayerQuit(int position) { for(PanelGameTrayAbstract gt : subPanels) gt.actionPlayerQuit(position); }
	
	public void actionNewRound() { for(PanelGameTrayAbstract gt : subPanels) gt.actionNewRound(); }
	
	/**
	 * Only the bidding tray tracks readiness for the next round.
	 */
	public void actionPlayerReadyNextRound(int position) { panelGameTrayBiddings.actionPlayerReadyNextRound(position); }
	
	public void actionTurn(int panel, int relativePosition) {
		// Any other panel value is ignored.
		if(panel == GUI.PANELBIDDINGS) panelGameTrayBiddings.actionTurn(relativePosition);
		else if(panel == GUI.PANELGAMETRAY) panelGameTrayPlaying.actionTurn(relativePosition);
	}
	
	public void actionProposal(String prop, int posRelative) {panelGameTrayBiddings.actionProposal(prop, posRelative); }
	
	public void actionPlayTime(String contract, LinkedList<Player> attacker) { for(PanelGameTrayAbstract gt : subPanels) gt.actionPlayTime(contract, attacker); }
	
	public void actionCardPlayed(String card, int pos, boolean first) { panelGameTrayPlaying.actionCardPlayed(card, pos, first); }
	
	public void actionFoldWon(int position, boolean picolloAttacker, int picolloFolds) { for(PanelGameTrayAbstract gt : subPanels) gt.actionFoldWon(position, picolloAttacker, picolloFolds); }
	
	public void actionShowGame(int position) { panelGameTrayPlaying.actionShowGame(position); }
	
	public void actionShowError(int error) { panelGameTrayPlaying.actionShowError(error); }
	
	public void actionRoundFinished() { for(PanelGameTrayAbstract gt : subPanels) gt.actionRoundFinished(); }
	
	public void actionRestore(int hand) { for(PanelGameTrayAbstract gt : subPanels) gt.actionRestore(hand);	}
	
	/**
	 * The rating panel is not reloaded here.
	 */
	public void reloadPlayers() { panelGameTrayBiddings.reloadPlayers(); panelGameTrayPlaying.reloadPlayers(); }
}
