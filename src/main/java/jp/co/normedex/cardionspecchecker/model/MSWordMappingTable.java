/*
 * Maps each line of the generated text file back to the place in the Word manuscript it came from,
 * and also keeps table and figure titles keyed by line number. Positions are held as
 * MSWordPosition objects in a HashMap keyed by the new-file line. getOriginalPartInfo turns a line
 * into the three-string page/headline/part array that MSWordPosition.getPosition builds.
 * getTextLineNo runs that lookup backwards: it matches exactly, or for table cells falls back to a
 * cell further left in the same row. Every lookup walks the key set instead of doing a direct get,
 * so its cost grows with the number of entries; toXML serialises all three maps and clone copies
 * them.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * MS Word Format Specific Mapping Table
 * <p>関連するWord構成要素の新ファイル出現行番号対応付けを行うマッピングテーブルモデルクラス<br>
 */
public class MSWordMappingTable extends LocationMappingTable implements Cloneable {

    /**
     * 対応付けテーブル
     * <p>[新ファイル中行No]と[元ファイル中の座標]の対応Map
     */
    private HashMap<Integer,MSWordPosition> mapTable_;
    
    /**
     * 表類タイトル表記情報テーブル
     * <p>元ファイル中の表行とテーブルタイトルの対応Map
     */
    private HashMap<Integer,String> tableTitleMap_;
    
    /**
     * 図類タイトル表記情報テーブル
     * <p>元ファイル中の行と図類タイトルの対応Map
     */
    private HashMap<Integer,String> figureTitleMap_;

    /**
     * コンストラクタ
     */
    public MSWordMappingTable(File origfile) {
        // The original file is handed to the superclass, and clone reads it back through
        // getOriginalFile. The three maps start empty, so lookups on a new table return null, -1
        // or false.
        super(origfile);
        mapTable_ = new HashMap<Integer,MSWordPosition>();
        tableTitleMap_ = new HashMap<Integer,String>();
        figureTitleMap_ = new HashMap<Integer,String>();
    }

    
    @Override
	public MSWordMappingTable clone() {
    	// If the superclass clone yields null, a fresh table is built with the same original and
    	// check files, so the map copies below always have a target.
    	MSWordMappingTable cloneobj = (MSWordMappingTable)super.clone();
        if (cloneobj == null) {
        	cloneobj = new MSWordMappingTable(getOriginalFile());
        	cloneobj.setCheckFile(getCheckFile());
        }
        // The HashMap copy constructor copies the entries but not the MSWordPosition objects. The
        // clone's maps can gain or lose entries on their own, while both tables still share each
        // position object and its flags.
        cloneobj.mapTable_ = new HashMap<Integer,MSWordPosition>(this.mapTable_);
        cloneobj.tableTitleMap_ = new HashMap<Integer,String>(this.tableTitleMap_);
        cloneobj.figureTitleMap_ = new HashMap<Integer,String>(this.figureTitleMap_);
        return cloneobj;
	}

    
    /**
     * 対応付テーブルのサイズを取得する
     * 
     * @return 対応付テーブルのサイズ
     */
    public int size() {
        // Counts only line mappings and not the table or figure titles, so a table holding only
        // titles reports 0.
        return this.mapTable_.size();
    }


    /**
     * モデルをクリアする
     */
    @Override
    public void clear() {
        // All three maps are emptied. super.clear is not called, so what the superclass holds,
        // such as the original file, is left as it is.
        this.mapTable_.clear();
        this.tableTitleMap_.clear();
        this.figureTitleMap_.clear();
        return;
    }
    
    /**
     * モデルに行対応情報を追加する
     */
    public void add(MSWordPosition wordpos, int lineNo) {
        // Any earlier mapping for the same line is dropped first, so a line maps to at most one
        // position and a second add replaces the first; the position object is stored as given.
        this.remove(lineNo);
        this.mapTable_.put(new Integer(lineNo), wordpos);
        return;
    }
    
