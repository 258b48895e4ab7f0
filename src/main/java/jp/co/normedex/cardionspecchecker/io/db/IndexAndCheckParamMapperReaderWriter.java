/*
 * Stores and reads a map from integer IDs to comma-separated number strings in table
 * indexandcheckparammap with columns id and paramlist. save replaces the whole table with the
 * given map inside one transaction. load reads every row into a HashMap and, when no row was read,
 * fills it from a built-in default table instead. Both methods need an open connection in conn_
 * and report a closed one with UnconnectedException.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 指摘項目IDとその指摘項目の指摘時のパラメータ情報を格納する<br>
 *
 */
public class IndexAndCheckParamMapperReaderWriter extends DBReaderWriter {

	public static final String COLUMN_CHECKID = "checkid";
	public static final String COLUMN_FILEID = "fileid";
	public static final String COLUMN_CLIENT_IP = "clientip";
	/** チェッククライアント利用者のアカウント情報 */
	public static final String COLUMN_CLIENT_ACCOUNT = "clientaccount";
	public static final String COLUMN_REQUEST_TIME = "requesttime";
	public static final String COLUMN_CHECK_TIME = "checktime";
	public static final String COLUMN_CHECK_ITEMS = "checkitems";
	public static final String COLUMN_CHECK_PARAMS = "checkparams";
	public static final String COLUMN_AMBIGUOUSE = "ambiguouse";
	public static final String COLUMN_LINE_NUM = "linenum";
	public static final String COLUMN_WORD_NUM = "wordnum";
	public static final String COLUMN_CHARACTER_NUM = "characternum";
	public static final String COLUMN_WARNING_NUM = "warnnum";
	public static final String COLUMN_CONFIRM_NUM = "confirmnum";
	public static final String COLUMN_RECOMMEND_NUM = "recommendnum";
	public static final String COLUMN_DETAILRESULT = "detailresult";	
	
	/**
	 * 指摘項目IDとその指摘項目の指摘時のパラメータ情報を格納する<br>
	 * @param mapinfo 対応表
	 * @return 格納に成功した場合はtrue
	 * @throws SQLException
	 * @throws UnconnectedException 
	 */
	public boolean save(final HashMap<Integer,String> mapinfo) throws SQLException, UnconnectedException {
		// A null conn_ throws NullPointerException here, not UnconnectedException.
		if ( conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}
		
		PreparedStatement preparedStatement = null;
		try {
			// Auto-commit is off so the delete and all inserts form one transaction; the finally
			// block turns it back on, which under JDBC commits any work still pending, including
			// after an early return false or an exception.
			conn_.setAutoCommit(false);

			final StringBuilder delsql = new StringBuilder();
			delsql.append("DELETE FROM ");
			delsql.append("indexandcheckparammap");
			final Statement statement = conn_.createStatement();
			// Removes every existing row, so the table ends up holding exactly the keys in
			// mapinfo; an empty map leaves it empty and still returns true.
			statement.executeUpdate(delsql.toString());

			preparedStatement = conn_.prepareStatement("INSERT INTO indexandcheckparammap (id, paramlist) values (?, ?)");
			// HashMap key order is unspecified, so rows are inserted in no fixed order.
			final Iterator<Integer> keyiter = mapinfo.keySet().iterator();

			while (keyiter.hasNext()) {
				final Integer nowkey = keyiter.next();
				final String nowval = mapinfo.get(nowkey);

				// The Integer key is unboxed here; a null key throws NullPointerException.
				preparedStatement.setInt(1, nowkey);
				preparedStatement.setString(2, nowval);
				final int exeResult = preparedStatement.executeUpdate();
				// Each insert must affect exactly one row; otherwise the method returns false at
				// once without reaching commit.
				if (exeResult != 1) {
					return false;
				}
			}

			conn_.commit();
			return true;

		} finally {
			try {
				if ( preparedStatement != null ) preparedStatement.close();
			} catch (final Exception ignore) {}
			conn_.setAutoCommit(true);
		}
	}

	
	/**
	 * 指摘項目IDとその指摘時のパラメータ情報を取得する<br>
	 * @return 対応表
	 * @throws SQLException
	 */
	public HashMap<Integer, String> load() throws SQLException, UnconnectedException {
		if ( conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}
		
		final StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("SELECT id, paramlist ");
		sqlbuf.append(" FROM ");
		sqlbuf.append("indexandcheckparammap");

		final HashMap<Integer, String> result = new HashMap<Integer, String>();
		
		// Counts the rows read; zero selects the defaults in the finally block.
		int findnum = 0;
		
		final StringBuilder builder = new StringBuilder();
		
		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try {
			statement = conn_.createStatement();

			statement.executeQuery(sqlbuf.toString());
			
			final ResultSet res = statement.getResultSet();

			while ( res.next()) {
	        	final int id = res.getInt(1);	        	
	        	final String paraminfo = res.getString(2);		        	
	        	
	        	// A duplicate id in the table would overwrite the earlier entry in the map.
	        	result.put(id, paraminfo);
				findnum++;
			}
			
        } catch (final Exception de)  {

        } finally {
	        if (findnum == 0) {
	        	// The defaults are written into the same map that is returned, and only when
	        	// nothing was read.
	        	setDefaultIndexCheckparamMap(result);
	        }

        	try{ 
        		if (preparedStatement != null) preparedStatement.close(); 
        	} catch ( final Exception ignore) {
        		
        	}
        	try {
        		if ( statement != null ) statement.close();
        	} catch(final Exception ignore) {
        		
        	}
        }
		return result;
	}

