/*
 * Shows one player at the game table as a name plate with avatar, name, fold count and mute mark,
 * optionally with a hover tooltip of rank, level and experience and a button to block or unblock
 * that player. The outer panel and its inner panels use null layouts, so each paintComponent
 * places its children with setBounds from their preferred sizes, mirrored by the Position.
 * loadPlayer fills the parts from a Player and remembers it; setAvatar, reloadPlayer,
 * profileUpdated and the block buttons all act on that remembered player. One Shower listener,
 * shared by the outer panel, the plate and the eject parts, shows or hides the tooltip and eject
 * panel on hover.
 */
package gui.modegame;

import client.MVC.GUI;

import gui.ButtonSimple;
import gui.Fonts;
import gui.UICoherence;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lib.swing.ImageTools;

import model.Player;
import model.Position;
import model.client.AvatarListener;
import model.client.AvatarLoader;
import model.client.CPlayer;
import model.client.Players;
import model.client.ProfileListener;

public class PanelPlayer extends JPanel implements AvatarListener, ProfileListener 
{
	private static final long serialVersionUID = -2665044970114870812L;
	
	/**
	 * The name plate always exists; tooltip and panelEject are created together only when the
	 * tooltip is active, so code elsewhere tests them for null.
	 */
	private PanelName name;
	private PanelTooltip tooltip;
	private PanelEject panelEject;
	/**
	 * Built from the constructor's int; isRight and isLeft decide which side the tooltip and
	 * avatar go to.
	 */
	private Position position;
	
	private boolean activeAttacker;
	/**
	 * Whether the eject panel may appear on hover, set by loadPlayer; showToolTip only shows it
	 * when this is true.
	 */
	private boolean ejectVisible;
	/**
	 * Player currently shown, or null before loadPlayer and after clear; setAvatar, reloadPlayer
	 * and the block buttons all depend on it.
	 */
	private Player player;
	
	/**
	 * Crée le panel représentant un joueur
	 * 
	 * @param position position du panel dans la vue
	 * @param activeTooltip <code>true</code> si le panel doit afficher un tooltip, 
	 * @param activeAttacker <code>true</code> si le panel dénotant d'un attaquant est affiché
	 */
	public PanelPlayer(int position, boolean activeTooltip, boolean activeAttacker)
	{
		super();
		this.activeAttacker = activeAttacker;
		this.player = null;
		
		setPreferredSize(new Dimension(300, 100));
		setLayout(null);
		setOpaque(false);
		
		this.position = new Position(position);
		
		// One listener for the outer panel, the plate and the eject parts, so moving between them
		// can keep the tooltip open.
		Shower listener = new Shower(this);
		
		if(activeTooltip)
		{
			addMouseListener(listener);
			
			panelEject = new PanelEject(listener);
			panelEject.setVisible(false);
			add(panelEject);
			
			tooltip = new PanelTooltip();
			tooltip.setVisible(false);
			add(tooltip);
		}
		
		name = new PanelName(listener);
		add(name);
		
		// Registers for profile changes so that profileUpdated can reload the shown player.
		GUI.getModel().profile.addListener(this);
	}
	
	/**
	 * Dessine le panneau
	 */
	protected void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		
		int xName, xTooltip;
		
		// On the right the tooltip sits left of the plate, overlapping it by 5 px; elsewhere the
		// tooltip starts 5 px before the plate's right edge.
		if(position.isRight())
		{
			xName = (tooltip != null) ? tooltip.getPreferredSize().width-5 : 0;
			xTooltip = 0;
		}
		else
		{
			xName = 0;
			xTooltip = name.getPreferredSize().width-5;
		}
		
		int xEject = xName;
		// A 5 px top offset only when a tooltip exists; the eject panel sits right under the plate
		// and is at least as wide as it.
		int yName = (tooltip != null) ? 5 : 0;
		int yEject = yName + name.getPreferredSize().height;
		
