/*
 * Keeps a process-wide static list of database connection profiles, stores it as XML in
 * dbsetup.dat under the working directory, and builds handlers and lock calls from it. Every
 * ID-based lookup goes through getDBAccessSetting, which scans the list for a matching ID. The
 * get*ReaderWriter methods pass that profile's DB parameters to ServerDBReaderWriterFactory and
 * attach its user account, returning null when the ID is unknown or creation fails. load replaces
 * the list contents with what the XML handler parses, and save writes the current list back. The
 * single private instance in lockMonitor_ is both the thread started by runLockMonitor and the
 * object whose synchronized methods serialize lock acquisition.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.normedex.cardionspecchecker.io.DBAccessSettingHandler;
import jp.co.normedex.cardionspecchecker.io.SettingXMLWriter;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.ReadOnlyIterator;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * DB接続設定を管理
 *
 */
public class DBAccessManager extends Thread {
	/**
	 * File name only; load and save resolve it against the user.dir system property the first time
	 * either of them runs.
	 */
	public final static String DB_ACCESS_SETTING_FILE= "dbsetup.dat";
	
	/**
	 * Null until the first load or save, which fixes it to the working directory at that moment;
	 * later changes to user.dir are not picked up.
	 */
	private static File dbAccessSettingFile = null;
	/**
	 * Shared mutable list that all the static methods read and change; getDbAccessSettings returns
	 * this same object, so a caller's changes affect the manager directly.
	 */
	private static ArrayList<DBAccessSetting> dbAccessSettings = new ArrayList<DBAccessSetting>();;

	/**
	 * Created at class initialization; a Thread object can be started only once, so calling
	 * runLockMonitor again after closeAll has cleared the flag throws IllegalThreadStateException.
	 */
	private static final DBAccessManager lockMonitor_ = new DBAccessManager();
	/**
	 * Checked by run at the top of each pass, and used by runLockMonitor to refuse a second start
	 * while the thread runs.
	 */
	public boolean threadActiveFlag_ = false;

	/**
	 * 唯一のコンストラクタ
	 *
	 */
	private DBAccessManager() {
		
	}
	
	/**
	 * DB接続設定を追加
	 * @param element DBAccessSetting
	 */
	static public void addDBAccessSetting(DBAccessSetting element){
		// List.contains uses equals, which DBAccessSetting does not override, so only the very
		// same object is skipped; a separate copy with equal fields is still added.
		if(dbAccessSettings.contains(element)){
		}else{
			dbAccessSettings.add(element);
		}
	}

	/**
	 * DB接続設定を削除
	 * @param element DBAccessSetting
	 * @return 成功/失敗
	 */
	static public boolean removeDBAccessSetting(DBAccessSetting element){
		// Also matches by equals, so only the same instance that was added is removed; any other
		// object gives false.
		return dbAccessSettings.remove(element);
	}
	
	/**
	 * インデックスを指定してDB接続設定を削除
	 * @param index DB接続設定のインデックス
	 * @return DB接続設定
	 */
	static public DBAccessSetting removeDBAccessSetting(int index){
		// Throws IndexOutOfBoundsException outside 0..size-1; later entries shift down by one.
		return dbAccessSettings.remove(index);
	}

	/**
	 * DB接続設定を取得
	 * @return DB接続設定
	 */
	static public Iterator<DBAccessSetting> DBAccessSettings() {
		// Wraps the live list's iterator rather than a copy of the list.
		return new ReadOnlyIterator(dbAccessSettings.iterator());
	}
	
