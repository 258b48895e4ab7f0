/*
 * Single no-argument update callback; implementers decide what refreshing means.
 */
package jp.co.normedex.cardionspecchecker.tool;

/**
 * 原制文書に対する編集を検出するためのインターフェース。
 *
 */
public interface EditOriginalObserver {
	void update();
}
