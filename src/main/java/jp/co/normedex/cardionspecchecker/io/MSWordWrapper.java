/*
 * Reads a .docx file with Apache POI, decrypting it first when a password is set. It walks the
 * body paragraphs and tables in document order and writes every extracted sentence as one line of
 * the save file. For each line it records in an MSWordMappingTable the page, computed heading
 * number and paragraph or table cell it came from. Page numbers are estimated by simulating
 * layout: section sizes, header and footer heights, grid pitch, fonts, indents, spacing, images
 * and row heights advance currentYPosition_ in twips, and a page is counted when that passes
 * pageHeight_. When footnotes carry a page-key marker, page changes follow the markers instead.
 * Nearly all state is instance fields reset by extractString, and OOXML details are found by
 * searching the XML text of POI beans.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;
import jp.co.normedex.cardionspecchecker.tool.PredicateItemMaker;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import jp.co.normedex.cardionspecchecker.tool.PseudocodeConverter;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import org.apache.poi.POIXMLException;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import java.awt.FontMetrics;
import java.math.BigInteger;
import java.awt.Insets;
import java.util.List;
import java.awt.geom.Point2D;
import java.text.BreakIterator;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import jp.co.normedex.cardionspecchecker.util.StringUtility;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.IRunElement;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.XWPFComment;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;

/**
 * Microsoft Word 2007形式(docx)のファイルを対象にするクラス
 * Apache POIを用いて文字列を抽出し、マッピングテーブルを作成する
 **/
@SuppressWarnings("restriction")
public class MSWordWrapper implements Runnable,MSOfficeWrapper,ProgressWorker{

	//改ページを実際のページにもとづいて処理するか
    private boolean changePageRealMode_=true;	// trueの場合改ページを利用する

    /** 暗号化ファイルを開くためのパスワード*/
    private String passwd_=null;

    protected static final int halfInchVal=0;

    protected static final double FONTSCALE=0.750;

    /**行送りの様式　標準(AUTO)*/
    protected static final int AUTO = 0;
    /**行送りの様式　最小値*/
    protected static final int AT_LEAST = 1;
    /**行送りの様式　固定値*/
    protected static final int EXACT = 2;

    /** 表セルのデフォルトマージン(上下)*/
    protected static final int DEFAULT_CELL_MARGIN_TOP=0;
    protected static final int DEFAULT_CELL_MARGIN_BOTTOM=0;
    /** 表セルのデフォルトマージン(左右)*/
    protected static final int DEFAULT_CELL_MARGIN_LEFT=90;
    protected static final int DEFAULT_CELL_MARGIN_RIGHT=90;

    /**画像挿入方式　不明*/
    protected static final int IMAGE_ANCHOR_UNKNOWN = -1;
    /**画像挿入方式　行単位で挿入*/
    protected static final int IMAGE_ANCHOR_LINE = 0;
    /**画像挿入方式　段落単位で挿入*/
    protected static final int IMAGE_ANCHOR_PARAGRAPH = 1;


    /**
     * Receives the mapping table and result code in extractPostProcess when no PredicateItemMaker
     * is set; getChecker substitutes the shared DocumentChecker instance while this is null.
     */
    protected DocumentChecker checker_=null;
    /** MappingTableのスナップショットだけを目的とする場合に使用する　*/
    protected PredicateItemMaker pimaker_=null;

    /** シングルトン　*/
    static MSWordWrapper instance_=null;

    /**マッピングテーブル(抽出物保存領域)*/
    protected MSWordMappingTable mapTbl_;
    /**現時点の見出し番号 */
    protected String currentHeadlineNo_;
    /**処理名 */
    protected String workname_;
    /**進捗状況(0～100)*/
    protected int progress_;
    /**段落の番号カウント変数*/
    protected int paraCounter_;
    /**表の番号カウント変数*/
    protected int tblCounter_;
    /**出力行数カウント変数*/
    protected int lineCounter_;
    /**改行文字列*/
    protected String linesep_;
    /**抽出処理中の内部エラー発生フラグ*/
    private boolean hasInnerError_;

    /** スタイルIDを保存する*/
    protected ArrayList<String> styleIds_;
    /** デフォルトのテーブルスタイル*/
    protected XWPFStyle  defaultTblStyle_;
    /**　改ページ処理直後かどうか*/
    boolean afterChangePage_;
    /** 直前に出力した画像の種類と挿入方式*/
    int lastImageType_;
  /** 最後に処理した画像の縦位置基準 */
    int lastImageAnchor_;

    /**
     * Codes kept in lastImageType_. The image size readers assign only EMBED and OBJECT. After
     * OBJECT, parseParagraph and parseCellParagraph round an image height up to whole lines; for
     * example 1000 twips with a 360 twip line becomes 1080.
     */
    int IMAGE_TYPE_UNKNOWN=0;
    int IMAGE_TYPE_INLINE=1;
  /** 画像タイプ - Embed */
    int IMAGE_TYPE_EMBED=2;
    int IMAGE_TYPE_OBJECT=3;


    /*** 文書のデフォルトフォント情報*/
    Font docDefaultAsciiFont_;
	/**
	 * デフォルトのフォント(日本語)
	 */
    Font docDefaultJPNFont_;
    /** パラグラフの書式設定に利用されたフォント情報*/
    Font paraDefaultAsciiFont_;
	/**
	 * 段落のデフォルトフォント(日本語)
	 */
    Font paraDefaultJPNFont_;

    /** ヘッダ・フッタの高さ*/
    HashMap<String,Integer> headerFooterHeights_;
    /**
     * Header and footer content heights in twips, one slot per part in the order the document
     * lists them. parseHeaderFooter fills these together with headerFooterHeights_, which
     * changeSection looks up by the relationship ids each section references.
     */
    int[] headerHeights_;
    int[] footerHeights_;

    /**セクション情報のリスト*/
    ArrayList<SectionInfo> sectionInfos_;
    /**セクション番号**/
    int sectionNo_;
    /**現在のセクション情報*/
    SectionInfo currentSection_;
    /**現在のセクションにおける最大カラム数*/
    int currentSectMaxColumn_;
    /**現在のカラム番号*/
    int currentSectColumn_;
    /**現在のセクションの開始位置*/
    int currentSectStartYPos_;
    /** 出力した行数*/
    int outputLines_;


    /**
     * フォント情報変数群
     */
    String fontname_;
    /**
     * Font chosen by calcNeedLine from the first run that names a font. fontstyle_ combines the
     * Font.BOLD and Font.ITALIC bits, and fontsize_ is in whole points.
     */
    int fontstyle_;
    int fontsize_;
	/**
	 * 半角調整が必要か
	 */
    boolean needAjustFontHalfPitch_;

    /** 見出しに関係する変数群 */
    ArrayList<String> tblTitles_;
    /**
     * Caption strings whose numbers were rewritten by extractTableTitle or extractFigureTitle.
     * writeParagraphStrings registers an output sentence as a table or figure title only when it
     * equals one of these exactly.
     */
    ArrayList<String> figTitles_;

    /**項目番号を取得するためのクラス*/
    XWPFNumbering numbering_ ;

    /**本文を構成する段落の文字列を保存するStringBuilder*/
    StringBuilder paragraphBuilder_;
    /**左インデント幅*/
    int leftIndent_;	//文字開始位置
    /**右インデント幅*/
    int rightIndent_;

    /**直前のスタイル*/
    String prevStyle_;
    /**直前の行間隔・段落前後の間隔*/
    int prevLineSpace_ = 0;
    /**
     * Spacing values of the previous paragraph. Autospacing attributes reuse them, and -1 means
     * the previous paragraph supplied no value.
     */
    int prevAfterSpace_ = 0;
    int prevBeforeSpace_ = 0;

    /**現在の行間隔・段落前後の間隔*/
    int nowLineSpace_ = 0;
    /**
     * Spacing values parsed for the current paragraph; getParagraphLineHeight copies them into the
     * prev fields once the height has been decided.
     */
    int nowAfterSpace_ = 0;
    int nowBeforeSpace_ = 0;

    /**
     * Number text of the latest table caption, or null. parseTable names the next table's cells
     * with it and restores the value it found on entry, because caption parsing inside cells
     * overwrites it.
     */
    String tblNoStr_;	//現在の表番号

    /** 表見出しの接頭辞　* */
    String tblHeadlinePrefix_;
    /** 図見出しの接頭辞　* */
    String figHeadlinePrefix_;
    /** 記述されたページ番号*/
    int currentPage_;
    /** 出力時のページ番号*/
    int outputPage_;
    /**ページ内の現在の縦位置*/
    int currentYPosition_;	//y座標(桁上に存在する図表を浮動にさせる)
    /** ページの高さ*/
    int defaultPageHeight_;
  /** 現在処理中のページ縦サイズ */
    int pageHeight_;
    /** ページの幅*/
    int pageWidth_;	//ページ幅
    /** 行送り*/
    int linePitch_;
    /**
     * Height used when a spacing element parses to an explicit zero; changeSection sets it equal
     * to linePitch_, and parsePageSize sets it to three quarters of the grid pitch.
     */
    int sentenceLinePitch_;
    /** 図の存在を意味するフラグ*/
    boolean findFigure_;

    /** テーブル構造内を解析中か否か*/
    boolean isTableParsing_;
    /** 表の占める領域*/
    Rectangle tableEffectArea_;	//浮動表が影響を与えるエリア(重なり禁止のため)
    /** 画像の占める領域*/
    ArrayList<Rectangle> imageEffectArea_;

    /** セルのデフォルトマージン */
    protected int defaultCellMarginTop_ = 0;
    /**
     * Cell margins of the document's default table style in twips, read by
     * getDefaultTableCellMargin. parseTable and writeCellTextOnly use them for each side whose
     * table-level margin is zero.
     */
    protected int defaultCellMarginBottom_ = 0;
    protected int defaultCellMarginLeft_ = 0;
    protected int defaultCellMarginRight_ = 0;
    /** DPI*/
    int dpi_;

    /** 1ピクセル当たりの単位数(1440=1インチ)*/
    int pixelUnit_ ;


    /**対象のファイルと保存先ファイル*/
    File targetFile_;
    /**
     * Files set by setFile and read by run; saveFile_ is also the file convertMultilinePseudocode
     * works on.
     */
    File saveFile_;

    /**
     * isActive_ is true only while run executes, stopFlag_ is polled after each body element, and
     * needInitialize_ makes extractPostProcess reinitialize the checker.
     */
    boolean isActive_;
    boolean stopFlag_;
    boolean needInitialize_;

    /**
     * Space before and after paragraphs in twips. calcParagraphMargin collapses the current
     * space-before against the previous paragraph's space-after.
     */
    int prevAfterLineMargin_;
    int currentBeforeLineMargin_;
    int currentAfterLineMargin_;

    /** 履歴部分を処理中かどうか*/
    boolean inHistoryPart_;
    /** 履歴部分の開始深さ(負の値は表形式などの種別)*/
    int startHistoryDepth_;
    /** 履歴項目の数*/
    int historyItemCounter_;

    /**履歴表として認識する語*/
    ArrayList<String> historyTableHeaderWords_;
    ArrayList<String> historyTableBodyKeywords_;

    /**　項目番号の疑似コードへの変換クラス*/
    PseudocodeConverter pseudocodeConverter_;

	/**
	 * セルごとの分割位置(カンマ区切り)
	 */
    String[][] cellDivPositions_;
    /** 表の列位置リスト*/
    int[] tblColumnGrid_;	//表の列幅情報
    /**
     * Index of the first column-grid entry not yet consumed by earlier cells of the current row;
     * each row sets it back to 0 before its cells are measured.
     */
    int currentGridPos_;

    /**
     * Marker text that selects footnote-driven page counting. checkChangePageMode,
     * getParagraphEndNoteKey, hasChangePageEndnote and isChangePageEndNote spell the same literal
     * out themselves.
     */
    private static final String FOOTNOTE_PAGE_KEY = "SpecChecker pagekey";


    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * every user of it shares the fields that each extraction overwrites.
     */
    public static MSWordWrapper getInstance(){
        if(instance_ ==null){
            instance_ = new MSWordWrapper();
        }
        return instance_;
    }

    /**
     * Sets values that extractString does not reset: caption prefixes from the resource bundle, 72
     * dpi, the task name, the line separator, the two keyword lists used to recognise
     * revision-history tables, and the pseudocode converter.
     */
    public MSWordWrapper(){

        tblNoStr_ = null;
        tblHeadlinePrefix_=Resource.getInstance().getLabel("odd_tableTitle");
        figHeadlinePrefix_=Resource.getInstance().getLabel("odd_figureTitle");

        // Font metrics are treated as one pixel per point, so 1440 / 72 = 20 twips per pixel.
        // Widths and heights from FontMetrics are multiplied by pixelUnit_ to reach the twip units
        // of the document XML.
        dpi_ = 72;
        pixelUnit_ = 1440/dpi_;

        workname_=Resource.getInstance().getLabel("mswordLoading");

        isActive_=false;
        needInitialize_=false;
        stopFlag_=false;

        linesep_ = System.getProperty("line.separator");

        isTableParsing_=false;
        imageEffectArea_ = new ArrayList<Rectangle>();

        // checkHistoryTableHeader matches these against the upper-cased text of a table's first
        // cell. The first entry yields depth code -1 and any of the others yields -2.
        historyTableHeaderWords_ = new ArrayList<String>();
        historyTableHeaderWords_.add("履歴");
        historyTableHeaderWords_.add("リビジョン");
        historyTableHeaderWords_.add("バージョン");
        historyTableHeaderWords_.add("REVISION");
        historyTableHeaderWords_.add("VERSION");


        // A cell whose trimmed text, with full-width periods removed, ends with one of these words
        // counts as a revision-history entry and sets depth code -3.
        historyTableBodyKeywords_ = new ArrayList<String>();
        historyTableBodyKeywords_.add("作成");
        historyTableBodyKeywords_.add("追加");
        historyTableBodyKeywords_.add("修正");
        historyTableBodyKeywords_.add("記載");
        historyTableBodyKeywords_.add("追記");
        historyTableBodyKeywords_.add("反映");
        historyTableBodyKeywords_.add("変更");
        historyTableBodyKeywords_.add("新設");
        historyTableBodyKeywords_.add("設定値他");
        historyTableBodyKeywords_.add("対応");
        historyTableBodyKeywords_.add("横展");
        historyTableBodyKeywords_.add("車両別化");

        pseudocodeConverter_ = new PseudocodeConverter();
    }



    /**
     * Set this before run or extractString to send the results to a specific checker instead of
     * the shared one.
     */
    public void setChecker(DocumentChecker checker){
        checker_=checker;
    }

    public DocumentChecker getChecker(){
        if(checker_==null)
            return DocumentChecker.getInstance();
        else
            return checker_;
    }

    /** MappingTableのスナップショットだけを目的とする場合に必要　*/
    public void setPredicateItemMaker(PredicateItemMaker maker){
        // When set, extractPostProcess hands the mapping table to this maker only, and the result
        // code is not passed on.
        pimaker_=maker;
    }

    public void setPassword(String password){
        // Read only by extractString. Null or empty reads the file as plain OOXML; any other value
        // is verified against the file's encryption header before decrypting.
        passwd_=password;
    }

    public String getPassword(){
        return passwd_;
    }

    //================ method of Runnable ================//

    public void run(){
        // Runs one extraction on the files given to setFile. In debug mode DebugLog's output mode
        // is forced to 2 for the duration and then put back to the saved value.
        stopFlag_=false;
        isActive_=true;
        int dbgoutputmode = DebugLog.m_outputMode;
        if(DocCheckerServerManager.isDebug())
            DebugLog.m_outputMode=2;

        extractString(targetFile_,saveFile_);

        if(DocCheckerServerManager.isDebug())
            DebugLog.m_outputMode=dbgoutputmode;
        System.gc();
        isActive_=false;
        // Cleared after each run, so a reinitialization request applies to one extraction only.
        needInitialize_=false;
    }

    public void stop(){
        // Only raises a flag. extractString checks it after each body element, closes the writer
        // and returns null without delivering results.
        stopFlag_=true;
    }

    public boolean isActive(){
        return isActive_;
    }

    public void setNeedInitialize(boolean flag){
        // When true, the next extractPostProcess also calls initialize on the checker and
        // revalidates the main frame; run clears it again afterwards.
        needInitialize_=flag;
    }

    //================ method of ProgressWorker ================//

    public void setFile(File wordfile , File savefile){
        // progress_ is reset here as well as at the start of extractString.
        targetFile_=wordfile;
        saveFile_=savefile;
        progress_=0;
    }

