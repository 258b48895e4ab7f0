/*
 * Reads an .xlsx workbook, decrypting it first when a password is set, and writes the text of its
 * visible string cells to an intermediate file, one sentence per line, while an
 * MSExcelMappingTable records the sheet and A1-style cell each written line came from.
 * extractString drives the work: it opens the writer and the workbook and passes each visible
 * sheet to extractSheet. extractSheet filters rows, columns and cells, drops struck-through runs
 * with cutStrikeoutPart and splits text with divideSentence. extractPostProcess then gives the
 * table, and for the checker a result code, to a PredicateItemMaker if one is set, else to the
 * DocumentChecker. As a Runnable, setFile must come before run, and progress_, isActive_ and
 * stopFlag_ are shared with callers that poll getProgress and isActive or call stop.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelPosition;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;
import jp.co.normedex.cardionspecchecker.tool.PredicateItemMaker;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

import org.apache.poi.POIXMLException;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * excel ファイルを読み込み，対象語句を抽出します．<br>
 * 本クラスはシングルトンクラスです．
 * 
 */
public class MSExcelWrapper implements Runnable, MSOfficeWrapper {
  // instance
  static MSExcelWrapper instance_ = null; // シングルトンクラス

  // 本文作成関連の情報
  /** 文章作成処理の制御用クラス */
  protected DocumentChecker checker_ = null;

  /** 文章作成処理の制御用クラス */
  protected PredicateItemMaker pimaker_ = null;

  /** 対象語句抽出処理中に作成するマッピングテーブル */
  protected MSExcelMappingTable mapTbl_;

  /** 対象語句抽出処理中に更新する見出し番号 */
  protected String currentHeadlineNo_;

  /** 本文文の最終行番号 */
  protected int lineCounter_;

  // input-output
  /** 対象ファイルのパス */
  File targetFile_;

  /** 中間ファイルのパス */
  File saveFile_;

  /** セル単位の抽出処理でエラーが発生したか否か */
  boolean hasInnerError_;

  /** 作業の名称 */
  protected String workname_;

  /** 処理の進捗状況[%] */
  protected int progress_;

  /** 処理を行うシートの数 */
  protected int sheetnum_;

  /** スレッドが稼働中か否か */
  protected boolean isActive_;

  /** 処理後の確認を伴う処理を呼び出し元で行う必要があるか否か */
  protected boolean needInitialize_;

  /** 処理の停止要求 */
  boolean stopFlag_;

  /**
   * excel ファイルを開くためのパスワード<br>
   * 未設定の場合は null とする．
   */
  private String passwd_ = null;

  /**
   * インスタンスを取得します．
   * 
   * @return インスタンス
   */
  public static MSExcelWrapper getInstance() {
    // Creates the shared instance lazily on the first call; the constructor is public, so
    // separately built instances are not this one.
    if (instance_ == null) {
      instance_ = new MSExcelWrapper();
    }
    return instance_;
  }

  /** コンストラクタ */
  public MSExcelWrapper() {
    workname_ = Resource.getInstance().getLabel("msexcelLoading");
    // スレッド稼働状態の初期化
    isActive_ = false;
    needInitialize_ = false;
  }

  /**
   * 文章作成処理制御クラスを設定します．
   * 
   * @param checker 文章作成処理制御クラス
   */
  public void setChecker(DocumentChecker checker) {
    this.checker_ = checker;
  }

  /**
   * 文章作成処理制御クラスを取得します．
   * 
   * @return checker_ 設定されたチェッカークラス
   */
  public DocumentChecker getChecker() {
    // With no checker set, results go to the DocumentChecker singleton.
    if (checker_ == null) {
      return DocumentChecker.getInstance();
    } else {
      return checker_;
    }
  }

  /**
   * 文章作成処理制御クラスを設定します．
   * 
   * @param maker 文章作成処理制御クラス
   */
  public void setPredicateItemMaker(PredicateItemMaker maker) {
    this.pimaker_ = maker;
  }

  /**
   * 読み込み対象の excel ファイルを開くパスワードを設定します．<br>
   * パスワード保護されていない場合は null とします．
   * 
   * @param password パスワード
   */
  public void setPassword(String password) {
    passwd_ = password;
  }

