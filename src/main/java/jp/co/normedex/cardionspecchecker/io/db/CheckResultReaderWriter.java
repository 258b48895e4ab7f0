/*
 * Reads and writes check results in the checkresult table over the connection conn_ inherited from
 * DBReaderWriter, and attaches file paths taken from targetfile records fetched through
 * TargetfileReaderWriter on that same connection. Every public method first resets errorCode_ to
 * 0; if conn_ is closed, it sets errorCode_ to -6 and throws UnconnectedException. The writing
 * methods (saveNew, remove, clear) switch auto-commit off, commit explicitly and switch it back on
 * in finally. The query methods append a caller-supplied SQL condition verbatim after WHERE, while
 * the writing methods bind their values as parameters.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.EntryFileInfo;

public class CheckResultReaderWriter extends DBReaderWriter {

    /**
     * Column names of the checkresult table; clear builds its checkid NOT IN clause from
     * COLUMN_CHECKID, while the other statements spell their column names inline.
     */
    public static final String COLUMN_CHECKID   = "checkid";
    public static final String COLUMN_FILEID    = "fileid";
    public static final String COLUMN_CLIENT_IP = "clientip";
    public static final String COLUMN_CLIENT_ACCOUNT = "clientaccount";
    public static final String COLUMN_REQUEST_TIME   = "requesttime";
    public static final String COLUMN_CHECK_TIME     = "checktime";
    public static final String COLUMN_CHECK_ITEMS    = "checkitems";
    public static final String COLUMN_CHECK_PARAMS   = "checkparams";
    public static final String COLUMN_AMBIGUOUSE     = "ambiguouse";
    public static final String COLUMN_LINE_NUM       = "linenum";
    public static final String COLUMN_WORD_NUM       = "wordnum";
    public static final String COLUMN_CHARACTER_NUM  = "characternum";
    public static final String COLUMN_WARNING_NUM    = "warnnum";
    public static final String COLUMN_CONFIRM_NUM    = "confirmnum";
    public static final String COLUMN_RECOMMEND_NUM  = "recommendnum";
    public static final String COLUMN_DETAILRESULT   = "detailresult";

    public CheckResultReaderWriter() {
    }

    /**
     * Inserts one checkresult row keyed by id and returns true only when exactly one row was
     * inserted and committed.
     */
    public boolean saveNew(String id, CheckResult checkresult, boolean saveFlag)
        throws SQLException, UnconnectedException {

        errorCode_ = 0;

        if (conn_.isClosed()){
            errorCode_ = -6;
            throw new UnconnectedException("Does not connect Server");
        }

        PreparedStatement preparedStatement = null; 

        try {
            conn_.setAutoCommit(false);
            // The column list fixes the meaning of parameter indexes 1 to 21 set below, so both
            // must change together.
            preparedStatement = conn_.prepareStatement(
                "INSERT INTO checkresult (checkid, fileid, saveflag, clientip, clientaccount, requesttime, checktime, " +
                "checkitems, checkparams, ambiguouse, clearlynum, simplicitynum, integritynum, inconsistencynum, linenum, wordnum, characternum, warnnum, confirmnum, recommendnum, detailresult) " +
                "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ? )"
            );
            preparedStatement.setString(1, id);
            preparedStatement.setString(2, checkresult.getCheckFileId());
            // The boolean is stored as the int 1 or 0 in saveflag, and load passes it back through
            // setSaveMode.
            if( saveFlag ){
                preparedStatement.setInt(3, 1);
            } else {
                preparedStatement.setInt(3, 0);
            }
            preparedStatement.setString(4, checkresult.getClientIP());
            preparedStatement.setString(5, checkresult.getClientAccount());
            preparedStatement.setTimestamp(6, new Timestamp( checkresult.getAcceptDate().getTime() ));
            preparedStatement.setTimestamp(7, new Timestamp( checkresult.getExecuteDate().getTime() ));
            preparedStatement.setString(8, checkresult.getCheckItemIdsCSV());
            preparedStatement.setString(9, checkresult.getCheckLimitsCSV());
            preparedStatement.setFloat(10, checkresult.getAmbiguouseRatio());
            preparedStatement.setInt(11, checkresult.getClearlyCheckNum());
            preparedStatement.setInt(12, checkresult.getSimplicityCheckNum());
            preparedStatement.setInt(13, checkresult.getIntegrityCheckNum());
            preparedStatement.setInt(14, checkresult.getInconsistencyCheckNum());
            preparedStatement.setInt(15, checkresult.getLineNum());
            preparedStatement.setInt(16, checkresult.getWordNum());
            preparedStatement.setInt(17, checkresult.getCharactersNum());
            preparedStatement.setInt(18, checkresult.getWarningNum());
            preparedStatement.setInt(19, checkresult.getConfirmNum());
            preparedStatement.setInt(20, checkresult.getRecommendNum());

            // The whole result is serialized to XML into detailresult, and load returns that
            // string to its caller as it is.
            String detailres = checkresult.toXML();

            preparedStatement.setString(21, detailres);

            // When the update count is not 1 the method returns false and skips the explicit
            // commit.
            if (preparedStatement.executeUpdate() != 1) {
                return false;
            }

            conn_.commit();
            return true;
        } finally {

            // A failure to close is swallowed so that auto-commit is still restored on the next
            // line.
            try { if(preparedStatement!=null) preparedStatement.close(); } catch (Exception e) {}
            // This runs on every exit path; under JDBC, switching auto-commit back on during a
            // transaction commits what is pending.
            conn_.setAutoCommit(true);

        }
    }

    /**
     * Returns true when count(*) over rows matching condition is above zero; condition must be a
     * valid SQL predicate, and a null one is appended as the text null.
     */
    public boolean isExist(String condition) throws SQLException, UnconnectedException {

        errorCode_ = 0;

        if (conn_.isClosed()){
            errorCode_ = -6;
            throw new UnconnectedException("Does not connect Server");
        }

        StringBuffer sqlbuf = new StringBuffer();
        sqlbuf.append("SELECT count(*)");
        sqlbuf.append(" FROM ");
        sqlbuf.append("checkresult");
        sqlbuf.append(" WHERE ");
        sqlbuf.append(condition);

        boolean result = false;

        StringBuilder tsearchcond = new StringBuilder();

        Statement statement = null;
        PreparedStatement preparedStatement = null;

        try {

            // A plain Statement is used because the condition is raw SQL text with no parameters
            // to bind.
            statement = conn_.createStatement();
            statement.executeQuery(sqlbuf.toString());

            ResultSet res = statement.getResultSet();
    
            // count(*) always yields one row, so the count itself decides
            if(res.next() && res.getInt(1) > 0){
                result = true;
            }

        } finally {

            try { if(preparedStatement!=null) preparedStatement.close(); } catch (Exception e) {}
            try { if(statement!=null) statement.close(); } catch (Exception e) {}

        }

        return result;

    }

    /**
     * Fills the caller's checkresult from the first row matching condition and returns that row's
     * detailresult XML, or null when no row matches; it then attaches file paths from targetfile.
     */
    public String load(CheckResult checkresult, String condition) throws SQLException, UnconnectedException {

        errorCode_ = 0;

        if (conn_.isClosed()){
            errorCode_ = -6;
            throw new UnconnectedException("Does not connect Server");
        }

        StringBuffer sqlbuf = new StringBuffer();
        // The getX indexes below follow this order, so saveflag and the four check counts sit at
        // 17 to 21, after detailresult at 16.
        sqlbuf.append("SELECT checkid, fileid, clientip, clientaccount, requesttime, checktime, checkitems, checkparams, ambiguouse, linenum, wordnum, characternum, warnnum, confirmnum, recommendnum, detailresult, saveflag, clearlynum, simplicitynum, integritynum, inconsistencynum");
        sqlbuf.append(" FROM ");
        sqlbuf.append("checkresult");
        sqlbuf.append(" WHERE ");
        sqlbuf.append(condition);

        String result = null;

        StringBuilder tsearchcond = new StringBuilder();
        boolean found = false;
        String targetfileid = null;

        Statement statement = null;
        PreparedStatement preparedStatement = null;

        try {

            statement = conn_.createStatement();
            statement.executeQuery(sqlbuf.toString());

            ResultSet res = statement.getResultSet();
    
            // Only the first matching row is read; any further rows are ignored.
            if(res.next()){

                String fileid = res.getString(2);

                found = true;
                targetfileid = fileid;

                String clientip = res.getString(3);
                String clientaccount = res.getString(4);
                Timestamp requesttime = res.getTimestamp(5);
                Timestamp checktime = res.getTimestamp(6);
                String checkitems = res.getString(7);
                String checklimits = res.getString(8);
                float ambiguouse = res.getFloat(9);
                int linenum = res.getInt(10);
                int wordnum = res.getInt(11);
                int charnum = res.getInt(12);
                int warnnum = res.getInt(13);
                int confnum = res.getInt(14);
                int recomnum = res.getInt(15);

                checkresult.setClientIP(clientip);
                checkresult.setClientAccount(clientaccount);
                checkresult.setAcceptDate(requesttime);
                checkresult.setExecuteDate(checktime);

                // checkitems is a comma-separated id list, so "3,x,7" adds 3 and 7, and parts that
                // fail to parse are skipped silently.
                String[] itemparts = checkitems.split(",");
                for(int i=0; i<itemparts.length; i++){
                    try{
                        checkresult.addCheckItemId( Integer.parseInt(itemparts[i]) );
                    } catch (Exception de){
                    }
                }

                // checkparams holds name:value pairs, so "len:80,depth:3" gives {len=80, depth=3}.
                HashMap<String, Integer> limits = new HashMap<String, Integer>();
                itemparts = checklimits.split(",");
                for(int i=0; i<itemparts.length; i++){
                    String[] parts = itemparts[i].split(":");
                    // A pair without a colon, or with a non-integer value, is dropped; in "a:1:2"
                    // only a=1 is kept, since text after the second part is ignored.
                    if( parts.length >= 2 ){
                        try{
                            limits.put( parts[0], new Integer(parts[1]) );
                        } catch (Exception de){
                        }
                    }
                }
                checkresult.setCheckLimits(limits);

                checkresult.setAmbiguouseRatio(ambiguouse);
                checkresult.setLineNum(linenum);
                checkresult.setWordNum(wordnum);
                checkresult.setCharacterNum(charnum);
                checkresult.setWarningNum(warnnum);
                checkresult.setConfirmNum(confnum);
                checkresult.setRecommendNum(recomnum);

                // The detail XML is handed back to the caller and is not applied to checkresult
                // here.
                result = res.getString(16);

                int savemode = res.getInt(17);
                checkresult.setSaveMode(savemode);

                checkresult.setClearlyCheckNum(res.getInt(18));
                checkresult.setSimplicityCheckNum(res.getInt(19));
                checkresult.setIntegrityCheckNum(res.getInt(20));
                checkresult.setInconsistencyCheckNum(res.getInt(21));
            }

        } finally {

            try { if(preparedStatement!=null) preparedStatement.close(); } catch (Exception e) {}
            try { if(statement!=null) statement.close(); } catch (Exception e) {}

        }

        // The targetfile lookup runs only after the statement has been closed.
        TargetfileReaderWriter treader = new TargetfileReaderWriter();
        treader.setConnection(conn_);

        ArrayList<EntryFileInfo> fileinfo;
        // When a row matched, every targetfile record is fetched with search(null) and filtered in
        // Java by the row's fileid.
        if( found ){
            fileinfo = new ArrayList<EntryFileInfo>();
            for( EntryFileInfo info : treader.search(null) ){
                if( targetfileid != null && info != null && targetfileid.equals(info.getId()) ){
                    fileinfo.add(info);
                }
            }
        } else {
            // When no row matched, tsearchcond is still empty, so search gets an empty condition,
            // and the first record it returns is attached below.
            fileinfo = treader.search(tsearchcond.toString());
        }
        // Only the first record is used; when there is none, the file fields of checkresult stay
        // as they were.
        if( fileinfo.size() >= 1 ){
            EntryFileInfo finfo = fileinfo.get(0);
            if( finfo != null ){
                checkresult.setClientFilePath( finfo.getOriginalFilePath() );
                // The saved path becomes the original file, and the extracted path becomes the
                // check file under the record's id.
                checkresult.setOriginalFile( new File(finfo.getSaveFilePath()) );
                checkresult.setCheckFile(finfo.getId(), new File(finfo.getExtractFilePath()));
            }
        }

        return result;

    }

    /**
     * Builds lightweight CheckResult summaries without detail XML, keeping one entry per known
     * file: the row with the latest checktime.
     */
    public ArrayList<CheckResult> getAbstracts(String condition) throws SQLException, UnconnectedException {

        errorCode_ = 0;

        if (conn_.isClosed()){
            errorCode_ = -6;
            throw new UnconnectedException("Does not connect Server");
        }

        TargetfileReaderWriter treader = new TargetfileReaderWriter();
        treader.setConnection(conn_);

        // All targetfile records go into a map by id; a later record with a duplicate id replaces
        // an earlier one.
        ArrayList<EntryFileInfo> fileinfo = treader.search(null);

        HashMap<String, EntryFileInfo> filemap = new HashMap<String, EntryFileInfo>();

        Iterator<EntryFileInfo> fiter = fileinfo.iterator();
        while(fiter.hasNext()){
            EntryFileInfo nowinfo = fiter.next();
            filemap.put(nowinfo.getId(), nowinfo);
        }

        StringBuffer sqlbuf = new StringBuffer();
        sqlbuf.append("SELECT checkid, fileid, clientip, clientaccount, requesttime, checktime, checkitems, checkparams, ambiguouse, clearlynum, simplicitynum, integritynum, inconsistencynum, linenum, wordnum, characternum, warnnum, confirmnum, recommendnum");
        sqlbuf.append(" FROM ");
        sqlbuf.append("checkresult");
        // A null or empty condition leaves out WHERE, so every row is read.
        if( condition != null && condition.length() > 0 ){
            sqlbuf.append(" WHERE ");
            sqlbuf.append(condition);
        }
        // Ascending checktime order lets each later row for a file replace the earlier one, so the
        // survivor is the newest.
        sqlbuf.append(" ORDER BY checktime");

        HashMap<String, CheckResult> fileResMap = new HashMap<String, CheckResult>();
        ArrayList<CheckResult> resultlist = new ArrayList<CheckResult>();

        CheckResult checkres = null;

        Statement statement = null;
        PreparedStatement preparedStatement = null;

        try {

            statement = conn_.createStatement();
            statement.executeQuery(sqlbuf.toString());

            ResultSet res = statement.getResultSet();
    
            while(res.next()){

                String checkid = res.getString(1);
                String fileid = res.getString(2);
                String clientip = res.getString(3);
                String clientaccount = res.getString(4);
                Timestamp requesttime = res.getTimestamp(5);
                Timestamp checktime = res.getTimestamp(6);
                String checkitems = res.getString(7);
                String checklimits = res.getString(8);
                float ambiguouse = res.getFloat(9);
                int clearlynum = res.getInt(10);
                int simplicitynum = res.getInt(11);
                int integritynum = res.getInt(12);
                int inconsistencynum = res.getInt(13);
                int linenum = res.getInt(14);
                int wordnum = res.getInt(15);
                int charnum = res.getInt(16);
                int warnnum = res.getInt(17);
                int confnum = res.getInt(18);
                int recomnum = res.getInt(19);

                checkres = new CheckResult();

                checkres.setId(checkid);
                checkres.setClientIP(clientip);
                checkres.setClientAccount(clientaccount);
                checkres.setAcceptDate(requesttime);
                checkres.setExecuteDate(checktime);

                checkres.setAmbiguouseRatio(ambiguouse);
                checkres.setClearlyCheckNum(clearlynum);
                checkres.setSimplicityCheckNum(simplicitynum);
                checkres.setIntegrityCheckNum(integritynum);
                checkres.setInconsistencyCheckNum(inconsistencynum);
                checkres.setLineNum(linenum);
                checkres.setWordNum(wordnum);
                checkres.setCharacterNum(charnum);
                checkres.setWarningNum(warnnum);
                checkres.setConfirmNum(confnum);
                checkres.setRecommendNum(recomnum);

                // Only the newest result per known file is kept in the list
                CheckResult oldresult = null;

                // Worked example: rows A (file f), B (file f, later) and C (file with no
                // targetfile record) give [A], then [B], then [B, C]; a replaced entry moves to
                // the end, and rows of unknown files are all kept.
                EntryFileInfo finfo = filemap.get(fileid);
                if( finfo != null ){
                    checkres.setClientFilePath( finfo.getOriginalFilePath() );
                    checkres.setOriginalFile( new File(finfo.getSaveFilePath()) );
                    checkres.setCheckFile(finfo.getId(), new File(finfo.getExtractFilePath()));
                    if( fileResMap.containsKey(fileid) ){
                        oldresult = fileResMap.get(fileid);
                    }
                    fileResMap.put(fileid, checkres);
                }

                if( oldresult != null ){
                    // List.remove(Object) finds the entry through equals on CheckResult.
                    resultlist.remove(oldresult);
                }
                resultlist.add(checkres);

            }

        } finally {

            try { if(preparedStatement!=null) preparedStatement.close(); } catch (Exception e) {}
            try { if(statement!=null) statement.close(); } catch (Exception e) {}

        }

        return resultlist;

    }

    /**
     * Deletes the checkresult rows with the given checkid, bound as a parameter; matching no row
     * is not an error, and targetfile is left untouched.
     */
    public void remove(String checkid) throws SQLException, UnconnectedException {

        errorCode_ = 0;

        if (conn_.isClosed()){
            errorCode_ = -6;
            throw new UnconnectedException("Does not connect Server");
        }

        PreparedStatement statement = null;
        try {
            conn_.setAutoCommit(false);

            StringBuffer sqlbuf = new StringBuffer();
            sqlbuf.append("DELETE FROM ");
            sqlbuf.append("checkresult");
            sqlbuf.append(" WHERE checkid=?");
            statement = conn_.prepareStatement(sqlbuf.toString());
            statement.setString(1, checkid);
            statement.execute();

            conn_.commit();

        } finally {
            try { if(statement!=null) statement.close(); } catch (Exception e) {}
            conn_.setAutoCommit(true);
        }
    }

    /**
     * Deletes checkresult rows whose checkid is not in excludeRequests, then targetfile rows whose
     * fileid is not in excludeFiles, both limited to clientip = clientid when clientid is not
     * null, and commits them together. Both lists must be non-null; when both are empty and
     * clientid is null, every row of both tables is deleted.
     */
    public void clear(ArrayList<String> excludeRequests, ArrayList<String> excludeFiles, String clientid) throws SQLException, UnconnectedException {

        errorCode_ = 0;

        if (conn_.isClosed()){
            errorCode_ = -6;
            throw new UnconnectedException("Does not connect Server");
        }

        PreparedStatement statement = null;
        try {
            conn_.setAutoCommit(false);

            ArrayList<String> params = new ArrayList<String>();
            StringBuffer sqlbuf = new StringBuffer();
            sqlbuf.append("DELETE FROM ");
            sqlbuf.append("checkresult");

            // Example: excludeRequests [a, b] with clientid c gives "... WHERE checkid not in
            // (?,?) AND  clientip=?" with the parameters a, b and c.
            if( excludeRequests.size() > 0 ){
                sqlbuf.append(" WHERE ");
                sqlbuf.append(CheckResultReaderWriter.COLUMN_CHECKID);
                sqlbuf.append(" not in (");
                Iterator<String> iter = excludeRequests.iterator();
                String jointword = "";
                while(iter.hasNext()){
                    sqlbuf.append(jointword);
                    sqlbuf.append("?");
                    params.add(iter.next());
                    jointword = ",";
                }
                sqlbuf.append(")");
            }
            // WHERE or AND is chosen by whether an exclusion clause was already written, so the
            // clauses stay in this order.
            if( clientid != null ){
                if (excludeRequests.size() == 0){
                    sqlbuf.append(" WHERE ");
                } else {
                    sqlbuf.append(" AND ");
                }
                sqlbuf.append(" clientip=?");
                params.add(clientid);
            }
            // Parameters are bound in the order they were appended, which matches the order of the
            // placeholders.
            statement = conn_.prepareStatement(sqlbuf.toString());
            for(int i=0; i<params.size(); i++){
                statement.setString(i + 1, params.get(i));
            }
            statement.execute();
            // The first statement is closed here because the variable is reused, and finally
            // closes only the one it holds at that point.
            statement.close();


            params = new ArrayList<String>();
            sqlbuf = new StringBuffer();
            sqlbuf.append("DELETE FROM ");
            sqlbuf.append("targetfile");

            if( excludeFiles.size() > 0 ){
                sqlbuf.append(" WHERE fileid not in (");
                Iterator<String> iter = excludeFiles.iterator();
                String jointword = "";
                while(iter.hasNext()){
                    sqlbuf.append(jointword);
                    sqlbuf.append("?");
                    params.add(iter.next());
                    jointword = ",";
                }
                sqlbuf.append(")");
            }
            if( clientid != null ){
                if (excludeFiles.size() == 0){
                    sqlbuf.append(" WHERE ");
                } else {
                    sqlbuf.append(" AND ");
                }
                sqlbuf.append(" clientip=?");
                params.add(clientid);
            }
            statement = conn_.prepareStatement(sqlbuf.toString());
            for(int i=0; i<params.size(); i++){
                statement.setString(i + 1, params.get(i));
            }
            statement.execute();

            // One commit covers both deletes.
            conn_.commit();

        } finally {
            try { if(statement!=null) statement.close(); } catch (Exception e) {}
            // As in saveNew, restoring auto-commit commits any pending work under JDBC.
            conn_.setAutoCommit(true);
        }
    }

}
