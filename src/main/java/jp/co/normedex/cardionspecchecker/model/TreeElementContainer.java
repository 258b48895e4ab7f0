package jp.co.normedex.cardionspecchecker.model;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * マインドマップの表示領域となるクラスの基本型。
 * ある独立した領域を表すこのクラスとしては以下の責任を持つ。
 * <li>TreeElementをリストとして保持する(getContent())</li>
 * <li>TreeElementと自身の各種領域に対するvalidate/repaint処理</li>
 */
public interface TreeElementContainer {
    /**********************************************************
     * インターフェイスメソッド群
     **********************************************************/
    /**
     * Container内に含まれるTreeElement群を取得する
     * @return TreeElementを格納したリスト
     */
    public ArrayList<TreeElement> getContent();

    /**
     * この領域の占有している矩形領域を取得する
     * @return この領域の占有している矩形領域
     */
    public Rectangle getBounds();

    /**
     * 領域の内容を検証し調整するためのコールバックメソッド。
     */
    public void validate();

    /**
     * 指定した矩形領域を再描画する
     * @param area 再描画する領域
     */
    public void repaint(Rectangle area);
}
