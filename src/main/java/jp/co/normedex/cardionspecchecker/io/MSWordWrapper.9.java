package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * MSWordクラス。
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {
  /** 画像タイプ - Embed */
  int IMAGE_TYPE_EMBED = 2;
  /** 画像タイプ - Object */
  int IMAGE_TYPE_OBJECT = 3;
  /** 最後に処理した画像の縦位置基準 */
  int lastImageAnchor_;
  /** 最後に処理した画像のタイプ */
  int lastImageType_;
  /** 現在処理中の縦位置 */
  int currentYPosition_;
  /** 現在処理中のページ縦サイズ */
  int pageHeight_;
  /** 現在処理中のページ横サイズ */
  int pageWidth_;
  /** 現在表データを処理中 */
  boolean isTableParsing_;
  /** 画像挿入による占有領域格納リスト */
  ArrayList<Rectangle> imageEffectArea_;

  /**
   * 画像サイズ取得メソッド
   * @param nowrun Run情報
   * @param maxwidth 処理中Paragraph行間のテキスト幅
   * @return Dimension 画像サイズ
   */
  public Dimension getImageSize(XWPFRun nowrun, int maxwidth) {
    // 結果
    Dimension result = null;
    // Sizes are gathered from three sources in this order: mc:Choice drawings, then w:object or
    // w:pict markup, then embedded pictures. Each is packed into the same rows, and null comes
    // back only when none of them yields a size.
    long usewidth = 0;
    long lastheight = 0;
    String infostr = nowrun.getCTR().toString();
    int keypos;
    String gokanstr = infostr;
    keypos = gokanstr.indexOf("mc:Choice");
    while (keypos > 0) {
      if (result != null) {
        result = new Dimension(0, 0);
      }
      gokanstr = gokanstr.substring(keypos);
      keypos = gokanstr.indexOf("</mc:Choice>");
      if (keypos < 0) {
        break;
      }
      String nowinfo = gokanstr.substring(0, keypos);
      // 12 is the length of "</mc:Choice>", so scanning resumes just past the block.
      gokanstr = gokanstr.substring(keypos + 12);
      keypos = nowinfo.indexOf("w:drawing");
      if (keypos > 0) {
        nowinfo = nowinfo.substring(keypos);
        keypos = nowinfo.indexOf(">");
        if (keypos < 0) {
          break;
        }
        nowinfo = nowinfo.substring(keypos + 1).trim();
      }
      // 処理対象の画像を特定
      int topMgn = 0;
      String sizeinfo = null;
      keypos = nowinfo.indexOf("wp:inline");
      // An inline drawing counts only when wp:inline starts within the first 10 characters, that
      // is, directly after the w:drawing tag's '>'.
      if (keypos >= 0 && keypos < 10) {
        sizeinfo = nowinfo.substring(keypos + 9);
        // -1 means no anchor has been recorded yet; only the first image found sets it. Inline and
        // line-relative images set 0, paragraph-relative ones 1, and any other sized image falls
        // back to 1.
        if (lastImageAnchor_ == -1) {
          lastImageAnchor_ = 0;
        }
      } else {
        keypos = nowinfo.indexOf("wp:anchor");
        if (keypos > 0) {
          int endpos = nowinfo.indexOf("/wp:anchor", keypos);
          if (endpos > 0) {
            nowinfo = nowinfo.substring(keypos + 10, endpos);
            boolean isWrap = true;
            // Anchors with wp:wrapNone leave sizeinfo null, so they add nothing to the height and
            // register no occupied area.
            if (nowinfo.indexOf("wp:wrapNone") >= 0) {
              isWrap = false;
            }

            keypos = nowinfo.indexOf("wp:positionV");
            if (keypos > 0 && isWrap) {
              // 13 skips "wp:positionV" (12 characters) and one more character. At line 98, 14
              // skips "relativeFrom=" and the opening quote, so the value can be matched with
              // startsWith.
              String posinfo = nowinfo.substring(keypos + 13);
              String workstr = nowinfo.substring(keypos + 13);
              keypos = posinfo.indexOf("relativeFrom=");
              if (keypos > 0) {
                posinfo = posinfo.substring(keypos + 14);
                if (posinfo.startsWith("line")) {
                  sizeinfo = nowinfo;
                  if (lastImageAnchor_ == -1) {
                    lastImageAnchor_ = 0;
                  }
                } else if (posinfo.startsWith("paragraph")) {
                  sizeinfo = nowinfo;
                  if (lastImageAnchor_ == -1) {
                    lastImageAnchor_ = 1;
                  }
                }
              }

              int endkeypos = workstr.indexOf("</wp:positionV");
              // The vertical offset is only added inside tables. A value that fails to parse
              // leaves topMgn at 0.
              if (endkeypos > 0 && isTableParsing_) {
                workstr = workstr.substring(0, endkeypos);
                keypos = workstr.indexOf("wp:posOffset");
                if (keypos > 0) {
                  endkeypos = workstr.indexOf("</wp:posOffset");
                  if (endkeypos > 0) {
                    // 13 skips "wp:posOffset" and the '>' that ends the tag, leaving the raw EMU
                    // number.
                    String valstr = workstr.substring(keypos + 13, endkeypos);
                    try {
                      topMgn = (int) changeEMUsToPageUnit(Long.parseLong(valstr));
                    } catch (Exception de) {
                    }
                  }
                }
              }

              addImageEffectArea(nowinfo, maxwidth, sizeinfo);
            }
          }
        }
      }

      if (sizeinfo != null) {
        Dimension findsize = getImageSize(sizeinfo);

        // Images are packed like words on a line. While the row's total width stays strictly below
        // maxwidth, the image joins the row, and height grows only by how far it exceeds the row's
        // tallest image. Otherwise a new row starts and its full height is added. With maxwidth
        // 9000 and images 4000x2000, 3000x3000 and 5000x1000, height goes 2000, 3000, 4000; width
        // stays that of the first image.
        if (findsize.width > 0 && findsize.height > 0) {
          findsize.height += topMgn;
          if (result == null || (result.width == 0 && result.height == 0)) {
            result = new Dimension(findsize.width, findsize.height);
            usewidth = findsize.width;
            lastheight = findsize.height;
          } else {
            // 挿入可能サイズチェック
            if (usewidth + findsize.width < maxwidth) {
              usewidth += findsize.width;
              // 縦サイズの変更チェック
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
        if (lastImageAnchor_ == -1) {
          lastImageAnchor_ = 1;
        }
      }
      keypos = gokanstr.indexOf("mc:Choice");
    }

    // mc:AlternateContentを除去して再処理
    StringBuilder builder = new StringBuilder();
    // Strips every mc:AlternateContent block so that object or picture markup inside it is not
    // measured again by the search below. The cut resumes 21 characters after
    // "/mc:AlternateContent", the 20-character tag plus its closing '>'.
    while ((keypos = infostr.indexOf("mc:AlternateContent")) > 0) {
      int endpos = infostr.indexOf("/mc:AlternateContent");
      builder.append(infostr.substring(0, keypos));
      infostr = infostr.substring(endpos + 21);
    }
    builder.append(infostr);
    infostr = builder.toString();

    // 画像(Object)からサイズを取得
    int keylen = 9;
    keypos = infostr.indexOf("w:object ");
    if (keypos < 0) {
      keylen = 6;
      keypos = infostr.indexOf("w:pict");
    }
    if (keypos > 0) {
      long width = -1;
      long height = -1;
      infostr = infostr.substring(keypos + keylen);
      int endpos = infostr.indexOf(">");
      if (endpos > 0) {
        infostr = infostr.substring(0, endpos);
      }
      // object情報からサイズを取得
      String[] sizeparts = infostr.split(" ");
      for (int i = 0; i < sizeparts.length; ++i) {
        keypos = sizeparts[i].indexOf("w:dxaOrig=");
        if (keypos >= 0) {
          // 11 skips `w:dxaOrig="` and the last character drops the closing quote. This assumes
          // the attribute starts the space-separated token. The same holds for w:dyaOrig below.
          String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
          try {
            width = Integer.parseInt(nowval);
          } catch (Exception de) {
          }
        }
        keypos = sizeparts[i].indexOf("w:dyaOrig=");
        if (keypos >= 0) {
          String nowval = sizeparts[i].substring(11, sizeparts[i].length() - 1);
          try {
            height = Integer.parseInt(nowval);
          } catch (Exception de) {
          }
        }
      }
      // v:shapeのstyle情報からサイズを取得
      double scalewidth = -1;
      double scaleheight = -1;
      int[] scaleunit = null;
      // The full run XML is read again, because infostr now holds only the object's opening tag.
      infostr = nowrun.getCTR().toString();
      keypos = infostr.indexOf("v:shape ");
      if (keypos > 0) {
        infostr = infostr.substring(keypos + 8);
        endpos = infostr.indexOf(">");
        if (endpos > 0) {
          infostr = infostr.substring(0, endpos);
        }
        String[] styleparts = infostr.split(" ");
        for (int i = 0; i < styleparts.length; ++i) {
          if (styleparts[i].startsWith("style=")) {
            String nowval = styleparts[i].substring(7, styleparts[i].length() - 1);
            // 画像挿入範囲チェック(absoluteの場合を除外)
            if (!nowval.contains("position:absolute")) {
              Point2D.Float scaleinfo = new Point2D.Float();
              scaleunit = getImageSize(nowval, scaleinfo);
              scalewidth = scaleinfo.x;
              scaleheight = scaleinfo.y;
            }
          }
        }

        if (scalewidth > 0) {
          // Sizes are in twips, 1440 per inch. For example, 2 in gives 2880, 10 mm gives 566 and
          // 12 pt gives 240. Codes 5, 6 and -1 leave the original size unchanged.
          switch (scaleunit[1]) {
            case 1:
              // inch
              width = (int) ((double) scalewidth * 1440.0);
              height = (int) ((double) scaleheight * 1440.0);
              break;
            case 3:
              // mm
              width = (int) ((double) scalewidth / 25.4 * 1440.0);
              height = (int) ((double) scaleheight / 25.4 * 1440.0);
              break;
            case 4:
              // cm
              width = (int) ((double) scalewidth / 2.54 * 1440.0);
              height = (int) ((double) scaleheight / 2.54 * 1440.0);
              break;
            case 5:
              // 計算しない
              break;
            case 6:
              // 計算しない
              break;
            case 7:
              // Percent
              // ページサイズに対する百分率なので100で除算
              width = (int)(pageWidth_ * scalewidth / 100);
              height = (int)(pageHeight_ * scaleheight / 100);
              break;
            case -1:
              // 計算しない
              break;
            default:
              // pt
              width = (int) ((double) scalewidth / 72.0 * 1440.0);
              height = (int) ((double) scaleheight / 72.0 * 1440.0);
              break;
          }
        }
      }


      if (width > 0 && height > 0) {
        if (result == null) {
          result = new Dimension((int) width, (int) height);
          usewidth = width;
          lastheight = height;
        } else {
          // 挿入可能サイズチェック
          if (usewidth + width < maxwidth) {
            usewidth += width;
            // 縦サイズの変更チェック
            if (lastheight < height) {
              result.height += height - lastheight;
              lastheight = height;
            }
          } else {
            // 改行
            usewidth = width;
            lastheight = height;
            result.height += height;
          }
        }
        lastImageType_ = IMAGE_TYPE_OBJECT;
      }
    }

    // 画像(Embed)からサイズを取得
    List<XWPFPicture> pictlist = nowrun.getEmbeddedPictures();
    // A run with no embedded pictures returns the earlier result, which may be null. From line 309
    // on, at least 0x0 is returned.
    if (pictlist == null || pictlist.size() == 0) {
      return result;
    }
    if (result == null) {
      result = new Dimension(0, 0);
    }
    // 画像毎にループして縦・横サイズを合算する。
    Iterator<XWPFPicture> piter = pictlist.iterator();
    while (piter.hasNext()) {
      XWPFPicture nowpict = piter.next();
      infostr = nowpict.getCTPicture().toString();
      keypos = infostr.indexOf("pic:spPr ");
      if (keypos < 0) {
        // サイズの取れない画像
        continue;
      }
      infostr = infostr.substring(keypos);
      long offx = -1;
      long offy = -1;
      long width = -1;
      long height = -1;
      keypos = infostr.indexOf("a:off ");
      if (keypos < 0) {
        // サイズの取れない画像
        continue;
      }
      // 画像位置情報からオフセット位置を取得
      String offsetstr = infostr.substring(keypos + 6);
      int endpos = offsetstr.indexOf("/>");
      if (endpos > 0) {
        offsetstr = offsetstr.substring(0, endpos);
      }
      String[] offparts = offsetstr.split(" ");
      for (int i = 0; i < offparts.length; ++i) {
        keypos = offparts[i].indexOf("x=");
        if (keypos >= 0) {
          String offval = offparts[i].substring(3, offparts[i].length() - 1);
          try {
            offx = Integer.parseInt(offval);
          } catch (Exception de) {
          }
        }
        keypos = offparts[i].indexOf("y=");
        if (keypos >= 0) {
          String offval = offparts[i].substring(3, offparts[i].length() - 1);
          try {
            offy = Integer.parseInt(offval);
          } catch (Exception de) {
          }
        }
      }

      keypos = infostr.indexOf("a:ext ");
      if (keypos < 0) {
        // サイズの取れない画像
        continue;
      }
      // 画像位置情報からサイズを取得
      String sizestr = infostr.substring(keypos + 6);
      endpos = sizestr.indexOf("/>");
      if (endpos > 0) {
        sizestr = sizestr.substring(0, endpos);
      }
      String[] sizeparts = sizestr.split(" ");
      for (int i = 0; i < sizeparts.length; ++i) {
        keypos = sizeparts[i].indexOf("cx=");
        if (keypos >= 0) {
          String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
          try {
            width = Integer.parseInt(sizeval);
          } catch (Exception de) {
          }
        }
        keypos = sizeparts[i].indexOf("cy=");
        if (keypos >= 0) {
          String sizeval = sizeparts[i].substring(4, sizeparts[i].length() - 1);
          try {
            height = Integer.parseInt(sizeval);
          } catch (Exception de) {
          }
        }
      }

      if (width > 0 && height > 0) {
        // cx and cy are EMUs and must be converted before they are compared with maxwidth.
        width = changeEMUsToPageUnit(width);
        height = changeEMUsToPageUnit(height);

        if (result == null || (result.width == 0 && result.height == 0)) {
          result = new Dimension((int) width, (int) height);
          usewidth = width;
          lastheight = height;
        } else {
          // 挿入可能サイズチェック
          if (usewidth + width < maxwidth) {
            usewidth += width;
            // 縦サイズの変更チェック
            if (lastheight < height) {
              result.height += height - lastheight;
              lastheight = height;
            }
          } else {
            // 改行
            usewidth = width;
            lastheight = height;
            result.height += height;
            // Only a picture that starts a new row adds its positive y offset to the height.
            if (offy > 0) {
              result.height += offy;
            }
          }
        }
        lastImageType_ = IMAGE_TYPE_EMBED;
      }
    }
    return result;
  }

  /**
   * 画像占有領域追加メソッド
   * @param nowinfo 画像情報
   * @param maxwidth 現在の最大文字行間横サイズ
   * @param sizeinfo 画像サイズ
   */
  private void addImageEffectArea(String nowinfo, int maxwidth, String sizeinfo) {
    // Registers the page area an anchored, square-wrapped image keeps text out of. Only the
    // wp:wrapSquare branch sets wrapkey, so only those anchors reach the registration at line 521.
    Dimension findsize = getImageSize(sizeinfo);
    int imageposX = 0;
    int imageposY = 0;
    // サイズの取れた画像のみ処理する。
    if (findsize.width > 0 && findsize.height > 0) {
      int keypos;
      keypos = nowinfo.indexOf("wp:wrapSquare");
      String wrapkey = null;
      int tdist = -1;
      int bdist = -1;
      int ldist = -1;
      int rdist = -1;
      if (keypos > 0) {
        String areastr = nowinfo.substring(keypos);
        int endpos = areastr.indexOf("/>");
        if (endpos > 0) {
          areastr = areastr.substring(0, endpos);
          String[] parts = areastr.split(" ");
          wrapkey = "bothSides";
          // The loop starts at 1 to skip the element name. wrapText defaults to bothSides when
          // absent.
          for (int pi = 1; pi < parts.length; ++pi) {
            if (parts[pi].startsWith("wrapText")) {
              // 10 skips `wrapText="`; the dist attributes below skip 7 for `distT="` and the
              // like.
              wrapkey = parts[pi].substring(10, parts[pi].length() - 1);
            } else if (parts[pi].startsWith("distT")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                tdist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            } else if (parts[pi].startsWith("distB")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                bdist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            } else if (parts[pi].startsWith("distL")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                ldist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            } else if (parts[pi].startsWith("distR")) {
              String posstr = parts[pi].substring(7, parts[pi].length() - 1);
              try {
                rdist = Integer.parseInt(posstr);
              } catch (Exception de) {
              }
            }
          }
        }
      } else {
        keypos = nowinfo.indexOf("wp:wrapThrough");
        String areastr = null;
        if (keypos > 0) {
          String wrapstr = nowinfo.substring(keypos);
          int endpos = wrapstr.indexOf("</wp:wrapThrough>");
          if (endpos > 0) {
            wrapstr = wrapstr.substring(0, endpos);
            keypos = wrapstr.indexOf("wp:wrapPolygon");
            if (keypos > 0) {
              wrapstr = wrapstr.substring(keypos);
              endpos = wrapstr.indexOf("</wp:wrapPolygon>");
              if (endpos > 0) {
                areastr = wrapstr.substring(0, endpos);
              }
            }
          }
        } else {
          keypos = nowinfo.indexOf("wp:wrapTight");
          if (keypos > 0) {
            String wrapstr = nowinfo.substring(keypos);
            int endpos = wrapstr.indexOf("</wp:wrapTight>");
            if (endpos > 0) {
              wrapstr = wrapstr.substring(0, endpos);
              keypos = wrapstr.indexOf("wp:wrapPolygon");
              if (keypos > 0) {
                wrapstr = wrapstr.substring(keypos);
                endpos = wrapstr.indexOf("</wp:wrapPolygon>");
                if (endpos > 0) {
                  areastr = wrapstr.substring(0, endpos);
                }
              }
            }
          }
        }
        if (areastr != null) {
          Rectangle wrapPolygon = getPolygon(areastr);
          imageposX += wrapPolygon.x;
          imageposY += wrapPolygon.y;
          findsize.width += wrapPolygon.width;
          findsize.height += wrapPolygon.height;
        }
      }
      if (wrapkey != null) {
        // 周囲の余白をページ単位に変換してサイズに加算
        tdist = (int) changeEMUsToPageUnit(tdist);
        bdist = (int) changeEMUsToPageUnit(bdist);
        ldist = (int) changeEMUsToPageUnit(ldist);
        rdist = (int) changeEMUsToPageUnit(rdist);
        findsize.width += ldist + rdist;
        findsize.height += tdist + bdist;

        int lpos = 0;
        int tpos = 0;
        if (nowinfo.indexOf("simplepos=\"1\"") > 0) {
          keypos = nowinfo.indexOf("wp:simplePos");
          if (keypos > 0) {
            String partsstr = nowinfo.substring(keypos);
            int endpos = partsstr.indexOf("/>");
            if (endpos > 0) {
              partsstr = partsstr.substring(0, endpos);
              int[] parsevals = getXYval(partsstr);
              if (parsevals.length == 3 && parsevals[0] == 2) {
                lpos = parsevals[1];
                tpos = parsevals[2];
              }
            }
          }
        } else {
          boolean relFromPageH = false;
          keypos = nowinfo.indexOf("wp:positionH");
          if (keypos > 0) {
            String partsstr = nowinfo.substring(keypos);
            int endpos = partsstr.indexOf("</wp:positionH>");
            if (endpos > 0) {
              partsstr = partsstr.substring(0, endpos);
              if (partsstr.contains("relativeFrom=\"page")) {
                relFromPageH = true;
              }
              keypos = partsstr.indexOf("wp:align");
              if (keypos > 0) {
                partsstr = partsstr.substring(keypos + 9);
                if (partsstr.startsWith("left")) {
                  lpos = 0;
                } else if (partsstr.startsWith("right")) {
                  // Right and centre alignment place the image within the text width maxwidth,
                  // after the margins have been added to its size.
                  lpos = maxwidth - findsize.width;
                } else if (partsstr.startsWith("center")) {
                  lpos = (maxwidth - findsize.width) / 2;
                }
              }
            }
          }
        }
        keypos = nowinfo.indexOf("wp:positionV");
        if (keypos > 0) {
          boolean relFromPageV = false;
          String partsstr = nowinfo.substring(keypos);
          int endpos = partsstr.indexOf("</wp:positionV>");
          if (endpos > 0) {
            partsstr = partsstr.substring(0, endpos);
            if (partsstr.contains("relativeFrom=\"page")) {
              relFromPageV = true;
            }
            keypos = partsstr.indexOf("wp:align");
            if (keypos > 0) {
              partsstr = partsstr.substring(keypos + 9);
              if (partsstr.startsWith("top")) {
                if (relFromPageV) {
                  tpos = 0;
                } else {
                  tpos = currentYPosition_;
                }
              } else if (partsstr.startsWith("bottom")) {
                tpos = pageHeight_ - findsize.height;
              } else if (partsstr.startsWith("center")) {
                tpos = (maxwidth - findsize.width) / 2;
                if (relFromPageV) {
                  tpos = (pageHeight_ - findsize.height) / 2;
                } else {
                  // A paragraph-relative centre puts the image in the middle of the space left
                  // below the current position. For example, pageHeight_ 16000, currentYPosition_
                  // 4000 and height 2000 give 4000 + 5000 = 9000.
                  tpos = currentYPosition_ + (pageHeight_ - currentYPosition_ - findsize.height) / 2;
                }
              }
            }
          }
        }
        lpos += imageposX;
        tpos += imageposY;

        // 折り返し種別ごとに占有領域を登録する。
        switch (wrapkey) {
          case "bothSides":
            {
              imageEffectArea_.add(new Rectangle(lpos, tpos, findsize.width, findsize.height));
              break;
            }
          case "left":
            // 画像の右側を指定
            imageEffectArea_.add(new Rectangle(lpos, tpos, maxwidth - lpos, findsize.height));
            break;
          case "right":
            // 画像の左側を指定
            imageEffectArea_.add(new Rectangle(0, tpos, lpos + findsize.width, findsize.height));
            break;
          // Keeps text on the wider side. For example, with maxwidth 9000, lpos 2000 and width
          // 3000, the right side (4000) is wider, so the left side and the image, 0 to 5000, are
          // blocked. wrapText values not listed register nothing.
          case "largest":
            // 両側の大きい方指定
            if (lpos >= maxwidth - (lpos + findsize.width)) {
              // 画像の右側を指定
              imageEffectArea_.add(new Rectangle(lpos, tpos, maxwidth - lpos, findsize.height));
            } else {
              // 画像の左側を指定
              imageEffectArea_.add(new Rectangle(0, tpos, lpos + findsize.width, findsize.height));
            }
            break;
        }
      }
    }
  }

  /**
   * 画像折り返し領域取得メソッド
   * @param areastr 折り返し領域導出情報
   * @return　折り返し領域
   */
  private Rectangle getPolygon(String areastr) {
    // Bounds are taken from wp:start and the first two wp:lineTo points, with coordinates used as
    // given. Any missing or unparsable piece returns what has been filled in so far.
    Rectangle result = new Rectangle(0, 0, 0, 0);
    int keypos;
    keypos = areastr.indexOf("wp:start");
    if (keypos <= 0) {
      return result;
    }
    String ststr = areastr.substring(keypos + 9);
    int endpos = ststr.indexOf("/>");
    if (endpos <= 0) {
      return result;
    }
    ststr = ststr.substring(0, endpos);
    int[] vals = getXYval(ststr);
    if (vals.length == 3 && vals[0] == 2) {
      result.x = vals[1];
      result.y = vals[2];
    } else {
      return result;
    }
    // 9 skips "wp:start" and a space; 2 skips the "/>" that closed it.
    String reststr = areastr.substring(keypos + 9 + endpos + 2);
    keypos = reststr.indexOf("wp:lineTo");
    if (keypos <= 0) {
      return result;
    }
    ststr = reststr.substring(keypos + 9);
    endpos = ststr.indexOf("/>");
    if (endpos <= 0) {
      return result;
    }
    ststr = ststr.substring(0, endpos);
    reststr = reststr.substring(keypos + 9 + endpos + 2);
    vals = getXYval(ststr);
    if (vals.length == 3 && vals[0] == 2) {
      result.width = Math.abs(vals[1]);
      result.height = Math.abs(vals[2]);
      // A negative offset moves the origin by its magnitude, so the width still counts from the
      // smaller coordinate.
      if (vals[1] < 0) {
        result.x -= vals[1];
      }
      if (vals[2] < 0) {
        result.y -= vals[2];
      }
    } else {
      return result;
    }
    keypos = reststr.indexOf("wp:lineTo");
    if (keypos <= 0) {
      return result;
    }
    ststr = reststr.substring(keypos + 9);
    endpos = ststr.indexOf("/>");
    if (endpos <= 0) {
      return result;
    }
    ststr = ststr.substring(0, endpos);
    vals = getXYval(ststr);
    if (vals.length == 3 && vals[0] == 2) {
      // The second point only fills a width or height that the first lineTo left at zero.
      if (result.width == 0) {
        result.width = Math.abs(vals[1]);
        if (vals[1] < 0) {
          result.x -= vals[1];
        }
      }
      if (result.height == 0) {
        result.height = Math.abs(vals[2]);
        if (vals[2] < 0) {
          result.y -= vals[2];
        }
      }
    } else {
      return result;
    }
    return result;
  }
}
