/*
 * Chooses the DBMS connector for a set of parameters through one static method. A known DBMS kind
 * maps directly to its connector class. For DBMS.UNKNOWN the kind is detected from the JDBC driver
 * class name and stored back into the parameters, so later calls take the direct path. The
 * protected constructor limits instantiation to this package and subclasses.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.SQLException;

/**
 * データベース操作クラスの取得のためのファクトリ
 *
 */
public class DBReaderWriterFactory {

	protected DBReaderWriterFactory() {
	}
	
	/**
	 * 設定情報からのDBMS用コネクタの取得
	 * @param parameter 設定情報
	 * @return DBMS用コネクタ
	 * @throws SQLException
	 */
	public static DBMSConnector getDBMSConnector(final DBParameters parameter) throws SQLException {
		DBMSConnector con = null;

		// Case-sensitive substring tests in the order postgresql, oracle, mysql, sqlserver; the
		// first match wins, for example "org.postgresql.Driver" gives POSTGRESQL and
		// "com.microsoft.sqlserver.jdbc.SQLServerDriver" gives SQLSERVER. A null class name throws
		// NullPointerException.
		if (parameter.getDBMS() == DBParameters.DBMS.UNKNOWN) {
			final String drivername = parameter.getJdbcClassName();

			if (drivername.contains("postgresql")) {
				// Writes the detected kind into the caller's parameters, a side effect other code
				// relies on, for example LockReaderWriter choosing its LOCK syntax.
				parameter.setDBMS(DBParameters.DBMS.POSTGRESQL);
				con = new PostgreSQLConnector();
			} else if (drivername.contains("oracle")) {
				parameter.setDBMS(DBParameters.DBMS.ORACLE);
				con = new OracleConnector();
			} else if (drivername.contains("mysql")) {
				parameter.setDBMS(DBParameters.DBMS.MYSQL);
				con = new MySQLConnector();
			} else if (drivername.contains("sqlserver")) {
				parameter.setDBMS(DBParameters.DBMS.SQLSERVER);
				con = new SQLServerConnector();
				
			} else {
				// No known substring matched, so the message reports UNKNOWN together with the
				// class name.
				throw new SQLException("Not Support RDBMS["+parameter.getDBMS().name()+" "+parameter.getJdbcClassName()+"]");
			}

		} else if (parameter.getDBMS() == DBParameters.DBMS.POSTGRESQL) {
			con = new PostgreSQLConnector();
		} else if (parameter.getDBMS() == DBParameters.DBMS.ORACLE) {
			con = new OracleConnector();
		} else if (parameter.getDBMS() == DBParameters.DBMS.MYSQL) {
			con = new MySQLConnector();
		} else if (parameter.getDBMS() == DBParameters.DBMS.SQLSERVER) {
			con = new SQLServerConnector();
		} else {
			throw new SQLException("Not Support RDBMS["+parameter.getDBMS().name()+" "+parameter.getJdbcClassName()+"]");
		}
		
		return con;
	}
}
