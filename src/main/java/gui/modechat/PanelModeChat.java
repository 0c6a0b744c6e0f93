/*
 * Lays out the chat-mode screen: the user list on the left, and on the right a vertical stack of
 * three table sections (open tables, new-table form, full table), each with a title, followed by
 * the general chat. changeMode shows one section by toggling the visibility of its title and
 * content together; the chat stays visible. The create button hands the request to the controller,
 * and the back button returns to the open-tables section.
 */
package gui.modechat;

import client.MVC.GUI;

import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;

public class PanelModeChat extends JPanel implements ActionListener, MouseListener
{
	//Panel chat
	private PanelChat panelChat;
	
	//JPanel qui contient à la fois les blocs table et le JPanel chat
	private JPanel panelTableAndChat;
	
	//Boutons
	private ButtonIcon buttonCreate;
	private ButtonIcon buttonCancel;
	
	//Listes des JPanel : tableOpen, tableNew, tableFull
	private LinkedList<JPanel> groupTableOpen;
	private LinkedList<JPanel> groupTableNew;
	private LinkedList<JPanel> groupTableFull;
	
	public PanelModeChat(PanelUsers panelUsers, PanelTableOpen panelTableOpen, PanelTableNew panelTableNew, PanelTableFull panelTableFull)
	{
		//Panel principal
		setLayout(new BorderLayout());
		
		//Ajout de la liste des utilisateurs
		add(panelUsers, BorderLayout.WEST);
		
		//Ajout du panelTableAndChat
		panelTableAndChat = new JPanel();
		// BoxLayout gives hidden children no space, so hiding two groups lets the visible one and
		// the chat share the column.
		panelTableAndChat.setLayout(new BoxLayout(panelTableAndChat, BoxLayout.Y_AXIS));
		panelTableAndChat.setBackground(Fonts.BACKGROUND_GREY);

		// PANEL TABLE OPEN AND CHAT /////////////////////////////////////
		
		// Table Open ///////////
		JScrollPane scroll = new JScrollPane(panelTableOpen);
		scroll.setBorder(null);
		
		JPanel panelControlTable = new JPanel();
		panelControlTable.setLayout(new BorderLayout());
		panelControlTable.add(scroll, BorderLayout.CENTER);
		panelControlTable.setPreferredSize(new Dimension(100, 150));
			
		//ButtonCreate
		buttonCreate = new ButtonIcon(ImageTools.getImageIcon("img/tables/button_create.png"));
		buttonCreate.setPressedIcon(ImageTools.getImageIcon("img/tables/button_create_active.png"));
		buttonCreate.addActionListener(this);
			
		//TitleTable
		ImageIcon tablesTitleIcon = ImageTools.getImageIcon("img/accordeon/title_tables.png");
		// Besides the create button, this title gets the scrollable open-tables panel; mouse
		// clicks on it are also caught here.
		PanelRetractableTitle tablesTitle = new PanelRetractableTitle(tablesTitleIcon, panelControlTable, buttonCreate);
		tablesTitle.addMouseListener(this);
		
		panelTableAndChat.add(tablesTitle);
		panelTableAndChat.add(panelControlTable);
		
		groupTableOpen = new LinkedList<>();
		groupTableOpen.add(tablesTitle);
		groupTableOpen.add(panelControlTable);
		
		
		// Table New ///////////
		buttonCancel = new ButtonIcon(ImageTools.getImageIcon("img/createtable/back.png"));
		buttonCancel.setPressedIcon(ImageTools.getImageIcon("img/createtable/back_active.png"));
		buttonCancel.addActionListener(this);
		
		//TitleTable
		ImageIcon title = ImageTools.getImageIcon("img/createtable/title.png");
		// This title has no content panel, only the back button.
		PanelRetractableTitle newTableTitle = new PanelRetractableTitle(title, null, buttonCancel);
		newTableTitle.setYTitleShift(-1);
		newTableTitle.setTitleAlignement(1);
		newTableTitle.setButtonAlignement(0);
		panelTableAndChat.add(newTableTitle);
		panelTableNew.setPreferredSize(new Dimension(100, 150));
		panelTableAndChat.add(panelTableNew);
		
		groupTableNew = new LinkedList<>();
		groupTableNew.add(newTableTitle);
		groupTableNew.add(panelTableNew);
		
		
		// Table Full ///////////
		//TitleTable
		ImageIcon tableTitleIcon = ImageTools.getImageIcon("img/accordeon/title_table.png");
		// The full-table title has neither a content panel nor a button.
		PanelRetractableTitle tableFullTitle = new PanelRetractableTitle(tableTitleIcon, null, null);
		panelTableAndChat.add(tableFullTitle);
		panelTableFull.setPreferredSize(new Dimension(100, 150));
		panelTableAndChat.add(panelTableFull);
		
		groupTableFull = new LinkedList<>();
		groupTableFull.add(tableFullTitle);
		groupTableFull.add(panelTableFull);

		// CHAT ///////////
		//Panel Chat
		panelChat = new PanelChat(true);
		panelChat.setPreferredSize(new Dimension(100, 150));
		
		//TitleChat
		ImageIcon chatTitleIcon = ImageTools.getImageIcon("img/accordeon/title_chat.png");
		PanelRetractableTitle chatTitle = new PanelRetractableTitle(chatTitleIcon, panelChat, null);
		// A one-pixel grey top line separates the chat from the table sections above it.
		chatTitle.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		chatTitle.addMouseListener(this);
		
		panelTableAndChat.add(chatTitle);
			
		panelTableAndChat.add(panelChat);
		
		//Ajout du panelTableAndChat au center:
		add(panelTableAndChat, BorderLayout.CENTER);
		
		// The screen starts in the open-tables section.
		changeMode(GUI.PANELTABLEOPEN);
	}
	
	/**
	 * Any value other than these three constants leaves the visibility unchanged.
	 */
	public void changeMode(int mode)
	{
		switch(mode)
		{
			case GUI.PANELTABLEOPEN:
				for(JPanel p: groupTableOpen) p.setVisible(true);
				for(JPanel p: groupTableNew) p.setVisible(false);
				for(JPanel p: groupTableFull) p.setVisible(false);
			break;
			case GUI.PANELNEWTABLE:
				for(JPanel p: groupTableOpen) p.setVisible(false);
				for(JPanel p: groupTableNew) p.setVisible(true);
				for(JPanel p: groupTableFull) p.setVisible(false);
			break;
			case GUI.PANELTABLEFULL:
				for(JPanel p: groupTableOpen) p.setVisible(false);
				for(JPanel p: groupTableNew) p.setVisible(false);
				for(JPanel p: groupTableFull) p.setVisible(true);
			break;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==buttonCreate)
		{
			// Creating goes through the controller; this panel switches section only when
			// changeMode is called.
			GUI.getController().menuWantCreateTable();
		}
		else if(e.getSource()==buttonCancel)
		{
			changeMode(GUI.PANELTABLEOPEN);
		}
	}

	//Clique sur les JPanel "title"
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// A click on the tables title or the chat title scrolls the general chat to its latest
		// message.
		panelChat.scrollToBottom();
	}

	@Override
	public void mouseEntered(MouseEvent arg0){}

	@Override
	public void mouseExited(MouseEvent arg0){}

	@Override
	public void mousePressed(MouseEvent arg0){}

	@Override
	public void mouseReleased(MouseEvent arg0){}
	
	public PanelChat getPanelChat()
	{
		return panelChat;
	}
}
