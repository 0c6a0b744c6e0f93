/*
 * Shows a grid of open tables, one RendererTableOpen per table id, kept in step with the model's
 * table list through the TablesListener callbacks. Each callback copies the table's fields on the
 * calling thread, then changes the map and the components on the event thread. computeConstraints
 * rebuilds the grid from scratch in map order. paintComponent triggers it when the panel width
 * allows a different column count.
 */
package gui.modechat;

import client.MVC.GUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JPanel;

import lib.swing.ImageTools;

import model.Player;
import model.Table;
import model.client.TablesListener;

public class PanelTableOpen extends JPanel implements TablesListener {
	private static final long serialVersionUID = -109412772521340735L;

	/** The background picture image, scaled to the panel width */
	private BufferedImage background;
	/** Image d'origine, d'où repart chaque redimensionnement */
	private BufferedImage backgroundOriginal;

	/** The map of the showed tables */
	private LinkedHashMap<Integer, RendererTableOpen> tables;

	/** The number of tables in a row */
	private int numCol;

	/** The insets of tables: for up-left, other up, other left and others */
	private Insets[] insets;

	public PanelTableOpen() {
		background = ImageTools.getImage("img/tables/back.gif");
		backgroundOriginal = background;

		setName("paneltableopen");
		setBackground(new Color(230, 246, 254));
		setLayout(new GridBagLayout());

		GUI.getModel().tables.addListener(this);

		tables = new LinkedHashMap<Integer, RendererTableOpen>();

		numCol = 2;

		insets = new Insets[5];
		insets[0] = new Insets(14, 11, 0, 0);
		insets[1] = new Insets(14, 5, 0, 0);
		insets[2] = new Insets(5, 11, 0, 0);
		insets[3] = new Insets(5, 5, 0, 0);
	}

	public void repaintAllTables() {
		for (RendererTableOpen table : tables.values())
			table.update();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// One column per 338 pixels: a width of 700 gives 2 columns, and a width under 338 gives
		// 0, which is raised to 1.
		int allowedCol = getWidth() / 338;
		if (allowedCol != numCol) {
			numCol = allowedCol > 0 ? allowedCol : 1;
			computeConstraints();
		}

		super.paintComponent(g);
		if (background.getWidth() != getWidth())
			background = ImageTools.scale(backgroundOriginal, getWidth(), background.getHeight());
		g.drawImage(background, 0, 0, this);

	}

	private void computeConstraints() {
		// All tables are removed and added back so each gets fresh constraints; each renderer's
		// own constraints object is reused.
		removeAll();
		int numRow = (int) Math.ceil((double) tables.size() / numCol);

		int index = 0;
		for (RendererTableOpen table : tables.values()) {
			GridBagConstraints c = table.getConstraints();
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.gridx = index % numCol;
			c.gridy = index / numCol;
			if (c.gridy == 0)
				if (c.gridx == 0)
					c.insets = insets[0];
				else
					c.insets = insets[1];
			else if (c.gridx == 0)
				c.insets = insets[2];
			else
				c.insets = insets[3];
			// & binds tighter than |, so weightx is 1 for the last column, or for the last table
			// when there are fewer tables than columns; extra width goes to that column.
			if (((c.gridx == numCol - 1) | (tables.size() < numCol)
					& (index == tables.size() - 1)))
				c.weightx = 1;
			else
				c.weightx = 0;
			// Only the last row takes extra height, so rows stay at the top. For example, 3 tables
			// in 2 columns give numRow 2 and cells (0,0), (1,0) and (0,1), with weightx 1 only on
			// (1,0) and weighty 1 on row 1.
			if (c.gridy < numRow - 1)
				c.weighty = 0;
			else
				c.weighty = 1;
			add(table, c);
			index++;
		}

		validate();
	}

	@Override
	public void tableAdded(Table table, boolean init) {
		// The values are read before switching threads, so the renderer is built from a snapshot
		// of the table.
		final int id = table.getId();
		final int size = table.getPlayerSize();
		final int length = table.getLength();
		final int minlevel = table.getMinlevel();

		final Collection<Player> players = table.getPlayersClone();
		
		
		try {
			GUI.runOnEDTAndWait(new Runnable() {
				@Override
				public void run() {
					RendererTableOpen t = new RendererTableOpen();
					t.update(id,size, length,players,minlevel);
					tables.put(id, t);
				}
			});
		} catch (Exception e) {
			GUI.getController().exceptionOccurs(e);
		}

		// During the initial load (init true) the grid is not rebuilt for each table; that is left
		// to a later computeConstraints, such as the one in tablesUpdated.
		if (!init) {
			GUI.runOnEDTAndWait(new Runnable() {
				@Override
				public void run() {
					computeConstraints();
					repaint();
				}
			});
		}
	}

	@Override
	public void tableRemoved(Table table) {
		final int id = table.getId();
		if (tables.containsKey(table.getId())) {
			GUI.runOnEDTAndWait(new Runnable() {
				@Override
				public void run() {
					RendererTableOpen t = tables.remove(id);
					// Checked again on the event thread, because the entry may already be gone by
					// the time this Runnable runs.
					if (t != null) {
						remove(t);
						computeConstraints();
						repaint();
					}
				}
			});
		}
	}

	@Override
	public void tableUpdated(Table table) {
		if (tables.containsKey(table.getId())) {
			final int id = table.getId();
			final int size = table.getPlayerSize();
			final int length = table.getLength();
			final int minlevel = table.getMinlevel();
			
			final Collection<Player> players = table.getPlayersClone();

			GUI.runOnEDTAndWait(new Runnable() {
				@Override
				public void run() {
					// Updates the existing renderer in place; the grid layout is left unchanged.
					tables.get(id).update(id,size, length,players,minlevel);
				}
			});
		}

	}

	@Override
	public void tablesUpdated() {
		GUI.runOnEDTAndWait(new Runnable() {
			@Override
			public void run() {
				computeConstraints();
				repaint();
			}
		});
	}

}
