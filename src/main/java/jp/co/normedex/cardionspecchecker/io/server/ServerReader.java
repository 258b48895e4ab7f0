/*
 * Fetches the dictionaries stored on the server and parses the XML reply with ServerHandler, which
 * is handed the caller's seven dictionary lists. The return value is a status string: a fixed
 * Japanese message for a failed connection, a missing reply or unparsable XML, and empty
 * otherwise.
 */
package jp.co.normedex.cardionspecchecker.io.server;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ServerReader {

    /**
     * サーバ側へ現在管理されている辞書ファイルを問い合わせます。
     */
    public String getDictionaries(
        ArrayList< DocCheckerDictionary > buzzWordDicts,
        ArrayList< DocCheckerDictionary > unknownWordDicts,
        ArrayList< DocCheckerDictionary > constWordDicts,
        ArrayList< DocCheckerDictionary > colloqWordDicts,
        ArrayList< DocCheckerDictionary > improperWordDicts,
        ArrayList< DocCheckerMappedDictionary > flickWordDicts,
        ArrayList< FormalInfoDictionary > formalWordDicts) {
        //チェックのサーバ接続の開始
        ServerConnection connector = ServerConnection.getInstance();
        // getInstance gives null both when the server settings are missing and when connect fails,
        // and both cases map to this one message.
        if (connector == null) {
            return "DBへの接続に失敗しました";
        }

        // Null means there was no connection or an IOException occurred while reading the reply.
        String res = connector.getDictionaries();
        if (res == null) {
            return "DBから辞書データが取得できません．";
        } else if (!res.isEmpty()) {
            // An empty reply skips parsing and falls through to return "", the same result as a
            // successful parse.
            StringReader sreader = new StringReader(res);
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // 外部エンティティは読み込まない
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();

                XMLReader xmlreader = parser.getXMLReader();
                InputSource source = new InputSource(sreader);
                ServerHandler serverHandler = new ServerHandler();
                // initialize is called before parse so the lists are in place when the handler
                // receives parsing events.
                serverHandler.initialize(buzzWordDicts, unknownWordDicts,
                    constWordDicts, colloqWordDicts, improperWordDicts,
                    flickWordDicts, formalWordDicts);
                xmlreader.setContentHandler(serverHandler);
                xmlreader.setErrorHandler(serverHandler);
                xmlreader.setDTDHandler(serverHandler);
                xmlreader.setEntityResolver(serverHandler);
                xmlreader.parse(source);
                // Clearing res replaces the raw XML, which would otherwise be returned and read by
                // the caller as an error message.
                res = "";
            } catch (SAXException se) {
                // Malformed XML and any other failure both give the same corrupted-data message.
                res =
                    "DBから辞書データが取得できません．"
                        + "辞書データが壊れている可能性があります．クリアして作り直してください";
            } catch (Exception e) {
                res =
                    "DBから辞書データが取得できません．"
                        + "辞書データが壊れている可能性があります．クリアして作り直してください";
            }
        }
        // On success this is an empty string.
        return res;
    }

}
