/*
 * Runs a cleanup loop that, every 10 minutes, deletes expired dictionary-lock rows, removes
 * unsaved check results and old target files, and deletes dictionary files queued through
 * addDeleteDictionary. Each database step opens its own connection from DocCheckerServerManager's
 * parameters and closes it in a finally block. Every exception is swallowed, so a failed pass does
 * not stop the loop. The constructor sets the cutoffs: 30 minutes for locks, 8 hours for unsaved
 * results and one day for target files.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

/**
 * 期限切れの辞書ロック・一時保存のチェック結果・不要になった辞書ファイルを
 * 一定間隔(10分)で削除する。
 */
public class DBManager implements Runnable {
	/**
	 * Set lazily by getInstance; the public constructor still allows other instances, each with
	 * its own deletion queue.
	 */
	static DBManager instance_ = null;

	/**
	 * Read only between passes, so stop takes effect after the current cleanup and sleep, up to 10
	 * minutes later.
	 */
	boolean stopFlag_;

	int limitOffset_;
	int resultLimitOffset_;
	int oneDayPasssec_;

	/**
	 * Maps a dictionary ID to the time it was queued; removeDictionaryFiles uses that time to
	 * judge whether a checker may still use it.
	 */
	HashMap<String, Date> dictionaryDelList_ = new HashMap<String, Date>();

	/**
	 * @return 唯一のインスタンス
	 */
	public static DBManager getInstance() {
		if(instance_ == null){
			instance_ = new DBManager();
		}
		return instance_;
	}

