package gui.modechat;

import gui.Fonts;
import gui.UICoherence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import lib.swing.ImageTools;

import model.Player;
import model.client.CPlayer;

/**
 * Renderer d'un utilisateur dans la liste
 *
 */
public class RendererUsers extends JPanel implements ListCellRenderer {
  
  /** Serial UID */
  private static final long serialVersionUID = -3623578605444035237L;
  /** Hauteur de la cellule */
  public static final int HEIGHT = 24;

  
  /** Label d'un utilisateur */
  private JLabel name;
  /**
   * Icon on the left, shown when the player sits at a table.
   */
  private JLabel cardPlay;
  /**
   * Mute icon on the right. Its 125 px preferred width also reserves room for the rank icon
   * painted at the right edge.
   */
  private JLabel mutedIcon;
  
  /** Si la cellule est selectionnee */
  private boolean selected;
  /** Icone du rang du joueur ou de l'admin */
  private ImageIcon rankIcon;

  /** Image de fond en cas de selection */
  private BufferedImage backgroundSelected;
  /** Image de selection d'origine, d'ou repart chaque redimensionnement */
  private BufferedImage backgroundSelectedOriginal;
  /** Couleur impaire */
  private Color oddColor;
  /** Couleur paire */
  private Color pairColor;
  
  
  /**
   * Constructeur
   * image de fond en cas de selection
   * 
   */
  public RendererUsers() {
    
    ImageIcon cardPlayIcon = ImageTools.getImageIcon("img/userlist/card.png");
    ImageIcon cardMuteIcon = ImageTools.getImageIcon("img/userlist/mute.png");
    backgroundSelected = ImageTools.getImage("img/userlist/sidebar_li_selected.gif");
    backgroundSelectedOriginal = backgroundSelected;
    oddColor = Color.white;
    pairColor = Fonts.LIST_ALTERN_GREY;
    
    setLayout(new BorderLayout());
    
    name = new JLabel();
    name.setFont(Fonts.SMALL);
    name.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
    add(name, BorderLayout.CENTER);

    cardPlay = new JLabel(cardPlayIcon);
    cardPlay.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 1));
    add(cardPlay, BorderLayout.LINE_START);
    
    mutedIcon = new JLabel(cardMuteIcon);
    mutedIcon.setPreferredSize(new Dimension(125,0));
    mutedIcon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
    add(mutedIcon, BorderLayout.LINE_END);
    mutedIcon.setVisible(false);
        
    // Keeps the width chosen by BorderLayout but forces the row height to HEIGHT.
    setMinimumSize(new Dimension(getMinimumSize().width,HEIGHT));
    setPreferredSize(new Dimension(getPreferredSize().width,HEIGHT));
  }

  
  /**
   * Affichage d'un joueur
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    
    // Remembered for paintComponent, since one renderer instance is reused for every row.
    selected = isSelected;
    
    // Couleur de fond
    if (index % 2 == 0)
      setBackground(oddColor);
    else
      setBackground(pairColor);
    
    // Joueur
    Player player = (Player) value;
    
    // A null entry clears every field, so that no data from a previously rendered row shows
    // through.
    if (player != null) {
    
      // Texte du joueur
      name.setText(player.getShortUsername());
  
      // Couleur du texte du joueur
      if (player.isAdmin())
        name.setForeground(Color.red);
      else if (player.hasPaid())
        name.setForeground(new Color(0,0,255));
      else
        name.setForeground(Color.black );
  
      if (player.isMuted()) {
        mutedIcon.setVisible(true);
      }
      else
        mutedIcon.setVisible(false);
      
      // Mise a jour de la coherence
      UICoherence.decorateBlock(name, selected, player.getId(), player.getShortUsername(), "");
  
      // Icone partie
      cardPlay.setVisible(player.getTable() != null);
          
      // Icone ou grade du jouer
      rankIcon = CPlayer.getRankIcon(player);
    }
    else {
      name.setText("");
      cardPlay.setVisible(false);
      mutedIcon.setVisible(false);
      rankIcon = null;
    }

    // Returns the same shared component each time; all per-row state was set above.
    return this;
  }


  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    // Si selection, dessin de l'image de selection, redimensionnee si la largeur a change
    if (selected) {
      // The copy rescaled from the original is kept, so scaling only happens again when the width
      // changes.
      if (backgroundSelected.getWidth() != getWidth())
        backgroundSelected = ImageTools.scale(backgroundSelectedOriginal, getWidth(), backgroundSelected.getHeight());
      g.drawImage(backgroundSelected, 0, 0, this);
    }

    // Drawn after the selection image so that it stays visible on selected rows.
    if (rankIcon != null)
      rankIcon.paintIcon(this, g, getWidth()-rankIcon.getIconWidth()-3, 5);
  }
}
