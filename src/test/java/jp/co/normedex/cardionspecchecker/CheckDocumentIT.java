/*
 * Runs the command-line check (-i input, -o CSV output) on a text file, a Word file and an Excel
 * workbook holding the same two sentences, and expects the long-sentence warning in each CSV. A
 * separate test expects a style warning for the whole document.
 */
package jp.co.normedex.cardionspecchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The CUI check (-i/-o) of a text, a Word and an Excel document, with MeCab and the CaboCha stand-in. */
public class CheckDocumentIT {

	static final String LONG_SENTENCE = "ユーザーが画面の開始ボタンを押した場合、システムは入力されたデータの内容を検証し、"
			+ "検証の結果をログファイルに記録し、記録が完了した時点で画面に完了メッセージを表示し、"
			+ "さらに管理者に対して電子メールで通知を送信し、その後で次の処理に進むための準備を行うものとする。";
	static final List<String> SENTENCES = Arrays.asList("本書は、制御装置の仕様を記述する。", LONG_SENTENCE);

	private static List<String> check(File document) throws Exception {
		// The old CSV is deleted first so a file from an earlier run cannot pass the exists check.
		File csv = new File(document.getPath() + ".csv");
		csv.delete();
		ProgramRun run = ProgramRun.run("-i", document.getPath(), "-o", csv.getPath());
		// The program's output is the assertion message, so a failed run shows what it printed.
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, csv.exists());
		return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
	}

	static void assertLongSentenceFound(List<String> csv) {
		// The second sentence is the long one. The CSV must hold "lineNum,2" and a row beginning
		// "文No.2,警告[長さ]," that contains the whole sentence.
		assertTrue(csv.toString(), csv.contains("lineNum,2"));
		boolean found = false;
		for (String row : csv) {
			found |= row.startsWith("文No.2,警告[長さ],") && row.contains(LONG_SENTENCE);
		}
		assertTrue(csv.toString(), found);
	}

	@Test
	public void textDocument() throws Exception {
		File txt = new File("target/check-sample.txt");
		Files.write(txt.toPath(), SENTENCES, StandardCharsets.UTF_8);
		assertLongSentenceFound(check(txt));
	}

	@Test
	public void mixedStylesAreReportedForTheWholeDocument() throws Exception {
		File txt = new File("target/check-styles.txt");
		// The first sentence ends in plain form (記述する) and the second in polite form (開始します).
		// Mixing them should give a 文書全体 row with 警告[文体].
		Files.write(txt.toPath(), Arrays.asList(SENTENCES.get(0), "開始ボタンを押すと、システムは処理を開始します。"), StandardCharsets.UTF_8);
		List<String> csv = check(txt);
		boolean found = false;
		for (String row : csv) {
			found |= row.startsWith("文書全体") && row.contains("警告[文体]");
		}
		assertTrue(csv.toString(), found);
	}

	@Test
	public void wordDocument() throws Exception {
		assertLongSentenceFound(check(TestDocuments.docx("target/check-sample.docx", SENTENCES)));
	}

	@Test
	public void excelDocument() throws Exception {
		assertLongSentenceFound(check(TestDocuments.xlsx("target/check-sample.xlsx", SENTENCES)));
	}
}
