/*
 * Reads and writes rows of the targetfile table over the inherited connection conn_. Every public
 * method first checks that conn_ is open and throws UnconnectedException otherwise. Writes switch
 * auto-commit off, commit on success, and switch it back on in finally so the shared connection
 * returns to its usual mode. Tags are stored wrapped in commas and unwrapped on reading. The
 * mapinfo column holds XML that a SAX parse through ServerHandler turns back into a location map.
 * remove also deletes the saved and extracted files on disk and the matching checkresult rows.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.io.File;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.normedex.cardionspecchecker.io.server.ServerHandler;
import jp.co.normedex.cardionspecchecker.model.EntryFileInfo;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 対象ファイルテーブルアクセスクラス
 *
 */
public class TargetfileReaderWriter extends DBReaderWriter {

	/**
	 * Column names shared by the SQL built here. The tags and mapinfo columns are written as
	 * literals instead.
	 */
	public static final String COLUMN_FILEID			= "fileid";
	public static final String COLUMN_ORIGINAL_PATH	= "name";
	public static final String COLUMN_SAVE_PATH		= "savename";
	public static final String COLUMN_EXTRACT_PATH	= "extractname";
	public static final String COLUMN_CLIENT_IP		= "clientip";
	public static final String COLUMN_CLIENT_ACCOUNT	= "clientaccount";
	public static final String COLUMN_ENTRY_TIME		= "entrytime";