	/**
	 * インデックスを指定してDB接続設定を取得
	 * @param index DB接続設定のインデックス
	 * @return DB接続設定
	 */
	static public DBAccessSetting getDBAccessSettingAt(int index) {
		return dbAccessSettings.get(index);
	}
	/**
	 * IDを指定してDB接続設定を取得
	 * @param dbSettingID DB接続設定ID
	 * @return DB接続設定
	 */
	static public DBAccessSetting getDBAccessSetting(String dbSettingID) {
		// Linear scan in list order; the first profile with a matching ID wins, so duplicate IDs
		// hide later entries, and a profile whose ID is null makes equals throw
		// NullPointerException.
		for(DBAccessSetting dbAccessSetting : dbAccessSettings){
			if(dbAccessSetting.getID().equals(dbSettingID)){
				return dbAccessSetting;
			}
		}
		// Null means no profile has this ID; each caller below turns that into its own empty
		// result.
		return null;
	}

	/**
	 * IDを指定してDB接続設定名を取得
	 * @param dbSettingID DB接続設定ID
	 * @return DB接続設定名
	 */
	static public String getDBAccessSettingName(
		String dbSettingID)
	{
		DBAccessSetting dbAccessSetting = getDBAccessSetting(dbSettingID);
		// An unknown ID gives an empty string rather than null.
		if(dbAccessSetting == null){
			return "";
		}
		return dbAccessSetting.getProfileName();
	}

