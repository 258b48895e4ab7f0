package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class DocumentChecker implements Runnable {
    /** デバッグ実行か否か */
    boolean debugMode_ = false;
    
    /** 解析器種類 */
    int analyzerType_;
    
    /** 基盤ツールの辞書ID */
    String baseToolDictionaryId_;
    
    /** 述語・体言止めの判定対象とする KNP の係タイプのリスト */
    ArrayList<String> knpEndTypes_;
    
    /** KNP の出力結果データ */
    ArrayList<KNPResult> outputKnpResult_;
    
    /** KNP を一度に処理する最大行数(この行数ごとに KNP のプロセス繰り返します) */
    int knpMaxLine_ = 5;
        
    /** 解析用コマンドが出力する標準出力ログファイル */
    File cmdlog_ = null;
        
    /** 処理対象となる、BuzzwordCut後のテンポラリファイルを示す */
    private File cutBuzzwordFile_ = null;
    
    /** BuzzwordCut後のテンポラリファイルの行数 */
    int cutBuzzwordFileLineNum_ = 0;
    
    /** 解析処理を停止するためのフラグ */
    private boolean stopFlag_ = false;
    
    /** jumanファイルのハンドル */
    File jumanfile;

    /** knpファイルのハンドル */
    File knpfile;

    /** 作業状況メッセージ */
    private String workname_;
    
    /** 進捗状況 */
    private int progress_;
    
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
        
        // keyline counts whole batches of knpMaxLine_ lines; with 23 lines and batches of 5 it is
        // 4, so progressunit becomes 25.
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

        // Each pass sends at most knpMaxLine_ lines to JUMAN/KNP; copyNoBuzzFile returns the next
        // start line, and 99999 when the start is past the end, which also ends the loop.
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
                // -2 means the user stopped the run, so the partial files are removed and
                // postProcess gets 0 before returning.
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
                    // After a non-zero exit the same batch is run once more with "noana" in place
                    // of "withana"; its result is still passed on below.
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
                // The command log is read after every batch, so warnings point at the line range
                // of that batch only.
                if(dbglogstr.length() > 0){
                    showErrorMsg(dbglogstr, lastLine);
                }
                // The per-batch outputs are appended into jumanfile and knpfile; only the KNP copy
                // is written with the true flag.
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
            // lastLine can be 99999 on the last pass, so the percentage is clamped to 100.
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
        // A line count of zero is raised to 1 so the progress division below cannot divide by
        // zero.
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
                // Lines starting with "# " are KNP sentence headers; S-ID:1 marks the first
                // sentence of a new batch.
                if(readstr.startsWith("# ")){
                    if(readstr.contains("S-ID:1 ")){
                        // 新しいまとまりの一文目なので、前のまとまりの不足分を空の結果で埋める
                        int makenum = outputKnpResult_.size();
                        // Results are kept aligned to batches of knpMaxLine_ entries; with 5 per
                        // batch and 12 entries stored, 3 empty results are added to reach 15, so
                        // batch n always starts at index n*5.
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
                // EOS closes one sentence; a sentence with no parts still gets an empty result so
                // later indices stay aligned with input sentences.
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

                // KNP fields are separated by single spaces; the parts[] indices below assume that
                // layout.
                String[] parts = readstr.split(" ");

                // KNP結果のキー文字列を取得する
                StringUtility.trimWithMultiSpace(parts[0]);
                // A line starting with "* " opens a bunsetsu, and its second field is the head
                // index followed by one type letter, as in "3D" giving head 3 and type 'D'.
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

                    // If the head index does not parse it stays -1, which also means no head.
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
                    
                    // Types listed in knpEndTypes_ end a clause, so the head is cleared and the
                    // part is marked either as a taigen-dome ending or as a predicate.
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
                    // nowindex numbers bunsetsu inside one sentence and is reset to 0 at each EOS.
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
                        // Only a missing, 未格 or 文末 type is replaced by the 解析格 value; any other
                        // type is kept and needMyIndex is cleared at once.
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

                        // Predicates gather detail from every tag unit, while other parts keep
                        // only the latest one.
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
                        // Coreference tags from every tag unit are added to the current part.
                        nowpart.incrementBaseWordNum(pickupCorefereInfo(parts[2]));
                    }
                    
                    // 格解析結果があるか、動詞の述語項構造を持つ場合は述語として登録する
                    if(!nowpart.isPredicate() && ((parts[2].contains("<格解析結果:") || containPredicateStructure(parts[2], "verb")))){
                        // <体言止> or <名詞項候補 overrides the predicate reading and marks a taigen-dome
                        // ending instead.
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
                    // A morpheme line with no open bunsetsu starts a new part from the morpheme
                    // itself; such lines need at least 10 fields.
                    if(nowpart == null){
                        // nowpartがnullの場合、新規にオブジェクトをNewする
                        nowpart = new KNPParts(parts[0], parts[3], "", -1, 'D', parts[2], parts[1], parts[9]);
                        nowpart.setMyIndex(nowindex);
                        nowindex++;
                    } else{
                        // 形態素系列の情報を保存する
                        // 文節中の品詞情報の配置は桁数が変わるので注意
                        int detailpos = 5;
                        // When field 5 is "*", the part-of-speech detail is taken from field 7
                        // instead of field 5.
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
        // The process is polled every 500 ms; exitValue throws while it is still running, and that
        // is caught to keep looping.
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

            // The stop flag is checked only between polls, so a stop can take up to 500 ms to be
            // seen.
            if(stopFlag_){
                // コマンド処理を強制停止
                nowproc.getErrorStream().close();
                nowproc.getInputStream().close();
                nowproc.getOutputStream().close();
                nowproc.destroy();
                
                // Windowsではknp.exeも強制終了する
                if(Global.isWindows()){
                    // On Windows knp.exe is also ended by image name, since destroy only ends the
                    // process started here.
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
        // A range of one line or less is reported as one sentence; a longer range is reported by
        // its start and end.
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
        // The log is compared in upper case, so KNP messages match in any letter case.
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
        // The text from "<述語項構造:" up to the first ">" is split on ':', and the third field's first
        // character gives the kind: 動 for verb, 名 for noun.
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
                // Each tag is copied without its closing ">", and only the first match of each
                // keyword is used.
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
        if(analyzerType_ == 2){
        }
        
        InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(basefile), Global.getFileEncode());
        OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(targetfile), outencode);

        BufferedReader br = new BufferedReader(isreader);
        int lineCounter = 0;
        
        // スタート番号まで行を飛ばす
        String linedata = null;
        // The base file is reread from its start on every batch to skip the lines already sent.
        while(lineCounter < firstline){
            linedata = br.readLine();
            if(linedata == null){
                br.close();
                return 99999;
            }
            lineCounter++;
        }
        
        BufferedWriter bw = new BufferedWriter(oswriter);
        // At most knpMaxLine_ lines are copied; the line count returned becomes the next start
        // line.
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
}
