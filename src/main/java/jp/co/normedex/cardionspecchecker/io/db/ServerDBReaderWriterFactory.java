package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.SQLException;

/**
 * 各種DBReaderWriterクラスを生成するファクトリクラス
 *
 */
public class ServerDBReaderWriterFactory extends DBReaderWriterFactory {

	/**
	 * コンストラクタ
	 * （非公開）
	 */
	private ServerDBReaderWriterFactory() {
		// do nothing
	}

	/**
	 * 対象ファイルハンドラを生成する。
	 * @param parameter DBMS設定項目
	 * @return 対象ファイルハンドラ
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws ClassNotFoundException 指定された JDBC ドライバーが見つからなかった場合、
	 */
	public static TargetfileReaderWriter createTargetfileHandler(DBParameters parameter) throws SQLException, ClassNotFoundException {
		// All four factories follow the same order: set the parameters, pick the connector for
		// them, then connect. A driver or connection failure propagates, and no handler is
		// returned.
		TargetfileReaderWriter handler = new TargetfileReaderWriter();
		handler.setParameters(parameter);
		// The connector type is chosen from the same parameters the handler was given.
		DBMSConnector con = getDBMSConnector(parameter);
		handler.connect(con);
		return handler;
	}

	/**
	 * チェック結果ハンドラを生成する。
	 * @param parameter DBMS設定項目
	 * @return チェック結果ハンドラ
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws ClassNotFoundException 指定された JDBC ドライバーが見つからなかった場合、
	 */
	public static CheckResultReaderWriter createCheckResultHandler(DBParameters parameter) throws SQLException, ClassNotFoundException {
		CheckResultReaderWriter handler = new CheckResultReaderWriter();
		handler.setParameters(parameter);
		DBMSConnector con = getDBMSConnector(parameter);
		handler.connect(con);
		return handler;
	}

	/**
	 * ロックハンドラを生成する。
	 * @param parameter DBMS設定項目
	 * @return ロックハンドラ
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws ClassNotFoundException 指定された JDBC ドライバーが見つからなかった場合、
	 */
	public static LockReaderWriter createLockHandler(DBParameters parameter) throws SQLException, ClassNotFoundException {
		LockReaderWriter handler = new LockReaderWriter();
		handler.setParameters(parameter);
		DBMSConnector con = getDBMSConnector(parameter);
		handler.connect(con);
		return handler;
	}

	/**
	 * 辞書ハンドラを生成する。
	 * @param parameter DBMS設定項目
	 * @return 辞書ハンドラ
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws ClassNotFoundException 指定された JDBC ドライバーが見つからなかった場合、
	 */
	public static DictionaryReaderWriter createDictionaryHandler(DBParameters parameter) throws SQLException, ClassNotFoundException {
		DictionaryReaderWriter handler = new DictionaryReaderWriter();
		handler.setParameters(parameter);
		DBMSConnector con = getDBMSConnector(parameter);
		handler.connect(con);
		return handler;
	}

}
