package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;

public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {

	private boolean changePageRealMode_ = true; // trueの場合改ページを利用する
	protected MSWordMappingTable mapTbl_;
	// 場所を特定するための要素
	protected String currentHeadlineNo_;
	protected int paraCounter_;
	protected int tblCounter_;
	protected int lineCounter_;

	// 調整用変数
	boolean afterChangePage_;
	int lastImageType_;
	int lastImageAnchor_;
	/**
	 * Image type whose height is rounded up to whole lines.
	 */
	int IMAGE_TYPE_OBJECT = 3;

	Font docDefaultAsciiFont_;
	Font docDefaultJPNFont_;
	Font paraDefaultAsciiFont_;
	Font paraDefaultJPNFont_;

	int currentSectMaxColumn_;
	int currentSectColumn_;
	int currentSectStartYPos_;

	// テンポラリデータ
	ArrayList<String> tblTitles_;
	ArrayList<String> figTitles_;
	StringBuilder paragraphBuilder_;
	int leftIndent_;
	int rightIndent_;
	String prevStyle_;
	String tblNoStr_;
	String tblHeadlinePrefix_;
	String figHeadlinePrefix_;

	// 持ち運ぶ座標情報
	int currentPage_;
	int outputPage_;
	int currentYPosition_;
	int pageHeight_;
	int pageWidth_;
	int linePitch_;
	boolean findFigure_;

	Rectangle tableEffectArea_;
	ArrayList<Rectangle> imageEffectArea_;

	int pixelUnit_;

	int currentBeforeLineMargin_;
	int currentAfterLineMargin_;

	boolean inHistoryPart_;


	/**
	 * ファイルへパラグラフ文字列を書き込む
	 * @param oswriter
	 * @param offset
	 * @throws IOException
	 */
	private int writeParagraphStrings(BufferedWriter oswriter, int offset) throws IOException {
		if (paragraphBuilder_.toString().length() == 0)
			return offset;

		ArrayList<String> paragraphstr = divideSentence(paragraphBuilder_.toString());

		for (int i = 0; i < paragraphstr.size(); i++) {
			String nowstr = paragraphstr.get(i);

			oswriter.write(nowstr, 0, nowstr.length());
			oswriter.newLine();
			offset++;
			lineCounter_++;

			MSWordPosition newposition = new MSWordPosition(outputPage_, currentHeadlineNo_, "", offset);
			if (inHistoryPart_)
				newposition.setHistoryItem(true);
			mapTbl_.add(newposition, lineCounter_);

			// Only an output line exactly equal to a recorded title is tagged as a title.
			if (tblTitles_.contains(nowstr))
				mapTbl_.addTableTitle(lineCounter_, nowstr);

			if (figTitles_.contains(nowstr))
				mapTbl_.addFigureTitle(lineCounter_, nowstr);
		}
		oswriter.flush();

		// The output page catches up only after the buffered text is written. On an empty buffer
		// it is left unchanged.
		outputPage_ = currentPage_;
		paragraphBuilder_ = new StringBuilder();
		return offset;
	}




	/**
	 * セクションの切り替えを実装
	 * @param nowpara
	 */
	private void changeSection(XWPFParagraph nowpara) {
		// 処理効率化のために先に部分文字列で検索
		String parainfo = nowpara.getCTP().toString();

		// Both the opening and the closing sectPr tag must be present for a section change. Index
		// 0 is also rejected.
		int keypos = parainfo.indexOf("w:sectPr ");
		if (keypos <= 0)
			return;

		String sectInfo = parainfo.substring(keypos);
		keypos = sectInfo.indexOf("/w:sectPr");
		if (keypos <= 0)
			return;

		changeSection(); // 座標情報をリセット
		afterChangePage_ = true;
	}


	/**
	 * フォントから適切だと思われる行の高さを計算する
	 * @param nowfont
	 * @return
	 */
	int getLineHeightFromFont(Font nowfont) {
		Font usefont = nowfont;
		if (usefont == null) {
			usefont = docDefaultJPNFont_;
			if (usefont == null)
				usefont = docDefaultAsciiFont_;
		}

		// Metrics come from the main frame and are scaled by pixelUnit_ into layout units. A null
		// font falls back to the JPN default, then the ASCII default.
		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(usefont);
		return metrics.getHeight() * pixelUnit_;
	}

	/**
	 * パラグラフを解析
	 * @param nowpara
	 * @param styles
	 * @param oswriter
	 * @param offset
	 * @throws Exception
	 */
	private int parseParagraph(XWPFParagraph nowpara, XWPFStyles styles,
			BufferedWriter oswriter, int offset) throws Exception {
		if (isDeletedParagraph(nowpara))
			return offset; // ignore deleted paragraph.

		changeSection(nowpara); // セクションの切り替えを調べる

		// 書き込み前に行の高さを調整
		int lineHeight = getParagraphLineHeight(nowpara, styles);
		int linemargin = calcParagraphMargin();
		getIndent(nowpara, styles);

		paraDefaultJPNFont_ = getParagraphFont(nowpara, styles);
		paraDefaultAsciiFont_ = getParagraphFont(nowpara, styles, true);

		String pageEndnoteVal = hasChangePageEndnote(nowpara);
		boolean doChangePage = false;

		if (!changePageRealMode_) {
			// A value not starting with "-" marks a page end before this paragraph. After the
			// first comma element is dropped, the rest is checked again further down. For example,
			// "3,-4" becomes "-4", which also ends the page after this paragraph.
			if (pageEndnoteVal.length() > 0 && !pageEndnoteVal.startsWith("-")) { // End of page mark
				offset = writeParagraphStrings(oswriter, offset);

				// 先頭の要素を取り除く
				String[] parts = pageEndnoteVal.split(",");
				if (parts.length > 1) {
					pageEndnoteVal = parts[1];
					for (int i = 2; i < parts.length; i++)
						pageEndnoteVal += ("," + parts[i]);
				}

				changePage();
				currentYPosition_ = 0; // ページからの相対位置を設定
			}
		}

		String nowtext = getActiveString(nowpara);

		if (nowtext.length() == 0) {
			// テキストなしの場合
			if (lineHeight == 0)
				lineHeight = getLineHeightFromFont(paraDefaultJPNFont_);

			// paragraph is blank.
			if (changePageRealMode_) { // 実際に改ページ
				if (hasChangePageStyle(nowpara, styles) || hasPageTag(nowpara)) {
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
					doChangePage = true;
				}
			}

			// 図表がある場合にはその高さを追加
			String prevtxt = paragraphBuilder_.toString();
			offset = writeParagraphStrings(oswriter, offset);
			// ラベルなし図を含むパラグラフ
			Dimension imagesize = getImageSize(nowpara, pageWidth_);
			int imageheight = 0;
			if (imagesize != null) {
				imageheight = imagesize.height;
				if (lastImageType_ == IMAGE_TYPE_OBJECT) {
					// Object-type images take whole lines, so the height is rounded up to a
					// multiple of lineHeight. For example, height 50 with lineHeight 20 gives 40,
					// and the remainder 10 adds a further line, making 60.
					imageheight = (int) ((imagesize.height / lineHeight) * lineHeight);
					if ((imagesize.height % lineHeight) > 0)
						imageheight += lineHeight;
				}
			}

			if (imagesize == null || imageheight <= 0) {
				currentYPosition_ += (lineHeight + linemargin);
				findFigure_ = false;
			} else {
				// With nothing pending and less than one line used, the image is placed at the
				// page top.
				if (prevtxt.length() == 0 && currentYPosition_ < (lineHeight + linemargin)) {
					currentYPosition_ = 0;
				}

				currentYPosition_ += imageheight;
				if (imagesize.width > 0 && imagesize.height > 0)
					findFigure_ = true;
				else
					findFigure_ = false;
			}

			// 次空行を入れても，まだ溢れてしまう場合
			if (changePageRealMode_ && (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight > pageHeight_))) {
				// 次ページに移動する場合には，セクションの切る位置を確認
				currentSectColumn_++;
				// Overflow first moves to the next column of the section. A page change happens
				// only after the last column.
				if (currentSectColumn_ > currentSectMaxColumn_) {
					changePage();
					doChangePage = true;
				}

				if (imagesize != null) {
					// The overflowing image is carried onto the new page or column as its starting
					// height.
					currentYPosition_ = imageheight;
				} else {
					currentYPosition_ = lineHeight+linemargin; // 次ページに利用
				}
			}

			// afterChangePage_ is cleared only when the paragraph has runs, so an empty paragraph
			// keeps the after-page state.
			if (nowpara.getRuns().size() > 0)
				afterChangePage_ = false;

			if (!changePageRealMode_ && pageEndnoteVal.length() > 0 && pageEndnoteVal.startsWith("-")) { // End of page mark
				// Guards against a second page change when this paragraph already changed the
				// page.
				if (!doChangePage) { // Blankの場合は特別に改ページ扱い
					offset = writeParagraphStrings(oswriter, offset);
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
				}
			}

			return offset;
		}

		XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());

		String stylename = null;
		if (nowstyle != null)
			stylename = nowstyle.getName();

		String numFmt = nowpara.getNumFmt();

		BigInteger numID = nowpara.getNumID();
		BigInteger numLvl = nowpara.getNumIlvl();
		if (numID != null) {
			XWPFAbstractNum nownuminfo = nowpara.getDocument().getNumbering()
					.getAbstractNum(numID);

			int levelIndent = getLevelIndent(nownuminfo, numLvl);
			// The numbering level indent is added on top of the indent set by getIndent.
			leftIndent_ += levelIndent;
		}

		paraCounter_++;

		// Heading 1 を1 にするなどのルールがある
		// paragraphにBuilderを持っておいて文字列をつなげていく
		int depth = getHeadlineDepth(nowpara, styles);
		if (depth > 0) {
			// offset counts lines within the current headline, so pending text is flushed under
			// the old headline and counting restarts at 0.
			writeParagraphStrings(oswriter, offset);
			offset = 0; // reset

			StringBuilder hlbuilder = new StringBuilder();
			if (currentHeadlineNo_ == null || currentHeadlineNo_.length() == 0) {
				// 初回
				hlbuilder.append("1");
				for (int i = 1; i < depth; i++)
					hlbuilder.append(".1");
			}
			else {
				String[] hparts = currentHeadlineNo_.split("\\.");
				// 今回のステップが０より大きく，一つ前より小さい場合にはカウントアップ
				if (depth <= hparts.length) {
					int nownum = Integer.parseInt(hparts[depth-1]);
					for (int i=0; i<depth-1; i++){
						if (i != 0) hlbuilder.append(".");
						hlbuilder.append(hparts[i]);
					}
					if (hlbuilder.length() > 0)
						hlbuilder.append(".");
					hlbuilder.append(nownum+1);
				}
				else { // 深くなる場合
					hlbuilder.append(currentHeadlineNo_);
					for (int i=hparts.length; i<depth; i++){
						hlbuilder.append(".1");
					}
				}
			}

			currentHeadlineNo_ = hlbuilder.toString();
			paraCounter_ = 0;
			tblCounter_ = 0;

			if (changePageRealMode_) { // 実際に改ページ
				if (hasPageTag(nowpara) || hasChangePageStyle(nowpara, styles)) { // 改ページ
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
					doChangePage = true;
				}
			}


			// 毎回のパラグラフはマージンなしだが，ヘッドラインだけは挟み込む
			if (currentBeforeLineMargin_ == 0 && currentAfterLineMargin_ == 0) {
				// Headlineでマージンがないときに，行の高さが十分ではない場合がある
				if (depth <= 2 && lineHeight < (linePitch_ * 2))
					lineHeight = linePitch_ * 2;
			}

			currentYPosition_ += (lineHeight + linemargin);
			if (changePageRealMode_ && (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_))) {
				// 次ページに移動する場合には，セクションの切る位置を確認
				currentSectColumn_++;
				if (currentSectColumn_ > currentSectMaxColumn_) {
					changePage();
					doChangePage = true;
				}

				currentYPosition_ = lineHeight+linemargin; // 次ページに利用
			}

			// 見出し文字列を書き込む
			writeTitleStrings(getActiveString(nowpara), oswriter, offset);
			offset = 0;
			prevStyle_ = stylename;

			// ラベルなし図を含むパラグラフ
			Dimension imagesize = getImageSize(nowpara, pageWidth_);
			if (imagesize != null) {
				int imageheight = imagesize.height;
				if (lastImageType_ == IMAGE_TYPE_OBJECT) {
					imageheight = (int) ((imagesize.height / lineHeight) * lineHeight);
					if ((imagesize.height % lineHeight) > 0)
						imageheight += lineHeight;
				}

				currentYPosition_ += imageheight;
			}

			if (changePageRealMode_) { // 実際に改ページ
				if (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_)) {
					// 次ページに移動する場合には，セクションの切る位置を確認
					currentSectColumn_++;
					if (currentSectColumn_ > currentSectMaxColumn_) {
						changePage();
						doChangePage = true;
					}

					currentYPosition_ = 0; // ページからの相対位置を設定
				}
			}

			tblNoStr_ = null;

			if (nowpara.getRuns().size() > 0)
				afterChangePage_ = false;

			if (!changePageRealMode_) {
				if (pageEndnoteVal.length() > 0 && pageEndnoteVal.startsWith("-")) { // End of page mark
					if (!doChangePage) { // Blankの場合は特別に改ページ扱い
						offset = writeParagraphStrings(oswriter, offset);
						changePage();
						currentYPosition_ = 0; // ページからの相対位置を設定
					}
				}
			}

			return offset;
		}


		// Numbered paragraphs, toc styles and style changes flush the buffer so they start new
		// output lines. Otherwise consecutive same-style paragraphs accumulate.
		boolean changeline = false;
		if (numFmt != null) {
			// 種別が変化する場合には，少なくとも改行が必要
			changeline = true;
		}

		if (stylename != null && stylename.startsWith("toc"))
			changeline = true;

		if (prevStyle_ != null && stylename != null
				&& !prevStyle_.equals(stylename)) {
			changeline = true;
		}

		if (changeline)
			offset = writeParagraphStrings(oswriter, offset);


		if (lineHeight == 0)
			lineHeight = getLineHeightFromFont(paraDefaultJPNFont_);

		nowtext = getActiveString(nowpara);

		boolean assignBlankLine = false;
		int addHeight = 0;
		int totalwidth = 0;

		if (changePageRealMode_) {
			if (hasPageTag(nowpara) || hasChangePageStyle(nowpara, styles)) {
				offset = writeParagraphStrings(oswriter, offset);

				// divStr[0] is null when no break run exists. divStr[1] is never null and holds
				// the text after the last break.
				String[] divStr = dividePageString(nowpara);
				if (divStr[0] != null && divStr[0].length() > 0) {
					currentYPosition_ += lineHeight;
					if (currentYPosition_ >= pageHeight_) {
						changePage();
						doChangePage = true;
					}

					paragraphBuilder_.append(divStr[0]);
					offset = writeParagraphStrings(oswriter, offset);
				}

				// The page changes only if something is already on it, so a paragraph at the page
				// top does not add an empty page.
				if (currentYPosition_ > 0) {
					currentYPosition_ = 0; // ページトップに現在位置移動
					changePage();
					doChangePage = true;
				}

				if (nowtext.length() > 1) {
					int[] calcres = calcNeedLine(nowpara, styles, true); // 改ページ後のカウントを足す
					addHeight = calcres[0];
					totalwidth = calcres[1];
					currentYPosition_ += addHeight;
				}

				afterChangePage_ = true;
				nowtext = divStr[1];
				offset = 0; // reset
			} else {
				int[] calcres = calcNeedLine(nowpara, styles); // 追加される高さと幅を取得
				addHeight = calcres[0];
				totalwidth = calcres[1];
				currentYPosition_ += addHeight;

				if ((changePageRealMode_ && currentYPosition_ >= pageHeight_)
						|| (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_)) {
					int writelines = 0;
					offset = writeParagraphStrings(oswriter, offset);

					// Only lines that still fit below the previous Y stay on the old page. For
					// example, pageHeight_ 1000, previous Y 940 and lineHeight 20 give 3 lines.
					if (currentYPosition_ - addHeight + lineHeight < pageHeight_) {
						writelines = (pageHeight_ - (currentYPosition_ - addHeight))
								/ lineHeight; // 前ページに収まる行数
					}

					// With widow control, a single line is not left on the previous page.
					if (isWidowControl(nowpara) && writelines == 1) {
						// 前ページに一行だけ残さない
						writelines = 0;
					}

					currentSectColumn_++;
					if (currentSectColumn_ > currentSectMaxColumn_) {
						// The paragraph's lines are only written later, so outputPage_ is restored
						// to attribute them to the page where the paragraph starts.
						int oldval = outputPage_;
						changePage(); // ここでページIDを設定して，次からは戻して処理
						outputPage_ = oldval;
						doChangePage = true;
					}

					// The part of the paragraph that did not fit is carried to the new page or
					// column. For example, addHeight 100 with writelines 3 at lineHeight 20 leaves
					// 40 added to currentSectStartYPos_.
					currentYPosition_ = currentSectStartYPos_
							+ (addHeight - (writelines * lineHeight));
					if (currentYPosition_ == 0)
						currentYPosition_ = lineHeight+linemargin; // 次ページに利用

					offset = 0;
					// currentYPosition_ equals addHeight only when the section starts at 0 and no
					// line stayed behind, i.e. the whole paragraph moved to the new page.
					if (changeline || currentYPosition_ == addHeight) {
						// 段落が新しいページから始まる場合は出力ページを進める
						outputPage_ = currentPage_;
					}
				}


				if (nowpara.getRuns().size() > 0)
					afterChangePage_ = false;
			}
		}


		prevStyle_ = stylename;
		if (nowtext != null) {
			String parastr = nowtext.trim();

			if (parastr.startsWith(tblHeadlinePrefix_)) {
				// 表タイトルに表番を付加する。
				String findNo = extractTableTitle(nowpara, styles);
				// The number is stored with hyphens but may appear in the text without them. For
				// example, "Table 21" becomes "Table 2-1". All occurrences are replaced.
				if (findNo.length() > 0) {
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace(chkstr, findNo);
					tblTitles_.add(parastr);
				}
			} else {
				tblNoStr_ = null;
			}

			if (parastr.startsWith(figHeadlinePrefix_)) {
				String findNo = extractFigureTitle(nowpara, styles);
				if (findNo.length() > 0) {
					// 図タイトルの番号を置換
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace(chkstr, findNo);
					figTitles_.add(parastr);
				}
			}

			paragraphBuilder_.append(parastr);
			if (!parastr.endsWith("\n"))
				paragraphBuilder_.append("\n");
		}

		// -1 means no anchor, which keeps the anchor checks below on their default branches unless
		// getImageSize sets a value.
		lastImageAnchor_ = -1;

		// ラベルなし図を含むパラグラフ
		Dimension imagesize = getImageSize(nowpara, pageWidth_);
		if (imagesize != null && imagesize.width > 0 && imagesize.height > 0) {
			int imageheight = imagesize.height;
			if (lastImageType_ == IMAGE_TYPE_OBJECT) {
				imageheight = (int) ((imagesize.height / lineHeight) * lineHeight);
				if ((imagesize.height % lineHeight) > 0)
					imageheight += lineHeight;
			}

			if (assignBlankLine)
				currentYPosition_ -= (lineHeight + linemargin); // 前回の余分を引く
			if (addHeight > 0 && addHeight < imageheight && lastImageAnchor_ == 0) {
				if (addHeight < lineHeight)
					currentYPosition_ -= (lineHeight + linemargin); // 前回の文字分を引く
				else
					currentYPosition_ -= addHeight; // 前回の文字分を引く
			}

			// A Y of exactly one line is only the carried-over line, so it is removed to let the
			// image start at the top.
			if (currentYPosition_ == (lineHeight+linemargin))
				currentYPosition_ -= (lineHeight+linemargin); // 前回の文字分を引く

			// The text height already covers an inline image, so only the part of the image taller
			// than one line is added.
			if (addHeight >= imageheight && lastImageAnchor_ != 1) {
				// 重なっている場合にはこっちを優先
				if (imageheight > lineHeight) {
					// 絵の方が大きい場合にはスペースを開ける
					currentYPosition_ += (imageheight - lineHeight);
				}
			}
			else {
				currentYPosition_ += imageheight;
			}

			// Extra wrapped lines caused by the image width. For example, pmaxwidth 500,
			// totalwidth 900 and image width 200 give 1 line before and 2 after, so one lineHeight
			// is added.
			int pmaxwidth = pageWidth_ - (leftIndent_ + rightIndent_);
			int deflines = (totalwidth/pmaxwidth);

			int modlines = ((totalwidth + imagesize.width)/pmaxwidth);
			if (deflines < modlines) {
				currentYPosition_ += ((modlines - deflines) * lineHeight);
			}

			findFigure_ = true;

			if (changePageRealMode_) { // 実際に改ページ
				if (currentYPosition_ >= pageHeight_ || (hasPageTagLast(nowpara) && currentYPosition_ + lineHeight >= pageHeight_)) {
					// 次ページに移動する場合には，ページを生成して移動
					offset = writeParagraphStrings(oswriter, offset);
					currentSectColumn_++;

					if (currentSectColumn_ > currentSectMaxColumn_) {
						changePage();
						doChangePage = true;
					}

					currentYPosition_ = currentSectStartYPos_ + imageheight;
				}
			}
		}

		findFigure_ = false;
		if (!changePageRealMode_) {
			if (pageEndnoteVal.length() > 0 && pageEndnoteVal.startsWith("-")) { // End of page mark
				if (!doChangePage) { // Blankの場合は特別に改ページ扱い
					offset = writeParagraphStrings(oswriter, offset);
					changePage();
					currentYPosition_ = 0; // ページからの相対位置を設定
				}
			}
		}

		return offset;
	}

	private boolean isWidowControl(XWPFParagraph paragraph) {
		String parainfo = paragraph.getCTP().toString();
		if (parainfo.indexOf("widowControl") > 0)
			return true;

		return false;
	}


	/**
	 * ページ送りの場合に毎回実施
	 */
	private void changePage() {
		// outputPage_ always follows the new page. The column resets to 1 and the image and table
		// areas are cleared per page. imageEffectArea_ must be non-null.
		currentPage_++;
		outputPage_ = currentPage_;

		currentSectColumn_ = 1;
		currentSectStartYPos_ = 0;

		tableEffectArea_ = null;
		imageEffectArea_.clear();
	}

	/**
	 * 改ページ記号の前後でパラグラフの文字列を分割する
	 * @param nowpara
	 * @return String[] 0: endPara, 1: nextPara
	 */
	private String[] dividePageString(XWPFParagraph nowpara) {
		String[] result = new String[2];
		result[0] = null;
		result[1] = null;

		StringBuilder builder = new StringBuilder();
		boolean findCR = false;

		Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
		while (riter.hasNext()) {
			XWPFRun nowrun = riter.next();
			if (isDeletedRun(nowrun))
				continue; // ignore deletedrun

			String tmpstr = nowrun.toString();
			// Endnote reference runs add no text.
			if (tmpstr.contains("endnoteRef"))
				continue;

			String infostr = nowrun.getCTR().toString();

			// Any typed break counts as a split point, and the text before it becomes result[0].
			int keypos = infostr.indexOf("w:br w:type=");
			if (keypos > 0) {
				findCR = true;
				result[0] = builder.toString();
				builder = new StringBuilder(); // reset
				continue;
			}

			builder.append(nowrun.toString());
		}

		result[1] = builder.toString();
		return result;
	}



}
