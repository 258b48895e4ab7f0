/*
 * Collects the outcome of one text check: client and file data, counters, the check settings used,
 * per-line syntax trees, the original text lines and an ordered list of ResultMessage entries,
 * each with its located targets and an optional tree. Checkers append a message with addMessage
 * and then attach targets or a tree through addTarget and setTreeModel, which act on the last
 * message unless a valid message number is given, so those calls must follow the addMessage they
 * belong to. calcAmbiguouseRatio recounts the message totals and turns four per-category hit
 * counts into percentage scores, which needs lineNum_ set first. updateLineNo moves message
 * positions onto a re-split text, and toXML, getAbstractXML, toCSV and dump write out the
 * collected state. Subtype codes are the type code times 100 plus an index: 1xx for warnings, 2xx
 * for confirmations, 3xx for recommendations and 10xx for errors.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.util.CSVConverter;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * チェック結果を表すクラス 画面の表示・結果ファイルの生成用にデータを保持する
 */
public class CheckResult {

    /** CheckType:不明 */
    public static final int CHECK_TYPE_UNKNOWN = 0;

    /** CheckType:警告 */
    public static final int CHECK_TYPE_WARNING = 1;

    /** CheckType:確認 */
    public static final int CHECK_TYPE_CONFIRM = 2;

    /** CheckType:推奨 */
    public static final int CHECK_TYPE_RECOMMEND = 3;

    /** CheckType:必須項目 */
    public static final int CHECK_TYPE_MUSTITEM = 4;

    /** CheckType:エラー */
    public static final int CHECK_TYPE_ERROR = 10;

    /* ------------------------------------------- */
    /** CheckSubType:警告:文体 */
    public static final int CHECK_SUBTYPE_WARNING_STYLE = 101;

    /** CheckSubType:警告:文の長さ */
    public static final int CHECK_SUBTYPE_WARNING_LENGTH = 102;

    /** CheckSubType:警告:複雑さ */
    public static final int CHECK_SUBTYPE_WARNING_COMPLEX = 103;

    /** CheckSubType:警告:助詞の使い方 */
    public static final int CHECK_SUBTYPE_WARNING_PARTICLE = 104;

    /** CheckSubType:警告:主語と述語の距離 */
    public static final int CHECK_SUBTYPE_WARNING_DISTANCE = 105;

    /** CheckSubType:警告:言葉の使い方 */
    public static final int CHECK_SUBTYPE_WARNING_WORD = 106;

    /** CheckSubType:警告:句点無し */
    public static final int CHECK_SUBTYPE_WARNING_NOPUNCTURE = 107;

    /** CheckSubType:警告:（意味的な）並立関係不良 */
    public static final int CHECK_SUBTYPE_WARNING_SYMMETRY = 108;

    /** CheckSubType:警告:サ変動詞誤り */
    public static final int CHECK_SUBTYPE_WARNING_SAHENVERB = 109;

    /* ------------------------------------------- */
    /** CheckSubType:確認:正確さ */
    public static final int CHECK_SUBTYPE_CONFIRM_CORRECT = 201;

    /** CheckSubType:確認:主語 */
    public static final int CHECK_SUBTYPE_CONFIRM_SUBJECT = 202;

    /** CheckSubType:確認:述語 */
    public static final int CHECK_SUBTYPE_CONFIRM_VERB = 203;

    /** CheckSubType:確認:必須項目なし */
    public static final int CHECK_SUBTYPE_CONFIRM_NOMUSTITEM = 204;

    /** CheckSubType:確認:目的語 */
    public static final int CHECK_SUBTYPE_CONFIRM_CONTRADICTION = 205;

    /** CheckSubType:確認:指示語 */
    public static final int CHECK_SUBTYPE_CONFIRM_DEMONSTRATIVE = 206;

    /** CheckSubType:確認:用語の誤り */
    public static final int CHECK_SUBTYPE_CONFIRM_WRONG_TERM = 207;

    /* ------------------------------------------- */
    /** CheckSubType:推奨:曖昧な表現 */
    public static final int CHECK_SUBTYPE_RECOMMEND_UNCLEAR = 301;

    /** CheckSubType:推奨:係り受け */
    public static final int CHECK_SUBTYPE_RECOMMEND_KAKARI_CHG = 302;

    /** CheckSubType:推奨:候補表示 */
    public static final int CHECK_SUBTYPE_RECOMMEND_CANDIDATE = 303;

    /* ------------------------------------------- */
    /** CheckSubType:エラー:ファイル操作 */
    public static final int CHECK_SUBTYPE_ERROR_FILEIO = 1001;

    /** CheckSubType:エラー:JUMAN */
    public static final int CHECK_SUBTYPE_ERROR_JUMAN = 1002;

    /** CheckSubType:エラー:KNP */
    public static final int CHECK_SUBTYPE_ERROR_KNP = 1003;

    /** CheckSubType:エラー:CHECKER */
    public static final int CHECK_SUBTYPE_ERROR_CHECKER = 1004;

    /* ------------------------------------------- */

    /* 保存モード 0：仮保存 1：正式保存 */
    public static final int SAVE_MODE_TEMPORARY = 0;

    /**
     * Permanent is the mode the constructor starts with; the mode is only stored and returned by
     * setSaveMode and getSaveMode, and no calculation or serialisation in this class reads it.
     */
    public static final int SAVE_MODE_PERMANENT = 1;

    /** 結果ID */
    String checkId_;

    /** 実行日時 */
    Date executeDate_;

    /** 受付日時 */
    Date acceptDate_;

    /** メンテナンス実行フラグ */
    boolean isMaintenanceMode_;

    /** チェックをコールしたIPアドレス */
    String clientip_;

    /** チェックをコールしたユーザアカウント名 */
    String clientAccount_;

    /** クライアントのファイルパス（ネットワークドライブ含む） */
    String clientFilePath_;

    /** 元ファイル */
    File origfile_;

    /** チェック用ファイル */
    File chkfile_;

    /** チェック用ファイルID */
    String fileId_;

    /** あいまい度 */
    float ambiguouseRatio_;

    /** 行数 */
    int lineNum_;

    /** 言葉数 */
    int wordNum_;

    /** 文字数 */
    int charactersNum_;

    /** 警告項目数 */
    int warningNum_;

    /** 確認項目数 */
    int confirmNum_;

    /** 推奨項目数 */
    int recommendNum_;

    /** 明確度 */
    int clearlyCheckNum_;

    /** 簡潔度 */
    int simplicityCheckNum_;

    /** 完結度 */
    int integrityCheckNum_;

    /** 不整合度 */
    int inconsistencyCheckNum_;

    /** 利用チェック項目 */
    ArrayList<Integer> checkItemIds_;

    /** チェックパラメータ文字列 */
    HashMap<String, Integer> checkLimits_;

    /** 主語述語チェックの除外単語 */
    ArrayList<String> excludeWords_;

    /** 結果メッセージ */
    private ArrayList<ResultMessage> messages_ = new ArrayList<ResultMessage>();

    /** 辞書に無くてunknownだった単語 */
    private ArrayList<String> unknownWords_ = new ArrayList<String>();

    /** 最初の構文木（Swing用） */
    private ArrayList<ArrayList<TreeModel>> originalTreeModels_;

    /** 修正後とオリジナルの行対応表 */
    LocationMappingTable locationMap_;

    /** 結果保存モード */
    int saveMode_;

    /** 元テキストの行データを保持 */
    public String[] originalLineDatas_;

    /** 清書後センテンスデータ */
    protected FormalSentence formalSentence_;

    /**
     * コンストラクタ
     */
    public CheckResult() {
        // Every scalar starts as null, an empty string or zero and every collection starts empty,
        // so toXML and the CSV helpers can iterate the lists right away; messages_ and
        // unknownWords_ are already created at their declarations. locationMap_ and fileId_ are
        // not set here and stay null until their setters run, and the save mode starts as
        // permanent.
        checkId_ = null;
        executeDate_ = null;
        acceptDate_ = null;
        clientip_ = "";
        clientAccount_ = "";
        clientFilePath_ = "";
        origfile_ = null;
        chkfile_ = null;
        lineNum_ = 0;
        wordNum_ = 0;
        charactersNum_ = 0;
        warningNum_ = 0;
        confirmNum_ = 0;
        recommendNum_ = 0;
        ambiguouseRatio_ = 0.0f;
        clearlyCheckNum_ = 0;
        simplicityCheckNum_ = 0;
        integrityCheckNum_ = 0;
        inconsistencyCheckNum_ = 0;
        checkItemIds_ = new ArrayList<Integer>();
        checkLimits_ = new HashMap<String, Integer>();
        excludeWords_ = new ArrayList<String>();
        originalTreeModels_ = new ArrayList<ArrayList<TreeModel>>();
        originalLineDatas_ = null;
        formalSentence_ = null;
        saveMode_ = SAVE_MODE_PERMANENT;
        isMaintenanceMode_ = false;
    }

