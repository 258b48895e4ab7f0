package jp.co.normedex.cardionspecchecker.gui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;

/**
 * A {@link javax.swing.Action}.
 */
public abstract class CAction extends AbstractAction 
{
    /**
     * Keys under which the action keeps its resource key, key stroke, selected state and selected
     * icon.
     */
    public static final String KEY       = "Key";
    public static final String KEY_STROKE = "KeyStroke";
    public static final String SELECTED       = "Selected";
    public static final String SELECTED_ICON = "SelectedIcon";

    /**
     * Creates this action.
     *
     * @param resource resource to build this
     * @param key key to get properties
     */
    public CAction(Resource resource, String key) {
        putValue(KEY, key);
		
        String name = resource.getLabelText(key);
		
        // With no label text in the resources the key itself is shown as the name.
        if (name == null) {
            name = key;
        }
        putValue(NAME, name);
		
        String description = resource.getShortDescription(key);
        
        if (description != null) {
            putValue(SHORT_DESCRIPTION, description);
        }

        ImageIcon icon = resource.getImageIcon(key);

		if (icon != null) {
            putValue(SMALL_ICON, icon);
		}
		
		ImageIcon selicon = resource.getSelectedImageIcon(key);

		if (selicon != null) {
            putValue(SELECTED_ICON, selicon);
		}

        KeyStroke ks = resource.getKeyStroke(key);

        if (ks != null) {
            putValue(KEY_STROKE, ks);
        }
	}

    /**
     * Returns the text resource's key for this action. 
     *
     * @return the key
     */
    public final String getKey() {
		return (String)getValue(KEY);
    }

    public final String getName() {
		return (String)getValue(NAME);
    }

    public final void setName(String newName) {
		putValue(NAME, newName);
    }

    public String getBaseName() {
        return getName();
    }

    public final String getShortDescription() {
        return (String)getValue(SHORT_DESCRIPTION);
    }
	
    public final void setShortDescription(String text) {
        putValue(SHORT_DESCRIPTION, text);
    }

    public final KeyStroke getKeyStroke() {
        return (KeyStroke)getValue(KEY_STROKE);
    }
    
    public final Icon getSmallIcon() {
        return (Icon)getValue(SMALL_ICON);
    }

    public final Icon getSelectIcon() {
        return (Icon)getValue(SELECTED_ICON);
    }

    public final boolean isSelected() {
        Boolean b = (Boolean)getValue(SELECTED);
        return (b != null) ? b.booleanValue() : false;
    }

    public void setSelected(boolean b) {
        putValue(SELECTED, new Boolean(b));
    }
    
    public void update() {}
        
    /**
     * Augments the actions with alternatives and overrides.
     * The job of this method is to take the array of actions
     * that the component was designed to start with, and
     * augment them with alternatives and overrides that
     * its environment (perhaps the application) wants to
     * impose.
     * 
     * <p>This will take the UI's default actions and augment
     * those with actions that are designed to replace
     * some or all of the default actions with new options.
     * This is basically a two way merger of actions.  
     * All the UI's default actions are placed 
     * in a hash table with the key of the action serving as 
     * the key.  
     * Then all the replacement actions are placed in the 
     * hash table atop the defaults.  
     * The actions are then pulled from the hash table
     * place in an array and returned.
     *
     * @param uiDefaults the default actions used by the component.
     * @param replacements the actions used to perhaps replace
     *   some, or all, of the defaults.
     * @return the action array that combines both the default
     *   actions and the replacement actions.
     */
    public static final CAction[] augmentList(
		CAction[] uiDefaults, 
		CAction[] replacements) 
    {
        // Actions are merged by resource key: a replacement with the same key wins, and actions
        // without a key all share the empty-string slot, so only the last one survives. The
        // resulting order follows the hash table, not the input arrays.
        Hashtable h = new Hashtable();
        for (int i = 0; i < uiDefaults.length; i++) {            
            CAction a = uiDefaults[i];
            String value = (String) a.getValue(KEY);
            h.put((value != null) ? value : "", a);
        }
        for (int i = 0; i < replacements.length; i++) {            
            CAction a = replacements[i];
            String value = (String) a.getValue(KEY);
            h.put((value != null) ? value : "", a);
        }
	    
        CAction[] actions = new CAction[h.size()];
        int index = 0;
	    for(Enumeration e = h.elements(); e.hasMoreElements();) {
		    actions[index++] = (CAction)e.nextElement();
	    }
	    return actions;
    }
    
