package jp.co.normedex.cardionspecchecker.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Resource;

/**
 * マインドマップエレメントを表す基本クラス
 */
public abstract class TreeElement implements Cloneable {
    /**********************************************************
     * クラス変数宣言
     **********************************************************/
    /** リスト表示時の表示優先度：特殊記号 */
    public static final int LIST_PRIORITY_SYMBOL = 100;
    /** リスト表示時の表示優先度：関係 */
    public static final int LIST_PRIORITY_RELATIONSHIP = 200;

    /**********************************************************
     * インスタンス変数宣言
     **********************************************************/
    /** この領域を占有しているContainerオブジェクトへの参照 */
    private TreeElementContainer owner_;
    /** オブジェクトID */
    private transient int elementID_;
    /** この要素にかかわるRelationshipElementの配列 */
    protected ArrayList<RelationshipElement> relationshipList = new ArrayList<RelationshipElement>();
    /** この要素の前景色 */
    protected Color foregroundColor_;
    /** この要素の背景色 */
    protected Color bgColor_;
    /** Graphics Context退避用：Color */
    protected Color oldColor_;
    /** Graphics Context退避用：Stroke */
    protected Stroke oldStroke_;
    /** 線の太さ */
    private int lineThickness = 1;

    /**********************************************************
     * 抽象メソッド宣言
     **********************************************************/
    /**
     * この要素の名前を返す
     * @return 名前
     */
    public abstract String getElementName();

    /**
     * この要素の名前を変数値として持つキー名を返す
     * @return キー名
     */
    public abstract String getElementKeyName();

    /**
     * この要素が指定した座標を含むかどうかを返す
     * @param location 判定対象となる座標
     * @return 含んでいる時はtrue、それ以外の時はfalse
     */
    public abstract boolean contains(Point location);

    /**********************************************************
     * コンストラクタ
     **********************************************************/
    /**
     * 基本コンストラクタ
     */
    public TreeElement() {
        // Every element starts drawing in black and with no ID; -1 is the value getElementID
        // reports for an element that has no ID.
        foregroundColor_ = Color.black;
        elementID_ = -1;
    }

    /**********************************************************
     * インターフェイスメソッド
     **********************************************************/
    /**
     * この要素の本体部分が指定した座標を含むかどうかを返す
     * @param location 判定対象となる座標
     * @return 本体部分に含んでいる時はtrue、それ以外の時はfalse
     */
    public boolean isMainpartContains(Point location) {
        // 当メソッドを実装しないクラスに対するデフォルト実装
        return contains(location);
    }

    /**
     * 自分の領域を、指定したrectが完全に含むかどうかを判断する
     * @param rect この領域に自分自身が含まれるかをチェックする領域
     * @return 自分がこの領域に完全に含まれる場合にtrue、
     * 		そうでなければfalse
     */
    public boolean isContainedIn(Rectangle rect) {
        Rectangle bounds = getBounds();
        // Both the top-left and bottom-right pixels must lie inside rect. The minus one is needed
        // because Rectangle.contains excludes the far edges, e.g. bounds (10,10,5,5) test (10,10)
        // and (14,14).
        return rect.contains(bounds.x, bounds.y)
                && rect.contains(bounds.x + bounds.width - 1, bounds.y
                        + bounds.height - 1);
    }

    /**
     * この要素が含有する座標XY値の矩形領域を返す
     * @return この要素の用いているXY座標平面の矩形領域
     */
    public abstract Rectangle getBounds();

    /**
     * ドロップ可能な領域や、選択矩形などの判定で重要な領域として主に外部から
     * 扱われる境界領域を取得する。
     * @return 関係情報、ドロップ領域など他要素とのやりとりのあるオプションも
     * 		含めた現在の矩形領域
     */
    public abstract Rectangle getBoundsWithOptions();

    /**
     * 自分を変更する操作があった場合、実際にこの要素に反映される部分の
     * 領域。基本的にはgetBounds()の結果に近いものになるが、selectionライン
     * や折りたたみ機能などのGUI的な補助部分は含めないようにすること
     * @return この要素の実際に表示される座標平面の矩形領域
     */
    public Rectangle getValidateArea() {
        // サブクラス側で上書きされない場合、デフォルトの実装を用いる
        return getBounds();
    }

    /**
     * この要素が持つフォントを取得する
     * @return このオブジェクトが持つフォント
     */
    public Font getFont() {
        return Resource.getInstance().getFont(getElementKeyName());
    }

    /**
     * この要素を強調して描画する
     * @param g 描画に用いるグラフィックス
     * @param addthickness 加算する線の太さ
     */
    public abstract void drawHighlight(Graphics g, int addthickness);

    /**
     * BinaryPathオプションがある場合の描画処理
     * @param g 描画するグラフィックスオブジェクト
     * @param addthickness 加算する線の太さ
     * @param binpath Path情報
     */
    public void drawHighlight(Graphics g, int addthickness, BinaryPath binpath) {
        // Subclasses that ignore the path draw the same highlight as the two-argument form.
        drawHighlight(g, addthickness);
    }

