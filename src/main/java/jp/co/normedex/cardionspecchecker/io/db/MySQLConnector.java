/*
 * Provides the MySQL form of DBMSConnector. loadDriver registers a JDBC driver class at most once
 * per process, connect builds a jdbc:mysql URL from the host, port and database name and opens it
 * through DriverManager, and getSqlForServertime gives the query that reads the server clock.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * MySQL用DBMSコネクタ
 *
 */
public class MySQLConnector implements DBMSConnector {

	/** JDBCドライバは既にロード済みか */
	static boolean m_alreadyLoad = false;

	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.io.db.DBMSConnector#loadDriver(jp.co.normedex.cardionspecchecker.io.db.DBParameters)
	 */
	@Override
	public void loadDriver(DBParameters dbparam) throws ClassNotFoundException {
		// The flag is static, so it is shared by every MySQLConnector. After the first successful
		// load, later calls return here even if dbparam names a different class.
		if(m_alreadyLoad) {
			return;
		}

		// An empty class name selects the default MySQL driver class. A non-empty name is loaded
		// in its place.
		if(dbparam.getJdbcClassName().length() > 0) {
			Class.forName(dbparam.getJdbcClassName());
		} else {
			Class.forName("com.mysql.jdbc.Driver");
		}
		// This is reached only after Class.forName succeeds, so a ClassNotFoundException leaves
		// the flag false and the next call tries again.
		m_alreadyLoad = true;
	}

	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.io.db.DBMSConnector#connect(jp.co.normedex.cardionspecchecker.io.db.DBParameters)
	 */
	@Override
	public Connection connect(DBParameters dbparam)
			throws SQLException {
		StringBuffer connectparam = new StringBuffer();
		connectparam.append("jdbc:mysql://");
		connectparam.append(dbparam.getHostname());
		connectparam.append(":");
		connectparam.append(dbparam.getPortNo());
		connectparam.append("/");
		if(dbparam.getDBName() != null &&
				dbparam.getDBName().length() > 0) {
			connectparam.append(dbparam.getDBName());
		} else {
			connectparam.append("nirvana");
		}
		return DriverManager.getConnection(connectparam.toString(), dbparam.getAccount(), new String(dbparam.getPassword()));
	}

	@Override
	public String getSqlForServertime() {
		return "SELECT current_timestamp";
	}

}