  /**
   * 現在設定されているパスワードを取得します．
   * 
   * @return passwd_ パスワード
   */
  public String getPassword() {
    return passwd_;
  }

  /** 変換を実行します． */
  @Override
  public void run() {
    // Clears any earlier stop request so it cannot abort this run; isActive_ stays true for the
    // whole extraction.
    stopFlag_ = false;
    isActive_ = true;
    extractString(targetFile_, saveFile_);
    isActive_ = false;
    // needInitialize_ is cleared after every run, so setNeedInitialize must be called again before
    // the next run that needs it.
    needInitialize_ = false;
  }

  /** スレッド稼働中に処理停止要求を出す．正常停止までには若干時間がかかる．すぐに停止するわけではないので注意すること． */
  public void stop() {
    // The flag is read only between rows and after each sheet. A stopped extraction returns null
    // without calling extractPostProcess, so neither the checker nor the maker receives a table.
    stopFlag_ = true;
  }

  /**
   * インスタンスが処理中か否かを返す．
   * 
   * @return isActive_ 実行中は true<br>
   *         停止している場合は false
   */
  @Override
  public boolean isActive() {
    return isActive_;
  }

  /**
   * 処理終了後にインスタンスの状態を整える必要があるかどうかを設定する．
   * 
   * @param flag true のとき処理後の状態整備が必要であることを通知する．
   */
  public void setNeedInitialize(boolean flag) {
    needInitialize_ = flag;
  }

  /**
   * スレッドが動く前に処理対象ファイルを知らせる．
   * 
   * @param wordfile 読み込むファイル
   * @param savefile 中間ファイル
   */
  public void setFile(File wordfile, File savefile) {
    // These files are used only by run; direct calls to extractString pass their own files.
    targetFile_ = wordfile;
    saveFile_ = savefile;
    progress_ = 0;
  }

  /** {@inheritDoc} */
  @Override
  public LocationMappingTable extractString(File targetfile, File savefile) {

    // 初期化
    mapTbl_ = new MSExcelMappingTable(targetfile);
    mapTbl_.setCheckFile(savefile);

    OutputStreamWriter oswriter = null;
    // The instance is reused across extractions, so all per-run state is reset here.
    currentHeadlineNo_ = "";
    lineCounter_ = 0;
    progress_ = 0;
    hasInnerError_ = false;
    int partscounter = 0;

    String lastSheetName = null;
    // Result codes passed to extractPostProcess: 0 success, 1 workbook could not be opened, 2
    // wrong password, 3 IOException, 99 any other failure or out of memory.
    int rescode = 0;

    // 中間ファイルの文字エンコード
    String encode = Global.getFileEncode();

    try {
      // 書き込みストリームを生成する
      oswriter = new OutputStreamWriter(FileUtility.createOutputStream(savefile), encode);
      BufferedWriter bw = new BufferedWriter(oswriter);

      XSSFWorkbook book = null;

      // パスワードチェック・取得
      if (passwd_ != null && passwd_.length() != 0) {
        // 1. パスワードが設定されている場合はこのルートを通過する．
        FileInputStream pfi = null;
        POIFSFileSystem poifsys = null;
        InputStream is = null;

        // Encrypted .xlsx files sit inside an OLE2 container; EncryptionInfo reads its header, and
        // the Decryptor checks the password and yields the decrypted package stream.
        try {
          pfi = new FileInputStream(targetfile);
          poifsys = new POIFSFileSystem(pfi);

          EncryptionInfo info = new EncryptionInfo(poifsys);
          Decryptor dect = Decryptor.getInstance(info);
          if (dect.verifyPassword(passwd_)) {
            // パスワードチェック・workbook の取得
            book = new XSSFWorkbook(dect.getDataStream(poifsys));
          } else {
            DebugLog.println(" Invalid Password to file[" + targetfile.getAbsolutePath() + "]");
            // A wrong password ends with code 2 and an empty table, and only a log line, no
            // dialog.
            extractPostProcess(2);
            return mapTbl_;
          }
        } catch (Exception poie) {
          // パスワード付きファイルのワークブック取得に失敗した場合は ERROR とする．
          oswriter.close();
          // Code 1 marks a workbook that could not be opened.
          extractPostProcess(1);

          String errmsg = makeErrorMessage(poie, targetfile, "root");

          StringBuilder msgbuilder = new StringBuilder();
          msgbuilder.append(errmsg);
          msgbuilder.append(DebugLog.makeLoggedExceptionInfo(poie));
          DebugLog.println(msgbuilder.toString(), true);
          MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);
          return mapTbl_;
        }
      } else {
        try {
          // 2. 普通のファイルの場合はこのルートを通過する．
          book = new XSSFWorkbook(new FileInputStream(targetfile));
        } catch (Exception poie) {
          // ワークブックの取得に失敗した場合はエラーとする．
          String errmsg = makeErrorMessage(poie, targetfile, "root");

          StringBuilder msgbuilder = new StringBuilder();
          msgbuilder.append(errmsg);
          msgbuilder.append(DebugLog.makeLoggedExceptionInfo(poie));
          DebugLog.println(msgbuilder.toString(), true);
          MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);

          extractPostProcess(1);
          return mapTbl_;
        }
      }

