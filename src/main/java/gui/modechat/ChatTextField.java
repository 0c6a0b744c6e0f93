/*
 * Paints a text field over a three-part image skin: a center image stretched to the field width,
 * fixed left and right end caps on top of it, then the normal text painting over everything.
 */
package gui.modechat;

import gui.Fonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

import lib.swing.ImageTools;

@SuppressWarnings("serial")
public class ChatTextField extends JTextField
/**
 * JTextField comme celui des images de chat
 */
{
	private ImageIcon backLeft = ImageTools.getImageIcon("img/chat/chat_input_left.gif");
	private ImageIcon backRight = ImageTools.getImageIcon("img/chat/chat_input_right.gif");
	private BufferedImage background = ImageTools.getImage("img/chat/chat_input_center.gif");
	/** Image d'origine, d'où repart chaque redimensionnement */
	private final BufferedImage backgroundOriginal = background;
	
	public ChatTextField()
	{
		setFont(Fonts.NORMAL);
		
		setPreferredSize(new Dimension(100, 49));
		setCaret(new DefaultCaret());
		// The field is non-opaque with a fully transparent background, so super.paintComponent
		// draws only the text and caret over the skin.
		setOpaque(false);
		setBackground(new Color(0, 0, 0, 0));
		// The empty border insets keep the text clear of the end caps and vertically inside the
		// skin.
		setBorder(BorderFactory.createEmptyBorder(9, 15, 5, 15));
	}

	public void paintComponent(Graphics g)
	{
		// Rescaling happens only when the width changes, and always starts from the original image
		// so repeated resizes do not add up scaling errors. The height stays that of the current
		// image.
		if(background.getWidth()!=getWidth())
			background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
		
		g.drawImage(background, 0, 0, this);
		backLeft.paintIcon(this, g, 0, 0);
		backRight.paintIcon(this, g, getWidth()-backRight.getIconWidth(), 0);
		
		super.paintComponent(g);
	}
}
