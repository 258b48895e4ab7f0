package jp.co.normedex.cardionspecchecker.tool;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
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

public class DocumentChecker implements Runnable {

	/**
	 * A headline string together with its nesting depth. The default constructor gives an empty
	 * headline at depth 1.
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
			String resultstr = "Headline[" + headline_ + "] depth[" + depth_ + "]";
			return resultstr;
		}
	}

	public static DocumentChecker object_ = null;
	static final boolean CABOUTF = false;

	public static String OTHER_WORDKEY = "other";
	public static String UNKNOWN_KEY = "未知語";

	private static int TOOL_TYPE_KNP = 1;
	private static int TOOL_TYPE_CABOCHA = 2;

	public static final int SIMPLEMODE = 1;
	public static final int FULLMODE = 2;
	public static final int DIFFMODE = 3;

	boolean debugMode_ = false;
	int extractResult_ = 0;
	boolean saveFlag_;
	private Date createDate_;
	private int[] doCheckFlag_;
	private int[] doRCheckFlag_;
	boolean isMaintenanceMode_;
	int analyzerType_;

	ArrayList<String> parseResult_;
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
	PredicateItemDictionary predItemDictionary_ = null;

	// 参照整合性チェック対象外の述語
	ArrayList< String > outOfPredicates_;

	File cmdlog_ = null;
	File formalDictFile_ = null;

	//KNP結果
	ArrayList<KNPResult> outputKnpResult_;
	ArrayList< String > periodCharacters_;
	ArrayList< String > commaCharacters_;
	ArrayList< String > itemsPrefix_;
	boolean isSimpleStyle_ = true;
	int styleMode_ = 0;
	int lineCounter_;
	ArrayList< Integer > sentenceOverLines_;
	ArrayList< Integer > phaseOverLines_;
	ArrayList< Integer > conditionPartOverLines_;
	ArrayList< Integer > referctLines_;
	ArrayList< Integer > hasConstWordLines_;
	//設定値
	String userTouten_ = "，";
	String userKuten_ = "，";
	int checkMinLength_;
	int sentenceLimit_ = 100;
	int phaseLimit_ = 50;
	int conditionCasePartLimit_ = 50;
	int conditionTimePartLimit_ = 50;
	int particleLimit_ = 8;
	int particleRepeatLimit_ = 5;
	int kakariDistanceLimit_ = 8;
	int kakariCountLimit_ = 10;
	int maxChartypeLength_ = 15; //同一文字種で連なる最大文字数
	int makeRecommendLimit_ = 3;
	int minSubjectCheckLength_ = 10;
	int minTaigendomeCheckLength_ = 20;

	/**
	 * Values 0 to 3 are plain sentence-style codes and are not bit flags.
	 */
	private static final int STYLE_UNKNOWN = 0;
	private static final int STYLE_DESUMASU = 1;
	private static final int STYLE_DEARU = 2;
	private static final int STYLE_HYBLID = 3;
	private static final int STYLE_PUNCTURE = 4;
	private static final int STYLE_PERIOD = 8;
	private static final int STYLE_HALF_PERIOD = 16;
	/**
	 * Style values 4 and up are single bits, so combined values are sums of those bits. For
	 * example, PUNCTURE 4 plus PERIOD 8 gives 12, and FULL_NUMBER 32 plus HALF_NUMBER 64 gives 96.
	 */
	private static final int STYLE_HYBLID_PUNCTURE1 = STYLE_PUNCTURE + STYLE_PERIOD; //12
	private static final int STYLE_HYBLID_PUNCTURE2 = STYLE_PUNCTURE + STYLE_HALF_PERIOD;  //20
	private static final int STYLE_HYBLID_PUNCTURE3 = STYLE_PERIOD + STYLE_HALF_PERIOD;  //24
	private static final int STYLE_FULL_NUMBER = 32 ;		//全角数字
	private static final int STYLE_HALF_NUMBER = 64 ;		//半角数字(英数字)
	private static final int STYLE_HYBLID_NUMBER = STYLE_FULL_NUMBER + STYLE_HALF_NUMBER ;		// 96 混在

	private static final int HEADLINE_NONE = 1;
	private static final int HEADLINE_CHAPTER = 2;
	private static final int HEADLINE_SECTION = 3;
	private static final int HEADLINE_PARAGRAPH = 4;

