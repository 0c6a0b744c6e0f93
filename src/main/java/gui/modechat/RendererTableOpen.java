package gui.modechat;

import client.MVC.GUI;

import gui.Fonts;
import gui.UICoherence;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;

import model.Player;

/**
 * Card shown for one open table in the table list. Size is fixed at 327x115 and children use
 * absolute positions, so every setLocation below is in pixels from the panel's top-left corner.
 */
public class RendererTableOpen extends PanelTable {

  
  private static final long serialVersionUID = -903744076117693416L;
  
  /** Image de fond d'une table */
  private static ImageIcon background = ImageTools.getImageIcon("img/tables/table.png");
  /** Image de fond d'une table quand je suis dessus */
  private static ImageIcon backgroundMe = ImageTools.getImageIcon("img/tables/table_blue.png");
  /** Icone user lorsqu'il n'y a pas de joueurs */
  private static ImageIcon userGrey = ImageTools.getImageIcon("img/tables/table_user_grey.png");
  /** Bouton joindre */
  private static ImageIcon join = ImageTools.getImageIcon("img/tables/button_join.png");
  /** Bouton joindre enfonce */
  private static ImageIcon joinPressed = ImageTools.getImageIcon("img/tables/button_join_active.png");
  
  /** Afin de savoir si je suis dessus */
  private boolean containsMe;
  /** Table pleine */
  private boolean full;
  /** A paye */
  private boolean paid;
  /** Nombre de joueurs, qu'il y a deja */
  private int numPlayers;
  /** Panel des joueurs, pour les afficher individuellement */
  private PanelUsers panelUsers;
  /** Bouton joindre */
  private ButtonIcon buttonJoin;
  private GridBagConstraints constraints;

  
  
  /**
   * Constructeur
   */
  public RendererTableOpen() {
    
    // Definition de la taille du panel
    setMinimumSize(new Dimension(327,115));
    // Minimum, preferred and maximum sizes are all the same, so a layout manager can never stretch
    // or shrink the card.
    setPreferredSize(this.getMinimumSize());
    setMaximumSize(this.getPreferredSize());
    
    // Layout
    setLayout(null);
    // Not opaque, so the background image drawn in paintComponent is the only fill; no solid
    // background is painted under it.
    setOpaque(false); // image de fond
    
    
    // Statuts
    containsMe = false;
    full = false;
    
    
    // Panel joueurs et label nombre de joueurs
    panelUsers = new PanelUsers();
    add(panelUsers);
    panelUsers.setLocation(115,45);
    
    labelNumPlayers.setLocation(45, 47);
    
    // Label nombre de fold + nombre de points necessaires
    labelNumFolds.setLocation(115, 20);
    
    // Bouton joindre
    buttonJoin = new ButtonIcon(join);
    buttonJoin.setPressedIcon(joinPressed);
    add(buttonJoin);
    buttonJoin.setLocation(227, 15);
    buttonJoin.setSize(buttonJoin.getPreferredSize());
    // The card handles its own join click; actionPerformed reads the table id back from the action
    // command.
    buttonJoin.addActionListener(this);
    buttonJoin.setVisible(false);
    
    // Bouton quitter
    buttonQuit.setLocation(227, 15);
    // Join and quit sit at the same spot (227,15). update shows quit only when containsMe, and
    // join only when not containsMe, so they are never visible together.
    buttonQuit.setVisible(false);
    
    
    // Constraints
    constraints = new GridBagConstraints();
  }
  
  
  
  /*************************************************************************************************/
  /*                                           METHODES                                            */
  /*************************************************************************************************/
  
