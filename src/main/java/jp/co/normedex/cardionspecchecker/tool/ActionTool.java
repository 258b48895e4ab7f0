/*
 * Supplies the GUI's actions: clearing check results, clearing results and resetting the
 * dictionary database, checking a document, saving the last check as CSV, and opening the about
 * dialog or the help file. Each action reaches the main frame through DocCheckerServerManager when
 * it is performed. The check action configures the shared DocumentChecker, runs it on a new thread
 * and, once it returns, calls update on the "saveCsv" action. That action enables itself only when
 * the checker is idle and holds a result, and it then writes that same result, so both actions
 * depend on the one DocumentChecker instance.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.AboutAppDialog;
import jp.co.normedex.cardionspecchecker.gui.CAction;
import jp.co.normedex.cardionspecchecker.gui.CFileChooserDialog;
import jp.co.normedex.cardionspecchecker.gui.MainFrame;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.io.db.DictionaryReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.util.BrowserKicker;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class ActionTool {

	public ActionTool() {
	}

	/**
	 * Creates fresh action objects on each call, so any state they hold, such as the save action's
	 * enabled flag, starts over; they are merged with FileActionTool's actions by
	 * CAction.augmentList.
	 */
	public static CAction[] getActions() {
		final CAction[] pActions = new CAction[] {
				new ClearCheckResultAction(), 
				new ResetDBAction(),
				new CheckDocumentAction(), 
				new ShowVersionAction(),
				new ShowHelpAction(),
				new SaveCSVAction()
		};
		CAction[] actions = CAction.augmentList(pActions, FileActionTool.getActions());
		return actions;
	}

	public Resource getResource() {
		return Resource.getInstance();
	}

	static class ClearCheckResultAction extends CAction {

		ClearCheckResultAction() {
			super(Resource.getInstance(), "clearResult");
		}

		@Override
		protected void actionPerformedImpl(ActionEvent e) {
			MainFrame frame = DocCheckerServerManager.getMainFrame();
			String msg = Resource.getInstance().getMessage("servsp.clearAllResult");
			boolean res = MessageDialog.confirm(frame, msg);
			// Declining the confirmation leaves the results untouched.
			if (!res) {
				return;
			}
			frame.getMainPanel().clearCheckResult();
		}
	}

	static class ResetDBAction extends CAction {

		ResetDBAction() {
			super(Resource.getInstance(), "resetDB");
		}

		@Override
		protected void actionPerformedImpl(ActionEvent e) {
			String msg = Resource.getInstance().getMessage("servsp.clearAllData");
			MainFrame frame = DocCheckerServerManager.getMainFrame();
			boolean res = MessageDialog.confirm(frame, msg);
			if (!res) {
				return;
			}
			// Results are cleared as soon as the user confirms, before the database is touched, so
			// they stay cleared even when connecting or resetting fails below.
			frame.getMainPanel().clearCheckResult();
			DictionaryReaderWriter writer = new DictionaryReaderWriter();
			try {
				writer.setParameters(DocCheckerServerManager.getDBParameters());
				PostgreSQLConnector connector = new PostgreSQLConnector();
				writer.connect(connector);
				writer.reset();
			}
			catch (Exception de) {
				// Connection and reset failures are only logged through DebugLog; the action does
				// not rethrow them.
				StringBuilder msgbuilder = new StringBuilder();
				msgbuilder.append("DBへの接続に失敗しました．");
				msgbuilder.append(System.getProperty("line.separator"));
				msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
				DebugLog.println(msgbuilder.toString(), true);
			}
			finally {
				// Disconnect runs whether or not the reset succeeded; its own failure is logged
				// separately so it does not hide the earlier one.
				try {
					writer.disconnect();
				}
				catch (Exception ce) {
					DebugLog.println(Resource.getInstance().getMessage("exceptionMsg", ce.getMessage()), true);
				}
			}
		}
	}

	static class CheckDocumentAction extends CAction {

		CheckDocumentAction() {
			this("checkDocumentAgain");
		}

		/**
		 * Lets the same behavior run under a resource key other than "checkDocumentAgain".
		 */
		CheckDocumentAction(String key) {
			super(Resource.getInstance(), key);
		}

		/** The document checked without asking; null makes the user pick one. */
		File getTargetFile(MainFrame mainFrame) {
			return mainFrame.getTargetFile();
		}

		/** The documents the chooser offers. */
		FileNameExtensionFilter getFileFilter() {
			return new FileNameExtensionFilter(Resource.getInstance().getLabel("extensionTXT"), "txt");
		}

		@Override
		protected void actionPerformedImpl(ActionEvent e) {

			final MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
			File targetFile = getTargetFile(mainFrame);

			File selectedFile = null;
			// The remembered target is reused only while it still exists; a null or missing target
			// falls through to the chooser.
			if (targetFile != null) {
				selectedFile = targetFile;
				if (!FileUtility.exists(selectedFile)) {
					selectedFile = null;
				}
			}
			if (selectedFile == null) {
				Resource res = Resource.getInstance();
				JFileChooser chooser = new JFileChooser();

				String title = res.getLabel("titleSelectBaseDocument");
				chooser.setDialogTitle(title);
				chooser.setMultiSelectionEnabled(false);
				FileNameExtensionFilter filter = getFileFilter();
				// Drops filters added earlier, leaving the accept-all one, before the document
				// filter is added and selected.
				chooser.resetChoosableFileFilters();
				chooser.setFileFilter(filter);

				int userResult = chooser.showOpenDialog(mainFrame);
				// Cancel or an error ends the action without checking anything.
				if (userResult != JFileChooser.APPROVE_OPTION) {
					return;
				}
				selectedFile = chooser.getSelectedFile();
			}
			if (selectedFile == null) {
				return;
			}

			// The checker is one shared instance, so mode, items, limits and file are all set here
			// before the thread starts and reads them.
			final DocumentChecker checker = DocumentChecker.getInstance();
			checker.setMode(DocumentChecker.FULLMODE);
			checker.setCheckItem(DocCheckerServerManager.getDefaultCheckItems());
			checker.setCheckParameters(DocCheckerServerManager.getCurrentModeCheckLimits());
			checker.setTargetFile("dmy", selectedFile);

			// The check runs on its own thread so the Swing event thread is not blocked; when it
			// ends, the CSV save action looks at its result.
			Thread t = new Thread(new Runnable() {
				public void run() {
					checker.run();
					((CheckDocumentObserver) mainFrame.getAction("saveCsv")).update();
				}
			});
			t.start();

			// Reference comparison: equal only when the remembered target was used, so the frame's
			// target and title change only after a new file was picked.
			if (selectedFile != targetFile) {
				mainFrame.setTargetFile(selectedFile);
				mainFrame.updateTitle();
			}
		}

	}

	/**
	 * Saves the result of the console's check as CSV, as the CUI writes it. It starts disabled;
	 * update enables it once that check has ended with a result.
	 */
	private static class SaveCSVAction extends CAction implements CheckDocumentObserver {
		private static final long serialVersionUID = 1L;

		public SaveCSVAction() {
			super(Resource.getInstance(), "saveCsv");
			this.setEnabled(false);
		}

		@Override
		public void actionPerformedImpl(ActionEvent e) {
			Resource.getInstance();
			final CFileChooserDialog fchooser = DocCheckerServerManager.getExportFileChooser();
			// Starts in the last export directory, which is remembered below as the parent of each
			// chosen file.
			if (DocCheckerServerManager.getExportDirectory() != null) {
				fchooser.setDirectory(DocCheckerServerManager.getExportDirectory());
			}
			fchooser.setFileExtension("csv");
			fchooser.setInitialFileName("result.csv");
			fchooser.useAutoChoiceAWTSwing(DocCheckerServerManager.getMainFrame());
			fchooser.setCenterOnScreen(false);
			if (!fchooser.showDialog()) {
				return;
			}
			final File selectedFile = fchooser.getFile();
			if (selectedFile == null) {
				return;
			}
			DocCheckerServerManager.setExportDirectory(selectedFile.getParentFile());
			// Writes whatever result the shared checker holds at this moment.
			DocCheckerServerManager.saveResult(selectedFile, DocumentChecker.getInstance().getResult());
		}

		@Override
		public void update() {
			DocumentChecker checker = DocumentChecker.getInstance();
			// Example: while a check runs, isActive is true and the action stays disabled; after
			// it ends with a non-null result, the action becomes enabled.
			setEnabled(!checker.isActive() && checker.getResult() != null);
		}
	}

	private static class ShowVersionAction extends CAction {

		ShowVersionAction() {
			super(Resource.getInstance(), "showVersion");
		}

		@Override
		protected void actionPerformedImpl(ActionEvent e) {
			MainFrame frame = DocCheckerServerManager.getMainFrame();
			// Without a main frame no dialog is shown.
			if (frame != null) {
				AboutAppDialog dlg = new AboutAppDialog(frame);
				dlg.setVisible(true);
			}
		}
	}

	private static class ShowHelpAction extends CAction {
		/**
		 * Static, so each constructed instance overwrites it with the resource's "helpFileName"
		 * entry or the default path.
		 */
		static String helpFilename;

		ShowHelpAction() {
			super(Resource.getInstance(), "showHelp");
			helpFilename = Resource.getInstance().getString("helpFileName");
			if (helpFilename == null) {
				helpFilename = "docs/help/UsersManual_ja.pdf";
			}
		}

		@Override
		protected void actionPerformedImpl(ActionEvent e) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("file:///");
			// The base directory comes from the "nirvana.home" property, or the working directory
			// when that is unset or empty; the canonical path is used, with the absolute path as
			// fallback if resolving fails.
			String nirvanahome = System.getProperty("nirvana.home");
			if ((nirvanahome == null) || (nirvanahome.equals(""))) {
				nirvanahome = ".";
			}
			File path = new File(nirvanahome);
			String nirhome = null;
			try {
				nirhome = path.getCanonicalPath();
			}
			catch (IOException ioe) {
				nirhome = path.getAbsolutePath();
			}
			nirhome = nirhome.replace('\\', '/');
			buffer.append(nirhome);
			buffer.append("/");
			buffer.append(helpFilename);
			BrowserKicker.openOuterLink(buffer.toString());
		}
	}
}
