/*
 * Turns pseudocode into Japanese prose in two ways. convertSinglePseudocode takes one line, cuts
 * it into plain text and operator expressions, and tags each expression as condition or action by
 * where it sits against a conditional word. It then rewrites each expression through the
 * assignment, equality, inequality and arithmetic converters, which recurse into brackets and
 * |...| pairs. convertMultilinePseudocode rewrites a whole file: parseLine caches runs of
 * box-drawing lines, parseMultilinePseudocode builds a PseudocodeItem tree under each AND/OR root
 * line and emits one sentence per root, and other lines pass through. While doing so it refills
 * mapTbl_ from the cloned origMapTbl_ by loadLineCounter_ and lineCounter_, so those counters must
 * move exactly as the read/write loop moves them.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelPosition;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.model.TextFileMappingTable;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * 擬似コード変換を行う
 */
public class PseudocodeConverter {

    /**
     * Single box-drawing characters, checked one character at a time in findCopyHeaderPart and
     * parsePseudocodeLine; a character missing here ends a line's header at that point.
     */
    ArrayList<String> rulers_;
    String allrulers_;
    String upperrulers_;
    String lowerrulers_;
    String haschildrulers_;
    /**
     * Tested with String.contains, so a word counts as an operator when it is any run of these
     * characters, such as "=" or "<>"; multi-character forms that are not runs of it are added in
     * isOperator.
     */
    String operators_;
    /**
     * Mode tags kept in psepart next to each segment in substrs: NO_PART text is copied as is, the
     * other two are converted, and the tag decides whether ' = ' reads as comparison or
     * assignment.
     */
    private final int NO_PART = -1;
    private final int COND_PART = 1;
    private final int ACTION_PART = 2;
    /**
     * Select the wording used by convertEqualPseudocode.
     */
    private final int EQUAL_TYPE = 1;
    private final int NOTEQUAL_TYPE = -1;
    /**
     * The caller's table, cleared at the start of a file pass and refilled with one entry per
     * written output line.
     */
    private LocationMappingTable mapTbl_;
    /**
     * Clone of the table as passed in, still indexed by input line number; every position lookup
     * during the pass reads it.
     */
    private LocationMappingTable origMapTbl_;
    /**
     * 1-based number of the input line being handled; it is one past the last line when the final
     * cache flush runs.
     */
    private int loadLineCounter_;
    /**
     * 1-based output number that the first line returned by the current parseLine or flush will
     * take; it advances only as lines are written.
     */
    private int lineCounter_;
    /**
     * Consecutive ruler lines not yet converted; its first entry is input line loadLineCounter_ -
     * size().
     */
    ArrayList<String> loadDataCache_;

    /**
     * Fills the ruler and operator tables; mapTbl_ stays null until convertMultilinePseudocode
     * sets it.
     */
    public PseudocodeConverter() {
        // ruler系文字の対応
        rulers_ = new ArrayList<String>();
        rulers_.add("─");
        rulers_.add("━");
        rulers_.add("│");
        rulers_.add("┃");
        rulers_.add("┌");
        rulers_.add("┏");
        rulers_.add("┐");
        rulers_.add("┓");
        rulers_.add("└");
        rulers_.add("┗");
        rulers_.add("┘");
        rulers_.add("┛");
        rulers_.add("├");

        rulers_.add("┝");
        rulers_.add("┠");
        rulers_.add("┣");
        rulers_.add("┤");
        rulers_.add("┥");
        rulers_.add("┨");
        rulers_.add("┫");
        rulers_.add("┬");
        rulers_.add("┯");
        rulers_.add("┰");
        rulers_.add("┳");

        rulers_.add("┴");
        rulers_.add("┷");
        rulers_.add("┸");
        rulers_.add("┻");
        rulers_.add("┼");
        rulers_.add("┿");
        rulers_.add("╂");
        rulers_.add("╋");

        // Used both as a regex character class in containRulers and as a plain lookup string, with
        // contains() on single characters, in the tree parser.
        allrulers_ = "[─━│┃┌┏┐┓└┗┘┛├┝┠┣┤┥┨┫┬┯┰┳┴┷┸┻┼┿╂╋]";
        // 上部のルーラー
        upperrulers_ = "┌┏";
        // 下部のルーラー
        lowerrulers_ = "└┗";
        // Rulers that lead on to a child or sibling; a ruler in allrulers_ but not here (vertical
        // bars and the right-hand corners and tees ┐┓┘┛┤┥┨┫) marks text that is glued onto the
        // previous item instead of becoming its own item.
        haschildrulers_ = "─━┌┏└┗├┝┠┣┬┯┰┳┴┷┸┻┼┿╂╋]";
        // 演算子
        operators_ = "+-/*!=<>|＋－／＊！＝＜＞｜≠←";

        mapTbl_ = null;
        lineCounter_ = 0;
        loadLineCounter_ = 0;
        loadDataCache_ = new ArrayList<String>();
    }

