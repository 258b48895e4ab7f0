/*
 * Builds the dictionary upload as one XML document and passes it to
 * ServerConnection.sendDictionary; the other export methods return empty strings.
 * exportDictionaries writes a header and a dictionaries root, then the buzzword, unknown-word,
 * const, colloquial, improper, flick, formal and delete sections in that order. Each section
 * helper emits only dictionaries whose isChanged is true, except the delete section, which lists
 * every id it is given. The helpers share escapeXMLString for names and text, and the returned
 * string is empty on success and an error text otherwise.
 */
package jp.co.normedex.cardionspecchecker.io.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;

/**
 * サーバ問い合わせリクエスト生成クラス。
 */
public class ServerWriter {

    /** 出力可否フラグ */
    boolean[] outputFlag_;

    /** 出力対象のクラス名 */
    String targetClassName_;

    /** XMLの1行の区切り記号。OS依存 */
    String lineSeparator_ = System.getProperty("line.separator");

    /**
     * 指定クラスタイプのライターで生成する
     */
    public ServerWriter(String targetname) {
        targetClassName_ = targetname;
    }

    /**
     * 基本ファイル追加リクエスト。現在は何も送信しません。
     *
     * @param origfile - チェック時に使う基本ファイル
     * @return String - 常に空文字列
     */
    public String exportBasefileSendRequest(File origfile) {
       return "";
    }

    /**
     * ユーザ定義辞書の情報をサーバ側に送信します。
     *
     * @return String - 送信結果メッセージ(成功時は空文字列)
     */
    public String exportDictionaries(
        ArrayList< DocCheckerDictionary > buzzWordDicts,
        ArrayList< DocCheckerDictionary > unknownWordDicts,
        ArrayList< DocCheckerDictionary > constWordDicts,
        ArrayList< DocCheckerDictionary > colloqWordDicts,
        ArrayList< DocCheckerDictionary > improperWordDicts,
        ArrayList< DocCheckerMappedDictionary > flickWordDicts,
        ArrayList<FormalInfoDictionary> formalWordDicts,
        ArrayList< DocCheckerDictionary > delDicts) {
        String xmlpart;

        // All parts are concatenated into this one builder; a helper returning null stops the
        // method with "Error" before any connection is made.
        StringBuilder builder = new StringBuilder();
        // XMLのヘッダを書き込む
        builder.append(writeXMLHeader());

        // 辞書用のエレメントを定義する
        builder.append("<dictionaries>");
        builder.append(lineSeparator_);

        // バズワード辞書の書き込み
        xmlpart = exportSimpleDictionary(buzzWordDicts, "buzzword");
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);

