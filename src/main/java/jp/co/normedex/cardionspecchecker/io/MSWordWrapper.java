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

/**
 * Microsoft Word 2007形式(docx)のファイルを対象にするクラス
 * Apache POIを用いて文字列を抽出し、マッピングテーブルを作成する
 **/
public class MSWordWrapper implements Runnable,MSOfficeWrapper,ProgressWorker{

    private boolean changePageRealMode_=true;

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
    int lastImageAnchor_;

    int IMAGE_TYPE_UNKNOWN=0;
    int IMAGE_TYPE_INLINE=1;
    int IMAGE_TYPE_EMBED=2;
    int IMAGE_TYPE_OBJECT=3;


    /*** 文書のデフォルトフォント情報*/
    Font docDefaultAsciiFont_;
    Font docDefaultJPNFont_;
    /** パラグラフの書式設定に利用されたフォント情報*/
    Font paraDefaultAsciiFont_;
    Font paraDefaultJPNFont_;

    /** ヘッダ・フッタの高さ*/
    HashMap<String,Integer> headerFooterHeights_;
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
    int fontstyle_;
    int fontsize_;
    boolean needAjustFontHalfPitch_;

    /** 見出しに関係する変数群 */
    ArrayList<String> tblTitles_;
    ArrayList<String> figTitles_;

    /**項目番号を取得するためのクラス*/
    XWPFNumbering numbering_ ;

    /**本文を構成する段落の文字列を保存するStringBuilder*/
    StringBuilder paragraphBuilder_;
    /**左インデント幅*/
    int leftIndent_;
    /**右インデント幅*/
    int rightIndent_;

    /**直前のスタイル*/
    String prevStyle_;
    /**直前の行間隔・段落前後の間隔*/
    int prevLineSpace_ = 0;
    int prevAfterSpace_ = 0;
    int prevBeforeSpace_ = 0;

    /**現在の行間隔・段落前後の間隔*/
    int nowLineSpace_ = 0;
    int nowAfterSpace_ = 0;
    int nowBeforeSpace_ = 0;

    String tblNoStr_;

    /** 表見出しの接頭辞　* */
    String tblHeadlinePrefix_;
    /** 図見出しの接頭辞　* */
    String figHeadlinePrefix_;
    /** 記述されたページ番号*/
    int currentPage_;
    /** 出力時のページ番号*/
    int outputPage_;
    /**ページ内の現在の縦位置*/
    int currentYPosition_;
    /** ページの高さ*/
    int defaultPageHeight_;
    int pageHeight_;
    /** ページの幅*/
    int pageWidth_;
    /** 行送り*/
    int linePitch_;
    int sentenceLinePitch_;
    /** 図の存在を意味するフラグ*/
    boolean findFigure_;

    /** テーブル構造内を解析中か否か*/
    boolean isTableParsing_;
    /** 表の占める領域*/
    Rectangle tableEffectArea_;
    /** 画像の占める領域*/
    ArrayList<Rectangle> imageEffectArea_;

    /** セルのデフォルトマージン */
    protected int defaultCellMarginTop_ = 0;
    protected int defaultCellMarginBottom_ = 0;
    protected int defaultCellMarginLeft_ = 0;
    protected int defaultCellMarginRight_ = 0;
    /** DPI*/
    int dpi_;

    /** 1ピクセル当たりの単位数(1440=1インチ)*/
    int pixelUnit_ ;


    /**対象のファイルと保存先ファイル*/
    File targetFile_;
    File saveFile_;

    boolean isActive_;
    boolean stopFlag_;
    boolean needInitialize_;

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

    String[][] cellDivPositions_;
    /** 表の列位置リスト*/
    int[] tblColumnGrid_;
    int currentGridPos_;

    private static final String FOOTNOTE_PAGE_KEY = "SpecChecker pagekey";


    /**
     * The shared instance is created lazily on first call. The constructor is public, so other
     * instances can also be created.
     */
    public static MSWordWrapper getInstance(){
        if(instance_ ==null){
            instance_ = new MSWordWrapper();
        }
        return instance_;
    }

