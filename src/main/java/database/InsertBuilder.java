/*
 * Builds an INSERT statement from column and value pairs kept in two parallel lists, so the n-th
 * column lines up with the n-th ? and the n-th parameter; no WHERE clause is involved.
 */
package database;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (colonnes) VALUES (?, ...)
 */
public class InsertBuilder extends QueryBuilder {

	private List<String> columns;
	private List<Object> values;

	public InsertBuilder(String table) {
		super(table);
		this.columns = new ArrayList<String>();
		this.values = new ArrayList<Object>();
	}

	public void addItem(String column, Object value) {
		columns.add(column);
		values.add(value);
	}

	@Override
	public String getSQL() {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String column : columns) {
			if (cols.length() > 0) {
				cols.append(", ");
				marks.append(", ");
			}
			cols.append('`').append(column).append('`');
			marks.append('?');
		}
		// With no item added, both parentheses come out empty: INSERT INTO `t` () VALUES ().
		return "INSERT INTO `"+table+"` ("+cols+") VALUES ("+marks+")";
	}

	@Override
	public List<Object> getParams() {
		return values;
	}
}
