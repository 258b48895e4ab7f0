/*
 * Rewrites a text file of extracted specification sentences in place so that operator expressions
 * and ruled pseudocode blocks do not disturb the later KNP parse, and afterwards puts the original
 * wording back into the KNP results. convertPreAnalyze reads every line and replaces each operator
 * expression with a fixed placeholder word, recording source and converted offsets in a
 * PseudocodeMappingTable. It then groups consecutive lines drawn with box-drawing rulers and
 * flattens each group that has an AND/OR root into plain sentences, using one PseudocodeParseInfo
 * per line and a PseudocodeItem tree. The rewritten lines overwrite the source file.
 * reverseConvert must run later on the same instance, because it reads the source lines kept in
 * originalSentence_ together with the returned table to splice the original text back into each
 * KNPParts word.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelPosition;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.model.PseudocodeMappingTable;
import jp.co.normedex.cardionspecchecker.model.PseudocodePosition;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * 擬似コードから、検査対象処理文を抽出するための前段の構文解析器.<br>
 * KNP連携のための前段処理として、疑似コード部分を置き換える.<br>
 *
 */
public class PseudocodePreAnalyzeConverter {
	/** 罫線、および罫線のように使用されている特殊文字. */
	static ArrayList<String> rulers_ = new ArrayList<String>();
	static {
		// Box-drawing characters, plus the full-width vertical bar, that count as rulers;
		// findCopyHeaderPart, parsePseudocodeLine and the tree builders test one character at a
		// time against this list.
		rulers_.add("─");
		rulers_.add("━");
		rulers_.add("│");
		rulers_.add("｜");
		rulers_.add("┃");
		rulers_.add("┌");
		rulers_.add("┏");
		rulers_.add("┐");
		rulers_.add("┓");
		rulers_.add("└");
		rulers_.add("┗");
		rulers_.add("┘");
		rulers_.add("┛");
		rulers_.add("├");
		rulers_.add("┝");
		rulers_.add("┠");
		rulers_.add("┣");
		rulers_.add("┤");
		rulers_.add("┥");
		rulers_.add("┨");
		rulers_.add("┫");
		rulers_.add("┬");
		rulers_.add("┯");
		rulers_.add("┰");
		rulers_.add("┳");
		rulers_.add("┴");
		rulers_.add("┷");
		rulers_.add("┸");
		rulers_.add("┻");
		rulers_.add("┼");
		rulers_.add("┿");
		rulers_.add("╂");
		rulers_.add("╋");
	}
	/** 全ての罫線リスト for 正規表現. */
	String allrulers_ = "[─━│｜┃┌┏┐┓└┗┘┛├┝┠┣┤┥┨┫┬┯┰┳┴┷┸┻┼┿╂╋]";
	/** 上罫線リスト for 正規表現. */
	String upperrulers_ = "┌┏┬┰┳";
	/** 下罫線リスト for 正規表現. */
	String lowerrulers_ = "└┗┴┷┻";
	/** 子供のいる罫線リスト for 正規表現. */
	String haschildrulers_ = "─━┌┏└┗├┝┠┣┬┯┰┳┴┷┸┻┼┿╂╋]";
	/** 演算子一覧. */
	String operators_  = "+-/*!=<>|＋－／＊！＝＜＞｜≠←";
	/** 検査対象処理文の抽出で非対応とする部分を、何を表す特殊文字に置き換えたかを識別するための情報を保持する定数. */
	private final int NO_PART = -1;
	/** 検査対象処理文の抽出で非対応とする部分を、何を表す特殊文字に置き換えたかを識別するための情報を保持する定数. */
	private final int COND_PART = 1;
	/** 検査対象処理文の抽出で非対応とする部分を、何を表す特殊文字に置き換えたかを識別するための情報を保持する定数. */
	private final int ACTION_PART = 2;
	/** 等号判定の種類(等しい). */
	private final int EQUAL_TYPE = 1;
	/** 等号判定の種類(等しくない). */
	private final int NOTEQUAL_TYPE = -1;
	/** 元ファイルの1文読み込みごとにカウントアップされるカウンタ. */
	int loadLineCounter_;
	/** 変換後データの行数カウンタ. */
	int lineCounter_;
	/** 元ファイルそのものの文を保持する配列. */
	ArrayList<String> originalSentence_;
	/** 多行にわたって定義されている場合、文記述部分が集約されるまでの一時的な行データ保持バンカー. */
	ArrayList<String> loadDataCache_ = new ArrayList<String>();
	/** 単一ファイルごとに読み込んだ元ファイルないの文を読み取り可能に変換し、一時的に保持するための配列. */
	ArrayList<String> singleConvData_;
	/** 疑似コードの変換情報を保持するテーブル. */
	PseudocodeMappingTable convMap_;
	/** 元ファイルの場所情報マッピングテーブル. */
	private LocationMappingTable mapTbl_;
	/** 有効にすると、もっと単純な木構造で保持するようにする. 現時点で検査対象処理文はこの構造で出力.*/
	private boolean isSimpleMode_ = true;

	/**
	 * コンストラクタ.
	 */
	public PseudocodePreAnalyzeConverter() {
	}


	/**
	 * 解析を行う.
	 *
	 * @param targetfile 変換対象ファイル
	 * @param mapTbl 付加する場所情報マッピングテーブル
	 * @return 変換情報マッピングテーブル
	 */
	public PseudocodeMappingTable convertPreAnalyze(
			File targetfile, LocationMappingTable mapTbl) {
		// Stores the location table for the paragraph and sheet checks and starts a fresh
		// conversion table; loadTargetData fills that table while converting each line on its own,
		// before any multi-line grouping.
		mapTbl_ = mapTbl;
		convMap_ = new PseudocodeMappingTable();
		singleConvData_ = loadTargetData(targetfile, convMap_);
		// A read failure yields null; the empty table is returned and the file is not rewritten.
		if (singleConvData_ == null) {
			return convMap_;
		}

		// loadLineCounter_ becomes the 1-based position of the line being passed to parseLine;
		// isSameMSWordGroup and isSameMSExcelGroup use it to look up location entries.
		loadLineCounter_ = 0;
		lineCounter_ = 0;
		Iterator<String> liter = singleConvData_.iterator();
		ArrayList<String> convdata = new ArrayList<String>();
		while(liter.hasNext()){
			loadLineCounter_++;
			// parseLine may return nothing (the line was held in the cache), the line itself, or a
			// flushed block followed by the line, so output is appended in batches.
			ArrayList<String> convres = parseLine(liter.next());
			if (convres.size() > 0) {
				convdata.addAll(convres);
				lineCounter_ += convres.size();
			}
		}
		// A ruled block that runs to the end of the file is still in the cache and has to be
		// flushed here, or its lines would be missing from the output.
		if (loadDataCache_.size() > 0) {
			ArrayList<String> convres = parseMultilinePseudocode();
			if (convres.size() > 0) {
				convdata.addAll(convres);
			}
		}
		// The converted text overwrites the source file; if writing fails the table is emptied, so
		// reverseConvert finds no mapping to apply.
		if (!saveTargetData(targetfile, convdata)) {
			convMap_.clear();
		}
		return convMap_;
	}

