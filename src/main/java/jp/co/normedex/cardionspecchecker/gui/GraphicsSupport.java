/*
 * Static helpers for AWT/Java2D drawing and 2D geometry used by the GUI. The drawing helpers paint
 * thick and highlighted lines, polygons, rectangles and ovals with fill calls, and draw multi-line
 * or word-wrapped text measured with FontMetrics. The geometry helpers find where segments cross
 * rectangles, polygons and ellipses, and test whether points lie near lines, rectangle edges,
 * polygon edges or oval outlines. The Point overloads of the drawing and square helpers only
 * unpack coordinates and call the int versions. The rectangle-intersection methods build on
 * getYFromLineExpression and getXFromLineExpression, and getPolygonInterSection builds on
 * isIntersect and getIntersect. The only shared state is the static name-to-Cursor map, which
 * getCursor(String) fills the first time an image for a supported resize cursor name is found
 * through Resource and reuses afterwards.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;

/**
 * Graphics関連処理維持拡張可否支援
 */
public class GraphicsSupport {
    // 東縁リサイズカーソル
    public static final String E_RESIZE_CURSOR = "eResizeCursor";
    // 北縁リサイズカーソル
    public static final String N_RESIZE_CURSOR = "nResizeCursor";
    // 北東縁リサイズカーソル
    public static final String NE_RESIZE_CURSOR = "neResizeCursor";
    // 北西縁リサイズカーソル
    public static final String NW_RESIZE_CURSOR = "nwResizeCursor";
    // 南縁リサイズカーソル
    public static final String S_RESIZE_CURSOR = "sResizeCursor";
    // 南東縁リサイズカーソル
    public static final String SE_RESIZE_CURSOR = "seResizeCursor";
    // 南西縁リサイズカーソル
    public static final String SW_RESIZE_CURSOR = "swResizeCursor";
    // 西縁リサイズカーソル
    public static final String W_RESIZE_CURSOR = "wResizeCursor";

    // サポートするカーソル名称リスト
    private static final String[] supportCursorNames_ = {
        E_RESIZE_CURSOR,
        N_RESIZE_CURSOR,
        NE_RESIZE_CURSOR,
        NW_RESIZE_CURSOR,
        S_RESIZE_CURSOR,
        SE_RESIZE_CURSOR,
        SW_RESIZE_CURSOR,
        W_RESIZE_CURSOR,
    };
    
    // カスタムカーソルリスト
    private static HashMap<String, Cursor> customCursorList_ = new HashMap<String, Cursor>();

    // 座標比較の閾値
    public static final double TOLERANCE = 0.01;

    // 下線とベースラインの開き幅(ピクセル)
    public static final int UNDERLINE_MARGIN = 2;

    /**
     * Point overload of fillSquare; pnt's fields are read directly, so it must not be null, and
     * arm is passed through as the radius.
     */
    public static void fillSquare(Graphics g, Point pnt, int arm) {
        fillSquare(g, pnt.x, pnt.y, arm);
    }

    /**
     * 指定の点に対して、腕半径で指定されたサイズのの正方形を描画します
     * @param g Graphics
     * @param x 指定点X座標
     * @param y 指定点Y座標
     * @param radius 腕半径 (aunit)
     */
    public static void fillSquare(Graphics g, int x, int y, int radius) {
        // Side length is 2*radius+1, so the centre pixel plus radius pixels on each side are
        // filled: x=10, radius=2 fills columns 8 through 12.
        g.fillRect(x - radius, y - radius, radius * 2 + 1, radius * 2 + 1);
    }

    /**
     * Point overload; anchor gives the square's centre.
     */
    public static boolean isInSquare(Point pnt, Point anchor, int arm) {
        return isInSquare(pnt, anchor.x, anchor.y, arm);
    }

    public static boolean isInSquare(Point pnt, int x, int y, int arm) {
        // Bounds are inclusive on both axes and match the pixels fillSquare paints for the same
        // centre and radius: anchor (10,10), arm 2 accepts (12,8) but rejects (13,10).
        return (pnt.x >= x - arm && pnt.x <= x + arm &&
                pnt.y >= y - arm && pnt.y <= y + arm);
    }

    /**
     * 点p0と点p1のあいだに太さがthickness(ピクセル)の線を描画します
     * @param g             描画対象
     * @param p0            起点
     * @param p1            終点
     * @param thickness     線の太さ(ピクセル)
     */
    public static void drawLine(Graphics g, Point p0, Point p1, int thickness) {
        // Point overload; both points are dereferenced, so neither may be null.
        drawLine(g, p0.x, p0.y, p1.x, p1.y, thickness);
    }
    
