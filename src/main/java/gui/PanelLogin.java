/*
 * Builds the login screen, or a loading screen when built with type 3, drawn over a background
 * image centered in the panel. The constructor creates the labels, fields and buttons under a null
 * layout, and paintComponent places them again on every paint, relative to the image's horizontal
 * offset. Pressing Enter in the email field moves focus to the password field. Pressing Enter in
 * the password field clicks the connect button, whose action sends the credentials to the
 * controller and then saves or clears the remembered email through EmailPreferences. The account
 * button opens a web page in the default browser.
 */
package gui;

import client.MVC.GUI;

import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;

import model.Messages;

import preference.EmailPreferences;

public class PanelLogin extends JPanel implements KeyListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	//JTextField : login
	private JTextField login;
	
	//JPasswordField : mot de passe
	private JPasswordField password;
	
	//Liste des JTextField
	private LinkedList<JTextField> textFields;
	//Bouton connexion
	private ButtonIcon buttonConnect;
	//Bouton : créer un compte
	JButton notConnected;
	//JLabel load : chargement
	private JLabel load;
	//JLabel load2 : chargement, attendez quelques minutes
	private JLabel load2;
	//JLabel us
	private JLabel us;
	//JLabel des login
	private JLabel loginLabel;
	//JLabel des mots de passe
	private JLabel passwordLabel;
	//Background du login
	private ImageIcon background;
	//Couleur background JTextField :
	private Color backTextFields;
	//Informations de connexion
	private JsonElement prefs;
	
	//type : 		2 : connexion
	//				3 : chargement
	private int type;
	
	/**
	 * Supplies the last used email to prefill the login field, and is updated after each connect
	 * request.
	 */
	EmailPreferences emailsPref;
	
	private JCheckBox remember;
	
	public PanelLogin(int type)
	{
		emailsPref = new EmailPreferences();
		
		this.type = type;
		// With no layout manager, children keep whatever bounds they are given, so paintComponent
		// must size and place each one itself.
		setLayout(null);
		
		//Liste des JTextField :
		textFields = new LinkedList<>();
		
		//Couleur background JTextField
		backTextFields = new Color(51, 51, 51);
		
		//Background :
		background = ImageTools.getImageIcon("img/login/login_back.jpg");
		
		// The input widgets are created only outside loading mode; with type 3 login, password,
		// remember and the buttons stay null, which is why later methods test type before using
		// them.
		if(type!=3)
		{
			//Label nom du joueur
			loginLabel = new JLabel("Email");
			loginLabel.setFont(new Font("Arial", Font.PLAIN, 15));
			loginLabel.setForeground(new Color(78, 145, 11));
			add(loginLabel);
			
			//Mail précédemment utilisé :
			String emailReminder = emailsPref.getLast();
			
			//Login :
			login = new JTextField();
			login.setFont(new Font("Arial", Font.PLAIN, 24));
			add(login);
			login.setForeground(Color.white);
			// Prefills the last email stored in preferences, so a returning user only has to type
			// the password.
			login.setText(emailReminder);
			login.setCaretColor(Color.white);
			login.setBackground(backTextFields);
			login.setMargin(new Insets(0, 3, 0, 3));
			
			//Keystroke
			login.addKeyListener(this);
			
			passwordLabel = new JLabel("Mot de passe");
			passwordLabel.setFont(new Font("Arial", Font.PLAIN, 15));
			passwordLabel.setForeground(new Color(78, 145, 11));
			add(passwordLabel);
			
			//Password
			password = new JPasswordField();
			add(password);
			password.setForeground(Color.white);
			password.setCaretColor(Color.white);
			password.setBackground(backTextFields);
			password.setMargin(new Insets(0, 3, 0, 3));
			
			//Keystroke
			password.addKeyListener(this);
			
			//Pas de compte :
			notConnected = new JButton("Créer un compte.");
			notConnected.setFont(new Font("Arial", Font.PLAIN, 15));
			notConnected.setForeground(Color.white);
			notConnected.setOpaque(false);
			notConnected.setContentAreaFilled(false);
			notConnected.setBorderPainted(false);
			notConnected.setHorizontalAlignment(SwingConstants.RIGHT);
			notConnected.setBorder(null);
			add(notConnected);
			
			//Actionlistener
			notConnected.addActionListener(this);
			
			//buttonConnect :
			buttonConnect = new ButtonIcon(ImageTools.getImageIcon("img/login/login_connect.png"));
			add(buttonConnect);
			
			//Actionlistener
			buttonConnect.addActionListener(this);
			
			//remember
			remember = new JCheckBox("Se souvenir?");
			remember.setMnemonic(KeyEvent.VK_C);
		    remember.setVisible(true);
			remember.setForeground(Color.white);
			remember.setContentAreaFilled(false);
			remember.setBorderPainted(false);
			// Checked by default, so the email is remembered unless the user unticks the box.
			remember.setSelected(true);
			add(remember);
		}
		
		if(type==3)
		{			
			//Label chargement
			load = new JLabel("Chargement...");
			load.setForeground(Color.white);
			load.setFont(new Font("Arial", Font.PLAIN, 28));
			// Sized here because a null layout gives no size; paintComponent later reads getWidth
			// to center this label.
			load.setSize(load.getPreferredSize());
			add(load);
			
			//Label chargement2
			load2 = new JLabel("Attendez quelques minutes pendant le chargement.");
			load2.setForeground(Color.white);
			load2.setFont(Fonts.NORMAL);
			load2.setSize(load2.getPreferredSize());
			add(load2);
		}
		
		//Us
		us = new JLabel("<html>Developed with <font color='red'>♥</font> by Atelier Lumen.</html>");
		us.setForeground(Color.white);
		us.setFont(new Font("Arial", Font.PLAIN, 10));
		// Its width is read in paintComponent to right-align the label 20 px inside the image's
		// right edge.
		us.setSize(us.getPreferredSize());
		add(us);
	}
	
	//Ouvre une page web
	public void openWebPage(String url)
	{
		try
		{
			// Any IOException from the browser launch is only printed, and the login screen stays
			// as it is.
			Desktop.getDesktop().browse(URI.create(url));
		}
		catch(IOException e)
		{
			System.out.println(e.getMessage());
		}
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		// Half the panel width, i.e. its horizontal center; the image is centered on it. Example:
		// panel 1000 wide, image 600 wide gives width 500 and origine.x 200, so the login field
		// lands at x 330.
		int width = getSize().width/2;
		
		//Décalage
		Point origine = new Point(width-background.getIconWidth()/2, 0);
		
		// The whole panel is filled dark grey first, so the areas on either side of the centered
		// image get a solid color.
		g.setColor(new Color(31, 31, 31));
		g.fillRect(0, 0, getSize().width, getSize().height);
		background.paintIcon(this, g, origine.x, origine.y);
		
		//Affichage des JTextField
		if(type!=3)
		{
			loginLabel.setBounds(origine.x+130, origine.y+160, 250, 30);
			login.setBounds(origine.x+130, origine.y+190, 250, 30);
						
			// Placed near the bottom of the image (y 587) whenever the input widgets exist;
			// loading mode moves it to y 300 below.
			us.setBounds(origine.x+background.getIconWidth()-20-us.getWidth(), origine.y+587, us.getWidth(), us.getHeight());
		}
		
		if(type==2) //Connexion
		{
			passwordLabel.setBounds(origine.x+130, origine.y+230, 250, 30);
			password.setBounds(origine.x+130, origine.y+260, 250, 30);
			notConnected.setBounds(origine.x+130, origine.y+300, 250, 30);
			// Keeps its preferred height instead of the fixed 30 used by the fields, so the
			// checkbox is not clipped or stretched.
			remember.setBounds(origine.x+130, origine.y+340, 250, remember.getPreferredSize().height);
			buttonConnect.setBounds(origine.x+130, origine.y+375, buttonConnect.getPreferredSize().width, buttonConnect.getPreferredSize().height);
					
		}
		else if(type==3) //Load
		{
			//Load label
			load.setBounds(width-load.getWidth()/2, 180, load.getWidth(), load.getHeight());
			// Only the location is set, since load2 already got its size in the constructor.
			load2.setLocation(width-load2.getWidth()/2, 225);
			
			us.setBounds(origine.x+background.getIconWidth()-20-us.getWidth(), origine.y+300, us.getWidth(), us.getHeight());
		}
	}
	
	//Donne le focus au champ login
	public void loginRequestFocus()
	{
		// Guards against the null login field in loading mode.
		if(type!=3) login.requestFocus();
	}

	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode()==KeyEvent.VK_ENTER)
		{
			// Enter in the email field moves on only in connection mode. Enter in the password
			// field uses doClick, so it follows exactly the same actionPerformed path as a mouse
			// click.
			if((e.getSource()==login) & type==2) password.requestFocus();
			else if(e.getSource()==password) buttonConnect.doClick();
		}
	}

	public void keyReleased(KeyEvent e){}

	public void keyTyped(KeyEvent e){}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==buttonConnect)
		{
			// An empty email or an empty password shows a message and nothing is sent to the
			// controller.
			if((login.getText().equals("") | password.getPassword().length==0)) GUI.getInstance().showMessage(Messages.LOGIN_NULL_USERNAME_OR_PASSWORD);
			else if(type==2 & e.getSource()==buttonConnect)
			{							
				// The password's char array is turned into a String, because that is what the
				// controller call takes.
				String pass = new String(password.getPassword());
				GUI.getController().connectToServer(login.getText(), pass);	
								
				// Nothing here checks the connection result, so the preferences are updated right
				// after the request in either case.
				if(remember.isSelected())
				{
					//Ajouter le mail pour la prochaine fois
					emailsPref.addEmail(login.getText());
					// Changes to the preferences are written out only by save, so both branches
					// end with it.
					emailsPref.save();
				}
				else
				{					
					// Unticking the box clears the stored emails instead of keeping them.
					emailsPref.clean();
					emailsPref.save();
				}
			}
		}
		else if(e.getSource()==notConnected)
		{
			openWebPage("https://www.jeu-de-cartes.example/connexion/");
		}
	}
}