	/**
	 * 読み込み対象の文を保持する.
	 *
	 * @param targetfile 読み込み対象ファイル
	 * @param maptbl 単一ファイルの解析を終了した時点での変換内容を保持するテーブル
	 * @return 抽出した文
	 */
	private ArrayList<String> loadTargetData(File targetfile, PseudocodeMappingTable maptbl) {
		// Every raw line is kept in originalSentence_, which reverseConvert later indexes by
		// position, and its single-line conversion is stored at the same index; linecounter is
		// 1-based to match the keys used in the mapping table.
		ArrayList<String> result = new ArrayList<String>();
		this.originalSentence_ = new ArrayList<String>();
		try {
			InputStreamReader isreader = new InputStreamReader(
					FileUtility.createInputStream(targetfile), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
			String linedata;
			int linecounter = 0;
			while ((linedata = br.readLine()) != null) {
				originalSentence_.add(linedata);
				linecounter++;
				String convres = convertSinglePseudocode(linedata, linecounter, maptbl);
				result.add(convres);
			}
			br.close();
		}
		catch (Exception de) {
			// Any failure, IO or conversion, is logged with a message chosen by exception type and
			// turns the whole result into null; lines read before the failure stay in
			// originalSentence_.
			de.printStackTrace();
			StringBuilder msgbuilder = new StringBuilder();
			if (de instanceof IOException) {
				msgbuilder.append("元ファイルから抽出した元文" +
					"をファイルから読み込む途中でファイルIOエラーが発生しました．");
			}
			else {
				msgbuilder.append("元文に含まれる疑似コードの変換後処理に失敗しました．");
			}
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
			result = null;
		}
		return result;
	}

	/**
	 * 変換後の文を書き込む.
	 * @param targetfile 元ファイル
	 * @param convdata 書き込む変換後の文
	 * @return true:成功, false:失敗
	 */
	private boolean saveTargetData(File targetfile, ArrayList<String> convdata) {
		// Writes with the same encoding used for reading, Global.getFileEncode().
		ArrayList<String> result = new ArrayList<String>();
		try {
			int savecounter = 0;
			OutputStreamWriter oswriter = new OutputStreamWriter(
					FileUtility.createOutputStream(targetfile),
					Global.getFileEncode());
			BufferedWriter bw = new BufferedWriter(oswriter);
			Iterator<String> siter = convdata.iterator();
			while(siter.hasNext()) {
				String linedata = siter.next();
				// The character class holds an ASCII space and a tab; each becomes one full-width
				// space, so the written line keeps its character count and the offsets recorded in
				// the mapping table stay valid.
				linedata = linedata.replaceAll("[ 	]", "　");
				bw.write(linedata, 0, linedata.length());
				bw.newLine();
			}
			bw.close();
		}
		catch (Exception de) {
			de.printStackTrace();
			StringBuilder msgbuilder = new StringBuilder();
			if (de instanceof IOException) {
				msgbuilder.append("元ファイルから抽出した元文" +
					"をファイルから読み込む途中でファイルIOエラーが発生しました．");
			}
			else {
				msgbuilder.append("元文に含まれる疑似コードの変換処理に失敗しました．");
			}
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
			// Returning false makes convertPreAnalyze clear the conversion table.
			return false;
		}
		return true;
	}

	/**
	 * 単一部分を変換する.
	 *
	 * @param basestr 変換元データ
	 * @param linecounter 元データの行番号
	 * @param maptbl 変換後処理のためのマッピングテーブル
	 * @return 変換後データ
	 */
	public String convertSinglePseudocode(String basestr, int linecounter, PseudocodeMappingTable maptbl) {
		/* 文頭の罫線部分を取得 */
		String headerPart = findCopyHeaderPart(basestr);
		/* 文頭部分を除去 */
		basestr = basestr.substring(headerPart.length());
		// A line with no operator is returned unchanged; when it has a leading ruler or AND/OR
		// header, an entry holding only the header length is still recorded, because
		// reverseConvert uses that length to put the header back in front of the first KNP word.
		if (!containOperator(basestr)) {
			if (headerPart.length() > 0) {
				basestr = headerPart + basestr;
				PseudocodePosition newcodepos = new PseudocodePosition();
				newcodepos.setHeaderLength(headerPart.length());
				maptbl.add(newcodepos, linecounter);
			}
			return basestr;
		}
		// Each full-width operator or bracket maps to one ASCII character, so offsets found in
		// origstr equal offsets in the source line after its header.
		String origstr = replaceMultibyteOperator(basestr, false);
		// A space after each comma or ideographic comma makes list separators split off as tokens
		// of their own.
		String basestr2 = basestr.replace("，", "， ");
		basestr2 = basestr2.replace("、", "、 ");
		String tmpstr = replaceMultibyteOperator(basestr2);
		// null means no space-separated token is an operator, as with an unspaced a+b, so the line
		// is handled like one without operators.
		if (tmpstr == null) {
			if (headerPart.length() > 0) {
				basestr = headerPart + basestr;
				PseudocodePosition newcodepos = new PseudocodePosition();
				newcodepos.setHeaderLength(headerPart.length());
				maptbl.add(newcodepos, linecounter);
			}
			return basestr;
		}
		basestr2 = tmpstr;
		// origparts and chkparts are split from the same text; chkparts is edited as brackets move
		// between tokens, and origparts receives the same edits.
		String[] origparts = basestr2.split(" ");
		String[] chkparts = tmpstr.split(" ");
		/* 「とき」「時」「場合」を含む部分の直前までを条件部分とみなす */
		int condend = -1;
		// condend is the index of the last token before the first one containing a condition
		// marker (とき, 時 or 場合); it stays -1 when none occurs, and then every expression counts as
		// a condition. Example: tokens x, =, 1, のとき give condend 2.
		for (int i = 0; i < chkparts.length; i++) {
			if ((chkparts[i].contains("とき")) || (chkparts[i].contains("時")) ||
				(chkparts[i].contains("場合"))) {
				condend = i - 1;
				break;
			}
		}
		// The loop splits the tokens into segments in substrs, with a matching kind in psepart:
		// NO_PART for plain text, COND_PART or ACTION_PART for operator expressions; partshead is
		// the first token index of the current segment.
		StringBuilder builder = new StringBuilder();
		ArrayList<String> substrs = new ArrayList<String>();
		ArrayList<Integer> psepart = new ArrayList<Integer>();
		boolean inPseudopart = false;
		int partshead = -1;
		for (int i = 0; i < chkparts.length; i++) {
			/* 次の部分が演算子記号の場合は疑似コード部分とみなす.
			 * ただし開き口カッコで終わる部分は除く */
			if ((i + 1 < chkparts.length) &&
				(!endsWithOpenKakko(chkparts[i])) && (isOperator(chkparts[i + 1]))) {
				// Entering an expression closes the plain text gathered so far as a NO_PART
				// segment, except that a trailing run of opening brackets is moved into the
				// expression so the brackets stay with their operands.
				if (!inPseudopart) {
					/* それまでの部分を確定し、末尾の開き口カッコ以降は疑似コード部分に含める */
					String workstr = builder.toString();
					if (workstr.length() > 0) {
						// findLastOpenKakkoPos gives the start of the final bracket run: a
						// positive value splits the text, 0 means the text is all brackets and an
						// empty plain segment is recorded to keep substrs and psepart paired, -1
						// means there is no bracket.
						int pos = findLastOpenKakkoPos(workstr);
						if (pos > 0) {
							substrs.add(workstr.substring(0, pos));
						}
						else if (pos < 0) {
							substrs.add(builder.toString());
						}
						else {
							substrs.add("");
						}
						psepart.add(this.NO_PART);
						builder = new StringBuilder();
						if (pos >= 0) {
							if (builder.length() > 0) {
								builder.append(" ");
							}
							builder.append(workstr.substring(pos).trim());
						}
					}
					partshead = i + 1;
				}
				/* 数学演算子にはさまれた部分を抽出する */
				if (builder.length() > 0) {
					builder.append(" ");
				}
				// Operand and operator are taken together and i skips the operator, so an
				// expression such as x = 1 grows two tokens at a time until a token is not
				// followed by an operator.
				builder.append(chkparts[i]);
				builder.append(" ");
				builder.append(chkparts[i + 1]);
				i++;
				inPseudopart = true;
			}
			else {
				if (builder.length() > 0) {
					builder.append(" ");
				}
				builder.append(chkparts[i]);
				// A token not followed by an operator is appended as the last operand and ends the
				// current expression.
				if (inPseudopart) {
					/* 疑似コード部分の終端 */
					Integer nowmode = this.COND_PART;
					/* 条件部分より後ろであれば処理部分とみなす */
					if (condend > 0)  {
						// With condend 2, an expression ending at token 3 or later is an action,
						// one ending at token 2 or earlier a condition.
						if (i > condend) {
							nowmode = this.ACTION_PART;
						}
					}
					/* 演算子の後が)だった場合は疑似コードとみなさない */
					if (endsWithOperator(builder.toString())) {
						if (startsWithCloseKakko(chkparts[i])) {
							nowmode = this.NO_PART;
						}
					}
					inPseudopart = false;
					String workstr = chkparts[i];
					/* 口カッコだけの部分の場合は次の部分も取り込む */
					workstr = workstr.replace(")", "");
					workstr = workstr.replace("(", "");
					int offset = 0;
					if (workstr.length() == 0) {
						offset = 1;
					}
					if (i + 1 < chkparts.length) {
						/* 後ろに続く口カッコだけの部分を取り込む */
						int lastpos = i + 1;
						// Bracket-only tokens after the operand are appended to the expression;
						// lastpos stops at the first token with other content.
						for (int j = lastpos; j < chkparts.length; j++) {
							workstr = chkparts[j];
							workstr = workstr.replace(")", "");
							workstr = workstr.replace("(", "");
							if (workstr.length() > 0) {
								lastpos = j;
								break;
							}
							builder.append(" ");
							builder.append(chkparts[j]);
						}
						/* 口カッコが複数連続して現れるケースに対応 */
						for (int k = 0; k < offset; k++) {
							builder.append(" ");
							builder.append(chkparts[lastpos]);
							lastpos++;
						}
						// The leading run of closing brackets in that token, or if none its final
						// opening-bracket run, is cut off into the expression, and the token and
						// its origparts twin keep only the rest. Example: token "))の" gives pos 1,
						// so "))" joins the expression and "の" remains.
						int pos = findFirstCloseKakkoPos(chkparts[lastpos]);
						if (pos < 0) {
							/* 閉じ口カッコがない場合は開き口カッコを探す */
							pos = findLastOpenKakkoPos(chkparts[lastpos]);
						}
						if (pos >= 0) {
							String kakkostr = "";
							String reststr = "";
							String oreststr = "";
							if (pos + 1 < chkparts[lastpos].length()) {
								kakkostr = chkparts[lastpos].substring(0, pos + 1);
								oreststr = origparts[lastpos].substring(pos + 1);
								reststr = chkparts[lastpos].substring(pos + 1);

							}
							else {
								kakkostr = chkparts[lastpos];
							}
							builder.append(" ");
							builder.append(kakkostr.trim());
							chkparts[lastpos] = reststr;
							origparts[lastpos] = oreststr;
						}

						// If the remainder is an operator the expression continues: the operator
						// is appended and the outer loop resumes at the next token with
						// inPseudopart still set.
						if (isOperator(chkparts[lastpos])) {
							/* 先に進まず，このまま次のループでも判定させる */
							builder.append(" ");
							builder.append(chkparts[lastpos]);
							lastpos++;
							inPseudopart = true;
						}
						// i lands just before the first unconsumed token, because the for loop
						// increments it.
						i = lastpos - 1;
					}
					// Only a finished expression is recorded, and partshead moves to the token
					// after it.
					if (!inPseudopart) {
						psepart.add(nowmode);
						substrs.add(builder.toString());
						builder = new StringBuilder();
						partshead = i + 1;
					}
				}
			}
		}
		/* 最後に残った文字列を登録 */
		if (builder.length() > 0) {
			// Leftover text is an expression only while still inside one and not ending in an
			// operator; its kind comes from partshead against condend, as for the earlier
			// segments.
			if ((inPseudopart) && (!endsWithOperator(builder.toString()))) {
				if ((condend > 0) && (partshead > condend)) {
					psepart.add(this.ACTION_PART);
				}
				else {
					psepart.add(this.COND_PART);
				}
			}
			else {
				psepart.add(this.NO_PART);
			}
			substrs.add(builder.toString());
		}

		// Rebuilds the line: plain segments are copied, each expression becomes a fixed
		// five-character placeholder word, and every replacement records source start, source
		// length, converted start and converted length; origpos and convlen track the current
		// position in the source line and in the output, both starting after the header.
		PseudocodePosition newcodepos = null;
		int prevmode = -2;
		builder = new StringBuilder();

		int convlen = 0;
		int origpos = 0;
		int headerlen = headerPart.length();
		if (headerlen > 0) {
			builder.append(headerPart);
			convlen = headerPart.length();
			origpos = headerPart.length();
			newcodepos = new PseudocodePosition();
			newcodepos.setHeaderLength(headerPart.length());
		}
		Iterator<String> siter = substrs.iterator();
		Iterator<Integer> miter = psepart.iterator();
		while (siter.hasNext()) {
			String nowstr = siter.next();
			Integer nowmode = miter.next();
			String setwords = builder.toString();
			/* 直前が疑似コード以外の部分の場合は、全角スペースで区切る */
			if ((prevmode == this.NO_PART) && (builder.length() > 0) &&
				(!setwords.endsWith("，")) &&
				(!setwords.endsWith("、"))) {
				builder.append("　");
				convlen++;
			}
			if (nowmode != this.NO_PART) {
				if (newcodepos == null) {
					newcodepos = new PseudocodePosition();
				}
				String convstr = "疑似コード";
				// startpos is relative to origstr, which has no header; the expression's first
				// token is searched from there because spaces before it may have been dropped by
				// the split.
				int origlen = origstr.length() - (origpos - headerlen);
				int startpos = origpos - headerlen;
				String[] pseparts = nowstr.split(" ");
				int origpos2 = origstr.indexOf(pseparts[0], startpos);
				if (origpos2 > startpos) {
					startpos = origpos2;
				}

				/* 実際の元データ長を計算 */
				if (pseparts.length == 1) {
					origlen = nowstr.length();
				}
				else {
					origpos2 = startpos + pseparts[0].length();
					for (int pi = 1; pi < pseparts.length; pi++) {
						origpos2 = origstr.indexOf(pseparts[pi], origpos2);
					}
					origlen = (origpos2 + pseparts[pseparts.length - 1].length()) - startpos;
				}
				/* 後続の空白文字も疑似コード部分に含める */
				for (int di = (startpos + origlen) + 1; di < origstr.length(); di++) {
					char nowc = origstr.charAt(di);
					if ((nowc == ' ') || (nowc == '　')) {
						origlen++;
					}
					else {
						break;
					}
				}
				// origpos returns to full-line coordinates. In the example the entry is (2, 3, 2,
				// 5): source offset 2, length 3, placeholder at output offset 2, length 5, and the
				// line becomes the header, the placeholder and のとき.
				origpos = startpos + headerlen;
				newcodepos.addConvertInfo(origpos,
						origlen, convlen, convstr.length());
				builder.append(convstr);
				convlen += convstr.length();
				origpos += origlen;
			}
			else {
				// Plain segments advance both positions by their own length.
				builder.append(nowstr);
				convlen += nowstr.length();
				origpos += nowstr.length();
			}
			prevmode = nowmode;
		}
		// newcodepos stays null only when there is neither a header nor an expression, and then no
		// entry is added.
		if (newcodepos != null) {
			maptbl.add(newcodepos, linecounter);
		}
		return builder.toString();
	}

	/**
	 * 文字列の末尾が開き口カッコか.
	 *
	 * @param targetstr 検査対象文字列
	 * @return true:一致する, false:一致しない
	 */
	private boolean endsWithOpenKakko(String targetstr) {
		// Trailing spaces are ignored; ASCII and full-width opening brackets both count.
		String tmpstr = targetstr.trim();
		if ((tmpstr.endsWith("(")) || (tmpstr.endsWith("（"))) {
			return true;
		}
		return false;
	}


	/**
	 * 文字列の先頭が閉じ口カッコか.
	 *
	 * @param targetstr 検査対象文字列
	 * @return true:一致する, false:一致しない
	 */
	private boolean startsWithCloseKakko(String targetstr) {
		// Leading spaces are ignored; ASCII and full-width closing brackets both count.
		String tmpstr = targetstr.trim();
		if ((tmpstr.startsWith(")")) || (tmpstr.startsWith("）"))) {
			return true;
		}
		return false;
	}

	/**
	 * 文字列の後ろに数学演算子がついているかを確認する.
	 *
	 * @param targetstr 検査対象文字列
	 * @return true:一致する, false:一致しない
	 */
	private boolean endsWithOperator(String targetstr) {
		// Null or empty text has no last character and gives false.
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		// Only the final character is checked against operators_, so a two-character operator
		// matches through its last symbol.
		String lastchar = targetstr.substring(targetstr.length() - 1);
		if (operators_.contains(lastchar)) {
			return true;
		}
		return false;
	}

	/**
	 * 文頭の空白・罫線・AND/ORからなる部分を取得する.
	 *
	 * @param targetstr 検査対象文字列
	 * @return 文頭部分(空白だけの場合は空文字列)
	 */
	public static String findCopyHeaderPart(String targetstr) {
		// Collects the leading run of ASCII and full-width spaces, ruler characters and AND/OR
		// keywords, stopping at the first other character. Example: "│ x＝1" yields "│ ", and "AND
		// ┌ x" yields "AND ┌ ".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < targetstr.length(); i++) {
			char nowc = targetstr.charAt(i);
			if ((nowc == ' ') || (nowc == '　')) {
				builder.append(nowc);
				continue;
			}
			/* andもしくはorが出現したら、すぐ次がスペースでなくても取り込む */
			if ((nowc == 'A') || (nowc == 'O')) {
				// The keyword is matched case-insensitively after an uppercase A or O and appended
				// in uppercase; its length does not change, so callers can still cut the line by
				// the header length.
				String substr = targetstr.substring(i).toUpperCase();
				if (substr.startsWith("AND")) {
					builder.append(substr.substring(0, 3));
					i += 2;
					continue;
				}
				else if (substr.startsWith("OR")) {
					builder.append(substr.substring(0, 2));
					i += 1;
					continue;
				}
			}
			String rulerstr = String.valueOf(nowc);
			if (!rulers_.contains(rulerstr)) {
				break;
			}
			builder.append(nowc);
		}
		// A header of spaces only counts as no header, so indentation alone never creates a
		// mapping entry.
		String tmpstr = StringUtility.trimWithMultiSpace(builder.toString());
		if (tmpstr.length() == 0) {
			return tmpstr;
		}
		return builder.toString();
	}

