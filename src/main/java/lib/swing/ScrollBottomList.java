/*
 * Wraps a JList in a scroll pane and scrolls to the last item after any change, addition or
 * removal in the list's model. The listener is moved onto each new model that setModel receives.
 */
package lib.swing;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ScrollBottomList extends JScrollPane {

	private JList list;

	public ScrollBottomList() {
		final ListDataListener listener = new ListDataListener() {

			@Override
			public void contentsChanged(ListDataEvent e) {
				scrollToBottom();
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				scrollToBottom();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				scrollToBottom();
			}
		};

		list = new JList() {

			@Override
			public void setModel(ListModel model) {
				// Every model passed in gets the listener, taken off the previous model.
				getModel().removeListDataListener(listener);
				super.setModel(model);
				model.addListDataListener(listener);
			}
		};
		// Passes the current model through the override so that the initial model also gets the
		// listener.
		list.setModel(list.getModel());
		setViewportView(list);
	}

	public JList getList() {
		return list;
	}

	public void scrollToBottom() {
		// Deferred to the event queue so that it runs after the current model event has been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				list.ensureIndexIsVisible(list.getModel().getSize() - 1);
			}
		});
	}

	/**
	 * Reads the look-and-feel width; this throws if the key is absent or its value is not an
	 * integer.
	 */
	public static int getScrollBarWidth() {
		UIDefaults uidef = UIManager.getDefaults();
		return Integer.parseInt(uidef.get("ScrollBar.width").toString());
	}
}
