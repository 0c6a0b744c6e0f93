package gui.modechat;

import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import model.client.ChatFloor;

/**
 * Renderer d'une ligne du chat : soit l'en-tête d'un auteur (nom et icône du rang), soit un
 * message (texte avec ses smileys, et heure).
 */
public class RendererChat extends JPanel implements ListCellRenderer {

  /** Serial UID */
  private static final long serialVersionUID = 4418297262547093105L;

  /** Nom de l'auteur, suivi de l'icône de son rang */
  private JLabel author;
  /** Texte du message, les codes des smileys remplacés par leurs icônes */
  private MessageText message;
  /** Heure du message */
  private JLabel date;

  /** Code du smiley -> nom du smiley */
  private Map<String, String> smileys;

  /** Couleur de fond */
  private Color backColor;
  /** Couleur de fond d'un message qui contient mon pseudo */
  private Color meColor;

  /** Liste dont on suit la largeur, et dernière largeur connue */
  private JList listened;
  private int listWidth;


  /**
   * Constructeur
   * charge les smileys
   */
  public RendererChat() {

    smileys = new HashMap<String, String>();
    for (Map.Entry<String, String> entry : new Smiley().availableSmiley().entrySet())
      smileys.put(entry.getValue(), entry.getKey());

    backColor = Color.white;
    meColor = new Color(255, 241, 196);

    setLayout(new BorderLayout());

    author = new JLabel();
    author.setFont(Fonts.SMALL_BOLD);
    // Icône du rang après le nom
    author.setHorizontalTextPosition(SwingConstants.LEADING);
    author.setBorder(BorderFactory.createEmptyBorder(4, 4, 1, 0));
    add(author, BorderLayout.PAGE_START);

    message = new MessageText();
    message.setFont(Fonts.SMALL);
    message.setBorder(BorderFactory.createEmptyBorder(1, 12, 1, 0));
    add(message, BorderLayout.CENTER);

    date = new JLabel();
    date.setFont(Fonts.SMALL);
    date.setForeground(Color.gray);
    date.setVerticalAlignment(SwingConstants.TOP);
    date.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 3));
    add(date, BorderLayout.LINE_END);
  }


  /**
   * Affichage d'une ligne du chat
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

    watchWidth(list);
    setBackground(backColor);

    ChatFloor floor = (ChatFloor) value;

    if (floor != null && floor.isAuthor()) {
      // En-tête : mon propre nom est mis en valeur
      author.setText(floor.getAuthor());
      author.setIcon(floor.getRank());
      author.setForeground(floor.containsMe() ? Fonts.COLOR_BLUE : Fonts.BORDER_GREY_DARK);
      author.setVisible(true);
      message.setVisible(false);
      date.setVisible(false);
    }
    else {
      // Message : fond mis en valeur s'il contient mon pseudo
      if (floor != null && floor.containsMe())
        setBackground(meColor);
      date.setText(floor != null ? floor.getDate() : "");
      author.setVisible(false);
      message.setVisible(true);
      date.setVisible(true);
      // Largeur laissée au texte ; sans largeur connue, le texte tient sur une ligne
      int width = list.getWidth() - date.getPreferredSize().width - message.getInsets().left - message.getInsets().right;
      message.setText(floor != null ? floor.getText() : "", width > 0 ? width : Integer.MAX_VALUE);
    }

    return this;
  }

  /**
   * La hauteur d'un message dépend de la largeur de la liste, mais la liste ne recalcule pas la
   * hauteur de ses lignes quand seule sa largeur change : on l'y oblige.
   */
  private void watchWidth(final JList list) {
    if (listened == list)
      return;
    listened = list;
    listWidth = list.getWidth();
    list.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        if (list.getWidth() != listWidth) {
          listWidth = list.getWidth();
          int fixed = list.getFixedCellHeight();
          list.setFixedCellHeight(fixed + 1);
          list.setFixedCellHeight(fixed);
        }
      }
    });
  }


  /**
   * Texte d'un message coupé en lignes à la largeur donnée, où les codes des smileys sont
   * dessinés par leurs icônes.
   */
  private class MessageText extends JComponent {

    private static final long serialVersionUID = 1L;

    /** Morceaux du texte : mots (String) ou smileys (ImageIcon) */
    private ArrayList<Object> pieces = new ArrayList<Object>();
    /** Position de chaque morceau */
    private ArrayList<Point> places = new ArrayList<Point>();
    /** Hauteur d'une ligne */
    private int lineHeight;

    /**
     * Découpe le texte et place les morceaux ; un mot plus large que la ligne est coupé.
     */
    void setText(String text, int width) {
      pieces.clear();
      places.clear();

      // Découpage en mots et smileys
      ArrayList<Object> items = new ArrayList<Object>();
      int start = 0;
      int i = 0;
      while (i < text.length()) {
        String code = null;
        for (String c : smileys.keySet())
          if (text.startsWith(c, i))
            code = c;
        if (code != null) {
          addWords(items, text.substring(start, i));
          items.add(Smiley.get(smileys.get(code)));
          i += code.length();
          start = i;
        }
        else
          i++;
      }
      addWords(items, text.substring(start));

      // Placement ligne par ligne
      FontMetrics fm = getFontMetrics(getFont());
      lineHeight = fm.getHeight();
      for (Object item : items)
        if (item instanceof ImageIcon)
          lineHeight = Math.max(lineHeight, ((ImageIcon) item).getIconHeight());
      int x = 0;
      int y = 0;
      for (int k = 0; k < items.size(); k++) {
        Object item = items.get(k);
        int w = (item instanceof ImageIcon) ? ((ImageIcon) item).getIconWidth() : fm.stringWidth((String) item);
        if (x > 0 && x + w > width) {
          x = 0;
          y += lineHeight;
        }
        if (x == 0 && w > width && item instanceof String && ((String) item).length() > 1) {
          // Mot trop long : on garde ce qui tient, le reste passe à la ligne suivante
          String word = (String) item;
          int n = 1;
          while (n < word.length() - 1 && fm.stringWidth(word.substring(0, n + 1)) <= width)
            n++;
          items.add(k + 1, word.substring(n));
          item = word.substring(0, n);
          w = fm.stringWidth((String) item);
        }
        pieces.add(item);
        places.add(new Point(x, y));
        x += w;
      }

      Insets insets = getInsets();
      setPreferredSize(new Dimension(0, y + lineHeight + insets.top + insets.bottom));
    }

    /**
     * Ajoute les mots du texte, chacun avec l'espace qui le suit.
     */
    private void addWords(ArrayList<Object> items, String text) {
      int start = 0;
      for (int i = 0; i < text.length(); i++)
        if (text.charAt(i) == ' ') {
          items.add(text.substring(start, i + 1));
          start = i + 1;
        }
      if (start < text.length())
        items.add(text.substring(start));
    }

    @Override
    public void paintComponent(Graphics g) {
      FontMetrics fm = g.getFontMetrics(getFont());
      g.setFont(getFont());
      g.setColor(Color.black);
      Insets insets = getInsets();
      for (int k = 0; k < pieces.size(); k++) {
        Object piece = pieces.get(k);
        Point place = places.get(k);
        int x = insets.left + place.x;
        int y = insets.top + place.y;
        if (piece instanceof ImageIcon) {
          ImageIcon icon = (ImageIcon) piece;
          icon.paintIcon(this, g, x, y + (lineHeight - icon.getIconHeight()) / 2);
        }
        else
          g.drawString((String) piece, x, y + (lineHeight - fm.getHeight()) / 2 + fm.getAscent());
      }
    }
  }
}