	/**
	 * 文字列に数学演算子が含まれているかを確認する.
	 *
	 * @param targetstr 検査対象文字列
	 * @return true:一致する, false:一致しない
	 */
	private boolean containOperator(String targetstr) {
		// pass1 checks for at least one operator character; inside the first class, +-/ is a range
		// that also takes in the comma, hyphen and period.
		boolean pass1 = true;
		String tmpstr = targetstr.replaceAll("[!=+-/*<>]", "");
		tmpstr = tmpstr.replaceAll("[≠！＝＋－／＊←＜＞]", "");
		if (tmpstr.length() == targetstr.length()) {
			pass1 = false;
		}
		boolean pass2 = true;
		// pass2 accepts a line whose vertical bars, ASCII or full-width, come in a non-zero even
		// number, read as absolute-value pairs; one or three bars do not count.
		tmpstr = targetstr.replaceAll("[|｜]", "");
		int diff = targetstr.length() - tmpstr.length();
		if ((diff == 0) || (diff % 2 == 1)) {
			pass2 = false;
		}
		if ((!pass1) && (!pass2)) {
			return false;
		}
		// A line that is only an operator, or a run of adjacent characters from operators_, is not
		// treated as an expression.
		tmpstr = targetstr.trim();
		if (operators_.contains(tmpstr)) {
			return false;
		}
		return true;
	}

	/**
	 * 数学演算子記号をマルチバイト文字で
	 * 表現しているものをASCII文字そのもので表現するようにする.
	 *
	 * @param targetstr 変換対象文字列
	 * @return 変換後文字列
	 */
	private String replaceMultibyteOperator(String targetstr) {
		return replaceMultibyteOperator(targetstr, true);
	}


	/**
	 * @param targetstr 変換対象文字列
	 * @param addspace 数学演算子の周辺に空白文字を追加する場合はtrue
	 * @return 変換後文字列
	 */
	private String replaceMultibyteOperator(String targetstr, boolean addspace) {
		// Each full-width symbol becomes one ASCII character, so positions in the result match the
		// input; with addspace false that property is kept.
		String tmpstr = targetstr.replace("＋", "+");
		tmpstr = tmpstr.replace("－", "-");
		tmpstr = tmpstr.replace("／", "/");
		tmpstr = tmpstr.replace("＊", "*");
		tmpstr = tmpstr.replace("！", "!");
		tmpstr = tmpstr.replace("＝", "=");
		tmpstr = tmpstr.replace("＞", ">");
		tmpstr = tmpstr.replace("＜", "<");
		tmpstr = tmpstr.replace("（", "(");
		tmpstr = tmpstr.replace("）", ")");
		if (!addspace) {
			return tmpstr;
		}
		// Padding added at the ends by addSpace is trimmed unless the input already started or
		// ended with a space.
		String tmpstr2 = addSpace(tmpstr);
		if (!targetstr.startsWith(" ")) {
			tmpstr2 = StringUtility.leftTrim(tmpstr2);
		}
		if (!targetstr.endsWith(" ")) {
			tmpstr2 = StringUtility.rightTrim(tmpstr2);
		}

		// The spaced text is kept only when some space-separated token is an operator; otherwise
		// the result is null.
		String[] parts = tmpstr2.split(" ");
		boolean find = false;
		for (int i = 0; i < parts.length; i++) {
			if (isOperator(parts[i])) {
				find = true;
				break;
			}
		}
		if (find) {
			return tmpstr2;
		}
		return null;
	}

	/**
	 * 文字列が数学演算子記号か.
	 *
	 * @param targetstr 検査対象文字列
	 * @return true:演算子, false:演算子でない
	 */
	private boolean isOperator(String targetstr) {
		// contains tests substrings of operators_, so any run of adjacent characters from that
		// list, such as <>, also counts, besides the four listed two-character comparisons.
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		if (operators_.contains(targetstr)) {
			return true;
		}
		if ((targetstr.equals(">=")) || (targetstr.equals("<=")) ||
			(targetstr.equals("!=")) || (targetstr.equals("=="))) {
			return true;
		}
		return false;
	}

	/**
	 * 変換処理を行う.
	 *
	 * @param targetstr 変換対象文字列
	 * @param part 変換対象文字列が位置している部分
	 * @return 変換後文字列
	 */
	private String convertPseudocode(String targetstr, int part) {
		// Brackets get spaces inside them so they split as separate words, then each pair of
		// vertical bars is rewritten as the absolute value of its converted content, left to
		// right; an unmatched bar, or a bar with only spaces before it, returns the input
		// unchanged.
		StringBuilder builder = new StringBuilder();
		String workstr = targetstr.replace("(", "( ");
		workstr = workstr.replace(")", " )");
		workstr = workstr.replace(" {2,}+", " ");
		int pos = workstr.indexOf("|");
		if (pos < 0) {
			pos = workstr.indexOf("｜");
		}
		while (pos >= 0) {
			int endpos = workstr.indexOf("|", pos + 1);
			if (endpos < 0) {
				endpos = workstr.indexOf("｜", pos + 1);
			}
			if (endpos < 0) {
				return targetstr;
			}
			String prestr = workstr.substring(0, pos);
			String tmpstr = StringUtility.trimWithMultiSpace(prestr);
			if (tmpstr.length() == 0) {
				return targetstr;
			}
			/* 2つののパイプの間だけ取り出して再変換をかける */
			String poststr = "";
			if (endpos < workstr.length()) {
				poststr = workstr.substring(endpos + 1);
			}
			// The text between the bars is converted recursively with the same part, and the loop
			// then looks for the next bar in the rebuilt string.
			String absolstr = workstr.substring(pos + 1, endpos);
			workstr = prestr + "　" + convertPseudocode(absolstr, part) +
				"の絶対値" + "　" + poststr;
			pos = workstr.indexOf("|");
		}


		// Order matters: = reads as assignment only in an action part and as equality in a
		// condition part, ← is always assignment, and the remaining comparisons are tried in the
		// listed order, the first found winning.
		if (workstr.contains(" = ") && (part == this.ACTION_PART)) {
			return convertInputPseudocode(workstr, " = ");
		}
		else if (workstr.contains(" ← ")) {
			return convertInputPseudocode(workstr, " ← ");
		}
		else if (workstr.contains(" = ") && (part == this.COND_PART)) {
			return convertEqualPseudocode(workstr, " = ", this.EQUAL_TYPE);
		}
		else if (workstr.contains(" == ")) {
			return convertEqualPseudocode(workstr, " == ", this.EQUAL_TYPE);
		}
		else if (workstr.contains(" != ")) {
			return convertEqualPseudocode(workstr, " != ", this.NOTEQUAL_TYPE);
		}
		else if (workstr.contains(" ≠ ")) {
			return convertEqualPseudocode(workstr, " ≠ ", this.NOTEQUAL_TYPE);
		}
		else if (workstr.contains(" > ")) {
			return convertInequalityPseudocode(workstr, " > ");
		}
		else if (workstr.contains(" >= ")) {
			return convertInequalityPseudocode(workstr, " >= ");
		}
		else if (workstr.contains(" < ")) {
			return convertInequalityPseudocode(workstr, " < ");
		}
		else if (workstr.contains(" <= ")) {
			return convertInequalityPseudocode(workstr, " <= ");
		}
		// Text with none of these operators goes straight to arithmetic conversion.
		return convertPseudocodeImpl(workstr);
	}