	private static final int HEADLINE_ERR_DUPPLICATE = 1;//重複
	/**
	 * Marks a jump in headline depth, for example from 1 straight to 1.x.y.
	 */
	private static final int HEADLINE_ERR_SKIP = 2;		//飛び。例 1.x を飛ばして 1.x.y になっているなど

	private String clientFilePath_ = null;
	private File baseFile_ = null;
	private String baseFileId_ = null;
	private String baseFileTag_ = null;
	private String baseFilePasswd_ = null;
	private String requestId_ = null;
	private File originalFile_ = null;
	private File cutBuzzwordFile_ = null;
	int cutBuzzwordFileLineNum_ = 0;

	private long loadTime_;

	private boolean stopFlag_ = false;
	private boolean active_ = false;

	private int errorCode_;

	private static final String JUMAN_FILE_PREFIX = "Juman";
	private static final String KNP_FILE_PREFIX = "Knp";

	//元ファイルが分割されている場合の分割点の位置
	private ArrayList<Integer> dividePositions_;
	private ArrayList<Integer> divideNums_;

	private int lineOffset_ ;

	File jumanfile;
	File knpfile;
	File mecabfile;
	File cabochafile;


	//フリックワードチェック用Map
	//Map に入っているFieldの意味は
	//String		B定数の本来のワード
	//ArrayList<CheckTargetInfo> フリックワードとして使用している場合のワード（可変長なのでリスト）
	HashMap< String, ArrayList<CheckTargetInfo> >  flickCheckResult_;

	//呼応の関係にある副詞(なれば→ば)
	ArrayList< String > findCasePart_;
	ArrayList< String > findTimePart_;
	//文章の内の数量
	ArrayList< CheckTargetInfo > findNumberPart_;

	//呼応の関係にある副詞語尾を含めた結果リスト
	HashMap< String, CheckTargetInfo > correctabilityCheckCasePart_;
	HashMap< String, ArrayList<String> > correctabilityCheckCasePartBaseWords_; //wordsが正確に合致するかチェックするための原形Map
	HashMap< String, CheckTargetInfo > correctabilityCheckTimePart_;
	HashMap< String, ArrayList<CheckTargetInfo> > correctabilityCheckNumberPart_;

	//呼応判定用の後置文字
	static final String[] checkCasePostfix_ = { "は","，","、"};
	//呼応用以外のキーワード
	static final String[] otherCaseKeys_ = { "以外","ない"};
	static final String[] otherTimeKeys_ = { "それ以外","これ以外","その他"};
	static final String[] noSubjectPredicates_ = { "関わる", "用いる", "応じる"};
	ArrayList<String> noSubjectPredicates2_;

	//呼応判定の単位
	int correctabilityCheckUnit_ = 1;
	int multiSentenceLineMode_ = 1;
	int makeRecommendConditionKey_ = DocCheckerServerManager.getMakeRecommendCondition();

	//見出し情報
	ArrayList< String > currentHeadline_;
	ArrayList<Integer> headlineLineNos_;
	HashMap<Integer, HeadlineInfo> allHeadlines_;
	ArrayList<Integer> nobuzzLineMap_ = null;
	CheckResult checkResult_ = null;
	/**
	 * This field starts at 2 (FULLMODE), and the constructor sets the same value again.
	 */
	int runMode_ = 2;
	private int progress_;
	private String workname_;
	LocationMappingTable locationMap_;
	//表のキャプションの頭につける文字列
	String tblHeadlinePrefix_ = Resource.getInstance().getLabel("odd_tableTitle");
	//図のキャプションの頭につける文字列
	String figHeadlinePrefix_ = Resource.getInstance().getLabel("odd_figureTitle");

	private int treeModelId_;

	//疑似コード対応表
	PseudocodeMappingTable pseudoMapTbl_;
	ArrayList<Integer> currentLineError_;
	HashMap<String, ArrayList<SituationData>> sameSituations_;
	boolean findWarnComplex_;
	
	/**
	 * Lazily creates the shared instance. There is no synchronization, so two threads calling this
	 * at the same time on a null object_ can each construct their own instance.
	 */
	public static DocumentChecker getInstance() {
		  if ( object_ == null ) {
		    object_ = new DocumentChecker();
		  }
		  return object_;
	}

