package jp.co.normedex.cardionspecchecker.io;

import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import jp.co.normedex.cardionspecchecker.tool.PseudocodeConverter;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * MSWordファイルアクセスクラス.<br>
 * 主な処理が詰まっているクラス
 *
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {

	protected MSWordMappingTable mapTbl_;
	protected int lineCounter_;
	File saveFile_;
	boolean inHistoryPart_;

	//履歴保存開始指定行番号
	// -1:表見出しの先頭キーワードあり -2:表見出しのその他キーワードあり -3:Bodyに更新日記述あり
	int startHistoryDepth_;

	//更新日付属文字列キーワード
	ArrayList<String> historyTableHeaderWords_;
	ArrayList<String> historyTableBodyKeywords_;

	//履歴項目数
	int historyItemCounter_;

	//擬似コード変換オブジェクト
	PseudocodeConverter pseudocodeConverter_;

	private class SectionInfo {
		int columns_;
		String  headerIds_;
		String  footerIds_;
		int marginHeader_;
		int marginFooter_;
		int[] colwidth_;
		int[] colmargins_;
		Insets margin_;
		int pageWidth_;
		int pageHeight_;
		int linePitch_;
		int pitchType_;


		/**
		 * セクション情報を初期化
		 *
		 * @param columns
		 * @param headerId
		 * @param footerId
		 */
		SectionInfo(int columns, String headerId ,String footerId) {
			columns_ = columns;
			// Zero columns give empty arrays, and a negative count throws.
			colwidth_ = new int[columns];
			colmargins_ = new int[columns];
			for( int i = 0; i < columns ; i++ ) {
				colwidth_[i] = 0;
				colmargins_[i] = 0;
			}
			headerIds_ = headerId;
			footerIds_ = footerId;
			pageHeight_ = 0;
			pageWidth_ = 0;
			linePitch_ = 0;
			pitchType_ = 0;
			margin_ = new Insets(0,0,0,0);
			marginHeader_ = 0;
			marginFooter_ = 0;
		}

		/**
		 * 改ページ後最大行数を取得
		 *
		 * @return 最大行数
		 */
		int getLinePitch(int pageHeight) {
			int result = 0;
			// Types 2 and 3 turn the pitch into lines per page: height 14400 with pitch 360 gives
			// 40. These types need a nonzero pitch. Other types return the stored value as is.
			switch( pitchType_ ) {
			case 2:
				result = pageHeight / linePitch_;
				break;
			case 3:
				result = pageHeight / linePitch_;
				break;
			default:
				result = linePitch_;
				break;
			}

			return result;
		}

		/**
		 * 内容をDUMP
		 */
		public void dump() {
			System.out.println("-------------- Section ----------");
					System.out.println("  UseHeader[" + headerIds_ + "]");
					System.out.println("  UseFooter[" + footerIds_ + "]");
					System.out.println("  page W[" + pageWidth_ + "], H["+ pageHeight_ + "], linePitch[" + linePitch_+ "] pitchType[" + pitchType_+ "]");
					System.out.println("  ColumnNum[" + columns_ + "]");
					for( int i = 0; i < columns_; i++ ) {
						System.out.println(" No[" + i + "] column W[" + colwidth_[i] + "] margin[" +colmargins_[i] + "]");
					}
					System.out.println("  margin T[" + margin_.top + "], L["+ margin_.left + "], R["+ margin_.right + "], B["+ margin_.bottom  + "], HDR["+ marginHeader_ + "], FTR[" + marginFooter_ + "]");
			System.out.println("-------------- Section end ----------");
		}
	}

	/**
	 * 改ページEndNotes中のpagekeyを取得し改ページ行を解析する.
	 *
	 * @param paragraph
	 * @return
	 */
	private String hasChangePageEndnote(XWPFParagraph paragraph) {
		StringBuilder result = new StringBuilder();
		String footnote = paragraph.getFootnoteText();

		if( footnote == null ) {
			return result.toString();
		}

		int keypos = footnote.indexOf("SpecChecker pagekey");
		// A key found at position 0 counts as absent and yields an empty string.
		if( keypos <= 0 ) {
			return result.toString();
		}

		boolean findHead = false;
		XWPFRun firstrun = paragraph.getRuns().get(0);
		if( isChangePageEndNote(firstrun) ) {
			findHead = true;
		}

		// Each pass cuts the text at the closing "]" so the next search starts after it. For "a
		// SpecChecker pagekey3] SpecChecker pagekey4]", the values are "3" then "4". When the
		// first run holds a pagekey endnote this gives "3,-4", and otherwise "-3,-4".
		while ( keypos > 0 ) {
			int endpos = footnote.indexOf("]",keypos);
			String pagenopart = footnote.substring(keypos+"SpecChecker pagekey".length(), endpos);
			footnote = footnote.substring(endpos);
			keypos = footnote.indexOf("SpecChecker pagekey");

			if( pagenopart.length() == 0 ) {
				continue;
			}

			// Only the first value, and only when the paragraph opens with a pagekey endnote, goes
			// without the "-" prefix.
			if( findHead == false || result.length() != 0 ) {
				if( result.length() > 0 ) {
					result.append(",");
				}
				result.append("-");
			}
			result.append(pagenopart);
		}

		return result.toString();
	}

	/**
	 * EndNoteが改ページ特殊用文字列を含むかを検出
	 *
	 * @param run パラグラフのRUN
	 * @return 改ページ特殊用文字列を含むならtrue
	 */
	private boolean isChangePageEndNote(XWPFRun run) {
		String infostr = run.getCTR().toString();
		String idpart = "";
		// Reads the run's XML text. For `<w:endnoteReference w:id="5"/>`, idpart is `w:id="5"` and
		// idval is `5`. This only matches when w:id is the first attribute.
		int keypos = infostr.indexOf("<w:endnoteReference");
		if( keypos < 0 ) {
			return false;
		}
		int endpos = infostr.indexOf("/>" ,keypos);
		// タグ名と後続の空白を読み飛ばす
		idpart = infostr.substring(keypos + "<w:endnoteReference ".length() , endpos );

		String idval = "";
		if( idpart.startsWith("w:id=") ) {
			// 属性値の前後の引用符を除く
			idval = idpart.substring("w:id=\"".length() , idpart.length() - 1 );
		} else {
			return false;
		}

		// A non-numeric id, or an id with no endnote, ends in the catch and yields false.
		try {
			int id = Integer.parseInt(idval);
			XWPFFootnote enote = run.getDocument().getEndnoteByID(id);
			String nownote = "";
			for( XWPFParagraph p : enote.getParagraphs() ) {
				nownote = p.getText();
				if( nownote.contains("SpecChecker pagekey") ) {
					return true;
				}
			}
		} catch( Exception ex ) {
			return false;
		}

			return false;
	}


	/**
	 * 更新日に関するセクションタイトル行の判定（処理なし）
	 *
	 * @param targetstr セクションタイトル行の行文字列
	 * @param depth セクションの階層(タイトル部階層)
	 */
	private void checkHistorySectionTitle(String targetstr, int depth) {
	}

	/**
	 * 更新日に関する表見出し行の指定行情報を取得する
	 *
	 * @param targetcell セル内に履歴項目見出しに関する文字列が存在するセル
	 */
	private void checkHistoryTableHeader(XWPFTableCell targetcell) {
		Iterator<IBodyElement> elemiter = targetcell.getBodyElements().iterator();
		IBodyElement nowelem = null;
		String targetstr = "";
		String nowword = "";
		StringBuilder strb = new StringBuilder();

		String eibase = "";
		while( elemiter.hasNext() ) {
			nowelem = elemiter.next();
			if( !(nowelem instanceof XWPFParagraph)) {
				continue;
			}

			eibase  = getActiveString((XWPFParagraph)nowelem);
			// Only the cell text is upper-cased, so keywords match only if they are stored in
			// upper case.
			targetstr = eibase.toUpperCase();
			Iterator<String> kwiter = historyTableHeaderWords_.iterator();

			// A match on the first header keyword gives -1, and a match on any later one gives -2.
			// The list must hold at least one word.
			nowword = kwiter.next();
			if( targetstr.contains(nowword) ) {
				inHistoryPart_ = true;
				startHistoryDepth_ = -1;
				break;
			}
			while( kwiter.hasNext() ) {
				nowword = kwiter.next();
				if( targetstr.contains(nowword) ) {
					inHistoryPart_ = true;
					startHistoryDepth_ = -2;
					break;
				}
			}
			// The inner break only leaves the keyword loop, so this return ends the paragraph scan
			// on a match.
			if( inHistoryPart_ ) {
				return;
			}
		}
	}

	/**
	 * 改訂に関する表BODY行の指定行情報を取得する
	 *
	 * @param targetcell セル内に履歴内容に関する文字列が存在するセル
	 */
	private void checkHistoryTableBody(XWPFTableCell targetcell) {
		Iterator<IBodyElement> elemiter = targetcell.getBodyElements().iterator();
		IBodyElement nowelem = null;
		String targetstr = "";
		String nowword = "";
		StringBuilder strb = new StringBuilder();

		String eibase = "";
		while( elemiter.hasNext() ) {
			nowelem = elemiter.next();
			if( !(nowelem instanceof XWPFParagraph)) {
				continue;
			}

			eibase  = getActiveString((XWPFParagraph)nowelem).trim();
			// Full-width stops are removed so a sentence ending in "．" or "。" still matches
			// endsWith.
			eibase = eibase.replace("．", "");
			eibase = eibase.replace("。", "");
			targetstr = eibase;
			Iterator<String> kwiter = historyTableBodyKeywords_.iterator();

			while( kwiter.hasNext() ) {
				nowword = kwiter.next();
				if( targetstr.endsWith(nowword) ) {
					inHistoryPart_ = true;
					startHistoryDepth_ = -3;
					// Counts at most once per cell, because the scan returns after the first
					// match.
					historyItemCounter_++;
					break;
				}
			}
			if( inHistoryPart_ ) {
				return;
			}
		}
	}

	/**
	 * 表の開始行終了行情報を取得し、各行に履歴表フラグをセットする
	 *
	 * @param stline 表開始位置の行番号
	 */
	private void setHistoryFlagToLastTable(int stline) {

		// Marks every line from stline through the current line inclusive. Lines with no map entry
		// are skipped.
		for( int i = stline; i <= lineCounter_ ; i++ ) {
			MSWordPosition pos = mapTbl_.get(i);
			if( pos != null ){
				pos.setHistoryItem(true);
			}
		}
	}

	/**
	 * パラグラフの文字列部分に対する擬似コード変換を行う
	 *
	 * @param basestr 変換対象文字列
	 * @return 変換された文字列
	 */
	private String convertSinglePseudocode( String basestr ) {
		return pseudocodeConverter_.convertSinglePseudocode(basestr);
	}

	/**
	 * ファイルに対し擬似コードインストラクションを設定する
	 *
	 * @throws IOException
	 */
	private void convertMultilinePseudocode() throws IOException  {
		pseudocodeConverter_.convertMultilinePseudocode(saveFile_,mapTbl_);
	}

}
