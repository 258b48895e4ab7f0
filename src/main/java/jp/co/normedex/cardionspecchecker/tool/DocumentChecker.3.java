package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.io.PredicateArgumentStructureReader;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class DocumentChecker implements Runnable {

	/** デバッグモードの場合、true。 */
	boolean debugMode_ = false;
	/** 実行するチェック項目のID。 */
	private int[] doCheckFlag_ = null;
	/** 保守モードの場合は、true。 */
	boolean isMaintenanceMode_ = false;
	/** 形態素解析のタイプ。 */
	int analyzerType_;
	/** KNPの解析結果のリスト。 */
	ArrayList<KNPResult> outputKnpResult_;
	/** 述語項構造を抽出する場合、true。 */
	boolean extractPAS_;
	/** 述語項目辞書。 */
	PredicateItemDictionary predItemDictionary_ = null;

	/** 英数字含めた１文の最大文字数。 */
	int sentenceLimit_ = 100;
	/** 句の最大文字数。 */
	int phaseLimit_ = 50;
	/** 条件（場合）部の最大文字数。 */
	int conditionCasePartLimit_ = 50;
	/** 条件（時）部の最大文字数。 */
	int conditionTimePartLimit_ = 50;
	/** 助詞の最大数。 */
	int particleLimit_ = 8;
	/** 助詞の繰り返しの最大数。 */
	int particleRepeatLimit_ = 5;
	/** 係り受け連続の最大数。 */
	int kakariCountLimit_ = 10;
	/** 係り受け距離の最大値。 */
	int kakariDistanceLimit_ = 8;
	/** 同じ種類文字が連続する最大数。 */
	int maxChartypeLength_ = 15;
	/** 主語チェックの対象となる文の最小の文字長。 */
	int minSubjectCheckLength_ = 10;
	/** 体言止め文の最小の文字長。 */
	int minTaigendomeCheckLength_ = 20;
	/** クライアント側の表記データファイルのパス。 */
	private String clientFilePath_ = null;

	/** 表記データのファイル。 */
	private File baseFile_ = null;
	/** 表記データファイルのID。 */
	private String baseFileId_ = null;

	/** リクエストID。 */
	private String requestId_ = null;
	/** バズワード除去後の出力ファイル。 */
	private File cutBuzzwordFile_ = null;
	/** スレッド停止フラグ。 */
	private boolean stopFlag_ = false;
	/** 処理中のフラグ。 */
	private boolean active_ = false;

	/** エラーコード。 */
	private int errorCode_;

	/** 解析ツールのファイル。 */
	File jumanfile, knpfile, mecabfile, cabochafile;
	/** 主語チェックの対象外とする語のリスト。 */
	ArrayList<String> noSubjectPredicates2_;
	/** 正しさチェックの対象とするチェック単位。 */
	int correctabilityCheckUnit_ = 1;
	/** ひと続きになっている複数文の区切り方のモード(2:「。」「．」「｡」区切りで文単位)を保持する。  */
	int multiSentenceLineMode_ = 1;
	/** 変換後の各行に対応する元の行番号のリスト。 */
	ArrayList<Integer> nobuzzLineMap_ = null;

	/** チェック結果。 */
	CheckResult checkResult_ = null;
	/** チェック実行モード。 */
	int runMode_ = 2;

	/** 進捗率。 */
	private int progress_;
	/** 実行処理の名称。 */
	private String workname_;

	/** 位置情報マッピングテーブル */
	LocationMappingTable locationMap_;
	/** 選択モデルのID。 */
	private int treeModelId_;


	public void initialize() {
		// Without a mapping table nothing is initialised, and checkResult_ and the output file
		// stay unset.
		if (locationMap_ == null)
			return;
		resetCondition();
		checkResult_ = new CheckResult();
		checkResult_.setClientFilePath(clientFilePath_);

		String filename = baseFile_.getName();
		File workdir = new File(System.getProperty("user.dir"), "tmp");
		cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);

		Resource res = Resource.getInstance();
		nobuzzLineMap_ = new ArrayList<Integer>();
		int nullLineCounter = 0;

		int lineCounter = 0, charCounter = 0;
		try {
			if (!FileUtility.exists(baseFile_)) {
				if (DocCheckerServerManager.getRunMode() == 2)
					MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
						res.getMessage("cardionCheckRes.noBaseFile", baseFile_.getAbsolutePath()));
				// In run mode 2 the error is shown in a dialog; in any other mode the method just
				// returns with no message.
				return;
			}
			if (!FileUtility.canRead(baseFile_)) {
				if (DocCheckerServerManager.getRunMode() == 2)
					MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
						res.getMessage("cardionCheckRes.noBaseFilePermission", baseFile_.getAbsolutePath()));
				return;
			}
			String outencode = Global.getFileEncode();;
			if (analyzerType_ == 2) {
			}
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(baseFile_), Global.getFileEncode());
			OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(cutBuzzwordFile_), outencode);
			BufferedReader br = new BufferedReader(isreader);
			BufferedWriter bw = new BufferedWriter(oswriter);
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				lineCounter += 1;
				ArrayList<String> sentences = new ArrayList<String>();
				divideSentence(linedata, sentences);
				Iterator<String> siter = sentences.iterator();
				while (siter.hasNext()) {
					linedata = siter.next();
					charCounter += linedata.length();
					// Empty sentences skip buzzword removal but are still written as blank lines;
					// they are counted so they can be left out of the line total.
					if (linedata.length() > 0)
						linedata = cutBuzzWord(linedata);
					else
						nullLineCounter += 1;
					// One entry per written sentence, holding its 1-based source line number; e.g.
					// a line split into three sentences adds that line's number three times.
					nobuzzLineMap_.add(lineCounter);
					String linedata2 = linedata;
					// Conversion runs after buzzword removal, so buzzwords are matched against the
					// unconverted text.
					linedata = resetAllSignedCharsLine(linedata);
					bw.write(linedata, 0, linedata.length());
					bw.newLine();
					// Flushing after every line keeps the output file complete up to the last
					// written line if a later line throws.
					bw.flush();
				}
			}
			br.close();
			bw.close();
		}
		catch (Exception e) {
			String errmsg = res.getMessage("cardionCheckRes.fileIoError", baseFile_.getAbsolutePath());
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append(errmsg);
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(e));
			DebugLog.println(msgbuilder.toString(), true);
		}
		// Line count is source lines minus empty sentences. Empty sentences only come from empty
		// source lines, so for a file with 10 lines, 2 of them empty, this gives 8. charCounter
		// counts chars before any buzzword removal or conversion.
		checkResult_.setLineNum(lineCounter - nullLineCounter);
		checkResult_.setCharacterNum(charCounter);
		checkResult_.setLocationMappingTable(locationMap_);

		try {
			PredicateArgumentStructureReader reader = new PredicateArgumentStructureReader(DocCheckerServerManager.getPredicateItemDefinedFile());
			predItemDictionary_ = reader.load();
		} catch (Exception de) {}
	}


	/**
	 * 全角スペースを半角スペースにしたうえで、1バイト文字だけからなり英数字を含まない行は全角スペースで埋め、<br>
	 * それ以外の行は空白とタブの並びを全角スペースにし、「/」「<」「>」「#」「*」「:」「;」「+」を全角に置き換える。
	 * @param linedata 処理する文字列。
	 * @return 変換後の文字列
	 */
	private String resetAllSignedCharsLine(String linedata)
	{
		// 全角スペースを半角スペースにして比較する
		boolean findflag = false;
		linedata = linedata.replaceAll("　", " ");
		int basenum = linedata.length();
		byte linebytes[] = linedata.getBytes();
		if (linebytes.length == basenum) {
			findflag = true;
			for (int i = 0; i < basenum; i++) {
				int code = (int) linebytes[i];

				// Counting bytes in the platform default charset is how single-byte lines are
				// found: a line whose byte count equals its char count has no multi-byte
				// characters. Only such lines are checked for letters and digits; any other line
				// has findflag false.
				if ((0x30 <= code && code <= 0x39) // 0-9
					 || (0x41 <= code && code <= 0x5a) // A-Z
					 || (0x61 <= code && code <= 0x7a)) { // a-z
					findflag = false;
					break;
				}
			}
		}
		if (findflag) {
			StringBuilder builder = new StringBuilder();
			// The filler has the same char count as the line, so column positions stay aligned
			// with the original text even though the content is blanked.
			for (int i = 0; i < basenum; i++) {
				builder.append("　");
			}
			linedata = builder.toString();
		}
		else {
			// Runs of spaces and tabs collapse to one full-width space, so a line's length may
			// shrink here; only the all-single-byte case keeps its length.
			linedata = linedata.replaceAll("[ \t]+", "　");
		}

		linedata = linedata.replaceAll("/", "／");
		linedata = linedata.replaceAll("<", "＜");
		linedata = linedata.replaceAll(">", "＞");
		linedata = linedata.replaceAll("#", "＃");
		linedata = linedata.replaceAll("\\*", "＊");
		linedata = linedata.replaceAll(":", "：");
		linedata = linedata.replaceAll(";", "；");
		linedata = linedata.replaceAll("\\+", "＋");

		// MAC丸数字対応（1文字のまま置き換える）
		if (Global.isMac()) {
			linedata = linedata.replaceAll("①", "１");
			linedata = linedata.replaceAll("②", "２");
			linedata = linedata.replaceAll("③", "３");
			linedata = linedata.replaceAll("④", "４");
			linedata = linedata.replaceAll("⑤", "５");
			linedata = linedata.replaceAll("⑥", "６");
			linedata = linedata.replaceAll("⑦", "７");
			linedata = linedata.replaceAll("⑧", "８");
			linedata = linedata.replaceAll("⑨", "９");
			linedata = linedata.replaceAll("⑩", "０");
			linedata = linedata.replaceAll("⑪", "１");
			linedata = linedata.replaceAll("⑫", "２");
			linedata = linedata.replaceAll("⑬", "３");
			linedata = linedata.replaceAll("⑭", "４");
			linedata = linedata.replaceAll("⑮", "５");
			linedata = linedata.replaceAll("⑯", "６");
			linedata = linedata.replaceAll("⑰", "７");
			linedata = linedata.replaceAll("⑱", "８");
			linedata = linedata.replaceAll("⑲", "９");
			linedata = linedata.replaceAll("⑳", "０");
		}

		// 半角カタカナを全角にする
		linedata = StringUtility.changeKatakanaHanToZen(linedata);
		return linedata;
	}


	/**
	 * 文字列を文に分割する。<br>
	 * multiSentenceLineMode_ が 2 のとき、括弧の外の「。」「．」「｡」で文に分割する。<br>
	 * 分割後の各文で「。」も保持することとする。<br>
	 * 「ため」「から」で終わる括弧書きは抜き出して末尾に加える。
	 * @param inputstring 処理対象となる文字列。
	 * @param result 分割後の文のリスト。
	 */
	private void divideSentence(String inputstring, ArrayList<String> result) {
		result.clear();
		// An empty line still yields one empty sentence, so the caller writes one output line for
		// it and keeps the line map in step.
		if (inputstring.length() == 0) {
			result.add(inputstring);
			return;
		}
		ArrayList<String> substrs = new ArrayList<String>();
		int depth = 0;
		int limit = 3;
		int counter = 0;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < inputstring.length(); i++) {
			char nowchar = inputstring.charAt(i);

			// 特殊 (...) 対応
			if (nowchar == '(' || nowchar == '（') {
				depth++;
			}
			if (nowchar == ')' || nowchar == '）') {
				// 「ため」「から」で終わる (...) のみ抽出する
				String tmpstr = builder.toString();
				String chkstr = tmpstr.replaceAll("。", "．");
				if (chkstr.endsWith("ため") || chkstr.endsWith("から")
					|| chkstr.endsWith("ため．") || chkstr.endsWith("から．")) {
					// The half-width '(' is searched first, so when both kinds of bracket occur
					// the last '(' wins even if a later '（' exists.
					int pos = tmpstr.lastIndexOf('(');
					if (pos < 0) {
						pos = tmpstr.lastIndexOf('（');
					}
					if (pos >= 0) {
						// The bracketed part is cut out of the current sentence and queued in
						// substrs; it is added to the result only after all sentences of the line,
						// so it ends up last.
						String substr = tmpstr.substring(pos) + nowchar;
						substrs.add(substr);
						String reststr = tmpstr.substring(0, pos);
						builder = new StringBuilder();
						builder.append(reststr);
						// counter is kept in step with builder but is never read for splitting;
						// the length test uses builder.length().
						counter = reststr.length();
					}
					else {
						builder.append(nowchar);
						counter++;
					}
				}
				else {
					builder.append(nowchar);
					counter++;
				}
				// depth is lowered even when the closing bracket has no matching opener, so it can
				// go negative and then no later full stop will split the line.
				depth--;
			}
			else {
				builder.append(nowchar);
				counter++;
			}
			if (multiSentenceLineMode_ == 2) {
				if ((nowchar == '。' || nowchar == '．' || nowchar == '｡')
					 && depth == 0) {
					// A '．' splits only when the sentence built so far is longer than limit (3)
					// chars, so short pieces such as "1．" stay attached to the following text. '。'
					// and '｡' always split.
					if (nowchar != '．' || builder.length() > limit) {
						result.add(builder.toString());
						builder = new StringBuilder();
					}
					counter = 0;
				}
			}
		}
		if (builder.length() > 0) {
			result.add(builder.toString());
		}
		for (int i = 0; i < substrs.size(); i++) {
			result.add(substrs.get(i));
		}
	}


	public void setMappingTable(LocationMappingTable maptbl) {
		locationMap_ = maptbl;
	}


	public void setRequestId(String id) {
		requestId_ = id;
	}


	public String getRequestId() {
		return requestId_;
	}

	@Override
	public void run() {
		System.out.println("  DocumentChecker() run start");
		stopFlag_ = false;
		active_ = true;
		Resource res = Resource.getInstance();
		progress_ = 0;
		treeModelId_ = 1;
		workname_ = Resource.getInstance().getLabel("checkResultDlg.initializing");
		waitLoadOfficeFile();
		FileUtility.getLineNumber(baseFile_);
		// An empty base file ends the run before any check; postProcess is called with 0 and null
		// and no result is built.
		if (FileUtility.length(baseFile_) == 0) {
			active_ = false;
			postProcess(0, null);
			if (DocCheckerServerManager.getRunMode() == 2)
				MessageDialog.showError(DocCheckerServerManager.getMainFrame(), res.getMessage("cardionCheckRes.nullBaseFile", baseFile_.getAbsolutePath()));
			return;
		}
		resetCondition();
		if (stopFlag_) {
			active_ = false;
			return;
		}
		outputKnpResult_.clear();
		errorCode_ = 0;
		// In run mode 1 the previous checkResult_ is reused and only the kakari tree is built; any
		// other mode starts a fresh result that records the check IDs and limits.
		if (runMode_ != 1) {
			checkResult_ = new CheckResult();
			for (int i = 0; i < doCheckFlag_.length; i++) {
				checkResult_.addCheckItemId(doCheckFlag_[i]);
			}
			checkResult_.setMaintenanceMode(isMaintenanceMode_);
			HashMap<String, Integer> limits = new HashMap<String, Integer>();
			limits.put("itcDCsentenceMaxLength", sentenceLimit_);
			limits.put("itcDCphaseMaxLength", phaseLimit_);
			limits.put("itcDCconditionCasePartMaxLength", conditionCasePartLimit_);
			limits.put("itcDCconditionTimePartMaxLength", conditionTimePartLimit_);
			limits.put("itcDCparticleMaxNum", particleLimit_);
			limits.put("itcDCparticleRepeatMaxNum", particleRepeatLimit_);
			limits.put("itcDCsameChartypeMaxLength", maxChartypeLength_);
			limits.put("itcDCkakariCountLimit", kakariCountLimit_);
			limits.put("itcDCkakariDistanceLimit", kakariDistanceLimit_);
			limits.put("itcDCcheckCorrectabilityUnit", correctabilityCheckUnit_);
			limits.put("itcDCcheckMultiSentenceLineMode", multiSentenceLineMode_);
			limits.put("itcDCsubjectCheckExcludeLengthKey", minSubjectCheckLength_);
			limits.put("itcDCtaigendomeCheckMinLengthKey", minTaigendomeCheckLength_);
			checkResult_.setCheckLimits(limits);
			checkResult_.setSubjectCheckExcludeWords(noSubjectPredicates2_);
		}
		checkResult_.setAcceptDate(new Date());
		checkResult_.setLocationMappingTable(locationMap_);
		if (!doPreCheck()) {
			active_ = false;
			return;
		}
		jumanfile = null;
		knpfile = null;
		mecabfile = null;
		cabochafile = null;
		workname_ = Resource.getInstance().getLabel("checkResultDlg.parsingNow");
		progress_ = 0;
		if (analyzerType_ == 1) {
			extractPAS_ = false;
			analyzeJumanKnp();
		}
		else {
			analyzeMecab();
		}
		if (stopFlag_) {
			// After a stop request any partial results are cleared, and this checker stays
			// registered because the removal calls below are never reached.
			checkResult_.clear();
			active_ = false;
			return;
		}
		progress_ = 100;
		if (!active_) {
			return;
		}

		try {
			if (runMode_ != 1) {
				checkWithToolResult();
			}
			else {
				makeKakariTree();
			}
			if (debugMode_) {
				System.out.println(" ----- dump all CheckResult -----");
				checkResult_.dump();
				System.out.println(" ----- dump all CheckResult end -----");
			}
		}
		catch (Exception de) {
			postProcess(0, null);
			errorCode_ = 1008;
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("文書チェック中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
			DebugLog.println(msgbuilder.toString(), true);
		}
		// The checker is registered under both the request ID and the base file ID, so both
		// entries are removed here.
		DocCheckerServerManager.removeChecker(requestId_);
		if (baseFileId_ != null)
			DocCheckerServerManager.removeChecker(baseFileId_);
		active_ = false;
	}

}
