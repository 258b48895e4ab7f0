/*
 * Stores and retrieves checker dictionaries in a relational database. Each dictionary has a header
 * row in dictionary, entries in one of several item tables chosen by its type, and an edit-lock
 * row in dictionarylock, all keyed by the same id. Public methods first reset the inherited
 * errorCode_; on a closed inherited conn_ they set -6 and throw UnconnectedException, which reset
 * catches itself. Multi-statement writes turn auto-commit off and turn it back on in finally.
 * saveNew creates a header and lock, update rewrites entries through the type-specific save
 * helpers, and load reads the header and then dispatches to a type-specific loader, passing the
 * term-dictionary choice through termDict_.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;
import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

/**
 * Error codes left in errorCode_ are -6 for a closed connection, -5 when remove cannot take the
 * lock, -4 or -3 when a save helper fails with or without deleting old entries, and -2 when the
 * dictionary list cannot be read. Every method uses the same connection, so the helpers called
 * from update and remove take part in the caller's open transaction.
 */
public class DictionaryReaderWriter extends DBReaderWriter {

	/**
	 * Indexed directly by dictionary type when building a new id in saveNew, so entry order must
	 * match the type numbers used by update and load; a type outside 0..9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] IDPREFIX_ = {
		"publicd",
		"buzzwordd",
		"basetoold",
		"constd",
		"improperd",
		"colloquiald",
		"flickd",
		"formald",
		"termd",
		"predicated",
	};

	public DictionaryReaderWriter(){
	}

	/**
	 * Shared between load and loadMappedItems: load sets it to pick the term or flick handling,
	 * and loadMappedItems reads it. A direct call to loadMappedItems sees whatever value the last
	 * load left behind.
	 */
	boolean termDict_ = false;
	
