/*
 * Builds a DELETE statement for one table; the conditions go into the WHERE clause shared through
 * QueryBuilder, and their values, in order, are the only parameters of the statement.
 */
package database;

import java.util.List;

/**
 * DELETE FROM table [WHERE ...]
 */
public class DeleteBuilder extends QueryBuilder {

	public DeleteBuilder(String table) {
		super(table);
	}

	public void addWhere(String column, String operator, Object value) {
		where(null, column, operator, value, null);
	}

	public void addWhere(String connector, String column, String operator, Object value, String end) {
		where(connector, column, operator, value, end);
	}

	@Override
	public String getSQL() {
		return "DELETE FROM `"+table+"`"+whereSQL();
	}

	@Override
	public List<Object> getParams() {
		return whereParams();
	}
}
