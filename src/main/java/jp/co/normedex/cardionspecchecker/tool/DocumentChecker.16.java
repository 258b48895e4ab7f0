package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * Checks sentences from a parsing tool's results and records findings in checkResult_; the fields
 * below hold per-run state, so an instance serves one run at a time.
 */
public class DocumentChecker implements Runnable {
	ArrayList<String> periodCharacters_;
	ArrayList<String> commaCharacters_;

	File cmdlog_ = null;

	int lineCounter_;
	private int errorCode_;
	private int lineOffset_;
	CheckResult checkResult_ = null;
	private int progress_;
	private String workname_;

	// Detects parallel items joined by particles and suggests rewriting them as a bulleted list.
	private boolean itemizeSentence(KNPResult linedata, TreeModel model) {
		boolean result = false;
		ArrayList<String> itemlist = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		StringBuilder allsentence = new StringBuilder();
		ArrayList<Integer> idlist = new ArrayList<>();

		Iterator<KNPParts> piter = linedata.getParts().iterator();

		boolean changeflag = false;
		boolean findParakey = false;
		int kakkodepth = 0;
		int partsNo = 0;
		String jointword = "";

		int nextPartsNo = -1;
		String preStr = "";
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			String parseDetail = nowpart.getParseDetail();
			int myIndex = nowpart.getMyIndex();
			int kakariIndex = nowpart.getKakariIndex();
			char kakariType = nowpart.getKakariType();

			Iterator<String> witer = null;

			// Inside brackets every word is copied verbatim, so particles within parentheses never
			// split items; the depth counter must reach zero again before detection resumes.
			if (kakkodepth > 0) {
				witer = nowpart.getWordParts().iterator();
				Iterator<String> titer = nowpart.getWordPartTypes().iterator();
				while (witer.hasNext()) {
					String nowword = witer.next();
					kakkodepth += withOpenKakko(nowword);
					kakkodepth -= withCloseKakko(nowword);
					builder.append(nowword);
				}
				
			} else if (kakariType == 'P' && parseDetail != null && parseDetail.contains("<並")) {
				witer = nowpart.getWordParts().iterator();
				Iterator<String> titer = nowpart.getWordPartTypes().iterator();
				String myparts = "";
				while (witer.hasNext()) {
					String nowword = witer.next();
					kakkodepth += withOpenKakko(nowword);
					kakkodepth -= withCloseKakko(nowword);
					String nowtype = titer.next();
					if ((nowword.equals("や") || nowword.equals("と")) && nowtype.equals("助詞")) {
						findParakey = true;
						nextPartsNo = kakariIndex;
						changeflag = true;
						
						// The first item has no earlier split, so its text is cut out of what was
						// gathered so far: whatever precedes the item block becomes preStr and the
						// rest becomes the first item. If the block is not found, nothing is added
						// and preStr stays empty, so the next match is treated as a first item
						// again.
						if (preStr.length() == 0) {
							String itemstr = getItemblock(linedata, myIndex, myparts);
							String findstr = builder.toString();
							int divpos = findstr.lastIndexOf(itemstr);
							if (divpos >= 0 && divpos < findstr.length()) {
								preStr = findstr.substring(0,divpos);
								itemlist.add(findstr.substring(divpos));
							}
						} else {
							itemlist.add(builder.toString());
						}
						// The particle itself is dropped from the item text, and the remaining
						// words of this part are skipped by the break.
						builder = new StringBuilder();
						break;
					} else {
						builder.append(nowword);
						myparts = myparts + nowword;
					}
				}

			} else if (findParakey && myIndex == nextPartsNo) {
				witer = nowpart.getWordParts().iterator();
				Iterator<String> titer = nowpart.getWordPartTypes().iterator();
				Iterator<String> diter = nowpart.getWordPartDetailTypes().iterator();
				while (witer.hasNext()) {
					String nowword = witer.next();
					String nowtype = titer.next();
					String nowdetailtype = diter.next();
					kakkodepth += withOpenKakko(nowword);
					kakkodepth -= withCloseKakko(nowword);
	
					if ((nowword.equals("や") || nowword.equals("と") || nowword.equals("を")) && nowtype.equals("助詞")) {
						findParakey = false;
						changeflag = true;
						jointword = nowword;
						itemlist.add(builder.toString());
						builder = new StringBuilder();
						break;
					} else if ((nowword.equals("など") || nowword.equals("等")) && nowtype.equals("助詞")) {
						findParakey = false;
						changeflag = true;
						if (witer.hasNext()) {
							while (witer.hasNext()) {
								jointword = jointword + witer.next();
							}
						} else {
							jointword = "，";
						}
						builder.append(nowword);
						itemlist.add(builder.toString());
						builder = new StringBuilder();
						break;
					} else {
						builder.append(nowword);
					}
				}
			} else {
				String allword = nowpart.getWord();
				kakkodepth += withOpenKakko(allword);
				kakkodepth -= withCloseKakko(allword);
				builder.append(allword);
			}
			allsentence.append(nowpart.getWord());
			idlist.add(partsNo++);
		}

