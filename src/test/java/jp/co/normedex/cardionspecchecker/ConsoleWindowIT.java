/*
 * GUI integration tests that start the program with -rg once in this JVM and drive its main window
 * like a user. Menu items, buttons, dialogs and file choosers are found by resource label and
 * clicked on the Swing event thread. The test thread then polls with waitFor for the effect in the
 * window, the database or files under target. Tests share the window, database and checker
 * singletons, and the exit test runs the program in a JVM of its own.
 */
package jp.co.normedex.cardionspecchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jp.co.normedex.cardionspecchecker.gui.MainFrame;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;
import jp.co.normedex.cardionspecchecker.tool.PredicateItemMaker;

/** The -rg console window and its actions, driven through its own menus, buttons and dialogs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // check-again finds no target yet; a new check then sets one
public class ConsoleWindowIT {
	static MainFrame frame;
	static Resource res;

	@BeforeClass
	public static void openWindow() throws Exception {
		System.setProperty("myapp.debug", "true");
		DocCheckerServerManager.main(new String[] { "-rg" });
		frame = DocCheckerServerManager.getMainFrame();
		res = Resource.getInstance();
		// main can return before the window shows, so the setup waits.
		waitFor(() -> frame.isShowing());
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		// Polls up to 240 × 250 ms = 60 s. The final assertTrue evaluates the condition again, so
		// a timeout fails as an assertion, and any exception other than NoSuchFileException
		// propagates.
		for (int i = 0; i < 240 && !holds(condition); i++) {
			Thread.sleep(250);
		}
		assertTrue(condition.holds());
	}

	/** A file that is not there yet is "not yet". */
	static boolean holds(Condition condition) throws Exception {
		try {
			return condition.holds();
		} catch (NoSuchFileException e) {
			return false;
		}
	}

	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// A JMenu keeps its items in its popup, not in getComponents, so menus are walked through
		// getMenuComponents. The recursion searches depth-first through nested containers.
		for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			// Menus are skipped so a top-level menu with the same text is never clicked instead of
			// an item. The first match wins, and null means none was found.
			if (text.equals(b.getText()) && !(b instanceof JMenu)) {
				return b;
			}
		}
		return null;
	}

	/** Chooses the menu item of an action, as a user does. */
	static void menu(String actionKey) throws Exception {
		AbstractButton item = button(frame.getJMenuBar(), res.getLabelText(actionKey));
		assertNotNull(actionKey, item);
		// The click runs later on the event thread; a modal dialog opened by the action would
		// otherwise block the test thread inside doClick.
		SwingUtilities.invokeLater(item::doClick);
	}

	static JDialog dialog() throws Exception {
		// A one-element array lets the lambda hand back the window. The assignment inside the
		// condition is never null, so it only records the match.
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// The first showing JDialog in Window.getWindows order is taken, so these helpers
				// expect one open dialog at a time.
				if (w instanceof JDialog && w.isShowing() && (found[0] = (JDialog) w) != null) {
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Answers the open confirmation or message dialog with its OK button. */
	static void ok() throws Exception {
		JDialog d = dialog();
		AbstractButton ok = button(d.getContentPane(), res.getLabelText("ok"));
		assertNotNull(ok);
		SwingUtilities.invokeLater(ok::doClick);
		// Waiting for the dialog to close stops the next dialog() call from finding it again.
		waitFor(() -> !d.isShowing());
	}

	/** Picks a file in the open file chooser. */
	static void choose(File file) throws Exception {
		JDialog d = dialog();
		JFileChooser chooser = all(d.getContentPane(), JFileChooser.class).get(0);
		SwingUtilities.invokeLater(() -> {
			// Both setters are called so the file is returned whether or not the chooser allows
			// several files. approveSelection closes the dialog as its Open or Save button would.
			chooser.setSelectedFiles(new File[] { file });
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !d.isShowing());
	}

	static int tableRows() {
		return all(frame.getContentPane(), JTable.class).get(0).getRowCount();
	}

	@Test
	public void windowShowsMenusToolbarAndStoredChecks() throws Exception {
		assertEquals(res.getLabel("appTitle"), frame.getTitle());
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			menus.add(frame.getJMenuBar().getMenu(i).getText());
		}
		assertEquals(Arrays.asList(res.getMenuLabel("file"), res.getMenuLabel("preferences"), res.getMenuLabel("help")), menus);
		assertNotNull(button(frame.getContentPane(), res.getLabelText("checkDocumentAgain")));
		// Inserts a stored check, then presses the reload button; the table must show it within
		// waitFor's time.
		DatabaseIT.sql("INSERT INTO checkresult (checkid, fileid, saveflag, clientip, requesttime, checktime) VALUES (?, 'f', 1, '10.1.1.1', now(), now())", "console" + DatabaseIT.RUN);
		SwingUtilities.invokeLater(button(frame.getContentPane(), res.getLabelText("servsp.reload"))::doClick);
		waitFor(() -> tableRows() > 0);
	}

	@Test
	public void clearResultsAfterConfirmation() throws Exception {
		DatabaseIT.sql("INSERT INTO checkresult (checkid, fileid, saveflag, requesttime, checktime) VALUES (?, 'f', 1, now(), now())", "clear" + DatabaseIT.RUN);
		menu("clearResult");
		ok();
		// The test waits for the row to leave the database, and then the table must be empty as
		// well.
		waitFor(() -> DatabaseIT.count("SELECT count(*) FROM checkresult WHERE checkid=?", "clear" + DatabaseIT.RUN) == 0);
		assertEquals(0, tableRows());
	}

	@Test
	public void resetDatabaseLoadsTheInitialData() throws Exception {
		DatabaseIT.sql("INSERT INTO dictionary (id, type, name) VALUES (?, 1, 'reset')", "reset" + DatabaseIT.RUN);
		menu("resetDB");
		ok();
		// The expected count is the number of INSERT INTO dictionary lines in
		// create_initialdata.sql. The wait ends when dictionary rows with a non-empty name match
		// that count, which means the 'reset' row is gone.
		long inserts = Files.readAllLines(new File("create_initialdata.sql").toPath(), StandardCharsets.UTF_8).stream()
				.filter(l -> l.startsWith("INSERT INTO dictionary ")).count();
		waitFor(() -> DatabaseIT.count("SELECT count(*) FROM dictionary WHERE name<>?", "") == inserts);
	}

	/** Starts a check with the action, picks the document, and saves its result through ファイル > CSVに保存. */
	static List<String> checkAndSaveCsv(String actionKey, File document) throws Exception {
		DocumentChecker checker = DocumentChecker.getInstance();
		// The result object is taken before the menu click. Waiting for a different object, an
		// idle checker and an enabled saveCsv action ensures the new check has finished before
		// saving.
		CheckResult before = checker.getResult();
		File csv = new File(document.getPath() + ".csv").getAbsoluteFile();
		csv.delete();
		menu(actionKey);
		choose(document.getAbsoluteFile());
		waitFor(() -> checker.getResult() != before && !checker.isActive() && frame.getAction("saveCsv").isEnabled());
		menu("saveCsv");
		choose(csv);
		// The CSV is written after the chooser closes. More than seven lines means content has
		// arrived, and a file not yet created counts as not yet through holds.
		waitFor(() -> Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).size() > 7);
		return Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void checkDocumentAgainOnAChosenTextAndSaveCsv() throws Exception {
		File txt = new File("target/console-check.txt");
		Files.write(txt.toPath(), CheckDocumentIT.SENTENCES, StandardCharsets.UTF_8);
		CheckDocumentIT.assertLongSentenceFound(checkAndSaveCsv("checkDocumentAgain", txt));
	}

	@Test
	public void newCheckOfAChosenWordDocumentAndSaveCsv() throws Exception {
		File docx = TestDocuments.docx("target/console-new.docx", CheckDocumentIT.SENTENCES);
		CheckDocumentIT.assertLongSentenceFound(checkAndSaveCsv("newCheckDocument", docx));
		// The chosen document must become the window's target file.
		assertEquals(docx.getAbsoluteFile(), frame.getTargetFile());
	}

	@Test
	public void predicateItemsAreMadeSavedUploadedAndDownloaded() throws Exception {
		File txt = new File("target/console-items.txt").getAbsoluteFile();
		Files.write(txt.toPath(), CheckDocumentIT.SENTENCES, StandardCharsets.UTF_8);
		File made = new File("target/console-items.xlsx").getAbsoluteFile();
		File downloaded = new File("target/console-download.xlsx").getAbsoluteFile();
		made.delete();
		downloaded.delete();
		menu("makePredicateItems");
		choose(txt);
		ok(); // the maker's finish message, then its save dialog
		choose(made);
		waitFor(() -> made.exists() && !PredicateItemMaker.getInstance().isActive());
		assertTrue(TestDocuments.sheetText(made).contains("記述する"));
		menu("uploadPredicateItems");
		choose(made);
		// The upload stores the workbook's bytes unchanged as predItem.csv in the working
		// directory, so the wait compares bytes.
		waitFor(() -> Arrays.equals(Files.readAllBytes(made.toPath()), Files.readAllBytes(new File("predItem.csv").toPath())));
		menu("downloadPredicateItems");
		choose(downloaded);
		// The download must give back the same bytes that were made.
		waitFor(() -> downloaded.exists() && Arrays.equals(Files.readAllBytes(made.toPath()), Files.readAllBytes(downloaded.toPath())));
	}

	@Test
	public void predicateItemsAreMadeFromAMacroEnabledWorkbook() throws Exception {
		// Writes the same workbook content under an .xlsm name, so the maker has to accept that
		// extension.
		File xlsm = TestDocuments.xlsx(new File("target/console-items.xlsm").getAbsolutePath(), CheckDocumentIT.SENTENCES);
		File made = new File("target/console-xlsm-items.xlsx").getAbsoluteFile();
		made.delete();
		menu("makePredicateItems");
		choose(xlsm);
		ok();
		choose(made);
		waitFor(() -> made.exists() && !PredicateItemMaker.getInstance().isActive());
		assertTrue(TestDocuments.sheetText(made).contains("記述する"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		menu("showVersion");
		JDialog about = dialog();
		assertEquals(res.getTitle("aboutAppDialog"), about.getTitle());
		boolean version = false;
		for (JLabel label : all(about.getContentPane(), JLabel.class)) {
			// Any label that contains the version name passes.
			version |= label.getText().contains(Global.getVersionName());
		}
		assertTrue(version);
		SwingUtilities.invokeLater(() -> about.setVisible(false));
		waitFor(() -> !about.isShowing());
	}

	@Test
	public void helpHandsTheManualToTheDesktop() throws Exception {
		File opened = new File("target/desktop-opened.txt");
		opened.delete();
		menu("showHelp");
		// Waits until target/desktop-opened.txt exists and holds the canonical path of README.md.
		waitFor(() -> opened.exists() && new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8)
				.contains(new File("README.md").getCanonicalPath()));
	}

	@Test
	public void exitSavesTheSettingsAndEnds() throws Exception {
		// as a user starts it, in a JVM of its own: the window's Exit menu item ends that JVM
		File classpath = new File("target/console-exit.jar");
		// A jar holding only a manifest: its Class-Path entries, relative to target, give the
		// child JVM the program jar and the test classes without JUnit.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "cardionspecchecker.jar test-classes/");
		new JarOutputStream(Files.newOutputStream(classpath.toPath()), manifest).close();
		File settings = new File("target/cardionspecchecker.properties");
		// Uses the same java binary as this JVM; the child's output goes to console-exit.log.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dfile.encoding=UTF-8", "-cp", classpath.getPath(), ExitDriver.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/console-exit.log")).start();
		waitFor(() -> !process.isAlive());
		// Exit code 0 means the Exit action ended the JVM. ExitDriver exits with 3 if the JVM is
		// still running after 60 s.
		assertEquals(0, process.exitValue());
		// The driver deletes this file before clicking Exit, so its presence shows it was written
		// during exit.
		assertTrue(settings.exists());
	}

	/** Starts the program with -rg and, once its window shows, chooses File > Exit (no JUnit on its class path). */
	public static class ExitDriver {
		public static void main(String[] args) throws Exception {
			DocCheckerServerManager.main(new String[] { "-rg" });
			MainFrame window = DocCheckerServerManager.getMainFrame();
			// The same 60 s poll as waitFor, written without JUnit.
			for (int i = 0; i < 240 && !window.isShowing(); i++) {
				Thread.sleep(250);
			}
			new File("target/cardionspecchecker.properties").delete();
			SwingUtilities.invokeLater(button(window.getJMenuBar(), Resource.getInstance().getLabelText("exitApp"))::doClick);
			// These lines run only if Exit did not end the JVM, and status 3 reports that to the
			// test.
			Thread.sleep(60000);
			System.exit(3);
		}
	}
}