    /**
     * Returns a frame for event.
     *
     * @param event event
     *
     * @return the parent frame
     */
    public static JFrame getFrame(AWTEvent event) {
		if (event == null) return null;

		final Object source = event.getSource();
		if (!(source instanceof Component)) return null;

		// Swingでは Component には直接元のComponentへの参照が無いので、
		// メインフレームを返す
		return DocCheckerServerManager.getMainFrame();
    }

    /**
     * @see java.awt.event.ActionListener.actionPerformed
     */
    public final synchronized void actionPerformed(ActionEvent e) {
    	// The action is disabled while it runs; setEnabled calls made meanwhile are buffered and
    	// applied in the finally block, so a handler cannot re-enable it mid-run.
    	EnabledChecker.registerAndDisable(this);
        try {
        	actionPerformedWait(e);
        }
        finally {
        	EnabledChecker.updateAndDelete(this);
        }
    }

    /**
     * @see java.awt.event.ActionListener.actionPerformed
     */
    public final synchronized void actionPerformed(ActionEvent e, KeyEvent ke) {
    	EnabledChecker.registerAndDisable(this);
        try {
        	actionPerformedWait(e, ke);
        }
        finally {
        	EnabledChecker.updateAndDelete(this);
        }
    }

    /**
     * Takes ActionPerformed as Wait Cursor displayed.
     */
    protected void actionPerformedWait(ActionEvent e) {
		// The main frame shows the wait cursor while the handler runs, and the old cursor is
		// restored even if the handler throws.
		final JFrame frame = getFrame(e);
		Cursor cursor = null;
		if (frame != null) {
		    cursor = frame.getCursor();
		    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
		    actionPerformedImpl(e);
		}
		finally {
		    if (frame != null) {
				frame.setCursor(cursor);
		    }
		}
    }

    /**
     * Takes ActionPerformed as Wait Cursor displayed.
     */
    protected void actionPerformedWait(ActionEvent e, KeyEvent ke) {
		final JFrame frame = getFrame(e);
		Cursor cursor = null;
		if (frame != null) {
		    cursor = frame.getCursor();
		    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
		    actionPerformedImpl(e, ke);
		}
		finally {
		    if (frame != null) {
				frame.setCursor(cursor);
		    }
		}
    }
    
    protected abstract void actionPerformedImpl(ActionEvent e);
	
    /**
     * The key-event variant does nothing unless a subclass overrides it.
     */
    protected void actionPerformedImpl(ActionEvent e, KeyEvent ke) {}
	
    public synchronized void setEnabled(boolean enabled) {
    	EnabledChecker.setEnabled(this, enabled);
    }

    private void setEnabledImpl(boolean enabled) {
    	super.setEnabled(enabled);
    }
    
    private static class EnabledChecker {
    	private static Hashtable hash = new Hashtable();
    	
    	private CAction action;
    	private boolean enabled;
    	
    	static void registerAndDisable(CAction action) {
    		EnabledChecker checker = new EnabledChecker(action);
    		hash.put(action, checker);
    	}

        /**
         * Outside a run, the state is applied at once; during a run it is only recorded for later.
         */
        static void setEnabled(CAction action, boolean enabled) {
    		EnabledChecker checker = (EnabledChecker)hash.get(action);
    		if (checker == null) {
    			action.setEnabledImpl(enabled);
    		}
    		else {
    			checker.setEnabled(enabled);
    		}
    	}
    	
    	static void updateAndDelete(CAction action) {
    		EnabledChecker checker = (EnabledChecker)hash.get(action);
    		if (checker == null) {
    			// Reaching this means an update came without a matching register, which the paired
    			// try/finally never produces.
    			throw new InternalError("EnabledChecker.updateAndDelete(action)");
    		}
    		checker.updateToAction();
    		hash.remove(action);
    	}
    	
    	EnabledChecker(CAction action) {
    		this.action = action;
    		// The state is captured before disabling, so without a buffered setEnabled call the
    		// action returns to its prior state.
    		this.enabled = action.isEnabled();
    		action.setEnabledImpl(false);
    	}

    	synchronized void setEnabled(boolean enabled) {
    		this.enabled = enabled;
    	}
    	
    	synchronized void updateToAction() {
    		action.setEnabledImpl(enabled);
    	}
    }
}
