/*
 * Maps each line number of text extracted from an Excel workbook to the sheet and A1 cell it came
 * from, stored as MSExcelPosition values in a HashMap keyed by line. add replaces any entry for a
 * line, and get and getOriginalPartInfo look up forward. getTextLineNo looks backward from a sheet
 * and cell to a line, using getCellPosition to turn A1 addresses into row and column numbers.
 * clone copies the map but shares the MSExcelPosition objects.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class MSExcelMappingTable extends LocationMappingTable implements Cloneable {

    /**
     * 生成
     * @param origfile 元Excelファイルオブジェクト
     */
    public MSExcelMappingTable(File origfile) {
        super(origfile);
        mapTable_ = new HashMap<Integer, MSExcelPosition>();
    }

    /**
     * オブジェクトクローン
     * @return 独立したインスタンスを作成して返す
     */
    public MSExcelMappingTable clone() {
        MSExcelMappingTable cloneobj = (MSExcelMappingTable) super.clone();
        // The superclass returns null only after catching an exception; then a fresh table is
        // built with the same two files.
        if (cloneobj == null) {
            //スーパークラスのcloneに問題があった場合には、単独でコピーのインスタンスを作成する
            cloneobj = new MSExcelMappingTable(getOriginalFile());
            cloneobj.setCheckFile(getCheckFile());
        }
        // This runs on both paths, so the copy never shares its map with the original.
        cloneobj.mapTable_ = new HashMap<Integer, MSExcelPosition>(mapTable_);
        return cloneobj;
    }
    
    public void clear() {
        mapTable_.clear();
    }
    
    /**
     * 抽出したテキストのデータをハッシュに設定
     * （同じ行番号の既存データは置き換える）
     * @param wordpos Excel元データ
     * @param lineNo テキスト側インデックス
     */
    public void add(MSExcelPosition wordpos, int lineNo) {
        remove(lineNo);
        mapTable_.put(new Integer(lineNo), wordpos);
    }
    
    /**
     * 当該テキスト行番号に対応する元Excel位置情報を取得
     * @param lineNo 当該テキスト行番号
     * @return 取得したExcel位置情報
     */
    public MSExcelPosition get(int lineNo) {
        Iterator<Integer> iiter = mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                return mapTable_.get(lineNo);
            }
        }
        return null;
    }

    public void remove(int lineNo) {
        Iterator<Integer> iiter = mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the scan.
                iiter.remove();
            }
        }
    }
    
    /**
     * データマップから情報を取得
     * @param lineNo インデックス
     * @return 当該インデックスに対応する情報のID
     */
    public String[] getOriginalPartInfo(int lineNo) {
        Iterator<Integer> iiter = mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                // Returns a new array holding the sheet name and cell address; an unmapped line
                // gives null below.
                return mapTable_.get(nowkey).getPosition();
            }
        }
        return null;
    }
    
    /**
     * Excel位置情報に対応するテキスト上の位置情報を取得する
     * @param origInfo Excel上の位置（シート名、セル位置）
     * @return 対応するテキスト上情報の行番号
     */
    public int getTextLineNo(String[] origInfo) {
        // -1 is the result for null input, an array whose length is not two, or a cell address
        // that cannot be parsed.
        int result = -1;
        
        if (origInfo == null) {
            return result;
        }
        if (origInfo.length != 2) {
            return result;
        }
        int origRow = -1;
        int origCol = -1;
        int cellpos[] = MSExcelMappingTable.getCellPosition(origInfo[1]);
        origRow = cellpos[0];
        origCol = cellpos[1];
        
        // getCellPosition sets row and column together, so a negative row means neither was
        // parsed.
        if (origRow < 0) {
            return result;
        }
        
        //処理の順序は
        // １．当該シートからの入力かどうか調べる
        // ２．当該シートからの入力なら
        // ２．‐１ 部分一致情報（同じ行でより前の列の入力があるならとりあえず暫定値に記録する）
        // ２．‐２ 完全一致情報（列も同じなら即決）
        // ３．当該シート以降の情報（当該シート内での入力の後に別シートが現れたらそこで判定終了）
        //（完全一致がなければ暫定値を利用する）
        Integer candLine = null;
        boolean findSameSheet = false;
        // This early-exit search walks the keys in line order and assumes that cells within a
        // sheet are in row order. The keys are sorted first, since HashMap does not keep them in
        // order.
        Iterator<Integer> iiter = new TreeSet<Integer>(mapTable_.keySet()).iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            String[] parts = mapTable_.get(nowkey).getPosition();
            
            if (parts[0].equals(origInfo[0]) == true) {
                findSameSheet = true;
                cellpos = MSExcelMappingTable.getCellPosition(parts[1]);
                if (cellpos[0] == origRow) {
                    if (cellpos[1] == origCol) {
                        candLine = null;
                        result = nowkey.intValue();
                        break;
                    } else if (cellpos[1] < origCol) {
                        // A later key in the same row overwrites the candidate, so the last
                        // earlier column seen wins.
                        candLine = nowkey;
                    }
                } else if (cellpos[0] > origRow) {
                    break;
                }
            } else {
                // Once the sheet has been seen, the first entry from another sheet ends the
                // search, because one sheet's lines are assumed to be contiguous.
                if (findSameSheet == true) {
                    break;
                }
            }
        }
        if ((candLine != null) && (result == -1)) {
            result = candLine.intValue();
        }
        return result;
    }

    /**
     * 当該セルの英字表記を数値表記に変換する
     * @param basestr セル情報文字列
     * @return [0]に行番号、[1]に列番号を入れたint配列（取得できない場合は-1）
     */
    public static int[] getCellPosition(String basestr) {
        // Example: "AB12" has its first digit at index 2, so the row is 12 and the letters "AB"
        // give 1*26+2 = 28, returning [12, 28]. An address with no letters, such as "12", yields
        // column 0.
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;
        char keychar = 'A';
        int keyval = (int) keychar;
        
        //A1形式のセルアドレス表記を前提とし、
        //最初の数字の位置で列部分と行部分に分割する
        
        for (int i = 0; i < basestr.length(); i++) {
            char nowchar = basestr.charAt(i);
            String nowval = ("" + nowchar);
            try {
                // Parsing one character serves as the digit test; a non-digit throws and the empty
                // catch moves on to the next character.
                Integer.parseInt(nowval);
                nowval = basestr.substring(i);
                // If the text after the first digit is not all digits, as in "A1B", this throws
                // and the row stays -1. Every later character then fails too, so the result is
                // [-1, -1].
                result[0] = Integer.parseInt(nowval);

                // Upper-casing lets "ab12" parse the same as "AB12".
                String origCol = basestr.substring(0, i).toUpperCase();
                int tmpval = 0;
                for (int j = 0; j < origCol.length(); j++) {
                    char nowc = origCol.charAt(j);
                    // Letters count A=1 through Z=26 in base 26 with no zero digit, the same
                    // scheme as Excel's column numbering.
                    int nowival = ((int) nowc - keyval + 1);
                    tmpval = (tmpval * 26) + nowival;
                }
                result[1] = tmpval;
                break;
            } catch (Exception de) {
                //数値以外の場合は何もしない
            }
        }
        return result;
    }

    /**
     * ヘッダ領域にあるかどうかを取得する
     * @param linenum 行番号
     * @return ヘッダ領域ならtrue それ以外はfalse
     */
    public boolean inHistoryPart(int linenum) {
        //Excelの場合特にヘッダ部分という概念はないのでそれはなくてよい
        return false;
    }

    /**
     * XML表現を出力
     * @return XML文字列
     */
    public String toXML() {
        // Items are written in HashMap order, not sorted by line, with the sheet name and cell
        // escaped by the inherited escapeXMLString.
        StringBuilder builder = new StringBuilder();
        builder.append("<mapinfo type=\"excel\">");
        Iterator<Integer> iiter = mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            MSExcelPosition posinfo = mapTable_.get(nowkey);
            String[] getpos = posinfo.getPosition();
            builder.append("<mapitem");
            builder.append(" extline=\"");
            builder.append(nowkey.intValue());
            builder.append("\"");
            builder.append(" sheetName=\"");
            builder.append(escapeXMLString(getpos[0]));
            builder.append("\"");
            builder.append(" cellNo=\"");
            builder.append(escapeXMLString(getpos[1]));
            builder.append("\"");
            builder.append("/>");
        }
        builder.append("</mapinfo>");
        return builder.toString();
    }
    
    /**
     * マップ情報をStdOutに出力
     */
    public void dump() {
        System.out.println(" ExcelMappingTable has [" + mapTable_.size() + "] datas");
        Iterator<Integer> iiter = mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            MSExcelPosition nowval = mapTable_.get(nowkey);
            System.out.println(" Line[" + nowkey + "] orignal Pos[" + nowval.toString() + "]");
        }
    }

    /** Excel/テキスト変換情報キータブル */
    private HashMap<Integer, MSExcelPosition> mapTable_;

}
