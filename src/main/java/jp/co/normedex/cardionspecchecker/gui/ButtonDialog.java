package jp.co.normedex.cardionspecchecker.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;

/**
 * Buttonを持つDialogのための共通ベースクラス。
 *
 * ボタンを持つダイアログを作成する場合にはこのクラスの実装を使用すること。
 */
@SuppressWarnings("rawtypes")
public abstract class ButtonDialog extends JDialog 
{
    /**
     * Button to respond for positive answer.
     */
	public static final int OK     	= 0;

	/**
     * Button to respond for positive answer.
     */
	public static final int YES 	= 1;

    /**
     * Button to respond for negative answer.
     */
	public static final int NO 		= 2;

	/**
     * Button to respond for neither positive answer nor negative answer.
     */
	public static final int CANCEL  = 3;

	/**
     * Button to applly.
     */
	public static final int APPLY   = 4;

	/**
     * Button to reset.
     */
	public static final int RESET  	= 5;
	
	/**
     * Button to close.
     */
	public static final int CLOSE  	= 6;

	/**
	 * Button to save.
	 */
	public static final int SAVE  	= 7;

	/**
	 * Button to print.
	 */
	public static final int PRINT  	= 8;

    /**
     * Button panel.
     */
    private final JPanel buttonPanel = new JPanel(
    	new FlowLayout() {
    		// オリジナルレイアウト処理（全ボタンを同じサイズで配置）
        	public Dimension preferredLayoutSize(Container target) {
        		// Every visible button gets the widest width and tallest height found, so the
        		// preferred width is count times (width + hgap) plus insets and two outer gaps;
        		// e.g. 3 buttons of max width 80 with hgap 5 give 3*85 + 10 = 265 plus insets.
        		int nmembers = target.getComponentCount();
        		int count = 0;
        		int width = 0;
        		int height = 0;
        		for (int i = 0; i < nmembers; i++) {
			    	final Component m = target.getComponent(i);
			    	if (m.isVisible()) {
			    		count++;
		        		final Dimension d = m.getPreferredSize();
		        		width = Math.max(width, d.width);
		        		height = Math.max(height, d.height);
					}
	        	}
	        	Insets insets = target.getInsets();
	        	int hgap = getHgap();
	        	int vgap = getVgap();
	        	return new Dimension(
	        		(count * (width+hgap)) + insets.left + insets.right + hgap * 2, 
	        		height + insets.top  + insets.bottom + vgap * 2);
			}
			// Same sizing rule as the preferred size, built from minimum sizes instead.
			public Dimension minimumLayoutSize(Container target) {
				final int nmembers = target.getComponentCount();
				int count = 0;
        		int width = 0;
        		int height = 0;
        		for (int i = 0; i < nmembers; i++) {
			    	final Component m = target.getComponent(i);
			    	if (m.isVisible()) {
			    		count++;
		        		final Dimension d = m.getMinimumSize();
		        		width = Math.max(width, d.width);
		        		height = Math.max(height, d.height);
					}
	        	}
	        	Insets insets = target.getInsets();
	        	int hgap = getHgap();
	        	int vgap = getVgap();
	        	return new Dimension (
	        		(count * (width+hgap)) + insets.left + insets.right + hgap * 2, 
	        		height + insets.top + insets.bottom + vgap * 2);
			}
			public void layoutContainer(Container target) {
				Insets insets   = target.getInsets();
				final int hgap  = getHgap();
				final int vgap  = getVgap();
				// Usable row width after both insets and one hgap on each side; this must match
				// the 2*hgap added in the size methods or the last button wraps.
				final int maxwidth = target.getSize().width - (insets.left + insets.right + hgap * 2);
				final int nmembers = target.getComponentCount();
				int x = 0;
				int y = insets.top + vgap;
				int rowh = 0;
				int start = 0;
				int width = 0;
				int height = 0;
				// First pass finds the common cell size; the second pass needs it before any row
				// can be measured.
				for (int i = 0; i < nmembers; i++) {
			    	final Component m = target.getComponent(i);
			    	if (m.isVisible()) {
			    		final Dimension d = m.getPreferredSize();
		        		width = Math.max(width, d.width);
		        		height = Math.max(height, d.height);
					}
	        	}
				for (int i = 0; i < nmembers; i++) {
					final Component m = target.getComponent(i);
        			if (m.isVisible()) {
        				m.setSize(width, height);
						// Wrap only when the row already holds a button, so a single button wider
						// than the row is still placed rather than looping into empty rows.
						if (x != 0 && x + width > maxwidth) {
							moveComponents(target, insets.left + hgap, y, maxwidth - x, rowh, start, i);
							x = width;
							y += vgap + rowh;
							rowh = height;
							start = i;
						}
						else {
							if (x > 0) {
								x += hgap;
							}
							x += width;
							rowh = Math.max(rowh, height);
						}
					}
				}
				// Flushes the last row, which the loop never moves itself.
				moveComponents(target, insets.left + hgap, y, maxwidth - x, rowh, start, nmembers);
			}
			private void moveComponents(Container target, int x, int y, int width, int height, int rowStart, int rowEnd) {
				// maxwidth - x is the row's spare space; CENTER shifts by half of it and RIGHT by
				// all of it.
				switch (getAlignment()) {
				case FlowLayout.LEFT    : break;
				case FlowLayout.CENTER  : x += width / 2; break;
				case FlowLayout.RIGHT   : x += width; break;
				}
				for (int i = rowStart; i < rowEnd; i++) {
					final Component m = target.getComponent(i);
					if (m.isVisible()) {
						final Dimension d = m.getSize();
						m.setLocation(x, y + (height-d.height)/2);
						x += getHgap() + d.width;
					}
				}
			}
        }
    );

