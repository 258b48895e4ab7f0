package jp.co.normedex.cardionspecchecker.io;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;

/**
 * Estimates how Word paragraphs lay out (line heights, wrapped line counts, page breaks) from POI
 * paragraph and style XML and AWT font metrics.
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {
    boolean afterChangePage_;
    Font docDefaultAsciiFont_;
    Font docDefaultJPNFont_;
    Font paraDefaultAsciiFont_;
    Font paraDefaultJPNFont_;
    int outputLines_;
    String fontname_;
    int fontstyle_;
    int fontsize_;
    boolean needAjustFontHalfPitch_;
    int leftIndent_;
    int rightIndent_;
    int prevLineSpace_ = 0;
    int prevAfterSpace_ = 0;
    int prevBeforeSpace_ = 0;
    int nowLineSpace_ = 0;
    int nowAfterSpace_ = 0;
    int nowBeforeSpace_ = 0;
    int currentYPosition_;
    int pageWidth_;
    int linePitch_;
    int sentenceLinePitch_;
    Rectangle tableEffectArea_;
    int pixelUnit_;
    int prevAfterLineMargin_;
    int currentBeforeLineMargin_;
    int currentAfterLineMargin_;

    private boolean hasChangePageStyle(XWPFParagraph nowpara, XWPFStyles styles) {
        boolean result = false;
        if (isDeletedParagraph(nowpara)) {
            return result;
        }
        XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
        if (nowstyle == null) {
            return result;
        }
        // A pageBreakBefore in the style, or in any of its base styles, forces a page change.
        int keypos = nowstyle.getCTStyle().toString().indexOf("w:pageBreakBefore");
        if (keypos > 0) {
            return true;
        }
        String pId;
        // walk up the chain of base styles
        for (String baseId = nowstyle.getBasisStyleID(); baseId != null; baseId = pId) {
            nowstyle = styles.getStyle(baseId);
            if (nowstyle == null) {
                break;
            }
            keypos = nowstyle.getCTStyle().toString().indexOf("w:pageBreakBefore");
            if (keypos > 0) {
                result = true;
                break;
            }
            pId = nowstyle.getBasisStyleID();
            // This stops a style that names itself as its base from looping forever.
            if (baseId.equals(pId)) {
                break;
            }
        }
        // Once afterChangePage_ is set, rendered page-break markers in runs are not checked.
        if (result || afterChangePage_) {
            return result;
        }
        Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
        do {
            if (!riter.hasNext()) {
                return result;
            }
            XWPFRun nowrun = riter.next();
            String infostr = nowrun.getCTR().toString();
            keypos = infostr.indexOf("<w:lastRenderedPageBreak/>");
        } while (keypos <= 0);
        return true;
    }

    private boolean hasPageTagFirst(XWPFParagraph nowpara) {
        if (isDeletedParagraph(nowpara)) {
            return false;
        } else {
            Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
            while (riter.hasNext()) {
                XWPFRun nowrun = riter.next();
                if (isDeletedRun(nowrun)) {
                    continue;
                }
                String infostr = nowrun.getCTR().toString();
                if (hasPageTag(infostr)) {
                    return true;
                }
                // Only the first non-deleted run is examined.
                break;
            }
            return false;
        }
    }

    /**
     * This returns true if any non-deleted run carries a rendered page-break marker, not only the
     * last run.
     */
    private boolean hasPageTagLast(XWPFParagraph nowpara) {
        if (isDeletedParagraph(nowpara)) {
            return false;
        } else {
            Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
            while (riter.hasNext()) {
                XWPFRun nowrun = riter.next();
                if (isDeletedRun(nowrun)) {
                    continue;
                }
                String infostr = nowrun.getCTR().toString();
                if (infostr.contains("w:lastRenderedPageBreak")) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean hasPageTag(XWPFParagraph nowpara) {
        if (isDeletedParagraph(nowpara)) {
            return false;
        }
        Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
        while (riter.hasNext()) {
            XWPFRun nowrun = riter.next();
            if (isDeletedRun(nowrun)) {
                continue;
            }
            String infostr = nowrun.getCTR().toString();
            if (hasPageTag(infostr)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPageTag(String infostr) {
        // The offset 13 skips the 12 characters of "w:br w:type=" plus the opening quote, and the
        // cut at endpos - 1 drops the closing quote, so only the type value is left to test for
        // "page" or "column".
        int keypos = infostr.indexOf("w:br w:type=");
        if (keypos > 0) {
            infostr = infostr.substring(keypos + 13);
            int endpos = infostr.indexOf("/>");
            if (endpos > 0) {
                infostr = infostr.substring(0, endpos - 1);
            }
            if (infostr.startsWith("page") || infostr.startsWith("column")) {
                return true;
            }
        }
        return false;
    }

    private int getParagraphLineHeight(XWPFParagraph nowpara, XWPFStyles styles) {
        nowLineSpace_ = -1;
        nowAfterSpace_ = -1;
        nowBeforeSpace_ = -1;
        Font font = getParagraphFont(nowpara, styles);
        XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
        String styleid = nowpara.getStyleID();
        int lineHeight = linePitch_;
        if (font != null) {
            FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
            // The drawn height gets a 10% allowance. When it exceeds the grid pitch, the line
            // height is rounded up to a whole multiple of linePitch_. For example, pitch 360 and
            // drawH 500 give 720. An exact match also takes two pitches. linePitch_ must be
            // positive here because it is the divisor.
            int drawH = (int) ((double) (metrics.getHeight() * pixelUnit_) * 1.1);
            if (linePitch_ < drawH) {
                int scale = drawH / linePitch_;
                if (drawH % linePitch_ > 0) {
                    scale++;
                }
                lineHeight = linePitch_ * scale;
            } else if (linePitch_ == drawH) {
                lineHeight = linePitch_ * 2;
            }
        }
        // The style's spacing is applied first and the paragraph's own spacing second, so direct
        // paragraph spacing overrides the style. A result of 0 from either one means the sentence
        // pitch is used. A result of -1 leaves the height unchanged.
        if (styleid != null) {
            int sspace = getStyleSpacing(nowstyle.getCTStyle().toString(), font, lineHeight);
            if (sspace == 0) {
                lineHeight = sentenceLinePitch_;
            } else if (sspace > 0) {
                lineHeight = sspace;
            }
        } else {
            prevAfterLineMargin_ = currentAfterLineMargin_;
            currentBeforeLineMargin_ = 0;
            currentAfterLineMargin_ = 0;
        }
        int pspace = getParagraphSpacing(nowpara, styles, font);
        if (pspace == 0) {
            lineHeight = sentenceLinePitch_;
        } else if (pspace > 0) {
            lineHeight = pspace;
        }
        // These are saved for the next paragraph's autospacing. They were set to -1 at the start,
        // so a paragraph without spacing passes on "none".
        prevLineSpace_ = nowLineSpace_;
        prevAfterSpace_ = nowAfterSpace_;
        prevBeforeSpace_ = nowBeforeSpace_;
        return lineHeight;
    }

    private int calcParagraphMargin() {
        int margin = 0;
        // Adjacent margins collapse, so only the part of this paragraph's before-margin that
        // exceeds the previous after-margin is added. For example, previous after 200 and current
        // before 300 give 100. Current before 150 gives 0.
        if (currentBeforeLineMargin_ > prevAfterLineMargin_) {
            margin += currentBeforeLineMargin_ - prevAfterLineMargin_;
        }
        return margin;
    }

    private int getStyleSpacing(String styleinfo, Font font, int minPitch) {
        // This shifts the margin bookkeeping by one paragraph: this paragraph's after-margin
        // becomes the previous one. It must run once per paragraph. The no-style branch of
        // getParagraphLineHeight does the same shift.
        prevAfterLineMargin_ = currentAfterLineMargin_;
        currentAfterLineMargin_ = 0;
        currentBeforeLineMargin_ = 0;
        int result = -1;
        int keypos = styleinfo.indexOf("w:spacing ");
        if (keypos <= 0) {
            return result;
        }
        boolean atLeast = false;
        int beforval = 0, afterval = 0;
        boolean canbefore = true, canafter = true;
        // Skipping 10 characters drops "w:spacing " itself. Below, each attribute value is cut by
        // skipping its name, "=" and the opening quote, and by dropping the last character (the
        // closing quote). For example, "w:line=" has 7 characters, so the value starts at 8.
        styleinfo = styleinfo.substring(keypos + 10);
        keypos = styleinfo.indexOf("/>");
        boolean findLine = false;
        if (keypos > 0) {
            styleinfo = styleinfo.substring(0, keypos);
            String[] parts = styleinfo.split(" ");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("w:line=")) {
                    String valstr = parts[i].substring(8, parts[i].length() - 1);
                    // If parsing fails, the previous value is kept silently. result stays -1,
                    // meaning "no line spacing found".
                    try {
                        result = Integer.parseInt(valstr);
                        findLine = true;
                    } catch (Exception de) {
                    }
                }
                if (parts[i].indexOf("atLeast") > 0) {
                    atLeast = true;
                }
                if (parts[i].startsWith("w:before=") && canbefore) {
                    String valstr = parts[i].substring(10, parts[i].length() - 1);
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                // A lines-based or autospacing value always wins over a plain w:before, whatever
                // the attribute order. If w:before came first, it is overwritten here. If it comes
                // later, canbefore stops it.
                if (parts[i].startsWith("w:beforeLines=")) {
                    String valstr = parts[i].substring(15, parts[i].length() - 1);
                    canbefore = false;
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                // With autospacing on, the spacing is taken from the previous paragraph's value,
                // if that value is positive. prev*Space_ is set at the end of
                // getParagraphLineHeight, and it is -1 when that paragraph had no spacing.
                if (parts[i].startsWith("w:beforeAutospacing=")) {
                    String valstr = parts[i].substring(21, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canbefore = false;
                        beforval = 0;
                        if (prevBeforeSpace_ > 0) {
                            beforval = prevBeforeSpace_;
                        }
                    }
                }
                if (parts[i].startsWith("w:after=") && canafter) {
                    String valstr = parts[i].substring(9, parts[i].length() - 1);
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterLines=")) {
                    String valstr = parts[i].substring(14, parts[i].length() - 1);
                    canafter = false;
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterAutospacing=")) {
                    String valstr = parts[i].substring(20, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canafter = false;
                        afterval = 0;
                        if (prevAfterSpace_ > 0) {
                            afterval = prevAfterSpace_;
                        }
                    }
                }
            }

            nowLineSpace_ = result;
            nowAfterSpace_ = afterval;
            nowBeforeSpace_ = beforval;

            if (afterval > 0) {
                currentAfterLineMargin_ = afterval;
            }
            if (beforval > 0) {
                currentBeforeLineMargin_ = beforval;
            }
        }
        if (!findLine && result > 0) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                result += 1 + (lineHeight);
            } else {
                result += 1 + sentenceLinePitch_;
            }
            if (canafter && afterval > 0) {
                afterval = afterval * result / 100;
            }
            if (canbefore && beforval > 0) {
                beforval = beforval * result / 100;
            }
        }
        if (findLine) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                if (lineHeight > result) {
                    result = lineHeight;
                }
            } else {
                if (result == 0) {
                    result = minPitch;
                }
            }
            // With "atLeast", minPitch is a floor for the result.
            if (atLeast) {
                if (result < minPitch) {
                    result = minPitch;
                }
            }
        }
        return result;
    }

    private int[] calcNeedLine(XWPFParagraph nowpara, XWPFStyles styles) {
        return calcNeedLine(nowpara, styles, false);
    }

    private int[] calcNeedLine(XWPFParagraph nowpara, XWPFStyles styles, boolean cutHead) {
        int[] result = new int[2];
        result[0] = 0;
        result[1] = 0;
        int lineHeight = getParagraphLineHeight(nowpara, styles);
        fontname_ = null;
        fontsize_ = 0;
        Iterator<XWPFRun> riter = nowpara.getRuns().iterator();
        while (riter.hasNext()) {
            XWPFRun nowrun = riter.next();
            if (isDeletedRun(nowrun)) {
                continue;
            }
            String fontname = getFontName(nowrun);
            if (fontname == null) {
                continue;
            } else {
                fontname_ = fontname;
                fontsize_ = getFontSize(nowrun);
                needAjustFontHalfPitch_ = false;
                // A negative size means no usable size. 10 is used with the half-pitch flag, so
                // widths are later taken midway between sizes 10 and 11.
                if (fontsize_ < 0) {
                    fontsize_ = 10;
                    needAjustFontHalfPitch_ = true;
                }
                fontstyle_ = 0;
                if (nowrun.isItalic()) {
                    fontstyle_ |= Font.ITALIC;
                }
                if (nowrun.isBold()) {
                    fontstyle_ |= Font.BOLD;
                }
                // This is always true at this point, so the first run that names a font decides
                // the name, size and style for the whole paragraph.
                if (fontname_ != null) {
                    break;
                }
            }
        }

        // When no run names a font, all-ASCII text takes the ASCII default and any other text
        // takes the JPN default. The paragraph default is preferred over the document default. The
        // document defaults must be non-null when the paragraph defaults are.
        if (fontname_ == null) {
            String parastr = getActiveString(nowpara);
            if (allAscii(parastr)) {
                if (paraDefaultAsciiFont_ != null) {
                    fontname_ = paraDefaultAsciiFont_.getName();
                } else {
                    fontname_ = docDefaultAsciiFont_.getName();
                }
            } else {
                if (paraDefaultJPNFont_ != null) {
                    fontname_ = paraDefaultJPNFont_.getName();
                } else {
                    fontname_ = docDefaultJPNFont_.getName();
                }
            }
        }
        // The size fallback always comes from the JPN default, even for ASCII text.
        if (fontsize_ == 0) {
            if (paraDefaultJPNFont_ != null) {
                fontsize_ = paraDefaultJPNFont_.getSize();
            } else {
                fontsize_ = docDefaultJPNFont_.getSize();
            }
        }

        Font nowfont = new Font(fontname_, fontstyle_, fontsize_);
        Font subnowfont = new Font(fontname_, fontstyle_, fontsize_ + 1);
        FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(nowfont);
        FontMetrics submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics(subnowfont);

        if (lineHeight == 0) {
            lineHeight = getLineHeightFromFont(nowfont);
        }
        int periodwidth = getPeriodicalCharacterSize(nowfont);
        int subperiodwidth = getPeriodicalCharacterSize(subnowfont);
        String nowstr = getActiveString(nowpara);
        ArrayList<Integer> tabstops = getTabStop(nowpara);

        if (cutHead) {
            String[] divstr = dividePageString(nowpara);
            // A null second part means no page break split, so the whole text is measured.
            if (divstr[1] == null) {
                nowstr = divstr[0];
            } else {
                nowstr = divstr[1];
            }
        }

        String[] parts = nowstr.split("\n");
        outputLines_ = 0;

        int maxwidth = pageWidth_ - (leftIndent_ + rightIndent_);
        int pagewidth = maxwidth;

        int effectiveTopYPos = -1;
        int effectiveBottomYPos = -1;
        if (tableEffectArea_ != null) {
            effectiveTopYPos = tableEffectArea_.y;
            effectiveBottomYPos = tableEffectArea_.y + tableEffectArea_.height;
            // If the current position is already beside the table, the line width is narrowed by
            // the table width from the start.
            if (tableEffectArea_.y < currentYPosition_ && currentYPosition_ < effectiveBottomYPos) {
                maxwidth -= tableEffectArea_.width;
            }
        }
        int usetab = 0;
        for (int i = 0; i < parts.length; i++) {
            // The limit -1 keeps trailing empty pieces, so a trailing tab still advances the
            // width.
            String[] tabstopparts = parts[i].split("\t", -1);
            int strwidth = calcStringWidth(tabstopparts[0], metrics, periodwidth);
            int substrwidth = calcStringWidth(tabstopparts[0], submetrics, subperiodwidth);
            for (int j = 1; j < tabstopparts.length; j++) {
                // Tab stops are consumed in order across all lines of the paragraph, because
                // usetab is not reset per line. Once the stops run out, a tab adds no width.
                if (usetab < tabstops.size()) {
                    Integer nowtabstop = tabstops.get(usetab);
                    usetab++;
                    if (nowtabstop > 0) {
                        if (strwidth < nowtabstop) {
                            strwidth = nowtabstop;
                        }
                    } else {
                        // With no explicit stop, the width moves to the next multiple of 36,
                        // always at least one step. For example, 50 becomes 72, and 72 becomes
                        // 108.
                        strwidth += 36 - (strwidth % 36);
                    }
                }
                strwidth += calcStringWidth(tabstopparts[j], metrics, periodwidth);
                substrwidth += calcStringWidth(tabstopparts[j], submetrics, subperiodwidth);
            }
            if (needAjustFontHalfPitch_) {
                int diff = (substrwidth - strwidth) / 2;
                strwidth += diff;
            }
            int needwidth = strwidth * pixelUnit_;
            result[1] += needwidth;
            // This is a ceiling division. For example, width 2500 on maxwidth 1000 takes 3 lines,
            // and an empty line takes 0. maxwidth must stay positive.
            int tmplines = needwidth / maxwidth;
            if (needwidth % maxwidth > 0) {
                tmplines += 1;
            }
            int prevYPos = currentYPosition_ + lineHeight * outputLines_;
            int afterYPos = prevYPos + lineHeight * tmplines;
            if (effectiveTopYPos > 0) {
                // The line crosses the table's top edge. Lines above the edge use the full width,
                // and the rest wraps at the narrowed width. The narrowed maxwidth carries over to
                // the following lines.
                if (prevYPos < effectiveTopYPos && effectiveTopYPos < afterYPos) {
                    int prevlines = (effectiveTopYPos - prevYPos) / lineHeight;
                    needwidth -= prevlines * maxwidth;
                    maxwidth -= tableEffectArea_.width;
                    tmplines = needwidth / maxwidth;
                    if (needwidth % maxwidth > 0) {
                        tmplines += 1;
                    }
                    outputLines_ += prevlines;

                    prevYPos = currentYPosition_ + lineHeight * outputLines_;
                    afterYPos = prevYPos + lineHeight * tmplines;
                }
                // The line crosses the table's bottom edge. Lines above the edge stay narrowed,
                // and the remainder wraps at the widened width.
                if (prevYPos < effectiveBottomYPos && effectiveBottomYPos < afterYPos) {
                    int prevlines = (effectiveBottomYPos - prevYPos) / lineHeight;
                    needwidth -= prevlines * maxwidth;
                    maxwidth += tableEffectArea_.width;
                    tmplines = needwidth / maxwidth;
                    if (needwidth % maxwidth > 0) {
                        tmplines += 1;
                    }
                }
            }
            outputLines_ += tmplines;
        }
        int margin = calcParagraphMargin();
        // Element 0 is the height needed (lines × line height + collapsed margin). Element 1 is
        // the total unwrapped text width.
        result[0] = lineHeight * outputLines_ + margin;
        return result;
    }

    private int getParagraphSpacing(XWPFParagraph nowpara, XWPFStyles styles, Font font) {
        int result = -1;
        String infostr = nowpara.getCTP().toString();
        getParagraphFont(nowpara, styles);
        int keypos = infostr.indexOf("w:spacing ");
        // A w:spacing found after the first run belongs to run properties, not to the paragraph,
        // so it is ignored.
        int runpos = infostr.indexOf("w:r>");
        if (keypos > 0 && runpos > 0) {
            if (keypos > runpos) {
                return result;
            }
        }
        infostr = infostr.substring(keypos + 10);
        keypos = infostr.indexOf("/>");
        boolean findLine = false;
        int beforval = 0, afterval = 0;
        boolean canbefore = true, canafter = true;
        boolean atLeast = false;
        if (keypos > 0) {
            infostr = infostr.substring(0, keypos);
            String[] parts = infostr.split(" ");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("w:line=")) {
                    String valstr = parts[i].substring(8, parts[i].length() - 1);
                    try {
                        result = Integer.parseInt(valstr);
                        findLine = true;
                    } catch (Exception de) {
                    }
                }
                if (parts[i].indexOf("atLeast") > 0) {
                    atLeast = true;
                }
                if (parts[i].startsWith("w:before=") && canbefore) {
                    String valstr = parts[i].substring(10, parts[i].length() - 1);
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:beforeLines=")) {
                    String valstr = parts[i].substring(15, parts[i].length() - 1);
                    canbefore = false;
                    try {
                        beforval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:beforeAutospacing=")) {
                    String valstr = parts[i].substring(21, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canbefore = false;
                        beforval = 0;
                        if (prevBeforeSpace_ > 0) {
                            beforval = prevBeforeSpace_;
                        }
                    }
                }
                if (parts[i].startsWith("w:after=") && canafter) {
                    String valstr = parts[i].substring(9, parts[i].length() - 1);
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterLines=")) {
                    String valstr = parts[i].substring(14, parts[i].length() - 1);
                    canafter = false;
                    try {
                        afterval = Integer.parseInt(valstr);
                    } catch (Exception de) {
                    }
                }
                if (parts[i].startsWith("w:afterAutospacing=")) {
                    String valstr = parts[i].substring(20, parts[i].length() - 1).toLowerCase();
                    if ((valstr.equals("1")) || (valstr.equals("on")) || (valstr.equals("true"))) {
                        canafter = false;
                        afterval = 0;
                        if (prevAfterSpace_ > 0) {
                            afterval = prevAfterSpace_;
                        }
                    }
                }
            }

            nowLineSpace_ = result;
            nowAfterSpace_ = afterval;
            nowBeforeSpace_ = beforval;

            if (afterval > 0) {
                currentAfterLineMargin_ = afterval;
            }
            if (beforval > 0) {
                currentBeforeLineMargin_ = beforval;
            }
        }
        if (!findLine && result > 0) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                if (needAjustFontHalfPitch_) {
                    Font subnowfont = new Font(font.getName(), font.getStyle(), font.getSize() + 1);
                    FontMetrics submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics(subnowfont);
                    int sublineHeight = submetrics.getHeight() * pixelUnit_;
                    // Half-pitch sizes are approximated by the midpoint between size and size + 1.
                    // For example, heights of 13 and 15 give 14 (integer division). This is then
                    // scaled by pixelUnit_.
                    lineHeight += (sublineHeight - lineHeight) / 2;
                }
                result += 1 + (lineHeight);
            } else {
                result += 1 + linePitch_;
            }
            if (canafter && afterval > 0) {
                afterval = afterval * result / 100;
            }
            if (canbefore && beforval > 0) {
                beforval = beforval * result / 100;
            }
        }
        // Only "atLeast" spacing is raised to the font height. Exact spacing is returned as it
        // stands.
        if (findLine && atLeast) {
            if (font != null) {
                FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(font);
                int lineHeight = metrics.getHeight() * pixelUnit_;
                if (needAjustFontHalfPitch_) {
                    Font subnowfont = new Font(font.getName(), font.getStyle(), font.getSize() + 1);
                    FontMetrics submetrics = DocCheckerServerManager.getMainFrame().getFontMetrics(subnowfont);
                    int sublineHeight = submetrics.getHeight() * pixelUnit_;
                    lineHeight += (sublineHeight - lineHeight) / 2;
                }
                if (lineHeight > result) {
                    result = lineHeight;
                }
            } else {
                if (result == 0) {
                    result = linePitch_;
                }
            }
            if (atLeast && result == 0) {
                result = linePitch_;
            }
        }
        return result;
    }
}
