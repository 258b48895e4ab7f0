/*
 * Serves one client connection per thread: reads header lines and an optional Base64 file body,
 * dispatches on which request-type keyword the header contains, and writes the reply string back
 * in 1000-byte slices. Handlers parse '&'-separated key=value items or XML through ServerHandler,
 * and each handler opens its own PostgreSQL connection per call. Document checks and thesaurus
 * builds run on separate threads under ids kept by DocCheckerServerManager; later progress, result
 * and status requests look them up there and fall back to the database once a checker is gone. A
 * handler that sets sendFile_ makes run stream that file after the reply.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Socket;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.db.CheckResultReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.DBManager;
import jp.co.normedex.cardionspecchecker.io.db.DictionaryReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.IndexAndCheckParamMapperReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.io.db.TargetfileReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.UnconnectedException;
import jp.co.normedex.cardionspecchecker.io.server.ServerHandler;
import jp.co.normedex.cardionspecchecker.model.CheckRequest;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.EntryFileInfo;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Main System処理側接続要求処理スレッドクラス.
 * <p>
 * 接続したMain Systemからのデータを受け取り、対応する処理を実行する。
 * <br>通信は1クライアントにつき１コネクションを起動し、処理完了する毎に切断する。
 * 
 */
public class ConnectionThread extends Thread {

	/** 接続確認リクエスト */
	static final String REQUEST_TYPE_CAN_CONNECT = "CanConnect";

	/** 進捗取得要求 */
	static final String REQUEST_TYPE_GET_PROGRESS = "GetProgress";

	/** 基準文書データの送信 */
	static final String REQUEST_TYPE_SENDBASEFILE = "SendBasefile";

	/** 抽出文字列データの取得 */
	static final String REQUEST_TYPE_GET_EXTRACTTEXT = "GetExtractText";

	/** 文書のチェック開始要求 */
	static final String REQUEST_TYPE_CHECKDOCUMENT = "CheckDocument";

	/** 文書のチェック結果データの取得 */
	static final String REQUEST_TYPE_GET_CHECKEDDATA = "GetCheckedData";

	/** 文書のチェック状態の問い合わせ */
	static final String REQUEST_TYPE_ASKPROGRESS = "AskProgress";

	/** 文書のチェック状態の概略取得 */
	static final String REQUEST_TYPE_GET_ABSTRACT = "GetAbstract";

	/** チェック対象文書に付けられたタグ一覧の取得 */
	static final String REQUEST_TYPE_GET_DOCUMENTTAGS = "GetDocumentTags";

	/** チェック対象文書に付けられたタグ変更 */
	static final String REQUEST_TYPE_CHANGE_DOCUMENTTAGS = "ChangeDocumentTags";

	/** セットアップ情報の取得 */
	static final String REQUEST_TYPE_GET_SETUP_PARAMETERS = "GetSetupParameters";

	/** 登録文書の取得 */
	static final String REQUEST_TYPE_GET_ENTRY_FILEINFO = "GetEntryFileInfo";

	/** 辞書一覧の取得 */
	static final String REQUEST_TYPE_GET_DICTIONARY_LIST = "GetDictionaryList";

	/** 辞書の取得 */
	static final String REQUEST_TYPE_GET_DICTIONARY = "GetDictionary";

	/** 辞書の更新/追加要求 */
	static final String REQUEST_TYPE_SET_DICTIONARY = "SetDictionary";

	/** 辞書名の変更 */
	static final String REQUEST_TYPE_RENAME_DICTIONARY = "RenameDictionary";

	/** 辞書編集権の取得 */
	static final String REQUEST_TYPE_LOCK_DICTIONARY = "LockDictionary";

	/** 辞書編集権の開放 */
	static final String REQUEST_TYPE_UNLOCK_DICTIONARY = "UnlockDictionary";

	/** 辞書編集権の再取得 */
	static final String REQUEST_TYPE_RELOCK_DICTIONARY = "RelockDictionary";

	/** 辞書の削除 */
	static final String REQUEST_TYPE_REMOVE_DICTIONARY = "RemoveDictionary";

	/** 指標-検査項目関連づけ設定の更新 */
	static final String REQUEST_TYPE_SET_INDEX_CHECKPARAM_MAPPINGINFO = "SetIndexAndCheckParamMap";

	/** 指標-検査項目関連づけ設定の取得 */
	static final String REQUEST_TYPE_GET_INDEX_CHECKPARAM_MAPPINGINFO = "GetIndexAndCheckParamMap";

	/** シソーラス項目の生成 */
	static final String REQUEST_TYPE_MAKEPREDICATEITEMS = "MakePredicateItems";

	/** シソーラス項目の取得要求 */
	static final String REQUEST_TYPE_GET_PREDICATE_ITEMS = "GetPredicateItems";

	/** シソーラス項目の送信 */
	static final String REQUEST_TYPE_PUT_PREDICATE_ITEMS = "PutPredicateItems";

	/** 単語解析要求 */
	static final String REQUEST_TYPE_WORDPARSE = "SendWordParse";

	/** 検索キーワードの単語解析要求 */
	static final String REQUEST_TYPE_SEARCHKEYPARSE = "SendSearchKeyParse";

	/** 質問文の単語解析処理 */
	static final String REQUEST_TYPE_QUESTIONSENTENCEPARSE = "SendQuestionParse";

	/** リクエストアカウント情報 */
	static final String REQUEST_INFO_ACCOUNT = "account";

	/** リクエストファイルパスワード情報 */
	static final String REQUEST_INFO_PASSWORD = "passwd";

	/** リクエスト種別情報 */
	static final String REQUEST_INFO_REQUESTTYPE = "requesttype";

	/** 改行記号 */
	private String lineseparator_;

	/** 通信元との接続ソケット */
	private Socket client_;

	/** サーバースレッドのID */
	private long id_;

	/** 送信用ファイル */
	File sendFile_;

	/** 日付整形用 */
	SimpleDateFormat formatter_;

	/**
	 * コンストラクタ.
	 * 
	 * @param client
	 *            接続Socket
	 * @param id
	 *            スレッドID
	 */
	public ConnectionThread(Socket client, long id) {
		// The socket belongs to this thread, which closes it in run's finally block after serving
		// exactly one request.
		client_ = client;
		id_ = id;

		lineseparator_ = System.getProperty("line.separator");

		// Pattern for the timestamp in received file names; SimpleDateFormat is not thread-safe,
		// so each connection keeps its own instance.
		formatter_ = new SimpleDateFormat("yyyyMMdd_HHmmss");
	}

