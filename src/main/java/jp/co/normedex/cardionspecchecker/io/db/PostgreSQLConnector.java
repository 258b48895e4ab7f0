/*
 * Opens JDBC connections to PostgreSQL from DBParameters. loadDriver registers the driver class
 * once per JVM, and connect then builds the URL and logs in with the account and password.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * PostgreSQL用DBMSコネクタ
 *
 */
public class PostgreSQLConnector implements DBMSConnector {

	/** JDBCドライバは既にロード済みか */
	static boolean m_alreadyLoad = false;

	@Override
	public void loadDriver(DBParameters dbparam) throws ClassNotFoundException {
		// The static flag makes every later call return here, even one that names a different
		// driver class.
		if(m_alreadyLoad) {
			return;
		}

		// A null or empty class name falls back to the standard PostgreSQL driver class.
		if(dbparam.getJdbcClassName() != null && dbparam.getJdbcClassName().length() > 0) {
			Class.forName(dbparam.getJdbcClassName());
		} else {
			Class.forName("org.postgresql.Driver");
		}
		m_alreadyLoad = true;
	}

	@Override
	public Connection connect(DBParameters dbparam)
			throws SQLException {
		StringBuffer connectparam = new StringBuffer();
		connectparam.append("jdbc:postgresql://");
		connectparam.append(dbparam.getHostname());
		connectparam.append(":");
		connectparam.append(dbparam.getPortNo());
		connectparam.append("/");
		connectparam.append(dbparam.getDBName());
		return DriverManager.getConnection(connectparam.toString(), dbparam.getAccount(), new String(dbparam.getPassword()));
	}

	@Override
	public String getSqlForServertime() {
		return "SELECT current_timestamp";
	}

}