    /**
     * モデルから指定した箇所の行対応情報を取得する
     */
    public MSWordPosition get(int lineNo) {
        // Scans the keys comparing int values and returns null when the line has no mapping; the
        // value is then fetched with the autoboxed lineNo, which equals the matching key.
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                return this.mapTable_.get(lineNo);
            }
        }
        return null;
    }
    
    /**
     * 保持している行対応情報を削除する
     * 
     * @param lineNo 新ファイルの出現行番号
     */
    public void remove(int lineNo) {
        // The loop ends right after the removal, because removing through the map while its
        // key-set iterator is still in use makes the next iterator step throw
        // ConcurrentModificationException. Keys are unique, so at most one entry goes.
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                this.mapTable_.remove(nowkey);
                break;
            }
        }
        return;
    }
    
    /**
     * 新ファイルの行位置に対応する元ファイルの構成要素位置情報を返す
     * パラメータで指定された行該当のデータがモデルになければnullを返す
     * 
     * @param lineNo 新ファイルの出現行番号
     * @return パラメータで指定された行に対応する構成要素情報
     */
    @Override
    public String[] getOriginalPartInfo(int lineNo) {
        // Returns the {page, headline, part} array that MSWordPosition.getPosition builds fresh,
        // or null when the line has no mapping.
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                return this.mapTable_.get(nowkey).getPosition();
            }
        }
        return null;
    }
    
    /**
     * 元ファイルの構成要素位置情報に対応する新ファイルの行番号を返す
     * 
     * @param origInfo 元ファイルの構成要素位置情報
     * @return 新ファイルの該当行
     */
    @Override
    public int getTextLineNo(String[] origInfo) {
        
        // -1 means no line was found. It is returned for a null or wrong-length array, for an
        // unparsable page and when nothing matches.
        int result = -1;
        if (origInfo == null) {
            return result;
        }
        // The array must hold exactly page, headline and part, in the layout getPosition produces.
        if (origInfo.length != 3) {
            return result;
        }
        int origPage  = -1;
        String origTbl = "";
        int origRow = -1;
        int origCol = -1;
        try {
            // The page is parsed only to reject non-numeric pages, since matching below compares
            // page strings. For example "03" passes here but matches no entry whose page string is
            // "3".
            origPage = Integer.parseInt(origInfo[0]);
        } catch (Exception de) {
            return result;
        }
        // A part of exactly two space-separated pieces is tried as a table cell: "T1 4" + row
        // label + ",2" + column label gives origTbl "T1 " and cell {4,2}. Any other part, or a
        // second piece that is not a cell, leaves origRow at -1 and is compared as a whole string.
        if (origInfo[2].length() > 0) {
            String[] tmpparts = origInfo[2].split(" ");
            if (tmpparts.length == 2) {
                origTbl = tmpparts[0] + " ";
                int[] nowcell = getCellPosition(tmpparts[1]);
                origRow = nowcell[0];
                origCol = nowcell[1];
            }
        }
        
        // candLine remembers an entry in the same table row with a smaller column. It is used only
        // when no exact match turns up.
        Integer candLine = null;
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            MSWordPosition nowdata = this.mapTable_.get(nowkey);
            String[] parts = nowdata.getPosition();
            // HashMap iteration order is not fixed, so entries for one page need not come one
            // after another; the scan therefore does not stop when it leaves a page.
            if (parts[0].equals(origInfo[0])) {
                if (parts[1].equals(origInfo[1])) {
                    boolean find = false;
                    // origRow > 0 holds only when a cell was parsed, since getCellPosition returns
                    // -1 on failure; a parsed row of 0 also takes the whole-string branch.
                    if (origRow > 0) {
                        // The trailing space in origTbl keeps table "T1" from matching entries of
                        // table "T10".
                        if (parts[2].startsWith(origTbl)) {
                            String[] tmpparts = parts[2].split(" ");
                            int[] nowcell = getCellPosition(tmpparts[1]);
                            if (nowcell[0] == origRow) {
                                if (nowcell[1] == origCol) {
                                    find = true;
                                    // An exact cell clears the fallback, and the break below ends
                                    // the scan with this line.
                                    candLine = null;
                                } else if (nowcell[1] < origCol) {
                                    candLine = nowkey;
                                }
                            }
                        }
                    } else {
                        if (parts[2].equals(origInfo[2])) {
                            find = true;
                        }
                    }
                    if (find) {
                        result = nowkey.intValue();
                        break;
                    }
                }
            }
        }
        // The fallback applies only when no exact match was found, that is when result is still
        // -1.
        if (candLine != null) {
            if (result == -1) {
                result = candLine.intValue();
            }
        }
        return result;
    }
    
    /**
     * 表類の行部分からセルの行と列を抽出するメソッド<br>
     * [XX行,YY列]の文字列からXXとYY部分を抜き出してint配列に詰めて返す
     * 
     * @param basestr セルの行列位置情報の文字列
     * @return 抜き出したint配列、エラーの場合は-1を詰めた配列
     */
    public static int[] getCellPosition(String basestr) {
        // Both slots start at -1, which is what callers test to detect a failed parse.
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;
        String[] posparts = basestr.split(",");
        // The row is the text before the row label in the piece before the comma, so "4" + row
        // label gives 4. If the label is missing, indexOf gives -1, substring throws, and the
        // method returns {-1,-1}.
        int keypos = posparts[0].indexOf(Resource.getInstance().getLabel("mswordTableRow"));
        try {
            result[0] = Integer.parseInt(posparts[0].substring(0, keypos));
        } catch (Exception de) {
            return result;
        }
        keypos = posparts[1].indexOf(Resource.getInstance().getLabel("mswordTableColumn"));
        try {
            result[1] = Integer.parseInt(posparts[1].substring(0, keypos));
        } catch (Exception de) {
            // A bad column also resets the row, so a caller never gets half a cell; the row label
            // must come before the comma and the column label after it.
            result[0] = -1;
            return result;
        }
        return result;
    }
    
    /**
     * 表類タイトルの追加
     * <p>元ファイル中の指定行NoにタイトルMapデータを追加する
     * <p>既存の場合は情報を更新する
     * 
     * @param lineNo 元ファイル中の行No
     * @param title 表類タイトル表記
     */
    public void addTableTitle(int lineNo, String title) {
        // Removing first makes this add replace any title already stored for the line.
        this.removeTableTitle(lineNo);
        this.tableTitleMap_.put(new Integer(lineNo), title);
        return;
    }
    
    /**
     * 表類タイトルの削除
     * <p>指定した元ファイル出現行Noの対応する表類タイトル情報を消去する
     * 
     * @param lineNo 元ファイル中の行No
     */
    public void removeTableTitle(int lineNo) {
        // Breaks straight after removing, for the same iterator reason as in remove.
        Iterator<Integer> iiter = this.tableTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                this.tableTitleMap_.remove(nowkey);
                break;
            }
        }
        return;
    }
    
    
    /**
     * 表類のタイトル表記を取得する
     * <p>指定した元ファイル出現行Noの対応する表類タイトルを取得する
     * 
     * @param lineNo 元ファイル中の行No
     */
    public String getTableTitle(int lineNo) {
        // Returns null when no table title is stored for the line.
        Iterator<Integer> iiter = this.tableTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                return this.tableTitleMap_.get(nowkey);
            }
        }
        return null;
    }
    
    
    /**
     * 図類タイトルの追加
     * <p>元ファイル中の指定行NoにタイトルMapデータを追加する
     * <p>既存の場合は情報を更新する
     * 
     * @param lineNo 元ファイル中の行No
     * @param title 図類タイトル表記
     */
    public void addFigureTitle(int lineNo, String title) {
        // Removing first makes this add replace any figure title already stored for the line.
        this.removeFigureTitle(lineNo);
        this.figureTitleMap_.put(new Integer(lineNo), title);
        return;
    }
    
    
    /**
     * 図類タイトルの削除
     * <p>指定した元ファイル出現行Noの対応する図類タイトル情報を消去する
     * 
     * @param lineNo 元ファイル中の行No
     */
    public void removeFigureTitle(int lineNo) {
        Iterator<Integer> iiter = this.figureTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                this.figureTitleMap_.remove(nowkey);
                break;
            }
        }
        return;
    }
    
    
    /**
     * 図類のタイトル表記を取得する
     * <p>指定した元ファイル出現行Noの対応する図類タイトルを取得する
     * 
     * @param lineNo 元ファイル中の行No
     */
    public String getFigureTitle(int lineNo) {
        // Returns null when no figure title is stored for the line.
        Iterator<Integer> iiter = this.figureTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                return this.figureTitleMap_.get(nowkey);
            }
        }
        return null;
    }
    
    
    /**
     * 指定した行位置のコメントが履歴表に記述されたものか否か
     * 
     * @param lineNo 行番号
     * @return true - 履歴表記述、false - それ以外
     */
    @Override
    public boolean inHistoryPart(int lineNo) {
        
        // A line with no mapping counts as outside the history table.
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            if (nowkey.intValue() == lineNo) {
                MSWordPosition nowpos = mapTable_.get(nowkey);
                return nowpos.isHistoryItem();
            }
        }
        return false;
    }
    
    
    
    @Override
    public String toXML() {
        
        StringBuilder builder = new StringBuilder();
        // One mapitem is written per line mapping, then one tabletitle and one figuretitle per
        // title, all inside mapinfo. Within each group the order is the HashMap's, not line order.
        builder.append("<mapinfo type=\"word\">");
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            MSWordPosition posinfo = this.mapTable_.get(nowkey);
            builder.append("<mapitem extline=\"");
            builder.append(nowkey.intValue());
            builder.append("\"");
            builder.append(" pageNo=\"");
            builder.append(posinfo.getPageNo());
            builder.append("\"");
            builder.append(" isHistoryItem=\"");
            if (posinfo.isHistoryItem()) {
                builder.append("true");
            } else {
                builder.append("false");
            }
            builder.append("\"");
            builder.append(" isPseudocode=\"");
            if (posinfo.isPseudocode()) {
                builder.append("true");
            } else {
                builder.append("false");
            }
            builder.append("\"");
            builder.append(" headlineNo=\"");
            // A null headline, paragraph name or table name becomes an empty attribute value
            // rather than the text null.
            if (posinfo.getHeadlineNo() != null) {
                builder.append(posinfo.getHeadlineNo());
            }
            builder.append("\"");
            builder.append(" paragraphName=\"");
            if (posinfo.getParagraphName() != null) {
                // Paragraph and table names go through the unqualified escapeXMLString, which this
                // class inherits, while titles below use StringUtility.escapeXMLString.
                builder.append(escapeXMLString(posinfo.getParagraphName()));
            }
            builder.append("\"");
            builder.append(" lineNo=\"");
            builder.append(posinfo.getLineNo());
            builder.append("\"");
            builder.append(" tableName=\"");
            if (posinfo.getTableName() != null) {
                builder.append(escapeXMLString(posinfo.getTableName()));
            }
            builder.append("\"");
            builder.append(" tableRow=\"");
            // Row and column are written for paragraph entries too, where they hold -1; lineNo is
            // likewise -1 for table entries.
            builder.append(posinfo.getTableRow());
            builder.append("\"");
            builder.append(" tableColumn=\"");
            builder.append(posinfo.getTableColumn());
            builder.append("\"");
            builder.append("/>");
        }
        iiter = this.tableTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            String title = this.tableTitleMap_.get(nowkey);
            builder.append("<tabletitle extline=\"");
            builder.append(nowkey.intValue());
            builder.append("\"");
            builder.append(" title=\"");
            builder.append(StringUtility.escapeXMLString(title));
            builder.append("\"");
            builder.append("/>");
        }
        iiter = this.figureTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            String title = this.figureTitleMap_.get(nowkey);
            builder.append("<figuretitle extline=\"");
            builder.append(nowkey.intValue());
            builder.append("\"");
            builder.append(" title=\"");
            builder.append(StringUtility.escapeXMLString(title));
            builder.append("\"");
            builder.append("/>");
        }
        builder.append("</mapinfo>");
        return builder.toString();
    }


	@Override
	public void dump() {
        
        // Prints each map's size and then its entries to standard output, using
        // MSWordPosition.toString for each position.
        System.out.println(" WordMappingTable has [" + this.mapTable_.size() + "] datas");
        Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            MSWordPosition nowval = this.mapTable_.get(nowkey);
            System.out.println(" Line[" + nowkey + "] original Pos[" + nowval.toString() + "]");
        }

        System.out.println(" WordMappingTable has [" + this.tableTitleMap_.size() + "] Table Titles");
        iiter = this.tableTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            String nowval = this.tableTitleMap_.get(nowkey);
            System.out.println(" Line[" + nowkey + "] title[" + nowval + "]");
        }

        System.out.println(" WordMappingTable has [" + this.figureTitleMap_.size() + "] Table Titles");
        iiter = this.figureTitleMap_.keySet().iterator();
        while (iiter.hasNext()) {
            Integer nowkey = iiter.next();
            String nowval = this.figureTitleMap_.get(nowkey);
            System.out.println(" Line[" + nowkey + "] title[" + nowval + "]");
        }
        
	}
}
