/*
 * Holds where one item sits in a Word manuscript: a page, a headline number, and either a
 * paragraph with a line number or a table with a row and column, plus history-table and pseudocode
 * flags. One constructor fills the paragraph side and another fills the table side, leaving the
 * other side at null or -1. getPosition folds the location into the three-string array that
 * MSWordMappingTable stores, compares and parses back. toString gives a labelled form for dumps.
 */
package jp.co.normedex.cardionspecchecker.model;

import jp.co.normedex.cardionspecchecker.Resource;

/**
 * Word原稿中の指摘箇所位置情報
 * <p>MS Word原稿中の指摘箇所の位置情報を保持するデータクラス<br>
 */
public class MSWordPosition {

    private int pageNo_;
    private String headlineNo_;
    private String paragraphName_;
    private int lineNo_;
    
    private String tableName_;
    private int tableRow_;
    private int tableColumn_;
    
    private boolean historyItem_;
    private boolean isPseudocode_;
    
    /**
     * Everything starts unset, with numbers at -1 and names null. Only page and headline can be
     * set afterwards, so getPosition leaves the third element null for such an object.
     */
    public MSWordPosition() {
        pageNo_ = -1;
        headlineNo_ = null;
        paragraphName_ = null;
        lineNo_ = -1;
        
        tableName_ = null;
        tableRow_ = -1;
        tableColumn_ = -1;
        historyItem_ = false;
        isPseudocode_ = false;
    }
    
    
    /**
     * コンストラクタ
     */
    public MSWordPosition(int pageNo, String headlineNo,
             String paragraph, int lineNo) {
        // Paragraph form: the table fields stay null or -1, so getPosition builds the part from
        // the paragraph.
        pageNo_ = pageNo;
        headlineNo_ = headlineNo;
        paragraphName_ = paragraph;
        lineNo_ = lineNo;
        
        tableName_ = null;
        tableRow_ = -1;
        tableColumn_ = -1;
        historyItem_ = false;
        isPseudocode_ = false;
    }
    
    
    /**
     * 表類の場合、サブコンストラクタ
     * <p>段落側の項目にはnull、もしくは-1が設定される
     */
    public MSWordPosition(int pageNo, String headlineNo,
             String tableName, int row, int column) {
        // The paragraph name stays null, so getPosition and toString use only the table form.
        pageNo_ = pageNo;
        headlineNo_ = headlineNo;
        paragraphName_ = null;
        lineNo_ = -1;
        
        tableName_ = tableName;
        tableRow_ = row;
        tableColumn_ = column;
        historyItem_ = false;
        isPseudocode_ = false;
    }
    
    /**
     * ページ番号をセットするメソッド
     */
    public void setPage(int page) {
        this.pageNo_ = page;
        return;
    }
    
    
    /**
     * 章・節のメンバ変数をセットするメソッド
     */
    public void setHeadlineNo(String no) {
        this.headlineNo_ = no;
        return;
    }
    
    
    /**
     * ページ番号を取得するメソッド
     */
    public int getPageNo() {
        return pageNo_;
    }
    
    
    /**
     * 見出し番号を取得するメソッド
     */
    public String getHeadlineNo() {
        return headlineNo_;
    }
    
    
    /**
     * 段落名を取得するメソッド
     */
    public String getParagraphName() {
        return paragraphName_;
    }
    
    
    /**
     * 段落行を取得するメソッド
     */
    public int getLineNo() {
        return lineNo_;
    }
    
    public String getTableName() {
        return this.tableName_;
    }
    
    public int getTableRow() {
        return this.tableRow_;
    }
    
    public int getTableColumn() {
        return this.tableColumn_;
    }
    
