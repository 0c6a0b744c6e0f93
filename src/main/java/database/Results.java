package database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copie en mémoire des lignes d'un SELECT, pour les seules colonnes demandées
 * (par leur nom, tel que MySQL le donne : "COUNT(*)" par exemple).
 * Se parcourt comme un ResultSet : le premier next() va sur la première ligne.
 */
public class Results {

	private String[] labels;
	private List<String[]> rows;
	private int cursor;

	public Results(String... labels) {
		this.labels = labels;
		this.rows = new ArrayList<String[]>();
		// -1 stands before the first row, so the first next() moves to row 0.
		this.cursor = -1;
	}

	/**
	 * Remplit à partir du ResultSet ; appelé par Database.
	 */
	void fill(ResultSet rs) throws SQLException {
		// Clearing lets one Results be filled again.
		rows.clear();
		cursor = -1;
		while (rs.next()) {
			String[] row = new String[labels.length];
			// A SQL NULL is stored as null. getI then throws NumberFormatException and getB throws
			// NullPointerException.
			for (int i = 0; i < labels.length; ++i) row[i] = rs.getString(labels[i]);
			rows.add(row);
		}
	}

	/**
	 * Vrai s'il y a exactement une ligne.
	 */
	public boolean isSingle() {
		return rows.size() == 1;
	}

	public boolean next() {
		// The cursor stops at rows.size(), so further next() calls keep returning false.
		if (cursor < rows.size()) ++cursor;
		return cursor < rows.size();
	}

	public String getS(String label) {
		for (int i = 0; i < labels.length; ++i) {
			// Before the first next() or after the last row, rows.get throws
			// IndexOutOfBoundsException.
			if (labels[i].equals(label)) return rows.get(cursor)[i];
		}
		throw new IllegalArgumentException("Unknown column: "+label);
	}

	public int getI(String label) {
		return Integer.parseInt(getS(label));
	}

	/**
	 * Les booléens de MySQL sont des TINYINT(1) : vrai si non nul.
	 */
	public boolean getB(String label) {
		// Any text other than "0" counts as true.
		return !getS(label).equals("0");
	}
}
