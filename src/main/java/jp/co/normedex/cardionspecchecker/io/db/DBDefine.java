/*
 * Holds the table names that the SQL in this package builds into its statements, and a shared
 * error message, behind a lazily created singleton.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.util.Hashtable;

/**
 * 本ツール内でのオンラインサービス内でのデータベース情報群
 *
 */
public class DBDefine {
	// データベース内のテーブル名
	final static String USER_TABLE = "checkeruser";
	final static String TARGETFILE_TABLE = "targetfile";
	final static String RESULT_TABLE = "checkresult";

	/**
	 * Package-private names that are spliced straight into SQL text, as DBManager does, so a
	 * change here changes every query that uses them.
	 */
	final static String DICTIONARY_TABLE = "dictionary";
	final static String DICTIONARY_LOCK_TABLE = "dictionarylock";
	final static String DICTIONARYITEM_TABLE = "dictionaryitem";
	final static String MAPPEDDICTIONARYITEM_TABLE = "mappeddictionaryitem";
	final static String WORDDICTIONARYITEM_TABLE = "worddictionaryitem";
	final static String FORMALDICTIONARYITEM_TABLE = "formaldictionaryitem";
	final static String PREDICATEDICTIONARYITEM_TABLE = "predicatedictionaryitem";
	final static String INDEXMAP_TABLE = "indexandcheckparammap";
	
	/** エンティティ不存在エラー */
	public final static String MESSAGE_NO_PROJECT_RECORD = "no project record";

	/** 唯一のインスタンス */
	private static DBDefine myself_ = null;
	/**
	 * 唯一のインスタンスを取得
	 * @return 唯一のインスタンス
	 */
	public static DBDefine getInstance(){
		// Creates the instance on the first call; no locking is used.
		if(myself_ == null){
			myself_ = new DBDefine();
		}
		return myself_;
	}
	
	/**
	 * 唯一のコンストラクタ
	 */
	private DBDefine() {
		new Hashtable<String, String>();
		
	}
}
