package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.MSExcelWrapper;
import jp.co.normedex.cardionspecchecker.io.MSWordWrapper;
import jp.co.normedex.cardionspecchecker.io.PredicateArgumentStructureCSVReader;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.DuplicateMeaningMap;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.PredicateArgumentStructure;
import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;
import jp.co.normedex.cardionspecchecker.model.TextFileMappingTable;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

/**
 * @~English <p>div class="ja"文書チェックを行う。</div>
 * @~Japanes <p>div class="ja"文書チェックを行う。</div>
 *
 */
public class DocumentChecker implements Runnable {
	
	int runMode_ = 2;
	ArrayList<String> buzzWords_;
	ArrayList<String> constWords_;					/* 定数ワード */
	ArrayList<String> improperWords_;
	ArrayList<String> colloquialStyles_;			/* 口語調 */
	ArrayList<String> flickKeywords_;
	HashMap<String, ArrayList<String>> flickWordMap_;
	/** 
	 * @~English Dictionary that maintains the corresponding relationship of the characters representing the same identical meaning
	 * @~Japanes 同じ同一の意味を表す文字列の対応関係を管理する辞書
	 */
	ArrayList<DuplicateMeaningMap> duplicateDictionary_;
	/** 
	 * @~English Check item codes enabled in maintenance mode
	 * @~Japanes メンテナンスモードで有効なチェック項目コード
	 */
	private int[] doCheckFlag_;
	/** 
	 * @~English Check item codes enabled outside maintenance mode
	 * @~Japanes メンテナンスモード以外で有効なチェック項目コード
	 */
	private int[] doRCheckFlag_;
	/** 
	 * @~English Formal dictionary application rule data
	 * @~Japanes 正式辞書の適用規則データ
	 */
	FormalInfoDictionary formalInfoDict_;
	int sentenceLimit_ = 100;
	int phaseLimit_ = 50;
	int conditionCasePartLimit_ = 50;
	int conditionTimePartLimit_ = 50;
	int particleLimit_ = 8;
	int particleRepeatLimit_ = 5;
	int kakariCountLimit_ = 10;
	int kakariDistanceLimit_ = 8;
	/** 
	 * @~English Limit for the number of characters of the same character type
	 * @~Japanes 同じ文字種の限界文字数
	 */
	int maxChartypeLength_ = 15;
	int minSubjectCheckLength_ = 10;
	/** 
	 * @~English Minimum text length for the taigen-dome check
	 * @~Japanes 体言止めの最小文書長
	 */
	int minTaigendomeCheckLength_ = 20;
	private File baseFile_ = null;
	private String baseFileId_ = null;
	private String baseFileTag_ = null;
	private String baseFilePasswd_ = null;
	private long loadTime_;
	private File originalFile_ = null;
	int extractResult_ = 0;
	File jumanfile, knpfile, mecabfile, cabochafile;
	private File cutBuzzwordFile_ = null;
	/** 
	 * @~English Correspondence information table between document file and check file
	 * @~Japanes 文書ファイルとチェックファイルの対応情報テーブル
	 */
	LocationMappingTable locationMap_;
	private boolean stopFlag_ = false;
	private boolean active_ = false;
	private int errorCode_;
	HashMap<String, CheckTargetInfo> correctabilityCheckCasePart_;
	/** 
	 * @~English Base word list of correctability check in case partial expression
	 * @~Japanes 場合分け表現における修正表記チェックの基準語リスト
	 */
	HashMap<String, ArrayList<String>> correctabilityCheckCasePartBaseWords_;
	HashMap<String, CheckTargetInfo> correctabilityCheckTimePart_;
	HashMap<String, ArrayList<CheckTargetInfo>> correctabilityCheckNumberPart_;
	ArrayList<String> noSubjectPredicates2_;
	int correctabilityCheckUnit_ = 1;
	int multiSentenceLineMode_ = 1;
	int makeRecommendConditionKey_ = DocCheckerServerManager.getMakeRecommendCondition();
	int analyzerType_;
	String baseToolDictionaryId_;
	ArrayList<String> currentHeadline_;
	ArrayList<Integer> headlineLineNos_;
	HashMap<Integer, HeadlineInfo> allHeadlines_;
	ArrayList<PredicateArgumentStructure> predicateArguments_;
	boolean extractPAS_;
	boolean isMaintenanceMode_;
	PredicateItemDictionary predItemDictionary_ = null;
	File cmdlog_ = null;
	File formalDictFile_ = null;
	
