package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Microsoft Word(.docx)のラッパークラスです。
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {
	protected String workname_;
	protected int progress_;
	protected int lineCounter_;
	boolean needAjustFontHalfPitch_;
	int pageWidth_;
	int dpi_;
	/**
	 * Scale applied to every FontMetrics width and height before it is compared with cell widths
	 * or line heights.
	 */
	int pixelUnit_;

	/**
	 * テーブルサイズの計算
	 *
	 * @param nowtbl	XWPFTableオブジェクト
	 * @param styles	XWPFStylesオブジェクト
	 * @return			計算結果のピクセルサイズ
	 */
	private int calcHeaderFooterTable(XWPFTable nowtbl, XWPFStyles styles) {
		int result = 0;
		int headerHeight = 0;

		int rownum = nowtbl.getNumberOfRows();
		int maxcol = 0;

		for(int i = 0;i < rownum;++i) {
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();

			if(maxcol < colnum) maxcol = colnum;
		}

		// Every cell starts at -1. A cell skipped as horizontally merged keeps a negative height,
		// which later marks its row as containing a merged cell; measured cells add their parts
		// onto that -1.
		int[][] cellHeight = new int[rownum][maxcol];
		boolean[][] mergedCellOwner = new boolean[rownum][maxcol];

		for(int i = 0;i < rownum;++i) {
			for(int j = 0;j < maxcol;++j) {
				cellHeight[i][j] = -1;
				mergedCellOwner[i][j] = false;
			}
		}

		for(int i = 0;i < rownum;++i) {
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();

			int rowStartLine = lineCounter_ + 1;
			int rowWidth = 0;

			for(int j = 0;j < colnum;++j) {
				XWPFTableCell nowcell = nowrow.getCell(j);

				// 横方向結合セルでないことのチェック
				if(isMergedCell(nowcell) == false) {
					String prevstyle = null;
					int cellWidth = getCellWidth(nowcell, pageWidth_);
					Insets cellMgn = getCellMargin(nowcell.getCTTc().toString());
					rowWidth += cellWidth;

					// Only positive margins narrow the width used for text; rowWidth keeps the
					// full cell width.
					if(cellMgn.left > 0) cellWidth -= cellMgn.left;
					if(cellMgn.right > 0) cellWidth -= cellMgn.right;

					int subtcounter = 0;

					Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
					StringBuilder buf = new StringBuilder();

					while(elemiter.hasNext()) {
						int partsheight = 0;
						IBodyElement nowelem = elemiter.next();

						if(nowelem instanceof XWPFParagraph) {
							partsheight = calcHeaderFooterCellParagraph((XWPFParagraph)nowelem, styles, cellWidth);
						} else if(nowelem instanceof XWPFTable) {
							partsheight = calcHeaderFooterTable((XWPFTable)nowelem, styles);
						}

						cellHeight[i][j] += partsheight;
					}

					mergedCellOwner[i][j] = isMergedCellOwner(nowcell);
				}
			}

			boolean hasMergedCell = false;
			int nowRowHeight = cellHeight[i][0];

			if (cellHeight[i][0] < 0) {
				hasMergedCell = true;
			}

			for(int j = 1;j < colnum;++j) {
				if(nowRowHeight < cellHeight[i][j]) nowRowHeight = cellHeight[i][j];

				if (cellHeight[i][j] < 0) {
					hasMergedCell = true;
				}
			}

			// The row's own height is only a lower bound, applied when no cell is merged. The
			// first owner cell with a positive height is raised to it, so rows below compare
			// against the full height.
			if(hasMergedCell == false && nowRowHeight < nowrow.getHeight()) {
				nowRowHeight = nowrow.getHeight();

				for(int j = 0;j < colnum;++j) {
					if(mergedCellOwner[i][j] && cellHeight[i][j] > 0) {
						cellHeight[i][j] = nowRowHeight;
						break;
					}
				}
			}

			if(hasMergedCell) {
				int mergedHeight = 0;
				int calcheight = nowRowHeight;

				// Walks back from the previous row to the nearest row that holds a merge owner,
				// adding each row's tallest non-owner cell to this row's height. The owner row
				// itself is included, and mergedHeight ends as the tallest owner cell in it.
				for(int k = i - 1;k >= 0;--k) {
					int prevMax = 0;
					boolean findOwner = false;

					for(int j = 0;j < maxcol;++j) {
						if(mergedCellOwner[k][j]) {
							findOwner = true;

							if(mergedHeight < cellHeight[k][j]) {
								mergedHeight = cellHeight[k][j];
							}
						} else {
							if(prevMax < cellHeight[k][j]) prevMax = cellHeight[k][j];
						}
					}

					calcheight += prevMax;

					if(findOwner) break;
				}

				// A row under a merged cell adds only the amount by which the stacked rows exceed
				// the merged cell, and never more than its own height. Example: owner 600, cells
				// above 200, this row 300 gives 500 < 600, so 0; with 400 above, 700 - 600 = 100.
				if(mergedHeight < calcheight) {
					int diffHeight = calcheight - mergedHeight;
					if(diffHeight < nowRowHeight) nowRowHeight = diffHeight;
				} else {
					nowRowHeight = 0;
				}
			}

			result += nowRowHeight;
		}

		return result;
	}

	/**
	 * セル内のXWPFParagraphのピクセルサイズを計算します。
	 *
	 * @param paragraph	XWPFParagrahオブジェクト
	 * @param styles	XWPFStylesオブジェクト
	 * @param cellwidth	セルの幅
	 * @return			計算結果のピクセルサイズ
	 */
	private int calcHeaderFooterCellParagraph(XWPFParagraph paragraph, XWPFStyles styles, int cellwidth){
		int result = 0;

		// Deleted paragraphs add no height.
		if(isDeletedParagraph(paragraph)) return result;

		XWPFStyle nowstyle = styles.getStyle(paragraph.getStyleID());

		String stylename = null;
		if(nowstyle != null) {
			stylename = nowstyle.getName();
		}

		String parastr = getActiveString(paragraph);

		int lineHeight = getHeaderFooterLineHeight(paragraph, styles);

		// A paragraph without active text is as tall as its image, or one line when it has none.
		if(parastr == null || parastr.length() == 0) {
			Dimension imgsize = getImageSize(paragraph, cellwidth);

			if(imgsize != null) {
				result = imgsize.height;
			} else {
				result = lineHeight;
			}

			return result;
		}

		int needpixels = 0;
		int needlines = 1;
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();

		// With no width nothing wraps: one line, plus one for each non-deleted text run holding a
		// break.
		if(cellwidth == 0) {
			while(riter.hasNext()) {
				XWPFRun nowrun = riter.next();
				if(isDeletedRun(nowrun)) continue;

				List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

				if(pictlist != null && pictlist.size() > 0) continue;
				if(hasBR(nowrun)) ++needlines;
			}
		} else {
			parastr = getActiveString(paragraph);

			if(allAscii(parastr)) {
				Font nowfont = getFont(paragraph);
				FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);

				// Each space-separated word is rounded up to whole lines separately, so every
				// non-empty word takes at least one line: widths 1500 and 300 in a cell of 1000
				// give 2 + 1 = 3.
				String[] parts = parastr.split(" ");
				needlines = 0;

				for(int i = 0;i < parts.length;++i) {
					int strwidth = metrics.stringWidth(parts[i]) * pixelUnit_;
					needlines += strwidth / cellwidth;

					if((strwidth % cellwidth) > 0) ++needlines;
				}
			} else {
				needpixels = needlines = 0;
				
				while(riter.hasNext()) {
					XWPFRun nowrun = riter.next();

					List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

					if(pictlist != null && pictlist.size() > 0) continue;

					String nowtext = nowrun.toString();
					String fontname = nowrun.getFontFamily();
					int fontsize = nowrun.getFontSize();

					if(fontname == null) fontname = getFontName(nowrun);
					if(fontsize < 0) fontsize = getFontSize(nowrun);
					if(nowtext.length() == 0) continue;

					int style = 0;

					if(nowrun.isItalic()) style |= Font.ITALIC;
					if(nowrun.isBold()) style |= Font.BOLD;

					Font nowfont = new Font(fontname, style, fontsize);
					FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);

					int strwidth = metrics.stringWidth(nowtext);
					needpixels += strwidth;
				}

				// All run widths are summed, each with its run's own font, then ceiling-divided:
				// 2500 against 1000 gives 3 lines. Deleted runs are not skipped in this sum.
				int needwidth = needpixels * pixelUnit_;

				needlines = needwidth / cellwidth;
				if((needwidth % cellwidth) > 0) ++needlines;
			}
		}

		result += (needlines * lineHeight);
		// Image height is added on top of the text lines.
		Dimension imgsize = getImageSize(paragraph, cellwidth);

		if(imgsize != null) {
			result += imgsize.height;
		}

		return result;
	}

	/**
	 * ヘッダ／フッタの行高を XWPFParagraph から取得します。
	 *
	 * @param nowpara	処理対象のXWPFParagrahオブジェクト
	 * @param styles	XWPFStylesオブジェクト
	 * @return			XWPFParagraghの行高、フォントが取得できない場合は0
	 */
	private int getHeaderFooterLineHeight(XWPFParagraph nowpara, XWPFStyles styles) {
		Font nowfont = getFont(nowpara);

		if(nowfont == null) {
			String infostr = nowpara.getCTP().toString();
			nowfont = getFont(infostr);

			if(nowfont == null) {
				return 0;
			}
		}

		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);
		int lineHeight = metrics.getHeight() * pixelUnit_;

		XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
		String styleid = nowpara.getStyleID();

		// Paragraph spacing overrides style spacing, which overrides the font height; each applies
		// only when positive.
		if(styleid != null && nowstyle != null) {
			int sspace = getStyleSpacing(nowstyle.getCTStyle().toString(), nowfont, lineHeight);
			if(sspace > 0) lineHeight = sspace;
		}

		int pspace = getParagraphSpacing(nowpara, styles, nowfont);
		if(pspace > 0) lineHeight = pspace;

		// 360未満の行高は120／240／360の段階値に切り上げる
		if(lineHeight < 120) lineHeight = 120;
		else if(lineHeight < 240) lineHeight = 240;
		else if(lineHeight < 360) lineHeight = 360;

		return lineHeight;
	}

	/**
	 * 段落中の最初の有効なランのフォントを XWPFParagraph から取得します。
	 *
	 * @param paragraph	XWPFParagraphオブジェクト
	 * @return			フォント、有効なランがない場合はnull
	 */
	private Font getFont(XWPFParagraph paragraph) {
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
		Font nowfont = null;

		while(riter.hasNext()) {
			XWPFRun nowrun = riter.next();
			if(isDeletedRun(nowrun)) continue;

			List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

			if(pictlist != null && pictlist.size() > 0) continue;

			String nowtext = nowrun.toString();
			String fontname = nowrun.getFontFamily();
			int fontsize = nowrun.getFontSize();

			if(fontname == null) fontname = getFontName(nowrun);
			if(fontname == null) fontname = "ＭＳ 明朝";			// フォント名が取得できない場合の既定値
			if(fontsize < 0) fontsize = getFontSize(nowrun);
			// The first run that is not deleted, has no picture and has non-empty text sets the
			// font; later runs are ignored.
			if(nowtext.length() == 0) continue;

			int style = 0;

			if(nowrun.isItalic()) style |= Font.ITALIC;
			if(nowrun.isBold()) style |= Font.BOLD;

			nowfont = new Font(fontname, style, fontsize);
			break;
		}

		return nowfont;
	}

	/**
	 * 削除済行判定
	 *
	 * @param row 処理対象のXWPFTableRowオブジェクト
	 * @return true=削除済み、false=削除されていない
	 */
	private boolean isDeletedTableRow(XWPFTableRow row) {
		boolean result = false;

		String infostr = row.getCtRow().toString();
		int keypos = infostr.indexOf(">");
		String attrinfostr = infostr.substring(0, keypos);

		keypos = attrinfostr.indexOf("w:rsidDel");
		if(keypos > 0) result = true;

		return result;
	}

	/**
	 * 削除済段落判定
	 *
	 * @param paragraph 処理対象のXWPFParagraphオブジェクト
	 * @return true=削除済み、false=削除されていない
	 */
	private boolean isDeletedParagraph(XWPFParagraph paragraph) {
		boolean result = false;

		// 段落の開始タグの属性による削除判定
		String infostr = paragraph.getCTP().toString();
		// Only the attributes of the opening tag are searched, and the text must contain a '>' for
		// substring to succeed.
		int keypos = infostr.indexOf(">");
		String attrinfostr = infostr.substring(0, keypos);

		keypos = attrinfostr.indexOf("w:rsidDel");
		if(keypos > 0) result = true;

		// w:pPr 内の w:rPr の外に w:del または取り消し線がある場合は削除と判断する
		keypos = infostr.indexOf("w:pPr");
		int keypos2 = infostr.indexOf("/w:pPr");

		if(keypos > 0 && keypos2 > 0) {
			String subinfo = infostr.substring(keypos, keypos2);
			keypos = subinfo.indexOf("w:del");
			keypos2 = subinfo.indexOf("w:rPr");
			int keypos3 = subinfo.indexOf("/w:rPr");

			if(keypos > 0) {
				// A w:del or strike mark counts only outside the w:rPr block of w:pPr: when there
				// is no w:rPr, or the mark lies before it or after its end.
				if(keypos2 < 0 || keypos < keypos2 || keypos3 < keypos) {
					return true;
				}
			}

			keypos = subinfo.indexOf("w:dstrike");
			if(keypos < 0) keypos = subinfo.indexOf("w:strike");

			if(keypos > 0) {
				if(keypos2 < 0 || keypos < keypos2 || keypos3 < keypos) {
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * 削除済ラン判定
	 *
	 * @param nowrun 処理対象のXWPFRunオブジェクト
	 * @return true=削除済み、false=削除されていない
	 */
	private boolean isDeletedRun(XWPFRun nowrun) {
		boolean result = false;
		String infostr = nowrun.getCTR().toString();

		// 削除マークおよび取り消し線の判定
		if(infostr.indexOf("w:del") > 0) result = true;
		if(infostr.indexOf("w:rsidDel") > 0) result = true;

		int keypos = infostr.indexOf("w:dstrike");
		if(keypos > 0) result = true;
		else {
			keypos = infostr.indexOf("w:strike");
			if(keypos > 0) result = true;
		}

		return result;
	}

	/**
	 * 単一行の文字列を取り出します。
	 * 削除済み・改行を含む・ピクチャテキストを持つXWPFRunと、
	 * endnoteRefを含むXWPFRunは除きます。
	 *
	 * @param paragraph XWPFParagraphオブジェクト
	 * @return 取り出された文字列
	 */
	private String getActiveString(XWPFParagraph paragraph) {
		StringBuilder builder = new StringBuilder();
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();

		while (riter.hasNext()) {
			XWPFRun nowrun = riter.next();

			if(isDeletedRun(nowrun) == false) {
				String infostr = nowrun.getCTR().toString();
				
				// A run holding a break is skipped whole, its text included, so the result stays a
				// single line.
				if (infostr.indexOf("w:br") > 0) {
					continue;
				}
				
				String ptext = nowrun.getPictureText();
				
				if (ptext != null && ptext.length() > 0) {
					// 画像テキストは除く
					continue;
				}
				
				String tmpstr = nowrun.toString();

				if(tmpstr.contains("endnoteRef") == false) {
					builder.append(tmpstr);
				}
			}
		}

		return builder.toString();
	}

	/**
	 * XWPFDocument(sectInfoPart)のdocGrid文字列からlinePitch文字列を切り出し整数変換します。
	 * w:typeの種別は10000単位で加算されます。
	 *
	 * @param sectInfo セクション情報文字列
	 * @return linePitch値に種別値を加えた結果
	 */
	private int getLinePitch(String sectInfo) {
		int result = 0;
		int type = 0;
		int sizepos = sectInfo.lastIndexOf("w:docGrid ");

		if(sizepos > 0) {
			String sizepart = sectInfo.substring(sizepos + 10);

			int endpos = sizepart.indexOf("/>");
			if(endpos > 0) sizepart = sizepart.substring(0, endpos);
			String[] sizeparts = sizepart.split(" ");

			for(int i = 0;i < sizeparts.length;++i) {
				if(sizeparts[i].startsWith("w:linePitch=")) {
					// Offset 13 skips w:linePitch=" and the trailing quote is dropped. The loop
					// stops at the first parsable linePitch, so a w:type after it is never read.
					String nowval = sizeparts[i].substring(13, sizeparts[i].length() - 1);

					try {
						result = Integer.parseInt(nowval);
						break;
					} catch(Exception de) {}
				}

				if(sizeparts[i].startsWith("w:type=")) {
					String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
					if(nowval.equals("lines")) {
						type = 1;
					} else if(nowval.equals("linesAndChars")) {
						type = 2;
					} else if(nowval.equals("snapToChars")) {
						type = 3;
					}
				}
			}
		}

		// The grid type is packed above the pitch: linesAndChars with pitch 360 gives 2 * 10000 +
		// 360 = 20360. Without a docGrid the result is 0; without a pitch it is the type part
		// alone.
		result += type * 10000;
		return result;
	}

	/**
	 * パラグラフ中にあるタブストップ位置のピクセルポイントを取り出します
	 *
	 * @param nowpara 処理対象となるXWPFParagraphのオブジェクト
	 * @return パラグラフ中のタブストップ位置のリスト（位置指定のないタブは-1）
	 */
	ArrayList<Integer> getTabStop(XWPFParagraph nowpara) {
		ArrayList<Integer> result = new ArrayList<>();
		Iterator<XWPFRun> riter = nowpara.getRuns().iterator();

		while(riter.hasNext()) {
			XWPFRun nowrun = riter.next();

			String infostr = nowrun.getCTR().toString();
			// Only the first w:tab in each run is read. A tag that closes right after its name has
			// no position and is listed as -1; one with no "/>" is skipped.
			int keypos = infostr.indexOf("w:tab");

			if(keypos < 0) continue;

			String tabarea = infostr.substring(keypos + 5);
			keypos = tabarea.indexOf("/>");

			if(keypos < 0) {
				continue;
			} else if(keypos == 0) {
				result.add(-1);
				continue;
			}

			tabarea = tabarea.substring(0, keypos);

			String[] parts = tabarea.split(" ");

			for (int i = 0; i < parts.length; ++i) {
				if (parts[i].startsWith("w:pos=")) {
					String valstr = parts[i].substring(7, parts[i].length() - 1);
					int val = 0;

					try {
						val = Integer.parseInt(valstr);
						// Converts twips (1440 per inch) at dpi_ and halves the result,
						// truncating: pos 1440 at 96 dpi gives 1440 * 96 / 1440 / 2 = 48.
						val = (val * dpi_ / 1440 / 2);
						result.add(val);
					} catch(Exception de) {}
				}
			}
		}

		return result;
	}

	/**
	 * 単一行の文字列を適切な位置で分割します。
	 * basestrがnullまたは空の場合はinitialOffsetを返します。
	 *
	 * @param metrics 文字サイズ計算用のFontMetricsオブジェクト
	 * @param basestr 基底となる文字列
	 * @param initialOffset 文字行開始位置
	 * @param maxwidth 文字行最大占有幅
	 * @param lines 分割後文字列の配置先となるリスト
	 * @param isWordWrap ワードラップ設定
	 *
	 * @return 最終行の終了位置
	 */
	private int divideSingleLineString(FontMetrics metrics, String basestr, int initialOffset, int maxwidth, ArrayList<String> lines, boolean isWordWrap) {
		// Passing the same metrics twice makes the half-pitch mean equal to the plain width.
		return divideSingleLineString(metrics, metrics, basestr, initialOffset, maxwidth, lines, isWordWrap);
	}

	/**
	 * 単一行の文字列を適切な位置で分割します。
	 * 半角ピッチ調整時はsubmetricsとの中間の幅で計算します。
	 *
	 * @param metrics 文字サイズ計算用のFontMetricsオブジェクト
	 * @param submetrics 半角ピッチ調整用のFontMetricsオブジェクト
	 * @param basestr 基底となる文字列
	 * @param initialOffset 文字行開始位置
	 * @param maxwidth 文字行最大占有幅
	 * @param lines 分割後文字列の配置先となるリスト
	 * @param isWordWrap ワードラップ設定
	 *
	 * @return 最終行の終了位置
	 */
	private int divideSingleLineString(FontMetrics metrics, FontMetrics submetrics, String basestr, int initialOffset, int maxwidth, ArrayList<String> lines, boolean isWordWrap) {
		// Empty input leaves lines untouched.
		if(basestr == null || basestr.length() == 0) return initialOffset;

		// 文字列を単語で切り出す
		BreakIterator breaks = BreakIterator.getLineInstance();
		breaks.setText(basestr);

		int prevpos = 0;
		int nextpos = breaks.next();
		// initialOffset and the returned width are in FontMetrics units. Only widths compared with
		// maxwidth are scaled by pixelUnit_, so the result can be passed back as the next
		// initialOffset.
		int nowwidth = initialOffset * pixelUnit_;
		boolean isAlphabet = false;
		int wordHeadpos = 0;

		String wordstr = "";
		StringBuilder buf = new StringBuilder();

		while(nextpos != BreakIterator.DONE) {
			if(nextpos == basestr.length()) {
				wordstr = basestr.substring(prevpos);
			} else {
				wordstr = basestr.substring(prevpos, nextpos);
			}

			int wordwidth = metrics.stringWidth(wordstr) * pixelUnit_;

			if(needAjustFontHalfPitch_) {
				int subwordwidth = submetrics.stringWidth(wordstr) * pixelUnit_;
				// The half-pitch width is the mean of both metrics, truncated: 20 and 10 give 20 +
				// (10 - 20) / 2 = 15.
				wordwidth += (subwordwidth - wordwidth) / 2;
			}

			if(nowwidth + wordwidth <= maxwidth) {
				// 現単語で最大長を超えない場合
				// 文字幅を単語単位に追加
				buf.append(wordstr);
				nowwidth += wordwidth;
			} else {
				// 現単語を加えると最大長を超える場合
				int initwidth = nowwidth;

				// Only ASCII words without a hyphen move whole to a fresh line; any other word
				// stays on the current line and is broken by characters below.
				if(isWordWrap && allAscii(wordstr) && wordstr.indexOf("-") < 0) {
					// 現文字列をリストにいったん箱入れする
					if(buf.length() > 0) lines.add(buf.toString());

					// 現文字列をリセット
					nowwidth = wordwidth;
					buf = new StringBuilder();
				} else {
					nowwidth += wordwidth;
				}

				if(nowwidth > maxwidth) {
					// 現文字列と合わせると最大長を超える場合
					while(wordstr.length() > 0) {
						int indexOfWidth = wordstr.length();

						if(indexOfWidth == 1) {
							if(maxwidth < nowwidth) {
								// 1文字が最後に残り、区切りを超える場合
								lines.add(buf.toString());
								buf = new StringBuilder();
							}

							nowwidth = 0;
							wordstr = "";

							continue;
						}

						String cutByWidth = wordstr;
						wordwidth = metrics.stringWidth(cutByWidth) * pixelUnit_;

						if(needAjustFontHalfPitch_) {
							int subwordwidth = submetrics.stringWidth(cutByWidth) * pixelUnit_;
							wordwidth += (subwordwidth - wordwidth) / 2;
						}

						nowwidth = initwidth + wordwidth;

						// At least one character is always kept, so each pass consumes input even
						// when one character is wider than maxwidth.
						while(maxwidth < nowwidth && 1 < indexOfWidth) {
							// 現文字列で最大長を超過する文字列長を逐次減らす
							--indexOfWidth;
							cutByWidth = cutByWidth.substring(0, indexOfWidth);
							wordwidth = metrics.stringWidth(cutByWidth) * pixelUnit_;

							if(needAjustFontHalfPitch_) {
								int subwordwidth = submetrics.stringWidth(cutByWidth) * pixelUnit_;
								wordwidth += (subwordwidth - wordwidth) / 2;
							}

							nowwidth = initwidth + wordwidth;
						}

						// 計算されたcutByWidthを現文字列に加えてリスト格納し、残りを次行に回す
						wordstr = wordstr.substring(indexOfWidth);

						if(wordstr.length() > 0) {
							buf.append(cutByWidth);

							String fixstr = buf.toString();
							lines.add(fixstr);

							buf = new StringBuilder();
							buf.append(wordstr);

							wordwidth = metrics.stringWidth(wordstr) * pixelUnit_;
							nowwidth = 0;
						} else {
							buf = new StringBuilder();
							buf.append(cutByWidth);
						}

						initwidth = 0;
					}
				} else {
					buf.append(wordstr);
				}
			}

			prevpos = nextpos;
			nextpos = breaks.next();
		}

		if(buf.length() > 0) lines.add(buf.toString());

		int result = 0;

		// lines is appended to, not cleared. The result is the width of its last entry, plus
		// initialOffset only when the list holds exactly one line.
		if(lines.size() >= 1) {
			String reststr = lines.get(lines.size() - 1);
			int wordwidth = metrics.stringWidth(reststr);

			if(needAjustFontHalfPitch_) {
				int subwordwidth = submetrics.stringWidth(reststr);
				wordwidth += (subwordwidth - wordwidth) / 2;
			}

			result = wordwidth;

			// 分割文字列リスト中の単一要素の場合は、指定のinitialOffsetも加算する
			if(lines.size() == 1) result += initialOffset;
		}

		return result;
	}

	/**
	 * 文字列が持つ幅を、全角空白・読点・句点などの幅を指定幅に置き換えて求めます。
	 *
	 * @param target	文字列幅を計算する対象の文字列
	 * @param metrics	計算に用いるフォントオブジェクトに対応したFontMetrics
	 * @param periodwidth	読点などの置き換え後の幅
	 * @return 計算された文字列幅
	 */
	private int calcStringWidth(String target, FontMetrics metrics, int periodwidth) {
		int strwidth = metrics.stringWidth(target);
		int keywidth = metrics.stringWidth("、");
		String tmpstr = target.replaceAll("　", "");
		tmpstr = tmpstr.replaceAll("，", "");
		tmpstr = tmpstr.replaceAll("、", "");
		tmpstr = tmpstr.replaceAll("．", "");
		tmpstr = tmpstr.replaceAll("。", "");

		// Each full-width space, comma or period is counted at periodwidth instead of the width of
		// "、". Two such characters, with widths 16 and 8, reduce the total by 2 * (16 - 8) = 16.
		strwidth -= (target.length() - tmpstr.length()) * (keywidth - periodwidth);
		return strwidth;
	}

	/**
	 * 読点などの文字の幅を求めます。
	 * フォントサイズの半分の値となります。
	 *
	 * @param font 対象のフォント
	 * @return 求められた幅値
	 */
	private  int getPeriodicalCharacterSize(Font font) {
		// Integer half of the point size: 11 gives 5.
		int result = font.getSize() / 2;

		if(result > 10) {
			result = Math.max(result, result - (result + 10) % 10);
		}

		return result;
	}

	/**
	 * タスク進捗度を返します。
	 *
	 * @return タスク進捗度
	 */
	@Override
	public int getProgress() { return progress_; }

	/**
	 * タスク名称を返します。
	 *
	 * @return タスク名称
	 */
	@Override
	public String getWorkname() { return workname_; }

	/**
	 * テーブルの浮動指定情報を表すクラス
	 */
	private class FloatingTableInfo {
		/** 起点属性指定：未定義 */
		public int ANCHOR_UNKNOWN = 0;
		/** 起点属性指定：テキスト領域 */
		public int ANCHOR_TEXT = 1;
		/** 起点属性指定：余白 */
		public int ANCHOR_MARGIN = 2;
		/** 起点属性指定：用紙 */
		public int ANCHOR_PAGE = 3;

		/**
		 * Both anchors default to ANCHOR_PAGE, so isAnchorPage is true until vertAnchor_ is
		 * changed.
		 */
		int vertAnchor_ = ANCHOR_PAGE;
		int horzAnchor_ = ANCHOR_PAGE;
		int topIndent_ = 0;
		int leftIndent_ = 0;
		int bottomIndent_ = 0;
		int rightIndent_ = 0;

		public FloatingTableInfo() {
		}

		/**
		 * テーブルの縦方向起点がページ指定かどうかを返します。
		 *
		 * @return true=縦方向の起点指定がページ/ false=ページ指定でない
		 */
		boolean isAnchorPage() {
			if(vertAnchor_ == ANCHOR_PAGE) return true;
			return false;
		}

	}
}
