package database;

import constants.Const;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Accès à la base MySQL/MariaDB du serveur, par JDBC.
 * Les réglages (name, user, password) sont lus dans database.properties ;
 * l'adresse est Const.SQL_HOST_LOCAL + name.
 * Une seule connexion, partagée : UpdateDB l'utilise depuis son exécuteur et
 * depuis les threads des clients, d'où les méthodes synchronisées.
 * Les erreurs SQL sont affichées et la requête abandonnée, comme le fait UpdateDB.
 */
public class Database {

	private static final String SETTINGS = "/database.properties";

	private final String url;
	private final String user;
	private final String password;

	private Connection connection;

	public Database() {
		Properties settings = new Properties();
		// The leading slash reads from the classpath root. getResourceAsStream returns null rather
		// than throwing when the file is absent, hence the explicit check.
		try (InputStream in = Database.class.getResourceAsStream(SETTINGS)) {
			if (in == null) throw new IllegalStateException("Missing "+SETTINGS);
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.url = Const.SQL_HOST_LOCAL+settings.getProperty("name");
		this.user = settings.getProperty("user");
		this.password = settings.getProperty("password");
	}

	/**
	 * La connexion, ouverte au premier usage.
	 */
	private Connection connection() throws SQLException {
		// Opened on first use. This is only reached through the synchronized prepareStatement, so
		// two threads cannot both open a connection.
		if (connection == null) connection = DriverManager.getConnection(url, user, password);
		return connection;
	}

	/**
	 * Jamais null : sans base joignable, lève une IllegalStateException.
	 */
	public synchronized PreparedStatement prepareStatement(String sql) {
		try {
			// Failure surfaces as IllegalStateException. The execute wrappers catch only
			// SQLException, so it reaches their caller.
			return connection().prepareStatement(sql);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot prepare: "+sql, e);
		}
	}

	private PreparedStatement prepare(QueryBuilder builder) throws SQLException {
		PreparedStatement stmt = prepareStatement(builder.getSQL());
		List<Object> params = builder.getParams();
		// JDBC parameter indexes start at 1, so value i binds to the ? numbered i+1.
		for (int i = 0; i < params.size(); ++i) stmt.setObject(i+1, params.get(i));
		return stmt;
	}

	/**
	 * Exécute un SELECT et remplit results ; ferme la requête.
	 */
	public synchronized void executeSelect(PreparedStatement stmt, Results results) {
		// Naming stmt among the resources closes it on every path, after rs.
		try (PreparedStatement s = stmt; ResultSet rs = s.executeQuery()) {
			results.fill(rs);
		} catch (SQLException e) {
			// If the query fails before fill runs, results keeps its previous rows.
			e.printStackTrace();
		}
	}

	public synchronized void executeSelect(SelectBuilder select, Results results) {
		try {
			// The inner executeSelect is synchronized on the same instance too. Java locks are
			// reentrant, so this does not block.
			executeSelect(prepare(select), results);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exécute un UPDATE, INSERT ou DELETE ; ferme la requête.
	 */
	public synchronized void executeQuery(PreparedStatement stmt) {
		try (PreparedStatement s = stmt) {
			s.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void executeQuery(QueryBuilder query) {
		try {
			executeQuery(prepare(query));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
