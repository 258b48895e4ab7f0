package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * DBコネクターインターフェイス
 *
 */
public interface DBMSConnector{

	/**
	 * ドライバの読み込み
	 * @param jdbcParameters 接続パラメータ
	 * @throws ClassNotFoundException ドライバ未検出例外
	 */
	void loadDriver(DBParameters jdbcParameters) throws ClassNotFoundException;
	
	/**
	 * 接続
	 * @param params 接続パラメータ
	 * @return 接続オブジェクト
	 * @throws SQLException 接続エラー例外
	 */
	Connection connect(DBParameters params) throws SQLException;

	/**
	 * DBMSサーバー時刻の取得コマンド取得
	 * @return コマンド
	 */
	String getSqlForServertime();

}