		name.setBounds(xName, yName, name.getPreferredSize().width, name.getPreferredSize().height);
		
		if(panelEject != null && panelEject.isVisible())
		{
			panelEject.setSize(Math.max(panelEject.getPreferredSize().width, name.getPreferredSize().width), panelEject.getPreferredSize().height);
			panelEject.setLocation(xEject, yEject);	
		}
		
		if(tooltip != null && tooltip.isVisible())
			tooltip.setBounds(xTooltip, 0, tooltip.getPreferredSize().width, tooltip.getPreferredSize().height);
	}
	
	public Dimension getPreferredSize()
	{
		// With a tooltip, e.g. a plate 159 wide and 50 high beside the 112×70 tooltip, the width
		// is 159+112-5 = 266 and the height the larger of 50+8+eject height+5 and 70+30 = 100.
		if(tooltip != null)
			return new Dimension(name.getPreferredSize().width+tooltip.getPreferredSize().width-5,
					Math.max(name.getPreferredSize().height+2*4+panelEject.getPreferredSize().height+5, tooltip.getPreferredSize().height+30));
		
		return name.getPreferredSize();
	}
	
	public Dimension getVisibleSize() 
	{
		// Only the plate, without the tooltip or eject panel.
		return name.getPreferredSize();
	}
	
	public int getNameWidth() 
	{
		// Width of the name text alone, not of the whole plate.
		return name.name.getPreferredSize().width;
	}
	
	public int getTooltipGap()
	{
		// The plate's x offset when placed on the right, the same value paintComponent uses.
		return (tooltip != null) ? tooltip.getPreferredSize().width-5 : 0;
	}
	
	private void showToolTip(boolean shown)
	{
		if(tooltip != null)
			tooltip.setVisible(shown);
		
		if(panelEject != null)
			panelEject.setVisible(ejectVisible & shown);
		
		if(tooltip != null | panelEject != null)
			repaint();
	}
	
	public void setPosition(int position) 
	{
		// No repaint here; the next paint uses the new side, but the tooltip background chosen in
		// its constructor is not changed.
		this.position = new Position(position);
	}
	
	public void reloadPlayer()
	{
		if(player != null)
			loadPlayer(player);
	}
	
	public void loadPlayer(Player player)
	{
		this.player = player;
		
		if(tooltip != null)
			tooltip.loadPlayer(player);
		
		// The block button is offered only if the eject panel exists, the player is not the local
		// user and the local user is at a table.
		ejectVisible = panelEject != null & player.getId() != GUI.getModel().me.getId() & GUI.getModel().me.getTable() != null;
		if(ejectVisible)
			panelEject.loadPlayerKick(player);
		
		// A fold count of -1 hides the folds label until setFolds is called with a real count.
		setFolds(-1);
		
		// & binds tighter than &&, so both tables must be non-null before their ids are compared;
		// only a player at the same table gets an avatar loaded, others show the quit avatar.
		if(player.getTable() != null & GUI.getModel().me.getTable() != null && GUI.getModel().me.getTable().getId() == player.getTable().getId())
		{
			new AvatarLoader(this, player.getId());
			name.name.setForeground(Color.white);
		}
		else
		{
			setQuit();
			name.name.setForeground(Color.white);
		}
		
		// Names are shortened to 15 characters when the attacker display is on, else to 11.
		String labelName = (activeAttacker) ? player.getShortUsername(15) : player.getShortUsername(11);
		
		if(!player.isMuted())
			name.mute.setVisible(false);
		else
			name.mute.setVisible(true);
		
		name.name.setText(labelName);
		UICoherence.decorateBlock(name.name, false, player.getId(), labelName, "");
		
		// Recomputes the plate width from the new text.
		name.resize();
	}

	@Override
	public void setAvatar(ImageIcon avatar, int id) 
	{
		// Un avatar arrivé après le changement de joueur est ignoré.
		if(player != null && player.getId() == id)
			name.avatar = avatar;
		// Repaints either way, so an ignored avatar leaves the current one drawn.
		repaint();
	}
	
	public void setAttacker(boolean isAttacker) 
	{
		// Without the attacker display the flag is never set, so the blue background never
		// appears.
		if(activeAttacker)
		{
			name.isAttacker = isAttacker;
			repaint();
		}
	}
	
	public void setFolds(int folds) 
	{
		// 0 or 1 gives "pli", 2 or more "plis"; -1 hides the label.
		String label = (folds <= 1) ? " pli" : " plis";
		name.folds.setText(folds+label);
		name.folds.setVisible(folds != -1);
		repaint();
	}
	
	public void setQuit()
	{
		name.avatar = Players.getAvatarQuit();
		repaint();
	}

	/**
	 * Resets the plate, tooltip and block flag and forgets the player, so later avatars are
	 * ignored and reloadPlayer does nothing; no repaint is requested here.
	 */
	public void clear() 
	{
		name.name.setText("");
		name.folds.setVisible(false);
		name.isAttacker = false;
		
		if(tooltip != null)
			tooltip.reset();
		
		ejectVisible = false;
		
		name.avatar = Players.getNoAvatar();
		player = null;
	}
	
	@Override
	public void profileUpdated(final Player player) 
	{
		// Only a profile with the same id as the shown player triggers a reload, which is handed
		// to GUI.runOnEDTAndWait.
		if(this.player != null && this.player.getId() == player.getId())
		{
			GUI.runOnEDTAndWait(new Runnable()
			{
				public void run()
				{
					loadPlayer(player);
				}
			});
			
		}
	}
	
	/*********************************
	 * Classe privée : PanelName
	 *********************************/
	private class PanelName extends JPanel
	{
		private static final long serialVersionUID = 960266401830530411L;
		
		private JLabel name;
		private JLabel folds;
		private JLabel mute;
		
		private ImageIcon avatar;
		private ImageIcon blueLeft;
		private ImageIcon blueRight;
		private ImageIcon imgMuted;
		/**
		 * Working copy of the attacker background's center piece, rescaled to the plate width.
		 */
		private BufferedImage blueCenter;
		/** Centre d'origine, d'où repart chaque redimensionnement */
		private BufferedImage blueCenterOriginal;
		
		private boolean isAttacker;
		
		public PanelName(Shower listener)
		{
			setLayout(null);
				
			if(listener != null)
				addMouseListener(listener);
			
			blueLeft = ImageTools.getImageIcon("img/game/user_blue_left.png");
			blueCenter =ImageTools.getImage("img/game/user_blue_center.png");
			blueCenterOriginal = blueCenter;
			blueRight = ImageTools.getImageIcon("img/game/user_blue_right.png");
		
			imgMuted = ImageTools.getImageIcon("img/game/mute.png");
			mute = new JLabel();
			mute.setIcon(imgMuted);
			mute.setVisible(true);
			add(mute);
			
			name = new JLabel();
			name.setFont(Fonts.HUGE);
			name.setForeground(Color.white);
			add(name);
			

			folds = new JLabel();
			folds.setFont(Fonts.NORMAL);
			folds.setForeground(Color.white);
			add(folds);
			
			avatar = Players.getNoAvatar();
			resize();
		}
		
		private void resize()
		{
			// Width is the wider of name and folds plus 59: 53 px before the text and a 6 px right
			// cap, e.g. a 100 px name gives a 159 px plate.
			int height  = 50;
			int width = Math.max(name.getPreferredSize().width, folds.getPreferredSize().width) + 59;
			setPreferredSize(new Dimension(width, height));
		}
		
		protected void paintComponent(Graphics g)
		{
			if(isAttacker)
			{
				// Rescales from the original only when the plate width changes, stretching the
				// center between the two 6 px caps.
				if(blueCenter.getWidth() != (getWidth()-2*6))
					blueCenter = ImageTools.scale(blueCenterOriginal, getWidth()-2*6, blueCenter.getHeight());
				
				blueLeft.paintIcon(this, g, 0, 0);
				g.drawImage(blueCenter, 6, 0, this);
				blueRight.paintIcon(this, g, getWidth()-6, 0);
			}
			
			int xName, yName, xFolds, xAvatar;
			
			// On the left the avatar and texts are mirrored against the right edge: for a 159 px
			// plate and a 100 px name, the avatar is at 113 and the name at 159-100-53 = 6.
			if(position.isLeft())
			{
				int width = getWidth();
				xAvatar = width - 46;
				xName =  width - name.getPreferredSize().width - 53;
				xFolds = width - folds.getPreferredSize().width - 53;
			}
			else
			{
				xAvatar = 6;
				xFolds = xName = 47+6;
			}
			
			// The name moves down to y 15 when the folds label at y 28 is hidden.
			yName = (folds.isVisible()) ? 5 : 15;
			
			avatar.paintIcon(this, g, xAvatar, 4);
			// The mute icon is laid over the avatar's corner.
			mute.setBounds(xAvatar, 4, mute.getPreferredSize().width, mute.getPreferredSize().height);
			name.setBounds(xName, yName, name.getPreferredSize().width, name.getPreferredSize().height);
			folds.setBounds(xFolds, 28, folds.getPreferredSize().width, folds.getPreferredSize().height);
		}
	}
	/***********************************
	 * Classe privée : PanelTooltip
	 ***********************************/
	private class PanelTooltip extends JPanel
	{
		private static final long serialVersionUID = -8471778451212526843L;
		
		private ImageIcon background;
		private JLabel[] info;
		
		public PanelTooltip()
		{
			super();
			setPreferredSize(new Dimension(112, 70));
			setMinimumSize(getPreferredSize());
			setMaximumSize(getPreferredSize());
			setLayout(null);
			
			// The background is picked once here from the side at construction time.
			String icon = (position.isRight()) ? "img/game/tooltip2.png" : "img/game/tooltip.png";
			background = ImageTools.getImageIcon(icon);
			
			info = new JLabel[3];
			info[0] = new JLabel();
			info[1] = new JLabel();
			info[2] = new JLabel();
			
			for(int i=0; i< info.length; i++)
			{
				add(info[i]);
				info[i].setFont(Fonts.SMALL);
				info[i].setForeground(Color.white);
			}
		}
		
		protected void paintComponent(Graphics g)
		{
			background.paintIcon(this, g, 0, 0);
			
			// The rank icon is centered and shifted 3 px by side; level and experience lines start
			// at a side-dependent margin.
			int margin = (position.isRight()) ? 8 : 15;
			int offset = (position.isRight()) ? -3 : 3;
			info[0].setSize(info[0].getPreferredSize());
			info[0].setLocation((getWidth()-info[0].getPreferredSize().width)/2+offset, 6);
			info[1].setBounds(margin, 28, info[1].getPreferredSize().width, info[1].getPreferredSize().height);
			info[2].setBounds(margin, 46, info[2].getPreferredSize().width, info[2].getPreferredSize().height);
		}
		
		public void loadPlayer(Player player)
		{
			info[0].setIcon(CPlayer.getRankIcon(player));
			info[1].setText("Niveau: "+player.getLevel());
			info[2].setText("Exp.: "+player.getExperience());
		}
		
		public void reset()
		{
			for(int i=0; i<info.length; i++)
			{
				info[i].setText("");
				info[i].setIcon(null);
			}
		}
	}
	/*************************************
	 * Classe privée : PanelEject
	 *************************************/
	private class PanelEject extends JPanel implements ActionListener
	{
		private static final long serialVersionUID = 542701556459721401L;
		
		/**
		 * Only one of the two buttons is visible at a time, as chosen by loadPlayerKick.
		 */
		private ButtonSimple block, deblock;
		
		public PanelEject(MouseListener listener)
		{
			setLayout(null);
			
			block = new ButtonSimple("Bloquer");
			if(listener != null)
			{
				// The hover listener is also on the buttons so that pointing at them keeps the
				// tooltip open.
				addMouseListener(listener);
				block.addMouseListener(listener);
			}
			block.addActionListener(this);
			add(block);
			
			deblock = new ButtonSimple("Débloquer");
			deblock.setVisible(false);
			if(listener != null)
				deblock.addMouseListener(listener);
			deblock.addActionListener(this);
			add(deblock);
			
			setPreferredSize(new Dimension(block.getPreferredSize().width, block.getPreferredSize().height+5));
		}
		
		protected void paintComponent(Graphics g)
		{
			if(block.isVisible())
			{
				block.setSize(block.getPreferredSize());
				block.setLocation((getSize().width-block.getPreferredSize().width)/2, 5);
			}
			
			if(deblock.isVisible())
			{
				deblock.setSize(deblock.getPreferredSize());
				deblock.setLocation((getSize().width-deblock.getPreferredSize().width)/2, 5);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// Swaps the visible button and its preferred size, asks the controller to block or
			// unblock, then reloadsthe player so loadPlayerKick recomputes the buttons from the
			// blocked list.
			if(e.getSource() == block & player != null)
			{
				block.setVisible(false);
				deblock.setVisible(true);
				setPreferredSize(new Dimension(deblock.getPreferredSize().width, deblock.getPreferredSize().height+5));
				GUI.getController().menuBlock(player);
				loadPlayer(player);
			}
			else if(e.getSource() == deblock & player != null)
			{
				deblock.setVisible(false);
				block.setVisible(true);
				setPreferredSize(new Dimension(block.getPreferredSize().width, block.getPreferredSize().height+5));
				GUI.getController().menuDeblock(player);
				loadPlayer(player);
			}
		}
		
		public boolean contains(Point p) 
		{
			// Counts a point as inside when the panel or a visible button contains it; mouseExited
			// uses this to tell whether the pointer went onto the eject area.
			return super.contains(p) | (block.isVisible() && block.contains(p)) | (deblock.isVisible() && deblock.contains(p));
		}
		
		public void loadPlayerKick(Player p)
		{
			// Each button is visible only when the local user is known; block if the player is not
			// in the blocked list, unblock if it is.
			block.setVisible(GUI.getModel().me != null && !GUI.getModel().me.getBlocked().contains(p.getId()));
			deblock.setVisible(GUI.getModel().me != null && GUI.getModel().me.getBlocked().contains(p.getId()));
		}
		
	}
	
	/**************************
	 * Classe privée Shower
	 * 
	 * Écouteur des évènement de la souris
	 *************************/
	private class Shower implements MouseListener
	{
		private JPanel parent;
		
		public Shower(JPanel parent)
		{
			this.parent = parent;
		}
		
		
		public void mouseEntered(MouseEvent e) 
		{
			// Entering the plate or any eject part shows the tooltip.
			if((e.getSource() == name | (panelEject != null &&  (e.getSource() == panelEject |e.getSource() == panelEject.block | e.getSource() == panelEject.deblock))))
				showToolTip(true);
		}
		
		public void mouseExited(MouseEvent e)
		{
			// Leaving the name toward the eject panel keeps the tooltip open, and leaving the
			// eject panel always hides it. The point is taken in the eject panel's coordinates.
			Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), panelEject);
			
			if((e.getSource() == name | e.getSource() == parent) & !(panelEject != null && panelEject.contains(p)))
				showToolTip(false);
			else if(panelEject != null && (e.getSource() == panelEject |e.getSource() == panelEject.block | e.getSource() == panelEject.deblock))
				showToolTip(false);
		}

		/**
		 * Clicks and presses need no handling; only entering and leaving drive the tooltip.
		 */
		public void mouseClicked(MouseEvent e) 
		{
			
		}

		public void mousePressed(MouseEvent e) 
		{
			
		}

		public void mouseReleased(MouseEvent e) 
		{
			
		}
	}
}
