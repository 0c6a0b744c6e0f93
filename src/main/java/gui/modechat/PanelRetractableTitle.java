/*
 * Draws a 43 pixel high title bar from a background image, a title icon and an optional button.
 * When given a content component, it also draws an arrow and toggles that component's visibility
 * on click. Alignments and the title's vertical shift set through the setters are only read while
 * painting.
 */
package gui.modechat;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import lib.swing.ButtonIcon;
import lib.swing.ImageTools;

public class PanelRetractableTitle extends JPanel implements MouseListener {
    private final static ImageIcon arrowDown = ImageTools.getImageIcon("img/accordeon/arrow_down.png");
    private final static ImageIcon arrowRight = ImageTools.getImageIcon("img/accordeon/arrow_right.png");
    /**
     * Static and shared by every bar; paintComponent replaces it with a copy rescaled to the
     * current width.
     */
    private static BufferedImage background = ImageTools.getImage("img/accordeon/back.png");
    /** Image d'origine, d'où repart chaque redimensionnement */
    private final static BufferedImage backgroundOriginal = background;

    private boolean retractable;
    private ImageIcon title;
    private JComponent panelContent;
    private ButtonIcon button;
    private int titleAlignement, buttonAlignement, yTitleShift;

    public PanelRetractableTitle(ImageIcon title, JComponent panelContent,
		    ButtonIcon button) {
	super();
	this.title = title;
	// Only a bar with content is retractable and gets the mouse listener, so mouseClicked never
	// sees a null panelContent.
	retractable = panelContent != null;
	this.panelContent = panelContent;
	titleAlignement = -1;
	buttonAlignement = -1;
	yTitleShift = 0;
	setMinimumSize(new Dimension(10, 43));
	setPreferredSize(new Dimension(100, 43));
	setMaximumSize(new Dimension(Integer.MAX_VALUE, 43));
	if(retractable) addMouseListener(this);
	this.button = button;
	if (button != null){
	    // Null layout because paintComponent sets the button's bounds itself.
	    setLayout(null);
	    add(button);
	}

    }

    public void setTitleAlignement(int alignement){
	titleAlignement = alignement;
    }

    public void setButtonAlignement(int alignement){
	buttonAlignement = alignement;
    }

    public void setYTitleShift(int yTitleShift) {
	this.yTitleShift = yTitleShift;
    }

    @Override protected void paintComponent(Graphics g) {
	// The background image is static but rescaled through this.background, so resizing one bar
	// changes the image every bar draws. Only the width is scaled, from the original image.
	if(background.getWidth() != getWidth())
	    this.background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
	g.drawImage(background, 0, 0, this);
	if (retractable){
	    if(panelContent.isVisible()){
		arrowDown.paintIcon(this, g, 6, 14);
	    } else {
		arrowRight.paintIcon(this, g, 6, 13);
	    }
	}
	// alignments: -1 default, 0 leading, 1 center, 2 trailing
	if (titleAlignement == -1 | titleAlignement == 0){
	    // The title is centred in a 45 pixel band: an icon 20 high is drawn at y = (45-20)/2 = 12,
	    // plus yTitleShift.
	    title.paintIcon(this, g, 26, (45-title.getIconHeight())/2 + yTitleShift);
	} else if(titleAlignement == 1) {
	    title.paintIcon(this, g, (getWidth()-title.getIconWidth())/2, (45-title.getIconHeight())/2 + yTitleShift);
	}
	if (button != null) {
	    if (buttonAlignement == 0){
		button.setBounds(6, 4, button.getPreferredSize().width, button.getPreferredSize().height);
	    } else  if (buttonAlignement == -1 | buttonAlignement == 2){
		// Right aligned with a 4 pixel margin: in a 200 wide bar, a 30 wide button sits at x =
		// 166.
		button.setBounds(this.getWidth()-button.getPreferredSize().width-4, 4,
				 button.getPreferredSize().width, button.getPreferredSize().height);
	    }
	}
    }

    public void mouseClicked(MouseEvent arg0) {
	panelContent.setVisible(!panelContent.isVisible());
	repaint();
    }

    public void mouseEntered(MouseEvent arg0) {
	this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent arg0) {
	this.setCursor(Cursor.getDefaultCursor());
    }

    public void mousePressed(MouseEvent arg0) {}

    public void mouseReleased(MouseEvent arg0) {}
}
