package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalSentence;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class DocumentChecker implements Runnable{

	int analyzerType_ = 0;
	
	String baseToolDictionaryId_;
	
	//KNPの解析結果の配列
	ArrayList<KNPResult> outputKnpResult_;

	// 1回の解析で処理する最大の行数
	int knpMaxLine_ = 5;

	File cmdlog_ = null;

	// 現在チェック中の行の、バズワード削除前のファイルでの行番号
	int lineCounter_;

	boolean isSimpleStyle_ = true;

	int styleMode_ = 0;

	// 長すぎる文の行数のリスト
	ArrayList<Integer> sentenceOverLines_;
	// 工程数が多すぎる行数のリスト
	ArrayList<Integer> phaseOverLines_;
	// 条件節が多すぎる行数のリスト
	ArrayList<Integer> conditionPartOverLines_;
	// 用語と参照型が含まれている行数のリスト
	ArrayList<Integer> referctLines_;
	// 定数値を含む行数のリスト
	ArrayList<Integer> hasConstWordLines_;
	// ブレ表現に該当する単語の種類の一覧
	ArrayList<String> flickKeywords_;
	// フォーマルセンテンス用の辞書
	FormalInfoDictionary formalInfoDict_;
	// ベースファイル
	private File baseFile_ = null;
	private String baseFileId_ = null;
	
	// 元ファイル
	private File originalFile_ = null;

	// バズワードカット後のファイル
	private File cutBuzzwordFile_ = null;
	//　cutBuzzwordFile_の行数
	int cutBuzzwordFileLineNum_ = 0;

	private boolean stopFlag_ = false;

	private int lineOffset_;

	// MeCabによる解析結果ファイル
	File mecabfile;
	// Cabochaによる解析結果ファイル
	File cabochafile;

	// ブレ表現チェック結果のキーワードリスト
	HashMap<String, ArrayList<CheckTargetInfo>> flickCheckResult_;

	// バズワードを削除した内容に対して、削除前のファイルで何行目かを保持　index：バズワード削除後　値：バズワード削除前
	ArrayList<Integer> nobuzzLineMap_ = null;

	// チェック結果
	CheckResult checkResult_ = null;

	// CheckWithToolResult用
	private int progress_;
	private String workname_;
	private int treeModelId_;

	ArrayList<Integer> currentLineError_;

	HashMap<String, ArrayList<SituationData>> sameSituations_;

	// 現在の行で複雑さの警告が見つかったか
	boolean findWarnComplex_;

	int checkTermMode_ = 0;

	/*
	 * ファイルを連結させる
	 */
	private void conCatFile(File basefile, File targetfile, boolean knpchk, int lastline) throws IOException {

		String outencode = Global.getFileEncode();
		if (analyzerType_ == 2) {
		}
		InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(basefile),
				Global.getFileEncode());
		OutputStreamWriter oswriter = new OutputStreamWriter(
				FileUtility.createOutputStream(targetfile, StandardOpenOption.APPEND, StandardOpenOption.CREATE),
				outencode);

		BufferedReader br = new BufferedReader(isreader);
		BufferedWriter bw = new BufferedWriter(oswriter);
		String linedata = null;
		int parselines = 0;
		while (((linedata = br.readLine()) != null)) {
			bw.write(linedata, 0, linedata.length());
			bw.newLine();
			// Only KNP sentence headers are counted, as lines starting with "# " that carry either
			// an S-ID or the unknown-word marker; every other output line is copied without being
			// counted.
			if (knpchk && linedata.startsWith("# ") && (linedata.contains("S-ID:") || linedata.contains("# 未定義語"))) {
				parselines++;
			}
		}
		// lastline is the 1-based line that closes this chunk, so the lines expected here are the
		// remainder of a knpMaxLine_ split; e.g. with 5 per chunk, lastline 12 expects 2 and
		// lastline 10 expects a full 5.
		int filelines = lastline % knpMaxLine_;
		if (filelines == 0) {
			filelines = knpMaxLine_;
		}
		// When KNP returned fewer sentences than the chunk should hold, placeholder "# S-ID ...
		// EOS" pairs are appended so that later readers still see one sentence per input line and
		// the line numbers stay aligned.
		if (knpchk && (parselines < filelines)) {
			DebugLog.println("KNPの解析エラーで[" + (filelines - parselines) + "]行分解析できませんでした[" + lastline + "]", true);
			// The padding always runs up to knpMaxLine_, not up to filelines, so a short final
			// chunk can receive more placeholder sentences than it lost.
			for (int i = (parselines + 1); i <= knpMaxLine_; i++) {
				StringBuilder builder = new StringBuilder();
				builder.append("# S-ID:");
				builder.append(i);
				builder.append(" KNP:4.11-CF1.1 add SpecChecker");
				linedata = builder.toString();

				bw.write(linedata, 0, linedata.length());
				bw.newLine();
				linedata = "EOS";
				bw.write(linedata, 0, linedata.length());
				bw.newLine();
			}
		}

		br.close();
		bw.close();
	}

	/**
	 * Walks the parsed sentences in order, runs the per-line checks, then the document-wide
	 * checks, and stores everything in checkResult_; outputKnpResult_ and nobuzzLineMap_ must
	 * already be filled.
	 */
	private void checkWithToolResult() {
		System.out.println("  DocumentChecker::checkWithToolResult() start");
		Resource res = Resource.getInstance();

		isSimpleStyle_ = true;
		styleMode_ = 0;
		sentenceOverLines_.clear();
		phaseOverLines_.clear();
		conditionPartOverLines_.clear();
		referctLines_.clear();
		hasConstWordLines_.clear();
		flickCheckResult_.clear();
		sameSituations_ = new HashMap<String, ArrayList<SituationData>>();

		String[] origlines = new String[outputKnpResult_.size()];

		// KNPの結果からチェックを行う
		workname_ = res.getLabel("checkResultDlg.checkingStep2Now");
		progress_ = 0;
		int pcounter = 0;
		int pmax = outputKnpResult_.size();
		// The divisor for progress is kept at 1 at least so that an empty result cannot divide by
		// zero.
		if (pmax == 0) {
			pmax = 1;
		}
		System.out.println(" checkWithToolResult() callWIth[" + outputKnpResult_.size() + "] ToolResultItems");

		checkTermMode_ = 0;
		currentLineError_ = new ArrayList<>();
		int wordCounter = 0;
		int currentline = 0;
		lineCounter_ = 1;
		lineOffset_ = 0;
		for (Iterator<KNPResult> iter = outputKnpResult_.iterator(); iter.hasNext();) {
			pcounter++;

			progress_ = (pcounter * 100) / pmax;

			int prevval = lineCounter_;
			// Maps the index after buzzword removal back to the line number in the original file,
			// and lineOffset_ restarts at 0 whenever that original line changes.
			lineCounter_ = getOriginalLineNo(currentline);
			if (prevval != lineCounter_) {
				lineOffset_ = 0;
			}

			KNPResult nowline = iter.next();

			origlines[currentline] = nowline.getFullSentence();
			wordCounter += nowline.getParts().size();
			System.out.println(" checkWithToolResult() step4");
			changeCheckBlock(false); // チェック対象の一文が変更されたことを通知する

			// A result with no segments is the empty placeholder added for an EOS without content;
			// it still gets a tree model so that per-line results keep the same count.
			if (nowline.getParts().size() == 0) { // 文節数0の場合は一文の終わりを意味しておりそれ以外はない そのためこの場合はSkipする
				System.out.println(" checkWithToolResult() skip1 LineNo[" + currentline + "] ");
				currentline++;
				// The index is lineCounter_ - 1 because lineCounter_ is 1-based.
				checkResult_.addOriginalTreeModel(lineCounter_ - 1,
						new TreeModel(treeModelId_++, DocCheckerServerManager.getTreeModelMakeStyle()));
				continue;
			} // Skip End

			System.out.println(" checkWithToolResult() step5");

			TreeModel model = new TreeModel(treeModelId_++, DocCheckerServerManager.getTreeModelMakeStyle());
			if (DocCheckerServerManager.getRunMode() == 2) {
				// In run mode 2 the id counter moves by two for this line, since the placeholder
				// model above has already taken one id.
				model = TreeModelMaker.getInstance().make(treeModelId_++, nowline);
			}

			model.setLineNo(lineCounter_);

			checkResult_.addOriginalTreeModel(lineCounter_ - 1, model);

			System.out.println(" checkWithToolResult() step6");
			// 文章を見て意味をなさない場合はスキップする
			if (!isMeaningSentence(nowline) || isFigTitle(nowline)) {
				System.out.println(" checkWithToolResult() skip2 LineNo[" + currentline + "] ");
				currentline++;
				currentLineError_.clear();
				// Skipped lines still advance lineOffset_, so offsets for later sentences on the
				// same original line stay correct.
				lineOffset_ += nowline.getFullSentence().length();
				continue;
			} // Skip End

			System.out.println(" checkWithToolResult() start Check lineNo[" + currentline + "] ");

			checkSentenceStyle(nowline); // 文のスタイルをチェックする(**ですますなど)

			// This is reset before the readability check because that check can set it, and
			// alternative wording is only produced while it stays false.
			findWarnComplex_ = false;
			// 文章の読みやすさチェック
			ArrayList<String> phases = checkReadability(nowline, model);

			// 括弧チェック
			checkKakko(nowline, model);

			//読み補助チェック
			checkAccuracy(nowline, phases, model);
			
			//主部と述部チェック
			checkSubjectAndPredicate(nowline, model);
			
			//条件節チェック
			parseConditionParts(nowline);

			//代替表記チェック
			if (!findWarnComplex_) {
				makeOtherSentence(nowline, model);
			}
			if(analyzerType_ == 1) {
			makeCandidateSentence(nowline, model);}
			// 指示語をチェック
			checkDemonstrative(nowline, model);

			// 用語チェック
			checkTerm(nowline, model);

			currentline++;
			currentLineError_.clear();
			lineOffset_ += nowline.getFullSentence().length();
		}

		System.out.println(" checkWithToolResult() Finish All");
		changeCheckBlock(true); // 最終ラインの更新を通知する
		checkResult_.setWordNum(wordCounter);

		progress_ = 0;
		workname_ = res.getLabel("checkResultDlg.checkingStep3Now");
		checkHeadlines();

		makeCandidateSentencePatternC();

		// ブレ表現指摘
		if (flickCheckResult_.size() > 0) {
			// Keywords are visited from last to first, so the messages are added in reverse
			// keyword order.
			for (int i = (flickKeywords_.size() - 1); i >= 0; i--) {
				String nowkey = flickKeywords_.get(i);
				if (flickCheckResult_.containsKey(nowkey)) {
					ArrayList<CheckTargetInfo> nowval = flickCheckResult_.get(nowkey);
					// A flick keyword is reported only when the spelling found varies across its
					// occurrences, as judged by hasMultiWord.
					if (hasMultiWord(nowval)) {
						//ブレ表現
						currentLineError_.add(304);
						checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 2,
								201, 304,
								Resource.getInstance().getMessage("cardionCheckRes.findFlickWord", nowkey), "");
						// 対象行をリストに登録する
						for (Iterator<CheckTargetInfo> viter = nowval.iterator(); viter.hasNext();) {
							CheckTargetInfo nowinfo = viter.next();
							checkResult_.addTarget(0, nowinfo.getDataStr(), nowinfo.getLineNo(),
									lineOffset_ + nowinfo.getOffset());
						}
					}
				}
			}
		}

		if (isSimpleStyle_ == false) {
			// ***ですます調ですか統一チェック
			if (doCheck(101) && (styleMode_ & 3) == 3) {
				currentLineError_.add(101);
				checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 1,
						101, 101,
						Resource.getInstance().getMessage("cardionCheckRes.hyblidStyle"), "");
			}

			// ***常体ですか敬体ですか統一チェック
			if ((doCheck(102) && ((styleMode_ & 0xc) == 12 || (styleMode_ & 0x14) == 20))
					|| (styleMode_ & 0x14) == 20) {
				currentLineError_.add(102);
				checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 1,
						101, 102,
						Resource.getInstance().getMessage("cardionCheckRes.hyblidPuncture"), "");
			}

		}

		String[] indexMap = getIndexCheckparamMap();

		checkResult_.calcAmbiguouseRatio(indexMap);

		checkResult_.setOriginalFile(originalFile_);
		checkResult_.setCheckFile(baseFileId_, baseFile_);
		checkResult_.setExecuteDate(new Date());

		// フォーマルセンテンスチェック
		if (doCheck(700)) {
			progress_ = 0;
			workname_ = res.getLabel("checkResultDlg.checkingStep5Now");
			String filename = baseFile_.getName();

			File workdir = new File(System.getProperty("user.dir"), "tmp");
			File formal1file = new File(workdir, "formal1" + filename);
			File formal2file = new File(workdir, "formal2" + filename);
			File formal3file = new File(workdir, "formal3" + filename);
			FormalSentence formalSentence = FormalSentenceMaker.getInstance().convert(cutBuzzwordFile_, outputKnpResult_,
					formalInfoDict_);

			checkResult_.setFormaledSentence(formalSentence);
		}

		postProcess(0, null);

		getResult().setOriginalLineDatas(origlines);

	}

	/**
	 * Returns the 1-based original line number; indexes beyond the map fall back to index + 1.
	 */
	private int getOriginalLineNo(int currentline) {
		int result = currentline + 1;

		if (currentline < nobuzzLineMap_.size()) {
			result = nobuzzLineMap_.get(currentline);
		}
		return result;
	}

	private void makeKakariTree() {

		for (Iterator<KNPResult> iter = outputKnpResult_.iterator(); iter.hasNext();) {
			KNPResult nowline = iter.next();

			TreeModel model = new TreeModel(treeModelId_++, DocCheckerServerManager.getTreeModelMakeStyle());
			if (DocCheckerServerManager.getRunMode() == 2) {
				model = TreeModelMaker.getInstance().make(treeModelId_++, nowline);
			}

			if (model != null) {
				break;
			}
		}

	}

	private void analyzeMecab() {
		Resource res = Resource.getInstance();

		StringBuilder progmsg = new StringBuilder();
		progmsg.append(res.getLabel("checkResultDlg.parsingNow"));
		int offset = progmsg.length();

		String filename = cutBuzzwordFile_.getName();

		File workdir = new File(System.getProperty("user.dir"), "tmp");
		if (!FileUtility.exists(workdir)) {
			workdir.mkdir();
		}

		mecabfile = new File(workdir, "mecab" + filename);
		cabochafile = new File(workdir, "cabocha" + filename);

		// 現在のディレクトリ直下でMecabを実行する
		File cmdroot = new File(System.getProperty("user.dir"));

		// Mecabのコマンドを最定するためのバッチ(or Shell)ファイルのパスを生成する
		File mecabcmd = new File(cmdroot, "parseMecab.bat");

		if (!Global.isWindows()) {
			mecabcmd = new File(cmdroot, "parseMecab.sh");
		}

		cmdlog_ = new File(cmdroot, "baseParseCmd.log");
		if (FileUtility.exists(cmdlog_)) {
			FileUtility.deleteAll(cmdlog_);
		}

		CheckToolManager.checkParserMecabRCFiles(cmdroot);

		int progCounter = 0;

		// プログレスバーの動きをそれっぽく設定するための調整
		int progressunit = 100 / ((cutBuzzwordFileLineNum_ / 500) + 1);

		try {
			String rcfilename = "mecab" + baseToolDictionaryId_ + "rc";
			// With no dictionary id the concatenation above would give "mecabnullrc", so the
			// default rc name is used instead.
			if (baseToolDictionaryId_ == null) {
				rcfilename = "mecabrc";
			}

			ProcessBuilder mecabprocbuilder = new ProcessBuilder(FileUtility.getAbsolutePath(mecabcmd),
					FileUtility.getAbsolutePath(cmdroot), FileUtility.getAbsolutePath(cutBuzzwordFile_),
					FileUtility.getAbsolutePath(mecabfile), FileUtility.getAbsolutePath(cabochafile), rcfilename);

			mecabprocbuilder.redirectErrorStream(true); // 標準出力と標準エラーを同じにする
			mecabprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(cmdlog_)); // 標準出力をログファイルに。
			Process mecabproc = mecabprocbuilder.start();

			// exitValue throws IllegalThreadStateException while the process is still running, so
			// this loop polls every 200 ms until it finishes or a stop is requested.
			while (true) {
				try {
					int cmdres = mecabproc.exitValue();

					mecabproc.getErrorStream().close();
					mecabproc.getInputStream().close();
					mecabproc.getOutputStream().close();

					if (cmdres != 0) {
						// エラーが発生した場合はログファイルも追加する
						FileUtility.addFile(cmdlog_, cabochafile);
						postProcess(cmdres, null);
						return;
					}

					break;
				} catch (IllegalThreadStateException e) {
					progress_ += 10;
					if (progress_ > 100) {
						progress_ = 100;
					}

					Thread.sleep(200);
					if (stopFlag_) { // stopボタンが押された場合はチェックを強制中止する
						mecabproc.getErrorStream().close();
						mecabproc.getInputStream().close();
						mecabproc.getOutputStream().close();
						mecabproc.destroy();

						// On Windows destroying the batch process does not end the cabocha child
						// it started, so that child is killed by image name.
						if (Global.isWindows()) {
							String[] killcmd = { "taskkill", "/F", "/IM", "cabocha.exe" };
							Runtime.getRuntime().exec(killcmd);
						}

						postProcess(0, null);
						return;

					}
				}

			}
		} catch (IOException ioe) {

			postProcess(1005, ioe);

			return;
		} catch (InterruptedException ie) {
			postProcess(1006, ie);
			return;
		}

		if (stopFlag_) { // 停止ボタンが押されていた場合はここで終了する
			postProcess(0, null);
			return;
		}

		workname_ = res.getLabel("checkResultDlg.extractUWNow");
		progress_ = 0;
		int linecount = 0;
		int linenum = FileUtility.getLineNumber(mecabfile);
		if (linenum == 0) {
			linenum = 1;
		}

		// エンコード指定必要
		String outencode = Global.getFileEncode();

		workname_ = res.getLabel("checkResultDlg.checkingStep1Now");
		progress_ = 0;
		linenum = FileUtility.getLineNumber(cabochafile);
		if (linenum == 0) {
			linenum = 1;
		}

		linecount = 0;
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(cabochafile), outencode);
			BufferedReader reader = new BufferedReader(isreader);

			String prevtype = "";
			KNPResult nowres = null;
			KNPParts nowpart = null;
			int nowindex = 0;
			String linesep = System.getProperty("line.separator");
			String readstr;
			while ((readstr = reader.readLine()) != null) {
				linecount++;

				progress_ = (linecount * 100) / linenum;

				// Lines starting with "# " are skipped so that KNP-style headers or comments in
				// the output do not become words.
				if (readstr.startsWith("# ")) { // コメント行はスキップする
					continue;
				}

				if (readstr.startsWith("EOS")) {
					// 最後のパラメータの存在を考え末尾処理を行う
					if (nowpart != null) {
						if (nowres == null) {
							nowres = new KNPResult();
						}
						nowpart.setType("文末");
						nowpart.setPredicate(true);
						nowres.addPart(nowpart);

						nowpart = null;
						nowindex = 0;
					}

					// 文章の終端時はEOSが出力される MeCabの結果のEOSとは意味が違うので注意.

					if (nowres != null) {
						outputKnpResult_.add(nowres);
						nowres = null;
					} else {
						// 空のオブジェクトを追加する これがないと行数が一致しない事が原因で異常終了する可能性がある
						KNPResult nullres = new KNPResult();
						outputKnpResult_.add(nullres);
					}

					continue;
				}

				// 一行の分かち書きされた単語情報を解析する パラメータ例 今日 名詞,時相名詞,*,*,今日,キョウ,キョー
				if (readstr.startsWith("* ")) { // Cabochaでは文節の始まりを「*」で表す
					String[] parts = readstr.split(" ");
					if (nowres == null) {
						nowres = new KNPResult();
					}

					if (nowpart != null) {
						nowres.addPart(nowpart);
						nowpart = null;
					}

					// The third field of a "* " line is the dependency target index followed by a
					// one-letter type, for example "3D"; if the number cannot be parsed the index
					// is left at -1.
					String indexval = parts[2].substring(0, parts[2].length() - 1);
					int kindex = -1;
					try {
						kindex = Integer.parseInt(indexval);
					} catch (Exception e) {
					}

					char ktype = 'D';
					ktype = parts[2].charAt(parts[2].length() - 1);

					String nowtype = "";
					nowpart = new KNPParts("", null, nowtype, kindex, ktype, "", "", "");
					nowpart.setMyIndex(nowindex);
					nowindex++;
				} else {

					// 名詞,一般,*,*,*,*,今日,キョウ,キョー
					String[] parts = readstr.split("\t");
					String[] subparts = parts[1].split(",");
					// The first morpheme that arrives with no segment line before it starts its
					// own segment; base form and reading are set only when at least 8 features
					// exist.
					if (nowpart == null) {
						String basew = "";
						if (subparts.length >= 8) {
							basew = subparts[6];
						}

						String yomi = "";
						if (subparts.length >= 8) {
							yomi = StringUtility.changeKataToHira(subparts[7]);
						}

						nowpart = new KNPParts(parts[0], subparts[0], subparts[1], -1, 'D', basew, yomi, "");
						nowpart.setMyIndex(nowindex);
						nowindex++;
						continue;
					}

					// KNPPartsに値を入れる
					nowpart.addWord(parts[0], subparts[0], subparts[1], subparts[6]);

					// Cabochaは文節にまとまっていないので行間で格を算出する必要がある
					String nowtype = checkCabochaKaku(parts[0], subparts[0], subparts[1], nowpart);
					// 句点と読点は文節タイプに設定しない
					if (!nowtype.equals("句点") && !nowtype.equals("読点")) {
					nowpart.setType(nowtype);	

					}

					// 述語の判定
					if (lookLikePredicateCabocha(subparts[0], subparts[1], subparts[5]) == true) {
						nowpart.setPredicate(true);
					} else {
						nowpart.setPredicate(false);
					}

				}
			}

			// If the output does not end in EOS, the pending segment is still stored as one last
			// sentence.
			if (nowpart != null) {
				// 末尾の文節が設定されていない場合は、設定する
				if (nowres == null) {
					nowres = new KNPResult();
				}

				nowres.addPart(nowpart);
				outputKnpResult_.add(nowres);

				nowres = null;
				nowpart = null;
				nowindex = 0;
			}

			reader.close();
		} catch (Exception e) {
			postProcess(1007, e);
			return;
		}

		progress_ = 100;
	}

	/**
	 * Maps a particle onto a case label; for several matching endings the last test wins, so "より"
	 * overrides "に" or "で" only because it is checked later.
	 */
	private String checkCabochaKaku(String word, String type, String subtype, KNPParts basepart) {
		String result = subtype;

		if (type.equals("助詞") && subtype.equals("格助詞")) {
			if (word.endsWith("が")) {
				result = "ガ格";
			}
			if (word.endsWith("を")) {
				result = "ヲ格";
			}
			if (word.endsWith("の")) {
				result = "ノ格";
			}
			if (word.endsWith("に")) {
				result = "ニ格";
			}
			if (word.endsWith("と")) {
				result = "ト格";
			}
			if (word.endsWith("で")) {
				result = "デ格";
			}
			if (word.endsWith("から")) {
				result = "カラ格";
			}
			if (word.endsWith("より")) {
				result = "ヨリ格";
			}
		}else {
			// A topic particle "は" is treated as a ガ case when the current segment's type is a
			// general noun, pronoun or サ変 word.
			String basetype = basepart.getType();
			if((basetype.equals("一般") || basetype.equals("代名詞") || basetype.startsWith("サ変") ) 
					&& type.equals("助詞") && subtype.equals("係助詞") && word.endsWith("は")) {
				result = "ガ格";
			}
			
		}

		return result;
	}

	/**
	 * Reads one line and returns it trimmed, or null at end of input; the builder is not used.
	 */
	private String readMecabSentence(BufferedReader reader) throws IOException {
		StringBuilder newsb = new StringBuilder();
		String readstr = reader.readLine();
		if (readstr == null) {
			return null;
		}
		readstr = readstr.trim();

		return readstr;
	}
}
