/*
 * Loads a predicate-argument dictionary from a CSV file. readRecord joins physical lines into one
 * record while a double quote is still open, CSVConverter splits the record into columns, and load
 * passes columns 0 to 16 to addWord. The first non-empty record is a header and is dropped. The
 * dictionary is made once in the constructor, so each load call adds rows to that same object and
 * returns it.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;
import jp.co.normedex.cardionspecchecker.util.CSVConverter;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

/**
 * 述語項構文構造CSVリーダ
 */
public class PredicateArgumentStructureCSVReader {
	File baseFile_;
    PredicateItemDictionary datalist_;
	public PredicateArgumentStructureCSVReader(File basefile) {
        baseFile_ = basefile;
        datalist_ = new PredicateItemDictionary("dmy");
	}
	//CSVとして読み込む
	public PredicateItemDictionary load() throws IOException {
		final int colnum = 17;//読み込み最大列数
        //改行文字
		String txtLineSep = System.getProperty("line.separator");
		BufferedReader reader = 
			new BufferedReader(new InputStreamReader(FileUtility.createInputStream(baseFile_)));
        String csvline = null;
        String readval[];
        boolean bPassHeadline = false;
        while ((csvline = readRecord(reader)) != null) {
			if (csvline.length() == 0) {
                continue;
			}
            String [] tmpcolval = CSVConverter.csvToStrings(csvline);
            if (tmpcolval.length > 0 && bPassHeadline == false) {
				bPassHeadline = true;
                continue;
            }

            //列数が足りない行は読み飛ばし、最大列数に満たない行は空文字で補う
            if (tmpcolval.length < 11) {
                continue;
            }
            else if (tmpcolval.length < colnum) {
                String [] tmparray = new String[colnum];
                int cIdx = 0;
                for (; cIdx < tmpcolval.length; cIdx ++) {
                    tmparray[cIdx] = tmpcolval[cIdx];
                }
                // Continues from the cIdx left by the copy loop, so with 12 input columns it fills
                // indexes 12 to 16. Records longer than 17 columns skip this branch, and their
                // extra columns are never read.
                for (; cIdx < colnum; cIdx ++) {
                    tmparray[cIdx] = "";
                }
                tmpcolval = tmparray;
                tmparray = null;
            }
            readval = tmpcolval;
			//述語言語データでないものは登録しない
			if (readval[0].length() <= 0) continue;

			//読み込み
			int womust = 0;
			int nimust = 0;
			// Columns 7 and 10 are flags coded T→1, F→2 and "-"→3; any other text, including
			// padding, gives 0.
			if (readval[7].equals("T")) womust = 1;
			else if (readval[7].equals("F")) womust = 2;
			else if (readval[7].equals("-")) womust = 3;
			if (readval[10].equals("T")) nimust = 1;
			else if (readval[10].equals("F")) nimust = 2;
			else if (readval[10].equals("-")) nimust = 3;
			int wotype = 0;
			int nitype = 1;
			// Both numbers are parsed in one try block. If column 6 fails, column 9 is never
			// parsed and nitype stays 1. If only column 9 fails, wotype keeps its parsed value.
			// Example: "x","2" gives 0 and 1.
			try {
				wotype = Integer.parseInt(readval[6]);
				nitype = Integer.parseInt(readval[9]);
			}
			catch(Exception de) {
				//無視
			}
			datalist_.addWord(readval[0],
								 readval[1],
								 readval[2],
								 readval[3],
								 readval[4],
								 readval[5],
								 wotype,
								 womust,
								 readval[8],
								 nitype,
								 nimust,
								 readval[11],
								 readval[12],
								 readval[13],
								 readval[14],
								 readval[15],
								 readval[16]);
		}
		return datalist_;
	}
	//引用符内の改行を含むレコードを1件分読み込む
	private String readRecord(BufferedReader reader) throws IOException {
		String linesep = System.getProperty("line.separator");
		String result = reader.readLine();
		if (result != null && 0 < result.length()) {
			int pos = result.indexOf("\"");
			if (0 <= pos) {
				boolean inString = true;
				String readline = result;
				String newline = null;
				StringBuilder builder = new StringBuilder();
				do {
					pos ++;
					pos = readline.indexOf("\"",pos);
					if (0 <= pos) {
						inString = !inString;
					}
					else {
						builder.append(readline);
						if (inString) { // end procedure by catching "
							newline = reader.readLine();
							if (newline == null) {
								//force end, maybe invalid record.
								builder.append("\"");
								break;
							}
							else {
								builder.append(linesep);
								readline = newline;
								pos = -1;
							}
						}
						else {
							break;
						}
					}
				} while(true);
				result = builder.toString();
			}
		}
		return result;
	}
}