    /**
     * 結果IDを決定する。
     */
    public void setId(String id) {
        // The ID is kept exactly as given, null included, and is not written by toXML, toCSV or
        // dump, so it is only available through getId.
        checkId_ = id;
    }

    /**
     * 結果IDを返す。
     */
    public String getId() {
        return checkId_;
    }

    /**
     * 呼び出し元IPアドレスを設定する。
     */
    public void setClientIP(String ip) {
        // The IP is held for callers only; it does not appear in toXML, getAbstractXML, toCSV or
        // dump.
        clientip_ = ip;
    }

    /**
     * 呼び出し元IPアドレスを返す。
     */
    public String getClientIP() {
        return clientip_;
    }

    /**
     * 呼び出し元ユーザアカウントを設定する。
     */
    public void setClientAccount(String account) {
        // Like the IP, the account name is only held and returned and is not part of any output
        // this class produces.
        clientAccount_ = account;
    }

    /**
     * 呼び出し元ユーザアカウントを返す。
     */
    public String getClientAccount() {
        return clientAccount_;
    }

    /**
     * クライアントのファイルパスを設定する。
     */
    public void setClientFilePath(String path) {
        // This path is what toXML writes, XML-escaped, as the path attribute of targetfile; the
        // constructor's empty default yields path="".
        clientFilePath_ = path;
    }

    /**
     * クライアントのファイルパスを返す。
     */
    public String getClientFilePath() {
        return clientFilePath_;
    }

    /**
     * 受付日時を設定する。
     */
    public void setAcceptDate(Date date) {
        // The accept date appears only as the accepttime attribute of toXML, formatted as
        // yyyy-MM-dd HH:mm:ss, and that attribute is written empty while the date is null.
        acceptDate_ = date;
    }

    /**
     * 受付日時返す。
     */
    public Date getAcceptDate() {
        return acceptDate_;
    }

    /**
     * 行対応表テーブルを設定する。
     */
    public void setLocationMappingTable(LocationMappingTable mapTbl) {
        // The table is only stored and handed back; nothing in this class reads it, and clear
        // leaves it in place.
        locationMap_ = mapTbl;
    }

    /**
     * 行対応表テーブルを取得する。
     */
    public LocationMappingTable getLocationMappingTable() {
        return locationMap_;
    }

    /**
     * Message一覧を取得する。
     */
    public ArrayList<ResultMessage> getMessages() {
        // The live internal list is returned, not a copy, so a caller that adds, removes or
        // reorders entries changes what calcAmbiguouseRatio, updateLineNo and the serialisers see,
        // and message numbers given to addTarget or setTreeModel then refer to different messages.
        return messages_;
    }

    /**
     * チェック項目IDを追加する。
     */
    public void addCheckItemId(int id) {
        // IDs keep their insertion order and duplicates are kept; that same order is used by
        // getCheckItemIdsCSV and by the checkitems block of toXML.
        checkItemIds_.add(id);
    }

    /**
     * チェック項目IDのリストを返す。
     */
    public ArrayList<Integer> getCheckItemIds() {
        // The internal list itself is returned, so edits by the caller show up in later CSV and
        // XML output.
        return checkItemIds_;
    }

