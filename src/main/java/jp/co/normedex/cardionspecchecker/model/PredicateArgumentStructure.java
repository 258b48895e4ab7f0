/*
 * Holds one dictionary entry for a predicate: its word, reading and meaning category, plus
 * subject, a supplement, the ヲ格 and 二格 slots with their types and required flags, examples, other
 * case particles, a memo, synonyms and antonyms. Each value is read and written through plain
 * accessors, but the fields have package access, so code in the same package can also reach them
 * directly. toString gives a labelled one-line form, and toXML gives a predicateArgumentStructure
 * element whose text passes through StringUtility.escapeXMLString.
 */
package jp.co.normedex.cardionspecchecker.model;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * 用語要素（述語項構造）
 */
public class PredicateArgumentStructure {

    /** 述語 */
    String predicate_;

    /** 読み */
    String yomi_;

    /** 意味カテゴリ */
    String category_;

    /** 主語 */
    String subject_;

    /** 述語補足 */
    String appendix_;

    /** ヲ格 */
    String woKaku_;

    /** ヲ格タイプ */
    String woType_;

    /** ヲ格必須 */
    int woMust_;

    /** 二格 */
    String niKaku_;

    /** 二格タイプ */
    String niType_;

    /** 二格必須 */
    int niMust_;

    /** 例文 */
    String example_;

    /** 例文補足 */
    String exampleInfo_;

    /** その他格助詞 */
    String otherKaku_;

    /** メモ */
    String memo_;

    /** シノニム */
    String synonym_;

    /** アントニム */
    String antonym_;


    /**
     * コンストラクタ
     */
    public PredicateArgumentStructure(String word, String yomi, String category) {
        // Only the predicate, reading and category come from the caller. Every other text field
        // starts as an empty string, so toString and toXML show empty values rather than null.
        this.predicate_ = word;
        this.yomi_ = yomi;
        this.category_ = category;
        this.subject_ = "";
        this.appendix_ = "";
        this.woKaku_ = "";
        this.woType_ = "";
        // -1 is the starting value of the required flag; toXML writes it as false, just like 0.
        this.woMust_ = -1;
        this.niKaku_ = "";
        this.niType_ = "";
        this.niMust_ = -1;
        this.example_ = "";
        this.exampleInfo_ = "";
        this.otherKaku_ = "";
        this.memo_ = "";
        this.synonym_ = "";
        this.antonym_ = "";
    }

    public void setPredicate(String word) {
        this.predicate_ = word;
        return;
    }

    public String getPredicate() {
        return this.predicate_;
    }

    public void setYomi(String word) {
        this.yomi_ = word;
        return;
    }

    public String getYomi() {
        return this.yomi_;
    }

    public void setCategory(String category) {
        this.category_ = category;
        return;
    }

    public String getCategory() {
        return this.category_;
    }

    public void setSubject(String word) {
        this.subject_ = word;
        return;
    }

    public String getSubject() {
        return this.subject_;
    }

    public void setAppendix(String appval) {
        this.appendix_ = appval;
        return;
    }

    public String getAppendix() {
        return this.appendix_;
    }

    /**
     * This word becomes the word attribute of the wokaku element in toXML.
     */
    public void setWokaku(String wokaku) {
        this.woKaku_ = wokaku;
        return;
    }

    public String getWokaku() {
        return this.woKaku_;
    }

    public void setWokakuType(String type) {
        this.woType_ = type;
        return;
    }

    public String getWokakuType() {
        return this.woType_;
    }

    /**
     * toXML treats only 1 as required; 0, -1 or any other value is written as false.
     */
    public void setWokakuMust(int flag) {
        this.woMust_ = flag;
        return;
    }

    public int getWokakuMust() {
        return this.woMust_;
    }

    /**
     * This word becomes the word attribute of the nikaku element in toXML.
     */
    public void setNikaku(String nikaku) {
        this.niKaku_ = nikaku;
        return;
    }

    public String getNikaku() {
        return this.niKaku_;
    }

    public void setNikakuType(String type) {
        this.niType_ = type;
        return;
    }

    public String getNikakuType() {
        return this.niType_;
    }

    /**
     * Same rule as the ヲ格 flag: only 1 is written as true by toXML.
     */
    public void setNikakuMust(int flag) {
        this.niMust_ = flag;
        return;
    }

    public int getNikakuMust() {
        return this.niMust_;
    }

    /**
     * toXML writes this as the example element, followed by exampleInfo_ as the exampleinfo
     * element.
     */
    public void setExample(String smaple) {
        this.example_ = smaple;
        return;
    }

    public String getExample() {
        return this.example_;
    }

    public void setExampleInfo(String info) {
        this.exampleInfo_ = info;
        return;
    }

    public String getExampleInfo() {
        return this.exampleInfo_;
    }

    public void setOtherKaku(String other) {
        this.otherKaku_ = other;
        return;
    }

    public String getOtherKaku() {
        return this.otherKaku_;
    }

    public void setMemo(String memo) {
        this.memo_ = memo;
        return;
    }