	/**
	 * サーバスレッド処理メイン.
	 */
	public void run() {

		try {

			String userip = client_.getInetAddress().getHostAddress();
			int port = client_.getPort();

			// Replies are written as raw bytes through this stream; run closes the stream at the
			// end, and the finally block closes the socket itself.
			PrintStream outstream = new PrintStream(client_.getOutputStream());
			client_.getInputStream();

			// The reader uses the platform default charset, so the header and the Base64 body are
			// read as text in that encoding.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					client_.getInputStream()));

			StringBuilder builder = new StringBuilder();
			StringBuilder filebuilder = new StringBuilder();

			String filename = "";
			String filetag = "";
			boolean loadheader = true;
			long filelen = 0;
			String filepasswd = "";

			// The first line is always appended, even when readLine returns null at end of stream;
			// StringBuilder then holds the text "null", which is why the logging step below
			// compares against that literal.
			String readline = reader.readLine();
			builder.append(readline);
			// Reads until the first empty line or end of stream. Lines up to and including the one
			// starting with "filename" go into the header; each later non-empty line goes into
			// filebuilder without its line break, so a Base64 body wrapped over many lines is
			// rejoined into one string.
			while ((readline = reader.readLine()) != null) {
				if (readline != null) {
					if (readline.length() != 0) {
						if (loadheader) {
							builder.append(readline);
						} else {
							filebuilder.append(readline);
						}

						// The file line is split on '&': the first field minus "filename=", the
						// second minus "filelen=" parsed as a long, the third minus its first five
						// characters as the tag, and an optional fourth minus "passwd=". The line
						// was already appended to the header because loadheader was still true, so
						// handlers also see it in requestpart. A non-numeric filelen or fewer than
						// three fields throws, and the outer catch logs it and closes the
						// connection without a reply.
						if (readline.startsWith("filename")) {
							String[] parts = readline.split("&");

							filename = parts[0].substring("filename".length()
									+ 1);

							filelen = Long.parseLong(parts[1]
									.substring("filelen".length() + 1));

							filetag = parts[2].substring(5);

							// Without a fourth field the password stays empty.
							if (parts.length >= 4) {
								filepasswd = parts[3]
										.substring("passwd".length() + 1);
							}
							loadheader = false;

						}

						// Non-empty lines keep the loop going; the break below is reached only for
						// an empty line, which ends the header-plus-body block.
						continue;
					}
				}

				break;
			}

			// Cleared before dispatch; among the handlers here getPredicateItems sets it, and a
			// non-null value makes the text reply be followed by that file's contents.
			sendFile_ = null;

			// Reply used when no branch matches or a branch leaves it unchanged, for example
			// SendBasefile or MakePredicateItems without a file name.
			String retval = "false";
			String requestpart = builder.toString();

			// Skips logging when nothing was received; password values are masked before the
			// request text reaches the log.
			if (!(requestpart.equals("null"))) {
				DebugLog.println("Receive Request ["
						+ requestpart.replaceAll("passwd=[^&]*", "passwd=***")
						+ "]", true);
			}

			/*
			 * 上位システムから受け取った引数文字列から処理を判別し、処理を実行する。
			 */
			String username = getUserAccount(requestpart);
			String clientsidefilename = filename;

			// Dispatch is a substring search over the whole header and the first matching branch
			// wins, so order matters: GetDictionaryList is tested before GetDictionary because the
			// latter name is contained in the former.
			if (requestpart.contains(REQUEST_TYPE_SENDBASEFILE)) {
				/*
				 * 文書の字句解析実行要求
				 */
				if (filename.length() > 0) {
					// This one id names the checker in DocCheckerServerManager, its client info
					// and the target-file database record, and is returned to the client as
					// acceptid.
					String id = DocCheckerServerManager
							.getRequestId(id_);

					/*
					 * 受け取ったファイルデータを作業ディレクトリのファイルに書き込む。
					 */
					File workdir = new File(Global.getInfoDir(),
							"originalfiles");
					// mkdir creates only the last directory level, so the info directory itself
					// must already exist.
					if (!(workdir.exists())) {
						workdir.mkdir();
					}

					// The saved name is receivedata, the timestamp, '_', this connection's id and
					// the client file's extension, e.g. receivedata<timestamp>_7.docx for a.docx;
					// a name without a dot, or whose only dot is its first character such as
					// .profile, gets .txt. The connection id keeps names from the same second
					// apart as long as ids differ.
					StringBuilder fnamebuilder = new StringBuilder();
					fnamebuilder.append("receivedata");
					fnamebuilder.append(formatter_.format(new Date()));
					fnamebuilder.append("_");
					fnamebuilder.append(id_);
					String savefilename = "receivedata";
					int pos = filename.lastIndexOf(".");
					if (pos > 0) {
						fnamebuilder.append(filename.substring(pos));
					} else {
						fnamebuilder.append(".txt");
					}
					File tmpfile = new File(workdir, fnamebuilder.toString());
					FileOutputStream fwriter = new FileOutputStream(tmpfile);
					// The joined Base64 text is decoded and written as the original binary file;
					// the default charset is enough here because Base64 uses only ASCII
					// characters.
					byte[] fdata = filebuilder.toString().getBytes();
					byte[] decodedata = Base64.decodeBase64(fdata);
					fwriter = new FileOutputStream(tmpfile);
					fwriter.write(decodedata);
					fwriter.close();

					/*
					 * 文字列に変換する。
					 * 
					 */
					DocumentChecker checker = new DocumentChecker();

					// The checker is given the password and the received server-side copy; the
					// client's own path is recorded separately with setClientFilePath.
					checker.setBaseFilePassword(filepasswd);

					checker.setTargetFile(id, tmpfile, id_);
					checker.setBaseFileTag(filetag);

					// For these three extensions the handler blocks, checking once per second,
					// until the checker has produced its location map, so the reply can include
					// it; for other types getMappingInfo returns an empty string if the map is
					// still null.
					if (filename.endsWith(".xlsx") || filename.endsWith(".xlsm")
							|| filename.endsWith(".docx")) {
						while (checker.getLocationMap() == null) {
							Thread.sleep(1000);
						}
					}

					DebugLog.println(
							"文書の抽出結果["
									+ checker.getExtractResultCode() + "]", true);

					/*
					 * 対応クライアントマシンの情報を管理
					 */
					checker.setClientFilePath(filename);
					// Reply layout: parseBasefile holding acceptid, resultval with the checker's
					// extract result code, the escaped extracted text, the mapping table XML, and
					// a dberror element only if the database write fails.
					StringBuilder retbuilder = new StringBuilder();
					retbuilder.append("<parseBasefile>");
					retbuilder.append("<acceptid id=\"");
					retbuilder.append(id);
					retbuilder.append("\"/>");
					
					retbuilder.append("<resultval id=\"");
					retbuilder.append(checker.getExtractResultCode());
					retbuilder.append("\"/>");
					
					retbuilder.append("<extractText>");
					retbuilder.append(getExtractText(checker));
					retbuilder.append("</extractText>");

					retbuilder.append("<mappingInfo>");
					retbuilder.append(getMappingInfo(checker));
					retbuilder.append("</mappingInfo>");

					// The checker is registered before the database write, so it stays reachable
					// by id through DocCheckerServerManager even if writing the record fails.
					DocCheckerServerManager.entryChecker(
							id, checker);

					// The client IP and account stored with the request are what GetAbstract later
					// matches against when no request ids are given.
					CheckRequest requestuser = new CheckRequest();
					requestuser.setIPAddress(
							client_.getInetAddress().getHostAddress());
					requestuser.setAccount(username);
					DocCheckerServerManager.setClientInfo(
							id, requestuser);

					// Records the client-side name, tag, the absolute paths of the saved original
					// and of the extracted text file, and the mapping table; the call returns null
					// on success.
					String wres = writeTargetFileInfoToDB(
							id, requestuser, clientsidefilename, filetag,
							tmpfile, checker.getBaseFile(), checker.getLocationMap());

					if(wres != null){
						retbuilder.append(wres);
					}

					retbuilder.append("</parseBasefile>");
					retval = retbuilder.toString();
				}

			} /*
			 * 接続確認
			 */
			else if (requestpart.contains(REQUEST_TYPE_CAN_CONNECT)) {
				// CanConnect only confirms that the server answers and does no other work.
				retval = "success";
			} else if (requestpart.contains(REQUEST_TYPE_GET_EXTRACTTEXT)
					|| requestpart.contains(REQUEST_TYPE_GET_PROGRESS)) {
			} else if (requestpart.contains(REQUEST_TYPE_CHECKDOCUMENT)) {
				/*
				 * 文書のチェック要求
				 */
				retval = startCheck(requestpart);

			} else if (requestpart.contains(REQUEST_TYPE_GET_DICTIONARY_LIST)){
				retval = getDictionaryList(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_GET_DICTIONARY)){
				retval = getDictionary(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_SET_DICTIONARY)){
				retval = setDictionary(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_RENAME_DICTIONARY)){
				retval = renameDictionary(requestpart);
			} else if(requestpart.contains(REQUEST_TYPE_LOCK_DICTIONARY)){
				retval = lockDictionary(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_UNLOCK_DICTIONARY)){
				retval = unlockDictionary(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_RELOCK_DICTIONARY)){
				retval = relockDictionary(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_REMOVE_DICTIONARY)){
				retval = removeDictionary(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_ASKPROGRESS)) {
				/*
				 * 文書のチェック状態状態取得
				 */
				retval = getProgress(requestpart);

			} else if (requestpart.contains(REQUEST_TYPE_GET_CHECKEDDATA)) {
				/*
				 * 文書のチェック結果取得
				 */
				retval = getCheckResult(requestpart);

			} else if (requestpart.contains(REQUEST_TYPE_GET_ABSTRACT)) {
				/*
				 * チェック状態概略取得
				 */
				retval = getAbstract(requestpart);

			} else if (requestpart.contains(REQUEST_TYPE_GET_DOCUMENTTAGS)) {
				/*
				 * 登録文書タグ一覧取得
				 */
				retval = getDocumentTags(requestpart);

			} else if (requestpart.contains(REQUEST_TYPE_CHANGE_DOCUMENTTAGS)) {
				/*
				 * 登録文書タグ変更
				 */
				retval = changeDocumentTags(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_GET_ENTRY_FILEINFO)) {
				/*
				 * 登録文書情報取得
				 */
				retval = getEntryFileInfo(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_GET_SETUP_PARAMETERS)) {
				/*
				 * セットアップパラメータの取得
				 */
				retval = getSetupParameters(requestpart);
			} else if (requestpart
					.contains(REQUEST_TYPE_SET_INDEX_CHECKPARAM_MAPPINGINFO)) {
				/*
				 * 指標-検査項目との対応設定情報の更新
				 */
				retval = setIndexCheckparamMap(requestpart);
			} else if (requestpart
					.contains(REQUEST_TYPE_GET_INDEX_CHECKPARAM_MAPPINGINFO)) {
				/*
				 * 指標-検査項目との対応設定情報の取得
				 */
				retval = getIndexCheckparamMap(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_MAKEPREDICATEITEMS)) {
				/*
				 * シソーラスの作成要求
				 */
				if (PredicateItemMaker.getInstance().isActive()) {
					// PredicateItemMaker is a single shared instance, so only one thesaurus build
					// runs at a time; a request made while it is active is answered with -1.
					retval = "-1";
				} else {
					// Without an attached file nothing is saved and the reply stays "false"; the
					// file is stored under the same naming scheme as in SendBasefile.
					if (filename.length() > 0) {
						File workdir = new File(Global.getInfoDir(),
								"originalfiles");
						if (!(workdir.exists())) {
							workdir.mkdir();
						}

						StringBuilder fnamebuilder = new StringBuilder();
						fnamebuilder.append("receivedata");
						fnamebuilder.append(formatter_.format(new Date()));
						fnamebuilder.append("_");
						fnamebuilder.append(id_);
						String savefilename = "receivedata";
						int pos = filename.lastIndexOf(".");
						if (pos > 0) {
							fnamebuilder.append(filename.substring(pos));
						} else {
							fnamebuilder.append(".txt");
						}

						File tmpfile = new File(workdir,
								fnamebuilder.toString());
						FileOutputStream fwriter = new FileOutputStream(tmpfile);
						byte[] fdata = filebuilder.toString().getBytes();
						byte[] decodedata = Base64.decodeBase64(fdata);
						fwriter = new FileOutputStream(tmpfile);
						fwriter.write(decodedata);
						fwriter.close();

						retval = getMakePredicateItems(requestpart, tmpfile, filepasswd);
					}
				}
			} else if (requestpart.contains(REQUEST_TYPE_GET_PREDICATE_ITEMS)) {
				/*
				 * シソーラスの項目要求
				 */

				retval = getPredicateItems(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_PUT_PREDICATE_ITEMS)) {
				/*
				 * シソーラスの項目送信
				 */
				
				System.out.println("  Upload PredicateItems reqpart["
						+ requestpart.replaceAll("passwd=[^&]*", "passwd=***") + "]");

				// Uploaded thesaurus items are decoded to a .xlsx file named receivepreditem plus
				// a timestamp, then copied over the server's defined predicate-item file; the
				// reply is "success" once the copy returns.
				File workdir = new File(Global.getInfoDir(),
						"originalfiles");
				if (!(workdir.exists())) {
					workdir.mkdir();
				}

				StringBuilder fnamebuilder = new StringBuilder();
				fnamebuilder.append("receivepreditem");
				fnamebuilder.append(formatter_.format(new Date()));
				fnamebuilder.append(".xlsx");

				File tmpfile = new File(workdir,
						fnamebuilder.toString());
				FileOutputStream fwriter = new FileOutputStream(tmpfile);
				byte[] fdata = filebuilder.toString().getBytes();
				byte[] decodedata = Base64.decodeBase64(fdata);
				fwriter = new FileOutputStream(tmpfile);
				fwriter.write(decodedata);
				fwriter.close();

				File savefile = DocCheckerServerManager
						.getPredicateItemDefinedFile();
				FileUtility.copy(tmpfile, savefile);

				retval = "success";
			} else if (requestpart.contains(REQUEST_TYPE_WORDPARSE)) {
				/*
				 * 単語解析
				 */
				retval = wordParse(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_SEARCHKEYPARSE)) {
				/*
				 * 検索キーワード解析
				 */
				retval = parseSearchKey(requestpart);
			} else if (requestpart.contains(REQUEST_TYPE_QUESTIONSENTENCEPARSE)){
				retval = parseQuestionSentence(requestpart);
			}

			/*
			 * 上位システムに処理結果を戻す。
			 * 
			 */
			byte[] retbytes = retval.getBytes();
			// The reply goes out in slices of at most 1000 bytes; e.g. 2500 bytes are written as
			// 1000, 1000 and 500. getBytes uses the platform default charset, so non-ASCII replies
			// depend on it.
			int sendbytes = 1000;
			for (int op = 0; op < retbytes.length; op += sendbytes) {
				sendbytes = 1000;
				if (op + sendbytes > retbytes.length) {
					sendbytes = retbytes.length - op;
				}

				outstream.write(retbytes, op, sendbytes);
			}

			outstream.flush();

			// When a handler set sendFile_, a line break separates the text reply from the file,
			// which follows Base64-encoded in 1000-byte slices, with a flush whenever the slice
			// offset is a multiple of 10000. A failure while sending the file is ignored and the
			// connection still closes normally.
			if (sendFile_ != null) {
				/*
				 * 添付ファイルを返却する処理
				 */
				outstream.println();

				try {
					InputStream istream = FileUtility.createInputStream(
							sendFile_);

					// The buffer is sized to the whole file length, and the whole buffer is
					// Base64-encoded after each read.
					byte[] readbuf = new byte[(int) sendFile_.length()];
					int readlen = 0;
					while ((readlen = istream.read(readbuf)) != -1) {
						byte[] encdata = Base64.encodeBase64(readbuf);

						for (int op = 0; op < encdata.length; op += sendbytes) {
							sendbytes = 1000;
							if (op + sendbytes > encdata.length) {
								sendbytes = encdata.length - op;
							}

							outstream.write(encdata, op, sendbytes);

							if (op % 10000 == 0) {
								outstream.flush();
							}
						}
					}

					istream.close();
				} catch (Exception de) {
				}
			}

			Thread.sleep(1000);

			outstream.close();

		} catch (Exception de) {
			// Any exception from reading, dispatching or writing ends here: it is logged and
			// nothing beyond what was already written is sent.
			String errmsg = "Receive Request Fail."
					+ DebugLog.makeLoggedExceptionInfo(de);
			DebugLog.println(errmsg, true);

		} finally {
			// The socket is closed whatever happened; after that the thread asks the manager to
			// evict old checkers and removes itself from the manager's thread list, for every
			// request type.
			try {
				client_.close();
			} catch (Exception ce) {
			}
		}

		/*
		 * 追い出し処理
		 */
		DocCheckerServerManager.removeOldChecker();

		/*
		 * スレッドリストから自身を削除する
		 */
		DocCheckerServerManager.finishThread(this);
	}

	/**
	 * チェック対象ファイルの字句解析結果の取得.
	 * 
	 * @param checker
	 *            対象ファイルに対応した実行スレッド
	 * @return XMLエスケープ済みの抽出文字列
	 */
	public String getExtractText(DocumentChecker checker) {
		// Reads the checker's extracted-text file in the configured file encoding and returns it
		// XML-escaped with '\n' after each line; on any read failure the text read so far is
		// returned, possibly empty.
		File exttext = checker.getBaseFile();

		StringBuilder builder = new StringBuilder();
		try {
			InputStreamReader isreader = new InputStreamReader(
					FileUtility.createInputStream(exttext), Global.getFileEncode());
			BufferedReader ereader = new BufferedReader(isreader);
			String linedata = null;
			while ((linedata = ereader.readLine()) != null) {
				builder.append(StringUtility.escapeXMLString(linedata));
				builder.append("\n");
			}
			ereader.close();
		} catch (Exception de) {
		}

		return builder.toString();
	}

