package jp.co.normedex.cardionspecchecker.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.DuplicateMeaningMap;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * document checker
 */
public class DocumentChecker implements Runnable {
	
	ArrayList<String> buzzWords_;

	ArrayList<DuplicateMeaningMap> duplicateDictionary_;

	int lineCounter_;

	ArrayList<String> constWords_;

	ArrayList<String> improperWords_;

	ArrayList<String> colloquialStyles_;

	private int lineOffset_;

	ArrayList<String> findCasePart_;

	ArrayList<String> findTimePart_;

	ArrayList<CheckTargetInfo> findNumberPart_;

	HashMap<String, CheckTargetInfo> correctabilityCheckCasePart_;

	HashMap<String, ArrayList<String>> correctabilityCheckCasePartBaseWords_;

	HashMap<String, CheckTargetInfo> correctabilityCheckTimePart_;

	HashMap<String, ArrayList<CheckTargetInfo>> correctabilityCheckNumberPart_;

	int correctabilityCheckUnit_ = 1;

	ArrayList<String> currentHeadline_;

	HashMap<Integer, HeadlineInfo> allHeadlines_;

	CheckResult checkResult_ = null;

	private int progress_;

	ArrayList<Integer> currentLineError_;

	/**
	 * headline text and depth
	 */
	class HeadlineInfo {
		String headline_;
		int depth_;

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

	//////////////////// Check Methods ////////////////////
	/**
	 * check duplicate noun
	 *
	 * @param target target
	 * @param offset target offset
	 * @param nounList noun list buffer
	 * @param duplicateNouns output duplicate nouns
	 * @param locations location list
	 * @return word offset
	 */
	public int checkDuplicateNoun(KNPParts target, int offset, ArrayList<String> nounList,
								   ArrayList<String> duplicateNouns, HashMap<String, ArrayList<Integer>> locations) {
		int result = 0;		// output word offset

		String type = target.getType();
		// 連格 parts are skipped whole. Only their length is returned so the caller's running offset
		// stays aligned.
		if (type.equals("連格")) {
			result = target.getWord().length();
			return result;
		}
		String prevtype = "";
		Iterator<String> niter = target.getWordParts().iterator();
		Iterator<String> titer = target.getWordPartTypes().iterator();
		while (niter.hasNext()) {
			String nowword = niter.next();
			String nowtype = titer.next();

			// 除去単語で名詞の連続を区切る
			if (isStopword(nowword)) {
				// A stop word closes any running noun compound. The compound is popped and
				// re-looked-up so that it counts as a duplicate only if an earlier, separate
				// compound had the same text.
				if (prevtype.contains("名詞")) {
					// before word is noun
					String nownword = nounList.get(nounList.size() - 1);
					nounList.remove(nounList.size() - 1);
					if (nounList.contains(nownword)) {
						if (!duplicateNouns.contains(nownword)) {
							duplicateNouns.add(nownword);
						}
						ArrayList<Integer> nowloclist = locations.get(nownword);
						if (nowloclist == null) {
							nowloclist = new ArrayList<Integer>();
							locations.put(nownword, nowloclist);
						}
						// Recorded position is where the finished compound ends, i.e. the start of
						// the current stop word, not where the compound begins.
						nowloclist.add(new Integer(offset + result));
					} else {
						nounList.add(nownword);
						ArrayList<Integer> nowloclist = new ArrayList<Integer>();
						nowloclist.add(new Integer(offset + result));
						locations.put(nownword, nowloclist);
					}
				}
				prevtype = "";
			} else if (nowtype.contains("名詞")) {
				if (prevtype.contains("名詞")) {
					// before word was noun
					nowword = nounList.get(nounList.size() - 1) + nowword;
					nounList.set(nounList.size() - 1, nowword);
				} else {
					nounList.add(nowword);
				}
				prevtype = nowtype;
			} else {
				// Any other part of speech ends a noun compound the same way a stop word does. The
				// compound still open after the last morpheme is left in nounList unchecked.
				if (prevtype.contains("名詞")) {
					String nownword = nounList.get(nounList.size() - 1);
					nounList.remove(nounList.size() - 1);
					if (nounList.contains(nownword)) {
						if (!duplicateNouns.contains(nownword)) {
							duplicateNouns.add(nownword);
						}
						ArrayList<Integer> nowloclist = locations.get(nownword);
						if (nowloclist == null) {
							nowloclist = new ArrayList<Integer>();
							locations.put(nownword, nowloclist);
						}
						nowloclist.add(new Integer(offset + result));
					} else {
						nounList.add(nownword);
						ArrayList<Integer> nowloclist = new ArrayList<Integer>();
						nowloclist.add(new Integer(offset + result));
						locations.put(nownword, nowloclist);
					}
				}
				prevtype = "";
			}
			// nowword may already be the merged compound here, so result grows by more than this
			// morpheme's length. Callers that use the return value as an offset should expect
			// that.
			result += nowword.length();
		}
		return result;
	}

