/*
 * Callback invoked after a document check ends, letting a component refresh.
 */
package jp.co.normedex.cardionspecchecker.tool;

/**
 * 文書の取得や解析のステータスに応じて，GUIコンポーネントの表示を更新するためのインターフェース。
 *
 */
public interface CheckDocumentObserver {
	void update();
}