	/**
	 * チェック対象ファイルの内容と抽出結果の対応表を取得.
	 * 
	 * @param checker
	 *            対象ファイルに対応した実行スレッド
	 * @return 内容と抽出結果の対応表を表す文字列
	 */
	public String getMappingInfo(DocumentChecker checker) {
		// The map is null while a checker has not built it; the empty string then leaves the
		// mappingInfo element empty.
		LocationMappingTable mapinfo = checker.getLocationMap();
		
		if(mapinfo == null){
			return "";
		}
		
		return mapinfo.toXML();

	}

	/**
	 * 文書のチェック開始.
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return チェック受付ID
	 */
	private String startCheck(String requestpart) {
		// Everything after the first occurrence of CheckDocument is treated as the XML payload, so
		// the keyword must directly precede the XML.
		int pos = requestpart.indexOf(REQUEST_TYPE_CHECKDOCUMENT);
		String definepart = requestpart.substring(pos
				+ REQUEST_TYPE_CHECKDOCUMENT.length());

		String username = getUserAccount(requestpart);
		String requestid = "";
		String fileid = "";

		StringReader sreader = new StringReader(definepart);
		try {
			// External general and parameter entities are disabled before the parser is created;
			// ServerHandler receives content, error, DTD and entity-resolution callbacks and
			// builds the DocumentChecker from the document.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 外部エンティティの読み込みを無効化する。
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();

			InputSource source = new InputSource(sreader);

			ServerHandler serverHandler = new ServerHandler();
			xmlreader.setContentHandler(serverHandler);
			xmlreader.setErrorHandler(serverHandler);
			xmlreader.setDTDHandler(serverHandler);
			xmlreader.setEntityResolver(serverHandler);

			xmlreader.parse(source);

			// ServerHandler reports problems through getError instead of throwing; in that case
			// its error code becomes the reply.
			if (serverHandler.getError() == null) {
				// Check ids carry the prefix request, which keeps them apart from the thesaurus
				// ids that getProgress routes elsewhere.
				requestid = "request"
						+ DocCheckerServerManager.getRequestId(
								id_);

				DocumentChecker checker = serverHandler.getChecker();

				DocCheckerServerManager.entryChecker(
						requestid, checker);

				// File id, IP and account are stored under the request id so GetAbstract can match
				// running checks by account or IP.
				CheckRequest requestuser = new CheckRequest();
				fileid = serverHandler.getFileId();
				requestuser.setFileId(serverHandler.getFileId());
				requestuser.setIPAddress(
						client_.getInetAddress().getHostAddress());
				requestuser.setAccount(username);
				DocCheckerServerManager.setClientInfo(
						requestid, requestuser);

				// The checker runs on its own thread and this method returns the id at once;
				// progress and results are fetched by later AskProgress and GetCheckedData
				// requests.
				checker.setMode(DocumentChecker.FULLMODE);
				checker.setRequestId(requestid);

				Thread t = new Thread(checker);

				t.start();

			} else {
				requestid = serverHandler.getErrorCode();

				DebugLog.println(serverHandler.getError(),
						true);
			}
		} catch (SAXException se) {
			// A parse failure answers -2, any other failure -1.
			String errmsg = "Fail checkStart."
					+ DebugLog.makeLoggedExceptionInfo(se);
			DebugLog.println(errmsg, true);
			requestid = "-2";
			return requestid;

		} catch (Exception e) {
			DebugLog.println("文書の検査開始失敗", true);
			if (e instanceof SQLException) {
				DebugLog.println(((SQLException) e).getSQLState() + ":ErrCode["
						+ ((SQLException) e).getErrorCode() + "]");
			}
			DebugLog.println("    対象ファイルID[" + fileid + "]");
			DebugLog.println("    受付番号[" + requestid + "]", e);
			requestid = "-1";
		}

		return requestid;
	}

	/**
	 * 文書のチェック進捗取得.
	 * 
	 * @param requestpart
	 *            要求パケットの情報
	 * @return 進捗率文字列
	 */
	private String getProgress(String requestpart) {
		// The reply is "-1" when the id is unknown, "100" when the work is finished, otherwise the
		// running task's progress value.
		String progstr = "-1";

		// The id is the text after the last '=' in the request, e.g. a request ending in
		// =request12 yields request12.
		int pos = requestpart.lastIndexOf("=");
		String definepart = requestpart.substring(pos + 1);

		// Thesaurus ids are answered only by the shared PredicateItemMaker, and only if its
		// current base file id equals the requested id; an id from an earlier build stays -1.
		if (definepart.startsWith("thesaurus")) {
			PredicateItemMaker maker = PredicateItemMaker
					.getInstance();

			if (maker.getBaseFileId().equals(definepart)) {
				if (maker.isActive()) {
					StringBuilder builder = new StringBuilder();
					builder.append(maker.getProgress());
					progstr = builder.toString();
				} else {
					progstr = "100";
				}

			}

			return progstr;
		}

		// A check still held by the manager reports 100 once its thread is inactive; otherwise the
		// database is consulted and an existing result row also counts as 100.
		DocumentChecker checker = DocCheckerServerManager
				.getChecker(definepart);
		if (checker != null) {
			if (!(checker.isActive())) {
				progstr = "100";
			} else {
				StringBuilder builder = new StringBuilder();
				builder.append(checker.getProgress());
				progstr = builder.toString();
			}
		} else {
			/*
			 * DBからの取得
			 */
			StringBuilder condstr = new StringBuilder();
			condstr.append("checkid");
			condstr.append("='");
			// Single quotes are doubled so the id can sit inside an SQL string literal; e.g. ab'c
			// becomes 'ab''c'.
			condstr.append(definepart.replace("'", "''"));
			condstr.append("'");

			CheckResultReaderWriter reader = new CheckResultReaderWriter();

			try {
				reader.setParameters(DocCheckerServerManager
						.getDBParameters());
				PostgreSQLConnector connector = new PostgreSQLConnector();
				reader.connect(connector);

				if (reader.isExist(condstr.toString())) {
					progstr = "100";
				}

				reader.disconnect();
			} catch (Exception de) {
				// Database failures are logged and leave the reply at -1.
				DebugLog.println("検査の進捗率取得失敗", true);
				if (de instanceof SQLException) {
					DebugLog.println(((SQLException) de).getSQLState()
							+ ":ErrCode[" + ((SQLException) de).getErrorCode()
							+ "]");
				}
				DebugLog.println("    受付番号[" + definepart + "]", de);
			}
		}

		return progstr;
	}

	/**
	 * チェック結果を取得.
	 * <p>
	 * 要求パケットから要求IDを取得し、対応するスレッド（未返却結果の場合）、またはDBから
	 * 検索結果のXMLを取得し、上位システムへの戻り値とする。
	 * 
	 * @param requestpart
	 *            要求パケット
	 * @return チェック結果を表すXML文字列
	 */
	private String getCheckResult(String requestpart) {
		// An empty result at the end becomes "false" followed by ecode, the code of the last
		// database step reached.
		String resstr = "";

		int pos = requestpart.lastIndexOf("=");
		String definepart = requestpart.substring(pos + 1);

		DocumentChecker checker = DocCheckerServerManager
				.getChecker(definepart);
		String ecode = ""; // DB関連のエラーコードを格納。返却時に利用。

		// A live checker returns its result XML only once finished; while it is active nothing is
		// set and the reply is plain "false".
		if (checker != null) {
			if (!(checker.isActive())) {
				resstr = checker.getResult().toXML();
			}
		} else {
			String removeid = null;
			String removefileid = null;

			/*
			 * DBからの取得
			 */
			StringBuilder condstr = new StringBuilder();
			condstr.append("checkid");
			condstr.append("='");
			condstr.append(definepart.replace("'", "''"));
			condstr.append("'");

			CheckResultReaderWriter reader = new CheckResultReaderWriter();

			try {
				reader.setParameters(DocCheckerServerManager
						.getDBParameters());
				PostgreSQLConnector connector = new PostgreSQLConnector();
				reader.connect(connector);

				CheckResult result = new CheckResult();

				/*
				 * DBからの読み込み
				 */
				ecode = "-12"; // SQLException
				// ecode is set before each database step so a failure reports the step that was
				// running: -12 while loading, -15 while removing, and -11 replaces either when the
				// connection could not be made.
				String detailpart = reader.load(result, condstr.toString());
				if (detailpart != null) {
					resstr = detailpart;
				}

				/*
				 * 保存モードでない場合、取得済みの検査結果と対象文書を削除対象とする。
				 */
				if (result.getSaveMode() != CheckResult.SAVE_MODE_PERMANENT) {
					// Results not saved permanently are read once: after reading, the result row
					// and then the target-file record are deleted, so a later request for the same
					// id finds no stored result.
					removeid = result.getId();
					removefileid = result.getCheckFileId();
				}

				/*
				 * 検索結果の取得済みデータを削除する。
				 */
				if (removeid != null) {
					ecode = "-15"; // レコード削除が失敗したため。
					reader.remove(removeid);
				}

				reader.disconnect();
			} catch (Exception de) {
				DebugLog.println("検査結果のDBからの取得失敗", true);
				if (de instanceof SQLException) {
					DebugLog.println(((SQLException) de).getSQLState()
							+ ":ErrCode[" + ((SQLException) de).getErrorCode()
							+ "]");
				}
				if (de instanceof UnconnectedException) {
					ecode = "-11";
				}

				DebugLog.println("    受付番号[" + definepart + "]", de);
				de.printStackTrace();

				try {
					reader.disconnect();
				} catch (Exception de2) {
				}
			}

			/*
			 * チェック対象文書の登録情報が不要な場合、削除する。
			 */
			if (removefileid != null) {
				// The target-file record is removed over a second connection after the result
				// connection is closed; a failure here overrides ecode with -15 or -11, but result
				// text already read is still returned.
				TargetfileReaderWriter writer = new TargetfileReaderWriter();
				try {
					writer.setParameters(DocCheckerServerManager
							.getDBParameters());
					PostgreSQLConnector connector = new PostgreSQLConnector();
					writer.connect(connector);

					writer.remove(removefileid);

					writer.disconnect();
				} catch (Exception de) {
					ecode = "-15"; // レコード削除が失敗したため。
					if (de instanceof UnconnectedException) {
						ecode = "-11";
					}

					DebugLog.println("検査結果の取得失敗", true);
					DebugLog.println("    受付番号[" + definepart + "]");
					DebugLog.println("    検査結果データが破損している可能性が有ります．]", de);
					try {
						writer.disconnect();
					} catch (Exception de2) {
					}
				}
			}
		}

		if (resstr.length() == 0) {
			resstr = "false" + ecode;
		}

		return resstr;
	}

