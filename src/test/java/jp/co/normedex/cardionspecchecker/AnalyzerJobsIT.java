/*
 * Integration tests of the server's analyzer requests, run against one server opened before the
 * class and closed after it. They cover a check with the "juman" tool, word and keyword parsing,
 * making and replacing the predicate-item workbook, and a user dictionary compiled and then used
 * by a mecab check. The sample text is ServerCheckIT's sentences joined with newlines as UTF-8.
 */
package jp.co.normedex.cardionspecchecker;

import static jp.co.normedex.cardionspecchecker.ServerRun.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.binary.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The JUMAN/KNP jobs of the -rg server: check, word analysis, thesaurus, analyzer user dictionary. */
public class AnalyzerJobsIT {
	static ServerRun server;
	static byte[] text;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ServerRun();
		text = String.join("\n", ServerCheckIT.SENTENCES).getBytes(StandardCharsets.UTF_8);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void jumanKnpCheck() throws Exception {
		String result = ServerCheckIT.checkedData(ServerCheckIT.upload("spec.txt", text), "juman", true);
		ServerCheckIT.assertFindings(result);
		// The parser's case-analysis output is embedded in the result as escaped text, hence &lt;.
		assertTrue(result, result.contains("&lt;格解析結果:押す/おす:動"));
	}

	@Test
	public void wordAnalysisRequests() throws Exception {
		String fileId = ServerCheckIT.upload("spec.txt", text);
		String words = request("requesttype=SendWordParse<wordParse acceptid=\"" + fileId + "\"/>");
		assertTrue(words, words.startsWith("<parseWordBaseFile>") && words.contains("<parts>制御</parts>"));
		// The keyword reply gives the phrase in base form, so 押した comes back as 押す.
		assertEquals("<parseSearchKeyword>開始ボタンを押す</parseSearchKeyword>",
				request("requesttype=SendSearchKeyParse<changeSearchKeyword>開始ボタンを押した</changeSearchKeyword>"));
		// The &amp; entity in the request body must not stop the keyword from being parsed.
		String entity = request("requesttype=SendSearchKeyParse<changeSearchKeyword>R&amp;Dボタンを押した</changeSearchKeyword>");
		assertTrue(entity, entity.contains("ボタンを押す"));
		String question = request("requesttype=SendQuestionParse<parseQuestionSentence>ユーザーがボタンを押す。</parseQuestionSentence>");
		assertTrue(question, question.startsWith("<parseQuestionSentence><knpparts") && question.contains("<word>ユーザーがボタンを押す。</word>"));
	}

	@Test
	public void thesaurusIsMadeFetchedAndPutBack() throws Exception {
		String id = ServerRun.requestWithFile("account=taro,requesttype=MakePredicateItems", "spec.txt", text, "spec");
		assertTrue(id, id.startsWith("thesaurus"));
		// The test waits until the job reports 100 before it fetches the workbook.
		assertEquals("100", ServerRun.waitForProgress(id));
		String answer = request("requesttype=GetPredicateItems");
		// The reply is a header line with file name and length, then the Base64 body. The limit of
		// 2 keeps the body whole, and trim drops the trailing newline before decoding.
		String[] parts = answer.split("\r?\n", 2);
		assertTrue(answer, parts[0].startsWith("filename=predItemTemp.csv&filelen="));
		byte[] workbook = Base64.decodeBase64(parts[1].trim());
		File made = new File("target/thesaurus.xlsx");
		Files.write(made.toPath(), workbook);
		assertTrue(TestDocuments.sheetText(made), TestDocuments.sheetText(made).contains("記述する"));
		assertEquals("success", ServerRun.requestWithFile("requesttype=PutPredicateItems", "items.xlsx", workbook, "x"));
		// With &final the stored file is predItem.csv, and its length must equal the uploaded
		// workbook's byte count.
		assertTrue(request("requesttype=GetPredicateItems&final").startsWith("filename=predItem.csv&filelen=" + workbook.length));
	}

	@Test
	public void analyzerDictionaryIsCompiledAndUsedByACheck() throws Exception {
		String items = "<item word=\"開始ボタン\" yomi=\"かいしぼたん\" type=\"1\"/>";
		// mode=new with an empty dictid creates a dictionary and returns its id. The update
		// request reuses that id and must answer "true".
		String id = request("requesttype=SetDictionary&dictid=&mode=new&dictinfo=<dictionary type=\"2\" name=\"解析\" id=\"\">" + items + "</dictionary>");
		assertEquals("true", request("requesttype=SetDictionary&dictid=" + id + "&mode=update&dictinfo=<dictionary type=\"2\" name=\"解析\" id=\"" + id + "\">" + items + "</dictionary>"));
		File rc = new File("mecab/etc/mecab" + id + "rc");
		// Compilation runs on its own, so the test polls up to 60 × 500 ms = 30 s for the rc file
		// named by the id.
		for (int i = 0; i < 60 && !rc.exists(); i++) {
			Thread.sleep(500);
		}
		assertTrue(rc.exists());
		String fileId = ServerCheckIT.upload("spec.txt", "ユーザーが開始ボタンを押す。".getBytes(StandardCharsets.UTF_8));
		// basetooldict names the new dictionary for the mecab check, and only check item 201 is
		// run.
		String check = request("requesttype=CheckDocument<specCheck tool=\"mecab\" acceptid=\"" + fileId + "\" savemode=\"true\">"
				+ "<usedictionary><basetooldict name=\"" + id + "\"/></usedictionary><checkitems><checkitem value=\"201\"/></checkitems></specCheck>");
		assertEquals("100", ServerRun.waitForProgress(check));
		String result = request("requesttype=GetCheckedData&requestid=" + check);
		// 開始ボタン as a single part shows that the dictionary word was kept whole.
		assertTrue(result, result.contains("<parts>開始ボタン</parts>"));
		// Removal runs only if every assertion above passed.
		request("requesttype=RemoveDictionary&dictid=" + id);
	}
}
