/*
 * Checks a Japanese specification document and fills a CheckResult with findings on style,
 * readability, wording, subjects and predicates, and consistency. A caller sets dictionaries,
 * check items and limits, points it at a text or Office file with setTargetFile, and runs it as a
 * Runnable. run waits for Office extraction, writes a sentence-split, buzzword-free temporary
 * file, has Juman/KNP or MeCab/CaboCha parse it, and stores one KNPResult per sentence.
 * checkWithToolResult walks those results in order, mapping each back to its original line and
 * offset, while block-level findings gather in shared maps until changeCheckBlock reports them at
 * headline boundaries.
 */
package jp.co.normedex.cardionspecchecker.tool;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.db.CheckResultReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.model.CheckRequest;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.DuplicateMeaningMap;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.PredicateArgumentStructure;
import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;
import jp.co.normedex.cardionspecchecker.model.PseudocodeMappingTable;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.StandardOpenOption;
import java.util.ListIterator;
import java.text.Normalizer;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.io.MSExcelWrapper;
import jp.co.normedex.cardionspecchecker.io.MSWordWrapper;
import jp.co.normedex.cardionspecchecker.io.PredicateArgumentStructureCSVReader;
import jp.co.normedex.cardionspecchecker.model.TextFileMappingTable;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.io.PredicateArgumentStructureReader;
import jp.co.normedex.cardionspecchecker.util.StringUtility;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.FormalSentence;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;

/**
 * Per-check state lives in instance fields that resetCondition, doPreCheck and checkWithToolResult
 * reset at the start of a run, so an instance works on one document at a time; run is the entry
 * point, and the public getters expose progress, work label, error code and result to whoever
 * started it.
 */
public class DocumentChecker implements Runnable {

