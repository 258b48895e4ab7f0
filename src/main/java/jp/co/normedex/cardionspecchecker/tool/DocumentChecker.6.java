package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/***************************************
 * CARDiON仕様書チェックツールのチェッカー
 * 
 */
public class DocumentChecker implements Runnable {
        
	/**
	 * 見出し情報を格納するサブクラス
	 *
	 */
	class HeadlineInfo {
		String headline_;
		int depth_;
		
		HeadlineInfo() {
			headline_ = "";
			depth_ = 1;
		}

		HeadlineInfo(String headlinestr , int depth) {
			headline_ = headlinestr;
			depth_ = depth;
		}
		
		String getHeadline() {
			return headline_;
		}
		
		int getDepth() {
			return depth_;
		}
		
		public String toString() {
			return "Headline[" + headline_ + "] depth[" + depth_ + "]";
		}
	}

	/** MeCabの解析結果から、除外対象でない未知語をチェック結果に追加する */
	private void makeUnknownWordsFromMecabResult() {
		int counter = -1;
		for (Iterator<String> piter = parseResult2_.iterator() ;piter.hasNext() ;) {
			counter++;
			String nowdata = piter.next();
			String parts[] = nowdata.split("\t");
			// MeCab ends each sentence with an "EOS" line that has no tab fields, so it is skipped
			// before parts[1] is read.
			if (parts[0].equals("EOS")) {
				continue;
			}
			if (!parts[1].equals(UNKNOWN_KEY)) {
				continue;
			}
			if (parts[0].matches("^[0-9]+$")) {
				continue;
			}
			// A single printable ASCII character such as "a" or "-" is not reported as an unknown
			// word.
			if (parts[0].length() == 1 && parts[0].matches("^[\\u0020-\\u007E]+$")) { // 半角英数記号1文字は無視
				continue;
			}
			if (!outOfUnknownWords_.contains(parts[0])) {
				// counter tracks the iterator index, so guessValue is the same entry as nowdata;
				// its fourth tab field is reported with the word.
				String guessValue = parseResult2_.get(counter);
				String gparts[] = guessValue.split("\t");
				StringBuilder builder = new StringBuilder();
				builder.append(parts[0]);
				builder.append("\t");
				builder.append(gparts[3]);
				checkResult_.addUnknownWord(builder.toString());
			}
		}
	}

	/**
	 * 未知語を表す品詞キー
	 */
	public static String UNKNOWN_KEY = "未知語";

	
	/**
	 * 解析器種類
	 */
	int analyzerType_;

	/**
	 * 解析結果の品詞列その２
	 */
	ArrayList<String>parseResult2_;

	/**
	 * 除外文字列一覧
	 */
	ArrayList<String> buzzWords_;

	/**
	 * 除外後の未知語一覧	
	 */
	ArrayList<String> outOfUnknownWords_;

	/**
	 * 総行数
	 */
	int lineCounter_;
	
	
	/** スタイル一貫性チェックのフラグ、一貫している場合true */
	boolean isSimpleStyle_ = true;
	
	/** 見つかったスタイル */
	int styleMode_ = 0;

	/** 設定された句読点スタイル */
	String userTouten_ = "，";
	
	String userKuten_ = "，";
	
	/** 語尾が「です・ます」で定義された語句一覧 */
	ArrayList<String>desumasuKeywords_;
	
	/** 語尾が「である」で定義された語句一覧 */
	ArrayList<String>dearuKeywords_;
	
	/**
	 * チェック対象の元ファイル
	 */
	private File baseFile_ = null;
	
	/**
	 * 事前チェックでバズワードを削除後の行データを書き出すファイル
	 */
	private File cutBuzzwordFile_ = null;
	
	int cutBuzzwordFileLineNum_ = 0;
	
	/**
	 * 処理結果のエラーコード
	 */
	private int errorCode_;
	
	/** 元の文書で複数の文に分割した位置（行番号）の配列 */
	private ArrayList<Integer> dividePositions_;

	/** 元の文書で分割した行ごとの、分割後の文の数を保持する配列 */
	private ArrayList<Integer> divideNums_;
	
	/** チェック対象位置のオフセット */
	private int lineOffset_;
	
	/**
	 * 数値に名詞・接尾辞が続く部分の一覧
	 */
	ArrayList<CheckTargetInfo> findNumberPart_;