    /**
     * The dialog's answer.
     */
	private int answer 		= -1;
	
	/**
	 * 初期化時に選択状態にするボタン
	 */
	private int initialBtn_ = -1;
	
	/**
	 * CAction table
	 */
	private Hashtable buttonActions = new Hashtable();

	/**
	 * 作成したボタン
	 */
	private HashMap<Integer, JButton> buttons_ = new HashMap<Integer, JButton>();

	/**
	 * Constructor
	 * @param parent owner frame
	 * @param title dialog title
	 * @param modal modal if true
	 * @param closeOperation 'close'時の動作
	 */
	protected ButtonDialog(Frame parent, String title, boolean modal, int closeOperation) {
		super(parent, title, modal);
		add(BorderLayout.SOUTH, buttonPanel);
		setDefaultCloseOperation(closeOperation);
		
		this.setResizable(false);
	}

	/**
	 * Constructor
	 * @param owner owner dialog
	 * @param title dialog title
	 * @param modal modal if true
	 * @param closeOperation 'close'時の動作
	 */
	protected ButtonDialog(Dialog owner, String title, boolean modal, int closeOperation) {
		super(owner, title, modal);
        add(BorderLayout.SOUTH, buttonPanel);
        setDefaultCloseOperation(closeOperation);
		
        this.setResizable(false);
	}

	/**
	 * ダイアログにボタンを追加
	 */
	public void addButton(int id) {
		CAction action = getAction(id);
		if (action == null) {
			throw new IllegalArgumentException("" + id);
		}
        JButton button = new JButton(action);
        buttons_.put(id, button);
		
        // On Mac each new button is inserted first, so the button order is reversed there compared
        // with other platforms.
        if (Global.isMac()) {
            buttonPanel.add(button, 0);
        }
        else {
        	buttonPanel.add(button);
        }
        
        // The first button added becomes the focused button unless selectInitialButton names
        // another.
        if (initialBtn_ < 0) {
        	initialBtn_ = id;
        }
	}
	
