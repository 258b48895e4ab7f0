/*
 * Manages per-ID editing locks stored as rows of table dictionarylock with columns id, account,
 * locktime and lastchecktime. checkEditorialControl reports whether an ID is free and deletes a
 * lock whose lastchecktime is more than 1200 hours old. getEditorialControl inserts a lock row
 * under an exclusive table lock and returns the lock time in milliseconds. updateEditorialControl
 * accepts that value back, verifies owner and time, and returns a new time that the next refresh
 * must pass in. releaseEditorialControl deletes the row.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * データベース更新時のロック処理を管理
 *
 */
public class LockReaderWriter extends DBReaderWriter {
	
	/**
	 * ロックのチェック<br>
	 * 同一IDの排他が既に存在した場合<br>
	 * - 最終チェック時間から1200時間を超えている場合は排他を解除する<br>
	 * @param id
	 * @return 呼び出し側が排他編集出来る場合はtrue、すでに排他がかかっている場合はfalse
	 * @throws SQLException
	 * @throws UnconnectedException 
	 */
	public boolean checkEditorialControl(final String id) throws SQLException, UnconnectedException {
		if ( conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}
		
		boolean result = false;
		PreparedStatement statement = null;
		try {
			final StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT account, lastchecktime FROM ");
			sqlbuf.append("dictionarylock");
			sqlbuf.append(" WHERE id=?");
		
			statement = conn_.prepareStatement(sqlbuf.toString());
			statement.setString(1, id);
	        final ResultSet res = statement.executeQuery();
	        // A row exists; if its lastchecktime is null the lock is never treated as expired and
	        // the result stays false.
	        if (res.next()) {
	        	res.getString(1);
	        	
	        	final Timestamp udtime = res.getTimestamp(2);
	        	if (udtime != null) {
		        	// Compares the local clock with a time written from the server clock, so clock
		        	// difference between the two shifts the expiry.
		        	final long difftime = System.currentTimeMillis() - udtime.getTime();
		        	// Integer division truncates to whole hours: 1200 h 59 min elapsed gives 1200
		        	// and the lock stays, 1201 h gives 1201 and it is released.
		        	if ((difftime / 1000 / 60 / 60) > 1200) {		// 最終チェックから1200時間経過
		        		result = true;
		        		// Deletes the stale row before returning true, so the caller can lock the
		        		// ID next.
		        		releaseEditorialControl(id);
		        	}
	        	}
	        } else {
	        	// No row for the ID means nobody holds the lock.
	        	result = true;
	        }
	        
		} finally {
			try {
				if ( statement != null ) statement.close();
			} catch (final Exception ignore) {}
		}
		return result;
	}

	
	/**
	 * ロック<br>
	 * 
	 * 指定したIDのロック情報を設定する。すでにIDがロックされている場合はUnlockedExceptionを投げる<br>
	 * @param id ロック対象のID
	 * @param account ロックするユーザのアカウント情報
	 * @return ロック時間
	 * @throws SQLException DBの不具合
	 * @throws UnconnectedException DBと未接続
	 */
	public long getEditorialControl(final String id, final String account) throws SQLException, UnconnectedException, UnlockedException {
		if ( conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}
		
        // Taken before the transaction starts; with useLocal true, a server-time query with no row
        // falls back to the local clock.
        final Timestamp locktime = getServerTime(true);
        
        PreparedStatement preparedStatement = null;
		Statement statement = null;
		PreparedStatement selectStatement = null;
        try {
        	// The table lock, the ownership check and the insert share one transaction; the
        	// finally block re-enables auto-commit, which ends the transaction on every path,
        	// including when UnlockedException is thrown.
        	conn_.setAutoCommit(false);

        	StringBuffer sqlbuf = new StringBuffer();
        	statement = conn_.createStatement();
        	
        	sqlbuf.append("LOCK TABLE ");
        	sqlbuf.append("dictionarylock");
        	// MySQL gets the WRITE form; every other kind gets the IN EXCLUSIVE MODE form.
        	if(param_.getDBMS() == DBParameters.DBMS.MYSQL) {
            	sqlbuf.append(" WRITE");
            } else {
            	sqlbuf.append(" IN EXCLUSIVE MODE");
            }
        	statement.execute(sqlbuf.toString());
        	
        	sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT account FROM ");
			sqlbuf.append("dictionarylock");
			sqlbuf.append(" WHERE id=?");
		
			selectStatement = conn_.prepareStatement(sqlbuf.toString());
			selectStatement.setString(1, id);
			final ResultSet res = selectStatement.executeQuery();
			if (res.next()) {
				final String ownername = res.getString(1);
				// Only a non-empty owner blocks; a row with a null or empty account falls through
				// to the insert.
				if (( ownername != null) && (ownername.length() > 0)) {
					throw new UnlockedException(ownername);
				}
			}

        	preparedStatement = conn_.prepareStatement("INSERT INTO dictionarylock(id, account, locktime, lastchecktime) values (?, ?, ?, ? )");
	 		preparedStatement.setString(1, id);
	 		preparedStatement.setString(2, account);
	 		preparedStatement.setTimestamp(3, locktime);
	 		// locktime and lastchecktime start equal, so the value returned below is the first
	 		// updateTime to pass to updateEditorialControl.
	 		preparedStatement.setTimestamp(4, locktime);
	 		
	 		final int exeResult = preparedStatement.executeUpdate();
	 		if (exeResult != 1) {
	 			throw new SQLException("fail lock");
	 		}

        	conn_.commit();
        	
        	return locktime.getTime();
        	
		} finally {
			try {
				if ( statement != null ) statement.close();
			} catch (final Exception ignore) {
			}
			try {
				if ( selectStatement != null ) selectStatement.close();
			} catch (final Exception ignore) {
			}
			try {
				if ( preparedStatement != null ) preparedStatement.close();
			} catch (final Exception ignore) {
			}
			conn_.setAutoCommit(true);
		}
	}
	
	
	/**
	 * 指定したIDの排他を削除する<br>
	 * @param id 排他を解除するID
	 * @throws SQLException
	 * @throws UnconnectedException 
	 */
	public void releaseEditorialControl(final String id) throws SQLException, UnconnectedException {
		if ( conn_.isClosed()) {
			// Unlike the other methods, a closed connection is reported as SQLException here.
			throw new SQLException("Does not connect Server");
		}
		
		final StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("DELETE FROM ");
		sqlbuf.append("dictionarylock");
		sqlbuf.append(" WHERE id=?");
		
        PreparedStatement statement = null;
        try {
                statement = conn_.prepareStatement(sqlbuf.toString());
                statement.setString(1, id);
                // A missing ID deletes nothing and raises no error.
                statement.execute();
        } finally {
                try {
                        if ( statement != null ) statement.close();
                } catch (final Exception ignore) {
                }
        }
	}
	