	/**
	 * 見出し行の行番号のリスト（空行は除く）
	 */
	ArrayList<Integer>headlineLineNos_;
	
	/**
	 * @key:行番号
	 * @value:見出しと見出しの階層の情報
	 */
	HashMap<Integer , HeadlineInfo>allHeadlines_;
	
	/**
	 * バズワード除外後の各行に対応する元の文書の行番号のリスト
	 */
	ArrayList<Integer>nobuzzLineMap_ = null;

	/**
	 * チェック結果一覧を保持するオブジェクト
	 */
	CheckResult checkResult_ = null;

	/**
	 * 元の文章の位置とチェック用データの位置とのマッピングオブジェクト
	 */
	LocationMappingTable locationMap_;


	/**
	 * 処理結果のエラーコードを返す
	 * @return エラーコード
	 */
	public int getErrorCode() {
		return errorCode_;
	}


	
	/**
	 * チェック結果を返す
	 * @return チェック結果オブジェクト
	 */
	public CheckResult getResult() {
		return checkResult_;
	}

	/**
	 * 格の種類を取り出す
	 * 最初の「>」より前の部分を返し、「>」が無い場合は引数をそのまま返す
	 * @param basestr 格の種類を含む文字列 
	 * @return 格の種類
	 */
	public static String getKNPKakuType( String basestr ) {
		// For example "ガ>x" returns "ガ", and a string without ">" is returned unchanged.
		int pos = basestr.indexOf(">");
		if (pos >= 0) {
			return basestr.substring(0,pos);
		} else {
			return basestr;
		}
	}
	
	/**
	 * 格の種類に「格」を付けた文字列を返す
	 * 引数が null または「>」を含まない場合は null を返す
	 * @param basestr 基本となる文字列
	 * @return 「格」付きの格の種類
	 */
	public static String getKNPParseKakuType( String basestr ) {
		String result = null;
		
		if (basestr == null ) {
			return result;
		}
		int pos = basestr.indexOf(">");
		if (pos >= 0) {
			String kakukey = basestr.substring(0,pos);
			// For example "ヲ>y" returns "ヲ格"; with no ">" the result stays null.
			result = kakukey + "格";
		}
		return result;
	}

	/**
	 * 引数で渡した解析データから解析連格の格の種類を返す
	 * 引数が null だったら null を返す
	 * @param parsedata 解析データの文字列
	 * @return 「格」付きの連格の種類
	 */
	public static String getKNPParseRenkakuType(String parsedata ) {
		String result = null;
		String parseRenKakuKey = "<解析連格:";
		
		if (parsedata == null ) {
			return result;
		}
		
		int pos = parsedata.indexOf( parseRenKakuKey );
		if (pos >= 0) {
			// The text after "<解析連格:" is passed on, so "<解析連格:ニ>..." returns "ニ格".
			result = getKNPParseKakuType(parsedata.substring(pos + parseRenKakuKey.length()));
		}
		return result;
	}