	/**
	 * 対象ファイルを保存する。
	 * @param id ファイルID
	 * @param origpath 登録時ファイルパス
	 * @param tags ユーザータグ
	 * @param savepath ファイル保存パス
	 * @param extpath 展開先保存パス
	 * @param clientip クライアントIPアドレス
	 * @param account クライアント操作者アカウント
	 * @param mapinfo 階層情報マッピングテーブル
	 * @return 保存結果(true: 保存成功、false: 保存失敗)
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws UnconnectedException Serverと接続されていない状態で呼び出された場合
	 */
	public boolean saveNew(String id, String origpath, String tags, String savepath, String extpath, String clientip, String account, LocationMappingTable mapinfo) throws SQLException, UnconnectedException {
		// DBへ接続されていない場合、例外を発生
		if(conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		// タグは前後をカンマで囲んだ形式で保存する
		String[] usertags = tags.split(",");
		// Each tag is trimmed and prefixed with a comma, then one trailing comma is added.
		// Example: " a, b" becomes ",a,b,".
		StringBuilder tagbuilder = new StringBuilder();
		for(int i=0;i<usertags.length;i++) {
			tagbuilder.append(",");
			tagbuilder.append(usertags[i].trim());
		}
		if(tagbuilder.length() > 1) {
			tagbuilder.append(",");
		}

		PreparedStatement preparedStatement = null;
		try {
			// Auto-commit is off so the insert becomes permanent only through the explicit commit
			// below.
			conn_.setAutoCommit(false);
			// Insert用PreparedStatement生成
			preparedStatement = conn_
					.prepareStatement("INSERT INTO targetfile ("
							+ COLUMN_FILEID + ", " + COLUMN_ORIGINAL_PATH
							+ ", tags, "
							+ COLUMN_SAVE_PATH + ", "
							+ COLUMN_EXTRACT_PATH + ", "
							+ COLUMN_CLIENT_IP + ", "
							+ COLUMN_CLIENT_ACCOUNT + ", "
							+ "mapinfo, "
							+ COLUMN_ENTRY_TIME
							+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			preparedStatement.setString(1, id);
			preparedStatement.setString(2, origpath);
			preparedStatement.setString(3, tagbuilder.toString());
			preparedStatement.setString(4, savepath);
			preparedStatement.setString(5, extpath);
			preparedStatement.setString(6, clientip);
			preparedStatement.setString(7, account);
			preparedStatement.setString(8, mapinfo.toXML());
			// The entry time comes from getServerTime(true) in the superclass, not from the local
			// clock.
			preparedStatement.setTimestamp(9, getServerTime(true));
			// Insert実行
			if (preparedStatement.executeUpdate() == 1) {
				conn_.commit();
				return true;
			} else {
				return false;
			}
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (Exception e) {
				// do nothing
			}

			// This runs even when the insert throws, so other methods using conn_ find auto-commit
			// on again.
			conn_.setAutoCommit(true);
		}
	}

	/**
	 * IDに与えられたIDに一致するファイル情報を取得する。
	 * @param id ファイルID
	 * @return ファイル情報(該当なしの場合はnull)
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws UnconnectedException Serverと接続されていない状態で呼び出された場合
	 */
	public EntryFileInfo load(String id) throws SQLException, UnconnectedException {
		// DBへ接続されていない場合、例外を発生
		if(conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT ");
		sqlbuf.append(COLUMN_ORIGINAL_PATH);
		sqlbuf.append(", ");
		sqlbuf.append("tags");
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_SAVE_PATH);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_EXTRACT_PATH);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_CLIENT_IP);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_CLIENT_ACCOUNT);
		sqlbuf.append(", ");
		sqlbuf.append("mapinfo");
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_ENTRY_TIME);
		sqlbuf.append(" FROM ");
		sqlbuf.append("targetfile");
		// A null or empty id adds no WHERE clause, so the first row in the order below is
		// returned.
		if(id != null && id.length() > 0) {
			sqlbuf.append(" WHERE ");
			sqlbuf.append(COLUMN_FILEID);
			sqlbuf.append("=?");

		}
		// Rows are ordered by client IP, original path, then entry time. This decides which row
		// comes first when the query is unfiltered.
		sqlbuf.append(" order by " + COLUMN_CLIENT_IP + ", " + COLUMN_ORIGINAL_PATH + ", " + COLUMN_ENTRY_TIME);
		String origpath = null;
		String tags = null;
		String savepath = null;
		String extpath = null;
		String clientip = null;
		String account = null;
		String mapinfo = null;

		Timestamp entrydate = null;
		EntryFileInfo result = null;

		PreparedStatement statement = null;
		try {
			statement = conn_.prepareStatement(sqlbuf.toString());
			if(id != null && id.length() > 0) {
				statement.setString(1, id);
			}
			ResultSet res = statement.executeQuery();
			if (res.next()) {
				origpath = res.getString(1);
				tags = res.getString(2);
				// Strips the surrounding commas written by saveNew. Example: ",a,b," becomes
				// "a,b". Values of two characters or fewer are kept as they are.
				if(tags != null && tags.length() > 2) {
					tags = tags.substring(1, tags.length()-1);
				}
				savepath = res.getString(3);
				extpath = res.getString(4);
				clientip = res.getString(5);
				account = res.getString(6);
				mapinfo = res.getString(7);
				entrydate = res.getTimestamp(8);

				// The fileid column is not selected here, so the result carries the id that was
				// passed in.
				result = new EntryFileInfo(id);
				result.setOriginalFilePath(origpath);
				result.setTag(tags);
				result.setSaveFilePath(savepath);
				result.setExtractFilePath(extpath);
				result.setClientIP(clientip);
				result.setAccount(account);
				result.setEntryDate(new Date(entrydate.getTime()));
				if(mapinfo != null && mapinfo.length() > 0) {
					StringReader sreader = new StringReader(mapinfo);
					try {
						// External general and parameter entities are turned off before parsing
						// the stored XML.
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = factory.newSAXParser();
						XMLReader xmlreader = parser.getXMLReader();
						InputSource source = new InputSource(sreader);
						// One ServerHandler takes all four SAX roles and gathers the location map
						// while parsing.
						ServerHandler serverHandler = new ServerHandler();
						xmlreader.setContentHandler(serverHandler);
						xmlreader.setErrorHandler(serverHandler);
						xmlreader.setDTDHandler(serverHandler);
						xmlreader.setEntityResolver(serverHandler);
						xmlreader.parse(source);

						// This is reached only when parsing finishes. A parse failure leaves the
						// entry without a location map but still returns it.
						result.setLocationMap(serverHandler
								.getLocationMap());
					} catch (SAXException se) {
						// 無視
					} catch (Exception e) {
						// 無視
					}
				}
			}
		} catch (Exception de) {
			// do nothing
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		// The result is null when no row matched, or when an exception is caught before the entry
		// is built.
		return result;
	}

	/**
	 * 指定した検索条件に一致する対象ファイル情報を取得する。
	 * @param condition 検索条件
	 * @return 対象ファイル情報
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws UnconnectedException Serverと接続されていない状態で呼び出された場合
	 */
	public ArrayList<EntryFileInfo> search(String condition) throws SQLException, UnconnectedException {
		// DBへ接続されていない場合、例外を発生
		if(conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT ");
		sqlbuf.append(COLUMN_FILEID);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_ORIGINAL_PATH);
		sqlbuf.append(", ");
		sqlbuf.append("tags");
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_SAVE_PATH);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_EXTRACT_PATH);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_CLIENT_IP);
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_CLIENT_ACCOUNT);
		sqlbuf.append(", ");
		sqlbuf.append("mapinfo");
		sqlbuf.append(", ");
		sqlbuf.append(COLUMN_ENTRY_TIME);
		sqlbuf.append(" FROM ");
		sqlbuf.append("targetfile");
		// The condition is appended as raw SQL text, so the caller must pass a complete WHERE
		// expression with its own quoting.
		if(condition != null &&
				condition.length() > 0) {
			sqlbuf.append(" WHERE ");
			sqlbuf.append(condition);
		}
		sqlbuf.append(" order by " + COLUMN_CLIENT_IP + ", " + COLUMN_ORIGINAL_PATH + ", " + COLUMN_ENTRY_TIME);
		String fileid = null;
		String origpath = null;
		String tags = null;
		String savepath = null;
		String extpath = null;
		String clientip = null;
		String account = null;
		String mapinfo = null;

		Timestamp entrydate = null;
		ArrayList<EntryFileInfo> resultlist = new ArrayList<EntryFileInfo>();
		EntryFileInfo result = null;

		Statement statement = null;
		try {
			// A plain Statement is used because the query has no bound parameters.
			statement = conn_.createStatement();
			statement.executeQuery(sqlbuf.toString());
			ResultSet res = statement.getResultSet();
			while (res.next()) {
				fileid = res.getString(1);
				origpath = res.getString(2);
				tags = res.getString(3);
				savepath = res.getString(4);
				extpath = res.getString(5);
				clientip = res.getString(6);
				account = res.getString(7);
				mapinfo = res.getString(8);
				entrydate = res.getTimestamp(9);

				result = new EntryFileInfo(fileid);
				result.setOriginalFilePath(origpath);
				// The comma stripping matches load. Example: ",x," becomes "x".
				if(tags != null && tags.length() > 2) {
					tags = tags.substring(1, tags.length()-1);
				}
				result.setTag(tags);
				result.setSaveFilePath(savepath);
				result.setExtractFilePath(extpath);
				result.setClientIP(clientip);
				result.setAccount(account);
				result.setEntryDate(new Date(entrydate.getTime()));
				if(mapinfo != null && mapinfo.length() > 0) {
					StringReader sreader = new StringReader(mapinfo);
					try {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = factory.newSAXParser();
						XMLReader xmlreader = parser.getXMLReader();
						InputSource source = new InputSource(sreader);
						ServerHandler serverHandler = new ServerHandler();
						xmlreader.setContentHandler(serverHandler);
						xmlreader.setErrorHandler(serverHandler);
						xmlreader.setDTDHandler(serverHandler);
						xmlreader.setEntityResolver(serverHandler);
						xmlreader.parse(source);

						result.setLocationMap(serverHandler
								.getLocationMap());
					} catch (SAXException se) {
						// 無視
					} catch (Exception e) {
						// 無視
					}
				}
				// Every row is added, including those whose mapinfo could not be parsed.
				resultlist.add(result);
			}
		} catch (Exception de) {
			// do nothing
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		// An empty list means no rows matched or a failure occurred before the first row. The
		// catch above swallows the exception.
		return resultlist;
	}

	/**
	 * 存在するチェック結果データベースにより、使用されていない対象ファイルを除去する。
	 * @param ids 削除対象ファイルID候補配列
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws UnconnectedException Serverと接続されていない状態で呼び出された場合、
	 */
	public void removeIfNoCheckResult(ArrayList<String> ids) throws SQLException, UnconnectedException {
		// DBへ接続されていない場合、例外を発生
		if(conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		PreparedStatement statement = null;
		try {
			// The same prepared count query is reused with each id rebound.
			conn_.setAutoCommit(false);
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT count(*) from ");
			sqlbuf.append("checkresult");
			sqlbuf.append(" where ");
			sqlbuf.append(COLUMN_FILEID);
			sqlbuf.append("=?");
			String presql = sqlbuf.toString();
			statement = conn_.prepareStatement(presql);
			Iterator<String> iiter = ids.iterator();
			while(iiter.hasNext()) {
				String nowid = iiter.next();
				statement.setString(1, nowid);
				ResultSet res = statement.executeQuery();
				if (res.next()) {
					int findnum = res.getInt(1);
					// Only ids with no checkresult rows are removed. Each remove commits on its
					// own and turns auto-commit back on.
					if(findnum == 0) {
						remove(nowid);
					}
				}
			}
		} catch (Exception de) {
			// do nothing
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * 指定したIDに一致する対象ファイルを削除する。
	 * @param id 対象ファイルID
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws UnconnectedException Serverと接続されていない状態で呼び出された場合
	 */
	public void remove(String id) throws SQLException, UnconnectedException {
		// DBへ接続されていない場合、例外を発生
		if(conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		PreparedStatement statement = null;
		try {
			conn_.setAutoCommit(false);
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT ");
			sqlbuf.append(COLUMN_SAVE_PATH);
			sqlbuf.append(", ");
			sqlbuf.append(COLUMN_EXTRACT_PATH);
			sqlbuf.append(" FROM ");
			sqlbuf.append("targetfile");
			// With a null or empty id, the lookup is unfiltered and takes the first row in the
			// ordering below.
			if(id != null && id.length() > 0) {
				sqlbuf.append(" WHERE ");
				sqlbuf.append(COLUMN_FILEID);
				sqlbuf.append("=?");
			}
			sqlbuf.append(" order by " + COLUMN_CLIENT_IP + ", " + COLUMN_ORIGINAL_PATH + ", " + COLUMN_ENTRY_TIME);

			statement = conn_.prepareStatement(sqlbuf.toString());
			if(id != null && id.length() > 0) {
				statement.setString(1, id);
			}
			ResultSet res = statement.executeQuery();
			if (res.next()) {
				String savepath = res.getString(1);
				String extpath = res.getString(2);
				// The saved file and the extracted path are both passed to FileUtility.deleteAll
				// before any database row is deleted.
				File delfile = new File(savepath);
				FileUtility.deleteAll(delfile);
				delfile = new File(extpath);
				FileUtility.deleteAll(delfile);
			}
			// The lookup statement is closed here because the variable is reused for the delete
			// statements.
			statement.close();

			sqlbuf = new StringBuffer();
			sqlbuf.append("DELETE FROM ");
			sqlbuf.append("targetfile");
			sqlbuf.append(" WHERE ");
			sqlbuf.append(COLUMN_FILEID);
			sqlbuf.append("=?");
			// Deletes the targetfile row for this id.
			statement = conn_.prepareStatement(sqlbuf.toString());
			statement.setString(1, id);
			statement.execute();
			statement.close();

			sqlbuf = new StringBuffer();
			sqlbuf.append("DELETE FROM ");
			sqlbuf.append("checkresult");
			sqlbuf.append(" WHERE ");
			sqlbuf.append(COLUMN_FILEID);
			sqlbuf.append("=?");
			// Also deletes the checkresult rows for the same id, so no results are left pointing
			// at a deleted file.
			statement = conn_.prepareStatement(sqlbuf.toString());
			statement.setString(1, id);
			statement.execute();
			// Both deletes are committed together as one transaction.
			conn_.commit();
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// do nothing
			}

			// Restores auto-commit on the shared connection, whether the deletes succeeded or
			// threw.
			conn_.setAutoCommit(true);
		}
	}

	/**
	 * 指定された条件に一致する対象ファイルの項目値を変更する。
	 * @param changestr 項目変更
	 * @param condition 変更対象となる対象ファイルの選択条件
	 * @return 変更結果(true: 1件のみ変更された場合、false: それ以外)
	 * @throws SQLException SQL例外が発生した場合、
	 * @throws UnconnectedException Serverと接続されていない状態で呼び出された場合
	 */
	public boolean changeValue(String changestr, String condition) throws SQLException, UnconnectedException {
		// DBへ接続されていない場合、例外を発生
		if(conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		PreparedStatement preparedStatement = null;
		try {
			conn_.setAutoCommit(false);

			StringBuilder sqlbuilder = new StringBuilder();
			sqlbuilder.append("UPDATE ");
			sqlbuilder.append("targetfile");
			sqlbuilder.append(" SET ");
			// changestr is inserted as the raw SET clause, for example "tags=',x,'".
			sqlbuilder.append(changestr);
			if(condition != null &&
					condition.length() > 0) {
				sqlbuilder.append(" WHERE ");
				sqlbuilder.append(condition);
			}

			preparedStatement = conn_.prepareStatement(sqlbuilder.toString());

			// Anything other than exactly one affected row is rolled back. A condition that
			// matches zero rows, or two, leaves the table unchanged and returns false.
			if (preparedStatement.executeUpdate() != 1) {
				conn_.rollback();
				return false;
			} else {
				conn_.commit();
				return true;
			}
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (Exception e) {
				// do nothing
			}

			conn_.setAutoCommit(true);
		}
	}
}
