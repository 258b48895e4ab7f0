package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker
{
    protected int lineCounter_;

    String tblNoStr_;

    int pageWidth_;

    protected int defaultCellMarginTop_ = 0;

    protected int defaultCellMarginBottom_ = 0;

    protected int defaultCellMarginLeft_ = 0;

    protected int defaultCellMarginRight_ = 0;

    boolean inHistoryPart_;

    String[][] cellDivPositions_;

    int[] tblColumnGrid_;

    /**
     * Index of the next unused column in tblColumnGrid_. It is reset at the start of each row.
     */
    int currentGridPos_;
    /**
     * Writes the text of every non-deleted row and returns the estimated table size. The width is
     * the first row's width, and the height is the sum of row heights with merged spans counted
     * once.
     */
    private Dimension writeCellTextOnly(XWPFTable nowtbl,
                                        XWPFStyles styles,
                                        BufferedWriter oswriter,
                                        String parentname) throws IOException
    {
        Dimension tblSize = new Dimension(0, 0);

        parseTblGrid(nowtbl);

        // restored before returning, nested tables may change it
        String prevTblName = tblNoStr_;

        String tblName = null;
        if (tblNoStr_ != null)
        {
            tblName = tblNoStr_;
        }
        else
        {
            tblName = Resource.getInstance().getLabel("odd_tableTitle");
        }
        if (parentname != null)
        {
            tblName = parentname + " : " + tblName;
        }

        int rownum = nowtbl.getNumberOfRows();
        int maxcol = 0;
        int[] customRowHeight = new int[rownum];
        for (int i = 0; i < rownum; i++)
        {
            XWPFTableRow nowrow = nowtbl.getRow(i);
            int colnum = nowrow.getTableCells().size();
            if (maxcol < colnum)
            {
                maxcol = colnum;
            }
            customRowHeight[i] = 0;
        }
        // Rows are indexed by rowNo, which counts only non-deleted rows. A height of -1 means
        // nothing was measured, which is also the case for merge continuation cells.
        int[][] cellHeight = new int[rownum][maxcol];
        boolean[][] mergedCellOwner = new boolean[rownum][maxcol];
        for (int i = 0; i < rownum; i++)
        {
            for (int j = 0; j < maxcol; j++)
            {
                cellHeight[i][j] = -1;
                mergedCellOwner[i][j] = false;
            }
        }
        if (parentname == null)
        {
            // Only a top-level table resets the division positions. Nested tables reuse their
            // parent's array.
            cellDivPositions_ = new String[rownum][maxcol];
            for (int i = 0; i < rownum; i++)
            {
                for (int j = 0; j < maxcol; j++)
                {
                    cellDivPositions_[i][j] = "";
                }
            }
        }

        int cellMgnLeft = nowtbl.getCellMarginLeft();
        int cellMgnRight = nowtbl.getCellMarginRight();
        int cellMgnTop = nowtbl.getCellMarginTop();
        int cellMgnBottom = nowtbl.getCellMarginBottom();
        Insets tblmgn = null;

        if (nowtbl.getStyleID() != null)
        {
            XWPFStyle tblstyle = styles.getStyle(nowtbl.getStyleID());
            if (tblstyle != null)
            {
                tblmgn = getTableCellMargin(tblstyle);
            }
        }
        // Margins from the table style replace the table's own margins. Without a style margin,
        // only zero sides fall back to the defaults.
        if (tblmgn != null)
        {
            cellMgnLeft = tblmgn.left;
            cellMgnRight = tblmgn.right;
            cellMgnTop = tblmgn.top;
            cellMgnBottom = tblmgn.bottom;
        }
        else
        {
            if (cellMgnLeft == 0) {cellMgnLeft = defaultCellMarginLeft_;}
            if (cellMgnRight == 0) {cellMgnRight = defaultCellMarginRight_;}
            if (cellMgnTop == 0) {cellMgnTop = defaultCellMarginTop_;}
            if (cellMgnBottom == 0) {cellMgnBottom = defaultCellMarginBottom_;}
        }

        int rowNo = 0;
        for (int i = 0; i < rownum; i++)
        {
            XWPFTableRow nowrow = nowtbl.getRow(i);
            // deleted rows are skipped and do not count as rows
            if (isDeletedTableRow(nowrow))
            {
                continue;
            }
            Insets rowcellMgn = getCellMargin(nowrow.getCtRow().toString());
            int colnum = nowrow.getTableCells().size();
            int rowStartLine = lineCounter_ + 1;
            int rowWidth = 0;
            currentGridPos_ = 0;
            for (int j = 0; j < colnum; j++)
            {
                XWPFTableCell nowcell = nowrow.getCell(j);
                // History checks run only for top-level tables until the history part is reached.
                // The very first cell goes to the header check.
                if (!inHistoryPart_ && parentname == null)
                {
                    if (i == 0 && j == 0)
                    {
                        checkHistoryTableHeader(nowcell);
                    }
                    else
                    {
                        checkHistoryTableBody(nowcell);
                    }
                }

                // cell margins override row margins, which override table margins
                Insets cellMgn = getCellMargin(nowcell.getCTTc().toString());
                int currentLMgn = cellMgnLeft;
                // A negative margin side from getCellMargin means it is unset there, so the outer
                // level's value applies.
                if (rowcellMgn.left >= 0) {currentLMgn = rowcellMgn.left;}
                if (cellMgn.left >= 0) {currentLMgn = cellMgn.left;}
                int currentRMgn = cellMgnRight;
                if (rowcellMgn.right >= 0) {currentRMgn = rowcellMgn.right;}
                if (cellMgn.right >= 0) {currentRMgn = cellMgn.right;}
                int currentTMgn = cellMgnTop;
                if (rowcellMgn.top >= 0) {currentTMgn = rowcellMgn.top;}
                if (cellMgn.top >= 0) {currentTMgn = cellMgn.top;}
                int currentBMgn = cellMgnBottom;
                if (rowcellMgn.bottom >= 0) {currentBMgn = rowcellMgn.bottom;}
                if (cellMgn.bottom >= 0) {currentBMgn = cellMgn.bottom;}

                int cellWidth = getCellWidth(nowcell, pageWidth_);
                int sumgrid = 0;
                // Snaps the cell width up to whole grid columns, starting at the row's current
                // grid position. For example, a grid of 1000,2000,1500 and a width of 2500 give
                // 3000, and the next cell starts at grid column 2. If the grid runs out first, the
                // width and position stay unchanged.
                if (tblColumnGrid_ != null)
                {
                    // snap the cell width to the table's column grid
                    for (int gp = currentGridPos_; gp < tblColumnGrid_.length; gp++)
                    {
                        sumgrid = sumgrid + tblColumnGrid_[gp];
                        if (sumgrid == cellWidth)
                        {
                            currentGridPos_ = gp + 1;
                            break;
                        }
                        else if (sumgrid > cellWidth)
                        {
                            cellWidth = sumgrid;
                            currentGridPos_ = gp + 1;
                            break;
                        }
                    }
                }
                boolean isHorizontal = true;
                String cellinfo = nowcell.getCTTc().toString();
                // The text is vertical only for the tbRlV, tbLrV and rlTbV values. The +15 skips
                // "w:textDirection" and the +7 skips w:val and its opening quote.
                int keypos = cellinfo.indexOf("w:textDirection");
                if (keypos > 0)
                {
                    cellinfo = cellinfo.substring(keypos + 15);
                    int endpos = cellinfo.indexOf("/>");
                    cellinfo = cellinfo.substring(0, endpos);
                    keypos = cellinfo.indexOf("w:val=");
                    if (keypos >= 0)
                    {
                        cellinfo = cellinfo.substring(keypos + 7);
                        if (cellinfo.startsWith("tbRlV") ||
                            cellinfo.startsWith("tbLrV") ||
                            cellinfo.startsWith("rlTbV"))
                        {
                            isHorizontal = false;
                        }
                    }
                }
                // Continuation cells of a vertical merge (a bare vMerge) write no text and keep
                // height -1 and owner false.
                if (!isMergedCell(nowcell))
                {
                    StringBuilder cnbuilder = new StringBuilder();
                    cnbuilder.append(Resource.getInstance().getLabel("mswordTable"));
                    cnbuilder.append(" ");
                    cnbuilder.append(":");
                    // Row numbers skip deleted rows, but column numbers are the raw cell index.
                    cnbuilder.append(rowNo + 1);
                    cnbuilder.append(Resource.getInstance().getLabel("mswordTableRow"));
                    cnbuilder.append(",");
                    cnbuilder.append(j + 1);
                    cnbuilder.append(Resource.getInstance().getLabel("mswordTableColumn"));
                    String cellname = cnbuilder.toString();
                    String prevstyle = null;
                    // The row width uses the full cell width. The margins are removed only from
                    // the text area.
                    rowWidth += cellWidth;
                    cellWidth -= (currentLMgn + currentRMgn);
                    int subtcounter = 0;
                    Iterator<IBodyElement> elemiter = nowcell.getBodyElements().iterator();
                    StringBuilder builder = new StringBuilder();
                    while (elemiter.hasNext())
                    {
                        Dimension cellsize = new Dimension(cellWidth, cellHeight[rowNo][j]);
                        IBodyElement nowelem = elemiter.next();
                        if (nowelem instanceof XWPFParagraph)
                        {
                            // With adjustRightInd, the paragraph may also use the right cell
                            // margin.
                            if (adjustRightIndent((XWPFParagraph)nowelem))
                            {
                                cellsize.width += currentRMgn;
                            }

                            prevstyle = parseCellParagraph((XWPFParagraph)nowelem,
                                                           builder,
                                                           tblName, rowNo + 1, j + 1,
                                                           prevstyle, styles,
                                                           cellsize,
                                                           currentLMgn, currentRMgn,
                                                           isHorizontal,
                                                           oswriter);
                        }
                        // a nested table: flush the text collected so far, then parse the table
                        else if (nowelem instanceof XWPFTable)
                        {
                            writeTableStrings(builder.toString(),
                                              tblName, rowNo + 1, j + 1, oswriter);
                            builder = new StringBuilder();
                            // The nested table is named after this cell, and its returned size
                            // replaces this element's size.
                            cellsize = parseTable((XWPFTable)nowelem,
                                                               styles, oswriter, cellname, subtcounter );
                            subtcounter++;
                        }
                        else
                        {
                            writeTableStrings(builder.toString(),
                                              tblName, rowNo + 1, j + 1, oswriter);
                            builder = new StringBuilder();
                        }
                        // The first element replaces the -1 marker instead of adding to it.
                        if (cellHeight[rowNo][j] < 0)
                        {
                            cellHeight[rowNo][j] = cellsize.height;
                        }
                        else
                        {
                            cellHeight[rowNo][j] += cellsize.height;
                        }
                    }
                    // Top and bottom margins are added once per cell, after all of its elements.
                    cellHeight[rowNo][j] += (currentTMgn + currentBMgn);
                    mergedCellOwner[rowNo][j] = isMergedCellOwner(nowcell);
                    writeTableStrings(builder.toString(),
                                      tblName, rowNo + 1, j + 1, oswriter);
                    builder = new StringBuilder();
                }
            }
            // The table width comes from the first non-deleted row only.
            if (rowNo == 0)
            {
                tblSize.width = rowWidth;
            }
            boolean hasMergedCell = false;
            int nowRowHeight = cellHeight[rowNo][0];
            // Any unmeasured or zero-height cell marks the row as part of a vertical merge.
            if (cellHeight[rowNo][0] <= 0)
            {
                hasMergedCell = true;
            }
            for (int j = 1; j < colnum; j++)
            {
                if (nowRowHeight < cellHeight[rowNo][j])
                {
                    nowRowHeight = cellHeight[rowNo][j];
                }
                if (cellHeight[rowNo][j] <= 0)
                {
                    hasMergedCell = true;
                }
            }
            customRowHeight[rowNo] = nowrow.getHeight();
            // An explicit row height above the content height sets the row height. The first
            // measured non-owner cell takes it, so the merge walk of later rows sees the taller
            // row.
            if (nowRowHeight < nowrow.getHeight())
            {
                nowRowHeight = nowrow.getHeight();
                for (int j = 0; j < colnum; j++)
                {
                    if (!mergedCellOwner[rowNo][j] && cellHeight[rowNo][j] > 0)
                    {
                        cellHeight[rowNo][j] = nowRowHeight;
                        break;
                    }
                }
            }
            // a vertically merged cell spans earlier rows: only the height beyond
            // the merged owner cell adds to the table height
            if (hasMergedCell)
            {
                // A continuation cell shares height with the rows above it. This walks back to the
                // row holding the merge owner, adding each earlier row's tallest non-owner cell.
                // For example, an owner of 600, 200 in the owner's row and 300 here give 500,
                // which is below 600, so this row adds 0. An owner of 400 would make this row add
                // 100.
                int mergedHeight = 0;
                int calcheight = nowRowHeight;
                for (int k = rowNo - 1; k >= 0; k--)
                {
                    int prevMax = 0;
                    boolean findOwner = false;
                    for (int j = 0; j < maxcol; j++)
                    {
                        if (mergedCellOwner[k][j])
                        {
                            findOwner = true;
                            if (mergedHeight < cellHeight[k][j])
                            {
                                mergedHeight = cellHeight[k][j];
                            }
                        }
                        else if (prevMax < cellHeight[k][j])
                        {
                            prevMax = cellHeight[k][j];
                        }
                    }
                    calcheight += prevMax;
                    if (findOwner)
                    {
                        break;
                    }
                }
                if (mergedHeight < calcheight)
                {
                    int diffHeight = calcheight - mergedHeight;
                    if (diffHeight < nowRowHeight)
                    {
                        nowRowHeight = diffHeight;
                    }
                }
                else
                {
                    nowRowHeight = 0;
                }
            }
            tblSize.height += nowRowHeight;
            rowNo++;
        }
        // Restores the name so the caller's table keeps its own name after nested tables.
        tblNoStr_ = prevTblName;

        return tblSize;
    }
    private boolean adjustRightIndent(XWPFParagraph paragraph)
    {
        String cellinfo = paragraph.getCTP().toString();
        int keypos = cellinfo.indexOf("w:adjustRightInd");
        if (keypos > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * This is a text search on the cell XML, so only the exact bare vMerge form counts as a
     * continuation.
     */
    private boolean isMergedCell(XWPFTableCell nowcell)
    {
        String cellinfo = nowcell.getCTTc().toString();
        int keypos = cellinfo.indexOf("<w:vMerge/>");
        if (keypos > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * Only the restart form marks the cell that owns a vertical merge.
     */
    private boolean isMergedCellOwner(XWPFTableCell nowcell)
    {
        String cellinfo = nowcell.getCTTc().toString();
        int keypos = cellinfo.indexOf("<w:vMerge w:val=\"restart\"/>");
        if (keypos > 0)
        {
            return true;
        }
        return false;
    }
    /**
     * Matches both the attributed form and the self-closing form of the tblHeader element.
     */
    private boolean hasRepeatHeader(XWPFTableRow nowrow)
    {
        boolean result = false;
        String rowinfo = nowrow.getCtRow().toString();
        int sizepos = rowinfo.lastIndexOf("w:tblHeader ");
        if (sizepos > 0)
        {
            return true;
        }
        sizepos = rowinfo.lastIndexOf("w:tblHeader/");
        if (sizepos > 0)
        {
            return true;
        }
        return result;
    }
    /**
     * Returns the cell's w:tcW width resolved against tblwidth, or 0 when it is absent or
     * unparsable. dxa values are returned unchanged.
     */
    private int getCellWidth(XWPFTableCell cell, int tblwidth)
    {
        double result = 0;
        String cellinfo = cell.getCTTc().toString();
        int sizepos = cellinfo.indexOf("w:tcW ");
        if (sizepos > 0)
        {
            String sizepart = cellinfo.substring(sizepos + 6);
            int endpos = sizepart.indexOf("/>");
            if (endpos > 0)
            {
                sizepart = sizepart.substring(0, endpos);
            }
            String[] sizeparts = sizepart.split(" ");
            int type = -1;
            int unit = -1;
            for (int i = 0; i < sizeparts.length; i++)
            {
                if (sizeparts[i].startsWith("w:w="))
                {
                    // Strips the w:w prefix with its opening quote, and the closing quote.
                    String nowval = sizeparts[i].substring(5, sizeparts[i].length() - 1);
                    if (nowval.endsWith("%"))
                    {
                        // value given in percent
                        unit = 1;
                        nowval = nowval.substring(0, nowval.length() - 1);
                    }
                    try
                    {
                        result = Double.parseDouble(nowval);
                    }
                    catch (Exception de)
                    {
                        // An unparsable number leaves the width at 0.
                        ;
                    }
                }
                if (sizeparts[i].startsWith("w:type="))
                {
                    String nowval = sizeparts[i].substring(8, sizeparts[i].length() - 1);
                    if (nowval.equals("dxa"))
                    {
                        type = 1;
                    }
                    else if (nowval.equals("pct"))
                    {
                        type = 2;
                    }
                }
            }
            switch (type)
            {
                case 2:
                    double scale = result;
                    if (unit == -1)
                    {
                        // pct without '%' is given in fiftieths of a percent
                        scale = scale / 50.0;
                    }
                    result = (int)(tblwidth * scale / 100.0);
                    break;
                case 1:
                default:
                    // A value with '%' of any other type is also taken as a percent of tblwidth.
                    if (unit == 1)
                    {
                        result = (int)(tblwidth * result / 100.0);
                    }
                    break;
            }
        }
        return (int)result;
    }
}
