package lib.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 *         Classe permettant de créer des boutons d'apparence différente grâce
 *         à une bulle s'affichant lorsqu'ils sont sélectionnés. Le plus de
 *         cette classe permet de choisir la taille de la bavure à l'extrémité
 *         de la bulle. En effet lorsque cette dernière apparaît, elle occupe
 *         tout l'espace libre, à une exception près, la zone de la bavure.
 */
public class ButtonSelect extends JButton {

	public static final int LEFT = 1;

	public static final int RIGHT = 2;

	public static final int LEFT_AND_RIGHT = 3;

	public static final int NONE = 4;

	protected ImageIcon[] background;

	protected BufferedImage[] backgroundCenter;

	/** Centres d'origine, gardés au premier dessin, d'où repart chaque redimensionnement */
	private BufferedImage[] backgroundCenterOriginal;

	private static final int inset = 5;

	private boolean cursor;

	private int design = NONE;

	private int[] paddingSelected;

	private Color[] foreground;

	/**
	 * Le contructeur qui crée ce bouton grâce à des icônes de fond.
	 * 
	 * @param text
	 *            le texte à afficher, null compris.
	 * @param font
	 *            la police du bouton.
	 * @param background
	 *            les chemins des icônes de fond. On peut soit en spécifier
	 *            trois, l'image de gauche, l'image du centre et l'image de
	 *            droite du bouton; soit en spécifier six, les trois suivantes
	 *            servant à la bulle de sélection.
	 * @param foreground
	 *            la couleur du texte, suivie de celle du texte sélectionné.
	 * @param cursor
	 *            indique si le curseur en forme de main s'affiche sur le
	 *            bouton non sélectionné.
	 */
	public ButtonSelect(String text, Font font, String[] background, Color[] foreground, boolean cursor) {
		this(font, foreground, cursor);

		// The size checks run only after the delegated constructor has already read foreground[0].
		if (background.length != 3 & background.length != 6)
			throw new IllegalArgumentException("icons doit être de taille 3 ou 6.");
		if (foreground.length != 1 & foreground.length != 2)
			throw new IllegalArgumentException("foreground doit être de taille 1 ou 2.");

		// Three paths give one edge pair and one centre image. Six paths add a second set for the
		// selection bubble: edges in background[2..3] and the centre in backgroundCenter[1].
		int size = background.length == 3 ? 2 : 4;
		this.background = new ImageIcon[size];
		this.backgroundCenter = new BufferedImage[size / 2];
		for (int i = 0; i < background.length; ++i)
			if (i == 0)
				this.background[0] = ImageTools.getImageIcon(background[i]);
			else if (i == 2)
				this.background[1] = ImageTools.getImageIcon(background[i]);
			else if (i == 3)
				this.background[2] = ImageTools.getImageIcon(background[i]);
			else if (i == 5)
				this.background[3] = ImageTools.getImageIcon(background[i]);
			else if (i == 1)
				this.backgroundCenter[0] = ImageTools.getImage(background[i]);
			else if (i == 4)
				this.backgroundCenter[1] = ImageTools.getImage(background[i]);

		setText(text);
	}

	/**
	 * Leaves background null, so a subclass must fill it before setText or paint runs.
	 */
	protected ButtonSelect(Font font, Color[] foreground, boolean cursor) {
		this.cursor = cursor;
		// Order is left, left border, right, right border, all zero until setPadding is called.
		paddingSelected = new int[4];
		this.foreground = foreground;
		setFont(font);
		setForeground(foreground[0]);
		if (cursor)
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setBorder(null);
		setContentAreaFilled(false);
	}

	@Override
	public void setText(String text) {
		if (text != null) {
			// Two spaces are added on each side; the width is the text width plus 2 * inset, and
			// the height is the left edge icon height plus one.
			super.setText("  " + text + "  ");
			setPreferredSize(new Dimension(getFontMetrics(getFont()).stringWidth(getText()) + 2 * inset, background[0].getIconHeight() + 1));
			setMaximumSize(getPreferredSize());
		} else super.setText(null);
	}

	public void setDesign(int design) {
		this.design = design;
	}

	public void setPadding(int left, int leftBorder, int right, int rightBorder) {
		this.paddingSelected[0] = left;
		this.paddingSelected[1] = leftBorder;
		this.paddingSelected[2] = right;
		this.paddingSelected[3] = rightBorder;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) {
			// Needs two foreground colours, otherwise selecting throws.
			setForeground(foreground[1]);
			if (cursor)
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			setForeground(foreground[0]);
			if (cursor)
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = 0;
		switch (design) {
			case LEFT:
				// background[0] and background[1] are the left and right edges. The width left for
				// the centre image depends on which edges are drawn.
				width = getWidth() - background[0].getIconWidth();
				break;
			case RIGHT:
				width = getWidth() - background[1].getIconWidth();
				break;
			case LEFT_AND_RIGHT:
				width = getWidth() - background[0].getIconWidth() - background[1].getIconWidth();
				break;
			default:
				width = getWidth();
				break;
		}
		
		// The scaled copy of the original replaces the cached one, so rescaling happens only when
		// the width changes.
		if (backgroundCenterOriginal == null)
			backgroundCenterOriginal = backgroundCenter.clone();
		if (backgroundCenter[0].getWidth() != width)
			backgroundCenter[0] = ImageTools.scale(backgroundCenterOriginal[0], width, backgroundCenter[0].getHeight());

		if (design != LEFT & design != LEFT_AND_RIGHT)
			g.drawImage(backgroundCenter[0], 0, 0, this);
		else g.drawImage(backgroundCenter[0], background[0].getIconWidth(), 0, this);
			

		if (design == LEFT | design == LEFT_AND_RIGHT)
			background[0].paintIcon(this, g, 0, 0);
		if (design == RIGHT | design == LEFT_AND_RIGHT)
			background[1].paintIcon(this, g, getWidth() - background[1].getIconWidth(), 0);

		// Needs the six-path form, because it reads background[2..3] and backgroundCenter[1].
		if (isSelected()) {
			int padLeft = paddingSelected[0];
			// A border padding applies only on a side whose edge is drawn.
			padLeft += design == LEFT | design == LEFT_AND_RIGHT ? paddingSelected[1] : 0;

			int padRight = paddingSelected[2];
			padRight += design == RIGHT | design == LEFT_AND_RIGHT ? paddingSelected[3] : 0;

			int widthSelected = getWidth() - background[2].getIconWidth() - background[3].getIconWidth() - padLeft - padRight;

			if (backgroundCenter[1].getWidth() != widthSelected)
				backgroundCenter[1] = ImageTools.scale(backgroundCenterOriginal[1], widthSelected, backgroundCenter[1].getHeight());

			background[2].paintIcon(this, g, padLeft, 0);
			g.drawImage(backgroundCenter[1], background[2].getIconWidth() + padLeft, 0, this);
			background[3].paintIcon(this, g, getWidth() - background[3].getIconWidth() - padRight, 0);
		}

		// Sans texte, seul le fond est dessiné.
		if (getText() == null)
			return;

		g.setColor(getForeground());
		g.setFont(getFont());
		int textWidth = g.getFontMetrics().stringWidth(getText());
		int textHeight = g.getFontMetrics().getHeight();
		// Adding a third of the line height to the midline roughly centres the text vertically.
		g.drawString(getText(), (getWidth() - textWidth) / 2, getHeight() / 2 + textHeight/3);
	}
}
