package jp.co.normedex.cardionspecchecker.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.PredicateItemDictionary;
import jp.co.normedex.cardionspecchecker.model.TreeModel;

public class DocumentChecker implements Runnable {

	/**
	 * 内部保持の処理済みKNP結果を追加するリスト(外部出力用)
	 */
	ArrayList<KNPResult> outputKnpResult_;

	PredicateItemDictionary predItemDictionary_ = null;

	/**
	 * Jumannの辞書に登録されていないため、正しく評価できない述語の一覧
	 */
	ArrayList<String> outOfPredicates_;

	// 解析している際の、KNP出力結果での現在行を番号で保持
	int lineCounter_;

	// 対象のテキストの先頭からの位置計算に加えるオフセット
	private int lineOffset_;

	/**
	 * 見出しとして指定されている行番号を保持
	 */
	ArrayList<Integer> headlineLineNos_;

	/**
	 * チェック結果の保持
	 */
	CheckResult checkResult_ = null;

	/**
	 * 2つの述語が辞書上で反義語の関係にあるかを判定します。
	 */
	private boolean isAntonym(String predicate1, String predicate2) {
		if (predItemDictionary_ == null) {
			return false;
		}
		PredicateItemDictionary.PredicateItem relitem = predItemDictionary_
				.getValue(predicate1);
		if (relitem != null) {
			String antonym = relitem.getAntonym();
			// getAntonym must not return null for an entry found in the dictionary, or equals
			// throws.
			if (antonym.equals(predicate2)) {
				return true;
			}
		}
		relitem = predItemDictionary_.getValue(predicate2);
		if (relitem != null) {
			String antonym = relitem.getAntonym();
			if (antonym.equals(predicate1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 各行の並列項目を取り出し、後続の行でそれぞれの説明があるかを確認します。
	 */
	private boolean makeCandidateSentencePatternC() {
		int nowpos = 0;
		Iterator<KNPResult> iter = outputKnpResult_.iterator();
		while (iter.hasNext()) {
			++nowpos;
			KNPResult nowline = iter.next();
			ArrayList<String> keywordlist = this.getItemList(nowline);
			if (keywordlist.size() == 0) {
				continue;
			}
			this.checkSymmetry(keywordlist, nowpos);
		}
		return true;
	}

	private ArrayList<String> getItemList(KNPResult linedata) {
		ArrayList<String> result = new ArrayList<String>();

		// 最初の並列(P)の文節を探す
		int nextPartsNo = -1;
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			int myIndex = nowpart.getMyIndex();
			char kakariType = nowpart.getKakariType();
			if (kakariType == 'P') {
				nextPartsNo = myIndex;
				break;
			}
		}
		if (nextPartsNo == -1) {
			return result;
		}

		// 並列の各文節までの係り部分を語ごとに連結して出力する
		StringBuilder builder = new StringBuilder();
		piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			int myIndex = nowpart.getMyIndex();
			int kakariIndex = nowpart.getKakariIndex();
			// Each parallel part gives one item; its kakari target becomes the next part to
			// collect, until a part that is not 'P' ends the chain.
			if (nextPartsNo == myIndex) {
				// 末尾の助詞・特殊を除いた位置を求める
				int itemnum = nowpart.getWordParts().size();
				int lastpos = itemnum - 1;
				// If every word is a particle or symbol, lastpos stays at the last index and the
				// whole part is kept.
				for (int i = lastpos; i >= 0; --i) {
					String nowtype = nowpart.getWordPartTypes().get(i);
					if (!nowtype.equals("助詞") && !nowtype.equals("特殊")) {
						// 助詞・特殊以外の要素がでてきた時点で決定、それよりも後ろは無視
						lastpos = i;
						break;
					}
				}
				// 語ごとの連結を行う
				for (int i = 0; i <= lastpos; ++i) {
					builder.append(nowpart.getWordParts().get(i));
				}
				// 文字列合成して出力
				result.add(builder.toString());
				builder = new StringBuilder();
				// 次へのポインタを変更
				char kakariType = nowpart.getKakariType();
				if (kakariType == 'P') {
					nextPartsNo = kakariIndex;
				} else {
					break;
				}
				continue;
			}
			// Parts that depend on a position no later than the next parallel part are prepended
			// as modifiers of that item.
			if (kakariIndex <= nextPartsNo) {
				builder.append(nowpart.getWord());
			}
			// 対象文節までの係り部分をつなげる
		}
		// A single item is not a parallel list.
		if (result.size() == 1) {
			result.clear();// 並列でない場合は対象外
		}
		return result;
	}

	private boolean checkSymmetry(ArrayList<String> wordlist, int startpos) {
		boolean result = true;
		String[] keywordlist = new String[wordlist.size()];
		boolean[] hitflag = new boolean[wordlist.size()];
		for (int i = 0; i < wordlist.size(); ++i) {
			// Each item is searched for as a definition phrase ending in とは.
			keywordlist[i] = wordlist.get(i) + "とは";
			hitflag[i] = false;
		}
		int datanum = outputKnpResult_.size();// data is only from after target
		// startpos is the 1-based position of the current line, so as a 0-based index the search
		// begins at the line after it.
		for (int i = startpos; i < datanum; ++i) {
			KNPResult nowline = outputKnpResult_.get(i);
			String linestr = nowline.getFullSentence();
			for (int j = 0; j < keywordlist.length; ++j) {
				if (linestr.contains(keywordlist[j])) {
					hitflag[j] = true;
				}
			}
			boolean allhit = true;
			for (int j = 0; j < hitflag.length; ++j) {
				if (!hitflag[j]) {
					allhit = false;
				}
			}
			if (allhit) {
				return result;
			}
		}
		StringBuilder haslist = new StringBuilder();
		StringBuilder nolist = new StringBuilder();
		for (int i = 0; i < hitflag.length; ++i) {
			if (hitflag[i]) {
				if (haslist.length() > 0) {
					haslist.append(",");
				}
				haslist.append("[");
				haslist.append(keywordlist[i]);
				haslist.append("]");
			} else {
				nolist.append("[");
				nolist.append(wordlist.get(i));
				nolist.append("]");
			}
		}
		// A message is reported only when some items are explained and others are not; if none are
		// explained, nothing is reported.
		if (haslist.length() > 0) {
			String[] msgitem = { haslist.toString(), nolist.toString() };
			String msg = Resource.getInstance().getMessage(
					"cardionCheckRes.candidatePtn3", msgitem);
			checkResult_
					.addMessage(
							0,
							Resource.getInstance().getLabel(
									"cardionCheckRes.resultLineAll"), 1, 205,
							601, msg, "");
		}
		return result;
	}

	/**
	 * 述語評価: 辞書でヲ格・ニ格が必須とされている述語について、その項が文中にあるかの評価を行います。
	 */
	public void checkHasMustItem(KNPResult linedata, TreeModel model) {
		if (predItemDictionary_ == null) {
			return;// do nothing
		}
		Iterator<Integer> hiter = headlineLineNos_.iterator();
		while (hiter.hasNext()) {
			Integer hline = hiter.next();
			// Headline lines are skipped; the early break assumes headlineLineNos_ is in ascending
			// order.
			if (hline == lineCounter_) {
				return;
			} else if (hline > lineCounter_) {
				break;
			}
		}

		// ------ pre-set
		// -------------------------------------------------------------
		// get the last part of this line
		int partsnum = linedata.getParts().size();
		// Throws if the line has no parts; callers have to pass a non-empty parse.
		KNPParts lastpart = linedata.getParts().get(partsnum - 1);
		Resource.getInstance();

		// ------ going to check for each predicate parts which has a item
		// necessary and missing -------
		HashMap<String, Integer> linecheckresult = new HashMap<String, Integer>();
		boolean findAndKey = false;
		ArrayList<String> checktargetword = new ArrayList<String>();
		boolean findSubject = false;
		KNPParts mainsubject = null;
		int partsNo = 0;
		int offsetFromHead = 0;
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			if (!nowpart.isPredicate()) {
				String partword = nowpart.getWord();
				if (partword.contains("場合") || partword.endsWith("で，")
						|| partword.endsWith("で、")) {
					findAndKey = true;
				}
				offsetFromHead += nowpart.getWord().length();
				++partsNo;
				continue;
			}
			// else --> is a predicate
			String predword = getNormalPredicate(nowpart);
			PredicateItemDictionary.PredicateItem nowitem = predItemDictionary_
					.getValue(predword);
			boolean needWo = false;
			boolean needNi = false;
			if (nowitem != null) {
				if (nowitem.getWoMust() == 1) {
					needWo = true;
				}
				if (nowitem.getNiMust() == 1) {
					needNi = true;
				}
			}
			if (isSpecialNoNeedWokakuPattan(linedata, predword, nowpart)) {
				needWo = false;
			}
			if (isSpecialNoNeedNikakuPattan(linedata, predword, nowpart)) {
				needNi = false;
			}
			if (!needWo && !needNi) {
				offsetFromHead += nowpart.getWord().length();
				continue;
			}// else do check
			String detailinfo = nowpart.getParseDetail();
			if (detailinfo == null) {
				// offsetFromHead and partsNo are not advanced on this path, so later positions in
				// the line are not shifted by this part.
				continue; // do nothing (合成述語の部分は無視)
			}
			boolean isPassive = false;
			if (detailinfo.contains("<態:受動") || detailinfo.contains("<提題受:")
					|| detailinfo.contains("<可能表現>")) {
				isPassive = true;
			}
			// --- get parallel parts for ignoring upper pattern
			ArrayList<KNPParts> paraParts = getParallelPart(
					nowpart.getMyIndex(), linedata);
			ArrayList<String> detailinfos = new ArrayList<String>();
			detailinfos.add(detailinfo);
			Iterator<KNPParts> ppiter = paraParts.iterator();
			while (ppiter.hasNext()) {
				String nowdetailinfo = ppiter.next().getParseDetail();
				if (nowdetailinfo != null) {
					detailinfos.add(nowdetailinfo);
				}
			}
			// ------ grep accusative and dative in the parse results of KNP
			boolean hasWokaku = false;
			boolean hasNikaku = false;
			Iterator<String> diiter = detailinfos.iterator();
			while (diiter.hasNext()) {
				detailinfo = diiter.next();
				String[] keyword = { "述語項構造", "格解析結果" };
				for (int ki = 0; ki < keyword.length; ++ki) {
					int pos = detailinfo.indexOf(keyword[ki]);
					// indexOf returns -1 when the keyword is absent, and a match at position 0 is
					// also skipped, so only a keyword found after the first character is parsed.
					if (pos > 0) {
						int endpos = detailinfo.indexOf(">", pos);
						String relpart = detailinfo.substring(pos, endpos);
						String[] parts = relpart.split(":");
						if (parts.length >= 4) {
							// Rejoins every field after the third colon into parts[3], since the
							// case list itself may contain colons; for "a:b:c:d:e" parts[3]
							// becomes "d:e".
							for (int i = 4; i < parts.length; ++i) {
								parts[3] = parts[3] + ":" + parts[i];
							}
						}
						if (parts.length >= 4) {
							String[] kakuparts = parts[3].split(";");
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i < kakuparts.length; ++i) {
								String[] itemparts = kakuparts[i].split("/");
								int j = 0;
								// A case entry needs at least four "/" fields; while it has three
								// or fewer, the following ";" pieces are appended to it, because a
								// filler word may itself contain ";".
								while (itemparts.length <= 3) {
									++j;
									if (i + j < kakuparts.length) {
										kakuparts[i] = kakuparts[i] + ";"
												+ kakuparts[i + j];
									} else {
										break;
									}
									itemparts = kakuparts[i].split("/");
								}
								// Skips the pieces just merged into entry i so they are not parsed
								// again as separate entries.
								i += j;
								// In passive or potential forms the ガ case fills the role of the ヲ
								// object, so a filled ガ slot counts as ヲ.
								if ((isPassive) && (itemparts[0].equals("ガ"))
										&& (itemparts[2].length() > 0)
										&& (!itemparts[2].equals("-"))) {
									hasWokaku = true;
								}
								if ((itemparts[0].equals("ヲ"))
										&& (itemparts[2].length() > 0)
										&& (!itemparts[2].equals("-"))) {
									hasWokaku = true;
								}
								if ((isPassive) && (itemparts[0].equals("ニツク"))) {
									if ((itemparts[2].length() > 0)
											&& (!itemparts[2].equals("-"))) {
										hasWokaku = true;
									}
								}
								if ((itemparts[0].equals("ニ"))) {
									if ((itemparts[2].length() > 0)
											&& (!itemparts[2].equals("-"))) {
										hasNikaku = true;
									}
								}
								if (itemparts[0].equals("ニタイスル")) {
									if ((itemparts[2].length() > 0)
											&& (!itemparts[2].equals("-"))) {
										hasNikaku = true;
									}
								}
								// A predicate modified by a phrase ending in に or を is treated as
								// already having that case.
								if (itemparts[0].equals("修飾")) { // 修飾されている
									if (itemparts[2].endsWith("に")) {
										hasNikaku = true;
									} else if (itemparts[2].endsWith("を")) {
										hasWokaku = true;
									}
								}
							}
						}
					}
				}
			}
			// apply same relationship corrections
			if (linecheckresult.containsKey(predword) && findAndKey) {
				int prevval = linecheckresult.get(predword);
				// Stored values are bit flags: 1 means ヲ found, 2 means ニ found, 3 means both; for
				// example ヲ only stores 1.
				if (!hasWokaku && (prevval == 1 || prevval == 3)) {
					hasWokaku = true;
				}
				if (!hasNikaku && (prevval == 2 || prevval == 3)) {
					hasNikaku = true;
				}
			} else {
				int hitval = 0;
				if (hasWokaku) {
					hitval += 1;
				}
				if (hasNikaku) {
					hitval += 2;
				}
				linecheckresult.put(predword, hitval);
			}
			// The carry-over marker is consumed by one predicate, so a later repeat needs a new 場合
			// or comma clause.
			findAndKey = false;
			// --- この述部に係る他の述部の結果を取得
			for (int i = nowpart.getMyIndex() - 1; i >= 0; --i) {
				KNPParts prevpart = linedata.getParts().get(i);
				if ((!prevpart.isPredicate())
						|| (prevpart.getKakariIndex() != nowpart.getMyIndex())) {
					continue;
				}
				String relatepredword = getNormalPredicate(prevpart);
				if (linecheckresult.containsKey(relatepredword)) {
					int prevval = linecheckresult.get(relatepredword);
					if (!hasWokaku && (prevval == 1 || prevval == 3)) {
						hasWokaku = true;
					}
					if (!hasNikaku && (prevval == 2 || prevval == 3)) {
						hasNikaku = true;
					}
				}
			}
			// ---- 直前にある格文節の処理
			int myIndex = nowpart.getMyIndex();
			if (myIndex > 0) {
				KNPParts prevpart = linedata.getParts().get(
						nowpart.getMyIndex() - 1);
				if (!hasWokaku && (prevpart.getType().equals("ヲ格"))
						&& (prevpart.getKakariIndex() == myIndex)) {
					hasWokaku = true;
				}
				if (!hasNikaku && (prevpart.getType().equals("二格"))
						&& (prevpart.getKakariIndex() == myIndex)) {
					hasNikaku = true;
				}
			}
			// ---- すぐ後ろに名詞があった場合の処理 for Exception --->
			if (!hasWokaku && detailinfo.contains("<連体修飾>")) {
				String outerRelword = getOuterRelationWord(detailinfo);
				int nextpos = nowpart.getMyIndex() + 1;
				if (linedata.getParts().size() > nextpos) // 後ろに文節があって
				{
					KNPParts nextpart = linedata.getParts().get(
							nowpart.getMyIndex() + 1);
					String nexttopword = nextpart.getWordParts().get(0);
					String nexttoptype = nextpart.getWordPartTypes().get(0);
					String nextparsedetail = nextpart.getParseDetail();
					if (nexttoptype.equals("名詞")
							&& (outerRelword == null || !outerRelword
									.contains(nexttopword))) {
						hasWokaku = true; // 連体修飾のみで省略されていると判断
						// This returns from the whole method, so predicates later in this line are
						// not checked at all.
						return;
					}
				}
			}
			// ---- check start ------------------------------------------
			ArrayList<Integer> idlist = new ArrayList<Integer>();
			idlist.add(partsNo);
			String msgpredword = getPredicateForMessage(nowpart, false);
			// An empty message word means the predicate was excluded, so both checks are turned
			// off.
			if (msgpredword.length() == 0) {
				needWo = false;
				needNi = false;
			}
			// offset of the base word within the last part
			int basest = lastpart.getBaseWordIndex();
			int msgoffset = 0;
			if (basest > 0) {
				// Sums the lengths of the words before the base word; for words "再", "起動" with
				// base index 1 the offset is 1.
				for (int bi = 0; bi < basest; ++bi) {
					msgoffset += lastpart.getWordParts().get(bi).length();
				}
			}
			if (needWo && (!hasWokaku)) {
				String errmsg = Resource.getInstance().getMessage(
						"cardionCheckRes.candidatePtn1a", msgpredword);
				checkResult_.addMessage(this.makeLineNo(lineCounter_), 2, 204,
						801, errmsg, "");
				// The ヲ target position adds msgoffset, while the ニ target below uses only
				// lineOffset_ plus offsetFromHead.
				checkResult_.addTarget(msgpredword, lineCounter_, lineOffset_
						+ offsetFromHead + msgoffset);// for scrolling in
														// original text
				checkResult_.setTreeModel(model, idlist);
			}
			if (needNi && (!hasNikaku)) {
				String errmsg = Resource.getInstance().getMessage(
						"cardionCheckRes.candidatePtn1b", msgpredword);
				checkResult_.addMessage(this.makeLineNo(lineCounter_), 2, 204,
						801, errmsg, "");
				checkResult_.addTarget(msgpredword, lineCounter_, lineOffset_
						+ offsetFromHead);// for scrolling in original text
				checkResult_.setTreeModel(model, idlist);
			}
			offsetFromHead += nowpart.getWord().length();
			++partsNo;
		}
	}

