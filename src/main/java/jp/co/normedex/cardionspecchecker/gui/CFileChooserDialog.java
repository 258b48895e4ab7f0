/*
 * Wraps either an AWT FileDialog or a Swing JFileChooser behind one set of options for picking
 * files to open or save. The setters only store options in fields. showDialog reads those fields,
 * picks the toolkit through isSwing, builds or reuses the matching dialog and shows it modally.
 * For a save with extensions it then appends the first extension and asks before overwriting an
 * existing file. getFile and getFiles read the selection back from whichever toolkit isSwing picks
 * at that moment. Call the use* methods before showDialog, since each one drops any dialog built
 * so far and resets the parents.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

/**
 * 簡易的なファイル選択ダイアログ
 */
public class CFileChooserDialog {
	/**
	 * ダイアログのタイプ OPEN
	 */
	static final public int OPEN_DIALOG = 10;

	/**
	 * ダイアログのタイプ SAVE
	 */
	static final public int SAVE_DIALOG = 11;

	/**
	 * AWT/Swingの選択モード 0:自動選択 1:AWT 2:Swing
	 */
	protected int awtSwingMode_;

	/**
	 * ファイル選択モード JFileChooser.FILES_ONLY / DIRECTORIES_ONLY / FILES_AND_DIRECTORIES
	 */
	protected int mode_;

	/**
	 * ダイアログのタイプ OPEN_DIALOG / SAVE_DIALOG 
	 */
	protected int type_;


	/**
	 * 現在のモード Swingを使う
	 */
	protected JFileChooser swingDialog_;

	/**
	 * 現在のモード Swingを使う(from Object)
	 */
	protected Component swingParent_;

	/**
	 * 現在のモード Swingを使う(from Object)
	 */
	protected Component swingParentDialog_;

	/**
	 * AWTを使う
	 */
	protected FileDialog awtDialog_;

	/**
	 * AWTを使う(from Object)
	 */
	protected Frame awtParentFrame_;

	/**
	 * AWTを使う(from Object)
	 */
	protected Dialog awtParentDialog_;



	/**
	 * ダイアログのタイトル
	 */
	protected String title_;

	/**
	 * ダイアログのApproveボタンのテキスト
	 */
	protected String approveButtonText_;

	/**
	 * 上書き確認時のタイトル
	 */
	protected String overWriteConfirmTitle_;

	/**
	 * 上書き確認時のメッセージ
	 */
	protected String overWriteConfirmMessage_;

	/**
	 * 表示対象の拡張子("."つき)
	 */
	protected ArrayList<String> fileExtensions_;


	/**
	 * Passed to JFileChooser.setMultiSelectionEnabled on every Swing showDialog; the AWT path
	 * ignores it, and getFiles there returns at most one file.
	 */
	protected boolean multiSelectionEnable_;


	/**
	 * ディレクトリ
	 */
	protected File directory_;


	/**
	 * 初期選択ファイル名(拡張子つき)
	 */
	protected String initialFileName_;

	/**
	 * 画面中央にダイアログを表示する
	 */
	protected boolean center_;


	/**
	 * Starts in auto toolkit mode with no parents: useAWT clears every dialog and parent field,
	 * then awtSwingMode_ is set back to 0, so isSwing decides by platform. Other defaults are an
	 * open dialog for files only, no extensions, centered on screen.
	 */
	public CFileChooserDialog() {

		useAWT((Frame)null);
		type_ = OPEN_DIALOG;
		mode_ =JFileChooser.FILES_ONLY ;
		fileExtensions_ = new ArrayList<String>();
		center_ = true;

		multiSelectionEnable_ = false;

		directory_ = null;
		initialFileName_ = null;


		awtSwingMode_ = 0;


	}

