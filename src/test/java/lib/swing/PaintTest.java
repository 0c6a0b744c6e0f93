/*
 * Paints lib.swing components onto in-memory images: a ButtonSelect with null text must paint
 * without throwing, and a PaintableBackgroundPanel resized smaller then back must paint its source
 * image unchanged.
 */
package lib.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Le dessin des composants de lib.swing, sur une image en mémoire.
 */
public class PaintTest
{
	@Test
	public void aButtonWithoutTextPaintsItsBackground()
	{
		ButtonSelect button = new ButtonSelect(null, new Font(Font.DIALOG, Font.PLAIN, 12),
				new String[] { "img/game/bids/prop_left.png", "img/game/bids/prop_center.png", "img/game/bids/prop_right.png" },
				new Color[] { Color.white }, false);
		button.setSize(60, 20);
		// There is no assertion: the test passes when paint returns without an exception.
		button.paint(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	@Test
	public void aBackgroundShrunkThenEnlargedIsTheOriginalAgain()
	{
		// Rayures d'un pixel : une copie réduite les perd.
		BufferedImage stripes = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
		// Even columns are black and odd ones white; a 4-pixel-wide paint cannot hold them, so a
		// panel reusing that shrunk copy at 40 pixels would not match.
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 10; y++)
				stripes.setRGB(x, y, x % 2 == 0 ? 0x000000 : 0xffffff);
		PaintableBackgroundPanel panel = new PaintableBackgroundPanel(stripes);
		BufferedImage shown = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
		panel.setSize(4, 10);
		panel.paint(shown.createGraphics());
		panel.setSize(40, 10);
		panel.paint(shown.createGraphics());
		// Only row 5 is compared, since every row of the stripes is the same.
		for (int x = 0; x < 40; x++)
			assertEquals(stripes.getRGB(x, 5), shown.getRGB(x, 5), "colonne " + x);
	}
}