    /**
     * 文書の本文要素(段落・表)を先頭から順にパースして文字列を保存先に出力し、
     * マッピングテーブルを作成する
     */
    public LocationMappingTable extractString(File targetfile, File savefile) {

        //初期化処理
        headerHeights_=null;
        // Every layout, counter, caption and history field is reset here, so calling extractString
        // again on the same instance starts from a clean state. Section and header data are
        // rebuilt later by extractSections.
        footerHeights_=null;

        headerFooterHeights_ = new HashMap<String,Integer>();

        sectionInfos_ = new ArrayList<SectionInfo>();
        sectionNo_ = 0;
        currentSectMaxColumn_=1;
        currentSectColumn_=1;
        currentSectStartYPos_=0;

        // A new table per call, bound to the source file and told which output file its line
        // numbers refer to.
        mapTbl_ = new MSWordMappingTable(targetfile);
        mapTbl_.setCheckFile(savefile);


        OutputStreamWriter oswriter = null;
        currentHeadlineNo_="";
        paraCounter_=0;
        tblCounter_=0;
        lineCounter_=0;
        tblTitles_= new ArrayList<String>();
        figTitles_= new ArrayList<String>();

        findFigure_= false;

        docDefaultAsciiFont_ = null;
        docDefaultJPNFont_ = null;
        // 前後スペース変数の初期化
        prevAfterLineMargin_=0;
        currentBeforeLineMargin_=0;
        currentAfterLineMargin_=0;


        prevStyle_=null;


        tblNoStr_ = null;
        currentPage_=1;
        outputPage_=1;
        currentYPosition_=0;
        pageHeight_ = 0;
        pageWidth_ = 0;
        linePitch_=0;
        progress_=0;

        // count is the running sentence number within the current heading; the write methods take
        // it and return the updated value. partscounter counts handled body elements for
        // progress_.
        int count = 0;
        int maxparts = 0;
        int partscounter = 0;
        tableEffectArea_=null;
        inHistoryPart_ = false;
        startHistoryDepth_ = 0;
        historyItemCounter_ = 0;

        // Result code for extractPostProcess: 0 success, 1 cannot open, 2 wrong password, 3 I/O
        // error, 4 some paragraph failed to parse, 99 other failure.
        int rescode = 0;

        //データファイル出力
        String encode = Global.getFileEncode();
        try{
            // The output file is opened before the document, so each failure path below can close
            // it. All writes go through the BufferedWriter wrapped around this stream.
            oswriter = new OutputStreamWriter(FileUtility.createOutputStream(savefile),encode);
            BufferedWriter bw = new BufferedWriter(oswriter);

            XWPFDocument doc=null;

            //ファイル読み込み
            FileInputStream pfi=null;
            POIFSFileSystem poifsys=null;
            InputStream is = null;
            // Without a password the file is read directly as OOXML. With one, it is opened as an
            // OLE2 container, the password is checked and the decrypted stream is parsed.
            if(passwd_==null || passwd_.length()==0){
                try{
                    doc = new XWPFDocument(new FileInputStream(targetfile));
                }catch(Exception poie){
                    // Every open failure closes the output, delivers result code 1, logs the
                    // message with exception details, shows an error dialog and returns the
                    // still-empty mapping table.
                    oswriter.close();
                    String errmsg = makeErrorMessage(poie,targetfile,"root");
                    extractPostProcess(1);

                    StringBuilder msgbuilder = new StringBuilder();
                    msgbuilder.append(errmsg);
                    msgbuilder.append(DebugLog.makeLoggedExceptionInfo(poie));

                    DebugLog.println(msgbuilder.toString(),true);
                    MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);
                    return mapTbl_;
                }
            }else{
                try{
                    pfi = new FileInputStream(targetfile);
                    poifsys = new POIFSFileSystem(pfi);
                    EncryptionInfo info = new EncryptionInfo(poifsys);
                    Decryptor dect = Decryptor.getInstance(info);

                    // A wrong password delivers result code 2 and returns without a dialog.
                    if(!dect.verifyPassword(passwd_) ){
                        DebugLog.println(" Invalid Password to file["+targetfile.getAbsolutePath()+"]");
                        extractPostProcess(2);
                        return mapTbl_;
                    }

                    doc = new XWPFDocument(dect.getDataStream(poifsys));
                }catch (OfficeXmlFileException oxfe) {
                    try{
                        //暗号化されていないファイルの場合はそのまま開く
                        doc = new XWPFDocument(new FileInputStream(targetfile));
                    }catch(Exception poie){
                        oswriter.close();
                        String errmsg = makeErrorMessage(poie,targetfile,"root");
                        extractPostProcess(1);

                        StringBuilder msgbuilder = new StringBuilder();
                        msgbuilder.append(errmsg);
                        msgbuilder.append(DebugLog.makeLoggedExceptionInfo(poie));

                        DebugLog.println(msgbuilder.toString(),true);
                        MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);
                        return mapTbl_;
                    }
                }catch(Exception poie){
                    oswriter.close();
                    String errmsg = makeErrorMessage(poie,targetfile,"root");
                    extractPostProcess(1);

                    StringBuilder msgbuilder = new StringBuilder();
                    msgbuilder.append(errmsg);
                    msgbuilder.append(DebugLog.makeLoggedExceptionInfo(poie));

                    DebugLog.println(msgbuilder.toString(),true);
                    MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);
                    return mapTbl_;
                }
            }

            // Order matters. extractSections computes header and footer heights and then loads
            // section 0's page width, height and pitch, which later steps read.
            // checkChangePageMode picks layout or footnote-key page counting before any paragraph
            // is handled, and getDefaultFont must precede paragraph parsing because font fallbacks
            // read the document defaults.
            extractSections(doc);
            extractStyles(doc);
            checkChangePageMode(doc);
            getDefaultFont(doc);

            // The styles part is resolved once and passed down to every paragraph, table and cell
            // handler.
            XWPFStyles styles = doc.getStyles();

            hasInnerError_ = false;
            // Depends on defaultTblStyle_ from extractStyles; with no default table style the
            // default cell margin fields are left unchanged.
            getDefaultTableCellMargin();

            //項目番号を取得するためのクラス
            numbering_ = doc.getNumbering();
            //本文のテキストを抽出するためのStringBuilder
            paragraphBuilder_ = new StringBuilder();

            //段落・表を順に読み取る
            count = 0;
            // Divisor for progress_. An empty body never enters the loop, so there is no division
            // by zero.
            maxparts = doc.getBodyElements().size();
            Iterator<IBodyElement> elemiter = doc.getBodyElementsIterator();
            while(elemiter.hasNext()){
                // Indents are cleared per element because getIndent and the list-level lookup in
                // parseParagraph add onto these fields.
                leftIndent_ = 0;
                rightIndent_ = 0;
                IBodyElement nowelem= elemiter.next();
                if(nowelem instanceof XWPFParagraph){
                    try{
                        count = parseParagraph((XWPFParagraph)nowelem,styles,bw,count);
                        XWPFParagraph nowpara = (XWPFParagraph)nowelem;
                    }catch(Exception parae){
                        // A failure inside one paragraph is logged and makes the final code 4,
                        // while extraction continues with the next element. An IOException is
                        // rethrown, so the outer handler ends the run with code 3.
                        hasInnerError_=true;
                        dumpInnerErrorLog((XWPFParagraph)nowelem,parae,count,null,0,0);
                        if(parae instanceof IOException){
                            throw parae;
                        }else{
                            //解析できなかった段落の文字列はそのまま残す
                            String targetstr = getActiveString((XWPFParagraph)nowelem).trim();
                            if(!targetstr.endsWith("\n"))
                                targetstr = targetstr + "\n";
                            String reststr = paragraphBuilder_.toString();
                            if(!reststr.endsWith(targetstr))
                                paragraphBuilder_.append(targetstr);
                        }
                    }
                }
                else if(nowelem instanceof XWPFTable){
                        // Pending paragraph text is flushed first, so body sentences come before
                        // the table's lines in the output and keep the page they were laid out on.
                        count = writeParagraphStrings(bw,count);

                        historyItemCounter_ = 0;

                        isTableParsing_=true;

                        // Line count just before the table; setHistoryFlagToLastTable flags every
                        // mapped line from this number up to the count after the table.
                        int stpos = lineCounter_;

                        Dimension tblsize = parseTable((XWPFTable)nowelem,styles,bw,null,tblCounter_);
                        isTableParsing_=false;
                        // startHistoryDepth_ is negative only when set by the table checks. For
                        // -3, set by body keywords, the table is flagged as a whole only when
                        // historyItemCounter_ exceeds rows / 5; a 12-row table needs a counter of
                        // at least 3. For -1 and -2 its lines were already flagged as they were
                        // written. The history state then ends.
                        if(inHistoryPart_ && startHistoryDepth_<0){
                            if(startHistoryDepth_ == -3){
                                //行数の1/5を超える履歴項目があれば表全体を履歴扱いにする
                                if(((XWPFTable)nowelem).getNumberOfRows() / 5 < historyItemCounter_){
                                    setHistoryFlagToLastTable(stpos);
                                }
                            }
                            inHistoryPart_ = false;
                            startHistoryDepth_=0;
                            historyItemCounter_ = 0;
                        }
                        // tableEffectArea_ exists only when getFloatingTable saw a table that must
                        // not be overlapped; its size becomes known only after measuring.
                        if(tableEffectArea_!= null){
                            tableEffectArea_.width= tblsize.width;
                            tableEffectArea_.height= tblsize.height;
                        }

                        // Used as the table number within the current heading; a heading paragraph
                        // resets it.
                        tblCounter_++;

                        afterChangePage_=false;
                }else{
                    count = writeParagraphStrings(bw,count);
                    afterChangePage_=false;
                }

                partscounter++;
                // Integer percentage of body elements handled; for example 3 of 8 gives 37.
                progress_ = (partscounter * 100) / maxparts;

                // A stop request closes the output and returns null, and extractPostProcess is not
                // called.
                if(stopFlag_){
                    bw.close();
                    return null;
                }
                // Flushes after every element, so buffered text never spans two body elements.
                count = writeParagraphStrings(bw,count);
            }

            count = writeParagraphStrings(bw,count);
            bw.close();
        }catch(Exception de){
            // Only an out-of-memory message gets a specific text; every other failure shows the
            // generic loading message.
            String errmsg = de.getMessage();
            if(errmsg != null && errmsg.contains("OutOfMemory"))
                errmsg = Resource.getInstance().getMessage("outOfMemory");
            else
                errmsg = Resource.getInstance().getMessage("mswordLoading");
            MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);
            rescode = 99;
            // An I/O failure reports 3 instead of 99.
            if(de instanceof IOException){
                rescode = 3;
            }

            // When a paragraph error was already logged, the outer failure is not logged again.
            if(!hasInnerError_){
                StringBuilder builder = new StringBuilder();
                builder.append(errmsg);
                builder.append(System.getProperty("line.separator"));
                builder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
                DebugLog.println(builder.toString());
            }
        }catch(OutOfMemoryError oome){
            // メモリ不足の場合も書き込みストリームを閉じて結果コードを渡す
            if(oswriter != null){
                try{
                    oswriter.close();
                }catch(IOException ioe){
                    // 閉じられない場合は無視する
                }
            }
            rescode = 99;
            MessageDialog.showError(DocCheckerServerManager.getMainFrame(), Resource.getInstance().getMessage("outOfMemory"));
        }

        // Any logged paragraph error makes the result 4, replacing 0, 3 or 99.
        if(hasInnerError_)
            rescode = 4;

        // Reached after success and after caught failures; only the stop path and the early
        // open-failure returns skip this call.
        extractPostProcess(rescode);

        return mapTbl_;
    }

    /**
     * 例外の種類に応じたファイルオープン失敗時のエラーメッセージを作成する
     */
    public static String makeErrorMessage(Exception exp,File targetfile,String area){
        // Picks the resource message by exception type. For POIXMLException, an illegal-character
        // message yields a detailed text carrying the code found between the colon after the
        // phrase and the first newline of POI's message; other POI errors give a broken-file text.
        // NullPointerException gives unsupported format, and everything else a generic open
        // failure.
        String poimsg= exp.getMessage();
        String errmsg = Resource.getInstance().getMessage("mswordOpenFail",targetfile.getAbsolutePath());
        if(exp instanceof POIXMLException==true){

            if(poimsg!=null && poimsg.contains("Illegal XML character")){
                int headpos = poimsg.indexOf("Illegal XML character");
                int codepos = poimsg.indexOf(":",headpos+20);
                String findcode = "";
                if(codepos >0){
                    int endpos = poimsg.indexOf("\n");
                    if(endpos > 0){
                        findcode = poimsg.substring(codepos+1, endpos).trim();
                    }
                }
                errmsg = Resource.getInstance().getMessage("mswordBroken2",targetfile.getAbsolutePath(),findcode);
            }else{
                errmsg = Resource.getInstance().getMessage("mswordBroken",targetfile.getAbsolutePath());
            }
        }else if(exp instanceof NullPointerException==true){
            errmsg = Resource.getInstance().getMessage("mswordNotSupport",targetfile.getAbsolutePath());
        }else if(exp instanceof IOException==true){
            errmsg = Resource.getInstance().getMessage("mswordOpenFail",targetfile.getAbsolutePath());
        }
        return errmsg;
    }


    /**
     * 段落の抽出処理で発生したエラーの情報をログに出力する
     */
    private void dumpInnerErrorLog(XWPFParagraph nowpara, Exception exp , int offset,String tblname,int row,int col){
        // Writes a log entry for a text that failed to parse: the error message or, when empty,
        // the exception itself, then page, heading number, and either the sentence offset or the
        // table name with row and column, then the text.
        String errmsg = exp.getMessage();
        String targetstr = getActiveString(nowpara).trim();

        StringBuilder msgbuilder = new StringBuilder();
        msgbuilder.append("以下の文の抽出処理でエラーが発生しました．文の位置情報がずれている可能性があります");
        msgbuilder.append(linesep_);
        if(errmsg != null && errmsg.length() > 0){
            msgbuilder.append("　発生エラー[");
            msgbuilder.append(errmsg);
            msgbuilder.append("]");
            msgbuilder.append(linesep_);
        }else{
            msgbuilder.append("　発生例外[");
            msgbuilder.append(exp.toString());
            msgbuilder.append("]");
            msgbuilder.append(linesep_);
        }
        msgbuilder.append("　ページ番号[");
        msgbuilder.append(outputPage_);
        msgbuilder.append("],見出し[");
        msgbuilder.append(currentHeadlineNo_);
        if(tblname==null){
            msgbuilder.append("],文番号[");
            msgbuilder.append(offset);
            msgbuilder.append("]");
        }
        else{
            msgbuilder.append("],表[");
            msgbuilder.append(tblname);
            msgbuilder.append(",行:");
            msgbuilder.append(row);
            msgbuilder.append(",列:");
            msgbuilder.append(col);
            msgbuilder.append("]");
        }
        msgbuilder.append(linesep_);
        msgbuilder.append("　対象の文[");
        msgbuilder.append(targetstr);
        msgbuilder.append("]");

        msgbuilder.append(DebugLog.makeLoggedExceptionInfo(exp));

        DebugLog.println(msgbuilder.toString());
    }

    /**
      *　マッピングテーブルを保存
      *　＠param errcode 0=成功,1=ファイルを開けない,2=パスワード不一致,3=入出力エラー
      *                 4=パース中にエラーが発生した場合,99＝不明なエラー
      */
    private void extractPostProcess(int errcode){
        // With a PredicateItemMaker set, only it is initialized and given the table. Otherwise the
        // checker gets the table and errcode, and is reinitialized with a frame revalidation when
        // setNeedInitialize(true) was called.
        if(pimaker_!=null){
            pimaker_.initialize();
            pimaker_.setMappingTable(mapTbl_);
        }else{
            getChecker().setMappingTable(mapTbl_);
            getChecker().setExtractResultCode(errcode);
            if(needInitialize_){
                getChecker().initialize();
                DocCheckerServerManager.getMainFrame().validate();
            }
        }
    }

    /**
     * Writes a heading's sentences, each mapped with the paragraph-title label and sentence number
     * -1, then clears the pending buffer. An empty title writes nothing and leaves the buffer as
     * it is.
     */
    private int writeTitleStrings(String title,BufferedWriter oswriter,int offset)throws IOException{
        if(title.length()==0){
            return offset;
        }
        String paraName = Resource.getInstance().getLabel("odd_paragraphTitle");
        ArrayList<String> paragraphstr = divideSentence(title);
        for(int i=0;i< paragraphstr.size();i++){
            String nowstr = paragraphstr.get(i);
            oswriter.write(nowstr,0,nowstr.length());
            oswriter.newLine();
            offset++;
            lineCounter_++;
            MSWordPosition newposition = new MSWordPosition(outputPage_,currentHeadlineNo_,paraName,-1);//-1=文番号なし
            if(inHistoryPart_)
                newposition.setHistoryItem(true);
            mapTbl_.add(newposition,lineCounter_);
        }
        oswriter.flush();
        // parseParagraph flushes the buffer before writing a heading, so this reset discards
        // nothing on that path.
        paragraphBuilder_ = new StringBuilder();
        return offset;
    }



    /**
     * True when the paragraph's style, or a style up its base chain, contains pageBreakBefore.
     * Otherwise, unless a page change has just been applied, true when a run carries a
     * lastRenderedPageBreak marker. Deleted paragraphs and paragraphs whose style cannot be
     * resolved return false.
     */
    private boolean hasChangePageStyle(XWPFParagraph nowpara, XWPFStyles styles) {
        boolean result = false;
        if (isDeletedParagraph(nowpara)) {
            return result;
        }
        XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
        if (nowstyle == null) {
            return result;
        }
        int keypos = nowstyle.getCTStyle().toString().indexOf("w:pageBreakBefore");
        if (keypos > 0) {
            return true;
        }
        String pId;
        // walk up the chain of base styles
        for (String baseId = nowstyle.getBasisStyleID(); baseId != null; baseId = pId) {
            nowstyle = styles.getStyle(baseId);
            if (nowstyle == null) {
                break;
            }
            keypos = nowstyle.getCTStyle().toString().indexOf("w:pageBreakBefore");
            if (keypos > 0) {
                result = true;
                break;
            }
            pId = nowstyle.getBasisStyleID();
            // Stops when a style names itself as its base; otherwise the walk ends when a base id
            // is missing or unknown.
            if (baseId.equals(pId)) {
                break;
            }
        }
        // Right after a page change the rendered-break markers are not consulted, so the break
        // just applied is not counted again.
        if (result || afterChangePage_) {
            return result;
        }
        Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
        // Returns true at the first run whose XML contains the rendered-break marker, and false
        // when the runs run out.
        do {
            if (!riter.hasNext()) {
                return result;
            }
            XWPFRun nowrun = riter.next();
            String infostr = nowrun.getCTR().toString();
            keypos = infostr.indexOf("<w:lastRenderedPageBreak/>");
        } while (keypos <= 0);
        return true;
    }

    /**
     * Looks only at the first non-deleted run: true when that run holds an explicit page or column
     * break.
     */
    private boolean hasPageTagFirst(XWPFParagraph nowpara) {
        if (isDeletedParagraph(nowpara)) {
            return false;
        } else {
            Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
            while (riter.hasNext()) {
                XWPFRun nowrun = riter.next();
                if (isDeletedRun(nowrun)) {
                    continue;
                }
                String infostr = nowrun.getCTR().toString();
                if (hasPageTag(infostr)) {
                    return true;
                }
                break;
            }
            return false;
        }
    }

    /**
     * True when any non-deleted run carries a lastRenderedPageBreak marker, wherever it sits in
     * the paragraph.
     */
    private boolean hasPageTagLast(XWPFParagraph nowpara) {
        if (isDeletedParagraph(nowpara)) {
            return false;
        } else {
            Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
            while (riter.hasNext()) {
                XWPFRun nowrun = riter.next();
                if (isDeletedRun(nowrun)) {
                    continue;
                }
                String infostr = nowrun.getCTR().toString();
                if (infostr.contains("w:lastRenderedPageBreak")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True when any non-deleted run holds an explicit break whose type is page or column.
     */
    private boolean hasPageTag(XWPFParagraph nowpara) {
        if (isDeletedParagraph(nowpara)) {
            return false;
        }
        Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
        while (riter.hasNext()) {
            XWPFRun nowrun = riter.next();
            if (isDeletedRun(nowrun)) {
                continue;
            }
            String infostr = nowrun.getCTR().toString();
            if (hasPageTag(infostr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first w:br with a type and skips the 12-character search text plus the opening
     * quote, so the remainder starts with the type value. For example, a page break element leaves
     * a text starting "page" and returns true. Typeless and text-wrapping breaks give false.
     */
    private boolean hasPageTag(String infostr) {
        int keypos = infostr.indexOf("w:br w:type=");
        if (keypos > 0) {
            infostr = infostr.substring(keypos + 13);
            int endpos = infostr.indexOf("/>");
            if (endpos > 0) {
                infostr = infostr.substring(0, endpos - 1);
            }
            if (infostr.startsWith("page") || infostr.startsWith("column")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Line height in twips for a body paragraph. It starts from the grid pitch, is raised for a
     * font taller than the pitch, and is then overridden by style spacing and by the paragraph's
     * own spacing. The margin fields are updated as a side effect, and the spacing values are
     * saved as prev* for autospacing of the next paragraph.
     */
    private int getParagraphLineHeight(XWPFParagraph nowpara, XWPFStyles styles) {
        // -1 marks "not given"; the spacing parsers overwrite these only when they find a
        // w:spacing element.
        nowLineSpace_ = -1;
        nowAfterSpace_ = -1;
        nowBeforeSpace_ = -1;
        Font font = getParagraphFont(nowpara, styles);
        XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
        String styleid = nowpara.getStyleID();
        int lineHeight = linePitch_;
        if (font != null) {
            FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
            // The drawn height gets a 10% allowance. When it exceeds the grid pitch, the line
            // height is rounded up to a whole multiple of linePitch_. For example, pitch 360 and
            // drawH 500 give 720. An exact match also takes two pitches. The rounding needs a
            // positive linePitch_, because it is the divisor.
            int drawH = (int) ((double) (metrics.getHeight() * pixelUnit_) * 1.1);
            if (linePitch_ > 0 && linePitch_ < drawH) {
                int scale = drawH / linePitch_;
                if (drawH % linePitch_ > 0) {
                    scale++;
                }
                lineHeight = linePitch_ * scale;
            } else if (linePitch_ == drawH) {
                lineHeight = linePitch_ * 2;
            }
        }
        // A spacing result of 0 means an explicit zero line value and selects sentenceLinePitch_;
        // -1 means no line value and keeps the current height.
        if (styleid != null) {
            int sspace = getStyleSpacing(nowstyle.getCTStyle().toString(), font, lineHeight);
            if (sspace == 0) {
                lineHeight = sentenceLinePitch_;
            } else if (sspace > 0) {
                lineHeight = sspace;
            }
        } else {
            // With no style there is no style spacing, so the previous after-space is saved and
            // the current margins restart at zero before the direct spacing is read.
            prevAfterLineMargin_ = currentAfterLineMargin_;
            currentBeforeLineMargin_ = 0;
            currentAfterLineMargin_ = 0;
        }
        // Direct paragraph spacing is read last, so it wins over style spacing; the same 0 and -1
        // conventions apply.
        int pspace = getParagraphSpacing(nowpara, styles, font);
        if (pspace == 0) {
            lineHeight = sentenceLinePitch_;
        } else if (pspace > 0) {
            lineHeight = pspace;
        }
        prevLineSpace_ = nowLineSpace_;
        prevAfterSpace_ = nowAfterSpace_;
        prevBeforeSpace_ = nowBeforeSpace_;
        return lineHeight;
    }

    /**
     * Adjacent paragraph spacing collapses: only the part of this paragraph's space-before that
     * exceeds the previous paragraph's space-after is added. Before 240 after an after-space of
     * 100 gives 140; before 100 after 240 gives 0.
     */
    private int calcParagraphMargin() {
        int margin = 0;
        if (currentBeforeLineMargin_ > prevAfterLineMargin_) {
            margin += currentBeforeLineMargin_ - prevAfterLineMargin_;
        }
        return margin;
    }

    /**
     * Parses the first w:spacing of a style's XML. Returns -1 when there is none; otherwise the
     * line value, raised to the font's height in twips when that is larger, and raised to minPitch
     * for the atLeast rule. Before and after values become the current margins. No font and a zero
     * line value give minPitch.
     */
    private int getStyleSpacing(String styleinfo, Font font, int minPitch) {
        // The current after-space moves to prev before parsing, so calcParagraphMargin compares
        // this style's space-before with the preceding paragraph's space-after.
        prevAfterLineMargin_ = currentAfterLineMargin_;
        currentAfterLineMargin_ = 0;
        currentBeforeLineMargin_ = 0;
        int result = -1;
        int keypos = styleinfo.indexOf("w:spacing ");
        if (keypos <= 0) {
            return result;
        }
        boolean atLeast = false;
        int beforval = 0, afterval = 0;
        boolean canbefore = true, canafter = true;
        styleinfo = styleinfo.substring(keypos + 10);
        keypos = styleinfo.indexOf("/>");
        boolean findLine = false;
        if (keypos > 0) {
            styleinfo = styleinfo.substring(0, keypos);
            String[] parts = styleinfo.split(" ");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("w:line=")) {
                    // Strips the attribute name with its opening quote and the closing quote; for
                    // example w:line="360" yields 360.
                    String valstr = parts[i].substring(8, parts[i].length() - 1);
                    try {
                        result = Integer.parseInt(valstr);
                        findLine = true;
                    } catch (Exception de) {
                    }
                }
                // Any attribute containing atLeast, which in practice is the lineRule value, marks
                // the line value as a minimum.
                if (parts[i].indexOf("atLeast") > 0) {
                    atLeast = true;
                }
                if (parts[i].startsWith("w:before=") && canbefore) {
                    String valstr = parts[i].substring(10, parts[i].length() - 1);
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                // Once a Lines form is seen, canbefore stops a later plain w:before from
                // overwriting it; the value is stored unscaled.
                if (parts[i].startsWith("w:beforeLines=")) {
                    String valstr = parts[i].substring(15, parts[i].length() - 1);
                    canbefore = false;
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                // Autospacing reuses the previous paragraph's before value when positive,
                // otherwise 0, and also blocks a later plain w:before.
                if (parts[i].startsWith("w:beforeAutospacing=")) {
                    String valstr = parts[i].substring(21, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canbefore = false;
                        beforval = 0;
                        if (prevBeforeSpace_ > 0) {
                            beforval = prevBeforeSpace_;
                        }
                    }
                }
                if (parts[i].startsWith("w:after=") && canafter) {
                    String valstr = parts[i].substring(9, parts[i].length() - 1);
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterLines=")) {
                    String valstr = parts[i].substring(14, parts[i].length() - 1);
                    canafter = false;
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterAutospacing=")) {
                    String valstr = parts[i].substring(20, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canafter = false;
                        afterval = 0;
                        if (prevAfterSpace_ > 0) {
                            afterval = prevAfterSpace_;
                        }
                    }
                }
            }

            // Recorded so getParagraphLineHeight can pass them on as the previous paragraph's
            // values.
            nowLineSpace_ = result;
            nowAfterSpace_ = afterval;
            nowBeforeSpace_ = beforval;

            // Zero or missing values leave the margins at the zero set at entry.
            if (afterval > 0) {
                currentAfterLineMargin_ = afterval;
            }
            if (beforval > 0) {
                currentBeforeLineMargin_ = beforval;
            }
        }
        if (!findLine && result > 0) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                result += 1 + (lineHeight);
            } else {
                result += 1 + sentenceLinePitch_;
            }
            if (canafter && afterval > 0) {
                afterval = afterval * result / 100;
            }
            if (canbefore && beforval > 0) {
                beforval = beforval * result / 100;
            }
        }
        // A line value never shrinks the line below the font's own height, and atLeast
        // additionally lifts it to minPitch.
        if (findLine) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                if (lineHeight > result) {
                    result = lineHeight;
                }
            } else {
                if (result == 0) {
                    result = minPitch;
                }
            }
            if (atLeast) {
                if (result < minPitch) {
                    result = minPitch;
                }
            }
        }
        return result;
    }

    private int[] calcNeedLine(XWPFParagraph nowpara, XWPFStyles styles) {
        return calcNeedLine(nowpara, styles, false);
    }

    /**
     * Estimates the space a paragraph's text needs. result[0] is the height in twips (line count ×
     * line height plus collapsed margin) and result[1] the unwrapped text width in twips. Each
     * newline-separated part is measured with one font, tab stops and narrowed CJK punctuation,
     * then split into lines of the available width, which narrows beside a floating table.
     */
    private int[] calcNeedLine(XWPFParagraph nowpara, XWPFStyles styles, boolean cutHead) {
        int[] result = new int[2];
        result[0] = 0;
        result[1] = 0;
        int lineHeight = getParagraphLineHeight(nowpara, styles);
        // The first non-deleted run that names a font decides name, size and style for the whole
        // paragraph.
        fontname_ = null;
        fontsize_ = 0;
        Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
        while (riter.hasNext()) {
            XWPFRun nowrun = riter.next();
            if (isDeletedRun(nowrun)) {
                continue;
            }
            String fontname = getFontName(nowrun);
            if (fontname == null) {
                continue;
            } else {
                fontname_ = fontname;
                fontsize_ = getFontSize(nowrun);
                needAjustFontHalfPitch_ = false;
                if (fontsize_ < 0) {
                    fontsize_ = 10;
                    needAjustFontHalfPitch_ = true;
                }
                fontstyle_ = 0;
                if (nowrun.isItalic()) {
                    fontstyle_ |= Font.ITALIC;
                }
                if (nowrun.isBold()) {
                    fontstyle_ |= Font.BOLD;
                }
                if (fontname_ != null) {
                    break;
                }
            }
        }

        // No run named a font, so the paragraph or document default is used: the ASCII default for
        // all-ASCII text, otherwise the east-Asian default.
        if (fontname_ == null) {
            String parastr = getActiveString(nowpara);
            if (allAscii(parastr)) {
                if (paraDefaultAsciiFont_ != null) {
                    fontname_ = paraDefaultAsciiFont_.getName();
                } else {
                    fontname_ = docDefaultAsciiFont_.getName();
                }
            } else {
                if (paraDefaultJPNFont_ != null) {
                    fontname_ = paraDefaultJPNFont_.getName();
                } else {
                    fontname_ = docDefaultJPNFont_.getName();
                }
            }
        }
        // fontsize_ stays 0 only when no run named a font; the paragraph or document east-Asian
        // default size is then used.
        if (fontsize_ == 0) {
            if (paraDefaultJPNFont_ != null) {
                fontsize_ = paraDefaultJPNFont_.getSize();
            } else {
                fontsize_ = docDefaultJPNFont_.getSize();
            }
        }

        Font nowfont = new Font(fontname_, fontstyle_, fontsize_);
        // Font takes whole points, so half-point sizes such as 10.5 pt are measured at 10 and at
        // 11; when needAjustFontHalfPitch_ is set the midpoint of the two widths is used.
        Font subnowfont = new Font(fontname_, fontstyle_, fontsize_ + 1);
        FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);
        FontMetrics submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics(subnowfont);

        if (lineHeight == 0) {
            lineHeight = getLineHeightFromFont(nowfont);
        }
        int periodwidth = getPeriodicalCharacterSize(nowfont);
        int subperiodwidth = getPeriodicalCharacterSize(subnowfont);
        String nowstr = getActiveString(nowpara);
        ArrayList<Integer> tabstops = getTabStop(nowpara);

        // After a page break only the text after the break is measured; dividePageString returns
        // that text in divstr[1].
        if (cutHead) {
            String[] divstr = dividePageString(nowpara);
            if (divstr[1] == null) {
                nowstr = divstr[0];
            } else {
                nowstr = divstr[1];
            }
        }

        String[] parts = nowstr.split("\n");
        outputLines_ = 0;

        // Text width in twips between the indents, before any floating-table narrowing.
        int maxwidth = pageWidth_ - (leftIndent_ + rightIndent_);
        int pagewidth = maxwidth;

        int effectiveTopYPos = -1;
        int effectiveBottomYPos = -1;
        if (tableEffectArea_ != null) {
            effectiveTopYPos = tableEffectArea_.y;
            effectiveBottomYPos = tableEffectArea_.y + tableEffectArea_.height;
            // When the current position lies inside a floating table's vertical band, the text
            // starts out beside the table and loses the table's width.
            if (tableEffectArea_.y < currentYPosition_ && currentYPosition_ < effectiveBottomYPos) {
                maxwidth -= tableEffectArea_.width;
            }
        }
        int usetab = 0;
        for (int i = 0; i < parts.length; i++) {
            // The limit -1 keeps trailing empty parts, so a tab at the end of a part still
            // consumes a tab stop.
            String[] tabstopparts = parts[i].split("\t", -1);
            int strwidth = calcStringWidth(tabstopparts[0], metrics, periodwidth);
            int substrwidth = calcStringWidth(tabstopparts[0], submetrics, subperiodwidth);
            for (int j = 1; j < tabstopparts.length; j++) {
                if (usetab < tabstops.size()) {
                    Integer nowtabstop = tabstops.get(usetab);
                    usetab++;
                    // A positioned tab moves the width up to its stop when not already past it. A
                    // tab without a position advances to the next multiple of 36; for example 50
                    // becomes 50 + (36 − 14) = 72.
                    if (nowtabstop > 0) {
                        if (strwidth < nowtabstop) {
                            strwidth = nowtabstop;
                        }
                    } else {
                        strwidth += 36 - (strwidth % 36);
                    }
                }
                strwidth += calcStringWidth(tabstopparts[j], metrics, periodwidth);
                substrwidth += calcStringWidth(tabstopparts[j], submetrics, subperiodwidth);
            }
            if (needAjustFontHalfPitch_) {
                // Half-pitch fonts take the midpoint of the two measured widths; for example 100
                // and 110 give 105.
                int diff = (substrwidth - strwidth) / 2;
                strwidth += diff;
            }
            // Pixel width becomes twips, and the line count is rounded up. For example 20000 twips
            // at a 9000 twip width gives 2 lines with a remainder, so 3.
            int needwidth = strwidth * pixelUnit_;
            result[1] += needwidth;
            int tmplines = needwidth / maxwidth;
            if (needwidth % maxwidth > 0) {
                tmplines += 1;
            }
            // If these lines would cross the floating table's top edge, the lines above it use the
            // full width and the rest lose the table's width. If they cross its bottom edge, the
            // full width is restored for the remaining text.
            int prevYPos = currentYPosition_ + lineHeight * outputLines_;
            int afterYPos = prevYPos + lineHeight * tmplines;
            if (effectiveTopYPos > 0) {
                if (prevYPos < effectiveTopYPos && effectiveTopYPos < afterYPos) {
                    int prevlines = (effectiveTopYPos - prevYPos) / lineHeight;
                    needwidth -= prevlines * maxwidth;
                    maxwidth -= tableEffectArea_.width;
                    tmplines = needwidth / maxwidth;
                    if (needwidth % maxwidth > 0) {
                        tmplines += 1;
                    }
                    outputLines_ += prevlines;

                    prevYPos = currentYPosition_ + lineHeight * outputLines_;
                    afterYPos = prevYPos + lineHeight * tmplines;
                }
                if (prevYPos < effectiveBottomYPos && effectiveBottomYPos < afterYPos) {
                    int prevlines = (effectiveBottomYPos - prevYPos) / lineHeight;
                    needwidth -= prevlines * maxwidth;
                    maxwidth += tableEffectArea_.width;
                    tmplines = needwidth / maxwidth;
                    if (needwidth % maxwidth > 0) {
                        tmplines += 1;
                    }
                }
            }
            outputLines_ += tmplines;
        }
        // The margin is added once per paragraph, after all its lines.
        int margin = calcParagraphMargin();
        result[0] = lineHeight * outputLines_ + margin;
        return result;
    }

    /**
     * Same parsing as getStyleSpacing, applied to the paragraph's own XML. A w:spacing that
     * appears after the first run tag belongs to a run and is ignored. The font-height floor
     * applies only together with the atLeast rule.
     */
    private int getParagraphSpacing(XWPFParagraph nowpara, XWPFStyles styles, Font font) {
        int result = -1;
        String infostr = nowpara.getCTP().toString();
        // Called for its side effect on needAjustFontHalfPitch_, which the half-pitch adjustments
        // below read; the returned font is discarded.
        getParagraphFont(nowpara, styles);
        int keypos = infostr.indexOf("w:spacing ");
        int runpos = infostr.indexOf("w:r>");
        if (keypos > 0 && runpos > 0) {
            if (keypos > runpos) {
                return result;
            }
        }
        infostr = infostr.substring(keypos + 10);
        keypos = infostr.indexOf("/>");
        boolean findLine = false;
        int beforval = 0, afterval = 0;
        boolean canbefore = true, canafter = true;
        boolean atLeast = false;
        if (keypos > 0) {
            infostr = infostr.substring(0, keypos);
            String[] parts = infostr.split(" ");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("w:line=")) {
                    String valstr = parts[i].substring(8, parts[i].length() - 1);
                    try {
                        result = Integer.parseInt(valstr);
                        findLine = true;
                    } catch (Exception de) {
                    }
                }
                if (parts[i].indexOf("atLeast") > 0) {
                    atLeast = true;
                }
                if (parts[i].startsWith("w:before=") && canbefore) {
                    String valstr = parts[i].substring(10, parts[i].length() - 1);
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:beforeLines=")) {
                    String valstr = parts[i].substring(15, parts[i].length() - 1);
                    canbefore = false;
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:beforeAutospacing=")) {
                    String valstr = parts[i].substring(21, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canbefore = false;
                        beforval = 0;
                        if (prevBeforeSpace_ > 0) {
                            beforval = prevBeforeSpace_;
                        }
                    }
                }
                if (parts[i].startsWith("w:after=") && canafter) {
                    String valstr = parts[i].substring(9, parts[i].length() - 1);
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterLines=")) {
                    String valstr = parts[i].substring(14, parts[i].length() - 1);
                    canafter = false;
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterAutospacing=")) {
                    String valstr = parts[i].substring(20, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canafter = false;
                        afterval = 0;
                        if (prevAfterSpace_ > 0) {
                            afterval = prevAfterSpace_;
                        }
                    }
                }
            }

            nowLineSpace_ = result;
            nowAfterSpace_ = afterval;
            nowBeforeSpace_ = beforval;

            if (afterval > 0) {
                currentAfterLineMargin_ = afterval;
            }
            if (beforval > 0) {
                currentBeforeLineMargin_ = beforval;
            }
        }
        if (!findLine && result > 0) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                if (needAjustFontHalfPitch_) {
                    Font subnowfont = new Font(font.getName(), font.getStyle(), font.getSize() + 1);
                    FontMetrics submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics(subnowfont);
                    int sublineHeight = submetrics.getHeight() * pixelUnit_;
                    lineHeight += (sublineHeight - lineHeight) / 2;
                }
                result += 1 + (lineHeight);
            } else {
                result += 1 + linePitch_;
            }
            if (canafter && afterval > 0) {
                afterval = afterval * result / 100;
            }
            if (canbefore && beforval > 0) {
                beforval = beforval * result / 100;
            }
        }
        // For atLeast, the line is raised to the font height (half-pitch adjusted), and a zero
        // value with no font falls back to the grid pitch.
        if (findLine && atLeast) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                if (needAjustFontHalfPitch_) {
                    Font subnowfont = new Font(font.getName(), font.getStyle(), font.getSize() + 1);
                    FontMetrics submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics(subnowfont);
                    int sublineHeight = submetrics.getHeight() * pixelUnit_;
                    lineHeight += (sublineHeight - lineHeight) / 2;
                }
                if (lineHeight > result) {
                    result = lineHeight;
                }
            } else {
                if (result == 0) {
                    result = linePitch_;
                }
            }
            if (atLeast && result == 0) {
                result = linePitch_;
            }
        }
        return result;
    }













	/**
	 * ファイルへパラグラフ文字列を書き込む
	 * @param oswriter
	 * @param offset
	 * @throws IOException
	 */
	private int writeParagraphStrings(BufferedWriter oswriter, int offset) throws IOException {
		// Flushes buffered body text: splits it into sentences, writes one per line and maps each
		// to the output page, the current heading number and a running sentence number. Lines
		// equal to a collected caption are also registered as titles. outputPage_ then catches up
		// with currentPage_, because buffered text stays mapped to the page where it started.
		if (paragraphBuilder_.toString().length() == 0)
			return offset;

		ArrayList<String> paragraphstr = divideSentence(paragraphBuilder_.toString());

		for (int i = 0; i < paragraphstr.size(); i++) {
			String nowstr = paragraphstr.get(i);

			oswriter.write(nowstr, 0, nowstr.length());
			oswriter.newLine();
			offset++;
			lineCounter_++;

			// offset is incremented before mapping, so sentence numbers start at 1 after each
			// heading resets the counter to 0.
			MSWordPosition newposition = new MSWordPosition(outputPage_, currentHeadlineNo_, "", offset);
			if (inHistoryPart_)
				newposition.setHistoryItem(true);
			mapTbl_.add(newposition, lineCounter_);

			if (tblTitles_.contains(nowstr))
				mapTbl_.addTableTitle(lineCounter_, nowstr);

			if (figTitles_.contains(nowstr))
				mapTbl_.addFigureTitle(lineCounter_, nowstr);
		}
		oswriter.flush();

		outputPage_ = currentPage_;
		paragraphBuilder_ = new StringBuilder();
		return offset;
	}




	/**
	 * セクションの切り替えを実装
	 * @param nowpara
	 */
	private void changeSection(XWPFParagraph nowpara) {
		// 処理効率化のために先に部分文字列で検索
		String parainfo = nowpara.getCTP().toString();

		// A paragraph carrying a complete w:sectPr closes a section. The next section's page
		// settings are loaded and afterChangePage_ stops the following rendered-break marker from
		// counting as a second page change.
		int keypos = parainfo.indexOf("w:sectPr ");
		if (keypos <= 0)
			return;

		String sectInfo = parainfo.substring(keypos);
		keypos = sectInfo.indexOf("/w:sectPr");
		if (keypos <= 0)
			return;

		// extractSections made section 0 current, so each section-ending paragraph advances the
		// index by one in document order.
		changeSection(); // 座標情報をリセット
		afterChangePage_ = true;
	}


	/**
	 * フォントから適切だと思われる行の高さを計算する
	 * @param nowfont
	 * @return
	 */
	int getLineHeightFromFont(Font nowfont) {
		// Height in twips of one line in the given font, falling back to the document's east-Asian
		// and then ASCII default font when null.
		Font usefont = nowfont;
		if (usefont == null) {
			usefont = docDefaultJPNFont_;
			if (usefont == null)
				usefont = docDefaultAsciiFont_;
		}

		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(usefont);
		return metrics.getHeight() * pixelUnit_;
	}

	/**
	 * パラグラフを解析
	 * @param nowpara
	 * @param styles
	 * @param oswriter
	 * @param offset
	 * @throws Exception
	 */
	private int parseParagraph(XWPFParagraph nowpara, XWPFStyles styles,
			BufferedWriter oswriter, int offset) throws Exception {
		// Handles one body paragraph through one of three paths: empty paragraphs (spacing or
		// images), headings (renumbered and written at once), or body text (buffered). Each path
		// moves currentYPosition_ and calls changePage when the page fills or a break is found; in
		// footnote-key mode page changes follow the markers instead. Returns the updated sentence
		// counter.
		if (isDeletedParagraph(nowpara))
			return offset; // ignore deleted paragraph.

		// Section changes are applied before measuring, so the paragraph uses its own section's
		// width and height.
		changeSection(nowpara); // セクションの切り替えを調べる

		// 書き込み前に行の高さを調整
		int lineHeight = getParagraphLineHeight(nowpara, styles);
		int linemargin = calcParagraphMargin();
		getIndent(nowpara, styles);

		// Paragraph defaults used by the font fallbacks in calcNeedLine and when the line height
		// comes out as zero.
		paraDefaultJPNFont_ = getParagraphFont(nowpara, styles);
		paraDefaultAsciiFont_ = getParagraphFont(nowpara, styles, true);

		// Comma-separated page keys from the footnote markers. An unprefixed first key means the
		// marker is at the paragraph's first run; keys prefixed with '-' mean a page change after
		// the paragraph.
		String pageEndnoteVal = hasChangePageEndnote(nowpara);
		boolean doChangePage = false;

		// In footnote-key mode, an unprefixed key flushes pending text to the old page and changes
		// the page before this paragraph. The first key is dropped, so "12,-13" becomes "-13" for
		// the check at the end.
		if (!changePageRealMode_) {
			if (pageEndnoteVal.length() > 0 && !pageEndnoteVal.startsWith("-")) { // End of page mark
				offset = writeParagraphStrings(oswriter, offset);

				// 先頭の要素を取り除く
				String[] parts = pageEndnoteVal.split(",");
				if (parts.length > 1) {
					pageEndnoteVal = parts[1];
					for (int i = 2; i < parts.length; i++)
						pageEndnoteVal += ("," + parts[i]);
				}

				changePage();
				currentYPosition_ = 0; // ページからの相対位置を設定
			}
		}

		String nowtext = getActiveString(nowpara);

		// Empty paragraphs add a blank line or their images to the position, without producing
		// text.
		if (nowtext.length() == 0) {
			// テキストなしの場合
			if (lineHeight == 0)
				lineHeight = getLineHeightFromFont(paraDefaultJPNFont_);

			// paragraph is blank.
			if (changePageRealMode_) { // 実際に改ページ
				// A blank paragraph with a break style or explicit break moves to a new page
				// before its height is added.
				if (hasChangePageStyle(nowpara, styles) || hasPageTag(nowpara)) {
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
					doChangePage = true;
				}
			}

			// 図表がある場合にはその高さを追加
			String prevtxt = paragraphBuilder_.toString();
			offset = writeParagraphStrings(oswriter, offset);
			// ラベルなし図を含むパラグラフ
			Dimension imagesize = getImageSize(nowpara, pageWidth_);
			int imageheight = 0;
			if (imagesize != null) {
				imageheight = imagesize.height;
				// Embedded objects are rounded up to whole lines; for example 1000 twips with a
				// 360 twip line gives 1080.
				if (lastImageType_ == IMAGE_TYPE_OBJECT) {
					imageheight = (int) ((imagesize.height / lineHeight) * lineHeight);
					if ((imagesize.height % lineHeight) > 0)
						imageheight += lineHeight;
				}
			}

			if (imagesize == null || imageheight <= 0) {
				currentYPosition_ += (lineHeight + linemargin);
				findFigure_ = false;
			} else {
				// With nothing pending and the position still inside the first line of the page,
				// the image starts at the page top instead of below a blank line.
				if (prevtxt.length() == 0 && currentYPosition_ < (lineHeight + linemargin)) {
					currentYPosition_ = 0;
				}

				currentYPosition_ += imageheight;
				if (imagesize.width > 0 && imagesize.height > 0)
					findFigure_ = true;
				else
					findFigure_ = false;
			}

			// 次空行を入れても，まだ溢れてしまう場合
			if (changePageRealMode_ && (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight > pageHeight_))) {
				// 次ページに移動する場合には，セクションの切る位置を確認
				currentSectColumn_++;
				if (currentSectColumn_ > currentSectMaxColumn_) {
					changePage();
					doChangePage = true;
				}

				if (imagesize != null) {
					currentYPosition_ = imageheight;
				} else {
					currentYPosition_ = lineHeight+linemargin; // 次ページに利用
				}
			}

			// A paragraph that has runs ends the just-changed-page state, so later rendered breaks
			// count again.
			if (nowpara.getRuns().size() > 0)
				afterChangePage_ = false;

			// A '-' key means a page change after this paragraph, unless a break already changed
			// the page here.
			if (!changePageRealMode_ && pageEndnoteVal.length() > 0 && pageEndnoteVal.startsWith("-")) { // End of page mark
				if (!doChangePage) { // Blankの場合は特別に改ページ扱い
					offset = writeParagraphStrings(oswriter, offset);
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
				}
			}

			return offset;
		}

		XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());

		String stylename = null;
		if (nowstyle != null)
			stylename = nowstyle.getName();

		String numFmt = nowpara.getNumFmt();

		BigInteger numID = nowpara.getNumID();
		BigInteger numLvl = nowpara.getNumIlvl();
		// List paragraphs are indented by the left indent of their numbering level, on top of
		// getIndent's value.
		if (numID != null) {
			XWPFAbstractNum nownuminfo = nowpara.getDocument().getNumbering()
					.getAbstractNum(numID);

			int levelIndent = getLevelIndent(nownuminfo, numLvl);
			leftIndent_ += levelIndent;
		}

		paraCounter_++;

		// Heading 1 を1 にするなどのルールがある
		// paragraphにBuilderを持っておいて文字列をつなげていく
		int depth = getHeadlineDepth(nowpara, styles);
		// Headings flush pending text first; its returned count is ignored, because sentence
		// numbering restarts under the new heading.
		if (depth > 0) {
			writeParagraphStrings(oswriter, offset);
			offset = 0; // reset

			StringBuilder hlbuilder = new StringBuilder();
			// Heading numbers come from the depth alone, not from document numbering. The first
			// heading at depth 3 gives 1.1.1. From 2.3.4, depth 2 gives 2.4 and depth 5 gives
			// 2.3.4.1.1.
			if (currentHeadlineNo_ == null || currentHeadlineNo_.length() == 0) {
				// 初回
				hlbuilder.append("1");
				for (int i = 1; i < depth; i++)
					hlbuilder.append(".1");
			}
			else {
				String[] hparts = currentHeadlineNo_.split("\\.");
				// 今回のステップが０より大きく，一つ前より小さい場合にはカウントアップ
				if (depth <= hparts.length) {
					int nownum = Integer.parseInt(hparts[depth-1]);
					for (int i=0; i<depth-1; i++){
						if (i != 0) hlbuilder.append(".");
						hlbuilder.append(hparts[i]);
					}
					if (hlbuilder.length() > 0)
						hlbuilder.append(".");
					hlbuilder.append(nownum+1);
				}
				else { // 深くなる場合
					hlbuilder.append(currentHeadlineNo_);
					for (int i=hparts.length; i<depth; i++){
						hlbuilder.append(".1");
					}
				}
			}

			// Paragraph and table counters restart under each heading.
			currentHeadlineNo_ = hlbuilder.toString();
			paraCounter_ = 0;
			tblCounter_ = 0;

			if (changePageRealMode_) { // 実際に改ページ
				if (hasPageTag(nowpara) || hasChangePageStyle(nowpara, styles)) { // 改ページ
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
					doChangePage = true;
				}
			}


			// 毎回のパラグラフはマージンなしだが，ヘッドラインだけは挟み込む
			if (currentBeforeLineMargin_ == 0 && currentAfterLineMargin_ == 0) {
				// Headlineでマージンがないときに，行の高さが十分ではない場合がある
				if (depth <= 2 && lineHeight < (linePitch_ * 2))
					lineHeight = linePitch_ * 2;
			}

			currentYPosition_ += (lineHeight + linemargin);
			// Same overflow rule as for blank paragraphs, with one heading line carried to the
			// next page or column.
			if (changePageRealMode_ && (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_))) {
				// 次ページに移動する場合には，セクションの切る位置を確認
				currentSectColumn_++;
				if (currentSectColumn_ > currentSectMaxColumn_) {
					changePage();
					doChangePage = true;
				}

				currentYPosition_ = lineHeight+linemargin; // 次ページに利用
			}

			// 見出し文字列を書き込む
			writeTitleStrings(getActiveString(nowpara), oswriter, offset);
			offset = 0;
			prevStyle_ = stylename;

			// ラベルなし図を含むパラグラフ
			Dimension imagesize = getImageSize(nowpara, pageWidth_);
			// Images in a heading add their height; objects are rounded up to whole lines.
			if (imagesize != null) {
				int imageheight = imagesize.height;
				if (lastImageType_ == IMAGE_TYPE_OBJECT) {
					imageheight = (int) ((imagesize.height / lineHeight) * lineHeight);
					if ((imagesize.height % lineHeight) > 0)
						imageheight += lineHeight;
				}

				currentYPosition_ += imageheight;
			}

			if (changePageRealMode_) { // 実際に改ページ
				if (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_)) {
					// 次ページに移動する場合には，セクションの切る位置を確認
					currentSectColumn_++;
					if (currentSectColumn_ > currentSectMaxColumn_) {
						changePage();
						doChangePage = true;
					}

					currentYPosition_ = 0; // ページからの相対位置を設定
				}
			}

			// A heading ends any pending table caption, so the next table is not named after a
			// caption from before it.
			tblNoStr_ = null;

			if (nowpara.getRuns().size() > 0)
				afterChangePage_ = false;

			if (!changePageRealMode_) {
				if (pageEndnoteVal.length() > 0 && pageEndnoteVal.startsWith("-")) { // End of page mark
					if (!doChangePage) { // Blankの場合は特別に改ページ扱い
						offset = writeParagraphStrings(oswriter, offset);
						changePage();
						currentYPosition_ = 0; // ページからの相対位置を設定
					}
				}
			}

			return offset;
		}


		// Numbered paragraphs, table-of-contents styles and a change of style flush buffered text
		// before this paragraph's layout moves the position.
		boolean changeline = false;
		if (numFmt != null) {
			// 種別が変化する場合には，少なくとも改行が必要
			changeline = true;
		}

		if (stylename != null && stylename.startsWith("toc"))
			changeline = true;

		if (prevStyle_ != null && stylename != null
				&& !prevStyle_.equals(stylename)) {
			changeline = true;
		}

		if (changeline)
			offset = writeParagraphStrings(oswriter, offset);


		if (lineHeight == 0)
			lineHeight = getLineHeightFromFont(paraDefaultJPNFont_);

		nowtext = getActiveString(nowpara);

		boolean assignBlankLine = false;
		int addHeight = 0;
		int totalwidth = 0;

		// In layout mode, a break splits the paragraph: text before it is written on the current
		// page, the page advances and the rest is measured from the top.
		if (changePageRealMode_) {
			if (hasPageTag(nowpara) || hasChangePageStyle(nowpara, styles)) {
				offset = writeParagraphStrings(oswriter, offset);

				String[] divStr = dividePageString(nowpara);
				if (divStr[0] != null && divStr[0].length() > 0) {
					currentYPosition_ += lineHeight;
					if (currentYPosition_ >= pageHeight_) {
						changePage();
						doChangePage = true;
					}

					paragraphBuilder_.append(divStr[0]);
					offset = writeParagraphStrings(oswriter, offset);
				}

				// A page change happens here only when the position is not already at the top, so
				// a break at the page top is not counted twice.
				if (currentYPosition_ > 0) {
					currentYPosition_ = 0; // ページトップに現在位置移動
					changePage();
					doChangePage = true;
				}

				// Text longer than one character after the break adds its measured height on the
				// new page.
				if (nowtext.length() > 1) {
					int[] calcres = calcNeedLine(nowpara, styles, true); // 改ページ後のカウントを足す
					addHeight = calcres[0];
					totalwidth = calcres[1];
					currentYPosition_ += addHeight;
				}

				afterChangePage_ = true;
				// The rest of the paragraph, after the break, is the text buffered below.
				nowtext = divStr[1];
				offset = 0; // reset
			} else {
				// No break: the paragraph's measured height is added and checked against the page
				// end.
				int[] calcres = calcNeedLine(nowpara, styles); // 追加される高さと幅を取得
				addHeight = calcres[0];
				totalwidth = calcres[1];
				currentYPosition_ += addHeight;

				if ((changePageRealMode_ && currentYPosition_ >= pageHeight_)
						|| (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_)) {
					int writelines = 0;
					offset = writeParagraphStrings(oswriter, offset);

					if (currentYPosition_ - addHeight + lineHeight < pageHeight_) {
						writelines = (pageHeight_ - (currentYPosition_ - addHeight))
								/ lineHeight; // 前ページに収まる行数
					}

					if (isWidowControl(nowpara) && writelines == 1) {
						// 前ページに一行だけ残さない
						writelines = 0;
					}

					currentSectColumn_++;
					if (currentSectColumn_ > currentSectMaxColumn_) {
						// changePage sets outputPage_, but it is put back, so this paragraph's
						// sentences stay mapped to the page where it starts.
						int oldval = outputPage_;
						changePage(); // ここでページIDを設定して，次からは戻して処理
						outputPage_ = oldval;
						doChangePage = true;
					}

					// currentSectStartYPos_ is 0 after a page change or the column start
					// otherwise; a zero position becomes one line.
					currentYPosition_ = currentSectStartYPos_
							+ (addHeight - (writelines * lineHeight));
					if (currentYPosition_ == 0)
						currentYPosition_ = lineHeight+linemargin; // 次ページに利用

					offset = 0;
					// When the whole paragraph moved (nothing stayed behind) or a flush preceded
					// it, its sentences belong to the new page.
					if (changeline || currentYPosition_ == addHeight) {
						// 段落が新しいページから始まる場合は出力ページを進める
						outputPage_ = currentPage_;
					}
				}


				if (nowpara.getRuns().size() > 0)
					afterChangePage_ = false;
			}
		}


		prevStyle_ = stylename;
		if (nowtext != null) {
			String parastr = nowtext.trim();

			// For a table caption, the extracted number replaces the same digits without hyphens
			// in the text. For example, a caption "T32" whose runs are T, 3, an empty run and 2
			// gives the number "T3-2", and the text becomes "T3-2". Other paragraphs clear the
			// pending table number.
			if (parastr.startsWith(tblHeadlinePrefix_)) {
				// 表タイトルに表番を付加する。
				String findNo = extractTableTitle(nowpara, styles);
				if (findNo.length() > 0) {
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace(chkstr, findNo);
					tblTitles_.add(parastr);
				}
			} else {
				tblNoStr_ = null;
			}

			if (parastr.startsWith(figHeadlinePrefix_)) {
				String findNo = extractFigureTitle(nowpara, styles);
				if (findNo.length() > 0) {
					// 図タイトルの番号を置換
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace(chkstr, findNo);
					figTitles_.add(parastr);
				}
			}

			paragraphBuilder_.append(parastr);
			if (!parastr.endsWith("\n"))
				paragraphBuilder_.append("\n");
		}

		// Reset so getImageSize records the first anchor kind found in this paragraph.
		lastImageAnchor_ = IMAGE_ANCHOR_UNKNOWN;

		// ラベルなし図を含むパラグラフ
		Dimension imagesize = getImageSize(nowpara, pageWidth_);
		if (imagesize != null && imagesize.width > 0 && imagesize.height > 0) {
			int imageheight = imagesize.height;
			if (lastImageType_ == IMAGE_TYPE_OBJECT) {
				imageheight = (int) ((imagesize.height / lineHeight) * lineHeight);
				if ((imagesize.height % lineHeight) > 0)
					imageheight += lineHeight;
			}

			if (assignBlankLine)
				currentYPosition_ -= (lineHeight + linemargin); // 前回の余分を引く
			// A line-anchored image taller than the text already contains the text's lines, so
			// their height is taken back before the image height is added.
			if (addHeight > 0 && addHeight < imageheight && lastImageAnchor_ == IMAGE_ANCHOR_LINE) {
				if (addHeight < lineHeight)
					currentYPosition_ -= (lineHeight + linemargin); // 前回の文字分を引く
				else
					currentYPosition_ -= addHeight; // 前回の文字分を引く
			}

			if (currentYPosition_ == (lineHeight+linemargin))
				currentYPosition_ -= (lineHeight+linemargin); // 前回の文字分を引く

			// Text at least as tall as an image not anchored to the paragraph only adds the amount
			// by which the image exceeds one line.
			if (addHeight >= imageheight && lastImageAnchor_ != IMAGE_ANCHOR_PARAGRAPH) {
				// 重なっている場合にはこっちを優先
				if (imageheight > lineHeight) {
					// 絵の方が大きい場合にはスペースを開ける
					currentYPosition_ += (imageheight - lineHeight);
				}
			}
			else {
				currentYPosition_ += imageheight;
			}

			// An inline image shares the text lines' width; if text plus image wraps to more
			// lines, those extra lines are added. Width 15000, image 4000, line width 9000: 1
			// versus 2, so one line more.
			int pmaxwidth = pageWidth_ - (leftIndent_ + rightIndent_);
			int deflines = (totalwidth/pmaxwidth);

			int modlines = ((totalwidth + imagesize.width)/pmaxwidth);
			if (deflines < modlines) {
				currentYPosition_ += ((modlines - deflines) * lineHeight);
			}

			findFigure_ = true;

			if (changePageRealMode_) { // 実際に改ページ
				if (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_)) {
					// 次ページに移動する場合には，ページを生成して移動
					offset = writeParagraphStrings(oswriter, offset);
					currentSectColumn_++;

					if (currentSectColumn_ > currentSectMaxColumn_) {
						changePage();
						doChangePage = true;
					}

					// The overflowing image starts the next page or column, taking its full height
					// there.
					currentYPosition_ = currentSectStartYPos_ + imageheight;
				}
			}
		}

		findFigure_ = false;
		if (!changePageRealMode_) {
			if (pageEndnoteVal.length() > 0 && pageEndnoteVal.startsWith("-")) { // End of page mark
				if (!doChangePage) { // Blankの場合は特別に改ページ扱い
					offset = writeParagraphStrings(oswriter, offset);
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
				}
			}
		}

		return offset;
	}

	/**
	 * True when the paragraph XML mentions widowControl at all, whatever value the element
	 * carries.
	 */
	private boolean isWidowControl(XWPFParagraph paragraph) {
		String parainfo = paragraph.getCTP().toString();
		if (parainfo.indexOf("widowControl") > 0)
			return true;

		return false;
	}


	/**
	 * ページ送りの場合に毎回実施
	 */
	private void changePage() {
		// Moves to the next page: both page counters advance, the column restarts at 1, and
		// floating-table and image areas, which belong to one page, are cleared.
		currentPage_++;
		outputPage_ = currentPage_;

		currentSectColumn_ = 1;
		currentSectStartYPos_ = 0;

		tableEffectArea_ = null;
		imageEffectArea_.clear();
	}

	/**
	 * 改ページ記号の前後でパラグラフの文字列を分割する
	 * @param nowpara
	 * @return String[] 0: endPara, 1: nextPara
	 */
	private String[] dividePageString(XWPFParagraph nowpara) {
		// Concatenates run text, splitting at runs holding a typed break. result[0] gets the text
		// between the last two breaks (or before the only one) and stays null without a break;
		// result[1] gets the text after the last break and is never null.
		String[] result = new String[2];
		result[0] = null;
		result[1] = null;

		StringBuilder builder = new StringBuilder();
		boolean findCR = false;

		Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
		while (riter.hasNext()) {
			XWPFRun nowrun = riter.next();
			if (isDeletedRun(nowrun))
				continue; // ignore deletedrun

			String tmpstr = nowrun.toString();
			// Endnote reference runs carry no visible text and are left out.
			if (tmpstr.contains("endnoteRef"))
				continue;

			String infostr = nowrun.getCTR().toString();

			int keypos = infostr.indexOf("w:br w:type=");
			if (keypos > 0) {
				findCR = true;
				result[0] = builder.toString();
				builder = new StringBuilder(); // reset
				continue;
			}

			builder.append(nowrun.toString());
		}

		result[1] = builder.toString();
		return result;
	}










	/**
	 * 文字開始位置のインデントをさがす
	 * @param nowpara パラグラフ情報
	 * @param styles スタイル情報(deleteが含まれない)
	 */
	private void getIndent(XWPFParagraph nowpara,XWPFStyles styles){
		// Sets leftIndent_ and rightIndent_ in twips, first from each w:ind in the style's
		// paragraph properties and then from the paragraph's own w:ind, later values overwriting
		// earlier ones. start and end count as left and right. Only the paragraph's own style is
		// read, not its base styles.
		String infostr = null;	//情報用
		// まずスタイルの方にインデントがあるか確認
		XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
		if(nowstyle!=null){
			infostr = nowstyle.getCTStyle().toString();
			// プロパティ入れるタグを削除
			int keypos = infostr.indexOf("<w:pPr>");
			int endkeypos = infostr.indexOf("</w:pPr>");
			if(keypos >= 0&& endkeypos > 0){
				infostr = infostr.substring(keypos+8,endkeypos);
			}
		}
		if(infostr!=null){
			int keypos = 0;
			int endkeypos = 0;
			while((keypos=infostr.indexOf("w:ind "))>0){
				infostr = infostr.substring(keypos+6);
				endkeypos = infostr.indexOf("/>");
				if(endkeypos<0){
					break;
				}
				String aindent = infostr.substring(0, endkeypos);
				String parts[] = aindent.split(" ");
				for(int i=0;i<parts.length;i++){
					keypos = parts[i].indexOf("w:left=");
					if(keypos>=0){
						// Cuts the attribute name, quote and closing quote; for example
						// w:left="420" gives 420.
						String nowval = parts[i].substring(keypos+8,parts[i].length()-1);
						try{
							leftIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
					keypos = parts[i].indexOf("w:start=");
					if(keypos>=0){
						String nowval = parts[i].substring(keypos+9,parts[i].length()-1);
						try{
							leftIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
					keypos = parts[i].indexOf("w:right=");
					if(keypos>=0){
						String nowval = parts[i].substring(keypos+9,parts[i].length()-1);
						try{
							rightIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
					keypos = parts[i].indexOf("w:end=");
					if(keypos>=0){
						String nowval = parts[i].substring(keypos+7,parts[i].length()-1);
						try{
							rightIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
				}
				infostr = infostr.substring(endkeypos+2);
			}
		}
		// そのあと特定のパラグラフの方にインデントがあるか確認
		infostr = nowpara.getCTP().toString();
		int keypos = infostr.indexOf("w:ind ");
		if(keypos>0){
			// The cut keeps a leading space, so the first split part is empty and matches nothing.
			infostr = infostr.substring(keypos+5);
			keypos = infostr.indexOf("/>");
			if(keypos<0){
				return;
			}
			infostr = infostr.substring(0, keypos);
			String parts[] = infostr.split(" ");
			for(int i=0;i<parts.length;i++){
				if(parts[i].startsWith("w:left=")){
					String nowval = parts[i].substring(8,parts[i].length()-1);
					try{
						leftIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
				if(parts[i].startsWith("w:start=")){
					String nowval = parts[i].substring(9,parts[i].length()-1);
					try{
						leftIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
				if(parts[i].startsWith("w:right=")){
					String nowval = parts[i].substring(9,parts[i].length()-1);
					try{
						rightIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
				if(parts[i].startsWith("w:end=")){
					String nowval = parts[i].substring(7,parts[i].length()-1);
					try{
						rightIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
			}
		}
	}

	/**
	 * リスト箇条書きのインデント(左)を取得
	 * @param numinfo 箇条書きの元情報
	 */
	private int getLevelIndent(XWPFAbstractNum numinfo,BigInteger level){
		// Finds the w:lvl for the paragraph's ilvl in the abstract numbering XML and returns the
		// w:left of the first w:ind after it, in twips. Returns 0 when the numbering, level or
		// indent is missing; a null level counts as level 0.
		int result = 0;
		if(numinfo==null) return result;
		int lval = 0;
		if(level!=null) lval = level.intValue();
		StringBuilder keybuilder = new StringBuilder();
		keybuilder.append("w:lvl w:ilvl=\"");
		keybuilder.append(lval);
		keybuilder.append("\">");
		String infostr = numinfo.getAbstractNum().toString();
		int keypos = infostr.indexOf(keybuilder.toString());
		if(keypos<=0) return result;
		infostr = infostr.substring(keypos+keybuilder.toString().length());
		keypos = infostr.indexOf("w:ind ");
		if(keypos<0)return result;
		infostr = infostr.substring(keypos+6);
		keypos = infostr.indexOf("/>");
		if(keypos<0) return result;
		infostr = infostr.substring(0, keypos);
		String parts[] = infostr.split(" ");
		for(int i=0;i<parts.length;i++){
			if(parts[i].startsWith("w:left=")){
				String valstr = parts[i].substring(8,parts[i].length()-1);
				try{
					result = Integer.parseInt(valstr);
				}catch(Exception ex){}
				break;
			}
		}
		return result;
	}
	/**
	 * 章番号のレベルを取得(-1:章番号でない)
	 * 章番号レベルの考え方
	 * 0:章
	 * 1:節
	 * 〜
	 * 8:9節レベルまで行けばテーブル風文字列
	 * @param paragraph パラグラフ情報
	 * @param styles スタイル情報
	 * @return 章番号のレベル
	 */
	private int getHeadlineDepth(XWPFParagraph paragraph,XWPFStyles styles){
		// Heading level taken from a style name of the form "heading N" on the paragraph's style
		// or the nearest base style, so a custom style based on heading 2 gives 2. Returns -1 for
		// no style, empty text, non-heading styles, levels of 10 or more, and two numbering cases
		// with numId 0.
		int depth = -1;
		XWPFStyle nowstyle = styles.getStyle(paragraph.getStyleID());
		String stylename = null;
		String baseId = null;
		if(nowstyle!=null){
			stylename = nowstyle.getName();
			baseId = nowstyle.getBasisStyleID();
		}else{
			return depth;
		}
		if(stylename==null&&baseId==null) return depth;

		// 段落番号のフォーマット取得
		//↓ここで出てくるフォーマットは新デザイナ自動採番情報専用
		String numFmt = paragraph.getNumFmt();
		// 段落番号ID取得
		BigInteger numID = paragraph.getNumID();
		// 段落番号レベル
		BigInteger numLevel = paragraph.getNumIlvl();
		if(getActiveString(paragraph).length() <= 0) return depth;

		// The number after the space is the level; a name without a parsable number leaves -1.
		if(stylename!=null&&stylename.startsWith("heading")){
			String[] parts = stylename.split(" ");
			try{
				depth = Integer.parseInt(parts[1]);
			}catch(Exception ex){}
		}else if(baseId!=null){
			while(baseId!=null){
				nowstyle = styles.getStyle(baseId);
				stylename = nowstyle.getName();
				if(stylename!=null&&stylename.startsWith("heading")){
					String[] parts = stylename.split(" ");
					try{
						depth = Integer.parseInt(parts[1]);
						break;
					}catch(Exception ex){
						break;
					}
				}
				baseId = nowstyle.getBasisStyleID();
			}
		}
		if(numFmt!=null||numID!=null){
			//numID=0は箇条書き
			if(numFmt==null&&numID!=null&&numID.intValue()==0&&depth==1){
				// 見出しレベル1+助詞無し+基本インデントで箇条書きでない
				depth=-1;
			}
			if(numFmt==null&&numID!=null&&numID.intValue()==0&&numLevel!=null&&numLevel.intValue()==0)//単一すぎるかも
				depth=-1;
		}
		if(depth>=10) depth=-1;
		return depth;
	}
	/**
	 * 表タイトルか否か判定
	 * @param paragraph テーブルタイトル候補のパラグラフ情報
	 * @param styles スタイル情報(ここでのdeleteは含まれていない)
	 * @return タイトル文字列
	 */
	private String extractTableTitle(XWPFParagraph paragraph,XWPFStyles styles){
		// Pulls the table number out of a caption. builder collects run text up to and including
		// the number runs; an empty run after a number adds one hyphen; the first non-number run
		// after a number stops it. builder2 collects all run text. Each is cut at the first
		// character after the first that is not a space, hyphen or digit.
		if(getActiveString(paragraph).length() <= 0) return "";
		tblNoStr_ = null;
		boolean startNumberPart = false;
		boolean addSeparator = false;
		StringBuilder builder = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		// 走査(あとでこれも途中をハイフンにしなくてもいいかもしれない)
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
		while(riter.hasNext()){
			XWPFRun nowrun = riter.next();
			// 削除はスルー
			if(this.isDeletedRun(nowrun)) continue;

			String nowstr = nowrun.toString();
			if(nowstr.length() == 0){
				// 空行、ハイフンを挟むが隣接させない
				if(startNumberPart && !addSeparator){
					builder.append("-");
					addSeparator = true;
				}
				continue;
			}

			builder2.append(nowstr);

			if(StringUtility.isNumber(nowstr.trim())){
				startNumberPart = true;
				addSeparator = false;
			}
			else if(startNumberPart) break;
			builder.append(nowstr);
		}

		// 後半部分も透過する
		while(riter.hasNext()){
			XWPFRun nowrun = riter.next();
			// 削除はスルー
			if(this.isDeletedRun(nowrun)) continue;
			builder2.append(nowrun.toString());
		}

		// Full-width spaces become ASCII spaces so the cut below treats them as separators.
		tblNoStr_ = builder.toString().replaceAll("　", " ").trim();
		if(tblNoStr_.length() > 0){
			// 3桁以上(3.3.3)やハイフンと数字の組み合わせを許容
			builder = new StringBuilder();
			builder.append(tblNoStr_.charAt(0));
			for(int i = 1;i < tblNoStr_.length();i++){
				char nowchar = tblNoStr_.charAt(i);
				if(nowchar != ' ' && nowchar != '-' && !Character.isDigit(nowchar)) break;
				builder.append(nowchar);
			}
			tblNoStr_ = builder.toString();
		}
		// A trailing hyphen from an empty run after the last number is removed.
		if(tblNoStr_.endsWith("-")){
			tblNoStr_ = tblNoStr_.substring(0, tblNoStr_.length() - 1);
		}

		// もう一処理(まずい設計だな)
		String tmpstr = builder2.toString().replaceAll("　", " ").trim();
		if(tmpstr.length() > 0){
			// 3桁以上(3.3.3)やハイフンと数字の組み合わせを許容
			builder2 = new StringBuilder();
			builder2.append(tmpstr.charAt(0));
			int maxnum = tmpstr.length();
			for(int i = 1;i < maxnum;i++){
				char nowchar = tmpstr.charAt(i);
				if(nowchar != ' ' && nowchar != '-' && !Character.isDigit(nowchar)) break;
				builder2.append(nowchar);
			}
			tmpstr = builder2.toString();
			// 文字終了位置にハイフン
			if(tmpstr.endsWith("-")){
				tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
			}
			// 文字列の包含関係にあるなら入れるし、そうでなければ従来通り
			if(tmpstr.startsWith(tblNoStr_) && tmpstr.length() > tblNoStr_.length()){
				tblNoStr_ = tmpstr;
			}
		}
		return tblNoStr_;
	}

	/**
	 * 図タイトルか否か判定
	 * @param paragraph 図タイトル候補のパラグラフ情報
	 * @param styles スタイル情報(ここでのdeleteは含まれていない)
	 * @return 図タイトル文字列
	 */
	private String extractFigureTitle(XWPFParagraph paragraph,XWPFStyles styles){
		// Same extraction as for tables, with two differences: the first non-number run after the
		// number contributes its leading digits, and only one pass over the runs is made. Also
		// clears findFigure_.
		if(getActiveString(paragraph).length() <= 0) return "";
		boolean startNumberPart = false;
		boolean addSeparator = false;
		StringBuilder builder = new StringBuilder();

		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
		while(riter.hasNext()){
			XWPFRun nowrun = riter.next();
			// 削除はスルー
			if(this.isDeletedRun(nowrun)) continue;

			String nowstr = nowrun.toString();
			if(nowstr.length() == 0){
				// 空行、ハイフンを挟むが隣接させない
				if(startNumberPart && !addSeparator){
					builder.append("-");
					addSeparator = true;
				}
				continue;
			}
			if(StringUtility.isNumber(nowstr.trim())){
				startNumberPart = true;
				addSeparator = false;
			}
			else if(startNumberPart){
				//ここだけ数字が混じるこみ入ったやり方にする
				int i = 0;
				for(;i<nowstr.length();i++){
					int nowcode = nowstr.codePointAt(i);
					if(Character.isDigit(nowcode)){
						builder.append(nowstr.charAt(i));
					}else{
						break;
					}
				}
				break;
			}
			builder.append(nowstr);
		}

		String headline = builder.toString().replaceAll("　"," ");
		if(headline.length() > 0){
			// 3桁以上(3.3.3)やハイフンと数字の組み合わせを許容
			builder = new StringBuilder();
			builder.append(headline.charAt(0));
			for(int i = 1;i < headline.length();i++){
				char nowchar = headline.charAt(i);
				if(nowchar != ' '&& nowchar != '-' && !Character.isDigit(nowchar)) break;
				builder.append(nowchar);
			}
			headline = builder.toString();
		}
		// 文字終了位置にハイフン
		if(headline.endsWith("-")){
			headline = headline.substring(0, headline.length() - 1);
		}

		findFigure_ = false;

		return headline;
	}

	/**
	 * 表の幅等情報を取得
	 * @param nowtbl 表情報(XML式)
	 */
	private int parseTblGrid(XWPFTable nowtbl){
		// Returns the table width in twips from w:tblW: auto means the page text width, pct is in
		// fiftieths of a percent (5000 = 100%, so 2500 at 9000 gives 4500), dxa is used as is.
		// Also fills tblColumnGrid_ with the w:gridCol widths, or sets it to null without a grid.
		int tblwidth = 0;
		tblColumnGrid_=null;
		String infostr =nowtbl.getCTTbl().toString();
		int keypos = infostr.indexOf("w:tblW ");
		if(keypos>=0){
			int endpos = infostr.indexOf("/>", keypos);
			if(endpos>0){
				String widthstr = infostr.substring(keypos+7,endpos);
				String[] parts = widthstr.split(" ");
				int mode = 0;	//0:auto 1:パーセント 2:dxa長さ
				int wval = 0;
				for(int i=0;i<parts.length;i++){
					if(parts[i].startsWith("w:w=")){
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try{
							wval = Integer.parseInt(valstr);
						}catch(Exception ex){}
					}else if(parts[i].startsWith("w:type=")){
						if(parts[i].contains("pct")) mode=1;
						else if(parts[i].contains("dxa")) mode=2;
					}
				}
				switch(mode){
				case 0:		tblwidth = pageWidth_;break;
				case 1:		tblwidth = pageWidth_*wval/5000;	break;
				case 2:		tblwidth = wval;break;
				default:	break;
				}
			}
		}
		keypos = infostr.indexOf("w:tblGrid");
		if(keypos<=0) return tblwidth;
		infostr = infostr.substring(keypos+8);
		keypos = infostr.indexOf("</w:tblGrid");
		if(keypos<=0) return tblwidth;
		infostr = infostr.substring(0, keypos-1);
		ArrayList<Integer> getgrids = new ArrayList<Integer>();
		// Each gridCol element contributes its width in order; unparsable widths are skipped.
		while((keypos=infostr.indexOf("w:gridCol "))>0){
			int keypos2 = infostr.indexOf("/>");
			String getstr = infostr.substring(keypos+10,keypos2);
			String[] parts = getstr.split(" ");
			for(int i=0;i<parts.length;i++){
				if(parts[i].startsWith("w:w=")){
					String nowval = parts[i].substring(5,parts[i].length()-1);
					try{
						getgrids.add(Integer.valueOf(nowval));
					}catch(Exception ex){}
				}
			}
			infostr = infostr.substring(keypos2+2);
		}
		tblColumnGrid_ = new int[getgrids.size()];
		Iterator<Integer> iter = getgrids.iterator();
		int cnd = 0;
		while(iter.hasNext()){
			tblColumnGrid_[cnd++] = iter.next();
		}
		return tblwidth;
	}

	/**
	 * 浮動表情報を取得
	 * @param nowtbl 表情報(XML式)
	 * @return 浮動表の場合：浮動表情報, 普通の表の場合：null
	 */
	private FloatingTableInfo getFloatingTable(XWPFTable nowtbl){
		//尻の悪いテストなんですよね。
		int keypos = nowtbl.getCTTbl().toString().indexOf("w:tblpPr");
		// Non-null only for tables with w:tblpPr. Collects distances from text and the position,
		// with tblpX and tblpY overwriting the left and top distances. Anchors default to page.
		if(keypos<=0) return null;
		String infostr = nowtbl.getCTTbl().toString().substring(keypos+9);
		keypos = infostr.indexOf("/>");
		if(keypos<=0) return null;
		FloatingTableInfo result = new FloatingTableInfo();
		infostr = infostr.substring(0, keypos);
		String[] parts = infostr.split(" ");
		for(int i=0;i<parts.length;i++){
			if(parts[i].startsWith("w:topFromText")){
				String valstr = parts[i].substring(15,parts[i].length()-1);
				try{
					result.topIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:bottomFromText")){
				String valstr = parts[i].substring(18,parts[i].length()-1);
				try{
					result.bottomIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:leftFromText")){
				String valstr = parts[i].substring(16,parts[i].length()-1);
				try{
					result.leftIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:rightFromText")){
				String valstr = parts[i].substring(17,parts[i].length()-1);
				try{
					result.rightIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:tblpX")){
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try{
					result.leftIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:tblpY")){
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try{
					result.topIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:horzAnchor")){
				String valstr = parts[i].substring(14,parts[i].length()-1);
				// Skips the attribute name and opening quote, leaving the anchor value.
				if(valstr.equals("text")) result.horzAnchor_ = result.ANCHOR_TEXT;
				else if(valstr.equals("margin")) result.horzAnchor_ = result.ANCHOR_MARGIN;
			}
			if(parts[i].startsWith("w:vertAnchor")){
				String valstr = parts[i].substring(14,parts[i].length()-1);
				if(valstr.equals("text")) result.vertAnchor_ = result.ANCHOR_TEXT;
				else if(valstr.equals("margin")) result.vertAnchor_ = result.ANCHOR_MARGIN;
			}
		}

		//浮動表重なり不許可の効果範囲を設定
		keypos = nowtbl.getCTTbl().toString().indexOf("w:tblOverlap");
		if(keypos>0){
			infostr = nowtbl.getCTTbl().toString().substring(keypos+13);
			keypos = infostr.indexOf("/>");
			if(keypos>0){
				infostr = infostr.substring(0, keypos);
				// When overlap is never allowed, a zero-size effect area starts at the table's
				// position, shifted by the current y for text-anchored tables; its size is filled
				// in after measuring.
				if(infostr.contains("never")){
					int xpos = result.leftIndent_;
					int ypos = result.topIndent_;
					if(result.vertAnchor_==result.ANCHOR_TEXT) ypos+=currentYPosition_;
					tableEffectArea_ = new Rectangle(xpos,ypos,0,0);
				}
			}
		}
		return result;
	}

	/**
	 * 表をxmlファイルに出力
	 * @param nowtbl 表(POI形式)
	 * @param styles 文章のスタイル情報(deleteないやつ)
	 * @param tcount 表の連番
	 */
	private Dimension parseTable(XWPFTable nowtbl,XWPFStyles styles,BufferedWriter oswriter,String parentname,int tcount) throws IOException{
		// Top-level or nested table in layout mode.
		return parseTable(nowtbl,styles,oswriter,parentname,tcount,false);
	}


		
	
	
	
	/**
	 * Writes each non-merged cell's text and returns the table's size in twips: the first row's
	 * width and the sum of row heights. Rows take their tallest cell, adjusted for fixed heights
	 * and vertical merges. currentYPosition_ advances row by row, with page changes from overflow
	 * or from break offsets recorded per cell in cellDivPositions_.
	 */
	private Dimension parseTable(XWPFTable nowtbl,XWPFStyles styles,BufferedWriter oswriter,String parentname,int tcount,boolean isFloating)  throws IOException
	{
		Dimension tblSize = new Dimension(0,0);
		FloatingTableInfo tblinfo = getFloatingTable(nowtbl);
		// Explicit floating calls, and page-anchored floating tables while no effect area is
		// active, are only measured and written by writeCellTextOnly, without page handling.
		if ( isFloating == true || ( tblinfo != null && tblinfo.isAnchorPage() == true && tableEffectArea_ == null ) )
		{
			return writeCellTextOnly(nowtbl,styles,oswriter,parentname);
			
		}
		int tblwidth = parseTblGrid(nowtbl);
		
		// Caption parsing in cells and nested tables overwrite tblNoStr_, so the value found on
		// entry is restored at the end.
		String prevTblName = tblNoStr_;
		String tblName = null;
		if ( tblNoStr_ != null )
		{
			tblName = tblNoStr_;
		}
		else
		{
			tblName = Resource.getInstance().getLabel("odd_tableTitle");
		}
		if ( parentname != null )
		{
			// Nested tables are named after the outer cell, such as "outer cell : table".
			tblName = parentname+" : "+tblName;
		}
		
		int headerHeight = 0;
		int rownum = nowtbl.getNumberOfRows();
		int maxcol = 0;
		int[] customRowHeight = new int[rownum];
		for (int i=0;i<rownum;i++)
		{
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();
			if ( maxcol < colnum ) maxcol = colnum;
			customRowHeight[i] = 0;
		}
		
		// -1 marks a cell with no measured content; vertically merged continuation cells keep it.
		int[][] cellHeight = new int[rownum][maxcol];
		boolean[][] mergedCellOwner = new boolean[rownum][maxcol];
		
		for (int i=0;i<rownum;i++)
		{
			for (int j=0;j<maxcol;j++)
			{
				cellHeight[i][j] = -1;
				mergedCellOwner[i][j] = false;
			}
		}
		// Break offsets are allocated only for top-level tables; nested tables write into the
		// outer table's array, indexed by their own rows and columns.
		if ( parentname == null )
		{
			cellDivPositions_ = new String[rownum][maxcol];
			for (int i=0;i<rownum;i++)
			{
				for (int j=0;j<maxcol;j++)
				{
					cellDivPositions_[i][j] = "";
				}
			}
		}
		Insets tblmgn = null;
		if ( nowtbl.getStyleID() != null )
		{
			XWPFStyle tblstyle = styles.getStyle(nowtbl.getStyleID());
			if ( tblstyle != null )
			{
				tblmgn = getTableCellMargin(tblstyle);
			}
		}
		
		int cellMgnLeft = nowtbl.getCellMarginLeft();
		int cellMgnRight = nowtbl.getCellMarginRight();
		int cellMgnTop = nowtbl.getCellMarginTop();
		int cellMgnBottom = nowtbl.getCellMarginBottom();
		// Margin precedence: the table style's cell margins, else the table's own, with zero sides
		// replaced by the default table style's values.
		if ( tblmgn != null )
		{
			cellMgnLeft = tblmgn.left;
			cellMgnRight = tblmgn.right;
			cellMgnTop = tblmgn.top;
			cellMgnBottom = tblmgn.bottom;
		}
		else
		{
			if ( cellMgnLeft == 0 ) cellMgnLeft = defaultCellMarginLeft_;
			if ( cellMgnRight == 0 ) cellMgnRight = defaultCellMarginRight_;
			if ( cellMgnTop == 0 ) cellMgnTop = defaultCellMarginTop_;
			if ( cellMgnBottom == 0 ) cellMgnBottom = defaultCellMarginBottom_;
		}
		String[] endnoteKeys = new String[maxcol];
		int rowNo = 0;
		for (int i=0;i<rownum;i++)
		{
			XWPFTableRow nowrow = nowtbl.getRow(i);
			// Deleted rows are skipped without counting, so rowNo indexes the arrays by surviving
			// rows while i indexes the document rows.
			if ( isDeletedTableRow(nowrow) == true ) continue;
			
			for (int j=0;j<maxcol;j++)
			{
				endnoteKeys[j] = "";
			}
			int colnum = nowrow.getTableCells().size();
			int rowStartLine = lineCounter_+1;
			int rowWidth = 0;
			currentGridPos_ = 0;
			for (int j=0;j<colnum;j++)
			{
				// Spacing state restarts in each cell, so margins do not collapse across cell
				// boundaries.
				prevAfterLineMargin_ = 0;
				currentBeforeLineMargin_ = 0;
				currentAfterLineMargin_ = 0;
				XWPFTableCell nowcell = nowrow.getCell(j);
				// History checks run only for top-level tables while no history part is active, so
				// they stop after the first match; the very first cell is checked as a header.
				if ( inHistoryPart_ == false && parentname == null )
				{
					if ( i == 0 && j == 0 )
					{
						checkHistoryTableHeader(nowcell);
					}
					else
					{
						checkHistoryTableBody(nowcell);
					}
				}
				// In layout mode, a non-floating table whose first-column cell has a paragraph
				// starting with a page or column break moves to a new page before the row.
				if ( j == 0 && tblinfo == null && changePageRealMode_ == true )
				{
					Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
					while ( elemiter.hasNext() == true )
					{
						IBodyElement nowelem = elemiter.next();
						if ( nowelem instanceof XWPFParagraph )
						{
							if ( hasPageTagFirst((XWPFParagraph)nowelem ) == true && afterChangePage_ == false )
							{
								currentPage_++;
								currentSectStartYPos_ = 0;
								currentYPosition_ = 0;
								outputPage_ = currentPage_;
								currentSectColumn_ = 1;
								break;
							}
						}
					}
				}
				// Cell margins override the table's; getCellMargin gives -1 for sides not set.
				Insets cellMgn = getCellMargin(nowcell.getCTTc().toString());
				int currentLMgn = cellMgnLeft;
				if ( cellMgn.left >= 0 ) currentLMgn = cellMgn.left;

				int currentRMgn = cellMgnRight;
				if ( cellMgn.right >= 0 ) currentRMgn = cellMgn.right;
				
				int currentTMgn = cellMgnTop;
				if ( cellMgn.top >= 0 ) currentTMgn = cellMgn.top;
				
				int currentBMgn = cellMgnBottom;
				if ( cellMgn.bottom >= 0 ) currentBMgn = cellMgn.bottom;
				
				int cellWidth = getCellWidth(nowcell,tblwidth);
				int sumgrid = 0;
				// When the row has fewer cells than grid columns, a cell consumes grid columns
				// from currentGridPos_ until reaching or passing its width. Grid 2000, 3000, 4000
				// and a cell of 5000 consume the first two; a cell of 4500 is widened to 5000.
				if ( tblColumnGrid_ != null && tblColumnGrid_.length != colnum )
				{
					for (int gp=currentGridPos_;gp<tblColumnGrid_.length; gp++)
					{
						sumgrid += tblColumnGrid_[gp];
						if ( sumgrid == cellWidth )
						{
							currentGridPos_ = gp + 1;
							break;
						}
						else if ( sumgrid > cellWidth )
						{
							cellWidth = sumgrid;
							currentGridPos_ = gp + 1;
							break;
						}
					}
				}

				// vertical text directions make the cell non-horizontal
				boolean isHorizontal = true;
				// Vertical text directions make the cell non-horizontal; parseCellParagraph then
				// uses the font's pixel height as the line height.
				String cellinfo = nowcell.getCTTc().toString();
				int keypos = cellinfo.indexOf("w:textDirection");
				if ( keypos > 0 )
				{
					cellinfo = cellinfo.substring(keypos+15);
					int endpos = cellinfo.indexOf("/>");
					cellinfo = cellinfo.substring(0,endpos);
					keypos = cellinfo.indexOf("w:val=");
					if ( keypos >= 0 )
					{
						cellinfo = cellinfo.substring(keypos+7);
						if ( cellinfo.startsWith("tbRlV") == true || cellinfo.startsWith("tbLrV") == true || cellinfo.startsWith("lrTbV") )
						{
							isHorizontal = false;
						}
					}
				}
	
				// Continuation cells of a vertical merge produce no text and keep their -1 height.
				if ( isMergedCell(nowcell) == false )
				{
					// The cell name becomes the parent name of any nested table.
					StringBuilder cnbuilder = new StringBuilder();
					cnbuilder.append(Resource.getInstance().getLabel("mswordTable"));
					cnbuilder.append(" ");
					cnbuilder.append(":");
					cnbuilder.append((rowNo+1));
					cnbuilder.append(Resource.getInstance().getLabel("mswordTableRow"));
					cnbuilder.append(",");
					cnbuilder.append((j+1));
					cnbuilder.append(Resource.getInstance().getLabel("mswordTableColumn"));
					
					String cellname = cnbuilder.toString();
					String prevstyle = null;
					
					// The row width adds full cell widths, while the content width loses the left
					// and right margins.
					rowWidth += cellWidth;
					cellWidth -= (currentLMgn + currentRMgn);
					int subtcounter = 0;
					Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
					
					StringBuilder builder = new StringBuilder();
					while ( elemiter.hasNext() == true )
					{
						// The cell's height so far is passed in, so break offsets that
						// parseCellParagraph records are measured from the cell top.
						Dimension cellsize = new Dimension(cellWidth,cellHeight[rowNo][j]);
						IBodyElement nowelem = elemiter.next();
						if ( nowelem instanceof XWPFParagraph )
						{
							if ( adjustRightIndent((XWPFParagraph)nowelem) == true )
							{
								cellsize.width += currentRMgn;
							}
							
							prevstyle = parseCellParagraph((XWPFParagraph)nowelem,builder,tblName,rowNo+1,j+1,prevstyle,styles,cellsize,currentLMgn,currentRMgn,isHorizontal,oswriter);
							// Page keys from each paragraph's footnotes are collected per column
							// for footnote-key mode.
							endnoteKeys[j] += getParagraphEndNoteKey((XWPFParagraph)nowelem);
						}
						else if ( nowelem instanceof XWPFTable )
						{
							// A nested table flushes the text collected so far, then is parsed
							// recursively with this cell's name; its height adds to the cell.
							writeTableStrings(builder.toString(),tblName,rowNo+1,j+1,oswriter);
							builder = new StringBuilder();
							cellsize = parseTable((XWPFTable)nowelem,styles,oswriter,cellname,subtcounter);
							subtcounter++;
						}
						else
						{
							writeTableStrings(builder.toString(),tblName,rowNo+1,j+1,oswriter);
							builder = new StringBuilder();
						}
						// The first element replaces the -1 marker; later elements add to it.
						if ( cellHeight[rowNo][j] < 0 )
						{
							cellHeight[rowNo][j] = cellsize.height;
						}
						else
						{
							cellHeight[rowNo][j] += cellsize.height;
						}
					}
					cellHeight[rowNo][j] += (currentTMgn + currentBMgn);
					mergedCellOwner[rowNo][j] = isMergedCellOwner(nowcell);
					writeTableStrings(builder.toString(),tblName,rowNo+1,j+1,oswriter);
					builder = new StringBuilder();
				}
			}
			if ( rowNo == 0 ) tblSize.width = rowWidth;
			boolean hasMergedCell = false;
			// The row height is the tallest cell; any cell at zero or below marks a vertical merge
			// in the row.
			int nowRowHeight = cellHeight[rowNo][0];
			if ( cellHeight[rowNo][0] <= 0 ) hasMergedCell = true;
			for (int j=1; j<colnum; j++)
			{
				if( nowRowHeight < cellHeight[rowNo][j] ) nowRowHeight = cellHeight[rowNo][j];
				if ( cellHeight[rowNo][j] <= 0 ) hasMergedCell = true;
			}
			customRowHeight[rowNo]= nowrow.getHeight();
			int heightMode = getTableRowHeightMode(nowrow);
			// An exact row height (mode 2) is used as is, and atLeast (mode 1) raises a shorter
			// row. The first positive cell that does not start a merge takes the new height.
			if ( heightMode == 2 || (heightMode == 1 && nowRowHeight < nowrow.getHeight() ) ) // in case of fixed row height
			{
				nowRowHeight = nowrow.getHeight();
				for (int j=0;j<colnum;j++)
				{
					if ( mergedCellOwner[rowNo][j] == false && cellHeight[rowNo][j] > 0 )
					{
						cellHeight[rowNo][j] = nowRowHeight;
						break;
					}
				}
			}
			// Walks up to the row holding the merge start, adding the tallest other cell of each
			// row passed. If the owner cell is taller than that sum plus this row, this row adds
			// nothing; otherwise it adds the excess, capped at its own height. Owner 2000, rows
			// 600 and 800: 1400, so 0; owner 1000: 400.
			if ( hasMergedCell == true )
			{
				int mergedHeight = 0;
				int calcheight = nowRowHeight;
				
				for (int k=rowNo-1;k>=0;k--)
				{
					int prevMax = 0;
					boolean findOwner = false;
					for (int j=0;j<maxcol;j++)
					{
						if ( mergedCellOwner[k][j] == true )
						{
							findOwner = true;
							
							if ( mergedHeight < cellHeight[k][j] ) mergedHeight = cellHeight[k][j];
						}
						else
						{
							if ( prevMax < cellHeight[k][j] ) prevMax =cellHeight[k][j];
						}
					}
					calcheight += prevMax;
					if ( findOwner == true ) break;
				}
				
				if ( mergedHeight < calcheight )
				{
					int diffHeight = calcheight-mergedHeight;
					if ( diffHeight < nowRowHeight )
						nowRowHeight = diffHeight;
				}
				else
				{
					nowRowHeight = 0;
				}
			}
			// Repeated header rows are summed, and this total is added to the position after each
			// page change, since the header is drawn again.
			if ( hasRepeatHeader(nowrow) == true )
			{
				if ( rowNo == 0 )
				{
					headerHeight = nowRowHeight;
				}
				else
				{
					headerHeight += nowRowHeight;
				}
			}
			tblSize.height += nowRowHeight;
			// Floating tables never page by height; in footnote-key mode pages advance by the
			// number of keys found in the row's cells.
			if ( tblinfo != null )
			{
				if ( changePageRealMode_ == false )
				{
					int addpagenum = 0;
					// The row adds the largest key count of any column; "a,b" in one cell and "c"
					// in another give 2 pages.
					for (int j=0;j<endnoteKeys.length;j++)
					{
						if ( endnoteKeys[j].length() > 0 )
						{
							String[] parts = endnoteKeys[j].split(",");
							if (  addpagenum < parts.length ) addpagenum = parts.length;
						}
					}
					if ( addpagenum > 0 )
					{
						currentPage_ += addpagenum;
						currentSectStartYPos_ = 0;
						currentSectColumn_ = 1;
						outputPage_ = currentPage_;
						currentYPosition_ = 0;
					}
					// The lines written for this row are remapped to the page reached after the
					// row.
					for (int lc = rowStartLine;lc<=lineCounter_;lc++)
					{
						MSWordPosition nowloc = mapTbl_.get(lc);
						if ( nowloc != null ) nowloc.setPage(currentPage_);
					}
				}
				afterChangePage_ = false;
				rowNo++;
			}
			else
			{
				boolean hasCPPos = false;
				
				if ( changePageRealMode_ == true && parentname == null )
				{
					// collect the page division positions recorded for the cells of this row
					int[] pageDiv = new int[]{-1,-1,-1,-1,-1};
					boolean useMergeOwner = false;
					for (int j=0;j<colnum;j++)
					{
						if ( cellDivPositions_[rowNo][j].length() > 0 )
						{
							if ( mergedCellOwner[rowNo][j] == true || useMergeOwner == false )
							{
								if ( currentYPosition_ + nowRowHeight >= pageHeight_ )
								{
									if ( mergedCellOwner[rowNo][j] == true )
									{
										useMergeOwner = true;
									}
									
									hasCPPos = true;
									String[] parts = cellDivPositions_[rowNo][j].split(",");
									for (int k=0;k<parts.length && 5 > k;k++)
									{
										try
										{
											int nowval = Integer.parseInt(parts[k]);
											if ( pageDiv[k] < nowval ) pageDiv[k] = nowval;
										}
										catch (Exception de)
										{
											
										}
									}
									
									// A first offset of 0 where the previous row also recorded
									// breaks means that break was already applied, so the list
									// shifts left by one.
									if ( pageDiv[0] == 0 && rowNo > 0 )
									{
										int prevrow = rowNo -1;
										for (int k=cellHeight[rowNo].length-1;k>=0;k--)
										{
											if ( cellHeight[prevrow][k] > 0 && cellDivPositions_[prevrow][k].length() > 0 )
											{
												pageDiv[0] = pageDiv[1];
												pageDiv[1] = pageDiv[2];
												pageDiv[2] = pageDiv[3];
												pageDiv[3] = pageDiv[4];
												pageDiv[4] = -1;
												if ( pageDiv[0] == -1 )
												{
													hasCPPos = false;
												}
											}
										}
									}
								}
							}
						}
					}
					if ( hasCPPos == true )
					{
						// Each break moves to the next column or page. The position becomes the
						// row height left after the offset, plus the repeated header height; row
						// 1200 with a break at 500 leaves 700.
						for (int k=0;k<pageDiv.length && pageDiv[k] >= 0;k++)
						{
							currentSectColumn_++;
							if ( currentSectColumn_ > currentSectMaxColumn_ )
							{
								currentPage_ += 1;
								currentSectStartYPos_ = 0;
								currentSectColumn_ = 1;
								
								if ( pageDiv[k] == 0 )
								{
									// A break at offset 0 lies at the row's start, so all of the
									// row's lines belong to the new page.
									for (int lc = rowStartLine;lc<=lineCounter_;lc++)
									{
										MSWordPosition nowloc = mapTbl_.get(lc);
										if ( nowloc != null ) nowloc.setPage(currentPage_);
									}
								}
							}
							outputPage_ = currentPage_;
							currentYPosition_ = currentSectStartYPos_ + (nowRowHeight - pageDiv[k]);
							if ( currentYPosition_ > 0 ) currentYPosition_ += headerHeight;
						}
						// The row has been placed through its break offsets, so the overflow check
						// below is skipped.
						rowNo++;
						continue;
					}
				}
				
				// Without break offsets, the row is added and checked against the page end.
				currentYPosition_ += nowRowHeight;
				if ( changePageRealMode_ == true && currentYPosition_ >= pageHeight_ )
				{
					currentSectColumn_++;
					if ( currentSectColumn_ > currentSectMaxColumn_ )
					{
						currentPage_ += 1;
						currentSectStartYPos_ = 0;
						currentSectColumn_ = 1;
					}
					// A row past the bottom moves whole: the position becomes its height on the
					// new page and its lines are remapped there. A row ending exactly at the
					// bottom starts the next page at the section start.
					if ( currentYPosition_ > pageHeight_ )
					{
						currentYPosition_ = currentSectStartYPos_ + nowRowHeight;
						for (int lc = rowStartLine;lc<=lineCounter_;lc++)
						{
							MSWordPosition nowloc = mapTbl_.get(lc);
							if ( nowloc != null ) nowloc.setPage(currentPage_);
						}
						outputPage_ = currentPage_;
					}
					else
					{
						currentYPosition_ = currentSectStartYPos_;
					}
					if ( currentYPosition_ > 0 ) currentYPosition_ += headerHeight;
				}
				// In footnote-key mode, pages advance by the key count, exactly as for floating
				// tables.
				if ( changePageRealMode_ == false )
				{
					int addpagenum = 0;
					for (int j=0;j<endnoteKeys.length;j++)
					{
						if ( endnoteKeys[j].length() > 0 )
						{
							String[] parts = endnoteKeys[j].split(",");
							if (  addpagenum < parts.length ) addpagenum = parts.length;
						}
					}
					if ( addpagenum > 0 )
					{
						currentPage_ += addpagenum;
						currentSectStartYPos_ = 0;
						currentSectColumn_ = 1;
						outputPage_ = currentPage_;
						currentYPosition_ = 0;
					}
					for (int lc = rowStartLine;lc<=lineCounter_;lc++)
					{
						MSWordPosition nowloc = mapTbl_.get(lc);
						if ( nowloc != null ) nowloc.setPage(currentPage_);
					}
				}
				afterChangePage_ = false;
				rowNo++;
			}
		}
		
		// Spacing state is cleared so the following paragraph does not collapse against a cell's
		// margins.
		prevAfterLineMargin_ = 0;
		currentBeforeLineMargin_ = 0;
		currentAfterLineMargin_ = 0;
		tblNoStr_ = prevTblName;
		outputPage_ = currentPage_;
		
		// A floating table's footprint includes its distances from text; the effect area takes the
		// size without them.
		if ( tblinfo != null )
		{
			if ( tableEffectArea_ != null )
			{
				tableEffectArea_.width = tblSize.width;
				tableEffectArea_.height = tblSize.height;
			}
			tblSize.width += tblinfo.leftIndent_ + tblinfo.rightIndent_;
			tblSize.height += tblinfo.topIndent_ + tblinfo.bottomIndent_;
		}
		
		return tblSize;
	}











    /**
     * Same cell walk as parseTable, writing text and measuring cells, but currentYPosition_,
     * pages, repeated headers and footnote keys are left alone. Row-level margins sit between the
     * table and cell margins. Widths are taken against the page text width and always snapped to
     * the grid.
     */
    private Dimension writeCellTextOnly(XWPFTable nowtbl,
                                        XWPFStyles styles,
                                        BufferedWriter oswriter,
                                        String parentname) throws IOException
    {
        Dimension tblSize = new Dimension(0, 0);

        parseTblGrid(nowtbl);

        // restored before returning, nested tables may change it
        String prevTblName = tblNoStr_;

        String tblName = null;
        if (tblNoStr_ != null)
        {
            tblName = tblNoStr_;
        }
        else
        {
            tblName = Resource.getInstance().getLabel("odd_tableTitle");
        }
        if (parentname != null)
        {
            tblName = parentname + " : " + tblName;
        }

        int rownum = nowtbl.getNumberOfRows();
        int maxcol = 0;
        int[] customRowHeight = new int[rownum];
        for (int i = 0; i < rownum; i++)
        {
            XWPFTableRow nowrow = nowtbl.getRow(i);
            int colnum = nowrow.getTableCells().size();
            if (maxcol < colnum)
            {
                maxcol = colnum;
            }
            customRowHeight[i] = 0;
        }
        int[][] cellHeight = new int[rownum][maxcol];
        boolean[][] mergedCellOwner = new boolean[rownum][maxcol];
        for (int i = 0; i < rownum; i++)
        {
            for (int j = 0; j < maxcol; j++)
            {
                cellHeight[i][j] = -1;
                mergedCellOwner[i][j] = false;
            }
        }
        if (parentname == null)
        {
            cellDivPositions_ = new String[rownum][maxcol];
            for (int i = 0; i < rownum; i++)
            {
                for (int j = 0; j < maxcol; j++)
                {
                    cellDivPositions_[i][j] = "";
                }
            }
        }

        int cellMgnLeft = nowtbl.getCellMarginLeft();
        int cellMgnRight = nowtbl.getCellMarginRight();
        int cellMgnTop = nowtbl.getCellMarginTop();
        int cellMgnBottom = nowtbl.getCellMarginBottom();
        Insets tblmgn = null;

        if (nowtbl.getStyleID() != null)
        {
            XWPFStyle tblstyle = styles.getStyle(nowtbl.getStyleID());
            if (tblstyle != null)
            {
                tblmgn = getTableCellMargin(tblstyle);
            }
        }
        if (tblmgn != null)
        {
            cellMgnLeft = tblmgn.left;
            cellMgnRight = tblmgn.right;
            cellMgnTop = tblmgn.top;
            cellMgnBottom = tblmgn.bottom;
        }
        else
        {
            if (cellMgnLeft == 0) {cellMgnLeft = defaultCellMarginLeft_;}
            if (cellMgnRight == 0) {cellMgnRight = defaultCellMarginRight_;}
            if (cellMgnTop == 0) {cellMgnTop = defaultCellMarginTop_;}
            if (cellMgnBottom == 0) {cellMgnBottom = defaultCellMarginBottom_;}
        }

        int rowNo = 0;
        for (int i = 0; i < rownum; i++)
        {
            XWPFTableRow nowrow = nowtbl.getRow(i);
            // deleted rows are skipped and do not count as rows
            if (isDeletedTableRow(nowrow))
            {
                continue;
            }
            // Margins declared on the row apply to every cell of the row unless the cell declares
            // its own.
            Insets rowcellMgn = getCellMargin(nowrow.getCtRow().toString());
            int colnum = nowrow.getTableCells().size();
            int rowStartLine = lineCounter_ + 1;
            int rowWidth = 0;
            currentGridPos_ = 0;
            for (int j = 0; j < colnum; j++)
            {
                XWPFTableCell nowcell = nowrow.getCell(j);
                if (!inHistoryPart_ && parentname == null)
                {
                    if (i == 0 && j == 0)
                    {
                        checkHistoryTableHeader(nowcell);
                    }
                    else
                    {
                        checkHistoryTableBody(nowcell);
                    }
                }

                // cell margins override row margins, which override table margins
                Insets cellMgn = getCellMargin(nowcell.getCTTc().toString());
                int currentLMgn = cellMgnLeft;
                if (rowcellMgn.left >= 0) {currentLMgn = rowcellMgn.left;}
                if (cellMgn.left >= 0) {currentLMgn = cellMgn.left;}
                int currentRMgn = cellMgnRight;
                if (rowcellMgn.right >= 0) {currentRMgn = rowcellMgn.right;}
                if (cellMgn.right >= 0) {currentRMgn = cellMgn.right;}
                int currentTMgn = cellMgnTop;
                if (rowcellMgn.top >= 0) {currentTMgn = rowcellMgn.top;}
                if (cellMgn.top >= 0) {currentTMgn = cellMgn.top;}
                int currentBMgn = cellMgnBottom;
                if (rowcellMgn.bottom >= 0) {currentBMgn = rowcellMgn.bottom;}
                if (cellMgn.bottom >= 0) {currentBMgn = cellMgn.bottom;}

                int cellWidth = getCellWidth(nowcell, pageWidth_);
                int sumgrid = 0;
                if (tblColumnGrid_ != null)
                {
                    // snap the cell width to the table's column grid
                    for (int gp = currentGridPos_; gp < tblColumnGrid_.length; gp++)
                    {
                        sumgrid = sumgrid + tblColumnGrid_[gp];
                        if (sumgrid == cellWidth)
                        {
                            currentGridPos_ = gp + 1;
                            break;
                        }
                        else if (sumgrid > cellWidth)
                        {
                            cellWidth = sumgrid;
                            currentGridPos_ = gp + 1;
                            break;
                        }
                    }
                }
                boolean isHorizontal = true;
                String cellinfo = nowcell.getCTTc().toString();
                int keypos = cellinfo.indexOf("w:textDirection");
                if (keypos > 0)
                {
                    cellinfo = cellinfo.substring(keypos + 15);
                    int endpos = cellinfo.indexOf("/>");
                    cellinfo = cellinfo.substring(0, endpos);
                    keypos = cellinfo.indexOf("w:val=");
                    if (keypos >= 0)
                    {
                        cellinfo = cellinfo.substring(keypos + 7);
                        if (cellinfo.startsWith("tbRlV") ||
                            cellinfo.startsWith("tbLrV") ||
                            cellinfo.startsWith("rlTbV"))
                        {
                            isHorizontal = false;
                        }
                    }
                }
                if (!isMergedCell(nowcell))
                {
                    StringBuilder cnbuilder = new StringBuilder();
                    cnbuilder.append(Resource.getInstance().getLabel("mswordTable"));
                    cnbuilder.append(" ");
                    cnbuilder.append(":");
                    cnbuilder.append(rowNo + 1);
                    cnbuilder.append(Resource.getInstance().getLabel("mswordTableRow"));
                    cnbuilder.append(",");
                    cnbuilder.append(j + 1);
                    cnbuilder.append(Resource.getInstance().getLabel("mswordTableColumn"));
                    String cellname = cnbuilder.toString();
                    String prevstyle = null;
                    rowWidth += cellWidth;
                    cellWidth -= (currentLMgn + currentRMgn);
                    int subtcounter = 0;
                    Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
                    StringBuilder builder = new StringBuilder();
                    while (elemiter.hasNext())
                    {
                        Dimension cellsize = new Dimension(cellWidth, cellHeight[rowNo][j]);
                        IBodyElement nowelem = elemiter.next();
                        if (nowelem instanceof XWPFParagraph)
                        {
                            if (adjustRightIndent((XWPFParagraph)nowelem))
                            {
                                cellsize.width += currentRMgn;
                            }

                            prevstyle = parseCellParagraph((XWPFParagraph)nowelem,
                                                           builder,
                                                           tblName, rowNo + 1, j + 1,
                                                           prevstyle, styles,
                                                           cellsize,
                                                           currentLMgn, currentRMgn,
                                                           isHorizontal,
                                                           oswriter);
                        }
                        // a nested table: flush the text collected so far, then parse the table
                        else if (nowelem instanceof XWPFTable)
                        {
                            writeTableStrings(builder.toString(),
                                              tblName, rowNo + 1, j + 1, oswriter);
                            builder = new StringBuilder();
                            cellsize = parseTable((XWPFTable)nowelem,
                                                               styles, oswriter, cellname, subtcounter );
                            subtcounter++;
                        }
                        else
                        {
                            writeTableStrings(builder.toString(),
                                              tblName, rowNo + 1, j + 1, oswriter);
                            builder = new StringBuilder();
                        }
                        if (cellHeight[rowNo][j] < 0)
                        {
                            cellHeight[rowNo][j] = cellsize.height;
                        }
                        else
                        {
                            cellHeight[rowNo][j] += cellsize.height;
                        }
                    }
                    cellHeight[rowNo][j] += (currentTMgn + currentBMgn);
                    mergedCellOwner[rowNo][j] = isMergedCellOwner(nowcell);
                    writeTableStrings(builder.toString(),
                                      tblName, rowNo + 1, j + 1, oswriter);
                    builder = new StringBuilder();
                }
            }
            if (rowNo == 0)
            {
                tblSize.width = rowWidth;
            }
            boolean hasMergedCell = false;
            int nowRowHeight = cellHeight[rowNo][0];
            if (cellHeight[rowNo][0] <= 0)
            {
                hasMergedCell = true;
            }
            for (int j = 1; j < colnum; j++)
            {
                if (nowRowHeight < cellHeight[rowNo][j])
                {
                    nowRowHeight = cellHeight[rowNo][j];
                }
                if (cellHeight[rowNo][j] <= 0)
                {
                    hasMergedCell = true;
                }
            }
            customRowHeight[rowNo] = nowrow.getHeight();
            // Any declared row height acts as a minimum here, whatever its rule.
            if (nowRowHeight < nowrow.getHeight())
            {
                nowRowHeight = nowrow.getHeight();
                for (int j = 0; j < colnum; j++)
                {
                    if (!mergedCellOwner[rowNo][j] && cellHeight[rowNo][j] > 0)
                    {
                        cellHeight[rowNo][j] = nowRowHeight;
                        break;
                    }
                }
            }
            // a vertically merged cell spans earlier rows: only the height beyond
            // the merged owner cell adds to the table height
            if (hasMergedCell)
            {
                // Same merge rule as parseTable: only the height beyond the owner cell counts.
                int mergedHeight = 0;
                int calcheight = nowRowHeight;
                for (int k = rowNo - 1; k >= 0; k--)
                {
                    int prevMax = 0;
                    boolean findOwner = false;
                    for (int j = 0; j < maxcol; j++)
                    {
                        if (mergedCellOwner[k][j])
                        {
                            findOwner = true;
                            if (mergedHeight < cellHeight[k][j])
                            {
                                mergedHeight = cellHeight[k][j];
                            }
                        }
                        else if (prevMax < cellHeight[k][j])
                        {
                            prevMax = cellHeight[k][j];
                        }
                    }
                    calcheight += prevMax;
                    if (findOwner)
                    {
                        break;
                    }
                }
                if (mergedHeight < calcheight)
                {
                    int diffHeight = calcheight - mergedHeight;
                    if (diffHeight < nowRowHeight)
                    {
                        nowRowHeight = diffHeight;
                    }
                }
                else
                {
                    nowRowHeight = 0;
                }
            }
            tblSize.height += nowRowHeight;
            rowNo++;
        }
        // Caption parsing in cells may have changed the table number, so the entry value is
        // restored.
        tblNoStr_ = prevTblName;

        return tblSize;
    }
    /**
     * True when the paragraph XML mentions adjustRightInd; the caller then adds the cell's right
     * margin to the width available to that paragraph.
     */
    private boolean adjustRightIndent(XWPFParagraph paragraph)
    {
        String cellinfo = paragraph.getCTP().toString();
        int keypos = cellinfo.indexOf("w:adjustRightInd");
        if (keypos > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * An empty vMerge element, without a value, marks a cell that continues a vertical merge.
     */
    private boolean isMergedCell(XWPFTableCell nowcell)
    {
        String cellinfo = nowcell.getCTTc().toString();
        int keypos = cellinfo.indexOf("<w:vMerge/>");
        if (keypos > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * A vMerge with value restart marks the cell that starts a vertical merge and owns its height.
     */
    private boolean isMergedCellOwner(XWPFTableCell nowcell)
    {
        String cellinfo = nowcell.getCTTc().toString();
        int keypos = cellinfo.indexOf("<w:vMerge w:val=\"restart\"/>");
        if (keypos > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * Matches both the attribute form and the empty-element form of the repeat-header-row
     * property.
     */
    private boolean hasRepeatHeader(XWPFTableRow nowrow)
    {
        boolean result = false;
        String rowinfo = nowrow.getCtRow().toString();
        int sizepos = rowinfo.lastIndexOf("w:tblHeader ");
        if (sizepos > 0)
        {
            return true;
        }
        sizepos = rowinfo.lastIndexOf("w:tblHeader/");
        if (sizepos > 0)
        {
            return true;
        }
        return result;
    }
    /**
     * Reads w:tcW. dxa is used as twips. pct is relative to tblwidth, given either with a percent
     * sign or in fiftieths of a percent: 2500 or "50%" at 9000 give 4500. Other types return the
     * number, with percent-suffixed values still scaled. Returns 0 without w:tcW.
     */
    private int getCellWidth(XWPFTableCell cell, int tblwidth)
    {
        double result = 0;
        String cellinfo = cell.getCTTc().toString();
        int sizepos = cellinfo.indexOf("w:tcW ");
        if (sizepos > 0)
        {
            String sizepart = cellinfo.substring(sizepos + 6);
            int endpos = sizepart.indexOf("/>");
            if (endpos > 0)
            {
                sizepart = sizepart.substring(0, endpos);
            }
            String[] sizeparts = sizepart.split(" ");
            int type = -1;
            int unit = -1;
            for (int i = 0; i < sizeparts.length; i++)
            {
                if (sizeparts[i].startsWith("w:w="))
                {
                    String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
                    if (nowval.endsWith("%"))
                    {
                        // value given in percent
                        unit = 1;
                        nowval = nowval.substring(0, nowval.length() - 1);
                    }
                    try
                    {
                        result = Double.parseDouble(nowval);
                    }
                    catch (Exception de)
                    {
                        ;
                    }
                }
                if (sizeparts[i].startsWith("w:type="))
                {
                    String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
                    if (nowval.equals("dxa"))
                    {
                        type = 1;
                    }
                    else if (nowval.equals("pct"))
                    {
                        type = 2;
                    }
                }
            }
            switch (type)
            {
                case 2:
                    double scale = result;
                    if (unit == -1)
                    {
                        // pct without '%' is given in fiftieths of a percent
                        scale = scale / 50.0;
                    }
                    result = (int)(tblwidth * scale / 100.0);
                    break;
                case 1:
                default:
                    if (unit == 1)
                    {
                        result = (int)(tblwidth * result / 100.0);
                    }
                    break;
            }
        }
        return (int)result;
    }

	




	
	
	
	
	
	
	
	

	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * セル内の段落を解析し、必要なセルサイズを求める
	 * @param paragraph 対象の段落
	 * @param builder 出力文字列のバッファ
	 * @param tblName テーブル名
	 * @param row 行番号
	 * @param column 列番号
	 * @param prevStyle 直前の段落のスタイル名
	 * @param styles スタイル情報
	 * @param cellsize セルサイズ(高さが更新される)
	 * @param cellLMgn セルの左マージン
	 * @param cellRMgn セルの右マージン
	 * @param isHorizontal 横書きか
	 * @param oswriter 書き込み先
	 * @return 段落のスタイル名
	 * @throws IOException
	 */
	private String parseCellParagraph( XWPFParagraph paragraph, StringBuilder builder, String tblName, int row,
			int column, String prevStyle, XWPFStyles styles, Dimension cellsize, int cellLMgn, int cellRMgn,
			boolean isHorizontal, BufferedWriter oswriter ) throws IOException {
		// A deleted paragraph contributes zero height to the cell and keeps the previous style for
		// the grouping check.
		if( isDeletedParagraph( paragraph ) ){
			cellsize.height = 0;
			return prevStyle;
		}
		XWPFStyle nowstyle = styles.getStyle( paragraph.getStyleID() );
		String stylename = null;
		if( nowstyle != null ){
			stylename = nowstyle.getName();
		}
		String parastr = getActiveString( paragraph );
		boolean addBuilder = false;
		try {
			// Cleared before the font lookups, which set it again for odd half-point sizes.
			needAjustFontHalfPitch_ = false;
			paraDefaultJPNFont_ = getParagraphFont( paragraph, styles );
			paraDefaultAsciiFont_ = getParagraphFont( paragraph, styles, true );
			int lineheight = getParagraphLineHeight( paragraph, styles );
			int linemargin = calcParagraphMargin();
			// An empty paragraph flushes the cell's collected text, then contributes either its
			// image height or one line plus margin.
			if( parastr == null || parastr.length() == 0 ){
				writeTableStrings( builder.toString(), tblName, row, column, oswriter );
				builder.setLength( 0 );
				Dimension imgsize = getImageSize( paragraph, cellsize.width );
				if( imgsize != null ){
					Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
					while( riter.hasNext() ){
						XWPFRun nowrun = riter.next();
						if( isDeletedRun( nowrun ) ){
							continue;
						}
						String tmpinfostr = nowrun.getCTR().toString();
						int cpkeypos = tmpinfostr.indexOf("w:lastRenderedPageBreak");
						// A rendered break (not an explicit break, and not right after a page
						// change) is recorded as a division offset, in the first column or once
						// the cell has content.
						if( cpkeypos > 0 && !hasPageTag( tmpinfostr ) && !afterChangePage_
								&& ( column <= 1 || cellsize.height > 0 ) ){
							// 改ページ位置をセルの分割位置として記録する
							StringBuilder subbuilder = new StringBuilder();
							if( cellDivPositions_[row-1][column-1].length() > 0 ){
								subbuilder.append(",");
							}
							// A cell with no content yet (height -1) records the break at offset
							// 0.
							if( cellsize.height < 0 ){
								subbuilder.append(0);
							}else{
								subbuilder.append(cellsize.height);
							}
							cellDivPositions_[row-1][column-1] += subbuilder.toString();
						}
					}
					int imageheight = imgsize.height;
					if( lastImageType_ == IMAGE_TYPE_OBJECT ){
						// オブジェクトは行の高さ単位に切り上げる
						imageheight = imgsize.height / lineheight * lineheight;
						if( imgsize.height % lineheight > 0 ){
							imageheight += lineheight;
						}
					}
					cellsize.height = imageheight;
					return stylename;
				}
				cellsize.height = lineheight + linemargin;
				return stylename;
			}
			String numFmt = paragraph.getNumFmt();
			BigInteger numID = paragraph.getNumID();
			BigInteger numLvl = paragraph.getNumIlvl();
			if( numID != null ){
				XWPFAbstractNum nownuminfo = paragraph.getDocument().getNumbering().getAbstractNum( numID );
				int levelIndent = getLevelIndent( nownuminfo, numLvl );
				leftIndent_ += levelIndent;
			}
			paraCounter_++;
			int depth = getHeadlineDepth( paragraph, styles );
			// Headings inside cells renumber currentHeadlineNo_ the same way as body headings and
			// also reset the counters and table number.
			if( depth > 0 ){
				if( !inHistoryPart_ ){
					checkHistorySectionTitle( getActiveString( paragraph ), depth );
				}else if( startHistoryDepth_ >= depth ){
					inHistoryPart_ = false;
					startHistoryDepth_ = 0;
				}
				// 見出し番号を深さに応じて進める
				StringBuilder hlbuilder = new StringBuilder();
				if( currentHeadlineNo_ != null && currentHeadlineNo_.length() != 0 ){
					String[] hparts = currentHeadlineNo_.split("\\.");
					if( depth <= hparts.length ){
						int nownum = Integer.parseInt( hparts[depth-1] );
						for( int counter = 0; counter < depth - 1; counter++ ){
							if( counter != 0 ){
								hlbuilder.append(".");
							}
							hlbuilder.append( hparts[counter] );
						}
						if( hlbuilder.length() > 0 ){
							hlbuilder.append(".");
						}
						hlbuilder.append( nownum + 1 );
					}else{
						hlbuilder.append( currentHeadlineNo_ );
						for( int counter = hparts.length; counter < depth; counter++ ){
							hlbuilder.append(".1");
						}
					}
				}else{
					hlbuilder.append("1");
					for( int counter = 1; counter < depth; counter++ ){
						hlbuilder.append(".1");
					}
				}
				currentHeadlineNo_ = hlbuilder.toString();
				paraCounter_ = 0;
				tblCounter_ = 0;
				tblNoStr_ = null;
			}
			// Unnumbered paragraphs join the previous text of the cell unless the style changes,
			// so they are sentence-split together; numbered paragraphs always flush first.
			if( numFmt == null && numID == null ){
				if( prevStyle != null && stylename != null && !prevStyle.equals( stylename ) ){
					writeTableStrings( builder.toString(), tblName, row, column, oswriter );
					builder.setLength( 0 );
				}
			}else{
				writeTableStrings( builder.toString(), tblName, row, column, oswriter );
				builder.setLength( 0 );
			}
			if( parastr.startsWith( tblHeadlinePrefix_ ) ){
				String findNo = extractTableTitle( paragraph, styles );
				if( findNo.length() > 0 ){
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace( chkstr, findNo );
					tblTitles_.add( parastr );
				}
			}else{
				tblNoStr_ = null;
			}
			// Figure captions in cells are recognized only while findFigure_ is set.
			if( findFigure_ && parastr.startsWith( figHeadlinePrefix_ ) ){
				String findNo = extractFigureTitle( paragraph, styles );
				if( findNo.length() > 0 ){
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace( chkstr, findNo );
					figTitles_.add( parastr );
				}
			}
			builder.append( parastr );
			builder.append( linesep_ );
			addBuilder = true;
			// Indents in twips and, in the second entry, the hanging or first-line amount.
			ArrayList<Insets> pindents = getParagraphIndent( paragraph.getCTP().toString(), paraDefaultJPNFont_ );
			Insets pindent = pindents.get(0);
			int phanging = pindents.get(1).left;
			int needpixels = 0;
			Dimension result = null;
			// When the paragraph declares its own indent on a side, that side's cell margin is
			// added back to the width.
			if( pindent.left > 0 ){
				cellsize.width += cellLMgn;
			}
			if( pindent.right > 0 ){
				cellsize.width += cellRMgn;
			}
			// Wrapping width in twips. phanging is negative for a hanging indent, which widens the
			// line, and positive for a first-line indent, which narrows it.
			int maxwidth = cellsize.width - pindent.left - pindent.right - phanging;
			int needlines = 1;
			int outputimageheight = 0;
			Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
			// With zero width, lines are counted from bare line breaks only; deleted runs still
			// add their image heights.
			if( cellsize.width == 0 ){
				while( riter.hasNext() ){
					XWPFRun nowrun = riter.next();
					if( isDeletedRun( nowrun ) ){
						Dimension imgsize = getImageSize( nowrun, cellsize.width );
						if( imgsize != null && !isOverwriteImage( nowrun ) ){
							outputimageheight += imgsize.height;
						}
						continue;
					}
					List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
					if( pictlist != null && pictlist.size() > 0 || !hasBR( nowrun ) ){
						continue;
					}
					needlines++;
					cellsize.width += phanging;
				}
			}else{
				parastr = getActiveString( paragraph );
				int needimageheight = 0;
				FontMetrics metrics = null;
				FontMetrics submetrics = null;
				boolean isWordWrap = paragraph.isWordWrap();
				// For all-ASCII text, one font from the first text run is used for every run, and
				// word wrapping can apply.
				if( allAscii( parastr ) ){
					needlines = 0;
					int prevlines = needlines;
					Font nowfont = null;
					while( riter.hasNext() ){
						if( prevlines == 0 && needlines > 0 ){
							cellsize.width += phanging;
						}
						prevlines = needlines;
						XWPFRun nowrun = riter.next();
						if( isDeletedRun( nowrun ) ){
							continue;
						}
						String tmpinfostr = nowrun.getCTR().toString();
						int ntkeypos = tmpinfostr.indexOf("w:endnoteReference");
						int ftkeypos = tmpinfostr.indexOf("w:footnoteReference");
						if( ntkeypos <= 0 && ftkeypos <= 0 ){
							int cpkeypos = tmpinfostr.indexOf("w:lastRenderedPageBreak");
							// A rendered break inside the text records an offset: cell height so
							// far, plus lines so far, margin and images. For example, 720 already,
							// 2 lines of 360 and no margin give 1440. This path records it only
							// when it would pass the page end.
							if( cpkeypos > 0 && !hasPageTag( tmpinfostr ) && !afterChangePage_ ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								int tmprowpos = cellsize.height + needlines * lineheight + linemargin + needimageheight;
								if( cellsize.height < 0 ){
									tmprowpos -= cellsize.height;
								}
								if( tmprowpos < 0 ){
									tmprowpos = 0;
								}
								if( ( column <= 1 || tmprowpos != 0 ) && currentYPosition_ + tmprowpos >= pageHeight_ ){
									StringBuilder subbuilder = new StringBuilder();
									if( cellDivPositions_[row-1][column-1].length() > 0 ){
										subbuilder.append(",");
									}
									subbuilder.append(tmprowpos);
									cellDivPositions_[row-1][column-1] += subbuilder.toString();
								}
								// Text width and image height restart after a recorded break; the
								// line count keeps growing.
								needpixels = 0;
								needimageheight = 0;
							}
							// Pictures add their height to the cell, not to the text width.
							List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
							if( pictlist != null && pictlist.size() > 0 ){
								Dimension imgsize = getImageSize( nowrun, cellsize.width );
								if( imgsize != null && !isOverwriteImage( nowrun ) ){
									outputimageheight += imgsize.height;
									needimageheight += imgsize.height;
								}
								continue;
							}
							String nowtext = nowrun.toString();
							String fontname = nowrun.getFontFamily();
							int fontsize = nowrun.getFontSize();
							if( fontname == null ){
								fontname = getFontName( nowrun, true );
							}
							if( fontsize < 0 ){
								fontsize = getFontSize( nowrun );
							}
							if( nowtext.length() == 0 ){
								continue;
							}
							int style = 0;
							if( nowrun.isItalic() ){
								// The bits 2 and 1 match Font.ITALIC and Font.BOLD.
								style |= 2;
							}
							if( nowrun.isBold() ){
								style |= 1;
							}
							if( paraDefaultAsciiFont_ != null ){
								if( fontname == null ){
									fontname = paraDefaultAsciiFont_.getFontName();
								}
								if( fontsize <= 0 ){
									fontsize = paraDefaultAsciiFont_.getSize();
								}
							}
							if( nowfont == null ){
								nowfont = new Font( fontname, style, fontsize );
								metrics = DocCheckerServerManager.getMainFrame().getFontMetrics( nowfont );
							}
							Font subnowfont = new Font( nowfont.getFontName(), nowfont.getStyle(), nowfont.getSize() + 1 );
							submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics( subnowfont );
							// Each newline-ended part is wrapped by divideSingleLineString. The
							// returned width of its last line becomes the starting offset of the
							// next piece, so text continues across runs; lines beyond the first
							// are added.
							String[] strparts = nowtext.split("\n");
							for( int counter = 0; counter < strparts.length - 1; counter++ ){
								ArrayList<String> tmpstrs = new ArrayList<>();
								needpixels = divideSingleLineString( metrics, submetrics, strparts[counter], needpixels,
										maxwidth, tmpstrs, paragraph.isWordWrap() );
								if( tmpstrs.size() > 1 ){
									needlines += tmpstrs.size() - 1;
								}
							}
							// A run consisting only of newlines splits into an empty array; the
							// current line is closed by its width.
							if( strparts.length == 0 ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								needpixels = 0;
								continue;
							}
							ArrayList<String> tmpstrs = new ArrayList<>();
							needpixels = divideSingleLineString( metrics, submetrics, strparts[strparts.length-1],
									needpixels, maxwidth, tmpstrs, isWordWrap );
							if( tmpstrs.size() > 1 ){
								needlines += tmpstrs.size() - 1;
							}
						}
					}
					// The unfinished last line is rounded up; for example 300 pixels are 6000
					// twips, which is 2 lines at a 4000 twip width.
					int needwidth = needpixels * pixelUnit_;
					needlines += needwidth / maxwidth;
					if( needwidth % maxwidth > 0 ){
						needlines++;
					}
				}else{
					// For non-ASCII text, each run is measured with its own font, falling back to
					// the east-Asian default name.
					needpixels = 0;
					needlines = 0;
					int prevlines = needlines;
					while( riter.hasNext() ){
						if( prevlines == 0 && needlines > 0 ){
							cellsize.width += phanging;
						}
						prevlines = needlines;
						XWPFRun nowrun = riter.next();
						if( isDeletedRun( nowrun ) ){
							continue;
						}
						String tmpinfostr = nowrun.getCTR().toString();
						int ntkeypos = tmpinfostr.indexOf("w:endnoteReference");
						int ftkeypos = tmpinfostr.indexOf("w:footnoteReference");
						if( ntkeypos <= 0 && ftkeypos <= 0 ){
							int cpkeypos = tmpinfostr.indexOf("w:lastRenderedPageBreak");
							if( cpkeypos > 0 && !hasPageTag( tmpinfostr ) && !afterChangePage_ ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								int tmprowpos = cellsize.height + needlines * lineheight + linemargin + needimageheight;
								if( cellsize.height < 0 ){
									tmprowpos -= cellsize.height;
								}
								if( tmprowpos < 0 ){
									tmprowpos = 0;
								}
								if( column <= 1 || tmprowpos != 0 ){
									StringBuilder subbuilder = new StringBuilder();
									if( cellDivPositions_[row-1][column-1].length() > 0 ){
										subbuilder.append(",");
									}
									subbuilder.append(tmprowpos);
									cellDivPositions_[row-1][column-1] += subbuilder.toString();
								}
								needpixels = 0;
								needimageheight = 0;
							}
							List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
							if( pictlist != null && pictlist.size() > 0 ){
								Dimension imgsize = getImageSize( nowrun, cellsize.width );
								if( imgsize != null && !isOverwriteImage( nowrun ) ){
									outputimageheight += imgsize.height;
									needimageheight += imgsize.height;
								}
								continue;
							}
							String nowtext = nowrun.toString();
							boolean isascii = false;
							if( allAscii( nowtext ) ){
								isascii = true;
							}
							String fontname = getFontName( nowrun, isascii );
							int fontsize = getFontSize( nowrun );
							if( fontname == null && docDefaultJPNFont_ != null ){
								fontname = docDefaultJPNFont_.getName();
							}
							if( nowtext.length() == 0 ){
								continue;
							}
							int style = 0;
							if( nowrun.isItalic() ){
								style |= 2;
							}
							if( nowrun.isBold() ){
								style |= 1;
							}
							Font nowfont = new Font( fontname, style, fontsize );
							metrics = DocCheckerServerManager.getMainFrame().getFontMetrics( nowfont );
							Font subnowfont = new Font( fontname, style, fontsize + 1 );
							submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics( subnowfont );
							String[] strparts = nowtext.split("\n");
							for( int counter = 0; counter < strparts.length - 1; counter++ ){
								ArrayList<String> tmpstrs = new ArrayList<>();
								needpixels = divideSingleLineString( metrics, submetrics, strparts[counter], needpixels,
										maxwidth, tmpstrs, paragraph.isWordWrap() );
								// In this path a newline-ended part closes its lines: an empty
								// part by the accumulated width, others by the number of lines
								// produced; the width then restarts.
								if( strparts[counter].length() == 0 ){
									int needwidth = needpixels * pixelUnit_;
									needlines += needwidth / maxwidth;
									if( needwidth % maxwidth > 0 ){
										needlines++;
									}
								}else{
									needlines += tmpstrs.size();
								}
								needpixels = 0;
							}
							if( strparts.length == 0 ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								needpixels = 0;
								continue;
							}
							ArrayList<String> tmpstrs = new ArrayList<>();
							needpixels = divideSingleLineString( metrics, submetrics, strparts[strparts.length-1],
									needpixels, maxwidth, tmpstrs, paragraph.isWordWrap() );
							if( tmpstrs.size() > 0 ){
								needlines += tmpstrs.size() - 1;
							}
						}
					}
					// A zero line height falls back to the pixel height of the last font measured,
					// in twips.
					if( lineheight == 0 ){
						lineheight = metrics.getHeight() * pixelUnit_;
					}
					int needwidth = needpixels * pixelUnit_;
					needlines += needwidth / maxwidth;
					if( needwidth % maxwidth > 0 ){
						needlines++;
					}
				}
				// Vertical text uses the font's pixel height without twip scaling.
				if( !isHorizontal ){
					lineheight = metrics.getHeight();
				}
			}
			// Cell height of this paragraph: lines × line height plus collapsed margin, plus the
			// images counted along the way.
			cellsize.height = needlines * lineheight + linemargin;
			cellsize.height += outputimageheight;
		} catch (Exception pe) {
			// A failure is logged with its table position and makes the final code 4. I/O failures
			// propagate; otherwise the paragraph's text is kept in the builder if not already
			// added.
			hasInnerError_ = true;
			dumpInnerErrorLog( paragraph, pe, 0, tblName, row, column );
			if( pe instanceof IOException ){
				throw pe;
			}
			if( !addBuilder ){
				builder.append( parastr );
				builder.append( linesep_ );
			}
		}
		return stylename;
	}
	
	
	/**
	 * 段落の脚注からページキーを抽出する
	 * @param paragraph 対象の段落
	 * @return カンマ区切りのページキー
	 */
	private String getParagraphEndNoteKey( XWPFParagraph paragraph ){
		// Collects each marker occurrence in the paragraph's footnote text, from the marker up to
		// the next ']', comma-separated. parseTable uses the entry count as the number of pages to
		// add.
		StringBuilder result = new StringBuilder();
		if( isDeletedParagraph( paragraph ) ){
			return result.toString();
		}
		int endpos;
		for( String footnote = paragraph.getFootnoteText(); footnote != null && footnote.length() > 0; footnote = footnote.substring( endpos + 1 ) ){
			int keypos = footnote.indexOf("SpecChecker pagekey");
			if( keypos <= 0 ){
				break;
			}
			endpos = footnote.indexOf("]", keypos);
			String pagenopart = footnote.substring( keypos, endpos );
			if( result.length() > 0 ){
				result.append(",");
			}
			result.append( pagenopart );
		}
		return result.toString();
	}
	
	
	private Font getParagraphFont( XWPFParagraph paragraph, XWPFStyles styles ){
		return getParagraphFont( paragraph, styles, false );
	}
	
	
	/**
	 * Font from the run defaults in the paragraph properties, else from the first style in the
	 * paragraph's style chain that names a font, else the document default. Returns null when the
	 * paragraph has no paragraph properties.
	 */
	private Font getParagraphFont( XWPFParagraph paragraph, XWPFStyles styles, boolean isAscii ){
		String infostr = paragraph.getCTP().toString();
		int keypos = infostr.indexOf("<w:pPr");
		int keypos2 = infostr.indexOf("</w:pPr>");
		if( keypos >= 0 && keypos2 >= 0 && keypos <= keypos2 ){
			infostr = infostr.substring( keypos, keypos2+7 );
		}else{
			return null;
		}
		Font result = getParagraphFont( infostr, styles, isAscii );
		if( result != null ){
			return result;
		}
		
		int fontsize = -1;
		Iterator<XWPFRun> riter =  paragraph.getRuns().iterator();
		while( riter.hasNext() ){
			XWPFRun nowrun = riter.next();
			List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
			if( pictlist != null && pictlist.size() > 0 ){
				continue;
			}
			String nowtext = nowrun.toString();
			String fontname = nowrun.getFontFamily();
			int tmpfontsize = nowrun.getFontSize();
			if( tmpfontsize < 0 ){
				tmpfontsize = getFontSize( nowrun );
			}
			if( fontsize < tmpfontsize ){
				fontsize = tmpfontsize;
			}
		}
		
		XWPFStyle nowstyle = styles.getStyle( paragraph.getStyleID() );
		while( nowstyle != null ){
			result = getFont( nowstyle.getCTStyle().toString(), isAscii );
			if( result != null ){
				break;
			}
			
			nowstyle = styles.getStyle( nowstyle.getBasisStyleID() );
		}
		if( result == null ){
			if( isAscii ){
				result = docDefaultAsciiFont_;
			}else{
				result = docDefaultJPNFont_;
			}
		}
		return result;
	}
	



	/**
	 * Needs w:rFonts, w:sz and w:szCs all present in the properties text, else returns null. Sizes
	 * are half-points: 21 gives 10 pt with the half-pitch flag set, 20 gives 10 pt without it.
	 * Without a font name or size, the font of the style named by w:pStyle is tried.
	 */
	private Font getParagraphFont(String infostr, XWPFStyles styles , boolean isAscii)
	{
		Font result = null;
		int keypos = infostr.indexOf("w:rFonts ");
		if (keypos < 0) return null;
		int endpos = infostr.indexOf("/>",keypos);
		String fnamestr = infostr.substring(keypos + 9,endpos);
		keypos = infostr.indexOf("w:sz ");
		if (keypos < 0) return null;
		endpos = infostr.indexOf("/>",keypos);
		String sizestr = infostr.substring(keypos + 5,endpos);
		keypos = infostr.indexOf("w:szCs ");
		if (keypos < 0) return null;
		endpos = infostr.indexOf("/>",keypos);
		String sizecsstr = infostr.substring(keypos + 7,endpos);

		String[] szparts = sizestr.split(" ");
		String[] szcsparts = sizecsstr.split(" ");

		String fontname = null;

		String keyword = "w:eastAsia=";
		if (isAscii) keyword = "w:ascii=";

		keypos = fnamestr.indexOf(keyword);
		if (keypos > 0)
		{
			// Skips the attribute name and its opening quote, leaving the name up to the closing
			// quote.
			String keyinfo = fnamestr.substring(keypos + keyword.length() + 1);
			keypos = keyinfo.indexOf("\"");
			if (keypos > 0)
			{
				fontname = keyinfo.substring(0, keypos);
			}
		}

		int szval = -1;
		int szcsval = -1;

		for (int i = 0; i < szparts.length; i++)
		{
			if (szparts[i].startsWith("w:val="))
			{
				String resstr = szparts[i].substring(7,szparts[i].length() - 1);

				try {
					szval = Integer.parseInt(resstr);
				} catch (Exception ex) {
					// パースエラー
				}
				break;
			}
		}

		for (int i = 0; i < szcsparts.length; i++)
		{
			if (szcsparts[i].startsWith("w:val="))
			{
				String resstr = szcsparts[i].substring(7,szcsparts[i].length() - 1);

				try {
					szcsval = Integer.parseInt(resstr);
				} catch (Exception ex) {
					// パースエラー
				}
				break;
			}
		}

		if (szval < 0)
		{
			if (szcsval > 0)
			{
				szval = szcsval;
			}
		}

		if (fontname != null && szval > 0)
		{
			needAjustFontHalfPitch_ = true;
			if (szval % 2 == 0) needAjustFontHalfPitch_ = false;
			szval = szval / 2;
			result = new Font(fontname,Font.PLAIN,szval);
		}

		if (result == null)
		{
			keypos = infostr.indexOf("w:pStyle ");
			if (keypos > 0)
			{
				endpos = infostr.indexOf("/>",keypos);
				String styleidstr = infostr.substring(keypos + 9, endpos);
				keypos = styleidstr.indexOf("w:val=");
				if (keypos > 0)
				{
					String id = styleidstr.substring(keypos + 7);
					keypos = id.indexOf("\"");
					if (keypos > 0)
					{
						id = id.substring(0,keypos);
					}
					XWPFStyle nowstyle = styles.getStyle(id);
					if (nowstyle != null)
					{
						result = getFont(nowstyle.getCTStyle().toString(), isAscii);
					}
				}
			}
		}

		return result;
	}

	private Font getFont(String infostr) { return getFont(infostr, false); }

	/**
	 * Font named by the first w:rFonts, using the east-Asian or ASCII attribute and the ASCII one
	 * as fallback, sized from w:sz or w:szCs in half-points with a default of 10 pt. Null without
	 * a font name, or when that w:rFonts comes after the first run tag.
	 */
	private Font getFont(String infostr, boolean isAscii)
	{
		Font result = null;
		int keypos = infostr.indexOf("w:rFonts ");
		int runpos = infostr.indexOf("w:r>");
		if (keypos > 0 && runpos > 0 && keypos > runpos) return result;

		if (keypos < 0) return result;

		String keyword = "w:eastAsia=";
		if (isAscii) keyword = "w:ascii=";

		String keyinfo = infostr.substring(keypos + 9);
		keypos = keyinfo.indexOf("/>");
		if (keypos > 0)
		{
			keyinfo = keyinfo.substring(0, keypos);
		}

		keypos = keyinfo.indexOf(keyword);
		String fontname = null;
		if (keypos >= 0)
		{
			keyinfo = keyinfo.substring(keypos + keyword.length() + 1);
			keypos = keyinfo.indexOf("\"");
			if (keypos > 0)
			{
				fontname = keyinfo.substring(0, keypos);
			}
		}
		else
		{
			keypos = keyinfo.indexOf("w:ascii=");
			if (keypos >= 0)
			{
				keyinfo = keyinfo.substring(keypos + 9);
				keypos = keyinfo.indexOf("\"");
				if (keypos > 0)
				{
					fontname = keyinfo.substring(0, keypos);
				}
			}
		}
		
		int szval = -1;
		int szCsval = -1;

		String[] infoparts;

		keypos = infostr.indexOf("w:sz ");
		if (keypos > 0)
		{
			keyinfo = infostr.substring(keypos + 5);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}
			infoparts = keyinfo.split(" ");
			for(int i = 0;i < infoparts.length;i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7,infoparts[i].length() - 1);

					try {
						szval = Integer.parseInt(resstr);
					} catch (Exception ex) {
						// パースエラー
					}
					break;
				}
			}
		}

		keypos = infostr.indexOf("w:szCs ");
		if (keypos > 0)
		{
			keyinfo = infostr.substring(keypos + 7);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}
			infoparts = keyinfo.split(" ");
			for(int i = 0;i < infoparts.length;i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7,infoparts[i].length() - 1);

					try {
						szCsval = Integer.parseInt(resstr);
					} catch (Exception ex) {
						// パースエラー
					}
					break;
				}
			}
		}

		needAjustFontHalfPitch_ = true;

		int fontsize = -1;

		if (szval > 0)
		{
			fontsize = szval / 2;
			if (szval % 2 == 0) needAjustFontHalfPitch_ = false;
		}
		else if (szCsval > 0)
		{
			fontsize = szCsval / 2;
			if (szCsval % 2 == 0) needAjustFontHalfPitch_ = false;
		}

		if (fontsize < 0)
			fontsize = 10;

		if (fontname != null)
		{
			// Any font name containing 英角 is replaced by a fixed substitute Japanese font before
			// the Font is created.
			if (fontname.contains("英角")) fontname = "ＭＳ Ｐ明朝";
			result = new Font(fontname,Font.PLAIN,fontsize);
		}
		return result;
	}

	private boolean allAscii(String target)
	{
		// Null counts as ASCII, so a missing text takes the ASCII paths.
		if (target == null) return true;
		if (target.matches("\\p{ASCII}*"))
			return true;
		return false;
	}

	/**
	 * Only a bare, typeless break element counts as a line break here.
	 */
	private boolean hasBR(XWPFRun nowrun)
	{
		String infostr = nowrun.getCTR().toString();
		int keypos = infostr.indexOf("<w:br/>");
		if (keypos > 0) return true;
		return false;
	}

	private String getFontName(XWPFRun nowrun) { return getFontName(nowrun,false); }

	/**
	 * Font name from the run's w:rFonts, using the east-Asian attribute or, in ASCII mode, the
	 * ASCII one, and the ASCII one as fallback. ASCII mode substitutes a fixed Latin font when
	 * nothing is found, so only east-Asian mode can return null.
	 */
	private String getFontName(XWPFRun nowrun, boolean ascii)
	{
		String keyword = "w:eastAsia=";
		if (ascii) keyword = "w:ascii=";

		String result = null;
		String infostr = nowrun.getCTR().toString();
		int keypos = infostr.indexOf("w:rFonts ");
		if (keypos > 0)
		{
			String keyinfo = infostr.substring(keypos + 9);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0,keypos);
			}
			keypos = keyinfo.indexOf(keyword);
			if (keypos >= 0)
			{
				keyinfo = keyinfo.substring(keypos + keyword.length() + 1);
				keypos = keyinfo.indexOf("\"");
				if (keypos > 0) result = keyinfo.substring(0,keypos);
			}
			else
			{
				keypos = keyinfo.indexOf("w:ascii=");
				if (keypos >= 0)
				{
					keyinfo = keyinfo.substring(keypos + 9);
					keypos = keyinfo.indexOf("\"");
					if (keypos > 0) result = keyinfo.substring(0,keypos);
				}
			}
		}

		if (ascii && result == null)
		{
			result = "Times New Roman";
		}

		if (result != null)
		{
			if (result.contains("英角"))
			result = "ＭＳ Ｐ明朝";
		}

		return result;
	}

	/**
	 * Point size from half-points (w:sz, else w:szCs), 10 by default. Sets needAjustFontHalfPitch_
	 * for odd values and leaves it untouched when no size is found.
	 */
	int getFontSize(XWPFRun nowrun)
	{
		int result = 10;
		String infostr = nowrun.getCTR().toString();

		int szval = -1;
		int szCsval = -1;

		int keypos = infostr.indexOf("w:sz ");

		if (keypos > 0)
		{
			String keyinfo = infostr.substring(keypos + 5);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}

			String[] infoparts = keyinfo.split(" ");
			for (int i = 0; i < infoparts.length; i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7, infoparts[i].length() - 1);

					try
					{
						szval = Integer.parseInt(resstr);
					}
					catch (Exception ex)
					{
						// パースエラー
					}
					break;
				}
			}
		}

		keypos = infostr.indexOf("w:szCs ");
		if (keypos > 0)
		{
			String keyinfo = infostr.substring(keypos + 7);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}

			String[] infoparts = keyinfo.split(" ");
			for (int i = 0; i < infoparts.length; i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7, infoparts[i].length() - 1);

					try
					{
						szCsval = Integer.parseInt(resstr);
					}
					catch (Exception ex)
					{
						// パースエラー
					}
					break;
				}
			}
		}

		if (szval > 0)
		{
			result = szval / 2;
			needAjustFontHalfPitch_ = true;
			if (szval % 2 == 0) needAjustFontHalfPitch_ = false;
		}
		else if (szCsval > 0)
		{
			result = szCsval / 2;
			needAjustFontHalfPitch_ = true;
			if (szCsval % 2 == 0) needAjustFontHalfPitch_ = false;
		}

		return result;
	}

	/**
	 * Writes the sentences of a cell's collected text, each mapped to the output page, current
	 * heading, table name, row and column, and flagged when a history part is active. outputPage_
	 * then catches up with currentPage_.
	 */
	private void writeTableStrings(String targetstr, String tblName, int row, int column, BufferedWriter oswriter) throws IOException
	{
		if (targetstr.length() == 0) return;

		ArrayList<String> paragraphstr = divideSentence(targetstr, false);
		for (int pi = 0; pi < paragraphstr.size(); pi++)
		{
			String nowstr = paragraphstr.get(pi);
			oswriter.write(nowstr,0,nowstr.length());
			oswriter.newLine();
			oswriter.flush();
			lineCounter_++;

			MSWordPosition newposition = new MSWordPosition(outputPage_, currentHeadlineNo_, tblName, row, column);
			if (inHistoryPart_) newposition.setHistoryItem(true);

			mapTbl_.add(newposition, lineCounter_);
		}
		oswriter.flush();
		outputPage_ = currentPage_;
	}

	private ArrayList<String> divideSentence(String inputstring) { return divideSentence(inputstring, false); }

	// Splits text into sentences; a parenthesised reason ending in "ため"/"から" becomes its own entry after its sentence
	private ArrayList<String> divideSentence(String inputstring, boolean cutCR)
	{
		// Text is normalized to \n, and each line is split at 。．｡ outside parentheses, its
		// remainder becoming one more sentence. "処理する(安全のため)。" gives "処理する。" followed by
		// "(安全のため)". A final empty part from a trailing newline is dropped; empty input gives an
		// empty list.
		inputstring = inputstring.replaceAll("\r\n", "\n");
		inputstring = inputstring.replaceAll("\r","\n");

		ArrayList<String> result = new ArrayList<String>();
		if (inputstring.length() == 0) return result;

		StringBuilder builder = new StringBuilder();
		String[] parts = inputstring.split("\n");
		int partsnum = parts.length;
		if (parts.length > 1)
		{
			if (parts[partsnum - 1].length() == 0) partsnum--;
		}
		for(int pi = 0;pi < partsnum;pi++)
		{
			ArrayList<String> substrs = new ArrayList<String>();
			int depth = 0;
			for (int i = 0; i < parts[pi].length(); i++)
			{
				char nowchar = parts[pi].charAt(i);

				// Parenthesis depth is tracked, so full stops inside parentheses do not end a
				// sentence.
				if (nowchar == '(' || nowchar == '（') depth++;
				if (nowchar == ')' || nowchar == '）')
				{
					String tmpstr = builder.toString();
					String chkstr = tmpstr.replaceAll("。", "．");
					if (chkstr.endsWith("ため") || chkstr.endsWith("から")
							|| chkstr.endsWith("ため．") || chkstr.endsWith("から．"))
					{
						int pos = tmpstr.lastIndexOf('(');
						if (pos < 0) pos = tmpstr.lastIndexOf('（');
						if (pos >= 0)
						{
							String substr = tmpstr.substring(pos) + nowchar;
							substrs.add(substr);
							String reststr = tmpstr.substring(0,pos);
							builder = new StringBuilder();
							builder.append(reststr);
						}
						else
							builder.append(nowchar);
					}
					else
						builder.append(nowchar);
					depth--;
				}
				else builder.append(nowchar);

				if ((nowchar == '。' || nowchar == '．' || nowchar == '｡') && depth == 0)
				{
					result.add(builder.toString());
					builder = new StringBuilder();
					for(String sstr : substrs) result.add(sstr);
					substrs.clear();
				}
			}
			if (builder.length() > 0)
			{
				result.add(builder.toString());
			}
			for(String sstr : substrs) result.add(sstr);
			builder = new StringBuilder();
		}
		return result;
	}

	/**
	 * True only in full-check mode for text starting with a bullet mark or a full-width opening
	 * parenthesis.
	 */
	private boolean looklikeItemizeLine(String checkstr, boolean fullcheck)
	{
		if (fullcheck && (checkstr.startsWith("・") || checkstr.startsWith("（")))
			return true;
		return false;
	}

	/**
	 * MSWordクラス。
	 */

  /**
   * 画像サイズ取得メソッド
   * @param nowrun Run情報
   * @param maxwidth 処理中Paragraph行間のテキスト幅
   * @return Dimension 画像サイズ
   */
  public Dimension getImageSize(XWPFRun nowrun, int maxwidth) {
    // 結果
    Dimension result = null;
    // Size in twips of all drawings in one run: alternate-content choices holding inline or line-
    // or paragraph-anchored wrapped drawings, then legacy objects, then embedded pictures. Images
    // share a row while the total width stays below maxwidth: two 3000×2000 at 9000 give height
    // 2000, and a third 4000×1000 starts a row, making 3000.
    long usewidth = 0;
    long lastheight = 0;
    String infostr = nowrun.getCTR().toString();
    int keypos;
    String gokanstr = infostr;
    keypos = gokanstr.indexOf("mc:Choice");
    while (keypos > 0) {
      if (result != null) {
        result = new Dimension(0, 0);
      }
      gokanstr = gokanstr.substring(keypos);
      keypos = gokanstr.indexOf("</mc:Choice>");
      if (keypos < 0) {
        break;
      }
      String nowinfo = gokanstr.substring(0, keypos);
      gokanstr = gokanstr.substring(keypos + 12);
      keypos = nowinfo.indexOf("w:drawing");
      if (keypos > 0) {
        nowinfo = nowinfo.substring(keypos);
        keypos = nowinfo.indexOf(">");
        if (keypos < 0) {
          break;
        }
        nowinfo = nowinfo.substring(keypos + 1).trim();
      }
      // 処理対象の画像を特定
      int topMgn = 0;
      String sizeinfo = null;
      keypos = nowinfo.indexOf("wp:inline");
      // An inline drawing is expected right at the start of the drawing content, within the first
      // ten characters.
      if (keypos >= 0 && keypos < 10) {
        sizeinfo = nowinfo.substring(keypos + 9);
        if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN) {
          lastImageAnchor_ = IMAGE_ANCHOR_LINE;
        }
      } else {
        keypos = nowinfo.indexOf("wp:anchor");
        if (keypos > 0) {
          int endpos = nowinfo.indexOf("/wp:anchor", keypos);
          if (endpos > 0) {
            nowinfo = nowinfo.substring(keypos + 10, endpos);
            boolean isWrap = true;
            // Anchored drawings without text wrapping float over text and take no space.
            if (nowinfo.indexOf("wp:wrapNone") >= 0) {
              isWrap = false;
            }

            keypos = nowinfo.indexOf("wp:positionV");
            if (keypos > 0 && isWrap) {
              String posinfo = nowinfo.substring(keypos + 13);
              String workstr = nowinfo.substring(keypos + 13);
              keypos = posinfo.indexOf("relativeFrom=");
              if (keypos > 0) {
                posinfo = posinfo.substring(keypos + 14);
                if (posinfo.startsWith("line")) {
                  sizeinfo = nowinfo;
                  if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN) {
                    lastImageAnchor_ = IMAGE_ANCHOR_LINE;
                  }
                } else if (posinfo.startsWith("paragraph")) {
                  sizeinfo = nowinfo;
                  if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN) {
                    lastImageAnchor_ = IMAGE_ANCHOR_PARAGRAPH;
                  }
                }
              }

              int endkeypos = workstr.indexOf("</wp:positionV");
              // Inside tables, the vertical offset of an anchored drawing adds to its height.
              if (endkeypos > 0 && isTableParsing_) {
                workstr = workstr.substring(0, endkeypos);
                keypos = workstr.indexOf("wp:posOffset");
                if (keypos > 0) {
                  endkeypos = workstr.indexOf("</wp:posOffset");
                  if (endkeypos > 0) {
                    String valstr = workstr.substring(keypos + 13, endkeypos);
                    try {
                      topMgn = (int) changeEMUsToPageUnit(Long.parseLong(valstr));
                    } catch (Exception de) {
                    }
                  }
                }
              }

              // Wrapped anchored drawings also register the area they cover on the page.
              addImageEffectArea(nowinfo, maxwidth, sizeinfo);
            }
          }
        }
      }

      if (sizeinfo != null) {
        Dimension findsize = getImageSize(sizeinfo);

        if (findsize.width > 0 && findsize.height > 0) {
          findsize.height += topMgn;
          if (result == null || (result.width == 0 && result.height == 0)) {
            result = new Dimension(findsize.width, findsize.height);
            usewidth = findsize.width;
            lastheight = findsize.height;
          } else {
            // 挿入可能サイズチェック
            if (usewidth + findsize.width < maxwidth) {
              usewidth += findsize.width;
              // 縦サイズの変更チェック
              if (lastheight < findsize.height) {
                result.height += findsize.height - lastheight;
                lastheight = findsize.height;
              }
            } else {
              usewidth = findsize.width;
              lastheight = findsize.height;
              result.height += findsize.height;
            }
          }
        }
        if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN) {
          lastImageAnchor_ = IMAGE_ANCHOR_PARAGRAPH;
        }
      }
      keypos = gokanstr.indexOf("mc:Choice");
    }

    // mc:AlternateContentを除去して再処理
    StringBuilder builder = new StringBuilder();
    // Alternate-content blocks, including their fallback copies, are cut out so those drawings are
    // not measured a second time.
    while ((keypos = infostr.indexOf("mc:AlternateContent")) > 0) {
      int endpos = infostr.indexOf("/mc:AlternateContent");
      builder.append(infostr.substring(0, keypos));
      infostr = infostr.substring(endpos + 21);
    }
    builder.append(infostr);
    infostr = builder.toString();

    // 画像(Object)からサイズを取得
    int keylen = 9;
    // A legacy object's size comes from dxaOrig and dyaOrig in twips, replaced by the VML shape
    // style's width and height unless the shape is absolutely positioned.
    keypos = infostr.indexOf("w:object ");
    if (keypos < 0) {
      keylen = 6;
      keypos = infostr.indexOf("w:pict");
    }
    if (keypos > 0) {
      long width = -1;
      long height = -1;
      infostr = infostr.substring(keypos + keylen);
      int endpos = infostr.indexOf(">");
      if (endpos > 0) {
        infostr = infostr.substring(0, endpos);
      }
      // object情報からサイズを取得
      String[] sizeparts = infostr.split(" ");
      for (int i = 0; i < sizeparts.length; ++i) {
        keypos = sizeparts[i].indexOf("w:dxaOrig=");
        if (keypos >= 0) {
          String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
          try {
            width = Integer.parseInt(nowval);
          } catch (Exception de) {
          }
        }
        keypos = sizeparts[i].indexOf("w:dyaOrig=");
        if (keypos >= 0) {
          String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
          try {
            height = Integer.parseInt(nowval);
          } catch (Exception de) {
          }
        }
      }
      // v:shapeのstyle情報からサイズを取得
      double scalewidth = -1;
      double scaleheight = -1;
      int[] scaleunit = null;
      infostr = nowrun.getCTR().toString();
      keypos = infostr.indexOf("v:shape ");
      if (keypos > 0) {
        infostr = infostr.substring(keypos + 8);
        endpos = infostr.indexOf(">");
        if (endpos > 0) {
          infostr = infostr.substring(0, endpos);
        }
        String[] styleparts = infostr.split(" ");
        for (int i = 0; i < styleparts.length; ++i) {
          if (styleparts[i].startsWith("style=")) {
            String nowval = styleparts[i].substring(7, styleparts[i].length() - 1);
            // 画像挿入範囲チェック(absoluteの場合を除外)
            if (!nowval.contains("position:absolute")) {
              Point2D.Float scaleinfo = new Point2D.Float();
              scaleunit = getImageSize(nowval, scaleinfo);
              scalewidth = scaleinfo.x;
              scaleheight = scaleinfo.y;
            }
          }
        }

        if (scalewidth > 0) {
          // The height's unit code decides both conversions: 1 inches (2in gives 2880), 3
          // millimetres, 4 centimetres, 7 percent of the page; other codes, such as points, go
          // through the point conversion, and 5, 6 and -1 keep the original size.
          switch (scaleunit[1]) {
            case 1:
              // inch
              width = (int) ((double) scalewidth * 1440.0);
              height = (int) ((double) scaleheight * 1440.0);
              break;
            case 3:
              // mm
              width = (int) ((double) scalewidth / 25.4 * 1440.0);
              height = (int) ((double) scaleheight / 25.4 * 1440.0);
              break;
            case 4:
              // cm
              width = (int) ((double) scalewidth / 2.54 * 1440.0);
              height = (int) ((double) scaleheight / 2.54 * 1440.0);
              break;
            case 5:
              // 計算しない
              break;
            case 6:
              // 計算しない
              break;
            case 7:
              // Percent
              // ページサイズに対する百分率なので100で除算
              width = (int)(pageWidth_ * scalewidth / 100);
              height = (int)(pageHeight_ * scaleheight / 100);
              break;
            case -1:
              // 計算しない
              break;
            default:
              // pt
              width = (int) ((double) scalewidth / 72.0 * 1440.0);
              height = (int) ((double) scaleheight / 72.0 * 1440.0);
              break;
          }
        }
      }


      if (width > 0 && height > 0) {
        if (result == null) {
          result = new Dimension((int) width, (int) height);
          usewidth = width;
          lastheight = height;
        } else {
          // 挿入可能サイズチェック
          if (usewidth + width < maxwidth) {
            usewidth += width;
            // 縦サイズの変更チェック
            if (lastheight < height) {
              result.height += height - lastheight;
              lastheight = height;
            }
          } else {
            // 改行
            usewidth = width;
            lastheight = height;
            result.height += height;
          }
        }
        lastImageType_ = IMAGE_TYPE_OBJECT;
      }
    }

    // 画像(Embed)からサイズを取得
    List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
    // Embedded pictures take their size from a:ext in EMUs, converted to twips; a picture starting
    // a new row also adds its a:off y offset.
    if (pictlist == null || pictlist.size() == 0) {
      return result;
    }
    if (result == null) {
      result = new Dimension(0, 0);
    }
    // 画像毎にループして縦・横サイズを合算する。
    Iterator<XWPFPicture> piter = pictlist.iterator();
    while (piter.hasNext()) {
      XWPFPicture nowpict = piter.next();
      infostr = nowpict.getCTPicture().toString();
      keypos = infostr.indexOf("pic:spPr ");
      if (keypos < 0) {
        // サイズの取れない画像
        continue;
      }
      infostr = infostr.substring(keypos);
      long offx = -1;
      long offy = -1;
      long width = -1;
      long height = -1;
      keypos = infostr.indexOf("a:off ");
      if (keypos < 0) {
        // サイズの取れない画像
        continue;
      }
      // 画像位置情報からオフセット位置を取得
      String offsetstr = infostr.substring(keypos + 6);
      int endpos = offsetstr.indexOf("/>");
      if (endpos > 0) {
        offsetstr = offsetstr.substring(0, endpos);
      }
      String[] offparts = offsetstr.split(" ");
      for (int i = 0; i < offparts.length; ++i) {
        keypos = offparts[i].indexOf("x=");
        if (keypos >= 0) {
          String offval = offparts[i].substring(3, offparts[i].length() - 1);
          try {
            offx = Integer.parseInt(offval);
          } catch (Exception de) {
          }
        }
        keypos = offparts[i].indexOf("y=");
        if (keypos >= 0) {
          String offval = offparts[i].substring(3, offparts[i].length() - 1);
          try {
            offy = Integer.parseInt(offval);
          } catch (Exception de) {
          }
        }
      }

      keypos = infostr.indexOf("a:ext ");
      if (keypos < 0) {
        // サイズの取れない画像
        continue;
      }
      // 画像位置情報からサイズを取得
      String sizestr = infostr.substring(keypos + 6);
      endpos = sizestr.indexOf("/>");
      if (endpos > 0) {
        sizestr = sizestr.substring(0, endpos);
      }
      String[] sizeparts = sizestr.split(" ");
      for (int i = 0; i < sizeparts.length; ++i) {
        keypos = sizeparts[i].indexOf("cx=");
        if (keypos >= 0) {
          String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
          try {
            width = Integer.parseInt(sizeval);
          } catch (Exception de) {
          }
        }
        keypos = sizeparts[i].indexOf("cy=");
        if (keypos >= 0) {
          String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
          try {
            height = Integer.parseInt(sizeval);
          } catch (Exception de) {
          }
        }
      }

      if (width > 0 && height > 0) {
        width = changeEMUsToPageUnit(width);
        height = changeEMUsToPageUnit(height);

        if (result == null || (result.width == 0 && result.height == 0)) {
          result = new Dimension((int) width, (int) height);
          usewidth = width;
          lastheight = height;
        } else {
          // 挿入可能サイズチェック
          if (usewidth + width < maxwidth) {
            usewidth += width;
            // 縦サイズの変更チェック
            if (lastheight < height) {
              result.height += height - lastheight;
              lastheight = height;
            }
          } else {
            // 改行
            usewidth = width;
            lastheight = height;
            result.height += height;
            if (offy > 0) {
              result.height += offy;
            }
          }
        }
        lastImageType_ = IMAGE_TYPE_EMBED;
      }
    }
    return result;
  }

  /**
   * 画像占有領域追加メソッド
   * @param nowinfo 画像情報
   * @param maxwidth 現在の最大文字行間横サイズ
   * @param sizeinfo 画像サイズ
   */
  private void addImageEffectArea(String nowinfo, int maxwidth, String sizeinfo) {
    // Records the area a wrapped, anchored image covers, in twips. Square wrapping adds its
    // distances, and through or tight wrapping adds the polygon extent. The position comes from
    // simplePos or alignment. Only a wrapSquare element sets wrapkey, and only then is a rectangle
    // added.
    Dimension findsize = getImageSize(sizeinfo);
    int imageposX = 0;
    int imageposY = 0;
    // サイズの取れた画像のみ処理する。
    if (findsize.width > 0 && findsize.height > 0) {
      int keypos;
      keypos = nowinfo.indexOf("wp:wrapSquare");
      String wrapkey = null;
      int tdist = -1;
      int bdist = -1;
      int ldist = -1;
      int rdist = -1;
      if (keypos > 0) {
        String areastr = nowinfo.substring(keypos);
        int endpos = areastr.indexOf("/>");
        if (endpos > 0) {
          areastr = areastr.substring(0, endpos);
          String[] parts = areastr.split(" ");
          wrapkey = "bothSides";
          for (int pi = 1; pi < parts.length; ++pi) {
            if (parts[pi].startsWith("wrapText")) {
              // Skips the attribute name and opening quote, leaving the wrap side.
              wrapkey = parts[pi].substring(10, parts[pi].length() - 1);
            } else if (parts[pi].startsWith("distT")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                tdist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            } else if (parts[pi].startsWith("distB")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                bdist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            } else if (parts[pi].startsWith("distL")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                ldist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            } else if (parts[pi].startsWith("distR")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                rdist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            }
          }
        }
      } else {
        keypos = nowinfo.indexOf("wp:wrapThrough");
        String areastr = null;
        if (keypos > 0) {
          String wrapstr = nowinfo.substring(keypos);
          int endpos = wrapstr.indexOf("</wp:wrapThrough>");
          if (endpos > 0) {
            wrapstr = wrapstr.substring(0, endpos);
            keypos = wrapstr.indexOf("wp:wrapPolygon");
            if (keypos > 0) {
              wrapstr = wrapstr.substring(keypos);
              endpos = wrapstr.indexOf("</wp:wrapPolygon>");
              if (endpos > 0) {
                areastr = wrapstr.substring(0, endpos);
              }
            }
          }
        } else {
          keypos = nowinfo.indexOf("wp:wrapTight");
          if (keypos > 0) {
            String wrapstr = nowinfo.substring(keypos);
            int endpos = wrapstr.indexOf("</wp:wrapTight>");
            if (endpos > 0) {
              wrapstr = wrapstr.substring(0, endpos);
              keypos = wrapstr.indexOf("wp:wrapPolygon");
              if (keypos > 0) {
                wrapstr = wrapstr.substring(keypos);
                endpos = wrapstr.indexOf("</wp:wrapPolygon>");
                if (endpos > 0) {
                  areastr = wrapstr.substring(0, endpos);
                }
              }
            }
          }
        }
        if (areastr != null) {
          Rectangle wrapPolygon = getPolygon(areastr);
          imageposX += wrapPolygon.x;
          imageposY += wrapPolygon.y;
          findsize.width += wrapPolygon.width;
          findsize.height += wrapPolygon.height;
        }
      }
      if (wrapkey != null) {
        // 周囲の余白をページ単位に変換してサイズに加算
        tdist = (int) changeEMUsToPageUnit(tdist);
        bdist = (int) changeEMUsToPageUnit(bdist);
        ldist = (int) changeEMUsToPageUnit(ldist);
        rdist = (int) changeEMUsToPageUnit(rdist);
        findsize.width += ldist + rdist;
        findsize.height += tdist + bdist;

        int lpos = 0;
        int tpos = 0;
        // With simplePos enabled, the simple position's x and y replace the alignment-based
        // position.
        if (nowinfo.indexOf("simplepos=\"1\"") > 0) {
          keypos = nowinfo.indexOf("wp:simplePos");
          if (keypos > 0) {
            String partsstr = nowinfo.substring(keypos);
            int endpos = partsstr.indexOf("/>");
            if (endpos > 0) {
              partsstr = partsstr.substring(0, endpos);
              int[] parsevals = getXYval(partsstr);
              if (parsevals.length == 3 && parsevals[0] == 2) {
                lpos = parsevals[1];
                tpos = parsevals[2];
              }
            }
          }
        } else {
          boolean relFromPageH = false;
          keypos = nowinfo.indexOf("wp:positionH");
          if (keypos > 0) {
            String partsstr = nowinfo.substring(keypos);
            int endpos = partsstr.indexOf("</wp:positionH>");
            if (endpos > 0) {
              partsstr = partsstr.substring(0, endpos);
              if (partsstr.contains("relativeFrom=\"page")) {
                relFromPageH = true;
              }
              keypos = partsstr.indexOf("wp:align");
              if (keypos > 0) {
                partsstr = partsstr.substring(keypos + 9);
                if (partsstr.startsWith("left")) {
                  lpos = 0;
                } else if (partsstr.startsWith("right")) {
                  // Right alignment puts the image against the right edge of maxwidth; center
                  // splits the free width.
                  lpos = maxwidth - findsize.width;
                } else if (partsstr.startsWith("center")) {
                  lpos = (maxwidth - findsize.width) / 2;
                }
              }
            }
          }
        }
        keypos = nowinfo.indexOf("wp:positionV");
        if (keypos > 0) {
          boolean relFromPageV = false;
          String partsstr = nowinfo.substring(keypos);
          int endpos = partsstr.indexOf("</wp:positionV>");
          if (endpos > 0) {
            partsstr = partsstr.substring(0, endpos);
            if (partsstr.contains("relativeFrom=\"page")) {
              relFromPageV = true;
            }
            keypos = partsstr.indexOf("wp:align");
            if (keypos > 0) {
              partsstr = partsstr.substring(keypos + 9);
              if (partsstr.startsWith("top")) {
                if (relFromPageV) {
                  tpos = 0;
                } else {
                  tpos = currentYPosition_;
                }
              } else if (partsstr.startsWith("bottom")) {
                tpos = pageHeight_ - findsize.height;
              } else if (partsstr.startsWith("center")) {
                tpos = (maxwidth - findsize.width) / 2;
                if (relFromPageV) {
                  tpos = (pageHeight_ - findsize.height) / 2;
                } else {
                  // Centered relative to text, the image sits midway in the space left below the
                  // current position.
                  tpos = currentYPosition_ + (pageHeight_ - currentYPosition_ - findsize.height) / 2;
                }
              }
            }
          }
        }
        lpos += imageposX;
        tpos += imageposY;

        // 折り返し種別ごとに占有領域を登録する。
        switch (wrapkey) {
          case "bothSides":
            {
              imageEffectArea_.add(new Rectangle(lpos, tpos, findsize.width, findsize.height));
              break;
            }
          case "left":
            // 画像の右側を指定
            imageEffectArea_.add(new Rectangle(lpos, tpos, maxwidth - lpos, findsize.height));
            break;
          case "right":
            // 画像の左側を指定
            imageEffectArea_.add(new Rectangle(0, tpos, lpos + findsize.width, findsize.height));
            break;
          case "largest":
            // 両側の大きい方指定
            if (lpos >= maxwidth - (lpos + findsize.width)) {
              // 画像の右側を指定
              imageEffectArea_.add(new Rectangle(lpos, tpos, maxwidth - lpos, findsize.height));
            } else {
              // 画像の左側を指定
              imageEffectArea_.add(new Rectangle(0, tpos, lpos + findsize.width, findsize.height));
            }
            break;
        }
      }
    }
  }

  /**
   * 画像折り返し領域取得メソッド
   * @param areastr 折り返し領域導出情報
   * @return　折り返し領域
   */
  private Rectangle getPolygon(String areastr) {
    // Bounding box of a wrap polygon from its start point and its first two lineTo points. Width
    // and height come from the first lineTo magnitudes, filled from the second when zero; negative
    // values shift the origin.
    Rectangle result = new Rectangle(0, 0, 0, 0);
    int keypos;
    keypos = areastr.indexOf("wp:start");
    if (keypos <= 0) {
      return result;
    }
    String ststr = areastr.substring(keypos + 9);
    int endpos = ststr.indexOf("/>");
    if (endpos <= 0) {
      return result;
    }
    ststr = ststr.substring(0, endpos);
    int[] vals = getXYval(ststr);
    if (vals.length == 3 && vals[0] == 2) {
      result.x = vals[1];
      result.y = vals[2];
    } else {
      return result;
    }
    String reststr = areastr.substring(keypos + 9 + endpos + 2);
    keypos = reststr.indexOf("wp:lineTo");
    if (keypos <= 0) {
      return result;
    }
    ststr = reststr.substring(keypos + 9);
    endpos = ststr.indexOf("/>");
    if (endpos <= 0) {
      return result;
    }
    ststr = ststr.substring(0, endpos);
    reststr = reststr.substring(keypos + 9 + endpos + 2);
    vals = getXYval(ststr);
    if (vals.length == 3 && vals[0] == 2) {
      result.width = Math.abs(vals[1]);
      result.height = Math.abs(vals[2]);
      if (vals[1] < 0) {
        result.x -= vals[1];
      }
      if (vals[2] < 0) {
        result.y -= vals[2];
      }
    } else {
      return result;
    }
    keypos = reststr.indexOf("wp:lineTo");
    if (keypos <= 0) {
      return result;
    }
    ststr = reststr.substring(keypos + 9);
    endpos = ststr.indexOf("/>");
    if (endpos <= 0) {
      return result;
    }
    ststr = ststr.substring(0, endpos);
    vals = getXYval(ststr);
    if (vals.length == 3 && vals[0] == 2) {
      if (result.width == 0) {
        result.width = Math.abs(vals[1]);
        if (vals[1] < 0) {
          result.x -= vals[1];
        }
      }
      if (result.height == 0) {
        result.height = Math.abs(vals[2]);
        if (vals[2] < 0) {
          result.y -= vals[2];
        }
      }
    } else {
      return result;
    }
    return result;
  }



	//x="0.5cm" などの文字列から値を取り出す（戻り値：[0]は見つかった値の数，[1]がｘ，[2]がｙ，見つからなければ−１）
	private int[] getXYval(String basestr){
		// Needs at least two space-separated parts. For example x="914400" y="0" gives [2, 1440,
		// 0] after unit conversion.
		int[] result = new int[3];
		result[0] = 0;
		result[1] = -1;
		result[2] = -1;

		String[] parts = basestr.split(" ");
		if(parts.length < 2)
			return result;
		for(int i=0; i<parts.length; i++){
			if(parts[i].startsWith("x=")){
				String valpart = parts[i].substring(3, parts[i].length() - 1);
				String unitval = "";
				if(valpart.endsWith("in")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "in";
				}else if(valpart.endsWith("mm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "mm";
				}
				else if(valpart.endsWith("cm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "cm";
				}
				result[1] = changeXYValScale(valpart, unitval);
				result[0] ++;
			}else if(parts[i].startsWith("y=")){
				String valpart = parts[i].substring(3, parts[i].length() - 1);
				String unitval = "";
				if(valpart.endsWith("in")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "in";
				}else if(valpart.endsWith("mm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "mm";
				}
				else if(valpart.endsWith("cm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "cm";
				}
				result[2] = changeXYValScale(valpart, unitval);
				result[0] ++;
			}
		}
		return result;
	}

	//xy値を修正（twip単位に，今のところmm,cm,inだけ。数値にできなければ０）
	private int changeXYValScale(String baseval, String unit){
		// The number is read as EMUs and converted to twips, then scaled by the unit. 914400
		// without a unit gives 1440; a decimal such as 0.5 does not parse and gives 0.
		int retval = 0;
		try{
			retval = (int)changeEMUsToPageUnit(Long.parseLong(baseval));
			if(unit.equals("in")){
				retval *= 1440;
			}else if(unit.equals("mm")){
				retval = (int)(retval * 1440 / 25.4);
			}
			else if(unit.equals("cm")){
				retval = (int)(retval * 1440 / 2.54);
			}
		}catch(Exception e){

		}
		return retval;
	}
	
	
	//style文字列のwidth・heightの値をscaleinfoに入れ，それぞれの単位コードを返す（−１は指定なし）
	private int[] getImageSize(String nowval, Point2D scaleinfo) {

	    // Unit codes: 1 in, 4 cm, 3 mm, 2 pt, 5 %, with em sharing 3, ex sharing 4 and px sharing
	    // 2; -1 when no known suffix. Index 0 is the width's unit and 1 the height's. For example
	    // "width:2in;height:1in" gives 2 and 1 with units [1, 1].
	    int[] scaleunit = new int[2];
	    scaleunit[0] = -1;
	    scaleunit[1] = -1;
	    String[] parts = nowval.split(";");
	    for (int k = 0; k < parts.length; k++) {
	        if (parts[k].startsWith("width")) {
	            String wval = parts[k].substring(6);
	            if (wval.endsWith("in")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 1;
	            } else if (wval.endsWith("cm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 4;
	            } else if (wval.endsWith("mm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 3;
	            } else if (wval.endsWith("pt")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 2;
	            } else if (wval.endsWith("em")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 3;
	            } else if (wval.endsWith("ex")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 4;
	            } else if (wval.endsWith("px")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 2;
	            } else if (wval.endsWith("%")) {
	                wval = wval.substring(0, wval.length() - 1);
	                scaleunit[0] = 5;
	            }
	            try {
	                ((Point2D.Float) scaleinfo).x = Float.parseFloat(wval);
	            } catch (Exception e) {
	            }

	        }
	        if (parts[k].startsWith("height")) {
	            String wval = parts[k].substring(7);
	            if (wval.endsWith("in")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 1;
	            } else if (wval.endsWith("cm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 4;
	            } else if (wval.endsWith("mm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 3;
	            } else if (wval.endsWith("pt")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 2;
	            } else if (wval.endsWith("em")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 3;
	            } else if (wval.endsWith("ex")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 4;
	            } else if (wval.endsWith("px")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 2;
	            } else if (wval.endsWith("%")) {
	                wval = wval.substring(0, wval.length() - 1);
	                scaleunit[1] = 5;
	            }
	            try {
	                ((Point2D.Float) scaleinfo).y = Float.parseFloat(wval);
	            } catch (Exception e) {
	            }
	        }
	    }
	    return scaleunit;
	}

	//段落にある図のサイズ（アンカーは使わない）
	public Dimension getImageSize(XWPFParagraph paragraph, int maxwidth) {
	    // Embedded pictures count only from runs containing an inline drawing.
	    return(getImageSize(paragraph, maxwidth, false));
	}




    /**
     * Paragraph version of the run-level sizer: sums drawings of all non-deleted runs with the
     * same row packing, restarting after a run with an explicit break, so only images after the
     * last break count. Drawings allowing overlap merge by maximum width and height. The returned
     * width is the last row's used width.
     */
    public Dimension getImageSize(XWPFParagraph paragraph, int maxwidth, boolean useAnchor) {

        Dimension result = null;
        Iterator<XWPFRun> riter = paragraph.getRuns().iterator();

        long usewidth = 0;
        long lastheight = 0;
        boolean canoverlap = false;

        int findnum = 0;

        while (riter.hasNext()) {
            XWPFRun nowrun = riter.next();
            // 削除済みのランを除外する。
            if (isDeletedRun(nowrun)) continue;

            String infostr = nowrun.getCTR().toString();

            // 以前のイメージ画像が存在した場合はクリア
            if(hasPageTag(infostr)){
                result = null;
                usewidth = 0;
                lastheight = 0;
            }

            // mc:Choice形式のフローティング配置イメージに対応。
            String gokanstr = infostr;
            int keypos = gokanstr.indexOf("mc:Choice");
            while (keypos > 0) {
                gokanstr = gokanstr.substring(keypos);

                keypos = gokanstr.indexOf("</mc:Choice>");
                if (keypos < 0) {
                    break;
                } else {
                    // A complete choice block makes the result non-null even when no size is
                    // found, so callers may receive 0×0.
                    if (result == null)
                        result = new Dimension(0, 0);
                 }

                String nowinfo = gokanstr.substring(0, keypos);
                gokanstr = gokanstr.substring(keypos + 12);

                keypos = nowinfo.indexOf("w:drawing");
                if (keypos >= 0) {
                    nowinfo = nowinfo.substring(keypos);

                    keypos = nowinfo.indexOf(">");
                    if (keypos < 0) {
                        break;
                    } else {
                        nowinfo = nowinfo.substring(keypos + 1).trim();
                    }
                }

                int topMgn = 0;
                String sizeinfo = null;
                keypos = nowinfo.indexOf("wp:inline");
                if (keypos >= 0 && keypos < 10) {
                    sizeinfo = nowinfo.substring(keypos + 9);

                    if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN)
                        lastImageAnchor_ = IMAGE_ANCHOR_LINE;
                } else {
                    keypos = nowinfo.indexOf("wp:anchor");
                    if (keypos > 0) {
                        int endpos = nowinfo.indexOf("/wp:anchor", keypos);
                        if (endpos > 0) {
                            nowinfo = nowinfo.substring(keypos + 10, endpos);

                            boolean isWrap = true;
                            if (nowinfo.indexOf("wp:wrapNone") >= 0) {
                                // 折り返しなしの画像は位置の計算対象外
                                isWrap = false;
                            }

                            // 位置の取得
                            keypos = nowinfo.indexOf("wp:positionV");
                            if (keypos >= 0 && isWrap) {
                                String posinfo = nowinfo.substring(keypos + 13);

                                String workstr = nowinfo.substring(keypos + 13);

                                keypos = posinfo.indexOf("relativeFrom=");
                                if (keypos >= 0) {
                                    posinfo = posinfo.substring(keypos + 14);

                                    if (posinfo.startsWith("line")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN)
                                            lastImageAnchor_ = IMAGE_ANCHOR_LINE;
                                    } else if (posinfo.startsWith("paragraph")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN)
                                            lastImageAnchor_ = IMAGE_ANCHOR_PARAGRAPH;
                                    }
                                }
                                // フローティングのオブジェクトの上に余白がある場合に加算する。
                                int endkeypos = workstr.indexOf("</wp:positionV");
                                if (endkeypos > 0 && isTableParsing_) {
                                    workstr = workstr.substring(0, endkeypos);
                                    keypos = workstr.indexOf("wp:posOffset");
                                    if (keypos > 0) {
                                        endkeypos = workstr.indexOf("</wp:posOffset");
                                        if (endkeypos > 0) {
                                            String valstr = workstr.substring(keypos + 13, endkeypos);
                                            try {
                                                topMgn = (int) changeEMUsToPageUnit(Long.parseLong(valstr));
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }

                            if (sizeinfo != null) {
                                // anchorが段落ベースの場合は常に重なって表示されるので、ここで重なり判定
                                keypos = nowinfo.indexOf(">");
                                if (keypos > 0) {
                                    String tmpinfo = nowinfo.substring(0, keypos);
                                    String[] parts = tmpinfo.split(" ");
                                    for (int i = 0; i < parts.length; i ++) {
                                        if (parts[i].startsWith("allowOverlap")) {
                                            // Skips the attribute name and opening quote, leaving
                                            // the value.
                                            String valstr = parts[i].substring(14, parts[i].length() - 1);
                                            if (valstr.equals("1")) {
                                                canoverlap = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (sizeinfo != null) {
                    // サイズの取得
                    Dimension findsize = getImageSize(sizeinfo);
                    if (findsize.width > 0 && findsize.height > 0) {
                        // 余白を加算
                        findsize.height += topMgn;
                        findnum ++;
                        if (result == null || result.width == 0 && result.height == 0) {
                            result = new Dimension(findsize.width, findsize.height);
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                        }else if (canoverlap) {
                            if (result.width < findsize.width) result.width = findsize.width;
                            if (result.height < findsize.height) result.height = findsize.height;
                        } else if (usewidth + findsize.width < maxwidth) {
                            usewidth += findsize.width;
                            if (lastheight < findsize.height) {
                                result.height += findsize.height - lastheight;
                                lastheight = findsize.height;
                            }
                        } else {
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                            result.height += findsize.height;
                        }
                    }
                }
                keypos = gokanstr.indexOf("mc:Choice");
            }

            // mc:AlternateContent形式で、AWT形式の画像保存があるものの処理を行う
            // 一応、w:drawingを取り出すとmc:AlternateContentの中の要素は取れるが、
            // Java上の処理負荷が高いので、該当部分を除外する。
            StringBuilder builder = new StringBuilder();
            while ((keypos = infostr.indexOf("mc:AlternateContent")) > 0) {
                int endpos = infostr.indexOf("/mc:AlternateContent");

                builder.append(infostr.substring(0, keypos));
                infostr = infostr.substring(endpos + 21);
            }
            builder.append(infostr);
            infostr = builder.toString();

            // A drawing outside alternate content is measured only while nothing was found, or
            // when overlap is allowed, so it is not added twice.
            if (canoverlap || findnum == 0) {
                String nowinfo = null;
                keypos = infostr.indexOf("<w:drawing>");
                if (keypos > 0) {
                    gokanstr = infostr.substring(keypos);
                    keypos = gokanstr.indexOf("</w:drawing>");
                    if (keypos > 0) {
                        nowinfo = gokanstr.substring(0, keypos);
                    }
                }

                int topMgn = 0;
                String sizeinfo = null;
                if (nowinfo != null) {
                    keypos = nowinfo.indexOf("wp:anchor");
                    if (keypos > 0) {
                        int endpos = nowinfo.indexOf("/wp:anchor", keypos);
                        if (endpos > 0) {
                            nowinfo = nowinfo.substring(keypos + 10, endpos);

                            boolean isWrap = true;
                            if (nowinfo.indexOf("wp:wrapNone") >= 0) {
                                // 折り返しなしの画像は位置の計算対象外
                                isWrap = false;
                            }

                            // 位置の取得
                            keypos = nowinfo.indexOf("wp:positionV");
                            if (keypos >= 0 && isWrap) {
                                String posinfo = nowinfo.substring(keypos + 13);

                                String workstr = nowinfo.substring(keypos + 13);

                                keypos = posinfo.indexOf("relativeFrom=");
                                if (keypos >= 0) {
                                    posinfo = posinfo.substring(keypos + 14);

                                    if (posinfo.startsWith("line")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN)
                                            lastImageAnchor_ = IMAGE_ANCHOR_LINE;
                                    } else if (posinfo.startsWith("paragraph")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN)
                                            lastImageAnchor_ = IMAGE_ANCHOR_PARAGRAPH;
                                    }
                                }

                                // フローティングのオブジェクトの上に余白がある場合に加算する。
                                int endkeypos = workstr.indexOf("</wp:positionV");
                                if (endkeypos > 0 && isTableParsing_) {
                                    workstr = workstr.substring(0, endkeypos);
                                    keypos = workstr.indexOf("wp:posOffset");
                                    if (keypos > 0) {
                                        endkeypos = workstr.indexOf("</wp:posOffset");
                                        if (endkeypos > 0) {
                                            String valstr = workstr.substring(keypos + 13, endkeypos);
                                            try {
                                                topMgn = (int) changeEMUsToPageUnit(Long.parseLong(valstr));
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }

                            if (sizeinfo != null) {
                                // anchorが段落ベースの場合は常に重なって表示されるので、ここで重なり判定
                                keypos = nowinfo.indexOf(">");
                                if (keypos > 0) {
                                    String tmpinfo = nowinfo.substring(0, keypos);
                                    String[] parts = tmpinfo.split(" ");
                                    for (int i = 0; i < parts.length; i ++) {
                                        if (parts[i].startsWith("allowOverlap")) {
                                            String valstr = parts[i].substring(14, parts[i].length() - 1);
                                            if (valstr.equals("1")) {
                                                canoverlap = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (sizeinfo != null) {
                    // サイズの取得
                    Dimension findsize = getImageSize(sizeinfo);
                    if (findsize.width > 0 && findsize.height > 0) {
                        // 余白を加算
                        findsize.height += topMgn;
                        if (result == null || result.width == 0 && result.height == 0) {
                            result = new Dimension(findsize.width, findsize.height);
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                        }else if (canoverlap) {
                            if (result.width < findsize.width) result.width = findsize.width;
                            if (result.height < findsize.height) result.height = findsize.height;
                        } else if (usewidth + findsize.width < maxwidth) {
                            usewidth += findsize.width;
                            if (lastheight < findsize.height) {
                                result.height += findsize.height - lastheight;
                                lastheight = findsize.height;
                            }
                        } else {
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                            result.height += findsize.height;
                        }
                    }
                }
            }

            keypos = infostr.indexOf("w:object ");
            int keylen = 9;
            if (keypos < 0){
                keypos = infostr.indexOf("w:pict");
                keylen = 6;
            }
            if (keypos > 0) {
                // 埋め込みオブジェクト(w:object / w:pict)の画像サイズ取得
                long width = -1;
                long height = -1;
                infostr = infostr.substring(keypos + keylen);
                int endpos = infostr.indexOf(">");
                if (endpos > 0) {
                    infostr = infostr.substring(0, endpos);
                }
                String[] sizeparts = infostr.split(" ");
                for (int i = 0; i < sizeparts.length; i ++) {
                    keypos = sizeparts[i].indexOf("w:dxaOrig=");
                    if (keypos >= 0) {
                        String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
                        try {
                            width = (long) Integer.parseInt(nowval);
                        } catch (Exception e) {
                        }
                    }
                    keypos = sizeparts[i].indexOf("w:dyaOrig=");
                    if (keypos >= 0) {
                        String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
                        try {
                            height = (long) Integer.parseInt(nowval);
                        } catch (Exception e) {
                        }
                    }
                }
                double scalewidth = -1;
                double scaleheight = -1;
                int[] scaleunit = null;
                infostr = nowrun.getCTR().toString();
                keypos = infostr.indexOf("v:shape ");
                if (keypos > 0) {
                    infostr = infostr.substring(keypos + 8);
                    endpos = infostr.indexOf(">");
                    if (endpos > 0) {
                        infostr = infostr.substring(0, endpos);
                    }
                    String[] styleparts = infostr.split(" ");
                    for (int i = 0; i < styleparts.length; i ++) {
                        if (styleparts[i].startsWith("style=")) {
                            String nowval = styleparts[i].substring(7, styleparts[i].length() - 1);
                            Point2D.Float scaleinfo = new Point2D.Float();
                            scaleunit = getImageSize(nowval, scaleinfo);
                            scalewidth = scaleinfo.x;
                            scaleheight = scaleinfo.y;
                            if (nowval.contains("position:absolute")) {
                                scalewidth = -1;
                                scaleheight = -1;
                            }
                        }
                    }
                    // The same unit conversion as the run-level sizer, with percent (code 7) taken
                    // against the page size.
                    if (scalewidth > 0) {
                        switch (scaleunit[1]) {
                            case -1:
                            case 5:
                            case 6:
                                break;
                            case 1:
                                width = (int) (scalewidth * 1440d);
                                height = (int) (scaleheight * 1440d);
                                break;
                            case 3:
                                width = (int) (scalewidth / 25.4d * 1440d);
                                height = (int) (scaleheight / 25.4d * 1440d);
                                break;
                            case 4:
                                width = (int) (scalewidth / 2.54d * 1440d);
                                height = (int) (scaleheight / 2.54d * 1440d);
                                break;
                            case 7:
                                width = (int) (pageWidth_ * scalewidth / 100d);
                                height = (int) (pageHeight_ * scaleheight / 100d);
                                break;
                            default:
                                // その他の単位はポイントとして処理
                                width = (int) (scalewidth / 72d * 1440d);
                                height = (int) (scaleheight / 72d * 1440d);
                                break;
                        }
                    }
                }
                if(width > 0 && height > 0) {
                    findnum ++;
                    if (result == null) {
                        result = new Dimension((int) width, (int) height);
                        usewidth = width;
                        lastheight = height;
                    } else if (usewidth + width < maxwidth) {
                        usewidth += width;
                        if (lastheight < height) {
                            result.height += height - lastheight;
                            lastheight = height;
                        }
                    } else {
                        usewidth = width;
                        lastheight = height;
                        result.height += height;
                    }
                    // イメージも持つ場合はイメージタイプ更新
                    if (lastImageAnchor_ == IMAGE_ANCHOR_UNKNOWN)
                        lastImageType_ = IMAGE_TYPE_OBJECT;
                }
            }

            infostr = nowrun.getCTR().toString();

            // Without useAnchor, runs lacking an inline drawing contribute no embedded pictures.
            if(!useAnchor) {
                keypos = infostr.indexOf("wp:inline");
                if(keypos < 0) {
                    // インライン形式でない場合は画像として扱わない
                    continue;
                }
            }

            List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

            if (pictlist == null || pictlist.size() == 0) continue;

            if (result == null)
                result = new Dimension(0, 0);
            Iterator<XWPFPicture> piter = pictlist.iterator();
            while (piter.hasNext()) {
                XWPFPicture nowpict = piter.next();
                infostr = nowpict.getCTPicture().toString();

                keypos = infostr.indexOf("pic:spPr ");
                if (keypos < 0) continue;
                infostr = infostr.substring(keypos);

                long offx = -1;
                long offy = -1;
                long width = -1;
                long height = -1;

                keypos = infostr.indexOf("a:off ");
                if (keypos < 0) continue;
                String offsetstr = infostr.substring(keypos + 6);
                int endpos = offsetstr.indexOf("/>");
                if (endpos > 0) {
                    offsetstr = offsetstr.substring(0, endpos);
                }
                String[] offparts = offsetstr.split(" ");
                for (int i = 0; i < offparts.length; i ++) {
                    keypos = offparts[i].indexOf("x=");
                    if (keypos >= 0) {
                        String offval = offparts[i].substring(3, offparts[i].length() - 1);
                        try {
                            offx = (long) Integer.parseInt(offval);
                        } catch (Exception e) {
                        }
                    }
                    keypos = offparts[i].indexOf("y=");
                    if (keypos >= 0) {
                        String offval = offparts[i].substring(3, offparts[i].length() - 1);
                        try {
                            offy = (long) Integer.parseInt(offval);
                        } catch (Exception e) {
                        }
                    }
                }

                keypos = infostr.indexOf("a:ext ");
                if (keypos < 0) continue;
                String sizestr = infostr.substring(keypos + 6);
                endpos = sizestr.indexOf("/>");
                if (endpos > 0) {
                    sizestr = sizestr.substring(0, endpos);
                }
                String[] sizeparts = sizestr.split(" ");
                for (int i = 0; i < sizeparts.length; i ++) {
                    keypos = sizeparts[i].indexOf("cx=");
                    if (keypos >= 0) {
                        String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                        try {
                            width = (long) Integer.parseInt(sizeval);
                        } catch (Exception e) {
                        }
                    }
                    keypos = sizeparts[i].indexOf("cy=");
                    if (keypos >= 0) {
                        String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                        try {
                            height = (long) Integer.parseInt(sizeval);
                        } catch (Exception e) {
                        }
                    }
                }
                if(width > 0 && height > 0) {
                    findnum ++;
                    // EMUをページ単位に変換
                    width = changeEMUsToPageUnit(width);
                    height = changeEMUsToPageUnit(height);

                    // Y方向の重なり計算
                    // 　※このイメージが段落に対して下にあっても上に来ても押し出し計算とする
                   if (result == null) {
                        result = new Dimension((int) width, (int) height);
                        usewidth = width;
                        lastheight = height;
                    } else if (usewidth + width < maxwidth) {
                        usewidth += width;
                        if (lastheight < height) {
                            result.height += height - lastheight;
                            lastheight = height;
                        }
                    } else {
                        usewidth = width;
                        lastheight = height;
                        result.height += height;

                        // Y方向のオフセットを加算
                        if (offy > 0) {
                            result.height += offy;
                        }
                    }
                }
            }
        }

        // The final width is the used width of the last row of images.
        if (usewidth > 0 && result != null) {
            result.width = (int) usewidth;
        }

        return result;
    }

    /**
     * Reads cx and cy of wp:extent, in EMUs, and converts them to twips; for example cx 914400
     * gives 1440. Missing values stay 0.
     */
    private Dimension getImageSize(String infostr) {
        Dimension result = new Dimension(0, 0);

        int keypos = infostr.indexOf("wp:extent ");
        if (keypos < 0) return result;

        infostr = infostr.substring(keypos + 10);
        keypos = infostr.indexOf("/>");
        if (keypos < 0) return result;
        infostr = infostr.substring(0, keypos);

        String[] sizeparts = infostr.split(" ");
        int width = 0;
        int height = 0;
        for (int i = 0; i < sizeparts.length; i ++) {
            keypos = sizeparts[i].indexOf("cx=");
            if (keypos >= 0) {
                String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                try {
                    result.width = (int) changeEMUsToPageUnit(Long.parseLong(sizeval));
                } catch (Exception e) {
                }
            }
            keypos = sizeparts[i].indexOf("cy=");
            if (keypos >= 0) {
                String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                try {
                    result.height = (int) changeEMUsToPageUnit(Long.parseLong(sizeval));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 914400 EMUs and 1440 twips both make one inch, so the value is scaled by 1440 / 914400;
     * 1828800 gives 2880. Integer division truncates.
     */
    private long changeEMUsToPageUnit(long baseval) {
        return ((baseval * 1440L) / 914400L);
    }

    /**
     * True for an anchored drawing that allows overlap and has no text wrapping;
     * parseCellParagraph then leaves its height out of the cell.
     */
    private boolean isOverwriteImage(XWPFRun nowrun) {

        boolean result = false;

        String infostr = nowrun.getCTR().toString();
        int keypos = infostr.indexOf("w:drawing");
        if (keypos <= 0) return result;

        infostr = infostr.substring(keypos);
        keypos = infostr.indexOf("<wp:anchor ");
        if (keypos <= 0) return result;

        infostr = infostr.substring(keypos);
        if (infostr.contains("allowOverlap=\"1\"")) {
            int endpos = infostr.indexOf("/wp:anchor");
            if (endpos > 0) {
                infostr = infostr.substring(keypos + 10, endpos);
                if (infostr.indexOf("wp:wrapNone") >= 0) {
                    // 画像を重ねているので、計算上は高さだけ考慮したい。
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * ヘッダー・フッターの高さを取得するために行うパースの内容
     * @param doc
     */
    private void parseHeaderFooter(XWPFDocument doc) {

        // Computes each header and footer part's content height and stores it both in the arrays,
        // in list order, and in headerFooterHeights_ keyed by the relationship id that section
        // properties reference.
        XWPFStyles styles = doc.getStyles();
        int headernum = doc.getHeaderList().size();
        headerHeights_ = new int[headernum];
        for(int i = 0; i < headerHeights_.length; i ++) {
            headerHeights_[i] = 0;
        }
        int idx = 0;
        for(Iterator<XWPFHeader> hiter = doc.getHeaderList().iterator(); hiter.hasNext(); ) {
            XWPFHeader nowheader = hiter.next();

            headerHeights_[idx] = getHeaderFooterSize(nowheader, styles);

            String rid = nowheader.getPackageRelationship().getId();
            headerFooterHeights_.put(rid, headerHeights_[idx]);

            idx ++;
        }

        int footernum = doc.getFooterList().size();
        footerHeights_ = new int[footernum];
        for(int i = 0; i < footerHeights_.length; i ++) {
            footerHeights_[i] = 0;
        }
        idx = 0;
        for(Iterator<XWPFFooter> fiter = doc.getFooterList().iterator(); fiter.hasNext(); ) {
            XWPFFooter nowfooter = fiter.next();

            String rid = nowfooter.getPackageRelationship().getId();

            footerHeights_[idx] = getHeaderFooterSize(nowfooter, styles);

            headerFooterHeights_.put(rid, footerHeights_[idx]);

            idx ++;
        }
    }

	

	
	

	/**
	 * Builds sectionInfos_ from each paragraph-level sectPr in document order, then the body-level
	 * sectPr as the last section. Failures while measuring headers and footers are ignored,
	 * leaving their heights out.
	 */
	private void extractSections(XWPFDocument doc) {
		try {
			parseHeaderFooter(doc);
		} catch (Exception e) {
		}

		Iterator<XWPFParagraph> piter = doc.getParagraphsIterator();
		while(piter.hasNext()) {
			XWPFParagraph nowpara = piter.next();
			String parainfo = nowpara.getCTP().toString();
			int keypos = parainfo.indexOf("w:sectPr ");
			if (keypos > 0) {
				String sectInfo = parainfo.substring(keypos);
				keypos = sectInfo.indexOf("/w:sectPr");
				if (keypos > 0) {
					sectInfo = sectInfo.substring(0, keypos);
					addSection(sectInfo);
				}
			}
		}
		CTBody body = doc.getDocument().getBody();
		CTSectPr sectPr = body.getSectPr();
		if (sectPr != null) {
			String sectInfo = sectPr.toString();
			addSection(sectInfo);
		}

		// 1) 最初に0以外か見つかったページ情報を保存
		// 2) 1)以降の0の場合、1)のデータに置換
		int defPitch = 0;
		int defType = 0;
		// Sections without a grid pitch take the pitch and type of the first section that has one;
		// if none has, they stay 0.
		Iterator<SectionInfo> dsiter = sectionInfos_.iterator();
		while (dsiter.hasNext()) {
			SectionInfo nowsect = dsiter.next();
			if (nowsect.linePitch_ > 0) {
				defPitch = nowsect.linePitch_;
				defType = nowsect.pitchType_;
				break;
			}
		}
		// defPitch == 0: すべて0
		dsiter = sectionInfos_.iterator();
		while (dsiter.hasNext()) {
			SectionInfo nowsect = dsiter.next();
			if (nowsect.linePitch_ == 0) {
				nowsect.linePitch_ = defPitch;
				nowsect.pitchType_ = defType;
			}
		}
		
		// changeSection increments first, so starting at -1 makes section 0 current; each later
		// section-ending paragraph advances by one.
		sectionNo_ = -1;
		changeSection();
	}
	
	/**
	 * Parses page size, margins, header and footer distances, grid pitch, header and footer
	 * relationship ids and columns from one sectPr's XML text, in twips, and appends a
	 * SectionInfo.
	 */
	private void addSection(String sectInfo) {
		int pageWidth = 0;
		int pageHeight = 0;
		int marginTop = 0;
		int marginBottom = 0;
		int marginLeft = 0;
		int marginRight = 0;
		int marginHeader = 0;
		int marginFooter = 0;			
		int sizepos = sectInfo.lastIndexOf("w:pgSz ");
		if (sizepos > 0) {
			String sizepart = sectInfo.substring(sizepos + 7);
			int endpos = sizepart.indexOf("/>");
			if (endpos > 0) {
				sizepart = sizepart.substring(0, endpos);
			}
			String[] sizeparts = sizepart.split(" ");
			for (int i = 0; i < sizeparts.length; i++) {
				if (sizeparts[i].startsWith("w:w=")) {
					String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
					try {
						pageWidth = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:h=")) {
					String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
					try {
						pageHeight = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				}
			}
		}
		sizepos = sectInfo.lastIndexOf("w:pgMar ");
		if (sizepos > 0) {
			String sizepart = sectInfo.substring(sizepos + 8);
			int endpos = sizepart.indexOf("/>");
			if (endpos > 0) {
				sizepart = sizepart.substring(0, endpos);
			}
			String[] sizeparts = sizepart.split(" ");
			for (int i = 0; i < sizeparts.length; i++) {
				if (sizeparts[i].startsWith("w:top=")) {
					String nowval = sizeparts[i].substring(7, sizeparts[i].length() - 1);
					try {
						marginTop = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:right=")) {
					String nowval = sizeparts[i].substring(9, sizeparts[i].length() - 1);
					try {
						marginRight = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:left=")) {
					String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
					try {
						marginLeft = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:bottom=")) {
					String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
					try {
						marginBottom = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:header=")) {
					String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
					try {
						marginHeader = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:footer=")) {
					String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
					try {
						marginFooter = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				}
			}
		}
		
		int linePitch = getLinePitch(sectInfo);
		// getLinePitch packs type × 10000 plus pitch; 20360 means pitch 360 with type 2.
		int type = linePitch / 10000;

		String headers = "";
		String footers = "";
		String refinfo = sectInfo;
		// Header relationship ids are collected into a comma-separated list; footers are handled
		// the same way below.
		int keypos = refinfo.indexOf("w:headerReference ");
		while (keypos > 0) {
			refinfo = refinfo.substring(keypos + 18);
			keypos = refinfo.indexOf("/>");
			String nowref = refinfo.substring(0, keypos);
			String[] refparts = nowref.split(" ");
			for (int i = 0; i < refparts.length; i++) {
				if (refparts[i].startsWith("r:id=")) {
					String nowval = refparts[i].substring(6, refparts[i].length() - 1);
					if (headers.length() > 0) {
						headers += ",";
					}
					headers += nowval;
				}
			}
			refinfo = refinfo.substring(keypos + 2);
			keypos = refinfo.indexOf("w:headerReference ");
		}
		refinfo = sectInfo;
		keypos = refinfo.indexOf("w:footerReference ");
		while (keypos > 0) {
			refinfo = refinfo.substring(keypos + 18);
			keypos = refinfo.indexOf("/>");
			String nowref = refinfo.substring(0, keypos);
			String[] refparts = nowref.split(" ");
			for (int i = 0; i < refparts.length; i++) {
				if (refparts[i].startsWith("r:id=")) {
					String nowval = refparts[i].substring(6, refparts[i].length() - 1);
					if (footers.length() > 0) {
						footers += ",";
					}
					footers += nowval;
				}
			}
			refinfo = refinfo.substring(keypos + 2);
			keypos = refinfo.indexOf("w:footerReference ");
		}
		
		// The column count, default width and spacing come from the w:cols tag; explicit column
		// children, where present, override individual columns.
		keypos = sectInfo.indexOf("w:cols ");
		String colinfo = sectInfo.substring(keypos + 7);
		keypos = colinfo.indexOf("/>");
		int defaultcolwidth = 0;
		int defaultcolmargin = 0;
		String colhead = "";
		String subinfo = "";
		if (keypos > 0) {
			colhead = colinfo.substring(0, keypos);
		} else {
			keypos = colinfo.indexOf(">");
			colhead = colinfo.substring(0, keypos);
			int keypos2 = colinfo.indexOf("</w:cols>");
			if (keypos2 > 0) {
				subinfo = colinfo.substring(keypos + 2, keypos2);
			}
		}
		int colnum = 1;
		String[] colparts = colhead.split(" ");
		for (int i = 0; i < colparts.length; i++) {
			if (colparts[i].startsWith("w:num=")) {
				String value = colparts[i].substring(7, colparts[i].length() - 1);
				try {
					colnum = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			if (colparts[i].startsWith("w:w=")) {
				String value = colparts[i].substring(5, colparts[i].length() - 1);
				try {
					defaultcolwidth = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			if (colparts[i].startsWith("w:space=")) {
				String value = colparts[i].substring(9, colparts[i].length() - 1);
				try {
					defaultcolmargin = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
		}
		
		SectionInfo newsection = new SectionInfo(colnum, headers, footers);
		newsection.margin_.top = marginTop;
		newsection.margin_.left = marginLeft;
		newsection.margin_.right = marginRight;
		newsection.margin_.bottom = marginBottom;
		newsection.marginHeader_ = marginHeader;
		newsection.marginFooter_ = marginFooter;
		if (linePitch > 0) {
			newsection.linePitch_ = linePitch % 10000;
			newsection.pitchType_ = linePitch / 10000;
		}
		int setnum = 0;
		while ((keypos = subinfo.indexOf("<col ")) > 0) {
			subinfo = subinfo.substring(keypos);
			int keypos2 = subinfo.indexOf("/>");
			colparts = subinfo.substring(keypos + 5, keypos2).split(" ");
			int nowwidth = defaultcolwidth;
			int nowmgn = defaultcolmargin;
			for (int i = 0; i < colparts.length; i++) {
				if (colparts[i].startsWith("w:w=")) {
					String value = colparts[i].substring(5, colparts[i].length() - 1);
					try {
						nowwidth = Integer.parseInt(value);
					} catch (Exception e) {
					}
				}
				if (colparts[i].startsWith("w:space=")) {
					String value = colparts[i].substring(9, colparts[i].length() - 1);
					try {
						nowmgn = Integer.parseInt(value);
					} catch (Exception e) {
					}
				}
				newsection.colwidth_[setnum] = nowwidth;
				newsection.colmargins_[setnum] = nowmgn;
				setnum++;
			}
			
			subinfo = subinfo.substring(keypos2 + 2);
		}
		// Columns not given explicitly take the defaults.
		for (int i = setnum; i < colnum; i++) {
			newsection.colwidth_[i] = defaultcolwidth;
			newsection.colmargins_[i] = defaultcolmargin;
		}

		newsection.pageWidth_ = pageWidth;
		newsection.pageHeight_ = pageHeight;

		sectionInfos_.add(newsection);
	}
	
	/**
	 * Makes the next section current. Text width is page width minus the left and right margins.
	 * Usable height is page height minus, at the top, the larger of the top margin or header
	 * height plus header distance, and likewise at the bottom. Page 16838, top 1985, header 500 +
	 * 851: 1985 is used.
	 */
	private void changeSection() {
		sectionNo_++;
		
		// Past the last section nothing changes, and the previous settings stay in effect.
		if (sectionNo_ >= sectionInfos_.size())
			return;
		
		currentSection_ = sectionInfos_.get(sectionNo_);

		currentSectMaxColumn_ = currentSection_.columns_;
		currentSectColumn_ = 1;
		// Multi-column layout restarts from the position where the section begins.
		currentSectStartYPos_ = currentYPosition_;
		
		pageWidth_ = currentSection_.pageWidth_ - currentSection_.margin_.left - currentSection_.margin_.right;
		pageHeight_ = currentSection_.pageHeight_;
		
		String headers = currentSection_.headerIds_;

		// Sections without references of their own keep the empty literal from addSection, and
		// inherit the nearest earlier section's ids.
		if (currentSection_.headerIds_ == "") {
			for (int i = sectionNo_ - 1; i >= 0; i--) {
				SectionInfo prevSect = sectionInfos_.get(i);
				if (prevSect.headerIds_.length() > 0) {
					headers = prevSect.headerIds_;
					break;
				}
			}
		}
		
		int maxheader = 0;
		String[] idparts = headers.split(",");
		for (int i = 0; i < idparts.length; i++) {
			Integer nowheight = headerFooterHeights_.get(idparts[i]);
			if ((nowheight != null) && (maxheader < nowheight.intValue())) {
				maxheader = nowheight.intValue();
			}
		}		
		
		String footers = currentSection_.footerIds_;

		if (currentSection_.footerIds_ == "") {
			for (int i = sectionNo_ - 1; i >= 0; i--) {
				SectionInfo prevSect = sectionInfos_.get(i);
				if (prevSect.footerIds_.length() > 0) {
					footers = prevSect.footerIds_;
					break;
				}
			}
		}
		int maxfooter = 0;
		idparts = footers.split(",");
		for (int i = 0; i < idparts.length; i++) {
			Integer nowheight = headerFooterHeights_.get(idparts[i]);
			if ((nowheight != null) && (maxfooter < nowheight.intValue())) {
				maxfooter = nowheight.intValue();
			}
		}		
		maxheader += currentSection_.marginHeader_;
		maxfooter += currentSection_.marginFooter_;

		if (maxheader > currentSection_.margin_.top) {
			pageHeight_ -= maxheader;
		} else {
			pageHeight_ -= currentSection_.margin_.top;
		}
		if (maxfooter > currentSection_.margin_.bottom) {
			pageHeight_ -= maxfooter;
		} else {
			pageHeight_ -= currentSection_.margin_.bottom;
		}
		// For grid types 2 and 3, SectionInfo.getLinePitch returns usable height divided by the
		// pitch, otherwise the pitch; the result becomes both line pitches.
		if (currentSection_.linePitch_ > 0) {
			linePitch_ = currentSection_.getLinePitch(pageHeight_);
			sentenceLinePitch_ = linePitch_;
		}
	}
	
	/**
	 * Single-section setup from the body sectPr only: sets pageWidth_, defaultPageHeight_ and
	 * pageHeight_ less the first header and footer heights. Here sentenceLinePitch_ is three
	 * quarters of the grid pitch; for example 360 gives 270.
	 */
	private void parsePageSize(XWPFDocument doc) {
		CTBody body = doc.getDocument().getBody();
		CTSectPr sectPr = body.getSectPr();
		int pageWidth = 0;
		int pageHeight = 0;
		int marginTop = 0;
		int marginBottom = 0;
		int marginLeft = 0;
		int marginRight = 0;
		int marginHeader = 0;
		int marginFooter = 0;			
		if (sectPr != null) {
			String sectInfo = sectPr.toString();
			int sizepos = sectInfo.lastIndexOf("w:pgSz ");
			if (sizepos > 0) {
				String sizepart = sectInfo.substring(sizepos + 7);
				int endpos = sizepart.indexOf("/>");
				if (endpos > 0) {
					sizepart = sizepart.substring(0, endpos);
				}
				String[] sizeparts = sizepart.split(" ");
				for (int i = 0; i < sizeparts.length; i++) {
					if (sizeparts[i].startsWith("w:w=")) {
						String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
						try {
							pageWidth = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:h=")) {
						String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
						try {
							pageHeight = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					}
				}
			}
			sizepos = sectInfo.lastIndexOf("w:pgMar ");
			if (sizepos > 0) {
				String sizepart = sectInfo.substring(sizepos + 8);
				int endpos = sizepart.indexOf("/>");
				if (endpos > 0) {
					sizepart = sizepart.substring(0, endpos);
				}
				String[] sizeparts = sizepart.split(" ");
				for (int i = 0; i < sizeparts.length; i++) {
					if (sizeparts[i].startsWith("w:top=")) {
						String nowval = sizeparts[i].substring(7, sizeparts[i].length() - 1);
						try {
							marginTop = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:right=")) {
						String nowval = sizeparts[i].substring(9, sizeparts[i].length() - 1);
						try {
							marginRight = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:left=")) {
						String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
						try {
							marginLeft = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:bottom=")) {
						String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
						try {
							marginBottom = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:header=")) {
						String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
						try {
							marginHeader = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:footer=")) {
						String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
						try {
							marginFooter = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					}
				}
			}
			int linePitch = getLinePitch(sectInfo);
			if (linePitch > 0) {
				linePitch_ = linePitch % 10000;
				sentenceLinePitch_ = (int)((double)linePitch_ * 0.75);
			}

			int keypos = sectInfo.lastIndexOf("w:headerReference ");
			if (keypos > 0) {
				String footinfo = sectInfo.substring(keypos);
				keypos = footinfo.indexOf("/>");
				footinfo = footinfo.substring(0, keypos);
			}
			keypos = sectInfo.lastIndexOf("w:footerReference ");
			if (keypos > 0) {
				String footinfo = sectInfo.substring(keypos);
				keypos = footinfo.indexOf("/>");
				footinfo = footinfo.substring(0, keypos);
			}
		}
		pageWidth_ = pageWidth - marginLeft - marginRight;
		defaultPageHeight_ = pageHeight - marginTop - marginBottom;

		try {
			parseHeaderFooter(doc);
		} catch (Exception e) {
		}

		sectionNo_ = 0;
		pageHeight_ = defaultPageHeight_;

		if (headerHeights_ != null) {
			if ((headerHeights_.length > 0) && (headerHeights_[sectionNo_] > 0)) {
				pageHeight_ -= (headerHeights_[0] - 0);
			}
		}
		if (footerHeights_ != null) {
			if ((footerHeights_.length > 0) && (footerHeights_[sectionNo_] > 0)) {
				pageHeight_ -= (footerHeights_[0] - 0);
			}
		}
	}
	
	/**
	 * Document default fonts from w:rPrDefault in the styles part, east-Asian and ASCII, sized in
	 * half-points. Fixed 10 pt fallback fonts are used when absent.
	 */
	private void getDefaultFont(XWPFDocument doc) {
		String infostr = doc.getStyles().toString();
		int keypos = infostr.indexOf("w:rPrDefault");
		int keypos2 = infostr.indexOf("/w:rPrDefault");
		if ((keypos > 0) && (keypos2 > 0)) {
			infostr = infostr.substring(keypos, keypos2);
			// Ascii Default Font
			docDefaultAsciiFont_ = getFont(infostr, true);
			docDefaultJPNFont_ = getFont(infostr);
			if (docDefaultAsciiFont_ == null) {
				docDefaultAsciiFont_ = new Font("Century", Font.PLAIN, 10);
			}
			if (docDefaultJPNFont_ == null) {
				docDefaultJPNFont_ = new Font("ＭＳ Ｐ明朝", Font.PLAIN, 10);
			}
		} else {
			docDefaultAsciiFont_ = new Font("Century", Font.PLAIN, 10);
			docDefaultJPNFont_ = new Font("ＭＳ Ｐ明朝", Font.PLAIN, 10);
		}
	}
	
	/**
	 * Debug printout to standard output of a paragraph's break, footnote, text, run count, content
	 * controls and comment references.
	 */
	private void dumpParagraph(XWPFParagraph nowpara, XWPFStyles styles) {
		System.out.println(" Paragraph start " + " for line[" + lineCounter_ + "]");
		System.out.println("     Has PageBreak[" + nowpara.isPageBreak() + "] ");
		System.out.println("     Has Footnote[" + nowpara.getFootnoteText() + "]");
		System.out.println("     Has Text[" + nowpara.getText() + "]");
		System.out.println("     Has [" + nowpara.getIRuns().size() + "] IRuns");
		Iterator<IRunElement> iriter = nowpara.getIRuns().iterator();
		while(iriter.hasNext()) {
			IRunElement nowrun = iriter.next();
			if (nowrun instanceof XWPFSDT) {
				XWPFSDT sdt = (XWPFSDT) nowrun;
				System.out.println(" Find SDT title[" + sdt.getTitle() + "] tag[" + sdt.getTag() + "] text[" + sdt.getContent().getText() + "]");
				System.out.println(" Find SDT[" + sdt.getContent().getText() + "]");
				continue;
			} else if (nowrun instanceof XWPFRun) {
				XWPFRun run = (XWPFRun) nowrun;
				String infostr = run.getCTR().toString();
				int keypos = infostr.indexOf("w:commentReference");
				if (keypos > 0) {
					int endpos = infostr.indexOf("/>", keypos);
					String comminfo = infostr.substring(keypos, endpos);
					System.out.println(" This paragraph has comment[" + comminfo + "]");
				}
			}
		}
		System.out.println(" Paragraph end ");
	}

	
	
	
	/**
	 * Returns [indent, hanging] as Insets in twips. Left and right come from left/right or
	 * start/end, and Chars forms are hundredths of a character, using the width of one ideographic
	 * character. 200 with a 10 pixel character gives 200 × 200 / 100 = 400. Hanging is stored
	 * negative and firstLine positive; leftChars and hangingChars win over the plain forms.
	 */
	private ArrayList<Insets> getParagraphIndent(String infostr,Font parafont) {
		Insets result = new Insets(0,0,0,0);
		Insets hanging = new Insets(0,0,0,0);
		int keypos;
		ArrayList<Insets> reslist = new ArrayList<Insets>();
		reslist.add(result);
		reslist.add(hanging);
		
		// Only a w:ind after a paragraph properties tag is considered; otherwise both entries stay
		// zero.
		keypos = infostr.indexOf("w:pPr");
		if(keypos<=0)return reslist;
		keypos = infostr.indexOf("w:ind ");
		if(keypos<=0)return reslist;
		infostr = infostr.substring(keypos+6);
		keypos = infostr.indexOf("/>");
		if(keypos<=0)return reslist;
		
		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(parafont);
		int charwidth = metrics.stringWidth("日") * pixelUnit_;

		infostr = infostr.substring(0,keypos);
		String[] parts = infostr.split(" ");

		boolean findHang = false;
		boolean findHangChars = false;
		boolean findLeftChars = false;
		boolean findStartChars = false;
		for(int i=0;i<parts.length;i++) {
			
			if (parts[i].startsWith("w:top=")) {
				String valstr = parts[i].substring(7,parts[i].length()-1);
				try {
					result.top = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}

			if (parts[i].startsWith("w:bottom=")) {
				String valstr = parts[i].substring(10,parts[i].length()-1);
				try {
					result.bottom = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:left=") && !findLeftChars) {
				String valstr = parts[i].substring(8,parts[i].length()-1);
				try {
					result.left = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:leftChars=")) {
				String valstr = parts[i].substring(13,parts[i].length()-1);
				try {
					result.left = (Integer.parseInt(valstr)*charwidth)/100;
				}catch(Exception de) {
				}
				findLeftChars = true;
			}
			if (parts[i].startsWith("w:right=")) {
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try {
					result.right = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:start=") && !findStartChars) {
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try {
					result.left = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:startChars=")) {
				String valstr = parts[i].substring(14,parts[i].length()-1);
				try {
					result.left = (Integer.parseInt(valstr)*charwidth)/100;
				}catch(Exception de) {
				}
			}

			if (parts[i].startsWith("w:end=")) {
				String valstr = parts[i].substring(7,parts[i].length()-1);
				try {
					result.right = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:hanging=") && !findHangChars) {
				String valstr = parts[i].substring(11,parts[i].length()-1);
				try {
					hanging.left = -1*Integer.parseInt(valstr);
				}catch(Exception de) {
				}
				findHang = true;
			}
			if (parts[i].startsWith("w:hangingChars=")) {
				String valstr = parts[i].substring(16,parts[i].length()-1);
				try {
					hanging.left = -1*((Integer.parseInt(valstr)*charwidth)/100);
				}catch(Exception de) {
				}
				findHangChars = true;
			}

			if (parts[i].startsWith("w:firstLine=") && !findHang) {
				String valstr = parts[i].substring(13,parts[i].length()-1);
				try {
					hanging.left = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
		}
		return reslist;
	}
	
	/**
	 * Collects style ids from the styles XML in order and remembers the table style marked as
	 * default. A parse failure keeps whatever was collected up to that point.
	 */
	private void extractStyles(XWPFDocument doc){
		styleIds_ = new ArrayList<String>();
		defaultTblStyle_ = null;
		//スタイルのリストを取得
		try {
			String styleinfostr = doc.getStyle().toString();

			int keypos = styleinfostr.indexOf("<w:style ");
			while(keypos>=0) {
				int endpos = styleinfostr.indexOf("</w:style>");
				String stylestr = styleinfostr.substring(keypos,endpos);
				
				styleinfostr = styleinfostr.substring(endpos+10);
				keypos = styleinfostr.indexOf("<w:style ");
				
				endpos = stylestr.indexOf(">");
				String attrstr = stylestr.substring(8,endpos);
				
				String[] parts = attrstr.split(" ");
				String nowid = null;
				boolean isdefault = false;
				boolean istablestyle = false;
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:type=\"table")) {
						istablestyle =  true;
					}
					if(parts[i].startsWith("w:default=\"1")) {
						isdefault = true;
					}
					if(parts[i].startsWith("w:styleId")) {
						// Skips the attribute name and opening quote, keeping the id without the
						// closing quote.
						nowid = parts[i].substring(11,parts[i].length()-1);
					}
				}
				if(nowid == null)continue;
				styleIds_.add(nowid);
				if(isdefault && istablestyle) {
					defaultTblStyle_ = doc.getStyles().getStyle(nowid);
				}
			}
		}catch(Exception de) {
		}
	}

	/**
	 * Chooses footnote-key page counting when a top-level paragraph, or a paragraph directly in a
	 * top-level table cell, has the marker text in its footnote text; otherwise layout mode.
	 * Nested tables are not searched.
	 */
	private void checkChangePageMode(XWPFDocument doc) {
		
		changePageRealMode_ = true;

		//脚注に"SpecChecker pagekey"がある場合は実ページを使わない
		Iterator<IBodyElement> elemiter = doc.getBodyElementsIterator();
		while(elemiter.hasNext()) {
			IBodyElement nowelem = elemiter.next();
			if(nowelem instanceof XWPFParagraph) {
				String foottext = ((XWPFParagraph)nowelem).getFootnoteText();
				if(foottext.contains("SpecChecker pagekey")) {
					changePageRealMode_ = false;
					return;
				}
				continue;
			}
			if(nowelem instanceof XWPFTable) {
				Iterator<XWPFTableRow> riter = ((XWPFTable)nowelem).getRows().iterator();
				while(riter.hasNext()) {
					XWPFTableRow nowrow = riter.next();
					Iterator<XWPFTableCell> citer = nowrow.getTableCells().iterator();
					while(citer.hasNext()) {
						XWPFTableCell nowcell = citer.next();
						Iterator<XWPFParagraph> piter = nowcell.getParagraphs().iterator();
						while(piter.hasNext()) {
							XWPFParagraph nowpara = piter.next();
							String foottext = nowpara.getFootnoteText();
							if(foottext.contains("SpecChecker pagekey")) {
								changePageRealMode_ = false;
								return;
							}							
						}
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Row height rule: 0 when unspecified or auto, 1 for atLeast, 2 for exact.
	 */
	private int getTableRowHeightMode(XWPFTableRow row) {
		int result = 0;
		String rowstr = row.getCtRow().toString();
		int keypos = rowstr.indexOf("w:trHeight ");
		if(keypos>0) {
			int endpos = rowstr.indexOf("/>",keypos);
			if(endpos>0) {
				rowstr = rowstr.substring(keypos+10,endpos);
				String[] parts = rowstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:hRule=")) {
						if(parts[i].contains("atLeast")) {
							result = 1;
							return result;
						}
						if(parts[i].contains("exact")) {
							result = 2;
						}
						return result;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Copies the default table style's cell margins into the default fields, which fill zero table
	 * margins later.
	 */
	private void getDefaultTableCellMargin(){
		if(defaultTblStyle_ == null)return;
		Insets defval = getTableCellMargin(defaultTblStyle_);
		if(defval != null) {
			defaultCellMarginTop_ = defval.top;
			defaultCellMarginBottom_ = defval.bottom;
			defaultCellMarginLeft_ = defval.left;
			defaultCellMarginRight_ = defval.right;
		}
	}
	/**
	 * Cell margins from a style's tblCellMar block, or null when the style has none.
	 */
	private  Insets getTableCellMargin(XWPFStyle style) {
		Insets result = null;
		String stylestr = style.getCTStyle().toString();
		int keypos = stylestr.indexOf("<w:tblCellMar");
		if(keypos>0) {
			int endpos = stylestr.indexOf("</w:tblCellMar",keypos);
			if(endpos <= 0)return result;
			
			String infostr = stylestr.substring(keypos,endpos+15);
			
			result = getCellMargin(infostr);
		}
		return result;
	}

	/**
	 * Reads the w:w of the left, right, top and bottom margins from tblCellMar, or from tcMar when
	 * the text has neither tblCellMar nor row properties. -1 marks a side not given; for example a
	 * left element with w:w of 108 gives 108.
	 */
	private  Insets getCellMargin(String infostr) {
		Insets result = new Insets(-1,-1,-1,-1);
		int keypos = infostr.indexOf("w:tblCellMar");
		int endpos = 0;
		if(keypos<0) {
			//テーブルまたは行としてのマージンではない：各セルで指定する形
			if(infostr.indexOf("w:trPr ")<0) {
				keypos = infostr.indexOf("w:tcMar");
				endpos = infostr.indexOf("/w:tcMar");
			}
		}else {
			endpos = infostr.indexOf("/w:tblCellMar");
		}
		if(keypos<0 || endpos <0)return result;

		infostr = infostr.substring(keypos,endpos);

		keypos = infostr.indexOf("w:left ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+7);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.left = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}
		keypos = infostr.indexOf("w:right ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+8);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.right = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}
		keypos = infostr.indexOf("w:top ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+6);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.top = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}

		keypos = infostr.indexOf("w:bottom ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+9);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.bottom = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Debug printout of a table's style, part relations, body items and each cell's text.
	 */
	private void dumpTable(XWPFTable nowtbl,XWPFStyles styles){

		System.out.println(" Table ["+nowtbl.getText()+"] start ");
		
		XWPFStyle nowstyle = styles.getStyle(nowtbl.getStyleID());
		if(nowstyle == null) {
			System.out.println(" No Style");
		}else {
			System.out.println("    StyleInfo["+nowstyle.getBasisStyleID()+"], name["+nowstyle.getName()+"], nextID["+nowstyle.getNextStyleID()+"]");
		}
		POIXMLDocumentPart part = nowtbl.getPart();
		if(part == null) {
			System.out.println(" NOW table has not PART");
		}else {
			System.out.println("   find PART["+part.toString()+"]");
			System.out.println(" Find DocPart ["+part.getRelations().size()+"] relations in it");
		}
		Iterator<IBodyElement> tbiter = nowtbl.getBody().getBodyElements().iterator();
		while(tbiter.hasNext()) {
			System.out.println(" TableBody Item type["+tbiter.next()+"]");
		}
		for(int i=0;i<nowtbl.getNumberOfRows();i++) {
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();
			for(int j=0;j<colnum;j++) {
				XWPFTableCell nowcell = nowrow.getCell(j);
				System.out.println(" Row["+i+"], col["+j+"] value["+nowcell.getText()+"]");
			}
		}
	}
	
	/**
	 * Debug printout of headers, footers, comments and footnotes.
	 */
	private void dumpDoc(XWPFDocument doc) {
		
		XWPFStyles styles = doc.getStyles();

		//ヘッダー
		System.out.println(" -----Headers -----");
		System.out.println("    This document has["+doc.getHeaderList().size()+"] headers");
		Iterator<XWPFHeader> hiter = doc.getHeaderList().iterator();
		while(hiter.hasNext()) {
			XWPFHeader nowheader = hiter.next();

			System.out.println(" -----A Header -----");
			
			dumpHeaderFooter(nowheader,styles);

			System.out.println(" -----A Header end -----");
		}
		System.out.println(" -----Headers end -----");

		//フッター
		System.out.println(" -----Footers -----");
		System.out.println("    This document has["+doc.getFooterList().size()+"] footers");
		Iterator<XWPFFooter> fiter = doc.getFooterList().iterator();
		while(fiter.hasNext()) {
			XWPFFooter nowfooter = fiter.next();

			System.out.println(" -----A Footer -----");
			
			dumpHeaderFooter(nowfooter,styles);

			System.out.println(" -----A Footer end -----");
		}
		System.out.println(" -----Footer end -----");

		//コメント
		System.out.println(" -----Comments -----");
		XWPFComment[] comments = doc.getComments();
		if(comments == null) {
			System.out.println(" This Document has no comments");
		}else {
			System.out.println(" This Document has["+comments.length+"] comments");
			for(int i=0;i<comments.length;i++) {
				System.out.println(" No["+i+"] comment author["+comments[i].getAuthor()+"] txt["+comments[i].getText()+"] id["+comments[i].getId()+"]");
			}
		}
		System.out.println(" -----Comments end -----");

		System.out.println(" -----Footnote -----");
		List<XWPFFootnote> footnotes = doc.getFootnotes();
		if(footnotes == null || footnotes.size() == 0) {
			System.out.println(" This Document has no Footnotes");
		}else {
			System.out.println(" This Document has["+footnotes.size()+"] Footnotes");
			Iterator<XWPFFootnote> fniter = footnotes.iterator();
			while(fniter.hasNext()) {
				XWPFFootnote nowfnote = fniter.next();
				System.out.println(" ["+nowfnote.toString()+"]");
			}
		}
		System.out.println(" -----Footnote end -----");
	}
	
	/**
	 * Debug printout of the core document properties.
	 */
	private void dumpDocPart(XWPFDocument doc) {
		
		POIXMLProperties props = doc.getProperties();
		System.out.println(" -----Properties start -----");
		POIXMLProperties.CoreProperties coreProp = props.getCoreProperties();
		System.out.println(" -----CoreProperties -----");
		System.out.println(" category["+coreProp.getCategory()+"], type["+coreProp.getContentType()+"], Description["+coreProp.getDescription()+"], key["+coreProp.getKeywords()+"], title["+coreProp.getTitle()+"], subject["+coreProp.getSubject()+"]");
		System.out.println(" -----Properties end -----");
	}

	private void dumpSDT(XWPFSDT element) {
		System.out.println("---- XWPDSTD start-----");
		System.out.println(element.getContent().getText());
		System.out.println("---- XWPDSTD end-----");
	}

	/**
	 * Debug printout of a header or footer's paragraphs, tables and content controls.
	 */
	private void dumpHeaderFooter(XWPFHeaderFooter target,XWPFStyles styles) {
		Iterator<IBodyElement> elemiter = target.getBodyElements().iterator();
		while(elemiter.hasNext()) {
			IBodyElement nowelem = elemiter.next();
			if(nowelem instanceof XWPFParagraph) {
				dumpParagraph((XWPFParagraph)nowelem,styles);
				continue;
			}else if(nowelem instanceof XWPFTable) {
				dumpTable((XWPFTable)nowelem,styles);
				continue;
			}else if(nowelem instanceof XWPFSDT) {
				dumpSDT((XWPFSDT)nowelem);
			}
		}
	}
	/**
	 * Height in twips of a header or footer: the sum of its paragraph and table heights.
	 */
	private int getHeaderFooterSize(XWPFHeaderFooter target,XWPFStyles styles) {
		int result = 0;
		Iterator<IBodyElement> elemiter = target.getBodyElements().iterator();
		while(elemiter.hasNext()) {
			IBodyElement nowelem = elemiter.next();
			if(nowelem instanceof XWPFParagraph) {
				result += calcHeaderFooterParagraph((XWPFParagraph)nowelem,styles);
				continue;
			}else if(nowelem instanceof XWPFTable) {
				result += calcHeaderFooterTable((XWPFTable)nowelem,styles);
			}
		}
		return result;
	}

	/**
	 * Every non-deleted paragraph counts one line, whether or not it has text, plus its images.
	 */
	private int calcHeaderFooterParagraph(XWPFParagraph nowpara,XWPFStyles styles) {

		int lineHeight = getHeaderFooterLineHeight(nowpara,styles);

		int result = 0;
		if(isDeletedParagraph(nowpara)) return result;
		//行の高さ
		if(getActiveString(nowpara).length()>=0) {
			result += lineHeight;
		}
		//paragraph自身にあるimageの縦サイズを加算
		Dimension imagesize = getImageSize(nowpara,pageWidth_);
		if(imagesize != null) {
			result += imagesize.height;
		}
		return result;
	}



	/**
	 * テーブルサイズの計算
	 *
	 * @param nowtbl	XWPFTableオブジェクト
	 * @param styles	XWPFStylesオブジェクト
	 * @return			計算結果のピクセルサイズ
	 */
	private int calcHeaderFooterTable(XWPFTable nowtbl, XWPFStyles styles) {
		// Measures a header or footer table like parseTable, without writing text, margins or
		// paging; the result is the sum of row heights after merge adjustment.
		int result = 0;
		int headerHeight = 0;

		int rownum = nowtbl.getNumberOfRows();
		int maxcol = 0;

		for(int i = 0;i < rownum;++i) {
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();

			if(maxcol < colnum) maxcol = colnum;
		}

		int[][] cellHeight = new int[rownum][maxcol];
		boolean[][] mergedCellOwner = new boolean[rownum][maxcol];

		for(int i = 0;i < rownum;++i) {
			for(int j = 0;j < maxcol;++j) {
				cellHeight[i][j] = -1;
				mergedCellOwner[i][j] = false;
			}
		}

		for(int i = 0;i < rownum;++i) {
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();

			int rowStartLine = lineCounter_ + 1;
			int rowWidth = 0;

			for(int j = 0;j < colnum;++j) {
				XWPFTableCell nowcell = nowrow.getCell(j);

				// 横方向結合セルでないことのチェック
				if(isMergedCell(nowcell) == false) {
					String prevstyle = null;
					int cellWidth = getCellWidth(nowcell, pageWidth_);
					Insets cellMgn = getCellMargin(nowcell.getCTTc().toString());
					rowWidth += cellWidth;

					if(cellMgn.left > 0) cellWidth -= cellMgn.left;
					if(cellMgn.right > 0) cellWidth -= cellMgn.right;

					int subtcounter = 0;

					Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
					StringBuilder buf = new StringBuilder();

					while(elemiter.hasNext()) {
						int partsheight = 0;
						IBodyElement nowelem = elemiter.next();

						if(nowelem instanceof XWPFParagraph) {
							partsheight = calcHeaderFooterCellParagraph((XWPFParagraph)nowelem, styles, cellWidth);
						} else if(nowelem instanceof XWPFTable) {
							partsheight = calcHeaderFooterTable((XWPFTable)nowelem, styles);
						}

						cellHeight[i][j] += partsheight;
					}

					mergedCellOwner[i][j] = isMergedCellOwner(nowcell);
				}
			}

			boolean hasMergedCell = false;
			int nowRowHeight = cellHeight[i][0];

			if (cellHeight[i][0] < 0) {
				hasMergedCell = true;
			}

			for(int j = 1;j < colnum;++j) {
				if(nowRowHeight < cellHeight[i][j]) nowRowHeight = cellHeight[i][j];

				if (cellHeight[i][j] < 0) {
					hasMergedCell = true;
				}
			}

			// A declared row height raises the row only when it has no merged cells.
			if(hasMergedCell == false && nowRowHeight < nowrow.getHeight()) {
				nowRowHeight = nowrow.getHeight();

				for(int j = 0;j < colnum;++j) {
					if(mergedCellOwner[i][j] && cellHeight[i][j] > 0) {
						cellHeight[i][j] = nowRowHeight;
						break;
					}
				}
			}

			if(hasMergedCell) {
				int mergedHeight = 0;
				int calcheight = nowRowHeight;

				for(int k = i - 1;k >= 0;--k) {
					int prevMax = 0;
					boolean findOwner = false;

					for(int j = 0;j < maxcol;++j) {
						if(mergedCellOwner[k][j]) {
							findOwner = true;

							if(mergedHeight < cellHeight[k][j]) {
								mergedHeight = cellHeight[k][j];
							}
						} else {
							if(prevMax < cellHeight[k][j]) prevMax = cellHeight[k][j];
						}
					}

					calcheight += prevMax;

					if(findOwner) break;
				}

				if(mergedHeight < calcheight) {
					int diffHeight = calcheight - mergedHeight;
					if(diffHeight < nowRowHeight) nowRowHeight = diffHeight;
				} else {
					nowRowHeight = 0;
				}
			}

			result += nowRowHeight;
		}

		return result;
	}

	/**
	 * セル内のXWPFParagraphのピクセルサイズを計算します。
	 *
	 * @param paragraph	XWPFParagrahオブジェクト
	 * @param styles	XWPFStylesオブジェクト
	 * @param cellwidth	セルの幅
	 * @return			計算結果のピクセルサイズ
	 */
	private int calcHeaderFooterCellParagraph(XWPFParagraph paragraph, XWPFStyles styles, int cellwidth){
		// Height of a paragraph in a header or footer cell. An empty paragraph gives its image
		// height or one line. Zero width counts bare line breaks. All-ASCII text rounds each
		// space-separated word up to whole lines on its own, so three short words make three
		// lines; other text rounds the total run width up.
		int result = 0;

		if(isDeletedParagraph(paragraph)) return result;

		XWPFStyle nowstyle = styles.getStyle(paragraph.getStyleID());

		String stylename = null;
		if(nowstyle != null) {
			stylename = nowstyle.getName();
		}

		String parastr = getActiveString(paragraph);

		int lineHeight = getHeaderFooterLineHeight(paragraph, styles);

		if(parastr == null || parastr.length() == 0) {
			Dimension imgsize = getImageSize(paragraph, cellwidth);

			if(imgsize != null) {
				result = imgsize.height;
			} else {
				result = lineHeight;
			}

			return result;
		}

		int needpixels = 0;
		int needlines = 1;
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();

		if(cellwidth == 0) {
			while(riter.hasNext()) {
				XWPFRun nowrun = riter.next();
				if(isDeletedRun(nowrun)) continue;

				List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

				if(pictlist != null && pictlist.size() > 0) continue;
				if(hasBR(nowrun)) ++needlines;
			}
		} else {
			parastr = getActiveString(paragraph);

			if(allAscii(parastr)) {
				Font nowfont = getFont(paragraph);
				FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);

				String[] parts = parastr.split(" ");
				needlines = 0;

				for(int i = 0;i < parts.length;++i) {
					int strwidth = metrics.stringWidth(parts[i]) * pixelUnit_;
					needlines += strwidth / cellwidth;

					if((strwidth % cellwidth) > 0) ++needlines;
				}
			} else {
				needpixels = needlines = 0;
				
				while(riter.hasNext()) {
					XWPFRun nowrun = riter.next();

					List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

					if(pictlist != null && pictlist.size() > 0) continue;

					String nowtext = nowrun.toString();
					String fontname = nowrun.getFontFamily();
					int fontsize = nowrun.getFontSize();

					if(fontname == null) fontname = getFontName(nowrun);
					if(fontsize < 0) fontsize = getFontSize(nowrun);
					if(nowtext.length() == 0) continue;

					int style = 0;

					if(nowrun.isItalic()) style |= Font.ITALIC;
					if(nowrun.isBold()) style |= Font.BOLD;

					Font nowfont = new Font(fontname, style, fontsize);
					FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);

					int strwidth = metrics.stringWidth(nowtext);
					needpixels += strwidth;
				}

				int needwidth = needpixels * pixelUnit_;

				needlines = needwidth / cellwidth;
				if((needwidth % cellwidth) > 0) ++needlines;
			}
		}

		result += (needlines * lineHeight);
		Dimension imgsize = getImageSize(paragraph, cellwidth);

		if(imgsize != null) {
			result += imgsize.height;
		}

		return result;
	}

	/**
	 * ヘッダ／フッタの行高を XWPFParagraph から取得します。
	 *
	 * @param nowpara	処理対象のXWPFParagrahオブジェクト
	 * @param styles	XWPFStylesオブジェクト
	 * @return			XWPFParagraghの行高、フォントが取得できない場合は0
	 */
	private int getHeaderFooterLineHeight(XWPFParagraph nowpara, XWPFStyles styles) {
		// Font height in twips from the first text run or the paragraph XML, overridden by style
		// spacing and then paragraph spacing; 0 when no font is found.
		Font nowfont = getFont(nowpara);

		if(nowfont == null) {
			String infostr = nowpara.getCTP().toString();
			nowfont = getFont(infostr);

			if(nowfont == null) {
				return 0;
			}
		}

		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);
		int lineHeight = metrics.getHeight() * pixelUnit_;

		XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
		String styleid = nowpara.getStyleID();

		if(styleid != null && nowstyle != null) {
			int sspace = getStyleSpacing(nowstyle.getCTStyle().toString(), nowfont, lineHeight);
			if(sspace > 0) lineHeight = sspace;
		}

		int pspace = getParagraphSpacing(nowpara, styles, nowfont);
		if(pspace > 0) lineHeight = pspace;

		// 360未満の行高は120／240／360の段階値に切り上げる
		if(lineHeight < 120) lineHeight = 120;
		else if(lineHeight < 240) lineHeight = 240;
		else if(lineHeight < 360) lineHeight = 360;

		return lineHeight;
	}

	/**
	 * 段落中の最初の有効なランのフォントを XWPFParagraph から取得します。
	 *
	 * @param paragraph	XWPFParagraphオブジェクト
	 * @return			フォント、有効なランがない場合はnull
	 */
	private Font getFont(XWPFParagraph paragraph) {
		// Font of the first non-deleted text run, with a fixed Japanese font name when the run
		// names none; null when the paragraph has no text run.
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
		Font nowfont = null;

		while(riter.hasNext()) {
			XWPFRun nowrun = riter.next();
			if(isDeletedRun(nowrun)) continue;

			List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

			if(pictlist != null && pictlist.size() > 0) continue;

			String nowtext = nowrun.toString();
			String fontname = nowrun.getFontFamily();
			int fontsize = nowrun.getFontSize();

			if(fontname == null) fontname = getFontName(nowrun);
			if(fontname == null) fontname = "ＭＳ 明朝";			// フォント名が取得できない場合の既定値
			if(fontsize < 0) fontsize = getFontSize(nowrun);
			if(nowtext.length() == 0) continue;

			int style = 0;

			if(nowrun.isItalic()) style |= Font.ITALIC;
			if(nowrun.isBold()) style |= Font.BOLD;

			nowfont = new Font(fontname, style, fontsize);
			break;
		}

		return nowfont;
	}

	/**
	 * 削除済行判定
	 *
	 * @param row 処理対象のXWPFTableRowオブジェクト
	 * @return true=削除済み、false=削除されていない
	 */
	private boolean isDeletedTableRow(XWPFTableRow row) {
		// True when the row's start tag has an rsidDel attribute.
		boolean result = false;

		String infostr = row.getCtRow().toString();
		int keypos = infostr.indexOf(">");
		String attrinfostr = infostr.substring(0, keypos);

		keypos = attrinfostr.indexOf("w:rsidDel");
		if(keypos > 0) result = true;

		return result;
	}

	/**
	 * 削除済段落判定
	 *
	 * @param paragraph 処理対象のXWPFParagraphオブジェクト
	 * @return true=削除済み、false=削除されていない
	 */
	private boolean isDeletedParagraph(XWPFParagraph paragraph) {
		// True when the paragraph's start tag has rsidDel, or when its paragraph properties
		// contain a deletion or strike-through mark outside their run properties.
		boolean result = false;

		// 段落の開始タグの属性による削除判定
		String infostr = paragraph.getCTP().toString();
		int keypos = infostr.indexOf(">");
		String attrinfostr = infostr.substring(0, keypos);

		keypos = attrinfostr.indexOf("w:rsidDel");
		if(keypos > 0) result = true;

		// w:pPr 内の w:rPr の外に w:del または取り消し線がある場合は削除と判断する
		keypos = infostr.indexOf("w:pPr");
		int keypos2 = infostr.indexOf("/w:pPr");

		if(keypos > 0 && keypos2 > 0) {
			String subinfo = infostr.substring(keypos, keypos2);
			keypos = subinfo.indexOf("w:del");
			keypos2 = subinfo.indexOf("w:rPr");
			int keypos3 = subinfo.indexOf("/w:rPr");

			if(keypos > 0) {
				if(keypos2 < 0 || keypos < keypos2 || keypos3 < keypos) {
					return true;
				}
			}

			keypos = subinfo.indexOf("w:dstrike");
			if(keypos < 0) keypos = subinfo.indexOf("w:strike");

			if(keypos > 0) {
				if(keypos2 < 0 || keypos < keypos2 || keypos3 < keypos) {
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * 削除済ラン判定
	 *
	 * @param nowrun 処理対象のXWPFRunオブジェクト
	 * @return true=削除済み、false=削除されていない
	 */
	private boolean isDeletedRun(XWPFRun nowrun) {
		// Any occurrence of a deletion or strike-through mark counts, including w:delText, so
		// struck-through text is dropped like tracked deletions.
		boolean result = false;
		String infostr = nowrun.getCTR().toString();

		// 削除マークおよび取り消し線の判定
		if(infostr.indexOf("w:del") > 0) result = true;
		if(infostr.indexOf("w:rsidDel") > 0) result = true;

		int keypos = infostr.indexOf("w:dstrike");
		if(keypos > 0) result = true;
		else {
			keypos = infostr.indexOf("w:strike");
			if(keypos > 0) result = true;
		}

		return result;
	}

	/**
	 * 単一行の文字列を取り出します。
	 * 削除済み・改行を含む・ピクチャテキストを持つXWPFRunと、
	 * endnoteRefを含むXWPFRunは除きます。
	 *
	 * @param paragraph XWPFParagraphオブジェクト
	 * @return 取り出された文字列
	 */
	private String getActiveString(XWPFParagraph paragraph) {
		// Visible paragraph text: deleted runs, runs containing any break element (together with
		// whatever text they hold), runs with picture text and endnote references are left out.
		StringBuilder builder = new StringBuilder();
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();

		while (riter.hasNext()) {
			XWPFRun nowrun = riter.next();

			if(isDeletedRun(nowrun) == false) {
				String infostr = nowrun.getCTR().toString();
				
				if (infostr.indexOf("w:br") > 0) {
					continue;
				}
				
				String ptext = nowrun.getPictureText();
				
				if (ptext != null && ptext.length() > 0) {
					// 画像テキストは除く
					continue;
				}
				
				String tmpstr = nowrun.toString();

				if(tmpstr.contains("endnoteRef") == false) {
					builder.append(tmpstr);
				}
			}
		}

		return builder.toString();
	}

	/**
	 * XWPFDocument(sectInfoPart)のdocGrid文字列からlinePitch文字列を切り出し整数変換します。
	 * w:typeの種別は10000単位で加算されます。
	 *
	 * @param sectInfo セクション情報文字列
	 * @return linePitch値に種別値を加えた結果
	 */
	private int getLinePitch(String sectInfo) {
		// Reads w:linePitch and w:type from the last docGrid and packs them as type × 10000 plus
		// pitch; lines with pitch 360 give 10360. Reading stops at the linePitch attribute.
		int result = 0;
		int type = 0;
		int sizepos = sectInfo.lastIndexOf("w:docGrid ");

		if(sizepos > 0) {
			String sizepart = sectInfo.substring(sizepos + 10);

			int endpos = sizepart.indexOf("/>");
			if(endpos > 0) sizepart = sizepart.substring(0, endpos);
			String[] sizeparts = sizepart.split(" ");

			for(int i = 0;i < sizeparts.length;++i) {
				if(sizeparts[i].startsWith("w:linePitch=")) {
					String nowval = sizeparts[i].substring(13, sizeparts[i].length() - 1);

					try {
						result = Integer.parseInt(nowval);
						break;
					} catch(Exception de) {}
				}

				if(sizeparts[i].startsWith("w:type=")) {
					String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
					if(nowval.equals("lines")) {
						type = 1;
					} else if(nowval.equals("linesAndChars")) {
						type = 2;
					} else if(nowval.equals("snapToChars")) {
						type = 3;
					}
				}
			}
		}

		result += type * 10000;
		return result;
	}

	/**
	 * パラグラフ中にあるタブストップ位置のピクセルポイントを取り出します
	 *
	 * @param nowpara 処理対象となるXWPFParagraphのオブジェクト
	 * @return パラグラフ中のタブストップ位置のリスト（位置指定のないタブは-1）
	 */
	ArrayList<Integer> getTabStop(XWPFParagraph nowpara) {
		// One entry per run containing a w:tab element: -1 for a tab without attributes, otherwise
		// the position converted from twips as pos × 72 / 1440 / 2, so 2880 gives 72.
		ArrayList<Integer> result = new ArrayList<>();
		Iterator<XWPFRun> riter = nowpara.getRuns().iterator();

		while(riter.hasNext()) {
			XWPFRun nowrun = riter.next();

			String infostr = nowrun.getCTR().toString();
			int keypos = infostr.indexOf("w:tab");

			if(keypos < 0) continue;

			String tabarea = infostr.substring(keypos + 5);
			keypos = tabarea.indexOf("/>");

			if(keypos < 0) {
				continue;
			} else if(keypos == 0) {
				result.add(-1);
				continue;
			}

			tabarea = tabarea.substring(0, keypos);

			String[] parts = tabarea.split(" ");

			for (int i = 0; i < parts.length; ++i) {
				if (parts[i].startsWith("w:pos=")) {
					String valstr = parts[i].substring(7, parts[i].length() - 1);
					int val = 0;

					try {
						val = Integer.parseInt(valstr);
						val = (val * dpi_ / 1440 / 2);
						result.add(val);
					} catch(Exception de) {}
				}
			}
		}

		return result;
	}

	/**
	 * 単一行の文字列を適切な位置で分割します。
	 * basestrがnullまたは空の場合はinitialOffsetを返します。
	 *
	 * @param metrics 文字サイズ計算用のFontMetricsオブジェクト
	 * @param basestr 基底となる文字列
	 * @param initialOffset 文字行開始位置
	 * @param maxwidth 文字行最大占有幅
	 * @param lines 分割後文字列の配置先となるリスト
	 * @param isWordWrap ワードラップ設定
	 *
	 * @return 最終行の終了位置
	 */
	private int divideSingleLineString(FontMetrics metrics, String basestr, int initialOffset, int maxwidth, ArrayList<String> lines, boolean isWordWrap) {
		// Uses the same metrics for both widths, so the half-pitch midpoint adds nothing.
		return divideSingleLineString(metrics, metrics, basestr, initialOffset, maxwidth, lines, isWordWrap);
	}

	/**
	 * 単一行の文字列を適切な位置で分割します。
	 * 半角ピッチ調整時はsubmetricsとの中間の幅で計算します。
	 *
	 * @param metrics 文字サイズ計算用のFontMetricsオブジェクト
	 * @param submetrics 半角ピッチ調整用のFontMetricsオブジェクト
	 * @param basestr 基底となる文字列
	 * @param initialOffset 文字行開始位置
	 * @param maxwidth 文字行最大占有幅
	 * @param lines 分割後文字列の配置先となるリスト
	 * @param isWordWrap ワードラップ設定
	 *
	 * @return 最終行の終了位置
	 */
	private int divideSingleLineString(FontMetrics metrics, FontMetrics submetrics, String basestr, int initialOffset, int maxwidth, ArrayList<String> lines, boolean isWordWrap) {
		// Wraps one line to maxwidth in twips at BreakIterator line-break positions, starting from
		// initialOffset pixels already used. An ASCII word without hyphens that does not fit
		// starts a new line when word wrap is on; otherwise, or when it alone is too wide, it is
		// cut character by character. Returns the last line's pixel width.
		if(basestr == null || basestr.length() == 0) return initialOffset;

		// 文字列を単語で切り出す
		BreakIterator breaks = BreakIterator.getLineInstance();
		breaks.setText(basestr);

		int prevpos = 0;
		int nextpos = breaks.next();
		// The offset arrives in pixels and is scaled to twips to match the word widths.
		int nowwidth = initialOffset * pixelUnit_;
		boolean isAlphabet = false;
		int wordHeadpos = 0;

		String wordstr = "";
		StringBuilder buf = new StringBuilder();

		while(nextpos != BreakIterator.DONE) {
			if(nextpos == basestr.length()) {
				wordstr = basestr.substring(prevpos);
			} else {
				wordstr = basestr.substring(prevpos, nextpos);
			}

			int wordwidth = metrics.stringWidth(wordstr) * pixelUnit_;

			if(needAjustFontHalfPitch_) {
				int subwordwidth = submetrics.stringWidth(wordstr) * pixelUnit_;
				wordwidth += (subwordwidth - wordwidth) / 2;
			}

			if(nowwidth + wordwidth <= maxwidth) {
				// 現単語で最大長を超えない場合
				// 文字幅を単語単位に追加
				buf.append(wordstr);
				nowwidth += wordwidth;
			} else {
				// 現単語を加えると最大長を超える場合
				int initwidth = nowwidth;

				if(isWordWrap && allAscii(wordstr) && wordstr.indexOf("-") < 0) {
					// 現文字列をリストにいったん箱入れする
					if(buf.length() > 0) lines.add(buf.toString());

					// 現文字列をリセット
					nowwidth = wordwidth;
					buf = new StringBuilder();
				} else {
					nowwidth += wordwidth;
				}

				if(nowwidth > maxwidth) {
					// 現文字列と合わせると最大長を超える場合
					while(wordstr.length() > 0) {
						int indexOfWidth = wordstr.length();

						if(indexOfWidth == 1) {
							if(maxwidth < nowwidth) {
								// 1文字が最後に残り、区切りを超える場合
								lines.add(buf.toString());
								buf = new StringBuilder();
							}

							nowwidth = 0;
							wordstr = "";

							continue;
						}

						String cutByWidth = wordstr;
						wordwidth = metrics.stringWidth(cutByWidth) * pixelUnit_;

						if(needAjustFontHalfPitch_) {
							int subwordwidth = submetrics.stringWidth(cutByWidth) * pixelUnit_;
							wordwidth += (subwordwidth - wordwidth) / 2;
						}

						nowwidth = initwidth + wordwidth;

						// Shortens the piece one character at a time until it fits after the width
						// already used on the line.
						while(maxwidth < nowwidth && 1 < indexOfWidth) {
							// 現文字列で最大長を超過する文字列長を逐次減らす
							--indexOfWidth;
							cutByWidth = cutByWidth.substring(0, indexOfWidth);
							wordwidth = metrics.stringWidth(cutByWidth) * pixelUnit_;

							if(needAjustFontHalfPitch_) {
								int subwordwidth = submetrics.stringWidth(cutByWidth) * pixelUnit_;
								wordwidth += (subwordwidth - wordwidth) / 2;
							}

							nowwidth = initwidth + wordwidth;
						}

						// 計算されたcutByWidthを現文字列に加えてリスト格納し、残りを次行に回す
						wordstr = wordstr.substring(indexOfWidth);

						if(wordstr.length() > 0) {
							buf.append(cutByWidth);

							lines.add(buf.toString());

							buf = new StringBuilder();
							buf.append(wordstr);

							wordwidth = metrics.stringWidth(wordstr) * pixelUnit_;
							nowwidth = 0;
						} else {
							buf = new StringBuilder();
							buf.append(cutByWidth);
						}

						initwidth = 0;
					}
				} else {
					buf.append(wordstr);
				}
			}

			prevpos = nextpos;
			nextpos = breaks.next();
		}

		if(buf.length() > 0) lines.add(buf.toString());

		int result = 0;

		if(lines.size() >= 1) {
			String reststr = lines.get(lines.size() - 1);
			int wordwidth = metrics.stringWidth(reststr);

			if(needAjustFontHalfPitch_) {
				int subwordwidth = submetrics.stringWidth(reststr);
				wordwidth += (subwordwidth - wordwidth) / 2;
			}

			// The result is in pixels; with a single line, the starting offset is included, so
			// callers can chain runs.
			result = wordwidth;

			// 分割文字列リスト中の単一要素の場合は、指定のinitialOffsetも加算する
			if(lines.size() == 1) result += initialOffset;
		}

		return result;
	}

	/**
	 * 文字列が持つ幅を、全角空白・読点・句点などの幅を指定幅に置き換えて求めます。
	 *
	 * @param target	文字列幅を計算する対象の文字列
	 * @param metrics	計算に用いるフォントオブジェクトに対応したFontMetrics
	 * @param periodwidth	読点などの置き換え後の幅
	 * @return 計算された文字列幅
	 */
	private int calcStringWidth(String target, FontMetrics metrics, int periodwidth) {
		// Pixel width with each full-width space, comma, ideographic comma and full stop counted
		// at periodwidth: the width drops by count × (ideographic comma width − periodwidth).
		// Three such characters with comma width 10 and periodwidth 5 give 15 less.
		int strwidth = metrics.stringWidth(target);
		int keywidth = metrics.stringWidth("、");
		String tmpstr = target.replaceAll("　", "");
		tmpstr = tmpstr.replaceAll("，", "");
		tmpstr = tmpstr.replaceAll("、", "");
		tmpstr = tmpstr.replaceAll("．", "");
		tmpstr = tmpstr.replaceAll("。", "");

		strwidth -= (target.length() - tmpstr.length()) * (keywidth - periodwidth);
		return strwidth;
	}

	/**
	 * 読点などの文字の幅を求めます。
	 * フォントサイズの半分の値となります。
	 *
	 * @param font 対象のフォント
	 * @return 求められた幅値
	 */
	private  int getPeriodicalCharacterSize(Font font) {
		// Half the point size in pixels; for example 24 pt gives 12.
		int result = font.getSize() / 2;

		if(result > 10) {
			result = Math.max(result, result - (result + 10) % 10);
		}

		return result;
	}

	/**
	 * タスク進捗度を返します。
	 *
	 * @return タスク進捗度
	 */
	@Override
	public int getProgress() { return progress_; }

	/**
	 * タスク名称を返します。
	 *
	 * @return タスク名称
	 */
	@Override
	public String getWorkname() { return workname_; }

	/**
	 * テーブルの浮動指定情報を表すクラス
	 */
	private class FloatingTableInfo {
		/** 起点属性指定：未定義 */
		public int ANCHOR_UNKNOWN = 0;
		/** 起点属性指定：テキスト領域 */
		public int ANCHOR_TEXT = 1;
		/** 起点属性指定：余白 */
		public int ANCHOR_MARGIN = 2;
		/** 起点属性指定：用紙 */
		public int ANCHOR_PAGE = 3;

		/**
		 * Anchors default to page, so a table without an explicit vertical anchor counts as
		 * page-anchored; distances and positions are in twips.
		 */
		int vertAnchor_ = ANCHOR_PAGE;
		int horzAnchor_ = ANCHOR_PAGE;
		int topIndent_ = 0;
		int leftIndent_ = 0;
		int bottomIndent_ = 0;
		int rightIndent_ = 0;

		public FloatingTableInfo() {
		}

		/**
		 * テーブルの縦方向起点がページ指定かどうかを返します。
		 *
		 * @return true=縦方向の起点指定がページ/ false=ページ指定でない
		 */
		boolean isAnchorPage() {
			// Only the vertical anchor decides; a horizontal anchor is not considered.
			if(vertAnchor_ == ANCHOR_PAGE) return true;
			return false;
		}

	}

	/**
	 * MSWordファイルアクセスクラス.<br>
	 * 主な処理が詰まっているクラス
	 *
	 */






	private class SectionInfo {
		/**
		 * One section's layout: columns with their widths and spacing, header and footer
		 * relationship ids, margins and distances, page size and grid pitch, all in twips.
		 */
		int columns_;
		String  headerIds_;
		String  footerIds_;
		int marginHeader_;
		int marginFooter_;
		int[] colwidth_;
		int[] colmargins_;
		Insets margin_;
		int pageWidth_;
		int pageHeight_;
		int linePitch_;
		int pitchType_;


		/**
		 * セクション情報を初期化
		 *
		 * @param columns
		 * @param headerId
		 * @param footerId
		 */
		SectionInfo(int columns, String headerId ,String footerId) {
			columns_ = columns;
			colwidth_ = new int[columns];
			colmargins_ = new int[columns];
			for( int i = 0; i < columns ; i++ ) {
				colwidth_[i] = 0;
				colmargins_[i] = 0;
			}
			headerIds_ = headerId;
			footerIds_ = footerId;
			pageHeight_ = 0;
			pageWidth_ = 0;
			linePitch_ = 0;
			pitchType_ = 0;
			margin_ = new Insets(0,0,0,0);
			marginHeader_ = 0;
			marginFooter_ = 0;
		}

		/**
		 * 改ページ後最大行数を取得
		 *
		 * @return 最大行数
		 */
		int getLinePitch(int pageHeight) {
			// Grid types 2 and 3 divide the given height by the pitch; other types return the
			// pitch unchanged.
			int result = 0;
			switch( pitchType_ ) {
			case 2:
				result = pageHeight / linePitch_;
				break;
			case 3:
				result = pageHeight / linePitch_;
				break;
			default:
				result = linePitch_;
				break;
			}

			return result;
		}

		/**
		 * 内容をDUMP
		 */
		public void dump() {
			// Debug printout of the section's values.
			System.out.println("-------------- Section ----------");
					System.out.println("  UseHeader[" + headerIds_ + "]");
					System.out.println("  UseFooter[" + footerIds_ + "]");
					System.out.println("  page W[" + pageWidth_ + "], H["+ pageHeight_ + "], linePitch[" + linePitch_+ "] pitchType[" + pitchType_+ "]");
					System.out.println("  ColumnNum[" + columns_ + "]");
					for( int i = 0; i < columns_; i++ ) {
						System.out.println(" No[" + i + "] column W[" + colwidth_[i] + "] margin[" +colmargins_[i] + "]");
					}
					System.out.println("  margin T[" + margin_.top + "], L["+ margin_.left + "], R["+ margin_.right + "], B["+ margin_.bottom  + "], HDR["+ marginHeader_ + "], FTR[" + marginFooter_ + "]");
			System.out.println("-------------- Section end ----------");
		}
	}

	/**
	 * 改ページEndNotes中のpagekeyを取得し改ページ行を解析する.
	 *
	 * @param paragraph
	 * @return
	 */
	private String hasChangePageEndnote(XWPFParagraph paragraph) {
		// Builds comma-separated page keys from each marker in the footnote text, each being the
		// text from the marker to the next ']'. Keys get a '-' prefix unless the first run is
		// itself a marker endnote reference, then only the first key is unprefixed: keys 12 and 13
		// give "12,-13", otherwise "-12,-13". Empty keys are skipped.
		StringBuilder result = new StringBuilder();
		String footnote = paragraph.getFootnoteText();

		if( footnote == null ) {
			return result.toString();
		}

		int keypos = footnote.indexOf("SpecChecker pagekey");
		if( keypos <= 0 ) {
			return result.toString();
		}

		boolean findHead = false;
		XWPFRun firstrun = paragraph.getRuns().get(0);
		if( isChangePageEndNote(firstrun) ) {
			findHead = true;
		}

		while ( keypos > 0 ) {
			int endpos = footnote.indexOf("]",keypos);
			String pagenopart = footnote.substring(keypos+"SpecChecker pagekey".length(), endpos);
			footnote = footnote.substring(endpos);
			keypos = footnote.indexOf("SpecChecker pagekey");

			if( pagenopart.length() == 0 ) {
				continue;
			}

			if( findHead == false || result.length() != 0 ) {
				if( result.length() > 0 ) {
					result.append(",");
				}
				result.append("-");
			}
			result.append(pagenopart);
		}

		return result.toString();
	}

	/**
	 * EndNoteが改ページ特殊用文字列を含むかを検出
	 *
	 * @param run パラグラフのRUN
	 * @return 改ページ特殊用文字列を含むならtrue
	 */
	private boolean isChangePageEndNote(XWPFRun run) {
		// Reads the id of the run's endnote reference, looks up that endnote and returns true when
		// one of its paragraphs contains the marker; parse or lookup failures give false.
		String infostr = run.getCTR().toString();
		String idpart = "";
		int keypos = infostr.indexOf("<w:endnoteReference");
		if( keypos < 0 ) {
			return false;
		}
		int endpos = infostr.indexOf("/>" ,keypos);
		// タグ名と後続の空白を読み飛ばす
		idpart = infostr.substring(keypos + "<w:endnoteReference ".length() , endpos );

		String idval = "";
		if( idpart.startsWith("w:id=") ) {
			// 属性値の前後の引用符を除く
			idval = idpart.substring("w:id=\"".length() , idpart.length() - 1 );
		} else {
			return false;
		}

		try {
			int id = Integer.parseInt(idval);
			XWPFFootnote enote = run.getDocument().getEndnoteByID(id);
			String nownote = "";
			for( XWPFParagraph p : enote.getParagraphs() ) {
				nownote = p.getText();
				if( nownote.contains("SpecChecker pagekey") ) {
					return true;
				}
			}
		} catch( Exception ex ) {
			return false;
		}

			return false;
	}


	/**
	 * 更新日に関するセクションタイトル行の判定（処理なし）
	 *
	 * @param targetstr セクションタイトル行の行文字列
	 * @param depth セクションの階層(タイトル部階層)
	 */
	private void checkHistorySectionTitle(String targetstr, int depth) {
	}

	/**
	 * 更新日に関する表見出し行の指定行情報を取得する
	 *
	 * @param targetcell セル内に履歴項目見出しに関する文字列が存在するセル
	 */
	private void checkHistoryTableHeader(XWPFTableCell targetcell) {
		// Scans the cell's paragraphs, upper-cased. The first keyword is tested alone and sets
		// depth -1, the others set -2, and the first match ends the scan.
		Iterator<IBodyElement> elemiter = targetcell.getBodyElements().iterator();
		IBodyElement nowelem = null;
		String targetstr = "";
		String nowword = "";
		StringBuilder strb = new StringBuilder();

		String eibase = "";
		while( elemiter.hasNext() ) {
			nowelem = elemiter.next();
			if( !(nowelem instanceof XWPFParagraph)) {
				continue;
			}

			eibase  = getActiveString((XWPFParagraph)nowelem);
			targetstr = eibase.toUpperCase();
			Iterator<String> kwiter = historyTableHeaderWords_.iterator();

			nowword = kwiter.next();
			if( targetstr.contains(nowword) ) {
				inHistoryPart_ = true;
				startHistoryDepth_ = -1;
				break;
			}
			while( kwiter.hasNext() ) {
				nowword = kwiter.next();
				if( targetstr.contains(nowword) ) {
					inHistoryPart_ = true;
					startHistoryDepth_ = -2;
					break;
				}
			}
			if( inHistoryPart_ ) {
				return;
			}
		}
	}

	/**
	 * 改訂に関する表BODY行の指定行情報を取得する
	 *
	 * @param targetcell セル内に履歴内容に関する文字列が存在するセル
	 */
	private void checkHistoryTableBody(XWPFTableCell targetcell) {
		// Trimmed cell text with full-width periods removed is tested for ending with a keyword;
		// the first match sets depth -3, counts one entry and ends the scan.
		Iterator<IBodyElement> elemiter = targetcell.getBodyElements().iterator();
		IBodyElement nowelem = null;
		String targetstr = "";
		String nowword = "";
		StringBuilder strb = new StringBuilder();

		String eibase = "";
		while( elemiter.hasNext() ) {
			nowelem = elemiter.next();
			if( !(nowelem instanceof XWPFParagraph)) {
				continue;
			}

			eibase  = getActiveString((XWPFParagraph)nowelem).trim();
			eibase = eibase.replace("．", "");
			eibase = eibase.replace("。", "");
			targetstr = eibase;
			Iterator<String> kwiter = historyTableBodyKeywords_.iterator();

			while( kwiter.hasNext() ) {
				nowword = kwiter.next();
				if( targetstr.endsWith(nowword) ) {
					inHistoryPart_ = true;
					startHistoryDepth_ = -3;
					historyItemCounter_++;
					break;
				}
			}
			if( inHistoryPart_ ) {
				return;
			}
		}
	}

	/**
	 * 表の開始行終了行情報を取得し、各行に履歴表フラグをセットする
	 *
	 * @param stline 表開始位置の行番号
	 */
	private void setHistoryFlagToLastTable(int stline) {

		// Marks every mapped line from stline to the current line count as a history item; line
		// numbers without a mapping are skipped.
		for( int i = stline; i <= lineCounter_ ; i++ ) {
			MSWordPosition pos = mapTbl_.get(i);
			if( pos != null ){
				pos.setHistoryItem(true);
			}
		}
	}

	/**
	 * パラグラフの文字列部分に対する擬似コード変換を行う
	 *
	 * @param basestr 変換対象文字列
	 * @return 変換された文字列
	 */
	private String convertSinglePseudocode( String basestr ) {
		// Delegates a single string to the pseudocode converter.
		return pseudocodeConverter_.convertSinglePseudocode(basestr);
	}

	/**
	 * ファイルに対し擬似コードインストラクションを設定する
	 *
	 * @throws IOException
	 */
	private void convertMultilinePseudocode() throws IOException  {
		// Lets the converter rewrite the saved output file using the mapping table.
		pseudocodeConverter_.convertMultilinePseudocode(saveFile_,mapTbl_);
	}

}
