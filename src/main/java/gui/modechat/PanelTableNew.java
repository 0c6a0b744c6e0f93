/*
 * Builds the form for creating a table: a row of length choices and a row of minimum-level
 * choices, each a PanelSelect strip of toggle buttons, plus a create button that sends the chosen
 * keys to the controller. The constructor only places the two row titles.
 * setPanelTableNewComponent must then be called with the local player; it builds the strips and
 * the button from that player's paid status and level. Choosing the unranked length hides the
 * level row, and choosing any other length shows it.
 */
package gui.modechat;

import client.MVC.GUI;
import client.MVC.WhistModel;

import constants.Debug;

import gui.Fonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.swing.ButtonIcon;
import lib.swing.ButtonSelect;
import lib.swing.ImageTools;

import model.Player;

public class PanelTableNew extends JPanel implements ActionListener{


	private BufferedImage background;
	/** Image d'origine, d'où repart chaque redimensionnement */
	private BufferedImage backgroundOriginal;
	private Insets insets = new Insets(5, 5, 5, 5);

	private PanelSelect panelSelectLength;
	private PanelSelect panelSelectLevel;

	private ButtonIcon buttonCreate;

	private GridBagConstraints c3;

	/**
	 * Keys are the lengths sent to the controller and values are the button labels; insertion
	 * order gives the button order.
	 */
	private LinkedHashMap<Integer,String> lengths;

	private JLabel level;

	/**
	 * Maps a level index to its displayed rating. Key 0, labelled "0", is added in the constructor
	 * and so always comes first.
	 */
	private LinkedHashMap<Integer, String> levels = new LinkedHashMap<Integer,String>(3);

	public PanelTableNew(WhistModel whist)
	{
		background = ImageTools.getImage("img/tables/back.gif");
		backgroundOriginal = background;


		setName("paneltablenew");
		setBackground(new Color(230, 246, 254));
		setLayout(new GridBagLayout());

		JLabel length = new JLabel("Longueur");
		length.setFont(Fonts.BIG);
		length.setForeground(new Color(7, 76, 105));
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.anchor = GridBagConstraints.LINE_END;
		c1.insets = new Insets(15, 5, 5, 5);
		add(length, c1);

		
		level = new JLabel("Niveau");
		level.setFont(Fonts.BIG);
		level.setForeground(new Color(7, 76, 105));
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.anchor = GridBagConstraints.LINE_END;
		c2.insets = insets;
		add(level, c2);

		levels.put(0, "0");

		
	}

	public void setPanelTableNewComponent(Player p){
		// Unpaid players only get the unranked length (-1), which is then also the default. Paid
		// players also get 8, 12, 16 and 24, with 8 preselected.
		Boolean paid = p.hasPaid();
		lengths = new LinkedHashMap<Integer,String>(5);
		
		lengths.put(-1, "non-cotée");
		
		if(paid){
			
			lengths.put(8, "8");
			lengths.put(12, "12");
			lengths.put(16, "16");
			lengths.put(24, "24");

			panelSelectLength = new PanelSelect(lengths,8);
		}else{
			
			panelSelectLength = new PanelSelect(lengths,-1);
		}
		
		c3 = new GridBagConstraints();
		c3.gridx = 1;
		c3.gridy = 0;
		c3.anchor = GridBagConstraints.LINE_START;
		c3.insets = new Insets(15, 5, 5, 5);
		add(panelSelectLength, c3);

		//level	
		//à partir de la liste -> afficher les niveaux supérieurs
		
		Integer[] listlevel = new Integer[7];
		// Rating thresholds by index; index 0 is never read because the loop starts at 1.
		listlevel[1]= 1100;
		listlevel[2]= 1300;
		listlevel[3]=1450;
		listlevel[4]=1600;
		listlevel[5]=1700;
		listlevel[6]=1900;
		int levelUser = p.getLevel();
		int i =1;
		// Adds each threshold up to the player's level and stops at the first one above it. For
		// example, level 1350 adds 1:"1100" and 2:"1300", then stops at 1450; a level of 1900 or
		// more adds all six.
		while(listlevel.length > i && listlevel[i]<=levelUser ){
			System.out.println("i"+i+"$"+listlevel[i]);
			levels.put(i,listlevel[i]+"");
			i++;

		}

		
		// Key 0 is the default level choice.
		panelSelectLevel = new PanelSelect(levels,0);

		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 1;
		c4.gridy = 1;
		c4.anchor = GridBagConstraints.LINE_START;
		c4.insets = insets;
		add(panelSelectLevel, c4);
		//actions



		buttonCreate = new ButtonIcon(ImageTools.getImageIcon("img/tables/button_create.png"));
		buttonCreate.setPressedIcon(ImageTools.getImageIcon("img/tables/button_create_active.png"));
		buttonCreate.addActionListener(this);

		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 1;
		c5.gridy = 2;
		c5.anchor = GridBagConstraints.FIRST_LINE_START;
		c5.weighty = 1;
		c5.insets = insets;
		add(buttonCreate, c5);
		
		// Unpaid players can only pick the unranked length, so the level row starts hidden to
		// match. For paid players the default of 8 leaves it visible.
		if(!paid)
			showPanelSelectLevel(true);
		
		
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Rescaled only when the width changes, from backgroundOriginal and keeping the current
		// height.
		if (background.getWidth() != getWidth()) {
			background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
		}
		g.drawImage(background, 0, 0, this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==buttonCreate){
			
			// Action commands hold the map keys, not the labels. So minLevel is the level index
			// (for example "2" for 1300), and length is "-1", "8" and so on. Both strips have a
			// selected button here because their defaults (8 or -1, and 0) are keys of their maps
			// and a click always selects one.
			String minLevel =panelSelectLevel.selectedButton.getActionCommand();
			String level = "0";
			String length = panelSelectLength.selectedButton.getActionCommand();
			GUI.getController().menuCreateTable(length, level, minLevel);
		}
	}