	/**
	 * Swingを使う
	 */
	public void useSwing(Component parent) {
		// Each use* method sets the mode and nulls both cached dialogs, so the next showDialog
		// builds a fresh dialog with the new parent.
		awtSwingMode_ = 2;

		swingDialog_ = null;
		swingParent_ = parent;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = null;
	}
	/**
	 * Swingを使う(parentをnullでセット)
	 */
	public void useSwing() {
		awtSwingMode_ = 2;

		swingDialog_ = null;
		swingParent_ = null;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = null;
	}

	/**
	 * AWTを使う
	 */
	public void useAWT(Frame parent) {
		awtSwingMode_ = 1;

		swingDialog_ = null;
		swingParent_ = null;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = parent;
		awtParentDialog_ = null;
	}
	/**
	 * AWTを使う
	 */
	public void useAWT(Dialog parent) {
		awtSwingMode_ = 1;

		swingDialog_ = null;
		swingParent_ = null;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = parent;
	}
	/**
	 * AWTを使う(parentをnullでセット)
	 */
	public void useAWT() {
		awtSwingMode_ = 1;

		swingDialog_ = null;
		swingParent_ = null;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = null;
	}

	/**
	 * PlatformによりAWTまたはSwingを選択して使う
	 */
	public void useAutoChoiceAWTSwing(Component parent) {
		// The component is kept only as the Swing parent; if isSwing picks AWT on this platform,
		// the AWT dialog gets no owner.
		awtSwingMode_ = 0;

		swingDialog_ = null;
		swingParent_ = parent;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = null;
	}

	/**
	 * PlatformによりAWTまたはSwingを選択して使う
	 */
	public void useAutoChoiceAWTSwing(Frame parent) {
		awtSwingMode_ = 0;

		swingDialog_ = null;
		// A JFrame is stored for both toolkits, so whichever one isSwing picks has a parent; a
		// plain Frame serves only the AWT path.
		if (parent instanceof javax.swing.JFrame) {
			swingParent_ = (javax.swing.JFrame)parent;
		}
		else {
			swingParent_ = null;
		}

		awtDialog_ = null;
		awtParentFrame_ = parent;
		awtParentDialog_ = null;
	}

	/**
	 * PlatformによりAWTまたはSwingを選択して使う
	 */
	public void useAutoChoiceAWTSwing(Dialog parent) {
		awtSwingMode_ = 0;

		swingDialog_ = null;
		swingParent_ = null;
		// A JDialog serves both toolkits; any other Dialog is used only as the AWT owner.
		if (parent instanceof  javax.swing.JDialog) {
			swingParentDialog_ = (javax.swing.JDialog)parent;
		}
		else {
			swingParentDialog_ = null;
		}

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = parent;
	}

	/**
	 * PlatformによりAWTまたはSwingを選択して使う(parent=null)
	 */
	public void useAutoChoiceAWTSwing() {
		awtSwingMode_ = 0;

		swingDialog_ = null;
		swingParent_ = null;
		swingParentDialog_ = null;

		awtDialog_ = null;
		awtParentFrame_ = null;
		awtParentDialog_ = null;
	}

	/**
	 * Only the three JFileChooser modes are accepted. Swing applies the mode directly, while AWT
	 * reads it only to set the macOS directory-picking property.
	 */
	public void setFileSelectionMode(int mode) throws IllegalArgumentException {

		if (mode != JFileChooser.FILES_ONLY
			&& mode!= JFileChooser.DIRECTORIES_ONLY
			&& mode != JFileChooser.FILES_AND_DIRECTORIES) {
			throw new IllegalArgumentException("Selection Mode is not correct.");
		}
		mode_ = mode;
	}

	/**
	 * ダイアログのタイプ( OPEN_DIALOG / SAVE_DIALOG )
	 */
	public void setType(int type)  throws IllegalArgumentException {

		// Any value other than 10 or 11 throws and leaves type_ unchanged.
		if (type != OPEN_DIALOG && type != SAVE_DIALOG ) {
			throw new IllegalArgumentException("dialogType is not correct.");
		}
		type_ = type;

	}

