package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFComment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class MSWordWrapper implements Runnable,MSOfficeWrapper, ProgressWorker {
	
	//改ページを実際のページにもとづいて処理するか
	private boolean changePageRealMode_ = true;
	
	protected ArrayList<String> styleIds_;
	protected XWPFStyle defaultTblStyle_;
	protected int defaultCellMarginTop_;
	protected int defaultCellMarginBottom_;
	protected int defaultCellMarginLeft_;
	protected int defaultCellMarginRight_;
	int pageWidth_;
	int pixelUnit_;
	
	/**
	 * Returns two Insets: index 0 holds top, bottom, left and right indents, index 1 holds only
	 * the first-line or hanging offset in left. A value that fails to parse leaves the earlier
	 * value, which starts at 0.
	 */
	private ArrayList<Insets> getParagraphIndent(String infostr,Font parafont) {
		Insets result = new Insets(0,0,0,0);
		Insets hanging = new Insets(0,0,0,0);
		int keypos;
		ArrayList<Insets> reslist = new ArrayList<Insets>();
		reslist.add(result);
		reslist.add(hanging);
		
		keypos = infostr.indexOf("w:pPr");
		// A missing tag, or one found at position 0, returns the all-zero pair.
		if(keypos<=0)return reslist;
		keypos = infostr.indexOf("w:ind ");
		if(keypos<=0)return reslist;
		// The offset 6 skips "w:ind " and "/>" then ends the attribute list, so each part below is
		// one name="value" pair; each substring start is the name plus its opening quote, and
		// length()-1 drops the closing quote.
		infostr = infostr.substring(keypos+6);
		keypos = infostr.indexOf("/>");
		if(keypos<=0)return reslist;
		
		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(parafont);
		int charwidth = metrics.stringWidth("日") * pixelUnit_;

		infostr = infostr.substring(0,keypos);
		String[] parts = infostr.split(" ");

		boolean findHang = false;
		boolean findHangChars = false;
		boolean findLeftChars = false;
		boolean findStartChars = false;
		for(int i=0;i<parts.length;i++) {
			
			if (parts[i].startsWith("w:top=")) {
				String valstr = parts[i].substring(7,parts[i].length()-1);
				try {
					result.top = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}

			if (parts[i].startsWith("w:bottom=")) {
				String valstr = parts[i].substring(10,parts[i].length()-1);
				try {
					result.bottom = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			// Once w:leftChars has been seen, a later plain w:left is ignored; an earlier one is
			// simply overwritten by leftChars.
			if (parts[i].startsWith("w:left=") && !findLeftChars) {
				String valstr = parts[i].substring(8,parts[i].length()-1);
				try {
					result.left = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:leftChars=")) {
				String valstr = parts[i].substring(13,parts[i].length()-1);
				try {
					// Character-based indents are in hundredths of a character: with a "日" width
					// of 12 and pixelUnit_ 15, charwidth is 180 and w:leftChars="200" gives 360.
					result.left = (Integer.parseInt(valstr)*charwidth)/100;
				}catch(Exception de) {
				}
				findLeftChars = true;
			}
			if (parts[i].startsWith("w:right=")) {
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try {
					result.right = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:start=") && !findStartChars) {
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try {
					result.left = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:startChars=")) {
				String valstr = parts[i].substring(14,parts[i].length()-1);
				try {
					result.left = (Integer.parseInt(valstr)*charwidth)/100;
				}catch(Exception de) {
				}
			}

			if (parts[i].startsWith("w:end=")) {
				String valstr = parts[i].substring(7,parts[i].length()-1);
				try {
					result.right = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
			if (parts[i].startsWith("w:hanging=") && !findHangChars) {
				String valstr = parts[i].substring(11,parts[i].length()-1);
				try {
					// Hanging indent is stored as a negative left in the second Insets; it also
					// stops a later w:firstLine from replacing it.
					hanging.left = -1*Integer.parseInt(valstr);
				}catch(Exception de) {
				}
				findHang = true;
			}
			if (parts[i].startsWith("w:hangingChars=")) {
				String valstr = parts[i].substring(16,parts[i].length()-1);
				try {
					hanging.left = -1*((Integer.parseInt(valstr)*charwidth)/100);
				}catch(Exception de) {
				}
				findHangChars = true;
			}

			// First-line indent is positive and only taken when no hanging value came before it,
			// so hanging and first line never add up.
			if (parts[i].startsWith("w:firstLine=") && !findHang) {
				String valstr = parts[i].substring(13,parts[i].length()-1);
				try {
					hanging.left = Integer.parseInt(valstr);
				}catch(Exception de) {
				}
			}
		}
		return reslist;
	}
	
	private void extractStyles(XWPFDocument doc){
		styleIds_ = new ArrayList<String>();
		defaultTblStyle_ = null;
		//スタイルのリストを取得
		try {
			String styleinfostr = doc.getStyle().toString();

			int keypos = styleinfostr.indexOf("<w:style ");
			while(keypos>=0) {
				// Each pass cuts out one whole style element and drops it from the remaining text,
				// so the loop ends when no opening tag is left.
				int endpos = styleinfostr.indexOf("</w:style>");
				String stylestr = styleinfostr.substring(keypos,endpos);
				
				styleinfostr = styleinfostr.substring(endpos+10);
				keypos = styleinfostr.indexOf("<w:style ");
				
				endpos = stylestr.indexOf(">");
				// Offset 8 skips "<w:style", leaving only the attribute list of the opening tag.
				String attrstr = stylestr.substring(8,endpos);
				
				String[] parts = attrstr.split(" ");
				String nowid = null;
				boolean isdefault = false;
				boolean istablestyle = false;
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:type=\"table")) {
						istablestyle =  true;
					}
					if(parts[i].startsWith("w:default=\"1")) {
						isdefault = true;
					}
					if(parts[i].startsWith("w:styleId")) {
						nowid = parts[i].substring(11,parts[i].length()-1);
					}
				}
				// Styles without an id are skipped; the remaining text has already been advanced,
				// so the loop still moves on.
				if(nowid == null)continue;
				styleIds_.add(nowid);
				// Only a table style marked w:default="1" becomes the default table style; if
				// several are marked, the last one wins.
				if(isdefault && istablestyle) {
					defaultTblStyle_ = doc.getStyles().getStyle(nowid);
				}
			}
		}catch(Exception de) {
		}
	}

	/**
	 * Real-page mode is reset on each call and switched off as soon as any footnote text holds the
	 * marker; only body paragraphs and paragraphs directly inside table cells are searched.
	 */
	private void checkChangePageMode(XWPFDocument doc) {
		
		changePageRealMode_ = true;

		//脚注に"SpecChecker pagekey"がある場合は実ページを使わない
		Iterator<IBodyElement> elemiter = doc.getBodyElementsIterator();
		while(elemiter.hasNext()) {
			IBodyElement nowelem = elemiter.next();
			if(nowelem instanceof XWPFParagraph) {
				String foottext = ((XWPFParagraph)nowelem).getFootnoteText();
				if(foottext.contains("SpecChecker pagekey")) {
					changePageRealMode_ = false;
					return;
				}
				continue;
			}
			if(nowelem instanceof XWPFTable) {
				Iterator<XWPFTableRow> riter = ((XWPFTable)nowelem).getRows().iterator();
				while(riter.hasNext()) {
					XWPFTableRow nowrow = riter.next();
					Iterator<XWPFTableCell> citer = nowrow.getTableCells().iterator();
					while(citer.hasNext()) {
						XWPFTableCell nowcell = citer.next();
						Iterator<XWPFParagraph> piter = nowcell.getParagraphs().iterator();
						while(piter.hasNext()) {
							XWPFParagraph nowpara = piter.next();
							String foottext = nowpara.getFootnoteText();
							if(foottext.contains("SpecChecker pagekey")) {
								changePageRealMode_ = false;
								return;
							}							
						}
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Returns 0 when the row has no height rule or another rule, 1 for "atLeast" and 2 for
	 * "exact"; only the first w:hRule is looked at.
	 */
	private int getTableRowHeightMode(XWPFTableRow row) {
		int result = 0;
		String rowstr = row.getCtRow().toString();
		int keypos = rowstr.indexOf("w:trHeight ");
		if(keypos>0) {
			int endpos = rowstr.indexOf("/>",keypos);
			if(endpos>0) {
				// Offset 10 starts at the space after "w:trHeight", so the first split part is
				// empty and matches nothing.
				rowstr = rowstr.substring(keypos+10,endpos);
				String[] parts = rowstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:hRule=")) {
						if(parts[i].contains("atLeast")) {
							result = 1;
							return result;
						}
						if(parts[i].contains("exact")) {
							result = 2;
						}
						return result;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The default margin fields keep their earlier values when there is no default table style or
	 * no margin block, and can become -1 for sides the style leaves out.
	 */
	private void getDefaultTableCellMargin(){
		if(defaultTblStyle_ == null)return;
		Insets defval = getTableCellMargin(defaultTblStyle_);
		if(defval != null) {
			defaultCellMarginTop_ = defval.top;
			defaultCellMarginBottom_ = defval.bottom;
			defaultCellMarginLeft_ = defval.left;
			defaultCellMarginRight_ = defval.right;
		}
	}
	private  Insets getTableCellMargin(XWPFStyle style) {
		Insets result = null;
		String stylestr = style.getCTStyle().toString();
		int keypos = stylestr.indexOf("<w:tblCellMar");
		if(keypos>0) {
			int endpos = stylestr.indexOf("</w:tblCellMar",keypos);
			if(endpos <= 0)return result;
			
			// Adding 15 keeps the whole closing "</w:tblCellMar>" tag in the text passed on.
			String infostr = stylestr.substring(keypos,endpos+15);
			
			result = getCellMargin(infostr);
		}
		return result;
	}

	private  Insets getCellMargin(String infostr) {
		// Sides not found or not parseable stay -1, so callers can tell "not specified" from a
		// zero margin.
		Insets result = new Insets(-1,-1,-1,-1);
		int keypos = infostr.indexOf("w:tblCellMar");
		int endpos = 0;
		// Without a table-level margin block, per-cell w:tcMar is read, but only when the text is
		// not a row-properties block; otherwise every side stays -1.
		if(keypos<0) {
			//テーブルまたは行としてのマージンではない：各セルで指定する形
			if(infostr.indexOf("w:trPr ")<0) {
				keypos = infostr.indexOf("w:tcMar");
				endpos = infostr.indexOf("/w:tcMar");
			}
		}else {
			endpos = infostr.indexOf("/w:tblCellMar");
		}
		if(keypos<0 || endpos <0)return result;

		infostr = infostr.substring(keypos,endpos);

		keypos = infostr.indexOf("w:left ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+7);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					// Only the first w:w of each side is used; a parse failure stops the search
					// and keeps -1.
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.left = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}
		keypos = infostr.indexOf("w:right ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+8);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.right = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}
		keypos = infostr.indexOf("w:top ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+6);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.top = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}

		keypos = infostr.indexOf("w:bottom ");
		if(keypos>0) {
			String mgnstr = infostr.substring(keypos+9);
			keypos = mgnstr.indexOf("/>");
			if(keypos>0) {
				mgnstr = mgnstr.substring(0,keypos);
				String[] parts = mgnstr.split(" ");
				for(int i=0;i<parts.length;i++) {
					if(parts[i].startsWith("w:w=")) {
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try {
							result.bottom = Integer.parseInt(valstr);
							break;
						}catch(Exception de) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Debug output to standard out only; it reads the table and its style and changes nothing.
	 */
	private void dumpTable(XWPFTable nowtbl,XWPFStyles styles){

		System.out.println(" Table ["+nowtbl.getText()+"] start ");
		
		XWPFStyle nowstyle = styles.getStyle(nowtbl.getStyleID());
		// A table without a style ID, or with an unknown one, has no style to print.
		if(nowstyle == null) {
			System.out.println(" No Style");
		}else {
			System.out.println("    StyleInfo["+nowstyle.getBasisStyleID()+"], name["+nowstyle.getName()+"], nextID["+nowstyle.getNextStyleID()+"]");
		}
		POIXMLDocumentPart part = nowtbl.getPart();
		if(part == null) {
			System.out.println(" NOW table has not PART");
		}else {
			System.out.println("   find PART["+part.toString()+"]");
			System.out.println(" Find DocPart ["+part.getRelations().size()+"] relations in it");
		}
		Iterator<IBodyElement> tbiter = nowtbl.getBody().getBodyElements().iterator();
		while(tbiter.hasNext()) {
			System.out.println(" TableBody Item type["+tbiter.next()+"]");
		}
		for(int i=0;i<nowtbl.getNumberOfRows();i++) {
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();
			for(int j=0;j<colnum;j++) {
				XWPFTableCell nowcell = nowrow.getCell(j);
				System.out.println(" Row["+i+"], col["+j+"] value["+nowcell.getText()+"]");
			}
		}
	}
	
	private void dumpDoc(XWPFDocument doc) {
		
		XWPFStyles styles = doc.getStyles();

		//ヘッダー
		System.out.println(" -----Headers -----");
		System.out.println("    This document has["+doc.getHeaderList().size()+"] headers");
		Iterator<XWPFHeader> hiter = doc.getHeaderList().iterator();
		while(hiter.hasNext()) {
			XWPFHeader nowheader = hiter.next();

			System.out.println(" -----A Header -----");
			
			dumpHeaderFooter(nowheader,styles);

			System.out.println(" -----A Header end -----");
		}
		System.out.println(" -----Headers end -----");

		//フッター
		System.out.println(" -----Footers -----");
		System.out.println("    This document has["+doc.getFooterList().size()+"] footers");
		Iterator<XWPFFooter> fiter = doc.getFooterList().iterator();
		while(fiter.hasNext()) {
			XWPFFooter nowfooter = fiter.next();

			System.out.println(" -----A Footer -----");
			
			dumpHeaderFooter(nowfooter,styles);

			System.out.println(" -----A Footer end -----");
		}
		System.out.println(" -----Footer end -----");

		//コメント
		System.out.println(" -----Comments -----");
		XWPFComment[] comments = doc.getComments();
		if(comments == null) {
			System.out.println(" This Document has no comments");
		}else {
			System.out.println(" This Document has["+comments.length+"] comments");
			for(int i=0;i<comments.length;i++) {
				System.out.println(" No["+i+"] comment author["+comments[i].getAuthor()+"] txt["+comments[i].getText()+"] id["+comments[i].getId()+"]");
			}
		}
		System.out.println(" -----Comments end -----");

		System.out.println(" -----Footnote -----");
		List<XWPFFootnote> footnotes = doc.getFootnotes();
		if(footnotes == null || footnotes.size() == 0) {
			System.out.println(" This Document has no Footnotes");
		}else {
			System.out.println(" This Document has["+footnotes.size()+"] Footnotes");
			Iterator<XWPFFootnote> fniter = footnotes.iterator();
			while(fniter.hasNext()) {
				XWPFFootnote nowfnote = fniter.next();
				System.out.println(" ["+nowfnote.toString()+"]");
			}
		}
		System.out.println(" -----Footnote end -----");
	}
	
	private void dumpDocPart(XWPFDocument doc) {
		
		POIXMLProperties props = doc.getProperties();
		System.out.println(" -----Properties start -----");
		POIXMLProperties.CoreProperties coreProp = props.getCoreProperties();
		System.out.println(" -----CoreProperties -----");
		System.out.println(" category["+coreProp.getCategory()+"], type["+coreProp.getContentType()+"], Description["+coreProp.getDescription()+"], key["+coreProp.getKeywords()+"], title["+coreProp.getTitle()+"], subject["+coreProp.getSubject()+"]");
		System.out.println(" -----Properties end -----");
	}

	private void dumpSDT(XWPFSDT element) {
		System.out.println("---- XWPDSTD start-----");
		System.out.println(element.getContent().getText());
		System.out.println("---- XWPDSTD end-----");
	}

	private void dumpHeaderFooter(XWPFHeaderFooter target,XWPFStyles styles) {
		Iterator<IBodyElement> elemiter = target.getBodyElements().iterator();
		while(elemiter.hasNext()) {
			IBodyElement nowelem = elemiter.next();
			if(nowelem instanceof XWPFParagraph) {
				dumpParagraph((XWPFParagraph)nowelem,styles);
				continue;
			}else if(nowelem instanceof XWPFTable) {
				dumpTable((XWPFTable)nowelem,styles);
				continue;
			}else if(nowelem instanceof XWPFSDT) {
				dumpSDT((XWPFSDT)nowelem);
			}
		}
	}
	/**
	 * Sums the heights of paragraphs and tables in a header or footer; other element kinds add
	 * nothing.
	 */
	private int getHeaderFooterSize(XWPFHeaderFooter target,XWPFStyles styles) {
		int result = 0;
		Iterator<IBodyElement> elemiter = target.getBodyElements().iterator();
		while(elemiter.hasNext()) {
			IBodyElement nowelem = elemiter.next();
			if(nowelem instanceof XWPFParagraph) {
				result += calcHeaderFooterParagraph((XWPFParagraph)nowelem,styles);
				continue;
			}else if(nowelem instanceof XWPFTable) {
				result += calcHeaderFooterTable((XWPFTable)nowelem,styles);
			}
		}
		return result;
	}

	private int calcHeaderFooterParagraph(XWPFParagraph nowpara,XWPFStyles styles) {

		int lineHeight = getHeaderFooterLineHeight(nowpara,styles);

		int result = 0;
		// Deleted paragraphs add no height at all, not even the line height.
		if(isDeletedParagraph(nowpara)) return result;
		//行の高さ
		if(getActiveString(nowpara).length()>=0) {
			result += lineHeight;
		}
		//paragraph自身にあるimageの縦サイズを加算
		Dimension imagesize = getImageSize(nowpara,pageWidth_);
		if(imagesize != null) {
			result += imagesize.height;
		}
		return result;
	}

}