	/**
	 * Horizontal strip of mutually exclusive ButtonSelects built from a key-to-label map; the
	 * current choice is kept in selectedButton.
	 */
	private class PanelSelect extends JPanel implements ActionListener {
		LinkedList<ButtonSelect> buttons;
		ButtonSelect selectedButton;

		/**
		 * def should be one of the keys; otherwise no button starts selected and selectedButton
		 * stays null until a click.
		 */
		public PanelSelect(LinkedHashMap<Integer,String> buttonValues, int def) {

			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
			this.setOpaque(false);
			this.buttons = new LinkedList<ButtonSelect>();

			int i = 0;

			String[] background = { "img/createtable/select_left.png", 
					"img/createtable/select_center.png", 
					"img/createtable/select_right.png", 
					"img/createtable/selected_left.png", 
					"img/createtable/selected_center.png", 
					"img/createtable/selected_right.png"};

			Color[] c = { new Color(55, 55, 55), new Color(7, 76, 105) };

			for (Map.Entry<Integer,String> entry : buttonValues.entrySet()) {
				ButtonSelect bs = new ButtonSelect(entry.getValue(), Fonts.NORMAL, background, c, true);
				bs.setPadding(0, 2, 1, 1);
				//si premier bouton
				if (i == 0) {
					// A left end cap goes before the first button and a separator after each
					// button but the last, so n buttons get n - 1 separators.
					add(new StartSelect());
				}
				//si dernier bouton alors symmétrique sinon intermédiaire
				if (i == buttonValues.size() - 1) {
					// The last button gets design 2 and all the others get design 4.
					bs.setDesign(2);
				} else {
					bs.setDesign(4);
				}

				add(bs);

				if (i < buttonValues.size() - 1){
					add(new InterSelect());
				}

				// The key, not the label, becomes the action command that PanelTableNew reads when
				// creating the table.
				bs.setActionCommand(Integer.toString(entry.getKey()));
				bs.addActionListener(this);

				if (def == entry.getKey()) {
					selectedButton = bs;
					bs.setSelected(true);
				}

				buttons.add(bs);

				i++;
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Désactiver l'ancien selectionné
			if (selectedButton != null) {
				// The previous choice is cleared first, so clicking the button that is already
				// selected simply selects it again.
				selectedButton.setSelected(false);
				selectedButton = null;
			}
			// Activer le bouton selectionné
			for (ButtonSelect bs : buttons) {
				if (e.getSource() == bs) {
					bs.setSelected(true);
					selectedButton = bs;
					break;
				}
			}

			String text = selectedButton.getText().trim();
			
			// Only the length strip has the unranked label, so a click in the level strip always
			// passes false and leaves the level row visible.
			showPanelSelectLevel(text.equals("non-cotée"));
			
		}
	}


	private class InterSelect extends JLabel {
		public InterSelect() {
			setIcon(ImageTools.getImageIcon("img/createtable/select_inter.png"));
			// A fixed 2 by 27 size, with equal minimum and maximum, keeps BoxLayout from
			// stretching the separator.
			setPreferredSize(new Dimension(2, 27));
			setMaximumSize(getPreferredSize());
			setMinimumSize(getPreferredSize());
		}
	}
	
	/**
	 * Needs setPanelTableNewComponent to have run, because panelSelectLevel is created there. true
	 * hides both the level strip and its title; false shows them.
	 */
	public void showPanelSelectLevel(Boolean b){
		if(b){
			if(Debug.VERBOSE_CLIENT) System.out.println("Click sur son cote");
			panelSelectLevel.setVisible(false);
			level.setVisible(false);
		}else{
			panelSelectLevel.setVisible(true);
			level.setVisible(true);
		}
	}

	
	
	private class StartSelect extends JLabel {
		public StartSelect() {
			// End cap with the same fixed 2 by 27 size as the separators, so BoxLayout does not
			// stretch it.
			setIcon(ImageTools.getImageIcon("img/createtable/select_left.png"));
			setPreferredSize(new Dimension(2, 27));
			setMaximumSize(getPreferredSize());
			setMinimumSize(getPreferredSize());
		}
	}
}