	/**
	 * デフォルトのmapを設定する
	 * @param result
	 */
	private void setDefaultIndexCheckparamMap(final HashMap<Integer, String> result) {
		// Fills result with keys 0 to 4, overwriting any existing entries under those keys; values
		// are numbers joined by commas with no spaces and no trailing comma.
		StringBuilder builder = new StringBuilder();

		builder.append(101);
		builder.append(",");
		builder.append(102);
		builder.append(",");
		builder.append(103);
		builder.append(",");
		builder.append(104);
		builder.append(",");
		builder.append(105);
		builder.append(",");
		builder.append(201);
		builder.append(",");
		builder.append(202);
		builder.append(",");
		builder.append(203);
		builder.append(",");
		builder.append(205);
		builder.append(",");
		builder.append(206);
		builder.append(",");
		builder.append(207);
		builder.append(",");
		builder.append(208);
		builder.append(",");
		builder.append(209);
		builder.append(",");
		builder.append(210);
		builder.append(",");
		builder.append(211);
		builder.append(",");
		builder.append(212);
		builder.append(",");
		builder.append(204);
		builder.append(",");
		builder.append(301);
		builder.append(",");
		builder.append(302);
		builder.append(",");
		builder.append(303);
		builder.append(",");
		builder.append(304);
		builder.append(",");
		builder.append(305);
		builder.append(",");
		builder.append(306);
		builder.append(",");
		builder.append(401);
		builder.append(",");
		builder.append(402);
		builder.append(",");
		builder.append(501);
		builder.append(",");
		builder.append(502);

		// キー0には空文字列を設定する
		result.put(0, "");

		builder = new StringBuilder();
		builder.append(401);
		builder.append(",");
		builder.append(402);
		builder.append(",");
		builder.append(105);
		builder.append(",");
		builder.append(602);
		// Key 1 becomes "401,402,105,602"; the order of the appends is the order stored.
		result.put(1, builder.toString());

		builder = new StringBuilder();
		builder.append(210);
		builder.append(",");
		builder.append(212);
		builder.append(",");
		builder.append(201);
		builder.append(",");
		builder.append(202);
		builder.append(",");
		builder.append(207);
		builder.append(",");
		builder.append(208);
		builder.append(",");
		builder.append(209);
		builder.append(",");
		builder.append(211);
		builder.append(",");
		builder.append(203);
		builder.append(",");
		builder.append(204);
		builder.append(",");
		builder.append(205);
		// Key 2 becomes "210,212,201,202,207,208,209,211,203,204,205".
		result.put(2, builder.toString());

		builder = new StringBuilder();
		builder.append(301);
		builder.append(",");
		builder.append(302);
		builder.append(",");
		builder.append(303);
		builder.append(",");
		builder.append(304);
		builder.append(",");
		builder.append(305);
		builder.append(",");
		builder.append(306);
		builder.append(",");
		builder.append(501);
		builder.append(",");
		builder.append(801);
		// Key 3 becomes "301,302,303,304,305,306,501,801".
		result.put(3, builder.toString());

		builder = new StringBuilder();
		builder.append(601);
		builder.append(",");
		builder.append(603);
		// Key 4 becomes "601,603".
		result.put(4, builder.toString());
		
		return;
	}
}