	/**
	 * 初期化時に選択状態にするボタンを指定
	 * @param id 初期作成ボタンのID
	 */
	public void selectInitialButton(int id) {
		this.initialBtn_ = id;
	}

	protected JButton getButton(int id) {
		return buttons_.get(id);
	}
	
    /**
     * Creates this component's native peer.
     */
    public void addNotify() {
        super.addNotify();

        // The dialog is centred on its owner and then clamped so it stays on screen; an owner with
        // a zero or negative size is treated as the full screen.
        Dimension screen = getToolkit().getScreenSize();
		Rectangle rect = getParent().getBounds();

		// 親フレームの範囲が不正な場合
		if (rect.width <= 0) {
			rect.width = screen.width;
			rect.x = 0;
		}
		if (rect.height <= 0) {
			rect.height   = screen.height;
			rect.y = 0;
		}
        Dimension dim = getPreferredSize();
		int y = rect.y + (rect.height - dim.height)/2;
		// Clamp bottom/right first, then top/left, so a dialog larger than the screen sticks to
		// the top-left corner.
		y = Math.min(y, screen.height - dim.height);
		y = Math.max(y, 0);    
		int x = rect.x + (rect.width - dim.width)/2;
		x = Math.min(x, screen.width - dim.width);
		x = Math.max(x, 0);
        this.setBounds(x, y, dim.width, dim.height);

        // Forces cursor to be at the appropriate button.
        validate();
        
        // Focus is requested only after validate, and only if the chosen id has a button; an id
        // without a button is ignored.
        if (getButton(initialBtn_) != null) {
        	getButton(initialBtn_).requestFocus();
        }
    }  

    /**
     * Returns the answer given by the user.
     * If no answer has been given, CANCEL is returned.
     * This method guarantees not return -1.
     *
     * @see #resetAnswer
     */
    public synchronized int getAnswer() {
        // Reading with no answer yet fixes the answer to CANCEL, so later setAnswer calls are
        // ignored until resetAnswer.
        if (answer < 0) {
            answer = CANCEL;
        }
		
        return answer;
    }

    /**
     * Resets the answer. This method should be called if the answer must be
     * guaranteed. 
     *
     * @see #getAnswer
     */
    public synchronized void resetAnswer() {
        answer = -1;
    }
	
	/**
	 * CloseAction から呼び出される。
	 */
	protected void close(int id) {
	    // The closing event is dispatched before the answer is stored, so window listeners run
	    // while getAnswer would still report no answer.
	    dispatchEvent(new WindowEvent(ButtonDialog.this,
		    WindowEvent.WINDOW_CLOSING));
	    setAnswer(id);
	}

	/**
	 * OKAction -> Apply処理用。
	 *
	 * @return true:成功/false:入力項目が不正
	 */
	protected boolean apply() { return true; }

	/**
	 * ﾘｾｯﾄ処理用。
	 *
	 */
	protected void reset() {}

	/**
	 * 保存処理用。
	 *
	 */
	protected void save() {}

	/**
	 * 印刷処理用。
	 *
	 */
	protected void print() {}

    /**
     * Shows or hides this component depending on the value of parameter 
     * <code>b</code>.
     *
     * @param b	if <code>true</code>, shows this component; 
     * 				otherwise, hides this component.
     */
    @SuppressWarnings("deprecation")
	public void setVisible(boolean b) {
        // Hiding clears the answer, so a value set by close() does not survive once the dialog is
        // hidden.
        if (!b) {
            resetAnswer(); // This method requires an explicit answer.
        }
        super.setVisible(b);
    }

    /**
     * Sets an answer.
     * 
     * @param ans answer
     */    
    private synchronized void setAnswer(int ans) {
        // Only the first answer counts; waiters on this monitor are woken just once.
        if (answer < 0) {
            answer = ans;
            notifyAll();
        }
    }