	/**
	 * チェック状態を概略形式で返却.
	 * <p>
	 * 要求IDの指定、アカウント、または接続元IPアドレスに応じて、
	 * 対応スレッドやDBからチェック状態の概略を取得する。
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return 一覧情報を表すXML文字列
	 */
	private String getAbstract(String requestpart) {
		// Builds checkStatus from one of three sources in priority order: explicit request ids,
		// then an account, then the connecting client's IP; an activerequest element is appended
		// in every case.
		StringBuilder resstr = new StringBuilder();
		resstr.append("<checkStatus>");

		String clientIp = client_.getInetAddress().getHostAddress();

		String[] reqparts = requestpart.split("&");

		String[] idlist = null;
		String account = null;
		String othercondition = "";
		String jointmode = "AND";

		/*
		 * サーチモードを判別
		 */
		for (int i = 0; i < reqparts.length; i++) {
			// The mode item is read in a first pass so it applies to the tag clauses wherever it
			// appears; any value other than OR, compared case-insensitively, means AND.
			if (reqparts[i].startsWith("mode")) {
				String[] modereq = reqparts[i].split("=");
				jointmode = "OR".equalsIgnoreCase(modereq[1]) ? "OR" : "AND";

				break;
			}
		}

		for (int i = 0; i < reqparts.length; i++) {
			// A non-empty requestid item gives a comma-separated id list; clientIp is cleared
			// because the id lookup ignores the address.
			if (reqparts[i].startsWith("requestid")) {
				int pos = reqparts[i].lastIndexOf("=");
				String defpart = reqparts[i].substring(pos + 1);
				if (defpart.length() > 0) {
					idlist = defpart.split(",");

					clientIp = null;
				}
			} else if (reqparts[i].startsWith("requestaccount")) {
				// The account is the text after the first '='; an item with no value leaves
				// account null, which falls through to the IP lookup.
				String[] accparts = reqparts[i].split("=");

				if (accparts.length >= 2) {
					if (accparts[0].length() > 0) {
						account = accparts[1];
					}
				}

			} else if (reqparts[i].startsWith("tag")) {
				// Tags are matched as ,tag, substrings because stored tag strings are wrapped in
				// commas, the form changeDocumentTags writes. Example with mode OR and tag=a,b: (
				// tags like '%,a,%' OR tags like '%,b,%').
				String[] tagreqest = reqparts[i].split("=");

				if (tagreqest.length >= 2) {
					if (tagreqest[1].length() > 0) {
						String[] tagparts = tagreqest[1].split(",");

						if (tagparts.length > 0) {
							StringBuilder builder = new StringBuilder();

							builder.append("(");
							builder.append(" tags like '%");
							builder.append(",");
							builder.append(tagparts[0].replace("'", "''"));
							builder.append(",%'");
							for (int j = 1; j < tagparts.length; j++) {
								builder.append(" ");
								builder.append(jointmode);
								builder.append(" tags like '%");
								builder.append(",");
								builder.append(tagparts[j].replace("'", "''"));
								builder.append(",%'");
							}
							builder.append(")");

							othercondition = builder.toString();
						}
					}
				}
			}
		}

		// The tag clause is run against target-file records and replaced by a fileid in(...) list,
		// which is what the abstract queries and the live-checker filters test. No matching files
		// gives fileid in(''), so only an empty file id could match.
		if (othercondition.contains("tags")) {
			ArrayList<String> fileids = getFileID(othercondition);

			StringBuilder builder = new StringBuilder();
			if (fileids.size() > 0) {
				builder.append(" fileid in(");
				Iterator<String> fiter = fileids.iterator();
				builder.append("'");
				builder.append(fiter.next());
				builder.append("'");

				while (fiter.hasNext()) {
					builder.append(",'");
					builder.append(fiter.next());
					builder.append("'");
				}

				builder.append(")");
			} else {
				builder.append(" fileid in('')");
			}

			othercondition = builder.toString();
		}

		if (idlist != null) {
			resstr.append(getAbstractById(idlist));
		} else if (account != null) {
			resstr.append(getAbstractByAccount(account, othercondition));
		} else {
			resstr.append(getAbstractByIPAddress(clientIp,
					othercondition));
		}

		// activerequest is (countActiveChecker() + 1) / 2 in integer arithmetic; e.g. 3 gives 2, 4
		// gives 2, and 0 gives 0.
		resstr.append("<activerequest value=\"");
		resstr.append(
				(DocCheckerServerManager
						.countActiveChecker() + 1) / 2);
		resstr.append("\"/>");

		resstr.append("</checkStatus>");

		return resstr.toString();
	}

	
	/**
	 * 登録文書に付けられたタグの一覧を取得する.
	 * <p>
	 * 上位システムから受けた要求パケットの内容に従い、同一IPアドレスのマシン、または
	 * 同一アカウントから登録された文書に付けられたタグの一覧を返却する。
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return タグ一覧を表すXML文字列
	 */
	private String getDocumentTags(String requestpart) {
		// Lists distinct tags from target-file records registered by the requesting account, or by
		// the client's IP when no account value is given.
		StringBuilder resstr = new StringBuilder();

		resstr.append("<documentTags>");

		String clientIp = client_.getInetAddress().getHostAddress();

		String[] reqparts = requestpart.split("&");
		String account = null;
		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("requestaccount")) {
				int pos = reqparts[i].lastIndexOf("=");
				// An item ending in '=' has no value and leaves account null.
				if (pos < reqparts[i].length() - 1) {
					account = reqparts[i].substring(pos + 1);
				}
				break;
			}
		}

		StringBuilder condstr = new StringBuilder();
		if (account != null) {
			condstr.append("clientaccount");
			condstr.append("='");
			condstr.append(account.replace("'", "''"));
			condstr.append("'");
		} else {
			condstr.append("clientip");
			condstr.append("='");
			condstr.append(clientIp);
			condstr.append("'");
		}

		ArrayList<String> findtags = new ArrayList<String>();

		TargetfileReaderWriter reader = new TargetfileReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			ArrayList<EntryFileInfo> infolist = reader.search(condstr
					.toString());

			Iterator<EntryFileInfo> iiter = infolist.iterator();
			while (iiter.hasNext()) {
				EntryFileInfo nowinfo = iiter.next();

				String nowtag = nowinfo.getTag();
				if (nowtag == null) {
					continue;
				}

				// Each record's tag string is split on commas and trimmed; a tag is emitted the
				// first time it is seen, so the output keeps first-appearance order without
				// duplicates.
				String[] tags = nowtag.split(",");
				for (int i = 0; i < tags.length; i++) {
					String newtag = tags[i].trim();
					if (!(findtags.contains(newtag))) {
						resstr.append("<tag>");
						resstr.append(StringUtility.escapeXMLString(newtag));
						resstr.append("</tag>");
						findtags.add(newtag);
					}
				}
			}

			reader.disconnect();
		} catch (Exception de) {
			// On failure a dberror element with -12 (SQL), -11 (no connection) or -16 (other) is
			// appended after any tags already written, still inside documentTags.
			resstr.append("<dberror code=\"");
			DebugLog.println("登録タグ一覧の取得失敗", true);
			if(de instanceof SQLException){
				resstr.append("-12\"");
				DebugLog.println(((SQLException)de).getSQLState() + ":ErrCode["
						+ ((SQLException)de).getErrorCode() + "]", de);
			}else{
				if (de instanceof UnconnectedException) {
					resstr.append("-11\"");
				}else{
					resstr.append("-16\"");
				}
				DebugLog.println("", de);
			}
			
			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
			resstr.append("/>");
		}

		resstr.append("</documentTags>");

		return resstr.toString();
	}

	/**
	 * 登録文書に付けられたタグを変更する.
	 * <p>
	 * タグの変更対象文書および、変更後のタグ内容が要求パケットに含まれているので、
	 * その内容に即したタグの変更を行う。
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return 処理結果を表す文字列
	 */
	private String changeDocumentTags(String requestpart) {
		// Replies success, "" when no requestid value is present, or false followed by -14 (SQL),
		// -11 (no connection) or -16 (other).
		String result = "success";

		String clientIp = client_.getInetAddress().getHostAddress();

		String[] reqparts = requestpart.split("&");
		String account = null;
		String requestid = null;
		String tag = "";

		for (int i = 0; i < reqparts.length; i++) {
			// The requestid item carries the file id of the target-file record; the tag key is
			// matched together with its '=' so a key that merely starts with tag is not taken.
			if (reqparts[i].startsWith("requestid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
			} else if (reqparts[i].startsWith("tag=")) {
				tag = reqparts[i].substring("tag=".length());
			}
		}

		if (requestid == null) {
			return "";
		}

		ArrayList<String> findtags = new ArrayList<String>();

		TargetfileReaderWriter reader = new TargetfileReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			// The new tag string is stored wrapped in commas, e.g. tag=a,b is saved as ,a,b, which
			// is the form the ,tag, LIKE patterns in getAbstract search for.
			String changesql = "tags='," + tag.replace("'", "''") + ",'";
			String condition = "fileid='" + requestid.replace("'", "''") + "'";

			reader.changeValue(changesql, condition);

			reader.disconnect();
		} catch (Exception de) {
			DebugLog.println("タグ変更失敗", true);

			DebugLog.println(de.getMessage());

			if (de instanceof SQLException) {
				result = "false-14";
				
				DebugLog.println(((SQLException)de).getSQLState() + ":ErrCode["
						+ ((SQLException)de).getErrorCode() + "]");				

			} else if (de instanceof UnconnectedException) {
				result = "false-11";
			} else {
				result = "false-16";
			}

			DebugLog.println("  文書ID[" + requestid + "], tag[" + tag + "]", de);
			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;
	}

	/**
	 * 登録文書の情報を取得する.
	 * <p>
	 * 文書IDをもとに、対応するエントリ文書の情報を取得し、その内容を上位システムに返却する。
	 * 取得・返却する情報は以下の通り。
	 * <ul>
	 * <li>文書ID</li>
	 * <li>登録（元の）ファイルパス</li>
	 * <li>ファイルに付けられたタグ</li>
	 * <li>抽出文字列と元ファイルの対応表</li>
	 * </ul>
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return 取得したエントリ文書の情報を表す文字列
	 */
	private String getEntryFileInfo(String requestpart) {
		// Replies fail when no fileid value is given or no record exists for it.
		StringBuilder resstr = new StringBuilder();

		String[] reqparts = requestpart.split("&");
		String fileid = null;

		EntryFileInfo findinfo = null;
		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("fileid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					fileid = reqparts[i].substring(pos + 1);
				}
				break;
			}
		}

		if(fileid == null){
			return "fail";
		}

		ArrayList<String> findtags = new ArrayList<String>();

		TargetfileReaderWriter reader = new TargetfileReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			findinfo = reader.load(fileid);
			
			reader.disconnect();

			if(findinfo == null){
				return "fail";
			}

		} catch (Exception de) {
			// If load succeeded but disconnect threw, findinfo is set, so the reply holds the
			// dberror element followed by the entry info; if load itself failed only the dberror
			// element is returned.
			resstr.append("<dberror code=\"");
			DebugLog.println("登録文書リスト取得失敗", true);
			
			if(de instanceof SQLException){
				DebugLog.println(((SQLException)de).getSQLState() + ":ErrCode["
						+ ((SQLException)de).getErrorCode() + "]", de);
				resstr.append("-12\"");
			}else{
				if (de instanceof UnconnectedException) {
					resstr.append("-11\"");
				}else{
					resstr.append("-16\"");
				}
				DebugLog.println("", de);
			}
			
			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
			
			resstr.append("/>");

			if (findinfo == null) {
				return resstr.toString();
			}
		}

		// The original path and tag are XML-escaped; the mapping table is inserted as produced by
		// its toXML.
		resstr.append("<entryFileInfo");
		resstr.append(" id=\"");
		resstr.append(findinfo.getId());
		resstr.append("\">");
		resstr.append("<originalpath>");
		resstr.append(StringUtility.escapeXMLString(findinfo.getOriginalFilePath()));
		resstr.append("</originalpath>");
		resstr.append("<tag>");
		resstr.append(StringUtility.escapeXMLString(
				findinfo.getTag()));
		resstr.append("</tag>");
		resstr.append("<mappinginfo>");
		resstr.append(findinfo.getLocationMap().toXML());
		resstr.append("</mappinginfo>");
		resstr.append("</entryFileInfo>");

		return resstr.toString();
	}

	/**
	 * セットアップパラメータの取得
	 * <p>
	 * セットアップ設定済みのパラメータを取得する。
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return パラメータ一覧を表す文字列
	 */
	private String getSetupParameters(String requestpart) {
		// Reports the two character-count standards held by DocCheckerServerManager as attributes
		// of one charNumStandard element inside setupParameters.
		StringBuilder resstr = new StringBuilder();

		resstr.append("<setupParameters>");

		int wordCharNums = DocCheckerServerManager
				.getMSWordCharnumStandard();
		int excelCharNums = DocCheckerServerManager
				.getExcelCharnumStandard();

		resstr.append("<charNumStandard ");
		resstr.append("mswordCharnumStandard");
		resstr.append("=\"");
		resstr.append(wordCharNums);
		resstr.append("\"");
		resstr.append(" ");
		resstr.append("excelCharnumStandard");
		resstr.append("=\"");
		resstr.append(excelCharNums);
		resstr.append("\"");
		resstr.append("/>");

		resstr.append("</setupParameters>");

		return resstr.toString();
	}

	/**
	 * 指標-検査項目関連づけ情報の設定.
	 * <p>
	 * 上位システムから受け取った指標・検査項目の関連づけ設定を解析し、DBに記録する。
	 * 
	 * @param requestpart
	 *            上位システムからの要求情報
	 * @return 処理結果（成功、失敗）
	 */
	private String setIndexCheckparamMap(String requestpart) {
		String[] reqparts = requestpart.split("&");
		String mapinfo = null;
		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("mapinfo")) {
				// indexOf takes the first '=', so '=' characters inside the XML value stay part of
				// mapinfo; an item with no value leaves mapinfo null and the reply is empty.
				int pos = reqparts[i].indexOf("=");
				if (pos < reqparts[i].length() - 1) {
					mapinfo = reqparts[i].substring(pos + 1);
				}
			}
		}

		if (mapinfo == null) {
			return "";
		}

		/*
		 * 受け取った情報を解析する。
		 * 
		 */
		String result = "false";
		HashMap<Integer, String> newmapinfo = null;

		StringReader sreader = new StringReader(mapinfo);
		try {
			// Parsing uses the same entity-restricted SAX setup as startCheck; ServerHandler turns
			// the XML into a map from index number to parameter string.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 外部エンティティの読み込みを無効化する。
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();

			InputSource source = new InputSource(sreader);

			ServerHandler serverHandler = new ServerHandler();
			xmlreader.setContentHandler(serverHandler);
			xmlreader.setErrorHandler(serverHandler);
			xmlreader.setDTDHandler(serverHandler);
			xmlreader.setEntityResolver(serverHandler);

			xmlreader.parse(source);

			newmapinfo = serverHandler.getIndexCheckParamMap();
		} catch (SAXException se) {
			DebugLog.println("指標-検査項目関連付け設定記録失敗", true);

			DebugLog.println("クライアントから送られてきたデータが破損している可能性が有ります", se);

			// Any parse failure is answered false-16 and nothing is written to the database.
			return result + "-16";
		} catch (Exception e) {
			DebugLog.println("指標-検査項目関連付け設定記録失敗", true);
			DebugLog.println("クライアントから送られてきたデータが破損している可能性が有ります", e);
			return result + "-16";
		}

		/*
		 * 変更した情報をDBに反映する。
		 * 
		 */
		IndexAndCheckParamMapperReaderWriter writer = new IndexAndCheckParamMapperReaderWriter();
		// Write failures append -13 (SQL), -11 (no connection) or -16 (other) to "false".
		try {
			writer.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			writer.connect(connector);
			writer.save(newmapinfo);
			writer.disconnect();
		} catch (Exception e) {
			DebugLog.println("指標-検査項目関連付け設定記録失敗", true);

			if (e instanceof SQLException) {
				DebugLog.println(((SQLException) e).getSQLState() + ":ErrCode["
						+ ((SQLException) e).getErrorCode() + "]", e);

				result = result + "-13";
			} else {
				if (e instanceof UnconnectedException) {
					result = result + "-11";
				} else {
					result = result + "-16";
				}

				DebugLog.println("", e);
			}
			try {
				writer.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;
	}

	/**
	 * 指標-検査項目関連づけ設定の取得.
	 * <p>
	 * DBに記録された指標インデックス-検査項目の対応表を取得する。
	 * DBに記録がない場合は、デフォルトの対応表を返す。
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return 対応表を表すXML文字列
	 */
	private String getIndexCheckparamMap(String requestpart) {
		// Returns indexCheckParamMap with one indexinfo element per index; a missing or empty
		// database map is replaced by the defaults, whose ids are their array positions.
		StringBuilder builder = new StringBuilder();

		builder.append("<indexCheckParamMap>");

		try {
			/*
			 * DBから値の取得
			 * 
			 */
			IndexAndCheckParamMapperReaderWriter reader = new IndexAndCheckParamMapperReaderWriter();

			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);
			HashMap<Integer, String> dbval = reader.load();
			reader.disconnect();

			if (dbval == null || dbval.size() == 0) {
				/*
				 * データとして存在しなければ、デフォルトのデータを設定する。
				 * 
				 */
				String[] result = DocCheckerServerManager
						.getDefaultIndexCheckparamMap();

				// Example: a default array of three strings produces ids 0, 1 and 2 in that order.
				for (int i = 0; i < result.length; i++) {
					builder.append("<indexinfo id=\"");
					builder.append(i);
					builder.append("\"");
					builder.append(" paraminfo=\"");
					builder.append(result[i]);
					builder.append("\"");
					builder.append("/>");
				}

			} else {
				// Database entries come out in HashMap key order, which is not guaranteed to be
				// ascending.
				Iterator<Integer> keyiter = dbval.keySet().iterator();
				while (keyiter.hasNext()) {
					Integer nowkey = keyiter.next();
					String nowval = dbval.get(nowkey);

					builder.append("<indexinfo id=\"");
					builder.append(nowkey.intValue());
					builder.append("\"");
					builder.append(" paraminfo=\"");
					builder.append(nowval);
					builder.append("\"");
					builder.append("/>");
				}
			}

		} catch (Exception de) {
			// Errors append a dberror element with -12 (SQL), -11 (no connection) or -16 (other)
			// after any indexinfo already written.
			builder.append("<dberror code=\"");

			DebugLog.println("指標-検査項目関連付け設定取得失敗", true);

			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]", de);

				builder.append("-12\"");
			} else {
				if (de instanceof UnconnectedException) {
					builder.append("-11\"");
				} else {
					builder.append("-16\"");
				}

				DebugLog.println("", de);
			}
			builder.append("/>");
		}

		builder.append("</indexCheckParamMap>");

		return builder.toString();
	}

	/**
	 * リクエストIDに基づく、文書のチェック状態情報の取得.
	 * <p>
	 * 実行中スレッド、またはDBから各リクエストの処理状態、進捗、
	 * チェック対象文書情報を取得する。
	 * 
	 * @param idlist
	 *            リクエストIDリスト
	 * @return 各リクエストIDに対する処理状態を表すXML文字列
	 */
	private String getAbstractById(String[] idlist) {
		// Ids still held by the manager are answered from the live checker; the rest are quoted,
		// with single quotes doubled, into a comma-separated list for one checkid in (...) query.
		StringBuilder resstr = new StringBuilder();

		/*
		 * スレッドの実行リストから結果を取得する。
		 */
		StringBuilder restidsbuilder = new StringBuilder();
		String joinkey = "";
		for (int i = 0; i < idlist.length; i++) {
			DocumentChecker checker = DocCheckerServerManager
					.getChecker(idlist[i]);
			if (checker == null) {
				restidsbuilder.append(joinkey);
				restidsbuilder.append("'");
				restidsbuilder.append(idlist[i].replace("'", "''"));
				restidsbuilder.append("'");

				joinkey = ",";
			} else {
				resstr.append(makeCheckAbstract(idlist[i], checker));
			}
		}
		String restids = restidsbuilder.toString();
		/*
		 * 上記以外のデータをDBから取得する。
		 */
		if (restids.length() > 0) {
			StringBuilder condstr = new StringBuilder();
			condstr.append("checkid");
			condstr.append(" in (");
			condstr.append(restids);
			condstr.append(")");

			CheckResultReaderWriter reader = new CheckResultReaderWriter();
			try {
				reader.setParameters(DocCheckerServerManager
						.getDBParameters());
				PostgreSQLConnector connector = new PostgreSQLConnector();
				reader.connect(connector);

				ArrayList<CheckResult> reslist = reader
						.getAbstracts(condstr.toString());

				Iterator<CheckResult> riter = reslist.iterator();
				while (riter.hasNext()) {
					CheckResult nowres = riter.next();
					// Rows found in the database are reported as finish with progress 100.
					resstr.append("<checkabstract requestid=\"");
					resstr.append(nowres.getId());
					resstr.append("\"");
					resstr.append(" status=\"");
					resstr.append("finish");
					resstr.append("\"");
					resstr.append(" progress=\"100\"");
					resstr.append(">");

					resstr.append("<targetfile path=\"");
					resstr.append(StringUtility.escapeXMLString(
							nowres.getClientFilePath()));
					resstr.append("\"/>");

					/*
					 * チェック状態概略
					 */
					resstr.append(nowres.getAbstractXML());

					resstr.append("</checkabstract>");

					// Each id found is cut out of restids so only ids without a result remain.
					// Example: restids 'b','c' with b found becomes ,'c', which the split below
					// turns into an empty piece and the piece for c.
					restids = restids.replace("'" + nowres.getId().replace("'", "''") + "'", "");
				}

				reader.disconnect();

			} catch (Exception de) {
				// A database failure adds one dberror element and leaves every queried id in
				// restids, so they are all listed as precheck afterwards.
				if (de instanceof SQLException) {
					resstr.append("<dberror code=\"-12\"/>");
				} else if (de instanceof UnconnectedException) {
					resstr.append("<dberror code=\"-11\"/>");
				} else {
					resstr.append("<dberror code=\"-16\"/>");
				}
			}
		}

		/*
		 * まだチェック前の状態のものを追加する。
		 */
		String[] nocheckids = restids.split(",");

		// Empty pieces left by removed ids are skipped; each remaining piece is reported as
		// precheck with progress 0.
		for (int i = 0; i < nocheckids.length; i++) {
			if (nocheckids[i].length() == 0) {
				continue;
			}

			resstr.append("<checkabstract requestid=\"");
			resstr.append(nocheckids[i]);
			resstr.append("\"");
			resstr.append(" status=\"");
			resstr.append("precheck");
			resstr.append("\"");
			resstr.append(" progress=\"0\">");

			resstr.append("</checkabstract>");
		}

		return resstr.toString();
	}

	/**
	 * チェック状態概略XMLの生成.
	 * 
	 * @param requestid
	 *            リクエストID
	 * @param checker
	 *            チェック処理スレッド
	 * @return 指定状態に基づくXML断片
	 */
	private String makeCheckAbstract(String requestid,
			DocumentChecker checker) {
		StringBuilder resstr = new StringBuilder();

		System.out.println(" getAbstract() makeCheckAbst requst from  ["
				+ checker.getProgress() + "]");

		resstr.append("<checkabstract requestid=\"");
		resstr.append(requestid);
		resstr.append("\"");
		resstr.append(" status=\"");
		// Status is checcking while the thread runs; a finished checker counts as finish only if
		// its result's ambiguous ratio is positive, otherwise it is reported as precheck.
		if (checker.isActive()) {
			resstr.append("checcking");
		} else if (checker.getResult().getAmbiguouseRatio() > 0) {
			resstr.append("finish");
		} else {
			resstr.append("precheck");
		}

		resstr.append("\"");
		resstr.append(" progress=\"");
		resstr.append(checker.getProgress());
		resstr.append("\">");

		resstr.append("<targetfile path=\"");
		resstr.append(StringUtility.escapeXMLString(
				checker.getClientFilePath()));
		resstr.append("\" fileid=\"");
		resstr.append(checker.getBaseFileId());
		resstr.append("\" tag=\"");
		resstr.append(StringUtility.escapeXMLString(checker.getBaseFileTag()));
		resstr.append("\"/>");

		/*
		 * チェック状態概略
		 */
		resstr.append(checker.getResult().getAbstractXML());

		resstr.append("</checkabstract>");

		return resstr.toString();
	}

	/**
	 * ユーザーアカウントに基づくチェック状態概略取得処理.
	 * 
	 * @param account
	 *            ユーザーアカウント
	 * @param condition
	 *            付加条件
	 * @return リクエスト単位の状態を表すXML文字列
	 */
	private String getAbstractByAccount(String account, String condition) {
		// Live checkers registered for this account come first; their base file ids go into
		// entrylist so getCheckAbstractFromDB skips database rows for the same files.
		StringBuilder resstr = new StringBuilder();

		/*
		 * スレッドの実行リストから結果を取得する。
		 */
		StringBuilder restidsbuilder = new StringBuilder();
		String joinkey = "";
		ArrayList<String> entrylist = new ArrayList<String>();
		HashMap<String, DocumentChecker> checkers = DocCheckerServerManager
				.getCheckers();
		if (checkers != null) {
			Iterator<String> keyiter = checkers.keySet().iterator();
			while (keyiter.hasNext()) {
				String nowkey = keyiter.next();
				DocumentChecker checker = checkers
						.get(nowkey);
				CheckRequest requestinfo = DocCheckerServerManager
						.getClientInfo(nowkey);
				if (requestinfo != null) {
					if (requestinfo.getAccount().equals(account)) {
						// 条件指定がある場合、条件に合わないものは除外する。
						String fileid = checker.getBaseFileId();
						// With a condition, which is the fileid in(...) list built by getAbstract,
						// a live checker is kept only if its file id occurs in that text.
						if (condition != null && condition.length() > 0 && (fileid == null || !condition.contains(fileid))) {
							continue;
						}
						entrylist.add(checker.getBaseFileId());
						resstr.append(
								makeCheckAbstract(nowkey, checker));
					}
				}
			}
		}

		// The database lookup uses the same account plus the extra condition when present, and is
		// limited to permanently saved results.
		StringBuilder condstr = new StringBuilder();
		condstr.append("clientaccount");
		condstr.append("='");
		condstr.append(account.replace("'", "''"));
		condstr.append("'");
		if (condition != null) {
			if (condition.length() > 0) {
				condstr.append(" AND ");
				condstr.append(condition);
			}
		}

		resstr.append(getCheckAbstractFromDB(condstr.toString(),
				CheckResult.SAVE_MODE_PERMANENT, entrylist));

		return resstr.toString();
	}

	/**
	 * DBから検索条件に対応した状態概略XMLを生成.
	 * 
	 * @param condition
	 *            レコード検索条件
	 * @param savemode
	 *            保存モード
	 * @param findids
	 *            既に取得済みの情報リスト
	 * @return 指定条件に対応する状態概略のXML
	 */
	private String getCheckAbstractFromDB(String condition, int savemode,
			ArrayList<String> findids) {
		// Works in three steps sharing findids: load target-file records for the condition, report
		// stored results whose file id is not yet in findids as finish, then report the remaining
		// target-file records as precheck. File ids the caller placed in findids from live
		// checkers therefore suppress both kinds of database entry.
		StringBuilder resstr = new StringBuilder();

		ArrayList<EntryFileInfo> fileinfolist = new ArrayList<EntryFileInfo>();

		try {
			TargetfileReaderWriter reader = new TargetfileReaderWriter();
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			// A failure here is ignored and leaves the file list empty, so result entries get no
			// tag or file id and no precheck entries are produced.
			fileinfolist = reader.search(condition);

			reader.disconnect();
		} catch (Exception de) {

		}

		// The save-flag filter is appended with no space before AND, e.g. clientaccount='u1'
		// becomes clientaccount='u1'AND saveflag=1; any other mode adds no filter.
		switch (savemode) {
		case CheckResult.SAVE_MODE_PERMANENT:
			condition = condition + "AND saveflag=1";
			break;
		case CheckResult.SAVE_MODE_TEMPORARY:
			condition = condition + "AND saveflag=0";
			break;
		default:
		}

		try {
			CheckResultReaderWriter reader = new CheckResultReaderWriter();
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			ArrayList<CheckResult> reslist = reader
					.getAbstracts(condition.toString());

			Iterator<CheckResult> riter = reslist.iterator();
			while (riter.hasNext()) {
				CheckResult nowres = riter.next();
				// The first result row per check file wins; later rows for the same file are
				// skipped.
				if (findids.contains(nowres.getCheckFileId())) {
					continue;
				}

				findids.add(nowres.getCheckFileId());
				resstr.append("<checkabstract requestid=\"");
				resstr.append(nowres.getId());
				resstr.append("\"");
				resstr.append(" status=\"");
				resstr.append("finish");
				resstr.append("\"");
				resstr.append(" progress=\"100\"");
				resstr.append(">");

				resstr.append("<targetfile path=\"");
				resstr.append(StringUtility.escapeXMLString(
						nowres.getClientFilePath()));

				// Tag and file id are added only when the file's record was loaded in the first
				// step.
				EntryFileInfo fileinfo = getEntryFileInfo(
						nowres.getCheckFileId(), fileinfolist);
				if (fileinfo != null) {
					resstr.append("\" tag=\"");
					resstr.append(StringUtility.escapeXMLString(
							fileinfo.getTag()));
					resstr.append("\" fileid=\"");
					resstr.append(fileinfo.getId());
				}
				resstr.append("\"/>");

				/*
				 * チェック状態概略
				 */
				resstr.append(nowres.getAbstractXML());

				resstr.append("</checkabstract>");
			}

			reader.disconnect();
		} catch (Exception de) {
			if (de instanceof SQLException) {
				resstr.append("<dberror code=\"-12\"/>");
			} else if (de instanceof UnconnectedException) {
				resstr.append("<dberror code=\"-11\"/>");
			} else {
				resstr.append("<dberror code=\"-16\"/>");
			}

			String errmsg = "DB Access Error ."
					+ DebugLog.makeLoggedExceptionInfo(de);
			DebugLog.println(errmsg, true);
		}

		/*
		 * まだチェック前の状態のものを追加する。
		 */
		try {

			Iterator<EntryFileInfo> iiter = fileinfolist.iterator();
			while (iiter.hasNext()) {
				EntryFileInfo nowinfo = iiter.next();

				// Target-file records with neither a live checker nor a stored result are listed
				// as precheck with an empty requestid and progress 0.
				if (findids.contains(nowinfo.getId())) {
					continue;
				}

				resstr.append("<checkabstract requestid=\"");
				resstr.append("\"");
				resstr.append(" status=\"");
				resstr.append("precheck");
				resstr.append("\"");
				resstr.append(" progress=\"0\">");

				resstr.append("<targetfile path=\"");
				resstr.append(StringUtility.escapeXMLString(nowinfo
						.getOriginalFilePath()));
				resstr.append("\" fileid=\"");
				resstr.append(nowinfo.getId());
				resstr.append("\" tag=\"");
				resstr.append(StringUtility.escapeXMLString(nowinfo.getTag()));
				resstr.append("\"/>");

				resstr.append("</checkabstract>");

			}

		} catch (Exception de) {
			String errmsg = "Fail checkStart."
					+ DebugLog.makeLoggedExceptionInfo(de);
			DebugLog.println(errmsg, true);

			if (de instanceof SQLException) {
				resstr.append("<dberror code=\"-12\"/>");
			} else if (de instanceof UnconnectedException) {
				resstr.append("<dberror code=\"-11\"/>");
			} else {
				resstr.append("<dberror code=\"-16\"/>");
			}
		}

		return resstr.toString();
	}

	/**
	 * リストからIDに対応するエントリファイル情報を取得.
	 * 
	 * @param fileid
	 *            ファイルID
	 * @param fileinfolist
	 *            エントリファイル情報リスト
	 * @return IDに対応するエントリファイルの情報
	 */
	private EntryFileInfo getEntryFileInfo(String fileid,
			ArrayList<EntryFileInfo> fileinfolist) {
		// Linear search returning the first record whose id equals fileid, or null when none does.
		EntryFileInfo result = null;

		Iterator<EntryFileInfo> fiter = fileinfolist.iterator();
		while (fiter.hasNext()) {
			EntryFileInfo nowinfo = fiter.next();

			if (nowinfo.getId().equals(fileid)) {
				result = nowinfo;
				break;
			}

		}

		return result;
	}

	/**
	 * クライアントの接続アドレスに基づく、処理状態取得.
	 * <p>
	 * 稼動中スレッド、およびDBに記録されたチェック履歴から、指定されたIPアドレスに対応した 処理状況を取得する。
	 * 
	 * @param ipaddress
	 *            クライアントの接続アドレス
	 * @param condition
	 *            付加条件
	 * @return チェック結果状態概略を表すXML文字列
	 */
	private String getAbstractByIPAddress(String ipaddress, String condition) {
		// Works like getAbstractByAccount but matches live checkers by the IP stored at request
		// time, and also skips a second live checker for a file already listed; which one is
		// listed depends on HashMap order.
		StringBuilder resstr = new StringBuilder();

		/*
		 * スレッドの実行リストから結果を取得する。
		 */
		StringBuilder restidsbuilder = new StringBuilder();
		String joinkey = "";

		ArrayList<String> findids = new ArrayList<String>();
		HashMap<String, DocumentChecker> checkers = DocCheckerServerManager
				.getCheckers();
		if (checkers != null) {
			Iterator<String> keyiter = checkers.keySet().iterator();
			while (keyiter.hasNext()) {
				String nowkey = keyiter.next();
				DocumentChecker checker = checkers
						.get(nowkey);
				CheckRequest requestinfo = DocCheckerServerManager
						.getClientInfo(nowkey);
				if (requestinfo != null) {
					if (requestinfo.getIPAddress().equals(ipaddress)) {
						String fileid = checker.getBaseFileId();

						// condition must be non-null here, and getAbstract always passes at least
						// an empty string; with a condition, checkers without a file id are
						// excluded.
						if(condition.length() > 0){
							/*
							 * 条件指定がある場合、条件に合わないものは除外する。
							 */
							if(fileid == null || fileid.length() == 0){
								continue;
							}
							
							if(!(condition.contains(fileid))){
								continue;
							}
						}
						
						if(findids.contains(checker.getBaseFileId())){
							continue;
						}

						findids.add(checker.getBaseFileId());
						resstr.append(makeCheckAbstract(nowkey,
								checker));
					}
				}
			}
		}

		// Database rows are matched on clientip plus the optional condition, limited to
		// permanently saved results.
		StringBuilder condstr = new StringBuilder();
		condstr.append("clientip");
		condstr.append("='");
		condstr.append(ipaddress);
		condstr.append("'");

		if (condition != null && condition.length() > 0) {
			// 付加条件がある場合、その条件に一致するもののみを抽出する。
			condstr.append(" AND ");
			condstr.append(condition);
		}

		resstr.append(getCheckAbstractFromDB(condstr.toString(),
				CheckResult.SAVE_MODE_PERMANENT, findids));
		return resstr.toString();
	}

	/**
	 * リクエスト情報からユーザーアカウント情報を取得.
	 * 
	 * @param requestpart
	 *            要求パケットの内容
	 * @return 要求パケットに含まれるユーザアカウント
	 */
	private String getUserAccount(String requestpart) {
		// Splits on ',' rather than '&' and returns the text between the first and second '=' of
		// the first comma-separated item starting with account; e.g. an item account=u1 gives u1,
		// and no such item gives "".
		String result = "";

		String[] items = requestpart.split(",");

		for (int i = 0; i < items.length; i++) {
			if (items[i].startsWith(REQUEST_INFO_ACCOUNT)) {
				String[] parts = items[i].split("=");
				if (parts.length >= 2) {
					result = parts[1];
				}
				break;
			}
		}

		return result;
	}

	/**
	 * リクエスト情報からチェック対象ファイルの名称を取得.
	 * 
	 * @param basedata
	 *            要求パケットの内容
	 * @return チェック対象のファイル名
	 */
	private String getClientFilename(String basedata) {
		// Returns the value of the first '&'-separated filename= item, or null if there is none or
		// it has no value.
		String result = null;

		String[] items = basedata.split("&");

		for (int i = 0; i < items.length; i++) {
			if (items[i].startsWith("filename=")) {
				String[] parts = items[i].split("=");
				if (parts.length >= 2) {
					result = parts[1];
				}
				break;
			}
		}

		return result;
	}

	/**
	 * チェック対象文書情報をDBに記録する.
	 * 
	 * @param id
	 *            一意ID
	 * @param userinfo
	 *            チェックリクエスト情報
	 * @param clientfilepath
	 *            クライアント端末上のファイルパス
	 * @param tags
	 *            ファイルの付属情報
	 * @param origfile
	 *            元ファイル
	 * @param extractfile
	 *            抽出文言ファイル
	 * @param mapinfo
	 *            元ファイルと抽出結果の対応表
	 * @return エラー情報のXML（エラー発生時のみ）
	 */
	private String writeTargetFileInfoToDB(String id,
			CheckRequest userinfo, String clientfilepath, String tags,
			File origfile, File extractfile, LocationMappingTable mapinfo) {
		// Returns null on success, otherwise a dberror element carrying -13 (SQL), -11 (no
		// connection) or -16 (other), which run appends to its reply.
		String result = null;

		try {
			TargetfileReaderWriter writer = new TargetfileReaderWriter();
			writer.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			writer.connect(connector);

			// clientfilepath is the name the client sent; the two file paths stored with it are
			// absolute server-side paths.
			writer.saveNew(id, clientfilepath, tags,
					origfile.getAbsolutePath(), extractfile.getAbsolutePath(),
					userinfo.getIPAddress(), userinfo.getAccount(), mapinfo);

			writer.disconnect();
		} catch (Exception de) {
			result = "-16";
			DebugLog.println("検査対象文書登録失敗[DB書き込みエラー]", true);

			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");

				result = "-13";
			} else {
				if (de instanceof UnconnectedException) {
					result = "-11";
				}
			}

			DebugLog.println("    受付番号[" + id + "]");

			DebugLog.println("    対象文書[" + clientfilepath + "]");
			DebugLog.println("    ファイルタグ[" + tags + "]", de);

			StringBuilder builder = new StringBuilder();
			builder.append("<dberror code=\"");
			builder.append(result);
			builder.append("\"/>");

			result = builder.toString();
		}

		return result;
	}

	/**
	 * 検索条件に対応したファイルIDの取得.
	 * 
	 * @param condition
	 *            検索条件
	 * @return 該当レコードのIDリスト
	 */
	private ArrayList<String> getFileID(String condition) {
		// Returns the ids of matching target-file records; on any failure the connection is closed
		// and the ids gathered so far are returned.
		ArrayList<String> result = new ArrayList<String>();

		TargetfileReaderWriter reader = null;
		try {
			reader = new TargetfileReaderWriter();
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			ArrayList<EntryFileInfo> getinfos = reader.search(condition);

			Iterator<EntryFileInfo> giter = getinfos.iterator();
			while (giter.hasNext()) {
				EntryFileInfo nowinfo = giter.next();
				result.add(nowinfo.getId());
			}

			reader.disconnect();
		} catch (Exception de) {
			if (reader != null) {
				try {
					reader.disconnect();
				} catch (Exception ce) {
				}
			}
		}
		return result;
	}

	/**
	 * 登録辞書リストの取得.
	 * 
	 * @param requestpart 要求パケット
	 * @return 辞書一覧のXML
	 */
	private String getDictionaryList(String requestpart){
		// Each dictionary becomes one element with id, escaped name, type and a locked flag of
		// true or false; database errors add a dberror element inside dictionaryList.
		StringBuilder resbuilder = new StringBuilder();
		resbuilder.append("<dictionaryList>");

		try {
			DictionaryReaderWriter reader = new DictionaryReaderWriter();

			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			ArrayList<DocCheckerDictionary> getlist = reader
					.getDictionaryList();

			Iterator<DocCheckerDictionary> diter = getlist.iterator();
			while (diter.hasNext()) {
				DocCheckerDictionary nowdict = diter.next();
				resbuilder.append("<dictionary");
				resbuilder.append(" id=\"");
				resbuilder.append(nowdict.getId());
				resbuilder.append("\"");

				resbuilder.append(" name=\"");
				resbuilder.append(StringUtility.escapeXMLString(nowdict.getName()));
				resbuilder.append("\"");

				resbuilder.append(" type=\"");
				resbuilder.append(nowdict.getType());
				resbuilder.append("\"");

				resbuilder.append(" locked=\"");
				if (nowdict.isLocked()) {
					resbuilder.append("true");
				} else {
					resbuilder.append("false");
				}
				resbuilder.append("\"");

				resbuilder.append("/>");
			}

			reader.disconnect();
		} catch (Exception de) {
			resbuilder.append("<dberror code=\"");
			DebugLog.println("辞書一覧取得失敗", true);
			if(de instanceof SQLException){
				resbuilder.append("-12\"");
				DebugLog.println(((SQLException)de).getSQLState() + ":ErrCode["
						+ ((SQLException)de).getErrorCode() + "]", de);
			}else{
				if (de instanceof UnconnectedException) {
					resbuilder.append("-11\"");
				}else{
					resbuilder.append("-16\"");
				}
				DebugLog.println("", de);
			}
			resbuilder.append("/>");
		}

		resbuilder.append("</dictionaryList>");

		return resbuilder.toString();
	}

	/**
	 * 辞書の取得.
	 * 
	 * @param requestpart
	 *            要求パケット
	 * @return 辞書のXML
	 */
	private String getDictionary(String requestpart){
		// dictid selects the dictionary and editflag=true asks for the edit lock at the same time;
		// a missing dictid value gives an empty reply.
		String[] reqparts = requestpart.split("&");

		String requestid = null;
		String editflag = "";

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
			}else if(reqparts[i].startsWith("editflag")){
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					editflag = reqparts[i].substring(pos + 1);
				}
			}
		}

		if (requestid == null) {
			return "";
		}

		String userip = client_.getInetAddress().getHostAddress();

		StringBuilder resbuilder = new StringBuilder();

		DictionaryReaderWriter reader = new DictionaryReaderWriter();

		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			// The client IP is passed to load, and the locked flag it returns is then adjusted:
			// when an unlocked dictionary is fetched for editing, the locked attribute sent back
			// is false if this client's lockDictionary call succeeded and true if it failed. An id
			// with no dictionary yields an empty reply.
			DocCheckerDictionary getdict = reader.load(requestid,userip);
			if(getdict != null){
				if(getdict.isLocked() == false){
					if(editflag.equals("true")){
						if(reader.lockDictionary(requestid,userip)){
							getdict.setLock(false);
						}else{
							getdict.setLock(true);
						}
					}
				}

				resbuilder.append(getdict.toXML());
			}

			reader.disconnect();
		}catch (Exception de) {
			DebugLog.println("辞書取得失敗", true);
			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");

				// Exceptions reply false-12 (SQL), false-11 (no connection) or false-16 (other)
				// instead of the dictionary XML.
				resbuilder.append("false-12");
			} else if (de instanceof UnconnectedException) {
				resbuilder.append("false-11");
			} else {
				resbuilder.append("false-16");
			}

			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return resbuilder.toString();
	}


	/**
	 * 辞書の追加、または更新.
	 * <p>
	 * 指定されたモードに応じて、リクエスト内に含まれる辞書情報を
	 * DBに書き込む。
	 * @param requestpart 上位システムからの要求パケット
	 * @return 処理結果情報
	 */
	private String setDictionary(String requestpart){
		// dictinfo is cut at the first '=' only, keeping '=' inside its XML; dictid and mode take
		// the text after the last '='. The mode value must be present: "new" adds a dictionary and
		// any other value updates one.
		String[] reqparts = requestpart.split("&");

		String requestid = null;
		String dictinfo = null;
		String mode = null;

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
			} else if (reqparts[i].startsWith("mode")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					mode = reqparts[i].substring(pos + 1);
				}
			} else if (reqparts[i].startsWith("dictinfo")) {
				int pos = reqparts[i].indexOf("=");
				if (pos < reqparts[i].length() - 1) {
					dictinfo = reqparts[i].substring(pos + 1);
				}
			}
		}

		if (dictinfo == null) {
			return "";
		}

		/*
		 * 受け取った情報を解析する。
		 * 
		 */
		String result = "";
		DocCheckerDictionary newdict = null;

		StringReader sreader = new StringReader(dictinfo);
		// Parse failures and a document that yields no dictionary are both answered with an empty
		// string.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 外部エンティティの読み込みを無効化する。
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();

			InputSource source = new InputSource(sreader);

			ServerHandler serverHandler = new ServerHandler();
			xmlreader.setContentHandler(serverHandler);
			xmlreader.setErrorHandler(serverHandler);
			xmlreader.setDTDHandler(serverHandler);
			xmlreader.setEntityResolver(serverHandler);

			xmlreader.parse(source);

			newdict = serverHandler.getDictionary();
		} catch (SAXException se) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("受信した辞書データの解析に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",
					se.getMessage()));

			DebugLog.println(msgbuilder.toString(),true);

			return "";
		} catch (Exception e) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("受信した辞書データの解析に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",
					e.getMessage()));

			DebugLog.println(msgbuilder.toString(),true);

			return "";
		}

		if (newdict == null) {
			return "";
		}

		String userip = client_.getInetAddress().getHostAddress();
		DictionaryReaderWriter writer = new DictionaryReaderWriter();
		try {
			/*
			 * 辞書情報をDBに反映する。
			 * 
			 */
			writer.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			writer.connect(connector);
			// saveNew returns the reply text itself, with null meaning failure; update reports
			// success as a boolean.
			if(mode.equals("new")){
				result = writer.saveNew(newdict, null, userip);
				if(result == null){
					result = "false-13";
					DebugLog.println("辞書追加失敗", true);
					DebugLog.println("    辞書ID[" + requestid + "]");
				}
			}else{
				if (writer.update(newdict)) {
					result = "true";
				} else {
					result = "false-14";
					DebugLog.println("辞書更新失敗", true);
					DebugLog.println("    辞書ID[" + requestid + "]");
				}
			}
			

			writer.disconnect();

			// Runs whenever no exception occurred, including when update returned false: a
			// KnpDictionary makes the manager refresh the analyzer dictionary by id.
			if (newdict instanceof KnpDictionary) {
				DocCheckerServerManager.updateAnalyzerDictionary(newdict.getId());
			}
		} catch (Exception de) {
			// Exception codes: -13 for SQL errors when adding, -14 when updating, -11 when
			// unconnected, -16 otherwise.
			result = "false-16";
			if(mode.equals("new")){
				DebugLog.println("辞書追加失敗", true);
			}else{
				DebugLog.println("辞書更新失敗", true);
			}
			if (de instanceof SQLException) {
				if(mode.equals("new")){
					result = "false-13";
				}else{
					result = "false-14";
				}
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");

			} else {
				if (de instanceof UnconnectedException) {
					result = "false-11";
				}
			}

			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				writer.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;
	}
	
	
	/**
	 * 辞書名の変更.
	 * 
	 * @param requestpart 要求パケット
	 * @return 処理結果
	 */
	private String renameDictionary(String requestpart){
		// Both dictid and newname need values, otherwise the reply is empty.
		String[] reqparts = requestpart.split("&");

		String requestid = null;
		String newname = null;

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
			}else if(reqparts[i].startsWith("newname")){
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					newname = reqparts[i].substring(pos + 1);
				}
			}
		}

		if (requestid == null) {
			return "";
		}

		if(newname == null){
			return "";
		}

		// Replies success, or false followed by -14 (SQL), -11 (no connection) or -16 (other).
		String result = "success";

		DictionaryReaderWriter reader = new DictionaryReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			reader.rename(requestid, newname);

			reader.disconnect();
		} catch (Exception de) {
			result = "false-16";
			DebugLog.println("辞書名変更失敗", true);
			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");

				result = "false-14";
			} else {
				if (de instanceof UnconnectedException) {
					result = "false-11";
				}
			}

			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;		
	}

	/**
	 * 辞書の編集権を取得.
	 * 
	 * @param requestpart 要求パケット
	 * @return 処理結果
	 */
	private String lockDictionary(String requestpart){
		// Only the first dictid item is read. The lock is requested for the client's IP address,
		// and the reply is true only when lockDictionary reports success; errors are logged and
		// answered false without a code.
		String[] reqparts = requestpart.split("&");

		String requestid = null;

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
				break;
			}
		}

		if (requestid == null) {
			return "";
		}

		String result = "false";
		String userip = client_.getInetAddress().getHostAddress();
		
		DictionaryReaderWriter reader = new DictionaryReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			if(reader.lockDictionary(requestid,userip)){
				result = "true";
			}

			reader.disconnect();
		} catch (Exception de) {
			DebugLog.println("辞書編集権取得失敗", true);
			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");
			}
			
			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;		
	}

	/**
	 * 辞書の編集権の解除
	 * 
	 * @param requestpart 要求パケット 
	 * @return 処理結果
	 */
	private String unlockDictionary(String requestpart){
		// Releases the lock by dictionary id alone, without the client's IP; the reply is true or
		// false as in lockDictionary.
		String[] reqparts = requestpart.split("&");
		String requestid = null;

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
				break;
			}
		}

		if (requestid == null) {
			return "";
		}

		String result = "false";

		DictionaryReaderWriter reader = new DictionaryReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			if(reader.unlock(requestid)){
				result = "true";
			}

			reader.disconnect();
		} catch (Exception de) {
			DebugLog.println("辞書編集権開放失敗", true);
			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");
			}
			
			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;		
	}

	/**
	 * 編集権の再取得.
	 * 
	 * @param requestpart 要求パケット
	 * @return 処理結果
	 */
	private String relockDictionary(String requestpart){
		// Re-acquires the lock for this client's IP; the reply is true or false, and errors are
		// answered false.
		String[] reqparts = requestpart.split("&");

		String requestid = null;

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
				break;
			}
		}

		if (requestid == null) {
			return "";
		}

		String result = "false";
		String userip = client_.getInetAddress().getHostAddress();

		DictionaryReaderWriter reader = new DictionaryReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			if(reader.relockDictionary(requestid,userip)){
				result = "true";
			}

			reader.disconnect();
		} catch (Exception de) {
			DebugLog.println("辞書編集権再取得失敗", true);
			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");
			}
			
			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;		
	}

	/**
	 * 辞書の削除
	 * 
	 * @param requestpart 要求パケット
	 * @return 処理結果
	 */
	private String removeDictionary(String requestpart){
		// Deletes the dictionary for the client's IP; success replies with the empty string,
		// failures with false-15 (SQL), false-11 (no connection) or false-16.
		String[] reqparts = requestpart.split("&");
		String requestid = null;

		for (int i = 0; i < reqparts.length; i++) {
			if (reqparts[i].startsWith("dictid")) {
				int pos = reqparts[i].lastIndexOf("=");
				if (pos < reqparts[i].length() - 1) {
					requestid = reqparts[i].substring(pos + 1);
				}
				break;
			}
		}

		if (requestid == null) {
			return "";
		}

		String userip = client_.getInetAddress().getHostAddress();
		String result = "";
		
		DictionaryReaderWriter reader = new DictionaryReaderWriter();
		try {
			/*
			 * 辞書指定がある場合、その辞書を対象にDBから削除する。
			 */
			reader.setParameters(DocCheckerServerManager
					.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);
			reader.remove(requestid,userip);

			reader.disconnect();
			
			// The id is queued with DBManager only after the database removal and disconnect both
			// returned without an exception.
			DBManager.getInstance().addDeleteDictionary(requestid);
		} catch (Exception de) {
			result = "false-16";
			DebugLog.println("辞書削除失敗", true);
			if (de instanceof SQLException) {
				DebugLog.println(((SQLException) de).getSQLState() + ":ErrCode["
						+ ((SQLException) de).getErrorCode() + "]");
				result = "false-15"; // レコード削除エラー
			} else {
				if (de instanceof UnconnectedException) {
					result = "false-11"; // DB接続失敗
				}
			}

			DebugLog.println("    辞書ID[" + requestid + "]", de);

			try {
				reader.disconnect();
			} catch (Exception de2) {
			}
		}

		return result;
	}

	/**
	 * シソーラス項目作成
	 * @param requestpart 要求パケットの内容
	 * @param basefile チェック対象ファイル
	 * @param passwd 暗号化されている場合のパスワード
	 * @return シソーラス処理の一意ID
	 */
	private String getMakePredicateItems(String requestpart,
			File basefile, String passwd) {
		// Thesaurus ids start with thesaurus, the prefix getProgress checks to route progress
		// queries to the PredicateItemMaker.
		String id = "thesaurus"
				+ DocCheckerServerManager
						.getRequestId(id_);

		// The maker is a shared singleton: mode, make mode and target are set on it for this
		// request before its thread starts, and setTargetFile returning false ends the request
		// with "false".
		PredicateItemMaker maker = PredicateItemMaker.getInstance();
		maker.setMode(PredicateItemMaker.FULLMODE);
		maker.setMakeMode(PredicateItemMaker.MAKE_SINGLEFILE);

		if (!(maker.setTargetFile(id, basefile, id_, true))) {
			return "false";
		}

		maker.setServerMode(false);
		maker.setBaseFilePassword(passwd);

		// The build runs on a new thread and the id is returned at once for progress polling.
		Thread t = new Thread(maker);
		t.start();

		return id;
	}

	/**
	 * 項目作成データを返却.
	 * 
	 * @param requestpart 要求パケットの内容
	 * @return 処理後に返却するメッセージ
	 */
	private String getPredicateItems(String requestpart) {
		// A request containing final gets the defined predicate-item file, otherwise the temporary
		// one.
		File savefile = DocCheckerServerManager
				.getPredicateItemDefinedTemporaryFile();
		if (requestpart.contains("final")) {
			savefile = DocCheckerServerManager
					.getPredicateItemDefinedFile();
		}

		StringBuilder retbuilder = new StringBuilder();

		// The reply mirrors the filename=...&filelen=... form that run parses on input, and
		// setting sendFile_ makes run send the file's Base64 content after this line. A missing
		// file is answered as filename=fail_extract&filelen=0 with no body.
		retbuilder.append("filename=");

		if (savefile.exists()) {
			retbuilder.append(savefile.getName());
			retbuilder.append("&filelen=");

			retbuilder.append(savefile.length());

			sendFile_ = savefile;

		} else {
			retbuilder.append("fail_extract");

			retbuilder.append("&filelen=0");
		}

		return retbuilder.toString();
	}

	/**
	 * 単語解析処理.
	 * @param requestpart 要求パケットの内容
	 * @return 処理後に返却するメッセージ
	 */
	private String wordParse(String requestpart){
		// The XML payload is everything after the first SendWordParse; ServerHandler extracts an
		// entry-file description, and ExtractWordParser's XML is wrapped in parseWordBaseFile.
		int pos = requestpart.indexOf(REQUEST_TYPE_WORDPARSE);
		String definepart = requestpart.substring(pos
				+ REQUEST_TYPE_WORDPARSE.length());

		String username = getUserAccount(requestpart);
		String fileid = "";

		StringBuilder retbuilder = new StringBuilder();

		StringReader sreader = new StringReader(definepart);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 外部エンティティの読み込みを無効化する。
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();

			InputSource source = new InputSource(sreader);

			ServerHandler serverHandler = new ServerHandler();
			xmlreader.setContentHandler(serverHandler);
			xmlreader.setErrorHandler(serverHandler);
			xmlreader.setDTDHandler(serverHandler);
			xmlreader.setEntityResolver(serverHandler);

			xmlreader.parse(source);

			// If ServerHandler reports an error nothing is appended and the reply is empty; a SAX
			// failure returns null, and any other exception returns what was built so far.
			if (serverHandler.getError() == null) {
				EntryFileInfo targetfileinfo = serverHandler.getEntryFileInfo();
				
				ExtractWordParser wparser = new ExtractWordParser(targetfileinfo);
				wparser.parse();
				
				retbuilder.append("<parseWordBaseFile>");
				retbuilder.append("<acceptid id=\"");
				retbuilder.append(fileid);
				retbuilder.append("\"/>");

				retbuilder.append(wparser.toXML());

				retbuilder.append("</parseWordBaseFile>");
			}
		} catch (SAXException se) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("文書の字句解析に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("    対象ファイルID[" + fileid + "]");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", se.getMessage()));
			
			DebugLog.println(msgbuilder.toString(),true);
			return null;
		} catch (Exception e) {
			DebugLog.println("文書の字句解析失敗", true);
			if(e instanceof SQLException){
				DebugLog.println(((SQLException)e).getSQLState() + ":ErrCode["
						+ ((SQLException)e).getErrorCode() + "]");				
			}
			DebugLog.println("    対象ファイルID[" + fileid + "]");
		}

		return retbuilder.toString();
	}

	/**
	 * 検索キーの単語解析.
	 * @param requestpart 要求パケットの内容
	 * @return 処理後に返却するメッセージ
	 */
	private String parseSearchKey(String requestpart){
		int pos = requestpart.indexOf(REQUEST_TYPE_SEARCHKEYPARSE);
		String definepart = requestpart.substring(pos
				+ REQUEST_TYPE_SEARCHKEYPARSE.length());
		String username = getUserAccount(requestpart);
		String fileid = "";
		StringBuilder retbuilder = new StringBuilder();

		StringReader sreader = new StringReader(definepart);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 外部エンティティの読み込みを無効化する。
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();

			InputSource source = new InputSource(sreader);

			ServerHandler serverHandler = new ServerHandler();
			xmlreader.setContentHandler(serverHandler);
			xmlreader.setErrorHandler(serverHandler);
			xmlreader.setDTDHandler(serverHandler);
			xmlreader.setEntityResolver(serverHandler);

			xmlreader.parse(source);

			if (serverHandler.getError() == null) {
				// The keyword comes from the value ServerHandler exposes through getFileId;
				// ExtractWordParser is created without a target file, and its result is
				// XML-escaped before wrapping.
				String keyword = serverHandler.getFileId();
				
				ExtractWordParser wparser = new ExtractWordParser(null);
				String parseres = wparser.parseKeyword(keyword);

				retbuilder.append("<parseSearchKeyword>");

				retbuilder.append(StringUtility.escapeXMLString(parseres));

				retbuilder.append("</parseSearchKeyword>");
			}
		} catch (SAXException se) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("文書の字句解析に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("    対象ファイルID[" + fileid + "]");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", se.getMessage()));
			
			DebugLog.println(msgbuilder.toString(),true);
			return null;
		} catch (Exception e) {
			DebugLog.println("文書の字句解析失敗", true);
			if(e instanceof SQLException){
				DebugLog.println(((SQLException)e).getSQLState() + ":ErrCode["
						+ ((SQLException)e).getErrorCode() + "]");				
			}
			DebugLog.println("    対象ファイルID[" + fileid + "]");
		}

		return retbuilder.toString();
	}

	/**
	 * 質問文の単語解析.
	 * @param requestpart 要求パケットの内容
	 * @return 処理後に返却するメッセージ
	 */
	private String parseQuestionSentence(String requestpart){
		int pos = requestpart.indexOf(REQUEST_TYPE_QUESTIONSENTENCEPARSE);
		String definepart = requestpart.substring(pos
				+ REQUEST_TYPE_QUESTIONSENTENCEPARSE.length());
		String username = getUserAccount(requestpart);
		String fileid = "";

		StringBuilder retbuilder = new StringBuilder();

		StringReader sreader = new StringReader(definepart);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 外部エンティティの読み込みを無効化する。
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlreader = parser.getXMLReader();

			InputSource source = new InputSource(sreader);

			ServerHandler serverHandler = new ServerHandler();
			xmlreader.setContentHandler(serverHandler);
			xmlreader.setErrorHandler(serverHandler);
			xmlreader.setDTDHandler(serverHandler);
			xmlreader.setEntityResolver(serverHandler);

			xmlreader.parse(source);

			if (serverHandler.getError() == null) {
				// Same flow as parseSearchKey, but parseSentence is used and its result goes into
				// parseQuestionSentence without escaping.
				String sentence = serverHandler.getFileId();
				
				ExtractWordParser wparser = new ExtractWordParser(null);
				String parseres = wparser.parseSentence(sentence);

				retbuilder.append("<parseQuestionSentence>");
				retbuilder.append(parseres);
				retbuilder.append("</parseQuestionSentence>");
			}
		} catch (SAXException se) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("文書の字句解析に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("    対象ファイルID[" + fileid + "]");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", se.getMessage()));
			
			DebugLog.println(msgbuilder.toString(),true);
			return null;
		} catch (Exception e) {
			DebugLog.println("文書の字句解析失敗", true);
			if(e instanceof SQLException){
				DebugLog.println(((SQLException)e).getSQLState() + ":ErrCode["
						+ ((SQLException)e).getErrorCode() + "]");				
			}
			DebugLog.println("    対象ファイルID[" + fileid + "]");
		}

		return retbuilder.toString();
	}
}