	/**
	 * 事前チェックの実行 前処理で取得したものはメンバー変数に保持
	 * ・文の分割とバズワードの削除、結果をファイルに出力
	 * ・見出し行の判定
	 * ・句読点と数値表記の判定
	 * @return 正常→true
	 */
	private boolean doPreCheck( ) {
		Resource res = Resource.getInstance();
		String filename = baseFile_.getName();
		File workdir = new File(System.getProperty("user.dir"), "tmp");
		cutBuzzwordFile_ = new File(workdir, "nobuzz" + filename);
		userTouten_ = "";
		userKuten_ = "";
		boolean changeHalfSpace = true;
		if (analyzerType_ == 1 ) {
			changeHalfSpace = true;
		}
		String headlineKeyword = res.getLabel("odd_paragraphTitle");
		
		int nullLineCounter = 0;
		int lineCounter = 0;
		int charCounter = 0;
		
		try {
			if (FileUtility.exists(baseFile_) ) {
				if (!FileUtility.canRead(baseFile_) ) {
					checkResult_.addMessage(0,res.getLabel("cardionCheckRes.resultLineAll"), 10, 1001, -1, Resource.getInstance().getMessage("cardionCheckRes.noBaseFilePermission", baseFile_.getAbsolutePath()), "");
					return false;
				} 
			} else {
				checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 10, 1001, -1, Resource.getInstance().getMessage("cardionCheckRes.noBaseFile", baseFile_.getAbsolutePath()), "");
				return false;
			}
			nobuzzLineMap_ = new ArrayList<Integer>();
			String outencode = Global.getFileEncode();	//出力ファイルのエンコード
			
			String inencode = FileUtility.detectFileEncoding(baseFile_ );
			
			if (inencode == null ) {
				if (Global.isWindows() ) {
					inencode = "UTF-8";
				} else {
					inencode = outencode;
				}
			}
			
			InputStreamReader isreader = new InputStreamReader( FileUtility.createInputStream(baseFile_ ) , inencode );
			OutputStreamWriter oswriter = new OutputStreamWriter( FileUtility.createOutputStream(cutBuzzwordFile_ ) , outencode );
			
			BufferedReader br = new BufferedReader( isreader );
			BufferedWriter bw = new BufferedWriter( oswriter );
			
			String linedata = null;
			int loadline = 1;
			boolean dictPart = false;
			while( (linedata = br.readLine() ) != null ) {
				String linedataorig = linedata;	//データは加工するのでオリジナルも保持しておく
				// Lines between "@start cardion_jdic" and "@end" hold dictionary entries; they are
				// not counted, split or written, so original line numbers skip them.
				if (linedata.startsWith("@start cardion_jdic") ) {
					dictPart = true;	//CARDiON辞書の部分に入ったので、読み飛ばす
					continue;
				}
				if (linedata.startsWith("@end") ) {
					dictPart = false;	//CARDiON辞書の部分を抜けたので、出力再開
					continue;
				}
				if (dictPart) {	//CARDiON辞書の部分なので読み飛ばす
					continue;
				}
				ArrayList<String>sentences = new ArrayList<String>();	//複数文に分かれた場合は追加で保持
				divideSentence(linedata, sentences );
				
				// The first line containing a touten or kuten fixes the user's style for the whole
				// document; later lines never change it.
				if (userTouten_.length() == 0 ) {
					if (linedata.contains("，")) {
						userTouten_ = "，";
					} else if (linedata.contains("、")) {
						userTouten_ = "、";
					}
				}
				
				if (userKuten_.length()  == 0 ) {
					if (linedata.contains("．")) {
						userKuten_ = "．";
					} else if (linedata.contains("。")) {
						userKuten_ = "。";
					}
				}
				
				// Only lines that split into more than one sentence are recorded, with the split
				// count kept at the same index in divideNums_.
				if (sentences.size() > 1 ) {	//分割される文の位置をおぼえておく
					dividePositions_.add(loadline);
					divideNums_.add(sentences.size());
				}

				String linedata2 = "";
				for (Iterator<String> siter = sentences.iterator() ;siter.hasNext() ; ) {
					linedata = siter.next();
					
					// nobuzzLineMap_ gets one entry per split sentence, so its index is the line
					// number in the nobuzz file and its value is the original 1-based line number.
					nobuzzLineMap_.add(loadline);	//分割後の各行に元の行番号を対応させる
					lineCounter++;
					charCounter += linedata.length();
					
					String chkstr = linedata.trim();
					if (chkstr.length() == 0 ) {
						nullLineCounter++;
						bw.newLine();	//空行もそのまま出力する
						continue;
					}
					
					//見出し行判定
					int hdepth = isHeadline(chkstr, null);	//解析前なので解析結果なしで判定
					// isHeadline returns 1 for ordinary text, so any other depth marks a headline;
					// headlines are keyed by the post-split line counter, not by the original line
					// number.
					if (hdepth != 1) {
						Integer nowval = lineCounter;
						this.headlineLineNos_.add(nowval);
						this.allHeadlines_.put(nowval, new HeadlineInfo(chkstr , hdepth ) );
					}
					
					if (this.locationMap_ instanceof MSWordMappingTable) {
						makeHeadlineInfoFromMSWord( lineCounter , chkstr , headlineKeyword );
					}
					
					int numericMode = StringUtility.checkNumber(linedata);	//数値表記チェック
					
					if (numericMode != 0 ) {	//数値表記のフラグをスタイルに統合
						styleMode_ |= numericMode;
					}
					
					linedata = cutBuzzWord( linedata );
					linedata = StringUtility.rightTrim(linedata);
					linedata2 += linedata;
					
					if (changeHalfSpace) {
						linedata = resetAllSignedCharsLine( linedata );
					}
					
					bw.write(linedata , 0 , linedata.length() );
					bw.newLine();
				}

				loadline++;
			}
			
			// Defaults apply only when no punctuation was seen at all: "，" for touten and "。" for
			// kuten.
			if (userTouten_.length( ) == 0 ) {
				userTouten_ = "，";
			}
			if (userKuten_.length() == 0 ) {
				userKuten_ = "。";
			}
			
			br.close();
			bw.close();
		} catch (Exception e) {
			checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll") , 10, 1001, -1, Resource.getInstance().getMessage("cardionCheckRes.hyblidNumber"), "");
		}
		// Set even when reading failed part way, so it reflects how many sentence lines were
		// produced before the failure.
		cutBuzzwordFileLineNum_ = lineCounter;
		
