/*
 * Callbacks for a table being added, removed or updated, or for all tables being refreshed.
 */
package model.client;

import java.util.EventListener;

import model.Table;

public interface TablesListener extends EventListener {
	void tableAdded(Table table, boolean init);
	void tableRemoved(Table table);
	void tableUpdated(Table table);
	void tablesUpdated();
}
