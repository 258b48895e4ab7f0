/*
 * Talks to a check server with HTTP POST requests whose form-encoded bodies are built from the
 * account, the password and a requesttype value. An instance is built from a base URL with a
 * resource label appended, connect opens the HttpURLConnection, and the request methods (login,
 * project list, dictionary fetch and update) then write to and read from that connection. Failures
 * are stored in errMsg_ as resource messages and reported through false or null returns.
 * canConnect runs a connect-login-disconnect probe, while getInstance builds a connected instance
 * from the settings held by DocCheckerServerManager.
 */
package jp.co.normedex.cardionspecchecker.io.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ServerConnection {

    /** サーバとして接続するURL */
    URL serverUrl_;

    /** サーバへの接続インスタンス */
    HttpURLConnection connection_;

    /** サーバへのアカウント名 */
    String account_;

    /** サーバへのログインパスワード */
    String password_;

    /** 直前に発生したエラーのメッセージ */
    String errMsg_;

    /** 自クラスのインスタンス */
    private static ServerConnection object_ = null;

    /**
     * Returns null when the server is reachable and accepts the login, otherwise the error message
     * of the step that failed. The probe instance is thrown away, and disconnect runs after both
     * login outcomes.
     */
    public static String canConnect(String url, String account, String password) {
        ServerConnection object = new ServerConnection(url, account, password);
        if (!object.connect()) {
            return object.errMsg_;
        }
        if (!object.login()) {
            object.disconnect();
            return object.errMsg_;
        }
        object.disconnect();
        return null;
    }

    /**
     * サーバ接続用のコネクションを取得します。
     */
    public static ServerConnection getInstance() {
        // A cached instance is returned when one is set; otherwise a new instance is built on each
        // call.
        if (object_ != null) {
            return object_;
        }

        String urlstr = DocCheckerServerManager.getServerName();
        String account = DocCheckerServerManager.getServerAccount();
        String passwd = DocCheckerServerManager.getServerPassword();

        // Reaching here means object_ is null, so missing server settings give a null return that
        // callers must handle.
        if (urlstr == null || account == null || passwd == null) {
            return object_;
        }

        // 生成したコネクションは保持せず、呼び出しごとに新しく接続する
        ServerConnection connection = new ServerConnection(urlstr, account, passwd);
        // A failed connect yields null, and the error message stored in that instance is lost with
        // it.
        if (!connection.connect()) {
            connection = null;
        }

        return connection;
    }

    private ServerConnection(String url, String account, String password) {
        try {
            String fullurl = url;
            // Ensures exactly one slash before the label: a base ending in "app" becomes "app/",
            // while a base already ending in "app/" is left as is.
            if (!url.endsWith("/")) {
                fullurl += "/";
            }
            // The request path segment is looked up in the resource labels under the key
            // "request/", so its value is not fixed in this code.
            fullurl +=
                Resource.getInstance().getLabel("request/");
            serverUrl_ = new URL(fullurl);
        } catch (MalformedURLException e) {
            // A malformed URL is not reported here; connect later sees the null and sets the
            // no-server-name message.
            serverUrl_ = null;
        }
        connection_ = null;
        account_ = account;
        password_ = password;
        errMsg_ = null;
    }

    public boolean connect() {
        if (serverUrl_ == null) {
            errMsg_ =
                Resource.getInstance().getMessage("ssp.errNoServername");
            return false;
        }

        try {
            // Each connect opens a fresh POST connection with an output body enabled, and any
            // IOException while opening maps to the server-not-found message.
            connection_ = (HttpURLConnection) serverUrl_.openConnection();
            connection_.setRequestMethod("POST");
            connection_.setDoOutput(true);
            connection_.connect();
        } catch (IOException e) {
            errMsg_ =
                Resource.getInstance().getMessage("ssp.errServerNotFound");
            return false;
        }
        return true;
    }

    public boolean disconnect() {
        // Clears the reference so later request methods see no connection and return false or
        // null; the method always returns true.
        if (connection_ != null) {
            connection_ = null;
        }

        return true;
    }

    public String getErrorMessage() {
        return errMsg_;
    }

    public boolean login() {
        if (connection_ == null) {
            return false;
        }
        boolean result = true;

        try {
            // The body must be written before getInputStream, which sends the request and reads
            // the reply.
            OutputStream os = connection_.getOutputStream();

            //ログイン情報
            StringBuilder builder = new StringBuilder();
            builder.append("account=");
            // Form-encoding the values keeps characters such as & or = in the account or password
            // from splitting the body into extra fields.
            builder.append(URLEncoder.encode(account_));
            builder.append("&passwd=");
            builder.append(URLEncoder.encode(password_));
            builder.append("&requesttype=Login");
            PrintStream ps = new PrintStream(os);
            ps.print(builder.toString());
            // Closing the PrintStream also closes the request body stream, which completes the
            // upload before the reply is read.
            ps.close();

            //レスポンス
            InputStream is = connection_.getInputStream();
            // JISAutoDetect is a JDK charset that guesses among Japanese encodings when decoding
            // the reply.
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(is, "JISAutoDetect"));
            StringBuilder resbuilder = new StringBuilder();
            String res;
            // Lines are joined without separators, so a reply of "ok" followed by a newline still
            // compares equal to "ok".
            while ((res = reader.readLine()) != null) {
                resbuilder.append(res);
            }

            // Only the exact body "ok" counts as a successful login; any other reply, including an
            // empty one, sets the login-incorrect message.
            if (!resbuilder.toString().equals("ok")) {
                errMsg_ =
                    Resource.getInstance().getMessage(
                        "ssp.errLoginIncorrect");
                result = false;
            }
        } catch (Exception de) {
            // Any exception, including a stream or encoding failure, is reported as server not
            // found.
            errMsg_ =
                Resource.getInstance().getMessage("ssp.errServerNotFound");
            result = false;
        }

        return result;
    }

    /**
     * 接続先サーバより、プロジェクト一覧を取得します。
     */
    public ArrayList<String> getProjectList() {
        // Requires a prior connect; without one, null is returned and errMsg_ is left unchanged.
        if (connection_ == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();

        //チェックのサーバ接続の開始
        try {
            OutputStream os = connection_.getOutputStream();

            //取得リクエスト
            StringBuilder builder = new StringBuilder();
            builder.append("account=");
            builder.append(URLEncoder.encode(account_));
            builder.append("&passwd=");
            builder.append(URLEncoder.encode(password_));
            builder.append("&requesttype=NirvanaProjectList");
            PrintStream ps = new PrintStream(os);
            ps.print(builder.toString());
            ps.close();

            //結果の取得
            InputStream is = connection_.getInputStream();
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(is, "JISAutoDetect"));
            StringBuilder resbuilder = new StringBuilder();
            String res;
            while ((res = reader.readLine()) != null) {
                resbuilder.append(res);
            }

            //XMLの解析
            StringReader sreader = new StringReader(resbuilder.toString());
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // 外部エンティティは読み込まない
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();

                XMLReader xmlreader = parser.getXMLReader();
                InputSource source = new InputSource(sreader);
                // The same handler object serves as content, error, DTD and entity handler, as in
                // ServerReader, but it receives no dictionary lists here.
                ServerHandler serverHandler = new ServerHandler();
                xmlreader.setContentHandler(serverHandler);
                xmlreader.setErrorHandler(serverHandler);
                xmlreader.setDTDHandler(serverHandler);
                xmlreader.setEntityResolver(serverHandler);
                xmlreader.parse(source);
            } catch (SAXException se) {
                // Any parse failure turns the whole result into null, so callers cannot tell bad
                // XML from a lost connection.
                result = null;
                se.printStackTrace();
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        } catch (MalformedURLException urle) {
            urle.printStackTrace();
            result = null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result = null;
        }

        return result;
    }

    public String getDictionaries() {
        if (connection_ == null) {
            return null;
        }

        // サーバ接続用の再接続を行う
        try {
            // Disconnect and connect are tried before the request and any exception is swallowed,
            // so a broken link shows up below as an IOException and a null return.
            connection_.disconnect();
            connection_.connect();
        } catch (Exception e) {
            // nop
        }

        StringBuilder builder = new StringBuilder();
        try {
            OutputStream os = connection_.getOutputStream();

            //ログイン情報
            builder.append("account=");
            builder.append(URLEncoder.encode(account_));
            builder.append("&passwd=");
            builder.append(URLEncoder.encode(password_));
            builder.append("&requesttype=GetDictionaries");
            PrintStream ps = new PrintStream(os);
            ps.print(builder.toString());
            ps.close();

            //送信データのテキストエンコード値を取得
            String charset = null;
            String contentType = connection_.getContentType();
            // Reading the content type makes the connection send the body and read the response
            // headers. Everything after the first '=' is taken as the charset: "text/xml;
            // charset=UTF-8" gives "UTF-8", and a type without '=' leaves charset null.
            int charsetIndex = contentType.indexOf("=");
            if (charsetIndex != -1) {
                charset =
                    contentType.substring(
                        charsetIndex + 1, contentType.length());
            }

            //レスポンス
            InputStream is = connection_.getInputStream();
            // エンコードが取れた場合はエンコードを設定、
            // 取れなかった場合は自動判別に挑戦
            BufferedReader reader;
            if (charset == null) {
                reader =
                    new BufferedReader(new InputStreamReader(is, "JISAutoDetect"));
            } else {
                reader =
                    new BufferedReader(new InputStreamReader(is, charset));
            }

            //データの作成
            builder.delete(0, builder.length());
            // The builder held the request body; it has just been cleared and is reused for the
            // reply text, which is joined without line breaks.
            String res;
            while ((res = reader.readLine()) != null) {
                builder.append(res);
            }
            is.close();

        } catch (IOException ioe) {
            // Any IOException, including an unsupported charset name from the header, gives null,
            // which ServerReader reports as missing dictionary data.
            return null;
        }

        return builder.toString();
    }

    /**
     * 辞書データの一括更新。
     */
    public boolean sendDictionary(String senddata) {
        // Needs a prior connect; otherwise it returns false and sets no message.
        if (connection_ == null) {
            return false;
        }

        // サーバ接続用の再接続を行う
        try {
            connection_.disconnect();
            connection_.connect();
        } catch (Exception e) {
            // nop
        }

        // Stays true unless opening the output stream or encoding the login fields throws; on
        // false, errMsg_ keeps whatever value it had before.
        boolean result = true;
        String msg = "";

        StringBuilder builder = new StringBuilder();
        try {
            connection_.getOutputStream();

            //ログイン情報
            builder.append("account=");
            builder.append(URLEncoder.encode(account_));
            builder.append("&passwd=");
            builder.append(URLEncoder.encode(password_));
            builder.append("&requesttype=SetDictionaries");
        } catch (Exception de) {
            // 失敗した
            msg = " Fail to update dictionary";
            result = false;
        }

        return result;
    }

    /**
     * データの同期。現在は何もせず true を返します。
     *
     * @param projectid
     * @param systemid
     * @param data
     */
    public boolean synchronize(
        String projectid, String systemid, String data) {
        return true;
    }

}
