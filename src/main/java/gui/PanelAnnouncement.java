/*
 * A banner of fixed height that is hidden when created. It shows announcement HTML downloaded over
 * HTTPS, unless Debug.serverLocal is set, with a links page from the classpath on its right and a
 * close button. It paints a background image stretched to its width and an overlay icon. Link
 * clicks in either text pane reach hyperlinkUpdate, which opens them in the system browser when
 * type is 2 and otherwise hands the URL to the controller. The close button passes
 * PANEL_SHOW_ANNOUNCEMENT to GUI.showPanel.
 */
package gui;

import client.MVC.GUI;

import constants.Debug;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;

public class PanelAnnouncement extends JPanel implements HyperlinkListener, ActionListener
{
	private ImageIcon inter;
	private BufferedImage background;
	/** Image d'origine, d'où repart chaque redimensionnement */
	private BufferedImage backgroundOriginal;
	
	private JTextPane text;
	private JTextPane links;
	
	private ButtonIcon close;
	private PanelLinks panelLinks;
	
	private JPanel texts;
	/**
	 * Chooses how links are handled in hyperlinkUpdate: 2 opens the system browser, and any other
	 * value sends the link to the controller.
	 */
	private int type;
	
	public PanelAnnouncement(int type)
	{
		this.type = type;
		// The preferred, minimum and maximum heights are all 100, so only the width follows the
		// container.
		setPreferredSize(new Dimension(1, 100));
		setMinimumSize(getPreferredSize());
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
		setLayout(new BorderLayout());
		setVisible(false);
		
		// Fond
		background = ImageTools.getImage("img/menu/tip_back.gif");
		backgroundOriginal = background;
		inter = ImageTools.getImageIcon("img/menu/tip_inter.gif");
		
		
		texts = new JPanel();
		texts.setLayout(new BorderLayout());
		texts.setOpaque(false);
		
		text = new JTextPane();
		text.addHyperlinkListener(this);
		text.setEditable(false);
		text.setContentType("text/html");
		text.setOpaque(false);
		text.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 20));
		
		// The download runs synchronously inside the constructor, so building the panel waits
		// until the response arrives or the request fails.
		if(!Debug.serverLocal)
		{
			try {
				URL url = new URL("https://www.card-portal.example/announcement/");
				URLConnection uc = url.openConnection(); 
				uc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
				uc.setRequestProperty("Accept-Charset", "UTF-8");
				InputStreamReader ipsr = new InputStreamReader(uc.getInputStream(),Charset.forName("UTF-8"));
				BufferedReader br = new BufferedReader(ipsr);
				String line = null;
				StringBuffer buffer = new StringBuffer ();

				// readLine drops the line terminators, and none are added back before the text is
				// joined.
				while ((line = br.readLine ()) != null) {
				    buffer.append (line);
				}

				br.close ();

				text.setText(buffer.toString ());
			} catch (IOException e) 
			{
				// On IOException the pane keeps no announcement text, and only the URL and the
				// stack trace are printed.
				System.out.println("https://www.card-portal.example/announcement/");
				e.printStackTrace();
			}
		}

		
		texts.add(text);

		panelLinks = new PanelLinks();
		// The links column is 136 px wide and sits on the right edge of the text area.
		panelLinks.setPreferredSize(new Dimension(136, 100));
		
		links = new JTextPane();
		links.setOpaque(false);
		links.setEditable(false);
		links.addHyperlinkListener(this);
		try {
			links.setPage(this.getClass().getClassLoader().getResource("pages/links.html"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		panelLinks.setOpaque(false);
		panelLinks.addTextPane(links);
		
		
		texts.add(panelLinks, BorderLayout.LINE_END);
		add(texts);

		
		close = new ButtonIcon(ImageTools.getImageIcon("img/menu/tip_close.gif"));
		close.addActionListener(this);
		

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		panel.add(close, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(panel, BorderLayout.LINE_END);
	}
	
	@Override
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		// The background is rescaled from the loaded image only when the width changes.
		if(background.getWidth() != getWidth())
			background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
		
		g.drawImage(background, 0, 0, this);
		// The overlay icon is drawn 190 px left of the right edge, at the top.
		inter.paintIcon(this, g, getWidth()-190, 0);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) 
	{
		// Only clicks react; ENTERED and EXITED hover events are ignored.
		if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
		{
			if (type == 2){
				URL url_open = e.getURL();
				URI uri = null;
				try {
					// HTML set through setText has no base URL, so a relative href yields a null
					// getURL and the raw href from getDescription is used instead.
					if (url_open != null)
						uri = url_open.toURI();
					else{
						// Lien relatif : r\u00e9solu sur le site
						String href = e.getDescription();
						if( href != null && !href.isEmpty() )
							href = href.startsWith("/") ? (href.substring(1)) : (href);
						else
							href = "";
						URL url = new URL("https://card-portal.example/" + href);
						uri = url.toURI();
					}
					java.awt.Desktop.getDesktop().browse(uri);
				} catch (URISyntaxException e2) {
					e2.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				
			}
			else
				GUI.getController().menuLink(e.getURL());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == close)
			GUI.getInstance().showPanel(GUI.PANEL_SHOW_ANNOUNCEMENT);
	}
	
	/**
	 * Holds the links pane with no layout manager and places it during painting at its preferred
	 * size, centred vertically.
	 */
	private class PanelLinks extends JPanel
	{
		private JTextPane links;
		
		public PanelLinks() 
		{
			setLayout(null);
		}
		
		public void addTextPane(JTextPane tp)
		{
			links = tp;
			// With a null layout the added pane stays 0x0 until paintComponent sets its bounds.
			super.add(tp);
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			// Centre verticalement les liens
			Dimension links = this.links.getPreferredSize();
			Dimension panel = getSize();
			
			// A 100 px panel holding a 60 px pane gives y = (100-60)/2 = 20; a pane taller than
			// the panel gets a negative y and is clipped equally at top and bottom.
			this.links.setBounds(0, (panel.height-links.height)/2, links.width, links.height);
		}
		
	}
}
