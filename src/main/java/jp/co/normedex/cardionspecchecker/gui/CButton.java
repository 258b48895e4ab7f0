package jp.co.normedex.cardionspecchecker.gui;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;

import jp.co.normedex.cardionspecchecker.Resource;

/**
 * A <code>JButton</code> implementation that pulls attributes from 
 * an <code>Action</code>.
 */
public class CButton extends JButton 
{
    /**
     * Modifiers of the last input event processed by this button.
     */
    private transient int eventModifiers;

    /**
     * Constructs a button where properties are
     * taken from the <code>CAction</code> supplied.
     *
     * @param a an <code>CAction</code>
     */
    public CButton(CAction a) {
        this(a, false);
    }

    /**
     * Constructs a button where properties are
     * taken from the <code>CAction</code> supplied
     * and <code>hideActionText</code> is used 
     * to determine if the button text should be 
     * set from the <code>CAction</code>.
     *
     * @param a an <code>CAction</code>
     * @param hideActionText if true, the button text is 
     *   not set from the <code>CAction</code>
     */
    public CButton(CAction a, boolean hideActionText) {
        // The text is hidden only when an icon exists, so a button can never end up with neither
        // text nor icon.
        super((hideActionText && (a.getSmallIcon() != null)) ? 
            null : a.getBaseName(), a.getSmallIcon());
        setFont(Resource.getInstance().getMenuItemFont());
        setHorizontalTextPosition(JButton.RIGHT);
        setVerticalTextPosition(JButton.CENTER);
        setEnabled(a.isEnabled());
        addActionListener(a);
        
        if (hideActionText) { 
            setMargin(new Insets(0, 0, 0, 0));
        }
        // The listener keeps the enabled state, tooltip and icon in sync with the action; changes
        // to the name do not update the button text.
        a.addPropertyChangeListener(createActionChangeListener());

        String toolTipText = a.getShortDescription();
        if (toolTipText != null) {
            setToolTipText(toolTipText);
        }
    }

    /**
     * Constructs a button with a title and enabled state.
     *
     * @param title name of the button
     * @param enabled true to be enabled; false to be disabled
     */
    public CButton(String title, boolean enabled) {
        super(title);
        setFont(Resource.getInstance().getMenuItemFont());
        setEnabled(enabled);
    }
    
    /**
     * Constructs an enabled button with a title.
     *
     * @param title name of the button
     */
    public CButton(String title) {
    	this(title, true);
    }

    /**
     * This can be subclassed to provide a PropertyChangeListener
     * implementation to further modify the object as it changes with 
     * the action.
     */
    protected PropertyChangeListener createActionChangeListener() {
	    return new ActionChangedListener();
    }    

    private class ActionChangedListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		    String propertyName = e.getPropertyName();

		    // Changes of "Name" are ignored.
		    if (!e.getPropertyName().equals("Name")) {
	            if (propertyName.equals("enabled")) {
	                // Assumes the new value is a Boolean; a null value would throw here.
	                Boolean enabledState = (Boolean) e.getNewValue();
	                CButton.this.setEnabled(enabledState.booleanValue());
	    	    } else if (propertyName.equals("ShortDescription")) {
	        		CButton.this.setToolTipText((String)e.getNewValue());
	    	    } else if (e.getPropertyName().equals("SmallIcon")) {
	    			Icon icon = (Icon)e.getNewValue();
	    			CButton.this.setIcon(icon);
	    			CButton.this.invalidate();
	    			CButton.this.repaint();
	    		}
		    }
		}
	}
	
    /**
     * Processes events occurring on this button, remembering the modifiers
     * of input events.
     *
     * @param evt the event
     */
    protected synchronized void processEvent(AWTEvent evt) {
	    if (evt instanceof InputEvent) {
			// The modifiers of the latest input event are kept so fireActionPerformed can pass
			// them on to listeners.
			eventModifiers = ((InputEvent)evt).getModifiers();
	    }
	
	    super.processEvent(evt);
    }
    
    /**
     * Dispatches an event to let the toolkit
     * manage it.  Takes the event mask of the 
     * current event and stuffs it into the new 
     * dispatched event.  The event is also forwarded
     * to any listeners on the button.
     *
     * @param event the action event
     */
    protected synchronized void fireActionPerformed(ActionEvent event) {
        // The event is rebuilt with the remembered modifiers in place of the incoming ones,
        // keeping its source, id and command.
        ActionEvent e = new ActionEvent(event.getSource(), 
            event.getID(),
            event.getActionCommand(),
            eventModifiers);
        super.fireActionPerformed(e);
    }
}