	/**
	 * check duplicate meaning
	 *
	 * @param target target
	 * @param offset target offset
	 * @param duplicateMeans duplicate meaning list
	 * @param locations location list
	 */
	public void checkDuplicateMeaning(ArrayList<KNPParts> target, int offset,
									   ArrayList<String> duplicateMeans, HashMap<String, Integer> locations) {
		int result = 0;		// output word offset
		// check parts
		Iterator<KNPParts> titer = target.iterator();
		String prevStr = null;
		while (titer.hasNext()) {
			KNPParts nowpart = titer.next();
			if (nowpart.getWordParts().size() == 0) {
				continue;
			}
			Iterator<String> niter = nowpart.getWordParts().iterator();
			Iterator<String> typeiter = nowpart.getWordPartTypes().iterator();
			String prevword = niter.next();
			String prevtype = typeiter.next();
			String firstWord = prevword;
			int partslen = 0;
			while (niter.hasNext()) {
				String nowword = niter.next();
				String nowtype = typeiter.next();

				// Only content words start a new segment. Particles and other parts are appended
				// to the previous word, so a comparison sees, for example, "word+particle" against
				// the next content word.
				if (nowtype.equals("名詞") || nowtype.equals("副詞")
						|| nowtype.equals("形容詞") || nowtype.equals("動詞")) {
					// head of phrase is one of name-term(名詞), adverb(副詞), adjective(形容詞), verb(動詞)
					if (isSameMeans(prevword, nowword)) {
						String resstr = prevword + nowword;
						duplicateMeans.add(resstr);
						// A second hit with the same text replaces the earlier location, so only
						// the last position per string is kept.
						locations.put(resstr, new Integer(offset + result + partslen));
					}
					partslen += prevword.length();
					prevword = nowword;
					prevtype = nowtype;
				} else {
					prevword = prevword + nowword;
				}
			}
			// Compares the trailing segment of the previous phrase with the first word of this
			// phrase, so duplicates spanning a phrase boundary are also found.
			if (prevStr != null) {
				if (isSameMeans(prevStr, firstWord)) {
					String resstr = prevStr + firstWord;
					duplicateMeans.add(resstr);
					// result has not yet been advanced for this phrase, so result -
					// prevStr.length() points at the start of the previous phrase's last segment.
					locations.put(resstr, new Integer(offset + result - prevStr.length()));
				}
			}
			result += nowpart.getWord().length();
			prevStr = prevword;
		}// 1 phrase
	}

