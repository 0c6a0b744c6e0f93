/*
 * Shared Arial fonts in four sizes and grey and blue colours, kept as constants for the GUI
 * panels; ButtonSimple uses NORMAL and PanelError uses BIG.
 */
package gui;

import java.awt.Color;
import java.awt.Font;

public class Fonts {

	/**
	 * Every font constant uses this family name; if the family is not installed, AWT falls back to
	 * its own default font.
	 */
	private static final String font = "Arial";

	public static final Font NORMAL = new Font(font, Font.PLAIN, 14);
	public static final Font SMALL = new Font(font, Font.PLAIN, 12);
	public static final Font SMALL_BOLD = new Font(font, Font.BOLD, 12);
	public static final Font BIG = new Font(font, Font.PLAIN, 16);
	public static final Font HUGE = new Font(font, Font.PLAIN, 18);
	
	
	/**
	 * Greys for backgrounds, alternating list rows, hovered items and borders.
	 */
	public static final Color BACKGROUND_GREY = new Color(232, 232, 232);
	public static final Color LIST_ALTERN_GREY = new Color(228, 228, 228);
	public static final Color LIST_ITEM_OVER_GREY = new Color(49, 49, 49);
	public static final Color BORDER_GREY_LIGHT = new Color(188, 188, 188);
	public static final Color BORDER_GREY_DARK = new Color(87, 87, 87);
	
	public static final Color COLOR_BLUE = new Color(90, 186, 231);
	public static final Color GREY_BLOCK = new Color(170, 170, 170);
}
