package gui.modechat;

import gui.Fonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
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
  /** Morceaux du message : texte et icônes des smileys */
  private JPanel message;
  /** Heure du message */
  private JLabel date;

  /** Code du smiley -> nom du smiley */
  private Map<String, String> smileys;

  /** Couleur de fond d'un message qui contient mon pseudo */
  private Color meColor = new Color(255, 241, 196);


  /**
   * Constructeur
   * charge les smileys
   */
  public RendererChat() {

    // availableSmiley is inverted here, so the map is keyed by the code that is searched for in
    // the text.
    smileys = new HashMap<String, String>();
    for (Map.Entry<String, String> entry : new Smiley().availableSmiley().entrySet())
      smileys.put(entry.getValue(), entry.getKey());

    setLayout(new BorderLayout());

    author = new JLabel();
    author.setFont(Fonts.SMALL_BOLD);
    // Icône du rang après le nom
    author.setHorizontalTextPosition(SwingConstants.LEADING);
    author.setBorder(BorderFactory.createEmptyBorder(4, 4, 1, 0));
    add(author, BorderLayout.PAGE_START);

    message = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    message.setOpaque(false);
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

    // Every list value must be a ChatFloor, or this cast throws ClassCastException.
    ChatFloor floor = (ChatFloor) value;
    // Swing reuses this one component for every row, so each call resets visibility for either
    // kind of row.
    author.setVisible(floor.isAuthor());
    message.setVisible(!floor.isAuthor());
    date.setVisible(!floor.isAuthor());

    if (floor.isAuthor()) {
      // En-tête : mon propre nom est mis en valeur
      setBackground(Color.white);
      author.setText(floor.getAuthor());
      author.setIcon(floor.getRank());
      author.setForeground(floor.containsMe() ? Fonts.COLOR_BLUE : Fonts.BORDER_GREY_DARK);
    }
    else {
      // Message : fond mis en valeur s'il contient mon pseudo
      setBackground(floor.containsMe() ? meColor : Color.white);
      date.setText(floor.getDate());
      // The same panel served the previous row, so its pieces are removed first.
      message.removeAll();
      String text = floor.getText();
      int start = 0;
      int i = 0;
      while (i < text.length()) {
        String code = null;
        // When several codes match at i, the one kept is the last seen in the map's iteration
        // order.
        for (String c : smileys.keySet())
          if (text.startsWith(c, i))
            code = c;
        if (code != null) {
          // The text since the last smiley is added, possibly empty. For example, "hi :) ok" gives
          // "hi ", the icon, then " ok".
          addText(text.substring(start, i));
          message.add(new JLabel(Smiley.get(smileys.get(code))));
          i += code.length();
          start = i;
        }
        else
          i++;
      }
      // The tail after the last smiley, or the whole text if there is none.
      addText(text.substring(start));
    }

    return this;
  }

  /**
   * Ajoute un morceau de texte au message, tel quel (sans HTML)
   */
  private void addText(String text) {
    JLabel label = new JLabel();
    // Text that starts with "<html>" is shown as written rather than rendered.
    label.putClientProperty("html.disable", Boolean.TRUE);
    label.setText(text);
    label.setFont(Fonts.SMALL);
    label.setForeground(Color.black);
    message.add(label);
  }
}