	/**
	 * judge word1 and word2 is same means
	 * 
	 * @param word1 check target word1
	 * @param word2 check target word2
	 * @return same meaning? : true
	 */
	private boolean isSameMeans(String word1, String word2) {
		// Returns true on the first matching dictionary entry. An empty dictionary always gives
		// false.
		boolean result = false;
		Iterator<DuplicateMeaningMap> diter = duplicateDictionary_.iterator();
		while (diter.hasNext()) {
			DuplicateMeaningMap nowmap = diter.next();
			// fullmatch_ entries must sit at the seam: word1 must end with the first entry and
			// word2 must begin with the second. Other entries only need each word to contain its
			// entry somewhere.
			if (nowmap.fullmatch_) {
				if (word1.endsWith(nowmap.word1_) && word2.startsWith(nowmap.word2_)) {
					result = true;
					break;
				}
				if (nowmap.randomOrder_) {
					if (word1.endsWith(nowmap.word2_) && word2.startsWith(nowmap.word1_)) {
						result = true;
						break;
					}
				}
			} else {
				if (word1.contains(nowmap.word1_) && word2.contains(nowmap.word2_)) {
					result = true;
					break;
				}
				if (nowmap.randomOrder_) {
					if (word1.contains(nowmap.word2_) && word2.contains(nowmap.word1_)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 除去単語(ノイズ語・漢字以外の1文字・数字)かを判定する．
	 *
	 * @param target check target
	 * @return stopword : true
	 */
	private boolean isStopword(String target) {
		boolean result = false;

		// 句点を除去
		String tmpword = StringUtility.cutPeriod(target);
		if (buzzWords_.contains(tmpword)) {
			result = true;
		}
		// A single character that is not a kanji in the 一-龠 range counts as noise, e.g. a lone
		// kana or symbol.
		if (tmpword.length() == 1) {
			if (!tmpword.matches("^[一-龠]*$")) {
				result = true;
			}
		}
		if (tmpword.matches("^[0-9.\\-+]+$")) {
			result = true;
		}
		// Full-width digits and signs are matched separately from the ASCII pattern on the
		// previous test.
		if (tmpword.matches("^[０-９．－＋]+$")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 表現上の的確さをチェック (KNPResult list)
	 *
	 * @param linedata target
	 * @param phaselist phase list
	 * @param model knp result destination
	 * @return check ok : true
	 */
	private boolean checkAccuracy(KNPResult linedata, ArrayList<String> phaselist, TreeModel model) {
		///////////////// 文単位・節単位チェック /////////////////
		int offset = 0;
		Iterator<String> piter = phaselist.iterator();
		while (piter.hasNext()) {
			String nowphase = piter.next();
			// 定性単語
			if (doCheck(305)) {
				checkUsedWord(nowphase, 2, 201, 305, "cardionCheckRes.qualitativeWordUsed", constWords_, offset, linedata, model);
			}
			// 不適切な単語
			if (doCheck(306)) {
				checkUsedWord(nowphase, 2, 201, 306, "cardionCheckRes.improperWordUsed", improperWords_, offset, linedata, model);
			}
			// 口語的な表現
			if (doCheck(105)) {
				checkUsedWord(nowphase, 1, 106, 105, "cardionCheckRes.colloquialStyleUsed", colloquialStyles_, offset, linedata, model);
			}
			// offset is the start of the next phrase within the sentence, given to checkUsedWord
			// so results point into the line.
			offset += nowphase.length();
		}
		// 文全体単語チェック
		Iterator<KNPParts> liter = linedata.getParts().iterator();
		StringBuilder builder = new StringBuilder();
		while (liter.hasNext()) {
			KNPParts nowpart = liter.next();
			builder.append(nowpart.getWord());
		}
		String origSentence = builder.toString();
		if (doCheck(304)) {
			checkFlickWord(origSentence);
		}
		if (doCheck(301)) {
			// The case-pattern check only runs when 場合 appears somewhere in the whole sentence.
			if (origSentence.indexOf("場合") >= 0) {
				checkExistCasePattern(origSentence, linedata);
			}
		}
		if (doCheck(302)) {
			checkExistTimePattern(origSentence, linedata);
		}
		
		return true;
	}
	
	/**
	 * 特定ブロック単位でチェックする
	 *
	 * @param force forced reset
	 */
	private void changeCheckBlock(boolean force) {
		Resource res = Resource.getInstance();
		boolean needReset = false;
		String headlineTitle = null;
		HeadlineInfo headline = getHeadline(lineCounter_);
		if (headline != null) {
			// Headline depth 2/3/4 (chapter/section/paragraph) resets the collected data only when
			// it marks a boundary for the configured unit. With unit 1, no headline ever triggers
			// a reset.
			switch (headline.getDepth()) {
			case 2:
				// makeHeadline must run before currentHeadline_ is changed, so messages are
				// labelled with the block that is ending, not the one starting.
				if (correctabilityCheckUnit_ != 1) {
					needReset = true;
					headlineTitle = makeHeadline();
					currentHeadline_.clear();
					currentHeadline_.add(headline.getHeadline());
				}
				break;
			case 3:
				if ((correctabilityCheckUnit_ == 3)
						|| (correctabilityCheckUnit_ == 4)) {
					needReset = true;
					headlineTitle = makeHeadline();
					if (correctabilityCheckUnit_ == 4) {
						// Unit 4 at a section headline drops the last entry before adding the new
						// one. This assumes currentHeadline_ is non-empty, or remove(-1) throws.
						currentHeadline_.remove(currentHeadline_.size() - 1);
					} else {
						if (currentHeadline_ != null && currentHeadline_.size() > 0) {
							String chead = currentHeadline_.get(0);
							currentHeadline_.clear();
							currentHeadline_.add(chead);
						}
					}
					currentHeadline_.add(headline.getHeadline());
				}
				break;
			case 4:
				if (correctabilityCheckUnit_ == 4) {
					needReset = true;
					headlineTitle = makeHeadline();
					currentHeadline_.remove(currentHeadline_.size() - 1);
					currentHeadline_.add(headline.getHeadline());
				}
				break;
			default:	// no process
				break;
			}
			
		}
		// Forced reset flushes any pending data even with no headline on this line.
		if (!needReset && (force == true)) {
			needReset = true;
			headlineTitle = makeHeadline();
			currentHeadline_.clear();
		}
		
		// Reports every unresolved case, time and number pattern collected in this block. All
		// collections are then cleared, so nothing carries into the next block.
		if (needReset) {	// do check data
			Iterator<String> iter = correctabilityCheckCasePart_.keySet().iterator();
			while (iter.hasNext()) {
				String nowkey = iter.next();
				CheckTargetInfo nowval = correctabilityCheckCasePart_.get(nowkey);
				this.currentLineError_.add(301);
				this.checkResult_.addMessage(headlineTitle, 2, 201, 301, res.getMessage("cardionCheckRes.errCasePattern"), "");
				this.checkResult_.addTarget(nowval.getDataStr(), nowval.getLineNo(), this.lineOffset_ + nowval.getOffset());
			}
			iter = correctabilityCheckTimePart_.keySet().iterator();
			while (iter.hasNext()) {
				String nowkey = iter.next();
				CheckTargetInfo nowval = correctabilityCheckTimePart_.get(nowkey);
				this.currentLineError_.add(301);
				this.checkResult_.addMessage(headlineTitle, 2, 201, 301, res.getMessage("cardionCheckRes.errTimePattern"), "");
				this.checkResult_.addTarget(nowval.getDataStr(), nowval.getLineNo(), this.lineOffset_ + nowval.getOffset());
			}
			//判定する
			this.checkExistNumberPattern();
			iter = correctabilityCheckNumberPart_.keySet().iterator();
			while (iter.hasNext()) {
				String nowkey = iter.next();
				ArrayList<CheckTargetInfo> vallist = correctabilityCheckNumberPart_.get(nowkey);
				this.currentLineError_.add(303);
				this.checkResult_.addMessage(headlineTitle, 2, 201, 303, res.getMessage("cardionCheckRes.errNumberPattern", nowkey), "");
				Iterator<CheckTargetInfo> viter = vallist.iterator();
				while (viter.hasNext()) {
					CheckTargetInfo nowval = viter.next();
					this.checkResult_.addTarget(nowval.getDataStr(), nowval.getLineNo(), this.lineOffset_ + nowval.getOffset());
				}
			}
			//情報をクリアする．
			findCasePart_.clear();
			findTimePart_.clear();
			findNumberPart_.clear();
			correctabilityCheckCasePart_.clear();
			correctabilityCheckCasePartBaseWords_.clear();
			correctabilityCheckTimePart_.clear();
			correctabilityCheckNumberPart_.clear();
		}
	}
	
	/**
	 * 見出しチェック (check position)
	 *
	 * @param lineNo line no
	 * @return headline : true
	 */
	private boolean isHeadline(int lineNo) {
		Iterator<Integer> liter = allHeadlines_.keySet().iterator();
		while (liter.hasNext()) {
			Integer nowno = liter.next();
			int nowval = nowno.intValue();
			if (nowval == lineNo) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 見出しチェック (check text)
	 *
	 * @param basestr target
	 * @param linedata knp result
	 * @return 1:text, 2:chapter, 3:section, 4:paragraph
	 */
	private int isHeadline(String basestr, KNPResult linedata) {
		int result = 1;
		String tmpstr = basestr.trim();
		// チェック0: 先頭に数字がある
		if (Character.isDigit(tmpstr.codePointAt(0)) == false) {
			return 1;
		}
		
		// チェック1: 句となっていない(末尾に句点が無い)
		String lastword = tmpstr;
		if (linedata != null) {
			ArrayList<KNPParts> parts = linedata.getParts();
			// With linedata given, the last KNP part decides the sentence end instead of the raw
			// text. parts must be non-empty.
			KNPParts lastpart = parts.get(parts.size() - 1);
			lastword = lastpart.getWord();
		}
		if (lastword.endsWith("。") || lastword.endsWith("．") || lastword.endsWith(".")) {
			return 1;
		}
		
		// チェック2: 見出し数字と、それ以降の文字が分離
		String nostr = StringUtility.getHeadlineNoPart(tmpstr);
		if (nostr.compareTo(tmpstr) == 0) {
			return 1;
		}
		// The character right after the number must be whitespace, e.g. "2.1 概要" passes and
		// "2.1概要" does not.
		char titlefirstchar = tmpstr.charAt(nostr.length());
		if (Character.isWhitespace(titlefirstchar) == false) {
			return 1;
		}
		
		// 階層判定
		String[] noParts = nostr.split("[\\.．]");
		if (noParts.length == 1) {
			result = 2;
		} else if (noParts.length == 2) {
			result = 3;
		} else {
			result = 4;
		}
		
		return result;
	}
	
	/**
	 * 見出し詳細を返す．
	 *
	 * @param lineno 行No.
	 * @return 見出し詳細(無い場合はnull)
	 */
	private HeadlineInfo getHeadline(int lineno) {
		Iterator<Integer> liter = allHeadlines_.keySet().iterator();
		while (liter.hasNext()) {
			Integer nowno = liter.next();
			int nowval = nowno.intValue();
			if (nowval == lineno) {
				return allHeadlines_.get(nowno);
			}
		}
		return null;
	}
	
	/**
	 * 現在の章・節を示す見出しを作成する．
	 *
	 * @return 見出しタイトル
	 */
	private String makeHeadline() {
		// Falls back to the whole-document label when no headline has been seen yet or the unit is
		// 1.
		String result = Resource.getInstance().getLabel("headlineAll");	// セクションなしである場合
		String nowheadline = null;
		switch (correctabilityCheckUnit_) {
		case 2:	// 章内
			if (currentHeadline_.size() > 0) {
				nowheadline = currentHeadline_.get(0);
				result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineChapter");
			}
			break;
		case 3:	// 節内
			if (currentHeadline_.size() > 1) {
				nowheadline = currentHeadline_.get(1);
			} else if (currentHeadline_.size() > 0) {
				// With fewer levels recorded than the unit asks for, the deepest known headline is
				// used instead.
				nowheadline = currentHeadline_.get(currentHeadline_.size() - 1);
			}
			if (nowheadline != null) {
				result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineSection");
			}
			break;
		case 4:	// 項内
			if (currentHeadline_.size() > 2) {
				nowheadline = currentHeadline_.get(2);
			} else if (currentHeadline_.size() > 0) {
				nowheadline = currentHeadline_.get(currentHeadline_.size() - 1);
			}
			if (nowheadline != null) {
				result = StringUtility.getHeadlineNoPart(nowheadline) + Resource.getInstance().getLabel("headlineParagraph");
			}
			break;
		default:	// no process
			break;
		}
		return result;
	}

	/**
	 * 見出しチェック
	 */
	private void checkHeadlines() {
		if (!doCheck(303)) {
			return;
		}
		// データ収集
		ArrayList<String> headlineNos = new ArrayList<String>();
		ArrayList<String> duplineNos = new ArrayList<String>();
		HashMap<String, ArrayList<Integer>> checkList = new HashMap<String, ArrayList<Integer>>();
		HashMap<Integer, String> nolist = new HashMap<Integer, String>();
		
		int maxnum = allHeadlines_.keySet().size();
		// Keeps the progress division from dividing by zero when there are no headlines.
		if (maxnum == 0) {	// 例外対応
			maxnum = 1;
		}
		int nowpos = 0;
		Iterator<Integer> iter = allHeadlines_.keySet().iterator();
		while (iter.hasNext()) {
			nowpos++;
			progress_ = (nowpos * 100) / maxnum;
			
			Integer lineno = iter.next();
			HeadlineInfo nowheadline = allHeadlines_.get(lineno);
			String nopart = StringUtility.getHeadlineNoPart(nowheadline.getHeadline());
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < nopart.length(); i++) {
				char c = nopart.charAt(i);
				// Full-width digits and the full-width period are folded to ASCII, so "１．２" and
				// "1.2" compare as the same number.
				if (0xFF10 <= c && c <= 0xFF19) {
					builder.append((char) (c - 0xFF10 + 0x30));
				} else if (c == 0xFF0E) {
					builder.append(".");
				} else {
					builder.append(c);
				}
			}
			String findno = builder.toString();
			// A trailing period is stripped, so "1." and "1" count as duplicates.
			if (findno.endsWith(".")) {
				findno = findno.substring(0, findno.length() - 1);
			}
			if (headlineNos.contains(findno)) {	// 重複あり
				duplineNos.add(findno);
				nolist.put(lineno, findno);
				ArrayList<Integer> nowdata = checkList.get(findno);
				nowdata.add(lineno);
			} else {
				headlineNos.add(findno);
				nolist.put(lineno, findno);
				ArrayList<Integer> nowdata = new ArrayList<Integer>();
				nowdata.add(lineno);
				checkList.put(findno, nowdata);
			}
		}
		Resource.getInstance();
	}
	
	/**
	 * 番号の連続性・前後関係をチェックする
	 *
	 * @param prevno 前の見出し番号
	 * @param nextno 今回の見出し番号
	 * @return 0:ok, 2:ng
	 */
	private int checkHeadlineNo(String prevno, String nextno) {
		String[] prevParts = prevno.split("\\.");
		String[] nextParts = nextno.split("\\.");
		int preNo;
		int nextNo;
		if (prevParts.length == nextParts.length) {
			for (int i = 0; i < prevParts.length - 1; i++) {
				if (!prevParts[i].equals(nextParts[i])) {	// 階層が異なる
					return 2;
				}
			}
			try {
				// At the same depth, every leading part must match and the last part must go up by
				// exactly one, e.g. 2.3 then 2.4. Parts that are not numbers skip the check.
				preNo = Integer.parseInt(prevParts[prevParts.length - 1]);
				nextNo = Integer.parseInt(nextParts[prevParts.length - 1]);
				if (preNo + 1 == nextNo) {	// 正しく連続
					return 0;
				}
				return 2;
			} catch (Exception de) {
				return 0;	// チェックはしない
			}
		}
		// Moving to a shallower level compares the shared prefix and needs the next number at that
		// level, e.g. 2.3.5 then 2.4, or 2.3 then 3.
		if (prevParts.length >= nextParts.length) {	// nowが上位でなければならない
			for (int i = 0; i < nextParts.length - 1; i++) {
				if (!prevParts[i].equals(nextParts[i])) {	// 階層が異なる
					return 2;
				}
			}
			try {
				int pnum = Integer.parseInt(prevParts[nextParts.length - 1]);
				int nnum = Integer.parseInt(nextParts[nextParts.length - 1]);
				if (pnum + 1 == nnum) {	// 正しく連続
					return 0;
				}
				return 2;
			} catch (Exception e) {
				return 0;	// チェックはしない
			}
		} else {	// 下位であるはず
			// Moving deeper must add exactly one level starting at 1, e.g. 2.3 then 2.3.1. The
			// prefix test is textual, so 2.3 also prefixes 2.31.1, and that case is caught by the
			// part count instead.
			if (!nextno.startsWith(prevno)) {
				return 2;
			}
			if (prevParts.length + 1 != nextParts.length) {	// 歯抜けはいかん
				return 2;
			}
			if (nextParts[nextParts.length - 1].equals("1") == false) {	// 1から始まる
				return 2;
			}
		}
		return 0;
	}

}
