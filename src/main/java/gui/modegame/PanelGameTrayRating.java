/*
 * Shows the score sheet between rounds: a menu bar, a score list with a header of players, a
 * totals footer and a continue button, stacked vertically by a BoxLayout. The list shares the
 * model's scores list model, and this panel listens to that model so that every insertion, removal
 * or change resizes the list. The round callbacks refresh the totals and enable or hide the
 * continue button. A click disables the button and tells the controller the player is ready for
 * the next round.
 */
package gui.modegame;

import client.MVC.GUI;

import constants.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;
import lib.swing.ScrollBottomList;

import model.Table;

public class PanelGameTrayRating extends PanelGameTrayAbstract implements ListDataListener
	{
	
	// nombre maximal de lignes affichées sans barre de défilement
	private static final int NUM_LINES = 10;
	
	/**
	 * Composant précisant le score
	 */
	private ScrollBottomList list;
	/**
	 * Totals row below the list, refreshed from the scores model in actionInit and
	 * actionRoundFinished.
	 */
	private RendererScores footer;
	
	/**
	 * Bouton cliquable
	 */
	private ButtonIcon continuer;
	
	public PanelGameTrayRating ()
		{
		super(null);
		
		/*
		 * Transforme PanelPlayer en composant "score" en ajoutant une case
		 * vers le menu, et en orientant le texte.
		 */
		for (int i = 0; i < players.length; i++)
			players[i] = new PanelPlayer(i, false, false);
		// Seat 1's header component gets position 0 after all four are rebuilt for score display.
		players[1].setPosition(0);
		
		/*
		 * Ajoute les composants
		 */
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		/* ---------------------------------------------------------------------- MENU(LINK) -- */
		add(new JPanel()
			{
				{
				setLayout(null);
				setOpaque(false);
				// An unbounded width lets the bar span the panel, while equal minimum, preferred
				// and maximum sizes fix its height at 44.
				setPreferredSize(new Dimension(Integer.MAX_VALUE, 44));
				setMinimumSize(getPreferredSize());
				setMaximumSize(getPreferredSize());
				addMenuButton(this);
				}
			});
		
		add(Box.createVerticalStrut(20));
		
		/* ------------------------------------------------------------------------ SCORES LIST -- */
		list = new ScrollBottomList();
		list.getList().setModel(GUI.getModel().scores.getListModel());
		// Registering on the shared model makes each score change call resize, which keeps the
		// list's height at the number of rows shown.
		list.getList().getModel().addListDataListener(this);
		list.getList().setFixedCellWidth(RendererScores.WIDTH);
		list.getList().setFixedCellHeight(RendererScores.HEIGHT);
		list.getList().setOpaque(false);
		list.getList().setCellRenderer(new RendererScores());
		
		RendererScores header = new RendererScores(players);
		header.setDesign(RendererScores.HEADER);
		list.setColumnHeaderView(header);
		list.getColumnHeader().setOpaque(false);
		
		list.setOpaque(false);
		list.getViewport().setOpaque(false);
		list.setBorder(null);
		list.getViewport().setBorder(null);
		list.setViewportBorder(null);
		list.setHorizontalScrollBarPolicy(ScrollBottomList.HORIZONTAL_SCROLLBAR_NEVER);
		
		add(list);
		
		/* ---------------------------------------------------------------------- SCORES FOOTER -- */
		footer = new RendererScores();
		footer.setDesign(RendererScores.FOOTER);
		// Footer width is the list cell width so the totals columns line up with the rows; resize
		// adds the scrollbar width when one is present.
		footer.setPreferredSize(new Dimension(RendererScores.WIDTH, RendererScores.HEIGHT_FOOTER));
		footer.setMaximumSize(footer.getPreferredSize());
		add(footer);
		
		add(Box.createVerticalStrut(30));
		
		/* ------------------------------------------------------------------------ BOUTON CONTINUER -- */
		continuer = new ButtonIcon(ImageTools.getImageIcon("img/scores/button-continuer.png"));
		continuer.setRolloverIcon(ImageTools.getImageIcon("img/scores/button-continuer-over.png"));
		continuer.setDisabledIcon(ImageTools.getImageIcon("img/scores/button-continuer-disabled.png"));
		// The button stays disabled until actionRoundFinished enables it; its events come back to
		// actionPerformed here.
		continuer.setEnabled(false);
		continuer.addActionListener(this);
		
		add(new JPanel()
			{
				{
				setOpaque(false);
				setLayout(new BorderLayout());
				setMaximumSize(continuer.getPreferredSize());
				add(continuer, BorderLayout.CENTER);
				}
			});
		
		// Glue takes the leftover height so the stack stays at the top.
		add(Box.createVerticalGlue());
		
		// Sizes the list for whatever rows the model already holds at construction time.
		resize();
		}
	
	@Override public String getName ()
		{
		return "panelGameTrayRating";
		}
	
	@Override public void actionInit (Table table)
		{
		super.actionInit(table);
	
		footer.setRow(GUI.getModel().scores.getTotaux());
		footer.repaint();
		
		// The button is shown again here because actionRoundFinished may have hidden it at the end
		// of the previous table.
		continuer.setVisible(true);
		continuer.setEnabled(false);
		}
	
	@Override public void actionNewRound ()
		{
		super.actionNewRound();
		continuer.setEnabled(false);
		}
	
	@Override public void actionRoundFinished ()
		{
		super.actionRoundFinished();
		
		// MAJ total
		footer.setRow(GUI.getModel().scores.getTotaux());
		footer.repaint();
		
		// MAJ bouton
		if (GUI.getModel().me.getTable().isTableFinished()
			| GUI.getModel().me.getTable().getPlayerSize() < 4)
			continuer.setVisible(false);
		else
			continuer.setEnabled(true);
		
		/*
		 * Correctif en mode débug
		 */
		if (Debug.sendAutomaticReadyForNextRound
			&& GUI.getModel().me.getId() != 11)
			continuer.doClick();
		}
	
	@Override public void actionPlayerQuit (int position)
		{
		super.actionPlayerQuit(position);
		// A departure leaves the table short, so readying up is blocked.
		continuer.setEnabled(false);
		}
	
	@Override public void actionPerformed (ActionEvent e)
		{
		super.actionPerformed(e);
		
		if (e.getSource() == continuer)
			{
			// Disabling first stops a second click from sending a second ready message.
			continuer.setEnabled(false);
			GUI.getController().menuReadyForNextRound();
			}
		}
	
	
	/**
	 * Quand la liste des scores change :
	 * - ajuster la taille des composants
	 * - faire en sorte qu'il n'y ai pas la barre de scroll inutile
	 */
	@Override public void contentsChanged (ListDataEvent e)
		{
		resize();
		}
	
	@Override public void intervalAdded (ListDataEvent e)
		{
		resize();
		}
	
	@Override public void intervalRemoved (ListDataEvent e)
		{
		resize();
		}
	
	/**
	 * Ajuste la taille de la liste
	 */
	private void resize ()
		{
		// Example: with 13 rows, lines is 10 and the scrollbar width is added; with 4 rows, lines
		// is 4 and there is no offset, so no unused scrollbar appears.
		int lines = Math.min(list.getList().getModel().getSize(), NUM_LINES);
		int widthOffset = (list.getList().getModel().getSize() <= NUM_LINES)
			? 0
			: ScrollBottomList.getScrollBarWidth();
		// Height is the visible rows times the row height plus the header, and the maximum size is
		// set equal so BoxLayout does not stretch the list.
		list.setPreferredSize(new Dimension(RendererScores.WIDTH + widthOffset,
			lines * RendererScores.HEIGHT + RendererScores.HEIGHT_HEADER));
		list.setMaximumSize(list.getPreferredSize());
		footer.setPreferredSize(new Dimension(RendererScores.WIDTH + widthOffset, RendererScores.HEIGHT_FOOTER));
		footer.setMaximumSize(footer.getPreferredSize());
		}
	
	} // PanelGameTrayRating
