/*
 * Turns a plain-text or Office document into predicate-argument structures and writes them to a
 * spreadsheet file. A run first waits for the Office extraction thread to publish a location map.
 * doPreCheck then writes a cleaned work file and records headline lines. analyzeJumanKnp feeds
 * that file to an external parse script in chunks of knpMaxLine_ lines and rebuilds
 * outputKnpResult_ as one KNPResult of KNPParts phrases per sentence. checkWithToolResult walks
 * those sentences, and checkSubjectAndPredicate with checkPredicateArgument fills
 * predicateArguments_, which writePredicateArgumentStructureToFile saves. Nearly all state lives
 * in instance fields shared by these steps, so resetCondition runs first and the steps must keep
 * this order, while progress_, workname_, active_ and stopFlag_ are exchanged with the thread that
 * watches the run.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.StandardOpenOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.CFileChooserDialog;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.io.MSExcelWrapper;
import jp.co.normedex.cardionspecchecker.io.MSWordWrapper;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.DuplicateMeaningMap;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.PredicateArgumentStructure;
import jp.co.normedex.cardionspecchecker.model.TextFileMappingTable;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * Implements Runnable so the whole analysis can run on a worker thread while another thread polls
 * getProgress, getWorkname and isActive and may call stopParse; the fields below carry the state
 * between the steps of one run.
 */
public class PredicateItemMaker implements Runnable {
    /**
     * Shared instance handed out by getInstance; the field is public and the constructor is public
     * too, so separate instances can also exist.
     */
    public static PredicateItemMaker object_ = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PredicateItemMaker getInstance() {
        if(object_ == null) {
            object_ = new PredicateItemMaker();
        }
        return object_;
    }


    public static String OTHER_WORDKEY = "other";
    public static String UNKNOWN_KEY = "未知語";

    /**
     * Values for runMode_: any value other than SIMPLEMODE makes run() build a fresh CheckResult
     * with the enabled check ids and limits, while SIMPLEMODE keeps the CheckResult object already
     * held.
     */
    public static final int SIMPLEMODE = 1;
    public static final int FULLMODE   = 2;

    /**
     * Values for makeMode_: MAKE_MULTIFILE sends run() to runMultiFileMode over targetFiles_, and
     * any other value analyses the single file given to setTargetFile.
     */
    public static final int MAKE_SINGLEFILE = 1;
    public static final int MAKE_MULTIFILE  = 2;

    /**
     * When true, run(), runMultiFileMode, analyzeJumanKnp and checkSubjectAndPredicate print
     * intermediate results to standard output; it starts out true.
     */
    boolean debugMode_ = true;
    /**
     * When true, run() and runMultiFileMode show a completion dialog and then ask where to copy
     * the generated spreadsheet.
     */
    boolean serverMode_ = false;

    /**
     * Time of construction, compared with the current time by isPassedObject.
     */
    private Date createDate_;

    /**
     * Enabled check item ids; doCheck accepts an id when it or its hundreds group is listed, and
     * run() registers every entry with the CheckResult.
     */
    private int[] doCheckFlag_;

    ArrayList<String> parseResult_ = null;
    ArrayList<String> parseResult2_ = null;

    HashMap<String, String> exportItems = new HashMap<String, String>();

    /**
     * Words or regular expressions removed from each line by cutBuzzWord; while it is null, lines
     * pass through unchanged.
     */
    ArrayList<String> buzzWords_;

    ArrayList<String> outOfUnknownWords_;

    ArrayList<String> predicateMergeKey_;
    ArrayList<String> predicateVerbItemKey_;
    ArrayList<String> predicateNounItemKey_;

    HashMap<String, String> kakuSpeech_;

    /**
     * Dependency types that mark a sentence-final phrase; analyzeJumanKnp compares the text after
     * '<係:' with these entries to decide whether a phrase has no target and may be the main
     * predicate.
     */
    ArrayList<String> knpEndTypes_;

    /**
     * One KNPResult per parsed sentence in parser output order, including empty padding entries;
     * checkWithToolResult treats the position in this list plus one as the sentence number.
     */
    ArrayList<KNPResult> outputKnpResult_;

    ArrayList<String> lastCharacters_;
    /**
     * Separators that restart the text being gathered inside a phrase in getBlockWord, so an
     * argument never reaches back past a comma.
     */
    ArrayList<String> commaCharacters_;
    ArrayList<String> itemsPrefix_;


    /**
     * Work-file lines sent to the parse script per run; analyzeJumanKnp also pads outputKnpResult_
     * to a multiple of this value whenever a new chunk's output begins, so with 5, a chunk that
     * yields 3 sentences is followed by 2 empty entries.
     */
    int knpMaxLine_ = 5;

    boolean extractPAS_;

    /**
     * Word pairs that isSameMeans treats as having one meaning; resetDictionary and resetCondition
     * both reload it from the server manager.
     */
    ArrayList<DuplicateMeaningMap> duplicateDictionary_;

    /**
     * Predicate-argument structures gathered by checkPredicateArgument; only resetCondition clears
     * it, so in multi-file mode it holds the results of every file until the single write at the
     * end.
     */
    ArrayList<PredicateArgumentStructure> predicateArguments_;

    /**
     * Log file that receives the parse script's combined output for all chunks of a run;
     * postProcess appends its text to the error dialog when the code is positive.
     */
    File cmdlog_ = null;

    /**
     * Files for runMultiFileMode; setMakeMode sets this to null, so setTargetFiles has to be
     * called after setMakeMode.
     */
    File[] targetFiles_ = null;



    /**
     * Style flags ORed into styleMode_; the punctuation values are separate bits, so a combined
     * value such as STYLE_HYBLID_PUNCTURE1 is 4 | 8 = 12 and STYLE_HYBLID_PUNCTURE3 is 8 | 16 =
     * 24.
     */
    private final static int STYLE_UNKNOWN  = 0;
    private final static int STYLE_DESUMASU = 1;
    private final static int STYLE_DEARU    = 2;
    private final static int STYLE_HYBLID   = 3;
    private final static int STYLE_PUNCTURE = 4;     // 、
    private final static int STYLE_PERIOD   = 8;     // 。
    private final static int STYLE_HALF_PERIOD   = 16;     // .
    private final static int STYLE_HYBLID_PUNCTURE1  = STYLE_PUNCTURE | STYLE_PERIOD;
    private final static int STYLE_HYBLID_PUNCTURE2  = STYLE_PUNCTURE | STYLE_HALF_PERIOD;
    private final static int STYLE_HYBLID_PUNCTURE3  = STYLE_PERIOD | STYLE_HALF_PERIOD;

    /**
     * Number style bits; 96 is 32 | 64, the combination of both number bits, and doPreCheck ORs
     * every nonzero StringUtility.checkNumber result into styleMode_.
     */
    private final static int STYLE_FULL_NUMBER  = 32;
    private final static int STYLE_HALF_NUMBER  = 64;
    private final static int STYLE_HYBLID_NUMBER  = 96;

    /**
     * Depth values returned by isHeadline(String, KNPResult) and stored in HeadlineInfo;
     * changeCheckBlock switches on them, and HEADLINE_NONE (1) means the line is not a headline.
     */
    private final static int HEADLINE_NONE = 1;
    private final static int HEADLINE_CHAPTER = 2;
    private final static int HEADLINE_SECTION = 3;
    private final static int HEADLINE_PARAGRAPH = 4;

    private final static int HEADLINE_ERR_DUPPLICATE = 1;
    private final static int HEADLINE_ERR_SKIP       = 2;

    /**
     * One-based number of the sentence checkWithToolResult is handling; it is compared with
     * headline line numbers and passed as the line of CheckResult targets.
     */
    int lineCounter_;

    boolean isSimpleStyle_ = true;
    int styleMode_ = STYLE_UNKNOWN;
    ArrayList<String> desumasuKeywords_;
    ArrayList<String> dearuKeywords_;

    ArrayList<Integer> sentenceOverLines_;
    ArrayList<Integer> phaseOverLines_;
    ArrayList<Integer> conditionPartOverLines_;
    ArrayList<Integer> referctLines_;
    ArrayList<Integer> hasConstWordLines_;

    ArrayList<String> constWords_;
    ArrayList<String> improperWords_;
    ArrayList<String> colloquialStyles_;

    /**
     * flickWordMap_ holds groups of linked words built from the flick dictionary: each key maps to
     * all words linked to it, and groups that share a linked word are folded under one key.
     */
    ArrayList<String> flickKeywords_;
    HashMap<String, ArrayList<String>> flickWordMap_;

    /**
     * Check limits, overwritten in this order from positions 0 to 8 of an array by
     * setCheckParameters and resetCondition; run() copies them into the CheckResult under fixed
     * label keys.
     */
    int sentenceLimit_ = 100;
    int phaseLimit_ = 50;
    int conditionCasePartLimit_ = 50;
    int conditionTimePartLimit_ = 50;
    int particleLimit_          = 3;
    int particleRepeatLimit_    = 2;
    int kakariCountLimit_       = 5;
    int kakariDistanceLimit_    = 5;
    int maxChartypeLength_      = 10;

    /**
     * Prefixes that checkDoubleNegative counts as negating when the morpheme type is 接頭辞.
     */
    ArrayList<String> negativePrefix_;

    /**
     * Path handed to each CheckResult; it is kept here so a CheckResult created later by
     * initialize gets the same path.
     */
    private String clientFilePath_  = null;
    /**
     * Plain-text file that the analysis reads: the input itself for text files, or the extraction
     * output under the info directory for Office files.
     */
    private File   baseFile_        = null;
    private String baseFileId_      = null;
    private String baseFilePasswd_  = null;
    private String requestId_      = null;

    /**
     * Modification time of the last loaded file; extractStrings returns early when the same file
     * still has this time and force is false.
     */
    private long   loadTime_ ;
    /**
     * File given to setTargetFile; waitLoadOfficeFile checks its extension to decide whether to
     * wait for the location map.
     */
    private File   originalFile_ = null;
    /**
     * Work file of cleaned lines that the parse script reads; doPreCheck stores its line count in
     * cutBuzzwordFileLineNum_, which bounds the chunk loop in analyzeJumanKnp.
     */
    private File   cutBuzzwordFile_ = null;
    int cutBuzzwordFileLineNum_ = 0;
    /**
     * Companion work file holding the same lines before symbol conversion; postProcess deletes it
     * together with the parser outputs.
     */
    private File   showOriginalFile_ = null;

    /**
     * stopFlag_ is set by stopParse from another thread and polled between steps and every 500 ms
     * while the parse script runs; active_ is true while a run is in progress; errorCode_ keeps
     * the last code given to postProcess, 5 for an I/O failure and 6 for an interruption during
     * parsing.
     */
    private boolean stopFlag_ = false;
    private boolean active_ = false;
    private int errorCode_;

    private final static String JUMAN_FILE_PREFIX = "Juman";
    private final static String KNP_FILE_PREFIX = "Knp";

    /**
     * Merged parser outputs for the whole document; run() sets them to null before parsing and
     * postProcess deletes every one that is non-null.
     */
    File jumanfile ;
    File knpfile ;
    File mecabfile ;
    File cabochafile ;

    final static String[] otherCaseKeys_ = {"以外", "ない"};
    final static String[] otherTimeKeys_ = {"それ以外", "これ以外", "その他"};

    /**
     * Unit that decides which headline depths open a new block in changeCheckBlock and
     * makeHeadline, and whether doPreCheck splits a line into sentences at full stops.
     */
    int correctabilityCheckUnit_ = DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_ALL;
    int multiSentenceLineMode_ = DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_NODIVIDE;

    /**
     * Stack of headline texts for the current block: index 0 is the chapter, 1 the section and 2
     * the paragraph, which is the layout makeHeadline reads.
     */
    ArrayList<String> currentHeadline_;
    /**
     * Headline line numbers in the order doPreCheck reaches them; checkSubjectAndPredicate skips
     * those lines and stops scanning at the first larger number.
     */
    ArrayList<Integer> headlineLineNos_;
    /**
     * Headline info keyed by line number; a Word heading found by makeHeadlineInfoFromMSWord
     * replaces what isHeadline stored for the same line.
     */
    HashMap<Integer, HeadlineInfo> allHeadlines_;

    CheckResult checkResult_ = null;

    int runMode_ = FULLMODE;

    int makeMode_ = MAKE_SINGLEFILE;

    /**
     * progress_ runs from 0 to 100 within the current step and workname_ holds the label of that
     * step; both are written by the worker thread and read through the getters.
     */
    private int progress_;
    private String workname_;

    /**
     * Maps work-file lines back to the source document; extractStrings sets it to null, and
     * waitLoadOfficeFile blocks until something such as setMappingTable sets it again.
     */
    LocationMappingTable locationMap_;

    /**
     * Next id for the blank TreeModel added for each empty sentence; each run starts it at 1.
     */
    private int treeModelId_;

    /**
     * Fills the fixed word lists and empty collections; dictionaries are not loaded here, and
     * run() calls resetCondition itself, while cutBuzzWord leaves lines unchanged as long as
     * buzzWords_ is null.
     */
    public PredicateItemMaker() {
        exportItems.put("num", new String(""));

        outOfUnknownWords_ = new ArrayList<String>();
        outOfUnknownWords_.add("　");
        outOfUnknownWords_.add("。");
        outOfUnknownWords_.add("．");
        outOfUnknownWords_.add("，");
        outOfUnknownWords_.add("：");
        predicateMergeKey_ = new ArrayList<String>();
        predicateMergeKey_.add("接頭詞");
        predicateMergeKey_.add("名詞");
        predicateMergeKey_.add("動詞");
        predicateMergeKey_.add("助動詞");
        predicateVerbItemKey_ = new ArrayList<String>();
        predicateVerbItemKey_.add("動詞");
        predicateVerbItemKey_.add("助動詞");
        predicateVerbItemKey_.add("助詞-接続助詞");
        predicateNounItemKey_ = new ArrayList<String>();
        predicateNounItemKey_.add("接頭詞");
        predicateNounItemKey_.add("名詞");
        predicateNounItemKey_.add("助詞-格助詞");
        predicateVerbItemKey_.add("助詞-接続助詞");

        kakuSpeech_ = new HashMap<String, String>();
        kakuSpeech_.put("が", "名詞-ガ格");
        kakuSpeech_.put("ガ", "名詞-ガ格");
        kakuSpeech_.put("を", "名詞-ヲ格");
        kakuSpeech_.put("ヲ", "名詞-ヲ格");
        kakuSpeech_.put("に", "名詞-ニ格");
        kakuSpeech_.put("ニ", "名詞-ニ格");
        kakuSpeech_.put("から", "名詞-カラ格");
        kakuSpeech_.put("カラ", "名詞-カラ格");
        kakuSpeech_.put("へ", "名詞-へ格");
        kakuSpeech_.put("ヘ", "名詞-へ格");
        kakuSpeech_.put("と", "名詞-ト格");
        kakuSpeech_.put("ト", "名詞-ト格");
        kakuSpeech_.put("より", "名詞-ヨリ格");
        kakuSpeech_.put("ヨリ", "名詞-ヨリ格");
        kakuSpeech_.put("まで", "名詞-マデ格");
        kakuSpeech_.put("マデ", "名詞-マデ格");
        kakuSpeech_.put("で", "名詞-デ格");
        kakuSpeech_.put("デ", "名詞-デ格");

        knpEndTypes_ = new ArrayList<String>();
        knpEndTypes_.add("文末");

        outputKnpResult_ = new ArrayList<KNPResult>();

        lastCharacters_ = new ArrayList<String>();
        lastCharacters_.add(".");
        lastCharacters_.add("。");
        lastCharacters_.add("．");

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
        sentenceOverLines_ = new ArrayList<Integer>();
        phaseOverLines_ = new ArrayList<Integer>();
        conditionPartOverLines_ = new ArrayList<Integer>();
        referctLines_ = new ArrayList<Integer>();
        hasConstWordLines_ = new ArrayList<Integer>();

        checkResult_ = new CheckResult();

        desumasuKeywords_ = new ArrayList<String>();
        desumasuKeywords_.add("です");
        desumasuKeywords_.add("ます");
        desumasuKeywords_.add("さい");
        dearuKeywords_ = new ArrayList<String>();
        dearuKeywords_.add("である");
        dearuKeywords_.add("だ");
        dearuKeywords_.add("こと");
        dearuKeywords_.add("する");

        negativePrefix_ = new ArrayList<String>();
        negativePrefix_.add("不");
        negativePrefix_.add("非");
        negativePrefix_.add("未");
        negativePrefix_.add("無");
        negativePrefix_.add("反");
        negativePrefix_.add("異");

        duplicateDictionary_ = new ArrayList<DuplicateMeaningMap>();

        predicateArguments_ = new ArrayList<PredicateArgumentStructure>();

        flickWordMap_ = new HashMap<String, ArrayList<String>>();

        currentHeadline_ = new ArrayList<String>();
        headlineLineNos_ = new ArrayList<Integer>();
        allHeadlines_ = new HashMap<Integer, HeadlineInfo>();

        runMode_ = FULLMODE;

        locationMap_ = null;

        loadTime_ = 0L;

        clientFilePath_ = "";

        createDate_ = new Date();

        // These four lists are declared beside checkSubjectAndPredicate; they are filled here and
        // read by checkPredicateArgument to drop, redirect or require particular case arguments.
        outOfPredicates_ = new ArrayList<String>();
        outOfPredicates_.add("いう");
        outOfPredicates_.add("ただし");
        outOfPredicates_.add("できる");
        outOfPredicates_.add("出来る");
        outOfPredicates_.add("出る");

        noNikakuPredicates_ = new ArrayList<String>();
        noNikakuPredicates_.add("動作する");

        specialWokakuPredicates_ = new ArrayList<String>();
        specialWokakuPredicates_.add("切り替える");

        mustWokakuPredicates_ = new ArrayList<String>();
        mustWokakuPredicates_.add("整合する");

    }

    /**
     * True only when more than msec milliseconds have passed since construction: created at t=1000
     * and asked at t=6000 with 5000 it gives false, at t=6001 it gives true.
     */
    public boolean isPassedObject(long msec) {
        Date nowtime = new Date();
        long difftime = nowtime.getTime() - createDate_.getTime();
        if(difftime > msec) {
            return true;
        }
        return false;
    }

    /**
     * The path is also pushed into the current CheckResult so results already being built carry
     * it.
     */
    public void setClientFilePath(String path) {
        clientFilePath_ = path;
        if(checkResult_ != null) {
            checkResult_.setClientFilePath(path);
        }
    }

    public String getClientFilePath() {
        return clientFilePath_;
    }

    public LocationMappingTable getLocationMap() {
        return locationMap_;
    }

    /**
     * Returns the live list, so callers see and can change the parser results that
     * checkWithToolResult will walk.
     */
    public ArrayList<KNPResult> getKNPResult() {
        return outputKnpResult_;
    }

