/*
 * Builds Word and Excel inputs for the tests with Apache POI and reads sheet text back. docx
 * writes one single-run paragraph per list entry and sets explicit section properties. xlsx writes
 * each entry into column A of its own row on one sheet. sheetText turns the first sheet of any
 * workbook into lines of tab-ended cells.
 */
package jp.co.normedex.cardionspecchecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlObject;

/** Test helper: writes Word and Excel documents as an office program does (styles, an A4 page). */
public final class TestDocuments {

	public static File docx(String path, List<String> paragraphs) throws Exception {
		XWPFDocument document = new XWPFDocument();
		document.createStyles();
		for (String paragraph : paragraphs) {
			document.createParagraph().createRun().setText(paragraph);
		}
		// Page size and margins are in twentieths of a point, as Office Open XML measures them;
		// the grid sets a line pitch of 360.
		document.getDocument().getBody().addNewSectPr().set(XmlObject.Factory.parse(
				"<w:sectPr xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
				+ "<w:pgSz w:w=\"11906\" w:h=\"16838\"/><w:pgMar w:top=\"1985\" w:right=\"1701\" w:bottom=\"1701\""
				+ " w:left=\"1701\" w:header=\"851\" w:footer=\"992\" w:gutter=\"0\"/>"
				+ "<w:docGrid w:type=\"lines\" w:linePitch=\"360\"/></w:sectPr>"));
		// FileOutputStream replaces any file already at this path.
		File file = new File(path);
		try (OutputStream out = new FileOutputStream(file)) {
			document.write(out);
		}
		return file;
	}

	public static File xlsx(String path, List<String> cells) throws Exception {
		XSSFWorkbook book = new XSSFWorkbook();
		XSSFSheet sheet = book.createSheet("仕様");
		for (int i = 0; i < cells.size(); i++) {
			sheet.createRow(i).createCell(0).setCellValue(cells.get(i));
		}
		File file = new File(path);
		try (OutputStream out = new FileOutputStream(file)) {
			book.write(out);
		}
		return file;
	}

	/** The text of a workbook's first sheet, cells separated by tabs. */
	public static String sheetText(File file) throws Exception {
		StringBuilder text = new StringBuilder();
		try (InputStream in = new FileInputStream(file)) {
			// Only rows and cells that exist are visited, so a missing row adds no line; cells a
			// and b in two rows give "a\t\nb\t\n".
			for (Row row : WorkbookFactory.create(in).getSheetAt(0)) {
				for (Cell cell : row) {
					text.append(cell.toString()).append('\t');
				}
				text.append('\n');
			}
		}
		return text.toString();
	}
}
