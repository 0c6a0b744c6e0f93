/*
 * A text button drawn from three skin images. The left and right end caps are loaded once for
 * every instance in the static block, and the centre image is loaded per instance. It passes the
 * normal font and white text colours to ButtonSelect.
 */
package gui;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import lib.swing.ButtonSelect;
import lib.swing.ImageTools;

public class ButtonSimple extends ButtonSelect
{
	private static ImageIcon[] buttonIcon;
	private static Color[] buttonColors = new Color[]{Color.white, Color.white};
	
	static
	{
		buttonIcon = new ImageIcon[2];
		buttonIcon[0] = ImageTools.getImageIcon("img/ready/button_left.png");
		buttonIcon[1] = ImageTools.getImageIcon("img/ready/button_right.png");
	}
	
	public ButtonSimple(String label) 
	{
		super(Fonts.NORMAL, buttonColors, true);
		// The end-cap array is shared by all instances, so replacing one of its elements changes
		// every button.
		background = buttonIcon; 
		backgroundCenter = new BufferedImage[1];
		backgroundCenter[0] = ImageTools.getImage("img/ready/button_center.png");
		setText(label);
		setDesign(3);
	}
}
