/*
 * The add and separator methods shared by JMenu and JPopupMenu, so one routine can fill either.
 */
package jp.co.normedex.cardionspecchecker.gui;

import javax.swing.JMenuItem;

public interface CMenuItemContainer {
	public void addSeparator();
	public JMenuItem add(JMenuItem menuItem);
}