      // 各シートを処理する．
      sheetnum_ = book.getNumberOfSheets();
      Iterator<XSSFSheet> sheetiter = book.iterator();
      while (sheetiter.hasNext()) {
        XSSFSheet nowsheet = sheetiter.next();
        // 非表示シートは処理しない．
        if (book.isSheetHidden(book.getSheetIndex(nowsheet))) continue;

        lastSheetName = nowsheet.getSheetName();

        // 文字抽出ロジックの本体
        extractSheet(nowsheet, bw);

        // Flushing after each sheet puts its lines in the file before the stop check can end the
        // run.
        oswriter.flush();
        partscounter++;
        progress_ = (partscounter) / sheetnum_;
        if (stopFlag_) {
          // 処理中止要求．書き込みストリームを閉じて処理終了
          oswriter.close();
          // A null return tells the caller the run was stopped, not finished.
          return null;
        }
      }
      oswriter.close();

    } catch (Exception de) {
      String errmsg = de.getMessage();
      // Exceptions whose message mentions OutOfMemory get the out-of-memory text; all others get
      // the generic loading message.
      if (errmsg != null && errmsg.contains("OutOfMemory")) {
        errmsg = Resource.getInstance().getMessage("outOfMemory");
      } else {
        errmsg = Resource.getInstance().getMessage("msexcelLoading");
      }
      MessageDialog.showError(DocCheckerServerManager.getMainFrame(), errmsg);

      rescode = 99;
      // Only IOException, for example a failed write to the intermediate file, gets code 3.
      if (de instanceof IOException) rescode = 3;

      // When a cell error was already logged by dumpInnerErrorLog, the outer log is skipped so it
      // is not written twice.
      if (!hasInnerError_) {
        StringBuilder builder = new StringBuilder();
        builder.append(errmsg);

        if (lastSheetName != null) {
          errmsg = Resource.getInstance().getMessage("msexcelFailSheet", lastSheetName);
          builder.append(System.getProperty("line.separator"));
          builder.append(errmsg);
        }
        builder.append(DebugLog.makeLoggedExceptionInfo(de));
        DebugLog.println(builder.toString(), true);
      }
    } catch (OutOfMemoryError oome) {
      // メモリ不足の場合も書き込みストリームを閉じて結果コードを渡す
      if (oswriter != null) {
        try {
          oswriter.close();
        } catch (IOException ioe) {
          // 閉じられない場合は無視する
        }
      }
      // Out of memory is reported with code 99, like other unexpected failures.
      rescode = 99;
      MessageDialog.showError(DocCheckerServerManager.getMainFrame(), Resource.getInstance().getMessage("outOfMemory"));
    }
    // Reached on success with code 0 and after a caught Exception with its code.
    extractPostProcess(rescode);

    return mapTbl_;
  }

  /**
   * 出力するエラーメッセージを作成します．
   * 
   * @param exp 発生した例外
   * @param targetfile 例外発生時に解析していたファイル
   * @param area エラーメッセージ分岐用の区別子（root など）
   * @return errmsg エラーメッセージ文字列
   */
  public static String makeErrorMessage(Exception exp, File targetfile, String area) {

    String poimsg = exp.getMessage();
    String errmsg = Resource.getInstance().getMessage("msexcelOpenFail", targetfile.getAbsolutePath());

    // POIXMLException is reported as a damaged file, NullPointerException as unsupported, and
    // anything else keeps the open-failure message.
    if (exp instanceof POIXMLException) {
      if (poimsg != null && poimsg.contains("Illegal XML character")) {
        // 禁則文字を文章中に含む場合の特化処理
        int headpos = poimsg.indexOf("Illegal XML character");
        // headpos + 20 is still inside the 21-character phrase, so this finds the first colon
        // after it. The text between that colon and the first newline of the whole message,
        // trimmed, becomes the reported character; if either is absent it stays empty.
        int codepos = poimsg.indexOf(":", headpos + 20);
        String findcode = "";
        if (codepos > 0) {
          int endpos = poimsg.indexOf("\n");
          if (endpos > 0) {
            // 禁則文字を抜き出す
            findcode = poimsg.substring(codepos + 1, endpos).trim();
          }
        }
        errmsg = Resource.getInstance().getMessage("msexcelBroken2", targetfile.getAbsolutePath(), findcode);
      } else {
        errmsg = Resource.getInstance().getMessage("msexcelBroken", targetfile.getAbsolutePath());
      }
    } else if (exp instanceof NullPointerException) {
      errmsg = Resource.getInstance().getMessage("msexcelNotSupport", targetfile.getAbsolutePath());
    } else if (exp instanceof IOException) {
      errmsg = Resource.getInstance().getMessage("msexcelOpenFail", targetfile.getAbsolutePath());
    }
    return errmsg;
  }

  /**
   * 抽出結果をオブジェクトに格納する
   * 
   * @param errcode エラーコード
   */
  private void extractPostProcess(int errcode) {
    // 抽出結果を渡して作業終了
    if (pimaker_ != null) {
      // The maker path receives only the table; errcode and needInitialize_ are used only on the
      // checker path.
      pimaker_.initialize();
      pimaker_.setMappingTable(mapTbl_);
    } else {
      getChecker().setMappingTable(mapTbl_);
      getChecker().setExtractResultCode(errcode);
      // Only when a caller asked for it are the checker reset and the main frame revalidated after
      // extraction.
      if (needInitialize_) {
        getChecker().initialize();
        DocCheckerServerManager.getMainFrame().validate();
      }
    }
  }

  /**
   * シート内の各セルについて，必要な文字列を抽出する
   * 
   * @param sheet 抽出対象のシート
   * @param oswriter 中間ファイル書き込み用のストリーム
   * @throws IOException 中間ファイルへの書き込みに失敗した場合
   */
  private void extractSheet(XSSFSheet sheet, BufferedWriter oswriter) throws IOException {

    // 進捗率の計算のために1シートあたりの進捗百分率を算出する
    double sheetratio = (double) 100 / (double) sheetnum_;

    // Row indices are zero-based and the loop includes maxrow. Progress is this sheet's share
    // scaled by i / maxrow: with 4 sheets the share is 25, and row 50 of 100 gives 12. A sheet
    // whose last row is 0 gives 0.0 / 0, NaN, which casts to 0.
    int maxrow = sheet.getLastRowNum();
    String sheetname = sheet.getSheetName();

    // 行単位で対象文字列を抽出する
    for (int i = 0; i <= maxrow && !stopFlag_; i++) {
      // 現在のシートでの処理進捗
      progress_ = (int) (sheetratio * i / maxrow);

      // 行を取得する．行が無いか非表示の場合はスキップ
      XSSFRow nowrow = sheet.getRow(i);
      // Rows of zero height are the hidden ones.
      if (nowrow == null || nowrow.getZeroHeight()) {
        continue;
      }

      int maxcol = nowrow.getLastCellNum();
      // Column indices that hold no cell are dropped by the null check below.
      for (int j = 0; j <= maxcol; j++) {
        // 列が非表示の場合スキップ
        if (sheet.isColumnHidden(j)) {
          continue;
        }

        // セルを取得する．セルが Null の場合は処理をスキップ
        XSSFCell nowcell = nowrow.getCell(j);
        // Only string cells are extracted; numbers, formulas and blanks never are.
        if (nowcell == null || nowcell.getCellType() != XSSFCell.CELL_TYPE_STRING) {
          continue;
          // 文字列でないセルは無視する
        }

        // すべての Date のセルは無視する
        try {
          // If reading the cell as a date throws, it is treated as not a date and kept.
          if (nowcell.getDateCellValue() != null) continue;
        } catch (Exception e) {
          // 日付型じゃないので実行継続
        }

        // テキストを取得する．空の場合は処理をスキップ．
        String cellstr = nowcell.getStringCellValue();
        // Empty strings are skipped, so no blank line is written for them.
        if (cellstr == null || cellstr.length() == 0) {
          continue;
        }

        // セル全体に取り消し線が付けられている場合はスキップする．
        if (nowcell.getCellStyle().getFont().getStrikeout()) continue;

        // Partly struck cells keep only their unstruck runs; if every run is struck the result is
        // empty, and divideSentence then yields one empty line that is still written and mapped.
        cellstr = cutStrikeoutPart(nowcell);

        ArrayList<String> paragraphstr = null;
        try {
          // Each sentence becomes its own output line and its own mapping entry, so one cell can
          // map to several lines.
          paragraphstr = divideSentence(cellstr);
          for (int pi = 0; pi < paragraphstr.size(); pi++) {
            // 抽出した文章を書き込む．
            String nowstr = paragraphstr.get(pi);
            oswriter.write(nowstr, 0, nowstr.length());
            oswriter.newLine();

            lineCounter_++;
            // 一意の番号でマッピングテーブルに登録する．
            StringBuilder celladdr = new StringBuilder();
            // POI indices are zero-based and Excel addresses one-based: i = 4, j = 27 gives "AB5".
            celladdr.append(toCellColumnAddress(j + 1));
            celladdr.append((i + 1));
            MSExcelPosition newposition = new MSExcelPosition(sheetname, celladdr.toString());
            // lineCounter_ is incremented before use, so the first written line has number 1 and
            // entries match file lines.
            mapTbl_.add(newposition, lineCounter_);
          }
          oswriter.flush();
        } catch (Exception celle) {
          // Marks that some cell failed, so extractString does not log an outer failure again.
          hasInnerError_ = true;

          dumpInnerErrorLog(cellstr, celle.getMessage(), sheetname, i + 1, j + 1);
          // Only IOException, a writer failure, aborts the whole extraction; other cell errors are
          // logged and the loop continues with the next cell.
          if (celle instanceof IOException) throw celle;
        }
      }
    }
  }

  /**
   * Excel のセルテキスト取得メソッド<br>
   * getStringCellValue の実装に取り消し線削除処理を加えたもの．
   * 
   * @param nowcell 処理対象のセル
   * @return String 抽出された文字列
   */
  private String cutStrikeoutPart(XSSFCell nowcell) {
    XSSFRichTextString cellrstr = nowcell.getRichStringCellValue();

    // 取り消し線を含む部分を分離するため，以下のロジックで文字列を取得する．
    String ctrvals = cellrstr.getCTRst().toString();

    // 文字列内に取り消し線を示す記述がなければここで終了．
    if (!ctrvals.contains("main:strike")) {
      // Without any strike element in the rich text, the plain cell value is returned unchanged.
      return nowcell.getStringCellValue();
    }

    StringBuilder builder = new StringBuilder();
    while (ctrvals.length() > 0) {
      // The rich text is scanned as its XML string, one run element at a time.
      int stpos = ctrvals.indexOf("<main:r>");
      int endpos = ctrvals.indexOf("</main:r>");
      if (stpos < 0) {
        break;
      }
      String parts = ctrvals.substring(stpos, endpos);
      // 9 is the length of the closing run tag, so the next search starts after it.
      ctrvals = ctrvals.substring(endpos + 9);
      if (parts.contains("main:strike")) {
        // 取り消し線を示す文言を含む部分は除外
      } else {
        stpos = parts.indexOf("<main:t>");
        endpos = parts.indexOf("</main:t>");
        // 8 is the length of the opening text tag, so only the run's text is appended.
        builder.append(parts.substring(stpos + 8, endpos));
      }
    }
    return builder.toString();
  }

  /**
   * 例外発生時にログを書き出すメソッド．Excel 本体での設定項目を記述する．
   * 
   * @param cellstr 処理対象のセルから取り出した文字列
   * @param errmsg 発生した例外のメッセージ
   * @param sheetname 処理対象のシート名
   * @param row 処理対象のセルの行位置
   * @param col 処理対象のセルの列位置
   */
  private void dumpInnerErrorLog(String cellstr, String errmsg, String sheetname, int row, int col) {
    // row and col are one-based; col is turned into column letters so the log shows an address
    // like "B3".
    String linesep = System.getProperty("line.separator");
    StringBuilder msgbuilder = new StringBuilder();
    msgbuilder.append("以下のセルの抽出処理でエラーが発生しました．抽出文が1部欠落している可能性があります");
    msgbuilder.append(linesep);
    if (errmsg != null && errmsg.length() > 0) {
      msgbuilder.append("　発生エラー[");
      msgbuilder.append(errmsg);
      msgbuilder.append("]");
      msgbuilder.append(linesep);
    }
    msgbuilder.append("　シート名[");
    msgbuilder.append(sheetname);
    msgbuilder.append("],セル番号[");
    msgbuilder.append(toCellColumnAddress(col));
    msgbuilder.append(row);
    msgbuilder.append("]");
    msgbuilder.append(linesep);

    DebugLog.println(msgbuilder.toString(), true);
  }

  /**
   * 抽出した文字列を1文ずつに分けて返します．
   * 
   * @param inputstring 処理対象の文字列
   * @return ArrayList<String> 抽出文をリストに格納して返します．
   */
  private ArrayList<String> divideSentence(String inputstring) {
    // With false, every line break ends a sentence.
    return divideSentence(inputstring, false);
  }

  /**
   * 抽出した文字列を1文ずつに分けて返します．
   * 
   * @param inputstring 処理対象の文字列
   * @param cutCR 改行文字を明示的に文の終わりにするか否か<br>
   *        true の場合，一段落を1文として処理します．
   * @return ArrayList<String> 抽出文をリストに格納して返します．
   */
  private ArrayList<String> divideSentence(String inputstring, boolean cutCR) {
    // CRLF and lone CR are normalised first so the split on newline sees every line break.
    inputstring = inputstring.replaceAll("\r\n", "\n");
    inputstring = inputstring.replaceAll("\r", "\n");

    ArrayList<String> result = new ArrayList<String>();
    // An empty input gives a list with one empty string, not an empty list.
    if (inputstring.length() == 0) {
      result.add(inputstring);
      return result;
    }
    StringBuilder builder = new StringBuilder();
    String parts[] = inputstring.split("\n");
    for (int pi = 0; pi < parts.length; pi++) {
      // A line that starts with an ideographic space and, with all such spaces removed, starts
      // with a middle dot, a fullwidth parenthesis or a hyphen is a bullet: pending text is
      // flushed and the first run of middle dots or hyphens is removed.
      if (parts[pi].startsWith("\u3000")) {
        String checkstr = parts[pi].replaceAll("\u3000", "");
        if (checkstr.startsWith("\u30fb") || checkstr.startsWith("\uff08") || checkstr.startsWith("-")) {
          if (builder.length() > 0) {
            // 箇条書きの開始前に蓄積済みの文字列を登録する
            result.add(builder.toString());
          }
          builder = new StringBuilder();
          // 全角スペースと先頭の箇条書き記号を除いて文章を抽出する
          parts[pi] = checkstr.replaceFirst("[\u30fb-]+", "");
        }
      }
      // Text is flushed before it would exceed 200 characters. When cutCR is false the builder is
      // emptied at every line end, so this can split only when cutCR carries text across lines.
      if (builder.length() + parts[pi].length() > 200) {
        // 200 文字を超える場合は分割して抽出しておく．
        if (builder.length() > 0) result.add(builder.toString());
        builder = new StringBuilder();
      }
      ArrayList<String> substrs = new ArrayList<String>();
      // depth counts open parentheses, ASCII or fullwidth, so sentence stops inside them do not
      // split.
      int depth = 0;
      for (int i = 0; i < parts[pi].length(); i++) {
        char nowchar = parts[pi].charAt(i);
        if (nowchar == '(' || nowchar == '（') depth++;

        if (nowchar == ')' || nowchar == '）') {
          // カッコが閉じた場合の処理．直前の文字列を確認する．
          String tmpstr = builder.toString();
          String chkstr = tmpstr.replaceAll("。", "．");

          // A parenthesis closing after text ending in ため or から (with or without a final stop) is
          // cut out and kept apart. Tracing 理由（在庫がないため）。次へ gives 理由。, then 次へ, then （在庫がないため）.
          if (chkstr.endsWith("ため") || chkstr.endsWith("から") || chkstr.endsWith("ため．") || chkstr.endsWith("から．")) {
            // カッコ内の文を別抽出文に分割する．
            int pos = tmpstr.lastIndexOf('(');
            if (pos < 0) pos = tmpstr.lastIndexOf('（');
            if (pos >= 0) {
              String substr = tmpstr.substring(pos);
              substr += nowchar;
              substrs.add(substr);
              String reststr = tmpstr.substring(0, pos);
              builder = new StringBuilder();
              builder.append(reststr);
            } else
              builder.append(nowchar);
          } else {
            // カッコ内が理由を示す文末でない場合は文分割は行わず処理を進める．
            builder.append(nowchar);
          }
          depth--;
        } else {
          builder.append(nowchar);
        }

        // Ideographic, fullwidth and halfwidth stops end a sentence only outside parentheses.
        if ((nowchar == '。' || nowchar == '．' || nowchar == '｡') && depth == 0) {
          result.add(builder.toString());
          builder = new StringBuilder();
        }
      }
      // With cutCR, text carries over lines and is flushed only at a blank line.
      if (cutCR) {
        // 改行文字の終端文字化が有効ならば空行までを1文として登録する．
        if (parts[pi].length() == 0) {
          if (builder.length() > 0) {
            result.add(builder.toString());
          }
          builder = new StringBuilder();
        }
      } else {
        if (builder.length() > 0) {
          result.add(builder.toString());
        }
        builder = new StringBuilder();

      }
      // Parenthesised clauses cut out above are added after the sentences of their line.
      Iterator<String> siter = substrs.iterator();
      while (siter.hasNext()) {
        result.add(siter.next());
      }
    }
    return result;
  }

  /**
   * 指定した列番号を Excel のカラム記号に変換します．
   * 
   * @param colno カラム番号（1 始まり）
   * @return Excel のカラム名
   */
  public static String toCellColumnAddress(int colno) {
    // Works in base 26 with digits 1 to 26: 28 gives B, then 1 gives A, reversed to "AB"; 26 gives
    // "Z"; zero or a negative number gives "".
    StringBuilder result = new StringBuilder();

    int celladdr = colno;
    while (celladdr > 0) {
      int nowval = (celladdr - 1) % 26 + 1;
      // 64 plus a digit of 1 to 26 is an ASCII code from A to Z.
      byte nowcharbyte = (byte) (64 + nowval);
      result.append((char) nowcharbyte);
      celladdr = (celladdr - 1) / 26;
    }

    // 末端から解析と逆順になっているので処理しておく
    return result.reverse().toString().toUpperCase();
  }

  /**
   * 生成処理の進捗を取得する．
   * 
   * @return progress_ 進捗%
   */
  public int getProgress() {
    // Holds the last value written by extractSheet or extractString during a run.
    return progress_;
  }

  /**
   * 現在の作業内容を返す．
   * 
   * @return workname_ 本クラスでの作業名
   */
  public String getWorkname() {
    return workname_;
  }
}