	/**
	 * Pairs a headline's text with its depth as returned by isHeadline(String, KNPResult): 1 is
	 * ordinary text, 2 a chapter, 3 a section and 4 a paragraph. allHeadlines_ maps output line
	 * numbers to these, and changeCheckBlock reads the depth to decide whether a correctability
	 * block ends.
	 */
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
		String getHeadline() {return headline_;}
		int getDepth() {return depth_;}
		@Override
		public String toString () {
			return "Headline[" + headline_ + "] depth[" + depth_ + "]";
		}
	}

	/**
	 * Instance handed out by getInstance; it is created on the first call and then reused, so
	 * every getInstance caller shares its dictionaries, results and flags.
	 */
	public static DocumentChecker object_ = null;
	static final boolean CABOUTF = false;

	public static String OTHER_WORDKEY = "other";
	/**
	 * 未知語を表す品詞キー
	 */
	public static String UNKNOWN_KEY = "未知語";

	/**	 ツールが KNP の場合 */
	private static int TOOL_TYPE_KNP = 1;
	/**
	 * analyzerType_ is compared with these two codes; the constructor selects CaboCha, and run
	 * sends every value other than TOOL_TYPE_KNP down the MeCab/CaboCha path.
	 */
	private static int TOOL_TYPE_CABOCHA = 2;

	/**
	 * Values for runMode_: SIMPLEMODE keeps the existing CheckResult and only builds a dependency
	 * tree, any other mode creates a fresh result and runs every check, and only FULLMODE stores
	 * the result through CheckResultReaderWriter.
	 */
	public static final int SIMPLEMODE = 1;
	public static final int FULLMODE = 2;
	public static final int DIFFMODE = 3;

	/** デバッグモードの場合、true。 */
	boolean debugMode_ = false;
	/**
	 * Status reported by the Office text extraction through setExtractResultCode; extractStrings
	 * resets it to 0 each time an extraction is started.
	 */
	int extractResult_ = 0;
	/**
	 * Passed to CheckResultReaderWriter.saveNew when a FULLMODE check that has a registered client
	 * request stores its result; the constructor sets it to true.
	 */
	boolean saveFlag_;
	/**
	 * Construction time, against which isPassedObject measures the age of this checker.
	 */
	private Date createDate_;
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
	/** 保守モードの場合は、true。 */
	boolean isMaintenanceMode_;
	/** 形態素解析のタイプ。 */
	int analyzerType_;

	ArrayList<String> parseResult_;
	/**
	 * 解析結果の品詞列その２
	 */
	ArrayList<String> parseResult2_;

    HashMap<String,String> exportItems = new HashMap<String,String>();

    //基本辞書ID
	String baseToolDictionaryId_;

    //--- 辞書群 -----------------------------------------------------------

	//バズワード辞書
	ArrayList< String > buzzWords_;
	//未知語判定から除外する記号
	ArrayList< String > outOfUnknownWords_;
	//述語マージ判定用キーワード
	ArrayList< String > predicateMergeKey_;
	//述語項目マージ用キーワード(動詞)
	ArrayList< String > predicateVerbItemKey_;
	//述語項目マージ用キーワード(名詞)
	ArrayList< String > predicateNounItemKey_;
	//文体判定用キーワード
	ArrayList< String > desumasuKeywords_;
	/** 語尾が「である」で定義された語句一覧 */
	ArrayList< String > dearuKeywords_;
	//否定接頭辞
	ArrayList< String > negativePrefix_;
	//格助詞と格の対応
	HashMap< String, String > kakuSpeech_;
	//KNP出力の文末種別
	ArrayList< String > knpEndTypes_;
	//定数語辞書
	ArrayList< String > constWords_;
	//不適切語辞書
	ArrayList< String > improperWords_;
	//口語ワード辞書
	ArrayList< String > colloquialStyles_;
	//フリックワード辞書
	ArrayList< String > flickKeywords_;

	//フリックワード展開後（フリックワードから置換ワードへの変換）
	HashMap< String, ArrayList<String> > flickWordMap_;

	//専門用語辞書
	DocCheckerMappedDictionary  termWordsDict_;

	//敬体常体語尾辞書
	FormalInfoDictionary formalInfoDict_;

	//KNP処理最大行数
	int knpMaxLine_ = 5;
	//詳細チェック(述語項目抽出)を行うかどうか
	boolean extractPAS_;

	//概念分類判定用辞書
	ArrayList< DuplicateMeaningMap >  duplicateDictionary_;

	// 参照整合性判定用辞書
	ArrayList< PredicateArgumentStructure > predicateArguments_;
	/** 述語項目辞書。 */
	PredicateItemDictionary predItemDictionary_ = null;

	// 参照整合性チェック対象外の述語
	ArrayList< String > outOfPredicates_;

    /** 解析用コマンドが出力する標準出力ログファイル */
	File cmdlog_ = null;
	/**
	 * CSV file read by loadFormalInfoDictionary when setFormalDictionaryFile is called; the
	 * resulting dictionary is handed to FormalSentenceMaker when check item 700 is on.
	 */
	File formalDictFile_ = null;

	//KNP結果
	ArrayList<KNPResult> outputKnpResult_;
	/**
	 * Period characters used by endsWithPeriod; checkDoubleNegative stops scanning dependents at a
	 * part that ends with one of these or with a comma.
	 */
	ArrayList< String > periodCharacters_;
	/**
	 * Comma characters used by endsWithComma; makeOtherSentence never moves a dependent whose text
	 * ends with one of them.
	 */
	ArrayList< String > commaCharacters_;
	ArrayList< String > itemsPrefix_;
	/** スタイル一貫性チェックのフラグ、一貫している場合true */
	boolean isSimpleStyle_ = true;
	/** 見つかったスタイル */
	int styleMode_ = 0;
	// 現在チェック中の行の、バズワード削除前のファイルでの行番号
	int lineCounter_;	// 現在処理している行（LocationMappingTableに合わせる）
	// 長すぎる文の行数のリスト
	ArrayList< Integer > sentenceOverLines_;
	// 工程数が多すぎる行数のリスト
	ArrayList< Integer > phaseOverLines_;
	// 条件節が多すぎる行数のリスト
	ArrayList< Integer > conditionPartOverLines_;
	// 用語と参照型が含まれている行数のリスト
	ArrayList< Integer > referctLines_;
	// 定数値を含む行数のリスト
	ArrayList< Integer > hasConstWordLines_;
	//設定値
	String userTouten_ = "，";
	/**
	 * doPreCheck empties both fields, then takes the comma style from the first line containing ，
	 * or 、 and the period style from the first line containing ． or 。, falling back to ， and 。;
	 * divideLongSentence and divideBaai write them into their rewrite suggestions.
	 */
	String userKuten_ = "，";
	int checkMinLength_;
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
	/** 係り受け距離の最大値。 */
	int kakariDistanceLimit_ = 8;
	/** 係り受け連続の最大数。 */
	int kakariCountLimit_ = 10;
	/** 
	 * @~English Limit for the number of characters of the same character type
	 * @~Japanes 同じ文字種の限界文字数
	 */
	int maxChartypeLength_ = 15; //同一文字種で連なる最大文字数
	int makeRecommendLimit_ = 3;
	/** 主語チェックの対象となる文の最小の文字長。 */
	int minSubjectCheckLength_ = 10;	// 主体と対象チェックを行う場合の最低文章長
	/** 
	 * @~English Minimum text length for the taigen-dome check
	 * @~Japanes 体言止めの最小文書長
	 */
	int minTaigendomeCheckLength_ = 20;

	/**
	 * Bit flags OR-ed into styleMode_: 1 and 2 are the polite and plain sentence endings, 4, 8 and
	 * 16 the punctuation style, 32 and 64 the digit width. The HYBLID sums name the mixtures the
	 * checks test for; for example 4 + 8 = 12 means both 、。 and ，． were seen.
	 */
	private static final int STYLE_UNKNOWN = 0;
	private static final int STYLE_DESUMASU = 1;
	private static final int STYLE_DEARU = 2;
	private static final int STYLE_HYBLID = 3;
	private static final int STYLE_PUNCTURE = 4;
	private static final int STYLE_PERIOD = 8;
	private static final int STYLE_HALF_PERIOD = 16;
	private static final int STYLE_HYBLID_PUNCTURE1 = STYLE_PUNCTURE + STYLE_PERIOD; //12
	private static final int STYLE_HYBLID_PUNCTURE2 = STYLE_PUNCTURE + STYLE_HALF_PERIOD;  //20
	private static final int STYLE_HYBLID_PUNCTURE3 = STYLE_PERIOD + STYLE_HALF_PERIOD;  //24
	private static final int STYLE_FULL_NUMBER = 32 ;		//全角数字
	private static final int STYLE_HALF_NUMBER = 64 ;		//半角数字(英数字)
	private static final int STYLE_HYBLID_NUMBER = STYLE_FULL_NUMBER + STYLE_HALF_NUMBER ;		// 96 混在

	/**
	 * Depth codes matching the values isHeadline(String, KNPResult) returns and HeadlineInfo
	 * stores.
	 */
	private static final int HEADLINE_NONE = 1;
	private static final int HEADLINE_CHAPTER = 2;
	private static final int HEADLINE_SECTION = 3;
	private static final int HEADLINE_PARAGRAPH = 4;

	/**
	 * Headline-number problems: a repeated number, and a skipped level such as 1.x.y right after
	 * 1; checkHeadlineNo returns 0 for a valid sequence and 2, the value of HEADLINE_ERR_SKIP,
	 * otherwise.
	 */
	private static final int HEADLINE_ERR_DUPPLICATE = 1;//重複
	private static final int HEADLINE_ERR_SKIP = 2;		//飛び。例 1.x を飛ばして 1.x.y になっているなど

	/** クライアント側の表記データファイルのパス。 */
	private String clientFilePath_ = null;
	/** 表記データのファイル。 */
	private File baseFile_ = null;
	/** 表記データファイルのID。 */
	private String baseFileId_ = null;
	private String baseFileTag_ = null;
	/**
	 * Password handed to the Word or Excel wrapper when extractStrings opens an Office file; it
	 * must be set with setBaseFilePassword before setTargetFile to take effect.
	 */
	private String baseFilePasswd_ = null;
	/** リクエストID。 */
	private String requestId_ = null;
	// 元ファイル
	private File originalFile_ = null;
	/** バズワード除去後の出力ファイル。 */
	private File cutBuzzwordFile_ = null;
    /** BuzzwordCut後のテンポラリファイルの行数 */
	int cutBuzzwordFileLineNum_ = 0;

	/**
	 * Last-modified time of the file most recently loaded; with force false, extractStrings skips
	 * re-extraction when the same file still has this time.
	 */
	private long loadTime_;

	/** スレッド停止フラグ。 */
	private boolean stopFlag_ = false;
	/** 処理中のフラグ。 */
	private boolean active_ = false;

	/** エラーコード。 */
	private int errorCode_;

	private static final String JUMAN_FILE_PREFIX = "Juman";
	private static final String KNP_FILE_PREFIX = "Knp";

	//元ファイルが分割されている場合の分割点の位置
	private ArrayList<Integer> dividePositions_;
	/** 元の文書で分割した行ごとの、分割後の文の数を保持する配列 */
	private ArrayList<Integer> divideNums_;

	/** チェック対象位置のオフセット */
	private int lineOffset_ ;

	/** 解析ツールのファイル。 */
	File jumanfile;
    /** knpファイルのハンドル */
	File knpfile;
	// MeCabによる解析結果ファイル
	File mecabfile;
	// Cabochaによる解析結果ファイル
	File cabochafile;


	//フリックワードチェック用Map
	//Map に入っているFieldの意味は
	//String		B定数の本来のワード
	//ArrayList<CheckTargetInfo> フリックワードとして使用している場合のワード（可変長なのでリスト）
	HashMap< String, ArrayList<CheckTargetInfo> >  flickCheckResult_;

	//呼応の関係にある副詞(なれば→ば)
	ArrayList< String > findCasePart_;
	/** 見つかった時点の記述 */
	ArrayList< String > findTimePart_;
	//文章の内の数量
	ArrayList< CheckTargetInfo > findNumberPart_;

	//呼応の関係にある副詞語尾を含めた結果リスト
	HashMap< String, CheckTargetInfo > correctabilityCheckCasePart_;
	/** 
	 * @~English Base word list of correctability check in case partial expression
	 * @~Japanes 場合分け表現における修正表記チェックの基準語リスト
	 */
	HashMap< String, ArrayList<String> > correctabilityCheckCasePartBaseWords_; //wordsが正確に合致するかチェックするための原形Map
	/** 正否確認対象の時点パターン */
	HashMap< String, CheckTargetInfo > correctabilityCheckTimePart_;
	/** 番号の抜けのチェック情報(抜けている番号の文字列がキー) */
	HashMap< String, ArrayList<CheckTargetInfo> > correctabilityCheckNumberPart_;

	//呼応判定用の後置文字
	static final String[] checkCasePostfix_ = { "は","，","、"};
	//呼応用以外のキーワード
	static final String[] otherCaseKeys_ = { "以外","ない"};
	/** 時点設定で「それ以外」という文字がつくパターン */
	static final String[] otherTimeKeys_ = { "それ以外","これ以外","その他"};
	/** 主語が無くても問題ない述語のリスト */
	static final String[] noSubjectPredicates_ = { "関わる", "用いる", "応じる"};
	/** 主語チェックの対象外とする語のリスト。 */
	ArrayList<String> noSubjectPredicates2_;

	//呼応判定の単位
	int correctabilityCheckUnit_ = DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_ALL;
	/** ひと続きになっている複数文の区切り方のモード(2:「。」「．」「｡」区切りで文単位)を保持する。  */
	int multiSentenceLineMode_ = DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_NODIVIDE;
	int makeRecommendConditionKey_ = DocCheckerServerManager.getMakeRecommendCondition();

	//見出し情報
	ArrayList< String > currentHeadline_;
	/**
	 * 見出し行の行番号のリスト（空行は除く）
	 */
	ArrayList<Integer> headlineLineNos_;
	/**
	 * @key:行番号
	 * @value:見出しと見出しの階層の情報
	 */
	HashMap<Integer, HeadlineInfo> allHeadlines_;
	/** 変換後の各行に対応する元の行番号のリスト。 */
	ArrayList<Integer> nobuzzLineMap_ = null;
	/** チェック結果。 */
	CheckResult checkResult_ = null;
	/**
	 * This field starts at FULLMODE, and the constructor sets the same value again.
	 */
	int runMode_ = FULLMODE;
	/** 進捗率。 */
	private int progress_;
	/** 実行処理の名称。 */
	private String workname_;
	/** 
	 * @~English Correspondence information table between document file and check file
	 * @~Japanes 文書ファイルとチェックファイルの対応情報テーブル
	 */
	LocationMappingTable locationMap_;
	//表のキャプションの頭につける文字列
	String tblHeadlinePrefix_ = Resource.getInstance().getLabel("odd_tableTitle");
	//図のキャプションの頭につける文字列
	String figHeadlinePrefix_ = Resource.getInstance().getLabel("odd_figureTitle");

	/** 選択モデルのID。 */
	private int treeModelId_;

	//疑似コード対応表
	PseudocodeMappingTable pseudoMapTbl_;
    // 現在行で検出したエラー番号
	ArrayList<Integer> currentLineError_;
	HashMap<String, ArrayList<SituationData>> sameSituations_;
	// 現在の行で複雑さの警告が見つかったか
	boolean findWarnComplex_;
	
	public static DocumentChecker getInstance() {
		  if ( object_ == null ) {
		    object_ = new DocumentChecker();
		  }
		  return object_;
	}

	public DocumentChecker() {

        exportItems.put("num", new String(""));

		outOfUnknownWords_ = new ArrayList< String >();
		outOfUnknownWords_.add("　");
		outOfUnknownWords_.add("。");
		outOfUnknownWords_.add("．");
		outOfUnknownWords_.add("，");
		outOfUnknownWords_.add("：");



		predicateMergeKey_ = new ArrayList< String >();
		predicateMergeKey_.add("接頭辞");
		predicateMergeKey_.add("名詞");
		predicateMergeKey_.add("動詞");
		predicateMergeKey_.add("助動詞");

		predicateVerbItemKey_ = new ArrayList< String >();
		predicateVerbItemKey_.add("動詞");
		predicateVerbItemKey_.add("助動詞");
		predicateVerbItemKey_.add("助詞-接続助詞");


		predicateNounItemKey_ = new ArrayList< String >();
		predicateNounItemKey_.add("接頭辞");
		predicateNounItemKey_.add("名詞");
		predicateNounItemKey_.add("助詞-格助詞");
		predicateVerbItemKey_.add("助詞-接続助詞");

		kakuSpeech_ = new HashMap<String,String>();
		kakuSpeech_.put("が","名詞-ガ格");
		kakuSpeech_.put("ガ","名詞-ガ格");
		kakuSpeech_.put("を","名詞-ヲ格");
		kakuSpeech_.put("ヲ","名詞-ヲ格");
		kakuSpeech_.put("に","名詞-ニ格");
		kakuSpeech_.put("ニ","名詞-ニ格");
		kakuSpeech_.put("から","名詞-カラ格");
		kakuSpeech_.put("カラ","名詞-カラ格");
		kakuSpeech_.put("へ","名詞-へ格");
		kakuSpeech_.put("ヘ","名詞-へ格");
		kakuSpeech_.put("と","名詞-ト格");
		kakuSpeech_.put("ト","名詞-ト格");
		kakuSpeech_.put("より","名詞-ヨリ格");
		kakuSpeech_.put("ヨリ","名詞-ヨリ格");
		kakuSpeech_.put("まで","名詞-マデ格");
		kakuSpeech_.put("マデ","名詞-マデ格");
		kakuSpeech_.put("で","名詞-デ格");
		kakuSpeech_.put("デ","名詞-デ格");

		knpEndTypes_ = new ArrayList<String>();
		knpEndTypes_.add("文末");

		outputKnpResult_ = new ArrayList<KNPResult>();

		periodCharacters_ = new ArrayList<String>();
		periodCharacters_.add(".");
		periodCharacters_.add("。");
		periodCharacters_.add("．");

		commaCharacters_ = new ArrayList<String>();
		commaCharacters_.add(",");
		commaCharacters_.add("、");
		commaCharacters_.add("，");

		itemsPrefix_ = new ArrayList<String>();
		itemsPrefix_.add("(");
		itemsPrefix_.add("[");
		itemsPrefix_.add("（");
		itemsPrefix_.add("【");
		itemsPrefix_.add("・");


		isSimpleStyle_ = true;
		sentenceOverLines_ = new ArrayList< Integer >();
		phaseOverLines_ = new ArrayList< Integer >();
		conditionPartOverLines_ = new ArrayList< Integer >();
		referctLines_ = new ArrayList< Integer >();
		hasConstWordLines_ = new ArrayList< Integer >();


		checkResult_ = new CheckResult();

		desumasuKeywords_ = new ArrayList< String >();
		desumasuKeywords_.add("です");
		desumasuKeywords_.add("ます");
		desumasuKeywords_.add("さい");
		dearuKeywords_ = new ArrayList< String >();
		dearuKeywords_.add("である");
		dearuKeywords_.add("だ");
		dearuKeywords_.add("こと");
		dearuKeywords_.add("する");



		negativePrefix_ = new ArrayList< String >();
		negativePrefix_.add("不");
		negativePrefix_.add("非");
		negativePrefix_.add("未");
		negativePrefix_.add("無");
		negativePrefix_.add("反");
		negativePrefix_.add("異");


		duplicateDictionary_ = new ArrayList<DuplicateMeaningMap>();

		predicateArguments_ = new ArrayList<PredicateArgumentStructure>();



		outOfPredicates_ = new ArrayList< String >();
		outOfPredicates_.add("いう");
		outOfPredicates_.add("ただし");
		outOfPredicates_.add("できる");
		outOfPredicates_.add("出来る");
		outOfPredicates_.add("出る");


		flickWordMap_ = new HashMap< String, ArrayList<String> >();
		flickCheckResult_ = new HashMap< String, ArrayList<CheckTargetInfo> >();


		findCasePart_ = new ArrayList< String >();
		findTimePart_ = new ArrayList< String >();;
		findNumberPart_ = new ArrayList< CheckTargetInfo >();;


		correctabilityCheckCasePart_ = new HashMap< String, CheckTargetInfo>();
		correctabilityCheckCasePartBaseWords_ = new HashMap<String, ArrayList<String>>();

		correctabilityCheckTimePart_ = new HashMap< String, CheckTargetInfo>();
		correctabilityCheckNumberPart_ = new HashMap< String, ArrayList<CheckTargetInfo> >();

		termWordsDict_ = null;
		formalInfoDict_ = null;

	    currentHeadline_ = new ArrayList< String>();
	    headlineLineNos_ = new ArrayList< Integer >();
	    allHeadlines_ = new HashMap<Integer, HeadlineInfo >();

		runMode_ = FULLMODE;

		locationMap_ = null;

		loadTime_ = 0l;
		clientFilePath_ = "";

		//生成日付
		createDate_ = new Date();

		//保存フラグ
		saveFlag_ = true;

		analyzerType_ = TOOL_TYPE_CABOCHA;

		dividePositions_ = new ArrayList< Integer >();
		divideNums_ = new ArrayList< Integer >();
		lineOffset_ = 0;

		isMaintenanceMode_ = false;

		noSubjectPredicates2_ = new ArrayList< String >();
	}


	//解析ツール種別
	public int getAnalyzerType() {
		return analyzerType_;
	}

	public void setAnalyzerType( int type) {
		analyzerType_ = type ;
	}

	//保存フラグ
	public boolean getSaveMode() {
		return saveFlag_;
	}

	public void setSaveMode( boolean flag) {
		saveFlag_ = flag;
	}

	//メンテナンスフラグ
	public boolean isMainteanceMode() {
		return isMaintenanceMode_;
	}

	public void setMaintenanceMode( boolean flag) {
		isMaintenanceMode_ = flag;
	}

	public boolean isPassedObject( long msec) {
		Date nowtime = new Date();
		long difftime = nowtime.getTime() - createDate_.getTime();

		if ( difftime > msec ) {
			return true;
		}
		else {
			return false;
		}
	}

	public void setClientFilePath( String path ) {
		clientFilePath_ = path;
		if ( checkResult_ != null ) {
			checkResult_.setClientFilePath( path );
		}
	}
	public String getClientFilePath( ) {
		return clientFilePath_;
	}


	public LocationMappingTable getLocationMap() {
		return locationMap_;
	}

	public ArrayList<KNPResult> getKNPResult() {
		return outputKnpResult_;
	}

	//--- 各種辞書セット

	/**
	 * 辞書状態をリセットする
	 */
	public void resetDictionary() {
		baseToolDictionaryId_ = "";
		if ( buzzWords_ != null ) {
			buzzWords_.clear();
		}
		if ( constWords_ != null ) {
			constWords_.clear();
		}
		if ( improperWords_ != null ) {
			improperWords_.clear();
		}
		if ( colloquialStyles_ != null ) {
			colloquialStyles_.clear();
		}

		if ( flickKeywords_ != null ) {
			flickKeywords_.clear();
		}
		if ( flickWordMap_ != null ) {
			flickWordMap_.clear();
		}

		if ( termWordsDict_ != null ) {
			termWordsDict_.clear();
		}
		//概念分類判定用辞書をサーバから取り直す
		duplicateDictionary_ = DocCheckerServerManager.getDuplicateDictionary();
	}

	/**
	 * 基本辞書を設定
	 * @param dict
	 */
	public void setBaseToolDictionary( DocCheckerDictionary dict ) {
		if ( dict != null ) {
			baseToolDictionaryId_ = dict.getId();
		}
	}

	/**
	 * バズワード辞書を設定
	 * @param dict
	 */
	public void setBuzzWordDictionary( DocCheckerDictionary dict ) {
		if ( dict == null ) {
			buzzWords_ = new ArrayList< String >();
		}
		else {
			buzzWords_ = dict.getWords();
		}
	}

	/**
	 * 定数語辞書を設定
	 * @param dict
	 */
	public void setConstWordDictionary( DocCheckerDictionary dict ) {
		if ( dict == null ) {
			constWords_ = new ArrayList< String >();
		}
		else {
			constWords_ = dict.getWords();
		}
	}

	/**
	 * 不適切な表現辞書を設定
	 * @param dict
	 */
	public void setImproperWordDictionary( DocCheckerDictionary dict ) {
		if ( dict == null ) {
			improperWords_ = new ArrayList< String >();
		}
		else {
			improperWords_ = dict.getWords();
		}
	}

	/**
	 * 口語的表現辞書を設定
	 * @param dict
	 */
	public void setColloquialStyleDictionary( DocCheckerDictionary dict ) {
		if ( dict == null ) {
			colloquialStyles_ = new ArrayList< String >();
		}
		else {
			colloquialStyles_ = dict.getWords();
		}
	}

	/**
	 * フリックワード辞書を設定（辞書状態も同時に更新する）
	 * キーがフリックワード、値がカンマ区切りの置換ワード
	 * @param dict
	 */
	public void setFlickWordDictionary( DocCheckerMappedDictionary dict ) {
		if ( dict == null ) {
			flickKeywords_ = new ArrayList< String >();
			flickWordMap_.clear();

			return;
		}

		//キーIDの追加
		flickKeywords_ = dict.getWords();

		//値を展開し、値に別のフリックワードが含まれる場合はそのリストを統合する
		flickWordMap_.clear();
		Iterator<String> keyiter = flickKeywords_.iterator();
		while ( keyiter.hasNext() ) {
			String nowkey = keyiter.next();
			String nowval = dict.getValue( nowkey );
			String[] valparts = nowval.split(",");

			String existkey = getFlickKeyword( nowkey );
			ArrayList<String> vallist = null;
			if ( existkey != null ) {
				vallist = flickWordMap_.get(existkey);
			}
			else {
				vallist = new ArrayList< String >();
				flickWordMap_.put(nowkey,vallist);
			}

			boolean[] flg = new boolean[valparts.length];
			for ( int i = 0; i < valparts.length; i++ ) {
				if ( !vallist.contains( valparts[i] ) ) {
					vallist.add(valparts[i]);
					if ( flickWordMap_.containsKey(valparts[i]) ) {
						//フリックワードのフリックワードなら後で統合するためフラグを立てる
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

			//フリックワードのフリックワードなら統合する
			for ( int i = 0; i < valparts.length; i++ ) {
				if ( flg[i] ) {
					ArrayList<String> othervallist = flickWordMap_.get(valparts[i]);
					if ( othervallist != null && othervallist != vallist ) {
						vallist.addAll(othervallist);
						//Mapから消す
						flickWordMap_.remove(valparts[i]);
					}
				}
			}
		}
	}

	/**
	 * 専門用語を設定
	 * @param dict
	 */
	public void setTermWordDictionary( DocCheckerMappedDictionary dict ) {
		if ( dict == null ) {
			if ( termWordsDict_ != null ) {
				termWordsDict_.clear();
			}
			return;
		}
		termWordsDict_ = dict;

		termWordsDict_.replaceWhitespace();
	}



	
	
	private void loadFormalInfoDictionary() {
		FormalInfoDictionary loaddict = new FormalInfoDictionary("default");
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(formalDictFile_), Global.getFileEncode());
			BufferedReader br = new BufferedReader( isreader );
			int lcount=1;
			String linedata ;
			while ((linedata = br.readLine()) != null) {
				if (linedata.length() == 0) {
					return;
				}
				
				String[] parts = linedata.split(",");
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
		
		flickWordMap_.clear();
		Iterator<String> keyiter = flickKeywords_.iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			String nowval = flickWordDictionary.getValue(nowkey);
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
					if (othervallist != null && othervallist != vallist) {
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
		if (titles == null || titles.length != 3) {
			return;
		}
		
		if (titles[1].equals(keyword)) {
			try {
				Integer nowval = lineNo;
				String[] parts = titles[0].split("\\.");
				headlineLineNos_.add(nowval);
				allHeadlines_.put(nowval, new HeadlineInfo(str, parts.length));
				
			} catch(Exception e) {
			}
		}
	}
	
	
	private String getFlickKeyword(String targetword) {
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
		int keyparent = (key /100) * 100;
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
			officeThread_ = new Thread(wrapper);
			officeThread_.start();
		}
		else {
			MSExcelWrapper wrapper = new MSExcelWrapper();
			wrapper.setFile(targetfile, baseFile_);
			wrapper.setNeedInitialize(true);
			wrapper.setChecker(this);
			wrapper.setPassword(baseFilePasswd_);
			officeThread_ = new Thread(wrapper);
			officeThread_.start();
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
		if (analyzerType_ == TOOL_TYPE_KNP) {
			CheckToolManager.rollbackJumanRCFiles(baseToolDictionaryId_);
		}
		active_ = false;
		if (errorCode > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append("Error code:");
			builder.append(errorCode_);
			builder.append(System.getProperty("line.separator"));
			String showmsg = Resource.getInstance().getMessage("cardionCheckRes.commandError2");
			showmsg = showmsg.replaceAll("BR", System.getProperty("line.separator"));
			if (exp == null) {
				if (cmdlog_ != null) {
					String logmsg = loadLog();
					String uppermsg = logmsg.toUpperCase();
					if (uppermsg.contains("COMMAND NOT FOUND")) {
						String toolname = "";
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
	/** setTargetFileで開始したOfficeファイルの抽出スレッド */
	Thread officeThread_ = null;

	private void waitLoadOfficeFile() {
		System.out.println(" waitLoadOfficeFile() start");
		// The method polls every 500 ms while the extraction thread started by setTargetFile for
		// an Office file (.docx, .xlsx, .xlsm) is still running.
		if (locationMap_ == null) {
			while(officeThread_ != null && officeThread_.isAlive()) {
				try {
					Thread.sleep(500);
				} catch(Exception e) {
					e.printStackTrace();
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












	public void initialize() {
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
				if (DocCheckerServerManager.getRunMode() == DocCheckerServerManager.RUNMODE_GUI)
					MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
						res.getMessage("cardionCheckRes.noBaseFile", baseFile_.getAbsolutePath()));
				return;
			}
			if (!FileUtility.canRead(baseFile_)) {
				if (DocCheckerServerManager.getRunMode() == DocCheckerServerManager.RUNMODE_GUI)
					MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
						res.getMessage("cardionCheckRes.noBaseFilePermission", baseFile_.getAbsolutePath()));
				return;
			}
			String outencode = Global.getFileEncode();;
			if (analyzerType_ == TOOL_TYPE_CABOCHA) {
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
					if (linedata.length() > 0)
						linedata = cutBuzzWord(linedata);
					else
						nullLineCounter += 1;
					nobuzzLineMap_.add(lineCounter);
					linedata = resetAllSignedCharsLine(linedata);
					bw.write(linedata, 0, linedata.length());
					bw.newLine();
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
			for (int i = 0; i < basenum; i++) {
				builder.append("　");
			}
			linedata = builder.toString();
		}
		else {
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
					int pos = tmpstr.lastIndexOf('(');
					if (pos < 0) {
						pos = tmpstr.lastIndexOf('（');
					}
					if (pos >= 0) {
						String substr = tmpstr.substring(pos) + nowchar;
						substrs.add(substr);
						String reststr = tmpstr.substring(0, pos);
						builder = new StringBuilder();
						builder.append(reststr);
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
				depth--;
			}
			else {
				builder.append(nowchar);
				counter++;
			}
			if (multiSentenceLineMode_ == DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_DIVIDE) {
				if ((nowchar == '。' || nowchar == '．' || nowchar == '｡')
					 && depth == 0) {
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
		if (FileUtility.length(baseFile_) == 0) {
			active_ = false;
			postProcess(0, null);
			if (DocCheckerServerManager.getRunMode() == DocCheckerServerManager.RUNMODE_GUI)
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
		if (runMode_ != SIMPLEMODE) {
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
		if (analyzerType_ == TOOL_TYPE_KNP) {
			extractPAS_ = false;
			analyzeJumanKnp();
		}
		else {
			analyzeMecab();
		}
		if (stopFlag_) {
			checkResult_.clear();
			active_ = false;
			return;
		}
		progress_ = 100;
		if (!active_) {
			return;
		}

		try {
			if (runMode_ != SIMPLEMODE) {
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
		// A server check (registered with its client's request) stores its result, with the
		// request's save mode, so AskProgress and GetCheckedData find it once unregistered.
		CheckRequest request = DocCheckerServerManager.getClientInfo(requestId_);
		if (runMode_ == FULLMODE && request != null) {
			checkResult_.setClientIP(request.getIPAddress());
			checkResult_.setClientAccount(request.getAccount());
			try {
				CheckResultReaderWriter writer = new CheckResultReaderWriter();
				writer.setParameters(DocCheckerServerManager.getDBParameters());
				writer.connect(new PostgreSQLConnector());
				writer.saveNew(requestId_, checkResult_, saveFlag_);
				writer.disconnect();
			} catch (Exception de) {
				DebugLog.println("検査結果のDBへの保存失敗", de);
			}
		}
		DocCheckerServerManager.removeChecker(requestId_);
		if (baseFileId_ != null)
			DocCheckerServerManager.removeChecker(baseFileId_);
		active_ = false;
	}


    
    
    
    
    
        
        
    
    
    


    
    
    /**
     * JUMAN/KNPによる解析を実行し、結果を読み込む
     */
    @SuppressWarnings("null")
    private void analyzeJumanKnp(){
        Resource res = Resource.getInstance();

        // JUMAN/KNPでの解析を行う場合の処理
        StringBuilder progmsg = new StringBuilder();
        progmsg.append(res.getLabel("checkResultDlg.parsingNow"));
        progmsg.length();
        String filename = cutBuzzwordFile_.getName();

        // JUMAN/KNP解析結果の一時保存用ディレクトリを作成
        File workdir = new File(System.getProperty("user.dir"), "tmp");
        if(!FileUtility.exists(workdir)){
            workdir.mkdir();
        }

        jumanfile = new File(workdir, "juman" + filename);
        knpfile = new File(workdir, "knp" + filename);

        // JUMANコマンドを呼び出すバッチファイルのパスを取得
        File cmdroot = new File(System.getProperty("user.dir"));
        File jumancmd = new File(cmdroot, "parse.bat");
        if(Global.isMac()){
            jumancmd = new File(cmdroot, "parse.sh");
        }

        if(jumanfile != null){
            FileUtility.deleteAll(jumanfile);
        }
        
        if(knpfile != null){
            FileUtility.deleteAll(knpfile);
        }

        // 一時テキストファイルを作成
        File inppartsfile = new File(workdir, "inpparts" + filename);
        File jumanpartsfile = new File(workdir, "jumanparts" + filename);
        File knppartsfile = new File(workdir, "knpparts" + filename);

        if(jumanpartsfile != null){
            FileUtility.deleteAll(jumanpartsfile);
        }
        if(knppartsfile != null){
            FileUtility.deleteAll(knppartsfile);
        }
        
        int keyline = cutBuzzwordFileLineNum_ / knpMaxLine_;
        float progressunit = 100;
        if(keyline != 0){
            progressunit = 100.0f / keyline;

            if(progressunit == 0){
                progressunit = 1;
            }
        }else{
            progressunit = cutBuzzwordFileLineNum_;
        }

        cmdlog_ = new File(cmdroot, "baseParseCmd.log");
        if(FileUtility.exists(cmdlog_)){
            FileUtility.deleteAll(cmdlog_);
        }
        
        // Juman/KNP の設定ファイルを確認
        CheckToolManager.checkParserJumanRCFiles(cmdroot, baseToolDictionaryId_);

        int loopcount = 0;
        int lastLine = 0;

        while(lastLine < cutBuzzwordFileLineNum_){
            // 進捗表示
            int progCounter = 0;

            // knpに渡す文書を作成し、Tempファイル経由でコマンド実行する
            try{
                // Buzzword切り出し後ファイルから特定の行数だけコピーしたファイルを順次作成する
                lastLine = copyNoBuzzFile(cutBuzzwordFile_, inppartsfile, lastLine);
                
                ProcessBuilder jumanprocbuilder = new ProcessBuilder(
                        FileUtility.getAbsolutePath(jumancmd), FileUtility.getAbsolutePath(cmdroot),
                        FileUtility.getAbsolutePath(inppartsfile), FileUtility.getAbsolutePath(jumanpartsfile), FileUtility.getAbsolutePath(knppartsfile), "withana");
                
                // Juman & KNPの実行
                jumanprocbuilder.redirectErrorStream(true);
                jumanprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(cmdlog_));
                int cmdres = runOuterCommand(jumanprocbuilder);
                if(cmdres == -2){
                    // 利用者が処理を中断した場合は何もせずに終了する
                    stopParse();
                    FileUtility.deleteAll(inppartsfile);
                    FileUtility.deleteAll(jumanpartsfile);
                    FileUtility.deleteAll(knppartsfile);
                    postProcess(0, null);
                    return;
                }else if(cmdres == -1){
                    // 異常終了したようなのでリトライ
                    Thread.sleep(200);
                    jumanprocbuilder = new ProcessBuilder(
                            FileUtility.getAbsolutePath(jumancmd), FileUtility.getAbsolutePath(cmdroot),
                            FileUtility.getAbsolutePath(inppartsfile), FileUtility.getAbsolutePath(jumanpartsfile), FileUtility.getAbsolutePath(knppartsfile), "noana");
                    
                    // Juman & KNPの実行
                    jumanprocbuilder.redirectErrorStream(true);
                    jumanprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(cmdlog_));
                    cmdres = runOuterCommand(jumanprocbuilder);
                    if(cmdres == -2){
                        // 利用者が処理を中断した場合は何もせずに終了する
                        stopParse();
                        FileUtility.deleteAll(inppartsfile);
                        FileUtility.deleteAll(jumanpartsfile);
                        FileUtility.deleteAll(knppartsfile);
                        postProcess(0, null);
                        return;
                    }
                    
                    // リトライの結果を後処理に渡す
                    postProcess(cmdres * -1, null);
                }
                
                // コマンドのログを読み込み、警告があれば表示する
                String dbglogstr = loadLog();
                if(dbglogstr.length() > 0){
                    showErrorMsg(dbglogstr, lastLine);
                }
                conCatFile(jumanpartsfile, jumanfile, false, lastLine);
                conCatFile(knppartsfile, knpfile, true, lastLine);

            }catch(IOException ioe){
                stopParse();
                postProcess(1005, ioe);
                FileUtility.deleteAll(jumanpartsfile);
                FileUtility.deleteAll(knppartsfile);
                FileUtility.deleteAll(inppartsfile);
                return;
            }catch(InterruptedException ie){
                stopParse();
                postProcess(1006, ie);
                FileUtility.deleteAll(jumanpartsfile);
                FileUtility.deleteAll(knppartsfile);
                FileUtility.deleteAll(inppartsfile);
                return;
            }
            progress_ = (lastLine * 100) / cutBuzzwordFileLineNum_;
            if(progress_ > 100){
                progress_ = 100;
            }
            loopcount++;
        }
        FileUtility.deleteAll(jumanpartsfile);
        FileUtility.deleteAll(knppartsfile);
        FileUtility.deleteAll(inppartsfile);

        // 中断された場合はここで終了する
        if(stopFlag_){
            postProcess(0, null);
            return;
        }

        // juman の結果の行数を取得する
        workname_ = res.getLabel("checkResultDlg.extractUWNow");
        progress_ = 0;
        int linenum = FileUtility.getLineNumber(jumanfile);
        if(linenum == 0){
            linenum = 1;
        }

        workname_ = res.getLabel("checkResultDlg.checkingStep1Now");
        progress_ = 0;
        linenum = FileUtility.getLineNumber(knpfile);
        if(linenum == 0){
            linenum = 1;
        }

        // KNP解析結果の係・解析格抽出のためのKey
        String kakuKey = "<係:";
        String parseKakuKey = "<解析格:";
        String parseRenKakuKey = "<解析連格:";
        try{
            // Macの場合はUTF-8で読み込む
            InputStreamReader isreader;
            if(Global.isMac()){
                isreader = new InputStreamReader(FileUtility.createInputStream(knpfile), "UTF-8");                                
            }else{
                isreader = new InputStreamReader(new FileInputStream(knpfile));                
            }

            // 解析結果として出力されたファイルを開く
            BufferedReader reader = new BufferedReader(isreader);
            int linecount = 0;

            int nowindex = 0;
            KNPResult nowres = null;
            KNPParts nowpart = null;
            boolean needMyIndex = false;
            System.getProperty("line.separator");
            String readstr;
            while((readstr = reader.readLine()) != null){
                linecount++;

                progress_ = (linecount * 100) / linenum;
                if(readstr.startsWith("# ")){
                    if(readstr.contains("S-ID:1 ")){
                        // 新しいまとまりの一文目なので、前のまとまりの不足分を空の結果で埋める
                        int makenum = outputKnpResult_.size();
                        int amari = makenum % knpMaxLine_;
                        if(amari != 0){
                            for(int i = amari; i < knpMaxLine_; i++){
                                KNPResult nullres = new KNPResult();
                                outputKnpResult_.add(nullres);
                            }
                        }
                    }
                    continue;
                }
                if(readstr.startsWith("EOS")){
                    // １文の処理の終わりなので、結果パートを登録して次の処理に移る
                    if(nowpart != null){
                        if(nowres == null){
                            nowres = new KNPResult();
                        }
                        nowres.addPart(nowpart);
                        nowpart = null;
                    }
                    if(nowres != null){
                        outputKnpResult_.add(nowres);
                        nowres = null;
                    }else{
                        // 結果のない文なのでKNPの結果を挿入する場所だけ空けておく
                        KNPResult nullres = new KNPResult();
                        outputKnpResult_.add(nullres);
                    }
                    nowindex = 0;
                    continue;
                }

                String[] parts = readstr.split(" ");

                // KNP結果のキー文字列を取得する
                StringUtility.trimWithMultiSpace(parts[0]);
                if(readstr.startsWith("* ")){
                    // 文節の開始なので、直前のパートを登録して新しいパートを作成する
                    if(nowres == null){
                        nowres = new KNPResult();
                    }

                    if(nowpart != null){
                        nowres.addPart(nowpart);
                        nowpart = null;
                    }

                    // 係り先の文節番号を取得する
                    String indexval = parts[1].substring(0, parts[1].length() - 1);

                    int kindex = -1;
                    try{
                        kindex = Integer.parseInt(indexval);
                    }catch(Exception e){
                        // 数値が飛んできてるはずなのでここでは無視
                    }

                    // <係:ﾃﾞ格><解析格:デ>
                    char ktype = 'D';
                    ktype = parts[1].charAt(parts[1].length() - 1);
                    
                    // 係の情報を取得
                    String nowtype = "";
                    int pos = parts[2].indexOf(kakuKey);
                    if(pos >= 0){
                        nowtype = getKNPKakuType(parts[2].substring(pos + kakuKey.length()));
                    }
                    
                    // 対象の係であれば述語か体言止めかを判定する
                    boolean isPredicate = false;
                    boolean isTaigendome = false;
                    
                    if(knpEndTypes_.contains(nowtype)){
                        // 係り先なしとする
                        kindex = -1;
                        if(parts[2].contains("<体言止>") || parts[2].contains("<ID:?に対し")){
                            isTaigendome = true;
                        }else{
                            isPredicate = true;
                        }
                    }                    
                    
                    // 解析結果をわかりやすいオブジェクトに格納
                    needMyIndex = true;
                    nowpart = new KNPParts("", null, nowtype, kindex, ktype, parts[2], "", "");
                    nowpart.setMyIndex(nowindex);
                    nowpart.setPredicate(isPredicate);
                    nowpart.setTaigenDome(isTaigendome);
                    nowindex++;
                }else if(readstr.startsWith("+ ")){  // 述語項構造を解析した結果が渡される場合
                    boolean setDetail = false;

                    if(needMyIndex && (nowpart != null)){
                        // +で項構造が記述され始めるので、この段階で要素の情報を確定する
                        String indexval = parts[1].substring(0, parts[1].length() - 1);

                        int kindex = -1;
                        try{
                            kindex = Integer.parseInt(indexval);
                        }catch(Exception e){
                            // ここも通常は無視
                        }

                        // <解析格:デ>
                        String nowtype = null;
                        if((nowpart.getType().length() == 0)|| nowpart.getType().equals("未格") || nowpart.getType().equals("文末")){
                            int pos = parts[2].indexOf(parseKakuKey);
                            if(pos >= 0){
                                nowtype = getKNPParseKakuType(parts[2].substring(pos + parseKakuKey.length()));
                            }

                            if(nowtype != null){
                                nowpart.setType(nowtype);
                                needMyIndex = false;
                            }
                        }else{
                            needMyIndex = false;
                        }

                        // 格解析結果があれば述語か体言止めかを判定する
                        if(parts[2].contains("<格解析結果:") && !parts[2].contains("<受:")){
                            if(parts[2].contains("<体言止>") || parts[2].contains("<ID:?に対し")){
                                nowpart.setTaigenDome(true);
                                nowpart.setPredicate(false);
                            }else{
                                nowpart.setPredicate(true);
                            }
                        }

                        // 解析連格を取得
                        int pos = parts[2].indexOf(parseRenKakuKey);
                        if(pos >= 0){
                            nowtype = getKNPParseKakuType(parts[2].substring(pos + parseRenKakuKey.length()));
                        }

                        if(nowpart.isPredicate()){
                            // 述語の場合は解析詳細を追加する
                            nowpart.addParseDetail(parts[2]);
                        }else{                                                    
                            nowpart.setParseDetail(parts[2]);
                        }
                        setDetail = true;
                    }

                    // 共参照情報を登録
                    if(nowpart != null){
                        nowpart.incrementBaseWordNum(pickupCorefereInfo(parts[2]));
                    }
                    
                    // 格解析結果があるか、動詞の述語項構造を持つ場合は述語として登録する
                    if(!nowpart.isPredicate() && ((parts[2].contains("<格解析結果:") || containPredicateStructure(parts[2], "verb")))){
                        if(!parts[2].contains("<体言止>") && !parts[2].contains("<名詞項候補")){
                            nowpart.setPredicate(true);
                            nowpart.setParseDetail(parts[2]);
                            // 述語項構造の解析結果を格納
                            if(!setDetail){
                                if(!needMyIndex){
                                    nowpart.addParseDetail(parts[2]);
                                }else{
                                    nowpart.setParseDetail(parts[2]);
                                }                            
                            }
                        }else{
                            nowpart.setTaigenDome(true);
                            nowpart.setPredicate(false);
                        }
                    }
                }else{
                    if(nowpart == null){
                        // nowpartがnullの場合、新規にオブジェクトをNewする
                        nowpart = new KNPParts(parts[0], parts[3], "", -1, 'D', parts[2], parts[1], parts[9]);
                        nowpart.setMyIndex(nowindex);
                        nowindex++;
                    } else{
                        // 形態素系列の情報を保存する
                        // 文節中の品詞情報の配置は桁数が変わるので注意
                        int detailpos = 5;
                        if(parts[5].equals("*")){
                            detailpos = 7;
                        }
                        nowpart.addWord(parts[0], parts[3], parts[detailpos], parts[2], parts[1], parts[9]);
                    }
                }
            }

            // EOSで終わらなかった場合は残りのパートを登録する
            if(nowpart != null){
                if(nowres == null){
                    nowres = new KNPResult();
                }
                nowres.addPart(nowpart);

                outputKnpResult_.add(nowres);
                nowres = null;
                nowpart = null;
            }
            reader.close();
        }catch(Exception e){
            StringBuilder msgbuilder = new StringBuilder();
            msgbuilder.append("JUMAN/KNPによる解析に失敗しました．");
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
            msgbuilder.append(DebugLog.makeLoggedExceptionInfo(e));
            DebugLog.println(msgbuilder.toString(), true);
        }
        progress_ = 100;
        if(debugMode_){
            // KNPの結果をダンプして内容を確認
            System.out.println(" ---- KNP result dump -----");
            Iterator<KNPResult> diter = outputKnpResult_.iterator();
            while(diter.hasNext()){
                diter.next().dump();
            }
            System.out.println(" ---- KNP result dump end -----");
        }
    }

    /**
     * 外部のコマンドを実行する
     * @param procbuilder プロセスビルダー
     * @return 正常終了時は1, 異常終了時は-1, 中断時は-2
     */
    private int runOuterCommand(ProcessBuilder procbuilder) throws IOException, InterruptedException {
        // 前回のログを削除
        if(FileUtility.exists(cmdlog_)){
            FileUtility.deleteAll(cmdlog_);
        }
        final int checkInterval = 500;
        Process nowproc = procbuilder.start();

        // 正常終了時の値を設定しておく(異常終了時は-1になる)
        int result = 1;
        while(true){
            try{
                // コマンドの実行結果をチェックし終わったかを取得する
                int cmdres = nowproc.exitValue();

                // 終わったのでプロセス情報などを閉じる処理
                nowproc.getErrorStream().close();
                nowproc.getInputStream().close();
                nowproc.getOutputStream().close();

                if(cmdres != 0){
                    result = -1;
                }
                break;

            }catch(java.lang.IllegalThreadStateException is){
                // プロセス継続中のため例外が発生するのでうまくキャッチしてループを繰り返す
            }
            Thread.sleep(checkInterval);

            if(stopFlag_){
                // コマンド処理を強制停止
                nowproc.getErrorStream().close();
                nowproc.getInputStream().close();
                nowproc.getOutputStream().close();
                nowproc.destroy();
                
                // Windowsではknp.exeも強制終了する
                if(Global.isWindows()){
                    String[] killcmd = {"taskkill", "/F", "/IM", "knp.exe"};
                    Runtime.getRuntime().exec(killcmd);
                }
                
                return -2;
            }
        }
        return result;
    }
    
        
    /**
     * 引数渡しされたログから警告文字列がないかを判定する
     * @param readstr エラー報告メッセージの読み込み文字列
     * @param lineno 処理している行番号
     * @return True:警告文字列が見つかった場合
     */
    private boolean showErrorMsg(String readstr, int lineno){
        boolean result = false;

        // 現在処理しているパートの最初の行番号を算出
        int stpos = lineno - knpMaxLine_;
        if(stpos < 0){
            stpos = 0;
        }

        // 該当箇所の表示メッセージを作成(1行分かそれ以上かでメッセージを変更)
        StringBuilder builder = new StringBuilder();
        String endptn1 = "";
        String endptn2 = "";
        if((lineno - stpos) <= 1){
            builder.append(makeOriginalLocation(lineno));
            builder.append("の文の");
            endptn1 = "解析できませんでした．";
            endptn2 = "解析結果が正しくない可能性があります．";
        }else{
            builder.append(makeOriginalLocation(stpos));
            builder.append("から");
            builder.append(makeOriginalLocation(lineno));
            builder.append("の間の文にて");
            endptn1 = "解析できない文がありました．";
            endptn2 = "解析結果が正しくない可能性があります．";
        }

        // エラーチェックメッセージを表示
        String uppermsg = readstr.toUpperCase();
        if(uppermsg.contains("CANNOT MAKE MRPH") || uppermsg.contains("TOO MANY MRPH")){
            DebugLog.println("長文のため，形態素数がKNPの処理可能数(200形態素)を超えており，"
                    + builder.toString() + endptn1, true);
            result = true;
        }
        if(uppermsg.contains("TOO MANY PARA")){
            DebugLog.println("文の並列表記が多いため，"
                    + builder.toString() + endptn2, true);
            result = true;
        }
        if(uppermsg.contains("TOO MANY QUOTE")){
            DebugLog.println("文中の括弧の数が多いため，"
                    + builder.toString() + endptn2, true);
            result = true;
        }
        if(uppermsg.contains("TOO MANY PREDICATE")){
            DebugLog.println("文中の述語の数が多いため，"
                    + builder.toString() + endptn2, true);
            result = true;
        }
        return result;
    }
    
    /**
     * 述語項構造の解析結果の種別が指定のものかを確認する
     * @param targetstr 対象文字列
     * @param type verb または noun
     * @return 指定の種別であればtrue
     */
    private boolean containPredicateStructure(String targetstr, String type){
        int pos = targetstr.indexOf("<述語項構造:");
        if(pos < 0){
            return false;
        }
        int epos = targetstr.indexOf(">", pos + 1);
        if(epos < 0){
            return false;
        }
        String[] parts = targetstr.substring(pos, epos).split(":");
        if(parts.length < 3){
            return false;
        }
        if(type.equals("verb")){
            if(parts[2].startsWith("動")){
                return true;
            }
        }else if(type.equals("noun")){
            if(parts[2].startsWith("名")){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 解析結果の「<COREFER_ID:」「<REFERED:」「<EID:」 のタグを抜き出して連結する
     * @param infoparts 行情報
     * @return 抜き出したタグ情報を連結した文字列
     */
    private String pickupCorefereInfo(String infoparts){
        String[] keyword = {"<COREFER_ID:", "<REFERED:", "<EID:"};
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < keyword.length; i++){
            int pos = infoparts.indexOf(keyword[i]);
            if(pos >= 0){
                int endpos = infoparts.indexOf(">", pos);
                if(endpos > pos){
                    builder.append(infoparts.substring(pos, endpos));
                }
            }
        }
        return builder.toString();
    }    
    
    /**
     * 元ファイルから指定した行数だけコピーしてTempファイルを作成する
     * @param basefile 元となるファイル
     * @param targetfile ファイルを書き込むファイルへのパス
     * @param firstline 元ファイルをどの行から読み出すか（０から開始）
     * @return 読み終えた行番号(開始行が元ファイルの範囲外の場合は99999)
     * @throws IOException
     */
    private int copyNoBuzzFile(File basefile, File targetfile, int firstline) throws IOException{
        String outencode = Global.getFileEncode();
        if(analyzerType_ == TOOL_TYPE_CABOCHA){
        }
        
        InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(basefile), Global.getFileEncode());
        OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(targetfile), outencode);

        BufferedReader br = new BufferedReader(isreader);
        int lineCounter = 0;
        
        // スタート番号まで行を飛ばす
        String linedata = null;
        while(lineCounter < firstline){
            linedata = br.readLine();
            if(linedata == null){
                br.close();
                return 99999;
            }
            lineCounter++;
        }
        
        BufferedWriter bw = new BufferedWriter(oswriter);
        int maxline = firstline + knpMaxLine_;
        while(lineCounter < maxline){
            linedata = br.readLine();
            if(linedata == null){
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


	
	






	













	/*
	 * ファイルを連結させる
	 */
	private void conCatFile(File basefile, File targetfile, boolean knpchk, int lastline) throws IOException {

		String outencode = Global.getFileEncode();
		if (analyzerType_ == TOOL_TYPE_CABOCHA) {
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
			if (knpchk && linedata.startsWith("# ") && (linedata.contains("S-ID:") || linedata.contains("# 未定義語"))) {
				parselines++;
			}
		}
		int filelines = lastline % knpMaxLine_;
		if (filelines == 0) {
			filelines = knpMaxLine_;
		}
		if (knpchk && (parselines < filelines)) {
			DebugLog.println("KNPの解析エラーで[" + (filelines - parselines) + "]行分解析できませんでした[" + lastline + "]", true);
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
		if (pmax == 0) {
			pmax = 1;
		}
		System.out.println(" checkWithToolResult() callWIth[" + outputKnpResult_.size() + "] ToolResultItems");

		checkTermMode_ = CHECK_TERM_MODE_BEFORE;
		currentLineError_ = new ArrayList<>();
		int wordCounter = 0;
		int currentline = 0;
		lineCounter_ = 1;
		lineOffset_ = 0;
		for (Iterator<KNPResult> iter = outputKnpResult_.iterator(); iter.hasNext();) {
			pcounter++;

			progress_ = (pcounter * 100) / pmax;

			int prevval = lineCounter_;
			lineCounter_ = getOriginalLineNo(currentline);
			if (prevval != lineCounter_) {
				lineOffset_ = 0;
			}

			KNPResult nowline = iter.next();

			origlines[currentline] = nowline.getFullSentence();
			wordCounter += nowline.getParts().size();
			System.out.println(" checkWithToolResult() step4");
			changeCheckBlock(false); // チェック対象の一文が変更されたことを通知する

			if (nowline.getParts().size() == 0) { // 文節数0の場合は一文の終わりを意味しておりそれ以外はない そのためこの場合はSkipする
				System.out.println(" checkWithToolResult() skip1 LineNo[" + currentline + "] ");
				currentline++;
				checkResult_.addOriginalTreeModel(lineCounter_ - 1,
						new TreeModel(treeModelId_++, DocCheckerServerManager.getTreeModelMakeStyle()));
				continue;
			} // Skip End

			System.out.println(" checkWithToolResult() step5");

			TreeModel model = new TreeModel(treeModelId_++, DocCheckerServerManager.getTreeModelMakeStyle());
			if (DocCheckerServerManager.getRunMode() == DocCheckerServerManager.RUNMODE_GUI) {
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
				lineOffset_ += nowline.getFullSentence().length();
				continue;
			} // Skip End

			System.out.println(" checkWithToolResult() start Check lineNo[" + currentline + "] ");

			checkSentenceStyle(nowline); // 文のスタイルをチェックする(**ですますなど)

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
			if(analyzerType_ == TOOL_TYPE_KNP) {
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
			for (int i = (flickKeywords_.size() - 1); i >= 0; i--) {
				String nowkey = flickKeywords_.get(i);
				if (flickCheckResult_.containsKey(nowkey)) {
					ArrayList<CheckTargetInfo> nowval = flickCheckResult_.get(nowkey);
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
			if (DocCheckerServerManager.getRunMode() == DocCheckerServerManager.RUNMODE_GUI) {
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
			if (baseToolDictionaryId_ == null) {
				rcfilename = "mecabrc";
			}

			ProcessBuilder mecabprocbuilder = new ProcessBuilder(FileUtility.getAbsolutePath(mecabcmd),
					FileUtility.getAbsolutePath(cmdroot), FileUtility.getAbsolutePath(cutBuzzwordFile_),
					FileUtility.getAbsolutePath(mecabfile), FileUtility.getAbsolutePath(cabochafile), rcfilename);

			mecabprocbuilder.redirectErrorStream(true); // 標準出力と標準エラーを同じにする
			mecabprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(cmdlog_)); // 標準出力をログファイルに。
			Process mecabproc = mecabprocbuilder.start();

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
			String basetype = basepart.getType();
			if((basetype.equals("一般") || basetype.equals("代名詞") || basetype.startsWith("サ変") ) 
					&& type.equals("助詞") && subtype.equals("係助詞") && word.endsWith("は")) {
				result = "ガ格";
			}
			
		}

		return result;
	}

	private String readMecabSentence(BufferedReader reader) throws IOException {
		StringBuilder newsb = new StringBuilder();
		String readstr = reader.readLine();
		if (readstr == null) {
			return null;
		}
		readstr = readstr.trim();

		return readstr;
	}

	/***************************************
	 * CARDiON仕様書チェックツールのチェッカー
	 * 
	 */
        

	/** MeCabの解析結果から、除外対象でない未知語をチェック結果に追加する */
	private void makeUnknownWordsFromMecabResult() {
		int counter = -1;
		for (Iterator<String> piter = parseResult2_.iterator() ;piter.hasNext() ;) {
			counter++;
			String nowdata = piter.next();
			String parts[] = nowdata.split("\t");
			if (parts[0].equals("EOS")) {
				continue;
			}
			if (!parts[1].equals(UNKNOWN_KEY)) {
				continue;
			}
			if (parts[0].matches("^[0-9]+$")) {
				continue;
			}
			if (parts[0].length() == 1 && parts[0].matches("^[\\u0020-\\u007E]+$")) { // 半角英数記号1文字は無視
				continue;
			}
			if (!outOfUnknownWords_.contains(parts[0])) {
				String guessValue = parseResult2_.get(counter);
				String gparts[] = guessValue.split("\t");
				StringBuilder builder = new StringBuilder();
				builder.append(parts[0]);
				builder.append("\t");
				builder.append(gparts[3]);
				checkResult_.addUnknownWord(builder.toString());
			}
		}
	}


	




	
	
	

	
	
	
	
	
	
	
	

	
	

	
	




	/**
	 * 処理結果のエラーコードを返す
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return errorCode_;
	}


	
	/**
	 * チェック結果を返す
	 * @return チェック結果オブジェクト
	 */
	public CheckResult getResult() {
		return checkResult_;
	}

	/**
	 * 格の種類を取り出す
	 * 最初の「>」より前の部分を返し、「>」が無い場合は引数をそのまま返す
	 * @param basestr 格の種類を含む文字列 
	 * @return 格の種類
	 */
	public static String getKNPKakuType( String basestr ) {
		int pos = basestr.indexOf(">");
		if (pos >= 0) {
			return basestr.substring(0,pos);
		} else {
			return basestr;
		}
	}
	
	/**
	 * 格の種類に「格」を付けた文字列を返す
	 * 引数が null または「>」を含まない場合は null を返す
	 * @param basestr 基本となる文字列
	 * @return 「格」付きの格の種類
	 */
	public static String getKNPParseKakuType( String basestr ) {
		String result = null;
		
		if (basestr == null ) {
			return result;
		}
		int pos = basestr.indexOf(">");
		if (pos >= 0) {
			String kakukey = basestr.substring(0,pos);
			result = kakukey + "格";
		}
		return result;
	}

	/**
	 * 引数で渡した解析データから解析連格の格の種類を返す
	 * 引数が null だったら null を返す
	 * @param parsedata 解析データの文字列
	 * @return 「格」付きの連格の種類
	 */
	public static String getKNPParseRenkakuType(String parsedata ) {
		String result = null;
		String parseRenKakuKey = "<解析連格:";
		
		if (parsedata == null ) {
			return result;
		}
		
		int pos = parsedata.indexOf( parseRenKakuKey );
		if (pos >= 0) {
			result = getKNPParseKakuType(parsedata.substring(pos + parseRenKakuKey.length()));
		}
		return result;
	}

	/**
	 * 事前チェックの実行 前処理で取得したものはメンバー変数に保持
	 * ・文の分割とバズワードの削除、結果をファイルに出力
	 * ・見出し行の判定
	 * ・句読点と数値表記の判定
	 * @return 正常→true
	 */
	private boolean doPreCheck( ) {
		Resource res = Resource.getInstance();
		String filename = baseFile_.getName();
		File workdir = new File(System.getProperty("user.dir"), "tmp");
		cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);
		userTouten_ = "";
		userKuten_ = "";
		boolean changeHalfSpace = true;
		if (analyzerType_ == TOOL_TYPE_KNP ) {
			changeHalfSpace = true;
		}
		String headlineKeyword = res.getLabel("odd_paragraphTitle");
		
		int nullLineCounter = 0;
		int lineCounter = 0;
		int charCounter = 0;
		
		try {
			if (FileUtility.exists(baseFile_) ) {
				if (!FileUtility.canRead(baseFile_) ) {
					checkResult_.addMessage(0,res.getLabel("cardionCheckRes.resultLineAll"), 10, 1001, -1, Resource.getInstance().getMessage("cardionCheckRes.noBaseFilePermission", baseFile_.getAbsolutePath()), "");
					return false;
				} 
			} else {
				checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 10, 1001, -1, Resource.getInstance().getMessage("cardionCheckRes.noBaseFile", baseFile_.getAbsolutePath()), "");
				return false;
			}
			nobuzzLineMap_ = new ArrayList<Integer>();
			String outencode = Global.getFileEncode();	//出力ファイルのエンコード
			
			String inencode = FileUtility.detectFileEncoding(baseFile_ );
			
			if (inencode == null ) {
				if (Global.isWindows() ) {
					inencode = "UTF-8";
				} else {
					inencode = outencode;
				}
			}
			
			InputStreamReader isreader = new InputStreamReader( FileUtility.createInputStream(baseFile_ ) , inencode );
			OutputStreamWriter oswriter = new OutputStreamWriter( FileUtility.createOutputStream(cutBuzzwordFile_ ) , outencode );
			
			BufferedReader br = new BufferedReader( isreader );
			BufferedWriter bw = new BufferedWriter( oswriter );
			
			String linedata = null;
			int loadline = 1;
			boolean dictPart = false;
			while( (linedata = br.readLine() ) != null ) {
				String linedataorig = linedata;	//データは加工するのでオリジナルも保持しておく
				if (linedata.startsWith("@start cardion_jdic") ) {
					dictPart = true;	//CARDiON辞書の部分に入ったので、読み飛ばす
					continue;
				}
				if (linedata.startsWith("@end") ) {
					dictPart = false;	//CARDiON辞書の部分を抜けたので、出力再開
					continue;
				}
				if (dictPart) {	//CARDiON辞書の部分なので読み飛ばす
					continue;
				}
				ArrayList<String>sentences = new ArrayList<String>();	//複数文に分かれた場合は追加で保持
				divideSentence(linedata, sentences );
				
				if (userTouten_.length() == 0 ) {
					if (linedata.contains("，")) {
						userTouten_ = "，";
					} else if (linedata.contains("、")) {
						userTouten_ = "、";
					}
				}
				
				if (userKuten_.length()  == 0 ) {
					if (linedata.contains("．")) {
						userKuten_ = "．";
					} else if (linedata.contains("。")) {
						userKuten_ = "。";
					}
				}
				
				if (sentences.size() > 1 ) {	//分割される文の位置をおぼえておく
					dividePositions_.add(loadline);
					divideNums_.add(sentences.size());
				}

				String linedata2 = "";
				for (Iterator<String> siter = sentences.iterator() ;siter.hasNext() ; ) {
					linedata = siter.next();
					
					nobuzzLineMap_.add(loadline);	//分割後の各行に元の行番号を対応させる
					lineCounter++;
					charCounter += linedata.length();
					
					String chkstr = linedata.trim();
					if (chkstr.length() == 0 ) {
						nullLineCounter++;
						bw.newLine();	//空行もそのまま出力する
						continue;
					}
					
					//見出し行判定
					int hdepth = isHeadline(chkstr, null);	//解析前なので解析結果なしで判定
					if (hdepth != 1) {
						Integer nowval = lineCounter;
						this.headlineLineNos_.add(nowval);
						this.allHeadlines_.put(nowval, new HeadlineInfo(chkstr , hdepth ) );
					}
					
					if (this.locationMap_ instanceof MSWordMappingTable) {
						makeHeadlineInfoFromMSWord( lineCounter , chkstr , headlineKeyword );
					}
					
					int numericMode = StringUtility.checkNumber(linedata);	//数値表記チェック
					
					if (numericMode != 0 ) {	//数値表記のフラグをスタイルに統合
						styleMode_ |= numericMode;
					}
					
					linedata = cutBuzzWord( linedata );
					linedata = StringUtility.rightTrim(linedata);
					linedata2 += linedata;
					
					if (changeHalfSpace) {
						linedata = resetAllSignedCharsLine( linedata );
					}
					
					bw.write(linedata , 0 , linedata.length() );
					bw.newLine();
				}

				loadline++;
			}
			
			if (userTouten_.length( ) == 0 ) {
				userTouten_ = "，";
			}
			if (userKuten_.length() == 0 ) {
				userKuten_ = "。";
			}
			
			br.close();
			bw.close();
		} catch (Exception e) {
			checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll") , 10, 1001, -1, Resource.getInstance().getMessage("cardionCheckRes.hyblidNumber"), "");
		}
		cutBuzzwordFileLineNum_ = lineCounter;
		
		if (doCheck(104)) {	//数値表記の混在チェック
			if ((styleMode_ & 0x60) == 96) {
				checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 1, 101, 104, Resource.getInstance().getMessage("cardionCheckRes.hyblidNumber"), "");
			}
		}


		checkResult_.setLineNum( lineCounter - nullLineCounter );	//空行を除いた行数
		checkResult_.setCharacterNum(charCounter);
		return true;
	}

	/**
	 * 文字列からバズワードを除外する共通処理、引数が null の場合は空文字列を返す
	 * @param basestr バズワードの除外をする文字列
	 * @return バズワード除外後の文字列
	 */
	public String cutBuzzWord(String basestr ) {
		if (basestr == null ) {
			return "";
		}

		if (buzzWords_ == null ) {
			return basestr;
		}
		
		String reststr = new String(basestr);	//引数のオブジェクトを直接書き換えないように
		
		StringBuilder builder = new StringBuilder();

		while (reststr.length() > 0 ) {
			Iterator<String> biter = buzzWords_.iterator();
			int findpos = reststr.length();
			String matchword = null;
			while (biter.hasNext()) {
				String nowbuzzword = biter.next();
				if (StringUtility.isRegularExpression(nowbuzzword) ) {
					String parts[] = reststr.split(nowbuzzword);
					String before = reststr;
					reststr = "";
					for (int i = 0 ;i < parts.length ;i++ ) {
						reststr += parts[i];
					}
					if (!reststr.equals(before)) {
						// 文字列が変わったので先頭の語から探し直す
						findpos = reststr.length();
						matchword = null;
						biter = buzzWords_.iterator();
					}
					continue;				
				}
				int matchpos = reststr.indexOf(nowbuzzword);
				if (matchpos >= 0 && matchpos < findpos) {
					findpos = matchpos;
					matchword = nowbuzzword;						
				}
			}

			if (findpos >= reststr.length() ) {
				builder.append(reststr);
				break;
			}
			builder.append(reststr.substring(0,findpos));	//一致した語の手前までを残す
			reststr = reststr.substring(findpos + matchword.length());
		}	
		return builder.toString();
	}

	/**
	 * 文の文体スタイルをチェック
	 * @param linedata KNPの解析結果から生成した KNPResult
	 * @return スタイルの一貫性があった場合にtrue
	 */
	private boolean checkSentenceStyle( KNPResult linedata ) {
		String origSentence = "";
		int nowmode = 0;
		int nowpuncture = 0;
		for (Iterator<KNPParts> piter = linedata.getParts().iterator() ;piter.hasNext() ;) {
			KNPParts nowpart = piter.next();

			String nowword = nowpart.getWord();	
					
			findNumberParts(nowpart, origSentence.length() );
			origSentence += nowword;
			
			if (nowword.contains("、") || nowword.contains("。")) {
				nowpuncture |= 4;
			} else if (nowword.contains("，") || nowword.contains("．")) {
				nowpuncture |= 8;
			} else if (nowword.endsWith("\uff64") || nowword.endsWith("\uff61")) { //半角句読点
				nowpuncture |= 0x10;
			}
			
			String type = nowpart.getType();
			
			if (type.equals("文末") || type.length() == 0) {
				if (nowword.endsWith("。") || nowword.endsWith("．") || nowword.endsWith(".")) {	//句点で終わる場合
					nowword = nowword.substring(0 , nowword.length() - 1 );	//語尾は除いた部分で判定
				} else {
					String lasttype = nowpart.getLastType();
					String lastword = StringUtility.trimWithMultiSpace(nowpart.getWord());
					
					if (lastword.length() > 0 ) {
						if (!isHeadline(lineCounter_) && //見出し行は句読点なくても許可
								!lasttype.contains("名詞") ) {	//体言止めも許可
							if (doCheck(103) ) {
								checkResult_.addMessage(makeLineNo(lineCounter_), 1, 107 , 103 , Resource.getInstance().getMessage("cardionCheckRes.noPuncture"), "");
								
								checkResult_.addTarget(origSentence, lineCounter_ , lineOffset_ + 0);
							}					
						}
					}
				}

				for (Iterator<String> witer = desumasuKeywords_.iterator() ; witer.hasNext() ;) {
					String desuStr = witer.next();
					if (nowword.endsWith( desuStr ) ) {
						nowmode = 1;
						break;
					}
				}
				
				if (nowmode == 0) {
					for (Iterator<String> witer = dearuKeywords_.iterator() ; witer.hasNext() ;) {
						String dearuStr = witer.next();
						if (nowword.endsWith( dearuStr ) ) {
							nowmode = 2;
							break;
						}
					}
				}
			}
			
			if (nowmode != 0 ) {
				if (styleMode_ == 0 ) {
					styleMode_ = nowmode;
				} else {
					if ((styleMode_ & nowmode) == 0 ) {
						styleMode_ |= nowmode;
						isSimpleStyle_ = false;
					}
				}
			}
			
			if (nowpuncture != 0) {
				if (styleMode_ == 0) {
					styleMode_ = nowpuncture;
				} else {
					if ((styleMode_ & nowpuncture) == 0 ) {
						styleMode_ |= nowpuncture;
						isSimpleStyle_ = false;
					}
				}
			}
						
		}

		return isSimpleStyle_;
	}
	
	
	private void findNumberParts(KNPParts parts , int offset ) {
		
		if (!doCheck(303)) {
			return;
		}
		
		StringBuilder builder = null;
		boolean startNumPart = false;
		boolean findLastPart = false;
		int startpos = 0;
		
		Iterator<String> witer = parts.getWordParts().iterator();
		Iterator<String> titer = parts.getWordPartTypes().iterator();
		int suboffset = 0;
		while (witer.hasNext()) {
			String nowword = witer.next();
			String nowtype = titer.next();
			
			if (StringUtility.isNumber(nowword) ) {
				if (findLastPart) {
					findNumberPart_.add(new CheckTargetInfo(builder.toString() , this.lineCounter_, offset + startpos ));
				}
				startpos = suboffset;
				startNumPart = true;
				findLastPart = false;
				builder = new StringBuilder();
				builder.append(StringUtility.toHalfNumber(nowword));
			} else if (nowtype.equals("名詞") ) {	//数値に続く名詞
				if (startNumPart) {
					findLastPart = true;
					builder.append(nowword);
				} else {
					builder = null;
					findLastPart  = false;
				}
			} else if (nowtype.equals("接尾辞") ) {
				if (startNumPart) {
					builder.append(nowword);
					findLastPart = true;
				}
			} else {
				if (findLastPart) {
					findNumberPart_.add(new CheckTargetInfo( builder.toString() , this.lineCounter_ , offset + startpos));
				}
				builder = null;
				startNumPart = false;
				findLastPart = false;
			}
			suboffset += nowword.length();
		}
		
		if (findLastPart) {
			findNumberPart_.add(new CheckTargetInfo( builder.toString() , this.lineCounter_, offset + startpos ));
		}
	}
	
	/**
	 * 文の文体スタイルをチェック
	 * @param linedata チェック対象行の文字列
	 * @param lineNo チェック対象行の行番号
	 * @return スタイルの一貫性があった場合にtrue
	 */
	private boolean checkSentenceStyle( String linedata , int lineNo ) {
		String origSentence = "";
		int nowmode = 0;
		int nowpuncture = 0;
		
		if (linedata.contains("、") || linedata.contains("。")) {
			nowpuncture |= 4;
		} else if (linedata.contains("，") || linedata.contains("．")) {
			nowpuncture |= 8;
		} else if (linedata.endsWith(".")) {
			nowpuncture |= 0x10;
		} else if (linedata.contains(",")) {
			
			String parts[] = linedata.split(",");
			
			for (int i = 0 ; i < parts.length ; i++ ) {
				if (i > 0 ) {
					char c = parts[i].charAt(0);
					if (c > '~' && c != '\u00a5' && c != '\u203e' && !(c >= '\uff61' && c <= '\uff9f')) {
						nowpuncture |= 0x10;
						break;
					}
				}
				if (i < parts.length - 1 ) {
					char c = parts[i].charAt(parts[i].length() - 1);
					if (c > '~' && c != '\u00a5' && c != '\u203e' && !(c >= '\uff61' && c <= '\uff9f')) {
						nowpuncture |= 0x10;
						break;
					}					
				}
			}
			
			
		}
		
		if (linedata.endsWith("。") || linedata.endsWith("．") || linedata.endsWith(".")) {
			linedata = linedata.substring( 0 , linedata.length() - 1);
			
		} else {
			String trimmedstr = StringUtility.trimWithMultiSpace(linedata);
			if (trimmedstr.length() > 0 ) {
				checkResult_.addMessage(makeLineNo(lineNo), 1, 101 , 103 , Resource.getInstance().getMessage("cardionCheckRes.noPuncture"), "");
			}
		}

		for (Iterator<String> witer = desumasuKeywords_.iterator() ; witer.hasNext() ;) {
			String desuStr = witer.next();
			if (linedata.endsWith( desuStr ) ) {
				nowmode = 1;
				break;
			}
		}

		if (nowmode == 0 ) {
			for (Iterator<String> witer = dearuKeywords_.iterator() ; witer.hasNext() ;) {
				String dearuStr = witer.next();
				if (linedata.endsWith( dearuStr ) ) {
					nowmode = 2;
					break;
				}
			}
		}


		if (nowmode != 0 ) {
			if (styleMode_ == 0 ) {
				styleMode_ = nowmode;
			} else {
				if ((styleMode_ & nowmode) == 0 ) {
					styleMode_ |= nowmode;
					isSimpleStyle_ = false;
				}
			}
		}

		if (nowpuncture != 0) {
			if (styleMode_ == 0) {
				styleMode_ = nowpuncture;
			} else {
				if ((styleMode_ & nowpuncture) == 0 ) {
					styleMode_ |= nowpuncture;
					isSimpleStyle_ = false;
				}
			}
		}
	
		return isSimpleStyle_;
	}

        
    














    private ArrayList<String> checkReadability(KNPResult linedata, TreeModel model){
        String origSentence = "";
        int totalcounter = 0;
        int conditionpartcounter = 0;
        int lastPartNo = linedata.getParts().size() - 1;
        System.out.println(" check readability LineNo[" + lineCounter_ + "] and partsNum[" + lastPartNo + "]");        
        String[] partsstr = new String[lastPartNo + 1];
        int[] nextpartIdx = new int[lastPartNo + 1];

        // ノ格の繰り返し
        int[] nokakuNum = new int[lastPartNo + 1];
        // ヲ格の繰り返し
        int[] wokakuNum = new int[lastPartNo + 1];
        // 「たり」の繰り返し
        int[] tariNum = new int[lastPartNo + 1];
        // 係り受け先単位の助詞の数
        int[] particleNum = new int[lastPartNo + 1];

        // 助詞の数(フェーズ単位)
        int[] particleNum2 = new int[lastPartNo + 1];

        // 直前の助詞の種別
        int[] lastParticle = new int[lastPartNo + 1];

        // 係り受け元の数
        int[] kakariCount = new int[lastPartNo + 1];
        ArrayList[] kakariSrc = new ArrayList[lastPartNo + 1];
        // 2重否定：重要なのはPARTSのID値
        ArrayList[] doubleNegativeErrorMsgs = new ArrayList[lastPartNo + 1];
        ArrayList[] doubleNegativeParts = new ArrayList[lastPartNo + 1];        
        ArrayList[] doubleNegativePartsIds = new ArrayList[lastPartNo + 1];

        // 冗長表現：重要なのはPARTSのID値
        ArrayList[] redundantPhaseErrorMsgs = new ArrayList[lastPartNo + 1];
        ArrayList[] redundantPhaseParts = new ArrayList[lastPartNo + 1];
        ArrayList[] redundantPhasePartsIds = new ArrayList[lastPartNo + 1];

        int particleTypeOther = 0;
        int particleTypeNo = 1;
        int particleTypeWo = 2;
        int particleTypeTari = 3;

        for(int i=0;i<partsstr.length;i++){
            partsstr[i] = "";
            nextpartIdx[i] = -1;
            nokakuNum[i] = 0;
            wokakuNum[i] = 0;
            tariNum[i] = 0;
            particleNum[i] = 0;
            particleNum2[i] = 0;
            lastParticle[i] = 0;
            kakariCount[i] = 1;
            kakariSrc[i] = new ArrayList();
            doubleNegativeErrorMsgs[i] = new ArrayList();
            doubleNegativeParts[i] = new ArrayList();
            doubleNegativePartsIds[i] = new ArrayList();
            redundantPhaseErrorMsgs[i] = new ArrayList();
            redundantPhaseParts[i] = new ArrayList();
            redundantPhasePartsIds[i] = new ArrayList();
        }

        ArrayList<String> phases = new ArrayList<String>();
        ArrayList<Integer> phasesEndIds = new ArrayList<Integer>();
        StringBuilder builder = new StringBuilder();
        int particleCount = 0;

        // 二重否定の検出結果
        ArrayList<String> findnparts = new ArrayList<String>();
        ArrayList<ArrayList<Integer> > findnpartsids = new ArrayList<ArrayList<Integer> >();

        // 冗長表現の検出結果
        ArrayList<String> findrparts = new ArrayList<String>();
        ArrayList<ArrayList<Integer> > findrpartsids = new ArrayList<ArrayList<Integer> >();

        HashMap<KNPParts, KNPParts> kakariDistResult = new HashMap<KNPParts, KNPParts>();
        HashMap<KNPParts, Integer> partsOffset  = new HashMap<KNPParts, Integer>();
        ArrayList[] partsPhaseMap = new ArrayList[linedata.getParts().size()];
        for(int i=0;i<partsPhaseMap.length;++i){
            partsPhaseMap[i] = new ArrayList<KNPParts>();
        }
                
        
        // 一文の情報
        ArrayList<ArrayList<Integer> > sentencepartsids = new ArrayList<ArrayList<Integer> >();
        
        // 文の文字列
        ArrayList<String> sentences = new ArrayList<String>();

        // 一文の情報
        ArrayList<Integer> nowpartsids = new ArrayList<Integer>();

        // 一文の表層文字列
        StringBuilder sbuilder = new StringBuilder();

        int nowidx = 0;
        
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        while(piter.hasNext()){
            KNPParts nowpart = piter.next();
            partsOffset.put(nowpart, origSentence.length());
            partsPhaseMap[phases.size()].add(nowpart);
            
            String nowword = nowpart.getWord();
            String type = nowpart.getType();

            // 文単位で分割
            sbuilder.append(nowword);
            nowpartsids.add(nowidx);        
            if(nowword.endsWith("。")||nowword.endsWith("．")||nowword.endsWith("｡")){
                sentencepartsids.add(nowpartsids);
                sentences.add(sbuilder.toString());
                nowpartsids = new ArrayList<Integer>();
                sbuilder = new StringBuilder();
            }

            // 文字数
            totalcounter += nowword.length();

            origSentence += nowword;

            // 末尾の句点を除く
            String tmpword = StringUtility.cutPeriod(nowword);

            // 二重否定の検出
            findnparts.clear();
            findnpartsids.clear();
            ArrayList<String> findnmsg = checkDoubleNegative(nowpart, kakariSrc[nowidx], findnparts, findnpartsids);

            // 冗長表現の検出
            findrparts.clear();
            findrpartsids.clear();
            ArrayList<String> findrmsg = checkRedundantExpression(nowpart, kakariSrc[nowidx], findrparts, findrpartsids);
            
            partsstr[nowidx] += nowword;
            particleNum[nowidx] += nowpart.countParticle();
            particleNum2[phases.size()] += nowpart.countParticle();            

            if(type.equals("ノ格")){
                if(wokakuNum[nowidx] < 2){
                    wokakuNum[nowidx] = 0;
                }
                if(tariNum[nowidx] < 2){
                    tariNum[nowidx] = 0;
                }
                
                nokakuNum[nowidx]++;
                lastParticle[nowidx] = particleTypeNo;
            }else if(type.equals("ヲ格")){
                if(nokakuNum[nowidx] < 2){
                    nokakuNum[nowidx] = 0;
                }
                if(tariNum[nowidx] < 2){
                    tariNum[nowidx] = 0;
                }
                
                wokakuNum[nowidx]++;
                lastParticle[nowidx] = particleTypeWo;
            }else if(tmpword.endsWith("たり")){
                if(nokakuNum[nowidx] < 2){
                    nokakuNum[nowidx] = 0;
                }
                if(wokakuNum[nowidx] < 2){
                    wokakuNum[nowidx] = 0;
                }

                tariNum[nowidx]++;
                lastParticle[nowidx] = particleTypeTari;
            }else{
                if(nokakuNum[nowidx] < 2){
                    nokakuNum[nowidx] = 0;
                }
                if(wokakuNum[nowidx] < 2){
                    wokakuNum[nowidx] = 0;
                }
                if(tariNum[nowidx] < 2){
                    tariNum[nowidx] = 0;
                }
            }

            int kakariNo = nowpart.getKakariIndex();
            int skipnum = countSkipDistance(linedata, nowidx, kakariNo);


            if(((kakariNo - nowidx) > (kakariDistanceLimit_ - skipnum))&&(linedata.getParts().size()>kakariNo)){
                kakariDistResult.put(nowpart, linedata.getParts().get(kakariNo));
            }
            
            // ----------------------
            // 係り受けの情報
            // ----------------------
            if((kakariNo != lastPartNo)&&(kakariNo>=0)){
                // 次の場所を変更
                nextpartIdx[nowidx] = kakariNo;
                
                // partsstrを係り受け先に付け替え
                partsstr[kakariNo] += partsstr[nowidx];
                partsstr[nowidx] = "";

                nokakuNum[kakariNo] += nokakuNum[nowidx];
                nokakuNum[nowidx] = 0;
                
                wokakuNum[kakariNo] += wokakuNum[nowidx];
                wokakuNum[nowidx] = 0;

                tariNum[kakariNo] += tariNum[nowidx];
                tariNum[nowidx] = 0;                

                particleNum[kakariNo] += particleNum[nowidx];
                particleNum[nowidx] = 0;                
                
                kakariCount[kakariNo] += kakariCount[nowidx];

                // 係り受け元の一覧を追加
                kakariSrc[kakariNo].add(nowpart);

                // 係り元の結果を引き継ぐ
                doubleNegativeErrorMsgs[kakariNo].addAll(doubleNegativeErrorMsgs[nowidx]);
                // 現在の文節の結果を追加
                doubleNegativeErrorMsgs[kakariNo].addAll(findnmsg);

                doubleNegativeParts[kakariNo].addAll(doubleNegativeParts[nowidx]);
                // 現在の文節の結果を追加
                doubleNegativeParts[kakariNo].addAll(findnparts);

                doubleNegativePartsIds[kakariNo].addAll(doubleNegativePartsIds[nowidx]);
                // 現在の文節の結果を追加
                doubleNegativePartsIds[kakariNo].addAll(findnpartsids);


                // 係り元の結果を引き継ぐ
                redundantPhaseErrorMsgs[kakariNo].addAll(redundantPhaseErrorMsgs[nowidx]);
                // 現在の文節の結果を追加
                redundantPhaseErrorMsgs[kakariNo].addAll(findrmsg);

                redundantPhaseParts[kakariNo].addAll(redundantPhaseParts[nowidx]);
                // 現在の文節の結果を追加
                redundantPhaseParts[kakariNo].addAll(findrparts);

                redundantPhasePartsIds[kakariNo].addAll(redundantPhasePartsIds[nowidx]);
                // 現在の文節の結果を追加
                redundantPhasePartsIds[kakariNo].addAll(findrpartsids);
            }else{
                // 次の場所をEOS扱い
                nextpartIdx[nowidx] = lastPartNo;

                doubleNegativeErrorMsgs[nowidx].addAll(findnmsg);
                doubleNegativeParts[nowidx].addAll(findnparts);                
                doubleNegativePartsIds[nowidx].addAll(findnpartsids);                

                redundantPhaseErrorMsgs[nowidx].addAll(findrmsg);
                redundantPhaseParts[nowidx].addAll(findrparts);
                redundantPhasePartsIds[nowidx].addAll(findrpartsids);

                if(kakariNo > 0){ kakariSrc[kakariNo].add(nowpart); }
            }

            // フェーズ単位で分割
            builder.append(nowword);
            if(StringUtility.isPhaseEnd(nowword)){                
                phases.add(builder.toString());
                phasesEndIds.add(nowidx);
                builder.delete(0, builder.length());
            }else{
                int cmpos = StringUtility.indexOfComma(nowword);
                if(cmpos >= 0){
                    phases.add(builder.toString());
                    phasesEndIds.add(nowidx);
                    builder.delete(0, builder.length());
                }
            }

            nowidx++;
        }

        // 一文の情報
        sentencepartsids.add(nowpartsids);
        sentences.add(sbuilder.toString());

        Resource res = Resource.getInstance();

        String cutHeader;
        int headlen;
        
        ArrayList<Integer> allpartsids = new ArrayList<Integer>();
        int partsnum = linedata.getParts().size();
        piter = linedata.getParts().iterator();
        for(int i=0; i<partsnum; i++){
            allpartsids.add(i);
        }

        if(builder.toString().length() > 0){
            phases.add(builder.toString());
            phasesEndIds.add(nowidx);            
        }
        
        System.out.println("   0210 this Sentence has [" + phases.size() + "] PHASES");

        if(doCheck(201)){
            Iterator<String> siter = sentences.iterator();
            Iterator<ArrayList<Integer> > spiter = sentencepartsids.iterator();
            int nowoffset = 0;
            while(siter.hasNext()){
                String nows = siter.next();
                cutHeader = cutMultilinePseucododeHeader(nows);
                headlen = countPseudocodeHeaderLen(nows, cutHeader);
                ArrayList<Integer> nowids = spiter.next();
                
                if(cutHeader.length() > sentenceLimit_){
                    currentLineError_.add(201);
                    checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 201, res.getMessage("cardionCheckRes.sentenceLengthOver", String.valueOf(sentenceLimit_)), "");
                    checkResult_.addTarget(cutHeader, lineCounter_, lineOffset_ + nowoffset + headlen);
                    checkResult_.setTreeModel(model, nowids);
                }
                nowoffset += nows.length();
            }
        }

        if(doCheck(202)){
            if(phases.size() > 1){
                int offset = 0;
                Iterator<String> psiter = phases.iterator();
                Iterator<Integer> psiiter = phasesEndIds.iterator();
                while(psiter.hasNext()){
                    String nowphase = psiter.next();
                    cutHeader = cutMultilinePseucododeHeader(nowphase);
                    headlen = countPseudocodeHeaderLen(nowphase, cutHeader);

                    Integer endid = psiiter.next();
                    
                    if(cutHeader.length() > phaseLimit_){
                        currentLineError_.add(202);                  
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 202, res.getMessage("cardionCheckRes.phaseLengthOver", String.valueOf(phaseLimit_)), "");
                        checkResult_.addTarget(cutHeader, lineCounter_, lineOffset_ + offset + headlen);
                        ArrayList<Integer> partsids = getPartsIds(endid.intValue(), kakariSrc);
                        partsids.add(endid);
                        checkResult_.setTreeModel(model, partsids);
                        // 1文に複数存在があると多重に出力される
                        break;
                    }
                    offset += nowphase.length();
                }
            }
        }

        int erroffset = 0;
        
        for(int i=0;i<partsstr.length;i++){
            int pos = -1;
            cutHeader = cutMultilinePseucododeHeader(partsstr[i]);
            headlen = countPseudocodeHeaderLen(partsstr[i], cutHeader);            
            
            // 「場合」で終わる条件部
            if((pos = isConditionCasePartEnd(cutHeader)) > 0){
                String targetstr = cutHeader.substring(0, pos + 2);
                if(doCheck(207)){
                    if(pos > conditionCasePartLimit_){
                        currentLineError_.add(207);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 207, res.getMessage("cardionCheckRes.conditionLengthOver", String.valueOf(conditionCasePartLimit_)), "");
                        checkResult_.addTarget(targetstr, lineCounter_, lineOffset_ + erroffset + headlen);
                        ArrayList<Integer> partsids = getPartsIds(i, kakariSrc);
                        partsids.add(i);
                        checkResult_.setTreeModel(model, partsids);
                    }
                }
                findCasePart_.add(targetstr);
            }
            
            if(debugMode_){
                System.out.println(" No[" + i + "], kakariSrc Num[" + kakariSrc[i].size() + "] for partsstr[" + partsstr[i] + "]"); 
                Iterator<KNPParts> dkiter = kakariSrc[i].iterator();
                while(dkiter.hasNext()){
                    KNPParts nowkakari = dkiter.next();
                    System.out.println("      now parts[" + nowkakari.getWord() + "] id[" + nowkakari.getMyIndex() + "]");
                }
            }

            // 時間の条件部
            if((pos = isConditionTimePartEnd(cutHeader, i, linedata)) > 0){
                int endpos = pos + 2;
                if(cutHeader.substring(pos).startsWith("のとき")){
                    endpos = pos + 3;
                }
                if(endpos > cutHeader.length()){
                    endpos = cutHeader.length();
                }
                String targetstr = cutHeader.substring(0, endpos);
                
                if(doCheck(208)){
                    if(pos > conditionTimePartLimit_){
                        currentLineError_.add(208);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 102, 208, res.getMessage("cardionCheckRes.conditionLengthOver", String.valueOf(conditionTimePartLimit_)), "");
                        checkResult_.addTarget(targetstr, lineCounter_, lineOffset_ + erroffset);
                        ArrayList<Integer> partsids = getPartsIds(i, kakariSrc);
                        partsids.add(i);
                        checkResult_.setTreeModel(model, partsids);
                    }
                }
                findTimePart_.add(targetstr);
            }
            erroffset += partsstr[i].length();
        }

        ArrayList<String> phaseList = new ArrayList<String>();
        int phasestpos = 0;

        if(doCheck(205)){
            int offsetFromHead = 0;
            for(int di = 0; di<phases.size(); di++){
                String dpstr = phases.get(di);
                
                if(particleNum2.length <= di){
                    offsetFromHead += dpstr.length();
                }else{
                    ArrayList<Integer> partsids = new ArrayList<Integer>();
                    Integer lastpos = phasesEndIds.get(di);
                    for(int i=phasestpos;i<=lastpos; i++){
                        partsids.add(i);
                    }
                    phasestpos = lastpos + 1;
                    
                    if(particleNum2[di] > particleLimit_){
                        currentLineError_.add(205);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 104, 205, res.getMessage("cardionCheckRes.toManyParticles"), "");
                        checkResult_.addTarget(dpstr, lineCounter_, lineOffset_ + offsetFromHead);
                        checkResult_.setTreeModel(model, partsids);
                    }
                    offsetFromHead += dpstr.length();
                }
            }
        }
        int offsetFromHead = 0;
        
        for(int i=0;i<partsstr.length;i++){
            if(partsstr[i].length() > 0){
                phaseList.add(partsstr[i]);

                ArrayList<Integer> partsids = getPartsIds(i, kakariSrc);
                partsids.add(i);

                if(doCheck(206)){
                    if((nokakuNum[i] >= particleRepeatLimit_)||(wokakuNum[i] >= particleRepeatLimit_)||(tariNum[i] >= particleRepeatLimit_)){
                        currentLineError_.add(206);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 104, 206, res.getMessage("cardionCheckRes.frequencedParticle"), "");
                        checkResult_.addTarget(partsstr[i], lineCounter_, lineOffset_ + offsetFromHead);
                        checkResult_.setTreeModel(model, partsids);
                        
                    }
                }
                
                if(doCheck(203)){
                    if(kakariCount[i] > kakariCountLimit_ - 1){
                        currentLineError_.add(203);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 103, 203, res.getMessage("cardionCheckRes.complexDependency"), "");
                        checkResult_.addTarget(partsstr[i], lineCounter_, lineOffset_ + offsetFromHead);
                        checkResult_.setTreeModel(model, partsids);
                        findWarnComplex_ = false;
                    }
                }

                if(doCheck(209)){
                    checkSameChartypeLength(partsstr[i], offsetFromHead, linedata, model);
                }

                if(doCheck(210)){
                    Iterator<String> miter = redundantPhaseErrorMsgs[i].iterator();
                    Iterator<String> rpiter = redundantPhaseParts[i].iterator();
                    Iterator<ArrayList<Integer> > rpiditer = redundantPhasePartsIds[i].iterator();
                    while(miter.hasNext()){
                        currentLineError_.add(210);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 106, 210, miter.next(), "");
                        String target = rpiter.next();
                        // 全体の行の文脈どこから始まるか
                        int pos = origSentence.indexOf(target);
                        checkResult_.addTarget(target, lineCounter_, lineOffset_ + pos);
                        checkResult_.setTreeModel(model, rpiditer.next());
                    }
                }
                
                if(doCheck(211)){
                    Iterator<String> miter = doubleNegativeErrorMsgs[i].iterator();
                    Iterator<String> dpiter = doubleNegativeParts[i].iterator();
                    Iterator<ArrayList<Integer> > dpiditer = doubleNegativePartsIds[i].iterator();
                    while(miter.hasNext()){
                        currentLineError_.add(211);
                        checkResult_.addMessage(makeLineNo(lineCounter_), 1, 106, 211, miter.next(), "");
                        String target = dpiter.next();
                        // 全体の行の文脈どこから始まるか
                        int pos = origSentence.indexOf(target);
                        checkResult_.addTarget(target, lineCounter_, lineOffset_ + pos);
                        checkResult_.setTreeModel(model, dpiditer.next());
                    }
                }                
            }
            offsetFromHead += partsstr[i].length();
        }

        if(doCheck(204)){
            Iterator<KNPParts> keyiter = kakariDistResult.keySet().iterator();
            while(keyiter.hasNext()){
                KNPParts keyparts = keyiter.next();
                KNPParts targetparts = kakariDistResult.get(keyparts);
                boolean isErr = false;
                for(int i=0;i<partsPhaseMap.length;i++){
                    if(partsPhaseMap[i].size() == 0) break;
                    if((partsPhaseMap[i].contains(keyparts))&&(partsPhaseMap[i].contains(targetparts))){
                        isErr = true;
                    }
                }
                
                if(isErr == false) continue;

                String msg = res.getMessage("cardionCheckRes.longDistanceDependency");
                currentLineError_.add(204);
                checkResult_.addMessage(makeLineNo(lineCounter_), 1, 105, 204, msg, "");
                
                Integer offsetval = partsOffset.get(keyparts);
                int nowoffset = 0;
                if(offsetval != null) nowoffset = offsetval.intValue();
                
                checkResult_.addTarget(keyparts.getWord(), lineCounter_, lineOffset_ + nowoffset);
                
                offsetval = partsOffset.get(targetparts);
                nowoffset = 0;
                if(offsetval != null) nowoffset = offsetval.intValue();
                checkResult_.addTarget(targetparts.getWord(), lineCounter_, lineOffset_ + nowoffset);

                ArrayList<Integer> partsids = new ArrayList<Integer>();
                partsids.add(keyparts.getMyIndex());
                partsids.add(targetparts.getMyIndex());
                checkResult_.setTreeModel(model, partsids);
            }
        }
        
        if(doCheck(212)){
            // through all Phases
            ArrayList<String> nounList = new ArrayList<String>();
            ArrayList<String> duplicateNouns = new ArrayList<String>();
            HashMap<String, ArrayList<Integer> > nounLocations = new HashMap<String, ArrayList<Integer> >();

            ArrayList<String> duplicateMeans = new ArrayList<String>();
            HashMap<String, Integer> meanLocations = new HashMap<String, Integer>();
            
            int offset = 0;

            for(int i=0;i<partsPhaseMap.length;i++){
                // exit condition
                if(partsPhaseMap[i].size() == 0) break;

                int phaselen = 0;
                nounList.clear();
                Iterator<KNPParts> kiter = partsPhaseMap[i].iterator();
                while(kiter.hasNext()){
                    phaselen += checkDuplicateNoun(kiter.next(), offset + phaselen, nounList, duplicateNouns, nounLocations);
                }
                checkDuplicateMeaning(partsPhaseMap[i], offset, duplicateMeans, meanLocations);
                offset += phaselen;
            }
            if(duplicateMeans.size() >0){
                builder = new StringBuilder();                
                Iterator<String> niter = duplicateMeans.iterator();
                while(niter.hasNext()){
                    String nowstr = niter.next();
                    currentLineError_.add(212);
                    checkResult_.addMessage(makeLineNo(lineCounter_), 1, 106, 212, res.getMessage("cardionCheckRes.duplicateMeanWord", nowstr), "");
                    Integer nowloc = meanLocations.get(nowstr);
                    if(nowstr != null){
                        // エラー位置
                        checkResult_.addTarget(nowstr, lineCounter_, lineOffset_ + nowloc.intValue());
                    }
                }
            }            
        }        
        
        return phases;
    }

    
    
    

	/**
	 * Checks Japanese sentence parts for bracket placement, complex clauses,
	 * character-type run lengths, double negatives, redundant phrasing,
	 * and builds location labels.
	 */








        private void checkKakko(KNPResult linedata, TreeModel model) {
    	String msgword = "";
    	boolean chkKakkoPosFlg = false;
    	boolean hasKakkoFlg = false;
    	int depth = 0;
    	int offset = 0;
    	int findHead = 0;
    	ArrayList<Integer> relids = new ArrayList<Integer>();
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			Iterator<String> witer = nowpart.getWordParts().iterator();
			Iterator<String> dtiter = nowpart.getWordPartDetailTypes().iterator();
			while (witer.hasNext()) {
				String nowword = witer.next();
				String nowdtype = dtiter.next();
				if (nowdtype.equals("サ変動詞") && hasKakkoFlg && (depth == 0)) {
					msgword += nowword;
			    	String msg = Resource.getInstance().
			    			getMessage("cardionCheckRes.sahenVerbHasKakkoPart");
					this.currentLineError_.add(106);
					this.checkResult_.addMessage(this.makeLineNo(this.lineCounter_),
							1, 109, 106, msg, "");
					this.checkResult_.addTarget(msgword, this.lineCounter_, findHead);
					this.checkResult_.setTreeModel(model, relids);
					findHead = 0;
					msgword = "";
					hasKakkoFlg = false;
				}
				if (nowdtype.equals("サ変名詞")) {
					if (depth == 0) {
						relids.add(nowpart.getMyIndex());
						chkKakkoPosFlg = true;
						msgword = nowword;
						findHead = offset;
					} else {
						msgword += nowword;
					}
				} else {
					// round brackets
					if ( chkKakkoPosFlg &&
							(nowword.startsWith("(") || nowword.startsWith("（"))) {
						hasKakkoFlg = true;
						depth++;
					} else if (chkKakkoPosFlg &&
							(nowword.startsWith(")") || nowword.startsWith("）"))){
						depth--;
						msgword += nowword;
					} else if (depth == 0) {
						chkKakkoPosFlg = false;
						hasKakkoFlg = false;
						relids.clear();
					}
					if (depth > 0) {
						msgword += nowword;
					}
				}
				offset += nowword.length();
			}
		}
	}

    private int countSkipDistance(KNPResult linedata, int stpos, int kakariNo) {
    	int result = 0;
    	int chkpos = stpos;
    	String nowword;
    	int st1len;
    	int st2len;
    	int depth = 0;
    	boolean haskakko = false;
    	ArrayList<KNPParts> partslist = linedata.getParts();
    	KNPParts nowpart = partslist.get(chkpos);
    	nowword = nowpart.getWord();
    	if (nowword.contains("(") || nowword.contains("（")) {
    		st1len = nowword.length();
    		nowword.replaceAll("\\(", "");
    		nowword.replaceAll("（", "");
    		st1len = st1len - nowword.length();
    		st2len = nowword.length();
    		nowword.replaceAll("\\)", "");
    		nowword.replaceAll("）", "");
    		st2len = st2len - nowword.length();
    		depth = st2len - st1len;
    		haskakko = true;
    	} else {
    		chkpos++;
    		if (chkpos >= partslist.size()) {
    			return result;
    		}
        	nowpart = partslist.get(chkpos);
        	nowword = nowpart.getWord();
        	if (nowword.contains("(") || nowword.contains("（")) {
        		st1len = nowword.length();
        		nowword.replaceAll("\\(", "");
        		nowword.replaceAll("（", "");
        		st1len = st1len - nowword.length();
        		st2len = nowword.length();
        		nowword.replaceAll("\\)", "");
        		nowword.replaceAll("）", "");
        		st2len = st2len - nowword.length();
        		depth = st2len - st1len;
        		haskakko = true;
        		result++;
        	}
    	}
    	
    	if (haskakko && (depth > 0)) {
    		chkpos++;
    		int lastpos = kakariNo;
    		if (lastpos < 0) {
    			lastpos = partslist.size() - 1;
    		}
            for (int i = chkpos; i <= lastpos; i++) {
            	nowpart = partslist.get(i);
            	nowword = nowpart.getWord();
        		st1len = nowword.length();
        		nowword.replaceAll("\\(", "");
        		nowword.replaceAll("（", "");
        		st1len = st1len - nowword.length();
        		st2len = nowword.length();
        		nowword.replaceAll("\\)", "");
        		nowword.replaceAll("）", "");
        		st2len = st2len - nowword.length();
        		depth += st2len - st1len;
        		if (depth <= 0) {
        			haskakko = false;
        			break;
        		}
            	result++;
            }
            if (haskakko || (depth > 0)) {
           		result = 0;
        	}
    	}
    	return result;
	}

    private ArrayList<Integer> getPartsIds(int index, ArrayList<KNPParts>[] kakariSrc) {
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	
    	if ((index < 0) || (kakariSrc.length <= index)) {
    		return result;
    	}
    	
		Iterator<KNPParts> piter = kakariSrc[index].iterator();
		while (piter.hasNext()) {
			getPartsIds(piter.next(), kakariSrc, result);
		}
    	return result;
    }
    
    private void getPartsIds(KNPParts target, ArrayList<KNPParts>[] kakariSrc,
    		ArrayList<Integer> list) {
    	int myid = target.getMyIndex();
		ArrayList<Integer> result = getPartsIds(myid, kakariSrc);
		list.addAll(result);
		list.add(myid);
	}

	private ArrayList<Integer> checkComplex(KNPResult target) {
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	int partsnum = target.getParts().size();
    	int kakariIndex = 0;
    	int[] kakariNum = new int[partsnum];
    	for (int i = 0; i < partsnum; i++) {
    		kakariNum[i] = 0;
    	}
    	Iterator<KNPParts> piter = target.getParts().iterator();
    	while (piter.hasNext()) {
    		KNPParts nowpart = piter.next();
    		nowpart.getWord();
    		nowpart.getType();
    		kakariIndex = nowpart.getKakariIndex();
    		if ((0 < kakariIndex) && (kakariIndex < partsnum)) {
    			kakariNum[kakariIndex]++;
    		}
    	}
    	
    	return result;
    }
    
    public void checkSameChartypeLength(String target, int offset, KNPResult linedata,  TreeModel  model) {
    	int count = 0;
    	int type = 0;
    	KNPParts nowparts = null;
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
    	int pcount = 0;
    	while (piter.hasNext()) {
    		nowparts = piter.next();
    		pcount += nowparts.getWord().length();
    		if (pcount >= offset) {
    			break;
    		}
    	}
    	// character types: 0 other, 1 hiragana, 2 kanji, 3 katakana
    	int newtype = 1;
    	String nowchar;
    	ArrayList<Integer> partsids = new ArrayList<Integer>();
    	StringBuilder buf = new StringBuilder();
    	for (int i = 0; i < target.length(); i++) {
    		nowchar = target.substring(i, i + 1);
    		if (nowchar.matches("^[ぁ-ゞ]+$")) {
    			newtype = 1;
    		} else if (nowchar.matches("^[ァ-ヶ]+$") ||
    				    nowchar.matches("^[｡-ﾟ+]+$")) {
    			newtype = 3;
    		} else if (nowchar.equals("ー")) {
    			if (type == 1) {
    				newtype = 1;
    			} else if (type == 3) {
    				newtype = 3;
    			} else {
       				newtype = 0;
    			}
    		} else if (nowchar.matches("^[一-龠]*$")) {
        		newtype = 2;
        	} else {
    			newtype = 0;
    		}
    		if (newtype != type) {
    			if ((type > 0) && (count > this.maxChartypeLength_)) {
    				this.currentLineError_.add(209);
	    			this.checkResult_.addMessage(this.makeLineNo(this.lineCounter_),
	    					                     1,
	    					                     102,
	    					                     209, 
	    					                     Resource.getInstance().
	    					                     getMessage("cardionCheckRes.singleWordLength", buf.toString()),
	    										 "");
	    			String findword = target.substring(i - count, i);
	            	this.checkResult_.addTarget(findword, this.lineCounter_,
	            			this.lineOffset_ + offset + (i - count));
	            	partsids = new ArrayList<Integer>();
	            	partsids.add(nowparts.getMyIndex());
	            	if (offset + i > pcount) {
	            		while (piter.hasNext()) {
		            		nowparts = piter.next();
		            		pcount += nowparts.getWord().length();
		            		partsids.add(nowparts.getMyIndex());
	            			if (offset + count < pcount) {
	            				break;
	            			}
	            		}
	            	}
	            	this.checkResult_.setTreeModel(model, partsids);
    			}
    			count = 0;
    			buf.delete(0,buf.length());
	    		while (offset + i >= pcount) {
	    			if (piter.hasNext()) {
	    				nowparts = piter.next();
	    				pcount += nowparts.getWord().length();
	    			} else {
	    				break;
	    			}
	    		}
    		}
    		type = newtype;
    		count++;
    		buf.append(nowchar);
    	}
    }
    
	private ArrayList<String> checkDoubleNegative(KNPParts target, 
			ArrayList<KNPParts> preparts, ArrayList<String> findnparts,
			ArrayList<ArrayList<Integer>>   findnpartsids) {
    	ArrayList<String> result = new ArrayList<String>();
    	
    	boolean hasPrefix = false;
    	boolean hasPostfix = false;
    	boolean hasDoubleNegative = false;
    	String nowword;
    	String nowtype;
    	String nowdtype;
    	int itemnum = 0;
    	Iterator<String> titer = target.getWordPartTypes().iterator();
    	Iterator<String> biter = target.getWordPartBases().iterator();
		String parseDetail = target.getParseDetail();
		if ((parseDetail != null) && parseDetail.contains("二重否定")) {
			result.add(Resource.getInstance().
					getMessage("cardionCheckRes.doubleNegativeUsed", target.getWord()));
			findnparts.add(target.getWord());
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(target.getMyIndex());
			findnpartsids.add(ids);
			return result;
		}
    	while (titer.hasNext()) {
    		nowtype = titer.next();
    		if (!biter.hasNext()) {
    			break;
    		}
    		nowword = biter.next();
    		if (nowtype.equals("接頭辞")) {
    			// 接頭辞
    			if  (this.negativePrefix_.contains(nowword)) {
    				hasPrefix = true;
    			}
    			hasPostfix = false;
    		}
    		if (nowtype.equals("接尾辞") && nowword.contains("ない")) {
    			if (hasPostfix) {
    				hasDoubleNegative = true;
    				break;
    			} else {
    				hasPostfix = true;
    			}
    		}
    		if (nowtype.equals("助動詞") && nowword.contains("ぬ")) {
    			if (hasPostfix) {
    				hasDoubleNegative = true;
    				break;
    			} else {
    				hasPostfix = true;
    			}
    		}
    	}
    	if ((hasPrefix && hasPostfix) || hasDoubleNegative) {
			result.add(Resource.getInstance().
					getMessage("cardionCheckRes.doubleNegativeUsed", target.getWord()));
			findnparts.add(target.getWord());
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(target.getMyIndex());
			findnpartsids.add(ids);
    	}
    	if (!hasPostfix) {
    		return result;
    	}

    	ListIterator<KNPParts> srciter = preparts.listIterator(preparts.size());
    	while ( srciter.hasPrevious()) {
    		KNPParts nowsrc = srciter.previous();
    		String prevword = nowsrc.getWord();
    		if (this.endsWithPeriodOrComma(prevword)) {
    			break;
    		}
    		itemnum = nowsrc.getWordPartTypes().size();
    		ListIterator<String> ltiter =
    				nowsrc.getWordPartTypes().listIterator(itemnum);
    		itemnum = nowsrc.getWordPartBases().size();
    		ListIterator<String> lbiter =
    				nowsrc.getWordPartBases().listIterator(itemnum);
    		itemnum = nowsrc.getWordPartDetailTypes().size();
    		ListIterator<String>  ldtiter =
    				nowsrc.getWordPartDetailTypes().listIterator(itemnum);
    		while ( ltiter.hasPrevious()) {
        		nowtype = ltiter.previous();
        		if (!lbiter.hasPrevious() || !ldtiter.hasPrevious()) {
        			break;
        		}
        		nowdtype = ldtiter.previous();
        		if (nowdtype.equals("格助詞")) {
        			break;
        		}
        		nowword = lbiter.previous();
        		if (nowtype.equals("接頭辞")) {
        			if  (this.negativePrefix_.contains(nowword)) {
        				String totalstr = nowsrc.getWord() + target.getWord();
        				result.add(Resource.getInstance().
        						getMessage("cardionCheckRes.doubleNegativeUsed", totalstr));
        				findnparts.add(totalstr);
        				ArrayList<Integer> ids = new ArrayList<Integer>();
        				ids.add(nowsrc.getMyIndex());
        				ids.add(target.getMyIndex());
        				findnpartsids.add(ids);
        				break;
        			}
        		}
        		if ((nowtype.equals("接尾辞") && nowword.contains("ない")) ||
        			(nowtype.equals("助動詞") && nowword.contains("ぬ"))) {
       				String totalstr = nowsrc.getWord() + target.getWord();
    				result.add(Resource.getInstance().
        					getMessage("cardionCheckRes.doubleNegativeUsed", totalstr));
    				findnparts.add(totalstr);
    				ArrayList<Integer> ids = new ArrayList<Integer>();
    				ids.add(nowsrc.getMyIndex());
    				ids.add(target.getMyIndex());
    				findnpartsids.add(ids);
        				break;
   			
        		}
    		}
    	}
    	return result;
    }
    
    private ArrayList<String> checkRedundantExpression(KNPParts target, 
    		ArrayList<KNPParts> preparts, ArrayList<String> findrparts,
			ArrayList<ArrayList<Integer>>   findrpartsids) {
    	ArrayList<String> result = new ArrayList<String>();
    	
    	int step = 0;
    	String sentence = "";
    	String nowword;
    	String nowtype;
    	String inpword;
		Iterator<String> witer = target.getWordParts().iterator();
		Iterator<String> titer = target.getWordPartTypes().iterator();
		Iterator<String> biter = target.getWordPartBases().iterator();
		while (titer.hasNext()) {
    		nowtype = titer.next();
    		if (!biter.hasNext()) {
    			break;
    		}
    		inpword = witer.next();
    		nowword = biter.next();
    		if (nowtype.equals("動詞")) {
    			if ((step == 3) &&
    				 !nowword.startsWith("でき") && !nowword.startsWith("出来")) {
        			sentence += inpword;
    				step = 4;
    				break;
    			} else {
    				sentence = inpword;
    				step = 1;
    			}
    		} else if (nowtype.equals("名詞") && nowword.equals("こと")) {
    			if (step == 1) {
        			sentence += inpword;
        			step = 2;
    			} else {
    				step = 0;
    			}
    		} else if (nowtype.equals("助詞") && nowword.equals("が")) {
    			if (step == 2) {
        			sentence += inpword;
    				step = 3;
    			} else {
    				step = 0;
    			}
    		} else {
    			sentence += inpword;
    		}
    	}
    	if (step == 4) {
			result.add(Resource.getInstance().
					getMessage("cardionCheckRes.redundantPhaseUsed", sentence));
			findrparts.add(sentence);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(target.getMyIndex());
			findrpartsids.add(ids);
    	}
    	return result;
    }
    
    public String makeLineNo(int lineno) {
    	String result = Resource.getInstance().getLabel("sentenceNo") + String.format("%d",  lineno);
    	return result.replace(" ", "");
    }

    private String makeOriginalLocation(int lineno) {
    	String result = "";
    	
    	String[] reallocation = this.locationMap_.getOriginalPartInfo(lineno);
    	if (reallocation == null) {
    		return this.makeLineNo(lineno);
    	}
    	if (reallocation.length == 1) {
    		return this.makeLineNo(lineno);
    	} else if (reallocation.length == 2) {
    		StringBuilder builder = new StringBuilder();
    		builder.append(Resource.getInstance().getLabel("odd_sheetName"));
    		builder.append("[");
    		builder.append(reallocation[0]);
    		builder.append("] ");
    		builder.append(Resource.getInstance().getLabel("odd_cellLocation"));
    		builder.append("[");
    		builder.append(reallocation[1]);
    		builder.append("] ");
			result = builder.toString();
    	} else if (reallocation.length == 3) {
    		StringBuilder builder = new StringBuilder();
    		builder.append(reallocation[0]);
    		builder.append(Resource.getInstance().getLabel("odd_pageNo"));
    		builder.append(": ");
    		if (reallocation[1].length() > 0) {
        		builder.append(reallocation[1]);
    			builder.append(" ");
    			String[] headlineparts = reallocation[1].split("\\.");
    			if (headlineparts.length == 1) {
            		builder.append(Resource.getInstance().getLabel("headlineChapter"));
    			} else if (headlineparts.length == 2) {
            		builder.append(Resource.getInstance().getLabel("headlineSection"));
    			} else {
            		builder.append(Resource.getInstance().getLabel("headlineParagraph"));
    			}
    		}
    		builder.append(" ");
    		if (reallocation[2].length() > 0) {
        		builder.append(reallocation[2]);
    		}
			result = builder.toString();
    	}
    	return result;
    }
    
    private int isConditionCasePartEnd(String target) {
    	String nowval = target;
    	if (StringUtility.isPhaseEnd(target)) {
    		nowval = target.substring(0, target.length() - 1);
    	}
    	int pos = nowval.lastIndexOf("場合");
    	return pos;
    }

    private int isConditionTimePartEnd(String target, int partsindex, KNPResult linedata) {
    	if ((target == null) || (target.length() == 0)) {
    		return -1;
    	}
    	String nowval = target;
    	if (StringUtility.isPhaseEnd(target)) {
    		nowval = target.substring(0, target.length() - 1);
    	}
    	if (nowval.endsWith("時")) {
    		return nowval.lastIndexOf("時");
    	} else if (nowval.endsWith("とき")) {
    		return nowval.lastIndexOf("とき");
    	}
    	int pos = nowval.lastIndexOf("の時");
    	if (pos < 0) {
    		pos = nowval.lastIndexOf("のとき");
    	}
    	if (pos < 0) {
        	String endword = "";
    		int i;
    		boolean match;
    		ArrayList<KNPParts> parts = linedata.getParts();
    		for (i = partsindex; i < parts.size(); i++) {
    			KNPParts nowpart = parts.get(i);
    			String word = nowpart.getWord();
    			if ((word.indexOf("時") >= 0) || (word.indexOf("とき") >= 0)) {
    				Iterator<String> witer =  nowpart.getWordParts().iterator();
        			Iterator<String> titer = nowpart.getWordPartTypes().iterator();
        			while (witer.hasNext()) {
        				String subword = witer.next();
        				String subtype = titer.next();
        				if (subword.equals("時") || subword.equals("とき")) {
        					endword += subword;
        					subword.length();
        					match = true;
    	    				while (titer.hasNext()) {
    	    					subword = witer.next();
    	    					subtype = titer.next();
    	    					if (!subtype.equals("助詞") && !subtype.equals("記号") &&
    	    							!subtype.equals("読点") && !subtype.equals("句点")) {
    	        					match = false;
    	    					}
    	    					endword += subword;
    	    				}
    	    				if (match) {
    	    					return target.lastIndexOf(endword);
    	    				}
        				}
        			}
    			}
    		}	
    	}
    	return pos;
    }


	/**
	 * document checker
	 */
	





















	//////////////////// Check Methods ////////////////////
	/**
	 * check duplicate noun
	 *
	 * @param target target
	 * @param offset target offset
	 * @param nounList noun list buffer
	 * @param duplicateNouns output duplicate nouns
	 * @param locations location list
	 * @return word offset
	 */
	public int checkDuplicateNoun(KNPParts target, int offset, ArrayList<String> nounList,
								   ArrayList<String> duplicateNouns, HashMap<String, ArrayList<Integer>> locations) {
		int result = 0;		// output word offset

		String type = target.getType();
		if (type.equals("連格")) {
			result = target.getWord().length();
			return result;
		}
		String prevtype = "";
		Iterator<String> niter = target.getWordParts().iterator();
		Iterator<String> titer = target.getWordPartTypes().iterator();
		while (niter.hasNext()) {
			String nowword = niter.next();
			String nowtype = titer.next();

			// 除去単語で名詞の連続を区切る
			if (isStopword(nowword)) {
				if (prevtype.contains("名詞")) {
					// before word is noun
					String nownword = nounList.get(nounList.size() - 1);
					nounList.remove(nounList.size() - 1);
					if (nounList.contains(nownword)) {
						if (!duplicateNouns.contains(nownword)) {
							duplicateNouns.add(nownword);
						}
						ArrayList<Integer> nowloclist = locations.get(nownword);
						if (nowloclist == null) {
							nowloclist = new ArrayList<Integer>();
							locations.put(nownword, nowloclist);
						}
						nowloclist.add(new Integer(offset + result));
					} else {
						nounList.add(nownword);
						ArrayList<Integer> nowloclist = new ArrayList<Integer>();
						nowloclist.add(new Integer(offset + result));
						locations.put(nownword, nowloclist);
					}
				}
				prevtype = "";
			} else if (nowtype.contains("名詞")) {
				if (prevtype.contains("名詞")) {
					// before word was noun
					nowword = nounList.get(nounList.size() - 1) + nowword;
					nounList.set(nounList.size() - 1, nowword);
				} else {
					nounList.add(nowword);
				}
				prevtype = nowtype;
			} else {
				if (prevtype.contains("名詞")) {
					String nownword = nounList.get(nounList.size() - 1);
					nounList.remove(nounList.size() - 1);
					if (nounList.contains(nownword)) {
						if (!duplicateNouns.contains(nownword)) {
							duplicateNouns.add(nownword);
						}
						ArrayList<Integer> nowloclist = locations.get(nownword);
						if (nowloclist == null) {
							nowloclist = new ArrayList<Integer>();
							locations.put(nownword, nowloclist);
						}
						nowloclist.add(new Integer(offset + result));
					} else {
						nounList.add(nownword);
						ArrayList<Integer> nowloclist = new ArrayList<Integer>();
						nowloclist.add(new Integer(offset + result));
						locations.put(nownword, nowloclist);
					}
				}
				prevtype = "";
			}
			result += nowword.length();
		}
		return result;
	}

	/**
	 * check duplicate meaning
	 *
	 * @param target target
	 * @param offset target offset
	 * @param duplicateMeans duplicate meaning list
	 * @param locations location list
	 */
	public void checkDuplicateMeaning(ArrayList<KNPParts> target, int offset,
									   ArrayList<String> duplicateMeans, HashMap<String, Integer> locations) {
		int result = 0;		// output word offset
		// check parts
		Iterator<KNPParts> titer = target.iterator();
		String prevStr = null;
		while (titer.hasNext()) {
			KNPParts nowpart = titer.next();
			if (nowpart.getWordParts().size() == 0) {
				continue;
			}
			Iterator<String> niter = nowpart.getWordParts().iterator();
			Iterator<String> typeiter = nowpart.getWordPartTypes().iterator();
			String prevword = niter.next();
			String prevtype = typeiter.next();
			String firstWord = prevword;
			int partslen = 0;
			while (niter.hasNext()) {
				String nowword = niter.next();
				String nowtype = typeiter.next();

				if (nowtype.equals("名詞") || nowtype.equals("副詞")
						|| nowtype.equals("形容詞") || nowtype.equals("動詞")) {
					// head of phrase is one of name-term(名詞), adverb(副詞), adjective(形容詞), verb(動詞)
					if (isSameMeans(prevword, nowword)) {
						String resstr = prevword + nowword;
						duplicateMeans.add(resstr);
						locations.put(resstr, new Integer(offset + result + partslen));
					}
					partslen += prevword.length();
					prevword = nowword;
					prevtype = nowtype;
				} else {
					prevword = prevword + nowword;
				}
			}
			if (prevStr != null) {
				if (isSameMeans(prevStr, firstWord)) {
					String resstr = prevStr + firstWord;
					duplicateMeans.add(resstr);
					locations.put(resstr, new Integer(offset + result - prevStr.length()));
				}
			}
			result += nowpart.getWord().length();
			prevStr = prevword;
		}// 1 phrase
	}

	/**
	 * judge word1 and word2 is same means
	 * 
	 * @param word1 check target word1
	 * @param word2 check target word2
	 * @return same meaning? : true
	 */
	private boolean isSameMeans(String word1, String word2) {
		boolean result = false;
		Iterator<DuplicateMeaningMap> diter = duplicateDictionary_.iterator();
		while (diter.hasNext()) {
			DuplicateMeaningMap nowmap = diter.next();
			if (nowmap.fullmatch_) {
				if (word1.endsWith(nowmap.word1_) && word2.startsWith(nowmap.word2_)) {
					result = true;
					break;
				}
				if (nowmap.randomOrder_) {
					if (word1.endsWith(nowmap.word2_) && word2.startsWith(nowmap.word1_)) {
						result = true;
						break;
					}
				}
			} else {
				if (word1.contains(nowmap.word1_) && word2.contains(nowmap.word2_)) {
					result = true;
					break;
				}
				if (nowmap.randomOrder_) {
					if (word1.contains(nowmap.word2_) && word2.contains(nowmap.word1_)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 除去単語(ノイズ語・漢字以外の1文字・数字)かを判定する．
	 *
	 * @param target check target
	 * @return stopword : true
	 */
	private boolean isStopword(String target) {
		boolean result = false;

		// 句点を除去
		String tmpword = StringUtility.cutPeriod(target);
		if (buzzWords_.contains(tmpword)) {
			result = true;
		}
		if (tmpword.length() == 1) {
			if (!tmpword.matches("^[一-龠]*$")) {
				result = true;
			}
		}
		if (tmpword.matches("^[0-9.\\-+]+$")) {
			result = true;
		}
		if (tmpword.matches("^[０-９．－＋]+$")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 表現上の的確さをチェック (KNPResult list)
	 *
	 * @param linedata target
	 * @param phaselist phase list
	 * @param model knp result destination
	 * @return check ok : true
	 */
	private boolean checkAccuracy(KNPResult linedata, ArrayList<String> phaselist, TreeModel model) {
		///////////////// 文単位・節単位チェック /////////////////
		int offset = 0;
		Iterator<String> piter = phaselist.iterator();
		while (piter.hasNext()) {
			String nowphase = piter.next();
			// 定性単語
			if (doCheck(305)) {
				checkUsedWord(nowphase, 2, 201, 305, "cardionCheckRes.qualitativeWordUsed", constWords_, offset, linedata, model);
			}
			// 不適切な単語
			if (doCheck(306)) {
				checkUsedWord(nowphase, 2, 201, 306, "cardionCheckRes.improperWordUsed", improperWords_, offset, linedata, model);
			}
			// 口語的な表現
			if (doCheck(105)) {
				checkUsedWord(nowphase, 1, 106, 105, "cardionCheckRes.colloquialStyleUsed", colloquialStyles_, offset, linedata, model);
			}
			offset += nowphase.length();
		}
		// 文全体単語チェック
		Iterator<KNPParts> liter = linedata.getParts().iterator();
		StringBuilder builder = new StringBuilder();
		while (liter.hasNext()) {
			KNPParts nowpart = liter.next();
			builder.append(nowpart.getWord());
		}
		String origSentence = builder.toString();
		if (doCheck(304)) {
			checkFlickWord(origSentence);
		}
		if (doCheck(301)) {
			if (origSentence.indexOf("場合") >= 0) {
				checkExistCasePattern(origSentence, linedata);
			}
		}
		if (doCheck(302)) {
			checkExistTimePattern(origSentence, linedata);
		}
		
		return true;
	}
	
	/**
	 * 特定ブロック単位でチェックする
	 *
	 * @param force forced reset
	 */
	private void changeCheckBlock(boolean force) {
		Resource res = Resource.getInstance();
		boolean needReset = false;
		String headlineTitle = null;
		HeadlineInfo headline = getHeadline(lineCounter_);
		if (headline != null) {
			switch (headline.getDepth()) {
			case 2:
				if (correctabilityCheckUnit_ != DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_ALL) {
					needReset = true;
					headlineTitle = makeHeadline();
					currentHeadline_.clear();
					currentHeadline_.add(headline.getHeadline());
				}
				break;
			case 3:
				if ((correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_SECTION)
						|| (correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH)) {
					needReset = true;
					headlineTitle = makeHeadline();
					if (correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH) {
						// Unit 4 at a section headline keeps only the first entry before adding
						// the new one.
						while (currentHeadline_.size() > 1) {
							currentHeadline_.remove(currentHeadline_.size() - 1);
						}
					} else {
						if (currentHeadline_ != null && currentHeadline_.size() > 0) {
							String chead = currentHeadline_.get(0);
							currentHeadline_.clear();
							currentHeadline_.add(chead);
						}
					}
					currentHeadline_.add(headline.getHeadline());
				}
				break;
			case 4:
				if (correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH) {
					needReset = true;
					headlineTitle = makeHeadline();
					while (currentHeadline_.size() > 2) {
						currentHeadline_.remove(currentHeadline_.size() - 1);
					}
					currentHeadline_.add(headline.getHeadline());
				}
				break;
			default:	// no process
				break;
			}
			
		}
		if (!needReset && (force == true)) {
			needReset = true;
			headlineTitle = makeHeadline();
			currentHeadline_.clear();
		}
		
		if (needReset) {	// do check data
			Iterator<String> iter = correctabilityCheckCasePart_.keySet().iterator();
			while (iter.hasNext()) {
				String nowkey = iter.next();
				CheckTargetInfo nowval = correctabilityCheckCasePart_.get(nowkey);
				this.currentLineError_.add(301);
				this.checkResult_.addMessage(headlineTitle, 2, 201, 301, res.getMessage("cardionCheckRes.errCasePattern"), "");
				this.checkResult_.addTarget(nowval.getDataStr(), nowval.getLineNo(), this.lineOffset_ + nowval.getOffset());
			}
			iter = correctabilityCheckTimePart_.keySet().iterator();
			while (iter.hasNext()) {
				String nowkey = iter.next();
				CheckTargetInfo nowval = correctabilityCheckTimePart_.get(nowkey);
				this.currentLineError_.add(301);
				this.checkResult_.addMessage(headlineTitle, 2, 201, 301, res.getMessage("cardionCheckRes.errTimePattern"), "");
				this.checkResult_.addTarget(nowval.getDataStr(), nowval.getLineNo(), this.lineOffset_ + nowval.getOffset());
			}
			//判定する
			this.checkExistNumberPattern();
			iter = correctabilityCheckNumberPart_.keySet().iterator();
			while (iter.hasNext()) {
				String nowkey = iter.next();
				ArrayList<CheckTargetInfo> vallist = correctabilityCheckNumberPart_.get(nowkey);
				this.currentLineError_.add(303);
				this.checkResult_.addMessage(headlineTitle, 2, 201, 303, res.getMessage("cardionCheckRes.errNumberPattern", nowkey), "");
				Iterator<CheckTargetInfo> viter = vallist.iterator();
				while (viter.hasNext()) {
					CheckTargetInfo nowval = viter.next();
					this.checkResult_.addTarget(nowval.getDataStr(), nowval.getLineNo(), this.lineOffset_ + nowval.getOffset());
				}
			}
			//情報をクリアする．
			findCasePart_.clear();
			findTimePart_.clear();
			findNumberPart_.clear();
			correctabilityCheckCasePart_.clear();
			correctabilityCheckCasePartBaseWords_.clear();
			correctabilityCheckTimePart_.clear();
			correctabilityCheckNumberPart_.clear();
		}
	}
	
	/**
	 * 見出しチェック (check position)
	 *
	 * @param lineNo line no
	 * @return headline : true
	 */
	private boolean isHeadline(int lineNo) {
		Iterator<Integer> liter = allHeadlines_.keySet().iterator();
		while (liter.hasNext()) {
			Integer nowno = liter.next();
			int nowval = nowno.intValue();
			if (nowval == lineNo) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 見出しチェック (check text)
	 *
	 * @param basestr target
	 * @param linedata knp result
	 * @return 1:text, 2:chapter, 3:section, 4:paragraph
	 */
	private int isHeadline(String basestr, KNPResult linedata) {
		int result = 1;
		String tmpstr = basestr.trim();
		// チェック0: 先頭に数字がある
		if (Character.isDigit(tmpstr.codePointAt(0)) == false) {
			return 1;
		}
		
		// チェック1: 句となっていない(末尾に句点が無い)
		String lastword = tmpstr;
		if (linedata != null) {
			ArrayList<KNPParts> parts = linedata.getParts();
			KNPParts lastpart = parts.get(parts.size() - 1);
			lastword = lastpart.getWord();
		}
		if (lastword.endsWith("。") || lastword.endsWith("．") || lastword.endsWith(".")) {
			return 1;
		}
		
		// チェック2: 見出し数字と、それ以降の文字が分離
		String nostr = StringUtility.getHeadlineNoPart(tmpstr);
		if (nostr.compareTo(tmpstr) == 0) {
			return 1;
		}
		char titlefirstchar = tmpstr.charAt(nostr.length());
		if (Character.isWhitespace(titlefirstchar) == false) {
			return 1;
		}
		
		// 階層判定
		String[] noParts = nostr.split("[\\.．]");
		if (noParts.length == 1) {
			result = 2;
		} else if (noParts.length == 2) {
			result = 3;
		} else {
			result = 4;
		}
		
		return result;
	}
	
	/**
	 * 見出し詳細を返す．
	 *
	 * @param lineno 行No.
	 * @return 見出し詳細(無い場合はnull)
	 */
	private HeadlineInfo getHeadline(int lineno) {
		Iterator<Integer> liter = allHeadlines_.keySet().iterator();
		while (liter.hasNext()) {
			Integer nowno = liter.next();
			int nowval = nowno.intValue();
			if (nowval == lineno) {
				return allHeadlines_.get(nowno);
			}
		}
		return null;
	}
	
	/**
	 * 現在の章・節を示す見出しを作成する．
	 *
	 * @return 見出しタイトル
	 */
	private String makeHeadline() {
		String result = Resource.getInstance().getLabel("headlineAll");	// セクションなしである場合
		String nowheadline = null;
		switch (correctabilityCheckUnit_) {
		case DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_CHAPTER:	// 章内
			if (currentHeadline_.size() > 0) {
				nowheadline = currentHeadline_.get(0);
				result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineChapter");
			}
			break;
		case DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_SECTION:	// 節内
			if (currentHeadline_.size() > 1) {
				nowheadline = currentHeadline_.get(1);
			} else if (currentHeadline_.size() > 0) {
				nowheadline = currentHeadline_.get(currentHeadline_.size() - 1);
			}
			if (nowheadline != null) {
				result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineSection");
			}
			break;
		case DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH:	// 項内
			if (currentHeadline_.size() > 2) {
				nowheadline = currentHeadline_.get(2);
			} else if (currentHeadline_.size() > 0) {
				nowheadline = currentHeadline_.get(currentHeadline_.size() - 1);
			}
			if (nowheadline != null) {
				result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineParagraph");
			}
			break;
		default:	// no process
			break;
		}
		return result;
	}

	/**
	 * 見出しチェック
	 */
	private void checkHeadlines() {
		if (!doCheck(303)) {
			return;
		}
		// データ収集
		ArrayList<String> headlineNos = new ArrayList<String>();
		ArrayList<String> duplineNos = new ArrayList<String>();
		HashMap<String, ArrayList<Integer>> checkList = new HashMap<String, ArrayList<Integer>>();
		HashMap<Integer, String> nolist = new HashMap<Integer, String>();
		
		int maxnum = allHeadlines_.keySet().size();
		if (maxnum == 0) {	// 例外対応
			maxnum = 1;
		}
		int nowpos = 0;
		Iterator<Integer> iter = allHeadlines_.keySet().iterator();
		while (iter.hasNext()) {
			nowpos++;
			progress_ = (nowpos * 100) / maxnum;
			
			Integer lineno = iter.next();
			HeadlineInfo nowheadline = allHeadlines_.get(lineno);
			String nopart = StringUtility.getHeadlineNoPart(nowheadline.getHeadline());
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < nopart.length(); i++) {
				char c = nopart.charAt(i);
				if (0xFF10 <= c && c <= 0xFF19) {
					builder.append((char) (c - 0xFF10 + 0x30));
				} else if (c == 0xFF0E) {
					builder.append(".");
				} else {
					builder.append(c);
				}
			}
			String findno = builder.toString();
			if (findno.endsWith(".")) {
				findno = findno.substring(0, findno.length() - 1);
			}
			if (headlineNos.contains(findno)) {	// 重複あり
				duplineNos.add(findno);
				nolist.put(lineno, findno);
				ArrayList<Integer> nowdata = checkList.get(findno);
				nowdata.add(lineno);
			} else {
				headlineNos.add(findno);
				nolist.put(lineno, findno);
				ArrayList<Integer> nowdata = new ArrayList<Integer>();
				nowdata.add(lineno);
				checkList.put(findno, nowdata);
			}
		}
		Resource.getInstance();
	}
	
	/**
	 * 番号の連続性・前後関係をチェックする
	 *
	 * @param prevno 前の見出し番号
	 * @param nextno 今回の見出し番号
	 * @return 0:ok, 2:ng
	 */
	private int checkHeadlineNo(String prevno, String nextno) {
		String[] prevParts = prevno.split("\\.");
		String[] nextParts = nextno.split("\\.");
		int preNo;
		int nextNo;
		if (prevParts.length == nextParts.length) {
			for (int i = 0; i < prevParts.length - 1; i++) {
				if (!prevParts[i].equals(nextParts[i])) {	// 階層が異なる
					return 2;
				}
			}
			try {
				preNo = Integer.parseInt(prevParts[prevParts.length - 1]);
				nextNo = Integer.parseInt(nextParts[prevParts.length - 1]);
				if (preNo + 1 == nextNo) {	// 正しく連続
					return 0;
				}
				return 2;
			} catch (Exception de) {
				return 0;	// チェックはしない
			}
		}
		if (prevParts.length >= nextParts.length) {	// nowが上位でなければならない
			for (int i = 0; i < nextParts.length - 1; i++) {
				if (!prevParts[i].equals(nextParts[i])) {	// 階層が異なる
					return 2;
				}
			}
			try {
				int pnum = Integer.parseInt(prevParts[nextParts.length - 1]);
				int nnum = Integer.parseInt(nextParts[nextParts.length - 1]);
				if (pnum + 1 == nnum) {	// 正しく連続
					return 0;
				}
				return 2;
			} catch (Exception e) {
				return 0;	// チェックはしない
			}
		} else {	// 下位であるはず
			if (!nextno.startsWith(prevno)) {
				return 2;
			}
			if (prevParts.length + 1 != nextParts.length) {	// 歯抜けはいかん
				return 2;
			}
			if (nextParts[nextParts.length - 1].equals("1") == false) {	// 1から始まる
				return 2;
			}
		}
		return 0;
	}













	/**
	 * 場合分けの記述を確認対象として登録する。
	 * 「以外」などで受けられた条件は、同じ意味の登録済みの条件を確認対象から外す。
	 */
	private void checkExistCasePattern(String origstr, KNPResult linedata) {
		Iterator<String> iter = findCasePart_.iterator();

		while (iter.hasNext()) {
			String nowpart = iter.next();
			int pos = -1;
			for (int i = 0; i < otherCaseKeys_.length; i++) {
				pos = nowpart.indexOf(otherCaseKeys_[i]);
				if (pos >= 0) break;
			}
			if (pos >= 0) {		// ありうるそれ以外ケースが含まれている場合
				String nowcondpart = nowpart.substring(0, pos);
				int offset = origstr.indexOf(nowpart);
				ArrayList<String> basewords = makeBaseWordList(nowcondpart, offset, linedata);
				String nowhead = nowpart.substring(0, 2);					// 先頭2文字を抽出
				Iterator<String> fiter = correctabilityCheckCasePart_.keySet().iterator();    
				while (fiter.hasNext()) {
					String findedcond = fiter.next();
					String findhead = findedcond.substring(0, 2);
					if (findhead.equals(nowhead)) {   // 頭2文字が同じ
						ArrayList<String> baseWords1 = correctabilityCheckCasePartBaseWords_.get(findedcond);
						if (isSameMeanCase(findedcond, baseWords1, nowcondpart, basewords)) {   
							correctabilityCheckCasePart_.remove(findedcond);                 
							correctabilityCheckCasePartBaseWords_.remove(findedcond);
							break;
						}
					}
				}
			} else if (!correctabilityCheckCasePart_.containsKey(nowpart)) {
				int checkkey = -1;
				for (int i = 0; i < checkCasePostfix_.length; i++) {
					String acceptstr = nowpart + checkCasePostfix_[i];
					checkkey = origstr.indexOf(acceptstr);
					if (checkkey >= 0) break;
				}

				if (checkkey >= 0) {
					int offset = origstr.indexOf(nowpart);
					ArrayList<String> basewords = makeBaseWordList(nowpart, offset, linedata);
					correctabilityCheckCasePart_.put(nowpart, new CheckTargetInfo(nowpart, lineCounter_, offset));
					correctabilityCheckCasePartBaseWords_.put(nowpart, basewords);
				}
			}
		}
	}

	/**
	 * 原型単語だけのリストを生成する。
	 * @param sentence 元の文
	 * @param offset 開始位置
	 * @param linedata １文のKNPデータ
	 * @return 原型単語だけのリスト
	 */
	private ArrayList<String> makeBaseWordList(String sentence, int offset, KNPResult linedata) {
		ArrayList<String> result = new ArrayList<String>();

		int lastpos = offset + sentence.length();
		int counter = 0;
		Iterator<KNPParts> s1piter = linedata.getParts().iterator();
		while (s1piter.hasNext()) {
			KNPParts nowparts = s1piter.next();
			String word = nowparts.getWord();
			if ((counter + word.length()) >= 0) {
				ArrayList<String> words = nowparts.getWordParts();
				ArrayList<String> baseWords = nowparts.getWordPartBases();
				for (int i = 0; i < words.size(); i++) {
					String nowword = words.get(i);
					if (offset <= counter && (counter + nowword.length()) <= lastpos) {
						result.add(baseWords.get(i));
					}
					counter += nowword.length();
				}
			}
			if (counter >= lastpos) {
				break;
			}
		}

		return result;
	}

	/**
	 * 既登録文言の構成語(baseWords1)の先頭が新規追加の構成語(baseWords2)と全て一致すれば、同じ意味であるという判断をする。
	 * @param sentence1 複数選択可の既登録文言
	 * @param baseWords1 複数選択可の既登録文言の構成語(単語リスト)
	 * @param sentence2 新規追加の内容
	 * @param baseWords2 新規追加の内容の構成語(単語リスト)
	 * @return baseWords1の先頭がbaseWords2と一致すればtrue
	 */
	private boolean isSameMeanCase(String sentence1, ArrayList<String> baseWords1, String sentence2, ArrayList<String> baseWords2) {
		if (baseWords1 == null || baseWords2 == null) {
			return false;
		}

		if (baseWords1.size() < baseWords2.size()) {
			return false;
		}

		Iterator<String> b1iter = baseWords1.iterator();
		Iterator<String> b2iter = baseWords2.iterator();
		while (b2iter.hasNext()) {
			String b1 = b1iter.next();
			String b2 = b2iter.next();
			if (!b1.equals(b2)) {
				return false;
			}
		}

		return true;
	}



	/**
	 * 時点の記述を確認対象として登録する。
	 * 「それ以外」などが含まれる場合は、それまでの確認対象を破棄し、それより後ろの記述を登録する。
	 */
	private void checkExistTimePattern(String origstr, KNPResult linedata) {
		int pos = -1;
		for (int i = 0; i < otherTimeKeys_.length; i++) {
			pos = origstr.indexOf(otherTimeKeys_[i]);
			if (pos >= 0) break;
		}

		if (pos >= 0) {
			correctabilityCheckTimePart_.clear();
		}

		Iterator<String> iter = findTimePart_.iterator();
		while (iter.hasNext()) {
			String nowpart = iter.next();
			int offset = origstr.indexOf(nowpart);
			if (pos < offset) {
				correctabilityCheckTimePart_.put(nowpart, new CheckTargetInfo(nowpart, lineCounter_, offset));
			}
		}
	}


	/**
	 * 単位ごとに番号の記述を集め、連番に抜けがあるものを確認対象として登録する。
	 */
	private void checkExistNumberPattern() {
		HashMap<String, ArrayList<Integer>> unitlist = new HashMap<String, ArrayList<Integer>>();
		HashMap<String, ArrayList<CheckTargetInfo>> chkinfo = new HashMap<String, ArrayList<CheckTargetInfo>>();

		Iterator<CheckTargetInfo> fiter = findNumberPart_.iterator();
		while (fiter.hasNext()) {
			CheckTargetInfo nowinfo = fiter.next();
			String nowval = nowinfo.getDataStr();
			String numpart = "";
			String unitpart = "";
			for (int i = 0; i < nowval.length(); i++) {
				int nowcode = nowval.codePointAt(i);
				if (!Character.isDigit(nowcode)) {
					numpart = nowval.substring(0, i);
					unitpart = nowval.substring(i);
					break;
				}
			}

			try {
				ArrayList<Integer> entryval = unitlist.get(unitpart);
				if (entryval == null) {
					entryval = new ArrayList<Integer>();
					unitlist.put(unitpart, entryval);
				}
				entryval.add(Integer.valueOf(numpart));
			} catch(Exception e) {
				// 数値に変換できない場合は無視する
			}

			ArrayList<CheckTargetInfo> nowinfos = chkinfo.get(unitpart);
			if (nowinfos == null) {
				nowinfos = new ArrayList<CheckTargetInfo>();
				chkinfo.put(unitpart, nowinfos);
			}
			nowinfos.add(nowinfo);
		}

		ArrayList<CheckTargetInfo> subchecklist = new ArrayList<CheckTargetInfo>();
		Iterator<String> uiter = unitlist.keySet().iterator();
		while (uiter.hasNext()) {
			String nowunit = uiter.next();
			ArrayList<Integer> numlist = unitlist.get(nowunit);
			ArrayList<CheckTargetInfo> targetlist = chkinfo.get(nowunit);

			StringBuilder buffer = new StringBuilder();

			subchecklist.clear();

			if (numlist.size() == 0) continue;

			Iterator<Integer> niter = numlist.iterator();
			Iterator<CheckTargetInfo> citer = targetlist.iterator();
			Integer nowNo = niter.next();
			subchecklist.add(citer.next());
			int prevNum = nowNo.intValue();

			if (nowunit.endsWith("め") || nowunit.endsWith("目")) {
				if (prevNum > 1) {
					for (int i = 1; i < prevNum; i++) {
						if (buffer.length() > 0) buffer.append(",");
						buffer.append(i);
						buffer.append(nowunit);
					}
				}
			}

			while (niter.hasNext()) {
				nowNo = niter.next();
				subchecklist.add(citer.next());
				int nowNum = nowNo.intValue();

				if (nowNum <= prevNum) {
					// 番号が戻った場合は新しい連番として扱う
					if (buffer.length() > 0) {
						String errmsg = buffer.toString();
						correctabilityCheckNumberPart_.put(errmsg, subchecklist);
						subchecklist = new ArrayList<CheckTargetInfo>();
						buffer = new StringBuilder();
					}
					if (nowunit.endsWith("め") || nowunit.endsWith("目")) {
						if (1 < nowNum) {
							for (int i = 1; i < nowNum; i++) {
								if (buffer.length() > 0) buffer.append(",");
								buffer.append(i);
								buffer.append(nowunit);
							}
						}
					}
					prevNum = nowNum;
				} else {
					if ((prevNum + 1) < nowNum) {
						for (int i = prevNum + 1; i < nowNum; i++) {
							if (buffer.length() > 0) buffer.append(",");
							buffer.append(i);
							buffer.append(nowunit);
						}
					}
					prevNum = nowNum;
				}
			}

			if (buffer.length() > 0) {
				String errmsg = buffer.toString();
				correctabilityCheckNumberPart_.put(errmsg, subchecklist);
			}

			subchecklist = new ArrayList<CheckTargetInfo>();
		}
	}


	/**
	 * 単語での使用チェック
	 * @param target チェック対象文字列
	 * @param checktype チェックタイプ定義
	 * @param checksubtype チェックサブタイプ定義
	 * @param errCode エラーコード
	 * @param msgkey メッセージキー
	 * @param list 対象単語リスト
	 * @param stpos オフセット
	 * @param linedata KNPデータ
	 * @param model エラー時に選択させる対象を作成するためのデータ
	 */
	private void checkUsedWord(String target, int checktype, int checksubtype, int errCode,
							   String msgkey, ArrayList<String> list, int stpos, KNPResult linedata, TreeModel model) {
		Resource res = Resource.getInstance();
		ArrayList<KNPParts> lineparts = linedata.getParts();

		Iterator<KNPParts> piter = linedata.getParts().iterator();
		int[] partsoffsets = new int[linedata.getParts().size()];

		// 各parts情報の開始位置を求める
		for (int i = 0; i < partsoffsets.length; i++) {
			partsoffsets[i] = -1;
		}
		int pcount = 0;
		int pidx = 0;
		KNPParts nowparts = null;
		while (piter.hasNext()) {
			partsoffsets[pidx] = pcount;
			nowparts = piter.next();
			pcount += nowparts.getWord().length();
			pidx++;
		}		

		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String nowkeyword = iter.next();

			if (target.contains(nowkeyword)) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				int[] findoffset = new int[10];
				int findnum = 0;

				int offset = 0;
				String tmpstr = new String(target);
				while (tmpstr.length() > 0) {
					int pos = tmpstr.indexOf(nowkeyword);
					if (pos >= 0) {
						int nowpos = stpos + pos + offset;
						findoffset[findnum++] = nowpos;
						int findid = -1;
						boolean match = false;
						for (int i = 0; i < partsoffsets.length; i++) {
							if (nowpos < partsoffsets[i]) {
								findid = i-1;
								match = true;
								break;
							}
						}
						if (!match) {
							findid = partsoffsets.length - 1;
						}
						boolean findkey = false;
						if (findid >= 0) {
							KNPParts nowpart = lineparts.get(findid);
							Iterator<String> witer = nowpart.getWordParts().iterator();
							while (witer.hasNext()) {
								String nowword = witer.next();
								if (nowword.equals(nowkeyword)) {
									findkey = true;
									break;
								}
							}
						}
						if (findkey) {
							ids.add(findid);
						}

						offset += pos + nowkeyword.length();
						tmpstr = tmpstr.substring(pos + nowkeyword.length());
					} else {
						tmpstr = "";
					}
				}

				if (ids.size() > 0) {
					currentLineError_.add(errCode);
					checkResult_.addMessage(makeLineNo(lineCounter_), checktype, checksubtype, errCode,
											res.getMessage(msgkey, nowkeyword), "");
					for (int j = 0; j < findnum; j++) {
						checkResult_.addTarget(nowkeyword, lineCounter_, lineOffset_ + findoffset[j]);
					}
					checkResult_.setTreeModel(model, ids);
				}
			}
		}
	}


	/**
	 * フリックすべき単語のチェック
	 * @param origSentence 元の文
	 */
	private void checkFlickWord(String origSentence) {
		Iterator<String> keyiter = flickWordMap_.keySet().iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			ArrayList<String> nowval = flickWordMap_.get(nowkey);

			checkFlickWord(origSentence, nowkey, nowkey);
			Iterator<String> viter = nowval.iterator();
			while (viter.hasNext()) {
				checkFlickWord(origSentence, nowkey, viter.next());
			}
		}
	}

	/**
	 * フリックすべき単語のチェックの実際のサブルーチン
	 * @param targetstr 対象文字列
	 * @param nowkey チェック結果を出力する際のキー
	 * @param checkword 検索対象フリックワード
	 */
	private void checkFlickWord(String targetstr, String nowkey, String checkword) {
		int offset = 0;

		String workstr = new String(targetstr);
		while (workstr.length() > 0) {
			int pos = workstr.indexOf(checkword);
			if (pos < 0) {
				break;
			}
			ArrayList<CheckTargetInfo> resinfos = null;
			if (flickCheckResult_.containsKey(nowkey)) {
				resinfos = flickCheckResult_.get(nowkey);
				if (containResult(resinfos, lineCounter_, pos + offset)) {
					resinfos = null;
				}
			} else {
				resinfos = new ArrayList<CheckTargetInfo>();
				flickCheckResult_.put(nowkey, resinfos);
			}

			if (resinfos != null) {
				resinfos.add(new CheckTargetInfo(checkword, lineCounter_, pos + offset));
			}

			if (workstr.endsWith(checkword)) {
				break;
			} else {
				offset += pos + checkword.length();
			}
			workstr = workstr.substring(pos + checkword.length());
		}
	}

	/**
	 * ターゲットの情報の中に行・位置のチェック情報が記録されているかを確認する
	 * @param target 探索対象
	 * @param lineNo 行位置
	 * @param offset オフセット
	 * @return 存在する場合にtrue
	 */
	private boolean containResult(ArrayList<CheckTargetInfo> target, int lineNo, int offset) {
		Iterator<CheckTargetInfo> titer = target.iterator();
		while (titer.hasNext()) {
			CheckTargetInfo nowinfo = titer.next();
			if (nowinfo.getLineNo() == lineNo &&
				nowinfo.getOffset() == offset) {
				return true;
			}
		}

		return false;
	}

	/**
	 * ターゲットリストの中に複数の単語があるかを確認する
	 * @param target 探索対象
	 * @return 複数の単語が見つかればtrue
	 */
	private boolean hasMultiWord(ArrayList<CheckTargetInfo> target) {
		String firstword = "";
		Iterator<CheckTargetInfo> iter = target.iterator();
		CheckTargetInfo nowinfo = iter.next();
		firstword = nowinfo.getDataStr();
		while (iter.hasNext()) {
			nowinfo = iter.next();
			if (!firstword.equals(nowinfo.getDataStr())) {
				return true;
			}
		}

		return false;
	}


	/**
	 * 仕様書の記述内容をチェックするツール。
	 *
	 */








	/**
	 * 主語・述語の有無と対応をチェック。
	 *
	 * @param linedata 1行ぶんのデータ
	 * @param model ツリーデータ
	 * @return 常に true
	 */
	private boolean checkSubjectAndPredicate(KNPResult linedata, TreeModel model)
	{
		if (!doCheck(401) && !doCheck(402)) return true;

		// 見出し行の場合、この行をチェック対象外にする
		Iterator<Integer> hiter = headlineLineNos_.iterator();
		while (hiter.hasNext())
		{
			Integer hline = hiter.next();
			if (hline.intValue() == lineCounter_) return true;
			if (hline.intValue() > lineCounter_) break;
		}

		int partsnum = linedata.getParts().size();
		if (partsnum <= 2) return true; // 文節が2つ以下の場合は判定しない
		if (!isJapaneseSentence(linedata)) return true; // 日本語の文でなければ判定しない

		KNPParts lastpart = linedata.getParts().get(partsnum - 1);
		Resource res = Resource.getInstance();

		// 文節インデックスから、文字インデックスを求めるため、文節offsetを持っておく
		int[] offsets = new int[partsnum];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = -1;
		}

		// 最後の文節が体言止めかを判定する
		boolean isTaigenDomeSentence = false;
		lastpart.getParseDetail();
		if (lastpart.isTaigenDome()) isTaigenDomeSentence = true;

		// チェック対象の主語/述語の候補をリストアップ
		ArrayList<KNPParts> subSubjects = new ArrayList<KNPParts>();
		ArrayList<KNPParts> subPredicates = new ArrayList<KNPParts>();
		HashMap<KNPParts, KNPParts> psmap = new HashMap<KNPParts, KNPParts>();
		KNPParts firstpart = linedata.getParts().get(0);
		cutMultilinePseucododeHeader(firstpart.getWord());

		int counter = 0;
		int pcounter = 0;
		offsets[counter++] = 0; // 先頭の文節の開始位置
		boolean findSubject = false;
		KNPParts mainsubject = null;

		// 主語、述語を見て回り、後処理でかかり関係を使って対応を決めるために、一旦、候補のリストを作る
		for (Iterator<KNPParts> piter = linedata.getParts().iterator(); piter.hasNext();)
		{
			KNPParts nowpart = piter.next();
			if (piter.hasNext())
			{
				// 次の文節の開始位置を設定
				offsets[counter] = offsets[counter - 1] + nowpart.getWord().length();
				counter++;
			}

			String nowtype = nowpart.getType();
			// 数字を含まないガ格の文節を主語候補とする
			if (nowtype.equals("ガ格") && !hasNumber(nowpart.getWord()))
			{
				int kakariTarget = nowpart.getKakariIndex();
				if (kakariTarget == (partsnum - 1))
				{
					// 最後の文節にかかるガ格は主語とする
					findSubject = true;
					mainsubject = nowpart;
				} else
				{
					// 途中の文節にかかるガ格は、2次主語候補として登録
					subSubjects.add(nowpart);
				}
			}else
			{
				// ガ格でない場合、解析情報から連格の種別を求める。
				String rentype = getKNPParseRenkakuType(nowpart.getParseDetail());
				if (rentype != null && rentype.equals("ガ格"))
				{
					if (findSubject == false)
					{
						// 主語が未発見であれば主語とする
						findSubject = true;
						mainsubject = nowpart;
					} else
					{
						subSubjects.add(nowpart);
					}

				}
			}
			if (nowpart.isPredicate())
			{
				// 文末以外の述語で、チェック対象のものを述語候補として保持しておく
				if (piter.hasNext() && isCheckTargetPredicate(nowpart, linedata, pcounter))
				{
					subPredicates.add(nowpart);
				}
			}
			// 述語ではなく、未格などになっているもので、格解析結果か述語項構造があるものを述語候補とする。
			if (!nowpart.isPredicate())
			{
				String type = nowpart.getType();
				String detailinfo = nowpart.getParseDetail();
				if ((type == null || type.length() == 0 || type.equals("未格") || type.equals("文末"))
						&& detailinfo != null
						&& (detailinfo.contains("<格解析結果:") || detailinfo.contains("<述語項構造:")))
				{
					subPredicates.add(nowpart);
				}
			}

			pcounter++;
		}

		if (debugMode_)
		{
			// DEBUG
			for (int i = 0; i < offsets.length; i++)
			{
				System.out.println(" Parts No[" + i + "], offset[" + offsets[i] + "]");
			}
			if (mainsubject != null)
			{
				System.out.println(" find Main Subject [" + mainsubject.getWord() + "]");
			}
			Iterator<KNPParts> dpiter = subSubjects.iterator();
			System.out.println(" find SUB Subject num[" + subSubjects.size() + "]");
			while (dpiter.hasNext())
			{
				KNPParts nowpart = dpiter.next();
				System.out.println(" find SSubject[" + nowpart.getWord() + "]");
			}
			dpiter = subPredicates.iterator();
			System.out.println(" find SUB Predicate num[" + subPredicates.size() + "]");
			while (dpiter.hasNext())
			{
				KNPParts nowpart = dpiter.next();
				System.out.println(" find SPredicate[" + nowpart.getWord() + "]");
			}
		}

		boolean findPredicate = false;
		// 最後の文節が述語であれば述語を発見とみなす
		int wordnum = lastpart.getWordPartTypes().size();
		String nowtype = lastpart.getWordPartTypes().get(wordnum - 1);
		findPredicate = (lastpart.isPredicate());

		// 最後の文節が述語でない場合、述語となる文節を探す。
		if (!findPredicate)
		{
			// 「〜こと」「〜ため」で始まる文節や体言止めの場合は、最後の文節の解析結果を見る
			String lastWord = lastpart.getWord();
			if (lastWord.startsWith("こと") || lastWord.startsWith("ため")
					|| isTaigenDomeSentence)
			{
				String detailinfo = lastpart.getParseDetail();
				if (detailinfo != null && detailinfo.contains("<格解析結果:"))
				{
					// 格解析結果があれば、述語があるとみなす
					findPredicate = true;
				} else
				{
					// 一つ前の文節を述語と見る
					lastpart = linedata.getParts().get(partsnum - 2);
					findPredicate = lastpart.isPredicate();
				}
			} else
			{
				lastpart = getLastPredicate(linedata);
			}

			// 述語とした文節は、述語候補から外す
			if (findPredicate && subPredicates.contains(lastpart))
			{
				subPredicates.remove(lastpart);
			}
		}

		boolean checkTaigenDome = false;
		if (doCheck(403) && linedata.length() > minTaigendomeCheckLength_) checkTaigenDome = true;
		boolean insideKakko = isInsideKakko(linedata); // 括弧類の内側か
		if (!findPredicate && (!isTaigenDomeSentence || (isTaigenDomeSentence && checkTaigenDome)))
		{
			// 括弧類の内側であれば判定しない
			if (!insideKakko)
			{
				// 述語がみつからなかった場合、単にエラーとする
				lastpart.getParseDetail();
				if (doCheck(402))
				{
					if (findSubject)
					{
						currentLineError_.add(402);
						checkResult_.addMessage(makeLineNo(lineCounter_), 1,
								203,
								402,
								res.getMessage("cardionCheckRes.notExistPredicate2", cutMultilinePseucododeHeader(mainsubject.getWord())), "");
						checkResult_.setTreeModel(model, null);
					} else
					{
						currentLineError_.add(402);
						checkResult_.addMessage(makeLineNo(lineCounter_), 1,
								203,
								402,
								res.getMessage("cardionCheckRes.notExistPredicate"), "");
						checkResult_.setTreeModel(model, null);
					}
				}
			}
		}
		else if (findSubject == false && doCheck(401))
		{
			// 主格が存在しなかった場合。
			String parseDetail = lastpart.getParseDetail();
			ArrayList<String> gapart = getGaPart(parseDetail);
			if (gapart.size() > 0)
			{
				findPredicate = true;
			}

			if (findPredicate)
			{
				// 解析結果にガ格が無く、主語チェック対象の述語の場合に判定する
				if (!hasParsedSubject(lastpart)
						&& isSubjectCheckTarget(linedata, lastpart))
				{
					if (isTaigenDomeSentence) // 体言止めの場合、判定しない
					{
					} else
					{
						String msgword = getPredicateForMessage(lastpart, isTaigenDomeSentence);
						if (msgword.length() > 0)
						{
							// 主語なし！
							int basest = lastpart.getBaseWordIndex();
							int msgoffset = 0;

							// 述語部分のオフセットを計算
							// 基本形の位置までの語の長さを加算して、述語部分までのオフセットとする
							if (basest > 0)
							{
								for (int bi = 0; bi < basest; bi++)
								{
									msgoffset += lastpart.getWordParts().get(bi).length();
								}
							}

							currentLineError_.add(401);
							checkResult_.addMessage(makeLineNo(lineCounter_), 1,
									202,
									401,
									res.getMessage("cardionCheckRes.notExistSubject2", msgword), "");
							// 対応するツリーを設定
							int index = linedata.getParts().indexOf(lastpart);
							checkResult_.addTarget(msgword, lineCounter_, lineOffset_ + offsets[index] + msgoffset);
							ArrayList<Integer> ids = new ArrayList<Integer>();
							ids.add(index);
							checkResult_.setTreeModel(model, ids);
						}
					}
				}
			} else
			{
				// 述語とみなせない場合、主語なしとする
				if (!isTaigenDomeSentence || (isTaigenDomeSentence && checkTaigenDome && subSubjects.size() == 0))
				{
					// 体言止めでは、二次主語候補があった場合は判定しない。
					currentLineError_.add(401);
					checkResult_.addMessage(makeLineNo(lineCounter_), 1,
							202,
							401,
							res.getMessage("cardionCheckRes.notExistSubject"), "");
					checkResult_.setTreeModel(model, null);
				}
			}
		} else if (mainsubject != null)
		{
			// 主語が存在する場合、解析済の格項目の内容と、主語候補を比較して、主語/述語を決める。
			String detailinfo = lastpart.getParseDetail();
			ArrayList<String> gapart = getGaPart(detailinfo);
			if (gapart.size() > 0)
			{
				// ガ格の項目が主語の中に含まれれば、一致とする
				boolean matchga = false;
				String mainsbjword = mainsubject.getWord();
				for (Iterator<String> gpiter = gapart.iterator(); gpiter.hasNext();)
				{
					String nowga = gpiter.next();
					if (mainsbjword.contains(nowga))
					{
						// 一致する時は、対応づけをしておく
						psmap.put(lastpart, mainsubject);

						// 述語の一致を判定する
						checkPredicateArgument(linedata, lastpart, mainsubject);
						matchga = true;
						break;
					}
				}
				if (matchga == false)
				{
					// 2次主語として扱う
					subSubjects.add(mainsubject);
					subPredicates.add(lastpart);
					mainsubject = null;
				}
			} else
			{
				// ガ格項目の無い述語は、一致とみなす。
				psmap.put(lastpart, mainsubject);

				// 述語の一致を判定する
				checkPredicateArgument(linedata, lastpart, mainsubject);
			}
		}

		// 2次主語候補について、かかり先や格項目から対応する述語をさがす
		ArrayList<KNPParts> partslist = linedata.getParts();
		if (subSubjects.size() > 0)
		{
			for (Iterator<KNPParts> siter = subSubjects.iterator(); siter.hasNext();)
			{
				KNPParts nowsubject = siter.next();
				int kakariIndex = nowsubject.getKakariIndex();
				if (kakariIndex < 0)
				{
					// かかっていない場合、述語候補から対応するものを探す
					boolean findsubp = false;
					for (Iterator<KNPParts> subpiter = subPredicates.iterator(); subpiter.hasNext();)
					{
						KNPParts nowsubp = subpiter.next();
						int subkki = nowsubp.getKakariIndex();
						if (subkki == nowsubject.getMyIndex())
						{
							// 対応づけておく
							findsubp = true;
							psmap.put(nowsubp, nowsubject);
							break;
						}
						// かかり関係ではない場合、格項目の情報をチェック
						String detailinfo = nowsubp.getParseDetail();
						if (containGaPart(detailinfo, nowsubject.getWord()))
						{
							findsubp = true;
							// 対応づけておく
							psmap.put(nowsubp, nowsubject);
							break;
						}
					}
					if (findsubp == false && doCheck(402))
					{
						// 体言止めのチェックが有効な場合のみエラーにする
						if (checkTaigenDome)
						{
							// 述語無し
							String subjectstr = cutMultilinePseucododeHeader(nowsubject.getWord());
							subjectstr = subjectstr.replaceAll("　", "");
							int headlen = countPseudocodeHeaderLen(nowsubject.getWord(), subjectstr);
							currentLineError_.add(402);
							checkResult_.addMessage(makeLineNo(lineCounter_), 1,
									203,
									402,
									res.getMessage("cardionCheckRes.notExistPredicate2", subjectstr), "");
							// 対応するツリーを設定
							int index = partslist.indexOf(nowsubject);
							checkResult_.addTarget(subjectstr, lineCounter_, lineOffset_ + offsets[index] + headlen);
							ArrayList<Integer> ids = new ArrayList<Integer>();
							ids.add(index);
							checkResult_.setTreeModel(model, ids);
						}
					}
					continue;
				}
				KNPParts verbpart = linedata.getParts().get(kakariIndex);
				if (subPredicates.contains(verbpart))
				{
					// かかり先が述語候補の場合、対応づけて述語の一致を判定する
					psmap.put(verbpart, nowsubject);
					checkPredicateArgument(linedata, verbpart, nowsubject);
				} else
				{
					if (lastpart == verbpart)
					{
						// 最後の述語にかかる場合は、処理済とみなす
						continue;
					} else
					{
						// ガ格の項目に主語を含む述語候補があれば、それに対応づける
						boolean findflag = false;
						KNPParts verbpart2 = null;
						Iterator<KNPParts> spiter = subPredicates.iterator();
						String sbjword = nowsubject.getWord();
						while (spiter.hasNext())
						{
							verbpart2 = spiter.next();
							String detailstr = verbpart2.getParseDetail();
							if (containGaPart(detailstr, sbjword))
							{
								findflag = true;
								break;
							}
						}
						if (findflag)
						{
							// 一致する主語/述語があるので、割り当て直す
							psmap.put(verbpart2, nowsubject);
							checkPredicateArgument(linedata, verbpart2, nowsubject);
						}
						else
						{
							boolean checkParaPart = false;
							if (verbpart.getKakariType() == 'P')
							{
								// 並列の場合、さらにかかり先を辿って、述語らしければOKとする
								KNPParts paraverbpart = linedata.getParts().get(verbpart.getKakariIndex());
								if (paraverbpart != null && lookLikePredicate(paraverbpart, TOOL_TYPE_KNP))
								{
									checkParaPart = true;
								}
							}

							if (!checkParaPart && doCheck(402))
							{
								// 体言止めのチェックが有効な場合のみエラーにする
								if (checkTaigenDome == true)
								{
									// 述語無し
									String subjectstr = cutMultilinePseucododeHeader(nowsubject.getWord());
									subjectstr = subjectstr.replaceAll("　", "");
									int headlen = countPseudocodeHeaderLen(nowsubject.getWord(), subjectstr);
									currentLineError_.add(402);
									checkResult_.addMessage(makeLineNo(lineCounter_), 1,
											203,
											402,
											res.getMessage("cardionCheckRes.notExistPredicate2", subjectstr), "");
									// 対応するツリーを設定
									int index = partslist.indexOf(nowsubject);
									checkResult_.addTarget(subjectstr, lineCounter_, lineOffset_ + offsets[index] + headlen);
									ArrayList<Integer> ids = new ArrayList<Integer>();
									ids.add(index);
									checkResult_.setTreeModel(model, ids);
								}
							}
						}
					}
				}
			}
		}

		// まだ対応のとれていない述語があれば、エラー。
		if (subPredicates.size() > 0)
		{
			for (Iterator<KNPParts> spiter = subPredicates.iterator(); spiter.hasNext();)
			{
				KNPParts nowpredicate = spiter.next();
				if (psmap.containsKey(nowpredicate) || isRentaiSyusyoku(nowpredicate))
				{
					// 対応づけ済の述語と、連体修飾の述語は判定しない
					continue;
				}
				if ((nowpredicate.getKakariType() == 'P') && (nowpredicate.getKakariIndex() >= 0))
				{
					// 並列のかかり先が対応づけ済であれば、主語無しでもよい
					KNPParts kakariTarget = linedata.getParts().get(nowpredicate.getKakariIndex());
					if (psmap.containsKey(kakariTarget))
					{
						continue;
					}
				}
				String parsedetail = nowpredicate.getParseDetail();
				if (parsedetail != null && hasGakakuInfo(parsedetail))
				{
					// ガ格の情報がある場合は、判定スキップ
				}else if (parsedetail != null && (parsedetail.contains("<解析格:") || parsedetail.contains("<解析連格:")))
				{
					// 格解析が行われている場合はスキップ
				} else
				{
					ArrayList<String> gapart = getGaPart(parsedetail);
					if (gapart.size() > 0)
					{
						// not error
					}
					else if (hasNextBlockSubject(nowpredicate, linedata))
					{
						// not error
					}else
					{
						// 主語の無い述語
						String predword = getPredicateForMessage(nowpredicate, false);
						if (predword.length() > 0)
						{
							int basest = nowpredicate.getBaseWordIndex();
							int msgoffset = 0;

							// 述語部分のオフセットを計算
							// 基本形の位置までの語の長さを加算して、述語部分までのオフセットとする
							if (basest > 0)
							{
								for (int bi = 0; bi < basest; bi++)
								{
									msgoffset += nowpredicate.getWordParts().get(bi).length();
								}
							}
							if (doCheck(401) == true
									&& isSubjectCheckTarget(linedata, nowpredicate)
									&& (!isTaigenDomeSentence || (isTaigenDomeSentence && checkTaigenDome == true))
									)
							{
								// 対応するツリーを設定
								int index = partslist.indexOf(nowpredicate);

								currentLineError_.add(401);
								checkResult_.addMessage(makeLineNo(lineCounter_), 1,
										202,
										401,
										res.getMessage("cardionCheckRes.notExistSubject2", predword), "");

								checkResult_.addTarget(predword, lineCounter_, lineOffset_ + offsets[index] + msgoffset);
								ArrayList<Integer> ids = new ArrayList<Integer>();
								ids.add(index);
								checkResult_.setTreeModel(model, ids);
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * 解析結果にガ格の項目があるかを判定
	 */
	private boolean hasParsedSubject(KNPParts lastpart)
	{
		boolean result = false;
		String keyword = lastpart.getParseDetail();
		ArrayList<String> gapart = getGaPart(keyword);
		if (gapart.size() > 0)
		{
			result = true;
		}
		return result;
	}

	/**
	 * 半角数字を含むかを判定
	 *
	 * @param target
	 *            数字を含むかどうか判定したい文字列
	 * @return 数字を含むとき true
	 */
	private boolean hasNumber(String target)
	{

		String otherstr = target.replaceAll("[0-9]", "");
		if (otherstr.equals(target)) return false;
		return true;
	}

	/**
	 * 連体修飾やそれに近い位置づけの文節かを判定
	 *
	 * @param targetpart
	 *            このパート
	 * @return 修飾の場合 true
	 */
	private boolean isRentaiSyusyoku(KNPParts targetpart)
	{
		String detailinfo = targetpart.getParseDetail();
		if (detailinfo == null) return false;
		if (detailinfo.contains("<連体修飾>")) return true;
		if (detailinfo.contains("複合辞連用")) return true;
		boolean result = false;
		String[] keyword =
		{ "述語項構造", "格解析結果" };

		for (int ki = 0; ki < keyword.length; ki++)
		{
			int pos = detailinfo.indexOf(keyword[ki]);
			if (pos > 0)
			{
				int endpos = detailinfo.indexOf(">", pos);
				String relpart = detailinfo.substring(pos, endpos);
				String[] parts = relpart.split(":");
				if (parts.length < 3) continue;

				// 3つ目の項目が「形」「名」で始まれば、修飾とみなす
				if (parts[2].startsWith("形") || parts[2].startsWith("名"))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 外の関係の項目を取得
	 *
	 * @param detailinfo 述語項構造等の情報
	 * @return 外の関係の項目
	 */
	private String getOuterRelationWord(String detailinfo)
	{
		String result = null;
		int pos = detailinfo.indexOf("外の関係:");
		if (pos > 0)
		{
			String substr = detailinfo.substring(pos + 5);
			pos = substr.indexOf(">");
			result = substr.substring(0, pos);
			return result;
		}
		String[] keyword =
		{ "述語項構造", "格解析結果" };

		for (int ki = 0; ki < keyword.length; ki++)
		{
			pos = detailinfo.indexOf(keyword[ki]);
			if (pos > 0)
			{
				int endpos = detailinfo.indexOf(">", pos);
				String relpart = detailinfo.substring(pos, endpos);

				String[] parts = relpart.split(":");
				if (parts.length < 3) continue;
				if (parts.length >= 4)
				{
					// 4つ目以降の項目は、4つ目に結合する。
					for (int i = 4; i < parts.length; i++)
					{
						parts[3] = parts[3] + ":" + parts[i];
					}
				}
				if (parts.length >= 4)
				{
					String[] kakuparts = parts[3].split(";"); // 1つの格項目

					new StringBuilder();
					for (int i = 0; i < kakuparts.length; i++)
					{
						String[] itemparts = kakuparts[i].split("/"); // 分割
						int j = 0;
						while (itemparts.length <= 3)
						{
							// 項目が3つ以下の間は、次の格項目と結合する
							j++;
							if (i + j >= kakuparts.length)
							{
								break;
							}
							kakuparts[i] = kakuparts[i] + ";" + kakuparts[i + j];
							itemparts = kakuparts[i].split("/"); // 分割
						}
						i += j;
						if (itemparts.length < 3)
						{
							continue;
						}

						// 項目数が多い場合は、格情報ごとの項目数で整理する
						if (ki == 1 && itemparts.length > 6)
						{
							itemparts = checkKakuItemParts(itemparts, 6);
						} else if (ki == 0 && itemparts.length > 4)
						{
							itemparts = checkKakuItemParts(itemparts, 4);
						}

						if (itemparts[0].equals("外の関係") && itemparts[2].length() > 0
								&& !itemparts[2].equals("-"))
						{
							result = itemparts[2];
							break;
						}
					}
				}
			}
			if (result != null) break;
		}
		return result;
	}

	/**
	 * 主語が無いエラーチェックの対象になる述語かを判定
	 *
	 * @param targetpart 対象述語
	 * @param linedata 行の情報
	 * @param mypos 対象述語の文節位置
	 * @return 判定する場合 true
	 */
	private boolean isCheckTargetPredicate(KNPParts targetpart, KNPResult linedata, int mypos)
	{
		boolean result = true;
		String baseword = targetpart.getBaseWord();
		// 主語が無くてもよい述語は対象外
		for (int i = 0; i < noSubjectPredicates_.length; i++)
		{
			if (noSubjectPredicates_[i].equals(baseword))
			{
				return false;
			}
		}
		// 「やむを得ず」を含む場合は対象とする
		String nowword = targetpart.getWord();
		if (nowword.contains("やむを得ず")) return true;

		String detailinfo = targetpart.getParseDetail();
		if (detailinfo == null) return result;

		return result;
	}




  

  public static String[] closeKakko_ = {
  	  ")", "}", "]", ">", "）", "〕", "］", "｝", "】", "》", "」", "』", "＞", "≫"
    };
  
  private KNPParts getLastPredicate(KNPResult linedata) {
    int partsnum = linedata.getParts().size();
    KNPParts lastpart = null;
    lastpart = linedata.getParts().get(partsnum - 1);
    String lastword = lastpart.getWord();
    lastword = cutLastCommaPeriod(lastword);
    int offset = 2;
    int depth = 0;
    if (isCloseKakko(lastword.substring(lastword.length() - 1))) {
      depth = withCloseKakko(lastword);
      depth = depth - withOpenKakko(lastword);
    }
    // skip back over parts enclosed in brackets at the end of the sentence
    while (depth > 0) {
      lastpart = linedata.getParts().get(partsnum - offset);
      lastword = lastpart.getWord();
      depth = withCloseKakko(lastword);
      depth = depth - withOpenKakko(lastword);
      if (offset++ > partsnum) {
      	break;
      }
    }
    if (isOpenKakko(lastword.substring(0, 1)) && offset <= partsnum) {
      lastpart = linedata.getParts().get(partsnum - offset);
    }
    lastword = lastpart.getWord();
    if ((lastword.startsWith("こと") || lastword.startsWith("ため"))
    		 && ++offset <= partsnum) {
      lastpart = linedata.getParts().get(partsnum - offset);
    }
    return lastpart;
  }
  private boolean isInsideKakko(KNPResult linedata) {
  	boolean result = false;
  	int partsnum = linedata.getParts().size();
  	KNPParts lastparts = linedata.getParts().get(partsnum - 1);
  	int wordnum = lastparts.getWordParts().size();
  	String nowword = lastparts.getWordParts().get(wordnum - 1);
  	nowword = cutLastCommaPeriod(nowword);
  	for (int i = 0; i < closeKakko_.length; i++) {
  	  if (nowword.endsWith(closeKakko_[i])) {
  	  	result = true;
  	  	break;
  	  }
  	}
  	return result;
  }
  
  private boolean hasNextBlockSubject(KNPParts target, KNPResult linedata) {
  	String predstr = target.getWord();
  	if (!predstr.endsWith("，") && !predstr.endsWith("、")) {
  		return false;
  	}
  	Iterator<KNPParts> piter = linedata.getParts().iterator();
  	while (piter.hasNext()) {
  		KNPParts nowpart = piter.next();
  		if (nowpart == target) {
  			break;
  		}
  	}
  	if (!piter.hasNext()) {
  		return false;
  	}
  	while (piter.hasNext()) {
  		KNPParts nowpart = piter.next();
  		String type = nowpart.getType();
  		if (type != null && type.equals("ガ格")) {
  			return true;
  		}
  		if (nowpart.isPredicate()) {
  			ArrayList<String> gapart = getGaPart(nowpart.getParseDetail());
  			if (gapart.size() > 0) {
  				return true;
  			}
  			break;
  		}
  	}
  	return false;
  }
  
  private String getPredicateForMessage(KNPParts parts, boolean isTaigen) {
  	StringBuilder builder = new StringBuilder();
  	int basest = parts.getBaseWordIndex();
  	int baseend = parts.getBaseWordLastIndex(basest);
  	if ((baseend - basest) > 1) {
  	} else {
  		String predtype = parts.getWordPartTypes().get(basest);
    	if (predtype.contains("名詞") && !isTaigen) {
      	return builder.toString();
      }
    	if (isTaigen) {
    		predtype = parts.getWordPartDetailTypes().get(basest);
    		if (!predtype.equals("サ変名詞")) {
    			return builder.toString();
    		}
    	}
  	}
  	String msgword = "";
  	for (int bi = basest; bi < baseend; bi++) {
  	  builder.append(parts.getWordParts().get(bi));
  	}
  	for (int i = baseend; i < parts.getWordParts().size(); i++) {
      String dtype = parts.getWordPartDetailTypes().get(i);
      if (dtype.equals("動詞性接尾辞") || dtype.contains("述語接尾辞")) {
      	builder.append(parts.getWordParts().get(i));
      } else {
      	break;
      }
    }
  	return builder.toString();
  }
  
  private String cutLastCommaPeriod(String baseword) {
  	int initlen = baseword.length();
  	while (true) {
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
      if (baseword.length() == initlen) {
      	break;
      }
      initlen = baseword.length();
  	}
  	return baseword;
  }

  private boolean containGaPart(String parseDetail, String subject) {
  	ArrayList<String> gaParts = getGaPart(parseDetail);
  	Iterator<String> giter = gaParts.iterator();
  	while (giter.hasNext()) {
  		String nowga = giter.next();
  		if (subject.contains(nowga)) {
  			return true;
  		}
  	}
  	return false;
  }
  private ArrayList<String> getGaPart(String parseDetail) {
  	ArrayList<String> result = new ArrayList<String>();
  	if (parseDetail == null) {
  		return result;
  	}
  	String[] keyword = {"述語項構造", "格解析結果"};
  	for (int ki = 0; ki < keyword.length; ki++) {
	    int pos = parseDetail.indexOf(keyword[ki]);
	    if (pos > 0) {
	    	int endpos = parseDetail.indexOf(">", pos);
	    	String relpart = parseDetail.substring(pos, endpos);
	      String[] parts = relpart.split(":");
	      if (parts.length >= 4) {
		      for (int i = 4; i < parts.length; i++) {
		    	  parts[3] += ":" + parts[i];
		    	}
	      }
	      if (parts.length >= 4) {
	    	  String[] kakuparts = parts[3].split(";");
	    	  StringBuilder builder = new StringBuilder();
			  for (int i = 0; i < kakuparts.length; i++) {
				  String[] itemparts = kakuparts[i].split("/");
				  int j = 0;
				  // rejoin items that were split at a ';' inside the word itself
				  while (itemparts.length <= 3) {
					  j++;
					  if (i + j >= kakuparts.length) {
						  break;
					  }
					  kakuparts[i] += ";" + kakuparts[i + j];
					  itemparts = kakuparts[i].split("/");
				  }
				  i += j;
				  if (itemparts.length >= 3) {
					  if (ki == 1 && itemparts.length > 6) {
						  itemparts = checkKakuItemParts(itemparts, 6);
					  } else if (ki == 0 && itemparts.length > 4) {
						itemparts = checkKakuItemParts(itemparts, 4);
					  }
					  if (itemparts[0].equals("ガ") && itemparts[2].length() > 0 && !itemparts[2].equals("-") && 
							  !result.contains(itemparts[2])) {
						  result.add(itemparts[2]);
					  }
				  }
			  }
	      }
	    }
  	}
  	return result;
  }
  
  private boolean hasGakakuInfo(String parsedata) {
  	String[] parts = parsedata.split("<");
  	for (int i = 0; i < parts.length; i++) {
  		if (parts[i].startsWith("格関係")) {
  			String[] items = parts[i].split(":");
  			if (items.length >= 3 && items[1].equals("ガ") && items[2].length() > 0) {
	        return true;
	      }
	    }
	  }
	  return false;
  }
  
  public boolean lookLikePredicate(KNPParts target, int tooltype) {
  	boolean result = false;
  	if (tooltype == TOOL_TYPE_CABOCHA) {
  		Iterator<String> wtypeiter = target.getWordPartTypes().iterator();
  		while (wtypeiter.hasNext()) {
  			String nowtype = wtypeiter.next();
  			if (nowtype.contains("動詞")) {
  				result = true;
  			} else if (nowtype.contains("非自立動詞") && result) {
  				result = false;
  			} else if (nowtype.contains("助詞") && result) {
  				result = false;
  			}
  		}
  	} else {
      result = target.isPredicate();
  	  if (!result) {
  		  String detailinfo = target.getParseDetail();
  		  if (detailinfo != null && detailinfo.contains("<格解析結果:")) {
  			  result = true;
  		  }
  	  }
  	}
  	return result;
  }
  
  public boolean lookLikePredicateCabocha(String basetype, String subtype, String subtype2) {
  	boolean result = false;
  	if (basetype.contains("動詞")) {
  		if (subtype2.equals("基本形")) {
  			result = true;
  		}
  	}
  	return result;
  }
  
  public boolean hasVerb(KNPParts target) {
		Iterator<String> wtypeiter = target.getWordPartTypes().iterator();
		while (wtypeiter.hasNext()) {
			String nowtype = wtypeiter.next();
			if (nowtype.contains("動詞")) {
				return true;
			}
		}
  	return false;
  }

  
  private void checkPredicateArgument(KNPResult linedata, KNPParts predpart, KNPParts subjectpart) {
  	
  }
  
  private void parseConditionParts(KNPResult linedata) {
  	String[] findkeyword = {"場合", "とき", "時"};
  	Iterator<KNPParts> piter = linedata.getParts().iterator();
    int count = 0;
    while (piter.hasNext()) {
    	KNPParts nowpart = piter.next();
    	int myIndex = nowpart.getMyIndex();
    	int kakariIndex = nowpart.getKakariIndex();
    	boolean findkey = false;
    	StringBuilder builder = new StringBuilder();
    	Iterator<String> witer = nowpart.getWordParts().iterator();
    	String jointword = "";
    	while (witer.hasNext()) {
    		String nowword = witer.next();
      	for (int i = 0; i < findkeyword.length; i++) {
      		if (nowword.contains(findkeyword[i])) {
      			if (findkeyword[i].equals("時")) {
      				int findpos = nowword.indexOf(findkeyword[i]);
      				int findpos2 = nowword.indexOf("時間");
      				if (findpos == findpos2) {
      					continue;
      				}
      			}
      			findkey = true;
      			jointword = findkeyword[i];
      			break;
      		}
        }
      	if (findkey) {
      		break;
      	}
        builder.append(nowword);
    	}
    	if (findkey && kakariIndex > 0) {
    		for (int i = myIndex - 1; i >= 0; i--) {
    			KNPParts prevpart = linedata.getParts().get(i);
    			int prevKIndex = prevpart.getKakariIndex();
    			if (prevKIndex > myIndex) {
    				break;
    			}
    			builder.insert(0, prevpart.getWord());
    		}
    		KNPParts relpart = linedata.getParts().get(kakariIndex);
    		if (relpart.isPredicate()) {
    		  int pIndex = relpart.getMyIndex();
    		  String baseword = relpart.getBaseWord();
    		  int basest = relpart.getBaseWordIndex();
    		  int baseend = relpart.getBaseWordLastIndex(basest);
      	  String baseword2 = "";
      	  for (int bi = basest; bi < baseend; bi++) {
   	  		  baseword2 += relpart.getWordParts().get(bi);
          }
      		String detailInfo = relpart.getParseDetail();
      		String[] mokuteki = getMokutekigo(detailInfo, pIndex, linedata);
      		String conditionword = builder.toString();
      		SituationData newdata =
      				new SituationData(conditionword);
      		newdata.woPartWord_ = mokuteki[0];
      		newdata.niPartWord_ = mokuteki[1];
      		newdata.predicate_ = baseword;
      		newdata.msgpredicate_ = baseword2;
      		newdata.lineNo_ = makeOriginalLocation(lineCounter_);
      		newdata.jointWord_ = jointword;
      		if (detailInfo != null && detailInfo.contains("<否定表現>")) {
      			newdata.isDeny_ = true;
      		}
      		ArrayList<SituationData> entryinfo = sameSituations_.get(conditionword);
      		if (entryinfo == null) {
      			entryinfo = new ArrayList<SituationData>();
      			sameSituations_.put(conditionword, entryinfo);
      			entryinfo.add(newdata);
      		} else {
      			checkContradiction(entryinfo, newdata);
      		}
    		}
    	}
    	count++;
    }
  }
  
  private String[] getMokutekigo(String basedetailinfo, int keyindex, KNPResult linedata) {
  	String[] result = new String[2];
  	result[0] = "";
  	result[1] = "";
  	if (basedetailinfo == null) {
  		return result;
  	}
    boolean isPassive = false;
    if (basedetailinfo.contains("<態:受動") || basedetailinfo.contains("<提題受:") || 
  		  basedetailinfo.contains("<可能表現>")) {
    	  isPassive = true;
    }
    ArrayList<KNPParts> paraParts = getParallelPart(keyindex, linedata);
    ArrayList<String> detailinfos = new ArrayList<String>();
    detailinfos.add(basedetailinfo);
    Iterator<KNPParts> ppiter = paraParts.iterator();
    while (ppiter.hasNext()) {
    	String nowdetailinfo = ppiter.next().getParseDetail();
    	if (nowdetailinfo != null) {
    		detailinfos.add(nowdetailinfo);
    	}
    }
    Iterator<String> diiter = detailinfos.iterator();
  	while (diiter.hasNext()) {
  		String detailinfo = diiter.next();
  		String[] keyword = {"述語項構造", "格解析結果"};
  		for (int ki = 0; ki < keyword.length; ki++) {
  	    int pos = detailinfo.indexOf(keyword[ki]);
  	    if (pos > 0) {
  	    	int endpos = detailinfo.indexOf(">", pos);
  	    	String relpart = detailinfo.substring(pos, endpos);
  	      String[] parts = relpart.split(":");
  	      if (parts.length >= 4) {
  		      for (int i = 4; i < parts.length; i++) {
  		    	  parts[3] += ":" + parts[i];
  		    	}
  	      }
  	      if (parts.length >= 4) {
  	    	  String[] kakuparts = parts[3].split(";");
  	    	  StringBuilder builder = new StringBuilder();
  			  for (int i = 0; i < kakuparts.length; i++) {
  				  String[] itemparts = kakuparts[i].split("/");
  				  int j = 0;
  				  while (itemparts.length <= 3) {
  					  j++;
  					  if (i + j >= kakuparts.length) {
  						  break;
  					  }
  					  kakuparts[i] += ";" + kakuparts[i + j];
  					  itemparts = kakuparts[i].split("/");
  				  }
  				  i += j;
  				  if (itemparts.length >= 3) {
  					  if (ki == 1 && itemparts.length > 6) {
  						  itemparts = checkKakuItemParts(itemparts, 6);
  					  } else if (ki == 0 && itemparts.length > 4) {
  						itemparts = checkKakuItemParts(itemparts, 4);
  					  }
  					  // a leading "0" marks the index as a coreference id for getBlockWord
  					  if (ki == 0) {
  						  itemparts[3] = "0" + itemparts[3];
  					  }
  							  
  					  if (result[0].length() == 0) {
    					  if (isPassive && itemparts[0].equals("ガ") && itemparts[2].length() > 0 && 
    				  			!itemparts[2].equals("-")) {
    				  	  result[0] = getBlockWord(itemparts[3], itemparts[2], linedata);
    				  	}
    					  if (itemparts[0].equals("ヲ") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[0] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
      					  if (isPassive && itemparts[0].equals("ニツク") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[0] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
  					  }
  					  if (result[1].length() == 0) {
    					  if (itemparts[0].equals("ニ") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[1] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
    					  if (itemparts[0].equals("ニタイスル") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[1] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
  					  }
  				  }
  			  }
  	      }
  	    }
  	  }
  	}
  	return result;
  }
  
  private String[] checkKakuItemParts(String[] basedata, int size) {
	  if (basedata.length <= size) {
		  return basedata;
	  }

	  // join the surplus items, split at '/' inside the word, back into the word field
	  String[] result= new String[size];
	  result[0] = basedata[0];
	  result[1] = basedata[1];
	  result[2] = basedata[2];
	  int diff = basedata.length - size;
	  for (int i = 0; i < diff; i++) {
		  result[2] += "/" + basedata[3 + i];
	  }
	  for (int i = 3; i < size; i++) {
		  result[i] = basedata[i + diff];
	  }
	  return result;
  }
  
  private String getBlockWord(String indexstr, String lastword, KNPResult linedata) {
	  boolean corefmode = false;
	  if (indexstr.length() > 1 && indexstr.startsWith("0")) {
		  corefmode = true;
		  indexstr = indexstr.substring(1, indexstr.length());
	  }
	  int index = -1;
	  try {
		  index = Integer.parseInt(indexstr);
	  } catch (Exception de) {}
	  int lastwordidx = -1;
	  if (index < 0) {
		  return lastword;
	  }
	  int wcnd = 0;
	  int partsnum = linedata.getParts().size();
	  StringBuilder builder = new StringBuilder();
	  for (int i = 0; i < partsnum; i++) {
		  KNPParts nowparts = linedata.getParts().get(i);
		  boolean findkeyword = false;
		  if (corefmode) {
			  String keyid = "<EID:" + index + ">";
			  for (int j = 0; j < nowparts.getBaseWordNum(); j++) {
				  String nowcorefid = nowparts.getCoreferIds().get(j);
				  if (nowcorefid.contains(keyid)) {
					  findkeyword = true;
					  break;
				  }
			  }
		  } else {
			  if ((wcnd + nowparts.getBaseWordNum()) > index) {
				  findkeyword = true;
			  }
		  }
		  if (findkeyword) {
			  for (int j = 0; j < nowparts.getWordParts().size(); j++) {
				  String nowword = nowparts.getWordParts().get(j);
				  builder.append(nowword);
				  if (builder.toString().endsWith(lastword)) {
					  lastwordidx = j;
					  break;
				  }
			  }
			  int myIndex = nowparts.getMyIndex();
			  int headpartsidx = -1;
			  for (int j = i - 1; j >= 0; j--) {
				  KNPParts prevpart = linedata.getParts().get(j);
				  int kakariIndex = prevpart.getKakariIndex();
				  if (kakariIndex > myIndex) {
					  headpartsidx = j;
					  break;
				  }
				  builder.insert(0, prevpart.getWord());
			  }
			  // extend the word until its brackets are balanced
			  String tmpstr = builder.toString();
			  int opennum = withOpenKakko(tmpstr);
			  int closenum = withCloseKakko(tmpstr);
			  if (opennum < closenum) {
				  for (int j = headpartsidx; j >= 0; j--) {
					  KNPParts prevpart = linedata.getParts().get(j);
					  String nowword = prevpart.getWord();
					  builder.insert(0, nowword);
					  int tmpopennum = withOpenKakko(nowword);
					  int tmpclosenum = withCloseKakko(nowword);
					  if ((opennum + tmpopennum) == (closenum + tmpclosenum)) {
						  break;
					  }
				  }
			  } else if (opennum > closenum) {
				  for (int j = lastwordidx + 1; j < nowparts.getWordParts().size(); j++) {
					  String nowword = nowparts.getWordParts().get(j);
					  builder.append(nowword);
					  int tmpopennum = withOpenKakko(nowword);
					  int tmpclosenum = withCloseKakko(nowword);
					  if ((opennum + tmpopennum) == (closenum + tmpclosenum)) {
						  break;
					  }
				  }
			  }
			  break;
		  }
		  wcnd += nowparts.getBaseWordNum();
	  }
	  return builder.toString();
  }
  
  private boolean isJapaneseSentence(KNPResult linedata) {
  	boolean result = false;
  	String allstr = Normalizer.normalize(linedata.getFullSentence(), 
  			Normalizer.Form.NFKC);
  	int len = allstr.length();
  	for (int i = 0; i < len; i++) {
  		int cp = allstr.codePointAt(i);
  		int type = Character.getType(cp);
  		if (type == Character.UPPERCASE_LETTER || 
  				type == Character.LOWERCASE_LETTER || 
  				type == Character.DECIMAL_DIGIT_NUMBER ||
  				Character.isWhitespace(cp)) {
  		} else {
  			result = true;
  			break;
  		}
  	}
  	return result;
  }
  
  public KNPResult makeKNPResultObject() {
  	return new KNPResult();
  }

	/**
	 * KNPにより解析された文の構造をチェックし、主体や対象等の記述が欠けている等の場合に文章中にコメントする。
	 *
	 */





	private boolean isMeaningSentence(KNPResult linedata){
		String fullstr = linedata.getFullSentence();
		fullstr = fullstr.replaceAll("[ \t　]","");
		if (StringUtility.isAllAscii(fullstr)){
			// 全部ASCIIで構成されている文は図表等の記号や見出し等
			return false ;
		}
		// 主語チェックの対象とするか否か。以下の条件が満たされていた場合、見出し等での使用とみなして、チェック対象としない
		// 全ての品詞が名詞もしくは助詞
		Iterator<KNPParts> piter = linedata.getParts().iterator() ;
		while(piter.hasNext()){
			KNPParts nowpart = piter.next() ;
			Iterator<String> typeiter = nowpart.getWordPartTypes().iterator() ;
			while(typeiter.hasNext()){
				String nowtype = typeiter.next() ;
				if (  ! nowtype.contains("名詞") && ! nowtype.contains("助詞") ){
					return true ;	// 品詞に名詞・助詞以外のものがあればtrue
				}
			}
		}
		return false ;
	}

	private boolean isSubjectCheckTarget(KNPResult linedata,KNPParts predpart){

		if ( ! doCheck( 401 )) return false ;

		// 沿革行は主体・対象チェック対象としない。
		if ( doCheck( 452 )){
			if (locationMap_.inHistoryPart(lineCounter_)) {
				return false ;	// 沿革項目
			}
		}

		int strlen = linedata.length() ;
		if ( doCheck( 453 )){
			// 図表タイトル等が文章と見なされてしまっているケースがあるので、それを除外する
			if ( ! isMeaningSentence(linedata)  || isFigTitle(linedata) || strlen < minSubjectCheckLength_){
				return false ;	// 短すぎる文と仕様上無視可能か検討すべき文
			}
		}

		if ( doCheck( 451 ) && predpart != null){
			// 述語を見て主体・対象判定の対象とするか判定する
			// 基本、終止形で判定する。
			String baseword = predpart.getBaseWord() ;	//　述語の基本的には動詞
			baseword = StringUtility.cutPeriod(baseword);
			if ( baseword.startsWith("する") ){
				baseword = searchParalellPredicate(linedata,predpart,baseword);
			}
			if ( noSubjectPredicates2_.contains(baseword)){
				return false ;
			}
		}
		return true ;
	}

	/**
	 * 並列していて動詞が省略されている述語を特定する。
	 * .... 例）血管内の水分を阻害し、粘稠度を上げるため、　形態異常等を招く。
	 *
	 * @param linedata
	 * @param predpart
	 * @param baseword
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String searchParalellPredicate(KNPResult linedata,KNPParts predpart,String baseword){

		String result = baseword ;
		if ( predpart.getKakariType() != 'P'){
			return baseword ;
		}

		int kakariIdx = predpart.getKakariIndex() ;
		if (kakariIdx < 0) return baseword ;
		KNPParts parapart = linedata.getParts().get(kakariIdx) ;
		if ( ! parapart.isPredicate()){
			return baseword ;
		}
		String parabaseword = parapart.getWordPartBases().get(0) ;
		String paraType = parapart.getWordPartTypes().get(0) ;
		String paraDetailType = parapart.getWordPartDetailTypes().get(0) ;

		if ( paraType.contains("動詞")){
			result = parabaseword ;
		}else if ( paraDetailType.equals("サ変名詞") ){
			result = parabaseword + "する" ;
		}
		return result ;

	}

	/**
	 * 表・図の見出し接頭辞に番号が続くもの（図表タイトル）か否かを返します。
	 *
	 * @param linedata
	 * @return
	 */
	private boolean isFigTitle(KNPResult linedata) {
		String fullline = linedata.getFullSentence() ;
		String nowhead = "" ;
		if ( fullline.startsWith(tblHeadlinePrefix_)){
			nowhead = tblHeadlinePrefix_ ;
		}else if (fullline.startsWith(figHeadlinePrefix_)){
			nowhead = figHeadlinePrefix_ ;
		}
		if ( nowhead == "" ) return false ;
		fullline = fullline.substring(nowhead.length()).trim() ;
		String[] parts = fullline.split(" ") ;
		fullline = parts[0].replace("-","") ;
		fullline = fullline.replace(".","") ;
		try{
			Integer.parseInt(fullline) ;
			return true ;
		}catch(Exception de){
			return false ;
		}
	}

	private String cutMultilinePseucododeHeader(String targetstr){
		String tmpheader = PseudocodePreAnalyzeConverter.findCopyHeaderPart(targetstr);
		String tmpword = targetstr ;
		if ( tmpheader.length() > 0){
			if (tmpheader.length() == tmpword.length()){
				tmpword = "" ;
			}else{
				tmpword = tmpword.substring(tmpheader.length());
			}
		}
		return tmpword ;
	}

	private class SituationData{
		// ｘｘｘｘの場合 ０ｏ０に・・・・・・・というパターンの場合の、矛盾する記述の検査用情報を構成する
		String conditionPart_ ;	// ｘｘｘｘの場合
		String woPartWord_ ;	// ０ｏ０を
		String niPartWord_ ;	// ０ｉ０に
		String predicate_ ;		// ・・・・・・・・・　...... 以後を predicateとして保存 ＋その否定（～しない）であるかどうか。
		String msgpredicate_ ;	// ・・・・・・・・・　...... 語幹以後をpredicateとして保存。表示用に主体や係助詞（は、が等）を除いたもの
		String lineNo_ ;		// 行番号文字列
		String jointWord_ ;		// 一段目条件と二段目条件の接続文字列。「また」等の情報を保持
		boolean isDeny_ ;		// 「しない」文か否か

		public SituationData(String condition){
			conditionPart_ = condition ;
			woPartWord_ = "" ;
			niPartWord_ = "" ;
			predicate_ = "" ;
			msgpredicate_ = "" ;
			isDeny_ = false ;
			lineNo_ = "" ;
		}
		public String dump(){
			return " condition[" + conditionPart_ + "], WO[" + woPartWord_ + "], NI[" + niPartWord_ + "] pred["
					 + predicate_ + "] isDeny_[" + isDeny_ + "] IN[" + lineNo_ + "]" ;
		}
		public String getMessage(){
			StringBuilder builder = new StringBuilder() ;
			if ( woPartWord_.length() > 0 ){
				builder.append(woPartWord_) ;
				builder.append("を") ;
			}
			if(niPartWord_.length() > 0){
				builder.append(niPartWord_) ;
				builder.append("に") ;
			}
			builder.append(msgpredicate_) ;
			return builder.toString() ;
		}
	}


	static final String[] unclearKeywords_ = {"など","など","等"} ;
	static final String[] unclearKeywordTypes_ = {"助詞","副助詞","接尾辞"} ;
	static final String nakaguroStr = "・" ;
	private boolean makeOtherSentence(KNPResult linedata,TreeModel model){
		// 係り受けをKNPResultから解析し、それを利用して、元情報に無い係り受け情報サンプルを生成する。
		// Partsリスト内のPartsオブジェクトの係り受け項目に従い、マッピングを行う。
		@SuppressWarnings("unchecked")
		ArrayList<Integer>[] kakariMap = new ArrayList[linedata.getParts().size()] ;
		for (int i=0 ; i<kakariMap.length; i++){
			kakariMap[i] = new ArrayList<Integer>() ;
		}
		int myIdx = -1 ;
		int offset = 0 ;
		StringBuilder builder = new StringBuilder() ;
		Resource res = Resource.getInstance() ;

		// KNPParts各要素の情報や例文構成のためにコード存在チェック、および、係り受け情報の分析による係り受けマップの作成
		ArrayList<KNPParts> partslist = linedata.getParts() ;
		Iterator<KNPParts> piter = partslist.iterator() ;
		while(piter.hasNext()){
			++myIdx ;
			KNPParts nowparts = piter.next() ;
			if ( nowparts.getWordParts().size() == 0 ){
				continue ;
			}

			builder.append(nowparts.getWord()) ;

			// 例文作成にあたって、接尾後が「など」「等」付属語として存在していないかチェック (なおかつ、構文エラーポイント表示処理へ情報登録） ...例）A1等、等が付属語の部分
			if ( doCheck( 501 )){
				Iterator<String> witer = nowparts.getWordParts().iterator() ;
				Iterator<String> titer = nowparts.getWordPartTypes().iterator() ;
				while(witer.hasNext()){
					String nowword = witer.next() ;
					String nowtype = titer.next() ;
					for (int i=0 ; i<unclearKeywords_.length; i++){
						if ( nowword.equals(unclearKeywords_[i]) && nowtype.equals(unclearKeywordTypes_[i])){
							// 校正チェック対象の行に採用
							currentLineError_.add(501);	// ＋構文エラーポイント登録

							// チェック結果に当該行情報自体を登録
							checkResult_.addMessage(makeLineNo(lineCounter_),
									3,301,501,
									res.getMessage("cardionCheckRes.findUnclearSentence"),"");
							checkResult_.addTarget(nowparts.getWord(),lineCounter_,lineOffset_ + offset);
							break ;
						}
					}
				}
			}

			offset += nowparts.getWord().length() ;

			// 係り受けの俯瞰図作成... 係り先大bunsetsu を基準にして俯瞰図を作成
			int kakariIdx = nowparts.getKakariIndex() ;
			if ( kakariIdx < 0 ){
				continue ;
			}
			if ( nowparts.getKakariType() == 'P'){

				// 大bunsetsuを構成するbunsetsuを、係り先をもとにmap上で移動させる ... 並列の場合のみ
				Iterator<Integer> myiter = kakariMap[myIdx].iterator() ;
				while(myiter.hasNext()){
					Integer nowidx = myiter.next() ;
					KNPParts nowbase = partslist.get(nowidx.intValue()) ;
					if ( nowbase.getKakariType() == 'P'){
						kakariMap[kakariIdx].add(nowidx) ;
						myiter.remove();
					}
				}
			}
			kakariMap[kakariIdx].add(myIdx) ;

		}

		if ( debugMode_){
			for (int i=0 ; i<kakariMap.length; i++){
				StringBuilder dbuilder = new StringBuilder() ;
				Iterator<Integer> diter = kakariMap[i].iterator() ;
				dbuilder.append("    kakariMap No[") ;
				dbuilder.append(i) ;
				dbuilder.append("]  relate index[") ;
				while(diter.hasNext()){
					dbuilder.append(diter.next()) ;
					dbuilder.append(",") ;
				}
				dbuilder.append("]") ;
				System.out.println(dbuilder.toString());
			}
		}

		if ( ! doCheck(502)) {
			return true ;
		}

		String linestr = linedata.getFullSentence() ;
		// 英数字と"・"以外の記号を含む文字列は評価処理を省略
		for (int i = 0; i < linestr.length(); ++i){
			if (Character.isLetterOrDigit(linestr.codePointAt(i))) continue ;
			String nowstr = linestr.substring(i,i+1) ;
			if (nowstr.equals(nakaguroStr)){
				continue ;
			}
			return true ;
		}

		int condval = makeRecommendConditionKey_ ;
		// まず第一段階として、係り受けが深い順に前方へ移動させる操作を行う
		boolean doChange = false ;
		for (int i=0 ; i<kakariMap.length; i++){
			if ( kakariMap[i].size() <= 1 ){
				continue ;
			}
			boolean nowChange = false ;
			for (int j = 0 ; j < kakariMap[i].size()-1 ; ++j){
				Integer prevIdx = kakariMap[i].get(j) ;
				Integer nextIdx = kakariMap[i].get(j+1) ;

				KNPParts prevPart = partslist.get(prevIdx) ;
				if (endsWithComma(prevPart.getWord())){
					continue ;	// 読点で終わるものは係り受けの移動禁止文と見なす
				}
				String detailinfo = prevPart.getParseDetail() ;
				if (detailinfo != null && detailinfo.contains("接続詞")){
					continue ;	// 逆説の「しかし」等も移動禁止文と見なす
				}

				int prevDepth = calcKakariNum(prevIdx,kakariMap) ;
				int nextDepth = calcKakariNum(nextIdx,kakariMap) ;
				if ((nextDepth - prevDepth) >= condval){
					kakariMap[i].set(j, nextIdx) ;
					kakariMap[i].set(j+1, prevIdx) ;
					doChange = true ;
					nowChange = true ;
				}
			}
			if ( nowChange) i -- ;	//  今回の並べ替えを契機にして再度i番目の係り先にマッピングされている係り元を再精査
		}
		if ( debugMode_){
			for (int i=0 ; i<kakariMap.length; i++){
				StringBuilder dbuilder = new StringBuilder() ;
				Iterator<Integer> diter = kakariMap[i].iterator() ;
				dbuilder.append("    AFTER SORT kakariMap No[") ;
				dbuilder.append(i) ;
				dbuilder.append("]  relate index[") ;
				while(diter.hasNext()){
					dbuilder.append(diter.next()) ;
					dbuilder.append(",") ;
				}
				dbuilder.append("]") ;
				System.out.println(dbuilder.toString());
			}
		}

		if ( doChange){
			for (int i = kakariMap.length-1 ; i>=0 ; --i){
				if ( kakariMap[i].size() <= 0 ){
					continue ;
				}
				String otherSentence = makeKakariWord(i,kakariMap,partslist) ;
				// 校正チェック対象の行に採用
				currentLineError_.add(502) ;

				// チェック結果に関連文言を登録
				checkResult_.addMessage(makeLineNo(lineCounter_),
						3,302,502,
						res.getMessage("cardionCheckRes.suggestChangeKakariOrder"),otherSentence);
				checkResult_.addTarget(builder.toString(),lineCounter_,lineOffset_ + 0);
		    	ArrayList<Integer> partsids = mergePartsIds(i,kakariMap) ;		// 生成された例文が対象とするPartsindexリスト
				checkResult_.setTreeModel(model, partsids);
				return true ;
			}
		}
		return true ;
	}

	private boolean makeCandidateSentence(KNPResult linedata,TreeModel model){

		// 必須項目の有無を先にチェックする
		checkHasMustItem(linedata,model);

		boolean isDivide = false ;
		Iterator<Integer> eiter = currentLineError_.iterator() ;
		while(eiter.hasNext()){
			int nowerrcode = eiter.next().intValue() ;
			switch(nowerrcode){
			case 201 :
				if (! isDivide){
					isDivide = divideLongSentence(linedata,model) ;
				}
				break ;
			case 205 :
				translateToNakaguro(linedata,model) ;
				if (! isDivide){	// 未分割であれば範囲・場合による文章分割を試みる
					isDivide = divideBaai(linedata,model) ;
				}
				break ;
			case 203 :
				if (! isDivide){
					if (! divideBaai(linedata,model)){	// まず範囲・場合を確認して、分割
						isDivide = itemizeSentence(linedata,model) ;	// 無理であれば項目分け形式で文章分割
					}else{
						isDivide = true ;	// 一応範囲・場合による文章分割が実行されたことをマーク
					}
				}
				break ;
			}
		}

		return true ;
	}

	/**
	 * 文節先頭の指示詞を検出して指摘する
	 *
	 * @param linedata
	 * @param model
	 */
	private void checkDemonstrative(KNPResult linedata,TreeModel model){
		int offsetFromHead = 0 ;
		int partsNo = 0 ;
		Iterator<KNPParts> piter = linedata.getParts().iterator() ;
		while(piter.hasNext()){
			KNPParts nowpart = piter.next() ;
			int myoffset = 0 ;
			Iterator<String> witer = nowpart.getWordParts().iterator() ;
			Iterator<String> titer = nowpart.getWordPartTypes().iterator() ;
			if ( witer.hasNext()){
				String nowword = witer.next() ;
				String nowtype = titer.next() ;
				if ( nowtype.equals("指示詞")){
					String msg = Resource.getInstance().getMessage("cardionCheckRes.findDemonstrative",nowword) ;
					ArrayList<Integer> idlist = new ArrayList<Integer>() ;
					idlist.add(partsNo) ;
					checkResult_.addMessage(makeLineNo(lineCounter_),
							2,206,602,
							msg,"");
					checkResult_.addTarget(nowword,lineCounter_,lineOffset_ + offsetFromHead + myoffset);
					checkResult_.setTreeModel(model, idlist);
				}
				myoffset += nowword.length() ;
			}
			String partword = nowpart.getWord() ;
			offsetFromHead += partword.length() ;
			partsNo++ ;
		}
	}

	static final int CHECK_TERM_MODE_BEFORE = 0 ;
	static final int CHECK_TERM_MODE_NOW = 1 ;
	static final int CHECK_TERM_MODE_FINISH = 2 ;

	int checkTermMode_ = CHECK_TERM_MODE_BEFORE ;
	String findTerm_ ;		// 用語欄に記述された名詞
	String findMeanpart_ ;	// 用語欄の名詞に対する説明部分
	String[] meanPartLocation_ ;	// 用語欄の説明部分を含むブロック識別子
	int termLineNo_ ;		// 用語欄の名詞の行
	int skipline_ = 0 ;		//  スキップする行数
	int totalcolumn_= 0 ;
	boolean finditemcol_ = false ;	// タイトル行用
	boolean findmeancol_ = false ;	// タイトル行用
	TreeModel termModel_ = null ;
	/**
	 * 用語の欄に記述されている語と 用語の欄に記述されている語に対する解説欄の記述に著しい矛盾があるかチェックする
	 */
	private boolean checkTerm(KNPResult linedata,TreeModel model){

		if ( checkTermMode_ == CHECK_TERM_MODE_FINISH ) return true ;

		if ( termWordsDict_ == null || termWordsDict_.getWords().size() == 0){
			return true ;	// 辞書データが無いため、チェック処理は行わないものとする。
		}

		String lineword = linedata.getFullSentence().trim() ;
		if ( lineword.length() == 0 ) return true ;

		if ( checkTermMode_ == CHECK_TERM_MODE_BEFORE ){
			// 「用語集」「用語定義」として認識
			if (lineword.endsWith("用語定義") || lineword.endsWith("用語集")){
				checkTermMode_ = CHECK_TERM_MODE_NOW ;
				findTerm_ = null ;
				findMeanpart_ = "" ;
				meanPartLocation_ = null ;
				termLineNo_ = 0 ;
			}
			return true ;
		}

		// 用語の説明かどうかを判断する
		boolean resetflag = false ;		// 一連の用語の説明行が終わったかどうか...次のデータが用語の場合にtrueをセット
		String nextterm = null ;		// resetflag=trueの場合のみ。次の用語をセット

		if ( StringUtility.isNumber(lineword)){
			resetflag = true ;
		}else if(isNounOnly(linedata)){
			nextterm = lineword ;	// 一緒の行に2つの行以上詰め込まれることは前提としない
			resetflag = true ;
		}else if ( findTerm_ != null ){
			// 用語の説明用の条件
			String[] nowlocation = locationMap_.getOriginalPartInfo(lineCounter_) ;
			if ( meanPartLocation_ != null && ! isSameLocation(meanPartLocation_,nowlocation)){
				// section-indexが変わった場合、用語の説明は終了とみなす。
				resetflag = true ;
			}else{
				findMeanpart_ += lineword.trim() ;
				if ( meanPartLocation_ == null){
					meanPartLocation_ = nowlocation ;	// この行の属するsection-index系列を記録
				}
			}
		}else{
			resetflag = true ;
			checkTermMode_ = CHECK_TERM_MODE_FINISH ;		// 最初に用語の説明位置がとれなければ、checkTerm継続なし
		}

		// 直前部分の用語の説明と、辞書の同じ語の意味が同じかどうかのチェック
		if ( resetflag ){
			if ( findTerm_ != null && findMeanpart_.length() > 0){
				String definedmean = termWordsDict_.getValue(findTerm_) ;
				if ( definedmean != null && ! definedmean.equals(findMeanpart_)){
					// 意味が異なる場合、エラーを報告
					Resource res = Resource.getInstance() ;
					String msg = res.getMessage("cardionCheckRes.findWrongTerm",findTerm_) ;
					ArrayList<Integer> idlist = new ArrayList<Integer>() ;
					idlist.add(0) ;
					checkResult_.addMessage(makeLineNo(termLineNo_),
							2,207,603,
							msg,definedmean);
					checkResult_.addTarget(findTerm_,termLineNo_,lineOffset_ + 0);
					checkResult_.setTreeModel(termModel_, idlist);
				}

			}
			findTerm_ = nextterm ;
			termLineNo_ = lineCounter_ ;
			termModel_ = model ;
			findMeanpart_ = "" ;
			meanPartLocation_ = null ;
		}

		return true ;
	}

	private boolean isSameLocation(String[] baseLocation,String[] nextLocation){
		if ( baseLocation == null || nextLocation == null){
			return false ;
		}
		if ( baseLocation.length != nextLocation.length){
			return false ;
		}else{
			for (int i=0 ; i<baseLocation.length ; i++){
				if ( ! baseLocation[i].equals(nextLocation[i])){
					return false ;
				}
			}
			return true ;
		}
	}

	/**
	 * 文の品詞がすべて名詞・接尾辞によって構成されているか否かを返す。
	 * @param linedata
	 * @return
	 */
	private boolean isNounOnly(KNPResult linedata){
		Iterator<KNPParts> piter = linedata.getParts().iterator() ;
		while( piter.hasNext()){
			KNPParts nowpart = piter.next() ;
			Iterator<String> titer = nowpart.getWordPartTypes().iterator() ;
			Iterator<String> witer = nowpart.getWordParts().iterator() ;
			while(titer.hasNext()){
				String nowword = witer.next() ;
				String nowtype = titer.next() ;
				if ( ! nowtype.equals("名詞") && ! nowtype.equals("接尾辞") ){
					return false ;
				}
			}
		}
		String fullword = linedata.getFullSentence() ;
		if ( (withOpenKakko(fullword) > 0) && (withCloseKakko(fullword) > 0) ){
			// 開き括弧と閉じ括弧の両方を含む行は対象外とする
			return false ;
		}
		return true ;
	}

	private void checkContradiction(){
		if (sameSituations_.size() == 0) return ;
		Iterator<String> keyiter = sameSituations_.keySet().iterator() ;
		while(keyiter.hasNext()){
			String nowkey = keyiter.next() ;
			ArrayList<SituationData> resvals = sameSituations_.get(nowkey) ;
			if ( resvals.size() <= 1) continue;
		}
	}

	private boolean checkContradiction(ArrayList<SituationData> entryinfo,SituationData newdata){
		// 矛盾条件が制定された場合、矛盾した情報を含める
		boolean result = true ;
		Iterator<SituationData> eiter = entryinfo.iterator() ;
		while(eiter.hasNext())
		{
			SituationData entrydata = eiter.next() ;
			boolean match = true ;

			// を格・に格・述語・否定の組み合わせから矛盾を判定する
			if ( entrydata.woPartWord_.equals(newdata.woPartWord_)){
				if ( entrydata.niPartWord_.equals(newdata.niPartWord_)){
					if ( entrydata.predicate_.equals(newdata.predicate_)){
						if ( entrydata.isDeny_ != newdata.isDeny_){
							match = false ;
						}
					}else{
						if ( isAntonym(newdata.predicate_,entrydata.predicate_)
								&& entrydata.isDeny_ == newdata.isDeny_){
							// 肯定ベース同士・否定ベース同士で対義語同士の結果は矛盾と見なす ... 例）※ 「ｘｘｘｘを１２度以下に保持する」→「０ｏ０を５度以下に保持する」
							match = false ;
						}
					}
				}else{
					if ( entrydata.niPartWord_.length() > 0 && newdata.niPartWord_.length() > 0 ){
						if (entrydata.predicate_.equals(newdata.predicate_)){
							if  (entrydata.isDeny_ == newdata.isDeny_){
								// 異なる対象に同じ動作をする場合、相反する。... 例）※ 「０ｉ０に冷却１」→「０ｉ０に２を投与」
								match = false ;
							}
						}
					}
				}
			}

			if ( match ) continue ;

			String[] msgpart = new String[3] ;
			msgpart[0] = entrydata.lineNo_ ;
			msgpart[1] = entrydata.getMessage() ;
			String msg1 = Resource.getInstance().getMessage("cardionCheckRes.findContradiction1",msgpart) ;

			msgpart[0] = newdata.lineNo_ ;
			msgpart[1] = newdata.getMessage() ;
			String msg2 = Resource.getInstance().getMessage("cardionCheckRes.findContradiction1",msgpart);

			msgpart[0] = newdata.conditionPart_ + newdata.jointWord_ ;
			msgpart[1] = msg1 ;
			msgpart[2] = msg2 ;
			String msg = Resource.getInstance().getMessage("cardionCheckRes.findContradiction2",msgpart);

			checkResult_.addMessage(0,
					Resource.getInstance().getLabel("cardionCheckRes.resultLineAll"),
					2, 205, 601, msg,"");

			result = false ;
			break ;

		}
		return result ;
	}









	/**
	 * 2つの述語が辞書上で反義語の関係にあるかを判定します。
	 */
	private boolean isAntonym(String predicate1, String predicate2) {
		if (predItemDictionary_ == null) {
			return false;
		}
		PredicateItemDictionary.PredicateItem relitem = predItemDictionary_
				.getValue(predicate1);
		if (relitem != null) {
			String antonym = relitem.getAntonym();
			if (antonym.equals(predicate2)) {
				return true;
			}
		}
		relitem = predItemDictionary_.getValue(predicate2);
		if (relitem != null) {
			String antonym = relitem.getAntonym();
			if (antonym.equals(predicate1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 各行の並列項目を取り出し、後続の行でそれぞれの説明があるかを確認します。
	 */
	private boolean makeCandidateSentencePatternC() {
		int nowpos = 0;
		Iterator<KNPResult> iter = outputKnpResult_.iterator();
		while (iter.hasNext()) {
			++nowpos;
			KNPResult nowline = iter.next();
			ArrayList<String> keywordlist = this.getItemList(nowline);
			if (keywordlist.size() == 0) {
				continue;
			}
			this.checkSymmetry(keywordlist, nowpos);
		}
		return true;
	}

	private ArrayList<String> getItemList(KNPResult linedata) {
		ArrayList<String> result = new ArrayList<String>();

		// 最初の並列(P)の文節を探す
		int nextPartsNo = -1;
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			int myIndex = nowpart.getMyIndex();
			char kakariType = nowpart.getKakariType();
			if (kakariType == 'P') {
				nextPartsNo = myIndex;
				break;
			}
		}
		if (nextPartsNo == -1) {
			return result;
		}

		// 並列の各文節までの係り部分を語ごとに連結して出力する
		StringBuilder builder = new StringBuilder();
		piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			int myIndex = nowpart.getMyIndex();
			int kakariIndex = nowpart.getKakariIndex();
			if (nextPartsNo == myIndex) {
				// 末尾の助詞・特殊を除いた位置を求める
				int itemnum = nowpart.getWordParts().size();
				int lastpos = itemnum - 1;
				for (int i = lastpos; i >= 0; --i) {
					String nowtype = nowpart.getWordPartTypes().get(i);
					if (!nowtype.equals("助詞") && !nowtype.equals("特殊")) {
						// 助詞・特殊以外の要素がでてきた時点で決定、それよりも後ろは無視
						lastpos = i;
						break;
					}
				}
				// 語ごとの連結を行う
				for (int i = 0; i <= lastpos; ++i) {
					builder.append(nowpart.getWordParts().get(i));
				}
				// 文字列合成して出力
				result.add(builder.toString());
				builder = new StringBuilder();
				// 次へのポインタを変更
				char kakariType = nowpart.getKakariType();
				if (kakariType == 'P') {
					nextPartsNo = kakariIndex;
				} else {
					break;
				}
				continue;
			}
			if (kakariIndex <= nextPartsNo) {
				builder.append(nowpart.getWord());
			}
			// 対象文節までの係り部分をつなげる
		}
		if (result.size() == 1) {
			result.clear();// 並列でない場合は対象外
		}
		return result;
	}

	private boolean checkSymmetry(ArrayList<String> wordlist, int startpos) {
		boolean result = true;
		String[] keywordlist = new String[wordlist.size()];
		boolean[] hitflag = new boolean[wordlist.size()];
		for (int i = 0; i < wordlist.size(); ++i) {
			keywordlist[i] = wordlist.get(i) + "とは";
			hitflag[i] = false;
		}
		int datanum = outputKnpResult_.size();// data is only from after target
		for (int i = startpos; i < datanum; ++i) {
			KNPResult nowline = outputKnpResult_.get(i);
			String linestr = nowline.getFullSentence();
			for (int j = 0; j < keywordlist.length; ++j) {
				if (linestr.contains(keywordlist[j])) {
					hitflag[j] = true;
				}
			}
			boolean allhit = true;
			for (int j = 0; j < hitflag.length; ++j) {
				if (!hitflag[j]) {
					allhit = false;
				}
			}
			if (allhit) {
				return result;
			}
		}
		StringBuilder haslist = new StringBuilder();
		StringBuilder nolist = new StringBuilder();
		for (int i = 0; i < hitflag.length; ++i) {
			if (hitflag[i]) {
				if (haslist.length() > 0) {
					haslist.append(",");
				}
				haslist.append("[");
				haslist.append(keywordlist[i]);
				haslist.append("]");
			} else {
				nolist.append("[");
				nolist.append(wordlist.get(i));
				nolist.append("]");
			}
		}
		if (haslist.length() > 0) {
			String[] msgitem = { haslist.toString(), nolist.toString() };
			String msg = Resource.getInstance().getMessage(
					"cardionCheckRes.candidatePtn3", msgitem);
			checkResult_
					.addMessage(
							0,
							Resource.getInstance().getLabel(
									"cardionCheckRes.resultLineAll"), 1, 205,
							601, msg, "");
		}
		return result;
	}

	/**
	 * 述語評価: 辞書でヲ格・ニ格が必須とされている述語について、その項が文中にあるかの評価を行います。
	 */
	public void checkHasMustItem(KNPResult linedata, TreeModel model) {
		if (predItemDictionary_ == null) {
			return;// do nothing
		}
		Iterator<Integer> hiter = headlineLineNos_.iterator();
		while (hiter.hasNext()) {
			Integer hline = hiter.next();
			if (hline == lineCounter_) {
				return;
			} else if (hline > lineCounter_) {
				break;
			}
		}

		// ------ pre-set
		// -------------------------------------------------------------
		// get the last part of this line
		int partsnum = linedata.getParts().size();
		KNPParts lastpart = linedata.getParts().get(partsnum - 1);
		Resource.getInstance();

		// ------ going to check for each predicate parts which has a item
		// necessary and missing -------
		HashMap<String, Integer> linecheckresult = new HashMap<String, Integer>();
		boolean findAndKey = false;
		ArrayList<String> checktargetword = new ArrayList<String>();
		boolean findSubject = false;
		KNPParts mainsubject = null;
		int partsNo = 0;
		int offsetFromHead = 0;
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			if (!nowpart.isPredicate()) {
				String partword = nowpart.getWord();
				if (partword.contains("場合") || partword.endsWith("で，")
						|| partword.endsWith("で、")) {
					findAndKey = true;
				}
				offsetFromHead += nowpart.getWord().length();
				++partsNo;
				continue;
			}
			// else --> is a predicate
			String predword = getNormalPredicate(nowpart);
			PredicateItemDictionary.PredicateItem nowitem = predItemDictionary_
					.getValue(predword);
			boolean needWo = false;
			boolean needNi = false;
			if (nowitem != null) {
				if (nowitem.getWoMust() == 1) {
					needWo = true;
				}
				if (nowitem.getNiMust() == 1) {
					needNi = true;
				}
			}
			if (isSpecialNoNeedWokakuPattan(linedata, predword, nowpart)) {
				needWo = false;
			}
			if (isSpecialNoNeedNikakuPattan(linedata, predword, nowpart)) {
				needNi = false;
			}
			if (!needWo && !needNi) {
				offsetFromHead += nowpart.getWord().length();
				continue;
			}// else do check
			String detailinfo = nowpart.getParseDetail();
			if (detailinfo == null) {
				continue; // do nothing (合成述語の部分は無視)
			}
			boolean isPassive = false;
			if (detailinfo.contains("<態:受動") || detailinfo.contains("<提題受:")
					|| detailinfo.contains("<可能表現>")) {
				isPassive = true;
			}
			// --- get parallel parts for ignoring upper pattern
			ArrayList<KNPParts> paraParts = getParallelPart(
					nowpart.getMyIndex(), linedata);
			ArrayList<String> detailinfos = new ArrayList<String>();
			detailinfos.add(detailinfo);
			Iterator<KNPParts> ppiter = paraParts.iterator();
			while (ppiter.hasNext()) {
				String nowdetailinfo = ppiter.next().getParseDetail();
				if (nowdetailinfo != null) {
					detailinfos.add(nowdetailinfo);
				}
			}
			// ------ grep accusative and dative in the parse results of KNP
			boolean hasWokaku = false;
			boolean hasNikaku = false;
			Iterator<String> diiter = detailinfos.iterator();
			while (diiter.hasNext()) {
				detailinfo = diiter.next();
				String[] keyword = { "述語項構造", "格解析結果" };
				for (int ki = 0; ki < keyword.length; ++ki) {
					int pos = detailinfo.indexOf(keyword[ki]);
					if (pos > 0) {
						int endpos = detailinfo.indexOf(">", pos);
						String relpart = detailinfo.substring(pos, endpos);
						String[] parts = relpart.split(":");
						if (parts.length >= 4) {
							for (int i = 4; i < parts.length; ++i) {
								parts[3] = parts[3] + ":" + parts[i];
							}
						}
						if (parts.length >= 4) {
							String[] kakuparts = parts[3].split(";");
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < kakuparts.length; ++i) {
								String[] itemparts = kakuparts[i].split("/");
								int j = 0;
								while (itemparts.length <= 3) {
									++j;
									if (i + j < kakuparts.length) {
										kakuparts[i] = kakuparts[i] + ";"
												+ kakuparts[i + j];
									} else {
										break;
									}
									itemparts = kakuparts[i].split("/");
								}
								i += j;
								if ((isPassive) && (itemparts[0].equals("ガ"))
										&& (itemparts[2].length() > 0)
										&& (!itemparts[2].equals("-"))) {
									hasWokaku = true;
								}
								if ((itemparts[0].equals("ヲ"))
										&& (itemparts[2].length() > 0)
										&& (!itemparts[2].equals("-"))) {
									hasWokaku = true;
								}
								if ((isPassive) && (itemparts[0].equals("ニツク"))) {
									if ((itemparts[2].length() > 0)
											&& (!itemparts[2].equals("-"))) {
										hasWokaku = true;
									}
								}
								if ((itemparts[0].equals("ニ"))) {
									if ((itemparts[2].length() > 0)
											&& (!itemparts[2].equals("-"))) {
										hasNikaku = true;
									}
								}
								if (itemparts[0].equals("ニタイスル")) {
									if ((itemparts[2].length() > 0)
											&& (!itemparts[2].equals("-"))) {
										hasNikaku = true;
									}
								}
								if (itemparts[0].equals("修飾")) { // 修飾されている
									if (itemparts[2].endsWith("に")) {
										hasNikaku = true;
									} else if (itemparts[2].endsWith("を")) {
										hasWokaku = true;
									}
								}
							}
						}
					}
				}
			}
			// apply same relationship corrections
			if (linecheckresult.containsKey(predword) && findAndKey) {
				int prevval = linecheckresult.get(predword);
				if (!hasWokaku && (prevval == 1 || prevval == 3)) {
					hasWokaku = true;
				}
				if (!hasNikaku && (prevval == 2 || prevval == 3)) {
					hasNikaku = true;
				}
			} else {
				int hitval = 0;
				if (hasWokaku) {
					hitval += 1;
				}
				if (hasNikaku) {
					hitval += 2;
				}
				linecheckresult.put(predword, hitval);
			}
			findAndKey = false;
			// --- この述部に係る他の述部の結果を取得
			for (int i = nowpart.getMyIndex() - 1; i >= 0; --i) {
				KNPParts prevpart = linedata.getParts().get(i);
				if ((!prevpart.isPredicate())
						|| (prevpart.getKakariIndex() != nowpart.getMyIndex())) {
					continue;
				}
				String relatepredword = getNormalPredicate(prevpart);
				if (linecheckresult.containsKey(relatepredword)) {
					int prevval = linecheckresult.get(relatepredword);
					if (!hasWokaku && (prevval == 1 || prevval == 3)) {
						hasWokaku = true;
					}
					if (!hasNikaku && (prevval == 2 || prevval == 3)) {
						hasNikaku = true;
					}
				}
			}
			// ---- 直前にある格文節の処理
			int myIndex = nowpart.getMyIndex();
			if (myIndex > 0) {
				KNPParts prevpart = linedata.getParts().get(
						nowpart.getMyIndex() - 1);
				if (!hasWokaku && (prevpart.getType().equals("ヲ格"))
						&& (prevpart.getKakariIndex() == myIndex)) {
					hasWokaku = true;
				}
				if (!hasNikaku && (prevpart.getType().equals("二格"))
						&& (prevpart.getKakariIndex() == myIndex)) {
					hasNikaku = true;
				}
			}
			// ---- すぐ後ろに名詞があった場合の処理 for Exception --->
			if (!hasWokaku && detailinfo.contains("<連体修飾>")) {
				String outerRelword = getOuterRelationWord(detailinfo);
				int nextpos = nowpart.getMyIndex() + 1;
				if (linedata.getParts().size() > nextpos) // 後ろに文節があって
				{
					KNPParts nextpart = linedata.getParts().get(
							nowpart.getMyIndex() + 1);
					String nexttopword = nextpart.getWordParts().get(0);
					String nexttoptype = nextpart.getWordPartTypes().get(0);
					String nextparsedetail = nextpart.getParseDetail();
					if (nexttoptype.equals("名詞")
							&& (outerRelword == null || !outerRelword
									.contains(nexttopword))) {
						hasWokaku = true; // 連体修飾のみで省略されていると判断
						return;
					}
				}
			}
			// ---- check start ------------------------------------------
			ArrayList<Integer> idlist = new ArrayList<Integer>();
			idlist.add(partsNo);
			String msgpredword = getPredicateForMessage(nowpart, false);
			if (msgpredword.length() == 0) {
				needWo = false;
				needNi = false;
			}
			// offset of the base word within the last part
			int basest = lastpart.getBaseWordIndex();
			int msgoffset = 0;
			if (basest > 0) {
				for (int bi = 0; bi < basest; ++bi) {
					msgoffset += lastpart.getWordParts().get(bi).length();
				}
			}
			if (needWo && (!hasWokaku)) {
				String errmsg = Resource.getInstance().getMessage(
						"cardionCheckRes.candidatePtn1a", msgpredword);
				checkResult_.addMessage(this.makeLineNo(lineCounter_), 2, 204,
						801, errmsg, "");
				checkResult_.addTarget(msgpredword, lineCounter_, lineOffset_
						+ offsetFromHead + msgoffset);// for scrolling in
														// original text
				checkResult_.setTreeModel(model, idlist);
			}
			if (needNi && (!hasNikaku)) {
				String errmsg = Resource.getInstance().getMessage(
						"cardionCheckRes.candidatePtn1b", msgpredword);
				checkResult_.addMessage(this.makeLineNo(lineCounter_), 2, 204,
						801, errmsg, "");
				checkResult_.addTarget(msgpredword, lineCounter_, lineOffset_
						+ offsetFromHead);// for scrolling in original text
				checkResult_.setTreeModel(model, idlist);
			}
			offsetFromHead += nowpart.getWord().length();
			++partsNo;
		}
	}

	private boolean isSpecialNoNeedWokakuPattan(KNPResult linedata,
			String predword, KNPParts predpart) {
		boolean result = false;
		if (predword.equals("する")) {
			String partstr = this.cutLastCommaPeriod(predpart.getWord());
			if (partstr.endsWith("とする")) {
				result = true;
			} else {
				int myindex = predpart.getMyIndex();
				if (myindex > 0) {
					KNPParts nextpart = linedata.getParts().get(myindex - 1);
					int wnum = nextpart.getWordParts().size();
					partstr = nextpart.getWordParts().get(wnum - 1);
					if (partstr.equals("と")) {
						result = true;
					}
				}
			}
		}
		if (predword.endsWith("なる")) {
			int pos = predpart.getBaseWordIndex();
			String type = predpart.getWordPartDetailTypes().get(pos);
			if (type.contains("イ形容詞")) {
				result = true;
			}
		}
		return result;
	}

	private boolean isSpecialNoNeedNikakuPattan(KNPResult linedata,
			String predword, KNPParts predpart) {
		boolean result = false;
		if (predword.equals("切り替わる")) {
			String partstr = predpart.getWord();
			int intpos = partstr.indexOf("切り替わる");
			int spos = partstr.indexOf("/");
			if (spos < 0) {
				spos = partstr.indexOf("／");
			}
			if (spos >= 0 && spos < intpos) {
				result = true;
			} else {
				// 述部より前の文節に「/」がある場合、ニ格なしは許容する
				for (int i = predpart.getMyIndex() - 1; i >= 0; --i) {
					KNPParts prevpart = linedata.getParts().get(i);
					partstr = prevpart.getWord();
					if (partstr.contains("/") || partstr.contains("／")) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	private ArrayList<KNPParts> getParallelPart(int baseindex,
			KNPResult linedata) {
		ArrayList<KNPParts> result = new ArrayList<KNPParts>();
		ArrayList<KNPParts> candlist = new ArrayList<KNPParts>();
		boolean containBase = false;
		int cnt = 0;
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			int kakariIndex = nowpart.getKakariIndex();
			int myIndex = nowpart.getMyIndex();
			char kakariType = nowpart.getKakariType();
			if (kakariType == 'P' && kakariIndex > 0) {
				if (myIndex == baseindex) {
					containBase = true;
				}
				candlist.add(nowpart);
				KNPParts target = linedata.getParts().get(kakariIndex);
				if (!candlist.contains(target)) {
					if (target.getMyIndex() == baseindex) {
						containBase = true;
					}
					candlist.add(target);
				}
			}
		}
		if (containBase) {
			int prevnum = candlist.size();
			KNPParts baseparts = linedata.getParts().get(baseindex);
			int[] refids = new int[candlist.size()];
			for (int i = 0; i < refids.length; ++i) {
				refids[i] = -1;
			}
			cnt = 0;
			char kakariType = baseparts.getKakariType(); // set first one from base
			if (kakariType == 'P') {
				refids[cnt++] = baseparts.getKakariIndex();
			}
			candlist.remove(baseparts);
			// append others
			while (candlist.size() > 0 && candlist.size() != prevnum) {// 対象がなくなる
																		// or
																		// もう減らない
				Iterator<KNPParts> citer = candlist.iterator();
				prevnum = candlist.size();
				while (citer.hasNext()) {
					KNPParts nowpart = citer.next();
					kakariType = nowpart.getKakariType();
					int myIndex = nowpart.getMyIndex();
					if (kakariType == 'P') {
						KNPParts target = linedata.getParts().get(
								nowpart.getKakariIndex());
						if (result.contains(target)) {
							result.add(nowpart);
							candlist.remove(nowpart);
							refids[cnt++] = baseparts.getKakariIndex();
							// because iterator clear
							break;
						}
					} else {
						boolean delflag = false;
						for (int i = 0; i < cnt; ++i) {
							if (refids[i] == myIndex) {
								result.add(nowpart);
								candlist.remove(nowpart);
								delflag = true;
								break;
							}
						}
						// because iterator clear
						if (delflag) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	private String getNormalPredicate(KNPParts nowpart) {
		String baseword = nowpart.getBaseWord();
		if (baseword.length() == 0) {
			return "";
		}
		char ktype = nowpart.getKakariType();
		if (ktype != 'D' && ktype != 'P' && ktype != 'A') {
			// 係り種別がD、P、Aでない場合は有効な項を取るものではないと考えられるので除外
			return "";
		}
		baseword = baseword.replace("．", "");
		baseword = baseword.replace("。", "");
		baseword = baseword.replace("，", "");
		baseword = baseword.replace("、", "");
		baseword = baseword.replace(")", "");
		baseword = baseword.replace("）", "");
		String detailInfo = nowpart.getParseDetail();
		if (detailInfo == null) {
			return ""; // 合成語の後の部分の処理
		}
		if (!detailInfo.contains("<用言:動>")) {
			// 動詞以外の用言（<用言:判>等）も除外
			return "";
		} else {
			if (detailInfo.contains("<文頭>")) {
				return "";
			}
		}
		if (detailInfo.contains("<サ変動>") && baseword.equals("する")) {
			baseword = "～する";
		}
		if ((baseword.endsWith("できる")) && (!baseword.equals("できる"))) {
			baseword = baseword.substring(0, baseword.length() - 3) + "する";
		}
		if ((baseword.endsWith("出来る")) && (!baseword.equals("出来る"))) {
			baseword = baseword.substring(0, baseword.length() - 3) + "する";
		}
		// 除外対象の述語
		if (outOfPredicates_.contains(baseword)) {
			return "";
		}
		baseword = changeIkataPredicate(baseword, nowpart);
		return baseword;
	}



	private String changeIkataPredicate(String predword, KNPParts part) {
		String result = predword;
		int pos = part.getBaseWordIndex();
		String type = part.getWordPartDetailTypes().get(pos);
		if(type.contains("イ形容詞")) {
			// "する" or "なる" チェック
			String detailinfo = part.getParseDetail();
			if(detailinfo != null && detailinfo.length() != 0) {
				boolean hasWokaku = false;
				String[] keyword = {"述語項構造", "格解析結果"};
				String postword;
				for(int ki=0; ki<keyword.length; ki++) {
					pos = detailinfo.indexOf(keyword[ki]);
					if(pos > 0) {
						int endpos = detailinfo.indexOf(">", pos);
						String relpart = detailinfo.substring(pos, endpos);
						String[] parts = relpart.split(":");
						if(parts.length >= 4) {
							for(int i=4; i<parts.length; i++) {
								parts[3] = parts[3] + ":" + parts[i];
							}
						}
						pos = parts[0].indexOf("+する");
						if(pos > 0) {
							return (predword.substring(0, predword.length()-1) + "くする");
						}
						
						pos = parts[0].indexOf("+なる");
						if(pos > 0) {
							return (predword.substring(0, predword.length()-1) + "くなる");
						}
						
						if(parts.length >= 4) {
							String[] kakuparts = parts[3].split(";");
							StringBuilder kakudata = new StringBuilder();
							for(int i=0; i<kakuparts.length; i++) {
								String[] itemparts = kakuparts[i].split("/");
								int j=0;
								while(itemparts.length <= 3) {
									j++;
									if(i+j>=kakuparts.length)break;
									kakuparts[i] = kakuparts[i] + ";" + kakuparts[i+j];
									itemparts = kakuparts[i].split("/");
								}
								i+=j;
								if(itemparts.length < 3) continue;

								if(ki == 1 && itemparts.length > 6) 
									itemparts = checkKakuItemParts(itemparts, 6);
									else if(ki==0 && itemparts.length > 4) 
										itemparts = checkKakuItemParts(itemparts, 4);

								if(itemparts[0].equals("ヲ") && itemparts.length >= 3) {
									if(!itemparts[2].equals("-")) {
										hasWokaku = true;
										break;
									}
								}
							} // end of for
						} // end of if(parts.lenth)
					} // end of if(pos > 0 )
					if(hasWokaku) break;
				} // end of for
				
				postword = "くなる";
				if(hasWokaku) postword = "くする";
				result = predword.substring(0, predword.length()-1) + postword;

				return result;
			} // end of if(detailinfo ...
		} // end of if(type.contains ...)
		return result;
	}
	
    /**
     * 一文が長すぎる場合の分割候補
     * @param linedata 解析結果
     * @param model    構文木モデル
     * @return 分割候補を登録した場合 true
     */
    private boolean divideLongSentence(KNPResult linedata, TreeModel model) {
    	ArrayList<Integer> jointpos = new ArrayList<Integer>();
    	int partsNo = 0;
    	int knum = 0, mnum = 0;
    	StringBuilder allsentence = new StringBuilder();
    	ArrayList<Integer> idlist = new ArrayList<Integer>();
    	
    	for(Iterator<KNPParts> piter = linedata.getParts().iterator(); piter.hasNext();) {
    		KNPParts nowpart = piter.next();
    		idlist.add(partsNo);
    		allsentence.append(nowpart.getWord());
    		for(Iterator<String> witer = nowpart.getWordParts().iterator(); witer.hasNext();) {
    			String nowword = witer.next();
    			if(nowword.equals("かつ")) {
    				jointpos.add(partsNo);
    				knum++;
    			}
    			if(nowword.equals("または")) {
    				jointpos.add(partsNo);
    				mnum++;
    			} else if(nowword.equals("又は")) {
    				jointpos.add(partsNo);
    				mnum++;
    			}
    		}
    		partsNo++;
    	}
    	
    	String linesep = "\n";
    	StringBuilder builder = new StringBuilder();
    	boolean changeflag = false;
    	boolean sameall = true;
    	if((knum > 0)&&(mnum > 0)) sameall = false;
    	int errcode = 802;
    	String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn2",
				"「かつ」あるいは「または」");
    	
		if (jointpos.size() > 0) {
			changeflag = true;
			// Documentからかつ、または、または・・・を切り出し
			int partsnum = linedata.getParts().size() - 1;
			boolean totalNot = false;
			for (int i = partsnum; i >= 0; i--) {
				KNPParts nowpart = linedata
						.getParts().get(i);
				if (nowpart.isPredicate()) {
					String detailInfo = nowpart
							.getParseDetail();
					if (detailInfo != null
							&& detailInfo.contains("否定")) {
						totalNot = true;
						break;
					}
				}
			}

			int cutposcnt = 0;
			int[] cutpos = new int[jointpos.size()];
			for (Iterator<Integer> jiter = jointpos
					.iterator(); jiter.hasNext();) {
				Integer nowpos = jiter.next();
				cutpos[cutposcnt++] = nowpos;
			}
			
			cutposcnt = 0;
			partsNo = 0;
			String lastwordtype = "";
			String lastword = "";
			char lastchar;
			for(Iterator<KNPParts> piter = linedata.getParts().iterator(); piter.hasNext();) {
				KNPParts nowpart = piter.next();
				for(Iterator<String> witer = nowpart.getWordParts().iterator(),
						dtiter = nowpart.getWordPartDetailTypes().iterator();
						witer.hasNext();) {
					String nowword = witer.next();
					String nowtype = dtiter.next();
					if (cutposcnt < cutpos.length
							&& cutpos[cutposcnt] == partsNo) {
						if (nowword.equals("かつ")) {
							cutposcnt++;
							lastchar = builder.charAt(builder.length() - 1);
							while ((lastchar == '，')
									|| (lastchar == '、')) {
								builder.deleteCharAt(builder.length() - 1);
								lastchar = builder.charAt(builder.length() - 1);
							}
							if (lastwordtype.equals("サ変名詞")) {
								builder.append("する");
								builder.append(userKuten_);
							}
							else if (lastwordtype.equals("サ変動詞")) {
								if (builder.toString().endsWith("し")) {
									builder.delete(builder.length() - 1
											- lastword.length(), builder
											.length());
								}
								builder.append("する");
								builder.append(userKuten_);
							} else {
								builder.append("する");
								builder.append(userKuten_);
							}
							builder.append(linesep);
							builder.append("かつ");
							builder.append(userTouten_);
						} else {
							if (nowword.equals("または")
								|| nowword.equals("又は")) {
								cutposcnt++;
								lastchar = builder.charAt(builder.length() - 1);
								while (lastchar == '，' || lastchar == '、') {
									builder.deleteCharAt(builder.length() - 1);
									lastchar = builder.charAt(builder.length() - 1);
								}
								if (sameall && totalNot) {
									if (lastwordtype.equals("サ変名詞")) {
										builder.append("しない");
										builder.append(userKuten_);
									} else if (lastwordtype.equals("サ変動詞")) {
										if (builder.toString().endsWith("し")) {
											builder.delete(builder.length() - 1
													- lastword.length(),
													builder.length());
										}
										builder.append("しない");
										builder.append(userKuten_);
									} else {
										builder.append("ない");
										builder.append(userKuten_);
									}
									builder.append(linesep);
									builder.append("かつ");
									builder.append(userTouten_);
								} else {
									if (lastwordtype.equals("サ変名詞")) {
										builder.append("する");
										builder.append(userKuten_);
									} else if (lastwordtype.equals("サ変動詞")) {
										if (builder.toString().endsWith("し")) {
											builder.delete(builder.length() - 1,
													builder.length());
										}
										builder.append("する");
										builder.append(userKuten_);
									} else {
										builder.append("する");
										builder.append(userKuten_);
									}
									builder.append(linesep);
									builder.append("または");
									builder.append(userTouten_);
								}
							} else {
								builder.append(nowword);
								if(!nowtype.equals("*")&&!nowtype.equals("句点")
										&&!nowtype.equals("読点")) {
									lastwordtype = nowtype;
								}
							}
						}
					} else {
						builder.append(nowword);
						if(!nowtype.equals("*")&&!nowtype.equals("句点")
								&&!nowtype.equals("読点")) {
							lastwordtype = nowtype;
							lastword = nowword;
						}
					}
				}

				partsNo++;
			}
		} else {
			
			// 接続詞なしの場合
			errcode = 807;
			errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn7");
			
			KNPParts nowpart;
			Iterator<String> witer, biter, titer, kiter;
	    	Iterator<KNPParts> piter;
			String nowword, nowtype, nowbase, nowkatsu, 
					prevtype = "", prevbaseword = "", 
					prevword = "", prevkatsuyo = "";
			
			for(piter = linedata.getParts().iterator();piter.hasNext();) {
				nowpart = piter.next();
				for(witer = nowpart.getWordParts().iterator(),
						biter = nowpart.getWordPartBases().iterator(),
						titer = nowpart.getWordPartTypes().iterator(),
						kiter = nowpart.getWordPartKatsuyo().iterator();
						witer.hasNext();) {
					nowword = witer.next();
					nowtype = titer.next();
					nowbase = biter.next();
					nowkatsu = kiter.next();
					
					if(nowword.equals("，")||nowword.equals("、")) {
						// 読点の処理
						if(prevtype.contains("形容詞")&&
								prevkatsuyo.contains("連用形")){
							changeflag = true;
							// 形容詞の処理
							builder.delete(builder.length()-prevword.length(), builder.length());
							builder.append(prevbaseword);
							if(nowword.equals("，")) builder.append("．");
							else if(nowword.equals("、")) builder.append("。");
							builder.append(linesep);
						} else if(prevword.equals("が")&&prevtype.contains("接続詞")) {
							changeflag = true;
							// 「が」の処理
							builder.delete(builder.length()-prevword.length(), builder.length());
							if(nowword.equals("，")) builder.append("．");
							else if(nowword.equals("、")) builder.append("。");
							builder.append(linesep);
							builder.append("しかし");
							builder.append(nowword);
						} else {
							builder.append(nowword);
						}
					} else {
						builder.append(nowword);
					}
					
					prevword = nowword;
					prevtype = nowtype;
					prevbaseword = nowbase;
					prevkatsuyo = nowkatsu;
				}
			}
		}

    	if(changeflag) {
    		checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, builder.toString());
    		checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
    		checkResult_.setTreeModel(model, idlist);
    	}

    	return changeflag;
    }
    

    private void translateToNakaguro(KNPResult linedata, TreeModel model) {
    	StringBuilder builder = new StringBuilder();
    	String parseDetail;
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
    	Iterator<String> witer, biter, titer, kiter;
    	boolean changeflag = false;
    	int partsNo = 0;
    	ArrayList<Integer> idlist = new ArrayList<Integer>();
    	StringBuilder allsentence = new StringBuilder();
    	
    	while(piter.hasNext()) {
    		KNPParts nowpart = piter.next();
    		parseDetail = nowpart.getParseDetail();
    		if(parseDetail != null) {
    			if(parseDetail.contains("<並")) {
    				for(witer = nowpart.getWordParts().iterator(),
    						biter = nowpart.getWordPartBases().iterator(),
    						titer = nowpart.getWordPartTypes().iterator(),
    						kiter = nowpart.getWordPartKatsuyo().iterator(); 
    					witer.hasNext(); ) {
    					
    					String nowword = witer.next();
    					String nowbase = biter.next();
    					String nowtype = titer.next();
    					String nowkatsu = kiter.next();
    					
    					if(nowword.equals("や")&&nowtype.equals("助詞")) {
    						// この並や は助詞
    						changeflag = true;
    						builder.append("・");
    					} else {
    						builder.append(nowword);
    					}
    				}
    			} else {
    				builder.append(nowpart.getWord());
    			}
    		} else {
    			builder.append(nowpart.getWord());
    		}
    		allsentence.append(nowpart.getWord());
    		idlist.add(partsNo++);
    	}
    	
    	if(changeflag) {
    		int errcode = 804;
    		String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn4");
    		checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, builder.toString());
    		checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
    		checkResult_.setTreeModel(model, idlist);
    	}
    }

    public static String openKakko_[] = {"(", "{", "[", "<", "（", "〔", "［", "｛", "「", "【", "《", "『", "＜", "≪"};
    
    // 開き括弧
    private int withOpenKakko(String word) {
    	int count = 0;
    	for(int i=0; i<openKakko_.length; i++) {
    		if(word.contains(openKakko_[i])) count++;
    	}
    	return count;
    }
    
    // 閉じ括弧
    private int withCloseKakko(String word) {
    	int count = 0;
    	for(int i=0; i<closeKakko_.length; i++) {
    		if(word.contains(closeKakko_[i]))count++;
    	}
    	return count;
    }

    // 開き括弧確定
    private boolean isOpenKakko(String word) {
    	for(int i=0; i<openKakko_.length; i++) {
    		if(word.equals(openKakko_[i])) return true;
    	}
    	return false;
    }
    
    // 閉じ括弧確定
    private boolean isCloseKakko(String word) {
    	for(int i=0; i<closeKakko_.length; i++) {
    		if(word.equals(closeKakko_[i])) return true;
    	}
    	return false;
    }
    
	// 句点またはコンマ
	private boolean isPeriodOrComma(String word) {
		if (word.equals(".") || word.equals(",") || word.equals("，")
				|| word.equals("．")
				|| word.equals("、")
				|| word.equals("。")) {
			return true;
		}
		return false;
	}

    /**
     * 「場合」が含まれる場合に分割する
     * @param linedata 解析結果
     * @param model    構文木モデル
     * @return 分割候補を登録した場合 true
     */
    private boolean divideBaai(KNPResult linedata, TreeModel model) {
    	StringBuilder builder = new StringBuilder();
    	int depth = 0;
    	String linesep = "\n";
    	boolean changeflag = false;
    	boolean kakoword = false;
    	String parseDetail;
    	Iterator<String> witer, biter, titer, kiter;
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
    	int partsNo = 0;
    	int firstseppos = 0;
    	int lastseppos = 0;
    	int jointwordlen = 0;
    	ArrayList<Integer> idlist = new ArrayList<Integer>();
    	StringBuilder allsentence = new StringBuilder();
    	
    	while(piter.hasNext()) {
    		KNPParts nowpart = piter.next();
   			parseDetail = nowpart.getParseDetail();
    		for(witer = nowpart.getWordParts().iterator(),
    				biter = nowpart.getWordPartBases().iterator(),
    				titer = nowpart.getWordPartTypes().iterator(),
    				kiter = nowpart.getWordPartKatsuyo().iterator(); 
    			witer.hasNext(); ) {
    			
    				
    			String nowword = witer.next();

    			// 読点を含む語がある時は対象外
    			if((firstseppos==0)&&nowword.contains("，")||nowword.contains("、")) {
    				return false;
    			}
    			depth += withOpenKakko(nowword);
    			depth -= withCloseKakko(nowword);
    			builder.append(nowword);
    			if(nowword.equals("場合")&&(!kakoword)&&depth == 0&&(builder.length()>10)) {
    				changeflag = true;
    				if(witer.hasNext()) {
    					// nowwordは次の語
	    				nowword = witer.next();
	    				if(nowword.startsWith("など")||nowword.startsWith("等")) {
	    					builder.append(nowword);
	    					
	    				} else if(nowword.startsWith("の")) {
	    					// の の時はアウト
	    					changeflag = false;
	    					break;
	    				}
    				}

    				// 場合 の後は「.」
    				builder.append("がある．");
    				builder.append(linesep);
    				lastseppos = builder.length();
    				
    				if(firstseppos==0) firstseppos = lastseppos;
    				
    				jointwordlen = 0;
    				if(witer.hasNext()) {
    					nowword = witer.next();
    					int tmppos = builder.length();
    					if(isPeriodOrComma(nowword)) {
    						// 場合， -> この場合，
    						builder.append("この場合");
    						builder.append(userTouten_);

    						if(witer.hasNext()) {
    							while(witer.hasNext()) {
    								builder.append(witer.next());
    							}
    						}
    					}  else if(nowword.equals("は")
    								||nowword.equals("に")
    								||nowword.equals("で")
    								||nowword.equals("では")) {
    						builder.append("この場合");
    						builder.append(userTouten_);
    						builder.append(nowword);
    					} else {
    						builder.append("この場合");
    						builder.append(userTouten_);
    						builder.append(nowword);
    						
    						while(witer.hasNext()) {
    							builder.append(witer.next());
    						}
    					}
    					jointwordlen = builder.length()-tmppos;
    					break;
    				}
    				builder.append("この場合");
    				if(!changeflag)break;
    			}
    		}
    		if((parseDetail != null)&&(parseDetail.contains("時制-過去"))) {
    			kakoword = true;
    		} else {
    			kakoword = false;
    		}
    		allsentence.append(nowpart.getWord());
    		idlist.add(partsNo++);
    	}

    	if(changeflag) {
    		if((builder.length()-lastseppos-jointwordlen)< 5) {
    			// 5文字未満の時はだめ
    			changeflag = false;
    		}
    	}
    	
    	if(changeflag) {
    		if(firstseppos < (builder.length()/2)) {
    			changeflag = false;
    		}
    	}
    	
    	if(changeflag) {
    		int errcode = 806;
    		String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn6");
    		checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, builder.toString());
    		checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
    		checkResult_.setTreeModel(model, idlist);
    	}

    	return changeflag;
    }
    
    /**
     * 	keyidxの直前から係り受けの続く文節を連結し、lastwordを付加して返す
     */
    private String getItemblock(KNPResult linedata, int keyidx, String lastword) {
    	int targetidx = keyidx;
    	StringBuilder builder = new StringBuilder();
    	for(int i=keyidx-1; i>=0; i--) {
    		KNPParts nowpart = linedata.getParts().get(i);
    		if(nowpart.getKakariIndex() < targetidx) break;
    		if(keyidx < nowpart.getKakariIndex()) break;
    		
    		builder.insert(0, nowpart.getWord());
    		targetidx = nowpart.getMyIndex();
    	}
    	
    	builder.append(lastword);
		return builder.toString();
    }

	





	// Detects parallel items joined by particles and suggests rewriting them as a bulleted list.
	private boolean itemizeSentence(KNPResult linedata, TreeModel model) {
		boolean result = false;
		ArrayList<String> itemlist = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		StringBuilder allsentence = new StringBuilder();
		ArrayList<Integer> idlist = new ArrayList<>();

		Iterator<KNPParts> piter = linedata.getParts().iterator();

		boolean changeflag = false;
		boolean findParakey = false;
		int kakkodepth = 0;
		int partsNo = 0;
		String jointword = "";

		int nextPartsNo = -1;
		String preStr = "";
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			String parseDetail = nowpart.getParseDetail();
			int myIndex = nowpart.getMyIndex();
			int kakariIndex = nowpart.getKakariIndex();
			char kakariType = nowpart.getKakariType();

			Iterator<String> witer = null;

			if (kakkodepth > 0) {
				witer = nowpart.getWordParts().iterator();
				Iterator<String> titer = nowpart.getWordPartTypes().iterator();
				while (witer.hasNext()) {
					String nowword = witer.next();
					kakkodepth += withOpenKakko(nowword);
					kakkodepth -= withCloseKakko(nowword);
					builder.append(nowword);
				}
				
			} else if (kakariType == 'P' && parseDetail != null && parseDetail.contains("<並")) {
				witer = nowpart.getWordParts().iterator();
				Iterator<String> titer = nowpart.getWordPartTypes().iterator();
				String myparts = "";
				while (witer.hasNext()) {
					String nowword = witer.next();
					kakkodepth += withOpenKakko(nowword);
					kakkodepth -= withCloseKakko(nowword);
					String nowtype = titer.next();
					if ((nowword.equals("や") || nowword.equals("と")) && nowtype.equals("助詞")) {
						findParakey = true;
						nextPartsNo = kakariIndex;
						changeflag = true;
						
						if (preStr.length() == 0) {
							String itemstr = getItemblock(linedata, myIndex, myparts);
							String findstr = builder.toString();
							int divpos = findstr.lastIndexOf(itemstr);
							if (divpos >= 0 && divpos < findstr.length()) {
								preStr = findstr.substring(0,divpos);
								itemlist.add(findstr.substring(divpos));
							}
						} else {
							itemlist.add(builder.toString());
						}
						builder = new StringBuilder();
						break;
					} else {
						builder.append(nowword);
						myparts = myparts + nowword;
					}
				}

			} else if (findParakey && myIndex == nextPartsNo) {
				witer = nowpart.getWordParts().iterator();
				Iterator<String> titer = nowpart.getWordPartTypes().iterator();
				Iterator<String> diter = nowpart.getWordPartDetailTypes().iterator();
				while (witer.hasNext()) {
					String nowword = witer.next();
					String nowtype = titer.next();
					String nowdetailtype = diter.next();
					kakkodepth += withOpenKakko(nowword);
					kakkodepth -= withCloseKakko(nowword);
	
					if ((nowword.equals("や") || nowword.equals("と") || nowword.equals("を")) && nowtype.equals("助詞")) {
						findParakey = false;
						changeflag = true;
						jointword = nowword;
						itemlist.add(builder.toString());
						builder = new StringBuilder();
						break;
					} else if ((nowword.equals("など") || nowword.equals("等")) && nowtype.equals("助詞")) {
						findParakey = false;
						changeflag = true;
						if (witer.hasNext()) {
							while (witer.hasNext()) {
								jointword = jointword + witer.next();
							}
						} else {
							jointword = "，";
						}
						builder.append(nowword);
						itemlist.add(builder.toString());
						builder = new StringBuilder();
						break;
					} else {
						builder.append(nowword);
					}
				}
			} else {
				String allword = nowpart.getWord();
				kakkodepth += withOpenKakko(allword);
				kakkodepth -= withCloseKakko(allword);
				builder.append(allword);
			}
			allsentence.append(nowpart.getWord());
			idlist.add(partsNo++);
		}

		if (itemlist.size() > 1) {
			result = true;
			StringBuilder resbuilder = new StringBuilder();
			resbuilder.append(preStr);
			resbuilder.append("下記");
			resbuilder.append(jointword);
			resbuilder.append(builder.toString());
			String linesep = "\n";
			Iterator<String> iiter = itemlist.iterator();
			while (iiter.hasNext()) {
				resbuilder.append(linesep);
				String nowitem = iiter.next();
				if (!(nowitem.startsWith("・"))) {
					resbuilder.append("・");
				}
				resbuilder.append(nowitem);
			}
			int errcode = 805;
			String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn5");
			checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, resbuilder.toString());
			checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
			checkResult_.setTreeModel(model, idlist);
		}
		return result;
	}

	private ArrayList<Integer> mergePartsIds(int keypos, ArrayList<Integer>[] kakariMap) {
		ArrayList<Integer> result = new ArrayList<>();
		if (kakariMap == null) {
			return result;
		}
		if (keypos < 0 || kakariMap.length <= keypos) {
			return result;
		}
		if (kakariMap[keypos] == null) return result;
		result.addAll(kakariMap[keypos]);
		
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while (iter.hasNext()) {
			Integer nowid = iter.next();
			ArrayList<Integer> otherlist = mergePartsIds(nowid, kakariMap);
			if (otherlist != null) {
				result.addAll(otherlist);
			}
		}
		return result;
	}

	private boolean endsWithPeriodOrComma(String target) {
		if (endsWithPeriod(target)) return true;
		return endsWithComma(target);
	}

	private boolean endsWithPeriod(String target) {
		Iterator<String> citer = periodCharacters_.iterator();
		while (citer.hasNext()) {
			String nowword = citer.next();
			if (target.endsWith(nowword)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean endsWithComma(String target) {
		Iterator<String> citer = commaCharacters_.iterator();
		while (citer.hasNext()) {
			String nowword = citer.next();
			if (target.endsWith(nowword)) {
				return true;
			}
		}
		return false;
	}

	private int calcKakariNum(int keypos, ArrayList[] kakariMap) {
		int result = kakariMap[keypos].size();
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while (iter.hasNext()) {
			Integer nextpos = iter.next();
			result += calcKakariNum(nextpos, kakariMap);
		}
		return result;
	}

	private String makeKakariWord(int keypos, ArrayList[] kakariMap, ArrayList<KNPParts> partslist) {
		KNPParts base = partslist.get(keypos);
		if (base == null) return "";

		StringBuilder builder = new StringBuilder();
		StringBuilder brotherbuilder = new StringBuilder();
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		int prevb = -1;
		while (iter.hasNext()) {
			Integer nextpos = iter.next();
			KNPParts nowparts = partslist.get(nextpos);
			String substr = makeKakariWord(nextpos, kakariMap, partslist);
			if (substr != null) {
				// non-adjacent parallel dependents are collected separately and placed in front
				if (keypos + 1 < kakariMap.length && nowparts.getKakariType() == 'P') {
					if (prevb+1 == nextpos) {
						builder.append(substr);
					} else {
						brotherbuilder.append(substr);
					}
				} else {
					builder.append(substr);
				}
			}
			prevb = nextpos;
		}
		builder.insert(0, brotherbuilder.toString());
		builder.append(base.getWord());
		return builder.toString();
	}

	private void addUnknownWord(String readstr) {
		String[] parts = readstr.split(" ");
		if (!parts[3].equals("未定義語")) {
			return;
		}
		if (parts[0].length() <= 1) return;
		if (StringUtility.isNumber(parts[0])) return;
		String headlineNo = StringUtility.getHeadlineNoPart(parts[0]);
		if (headlineNo.equals(parts[0])) return;
		if (StringUtility.isSymbolCharacterOnly(parts[0])) return;

		checkResult_.addUnknownWord(parts[0]);
	}

	private void addUnknownWordFromMecabResult(String readstr) {
		String[] parts = readstr.split("\t");
		String[] infos = parts[1].split(",");
		if (!infos[0].equals("未知語")) {
			return;
		}
		if (parts[0].length() <= 1) return;
		if (StringUtility.isNumber(parts[0])) return;
		String headlineNo = StringUtility.getHeadlineNoPart(parts[0]);
		if (headlineNo.equals(parts[0])) return;
		if (StringUtility.isSymbolCharacterOnly(parts[0])) return;

		checkResult_.addUnknownWord(parts[0]);
	}

	private int countEOSLines(File filename) {
		int count = 0;
		InputStreamReader isreader = null;
		BufferedReader reader = null;
		try {
			if (Global.isMac()) {
				isreader = new InputStreamReader(FileUtility.createInputStream(filename), "UTF-8");
			} else {
				isreader = new InputStreamReader(new FileInputStream(filename));
			}
			reader = new BufferedReader(isreader);
			String readstr = null;
			while ((readstr = reader.readLine()) != null) {
				if (readstr.startsWith("EOS")) {
					count++;
				}
			}
		} catch (Exception e) {
			System.out.println(" countEOSLines() error");
			e.printStackTrace();
		}
		try {
			if (reader != null) {
				reader.close();
			} else if (isreader != null) {
				isreader.close();
			}
		} catch (Exception e) {}
		return count;
	}

	public int getProgress() {
		return progress_;
	}

	public String getWorkname() {
		return workname_;
	}

	private String loadLog() {
		if (cmdlog_ == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(cmdlog_), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
			int lineCounter = 0;
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				builder.append(linedata);
				builder.append("\n");
			}
			br.close();
		}
		catch (IOException ioe) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:1002");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("基礎解析ツールの実行ログの読み込み中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", ioe.getMessage()));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(ioe));
	        DebugLog.println(msgbuilder.toString(), true);
		}
		return builder.toString();
	}

	private String[] getIndexCheckparamMap() {
		String result[] = DocCheckerServerManager.getDefaultIndexCheckparamMap();
		return result;
	}

	private String cutMultilinePseudocodeHeader(String targetstr) {
		return targetstr;
	}

	private int countPseudocodeHeaderLen(String withheaderstr, String noheaderstr) {
		return 0;
	}

	public class PredicateResult {
		public static final String NOMINATIVE_TYPE_GA = "normativeTypeGa";
		public static final String NOMINATIVE_TYPE_WO = "normativeTypeWo";
		public static final String NOMINATIVE_TYPE_NI = "normativeTypeNi";
		public static final String NOMINATIVE_TYPE_KARA = "normativeTypeKara";
		public static final String NOMINATIVE_TYPE_HE = "normativeTypeHe";
		public static final String NOMINATIVE_TYPE_TO = "normativeTypeTo";
		public static final String NOMINATIVE_TYPE_YORI = "normativeTypeYori";
		public static final String NOMINATIVE_TYPE_MADE = "normativeTypeMade";
		public static final String NOMINATIVE_TYPE_DE = "normativeTypeDe";

		String predicate_;
		HashMap<String, String> normatives_;
		ArrayList<String> others_;
		ArrayList<PredicateResult> children_;
		ArrayList<ArrayList<String>> wordOrder_;

		public PredicateResult(String predicate) {
			predicate_ = predicate;

			normatives_ = new HashMap<>();
			others_ = new ArrayList<>();
			children_ = new ArrayList<>();
			wordOrder_ = new ArrayList<>();
		}

		public String getPredicate() {
			return predicate_;
		}

		public void addNominative(String type, String value) {
			normatives_.put(type, value);
		}
		public void setNominativeGa(String value) {
			addNominative(NOMINATIVE_TYPE_GA, value);
		}
		public void setNominativeWo(String value) {
			addNominative(NOMINATIVE_TYPE_WO, value);
		}
		public void setNominativeNi(String value) {
			addNominative(NOMINATIVE_TYPE_NI, value);
		}
		public void setNominativeKara(String value) {
			addNominative(NOMINATIVE_TYPE_KARA, value);
		}
		public void setNominativeHe(String value) {
			addNominative(NOMINATIVE_TYPE_HE, value);
		}
		public void setNominativeTo(String value) {
			addNominative(NOMINATIVE_TYPE_TO, value);
		}
		public void setNominativeYori(String value) {
			addNominative(NOMINATIVE_TYPE_YORI, value);
		}
		public void setNominativeMade(String value) {
			addNominative(NOMINATIVE_TYPE_MADE, value);
		}
		public void setNominativeDe(String value) {
			addNominative(NOMINATIVE_TYPE_DE, value);
		}
		public HashMap<String, String> getNominatives() {
			return normatives_;
		}
		public String getNominative (String type) {
			String res = normatives_.get(type);
			if (res == null) return "";
			return res;
		}
		public String getNominativeGa() {
			return getNominative(NOMINATIVE_TYPE_GA);
		}
		public String getNominativeWo() {
			return getNominative(NOMINATIVE_TYPE_WO);
		}
		public String getNominativeNi() {
			return getNominative(NOMINATIVE_TYPE_NI);
		}
		public String getNominativeKara() {
			return getNominative(NOMINATIVE_TYPE_KARA);
		}
		public String getNominativeHe() {
			return getNominative(NOMINATIVE_TYPE_HE);
		}
		public String getNominativeTo() {
			return getNominative(NOMINATIVE_TYPE_TO);
		}
		public String getNominativeYori() {
			return getNominative(NOMINATIVE_TYPE_YORI);
		}
		public String getNominativeMade() {
			return getNominative(NOMINATIVE_TYPE_MADE);
		}
		public String getNominativeDe() {
			return getNominative(NOMINATIVE_TYPE_DE);
		}

		public void addOtherWord(String value) {
			others_.add(value);
		}
		public String getOtherWords() {
			if (others_.size() == 0) return "";
			StringBuilder builder = new StringBuilder();
			Iterator<String> iter = others_.iterator();
			builder.append(iter.next());
			while (iter.hasNext()) {
				builder.append(",");
				builder.append(iter.next());
			}
			return builder.toString();
		}
		public ArrayList<String> getOtherWordsList() {
			return others_;
		}

		public void addChild(PredicateResult child) {
			children_.add(child);
		}
		public ArrayList<PredicateResult> getChildren() {
			return children_;
		}
		
		public void addWordOrder(ArrayList<String> order) {
			wordOrder_.add(order);
		}
		public ArrayList<ArrayList<String>> getWordOrder() {
			return wordOrder_;
		}
		
	}

	public class KNPResult {
		ArrayList<KNPParts> parts_ = new ArrayList<>();

		public String getFullSentence() {
			StringBuilder builder = new StringBuilder();
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				builder.append(piter.next().getWord());
			}
			return builder.toString();
		}

		public int length() {
			int result = 0;
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				result += piter.next().getWord().length();
			}
			return result;
		}

		public void addPart(KNPParts part) {
			parts_.add(part);
		}

		public ArrayList<KNPParts> getParts() {
			return parts_;
		}

		public void dump() {
			int index = 0;
			System.out.println(" One Sentence DUMP start -----");
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				System.out.println("No." + index + " parts[" + piter.next().toString() + "]");
				index++;
			}
			System.out.println(" One Sentence DUMP end -----");
		}
	}

}
