/*
 * Prepares a text document for the JUMAN morphological analyser and the KNP parser, runs them as
 * external scripts, and turns their output into per-sentence tree models stored in a CheckResult.
 * parse() and parseDeep() first call initialize() and doPreCheck(), which remove configured
 * buzzwords, convert half-width symbols and write a work copy under user.dir/tmp. They then start
 * a script with the tool root, that copy and an output path, poll until it exits, and read the
 * output back line by line. parseKeyword() and parseSentence() run the word-level script on a
 * single string and return a joined keyword or KNPParts XML. postProcess() deletes the work files
 * outside debug mode, pairs each checkParserJumanRCFiles call with rollbackJumanRCFiles, and shows
 * the log for a positive exit code. The work-file paths, cmdlog_ and checkResult_ live in fields
 * that each run overwrites.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.EntryFileInfo;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.SymbolElement;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * JUMAN/KNPの解析結果を独自の構造として保持するパーサ
 */
public class ExtractWordParser {

    boolean isSimpleStyle_ = true;

    /**
     * Bit set that doPreCheck ORs with each non-zero StringUtility.checkNumber result; nothing
     * here clears it, so it accumulates over every run on one instance.
     */
    int styleMode_ = 0;

    //
    // オリジナルのファイル登録時に指定されたパス
    //
    private String clientFilePath_;
    //
    // ユーザが入力したドキュメントのパス
    //
    private File baseFile_;

    //
    // 前処理後の文書パス(元文書から所定文字列を除去)
    //
    private File cutBuzzwordFile_;
    //JUMAN解析後データ格納File
    File jumanfile;

    /**
     * 前処理後、全角変換前の文書
     */
    private File showOriginalFile_;

    /**
     * Sentences written by doPreCheck to the work file, blank ones included, which is the line
     * count of cutBuzzwordFile_ after a run.
     */
    int cutBuzzwordFileLineNum_ = 0;

    EntryFileInfo fileinfo_;

    ArrayList<Integer> currentLineError_;

    boolean findWarnComplex_;

    /**
     * Key of the representative-notation feature in JUMAN output; the parsing methods below use
     * the same literal inline.
     */
    static final String DAIHYO_KEY = "代表表記:";

    /**
     * Only stores the file info; initialize() reads the extract path and the original path from it
     * later.
     */
    public ExtractWordParser(EntryFileInfo fileinfo) {

	fileinfo_ = fileinfo;

    }

    /**
     * initialize() replaces checkResult_ and resets its client path from fileinfo_, so a path set
     * here reaches the result only when this is called after initialize().
     */
    public void setClientFilePath(String path) {
	clientFilePath_ = path;
	if (checkResult_ != null) {
	    checkResult_.setClientFilePath(path);
	}
    }

    public String getClientFilePath() {
	return clientFilePath_;
    }

    /**
     * Common end step of every run: deletes the work files unless in debug mode, records the code,
     * undoes the dictionary set-up and, for a positive code, shows a dialog with the command log.
     */
    private void postProcess(int errorCode) {
	if (!DocCheckerServerManager.isDebug()) {
	    if (jumanfile != null) {
		FileUtility.deleteAll(jumanfile);
	    }

	    if (knpfile != null) {
		FileUtility.deleteAll(knpfile);
	    }

	    if (cutBuzzwordFile_ != null) {
		FileUtility.deleteAll(cutBuzzwordFile_);
	    }
	    if (showOriginalFile_ != null) {
		FileUtility.deleteAll(showOriginalFile_);
	    }

	}
	// Kept in errorCode_ even when no dialog follows, so 0 after a successful keyword or sentence
	// run.
	errorCode_ = errorCode;
	CheckToolManager.rollbackJumanRCFiles(baseToolDictionaryId_);
	// 5 and 6 are the codes this class passes for IOException and InterruptedException; any other
	// positive value is the script's own exit code. Zero and negative values only record the code.
	if (errorCode > 0) {

	    StringBuilder builder = new StringBuilder();
	    builder.append("<html>");
	    builder.append("Error code:");
	    builder.append(errorCode_);
	    builder.append("\n");
	    builder.append(Resource.getInstance()
		    .getMessage("cardionCheckRes.commandError2"));
	    builder.append("\n");
	    if (cmdlog_ != null) {
		builder.append(loadLog());
	    }
	    builder.append("</html>");
	    // Newlines from the message and the log become <br> so that the dialog's HTML rendering
	    // keeps the line breaks.
	    String msgbase = builder.toString().replaceAll("\n",
		    "<br>");

	    MessageDialog.showMessage(
		    DocCheckerServerManager.getMainFrame(), msgbase);
	}

    }

    /**
     * Passed to CheckToolManager before each run and on rollback; nothing in this class assigns
     * it, so it stays null unless set from elsewhere in the package.
     */
    String baseToolDictionaryId_;


    public void setBaseFileId(String id) {
	baseFileId_ = id;
    }

    public String getBaseFileId() {
	return baseFileId_;
    }

    /**
     * initialize() overwrites baseFile_ with the extract path from fileinfo_, so parse() and
     * parseDeep() do not use a path set here.
     */
    public void setBaseFile(String filepath) {
	baseFile_ = new File(filepath);
    }

    public File getBaseFile() {
	return baseFile_;
    }

    public File getShowOriginalFile() {
	return showOriginalFile_;
    }

    /**
     * First pass over the extracted text: creates a fresh CheckResult, writes the two work files
     * and stores line and character counts in the result.
     */
    public void initialize() {
	checkResult_ = new CheckResult();
	checkResult_.setClientFilePath(fileinfo_.getOriginalFilePath());
	baseFile_ = new File(fileinfo_.getExtractFilePath());
	String filename = baseFile_.getName();
	File workdir = new File(System.getProperty("user.dir"), "tmp");
	// nobuzz<name> receives the buzzword-free, full-width-converted text handed to JUMAN;
	// nobuzz2<name> holds the same text before conversion.
	cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);
	showOriginalFile_ = new File(workdir, "nobuzz2" + filename);
	Resource res = Resource.getInstance();
	int nullLineCounter = 0;
	int lineCounter = 0;
	int charCounter = 0;