    public MSWordWrapper(){

        tblNoStr_ = null;
        tblHeadlinePrefix_=Resource.getInstance().getLabel("odd_tableTitle");
        figHeadlinePrefix_=Resource.getInstance().getLabel("odd_figureTitle");

        dpi_ = 72;
        // At 72 dpi this is 1440 / 72 = 20 units per pixel.
        pixelUnit_ = 1440/dpi_;

        workname_=Resource.getInstance().getLabel("mswordLoading");

        isActive_=false;
        needInitialize_=false;
        stopFlag_=false;

        linesep_ = System.getProperty("line.separator");

        isTableParsing_=false;
        imageEffectArea_ = new ArrayList<Rectangle>();

        historyTableHeaderWords_ = new ArrayList<String>();
        // The history word lists are filled once in the constructor and kept for every run.
        historyTableHeaderWords_.add("履歴");
        historyTableHeaderWords_.add("リビジョン");
        historyTableHeaderWords_.add("バージョン");
        historyTableHeaderWords_.add("REVISION");
        historyTableHeaderWords_.add("VERSION");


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



    public void setChecker(DocumentChecker checker){
        checker_=checker;
    }

    public DocumentChecker getChecker(){
        // With no checker set, the DocumentChecker singleton is used.
        if(checker_==null)
            return DocumentChecker.getInstance();
        else
            return checker_;
    }

    /** MappingTableのスナップショットだけを目的とする場合に必要　*/
    public void setPredicateItemMaker(PredicateItemMaker maker){
        pimaker_=maker;
    }

    public void setPassword(String password){
        passwd_=password;
    }

    public String getPassword(){
        return passwd_;
    }

    //================ method of Runnable ================//

    public void run(){
        stopFlag_=false;
        isActive_=true;
        // The debug output mode is switched only for the extraction and restored afterwards.
        int dbgoutputmode = DebugLog.m_outputMode;
        if(DocCheckerServerManager.isDebug())
            DebugLog.m_outputMode=2;

        extractString(targetFile_,saveFile_);

        if(DocCheckerServerManager.isDebug())
            DebugLog.m_outputMode=dbgoutputmode;
        System.gc();
        isActive_=false;
        // The initialize request applies to one run only and is cleared after it.
        needInitialize_=false;
    }

    public void stop(){
        stopFlag_=true;
    }

    public boolean isActive(){
        return isActive_;
    }

    public void setNeedInitialize(boolean flag){
        needInitialize_=flag;
    }

    //================ method of ProgressWorker ================//

    public void setFile(File wordfile , File savefile){
        targetFile_=wordfile;
        saveFile_=savefile;
        // Choosing new files resets progress to 0 before the next run.
        progress_=0;
    }

    /**
     * 文書の本文要素(段落・表)を先頭から順にパースして文字列を保存先に出力し、
     * マッピングテーブルを作成する
     */
    public LocationMappingTable extractString(File targetfile, File savefile) {

        //初期化処理
        headerHeights_=null;
        footerHeights_=null;

        headerFooterHeights_ = new HashMap<String,Integer>();

        sectionInfos_ = new ArrayList<SectionInfo>();
        sectionNo_ = 0;
        currentSectMaxColumn_=1;
        currentSectColumn_=1;
        currentSectStartYPos_=0;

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

        int count = 0;
        int maxparts = 0;
        int partscounter = 0;
        tableEffectArea_=null;
        inHistoryPart_ = false;
        startHistoryDepth_ = 0;
        historyItemCounter_ = 0;

        int rescode = 0;

        //データファイル出力
        String encode = Global.getFileEncode();
        try{
            oswriter = new OutputStreamWriter(FileUtility.createOutputStream(savefile),encode);
            BufferedWriter bw = new BufferedWriter(oswriter);

            XWPFDocument doc=null;

            //ファイル読み込み
            FileInputStream pfi=null;
            POIFSFileSystem poifsys=null;
            InputStream is = null;
            // A null or empty password means the file is opened directly as an unencrypted docx.
            if(passwd_==null || passwd_.length()==0){
                try{
                    doc = new XWPFDocument(new FileInputStream(targetfile));
                }catch(Exception poie){
                    // Each open failure closes the output writer, reports result code 1, and
                    // returns the new, empty mapping table.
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

                    // A wrong password ends the run with result code 2, and no error dialog is
                    // shown.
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

            // These steps read document-wide sections, styles, page mode and default fonts, and
            // must finish before any body element is parsed.
            extractSections(doc);
            extractStyles(doc);
            checkChangePageMode(doc);
            getDefaultFont(doc);

            XWPFStyles styles = doc.getStyles();

            // The inner error flag is reset only after the document has opened, just before body
            // parsing starts.
            hasInnerError_ = false;
            getDefaultTableCellMargin();

            //項目番号を取得するためのクラス
            numbering_ = doc.getNumbering();
            //本文のテキストを抽出するためのStringBuilder
            paragraphBuilder_ = new StringBuilder();

            //段落・表を順に読み取る
            count = 0;
            maxparts = doc.getBodyElements().size();
            Iterator<IBodyElement> elemiter = doc.getBodyElementsIterator();
            while(elemiter.hasNext()){
                // Indents apply to one body element only and are reset before each one.
                leftIndent_ = 0;
                rightIndent_ = 0;
                IBodyElement nowelem= elemiter.next();
                if(nowelem instanceof XWPFParagraph){
                    try{
                        count = parseParagraph((XWPFParagraph)nowelem,styles,bw,count);
                        XWPFParagraph nowpara = (XWPFParagraph)nowelem;
                    }catch(Exception parae){
                        hasInnerError_=true;
                        dumpInnerErrorLog((XWPFParagraph)nowelem,parae,count,null,0,0);
                        // hasInnerError_ is already set when the IOException is rethrown. The
                        // outer handler therefore skips its own log, and the final result code is
                        // 4 rather than 3.
                        if(parae instanceof IOException){
                            throw parae;
                        }else{
                            //解析できなかった段落の文字列はそのまま残す
                            String targetstr = getActiveString((XWPFParagraph)nowelem).trim();
                            // The trailing newline keeps the recovered text on a line of its own
                            // when more text is appended.
                            if(!targetstr.endsWith("\n"))
                                targetstr = targetstr + "\n";
                            String reststr = paragraphBuilder_.toString();
                            // This avoids appending the paragraph twice when the builder already
                            // ends with its text, for example after a partial append before the
                            // failure.
                            if(!reststr.endsWith(targetstr))
                                paragraphBuilder_.append(targetstr);
                        }
                    }
                }
                else if(nowelem instanceof XWPFTable){
                        // Text still pending from earlier paragraphs is written before the table,
                        // so output lines keep document order.
                        count = writeParagraphStrings(bw,count);

                        historyItemCounter_ = 0;

                        isTableParsing_=true;

                        // stpos is the output line count just before this table's lines are
                        // written, so later flagging can start from the table's first line.
                        int stpos = lineCounter_;

                        Dimension tblsize = parseTable((XWPFTable)nowelem,styles,bw,null,tblCounter_);
                        isTableParsing_=false;
                        // A negative depth marks a history part started by a table. The history
                        // state is always cleared after that table, but only depth -3 can flag the
                        // whole table.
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
                        // The table area gets its size from parseTable only when an area was
                        // already recorded.
                        if(tableEffectArea_!= null){
                            tableEffectArea_.width= tblsize.width;
                            tableEffectArea_.height= tblsize.height;
                        }

                        tblCounter_++;

                        // A table or any other element ends the state of having just changed page.
                        afterChangePage_=false;
                }else{
                    count = writeParagraphStrings(bw,count);
                    afterChangePage_=false;
                }

                partscounter++;
                // Progress is an integer percentage of body elements done, from 0 to 100; for
                // example, 3 of 8 elements gives 300 / 8 = 37. maxparts is never zero here,
                // because the loop only runs when the body has elements.
                progress_ = (partscounter * 100) / maxparts;

                // On stop, the writer is closed and null is returned. extractPostProcess is not
                // called, so no mapping table or result code reaches the checker.
                if(stopFlag_){
                    bw.close();
                    return null;
                }
                writeParagraphStrings(bw,count);
            }

            count = writeParagraphStrings(bw,count);
            bw.close();
        }catch(Exception de){
            // Out-of-memory is detected only by the message text. Every other failure gets the
            // generic loading message.
            String errmsg = de.getMessage();
            if(errmsg != null && errmsg.contains("OutOfMemory"))
                errmsg = Resource.getInstance().getMessage("outOfMemory");
            else
                errmsg = Resource.getInstance().getMessage("mswordLoading");
            MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);
            // The code is 99 by default and 3 for an IOException; line 623 overrides both with 4
            // when a body element failed.
            rescode = 99;
            if(de instanceof IOException){
                rescode = 3;
            }

            // When an inner error occurred, its cause was already logged by dumpInnerErrorLog, so
            // it is not logged again.
            if(!hasInnerError_){
                StringBuilder builder = new StringBuilder();
                builder.append(errmsg);
                builder.append(System.getProperty("line.separator"));
                builder.append(Resource.getInstance().getMessage("exceptionMsg",de.getMessage()));
                DebugLog.println(builder.toString());
            }
        }

        // An error while parsing a body element takes priority over any other result code.
        if(hasInnerError_)
            rescode = 4;

        extractPostProcess(rescode);

        return mapTbl_;
    }

    /**
     * 例外の種類に応じたファイルオープン失敗時のエラーメッセージを作成する
     */
    public static String makeErrorMessage(Exception exp,File targetfile,String area){
        String poimsg= exp.getMessage();
        String errmsg = Resource.getInstance().getMessage("mswordOpenFail",targetfile.getAbsolutePath());
        // Parse failures from POI are reported as a broken file. When the message names an illegal
        // XML character, the text after it is shown to the user.
        if(exp instanceof POIXMLException==true){

            if(poimsg!=null && poimsg.contains("Illegal XML character")){
                int headpos = poimsg.indexOf("Illegal XML character");
                // The phrase "Illegal XML character" is 21 characters long, so searching from
                // headpos+20 finds the colon right after it. For example, "Illegal XML character:
                // abc" followed by a newline gives findcode "abc".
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
        // With a PredicateItemMaker set, the mapping table goes only to the maker and the result
        // code is dropped.
        if(pimaker_!=null){
            pimaker_.initialize();
            pimaker_.setMappingTable(mapTbl_);
        }else{
            getChecker().setMappingTable(mapTbl_);
            getChecker().setExtractResultCode(errcode);
            // The checker is initialized and the main frame revalidated only when a caller asked
            // for it with setNeedInitialize.
            if(needInitialize_){
                getChecker().initialize();
                DocCheckerServerManager.getMainFrame().validate();
            }
        }
    }

    private int writeTitleStrings(String title,BufferedWriter oswriter,int offset)throws IOException{
        // An empty title writes nothing, returns offset unchanged and leaves paragraphBuilder_ as
        // it is.
        if(title.length()==0){
            return offset;
        }
        String paraName = Resource.getInstance().getLabel("odd_paragraphTitle");
        ArrayList<String> paragraphstr = divideSentence(title);
        for(int i=0;i< paragraphstr.size();i++){
            String nowstr = ((String)paragraphstr.get(i));
            oswriter.write(nowstr,0,nowstr.length());
            oswriter.newLine();
            offset++;
            // lineCounter_ is the key into the mapping table. It is incremented before add, so the
            // first output line maps to 1.
            lineCounter_++;
            // A title line carries no sentence number, which is marked by -1.
            MSWordPosition newposition = new MSWordPosition(outputPage_,currentHeadlineNo_,paraName,-1);//-1=文番号なし
            if(inHistoryPart_)
                newposition.setHistoryItem(true);
            mapTbl_.add(newposition,lineCounter_);
        }
        oswriter.flush();
        // The builder is replaced after a title so that title text is not written again as body
        // text.
        paragraphBuilder_ = new StringBuilder();
        return offset;
    }

}
