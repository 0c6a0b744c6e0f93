/*
 * Builds an UPDATE whose SET items come before the WHERE conditions in the SQL, so getParams puts
 * the SET values first and the WHERE values after, keeping each ? matched to its value.
 */
package database;

import java.util.ArrayList;
import java.util.List;

/**
 * UPDATE table SET colonne = ?, ... [WHERE ...]
 */
public class UpdateBuilder extends QueryBuilder {

	private StringBuilder set;
	private List<Object> values;

	public UpdateBuilder(String table) {
		super(table);
		this.set = new StringBuilder();
		this.values = new ArrayList<Object>();
	}

	public void addItem(String column, Object value) {
		if (set.length() > 0) set.append(", ");
		set.append('`').append(column).append("` = ?");
		values.add(value);
	}

	public void addWhere(String column, String operator, Object value) {
		where(null, column, operator, value, null);
	}

	@Override
	public String getSQL() {
		return "UPDATE `"+table+"` SET "+set+whereSQL();
	}

	@Override
	public List<Object> getParams() {
		// For example, addItem("a", 1) then addWhere("id", " = ", 5) give [1, 5].
		List<Object> params = new ArrayList<Object>(values);
		params.addAll(whereParams());
		return params;
	}
}
