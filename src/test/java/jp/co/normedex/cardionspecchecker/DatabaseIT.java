/*
 * Runs integration tests against a live server and its PostgreSQL database. Rows are seeded
 * straight through JDBC before one ServerRun is started for the whole class. A single file is then
 * uploaded, and its accepted id is kept in fileId for the tests to query. The tests compare the
 * server's text answers and the rows those requests leave, and they put back the tags they change
 * so that test order does not matter.
 */
package jp.co.normedex.cardionspecchecker;

import static jp.co.normedex.cardionspecchecker.ServerRun.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server requests that read and write PostgreSQL, sent as a client sends them to the -rg server. */
public class DatabaseIT {
	/**
	 * The nanoTime suffix gives each run its own keys, so rows left from earlier runs never match,
	 * e.g. ACCOUNT becomes "it" followed by that number's digits.
	 */
	static final String RUN = Long.toString(System.nanoTime());
	static final String ACCOUNT = "it" + RUN;
	static ServerRun server;
	/**
	 * Set once in startServer from the acceptid answer, so every test that reads it depends on
	 * that upload having succeeded.
	 */
	static String fileId;

	/**
	 * Opens a new connection on each call, and callers close it with try-with-resources, so each
	 * statement stands alone under JDBC's default autocommit.
	 */
	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/specchecker", "specchecker", "YOUR_DB_PASSWORD");
	}

	/**
	 * Binds the values as strings in order to placeholders 1, 2 and so on, since JDBC counts
	 * parameters from 1; execute accepts INSERT, UPDATE and DELETE alike.
	 */
	static void sql(String statement, String... values) throws Exception {
		try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.execute();
		}
	}

	/**
	 * Expects a query with exactly one placeholder and a one-row result, such as SELECT count(*),
	 * and returns its first column.
	 */
	static int count(String query, String value) throws Exception {
		try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement(query)) {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Returns capture group 1 of the first match; with no match the test fails and shows the whole
	 * text as the message.
	 */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// rows the cleanup thread that -rg starts must remove: an old lock, an old unsaved result, an old file
		sql("INSERT INTO dictionarylock (id, account, locktime, lastchecktime) VALUES (?, '10.0.0.9', now() - interval '2 hours', now() - interval '2 hours')", "oldlock" + RUN);
		// This file is two days old and has no result, while the one seeded on the next line is
		// nine hours old and has an unsaved result (saveflag 0); cleanupThreadRemovesOldRows
		// expects both to be gone.
		sql("INSERT INTO targetfile (fileid, name, savename, extractname, entrytime) VALUES (?, 'old.txt', 'target/old.txt', 'target/old.txt', now() - interval '2 days')", "oldfile" + RUN);
		sql("INSERT INTO targetfile (fileid, name, savename, extractname, entrytime) VALUES (?, 'old2.txt', 'target/old2.txt', 'target/old2.txt', now() - interval '9 hours')", "oldchecked" + RUN);
		sql("INSERT INTO checkresult (checkid, fileid, saveflag, requesttime, checktime) VALUES (?, ?, 0, now() - interval '9 hours', now() - interval '9 hours')", "oldresult" + RUN, "oldchecked" + RUN);
		// The server starts only after the seeding, so the cleanup thread it launches can find
		// these rows.
		server = new ServerRun();
		String answer = ServerRun.requestWithFile("account=" + ACCOUNT + ",requesttype=SendBasefile", "spec.txt",
				"本書は、制御装置の仕様を記述する。\n".getBytes(StandardCharsets.UTF_8), "spec");
		// For an answer such as <acceptid id="X"/> this yields X.
		fileId = find("<acceptid id=\"([^\"]+)\"/>", answer);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void uploadStoresTheFileRowWithAddressAndAccount() throws Exception {
		assertEquals(1, count("SELECT count(*) FROM targetfile WHERE fileid=? AND clientip='127.0.0.1' AND clientaccount='" + ACCOUNT + "' AND tags=',spec,'", fileId));
	}

	@Test
	public void abstractsByIdAccountAndAddress() throws Exception {
		// A saved result (saveflag 1) with linenum 7 is tied to the uploaded file, so the known
		// requestid below has something to report.
		sql("INSERT INTO checkresult (checkid, fileid, saveflag, clientip, clientaccount, requesttime, checktime, linenum) VALUES (?, ?, 1, '127.0.0.1', ?, now(), now(), 7)", "request" + RUN, fileId, ACCOUNT);
		String byId = request("requesttype=GetAbstract&mode=AND&requestid=request" + RUN + ",unknown" + RUN);
		assertTrue(byId, byId.contains("requestid=\"request" + RUN + "\" status=\"finish\" progress=\"100\""));
		assertTrue(byId, byId.contains("linenum=\"7\""));
		// An id with no result comes back quoted with status precheck, while a known id is
		// reported unquoted; the next assertion checks that the known id never appears quoted.
		assertTrue(byId, byId.contains("requestid=\"'unknown" + RUN + "'\" status=\"precheck\""));
		assertFalse(byId, byId.contains("requestid=\"'request" + RUN + "'\""));
		String byAccount = request("requesttype=GetAbstract&mode=AND&requestaccount=" + ACCOUNT);
		assertTrue(byAccount, byAccount.contains("fileid=\"" + fileId + "\""));
		assertFalse(byAccount, byAccount.contains("dberror"));
		// A tag that no file carries must leave the uploaded file out of the result.
		String byOtherTag = request("requesttype=GetAbstract&mode=AND&requestaccount=" + ACCOUNT + "&tag=none" + RUN);
		assertFalse(byOtherTag, byOtherTag.contains("fileid=\"" + fileId + "\""));
		// With neither an id nor an account given, the file is still expected, matched by the
		// caller's loopback address.
		String byAddress = request("requesttype=GetAbstract&mode=AND");
		assertTrue(byAddress, byAddress.contains("fileid=\"" + fileId + "\""));
	}

	@Test
	public void documentTagsAreReadAndChanged() throws Exception {
		assertEquals("<documentTags><tag>spec</tag></documentTags>", request("requesttype=GetDocumentTags&requestaccount=" + ACCOUNT));
		assertEquals("success", request("requesttype=ChangeDocumentTags&requestid=" + fileId + "&tag=design"));
		assertEquals("<documentTags><tag>design</tag></documentTags>", request("requesttype=GetDocumentTags&requestaccount=" + ACCOUNT + "&mode=AND"));
		// Restores the original tags so the upload-row test still finds ',spec,' whichever test
		// runs first.
		sql("UPDATE targetfile SET tags=',spec,' WHERE fileid=?", fileId);
	}

	@Test
	public void entryFileInfo() throws Exception {
		String answer = request("requesttype=GetEntryFileInfo&fileid=" + fileId + "&editflag=false");
		assertTrue(answer, answer.startsWith("<entryFileInfo id=\"" + fileId + "\"><originalpath>spec.txt</originalpath>"));
		assertTrue(answer, answer.contains("<mapinfo type=\"text\"><mapitem origline=\"1\" extline=\"1\"/>"));
	}

	@Test
	public void setupParameters() throws Exception {
		assertEquals("<setupParameters><charNumStandard mswordCharnumStandard=\"35\" excelCharnumStandard=\"30\"/></setupParameters>",
				request("requesttype=GetSetupParameters"));
	}

	@Test
	public void indexAndCheckParamMapIsStoredAndReadBack() throws Exception {
		String map = "<indexCheckParamMap><indexinfo id=\"0\" paraminfo=\"201,202\"/><indexinfo id=\"1\" paraminfo=\"101\"/></indexCheckParamMap>";
		request("requesttype=SetIndexAndCheckParamMap&mapinfo=" + map);
		assertEquals(map, request("requesttype=GetIndexAndCheckParamMap"));
		// Deletes the stored row whose paramlist is 101, one of the two entries just set.
		sql("DELETE FROM indexandcheckparammap WHERE paramlist=?", "101");
	}

	@Test
	public void dictionaryLifecycle() throws Exception {
		String name = "語" + RUN;
		// An empty dictid with mode=new creates the dictionary, and the answer is the new id.
		String id = request("requesttype=SetDictionary&dictid=&mode=new&dictinfo=<dictionary type=\"1\" name=\"" + name + "\" id=\"\"><item word=\"適切\"/></dictionary>");
		assertTrue(id, id.startsWith("buzzwordd"));
		assertTrue(request("requesttype=GetDictionaryList").contains("<dictionary id=\"" + id + "\" name=\"" + name + "\" type=\"1\""));
		assertEquals("true", request("requesttype=SetDictionary&dictid=" + id + "&mode=update&dictinfo=<dictionary type=\"1\" name=\"" + name + "\" id=\"" + id + "\"><item word=\"適切\"/><item word=\"十分\"/></dictionary>"));
		String dictionary = request("requesttype=GetDictionary&dictid=" + id + "&editflag=false");
		assertTrue(dictionary, dictionary.contains("<item word=\"十分\"/>") && dictionary.contains("<item word=\"適切\"/>"));
		assertEquals("success", request("requesttype=RenameDictionary&dictid=" + id + "&newname=新" + name));
		assertTrue(request("requesttype=GetDictionaryList").contains("name=\"新" + name + "\""));
		// A successful removal answers with empty text.
		assertEquals("", request("requesttype=RemoveDictionary&dictid=" + id));
		assertFalse(request("requesttype=GetDictionaryList").contains(id));
	}

	@Test
	public void editLocks() throws Exception {
		String id = "buzzwordd" + RUN;
		// The id uses the same prefix the server gives dictionaries it creates itself.
		sql("INSERT INTO dictionary (id, type, name) VALUES (?, 1, 'lock')", id);
		request("requesttype=GetDictionary&dictid=" + id + "&editflag=true");
		assertEquals(1, count("SELECT count(*) FROM dictionarylock WHERE id=? AND account='127.0.0.1'", id));
		// Moves lastchecktime five minutes back, so the check after the relock shows it was
		// refreshed to within the last minute.
		sql("UPDATE dictionarylock SET lastchecktime = now() - interval '5 minutes' WHERE id=?", id);
		assertEquals("true", request("requesttype=RelockDictionary&dictid=" + id + "&editflag=true"));
		assertEquals(1, count("SELECT count(*) FROM dictionarylock WHERE id=? AND lastchecktime > now() - interval '1 minute'", id));
		assertEquals("true", request("requesttype=UnlockDictionary&dictid=" + id + "&editflag=true"));
		assertEquals(0, count("SELECT count(*) FROM dictionarylock WHERE id=?", id));
		// another address holds the lock: it is not taken
		sql("INSERT INTO dictionarylock (id, account, locktime, lastchecktime) VALUES (?, '10.0.0.9', now(), now())", id);
		assertEquals("false", request("requesttype=LockDictionary&dictid=" + id));
		sql("DELETE FROM dictionarylock WHERE id=?", id);
		// Once the other address's lock is deleted, the same request succeeds, and the lock it
		// takes is held by this client when the dictionary is removed.
		assertEquals("true", request("requesttype=LockDictionary&dictid=" + id));
		assertEquals("", request("requesttype=RemoveDictionary&dictid=" + id + "&editflag=true"));
		assertEquals(0, count("SELECT count(*) FROM dictionary WHERE id=?", id));
	}

	@Test
	public void predicateDictionaryIsSentWithSynonymAndAntonym() throws Exception {
		String id = "predicated" + RUN;
		sql("INSERT INTO dictionary (id, type, name) VALUES (?, 9, 'predicates')", id);
		// A type-9 dictionary gets one predicate row whose last two columns, synonym and antonym,
		// must show up as elements in the item.
		sql("INSERT INTO predicatedictionaryitem (id, word, yomi, category, subject, additional, wokaku, wotype, woneed, nikaku, nitype, nineed, example, examplememo, otherjyosi, memo, synonym, antonym)"
				+ " VALUES (?, '停止する', 'ていしする', '動詞', 'が', '', 'を', 2, 2, '', 0, 0, 'モータを停止する', '', '', '', '止める', '開始する')", id);
		String dictionary = request("requesttype=GetDictionary&dictid=" + id + "&editflag=false");
		assertTrue(dictionary, dictionary.contains("<synonym>止める</synonym><antonym>開始する</antonym></item>"));
		// Removes the seeded dictionary so it does not stay behind after the run.
		request("requesttype=RemoveDictionary&dictid=" + id);
	}

	@Test
	public void cleanupThreadRemovesOldRows() throws Exception {
		// These zero counts depend on the cleanup thread having run before this test; the fresh
		// upload is expected to survive.
		assertEquals(0, count("SELECT count(*) FROM dictionarylock WHERE id=?", "oldlock" + RUN));
		assertEquals(0, count("SELECT count(*) FROM checkresult WHERE checkid=?", "oldresult" + RUN));
		assertEquals(0, count("SELECT count(*) FROM targetfile WHERE fileid=?", "oldchecked" + RUN));
		assertEquals(0, count("SELECT count(*) FROM targetfile WHERE fileid=?", "oldfile" + RUN));
		assertEquals(1, count("SELECT count(*) FROM targetfile WHERE fileid=?", fileId));
	}
}