    /**
     * 単一文字列擬似コードの変換を行う
     * 
     * @param basestr 変換前文字列
     * @return 変換後文字列
     */
    public String convertSinglePseudocode(String basestr) {

        // Works in steps: normalise operators and spacing, cut the words into segments tagged
        // NO_PART, COND_PART or ACTION_PART, convert the tagged segments and join everything, then
        // copy the input's leading indent and ruler prefix back on.
        System.out.println("PSEConverter::convertSingle() call with[" + basestr + "]");
        // Lines without operator characters, or made of nothing but operators, come back
        // unchanged.
        if (!containOperator(basestr)) {
            return basestr;
        }

        // A space after each Japanese comma lets the later split on spaces separate the clause
        // before it from the next word.
        String workbasestr = basestr.replace("，", "， ");
        workbasestr = workbasestr.replace("、", "、 ");

        System.out.println("PSEConverter::convertSingle() step1 basestr[" + workbasestr + "]");
        // 文字列内の全角演算子を半角に修正
        String tmpstr = replaceMultibyteOperator(workbasestr);
        // null means no whole word became an operator after spacing; the input is returned as
        // given, not the comma-spaced copy.
        if (tmpstr == null) {
            // 変換の必要がない
            return basestr;
        }
        System.out.println("PSEConverter::convertSingle() step1.5 tmpstr[" + tmpstr + "]");
        workbasestr = tmpstr;
        System.out.println("PSEConverter::convertSingle() step2 basestr[" + workbasestr + "]");
        // 擬似コード部分の変換
        // １．スペースでsplit()
        // 　　元データと変換データと２種類用意
        String[] origparts = workbasestr.split(" ");
        // Both arrays start identical because workbasestr was just set to tmpstr; the segment loop
        // cuts words in both at the same index so they stay aligned. condend is the index of the
        // first word holding a conditional marker, and expressions placed after it are tagged as
        // actions. A marker in word 0 leaves condend at 0, and the condend > 0 tests then class
        // everything as condition.
        String[] chkparts = tmpstr.split(" ");
        // 　条件部の終了位置（とき・時・場合）を探す
        int condend = -1;
        for (int i = 0; i < chkparts.length; i++) {
            if (chkparts[i].contains("とき") || chkparts[i].contains("時") || chkparts[i].contains("場合")) {
                condend = i;
                break;
            }
        }

        // ２．ループ
        System.out.println("PSEConverter::convertSingle() step3");
        StringBuilder builder = new StringBuilder();
        ArrayList<String> substrs = new ArrayList<String>();
        ArrayList<Integer> psepart = new ArrayList<Integer>();
        boolean inPseudopart = false;
        int partshead = -1;
        // Example: "x = 1 のとき y = 2" splits into x,=,1,のとき,y,=,2 with condend 3. Word 0 sees '='
        // next, so an empty plain segment is saved and "x = 1" is built; word 2 closes it as
        // COND_PART. のとき is gathered as plain text and saved when y starts the next expression; "y
        // = 2" closes at word 6, past 3, as ACTION_PART. Result: "", "x = 1", "のとき", "y = 2"
        // tagged NO, COND, NO, ACTION.
        for (int i = 0; i < chkparts.length; i++) {
            System.out.println("PSEConverter::convertSingle() step4 No[" + i + "] word[" + chkparts[i] + "]");
            // 次の単語が演算子か判定
            if (i + 1 < chkparts.length && isOperator(chkparts[i + 1])) {
                // 次の単語が演算子なので、擬似コードの開始部と判定
                // 演算子開始部なので登録
                if (!inPseudopart) {
                    // 直前までの文字列を登録
                    String workstr = builder.toString();
                    // Moves the split point back over a run of '(' and spaces, so a bracket
                    // written just before the expression goes into the pseudocode segment; builder
                    // text "abc (" gives 3, saving "abc" as plain text and starting the new
                    // segment with "(".
                    int pos = findLastOpenKakkoPos(workstr);
                    // pos == 0 adds no plain segment, so no NO_PART is added for it either.
                    if (pos > 0) {
                        // 括弧開きがある場合は括弧開きより前の文字列を登録
                        substrs.add(workstr.substring(0, pos));
                    } else if (pos < 0) {
                        substrs.add(builder.toString());
                    }
                    if (pos != 0) {
                        psepart.add(NO_PART);
                    }
                    // 括弧開きから擬似コードが始まる場合、
                    // 括弧開きを擬似コード側に入れる
                    partshead = i + 1;
                    builder = new StringBuilder();
                    if (pos >= 0) {
                        // 擬似コードが括弧開きから始まる場合を考慮
                        if (builder.length() > 0) {
                            builder.append(" ");
                        }
                        builder.append(workstr.substring(pos).trim());
                    }
                }
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                // The current word comes from origparts and the operator from chkparts; the i++
                // below consumes both, so the next word the loop reads is the right-hand operand.
                builder.append(origparts[i]);
                builder.append(" ");
                // 演算子なので２語使って演算子の前後に付加
                // 　<=、>=、!=演算子もそのまま付加でOK
                builder.append(chkparts[i + 1]);
                // もう一語進める
                i++;
                inPseudopart = true;
            } else {
                // 次の単語が演算子でないので、擬似コードの終了部と判定
                // とりあえず元データから追加する
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(origparts[i]);

                // 終了部なので登録
                if (inPseudopart) {
                    // どの種類か設定
                    if (condend > 0 && i > condend) {
                        psepart.add(ACTION_PART);
                    } else {
                        psepart.add(COND_PART);
                    }
                    inPseudopart = false;

                    // offset becomes 1 when the operand just appended is brackets only, such as
                    // ")"; the loop further down then also pulls in the first word with other
                    // characters and moves lastpos past it.
                    String workstr = origparts[i];
                    workstr = workstr.replace(")", "");
                    workstr = workstr.replace("(", "");

                    int offset = 0;
                    if (workstr.length() == 0) {
                        offset = 1;
                    }

                    // 括弧閉じとそれ以降の文字列がある場合、
                    // 擬似コード部に入れる
                    if (i + 1 < chkparts.length) {
                        // 次の単語以降で括弧以外の文字を含む単語を探索
                        int lastpos = i + 1;
                        // Bracket-only words after the operand are glued onto the segment without
                        // spaces; the scan stops at the first word with other characters and
                        // leaves lastpos on it.
                        for (int j = lastpos; j < chkparts.length; j++) {
                            workstr = chkparts[j];
                            // 括弧は削ってチェック
                            workstr = workstr.replace(")", "");
                            workstr = workstr.replace("(", "");
                            if (workstr.length() > 0) {
                                lastpos = j;
                                break;
                            }
                            // 括弧のみの単語は付け足す
                            builder.append(chkparts[j]);
                        }
                        // 括弧切り取り後の文字列があるならoffset =0
                        // ない場合はoffset=1
                        for (int k = 0; k < offset; k++) {
                            builder.append(chkparts[lastpos]);
                            lastpos++;
                        }

                        System.out.println("PSEConverter::convertSingle() step5 final No[" + lastpos + "] word["
                                + chkparts[lastpos] + "]");
                        // 括弧の位置を探す
                        int pos = findFirstCloseKakkoPos(chkparts[lastpos]);
                        // pos is the last index of the first ')' run (spaces included) or, failing
                        // that, the start of the last '(' run, both inside chkparts[lastpos].
                        if (pos < 0) {
                            pos = findLastOpenKakkoPos(chkparts[lastpos]);
                        }

                        // 括弧が見つかった場合の処理
                        if (pos >= 0) {
                            // 括弧以前を付け足し、括弧以降を後続処理に渡す
                            String kakkostr = "";
                            String reststr = "";
                            String oreststr = "";

                            // The index found in chkparts[lastpos] is used to cut that same word; the
                            // words left after the bracket are written back into both arrays so
                            // the next pass reads them.
                            if (pos + 1 < chkparts[lastpos].length()) {
                                // Example: ")です" gives pos 0, so ")" is appended to the segment
                                // and "です" is left in both arrays at lastpos for the next pass.
                                // When the run reaches the end of the word, the whole word is
                                // appended and an empty word is left in its place.
                                kakkostr = chkparts[lastpos].substring(0, pos + 1);
                                oreststr = origparts[lastpos].substring(pos + 1);
                                reststr = chkparts[lastpos].substring(pos + 1);
                            } else {
                                kakkostr = chkparts[lastpos];
                            }
                            builder.append(" ");
                            builder.append(kakkostr.trim());
                            chkparts[lastpos] = reststr;
                            origparts[lastpos] = oreststr;
                        }
                        // ここで次の語が演算子になる場合はさらに前進する
                        if (isOperator(chkparts[lastpos])) {
                            // A remaining word that is itself an operator keeps the expression
                            // open, so the next operand joins the same segment; setting i to
                            // lastpos - 1 afterwards makes the loop resume at lastpos.
                            builder.append(" ");
                            builder.append(chkparts[lastpos]);
                            lastpos++;
                            // さらに次に演算子があることを想定して処理
                            inPseudopart = true;
                        }
                        // 次の単語の処理へ進める
                        i = lastpos - 1;
                    }

                    // 擬似コードの終了部なので、builderを初期化して再利用する
                    if (!inPseudopart) {
                        // Saved only when the expression really ended; its tag was recorded above
                        // when the closing word was reached.
                        substrs.add(builder.toString());
                        builder = new StringBuilder();
                        partshead = i + 1;
                    }
                }
            }
        }
        // 仕上げ
        if (builder.length() > 0) {
            // The last segment is tagged by partshead, the word where it began, because there is
            // no closing word to compare with condend; an open segment is an expression, anything
            // else is plain text.
            if (inPseudopart) {
                if (condend > 0 && partshead > condend) {
                    psepart.add(ACTION_PART);
                } else {
                    psepart.add(COND_PART);
                }
            } else {
                psepart.add(NO_PART);
            }
            substrs.add(builder.toString());
        }
        System.out.println("convertSinglePseudocode() separate [" + substrs.size() + "] parts and Mode["
                + psepart.size() + "]");
        for (Iterator<String> dsiter = substrs.iterator(); dsiter.hasNext();) {
            System.out.println("parts[" + dsiter.next() + "]");
        }
        for (Iterator<Integer> dmiter = psepart.iterator(); dmiter.hasNext();) {
            System.out.println("mode[" + dmiter.next() + "]");
        }

        // ３．それぞれ擬似コードか確認して変換を掛ける
        int prevmode = NOTEQUAL_TYPE - 1;
        // prevmode starts at NOTEQUAL_TYPE - 1, that is -2, which matches no part tag, so no space
        // is added before the first segment.
        builder = new StringBuilder();
        Iterator<Integer> miter = psepart.iterator();
        for (Iterator<String> siter = substrs.iterator(); siter.hasNext();) {
            String nowstr = siter.next();
            Integer nowmode = miter.next();
            // modeが変わったら一部調整
            String setwords = builder.toString();
            // A space is put only after plain text, and not when that text ends in a Japanese
            // comma; converted phrases are joined straight onto whatever follows.
            if (prevmode == NO_PART && builder.length() > 0 && !setwords.endsWith("，") && !setwords.endsWith("、")) {
                System.out.println(" add SPACE ");
                builder.append(" ");
            }
            if (nowmode == NO_PART) {
                builder.append(nowstr);
            } else {
                System.out.println(" ---- convert PARTS");
                // convertPseudocode picks the phrasing from the operator and from nowmode, which
                // decides whether ' = ' is read as comparison or assignment.
                builder.append(convertPseudocode(nowstr, nowmode));
                System.out.println(" ---- convert PARTS end res[" + builder.toString() + "]");
            }
            prevmode = nowmode;
        }
        String result = builder.toString().trim();
        // The joined text is trimmed, then addHeadIndent gives it the input's leading indent and
        // tree prefix.
        System.out.println("PSEConverter::convertSingle() makeStr [" + result + "]");
        // 先頭の字下げを調整
        result = addHeadIndent(builder.toString().trim(), basestr);

        System.out.println("PSEConverter::convertSingle() FINISH [" + result + "]");
        return result;
    }

    /**
     * 変換後文字列に元文字列の先頭の字下げをコピーする
     * 
     * @param targetstr 変換後文字列
     * @param origstr 元文字列
     * @return 字下げ調整後文字列
     */
    private String addHeadIndent(String targetstr, String origstr) {
        // 字下げ対象の部分を抽出する
        String origpart = findCopyHeaderPart(origstr);
        // Swaps the converted text's own prefix for the input's prefix. Example: input "  AND x =
        // 1" has prefix "  AND "; the converted "AND xと1は等しい" has prefix "AND ", so the result is
        // "  AND xと1は等しい".
        String cutpart = findCopyHeaderPart(targetstr);
        // 元文字列の先頭の対象文字列の後ろに、文字列を付け足すだけ
        System.out.println("PSEConverter::addHeaderIndent() origstr [" + origpart + "], cutpart[" + cutpart + "]");
        return origpart + targetstr.substring(cutpart.length());
    }

