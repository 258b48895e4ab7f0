/*
 * Writes predicate argument structures grouped by predicate, either as a comma-separated text file
 * or into the first sheet of a workbook read from a base file and saved to another file. write
 * first calls merge, which buckets the input into the datalist_ map keyed by getPredicate. It then
 * chooses the form by baseFile_: null gives text, and anything else gives a workbook. Both forms
 * emit one row per predicate, putting that predicate's entries on separate lines inside a field
 * and tagging each with a bracketed number. writeTextFile and writeExcelFile read datalist_, so
 * merge must run before either is called on its own.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.model.PredicateArgumentStructure;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class PredicateArgumentStructureWriter {

	/**
	 * Null selects text output in write; otherwise this is the workbook that writeExcelFile loads
	 * and fills.
	 */
	File baseFile_ = null;
	/**
	 * Destination for either output form.
	 */
	File saveFile_;
	/**
	 * Filled by merge and null until it runs. Each list keeps input order, but the HashMap sets no
	 * order among predicates, so output rows follow no fixed predicate order.
	 */
	HashMap<String, ArrayList<PredicateArgumentStructure>> datalist_;

	public PredicateArgumentStructureWriter(final File basefile,final File savefile){
		this.baseFile_ = basefile;
		this.saveFile_ = savefile;
	}

	public void write(final ArrayList<PredicateArgumentStructure> datalist)
	throws IOException, InvalidFormatException{
		merge(datalist);
		if(baseFile_ == null){
			writeTextFile();
		}else{
			writeExcelFile();
		}
	}

	public void merge(final ArrayList<PredicateArgumentStructure> datalist){
		// Each call replaces the earlier grouping. Example: entries with predicates A, B, A give A
		// mapped to the first and third entries, and B mapped to the second.
		datalist_ = new HashMap<String, ArrayList<PredicateArgumentStructure>>();
		final Iterator<PredicateArgumentStructure> diter = datalist.iterator();
		while(diter.hasNext()){
			final PredicateArgumentStructure nowdata = diter.next();
			final String word = nowdata.getPredicate();
			ArrayList<PredicateArgumentStructure> nowlist = datalist_.get(word);
			if(nowlist == null){
				nowlist = new ArrayList<PredicateArgumentStructure>();
				datalist_.put(word, nowlist);
			}
			nowlist.add(nowdata);
		}
	}

	public void writeTextFile()
	throws IOException{
		// Text is encoded with Global.getFileEncode rather than the platform default.
		final String outencode = Global.getFileEncode();
		final OutputStreamWriter oswriter =
				new OutputStreamWriter(FileUtility.createOutputStream(saveFile_), outencode);
		final BufferedWriter bw = new BufferedWriter(oswriter);
		// The header row has an empty second column, above the reading that data rows fill from
		// getYomi.
		StringBuilder hbuilder = new StringBuilder();
		hbuilder.append("動詞");
		hbuilder.append(",");
		hbuilder.append(",");
		hbuilder.append("意味カテゴリ");
		hbuilder.append(",");
		hbuilder.append("主語");
		hbuilder.append(",");
		hbuilder.append("述語補足");
		hbuilder.append(",");
		hbuilder.append("ヲ格（対格）");
		hbuilder.append(",");
		hbuilder.append("タイプ");
		hbuilder.append(",");
		hbuilder.append("必須?");
		hbuilder.append(",");
		hbuilder.append("二格");
		hbuilder.append(",");
		hbuilder.append("タイプ");
		hbuilder.append(",");
		hbuilder.append("必須?");
		hbuilder.append(",");
		hbuilder.append("例文補足");
		hbuilder.append(",");
		hbuilder.append("その他格助詞");
		hbuilder.append(",");
		hbuilder.append("メモ");
		String linedata = hbuilder.toString();
		bw.write(linedata, 0, linedata.length());
		bw.newLine();
		bw.flush();
		final String linesep = System.getProperty("line.separator");
		// Numbering starts at 1 once for the whole file and keeps counting across predicates, so a
		// second predicate's tags continue from where the first stopped.
		int ecount = 1;
		// 全ての動詞について
		final Iterator<String> keyiter = datalist_.keySet().iterator();
		while(keyiter.hasNext()){
			final String nowkey = keyiter.next();
			final Iterator<PredicateArgumentStructure> diter = datalist_.get(nowkey).iterator();
			final StringBuilder sublist = new StringBuilder();
			final StringBuilder applist = new StringBuilder();
			final StringBuilder wolist = new StringBuilder();
			final StringBuilder wotlist = new StringBuilder();
			final StringBuilder womlist = new StringBuilder();
			final StringBuilder nilist = new StringBuilder();
			final StringBuilder nitlist = new StringBuilder();
			final StringBuilder nimlist = new StringBuilder();
			final StringBuilder examlist = new StringBuilder();
			final StringBuilder examilist = new StringBuilder();
			final StringBuilder othlist = new StringBuilder();
			// merge never stores an empty list, so this first next always succeeds. That entry
			// alone supplies the predicate, reading, category, appendix, both type columns and
			// both T/F columns.
			PredicateArgumentStructure nowdata = diter.next();
			hbuilder = new StringBuilder();
			hbuilder.append(nowdata.getPredicate());
			hbuilder.append(",");
			hbuilder.append(nowdata.getYomi());
			hbuilder.append(",");
			hbuilder.append(nowdata.getCategory());
			hbuilder.append(",");
			applist.append(nowdata.getAppendix());
			sublist.append(nowdata.getSubject());
			// A first entry is tagged only when more entries follow, so a predicate with one entry
			// gets no numbers, and empty values are never tagged. Example: subjects X and Y with
			// ecount at 1 give X [1] and Y [2] on two lines of one field.
			if(diter.hasNext() && nowdata.getSubject().length() > 0){
				sublist.append(" [" + ecount + "]");
			}
			wolist.append(nowdata.getWokaku());
			if(diter.hasNext() && nowdata.getWokaku().length() > 0){
				wolist.append(" [" + ecount + "]");
			}
			wotlist.append(nowdata.getWokakuType());
			// Code 1 writes T, code 2 writes F, and any other value leaves the column empty.
			switch(nowdata.getWokakuMust()){
			case 1 :
				womlist.append("T");
				break;
			case 2 :
				womlist.append("F");
				break;
			default:
			}
			nilist.append(nowdata.getNikaku());
			if(diter.hasNext() && nowdata.getNikaku().length() > 0){
				nilist.append(" [" + ecount + "]");
			}
			nitlist.append(nowdata.getNikakuType());
			switch(nowdata.getNikakuMust()){
			case 1 :
				nimlist.append("T");
				break;
			case 2 :
				nimlist.append("F");
				break;
			default:
			}
			// The example column is tagged whenever more entries follow, even when the example
			// itself is empty.
			if(diter.hasNext()){
				examlist.append("[" + ecount + "]:");
			}
			examlist.append(nowdata.getExample());
			examilist.append(nowdata.getExampleInfo());
			othlist.append(nowdata.getOtherKaku());
			if(diter.hasNext() && nowdata.getOtherKaku().length() > 0){
				othlist.append(" [" + ecount + "]");
			}
			ecount++;
			// Each later entry starts a new line in the subject, getWokaku, getNikaku, example,
			// example info and other columns. It is always numbered in the example column.
			while(diter.hasNext()){
				nowdata = diter.next();
				sublist.append(linesep);
				sublist.append(nowdata.getSubject());
				if(nowdata.getSubject().length() > 0){
					sublist.append(" [" + ecount + "]");
				}
				wolist.append(linesep);
				wolist.append(nowdata.getWokaku());
				if(nowdata.getWokaku().length() > 0){
					wolist.append(" [" + ecount + "]");
				}
				nilist.append(linesep);
				nilist.append(nowdata.getNikaku());
				if(nowdata.getNikaku().length() > 0){
					nilist.append(" [" + ecount + "]");
				}
				examlist.append(linesep);
				examlist.append("[" + ecount + "]:");
				examlist.append(nowdata.getExample());
				examilist.append(linesep);
				examilist.append(nowdata.getExampleInfo());
				othlist.append(linesep);
				othlist.append(nowdata.getOtherKaku());
				if(nowdata.getOtherKaku().length() > 0){
					othlist.append(" [" + ecount + "]");
				}
				ecount++;
			}
			hbuilder.append(sublist.toString());
			hbuilder.append(",");
			hbuilder.append(applist.toString());
			hbuilder.append(",");
			hbuilder.append(wolist.toString());
			hbuilder.append(",");
			hbuilder.append(wotlist.toString());
			hbuilder.append(",");
			hbuilder.append(womlist.toString());
			hbuilder.append(",");
			hbuilder.append(nilist.toString());
			hbuilder.append(",");
			hbuilder.append(nitlist.toString());
			hbuilder.append(",");
			hbuilder.append(nimlist.toString());
			hbuilder.append(",");
			hbuilder.append(examlist.toString());
			hbuilder.append(",");
			hbuilder.append(examilist.toString());
			hbuilder.append(",");
			hbuilder.append(othlist.toString());
			hbuilder.append(",");
			linedata = hbuilder.toString();
			bw.write(linedata, 0, linedata.length());
			bw.newLine();
		}
		// クローズ
		bw.close();
	}

	public void writeExcelFile()
	throws IOException, InvalidFormatException{
		// WorkbookFactory reads both xls and xlsx. Changes are made in memory and saved only to
		// saveFile_, not to baseFile_.
		final Workbook book =
				WorkbookFactory.create(new FileInputStream(baseFile_));
		// Only the first sheet is filled; any other sheets are written back as they were read.
		final Sheet targetSheet_ = book.getSheetAt(0);
		if(targetSheet_ == null){
			return;
		}
		// Rows 0 and 1 of the template are never written; predicates fill rows 2, 3 and onward,
		// one row each.
		int rowidx = 2;
		// Columns 1 to 14 receive setval[1] to setval[14]; index 0 and column 0 are never set.
		final int colnum = 15;
		final String linesep = System.getProperty("line.separator");
		// 全ての動詞について
		final Iterator<String> keyiter = datalist_.keySet().iterator();
		while(keyiter.hasNext()){
			final String nowkey = keyiter.next();
			final Iterator<PredicateArgumentStructure> diter = datalist_.get(nowkey).iterator();
			// Unlike the text file, numbering restarts at 1 for each predicate.
			int ecount = 1;
			final String[] setval = new String[colnum];
			// The inner loop below consumes the rest of the iterator, so this body runs once per
			// predicate. setval then holds that predicate's values when its row is written.
			while(diter.hasNext()){
				final StringBuilder sublist = new StringBuilder();
				final StringBuilder applist = new StringBuilder();
				final StringBuilder wolist = new StringBuilder();
				final StringBuilder wotlist = new StringBuilder();
				final StringBuilder womlist = new StringBuilder();
				final StringBuilder nilist = new StringBuilder();
				final StringBuilder nitlist = new StringBuilder();
				final StringBuilder nimlist = new StringBuilder();
				final StringBuilder examlist = new StringBuilder();
				final StringBuilder examilist = new StringBuilder();
				final StringBuilder othlist = new StringBuilder();
				PredicateArgumentStructure nowdata = diter.next();
				setval[1] = nowdata.getPredicate();
				setval[2] = nowdata.getYomi();
				setval[3] = nowdata.getCategory();
				applist.append(nowdata.getAppendix());
				sublist.append(nowdata.getSubject());
				if(diter.hasNext() && nowdata.getSubject().length() > 0){
					sublist.append(" [");
					sublist.append(ecount);
					sublist.append("]");
				}
				wolist.append(nowdata.getWokaku());
				if(diter.hasNext() && nowdata.getWokaku().length() > 0){
					wolist.append(" [");
					wolist.append(ecount);
					wolist.append("]");
				}
				wotlist.append(nowdata.getWokakuType());
				switch(nowdata.getWokakuMust()){
				case 1 :
					womlist.append("T");
					break;
				case 2 :
					womlist.append("F");
					break;
				default:
				}
				nilist.append(nowdata.getNikaku());
				if(diter.hasNext() && nowdata.getNikaku().length() > 0){
					nilist.append(" [");
					nilist.append(ecount);
					nilist.append("]");
				}
				nitlist.append(nowdata.getNikakuType());
				switch(nowdata.getNikakuMust()){
				case 1 :
					nimlist.append("T");
					break;
				case 2 :
					nimlist.append("F");
					break;
				default:
				}
				// Example tags use the form [n] followed by a space, where the text file writes
				// [n]:.
				if(diter.hasNext()){
					examlist.append("[");
					examlist.append(ecount);
					examlist.append("] ");
				}
				examlist.append(nowdata.getExample());
				examilist.append(nowdata.getExampleInfo());
				othlist.append(nowdata.getOtherKaku());
				if(diter.hasNext() && nowdata.getOtherKaku().length() > 0){
					othlist.append(" [");
					othlist.append(ecount);
					othlist.append("]");
				}
				ecount++;
				while(diter.hasNext()){
					nowdata = diter.next();
					sublist.append(linesep);
					sublist.append(nowdata.getSubject());
					if(nowdata.getSubject().length() > 0){
						sublist.append(" [");
						sublist.append(ecount);
						sublist.append("]");
					}
					wolist.append(linesep);
					wolist.append(nowdata.getWokaku());
					if(nowdata.getWokaku().length() > 0){
						wolist.append(" [");
						wolist.append(ecount);
						wolist.append("]");
					}
					// Here later getWokakuType values are joined line by line, unlike in the text
					// file. The getNikakuType column and both T/F columns still come from the
					// first entry only.
					wotlist.append(linesep);
					wotlist.append(nowdata.getWokakuType());
					nilist.append(linesep);
					nilist.append(nowdata.getNikaku());
					if(nowdata.getNikaku().length() > 0){
						nilist.append(" [");
						nilist.append(ecount);
						nilist.append("]");
					}
					examlist.append(linesep);
					examlist.append("[");
					examlist.append(ecount);
					examlist.append("] ");
					examlist.append(nowdata.getExample());
					examilist.append(linesep);
					examilist.append(nowdata.getExampleInfo());
					othlist.append(linesep);
					othlist.append(nowdata.getOtherKaku());
					if(nowdata.getOtherKaku().length() > 0){
						othlist.append(" [");
						othlist.append(ecount);
						othlist.append("]");
					}
					ecount++;
				}
				setval[4] = sublist.toString();
				setval[5] = applist.toString();
				setval[6] = wolist.toString();
				setval[7] = wotlist.toString();
				setval[8] = womlist.toString();
				setval[9] = nilist.toString();
				setval[10] = nitlist.toString();
				setval[11] = nimlist.toString();
				setval[12] = examlist.toString();
				setval[13] = examilist.toString();
				setval[14] = othlist.toString();
			}
			// An existing template row is reused when present; otherwise a new row is created.
			Row setrow = targetSheet_.getRow(rowidx);
			if(setrow == null){
				setrow = targetSheet_.createRow(rowidx);
			}
			for(int i = 1 ; i < colnum ; i++){
				// Cells already in the template keep their style. Only newly created cells get
				// wrap text, so multi-line values show on separate lines.
				Cell targetCell = setrow.getCell(i);
				if(targetCell == null){
					targetCell = setrow.createCell(i);
					if(targetCell == null){
						return;
					}
					final CellStyle nowstyle = targetCell.getCellStyle();
					nowstyle.setWrapText(true);
					targetCell.setCellStyle(nowstyle);
				}
				targetCell.setCellValue(setval[i]);
			}
			rowidx++;
		}
		// The whole workbook is saved once, after every predicate row is set.
		final FileOutputStream os = new FileOutputStream(saveFile_);
		book.write(os);
		os.close();
	}
}
