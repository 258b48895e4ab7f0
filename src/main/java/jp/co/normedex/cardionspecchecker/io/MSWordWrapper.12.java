package jp.co.normedex.cardionspecchecker.io;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.IRunElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFSDT;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

/**
 * Reads page geometry, sections, line pitch and default fonts from a Word document to track the
 * usable area while lines are counted.
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {
	protected int lineCounter_;
	
	Font docDefaultAsciiFont_;
	Font docDefaultJPNFont_;

	HashMap<String, Integer> headerFooterHeights_;
	int[] headerHeights_;
	int[] footerHeights_;
	
	ArrayList<SectionInfo> sectionInfos_;
	int sectionNo_;
	SectionInfo currentSection_;
	int currentSectMaxColumn_;
	int currentSectColumn_;
	int currentSectStartYPos_;
	int currentYPosition_;
	
	int defaultPageHeight_;
	int pageHeight_;
	int pageWidth_;
	int linePitch_;
	int sentenceLinePitch_;

	private void extractSections(XWPFDocument doc) {
		// Header/footer parsing errors are ignored, so layout proceeds with whatever heights were
		// collected.
		try {
			parseHeaderFooter(doc);
		} catch (Exception e) {
		}

		// Each paragraph carrying a section break closes a section, and the body-level sectPr
		// after the loop closes the last one. This keeps sectionInfos_ in document order, which
		// changeSection relies on when stepping by index.
		Iterator<XWPFParagraph> piter = doc.getParagraphsIterator();
		while(piter.hasNext()) {
			XWPFParagraph nowpara = piter.next();
			String parainfo = nowpara.getCTP().toString();
			int keypos = parainfo.indexOf("w:sectPr ");
			if (keypos > 0) {
				String sectInfo = parainfo.substring(keypos);
				keypos = sectInfo.indexOf("/w:sectPr");
				if (keypos > 0) {
					sectInfo = sectInfo.substring(0, keypos);
					addSection(sectInfo);
				}
			}
		}
		CTBody body = doc.getDocument().getBody();
		CTSectPr sectPr = body.getSectPr();
		if (sectPr != null) {
			String sectInfo = sectPr.toString();
			addSection(sectInfo);
		}

		// 1) 最初に0以外か見つかったページ情報を保存
		// 2) 1)以降の0の場合、1)のデータに置換
		int defPitch = 0;
		int defType = 0;
		Iterator<SectionInfo> dsiter = sectionInfos_.iterator();
		while (dsiter.hasNext()) {
			SectionInfo nowsect = dsiter.next();
			if (nowsect.linePitch_ > 0) {
				defPitch = nowsect.linePitch_;
				defType = nowsect.pitchType_;
				break;
			}
		}
		// defPitch == 0: すべて0
		dsiter = sectionInfos_.iterator();
		while (dsiter.hasNext()) {
			SectionInfo nowsect = dsiter.next();
			if (nowsect.linePitch_ == 0) {
				nowsect.linePitch_ = defPitch;
				nowsect.pitchType_ = defType;
			}
		}
		
		// Starts at -1 because changeSection increments before reading, so this call loads section
		// 0.
		sectionNo_ = -1;
		changeSection();
	}
	
	private void addSection(String sectInfo) {
		int pageWidth = 0;
		int pageHeight = 0;
		int marginTop = 0;
		int marginBottom = 0;
		int marginLeft = 0;
		int marginRight = 0;
		int marginHeader = 0;
		int marginFooter = 0;			
		int sizepos = sectInfo.lastIndexOf("w:pgSz ");
		// A match at index 0 is treated as not found, like a missing tag.
		if (sizepos > 0) {
			String sizepart = sectInfo.substring(sizepos + 7);
			int endpos = sizepart.indexOf("/>");
			// Without a "/>", the whole remainder is split; only attributes with the expected
			// prefixes are picked up.
			if (endpos > 0) {
				sizepart = sizepart.substring(0, endpos);
			}
			String[] sizeparts = sizepart.split(" ");
			for (int i = 0; i < sizeparts.length; i++) {
				if (sizeparts[i].startsWith("w:w=")) {
					// Skips the five characters of w:w=" and drops the closing quote, so
					// w:w="11906" yields 11906. Every attribute offset below is its prefix length
					// plus one for the opening quote. A value that fails to parse leaves the field
					// at 0.
					String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
					try {
						pageWidth = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:h=")) {
					String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
					try {
						pageHeight = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				}
			}
		}
		sizepos = sectInfo.lastIndexOf("w:pgMar ");
		if (sizepos > 0) {
			String sizepart = sectInfo.substring(sizepos + 8);
			int endpos = sizepart.indexOf("/>");
			if (endpos > 0) {
				sizepart = sizepart.substring(0, endpos);
			}
			String[] sizeparts = sizepart.split(" ");
			for (int i = 0; i < sizeparts.length; i++) {
				if (sizeparts[i].startsWith("w:top=")) {
					// w:top=" is seven characters. w:bottom=", w:header=" and w:footer=" are all
					// ten.
					String nowval = sizeparts[i].substring(7, sizeparts[i].length() - 1);
					try {
						marginTop = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:right=")) {
					String nowval = sizeparts[i].substring(9, sizeparts[i].length() - 1);
					try {
						marginRight = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:left=")) {
					String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
					try {
						marginLeft = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:bottom=")) {
					String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
					try {
						marginBottom = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:header=")) {
					String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
					try {
						marginHeader = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				} else if (sizeparts[i].startsWith("w:footer=")) {
					String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
					try {
						marginFooter = Integer.parseInt(nowval);
					} catch (Exception e) {
					}
				}
			}
		}
		
		int linePitch = getLinePitch(sectInfo);
		// getLinePitch returns the pitch and its type packed together, with the type in the
		// ten-thousands place. For example, 21360 decodes to type 2 and pitch 1360; addSection
		// splits it the same way below.
		int type = linePitch / 10000;

		String headers = "";
		String footers = "";
		String refinfo = sectInfo;
		int keypos = refinfo.indexOf("w:headerReference ");
		// Collects every r:id of the header references into a comma-separated list. The +18 skips
		// "w:headerReference " including the trailing space.
		while (keypos > 0) {
			refinfo = refinfo.substring(keypos + 18);
			keypos = refinfo.indexOf("/>");
			String nowref = refinfo.substring(0, keypos);
			String[] refparts = nowref.split(" ");
			for (int i = 0; i < refparts.length; i++) {
				if (refparts[i].startsWith("r:id=")) {
					String nowval = refparts[i].substring(6, refparts[i].length() - 1);
					if (headers.length() > 0) {
						headers += ",";
					}
					headers += nowval;
				}
			}
			refinfo = refinfo.substring(keypos + 2);
			keypos = refinfo.indexOf("w:headerReference ");
		}
		refinfo = sectInfo;
		keypos = refinfo.indexOf("w:footerReference ");
		while (keypos > 0) {
			refinfo = refinfo.substring(keypos + 18);
			keypos = refinfo.indexOf("/>");
			String nowref = refinfo.substring(0, keypos);
			String[] refparts = nowref.split(" ");
			for (int i = 0; i < refparts.length; i++) {
				if (refparts[i].startsWith("r:id=")) {
					String nowval = refparts[i].substring(6, refparts[i].length() - 1);
					if (footers.length() > 0) {
						footers += ",";
					}
					footers += nowval;
				}
			}
			refinfo = refinfo.substring(keypos + 2);
			keypos = refinfo.indexOf("w:footerReference ");
		}
		
		// w:cols is either self-closing or a container. In the container case, the text up to
		// </w:cols> is kept in subinfo for per-column entries.
		keypos = sectInfo.indexOf("w:cols ");
		String colinfo = sectInfo.substring(keypos + 7);
		keypos = colinfo.indexOf("/>");
		int defaultcolwidth = 0;
		int defaultcolmargin = 0;
		String colhead = "";
		String subinfo = "";
		if (keypos > 0) {
			colhead = colinfo.substring(0, keypos);
		} else {
			keypos = colinfo.indexOf(">");
			colhead = colinfo.substring(0, keypos);
			int keypos2 = colinfo.indexOf("</w:cols>");
			if (keypos2 > 0) {
				subinfo = colinfo.substring(keypos + 2, keypos2);
			}
		}
		int colnum = 1;
		String[] colparts = colhead.split(" ");
		for (int i = 0; i < colparts.length; i++) {
			if (colparts[i].startsWith("w:num=")) {
				String value = colparts[i].substring(7, colparts[i].length() - 1);
				try {
					colnum = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			if (colparts[i].startsWith("w:w=")) {
				String value = colparts[i].substring(5, colparts[i].length() - 1);
				try {
					defaultcolwidth = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			if (colparts[i].startsWith("w:space=")) {
				String value = colparts[i].substring(9, colparts[i].length() - 1);
				try {
					defaultcolmargin = Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
		}
		
		SectionInfo newsection = new SectionInfo(colnum, headers, footers);
		newsection.margin_.top = marginTop;
		newsection.margin_.left = marginLeft;
		newsection.margin_.right = marginRight;
		newsection.margin_.bottom = marginBottom;
		newsection.marginHeader_ = marginHeader;
		newsection.marginFooter_ = marginFooter;
		if (linePitch > 0) {
			newsection.linePitch_ = linePitch % 10000;
			newsection.pitchType_ = linePitch / 10000;
		}
		int setnum = 0;
		while ((keypos = subinfo.indexOf("<col ")) > 0) {
			subinfo = subinfo.substring(keypos);
			int keypos2 = subinfo.indexOf("/>");
			colparts = subinfo.substring(keypos + 5, keypos2).split(" ");
			// Each column entry starts from the w:cols width and spacing and overrides only the
			// attributes it carries.
			int nowwidth = defaultcolwidth;
			int nowmgn = defaultcolmargin;
			for (int i = 0; i < colparts.length; i++) {
				if (colparts[i].startsWith("w:w=")) {
					String value = colparts[i].substring(5, colparts[i].length() - 1);
					try {
						nowwidth = Integer.parseInt(value);
					} catch (Exception e) {
					}
				}
				if (colparts[i].startsWith("w:space=")) {
					String value = colparts[i].substring(9, colparts[i].length() - 1);
					try {
						nowmgn = Integer.parseInt(value);
					} catch (Exception e) {
					}
				}
				newsection.colwidth_[setnum] = nowwidth;
				newsection.colmargins_[setnum] = nowmgn;
				setnum++;
			}
			
			subinfo = subinfo.substring(keypos2 + 2);
		}
		// Columns without their own entry get the w:cols defaults.
		for (int i = setnum; i < colnum; i++) {
			newsection.colwidth_[i] = defaultcolwidth;
			newsection.colmargins_[i] = defaultcolmargin;
		}

		newsection.pageWidth_ = pageWidth;
		newsection.pageHeight_ = pageHeight;

		sectionInfos_.add(newsection);
	}
	
	private void changeSection() {
		sectionNo_++;
		
		// Past the last section nothing changes, and the previous section's layout stays in
		// effect.
		if (sectionNo_ >= sectionInfos_.size())
			return;
		
		currentSection_ = sectionInfos_.get(sectionNo_);

		currentSectMaxColumn_ = currentSection_.columns_;
		currentSectColumn_ = 1;
		currentSectStartYPos_ = currentYPosition_;
		
		// Usable text width. For example, 11906 - 1701 - 1701 = 8504.
		pageWidth_ = currentSection_.pageWidth_ - currentSection_.margin_.left - currentSection_.margin_.right;
		pageHeight_ = currentSection_.pageHeight_;
		
		String headers = currentSection_.headerIds_;

		// A section without its own header references inherits them from the nearest earlier
		// section that has some.
		if (currentSection_.headerIds_ == "") {
			for (int i = sectionNo_ - 1; i >= 0; i--) {
				SectionInfo prevSect = sectionInfos_.get(i);
				if (prevSect.headerIds_.length() > 0) {
					headers = prevSect.headerIds_;
					break;
				}
			}
		}
		
		int maxheader = 0;
		String[] idparts = headers.split(",");
		for (int i = 0; i < idparts.length; i++) {
			Integer nowheight = headerFooterHeights_.get(idparts[i]);
			// IDs missing from headerFooterHeights_ are skipped, so a failed header/footer parse
			// counts as zero height.
			if ((nowheight != null) && (maxheader < nowheight.intValue())) {
				maxheader = nowheight.intValue();
			}
		}		
		
		String footers = currentSection_.footerIds_;

		if (currentSection_.footerIds_ == "") {
			for (int i = sectionNo_ - 1; i >= 0; i--) {
				SectionInfo prevSect = sectionInfos_.get(i);
				if (prevSect.footerIds_.length() > 0) {
					footers = prevSect.footerIds_;
					break;
				}
			}
		}
		int maxfooter = 0;
		idparts = footers.split(",");
		for (int i = 0; i < idparts.length; i++) {
			Integer nowheight = headerFooterHeights_.get(idparts[i]);
			if ((nowheight != null) && (maxfooter < nowheight.intValue())) {
				maxfooter = nowheight.intValue();
			}
		}		
		maxheader += currentSection_.marginHeader_;
		maxfooter += currentSection_.marginFooter_;

		// Text starts below whichever is larger: the top margin, or the tallest header plus its
		// distance from the page edge. For example, a 400 header with an 851 header margin gives
		// 1251, which is below a 1985 top margin, so 1985 is subtracted.
		if (maxheader > currentSection_.margin_.top) {
			pageHeight_ -= maxheader;
		} else {
			pageHeight_ -= currentSection_.margin_.top;
		}
		if (maxfooter > currentSection_.margin_.bottom) {
			pageHeight_ -= maxfooter;
		} else {
			pageHeight_ -= currentSection_.margin_.bottom;
		}
		// With no pitch, linePitch_ and sentenceLinePitch_ keep their previous values.
		if (currentSection_.linePitch_ > 0) {
			linePitch_ = currentSection_.getLinePitch(pageHeight_);
			sentenceLinePitch_ = linePitch_;
		}
	}
	
	private void parsePageSize(XWPFDocument doc) {
		CTBody body = doc.getDocument().getBody();
		CTSectPr sectPr = body.getSectPr();
		int pageWidth = 0;
		int pageHeight = 0;
		int marginTop = 0;
		int marginBottom = 0;
		int marginLeft = 0;
		int marginRight = 0;
		int marginHeader = 0;
		int marginFooter = 0;			
		if (sectPr != null) {
			String sectInfo = sectPr.toString();
			int sizepos = sectInfo.lastIndexOf("w:pgSz ");
			if (sizepos > 0) {
				String sizepart = sectInfo.substring(sizepos + 7);
				int endpos = sizepart.indexOf("/>");
				if (endpos > 0) {
					sizepart = sizepart.substring(0, endpos);
				}
				String[] sizeparts = sizepart.split(" ");
				for (int i = 0; i < sizeparts.length; i++) {
					if (sizeparts[i].startsWith("w:w=")) {
						String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
						try {
							pageWidth = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:h=")) {
						String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
						try {
							pageHeight = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					}
				}
			}
			sizepos = sectInfo.lastIndexOf("w:pgMar ");
			if (sizepos > 0) {
				String sizepart = sectInfo.substring(sizepos + 8);
				int endpos = sizepart.indexOf("/>");
				if (endpos > 0) {
					sizepart = sizepart.substring(0, endpos);
				}
				String[] sizeparts = sizepart.split(" ");
				for (int i = 0; i < sizeparts.length; i++) {
					if (sizeparts[i].startsWith("w:top=")) {
						String nowval = sizeparts[i].substring(7, sizeparts[i].length() - 1);
						try {
							marginTop = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:right=")) {
						String nowval = sizeparts[i].substring(9, sizeparts[i].length() - 1);
						try {
							marginRight = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:left=")) {
						String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
						try {
							marginLeft = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:bottom=")) {
						String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
						try {
							marginBottom = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:header=")) {
						String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
						try {
							marginHeader = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					} else if (sizeparts[i].startsWith("w:footer=")) {
						String nowval = sizeparts[i].substring(10, sizeparts[i].length() - 1);
						try {
							marginFooter = Integer.parseInt(nowval);
						} catch (Exception e) {
						}
					}
				}
			}
			int linePitch = getLinePitch(sectInfo);
			if (linePitch > 0) {
				linePitch_ = linePitch % 10000;
				// Body text pitch is three quarters of the grid pitch, so 360 becomes 270.
				sentenceLinePitch_ = (int)((double)linePitch_ * 0.75);
			}

			int keypos = sectInfo.lastIndexOf("w:headerReference ");
			if (keypos > 0) {
				String footinfo = sectInfo.substring(keypos);
				keypos = footinfo.indexOf("/>");
				footinfo = footinfo.substring(0, keypos);
			}
			keypos = sectInfo.lastIndexOf("w:footerReference ");
			if (keypos > 0) {
				String footinfo = sectInfo.substring(keypos);
				keypos = footinfo.indexOf("/>");
				footinfo = footinfo.substring(0, keypos);
			}
		}
		// Uses only the body-level sectPr. Without one, width and height come out as 0.
		pageWidth_ = pageWidth - marginLeft - marginRight;
		defaultPageHeight_ = pageHeight - marginTop - marginBottom;

		try {
			parseHeaderFooter(doc);
		} catch (Exception e) {
		}

		// The page height is reset to the default before header and footer heights are subtracted.
		sectionNo_ = 0;
		pageHeight_ = defaultPageHeight_;

		// Only the first entry of each height array is applied, and only when it is positive.
		if (headerHeights_ != null) {
			if ((headerHeights_.length > 0) && (headerHeights_[sectionNo_] > 0)) {
				pageHeight_ -= (headerHeights_[0] - 0);
			}
		}
		if (footerHeights_ != null) {
			if ((footerHeights_.length > 0) && (footerHeights_[sectionNo_] > 0)) {
				pageHeight_ -= (footerHeights_[0] - 0);
			}
		}
	}
	
	private void getDefaultFont(XWPFDocument doc) {
		String infostr = doc.getStyles().toString();
		int keypos = infostr.indexOf("w:rPrDefault");
		int keypos2 = infostr.indexOf("/w:rPrDefault");
		// Both the opening and the closing marker must be present before the default run
		// properties are read.
		if ((keypos > 0) && (keypos2 > 0)) {
			infostr = infostr.substring(keypos, keypos2);
			// Ascii Default Font
			docDefaultAsciiFont_ = getFont(infostr, true);
			docDefaultJPNFont_ = getFont(infostr);
			// Falls back to 10pt Century for Latin text and 10pt ＭＳ Ｐ明朝 for Japanese text when the
			// style defaults name no font.
			if (docDefaultAsciiFont_ == null) {
				docDefaultAsciiFont_ = new Font("Century", Font.PLAIN, 10);
			}
			if (docDefaultJPNFont_ == null) {
				docDefaultJPNFont_ = new Font("ＭＳ Ｐ明朝", Font.PLAIN, 10);
			}
		} else {
			docDefaultAsciiFont_ = new Font("Century", Font.PLAIN, 10);
			docDefaultJPNFont_ = new Font("ＭＳ Ｐ明朝", Font.PLAIN, 10);
		}
	}
	
	/**
	 * Prints the paragraph structure to standard output for inspection and changes no state.
	 */
	private void dumpParagraph(XWPFParagraph nowpara, XWPFStyles styles) {
		System.out.println(" Paragraph start " + " for line[" + lineCounter_ + "]");
		System.out.println("     Has PageBreak[" + nowpara.isPageBreak() + "] ");
		System.out.println("     Has Footnote[" + nowpara.getFootnoteText() + "]");
		System.out.println("     Has Text[" + nowpara.getText() + "]");
		System.out.println("     Has [" + nowpara.getIRuns().size() + "] IRuns");
		Iterator<IRunElement> iriter = nowpara.getIRuns().iterator();
		while(iriter.hasNext()) {
			IRunElement nowrun = iriter.next();
			if (nowrun instanceof XWPFSDT) {
				XWPFSDT sdt = (XWPFSDT) nowrun;
				System.out.println(" Find SDT title[" + sdt.getTitle() + "] tag[" + sdt.getTag() + "] text[" + sdt.getContent().getText() + "]");
				System.out.println(" Find SDT[" + sdt.getContent().getText() + "]");
				// Content controls are printed and not examined further for comment references.
				continue;
			} else if (nowrun instanceof XWPFRun) {
				XWPFRun run = (XWPFRun) nowrun;
				String infostr = run.getCTR().toString();
				int keypos = infostr.indexOf("w:commentReference");
				if (keypos > 0) {
					// The printed comment reference runs from its tag to the next "/>" after it.
					int endpos = infostr.indexOf("/>", keypos);
					String comminfo = infostr.substring(keypos, endpos);
					System.out.println(" This paragraph has comment[" + comminfo + "]");
				}
			}
		}
		System.out.println(" Paragraph end ");
	}
}