		if (doCheck(104)) {	//数値表記の混在チェック
			// Bits 0x20 and 0x40 come from StringUtility.checkNumber; 0x60 == 96 means both
			// numeric notations were seen somewhere in the document, so the mixed-notation message
			// is reported once for the whole file.
			if ((styleMode_ & 0x60) == 96) {
				checkResult_.addMessage(0, res.getLabel("cardionCheckRes.resultLineAll"), 1, 101, 104, Resource.getInstance().getMessage("cardionCheckRes.hyblidNumber"), "");
			}
		}


		// Blank lines are written to the output to keep line numbers aligned but are excluded from
		// the reported line count.
		checkResult_.setLineNum( lineCounter - nullLineCounter );	//空行を除いた行数
		checkResult_.setCharacterNum(charCounter);
		return true;
	}

	/**
	 * 文字列からバズワードを除外する共通処理、引数が null の場合は空文字列を返す
	 * @param basestr バズワードの除外をする文字列
	 * @return バズワード除外後の文字列
	 */
	public String cutBuzzWord(String basestr ) {
		if (basestr == null ) {
			return "";
		}

		if (buzzWords_ == null ) {
			return basestr;
		}
		
		// String is immutable, so this copy only keeps the parameter unchanged in name; the loop
		// reassigns reststr.
		String reststr = new String(basestr);	//引数のオブジェクトを直接書き換えないように
		
		StringBuilder builder = new StringBuilder();

		while (reststr.length() > 0 ) {
			Iterator<String> biter = buzzWords_.iterator();
			int findpos = reststr.length();
			String matchword = null;
			while (biter.hasNext()) {
				String nowbuzzword = biter.next();
				if (StringUtility.isRegularExpression(nowbuzzword) ) {
					// Regex buzzwords are stripped from the whole remainder in one pass by
					// splitting on the pattern and rejoining the pieces; literal buzzwords are cut
					// one earliest match at a time.
					String parts[] = reststr.split(nowbuzzword);
					reststr = "";
					for (int i = 0 ;i < parts.length ;i++ ) {
						reststr += parts[i];
					}
					continue;				
				}
				int matchpos = reststr.indexOf(nowbuzzword);
				// Among literal buzzwords the earliest match wins, and on a tie the one listed
				// first is kept, e.g. "abcd" with "bc" and "b" removes "bc" because it comes first
				// in the list.
				if (matchpos >= 0 && matchpos < findpos) {
					findpos = matchpos;
					matchword = nowbuzzword;						
				}
			}

			// findpos stays at reststr.length() when no literal buzzword occurs, so the remaining
			// text is kept whole and the loop ends; otherwise matchword is non-null here.
			if (findpos >= reststr.length() ) {
				builder.append(reststr);
				break;
			}
			builder.append(reststr.substring(0,findpos));	//一致した語の手前までを残す
			// Resuming after the matched word means overlapping occurrences are not removed twice,
			// and text joined across a cut is searched again on the next round.
			reststr = reststr.substring(findpos + matchword.length());
		}	
		return builder.toString();
	}

	/**
	 * 文の文体スタイルをチェック
	 * @param linedata KNPの解析結果から生成した KNPResult
	 * @return スタイルの一貫性があった場合にtrue
	 */
	private boolean checkSentenceStyle( KNPResult linedata ) {
		String origSentence = "";
		int nowmode = 0;
		int nowpuncture = 0;
		for (Iterator<KNPParts> piter = linedata.getParts().iterator() ;piter.hasNext() ;) {
			KNPParts nowpart = piter.next();

			String nowword = nowpart.getWord();	
					
			findNumberParts(nowpart, origSentence.length() );
			origSentence += nowword;
			
			if (nowword.contains("、") || nowword.contains("。")) {
				nowpuncture |= 4;
			} else if (nowword.contains("，") || nowword.contains("．")) {
				nowpuncture |= 8;
			} else if (nowword.endsWith("\uff64") || nowword.endsWith("\uff61")) { //半角句読点
				nowpuncture |= 0x10;
			}
			
			String type = nowpart.getType();
			
			if (type.equals("文末") || type.length() == 0) {
				if (nowword.endsWith("。") || nowword.endsWith("．") || nowword.endsWith(".")) {	//句点で終わる場合
					// The final period is dropped so the desu/masu and dearu endings can be
					// matched against the word itself.
					nowword = nowword.substring(0 , nowword.length() - 1 );	//語尾は除いた部分で判定
				} else {
					String lasttype = nowpart.getLastType();
					String lastword = StringUtility.trimWithMultiSpace(nowpart.getWord());
					
					if (lastword.length() > 0 ) {
						// Sentences without a final period are allowed on headline lines and when
						// the last part is a noun.
						if (!isHeadline(lineCounter_) && //見出し行は句読点なくても許可
								!lasttype.contains("名詞") ) {	//体言止めも許可
							if (doCheck(103) ) {
								checkResult_.addMessage(makeLineNo(lineCounter_), 1, 107 , 103 , Resource.getInstance().getMessage("cardionCheckRes.noPuncture"), "");
								
								checkResult_.addTarget(origSentence, lineCounter_ , lineOffset_ + 0);
							}					
						}
					}
				}

				for (Iterator<String> witer = desumasuKeywords_.iterator() ; witer.hasNext() ;) {
					String desuStr = witer.next();
					if (nowword.endsWith( desuStr ) ) {
						nowmode = 1;
						break;
					}
				}
				
				if (nowmode == 0) {
					for (Iterator<String> witer = dearuKeywords_.iterator() ; witer.hasNext() ;) {
						String dearuStr = witer.next();
						if (nowword.endsWith( dearuStr ) ) {
							nowmode = 2;
							break;
						}
					}
				}
			}
			
			if (nowmode != 0 ) {
				if (styleMode_ == 0 ) {
					styleMode_ = nowmode;
				} else {
					// A new mode bit only breaks consistency when it shares no bit with what is
					// already recorded; the first mode found is stored without marking the style
					// as mixed.
					if ((styleMode_ & nowmode) == 0 ) {
						styleMode_ |= nowmode;
						isSimpleStyle_ = false;
					}
				}
			}
			
			if (nowpuncture != 0) {
				if (styleMode_ == 0) {
					styleMode_ = nowpuncture;
				} else {
					if ((styleMode_ & nowpuncture) == 0 ) {
						styleMode_ |= nowpuncture;
						isSimpleStyle_ = false;
					}
				}
			}
						
		}

		return isSimpleStyle_;
	}
	
	
	private void findNumberParts(KNPParts parts , int offset ) {
		
		if (!doCheck(303)) {
			return;
		}
		
		StringBuilder builder = null;
		boolean startNumPart = false;
		boolean findLastPart = false;
		int startpos = 0;
		
		Iterator<String> witer = parts.getWordParts().iterator();
		Iterator<String> titer = parts.getWordPartTypes().iterator();
		int suboffset = 0;
		while (witer.hasNext()) {
			String nowword = witer.next();
			String nowtype = titer.next();
			
			if (StringUtility.isNumber(nowword) ) {
				if (findLastPart) {
					// A number followed by another number closes the previous run first, so "3 個 5
					// 本" yields two targets with their own start offsets.
					findNumberPart_.add(new CheckTargetInfo(builder.toString() , this.lineCounter_, offset + startpos ));
				}
				startpos = suboffset;
				startNumPart = true;
				findLastPart = false;
				builder = new StringBuilder();
				// Numbers are stored in half-width form while suffix and noun text is appended
				// unchanged.
				builder.append(StringUtility.toHalfNumber(nowword));
			} else if (nowtype.equals("名詞") ) {	//数値に続く名詞
				if (startNumPart) {
					findLastPart = true;
					builder.append(nowword);
				} else {
					// A noun with no preceding number clears the builder; a following suffix is
					// ignored because startNumPart stays false.
					builder = null;
					findLastPart  = false;
				}
			} else if (nowtype.equals("接尾辞") ) {
				if (startNumPart) {
					builder.append(nowword);
					findLastPart = true;
				}
			} else {
				if (findLastPart) {
					findNumberPart_.add(new CheckTargetInfo( builder.toString() , this.lineCounter_ , offset + startpos));
				}
				builder = null;
				startNumPart = false;
				findLastPart = false;
			}
			suboffset += nowword.length();
		}
		
		if (findLastPart) {
			findNumberPart_.add(new CheckTargetInfo( builder.toString() , this.lineCounter_, offset + startpos ));
		}
	}
	
	/**
	 * 文の文体スタイルをチェック
	 * @param linedata チェック対象行の文字列
	 * @param lineNo チェック対象行の行番号
	 * @return スタイルの一貫性があった場合にtrue
	 */
	private boolean checkSentenceStyle( String linedata , int lineNo ) {
		String origSentence = "";
		int nowmode = 0;
		int nowpuncture = 0;
		
		if (linedata.contains("、") || linedata.contains("。")) {
			nowpuncture |= 4;
		} else if (linedata.contains("，") || linedata.contains("．")) {
			nowpuncture |= 8;
		} else if (linedata.endsWith(".")) {
			nowpuncture |= 0x10;
		} else if (linedata.contains(",")) {
			
			String parts[] = linedata.split(",");
			
			for (int i = 0 ; i < parts.length ; i++ ) {
				if (i > 0 ) {
					// charAt(0) throws on an empty part, so two adjacent commas in the line raise
					// StringIndexOutOfBoundsException.
					char c = parts[i].charAt(0);
					// A full-width or other non-ASCII character directly after a half-width comma
					// counts as half-width punctuation used in Japanese text; yen sign, overline
					// and half-width katakana are excluded from that test.
					if (c > '~' && c != '\u00a5' && c != '\u203e' && !(c >= '\uff61' && c <= '\uff9f')) {
						nowpuncture |= 0x10;
						break;
					}
				}
				if (i < parts.length - 1 ) {
					char c = parts[i].charAt(parts[i].length() - 1);
					if (c > '~' && c != '\u00a5' && c != '\u203e' && !(c >= '\uff61' && c <= '\uff9f')) {
						nowpuncture |= 0x10;
						break;
					}					
				}
			}
			
			
		}
		
		// Only the final character is removed, so a line ending in "。" is compared with keywords
		// such as "ます" correctly.
		if (linedata.endsWith("。") || linedata.endsWith("．") || linedata.endsWith(".")) {
			linedata = linedata.substring( 0 , linedata.length() - 1);
			
		} else {
			String trimmedstr = StringUtility.trimWithMultiSpace(linedata);
			if (trimmedstr.length() > 0 ) {
				// Whitespace-only lines are not reported as missing a period.
				checkResult_.addMessage(makeLineNo(lineNo), 1, 101 , 103 , Resource.getInstance().getMessage("cardionCheckRes.noPuncture"), "");
			}
		}

		for (Iterator<String> witer = desumasuKeywords_.iterator() ; witer.hasNext() ;) {
			String desuStr = witer.next();
			if (linedata.endsWith( desuStr ) ) {
				nowmode = 1;
				break;
			}
		}

		if (nowmode == 0 ) {
			for (Iterator<String> witer = dearuKeywords_.iterator() ; witer.hasNext() ;) {
				String dearuStr = witer.next();
				if (linedata.endsWith( dearuStr ) ) {
					nowmode = 2;
					break;
				}
			}
		}


		if (nowmode != 0 ) {
			if (styleMode_ == 0 ) {
				styleMode_ = nowmode;
			} else {
				if ((styleMode_ & nowmode) == 0 ) {
					styleMode_ |= nowmode;
					isSimpleStyle_ = false;
				}
			}
		}

		if (nowpuncture != 0) {
			if (styleMode_ == 0) {
				styleMode_ = nowpuncture;
			} else {
				// Punctuation bits (4, 8, 0x10) share styleMode_ with the sentence-ending bits (1,
				// 2) and the numeric bits, so every flag is OR-ed into one int and read back by
				// masking.
				if ((styleMode_ & nowpuncture) == 0 ) {
					styleMode_ |= nowpuncture;
					isSimpleStyle_ = false;
				}
			}
		}
	
		return isSimpleStyle_;
	}
}
