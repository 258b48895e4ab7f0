/*
 * Supplies the file-menu actions as nested CAction subclasses, and getActions returns five of them
 * together. The make, upload and download actions share state held by DocCheckerServerManager: its
 * import and export file choosers, the remembered import and export directories, and the path of
 * the predicate item definition file. The make action checks the chosen documents and starts the
 * PredicateItemMaker singleton on a new thread. Upload and download copy the definition file in or
 * out, and NewCheckAction reuses ActionTool.CheckDocumentAction with its own filter.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.CAction;
import jp.co.normedex.cardionspecchecker.gui.CFileChooserDialog;
import jp.co.normedex.cardionspecchecker.gui.MainFrame;
import jp.co.normedex.cardionspecchecker.gui.MessageDialog;
import jp.co.normedex.cardionspecchecker.io.PredicateArgumentStructureReader;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

/**
 * ファイル操作関連のTool。
 *
 */
public class FileActionTool {

	/**
	 * Builds a new array on every call, in menu order: new check, make, upload, download, exit.
	 * OpenAction, SaveAction and ReCheckAction are defined here but not returned.
	 */
	public static CAction[] getActions() {
		CAction[] defaultActions = new CAction[]{
				 new NewCheckAction("newCheckDocument")
				,new PredicateItemsMakeAction("makePredicateItems")
				,new UploadPredicateItemsAction("uploadPredicateItems")
				,new DownloadPredicateItemsAction("downloadPredicateItems")
				,new ExitAction()
		};
		return defaultActions;
	}

	/**
	 * Private, so the class serves only as a holder for getActions and the nested actions.
	 */
	private FileActionTool() {
		super();
	}

	static class OpenAction extends CAction {
		private static final long serialVersionUID = -3696673052857622882L;
		OpenAction(final String key) {
			super(Resource.getInstance(), key);
		}
		protected void actionPerformedImpl(final ActionEvent e) {
		}
	}

	static class PredicateItemsMakeAction extends CAction {

		private static final long serialVersionUID = -1L;

		PredicateItemsMakeAction(final String key) {
			super(Resource.getInstance(), key);
		}
		protected void actionPerformedImpl(final ActionEvent e) {

			// Refuses a second start while the shared maker still reports itself active, since the
			// code below would reconfigure that same instance.
			if(PredicateItemMaker.getInstance().isActive()){
				MessageDialog.showError(DocCheckerServerManager.getMainFrame(), Resource.getInstance().getMessage("workingPredicateItemsMaker"));
				return;
			}
			final Resource res = Resource.getInstance();
			final CFileChooserDialog fchooser = DocCheckerServerManager.getImportFileChooser();
			// The shared chooser is pointed at the last import folder only when one has been
			// stored; otherwise no folder is set here.
			if(DocCheckerServerManager.getImportDirectory() != null){
				fchooser.setDirectory(DocCheckerServerManager.getImportDirectory());
			}
			final String title = res.getLabel("titleSelectBaseDocument");
			fchooser.setTitle(title);
			fchooser.setFileExtension("txt");
			fchooser.addFileExtension("docx");
			fchooser.addFileExtension("xlsx");
			fchooser.addFileExtension("xlsm");
			fchooser.useAutoChoiceAWTSwing(DocCheckerServerManager.getMainFrame());
			fchooser.setCenterOnScreen(false);
			// Several documents can be picked at once, and all of them go to the maker as one
			// multi-file job.
			fchooser.setMultiSelectionEnabled(true);
			if (!fchooser.showDialog()) {
				return;
			}
			final File[] selectedFile = fchooser.getFiles();
			if((selectedFile == null) || (selectedFile.length == 0)){
				return;
			}
			// Every name is checked again, case-sensitively. One unsupported file rejects the
			// whole selection before anything starts, for example a.txt chosen with b.pdf, or
			// A.TXT on its own.
			for(int i = 0 ; i < selectedFile.length ; i++){
				if(!selectedFile[i].getName().endsWith(".txt") &&
					!selectedFile[i].getName().endsWith(".docx") &&
					!selectedFile[i].getName().endsWith(".xlsx") &&
					!selectedFile[i].getName().endsWith(".xlsm")){
					MessageDialog.showError(DocCheckerServerManager.getMainFrame(),
						res.getMessage("selectTextFile"));
					return;
				}
			}
			// The first file's folder becomes the starting folder for the next import.
			DocCheckerServerManager.setImportDirectory(selectedFile[0].getParentFile());
			// Mode, target files and server mode are set on the singleton before it is handed to
			// the thread, so they are in place when it runs.
			final PredicateItemMaker maker = PredicateItemMaker.getInstance();
			maker.setMode(PredicateItemMaker.FULLMODE);
			maker.setMakeMode(PredicateItemMaker.MAKE_MULTIFILE);

			boolean canStart = true;
			maker.setTargetFiles(selectedFile);
			maker.setServerMode(true);
			if (canStart) {
				// The work runs on a new thread, and this method returns as soon as that thread is
				// started.
				final Thread t = new Thread(maker);
				t.start();
			}
		}
	}

