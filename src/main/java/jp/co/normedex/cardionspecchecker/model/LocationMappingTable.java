/*
 * Abstract base for tables that link line numbers of text extracted from a source document back to
 * positions in that document. It holds the source file and the converted text file. Subclasses
 * supply the lookup in both directions, clearing, dumping and XML output. The static
 * escapeXMLString serves their toXML methods, and clone replaces both File references with new
 * File objects.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.io.File;

public abstract class LocationMappingTable implements Cloneable {

    /**
     * コンストラクタ
     * @param origfile 元情報として利用するファイル
     */
    public LocationMappingTable(File origfile) {
        originalFile_ = origfile;
        // The check file stays null until setCheckFile is called.
        checkFile_ = null;
    }

    public File getOriginalFile() {
        return originalFile_;
    }
    
    public void setCheckFile(File filename) {
        checkFile_ = filename;
    }
    
    public File getCheckFile() {
        return checkFile_;
    }
    
    /**
     * 指定した行番号に対応する情報を取得
     * @param lineNo
     * @return
     */
    public abstract String[] getOriginalPartInfo(int lineNo);
    
    /**
     * 指定した位置情報に対応するテキスト行番号を取得
     * @param origInfo
     * @return
     */
    public abstract int getTextLineNo(String[] origInfo);
    
    /**
     * マップ情報をクリア
     */
    public abstract void clear();
    
    /**
     * マップ情報をStdOutに出力
     */
    public abstract void dump();
    
    /**
     * XML表現を出力
     * @return XML文字列
     */
    public abstract String toXML();
    
    /**
     * ヘッダ領域にあるかどうかを取得する
     * @param linenum 行番号
     * @return ヘッダ領域ならtrue それ以外はfalse
     */
    public abstract boolean inHistoryPart(int linenum);
    
    /**
     * XML文字列のエスケープ文字を置換
     * （置換文字リスト）
     *   &を&amp;に
     *   <を&lt;に
     *   >を&gt;に
     *   '(アポストロフィ)を&apos;に
     *   "を&quot;に
     *   \nを&#10;にに
     * @param origstr
     * @return
     */
    public static String escapeXMLString(String origstr) {
        // null becomes the empty string, so callers can append an attribute without testing for
        // null.
        if (origstr == null) {
            return "";
        }
        
        String tmpstr = origstr;
        // '&' must come first: later passes insert entities that begin with '&', and escaping '&'
        // after them would turn "&lt;" into "&amp;lt;". For example, "a&<" becomes "a&amp;<" and
        // then "a&amp;&lt;".
        char[] keywords = new char[6];
        keywords[0] = '&';
        keywords[1] = '<';
        keywords[2] = '>';
        keywords[3] = '\'';
        keywords[4] = '"';
        keywords[5] = '\n';

        String[] exchangestr = new String[6];
        exchangestr[0] = "&amp;";
        exchangestr[1] = "&lt;";
        exchangestr[2] = "&gt;";
        exchangestr[3] = "&apos;";
        exchangestr[4] = "&quot;";
        exchangestr[5] = "&#10;";
        for (int i = 0; i < keywords.length; i++) {
            StringBuffer resultstr = new StringBuffer();
            // Each pass rebuilds the string, replacing every occurrence of one character. For
            // example, "a<b" becomes "a&lt;b" in the '<' pass.
            while (tmpstr.length() > 0) {
                int nowpos = tmpstr.indexOf(keywords[i]);
                if (nowpos >= 0) {
                    resultstr.append(tmpstr.substring(0, nowpos));
                    resultstr.append(exchangestr[i]);
                    tmpstr = tmpstr.substring(nowpos + 1);
                } else {
                    resultstr.append(tmpstr);
                    tmpstr = "";
                }
            }
            // The rebuilt string feeds the next pass, so the replacements build up across all six
            // characters.
            tmpstr = resultstr.toString();
        }
        
        return tmpstr;
    }
    
    /**
     * オブジェクトクローン
     * @return 独立したインスタンスを作成して返す
     */
    protected synchronized LocationMappingTable clone() {
        try {
            LocationMappingTable cloneobj = (LocationMappingTable) super.clone();
            if (originalFile_ != null) {
                // New File objects are built from the same parent and name, so the clone does not
                // share File instances with the original.
                cloneobj.originalFile_ = new File(originalFile_.getParentFile(), originalFile_.getName());
            } else {
                cloneobj.originalFile_ = null;
            }
            if (checkFile_ != null) {
                cloneobj.checkFile_ = new File(checkFile_.getParentFile(), checkFile_.getName());
            } else {
                cloneobj.checkFile_ = null;
            }
            return cloneobj;
        } catch (Exception de) {
            return null;
        }
    }
 
    /** 元ファイルオブジェクト */
    protected File originalFile_;
    /** テキスト変換後のファイルのオブジェクト */
    protected File checkFile_;
    
}