    /**
     * 座標(x0,y0)と座標(x1,y1)のあいだに太さがthickness(ピクセル)の線を描画します
     * @param g             描画対象
     * @param x0            起点X座標論理値
     * @param y0            起点Y座標論理値
     * @param x1            終点X座標論理値
     * @param y1            終点Y座標論理値
     * @param thickness     線の太さ(ピクセル)
     */
    public static void drawLine(Graphics g, int x0, int y0, int x1, int y1, int thickness) {
        // Only thickness 1 goes through Graphics.drawLine and so through the current stroke; every
        // other thickness is painted as a solid band with fillRect or fillPolygon.
        if (thickness == 1) {
            // 幅1ピクセルの線を描画
            g.drawLine(x0, y0, x1, y1);
            return;
        }
        if (x0 == x1) {
            // 縦線を描画
            if (y0 < y1) {
                // Vertical line: a band thickness wide, centred by thickness/2 with integer
                // division, so x0=10, thickness 4 fills columns 8 to 11, one more on the left than
                // on the right. The band starts at the smaller y and its height is the y
                // difference, so endpoint order does not matter.
                g.fillRect(x0 - thickness / 2, y0, thickness, y1 - y0);
            } else {
                g.fillRect(x0 - thickness / 2, y1, thickness, y0 - y1);
            }
        } else if (y0 == y1) {
            // 横線を描画
            if (x0 < x1) {
                // Horizontal line: same centring as the vertical case but on y; x0=20, x1=5 takes
                // the else branch, which starts at x1 with width 15.
                g.fillRect(x0, y0 - thickness / 2, x1 - x0, thickness);
            } else {
                g.fillRect(x1, y0 - thickness / 2, x0 - x1, thickness);
            }
        } else {
            // 斜線を描画
            int[] xpoints = new int[4];
            int[] ypoints = new int[4];
            // The band is offset across the line's dominant axis: steep lines shift their
            // endpoints horizontally, shallow ones vertically. Shifting a near-horizontal line
            // sideways would collapse the quadrilateral to a sliver, so this choice keeps the
            // visible width close to thickness.
            if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
                // 傾きが縦方向
                xpoints[0] = x0 - thickness / 2;
                ypoints[0] = y0;
                xpoints[1] = x0 + thickness / 2;
                ypoints[1] = y0;
                xpoints[2] = x1 + thickness / 2;
                ypoints[2] = y1;
                xpoints[3] = x1 - thickness / 2;
                ypoints[3] = y1;
            } else {
                // 傾きが横方向
                xpoints[0] = x0;
                ypoints[0] = y0 - thickness / 2;
                xpoints[1] = x0;
                ypoints[1] = y0 + thickness / 2;
                xpoints[2] = x1;
                ypoints[2] = y1 + thickness / 2;
                xpoints[3] = x1;
                ypoints[3] = y1 - thickness / 2;
            }
            // Fills the quadrilateral built from the four shifted endpoints; for (0,0) to (2,10)
            // with thickness 4 the corners are (-2,0), (2,0), (4,10), (0,10).
            g.fillPolygon(xpoints, ypoints, 4);
        }
    }
    
    /**
     * 点p0と点p1のあいだを強調する線を描画します
     * 線の太さは線を太くした分ずれます(中心点からのオフセットで線のずれは決定します)
     * @param g             描画対象
     * @param p0            起点
     * @param p1            終点
     * @param thickness     線の太さ(ピクセル)
     */
    public static void highlightLine(Graphics g, Point p0, Point p1, int thickness) {
        highlightLine(g, p0.x, p0.y, p1.x, p1.y, thickness);
    }
    
    /**
     * 座標(x0,y0)と座標(x1,y1)のあいだを強調する線を描画します
     * 線の太さは線を太くした分ずれます(中心点からのオフセットで線のずれは決定します)
     * @param g             描画対象
     * @param x0            起点X座標論理値
     * @param y0            起点Y座標論理値
     * @param x1            終点X座標論理値
     * @param y1            終点Y座標論理値
     * @param thickness     線の太さ(ピクセル)
     */
    public static void highlightLine(Graphics g, int x0, int y0, int x1, int y1, int thickness) {
        // Thickness 1 draws two one-pixel lines, one pixel either side of the original and shifted
        // across the dominant axis as in drawLine. The line's own pixels are left untouched, so
        // the highlight outlines the line.
        if (thickness == 1) {
            // 幅1ピクセルの線を描画
            if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
                g.drawLine(x0 + 1, y0, x1 + 1, y1);
                g.drawLine(x0 - 1, y0, x1 - 1, y1);
            } else {
                g.drawLine(x0, y0 + 1, x1, y1 + 1);
                g.drawLine(x0, y0 - 1, x1, y1 - 1);
            }
            return;
        }
        if (x0 == x1) {
            // 縦線を描画
            if (y0 < y1) {
                // Vertical highlight: two bands beside the line. For x0=10, thickness 3 the right
                // band covers columns 11 to 13, and the left band, starting at x0-thickness-1,
                // covers 6 to 8, so columns 9 and 10 stay clear.
                g.fillRect(x0 + 1, y0, thickness, y1 - y0);
                g.fillRect(x0 - thickness - 1, y0, thickness, y1 - y0);
            } else {
                g.fillRect(x0 + 1, y1, thickness, y0 - y1);
                g.fillRect(x0 - thickness - 1, y1, thickness, y0 - y1);
            }
        } else if (y0 == y1) {
            // 横線を描画
            if (x0 < x1) {
                // Horizontal highlight with the same offsets on y: for y0=10, thickness 3 the
                // lower band covers rows 11 to 13 and the upper band rows 6 to 8.
                g.fillRect(x0, y0 + 1, x1 - x0, thickness);
                g.fillRect(x0, y0 - thickness - 1, x1 - x0, thickness);
            } else {
                g.fillRect(x1, y0 + 1, x0 - x1, thickness);
                g.fillRect(x1, y0 - thickness - 1, x0 - x1, thickness);
            }
        } else {
            // 斜線を描画
            int[] xpoints = new int[4];
            int[] ypoints = new int[4];
            // Diagonal highlight: one quadrilateral spans offsets +1 to +thickness from the line
            // and a mirrored one spans -1 to -thickness. They are offset horizontally for steep
            // lines and vertically for shallow ones. The same arrays are overwritten for the
            // second polygon after the first fillPolygon call has used them.
            if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
                // 傾きが縦方向
                xpoints[0] = x0 + 1;
                ypoints[0] = y0;
                xpoints[1] = x0 + thickness;
                ypoints[1] = y0;
                xpoints[2] = x1 + thickness;
                ypoints[2] = y1;
                xpoints[3] = x1 + 1;
                ypoints[3] = y1;
                g.fillPolygon(xpoints, ypoints, 4);
                
                xpoints[0] = x0 - 1;
                ypoints[0] = y0;
                xpoints[1] = x0 - thickness;
                ypoints[1] = y0;
                xpoints[2] = x1 - thickness;
                ypoints[2] = y1;
                xpoints[3] = x1 - 1;
                ypoints[3] = y1;
                g.fillPolygon(xpoints, ypoints, 4);
            } else {
                // 傾きが横方向
                xpoints[0] = x0;
                ypoints[0] = y0 + 1;
                xpoints[1] = x0;
                ypoints[1] = y0 + thickness;
                xpoints[2] = x1;
                ypoints[2] = y1 + thickness;
                xpoints[3] = x1;
                ypoints[3] = y1 + 1;
                g.fillPolygon(xpoints, ypoints, 4);
                
                xpoints[0] = x0;
                ypoints[0] = y0 - 1;
                xpoints[1] = x0;
                ypoints[1] = y0 - thickness;
                xpoints[2] = x1;
                ypoints[2] = y1 - thickness;
                xpoints[3] = x1;
                ypoints[3] = y1 - 1;
                g.fillPolygon(xpoints, ypoints, 4);
            }
        }
    }

    public static void drawPolygon(Graphics g, Polygon p, int thickness) {
        int i;
        // Draws the edge from vertex i to vertex i+1 for each consecutive pair. After the loop, i
        // is npoints-1 whenever there is at least one point, and that index is reused for the
        // closing edge back to vertex 0. A polygon whose last point already repeats its first gets
        // a zero-length closing edge.
        for (i = 0; i < p.npoints - 1; i++) {
            drawLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[i + 1], p.ypoints[i + 1], thickness);
        }
        drawLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[0], p.ypoints[0], thickness);
    }

    public static void highlightPolygon(Graphics g, Polygon p, int thickness) {
        int i;
        for (i = 0; i < p.npoints - 1; i++) {
            // Same traversal as drawPolygon, calling highlightLine on each edge, including the
            // closing one from the last vertex to the first.
            highlightLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[i + 1], p.ypoints[i + 1], thickness);
        }
        highlightLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[0], p.ypoints[0], thickness);
    }

    /**
     * 指定位置に指定寸法の矩形を指定の太さで描画します
     * @param g Graphics
     * @param x 枠の左上X座標
     * @param y 枠の左上Y座標
     * @param width 幅
     * @param height 高さ
     * @param thickness 線の太さ
     */
    public static void drawRectangle(Graphics g, int x, int y, int width, int height, int thickness) {
        // Top
        g.fillRect(x, y, width, thickness);
        // Right
        g.fillRect(x + width - thickness, y, thickness, height);
        // Bottom
        g.fillRect(x, y + height - thickness, width, thickness);
        // Left
        g.fillRect(x, y, thickness, height);
    }
    
    /**
     * 指定された矩形を外側に太くした矩形を作って指定幅で描画します
     * @param g Graphics
     * @param r 矩形
     * @param thickness 線の太さ
     */
    public static void hilightRectangle(Graphics g, Rectangle r, int thickness) {
        // Works on a copy so the caller's rectangle is not grown; grow(thickness, thickness) moves
        // each side outward by thickness.
        r = new Rectangle(r);
        r.grow(thickness, thickness);
        // The extra pixel matches Graphics.drawRect, whose outline spans width+1 pixels. For
        // r=(10,10,20,20) and thickness 2, the grown box is (8,8,24,24) and is drawn 25 wide: the
        // bands fill columns 8-9 and 31-32, hugging a drawRect outline at columns 10 and 30 from
        // outside.
        drawRectangle(g, r.x, r.y, r.width + 1, r.height + 1, thickness);
    }

    public static void highlightOval(Graphics g, Rectangle oval, int thickness) {
        // Draws thickness concentric outlines, the i-th enlarged by i pixels on every side, so the
        // ring starts just outside drawOval's own outline; a thickness of 0 or less draws nothing.
        for (int i = 1; i <= thickness; i++) {
            g.drawOval(oval.x - i, oval.y - i, oval.width + (i * 2), oval.height + (i * 2));
        }
    }
    
    /**
     * 文字列中の改行文字を考慮しながら文字列を表示します
     * @param g             Java GUIグラフィックス
     * @param string        対象文字列
     * @param x             表示基点X座標
     * @param y             表示基点Y座標
     */
    public static void drawStrings(Graphics g, String string, int x, int y) {
        drawStrings(g, string, x, y, false);
    }
    
    /**
     * 文字列中の改行文字を考慮しながら文字列を表示します
     * 複数行の場合、各行に下線も合わせて引きます
     * @param g             Java GUIグラフィックス
     * @param string        対象文字列
     * @param x             表示基点X座標
     * @param y             表示基点Y座標
     * @param drawUnderline 下線表示可否
     */
    public static void drawStrings(Graphics g, String string, int x, int y, boolean drawUnderline) {
        FontMetrics metrics = g.getFontMetrics();
        int height = metrics.getHeight();
        // y comes in as the top of the text block and is moved to the first baseline: ascent plus
        // half the leading, so ascent 12 and leading 2 put the baseline 13 pixels down. Each later
        // line advances by getHeight.
        y += metrics.getAscent() + (metrics.getLeading() / 2);
        // readLine ends a line at \n, \r or \r\n, so any of these terminators starts a new line.
        BufferedReader br = new BufferedReader(new StringReader(string));
        // readLine on a StringReader declares IOException; the catch below discards it, and
        // drawing stops at that point.
        try {
            while (true) {
                String s = br.readLine();
                if (s == null) {
                    break;
                }
                // Empty lines draw nothing but still advance y by one line height, so blank lines
                // keep their vertical space.
                if (s.length() > 0) {
                    // Global.isJava7() selects piece-by-piece drawing through drawStringForJava7;
                    // otherwise the whole line is drawn with one drawString call.
                    if (Global.isJava7()) {
                        drawStringForJava7(g, s, x, y);
                    } else {
                        g.drawString(s, x, y);
                    }
                    if (drawUnderline) {
                        int underliney = y;
                        // The underline runs the measured width of the line, UNDERLINE_MARGIN (2)
                        // pixels below the baseline.
                        g.drawLine(x, underliney + GraphicsSupport.UNDERLINE_MARGIN,
                                x + metrics.stringWidth(s), underliney + GraphicsSupport.UNDERLINE_MARGIN);
                    }
                }
                y += height;
            }
            br.close();
        } catch (IOException ex) {
            // 切り捨て
        }

    }

    public static void drawDashedLine(Graphics g, Point p0, Point p1, int thickness, BasicStroke stroke) {
        drawDashedLine(g, p0.x, p0.y, p1.x, p1.y, thickness, stroke);
    }

    public static void drawDashedLine(Graphics g, int x0, int y0, int x1, int y1, int thickness, BasicStroke stroke) {
        // Only a Graphics2D can take a stroke; for any other Graphics the method draws nothing.
        if (g instanceof Graphics2D) {
            Stroke oldstroke = ((Graphics2D)g).getStroke();
            Stroke bstroke = null;
            if (oldstroke instanceof BasicStroke) {
                // Line width, dash array and dash phase come from the given stroke, while end cap
                // and join are kept from the current BasicStroke; the miter limit is fixed at 1.
                bstroke = new BasicStroke(stroke.getLineWidth(),
                        ((BasicStroke)oldstroke).getEndCap(),
                        ((BasicStroke)oldstroke).getLineJoin(),
                        1,
                        stroke.getDashArray(),
                        stroke.getDashPhase());
            } else {
                // When the current stroke is not a BasicStroke, square caps and miter joins are
                // used instead.
                bstroke = new BasicStroke(stroke.getLineWidth(),
                        BasicStroke.CAP_SQUARE,
                        BasicStroke.JOIN_MITER,
                        1,
                        stroke.getDashArray(),
                        stroke.getDashPhase());
            }
            ((Graphics2D)g).setStroke(bstroke);
            // The stroke is installed only for this call and the previous one is restored right
            // after. drawLine paints every thickness other than 1 with fill calls, which Java2D
            // does not pass through the stroke, so the dash pattern appears only at thickness 1.
            GraphicsSupport.drawLine(g, x0, y0, x1, y1, thickness);
            ((Graphics2D)g).setStroke(oldstroke);
        }
    }

    /**
     * 長方形を連結します
     * @param r1 連結対象の長方形
     * @param r2 連結対象の長方形
     * @return 指定の矩形を連結した際にそれを包含する最小の長方形
     */
    public static Rectangle addRectangle(Rectangle r1, Rectangle r2) {
        // Null inputs are skipped: both null gives null, one null gives a copy of the other, and
        // otherwise a copy of r1 is extended to cover r2 with Rectangle.add. The inputs are never
        // modified.
        Rectangle r = null;
        if (r1 != null) {
            r = new Rectangle(r1);
            if (r2 != null) {
                r.add(r2);
            }
        } else if (r2 != null) {
            r = new Rectangle(r2);
        }
        return r;
    }

    /**
     * 矩形と外側の点を結ぶ線分と、矩形の交点を求める。
     * 点pinsideが矩形の内側の場合、最も近い縁との交点を取得。
     * 
     * このメソッドは引数の矩形の各辺の直線(延長線)に対して交点を求めます。
     * 辺と線分の実際の交点を求める処理ではない点に注意してください。
     * @param rect  矩形
     * @param pinside なんらかの理由で判定対象内側の点
     * @param poutside 判定対象外の点
     * @return 矩形上の座標。矩形が変更可能なら、その縁の既存座標に基づく(1px内側)座標を採用。
     */
    public static Point getRectInterSection(Rectangle rect, Point pinside, Point poutside) {
        // When poutside also lies inside rect there is no crossing, so the nearest edge to pinside
        // is used instead. The right and bottom edges are measured at width-1 and height-1, the
        // last pixel inside.
        if(rect.contains(poutside)) {
            int w0 = pinside.x - rect.x;
            int w1 = (rect.x + rect.width - 1) - pinside.x;
            // wd and hd are signed moves to the nearer vertical and horizontal edge, negative
            // meaning left or up. Example: rect (0,0,100,50), pinside (10,30): w0=10 and w1=89
            // give wd=-10; h0=30 and h1=19 give hd=19; the smaller |wd| wins, and the result is
            // (0,30).
            int wd = w0 < w1 ? -w0 : w1;
            int h0 = pinside.y - rect.y;
            int h1 = (rect.y + rect.height - 1) - pinside.y;
            int hd = h0 < h1 ? -h0 : h1;
            // On a tie the vertical move is used.
            if(Math.abs(wd) < Math.abs(hd)) {
                return new Point(pinside.x + wd, pinside.y);
            }else{
                return new Point(pinside.x, pinside.y + hd);
            }
        } else {
            // x0 and y0 pick the edge lines on the side facing poutside. If the two points share
            // an x (or a y), the half of the rectangle holding pinside decides: at or past the
            // midline picks the right (bottom) edge, otherwise the left (top) edge.
            int x0 = (pinside.x < poutside.x || (pinside.x == poutside.x && pinside.x >= rect.x + rect.width / 2) ? rect.x + rect.width : rect.x);
            int y0 = (pinside.y < poutside.y || (pinside.y == poutside.y && pinside.y >= rect.y + rect.height / 2) ? rect.y + rect.height : rect.y);
            // t1 = (y0-py)*dx and t2 = (x0-px)*dy compare, without division, how far along the
            // line the horizontal edge y0 and the vertical edge x0 are reached; |t1|<|t2| means y0
            // comes first. Example: rect (0,0,100,50), pinside (50,25), poutside (200,50): x0=100,
            // y0=50, t1=25*150=3750, t2=50*25=1250. The right edge is therefore hit at
            // y=1250/150+25=33 (integer division), giving (100,33).
            int t1 = (y0 - pinside.y) * (poutside.x - pinside.x);
            int t2 = (x0 - pinside.x) * (poutside.y - pinside.y);
            // Equal magnitudes mean the line passes through the corner (x0,y0). The divisor is
            // never zero: if dy is 0 then t2 is 0, so the up/down branch cannot be taken, and a dx
            // of 0 makes t1 0, which likewise rules out the left/right branch.
            if (Math.abs(t1) == Math.abs(t2)) {
                // 端点のみ対称線をもとめる
                if ((pinside.x == rect.x || pinside.x == rect.x + rect.width) || ( pinside.y == rect.y || pinside.y == rect.y + rect.height)) {
                    // If pinside itself lies on one of the rectangle's edge lines and is nearer to
                    // poutside than the corner is, a copy of pinside is returned instead of the
                    // corner.
                    if (poutside.distance(pinside) < poutside.distance(x0, y0)) {
                        return new Point(pinside);
                    }
                }
                return new Point(x0, y0);
            } else if (Math.abs(t1) < Math.abs(t2)) {
                // ↑↓で交差
                return new Point((t1 / (poutside.y - pinside.y)) + pinside.x, y0);
            } else {
                // ←→で交差
                return new Point(x0, (t2 / (poutside.x - pinside.x)) + pinside.y);
            }
        }
    }

    public static Point getRectInterSection(Rectangle rect, Point poutside) {
        // For a point inside rect, the two diagonals split the rectangle into top, right, bottom
        // and left triangles. The triangle holding the point picks the edge, and the ray from the
        // centre through the point is intersected with that edge.
        if (rect.contains(poutside)){
            double centerX = rect.getCenterX();
            double centerY = rect.getCenterY();
            try {
                Point2D p1 = new Point2D.Double(rect.x, rect.y);
                Point2D p2 = new Point2D.Double(rect.x + rect.width, rect.y);
                Point2D p3 = new Point2D.Double(rect.x, rect.y + rect.height);
                Point2D p4 = new Point2D.Double(rect.x + rect.width, rect.y + rect.height);
                double insideX = poutside.x;
                double insideY = poutside.y;
                // y1 and y2 are the heights of the top-left-to-bottom-right and
                // top-right-to-bottom-left diagonals at the point's x. Screen y grows downward, so
                // insideY < y1 means above the first diagonal. Above both diagonals is the top
                // triangle, above only the first is the right triangle, below the first and above
                // the second is the left triangle, and below both is the bottom triangle.
                double y1 = GraphicsSupport.getYFromLineExpression(p1.getX(), p1.getY(), p4.getX(), p4.getY(), insideX);
                double y2 = GraphicsSupport.getYFromLineExpression(p2.getX(), p2.getY(), p3.getX(), p3.getY(), insideX);
                // 平行
                if (Math.abs(insideY - y1) < TOLERANCE) {
                    // 内部の座標が?に一致
                    if (Math.abs(insideY - y2) < TOLERANCE) {
                        // A point on both diagonals is the centre, where no direction exists, so
                        // null is returned.
                        return null;
                    // 内部の座標が左上-to-右下の線上にある場合
                    } else if (insideY < y2){
                        // On the first diagonal: above the second diagonal means the top-left
                        // half, giving the top-left corner; otherwise the bottom-right corner.
                        return new Point(rect.x, rect.y);
                    }
                    // 内部の座標が右上-to-左下の線上にある場合
                    else {
                        return new Point(rect.x + rect.width, rect.y + rect.height);
                    }
                }
                // 値が左上-to-右下 線より小さい、つまり、外部と上
                if (insideY < y1) {
                    // 内部の座標が右上にある、右縁
                    if (Math.abs(insideY - y2) < TOLERANCE) {
                        // On the second diagonal and above the first: the top-right corner.
                        return new Point(rect.x + rect.width, rect.y);
                    } else if (insideY < y2){  // 値が右上-to-左下線より小さい、つまり、外部と右
                        // Top triangle: the x where the centre-to-point line meets y=rect.y.
                        int x = (int)GraphicsSupport.getXFromLineExpression(centerX, centerY, poutside.x, poutside.y, rect.y);
                        return new Point(x, rect.y);
                    }
                    // 値が右上-to-左下線より大きい、つまり、外部と左
                    else {
                        // Right triangle. Example: rect (0,0,100,50), point (90,20): y1=45 and
                        // y2=5, so 20 is above the first diagonal but below the second. The line
                        // from centre (50,25) through (90,20) reaches x=100 at y=18.75, truncated
                        // to 18, giving (100,18).
                        int y = (int)GraphicsSupport.getYFromLineExpression(centerX, centerY, poutside.x, poutside.y, rect.x + rect.width);
                        return new Point(rect.x + rect.width, y);
                    }
                }
                // (insideY > y1) 値が左下-to-右上線より大きい、つまり、外部と下
                // 内部の座標が左下にある、左端
                else {
                    if (Math.abs(insideY - y2) < TOLERANCE) {
                        // On the second diagonal and below the first: the bottom-left corner.
                        return new Point(rect.x, rect.y + rect.height);
                    } else if (insideY < y2) {  // 値が右上-to-左下線より小さい、つまり、外部と左
                        // Left triangle: the y where the centre line meets x=rect.x.
                        int y = (int)GraphicsSupport.getYFromLineExpression(centerX, centerY, poutside.x, poutside.y, rect.x); 
                        return new Point(rect.x, y);
                    }
                    // 値が右上-to-左下線より大きい、つまり、外部と右
                    else {
                        // Bottom triangle: the x where the centre line meets y=rect.y+rect.height.
                        int x = (int)GraphicsSupport.getXFromLineExpression(centerX, centerY, poutside.x, poutside.y, rect.y + rect.height);
                        return new Point(x, rect.y + rect.height);
                    }
                }
            } catch (ArithmeticException ex) {
                return null;
            }
        }
        // 外部の点の場合は中央点との線分から取得
        else {
            // A point outside rect is treated as the outside end of a segment from the rectangle's
            // centre (truncated to int) and resolved by the three-argument overload.
            return GraphicsSupport.getRectInterSection(rect, new Point((int)rect.getCenterX(), (int)rect.getCenterY()), poutside);
        }
    }

    /**
     * 指定された線分の指定された矩形との一番近い交点を取得します
     * 範囲外も含めた最も矩形に近い方の交点(線分の両端の点が共に矩形内部のものは参加せず)
     * @param rect The rectangle
     * @param pnt1 線分の起点
     * @param pnt2 線分の終点
     * @return 矩形との交点座標 交点が無ければnull
     */
    public static Point getInterSection(Rectangle rect, Point pnt1, Point pnt2) {
        
        // When exactly one end is inside, this is the inside/outside case of getRectInterSection.
        // Whichever end is inside is passed as the inside point.
        if ((rect.contains(pnt1) && !rect.contains(pnt2)) ||
            (!rect.contains(pnt1) && rect.contains(pnt2))) {
            // Exactly one end is inside: that end is passed as pinside, so the crossing found lies
            // on the edge between them.
            return rect.contains(pnt1) ? getRectInterSection(rect, pnt1, pnt2) : getRectInterSection(rect, pnt2, pnt1);
        }
        
        double dx = pnt2.x - pnt1.x;
        double dy = pnt2.y - pnt1.y;
        // Vertical segment with both ends outside or both inside: if its x lies within the
        // rectangle's horizontal span (edges included), the top edge is returned when pnt1 is
        // above rect.y and the bottom edge otherwise, without checking that the segment reaches
        // that edge; outside the span the result is null.
        if (dx == 0) {
            if (rect.x <= pnt1.x && pnt1.x <= rect.x + rect.width) {
                if (pnt1.y < rect.y) {
                    return new Point(pnt1.x, rect.y);
                } else {
                    return new Point(pnt1.x, rect.y + rect.height);
                }
            } else {
                return null;
            }
        }
        // Horizontal segment: the same rule on y, giving the left edge when pnt1 is left of rect.x
        // and the right edge otherwise.
        if (dy == 0) {
            if (rect.y <= pnt1.y && pnt1.y <= rect.y + rect.height) {
                if (pnt1.x < rect.x) {
                    return new Point(rect.x, pnt1.y);
                } else {
                    return new Point(rect.x + rect.width, pnt1.y);
                }
            } else {
                return null;
            }
        }
        
        // 内部基準点の取得
        double centerX = pnt1.x;
        // pnt1 plays the role the centre plays in the one-point overload: the line from pnt1
        // through pnt2 is intersected with the edge chosen for pnt2.
        double centerY = pnt1.y;
        try {
            Point2D p1 = new Point2D.Double(rect.x, rect.y);
            Point2D p2 = new Point2D.Double(rect.x + rect.width, rect.y);
            Point2D p3 = new Point2D.Double(rect.x, rect.y + rect.height);
            Point2D p4 = new Point2D.Double(rect.x + rect.width, rect.y + rect.height);
            double insideX = pnt2.x;
            double insideY = pnt2.y;
            // pnt2 is classified against the two diagonals extended as full lines, so it falls
            // into one of four wedges (top, right, bottom, left) even when it lies outside the
            // rectangle. The branches below follow the same layout as
            // getRectInterSection(Rectangle, Point).
            double y1 = GraphicsSupport.getYFromLineExpression(p1.getX(), p1.getY(), p4.getX(), p4.getY(), insideX);
            double y2 = GraphicsSupport.getYFromLineExpression(p2.getX(), p2.getY(), p3.getX(), p3.getY(), insideX);
            // 平行
            if (Math.abs(insideY - y1) < TOLERANCE) {
                // 内部の座標が?に一致
                if (Math.abs(insideY - y2) < TOLERANCE) {
                    return null;
                    // 内部の座標が左上-to-右下の線上にある場合
                } else if (insideY < y2){
                    return new Point(rect.x, rect.y);
                }
                // 内部の座標が右上-to-左下の線上にある場合
                else {
                    return new Point(rect.x + rect.width, rect.y + rect.height);
                }
            }
            // 値が左上-to-右下 線より小さい、つまり、外部と上
            if (insideY < y1) {
                // 内部の座標が右上にある、右縁
                if (Math.abs(insideY - y2) < TOLERANCE) {
                    return new Point(rect.x + rect.width, rect.y);
                } else if (insideY < y2){  // 値が右上-to-左下線より小さい、つまり、外部と右
                    // The point found lies on the edge line and can fall beyond the rectangle's
                    // corners or past either end of the segment; the (int) cast truncates toward
                    // zero.
                    int x = (int)GraphicsSupport.getXFromLineExpression(centerX, centerY, pnt2.x, pnt2.y, rect.y);
                    return new Point(x, rect.y);
                }
                // 値が右上-to-左下線より大きい、つまり、外部と左
                else {
                    int y = (int)GraphicsSupport.getYFromLineExpression(centerX, centerY, pnt2.x, pnt2.y, rect.x + rect.width);
                    return new Point(rect.x + rect.width, y);
                }
            }
            // (insideY > y1) 値が左下-to-右上線より大きい、つまり、外部と下
            // 内部の座標が左下にある、左端
            else {
                if (Math.abs(insideY - y2) < TOLERANCE) {
                    return new Point(rect.x, rect.y + rect.height);
                } else if (insideY < y2) {  // 値が右上-to-左下線より小さい、つまり、外部と左
                    int y = (int)GraphicsSupport.getYFromLineExpression(centerX, centerY, pnt2.x, pnt2.y, rect.x); 
                    return new Point(rect.x, y);
                }
                // 値が右上-to-左下線より大きい、つまり、外部と右
                else {
                    int x = (int)GraphicsSupport.getXFromLineExpression(centerX, centerY, pnt2.x, pnt2.y, rect.y + rect.height);
                    return new Point(x, rect.y + rect.height);
                }
            }
        } catch (ArithmeticException ex) {
                return null;
        }
    }
    
    /**
     * 位置(x1,y1)と(x2,y2)を通る直線の式を元に、位置Xの位置関係を割り出します。
     * x1>x2の場合は最終的な計算式は変化しますが、同一の判定が行えます。
     * @param x1 始点座標
     * @param y1 始点座標
     * @param x2 終点座標
     * @param y2 終点座標
     * @param x  判定される位置座標
     * @return   挿入位置
     */
    protected static double getYFromLineExpression (double x1, double y1, double x2, double y2, double x) {
        //　Y=(Y2-Y1)/(X2-X1)*X-(Y2-Y1)/(X2-X1)*X2+Y2
        return (y2 - y1) * x / (x2 - x1) + y2 - (y2 - y1) / (x2 - x1) * x2;
    }
    
    /**
     * 位置(x1,y1)と(x2,y2)を通る直線の式を元に、位置Yの位置関係を割り出します。
     * Y1>Y2の場合は最終的な計算式は変化しますが、同一の判定が行えます。
     * @param x1 始点座標
     * @param y1 始点座標
     * @param x2 終点座標
     * @param y2 終点座標
     * @param y  判定される位置座標
     * @return   挿入位置
     */
    protected static double getXFromLineExpression (double x1, double y1, double x2, double y2, double y) {
        // temp is the slope times x2, and the result solves y = slope*(x - x2) + y2 for x.
        // Example: line (0,0)-(10,20) at y=10 gives temp=20 and (10-20+20)*(10/20) = 5.
        double temp = ((y2 - y1) * x2 / (x2 - x1));
        // A vertical line makes temp infinite, so the line's own x, x1, is returned instead.
        if (temp != Double.NEGATIVE_INFINITY && temp != Double.POSITIVE_INFINITY) {
            return (y - y2 + temp) * ((x2 - x1) / (y2 - y1));
        }
        else {
            return x1;
        }
    }

    public static Point getPolygonInterSection(Polygon polygon, Point pfrom, Point pto) {
        // At least three vertices are required; fewer throws IllegalArgumentException.
        if (polygon.npoints < 3) {
            throw new IllegalArgumentException("polygon.npoints < 3");
        }
        ArrayList<Point> crosspnts = new ArrayList<Point>();
        // Tests the segment pfrom-pto against each edge between consecutive vertices. isIntersect
        // returns false for parallel or collinear pairs, so getIntersect runs only when the cross
        // product is non-zero. Touching at an endpoint counts as a hit.
        for (int i = 0; i < polygon.npoints - 1; i++) {
            Point result = null;
            Point b1 = new Point(polygon.xpoints[i], polygon.ypoints[i]);
            Point b2 = new Point(polygon.xpoints[i + 1], polygon.ypoints[i + 1]);
            // 平行だと例外になる
            if (GraphicsSupport.isIntersect(pfrom, pto, b1, b2)) {
                result = GraphicsSupport.getIntersect(pfrom, pto, b1, b2);
                crosspnts.add(result);
            }
        }
        // The closing edge from the last vertex to the first is tested only when those vertices
        // differ, so a polygon that already repeats its first point is not tested against a
        // zero-length edge.
        if (polygon.xpoints[polygon.npoints - 1] != polygon.xpoints[0] ||
                polygon.ypoints[polygon.npoints - 1] != polygon.ypoints[0]) {
            Point result = null;
            Point b1 = new Point(polygon.xpoints[polygon.npoints - 1], polygon.ypoints[polygon.npoints - 1]);
            Point b2 = new Point(polygon.xpoints[0], polygon.ypoints[0]);
            // 平行だと例外になる
            if (GraphicsSupport.isIntersect(pfrom, pto, b1, b2)) {
                result = GraphicsSupport.getIntersect(pfrom, pto, b1, b2);
                crosspnts.add(result);
            }
        }
        // A single hit is returned as is. With several hits, the first one in edge order that
        // equals neither pfrom nor pto wins, which skips crossings at the segment's own ends. If
        // every hit equals an end, or none was found, the vertex check below runs.
        if (crosspnts.size() == 1) {
            return crosspnts.get(0);
        } else if (crosspnts.size() > 1) {
            Iterator<Point> piter = crosspnts.iterator();
            while (piter.hasNext()) {
                Point result = piter.next();
                if (!result.equals(pfrom) && !result.equals(pto)) {
                    return result;
                }
            }
        }
        // 端点チェック
        for (int i = 0; i < polygon.npoints; i++) {
            // Fallback: if pfrom or pto coincides with a vertex, a copy of it is returned,
            // checking vertices in order and pfrom before pto at each vertex; otherwise the result
            // is null.
            if ((pfrom.x == polygon.xpoints[i]) && (pfrom.y == polygon.ypoints[i])) {
                return new Point(pfrom.x, pfrom.y);
            }
            if ((pto.x == polygon.xpoints[i]) && (pto.y == polygon.ypoints[i])) {
                return new Point(pto.x, pto.y);
            }
        }
        return null;
    }

    /**
     * 二つの線分から交点を算出します。
     * @param a1 線分A始点
     * @param a2 線分A終点
     * @param b1 線分B始点
     * @param b2 線分B終点
     */
    public static Point getIntersect(Point a1, Point a2, Point b1, Point b2) {
        try {
            // a and b are the two direction vectors, and s1 is the fraction of a at which the
            // lines meet. Example: a from (0,0) to (10,10) and b from (0,10) to (10,0): a=(10,10),
            // b=(10,-10), cross(b,(0,10))=100, cross(b,a)=200, so s1=0.5 and the result is (5,5).
            // Coordinates are truncated by the int cast.
            Point a = new Point(a2.x - a1.x, a2.y - a1.y);
            Point b = new Point(b2.x  - b1.x, b2.y - b1.y);
            double s1 = cross(b, new Point(b1.x - a1.x, b1.y - a1.y)) / cross(b, a);
            return new Point((int) (a1.x + a.x * s1), (int) (a1.y + a.y * s1));
        } catch (Exception e) {
            return null;
        }
    }

    public static double cross(Point a, Point b) {
        // 2D cross product a.x*b.y - a.y*b.x, computed in int and then widened to double.
        return a.x * b.y - a.y * b.x;
    }
    
    public static boolean isIntersect(Point a1, Point a2, Point b1, Point b2) {
        // baseval is the cross product of the two direction vectors; zero means parallel or
        // collinear, which is reported as no intersection.
        double baseval = ((a2.x - a1.x) * (b2.y - b1.y) - (a2.y - a1.y) * (b2.x - b1.x));
        if (baseval == 0) {
            return false;
        }
        double vx = (b1.x - a1.x);
        double vy = (b1.y - a1.y);
        // dr is the position along segment a and ds the position along segment b, each a fraction
        // from 0 at the start to 1 at the end. Both must lie in [0,1], ends included, for the
        // segments to touch. Example: (0,0)-(10,0) against (5,-5)-(5,5): baseval=100, dr=0.5 and
        // ds=0.5, so the result is true.
        double dr = ((b2.y - b1.y) * vx - (b2.x - b1.x) * vy ) / baseval;
        double ds = ((a2.y - a1.y) * vx - (a2.x - a1.x) * vy ) / baseval;
        if((dr < 0) || (1 < dr) || (ds < 0) || (1 < ds)) {
            return false;
        }
        return true;
    }

    /**
     * 2点の座標から等距離上の距離がunitの指定地点を取得する。orderが2つの地点のどちらから数えて何番目かを示し、左右対称にあらわれる。
     * @param p1 地点1
     * @param p2 地点2
     * @param unit 距離
     * @param order 順番(0はp1とp2の中央、1は両脇の2点、2はそのさらに外側の2点・・・)
     * @return 指定地点の座標
     */
    public static Point getSameDistancePoint(Point p1, Point p2, int unit, int order) {
        // A negative order throws IllegalArgumentException; identical points return a copy of p1,
        // since no direction can be derived from them.
        if (order < 0) {
            throw new IllegalArgumentException("order < 0");
        }
        if (p1.equals(p2)) {
            return new Point(p1);
        }
        
        // p1とp2（以下、2地点）の中点を外接円の中心とする
        Point midpoint = GraphicsSupport.getMidpoint(p1, p2);
        
        // 原点中点がx軸正方向の点
        p1 = new Point(p1);
        p2 = new Point(p2);
        // p1 and p2 are replaced by copies shifted so that the midpoint is the origin; the
        // caller's points are not moved.
        p1.translate(-midpoint.x, -midpoint.y);
        p2.translate(-midpoint.x, -midpoint.y);
        
        // 対称が半円上なら2地点の中点(原点)
        if (order == 0) {
            // order 0 is the midpoint itself, in the original coordinates.
            return midpoint;
        }
        
        // 検索半平面を上半面とするか下半面とするか
        boolean side = ((order % 2 == 0) ? true : false);
        
        // 一方の円周上点を90度反時計回転し他方の円周上点とみなし、直線と中点を外接円とみなし交点を求める
        Point rotatedA = GraphicsSupport.rotateClockwise90(p1);
        // 各点候補値
        double p1x = 0;
        // side is true for even orders, so orders 1 and 2 give a pair on opposite sides, as do 3
        // and 4. The candidate for the side not chosen stays at 0.
        double p1y = 0;
        double p2x = 0;
        double p2y = 0;
        // 係数計算
        double aa = rotatedA.y;
        double aa2 = aa * aa;
        double bb = -rotatedA.x;
        double bb2 = bb * bb;
        // rad uses integer division: (order+1)/2 is 1 for orders 1 and 2, 2 for orders 3 and 4,
        // and so on, so each successive pair uses the next multiple of unit.
        double rad = unit * ((order + 1) / 2);
        double aabb = (aa2 + bb2);
        // ちなみに2次方程式判別式Dは使用直線と円中心が平行でない限り必ずDが存在する。kはDの項を1つくくりだした式
        double D1 = aa2 - aabb * ((-bb2) * rad * rad);
        double D2 = bb2 - aabb * ((-aa2) * rad * rad);
        // y=0についてはｘ角度を最大にするとnullとなるので扱わない
        if (Math.abs(bb) >= Math.abs(aa)) {
            // When |bb| >= |aa|, x is solved first and y is derived by dividing by bb; otherwise y
            // comes first and x is derived through aa, so the division always uses the larger
            // coefficient.
            if (side) {
                // y軸方向の根が正のほう
                p1x = (-aa + Math.sqrt(D1)) / aabb;
                p1y = -(aa * p1x) / bb;
            } else {
                // y軸方向の根が負のほう
                p2x = (-aa - Math.sqrt(D1)) / aabb;
                p2y = -(aa * p2x) / bb;
            }
        } else {
            if (side) {
                // x軸方向の根が正のほう
                p1y = (-bb + Math.sqrt(D2)) / aabb;
                p1x = -(bb * p1y) / aa;
            } else {
                // x軸方向の根が負のほう
                p2y = (-bb - Math.sqrt(D2)) / aabb;
                p2x = -(bb * p2y) / aa;
            }
        }
        // Point.setLocation(double, double) rounds to the nearest int, and the point is then moved
        // back from midpoint-relative coordinates.
        if (side) {
            p1.setLocation(p1x, p1y);
            p1.translate(midpoint.x, midpoint.y);
            return p1;
        } else {
            p2.setLocation(p2x, p2y);
            p2.translate(midpoint.x, midpoint.y);
            return p2;
        }
    }

    public static Point getMidpoint(Point p1, Point p2) {
        // Each coordinate is halved in double and truncated toward zero: (1,3) and (2,4) give
        // (1.5,3.5), returned as (1,3).
        return new Point((int)((p1.x + p2.x) / 2.0), (int)((p1.y + p2.y) / 2.0));
    }
    
    public static Point getMidpoint(ArrayList<Point> points) {
        double x = 0.0;
        double y = 0.0;
        
        for (Iterator piter = points.iterator(); piter.hasNext(); ) {
            Point point = (Point)piter.next();
            x = x + point.x;
            y = y + point.y;
        }
        
        // Sums in double, divides by the count and truncates toward zero. An empty list gives 0/0
        // = NaN, which the int cast turns into 0, so the result is (0,0).
        return new Point ((int)(x / points.size()), (int)(y / points.size()));
    }
    
    public static Point rotateClockwise90(Point p) {
        // (x,y) maps to (-y,x); with screen y pointing down, (1,0) becomes (0,1), a quarter turn
        // clockwise on screen.
        return new Point(-p.y, p.x);
    }
    
    public static Point getOvalInterSection(Point center, Dimension size, Point pfrom, Point pto) {
        // Coordinates are made relative to the centre and y is negated so the algebra below works
        // with y pointing up; the return line undoes both.
        double Ix = pfrom.x - center.x;
        double Iy = -(pfrom.y - center.y);
        double Ox = pto.x - center.x;
        double Oy = -(pto.y - center.y);
        double X, Y;
        // a and b are the horizontal and vertical semi-axes.
        double a = (double)size.width / 2;
        double b = (double)size.height / 2;

        // Vertical segment: Y = (b/a)*sqrt(a*a - X*X) gives the ellipse height at X. The lower
        // root is taken when pfrom is above pto, so the point chosen lies in the direction of
        // travel.
        if(Ix == Ox) {
            X = Ix;
            Y = (b / a) * Math.sqrt(a * a - Ix * Ix);
            if(Iy > Oy) {
                Y = -Y;
            }
        } else {
            double a2 = a * a;
            double b2 = b * b;
            
            // 内部・外部点を通る線分の傾きAと切片Bを算出
            double A = (Iy - Oy) / (Ix - Ox);
            double B = Oy - A * Ox;
            
            double A2 = A * A;
            double B2 = B * B;
            
            // Substituting Y = A*X + B into X*X/(a*a) + Y*Y/(b*b) = 1 gives TA*X*X + 2*TB*X + TC =
            // 0, which is solved by (-TB ± sqrt(TB*TB - TA*TC))/TA.
            double TA = b2 + a2 * A2;
            double TB = a2 * A * B;
            double TC = a2 * (B2 - b2);
            
            double K = Math.sqrt(TB * TB - TA * TC);
            // The + root is used when pto is right of pfrom and the - root otherwise, so the
            // intersection lies in the direction from pfrom toward pto. Example: size 100x100,
            // pfrom at the centre and pto 100 to its right: A=0, B=0, TA=2500, TC=-6250000,
            // K=125000 and X=50, giving the point 50 right of the centre.
            if (Ix > Ox) K = -K;
            
            X = (-TB + K) / TA;
            Y = A * X + B;
        }
        
        // X and -Y are truncated toward zero before the centre is added back.
        return new Point((int)X + center.x, (int)-Y + center.y);
    }
    
    public static boolean containsInOval(Point center, Dimension size, Point location) {
        double x = location.x - center.x;
        double y = location.y - center.y;
        double a = (double)size.width / 2;
        double b = (double)size.height / 2;
        // Normalised ellipse equation with the boundary included: size 100x50 and offset (40,10)
        // give 0.64+0.16=0.8, which is inside.
        return ((x * x) / (a * a) + (y * y) / (b * b)) <= 1;
    }
    
    public static Border createTitledBorder(String title) {
        // A null border lets BorderFactory use the look-and-feel default; the title sits at the
        // left of the top edge in the title font from Resource.
        return BorderFactory.createTitledBorder(null, title,
        TitledBorder.LEFT, TitledBorder.TOP, Resource.getInstance().getTitleFont());
    }

    /**
     * 点locationが線分p0p1上に存在するかを判定します。
     * @param p0 線の始点
     * @param p1 線の終点
     * @param location p0p1上の点であるかを算定する地点。線分p0p1を包含する長方形外にあるなら非該当です。
     * @param eps 探索範囲(幅)
     * @return 該当ならtrue
     */
    public static boolean onLine(Point p0, Point p1, Point location, int eps) {
        // First test: if location's x lies within the segment's x range, the segment's y at that
        // x, computed in integer arithmetic, must be within eps of location's y. The strict
        // inequality between p0.x and p1.x skips vertical segments here, which also keeps the
        // divisor non-zero.
        if (p0.x < p1.x && p0.x <= location.x && location.x <= p1.x
                || p1.x < p0.x && p1.x <= location.x && location.x <= p0.x) {
            // y = (a0 * x + b0) --- 線分の一次方程式である
            int y = (int)(p0.y + (p1.y - p0.y) * (location.x - p0.x) / (p1.x - p0.x));
            if (Math.abs(y - location.y) <= eps) {
                return true;
            }
        }

        // The second test, on the y axis, covers steep segments, where a small x offset means a
        // large y offset. Example: p0 (0,0), p1 (10,100), location (6,55), eps 2: the first test
        // finds y=60, off by 5; this test finds x=5, off by 1, so the result is true. A
        // zero-length segment fails both tests.
        if (p0.y < p1.y && p0.y <= location.y && location.y <= p1.y
            || p1.y < p0.y && p1.y <= location.y && location.y <= p0.y) {
            // x = (b1 * y + a1) --- 線分の一次方程式である
            int x = (int)(p0.x + (p0.x - p1.x) * (location.y - p0.y) / (p0.y - p1.y));
            if (Math.abs(x - location.x) <= eps) {
                return true;
            }
        }

        return false;
    }

    /**
     * 点locationが長方形rectangleの縁上に存在するかを判定します。
     * @param rectangle 長方形
     * @param location 縁上の点か判定したい点
     * @param eps 探索範囲(幅)
     * @return 該当ならtrue 
     */
    public static boolean onRectangle(Rectangle rectangle, Point location, int eps) {
        // Corners use x+width and y+height, so the edges lie on the outline drawRect would paint
        // rather than on the last interior pixel.
        Point p1 = new Point(rectangle.x, rectangle.y);
        Point p2 = new Point(rectangle.x + rectangle.width, rectangle.y);
        Point p3 = new Point(rectangle.x, rectangle.y + rectangle.height);
        Point p4 = new Point(rectangle.x + rectangle.width, rectangle.y + rectangle.height);

        // Checks the four edges in the order top, right, bottom, left, each with the same
        // tolerance.
        if (GraphicsSupport.onLine(p1, p2, location, eps)
            || GraphicsSupport.onLine(p2, p4, location, eps)
            || GraphicsSupport.onLine(p4, p3, location, eps)
            || GraphicsSupport.onLine(p3, p1, location, eps)) {
            return true;
        }
        return false;
    }

    /**
     * 点locationが多角形polygonの端線分上に存在するかを判定します。
     * @param polygon 図形
     * @param location 端線分の縁上の点か判定したい点
     * @param eps 探索範囲(幅)
     * @return 縁上上の塗色面内ならtrue 
     */
    public static boolean onPolygon(Polygon polygon, Point location, int eps) {
        float[] pos = new float[6];
        Point p1 = new Point(0, 0);
        Point p2 = new Point(0, 0);
        // Walks the polygon's outline path; p1 holds the previous vertex and p2 the current one
        // for each edge tested.
        PathIterator iter = polygon.getPathIterator(null);
        while (!iter.isDone()) {
            switch (iter.currentSegment(pos)) {
                case PathIterator.SEG_MOVETO: {
                    p1.x = (int)pos[0];
                    p1.y = (int)pos[1];
                    break;
                }
                case PathIterator.SEG_LINETO: {
                    p2.x = (int)pos[0];
                    p2.y = (int)pos[1];
                    if (GraphicsSupport.onLine(p1, p2, location, eps)) {
                        return true;
                    }
                    // The end of this edge becomes the start of the next one.
                    p1.x = p2.x;
                    p1.y = p2.y;
                    break;
                }
                case PathIterator.SEG_QUADTO: {
                    // A quadratic segment is checked as a straight edge from its control point to
                    // its end point, and that end becomes the next start.
                    p1.x = (int)pos[0];
                    p1.y = (int)pos[1];
                    p2.x = (int)pos[2];
                    p2.y = (int)pos[3];
                    if (GraphicsSupport.onLine(p1, p2, location, eps)) {
                        return true;
                    }
                    p1.x = p2.x;
                    p1.y = p2.y;
                    break;
                }
                case PathIterator.SEG_CUBICTO: {
                    break;
                }
                case PathIterator.SEG_CLOSE: {
                    break;
                }
            }
            iter.next();
        }
        // The path's close segment carries no coordinates, so the edge from the last vertex back
        // to the first is tested explicitly here.
        p2.x = polygon.xpoints[0];
        p2.y = polygon.ypoints[0];
        if (GraphicsSupport.onLine(p1, p2, location, eps)) {
            return true;
        }

        return false;
    }

    /**
     * 点locationが楕円上に存在するかを判定します。
     * @param center 楕円の中心点
     * @param size 楕円のサイズ
     * @param location 該当かを判定する点
     * @param eps 探索範囲(幅)
     * @return 楕円と接しているなら該当
     */
    public static boolean onOval(Point center, Dimension size, Point location, int eps) {
        double x = location.x - center.x;
        double y = location.y - center.y;
        double a = (double)size.width / 2;
        double b = (double)size.height / 2;

        // dist is 1 on the oval, less inside and more outside. The tolerance eps is scaled by the
        // smaller dimension: size 100x100 and eps 5 give 0.05, so a point 51 from the centre (dist
        // 1.0404) is accepted and one 53 away (dist 1.1236) is not.
        double dist = ((x * x) / (a * a) + (y * y) / (b * b));
        double deps = (double)eps / Math.min(size.width, size.height);
        if (Math.abs(dist - 1) <= deps) {
            return true;
        }

        return false;
    }
    
    /**
     * 角度を計算する。
     * 
     * @param x 対象地点のX座標
     * @param y 対象地点のY座標
     * @return 求めた角度(度)
     */
    public static int calcAngle(double x, double y) {
        // The angle of (x,y) from the positive x axis comes from acos of x over the vector length
        // and lies between 0 and 180 degrees; points with negative y are mirrored to 360 - s.
        // Example: (0,-1) gives 270 and (1,1) gives 45.
        double s =  Math.acos(x / Math.sqrt(x * x + y * y));
        s = (s / Math.PI) * 180;
        if (y < 0) {
            s = 360 - s;
        }
        // Rounds half up, so results run from 0 to 360 inclusive. At the origin the division
        // yields NaN, and the int cast makes the result 0.
        int deg = (int)Math.floor(s);
        if (s - deg >= 0.5) {
            deg++;
        }
        return deg;
    }
    
    public static double calcDistance(Point p1, Point p2) {
        // Euclidean distance in double, computed by Point.distance.
        return p1.distance(p2); 
    }

    /**
     * Protected, so the class cannot be instantiated directly but can be subclassed.
     */
    protected GraphicsSupport() {
    }
    
    public static int distance(Point a, Point b) {
        // The squares are summed in int arithmetic and the root is truncated: (0,0) to (3,5) gives
        // sqrt(34)=5.83, returned as 5.
        return (int)Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
    }

    /**
     * 指定されたカーソル種別で指定されたカーソルを取得する。
     * 
     * カスタム種別のカーソルとAWTの標準カーソルの二者に対応。
     * 
     * @param cursortype カーソル種別
     * @return カーソルオブジェクト
     */
    public static Cursor getCursor(int cursortype) {
        Cursor nowcursor = null;
        // The eight resize cursor types are redirected to the image cursors for the same
        // direction; if such an image cannot be loaded, getCursor(String) returns the default
        // cursor instead.
        switch(cursortype)
        {
        // カスタムカーソル
        case Cursor.SW_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.SW_RESIZE_CURSOR);
            break;
        case Cursor.SE_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.SE_RESIZE_CURSOR);
            break;
        case Cursor.NW_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.NW_RESIZE_CURSOR);
            break;
        case Cursor.NE_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.NE_RESIZE_CURSOR);
            break;
        case Cursor.N_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.N_RESIZE_CURSOR);
            break;
        case Cursor.S_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.S_RESIZE_CURSOR);
            break;
        case Cursor.W_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.W_RESIZE_CURSOR);
            break;
        case Cursor.E_RESIZE_CURSOR:
            nowcursor = getCursor(GraphicsSupport.E_RESIZE_CURSOR);
            break;
        default:
            // AWT標準カーソル
            nowcursor = Cursor.getPredefinedCursor(cursortype);
            // Any other type goes to Cursor.getPredefinedCursor, which throws
            // IllegalArgumentException for a type outside its range; a null result falls back to
            // the default cursor.
            if(nowcursor == null) {
                nowcursor = Cursor.getDefaultCursor();
            }
        }
        return nowcursor;
    }

    /**
     * 指定されたカーソル名で指定されたカーソルを取得する。
     * 
     * カスタム種別のカーソルとAWTの標準カーソルの二者に対応。
     * @param cursorname カーソル名
     * @return カーソルオブジェクト
     */
    public static Cursor getCursor(String cursorname) {
        Cursor nowcursor = null;
        // Only names listed in supportCursorNames_ are loaded as image cursors; any other name,
        // including null, gets the default cursor.
        for (int i = 0; i < supportCursorNames_.length; i++) {
            if (supportCursorNames_[i].equals(cursorname)) {
                // カスタムカーソル
                nowcursor = customCursorList_.get(cursorname);
                if (nowcursor == null) {
                    // When Resource has no image URL for the name, nothing is cached and the
                    // default cursor is returned, so the lookup is tried again on the next call.
                    URL url = Resource.getInstance().getImage(cursorname);
                    if(url != null) {
                        // カスタムカーソルはすべて共通
                        Image cimg = Toolkit.getDefaultToolkit().getImage(url);
                        // All custom cursors share the same hot spot.
                        Point hotSpot = new Point(16, 16);
                        nowcursor = Toolkit.getDefaultToolkit().
                        createCustomCursor(cimg, hotSpot, cursorname);
                        customCursorList_.put(cursorname, nowcursor);
                    }
                }
                break;
            }
        }
        if(nowcursor == null) {
            nowcursor = Cursor.getDefaultCursor();
        }
        return nowcursor;
    }

    /**
     * 指定された文字列を指定された幅でラップし、
     * 改行分の位置をラインとして分割してリストとして返します。
     * 
     * 各文字列は最大指定幅を越えるよう調整するためわずかに幅が狭くなる場合があります。
     * 単語長が指定幅を超える場合はミニマムの大きさとして指定幅を越えて調整します。
     * 
     * @param g システムGraphics
     * @param basestr ラップ対象文字列
     * @param maxwidth ラップ幅
     * @return ラップ後の文字列リスト
     */
    public static ArrayList<String> divideWrappedString(final Graphics g, final String basestr, final int maxwidth) {
        // Measures text with the Graphics object's current font.
        return divideWrappedString(g.getFontMetrics(), basestr, maxwidth);
    }
    
    /**
     * 指定された文字列を指定された幅でラップし、
     * 改行分の位置をラインとして分割してリストとして返します。
     * 
     * 各文字列は最大指定幅を越えるよう調整するためわずかに幅が狭くなる場合があります。
     * 単語長が指定幅を超える場合はミニマムの大きさとして指定幅を越えて調整します。
     * 
     * @param metrics システムフォントのメトリクス
     * @param basestr ラップ対象文字列
     * @param maxwidth ラップ幅
     * @return ラップ後の文字列リスト
     */
    public static ArrayList<String> divideWrappedString(final FontMetrics metrics, final String basestr, final int maxwidth) {

        // The result list is created anew on each call. A maxwidth below 16 returns it empty
        // without looking at basestr.
        ArrayList<String> result = new ArrayList<String>();
        
        // 幅が小さすぎれば空のリストを返す
        if (maxwidth < 16) {
            return result;
        }
        
        // 改行文字単位では改行する
        String[] tmplines = basestr .split("\n");
        // Only the newline character splits lines, so a carriage return stays in the text.
        // String.split drops trailing empty pieces, and divideSingleLineString adds nothing for an
        // empty line, so blank lines vanish: a, two newlines, b yields two entries.
        for (int i = 0; i < tmplines.length; i++) {
            GraphicsSupport.divideSingleLineString(metrics, tmplines[i], maxwidth, result);
        }
        
        return result;
    }

    /**
     * 指定された一行の文字列を指定された幅で改行し、
     * 改行分の位置をラインとして分割してリストに追加します。
     * 
     * @param metrics システムフォントのメトリクス
     * @param basestr ラップ対象文字列
     * @param maxwidth ラップ幅
     * @param lines 分割文字列リスト
     */
    public static void divideSingleLineString(
        final FontMetrics metrics, final String basestr,
        final int maxwidth, final ArrayList<String> lines) {
        
        // Line-break boundaries split basestr into segments, each usually a word with its trailing
        // spaces, at which a line may end. Lines are appended to the caller's list, which is not
        // cleared first.
        BreakIterator breaks = BreakIterator.getLineInstance();
        breaks.setText(basestr);
        int prevpos = 0;
        int nextpos = breaks.next();
        int nowwidth = 0;
        String wordstr = "";
        StringBuilder buf = new StringBuilder();
        
        while (nextpos != BreakIterator.DONE) {
            if(nextpos == basestr.length()) {
                wordstr = basestr .substring(prevpos);
            } else {
                wordstr = basestr .substring(prevpos, nextpos);
            }
            int wordwidth = metrics.stringWidth(wordstr);
            // A segment that fits in the remaining width joins the current line; the comparison is
            // inclusive, so a line may be exactly maxwidth wide.
            if (nowwidth + wordwidth <= maxwidth) {
                // 現在行添加行幅が指定幅に収まる
                buf.append(wordstr);
                nowwidth += wordwidth;
            } else {
                // 現在行添加行幅が指定幅を超える
                // 現在行バッファを配列に追加
                if(buf.length() > 0) {
                    // On overflow the current line is flushed if it is not empty, and the segment
                    // starts a new line.
                    lines.add(buf.toString());
                }
                
                // 指定幅に収まりきらないなら、指定幅を越えるまで分割する
                // 収まるようなら次行のバッファとして配置する
                buf = new StringBuilder();
                buf.append(wordstr);
                nowwidth = wordwidth;
                // A single segment wider than maxwidth is cut character by character into pieces
                // that each fit, each piece keeping at least one character.
                if(nowwidth > maxwidth) {
                    // A segment wider than maxwidth on its own is cut: characters are dropped from
                    // its end until the prefix fits or only one remains, the prefix is emitted as
                    // a line, and the loop continues on the rest. The last piece stays in buf with
                    // nowwidth set to its width, so later segments can continue on that line. With
                    // 10-pixel characters and maxwidth 50, the segments 'aaaaaaa ' and 'bb' give
                    // the lines 'aaaaa' and 'aa bb'.
                    while(wordstr.length() > 0) {
                        // 指定幅に収まる長さまで切り詰める
                        int indexOfWidth = wordstr.length();
                        String cutByWidth = wordstr;
                        nowwidth = metrics.stringWidth(cutByWidth);
                        // Keeping at least one character guarantees progress even when a single
                        // character is wider than maxwidth.
                        while(maxwidth < nowwidth && 1 < indexOfWidth) {
                            indexOfWidth--;
                            cutByWidth = cutByWidth.substring(0, indexOfWidth);
                            nowwidth = metrics.stringWidth(cutByWidth);
                        }
                        wordstr = wordstr.substring(indexOfWidth);
                        if(wordstr.length() > 0) {
                            // 残りがあるので切り詰めた部分を一行として追加
                            lines.add(cutByWidth);
                            nowwidth = 0;
                        }else{
                            // 残りが無いのでバッファとして保持しこのループを抜ける
                            buf = new StringBuilder();
                            buf.append(cutByWidth);
                        }
                    }
                }
            }
            prevpos = nextpos;
            nextpos = breaks.next();
        }
        // ループが終わらずに残っている場合
        if(buf.length() > 0) {
            // Whatever remains in the buffer becomes the last line.
            lines.add(buf.toString());
        }
    }

    /**
     * Java7用文字列描画関数
     * 
     * 文字列を単語単位で区切って描画します。
     * @param g システムGraphics
     * @param str 表示文字列
     * @param x 表示開始X座標
     * @param y 表示開始Y座標
     */
    private static void drawStringForJava7 (Graphics g, String str, int x, int y) {

        // Word boundaries split the line into words, runs of spaces and punctuation; each piece is
        // drawn separately at the same baseline.
        BreakIterator breaks = BreakIterator.getWordInstance();
        FontMetrics metrics = g.getFontMetrics();
        breaks.setText(str);
        int prevpos = 0;
        int nextpos = breaks.next();
        String wordstr = "";
        
        int currentx = x;
        
        while (nextpos != BreakIterator.DONE) {
            if(nextpos == str.length()) {
                wordstr = str.substring(prevpos);
            } else {
                wordstr = str.substring(prevpos, nextpos);
            }
            int wordwidth = metrics.stringWidth(wordstr);

            // 描画
            g.drawString(wordstr, currentx, y);
            // x advances by each piece's measured width, so the pieces sit end to end.
            currentx += wordwidth;
            prevpos = nextpos;
            nextpos = breaks.next();
        }
    }
    
    /**
     * エリアデータから、近似のPolygonを作成します。曲線領域は各種PathIteratorにより直線区間に置換します。
     * @param drawarea エリアデータ
     * @return 線区間の描画用ポリゴンデータ
     */
    public static Polygon createPolygon(Area drawarea) {
        float[] coords = new float[6];
        Polygon res = new Polygon();
        // Walks the Area's outline without a transform and appends the points of each segment to a
        // single Polygon, truncated to int.
        PathIterator iter = drawarea.getPathIterator(null);
        
        while (!iter.isDone()) {
            switch (iter.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO: {
                // Each MOVETO starts a new subpath, but its point is appended to the same polygon,
                // so several subpaths merge into one vertex list.
                res.addPoint((int)coords[0], (int)coords[1]);
                break;
            }
            case PathIterator.SEG_LINETO: {
                res.addPoint((int)coords[0], (int)coords[1]);
                break;
            }
            case PathIterator.SEG_QUADTO: {
                // 制御点と終点を追加する
                res.addPoint((int)coords[0], (int)coords[1]);
                res.addPoint((int)coords[2], (int)coords[3]);
                break;
            }
            case PathIterator.SEG_CUBICTO: {
                // 制御点と終点を追加する
                res.addPoint((int)coords[0], (int)coords[1]);
                res.addPoint((int)coords[2], (int)coords[3]);
                res.addPoint((int)coords[4], (int)coords[5]);
                break;
            }
            case PathIterator.SEG_CLOSE: {
                // A close segment adds no point; the polygon's last vertex connects back to its
                // first when drawn or filled.
                break;
            }
            }
            iter.next();
        }
        return res;
    }
}
