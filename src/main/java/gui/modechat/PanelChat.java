/*
 * Shows the chat of either the general channel or the player's current table, chosen when the
 * panel is built: a scrolling list bound to the matching model list, with an input field under it.
 * Pressing Enter sends the trimmed text unless the player is muted. Pressing Tab completes the
 * word before the caret with a player name. Clicking the list gives focus back to the input.
 */
package gui.modechat;

import client.MVC.GUI;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import lib.swing.ScrollBottomList;

import model.Messages;
import model.Table;
import model.client.CTable;

public class PanelChat extends JPanel implements KeyListener, MouseListener
{
	private static final long serialVersionUID = 1L;
	
	private ScrollBottomList list;
	private ChatTextField textField;
	private boolean general;
	private RendererChat rendererChat;
	
	public PanelChat(boolean general)
	{
		this.general = general;
		setLayout(new BorderLayout());
		
		list = new ScrollBottomList();
		ListModel listModel = null;
		if(general)
		{
			// The list shows the model's list directly, so messages added to the chat model appear
			// without further calls from this panel.
			listModel = GUI.getModel().chat.getGeneralListModel();
		}
		else
		{
			listModel = GUI.getModel().chat.getTableListModel();
		}
		list.getList().setModel(listModel);
		list.getList().setBorder(null);
		list.getList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rendererChat = new RendererChat();
		list.getList().setCellRenderer(rendererChat);
		list.getList().addMouseListener(this);
		list.setBorder(null);
			
		//Ajout de la scrollBar
		add(list, BorderLayout.CENTER);
		
		textField = new ChatTextField();
		textField.addKeyListener(this);
		add(textField, BorderLayout.PAGE_END);
		
		//Permet de ne pas perdre le focus si tab
		Set<? extends AWTKeyStroke> set = Collections.emptySet();
		// With no forward traversal keys, Tab reaches keyPressed instead of moving focus away,
		// which the completion depends on.
		textField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
	}
	
	public RendererChat getRendererChat()
	{
		return rendererChat;
	}
	
	@Override
	public void keyTyped(KeyEvent e){}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode()==KeyEvent.VK_ENTER & !textField.getText().trim().equals(""))
		{
			String sentence = textField.getText().trim();
			if(GUI.getModel().me.isMuted())
			{
				GUI.getController().showError(Messages.MUTED);
			}
			else
			{
				// The message is first added locally with the player's own id, then sent to the
				// server on the same channel.
				GUI.getController().receiveChat(getChannel(), GUI.getModel().me.getId(), sentence);
				GUI.getController().speakInChat(sentence, getChannel());
			}
				
			// The field is cleared in both cases, so a muted player's text is dropped.
			textField.setText("");
		}
		else if(e.getKeyCode()==KeyEvent.VK_TAB)
		{
			String text = textField.getText();
			int end = textField.getCaretPosition();
			String textBeforeCaret = text.substring(0, end);

			// Start of the word being typed: text "salut bo" with the caret at 8 gives
			// lastIndexOf(' ') 5, begin 6 and find "bo". A completion "bob" gives "salut bob"
			// followed by any text after the caret, with the caret at 9.
			int begin = textBeforeCaret.lastIndexOf(' ') + 1;
			String find = textBeforeCaret.substring(begin);

			if (find.length() > 0)
			{
				// The general chat completes from all players, the table chat only from the
				// players at the current table.
				String complete = (general) ? GUI.getModel().players.getCompletion(find) : CTable.getPlayerCompletion(GUI.getModel().me.getTable(), find);
				if (complete != null)
				{
					String newText = text.substring(0, begin) + complete + text.substring(end);
					textField.setText(newText);
					textField.setCaretPosition(begin + complete.length());
				}
			}
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e){}
	
	/**
	 * Gives the table id for table chat while the player is seated, and -1 otherwise, which is
	 * also the general channel's value.
	 */
	public int getChannel()
	{
		if(!general)
		{
			Table myTable = GUI.getModel().me.getTable();
			if(myTable!=null)
			{
				return myTable.getId();
			}
		}
		return -1;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		//Prendre focus textField
		textField.grabFocus();
	}

	@Override
	public void mouseEntered(MouseEvent arg0){}

	@Override
	public void mouseExited(MouseEvent arg0){}

	@Override
	public void mousePressed(MouseEvent arg0){}

	@Override
	public void mouseReleased(MouseEvent arg0){}
	
	public void scrollToBottom()
	{
		list.scrollToBottom();
	}
}