    /**
     * このオブジェクトの外観を表す外周矩形を描画する
     * @param g 描画に用いるGraphicsオブジェクト
     */
    public abstract void drawOutline(Graphics g);

    /**
     * この要素が持つ座標XY値の平面パラメータを平行移動させる
     * @param dx X軸の方向に加算する量
     * @param dy Y軸の方向に加算する量
     */
    public abstract void translate(int dx, int dy);

    /**
     * この要素を自身の色や形等を反映して描画する
     * @param g 描画に用いるグラフィックス
     */
    public void draw(Graphics g) {
        drawImpl(g);
    }

    /**
     * この要素を自身の色や形等を反映して描画する
     * @param g 描画に用いるグラフィックス
     */
    protected abstract void drawImpl(Graphics g);

    /**
     * この要素が関連を持つ要素のIteratorを返す
     * @return 自分が関連を持つRelationshipElementの
     * 			Iteratorオブジェクト
     */
    public Iterator<RelationshipElement> getRelatedElements() {
        return relationshipList.iterator();
    }

    /**
     * この要素が関連を持つ要素の数を返す
     * @return 自分が関連を持つ要素の数
     */
    public int countRelatedElements() {
        return relationshipList.size();
    }

    /**
     * このTreeElementオブジェクトが属する部分の一部を端点として作り出す。
     * @param point ハンドル操作時のポイント座標
     * @return 自らがもとに生成されたPathEnd要素
     */
    protected abstract PathEnd createPathEnd(Point point);

    /**
     * 表示優先度を取得する
     * @return 表示優先度
     */
    protected abstract int getListPriority();

    /**
     * 自分にかかわるRelationshipElementを指定する。
     * @param relationship 新しく自分に関連付けられたRelationshipElement
     */
    protected synchronized void addRelationship(RelationshipElement relationship) {
        relationshipList.add(relationship);
    }

    /**
     * 指定されたRelationshipElementを関連付けリストから削除する
     * @param relationship 削除するRelationshipElement
     */
    protected synchronized void removeRelationship(
            RelationshipElement relationship) {
        relationshipList.remove(relationship);
    }

    /**
     * この要素がAssociationRelationshipの開始端点を受け付ける場合に
     * trueを返す。
     * @return この要素がAssociationRelationshipの始点に指定できる
     * 場合にはtrue
     */
    public boolean acceptsAssociationTarget() {
        // デフォルト実装ではfalseを返す
        return false;
    }

    /**
     * elementが名前を変えたりリサイズをしたりした場合に呼び出される
     */
    protected synchronized void notifyReshaped() {
        // 各リレーションに変形を通知する
        Iterator<RelationshipElement> iter = relationshipList.iterator();
        for (; iter.hasNext();) {
            RelationshipElement rel = iter.next();
            // Runs while holding this element's lock, so a relationship that calls back into this
            // element's add or remove methods from another thread will wait. Adding or removing
            // here, on the same thread, would break the iterator.
            rel.connectedElementReshaped(this);
        }
    }

    /**
     * elementがViewから削除された場合に呼び出される
     */
    protected synchronized void removed() {
        // すべてのリレーションに削除を通知する
        Iterator<RelationshipElement> iter = relationshipList.iterator();
        for (; iter.hasNext();) {
            RelationshipElement rel = iter.next();
            rel.connectedElementRemoved(this);
        }
    }

