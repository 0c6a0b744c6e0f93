/*
 * Builds the sidebar with a button that opens the announcement panel, a label counting connected
 * users, a scrollable list bound to the model's player list, and the given profile panel at the
 * bottom. The profile panel listens to the list's selection, so selecting a player, or calling
 * selectMyProfil, shows that player's profile. The count label listens to the same list model and
 * rewrites its text on every change.
 */
package gui.modechat;

import client.MVC.GUI;

import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;
import lib.swing.MyJList;
import lib.swing.PaintableBackgroundPanel;

import model.MyListModel;
import model.Player;

public class PanelUsers extends JPanel implements ActionListener {
	private static final long serialVersionUID = 6266890409495518995L;

	static public final int WIDTH = 225;

	private JPanel panelInfo;
	private PaintableBackgroundPanel panelShowNews;
	private ButtonIcon showNews;
	private LabelUsers labelUsers;

	private MyJList listUsers;
	private JScrollPane listUsersScroll;

	public PanelUsers(PanelProfile panelUserInfo) {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(WIDTH, 50));
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.gray));

		panelInfo = new JPanel();
		panelInfo.setLayout(new BorderLayout());

		ImageIcon news = ImageTools.getImageIcon("img/tablesandusers/quoideneuf.jpg");
		showNews = new ButtonIcon(news);
		// Using the same icon for the pressed state keeps the button's look unchanged when
		// clicked.
		showNews.setPressedIcon(news);
		showNews.addActionListener(this);

		panelShowNews = new PaintableBackgroundPanel(ImageTools.getImage("img/tablesandusers/quoideneuf_back.jpg"));

		panelShowNews.setLayout(new BorderLayout());
		panelShowNews.add(showNews, BorderLayout.CENTER);
		panelShowNews.setPreferredSize(showNews.getPreferredSize());
		panelInfo.add(panelShowNews, BorderLayout.PAGE_START);

		labelUsers = new LabelUsers("0 utilisateurs connectés");

		panelInfo.add(labelUsers, BorderLayout.PAGE_END);
		add(panelInfo, BorderLayout.PAGE_START);

		listUsers = new MyJList();
		MyListModel<Player> playersModel = GUI.getModel().players.getListModel();
		listUsers.setModel(playersModel);
		// The label listens to the list model, so the count follows every addition, removal or
		// change.
		playersModel.addListDataListener(labelUsers);
		listUsers.getSelectionModel().addListSelectionListener(panelUserInfo);
		// Single selection, because the profile panel shows one player at a time.
		listUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listUsers.setCellRenderer(new RendererUsers());
		// A fixed cell height taken from the renderer spares the list from measuring each cell.
		listUsers.setFixedCellHeight(RendererUsers.HEIGHT);

		listUsersScroll = new JScrollPane(listUsers);
		listUsersScroll.setBorder(null);
		add(listUsersScroll, BorderLayout.CENTER);

		add(panelUserInfo, BorderLayout.PAGE_END);
	}

	public void repaintList() {
		if (listUsers != null)
			listUsers.repaint();
	}

	private class LabelUsers extends JLabel implements ListDataListener {
		private static final long serialVersionUID = -760584972746910836L;

		private BufferedImage background;
		/** Image d'origine, d'où repart chaque redimensionnement */
		private BufferedImage backgroundOriginal;

		public LabelUsers(String label) {
			super(label);

			background = ImageTools.getImage("img/userlist/sidebar_h1_back.gif");
			backgroundOriginal = background;
			// Minimum and preferred heights are set to 23, while the widths keep the label's own
			// values.
			setMinimumSize(new Dimension(getMinimumSize().width, 23));
			setPreferredSize(new Dimension(getPreferredSize().width, 23));
			setFont(Fonts.SMALL);
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		}

		@Override
		public void paintComponent(Graphics g) {
			// The background is drawn before the label paints itself, so the text ends up on top;
			// it is rescaled only when the width changes.
			if (background.getWidth() != getWidth())
				background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
			g.drawImage(background, 0, 0, this);
			super.paintComponent(g);
		}

		@Override
		public void contentsChanged(ListDataEvent event) {
			update();
		}

		@Override
		public void intervalAdded(ListDataEvent event) {
			update();
		}

		@Override
		public void intervalRemoved(ListDataEvent event) {
			update();
		}
		
		private void update() {
			// The count is read from the model each time rather than from the event, so every kind
			// of change gives the same result. 0 or 1 gives the singular wording, e.g. "1
			// utilisateur connecté", and 5 gives "5 utilisateurs connectés".
			final int num = GUI.getModel().players.getListModel().getSize();
			final String s = num < 2 ? " utilisateur connecté" : " utilisateurs connectés";
			// setText runs on the event thread, and the caller waits for it to finish.
			GUI.runOnEDTAndWait(new Runnable() {
				@Override
				public void run() {
					LabelUsers.this.setText(num + s);
				}
			});
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == showNews)
			GUI.getInstance().showPanel(GUI.PANELANNOUNCEMENT);
	}

	public void setShowAnnouncementVisible(boolean visible) {
		panelShowNews.setVisible(visible);
	}

	public void selectMyProfil() {
		GUI.runOnEDTAndWait(new Runnable() {
			@Override
			public void run() {
				// Selecting the local player's row notifies the profile panel through the
				// selection listener added in the constructor.
				listUsers.setSelectedIndex(GUI.getModel().players.getListModel().indexOf(GUI.getModel().me));
			}
		});
	}
}