	static class UploadPredicateItemsAction extends CAction {

		private static final long serialVersionUID = -1L;

		UploadPredicateItemsAction(final String key) {
			super(Resource.getInstance(), key);
		}
		protected void actionPerformedImpl(final ActionEvent e) {
			final MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
			final Resource res = Resource.getInstance();
			final CFileChooserDialog fchooser = DocCheckerServerManager.getImportFileChooser();
			if(DocCheckerServerManager.getImportDirectory() != null){
				fchooser.setDirectory(DocCheckerServerManager.getImportDirectory());
			}
			fchooser.addFileExtension("xlsx");
			fchooser.useAutoChoiceAWTSwing(mainFrame);
			fchooser.setCenterOnScreen(false);
			if (!fchooser.showDialog()) {
				return;
			}
			final File selectedFile = fchooser.getFile();
			if(selectedFile == null){
				return;
			}
			// The chosen file is opened with PredicateArgumentStructureReader and copied over the
			// definition file only when isCorrectFile accepts it. A rejected file leaves the
			// current definitions as they were.
			final File finalfile = DocCheckerServerManager.getPredicateItemDefinedFile();
			final PredicateArgumentStructureReader reader = new PredicateArgumentStructureReader(selectedFile);
			if(!reader.isCorrectFile()){
				MessageDialog.showError(DocCheckerServerManager.getMainFrame(), Resource.getInstance().getMessage("wrongPredicateItemFileSelected"));
				return;
			}
			FileUtility.copy(selectedFile, finalfile);
		}
	}

	static class DownloadPredicateItemsAction extends CAction {

		private static final long serialVersionUID = -1L;

		DownloadPredicateItemsAction(final String key) {
			super(Resource.getInstance(), key);
		}

		protected void actionPerformedImpl(final ActionEvent e) {
			final MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
			final Resource res = Resource.getInstance();
			final CFileChooserDialog fchooser = DocCheckerServerManager.getExportFileChooser();
			if(DocCheckerServerManager.getExportDirectory() != null){
				fchooser.setDirectory(DocCheckerServerManager.getExportDirectory());
			}
			// The export chooser suggests the name predicates with the xlsx extension.
			fchooser.setFileExtension("xlsx");
			fchooser.setInitialFileName("predicates");
			fchooser.useAutoChoiceAWTSwing(mainFrame);
			fchooser.setCenterOnScreen(false);
			if (!fchooser.showDialog()) {
				return;
			}
			final File selectedFile = fchooser.getFile();
			if(selectedFile == null){
				return;
			}
			// The folder is remembered for the next export, then the definition file is copied out
			// to the chosen path.
			DocCheckerServerManager.setExportDirectory(selectedFile.getParentFile());
			final File definefile = DocCheckerServerManager.getPredicateItemDefinedFile();
			FileUtility.copy(definefile, selectedFile);
		}
	}

	static class SaveAction extends CAction implements SaveOriginalObserver {
		private static final long serialVersionUID = -1L;
		SaveAction(final String key) {
			super(Resource.getInstance(), key);
		}
		public void update() {
		}
		protected void actionPerformedImpl(final ActionEvent e) {
		}
		private boolean saveAsDirectInput() {
			final Resource res = Resource.getInstance();
			final MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
			return true;
		}

	}

	/**
	 * Checks a document the user picks, whatever the current target is, on the path of
	 * ActionTool.CheckDocumentAction; the chooser offers every kind the checker reads.
	 */
	static class NewCheckAction extends ActionTool.CheckDocumentAction {
		private static final long serialVersionUID = -1L;
		NewCheckAction(final String key) {
			super(key);
		}

		File getTargetFile(final MainFrame mainFrame) {
			return null;
		}

		/**
		 * These are the same four suffixes that the make action checks by name.
		 */
		FileNameExtensionFilter getFileFilter() {
			return new FileNameExtensionFilter(Resource.getInstance().getLabel("extensionDocument"), "txt", "docx", "xlsx", "xlsm");
		}
	}

	static class ReCheckAction extends CAction {
		ReCheckAction(final String key) {
			super(Resource.getInstance(), key);
		}
		protected void actionPerformedImpl(final ActionEvent e) {
		}
	}
	static class ExitAction extends CAction {
		private static final long serialVersionUID = 6890099661142635098L;
		ExitAction() {
			super(Resource.getInstance(), "exitApp");
		}
		protected void actionPerformedImpl(final ActionEvent e) {
			// Shutdown is left entirely to DocCheckerServerManager.exit.
			DocCheckerServerManager.exit();
		}
	}
}