    public String getMemo() {
        return this.memo_;
    }

    /**
     * Kept as one string; nothing here splits it into separate words, and the same holds for the
     * antonym.
     */
    public void setSynonym(String word) {
        this.synonym_ = word;
        return;
    }

    public String getSynonym() {
        return this.synonym_;
    }

    public void setAntonym(String word) {
        this.antonym_ = word;
        return;
    }

    public String getAntonym() {
        return this.antonym_;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order with Japanese labels in square brackets. The
        // required flags appear as raw numbers here, unlike in toXML.
        StringBuilder builder = new StringBuilder();
        builder.append(" 述語[");
        builder.append(this.predicate_);
        builder.append("] 読み[");
        builder.append(this.yomi_);
        builder.append("] 意味カテゴリ[");
        builder.append(this.category_);
        builder.append("] 主語[");
        builder.append(this.subject_);
        builder.append("], 述語補足[");
        builder.append(this.appendix_);
        builder.append("]");
        builder.append(" ヲ格[");
        builder.append(this.woKaku_);
        builder.append("]");
        builder.append(" ヲ格タイプ[");
        builder.append(this.woType_);
        builder.append("]");
        builder.append(" ヲ格必須[");
        builder.append(this.woMust_);
        builder.append("]");
        builder.append(" 二格[");
        builder.append(this.niKaku_);
        builder.append("]");
        builder.append(" 二ヲ格タイプ[");
        builder.append(this.niType_);
        builder.append("]");
        builder.append(" 二ヲ格必須[");
        builder.append(this.niMust_);
        builder.append("]");
        builder.append(" 例文[");
        builder.append(this.example_);
        builder.append("]");
        builder.append(" 例文補足[");
        builder.append(this.exampleInfo_);
        builder.append("]");
        builder.append(" その他格助詞[");
        builder.append(this.otherKaku_);
        builder.append("]");
        builder.append(" メモ[");
        builder.append(this.memo_);
        builder.append("]");
        builder.append(" シノニム[");
        builder.append(this.synonym_);
        builder.append("]");
        builder.append(" アントニム[");
        builder.append(this.antonym_);
        builder.append("]");
        return builder.toString();
    }


    /**
     * Predicate, reading and category become attributes of the root element. The ヲ格 and 二格 slots
     * become empty elements with word, type and must attributes, and each remaining field becomes
     * a child element holding its escaped text, in the order shown.
     */
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        // The opening tag and the closing tag are both spelled
        // "predicateArgumentStructure".
        builder.append("<predicateArgumentStructure predicate=\"");
        builder.append(StringUtility.escapeXMLString(this.predicate_));
        builder.append("\" yomi=\"");
        builder.append(StringUtility.escapeXMLString(this.yomi_));
        builder.append("\" category=\"");
        builder.append(StringUtility.escapeXMLString(this.category_));
        // The root start tag closes here, so every element appended after this line sits inside
        // it.
        builder.append("\">");
        builder.append("<subject>");
        builder.append(StringUtility.escapeXMLString(this.subject_));
        builder.append("</subject>");
        builder.append("<appendix>");
        builder.append(StringUtility.escapeXMLString(this.appendix_));
        builder.append("</appendix>");
        builder.append("<wokaku word=\"");
        builder.append(StringUtility.escapeXMLString(this.woKaku_));
        builder.append("\" type=\"");
        builder.append(StringUtility.escapeXMLString(this.woType_));
        builder.append("\" must=\"");
        // Example: woMust_ of 1 gives must="true", while the starting value -1 gives must="false".
        if (this.woMust_ == 1) {
            builder.append("true");
        } else {
            builder.append("false");
        }
        builder.append("\"/>");
        builder.append("<nikaku word=\"");
        builder.append(StringUtility.escapeXMLString(this.niKaku_));
        builder.append("\" type=\"");
        builder.append(StringUtility.escapeXMLString(this.niType_));
        builder.append("\" must=\"");
        if (this.niMust_ == 1) {
            builder.append("true");
        } else {
            builder.append("false");
        }
        builder.append("\"/>");
        builder.append("<example>");
        builder.append(StringUtility.escapeXMLString(this.example_));
        builder.append("</example>");
        builder.append("<exampleinfo>");
        builder.append(StringUtility.escapeXMLString(this.exampleInfo_));
        builder.append("</exampleinfo>");
        builder.append("<otherKaku>");
        builder.append(StringUtility.escapeXMLString(this.otherKaku_));
        builder.append("</otherKaku>");
        builder.append("<memo>");
        builder.append(StringUtility.escapeXMLString(this.memo_));
        builder.append("</memo>");
        builder.append("<synonym>");
        builder.append(StringUtility.escapeXMLString(this.synonym_));
        builder.append("</synonym>");
        builder.append("<antonym>");
        builder.append(StringUtility.escapeXMLString(this.antonym_));
        builder.append("</antonym>");
        builder.append("</predicateArgumentStructure>");
        return builder.toString();
    }
}