	/**
	 * Creates only the header and lock rows and returns the new id, or null if either insert
	 * reports a row count other than 1. No entries are written, so callers fill items afterwards
	 * through update. The account passed here becomes the lock holder, which makes a later
	 * lockDictionary by the same account refresh the lock instead of failing.
	 */
	public String saveNew( DocCheckerDictionary dictionary, String elementxml, String account ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		PreparedStatement preparedStatement = null;
		PreparedStatement preparedStatement2 = null;
		try{

			// Both inserts below run in one transaction, so the header and its lock row are
			// committed together by the commit further down.
			conn_.setAutoCommit( false );
			
			// The id is the type's prefix followed by the formatted timestamp. For example, a
			// type-1 dictionary gets "buzzwordd" plus fourteen digits of yyyyMMddHHmmss. Two
			// dictionaries of the same type created within the same second would therefore get the
			// same id.
			StringBuilder idbuilder = new StringBuilder();
			idbuilder.append( IDPREFIX_[dictionary.getType()] );
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			// The same timestamp is reused for both locktime and lastchecktime of the new lock
			// row. The id and the lock times therefore agree to the second.
			java.sql.Timestamp maketime = getServerTime( true );
			idbuilder.append( formatter.format( maketime ) );
			preparedStatement = conn_.prepareStatement( "INSERT INTO dictionary (id, type, name ) values ( ?, ?, ? )");
			preparedStatement.setString( 1, idbuilder.toString() );
			preparedStatement.setInt( 2, dictionary.getType() );
			preparedStatement.setString( 3, dictionary.getName() );

			if( preparedStatement.executeUpdate() != 1 ){
				return null;
			}

			// Inserting the lock row at creation means the creating account holds the lock on the
			// new dictionary from the start.
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append( "INSERT INTO " );
			sqlbuf.append( "dictionarylock" );
			sqlbuf.append( " (id, account, locktime, lastchecktime) VALUES (?, ?, ?, ?)" );
			preparedStatement2 = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement2.setString( 1, idbuilder.toString() );
			preparedStatement2.setString( 2, account );
			preparedStatement2.setTimestamp( 3, maketime );
			preparedStatement2.setTimestamp( 4, maketime );
			if( preparedStatement2.executeUpdate() != 1 ){ return null; }

			conn_.commit();
				
			// Trimming only affects the returned string; the stored id was already taken from
			// idbuilder untrimmed.
			return idbuilder.toString().trim();

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
				if( preparedStatement2 != null )  preparedStatement2.close();
			} catch( Exception e ){
			}

			// Runs on every path, including the early null returns and SQL exceptions, so later
			// calls on this connection run in auto-commit mode again.
			conn_.setAutoCommit( true );
		}

	}

	/**
	 * Writes plain word lists to dictionaryitem, one row per word with the dictionary id repeated.
	 * When delOld is true, every existing row for the id is deleted first, so the table ends up
	 * mirroring getWords(). An empty word list with delOld therefore leaves the dictionary with no
	 * entries.
	 */
	private boolean saveSimpleItem( DocCheckerDictionary dictionary, boolean delOld ){
		PreparedStatement preparedStatement = null;
		try{
			if( delOld ){
				StringBuilder delsql = new StringBuilder();
				delsql.append( "DELETE FROM " ); delsql.append( "dictionaryitem" );
				delsql.append( " WHERE id=?" );
				// The delete runs through executeWithId on the shared connection, so inside update
				// it belongs to the same uncommitted transaction as the inserts that follow.
				executeWithId( delsql.toString(), dictionary.getId() );
			}

			preparedStatement = conn_.prepareStatement( "INSERT INTO dictionaryitem (id, word ) values ( ?, ? )");
			Iterator<String> witer = dictionary.getWords().iterator();

			while( witer.hasNext() ){

				String nowword = witer.next();

				preparedStatement.setString( 1, dictionary.getId() );
				preparedStatement.setString( 2, nowword );

				if( preparedStatement.executeUpdate() != 1 ){
				}

			}

			return true;

		} catch( Exception de ){
			return false;
		} finally{

			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

		}

	}

	/**
	 * Writes key-to-value pairs to mappeddictionaryitem, taking each key from getKeys() and its
	 * partner from getValue(key). Used for both flick-word and term dictionaries. On any
	 * exception, errorCode_ becomes -4 when old rows were being replaced and -3 otherwise, and
	 * false is returned so update rolls back.
	 */
	private boolean saveMappedItem( DocCheckerMappedDictionary dictionary, boolean delOld ){
		PreparedStatement preparedStatement = null;
		try{
			if( delOld ){
				StringBuilder delsql = new StringBuilder();
				delsql.append( "DELETE FROM " ); delsql.append( "mappeddictionaryitem" );
				delsql.append( " WHERE id=?" );
				executeWithId( delsql.toString(), dictionary.getId() );
			}

			preparedStatement = conn_.prepareStatement( "INSERT INTO mappeddictionaryitem (id, word, otherword ) values ( ?, ?, ? )");
			Iterator<String> witer = dictionary.getKeys().iterator();

			while( witer.hasNext() ){

				String nowkey = witer.next();
				String otherword = dictionary.getValue( nowkey );

				preparedStatement.setString( 1, dictionary.getId() );
				preparedStatement.setString( 2, nowkey );
				preparedStatement.setString( 3, otherword );

				if( preparedStatement.executeUpdate() != 1 ){
				}

			}

			return true;

		} catch( Exception de ){
			if( delOld ){
				errorCode_ = -4;
			} else {
				errorCode_ = -3;
			}
		} finally{

			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

		}

		return false;
	}

	/**
	 * Writes word entries to worddictionaryitem with the entry's integer type and its reading
	 * taken from getYomi. Rows loaded back by loadBaseToolItems come from these same three
	 * columns: word, type and yomi.
	 */
	private boolean saveBaseToolItem( KnpDictionary dictionary, boolean delOld ){
		PreparedStatement preparedStatement = null;
		try{
			if( delOld ){
				StringBuilder delsql = new StringBuilder();
				delsql.append( "DELETE FROM " );
				delsql.append( "worddictionaryitem" );
				delsql.append( " WHERE id=?" );
				executeWithId( delsql.toString(), dictionary.getId() );
			}

			preparedStatement = conn_.prepareStatement( "INSERT INTO worddictionaryitem (id, word, type, yomi ) values ( ?, ?, ?, ? )");
			Iterator<String> witer = dictionary.getKeys().iterator();

			while( witer.hasNext() ){

				String nowkey = witer.next();
				// Only the getYomi reading is stored in the yomi column; the kana value fetched on
				// the next line is not written to any column.
				String nowhira = dictionary.getYomi( nowkey );
				String nowkana = dictionary.getYomiKana( nowkey );
				int nowtype = dictionary.getType( nowkey );

				preparedStatement.setString( 1, dictionary.getId() );
				preparedStatement.setString( 2, nowkey );
				preparedStatement.setInt( 3, nowtype );
				preparedStatement.setString( 4, nowhira );

				if( preparedStatement.executeUpdate() != 1 ){
				}

			}

			return true;

		} catch( Exception de ){
			if( delOld ){
				errorCode_ = -4;
			} else {
				errorCode_ = -3;
			}
		} finally{

			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

		}

		return false;
	}

	/**
	 * Writes one formaldictionaryitem row per word, spreading the word's FormalProperty over six
	 * columns. The property getters map to columns by position: getFormalString to formaldef,
	 * getInitialValue to initialval, getRestriction to restrict, and getExplanation to memo.
	 */
	private boolean saveFormalItem( FormalInfoDictionary dictionary, boolean delOld ){
		PreparedStatement preparedStatement = null;
		try{
			if( delOld ){
				StringBuilder delsql = new StringBuilder();
				delsql.append( "DELETE FROM " );
				delsql.append( "formaldictionaryitem" );
				delsql.append( " WHERE id=?" );
				executeWithId( delsql.toString(), dictionary.getId() );
			}

			preparedStatement = conn_.prepareStatement( "INSERT INTO formaldictionaryitem (id, word, type, formaldef, initialval, restrict, memo ) values ( ?, ?, ?, ?, ?, ?, ? )");
			Iterator<String> witer = dictionary.getWords().iterator();

			while( witer.hasNext() ){

				String nowkey = witer.next();
				FormalInfoDictionary.FormalProperty nowval = dictionary.getValue( nowkey );

				preparedStatement.setString( 1, dictionary.getId() );
				preparedStatement.setString( 2, nowkey );
				preparedStatement.setString( 3, nowval.getType() );
				preparedStatement.setString( 4, nowval.getFormalString() );
				preparedStatement.setString( 5, nowval.getInitialValue() );
				preparedStatement.setString( 6, nowval.getRestriction() );
				preparedStatement.setString( 7, nowval.getExplanation() );

				if( preparedStatement.executeUpdate() != 1 ){
				}

			}

			return true;

		} catch( Exception de ){
			if( delOld ){
				errorCode_ = -4;
			} else {
				errorCode_ = -3;
			}
		} finally{

			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

		}

		return false;
	}

	/**
	 * Writes one predicatedictionaryitem row per entry, with 18 bind parameters in the same column
	 * order as the INSERT list. loadPredicateItems reads the same columns back in the same order,
	 * minus the id.
	 */
	private boolean savePredicateItem( PredicateItemDictionary dictionary, boolean delOld ){
		PreparedStatement preparedStatement = null;
		try{
			if( delOld ){
				StringBuilder delsql = new StringBuilder();
				delsql.append( "DELETE FROM " );
				delsql.append( "predicatedictionaryitem" );
				delsql.append( " WHERE id=?" );
				executeWithId( delsql.toString(), dictionary.getId() );
			}

			preparedStatement = conn_.prepareStatement( "INSERT INTO predicatedictionaryitem (id, word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ? )");
			Iterator<String> witer = dictionary.getWords().iterator();

			while( witer.hasNext() ){

				String nowkey = witer.next();
				PredicateItemDictionary.PredicateItem nowval = dictionary.getValue( nowkey );

				preparedStatement.setString( 1, dictionary.getId() );
				// The word column is filled from the item's own getWord(), not from the map key
				// used for lookup, so the two are expected to agree.
				preparedStatement.setString( 2, nowval.getWord() );
				preparedStatement.setString( 3, nowval.getYomi() );
				preparedStatement.setString( 4, nowval.getCategory() );
				preparedStatement.setString( 5, nowval.getSubject() );
				preparedStatement.setString( 6, nowval.getAppendix() );
				preparedStatement.setString( 7, nowval.getWokaku() );
				// Parameters 8, 9, 11 and 12 are bound as integers, matching the getInt reads in
				// loadPredicateItems.
				preparedStatement.setInt( 8, nowval.getWoType() );
				preparedStatement.setInt( 9, nowval.getWoMust() );
				preparedStatement.setString( 10, nowval.getNikaku() );
				preparedStatement.setInt( 11, nowval.getNiType() );
				preparedStatement.setInt( 12, nowval.getNiMust() );
				preparedStatement.setString( 13, nowval.getExample() );
				preparedStatement.setString( 14, nowval.getExampleMemo() );
				preparedStatement.setString( 15, nowval.getOtherJyosi() );
				preparedStatement.setString( 16, nowval.getMemo() );
				preparedStatement.setString( 17, nowval.getSynonym() );
				preparedStatement.setString( 18, nowval.getAntonym() );

				if( preparedStatement.executeUpdate() != 1 ){
				}

			}

			return true;

		} catch( Exception de ){
			if( delOld ){
				errorCode_ = -4;
			} else {
				errorCode_ = -3;
			}
		} finally{

			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

		}

		return false;
	}


	/**
	 * Replaces every stored entry of an existing dictionary with the entries held in memory, using
	 * the helper for its type with delOld set. The header row and the lock are not touched.
	 * Returns whether the helper succeeded; errorCode_ carries -3 or -4 from the helper on
	 * failure.
	 */
	public boolean update( DocCheckerDictionary dictionary ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		PreparedStatement preparedStatement = null;
		try{

			conn_.setAutoCommit( false );

			boolean saveflag = false;
			// The casts assume the object passed in is the subclass that matches its type. A type
			// with no case here leaves saveflag false, which leads to a rollback and a false
			// result.
			switch( dictionary.getType() ){

			case DocCheckerDictionary.BUZZWORD_DICTIONARY:
				saveflag = saveSimpleItem( dictionary, true );
				break;
			case DocCheckerDictionary.KNP_DICTIONARY:
				saveflag = saveBaseToolItem( (KnpDictionary)dictionary, true );
				break;
			case DocCheckerDictionary.CONSTWORD_DICTIONARY:
				saveflag = saveSimpleItem( dictionary, true );
				break;
			case DocCheckerDictionary.IMPROPERWORD_DICTIONARY:
				saveflag = saveSimpleItem( dictionary, true );
				break;
			case DocCheckerDictionary.COLLOQUIALSTYLE_DICTIONARY:
				saveflag = saveSimpleItem( dictionary, true );
				break;
			case DocCheckerDictionary.FLICKWORD_DICTIONARY:
				saveflag = saveMappedItem( (DocCheckerMappedDictionary)dictionary, true );
				break;
			case DocCheckerDictionary.FORMAL_DICTIONARY:
				saveflag = saveFormalItem( (FormalInfoDictionary)dictionary, true );
				break;
			case DocCheckerDictionary.TERMWORD_DICTIONARY:
				saveflag = saveMappedItem( (DocCheckerMappedDictionary)dictionary, true );
				break;
			case DocCheckerDictionary.PREDICATE_DICTIONARY:
				saveflag = savePredicateItem( (PredicateItemDictionary)dictionary, true );
				break;
			}

			// On failure the uncommitted delete and inserts are rolled back before auto-commit
			// is switched on again in the finally block.
			if( saveflag ){
				conn_.commit();
			} else {
				conn_.rollback();
			}
			
			return saveflag;

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			conn_.setAutoCommit( true );
		}

	}

	/**
	 * Lists every dictionary header, ordered by type and then name, as DocCheckerDictionary
	 * objects that carry only id, type and name. Entries and the lock flag are not loaded; load
	 * fills those for one id. Any failure sets errorCode_ to -2 and returns null rather than an
	 * empty list.
	 */
	public ArrayList<DocCheckerDictionary> getDictionaryList() throws SQLException, UnconnectedException {
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append( "SELECT id, type, name " );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "dictionary" );
		sqlbuf.append( " ORDER BY type, name" );

		ArrayList<DocCheckerDictionary> result = new ArrayList<DocCheckerDictionary>();
		Statement statement = null;
		PreparedStatement preparedStatement = null;
		try{
			
			statement = conn_.createStatement();
			statement.executeQuery( sqlbuf.toString() );
			ResultSet res = statement.getResultSet();
			while( res.next() ){
				String id = res.getString( 1 );
				int type = res.getInt( 2 );
				String name = res.getString( 3 );

				// A plain DocCheckerDictionary is built even for types whose loaders create a
				// subclass, so these objects cannot be passed to update for those types.
				DocCheckerDictionary newdic = new DocCheckerDictionary( name, type, false );
				newdic.setId( id );
				result.add( newdic );
			}


		} catch( Exception de ){
			errorCode_ = -2;
			return null;
		} finally {
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}
		}

		return result;
	}

	/**
	 * Reads the header for id and then builds the full dictionary with the loader for its type.
	 * Returns null when no header row exists or when the type has no case. The lock flag on the
	 * result is true only when another account holds the lock (see loadDictionaryLock). SQL errors
	 * are not caught here and propagate to the caller.
	 */
	public DocCheckerDictionary load( String id, String account ) throws SQLException, UnconnectedException {
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 
		
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append( "SELECT type, name " );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "dictionary" );
		sqlbuf.append( " WHERE id=?" );

		DocCheckerDictionary result = null;
		
		// -1 is the marker for "no header row found"; a stored type of -1 would be
		// indistinguishable from a missing dictionary.
		int type = -1;
		String name = "";
		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try { 

			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();
			if( res.next() ){
				type = res.getInt( 1 );
				name = res.getString( 2 );
			}

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		if( type == -1 ){
			return null;
		}
		
		switch( type ){
		case DocCheckerDictionary.BUZZWORD_DICTIONARY:
			result = loadSimpleItems( id, type, name );
			break;
		case DocCheckerDictionary.KNP_DICTIONARY:
			result = loadBaseToolItems( id, type, name );
			break;
		case DocCheckerDictionary.CONSTWORD_DICTIONARY:
			result = loadSimpleItems( id, type, name );
			break;
		case DocCheckerDictionary.IMPROPERWORD_DICTIONARY:
			result = loadSimpleItems( id, type, name );
			break;
		case DocCheckerDictionary.COLLOQUIALSTYLE_DICTIONARY:
			result = loadSimpleItems( id, type, name );
			break;
		case DocCheckerDictionary.FLICKWORD_DICTIONARY:
			// termDict_ must be set before loadMappedItems runs, because that method reads it to
			// decide whether to normalise spacing.
			termDict_ = false;
			result = loadMappedItems( id, type, name );
			break;
		case DocCheckerDictionary.FORMAL_DICTIONARY:
			result = loadFormalItems( id, type, name );
			break;
		case DocCheckerDictionary.TERMWORD_DICTIONARY:
			termDict_ = true;
			result = loadMappedItems( id, type, name );
			break;
		case DocCheckerDictionary.PREDICATE_DICTIONARY:
			result = loadPredicateItems( id, type, name );
			break;
		}

		// Checking the lock is a separate query after the entries are loaded, so the flag reflects
		// the lock state at that later moment.
		if( result != null && account != "" ){
			result.setLock( loadDictionaryLock( id, account ) );
		}

		return result;
	}

	/**
	 * Loads a plain word list from dictionaryitem into a new DocCheckerDictionary, in ascending
	 * word order as sorted by the database. An id with no rows gives an empty dictionary rather
	 * than null. The statement is closed in finally, but SQL exceptions are not caught and reach
	 * the caller.
	 */
	public DocCheckerDictionary loadSimpleItems( String id, int type, String name ) throws SQLException, UnconnectedException {
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		StringBuffer sqlbuf = new StringBuffer();
		DocCheckerDictionary makedict = new DocCheckerDictionary( name, type, false );
		makedict.setId( id );
		sqlbuf.append( "SELECT word " );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "dictionaryitem" );
		sqlbuf.append( " WHERE id=?" );
		sqlbuf.append( " ORDER by word" );

		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try { 
			
			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();

			while( res.next() ){
				String word = res.getString( 1 );
				makedict.addWord( word );
			}

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return makedict;

	}

	/**
	 * Loads word, integer type and reading from worddictionaryitem into a KnpDictionary. The type
	 * argument is not passed to the constructor; KnpDictionary is built from the name alone, so
	 * its type comes from that class.
	 */
	public DocCheckerDictionary loadBaseToolItems( String id, int type, String name ) throws SQLException, UnconnectedException {
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		StringBuffer sqlbuf = new StringBuffer();
		KnpDictionary makedict = new KnpDictionary( name, false );
		makedict.setId( id );
		sqlbuf.append( "SELECT word, type, yomi " );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "worddictionaryitem" );
		sqlbuf.append( " WHERE id=?" );
		sqlbuf.append( " ORDER by word" );

		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try { 
			
			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();

			while( res.next() ){
				String word = res.getString( 1 );
				int wordtype = res.getInt( 2 );
				String yomi = res.getString( 3 );
				makedict.addWord( word, yomi, wordtype  );
			}

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return makedict;

	}

	/**
	 * Loads word pairs from mappeddictionaryitem into a DocCheckerMappedDictionary built with the
	 * given type. When termDict_ is set, spacing in each partner word is normalised before it is
	 * stored in memory.
	 */
	public DocCheckerDictionary loadMappedItems( String id, int type, String name ) throws SQLException, UnconnectedException {
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		StringBuffer sqlbuf = new StringBuffer();
		DocCheckerMappedDictionary makedict = new DocCheckerMappedDictionary( name, type, false );
		makedict.setId( id );
		sqlbuf.append( "SELECT word, otherword " );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "mappeddictionaryitem" );
		sqlbuf.append( " WHERE id=?" );
		sqlbuf.append( " ORDER by word" );

		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try { 
			
			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();

			while( res.next() ){
				String word = res.getString( 1 );
				String otherword = res.getString( 2 );
				if( termDict_ ){
					otherword = otherword.replaceAll( "[ \t]+", "　" );
				}
				makedict.addWord( word, otherword );
			}

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return makedict;

	}

	/**
	 * Loads formaldictionaryitem rows into a FormalInfoDictionary. The column type is read as a
	 * string here, matching the setString used when saving.
	 */
	public DocCheckerDictionary loadFormalItems( String id, int type, String name ) throws SQLException, UnconnectedException {
		
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		StringBuffer sqlbuf = new StringBuffer();
		FormalInfoDictionary makedict = new FormalInfoDictionary( name, false );
		makedict.setId( id );
		sqlbuf.append( "SELECT word, type, formaldef, initialval, restrict, memo" );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "formaldictionaryitem" );
		sqlbuf.append( " WHERE id=?" );
		sqlbuf.append( " ORDER by word" );

		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try { 
			
			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();

			while( res.next() ){
				String word = res.getString( 1 );
				String wordtype = res.getString( 2 );
				String formaldef = res.getString( 3 );
				String initialval = res.getString( 4 );
				String restrict = res.getString( 5 );
				String memo = res.getString( 6 );
				// The argument order of addWord differs from the SELECT order: the definition and
				// memo come before the type, initial value and restriction.
				makedict.addWord( word, formaldef, memo, wordtype, initialval, restrict  );
			}

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return makedict;

	}

	/**
	 * Loads every predicatedictionaryitem row for id into a PredicateItemDictionary in word order;
	 * the column-to-argument order matches savePredicateItem.
	 */
	public DocCheckerDictionary loadPredicateItems( String id, int type, String name ) throws SQLException, UnconnectedException {
		
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		StringBuffer sqlbuf = new StringBuffer();
		PredicateItemDictionary makedict = new PredicateItemDictionary( name, false );
		makedict.setId( id );
		sqlbuf.append( "SELECT word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym" );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "predicatedictionaryitem" );
		sqlbuf.append( " WHERE id=?" );
		sqlbuf.append( " ORDER by word" );

		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try { 
			
			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();

			while( res.next() ){ // 1,wordname 2,yomi 3,category 4,subject 5,additional 6,wokaku 7,wotype 8,woneed 9,nikaku 10,nitype 11,nineed 12,example 13,examplememo 14,otherjyosi 15,memo 16,synonym 17,antonym
				String word = res.getString( 1 );
				String yomi = res.getString( 2 );
				String category = res.getString( 3 );
				String subject = res.getString( 4 );
				String additional = res.getString( 5 );
				String wokaku = res.getString( 6 );
				// getInt returns 0 for SQL NULL, so a missing integer in columns 7, 8, 10 or 11
				// loads as 0.
				int wotype = res.getInt( 7 );
				int woneed = res.getInt( 8 );
				String nikaku = res.getString( 9 );
				int nitype = res.getInt( 10 );
				int nineed = res.getInt( 11 );
				String example = res.getString( 12 );
				String examplememo = res.getString( 13 );
				String otherjyosi = res.getString( 14 );
				String memo = res.getString( 15 );
				String synonym = res.getString( 16 );
				String antonym = res.getString( 17 );
				
				makedict.addWord( word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym );

			}

		} finally{
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return makedict;

	}

	/**
	 * Answers whether someone other than account holds the lock on id. No lock row gives false,
	 * and a row held by the same account also gives false. Only the account column of the selected
	 * row is examined.
	 */
	public boolean loadDictionaryLock( String id, String account ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		boolean result = false;
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append( "SELECT locktime, account " );
		sqlbuf.append( " FROM " );
		sqlbuf.append( "dictionarylock" );
		sqlbuf.append( " WHERE id=?" );

		Statement statement = null;
		PreparedStatement preparedStatement = null;

		try{

			preparedStatement = conn_.prepareStatement( sqlbuf.toString() );
			preparedStatement.setString( 1, id );
			ResultSet res = preparedStatement.executeQuery();
			if( res.next() ){
				String lockuser = res.getString( 2 );
				if( !lockuser.equals( account ) ){
					result = true;
				}
			}

		} finally{

			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return result;

	}

	/**
	 * Deletes a dictionary, but only after lockDictionary succeeds for account. If another account
	 * holds the lock, errorCode_ becomes -5 and the method returns without deleting anything. The
	 * deletes run in one transaction covering the header row, the rows of four item tables and the
	 * lock row.
	 */
	public void remove( String id, String account ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		// When the same account already holds the lock, lockDictionary refreshes it through
		// relockDictionary and returns true, so the owner can always remove.
		if( !lockDictionary( id, account ) ){
			errorCode_ = -5;
			return;
		}

		Statement statement = null;
		Statement statement2 = null;
		try{

			// Turned off after the lock step, which commits and restores auto-commit on its own,
			// so only the deletes share this transaction.
			conn_.setAutoCommit( false );

			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append( "DELETE FROM " );
			sqlbuf.append( "dictionary" );
			sqlbuf.append( " WHERE id=?" );
			executeWithId( sqlbuf.toString(), id );

			sqlbuf = new StringBuffer();
			sqlbuf.append( "DELETE FROM " );
			sqlbuf.append( "dictionaryitem" );
			sqlbuf.append( " WHERE id=?" );
			executeWithId( sqlbuf.toString(), id );

			sqlbuf = new StringBuffer();
			sqlbuf.append( "DELETE FROM " );
			sqlbuf.append( "mappeddictionaryitem" );
			sqlbuf.append( " WHERE id=?" );
			executeWithId( sqlbuf.toString(), id );

			sqlbuf = new StringBuffer();
			sqlbuf.append( "DELETE FROM " );
			sqlbuf.append( "formaldictionaryitem" );
			sqlbuf.append( " WHERE id=?" );
			executeWithId( sqlbuf.toString(), id );

			sqlbuf = new StringBuffer();
			sqlbuf.append( "DELETE FROM " );
			sqlbuf.append( "worddictionaryitem" );
			sqlbuf.append( " WHERE id=?" );
			executeWithId( sqlbuf.toString(), id );
			
			sqlbuf = new StringBuffer();
			sqlbuf.append( "DELETE FROM " );
			sqlbuf.append( "dictionarylock" );
			sqlbuf.append( " WHERE id=?" );
			executeWithId( sqlbuf.toString(), id );

			conn_.commit();

		} finally{
			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

			conn_.setAutoCommit( true );
		}

	}

	/**
	 * Tries to give account the edit lock on id and returns whether it holds the lock afterwards.
	 * A row held by the same account is refreshed through relockDictionary. A row held by another
	 * account gives false, whatever its age, because locktime is not compared. With no row, a new
	 * one is inserted with both times set to the timestamp from getServerTime(true).
	 */
	public boolean lockDictionary( String id, String account ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		// The timestamp is fetched before the transaction starts and is used only when a new lock
		// row is inserted.
		java.sql.Timestamp locktime = getServerTime( true );

		PreparedStatement statement = null;
		boolean result = true;
		try{

			conn_.setAutoCommit( false );

			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append( "SELECT locktime, account " );
			sqlbuf.append( " FROM " );
			sqlbuf.append( "dictionarylock" );
			sqlbuf.append( " WHERE id=?" );

			boolean canlock = true;
			PreparedStatement sstatement = conn_.prepareStatement( sqlbuf.toString() );
			sstatement.setString( 1, id );
			ResultSet res = sstatement.executeQuery();
			if( res.next() ){
				String lockowner = res.getString( 2 );
				if( lockowner.equals( account ) ){
					// Auto-commit is still off at this point, so relockDictionary commits its
					// update itself; the finally block below then turns auto-commit back on.
					return relockDictionary( id, account );
				}
				
				// Another account owns the lock, so nothing is inserted; the later commit only
				// ends the read-only transaction, and false is returned.
				canlock = false;
			}

			if( canlock ){

				sqlbuf = new StringBuffer();
				sqlbuf.append( "INSERT INTO " );
				sqlbuf.append( "dictionarylock" );
				sqlbuf.append( " (id, account, locktime, lastchecktime) VALUES (?, ?, ?, ?)" );
				statement = conn_.prepareStatement( sqlbuf.toString() );
				statement.setString( 1, id );
				statement.setString( 2, account );
				statement.setTimestamp( 3, locktime );
				statement.setTimestamp( 4, locktime );
				if( statement.executeUpdate() == 1 ){

				} else {
					return false;
				}

			} else {
				result = false;
			}

			// Commits the new lock row. When the lock belongs to another account there is nothing
			// to commit, and result is already false.
			conn_.commit();

		} finally{

			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

			conn_.setAutoCommit( true );

		}

		return result;

	}

	/**
	 * Refreshes lastchecktime on the lock row for id and account, leaving locktime unchanged. The
	 * WHERE clause also matches on account, so a lock held by someone else is not modified. The
	 * method still returns true when no row matched; only an SQL exception stops it.
	 */
	public boolean relockDictionary( String id, String account ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		// The timestamp is sent as text in this pattern and parsed by the database's TO_TIMESTAMP
		// with the matching 'yyyy-mm-dd hh24:mi:ss' format. For example, 09:05:07 becomes "…
		// 09:05:07" and is read back as that time, with sub-second parts dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.sql.Timestamp locktime = getServerTime( true );

		PreparedStatement statement = null;
		try{

			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append( "UPDATE " );
			sqlbuf.append( "dictionarylock" );
			sqlbuf.append( " set  lastchecktime = TO_TIMESTAMP(?, 'yyyy-mm-dd hh24:mi:ss')" );
			sqlbuf.append( " WHERE id=? AND account=?" );

			statement = conn_.prepareStatement( sqlbuf.toString() );
			statement.setString( 1, formatter.format( locktime ) );
			statement.setString( 2, id );
			statement.setString( 3, account );
			statement.execute();

			// Commits at the end, unless auto-commit is on (as when this method is called
			// directly): the update is then already committed.
			if( !conn_.getAutoCommit() ) conn_.commit();

			return true;

		} finally{
			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

	}

	/**
	 * Changes the stored name of dictionary id without checking any lock. There is no explicit
	 * commit: per JDBC, switching auto-commit back on in finally while a transaction is open
	 * commits the pending update. An id with no header row updates nothing and raises no error.
	 */
	public void rename( String id, String newName  ) throws SQLException, UnconnectedException {
		
		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" );
		} 

		PreparedStatement statement = null;
		try{

			conn_.setAutoCommit( false );

			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf.append( "UPDATE " );
			sqlbuf.append( "dictionary" );
			sqlbuf.append( " set name=? WHERE id=?" );

			statement = conn_.prepareStatement( sqlbuf.toString() );
			statement.setString( 1, newName );
			statement.setString( 2, id );
			statement.execute();
			
		} finally{
		
			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

			conn_.setAutoCommit( true );
		}

	}
	
	/**
	 * Deletes the lock row for id whichever account holds it, and returns true unless the delete
	 * throws. Because it only runs a single statement, its effect is committed immediately when
	 * auto-commit is on; inside an open transaction it waits for that transaction.
	 */
	public boolean unlock( String id  ) throws SQLException, UnconnectedException {

		errorCode_ = 0;
		if( conn_.isClosed() ){
			errorCode_ = -6;
			throw new UnconnectedException( "Does not connect Server" ); 
		}

		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append( "DELETE FROM " );
		sqlbuf.append( "dictionarylock" );
		sqlbuf.append( " WHERE id=?" );

		PreparedStatement statement = null;
		try{

			statement = conn_.prepareStatement( sqlbuf.toString() );
			statement.setString( 1, id );
			statement.execute();

		} finally{
			try {
				if( statement != null ) statement.close();
			} catch( Exception e ){
			}

		}

		return true;

	}

	/**
	 * Runs a statement whose only parameter is the id, on the shared connection, so it joins any
	 * transaction the caller has open. SQL exceptions propagate: the save helpers turn them into
	 * error codes, while remove passes them on to its caller.
	 */
	private void executeWithId( String sql, String id ) throws SQLException {
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = conn_.prepareStatement( sql );
			preparedStatement.setString( 1, id );
			preparedStatement.execute();
		} finally {
			try {
				if( preparedStatement != null )  preparedStatement.close();
			} catch( Exception e ){
			}
		}
	}

	/**
	 * Rebuilds the dictionary tables from the initial-data file and deletes files on disk
	 * belonging to former type-2 dictionaries. Every exception, including the UnconnectedException
	 * thrown here, is caught and ignored, so the caller can only learn of a closed connection
	 * through errorCode_ -6. The file cleanup runs only if the database steps complete without
	 * throwing.
	 */
	public void reset(){
		
		errorCode_ = 0;
		try {
			if( conn_.isClosed() ){
				errorCode_ = -6;
				throw new UnconnectedException( "Does not connect Server" );
			} 

			// Both the SQL file and the per-dictionary files are located relative to the process
			// working directory.
			File checkerroot = new File( System.getProperty( "user.dir" ) );

			ArrayList<String> userDictIds = new ArrayList<String>();
			boolean finishflag = true;
			Statement statement = null;
			try{
				conn_.setAutoCommit( false );

				statement = conn_.createStatement();
				StringBuilder sqlbuf = new StringBuilder();
				sqlbuf.append( "SELECT id " );
				sqlbuf.append( " FROM " );
				sqlbuf.append( "dictionary" );
				// Ids of type-2 dictionaries are collected before the tables are cleared, because
				// their files on disk are named after these ids. Ids made by saveNew for type 2
				// start with IDPREFIX_[2].
				sqlbuf.append( " WHERE type=" ); sqlbuf.append( 2 );
				statement.executeQuery( sqlbuf.toString() );
				ResultSet res = statement.getResultSet();
				while( res.next() ){
					userDictIds.add( res.getString( 1 ) );
				}

				// The lock table is not in this list, so existing lock rows remain after the
				// reset.
				String[] tblnames = { "dictionary", "dictionaryitem", "mappeddictionaryitem", "worddictionaryitem", "formaldictionaryitem", "predicatedictionaryitem" };
				for( int i = 0; i < tblnames.length; i++ ){
					sqlbuf = new StringBuilder();
					sqlbuf.append( "DELETE FROM "); sqlbuf.append( tblnames[i] );
					statement.execute( sqlbuf.toString() );
				}

				// The deletes are committed before the file is read, so a missing or unreadable
				// file leaves these tables empty.
				conn_.commit();

				// ファイルパス取得
				File initdictdeffile = new File( checkerroot, "create_initialdata.sql" );

				// On a Mac the file is read as UTF-8 through FileUtility; elsewhere the platform's
				// default charset is used, so the file's encoding has to match it.
				InputStreamReader isreader;
				if( Global.isMac() ){
					isreader = new InputStreamReader( FileUtility.createInputStream( initdictdeffile ), "UTF-8" );
				} else {
					isreader = new InputStreamReader( new FileInputStream( initdictdeffile ) );
				}


				BufferedReader reader = new BufferedReader( isreader );

				boolean needMyIndex = false;
				String readstr = null;
				// Only lines that begin with "INSERT INTO" are executed, so every insert must fit
				// on a single line; comments, DDL and continuation lines are skipped.
				while( ( readstr = reader.readLine() ) != null ){
					if( readstr.startsWith( "INSERT INTO" ) ){
						statement.executeUpdate( readstr );
					}
				}
				reader.close();

				conn_.commit();

			} finally{

				try {
					if( statement != null ) statement.close();
				} catch( Exception e ){
				}

				conn_.setAutoCommit( true );
			}
			  
			if( finishflag ){

				// Dictionary makers are stopped before their files are deleted, so that none of
				// them works on the files while they are being removed.
				DocCheckerServerManager.stopDictionaryMakers();

				Iterator<String> iditer = userDictIds.iterator();
				while( iditer.hasNext() ){
					String nowid = iditer.next();

					// For an id abc, the files removed are the directory jumanDicabc and, under
					// mecab/dic, the files userabc.csv, userabc.dic and mecababcrc.
					File dictroot = new File( checkerroot, "jumanDic" + nowid );
					FileUtility.deleteAll( dictroot );

					String dictname = "user" + nowid;

					File mecabroot = new File( checkerroot, "mecab" );

					dictroot = new File( mecabroot, "dic" );
					File basefile = new File( dictroot, dictname + ".csv" );
					File dictfile = new File( dictroot, dictname + ".dic" );
					File rcfile = new File( dictroot, "mecab" + nowid + "rc" );

					FileUtility.deleteAll( basefile );
					FileUtility.deleteAll( dictfile );
					FileUtility.deleteAll( rcfile );

				}

			}

		} catch( Exception de ){

		}

	}
}