	/**
	 * ロックの刷新<br>
	 * @param owner		編集対象のアカウント
	 * @param id		編集対象のID
	 * @param updateTime	排他のロック時間
	 * @return 刷新した日時
	 * @throws SQLException
	 * @throws UnconnectedException
	 * @throws UnlockedException
	 */
	public long updateEditorialControl(final String owner, final String id, final long updateTime) throws SQLException, UnconnectedException, UnlockedException {
		if ( conn_.isClosed()) {
			throw new UnconnectedException("Does not connect Server");
		}

		PreparedStatement statement = null;
		PreparedStatement preparedStatement = null;
		try {
			final StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append("SELECT account, lastchecktime FROM ");
			sqlbuf.append("dictionarylock");
			sqlbuf.append(" WHERE id=?");

			statement = conn_.prepareStatement(sqlbuf.toString());
			statement.setString(1, id);

			final ResultSet res = statement.executeQuery();

			if (res.next()) {
				final String lockowner = res.getString(1);
				// A null owner throws NullPointerException; a row with a null account fails the
				// comparison and throws UnlockedException.
				if (!owner.equals(lockowner)) {
					throw new UnlockedException("not has lock");
				}

				final Timestamp lockUpdateTime = res.getTimestamp(2);
				// The timestamps must match to the millisecond; a null lastchecktime throws
				// NullPointerException.
				if (lockUpdateTime.getTime() != updateTime) {
					throw new UnlockedException("not has lock");
				}
			} else {
				throw new UnlockedException("not has lock");
			}

			// The new check time comes from the server clock, or the local clock when the query
			// returns no row.
			final Timestamp loctime = getServerTime(true);
			preparedStatement = conn_.prepareStatement("UPDATE dictionarylock set lastchecktime=? WHERE id=?");
			preparedStatement.setTimestamp(1, loctime);
			preparedStatement.setString(2, id);
			if (preparedStatement.executeUpdate() != 1) {}

			// The caller must keep this value for the next refresh: if get returns T0 and
			// update(T0) returns T1, a later update(T0) throws UnlockedException.
			return loctime.getTime();

		} finally {
			try {
				if ( statement != null ) statement.close();
			} catch (final Exception ignore) {
			}

			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (Exception ignore) {
			}
		}
	}
}
