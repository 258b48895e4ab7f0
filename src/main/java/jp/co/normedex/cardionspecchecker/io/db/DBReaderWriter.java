/*
 * Base class for the database access classes, which read and write through the protected
 * Connection conn_. A caller sets DBParameters, then either opens a connection with
 * connect(connector) or hands one in with setConnection, then uses the transaction helpers and
 * subclass methods, and finally calls disconnect. Most methods dereference conn_ without a null
 * check, so a connection must be in place first. reconnect closes the current connection and
 * builds a fresh connector from the parameters through DBReaderWriterFactory. errorCode_ and
 * reconnectNextTime are state read back by callers.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.UserAccount;

/**
 * 取得したデータベース操作クラスの基底クラス
 *
 */
public abstract class DBReaderWriter {
	
	protected Connection conn_;
	/**
	 * Set by connect and reconnect and read by getServerTime for its DBMS-specific SQL;
	 * setConnection leaves it unchanged, so getServerTime needs one of those two calls first.
	 */
	DBMSConnector dbconnector_;
	protected DBParameters param_;
	protected UserAccount account_;
	
	/**
	 * 0 until connect fails with SQLException or ClassNotFoundException, which sets -1; no method
	 * here resets it to 0.
	 */
	protected int errorCode_;
	/**
	 * Only stored and returned here.
	 */
	protected boolean reconnectNextTime= false;

	public DBReaderWriter() {
		super();
		param_ = null;
		conn_ = null;
		account_ = null;
		errorCode_ = 0;
	}

	/**
	 * errorCode_ keeps its int default of 0.
	 */
	public DBReaderWriter(final DBParameters parameters) {
		param_ = parameters;
		conn_ = null;
		account_ = null;
	}
	
	/**
	 * エラーコードの取得<br>
	 * 初期値は0、エラーが起きると0以外の値が入る。<br>
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return errorCode_;
	}
	
	/**
	 * @return param
	 */
	public DBParameters getParameters() {
		return param_;
	}

	/**
	 * @param parameters セットする param
	 */
	public void setParameters(final DBParameters parameters) {
		// The open connection belongs to the old parameters, so it is closed first; if close
		// throws, the error is ignored and conn_ keeps the old object because the null assignment
		// is skipped.
		try {
			if (conn_ != null) {
				conn_.close();
				conn_ = null;
			}
		} catch (final SQLException exp) {
			//無視
		}
		param_ = parameters;
	}
	
	/**
	 * @param account セットする userAccount
	 */
	public void setUserAccount(final UserAccount account) {
		account_ = account;
	}
	
	/**
	 * 
	 * @return User情報
	 */
	public UserAccount getUserAccount() {
		return account_;
	}

	/**
	 * データベースサーバへの接続<br>
	 * 
	 * @param connector DBMS用コネクタ
	 * @throws SQLException
	 */
	public void connect(final DBMSConnector connector) throws SQLException, ClassNotFoundException {
		try {
			// The driver is loaded before connecting; dbconnector_ is only recorded once both
			// steps succeed.
			connector.loadDriver(param_);
			conn_ = connector.connect(param_);
			dbconnector_ = connector;

		} catch (final Exception e) {
			if (e instanceof SQLException) {
				errorCode_ = -1;

				DebugLog.println("データベースに接続できませんでした．データベースが起動しているか確認してください", true);
				DebugLog.println(e.getMessage());
				DebugLog.println(((SQLException) e).getSQLState() + ":ErrCode[" + ((SQLException) e).getErrorCode() + "]");
			} else if (e instanceof ClassNotFoundException) {
				errorCode_ = -1;

				DebugLog.println("DBアクセス用ドライバが見つかりません．", true);
				DebugLog.println("アプリケーションのインストールディレクトリのlibサブディレクトリにpostgresql*jdbc*.jarというファイルが存在するか確認してください．");
			}
			// Other exception types are rethrown with no log entry and no change to errorCode_.
			throw e;
		}
	}

	/**
	 * データベースサーバへの接続がすでに取得済みの場合の設定方法
	 * @param conn セットする Connection
	 */
	public void setConnection(final Connection conn) {
		conn_ = conn;
	}

	/**
	 * データベースサーバへの接続情報のクローズ
	 * @throws SQLException
	 */
	public void disconnect() throws SQLException {
		if (conn_ != null) {
			conn_.close();
			// Clearing the reference makes a second disconnect a no-op.
			conn_ = null;
		}		
	}
	
	/**
	 * データベースサーバへの接続の生存確認
	 * @return 接続している場合はtrue、そうでない場合はfalse
	 * @throws SQLException
	 */
	public boolean isConnect() throws SQLException {
		// With conn_ still null this throws NullPointerException instead of returning false.
		return ! conn_.isClosed();
	}
	
	/**
	 * データベースの再接続
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public void reconnect() throws SQLException, ClassNotFoundException {
		try {
			// Any failure here, including a null conn_, is swallowed so that a new connection is
			// always attempted.
			conn_.close();
		} catch (final Exception exp) {}
		
		// When param_ holds DBMS.UNKNOWN, this call also writes the detected kind into param_.
		final DBMSConnector connector = DBReaderWriterFactory.getDBMSConnector(param_);
		connector.loadDriver(param_);
		conn_ = connector.connect(param_);
		dbconnector_ = connector;
	}

	/**
	 * オートコミットモードの設定<br>
	 * 接続がすでに切断されている場合は設定しない<br>
	 * @param aflag オートコミットモード
	 * @throws SQLException
	 */
	public void setAutoCommit(final boolean aflag) throws SQLException {
		// On a closed connection this, rollback and commit silently do nothing.
		if (! conn_.isClosed()) {
			conn_.setAutoCommit(aflag);
		}
	}
	
	/**
	 * ロールバックの実行
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		if (! conn_.isClosed()) {
			conn_.rollback();
		}
	}
	
	/**
	 * コミットの実行
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		if (! conn_.isClosed()) {
			conn_.commit();
		}
	}
	
	/**
	 * DBサーバの時刻を取得する
	 * @param useLocal ローカルの時刻を利用してもよい場合はtrue
	 * @return DBサーバの時刻
	 * @throws SQLException
	 */
	public Timestamp getServerTime(final boolean useLocal) throws SQLException {
		if (! isConnect()) {
			return null;
		}
		
        Statement statement = null;
        try {
                statement = conn_.createStatement();
                // Runs the connector's server-time query and takes the timestamp in the first
                // column of the first row; with no row, useLocal picks the local clock or null.
                statement.executeQuery(dbconnector_.getSqlForServertime());
                final ResultSet res = statement.getResultSet();
                
                if ( res.next()) {
                        return res.getTimestamp(1);
                }

                if (useLocal) {
                	return new Timestamp(System.currentTimeMillis());
                } else {
                	return null;
                }
        } finally {
                try {
                        // Closing the statement also closes its ResultSet under the JDBC rules.
                        if ( statement != null ) statement.close();
                } catch (final Exception ignore) {
                }
        }		
	}
	
	/**
	 * 次回DBへ再接続するかどうか
	 * @return 再接続する場合はtrue
	 */
	public boolean isReconnectNextTime() {
		return reconnectNextTime;
	}
	
	public void setReconnectNextTime(final boolean val) {
		reconnectNextTime = val;
	}
}
