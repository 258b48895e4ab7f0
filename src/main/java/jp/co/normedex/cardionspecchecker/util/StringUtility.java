/*
 * Static text helpers for the document checks: trimming that also drops full-width and control
 * spaces, headline-number extraction, digit and punctuation tests, regex detection and kana
 * conversions. Each method walks the string one char at a time. On null, the converting methods
 * return null, the tests return false, 0 or -1, and escapeXMLString returns an empty string.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 文字列操作の共通処理
 */
public final class StringUtility {

	/** 数値表記：全角数字あり (DocumentChecker.STYLE_FULL_NUMBER) */
	private static final int FULL_NUMBER = 32;
	/** 数値表記：半角数字あり (DocumentChecker.STYLE_HALF_NUMBER) */
	private static final int HALF_NUMBER = 64;

	/** 句点 */
	private static final String PERIOD_CHARACTERS = "。．.｡";
	/** 読点 */
	private static final String COMMA_CHARACTERS = "、，,､";

	/** 正規表現のメタ文字 (Global.escapeRegex と同じ。ただし文字クラス外で意味を持たない '-' は除く) */
	private static final String REGEX_META_CHARACTERS = "\\*+.?{}()[]^$|";

	/** 半角カタカナ U+FF61-U+FF9F に対応する全角文字 */
	private static final String ZENKAKU_KANA =
		"。「」、・ヲァィゥェォャュョッー"
		+ "アイウエオカキクケコサシスセソタチツテト"
		+ "ナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";
	/**
	 * The full-width form of half-width c is ZENKAKU_KANA.charAt(c - U+FF61). That string holds 63
	 * chars, one per code point from U+FF61 to U+FF9F, so it must keep that order.
	 */
	private static final char HANKAKU_KANA_FIRST = '\uFF61';
	private static final char HANKAKU_KANA_LAST = '\uFF9F';
	/**
	 * Both sound marks lie inside the range. A mark on its own becomes its full-width form, while
	 * one that follows a base kana is merged into that kana.
	 */
	private static final char HANKAKU_DAKUTEN = '\uFF9E';
	private static final char HANKAKU_HANDAKUTEN = '\uFF9F';
	/** 濁点を付けると次のコードポイントになる全角カタカナ (カ→ガ など) */
	private static final String DAKUTEN_BASE = "カキクケコサシスセソタチツテトハヒフヘホ";
	/** 半濁点を付けると2つ先のコードポイントになる全角カタカナ (ハ→パ など) */
	private static final String HANDAKUTEN_BASE = "ハヒフヘホ";

	private StringUtility() {
	}

	/**
	 * XMLに出力する文字列を変換する (&amp; &lt; &gt; ' " 改行)。null は空文字列
	 */
	public static String escapeXMLString(String origstr) {
		if (origstr == null) {
			return "";
		}
		// The extra 16 chars leave room for a few entities before the builder has to grow.
		StringBuilder builder = new StringBuilder(origstr.length() + 16);
		for (int i = 0; i < origstr.length(); i++) {
			char c = origstr.charAt(i);
			switch (c) {
			case '&':
				builder.append("&amp;");
				break;
			case '<':
				builder.append("&lt;");
				break;
			case '>':
				builder.append("&gt;");
				break;
			case '\'':
				builder.append("&apos;");
				break;
			case '"':
				builder.append("&quot;");
				break;
			// A newline becomes a character reference so it survives inside an XML attribute
			// value, where a raw line break is normalized to a space.
			case '\n':
				builder.append("&#10;");
				break;
			default:
				builder.append(c);
				break;
			}
		}
		return builder.toString();
	}

	/**
	 * 前後の空白(全角空白を含む)を除去する
	 */
	public static String trimWithMultiSpace(String targetstr) {
		return rightTrim(leftTrim(targetstr));
	}

	/**
	 * 先頭の見出し番号部分("2.1 概要" → "2.1")を返す。番号が無い場合は空文字列
	 */
	public static String getHeadlineNoPart(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		// Character.isDigit also accepts full-width digits, so "１章" counts as starting with a
		// number.
		if ((targetstr.length() == 0) || (!Character.isDigit(targetstr.charAt(0)))) {
			return "";
		}
		int pos = 0;
		// The scan keeps digits and half- or full-width periods. "2.1 概要" stops at the space at
		// index 3 and gives "2.1", and "2. 概要" gives "2." with its period.
		while (pos < targetstr.length()) {
			char c = targetstr.charAt(pos);
			if ((!Character.isDigit(c)) && (c != '.') && (c != '．')) {
				break;
			}
			pos++;
		}
		return targetstr.substring(0, pos);
	}

