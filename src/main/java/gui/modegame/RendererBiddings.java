/*
 * Renders each entry of a list of game identifiers as the game's capitalized name, on alternating
 * grey and white rows. A selected row instead draws a background image stretched to the cell width
 * and turns the label transparent so the image shows under the white text.
 */
package gui.modegame;

import gui.Fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import lib.swing.ImageTools;

import model.Game;

public class RendererBiddings extends JLabel implements ListCellRenderer
{
	/**
	 * Kept from the last getListCellRendererComponent call because painting happens afterwards.
	 */
	private boolean selected;
	private BufferedImage backgroundImage = ImageTools.getImage("img/list-item-over.png");
	/** Image d'origine, d'où repart chaque redimensionnement */
	private final BufferedImage backgroundOriginal = backgroundImage;

	/**
	 * Créé un nouveau <code>ListCellRenderer</code> pour les listes
	 * de parties
	 */
	public RendererBiddings()
	{
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		setFont(Fonts.NORMAL);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		selected = isSelected;

		String game = (String) value;

		// A null value keeps the text set for the previous cell.
		if (game != null)
		{
			String str = Game.getGame(game).getName();
			// Only the first letter stays upper case, e.g. "GARDE" becomes "Garde"; the name must
			// have at least one character.
			str = str.substring(0, 1).toUpperCase()+str.substring(1).toLowerCase();
			
			setText(str);
		}

		if (index % 2 == 0)
		{
			setBackground(Fonts.LIST_ALTERN_GREY);
		}
		else
		{
			setBackground(Color.white);
		}

		if (isSelected)
		{
			setForeground(Color.WHITE);
		}
		else
		{
			setForeground(Fonts.LIST_ITEM_OVER_GREY);
		}

		return this;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		if (selected)
		{
			if (backgroundImage.getWidth() != getWidth())
			{
				// The background image is rescaled from the original only when the cell width
				// changes; the scaled copy is kept.
				backgroundImage = ImageTools.scale(backgroundOriginal, getWidth(), backgroundImage.getHeight());
			}

			g.drawImage(backgroundImage, 0, 0, this);
		}

		// Transparent when selected so the label does not fill its background over the image;
		// opaque otherwise so the row color shows.
		setOpaque(!selected);

		super.paintComponent(g);
	}
}
