/*
 * Builds a SELECT from optional columns, the inherited WHERE clause, an ORDER BY and a LIMIT;
 * getParams lists the WHERE values first and then offset and limit, the same order as the ? marks
 * in getSQL.
 */
package database;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT colonnes FROM table [WHERE ...] [ORDER BY ...] [LIMIT ?, ?]
 * Sans colonne ajoutée : SELECT *. Les colonnes sont reprises telles quelles
 * (COUNT(*) par exemple).
 */
public class SelectBuilder extends QueryBuilder {

	private List<String> columns;
	private StringBuilder orderBy;
	private int offset;
	private int limit;

	public SelectBuilder(String table) {
		super(table);
		this.columns = new ArrayList<String>();
		this.orderBy = new StringBuilder();
		// A negative limit means no LIMIT clause at all; offset stays 0 until setLimit is called.
		this.limit = -1;
	}

	public void addColumn(String column) {
		columns.add(column);
	}

	public void addWhere(String column, String operator, Object value) {
		where(null, column, operator, value, null);
	}

	public void addWhere(String connector, String column, String operator, Object value, String end) {
		where(connector, column, operator, value, end);
	}

	/**
	 * Remplace toute la clause WHERE par cette seule condition.
	 */
	public void setWhere(String column, String operator, Object value) {
		clearWhere();
		where(null, column, operator, value, null);
	}

	public void addOrderBy(String column, String direction) {
		// The first call opens the clause and later calls add a comma; direction is appended right
		// after the closing backtick, so it must bring its own leading space, as in " DESC".
		orderBy.append((orderBy.length() == 0) ? " ORDER BY " : ", ");
		orderBy.append('`').append(column).append('`').append(direction);
	}

	public void setLimit(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public String getSQL() {
		String cols = columns.isEmpty() ? "*" : String.join(", ", columns);
		return "SELECT "+cols+" FROM `"+table+"`"+whereSQL()+orderBy+((limit < 0) ? "" : " LIMIT ?, ?");
	}

	@Override
	public List<Object> getParams() {
		// A new list, so adding offset and limit leaves the WHERE parameters untouched; one
		// condition with setLimit(20, 10) gives [value, 20, 10].
		List<Object> params = new ArrayList<Object>(whereParams());
		if (limit >= 0) {
			params.add(offset);
			params.add(limit);
		}
		return params;
	}
}
