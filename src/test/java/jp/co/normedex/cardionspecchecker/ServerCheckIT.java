/*
 * Integration tests that drive one server process, started before the first test and stopped after
 * the last, through its line-based socket protocol. A check follows one path: SendBasefile uploads
 * a file and answers with an acceptid, and CheckDocument with that acceptid answers with an id
 * starting with request. AskProgress is then polled until it reads 100, and GetCheckedData returns
 * the result XML. All tests share that process and its database, so uploads from one test stay
 * visible to the others.
 */
package jp.co.normedex.cardionspecchecker;

import static jp.co.normedex.cardionspecchecker.ServerRun.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Upload, check, progress and result over the -rg server, with MeCab and the CaboCha stand-in. */
public class ServerCheckIT {
	static final List<String> SENTENCES = Arrays.asList("本書は、制御装置の仕様を記述する。",
			CheckDocumentIT.LONG_SENTENCE, "エラーは１２件まで、警告は34件まで記録する。");
	static ServerRun server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ServerRun();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/**
	 * Fails unless the answer carries resultval 0, then pulls the acceptid attribute out of the
	 * answer with the pattern's first group.
	 */
	static String upload(String name, byte[] data) throws Exception {
		String answer = ServerRun.requestWithFile("account=checker,requesttype=SendBasefile", name, data, "spec");
		assertTrue(answer, answer.contains("<resultval id=\"0\"/>"));
		return DatabaseIT.find("<acceptid id=\"([^\"]+)\"/>", answer);
	}

	/**
	 * Requests checks for items 104 and 201 only; save is written into the savemode attribute as
	 * true or false, and the answer must be an id starting with request.
	 */
	static String startCheck(String fileId, String tool, boolean save) throws Exception {
		String id = request("account=checker,requesttype=CheckDocument<specCheck tool=\"" + tool + "\" acceptid=\"" + fileId
				+ "\" savemode=\"" + save + "\"><checkitems><checkitem value=\"104\"/><checkitem value=\"201\"/></checkitems>"
				+ "<checkmode maintenance=\"false\"/></specCheck>");
		assertTrue(id, id.startsWith("request"));
		return id;
	}

	/** Runs a check to its end and returns its result XML. */
	static String checkedData(String fileId, String tool, boolean save) throws Exception {
		String id = startCheck(fileId, tool, save);
		assertEquals("100", ServerRun.waitForProgress(id));
		String result = request("requesttype=GetCheckedData&requestid=" + id);
		assertTrue(result, result.startsWith("<checkresult"));
		return result;
	}

	static void assertFindings(String result) {
		assertTrue(result, result.contains("<occurpos value=\"文No.2\"/><type maintype=\"1\" subtype=\"102\" errcode=\"201\"/>"));
		assertTrue(result, result.contains("errcode=\"104\""));
		assertTrue(result, result.contains("<result linenum=\"3\""));
	}

	@Test
	public void canConnect() throws Exception {
		assertEquals("success", request("requesttype=CanConnect"));
	}

	@Test
	public void textUploadIsSavedAndExtracted() throws Exception {
		String answer = ServerRun.requestWithFile("account=checker,requesttype=SendBasefile", "spec.txt",
				String.join("\n", SENTENCES).getBytes(StandardCharsets.UTF_8), "spec");
		assertTrue(answer, answer.contains("<resultval id=\"0\"/><extractText>" + SENTENCES.get(0) + "\n"));
		assertTrue(answer, answer.contains("<mapinfo type=\"text\">"));
		// The relative path resolves against the test JVM's working directory, the same root the
		// server runs in, so this sees the server's saved copies; uploads from earlier tests also
		// match.
		File[] saved = new File("target/originalfiles").listFiles((dir, name) -> name.startsWith("receivedata") && name.endsWith(".txt"));
		assertTrue(saved != null && saved.length > 0);
	}

	@Test
	public void textCheckRunsToItsStoredResult() throws Exception {
		String fileId = upload("spec.txt", String.join("\n", SENTENCES).getBytes(StandardCharsets.UTF_8));
		String id = startCheck(fileId, "mecab", true);
		String progress = request("requesttype=AskProgress&requestid=" + id);
		int value = Integer.parseInt(progress);
		// The check runs on its own, so right after it starts any value from 0 to 100 is accepted.
		assertTrue(progress, value >= 0 && value <= 100);
		assertEquals("100", ServerRun.waitForProgress(id));
		String result = request("requesttype=GetCheckedData&requestid=" + id);
		assertFindings(result);
		// the stored result stays while save mode is on
		assertEquals(result, request("requesttype=GetCheckedData&requestid=" + id));
	}

	@Test
	public void wordCheckWithSaveModeOffIsRemovedOnceFetched() throws Exception {
		File docx = TestDocuments.docx("target/server-sample.docx", SENTENCES);
		String answer = ServerRun.requestWithFile("account=checker,requesttype=SendBasefile", "spec.docx", Files.readAllBytes(docx.toPath()), "spec");
		// each paragraph keeps its own sentence number in the mapping
		assertTrue(answer, Pattern.compile("<mapitem extline=\"3\"[^>]* lineNo=\"3\"").matcher(answer).find());
		String fileId = DatabaseIT.find("<acceptid id=\"([^\"]+)\"/>", answer);
		String id = startCheck(fileId, "mecab", false);
		assertEquals("100", ServerRun.waitForProgress(id));
		assertFindings(request("requesttype=GetCheckedData&requestid=" + id));
		// With save mode off, fetching the result must leave no targetfile row for this file.
		try (Connection conn = DatabaseIT.db(); PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM targetfile WHERE fileid=?")) {
			ps.setString(1, fileId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void paragraphUnitCheckOfADocumentThatStartsWithASection() throws Exception {
		String fileId = upload("unit.txt", "1.1 概要\n本書は、制御装置の仕様を記述する。\n".getBytes(StandardCharsets.UTF_8));
		// Checks only item 104 with correctabilityCheckUnit 4 on a text whose first line is a
		// section heading; the test passes once progress reaches 100.
		String id = request("account=checker,requesttype=CheckDocument<specCheck tool=\"mecab\" acceptid=\"" + fileId
				+ "\" savemode=\"true\"><checkitems><checkitem value=\"104\"/></checkitems>"
				+ "<checkparameters><correctabilityCheckUnit value=\"4\"/></checkparameters></specCheck>");
		assertTrue(id, id.startsWith("request"));
		assertEquals("100", ServerRun.waitForProgress(id));
	}

	@Test
	public void checkWithoutAcceptIdIsRefused() throws Exception {
		// Without an acceptid the server answers -1, and a later GetAbstract for the same account
		// still answers with markup.
		assertEquals("-1", request("account=nofile,requesttype=CheckDocument<specCheck tool=\"mecab\"><checkitems><checkitem value=\"104\"/></checkitems></specCheck>"));
		assertTrue(request("requesttype=GetAbstract&mode=AND&requestaccount=nofile").startsWith("<"));
	}

	@Test
	public void unknownCheckHasNoProgress() throws Exception {
		assertEquals("-1", request("requesttype=AskProgress&requestid=request_unknown"));
	}
}