	/**
	 * タイトルバーに表示する文字列をセット
	 */
	public void setTitle(String title) {

		title_ = title;

	}

	/**
	 * approveボタン（openやsaveボタン）位置に表示する文字列をセット
	 */
	public void setApproveButtonText(String approveButtonText) {

		approveButtonText_ = approveButtonText;

	}

	/**
	 * 上書き確認ダイアログのタイトルとメッセージをセット
	 */
	public void setOverwriteConfirm(String title, String message) {
		overWriteConfirmTitle_ = title;
		overWriteConfirmMessage_ = message;
	}

	/**
	 * 指定された拡張子だけを表示する(SAVE_DIALOG時は自動的に拡張子を追加する)
	 * @param fileExtension 拡張子(例.txt)。"."がない場合は先頭に付加する
	 */
	public void setFileExtension(String fileExtension) {

		// Replaces the whole list with one extension, and null just empties it. The string must be
		// non-empty, because its first char is read: "txt" becomes ".txt", while ".csv" is kept as
		// is.
		fileExtensions_.clear();
		if (fileExtension != null) {
			if (fileExtension.charAt(0) != '.') {
				fileExtension = "." + fileExtension;
			}
			fileExtensions_.add(fileExtension);
		}
	}

	/**
	 * Appends without checking for duplicates. On save, only the first entry of the list is
	 * appended to a name that lacks it.
	 */
	public void addFileExtension(String fileExtension) {
		if (fileExtension != null) {
			if (fileExtension.charAt(0) != '.') {
				fileExtension = "." + fileExtension;
			}
			fileExtensions_.add(fileExtension);
		}
	}

	public void clearFileExtension() {
		fileExtensions_.clear();
	}


	/**
	 * 複数ファイル選択を有効にするか
	 */
	public void setMultiSelectionEnabled(boolean enable) {
		multiSelectionEnable_ = enable;

	}


	/**
	 * ディレクトリをセットする
	 * 
	 * @param directory ディレクトリ
	 */
	public void setDirectory(File directory) {
		// A File that FileUtility.isDirectory rejects is ignored, and the previous directory
		// stays.
		if (!FileUtility.isDirectory(directory)) {
			return;
		}

		directory_ = directory;
	}

	/**
	 * セットされているディレクトリを返す
	 */
	public File getDirectory() {
		return directory_;
	}


	/**
	 * 初期選択ファイル名(拡張子つき)
	 */
	public void setInitialFileName(String initfile) {
		// On Swing the name is joined to directory_, or to the chooser's current directory when
		// none is set; AWT passes it to FileDialog.setFile unchanged.
		initialFileName_ = initfile;
	}
	public String getInitialFileName() {
		return  initialFileName_;
	}


	/**
	 * 画面中央にダイアログを表示するか
	 */
	public void setCenterOnScreen(boolean center) {
		// When true, both toolkits show the dialog with no owner so it centers on screen, and the
		// stored parents are not used for placement.
		center_ = center;
	}