    /**
     * Reloads every dictionary from the server manager's current selection and rebuilds
     * flickWordMap_ by merging linked-word groups; it also replaces duplicateDictionary_.
     */
    public void resetDictionary() {
        buzzWords_ = DocCheckerServerManager.getSelectedBuzzWordDictionary().getWords();
        constWords_ = DocCheckerServerManager.getSelectedConstWordDictionary().getWords();
        improperWords_ = DocCheckerServerManager.getSelectedImproperWordDictionary().getWords();
        colloquialStyles_ = DocCheckerServerManager.getSelectedColloquialStyleDictionary().getWords();

        DocCheckerMappedDictionary flickWordDictionary = DocCheckerServerManager.getSelectedFlickWordDictionary();
        flickKeywords_ = flickWordDictionary.getWords();
        flickWordMap_.clear();
        Iterator<String> keyiter = flickKeywords_.iterator();
        while(keyiter.hasNext()) {
            String nowkey = keyiter.next();
            String nowval = flickWordDictionary.getValue(nowkey);
            // The value lists linked words separated by commas; an empty value splits into one
            // empty string, which is then added as a linked word.
            String[] valparts = nowval.split(",");
            // A key that already appeared as a linked word of an earlier group joins that group
            // instead of starting a new one, because getFlickKeyword also searches the member
            // lists.
            String existkey = getFlickKeyword(nowkey);
            ArrayList<String> vallist = null;
            if(existkey != null) {
                vallist = flickWordMap_.get(existkey);
            }else {
                vallist = new ArrayList<String>();
                flickWordMap_.put(nowkey, vallist);
            }
            //　あるワードにつながるワードをvallistに追加する．このとき，つながるワードがキーになっている
            //  場合は，これまで見つかったワードを配列に保存しておき，あとでキーにかかる配列に追加する
            boolean[] flg = new boolean[valparts.length];
            // Example: with groups A→[B] and C→[D], key E with value "B,C" creates E→[]; B is
            // added and not flagged, C is added and flagged as a key, and the second pass folds
            // [D] into E and removes C, leaving A→[B] and E→[B,C,D].
            for(int i = 0; i < valparts.length; i++) {
                if(!vallist.contains(valparts[i])) {
                    vallist.add(valparts[i]);
                    if(flickWordMap_.containsKey(valparts[i])) {
                        // つながるワードがキーとして存在する．
                        flg[i] = true;
                    }else {
                        flg[i] = false;
                    }
                }else {
                    flg[i] = false;
                }
            }
            for(int i = 0; i < valparts.length; i++) {

                if(flg[i]) {
                    // キーとして存在するワードの配列をvallistに統合し，そのキーを削除する
                    ArrayList<String> othervallist = flickWordMap_.get(valparts[i]);
                    // The identity test keeps a group from appending itself when a linked word is
                    // the key of the group being filled.
                    if(othervallist != null && othervallist != vallist) {
                        vallist.addAll(othervallist);
                        flickWordMap_.remove(valparts[i]);
                    }
                }
            }

        }
        duplicateDictionary_ = DocCheckerServerManager.getDuplicateDictionary();
    }

    /**
     * These setters replace one dictionary each without touching the others;
     * setFlickWordDictionary also rebuilds the merged groups.
     */
    public void setBuzzWordDictionary(DocCheckerDictionary dict) {
        buzzWords_ = dict.getWords();
    }

    public void setConstWordDictionary(DocCheckerDictionary dict) {
        constWords_ = dict.getWords();
    }

    public void setImproperWordDictionary(DocCheckerDictionary dict) {
        improperWords_ = dict.getWords();
    }

    public void setColloquialStyleDictionary(DocCheckerDictionary dict) {
        colloquialStyles_ = dict.getWords();
    }

    /**
     * Same merge as resetDictionary, but from the given dictionary; duplicateDictionary_ is left
     * as it is.
     */
    public void setFlickWordDictionary(DocCheckerMappedDictionary dict) {
        flickKeywords_ = dict.getWords();
        flickWordMap_.clear();
        Iterator<String> keyiter = flickKeywords_.iterator();
        while(keyiter.hasNext()) {
            String nowkey = keyiter.next();
            String nowval = dict.getValue(nowkey);
            String[] valparts = nowval.split(",");
            String existkey = getFlickKeyword(nowkey);
            ArrayList<String> vallist = null;
            if(existkey != null) {
                vallist = flickWordMap_.get(existkey);
            }else {
                vallist = new ArrayList<String>();
                flickWordMap_.put(nowkey, vallist);
            }
            //　あるワードにつながるワードをvallistに追加する．このとき，つながるワードがキーになっている
            //  場合は，これまで見つかったワードを配列に保存しておき，あとでキーにかかる配列に追加する
            boolean[] flg = new boolean[valparts.length];
            for(int i = 0; i < valparts.length; i++) {
                if(!vallist.contains(valparts[i])) {
                    vallist.add(valparts[i]);
                    if(flickWordMap_.containsKey(valparts[i])) {
                        // つながるワードがキーとして存在する．
                        flg[i] = true;
                    }else {
                        flg[i] = false;
                    }
                }else {
                    flg[i] = false;
                }
            }
            for(int i = 0; i < valparts.length; i++) {

                if(flg[i]) {
                    // キーとして存在するワードの配列をvallistに統合し，そのキーを削除する
                    ArrayList<String> othervallist = flickWordMap_.get(valparts[i]);
                    if(othervallist != null && othervallist != vallist) {
                        vallist.addAll(othervallist);
                        flickWordMap_.remove(valparts[i]);
                    }
                }
            }
        }
    }

    /**
     * run() and runMultiFileMode reload the check items through resetCondition, so a value set
     * here is replaced when a run starts.
     */
    public void setCheckItem(int[] item) {
        doCheckFlag_ = item;
    }

    /**
     * A null array or one with fewer than 11 entries is replaced by the server manager's current
     * limits; positions 0 to 10 fill the fields in the order below, and resetCondition overwrites
     * them again at the start of a run.
     */
    public void setCheckParameters(int[] item) {
        int[] values = item;
        if(item == null || item.length < 11) {
            values = DocCheckerServerManager.getCurrentModeCheckLimits();
        }
        sentenceLimit_ = values[0];
        phaseLimit_ = values[1];
        conditionCasePartLimit_ = values[2];
        conditionTimePartLimit_ = values[3];
        particleLimit_          = values[4];
        particleRepeatLimit_    = values[5];
        kakariCountLimit_       = values[6];
        kakariDistanceLimit_    = values[7];
        maxChartypeLength_      = values[8];
        correctabilityCheckUnit_ = values[9];
        multiSentenceLineMode_  = values[10];
    }

    /**
     * Reloads check items, limits and the duplicate dictionary from the server manager's current
     * mode and clears headline and predicate state; the limits array must hold at least 11
     * entries, and both run paths call this first.
     */
    public void resetCondition() {

        doCheckFlag_ = DocCheckerServerManager.getCurrentModeCheckItems();

        int[] values = DocCheckerServerManager.getCurrentModeCheckLimits();
        sentenceLimit_ = values[0];
        phaseLimit_ = values[1];
        conditionCasePartLimit_ = values[2];
        conditionTimePartLimit_ = values[3];
        particleLimit_          = values[4];
        particleRepeatLimit_    = values[5];
        kakariCountLimit_       = values[6];
        kakariDistanceLimit_    = values[7];
        maxChartypeLength_      = values[8];

        correctabilityCheckUnit_ = values[9];
        multiSentenceLineMode_  = values[10];

        duplicateDictionary_ = DocCheckerServerManager.getDuplicateDictionary();

        currentHeadline_.clear();
        headlineLineNos_.clear();
        allHeadlines_.clear();

        extractPAS_ = false;

        predicateArguments_.clear();
    }

    /**
     * For Word input, asks the location map about the source paragraph of a work-file line; when
     * three strings come back and the second equals the paragraph-heading label, the line becomes
     * a headline whose depth is the number of dot-separated pieces of the first string, so "2.1"
     * stores depth 2.
     */
    private void makeHeadlineInfoFromMSWord(int lineNo, String str, String keyword) {
        String[] titles = locationMap_.getOriginalPartInfo(lineNo);
        if(titles == null || titles.length != 3) return;

        if(titles[1].equals(keyword)) {
            try{
                Integer nowval = Integer.valueOf(lineNo);
                // 見出し情報追加
                String[] parts = titles[0].split("\\.");
                headlineLineNos_.add(nowval);
                allHeadlines_.put(nowval, new HeadlineInfo(str, parts.length));
            }catch(Exception de) {
            }
        }
    }

    /**
     * Returns the group key for a word: the word itself when it is a key, else the first key in
     * HashMap iteration order whose list contains it, or null when no group holds it.
     */
    private String getFlickKeyword(String targetword) {
        if(flickWordMap_.containsKey(targetword)) {
            return targetword;
        }
        Iterator<String> keyiter = flickWordMap_.keySet().iterator();
        while(keyiter.hasNext()) {
            String nowkey = keyiter.next();
            ArrayList<String> nowval = flickWordMap_.get(nowkey);
            if(nowval.contains(targetword)) {
                return nowkey;
            }
        }
        return null;
    }