    /**
     * 履歴表に記述された修正履歴項目か否か
     * @param flag true - 履歴項目, false - 非履歴項目
     */
    public void setHistoryItem(boolean flag) {
        this.historyItem_ = flag;
    }
    
    
    /**
     * 履歴アイテムか否かを取得する
     * @return true - 履歴項目, false - 非履歴項目
     */
    public boolean isHistoryItem() {
        return this.historyItem_;
    }
    
    
    /**
     * 擬似コードのフラグをセットする
     * 
     * @param flag true - 擬似コード, false - それ以外
     */
    public void setPseudocodeFlag(boolean flag) {
        this.isPseudocode_ = flag;
        return;
    }
    
    
    /**
     * 設定されているフラグを返す
     * @return フラグの真偽
     */
    public boolean isPseudocode() {
        return this.isPseudocode_;
    }
    
    
    /**
     * Builds {page, headline, part}. A null headline becomes "", so the string comparisons in
     * MSWordMappingTable.getTextLineNo get a value for it.
     */
    public String[] getPosition() {
        String[] result = new String[3];
        result[0] = String.valueOf(this.pageNo_);
        if (this.headlineNo_ == null) {
            result[1] = "";
        } else {
            result[1] = this.headlineNo_;
        }
        if (this.paragraphName_ != null) {
            result[2] = this.paragraphName_;
            // With a line number above 0, the part is that number followed by the odd_sentencePost
            // label, and the paragraph name is not kept. Otherwise the part is the paragraph name
            // itself.
            if (this.lineNo_ > 0) {
                result[2] = String.valueOf(this.lineNo_) +
                    Resource.getInstance().getLabel("odd_sentencePost");
            }
        }
        // A table name overrides any paragraph part. For page 3, headline "2.1", table "T1", row 4
        // and column 2 the result is {"3", "2.1", "T1 4" + row label + ",2" + column label}.
        // getTextLineNo splits this on the space and getCellPosition reads the numbers, so this
        // layout must stay in step with them.
        if (this.tableName_ != null) {
            result[2] = this.tableName_;
            StringBuilder builder = new StringBuilder();
            builder.append(" ");
            builder.append(this.tableRow_);
            builder.append(Resource.getInstance().getLabel("mswordTableRow"));
            builder.append(",");
            builder.append(this.tableColumn_);
            builder.append(Resource.getInstance().getLabel("mswordTableColumn"));
            result[2] += builder.toString();
        }
        return result;
    }
    
    @Override
    public String toString(){
        //文書の位置情報をすべて文字列で返すメソッド
        StringBuilder builder = new StringBuilder();
        // The page is left out while it is negative, but a null headline prints as null and an
        // unset line number prints as -1.
        if (pageNo_ >= 0) {
            builder.append(Resource.getInstance().getLabel("mswordPage"));
            builder.append(":");
            builder.append(this.pageNo_);
        }
        builder.append("Headline[");
        builder.append(this.headlineNo_);
        builder.append("]");
        if (paragraphName_ != null) {
            builder.append(Resource.getInstance().getLabel("mswordParagraph"));
            builder.append(":");
            builder.append(this.paragraphName_);
            builder.append(" ");
            builder.append(this.lineNo_);
            builder.append(Resource.getInstance().getLabel("mswordLineNo"));
        }
        if (this.tableName_ != null) {
            builder.append(Resource.getInstance().getLabel("mswordTable"));
            builder.append(":");
            builder.append(this.tableName_);
            builder.append(" ");
            builder.append(this.tableRow_);
            builder.append(Resource.getInstance().getLabel("mswordTableRow"));
            builder.append(",");
            builder.append(this.tableColumn_);
            builder.append(Resource.getInstance().getLabel("mswordTableColumn"));
        }
        builder.append(Resource.getInstance().getLabel("isHistoryItem"));
        builder.append("[");
        builder.append(this.historyItem_);
        builder.append("]");
        builder.append(Resource.getInstance().getLabel("isPseudocodeItem"));
        builder.append("[");
        builder.append(this.isPseudocode_);
        builder.append("]");
        return builder.toString();
    }
}
