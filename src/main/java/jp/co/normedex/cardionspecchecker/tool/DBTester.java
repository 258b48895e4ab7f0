/*
 * Test harness for writing dictionaries to the database. The constructor builds PostgreSQL
 * parameters for the "specchecker" database on localhost port 5432, using the account and password
 * from DocCheckerServerManager. saveDictionary then stores two sample dictionaries through
 * DictionaryReaderWriter.
 */
package jp.co.normedex.cardionspecchecker.tool;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.io.db.DBParameters;
import jp.co.normedex.cardionspecchecker.io.db.DictionaryReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;

public class DBTester {
	
	DBParameters dbparam_;
	
	public DBTester() {
		dbparam_ = new DBParameters(DBParameters.DBMS.POSTGRESQL, "localhost", 5432, "specchecker");
        dbparam_.setAccount(DocCheckerServerManager.getDBAccount());
        // getDBPassword must not return null, since its length is read at once; the text is copied
        // into a char array because setPassword takes one.
        String passwdstr = DocCheckerServerManager.getDBPassword();
        char[] passwd = new char[passwdstr.length()];
        passwdstr.getChars(0, passwdstr.length(), passwd, 0);
        dbparam_.setPassword(passwd);
        dbparam_.setJdbcClassName("org.postgresql.Driver");
	}

	public void saveTargetFile() {
		
	}
	
	public void loadTargetFile() {
		
	}
	
	public void saveDictionary() {
		
		DocCheckerDictionary constdict = new DocCheckerDictionary("const1", 3, true);
		constdict.setId("const1");
		constdict.addWord("だいたい");
		constdict.addWord("約");
		constdict.addWord("およそ");
        
		DocCheckerMappedDictionary flickdict = new DocCheckerMappedDictionary("flock1", 6, true);
		flickdict.setId("flick1");
		flickdict.addWord("ドライバー", "ドライバ");
		flickdict.addWord("自車", "自分,ベース車");

		// Both sample dictionaries are written over a single connection.
		DictionaryReaderWriter writer = new DictionaryReaderWriter();
		try {
			writer.setParameters(dbparam_);
			PostgreSQLConnector connector = new PostgreSQLConnector();
			writer.connect(connector);
			writer.saveNew(constdict, null, "dmmy");
			writer.saveNew(flickdict, null, "dmmy");
			writer.disconnect();
		}
		catch (Exception de) {
			// Exceptions from connecting or saving are printed to standard error and not rethrown.
			de.printStackTrace();
		}
	}
}
