/*
 * Provides the Oracle form of DBMSConnector. The driver class is registered at most once through a
 * static flag, connect builds a thin-driver URL from host, port and an optional database name, and
 * getSqlForServertime reads the server timestamp through dual.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Oracle用DBMSコネクタ
 *
 */
public class OracleConnector implements DBMSConnector {

	/** JDBCドライバは既にロード済みか */
	static boolean m_alreadyLoad = false;

	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.io.db.DBMSConnector#loadDriver(jp.co.normedex.cardionspecchecker.io.db.DBParameters)
	 */
	@Override
	public void loadDriver(DBParameters dbparam)
			throws ClassNotFoundException {
		// The flag is static and shared by all instances, so only the first successful call loads
		// a class.
		if(m_alreadyLoad) {
			return;
		}

		// An empty configured class name falls back to the standard Oracle driver class.
		if(dbparam.getJdbcClassName().length() > 0) {
			Class.forName(dbparam.getJdbcClassName());
		} else {
			Class.forName("oracle.jdbc.OracleDriver");
		}
		m_alreadyLoad = true;
	}

	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.io.db.DBMSConnector#connect(jp.co.normedex.cardionspecchecker.io.db.DBParameters)
	 */
	@Override
	public Connection connect(DBParameters dbparam) throws SQLException {
		// Example: host "db1", port 1521 and name "ORCL" give "jdbc:oracle:thin:@db1:1521:ORCL".
		// With no name, the URL ends at the port, with no default.
		StringBuffer parambuf = new StringBuffer();
		parambuf.append("jdbc:oracle:thin:@");
		parambuf.append(dbparam.getHostname());
		parambuf.append(":");
		parambuf.append(dbparam.getPortNo());
		String dbname = dbparam.getDBName();
		if(dbname != null && dbname.length() > 0) {
			parambuf.append(":");
			parambuf.append(dbparam.getDBName());
		}
		return DriverManager.getConnection(parambuf.toString(), dbparam.getAccount(), new String(dbparam.getPassword()));
	}

	@Override
	public String getSqlForServertime() {
		return "SELECT systimestamp from dual";
	}

}