  /**
   * Mise a jour d'une table
   * @param idTable identifiant de la table
   * @param sizeTable taille actuelle de la table
   * @param lengthTable nombre de folds
   * @param players liste des joueurs
   * @param minlevel indice du niveau requis
   */
  public void update(int idTable, int sizeTable, int lengthTable, Collection<Player> players, int minlevel) {
    
    // Statuts
    containsMe = GUI.getModel().me.getTable() == null ? false : GUI.getModel().me.getTable().getId() == idTable;
    
    paid = GUI.getModel().me.hasPaid();
    numPlayers = sizeTable;
    // A table holds four seats; 4 players means full, and the painted seats and the "n/4" label
    // assume the same limit.
    full = numPlayers == 4;
    
    // Correspondance indice de niveau -> points requis
    LinkedHashMap<Integer, String> levels = new LinkedHashMap<Integer, String>(3);
    // Keys 0..6 are the only level indices handled. For a rated table any other minlevel makes
    // levels.get return null, and the parseInt on the next lines then throws.
    levels.put(0, "0");
    levels.put(1, "1100");
    levels.put(2, "1300");
    levels.put(3, "1450");
    levels.put(4, "1600");
    levels.put(5, "1700");
    levels.put(6, "1900");
    
    
    // Update statuts
    boolean hasLevel = lengthTable == -1 ? true : Integer.parseInt(levels.get(minlevel)) <= GUI.getModel().me.getLevel();
    // Comme pour hasLevel, une table non cotée n'a pas de niveau requis (0).
    int minLevelRequired = lengthTable == -1 ? 0 : Integer.parseInt(levels.get(minlevel));
    
    
    // Panel joueurs et label nombre de joueurs
    panelUsers.setUsers(players);
    labelNumPlayers.setText(numPlayers+"/4");
    
    // Label nombre de folds et niveau requis
    if (lengthTable == -1)
      labelNumFolds.setText("non-cotée");
    else
      labelNumFolds.setText(lengthTable+" donnes "+" ("+minLevelRequired+")");
    
    // Bouton joindre
    buttonJoin.setActionCommand(Integer.toString(idTable));
    // Join is shown only when all of these hold: the player is not already at this table, the
    // table is not full, the player has paid or the table is unrated, and the level is high
    // enough. The single & evaluates every operand.
    buttonJoin.setVisible(!containsMe & !full & !(!paid & lengthTable != -1) & hasLevel);
    buttonQuit.setVisible(containsMe);
    repaint();
  }
  
  
  /**
   * Dessin
   */
  @Override
  protected void paintComponent(Graphics g) {
    
    if (containsMe)
      backgroundMe.paintIcon(this, g, 0, 0);
    else
      background.paintIcon(this, g, 0, 0);
    
    if (full)
      tableGrey.paintIcon(this, g, 35, 36);
    else
      tableGreen.paintIcon(this, g, 35, 36);
    
    // The first numPlayers seats are drawn dark and the rest grey, up to 4. If numPlayers is above
    // 4, the second loop draws nothing.
    int i;
    for (i=0; i < numPlayers; i++)
      paintUser(g, userBlack, i);
    for (; i < 4; i++)
      paintUser(g, userGrey, i);
    // Children are sized here because the absolute layout never sizes them; their text changes in
    // update, so this runs on each paint.
    panelUsers.setSize(panelUsers.getPreferredSize());
    labelNumPlayers.setSize(labelNumPlayers.getPreferredSize());
    labelNumFolds.setSize(labelNumFolds.getPreferredSize());
  }
  
  
  /**
   * Dessin d'un joueur sur la table
   * @param g contexte graphique
   * @param image image a dessiner (user blanc ou noir ou gris)
   * @param position position du joueur a dessiner
   */
  private void paintUser(Graphics g, ImageIcon image, int position) {
    // Seat positions run north, east, south, west. Any other position draws nothing.
    switch(position) {
      case 0: // nord
        image.paintIcon(this, g, 51, 19);
        break;
      case 1: // est
        image.paintIcon(this, g, 85, 51);
        break;
      case 2: // sud
        image.paintIcon(this, g, 51, 86);
        break;
      case 3: // ouest
        image.paintIcon(this, g, 18, 51);
        break;
    }
  }
  
  
  /**
   * Sous-classe pour le panel des joueurs
   *
   */
  private class PanelUsers extends JPanel {

    private static final long serialVersionUID = 697033145810638017L;
    /** Largeur du panel */
    private final int WIDTH = 200;
    /** Joueurs */
    private JLabel[] users;
    /** Listes des joueurs */
    private Collection<Player> players;
    
    public PanelUsers() {
      
      // Definition de la taille
      setMaximumSize(new Dimension(WIDTH,Integer.MAX_VALUE));
      setPreferredSize(new Dimension(WIDTH,50));
      
      setOpaque(false);
      
      // Initialisation des utilisateurs
      users = new JLabel[4];
      for (int i = 0; i < users.length; i++) {
        users[i] = new JLabel();
        users[i].setFont(Fonts.NORMAL);
        add(users[i]);
      }
    }
    
    /**
     * Ajout d'une liste de joueurs
     * @param players liste des joueurs
     */
    public void setUsers(Collection<Player> players) {
      // The list is kept so that update() can later re-apply names and decorations.
      this.players = players;
      
      // Mise a jour des pseudos
      int i = 0;
      // Fills at most four labels; a fifth player would index past the array.
      for (Player player : players) {
        String name = player.getShortUsername();
        
        // Tronquage si trop long
        while (getFontMetrics(Fonts.NORMAL).stringWidth(name+", ") > 100)
          name = name.substring(0,name.length()-4)+"...";
        
        // Separateur sauf pour le dernier joueur
        String sep = i < players.size()-1 ? ", " : "";
        users[i].setForeground(Color.black);
        users[i].setText(name+sep);
        
        // Decorates the truncated name, with the separator passed separately.
        UICoherence.decorateBlock(users[i], false, player.getId(), name, sep);
        i++;
      }
      
      // Vidage des labels restants
      for (i = players.size(); i < 4; i++)
        users[i].setText("");
    }
    
    
    /**
     * Dessin
     */
    @Override
    protected void paintComponent(Graphics g) {
      
      int x = 0;
      int y = 4;
      
      // Mise a jour des position des users
      for (JLabel l : users) {
        
        // Simple word wrap: a label that no longer fits in the 200 px width moves to a second row
        // below the first label's height. Only one extra row is ever computed.
        if (WIDTH-x < l.getPreferredSize().width) {
          y = l.getPreferredSize().height+10;
          x = 0;
        }
        l.setLocation(x, y);
        x += l.getPreferredSize().width+1;
      }
    }
    
  }
  
  
  /**
   * Clic sur le bouton joindre : appel au controleur
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Lets PanelTable handle its own buttons, such as quit, before the join check.
    super.actionPerformed(e);
    if (e.getSource() == buttonJoin) {
      // Appel au controleur
      GUI.getController().menuJoinTable(Integer.parseInt(buttonJoin.getActionCommand()));
    }
  }


  /**
   * @return the constraints
   */
  public GridBagConstraints getConstraints() {
    return constraints;
  }


  /**
   * Rebuilds the names from the last list, for example after decoration state changes. Does
   * nothing before the first update with players.
   */
  public void update() {
    if (panelUsers.players != null)
      panelUsers.setUsers(panelUsers.players);
  }
}