	/**
	 * 末尾の空白(全角空白を含む)を除去する
	 */
	public static String rightTrim(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		int endpos = targetstr.length();
		// The loop stops at index 0, so a string made only of spaces becomes "".
		while ((endpos > 0) && isSpace(targetstr.charAt(endpos - 1))) {
			endpos--;
		}
		return targetstr.substring(0, endpos);
	}

	/**
	 * 先頭の空白(全角空白を含む)を除去する
	 */
	public static String leftTrim(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		int startpos = 0;
		while ((startpos < targetstr.length()) && isSpace(targetstr.charAt(startpos))) {
			startpos++;
		}
		return targetstr.substring(startpos);
	}

	/**
	 * 数字(半角・全角)だけで構成されているか。null, 空文字列は false
	 */
	public static boolean isNumber(String targetstr) {
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		for (int i = 0; i < targetstr.length(); i++) {
			char c = targetstr.charAt(i);
			// Only ASCII 0–9 and full-width ０–９ count; other Unicode digits are rejected here,
			// unlike in getHeadlineNoPart.
			if (!isHalfDigit(c) && !isFullDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 句の終わり(末尾が句点・読点)か
	 */
	public static boolean isPhaseEnd(String targetstr) {
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		// Only the last char is tested. Both sets include the half-width katakana forms ｡ and ､.
		char lastc = targetstr.charAt(targetstr.length() - 1);
		return (PERIOD_CHARACTERS.indexOf(lastc) >= 0) || (COMMA_CHARACTERS.indexOf(lastc) >= 0);
	}

	/**
	 * 数値表記チェック：全角数字があれば 32、半角数字があれば 64 (両方あれば OR)、無ければ 0
	 */
	public static int checkNumber(String targetstr) {
		if (targetstr == null) {
			return 0;
		}
		int result = 0;
		for (int i = 0; i < targetstr.length(); i++) {
			char c = targetstr.charAt(i);
			// A single string can set both flags: "第１章 2" gives 32 | 64 = 96.
			if (isFullDigit(c)) {
				result |= FULL_NUMBER;
			} else if (isHalfDigit(c)) {
				result |= HALF_NUMBER;
			}
		}
		return result;
	}

	/**
	 * 正規表現として扱う文字列か(メタ文字を含み、正規表現としてコンパイルできる)
	 */
	public static boolean isRegularExpression(String targetstr) {
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		boolean hasMeta = false;
		for (int i = 0; i < targetstr.length(); i++) {
			// A string with no listed metacharacter is plain text even if it would compile; the
			// hyphen is not listed. "abc" gives false, "a.c" gives true, and "a(b" gives false
			// because compile throws.
			if (REGEX_META_CHARACTERS.indexOf(targetstr.charAt(i)) >= 0) {
				hasMeta = true;
				break;
			}
		}
		if (!hasMeta) {
			return false;
		}
		try {
			Pattern.compile(targetstr);
		} catch (PatternSyntaxException e) {
			return false;
		}
		return true;
	}

	/**
	 * 末尾の句点(。．.)を1文字除去する
	 */
	public static String cutPeriod(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		// Only one char is cut, and only 。, ． or .; half-width ｡ stays. "終了。。" gives "終了。".
		if (targetstr.endsWith("。") || targetstr.endsWith("．") || targetstr.endsWith(".")) {
			return targetstr.substring(0, targetstr.length() - 1);
		}
		return targetstr;
	}

	/**
	 * 指定数の半角空白からなる文字列を作成する。0 以下は空文字列
	 */
	public static String createSpaceString(int length) {
		if (length <= 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(' ');
		}
		return builder.toString();
	}

	/**
	 * 記号だけで構成されているか(文字・数字・かな・漢字を含まない)。null, 空文字列は false
	 */
	public static boolean isSymbolCharacterOnly(String targetstr) {
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		for (int i = 0; i < targetstr.length(); i++) {
			// isLetterOrDigit is true for kana and kanji, so they fail the test, while a string of
			// only spaces or punctuation returns true.
			if (Character.isLetterOrDigit(targetstr.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 半角カタカナ(句読点・濁点付きを含む)を全角に変換する
	 */
	public static String changeKatakanaHanToZen(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(targetstr.length());
		int len = targetstr.length();
		for (int i = 0; i < len; i++) {
			char c = targetstr.charAt(i);
			if ((c < HANKAKU_KANA_FIRST) || (c > HANKAKU_KANA_LAST)) {
				builder.append(c);
				continue;
			}
			// 'ｶ' (U+FF76) gives index 0x15 = 21, which is カ.
			char zen = ZENKAKU_KANA.charAt(c - HANKAKU_KANA_FIRST);
			// Looks one char ahead. If it is a sound mark the base accepts, both chars become one
			// and i skips the mark. "ｶﾞ" gives ガ, but "ｱﾞ" gives ア then ゛, because addDakuten
			// returns 0 for ア.
			if (i + 1 < len) {
				char next = targetstr.charAt(i + 1);
				char combined = 0;
				if (next == HANKAKU_DAKUTEN) {
					combined = addDakuten(zen);
				} else if (next == HANKAKU_HANDAKUTEN) {
					combined = addHandakuten(zen);
				}
				if (combined != 0) {
					builder.append(combined);
					i++;
					continue;
				}
			}
			builder.append(zen);
		}
		return builder.toString();
	}

	/**
	 * 全角カタカナをひらがなに変換する
	 */
	public static String changeKataToHira(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(targetstr.length());
		for (int i = 0; i < targetstr.length(); i++) {
			char c = targetstr.charAt(i);
			// Full-width katakana sits 0x60 above hiragana. ァ U+30A1 becomes ぁ U+3041, ヶ becomes
			// ゖ, and ヽヾ become ゝゞ; ヷ and other chars past ヶ stay as they are.
			if ((('ァ' <= c) && (c <= 'ヶ')) || (c == 'ヽ') || (c == 'ヾ')) {
				builder.append((char) (c - 0x60));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * ひらがなを全角カタカナに変換する
	 */
	public static String changeHiraToKata(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(targetstr.length());
		for (int i = 0; i < targetstr.length(); i++) {
			char c = targetstr.charAt(i);
			// Converts the inverse range, so ぁ–ゖ and ゝゞ map back to their katakana.
			if ((('ぁ' <= c) && (c <= 'ゖ')) || (c == 'ゝ') || (c == 'ゞ')) {
				builder.append((char) (c + 0x60));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * 全角数字を半角数字に変換する
	 */
	public static String toHalfNumber(String targetstr) {
		if (targetstr == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(targetstr.length());
		for (int i = 0; i < targetstr.length(); i++) {
			char c = targetstr.charAt(i);
			if (isFullDigit(c)) {
				// '５' - '０' + '0' gives '5'.
				builder.append((char) (c - '０' + '0'));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * 全ての文字が ASCII か。空文字列は true、null は false
	 */
	public static boolean isAllAscii(String targetstr) {
		if (targetstr == null) {
			return false;
		}
		for (int i = 0; i < targetstr.length(); i++) {
			// Any char above 0x7F fails, including half-width katakana.
			if (targetstr.charAt(i) > 0x7F) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 最初の読点(、，,)の位置を返す。無ければ -1
	 */
	public static int indexOfComma(String targetstr) {
		if (targetstr == null) {
			return -1;
		}
		for (int i = 0; i < targetstr.length(); i++) {
			if (COMMA_CHARACTERS.indexOf(targetstr.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	// 空白文字か(半角・全角空白、タブ、改行などの制御文字)
	private static boolean isSpace(char c) {
		// Every char up to the ASCII space counts, so tabs, newlines and other control chars are
		// trimmed. Unicode whitespace and space separators such as U+3000 also count.
		return (c <= ' ') || Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	private static boolean isHalfDigit(char c) {
		return ('0' <= c) && (c <= '9');
	}

	private static boolean isFullDigit(char c) {
		return ('０' <= c) && (c <= '９');
	}

	// 濁点付きの全角カタカナ、無ければ 0
	private static char addDakuten(char c) {
		// For these bases the voiced form is the next code point, for example カ U+30AB to ガ
		// U+30AC. ウ, ワ and ヲ map to distant code points, and 0 means the kana takes no mark.
		if (DAKUTEN_BASE.indexOf(c) >= 0) {
			return (char) (c + 1);
		}
		switch (c) {
		case 'ウ':
			return 'ヴ';
		case 'ワ':
			return 'ヷ';
		case 'ヲ':
			return 'ヺ';
		default:
			return 0;
		}
	}

	// 半濁点付きの全角カタカナ、無ければ 0
	private static char addHandakuten(char c) {
		// ハ U+30CF plus 2 gives パ U+30D1.
		if (HANDAKUTEN_BASE.indexOf(c) >= 0) {
			return (char) (c + 2);
		}
		return 0;
	}
}
