package gui.modegame;

import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import lib.swing.ButtonSelect;

/**
 * Holds the latest bid as a highlighted label and pushes older bids into a list model.
 */
public class PanelProposal 
{
	private static final String[] background = { "img/game/bids/prop_left.png", "img/game/bids/prop_center.png", "img/game/bids/prop_right.png"};
	private static final String[] backgroundOld= { "img/game/bids/prop_old_left.png", "img/game/bids/prop_old_center.png", "img/game/bids/prop_old_right.png"};
	private static final Color[] colors = {Color.white, Color.white};
	
	private int position;
	
	private LabelProposal last;
	private JList list;
	private DefaultListModel model;
	
	/**
	 * Crée un nouveau panel permettant de mettre en avant la dernière proposition faite et d'empiler les précédentes dans un JList.
	 * 
	 * @param position la position du composant dans la vue (1: droite, sinon gauche)
	 */
	public PanelProposal(int position)
	{
		this.position = position;
		
		// Starts with a null text, so the first addProp archives nothing; clear later sets it back
		// to null.
		last = new LabelProposal(null, Fonts.NORMAL, background);
		last.setVisible(false);
		
		list = new JList();
		list.setOpaque(false);
		list.setCellRenderer(new RendererProposal());
		
		model = new DefaultListModel();
		list.setModel(model);
	}
	
	
	public ButtonSelect getLastProp()
	{
		return last;
	}
	
	public JList getList()
	{
		return list;
	}
	
	public void addProp(String prop)
	{
		// A null text means nothing has been shown since creation or clear, so no previous bid is
		// archived.
		if(last.getText() != null)
		{
			model.addElement(last.getText());
		}
		
		// The padding widens the label around the bid text.
		last.setText("    "+prop+"    ");
		last.setVisible(true);
	}
	
	public void clear()
	{
		model.removeAllElements();
		
		last.setText(null);
		last.setVisible(false);
	}
	
	
	private class LabelProposal extends ButtonSelect
	{
		public LabelProposal(String bid, Font font, String[] background)
		{
			super(bid == null ? null : "   "+bid+"   ", font, background, colors, false);
			setDesign(3);
		}
	}
	
	private class RendererProposal extends JPanel implements ListCellRenderer
	{
		private LabelProposal prop;
		
		public RendererProposal()
		{
			setOpaque(false);
			setLayout(new BorderLayout());
			
			prop = new LabelProposal(null, Fonts.SMALL, backgroundOld);
			// With position 1 the archived bids line up at the line end, otherwise at the line
			// start.
			if(position == 1)
				this.add(prop, BorderLayout.AFTER_LINE_ENDS);
			else
				this.add(prop, BorderLayout.BEFORE_LINE_BEGINS);
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
		{
			// The same renderer instance is reused for every row; only its text changes.
			prop.setText((String)value);
			return this;
		}
		
	}

}
