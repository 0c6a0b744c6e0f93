package gui.modegame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import lib.swing.ImageTools;

/**
 * Panneau correspond au mode GAME. Ce panneau est contenu et directement placé dans la fenêtre.
 * Il est composé de deux sous panneaux PanelGameTray et PanelComs.
 */
public class PanelModeGame extends JPanel
	{
	
	/**
	 * Logo toute la surface
	 */
	protected static BufferedImage repeatIcon = ImageTools.getImage("img/game/repeat.gif");
	
	/**
	 * Logo d'origine, d'où repart chaque redimensionnement
	 */
	private static final BufferedImage repeatOriginal = repeatIcon;
	
	/**
	 * Juste d'appeler le super constructeur, et d'initialiser les composants.
	 */
	public PanelModeGame (PanelComs panelComs, PanelGameTray panelGameTray)
		{
		/*
		 * Réglages
		 */
		setLayout(new BorderLayout());
		setName("panelModeGame");
		setBackground(new Color(70, 107, 55));
		
		/*
		 * Ajout des composants
		 */
		add(panelComs, BorderLayout.EAST);
		add(panelGameTray, BorderLayout.CENTER);
		}
	
	/*
	 * Une image de fond
	 */
	@Override protected void paintComponent (final Graphics g)
		{
		super.paintComponent(g);
		
		
		// The shared image is rescaled from the original only when the panel width changes, and
		// only horizontally. Because it is static, every instance sees the rescaled copy.
		if (repeatIcon.getWidth() != getWidth())
			repeatIcon = ImageTools.scale(repeatOriginal, getWidth(), repeatIcon.getHeight());
		
		g.drawImage(repeatIcon, 0, 0, this);
		}

	} // PanelModeGame
