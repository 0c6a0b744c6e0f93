/*
 * Shows one hand as overlapping card labels placed by hand, laid out horizontally or vertically
 * depending on the ImageCard rendering. newGame fills and positions the labels, remove and clear
 * hide them, and resize rebuilds the visible ones in sorted order. When listened, hovering raises
 * the card under the pointer. A double-click either sends the card to the controller (clicEnabled)
 * or only hides it (clicMode). Under debug flags, enabling clicks can play a card automatically.
 */
package gui.modegame;

import client.MVC.GUI;

import constants.Debug;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import model.Card;
import model.Cards13;
import model.Cards52;
import model.client.CardsListener;
import model.client.CardsSet;

public class PanelCards extends JPanel implements MouseListener, CardsListener,MouseMotionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Pixel step between consecutive overlapping cards; indexCard also divides the pointer x by
	 * it.
	 */
	public static final int OFFSET = 20;
	
	/**
	 * Vertical room kept in listened hands: a resting card sits at y = RAISE and a hovered one at
	 * y = 0.
	 */
	public static final int RAISE = 30;
	
	private JLabel[] labelCards;
	
	private ImageCard imageCard;
	
	private int drawProperty;

	private boolean listened;
	
	private boolean clicEnabled;
	
	private boolean clicMode;
	private String lastCardPlayed;
	/**
	 * Index of the raised label, or -1 when none is raised.
	 */
	private int indexRaised;
	
	
	private CardsSet model;
	
	public PanelCards(ImageCard imageCard, int drawProperty, boolean listened) {
		this(imageCard,13,drawProperty, listened);
	}
	
	public PanelCards(ImageCard imageCard, int panelSize, int drawProperty, boolean listened) {
		super();
		this.imageCard = imageCard;
		this.drawProperty = drawProperty;
		this.listened = listened;
		this.clicEnabled = false;
		this.clicMode = false;
		this.indexRaised = -1;
		this.model = null;
		
		this.setLayout(null);
		this.setOpaque(false);
		
		
		labelCards = new JLabel[panelSize];
		// Labels are added in reverse, so higher indexes get a lower z-order and are painted on
		// top, which leaves the last card of the fan fully visible.
		for (int i=labelCards.length-1; i>=0; i--) {
			labelCards[i] = new JLabel();
			this.add(labelCards[i]);
		}
		
		if (listened) {
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}
	}
	
	@Override
	public void setClicEnabled(boolean enabled) {
		clicEnabled = enabled;
		if(clicEnabled && (Debug.sendAutomaticCards | Debug.sendAutomaticCardsExeptMe)  && labelCards.length > 0){
			if(GUI.getModel().me != null && GUI.getModel().me.getTable() != null && GUI.getModel().me.getTable().isPlayTime()) {
				// Because & binds tighter than |, this passes with sendAutomaticCards, or with
				// sendAutomaticCardsExeptMe and a position other than 0.
				if (Debug.sendAutomaticCards | Debug.sendAutomaticCardsExeptMe & GUI.getModel().me.getPosition() != 0) {
					boolean run = true;
					int index = 0, color;
					
					int sujetColor = GUI.getModel().cards.getFirstColor();
					JLabel carteTest;
					// Scans from the first label and plays the first visible card of the led
					// color. Any visible card qualifies when no color was led (-1) or the player
					// holds none of it. If nothing fits, the loop stops after the last label.
					while(run) {
						carteTest = labelCards[index];
						Card cardColor = new Card(carteTest.getName());
						color = cardColor.getColor();
						if(carteTest.isVisible()
								&& (sujetColor == -1 || (color == sujetColor || !GUI.getModel().me.getCards().hasColor(sujetColor)))) {
							run = false;
							cardPlayed(carteTest.getName(), null);
						} else {
							index++;
							if(index >= labelCards.length) run = false;
						}
					}
				}
			}
		}
	}
	
	public void setClicMode(boolean clic){
		clicMode = clic;
	}

	@Override
	public void clear() {
		// Hides each label through remove(int) instead of detaching it, so the array and the
		// container stay intact for the next newGame.
		for (int i=0; i<labelCards.length; i++) {
			remove(i);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// With clicks enabled, a double-click plays the card; otherwise, in clic mode, it only
		// hides the card and records its name.
		if (clicEnabled && e.getClickCount() == 2) {
			int i = indexCard(e);
			if (i>=0)
				cardPlayed(labelCards[i].getName(), e);
		}else if(clicMode && e.getClickCount() == 2){
			int i = indexCard(e);
			if (i>=0) {
				lastCardPlayed = labelCards[i].getName();
				remove(i);
			}
			// Re-runs hover handling so the card now under the pointer is raised.
			if (listened & e!=null)
				mouseMoved(e);
		}
	}

	@Deprecated
	public String getLastCardPlayed() {
		return lastCardPlayed;
	}
	@Override
	public void mousePressed(MouseEvent e) {}
	
	@Override
	public void mouseReleased(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {
		// Puts the raised card back at its resting height.
		if (indexRaised >= 0 & indexRaised < labelCards.length) {
			JLabel l = labelCards[indexRaised];
			l.setBounds(l.getBounds().x, RAISE, l.getBounds().width, l.getBounds().height);
			indexRaised = -1;
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		int i = indexCard(e);
		// Acts only when the hovered index changes: the previous card is lowered before the new
		// one, if any, is raised.
		if (i != indexRaised) {
			mouseExited(e);
			indexRaised = i;
			if (indexRaised >= 0) {
				JLabel l = labelCards[indexRaised];
				l.setBounds(l.getBounds().x, 0, l.getBounds().width, l.getBounds().height);
			}
		}
	}
	
	private int indexCard(MouseEvent e) {
		// x / OFFSET picks the label whose strip holds the pointer, capped at the last label.
		// Hidden labels are skipped backwards. The result is -1 past that card's right edge.
		// Example: x = 47 gives 2; if label 2 is hidden, label 1 at x 20 is returned when 47 lies
		// within its width.
		int i = Math.min(e.getX()/OFFSET, labelCards.length-1);
		while (i >= 0 && !labelCards[i].isVisible())
			i--;
		if (i >= 0 && e.getX() > labelCards[i].getLocation().x + labelCards[i].getSize().width)
			return -1;
		return i;
	}
	
	public String indexCardName(MouseEvent e) {
		// Expects the pointer over a visible card, since only then does indexCard return a
		// non-negative index.
		return labelCards[indexCard(e)].getName();
	}
	
	private void cardPlayed(String card, MouseEvent e) {
		// Clicks are disabled before the play is sent, so a second double-click cannot play
		// another card; with enabled false, this call skips the auto-play branch.
		setClicEnabled(false);
		GUI.getController().menuPlayCard(card);
		if (listened & e!=null)
			mouseMoved(e);
	}
	
	@Override
	public void newGame(Cards13 paquet) {
		setClicEnabled(false);
		
		// GUI.runOnEDTAndWait is given this layout, so newGame returns only after the labels are
		// set.
		Runnable apply = new Runnable() {
			@Override
			public void run() {
				// Only the first min(size, labels) labels are updated and later ones keep their
				// previous state, which is why resize calls clear first.
				for (int i=0; i<paquet.size() & i<labelCards.length; i++) {
					Card c = paquet.getCard(i);
					labelCards[i].setIcon(imageCard.getIcon(c.toString(), drawProperty));
					labelCards[i].setVerticalTextPosition(JLabel.BOTTOM);
					labelCards[i].setName(c.toString());
					labelCards[i].setVisible(true);
					// TOP and RIGHT count offsets from the end, so their fan runs the other way;
					// LEFT and RIGHT stack along y, the others along x.
					int offset = drawProperty == ImageCard.BOTTOM | drawProperty == ImageCard.LEFT | drawProperty == ImageCard.SCALED
							? i*OFFSET : (paquet.size()-1-i)*OFFSET;
					int x = drawProperty == ImageCard.LEFT | drawProperty == ImageCard.RIGHT ? 0 : offset;
					int y = drawProperty == ImageCard.LEFT | drawProperty == ImageCard.RIGHT ? offset : 0;
					if (listened)
						y += RAISE;
					// Every label takes label 0's preferred size.
					labelCards[i].setBounds(x, y, labelCards[0].getPreferredSize().width, labelCards[0].getPreferredSize().height);
				}
				int width, height;
				// Example: 13 cards drawn BOTTOM give width 12 * 20 plus one card width, with
				// RAISE added to the height when listened.
				if (drawProperty == ImageCard.LEFT | drawProperty == ImageCard.RIGHT) {
					width = labelCards[0].getPreferredSize().width;
					height = (paquet.size()-1)*OFFSET + labelCards[0].getPreferredSize().height;
				}else{
					width = (paquet.size()-1)*OFFSET + labelCards[0].getPreferredSize().width;
					height = labelCards[0].getPreferredSize().height;
				}
				if (listened)
					height += RAISE;
				setPreferredSize(new Dimension(width, height));
				repaint();
			}
		};
		GUI.runOnEDTAndWait(apply);
	}
	
	@Override
	public void remove(int index) {
		labelCards[index].setIcon(null);
		// The label is hidden but kept in place so the other cards' indexes do not shift.
		labelCards[index].setVisible(false);

	}
	
	public void resize() {
		// Rebuilds the hand from the names of the visible labels, sorted by color, and lays it out
		// again without gaps.
		Cards52 myCards = new Cards52();
		for (int i=0; i<this.labelCards.length; i++) {
			if (this.labelCards[i].isVisible())
				myCards.addCard(new Card(this.labelCards[i].getName()));
		}
		myCards.sortByColors();
		this.clear();
		this.newGame(myCards);
	}
	
	public void setModel(CardsSet m) {
		// The previous model is detached, then the new one, if any, is attached.
		if (model!=null)
			model.removeListener(this);
		if (m!=null)
			m.addListener(this);
		model = m;
	}
}
