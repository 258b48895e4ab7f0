/*
 * Runs the jar in CUI mode with an input file and no output file, and expects exit code 0 with a
 * message asking for both files.
 */
package jp.co.normedex.cardionspecchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartIT {

	@Test
	public void cuiWithoutOutputFileAsksForBothFiles() throws Exception {
		ProgramRun run = ProgramRun.run("-i", "README.md");
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("解析対象ファイル，結果格納ファイルの両方を指定してください．"));
	}
}
