/*
 * Draws an image behind the panel's children, scaling a fresh copy of the original along the
 * chosen direction whenever the panel size no longer matches. The copy is placed at the top-left,
 * at the bottom or centred horizontally. By default it is scaled to the width and placed at the
 * top.
 */
package lib.swing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PaintableBackgroundPanel extends JPanel {

	public static final int DIRECTION_WIDTH = 1;

	public static final int DIRECTION_HEIGHT = 2;

	public static final int DIRECTION_BOTH = 3;

	public static final int DIRECTION_NONE = 4;

	public static final int POSITION_TOP = -1;

	public static final int POSITION_BOTTOM = -2;

	public static final int POSITION_X_CENTER = 1;

	private BufferedImage background;

	/** L'image d'origine, d'où chaque redimensionnement repart */
	private BufferedImage original;

	private int direction;

	private int position;

	public PaintableBackgroundPanel() {
		setPosition(POSITION_TOP);
		setDirection(DIRECTION_WIDTH);
	}

	public PaintableBackgroundPanel(BufferedImage background) {
		this();
		setBackground(background);
	}

	/**
	 * Setting a new image replaces both the scaled copy and the original, so earlier scaling is
	 * discarded.
	 */
	public void setBackground(BufferedImage background) {
		this.background = background;
		this.original = background;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (background != null) {
			// Each resize scales the original again and keeps the copy until the size changes.
			// DIRECTION_NONE never scales.
			if (
				direction == DIRECTION_BOTH
				& (
					background.getWidth() != getWidth()
					| background.getHeight() != getHeight()
				)
			) background = ImageTools.scale(original, getWidth(), getHeight());
			else if (
				direction == DIRECTION_WIDTH
				& background.getWidth() != getWidth()
			) background = ImageTools.scale(original, getWidth(), background.getHeight());
			else if (
				direction == DIRECTION_HEIGHT
				& background.getHeight() != getHeight()
			) background = ImageTools.scale(original, background.getWidth(), getHeight());

			// Only one position applies at a time: with POSITION_X_CENTER, a 300-pixel image in a
			// 400-pixel panel is drawn at x = 50 and y = 0.
			int x = position == POSITION_X_CENTER ? (getWidth() - background.getWidth()) / 2 : 0;
			// With POSITION_BOTTOM, a 50-pixel-high image in a 200-pixel panel is drawn at y = 150
			// and x = 0.
			int y = position == POSITION_BOTTOM ? (getHeight() - background.getHeight()) : 0; 
			g.drawImage(background, x, y, this);
		}
	}
}