	/**
	 * 入力に関する疑似コードの変換を行う.
	 *
	 * @param targetstr 変換対象文字列
	 * @param opestr 演算子
	 * @return 変換後文字列
	 */
	private String convertInputPseudocode(String targetstr, String opestr) {
		// Splits at the first occurrence of the operator; only the right side is converted, the
		// left is kept as the target. If either side is empty the input is returned.
		int pos = targetstr.indexOf(opestr);
		String leftPart = targetstr.substring(0, pos);
		String rightPart = targetstr.substring(pos + opestr.length());
		rightPart = convertPseudocodeImpl(rightPart);
		if ((leftPart.length() == 0) || (rightPart.length() == 0)) {
			return targetstr;
		}
		return leftPart + "に" + rightPart + "を代入する";
	}

	/**
	 * 等号に関する疑似コードの変換を行う.
	 *
	 * @param targetstr 変換対象文字列
	 * @param opestr 演算子
	 * @param type 等しい, 等しくない
	 * @return 変換後文字列
	 */
	private String convertEqualPseudocode(String targetstr, String opestr, int type) {
		// Both sides are converted as arithmetic and joined into an equal or not-equal sentence
		// chosen by type; an empty side returns the input.
		int pos = targetstr.indexOf(opestr);
		String leftPart = targetstr.substring(0, pos);
		String rightPart = targetstr.substring(pos + opestr.length());
		leftPart = convertPseudocodeImpl(leftPart);
		rightPart = convertPseudocodeImpl(rightPart);
		if ((leftPart.length() == 0) || (rightPart.length() == 0)) {
			return targetstr;
		}
		String result = "";
		if (type == this.EQUAL_TYPE) {
			result = leftPart + "と" + rightPart + "は等しい";
		}
		else {
			result = leftPart + "と" + rightPart + "は異なる";
		}
		return result;
	}

