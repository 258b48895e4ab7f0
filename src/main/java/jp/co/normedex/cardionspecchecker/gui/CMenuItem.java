/*
 * Menu item that mirrors either a CAction or a fixed label, and shows its description in the main
 * frame's status bar while armed. The action constructor registers the action as the item's
 * listener. It also adds a property listener that copies later name, enabled, icon and description
 * changes onto the item. Mouse modifiers captured in processMouseEvent are put back into the event
 * in fireActionPerformed.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;

@SuppressWarnings("serial")
public class CMenuItem extends JMenuItem {
	private String description;
    private transient int eventModifiers;
		
	/**
	 * Copies the action's current state once; later changes arrive through ActionChangedListener.
	 */
	public CMenuItem(CAction action) {
		super(action.getName(),action.getSmallIcon());
		setFont(Resource.getInstance().getMenuItemFont());
		      
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setVerticalTextPosition(SwingConstants.CENTER);
		
		
	    setEnabled(action.isEnabled());
	
	    if (action.getKeyStroke() != null)
	      setAccelerator(action.getKeyStroke());
	
	    description = action.getShortDescription();
	
	    addActionListener(action);
	    action.addPropertyChangeListener( createActionChangeListener() );
	    
	}
	
	public CMenuItem(String text, String description) {
		this(text, description, null);
	}

	public CMenuItem(String text, String description, KeyStroke ks) {
		this(text, description, ks, true);
	}

	/**
	 * Items built from text get no action listener here.
	 */
	public CMenuItem(String text, String description, KeyStroke ks, boolean enabled) {
		super(text);
		
		setFont(Resource.getInstance().getMenuItemFont());
		
		if (ks != null)
			setAccelerator(ks);
			
		setEnabled(enabled);
	   	this.description = description;
	}

	
	/**
	 * Status text changes only for enabled items and only on a real change of armed state, so
	 * repeated arming does not rewrite it; disarming clears it. The armed state itself is always
	 * passed on to JMenuItem.
	 */
	public void setArmed(boolean b) {
		if (description != null) {
			if (isEnabled() && isArmed() != b) {
				MainFrame frame = DocCheckerServerManager.getMainFrame();
				if (frame != null) {
					if (b)
						frame.setStatus(description);
            		else
            			frame.clearStatus();
            	}
   			}
        }
        super.setArmed(b);
    }
     /**
       * When processing a mouse event, the event is saved so that it can
       * be used when fireActionPerformed() is called.  This preserves the
       * information about any modifner keys that the user was holding
       * while releasing the mouse.  The event is then passed along to
       * the default behavior: JMenuItem's processMouseEvent().
       */
     public void processMouseEvent(MouseEvent event, MenuElement[] path,
                                   MenuSelectionManager manager) {
    	 // The modifiers of the latest mouse event are kept for the later fireActionPerformed.
    	 eventModifiers = event.getModifiers();
    	 super.processMouseEvent(event, path, manager);
     }

     /**
       * When firing the action event, this method establishes the
       * correct modifier keys.
       */
     protected synchronized void fireActionPerformed(ActionEvent event) {
    	 
    	 DocCheckerServerManager.getMainFrame();
         
         // The event is rebuilt with the stored mouse modifiers in place of the ones Swing
         // supplied. For keyboard activation the value is whatever the last mouse event left, or 0
         // before any mouse event.
         ActionEvent e = new ActionEvent(event.getSource(),
                                           event.getID(),
                                           event.getActionCommand(),
                                           eventModifiers);
         super.fireActionPerformed(e);
     }

	protected PropertyChangeListener createActionChangeListener() {
		return new ActionChangedListener();
	}
	
	private class ActionChangedListener implements PropertyChangeListener {
		ActionChangedListener() {
		
		}

		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			// These names match the property keys that Swing Actions fire for name, enabled, small
			// icon and short description.
			if (e.getPropertyName().equals("Name") ) {
                String text = (String) e.getNewValue();
                setText(text);
            }
			else if (propertyName.equals("enabled") ) {
				Boolean enabledState = (Boolean) e.getNewValue();
				setEnabled(enabledState.booleanValue());
			}
            else if (e.getPropertyName().equals("SmallIcon") ) {
                Icon icon = (Icon) e.getNewValue();
                setIcon(icon);
		  		// Needed because a new icon can change the item's size, so the menu must lay out
		  		// and paint again.
		  		invalidate();
		 		repaint();
            }
			else if (e.getPropertyName().equals("ShortDescription") ) {
				// Only stored: setArmed shows the new text the next time the item is armed.
				description = (String)e.getNewValue();	
				
			}
			

		}
	}
}
