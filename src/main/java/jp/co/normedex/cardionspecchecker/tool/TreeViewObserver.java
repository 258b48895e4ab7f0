/*
 * Single-method callback, changeTreeView, for code that must react when the tree view changes.
 */
package jp.co.normedex.cardionspecchecker.tool;

public interface TreeViewObserver {
	
	public void changeTreeView();

}