	/**
	 * ダイアログを表示する
	 * 
	 * @return 操作がキャンセルされたときは、falseを返す。ファイルが選択されたときは、trueを返す。
	 */
	public boolean showDialog() {
		// The toolkit is chosen again on every call, so in auto mode, adding extensions or parents
		// can switch it.
		if (isSwing()) {
			int result = JFileChooser.CANCEL_OPTION;
			//Swingを使う場合

			if (swingDialog_ == null) {
				// The JFileChooser is built once and reused, so its last directory and selection
				// carry over between calls; every setting below is reapplied on each call.
				swingDialog_ = new JFileChooser();
			}

			swingDialog_.setDialogTitle(title_);

			swingDialog_.setMultiSelectionEnabled(multiSelectionEnable_);



			swingDialog_.setFileSelectionMode(mode_);



			if (approveButtonText_ != null) {
				swingDialog_.setApproveButtonText(approveButtonText_);
			}
			if (directory_ != null) {
				swingDialog_.setCurrentDirectory(directory_);
			}


			if (initialFileName_ != null) {
				File initfile;

				if (directory_ != null) {
					initfile = new File(directory_, initialFileName_);
					swingDialog_.setSelectedFile(initfile);
				}
				else {
					initfile = new File(swingDialog_.getCurrentDirectory(), initialFileName_);
					swingDialog_.setSelectedFile(initfile);
				}


			}
			// Each extension becomes a choosable filter. Only when there is exactly one is it made
			// the active filter; otherwise the chooser starts on its all-files filter.
			if (fileExtensions_.size() != 0) {
				Iterator<String> extiter = fileExtensions_.iterator();
				boolean isFirst = true;
				while (extiter.hasNext()) {

					String nowext = extiter.next();
					MyFilter efilter = new MyFilter(nowext);
					swingDialog_.addChoosableFileFilter(efilter);
					if (isFirst && fileExtensions_.size() == 1) {
						swingDialog_.setFileFilter(efilter); // 選択されるフィルタ
						// (デフォルトは、「すべてのファイル」)
						isFirst = false;
					}
				}

			}


			if (type_ == OPEN_DIALOG) {
				if (center_) {
					// A null parent makes JFileChooser center on screen. Otherwise swingParent_
					// wins over swingParentDialog_, and when both are null the dialog is also
					// centered.
					result = swingDialog_.showOpenDialog(null);
				}
				else {
					if (swingParent_ == null) {
						result = swingDialog_.showOpenDialog(swingParentDialog_);	
					}
					else {
						result = swingDialog_.showOpenDialog(swingParent_);
					}
				}
			}
			else {
				if (center_) {
					result = swingDialog_.showSaveDialog(null);
				}
				else {
					if (swingParent_ == null) {
						result = swingDialog_.showSaveDialog(swingParentDialog_);	
					}
					else {
						result = swingDialog_.showSaveDialog(swingParent_);
					}
				}
			}


			if (result == JFileChooser.APPROVE_OPTION) {
				// Only a save with extensions is post-processed. With ".txt" first, choosing
				// "report" gives "report.txt" in the same folder, and "data.TXT" gives
				// "data.TXT.txt", because endsWith is case-sensitive.
				if (type_ == SAVE_DIALOG && fileExtensions_.size() != 0) {
					File resultFile = getFile();
					if (resultFile == null) {
						return false;
					}
					if (!resultFile.getName().endsWith(fileExtensions_.get(0))) {
						String name = resultFile.getName()+
						fileExtensions_.get(0);

						resultFile = new File(swingDialog_.getSelectedFile().getParentFile(),name);
						// The corrected file is written back to the chooser, so a later getFile or
						// getFiles returns the name with the extension.
						swingDialog_.setSelectedFile(resultFile);

					}
					// Declining the overwrite prompt makes showDialog return false, as a cancel
					// does.
					return overwriteConfirm(resultFile);
				}
				return true;
			}

			return false;
		}
		else { //AWTを使う場合

			// The FileDialog is created only when none exists, so title, owner and centering are
			// fixed at creation; a later setTitle or setCenterOnScreen takes effect only after a
			// use* call drops the dialog.
			if (awtDialog_ == null) {
				if (title_ == null) {
					if (center_) {
						// For centering: no owner, platform placement turned off, then placement
						// relative to null, which puts the dialog in the middle of the screen.
						awtDialog_ = new FileDialog((Frame)null);
						awtDialog_.setLocationByPlatform(false);
						awtDialog_.setLocationRelativeTo(null);
					}
					else {
						// Without a Frame owner, the Dialog owner is used.
						if (awtParentFrame_ == null) {
							awtDialog_ = new FileDialog(awtParentDialog_);	
						}
						else {
							awtDialog_ = new FileDialog(awtParentFrame_);
						}
					}
				}
				else {
					if (center_) {
						awtDialog_ = new FileDialog((Frame)null,title_);
						awtDialog_.setLocationByPlatform(false);
						awtDialog_.setLocationRelativeTo(null);
					}
					else {
						if (awtParentFrame_ == null) {
							awtDialog_ = new FileDialog(awtParentDialog_,title_);
						}
						else {
							awtDialog_ = new FileDialog(awtParentFrame_,title_);
						}
					}

				}
			}

			if (directory_ != null) {
				awtDialog_.setDirectory(directory_.getAbsolutePath());
			}
			if (initialFileName_ != null) {
				awtDialog_.setFile(initialFileName_);
			}

			// The mode is set on every call, so one cached dialog can switch between LOAD and
			// SAVE.
			if (type_ == OPEN_DIALOG)
				awtDialog_.setMode(FileDialog.LOAD);
			else
				awtDialog_.setMode(FileDialog.SAVE);



			if (fileExtensions_.size() != 0) {

				// Accepts a name that ends with any listed extension, case-sensitively. It reads
				// the live list each time it is asked.
				FilenameFilter filter = new FilenameFilter() {

					public boolean accept(File dir, String name) {
						for(String ext : fileExtensions_) {
							if (name.endsWith(ext)) return true;
						}
						return false;
					}
				};
				awtDialog_.setFilenameFilter(filter);
			}	

			try {
				if (mode_ != JFileChooser.DIRECTORIES_ONLY) {
					// macOS reads apple.awt.fileDialogForDirectories when the FileDialog is shown,
					// so it is set just before setVisible; true turns the dialog into a folder
					// picker. Any exception from setProperty, such as a SecurityException, is
					// ignored.
					System.setProperty("apple.awt.fileDialogForDirectories", "false");
				}
				else {
					System.setProperty("apple.awt.fileDialogForDirectories", "true");
				}

			}
			catch (Exception e) {

			}
			// setVisible blocks until the modal dialog closes; after a cancel, getFile is null.
			awtDialog_.setVisible(true);
			if (awtDialog_.getFile() != null) {
				if (type_ == SAVE_DIALOG && fileExtensions_.size() != 0) {
					File resultFile = getFile();
					if (resultFile == null) {
						return false;
					}
					if (!resultFile.getName().endsWith(fileExtensions_.get(0))) {
						String name = resultFile.getName()+
						fileExtensions_.get(0);

						// Directory and file are written back so getFile and getFiles return the
						// name with the appended extension.
						awtDialog_.setDirectory(resultFile.getParentFile().getAbsolutePath());
						awtDialog_.setFile(name);
						resultFile = new File(resultFile.getParentFile().getAbsolutePath(),name);						
					}
					return overwriteConfirm(resultFile);
				}
				return true;
			}

			return false;
		}
	}