	public DBManager(){
		stopFlag_ = false;
		// Millisecond values held in int: 8 hours is 28,800,000 and one day 86,400,000, well below
		// Integer.MAX_VALUE.
		limitOffset_ = (30 * 60 * 1000); // untile => (30min)
		resultLimitOffset_ = (8 * 60 * 60 * 1000); // untile => (8hour)
		oneDayPasssec_ = (24 * 60 * 60 * 1000); // (1day)
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// 600000 ms is 10 minutes; the cleanups run before the first sleep, so one pass happens
		// immediately.
		int interval = 600000;

		while(!stopFlag_){
			clearDictionaryLock();
			clearTemporaryResult();
			// false keeps dictionaries that an active checker may still use for a later pass.
			removeDictionaryFiles(false);
			
			try {
				// Interruptions are ignored; the loop goes on and checks stopFlag_.
				Thread.sleep(interval);
			}catch(Exception de){
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop(){
		stopFlag_ = true;
	}

	/**
	 * @return 動作中かどうか
	 */
	public boolean isActive(){
		return !stopFlag_;
	}
	
	void clearDictionaryLock(){
		Statement statement = null;
		Connection conn = null;

		try{
			DBParameters param = DocCheckerServerManager.getDBParameters();
			PostgreSQLConnector connector = new PostgreSQLConnector();
			connector.loadDriver(param);
			conn = connector.connect(param);
			if(conn.isClosed()){
				return;
			}
			// Local-clock fallback, kept only if the server-time query returns no row.
			Timestamp keytime = new Timestamp(System.currentTimeMillis() - limitOffset_);

			// DBからサーバー時刻を取得
			statement = conn.createStatement();
			statement.executeQuery(connector.getSqlForServertime());
			ResultSet res = statement.getResultSet();
			if(res.next()){
				// Uses the database clock, e.g. server time 12:40:00 gives a cutoff of 12:10:00,
				// and lock rows last checked before then are deleted.
				keytime = new Timestamp(res.getTimestamp(1).getTime() - limitOffset_);
			}

			// サーバーから取得した時刻を期限として、ロックログを削除
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("DELETE FROM ");
			sqlbuf.append(DBDefine.DICTIONARY_LOCK_TABLE);
			sqlbuf.append(" WHERE lastchecktime < ");
			sqlbuf.append(" TO_TIMESTAMP('");
			// This Java pattern and the SQL pattern below describe the same 24-hour layout, so a
			// change to one needs the same change to the other; milliseconds are dropped.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sqlbuf.append(formatter.format(keytime));
			sqlbuf.append("', 'yyyy-mm-dd hh24:mi:ss'");
			sqlbuf.append(")");
			statement.execute(sqlbuf.toString());
		}catch(Exception de){
		}finally{
			try{
				if(statement != null){
					statement.close();
				}
				if(conn != null){
					conn.close();
				}
			}catch(Exception de){
			}
		}
	}

	private void clearTemporaryResult(){
		Statement statement = null;
		Connection conn = null;

		try{
			DBParameters param = DocCheckerServerManager.getDBParameters();
			PostgreSQLConnector connector = new PostgreSQLConnector();
			connector.loadDriver(param);
			// This connection and statements are closed in the finally block.
			conn = connector.connect(param);
			if(conn.isClosed()){
				return;
			}
			ArrayList<String> delfiles = new ArrayList<String>();
			// Local-clock cutoff, e.g. at 18:00 results checked before 10:00 that day qualify.
			Timestamp keytime = new Timestamp(System.currentTimeMillis() - resultLimitOffset_);
			// 削除対象のチェック結果を取得
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT checkid, fileid");
			sqlbuf.append(" FROM ");
			sqlbuf.append(DBDefine.RESULT_TABLE);
			sqlbuf.append(" WHERE ");
			// 保存フラグ
			sqlbuf.append("saveflag=");
			// Only results with flag 0 are selected; saved results are never removed here.
			sqlbuf.append(0);
			// 8時間以上前の一時保存結果を削除対象とする
			sqlbuf.append(" and checktime < ");
			sqlbuf.append(" TO_TIMESTAMP('");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sqlbuf.append(formatter.format(keytime));
			sqlbuf.append("', 'yyyy-mm-dd hh24:mi:ss'");
			sqlbuf.append(")");

			String result = null;
			statement = conn.createStatement();
			statement.executeQuery(sqlbuf.toString());
			ResultSet res = statement.getResultSet();
			// File IDs are collected before the rows are deleted, because the DELETE removes the
			// only link to them.
			while(res.next()){
				String fileid = res.getString(2);
				delfiles.add(fileid);
			}
			
			// Reuses the same WHERE clause by replacing the SELECT prefix with DELETE; the select
			// text must begin with exactly that prefix for the replacement to match.
			statement.execute(sqlbuf.toString().replace("SELECT checkid, fileid", "DELETE"));
			
			// Target files are removed one at a time; an exception from any of them ends the rest
			// of this pass.
			TargetfileReaderWriter writer = new TargetfileReaderWriter();
			writer.setParameters(DocCheckerServerManager.getDBParameters());
			writer.connect(connector);
			Iterator<String> dfiter = delfiles.iterator();
			while(dfiter.hasNext()){
				writer.remove(dfiter.next());
			}

			writer.disconnect();
			
			// 登録時から一日以上経っているファイル
			keytime = new Timestamp(System.currentTimeMillis() - oneDayPasssec_);
			sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT fileid");
			sqlbuf.append(" FROM ");
			sqlbuf.append(DBDefine.TARGETFILE_TABLE);
			sqlbuf.append(" WHERE ");
			sqlbuf.append(" entrytime < ");
			sqlbuf.append(" TO_TIMESTAMP('");
			sqlbuf.append(formatter.format(keytime));
			sqlbuf.append("', 'yyyy-mm-dd hh24:mi:ss'");
			sqlbuf.append(")");
			result = null;
			// The first statement is closed before a new one is made, and the finally block closes
			// the second.
			statement.close();
			statement = conn.createStatement();
			statement.executeQuery(sqlbuf.toString());
			res = statement.getResultSet();
			delfiles.clear();
			while(res.next()){
				String fileid = res.getString(1);
				delfiles.add(fileid);
			}
			
			writer.connect(connector);
			// Which of these old files are actually deleted is left to removeIfNoCheckResult.
			writer.removeIfNoCheckResult(delfiles);
			writer.disconnect();

		}catch(Exception de){
		}finally{
			try{
				if(statement != null){
					statement.close();
				}
				if(conn != null){
					conn.close();
				}
			}catch(Exception de){
			}
		}
	}

	/**
	 * @param id 削除対象の辞書ID
	 */
	public void addDeleteDictionary(String id){
		// The first queued time is kept; queuing the same ID again does not reset it.
		if(!dictionaryDelList_.containsKey(id)){
			dictionaryDelList_.put(id, new Date());
		}
	}
	
	/**
	 * @param force 使用中かどうかに関わらず削除するかどうか
	 */
	public void removeDictionaryFiles(boolean force){
		try{
			// A null checker map skips the in-use test, so every queued dictionary is deleted.
			HashMap<String, DocumentChecker> activeCheckers = DocCheckerServerManager.getCheckers();
			Collection<DocumentChecker> checkers = null;
			if(activeCheckers != null){
				checkers = activeCheckers.values();
			}
			Iterator<DocumentChecker> citer = null;
	
			String dictname = "";
			Date nowtime = new Date();
			File toolroot = new File(System.getProperty("user.dir"));
			Iterator<String> iditer = dictionaryDelList_.keySet().iterator();
			while(iditer.hasNext()){
				String nowid = iditer.next();
				Date deltime = dictionaryDelList_.get(nowid);
	
				// 強制削除ではない場合
				if((!force)&&(checkers != null)){
					// Age of the queue entry in ms; if any checker's isPassedObject returns true
					// for it, the entry stays queued.
					long difftime = nowtime.getTime() - deltime.getTime();
					citer = checkers.iterator();
					boolean used = false;
					while(citer.hasNext()){
						DocumentChecker nowchecker = citer.next();
						if(nowchecker.isPassedObject(difftime)){
							used = true;
							break;
						}
					}
					if(used){
						continue;
					}
				}
	
				// Removes jumanDic<id>, mecab/dic/user<id>.csv and .dic, and mecab/etc/mecab<id>rc
				// under the working directory, each only if present; e.g. ID 7 gives jumanDic7,
				// user7.csv, user7.dic and mecab7rc.
				File jumandictroot = new File(toolroot, "jumanDic" + nowid);
				if(FileUtility.exists(jumandictroot)){
					FileUtility.deleteAll(jumandictroot);
				}
	
				// MeCabの辞書ファイルを削除
				dictname = "user" + nowid;
				File mecabroot = new File(toolroot, "mecab");
				File dictroot = new File(mecabroot, "dic");
				File basefile = new File(dictroot, dictname + ".csv");
				File dictfile = new File(dictroot, dictname + ".dic");
				if(FileUtility.exists(basefile)){
					FileUtility.deleteAll(basefile);
				}
				if(FileUtility.exists(dictfile)){
					FileUtility.deleteAll(dictfile);
				}

				// MeCabのRCファイルを削除
				File rcroot = new File(mecabroot, "etc");
				File rcfile = new File(rcroot, "mecab" + nowid + "rc");
				if(FileUtility.exists(rcfile)){
					FileUtility.deleteAll(rcfile);
				}
				// Removal through the iterator avoids ConcurrentModificationException; a deletion
				// error skips it, keeps the ID queued and ends the whole pass.
				iditer.remove();
			}
		}catch(Exception de){
		}
	}
}
