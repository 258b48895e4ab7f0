/*
 * Holds the connection settings for one database: DBMS kind, host, port, database name, JDBC
 * driver class name, account and a password kept as a char array. The no-argument constructor
 * fills empty strings, port -1 and DBMS.UNKNOWN. DBReaderWriterFactory later reads these values
 * and, for UNKNOWN, writes the detected kind back into the same object. The password is copied
 * when passed to the full constructor or setPassword but handed out as the internal array by
 * getPassword. clone produces an independent object whose password array is its own copy.
 */
package jp.co.normedex.cardionspecchecker.io.db;

/**
 * データベース接続情報格納クラス
 *
 */
public class DBParameters implements Cloneable {
	
	/**
	 * UNKNOWN is the default kind; with it DBReaderWriterFactory infers the DBMS from the JDBC
	 * class name instead of switching on this value.
	 */
	public static enum DBMS {
		UNKNOWN,
		POSTGRESQL,
		MYSQL,
		ORACLE,
		SQLSERVER }

	/**
	 * Display names for the DBMS kinds, kept separate from the enum constant names.
	 */
	public static final String POSTGRESQL_FORMAL_NOMENCLATURE = "PostgreSQL";
	public static final String MYSQL_FORMAL_NOMENCLATURE = "MySQL";
	public static final String ORACLE_FORMAL_NOMENCLATURE = "Oracle";
	public static final String SQLSERVER_FORMAL_NOMENCLATURE = "SQL Server";

	/**
	 * サポートしているDBMSの正式表記
	 */
	public static final String[] SUPPORT_DBMS_FORMAL_NOMENCLATURES = {POSTGRESQL_FORMAL_NOMENCLATURE, ORACLE_FORMAL_NOMENCLATURE};

	private DBMS dbms_;
	private String hostname_;
	private int portNo_;
	private String dbname_;
	private String jdbcClassName_;
	private String account_;
	/**
	 * Null means no password has been set; clone only allocates a new array when this is non-null
	 * and non-empty.
	 */
	private char [] passwd_;
	
	public DBParameters() {
		dbms_ = DBMS.UNKNOWN;
		hostname_ = "";
		portNo_ = -1;
		dbname_ = "";
		jdbcClassName_ = "";
		account_ = "";
		passwd_ = null;
	}
	/**
	 * jdbcClassName_ is not assigned here and stays null, and the password stays null.
	 */
	public DBParameters(final DBMS dbms, final String hostname, final int portno, final String dbname) {
		dbms_ = dbms;
		hostname_ = hostname;
		portNo_ = portno;
		dbname_ = dbname;
		account_ = "";
		passwd_ = null;
	}
	
	public DBParameters(final DBMS dbms, final String hostname, final int portno, final String dbname, final String jdbcFileName, final String jdbcClassName, final String account, final char[] passwd) {
		dbms_ = dbms;
		hostname_ = hostname;
		portNo_ = portno;
		dbname_ = dbname;
		jdbcClassName_ = jdbcClassName;
		account_ = account;
		// The caller's array is copied, so the caller may clear its own array afterwards; a null
		// passwd throws NullPointerException.
		passwd_ = passwd.clone();
	}
	
	/**
	 * @return dbms
	 */
	public DBMS getDBMS() {
		return dbms_;
	}

	/**
	 * @return hostname
	 */
	public String getHostname() {
		return hostname_;
	}

	/**
	 * @return portNo
	 */
	public int getPortNo() {
		return portNo_;
	}

	/**
	 * @return dbname
	 */
	public String getDBName() {
		return dbname_;
	}

	/**
	 * @return account
	 */
	public String getAccount() {
		return account_;
	}

	/**
	 * @return password
	 */
	public char[] getPassword() {
		// Returns the internal array itself, so changes the caller makes to it change this
		// object's password.
		return passwd_;
	}

	/**
	 * @param dbms セットする dbms
	 */
	public void setDBMS(final DBMS dbms) {
		dbms_ = dbms;
	}

	/**
	 * @param hostname セットする hostname
	 */
	public void setHostname(final String hostname) {
		hostname_ = hostname;
	}

	/**
	 * @param portno セットする portNo
	 */
	public void setPortNo(final int portno) {
		portNo_ = portno;
	}

	/**
	 * @param dbname セットする dbname
	 */
	public void setDBName(final String dbname) {
		dbname_ = dbname;
	}

	/**
	 * @param account セットする account
	 */
	public void setAccount(final String account) {
		account_ = account;
	}

	/**
	 * @param password セットする password
	 */
	public void setPassword(final char[] password) {
		// Stores a copy of the given array; a null argument throws NullPointerException.
		passwd_ = password.clone();
	}

	/**
	 * @return jdbcClassName
	 */
	public String getJdbcClassName() {
		return jdbcClassName_;
	}

	/**
	 * @param jdbcClassName セットする jdbcClassName
	 */
	public void setJdbcClassName(final String jdbcClassName) {
		this.jdbcClassName_ = jdbcClassName;
	}
	
	@Override
	public Object clone() {
		try {
			// super.clone already copies every field shallowly; the assignments below keep the
			// same references and values.
			final DBParameters clone = (DBParameters) super.clone();
			
			clone.dbms_ = dbms_;
			clone.hostname_ = hostname_;
			clone.portNo_ = portNo_;
			clone.dbname_ = dbname_;
			clone.jdbcClassName_ = jdbcClassName_;
			clone.account_ = account_;

			//パスワードのクローン
			if (passwd_ != null && passwd_.length != 0) {
				// Copying element by element gives the clone its own array, so clearing the
				// original password later leaves the clone's intact; a null or empty password
				// keeps the reference from super.clone.
				clone.passwd_ = new char[passwd_.length];
				for (int i=0; i<passwd_.length; i++) {
					clone.passwd_[i] = passwd_[i];
				}
			}
			return clone;
			
		} catch (final CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here; the checked
			// exception is only turned into an error to satisfy the compiler.
			throw new InternalError(e.getMessage());	
		}
	}
}
