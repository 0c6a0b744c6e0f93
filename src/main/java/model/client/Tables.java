package model.client;

import java.util.HashMap;

import lib.swing.Listenable;

import model.Table;

public class Tables extends Listenable<TablesListener> {
	private static final long			serialVersionUID	= 1L;

	private HashMap<Integer, Table>	tables						= new HashMap<Integer, Table>();

	public Tables() {
		super(TablesListener.class);
	}

	/**
	 * Ajout d'une table à la liste
	 * 
	 * @param table
	 * @param show <b>vrai</b> si l'ajout doit être renvoyé à la GUI, <b>faux</b> sinon
	 * @param init <b>vrai</b> on est en initialisation de la liste des tables
	 */
	public void put(Table table, boolean show, boolean init) {
		tables.put(table.getId(), table);
		if (show) {
			// Add a line in the table
			for (TablesListener listener : getListeners()) {
				listener.tableAdded(table, init);
			}
		}
	}

	/**
	 * Supprimer une table
	 * 
	 * @param id
	 */
	public void remove(int id) {
		// Listeners are told before the table is dropped, so they still receive it instead of
		// null.
		removeFromGUI(id);
		tables.remove(id);
	}

	/**
	 * Retirer une table de la GUI
	 * 
	 * @param id
	 */
	public void removeFromGUI(int id) {
		// An unknown id sends null to the listeners.
		for (TablesListener listener : getListeners()) {
			listener.tableRemoved(tables.get(id));
		}
	}

	/**
	 * Retourne la table
	 * 
	 * @param id
	 */
	public Table get(int id) {
		return tables.get(id);
	}

	public boolean contains(int id) {
		return tables.containsKey(id);
	}

	/*
	 * Efface toutes les tables
	 */
	public void clear() {
		tables.clear();
	}

	public void update(Table table) {
		for (TablesListener listener : getListeners()) {
			listener.tableUpdated(table);
		}
	}

	public void updateAll() {
		for (TablesListener listener : getListeners()) {
			listener.tablesUpdated();
		}
	}

	public int size() {
		return tables.size();
	}
}
