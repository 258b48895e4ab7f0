/*
 * Word dictionary that keeps three HashMaps keyed by word, next to the inherited words_
 * collection: a hiragana reading, a katakana reading and an integer word type. addWord, deleteWord
 * and clear update all four together, so lookups through any map agree for words handled that way,
 * while setType writes only the type map. clone gives the copy its own three maps. equals compares
 * the name, the word count and every per-word entry. toXML writes the dictionary attributes
 * followed by one item element per word.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class KnpDictionary extends DocCheckerDictionary {

    /**
     * コンストラクタ
     */
    public KnpDictionary(String name) {
        this(name, false);
    }

    public KnpDictionary(String name, boolean newflag) {
        super(name, DocCheckerDictionary.KNP_DICTIONARY, newflag);
        yomiList_ = new HashMap<String, String>();
        yomiKataList_ = new HashMap<String, String>();
        typeList_ = new HashMap<String, Integer>();
    }
    
    /**
     * 単語追加
     * @param word 登録する単語名
     * @param yomi 読み
     * @param type 単語種別
     * @return 追加できたらtrue
     */
    public boolean addWord(String word, String yomi, int type) {
        // A null word or reading is rejected before conversion, so the StringUtility calls never
        // receive null.
        if ((word == null) || (yomi == null)) {
            return false;
        }
        // The one reading goes through both StringUtility conversions, and the two results fill
        // the hiragana and katakana maps through the four-argument overload.
        String yomiHira = StringUtility.changeKataToHira(yomi);
        String yomiKata = StringUtility.changeHiraToKata(yomi);
        return addWord(word, yomiHira, yomiKata, type);
    }

    /**
     * 単語追加（読みがひらがな、カタカナで別
     * @param word 追加する単語
     * @param yomiHira ひらがな読み
     * @param yomiKata カタカナ読み
     * @param type 単語種別
     * @return 追加できたらtrue
     */
    public boolean addWord(String word, String yomiHira, String yomiKata, int type) {
        // Only the word and the hiragana reading are required; a null katakana reading is derived
        // below.
        if ((word == null) || (yomiHira == null)) {
            return false;
        }
        // A duplicate is refused, not overwritten, so an existing word keeps its readings and
        // type; call deleteWord first to replace it.
        if (words_.contains(word)) {
            return false;
        }
        if (yomiKata == null) {
            yomiKata = StringUtility.changeHiraToKata(yomiHira);
        }
        // All four stores are written together, so isExists, getYomi, getYomiKana and getType
        // agree for the new word.
        words_.add(word);
        yomiList_.put(word, yomiHira);
        yomiKataList_.put(word, yomiKata);
        typeList_.put(word, type);
        return true;
    }

    public void deleteWord(String word) {
        words_.remove(word);
        yomiList_.remove(word);
        yomiKataList_.remove(word);
        typeList_.remove(word);
    }

    /**
     * 単語が存在しているか判定（通りあえずフラットな辞書で判定）
     * @param word 検索する単語
     * @return 単語が存在していればtrue
     */
    public boolean isExists(String word) {
        // This checks the hiragana map, not words_; the two hold the same words while entries
        // change only through addWord, deleteWord and clear.
        return yomiList_.containsKey(word);
    }
    
    /**
     * 登録されている単語の一覧を取得
     * @return 単語の一覧
     */
    public ArrayList<String> getKeys() {
        // Returns a new list that callers may change freely; its order follows HashMap iteration
        // and is not sorted.
        return new ArrayList<String>(yomiList_.keySet());
    }

    /**
     * 引数に対応した読みを取得
     * @param word 読みに対応する単語
     * @return 単語に対応した読み
     */
    public String getYomi(String word) {
        return yomiList_.get(word);
    }
    
    public String getYomiKana(String word) {
        return yomiKataList_.get(word);
    }

    /**
     * 単語の種別を設定
     * @param word
     * @param type
     */
    public void setType(String word, int type) {
        // Writes only the type map, even for an unregistered word, so getType can then return a
        // value while isExists still returns false.
        typeList_.put(word, type);
    }
    
    /**
     * 単語種別を取得
     * @param word
     * @return 単語種別、存在しない場合は-1
     */
    public int getType(String word) {
        Integer val = typeList_.get(word);
        if (val == null) {
            return -1;
        }
        return val;
    }
    
    /**
     * リストをクリア
     */
    public void clear() {
        words_.clear();
        yomiList_.clear();
        yomiKataList_.clear();
        typeList_.clear();
    }

    /**
     * オブジェクトクローン
     * @return 独立したインスタンスを作成して返す
     */
    public Object clone() {
        // The copy from the superclass gets fresh maps below, so adding or deleting words in
        // either object leaves the other's readings and types unchanged.
        KnpDictionary clone_ = (KnpDictionary) super.clone();
        
        //yomiList_を作成
        clone_.yomiList_ = new HashMap<String, String>();
        Iterator<String> kiter = yomiList_.keySet().iterator();
        while (kiter.hasNext()) {
            String nowkey = kiter.next();
            String nowval = yomiList_.get(nowkey);
            clone_.yomiList_.put(new String(nowkey), new String(nowval));
        }
        
        //yomiKataList_を作成
        clone_.yomiKataList_ = new HashMap<String, String>();
        kiter = yomiKataList_.keySet().iterator();
        while (kiter.hasNext()) {
            String nowkey = kiter.next();
            String nowval = yomiKataList_.get(nowkey);
            clone_.yomiKataList_.put(new String(nowkey), new String(nowval));
        }

        //typeList_を作成
        clone_.typeList_ = new HashMap<String, Integer>();
        kiter = typeList_.keySet().iterator();
        while (kiter.hasNext()) {
            String nowkey = kiter.next();
            Integer nowval = typeList_.get(nowkey);
            clone_.typeList_.put(new String(nowkey), new Integer(nowval.intValue()));
        }
        
        return clone_;
    }
    
    /**
     * オブジェクト同定
     * @param target 比較対象オブジェクト
     * @return 同じに見えればtrue
     */
    public boolean equals(KnpDictionary target) {
        // The parameter type is KnpDictionary, so this overloads Object.equals rather than
        // overriding it, and it is chosen only when the argument's static type is KnpDictionary.
        if ((getName().equals(target.getName()) != true)) {
            return false;
        }
        // Equal counts plus every own word found in the target means both hold the same words,
        // since addWord refuses duplicates.
        if ((getWords().size() != target.getWords().size())) {
            return false;
        }
        Iterator<String> witer = getWords().iterator();
        while (witer.hasNext()) {
            String nowword = witer.next();
            String nowyomi = yomiList_.get(nowword);
            String nowkana = yomiKataList_.get(nowword);
            Integer nowtype = typeList_.get(nowword);
            String targetyomi = target.yomiList_.get(nowword);
            String targetkana = target.yomiKataList_.get(nowword);
            Integer targettype = target.typeList_.get(nowword);
            if (targetyomi == null) {
                return false;
            }
            if (nowyomi.equals(targetyomi) != true) {
                return false;
            }
            if (nowkana.equals(targetkana) != true) {
                return false;
            }
            if (nowtype.intValue() != targettype.intValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * XML表現を出力
     * @return XML文字列
     */
    public String toXML() {
        // Only the name is escaped in the header; id and type are appended as they are. Items
        // follow HashMap order, so two equal dictionaries may list their items differently.
        StringBuilder builder = new StringBuilder();
        builder.append("<dictionary id=\"");
        builder.append(id_);
        builder.append("\"");
        builder.append(" name=\"");
        builder.append(StringUtility.escapeXMLString(name_));
        builder.append("\"");
        builder.append(" type=\"");
        builder.append(type_);
        builder.append("\"");
        builder.append(" locked=\"");
        if (isLocked_) {
            builder.append("true");
        } else {
            builder.append("false");
        }
        builder.append("\">");
        Iterator<String> witer = yomiList_.keySet().iterator();
        while (witer.hasNext()) {
            String nowkey = witer.next();
            String yomistr = yomiList_.get(nowkey);
            String katastr = yomiKataList_.get(nowkey);
            Integer type = typeList_.get(nowkey);
            builder.append("<item word=\"");
            builder.append(StringUtility.escapeXMLString(nowkey));
            builder.append("\" yomi=\"");
            builder.append(StringUtility.escapeXMLString(yomistr));
            builder.append("\" kata=\"");
            builder.append(StringUtility.escapeXMLString(katastr));
            builder.append("\" type=\"");
            builder.append(type.toString());
            builder.append("\"/>");
        }
        builder.append("</dictionary>");
        return builder.toString();
    }

    /** 単語の読み（ひらがな）リスト */
    HashMap<String, String> yomiList_;
    
    /** 単語の読み（カタカナ）リスト */
    HashMap<String, String> yomiKataList_;
    
    /** 単語読み種別リスト */
    HashMap<String, Integer> typeList_;

}