	/**
	 * DBへの接続状況を取得
	 * @param dbSettingID DBのID
	 * @return 接続状況
	 */
	static public boolean canConnect(String dbSettingID) throws ClassNotFoundException {
		// Stays false for an unknown ID or when connect throws SQLException; a
		// ClassNotFoundException from creating the connector reaches the caller instead.
		boolean result = false;
		DBAccessSetting dbAccessSetting = getDBAccessSetting(dbSettingID);
		if(dbAccessSetting != null){
			DBMSConnector connector;
			try {
				connector = ServerDBReaderWriterFactory.getDBMSConnector(dbAccessSetting.getDbParameters());
				// Reaching the next line means connect returned without throwing, and that alone
				// counts as success.
				connector.connect(dbAccessSetting.getDbParameters());
				result = true;
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * IDを指定してチェック結果ハンドラを取得
	 * @param dbSettingID DB設定ID
	 * @return チェック結果ハンドラ
	 */
	static public CheckResultReaderWriter getCheckResultReaderWriter(String dbSettingID) {
		// Null is returned for an unknown ID and for either factory exception; both exceptions are
		// logged through DebugLog first.
		CheckResultReaderWriter result = null;
		DBAccessSetting dbAccessSetting = getDBAccessSetting(dbSettingID);
		if(dbAccessSetting != null){
			try {
				result = ServerDBReaderWriterFactory.createCheckResultHandler(dbAccessSetting.getDbParameters());
				// Runs only after the factory succeeded, so the handler never goes back to the
				// caller without the profile's user account set.
				result.setUserAccount(dbAccessSetting.getUserAccount());
			} catch (SQLException e) {
				String msg = "DBAccessManager.getDiagramReaderWriter() SQLERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			} catch (ClassNotFoundException e) {
				String msg = "DBAccessManager.getDiagramReaderWriter() ClassNotFoundERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			}
		}else{
			return null;
		}
		return result;
	}

	/**
	 * IDを指定して辞書定義ハンドラを取得
	 * @param dbSettingID DB設定ID
	 * @return 辞書定義ハンドラ
	 */
	static public DictionaryReaderWriter getDictionaryReaderWriter(String dbSettingID) {
		// Same lookup, create and attach-account steps as getCheckResultReaderWriter, using the
		// dictionary factory method.
		DictionaryReaderWriter result = null;
		DBAccessSetting dbAccessSetting = getDBAccessSetting(dbSettingID);
		if(dbAccessSetting != null){
			try {
				result = ServerDBReaderWriterFactory.createDictionaryHandler(dbAccessSetting.getDbParameters());
				result.setUserAccount(dbAccessSetting.getUserAccount());
			} catch (SQLException e) {
				String msg = "DBAccessManager.getDictionaryReaderWriter() SQLERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			} catch (ClassNotFoundException e) {
				String msg = "DBAccessManager.getDictionaryReaderWriter() ClassNotFoundERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			}
		}else{
			return null;
		}
		return result;
	}

	/**
	 * IDを指定してロックハンドラを取得
	 * @param dbSettingID DB設定ID
	 * @return ロックハンドラ
	 */
	static public LockReaderWriter getLockReaderWriter(String dbSettingID) {
		// Same pattern again; getLockImpl and releaseLockImpl both obtain their handler here.
		LockReaderWriter result = null;
		DBAccessSetting dbAccessSetting = getDBAccessSetting(dbSettingID);
		if(dbAccessSetting != null){
			try {
				result = ServerDBReaderWriterFactory.createLockHandler(dbAccessSetting.getDbParameters());
				result.setUserAccount(dbAccessSetting.getUserAccount());
			} catch (SQLException e) {
				String msg = "DBAccessManager.getLockReaderWriter() SQLERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			} catch (ClassNotFoundException e) {
				String msg = "DBAccessManager.getLockReaderWriter() ClassNotFoundERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			}
		}else{
			return null;
		}
		return result;
	}

	/**
	 * IDを指定してターゲットファイルハンドラを取得
	 * @param dbSettingID DB設定ID
	 * @return ターゲットファイルハンドラ
	 */
	static public TargetfileReaderWriter getTargetfileReaderWriter(String dbSettingID) {
		// Same pattern, using the target-file factory method.
		TargetfileReaderWriter result = null;
		DBAccessSetting dbAccessSetting = getDBAccessSetting(dbSettingID);
		if(dbAccessSetting != null){
			try {
				result = ServerDBReaderWriterFactory.createTargetfileHandler(dbAccessSetting.getDbParameters());
				result.setUserAccount(dbAccessSetting.getUserAccount());
			} catch (SQLException e) {
				String msg = "DBAccessManager.getTargetfileReaderWriter() SQLERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			} catch (ClassNotFoundException e) {
				String msg = "DBAccessManager.getTargetfileReaderWriter() ClassNotFoundERROR["+e.getMessage()+":";
				DebugLog.println(msg, e, true);
				return null;
			}
		}else{
			return null;
		}
		return result;
	}
	
	/**
	 * 定義済みDB接続情報数を取得
	 * @return 定義済みDB接続情報数
	 */
	static public int getDBAccessSettingCount(){
		return dbAccessSettings.size();
	}
	
	/**
	 * 指定したDB接続情報のインデックス値を取得
	 * @param element DB接続情報
	 * @return DB接続情報のインデックス値
	 */
	static public int getIndex(DBAccessSetting element){
		// Returns -1 when the element is absent; matching is by equals, which here means object
		// identity.
		return dbAccessSettings.indexOf(element);
	}

	/**
	 * DB接続設定を取得
	 * @return 現在のDB接続設定
	 */
	public static ArrayList<DBAccessSetting> getDbAccessSettings() {
		// Returns the internal list itself, unlike updateDbAccessSettings, which copies each
		// entry.
		return dbAccessSettings;
	}

	/**
	 * DB接続設定を更新
	 * @param dbAccessSettings DB接続設定
	 */
	public static void updateDbAccessSettings(ArrayList<DBAccessSetting> dbAccessSettings) {
		// Clears first and then adds copy-constructed entries, so later edits to the caller's
		// objects stay out of the manager. Passing the list from getDbAccessSettings empties it
		// before the loop reads it, and an entry with null parameters or account throws partway
		// through, after the clear.
		DBAccessManager.dbAccessSettings.clear();
		for(DBAccessSetting dbAccessSetting : dbAccessSettings){
			DBAccessManager.dbAccessSettings.add(new DBAccessSetting(dbAccessSetting));
		}
	}

	/**
	 * DB接続設定をファイルから読み込み
	 */
	@SuppressWarnings("resource")
	static public void load(){
		try{
			if(dbAccessSettingFile == null){
				// Resolved once and cached; save shares the same cached path.
				File dir = new File(System.getProperty("user.dir"));
				dbAccessSettingFile = new File(dir, DB_ACCESS_SETTING_FILE);
			}
			// A missing file raises FileNotFoundException, handled by the IOException branch
			// below, and the current list stays unchanged.
			FileInputStream istreamVer = new FileInputStream(dbAccessSettingFile);
			SAXParserFactory factoryVer = SAXParserFactory.newInstance();
			SAXParser spVer = factoryVer.newSAXParser();
			spVer.getXMLReader();
			new InputSource(istreamVer);

			String dataVersion = null;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				InputSource is = new InputSource(istreamVer);
				
				// Parsed entries go into a fresh list, so the shared list changes only after parse
				// returns normally; a parse error keeps the previous settings.
				ArrayList<DBAccessSetting> list = new ArrayList<DBAccessSetting>();
				DBAccessSettingHandler dbAccessSettingHandler = new DBAccessSettingHandler(list, dataVersion);
				// One handler object receives content, error and DTD events and resolves entities.
				reader.setContentHandler(dbAccessSettingHandler);
				reader.setErrorHandler(dbAccessSettingHandler);
				reader.setDTDHandler(dbAccessSettingHandler);
				reader.setEntityResolver(dbAccessSettingHandler);
				
				reader.parse(is);
				
				// Replaces rather than merges: profiles that are absent from the file are dropped.
				dbAccessSettings.clear();
				Iterator<DBAccessSetting> iter = list.iterator();
				while(iter.hasNext()){
					DBAccessSetting item = iter.next();
					dbAccessSettings.add(item);
				}
			} catch(org.xml.sax.SAXException e) {
				System.err.println("Can't read DB access setting file as XML format. 1");
			} catch( java.lang.Exception e) {
				System.err.println("Can't read DB access setting file as XML format. 2");
			}
		}catch(java.io.IOException e){
			System.err.println("Can't read DB access setting file. 4");
		} catch(javax.xml.parsers.ParserConfigurationException e) {
			System.err.println("Can't read DB access setting file as XML format. 5");
		} catch(org.xml.sax.SAXException e) {
			System.err.println("Can't read DB access setting file as XML format. 6");
		}
	}
	
	/**
	 * DB接続設定をファイルへ保存
	 */
	static public void save(){
		try{
			if(dbAccessSettingFile == null){
				File dir = new File(System.getProperty("user.dir"));
				dbAccessSettingFile = new File(dir, DB_ACCESS_SETTING_FILE);
			}
			// Opening without append truncates an existing file before the whole current list is
			// written.
			FileOutputStream outstream = new FileOutputStream(dbAccessSettingFile);

			SettingXMLWriter writer = new SettingXMLWriter(outstream);
			writer.writeDBAccessSettings(dbAccessSettings, true);
			outstream.close();
		} catch(java.io.IOException e){
			// Failures are printed to standard error only; save returns normally.
			System.err.println("Can't DB access setting file.");
		}
	}
	
	/**
	 * ロック監視スレッドを停止する
	 */
	static public synchronized void closeAll() {
		// Clearing the flag alone would leave run asleep for up to 10 seconds; the interrupt ends
		// that sleep and run returns at once.
		lockMonitor_.threadActiveFlag_ = false;
		lockMonitor_.interrupt();
	}
	
	/**
	 * ロックを取得する
	 * @param id ファイルID
	 * @param account アカウント
	 * @return 成功/失敗
	 */
	static public synchronized boolean getLock(
		String id,
		String account)
	{
		// Holds the class lock, while getLockImpl also holds lockMonitor_'s own monitor, so
		// concurrent getLock calls run one at a time.
		return lockMonitor_.getLockImpl(id, account);
	}


	/**
	 * ロックを解除する
	 * @param id ファイルID
	 * @return 成功/失敗
	 */
	static public boolean releaseLock(
		String id)
	{
		// Not synchronized, so a release can run while a getLock call is in progress.
		return lockMonitor_.releaseLockImpl(id);
	}


	/** ロック情報 */
	protected class LockInfo{
		/** アクセスID */
		public String accessId_;
		/** ロックオーナー */
		public String owner_;
		/** ロック時間 */
		public long lockTime_;
		/** 更新時間 */
		public long lastUpdateTime_;
		/** ロック生成時間 */
		public long createTime_;
	}
	
	/**
	 * ロックを解除する
	 * @param id アーカイブ識別ID
	 * @return 成功/失敗
	 */
	public boolean releaseLockImpl(
		String id)
	{
		// The same id both selects the DB profile and is passed to releaseEditorialControl as the
		// lock key.
		LockReaderWriter writer = getLockReaderWriter(id);
		if(writer == null){
			return false;
		}

		try {
			// Exceptions here are swallowed, so true means only that a lock handler was found.
			writer.releaseEditorialControl(id);
		} catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * すべてのロックを解除する
	 */
	static public void releaseAllLock(){
		lockMonitor_.releaseAllLockImpl();
	}

	/**
	 * ロックを取得する
	 * @param id アーカイブ識別ID
	 * @param account アクセス名
	 * @return 成功/失敗
	 */
	protected synchronized boolean getLockImpl(
		String id,
		String account)
	{
		// As in releaseLockImpl, id serves as both the profile ID and the lock key.
		LockReaderWriter writer = getLockReaderWriter(id);
		if(writer == null){
			return false;
		}

		try {
			// Any exception, including UnlockedException and UnconnectedException, makes the
			// result false.
			long locktime = writer.getEditorialControl(id, account);
			LockInfo newinfo = new LockInfo();
			newinfo.accessId_ = account;
			newinfo.owner_ = account;
			newinfo.lockTime_ = locktime;
			newinfo.lastUpdateTime_ = locktime;
		} catch (UnlockedException locke) {
			return false;
		} catch (UnconnectedException cone) {
			return false;
		} catch (Exception unke) {
			return false;
		}
		return true;
	}

	/**
	 * すべてのロックを解除する（現在は何もしない）
	 */
	protected synchronized void releaseAllLockImpl() {
	}

	/**
	 * 指定したIDのロックを更新させる
	 * @param id アーカイブ識別ID
	 * @param lockinfo ロック情報
	 * @param writer ロックハンドラ
	 * @return 成功/失敗
	 */
	protected synchronized boolean updateLock(
		String id,
		LockInfo lockinfo,
		LockReaderWriter writer)
	{
		long locktime;
		boolean result = false;
		try {
			// Sends the last time held in lockinfo and stores the time returned, so each refresh
			// starts from the previous one's timestamp.
			locktime = writer.updateEditorialControl(lockinfo.owner_, id, lockinfo.lastUpdateTime_);
			lockinfo.lastUpdateTime_ = locktime;
			result = true;
		} catch (UnlockedException locke) {
		} catch (UnconnectedException cone) {
			// The handler is told to reconnect on its next use, but this call still returns false.
			writer.setReconnectNextTime(true);
		} catch (Exception unke) {
		}
		return result;
	}
	
	/**
	 * ロック監視スレッドを開始させる
	 */
	static public void runLockMonitor() {
		// Prevents a second start while the flag is set.
		if(lockMonitor_.threadActiveFlag_){
			return;
		}
		lockMonitor_.threadActiveFlag_ = true;
		lockMonitor_.start();
	}

	/**
	 * ロック監視スレッドの処理<br>
	 * （現在は一定間隔で待機するのみ）
	 */
	public void run(){
		// Each pass enters and leaves this object's monitor and then sleeps 10000 ms (10 seconds).
		while(threadActiveFlag_){
			synchronized(this){
			}
			
			try {
				sleep(10000);
			} catch (InterruptedException e) {
				// An interrupt, such as the one closeAll sends, ends the thread immediately.
				return;
			}
		}
	}
}
