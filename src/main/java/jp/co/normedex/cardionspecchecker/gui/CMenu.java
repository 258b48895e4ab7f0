/*
 * A JMenu that also implements CMenuItemContainer, so FrameMenuBar can fill menus and popups
 * through one routine.
 */
package jp.co.normedex.cardionspecchecker.gui;

import javax.swing.JMenu;

@SuppressWarnings("serial")
public class CMenu extends JMenu implements CMenuItemContainer {
	public CMenu(String label) {
		super(label);
	}
	
	public CMenu(String label, boolean tearoff) {
		super(label, tearoff);
	}
}
