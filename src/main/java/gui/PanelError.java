/*
 * A 50 px banner that shows one Messages entry at a time and fades its background colour in from
 * transparent to opaque, red for errors and green for InfoDialog. show sets the text, close
 * button, auto-hide timer and answer rows to fit the message type. actionPerformed handles both
 * timers, the close button and the three answer buttons. A message that cannot be closed is set
 * aside when another replaces it and is shown again once the replacement closes. For a
 * ReconnectDialog the panel also listens to the dialog's own timer and refreshes its text at each
 * timerEnd.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;
import lib.swing.TimerListener;

import model.ConfirmationDialog;
import model.InfoDialog;
import model.Messages;
import model.ReconnectDialog;

public class PanelError extends JPanel implements ActionListener, TimerListener
{
	public static final int HEIGHT = 50;
	
	/**
	 * Both colours start with alpha 0, and the fade raises the alpha from there.
	 */
	private Color startErrorColor, startLevelColor;
	private Color paintedColor;
	private JLabel text;
	private Timer hideTimer, colorTimer;
	/**
	 * lastNotClosedMessage holds at most one set-aside message; a second message that cannot be
	 * closed overwrites the first.
	 */
	private Messages currentMessage, lastNotClosedMessage;
	private ButtonIcon closeButton;
	private ImageIcon[] closeIcon;
	private JPanel panelBottom;
	private JPanel panelAnswerConfirmation;
	private JPanel panelAnswerReconnect;
	private ButtonSimple[] answers;
	
	public PanelError()
	{
		setPreferredSize(new Dimension(1, HEIGHT));
		
		setLayout(new BorderLayout());
		setVisible(false);
		
		// Fires once after 20 seconds, and only messages with isAutoClose start it.
		hideTimer = new Timer(20000, this);
		hideTimer.setRepeats(false);
		
		// Fires every 3 ms and adds 2 to the alpha each tick, so a full fade takes 128 ticks,
		// about 384 ms at best.
		colorTimer = new Timer(3, this);
		colorTimer.setRepeats(true);
		
		
		startErrorColor = new Color(203, 68, 68, 0);
		startLevelColor = new Color(80, 224, 131, 0);
		paintedColor = startErrorColor;
		
		text = new JLabel();
		text.setFont(Fonts.BIG);
		text.setForeground(Color.white);
		text.setHorizontalAlignment(SwingConstants.CENTER);
		
		add(text, BorderLayout.CENTER);
		
		// Ic\u00f4ne de fermeture
		closeIcon = new ImageIcon[2];
		closeIcon[0] = ImageTools.getImageIcon("img/menu/error1_close.png");
		closeIcon[1] = ImageTools.getImageIcon("img/menu/error2_close.png");
		
		closeButton = new ButtonIcon();
		closeButton.addActionListener(this);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		panel.add(closeButton, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		add(panel, BorderLayout.LINE_END);
		
		
		// R\u00e9ponses possibles
		panelBottom = new JPanel();
		panelBottom.setOpaque(false);
		panelBottom.setLayout(new BorderLayout());
		add(panelBottom, BorderLayout.PAGE_END);
		
		panelAnswerConfirmation = new JPanel();
		panelAnswerConfirmation.setOpaque(false);
		panelAnswerConfirmation.setLayout(new BoxLayout(panelAnswerConfirmation, BoxLayout.LINE_AXIS));
		panelAnswerConfirmation.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		panelBottom.add(panelAnswerConfirmation, BorderLayout.PAGE_START);
		panelAnswerConfirmation.add(Box.createHorizontalGlue());
		
		// answers[0] and answers[1] are the yes/no pair and answers[2] is the reconnect button;
		// actionPerformed relies on these indexes.
		answers = new ButtonSimple[3];
		answers[0] = new ButtonSimple("  Oui  ");
		answers[0].addActionListener(this);
		panelAnswerConfirmation.add(answers[0]);
		
		panelAnswerConfirmation.add(Box.createHorizontalStrut(10));
		
		answers[1] = new ButtonSimple("  Non  ");
		answers[1].addActionListener(this);
		panelAnswerConfirmation.add(answers[1]);
		panelAnswerConfirmation.add(Box.createHorizontalGlue());
		
		panelAnswerReconnect = new JPanel();
		panelAnswerReconnect.setOpaque(false);
		panelAnswerReconnect.setLayout(new BoxLayout(panelAnswerReconnect, BoxLayout.LINE_AXIS));
		panelAnswerReconnect.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
		panelBottom.add(panelAnswerReconnect, BorderLayout.PAGE_END);
		panelAnswerReconnect.add(Box.createHorizontalGlue());
		
		answers[2] = new ButtonSimple("  Se reconnecter  ");
		answers[2].addActionListener(this);
		panelAnswerReconnect.add(answers[2]);
		panelAnswerReconnect.add(Box.createHorizontalGlue());
	}
	
	@Override
	protected void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		
		// Effacage
		g.clearRect(0, 0, getWidth(), getHeight());
		
		g.setColor(paintedColor);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public void show(Messages msg)
	{
		// A closable message is simply replaced; only one that cannot be closed is kept so that it
		// can come back later.
		if(currentMessage != null && !currentMessage.isCloseAllowed())
			lastNotClosedMessage = currentMessage;
		
		currentMessage = msg;
		text.setText(msg.getMessage());
		// Cancels any pending auto-close left from the previous message before the new message's
		// flags are applied.
		hideTimer.stop();
		closeButton.setVisible(false);
		panelAnswerConfirmation.setVisible(false);
		panelAnswerReconnect.setVisible(false);
		
		closeButton.setVisible(msg.isCloseAllowed());
		if(msg.isAutoClose())
			hideTimer.restart();
		
		if(msg instanceof ConfirmationDialog)
			panelAnswerConfirmation.setVisible(true);
		
		if(msg instanceof ReconnectDialog)
		{
			((ReconnectDialog)msg).getTimer().addListener(this);
			panelAnswerReconnect.setVisible(true);
		}
		
		// InfoDialog gets the green colour and the second close icon; every other message gets the
		// red colour and the first icon.
		if(msg instanceof InfoDialog)
		{
			paintedColor = startLevelColor;
			closeButton.setIcon(closeIcon[1]);
		}
		else
		{
			paintedColor = startErrorColor;
			closeButton.setIcon(closeIcon[0]);
		}
		// restart begins the fade again from alpha 0, even if an earlier fade was still running.
		colorTimer.restart();
		setVisible(true);
	}
	
	public void show(int idMsg)
	{
		show(Messages.getMessage(idMsg));
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == colorTimer)
		{
			// The alpha rises by 2 and is capped at 255: 254 + 2 gives 255, and that value stops
			// the timer below.
			int alpha = Math.min(paintedColor.getAlpha()+2, 255);
			paintedColor = new Color(paintedColor.getRed(), paintedColor.getGreen(), paintedColor.getBlue(), alpha);
			repaint();
			
			if(paintedColor.getAlpha() >= 255)
				colorTimer.stop();
		}
		else if(e.getSource() == hideTimer | e.getSource() == closeButton)
		{
			closeError();
		}
		else if(e.getSource() == answers[0] | e.getSource() == answers[1])
		{
			// Yes and No are ignored unless the current message is a ConfirmationDialog; Oui
			// answers true, Non answers false, and the banner then closes.
			if(currentMessage instanceof ConfirmationDialog)
			{
				((ConfirmationDialog)currentMessage).getConfirmation(e.getSource() == answers[0]);
				closeError();
			}
		}
		else if(e.getSource() == answers[2])
		{
			System.out.println("Reconnexion valid\u00e9e");
			if(currentMessage instanceof ReconnectDialog)
			{
				// The button is hidden while menuReconnect runs and shown again only if it returns
				// false; on success the reconnect message is cancelled by its id.
				panelAnswerReconnect.setVisible(false);
				if(((ReconnectDialog)currentMessage).menuReconnect())
				{
					System.out.println("A");
					cancelError(Messages.LAST_RECONNECT_DIALOG);
				}
				else
				{
					System.out.println("B");
					panelAnswerReconnect.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Closes only when the message on screen has this id; a set-aside message with the same id is
	 * untouched and can still come back.
	 */
	public void cancelError(int error)
	{
		if(currentMessage != null && currentMessage.getId() == error)
			closeError();
	}
	
	private void closeError()
	{
		// Le message non fermable mis de côté revient une seule fois : il est oublié avant d'être
		// réaffiché.
		if(lastNotClosedMessage == null)
		{
			// With nothing set aside, both timers stop and the banner hides.
			hideTimer.stop();
			colorTimer.stop();
			setVisible(false);
			currentMessage = null;
		}
		else
		{
			Messages msg = lastNotClosedMessage;
			lastNotClosedMessage = null;
			// currentMessage is cleared first so that show does not set the message being closed
			// aside again.
			currentMessage = null;
			show(msg);
		}
	}

	@Override
	public void timerEnd(lib.swing.Timer timer) 
	{
		// Ticks from other timers are ignored, such as one from a replaced ReconnectDialog whose
		// listener is still registered.
		if(currentMessage instanceof ReconnectDialog)
		{
			if(((ReconnectDialog)currentMessage).getTimer() == timer)
			{
				ReconnectDialog rd = (ReconnectDialog)currentMessage;
				// The text is read again at each timer end, so the dialog's message can change
				// while it is shown.
				text.setText(rd.getMessage());
				panelAnswerReconnect.setVisible(rd.isActive());
				// Once the dialog is inactive, the reconnect button stays hidden and this panel
				// stops listening to that timer.
				if(!rd.isActive())
				{
					rd.getTimer().stop();
					rd.getTimer().removeListener(this);
				}
			}
		}
	}
}