	public DocumentChecker() {

        // Seeds the "num" export item with an empty string, so lookups find the key even before
        // any value is exported.
        exportItems.put("num", new String(""));

		outOfUnknownWords_ = new ArrayList< String >();
		// These full-width space and punctuation characters are excluded from unknown-word
		// detection.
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
		// This adds to predicateVerbItemKey_, so predicateNounItemKey_ ends up with only three
		// entries and the verb list holds "助詞-接続助詞" twice.
		predicateVerbItemKey_.add("助詞-接続助詞");

		kakuSpeech_ = new HashMap<String,String>();
		// Both the hiragana and the katakana spelling of each case particle map to the same case
		// label, so the lookup works with either form.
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
		// Both ASCII and full-width forms are listed, so mixed input is recognised. Style
		// detection relies on which forms actually appear.
		periodCharacters_.add(".");
		periodCharacters_.add("。");
		periodCharacters_.add("．");

		commaCharacters_ = new ArrayList<String>();
		commaCharacters_.add(",");
		commaCharacters_.add("、");
		commaCharacters_.add("，");

		itemsPrefix_ = new ArrayList<String>();
		// Characters that count as the start of an itemised entry. Both half-width and full-width
		// brackets are included.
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

		// This value is 2, the same as TOOL_TYPE_CABOCHA.
		analyzerType_ = 2;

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

	/**
	 * Returns true once more than msec milliseconds have passed since this object was constructed.
	 * A difference exactly equal to msec still returns false.
	 */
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
		// Keeps the path in checkResult_ in step with this object's copy, so the result reports
		// the same client file.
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
		// A null dictionary leaves the previous ID unchanged. Only resetDictionary clears it to an
		// empty string.
		if ( dict != null ) {
			baseToolDictionaryId_ = dict.getId();
		}
	}

	/**
	 * バズワード辞書を設定
	 * @param dict
	 */
	public void setBuzzWordDictionary( DocCheckerDictionary dict ) {
		// A null dictionary installs an empty list instead of null, so later checks can iterate
		// without a null test. The same pattern applies to the const, improper and colloquial
		// setters below.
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
			// A null dictionary empties both the keyword list and the expanded map, so no flick
			// word stays active from an earlier dictionary.
			flickWordMap_.clear();

			return;
		}

		//キーIDの追加
		flickKeywords_ = dict.getWords();

		//値を展開し、値に別のフリックワードが含まれる場合はそのリストを統合する
		flickWordMap_.clear();
		// Expands each flick word into the list of its replacement words. When a replacement is
		// itself a key already in flickWordMap_, that key's list is merged into this one and the
		// key is removed, so each chain ends up under a single entry. The merge only sees keys
		// that came earlier in the dictionary's order.
		Iterator<String> keyiter = flickKeywords_.iterator();
		while ( keyiter.hasNext() ) {
			String nowkey = keyiter.next();
			// dict.getValue() must return a comma-separated string for every key in getWords(); if
			// it returns null, the split on the next line throws NullPointerException.
			String nowval = dict.getValue( nowkey );
			String[] valparts = nowval.split(",");

			// If getFlickKeyword finds that nowkey is already reachable from an existing entry,
			// its values are appended to that entry's list instead of creating a new key.
			String existkey = getFlickKeyword( nowkey );
			ArrayList<String> vallist = null;
			if ( existkey != null ) {
				vallist = flickWordMap_.get(existkey);
			}
			else {
				vallist = new ArrayList< String >();
				flickWordMap_.put(nowkey,vallist);
			}

			// flg[i] is set only for values that were newly added in this pass and that are
			// themselves map keys. Values already in the list are never merged a second time.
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
					if ( othervallist != null ) {
						// The other list is appended as a whole without checking for duplicates,
						// so vallist can hold the same word twice after a merge.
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
			// A null dictionary keeps the existing object but empties it, so callers that already
			// hold termWordsDict_ see it become empty.
			if ( termWordsDict_ != null ) {
				termWordsDict_.clear();
			}
			return;
		}
		// The caller's dictionary object is kept as-is rather than copied, so replaceWhitespace
		// changes the caller's instance as well.
		termWordsDict_ = dict;

		termWordsDict_.replaceWhitespace();
	}


}