		// At least two items are needed. For example, "AやBとCを送る" gives items A, B and C, so the
		// suggestion is "下記を送る" followed by one "・" line for each item.
		if (itemlist.size() > 1) {
			result = true;
			StringBuilder resbuilder = new StringBuilder();
			resbuilder.append(preStr);
			resbuilder.append("下記");
			resbuilder.append(jointword);
			resbuilder.append(builder.toString());
			String linesep = "\n";
			Iterator<String> iiter = itemlist.iterator();
			while (iiter.hasNext()) {
				resbuilder.append(linesep);
				String nowitem = iiter.next();
				if (!(nowitem.startsWith("・"))) {
					resbuilder.append("・");
				}
				resbuilder.append(nowitem);
			}
			int errcode = 805;
			String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn5");
			// Code 805 with level 3 and category 303; the target covers the whole sentence from
			// this line's offset, and idlist marks every part so the tree view highlights the full
			// sentence.
			checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, resbuilder.toString());
			checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
			checkResult_.setTreeModel(model, idlist);
		}
		return result;
	}

	/**
	 * Gathers every part id that depends on keypos, directly or indirectly, with direct dependents
	 * listed before their subtrees. Out-of-range or null entries yield an empty list. There is no
	 * cycle guard, so kakariMap must describe a tree.
	 */
	private ArrayList<Integer> mergePartsIds(int keypos, ArrayList<Integer>[] kakariMap) {
		ArrayList<Integer> result = new ArrayList<>();
		if (kakariMap == null) {
			return result;
		}
		// Recursion passes ids taken from the map itself, so this bound check is what keeps a bad
		// id from throwing.
		if (keypos < 0 || kakariMap.length <= keypos) {
			return result;
		}
		if (kakariMap[keypos] == null) return result;
		result.addAll(kakariMap[keypos]);
		
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while (iter.hasNext()) {
			Integer nowid = iter.next();
			ArrayList<Integer> otherlist = mergePartsIds(nowid, kakariMap);
			if (otherlist != null) {
				result.addAll(otherlist);
			}
		}
		return result;
	}

	private boolean endsWithPeriodOrComma(String target) {
		if (endsWithPeriod(target)) return true;
		return endsWithComma(target);
	}

	private boolean endsWithPeriod(String target) {
		Iterator<String> citer = periodCharacters_.iterator();
		while (citer.hasNext()) {
			String nowword = citer.next();
			if (target.endsWith(nowword)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean endsWithComma(String target) {
		Iterator<String> citer = commaCharacters_.iterator();
		while (citer.hasNext()) {
			String nowword = citer.next();
			if (target.endsWith(nowword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts all direct and indirect dependents of keypos. Unlike mergePartsIds, this method has
	 * no null or range checks, so every id reached must have a non-null list.
	 */
	private int calcKakariNum(int keypos, ArrayList[] kakariMap) {
		int result = kakariMap[keypos].size();
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		while (iter.hasNext()) {
			Integer nextpos = iter.next();
			result += calcKakariNum(nextpos, kakariMap);
		}
		return result;
	}

	/**
	 * Rebuilds the phrase headed by keypos: the dependents' phrases come first, in map order, and
	 * the head word comes last.
	 */
	private String makeKakariWord(int keypos, ArrayList[] kakariMap, ArrayList<KNPParts> partslist) {
		KNPParts base = partslist.get(keypos);
		if (base == null) return "";

		StringBuilder builder = new StringBuilder();
		StringBuilder brotherbuilder = new StringBuilder();
		Iterator<Integer> iter = kakariMap[keypos].iterator();
		int prevb = -1;
		while (iter.hasNext()) {
			Integer nextpos = iter.next();
			KNPParts nowparts = partslist.get(nextpos);
			String substr = makeKakariWord(nextpos, kakariMap, partslist);
			if (substr != null) {
				// non-adjacent parallel dependents are collected separately and placed in front
				if (keypos + 1 < kakariMap.length && nowparts.getKakariType() == 'P') {
					// A parallel dependent directly after the previous one stays in order.
					// Otherwise it goes into brotherbuilder, which is later placed in front of all
					// other text.
					if (prevb+1 == nextpos) {
						builder.append(substr);
					} else {
						brotherbuilder.append(substr);
					}
				} else {
					builder.append(substr);
				}
			}
			prevb = nextpos;
		}
		builder.insert(0, brotherbuilder.toString());
		builder.append(base.getWord());
		return builder.toString();
	}

	/**
	 * Expects a space-separated line with the surface form at index 0 and the part-of-speech at
	 * index 3; fewer fields throws ArrayIndexOutOfBoundsException. Single characters, numbers,
	 * pure headline numbers and symbol-only words are not reported.
	 */
	private void addUnknownWord(String readstr) {
		String[] parts = readstr.split(" ");
		if (!parts[3].equals("未定義語")) {
			return;
		}
		if (parts[0].length() <= 1) return;
		if (StringUtility.isNumber(parts[0])) return;
		String headlineNo = StringUtility.getHeadlineNoPart(parts[0]);
		if (headlineNo.equals(parts[0])) return;
		if (StringUtility.isSymbolCharacterOnly(parts[0])) return;

		checkResult_.addUnknownWord(parts[0]);
	}

	/**
	 * This is the MeCab form: the surface form and a tab, then comma-separated features whose
	 * first field marks unknown words. It applies the same filters as addUnknownWord.
	 */
	private void addUnknownWordFromMecabResult(String readstr) {
		String[] parts = readstr.split("\t");
		String[] infos = parts[1].split(",");
		if (!infos[0].equals("未知語")) {
			return;
		}
		if (parts[0].length() <= 1) return;
		if (StringUtility.isNumber(parts[0])) return;
		String headlineNo = StringUtility.getHeadlineNoPart(parts[0]);
		if (headlineNo.equals(parts[0])) return;
		if (StringUtility.isSymbolCharacterOnly(parts[0])) return;

		checkResult_.addUnknownWord(parts[0]);
	}

	/**
	 * Counts lines starting with "EOS", which is one per analysed sentence. Read errors are
	 * printed and the count so far is returned. On Mac the file is read as UTF-8; elsewhere it
	 * uses the platform default charset.
	 */
	private int countEOSLines(File filename) {
		int count = 0;
		InputStreamReader isreader = null;
		BufferedReader reader = null;
		try {
			if (Global.isMac()) {
				isreader = new InputStreamReader(FileUtility.createInputStream(filename), "UTF-8");
			} else {
				isreader = new InputStreamReader(new FileInputStream(filename));
			}
			reader = new BufferedReader(isreader);
			String readstr = null;
			while ((readstr = reader.readLine()) != null) {
				if (readstr.startsWith("EOS")) {
					count++;
				}
			}
		} catch (Exception e) {
			System.out.println(" countEOSLines() error");
			e.printStackTrace();
		}
		// Closing the BufferedReader also closes the wrapped reader, so only the outermost one
		// that was created gets closed.
		try {
			if (reader != null) {
				reader.close();
			} else if (isreader != null) {
				isreader.close();
			}
		} catch (Exception e) {}
		return count;
	}

	public int getProgress() {
		return progress_;
	}

	public String getWorkname() {
		return workname_;
	}

	/**
	 * Returns the tool's command log with every line ending normalised to "\n". It returns an
	 * empty string when no log is set, and partial text after a read error, which is logged.
	 */
	private String loadLog() {
		if (cmdlog_ == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(cmdlog_), Global.getFileEncode());
			BufferedReader br = new BufferedReader(isreader);
			int lineCounter = 0;
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				builder.append(linedata);
				builder.append("\n");
			}
			br.close();
		}
		catch (IOException ioe) {
			StringBuilder msgbuilder = new StringBuilder();
			// errorCode_ is appended straight after "1002" with no separator.
			msgbuilder.append("Error code:1002");
			msgbuilder.append(errorCode_);
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("基礎解析ツールの実行ログの読み込み中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", ioe.getMessage()));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(ioe));
	        DebugLog.println(msgbuilder.toString(), true);
		}
		return builder.toString();
	}

	private String[] getIndexCheckparamMap() {
		String result[] = DocCheckerServerManager.getDefaultIndexCheckparamMap();
		return result;
	}

	private String cutMultilinePseudocodeHeader(String targetstr) {
		return targetstr;
	}

	private int countPseudocodeHeaderLen(String withheaderstr, String noheaderstr) {
		return 0;
	}

	/**
	 * Holds one predicate with its case-marked arguments, keyed by the constants below. Setting
	 * the same case twice keeps only the last value.
	 */
	public class PredicateResult {
		public static final String NOMINATIVE_TYPE_GA = "normativeTypeGa";
		public static final String NOMINATIVE_TYPE_WO = "normativeTypeWo";
		public static final String NOMINATIVE_TYPE_NI = "normativeTypeNi";
		public static final String NOMINATIVE_TYPE_KARA = "normativeTypeKara";
		public static final String NOMINATIVE_TYPE_HE = "normativeTypeHe";
		public static final String NOMINATIVE_TYPE_TO = "normativeTypeTo";
		public static final String NOMINATIVE_TYPE_YORI = "normativeTypeYori";
		public static final String NOMINATIVE_TYPE_MADE = "normativeTypeMade";
		public static final String NOMINATIVE_TYPE_DE = "normativeTypeDe";

		String predicate_;
		HashMap<String, String> normatives_;
		ArrayList<String> others_;
		ArrayList<PredicateResult> children_;
		ArrayList<ArrayList<String>> wordOrder_;

		public PredicateResult(String predicate) {
			predicate_ = predicate;

			normatives_ = new HashMap<>();
			others_ = new ArrayList<>();
			children_ = new ArrayList<>();
			wordOrder_ = new ArrayList<>();
		}

		public String getPredicate() {
			return predicate_;
		}

		public void addNominative(String type, String value) {
			normatives_.put(type, value);
		}
		public void setNominativeGa(String value) {
			addNominative(NOMINATIVE_TYPE_GA, value);
		}
		public void setNominativeWo(String value) {
			addNominative(NOMINATIVE_TYPE_WO, value);
		}
		public void setNominativeNi(String value) {
			addNominative(NOMINATIVE_TYPE_NI, value);
		}
		public void setNominativeKara(String value) {
			addNominative(NOMINATIVE_TYPE_KARA, value);
		}
		public void setNominativeHe(String value) {
			addNominative(NOMINATIVE_TYPE_HE, value);
		}
		public void setNominativeTo(String value) {
			addNominative(NOMINATIVE_TYPE_TO, value);
		}
		public void setNominativeYori(String value) {
			addNominative(NOMINATIVE_TYPE_YORI, value);
		}
		public void setNominativeMade(String value) {
			addNominative(NOMINATIVE_TYPE_MADE, value);
		}
		public void setNominativeDe(String value) {
			addNominative(NOMINATIVE_TYPE_DE, value);
		}
		public HashMap<String, String> getNominatives() {
			return normatives_;
		}
		/**
		 * Returns an empty string, never null, for a case that is absent.
		 */
		public String getNominative (String type) {
			String res = normatives_.get(type);
			if (res == null) return "";
			return res;
		}
		public String getNominativeGa() {
			return getNominative(NOMINATIVE_TYPE_GA);
		}
		public String getNominativeWo() {
			return getNominative(NOMINATIVE_TYPE_WO);
		}
		public String getNominativeNi() {
			return getNominative(NOMINATIVE_TYPE_NI);
		}
		public String getNominativeKara() {
			return getNominative(NOMINATIVE_TYPE_KARA);
		}
		public String getNominativeHe() {
			return getNominative(NOMINATIVE_TYPE_HE);
		}
		public String getNominativeTo() {
			return getNominative(NOMINATIVE_TYPE_TO);
		}
		public String getNominativeYori() {
			return getNominative(NOMINATIVE_TYPE_YORI);
		}
		public String getNominativeMade() {
			return getNominative(NOMINATIVE_TYPE_MADE);
		}
		public String getNominativeDe() {
			return getNominative(NOMINATIVE_TYPE_DE);
		}

		public void addOtherWord(String value) {
			others_.add(value);
		}
		/**
		 * Joins the other words with commas, or returns an empty string when there are none.
		 */
		public String getOtherWords() {
			if (others_.size() == 0) return "";
			StringBuilder builder = new StringBuilder();
			Iterator<String> iter = others_.iterator();
			builder.append(iter.next());
			while (iter.hasNext()) {
				builder.append(",");
				builder.append(iter.next());
			}
			return builder.toString();
		}
		public ArrayList<String> getOtherWordsList() {
			return others_;
		}

		public void addChild(PredicateResult child) {
			children_.add(child);
		}
		public ArrayList<PredicateResult> getChildren() {
			return children_;
		}
		
		public void addWordOrder(ArrayList<String> order) {
			wordOrder_.add(order);
		}
		public ArrayList<ArrayList<String>> getWordOrder() {
			return wordOrder_;
		}
		
	}

	/**
	 * Holds the parts of one sentence in analysis order; the full sentence and its length come
	 * from concatenating their words.
	 */
	public class KNPResult {
		ArrayList<KNPParts> parts_ = new ArrayList<>();

		public String getFullSentence() {
			StringBuilder builder = new StringBuilder();
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				builder.append(piter.next().getWord());
			}
			return builder.toString();
		}

		public int length() {
			int result = 0;
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				result += piter.next().getWord().length();
			}
			return result;
		}

		public void addPart(KNPParts part) {
			parts_.add(part);
		}

		public ArrayList<KNPParts> getParts() {
			return parts_;
		}

		public void dump() {
			int index = 0;
			System.out.println(" One Sentence DUMP start -----");
			Iterator<KNPParts> piter = parts_.iterator();
			while (piter.hasNext()) {
				System.out.println("No." + index + " parts[" + piter.next().toString() + "]");
				index++;
			}
			System.out.println(" One Sentence DUMP end -----");
		}
	}

	class HeadlineInfo {
		String headline_;
		int depth_;

		/**
		 * Defaults to an empty headline at depth 1.
		 */
		HeadlineInfo() {
			headline_ = "";
			depth_ = 1;
		}

		HeadlineInfo(String headlinestr, int depth) {
			headline_ = headlinestr;
			depth_ = depth;
		}

		String getHeadline() {
			return headline_;
		}

		int getDepth() {
			return depth_;
		}
		
		@Override
		public String toString() {
			return "Headline[" + headline_ + "] depth[" + depth_ + "]";
		}
	}
}
