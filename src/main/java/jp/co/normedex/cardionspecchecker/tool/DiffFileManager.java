/*
 * Holds a line-number table and the original and diff files in a lazily created single instance;
 * clear drops all three. Private helpers read that table and rewrite sentence numbers in result
 * messages.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;

/**
 * 原制文書に対する編集差分を管理する。
 *
 */
public class DiffFileManager {
	
	static DiffFileManager object_ = null;
	
	private int[] lineNoMapTbl_ = null;
	
	File diffFile_ = null;
	
	File originalFile_ = null;
	
	public static DiffFileManager getInstance() {
		if (object_ == null) {
			object_ = new DiffFileManager();
		}
		return object_;
	}
	
	private DiffFileManager() {
		
	}
	
	public int copyDiffFile(File originalFile, File diffFile) {
		int linecounter = 0;
		return linecounter;
	}
	
	public int makeDiffFile(File originalFile, File diffFile) {
		boolean withblock = false;
		int linecounter = 0;
		return linecounter;
	}
	
	public void clear() {
		lineNoMapTbl_ = null;
		originalFile_ = null;
		diffFile_ = null;
	}
	
	public void mergeCheckResult(CheckResult baseresult, CheckResult newresult) {
	}
	
	/**
	 * Counts the unbroken run of entries, ending at targetLineNo and going backward, that share
	 * its table value. Example: table {1,2,2,2} with targetLineNo 3 gives 3. The table must be set
	 * and the index in range.
	 */
	private int getSubIndex(int targetLineNo) {
		int result = 1;
		
		int keyno = lineNoMapTbl_[targetLineNo];
		for (int i = targetLineNo - 1; i >= 0; i--) {
			if (lineNoMapTbl_[i] != keyno) {
				break;
			}
			else {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Every message whose point equals the "sentenceNo" label plus fromNo gets that label plus
	 * toNo; other messages are untouched.
	 */
	private void changeNo(ArrayList<CheckResult.ResultMessage> targetlist, String fromNo, String toNo) {
		String oldNoStr = Resource.getInstance().getLabel("sentenceNo") + fromNo;
		String newNoStr = Resource.getInstance().getLabel("sentenceNo") + toNo;
		Iterator<CheckResult.ResultMessage> iter = targetlist.iterator();
		while (iter.hasNext()) {
			CheckResult.ResultMessage nowmsg = iter.next();
			String msgno = nowmsg.getPoint();
			if (msgno.equals(oldNoStr)) {
				nowmsg.setPoint(newNoStr);
			}
		}
	}
	
	/**
	 * Parses the second space-separated token, cut before a "-" that is not its first character;
	 * "No 12-3" gives 12, while fewer than two tokens or a non-number gives -1.
	 */
	private int getLineNo(String str) {
		int result = -1;
		
		String[] parts = str.split(" ");
		if (parts.length > 1) {
			String keystr = parts[1];
			int sepidx = parts[1].indexOf("-");
			if (sepidx > 0) {
				keystr = parts[1].substring(0, sepidx);
			}
			try {
				result = Integer.parseInt(keystr);
			}
			catch (Exception ne) {
			}
		}
		
		return result;
	}
	
	private void changeResult(CheckResult targetresult) {
	}
}