	/**
	 * 不等号に関する疑似コードの変換を行う.
	 *
	 * @param targetstr 変換対象文字列
	 * @param opestr 演算子
	 * @return 変換後文字列
	 */
	private String convertInequalityPseudocode(String targetstr, String opestr) {
		// The switch on the operator string picks exceeds, at least, less than or at most; an
		// unknown operator leaves the input as it was.
		int pos = targetstr.indexOf(opestr);
		String leftPart = targetstr.substring(0, pos);
		String rightPart = targetstr.substring(pos + opestr.length());
		leftPart = convertPseudocodeImpl(leftPart);
		rightPart = convertPseudocodeImpl(rightPart);
		if ((leftPart.length() == 0) || (rightPart.length() == 0)) {
			return targetstr;
		}
		String result = targetstr;
		switch(opestr) {
		case " > ":
			result = leftPart + "が" + rightPart + "を超過";
			break;
		case " >= ":
			result = leftPart + "が" + rightPart + "以上";
			break;
		case " < ":
			result = leftPart + "が" + rightPart + "未満";
			break;
		case " <= ":
			result = leftPart + "が" + rightPart + "以下";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 変換処理を行う.
	 *
	 * @param targetstr 変換対象文字列
	 * @return 変換後文字列
	 */
	private String convertPseudocodeImpl(String targetstr) {
		// Brackets are resolved first: text before the first bracket is copied, each bracketed
		// group is converted recursively with enclosing partial text saved on stack, and a group
		// that comes back unchanged is wrapped in brackets again.
		StringBuilder builder = new StringBuilder();
		ArrayList<String> stack = new ArrayList<String>();
		String workstr = StringUtility.trimWithMultiSpace(targetstr);

		/* 事前に()を解決しておく */
		int datalen = workstr.length();
		int pos = workstr.indexOf("(");
		if (pos > 0) {
			/* 開き口カッコより前はそのまま出力する */
			builder.append(workstr.substring(0, pos));
		}
		else if (pos < 0) {
			pos = 0;
		}
		int depth = 0;
		StringBuilder buffer = new StringBuilder();
		for (int i = pos; i < datalen; i++) {
			char nowc = workstr.charAt(i);
			if (nowc == '(') {
				if (depth == 0) {
					builder.append(buffer.toString());
				}
				else {
					stack.add(buffer.toString());
				}
				buffer = new StringBuilder();
				depth++;
			}
			else if (nowc == ')') {
				depth--;
				// On a closing bracket the buffer holds exactly the group's contents; when nested,
				// the converted group is appended to the outer text taken back from the stack.
				String convstr = convertPseudocodeImpl(buffer.toString());
				String convbase = StringUtility.trimWithMultiSpace(buffer.toString());
				if (convbase.equals(convstr)) {
					/* ( )も除去されているため，( )で囲む */
					convstr = "(" + convbase + ")";
				}
				buffer = new StringBuilder();
				if (depth == 0) {
					builder.append(convstr);
				}
				else {
					if (stack.size() > 0) {
						buffer.append(stack.get(stack.size() - 1));
						stack.remove(stack.size() - 1);
					}
					buffer.append(convstr);
				}
			}
			else {
				buffer.append(nowc);
			}
		}
		if (buffer.length() > 0) {
			builder.append(buffer.toString());
		}
		if (builder.length() > 0) {
			workstr = builder.toString();
		}

		// Fewer than three words cannot form a binary expression and are returned as they are.
		String[] parts = workstr.split(" ");
		if (parts.length < 3) {
			return workstr;
		}
		// A two-slot operator stack and a three-slot value stack give * and / precedence over +
		// and -: a multiplication or division is folded into the preceding value at once, while an
		// addition or subtraction waits for its right operand. Example: a * b + c becomes a and b
		// multiplied, then c added to that.
		String[] opestack = new String[2];
		String[] valstack = new String[3];
		opestack[0] = "";
		opestack[1] = "";
		valstack[0] = "";
		valstack[1] = "";
		valstack[2] = "";
		int opepos = 0;
		int valpos = 0;

		/* 数学演算子は 四則演算の "+", "-", "*", "/"のみ対応とする */
		for (int i = 0; i < parts.length; i++) {
			if (isOperator(parts[i])) {
				if (opepos == 0) {
					opestack[0] = parts[i];
					opepos = 1;
				}
				else if (isAddOrSubOperation(parts[i])) {
					/* 演算子は +, - の場合はそれまでの数値などは完結させる */
					valstack[0] = makeOperationStr(valstack[0], valstack[1], opestack[0]);
					opestack[0] = parts[i];
					valpos = 1;
					opepos = 1;
				}
				else {
					opestack[1] = parts[i];
					opepos = 2;
				}
			}
			else if (valpos == 1) {
				if (opepos <= 0) {
					return targetstr;
				}
				if (isMultiOrDivOperation(opestack[opepos - 1])) {
					/* 演算子は乗除算の場合は先行する数値などと連結させる */
					valstack[valpos - 1] = makeOperationStr(
							valstack[valpos - 1], parts[i],  opestack[opepos - 1]);
				}
				else {
					valstack[valpos] = parts[i];
					valpos++;
				}
				opepos--;
			}
			else if (valpos == 2) {
				if (opepos < 1) {
					return targetstr;
				}
				valstack[valpos - 1] = makeOperationStr(valstack[valpos - 1], parts[i], opestack[opepos - 1]);
				opepos--;
			}
			else {
				valstack[valpos] = parts[i];
				valpos++;
			}
		}
		// With two values left the pending operator joins them; with one, that value is the
		// result.
		String result = valstack[0];
		if (valpos > 1) {
			result = makeOperationStr(valstack[0], valstack[1], opestack[0]);
		}
		return result;
	}

	/**
	 * 数学演算子を含む数式を前後で空白文字を含んでいない場合は、
	 * 明示的に空白文字を追加するようにする.
	 *
	 * @param basestr 変換対象文字列
	 * @return 変換後文字列
	 */
	private String addSpace(String basestr) {
		// Pads *, |, ≠, !, =, ←, < and > with spaces, collapses repeated spaces, then rejoins
		// split two-character operators; +, - and / are not padded. Example: a>=b becomes a > = b
		// and then a >= b.
		String result = basestr.replace("*", " * ");
		result = result.replace("|", " | ");
		result = result.replace("≠", " ≠ ");
		result = result.replace("!", " ! ");
		result = result.replace("=", " = ");
		result = result.replace("←", " ← ");
		result = result.replace("<", " < ");
		result = result.replace(">", " > ");
		result = result.replaceAll(" {2,}+", " ");
		result = result.replace("! =", "!=");
		result = result.replace("> =", ">=");
		result = result.replace("< =", "<=");
		result = result.replace("= =", "==");
		result = result.replace("= >", "=>");
		result = result.replace("* =", "*=");
		result = result.replace("+ =", "+=");
		result = result.replace("- =", "-=");
		result = result.replace("/ =", "/=");
		return result;
	}

	/**
	 * 開き口カッコの位置を返す.
	 *
	 * @param workstr 対象文字列
	 * @return 開き口カッコの位置(見つからない場合は-1を返す)
	 */
	private int findLastOpenKakkoPos(String workstr) {
		// Finds the last opening bracket, then moves left over spaces and further opening brackets
		// to the start of that run. Example: "f ( (" gives 1.
		int pos = -1;
 		pos = workstr.lastIndexOf("(");
		if (pos < 0) {
 			return pos;
		}
 		for (int i = pos - 1; i >= 0; i--) {
 			char nowc = workstr.charAt(i);
			if ((nowc != ' ') && (nowc != '(')) {
 				break;
 			}
 			pos = i;
		}
		return pos;
	}

	/**
	 * 閉じ口カッコの位置を返す.
	 *
	 * @param workstr 対象文字列
	 * @return 閉じ口カッコの位置(見つからない場合は-1を返す)
	 */
	private int findFirstCloseKakkoPos(String workstr) {
		// Finds the first closing bracket, then moves right over spaces and further closing
		// brackets to the end of that run. Example: ")) x" gives 2.
		int pos = -1;
 		pos = workstr.indexOf(")");
		if (pos < 0) {
 			return pos;
		}
 		for (int i = pos + 1; i < workstr.length(); i++) {
 			char nowc = workstr.charAt(i);
			if ((nowc != ' ') && (nowc != ')')) {
 				break;
 			}
 			pos = i;
		}
		return pos;
	}

	/**
	 * 文字列が加減算の演算子記号か.
	 *
	 * @param opestr 対象文字列
	 * @return true:加減算演算子, false:その他
	 */
	private boolean isAddOrSubOperation(String opestr) {
		if ((opestr.equals("+")) || (opestr.equals("-"))) {
			return true;
		}
		return false;
	}

	/**
	 * 文字列が乗除算の演算子記号か.
	 *
	 * @param opestr 対象文字列
	 * @return true:乗除算演算子, false:その他
	 */
	private boolean isMultiOrDivOperation(String opestr) {
		if ((opestr.equals("*")) || (opestr.equals("/"))) {
			return true;
		}
		return false;
	}

	/**
	 * 数学演算子の両端の数値に対して，その多項式が意味する内容を作成する.
	 *
	 * @param operand1 被演算子
	 * @param operand2 被演算子
	 * @param operation 演算子
	 * @return 文
	 */
	private String makeOperationStr(String operand1, String operand2,
			String operation) {
		// An operator other than the four arithmetic signs gives an empty string.
		String result = "";
		if (operation.equals("+")) {
			result = operand1 + "に" + operand2 + "を加えたもの";
		}
		else if (operation.equals("-")) {
			result = operand1 + "から" + operand2 + "を引いたもの";
		}
		else if (operation.equals("*")) {
			result = operand1 + "と" + operand2 + "を掛けたもの";
		}
		else if (operation.equals("/")) {
			result = operand1 + "を" + operand2 + "で割ったもの";
		}
		return result;
	}

	/**
	 * 一行読み込み処理 (※多行にわたる疑似コードを同時に解析するための前処理も行う).
	 *
	 * @param linedata 単一の読み取り文
	 * @return 多行の疑似コードの解析を完了したデータ(存在しない場合は空データを返す)
	 */
	private ArrayList<String> parseLine(String linedata) {
		// Ruled lines accumulate in loadDataCache_; a ruled line from another paragraph or sheet
		// first flushes the earlier block, and a plain line flushes any open block before being
		// emitted, so output order follows input order.
		ArrayList<String> result = new ArrayList<String>();
		if (containRulers(linedata)) {
			if (!this.isSameGroup()) {
				result.addAll(parseMultilinePseudocode());
			}
			loadDataCache_.add(linedata);
			return result;
		}
		if (loadDataCache_.size() > 0) {
			result.addAll(parseMultilinePseudocode());
		}
		result.add(linedata);
		return result;
	}

	/**
	 * 文字列に罫線が含まれているか.
	 *
	 * @param targetstr 検査対象文字列
	 * @return true:一致する, false:一致しない
	 */
	private boolean containRulers(String targetstr) {
		// Works on the trimmed, uppercased line. It gives true when trimming plus ruler removal
		// shortens the line and the line starts with AND or OR, or its first visible character was
		// a ruler, or nothing remains; otherwise a line whose first visible character is not a
		// ruler gives false.
		String tmpstr = StringUtility.trimWithMultiSpace(targetstr);
		tmpstr = tmpstr.toUpperCase();
		if (tmpstr.length() == 0) {
			return false;
		}
		String firststr = tmpstr.substring(0, 1);
		int mode = 0;
		if (tmpstr.startsWith("AND")) {
			mode = 1;
		}
		else if (tmpstr.startsWith("OR")) {
			mode = 2;
		}
		tmpstr = tmpstr.replaceAll(allrulers_, "");
		if (tmpstr.length() < targetstr.length()) {
			tmpstr = tmpstr.replace("AND", "");
			tmpstr = tmpstr.replace("OR", "");
			if (tmpstr.length() > 0) {
				if ((mode == 1) && (!tmpstr.startsWith("AND"))) {
					return true;
				}
				if ((mode == 2) && (!tmpstr.startsWith("OR"))) {
					return true;
				}
				// If the first visible character survived the removal it was not a ruler, so the
				// line is plain text.
				String checkstr = tmpstr.substring(0, 1);
				if (firststr.equals(checkstr)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 同時に読み込んだ複数行にわたって利用された疑似コードを解析する.
	 *
	 * @return 解析後のデータ
	 */
	private ArrayList<String> parseMultilinePseudocode() {
		// Parses each cached line into a PseudocodeParseInfo and collects lines whose prefix
		// starts with AND or OR as roots; a block with no root is emitted unchanged.
		ArrayList<String> result = new ArrayList<String>();
		int mustlines = loadDataCache_.size();
		ArrayList<Integer> rootposlist = new ArrayList<Integer>();
		PseudocodeParseInfo[] parseinfo = new PseudocodeParseInfo[loadDataCache_.size()];
		int pos = 0;
		int rootpos = -1;
		String rootkey = "";
		Iterator<String> liter = loadDataCache_.iterator();
		while(liter.hasNext()) {
			String nowline = liter.next();
			parseinfo[pos] = parsePseudocodeLine(nowline);
			String condkey = parseinfo[pos].getCondString();
			if (condkey.startsWith("AND")) {
				rootkey  = "AND";
				rootposlist.add(pos);
				rootpos = pos;
			}
			else if (condkey.startsWith("OR")) {
				rootkey  = "OR";
				rootposlist.add(pos);
				rootpos = pos;
			}
			pos++;
		}
		// Clearing the cache, here and below, is what ends the block; parseLine and
		// convertPreAnalyze rely on it.
		if (rootpos < 0) {
			liter = loadDataCache_.iterator();
			while(liter.hasNext()) {
				result.add(liter.next());
			}
			loadDataCache_.clear();
			return result;
		}

		/* 先頭の開き罫線の位置が同じ基準に見えるようにするための前処理 */
		arrangeRulerPosition(parseinfo);
		// Each root builds a tree whose leaves become output sentences; in simple mode the start
		// position is not used and the whole block is read for each root.
		for (int i = 0; i < rootposlist.size(); i++) {
			int nowpos = rootposlist.get(i);
			String condkey = parseinfo[nowpos].getCondString();
			if (condkey.startsWith("AND")) {
				rootkey  = "AND";
			}
			else if (condkey.startsWith("OR")) {
				rootkey  = "OR";
			}
			PseudocodeItem rootitem = new PseudocodeItem(rootkey);
			rootitem.converter_ = this;
			parsePseudocodeImpl(rootitem, parseinfo, rootpos, 1);
			ArrayList<String> substr = generateCodeSentence(rootitem);
			result.addAll(substr);
		}
		setLocationMap(result, 0);
		loadDataCache_.clear();
		/* 読み込んだ元行数と同じになるようにここで空文字行を増やしておく */
		int addline = mustlines - result.size();
		for (int i = 0; i < addline; i++) {
			result.add("");
		}
		return result;
	}


	/**
	 * 多行の疑似コードで利用されている罫線が，左右に少しずれている場合、
	 * それを整列させる.
	 *
	 * @param targetlist 検査対象文字列
	 */
	private void arrangeRulerPosition(PseudocodeParseInfo[] targetlist) {
		// lastpos becomes the largest byte column of a first ruler among lines that have any
		// ruler.
		int lastpos = 0;
		/* まず最も右位置の開き罫線を確定する */
		for (int i = 0; i < targetlist.length; i++) {
			if ((targetlist[i].depth_ > 0) &&
					(lastpos < targetlist[i].rulerbytepos_[0])) {
				lastpos = targetlist[i].rulerbytepos_[0];
			}
		}

		ArrayList<Integer> rootlist = new ArrayList<Integer>();
		for (int i = 0; i < targetlist.length; i++) {
			if (targetlist[i].depth_ > 0) {
				// A shifted line gets diff spaces after its leading AND/OR keyword, or at the
				// start, and its header length and every ruler column move by the same amount so
				// they still match the text.
				int diff = targetlist[i].rulerbytepos_[0] - lastpos;
				if (diff > 0) {
					targetlist[i].headLen_ += diff;
					for (int j = 0; j < targetlist[i].rulerpos_.length; j++) {
						targetlist[i].rulerpos_[j] += diff;
					}
					for (int j = 0; j < targetlist[i].rulerbytepos_.length; j++) {
						targetlist[i].rulerbytepos_[j] += diff;
					}
					String addstr = StringUtility.createSpaceString(diff);
					String prevstr = "";
					String poststr = targetlist[i].targetStr_;
					String tmpstr = targetlist[i].targetStr_.trim();
					if (tmpstr.startsWith("AND")) {
						int pos = poststr.indexOf("AND");
						prevstr = poststr.substring(0, pos + 3);
						poststr = poststr.substring(pos + 3);
					}
					else if (tmpstr.startsWith("OR")) {
						int pos = poststr.indexOf("OR");
						prevstr = poststr.substring(0, pos + 2);
						poststr = poststr.substring(pos + 2);
					}
					targetlist[i].targetStr_ = prevstr + addstr + poststr;
					// Lines whose second prefix slot is AND or OR are collected for
					// arrangeRulerPositionImpl.
					String[] rulerparts = targetlist[i].getCondString().split(",");
					String nextkey = StringUtility.trimWithMultiSpace(rulerparts[1]);
					if ((nextkey.equals("AND")) || (nextkey.equals("OR"))) {
						rootlist.add(i);
					}
				}
			}
		}
		for (int i = 0; i < rootlist.size(); i++) {
			arrangeRulerPositionImpl(targetlist, rootlist.get(i), 2);
		}
	}

	/**
	 * 下位階層の罫線位置を整列させる. 現在は何も行わない.
	 *
	 * @param targetlist 検査対象文字列
	 * @param stpos 検索開始位置
	 * @param depth 検索開始深度
	 */
	private void arrangeRulerPositionImpl(PseudocodeParseInfo[] targetlist,
			int stpos, int depth) {
	}

	/**
	 * 単独の疑似コード文から構造を解析する.
	 *
	 * @param targetstr 検査対象文字列
	 * @return 解析後のデータ
	 */
	private PseudocodeParseInfo parsePseudocodeLine(String targetstr) {
		// Scans the header: spaces and rulers add to headlen, a ruler after a space or at the
		// start opens a new level, records its column and adds " ," to the prefix, and AND/OR in
		// any case, with something after it, adds the keyword. Example: "AND ┌ x" gives prefix
		// "AND ,", header length 6, depth 1 and ruler column 4.
		PseudocodeParseInfo result = new PseudocodeParseInfo(targetstr);
		int headlen = 0;
		StringBuilder condstr = new StringBuilder();
		int depth = 0;
		// Room for up to ten ruler columns; unused slots stay -1.
		int[] offsets = new int[10];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = -1;
		}
		int opos = 0;
		char prevc = ' ';
		char clist[] = targetstr.toCharArray();
		for (int i = 0; i < clist.length; i++) {
			if ((clist[i] == ' ') || (clist[i] == '　')) {
				headlen++;
				prevc = ' ';
				continue;
			}
			if (rulers_.contains(String.valueOf(clist[i]))) {
				/* 罫線文字もヘッダ文字とみなし、空白の直後の罫線で階層を数える */
				headlen++;
				if (prevc == ' ') {
					offsets[opos++] = i;
					depth++;
					condstr.append(" ,");
				}
				// Keeping the ruler as prevc makes adjacent rulers such as ┌─ count as one level.
				prevc = clist[i];
				continue;

			}
			/* 条件文の先頭 */
			if (((clist[i] == 'a') || (clist[i] == 'A')) &&
			    (i + 3 < clist.length)) {
				prevc = ' ';
				String convcond = targetstr.substring(i, i + 3).toUpperCase();
				if (convcond.equals("AND")) {
					condstr.append("AND");
					headlen += 3;
					i += 2;
					continue;
				}
			}
			if (((clist[i] == 'o') || (clist[i] == 'O')) &&
				(i + 2 < clist.length)) {
				prevc = ' ';
				String convcond = targetstr.substring(i, i + 2).toUpperCase();
				if (convcond.equals("OR")) {
					condstr.append("OR");
					headlen += 2;
					i += 1;
					continue;
				}
			}
			break;
		}
		// setDepth has to run before setRulerPos, since it allocates the arrays setRulerPos fills.
		result.setHeaderLength(headlen);
		result.setDepth(depth);
		result.setCondString(condstr.toString());
		result.setRulerPos(offsets);
		return result;
	}

	/**
	 * 実際に疑似コードツリーを構築する.
	 *
	 * @param parentitem 分岐対象アイテム
	 * @param parseinfo 元データ解析情報
	 * @param stpos 開始位置
	 * @param depth 疑似コードの階層(1始まり)
	 */
	private void parsePseudocodeImpl(PseudocodeItem parentitem,
			PseudocodeParseInfo[] parseinfo, int stpos, int depth) {
		// isSimpleMode_ is never changed from true in this class, so the flat
		// parsePseudocodeSimple path is taken; the rest builds a nested tree from ruler ranges.
		if (isSimpleMode_) {
			parsePseudocodeSimple(parentitem, parseinfo);
			return;
		}
		// The lines between the upper and lower ruler at this depth form the range; a missing edge
		// ends this level.
		int[] result = getCodeRange(parseinfo, stpos, depth);
		if ((result[0] < 0) || (result[1] < 0)) {
			return;
		}
		int[] baserulerpos = parseinfo[stpos].getRulerBytePos();
		for (int i = result[0]; i <= result[1]; i++) {
			String nowkey = parseinfo[i].getTargetStr();
			/* 先頭の罫線文字を削除 */
			nowkey = nowkey.substring(parseinfo[i].getHeaderLength()).trim();
			/* 深さの補正を行う */
			if (depth > 1) {
				// Lines lacking outer rulers are given the base line's columns first, so their
				// depth compares with the base.
				parseinfo[i].correctDepth(baserulerpos, depth);
			}
			// An empty line within the range is kept as a full-width space line on the last leaf.
			if ((nowkey.length() == 0) && (parseinfo[i].getDepth() <= depth)) {
				/* 空行も関係している場合があるため、親の最後にくっつけてやる */
				PseudocodeItem lastchild = parentitem.getLastChild();
				if (lastchild == null) {
					lastchild = new PseudocodeItem(nowkey);
					lastchild.converter_ = this;
					parentitem.addChild(lastchild);
				}
				lastchild.addNewLineToLastLeaf("　");
				continue;
			}

			/* 新しい木構造を構築 */
			PseudocodeItem newchild = new PseudocodeItem(nowkey);
			newchild.converter_ = this;

			if (parseinfo[i].getDepth() > depth) {
				/* 子供の階層が現れた場合 */
				String constr = parseinfo[i].getCondString();
				String[] parts = constr.split(",");
				// The prefix slot for the next level tells whether this line opens an AND/OR
				// branch.
				String condkey = StringUtility.trimWithMultiSpace(parts[depth]);
				if ((condkey.equals("AND")) || (condkey.equals("OR"))) {
					/* AND/ORの記述であるか、条件部分の構文を確認 */
					String allstr = parseinfo[i].getTargetStr();
					/* 条件部の終端の罫線位置 */
					String precond = allstr.substring(0, parseinfo[i].getRulerPos(depth + 1));
					int pos = precond.lastIndexOf(condkey);
					if (pos > 0) {
						precond = StringUtility.trimWithMultiSpace(precond.substring(0, pos));
					}
					String lastRuler = precond.substring(precond.length() - 1);
					// If the condition part ends in a ruler that opens no branch, the lines form a
					// standalone box joined onto the previous item, and i jumps to the box's last
					// line.
					if ((allrulers_.contains(lastRuler)) &&
						(!haschildrulers_.contains(lastRuler))) {
						PseudocodeItem lastchild = parentitem.getLastChild();
						i = makeStandalonePseudocodes(parseinfo, i, depth + 1, lastchild);
						newchild = null;
					}
					else {
						newchild.setKeyword(condkey);
						parsePseudocodeImpl(newchild, parseinfo, i, depth + 1);
					}
				}
				else {
					newchild = null;
				}
			}
			else {
				/* 同じ階層の場合 */
				String headerpart = StringUtility.rightTrim(
					parseinfo[i].getTargetStr().substring(0, parseinfo[i].getHeaderLength()));
				// A same-level line whose header ends in a plain vertical or closing ruler
				// continues the previous item.
				String lastRuler = headerpart.substring(headerpart.length() - 1);
				if ((allrulers_.contains(lastRuler)) &&
					(!haschildrulers_.contains(lastRuler))) {
					PseudocodeItem lastchild = parentitem.getLastChild();
					lastchild.addNewLineToLastLeaf(nowkey);
					newchild = null;
				}
			}
			if (newchild != null) {
				parentitem.addChild(newchild);
			}
		}
	}

	/**
	 * 階層を考慮せず、全行から単純な木構造を構築する.
	 * @param parentitem 分岐対象アイテム
	 * @param parseinfo 元データ解析情報
	 */
	private void parsePseudocodeSimple(PseudocodeItem parentitem, PseudocodeParseInfo[] parseinfo) {
		// Every line becomes either a new child of the root or a continuation of the last child,
		// regardless of depth.
		for (int i = 0; i < parseinfo.length; i++) {
			String nowkey = parseinfo[i].getTargetStr();
			/* 先頭の罫線文字を削除 */
			nowkey = nowkey.substring(parseinfo[i].getHeaderLength()).trim();
			// A line with no text after its header adds a full-width space line to the last leaf,
			// creating an empty child first if needed; on the first line only the child is
			// created.
			if (nowkey.length() == 0) {
				PseudocodeItem lastchild = parentitem.getLastChild();
				if (lastchild == null) {
					lastchild = new PseudocodeItem(nowkey);
					lastchild.converter_ = this;
					parentitem.addChild(lastchild);
				}
				if (i > 0) {
					lastchild.addNewLineToLastLeaf("　");
				}
				continue;
			}
			/* 同じ階層の場合 */
			String headerpart = StringUtility.rightTrim(
				parseinfo[i].getTargetStr().substring(0, parseinfo[i].getHeaderLength()));
			String lastRuler = headerpart.substring(headerpart.length() - 1);
			// A header ending in a ruler outside haschildrulers_, such as │ or ┐, marks a
			// continuation line; any other ending, including an AND/OR keyword, starts a new
			// child.
			if ((allrulers_.contains(lastRuler)) &&
				(!haschildrulers_.contains(lastRuler))) {
				PseudocodeItem lastchild = parentitem.getLastChild();
				lastchild.addNewLineToLastLeaf(nowkey);
			}
			else {
				/* 新しい木構造を構築 */
				PseudocodeItem newchild = new PseudocodeItem(nowkey);
				newchild.converter_ = this;
				parentitem.addChild(newchild);
			}
		}
	}

	/**
	 * 指定深度に該当する罫線の範囲を取得する.
	 *
	 * @param parseinfo 元データ解析情報
	 * @param stpos 検索開始位置
	 * @param depth 検索開始深度
	 * @return 範囲の開始行と終了行(見つからない場合は-1)
	 */
	private int[] getCodeRange(PseudocodeParseInfo[] parseinfo, int stpos, int depth) {
		// Returns the nearest line at or above stpos whose closest ruler at this depth is an upper
		// corner or upper tee, and the nearest at or below with a lower one; -1 marks an edge not
		// found.
		int[] result = new int[2];
		result[0] = -1;
		result[1] = -1;
		// Ruler byte positions count each wider character as two bytes, the same as
		// charPos2BytePos.
		int keyheadlen = parseinfo[stpos].getRulerBytePos(depth);
		// When the start line has no ruler at this depth, the header's byte width is used instead.
		if (keyheadlen < 0) {
			keyheadlen = parseinfo[stpos].getHeaderLength();
			String tmpstr = parseinfo[stpos].getTargetStr().substring(0, keyheadlen);
			keyheadlen = 0;
			for (int i = 0; i < tmpstr.length(); i++) {
				// getBytes uses the platform default charset to size each character.
				keyheadlen += Math.min(2, String.valueOf(tmpstr.charAt(i)).getBytes().length);
			}
		}
		int keypos = -1;
		char keychar = 0;
		parseinfo[stpos].getRulerBytePos();
		for (int i = stpos; i >= 0; i--) {
			keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
			keychar = parseinfo[i].getTargetStr().charAt(keypos);
			if (upperrulers_.contains(String.valueOf(keychar))) {
				result[0] = i;
				break;
			}
		}
		for (int i = stpos; i < parseinfo.length; i++) {
			keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
			keychar = parseinfo[i].getTargetStr().charAt(keypos);
			if (lowerrulers_.contains(String.valueOf(keychar))) {
				result[1] = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 上罫線から下罫線までの範囲の行を、指定項目のキーワードに改行区切りで連結する.
	 *
	 * @param parseinfo 元データ解析情報
	 * @param stpos 検索開始位置
	 * @param depth 検索開始深度
	 * @param additem 連結先の項目
	 * @return 処理を終えた最終行の位置
	 */
	private int makeStandalonePseudocodes(PseudocodeParseInfo[] parseinfo,
			int stpos, int depth, PseudocodeItem additem) {
		// Finds the box around stpos as getCodeRange does, then copies each of its lines from just
		// after the parent level's ruler column and appends them, newline separated, to additem's
		// keyword. Returns lowerpos so the caller skips the box lines, or stpos when an edge is
		// missing.
		int upperpos = -1;
		int lowerpos = -1;
		int keyheadlen = parseinfo[stpos].getHeaderLength();
		int keypos = -1;
		char keychar = 0;
		parseinfo[stpos].getRulerBytePos();
		for (int i = stpos; i >= 0; i--) {
			keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
			keychar = parseinfo[i].getTargetStr().charAt(keypos);
			if (upperrulers_.contains(String.valueOf(keychar))) {
				upperpos = i;
				break;
			}
		}
		for (int i = stpos; i < parseinfo.length; i++) {
			keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
			keychar = parseinfo[i].getTargetStr().charAt(keypos);
			if (lowerrulers_.contains(String.valueOf(keychar))) {
				lowerpos = i;
				break;
			}
		}
		if ((upperpos < 0) || (lowerpos < 0)) {
			return stpos;
		}
		/* 一つ上の階層の罫線位置より後ろを取り出す */
		int offsetbytes = parseinfo[stpos].getRulerBytePos(depth - 1);
		StringBuilder builder = new StringBuilder();
		for (int i = upperpos; i <= lowerpos; i++) {
			String nowkey = parseinfo[i].getTargetStr();
			// The byte column is turned into a character index per line, since lines may mix wide
			// characters differently.
			int strpos = parseinfo[i].bytePos2CharPos(offsetbytes) + 1;
			nowkey = nowkey.substring(strpos);
			builder.append(nowkey);
			if (i != lowerpos) {
				builder.append("\n");
			}
		}
		String newkey = additem.getKeyword() + "\n" + builder.toString();
		additem.setKeyword(newkey);
		return lowerpos;
	}

	/**
	 * 同じMS-Wordのパラグラフ、または同じExcel計算書の同じシートで
	 * 記載されている文かを判定する.
	 *
	 * @return true:同じ, false:異なる
	 */
	private boolean isSameGroup() {
		// An empty cache has no earlier group to differ from; table types other than Word and
		// Excel are treated as one group.
		if (loadDataCache_.size() == 0) {
			return true;
		}
		if (mapTbl_ instanceof MSWordMappingTable) {
			return isSameMSWordGroup();
		}
		else if (mapTbl_ instanceof MSExcelMappingTable) {
			return isSameMSExcelGroup();
		}
		return true;
	}

	/**
	 * 同じMS-Wordのパラグラフで記載されている文かを判定する.
	 *
	 * @return true:同じ, false:異なる
	 */
	private boolean isSameMSWordGroup() {
		// The first cached line sits at loadLineCounter_ minus the cache size and the current line
		// at loadLineCounter_. They belong together when both third location elements end in the
		// odd_sentencePost label, or neither does and they are equal.
		MSWordPosition firstpos = ((MSWordMappingTable)mapTbl_).get(loadLineCounter_ - loadDataCache_.size());
		MSWordPosition currentpos = ((MSWordMappingTable)mapTbl_).get(loadLineCounter_);
		String[] firstloc = firstpos.getPosition();
		String[] currentloc = currentpos.getPosition();
		String postkey = Resource.getInstance().getLabel("odd_sentencePost");
		if (firstloc[2].endsWith(postkey)) {
			if (currentloc[2].endsWith(postkey)) {
				return true;
			}
		}
		else {
			if ((!currentloc[2].endsWith(postkey)) &&
				(firstloc[2].equals(currentloc[2]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 同じExcel計算書の同じシートで記載されている文かを判定する.
	 *
	 * @return true:同じ, false:異なる
	 */
	private boolean isSameMSExcelGroup() {
		// Lines belong together when the first two location elements match.
		MSExcelPosition firstpos = ((MSExcelMappingTable)mapTbl_).get(loadLineCounter_ - loadDataCache_.size());
		MSExcelPosition currentpos = ((MSExcelMappingTable)mapTbl_).get(loadLineCounter_);
		String[] firstloc = firstpos.getPosition();
		String[] currentloc = currentpos.getPosition();
		if ((firstloc[0].equals(currentloc[0])) &&
			(firstloc[1].equals(currentloc[1]))) {
			return true;
		}
		return false;
	}

	/**
	 * 解析後の行データに場所情報を対応付ける. 現在は何も行わない.
	 *
	 * @param linedatas KNPが統合する予定のパラグラフ文データ
	 * @param offset 行開始位置
	 */
	private void setLocationMap(ArrayList<String> linedatas, int offset) {
	}

	/**
	 * アイテムツリーから実際に文を取得する
	 * (取得時に新たな罫線文字が出現した場合は、追加のツリーを作成する).
	 *
	 * @param rootitem 最上位アイテム
	 * @return 文データ
	 */
	private ArrayList<String> generateCodeSentence(PseudocodeItem rootitem) {
		// The root's own AND/OR keyword is not emitted; only the leaves produce sentences.
		return rootitem.generateSentence(true);
	}

	/**
	 * 同時に読み込んだ複数行にわたって利用された
	 * 疑似コードを解析する.
	 *
	 * @param basecode 疑似コードデータ
	 * @return 解析後のデータ
	 */
	private ArrayList<String> parseMultilinePseudocode(ArrayList<String> basecode) {
		// Used for ruled lines found again inside a leaf: the same root detection and tree
		// building, but the input list is left as is, rulers are not arranged, no padding is
		// added, and lines pass through when there is no root or the last root is on the first
		// line.
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<Integer> rootposlist = new ArrayList<Integer>();
		PseudocodeParseInfo[] parseinfo = new PseudocodeParseInfo[basecode.size()];
		int pos = 0;
		int rootpos = -1;
		String rootkey = "";
		Iterator<String> liter = basecode.iterator();
		while(liter.hasNext()) {
			String nowline = liter.next();
			parseinfo[pos] = parsePseudocodeLine(nowline);
			String condkey = parseinfo[pos].getCondString();
			if (condkey.startsWith("AND")) {
				rootkey  = "AND";
				rootposlist.add(pos);
				rootpos = pos;
			}
			else if (condkey.startsWith("OR")) {
				rootkey  = "OR";
				rootposlist.add(pos);
				rootpos = pos;
			}
			pos++;
		}
		if (rootpos <= 0) {
			liter = basecode.iterator();
			while(liter.hasNext()) {
				result.add(liter.next());
			}
			return result;
		}

		for (int i = 0; i < rootposlist.size(); i++) {
			int nowpos = rootposlist.get(i);
			String condkey = parseinfo[nowpos].getCondString();
			if (condkey.startsWith("AND")) {
				rootkey  = "AND";
			}
			else if (condkey.startsWith("OR")) {
				rootkey  = "OR";
			}
			PseudocodeItem rootitem = new PseudocodeItem(rootkey);
			rootitem.converter_ = this;
			parsePseudocodeImpl(rootitem, parseinfo, rootpos, 1);
			ArrayList<String> substr = generateCodeSentence(rootitem);
			result.addAll(substr);
		}
		return result;
	}

	/**
	 * 解析結果の逆変換を行う. 解析時点で文字列が置換された分について、元に戻す.
	 *
	 * @param outputKnpResult KNP解析結果
	 * @param convTbl マッピングテーブル
	 */
	public void reverseConvert(ArrayList<DocumentChecker.KNPResult> outputKnpResult,
			PseudocodeMappingTable convTbl) {
		// Walks the KNP results in step with the source lines, 1-based, stopping after the last
		// line read by loadTargetData; lines with no mapping or no parts are left as they are.
		int linecounter = 0;
		Iterator<DocumentChecker.KNPResult> diter = outputKnpResult.iterator();
		while (diter.hasNext()) {
			DocumentChecker.KNPResult nowresult = diter.next();
			linecounter++;
			if (linecounter > this.originalSentence_.size()) {
				break;
			}
			PseudocodePosition nowconvpos = convTbl.get(linecounter);
			if (nowconvpos == null) {
				continue;
			}
			ArrayList<KNPParts> parts = nowresult.getParts();
			if (parts.size() == 0) {
				continue;
			}
			String origstr = this.originalSentence_.get(linecounter - 1);
			// If KNP's sentence lost the header, it is prefixed to the first part's word, word
			// part and base form, so part offsets include the header again, as the converted
			// offsets in the table do.
			if (nowconvpos.getHeaderLength() > 0) {
				String headerstr = origstr.substring(0, nowconvpos.getHeaderLength());
				String fullstr = nowresult.getFullSentence();
				if (!fullstr.startsWith(headerstr)) {
					KNPParts firstpart = parts.get(0);
					ArrayList<String> wparts = firstpart.getWordParts();
					String firstword = headerstr + wparts.get(0);
					wparts.set(0, firstword);
					wparts = firstpart.getWordPartBases();
					firstword = headerstr + wparts.get(0);
					wparts.set(0, firstword);
					String fullword = firstpart.getWord();
					fullword = headerstr + fullword;
					firstpart.setWord(fullword);
				}
			}
			Iterator<KNPParts> piter = parts.iterator();
			KNPParts nowpart = piter.next();
			int lastpartlen = nowpart.getWord().length();
			int nowpos = 0;
			// Each entry is (source start, source length, converted start, converted length).
			// Example: (2, 3, 2, 5) takes source characters 2 to 4, the original full-width text,
			// and asks the part covering converted offset 2 to replace 5 characters there.
			int convnum = nowconvpos.getConvertNum();
			int offset = 0;
			for (int i = 0; i < convnum; i++) {
				int[] convinfo = nowconvpos.getConvertInfo(i);
				if (convinfo[0] == -1) {
					break;
				}
				String origpart = "";
				// A source slice running past the end of the line is clipped.
				if (origstr.length() <= convinfo[0] + convinfo[1]) {
					origpart = origstr.substring(convinfo[0]);
				}
				else {
					origpart = origstr.substring(convinfo[0], convinfo[0] + convinfo[1]);
				}
				// Parts are skipped while they end at or before the converted start; nowpos is the
				// converted offset where the current part begins.
				while(nowpos + lastpartlen <= convinfo[2]) {
					if (piter.hasNext()) {
						nowpos += lastpartlen;
						nowpart = piter.next();
						lastpartlen = nowpart.getWord().length();
						offset = 0;
					}
					else {
						break;
					}
				}
				nowpart.convertWord(convinfo[2] - nowpos + offset, convinfo[3], origpart);
				// offset carries the length change of the last replacement within the same part,
				// so a later placeholder in that part is found at its shifted position; moving to
				// a new part resets it. In the example offset becomes 3 - 5 = -2.
				offset = origpart.length() - convinfo[3];
			}
		}
	}

	/**
	 * 疑似コード1行分の解析情報を保持するクラス.
	 */
	private class PseudocodeParseInfo {
		/**
		 * Defaults are replaced by parsePseudocodeLine; rulerpos_ and rulerbytepos_ stay null
		 * until setDepth runs.
		 */
		int depth_ = 1;
		int headLen_ = 0;
		int[] rulerpos_ = null;
		int[] rulerbytepos_ = null;
		String condStr_ = "";
		/** 解析対象の行文字列. */
		String targetStr_;
		PseudocodeParseInfo(String targetstr) {
			targetStr_ = targetstr;
		}
		void setDepth(int depth) {
			this.depth_ = depth;
			this.rulerpos_ = new int[depth];
			this.rulerbytepos_ = new int[depth];
			for (int i = 0; i < this.rulerpos_.length; i++) {
				this.rulerpos_[i] = -1;
				this.rulerbytepos_[i] = -1;
			}
		}
		int getDepth() {
			return this.depth_;
		}
		void setHeaderLength(int len) {
			this.headLen_ = len;
		}
		int getHeaderLength() {
			return this.headLen_;
		}
		void setCondString(String condstr) {
			this.condStr_ = condstr;
		}
		String getCondString() {
			return this.condStr_;
		}
		String getTargetString() {
			return this.targetStr_;
		}

		/**
		 * @param pos 文字列先頭からの文字位置.(ゼロ開始)
		 * @return 既定の文字コードに変換後の先頭からのバイト位置(ゼロ開始)
		 */
		int charPos2BytePos(int pos) {
			if ((pos < 0) || (targetStr_.length() <= pos)) {
				return -1;
			}
			if (pos == 0) {
				return 0;
			}
			// Counts each character as one byte, or two when wider, the same way as
			// bytePos2CharPos().
			int counter = 0;
			for (int i = 0; i < pos; i++) {
				int nownum = String.valueOf(targetStr_.charAt(i)).getBytes().length;
				if (nownum > 1) {
					nownum = 2;
				}
				counter += nownum;
			}
			return counter;
		}
		/**
		 * @param pos 先頭からのバイト位置.(ゼロ開始、マルチバイト文字は2バイトとして数える)
		 * @return 文字列先頭からの文字位置.(ゼロ開始)
		 */
		int bytePos2CharPos(int pos) {
			if (pos < 0) {
				return -1;
			}
			if (pos == 0) {
				return 0;
			}
			int counter = 0;
			char[] chars = targetStr_.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int nownum = String.valueOf(chars[i]).getBytes().length;
				if (nownum > 1) {
					nownum = 2;
				}
				if (counter + nownum > pos) {
					return i;
				}
				counter += nownum;
			}
			return -1;
		}
		void setRulerPos(int[] pos) {
			// Copies only as many columns as the depth allows and derives each byte column from
			// its character column.
			for (int i = 0; (i < pos.length) && (i < this.rulerpos_.length); i++) {
				this.rulerpos_[i] = pos[i];
				this.rulerbytepos_[i] = charPos2BytePos(pos[i]);
			}
		}
		int[] getRulerPos() {
			return this.rulerpos_;
		}
		int[] getRulerBytePos() {
			return this.rulerbytepos_;
		}
		int getRulerPos(int depth) {
			// depth is 1-based; a level beyond this line's rulers gives -1.
			depth--;
			if (depth >= rulerpos_.length) {
				return -1;
			}
			return rulerpos_[depth];
		}
		int getRulerBytePos(int depth) {
			depth--;
			if (depth >= rulerbytepos_.length) {
				return -1;
			}
			return rulerbytepos_[depth];
		}
		int getNearRulerPos(int depth, int headlen) {
			// Starts at the requested level, clamped to the deepest one, and moves to shallower
			// levels while the ruler column lies more than one past headlen, returning the first
			// column within that bound or the outermost one.
			depth--;
			if (depth >= rulerpos_.length) {
				depth = rulerpos_.length - 1;
			}
			while ((depth > 0) && (rulerpos_[depth] > headlen + 1)) {
				depth--;
			}
			return rulerpos_[depth];
		}
		int getNearRulerBytePos(int depth, int headlen) {
			depth--;
			if (depth >= rulerpos_.length) {
				depth = rulerpos_.length - 1;
			}
			while ((depth > 0) && (rulerbytepos_[depth] > headlen + 1)) {
				depth--;
			}
			return rulerpos_[depth];
		}
		/**
		 * 基準行の罫線位置に合わせて深さを補正する.
		 *
		 * @param baserulerbytepos 基準行の罫線のバイト位置
		 * @param depth 補正する深さ
		 */
		void correctDepth(int[] baserulerbytepos, int depth) {
			// Counts the base levels lying left of this line's next ruler and inserts them before
			// its own columns, with matching " ," prefix slots. Example: base byte columns [2, 6],
			// depth 2, own [6]: 2 is left of 6 so neednum is 1, 6 matches, and the line ends with
			// columns [2, 6], one more prefix slot and depth 2.
			int neednum = 0;
			int mypos = 0;
			int lastmatchpos = -1;
			int chkdepth = depth;
			if (chkdepth < 0) {
				chkdepth = baserulerbytepos.length;
			}
			for (int i = 0; i < chkdepth; i++) {
				if (baserulerbytepos[i] >= this.rulerbytepos_[mypos]) {
					mypos++;
					lastmatchpos = mypos;
				}
				else {
					neednum++;
				}
			}
			if (neednum == 0) {
				return;
			}
			StringBuilder builder = new StringBuilder();
			int[] newbval = new int[neednum + this.rulerpos_.length];
			int[] newval = new int[neednum + this.rulerpos_.length];
			for (int i = 0; i < depth; i++) {
				newbval[i] = baserulerbytepos[i];
				newval[i] = bytePos2CharPos(baserulerbytepos[i]);
			}
			for (int i = 0; i < neednum; i++) {
				builder.append(" ,");
			}
			int stpos = depth - neednum;
			for (int i = stpos; i < this.rulerpos_.length; i++) {
				newval[i + neednum] = this.rulerpos_[i];
				newbval[i + neednum] = this.rulerbytepos_[i];
			}
			this.rulerpos_ = newval;
			this.rulerbytepos_ = newbval;
			this.condStr_ = builder.toString() + this.condStr_;
			this.depth_ += neednum;
		}

		String getTargetStr() {
			return this.targetStr_;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(" PSECode line, depth[");
			builder.append(this.depth_);
			builder.append("]");
			builder.append(" headlen[");
			builder.append(this.headLen_);
			builder.append("]");
			builder.append(" condStr[");
			builder.append(this.condStr_);
			builder.append("]");
			builder.append(" rulerPos[");
			for (int i = 0; i < this.rulerpos_.length; i++) {
				builder.append(this.rulerpos_[i]);
				builder.append(",");
			}
			builder.append("]");
			builder.append(" rulerBytePos[");
			for (int i = 0; i < this.rulerbytepos_.length; i++) {
				builder.append(this.rulerbytepos_[i]);
				builder.append(",");
			}
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * 疑似コードの木構造の一項目を保持するクラス.
	 */
	private class PseudocodeItem {
		/**
		 * converter_ lets leaves re-parse ruled lines through the enclosing converter; without it
		 * a leaf is emitted as it is.
		 */
		PseudocodePreAnalyzeConverter converter_;
		ArrayList<PseudocodeItem> subitem_ = new ArrayList<PseudocodeItem>();
		String keyword_;
		PseudocodeItem (String keyword) {
			this.keyword_ = keyword;
			this.converter_ = null;
		}
		void addChild(PseudocodeItem child) {
			subitem_.add(child);
		}
		ArrayList<PseudocodeItem> getChildren() {
			return subitem_;
		}
		PseudocodeItem getLastChild() {
			if (subitem_.size() == 0) {
				return null;
			}
			return subitem_.get(subitem_.size() - 1);
		}
		void setKeyword(String newkey) {
			this.keyword_ = newkey;
		}
		String getKeyword() {
			return this.keyword_;
		}
		/** 最後の葉のキーワードに、改行文字で区切って行を追加する. */
		void addNewLineToLastLeaf(String addline) {
			// Descends through last children to the deepest last item and appends the line there
			// after a newline.
			if (subitem_.size() == 0) {
				keyword_ += "\n" + addline;
				return;
			}
			subitem_.get(subitem_.size() - 1).addNewLineToLastLeaf(addline);
		}
		/**
		 * アイテムツリーから実際に文を取得する
		 * (取得時に新たな罫線文字が出現した場合は、追加のツリーを作成する).
		 *
		 * @param isroot 最上位アイテムの場合はtrue
		 * @return 文データ
		 */
		ArrayList<String> generateSentence(boolean isroot) {
			// Leaves yield their keyword lines through parseAgain; inner items concatenate their
			// children's output in order, so inner keywords never appear.
			if (subitem_.size() == 0) {
				return parseAgain(this.keyword_);
			}
			ArrayList<String> result = new ArrayList<String>();
			Iterator<PseudocodeItem> citer = subitem_.iterator();
			while(citer.hasNext()) {
				PseudocodeItem nowitem = citer.next();
				result.addAll(nowitem.generateSentence(false));
			}
			return result;
		}
		/**
		 * 葉の改行付き文字列を行ごとに分け、罫線を含む行は再度解析させる.
		 * 変換器が設定されていない場合は、このまま出力する.
		 *
		 * @param targetstr 対象文
		 * @return 解析後の文
		 */
		ArrayList<String> parseAgain(String targetstr) {
			// A keyword of a single line is emitted whole.
			ArrayList<String> result = new ArrayList<String>();
			if (this.converter_ == null) {
				result.add(targetstr);
				return result;
			}
			String[] lines = targetstr.split("\n");
			if (lines.length == 1) {
				result.add(targetstr);
				return result;
			}
			ArrayList<String> cache = new ArrayList<String>();
			for (int i = 0; i < lines.length; i++) {
				// Consecutive ruled lines are buffered and parsed as a nested block; a plain line
				// flushes the buffer first and is then emitted with full-width and ideographic
				// periods removed.
				if (this.converter_.containRulers(lines[i])) {
					cache.add(lines[i]);
				}
				else {
					result.addAll(this.converter_.parseMultilinePseudocode(cache));
					cache.clear();
					/* 句点を除去 */
					String nowstr = lines[i].replace("．", "");
					result.add(nowstr.replace("。", ""));
				}
			}
			// A ruled run at the end of the keyword is flushed here.
			if (cache.size() > 0) {
				result.addAll(this.converter_.parseMultilinePseudocode(cache));
			}
			return result;
		}
	}
}
