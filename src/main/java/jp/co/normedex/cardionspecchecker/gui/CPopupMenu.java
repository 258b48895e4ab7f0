/*
 * A JPopupMenu that implements CMenuItemContainer, so FrameMenuBar's item builder can fill it.
 */
package jp.co.normedex.cardionspecchecker.gui;

import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class CPopupMenu extends JPopupMenu implements CMenuItemContainer {
	public CPopupMenu(String label) {
		super(label);
	}
}
