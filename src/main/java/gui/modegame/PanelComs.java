/*
 * Side panel with the table chat above a bidding list and a propose button. The bidding area stays
 * hidden until the Bids model reports bidsAreReady(true). The player then picks one entry, and the
 * button sends it to the controller and hides the area again. With the debug automatic-bidding
 * flag, showing the list selects and proposes an entry at once.
 */
package gui.modegame;

import client.MVC.GUI;

import constants.Debug;

import gui.ButtonSimple;
import gui.modechat.PanelChat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import lib.swing.MyJList;
import lib.swing.ScrollBottomList;

import model.Bids;
import model.Game;
import model.client.BidsListener;

public class PanelComs extends JPanel implements ActionListener, BidsListener {

	private static final long serialVersionUID = 1L;

	private static final int WIDTH = 200;

	public PanelChat panelChat;

	private JPanel bottom, bottomButton;

	private MyJList biddings;

	private ButtonSimple propose;

	private JScrollPane listBiddings;

	public PanelComs() {
		super();
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		panelChat = new PanelChat(false);
		panelChat.setPreferredSize(new Dimension(WIDTH, 80));
		panelChat.setOpaque(false);
		this.add(panelChat, BorderLayout.CENTER);

		bottom = new JPanel();
		bottom.setLayout(new BorderLayout());
		bottom.setVisible(false);
		bottom.setOpaque(false);
		this.add(bottom, BorderLayout.SOUTH);

		biddings = new MyJList();
		// Fixed row height of 21 pixels.
		biddings.setFixedCellHeight(20+1);
		biddings.setCellRenderer(new RendererBiddings());
		biddings.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listBiddings = new JScrollPane(biddings);
		listBiddings.setPreferredSize(new Dimension(WIDTH, 250));
		listBiddings.setBorder(null);
		listBiddings.getViewport().setBorder(null);
		listBiddings.setViewportBorder(null);
		// The final border is a gray line above and below the list only.
		listBiddings.setBorder(BorderFactory.createMatteBorder(1,0,1,0,Color.gray));
		bottom.add(listBiddings, BorderLayout.CENTER);
		
		bottomButton = new JPanel();
		bottomButton.setLayout(new BorderLayout());
		bottomButton.setBackground(Color.white);
		// The side padding includes the scroll bar width so the button lines up with the list
		// content.
		bottomButton.setBorder(BorderFactory.createEmptyBorder(5, 3+ScrollBottomList.getScrollBarWidth(), 5, 3+ScrollBottomList.getScrollBarWidth()));
		bottom.add(bottomButton, BorderLayout.SOUTH);

		propose = new ButtonSimple("Proposer");
		propose.addActionListener(this);
		bottomButton.add(propose);
	}

	public void setModel(ListModel listModel, Bids bids) {
		biddings.setModel(listModel);
		// The panel registers itself on bids, so bidsAreReady drives the visibility of the bidding
		// area.
		bids.addListener(this);
	}

	public void setBiddingsVisible(boolean visible) {
		bottom.setVisible(visible);
		this.repaint();
		panelChat.scrollToBottom();
		// Each call resets the list to its top and scrolls the chat to its latest message.
		listBiddings.getVerticalScrollBar().setValue(0);
		if((visible & Debug.sendAutomaticBidding)){
			int size = biddings.getModel().getSize();
			// Picks entry 1 when there are at least two entries and the last bid is not a SOLO
			// contract with 8 plis; otherwise it picks entry 0. It then clicks propose
			// programmatically.
			if(size >= 2 && ( GUI.getModel().me.getBidsList().getLast() == null
					|| !(GUI.getModel().me.getBidsList().getLast().getContract() == Game.SOLO && GUI.getModel().me.getBidsList().getLast().getPlis() == 8))){
				biddings.setSelectedIndex(1);
			}else{
				biddings.setSelectedIndex(0);
			}
			propose.doClick();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Does nothing without a selection; the list is hidden before the proposal is sent.
		if (arg0.getSource() == propose && biddings.getSelectedIndex() != -1) {
			setBiddingsVisible(false);
			GUI.getController().proposeBidding(biddings.getSelectedValue().toString());
		}
	}

	@Override
	public void bidsAreReady(boolean ready) {
		// The visibility change is handed to GUI.runOnEDT rather than applied directly.
		GUI.runOnEDT(new Runnable() {
			@Override
			public void run() {
				setBiddingsVisible(ready);
			}
		});
	}

	
}