	/**
	 * Returns true without asking when FileUtility.exists reports no file. Otherwise it shows a
	 * Yes/No JOptionPane owned by the current parent; only Yes returns true, so No or closing the
	 * box returns false.
	 */
	protected boolean overwriteConfirm(File file) {
		if (FileUtility.exists(file)) {

			// The defaults are stored in the fields, so they stay for later calls until
			// setOverwriteConfirm replaces them.
			if (overWriteConfirmMessage_ == null) {
				overWriteConfirmMessage_ = "Overwrite ?";
			}
			if (overWriteConfirmTitle_ == null) {
				overWriteConfirmTitle_ = "Overwrite Confirm";
			}
			int answer = JOptionPane.NO_OPTION;


			if (isSwing()) {

				answer = JOptionPane.showConfirmDialog(swingParent_, overWriteConfirmMessage_,overWriteConfirmTitle_,JOptionPane.YES_NO_OPTION);
			}
			else {
				if (awtParentFrame_ != null) {
					answer = JOptionPane.showConfirmDialog(awtParentFrame_,overWriteConfirmMessage_,overWriteConfirmTitle_,JOptionPane.YES_NO_OPTION);
				}
				else {
					answer = JOptionPane.showConfirmDialog(awtParentDialog_, overWriteConfirmMessage_,overWriteConfirmTitle_,JOptionPane.YES_NO_OPTION);
				}
			}

			if (answer == JOptionPane.YES_OPTION) {
				return true;
			}
			return false;
		}

		return true;
	}


