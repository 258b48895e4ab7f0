/*
 * Builds the main window's menus from Resource. Each menu key gives a label and a list of item
 * keys. Each item key becomes a CMenuItem bound to the MainFrame action of that name, or a nested
 * menu when its type is "menu". Menus and popups share one builder through CMenuItemContainer.
 * Actions are looked up while the menu is built, so they must be available from the frame before
 * the menus are created.
 */
package jp.co.normedex.cardionspecchecker.gui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;

public class FrameMenuBar extends JMenuBar {
	private static final long serialVersionUID = 501176243334242224L;
	
	private JMenu defaultFileMenu_, editMenu_, viewMenu_;
    private JMenu helpMenu_;

    
    private JMenu preferencesMenu_;
	
	
	private MainFrame frame_;
	
	FrameMenuBar(MainFrame mainFrame) {
		super();

		frame_ = mainFrame;

		add(defaultFileMenu_ = createMenu("file"));
		
		
		add(preferencesMenu_ = createMenu("preferences"));
		
		helpMenu_ = createMenu("help");
    	
		// JMenuBar.setHelpMenu throws an Error in Swing, so the help menu falls back to being
		// added as an ordinary last menu.
		try {
  	    	setHelpMenu(helpMenu_);
		} catch (Error e) {
			add(helpMenu_);
 	    }
}
 	
	
	public JMenu createMenu(String key) {
		Resource menures = Resource.getInstance();	
		
		CMenu menu = new CMenu(menures.getMenuLabel(key), false);
		
		String[] menuKeys = getMenuItems(key, menures);
		
		if (menuKeys == null || menuKeys.length == 0) {
			
			return menu;
		}
		addMenuItems(menu, menuKeys);
		
		return menu;
	}

	public JPopupMenu createPopupMenu(String key) {
		Resource menures = Resource.getInstance();	
		
		CPopupMenu menu = new CPopupMenu(menures.getMenuLabel(key));
		
		String[] menuKeys = getMenuItems(key, menures);
		if (menuKeys == null || menuKeys.length == 0)
			return menu;

		addMenuItems(menu, menuKeys);
		
		return menu;
	}

	/**
	 * A "-" key adds a separator, but runs of them collapse: ["open","-","-","quit"] yields open,
	 * one separator, quit. Only plain items reset the flag, so in "-", submenu, "-" the second
	 * separator is dropped. On macOS the setPreferences and showVersion entries are skipped. The
	 * method always returns true.
	 */
	private boolean addMenuItems(CMenuItemContainer menu, String[] menuKeys) {
		boolean makeSeparator = false;;
		
		for(int i = 0; i < menuKeys.length; i++) {
			if (menuKeys[i].equals("-")) {
				if (!makeSeparator) {
					menu.addSeparator();
					makeSeparator = true;
				}
			}
			else {
				
				if (Global.isMac() && (menuKeys[i].equals("setPreferences") ||menuKeys[i].equals("showVersion"))) {
					continue;
				}

				JMenuItem mi = null;
				
				String type = Resource.getInstance().getMenuItemType(menuKeys[i]);
				if (type != null && type.equals("menu")) {
					// A nested menu recurses through createMenu, using the item key as its menu
					// key.
					mi = createMenu(menuKeys[i]);
					if (mi != null)
						menu.add(mi);
				}
				else {
					
					mi = createMenuItem( menuKeys[i]);
					menu.add(mi);
					makeSeparator = false;
				}
			}
		}
		
		return true;
	}

	public CMenuItem createMenuItem( String cmd) {
		// update is called first so the new item copies the action's current state. An unknown
		// command becomes a disabled item labelled with the raw key and no status text.
		CAction a = frame_.getAction(cmd);
		
		CMenuItem mi;
		if (a != null) {
			a.update();
			mi = new CMenuItem(a);
		}
		else {
			mi = new CMenuItem(cmd, null, null, false);
		}
			
		return mi;
	}

	private String[] getMenuItems(String key, Resource resource) {

		return resource.getItems(key);
	}
}
