package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyles;

/**
 * Reads Word documents through Apache POI and estimates the space taken by images and by headers
 * and footers. Sizes come from string searches on the run and picture XML, and are kept in twips
 * (1/1440 inch).
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker{

    int lastImageAnchor_;
    /**
     * The value stored in lastImageType_ for embedded objects.
     */
    int IMAGE_TYPE_OBJECT = 3;
    boolean isTableParsing_;

    /**
     * Estimates the block a paragraph's images take up, in twips. Images are laid left to right
     * while the running row width stays below maxwidth. Any other image starts a new row and adds
     * its full height. Returns null when no image was found. When useAnchor is false, only runs
     * holding a wp:inline drawing add their embedded pictures.
     */
    public Dimension getImageSize(XWPFParagraph paragraph, int maxwidth, boolean useAnchor) {

        Dimension result = null;
        Iterator<XWPFRun> riter = paragraph.getRuns().iterator();

        long usewidth = 0;
        long lastheight = 0;
        boolean canoverlap = false;

        int findnum = 0;

        while (riter.hasNext()) {
            XWPFRun nowrun = riter.next();
            // 削除済みのランを除外する。
            if (isDeletedRun(nowrun)) continue;

            String infostr = nowrun.getCTR().toString();

            // 以前のイメージ画像が存在した場合はクリア
            if(hasPageTag(infostr)){
                // A page tag in the run discards everything measured so far. Only images after the
                // last page tag count.
                result = null;
                usewidth = 0;
                lastheight = 0;
            }

            // mc:Choice形式のフローティング配置イメージに対応。
            String gokanstr = infostr;
            int keypos = gokanstr.indexOf("mc:Choice");
            // Each mc:Choice is handled on its own. The loop ends when a Choice has no closing
            // tag.
            while (keypos > 0) {
                gokanstr = gokanstr.substring(keypos);

                keypos = gokanstr.indexOf("</mc:Choice>");
                if (keypos < 0) {
                    break;
                } else {
                    if (result == null)
                        result = new Dimension(0, 0);
                 }

                String nowinfo = gokanstr.substring(0, keypos);
                // The 12 is the length of "</mc:Choice>". Parsing resumes after this Choice so the
                // next one can be found.
                gokanstr = gokanstr.substring(keypos + 12);

                keypos = nowinfo.indexOf("w:drawing");
                if (keypos >= 0) {
                    nowinfo = nowinfo.substring(keypos);

                    keypos = nowinfo.indexOf(">");
                    if (keypos < 0) {
                        break;
                    } else {
                        nowinfo = nowinfo.substring(keypos + 1).trim();
                    }
                }

                int topMgn = 0;
                String sizeinfo = null;
                keypos = nowinfo.indexOf("wp:inline");
                // Counts as inline only when wp:inline opens within the first 10 characters after
                // the w:drawing start tag. The 9 skips "wp:inline".
                if (keypos >= 0 && keypos < 10) {
                    sizeinfo = nowinfo.substring(keypos + 9);

                    // The first image kind seen wins: 0 for inline or line-relative, 1 for
                    // paragraph-relative. This is set only while the field is still -1, so callers
                    // reset it to -1 before measuring.
                    if (lastImageAnchor_ == -1)
                        lastImageAnchor_ = 0;
                } else {
                    keypos = nowinfo.indexOf("wp:anchor");
                    if (keypos > 0) {
                        int endpos = nowinfo.indexOf("/wp:anchor", keypos);
                        if (endpos > 0) {
                            nowinfo = nowinfo.substring(keypos + 10, endpos);

                            boolean isWrap = true;
                            // With wrapNone the positionV block is skipped, so sizeinfo stays null
                            // and the image is not counted.
                            if (nowinfo.indexOf("wp:wrapNone") >= 0) {
                                // 折り返しなしの画像は位置の計算対象外
                                isWrap = false;
                            }

                            // 位置の取得
                            keypos = nowinfo.indexOf("wp:positionV");
                            if (keypos >= 0 && isWrap) {
                                String posinfo = nowinfo.substring(keypos + 13);

                                String workstr = nowinfo.substring(keypos + 13);

                                keypos = posinfo.indexOf("relativeFrom=");
                                if (keypos >= 0) {
                                    // The 14 skips `relativeFrom="`, so posinfo starts at the
                                    // value. Values other than line or paragraph leave sizeinfo
                                    // null, and the image is ignored.
                                    posinfo = posinfo.substring(keypos + 14);

                                    // A line-relative anchor counts like an inline image for the
                                    // anchor kind.
                                    if (posinfo.startsWith("line")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == -1)
                                            lastImageAnchor_ = 0;
                                    } else if (posinfo.startsWith("paragraph")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == -1)
                                            lastImageAnchor_ = 1;
                                    }
                                }
                                // フローティングのオブジェクトの上に余白がある場合に加算する。
                                int endkeypos = workstr.indexOf("</wp:positionV");
                                // The vertical offset is added as top margin only while
                                // isTableParsing_ is set. The 13 below skips "wp:posOffset>".
                                if (endkeypos > 0 && isTableParsing_) {
                                    workstr = workstr.substring(0, endkeypos);
                                    keypos = workstr.indexOf("wp:posOffset");
                                    if (keypos > 0) {
                                        endkeypos = workstr.indexOf("</wp:posOffset");
                                        if (endkeypos > 0) {
                                            String valstr = workstr.substring(keypos + 13, endkeypos);
                                            try {
                                                // A malformed offset leaves topMgn at 0.
                                                topMgn = (int) changeEMUsToPageUnit(Long.parseLong(valstr));
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }

                            if (sizeinfo != null) {
                                // anchorが段落ベースの場合は常に重なって表示されるので、ここで重なり判定
                                keypos = nowinfo.indexOf(">");
                                if (keypos > 0) {
                                    String tmpinfo = nowinfo.substring(0, keypos);
                                    String[] parts = tmpinfo.split(" ");
                                    for (int i = 0; i < parts.length; i ++) {
                                        if (parts[i].startsWith("allowOverlap")) {
                                            // The 14 skips `allowOverlap="`, and the final quote
                                            // is dropped. Only the first allowOverlap attribute is
                                            // read.
                                            String valstr = parts[i].substring(14, parts[i].length() - 1);
                                            if (valstr.equals("1")) {
                                                canoverlap = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (sizeinfo != null) {
                    // サイズの取得
                    Dimension findsize = getImageSize(sizeinfo);
                    if (findsize.width > 0 && findsize.height > 0) {
                        // 余白を加算
                        findsize.height += topMgn;
                        findnum ++;
                        // Line 60 may have set result to 0x0 just because an mc:Choice block
                        // exists, so a 0x0 result counts as empty here.
                        if (result == null || result.width == 0 && result.height == 0) {
                            result = new Dimension(findsize.width, findsize.height);
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                        }else if (canoverlap) {
                            if (result.width < findsize.width) result.width = findsize.width;
                            if (result.height < findsize.height) result.height = findsize.height;
                        } else if (usewidth + findsize.width < maxwidth) {
                            usewidth += findsize.width;
                            if (lastheight < findsize.height) {
                                result.height += findsize.height - lastheight;
                                lastheight = findsize.height;
                            }
                        } else {
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                            result.height += findsize.height;
                        }
                    }
                }
                // Moves on to the next mc:Choice in the text that remains.
                keypos = gokanstr.indexOf("mc:Choice");
            }

            // mc:AlternateContent形式で、AWT形式の画像保存があるものの処理を行う
            // 一応、w:drawingを取り出すとmc:AlternateContentの中の要素は取れるが、
            // Java上の処理負荷が高いので、該当部分を除外する。
            StringBuilder builder = new StringBuilder();
            // Removes every mc:AlternateContent block so that the w:drawing search below only sees
            // drawings outside it.
            while ((keypos = infostr.indexOf("mc:AlternateContent")) > 0) {
                int endpos = infostr.indexOf("/mc:AlternateContent");

                builder.append(infostr.substring(0, keypos));
                // The 21 skips "/mc:AlternateContent>", so the text resumes right after the
                // closing tag.
                infostr = infostr.substring(endpos + 21);
            }
            builder.append(infostr);
            infostr = builder.toString();

            // The plain w:drawing pass runs only when mc:Choice gave no image, or when overlap is
            // allowed. This keeps a drawing from being counted twice.
            if (canoverlap || findnum == 0) {
                String nowinfo = null;
                keypos = infostr.indexOf("<w:drawing>");
                if (keypos > 0) {
                    gokanstr = infostr.substring(keypos);
                    keypos = gokanstr.indexOf("</w:drawing>");
                    if (keypos > 0) {
                        nowinfo = gokanstr.substring(0, keypos);
                    }
                }

                int topMgn = 0;
                String sizeinfo = null;
                if (nowinfo != null) {
                    keypos = nowinfo.indexOf("wp:anchor");
                    if (keypos > 0) {
                        int endpos = nowinfo.indexOf("/wp:anchor", keypos);
                        if (endpos > 0) {
                            nowinfo = nowinfo.substring(keypos + 10, endpos);

                            boolean isWrap = true;
                            if (nowinfo.indexOf("wp:wrapNone") >= 0) {
                                // 折り返しなしの画像は位置の計算対象外
                                isWrap = false;
                            }

                            // 位置の取得
                            keypos = nowinfo.indexOf("wp:positionV");
                            if (keypos >= 0 && isWrap) {
                                String posinfo = nowinfo.substring(keypos + 13);

                                String workstr = nowinfo.substring(keypos + 13);

                                keypos = posinfo.indexOf("relativeFrom=");
                                if (keypos >= 0) {
                                    posinfo = posinfo.substring(keypos + 14);

                                    if (posinfo.startsWith("line")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == -1)
                                            lastImageAnchor_ = 0;
                                    } else if (posinfo.startsWith("paragraph")) {
                                        sizeinfo = nowinfo;
                                        if (lastImageAnchor_ == -1)
                                            lastImageAnchor_ = 1;
                                    }
                                }

                                // フローティングのオブジェクトの上に余白がある場合に加算する。
                                int endkeypos = workstr.indexOf("</wp:positionV");
                                if (endkeypos > 0 && isTableParsing_) {
                                    workstr = workstr.substring(0, endkeypos);
                                    keypos = workstr.indexOf("wp:posOffset");
                                    if (keypos > 0) {
                                        endkeypos = workstr.indexOf("</wp:posOffset");
                                        if (endkeypos > 0) {
                                            String valstr = workstr.substring(keypos + 13, endkeypos);
                                            try {
                                                topMgn = (int) changeEMUsToPageUnit(Long.parseLong(valstr));
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }

                            if (sizeinfo != null) {
                                // anchorが段落ベースの場合は常に重なって表示されるので、ここで重なり判定
                                keypos = nowinfo.indexOf(">");
                                if (keypos > 0) {
                                    String tmpinfo = nowinfo.substring(0, keypos);
                                    String[] parts = tmpinfo.split(" ");
                                    for (int i = 0; i < parts.length; i ++) {
                                        if (parts[i].startsWith("allowOverlap")) {
                                            String valstr = parts[i].substring(14, parts[i].length() - 1);
                                            if (valstr.equals("1")) {
                                                canoverlap = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (sizeinfo != null) {
                    // サイズの取得
                    Dimension findsize = getImageSize(sizeinfo);
                    if (findsize.width > 0 && findsize.height > 0) {
                        // 余白を加算
                        findsize.height += topMgn;
                        if (result == null || result.width == 0 && result.height == 0) {
                            result = new Dimension(findsize.width, findsize.height);
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                        }else if (canoverlap) {
                            if (result.width < findsize.width) result.width = findsize.width;
                            if (result.height < findsize.height) result.height = findsize.height;
                        } else if (usewidth + findsize.width < maxwidth) {
                            usewidth += findsize.width;
                            if (lastheight < findsize.height) {
                                result.height += findsize.height - lastheight;
                                lastheight = findsize.height;
                            }
                        } else {
                            usewidth = findsize.width;
                            lastheight = findsize.height;
                            result.height += findsize.height;
                        }
                    }
                }
            }

            // An embedded OLE object is tried first, with w:pict as the fallback. keylen is the
            // length of the tag name matched, including the space for "w:object ".
            keypos = infostr.indexOf("w:object ");
            int keylen = 9;
            if (keypos < 0){
                keypos = infostr.indexOf("w:pict");
                keylen = 6;
            }
            if (keypos > 0) {
                // 埋め込みオブジェクト(w:object / w:pict)の画像サイズ取得
                long width = -1;
                long height = -1;
                infostr = infostr.substring(keypos + keylen);
                int endpos = infostr.indexOf(">");
                if (endpos > 0) {
                    infostr = infostr.substring(0, endpos);
                }
                String[] sizeparts = infostr.split(" ");
                for (int i = 0; i < sizeparts.length; i ++) {
                    keypos = sizeparts[i].indexOf("w:dxaOrig=");
                    if (keypos >= 0) {
                        // The 11 skips `w:dxaOrig="` or `w:dyaOrig="`. These values are already in
                        // twips.
                        String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
                        try {
                            width = (long) Integer.parseInt(nowval);
                        } catch (Exception e) {
                        }
                    }
                    keypos = sizeparts[i].indexOf("w:dyaOrig=");
                    if (keypos >= 0) {
                        String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
                        try {
                            height = (long) Integer.parseInt(nowval);
                        } catch (Exception e) {
                        }
                    }
                }
                double scalewidth = -1;
                double scaleheight = -1;
                int[] scaleunit = null;
                // The full run XML is read again, because infostr was cut down to the object tag.
                infostr = nowrun.getCTR().toString();
                keypos = infostr.indexOf("v:shape ");
                if (keypos > 0) {
                    infostr = infostr.substring(keypos + 8);
                    endpos = infostr.indexOf(">");
                    if (endpos > 0) {
                        infostr = infostr.substring(0, endpos);
                    }
                    String[] styleparts = infostr.split(" ");
                    for (int i = 0; i < styleparts.length; i ++) {
                        if (styleparts[i].startsWith("style=")) {
                            // The 7 skips `style="`. The size in the VML style takes the place of
                            // dxaOrig/dyaOrig unless the shape is position:absolute.
                            String nowval = styleparts[i].substring(7, styleparts[i].length() - 1);
                            Point2D.Float scaleinfo = new Point2D.Float();
                            scaleunit = getImageSize(nowval, scaleinfo);
                            scalewidth = scaleinfo.x;
                            scaleheight = scaleinfo.y;
                            if (nowval.contains("position:absolute")) {
                                scalewidth = -1;
                                scaleheight = -1;
                            }
                        }
                    }
                    if (scalewidth > 0) {
                        // Unit codes -1, 5 and 6 keep the dxaOrig/dyaOrig values. The factors show
                        // the others: 1 is inches (×1440), 3 is millimetres (50.8 mm gives 2880),
                        // 4 is centimetres, and 7 is a percentage of the page size.
                        switch (scaleunit[1]) {
                            case -1:
                            case 5:
                            case 6:
                                break;
                            case 1:
                                width = (int) (scalewidth * 1440d);
                                height = (int) (scaleheight * 1440d);
                                break;
                            case 3:
                                width = (int) (scalewidth / 25.4d * 1440d);
                                height = (int) (scaleheight / 25.4d * 1440d);
                                break;
                            case 4:
                                width = (int) (scalewidth / 2.54d * 1440d);
                                height = (int) (scaleheight / 2.54d * 1440d);
                                break;
                            case 7:
                                width = (int) (pageWidth_ * scalewidth / 100d);
                                height = (int) (pageHeight_ * scaleheight / 100d);
                                break;
                            default:
                                // その他の単位はポイントとして処理
                                width = (int) (scalewidth / 72d * 1440d);
                                height = (int) (scaleheight / 72d * 1440d);
                                break;
                        }
                    }
                }
                if(width > 0 && height > 0) {
                    findnum ++;
                    // Unlike the drawing branches, a 0x0 result from line 60 is not treated as
                    // empty here. The object is added by the row rule.
                    if (result == null) {
                        result = new Dimension((int) width, (int) height);
                        usewidth = width;
                        lastheight = height;
                    } else if (usewidth + width < maxwidth) {
                        usewidth += width;
                        if (lastheight < height) {
                            result.height += height - lastheight;
                            lastheight = height;
                        }
                    } else {
                        usewidth = width;
                        lastheight = height;
                        result.height += height;
                    }
                    // イメージも持つ場合はイメージタイプ更新
                    if (lastImageAnchor_ == -1)
                        lastImageType_ = IMAGE_TYPE_OBJECT;
                }
            }

            infostr = nowrun.getCTR().toString();

            if(!useAnchor) {
                keypos = infostr.indexOf("wp:inline");
                if(keypos < 0) {
                    // インライン形式でない場合は画像として扱わない
                    continue;
                }
            }

            List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();

            if (pictlist == null || pictlist.size() == 0) continue;

            // From here result is non-null, so the pictures below are added through the row rules
            // rather than replacing the result.
            if (result == null)
                result = new Dimension(0, 0);
            Iterator<XWPFPicture> piter = pictlist.iterator();
            while (piter.hasNext()) {
                XWPFPicture nowpict = piter.next();
                infostr = nowpict.getCTPicture().toString();

                keypos = infostr.indexOf("pic:spPr ");
                if (keypos < 0) continue;
                infostr = infostr.substring(keypos);

                long offx = -1;
                long offy = -1;
                long width = -1;
                long height = -1;

                keypos = infostr.indexOf("a:off ");
                if (keypos < 0) continue;
                String offsetstr = infostr.substring(keypos + 6);
                int endpos = offsetstr.indexOf("/>");
                if (endpos > 0) {
                    offsetstr = offsetstr.substring(0, endpos);
                }
                String[] offparts = offsetstr.split(" ");
                for (int i = 0; i < offparts.length; i ++) {
                    keypos = offparts[i].indexOf("x=");
                    if (keypos >= 0) {
                        // The 3 skips `x="` or `y="`. Offsets are parsed before the size and stay
                        // unconverted.
                        String offval = offparts[i].substring(3, offparts[i].length() - 1);
                        try {
                            offx = (long) Integer.parseInt(offval);
                        } catch (Exception e) {
                        }
                    }
                    keypos = offparts[i].indexOf("y=");
                    if (keypos >= 0) {
                        String offval = offparts[i].substring(3, offparts[i].length() - 1);
                        try {
                            offy = (long) Integer.parseInt(offval);
                        } catch (Exception e) {
                        }
                    }
                }

                keypos = infostr.indexOf("a:ext ");
                if (keypos < 0) continue;
                String sizestr = infostr.substring(keypos + 6);
                endpos = sizestr.indexOf("/>");
                if (endpos > 0) {
                    sizestr = sizestr.substring(0, endpos);
                }
                String[] sizeparts = sizestr.split(" ");
                for (int i = 0; i < sizeparts.length; i ++) {
                    keypos = sizeparts[i].indexOf("cx=");
                    if (keypos >= 0) {
                        // The 4 skips `cx="` or `cy="`. The sizes are EMU until converted at 515.
                        String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                        try {
                            width = (long) Integer.parseInt(sizeval);
                        } catch (Exception e) {
                        }
                    }
                    keypos = sizeparts[i].indexOf("cy=");
                    if (keypos >= 0) {
                        String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                        try {
                            height = (long) Integer.parseInt(sizeval);
                        } catch (Exception e) {
                        }
                    }
                }
                if(width > 0 && height > 0) {
                    findnum ++;
                    // EMUをページ単位に変換
                    width = changeEMUsToPageUnit(width);
                    height = changeEMUsToPageUnit(height);

                    // Y方向の重なり計算
                    // 　※このイメージが段落に対して下にあっても上に来ても押し出し計算とする
                   if (result == null) {
                        result = new Dimension((int) width, (int) height);
                        usewidth = width;
                        lastheight = height;
                    } else if (usewidth + width < maxwidth) {
                        usewidth += width;
                        if (lastheight < height) {
                            result.height += height - lastheight;
                            lastheight = height;
                        }
                    } else {
                        usewidth = width;
                        lastheight = height;
                        result.height += height;

                        // Y方向のオフセットを加算
                        if (offy > 0) {
                            result.height += offy;
                        }
                    }
                }
            }
        }

        // The width reported is the width used on the last row, not the widest row. For the
        // example above it is 3000.
        if (usewidth > 0 && result != null) {
            result.width = (int) usewidth;
        }

        return result;
    }

    /**
     * Reads cx and cy from the first wp:extent and converts them from EMU to twips. Returns 0x0
     * when the tag is missing. A value that fails to parse leaves that side at 0, and callers skip
     * any image without both sides positive.
     */
    private Dimension getImageSize(String infostr) {
        Dimension result = new Dimension(0, 0);

        // The 10 is the length of "wp:extent ", including the space.
        int keypos = infostr.indexOf("wp:extent ");
        if (keypos < 0) return result;

        infostr = infostr.substring(keypos + 10);
        keypos = infostr.indexOf("/>");
        if (keypos < 0) return result;
        infostr = infostr.substring(0, keypos);

        String[] sizeparts = infostr.split(" ");
        int width = 0;
        int height = 0;
        for (int i = 0; i < sizeparts.length; i ++) {
            keypos = sizeparts[i].indexOf("cx=");
            if (keypos >= 0) {
                String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                try {
                    result.width = (int) changeEMUsToPageUnit(Long.parseLong(sizeval));
                } catch (Exception e) {
                }
            }
            keypos = sizeparts[i].indexOf("cy=");
            if (keypos >= 0) {
                String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
                try {
                    result.height = (int) changeEMUsToPageUnit(Long.parseLong(sizeval));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    private long changeEMUsToPageUnit(long baseval) {
        // EMU to twips: 914400 EMU per inch and 1440 twips per inch, so 635 EMU make one twip. For
        // example, 914400 EMU becomes 1440. Integer division drops any remainder.
        return ((baseval * 1440L) / 914400L);
    }

    /**
     * True only for a floating anchor that has allowOverlap="1" and wrapNone. A match at index 0
     * is treated as not found.
     */
    private boolean isOverwriteImage(XWPFRun nowrun) {

        boolean result = false;

        String infostr = nowrun.getCTR().toString();
        int keypos = infostr.indexOf("w:drawing");
        if (keypos <= 0) return result;

        infostr = infostr.substring(keypos);
        keypos = infostr.indexOf("<wp:anchor ");
        if (keypos <= 0) return result;

        infostr = infostr.substring(keypos);
        if (infostr.contains("allowOverlap=\"1\"")) {
            int endpos = infostr.indexOf("/wp:anchor");
            if (endpos > 0) {
                infostr = infostr.substring(keypos + 10, endpos);
                if (infostr.indexOf("wp:wrapNone") >= 0) {
                    // 画像を重ねているので、計算上は高さだけ考慮したい。
                    result = true;
                }
            }
        }

        return result;
    }

    HashMap<String, Integer> headerFooterHeights_;
    int[] headerHeights_;
    int[] footerHeights_;
    int pageHeight_;
    /**
     * pageWidth_ and pageHeight_ are the base for the percentage sizes in case 7.
     */
    int pageWidth_;
    int lastImageType_;

    /**
     * ヘッダー・フッターの高さを取得するために行うパースの内容
     * @param doc
     */
    private void parseHeaderFooter(XWPFDocument doc) {

        XWPFStyles styles = doc.getStyles();
        int headernum = doc.getHeaderList().size();
        headerHeights_ = new int[headernum];
        for(int i = 0; i < headerHeights_.length; i ++) {
            headerHeights_[i] = 0;
        }
        int idx = 0;
        for(Iterator<XWPFHeader> hiter = doc.getHeaderList().iterator(); hiter.hasNext(); ) {
            XWPFHeader nowheader = hiter.next();

            headerHeights_[idx] = getHeaderFooterSize(nowheader, styles);

            String rid = nowheader.getPackageRelationship().getId();
            headerFooterHeights_.put(rid, headerHeights_[idx]);

            idx ++;
        }

        int footernum = doc.getFooterList().size();
        footerHeights_ = new int[footernum];
        for(int i = 0; i < footerHeights_.length; i ++) {
            footerHeights_[i] = 0;
        }
        idx = 0;
        for(Iterator<XWPFFooter> fiter = doc.getFooterList().iterator(); fiter.hasNext(); ) {
            XWPFFooter nowfooter = fiter.next();

            String rid = nowfooter.getPackageRelationship().getId();

            footerHeights_[idx] = getHeaderFooterSize(nowfooter, styles);

            headerFooterHeights_.put(rid, footerHeights_[idx]);

            idx ++;
        }
    }
}
