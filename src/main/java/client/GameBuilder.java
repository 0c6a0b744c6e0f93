/*
 * Opens a standalone debug window whose panel shows a full 52-card game, created and sorted by
 * colours, in a clickable PanelCards strip. Up to three double-clicked cards are drawn around a
 * table centre. Layout is absolute: paintComponent repositions the strip and both buttons on every
 * repaint, then paints the cards held in cardsPlayed. mouseClicked fills cardsPlayed and requests
 * a repaint. One button calls panelCards.resize and the other sets play to false, which stops any
 * further card from being placed.
 */
package client;

import gui.modegame.ImageCard;
import gui.modegame.PanelCards;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

import lib.awt.Point;
import lib.swing.ImageTools;
import lib.swing.PaintableBackgroundPanel;

import model.Card;
import model.Cards52;

public class GameBuilder
{
	public static void main(String args[])
	{
		new GameBuilder();
	}
	
	public GameBuilder(){
		// construction de la fenetre de debug
		JFrame frame = new JFrame();
		// Closing this window exits the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1200,600);
		frame.setLayout(new BorderLayout());
		frame.add(new GamePanel(), BorderLayout.CENTER);
		frame.setVisible(true);
	}
	
	class GamePanel extends PaintableBackgroundPanel implements ActionListener, MouseListener{
		private BufferedImage back;
		private PanelCards panelCards;
		private JButton build;
		private JButton stop;
		private ImageCard images;
		private Card[] cardsPlayed;
		private int numCardsPlayed;
		private boolean play;

		/**
		 * Capacity of cardsPlayed; mouseClicked ignores clicks once numCardsPlayed reaches it.
		 */
		private static final int maxCards = 3;
		
		public GamePanel(){
			back = ImageTools.getImage("img/game/back.jpg");
			setBackground(back);
			setDirection(DIRECTION_NONE);
			setPosition(POSITION_X_CENTER);
			// cartes
			Cards52 cards = new Cards52();
			cards.createGame();
			cards.sortByColors();
			images = new ImageCard();
			
			panelCards = new PanelCards(images, 52, 0, true);
			panelCards.newGame(cards);
			panelCards.setClicMode(true);
			panelCards.addMouseListener(this);
			add(panelCards);
			// bouton builder
			build = new JButton("Fais joli!");
			build.addActionListener(this);
			add(build);
			stop = new JButton("Stope les crapaud!");
			stop.addActionListener(this);
			add(stop);
			
			cardsPlayed = new Card[maxCards];
			numCardsPlayed = 0;
			play = true;
			
		}
		
		public void paintComponent(Graphics g){
			super.paintComponent(g);
			// cartes
			panelCards.setSize(panelCards.getPreferredSize());
			// Centred horizontally: with a 1200 px wide panel and an 800 px wide strip, x = (1200
			// - 800) / 2 = 200.
			panelCards.setLocation((getWidth() - panelCards.getPreferredSize().width)/2, 332);
			// boutons
			build.setSize(build.getPreferredSize());
			build.setLocation((getWidth() - build.getPreferredSize().width)/2, 500);
			stop.setSize(stop.getPreferredSize());
			stop.setLocation((getWidth() - stop.getPreferredSize().width)/2, 530);
			// on dessine les cartes jouees sur la table
			int xScale = 20;
			int yScale = 40;
			
			Point center = new Point(getWidth()/2, 177);
			
			// calcul de la position de depart
			int first = (numCardsPlayed == 1 ? 3 : (numCardsPlayed == 2 ? 2 : (numCardsPlayed == 3 ? 1 : 0)));
			
			for ( int index = 0; index < numCardsPlayed; index++){
				// calcul de la position de la carte (0 = player, 1 = left, 2 = top, 3 = right)
				int pos = first+index;
				ImageIcon card = images.getIcon(cardsPlayed[index], 0);
				int x=0,y=0;
				switch (pos)
                    {
                    case 0:
                    case 2:
                    	// Seats 0 and 2 are centred horizontally on center.x.
                    	x = center.x - card.getIconWidth()/2;
                        break;

                    case 1:
                    	// The card's right edge ends xScale (20 px) left of the centre; seat 3
                    	// mirrors this with its left edge 20 px right of it.
                    	x = center.x - xScale - card.getIconWidth();
                        break;

                    case 3:
                    	x = center.x + xScale;
                        break;
                    }

                    switch (pos)
                    {
                    case 0:
                    	y = center.y + yScale;
                        break;

                    case 1:
                    case 3:
	                    y = center.y - card.getIconHeight() / 2;
	                    break;
	
	                case 2:
	                	// The bottom edge sits yScale (40 px) above center.y, i.e. at y 137 when
	                	// center.y is 177.
	                	y = center.y - yScale - card.getIconHeight();
	                    break;
                    }
                    card.paintIcon(this, g, x, y);
			}			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if ( e.getSource() == build){
				panelCards.resize();
			} else if (e.getSource() == stop){
				// Only blocks new placements; cards already in cardsPlayed stay drawn.
				play = false;
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only double clicks count, and only while play is true and fewer than maxCards cards
			// are stored.
			if (play && e.getClickCount() >= 2 && numCardsPlayed < maxCards){
				// Takes whatever PanelCards reports as its last played card at the moment of the
				// click.
				Card card = new Card(panelCards.getLastCardPlayed());
				cardsPlayed[numCardsPlayed] = card;
				numCardsPlayed++;
				// on redessine pour montrer la carte sur la table
				repaint();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {}
		@Override
		public void mouseExited(MouseEvent e) {}
		@Override
		public void mousePressed(MouseEvent e) {}
		@Override
		public void mouseReleased(MouseEvent e) {}
	}
}
