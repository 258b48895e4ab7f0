/*
 * Shows the document-check server's status in a Swing panel: a label with the number of active
 * checkers, a reload button, and a five-column table of check results read from the PostgreSQL
 * database. setData refreshes the display: it reads the checker count from
 * DocCheckerServerManager, fetches result abstracts through CheckResultReaderWriter, empties the
 * table model and refills it one row per result. clearCheckResult deletes stored results and the
 * extracted and original files, passing along the ids of checkers that are still running, and then
 * calls setData. The nested action classes bind user actions to these methods; the two clearing
 * actions run only after a confirmation dialog. The nested table, model, renderer and editor
 * classes decide how rows look and how clicks on cells behave.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.db.CheckResultReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.DictionaryReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class ServerStatusPanel extends JPanel implements
	TableModelListener,
	ActionListener,
	ListSelectionListener
{
	private static final int TEXT_AREA_HEIGHT_MARGIN = 3;
	private static final boolean withMultiLine_ = false;
	private JTable serverStatusTbl_;
	private JScrollPane tblSpane_;
	private ServerStatusTableCellRenderer tblRender_;
	protected ArrayList<FormalInfoDictionary> formalDictionaries_;
	JLabel activeThreadLbl_;
	CButton reloadBtn_;
	CButton clearResultBtn_;
	CButton clearAllBtn_;
	/**
	 * Starts at zero, so the label built in initializeMainPanel shows 0 until the first setData
	 * call replaces it.
	 */
	int activeThreadNum_ = 0;

	public ServerStatusPanel()
	{
		initializeGUI();
		getFontMetrics(getFont());
	}
	
	protected void initializeGUI()
	{
		Resource res = Resource.getInstance();
		JPanel statusPanel = initializeStatusPanel();

 		setLayout(new BorderLayout());
		add(statusPanel, BorderLayout.CENTER);
	}
	
	private JPanel initializeStatusPanel()
	{
		JTabbedPane basepanel = new JTabbedPane();

		Resource res = Resource.getInstance();
		JPanel panel = new JPanel(new BorderLayout());

		JPanel statusPanel = initializeMainPanel();
		panel.add(statusPanel, BorderLayout.CENTER);
	
		return panel;
	}

	private JPanel initializeMainPanel()
	{
		Resource res = Resource.getInstance();
		JPanel panel = new JPanel(new BorderLayout());

		JPanel activepanel = new JPanel(new BorderLayout());
		// The same message key is used by setData, which rewrites this label's text after each
		// refresh.
		activeThreadLbl_ = new JLabel(res.getMessage("servsp.activenum", String.valueOf(activeThreadNum_)));
		activeThreadLbl_.setBorder(new EmptyBorder(1, 0, 1, 0));
		activepanel.add(activeThreadLbl_, BorderLayout.CENTER);
		reloadBtn_ = new CButton(new ReloadAction(this));
		activepanel.add(reloadBtn_, BorderLayout.EAST);
		activepanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
		activepanel.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		panel.add(activepanel, BorderLayout.NORTH);
		
		// Must run before the next lines because it creates tblSpane_, which is added to
		// mainTblPanel_ right after.
		initializeStatusEditTable();

		mainTblPanel_ = new JPanel(new BorderLayout());
		mainTblPanel_.add(tblSpane_, BorderLayout.CENTER);
		panel.add(mainTblPanel_, BorderLayout.CENTER);

		JPanel mainpanel = new JPanel(new BorderLayout());
		mainpanel.add(panel, BorderLayout.CENTER);
		mainpanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		mainpanel.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
		mainpanel.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		mainpanel.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

		return mainpanel;
	}

	private void initializeStatusEditTable()
	{
		// Matches the five columns that ServerStatusTableModel adds; the renderer loop below and
		// the editor both use this count.
		final int colnum = 5;
		ServerStatusTableModel ssmodel = new ServerStatusTableModel();
		ssmodel.addTableModelListener(this);
 		// One editor instance is shared by all five columns, so its settings apply to every cell.
 		ServerStatusColumnEditor feditor = new ServerStatusColumnEditor(this, colnum);
		// Every column index is listed as editable, so DictionaryTable starts an editor on
		// whichever cell gets selected.
		serverStatusTbl_ = new DictionaryTable(ssmodel, new int[] {0, 1, 2, 3, 4});

		serverStatusTbl_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		serverStatusTbl_.getColumnModel().getColumn(0).setCellEditor(feditor);
		serverStatusTbl_.getColumnModel().getColumn(1).setCellEditor(feditor);
		serverStatusTbl_.getColumnModel().getColumn(2).setCellEditor(feditor);
		serverStatusTbl_.getColumnModel().getColumn(3).setCellEditor(feditor);
		serverStatusTbl_.getColumnModel().getColumn(4).setCellEditor(feditor);

		serverStatusTbl_.setShowGrid(true);
		serverStatusTbl_.setGridColor(new Color(122, 138, 153));

		JTableHeader header = serverStatusTbl_.getTableHeader();
		header.setFont(serverStatusTbl_.getFont());
 		header.setBackground(new Color( 212, 212, 212 ));
		// With reordering turned off, view column indices always equal model indices, which the
		// renderer's per-column alignment depends on.
		header.setReorderingAllowed(false);
		DocCheckerTableHeaderRenderer threnderer = new DocCheckerTableHeaderRenderer();
		threnderer.setHorizontalAlignment(JLabel.CENTER);
		header.setDefaultRenderer(threnderer);

 		tblRender_ = new ServerStatusTableCellRenderer();
		for (int i = 0; i < colnum; i++)
		{
			serverStatusTbl_.getColumnModel().getColumn(i).setCellRenderer(tblRender_);
		}

		// Column 2 holds the progress value, so it gets a fixed 80-pixel preferred and maximum
		// width instead of stretching like the text columns.
		TableColumn progcolumn = serverStatusTbl_.getColumnModel().getColumn(2);
		progcolumn.setPreferredWidth(80);
		progcolumn.setMaxWidth(80);

		tblSpane_ = new JScrollPane(serverStatusTbl_);
	}

	public void setData()
	{
		int size1 = DocCheckerServerManager.countActiveChecker();
		// Halves the checker count and rounds up: 3 checkers give (3+1)/2 = 2, 4 give 2, 0 give 0.
		activeThreadNum_ = (size1 + 1) / 2;
		String msg = Resource.getInstance().getMessage("servsp.activenum", String.valueOf(activeThreadNum_));
		activeThreadLbl_.setText(msg);

		ArrayList<CheckResult> resultlist = null;
		CheckResultReaderWriter reader = new CheckResultReaderWriter();
		try
		{
			reader.setParameters(DocCheckerServerManager.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);

			resultlist = reader.getAbstracts("");

			reader.disconnect();
		}
		catch (Exception de)
		{
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("最新の検査結果リストをDBから取得できませんでした．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ArrayList<String[]> resdatalist = new ArrayList<String[]>();
		ServerStatusTableModel model = (ServerStatusTableModel)serverStatusTbl_.getModel();
		// The old rows are removed before the null check, so a failed read shows an empty table
		// rather than stale results.
		model.clear();
		// nothing to list when the results could not be read
		if (resultlist == null)
		{
			return;
		}
		// One array is refilled for every result; DefaultTableModel.addRow copies its elements
		// into a new row vector, so earlier rows keep their values.
		Object[] data = new Object[5];
		Iterator<CheckResult> resiter = resultlist.iterator();
		while (resiter.hasNext())
		{
			CheckResult nowres = resiter.next();
			data[0] = nowres.getClientFilePath();
			data[1] = nowres.getClientIP();
			// The progress column is always filled with the text 100 for each listed result.
			data[2] = "100";
			// Both dates are shown in the yyyy-MM-dd HH:mm:ss pattern of the formatter created
			// above.
			data[3] = formatter.format(nowres.getAcceptDate());
			data[4] = formatter.format(nowres.getExecuteDate());

			model.addRow(data);
		}
	}

	public void clearCheckResult()
	{
		ArrayList<String> excludeFileIds = new ArrayList<String>();
		ArrayList<String> excludeRequestIds = new ArrayList<String>();
		// If the manager returns no map, both exclusion lists stay empty and nothing is held back
		// from clearing.
		HashMap<String, DocumentChecker> checkers = DocCheckerServerManager.getCheckers();
		if (checkers != null)
		{
			Iterator<String> iter = checkers.keySet().iterator();
			while (iter.hasNext())
			{
				String nowkey = iter.next();
				DocumentChecker nowchecker = checkers.get(nowkey);
				// Only checkers that report themselves active contribute ids, so a finished
				// checker's results and files are cleared like any others.
				if (nowchecker.isActive())
				{
					excludeFileIds.add(nowchecker.getBaseFileId());
					excludeRequestIds.add(nowchecker.getRequestId());
				}
			}
		}

		CheckResultReaderWriter writer = new CheckResultReaderWriter();
		try
		{
			writer.setParameters(DocCheckerServerManager.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			writer.connect(connector);

			// The request ids and file ids of running checkers are passed so their data can be
			// left alone during the clear.
			writer.clear(excludeRequestIds, excludeFileIds, null);
		}
		catch (Exception de)
		{
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("検査結果のクリアに失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}
		finally
		{
			try
			{
				writer.disconnect();
			}
			catch (Exception ce)
			{
				DebugLog.println(Resource.getInstance().getMessage("exceptionMsg", ce.getMessage()), true);
			}
		}

		// The file deletion runs even when the database clear failed, because the catch above only
		// logs.
		File extdir = new File(Global.getInfoDir(), "extractfiles");
		// Both folders sit under Global.getInfoDir() and receive the same list of active file ids.
		FileUtility.deleteSubFiles(extdir, excludeFileIds);
		File orgdir = new File(Global.getInfoDir(), "originalfiles");
		FileUtility.deleteSubFiles(orgdir, excludeFileIds);

		// Reloads the table so it shows the state after clearing.
		setData();
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		int row = e.getLastRow();
		int column = e.getColumn();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
	}

	/**
	 * JTable whose selection change also opens an editor when the selected column is in its
	 * editable list.
	 */
	public class DictionaryTable extends JTable
	{
		int[] editableCols_;

		DictionaryTable(DocCheckerTableModel model, int[] editableCols)
		{
			super(model);
			// Copies the caller's array, so later changes to that array do not change which
			// columns edit on selection.
			editableCols_ = new int[editableCols.length];
			for (int i = 0; i < editableCols.length; i++)
			{
				editableCols_[i] = editableCols[i];
			}
		}

		/**
		 * Lets the normal selection happen first, then starts editing if the column is listed, and
		 * finally gives keyboard focus to any open editor so typing goes straight into it.
		 */
		public void changeSelection(int row, int col, boolean toggle, boolean extend)
		{
			super.changeSelection(row, col, toggle, extend);

			for (int i = 0; i < editableCols_.length; i++)
			{
				if (col == editableCols_[i])
				{
					editCellAt(row, col);

				}
			}
			// getEditorComponent returns null when no edit is in progress, which happens for
			// columns not in the list.
			Component editor = getEditorComponent();
			if (editor != null)
			{
				if (editor instanceof JComponent)
				{
					JComponent jcompo = (JComponent) editor;
					jcompo.requestFocusInWindow();
				}
			}
		}
	}

	JPanel mainTblPanel_;

	abstract class DocCheckerTableModel extends DefaultTableModel
	{
		public abstract void clear();
	}

	class ServerStatusTableModel extends DocCheckerTableModel
	{
		ServerStatusTableModel()
		{
			super();
			addColumn(Resource.getInstance().getLabel("servsp.targetfileColumn"));
			addColumn(Resource.getInstance().getLabel("servsp.clientColumn"));
			addColumn(Resource.getInstance().getLabel("servsp.progressColumn"));
			addColumn(Resource.getInstance().getLabel("servsp.acceptdateColumn"));
			addColumn(Resource.getInstance().getLabel("servsp.finishdateColumn"));
		}

		public void setValueAt(Object value, int row, int column)
		{
			super.setValueAt(value, row, column);
		}

		/**
		 * Both branches return true, so every cell in every row reports itself editable.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if (column == 5)
			{
				return true;
			}
			else
			{
				return true;
			}
		}

		/**
		 * Removes row 0 until none remain; each removal fires its own table event, and an empty
		 * model skips the loop.
		 */
		public void clear()
		{
			while (getRowCount() > 0)
			{
				removeRow(0);
			}
		}
	}

	class ServerStatusTableCellRenderer extends DefaultTableCellRenderer
	{
		public ServerStatusTableCellRenderer()
		{
		}

		/**
		 * Aligns each cell by column: progress to the right, client and both dates centred, the
		 * file path to the left, all with 5-pixel top and bottom and 3-pixel side padding.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			DefaultTableModel nowmodel = (DefaultTableModel)table.getModel();
			nowmodel.getValueAt(row, column);
			Component rescompo = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (rescompo instanceof JTextField)
			{
				if (column == 2)
				{
					((JTextField)rescompo).setHorizontalAlignment(JLabel.RIGHT);
				}
				else if (column == 1  || column == 3 || column == 4)
				{
					((JLabel)rescompo).setHorizontalAlignment(JLabel.CENTER);
				}
				else
				{
					((JTextField)rescompo).setHorizontalAlignment(JLabel.LEFT);
				}
				((JTextField)rescompo).setBorder(new EmptyBorder(5, 3, 5, 3));
			}
			
			// DefaultTableCellRenderer is itself a JLabel, so this branch is the one that sets
			// alignment and border for every cell.
			if (rescompo instanceof JLabel)
			{
				if (column == 2)
				{
					((JLabel)rescompo).setHorizontalAlignment(JLabel.RIGHT);
				}
				else if (column == 1  || column == 3 || column == 4)
				{
					((JLabel)rescompo).setHorizontalAlignment(JLabel.CENTER);
				}
				else
				{
					((JLabel)rescompo).setHorizontalAlignment(JLabel.LEFT);
				}
				((JLabel)rescompo).setBorder(new EmptyBorder(5, 3, 5, 3));
			}

			return rescompo;
		}

	}

	/**
	 * Text-field editor used on all five columns; a single click starts editing.
	 */
	class ServerStatusColumnEditor extends DefaultCellEditor
	{
		ServerStatusPanel basepanel_;
	    /**
	     * maxcol is stored in maxColnum_; the text field's border is replaced each time an edit
	     * starts.
	     */
	    public ServerStatusColumnEditor(ServerStatusPanel panel, int maxcol)
		{
			super(new JTextField());
			setClickCountToStart(1);
			basepanel_ = panel;
			maxColnum_ = maxcol;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			Component defcomponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);

			if (defcomponent instanceof JTextField)
			{
				((JTextField)defcomponent).setBorder(new EmptyBorder(2, 3, 2, 3));
			}
			return defcomponent;		
		}

		private int maxColnum_;
	}

	/**
	 * Action bound to the reload button; it only calls setData on the panel it was given.
	 */
	public class ReloadAction extends CAction
	{
		ServerStatusPanel panel_;

		ReloadAction(ServerStatusPanel panel)
		{
			super(Resource.getInstance(), "servsp.reload");
			panel_ = panel;
		}

		public void actionPerformedImpl(ActionEvent e)
		{
			panel_.setData();
		}
	}

	/**
	 * Clears check results after the user confirms; a declined dialog returns with nothing
	 * changed.
	 */
	public class ClearResultAction extends CAction
	{
		ServerStatusPanel panel_;

		ClearResultAction(ServerStatusPanel panel)
		{
			super(Resource.getInstance(), "servsp.clearResult");
			panel_ = panel;
		}

		public void actionPerformedImpl(ActionEvent e)
		{
			String msg = Resource.getInstance().getMessage("servsp.clearAllResult");
			boolean res = MessageDialog.confirm(DocCheckerServerManager.getMainFrame(), msg);
			if (!res)
			{
				return;
			}
			panel_.clearCheckResult();
		}
	}

	/**
	 * Clears check results and then resets the dictionary data in the database, only after the
	 * user confirms.
	 */
	public class ClearAllAction extends CAction
	{
		ServerStatusPanel panel_;

		ClearAllAction(ServerStatusPanel panel)
		{
			super(Resource.getInstance(), "servsp.clearAll");
			panel_ = panel;
		}

		public void actionPerformedImpl(ActionEvent e)
		{
			String msg = Resource.getInstance().getMessage("servsp.clearAllData");
			boolean res = MessageDialog.confirm(DocCheckerServerManager.getMainFrame(), msg);
			if (!res)
			{
				return;
			}
			// Results and files are cleared and the table reloaded before the dictionary reset is
			// tried; a failed reset does not undo that.
			panel_.clearCheckResult();

			DictionaryReaderWriter writer = new DictionaryReaderWriter();
			try
			{
				writer.setParameters(DocCheckerServerManager.getDBParameters());
				PostgreSQLConnector connector = new PostgreSQLConnector();
				writer.connect(connector);

				writer.reset();
			}
			catch (Exception de)
			{
				StringBuilder msgbuilder = new StringBuilder();
				msgbuilder.append("辞書データのクリアに失敗しました．");
				msgbuilder.append(System.getProperty("line.separator"));
				msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
				DebugLog.println(msgbuilder.toString(), true);
			}
			finally
			{
				// As in clearCheckResult, the disconnect runs in finally with its own catch, so a
				// disconnect failure is logged and not thrown.
				try
				{
					writer.disconnect();
				}
				catch (Exception ce)
				{
					DebugLog.println(Resource.getInstance().getMessage("exceptionMsg", ce.getMessage()), true);
				}
			}
		}
	}

	/**
	 * Single-click text-field editor that keeps a reference to a target table; the editor
	 * component it returns comes straight from DefaultCellEditor.
	 */
	class ButtonEditor extends DefaultCellEditor
	{
		JTable target_;

		public ButtonEditor(JTable target)
		{
			super(new JTextField());
			setClickCountToStart(1);
			target_ = target;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			DefaultTableModel dmodel = (DefaultTableModel)target_.getModel();
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);		
		}
	}

}