    /**
     * チェック項目IDのCSV文字列を返す。
     * 
     * @return チェック項目IDのCSV文字列
     */
    public String getCheckItemIdsCSV() {
        // The empty case returns early because the unconditional iter.next() below would otherwise
        // throw NoSuchElementException.
        if (checkItemIds_.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Iterator<Integer> iter = checkItemIds_.iterator();
        // The first ID is written without a separator and each later one gets a leading comma, so
        // IDs 3, 7 and 12 become "3,7,12" with no trailing comma.
        builder.append(iter.next().intValue());

        while (iter.hasNext()) {
            builder.append(",");
            builder.append(iter.next().intValue());
        }

        return builder.toString();
    }

    /**
     * チェック項目のパラメータ設定を行う。
     * 
     * @param limits
     *            チェックパラメータ
     */
    public void setCheckLimits(HashMap<String, Integer> limits) {
        // Entries are copied into the map this object already owns rather than keeping the
        // caller's map, so later changes to the argument do not reach this result; clearing first
        // drops keys that are absent from the new settings. A null argument throws
        // NullPointerException in putAll after the old settings have already been cleared.
        checkLimits_.clear();
        checkLimits_.putAll(limits);
    }

    /**
     * チェック項目のパラメータ設定を取得する。
     * 
     * @return チェック項目のパラメータ
     */
    public HashMap<String, Integer> getCheckLimits() {
        // The internal map is returned directly, so edits through it change getCheckLimitsCSV and
        // the checkparameters block of toXML.
        return checkLimits_;
    }

    /**
     * 主語述語チェック時に除外する単語を設定する。
     * 
     * @param words
     *            除外単語
     */
    public void setSubjectCheckExcludeWords(ArrayList<String> words) {
        // Same copy-in pattern as setCheckLimits: the list is replaced wholesale, keeps the
        // caller's order and duplicates, and later edits to the argument list are not seen here.
        excludeWords_.clear();
        excludeWords_.addAll(words);
    }

    /**
     * 主語述語チェック時に除外する単語を取得する。
     * 
     * @return 除外単語
     */
    public ArrayList<String> getSubjectCheckExcludeWords() {
        // The internal list is returned, so changes by the caller alter the excludeWords block of
        // toXML.
        return excludeWords_;
    }

    /**
     * チェック項目のパラメータ設定のCSV文字列を返す。
     * 
     * @return チェック項目のパラメータ設定のCSV文字列
     */
    public String getCheckLimitsCSV() {
        // Without this guard the keyiter.next() below would throw NoSuchElementException on an
        // empty map.
        if (checkLimits_.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Iterator<String> keyiter = checkLimits_.keySet().iterator();

        // Pairs are written key:value and joined by commas in HashMap iteration order, not
        // insertion order, so {a=80, b=5} may come out as "a:80,b:5" or "b:5,a:80"; a null value
        // throws NullPointerException at intValue.
        String nowkey = keyiter.next();
        Integer nowval = checkLimits_.get(nowkey);
        builder.append(nowkey);
        builder.append(":");
        builder.append(nowval.intValue());

        while (keyiter.hasNext()) {
            nowkey = keyiter.next();
            nowval = checkLimits_.get(nowkey);
            builder.append(",");
            builder.append(nowkey);
            builder.append(":");
            builder.append(nowval.intValue());
        }

        return builder.toString();
    }

    /**
     * 処理時間を設定する。
     */
    public void setExecuteDate(Date date) {
        // This date feeds the checkdatetime attribute of both toXML and getAbstractXML; while it
        // is null that attribute is written empty.
        executeDate_ = date;
    }

    /**
     * 処理時間を取得する。
     */
    public Date getExecuteDate() {
        return executeDate_;
    }

    /**
     * 元ファイル名を設定する
     */
    public void setOriginalFile(File file) {
        // The file is turned into its absolute form at set time, so a relative name is resolved
        // against the working directory current at that moment; a null file throws
        // NullPointerException.
        origfile_ = file.getAbsoluteFile();
    }

    /**
     * 元ファイルを取得する
     */
    public File getOriginalFile() {
        return origfile_;
    }

    /**
     * 清書後センテンスデータを設定する
     * 
     * @param sentence
     *            清書後センテンスデータ
     */
    public void setFormaledSentence(FormalSentence sentence) {
        // When set, the sentence's own XML is appended as the last child of the checkresult
        // element in toXML; null simply leaves it out.
        formalSentence_ = sentence;
    }

    /**
     * 清書後センテンスデータを取得する
     * 
     * @return 清書後センテンスデータ
     */
    public FormalSentence getFormaledSentence() {
        return formalSentence_;
    }

    /**
     * チェック用ファイルを設定する
     * 
     * @param id
     *            ファイルID
     * @param file
     *            チェック用ファイル
     */
    public void setCheckFile(String id, File file) {
        // The ID is assigned before the file is resolved, so a null file throws
        // NullPointerException only after fileId_ has already been replaced; the file is stored in
        // absolute form as in setOriginalFile.
        fileId_ = id;
        chkfile_ = file.getAbsoluteFile();
    }

    /**
     * ファイルIDを取得する
     * 
     * @return ファイルID
     */
    public String getCheckFileId() {
        return fileId_;
    }

    /**
     * 使用ファイルを取得する
     * 
     * @return チェック用ファイル
     */
    public File getCheckFile() {
        return chkfile_;
    }

    /**
     * 保存モードを設定する。
     * 
     * @param mode
     *            保存モード
     */
    public void setSaveMode(int mode) {
        // Any int is accepted; the value is not checked against SAVE_MODE_TEMPORARY or
        // SAVE_MODE_PERMANENT.
        saveMode_ = mode;
    }

    /**
     * 保存モードを取得する。
     * 
     * @return 保存モード
     */
    public int getSaveMode() {
        return saveMode_;
    }

    /**
     * あいまい度を設定する
     * 
     * @param ratio
     *            あいまい度
     */
    public void setAmbiguouseRatio(float ratio) {
        // calcAmbiguouseRatio overwrites this from the messages, so a value set here lasts only
        // until that call or clear.
        ambiguouseRatio_ = ratio;
    }

    /**
     * あいまい度を取得する
     * 
     * @return あいまい度
     */
    public float getAmbiguouseRatio() {
        return ambiguouseRatio_;
    }

    /**
     * 行数を設定する
     * 
     * @param num
     *            行数
     */
    public void setLineNum(int num) {
        // lineNum_ is the divisor for the ratio and all four scores in calcAmbiguouseRatio, so it
        // must be set before that call; zero makes that call return without changing anything.
        lineNum_ = num;
    }

    /**
     * 行数を取得する
     * 
     * @return 行数
     */
    public int getLineNum() {
        return lineNum_;
    }

    /**
     * 単語数を設定する
     * 
     * @param num
     *            単語数
     */
    public void setWordNum(int num) {
        // The word count is only stored and reported as wordnum in the XML, wordNum in the CSV and
        // in dump.
        wordNum_ = num;
    }

    /**
     * 単語数を取得する
     * 
     * @return 単語数
     */
    public int getWordNum() {
        return wordNum_;
    }

    /**
     * 文字数を設定する
     * 
     * @param num
     *            文字数
     */
    public void setCharacterNum(int num) {
        // Reported as charnum in the XML and as charactersNum in the CSV; clear resets it to zero.
        charactersNum_ = num;
    }

    /**
     * 文字数を取得する
     * 
     * @return 文字数
     */
    public int getCharactersNum() {
        return charactersNum_;
    }

    /**
     * 警告数を設定する
     * 
     * @param num
     *            警告数
     */
    public void setWarningNum(int num) {
        // The three message counts are recomputed from scratch by calcAmbiguouseRatio, so values
        // set through these setters are replaced by that call.
        warningNum_ = num;
    }

    /**
     * 警告数を取得する
     * 
     * @return 警告数
     */
    public int getWarningNum() {
        return warningNum_;
    }

    /**
     * 確認数を設定する
     * 
     * @param num
     *            確認数
     */
    public void setConfirmNum(int num) {
        confirmNum_ = num;
    }

    /**
     * 確認数を取得する
     * 
     * @return 確認数
     */
    public int getConfirmNum() {
        return confirmNum_;
    }

    /**
     * 推奨数を設定する
     * 
     * @param num
     *            推奨数
     */
    public void setRecommendNum(int num) {
        recommendNum_ = num;
    }

    /**
     * 推奨数を取得する
     * 
     * @return 推奨数
     */
    public int getRecommendNum() {
        return recommendNum_;
    }

    /**
     * 明確度を設定する
     * 
     * @param num
     *            明確度
     */
    public void setClearlyCheckNum(int num) {
        // Before calcAmbiguouseRatio runs this field holds whatever was set or a raw hit count;
        // afterwards it holds a percentage score, so its meaning depends on call order. The
        // simplicity, integrity and inconsistency fields behave the same way.
        clearlyCheckNum_ = num;
    }

    /**
     * 明確度を取得する
     * 
     * @return 明確度
     */
    public int getClearlyCheckNum() {
        return clearlyCheckNum_;
    }

    /**
     * 簡潔度を設定する
     * 
     * @param num
     *            簡潔度
     */
    public void setSimplicityCheckNum(int num) {
        simplicityCheckNum_ = num;
    }

    /**
     * 簡潔度を取得する
     * 
     * @return 簡潔度
     */
    public int getSimplicityCheckNum() {
        return simplicityCheckNum_;
    }

    /**
     * 情報の完結度を設定する
     * 
     * @param num
     *            完結度
     */
    public void setIntegrityCheckNum(int num) {
        integrityCheckNum_ = num;
    }

    /**
     * 情報の完結度を取得する
     * 
     * @return 完結度
     */
    public int getIntegrityCheckNum() {
        return integrityCheckNum_;
    }

    /**
     * 情報の不整合度を設定する
     * 
     * @param num
     *            不整合度
     */
    public void setInconsistencyCheckNum(int num) {
        inconsistencyCheckNum_ = num;
    }

    /**
     * 情報の不整合度を取得する
     * 
     * @return 不整合度
     */
    public int getInconsistencyCheckNum() {
        return inconsistencyCheckNum_;
    }

    /**
     * 処理結果メッセージを追記する
     * 
     * @param index
     *            挿入場所
     * @param point
     *            発生個所
     * @param type
     *            種類（０：不明、１：警告、２：確認、３：推奨）
     * @param subtype
     *            サブ種類
     * @param errCode
     *            エラーコード
     * @param message
     *            メッセージ
     * @param recommendStr
     *            推奨の文
     */
    public void addMessage(int index, String point, int type, int subtype, int errCode, String message, String recommendStr) {
        // Points shorter than 11 characters are padded with a run of spaces after the original
        // text. The padding width is 11 minus twice the length, and never below 0. Example: a
        // 4-character point gets 3 spaces, and a length of 6 or more gets none.
        if (point.length() < 11) {
            // A null point throws NullPointerException at the length check, and only this overload
            // pads; the other addMessage stores the point unchanged.
            point = point + StringUtility.createSpaceString(Math.max(0, 11 - (point.length() * 2)));
        }

        ResultMessage newmsg = new ResultMessage(point, type, subtype, errCode, message, recommendStr);
        // The index must lie between 0 and the current message count inclusive or ArrayList.add
        // throws IndexOutOfBoundsException; inserting shifts every later message up by one, so
        // message numbers held for addTarget or setTreeModel then point at the preceding message.
        messages_.add(index, newmsg);
    }

    /**
     * 処理結果メッセージを追記する
     * 
     * @param point
     *            発生個所
     * @param type
     *            種類（０：不明、１：警告、２：確認、３：推奨）
     * @param subtype
     *            サブ種類
     * @param errCode
     *            エラーコード
     * @param message
     *            メッセージ
     * @param recommendStr
     *            推奨の文
     */
    public void addMessage(String point, int type, int subtype, int errCode, String message, String recommendStr) {
        // The message is always appended, which makes it the last message that the msgNo-less
        // addTarget and setTreeModel act on.
        ResultMessage newmsg = new ResultMessage(point, type, subtype, errCode, message, recommendStr);
        messages_.add(newmsg);
    }

    /**
     * 処理メッセージに個所情報を設定する。 設定先は最後に足された処理メッセージになる。 メッセージが１つも保存されていない場合は何もしない。
     * 
     * @param str
     *            個所情報の文字列
     * @param lineNo
     *            行番号
     * @param offset
     *            オフセット位置
     */
    public void addTarget(String str, int lineNo, int offset) {
        // -1 routes to the last message, so this must be called after the addMessage it belongs to
        // and before the next one.
        addTarget(-1, str, lineNo, offset);
    }

    /**
     * 処理メッセージに個所情報を設定する。 メッセージが１つも保存されていない場合は何もしない。
     * 
     * @param msgNo
     *            メッセージNo 負の値の場合最後に足されたメッセージに追加する。
     * @param str
     *            個所情報の文字列
     * @param lineNo
     *            対象行番号
     * @param offset
     *            オフセット位置
     */
    public void addTarget(int msgNo, String str, int lineNo, int offset) {
        // With no messages the target is dropped without any error.
        if (messages_.size() == 0) {
            return;
        }

        ResultMessage targetmsg = null;
        // A negative or too large msgNo falls back to the last message instead of failing: with 3
        // messages, msgNo 5 and msgNo -1 both select index 2.
        if (msgNo < 0 || messages_.size() <= msgNo) {
            targetmsg = messages_.get(messages_.size() - 1);
        } else {
            targetmsg = messages_.get(msgNo);
        }

        // Targets accumulate, so calling this twice for one message gives it two targets, and
        // getErrorLineNo then treats that message as having no single line.
        targetmsg.addTarget(str, lineNo, offset);
    }

    /**
     * 処理メッセージに構文木を保存する。 メッセージが１つも保存されていない場合は何もしない。
     * 
     * @param model
     *            メッセージに対する構文木
     * @param useids
     *            メッセージに対して注目する個所に対するTreeModelのID
     */
    public void setTreeModel(TreeModel model, ArrayList<Integer> useids) {
        // -1 selects the last message, as in addTarget, so this must follow the matching
        // addMessage.
        setTreeModel(-1, model, useids);
    }

    /**
     * 処理メッセージに構文木を保存する。 メッセージが１つも保存されていない場合は何もしない。
     * 
     * @param msgNo
     *            メッセージNo 負の値の場合最後に足されたメッセージに追加する。
     * @param model
     *            メッセージに対する構文木
     * @param useids
     *            メッセージに対して注目する個所に対するTreeModelのID
     */
    public void setTreeModel(int msgNo, TreeModel model, ArrayList<Integer> useids) {
        // With no messages the tree and IDs are dropped silently.
        if (messages_.size() == 0) {
            return;
        }

        ResultMessage targetmsg = null;
        // Same fallback as addTarget: a negative or out-of-range msgNo selects the last message.
        if (msgNo < 0 || messages_.size() <= msgNo) {
            targetmsg = messages_.get(messages_.size() - 1);
        } else {
            targetmsg = messages_.get(msgNo);
        }

        // Both the tree and the ID list are replaced, not merged, and both are stored by
        // reference.
        targetmsg.setTreeModel(model);
        targetmsg.setUseModelIds(useids);
    }

    /**
     * 辞書に無くてUnknownだった単語一覧を返す。
     * 
     * @return UnKnwonedWord一覧
     */
    public ArrayList<String> getUnknownWords() {
        return unknownWords_;
    }

    /**
     * 辞書に無くてUnknownだった単語を追加する。 重複しないように利用する。
     * 
     * @param word
     *            UnKnwonedWord
     */
    public void addUnknownWord(String word) {
        // A linear equals-based search keeps each word once, in first-seen order; the cost of each
        // call grows with the list length.
        if (!unknownWords_.contains(word)) {
            unknownWords_.add(word);
        }
    }

    /**
     * 最初の構文木を挿入する。
     * 
     * @param model
     *            構文木
     */
    public void addOriginalTreeModel(TreeModel model) {
        // Each call opens a new group holding only this model, so the group's position in the
        // outer list is the 0-based line index that getOriginalTreeModel uses.
        ArrayList<TreeModel> newlist = new ArrayList<TreeModel>();
        newlist.add(model);
        originalTreeModels_.add(newlist);
    }

    /**
     * 最初の構文木を挿入する。
     * 
     * @param index
     *            追加先のインデックス 範囲外の場合は新しいリストを末尾に追加する
     * @param model
     *            構文木
     */
    public void addOriginalTreeModel(int index, TreeModel model) {
        ArrayList<TreeModel> newlist = null;
        // A negative or out-of-range index opens a new group at the end instead of failing, so
        // index 7 with 3 groups creates group 3, not group 7; an in-range index appends the model
        // as a further sub-sentence of that line.
        if (index < 0 || originalTreeModels_.size() <= index) {
            newlist = new ArrayList<TreeModel>();
            originalTreeModels_.add(newlist);
        } else {
            newlist = originalTreeModels_.get(index);
        }

        if (newlist != null) {
            newlist.add(model);
        }
        return;
    }

    /**
     * 最初の構文木を設定する。（置き換える）
     * 
     * @param index
     *            置き換えるインデックス 範囲外の場合は末尾に追加する
     * @param model
     *            構文木
     */
    public void setOriginalTreeModel(int index, TreeModel model) {
        // The replacement group holds only the new model, so extra sub-sentence models added
        // earlier to that index by addOriginalTreeModel(int, TreeModel) are discarded.
        ArrayList<TreeModel> newlist = new ArrayList<TreeModel>();
        newlist.add(model);

        // Out of range, including negative, appends a new group, mirroring addOriginalTreeModel.
        if (index < 0 || originalTreeModels_.size() <= index) {
            originalTreeModels_.add(newlist);
            return;
        }

        // Removing and then inserting at the same index keeps every other group at its position.
        originalTreeModels_.remove(index);
        originalTreeModels_.add(index, newlist);
    }

    /**
     * 最初の構文木一覧を取得する。
     * 
     * @return 最初の構文木
     */
    public ArrayList<ArrayList<TreeModel>> getOriginalTreeModels() {
        // The live nested lists are returned, so changes by the caller alter toXML output and what
        // getOriginalTreeModel returns.
        return originalTreeModels_;
    }

    /**
     * 解析前の元テキストの単文１つの構文木を取得する。
     * 
     * @param index
     *            行のインデックス
     * @return 構文木
     */
    public TreeModel getOriginalTreeModel(int index) {
        // Sub number 1 selects the first model of the line's group.
        return getOriginalTreeModel(index, 1);
    }

    /**
     * 解析前の元テキストの単文１つの構文木を取得する。
     * 
     * @param index
     *            行のインデックス
     * @param subno
     *            単文番号
     * @return 構文木
     */
    public TreeModel getOriginalTreeModel(int index, int subno) {
        // An out-of-range line index returns null instead of throwing.
        if (index < 0 || originalTreeModels_.size() <= index) {
            return null;
        }

        ArrayList<TreeModel> modellist = originalTreeModels_.get(index);
        // subno is 1-based: it is decremented to a list index and clamped, so 0 or negatives pick
        // the first model and values past the end pick the last; in a group of 3, subno 5 gives
        // index 2. An empty group would make the clamp yield -1 and get throw, but groups built by
        // the add and set methods here always hold at least one model.
        if (--subno < 0) {
            subno = 0;
        } else {
            if (modellist.size() <= subno) {
                subno = modellist.size() - 1;
            }
        }
        return modellist.get(subno);
    }

    /**
     * あいまい度を再計算する。
     * 
     * @param indexMap
     *            チェック項目に対する項目番号一覧
     */
    public void calcAmbiguouseRatio(String[] indexMap) {
        // A zero line count would make the divisions below produce infinite or NaN results, so in
        // that case all counts, scores and the ratio keep their previous values.
        if (lineNum_ == 0) {
            return;
        }

        // 重複除去のためにポイントをチェック
        int prevClearlyErrPos = -1;
        int prevSimpleErrPos = -1;
        int prevIntegErrPos = -1;
        int prevInconErrPos = -1;

        // All seven counters are reset here so repeated calls recount from the current message
        // list instead of adding to earlier totals. The ratio at the end weighs warnings 3,
        // confirmations 2 and recommendations 1: 2 warnings, 1 confirmation and 3 recommendations
        // over 10 lines give (6 + 2 + 3) / 10 * 100 = 110.0, so it is not capped at 100.
        warningNum_ = 0;
        confirmNum_ = 0;
        recommendNum_ = 0;
        clearlyCheckNum_ = 0;
        simplicityCheckNum_ = 0;
        integrityCheckNum_ = 0;
        inconsistencyCheckNum_ = 0;

        Iterator<ResultMessage> miter = messages_.iterator();
        while (miter.hasNext()) {
            ResultMessage nowmsg = miter.next();
            // -1 means the message does not have exactly one target; such messages are never
            // merged with neighbours.
            int nowErrLineNo = getErrorLineNo(nowmsg);
            // Types other than warning, confirm and recommend, such as error or must-item, add to
            // no total but still take part in the category checks below.
            switch (nowmsg.getType()) {
            case CHECK_TYPE_WARNING:
                warningNum_++;
                break;
            case CHECK_TYPE_CONFIRM:
                confirmNum_++;
                break;
            case CHECK_TYPE_RECOMMEND:
                recommendNum_++;
                break;
            default:
                break;
            }

            // 主語述語チェック（明確さ）
            if (isRelateCheckparam(nowmsg.getErrorCode(), indexMap[1])) {
                // A message whose error code is in several entries counts in each of those
                // categories independently, each with its own previous-line tracker.
                if (nowErrLineNo != -1 && prevClearlyErrPos != nowErrLineNo) {
                    clearlyCheckNum_++;
                    prevClearlyErrPos = nowErrLineNo;
                } else if (nowErrLineNo == -1) {
                    // 行を特定できないときはそのまま足す。
                    clearlyCheckNum_++;
                    prevClearlyErrPos = nowErrLineNo;
                }
            }

            // 簡潔さ
            if (isRelateCheckparam(nowmsg.getErrorCode(), indexMap[2])) {
                if (nowErrLineNo != -1 && prevSimpleErrPos != nowErrLineNo) {
                    simplicityCheckNum_++;
                    prevSimpleErrPos = nowErrLineNo;
                } else if (nowErrLineNo == -1) {
                    // 行を特定できないときはそのまま足す。
                    simplicityCheckNum_++;
                    prevSimpleErrPos = nowErrLineNo;
                }
            }

            // 完結度
            if (isRelateCheckparam(nowmsg.getErrorCode(), indexMap[3])) {
                // Integrity and inconsistency follow the same counting rules as clarity and
                // simplicity.
                if (nowErrLineNo != -1 & prevIntegErrPos != nowErrLineNo) {
                    integrityCheckNum_++;
                    prevIntegErrPos = nowErrLineNo;
                } else if (nowErrLineNo == -1) {
                    // 行を特定できないときはそのまま足す。
                    integrityCheckNum_++;
                    prevIntegErrPos = nowErrLineNo;
                }
            }

            // 不整合度
            if (isRelateCheckparam(nowmsg.getErrorCode(), indexMap[4])) {
                if (nowErrLineNo != -1 & prevInconErrPos != nowErrLineNo) {
                    inconsistencyCheckNum_++;
                    prevInconErrPos = nowErrLineNo;
                } else if (nowErrLineNo == -1) {
                    // 行を特定できないときはそのまま足す。
                    inconsistencyCheckNum_++;
                    prevInconErrPos = nowErrLineNo;
                }
            }
        }

        // Only a positive line count converts; each count becomes 100 minus its percentage of
        // lines, rounded, so 3 hits over 10 lines give 70, and more hits than lines give a
        // negative score, such as -20 for 12 hits over 10 lines.
        if (lineNum_ > 0) {
            // 集計値からを割合に変える
            // 100-(引数/全行数*100)で返す
            clearlyCheckNum_ = Math.round(100 - (float) (clearlyCheckNum_ * 100 / (double) lineNum_));
            simplicityCheckNum_ = Math.round(100 - (float) (simplicityCheckNum_ * 100 / (double) lineNum_));
            integrityCheckNum_ = Math.round(100 - (float) (integrityCheckNum_ * 100 / (double) lineNum_));
            inconsistencyCheckNum_ = Math.round(100 - (float) (inconsistencyCheckNum_ * 100 / (double) lineNum_));
        }

        // ((点数 * ウエイト)の合算/行数 * 100)
        ambiguouseRatio_ = (float) ((warningNum_ * 3) + (confirmNum_ * 2) + (recommendNum_ * 1)) / lineNum_
                * 100;
    }

    /**
     * チェック項目に該当するか判断する。
     * 
     * @param checkid
     * @param indexMap
     * @return true：該当する、false：しない
     */
    private boolean isRelateCheckparam(int checkid, String indexMap) {
        // Codes are compared as decimal strings with each comma-separated item exactly, without
        // trimming, so an entry "12, 13" matches code 12 but not 13 because of the space.
        String idstr = String.valueOf(checkid);
        boolean result = false;
        if (indexMap == null) {
            // 対象項目がないので明らかにエラーとしてカウントしない。
            return result;
        }

        String[] idlist = indexMap.split(",");
        for (int i = 0; i < idlist.length; i++) {
            if (idlist[i].equals(idstr)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * エラーポイントが何行目を指しているかを返す。
     * 
     * @param data
     *            エラーを表すResultMessage
     * @return エラーを指す行番号 特定できない場合は、-1を返す。
     */
    private int getErrorLineNo(ResultMessage data) {
        // Only a message with exactly one target yields a line number; zero or several targets
        // return -1, even when all of them sit on the same line.
        ArrayList<CheckTargetInfo> errorpos = data.getTarget();
        if (errorpos == null || errorpos.size() != 1) {
            // 位置がnullだとか、一行に収まってない場合は行を特定できないものとする
            return -1;
        }

        return errorpos.get(0).getLineNo();
    }

    /**
     * 結果内容を初期化する
     */
    public void clear() {
        // Messages, unknown words, line, word and character counts, message totals, ratio, trees,
        // original lines and check settings are reset; the ID, dates, client data, files, file ID,
        // location map, formal sentence, save mode, maintenance flag and the four category scores
        // keep their values.
        messages_.clear();
        unknownWords_.clear();
        ambiguouseRatio_ = 0.0f;
        lineNum_ = 0;
        wordNum_ = 0;
        charactersNum_ = 0;
        warningNum_ = 0;
        confirmNum_ = 0;
        recommendNum_ = 0;
        originalTreeModels_.clear();
        originalLineDatas_ = null;
        checkItemIds_.clear();
        checkLimits_.clear();
        excludeWords_.clear();
    }

    /**
     * 元テキストの一覧データをコピーして保存する。
     * 
     * @param datas
     *            元テキストの一覧
     */
    public void setOriginalLineDatas(String[] datas) {
        // null clears the stored lines, after which getOriginalSentence returns empty strings for
        // every index.
        if (datas == null) {
            originalLineDatas_ = null;
            return;
        }

        // A new array of new String copies is built, so later changes to the caller's array do not
        // alter the stored lines; a null element throws NullPointerException in the String
        // constructor, leaving a partly filled array.
        originalLineDatas_ = new String[datas.length];
        for (int i = 0; i < datas.length; i++) {
            originalLineDatas_[i] = new String(datas[i]);
        }

        return;
    }

    /**
     * 指定した行の元テキストを設定する。
     * 
     * @param lineno
     *            対象行番号
     * @param data
     *            設定する値
     */
    public void setOriginalLineData(int lineno, String data) {
        // lineno is a 0-based index into the stored array, which must exist and cover it,
        // otherwise NullPointerException or ArrayIndexOutOfBoundsException is thrown; a null data
        // throws as well.
        originalLineDatas_[lineno] = new String(data);
    }

    /**
     * 元テキストの対象行を取得する。
     * 
     * @param lineno
     *            行位置
     * @return 元テキスト（元テキスト取得に失敗した場合は、空文字列）
     */
    public String getOriginalSentence(int lineno) {
        // Indexes here are 0-based, while updateLineNo parses 1-based numbers from message points
        // and subtracts one before indexing this array.
        if (originalLineDatas_ == null) {
            return "";
        }

        if (lineno < 0 || originalLineDatas_.length <= lineno) {
            return "";
        }

        return originalLineDatas_[lineno];
    }

    /**
     * 保存している構文木をGUI用に更新する。
     * 
     * @param fgcolors
     *            Foregroundカラー
     * @param bgcolors
     *            Backgroundカラー
     * @param width
     *            描画領域の幅
     * @param height
     *            描画領域の高さ
     */
    public void updateTreeModel(HashMap<String, Color> fgcolors, HashMap<String, Color> bgcolors, int width, int height) {
        // Each message updates only its own tree with the same colors and size; messages without a
        // tree are skipped inside ResultMessage.updateTreeModel.
        if (messages_ == null) {
            return;
        }

        Iterator<ResultMessage> miter = messages_.iterator();
        while (miter.hasNext()) {
            miter.next().updateTreeModel(fgcolors, bgcolors, width, height);
        }
    }

    /**
     * 新しい行データの値から発生位置の行番号を更新する。
     * 
     * @param linedata
     *            新しい行データ
     */
    public void updateLineNo(String[] linedata) {
        if (linedata == null) {
            // linedataがnullで設定された場合はoriginalLineDatas_にもnullで設定する
            setOriginalLineDatas(linedata);
            return;
        }

        // The old lines in originalLineDatas_ are read throughout the loop and replaced only at
        // the end, so they must be set before this call; a null originalLineDatas_ throws
        // NullPointerException at the range check below once a message with a line number is
        // reached.
        int newlinenum = linedata.length;
        int currentLine = 1; // 着目している対象位置
        int prevLineNo = -1;
        int prevSubNo = -1;
        int subOffset = 0;

        // すべての結果メッセージから発生している行を特定して、行数を修正
        Iterator<ResultMessage> miter = messages_.iterator();
        while (miter.hasNext()) {
            ResultMessage nowmsg = miter.next();
            // A point is read as a label, a space and a 1-based line number with an optional -sub
            // number, such as "p 3-2"; trailing spaces from padding are dropped by split, and a
            // point with no space is left unchanged.
            String[] pointpart = nowmsg.getPoint().split(" ");
            if (pointpart.length <= 1) {
                continue;
            }

            String[] numparts = pointpart[1].split("-");
            int lineno = -1;
            int subno = -1;
            // A failed parse keeps -1: a bad line number makes the message skipped by the range
            // check, while a bad sub number only disables the sub-sentence step.
            try {
                lineno = Integer.parseInt(numparts[0]);
                if (numparts.length > 1) {
                    subno = Integer.parseInt(numparts[1]);
                }
            } catch (Exception de) {
                // 変換できた値のまま処理を続ける
            }

            // 元テキストの範囲外の行番号は処理しない
            if (lineno <= 0 || originalLineDatas_.length <= (lineno - 1)) {
                continue;
            }

            // currentLine is reset per message, so a message whose old line is not found in the
            // new text keeps its point and targets unchanged.
            currentLine = -1;
            String neworigstr = "";
            String prevorigstr = originalLineDatas_[(lineno - 1)];
            // prevorigstrに含む行を後の行（lineno位置）から探す
            for (int j = (lineno - 1); j < newlinenum; j++) {
                // The search starts at the old index and only moves forward, so a line that moved
                // to an earlier index is not found; the first non-empty new line that is a prefix
                // of the old line wins, and empty lines are skipped because every string starts
                // with the empty string.
                neworigstr = linedata[j];
                if (neworigstr.length() == 0 || prevorigstr.startsWith(neworigstr) == false) {
                    // prevorigstrに含まれていない
                    continue;
                }

                // prevorigstrに含まれていたので、ここを基準位置とする
                currentLine = j + 1;
                if (subno > 1 && (j + subno - 1) < newlinenum) {
                    // 単文でマークされていた時は行内での位置を含まれているかで判定
                    String substr = linedata[(j + subno - 1)];
                    if (prevorigstr.indexOf(substr) > 0) {
                        neworigstr = substr;
                        currentLine += (subno - 1);
                    }
                }

                break;
            }

            if (currentLine >= 0) {
                // diff is where the chosen new line starts inside the old line, 0 for a plain
                // prefix match, and it is subtracted from every target offset so offsets count
                // from the start of the new line; in the example above offsets drop by 3.
                int diff = prevorigstr.indexOf(neworigstr);
                if (diff < 0) {
                    diff = 0;
                }

                // The rebuilt point keeps the label but drops the sub number and any padding, so
                // "p 3-2" becomes "p 4".
                String newpointstr = pointpart[0] + " " + String.valueOf(currentLine);
                nowmsg.setPoint(newpointstr);
                nowmsg.changeTargetLineAndOffset(currentLine, -1 * diff);
            }
        }

        // Only now are the stored lines replaced, so the rewritten points and the stored text
        // refer to the same line numbering.
        setOriginalLineDatas(linedata);
    }

    /**
     * メンテナンス結果モードフラグを設定する
     */
    public void setMaintenanceMode(boolean flag) {
        isMaintenanceMode_ = flag;
    }

    /**
     * メンテナンス結果モードか判定する。
     * 
     * @return true:メンテナンス結果モード false：通常
     */
    public boolean isMaintenanceMode() {
        return isMaintenanceMode_;
    }

    /**
     * チェック結果の概要情報をXML出力する。
     * 
     * @return チェック結果概要のXML値
     */
    public String getAbstractXML() {
        // Only the summary is built: the execution time and the same result attributes as toXML,
        // without settings, trees or messages.
        StringBuilder builder = new StringBuilder();
        builder.append("<abstractinfo ");

        // チェック実施時間
        builder.append(" checkdatetime=\"");
        // A new formatter per call uses the default time zone and locale, so the same date may
        // print differently on hosts with other time zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (executeDate_ != null) {
            builder.append(formatter.format(executeDate_));
        }
        builder.append("\"");

        builder.append(">");

        // 統計情報
        builder.append("<result linenum=\"");
        builder.append(lineNum_);
        builder.append("\"");
        builder.append(" wordnum=\"");
        builder.append(wordNum_);
        builder.append("\"");
        builder.append(" charnum=\"");
        builder.append(charactersNum_);
        builder.append("\"");
        builder.append(" warnnum=\"");
        builder.append(warningNum_);
        builder.append("\"");
        builder.append(" confirmnum=\"");
        builder.append(confirmNum_);
        builder.append("\"");
        builder.append(" recommendnum=\"");
        builder.append(recommendNum_);
        builder.append("\"");
        builder.append(" ambiguouseRatio=\"");
        // The float is written in Float's default text form, such as 110.0, unlike the two-decimal
        // form used by toCSV.
        builder.append(ambiguouseRatio_);
        builder.append("\"");
        builder.append(" clearly=\"");
        builder.append(clearlyCheckNum_);
        builder.append("\"");
        builder.append(" simplicity=\"");
        builder.append(simplicityCheckNum_);
        builder.append("\"");
        builder.append(" integrity=\"");
        builder.append(integrityCheckNum_);
        builder.append("\"");
        builder.append(" inconsistency=\"");
        builder.append(inconsistencyCheckNum_);
        builder.append("\"");
        builder.append("/>");

        builder.append("</abstractinfo>");
        return builder.toString();
    }

    /**
     * この結果の情報をXMLに変換して返す。
     * 
     * @return この値のXML文字列
     */
    public String toXML() {
        // Children are written in a fixed order: targetfile, checkitems, checkparameters,
        // excludeWords, result, alltreemodels, then one resultmessage per message without a
        // wrapper element, and the formal sentence last.
        StringBuilder builder = new StringBuilder();
        builder.append("<checkresult ");

        // チェック実施時間
        builder.append(" checkdatetime=\"");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (executeDate_ != null) {
            builder.append(formatter.format(executeDate_));
        }
        builder.append("\"");

        // 受付日
        builder.append(" accepttime=\"");
        if (acceptDate_ != null) {
            builder.append(formatter.format(acceptDate_));
        }
        builder.append("\"");

        // メンテナンスモード
        builder.append(" maintenancemode=\"");
        if (isMaintenanceMode_) {
            builder.append("true");
        } else {
            builder.append("false");
        }
        builder.append("\"");

        builder.append(">");

        // 解析対象のファイルのパス
        builder.append("<targetfile path=\"");
        // The client path is XML-escaped since it is free text placed inside an attribute.
        builder.append(StringUtility.escapeXMLString(clientFilePath_));
        builder.append("\"/>");

        // チェック項目
        builder.append("<checkitems>");
        Iterator<Integer> itemiter = checkItemIds_.iterator();
        while (itemiter.hasNext()) {
            builder.append("<checkitem value=\"");
            builder.append(itemiter.next());
            builder.append("\"/>");
        }
        builder.append("</checkitems>");

        // チェック項目パラメータ
        builder.append("<checkparameters>");
        // Parameter order follows HashMap iteration, the same order getCheckLimitsCSV uses, not
        // insertion order.
        Iterator<String> keyiter = checkLimits_.keySet().iterator();
        while (keyiter.hasNext()) {
            String nowkey = keyiter.next();
            Integer nowval = checkLimits_.get(nowkey);
            builder.append("<checkparam");

            builder.append(" key=\"");
            builder.append(nowkey);
            builder.append("\"");

            builder.append(" value=\"");
            builder.append(nowval);
            builder.append("\"");

            builder.append("/>");
        }
        builder.append("</checkparameters>");

        // 主語述語チェック時の除外語リスト
        builder.append("<excludeWords>");
        // keyiter is reused because the exclusion words are also iterated as strings; each word is
        // XML-escaped.
        keyiter = excludeWords_.iterator();
        while (keyiter.hasNext()) {
            builder.append("<word value=\"");
            builder.append(StringUtility.escapeXMLString(keyiter.next()));
            builder.append("\"/>");
        }
        builder.append("</excludeWords>");

        // 統計情報
        builder.append("<result linenum=\"");
        builder.append(lineNum_);
        builder.append("\"");
        builder.append(" wordnum=\"");
        builder.append(wordNum_);
        builder.append("\"");
        builder.append(" charnum=\"");
        builder.append(charactersNum_);
        builder.append("\"");
        builder.append(" warnnum=\"");
        builder.append(warningNum_);
        builder.append("\"");
        builder.append(" confirmnum=\"");
        builder.append(confirmNum_);
        builder.append("\"");
        builder.append(" recommendnum=\"");
        builder.append(recommendNum_);
        builder.append("\"");
        builder.append(" ambiguouseRatio=\"");
        builder.append(ambiguouseRatio_);
        builder.append("\"");
        builder.append(" clearly=\"");
        builder.append(clearlyCheckNum_);
        builder.append("\"");
        builder.append(" simplicity=\"");
        builder.append(simplicityCheckNum_);
        builder.append("\"");
        builder.append(" integrity=\"");
        builder.append(integrityCheckNum_);
        builder.append("\"");
        builder.append(" inconsistency=\"");
        builder.append(inconsistencyCheckNum_);
        builder.append("\"");
        builder.append("/>");

        // 最初の構文木
        builder.append("<alltreemodels>");
        // Groups are numbered from 1 through the pre-increment, so the first group is written as
        // index="1", while getOriginalTreeModel addresses the same group as index 0.
        int index = 0;
        Iterator<ArrayList<TreeModel>> titer = originalTreeModels_.iterator();
        while (titer.hasNext()) {
            ArrayList<TreeModel> nowlist = titer.next();
            builder.append("<treemodels index=\"");
            builder.append(++index);
            builder.append("\">");
            Iterator<TreeModel> tmiter = nowlist.iterator();
            while (tmiter.hasNext()) {
                TreeModel nowmodel = tmiter.next();
                builder.append(nowmodel.toXML());
            }
            builder.append("</treemodels>");
        }
        builder.append("</alltreemodels>");

        // 結果メッセージ
        Iterator<ResultMessage> miter = messages_.iterator();
        // Each message writes its own resultmessage element, holding only the ID of its tree
        // rather than the tree itself.
        while (miter.hasNext()) {
            ResultMessage nowmsg = miter.next();
            builder.append(nowmsg.toXML());
        }

        // 正式センテンス
        if (formalSentence_ != null) {
            builder.append(formalSentence_.toXML());
        }

        builder.append("</checkresult>");
        return builder.toString();
    }

    /**
     * この結果の情報をCSVに変換して返す。
     * 
     * @return この値のCSV文字列
     */
    public String toCSV() {
        StringBuilder builder = new StringBuilder();
        // The line separator comes from the platform, so the same result yields different line
        // endings on Windows and Unix-like systems.
        String linesep = System.getProperty("line.separator");

        // The float is widened into a BigDecimal and rounded half-up to two places, so 110.0
        // prints as 110.00 and 33.333332 as 33.33.
        BigDecimal bval = new BigDecimal(ambiguouseRatio_);
        BigDecimal showval = bval.setScale(2, BigDecimal.ROUND_HALF_UP);
        builder.append("ambiguouse," + showval.toString());
        builder.append(linesep);
        // Seven name,value summary rows come first, then one row per message; the four category
        // scores and the check settings are not part of the CSV.
        builder.append("warningNum," + warningNum_);
        builder.append(linesep);
        builder.append("confirmNum," + confirmNum_);
        builder.append(linesep);
        builder.append("recommendNum," + recommendNum_);
        builder.append(linesep);
        builder.append("lineNum," + lineNum_);
        builder.append(linesep);
        builder.append("wordNum," + wordNum_);
        builder.append(linesep);
        builder.append("charactersNum," + charactersNum_);
        builder.append(linesep);

        Iterator<ResultMessage> miter = messages_.iterator();
        while (miter.hasNext()) {
            ResultMessage nowmsg = miter.next();
            builder.append(nowmsg.toCSV());
            builder.append(linesep);
        }

        return builder.toString();
    }

    /**
     * クラス内容をdumpする
     */
    public void dump() {
        // Output goes to standard output and covers mode, counts, messages and unknown words, but
        // not settings, trees or line data.
        System.out.println("CheckResult DUMP start");

        System.out.println(" -----   parse mode -----");

        if (isMaintenanceMode_) {
            System.out.println(" 実行モード:メンテナンス");
        } else {
            System.out.println(" 実行モード:通常");
        }

        System.out.println(" -----   parse values -----");
        System.out.println("     行数:" + lineNum_);
        System.out.println("   言葉数:" + wordNum_);
        System.out.println("   文字数:" + charactersNum_);
        System.out.println(" 警告項目数:" + warningNum_);
        System.out.println(" 確認項目数:" + confirmNum_);
        System.out.println(" 推奨項目数:" + recommendNum_);
        System.out.println(" あいまい度:" + ambiguouseRatio_);

        System.out.println(" -----   Message part -----");
        Iterator<ResultMessage> miter = messages_.iterator();
        while (miter.hasNext()) {
            ResultMessage nowmsg = miter.next();
            nowmsg.dump();
        }

        System.out.println(" -----   Unknown Word part -----");
        Iterator<String> witer = unknownWords_.iterator();
        while (witer.hasNext()) {
            System.out.println("   Word[" + witer.next() + "]");
        }

        System.out.println("CheckResult DUMP finish");
    }

    /**
     * 修正後の情報から元テキストの情報に変換する。
     * 
     * @param errorLocation
     *            修正後の位置情報文字列
     * @return 変換後の位置情報文字列
     */
    public static String changeOriginalLocation(String errorLocation) {
        // null becomes an empty string; any other location is returned unchanged, so the CSV shows
        // the point exactly as stored.
        if (errorLocation == null) {
            return "";
        }

        return errorLocation;
    }

    /**
     * 種別値からリソース名称を取得する。
     * 
     * @param type
     *            種別
     * @param subtype
     *            サブ種別
     * @return リソース文字列
     */
    public static String makeTypeString(int type, int subtype) {
        // The result is the type label, followed for some subtypes by a bracketed subtype label;
        // subtypes not listed under a type, such as NOPUNCTURE or SYMMETRY under warning, get no
        // bracket.
        Resource res = Resource.getInstance();

        StringBuilder builder = new StringBuilder();
        switch (type) {
        case CHECK_TYPE_WARNING:
            builder.append(res.getLabel("cardionCheckRes.resultWarning"));
            switch (subtype) {
            case CHECK_SUBTYPE_WARNING_STYLE:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultWarningStyle"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_WARNING_LENGTH:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultWarningLength"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_WARNING_COMPLEX:
            case CHECK_SUBTYPE_WARNING_DISTANCE:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultWarningComplex"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_WARNING_PARTICLE:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultWarningParticle"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_WARNING_WORD:
            case CHECK_SUBTYPE_WARNING_SAHENVERB:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultWarningWord"));
                builder.append("]");
                break;
            // The warning branch also maps the confirm-subject, confirm-verb and no-must-item
            // subtypes, so those subtypes under a warning type get their confirm labels.
            case CHECK_SUBTYPE_CONFIRM_SUBJECT:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultConfirmSubject"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_CONFIRM_VERB:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultConfirmVerb"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_CONFIRM_NOMUSTITEM:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultConfirmNoMustitem"));
                builder.append("]");
                break;
            }
            break;
        case CHECK_TYPE_CONFIRM:
            builder.append(res.getLabel("cardionCheckRes.resultConfirm"));
            switch (subtype) {
            case CHECK_SUBTYPE_CONFIRM_CORRECT:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultConfirmCorrect"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_CONFIRM_SUBJECT:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultConfirmSubject"));
                builder.append("]");
                break;
            case CHECK_SUBTYPE_CONFIRM_VERB:
                builder.append("[");
                builder.append(res.getLabel("cardionCheckRes.resultConfirmVerb"));
                builder.append("]");
                break;
            }
            break;
        case CHECK_TYPE_RECOMMEND:
            // Recommendations never carry a subtype label here.
            builder.append(res.getLabel("cardionCheckRes.resultRecommend"));
            break;
        default:
            // Unknown, must-item and error types all fall back to the warning label.
            builder.append(res.getLabel("cardionCheckRes.resultWarning"));
            break;
        }

        return builder.toString();
    }

    /**
     * 結果メッセージを表すクラス
     */
    public class ResultMessage {
        /** 発生場所 */
        String point_;

        /** 種別 */
        int type_;

        /** サブ種別 */
        int subtype_;

        /** エラーコード */
        int errCode_;

        /** 処理結果 */
        String message_;

        /** 推奨の文 */
        String recommendStr_;

        /** 指定個所情報 */
        ArrayList<CheckTargetInfo> targetInfo_;

        /** 対象文の構文木 */
        TreeModel treeModel_;

        /** 対象文の構文木のID */
        ArrayList<Integer> useIds_;

        /**
         * コンストラクタ
         * 
         * @param point
         *            発生場所
         * @param type
         *            種別
         * @param subtype
         *            サブ種別
         * @param errCode
         *            エラーコード
         * @param message
         *            処理結果
         * @param recomstr
         *            推奨の文
         */
        public ResultMessage(String point, int type, int subtype, int errCode, String message, String recomstr) {
            // Each message starts with an empty target list and no tree; useIds_ stays null until
            // setUseModelIds, and toXML and dump treat null as no IDs.
            point_ = point;
            type_ = type;
            subtype_ = subtype;
            errCode_ = errCode;
            message_ = message;
            recommendStr_ = recomstr;
            targetInfo_ = new ArrayList<CheckTargetInfo>();
            treeModel_ = null;
        }

        /**
         * 発生場所を設定する
         * 
         * @param point
         *            発生場所
         */
        public void setPoint(String point) {
            // updateLineNo uses this to swap in a point that carries the new line number.
            point_ = point;
        }

        /**
         * 発生場所を取得する
         * 
         * @return 発生場所
         */
        public String getPoint() {
            return point_;
        }

        /**
         * 発生個所の行番号を取得する。
         * 
         * @return 行数 発生がない場合は、-1
         */
        public int getPointNumber() {
            // The same layout as updateLineNo is parsed: the text after the first space, up to a
            // hyphen, is the line, so "p 3-2" gives 3. A point without a space returns -1 early,
            // and a non-numeric line part returns -1 through the catch.
            String[] parts = point_.split(" ");
            if (parts.length == 1) {
                return -1;
            }

            String[] numparts = parts[1].split("-");
            try {
                return Integer.parseInt(numparts[0]);
            } catch (Exception de) {
                return -1;
            }
        }

        /**
         * 種別を取得する
         * 
         * @return 種別
         */
        public int getType() {
            return type_;
        }

        /**
         * サブ種別を取得する
         * 
         * @return サブ種別
         */
        public int getSubtype() {
            return subtype_;
        }

        /**
         * エラーコードを取得する
         * 
         * @return エラーコード
         */
        public int getErrorCode() {
            return errCode_;
        }

        /**
         * 処理結果を取得する
         * 
         * @return 処理結果
         */
        public String getMessage() {
            return message_;
        }

        /**
         * 推奨の文を取得する
         * 
         * @return 推奨の文
         */
        public String getRecommendStr() {
            return recommendStr_;
        }

        /**
         * 指定個所情報を設定する。
         * 
         * @param data
         *            元になるテキスト
         * @param lineNo
         *            行番号
         * @param offset
         *            オフセット位置
         */
        public void addTarget(String data, int lineNo, int offset) {
            // The highlight color depends on the message type: warnings red, confirmations
            // RGB(255,153,0), recommendations RGB(179,179,0); other types set no color on the
            // target.
            CheckTargetInfo info = new CheckTargetInfo(data, lineNo, offset);
            switch (type_) {
            case CheckResult.CHECK_TYPE_WARNING:
                info.setColor(Color.red);
                break;
            case CheckResult.CHECK_TYPE_CONFIRM:
                info.setColor(new Color(0xFF, 0x99, 0x00));
                break;
            case CheckResult.CHECK_TYPE_RECOMMEND:
                info.setColor(new Color(0xB3, 0xB3, 0x00));
                break;
            }
            targetInfo_.add(info);
        }

        /**
         * 指定個所情報を取得する。
         * 
         * @return 指定個所情報
         */
        public ArrayList<CheckTargetInfo> getTarget() {
            return targetInfo_;
        }

        /**
         * 指定個所情報の行情報を変更する。
         */
        public void changeTargetLine(int newno) {
            // Every target gets the new line while its offset stays; changeTargetLineAndOffset
            // also shifts offsets.
            Iterator<CheckTargetInfo> titer = targetInfo_.iterator();
            while (titer.hasNext()) {
                CheckTargetInfo nowinfo = titer.next();
                nowinfo.setLineNo(newno);
            }
        }

        /**
         * 指定個所情報の行情報とOffset情報を再設定する。
         * 
         * @param newno
         *            新しい行番号
         * @param addoffset
         *            増加させるOffset値
         */
        public void changeTargetLineAndOffset(int newno, int addoffset) {
            // All targets get the same line, and addoffset is added to each existing offset, so
            // the negative diff from updateLineNo moves offsets left: offset 5 with addoffset -3
            // becomes 2.
            Iterator<CheckTargetInfo> titer = targetInfo_.iterator();
            while (titer.hasNext()) {
                CheckTargetInfo nowinfo = titer.next();
                nowinfo.setLineNo(newno);
                nowinfo.setOffset(addoffset + nowinfo.getOffset());
            }
        }

        /**
         * 結果構文木ツリーモデルを設定する。
         * 
         * @param model
         *            結果ツリー
         */
        public void setTreeModel(TreeModel model) {
            // The tree is kept by reference, so updateTreeModel later changes this same object.
            treeModel_ = model;
        }

        /**
         * 結果構文木ツリーモデルを取得する。
         * 
         * @return 結果ツリー
         */
        public TreeModel getTreeModel() {
            return treeModel_;
        }

        /**
         * 選択形態素等のツリーIDを設定する
         * 
         * @param useids
         *            ツリーIDの一覧
         */
        public void setUseModelIds(ArrayList<Integer> useids) {
            // Kept by reference, so later edits to the caller's list show up in toXML and dump.
            useIds_ = useids;
        }

        /**
         * 選択形態素等のツリーIDを取得する
         * 
         * @return ツリーIDの一覧
         */
        public ArrayList<Integer> getUseModelIds() {
            return useIds_;
        }

        /**
         * 構文木を描画のために更新する。
         * 
         * @param fgcolors
         *            Foreground色
         * @param bgcolors
         *            Background色
         * @param width
         *            描画域の幅
         * @param height
         *            描画域の高さ
         */
        public void updateTreeModel(HashMap<String, Color> fgcolors, HashMap<String, Color> bgcolors, int width, int height) {
            // Messages without a tree are skipped.
            if (treeModel_ != null) {
                treeModel_.update(fgcolors, bgcolors, width, height);
            }
        }

        /**
         * この結果の情報をXMLに変換して返す。
         * 
         * @return この値のXML文字列
         */
        public String toXML() {
            // The point is written as stored while message and recommendStr are XML-escaped;
            // targets are written through their own toXML, and only the tree's ID is written, not
            // the tree.
            StringBuilder builder = new StringBuilder();
            builder.append("<resultmessage>");

            builder.append("<occurpos value=\"");
            builder.append(point_);
            builder.append("\"/>");

            builder.append("<type maintype=\"");
            builder.append(type_);
            builder.append("\" subtype=\"");
            builder.append(subtype_);
            builder.append("\" errcode=\"");
            builder.append(errCode_);
            builder.append("\"/>");

            builder.append("<message>");
            builder.append(StringUtility.escapeXMLString(message_));
            builder.append("</message>");

            builder.append("<recommendstr>");
            builder.append(StringUtility.escapeXMLString(recommendStr_));
            builder.append("</recommendstr>");

            Iterator<CheckTargetInfo> citer = targetInfo_.iterator();
            while (citer.hasNext()) {
                builder.append(citer.next().toXML());
            }

            if (treeModel_ != null) {
                builder.append("<treemodel id=\"");
                builder.append(treeModel_.getID());
                builder.append("\"/>");
            }

            // The useids element is left out while no list was set, but is written empty for an
            // empty list.
            if (useIds_ != null) {
                builder.append("<useids>");
                Iterator<Integer> iditer = useIds_.iterator();
                while (iditer.hasNext()) {
                    Integer nowid = iditer.next();
                    builder.append("<useid value=\"");
                    builder.append(nowid);
                    builder.append("\"/>");
                }
                builder.append("</useids>");
            }

            builder.append("</resultmessage>");
            builder.toString();
            return builder.toString();
        }

        /**
         * この結果の情報をCSVに変換して返す。
         * 
         * @return この値のCSV文字列
         */
        public String toCSV() {
            // 個所の数だけ 結果個所ができる
            String[] resitem = new String[3 + targetInfo_.size()];
            // The row is location, type label, message, then one field per target, so rows differ
            // in field count, such as five fields for a message with two targets; the recommended
            // text is not included.
            resitem[0] = CheckResult.changeOriginalLocation(getPoint());
            resitem[1] = CheckResult.makeTypeString(getType(), getSubtype());
            resitem[2] = getMessage();

            // 最後に個所の文字列にする。
            Iterator<CheckTargetInfo> titer = targetInfo_.iterator();
            int setpos = 3;
            while (titer.hasNext()) {
                resitem[setpos] = titer.next().toCSV();
                setpos++;
            }

            // The fields are joined into one CSV row by CSVConverter.stringsToCSV.
            return CSVConverter.stringsToCSV(resitem);
        }

        /**
         * クラス内容をダンプ
         */
        public void dump() {
            // Labels here are fixed Japanese strings rather than the Resource labels of
            // makeTypeString, and the subtype cases differ: warnings also map NOPUNCTURE to [文体],
            // and confirmations also cover the contradiction, demonstrative and wrong-term
            // subtypes.
            StringBuilder builder = new StringBuilder();
            builder.append("発生場所:");
            builder.append(point_);

            builder.append(", 種別：");
            if (type_ == CHECK_TYPE_WARNING) {
                builder.append("警告");
                switch (subtype_) {
                case CHECK_SUBTYPE_WARNING_STYLE:
                case CHECK_SUBTYPE_WARNING_NOPUNCTURE:
                    builder.append("[文体]");
                    break;
                case CHECK_SUBTYPE_WARNING_LENGTH:
                    builder.append("[文の長さ]");
                    break;
                case CHECK_SUBTYPE_WARNING_COMPLEX:
                case CHECK_SUBTYPE_WARNING_DISTANCE:
                    builder.append("[複雑さ]");
                    break;
                case CHECK_SUBTYPE_WARNING_PARTICLE:
                    builder.append("[助詞の使い方]");
                    break;
                case CHECK_SUBTYPE_WARNING_WORD:
                case CHECK_SUBTYPE_WARNING_SAHENVERB:
                    builder.append("[言葉の使い方]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_SUBJECT:
                    builder.append("[主語]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_VERB:
                    builder.append("[述語]");
                    break;
                }
            } else if (type_ == CHECK_TYPE_CONFIRM) {
                builder.append("確認");
                switch (subtype_) {
                case CHECK_SUBTYPE_CONFIRM_CORRECT:
                    builder.append("[正確さ]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_SUBJECT:
                    builder.append("[主語]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_VERB:
                    builder.append("[述語]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_CONTRADICTION:
                    builder.append("[目的語]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_DEMONSTRATIVE:
                    builder.append("[指示語]");
                    break;
                case CHECK_SUBTYPE_CONFIRM_WRONG_TERM:
                    builder.append("[用語]");
                    break;
                }
            } else if (type_ == CHECK_TYPE_RECOMMEND) {
                builder.append("推奨");
            } else if (type_ == CHECK_TYPE_ERROR) {
                builder.append("エラー");
                switch (subtype_) {
                case CHECK_SUBTYPE_ERROR_JUMAN:
                case CHECK_SUBTYPE_ERROR_KNP:
                    builder.append("[外部コマンド]");
                    break;
                case CHECK_SUBTYPE_ERROR_CHECKER:
                    builder.append("[解析処理]");
                    break;
                }

            } else {
                builder.append("不明");
            }
            builder.append(", メッセージ：");
            builder.append(message_);
            builder.append(", 推奨の文：");
            builder.append(recommendStr_);
            System.out.println(builder.toString());

            System.out.println(" --- 該当箇所 ---");
            Iterator<CheckTargetInfo> titer = targetInfo_.iterator();
            while (titer.hasNext()) {
                CheckTargetInfo nowinfo = titer.next();
                nowinfo.dump();
            }
            System.out.println(" --- 該当箇所 end ---");

            System.out.println(" --- TreeModel ---");
            if (treeModel_ == null) {
                System.out.println(" no TreeModel");
            } else {
                treeModel_.dump();
            }

            // IDs print with a trailing comma, so IDs 1 and 2 appear as "[1,2,]".
            if (useIds_ == null) {
                System.out.println(" no Select IDS");
            } else {
                builder = new StringBuilder();
                builder.append(" Select Ids [");
                Iterator<Integer> iiter = useIds_.iterator();
                while (iiter.hasNext()) {
                    builder.append(iiter.next());
                    builder.append(",");
                }
                builder.append("]");

                System.out.println(builder.toString());
            }

            System.out.println(" --- TreeModel end ---");
        }

    }
}