    /**
     * 当オブジェクトのCloneを作成する
     * @return 自身のクローンオブジェクト
     * @param dummy ダミーパラメータ
     */
    protected synchronized TreeElement clone(Hashtable dummy) {
        try {
            final TreeElement clone;
            // The shallow copy shares colours and the owner container with the original, but gets
            // its own empty relationship list, so relationships are never carried over to the
            // clone.
            clone = (TreeElement) super.clone();
            // 関連リストは共有せず空にする
            clone.relationshipList = new ArrayList<RelationshipElement>();
            // The ID is copied unchanged, so the clone and the original report the same ID until
            // setElementID is called.
            clone.elementID_ = elementID_;

            return clone;

        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * このオブジェクトを含むコンテナを取得する
     * @return 競合して領域を使用する可能性のあるContainerオブジェクト
     */
    public TreeElementContainer getContainer() {
        return owner_;
    }

    /**
     * このオブジェクトを含むコンテナを変更する
     * @param container 占有領域が競合する可能性のあるContainerオブジェクト
     */
    public void setContainer(TreeElementContainer container) {
        owner_ = container;
    }

    /**
     * このオブジェクトの後始末処理。関連する要素に削除を通知する。
     */
    public void removeFromView() {
        removed();
    }

    /**
     * このオブジェクトにIDを割り振る
     * @param id 新しくIDとして指定する値
     */
    public void setElementID(int id) {
        elementID_ = id;
    }

    /**
     * このオブジェクトのIDを取得する
     * @return オブジェクトを一意に特定するためにビューが管理しているID.
     * IDをもたない場合は-1
     */
    public int getElementID() {
        return elementID_;
    }

    /**
     * このオブジェクトの前景色を変更する
     * @param newcol 新しく指定する前景色
     */
    public void setForegroundColor(Color newcol) {
        // The container must be set before calling this; the repaint uses owner_ with no null
        // check.
        setForegroundColorImpl(newcol);

        Rectangle validateBounds = getBounds();
        // 変更した領域を再描画する
        owner_.repaint(validateBounds);
    }

    /**
     * このオブジェクトの前景色を変更する
     * @param newcol 新しく指定する前景色
     */
    public synchronized void setForegroundColorImpl(Color newcol) {
        // The alpha is dropped, so the foreground is always opaque. The background setter below
        // keeps alpha.
        this.foregroundColor_ = new Color(newcol.getRed(), newcol.getGreen(),
                newcol.getBlue());
    }

    /**
     * このオブジェクトの前景色を取得する
     * @return 前景色
     */
    public Color getForegroundColor() {
        return foregroundColor_;
    }

    /**
     * このオブジェクトの背景色を取得する
     * @return 背景色
     */
    public Color getBackgroundColor() {
        return bgColor_;
    }

    /**
     * このオブジェクトの背景色を変更する
     * @param newcol 新しく指定する背景色
     */
    public void setBackgroundColor(Color newcol) {
        setBackgroundColorImpl(newcol);

        // Repaints only the current bounds of the element, after the colour has already been
        // changed.
        Rectangle validateBounds = getBounds();
        // 変更した領域を再描画する
        owner_.repaint(validateBounds);
    }

    /**
     * このオブジェクトの背景色を変更する
     * @param newcol 新しく指定する背景色
     */
    public synchronized void setBackgroundColorImpl(Color newcol) {
        this.bgColor_ = new Color(newcol.getRed(), newcol.getGreen(),
                newcol.getBlue(), newcol.getAlpha());
    }

    /**
     * このオブジェクトの線の太さを取得する
     * @return 線の太さ
     */
    public int getLineThickness() {
        return lineThickness;
    }

    /**
     * このオブジェクトの線の太さを設定する
     * @param newLineThickness 新しく設定する線の太さ
     */
    public void setLineThickness(int newLineThickness) {
        setLineThicknessImpl(newLineThickness);

        // Thickness can change the drawn area, but the repaint uses getBounds taken after the
        // change.
        Rectangle validateBounds = getBounds();
        // 変更した領域を再描画する
        owner_.repaint(validateBounds);
    }

    /**
     * このオブジェクトの線の太さを設定する
     * @param lineThickness_ 新しく設定する線の太さ
     */
    public synchronized void setLineThicknessImpl(int lineThickness_) {
        if (lineThickness_ > 0) {
            lineThickness = lineThickness_;
        } else {
            // Zero and negative values become 1, so the thickness is always at least 1.
            lineThickness = 1;
        }
    }

    /**
     * パスネームを取得する
     * @return パスネーム
     */
    public String getPathName() {
        return getElementName();
    }

    /**
     * クラスで共通して呼び出すGraphics設定メソッド。
     * @param g 描画に用いるGraphics
     * @param addthick プラス部分の線の太さ
     * @return 設定しなおした後のGraphics
     */
    protected Graphics beforeDraw(Graphics g, float addthick) {
        return beforeDraw(g, addthick, new BasicStroke(addthick,
                BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    }

    /**
     * クラスで共通して呼び出すGraphics設定メソッド。
     * @param g 描画に用いるGraphics
     * @param addthick プラス部分の線の太さ
     * @param bstroke Graphics2Dに設定するStroke
     * @return 設定しなおした後のGraphics
     */
    protected Graphics beforeDraw(Graphics g, float addthick, Stroke bstroke) {
        // Color and Stroke are saved in fields, not on the stack, so every beforeDraw must be
        // matched by afterDraw on this element before the next beforeDraw; nesting on one element
        // overwrites what was saved.
        oldColor_ = g.getColor();
        // アンチエイリアスをかける
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // 線の種類を設定する
        if (g instanceof Graphics2D) {
            oldStroke_ = ((Graphics2D) g).getStroke();
            ((Graphics2D) g).setStroke(bstroke);
        }
        return g;
    }

    /**
     * クラスで共通して呼び出すGraphics解除メソッド。
     * @param g 描画に用いたGraphics
     * @return 設定解除後のGraphics
     */
    protected Graphics afterDraw(Graphics g) {
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).setStroke(oldStroke_);
        }
        // Only the colour and stroke are restored; the antialiasing hint set in beforeDraw stays
        // on the Graphics.
        g.setColor(oldColor_);
        return g;
    }

    /**
     * このTreeElementのXML型式のテキスト表現を作る
     * @return XML型式の文字列
     */
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }
}