	try {
	    // A missing or unreadable source shows a dialog and returns before any count is set;
	    // doPreCheck repeats the check and records it in the result instead.
	    if (!FileUtility.exists(baseFile_)) {
		MessageDialog
			.showError(
				DocCheckerServerManager.getMainFrame(),
				res.getMessage("cardionCheckRes.noBaseFile",
					baseFile_.getAbsolutePath()));
		return;
	    }
	    if (!FileUtility.canRead(baseFile_)) {
		MessageDialog
			.showError(
				DocCheckerServerManager.getMainFrame(),
				res.getMessage("cardionCheckRes.noBaseFilePermission",
					baseFile_.getAbsolutePath()));
		return;
	    }

	    String outencode = Global.getFileEncode();
	    InputStreamReader isreader = new InputStreamReader(
		    FileUtility.createInputStream(baseFile_),
		    Global.getFileEncode());
	    OutputStreamWriter oswriter = new OutputStreamWriter(
		    FileUtility.createOutputStream(cutBuzzwordFile_), outencode);
	    OutputStreamWriter oswriter2 = new OutputStreamWriter(
		    FileUtility.createOutputStream(showOriginalFile_), outencode);
	    BufferedReader br = new BufferedReader(isreader);
	    BufferedWriter bw = new BufferedWriter(oswriter);
	    BufferedWriter bw2 = new BufferedWriter(oswriter2);
	    String linedata = null;
	    while ((linedata = br.readLine()) != null) {
		lineCounter++;
		ArrayList<String> sentences = new ArrayList<String>();
		// In divide mode each sentence is written as its own line, so the work file can hold more
		// lines than the source.
		if (multiSentenceLineMode_ == DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_DIVIDE) {
		    divideSentence(linedata, sentences);
		} else {
		    sentences.add(linedata);
		}
		Iterator<String> siter = sentences.iterator();

		while (siter.hasNext()) {
		    linedata = siter.next();

		    charCounter += linedata.length();// 文字数は前処理前の文字列で数える

		    // 文字長が0でなければ
		    if (linedata.length() > 0) {
			linedata = cutBuzzWord(linedata);
		    }
		    // 空行の数を数える
		    else {
			nullLineCounter++;
		    }

		    // linedata2 is taken before conversion; resetAllSignedCharsLine swaps char for char,
		    // so both files get lines of equal length.
		    String linedata2 = linedata;
		    // 半角文字が含まれている場合、全角に変換する.
		    linedata = resetAllSignedCharsLine(linedata);
		    bw.write(linedata, 0, linedata.length());
		    bw.newLine();

		    // for tmp output
		    bw2.write(linedata2, 0, linedata2.length());
		    bw2.newLine();

		    // Flushing after each sentence keeps what was written so far on disk, since an
		    // exception jumps to the catch and skips the close calls.
		    bw.flush();
		    bw2.flush();
		}
	    }

	    br.close();
	    bw.close();
	    bw2.close();
	} catch (Exception e) {
	    MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
		    res.getMessage("cardionCheckRes.fileIoError",
			    baseFile_.getAbsolutePath()));
	}

	// Empty sentences are not counted as lines: 10 source lines with 3 empty give 7. doPreCheck
	// later replaces both numbers with its own sentence-based counts.
	checkResult_.setLineNum(lineCounter - nullLineCounter);
	checkResult_.setCharacterNum(charCounter);
	checkResult_.setLocationMappingTable(fileinfo_.getLocationMap());

    }

    /**
     * jumanに渡す文字列の半角スペース・半角タブを全角スペースに、一部の半角記号を全角に変換する。
     * 英数字を含まない半角文字だけの行は、全体を全角スペースに置き換える。
     */
    private String resetAllSignedCharsLine(String linedata) {
	// Full-width spaces are first made half-width so they do not defeat the single-byte test below
	// and every space ends up converted the same way.
	boolean findflag = false;
	// まず、全角スペースは全部半角スペースにもどす
	linedata = linedata.replaceAll("　", " ");
	int basenum = linedata.length();
	// getBytes uses the platform default charset; a byte count equal to the char count means every
	// char encoded to one byte, so the line has no multi-byte chars.
	byte[] linebytes = linedata.getBytes();
	if (linebytes.length == basenum) {
	    findflag = true;
	    for (int i = 0; i < basenum; i++) {
		// Codes 48-57, 65-90 and 97-122 are ASCII digits and letters; one of them keeps the line
		// as text. E.g. "-- " has none and becomes three full-width spaces, while "a-b" keeps its
		// symbols for the conversion below.
		int code = (int) (linebytes[i]);
		if ((48 <= code && code <= 57) || (65 <= code && code <= 90)
			|| (97 <= code && code <= 122)) {
		    findflag = false;
		    break;
		}
	    }
	}
	if (findflag) {
	    StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < basenum; i++) {
		builder.append("　");
	    }
	    linedata = builder.toString();
	} else {
	    // 文字数を変えずに全角スペースに
	    linedata = linedata.replaceAll("[ \t]", "　");
	}
	// Each replacement swaps one char for one, so the line length never changes; doPreCheck relies
	// on this when it writes the unconverted copy with the converted length.
	linedata = linedata.replaceAll("/", "／");
	linedata = linedata.replaceAll("<", "＜");
	linedata = linedata.replaceAll(">", "＞");
	linedata = linedata.replaceAll("#", "＃");
	linedata = linedata.replaceAll("\\*", "＊");
	linedata = linedata.replaceAll(":", "：");
	linedata = linedata.replaceAll(";", "；");

	// On Mac the circled numbers 1 to 20 become the full-width digit of their last place, so ⑩ and
	// ⑳ give ０ and ⑪ gives １.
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

	return linedata;
    }

    /**
     * 一行内に文章が複数含まれる場合、文単位に分割する
     *
     * @param inputstring
     * @param result
     */
    private void divideSentence(String inputstring, ArrayList<String> result) {
	// The caller's list ends up holding only this line's sentences; an empty line yields one empty
	// sentence so it still counts as a line.
	result.clear();
	if (inputstring.length() == 0) {
	    result.add(inputstring);
	    return;
	}

	int limit = 3;
	int counter = 0;
	StringBuilder builder = new StringBuilder();
	for (int i = 0; i < inputstring.length(); i++) {
	    char nowchar = inputstring.charAt(i);
	    builder.append(nowchar);
	    counter++;
	    // '。' and '｡' always end a sentence; '．' ends one only when the sentence so far is longer
	    // than limit (3) chars. E.g. "1．手順。次．" gives "1．手順。" and "次．", the short "1．" staying with
	    // its text.
	    if (nowchar == '。' || nowchar == '．' || nowchar == '｡') {
		if ((nowchar != '．' || builder.length() > limit)) {
		    result.add(builder.toString());
		    builder = new StringBuilder();
		}

		counter = 0;
		continue;
	    }

	}

	// Text after the last terminator, or a whole line without one, becomes the final sentence.
	if (builder.length() > 0) {
	    result.add(builder.toString());
	}

    }

    /**
     * Word-level analysis: builds one TreeModel per sentence from JUMAN output, with each morpheme
     * added as a SymbolElement by addWord.
     */
    public void parse() {
	initialize();
	// doPreCheck returns false only for a missing or unreadable source, in which case nothing is
	// run.
	if (doPreCheck()) {

	    Resource res = Resource.getInstance();
	    StringBuilder progmsg = new StringBuilder();
	    progmsg.append(res.getLabel("checkResultDlg.parsingNow"));
	    int lastlen = progmsg.length();

	    //
	    // JUMANの実行
	    //
	    String filename = cutBuzzwordFile_.getName();
	    File workdir = new File(System.getProperty("user.dir"), "tmp");
	    if (!FileUtility.exists(workdir)) {
		workdir.mkdir();
	    }

	    // The output name is the prefix plus the work file name; an old copy is deleted so that a
	    // failed run cannot leave stale output to be read.
	    jumanfile = new File(workdir, "juman" + filename);

	    File cmdroot = new File(System.getProperty("user.dir"));

	    File jumancmd = new File(cmdroot, "parseWord.bat");
	    if (Global.isMac()) {
		jumancmd = new File(cmdroot, "parseWord.sh");
	    }
	    if (jumanfile != null) {
		FileUtility.deleteAll(jumanfile);
	    }

	    // The log is deleted before each run because the redirect below appends to it; postProcess
	    // shows its content when the script fails.
	    cmdlog_ = new File(cmdroot, "baseParseCmd.log");

	    if (FileUtility.exists(cmdlog_)) {
		FileUtility.deleteAll(cmdlog_);
	    }

	    // Paired with the rollbackJumanRCFiles call in postProcess.
	    CheckToolManager.checkParserJumanRCFiles(cmdroot,
		    baseToolDictionaryId_);
	    DocCheckerServerManager.getMainFrame();

	    int loopcount = 0;
	    int lastLine = 0;
	    int cmdres = 0;
	    int progCounter = 0;
	    try {

		ProcessBuilder jumanprocbuilder = null;

		// The script gets the tool root, the input work file and the output path as its three
		// arguments, in that order.
		jumanprocbuilder = new ProcessBuilder(
			FileUtility.getAbsolutePath(jumancmd),
			FileUtility.getAbsolutePath(cmdroot),
			FileUtility.getAbsolutePath(cutBuzzwordFile_),
			FileUtility.getAbsolutePath(jumanfile));

		// Merging stderr into stdout and appending both to the log means no pipe has to be drained
		// while waiting for the script.
		jumanprocbuilder.redirectErrorStream(true);
		jumanprocbuilder
			.redirectOutput(Redirect.appendTo(cmdlog_));

		Process jumanproc = jumanprocbuilder.start();
		cmdres = -1;

		// exitValue throws IllegalThreadStateException while the script still runs, so the loop
		// polls every 500 ms; once it returns, the stream handles are closed and the code is kept.
		while (true) {
		    try {
			cmdres = jumanproc.exitValue();
			jumanproc.getErrorStream().close();
			jumanproc.getInputStream().close();
			jumanproc.getOutputStream().close();
			break;
		    } catch (IllegalThreadStateException ite) {
		    }
		    Thread.sleep(500);

		}
		// A non-zero exit goes to postProcess, which also deletes the work files outside debug
		// mode and shows the log.
		if (cmdres != 0) {
		    postProcess(cmdres);
		    return;
		}

	    } catch (IOException ioe) {
		ioe.printStackTrace();
		postProcess(5);
		return;
	    } catch (InterruptedException ie) {
		ie.printStackTrace();
		postProcess(6);
		return;
	    }

	    // JUMANの解析結果を先頭から順次読み込む
	    int linenum = FileUtility.getLineNumber(jumanfile);
	    if (linenum == 0) {
		linenum = 1;
	    }

	    try {
		InputStreamReader isreader = null;
		// On Mac the output is read as UTF-8; elsewhere the platform default charset is used.
		if (Global.isMac()) {
		    isreader = new InputStreamReader(
			    FileUtility.createInputStream(jumanfile), "UTF-8");
		} else {
		    isreader = new InputStreamReader(new FileInputStream(
			    jumanfile));
		}
		BufferedReader reader = new BufferedReader(isreader);

		boolean needMyIndex = false;
		String lineSeparator = System.getProperty("line.separator");
		int count = 0;
		int lineCounter = 1;

		// 原文と構文要素の対応用テーブル
		TreeModel nowmodel = new TreeModel(lineCounter,
			DocCheckerServerManager.getTreeModelMakeStyle());
		// The model for sentence 1 is registered before reading and each EOS registers the next,
		// so output ending in EOS leaves one extra empty model: two sentences give models 1, 2 and
		// 3.
		checkResult_.addOriginalTreeModel(lineCounter, nowmodel);
		int index = 0;
		String readstr;
		while ((readstr = reader.readLine()) != null) {
		    if (readstr.startsWith("EOS")) {
			lineCounter++;
			index = 0;
			nowmodel = new TreeModel(lineCounter,
				DocCheckerServerManager
					.getTreeModelMakeStyle());
			checkResult_.addOriginalTreeModel(lineCounter, nowmodel);
			continue;
		    }

		    // リーフ単位まで解析を実施
		    addWord(nowmodel, readstr, index);
		    // index counts morphemes within the current sentence and restarts at 0 after each EOS.
		    index++;
		}
		reader.close();

	    } catch (Exception je) {
		// Read errors are only logged; models registered before the failure stay in the result.
		StringBuilder msgbuilder = new StringBuilder();
		msgbuilder.append("JUMANによる語句解析に失敗しました．");
		msgbuilder.append(System.getProperty("line.separator"));
		msgbuilder.append(Resource.getInstance().getMessage(
			"exceptionMsg", je.getMessage()));
		DebugLog.println(msgbuilder.toString(), true);
	    }
	}
    }

    /**
     * Runs the word-level script on one string and returns the representative forms of its
     * morphemes joined together, up to the first EOS.
     */
    public String parseKeyword(String targetstr) {
	Resource.getInstance();
	String filename;

	File workdir = new File(System.getProperty("user.dir"), "tmp");
	if (!FileUtility.exists(workdir)) {
	    workdir.mkdir();
	}

	// 解析対象を一時ファイルに格納
	cutBuzzwordFile_ = null;
	String outencode = Global.getFileEncode();
	try {
	    // The shared work-file field now points at a fresh temp file, so postProcess deletes this
	    // file rather than a document's work copy.
	    cutBuzzwordFile_ = File.createTempFile("parseSearchKey", ".txt",
		    workdir);
	    OutputStreamWriter oswriter = new OutputStreamWriter(
		    FileUtility.createOutputStream(cutBuzzwordFile_), outencode);
	    BufferedWriter bw = new BufferedWriter(oswriter);

	    bw.write(targetstr, 0, targetstr.length());
	    bw.close();
	} catch (Exception de) {
	    // If the temp file cannot be written, the input string is returned unchanged.
	    return targetstr;
	}
	filename = cutBuzzwordFile_.getName();

	jumanfile = new File(workdir, "juman" + filename);

	File cmdroot = new File(System.getProperty("user.dir"));

	File jumancmd = new File(cmdroot, "parseWord.bat");
	if (Global.isMac()) {
	    jumancmd = new File(cmdroot, "parseWord.sh");
	}
	if (jumanfile != null) {
	    FileUtility.deleteAll(jumanfile);
	}

	cmdlog_ = new File(cmdroot, "baseParseCmd.log");

	if (FileUtility.exists(cmdlog_)) {
	    FileUtility.deleteAll(cmdlog_);
	}

	CheckToolManager
		.checkParserJumanRCFiles(cmdroot, baseToolDictionaryId_);
	DocCheckerServerManager.getMainFrame();

	int cmdres = 0;
	try {

	    ProcessBuilder jumanprocbuilder = null;

	    jumanprocbuilder = new ProcessBuilder(
		    FileUtility.getAbsolutePath(jumancmd),
		    FileUtility.getAbsolutePath(cmdroot),
		    FileUtility.getAbsolutePath(cutBuzzwordFile_),
		    FileUtility.getAbsolutePath(jumanfile));

	    jumanprocbuilder.redirectErrorStream(true);
	    jumanprocbuilder.redirectOutput(Redirect.appendTo(cmdlog_));

	    Process jumanproc = jumanprocbuilder.start();
	    cmdres = -1;

	    while (true) {
		try {
		    cmdres = jumanproc.exitValue();
		    jumanproc.getErrorStream().close();
		    jumanproc.getInputStream().close();
		    jumanproc.getOutputStream().close();
		    break;
		} catch (IllegalThreadStateException ite) {
		}
		Thread.sleep(500);

	    }
	    // A failed run gives an empty string, unlike the write failure above.
	    if (cmdres != 0) {
		postProcess(cmdres);
		return "";
	    }

	} catch (IOException ioe) {
	    postProcess(5);
	    return "";
	} catch (InterruptedException ie) {
	    postProcess(6);
	    return "";
	}

	int linenum = FileUtility.getLineNumber(jumanfile);
	if (linenum == 0) {
	    linenum = 1;
	}

	String result = "";
	try {
	    InputStreamReader isreader = null;
	    if (Global.isMac()) {
		isreader = new InputStreamReader(
			FileUtility.createInputStream(jumanfile), "UTF-8");
	    } else {
		isreader = new InputStreamReader(new FileInputStream(jumanfile));
	    }
	    BufferedReader reader = new BufferedReader(isreader);

	    String lineSeparator = System.getProperty("line.separator");
	    String readstr;
	    while ((readstr = reader.readLine()) != null) {
		if (readstr.startsWith("EOS")) {
		    break;
		}

		String parts[] = readstr.split(" ");
		String daihyo = "";

		// parts[11] is the twelfth space-separated field. NIL, a missing 代表表記: entry or a line
		// with 11 or fewer fields falls back to the surface form in parts[0]; otherwise the
		// leading char is dropped and the text between the key and the first '/' is used, so a
		// quote followed by 代表表記:本/ほん gives 本.
		if (parts.length > 11) {
		    if (parts[11].equals("NIL")) {
			daihyo = parts[0];
		    } else {
			if (parts[11].length() > 1) {
			    daihyo = parts[11].substring(1);
			} else {
			    daihyo = parts[11];
			}
			int pos = daihyo.indexOf("代表表記:");
			if (pos >= 0) {
			    daihyo = daihyo
				    .substring(pos + "代表表記:".length());
			    String dparts[] = daihyo.split("/");
			    daihyo = dparts[0];
			} else {
			    daihyo = parts[0];
			}
		    }

		} else {
		    daihyo = parts[0];
		}

		// 代表表記をつなげてキーワードとする
		result = result + daihyo;
	    }
	    reader.close();
	} catch (Exception je) {
	    StringBuilder msgbuilder = new StringBuilder();
	    msgbuilder.append("JUMANによるキーワード構造の解析に失敗しました．");
	    msgbuilder.append(System.getProperty("line.separator"));
	    msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",
		    je.getMessage()));
	    DebugLog.println(msgbuilder.toString(), true);
	}

	// With code 0 postProcess deletes the temp input and output outside debug mode and rolls back,
	// without a dialog; on a read error the partial keyword is still returned.
	postProcess(0);

	return result;
    }

    /**
     * Like parseKeyword, but collects every morpheme of the first sentence into one KNPParts and
     * returns its XML, or an empty string when the run failed or no morpheme was read.
     */
    public String parseSentence(String targetstr) {
	Resource res = Resource.getInstance();
	String filename;

	File workdir = new File(System.getProperty("user.dir"), "tmp");
	if (!FileUtility.exists(workdir)) {
	    workdir.mkdir();
	}

	// 解析対象を一時ファイルに格納
	cutBuzzwordFile_ = null;
	String outencode = Global.getFileEncode();
	try {
	    cutBuzzwordFile_ = File.createTempFile("parseSearchKey", ".txt",
		    workdir);
	    OutputStreamWriter oswriter = new OutputStreamWriter(
		    FileUtility.createOutputStream(cutBuzzwordFile_), outencode);
	    BufferedWriter bw = new BufferedWriter(oswriter);

	    bw.write(targetstr, 0, targetstr.length());
	    bw.close();
	} catch (Exception de) {
	    return "";
	}
	filename = cutBuzzwordFile_.getName();

	jumanfile = new File(workdir, "juman" + filename);
	// Only jumanfile is read here; knpfile is set so that postProcess removes any file at that
	// path.
	knpfile = new File(workdir, "knp" + filename);

	File cmdroot = new File(System.getProperty("user.dir"));

	File jumancmd = new File(cmdroot, "parseWord.bat");
	if (Global.isMac()) {
	    jumancmd = new File(cmdroot, "parseWord.sh");
	}
	if (jumanfile != null) {
	    FileUtility.deleteAll(jumanfile);
	}

	cmdlog_ = new File(cmdroot, "baseParseCmd.log");

	if (FileUtility.exists(cmdlog_)) {
	    FileUtility.deleteAll(cmdlog_);
	}

	CheckToolManager
		.checkParserJumanRCFiles(cmdroot, baseToolDictionaryId_);
	DocCheckerServerManager.getMainFrame();

	int loopcount = 0;
	int lastLine = 0;
	int cmdres = 0;
	int progCounter = 0;
	try {

	    ProcessBuilder jumanprocbuilder = null;

	    jumanprocbuilder = new ProcessBuilder(
		    FileUtility.getAbsolutePath(jumancmd),
		    FileUtility.getAbsolutePath(cmdroot),
		    FileUtility.getAbsolutePath(cutBuzzwordFile_),
		    FileUtility.getAbsolutePath(jumanfile));

	    jumanprocbuilder.redirectErrorStream(true);
	    jumanprocbuilder.redirectOutput(Redirect.appendTo(cmdlog_));

	    Process jumanproc = jumanprocbuilder.start();
	    cmdres = -1;

	    while (true) {
		try {
		    cmdres = jumanproc.exitValue();
		    jumanproc.getErrorStream().close();
		    jumanproc.getInputStream().close();
		    jumanproc.getOutputStream().close();
		    break;
		} catch (IllegalThreadStateException ite) {
		}
		Thread.sleep(500);

	    }
	    if (cmdres != 0) {
		postProcess(cmdres);
		return "";
	    }

	} catch (IOException ioe) {
	    postProcess(5);
	    return "";
	} catch (InterruptedException ie) {
	    postProcess(6);
	    return "";
	}

	int linenum = FileUtility.getLineNumber(jumanfile);
	if (linenum == 0) {
	    linenum = 1;
	}

	KNPParts result = null;
	try {
	    InputStreamReader isreader = null;
	    if (Global.isMac()) {
		isreader = new InputStreamReader(
			FileUtility.createInputStream(jumanfile), "UTF-8");
	    } else {
		isreader = new InputStreamReader(new FileInputStream(jumanfile));
	    }
	    BufferedReader reader = new BufferedReader(isreader);

	    String lineSeparator = System.getProperty("line.separator");
	    String readstr;
	    while ((readstr = reader.readLine()) != null) {
		if (readstr.startsWith("EOS")) {
		    break;
		}

		String parts[] = readstr.split(" ");
		String daihyo = "";
		// Always empty here, whereas addWord takes the reading from the representative entry.
		String daihyoyomi = "";

		if (parts.length > 11) {
		    if (parts[11].equals("NIL")) {
			daihyo = parts[0];
		    } else {
			if (parts[11].length() > 1) {
			    daihyo = parts[11].substring(1);
			} else {
			    daihyo = parts[11];
			}
			int pos = daihyo.indexOf("代表表記:");
			if (pos >= 0) {
			    daihyo = daihyo
				    .substring(pos + "代表表記:".length());
			    String dparts[] = daihyo.split("/");
			    daihyo = dparts[0];
			} else {
			    daihyo = parts[0];
			}
		    }

		} else {
		    daihyo = parts[0];
		}

		// The detail type is parts[5], or parts[7] when parts[5] is "*".
		String dtype = parts[5];
		if (dtype.equals("*")) {
		    dtype = parts[7];
		}

		// The container is built from the first morpheme's fields, and that morpheme is then also
		// added through addWord like every later one.
		if (result == null) {
		    result = new KNPParts((String) null, parts[3], "", -1, 'D',
			    daihyo, parts[1], "", daihyoyomi);
		}
		// 単語単位で先頭のポイントを設定
		result.addWord(parts[0], parts[3], dtype, daihyo, parts[1],
			daihyoyomi, "");

	    }
	    reader.close();
	} catch (Exception je) {
	    StringBuilder msgbuilder = new StringBuilder();
	    msgbuilder.append("JUMANによる語句解析に失敗しました．");
	    msgbuilder.append(System.getProperty("line.separator"));
	    msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",
		    je.getMessage()));
	    DebugLog.println(msgbuilder.toString(), true);
	}

	postProcess(0);

	if (result == null) {
	    return "";
	}

	return result.toXML();
    }

    private int copyNoBuzzFile(File basefile, File targetfile, int firstline)
	    throws IOException {
	String outencode = Global.getFileEncode();
	InputStreamReader isreader = new InputStreamReader(
		FileUtility.createInputStream(basefile), Global.getFileEncode());
	OutputStreamWriter oswriter = new OutputStreamWriter(
		FileUtility.createOutputStream(targetfile), outencode);

	BufferedReader br = new BufferedReader(isreader);
	int lineCounter = 0;

	String linedata = null;
	while (lineCounter < firstline) {
	    linedata = br.readLine();
	    if (linedata == null) {
		br.close();
		return 99999;
	    }
	    lineCounter++;
	}
	BufferedWriter bw = new BufferedWriter(oswriter);

	// knpMaxLine_行分を対象ファイルへコピー
	int maxline = firstline + knpMaxLine_;

	while (lineCounter < maxline) {
	    linedata = br.readLine();

	    if (linedata == null) {
		break;
	    }
	    lineCounter++;
	    bw.write(linedata, 0, linedata.length());
	    bw.newLine();
	}
	br.close();
	bw.close();
	return lineCounter;
    }

    /**
     *
     * KNPの解析結果ファイルを対象ファイルに追記する。<br>
     * KNPで解析できなかった行がある場合は、行数がずれないように<br>
     * ダミーのS-ID行とEOSを補う。
     *
     * @param basefile
     * @param targetfile
     */
    private void conCatFile(File basefile, File targetfile, boolean knpchk,
	    int lastline) throws IOException {

	// Append mode with CREATE lets successive calls build up one target file.
	String outencode = Global.getFileEncode();
	InputStreamReader isreader = new InputStreamReader(
		FileUtility.createInputStream(basefile), Global.getFileEncode());
	OutputStreamWriter oswriter = new OutputStreamWriter(
		FileUtility.createOutputStream(targetfile,
			StandardOpenOption.APPEND, StandardOpenOption.CREATE),
		outencode);

	BufferedReader br = new BufferedReader(isreader);
	BufferedWriter bw = new BufferedWriter(oswriter);
	String linedata = null;
	int parselines = 0;
	while ((linedata = br.readLine()) != null) {
	    bw.write(linedata, 0, linedata.length());
	    bw.newLine();
	    // With knpchk set, each comment line carrying S-ID: or the # 未定義語 marker counts as one
	    // parsed sentence.
	    if (knpchk && linedata.startsWith("# ")
		    && (linedata.contains("S-ID:") || linedata
			    .contains("# 未定義語"))) {
		parselines++;

	    }
	}
	// lastline is the line count reached after the final chunk, and the remainder is how many
	// lines that chunk held: 12 lines with knpMaxLine_ 5 give 2.
	int filelines = lastline % knpMaxLine_;
	// 割り切れる場合は最終ファイルもknpMaxLine_行分ある
	if (filelines == 0) {
	    filelines = knpMaxLine_;
	}

	// Padding starts after the last parsed sentence and runs up to knpMaxLine_, not filelines:
	// with filelines 2 and parselines 1 it writes dummy pairs for S-IDs 2 to 5.
	if (knpchk && parselines < filelines) {

	    DebugLog.println("KNPの解析エラーで[" + (filelines - parselines)
		    + "]行分解析できませんでした[" + lastline + "]", true);

	    for (int i = parselines + 1; i <= knpMaxLine_; i++) {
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
     * 文単位に分割した行番号から元の行番号を求める
     *
     * @param currentline
     * @return
     */
    private int getOriginalLineNo(int currentline) {
	int result = currentline + 1;

	for (int i = 0; i < dividePositions_.size(); i++) {
	    Integer nowpos = dividePositions_.get(i);
	    if (nowpos.intValue() < result) {
		Integer divnum = divideNums_.get(i);
		result -= (divnum.intValue() - 1);
	    }
	}

	return result;
    }

    /**
     * Both copyNoBuzzFile and conCatFile size a chunk by this value.
     */
    int knpMaxLine_ = 5;// 一度にKNP実行をする対象の行数

    /**
     * Last code passed to postProcess.
     */
    private int errorCode_;
    private static final String JUMAN_FILE_PREFIX = "Juman";
    private static final String KNP_FILE_PREFIX = "Knp";
    /**
     * KNP output path of the current run; parseDeep reads it and postProcess deletes it.
     */
    File knpfile;
    private String baseFileId_;
    private String requestId_;
    private File originalFile_;
    /**
     * JUMAN/KNPコマンドのログ出力ファイル
     */
    File cmdlog_;

    /**
     * 一行内の複数文を文単位に分割するモード(2で分割)
     */
    int multiSentenceLineMode_ = DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_NODIVIDE;
    /**
     * チェック構文ツリー格納クラス
     */
    CheckResult checkResult_;
    int lineCounter_;

    private int lineOffset_;

    public void setOriginalFile(String filepath) {
	originalFile_ = new File(filepath);
    }

    public File getOriginalFile() {
	return originalFile_;
    }

    /**
     * 1-based source lines that doPreCheck split into more than one sentence; divideNums_ holds
     * the matching sentence count at the same index, and getOriginalLineNo reads them in pairs.
     */
    private ArrayList<Integer> dividePositions_;
    private ArrayList<Integer> divideNums_;

    /**
     * null until initialize() runs; afterwards holds the counts, messages and tree models of the
     * latest run.
     */
    public CheckResult getResult() {
	return checkResult_;
    }

    /**
     * Second pass over the source that rewrites the same two work files, now one line per sentence
     * with blank lines kept, and replaces the counts from initialize() with sentence-based ones.
     * It returns false only for a missing or unreadable source, recording the error in the result
     * rather than in a dialog.
     */
    private boolean doPreCheck() {
	Resource res = Resource.getInstance();
	String filename = baseFile_.getName();
	File workdir = new File(System.getProperty("user.dir"), "tmp");
	cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);
	showOriginalFile_ = new File(workdir, "nobuzz2" + filename);

	int nullLineCounter = 0;
	int lineCounter = 0;
	int charCounter = 0;
	try {
	    if (!FileUtility.exists(baseFile_)) {
		checkResult_.addMessage(
			0,
			res.getLabel("cardionCheckRes.resultLineAll"),
			CheckResult.CHECK_TYPE_ERROR,
			CheckResult.CHECK_SUBTYPE_ERROR_FILEIO,
			-1,
			Resource.getInstance().getMessage(
				"cardionCheckRes.noBaseFile",
				baseFile_.getAbsolutePath()), "");
		return false;

	    }
	    if (!FileUtility.canRead(baseFile_)) {
		checkResult_.addMessage(
			0,
			res.getLabel("cardionCheckRes.resultLineAll"),
			CheckResult.CHECK_TYPE_ERROR,
			CheckResult.CHECK_SUBTYPE_ERROR_FILEIO,
			-1,
			Resource.getInstance()
				.getMessage(
					"cardionCheckRes.noBaseFilePermission",
					baseFile_.getAbsolutePath()), "");
		return false;
	    }

	    String outencode = Global.getFileEncode();
	    InputStreamReader isreader = new InputStreamReader(
		    FileUtility.createInputStream(baseFile_),
		    Global.getFileEncode());
	    OutputStreamWriter oswriter = new OutputStreamWriter(
		    FileUtility.createOutputStream(cutBuzzwordFile_), outencode);
	    OutputStreamWriter oswriter2 = new OutputStreamWriter(
		    FileUtility.createOutputStream(showOriginalFile_), outencode);
	    BufferedReader br = new BufferedReader(isreader);
	    BufferedWriter bw = new BufferedWriter(oswriter);
	    BufferedWriter bw2 = new BufferedWriter(oswriter2);
	    int numericMode = 0;
	    String linedata = null;
	    // 1-based source line number, advanced once per source line however many sentences it
	    // gave.
	    int loadline = 1;
	    while ((linedata = br.readLine()) != null) {
		ArrayList<String> sentences = new ArrayList<String>();
		if (multiSentenceLineMode_ == DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_DIVIDE) {
		    divideSentence(linedata, sentences);
		} else {
		    sentences.add(linedata);
		}
		// Records each split line so that getOriginalLineNo can map a sentence line back to its
		// source line.
		if (sentences.size() > 1) {
		    dividePositions_.add(loadline);
		    divideNums_.add(sentences.size());
		}
		Iterator<String> siter = sentences.iterator();

		while (siter.hasNext()) {
		    linedata = siter.next();

		    // Counts sentences, blank ones included, so lineCounter matches the lines written to
		    // the work files.
		    lineCounter++;
		    charCounter += linedata.length();

		    // 空白しかない行は空行として出力する
		    String chkstr = linedata.trim();
		    if (chkstr.length() == 0) {
			// 行数を合わせるため空行を出力
			nullLineCounter++;
			bw.newLine();
			bw2.newLine();
			continue;
		    }

		    // Whitespace-only sentences never reach this check; every other sentence adds its
		    // checkNumber bits to styleMode_.
		    numericMode = StringUtility.checkNumber(linedata);
		    if (numericMode != 0) {
			styleMode_ |= numericMode;
		    }

		    // 文字長が0でなければ
		    linedata = cutBuzzWord(linedata);
		    linedata = StringUtility.rightTrim(linedata);

		    String linedata2 = linedata;
		    linedata = resetAllSignedCharsLine(linedata);

		    bw.write(linedata, 0, linedata.length());
		    bw.newLine();

		    // Uses the converted line's length, which equals linedata2's because
		    // resetAllSignedCharsLine keeps the length, so the whole unconverted line is written.
		    bw2.write(linedata2, 0, linedata.length());
		    bw2.newLine();

		}

		loadline++;

	    }
	    br.close();
	    bw.close();
	    bw2.close();
	} catch (Exception e) {
	    // A failure is only recorded as a message; the method still returns true and the counts
	    // reflect what was read before it.
	    checkResult_.addMessage(
		    0,
		    res.getLabel("cardionCheckRes.resultLineAll"),
		    CheckResult.CHECK_TYPE_ERROR,
		    CheckResult.CHECK_SUBTYPE_ERROR_FILEIO,
		    -1,
		    Resource.getInstance().getMessage(
			    "cardionCheckRes.hyblidNumber"), "");
	}

	cutBuzzwordFileLineNum_ = lineCounter;
	checkResult_.setLineNum(lineCounter - nullLineCounter);
	checkResult_.setCharacterNum(charCounter);
	return true;
    }

    /**
     * Removes configured buzzwords. Literal entries are cut one occurrence at a time at the
     * earliest position any of them matches, the earlier entry in buzzWords_ winning a tie; regex
     * entries, as judged by StringUtility.isRegularExpression, drop all their matches at once.
     * E.g. with entries AB and B, xABy loses AB at position 1 and gives xy.
     */
    public String cutBuzzWord(String basestr) {
	if (basestr == null) {
	    return "";
	}

	// A null string becomes empty; with no list configured the string passes through unchanged.
	if (buzzWords_ == null) {
	    return basestr;
	}

	String reststr = new String(basestr);
	StringBuilder builder = new StringBuilder();

	while (reststr.length() > 0) {
	    Iterator<String> biter = buzzWords_.iterator();
	    int findpos = reststr.length();
	    String nowbuzzword = null;
	    String matchword = null;
	    while (biter.hasNext()) {
		nowbuzzword = biter.next();
		if (StringUtility.isRegularExpression(nowbuzzword)) {
		    // Splitting on the pattern and joining the pieces drops every match of it from the
		    // rest of the string.
		    String parts[] = reststr.split(nowbuzzword);
		    String before = reststr;
		    reststr = "";
		    for (int i = 0; i < parts.length; i++) {
			reststr = reststr + parts[i];
		    }
		    // Restarting also discards a literal match found so far, because its position referred
		    // to the old string.
		    if (!reststr.equals(before)) {
			// 文字列が変わったので先頭の語から探し直す
			findpos = reststr.length();
			matchword = null;
			biter = buzzWords_.iterator();
		    }
		    continue;
		}

		int matchpos = reststr.indexOf(nowbuzzword);
		if (matchpos >= 0) {
		    if (matchpos < findpos) {
			findpos = matchpos;
			matchword = nowbuzzword;
		    }
		}
	    }

	    if (findpos >= reststr.length()) {
		// 一致する語がなければ残りをそのまま追加
		builder.append(reststr);
		break;
	    }

	    // Text before the match is kept and only the rest is searched again, so a match formed
	    // across the cut stays: removing AB from AABB gives AB.
	    builder.append(reststr.substring(0, findpos));
	    reststr = reststr.substring(findpos + matchword.length());
	}

	return builder.toString();
    }

    /**
     * Strips trailing ，、．。 and repeats until a pass removes nothing. E.g. 終了。、 loses 、 and then 。
     * in the first pass, and the second pass confirms 終了.
     */
    private String cutLastCommaPeriod(String baseword) {
	int initlen = baseword.length();

	do {
	    initlen = baseword.length();

	    if (baseword.endsWith("，")) {
		baseword = baseword.substring(0, baseword.length() - 1);
	    }
	    if (baseword.endsWith("、")) {
		baseword = baseword.substring(0, baseword.length() - 1);
	    }
	    if (baseword.endsWith("．")) {
		baseword = baseword.substring(0, baseword.length() - 1);
	    }

	    if (baseword.endsWith("。")) {
		baseword = baseword.substring(0, baseword.length() - 1);
	    }
	} while (baseword.length() != initlen);

	return baseword;

    }

    /**
     * Turns one JUMAN morpheme line into a SymbolElement in model with a KNPParts holding the
     * morpheme's fields; index is its position within the sentence.
     */
    private void addWord(TreeModel model, String readstr, int index) {
	String parts[] = readstr.split(" ");

	// 単語単位で先頭のポイントを設定
	SymbolElement node = new SymbolElement();
	node.setPartsId(index);

	node.setWord(parts[0]);

	node.setElementID(model.getNextElementID());

	// With 11 or fewer fields both values stay empty, unlike parseKeyword, which falls back to the
	// surface form.
	String daihyo = "";
	String daihyoyomi = "";

	// 代表表記まで分解する
	if (parts.length > 11) {
	    if (parts[11].equals("NIL")) {
		daihyo = parts[0];
		daihyoyomi = parts[1];
	    } else {
		// 0文字目は「”」なので先頭だけ切り落とす
		if (parts[11].length() > 1) {
		    daihyo = parts[11].substring(1);
		} else {
		    daihyo = parts[11];
		}
		int pos = daihyo.indexOf("代表表記:");
		if (pos >= 0) {
		    daihyo = daihyo.substring(pos + "代表表記:".length());
		    String dparts[] = daihyo.split("/");
		    daihyo = dparts[0];
		    // The reading is the text after the first '/', or the JUMAN reading in parts[1] when
		    // the entry has none.
		    if (dparts.length > 1) {
			daihyoyomi = dparts[1];
		    } else {
			daihyoyomi = parts[1];
		    }
		} else {
		    daihyo = parts[0];
		    daihyoyomi = parts[1];
		}
	    }

	}

	// Word level has no KNP phrase line, so the argument parseDeep fills from the phrase index is
	// -1 here and the type is ??.
	KNPParts dmyparts = new KNPParts(parts[0], parts[3], "??", -1, 'd',
		daihyo, parts[1], parts[2], daihyoyomi);
	dmyparts.setMyIndex(index);
	node.setParseData(dmyparts);

	node.setSize(new Dimension(0, 0));

	model.addElement(node);
	node.setContainer(model);
    }

    /**
     * Counts lines beginning with EOS, using the same charset choice as the readers above; a read
     * error ends the count early and the partial number is returned.
     */
    private int countEOSLines(File filename) {
	int count = 0;

	InputStreamReader isreader = null;
	BufferedReader reader = null;

	try {
	    if (Global.isMac()) {
		isreader = new InputStreamReader(
			FileUtility.createInputStream(filename), "UTF-8");
	    } else {
		isreader = new InputStreamReader(new FileInputStream(filename));
	    }
	    reader = new BufferedReader(isreader);
	    String readstr;
	    while ((readstr = reader.readLine()) != null) {
		if (!readstr.startsWith("EOS")) {
		    continue;
		}
		count++;
	    }

	} catch (Exception e) {

	}

	try {
	    // Closing the BufferedReader closes the wrapped reader too, so the inner one is closed
	    // directly only when the outer was never built.
	    if (reader != null) {
		reader.close();
	    } else if (isreader != null) {
		isreader.close();
	    }
	} catch (Exception e) {

	}

	return count;
    }

    /**
     * Returns the command log with \n line ends for the HTML dialog in postProcess; a read error
     * keeps what was read so far.
     */
    private String loadLog() {
	if (cmdlog_ == null) {
	    return "";
	}

	StringBuilder builder = new StringBuilder();
	try {

	    InputStreamReader isreader = new InputStreamReader(
		    FileUtility.createInputStream(cmdlog_),
		    Global.getFileEncode());

	    BufferedReader br = new BufferedReader(isreader);
	    String linedata = null;
	    int lineCounter = 0;
	    while ((linedata = br.readLine()) != null) {
		builder.append(linedata);
		builder.append("\n");
	    }
	    br.close();
	} catch (IOException ioe) {

	}
	return builder.toString();
    }

    /**
     * Each element of getOriginalTreeModels() becomes a treemodels element numbered from 1 in
     * iteration order, holding the XML of its models; two entries give index="1" and index="2"
     * inside alltreemodels.
     */
    public String toXML() {
	StringBuilder result = new StringBuilder();
	int index = 0;
	result.append("<alltreemodels>");
	Iterator<ArrayList<TreeModel>> titer = checkResult_
		.getOriginalTreeModels().iterator();
	while (titer.hasNext()) {
	    ArrayList<TreeModel> linemodels = titer
		    .next();
	    result.append("<treemodels index=\"");
	    index++;
	    result.append(index);
	    result.append("\">");
	    Iterator<TreeModel> tmiter = linemodels.iterator();
	    while (tmiter.hasNext()) {
		TreeModel nowmodel = tmiter.next();
		result.append(nowmodel.toXML());
	    }

	    result.append("</treemodels>");
	}
	result.append("</alltreemodels>");
	return result.toString();
    }

    // JUMAN/KNPで原文を解析し、行単位の構文ツリーを作成する
    public KNPParts parseDeep() {

	// Never assigned below, so every path returns null; the trees are left in checkResult_ for
	// getResult().
	KNPParts firstparts = null;

	initialize();

	if (doPreCheck()) {

	    Resource res = Resource.getInstance();
	    StringBuilder progmsg = new StringBuilder();
	    progmsg.append(res.getLabel("checkResultDlg.parsingNow"));
	    int lastlen = progmsg.length();

	    //
	    // JUMAN/KNPの実行
	    //
	    String filename = cutBuzzwordFile_.getName();
	    File workdir = new File(System.getProperty("user.dir"), "tmp");
	    if (!FileUtility.exists(workdir)) {
		workdir.mkdir();
	    }

	    jumanfile = new File(workdir, "juman" + filename);
	    // The script is given only the JUMAN output path, so reading succeeds only if it leaves
	    // its KNP output at this path.
	    knpfile = new File(workdir, "knp" + filename);

	    File cmdroot = new File(System.getProperty("user.dir"));

	    // Unlike parse(), the full parse script runs here.
	    File jumancmd = new File(cmdroot, "parse.bat");
	    if (Global.isMac()) {
		jumancmd = new File(cmdroot, "parse.sh");
	    }
	    if (jumanfile != null) {
		FileUtility.deleteAll(jumanfile);
	    }
	    if (knpfile != null) {
		FileUtility.deleteAll(knpfile);
	    }

	    // Phrase types that end a sentence; such a phrase gets no target index and is marked as
	    // predicate or taigen-dome.
	    ArrayList<String> knpEndTypes_ = new ArrayList<String>();
	    knpEndTypes_.add("文末");

	    cmdlog_ = new File(cmdroot, "baseParseCmd.log");

	    if (FileUtility.exists(cmdlog_)) {
		FileUtility.deleteAll(cmdlog_);
	    }

	    CheckToolManager.checkParserJumanRCFiles(cmdroot,
		    baseToolDictionaryId_);
	    DocCheckerServerManager.getMainFrame();

	    int loopcount = 0;
	    int lastLine = 0;
	    int cmdres = 0;
	    try {

		ProcessBuilder jumanprocbuilder = null;

		jumanprocbuilder = new ProcessBuilder(
			FileUtility.getAbsolutePath(jumancmd),
			FileUtility.getAbsolutePath(cmdroot),
			FileUtility.getAbsolutePath(cutBuzzwordFile_),
			FileUtility.getAbsolutePath(jumanfile));

		jumanprocbuilder.redirectErrorStream(true);
		jumanprocbuilder
			.redirectOutput(Redirect.appendTo(cmdlog_));

		Process jumanproc = jumanprocbuilder.start();
		cmdres = -1;

		while (true) {
		    try {
			cmdres = jumanproc.exitValue();
			jumanproc.getErrorStream().close();
			jumanproc.getInputStream().close();
			jumanproc.getOutputStream().close();
			break;
		    } catch (IllegalThreadStateException ite) {
		    }
		    Thread.sleep(500);

		}
		if (cmdres != 0) {
		    postProcess(cmdres);
		    return null;
		}

	    } catch (IOException ioe) {
		ioe.printStackTrace();
		return null;
	    } catch (InterruptedException ie) {
		postProcess(6);
		return null;
	    }

	    // KNPの解析結果を本文先頭から順次読み込む
	    int linenum = FileUtility.getLineNumber(jumanfile);
	    if (linenum == 0) {
		linenum = 1;
	    }
	    linenum = FileUtility.getLineNumber(knpfile);
	    if (linenum == 0) {
		linenum = 1;
	    }

	    // 1-based sentence number of the next model; each EOS advances it.
	    int lineCounter = 1;
	    String kakuKey = "<係:";
	    String parseKakuKey = "<解析格:";
	    try {
		InputStreamReader isreader = null;
		if (Global.isMac()) {
		    isreader = new InputStreamReader(
			    FileUtility.createInputStream(knpfile), "UTF-8");
		} else {
		    isreader = new InputStreamReader(new FileInputStream(
			    knpfile));
		}
		BufferedReader reader = new BufferedReader(isreader);

		int linecount = 0;
		int nowindex = 0;
		boolean needMyIndex = false;
		String lineSeparator = System.getProperty("line.separator");
		DocumentChecker.KNPResult nowres = null;
		KNPParts nowpart = null;

		String readstr;
		while ((readstr = reader.readLine()) != null) {
		    // Comment lines such as S-ID headers carry no structure.
		    if (readstr.startsWith("# ")) {
			continue;
		    }

		    if (readstr.startsWith("EOS")) {

			// At EOS the pending phrase is flushed and the sentence becomes a model from
			// TreeModelMaker; a sentence with nothing parsed still gets an empty model, so
			// numbering stays in step with the work file lines.
			if (nowpart != null) {
			    if (nowres == null) {
				nowres = DocumentChecker.getInstance()
					.makeKNPResultObject();
			    }
			    nowres.addPart(nowpart);
			    nowpart = null;
			}

			if (nowres != null) {
			    TreeModel model = TreeModelMaker.getInstance()
				    .make(lineCounter, nowres);

			    checkResult_.addOriginalTreeModel(lineCounter, model);
			    nowres = null;
			} else {
			    // 解析結果なかったら空だけ入れる
			    checkResult_.addOriginalTreeModel(
				    new TreeModel(lineCounter,
					    DocCheckerServerManager
						    .getTreeModelMakeStyle()));
			}

			nowindex = 0;
			lineCounter++;
			continue;
		    }

		    String parts[] = readstr.split(" ");
		    StringUtility.trimWithMultiSpace(parts[0]);

		    // A * line opens a phrase after storing the previous one; parts[1] gives the target
		    // index and type, so 3D gives 3 and D, -1D gives -1 and D, and an unparsable index
		    // stays -1.
		    if (readstr.startsWith("* ")) {
			if (nowres == null) {
			    nowres = DocumentChecker.getInstance()
				    .makeKNPResultObject();
			}
			if (nowpart != null) {
			    nowres.addPart(nowpart);
			    nowpart = null;
			}

			String indexval = parts[1].substring(0,
				parts[1].length() - 1);

			int kindex = -1;
			try {
			    kindex = Integer.parseInt(indexval);
			} catch (Exception ce) {

			}
			char ktype = 'D';
			ktype = parts[1].charAt(parts[1].length() - 1);

			String nowtype = "";

			// The phrase type is taken from the text after <係: in the feature field, read by
			// DocumentChecker.getKNPKakuType.
			int pos = parts[2].indexOf(kakuKey);

			if (pos >= 0) {
			    nowtype = DocumentChecker
				    .getKNPKakuType(parts[2]
					    .substring(pos
						    + kakuKey.length()));
			}

			boolean isPredicate = false;
			boolean isTaigendome = false;
			// A sentence-final phrase points nowhere, so kindex becomes -1; the 体言止 or ID:?に対し
			// marker makes it taigen-dome, otherwise a predicate.
			if (knpEndTypes_.contains(nowtype)) {
			    kindex = -1;
			    // 体言止めの判定
			    if (parts[2].contains("<体言止>")
				    || parts[2].contains("<ID:?に対し")) {
				isTaigendome = true;
			    } else {
				isPredicate = true;
			    }
			}
			// Asks the following + line to refine this phrase.
			needMyIndex = true;

			nowpart = new KNPParts("", null, nowtype, kindex, ktype,
				parts[2], "", "");
			nowpart.setMyIndex(nowindex);
			nowpart.setPredicate(isPredicate);
			nowpart.setTaigenDome(isTaigendome);
			nowindex++;
			continue;
		    }

		    // A + line is a tag unit of the current phrase. While needMyIndex holds, a 未格 phrase
		    // takes its type from <解析格:, and if none is found the next tag line tries again; a
		    // phrase of any other type clears the flag at once.
		    if (readstr.startsWith("+ ")) {
			if (needMyIndex && nowpart != null) {
			    // 現句の値取得

			    String indexval = parts[1].substring(0,
				    parts[1].length() - 1);

			    int kindex = -1;
			    try {
				kindex = Integer.parseInt(indexval);
			    } catch (Exception ce) {

			    }

			    if (nowpart.getType().equals("未格")) {
				String nowtype = null;

				int pos = parts[2].indexOf(parseKakuKey);
				if (pos >= 0) {
				    nowtype = DocumentChecker
					    .getKNPParseKakuType(parts[2]
						    .substring(pos
							    + parseKakuKey
								    .length()));
				}

				if (nowtype != null) {
				    nowpart.setType(nowtype);
				    needMyIndex = false;
				}

			    } else {
				needMyIndex = false;
			    }
			    // A case-analysis result without <受: makes the phrase a predicate unless a
			    // taigen-dome marker is present.
			    if (parts[2].contains("<格解析結果:")
				    && !parts[2].contains("<受:")) {
				if (parts[2].contains("<体言止>")
					|| parts[2].contains("<ID:?に対し")) {
				    // 体言止めで自分自身は体言
				    nowpart.setTaigenDome(true);
				    nowpart.setPredicate(false);
				} else {
				    nowpart.setPredicate(true);
				}
			    }

			    nowpart.setParseDetail(parts[2]);
			}

			// Coreference markers of every tag line are collected and passed to
			// incrementBaseWordNum.
			if (nowpart != null) {
			    // 共参照情報を追加する
			    nowpart.incrementBaseWordNum(pickupCorefereInfo(parts[2]));
			}

			// 格解析結果があるものは述語とする
			if (!nowpart.isPredicate()) {
			    // This second check runs on every tag line, not only the first; here <名詞項候補 rather
			    // than <ID:?に対し marks taigen-dome, and a predicate found this way also replaces
			    // the stored detail.
			    if (parts[2].contains("<格解析結果:")
				    && !parts[2].contains("<受:")) {
				if (parts[2].contains("<体言止>")
					|| parts[2].contains("<名詞項候補")) {
				    nowpart.setTaigenDome(true);
				    nowpart.setPredicate(false);
				} else {
				    nowpart.setPredicate(true);
				    nowpart.setParseDetail(parts[2]);
				}
			    }
			}

			continue;
		    }
		    // A morpheme line with no open phrase, such as one before any * line, opens a phrase
		    // from its own fields.
		    if (nowpart == null) {
			nowpart = new KNPParts(parts[0], parts[3], "", -1, 'D',
				parts[2], parts[1], parts[9]);
			nowpart.setMyIndex(nowindex);
			nowindex++;
			continue;
		    }

		    // The POS detail is parts[5], or parts[7] when parts[5] is *.
		    int detailpos = 5;
		    if (parts[5].equals("*")) {
			detailpos = 7;
		    }
		    nowpart.addWord(parts[0], parts[3], parts[detailpos],
			    parts[2], parts[1], parts[9]);
		}
		// 最後の文がEOSで終わっていない場合への対応
		if (nowpart != null) {

		    if (nowres == null) {
			nowres = DocumentChecker.getInstance()
				.makeKNPResultObject();
		    }
		    nowres.addPart(nowpart);

		    TreeModel model = TreeModelMaker.getInstance().make(
			    lineCounter, nowres);

		    checkResult_.addOriginalTreeModel(lineCounter, model);

		    nowres = null;
		    nowpart = null;
		}

		reader.close();

	    } catch (Exception je) {
		// Parse errors are logged only; models registered before the failure remain in the result.
		StringBuilder msgbuilder = new StringBuilder();
		msgbuilder.append("JUMAN/KNPによる語句解析に失敗しました．");
		msgbuilder.append(System.getProperty("line.separator"));
		msgbuilder.append(Resource.getInstance().getMessage(
			"exceptionMsg", je.getMessage()));
		DebugLog.println(msgbuilder.toString(), true);
	    }

	}
	return firstparts;
    }

    /**
     * Entries removed by cutBuzzWord; null means nothing is removed, and nothing in this class
     * fills it.
     */
    ArrayList<String> buzzWords_;
    ArrayList<String> outOfUnknownWords_;

    /**
     * For <COREFER_ID:, <REFERED: and <EID:, in that order, appends the first occurrence up to but
     * not including the next >, so markers are joined without closing brackets. E.g.
     * <EID:4><REFERED:2> gives <REFERED:2<EID:4; with no marker it returns an empty string.
     */
    private String pickupCorefereInfo(String infoparts) {
 	String keyword [] = {"<COREFER_ID:","<REFERED:","<EID:"};
  	StringBuilder builder = new StringBuilder();
  	
 	
 	for(int i=0;i<keyword.length;i++){
  	    int pos = infoparts.indexOf(keyword[i]);
  	    if(pos>=0){
 	    	int endpos = infoparts.indexOf(">",pos);
 	    	 if(endpos>pos){
 	    	     builder.append(infoparts.substring(pos,endpos));
 	    	      }
 	     }
  	 }
  	  
 	return builder.toString();
     }
    
}