	class HeadlineInfo {
		String headline_;
		int depth_;
		
		HeadlineInfo() {
			headline_ = "";
			depth_ = 1;
		}
		
		HeadlineInfo(String headlinestr, int depth) {
			headline_ = headlinestr;
			depth_ = depth;
		}
		
		String getHeadline() { return headline_; }
		int getDepth() { return depth_; }
		
		public String toString() {
			return "Headline[" + headline_ + "] depth[" + depth_ + "]";
		}
	}
	
	private void loadFormalInfoDictionary() {
		FormalInfoDictionary loaddict = new FormalInfoDictionary("default");
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(formalDictFile_), Global.getFileEncode());
			BufferedReader br = new BufferedReader( isreader );
			int lcount=1;
			String linedata ;
			while ((linedata = br.readLine()) != null) {
				// An empty line ends loading at once, and in that case the dictionary read so far
				// is not passed to setFormalInfoDictionary.
				if (linedata.length() == 0) {
					return;
				}
				
				String[] parts = linedata.split(",");
				// Rows need at least a word and a second field. The third and fourth columns are
				// optional and default to empty strings.
				if (parts.length < 2) continue;
				String exp="";
				String type="";
				if (parts.length >= 3)
					exp = parts[2];
				if (parts.length >= 4)
					type = parts[3];
				loaddict.addWord(parts[0], parts[1], exp, type, "","");
			}
			setFormalInfoDictionary(loaddict);
			br.close();
		} 
		catch (Exception e) {
		} 
	}

	public void setFormalInfoDictionary(FormalInfoDictionary dict) {
		// Passing null empties the current dictionary in place instead of dropping the reference,
		// so holders of it see it emptied.
		if (dict == null) {
			if (formalInfoDict_ != null) {
				formalInfoDict_.clear();
			}
		}
		else {
			formalInfoDict_ = dict;
		}
	}
	
	/**
	 * @~English <p>div class="ja"ファイルチェック指定。</div>
	 * @~Japanes <p>div class="ja"ファイルチェック指定。</div>
	 *
	 * @param item
	 * @~English <p>div class="ja"チェックタイプ。</div>
	 * @~Japanes <p>div class="ja"チェックタイプ。</div>
	 */
	public void setCheckItem(int[] item) {
		// Both mode tables share this one array, so a later change to its elements shows up in
		// either mode.
		doCheckFlag_ = item;
		doRCheckFlag_ = item;
	}
	
	/**
	 * @~English <p>div class="ja"チェック内容設定。</div>
	 * @~Japanes <p>div class="ja"チェック内容設定。</div>
	 *
	 * @param item
	 * @~English <div class="ja">
	 * <p>チェック設定群（14個未満の場合は現在のモードの設定値を使用）</p>
	 * </div>
	 * @~Japanes
	 * <div class="ja">
	 * <p>チェック設定群（14個未満の場合は現在のモードの設定値を使用）</p>
	 * </div> 
	 */
	public void setCheckParameters(int[] item) {
		int[] values = item;
		// Fewer than 14 values, or null, falls back to the current mode's limits. Values after
		// index 13 are ignored, and the index order below must match the order of that fallback
		// array.
		if (item == null || item.length < 14) {		
			values = DocCheckerServerManager.getCurrentModeCheckLimits();
		}
		sentenceLimit_ 				= values[0];
		phaseLimit_ 				= values[1];
		conditionCasePartLimit_ 	= values[2];
		conditionTimePartLimit_ 	= values[3];
		particleLimit_ 				= values[4];
		particleRepeatLimit_ 		= values[5];
		kakariCountLimit_ 			= values[6];
		kakariDistanceLimit_		= values[7];
		maxChartypeLength_			= values[8];
		correctabilityCheckUnit_ 	= values[9]; 
		multiSentenceLineMode_ 		= values[10];
		makeRecommendConditionKey_ 	= values[11];
		minSubjectCheckLength_ 		= values[12];
		minTaigendomeCheckLength_ 	= values[13];
	}
	
	
	public void setCheckExcludeWords(ArrayList<String> words) {
		noSubjectPredicates2_.clear();
		noSubjectPredicates2_.addAll(words);
	}
	
	
	public void resetCondition() {
		
		//各辞書
		buzzWords_ 				= DocCheckerServerManager.getSelectedBuzzWordDictionary().getWords();
		constWords_ 			= DocCheckerServerManager.getSelectedConstWordDictionary().getWords();
		improperWords_ 			= DocCheckerServerManager.getSelectedImproperWordDictionary().getWords();
		colloquialStyles_ 		= DocCheckerServerManager.getSelectedColloquialStyleDictionary().getWords();
		DocCheckerMappedDictionary flickWordDictionary = DocCheckerServerManager.getSelectedFlickWordDictionary();
		flickKeywords_	 		= flickWordDictionary.getWords();
		
		// The map is rebuilt from scratch so that entries from a previously selected flick
		// dictionary do not survive.
		flickWordMap_.clear();
		Iterator<String> keyiter = flickKeywords_.iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			String nowval = flickWordDictionary.getValue(nowkey);
			// Values are comma separated. An empty value yields one empty part, which is then
			// stored as a variant.
			String[] valparts = nowval.split(",");

			//すでにフリック辞書にキーがないか確認
			String existkey = getFlickKeyword(nowkey);
			ArrayList<String> vallist = null;
			if (existkey != null) {
				vallist = flickWordMap_.get(existkey);
			}
			else {
				vallist = new ArrayList<String>();
				flickWordMap_.put(nowkey, vallist);
			}
			
			// flg marks values that were newly added and are also keys of their own group. Those
			// groups are folded into this one below and then removed, so each word ends up in only
			// one group. For example, with A -> "B,C" already stored and then B -> "D", B joins
			// A's group.
			boolean[] flg = new boolean[valparts.length];
			for (int i=0; i<valparts.length; i++) {
				if (!vallist.contains(valparts[i]) ) {
					vallist.add(valparts[i]);
					if (flickWordMap_.containsKey(valparts[i]) ) {
						flg[i] = true;
					}
					else {
						flg[i] = false;
					}
				}
				else {
					flg[i] = false;
				}
			}
			
			//フリック文字列を含むキーが存在する場合はその値を統合する
			for (int i=0; i<valparts.length; i++) {
				if (flg[i]) {
					ArrayList<String> othervallist = flickWordMap_.get(valparts[i]);
					if (othervallist != null) {
						vallist.addAll(othervallist);
						flickWordMap_.remove(valparts[i]);
					}
				}
			}
		}
		//同一意味マップ
		duplicateDictionary_	= DocCheckerServerManager.getDuplicateDictionary();
		
		//機能チェック用フィールド初期化
		correctabilityCheckCasePartBaseWords_.clear();
		correctabilityCheckCasePart_.clear();
		correctabilityCheckTimePart_.clear();
		correctabilityCheckNumberPart_.clear();
		currentHeadline_.clear();
		headlineLineNos_.clear(); 
		allHeadlines_.clear();
		extractPAS_ = false;
		predicateArguments_.clear();
		// If loading fails, the trace is printed and predItemDictionary_ keeps its previous value
		// rather than being cleared.
		try {
			PredicateArgumentStructureCSVReader reader = new PredicateArgumentStructureCSVReader(DocCheckerServerManager.getPredicateItemDefinedFile());
			predItemDictionary_ = reader.load();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void makeHeadlineInfoFromMSWord(int lineNo, String str, String keyword) {
		String[] titles = locationMap_.getOriginalPartInfo(lineNo);
		// Only entries with exactly three parts are treated as headline candidates. Part 1 must
		// equal the keyword, and part 0 holds the dotted number.
		if (titles == null || titles.length != 3) {
			return;
		}
		
		if (titles[1].equals(keyword)) {
			try {
				Integer nowval = lineNo;
				// Depth is the number of dot-separated parts, so "2.1.3" gives depth 3. The dot is
				// escaped because split takes a regular expression.
				String[] parts = titles[0].split("\\.");
				headlineLineNos_.add(nowval);
				allHeadlines_.put(nowval, new HeadlineInfo(str, parts.length));
				
			} catch(Exception e) {
			}
		}
	}
	
	
	private String getFlickKeyword(String targetword) {
		// An exact key match wins. Otherwise every group is scanned in turn, so the cost grows
		// with the total number of variants.
		if (flickWordMap_.containsKey(targetword)) {
			return targetword;
		}
		else {
			Iterator<String> keyiter = flickWordMap_.keySet().iterator();
			while (keyiter.hasNext()) {
				String nowkey = keyiter.next();
				ArrayList<String> nowval = flickWordMap_.get(nowkey);
				if (nowval.contains(targetword)) {
					return nowkey;
				}
			}
			return null;
		}
	}	
	
	/**
	 * @~English <p>div class="ja">チェック項目かどうか。</div>
	 * @~Japanes <p>div class="ja">チェック項目かどうか。</div>
	 *
	 * @param key
	 * @~English <p>div class="ja">チェック項目。</div>
	 * @~Japanes <p>div class="ja">チェック項目。</div>
	 * @return
	 * @~English <p>div class="ja">'チェック項目かどうか'。</div>
	 * @~Japanes <p>div class="ja">'チェック項目かどうか'。</div>
	 */
	private boolean doCheck(int key) {
		// The parent code is the key with its last two digits cleared, so 1203 gives 1200. A
		// listed parent code enables every item under it, and a listed exact code enables just
		// that one item.
		int keyparent = (key /100) * 100;
		// Maintenance mode reads doCheckFlag_ and other modes read doRCheckFlag_. After
		// setCheckItem both fields hold the same array, so the mode changes nothing until one of
		// them is reassigned.
		if (isMaintenanceMode_) {
			for (int i=0; i<doCheckFlag_.length; i++) {
				if (doCheckFlag_[i] == keyparent || doCheckFlag_[i] == key) {
					return true;
				}
			}
		}
		else {
			for (int i=0; i<doRCheckFlag_.length; i++) {
				if (doRCheckFlag_[i] == keyparent || doRCheckFlag_[i] == key) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @~English <p>div class="ja">正式辞書ファイルを設定し読み込みます。</div>
	 * @~Japanes <p>div class="ja">正式辞書ファイルを設定し読み込みます。</div> 
	 *
	 * @param fdfile
	 * @~English <p>div class="ja">正式辞書ファイル</div>
	 * @~Japanes <p>div class="ja">正式辞書ファイル</div> 
	 */  
	public boolean setFormalDictionaryFile(File fdfile) {
		formalDictFile_ = fdfile;
		loadFormalInfoDictionary();
		return true;
	}
	
	/**
	 * @~English
	 * <div class="ja">
	 * <p>チェック対象ファイルを設定します。</p>
	 * </div>
	 * @~Japanes
	 * <div class="ja">
	 * <p>チェック対象ファイルを設定します。</p>
	 * </div>
	 *
	 * @param targetfile
	 * @~English <p>チェック対象ファイル</p> 
	 * @~Japanes <p>チェック対象ファイル</p>
	 */
	public boolean setTargetFile(String targetfileid, File targetfile) {
		return setTargetFile(targetfileid, targetfile, 1, true);
	}
	
	/**
	 * @~English
	 * <div class="ja">
	 * <p>チェック対象ファイルを設定します。</p>
	 * </div>
	 * @~Japanes
	 * <div class="ja">
	 * <p>チェック対象ファイルを設定します。</p>
	 * </div>
	 *
	 * @param targetfile
	 * @~English <p>チェック対象ファイル</p> 
	 * @~Japanes <p>チェック対象ファイル</p>
	 */
	public boolean setTargetFile(String targetfileid, File targetfile, long id) {
		return setTargetFile(targetfileid, targetfile, id, true);
	}
	
	/**
	 * @~English
	 * <div class="ja">
	 * <p>チェック対象ファイルを設定します。</p>
	 * </div>
	 * @~Japanes
	 * <div class="ja">
	 * <p>チェック対象ファイルを設定します。</p>
	 * </div>
	 *
	 * @param targetfile
	 * @~English <p>チェック対象ファイル</p> 
	 * @~Japanes <p>チェック対象ファイル</p>
	 */
	public boolean setTargetFile(String targetfileid, File targetfile, long id, boolean force) {
		// Only .docx, .xlsx and .xlsm go through Office extraction. Any other name is read as
		// plain text.
		if (targetfile.getName().endsWith(".docx") || 
			targetfile.getName().endsWith(".xlsx") || targetfile.getName().endsWith(".xlsm")) {
			//Office文書の場合はテキストを抽出する
			if (!extractStrings(targetfile, id, force)) {
				return false;
			}
		}
		else {
			//テキストファイルの場合は行の対応表を作成する
			originalFile_ = targetfile;
			locationMap_ = new TextFileMappingTable(targetfile);
			locationMap_.setCheckFile(targetfile);
			baseFile_ = targetfile;
			if (targetfile == null) {
				loadTime_ = 0; 
			}
			else {
				loadTime_ = targetfile.lastModified();
			}
			try {
				InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(targetfile), Global.getFileEncode());
				BufferedReader br = new BufferedReader( isreader );
                // Text files map each line to itself, starting at 1, so checked line n is original
                // line n.
                int lcount=1;
                String linedata ;
                while ((linedata = br.readLine()) != null) {
					((TextFileMappingTable)locationMap_).add(lcount, lcount);
					lcount++;
				}
                br.close();
            } 
			catch (Exception e) {
				e.printStackTrace();
            } 
		}
		baseFileId_ = targetfileid;
		// Any earlier tag is reset for each new target. Callers must call setBaseFileTag after
		// this method.
		baseFileTag_ = "";
		return true;
	}
	
	public void setBaseFileTag(String tag) {
		baseFileTag_ = tag;
	}
	
	public String getBaseFileTag() {
		return baseFileTag_;
	}
	
	public void setBaseFilePassword(String passwd) {
		baseFilePasswd_ = passwd;
	}
	
	public String getBaseFilePassword() {
		return baseFilePasswd_;
	}
	
	/**
	 * @~English <p>div class="ja">オリジナルのファイルパスを設定する。</div>
	 * @~Japanes <p>div class="ja">オリジナルのファイルパスを設定する。</div>
	 *
	 * @param filepath
	 * @~English <p>div class="ja">チェック対象のファイルパス。</div>
	 * @~Japanes <p>div class="ja">チェック対象のファイルパス。</div>
	 */
	public void setOriginalFile(String filepath) {
		originalFile_ = new File(filepath);
	}

	/**
	 * @~English <p>div class="ja">オリジナルファイルを取得する。</div>
	 * @~Japanes <p>div class="ja">オリジナルファイルを取得する。</div>
	 *
	 * @return
	 * @~English <p>div class="ja">オリジナルファイル。</div>
	 * @~Japanes <p>div class="ja">オリジナルファイル。</div>
	 */
	public File getOriginalFile() {
		return originalFile_;
	}
	
	/**
	 * @~English <p>div class="ja">チェック対象ファイルのテキスト抽出結果を設定する。</div>
	 * @~Japanes <p>div class="ja">チェック対象ファイルのテキスト抽出結果を設定する。</div>
	 *
	 * @param code
	 * @~English <p>div class="ja">文字列抽出結果コード。</div>
	 * @~Japanes <p>div class="ja">文字列抽出結果コード。</div>
	 */
	public void setExtractResultCode(int code) {
		extractResult_ = code;
	}
	
	/**
	 * @~English <p>div class="ja">チェック対象ファイルのテキスト抽出結果を取得する。</div>
	 * @~Japanes <p>div class="ja">チェック対象ファイルのテキスト抽出結果を取得する。</div>
	 *
	 * @return
	 * @~English <p>div class="ja">'文字列抽出結果コード'。</div>
	 * @~Japanes <p>div class="ja">'文字列抽出結果コード'。</div>
	 */
	public int getExtractResultCode() {
		return extractResult_;
	}
	
	/**
	 * @~English <p>div class="ja">Office文書からテキストを抽出する。</div>
	 * @~Japanes <p>div class="ja">Office文書からテキストを抽出する。</div>
	 *
	 * @param targetfile
	 * @~English <p>div class="ja">チェックファイル。</div>
	 * @~Japanes <p>div class="ja">チェックファイル。</div>
	 * @return
	 * @~English <p>div class="ja">'抽出処理の開始結果'。</div>
	 * @~Japanes <p>div class="ja">'抽出処理の開始結果'。</div>
	 */
	private boolean extractStrings(File targetfile, long id, boolean force) {
		
		extractResult_ = 0;
		//オリジナルファイルが同じで、しかも更新時刻も同じ場合は情報の作成を行わない
		if (!force) {
			if (originalFile_ != null) {
				if (originalFile_.equals(targetfile)) {
					long modtime = targetfile.lastModified();
					File workfile = new File(targetfile.getAbsolutePath());
					workfile.lastModified();
					if (modtime == loadTime_) {
						//メモリ内容が変わっていなければそのまま再利用する
						return true;
					}
				}
			}
		}
		
		loadTime_ = targetfile.lastModified();
		// locationMap_ stays null until the wrapper finishes, and waitLoadOfficeFile relies on
		// that to know it must wait.
		locationMap_ = null;      //再ロードの場合を考慮しマップをクリア
		StringBuilder fname = new StringBuilder();
		//文書ファイルに応じてバッファファイルを作成する
		fname.append(targetfile.getName());
		fname.append("_");
		fname.append("extOfficeText.txt");
		File workdir = new File(Global.getInfoDir(), "extractfiles");
		if (!FileUtility.exists(workdir)) {
			workdir.mkdir();
		}
		baseFile_ = new File(workdir, fname.toString());
		originalFile_ = targetfile;
		if (targetfile.getName().endsWith(".docx")) {
			MSWordWrapper wrapper = new MSWordWrapper();
			wrapper.setFile(targetfile, baseFile_);
			wrapper.setNeedInitialize(true);
			wrapper.setChecker(this);
			wrapper.setPassword(baseFilePasswd_);
			// Extraction runs on its own thread, so a true result only means it was started. The
			// mapping and the result code arrive later through this checker.
			Thread thread = new Thread(wrapper);
			thread.start();
		}
		else {
			MSExcelWrapper wrapper = new MSExcelWrapper();
			wrapper.setFile(targetfile, baseFile_);
			wrapper.setNeedInitialize(true);
			wrapper.setChecker(this);
			wrapper.setPassword(baseFilePasswd_);
			Thread thread = new Thread(wrapper);
			thread.start();
		}
		return true;
	}
	
	private void postProcess(int errorCode, Exception exp) {
		//中間ファイルを削除する
		if (DocCheckerServerManager.isDebug() == false) {
			if (jumanfile != null) {
				FileUtility.deleteAll(jumanfile);
			}
			if (knpfile != null) {
				FileUtility.deleteAll(knpfile);
			}
			if (mecabfile != null) {
				FileUtility.deleteAll(mecabfile);
			}
			if (cabochafile != null) {
				FileUtility.deleteAll(cabochafile);
			}
			if (cutBuzzwordFile_ != null) {
				FileUtility.deleteAll(cutBuzzwordFile_);
			}
		}
		errorCode_ = errorCode;
		// For analyzer type 1 the Juman rc files are restored on every exit, including a
		// successful one.
		if (analyzerType_ == 1) {
			CheckToolManager.rollbackJumanRCFiles(baseToolDictionaryId_);
		}
		// active_ is cleared before the message is built, so isActive reports false even while the
		// error is still being logged.
		active_ = false;
		if (errorCode > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("Error code:");
			builder.append(errorCode_);
			builder.append(System.getProperty("line.separator"));
			String showmsg = Resource.getInstance().getMessage("cardionCheckRes.commandError2");
			showmsg = showmsg.replaceAll("BR", System.getProperty("line.separator"));
			// Without an exception, the command log is scanned for well-known shell failures so
			// that a tool-specific message can be shown. Otherwise the raw log text is used.
			if (exp == null) {
				if (cmdlog_ != null) {
					String logmsg = loadLog();
					String uppermsg = logmsg.toUpperCase();
					if (uppermsg.contains("COMMAND NOT FOUND")) {
						String toolname = "";
						// Tool names are tested in this order. A log mentioning both JUMAN and KNP
						// is reported as Juman.
						if (uppermsg.contains("JUMAN")) {
							toolname = "Juman";
						}
						else if (uppermsg.contains("KNP")) {
							toolname = "KNP";
						}
						else if (uppermsg.contains("CABOCHA")) {
							toolname = "CaboCha";
						}
						else if (uppermsg.contains("MECAB")) {
							toolname = "MeCab";
						}
						
						if (Global.isMac()) {
							showmsg = Resource.getInstance().getMessage("cardionCheckRes.commandNotFoundOSX", toolname);
						}
						else {
							showmsg = Resource.getInstance().getMessage("cardionCheckRes.commandNotFound", toolname);
						}
						showmsg = showmsg.replaceAll("BR", System.getProperty("line.separator"));
						builder.append(showmsg);
					}
					else if (uppermsg.contains("指定されたパスが見つかりません")) {
						showmsg = Resource.getInstance().getMessage("cardionCheckRes.commandNotFound", "CaboCha");
						showmsg = showmsg.replaceAll("BR", System.getProperty("line.separator"));
						builder.append(showmsg);
					}
					else if (uppermsg.contains("PERMISSION DENIED")) {
						showmsg = Resource.getInstance().getMessage("cardionCheckRes.PermissionDenied");
						builder.append(showmsg);
					}
					else {
						builder.append(logmsg);
					}
				}
				DebugLog.println(builder.toString(), true);
			}
			else {
				builder.append(showmsg);
				builder.append(System.getProperty("line.separator"));
				DebugLog.println(builder.toString(), exp, true);
			}
		}
	}
	
	/**
	 * @~English <p>div class="ja">解析の停止を要求する。</div>
	 * @~Japanes <p>div class="ja">解析の停止を要求する。</div>
	 */
	public void stopParse(){
		// This only sets a flag. The analysis loop has to poll it for the stop to take effect.
		stopFlag_ = true;
	}
	
	/** 
	 * @~English<div class="ja">実行中かどうかを返す。</div>
	 * @~Japanese<div class="ja">実行中かどうかを返す。</div>
	 */
	public boolean isActive() {
		return active_;
	}
	
	/** 
	 * @~English<div class="ja">モードを設定する。</div>
	 * @~Japanese<div class="ja">モードを設定する。</div>
     */
	public void setMode(int mode) {
		runMode_ = mode;
	}
	
	/** 
	 * @~English Wait until the office file has been loaded
	 * @~Japanes Office文書の読み込み完了を待つ
     */
	private void waitLoadOfficeFile() {
		System.out.println(" waitLoadOfficeFile() start");
		// The method polls every 500 ms while the wrapper reports itself active. Only .docx and
		// .xlsx are waited on, and an .xlsm source returns at once.
		if (locationMap_ == null) {
			if (originalFile_.getName().endsWith(".docx")) {
				MSWordWrapper wrapper = MSWordWrapper.getInstance();
				while(wrapper.isActive()) {
					try {
						Thread.sleep(500);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (originalFile_.getName().endsWith(".xlsx")) {
				MSExcelWrapper wrapper = MSExcelWrapper.getInstance();
				while(wrapper.isActive()) {
					try {
						Thread.sleep(500);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		System.out.println(" waitLoadOfficeFile() finish");
	}
	
	public void setBaseFileId(String id) {
		baseFileId_ = id;
	}

	public String getBaseFileId() {
		return baseFileId_;
	}
	
	/**
	 * @~English<div class="ja">ベースとなるファイルのパスを設定する。</div>
	 * @~Japanese<div class="ja">ベースとなるファイルのパスを設定する。</div>
     * @param filepath ベースとなるファイルのパス
     */
	public void setBaseFile(String filepath) {
		baseFile_ = new File(filepath);
	}
	
	/**
	 * @~English<div class="ja">ベースとなるファイルを取得する。</div>
	 * @~Japanese<div class="ja">ベースとなるファイルを取得する。</div>
	 * @return ベースとなるファイル
	 */
	public File getBaseFile() {
		return baseFile_;
	}
}