	private boolean isSpecialNoNeedWokakuPattan(KNPResult linedata,
			String predword, KNPParts predpart) {
		boolean result = false;
		// For する, a quotative と in the same part or at the end of the previous part means no ヲ
		// object is needed.
		if (predword.equals("する")) {
			String partstr = this.cutLastCommaPeriod(predpart.getWord());
			if (partstr.endsWith("とする")) {
				result = true;
			} else {
				int myindex = predpart.getMyIndex();
				if (myindex > 0) {
					KNPParts nextpart = linedata.getParts().get(myindex - 1);
					int wnum = nextpart.getWordParts().size();
					partstr = nextpart.getWordParts().get(wnum - 1);
					if (partstr.equals("と")) {
						result = true;
					}
				}
			}
		}
		if (predword.endsWith("なる")) {
			int pos = predpart.getBaseWordIndex();
			// For なる, when the base word is an i-adjective, no ヲ object is needed.
			String type = predpart.getWordPartDetailTypes().get(pos);
			if (type.contains("イ形容詞")) {
				result = true;
			}
		}
		return result;
	}

	private boolean isSpecialNoNeedNikakuPattan(KNPResult linedata,
			String predword, KNPParts predpart) {
		boolean result = false;
		if (predword.equals("切り替わる")) {
			String partstr = predpart.getWord();
			int intpos = partstr.indexOf("切り替わる");
			int spos = partstr.indexOf("/");
			if (spos < 0) {
				spos = partstr.indexOf("／");
			}
			// A slash before 切り替わる, or in any earlier part, names both sides of the switch, so no
			// ニ case is needed.
			if (spos >= 0 && spos < intpos) {
				result = true;
			} else {
				// 述部より前の文節に「/」がある場合、ニ格なしは許容する
				for (int i = predpart.getMyIndex() - 1; i >= 0; --i) {
					KNPParts prevpart = linedata.getParts().get(i);
					partstr = prevpart.getWord();
					if (partstr.contains("/") || partstr.contains("／")) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	private ArrayList<KNPParts> getParallelPart(int baseindex,
			KNPResult linedata) {
		ArrayList<KNPParts> result = new ArrayList<KNPParts>();
		ArrayList<KNPParts> candlist = new ArrayList<KNPParts>();
		boolean containBase = false;
		int cnt = 0;
		Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			int kakariIndex = nowpart.getKakariIndex();
			int myIndex = nowpart.getMyIndex();
			char kakariType = nowpart.getKakariType();
			// Collects every part in a parallel relation together with its target; index 0 is
			// never taken as a target.
			if (kakariType == 'P' && kakariIndex > 0) {
				if (myIndex == baseindex) {
					containBase = true;
				}
				candlist.add(nowpart);
				KNPParts target = linedata.getParts().get(kakariIndex);
				if (!candlist.contains(target)) {
					if (target.getMyIndex() == baseindex) {
						containBase = true;
					}
					candlist.add(target);
				}
			}
		}
		if (containBase) {
			int prevnum = candlist.size();
			KNPParts baseparts = linedata.getParts().get(baseindex);
			int[] refids = new int[candlist.size()];
			for (int i = 0; i < refids.length; ++i) {
				refids[i] = -1;
			}
			cnt = 0;
			char kakariType = baseparts.getKakariType(); // set first one from base
			if (kakariType == 'P') {
				refids[cnt++] = baseparts.getKakariIndex();
			}
			candlist.remove(baseparts);
			// append others
			while (candlist.size() > 0 && candlist.size() != prevnum) {// 対象がなくなる
																		// or
																		// もう減らない
				Iterator<KNPParts> citer = candlist.iterator();
				prevnum = candlist.size();
				while (citer.hasNext()) {
					KNPParts nowpart = citer.next();
					kakariType = nowpart.getKakariType();
					int myIndex = nowpart.getMyIndex();
					if (kakariType == 'P') {
						KNPParts target = linedata.getParts().get(
								nowpart.getKakariIndex());
						// The first time through, result is empty, so this check can only match
						// after a non-parallel part has been added.
						if (result.contains(target)) {
							result.add(nowpart);
							candlist.remove(nowpart);
							refids[cnt++] = baseparts.getKakariIndex();
							// because iterator clear
							break;
						}
					} else {
						boolean delflag = false;
						for (int i = 0; i < cnt; ++i) {
							if (refids[i] == myIndex) {
								result.add(nowpart);
								candlist.remove(nowpart);
								delflag = true;
								break;
							}
						}
						// because iterator clear
						if (delflag) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	private String getNormalPredicate(KNPParts nowpart) {
		String baseword = nowpart.getBaseWord();
		if (baseword.length() == 0) {
			return "";
		}
		char ktype = nowpart.getKakariType();
		// Only parts with dependency type D, P or A are taken as predicates that take arguments.
		if (ktype != 'D' && ktype != 'P' && ktype != 'A') {
			// 係り種別がD、P、Aでない場合は有効な項を取るものではないと考えられるので除外
			return "";
		}
		baseword = baseword.replace("．", "");
		baseword = baseword.replace("。", "");
		baseword = baseword.replace("，", "");
		baseword = baseword.replace("、", "");
		baseword = baseword.replace(")", "");
		baseword = baseword.replace("）", "");
		String detailInfo = nowpart.getParseDetail();
		if (detailInfo == null) {
			return ""; // 合成語の後の部分の処理
		}
		if (!detailInfo.contains("<用言:動>")) {
			// 動詞以外の用言（<用言:判>等）も除外
			return "";
		} else {
			if (detailInfo.contains("<文頭>")) {
				return "";
			}
		}
		if (detailInfo.contains("<サ変動>") && baseword.equals("する")) {
			baseword = "～する";
		}
		// A potential form such as Xできる is reduced to Xする; the last three characters are replaced.
		if ((baseword.endsWith("できる")) && (!baseword.equals("できる"))) {
			baseword = baseword.substring(0, baseword.length() - 3) + "する";
		}
		if ((baseword.endsWith("出来る")) && (!baseword.equals("出来る"))) {
			baseword = baseword.substring(0, baseword.length() - 3) + "する";
		}
		// 除外対象の述語
		if (outOfPredicates_.contains(baseword)) {
			return "";
		}
		baseword = changeIkataPredicate(baseword, nowpart);
		return baseword;
	}

}
