/*
 * Strips every mouse and mouse-motion listener the look and feel installed, so dragging no longer
 * changes the selection. A click selects the cell under it, and a click outside every cell clears
 * the selection.
 */
package lib.swing;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;

public class MyJList extends JList {

	public MyJList() {
		for (MouseListener listener : getMouseListeners())
			removeMouseListener(listener);

		for (MouseMotionListener listener : getMouseMotionListeners())
			removeMouseMotionListener(listener);

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// locationToIndex returns the nearest cell even for a click below the last row,
				// hence the bounds check.
				int index = locationToIndex(e.getPoint());
				// no bounds when the list is empty
				Rectangle bounds = getCellBounds(index, index);
				if (bounds != null && bounds.contains(e.getPoint()))
					setSelectedIndex(index);
				else clearSelection();
			}
		});
	}
}
