/*
 * Loads the same dictionary fields from the first sheet of an Excel workbook opened with Apache
 * POI. Data starts at row index 2, and sheet columns 1 to 17 hold what the CSV form holds in
 * columns 0 to 16; column 0 is not read. isCorrectFile checks only the shape of the header row.
 * Every load call adds to the one dictionary made in the constructor.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 述語項構文構造リーダ
 */
public class PredicateArgumentStructureReader {
	File baseFile_;
    PredicateItemDictionary datalist_;
	public PredicateArgumentStructureReader(File basefile) {
        baseFile_ = basefile;
        datalist_ = new PredicateItemDictionary("dmy");
	}
	//エクセルとして読み込む
	public PredicateItemDictionary load() throws IOException, InvalidFormatException {
		Workbook book = WorkbookFactory.create(new FileInputStream(baseFile_));
		Sheet targetSheet = book.getSheetAt(0);
		if (targetSheet == null) return datalist_;
		final int rowidx = 2;//読み込み開始行
		final int colnum = 17;//読み込み最大列数
		//改行文字
		String txtLineSep = System.getProperty("line.separator");
		//行読み込みループ
		String[] readval;
		// Stops at the first row index where getRow returns null, meaning a row that was never
		// created, so rows after a gap are not read.
		for (int rowno = rowidx; ; rowno ++) {
			Row datarow = targetSheet.getRow(rowno);
			if (datarow == null) break;
			//列読み込み
			readval = new String[18];
			int i = 0;
			for (i = 0; i < readval.length; i ++) {
				readval[i]="";
			}
			for (i = 1; i <= colnum; i ++) {
				Cell targetCell = datarow.getCell(i);
				if (targetCell != null) {
					try {
						// Non-string cells throw here and are read as their displayed text, so
						// numeric cells in columns 7 and 10 give their type numbers.
						readval[i] = targetCell.getStringCellValue();
					}
					catch(Exception de) {
						readval[i] = new DataFormatter().formatCellValue(targetCell);
					}
				}
			}
			//述語言語データでないものは登録しない
			if (readval[1].length() > 0) {
				//読み込み
				int womust = 0;
				int nimust = 0;
				// Flags at columns 8 and 11 map T→1, F→2 and "-"→3, and anything else gives 0. A
				// parse failure at column 7 leaves nitype at 1 without reading column 10.
				if (readval[8].equals("T")) womust = 1;
				else if (readval[8].equals("F")) womust = 2;
				else if (readval[8].equals("-")) womust = 3;
				if (readval[11].equals("T")) nimust = 1;
				else if (readval[11].equals("F")) nimust = 2;
				else if (readval[11].equals("-")) nimust = 3;
				int wotype = 0;
				int nitype = 1;
				try {
					wotype = Integer.parseInt(readval[7]);
					nitype = Integer.parseInt(readval[10]);
				}
				catch(Exception de) {
					//無視
				}
				datalist_.addWord(readval[1],
								 readval[2],
								 readval[3],
								 readval[4],
								 readval[5],
								 readval[6],
								 wotype,
								 womust,
								 readval[9],
								 nitype,
								 nimust,
								 readval[12],
								 readval[13],
								 readval[14],
								 readval[15],
								 readval[16],
								 readval[17]);
			}
		}
		return datalist_;
	}

	//ワークブックとして正しいかどうか確認
	public boolean isCorrectFile() {
		Workbook book = null;
		try {
			book = WorkbookFactory.create(new FileInputStream(baseFile_));
		}
		catch(Exception de) {
			//無視
		}
		if (book == null) return false;
		Sheet targetSheet = book.getSheetAt(0);
		if (targetSheet == null) return false;
		final int rowidx = 2;//データ開始行（ヘッダはその前の行）
		final int colnum = 17;//読み込み最大列数
		//改行文字
		String txtLineSep = System.getProperty("line.separator");
		// getLastRowNum is a 0-based index, so the last row index must be at least 3; the header
		// sits at row index 1.
		if (targetSheet.getLastRowNum() < rowidx + 1) return false;
		Row headrow = targetSheet.getRow(rowidx - 1);
		//列読み込み
		if (headrow == null) return false;
		// getLastCellNum is one past the last cell index, so the header row must reach column 17.
		if (headrow.getLastCellNum() < colnum + 1) return false;
		String[] readval = new String[18];
		int i = 0;
		for (i = 0; i < readval.length; i ++) {
			readval[i]="";
		}
		for (i = 1; i <= colnum; i ++) {
			Cell targetCell = headrow.getCell(i);
			if (targetCell != null) {
				try {
					// A non-string header cell throws here and is ignored; only whether each cell
					// from column 1 to 17 exists decides the result.
					readval[i] = targetCell.getStringCellValue();
				}
				catch(Exception de) {
					//無視
				}
				//各フィールド毎に必要か判定処理を入れても良い
			}
			else {
				//ファイル不正
				return false;
			}
		}
		//全読み込み成功しても内容の正当性については判定していない
		return true;
	}
}
