package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class MSWordWrapper implements Runnable , MSOfficeWrapper, ProgressWorker {
		
	private boolean changePageRealMode_ = true;
	protected MSWordMappingTable mapTbl_;
	protected int lineCounter_;
	boolean afterChangePage_;
	int currentSectMaxColumn_;
	int currentSectColumn_;
	int currentSectStartYPos_;
	String tblNoStr_;
	int currentPage_;
	int outputPage_;
	int currentYPosition_;
	int pageHeight_;
	Rectangle tableEffectArea_;
	protected int defaultCellMarginTop_ = 0;
	protected int defaultCellMarginBottom_ = 0;
	protected int defaultCellMarginLeft_ = 0;
	protected int defaultCellMarginRight_ = 0;
	int prevAfterLineMargin_;
	int currentBeforeLineMargin_;
	int currentAfterLineMargin_;
	boolean inHistoryPart_;
	String[][] cellDivPositions_;
	int[] tblColumnGrid_;
	int currentGridPos_;
	
	
	private class FloatingTableInfo
	{
		public int ANCHOR_UNKNOWN = 0;
		public int ANCHOR_TEXT = 1;
		public int ANCHOR_MARGIN =2;
		public int ANCHOR_PAGE = 3;
		
		int vertAnchor_ = ANCHOR_PAGE;
		int horzAnchor_ = ANCHOR_PAGE;
		int topIndent_ = 0;
		int leftIndent_ = 0;
		int bottomIndent_ = 0;
		int rightIndent_ = 0;
		
		public FloatingTableInfo()
		{
			
		}
		
		boolean isAnchorPage()
		{
			if ( vertAnchor_ == ANCHOR_PAGE ) return true;
			return false;
		}
	}
	
	private Dimension parseTable(XWPFTable nowtbl,XWPFStyles styles,BufferedWriter oswriter,String parentname,int tcount,boolean isFloating)  throws IOException
	{
		Dimension tblSize = new Dimension(0,0);
		FloatingTableInfo tblinfo = getFloatingTable(nowtbl);
		// Floating tables, and page-anchored tables with no effect area yet, only have their cell
		// text written. They return without touching the page, column or Y position.
		if ( isFloating == true || ( tblinfo != null && tblinfo.isAnchorPage() == true && tableEffectArea_ == null ) )
		{
			return writeCellTextOnly(nowtbl,styles,oswriter,parentname);
			
		}
		int tblwidth = parseTblGrid(nowtbl);
		
		// Nested calls overwrite tblNoStr_, so the caller's value is kept here and restored once
		// the rows are done.
		String prevTblName = tblNoStr_;
		String tblName = null;
		if ( tblNoStr_ != null )
		{
			tblName = tblNoStr_;
		}
		else
		{
			tblName = Resource.getInstance().getLabel("odd_tableTitle");
		}
		if ( parentname != null )
		{
			tblName = parentname+" : "+tblName;
		}
		
		int headerHeight = 0;
		int rownum = nowtbl.getNumberOfRows();
		int maxcol = 0;
		int[] customRowHeight = new int[rownum];
		for (int i=0;i<rownum;i++)
		{
			XWPFTableRow nowrow = nowtbl.getRow(i);
			int colnum = nowrow.getTableCells().size();
			if ( maxcol < colnum ) maxcol = colnum;
			customRowHeight[i] = 0;
		}
		
		int[][] cellHeight = new int[rownum][maxcol];
		boolean[][] mergedCellOwner = new boolean[rownum][maxcol];
		
		for (int i=0;i<rownum;i++)
		{
			for (int j=0;j<maxcol;j++)
			{
				// A height of -1 marks a cell not measured yet. Skipped merged cells keep it, and
				// the row checks below count any value <= 0 as merged.
				cellHeight[i][j] = -1;
				mergedCellOwner[i][j] = false;
			}
		}
		// Page division positions are only tracked for a top-level table. Nested tables leave the
		// parent's array untouched.
		if ( parentname == null )
		{
			cellDivPositions_ = new String[rownum][maxcol];
			for (int i=0;i<rownum;i++)
			{
				for (int j=0;j<maxcol;j++)
				{
					cellDivPositions_[i][j] = "";
				}
			}
		}
		Insets tblmgn = null;
		if ( nowtbl.getStyleID() != null )
		{
			XWPFStyle tblstyle = styles.getStyle(nowtbl.getStyleID());
			if ( tblstyle != null )
			{
				tblmgn = getTableCellMargin(tblstyle);
			}
		}
		
		int cellMgnLeft = nowtbl.getCellMarginLeft();
		int cellMgnRight = nowtbl.getCellMarginRight();
		int cellMgnTop = nowtbl.getCellMarginTop();
		int cellMgnBottom = nowtbl.getCellMarginBottom();
		// Margins from the table style replace the table's own margins. Without a style, a zero
		// table margin falls back to the class default.
		if ( tblmgn != null )
		{
			cellMgnLeft = tblmgn.left;
			cellMgnRight = tblmgn.right;
			cellMgnTop = tblmgn.top;
			cellMgnBottom = tblmgn.bottom;
		}
		else
		{
			if ( cellMgnLeft == 0 ) cellMgnLeft = defaultCellMarginLeft_;
			if ( cellMgnRight == 0 ) cellMgnRight = defaultCellMarginRight_;
			if ( cellMgnTop == 0 ) cellMgnTop = defaultCellMarginTop_;
			if ( cellMgnBottom == 0 ) cellMgnBottom = defaultCellMarginBottom_;
		}
		String[] endnoteKeys = new String[maxcol];
		int rowNo = 0;
		for (int i=0;i<rownum;i++)
		{
			XWPFTableRow nowrow = nowtbl.getRow(i);
			// Deleted rows do not advance rowNo, so heights, labels and division positions are
			// indexed by kept rows only.
			if ( isDeletedTableRow(nowrow) == true ) continue;
			
			for (int j=0;j<maxcol;j++)
			{
				endnoteKeys[j] = "";
			}
			int colnum = nowrow.getTableCells().size();
			int rowStartLine = lineCounter_+1;
			int rowWidth = 0;
			currentGridPos_ = 0;
			for (int j=0;j<colnum;j++)
			{
				prevAfterLineMargin_ = 0;
				currentBeforeLineMargin_ = 0;
				currentAfterLineMargin_ = 0;
				XWPFTableCell nowcell = nowrow.getCell(j);
				if ( inHistoryPart_ == false && parentname == null )
				{
					if ( i == 0 && j == 0 )
					{
						checkHistoryTableHeader(nowcell);
					}
					else
					{
						checkHistoryTableBody(nowcell);
					}
				}
				// Only the first cell of a non-floating row is checked for a leading page tag. It
				// advances at most one page per row, and not right after a page change.
				if ( j == 0 && tblinfo == null && changePageRealMode_ == true )
				{
					Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
					while ( elemiter.hasNext() == true )
					{
						IBodyElement nowelem = elemiter.next();
						if ( nowelem instanceof XWPFParagraph )
						{
							if ( hasPageTagFirst((XWPFParagraph)nowelem ) == true && afterChangePage_ == false )
							{
								currentPage_++;
								currentSectStartYPos_ = 0;
								currentYPosition_ = 0;
								outputPage_ = currentPage_;
								currentSectColumn_ = 1;
								break;
							}
						}
					}
				}
				Insets cellMgn = getCellMargin(nowcell.getCTTc().toString());
				int currentLMgn = cellMgnLeft;
				// A negative cell margin means the cell sets none, so the table-level value is
				// kept.
				if ( cellMgn.left >= 0 ) currentLMgn = cellMgn.left;

				int currentRMgn = cellMgnRight;
				if ( cellMgn.right >= 0 ) currentRMgn = cellMgn.right;
				
				int currentTMgn = cellMgnTop;
				if ( cellMgn.top >= 0 ) currentTMgn = cellMgn.top;
				
				int currentBMgn = cellMgnBottom;
				if ( cellMgn.bottom >= 0 ) currentBMgn = cellMgn.bottom;
				
				int cellWidth = getCellWidth(nowcell,tblwidth);
				int sumgrid = 0;
				// When the grid has a different column count than the row, the cell width is
				// rounded up to whole grid columns from currentGridPos_. With grid
				// {1000,1500,2000} and width 2000 at position 0, the sums are 1000 and then 2500,
				// so the width becomes 2500 and the position becomes 2.
				if ( tblColumnGrid_ != null && tblColumnGrid_.length != colnum )
				{
					for (int gp=currentGridPos_;gp<tblColumnGrid_.length; gp++)
					{
						sumgrid += tblColumnGrid_[gp];
						if ( sumgrid == cellWidth )
						{
							currentGridPos_ = gp + 1;
							break;
						}
						else if ( sumgrid > cellWidth )
						{
							cellWidth = sumgrid;
							currentGridPos_ = gp + 1;
							break;
						}
					}
				}

				// vertical text directions make the cell non-horizontal
				boolean isHorizontal = true;
				String cellinfo = nowcell.getCTTc().toString();
				int keypos = cellinfo.indexOf("w:textDirection");
				// Skips the 15 characters of "w:textDirection". The later +7 skips "w:val=" and
				// its opening quote.
				if ( keypos > 0 )
				{
					cellinfo = cellinfo.substring(keypos+15);
					int endpos = cellinfo.indexOf("/>");
					cellinfo = cellinfo.substring(0,endpos);
					keypos = cellinfo.indexOf("w:val=");
					if ( keypos >= 0 )
					{
						cellinfo = cellinfo.substring(keypos+7);
						if ( cellinfo.startsWith("tbRlV") == true || cellinfo.startsWith("tbLrV") == true || cellinfo.startsWith("lrTbV") )
						{
							isHorizontal = false;
						}
					}
				}
	
				if ( isMergedCell(nowcell) == false )
				{
					StringBuilder cnbuilder = new StringBuilder();
					cnbuilder.append(Resource.getInstance().getLabel("mswordTable"));
					cnbuilder.append(" ");
					cnbuilder.append(":");
					cnbuilder.append((rowNo+1));
					cnbuilder.append(Resource.getInstance().getLabel("mswordTableRow"));
					cnbuilder.append(",");
					cnbuilder.append((j+1));
					cnbuilder.append(Resource.getInstance().getLabel("mswordTableColumn"));
					
					String cellname = cnbuilder.toString();
					String prevstyle = null;
					
					rowWidth += cellWidth;
					// rowWidth includes the margins, but the width passed down for text excludes
					// them.
					cellWidth -= (currentLMgn + currentRMgn);
					int subtcounter = 0;
					Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
					
					StringBuilder builder8 = new StringBuilder();
					while ( elemiter.hasNext() == true )
					{
						Dimension cellsize = new Dimension(cellWidth,cellHeight[rowNo][j]);
						IBodyElement nowelem = elemiter.next();
						if ( nowelem instanceof XWPFParagraph )
						{
							if ( adjustRightIndent((XWPFParagraph)nowelem) == true )
							{
								cellsize.width += currentRMgn;
							}
							
							prevstyle = parseCellParagraph((XWPFParagraph)nowelem,builder8,tblName,rowNo+1,j+1,prevstyle,styles,cellsize,currentLMgn,currentRMgn,isHorizontal,oswriter);
							endnoteKeys[j] += getParagraphEndNoteKey((XWPFParagraph)nowelem);
						}
						else if ( nowelem instanceof XWPFTable )
						{
							// Pending paragraph text is flushed before a nested table or other
							// element so output keeps document order.
							writeTableStrings(builder8.toString(),tblName,rowNo+1,j+1,oswriter);
							builder8 = new StringBuilder();
							cellsize = parseTable((XWPFTable)nowelem,styles,oswriter,cellname,subtcounter);
							subtcounter++;
						}
						else
						{
							writeTableStrings(builder8.toString(),tblName,rowNo+1,j+1,oswriter);
							builder8 = new StringBuilder();
						}
						// The first element replaces the -1 marker. Later elements add to it.
						if ( cellHeight[rowNo][j] < 0 )
						{
							cellHeight[rowNo][j] = cellsize.height;
						}
						else
						{
							cellHeight[rowNo][j] += cellsize.height;
						}
					}
					cellHeight[rowNo][j] += (currentTMgn + currentBMgn);
					mergedCellOwner[rowNo][j] = isMergedCellOwner(nowcell);
					writeTableStrings(builder8.toString(),tblName,rowNo+1,j+1,oswriter);
					builder8 = new StringBuilder();
				}
			}
			// Table width comes from the first kept row only.
			if ( rowNo == 0 ) tblSize.width = rowWidth;
			boolean hasMergedCell = false;
			int nowRowHeight = cellHeight[rowNo][0];
			if ( cellHeight[rowNo][0] <= 0 ) hasMergedCell = true;
			for (int j=1; j<colnum; j++)
			{
				if( nowRowHeight < cellHeight[rowNo][j] ) nowRowHeight = cellHeight[rowNo][j];
				if ( cellHeight[rowNo][j] <= 0 ) hasMergedCell = true;
			}
			customRowHeight[rowNo]= nowrow.getHeight();
			int heightMode = getTableRowHeightMode(nowrow);
			// Mode 2 always uses the row's set height. Mode 1 uses it only when the measured
			// height is smaller. Only the first measured, non-owner cell takes the new height.
			if ( heightMode == 2 || (heightMode == 1 && nowRowHeight < nowrow.getHeight() ) ) // in case of fixed row height
			{
				nowRowHeight = nowrow.getHeight();
				for (int j=0;j<colnum;j++)
				{
					if ( mergedCellOwner[rowNo][j] == false && cellHeight[rowNo][j] > 0 )
					{
						cellHeight[rowNo][j] = nowRowHeight;
						break;
					}
				}
			}
			// A row with merged continuation cells walks back to the row holding the merge owner,
			// summing the tallest non-owner cell of each row. Its height is whatever that total
			// exceeds the owner by, capped at its own height. With this row at 300, the row above
			// at 400 and the owner at 500: 700 - 500 = 200. With the owner at 900 the height is 0.
			if ( hasMergedCell == true )
			{
				int mergedHeight = 0;
				int calcheight = nowRowHeight;
				
				for (int k=rowNo-1;k>=0;k--)
				{
					int prevMax = 0;
					boolean findOwner = false;
					for (int j=0;j<maxcol;j++)
					{
						if ( mergedCellOwner[k][j] == true )
						{
							findOwner = true;
							
							if ( mergedHeight < cellHeight[k][j] ) mergedHeight = cellHeight[k][j];
						}
						else
						{
							if ( prevMax < cellHeight[k][j] ) prevMax =cellHeight[k][j];
						}
					}
					calcheight += prevMax;
					if ( findOwner == true ) break;
				}
				
				if ( mergedHeight < calcheight )
				{
					int diffHeight = calcheight-mergedHeight;
					if ( diffHeight < nowRowHeight )
						nowRowHeight = diffHeight;
				}
				else
				{
					nowRowHeight = 0;
				}
			}
			// Repeating header rows add up to headerHeight. It is added to Y after a break that
			// does not land at the section start.
			if ( hasRepeatHeader(nowrow) == true )
			{
				if ( rowNo == 0 )
				{
					headerHeight = nowRowHeight;
				}
				else
				{
					headerHeight += nowRowHeight;
				}
			}
			tblSize.height += nowRowHeight;
			// Tables with floating info do not move the Y position. Outside real mode only endnote
			// pages apply.
			if ( tblinfo != null )
			{
				if ( changePageRealMode_ == false )
				{
					int addpagenum = 0;
					for (int j=0;j<endnoteKeys.length;j++)
					{
						if ( endnoteKeys[j].length() > 0 )
						{
							// Each comma-separated endnote key counts as one page. The column with
							// the most keys decides the pages added.
							String[] parts = endnoteKeys[j].split(",");
							if (  addpagenum < parts.length ) addpagenum = parts.length;
						}
					}
					if ( addpagenum > 0 )
					{
						currentPage_ += addpagenum;
						currentSectStartYPos_ = 0;
						currentSectColumn_ = 1;
						outputPage_ = currentPage_;
						currentYPosition_ = 0;
					}
					// Lines written while parsing this row are moved to the resulting page.
					for (int lc = rowStartLine;lc<=lineCounter_;lc++)
					{
						MSWordPosition nowloc = mapTbl_.get(lc);
						if ( nowloc != null ) nowloc.setPage(currentPage_);
					}
				}
				afterChangePage_ = false;
				rowNo++;
			}
			else
			{
				boolean hasCPPos = false;
				
				if ( changePageRealMode_ == true && parentname == null )
				{
					// collect the page division positions recorded for the cells of this row
					int[] pageDiv = new int[]{-1,-1,-1,-1,-1};
					boolean useMergeOwner = false;
					for (int j=0;j<colnum;j++)
					{
						if ( cellDivPositions_[rowNo][j].length() > 0 )
						{
							if ( mergedCellOwner[rowNo][j] == true || useMergeOwner == false )
							{
								if ( currentYPosition_ + nowRowHeight >= pageHeight_ )
								{
									if ( mergedCellOwner[rowNo][j] == true )
									{
										useMergeOwner = true;
									}
									
									hasCPPos = true;
									String[] parts = cellDivPositions_[rowNo][j].split(",");
									for (int k=0;k<parts.length && 5 > k;k++)
									{
										try
										{
											int nowval = Integer.parseInt(parts[k]);
											if ( pageDiv[k] < nowval ) pageDiv[k] = nowval;
										}
										catch (Exception de)
										{
											
										}
									}
									
									// A division at 0 while the previous row already split means
									// the row starts on the new page. The first entry is dropped,
									// and with nothing left no split is applied.
									if ( pageDiv[0] == 0 && rowNo > 0 )
									{
										int prevrow = rowNo -1;
										for (int k=cellHeight[rowNo].length-1;k>=0;k--)
										{
											if ( cellHeight[prevrow][k] > 0 && cellDivPositions_[prevrow][k].length() > 0 )
											{
												pageDiv[0] = pageDiv[1];
												pageDiv[1] = pageDiv[2];
												pageDiv[2] = pageDiv[3];
												pageDiv[3] = pageDiv[4];
												pageDiv[4] = -1;
												if ( pageDiv[0] == -1 )
												{
													hasCPPos = false;
												}
											}
										}
									}
								}
							}
						}
					}
					if ( hasCPPos == true )
					{
						// Each division moves to the next column, or to a new page when columns
						// run out. Y becomes the part of the row below the division, e.g. 600 -
						// 250 = 350 from the section start, plus headerHeight.
						for (int k=0;k<pageDiv.length && pageDiv[k] >= 0;k++)
						{
							currentSectColumn_++;
							if ( currentSectColumn_ > currentSectMaxColumn_ )
							{
								currentPage_ += 1;
								currentSectStartYPos_ = 0;
								currentSectColumn_ = 1;
								
								if ( pageDiv[k] == 0 )
								{
									for (int lc = rowStartLine;lc<=lineCounter_;lc++)
									{
										MSWordPosition nowloc = mapTbl_.get(lc);
										if ( nowloc != null ) nowloc.setPage(currentPage_);
									}
								}
							}
							outputPage_ = currentPage_;
							currentYPosition_ = currentSectStartYPos_ + (nowRowHeight - pageDiv[k]);
							if ( currentYPosition_ > 0 ) currentYPosition_ += headerHeight;
						}
						rowNo++;
						// The split row already set Y, so the normal advance below is skipped.
						continue;
					}
				}
				
				currentYPosition_ += nowRowHeight;
				if ( changePageRealMode_ == true && currentYPosition_ >= pageHeight_ )
				{
					currentSectColumn_++;
					if ( currentSectColumn_ > currentSectMaxColumn_ )
					{
						currentPage_ += 1;
						currentSectStartYPos_ = 0;
						currentSectColumn_ = 1;
					}
					// A row that overflows moves whole to the new column, so Y is its height. A
					// row that exactly fills the column leaves Y at the section start.
					if ( currentYPosition_ > pageHeight_ )
					{
						currentYPosition_ = currentSectStartYPos_ + nowRowHeight;
						for (int lc = rowStartLine;lc<=lineCounter_;lc++)
						{
							MSWordPosition nowloc = mapTbl_.get(lc);
							if ( nowloc != null ) nowloc.setPage(currentPage_);
						}
						outputPage_ = currentPage_;
					}
					else
					{
						currentYPosition_ = currentSectStartYPos_;
					}
					if ( currentYPosition_ > 0 ) currentYPosition_ += headerHeight;
				}
				if ( changePageRealMode_ == false )
				{
					int addpagenum = 0;
					for (int j=0;j<endnoteKeys.length;j++)
					{
						if ( endnoteKeys[j].length() > 0 )
						{
							String[] parts = endnoteKeys[j].split(",");
							if (  addpagenum < parts.length ) addpagenum = parts.length;
						}
					}
					if ( addpagenum > 0 )
					{
						currentPage_ += addpagenum;
						currentSectStartYPos_ = 0;
						currentSectColumn_ = 1;
						outputPage_ = currentPage_;
						currentYPosition_ = 0;
					}
					for (int lc = rowStartLine;lc<=lineCounter_;lc++)
					{
						MSWordPosition nowloc = mapTbl_.get(lc);
						if ( nowloc != null ) nowloc.setPage(currentPage_);
					}
				}
				afterChangePage_ = false;
				rowNo++;
			}
		}
		
		prevAfterLineMargin_ = 0;
		currentBeforeLineMargin_ = 0;
		currentAfterLineMargin_ = 0;
		tblNoStr_ = prevTblName;
		outputPage_ = currentPage_;
		
		if ( tblinfo != null )
		{
			if ( tableEffectArea_ != null )
			{
				tableEffectArea_.width = tblSize.width;
				tableEffectArea_.height = tblSize.height;
			}
			// The returned size includes the floating indents. The effect area gets the size
			// without them.
			tblSize.width += tblinfo.leftIndent_ + tblinfo.rightIndent_;
			tblSize.height += tblinfo.topIndent_ + tblinfo.bottomIndent_;
		}
		
		return tblSize;
	}
}
