package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;

@SuppressWarnings("restriction")
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {
	
	/**
	 * 現在の見出し番号
	 */
	protected String currentHeadlineNo_;

	/**
	 * 段落カウンタ
	 */
	protected int paraCounter_ = 0;

	/**
	 * テーブルカウンタ
	 */
	protected int tblCounter_ = 0;

	/**
	 * 改行コード
	 */
	protected String linesep_;

	private boolean hasInnerError_ = false;
	
	boolean afterChangePage_ = false;
	
	int lastImageType_ = 0;
	
	int IMAGE_TYPE_OBJECT = 3;
	
	
	/**
	 * デフォルトのフォント(英数)
	 */
	Font docDefaultAsciiFont_ = null;
	
	/**
	 * デフォルトのフォント(日本語)
	 */
	Font docDefaultJPNFont_ = null;
	
	/**
	 * 段落のデフォルトフォント(英数)
	 */
	Font paraDefaultAsciiFont_ = null;
	
	/**
	 * 段落のデフォルトフォント(日本語)
	 */
	Font paraDefaultJPNFont_ = null;

	/**
	 * 半角調整が必要か
	 */
	boolean needAjustFontHalfPitch_ = false;
	
	ArrayList<String> tblTitles_;
	
	ArrayList<String> figTitles_;
	
	int leftIndent_;
	
	String tblNoStr_;
	
	String tblHeadlinePrefix_;
	
	String figHeadlinePrefix_;
	
	int currentYPosition_;
	
	int pageHeight_;
	
	boolean findFigure_;
	
	int pixelUnit_;
	
	boolean inHistoryPart_;
	
	int startHistoryDepth_;
	
	/**
	 * セルごとの分割位置(カンマ区切り)
	 */
	String[][] cellDivPositions_;
	
	
	/**
	 * セル内の段落を解析し、必要なセルサイズを求める
	 * @param paragraph 対象の段落
	 * @param builder 出力文字列のバッファ
	 * @param tblName テーブル名
	 * @param row 行番号
	 * @param column 列番号
	 * @param prevStyle 直前の段落のスタイル名
	 * @param styles スタイル情報
	 * @param cellsize セルサイズ(高さが更新される)
	 * @param cellLMgn セルの左マージン
	 * @param cellRMgn セルの右マージン
	 * @param isHorizontal 横書きか
	 * @param oswriter 書き込み先
	 * @return 段落のスタイル名
	 * @throws IOException
	 */
	private String parseCellParagraph( XWPFParagraph paragraph, StringBuilder builder, String tblName, int row,
			int column, String prevStyle, XWPFStyles styles, Dimension cellsize, int cellLMgn, int cellRMgn,
			boolean isHorizontal, BufferedWriter oswriter ) throws IOException {
		// A deleted paragraph takes no height and returns prevStyle, so the next paragraph's
		// style-change check compares against the last kept one.
		if( isDeletedParagraph( paragraph ) ){
			cellsize.height = 0;
			return prevStyle;
		}
		XWPFStyle nowstyle = styles.getStyle( paragraph.getStyleID() );
		String stylename = null;
		if( nowstyle != null ){
			stylename = nowstyle.getName();
		}
		String parastr = getActiveString( paragraph );
		boolean addBuilder = false;
		try {
			needAjustFontHalfPitch_ = false;
			paraDefaultJPNFont_ = getParagraphFont( paragraph, styles );
			paraDefaultAsciiFont_ = getParagraphFont( paragraph, styles, true );
			int lineheight = getParagraphLineHeight( paragraph, styles );
			int linemargin = calcParagraphMargin();
			// The text buffered so far is written before an empty or image paragraph.
			if( parastr == null || parastr.length() == 0 ){
				writeTableStrings( builder.toString(), tblName, row, column, oswriter );
				builder.setLength( 0 );
				Dimension imgsize = getImageSize( paragraph, cellsize.width );
				if( imgsize != null ){
					Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
					while( riter.hasNext() ){
						XWPFRun nowrun = riter.next();
						if( isDeletedRun( nowrun ) ){
							continue;
						}
						String tmpinfostr = nowrun.getCTR().toString();
						int cpkeypos = tmpinfostr.indexOf("w:lastRenderedPageBreak");
						// For columns after the first, a page break is recorded only once the cell
						// already has height.
						if( cpkeypos > 0 && !hasPageTag( tmpinfostr ) && !afterChangePage_
								&& ( column <= 1 || cellsize.height > 0 ) ){
							// 改ページ位置をセルの分割位置として記録する
							StringBuilder subbuilder = new StringBuilder();
							// Row and column are 1-based. Positions collect as a comma-separated
							// list per cell.
							if( cellDivPositions_[row-1][column-1].length() > 0 ){
								subbuilder.append(",");
							}
							// A negative height is recorded as 0.
							if( cellsize.height < 0 ){
								subbuilder.append(0);
							}else{
								subbuilder.append(cellsize.height);
							}
							cellDivPositions_[row-1][column-1] += subbuilder.toString();
						}
					}
					int imageheight = imgsize.height;
					if( lastImageType_ == IMAGE_TYPE_OBJECT ){
						// オブジェクトは行の高さ単位に切り上げる
						imageheight = imgsize.height / lineheight * lineheight;
						if( imgsize.height % lineheight > 0 ){
							imageheight += lineheight;
						}
					}
					cellsize.height = imageheight;
					return stylename;
				}
				// An empty paragraph without an image still takes one line plus margin.
				cellsize.height = lineheight + linemargin;
				return stylename;
			}
			String numFmt = paragraph.getNumFmt();
			BigInteger numID = paragraph.getNumID();
			BigInteger numLvl = paragraph.getNumIlvl();
			if( numID != null ){
				XWPFAbstractNum nownuminfo = paragraph.getDocument().getNumbering().getAbstractNum( numID );
				int levelIndent = getLevelIndent( nownuminfo, numLvl );
				// The numbering level indent adds onto leftIndent_; it is not reset here.
				leftIndent_ += levelIndent;
			}
			paraCounter_++;
			int depth = getHeadlineDepth( paragraph, styles );
			if( depth > 0 ){
				if( !inHistoryPart_ ){
					checkHistorySectionTitle( getActiveString( paragraph ), depth );
				}else if( startHistoryDepth_ >= depth ){
					inHistoryPart_ = false;
					startHistoryDepth_ = 0;
				}
				// 見出し番号を深さに応じて進める
				StringBuilder hlbuilder = new StringBuilder();
				if( currentHeadlineNo_ != null && currentHeadlineNo_.length() != 0 ){
					String[] hparts = currentHeadlineNo_.split("\\.");
					if( depth <= hparts.length ){
						int nownum = Integer.parseInt( hparts[depth-1] );
						for( int counter = 0; counter < depth - 1; counter++ ){
							if( counter != 0 ){
								hlbuilder.append(".");
							}
							hlbuilder.append( hparts[counter] );
						}
						if( hlbuilder.length() > 0 ){
							hlbuilder.append(".");
						}
						hlbuilder.append( nownum + 1 );
					}else{
						hlbuilder.append( currentHeadlineNo_ );
						for( int counter = hparts.length; counter < depth; counter++ ){
							hlbuilder.append(".1");
						}
					}
				}else{
					hlbuilder.append("1");
					for( int counter = 1; counter < depth; counter++ ){
						hlbuilder.append(".1");
					}
				}
				currentHeadlineNo_ = hlbuilder.toString();
				// Paragraph and table counters restart under each headline.
				paraCounter_ = 0;
				tblCounter_ = 0;
				tblNoStr_ = null;
			}
			// Plain paragraphs flush the buffered text only when the style changes, so consecutive
			// same-style paragraphs are written as one block. Numbered paragraphs always flush.
			if( numFmt == null && numID == null ){
				if( prevStyle != null && stylename != null && !prevStyle.equals( stylename ) ){
					writeTableStrings( builder.toString(), tblName, row, column, oswriter );
					builder.setLength( 0 );
				}
			}else{
				writeTableStrings( builder.toString(), tblName, row, column, oswriter );
				builder.setLength( 0 );
			}
			if( parastr.startsWith( tblHeadlinePrefix_ ) ){
				String findNo = extractTableTitle( paragraph, styles );
				if( findNo.length() > 0 ){
					// The table number is searched in the text without hyphens and then replaced
					// by the hyphenated form. For example, "12" becomes "1-2".
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace( chkstr, findNo );
					tblTitles_.add( parastr );
				}
			}else{
				// Any paragraph that does not start with the table prefix clears the current table
				// number.
				tblNoStr_ = null;
			}
			if( findFigure_ && parastr.startsWith( figHeadlinePrefix_ ) ){
				String findNo = extractFigureTitle( paragraph, styles );
				if( findNo.length() > 0 ){
					String chkstr = findNo.replaceAll("-", "");
					parastr = parastr.replace( chkstr, findNo );
					figTitles_.add( parastr );
				}
			}
			builder.append( parastr );
			builder.append( linesep_ );
			// Marks that the text was appended, so the catch block does not add it a second time.
			addBuilder = true;
			ArrayList<Insets> pindents = getParagraphIndent( paragraph.getCTP().toString(), paraDefaultJPNFont_ );
			Insets pindent = pindents.get(0);
			int phanging = pindents.get(1).left;
			int needpixels = 0;
			Dimension result = null;
			// The cell margins count toward the width only on the sides where the paragraph is
			// indented.
			if( pindent.left > 0 ){
				cellsize.width += cellLMgn;
			}
			if( pindent.right > 0 ){
				cellsize.width += cellRMgn;
			}
			int maxwidth = cellsize.width - pindent.left - pindent.right - phanging;
			int needlines = 1;
			int outputimageheight = 0;
			Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
			// With no known width, nothing is measured. Lines are one plus one per run that has a
			// break and no picture. Images in deleted runs still add height here.
			if( cellsize.width == 0 ){
				while( riter.hasNext() ){
					XWPFRun nowrun = riter.next();
					if( isDeletedRun( nowrun ) ){
						Dimension imgsize = getImageSize( nowrun, cellsize.width );
						if( imgsize != null && !isOverwriteImage( nowrun ) ){
							outputimageheight += imgsize.height;
						}
						continue;
					}
					List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
					if( pictlist != null && pictlist.size() > 0 || !hasBR( nowrun ) ){
						continue;
					}
					needlines++;
					cellsize.width += phanging;
				}
			}else{
				parastr = getActiveString( paragraph );
				int needimageheight = 0;
				FontMetrics metrics = null;
				FontMetrics submetrics = null;
				boolean isWordWrap = paragraph.isWordWrap();
				// For an all-ASCII paragraph the font comes from the first measured run only.
				// Pixel width accumulates across runs and is turned into lines at page breaks and
				// at the end.
				if( allAscii( parastr ) ){
					needlines = 0;
					int prevlines = needlines;
					Font nowfont = null;
					while( riter.hasNext() ){
						// The hanging indent widens the cell once, as soon as the first line is
						// complete.
						if( prevlines == 0 && needlines > 0 ){
							cellsize.width += phanging;
						}
						prevlines = needlines;
						XWPFRun nowrun = riter.next();
						if( isDeletedRun( nowrun ) ){
							continue;
						}
						String tmpinfostr = nowrun.getCTR().toString();
						int ntkeypos = tmpinfostr.indexOf("w:endnoteReference");
						int ftkeypos = tmpinfostr.indexOf("w:footnoteReference");
						// Runs holding an endnote or footnote reference are left out of the
						// measurement.
						if( ntkeypos <= 0 && ftkeypos <= 0 ){
							int cpkeypos = tmpinfostr.indexOf("w:lastRenderedPageBreak");
							if( cpkeypos > 0 && !hasPageTag( tmpinfostr ) && !afterChangePage_ ){
								// Rounds the pending width up to whole lines. For example, 250
								// with maxwidth 100 gives 3 lines. A maxwidth of 0 throws
								// ArithmeticException, which the catch block handles.
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								// Height within the cell at this page break. A negative
								// cellsize.height is cancelled out, and the result is clamped to
								// 0. This ASCII branch records the position only when it reaches
								// pageHeight_, while the non-ASCII branch records it regardless.
								int tmprowpos = cellsize.height + needlines * lineheight + linemargin + needimageheight;
								if( cellsize.height < 0 ){
									tmprowpos -= cellsize.height;
								}
								if( tmprowpos < 0 ){
									tmprowpos = 0;
								}
								if( ( column <= 1 || tmprowpos != 0 ) && currentYPosition_ + tmprowpos >= pageHeight_ ){
									StringBuilder subbuilder = new StringBuilder();
									if( cellDivPositions_[row-1][column-1].length() > 0 ){
										subbuilder.append(",");
									}
									subbuilder.append(tmprowpos);
									cellDivPositions_[row-1][column-1] += subbuilder.toString();
								}
								needpixels = 0;
								needimageheight = 0;
							}
							List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
							if( pictlist != null && pictlist.size() > 0 ){
								Dimension imgsize = getImageSize( nowrun, cellsize.width );
								if( imgsize != null && !isOverwriteImage( nowrun ) ){
									outputimageheight += imgsize.height;
									needimageheight += imgsize.height;
								}
								continue;
							}
							String nowtext = nowrun.toString();
							String fontname = nowrun.getFontFamily();
							int fontsize = nowrun.getFontSize();
							if( fontname == null ){
								fontname = getFontName( nowrun, true );
							}
							// A negative size means the run sets none, so the inherited size is
							// used.
							if( fontsize < 0 ){
								fontsize = getFontSize( nowrun );
							}
							if( nowtext.length() == 0 ){
								continue;
							}
							// Bits 2 and 1 match Font.ITALIC and Font.BOLD.
							int style = 0;
							if( nowrun.isItalic() ){
								style |= 2;
							}
							if( nowrun.isBold() ){
								style |= 1;
							}
							if( paraDefaultAsciiFont_ != null ){
								if( fontname == null ){
									fontname = paraDefaultAsciiFont_.getFontName();
								}
								if( fontsize <= 0 ){
									fontsize = paraDefaultAsciiFont_.getSize();
								}
							}
							if( nowfont == null ){
								nowfont = new Font( fontname, style, fontsize );
								metrics = DocCheckerServerManager.getMainFrame().getFontMetrics( nowfont );
							}
							// A font one point larger is measured as well and passed to
							// divideSingleLineString.
							Font subnowfont = new Font( nowfont.getFontName(), nowfont.getStyle(), nowfont.getSize() + 1 );
							submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics( subnowfont );
							// Every piece but the last ends a line; the last carries its width on
							// to the next run. Text made only of "\n" splits to an empty array,
							// which is handled below.
							String[] strparts = nowtext.split("\n");
							for( int counter = 0; counter < strparts.length - 1; counter++ ){
								ArrayList<String> tmpstrs = new ArrayList<>();
								needpixels = divideSingleLineString( metrics, submetrics, strparts[counter], needpixels,
										maxwidth, tmpstrs, paragraph.isWordWrap() );
								if( tmpstrs.size() > 1 ){
									needlines += tmpstrs.size() - 1;
								}
							}
							if( strparts.length == 0 ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								needpixels = 0;
								continue;
							}
							ArrayList<String> tmpstrs = new ArrayList<>();
							needpixels = divideSingleLineString( metrics, submetrics, strparts[strparts.length-1],
									needpixels, maxwidth, tmpstrs, isWordWrap );
							if( tmpstrs.size() > 1 ){
								needlines += tmpstrs.size() - 1;
							}
						}
					}
					int needwidth = needpixels * pixelUnit_;
					needlines += needwidth / maxwidth;
					if( needwidth % maxwidth > 0 ){
						needlines++;
					}
				}else{
					needpixels = 0;
					needlines = 0;
					int prevlines = needlines;
					while( riter.hasNext() ){
						if( prevlines == 0 && needlines > 0 ){
							cellsize.width += phanging;
						}
						prevlines = needlines;
						XWPFRun nowrun = riter.next();
						if( isDeletedRun( nowrun ) ){
							continue;
						}
						String tmpinfostr = nowrun.getCTR().toString();
						int ntkeypos = tmpinfostr.indexOf("w:endnoteReference");
						int ftkeypos = tmpinfostr.indexOf("w:footnoteReference");
						if( ntkeypos <= 0 && ftkeypos <= 0 ){
							int cpkeypos = tmpinfostr.indexOf("w:lastRenderedPageBreak");
							if( cpkeypos > 0 && !hasPageTag( tmpinfostr ) && !afterChangePage_ ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								int tmprowpos = cellsize.height + needlines * lineheight + linemargin + needimageheight;
								if( cellsize.height < 0 ){
									tmprowpos -= cellsize.height;
								}
								if( tmprowpos < 0 ){
									tmprowpos = 0;
								}
								if( column <= 1 || tmprowpos != 0 ){
									StringBuilder subbuilder = new StringBuilder();
									if( cellDivPositions_[row-1][column-1].length() > 0 ){
										subbuilder.append(",");
									}
									subbuilder.append(tmprowpos);
									cellDivPositions_[row-1][column-1] += subbuilder.toString();
								}
								needpixels = 0;
								needimageheight = 0;
							}
							List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
							if( pictlist != null && pictlist.size() > 0 ){
								Dimension imgsize = getImageSize( nowrun, cellsize.width );
								if( imgsize != null && !isOverwriteImage( nowrun ) ){
									outputimageheight += imgsize.height;
									needimageheight += imgsize.height;
								}
								continue;
							}
							String nowtext = nowrun.toString();
							boolean isascii = false;
							if( allAscii( nowtext ) ){
								isascii = true;
							}
							String fontname = getFontName( nowrun, isascii );
							int fontsize = getFontSize( nowrun );
							if( fontname == null && docDefaultJPNFont_ != null ){
								fontname = docDefaultJPNFont_.getName();
							}
							if( nowtext.length() == 0 ){
								continue;
							}
							int style = 0;
							if( nowrun.isItalic() ){
								style |= 2;
							}
							if( nowrun.isBold() ){
								style |= 1;
							}
							Font nowfont = new Font( fontname, style, fontsize );
							metrics = DocCheckerServerManager.getMainFrame().getFontMetrics( nowfont );
							Font subnowfont = new Font( fontname, style, fontsize + 1 );
							submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics( subnowfont );
							String[] strparts = nowtext.split("\n");
							for( int counter = 0; counter < strparts.length - 1; counter++ ){
								ArrayList<String> tmpstrs = new ArrayList<>();
								needpixels = divideSingleLineString( metrics, submetrics, strparts[counter], needpixels,
										maxwidth, tmpstrs, paragraph.isWordWrap() );
								// An empty piece flushes the pending width; any other piece adds
								// all of its wrapped lines. The width restarts for each completed
								// line.
								if( strparts[counter].length() == 0 ){
									int needwidth = needpixels * pixelUnit_;
									needlines += needwidth / maxwidth;
									if( needwidth % maxwidth > 0 ){
										needlines++;
									}
								}else{
									needlines += tmpstrs.size();
								}
								needpixels = 0;
							}
							if( strparts.length == 0 ){
								int needwidth = needpixels * pixelUnit_;
								needlines += needwidth / maxwidth;
								if( needwidth % maxwidth > 0 ){
									needlines++;
								}
								needpixels = 0;
								continue;
							}
							ArrayList<String> tmpstrs = new ArrayList<>();
							needpixels = divideSingleLineString( metrics, submetrics, strparts[strparts.length-1],
									needpixels, maxwidth, tmpstrs, paragraph.isWordWrap() );
							if( tmpstrs.size() > 0 ){
								needlines += tmpstrs.size() - 1;
							}
						}
					}
					// Falls back to the height of the last measured font. If no run was measured,
					// metrics is null and the catch block handles the failure.
					if( lineheight == 0 ){
						lineheight = metrics.getHeight() * pixelUnit_;
					}
					int needwidth = needpixels * pixelUnit_;
					needlines += needwidth / maxwidth;
					if( needwidth % maxwidth > 0 ){
						needlines++;
					}
				}
				// Vertical text uses the raw font height as the line height.
				if( !isHorizontal ){
					lineheight = metrics.getHeight();
				}
			}
			cellsize.height = needlines * lineheight + linemargin;
			cellsize.height += outputimageheight;
		} catch (Exception pe) {
			hasInnerError_ = true;
			dumpInnerErrorLog( paragraph, pe, 0, tblName, row, column );
			if( pe instanceof IOException ){
				throw pe;
			}
			if( !addBuilder ){
				builder.append( parastr );
				builder.append( linesep_ );
			}
		}
		return stylename;
	}
	
	
	/**
	 * 段落の脚注からページキーを抽出する
	 * @param paragraph 対象の段落
	 * @return カンマ区切りのページキー
	 */
	private String getParagraphEndNoteKey( XWPFParagraph paragraph ){
		StringBuilder result = new StringBuilder();
		if( isDeletedParagraph( paragraph ) ){
			return result.toString();
		}
		int endpos;
		// Collects each key from "SpecChecker pagekey" up to the next "]" and continues after that
		// "]". The search stops at the first miss, and a key at position 0 counts as a miss.
		for( String footnote = paragraph.getFootnoteText(); footnote != null && footnote.length() > 0; footnote = footnote.substring( endpos + 1 ) ){
			int keypos = footnote.indexOf("SpecChecker pagekey");
			if( keypos <= 0 ){
				break;
			}
			endpos = footnote.indexOf("]", keypos);
			String pagenopart = footnote.substring( keypos, endpos );
			if( result.length() > 0 ){
				result.append(",");
			}
			result.append( pagenopart );
		}
		return result.toString();
	}
	
	
	private Font getParagraphFont( XWPFParagraph paragraph, XWPFStyles styles ){
		return getParagraphFont( paragraph, styles, false );
	}
	
	
	/**
	 * Font lookup order: paragraph properties, then the style chain, then the document default for
	 * the script.
	 */
	private Font getParagraphFont( XWPFParagraph paragraph, XWPFStyles styles, boolean isAscii ){
		String infostr = paragraph.getCTP().toString();
		int keypos = infostr.indexOf("<w:pPr");
		int keypos2 = infostr.indexOf("</w:pPr>");
		// Without paragraph properties no font is derived, and the style chain is not consulted.
		if( keypos >= 0 && keypos2 >= 0 && keypos <= keypos2 ){
			infostr = infostr.substring( keypos, keypos2+7 );
		}else{
			return null;
		}
		Font result = getParagraphFont( infostr, styles, isAscii );
		if( result != null ){
			return result;
		}
		
		int fontsize = -1;
		Iterator<XWPFRun> riter =  paragraph.getRuns().iterator();
		while( riter.hasNext() ){
			XWPFRun nowrun = riter.next();
			List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
			if( pictlist != null && pictlist.size() > 0 ){
				continue;
			}
			String nowtext = nowrun.toString();
			String fontname = nowrun.getFontFamily();
			int tmpfontsize = nowrun.getFontSize();
			if( tmpfontsize < 0 ){
				tmpfontsize = getFontSize( nowrun );
			}
			if( fontsize < tmpfontsize ){
				fontsize = tmpfontsize;
			}
		}
		
		XWPFStyle nowstyle = styles.getStyle( paragraph.getStyleID() );
		// Walks up the based-on style chain until a font is found, then falls back to the document
		// defaults.
		while( nowstyle != null ){
			result = getFont( nowstyle.getCTStyle().toString(), isAscii );
			if( result != null ){
				break;
			}
			
			nowstyle = styles.getStyle( nowstyle.getBasisStyleID() );
		}
		if( result == null ){
			if( isAscii ){
				result = docDefaultAsciiFont_;
			}else{
				result = docDefaultJPNFont_;
			}
		}
		return result;
	}
	

}
