/*
 * Unit tests for StringUtility covering digit-width flags, headline numbers, sentence and comma
 * ends, trimming of full-width spaces, XML escaping and kana conversions.
 */
package jp.co.normedex.cardionspecchecker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The text rules that the check's findings rest on. */
public class StringUtilityTest {

	@Test
	public void numberNotationIsFlaggedPerDigitWidth() {
		// STYLE_FULL_NUMBER (32) and STYLE_HALF_NUMBER (64): both together mark a mixed document
		assertEquals(32, StringUtility.checkNumber("エラーは１２件"));
		assertEquals(64, StringUtility.checkNumber("警告は34件"));
		// Both digit widths give 32 plus 64, so the two flags combine as bits.
		assertEquals(96, StringUtility.checkNumber("１２件と34件"));
		assertEquals(0, StringUtility.checkNumber("数字なし"));
		assertTrue(StringUtility.isNumber("１２3"));
		assertFalse(StringUtility.isNumber("12a"));
		assertFalse(StringUtility.isNumber(""));
		assertEquals("123", StringUtility.toHalfNumber("１２3"));
	}

	@Test
	public void headlineNumberIsTheLeadingNumberPart() {
		assertEquals("2.1", StringUtility.getHeadlineNoPart("2.1 概要"));
		assertEquals("１．２", StringUtility.getHeadlineNoPart("１．２　機能"));
		// A number counts only at the start of the text; elsewhere the result is empty.
		assertEquals("", StringUtility.getHeadlineNoPart("概要 2.1"));
	}

	@Test
	public void sentenceAndPhraseEnds() {
		assertEquals("記述する", StringUtility.cutPeriod("記述する。"));
		assertEquals("記述する", StringUtility.cutPeriod("記述する"));
		assertTrue(StringUtility.isPhaseEnd("場合、"));
		assertFalse(StringUtility.isPhaseEnd("場合"));
		// The index is zero-based: the comma follows two characters, so it sits at 2.
		assertEquals(2, StringUtility.indexOfComma("場合、次に"));
		assertEquals(-1, StringUtility.indexOfComma("場合"));
	}

	@Test
	public void trimmingIncludesFullWidthSpace() {
		assertEquals("AND", StringUtility.trimWithMultiSpace("\u3000 AND\t\u3000"));
		assertEquals("", StringUtility.trimWithMultiSpace("\u3000 "));
		// Only the end is trimmed, of both half-width and full-width spaces; the leading
		// full-width space stays.
		assertEquals("\u3000a", StringUtility.rightTrim("\u3000a \u3000"));
		assertEquals("a \u3000", StringUtility.leftTrim("\u3000 a \u3000"));
	}

	@Test
	public void xmlEscapeCoversTextAndAttributes() {
		// A newline becomes a numeric character reference, and null gives an empty string rather
		// than an exception.
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;&#10;", StringUtility.escapeXMLString("<a href=\"x\">&'\n"));
		assertEquals("", StringUtility.escapeXMLString(null));
	}

	@Test
	public void kanaConversions() {
		// Half-width voicing marks merge with the kana before them, so five input characters give
		// three.
		assertEquals("ガパア", StringUtility.changeKatakanaHanToZen("ｶﾞﾊﾟｱ"));
		assertEquals("ゆーざー", StringUtility.changeKataToHira("ユーザー"));
		assertEquals("ユーザー", StringUtility.changeHiraToKata("ゆーざー"));
	}
}