	/**
	 * Swing filter for one extension. Folders always pass, so the user can browse into them; files
	 * pass when the name ends with the extension, case-sensitively. For ".txt" the description is
	 * "*.txt".
	 */
	private class MyFilter extends FileFilter {
		String targetext_;
		MyFilter(String extstr) {
			targetext_ = extstr;
		}


		public boolean accept(File f) {
			if(FileUtility.isDirectory(f)) { 
				return true;
			} 

			if (f.getName().endsWith(targetext_)) return true;

			return false;
		}

		public String getDescription() {
			StringBuilder sb = new StringBuilder();
			sb.append("*");
			sb.append(targetext_);

			return sb.toString();
		}
	}

	/**
	 * 選択ファイルを返す
	 */
	public File getFile() {
		// Reads the dialog of the toolkit that isSwing picks now. Returns null if that dialog has
		// not been shown since the last use* call, or if the AWT dialog was cancelled (its file is
		// null).
		if (isSwing()) {
			if (swingDialog_ == null) return null;

			return swingDialog_.getSelectedFile();
		}
		else {
			if (awtDialog_ == null) return null;
			if (awtDialog_.getDirectory() == null || awtDialog_.getFile() == null) {
				return null;
			}

			return new File(awtDialog_.getDirectory(),awtDialog_.getFile());
		}
	}

	/**
	 * 選択ファイルを配列で返す
	 */
	public File[] getFiles() {
		if (isSwing()) {
			if (swingDialog_ == null) return null;

			return swingDialog_.getSelectedFiles();
		}
		else {
			if (awtDialog_ == null) return null;
			if (awtDialog_.getDirectory() == null || awtDialog_.getFile() == null) {
				return null;
			}

			// The AWT path supports only single selection, so this array always has exactly one
			// element.
			File[] files = new File[1];
			files[0] = new File(awtDialog_.getDirectory(),awtDialog_.getFile());
			return  files;
		}
	}

	/**
	 * Swingを使うかどうか
	 */
	public boolean isSwing() {

		// Auto mode uses AWT on macOS and Swing on Linux. On Windows it uses Swing only when
		// extensions, a Swing parent or a Swing parent dialog are set, and AWT otherwise; any
		// other platform gets Swing. Mode 1 means AWT, mode 2 Swing, and any other value AWT.
		if (awtSwingMode_ == 0) {
			if (Global.isMac()) {
				return false;
			}
			else if (Global.isLinux()) {
				return true;
			}
			else if (Global.isWindows()) {
				if (fileExtensions_.size() !=0 || swingParent_ != null  || swingParentDialog_ != null) return true;
				else return false;
			}
			return true;
		}
		else if (awtSwingMode_ == 1) {
			return false;
		}
		else if (awtSwingMode_ == 2) {
			return true;
		}

		return false;
	}

	/**
	 * test
	 */
	public static void main(String[] args) {

		// Manual check: two dialogs in the constructor's auto mode, whose toolkit depends on the
		// platform, then open and save forced to Swing. System.exit ends the JVM, which the AWT
		// event thread would otherwise keep alive.
		CFileChooserDialog d = new CFileChooserDialog();
		d.setTitle("title");
		d.setApproveButtonText("approveButtonText");
		d.setFileExtension("txt");
		
		System.out.println("awt   open result="+d.showDialog());
		
		d.setType(SAVE_DIALOG);
		System.out.println("awt   save result="+d.showDialog());
		
		d.useSwing(null);
		d.setType(OPEN_DIALOG);
		System.out.println("swing open result="+d.showDialog());
		d.setType(SAVE_DIALOG);
		System.out.println("swing save result="+d.showDialog());
		
		
		System.exit(0);
	}


}
