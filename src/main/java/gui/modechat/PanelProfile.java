/*
 * Shows one player's profile: name, avatar, level, experience and rank icon, with buttons to
 * block, unblock, mute, unmute or join that player's table. List selections (valueChanged) and
 * model profile updates (profileUpdated) both lead to setProfile. setProfile fills the labels,
 * starts an avatar load that answers through setAvatar, and decides from the local player
 * (GUI.getModel().me) and the shown player's table which buttons and status line appear. Button
 * clicks go to the controller in actionPerformed, which then calls setProfile again. The header
 * button collapses the panel to its title bar through showAll, a flag that setProfile also reads.
 */
package gui.modechat;

import client.MVC.GUI;

import gui.ButtonSimple;
import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;
import lib.swing.PaintableBackgroundPanel;

import model.Player;
import model.client.AvatarListener;
import model.client.AvatarLoader;
import model.client.CPlayer;
import model.client.ProfileListener;

public class PanelProfile extends JPanel implements ListSelectionListener,
		AvatarListener, ActionListener, ProfileListener {
	private static final long serialVersionUID = -2898232887409096197L;
    /**
     * Heights in pixels: the expanded panel is HEIGHT_MAX, plus HEIGHT_NORTH_SOUTH when a block or
     * unblock button adds a row, so it is 125 or 158; HEIGHT_SOUTH is the base height of the
     * button area.
     */
    private final static int HEIGHT_MIN = 23;
    private final static int HEIGHT_SOUTH  = 40;
    private final static int HEIGHT_NORTH_SOUTH = 33;
    private final static int HEIGHT_MAX = 125;
    /**
     * upIcon is shown on the header button while the panel is collapsed, downIcon while it is
     * expanded.
     */
    private final static ImageIcon upIcon = ImageTools.getImageIcon("img/userlist/bt2.jpg");
    private final static ImageIcon downIcon = ImageTools.getImageIcon("img/userlist/bt1.jpg");

	private Player profile;
	private JPanel northPanel;
	private JPanel southPanel;
	private JPanel centerCenterPanel;
	private PaintableBackgroundPanel centerPanel;
	private JLabel name;
	private JLabel avatar;
	private JLabel level;
	private JLabel experience;
	private JLabel rank;
	private JLabel southLabel;
	private BufferedImage background = ImageTools.getImage("img/userlist/sidebar_h1_back.gif");
	private BufferedImage backgroundProfile = ImageTools.getImage("img/userlist/profile_back.png");
	private ButtonIcon close;
	private ButtonSimple join;
	private ButtonSimple block;
	private ButtonSimple deblock;
	private ButtonSimple mute;
	private ButtonSimple unmute;
	/**
	 * True while the panel is expanded; the join button and status label only show then, and the
	 * preferred height depends on it.
	 */
	private boolean showAll;

	public PanelProfile() {
		super();
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(225, HEIGHT_MAX));
		// North Panel
		northPanel = new PaintableBackgroundPanel(background);
		northPanel.setPreferredSize(new Dimension(225, 23));
		northPanel.setLayout(new BorderLayout());
		name = new JLabel("Profil");
		name.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		name.setFont(Fonts.NORMAL);
		northPanel.add(name, BorderLayout.CENTER);
		close = new ButtonIcon(downIcon);
		close.addActionListener(this);
		northPanel.add(close, BorderLayout.LINE_END);
		add(northPanel, BorderLayout.PAGE_START);
		// Center Panel
		centerPanel = new PaintableBackgroundPanel(backgroundProfile);
		centerPanel.setPosition(-2);
		centerPanel.setLayout(new BorderLayout());
		avatar = new JLabel();
		avatar.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 4));
		centerPanel.add(avatar, BorderLayout.LINE_START);
		centerCenterPanel = new JPanel();
		centerCenterPanel.setOpaque(false);
		centerCenterPanel.setPreferredSize(new Dimension(225, 62));
		centerCenterPanel.setLayout(new BorderLayout());
		level = new JLabel();
		level.setFont(Fonts.NORMAL);
		level.setBorder(BorderFactory.createEmptyBorder(14, 4, 0, 4));
		centerCenterPanel.add(level, BorderLayout.PAGE_START);
		experience = new JLabel();
		experience.setFont(Fonts.NORMAL);
		experience.setBorder(BorderFactory.createEmptyBorder(0, 4, 14, 4));
		centerCenterPanel.add(experience, BorderLayout.PAGE_END);
		centerPanel.add(centerCenterPanel, BorderLayout.CENTER);
		rank = new JLabel();
		rank.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		centerPanel.add(rank, BorderLayout.LINE_END);
		add(centerPanel, BorderLayout.CENTER);
		// South Panel
		southPanel = new JPanel() {
			private static final long serialVersionUID = 4908329456148243068L;

			// southPanel has a null layout, so its children are placed by hand on every paint;
			// offset becomes 33 when a block or mute type button takes the top row, which pushes
			// join or the label down. Example: with width 225 and a mute button 75 wide, x =
			// (225-75)/6 = 25.
			@Override protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				int offset = 0;
				// block and deblock can never both show, since one requires the id to be absent
				// from the blocked list and the other present; the same holds for mute and unmute,
				// so each else branch just picks the visible one.
				if(block.isVisible()) {
					block.setSize(block.getPreferredSize());
					block.setLocation(this.getWidth()
							- block.getPreferredSize().width - 20, 7);
					offset = HEIGHT_NORTH_SOUTH;
				} else if(deblock.isVisible()) {
					deblock.setSize(deblock.getPreferredSize());
					deblock.setLocation(
							this.getWidth()
							- deblock.getPreferredSize().width - 20, 7);
					offset = HEIGHT_NORTH_SOUTH;
				}
				if(mute.isVisible()) {
					mute.setSize(mute.getPreferredSize());
					mute.setLocation((this.getWidth()
							- mute.getPreferredSize().width)/6, 7);
					offset = HEIGHT_NORTH_SOUTH;
				} else if(unmute.isVisible()) {
					unmute.setSize(unmute.getPreferredSize());
					unmute.setLocation(
							(this.getWidth()
							- unmute.getPreferredSize().width)/6, 7);
					offset = HEIGHT_NORTH_SOUTH;
				}
				if(join.isVisible()) {
					join.setSize(join.getPreferredSize());
					join.setLocation((this.getWidth()
									  - join.getPreferredSize().width)/2, 7+offset);
					// join and the status label use the same spot, so a visible join hides the
					// label.
					southLabel.setVisible(false);
				} else if (southLabel.isVisible()) {
					southLabel.setSize(southLabel.getPreferredSize());
					southLabel.setLocation((this.getWidth()
											- southLabel.getPreferredSize().width)/2, 12+offset);
				}
			}
		};
		southPanel.setLayout(null);
		southPanel.setPreferredSize(new Dimension(225, HEIGHT_SOUTH));
		block = new ButtonSimple("Bloquer");
		block.addActionListener(this);
		block.setVisible(false);
		southPanel.add(block);
		mute = new ButtonSimple("Chat Off");
		mute.addActionListener(this);
		mute.setVisible(false);
		southPanel.add(mute);
		unmute = new ButtonSimple("Chat On");
		unmute.addActionListener(this);
		unmute.setVisible(false);
		southPanel.add(unmute);
		deblock = new ButtonSimple("Débloquer");
		deblock.addActionListener(this);
		deblock.setVisible(false);
		southPanel.add(deblock);
		join = new ButtonSimple("Rejoindre sa table");
		join.setVisible(false);
		join.addActionListener(this);
		southPanel.add(join);
		southLabel = new JLabel(ImageTools.getImageIcon("img/userlist/card.png"));
		southLabel.setFont(Fonts.NORMAL);
		southLabel.setVisible(false);
		southPanel.add(southLabel);
		southPanel.setBackground(Color.white);
		add(southPanel, BorderLayout.PAGE_END);
		showAll = true;
		// Registered last, after every component exists, because an update calls setProfile, which
		// touches all of them.
		GUI.getModel().profile.addListener(this);
	}

	// when we have a selection in the playerList
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so only the final selection changes the profile.
		if (!e.getValueIsAdjusting()) {
			// Assumes the event source is a DefaultListSelectionModel; any other source throws
			// ClassCastException.
			DefaultListSelectionModel lsm = (DefaultListSelectionModel) e
					.getSource();
			if (!lsm.isSelectionEmpty()) {
				setVisible(true);
				// Scans only the changed index range and shows the first index that is still
				// selected and inside the list model; an empty selection hides the whole panel
				// instead.
				for (int i = e.getFirstIndex(); i <= e.getLastIndex(); i++) {
					if (lsm.isSelectedIndex(i)
						& i >= 0
						& i < GUI.getModel().players.getListModel()
							.getSize()) {
						setProfile(GUI.getModel().players.getListModel()
									.getElementAt(i));
						return;
					}
				}
			} else {
				setVisible(false);
			}
		}
	}

	public void profileUpdated(Player player) {
		// Refreshes when the update is about the shown player or anyone at the same table,
		// compared by table id, because the join button and game status depend on the table;
		// nothing happens before a first profile is set.
		if (profile != null
				&& (player.getId() == profile.getId() | (player.getTable() != null
						&& profile.getTable() != null && player.getTable()
						.getId() == profile.getTable().getId()))) {
			setProfile(profile);
		}
	}

	public void setProfile(Player player) {
		profile = player;
		// Starts an avatar load for this id with this panel as listener; the image returns through
		// setAvatar.
		new AvatarLoader(this, player.getId());
		this.name.setText(player.getShortUsername(18));
		this.name.setForeground(Color.black);
		this.level.setText("Niveau: " + player.getLevel());
		this.experience.setText("Exp.: " + player.getExperience());
		rank.setIcon(CPlayer.getRankIcon(player));
		// block needs a local player who has not blocked this id and is not viewing himself;
		// deblock only needs the id in the blocked list; mute and unmute are for an admin viewing
		// someone else, with mute also excluding muted players and admins.
		block.setVisible(GUI.getModel().me != null
						 && !GUI.getModel().me.getBlocked().contains(
								player.getId())
						 && GUI.getModel().me.getId() != player.getId());
		deblock.setVisible(GUI.getModel().me != null
						   && GUI.getModel().me.getBlocked().contains(
								player.getId()));
		mute.setVisible(GUI.getModel().me != null
						&& GUI.getModel().me.isAdmin()
						&& GUI.getModel().me.getId() != player.getId()
						&& !player.isMuted()
						&& !player.isAdmin());
		unmute.setVisible(GUI.getModel().me != null
						  && GUI.getModel().me.isAdmin()
						  && GUI.getModel().me.getId() != player.getId()
						  && player.isMuted());
		boolean hasLevel = false;
		if (player.getTable() != null) {
			int minlevel = player.getTable().getMinlevel();
			// Maps the table's minimum level index, 0 to 6, to the level the local player needs.
			// Example: minlevel 2 gives "1300", so a local player at level 1250 gets hasLevel
			// false; a table whose length is -1 skips this check.
			LinkedHashMap<Integer,String> levels = new LinkedHashMap<Integer,String>(3);
			levels.put(0, "0");
			levels.put(1, "1100");
			levels.put(2, "1300");
			levels.put(3, "1450");
			levels.put(4, "1600");
			levels.put(5, "1700");
			levels.put(6, "1900");
			hasLevel = player.getTable().getLength() == -1 ? true
					: GUI.getModel().me != null
						&& Integer.parseInt(levels.get(minlevel)) <= GUI.getModel().me.getLevel();
		}
		// True when the shown player is someone other than the local
		// player. As above, with no local player (me null) the flags that read it are false.
		Boolean isOther = GUI.getModel().me != null && player.getId() != GUI.getModel().me.getId();
		// Requires the shown player to have a table, then holds when the local player has paid or
		// that table's length is -1.
		Boolean paid = player.getTable() != null && GUI.getModel().me != null
			&& (GUI.getModel().me.hasPaid() || player.getTable().getLength() == -1);
		Boolean notReady = GUI.getModel().me != null && !GUI.getModel().me.isReady();
		// True while the table still has a free seat (under 4 players) and has not started.
		Boolean hasFreeSeat = player.getTable() != null
			&& player.getTable().getPlayerSize() < 4
			&& !player.getTable().wasReady();
		Boolean notInTable = GUI.getModel().me != null && GUI.getModel().me.getTable() == null;

		// All six flags must hold; join shows only while expanded, and its action command carries
		// the table id that actionPerformed parses back.
		if (isOther & notReady & hasFreeSeat & paid & hasLevel & notInTable) {
			join.setVisible(showAll);
			join.setActionCommand(Integer.toString(player.getTable().getId()));
		} else {
			join.setVisible(false);
		}
		if (player.getTable() != null && player.getTable().wasReady()) {
			// Example: with 2 of 8 rounds played the label reads "En cours : 3/8 donnes."; from 8
			// played on it reads "Partie finie.".
			if (player.getTable().getNumRoundPlayed() >= player.getTable().getLength()) {
				southLabel.setText("Partie finie.");
			} else {
				southLabel.setText("En cours : "
								   + (player.getTable().getNumRoundPlayed()+1)
								   + "/"
								   + player.getTable().getLength()
								   + " donnes.");
			}
			southLabel.setVisible(showAll);
		} else {
			southLabel.setVisible(false);
		}
		// The button area is 40 high when neither block nor deblock shows, otherwise 40 + 33 = 73;
		// mute and unmute do not change it.
		southPanel.setPreferredSize(new Dimension(225, (block.isVisible() ^ true) & (deblock.isVisible() ^ true) ? HEIGHT_SOUTH : HEIGHT_SOUTH+HEIGHT_NORTH_SOUTH));
		// Collapsed, the panel is only as tall as the header background image.
		setPreferredSize(new Dimension(180,
			showAll ? (block.isVisible() | deblock.isVisible()) ?
			HEIGHT_MAX + HEIGHT_NORTH_SOUTH : HEIGHT_MAX : background.getHeight()));
		repaint();
	}

	public void setAvatar(ImageIcon avatar, int id) {
		// Un avatar arrivé après le changement de profil est ignoré.
		if (profile == null || profile.getId() != id)
			return;
		// Takes the icon's string form as a URL and downloads the image again with explicit
		// User-Agent and charset headers, on whatever thread calls this method.
		String fullUrlPath = avatar.toString();
		try {
			URL url = new URL(fullUrlPath);
			URLConnection urlConn = url.openConnection();
			urlConn.addRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
			urlConn.setRequestProperty("Accept-Charset", "UTF-8");
			urlConn.connect();
			InputStream urlStream = urlConn.getInputStream();
			BufferedImage img = ImageIO.read(urlStream);
			urlStream.close();
			// ImageIO rend null pour un contenu qui n'est pas une image : l'avatar reste le même.
			if (img != null)
				this.avatar.setIcon(new ImageIcon(img));
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The header button toggles between expanded and collapsed.
		if(e.getSource() == close) {
			showAll(!showAll);
		} else if (e.getSource() == join) {
			// join is hidden at once so it cannot be clicked again before the next setProfile.
			join.setVisible(false);
			GUI.getController().menuJoinTable(Integer.parseInt(join.getActionCommand()));
		} else if (e.getSource() == block) {
			// After each controller call, setProfile recomputes which buttons show, and the user
			// list and open-table panels are repainted to reflect the new block or mute state.
			GUI.getController().menuBlock(profile);
			setProfile(profile);
			GUI.getInstance().repaintPanel(GUI.PANELUSERS);
			GUI.getInstance().repaintPanel(GUI.PANELTABLEOPEN);
		} else if (e.getSource() == deblock) {
			GUI.getController().menuDeblock(profile);
			setProfile(profile);
			GUI.getInstance().repaintPanel(GUI.PANELUSERS);
			GUI.getInstance().repaintPanel(GUI.PANELTABLEOPEN);
		} else if (e.getSource() == mute) {
			GUI.getController().menuMute(profile);
			setProfile(profile);
			GUI.getInstance().repaintPanel(GUI.PANELUSERS);
			GUI.getInstance().repaintPanel(GUI.PANELTABLEOPEN);
		} else if (e.getSource() == unmute) {
			GUI.getController().menuUnmute(profile);
			setProfile(profile);
			GUI.getInstance().repaintPanel(GUI.PANELUSERS);
			GUI.getInstance().repaintPanel(GUI.PANELTABLEOPEN);
		}
	}

	private void showAll(boolean show) {
		showAll = show;
		close.setIcon(showAll ? downIcon : upIcon);
		// Uses the same height rule as setProfile; revalidate lets the parent layout apply the new
		// size.
		setPreferredSize(new Dimension(180,
			showAll ? (block.isVisible() | deblock.isVisible()) ?
			HEIGHT_MAX + HEIGHT_NORTH_SOUTH : HEIGHT_MAX : background.getHeight()));
		revalidate();
		repaint();
	}
}