    /**
     * 指定のインデクスのアクションを取得する。
     * 
     * @param id アクションインデクス
     * @return 存在しない場合はnull
     */
    protected synchronized CAction getAction(int id) {
    	// Actions are created lazily and cached, so later calls for the same id return the same
    	// instance and registerAction can override a default.
    	Integer idVal = new Integer(id);
    	CAction action = (CAction)buttonActions.get(idVal);
    	if (action == null) {
			action = getDefaultAction(id);
			if (action != null) {
			    registerAction(id, action);
			}
    	}
    	return action;
    }
    
    /**
     * ボタンにバインドされるアクションを登録する。
     * 
     * @param id アクションインデクス
     * @param action 登録するアクション
     */
    protected synchronized void registerAction(int id, CAction action) {
    	Integer idVal = new Integer(id);
    	buttonActions.put(idVal, action);
    }

    /**
     * ボタンにバインドされるデフォルトのアクションを作成する。
     * 
     * @param id アクションインデクス
     * @return 存在しない場合はnull
     */
	protected CAction getDefaultAction(int id) {
		// Ids outside OK..PRINT return null, which makes addButton throw.
		CAction action = null;
		switch (id) {
		case OK:      action = new OKAction();      break;
		case YES:     action = new CloseAction("yes",    YES); break;
		case NO:      action = new CloseAction("no",     NO);  break;
		case CANCEL:  action = new CloseAction("cancel", CANCEL);  break;
		case APPLY:   action = new ApplyAction();   break;
		case RESET:   action = new ResetAction();   break;
		case CLOSE:   action = new CloseAction("close",  CLOSE);   break;
		case SAVE:    action = new SaveAction();     break;
		case PRINT:   action = new PrintAction();    break;
		}
		return action;
	}
   
    /**
     * Close.
     */
	protected class CloseAction extends CAction {        
	    private int id;
	
	    CloseAction(String key, int id) {
			super(Resource.getInstance(), key);
			this.id = id;
	    }
	
	    protected void actionPerformedImpl(ActionEvent e) {
		    close(id);
	    }
	}

    /**
     * OK.
     */
	protected class OKAction extends CloseAction {        
        OKAction() {
            super("ok", OK);
        }
        
        /**
         * A false from apply() keeps the dialog open with no answer set.
         */
        protected void actionPerformedImpl(ActionEvent e) {
        	if (apply()) {
        		super.actionPerformedImpl(e);
        	}
        }
    }

    /**
     * Apply.
     */
    protected class ApplyAction extends CAction 
    {        
        /**
         * Creates this action.
         */
        ApplyAction() {
            super(Resource.getInstance(), "apply");
        }
        
        /**
         * Applys values about which users are concerned.
         *
         * @param e the action event
         */
        protected void actionPerformedImpl(ActionEvent e) {
        	apply();
        }
    }

    /**
     * Reset.
     * 
     */
    protected class ResetAction extends CAction 
    {        
        /**
         * Creates this action.
         */
        ResetAction() {
			super(Resource.getInstance(), "reset");
        }
        
        /**
         * ﾘｾｯﾄ
         *
         * @param e the action event
         */
        protected void actionPerformedImpl(ActionEvent e) {
        	reset();
        }
    }

    /**
     * Save.
     * 
     */
    protected class SaveAction extends CAction 
    {        
        /**
         * Creates this action.
         */
        SaveAction() {
			super(Resource.getInstance(), "dlgSave");
        }
        
        /**
         * 保存
         *
         * @param e the action event
         */
        protected void actionPerformedImpl(ActionEvent e) {
        	save();
        }
    }

    /**
     * Print.
     * 
     */
    protected class PrintAction extends CAction 
    {        
        /**
         * Creates this action.
         */
        PrintAction() {
			super(Resource.getInstance(), "dlgPrint");
        }
        
        /**
         * 印刷
         *
         * @param e the action event
         */
        protected void actionPerformedImpl(ActionEvent e) {
        	print();
        }
    }

}