        // 未知語リスト辞書の書き込み
        xmlpart = exportUnknownWordDictionary(unknownWordDicts);
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);

        // 定型表現辞書の書き込み
        xmlpart = exportSimpleDictionary(constWordDicts, "const");
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);

        // 口語表現辞書の書き込み
        xmlpart = exportSimpleDictionary(colloqWordDicts, "colloquial");
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);

        // 不適切表現辞書の書き込み
        xmlpart = exportSimpleDictionary(improperWordDicts, "improper");
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);

        // 新字新仮名辞書の書き込み
        xmlpart = exportMappedDictionary(flickWordDicts, "flick");
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);


        //形式情報辞書の書き込み
        xmlpart = exportFormalDictionary(formalWordDicts);
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);

        // 削除辞書の出力
        xmlpart = exportDeleteDictionary(delDicts);
        if (xmlpart == null) {
            return "Error";
        }
        builder.append(xmlpart);
        builder.append(lineSeparator_);

        // 辞書用のエレメント終了
        builder.append("</dictionaries>");

        // The connection is opened only after the XML is complete, so a connect failure returns
        // "Connection failed" and nothing is sent.
        ServerConnection connector = ServerConnection.getInstance();
        if (connector == null) {
            return "Connection failed";
        }

        String res = "";
        // When sendDictionary returns false, the connection's stored error message is passed on;
        // success leaves res empty.
        if (!connector.sendDictionary(builder.toString())) {
            res = connector.getErrorMessage();
        }
        return res;
    }

    /**
     * チェックリクエスト。現在は何も送信しません。
     */
    public String exportCheckRequest(String basefileid, File basefile) {
        return "";
    }

    /**
     * チェック結果取得リクエスト。現在は何も送信しません。
     *
     * @param requestid - リクエストのID
     * @return String - 常に空文字列
     */
    public String exportGetResultRequest(String requestid) {
        return "";
    }

    /**
     * 単純な構成の辞書ドキュメント出力用の文字列を生成します。
     */
    private String exportSimpleDictionary(
        ArrayList< DocCheckerDictionary > dicts, String type) {
        StringBuilder builder = new StringBuilder();

        // Iterates the caller's list: a null list throws NullPointerException, and an empty list
        // or one with no changed dictionaries yields "".
        Iterator< DocCheckerDictionary > diter = dicts.iterator();
        while (diter.hasNext()) {
            DocCheckerDictionary nowdict = diter.next();
            if (!nowdict.isChanged()) {
                // 編集/変更されていない辞書は無視する
                continue;
            }

            //辞書エレメントの開始
            builder.append("<dictionary");
            builder.append(" type=\"");
            builder.append(type);
            builder.append("\"");
            builder.append(" name=\"");
            builder.append(escapeXMLString(nowdict.getName()));
            builder.append("\"");
            builder.append(" id=\"");
            builder.append(nowdict.getId());
            builder.append("\"");
            builder.append(">");
            // A separator follows each opening tag here, while the word elements of one dictionary
            // share a single line.
            builder.append(lineSeparator_);

            //単語エレメントの生成
            Iterator< String > worditer = nowdict.getWords().iterator();
            while (worditer.hasNext()) {
                String nowword = worditer.next();
                //単語エレメントの開始・終了
                builder.append("<word name=\"");
                // Each word becomes a self-closing element whose name attribute holds the escaped
                // word; for example, the word a&b gives <word name="a&amp;b"/>.
                builder.append(escapeXMLString(nowword));
                builder.append("\"/>");
            }

            //辞書エレメントの終了
            builder.append("</dictionary>");
            builder.append(lineSeparator_);
        }

        return builder.toString();
    }

    /**
     * 未知語リスト辞書出力用の文字列を生成します。
     */
    private String exportUnknownWordDictionary(
        ArrayList< DocCheckerDictionary > dicts) {
        StringBuilder builder = new StringBuilder();

        Iterator< DocCheckerDictionary > diter = dicts.iterator();
        while (diter.hasNext()) {
            // Every entry must be a KnpDictionary, because getYomi and getType come from that
            // type; any other type throws ClassCastException.
            KnpDictionary nowdict = (KnpDictionary) diter.next();
            if (!nowdict.isChanged()) {
                // 編集/変更されていない辞書は無視する
                continue;
            }

            //辞書エレメントの開始
            builder.append("<dictionary");
            // The type attribute is fixed to unknownWord here, whereas the simple and mapped
            // exports take it as a parameter.
            builder.append(" type=\"unknownWord\"");
            builder.append(" name=\"");
            builder.append(escapeXMLString(nowdict.getName()));
            builder.append("\"");
            builder.append(" id=\"");
            builder.append(nowdict.getId());
            builder.append("\"");
            builder.append(">");

            //単語エレメントの生成
            Iterator< String > worditer = nowdict.getWords().iterator();
            while (worditer.hasNext()) {
                String nowword = worditer.next();
                String yomi = nowdict.getYomi(nowword);
                // The type must be non-null for each word because intValue is called on it below;
                // the yomi is placed as element text right after the self-closing word element.
                Integer type = nowdict.getType(nowword);

                //単語エレメントの開始
                builder.append("<word name=\"");
                builder.append(escapeXMLString(nowword));
                builder.append("\"");
                builder.append(" type=\"");
                builder.append(type.intValue());
                builder.append("\"/>");
                builder.append("<yomi>");
                builder.append(yomi);
                builder.append("</yomi>");
            }

            //辞書エレメントの終了
            builder.append("</dictionary>");
            builder.append(lineSeparator_);
        }

        return builder.toString();
    }

    /**
     * マッピング型辞書出力用の文字列を生成します。
     */
    private String exportMappedDictionary(
        ArrayList< DocCheckerMappedDictionary > dicts, String type) {
        StringBuilder builder = new StringBuilder();

        Iterator< DocCheckerMappedDictionary > diter = dicts.iterator();
        while (diter.hasNext()) {
            DocCheckerMappedDictionary nowdict = diter.next();
            if (!nowdict.isChanged()) {
                // 編集/変更されていない辞書は無視する
                continue;
            }

            //辞書エレメントの開始
            builder.append("<dictionary");
            builder.append(" type=\"");
            builder.append(type);
            builder.append("\"");
            builder.append(" name=\"");
            builder.append(escapeXMLString(nowdict.getName()));
            builder.append("\"");
            builder.append(" id=\"");
            builder.append(nowdict.getId());
            builder.append("\"");
            builder.append(">");

            //単語エレメントの生成
            Iterator< String > worditer = nowdict.getWords().iterator();
            while (worditer.hasNext()) {
                String nowword = worditer.next();

                //単語エレメントの開始
                builder.append("<word name=\"");
                builder.append(escapeXMLString(nowword));
                builder.append("\">");
                // The mapped value becomes the text content of the word element, between its
                // opening and closing tags.
                builder.append(nowdict.getValue(nowword));
                builder.append("</word>");
            }

            //辞書エレメントの終了
            builder.append("</dictionary>");
            builder.append(lineSeparator_);
        }

        return builder.toString();
    }



    /**
     * 形式情報辞書出力用の文字列を生成します。
     */
    private String exportFormalDictionary(
        ArrayList< FormalInfoDictionary > dicts) {
        StringBuilder builder = new StringBuilder();

        Iterator< FormalInfoDictionary > diter = dicts.iterator();
        while (diter.hasNext()) {
            FormalInfoDictionary nowdict = diter.next();
            if (!nowdict.isChanged()) {
                // 編集/変更されていない辞書は無視する
                continue;
            }

            //辞書エレメントの開始
            builder.append("<dictionary");
            // The type attribute is fixed to formal, and every changed dictionary produces one
            // element.
            builder.append(" type=\"formal\"");
            builder.append(" name=\"");
            builder.append(escapeXMLString(nowdict.getName()));
            builder.append("\"");
            builder.append(" id=\"");
            builder.append(nowdict.getId());
            builder.append("\"");
            builder.append(">");

            //単語エレメントの生成
            Iterator< String > worditer = nowdict.getWords().iterator();
            while (worditer.hasNext()) {
                String nowword = worditer.next();
                // Each word carries a FormalProperty whose fields become child elements. The word
                // name and the field text are escaped.
                FormalInfoDictionary.FormalProperty nowval =
                    nowdict.getValue(nowword);

                //単語エレメントの開始
                builder.append("<word name=\"");
                builder.append(escapeXMLString(nowword));
                builder.append("\"");
                builder.append(" type=\"");
                // The property's type fills the word's type attribute, and its four text fields
                // then follow as child elements in the fixed order formalstr, explanation,
                // initvalue, restriction.
                builder.append(nowval.getType());
                builder.append("\">");
                builder.append("<formalstr>");
                builder.append(escapeXMLString(nowval.getFormalString()));
                builder.append("</formalstr>");
                builder.append("<explanation>");
                builder.append(escapeXMLString(nowval.getExplanation()));
                builder.append("</explanation>");
                builder.append("<initvalue>");
                builder.append(escapeXMLString(nowval.getInitialValue()));
                builder.append("</initvalue>");
                builder.append("<restriction>");
                builder.append(escapeXMLString(nowval.getRestriction()));
                builder.append("</restriction>");
                builder.append("</word>");
            }

            //辞書エレメントの終了
            builder.append("</dictionary>");
            builder.append(lineSeparator_);
        }

        return builder.toString();
    }

    /**
     * 削除辞書出力用の文字列を生成します。
     *
     * @param dicts
     * @return
     */
    private String exportDeleteDictionary(
        ArrayList< DocCheckerDictionary > dicts) {
        StringBuilder builder = new StringBuilder();

        Iterator< DocCheckerDictionary > diter = dicts.iterator();
        // Delete entries carry only the id and are written for every dictionary in the list,
        // whether changed or not.
        while (diter.hasNext()) {
            DocCheckerDictionary nowdict = diter.next();

            //辞書エレメントの開始
            builder.append("<dictionary");
            builder.append(" type=\"delete\"");
            builder.append(" id=\"");
            builder.append(nowdict.getId());
            builder.append("\"");
            builder.append("/>");
            builder.append(lineSeparator_);
        }

        return builder.toString();
    }

    /**
     * XMLのヘッダ部分を出力します。
     */
    private String writeXMLHeader() {
        StringBuilder builder = new StringBuilder();

        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        builder.append(lineSeparator_);

        return builder.toString();
    }

    /**
     * XMLに埋め込む文字列を保護します。
     */
    public static String escapeXMLString(String origstr) {
        String resultstr;

        // Null becomes "", so callers can pass optional fields such as names or explanations
        // without checking them first.
        if (origstr == null) {
            return "";
        }

        String tmpstr = origstr;

        // 対象となる文字と、それに対する変更文字
        char[] keywords = new char[6];
        // '&' must be replaced first: "a<b" becomes "a&lt;b" in the '<' pass, and a later '&' pass
        // would turn that into "a&amp;lt;b".
        keywords[0] = '&';
        keywords[1] = '<';
        keywords[2] = '>';
        keywords[3] = '\'';
        keywords[4] = '"';
        // Newlines become "&#10;" because a raw newline in an attribute value is normalized to a
        // space by XML parsers.
        keywords[5] = '\n';

        String[] exchangestr = new String[6];
        exchangestr[0] = "&amp;";
        exchangestr[1] = "&lt;";
        exchangestr[2] = "&gt;";
        exchangestr[3] = "&apos;";
        exchangestr[4] = "&quot;";
        exchangestr[5] = "&#10;";

        // 文字列の置換を行う
        for (int i = 0; i < keywords.length; i++) {
            // There is one pass per character, and each pass rescans the output of the previous
            // one.
            StringBuffer resultstrtmp = new StringBuffer();

            // Splits at each occurrence: in the '>' pass, "x>y>z" appends "x", "&gt;", "y", "&gt;"
            // and then "z". An empty string skips the loop and yields "".
            while (tmpstr.length() > 0) {
                int nowpos = tmpstr.indexOf(keywords[i]);
                if (nowpos >= 0) {
                    resultstrtmp.append(tmpstr.substring(0, nowpos));
                    resultstrtmp.append(exchangestr[i]);
                    // Continues just after the single matched character, so text already copied is
                    // never rescanned in this pass.
                    tmpstr = tmpstr.substring(nowpos + 1);
                } else {
                    resultstrtmp.append(tmpstr);
                    tmpstr = "";
                }
            }

            // The rebuilt string becomes the input for the next character's pass.
            tmpstr = resultstrtmp.toString();
        }

        resultstr = tmpstr;
        return resultstr;
    }

}
