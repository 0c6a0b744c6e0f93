package lib.swing;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Bouton réduit à son icône : ni bordure, ni fond, ni marge. Sa taille
 * préférée est donc celle de l'icône.
 */
public class ButtonIcon extends JButton {

	public ButtonIcon() {
		// This resolves to the ImageIcon constructor. The icon can be set later.
		this(null);
	}

	/**
	 * @param icon
	 *            l'icône du bouton, null s'il la reçoit plus tard.
	 */
	public ButtonIcon(ImageIcon icon) {
		super(icon);
		setBorderPainted(false);
		// With no fill and no opacity, the parent's background shows around the icon.
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(null);
	}
}