    /**
     * 1行分の文字列から字下げと思われる部分を取り出す
     * 
     * @param targetstr 樹形構造含む文字列
     * @return 先頭の字下げ部分の文字列
     */
    private String findCopyHeaderPart(String targetstr) {
        // Collects leading half- and full-width spaces, AND/OR keywords and ruler characters up to
        // the first other character. A keyword is recognised only when its first letter is
        // uppercase and is copied in uppercase, so "And" is copied as "AND".
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < targetstr.length(); i++) {
            char nowc = targetstr.charAt(i);
            if (nowc == ' ' || nowc == '　') {
                builder.append(nowc);
                continue;
            }

            // 擬似コードの構造部分（AND、OR、罫線）をコピーする
            if (nowc == 'A' || nowc == 'O') {
                String substr = targetstr.substring(i).toUpperCase();
                if (substr.startsWith("AND")) {
                    builder.append(substr.substring(0, 3));
                    // Skips the rest of the keyword; the loop's own i++ then moves past its last
                    // letter.
                    i = i + 2;
                    continue;
                }
                if (substr.startsWith("OR")) {
                    builder.append(substr.substring(0, 2));
                    i = i + 1;
                    continue;
                }
            }

            String rulerstr = String.valueOf(nowc);
            if (rulers_.contains(rulerstr)) {
                builder.append(nowc);
            } else {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * ファイル内の擬似コード部分を変換する
     * 
     * @param targetfile 対象ファイル
     * @param maptbl 位置情報マップテーブル
     * @return 常にtrue
     * @throws IOException 処理中に発生した重大エラー
     */
    public boolean convertMultilinePseudocode(File targetfile, LocationMappingTable maptbl) throws IOException {
        // Keeps a typed clone as origMapTbl_ before clearing the caller's table; a table that is
        // neither a Word nor an Excel table is cast to TextFileMappingTable. Output goes to a
        // temporary file in the extractfiles folder under Global.getInfoDir(), which afterwards
        // replaces the target.
        mapTbl_ = maptbl;

        // 変換したファイルと、マップテーブルの情報は変換前後で異なることになる
        // 変換時は元の位置情報を利用できるよう、元のデータは保存しておく
        if (maptbl instanceof MSWordMappingTable) {
            origMapTbl_ = ((MSWordMappingTable) maptbl).clone();
        } else if (maptbl instanceof MSExcelMappingTable) {
            origMapTbl_ = ((MSExcelMappingTable) maptbl).clone();
        } else {
            origMapTbl_ = ((TextFileMappingTable) maptbl).clone();
        }
        mapTbl_.clear();

        // １．テンポラリファイルを用意する
        StringBuilder tmpfname = new StringBuilder();
        tmpfname.append(targetfile.getName());
        tmpfname.append("_forread.txt");
        File workdir = new File(Global.getInfoDir(), "extractfiles");
        if (!FileUtility.exists(workdir)) {
            workdir.mkdir();
        }
        File resultfile = new File(workdir, tmpfname.toString());

        // A copy of the input under a fixed name in the same folder, written before any
        // conversion.
        File dbgfile = new File(workdir, "devdbg.txt");
        FileUtility.copy(targetfile, dbgfile);

        try {
            // ２．１行ごとに読み込み、変換結果を書き出す
            InputStreamReader isreader =
                    new InputStreamReader(FileUtility.createInputStream(targetfile), Global.getFileEncode());
            OutputStreamWriter oswriter =
                    new OutputStreamWriter(FileUtility.createOutputStream(resultfile), Global.getFileEncode());
            BufferedReader br = new BufferedReader(isreader);
            BufferedWriter bw = new BufferedWriter(oswriter);
            // Both counters restart at 1. parseLine runs before either counter moves, so it sees
            // the number of the line just read and the output number its first returned line will
            // get.
            loadLineCounter_ = 1;
            lineCounter_ = 1;
            String linedata;
            while ((linedata = br.readLine()) != null) {
                ArrayList<String> convres = parseLine(linedata);
                // 取り込み内容を得る
                for (Iterator<String> liter = convres.iterator(); liter.hasNext();) {
                    linedata = liter.next();
                    bw.write(linedata, 0, linedata.length());
                    bw.newLine();
                    lineCounter_++;
                }
                loadLineCounter_++;
            }
            // キャッシュにたまっている場合は再解析
            if (loadDataCache_.size() > 0) {
                // Flushes a ruler group that runs to the end of the file; loadLineCounter_ is
                // already one past the last line, so the group's first line is still
                // loadLineCounter_ - size().
                ArrayList<String> convres = parseMultilinePseudocode();
                // 取り込み内容を得る
                for (Iterator<String> liter = convres.iterator(); liter.hasNext();) {
                    linedata = liter.next();
                    bw.write(linedata, 0, linedata.length());
                    bw.newLine();
                    lineCounter_++;
                }
            }
            br.close();
            bw.close();
            // The result replaces the target only after both streams are closed; the temporary
            // file is removed in the finally block whether or not this succeeds.
            FileUtility.copy(resultfile, targetfile);
        } catch (Exception de) {
            de.printStackTrace();
            if (de instanceof IOException) {
                throw (IOException) de;
            }
            // Other exceptions are wrapped so callers only deal with IOException.
            throw new IOException(de);
        } finally {
            FileUtility.deleteAll(resultfile);
        }

        return true;
    }

    /**
     * 文字列内に演算子（＝、≠、＜、＞等）が含まれているか判定する
     * 
     * @param targetstr 判定対象の文字列
     * @return true :含まれている / false :含まれていない
     */
    private boolean containOperator(String targetstr) {
        // Two tests: pass1 removes every single operator character and checks whether the length
        // changed; pass2 counts '|' and '｜', which must come in pairs as absolute-value bars, so
        // "|x|" gives 2 and passes while "a|b" gives 1 and fails.
        boolean pass1 = true;
        String tmpstr = targetstr.replaceAll("[!=+-/*<>]", "");
        tmpstr = tmpstr.replaceAll("[≠！＝＋－／＊←＜＞]", "");
        if (tmpstr.length() == targetstr.length()) {
            pass1 = false;
        }
        // ’|’は絶対値を表す記号なのでペアになる
        boolean pass2 = true;
        tmpstr = targetstr.replaceAll("[|｜]", "");
        int diff = targetstr.length() - tmpstr.length();
        if (diff == 0 || diff % 2 == 1) {
            pass2 = false;
        }
        // 演算子文字をチェック
        if (!pass1 && !pass2) {
            return false;
        }
        // 演算子を含む可能性があるが、演算子のみの場合
        tmpstr = targetstr.trim();
        // A trimmed string that is itself a run of operators_, such as "＝", has no operands and is
        // left alone.
        if (operators_.contains(tmpstr)) {
            return false;
        }
        return true;
    }

    /**
     * 文字列内の全角演算子を半角演算子に変換する
     * 
     * @param targetstr 対象文字列
     * @return 半角演算子を含む文字列 / 対象外の場合null
     */
    private String replaceMultibyteOperator(String targetstr) {
        // '≠' and '←' have no half-width form here and pass through. The spaced text is handed
        // back only when some space-separated word is an operator: "a＝b" becomes "a = b".
        System.out.println(" replaceMulti callwith[" + targetstr + "]");
        // 括弧・演算子は全角を半角に修正
        String tmpstr = targetstr.replace("＋", "+");
        tmpstr = tmpstr.replace("－", "-");
        tmpstr = tmpstr.replace("／", "/");
        tmpstr = tmpstr.replace("＊", "*");
        tmpstr = tmpstr.replace("！", "!");
        tmpstr = tmpstr.replace("＝", "=");
        tmpstr = tmpstr.replace("＞", ">");
        tmpstr = tmpstr.replace("＜", "<");
        tmpstr = tmpstr.replace("｜", "|");

        // 全角括弧→半角に
        tmpstr = tmpstr.replace("（", "(");
        tmpstr = tmpstr.replace("）", ")");

        // 演算子の前後にスペースを入れて分離できるようにする
        String tmpstr2 = addSpace(tmpstr);
        String[] parts = tmpstr2.split(" ");
        // 演算子が含まれているかチェック
        boolean find = false;
        for (int i = 0; i < parts.length; i++) {
            if (isOperator(parts[i])) {
                find = true;
                break;
            }
        }
        if (find) {
            // 文字列整形を含む文字列を返却
            return tmpstr2;
        }
        // 文字列の変換を行わない場合null
        return null;
    }

    /**
     * 単語が演算子（＋、－、｜等）か判定する
     * 
     * @param targetstr 対象文字列
     * @return true / false
     */
    private boolean isOperator(String targetstr) {
        // ">=", "<=" and "==" are not runs of operators_, hence the extra checks below; "!="
        // already is one.
        if (targetstr == null || targetstr.length() == 0) {
            return false;
        }
        if (operators_.contains(targetstr)) {
            return true;
        }
        if (targetstr.equals(">=") || targetstr.equals("<=") || targetstr.equals("!=") || targetstr.equals("==")) {
            return true;
        }
        return false;
    }

    /**
     * 擬似コードを通常の文章に変換する
     * 
     * @param targetstr 対象文字列
     * @param part 擬似コードかの判定（1：条件式の一部として判定 ／ 2：true時の動作として判定）
     * @return 変換後文字列
     */
    private String convertPseudocode(String targetstr, int part) {
        System.out.println("PSEConverter::convertPseudobase() call with[" + targetstr + "]");

        // Brackets get a space inside and runs of spaces collapse to one, so the operator tests
        // below can demand spaces on both sides of each operator.
        String workstr = targetstr.replace("(", "( ");
        workstr = workstr.replace(")", " )");
        workstr = workstr.replaceAll(" {2,}+", " ");
        // | が複数あれば変換を行う
        int pos = workstr.indexOf("|");
        while (pos >= 0) {
            // 次の'|'を探す
            int endpos = workstr.indexOf("|", pos + 1);
            // An unpaired bar leaves the whole input unconverted, not just the part after it.
            if (endpos < 0) {
                // 対になる'|'がないので変換不能
                return targetstr;
            }
            // 変換
            String prestr = workstr.substring(0, pos);
            String poststr = "";
            if (endpos < workstr.length()) {
                poststr = workstr.substring(endpos + 1);
            }
            String absolstr = workstr.substring(pos + 1, endpos);
            // The text between a bar pair holds no '|', so each pass removes exactly one pair and
            // the loop ends. Example: "|x| > 1" becomes " xの絶対値  > 1", which then reaches the
            // inequality converter with xの絶対値 as its left side.
            workstr = prestr + " " + convertPseudocode(absolstr, part) + "の絶対値" + " " + poststr;
            pos = workstr.indexOf("|");
        }

        // 複数の演算子が存在した場合に以下の優先順で分離処理を実施する
        // １．変数への代入 / true動作としての一行で終わっているもの
        // ２．等号
        // ３．＞、＞＝
        // ４．＜、＜＝
        // ５．四則演算等の演算子その他文字列

        // 変数への代入
        if (workstr.contains(" = ") && part == ACTION_PART) {
            // First match wins. ' = ' is assignment only in an action part and comparison in a
            // condition part, while '←' is always assignment. Each test needs spaces on both
            // sides, so ' = ' never matches inside ' >= ' and ' > ' never matches ' >= '. Text
            // with no comparison goes straight to the arithmetic converter.
            return convertInputPseudocode(workstr, " = ");
        } else if (workstr.contains(" ← ")) {
            return convertInputPseudocode(workstr, " ← ");
        }
        if (workstr.contains(" = ") && part == COND_PART) {
            return convertEqualPseudocode(workstr, " = ", EQUAL_TYPE);
        } else if (workstr.contains(" == ")) {
            return convertEqualPseudocode(workstr, " == ", EQUAL_TYPE);
        } else if (workstr.contains(" != ")) {
            return convertEqualPseudocode(workstr, " != ", NOTEQUAL_TYPE);
        } else if (workstr.contains(" ≠ ")) {
            return convertEqualPseudocode(workstr, " ≠ ", NOTEQUAL_TYPE);
        } else if (workstr.contains(" > ")) {
            return convertInequalityPseudocode(workstr, " > ");
        } else if (workstr.contains(" >= ")) {
            return convertInequalityPseudocode(workstr, " >= ");
        } else if (workstr.contains(" < ")) {
            return convertInequalityPseudocode(workstr, " < ");
        } else if (workstr.contains(" <= ")) {
            return convertInequalityPseudocode(workstr, " <= ");
        }

        return convertPseudocodeImpl(workstr);
    }

    /**
     * 擬似コードの代入文を通常の文章に変換する
     * 
     * @param targetstr 対象文字列
     * @param opestr 利用された代入演算子
     * @return 変換後文字列
     */
    private String convertInputPseudocode(String targetstr, String opestr) {
        // Splits at the first operator; only the right side is converted and the left is kept as
        // written. Example: "y = a * b" gives "yにaとbを掛けたものを代入する". An empty side, including one the
        // converter emptied, returns the input.
        int pos = targetstr.indexOf(opestr);
        // 左辺部分と右辺部分で文字列を分類
        String leftPart = targetstr.substring(0, pos);
        String rightPart = targetstr.substring(pos + opestr.length());
        // 右辺部分の通常の文章への変換
        rightPart = convertPseudocodeImpl(rightPart);
        if (leftPart.length() == 0 || rightPart.length() == 0) {
            return targetstr;
        }

        return leftPart + "に" + rightPart + "を代入する";
    }

    /**
     * 擬似コードの等号を通常の文章に変換する
     * 
     * @param targetstr 対象文字列
     * @param opestr 利用された比較演算子
     * @param type 等号か不等号か
     * @return 変換後文字列
     */
    private String convertEqualPseudocode(String targetstr, String opestr, int type) {
        // Splits at the first operator and converts both sides; "a * 2 == b" gives
        // "aと2を掛けたものとbは等しい". An empty side returns the input.
        int pos = targetstr.indexOf(opestr);
        // 左辺部分と右辺部分で文字列を分類
        String leftPart = targetstr.substring(0, pos);
        String rightPart = targetstr.substring(pos + opestr.length());
        // 右辺・左辺部分の通常の文章への変換
        leftPart = convertPseudocodeImpl(leftPart);
        rightPart = convertPseudocodeImpl(rightPart);
        if (leftPart.length() == 0 || rightPart.length() == 0) {
            return targetstr;
        }

        String result = "";
        if (type == EQUAL_TYPE) {
            result = leftPart + "と" + rightPart + "は等しい";
        } else {
            // NOTEQUAL_TYPE
            result = leftPart + "と" + rightPart + "は異なる";
        }

        return result;
    }

    /**
     * 擬似コードの不等号を通常の文章に変換する
     * 
     * @param targetstr 対象文字列
     * @param opestr 利用された比較演算子
     * @return 変換後文字列
     */
    private String convertInequalityPseudocode(String targetstr, String opestr) {
        // Example: "x >= 10" splits into "x" and "10" and gives "xが10以上".
        System.out.println("PSEConverter::convertINEQUAL() call with[" + targetstr + "], and opestr[" + opestr + "]");
        int pos = targetstr.indexOf(opestr);
        // 左辺部分と右辺部分で文字列を分類
        String leftPart = targetstr.substring(0, pos);
        String rightPart = targetstr.substring(pos + opestr.length());

        System.out.println("PSEConverter::convertINEQUAL() step1 [" + leftPart + "] and[" + rightPart + "]");

        // 右辺・左辺部分の通常の文章への変換
        leftPart = convertPseudocodeImpl(leftPart);
        rightPart = convertPseudocodeImpl(rightPart);
        if (leftPart.length() == 0 || rightPart.length() == 0) {
            return targetstr;
        }
        System.out.println("PSEConverter::convertINEQUAL() step2 [" + leftPart + "] and[" + rightPart + "]");
        String result = targetstr;
        switch (opestr) {
            case " < ":
                result = leftPart + "が" + rightPart + "未満";
                break;
            case " <= ":
                result = leftPart + "が" + rightPart + "以下";
                break;
            case " > ":
                result = leftPart + "が" + rightPart + "を超過";
                break;
            case " >= ":
                result = leftPart + "が" + rightPart + "以上";
                break;
            default:
                break;
        }
        System.out.println("PSEConverter::convertINEQUAL() result[" + result + "]");

        return result;
    }

    /**
     * 擬似コードを文章化する
     * 
     * @param targetstr 対象文字列
     * @return 変換後文字列
     */
    private String convertPseudocodeImpl(String targetstr) {
        // First flattens brackets: each group is converted recursively and spliced back, with
        // stack saving the outer group's text when a '(' opens inside another. The flat text is
        // then split on spaces and folded left through valstack and opestack. Example: "( a + b )
        // * 2" flattens to "aにbを加えたもの * 2", and the '*' folds it with 2 into "aにbを加えたものと2を掛けたもの".
        StringBuilder builder = new StringBuilder();

        System.out.println("convertImpl callwith[" + targetstr + "]");

        ArrayList<String> stack = new ArrayList<String>();
        String workstr = StringUtility.trimWithMultiSpace(targetstr);
        int datalen = workstr.length();

        // Text before the first '(' is copied as is; without any '(' the loop starts at 0 and the
        // whole text passes through buffer unchanged.
        int pos = workstr.indexOf("(");
        if (pos > 0) {
            builder.append(workstr.substring(0, pos));
        } else if (pos < 0) {
            pos = 0;
        }

        System.out.println("convertImpl after KAKKO pos[" + pos + "]");
        int depth = 0;
        StringBuilder buffer = new StringBuilder();
        // 括弧部分を再帰的に変換する
        for (int i = pos; i < datalen; i++) {
            char nowc = workstr.charAt(i);
            if (nowc == '(') {
                if (depth == 0) {
                    // At depth 0 the text before a group is final; deeper down it is pushed, to be
                    // put back in front of the inner group's result when that group closes.
                    builder.append(buffer.toString());
                } else {
                    stack.add(buffer.toString());
                }
                buffer = new StringBuilder();
                depth++;
            } else if (nowc == ')') {
                System.out.println("convertImpl find Kakko Part[" + buffer.toString() + "]");
                depth--;
                String convstr = convertPseudocodeImpl(buffer.toString());
                System.out.println("convertImpl find Kakko Made[" + convstr + "]");
                // 変換できなかった場合はそのまま括弧を付ける
                String convbase = StringUtility.trimWithMultiSpace(buffer.toString());
                // A result equal to the trimmed group text means nothing was converted, so the
                // brackets are put back around it.
                if (convbase.equals(convstr)) {
                    convstr = "(" + convbase + ")";
                }

                buffer = new StringBuilder();
                if (depth == 0) {
                    builder.append(convstr);
                } else {
                    if (stack.size() > 0) {
                        buffer.append(stack.get(stack.size() - 1));
                        stack.remove(stack.size() - 1);
                    }
                    buffer.append(convstr);
                }
            } else {
                buffer.append(nowc);
            }
        }
        if (buffer.length() > 0) {
            builder.append(buffer.toString());
        }
        // 全文で変換可能ならここで再代入
        if (builder.length() > 0) {
            workstr = builder.toString();
        }

        System.out.println("convertImpl step1[" + workstr + "]");
        String[] parts = workstr.split(" ");
        // 明らかに演算対象が認識できない場合は何もせずリターン
        if (parts.length < 3) {
            // Fewer than three words cannot hold a binary operation, so the bracket-flattened text
            // is returned.
            System.out.println("convertImpl step2 not convert");
            return workstr;
        }
        // スタック用意
        String[] opestack = new String[2];
        String[] valstack = new String[3];
        opestack[0] = "";
        opestack[1] = "";
        valstack[0] = "";
        valstack[1] = "";
        valstack[2] = "";

        int opepos = 0;
        int valpos = 0;
        // An operator is held in opestack[0] when none is pending (opepos 0). While one is
        // pending, '+' or '-' first folds valstack[0] and valstack[1] with it, and '*' or '/'
        // waits in opestack[1]. Each operand lowers opepos again.
        for (int i = 0; i < parts.length; i++) {
            if (isOperator(parts[i])) {
                if (opepos == 0) {
                    opestack[0] = parts[i];
                    System.out.println("convertImpl find oeprator[" + opestack[opepos] + "] pos[" + opepos + "]");
                    opepos++;
                } else {
                    if (isAddOrSubOperation(parts[i])) {
                        // 足し算・引き算の場合はここまでをまとめる
                        valstack[0] = makeOperationStr(valstack[0], valstack[1], opestack[0]);
                        opestack[0] = parts[i];
                        valpos = 1;
                        opepos = 1;
                    } else {
                        // 掛け算・割り算は次の被演算子でまとめる
                        opestack[1] = parts[i];
                        opepos = 2;
                    }
                }
            } else {
                // Second operand: a pending '*' or '/' folds it straight into valstack[0]; any
                // other operator leaves it in valstack[1]. Two operands with no operator between
                // them stop the conversion and return the input.
                if (valpos == 1) {
                    // 被演算子の間に演算子がない場合は変換を中止する
                    if (opepos <= 0) {
                        System.out.println("convertImpl not convert2");
                        return targetstr;
                    }
                    if (isMultiOrDivOperation(opestack[opepos - 1])) {
                        valstack[valpos - 1] = makeOperationStr(valstack[valpos - 1], parts[i], opestack[opepos - 1]);
                        System.out.println("convertImpl find operand2 and DO-enzan[" + valpos + "]");
                    } else {
                        valstack[valpos] = parts[i];
                        System.out.println("convertImpl find operand2[" + valstack[valpos] + "] pos[" + valpos + "]");
                        valpos++;
                    }
                    opepos--;
                } else if (valpos == 2) {
                    // A third operand folds into valstack[1] with the pending operator.
                    if (opepos < 1) {
                        System.out.println("convertImpl not convert3");
                        return targetstr;
                    }
                    valstack[valpos - 1] = makeOperationStr(valstack[valpos - 1], parts[i], opestack[opepos - 1]);
                    opepos--;
                } else {
                    valstack[valpos] = parts[i];
                    System.out.println("convertImpl find operand[" + valstack[valpos] + "] pos[" + valpos + "]");
                    valpos++;
                }

            }
        }
        // 最終判定
        String result = valstack[0];
        // valpos > 1とはつまり二つ目の演算対象がある
        if (valpos > 1) {
            // valpos above 1 means a second operand is still separate. Example: in "a * b + c",
            // valstack[0] becomes "aとbを掛けたもの", '+' is held, c lands in valstack[1], and this fold
            // gives "aとbを掛けたものにcを加えたもの".
            result = makeOperationStr(valstack[0], valstack[1], opestack[0]);
        }

        System.out.println("converImpl result[" + result + "]");
        return result;
    }

    /**
     * 文字列内の演算子前後に半角スペースを挿入する
     * 
     * @param basestr 挿入対象文字列
     * @return 挿入後文字列
     */
    private String addSpace(String basestr) {
        // Pads '*', '|', '≠', '!', '=', '←', '<' and '>' with spaces, collapses doubled spaces,
        // then rejoins two-character operators the padding split: "a>=b" becomes "a > = b" and
        // then "a >= b". '+', '-' and '/' are not padded, so they count as operators only when
        // already written as separate words.
        String result = basestr;

        result = result.replace("*", " * ");
        result = result.replace("|", " | ");
        result = result.replace("≠", " ≠ ");
        result = result.replace("!", " ! ");
        result = result.replace("=", " = ");
        result = result.replace("←", " ← ");
        result = result.replace("<", " < ");
        result = result.replace(">", " > ");
        result = result.replaceAll(" {2,}+", " ");

        result = result.replace("! =", "!=");
        result = result.replace("> =", ">=");
        result = result.replace("< =", "<=");
        result = result.replace("= =", "==");
        result = result.replace("= >", "=>");

        result = result.replace("* =", "*=");
        result = result.replace("+ =", "+=");
        result = result.replace("- =", "-=");
        result = result.replace("/ =", "/=");

        return result;
    }

    /**
     * Returns the index of the last '(' moved back over any spaces and '(' directly before it, or
     * -1 when there is none; "abc ((x" gives 3.
     */
    private int findLastOpenKakkoPos(String workstr) {
        int pos = -1;
        pos = workstr.lastIndexOf("(");
        if (pos < 0) {
            return pos;
        }
        for (int i = pos - 1; i >= 0; i--) {
            char nowc = workstr.charAt(i);
            if (nowc != ' ' && nowc != '(') {
                break;
            }
            pos = i;
        }
        return pos;
    }

    /**
     * Returns the last index of the run of ')' and spaces that starts at the first ')', or -1 when
     * there is none; "b))です" gives 2.
     */
    private int findFirstCloseKakkoPos(String workstr) {
        int pos = -1;
        pos = workstr.indexOf(")");
        if (pos < 0) {
            return pos;
        }
        for (int i = pos + 1; i < workstr.length(); i++) {
            char nowc = workstr.charAt(i);
            if (nowc != ' ' && nowc != ')') {
                break;
            }
            pos = i;
        }
        return pos;
    }

    private boolean isAddOrSubOperation(String opestr) {
        if (opestr.equals("+") || opestr.equals("-")) {
            return true;
        }
        return false;
    }

    private boolean isMultiOrDivOperation(String opestr) {
        if (opestr.equals("*") || opestr.equals("/")) {
            return true;
        }
        return false;
    }

    /**
     * Builds the phrase for one of the four arithmetic operators; any other operator gives "",
     * which the comparison and assignment converters treat as not convertible.
     */
    private String makeOperationStr(String operand1, String operand2, String operation) {
        String result = "";
        if (operation.equals("+")) {
            result = operand1 + "に" + operand2 + "を加えたもの";
        } else if (operation.equals("-")) {
            result = operand1 + "から" + operand2 + "を引いたもの";
        } else if (operation.equals("*")) {
            result = operand1 + "と" + operand2 + "を掛けたもの";
        } else if (operation.equals("/")) {
            result = operand1 + "を" + operand2 + "で割ったもの";
        }
        return result;
    }

    // ここまで単文の部分
    ////////////////////////////////////////////////////////////
    // ここからツリー構造となっている擬似コードへの変換

    /**
     * 1行ごとの読み込みを実施
     * 
     * @param linedata 読み込み済みデータ
     * @return 出力するデータ
     */
    private ArrayList<String> parseLine(String linedata) {
        // Ruler lines are cached; a ruler line from another document group first flushes the
        // cache, and a line without rulers flushes it and then passes through. The returned lines
        // are written in the order given.
        System.out.println(" === parseLine() call with[" + linedata + "]");
        ArrayList<String> result = new ArrayList<String>();

        // 罫線を含むなら擬似コード行
        // 一時バッファ追加
        if (containRulers(linedata)) {
            if (!isSameGroup()) {
                // グループが異なるならここまでのデータを解析
                result.addAll(parseMultilinePseudocode());
            }
            loadDataCache_.add(linedata);
            return result;
        } else {
            // 罫線がないなら、一時バッファデータ解析
            // その次に現在データを
            if (loadDataCache_.size() > 0) {
                result.addAll(parseMultilinePseudocode());
            }
        }

        // 現在データは追加・行位置情報は適切に追加
        int offset = result.size();
        // offset is the number of flushed lines, whose positions the flush mapped itself; the
        // flush also emptied the cache, so this pass-through line is mapped to the current input
        // line.
        result.add(linedata);
        setLocationMap(result, offset);

        return result;
    }

    /**
     * 文字列が罫線を含むか確認する
     * 
     * @param targetstr 判定対象文字列
     * @return true / false
     */
    private boolean containRulers(String targetstr) {
        // True when removing every ruler character shortens the string.
        String tmpstr = targetstr.replaceAll(allrulers_, "");
        if (tmpstr.length() < targetstr.length()) {
            return true;
        }
        return false;
    }

    /**
     * ツリー構造になっている擬似コードの解析を行う
     * 
     * @return 変換結果
     */
    private ArrayList<String> parseMultilinePseudocode() {
        // A root is a cached line whose condition string starts with AND or OR, meaning that
        // keyword is the first header item, before any ruler. rootpos holds the last root found,
        // so the group passes through unchanged when there is no root or the only root is the
        // first line.
        System.out.println(" parseMultilinePseudocode() call with  [" + loadDataCache_.size()
                + "] PSEUDO lines in loadLine[" + loadLineCounter_ + "]");

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Integer> rootposlist = new ArrayList<Integer>();
        PseudocodeParseInfo[] parseinfo = new PseudocodeParseInfo[loadDataCache_.size()];
        int pos = 0;
        int rootpos = -1;
        String rootkey = "";
        for (Iterator<String> liter = loadDataCache_.iterator(); liter.hasNext();) {
            String nowline = liter.next();
            parseinfo[pos] = parsePseudocodeLine(nowline);
            String condkey = parseinfo[pos].getCondString();
            if (condkey.startsWith("AND")) {
                rootkey = "AND";
                rootposlist.add(pos);
                rootpos = pos;
            } else if (condkey.startsWith("OR")) {
                rootkey = "OR";
                rootposlist.add(pos);
                rootpos = pos;
            }
            pos++;
        }
        // 変換不能もそのまま出力
        if (rootpos <= 0) {
            for (Iterator<String> liter = loadDataCache_.iterator(); liter.hasNext();) {
                result.add(liter.next());
            }
            // Each passed-through line is registered against headpos, the input number of the
            // cache's first line, which must be read before the cache is cleared.
            int headpos = loadLineCounter_ - loadDataCache_.size();
            // バッファ初期化
            loadDataCache_.clear();
            for (int i = 0; i < result.size(); i++) {
                // 単純に一行ずつの対応として登録
                setLocationMap(headpos, lineCounter_ + i);
            }
            return result;
        }
        // 解析
        for (int i = 0; i < rootposlist.size(); i++) {
            // Each root gives its own tree, built from its line at depth 1 and turned into one
            // output line; all of them are mapped to the group's first input line before the cache
            // is cleared.
            int nowpos = rootposlist.get(i);
            String condkey = parseinfo[nowpos].getCondString();
            if (condkey.startsWith("AND")) {
                rootkey = "AND";
            } else if (condkey.startsWith("OR")) {
                rootkey = "OR";
            }
            PseudocodeItem rootitem = new PseudocodeItem(rootkey);
            rootitem.converter_ = this;
            System.out.println(" AFTER PARSE rootKey[" + rootkey + "]");
            for (int di = 0; di < parseinfo.length; di++) {
                System.out.println(" parseresult[" + di + "] value[" + parseinfo[di] + "]");
            }
            parsePseudocodeImpl(rootitem, parseinfo, nowpos, 1);
            result.add(generateCodeSentence(rootitem));
        }
        // 各擬似コード群が単一の変換後行に対応
        setLocationMap(result, 0);
        // バッファ初期化
        loadDataCache_.clear();

        return result;
    }

    /**
     * 渡された1行の情報を取得する
     * 
     * @param targetstr 対象文字列
     * @return 1行の情報
     */
    private PseudocodeParseInfo parsePseudocodeLine(String targetstr) {
        // Walks a line's header of spaces, full-width spaces, rulers and AND/OR keywords, stopping
        // at the first other character. A ruler at the line start or after whitespace or a keyword
        // opens one more level, records its character index and adds " ," to the condition string;
        // a ruler right after another ruler only lengthens the header. Example: "    ├ AND ┬ x"
        // gives depth 2, ruler indexes 4 and 10, header length 12 and condition " ,AND ,".
        PseudocodeParseInfo result = new PseudocodeParseInfo(targetstr);
        System.out.println("parsePseudocodeLine() call with[" + targetstr + "]");

        int headlen = 0;
        StringBuilder condstr = new StringBuilder();
        int depth = 0;
        int[] offsets = new int[10];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = -1;
        }
        int opos = 0;
        char prevc = ' ';
        char[] clist = targetstr.toCharArray();
        for (int i = 0; i < clist.length; i++) {
            if (clist[i] == ' ' || clist[i] == '　') {
                headlen++;
                prevc = ' ';
                continue;
            }

            // 空白の直後の罫線で階層が一つ深くなる
            if (rulers_.contains(String.valueOf(clist[i]))) {
                headlen++;
                if (prevc == ' ') {
                    offsets[opos++] = i;
                    depth++;
                    condstr.append(" ,");
                    System.out.println("parsePseudocodeLine() find ruler cahrNo[" + i + "] and newdepth[" + depth + "]");
                }
                prevc = clist[i];
                continue;
            }

            // 罫線以外なら AND or OR の文字列か判定
            if ((clist[i] == 'a' || clist[i] == 'A') && i + 3 < clist.length) {
                // A keyword counts only when more characters follow it on the line, and a match
                // resets prevc so a ruler right after the keyword opens a level.
                prevc = ' ';
                String convcond = targetstr.substring(i, i + 3).toUpperCase();
                if (convcond.equals("AND")) {
                    condstr.append("AND");
                    headlen += 3;
                    i += 2;
                    continue;
                }
            }

            if ((clist[i] == 'o' || clist[i] == 'O') && i + 2 < clist.length) {
                prevc = ' ';
                String convcond = targetstr.substring(i, i + 2).toUpperCase();
                if (convcond.equals("OR")) {
                    condstr.append("OR");
                    headlen += 2;
                    i += 1;
                    continue;
                }
            }
            // ここまで来たら文字列の途中でループ終了
            break;
        }
        // setDepth must run before setRulerPos, because it allocates the arrays that setRulerPos
        // fills.
        result.setHeaderLength(headlen);
        result.setDepth(depth);
        result.setCondString(condstr.toString());
        result.setRulerPos(offsets);

        return result;
    }

    /**
     * ツリー構造を持った擬似コードのツリー作成
     * 
     * @param parentitem 呼び出し元の上位PseudocodeItem
     * @param parseinfo 解析情報
     * @param stpos 上位から解析を開始するべき行位置
     * @param depth 上位のPseudocodeItemが持っている階層
     */
    private void parsePseudocodeImpl(PseudocodeItem parentitem, PseudocodeParseInfo[] parseinfo, int stpos, int depth) {
        // Finds the box holding the line at stpos: on each line it takes the ruler column nearest
        // this line's header at the given depth, scanning up for a top corner and down for a
        // bottom corner. Each line in between with text, or reaching deeper, becomes a child of
        // parentitem; deeper AND/OR lines open a nested box parsed at depth + 1, and lines behind
        // a leaf ruler are appended to the previous child as text. Without both corners nothing is
        // added.
        int upperpos = -1;
        int lowerpos = -1;

        System.out.println(" parsePSEImpl() cal with pos[" + stpos + "] depth[" + depth + "]");

        int keyheadlen = parseinfo[stpos].getHeaderLength();
        int[] baserulerpos = parseinfo[stpos].getRulerBytePos();

        // 上方向にグループの開始行を探す
        for (int i = stpos; i >= 0; i--) {
            int keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
            char keychar = parseinfo[i].getTargetStr().charAt(keypos);
            System.out.println("     No[" + i + "] nowkey[" + keychar + "] from idx[" + keypos + "]");
            if (upperrulers_.contains(String.valueOf(keychar))) {
                System.out.println("        FIND UPPER");
                upperpos = i;
                break;
            }
        }

        // 下方向にグループの終了行を探す
        for (int i = stpos; i < parseinfo.length; i++) {
            int keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
            char keychar = parseinfo[i].getTargetStr().charAt(keypos);
            System.out.println("     No[" + i + "] nowkey[" + keychar + "] from idx[" + keypos + "]");
            if (lowerrulers_.contains(String.valueOf(keychar))) {
                System.out.println("        FIND LOWER");
                lowerpos = i;
                break;
            }
        }

        // どちらかが見つからない場合はそのまま探索停止
        if (upperpos < 0 || lowerpos < 0) {
            return;
        }

        System.out.println("     start parse Line[" + upperpos + "] to[" + lowerpos + "]");
        for (int i = upperpos; i <= lowerpos; i++) {
            String nowkey = parseinfo[i].getTargetStr();
            nowkey = nowkey.substring(parseinfo[i].getHeaderLength()).trim();

            // 2階層目以降は基準行の罫線位置に合わせて階層を補正する
            if (depth > 1) {
                // Lines in a nested box can lack rulers for the outer columns; correctDepth adds
                // the base line's outer ruler positions so that depth indexes on every line match
                // the base line.
                System.out.println(" correctDepth() Line[" + i + "]");
                parseinfo[i].correctDepth(baserulerpos);
            }

            // Lines with neither text nor a deeper level, such as the corner lines, add nothing.
            if (nowkey.length() != 0 || parseinfo[i].getDepth() > depth) {
                System.out.println("     No[" + i + "] line depth [" + parseinfo[i].getDepth() + "] and CondStr["
                        + parseinfo[i].getCondString() + "]");
                PseudocodeItem newchild = new PseudocodeItem(nowkey);
                newchild.converter_ = this;
                if (parseinfo[i].getDepth() > depth) {
                    // 深い階層なので、探索しにいくべき
                    String constr = parseinfo[i].getCondString();
                    String[] parts = constr.split(",");
                    System.out.println("     No[" + i + "] has CondKey num[" + parts.length + "] and CondStr["
                            + parseinfo[i].getCondString() + "]");

                    // The condition string split on ',' puts the text right after this line's
                    // depth-th ruler at parts[depth]; only AND or OR there opens a nested group.
                    String condkey = StringUtility.trimWithMultiSpace(parts[depth]);
                    if (!condkey.equals("AND") && !condkey.equals("OR")) {
                        // AND/OR以外は子要素として扱わない
                        newchild = null;
                    } else {
                        String allstr = parseinfo[i].getTargetStr();
                        // precond is the line up to the next deeper ruler; cutting off the keyword
                        // and the spaces before it leaves the ruler leading into the keyword as
                        // its last character.
                        String precond = allstr.substring(0, parseinfo[i].getRulerPos(depth + 1));
                        System.out.println("          now PRECONDY[" + precond + "] from length["
                                + parseinfo[i].getRulerPos(depth + 1) + "]");

                        int pos = precond.lastIndexOf(condkey);
                        if (pos > 0) {
                            precond = StringUtility.trimWithMultiSpace(precond.substring(0, pos));
                        }
                        String lastRuler = precond.substring(precond.length() - 1);

                        System.out.println("          now last Ruler  from [" + lastRuler + "] from [" + precond
                                + "]");

                        if (allrulers_.contains(lastRuler) && !haschildrulers_.contains(lastRuler)) {
                            // 直前の罫線が子を持たない罫線の場合、
                            // 直前の項目に文字列として連結する
                            System.out.println("          find Standalone CODE from [" + i + "]");
                            PseudocodeItem lastchild = parentitem.getLastChild();
                            // i jumps to the last line of the appended box so the loop carries on
                            // after it.
                            i = makeStandalonePseudocodes(parseinfo, i, depth + 1, lastchild);
                            System.out.println("          make Standalone CODE last index [" + i + "]");
                            newchild = null;
                        } else {
                            // AND/ORをキーワードとして下位階層を解析する
                            newchild.setKeyword(condkey);
                            parsePseudocodeImpl(newchild, parseinfo, i, depth + 1);
                        }
                    }
                } else {
                    // Header部分を取り出し
                    String headerpart = StringUtility.rightTrim(parseinfo[i].getTargetStr().substring(0, parseinfo[i].getHeaderLength()));
                    // The last character of the right-trimmed header is the ruler next to the
                    // text; a leaf ruler there makes the line a continuation, joined to the
                    // previous child's keyword with a newline that parseAgain later splits on.
                    String lastRuler = headerpart.substring(headerpart.length() - 1);

                    System.out.println(" Find Same Level lastRuler[" + lastRuler + "] from header[" + headerpart + "]");

                    if (allrulers_.contains(lastRuler) && !haschildrulers_.contains(lastRuler)) {
                        PseudocodeItem lastchild = parentitem.getLastChild();
                        String newkey = lastchild.getKeyword() + "\n" + nowkey;
                        lastchild.setKeyword(newkey);
                        newchild = null;
                    }
                }

                if (newchild != null) {
                    parentitem.addChild(newchild);
                }
            }
        }
    }

    /**
     * 下位の罫線グループを文字列として既存の項目に連結する
     * 
     * @param parseinfo 解析情報
     * @param stpos 修正開始行
     * @param depth 対象階層
     * @param additem 連結先の項目
     * @return 処理した最終行
     */
    private int makeStandalonePseudocodes(PseudocodeParseInfo[] parseinfo, int stpos, int depth, PseudocodeItem additem) {
        // Finds the box at this depth the same way as parsePseudocodeImpl, cuts each of its lines
        // just after the ruler one level up and appends them, joined by newlines, to additem's
        // keyword. Returns the last line used, or stpos when a corner is missing.
        int upperpos = -1;
        int lowerpos = -1;

        int keyheadlen = parseinfo[stpos].getHeaderLength();

        // まず上でupperposとlowerposを見つける
        for (int i = stpos; i >= 0; i--) {
            int keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
            char keychar = parseinfo[i].getTargetStr().charAt(keypos);
            if (upperrulers_.contains(String.valueOf(keychar))) {
                upperpos = i;
                break;
            }
        }
        for (int i = stpos; i < parseinfo.length; i++) {
            int keypos = parseinfo[i].getNearRulerPos(depth, keyheadlen);
            char keychar = parseinfo[i].getTargetStr().charAt(keypos);
            if (lowerrulers_.contains(String.valueOf(keychar))) {
                lowerpos = i;
                break;
            }
        }

        if (upperpos >= 0 && lowerpos >= 0) {
            // stpos行の一つ上の階層の罫線位置（バイト数）を取得
            int offsetbytes = parseinfo[stpos].getRulerBytePos(depth - 1);
            System.out
                    .println(" REMAKE RULE area[" + upperpos + "]-[" + lowerpos + "] and offset bytes[" + offsetbytes
                            + "]");
            StringBuilder builder = new StringBuilder();
            for (int i = upperpos; i <= lowerpos; i++) {
                // 各行からもとの文字列を取得
                String nowkey = parseinfo[i].getTargetStr();
                // 罫線位置はバイト数なので文字数に変換し、罫線の次から切り出す
                int strpos = parseinfo[i].bytePos2CharPos(offsetbytes) + 1;
                System.out.println(" Line [" + i + "] string[" + nowkey + "] and offset len[" + strpos + "]");

                nowkey = nowkey.substring(strpos);
                builder.append(nowkey);

                if (i != lowerpos) {
                    builder.append("\n");
                }
            }
            System.out.println(" REMAKE RULE[" + builder.toString() + "]");
            // itemにキーワードとして追加
            String newkey = additem.getKeyword() + "\n" + builder.toString();
            additem.setKeyword(newkey);
            return lowerpos;
        }

        return stpos;
    }

    /**
     * キャッシュ中の行と現在行が同じグループか判定する
     * 
     */
    private boolean isSameGroup() {
        // An empty cache accepts any line; Word and Excel tables compare the positions of the
        // cache's first line and the current line, and text-file tables treat all consecutive
        // ruler lines as one group.
        if (loadDataCache_.size() == 0) {
            return true;
        }

        if ((mapTbl_ instanceof MSWordMappingTable)) {
            return isSameMSWordGroup();
        } else if ((mapTbl_ instanceof MSExcelMappingTable)) {
            return isSameMSExcelGroup();
        } else {
            return true;
        }
    }

    /**
     * キャッシュ中の行と現在行が同じグループか判定する（Word文書）
     * 
     */
    private boolean isSameMSWordGroup() {
        // Compares the third position field: the lines share a group when both end with the
        // odd_sentencePost label, or neither does and the fields are equal; one ending with it and
        // the other not splits the group.
        MSWordPosition firstpos = ((MSWordMappingTable) origMapTbl_).get(loadLineCounter_ - loadDataCache_.size());
        MSWordPosition currentpos = ((MSWordMappingTable) origMapTbl_).get(loadLineCounter_);

        String[] firstloc = firstpos.getPosition();
        String[] currentloc = currentpos.getPosition();
        String postkey = Resource.getInstance().getLabel("odd_sentencePost");
        if (firstloc[2].endsWith(postkey)) {
            if (currentloc[2].endsWith(postkey)) {
                return true;
            }
        } else if (!currentloc[2].endsWith(postkey)) {
            if (firstloc[2].equals(currentloc[2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * キャッシュ中の行と現在行が同じグループか判定する（Excel）
     * 
     */
    private boolean isSameMSExcelGroup() {
        // Same group only when the first two position fields of both lines are equal.
        MSExcelPosition firstpos = ((MSExcelMappingTable) origMapTbl_).get(loadLineCounter_ - loadDataCache_.size());
        MSExcelPosition currentpos = ((MSExcelMappingTable) origMapTbl_).get(loadLineCounter_);

        String[] firstloc = firstpos.getPosition();
        String[] currentloc = currentpos.getPosition();
        if (firstloc[0].equals(currentloc[0])) {
            if (firstloc[1].equals(currentloc[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 位置情報をマップテーブルに登録
     * 
     * @param origline 元の行番号
     * @param setline 変換後の行番号
     */
    private void setLocationMap(int origline, int setline) {
        // Registers output line setline with the position of input line origline, read from
        // origMapTbl_.
        if ((mapTbl_ instanceof MSWordMappingTable)) {
            MSWordPosition origpos = ((MSWordMappingTable) origMapTbl_).get(origline);
            System.out.println("  setMap first OrigPosition[" + origpos + "] ");
            ((MSWordMappingTable) mapTbl_).add(origpos, setline);
        } else if ((mapTbl_ instanceof MSExcelMappingTable)) {
            MSExcelPosition origpos = ((MSExcelMappingTable) origMapTbl_).get(origline);
            ((MSExcelMappingTable) mapTbl_).add(origpos, setline);
        } else {
            int origlineno = ((TextFileMappingTable) origMapTbl_).get(origline);
            ((TextFileMappingTable) mapTbl_).add(origlineno, setline);
        }
    }

    /**
     * 読み込んだ行をマップテーブルに保存する
     * 
     * @param linedatas 末尾にある読み込んだ行文字列
     * @param offset 除外行数
     */
    private void setLocationMap(ArrayList<String> linedatas, int offset) {
        // Result lines from offset on get output numbers lineCounter_ + i, which holds because
        // lineCounter_ is the number the first result line takes once written.
        System.out.println("  setMap first LoadLineNo[" + loadLineCounter_ + "] and datanum[" + loadDataCache_.size()
                + "]");

        // キャッシュ先頭行の元位置を、offset以降の各出力行に対応付ける
        if ((mapTbl_ instanceof MSWordMappingTable)) {
            MSWordPosition origpos = ((MSWordMappingTable) origMapTbl_).get(loadLineCounter_ - loadDataCache_.size());
            System.out.println("  setMap first OrigPosition[" + origpos + "] ");
            for (int i = offset; i < linedatas.size(); i++) {
                ((MSWordMappingTable) mapTbl_).add(origpos, lineCounter_ + i);
            }

        } else if ((mapTbl_ instanceof MSExcelMappingTable)) {
            MSExcelPosition origpos = ((MSExcelMappingTable) origMapTbl_).get(loadLineCounter_ - loadDataCache_.size());
            for (int i = offset; i < linedatas.size(); i++) {
                ((MSExcelMappingTable) mapTbl_).add(origpos, lineCounter_ + i);
            }
        } else {
            int origlineno = ((TextFileMappingTable) origMapTbl_).get(loadLineCounter_ - loadDataCache_.size());
            for (int i = offset; i < linedatas.size(); i++) {
                ((TextFileMappingTable) mapTbl_).add(origlineno, lineCounter_ + i);
            }
        }
    }

    /**
     * 擬似コードを文章化する
     * 
     * @param rootitem ルートのPseudocodeItem
     * @return 変換後文字列
     */
    private String generateCodeSentence(PseudocodeItem rootitem) {
        return rootitem.generateSentence(true);
    }

    /**
     * 渡された行群に含まれるツリー構造の擬似コードを解析する
     * 
     * @param basecode 変換元文字列
     * @return 変換後文字列・リスト
     */
    private ArrayList<String> parseMultilinePseudocode(ArrayList<String> basecode) {

        // Same tree build as the cache version but on a given list, without touching the cache or
        // the position table; parseAgain uses it. An empty list has no root and gives an empty
        // result.
        System.out.println(" parseMultilinePseudocode(AGAIN) call with  [" + basecode.size() + "] ");

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<Integer> rootposlist = new ArrayList<Integer>();
        PseudocodeParseInfo[] parseinfo = new PseudocodeParseInfo[basecode.size()];
        int pos = 0;
        int rootpos = -1;
        String rootkey = "";
        for (Iterator<String> liter = basecode.iterator(); liter.hasNext();) {
            String nowline = liter.next();
            parseinfo[pos] = parsePseudocodeLine(nowline);
            String condkey = parseinfo[pos].getCondString();
            if (condkey.startsWith("AND")) {
                rootkey = "AND";
                rootposlist.add(pos);
                rootpos = pos;
            } else if (condkey.startsWith("OR")) {
                rootkey = "OR";
                rootposlist.add(pos);
                rootpos = pos;
            }
            pos++;
        }
        // 変換不能もそのまま出力
        if (rootpos <= 0) {
            for (Iterator<String> liter = basecode.iterator(); liter.hasNext();) {
                result.add(liter.next());
            }
            return result;
        }

        for (int i = 0; i < rootposlist.size(); i++) {
            int nowpos = rootposlist.get(i);
            String condkey = parseinfo[nowpos].getCondString();
            if (condkey.startsWith("AND")) {
                rootkey = "AND";
            } else if (condkey.startsWith("OR")) {
                rootkey = "OR";
            }
            PseudocodeItem rootitem = new PseudocodeItem(rootkey);
            rootitem.converter_ = this;
            System.out.println(" AFTER PARSE rootKey[" + rootkey + "]");
            for (int di = 0; di < parseinfo.length; di++) {
                System.out.println(" parseresult[" + di + "] value[" + parseinfo[di] + "]");
            }
            parsePseudocodeImpl(rootitem, parseinfo, nowpos, 1);
            result.add(generateCodeSentence(rootitem));
        }

        return result;
    }

    /**
     * 擬似コードのツリー構造の要素
     */
    private class PseudocodeItem {

        /**
         * Tree node: keyword_ is AND or OR for a branch, or line text for a leaf, possibly several
         * lines joined by newlines. converter_ is set right after each item is made so leaves can
         * re-parse nested ruler lines; an item without it returns its text as is.
         */
        PseudocodeConverter converter_;
        ArrayList<PseudocodeItem> subitem_;
        String keyword_;

        PseudocodeItem(String keyword) {
            subitem_ = new ArrayList<PseudocodeItem>();
            keyword_ = keyword;
            converter_ = null;
        }

        void addChild(PseudocodeItem child) {
            subitem_.add(child);
        }

        ArrayList<PseudocodeItem> getChildren() {
            return subitem_;
        }

        PseudocodeItem getLastChild() {
            if (subitem_.size() == 0) {
                return null;
            }

            return subitem_.get(subitem_.size() - 1);
        }

        void setKeyword(String newkey) {
            keyword_ = newkey;
        }

        String getKeyword() {
            return keyword_;
        }

        String generateSentence(boolean isroot) {
            // 子要素がない場合はキーワード自体を再解析して返す
            if (subitem_.size() == 0) {
                // A leaf is returned as its text, re-parsed only when it spans several lines.
                return parseAgain(keyword_);
            }

            // サブグループ間は、必ず接続表現が必要
            StringBuilder builder = new StringBuilder();
            // Children of an AND are joined with "と" and of any other keyword with "または"; the root
            // adds a Japanese comma to the joint and ends with "．". Example: an AND root over
            // leaves A and B gives "Aと，Bが同時に成立する．", and a nested OR over C and D gives
            // "CまたはDのいずれかが成立する".
            String jointword = "と";
            if (isroot) {
                jointword += "，";
            }
            Iterator<PseudocodeItem> citer = subitem_.iterator();
            if (keyword_.equals("OR")) {
                if (isroot) {
                    jointword = "，または";
                } else {
                    jointword = "または";
                }
            }

            // 文章化ループ
            boolean addJoint = false;
            while (citer.hasNext()) {
                PseudocodeItem nowitem = citer.next();
                if (addJoint) {
                    builder.append(jointword);
                }
                builder.append(nowitem.generateSentence(false));
                addJoint = true;
            }

            // AND  or OR の反映
            if (keyword_.equals("AND")) {
                builder.append("が同時に成立する");
            } else {
                builder.append("のいずれかが成立する");
            }

            if (isroot) {
                builder.append("．");
            }

            return builder.toString();
        }

        String parseAgain(String targetstr) {
            if (converter_ == null) {
                return targetstr;
            }

            // Runs of ruler lines are re-parsed as trees, other lines are kept, and all pieces are
            // joined with no separator; a non-ruler line met with an empty cache adds nothing from
            // the flush, since an empty list has no root.
            String[] lines = targetstr.split("\n");
            if (lines.length == 1) {
                return targetstr;
            }

            System.out.println(" ParseAGAIN starts with [" + targetstr + "]");
            ArrayList<String> result = new ArrayList<String>();
            ArrayList<String> cache = new ArrayList<String>();
            for (int i = 0; i < lines.length; i++) {
                if (converter_.containRulers(lines[i])) {
                    cache.add(lines[i]);
                } else {
                    result.addAll(converter_.parseMultilinePseudocode(cache));
                    cache.clear();
                    result.add(lines[i]);
                }
            }

            // 残ったバッファを処理する
            if (cache.size() > 0) {
                result.addAll(converter_.parseMultilinePseudocode(cache));
            }

            // 文字列結合
            StringBuilder builder = new StringBuilder();
            for (Iterator<String> biter = result.iterator(); biter.hasNext();) {
                String nowval = biter.next();
                builder.append(nowval);
            }

            System.out.println(" ParseAGAIN result[" + builder.toString() + "]");
            return builder.toString();
        }
    }

    /**
     * 解析情報を保持するクラス
     */
    private class PseudocodeParseInfo {

        /**
         * Per-line parse result: depth_ counts rulers that open a level, headLen_ is the header
         * length in characters, rulerpos_ and rulerbytepos_ hold each level's ruler as character
         * index and as display width, and condStr_ carries " ," per level plus any AND/OR
         * keywords.
         */
        int depth_;
        int headLen_;
        int[] rulerpos_; //文字数
        int[] rulerbytepos_; //バイト数
        String condStr_;
        String targetStr_;

        PseudocodeParseInfo(String targetstr) {
            depth_ = 1;
            headLen_ = 0;
            condStr_ = "";
            rulerpos_ = null;
            rulerbytepos_ = null;
            targetStr_ = targetstr;
        }

        void setDepth(int depth) {
            depth_ = depth;
            rulerpos_ = new int[depth];
            rulerbytepos_ = new int[depth];
            for (int i = 0; i < rulerpos_.length; i++) {
                rulerpos_[i] = -1;
                rulerbytepos_[i] = -1;
            }
        }

        int getDepth() {
            return depth_;
        }

        void setHeaderLength(int len) {
            headLen_ = len;
        }

        int getHeaderLength() {
            return headLen_;
        }

        void setCondString(String condstr) {
            condStr_ = condstr;
        }

        String getCondString() {
            return condStr_;
        }

        String getTargetString() {
            return targetStr_;
        }

        //文字数->バイト数変換
        int charPos2BytePos(int pos) {
            if (pos < 0 || targetStr_.length() <= pos) {
                return -1;
            }

            if (pos == 0) {
                return 0;
            }

            // Counts each character as one byte, or two when wider, the same way as
            // bytePos2CharPos().
            int counter = 0;
            for (int i = 0; i < pos; i++) {
                int nownum = String.valueOf(targetStr_.charAt(i)).getBytes().length;
                if (nownum > 1) {
                    nownum = 2;
                }
                counter += nownum;
            }
            return counter;
        }

        //バイト数->文字数変換
        int bytePos2CharPos(int pos) {
            // Returns the index of the character covering display width pos, or -1 past the end;
            // for widths where a character starts it undoes charPos2BytePos.
            if (pos < 0) {
                return -1;
            } else if (pos == 0) {
                return 0;
            }

            int counter = 0;
            int nownum;
            char[] chars = targetStr_.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                nownum = String.valueOf(chars[i]).getBytes().length;
                if (nownum > 1) {
                    nownum = 2;
                }

                if (counter + nownum > pos) {
                    return i;
                } else {
                    counter += nownum;
                }
            }

            return -1;
        }

        void setRulerPos(int[] pos) {
            // Copies at most depth_ entries, so setDepth must have run first.
            for (int i = 0; i < pos.length && i < rulerpos_.length; i++) {
                rulerpos_[i] = pos[i];
                rulerbytepos_[i] = charPos2BytePos(pos[i]);
            }
        }

        int[] getRulerPos() {
            return rulerpos_;
        }

        int[] getRulerBytePos() {
            return rulerbytepos_;
        }

        /**
         * depth is 1-based; a depth beyond the recorded levels gives -1.
         */
        int getRulerPos(int depth) {
            depth--;
            if (depth >= rulerpos_.length) {
                return -1;
            }

            return rulerpos_[depth];
        }

        int getRulerBytePos(int depth) {
            depth--;
            if (depth >= rulerbytepos_.length) {
                return -1;
            }

            return rulerbytepos_[depth];
        }

        int getNearRulerPos(int depth, int headlen) {
            depth--;
            if (depth >= rulerpos_.length) {
                depth = rulerpos_.length - 1;
            }

            // Starts from the given 1-based level, clamped to the deepest one, and moves toward
            // level 1 while the ruler sits beyond headlen + 1; level 1 is returned even if it lies
            // beyond. Example: rulers at 2, 6 and 10, level 3 and headlen 7 give 6.
            while (depth > 0 && rulerpos_[depth] > headlen + 1) {
                depth--;
            }
            return rulerpos_[depth];
        }

        // 基準行の罫線位置より手前にある上位階層の罫線分を補い、階層を揃える
        void correctDepth(int[] baserulerbytepos) {
            // 補正対象となる、先頭rulerより上位のruleの数
            int neednum = 0;
            // Counts base rulers left of this line's first ruler and puts them in front, adding "
            // ," to the condition string and one depth for each. Example: base widths 0 and 4
            // against a line with rulers at 4 and 8 give 0, 4, 8 and depth + 1; a second call with
            // the same base finds nothing left to add.
            for (int i = 0; i < baserulerbytepos.length && baserulerbytepos[i] < rulerbytepos_[0]; i++) {
                neednum++;
            }
            if (neednum == 0) {
                return;
            }

            StringBuilder builder = new StringBuilder();

            int[] newbval = new int[neednum + rulerpos_.length];
            int[] newval = new int[neednum + rulerpos_.length];

            for (int i = 0; i < neednum; i++) {
                newbval[i] = baserulerbytepos[i];
                newval[i] = bytePos2CharPos(baserulerbytepos[i]);
                builder.append(" ,");
            }
            for (int i = 0; i < rulerpos_.length; i++) {
                newval[i + neednum] = rulerpos_[i];
                newbval[i + neednum] = rulerbytepos_[i];
            }
            rulerpos_ = newval;
            rulerbytepos_ = newbval;

            condStr_ = builder.toString() + condStr_;
            depth_ += neednum;
        }

        String getTargetStr() {
            return targetStr_;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(" PSECode line, depth[");
            builder.append(depth_);
            builder.append("]");
            builder.append(" headlen[");
            builder.append(headLen_);
            builder.append("]");
            builder.append(" condStr[");
            builder.append(condStr_);
            builder.append("]");
            builder.append(" rulerPos[");
            for (int i = 0; i < rulerpos_.length; i++) {
                builder.append(rulerpos_[i]);
                builder.append(",");
            }
            builder.append("]");
            builder.append(" rulerBytePos[");
            for (int i = 0; i < rulerbytepos_.length; i++) {
                builder.append(rulerbytepos_[i]);
                builder.append(",");
            }
            builder.append("]");

            return builder.toString();
        }
    }
}