    /**
     * Example: key 401 gives keyparent 400, so an array holding 400 or 401 enables it, while an
     * array holding only 402 does not.
     */
    private boolean doCheck(int key) {
        int keyparent = key / 100 * 100;
        for(int i = 0; i < doCheckFlag_.length; i++) {
            if(doCheckFlag_[i] == keyparent || doCheckFlag_[i] == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Files for runMultiFileMode; set them after setMakeMode, which clears this field.
     */
    public void setTargetFiles(File[] targetfile) {
        targetFiles_ = targetfile;
    }

    /**
     * Loads with id 1 and force true, so an Office file is extracted again even if it was loaded
     * before.
     */
    public boolean setTargetFile(String targetfileid, File targetfile) {
        return this.setTargetFile(targetfileid, targetfile, 1L, true);
    }

    public boolean setTargetFile(String targetfileid, File targetfile, long id) {
        return this.setTargetFile(targetfileid, targetfile, id, true);
    }

    /*
     ******************************************************************************
     * <P> 機能     ： 解析対象ファイルを設定する</P>
     * <P> パタン   ： public</P>
     * <P> 引数     ： String targetfileid |I| 対象ファイルID</P>
     * <P> 　       ： File targetfile      |I| 述語項構造アイテムのもとになるファイル</P>
     * <P> 　        ： long id              |I| idを持っていたほうがいいときにセット</P>
     * <P> 　        ： boolean force        |I| 強制処理フラグ（キャッシュを保持していても処理を実行）</P>
     * <P> 戻り値 　： boolean パラメータチェックに問題なければtrue</P>
     ******************************************************************************
     */
    public boolean setTargetFile(String targetfileid, File targetfile, long id, boolean force) {
        // Extensions are matched case-sensitively on the name; every other file is treated as
        // plain text and used directly as baseFile_ with a text-file location map.
        if (targetfile.getName().endsWith(".docx") || targetfile.getName().endsWith(".xlsx")
                || targetfile.getName().endsWith(".xlsm")) {
            // For Office files this only starts the extraction thread, so true means extraction
            // began, not that it finished.
            if (extractStrings(targetfile, id, force) == false) {
                return false;
            }
        } else {
            originalFile_ = targetfile;
            locationMap_ = new TextFileMappingTable(targetfile);
            locationMap_.setCheckFile(targetfile);
            baseFile_ = targetfile;

            if (targetfile == null) {
                loadTime_ = 0L;
            } else {
                loadTime_ = targetfile.lastModified();
            }
        }
        // The id is stored for both kinds of input, before any asynchronous extraction has
        // finished.
        baseFileId_ = targetfileid;
        return true;
    }

    public void setBaseFilePassword(String passwd) {
        baseFilePasswd_ = passwd;
    }

    public String getBaseFilePassword() {
        return baseFilePasswd_;
    }


/*
 ******************************************************************************
 * <P> 機能     ： Officeファイルからテキストを抽出する</P>
 * <P> パタン   ： private</P>
 * <P> 引数     ： File targetfile            |I| 解析対象ファイル</P>
 * <P> 　                  ： long id                  |I| idを持っていたほうがいいときにセット</P>
 * <P> 　                  ： boolean force            |I| 強制処理フラグ（キャッシュを保持していても処理を実行）</P>
 * <P> 戻り値 　： boolean パラメータチェックに問題なければtrue</P>
 ******************************************************************************
 */
    private boolean extractStrings(File targetfile, long id, boolean force) {

        // Without force, loading the same file again with an unchanged modification time keeps the
        // current extraction and returns at once.
        if(!force) {
            if(originalFile_ != null && originalFile_.equals(targetfile)) {
                long modtime = targetfile.lastModified();
                File workfile = new File(targetfile.getAbsolutePath());
                workfile.lastModified();
                if(modtime == loadTime_) {
                    return true;
                }
            }
        }

        // Recorded before extraction so the cache test above compares against this load.
        loadTime_ = targetfile.lastModified();

        // Clearing the map is what makes waitLoadOfficeFile block until the new extraction
        // provides one.
        locationMap_ = null;

        // The extracted text goes to "<name>_extOfficeText.txt" under the info directory, so
        // spec.docx becomes spec.docx_extOfficeText.txt and files with the same name from
        // different folders share this path.
        StringBuilder fname = new StringBuilder();
        fname.append(targetfile.getName());
        fname.append("_");
        fname.append("extOfficeText.txt");

        File workdir = new File(Global.getInfoDir(), "extractfiles");
        // mkdir creates only the last folder, so the info directory itself must already exist.
        if(!workdir.exists()) {
            workdir.mkdir();
        }

        baseFile_ = new File(workdir, fname.toString());

        originalFile_ = targetfile;

        // .docx goes to the Word wrapper and the other accepted names (.xlsx, .xlsm) to the Excel
        // wrapper; each runs on its own thread with this object and the stored password, and this
        // method returns without waiting.
        if(targetfile.getName().endsWith(".docx")) {
            MSWordWrapper wrapper = new MSWordWrapper();
            wrapper.setFile(targetfile, baseFile_);
            wrapper.setNeedInitialize(true);
            wrapper.setPredicateItemMaker(this);
            wrapper.setPassword(baseFilePasswd_);
            Thread pt = new Thread(wrapper);
            pt.start();
        }else {
            MSExcelWrapper wrapper = new MSExcelWrapper();
            wrapper.setFile(targetfile, baseFile_);
            wrapper.setNeedInitialize(true);
            wrapper.setPredicateItemMaker(this);
            wrapper.setPassword(baseFilePasswd_);
            Thread pt = new Thread(wrapper);
            pt.start();
        }
        return true;
    }

    /**
     * Deletes the work files of the run, records the code and clears active_; because active_
     * becomes false here, run() stops after analyzeJumanKnp whenever parsing ended through this
     * method, and a positive code also shows an error dialog that includes the parse script log.
     */
    private void postProcess(int errorCode) {
        if(jumanfile != null) {
            FileUtility.deleteAll(jumanfile);
        }
        if(knpfile != null) {
            FileUtility.deleteAll(knpfile);
        }
        if(mecabfile != null) {
            FileUtility.deleteAll(mecabfile);
        }
        if(cabochafile != null) {
            FileUtility.deleteAll(cabochafile);
        }
        if(cutBuzzwordFile_ != null) {
            FileUtility.deleteAll(cutBuzzwordFile_);
        }
        if(showOriginalFile_ != null) {
            FileUtility.deleteAll(showOriginalFile_);
        }
        errorCode_ = errorCode;

        active_ = false;

        if(errorCode > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("Error code:");
            builder.append(errorCode_).append("\n");
            builder.append(Resource.getInstance().getMessage("cardionCheckRes.commandError2")).append("\n");
            if(cmdlog_ != null) {
                builder.append(this.loadLog());
            }
            builder.append("</html>");
            // Every newline, including those inside the log text, becomes <br> so the dialog shows
            // separate lines within the html wrapper.
            String msgbase = builder.toString().replaceAll("\n", "<br>");
            MessageDialog.showMessage(DocCheckerServerManager.getMainFrame(), msgbase);
        }
    }

    /**
     * Only sets the flag; the worker sees it at its next check, within about 500 ms while the
     * parse script is running.
     */
    public void stopParse() {
        stopFlag_ = true;
    }

    public boolean isActive() {
        return active_;
    }

    public void setMode(int mode) {
        runMode_ = mode;
    }

    /**
     * Switching mode discards any earlier file list, so setTargetFiles must follow this call.
     */
    public void setMakeMode(int mode) {
        targetFiles_ = null;
        makeMode_ = mode;
    }

    /**
     * Polls every 500 ms until locationMap_ is non-null, but only for .docx, .xlsx and .xlsm;
     * there is no time limit and the stop flag is not checked, and originalFile_ must be set
     * whenever the map is null.
     */
    private void waitLoadOfficeFile() {
        if(locationMap_ == null) {
            if(originalFile_.getName().endsWith(".docx")) {
                while(locationMap_ == null) {
                    try {
                        Thread.sleep(500L);
                    }catch(Exception se){}
                }
            }else if(originalFile_.getName().endsWith(".xlsx") || originalFile_.getName().endsWith(".xlsm")) {
                while(locationMap_ == null) {
                    try {
                        Thread.sleep(500L);
                    }catch(Exception se){}
                }
            }
        }
    }

    public String getBaseFileId() {
        return baseFileId_;
    }

    public File getBaseFile() {
        return baseFile_;
    }

    public File getShowOriginalFile() {
        return showOriginalFile_;
    }

    /**
     * Builds the two work files and the line and character counts from baseFile_ outside a run,
     * reporting problems in dialogs; it does nothing while the location map is still null, and it
     * does not record headlines.
     */
    public void initialize() {
        if(locationMap_ == null) return;
        resetCondition();
        checkResult_ = new CheckResult();
        checkResult_.setClientFilePath(clientFilePath_);

        String filename = baseFile_.getName();
        // Work files go to the tmp folder under the working directory; this method does not create
        // that folder, while analyzeJumanKnp does.
        File workdir = new File(System.getProperty("user.dir"), "tmp");

        cutBuzzwordFile_ = new File(workdir, "nobuzz"+filename);
        showOriginalFile_ = new File(workdir, "nobuzz2"+filename);

        Resource res = Resource.getInstance();

        // nullLineCounter counts empty sentences so the stored line count leaves them out: 10
        // sentences with 2 empty ones give 8.
        int lineCounter = 0;
        int charCounter = 0;
        int nullLineCounter = 0;

        try {
            if(!FileUtility.exists(baseFile_)) {
                MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
                          res.getMessage("cardionCheckRes.noBaseFile", baseFile_.getAbsolutePath()));
                return;
            }
            if(!FileUtility.canRead(baseFile_)) {
                MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
                          res.getMessage("cardionCheckRes.noBaseFilePermission", baseFile_.getAbsolutePath()));
                return;
            }
            String outencode = Global.getFileEncode();
            InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(baseFile_),
                                                  Global.getFileEncode());
            OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(cutBuzzwordFile_),
                                                      outencode);
            OutputStreamWriter oswriter2 = new OutputStreamWriter(FileUtility.createOutputStream(showOriginalFile_),
                                                       outencode);
            BufferedReader  br = new BufferedReader(isreader);
            BufferedWriter  bw = new BufferedWriter(oswriter);
            BufferedWriter  bw2 = new BufferedWriter(oswriter2);

            String linedata = null;
            while((linedata = br.readLine()) != null) {
                lineCounter++;
                ArrayList<String> sentences = new ArrayList<String>();
                // In divide mode one physical line can become several work-file lines, and each is
                // counted and written separately.
                if(multiSentenceLineMode_ == DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_DIVIDE) {
                   divideSentence(linedata, sentences);
                }else {
                    sentences.add(linedata);
                }

                Iterator<String> siter = sentences.iterator();
                while(siter.hasNext()) {
                    linedata = siter.next();
                    charCounter += linedata.length();
                    if(linedata.length() > 0) {
                        // Empty sentences skip buzzword removal but are still written, so each
                        // sentence keeps its own line in both work files.
                        linedata = cutBuzzWord(linedata);
                   }else {
                       nullLineCounter++;
                   }

                   // linedata2 keeps the text after buzzword removal but before space and symbol
                   // conversion, for the companion file.
                   String linedata2 = linedata;
                   // Spaces and tabs become full-width before resetAllSignedCharsLine, which then
                   // sees no half-width space in ordinary lines.
                   linedata = linedata.replaceAll("[ \t]+", "　");   // 空白とタブを全角スペースに変換
                   linedata = resetAllSignedCharsLine(linedata);

                   bw.write(linedata, 0, linedata.length());
                   bw.newLine();
                   bw2.write(linedata2, 0, linedata2.length());
                   bw2.newLine();
                   bw.flush();
                   bw2.flush();
                }
            }

            br.close();
            bw.close();
            bw2.close();

        }catch(Exception e) {
            MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
                                                res.getMessage("cardionCheckRes.fileIoError",  baseFile_.getAbsolutePath()));
        }
        checkResult_.setLineNum(lineCounter - nullLineCounter);
        checkResult_.setCharacterNum(charCounter);

        checkResult_.setLocationMappingTable(locationMap_);

     }

    /**
     * Splits after each 。, ． or half-width ｡, keeping the stop with its sentence; trailing text
     * without a stop becomes a last sentence, and an empty input yields one empty entry, so
     * "AB。CD" gives ["AB。", "CD"].
     */
    private void divideSentence(String inputstring, ArrayList<String> result) {
        result.clear();
        if(inputstring.length() == 0) {
            result.add(inputstring);
            return;
        }

        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < inputstring.length(); i++) {
            char nowchar = inputstring.charAt(i);
            builder.append(nowchar);
            if(nowchar == '。' || nowchar == '．' || nowchar == '｡') {
                result.add(builder.toString());
                builder = new StringBuilder();
            }
         }
        if(builder.length() > 0) {
            // 句点で終わっていない場合は追加
            result.add(builder.toString());
        }
    }

    /**
     * Publishes the location map; setting it ends the wait in waitLoadOfficeFile on the worker
     * thread.
     */
    public void setMappingTable(LocationMappingTable maptbl) {
        locationMap_ = maptbl;
    }

    public void setRequestId(String id) {
        requestId_ = id;
     }

     public String getRequestId() {
         return requestId_;
     }

     public void setServerMode(boolean mode) {
         serverMode_ = mode;
     }

    /**
     * Single-file pipeline: reset conditions, wait for extraction, prepare the CheckResult,
     * pre-check into work files, parse, walk the sentences and write the spreadsheet; every early
     * return clears active_, except the one after parsing, where postProcess has already done so.
     */
    @Override
    public void run() {
        if(makeMode_ == MAKE_MULTIFILE) {
            runMultiFileMode();
            return;
        }

        // Cleared at the start so a stop requested for an earlier run does not cancel this one.
        stopFlag_ = false;

        active_ = true;

        Resource res = Resource.getInstance();

        progress_ = 0;

        treeModelId_ = 1;

        workname_ = Resource.getInstance().getLabel("checkResultDlg.initializing");
        resetCondition();
        if(stopFlag_) {
            active_ = false;
            return;
        }

        // ファイルが読み込まれたか待機する．
        waitLoadOfficeFile();

        outputKnpResult_.clear();
        errorCode_ = 0;

        // In SIMPLEMODE the existing CheckResult keeps its items and limits; only the accept date
        // and location map below are updated.
        if(runMode_ != SIMPLEMODE) {
            checkResult_ = new CheckResult();
            for(int i = 0; i < doCheckFlag_.length; i++) {
                checkResult_.addCheckItemId(doCheckFlag_[i]);
            }

            // The limits are copied under fixed label keys so the result records the thresholds it
            // was produced with.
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
            checkResult_.setCheckLimits(limits);
        }

        checkResult_.setAcceptDate(new Date());

        checkResult_.setLocationMappingTable(locationMap_);
        // doPreCheck returns false only when the input is missing or unreadable; read errors are
        // logged into the CheckResult and the run goes on with what was written.
        if(!doPreCheck()) {
            active_ = false;
            return;
        }

        jumanfile = null;
        knpfile = null;
        mecabfile = null;
        cabochafile = null;

        workname_ = Resource.getInstance().getLabel("checkResultDlg.parsingNow");
        progress_ = 0;

        extractPAS_ = true;

        analyzeJumanKnp();

        // A stop during parsing discards everything collected in the CheckResult.
        if(stopFlag_) {
            checkResult_.clear();
            active_ = false;
            return;
        }

        progress_ = 100;

        // postProcess clears active_ when parsing was stopped or failed, which ends the run here.
        if(!active_) return;

        checkWithToolResult();

        if(debugMode_) {
            System.out.println(" ----- dump all CheckResult -----");
            checkResult_.dump();
            System.out.println(" ----- dump all CheckResult end -----");
        }

        // 述語項構造アイテムをファイル出力する
        writePredicateArgumentStructureToFile();

        // In server mode the user is told the extraction finished and may copy the generated
        // spreadsheet elsewhere.
        if(serverMode_) {
            MessageDialog.showMessage(DocCheckerServerManager.getMainFrame(),
                                res.getMessage("finishMakePredicateItems"));
            this.saveLocalFile();
        }
        active_ = false;
    }

    /**
     * Applies the run() pipeline to each entry of targetFiles_ in turn, loading each with the
     * fixed id "test1" and force true; predicate structures from all files accumulate and are
     * written once after the loop, and a failed pre-check or a stop on any file ends the whole run
     * before that write.
     */
    private void runMultiFileMode() {
        if(targetFiles_ == null) return;

        stopFlag_ = false;

        active_ = true;

        Resource res = Resource.getInstance();

        progress_ = 0;

        treeModelId_ = 1;

        workname_ = Resource.getInstance().getLabel("checkResultDlg.initializing");
        resetCondition();
        if(stopFlag_) {
            active_ = false;
            return;
        }

        // force true makes every Office file be extracted again, even one just processed.
        for(int ti = 0; ti < targetFiles_.length; ti++) {
            setTargetFile("test1", targetFiles_[ti], 1L, true);

            // Headline state belongs to one file, so it is cleared per file; predicateArguments_
            // is not cleared here, so earlier files' results stay.
            currentHeadline_.clear();
            headlineLineNos_.clear();
            allHeadlines_.clear();

            // ファイルが読み込まれたか待機する．
            waitLoadOfficeFile();

            outputKnpResult_.clear();
            errorCode_ = 0;

            if(runMode_ != SIMPLEMODE) {
                checkResult_ = new CheckResult();
                for(int i = 0; i < doCheckFlag_.length; i++) {
                    checkResult_.addCheckItemId(doCheckFlag_[i]);
                }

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
                checkResult_.setCheckLimits(limits);
            }

            checkResult_.setAcceptDate(new Date());

            checkResult_.setLocationMappingTable(locationMap_);
            if(!doPreCheck()) {
                active_ = false;
                return;
            }

            jumanfile = null;
            knpfile = null;
            mecabfile = null;
            cabochafile = null;

            workname_ = Resource.getInstance().getLabel("checkResultDlg.parsingNow");
            progress_ = 0;

            extractPAS_ = true;

            analyzeJumanKnp();

            if(stopFlag_) {
                checkResult_.clear();
                active_ = false;
                return;
            }

            progress_ = 100;

            if(!active_) return;

            checkWithToolResult();

            // checkWithToolResult ends with postProcess, which clears active_; it is set again so
            // the next file's "!active_" test passes.
            active_ = true;

            if(debugMode_) {
                System.out.println(" ----- dump all CheckResult -----");
                checkResult_.dump();
                System.out.println(" ----- dump all CheckResult end -----");
            }
        }

        // 述語項構造アイテムをファイル出力する
        writePredicateArgumentStructureToFile();

        if(serverMode_) {
            MessageDialog.showMessage(DocCheckerServerManager.getMainFrame(),
                                res.getMessage("finishMakePredicateItems"));
            this.saveLocalFile();
        }
        active_ = false;
    }

    /**
     * Copies the temporary spreadsheet to a file the user picks, proposing ThesaurusData.xlsx in
     * the last export folder; cancelling the dialog copies nothing.
     */
    private void saveLocalFile() {
        CFileChooserDialog fdiag = DocCheckerServerManager.getExportFileChooser();

        DocCheckerServerManager.getMainFrame();

        fdiag.setFileExtension("xlsx");
        if(DocCheckerServerManager.getExportDirectory() != null)
            fdiag.setDirectory(DocCheckerServerManager.getExportDirectory());

        fdiag.setInitialFileName("ThesaurusData.xlsx");
        if (fdiag.showDialog() == false) {
            return ;
        }

        File selfile = fdiag.getFile();
        if(selfile != null) {
            // The chosen folder becomes the starting folder of the next export dialog.
            DocCheckerServerManager.setExportDirectory(selfile.getParentFile());
        }

        File madefile = DocCheckerServerManager.getPredicateItemDefinedTemporaryFile();

        FileUtility.copy(madefile, selfile);
    }

    /**
     * Runs the external parse script chunk by chunk over the cleaned work file, appends each
     * chunk's two outputs to jumanfile and knpfile, then reads knpfile to rebuild outputKnpResult_
     * as one KNPResult of KNPParts phrases per sentence; stop requests and I/O failures end it
     * through postProcess.
     */
    private void analyzeJumanKnp() {

        Resource res = Resource.getInstance();

        StringBuilder progmsg = new StringBuilder();
        progmsg.append(res.getLabel("checkResultDlg.parsingNow"));
        progmsg.length();

        // Output names derive from the work file name: nobuzzspec.txt gives jumannobuzzspec.txt
        // and knpnobuzzspec.txt in the same tmp folder.
        String filename = cutBuzzwordFile_.getName();
        File workdir = new File(System.getProperty("user.dir"), "tmp");
        if(!FileUtility.exists(workdir)) {
            workdir.mkdir();
        }

        jumanfile  = new File(workdir, "juman"+filename);
        knpfile    = new File(workdir, "knp"+filename);
        File cmdroot = new File(System.getProperty("user.dir"));

        // The script is parse.bat in the working directory, or parse.sh on Mac, and receives its
        // own folder, the chunk input file and the two chunk output paths as arguments.
        File jumancmd   = new File(cmdroot, "parse.bat");

        if(Global.isMac()) {
            jumancmd = new File(cmdroot, "parse.sh");
        }

        // Old merged outputs are deleted first because conCatFile only appends.
        if(jumanfile != null) {
            FileUtility.deleteAll(jumanfile);
        }
        if(knpfile != null) {
            FileUtility.deleteAll(knpfile);
        }

        File inppartsfile    = new File(workdir, "inpparts"+filename);
        File jumanpartsfile    = new File(workdir, "jumanparts"+filename);
        File knppartsfile   = new File(workdir, "knpparts"+filename);

        if(jumanpartsfile != null) {
            FileUtility.deleteAll(jumanpartsfile);
        }
        if(knppartsfile != null) {
            FileUtility.deleteAll(knppartsfile);
        }

        // keyline is the number of chunks: 23 lines at 5 per chunk give 4, so each finished chunk
        // adds 25; with fewer than 5 lines keyline is 0 and progress counts EOS lines against the
        // line count instead, so 2 of 4 gives 50.
        int keyline = cutBuzzwordFileLineNum_ / knpMaxLine_;
        float progressunit = 100;
        if(keyline != 0) {
            progressunit = (float)(100.0 / keyline);
            if(progressunit == 0) {
                progressunit = 1;
            }
        }else {
            progressunit = cutBuzzwordFileLineNum_;
        }

        // The log is recreated for each run, and every chunk's script output is appended to it.
        cmdlog_ = new File(cmdroot, "baseParseCmd.log");
        if(FileUtility.exists(cmdlog_)) {
            FileUtility.deleteAll(cmdlog_);
        }

        int loopcount = 0;
        ProcessBuilder jumanprocbuilder;
        Process jumanproc;

        DocCheckerServerManager.getMainFrame();

        int lastLine = 0;

        // Each pass copies the next knpMaxLine_ lines into inppartsfile and runs the script once;
        // copyNoBuzzFile returns the line reached (or 99999 when the file is shorter than
        // expected), which ends the loop once it reaches the work file's line count.
        while(lastLine < cutBuzzwordFileLineNum_) {
            int progCounter = 0;
            try {
                lastLine = this.copyNoBuzzFile(cutBuzzwordFile_, inppartsfile, lastLine);

                jumanprocbuilder = new ProcessBuilder(FileUtility.getAbsolutePath(jumancmd),
                                                   FileUtility.getAbsolutePath(cmdroot),
                                                   FileUtility.getAbsolutePath(inppartsfile),
                                                   FileUtility.getAbsolutePath(jumanpartsfile),
                                                   FileUtility.getAbsolutePath(knppartsfile));


                // stderr is merged into stdout and both are appended to the log, so the script's
                // output is kept for the error dialog in postProcess.
                jumanprocbuilder.redirectErrorStream(true);
                jumanprocbuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(cmdlog_));

                jumanproc = jumanprocbuilder.start();

                boolean endflg = false;
                // exitValue throws IllegalThreadStateException while the script still runs, so the
                // loop polls every 500 ms until it returns.
                while(!endflg) {
                    try {
                        jumanproc.exitValue();
                        endflg = true;
                        jumanproc.getErrorStream().close();
                        jumanproc.getInputStream().close();
                        jumanproc.getOutputStream().close();
                    }catch(IllegalThreadStateException de) {
                    }
                    if(!endflg) {
                        if(keyline == 0) {
                            int finishnum = this.countEOSLines(knppartsfile);
                            progress_ = (int)(finishnum * 100 / progressunit);
                        }else {
                            progress_ = (int)(progressunit * loopcount);
                        }

                        // Capped at 99 so the value only reaches 100 after all chunks are done.
                        if(progress_ >= 100) {
                            progress_ = 99;
                        }
                        Thread.sleep(500L);

                        // On a stop the script is destroyed; on Windows taskkill /F /IM then ends
                        // every process with the image name knp.exe, whether or not this run
                        // started it.
                        if(stopFlag_) {
                            jumanproc.getErrorStream().close();
                            jumanproc.getInputStream().close();
                            jumanproc.getOutputStream().close();
                            jumanproc.destroy();
                            if(Global.isWindows()) {
                                new File(cmdroot, "knp.exe");
                                String[] killcmd = new String[4];
                                killcmd[0] = "taskkill";
                                killcmd[1] = "/F";
                                killcmd[2] = "/IM";
                                killcmd[3] = "knp.exe";
                                Runtime.getRuntime().exec(killcmd);
                             }
                            // postProcess(0) deletes the merged outputs and clears active_ without
                            // an error dialog; the chunk files are removed here.
                            this.postProcess(0);
                            FileUtility.deleteAll(jumanpartsfile);
                            FileUtility.deleteAll(knppartsfile);
                            FileUtility.deleteAll(inppartsfile);
                            return;
                        }
                    }
                }
                jumanproc.getErrorStream().close();
                jumanproc.getInputStream().close();
                jumanproc.getOutputStream().close();

                // Each finished chunk's outputs are appended to the document-wide files, keeping
                // chunk order.
                conCatFile(jumanpartsfile, jumanfile);
                conCatFile(knppartsfile, knpfile);
                loopcount++;
            }catch(IOException ioe) {
                stopParse();
                this.postProcess(5);
                FileUtility.deleteAll(jumanpartsfile);
                FileUtility.deleteAll(knppartsfile);
                FileUtility.deleteAll(inppartsfile);
                return;
            }catch(InterruptedException ie) {
                stopParse();
                this.postProcess(6);
                FileUtility.deleteAll(jumanpartsfile);
                FileUtility.deleteAll(knppartsfile);
                FileUtility.deleteAll(inppartsfile);
                return;
            }
        }
        FileUtility.deleteAll(jumanpartsfile);
        FileUtility.deleteAll(knppartsfile);
        FileUtility.deleteAll(inppartsfile);

        if(stopFlag_) {
            this.postProcess(0);
            return;
        }

        workname_ = res.getLabel("checkResultDlg.extractUWNow");
        progress_ = 0;

        int linenum = FileUtility.getLineNumber(jumanfile);
        if(linenum == 0) {
             linenum = 1;
        }

        workname_ = res.getLabel("checkResultDlg.checkingStep1Now");
        progress_ = 0;

        // The number of lines in knpfile is the divisor for reading progress; an empty file counts
        // as 1 so the division below never divides by zero.
        linenum = FileUtility.getLineNumber(knpfile);
        if(linenum == 0) {
             linenum = 1;
        }

        // Markers inside the feature field of a phrase line: the dependency type follows '<係:' and
        // the case chosen by case analysis follows '<解析格:'.
        String kakuKey = "<係:";
        String parseKakuKey = "<解析格:";
        try {
            InputStreamReader isreader;
            // On Mac the parser output is read as UTF-8; elsewhere the platform default charset is
            // used.
            if(Global.isMac()) {
                isreader = new InputStreamReader(FileUtility.createInputStream(knpfile), "UTF-8");
           }else {
               isreader = new InputStreamReader(new FileInputStream(knpfile));
           }
           BufferedReader reader = new BufferedReader(isreader);

           int linecount = 0;
           String readstr = null;

           int nowindex = 0;

           KNPResult nowres = null;
           KNPParts nowpart = null;
           boolean needMyIndex = false;

           String ENDOF_LINE = System.getProperty("line.separator");
           while((readstr = reader.readLine()) != null) {
               linecount++;
               progress_ = (int)(linecount * 100 / linenum);

               // 'S-ID:1 ' is taken as the start of a new chunk's output, and padding to a
               // multiple of knpMaxLine_ puts it on a chunk boundary; the trailing space keeps
               // S-ID:10 or S-ID:11 from matching.
               if(readstr.startsWith("# ")) {
                   if(readstr.contains("S-ID:1 ")) {
                       // S-ID:1のときは，knpMaxLine_行単位に揃うよう
                       //   Nullデータを追加する
                       int makenum = outputKnpResult_.size();
                       int amari = makenum % knpMaxLine_;
                       if(amari != 0) {
                           for(int i = amari; i < knpMaxLine_; i++) {
                               KNPResult nullres = new KNPResult();
                               outputKnpResult_.add(nullres);
                           }
                       }
                   }
                   continue;
               }
               // EOS closes a sentence: an open phrase is attached and the sentence is stored, and
               // an EOS with nothing collected still stores an empty KNPResult so the empty
               // sentence keeps its position.
               if(readstr.startsWith("EOS")) {
                   if(nowpart != null) {
                       if(nowres == null) {
                           nowres = new KNPResult();
                       }
                       nowres.addPart(nowpart);
                       nowpart = null;
                   }
                   if(nowres != null) {
                       outputKnpResult_.add(nowres);
                       nowres = null;
                   }else {
                       KNPResult nullres = new KNPResult();
                       outputKnpResult_.add(nullres);
                   }
                   nowindex = 0;
                   continue;
               }

               // Input spaces were converted to full-width by resetAllSignedCharsLine, so a
               // half-width space here separates fields.
               String[] parts = readstr.split(" ");

               String headkey1 = StringUtility.trimWithMultiSpace(parts[0]);

               // '* ' starts a new phrase; any open phrase is attached first, and a sentence
               // object is created if none is open.
               if(readstr.startsWith("* ")) {
                   if(nowres == null) {
                       nowres = new KNPResult();
                   }
                   if(nowpart != null) {
                       nowres.addPart(nowpart);
                       nowpart = null;
                   }
                   // parts[1] is the target index with a one-letter type suffix: '3D' gives index
                   // 3 and type D, '-1D' gives -1 and D; a one-character field leaves indexval
                   // empty and the whole field is parsed.
                   String indexval = parts[1].substring(0, parts[1].length() - 1);

                   int kindex = -1;
                   if(indexval == null || indexval.length() == 0) {
                        try {
                            kindex = Integer.parseInt(parts[1]);
                        }catch(Exception e) {
                        }
                   }else {
                       try {
                           kindex = Integer.parseInt(indexval);
                       }catch(Exception e) {
                      }
                   }
                   char ktype = 'D';
                   ktype = parts[1].charAt(parts[1].length() - 1);
                   String nowtype = "";
                   int pos = parts[2].indexOf(kakuKey);
                   if(pos >= 0) {
                       nowtype = this.getKNPKakuType(parts[2].substring(pos + kakuKey.length()));
                   }

                   // 文末の場合
                   boolean isPredicate = false;
                   // A sentence-final phrase gets no target (-1) and counts as a predicate unless
                   // it carries <体言止> or <体言>.
                   if(knpEndTypes_.contains(nowtype)) {
                       kindex = -1;
                       if(!parts[2].contains("<体言止>")) {
                           isPredicate = true; // 体言止めの場合は文末であっても述語ではない
                       }
                       if(parts[2].contains("<体言>")) {
                           isPredicate = false;
                       }
                   }
                   // needMyIndex asks the following '+ ' lines to settle this phrase's case type
                   // and predicate flag.
                   needMyIndex = true;
                   nowpart = new KNPParts("", null, nowtype, kindex, ktype, parts[2], "", "");
                   nowpart.setMyIndex(nowindex);
                   nowpart.setPredicate(isPredicate);

                   // 並列のチェック
                   if(parts[2].contains("並キ:名")) {
                        nowpart.setIsParallel(true);
                   }
                   nowindex++;
               }else if(readstr.startsWith("+ ")) {
                   if(needMyIndex) {
                       if(nowpart != null) {
                           String indexval = parts[1].substring(0, parts[1].length() - 1);

                           int kindex = -1;
                           try {
                               kindex = Integer.parseInt(indexval);
                           }catch(Exception e) {
                          }
                          if(nowpart.getType().equals("未格")) {
                              String nowtype = null;
                              int pos = parts[2].indexOf(parseKakuKey);
                              if(pos >= 0) {
                                  nowtype = this.getKNPParseKakuType(parts[2].substring(pos + parseKakuKey.length()));
                              }
                              if(nowtype != null) {
                                  nowpart.setType(nowtype);
                                  needMyIndex = false;
                              }
                          }else {
                              needMyIndex = false;
                          }
                          // A case-analysis result without '<受:' makes the phrase a predicate
                          // unless it is nominal; the line's features then replace the phrase's
                          // parse detail.
                          if(parts[2].contains("<格解析結果:") && !parts[2].contains("<受:")) {
                              if(parts[2].contains("<体言止>")) {
                                  nowpart.setPredicate(false); // 体言止めの場合は述語ではない
                              }else if(parts[2].contains("<体言>")) {
                                  nowpart.setPredicate(false); // 体言の場合は述語ではない
                              }else {
                                  nowpart.setPredicate(true);
                              }
                          }
                          nowpart.setParseDetail(parts[2]);
                       }
                   }
                   // The coreference tags of every basic-phrase line go to the phrase;
                   // getBlockWord and canNikakuNoun later sum getBaseWordNum over phrases to find
                   // which phrase holds a basic-phrase index.
                   if(nowpart != null) {
                       // 同一語以外の同一表現の数を追加する
                       nowpart.incrementBaseWordNum(pickupCorefereInfo(parts[2]));
                   }
                   // 述語でない文節も，格解析結果があれば述語かどうかを判定し直す
                   //    ただし，<受:>を含む場合は除く
                   if(!nowpart.isPredicate()) {
                       // A phrase not yet marked as a predicate is checked again on each
                       // case-analysis line, and isPredicateForPAS accepts it only when the result
                       // frame is verbal.
                       if(parts[2].contains("<格解析結果:") && !parts[2].contains("<受:")) {
                           if(parts[2].contains("<体言止>")) {
                               nowpart.setPredicate(false); // 体言止めの場合は述語ではない
                               continue;
                           }else {
                               boolean isPredicate = this.isPredicateForPAS(parts[2]);
                               if(isPredicate) {
                                   nowpart.setPredicate(true);
                               }else {
                                   nowpart.setPredicate(false);
                               }
                           }
                           nowpart.setParseDetail(parts[2]);
                       }
                   }
               }else {
                   // 形態素の行
                   String baseYomi = getBaseYomi(parts);
                   // A morpheme with no open phrase starts one and takes the next phrase index.
                   if(nowpart == null) {
                       // 文節の始まり
                       nowpart = new KNPParts(parts[0], parts[3], "", -1, 'D', parts[2], parts[1], baseYomi);
                       nowpart.setMyIndex(nowindex);
                       nowindex++;
                   }else {
                       int dtpos = 5;
                       if(parts[dtpos].equals("*")) {
                           dtpos = 7;
                       }
                       nowpart.addWord(parts[0], parts[3], parts[dtpos], parts[2], parts[1], baseYomi, parts[parts.length - 1]);
                   }
               }
           }
           // Output that ends without a final EOS still keeps its last phrase as a sentence.
           if(nowpart != null) {
               if(nowres == null) {
                   nowres = new KNPResult();
               }
               nowres.addPart(nowpart);
               outputKnpResult_.add(nowres);
               nowres = null;
               nowpart = null;
           }
           reader.close();
        }catch(Exception e) {
            StringBuilder msgbuilder = new StringBuilder();
            msgbuilder.append("述語項構造の抽出に失敗しました．");
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
            DebugLog.println(msgbuilder.toString(), true);
        }

        progress_ = 100;
        if(debugMode_) {
            System.out.println(" ---- KNP result dump -----");
            Iterator<KNPResult> diter = outputKnpResult_.iterator();
            while(diter.hasNext()) {
                KNPResult nowline = diter.next();
                nowline.dump();
            }
            System.out.println(" ---- KNP result dump end -----");
        }
     }

    /**
     * Reads the frame '格解析結果:...' up to the next '>' and accepts only when it has more than three
     * colon fields and the third starts with 動: '<格解析結果:書く/かく:動1:ガ/...>' gives true; the caller
     * passes only text that holds this feature.
     */
    private boolean isPredicateForPAS(String keystr) {
        if(keystr.contains("<体言>")) {
            return false;
        }
        int pos = keystr.indexOf("格解析結果");
        if(pos < 0) {
            return false;
        }
        int endpos = keystr.indexOf(">", pos);
        String areastr = keystr.substring(pos, endpos);
        String[] parts = areastr.split(":");
        if(parts.length > 3) {
            if(parts[2].startsWith("動")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses field 1 as the reading unless a '代表表記変更' feature (checked first, since its name also
     * contains 代表表記) or the first '代表表記' feature supplies one; a field "代表表記:書く/かく" splits to かく",
     * and the text before the quote gives かく.
     */
    private String getBaseYomi(String[] basestr) {
        String baseYomi = basestr[1];
        if(basestr.length < 5) {
            return baseYomi;
        }
        // 代表表記から読みを取得する
        boolean findflag = false;
        for(int i = 5; i < basestr.length; i++) {
            if(basestr[i].contains("代表表記変更")) {
                String[] baseparts = basestr[i].split(":");
                if(baseparts.length >= 2) {
                    String[] itemparts = baseparts[1].split("/");
                    if(itemparts.length >= 2) {
                        int endpos = itemparts[1].indexOf(">");
                        if(endpos > 0) {
                            baseYomi = itemparts[1].substring(0, endpos);
                            break;
                        }
                        endpos = itemparts[1].indexOf("\"");
                        if(endpos > 0) {
                            baseYomi  = itemparts[1].substring(0, endpos);
                        }else {
                            baseYomi  = itemparts[1];
                        }
                    }
                    break;
                }
            }else if(basestr[i].contains("代表表記") && !findflag) {
                String[] baseparts = basestr[i].split(":");
                if(baseparts.length >= 2) {
                    String[] itemparts = baseparts[1].split("/");
                    if(itemparts.length >= 2) {
                        int endpos = itemparts[1].indexOf(">");
                        if(endpos > 0) {
                            baseYomi  = itemparts[1].substring(0, endpos);
                        }else {
                            endpos = itemparts[1].indexOf("\"");
                            if(endpos > 0) {
                                baseYomi  = itemparts[1].substring(0, endpos);
                            }else {
                                baseYomi  = itemparts[1];
                            }
                        }
                    }
                    findflag = true;
                }
            }
        }
        return baseYomi;
    }

    /**
     * Copies lines firstline up to firstline + knpMaxLine_ - 1 of basefile into targetfile and
     * returns the index after the last copied line: from 10 of 23 lines it copies 10-14 and
     * returns 15, from 20 it copies 3 and returns 23; a file with fewer than firstline lines
     * returns 99999 without writing a line.
     */
    private int copyNoBuzzFile(File basefile, File targetfile, int firstline) throws IOException {
        String outencode = Global.getFileEncode();

        InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(basefile),
                                                  Global.getFileEncode());
        OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(targetfile),
                                                      outencode);
        BufferedReader  br = new BufferedReader(isreader);

        int lineCounter = 0;
        String linedata = null;
        while(lineCounter < firstline) {
            linedata = br.readLine();
            if(linedata == null) {
                br.close();
                return 99999;
            }
            lineCounter++;
        }
        BufferedWriter  bw = new BufferedWriter(oswriter);
        int maxline = firstline + knpMaxLine_;

        while(lineCounter < maxline) {
            linedata = br.readLine();
            if(linedata == null) {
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
     * Appends every line of basefile to targetfile, creating it when absent; line ends are written
     * with the platform separator.
     */
    private void conCatFile(File basefile, File targetfile) throws IOException {
        String outencode = Global.getFileEncode();

        InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(basefile),
                                                  Global.getFileEncode());
        OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(targetfile,
                                                       StandardOpenOption.APPEND, StandardOpenOption.CREATE),
                                                      outencode);
        BufferedReader  br = new BufferedReader(isreader);
        BufferedWriter  bw = new BufferedWriter(oswriter);

        String linedata = null;
        while((linedata = br.readLine()) != null) {
            bw.write(linedata, 0, linedata.length());
            bw.newLine();
        }

        br.close();
        bw.close();
    }

    /**
     * Walks outputKnpResult_ in order, updating the headline block before each sentence and
     * running subject and predicate extraction on each non-empty one; it finishes with a forced
     * block change, the word count and postProcess(0), which deletes the work files and clears
     * active_.
     */
    private void checkWithToolResult() {
        Resource res = Resource.getInstance();

        isSimpleStyle_ = true;
        styleMode_ = STYLE_UNKNOWN;

        sentenceOverLines_.clear();
        phaseOverLines_.clear();
        conditionPartOverLines_.clear();
        referctLines_.clear();
        hasConstWordLines_.clear();

        String[] origlines = new String[outputKnpResult_.size()];

        DocCheckerServerManager.getMainFrame();

        workname_ = res.getLabel("checkResultDlg.checkingStep2Now");
        progress_ = 0;

        int pcounter = 0;
        int pmax = outputKnpResult_.size();
        if(pmax == 0) {
            pmax = 1;
        }
        int wordCounter = 0;
        // lineCounter_ starts at 1 and advances once per entry, empty ones included;
        // changeCheckBlock and checkSubjectAndPredicate compare it with the headline numbers that
        // doPreCheck recorded.
        lineCounter_ = 1;

        Iterator<KNPResult> iter = outputKnpResult_.iterator();
        while(iter.hasNext()) {
            pcounter++;
            progress_ = pcounter * 100 / pmax;

            KNPResult nowline = iter.next();
            origlines[lineCounter_ - 1] = nowline.getFullSentence();

            // getParts counts phrases, so the stored word number is the total number of phrases.
            wordCounter += nowline.getParts().size();

            // ブロックをチェックし，変更する
            this.changeCheckBlock(false);

            // Empty entries, including the chunk padding, still advance lineCounter_ and get a
            // blank tree model with the next id.
            if(nowline.getParts().size() == 0) {
                lineCounter_++;
                checkResult_.addOriginalTreeModel(new TreeModel(treeModelId_++,
                                                    DocCheckerServerManager.getTreeModelMakeStyle()));
                continue;
            }
            checkSubjectAndPredicate(nowline, null);
            lineCounter_++;
        }

        // ブロックをチェックし，変更する
        this.changeCheckBlock(true);

        checkResult_.setWordNum(wordCounter);

        progress_ = 100;

        workname_ = res.getLabel("checkResultDlg.checkingStep3Now");

        postProcess(0);
    }

    public CheckResult getResult() {
        return checkResult_;
    }

    /**
     * Returns the text before the first '>', so 'ガ格>...' gives 'ガ格' and '文末>...' gives '文末';
     * without a '>' the whole string is returned.
     */
    public String getKNPKakuType(String basestr) {
        int pos = basestr.indexOf(">");
        if(pos >= 0) {
            return basestr.substring(0, pos);
        }
        return basestr;
    }

    /**
     * Joins the first '<COREFER_ID:', '<REFERED:' and '<EID:' tags found, each cut before its '>',
     * so '...<EID:3>...' gives '<EID:3'; with none of them the result is empty.
     */
    private String pickupCorefereInfo(String infoparts) {
        String[] keyword = {"<COREFER_ID:", "<REFERED:", "<EID:"};

        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < keyword.length; i++) {
            int pos = infoparts.indexOf(keyword[i]);
            if(pos >= 0) {
                int endpos = infoparts.indexOf(">", pos);
                if(endpos > pos ) {
                    builder.append(infoparts.substring(pos, endpos));
                }
            }
        }
        return builder.toString();
    }

    /**
     * 'ヲ>...' gives 'ヲ格'; null means no '>' was found, which the caller treats as no case yet.
     */
    public String getKNPParseKakuType(String basestr) {
        String result = null;
        int pos = basestr.indexOf(">");
        if(pos >= 0) {
            String kakukey = basestr.substring(0, pos);
            result = kakukey+"格";
        }
        return result;
    }



     /**
      * Writes the cleaned work file and its companion from baseFile_, one line per sentence,
      * collecting headlines and counts; whitespace-only sentences become empty lines so every
      * sentence keeps its position, and false is returned only for a missing or unreadable file,
      * after an error message is added to the CheckResult.
      */
     private boolean doPreCheck() {
         Resource res = Resource.getInstance();

        String filename = baseFile_.getName();
        File workdir = new File(System.getProperty("user.dir"), "tmp");

        cutBuzzwordFile_ = new File(workdir, "nobuzz"+filename);
        showOriginalFile_ = new File(workdir, "nobuzz2"+filename);

        int lineCounter = 0;
        int charCounter = 0;
        int nullLineCounter = 0;
        boolean changeHalfSpace = true;

        // Label of the paragraph-heading kind that makeHeadlineInfoFromMSWord compares against for
        // Word input.
        String headlineKeyword = res.getLabel("odd_paragraphTitle"); // 段落

        try {
            if(!FileUtility.exists(baseFile_)) {
                checkResult_.addMessage(0,
                                     res.getLabel("cardionCheckRes.resultLineAll"),
                                     CheckResult.CHECK_TYPE_ERROR, CheckResult.CHECK_SUBTYPE_ERROR_FILEIO, -1,
                                     Resource.getInstance().getMessage("cardionCheckRes.noBaseFile",
                                                                       baseFile_.getAbsolutePath()), "");
                return false;
            }
            if(!FileUtility.canRead(baseFile_)) {
                checkResult_.addMessage(0,
                                     res.getLabel("cardionCheckRes.resultLineAll"),
                                     CheckResult.CHECK_TYPE_ERROR, CheckResult.CHECK_SUBTYPE_ERROR_FILEIO, -1,
                                     Resource.getInstance().getMessage("cardionCheckRes.noBaseFilePermission",
                                                           baseFile_.getAbsolutePath()), "");
                return false;
            }
            String outencode = Global.getFileEncode();
            InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(baseFile_),
                                                  Global.getFileEncode());
            OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(cutBuzzwordFile_),
                                                      outencode);
            OutputStreamWriter oswriter2 = new OutputStreamWriter(FileUtility.createOutputStream(showOriginalFile_),
                                                      outencode);
            BufferedReader  br = new BufferedReader(isreader);
            BufferedWriter  bw = new BufferedWriter(oswriter);
            BufferedWriter  bw2 = new BufferedWriter(oswriter2);

            String linedata = null;
            while((linedata = br.readLine()) != null) {
                ArrayList<String> sentences = new ArrayList<String>();
                if(multiSentenceLineMode_ == DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_DIVIDE) {
                   divideSentence(linedata, sentences);
                }else {
                    sentences.add(linedata);
                }

                Iterator<String> siter = sentences.iterator();
                while(siter.hasNext()) {
                    linedata = siter.next();
                    // lineCounter counts sentences, not physical lines, so in divide mode headline
                    // numbers refer to work-file lines, the same numbering lineCounter_ follows
                    // later.
                    lineCounter++;
                    charCounter += linedata.length();
                    String chkstr = linedata.trim();
                    if(chkstr.length() == 0) {
                        nullLineCounter++;
                        bw.newLine();
                        bw2.newLine();
                    }else {
                        // Numbered headlines are found from the text; for Word input the paragraph
                        // information below can add or replace the entry for the same line.
                        int hdepth = this.isHeadline(chkstr, null);
                        if(hdepth != HEADLINE_NONE) {
                           // 見出し情報追加
                           Integer nowval = Integer.valueOf(lineCounter);
                           headlineLineNos_.add(nowval);
                           allHeadlines_.put(nowval, new HeadlineInfo(chkstr, hdepth));
                        }

                        if(locationMap_ instanceof MSWordMappingTable) {
                            // ワードの場合は，段落情報から見出し情報を作成する
                            makeHeadlineInfoFromMSWord(lineCounter, chkstr, headlineKeyword);
                        }

                        // Each nonzero number style found in a line is ORed into styleMode_, so
                        // mixed styles accumulate as combined bits.
                        int numericMode = StringUtility.checkNumber(linedata);
                        if(numericMode != 0) {
                            styleMode_ |= numericMode;
                        }
                        // Buzzwords are removed before trailing whitespace is trimmed, and the
                        // trimmed text goes to both work files.
                        linedata = cutBuzzWord(linedata);
                        linedata = StringUtility.rightTrim(linedata);

                        String linedata2 = linedata;
                        if(changeHalfSpace) {
                            linedata = resetAllSignedCharsLine(linedata);
                        }

                        bw.write(linedata, 0, linedata.length());
                        bw.newLine();
                        bw2.write(linedata2, 0, linedata2.length());
                        bw2.newLine();
                    }
                }
            }

            br.close();
            bw.close();
            bw2.close();

        }catch(Exception e) {
            checkResult_.addMessage(0,
                                     res.getLabel("cardionCheckRes.resultLineAll"),
                                     CheckResult.CHECK_TYPE_ERROR, CheckResult.CHECK_SUBTYPE_ERROR_FILEIO, -1,
                                     Resource.getInstance().getMessage("cardionCheckRes.hyblidNumber"), "");
        }
        // analyzeJumanKnp sends chunks until this many work-file lines have been passed to the
        // script.
        cutBuzzwordFileLineNum_ = lineCounter;
        checkResult_.setLineNum(lineCounter - nullLineCounter);
        checkResult_.setCharacterNum(charCounter);
        return true;
    }

    /**
     * Plain words are removed at their leftmost match, one per pass, while entries recognised as
     * regular expressions delete every match and restart the scan from the first entry; with
     * ["えー", "あの"], 'あのえーテスト' loses あの, then えー, and gives 'テスト'; null input gives an empty
     * string.
     */
    public String cutBuzzWord(String basestr) {

        if(basestr == null) {
            return "";
        }

        if(buzzWords_ == null){
            return basestr;
        }

        String reststr = new String(basestr);
        StringBuilder builder = new StringBuilder();

        while(reststr.length() > 0) {

            Iterator<String> biter = buzzWords_.iterator();
            int findpos = reststr.length();
            String matchword = null;

            while(biter.hasNext()) {
                String nowbuzzword = biter.next();
                if(StringUtility.isRegularExpression(nowbuzzword)) {
                    // split drops each match and joining the pieces deletes them; trailing empty
                    // pieces that split discards add nothing to the join.
                    String[] parts = reststr.split(nowbuzzword);
                    String before = reststr;
                    reststr = "";
                    for(int i = 0; i < parts.length; i++) {
                        reststr = reststr + parts[i];
                    }
                    if(!reststr.equals(before)) {
                        // 文字列が変わったので先頭の語から探し直す
                        findpos = reststr.length();
                        matchword = null;
                        biter = buzzWords_.iterator();
                    }
                }else {
                    int matchpos = reststr.indexOf(nowbuzzword);
                    if(matchpos >= 0 && matchpos < findpos) {
                        findpos = matchpos;
                        matchword = nowbuzzword;
                    }
                }
            }
           // No plain word matched in the rest of the text, so it is kept whole and the loop ends.
           if(findpos >= reststr.length()) {
                builder.append(reststr);
                break;
            }else {
                builder.append(reststr.substring(0, findpos));
            }
            reststr = reststr.substring(findpos + matchword.length());
        }

        return builder.toString();
    }

    private ArrayList<Integer> checkComplex(KNPResult target) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        int partsnum = target.getParts().size();
        int[] kakariNum = new int[partsnum];
        for(int i = 0; i < partsnum; i++) {
            kakariNum[i] = 0;
        }

        Iterator<KNPParts> piter = target.getParts().iterator();
        while(piter.hasNext()) {
            KNPParts nowpart = piter.next();
            String nownounword = nowpart.getWord();
            String type = nowpart.getType();
            int kakariIndex = nowpart.getKakariIndex();
            if(0 < kakariIndex && kakariIndex < partsnum) {
                kakariNum[kakariIndex]++;
            }
        }

        return result;
    }

    /**
     * Reports runs of one character class longer than maxChartypeLength_ as targets at their
     * offset in the line, and links each to the phrase indices it spans in the tree model; with a
     * limit of 10, eleven kanji followed by a hiragana give a run of 11, so those 11 characters
     * are reported.
     */
    public void checkSameChartypeLength(String target, int offset, KNPResult linedata, TreeModel model) {
        int count = 0; //same character type count
        int type = 0;      //0:unknown 1:hira 2:kanji 3:kana
        // First advance to the phrase that holds the character at offset; pcount is the end
        // position of the last phrase read.
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        KNPParts nowparts = null;
        int pcount = 0;
        while(piter.hasNext()) {
            nowparts = piter.next();
            pcount += nowparts.getWord().length();
            if(pcount >= offset) break;
        }

        ArrayList<Integer> partsids = new ArrayList<Integer>();
        StringBuilder buf = new StringBuilder();
        for(int i = 0 ; i < target.length() ; i++){
            String nowchar = target.substring(i,i+1);
            int newtype = 0;
            // [ぁ-ゞ] is class 1, [ァ-ヶ] or half-width [｡-ﾟ] class 3, and [一-龠] class 2; ー continues
            // the class of the character before it, and every other character is class 0, which is
            // never reported.
            if(nowchar.matches("^[ぁ-ゞ]+$")) {
                newtype = 1;
            }else if(nowchar.matches("^[ァ-ヶ]+$") || nowchar.matches("^[｡-ﾟ+]+$")) {
                newtype = 3;
            }else if(nowchar.equals("ー")){
                if(type == 1) newtype = 1;
                else if(type == 3) newtype = 3;
                else newtype = 0;
            }else if(nowchar.matches("^[一-龠]*$")){
                newtype = 2;
            }else{
                newtype = 0;
            }
            if(newtype != type){
                if(type > 0){
                    if(count > this.maxChartypeLength_){
                        String findword = target.substring(i - count, i);
                        checkResult_.addTarget(findword, lineCounter_, offset + (i - count));

                        partsids = new ArrayList<Integer>();
                        partsids.add(Integer.valueOf(nowparts.getMyIndex()));
                        // When the run ends past the current phrase, further phrases are added to
                        // the ids until one ends after offset + count.
                        if(offset + i > pcount) {
                            while(piter.hasNext()) {
                                nowparts = piter.next();
                                pcount += nowparts.getWord().length();
                                partsids.add(Integer.valueOf(nowparts.getMyIndex()));
                                if(offset + count < pcount) break;
                            }
                        }
                        checkResult_.setTreeModel(model, partsids);
                    }
                }
                count = 0;
                buf.delete(0, buf.length());
                // After a class change, move pcount forward so nowparts is the phrase that holds
                // the new character.
                while(offset + i >= pcount) {
                    if(piter.hasNext()) {
                        nowparts = piter.next();
                        pcount += nowparts.getWord().length();
                    }else {
                        break;
                    }
                }
            }
            type = newtype;
            count++;
            buf.append(nowchar);
        }
    }

    /**
     * Flags a phrase with a negative prefix plus a negative ending, or with two negative endings
     * (ない as 接尾辞 or ぬ as 助動詞); when the phrase has an ending, each earlier phrase with a negative
     * prefix or ending is also reported with it, and messages, texts and index lists are added at
     * matching positions.
     */
    private ArrayList<String> checkDoubleNegative(KNPParts target, ArrayList<KNPParts> preparts,
                                                  ArrayList<String> findnparts, ArrayList<ArrayList<Integer>> findnpartsids) {
        ArrayList<String> result = new ArrayList<String>();
        boolean hasPrefix = false;
        boolean hasPostfix = false;
        boolean hasDoubleNegative = false;
        Iterator<String> titer = target.getWordPartTypes().iterator();
        Iterator<String> biter = target.getWordPartBases().iterator();
        String nowtype;
        String nowword;
        while(titer.hasNext()) {
            nowtype = titer.next();
            if(!biter.hasNext()) {
                break;
            }
            nowword = biter.next();
            if(nowtype.equals("接頭辞")) {
                if(negativePrefix_.contains(nowword)){
                    hasPrefix = true;
                }
                // A prefix resets hasPostfix, so only endings after the latest prefix count: types
                // [接頭辞 不, 名詞, 接尾辞 ない] set both flags and report the phrase.
                hasPostfix = false;
            }
            if(nowtype.equals("接尾辞") && nowword.contains("ない")) {
                if(hasPostfix) {
                    hasDoubleNegative = true;
                    break;
                }
                hasPostfix = true;
            }
            if(nowtype.equals("助動詞") && nowword.contains("ぬ")) {
                if(hasPostfix) {
                    hasDoubleNegative = true;
                    break;
                }
                hasPostfix = true;
            }
        }
        // ２重否定かどうかチェックする
        if((hasPrefix && hasPostfix) || (hasDoubleNegative)) {
            result.add(Resource.getInstance().getMessage("cardionCheckRes.doubleNegativeUsed", target.getWord()));
            findnparts.add(target.getWord());
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(Integer.valueOf(target.getMyIndex()));
            findnpartsids.add(ids);
        }
        // Without a negative ending in this phrase no pair with an earlier phrase is reported.
        if(!hasPostfix) {
            return result;
        }
        // Each earlier phrase gives at most one pair, because its morpheme scan stops at the first
        // negative element.
        Iterator<KNPParts> srciter = preparts.iterator();
        while(srciter.hasNext()) {
            KNPParts nowsrc = srciter.next();
            titer = nowsrc.getWordPartTypes().iterator();
            biter = nowsrc.getWordPartBases().iterator();
            while(titer.hasNext()) {
                nowtype = titer.next();
                if(!biter.hasNext()) {
                    break;
                }
                nowword = biter.next();
                if(nowtype.equals("接頭辞")) {
                    if(negativePrefix_.contains(nowword)){
                        String totalstr = nowsrc.getWord() + target.getWord();
                        result.add(Resource.getInstance().getMessage("cardionCheckRes.doubleNegativeUsed", totalstr));
                        findnparts.add(totalstr);
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        ids.add(Integer.valueOf(nowsrc.getMyIndex()));
                        ids.add(Integer.valueOf(target.getMyIndex()));
                        findnpartsids.add(ids);
                        break;
                    }
                }
                if(nowtype.equals("接尾辞") && nowword.contains("ない") ||
                    nowtype.equals("助動詞") && nowword.contains("ぬ")) {
                    String totalstr = nowsrc.getWord() + target.getWord();
                    result.add(Resource.getInstance().getMessage("cardionCheckRes.doubleNegativeUsed", totalstr));
                    findnparts.add(totalstr);
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    ids.add(Integer.valueOf(nowsrc.getMyIndex()));
                    ids.add(Integer.valueOf(target.getMyIndex()));
                    findnpartsids.add(ids);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Finds verb + こと + が + verb inside one phrase: step 1 after a verb, 2 after the noun こと, 3
     * after the particle が, 4 at the next verb; こと or が out of order resets to 0 and a verb before
     * step 3 restarts, so 読む/こと/が/できる reports 読むことができる.
     */
    private ArrayList<String> checkRedundantExpression(KNPParts target, ArrayList<KNPParts> preparts,
                                                        ArrayList<String> findrparts, ArrayList<ArrayList<Integer>> findrpartsids) {
        ArrayList<String> result = new ArrayList<String>();
        int step = 0;
        String sentence = "";
        Iterator<String> witer = target.getWordParts().iterator();
        Iterator<String> titer = target.getWordPartTypes().iterator();
        Iterator<String> biter = target.getWordPartBases().iterator();
        String nowtype;
        String nowword;
        String inpword;
        while(titer.hasNext()) {
            nowtype = titer.next();
            if(!biter.hasNext()) {
                break;
            }
            inpword = witer.next();
            nowword = biter.next();
            if(nowtype.equals("動詞")) {
                if(step == 3) {
                    sentence += inpword;
                    step = 4;
                    break;
                }else {
                    sentence = inpword;
                    step = 1;
                }
            }
            if(nowtype.equals("名詞") && nowword.equals("こと")) {
                if(step == 1) {
                    sentence += inpword;
                    step = 2;
                }else {
                    step = 0;
                }
            }
            if(nowtype.equals("助詞") && nowword.equals("が")) {
                if(step == 2) {
                    sentence += inpword;
                    step = 3;
                }else {
                    step = 0;
                }
            }
        }
        // 冗長表現かどうかチェックする
        if(step == 4) {
            result.add(Resource.getInstance().getMessage("cardionCheckRes.redundantPhaseUsed", sentence));
            findrparts.add(sentence);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(Integer.valueOf(target.getMyIndex()));
            findrpartsids.add(ids);
        }
        return result;
     }

    /**
     * Prefixes the resource label for sentence numbers to the number.
     */
    public String makeLineNo(int lineno) {
        return Resource.getInstance().getLabel("sentenceNo") + String.valueOf(lineno);
    }

    /**
     * Returns the position of the last 場合, after dropping one final character when
     * StringUtility.isPhaseEnd accepts the text, or -1: '起動した場合' gives 4.
     */
    private int isConditionCasePartEnd(String target) {
        String nowval = target;
        if(StringUtility.isPhaseEnd(target)) {
            int len = target.length();
            nowval = target.substring(0, target.length() - 1);
        }
        int pos = nowval.lastIndexOf("場合");

        return pos;
    }

    /**
     * Returns where a time condition ends: the last 時 or とき when the text ends with one, else the
     * last のとき, else a 時 or とき morpheme from partsindex on followed only by particles, symbols or
     * punctuation; '電源投入時' gives 4, and an empty or null text gives -1.
     */
    private int isConditionTimePartEnd(String target, int partsindex, KNPResult linedata) {
        if(target == null || target.length() == 0) {
            return -1;
        }
        String nowval = target;
        if(StringUtility.isPhaseEnd(target)) {
            int len = target.length();
            nowval = target.substring(0, target.length() - 1);
        }
        if(nowval.endsWith("時")) {
            return nowval.lastIndexOf("時");
        }
        if(nowval.endsWith("とき")) {
            return nowval.lastIndexOf("とき");
        }
        int pos = nowval.lastIndexOf("の時");
        if(pos < 0) {
            pos = nowval.lastIndexOf("のとき");
        }
        pos = nowval.lastIndexOf("のとき");
        if(pos < 0) {
            String endword = "";
            ArrayList<KNPParts> parts = linedata.getParts();
            for(int i = partsindex; i < parts.size(); i++) {
                KNPParts nowpart = parts.get(i);
                String word = nowpart.getWord();
                if(word.indexOf("時") >= 0
                        || word.indexOf("とき") >= 0) {
                    Iterator<String> witer = nowpart.getWordParts().iterator();
                    Iterator<String> titer = nowpart.getWordPartTypes().iterator();
                    while(witer.hasNext()) {
                        String subword = witer.next();
                        String subtype = titer.next();
                        if(subword.equals("時") || subword.equals("とき")) {
                            endword += subword;
                            int len = subword.length();
                            boolean match = true;
                            while(titer.hasNext()) {
                                subword = witer.next();
                                subtype = titer.next();
                                if(subtype.equals("助詞") || subtype.equals("記号")
                                    || subtype.equals("読点") || subtype.equals("句点")) {
                                }else {
                                    match = false;
                                }
                                endword += subword;
                            }
                            if(match) {
                                // The matched ending, such as 'ときは', is located in target by its
                                // last occurrence.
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
     * Joins consecutive noun morphemes into compound nouns in nounList and records a compound
     * already present as a duplicate, with the offset where the following non-noun morpheme
     * starts; 設定/値/を at offset 10 builds 設定値 and records 13, and a 連格 phrase is skipped, returning
     * its length so the caller can advance.
     */
    public int checkDuplicateNoun(KNPParts target, int offset, ArrayList<String> nounList,
                                  ArrayList<String> duplicateNouns, HashMap<String, ArrayList<Integer>> locations) {
        int result = 0;
        String type = target.getType();
        if(type.equals("連格")) {
            result = target.getWord().length();
            return result;
        }
        String prevtype = "";
        Iterator<String> niter = target.getWordParts().iterator();
        Iterator<String> titer = target.getWordPartTypes().iterator();
        while(niter.hasNext()) {
            String nowword = niter.next();
            String nowtype = titer.next();
            if(isStopword(nowword)) {
                if(prevtype.contains("名詞")) {
                    String nownword = nounList.get(nounList.size() - 1);
                    nounList.remove(nounList.size() - 1);
                    if(nounList.contains(nownword)) {
                        if(!duplicateNouns.contains(nownword)) {
                            duplicateNouns.add(nownword);
                        }
                        ArrayList<Integer> nowloclist = locations.get(nownword);
                        if(nowloclist == null) {
                            nowloclist = new ArrayList<Integer>();
                            locations.put(nownword, nowloclist);
                        }
                        nowloclist.add(new Integer(offset + result));
                    }else {
                        nounList.add(nownword);
                        ArrayList<Integer> nowloclist = new ArrayList<Integer>();
                        nowloclist.add(new Integer(offset + result));
                        locations.put(nownword, nowloclist);
                    }
                }
                prevtype = "";
                result += nowword.length();
                continue;
            }

            if(nowtype.contains("名詞")) {
                if(prevtype.contains("名詞")) {
                    nowword = nounList.get(nounList.size() - 1) + nowword;
                    nounList.set(nounList.size() - 1, nowword);
                }else {
                    nounList.add(nowword);
                }
                prevtype = nowtype;
            }else {
                if(prevtype.contains("名詞")) {
                    String nownword = nounList.get(nounList.size() - 1);
                    nounList.remove(nounList.size() - 1);
                    if(nounList.contains(nownword)) {
                        if(!duplicateNouns.contains(nownword)) {
                            duplicateNouns.add(nownword);
                        }
                        ArrayList<Integer> nowloclist = locations.get(nownword);
                        if(nowloclist == null) {
                            nowloclist = new ArrayList<Integer>();
                            locations.put(nownword, nowloclist);
                        }
                        nowloclist.add(new Integer(offset + result));
                    }else {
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
     * Reports adjacent words that isSameMeans pairs, inside each phrase and across the boundary
     * with the previous phrase; morphemes other than nouns, adverbs, adjectives and verbs are
     * glued onto the word before them, and a repeated joined text keeps only its last offset in
     * locations.
     */
    public void checkDuplicateMeaning(ArrayList<KNPParts> target, int offset, ArrayList<String> duplicateMeans,
                                      HashMap<String, Integer> locations) {
        int result = 0;
        Iterator<KNPParts> titer = target.iterator();
        String prevStr = null;

        while(titer.hasNext()) {
            KNPParts nowpart = titer.next();
            if(nowpart.getWordParts().size() == 0) {
                continue;
            }

            Iterator<String> niter = nowpart.getWordParts().iterator();
            Iterator<String> typeiter = nowpart.getWordPartTypes().iterator();

            String prevword = niter.next();
            String prevtype = typeiter.next();
            String firstWord = prevword;
            int partslen = 0;
            while(niter.hasNext()) {
                String nowword = niter.next();
                String nowtype = typeiter.next();
                // 名詞・副詞・形容詞・動詞が同じ語義か調べる
                if(!(nowtype.equals("名詞") || nowtype.equals("副詞") || nowtype.equals("形容詞") || nowtype.equals("動詞"))) {
                    prevword += nowword;
                    continue;
                }

                if(isSameMeans(prevword, nowword)) {
                    String resstr = prevword + nowword;
                    duplicateMeans.add(resstr);
                    locations.put(resstr, new Integer(offset + result + partslen));
                }
                // partslen tracks the offset of the next word inside the phrase, so a hit is
                // placed after the text already passed.
                partslen += prevword.length();
                prevword = nowword;
                prevtype = nowtype;
            }
            if(prevStr != null) {
                if(isSameMeans(prevStr, firstWord)) {
                    String resstr = prevStr + firstWord;
                    duplicateMeans.add(resstr);
                   // result is the start of the current phrase, so subtracting prevStr's length
                   // places the pair where prevStr began in the previous phrase.
                   locations.put(resstr, new Integer(offset + result - prevStr.length()));
                }
            }
            result += nowpart.getWord().length();
            prevStr = prevword;
        }
    }

    /**
     * fullmatch entries need word1 to end with word1_ and word2 to start with word2_, others only
     * containment, and randomOrder entries also accept the swapped order; a fullmatch entry (一番,
     * 最初) matches ('一番', '最初に') but not ('一番目', '最初').
     */
    private boolean isSameMeans(String word1, String word2) {
        boolean result = false;
        Iterator<DuplicateMeaningMap> diter = duplicateDictionary_.iterator();
        while(diter.hasNext()) {
            DuplicateMeaningMap nowmap = diter.next();
            if(nowmap.fullmatch_) {
                if(word1.endsWith(nowmap.word1_) && word2.startsWith(nowmap.word2_)) {
                    return true;
                }
                if(nowmap.randomOrder_) {
                    // 順不同なので入れ替えて確認する
                    if(word1.endsWith(nowmap.word2_) && word2.startsWith(nowmap.word1_)) {
                        return true;
                    }
                }
            }else {
                if(word1.contains(nowmap.word1_) && word2.contains(nowmap.word2_)) {
                    return true;
                }

                if(nowmap.randomOrder_) {
                    // 順不同なので入れ替えて確認する
                    if(word1.contains(nowmap.word2_) && word2.contains(nowmap.word1_)) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    private boolean isStopword(String target) {
        boolean result = false;
        return result;
    }

    // 見出し，ブロック関連
    private void changeCheckBlock(boolean force) {
        // A headline at lineCounter_ opens a new block when its depth matches the unit: chapters
        // unless the unit is ALL, sections in section or paragraph units, paragraphs only in
        // paragraph units; force, used after the last sentence, empties the stack when no headline
        // did so.
        Resource res = Resource.getInstance();

        boolean needReset = false;
        String headlineTitle = null;
        HeadlineInfo headline = getHeadline(lineCounter_);
        if(headline != null) {
            switch(headline.getDepth()) {
                case HEADLINE_CHAPTER:
                    if(correctabilityCheckUnit_ != DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_ALL) {
                        needReset = true;
                        headlineTitle = makeHeadline();

                        currentHeadline_.clear();
                        currentHeadline_.add(headline.getHeadline());
                     }
                    break;
                 case HEADLINE_SECTION:
                     if(correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_SECTION
                        || correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH) {
                        needReset = true;
                        headlineTitle = makeHeadline();

                        if(correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH) {
                            // In paragraph mode only the first heading on the stack is kept before
                            // the new section is pushed.
                            while(currentHeadline_.size() > 1) {
                                currentHeadline_.remove(currentHeadline_.size() - 1);
                            }
                        }else {
                            if(currentHeadline_ != null && currentHeadline_.size() > 0) {
                                // 章だけ残して削除
                                String chead = currentHeadline_.get(0);
                                currentHeadline_.clear();
                                currentHeadline_.add(chead);
                             }
                         }

                        currentHeadline_.add(headline.getHeadline());
                     }
                    break;
                 case HEADLINE_PARAGRAPH:
                    if(correctabilityCheckUnit_ == DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH) {
                        needReset = true;
                        headlineTitle = makeHeadline();

                        // Keep chapter and section, drop anything deeper and push the paragraph,
                        // so [c, s, p1] becomes [c, s, p2] at the next paragraph headline.
                        while(currentHeadline_.size() > 2) {
                            currentHeadline_.remove(currentHeadline_.size() - 1);
                        }
                        currentHeadline_.add(headline.getHeadline());
                    }
                   break;
               default:
                   break;
            }
        }

        if(!needReset && force) {
            needReset = true;
            headlineTitle = makeHeadline();
            currentHeadline_.clear();
        }
    }

     /**
      * True when a headline is stored for the line; it checks every key and gives the same answer
      * as containsKey.
      */
     private boolean isHeadline(int lineNo) {
        Iterator<Integer> liter = allHeadlines_.keySet().iterator();
        while(liter.hasNext()) {
            Integer nowno = liter.next();
            int nowval = nowno.intValue();
            if(nowval == lineNo) {
                return true;
            }
        }
        return false;
     }

    /**
     * A headline must start with a digit, must not end with a full stop and must have a number
     * part, from StringUtility.getHeadlineNoPart, shorter than the line and followed by
     * whitespace; the text must not be empty after trimming, which doPreCheck ensures.
     */
    private int isHeadline(String basestr, KNPResult linedata) {
        int result = HEADLINE_NONE;

        String tmpstr = basestr.trim();
        // 見出しには数字が来る前提
        if(!Character.isDigit(tmpstr.codePointAt(0))) return HEADLINE_NONE;
        String lastword = tmpstr;
        if(linedata != null) {
            ArrayList<KNPParts> parts = linedata.getParts();
            // With parse data the last phrase's text is tested for a final stop instead of the raw
            // line, so the sentence must have at least one phrase.
            KNPParts lastpart = parts.get(parts.size() - 1);
            lastword = lastpart.getWord();
        }

        // 句点で終わっていた場合は見出しとしない
        if(lastword.endsWith("。") || lastword.endsWith("．") || lastword.endsWith(".")) {
            return HEADLINE_NONE;
        }

        // 先頭に番号部分がない場合は見出しとしない
        String nostr = StringUtility.getHeadlineNoPart(tmpstr);
        if(nostr.compareTo(tmpstr) == 0) {
            return HEADLINE_NONE;
        }

        char titlefirstchar = tmpstr.charAt(nostr.length());
        // 番号部分の直後が空白でなければ見出しとしない
        if(!Character.isWhitespace(titlefirstchar)) {
            return HEADLINE_NONE;
        }

        // split drops a trailing empty piece, so '3' and '3.' give one piece (chapter), '3.2' and
        // '3.2.' two (section) and '3.2.1' three (paragraph).
        String[] noParts = nostr.split("[\\.．]");
        if(noParts.length == 1) {
            //　章番号のみ（YYY.のみ）
            result = HEADLINE_CHAPTER;
        }else if(noParts.length == 2) {
            //　節番号のみ（YYY.xxxあるいはYYY.の場合）
            result = HEADLINE_SECTION;
        }else {
            //　段落番号のみ（YYY.xxx.yyyあるいはYYY.xxx.の場合）
            result = HEADLINE_PARAGRAPH;
        }
        return result;
    }

    /**
     * Returns the stored headline for the line by scanning every key, or null when the line has
     * none.
     */
    private HeadlineInfo getHeadline(int lineno) {
        Iterator<Integer> liter = allHeadlines_.keySet().iterator();
        while(liter.hasNext()) {
            Integer nowno = liter.next();
            int nowval = nowno.intValue();
            if(nowval == lineno) {
                return allHeadlines_.get(nowno);
            }
        }
        return null;
    }

    /**
     * Builds the block label from the stack: chapter unit uses entry 0, section unit entry 1 or
     * else the last, paragraph unit entry 2 or else the last, each as its number part plus a
     * resource suffix; any other unit or an empty stack gives the 'headlineAll' label.
     */
    private String makeHeadline() {
        String result = Resource.getInstance().getLabel("headlineAll");
        String nowheadline = null;
        switch(correctabilityCheckUnit_) {
            case DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_CHAPTER:
                if(currentHeadline_.size() > 0) {
                    nowheadline = currentHeadline_.get(0);
                    result = StringUtility.getHeadlineNoPart(nowheadline)  + Resource.getInstance().getLabel("headlineChapter");
                }
                break;
            case DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_SECTION:
                if(currentHeadline_.size() > 1) {
                    nowheadline = currentHeadline_.get(1);
                }else if(currentHeadline_.size() > 0) {
                    nowheadline = currentHeadline_.get(currentHeadline_.size() - 1);
                }
                if(nowheadline != null) {
                    result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineSection");
                }
                break;
            case DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_PARAGRAPH:
                if(currentHeadline_.size() > 2) {
                    nowheadline = currentHeadline_.get(2);
                }else if(currentHeadline_.size() > 0) {
                    nowheadline = currentHeadline_.get(currentHeadline_.size() - 1);
                }
                if(nowheadline != null) {
                    result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineParagraph");
                }
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Base forms, after normalisation, for which checkPredicateArgument records nothing.
     */
    private ArrayList<String> outOfPredicates_;
    /**
     * Predicates whose ニ argument is listed as the case name in otherKaku instead of filling the ニ
     * slot.
     */
    private ArrayList<String> noNikakuPredicates_;
    /**
     * Predicates for which a カラ argument is stored as the ヲ argument.
     */
    private ArrayList<String> specialWokakuPredicates_;
    /**
     * Predicates given ヲ-requirement level 1 in their structure.
     */
    private ArrayList<String> mustWokakuPredicates_;

    /**
     * Skips headline lines, sentences of two phrases or fewer and sentences made only of Latin
     * letters, digits and whitespace; otherwise it finds the main subject, subordinate subjects
     * and predicates, and extracts structures for the final predicate and the subordinate ones,
     * returning true in every case.
     */
    private boolean checkSubjectAndPredicate(KNPResult linedata, TreeModel model) {
        // Headline numbers are stored in line order, so the scan stops at the first number past
        // the current sentence.
        Iterator<Integer> hiter = headlineLineNos_.iterator();
        while(hiter.hasNext()) {
            Integer hline = hiter.next();
            if(hline.intValue() == lineCounter_) {
                return true;
            }
            if(hline.intValue() > lineCounter_) {
                break;
            }
        }

        int partsnum = linedata.getParts().size();

        if(partsnum <= 2) {
            return true;
        }

        if(!isJapaneseSentence(linedata)) {
            return true;
        }

        KNPParts lastpart = linedata.getParts().get(partsnum - 1);

        Resource res = Resource.getInstance();

        // offsets[i] is the character offset of phrase i: phrases 'システムが', '値を', '返す' give 0, 5
        // and 7.
        int[] offsets = new int[partsnum];
        for(int i = 0; i < offsets.length; i++) {
            offsets[i] = -1;
        }

        ArrayList<KNPParts> subSubjects = new ArrayList<KNPParts>();
        ArrayList<KNPParts> subPredicates = new ArrayList<KNPParts>();

        HashMap<KNPParts, KNPParts> psmap = new HashMap<KNPParts, KNPParts>();

        int counter = 0;
        offsets[counter++] = 0;
        boolean findSubject = false;
        KNPParts mainsubject = null;
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        while(piter.hasNext()) {
            KNPParts nowpart = piter.next();
            // 主語を検索する
            if(piter.hasNext()) {
                offsets[counter] = offsets[counter - 1] + nowpart.getWord().length();
                counter++;
            }
            String nowtype = nowpart.getType();
            // A ガ格 phrase depending on the last phrase is the main subject; a ガ格 phrase depending
            // on any other phrase is a subordinate subject.
            if(nowtype.equals("ガ格")) {
                // 主語だが，かかる相手が述語かどうかを判断する
                int kakariTarget = nowpart.getKakariIndex();
                if(kakariTarget == partsnum - 1) {
                    findSubject = true;
                    mainsubject = nowpart;
                }else {
                    subSubjects.add(nowpart);
                }
            }
            // The last phrase is never added to the subordinate predicates, since it is handled as
            // the sentence predicate.
            if(nowpart.isPredicate()) {
                if(piter.hasNext()) {
                    subPredicates.add(nowpart);
                }
            }
        }
        if(debugMode_) {
            for(int i = 0; i < offsets.length; i++) {
                System.out.println(" Parts No["+i+"], offset[" + offsets[i] + "]");
            }
            Iterator<KNPParts> dpiter = subSubjects.iterator();
            System.out.println(" find SUB Subject num["+subSubjects.size()+"]");
            while(dpiter.hasNext()) {
                KNPParts nowpart = dpiter.next();
                System.out.println(" find SSubject["+nowpart.getWord()+"]");
            }
            dpiter = subPredicates.iterator();
            System.out.println(" find SUB Predicate num["+subPredicates.size()+"]");
            while(dpiter.hasNext()) {
                KNPParts nowpart = dpiter.next();
                System.out.println(" find SPredicate["+nowpart.getWord()+"]");
            }
        }

        boolean findPredicate = false;

        findPredicate = lastpart.isPredicate();
        // When the last phrase is not a predicate but starts with こと or ため, the phrase before it
        // is tried instead.
        if(!findPredicate) {
            String lastWord = lastpart.getWord();
            // 「こと」「ため」が末尾に来ることもあるため，その場合も考慮する
            if(lastWord.startsWith("こと") || lastWord.startsWith("ため")) {
                lastpart = linedata.getParts().get(partsnum - 2);
                findPredicate = lastpart.isPredicate();
            }
        }

        if(!findPredicate) {
            lastpart.getParseDetail();
        }else {
            // The pair is stored when a main subject exists or check 401 and its group 400 are
            // both off; the map lets the loop below skip parallel predicates whose target already
            // has a subject.
            if(findSubject || !doCheck(401)) {
                psmap.put(lastpart, mainsubject);
            }
        }
        // The main subject is not passed here, so checkPredicateArgument takes the subject from
        // the case-analysis features through getSubjectKey.
        if(findPredicate) {
            // 文末の述語の述語項構造を抽出する
           checkPredicateArgument(linedata, lastpart, null);
        }

        ArrayList<KNPParts> parts = linedata.getParts();

        // A subordinate subject claims its target when that target is still an unclaimed
        // subordinate predicate; the predicate is then extracted with this subject and removed so
        // the loop below does not extract it again.
        if(subSubjects.size() > 0) {
            Iterator<KNPParts> siter = subSubjects.iterator();
            while(siter.hasNext()) {
                KNPParts nowsubject = siter.next();
                int kakariIndex = nowsubject.getKakariIndex();
                KNPParts verbpart = linedata.getParts().get(kakariIndex);
                if(subPredicates.contains(verbpart)) {
                    subPredicates.remove(verbpart);
                    psmap.put(verbpart, nowsubject);

                    if(verbpart != lastpart) {
                        // 最後の述語は抽出済み
                        checkPredicateArgument(linedata, verbpart, nowsubject);
                    }
                }else {
                    String subject = nowsubject.getWord().replaceAll("　", "");
                }
            }
        }

        // Remaining subordinate predicates are extracted without a subject before the
        // parallel-predicate check.
        if(subPredicates.size() > 0) {
            // 見つかった従属述語についても項構造をチェックする
            Iterator<KNPParts> spiter = subPredicates.iterator();
            while(spiter.hasNext()) {
                KNPParts nowpredicate = spiter.next();
                checkPredicateArgument(linedata, nowpredicate, null);
                // 並列で係る述語に主語がついている場合は，主語チェックしない
                if(nowpredicate.getKakariType() == 'P'
                    && nowpredicate.getKakariIndex() >= 0) {
                    KNPParts kakariTarget = linedata.getParts().get(nowpredicate.getKakariIndex());
                    if(psmap.containsKey(kakariTarget)) {
                        continue;
                    }
                }
                // 解析詳細情報を取得する
                String parsedetail = nowpredicate.getParseDetail();

                if(parsedetail != null && hasGakakuInfo(parsedetail)
                    || parsedetail != null && (parsedetail.contains("<解析格:")
                                                 || parsedetail.contains("<解析連格:"))) {
                }
            }
        }

        return true;
    }

    /**
     * True when a '<格関係' feature names ガ with a non-empty word: '<格関係1:ガ:彼>' splits into [格関係1, ガ,
     * 彼>] and returns true.
     */
    private boolean hasGakakuInfo(String parsedata) {
        String[] parts = parsedata.split("<");
        for(int i = 0; i < parts.length; i++) {
            if(parts[i].startsWith("格関係")) {
                String[] items = parts[i].split(":");
                if(items.length >= 3) {
                    if(items[1].equals("ガ")) {
                        if(items[2].length() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds one structure for a verbal predicate phrase and appends it; only phrases with <用言:動>,
     * dependency type D, P or A, not at the sentence start and not in outOfPredicates_ are
     * recorded, and arguments come from the case-analysis and predicate-argument features.
     */
    private void checkPredicateArgument(KNPResult linedata, KNPParts predpart, KNPParts subjectpart) {
        String baseword = predpart.getBaseWord();
        if(baseword.length() == 0) {
            return;
        }

        // Dependency types other than D, P and A are not recorded.
        char ktype = predpart.getKakariType();
        if(ktype != 'D'
            && ktype != 'P'
            && ktype != 'A') {
            return;
        }

        // Punctuation and closing brackets are removed from both base form and reading so the same
        // verb gives the same entry.
        baseword = baseword.replace("．", "");
        baseword = baseword.replace("。", "");
        baseword = baseword.replace("，", "");
        baseword = baseword.replace("、", "");
        baseword = baseword.replace(")", "");
        baseword = baseword.replace("）", "");

        String yomi = predpart.getYomi(true);
        yomi = yomi.replace("．", "");
        yomi = yomi.replace("。", "");
        yomi = yomi.replace("，", "");
        yomi = yomi.replace("、", "");
        yomi = yomi.replace(")", "");
        yomi = yomi.replace("）", "");

        String detailInfo = predpart.getParseDetail();
        if(!detailInfo.contains("<用言:動>")) {
            return;
        }

        // 文頭の文節は対象外とする
        if(detailInfo.contains("<文頭>")) {
            return;
        }

        // 「する」の場合，「～する」に直す
        if(detailInfo.contains("<サ変動>")) {
            if(baseword.equals("する")) {
                baseword = "～する";
                yomi = "～する";
            }
        }

        // 利用できる becomes 利用する, and the reading loses its last three characters the same way; できる
        // alone is kept and then dropped by outOfPredicates_.
        if(baseword.endsWith("できる")) {
            if(!baseword.equals("できる")) {
                baseword = baseword.substring(0, baseword.length() - 3) + "する";
                yomi = yomi.substring(0, yomi.length() - 3) + "する";
            }
        }
        if(baseword.endsWith("出来る")) {
            if(!baseword.equals("出来る")) {
                baseword = baseword.substring(0, baseword.length() - 3) + "する";
                yomi = yomi.substring(0, yomi.length() - 3) + "する";
            }
        }
        if(outOfPredicates_.contains(baseword)) {
            return;
        }

        // i-adjective predicates are rewritten to a くなる or くする form before being stored.
        String[] modvalue = changeIkataPredicate(baseword, yomi, predpart);
        baseword = modvalue[0];
        yomi = modvalue[1];

        String detailinfo = predpart.getParseDetail();

        String subjectkouho = "";
        String subkouhopos = "";
        String wokouho = "";
        String wokouhopos = "";
        String nikouho = "";
        String nikouhopos = "";

        PredicateArgumentStructure newinfo = new PredicateArgumentStructure(baseword, yomi, "");
        // 自動詞，他動詞
        int predpos = predpart.getBaseWordIndex();
        String preddetailInfo = predpart.getWordPartParseInfo().get(predpos);
        if(preddetailInfo.contains("自他動詞:他")){
            newinfo.setAppendix("自動詞");
            newinfo.setWokakuMust(2);
        }
        if(mustWokakuPredicates_.contains(baseword)) {
            newinfo.setWokakuMust(1);
        }

        // カテゴリ
        int pos = detailInfo.indexOf("カテゴリ:");
        // The category runs from after 'カテゴリ:' to the nearer of '>' and '"', so '<カテゴリ:抽象物>' gives
        // 抽象物.
        if(pos > 0) {
            int endpos1 = detailInfo.indexOf(">", pos);
            int endpos2 = detailInfo.indexOf("\"", pos);
            int endpos = (endpos2 < 0) ? endpos1 : Math.min(endpos1, endpos2);
            String categstr = detailInfo.substring(pos + "カテゴリ:".length(), endpos);
            newinfo.setCategory(categstr);
        }

        // Holds the first ガ word named by the features and its basic-phrase index, both empty when
        // none is found.
        String[] subjectkey = this.getSubjectKey(predpart.getParseDetail());

        String wokakuword = "";

        if(subjectkouho.length() > 0) {
            newinfo.setSubject(subjectkouho);
        }else if(subjectpart != null) {
            String subject = subjectpart.getWord();
            subject = subject.replace("、", "");
            subject = subject.replace("，", "");
            if(subject.endsWith("ことが")) {
                wokakuword = subject.substring(0, subject.length() - 1);
                subject = "";
            }
            if(subject.endsWith("が")) {
                subject = subject.substring(0, subject.length() - 1);
            }
            if(subject.endsWith("は")) {
                subject = subject.substring(0, subject.length() - 1);
            }

            if(subjectkey[0].length() > 0) {
                pos = subject.lastIndexOf(subjectkey[0]);
                if(pos >= 0 ) {
                    // A subject that runs past the analysed ガ word is cut after its last
                    // occurrence: 'サーバ側の処理' with key 'サーバ' gives 'サーバ'.
                    if(!subject.endsWith(subjectkey[0])) {
                        subject = subject.substring(0, pos + subjectkey[0].length());
                    }
                }
            }
            if(this.isPotentialPredicate(predpart)) {
                // 可能表現の場合は主語をヲ格として扱う
                wokakuword = subject;
                wokouhopos = subjectkey[1];
                subject = "";
            }
            newinfo.setSubject(subject.trim());
        }else {
            newinfo.setSubject(getBlockWord(linedata, subjectkey[1], subjectkey[0]));
        }

        // 述語の位置を調べ，例文を作成する
        int targetidx = -1;
        int counter = 0;
        StringBuilder builder = new StringBuilder();
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        while(piter.hasNext()) {
            KNPParts nowpart = piter.next();
            if(nowpart == predpart) {
                targetidx = counter;
            }

            builder.append(nowpart.getWord());
            counter++;
        }
        newinfo.setExample(builder.toString());

        detailinfo = predpart.getParseDetail();
        if(wokakuword.length() > 0) {
            newinfo.setWokaku(getBlockWord(linedata, wokouhopos, wokakuword));
        }else {
           if(wokouho.length() > 0) {
                newinfo.setWokaku(getBlockWord(linedata, wokouhopos, wokouho));
                wokouho = wokakuword;
            }
        }

        StringBuilder otherKaku = new StringBuilder();
        if(nikouho.length() > 0) {
            // ニ格として扱えるか調べる
            if(this.noNikakuPredicates_.contains(baseword)) {
                // 特例なので「ニ」とする
                otherKaku.append("ニ");
            }else {
                if(canNikakuNoun(linedata, nikouhopos, nikouho)) {
                    newinfo.setNikaku(getBlockWord(linedata, nikouhopos, nikouho));
                }else {
                    otherKaku.append("ニ");
                }
            }
        }

        // Both features are read, '格解析結果' first; from the fourth colon field on they list cases
        // separated by ';' with fields separated by '/': 'ガ/C/彼/0/0/1;ヲ/C/手紙/1/0/1' gives field 0
        // the case, 2 the word and 3 its basic-phrase index.
        String[] getkeyword = {"格解析結果", "述語項構造"};

        boolean finish = false;
        if(detailinfo != null && detailinfo.length() > 0) {
            boolean isPassive = false;
            if(detailinfo.contains("<態:受動>")) {
                isPassive =true;
            }
            boolean findwo = false;
            boolean findni = false;
            for(int pi = 0;  pi < getkeyword.length; pi++ ) {
                pos = detailinfo.indexOf(getkeyword[pi]);
                if(pos > 0) {
                    int endpos = detailinfo.indexOf(">", pos);
                    if(endpos >= 0) {
                        String relpart = detailinfo.substring(pos, endpos);
                        String[] parts = relpart.split(":");
                        // A word containing ':' splits into extra pieces, which are joined back
                        // onto the case list.
                        if(parts.length >= 4) {
                            for(int i = 4; i < parts.length; i++) {
                                parts[3] = parts[3] + ":" + parts[i];
                            }
                        }
                        if(parts.length >= 4) {
                            String[] kakuparts= parts[3].split(";");
                            for(int i = 0; i < kakuparts.length; i++) {

                                String[] itemparts = kakuparts[i].split("/");
                                int j = 0;
                                // A word containing ';' leaves an entry of three or fewer '/'
                                // fields, so following entries are joined until there are more
                                // than three and i skips them: 'ニ/C/A' and 'B/2/0/1' become
                                // 'ニ/C/A;B/2/0/1'.
                                while(itemparts.length <= 3) {
                                    j++;
                                    if(i + j >= kakuparts.length) {
                                        break;
                                    }
                                    kakuparts[i] = kakuparts[i] + ";" + kakuparts[i + j];
                                    itemparts = kakuparts[i].split("/");
                                }
                                i += j;

                                if(itemparts.length > 3) {
                                    // In the predicate-argument feature extra '/' pieces belong to
                                    // the word, and the index becomes -1, so getBlockWord returns
                                    // the word itself and canNikakuNoun accepts it.
                                    if(pi == 1) {
                                        // 述語項構造の場合(:の繰り返しが発生することがある)
                                        int diff = itemparts.length - 4;
                                        for(int vi = 0; vi < diff; vi++) {
                                            itemparts[2] = itemparts[2] + "/" + itemparts[3 + vi];
                                        }
                                        itemparts[3] = "-1";
                                    }else if (pi == 0 && itemparts.length > 6) {
                                        // 格解析結果の場合(:の繰り返しが発生することがある)
                                        int diff = itemparts.length - 6;
                                        for(int vi = 0; vi < diff; vi++) {
                                            itemparts[2] = itemparts[2] + "/" + itemparts[3 + vi];
                                        }
                                        itemparts[3] = itemparts[3 + diff];
                                        itemparts[4] = itemparts[4 + diff];
                                        itemparts[5] = itemparts[5 + diff];
                                    }
                                    // 同じ格は先に見つかったものを採用する
                                   if(!findwo && wokakuword.length() == 0 && isPassive && itemparts[0].equals("ガ") && itemparts[2].length() > 0
                                       && !itemparts[2].equals("-")) {
                                        String findword = this.getBlockWord(linedata, itemparts[3], itemparts[2]);
                                        newinfo.setWokaku(findword);
                                        findwo = true;
                                    }
                                    if(!findwo && isPassive && itemparts[0].equals("ニツク") && itemparts[2].length() > 0
                                        && !itemparts[2].equals("-")) {
                                        String findword = this.getBlockWord(linedata, itemparts[3], itemparts[2]);
                                        if(wokakuword.length() > 0) {
                                            if(!findword.equals(wokakuword)) {
                                                findword = findword + "," + wokakuword;
                                            }
                                        }
                                        newinfo.setWokaku(findword);
                                        findwo = true;
                                    }
                                    // A real ヲ word is widened to its phrase, and a different ヲ
                                    // word from the subject phrase is appended after a comma.
                                    if(!findwo && itemparts[0].equals("ヲ") && !itemparts[2].equals("-")) {
                                        String findword = this.getBlockWord(linedata, itemparts[3], itemparts[2]);
                                        if(wokakuword.length() > 0) {
                                            if(!findword.equals(wokakuword)) {
                                                findword = findword + "," + wokakuword;
                                            }
                                        }
                                        newinfo.setWokaku(findword);
                                        findwo = true;
                                    }
                                    // Only the first ニ or ニタイスル entry counts; it fills the ニ slot
                                    // unless the predicate is listed in noNikakuPredicates_, the
                                    // word is '-', or canNikakuNoun rejects it, in which cases the
                                    // case name goes to otherKaku.
                                    if(!findni && (itemparts[0].equals("ニ") || itemparts[0].equals("ニタイスル"))) {
                                        if(this.noNikakuPredicates_.contains(baseword)) {
                                            // 特例なので「ニ」とする
                                            if(otherKaku.length() > 0) {
                                                otherKaku.append(",");
                                            }
                                            otherKaku.append(itemparts[0]);
                                         }else {
                                            if(itemparts[2].equals("-") || !canNikakuNoun(linedata, itemparts[3], itemparts[2])) {
                                                if(otherKaku.length() > 0) {
                                                    otherKaku.append(",");
                                                }
                                                otherKaku.append(itemparts[0]);
                                            }else {
                                                newinfo.setNikaku(getBlockWord(linedata, itemparts[3], itemparts[2]));
                                            }
                                        }
                                        findni = true;
                                    }
                                    // ト, デ, ヘ, ヨリ and マデ entries with a real word add only the
                                    // case name, so entries ト and デ give 'ト,デ'.
                                    if((kakuparts[i].startsWith("ト") || kakuparts[i].startsWith("デ") || kakuparts[i].startsWith("ヘ") || kakuparts[i].startsWith("ヨリ")|| kakuparts[i].startsWith("マデ")) && itemparts[2].length() > 0
                                            && !itemparts[2].equals("-")) {
                                        if(otherKaku.length() > 0) {
                                            otherKaku.append(",");
                                        }
                                        otherKaku.append(itemparts[0]);
                                    }

                                    // カラ fills the ヲ slot for predicates listed in
                                    // specialWokakuPredicates_ and otherwise adds its case name.
                                    if(kakuparts[i].startsWith("カラ")) {
                                        if(this.specialWokakuPredicates_.contains(baseword)){
                                            // ヲ格に入れる
                                            if(!itemparts[2].equals("-")) {
                                                newinfo.setWokaku(getBlockWord(linedata, itemparts[3], itemparts[2]));
                                            }
                                        }else {
                                            if(otherKaku.length() > 0) {
                                                otherKaku.append(",");
                                            }
                                            otherKaku.append(itemparts[0]);
                                        }
                                    }
                                }
                            }
                            // otherKaku keeps growing across both features, so the last call
                            // stores the cases found in both.
                            newinfo.setOtherKaku(otherKaku.toString());
                        }
                    }
                }
            }
            finish = true;
        }
        if(!finish) {
            piter = linedata.getParts().iterator();
            while(piter.hasNext()) {
                KNPParts nowpart = piter.next();

                // 該当する述語に係る文節から格要素を設定する
                if(nowpart.getKakariIndex() == targetidx) {
                    String type = nowpart.getType();
                    if(type.equals("ヲ格")) {
                        newinfo.setWokaku(nowpart.getWord().trim());
                    }
                    if(type.equals("二格")) {
                        newinfo.setNikaku(nowpart.getWord().trim());
                    }
                }
            }
        }
        // The structure is appended even when no argument was found.
        predicateArguments_.add(newinfo);
    }

    /**
     * Returns the first ガ entry with a real word as {word, basic-phrase index}, or with '-1' as
     * index when it comes from the predicate-argument feature: '...;ガ/C/彼/0/0/1' gives {彼, 0};
     * both strings stay empty when none is found.
     */
    private String[] getSubjectKey(String parseinfo) {
        String[] parsekey = {"格解析結果", "述語項構造"};
        String[] result = new String[2];
        result[0] = ""; // baseword
        result[1] = ""; // index
        for(int pi = 0; pi < parsekey.length; pi++) {
            int pos = parseinfo.indexOf(parsekey[pi]);
            if(pos > 0) {
                int endpos = parseinfo.indexOf(">", pos);
                if(endpos > 0) {
                    String relstr = parseinfo.substring(pos, endpos);
                    String[] parts = relstr.split(":");
                    if(parts.length >= 4) {
                        for(int i = 4; i < parts.length; i++) {
                            parts[3] = parts[3] + ":" + parts[i];
                        }
                    }
                    if(parts.length >= 4) {
                        String[] kakuparts= parts[3].split(";");
                        for(int i = 0; i < kakuparts.length; i++) {
                            String[] kakudetail = kakuparts[i].split("/");
                            int j = 0;
                            while(kakudetail.length <= 3) {
                                j++;
                                if(i + j >= kakuparts.length) {
                                    break;
                                }
                                kakuparts[i] = kakuparts[i] + ";" + kakuparts[i + j];
                                kakudetail = kakuparts[i].split("/");
                            }
                            i += j;
                            if(kakudetail.length > 2) {
                                if(kakudetail[0].equals("ガ")) {
                                    if(!kakudetail[2].equals("-")) {
                                        if(result[0].length() == 0) {
                                            result[0] = kakudetail[2];
                                            result[1] = kakudetail[3];
                                            if(pi == 1) {
                                                 // 述語項構造の場合(:の繰り返しが発生することがある)
                                                result[1] = "-1";
                                             }
                                        }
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

    /**
     * True when the phrase's features carry <可能表現>.
     */
    private boolean isPotentialPredicate(KNPParts predpart) {
        String parseinfo = predpart.getParseDetail();
        if(parseinfo.contains("<可能表現>")) {
            return true;
        }
        return false;
    }

    /**
     * For a base morpheme whose detail type contains イ形容詞, the final character becomes くなる, or くする
     * when a ヲ case is listed: 高い gives 高くなる or 高くする; other predicates come back unchanged.
     */
    private String[] changeIkataPredicate(String predword, String yomi, KNPParts part) {
        String[] result = new String[2];
        result[0] = predword;
        result[1] = yomi;

        int pos = part.getBaseWordIndex();
        String type = part.getWordPartDetailTypes().get(pos);

        if(type.contains("イ形容詞")) {
            // イ形容詞の場合は，なる or する
            String detailinfo = part.getParseDetail();
            // Without parse detail the adjective is kept unchanged.
            if(detailinfo == null || detailinfo.length() == 0) return result;
            pos = detailinfo.indexOf("格解析結果");
            boolean hasWokaku = false;
            if(pos > 0) {
                int endpos = detailinfo.indexOf(">", pos);
                if(endpos < 0) {
                    return result;
                }
                String relpart = detailinfo.substring(pos, endpos);
                String[] parts = relpart.split(":");
                if(parts.length >= 4) {
                    for(int i = 4; i < parts.length; i++) {
                        parts[3] = parts[3] + ":" + parts[i];
                    }
                }
                if(parts.length >= 4) {
                    String[] kakuparts= parts[3].split(";");
                    StringBuilder builder = new StringBuilder();
                    for(int i = 0; i < kakuparts.length; i++) {

                        String[] itemparts = kakuparts[i].split("/");
                        int j = 0;
                        while(itemparts.length <= 3) {
                            j++;
                            if(i + j >= kakuparts.length) {
                                break;
                            }
                            kakuparts[i] = kakuparts[i] + ";" + kakuparts[i + j];
                            itemparts = kakuparts[i].split("/");
                        }
                        i += j;
                        if(itemparts[0].equals("ヲ")) {
                            hasWokaku = true;
                            break;
                        }
                    }
                }
            }
            String postword = "くなる";
            if(hasWokaku) {
                postword = "くする";
            }
            result[0] = predword.substring(0, predword.length() - 1) + postword;
            result[1] = yomi.substring(0, yomi.length() - 1) + postword;
        }
        return result;
    }

    /**
     * Widens a case word to the phrase text that holds it, adds modifiers, open brackets, parallel
     * ト格 phrases or phrases sharing a こと target, and strips final commas and stops; an index that
     * is not a number or is negative returns the keyword unchanged.
     */
    private String getBlockWord(KNPResult linedata, String indexstr, String keyword) {
        int index = -1;
        try {
            index = Integer.parseInt(indexstr);
        }catch(Exception de) {
            index = -1;
        }
        if(index < 0) return keyword;
        int cnt = 0;
        int basepartsNo = 0;
        StringBuilder builder = new StringBuilder();
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        while(piter.hasNext()) {
            KNPParts parts = piter.next();
            // Phrases with 2, 1 and 3 basic phrases cover indices 0-1, 2 and 3-5, so index 4
            // selects the third phrase.
            cnt += parts.getBaseWordNum();
            if(cnt > index) {
                int lastwordidx = -1;
                Iterator<String> siter = parts.getWordParts().iterator();
                while(siter.hasNext()) {
                    lastwordidx++;
                    String nowword = siter.next();
                    // A full-width space or comma restarts the collected text, so the argument
                    // keeps only the words after it.
                    if(nowword.contains("　") || commaCharacters_.contains(nowword))  {
                        builder = new StringBuilder();
                    }
                    builder.append(nowword);
                    if(nowword.equals(keyword)) {
                        break;
                    }
                }
                int myIndex = parts.getMyIndex();

                // Earlier phrases are prepended while each depends on a phrase no later than this
                // one; the first one depending further right ends the chain.
                for(int j = myIndex - 1; j >= 0; j--) {
                    KNPParts prevpart = linedata.getParts().get(j);
                    int kakariIndex = prevpart.getKakariIndex();
                    if(kakariIndex > myIndex) {
                        break;
                    }
                    builder.insert(0, prevpart.getWord());
                }
                String tmpstr = builder.toString();
                int opennum = withOpenKakko(tmpstr);
                int closenum = withCloseKakko(tmpstr);
                // With '「設定' collected, one opener exceeds zero closers, so morphemes after the
                // keyword are added until the counts are equal; each bracket kind counts at most
                // once per string.
                if(opennum > closenum) {
                    for(int j = lastwordidx + 1; j < parts.getWordParts().size(); j++) {
                        String nowword = parts.getWordParts().get(j);
                        builder.append(nowword);
                        int tmpopennum = withOpenKakko(nowword);
                        int tmpclosenum = withCloseKakko(nowword);
                        if(tmpopennum + opennum == tmpclosenum + closenum) {
                            break;
                        }
                    }
                }
                break;
            }
            basepartsNo++;
        }

        // 並列の判定
        boolean findPara = false;
        // Preceding ト格 phrases marked parallel are prepended, so 'AとBを' keeps both nouns.
        if(basepartsNo > 0) {
            for(int i = basepartsNo - 1; i >= 0; i--) {
                KNPParts nowpart = linedata.getParts().get(i);
                String type = nowpart.getType();
                if(type.equals("ト格") && nowpart.isParallel()) {
                    builder.insert(0, nowpart.getWord());
                    findPara = true;
                }else {
                    break;
                }
            }
        }
        // 上位の句が「こと」を含むか判定
        int prevNo = basepartsNo;
        String findword = builder.toString();
        // An argument ending in こと also takes earlier phrases that depend on the same target,
        // moving back one phrase at a time.
        if(basepartsNo > 0 && !findPara && findword.endsWith("こと")) {
            for(int i = basepartsNo - 1; i >= 0; i--) {
                KNPParts nowpart = linedata.getParts().get(i);
                int kakariIndex = nowpart.getKakariIndex();
                if(kakariIndex == prevNo) {
                    // 係り先が同じであるため，この節を含める
                    builder.insert(0, nowpart.getWord());
                    prevNo = i;
                }else {
                    break;
                }
            }
        }

        return cutLastCommaPeriod(builder.toString().trim());
    }

    /**
     * Strips any mix of final ，、．。 until a pass removes nothing, so 'データ、。' gives 'データ';
     * half-width ',' and '.' are kept.
     */
    private String cutLastCommaPeriod(String baseword) {
        int initlen = baseword.length();
        String resword = baseword;
        while(true) {
            if(resword.endsWith("，")) {
                resword = resword.substring(0, resword.length() - 1);
            }
            if(resword.endsWith("、")) {
                resword = resword.substring(0, resword.length() - 1);
            }

            if(resword.endsWith("．")) {
                resword = resword.substring(0, resword.length() - 1);
            }
            if(resword.endsWith("。")) {
                resword = resword.substring(0, resword.length() - 1);
            }

            if(resword.length() == initlen) {
                return resword;
            }
            initlen = resword.length();
        }
     }

    /**
     * Returns false when the morpheme matching the word is a 時相名詞 or has a category containing 場所,
     * 数量, 時間 or 形・模様, and true otherwise, including when the index is missing, negative or the
     * word is not found in the chosen phrase.
     */
    private boolean canNikakuNoun(KNPResult linedata, String indexstr, String targetword) {
        int index = -1;
        try {
            index = Integer.parseInt(indexstr);
        }catch(Exception de) {
            index = -1;
        }
        if(index < 0) return true;
        boolean result = true;
        StringBuilder builder = new StringBuilder();
        int cnt = 0;
        Iterator<KNPParts> piter = linedata.getParts().iterator();
        while(piter.hasNext()) {
            KNPParts nowpart = piter.next();
            if(cnt + nowpart.getBaseWordNum() > index) {
                Iterator<String> witer = nowpart.getWordParts().iterator();
                Iterator<String> titer = nowpart.getWordPartParseInfo().iterator();
                while(witer.hasNext()) {
                    String nowword = witer.next();
                    String nowtype = titer.next();
                    if(nowword.equals(targetword)) {
                        // 時間を表す名詞であるか判定する
                        if(nowtype.contains("時相名詞")) {
                            result = false;
                            break;
                        }
                        int categpos = nowtype.indexOf("カテゴリ:");
                        if(categpos > 0) {
                            int subpos = nowtype.indexOf(">", categpos);
                            // Adding 4 skips the four characters of 'カテゴリ' and keeps the ':',
                            // which does not affect the contains checks.
                            String categstr = nowtype.substring(categpos + 4, subpos);
                            if(categstr.contains("場所")) {
                                result = false;
                            }
                            if(categstr.contains("数量")) {
                                result = false;
                            }
                            if(categstr.contains("時間")) {
                                result = false;
                            }
                            if(categstr.contains("形・模様")) {
                                result = false;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            cnt += nowpart.getBaseWordNum();
        }
        return result;
    }

    /**
     * Counts lines starting with EOS, the sentences finished so far in a chunk output that may
     * still be growing; any read error, including a file not yet created, yields the count
     * reached, 0 if nothing was read.
     */
    private int countEOSLines(File filename) {
        int count = 0;
        InputStreamReader isreader = null;
        BufferedReader reader = null;
        try {
            if(Global.isMac()) {
                 isreader = new InputStreamReader(FileUtility.createInputStream(filename), "UTF-8");
            }else {
                isreader = new InputStreamReader(new FileInputStream(filename));
            }
            reader = new BufferedReader(isreader);
           String readstr = null;
           while((readstr = reader.readLine()) != null) {
               if(readstr.startsWith("EOS")){
                   count++;
               }
           }
        }catch(Exception e) {
        }
        try {
            if(reader != null) {
                reader.close();
            }else if(isreader != null) {
                isreader.close();
            }
        }catch(Exception e) {
        }
       return count;
    }

    /**
     * Read by another thread to show progress for the step named by getWorkname.
     */
    public int getProgress() {
        return progress_;
    }

    public String getWorkname() {
        return workname_;
    }

    /**
     * Returns the whole log with '\n' line ends, or whatever was read before an I/O error.
     */
    private String loadLog() {
        if(cmdlog_ == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        try {
            InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(cmdlog_),
                                                      Global.getFileEncode());
            BufferedReader  br = new BufferedReader(isreader);
            int lineCounter = 0;
            String linedata = null;
            while((linedata = br.readLine()) != null) {
                builder.append(linedata).append("\n");
            }

            br.close();
        }catch(IOException ioe) {
        }
        return builder.toString();
    }


    /**
     * Writes predicateArguments_ into the temporary spreadsheet, based on the template file named
     * by the server manager; a failure is logged through DebugLog and the run continues.
     */
    private void writePredicateArgumentStructureToFile() {
        File writefile = DocCheckerServerManager.getPredicateItemDefinedTemporaryFile();
        File basefile  = DocCheckerServerManager.getPredicateItemDefinedTemplateFile();
        PredicateArgumentStructureWriter writer = new PredicateArgumentStructureWriter(basefile, writefile);
        try{
            writer.write(predicateArguments_);
        }catch(Exception de) {
            StringBuilder msgbuilder = new StringBuilder();
            msgbuilder.append("述語項構造の抽出結果の保存に失敗しました．");
            msgbuilder.append(System.getProperty("line.separator"));
            msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
            DebugLog.println(msgbuilder.toString(), true);
        }
    }

    /**
     * After NFKC normalisation turns full-width letters and digits into ASCII, returns true at the
     * first character that is not a letter, decimal digit or whitespace: 'ABC 123' gives false,
     * 'ABC。' gives true, and an empty sentence gives false.
     */
    private boolean isJapaneseSentence(KNPResult linedata) {
        String allstr = linedata.getFullSentence();
        allstr = Normalizer.normalize(allstr, Normalizer.Form.NFKC);

        int len = allstr.length();
        for (int i = 0; i < len; i++) {
            int cp = allstr.codePointAt(i);
            int type = Character.getType(cp);
            if(type == Character.UPPERCASE_LETTER
                || type == Character.LOWERCASE_LETTER
                || type == Character.DECIMAL_DIGIT_NUMBER
                || Character.isWhitespace(cp)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Bracket characters counted by withOpenKakko and withCloseKakko; only the counts are
     * compared, so the two arrays need not line up by position.
     */
    public static String[] openKakko_ = {"(", "{", "[", "<", "（", "〔", "［", "｛", "「", "【", "《", "『", "＜", "≪"};
    public static String[] closeKakko_ = {")", "}", "]", ">", "）", "〕", "］", "｝", "】", "》", "」", "』", "＞", "≫"};

    /**
     * Counts how many different opening brackets occur in word, not occurrences, so '((' gives 1.
     */
    private int withOpenKakko(String word) {
        int count = 0;
        for(int i = 0; i < openKakko_.length; i++) {
            if(word.contains(openKakko_[i])) {
                count++;
            }
        }
        return count;
    }

    private int withCloseKakko(String word) {
        int count = 0;
        for(int i = 0; i < closeKakko_.length; i++) {
            if(word.contains(closeKakko_[i])) {
                count++;
            }
        }
        return count;
    }

    /**
     * Prepares a line for the parser: full-width spaces become half-width, a line of only
     * single-byte symbols becomes full-width spaces of the same length, other lines turn space
     * runs into one full-width space, and the characters analyzeJumanKnp uses as field separators
     * or line markers are widened.
     */
    private String resetAllSignedCharsLine(String linedata) {
        boolean findflag = false;
        linedata = linedata.replaceAll("　", " ");
        int basenum = linedata.length();
        // A byte count equal to the character count means each character took one byte in the
        // default charset: '---' becomes three full-width spaces, while 'a-b' keeps its text.
        byte[] linebytes = linedata.getBytes();
        if(linebytes.length == basenum) {
            findflag = true;

            for(int i = 0; i < basenum; i++) {
                // Byte values 48-57, 65-90 and 97-122 are ASCII digits, upper-case and lower-case
                // letters.
                int code = (int)linebytes[i];
                if((48 <= code && code <= 57)
                    || (65 <= code && code <= 90)
                    || (97 <= code && code <= 122)) {
                    findflag = false;
                    break;
                }
            }
        }
        if(findflag) {
            // 英数字を含まない半角記号のみの行
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < basenum; i++) {
                builder.append("　");
            }
            linedata = builder.toString();
        }else {
            linedata = linedata.replaceAll("[ \t]+", "　");
        }

        // 次の文字を全角にする
        linedata = linedata.replaceAll("/", "／");

        linedata = linedata.replaceAll("<", "＜");
        linedata = linedata.replaceAll(">", "＞");
        linedata = linedata.replaceAll("#", "＃");
        linedata = linedata.replaceAll("\\*", "＊");
        linedata = linedata.replaceAll(":", "：");
        linedata = linedata.replaceAll(";", "；");

        // mac上では丸数字を全角数字に変更する
        if(Global.isMac()) {
            // Each circled number maps to one digit, so ⑫ becomes ２ and ⑩ and ⑳ become ０.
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

        // 半角カナを全角に変換する
        linedata = StringUtility.changeKatakanaHanToZen(linedata);

        return linedata;
    }

    /*
     ******************************************************************************
     * <P> 機能名       ： 述語結果情報格納クラス</P>
     * <P> 機能概要   ： 選択された述語に関する情報を格納するクラス</P>
     ******************************************************************************
     */
    public class PredicateResult {
        /**
         * Map keys for each case in normatives_; one word is stored per case, and a later add for
         * the same case replaces the earlier word.
         */
        public static final String NOMINATIVE_TYPE_GA   = "normativeTypeGa"; // が
        public static final String NOMINATIVE_TYPE_WO   = "normativeTypeWo"; // を
        public static final String NOMINATIVE_TYPE_NI   = "normativeTypeNi"; // に
        public static final String NOMINATIVE_TYPE_KARA = "normativeTypeKara"; // から
        public static final String NOMINATIVE_TYPE_HE   = "normativeTypeHe"; // へ
        public static final String NOMINATIVE_TYPE_TO   = "normativeTypeTo"; // と
        public static final String NOMINATIVE_TYPE_YORI = "normativeTypeYori"; // より
        public static final String NOMINATIVE_TYPE_MADE = "normativeTypeMade"; // まで
        public static final String NOMINATIVE_TYPE_DE   = "normativeTypeDe"; // で

        String predicate_;
        HashMap<String, String> normatives_;
        ArrayList<String> others_;
        ArrayList<PredicateResult> children_;
        ArrayList<ArrayList<String>> wordOrder_;

        /*
         ******************************************************************************
         * <P> 機能         ： コンストラクタ</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String predicate        |I| 検索対象の述語</P>
         ******************************************************************************
         */
        public PredicateResult(String predicate) {
            // Every collection starts empty, so the getters return empty values rather than null.
            predicate_ = predicate;
            normatives_ = new HashMap<String, String>();
            others_ = new ArrayList<String>();
            children_ = new ArrayList<PredicateResult>();
            wordOrder_ = new ArrayList<ArrayList<String>>();
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 述語を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String 述語</P>
         ******************************************************************************
         */
        public String getPredicate() {
            return predicate_;
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 述語の項となっている単語を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String type            |I| 格種別</P>
         * <P> 　             ： String value         |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void addNominative(String type, String value) {
            // HashMap.put replaces any word already stored for the case.
            normatives_.put(type, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： が格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeGa(String value) {
            this.addNominative(NOMINATIVE_TYPE_GA, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： を格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeWo(String value) {
            this.addNominative(NOMINATIVE_TYPE_WO, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： に格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeNi(String value) {
            this.addNominative(NOMINATIVE_TYPE_NI, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： から格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeKara(String value) {
            this.addNominative(NOMINATIVE_TYPE_KARA, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： へ格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeHe(String value) {
            this.addNominative(NOMINATIVE_TYPE_HE, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： と格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeTo(String value) {
            this.addNominative(NOMINATIVE_TYPE_TO, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： より格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeYori(String value) {
            this.addNominative(NOMINATIVE_TYPE_YORI, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： まで格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeMade(String value) {
            this.addNominative(NOMINATIVE_TYPE_MADE, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： で格の項を登録する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value     |I| 登録する単語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void setNominativeDe(String value) {
            this.addNominative(NOMINATIVE_TYPE_DE, value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 全ての項を格種別とセットで取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： HashMap<String, String> 登録されている項リスト（キーは格の種別）</P>
         ******************************************************************************
         */
        public HashMap<String, String> getNominatives() {
            return normatives_;
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 指定された格種別に対応する項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String type             |I| 格種別</P>
         * <P> 戻り値      ： String 指定された種別に対応する項</P>
         ******************************************************************************
         */
        public String getNominative(String type) {
            // A case with no stored word, or with a stored null, gives an empty string.
            String res = normatives_.get(type);
            if(res == null) {
                return "";
            }
            return res;
        }

        /*
         ******************************************************************************
         * <P> 機能         ： が格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String が格の項</P>
         ******************************************************************************
         */
        public String getNominativeGa() {
            return getNominative(NOMINATIVE_TYPE_GA);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： を格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String を格の項</P>
         ******************************************************************************
         */
        public String getNominativeWo() {
            return getNominative(NOMINATIVE_TYPE_WO);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： に格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String に格の項</P>
         ******************************************************************************
         */
        public String getNominativeNi() {
           return getNominative(NOMINATIVE_TYPE_NI);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： から格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String から格の項</P>
         ******************************************************************************
         */
        public String getNominativeKara() {
            return getNominative(NOMINATIVE_TYPE_KARA);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： へ格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String へ格の項</P>
         ******************************************************************************
         */
        public String getNominativeHe() {
            return getNominative(NOMINATIVE_TYPE_HE);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： と格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String と格の項</P>
         ******************************************************************************
         */
        public String getNominativeTo() {
            return getNominative(NOMINATIVE_TYPE_TO);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： より格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String より格の項</P>
         ******************************************************************************
         */
        public String getNominativeYori() {
            return getNominative(NOMINATIVE_TYPE_YORI);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： まで格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String まで格の項</P>
         ******************************************************************************
         */
        public String getNominativeMade() {
            return getNominative(NOMINATIVE_TYPE_MADE);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： で格の項を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String で格の項</P>
         ******************************************************************************
         */
        public String getNominativeDe() {
            return getNominative(NOMINATIVE_TYPE_DE);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 含まれるその他語を追加する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： String value       |I| その他語</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void addOtherWord(String value) {
            others_.add(value);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 含まれるその他語を取得する．それぞれの語は「,」でつなげられる</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： String その他語（項）; "ビットマップ1,ブロック2,桁1"など</P>
         ******************************************************************************
         */
        public String getOtherWords() {
            // ['A', 'B', 'C'] gives 'A,B,C', and an empty list gives ''.
            if(others_.size() == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            Iterator<String> iter = others_.iterator();
            builder.append(iter.next());
            while(iter.hasNext()) {
                builder.append(",");
                builder.append(iter.next());
            }
            return builder.toString();
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 含まれるその他語を取得する．</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： ArrayList<String> その他語（項）リスト</P>
         ******************************************************************************
         */
        public ArrayList<String> getOtherWordsList() {
            // Returns the internal list itself, so changes made by the caller affect this object.
            return others_;
        }


        /*
         ******************************************************************************
         * <P> 機能         ： 子要素を追加する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： PredicateResult child       |I| 子要素となる述語結果情報</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void addChild(PredicateResult child) {
            children_.add(child);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 子要素を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： ArrayList<PredicateResult> 子述語結果情報リスト</P>
         ******************************************************************************
         */
        public ArrayList<PredicateResult> getChildren() {
            return children_;
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 文中の語順を追加する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： ArrayList<String> order       |I| 語順</P>
         * <P> 戻り値      ： なし</P>
         ******************************************************************************
         */
        public void addWordOrder(ArrayList<String> order) {
            wordOrder_.add(order);
        }

        /*
         ******************************************************************************
         * <P> 機能         ： 文中の語順を取得する</P>
         * <P> パタン       ： public</P>
         * <P> 引数          ： なし</P>
         * <P> 戻り値      ： ArrayList<ArrayList<String>> 語順のリスト</P>
         ******************************************************************************
         */
        public ArrayList<ArrayList<String>> getWordOrder() {
            return wordOrder_;
        }
    }

    /*
     ******************************************************************************
     * <P> 機能名        ： 解析結果情報格納クラス</P>
     * <P> 機能概要    ： 解析結果を文単位で保持するクラス</P>
     *
     ******************************************************************************
     */
   public class KNPResult {
        /**
         * Phrases of one sentence in parser order; KNPParts indices and dependency targets refer
         * to positions in this list, which checkSubjectAndPredicate and getBlockWord rely on.
         */
        ArrayList<KNPParts> parts_;

        /*
         ******************************************************************************
         * <P> 機能　         ： コンストラクタ</P>
         * <P> パタン　       ： public</P>
         * <P> 引数　          ： なし</P>
         ******************************************************************************
         */
        public KNPResult() {
            parts_ = new ArrayList<KNPParts>();
        }

        /*
         ******************************************************************************
         * <P> 機能　         ： 解析対象文の全文を返す</P>
         * <P> パタン　       ： public</P>
         * <P> 引数　          ： なし</P>
         * <P> 戻り値　       ： 文節の単語をつなげた解析対象文の全文</P>
         ******************************************************************************
         */
        public String getFullSentence() {
            // Joins the phrase texts with no separator, so an empty or padding sentence gives an
            // empty string.
            StringBuilder builder = new StringBuilder();
            Iterator<KNPParts> piter = parts_.iterator();
            while(piter.hasNext()) {
                KNPParts parts = piter.next();
                builder.append(parts.getWord());
            }
            return builder.toString();
        }

        /*
         ******************************************************************************
         * <P> 機能    ： 文節情報を追加する</P>
         * <P> パタン  ： public</P>
         * <P> 引数     ： KNPParts parts  |I| 追加する文節情報</P>
         ******************************************************************************
         */
        public void addPart(KNPParts parts) {
            parts_.add(parts);
        }

        /*
         ******************************************************************************
         * <P> 機能   ： 文節情報の配列を返す</P>
         * <P> パタン  ： public</P>
         * <P> 引数    ： なし</P>
         * <P> 戻り値 　： ArrayList<KNPParts> parts  |O| 文節結果の配列</P>
         ******************************************************************************
         */
        public ArrayList<KNPParts> getParts() {
            // Returns the live list; analyzeJumanKnp adds to it through addPart and the checks
            // read it directly.
            return parts_;
        }

        /*
         ******************************************************************************
         * <P> 機能   ： 文節情報を標準出力にダンプする</P>
         * <P> パタン  ： public</P>
         * <P> 引数    ： なし</P>
         * <P> 戻り値 　： なし</P>
         ******************************************************************************
         */
        public void dump() {
            // Prints each phrase with its position, for the debug output of analyzeJumanKnp.
            int index = 0;
            System.out.println(" One Sentence DUMP start -----");
            Iterator<KNPParts> piter = parts_.iterator();
            while(piter.hasNext()) {
                KNPParts nextpart = piter.next();
                System.out.println("No." + index + " parts["+nextpart.toString()+"]");
                index++;
            }
            System.out.println(" One Sentence DUMP end -----");
       }
    }

   /**
    * Text and depth of one headline; the depth comes from isHeadline or, for Word input, from the
    * dot count used in makeHeadlineInfoFromMSWord.
    */
   class HeadlineInfo {
       String headline_;
       int depth_;
       /**
        * An empty headline has depth HEADLINE_NONE.
        */
       HeadlineInfo() {
           headline_ = "";
           depth_ = HEADLINE_NONE;
       }

       HeadlineInfo(String headlinestr, int depth) {
           headline_ = headlinestr;
           depth_ = depth;
       }

       String getHeadline() {
           return headline_;
       }

       int getDepth() {
           return depth_;
       }

       @Override
       public String toString() {
           return "Headline["+headline_+"] depth["+depth_+"]";
       }
   }

}
