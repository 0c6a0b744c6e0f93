package database;

import java.util.ArrayList;
import java.util.List;

/**
 * Base commune des constructeurs de requêtes : la table, la clause WHERE et
 * les valeurs passées en paramètres (?) dans l'ordre où elles apparaissent.
 * Les opérateurs et connecteurs arrivent avec leurs espaces (" = ", " && ").
 */
public abstract class QueryBuilder {

	protected final String table;

	private StringBuilder where;
	private List<Object> whereParams;

	protected QueryBuilder(String table) {
		this.table = table;
		this.where = new StringBuilder();
		this.whereParams = new ArrayList<Object>();
	}

	/**
	 * Ajoute une condition ; sans connecteur, une condition qui suit une autre
	 * lui est jointe par AND.
	 */
	protected void where(String connector, String column, String operator, Object value, String end) {
		// For example, two conditions on id and name with " = " give "`id` = ? AND `name` = ?",
		// with values [3, "x"].
		if (connector == null) connector = (where.length() == 0) ? "" : " AND ";
		where.append(connector).append('`').append(column).append('`').append(operator).append('?');
		// end is appended verbatim after the ?.
		if (end != null) where.append(end);
		// Exactly one value per condition keeps the values aligned with the ? marks.
		whereParams.add(value);
	}

	protected void clearWhere() {
		where.setLength(0);
		whereParams.clear();
	}

	protected String whereSQL() {
		return (where.length() == 0) ? "" : " WHERE "+where;
	}

	/**
	 * This is the live list. SelectBuilder copies it before appending its own values.
	 */
	protected List<Object> whereParams() {
		return whereParams;
	}

	/**
	 * Le SQL de la requête, avec un ? par valeur.
	 */
	public abstract String getSQL();

	/**
	 * Les valeurs des ?, dans l'ordre.
	 */
	public abstract List<Object> getParams();
}
