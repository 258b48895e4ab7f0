package jp.co.normedex.cardionspecchecker.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;

public class DocumentChecker  implements Runnable {

	/** 行カウンタ */
	int lineCounter_;

	/** フリックワードマップ */
	HashMap<String, ArrayList<String>> flickWordMap_;

	/** 行の開始オフセット */
	private int lineOffset_;

	/** 行単位のエラー情報 */
	ArrayList<Integer> currentLineError_;

	/** 見つかった場合分けの記述 */
	ArrayList<String> findCasePart_;

	/** 見つかった時点の記述 */
	ArrayList<String> findTimePart_;

	/** 見つかった番号の記述 */
	ArrayList<CheckTargetInfo> findNumberPart_;

	/** 助詞の後に付く判定文字リスト */
	static final String[] checkCasePostfix_ = {"は", "，", "、"};

	/** 助詞の後に付く複数選択判断文字列 */
	static final String[] otherCaseKeys_ = {"以外", "ない"};

	/** 正否確認対象の場合分けパターン */
	HashMap<String, CheckTargetInfo> correctabilityCheckCasePart_;
	HashMap<String, ArrayList<String>> correctabilityCheckCasePartBaseWords_;

	/**
	 * 場合分けの記述を確認対象として登録する。
	 * 「以外」などで受けられた条件は、同じ意味の登録済みの条件を確認対象から外す。
	 */
	private void checkExistCasePattern(String origstr, KNPResult linedata) {
		Iterator<String> iter = findCasePart_.iterator();

		while (iter.hasNext()) {
			String nowpart = iter.next();
			int pos = -1;
			for (int i = 0; i < otherCaseKeys_.length; i++) {
				pos = nowpart.indexOf(otherCaseKeys_[i]);
				if (pos >= 0) break;
			}
			// A part with "以外" or "ない" is taken as "everything else"; it removes a registered
			// condition with the same start and no new one is registered.
			if (pos >= 0) {		// ありうるそれ以外ケースが含まれている場合
				String nowcondpart = nowpart.substring(0, pos);
				int offset = origstr.indexOf(nowpart);
				ArrayList<String> basewords = makeBaseWordList(nowcondpart, offset, linedata);
				// This needs at least two characters in the part; a shorter part throws
				// StringIndexOutOfBoundsException.
				String nowhead = nowpart.substring(0, 2);					// 先頭2文字を抽出
				Iterator<String> fiter = correctabilityCheckCasePart_.keySet().iterator();    
				while (fiter.hasNext()) {
					String findedcond = fiter.next();
					String findhead = findedcond.substring(0, 2);
					if (findhead.equals(nowhead)) {   // 頭2文字が同じ
						ArrayList<String> baseWords1 = correctabilityCheckCasePartBaseWords_.get(findedcond);
						if (isSameMeanCase(findedcond, baseWords1, nowcondpart, basewords)) {   
							correctabilityCheckCasePart_.remove(findedcond);                 
							correctabilityCheckCasePartBaseWords_.remove(findedcond);
							// Only the first match is removed; leaving the loop also keeps the key
							// iterator from running after the map was changed.
							break;
						}
					}
				}
			} else if (!correctabilityCheckCasePart_.containsKey(nowpart)) {
				int checkkey = -1;
				for (int i = 0; i < checkCasePostfix_.length; i++) {
					// A part counts as a condition only when it appears in the sentence followed
					// by "は", "，" or "、".
					String acceptstr = nowpart + checkCasePostfix_[i];
					checkkey = origstr.indexOf(acceptstr);
					if (checkkey >= 0) break;
				}

				if (checkkey >= 0) {
					int offset = origstr.indexOf(nowpart);
					ArrayList<String> basewords = makeBaseWordList(nowpart, offset, linedata);
					correctabilityCheckCasePart_.put(nowpart, new CheckTargetInfo(nowpart, lineCounter_, offset));
					correctabilityCheckCasePartBaseWords_.put(nowpart, basewords);
				}
			}
		}
	}

	/**
	 * 原型単語だけのリストを生成する。
	 * @param sentence 元の文
	 * @param offset 開始位置
	 * @param linedata １文のKNPデータ
	 * @return 原型単語だけのリスト
	 */
	private ArrayList<String> makeBaseWordList(String sentence, int offset, KNPResult linedata) {
		ArrayList<String> result = new ArrayList<String>();

		int lastpos = offset + sentence.length();
		int counter = 0;
		Iterator<KNPParts> s1piter = linedata.getParts().iterator();
		while (s1piter.hasNext()) {
			KNPParts nowparts = s1piter.next();
			String word = nowparts.getWord();
			if ((counter + word.length()) >= 0) {
				ArrayList<String> words = nowparts.getWordParts();
				ArrayList<String> baseWords = nowparts.getWordPartBases();
				for (int i = 0; i < words.size(); i++) {
					String nowword = words.get(i);
					// Only morphemes lying wholly inside [offset, offset + length of sentence) are
					// kept, counting characters from the start of the line.
					if (offset <= counter && (counter + nowword.length()) <= lastpos) {
						result.add(baseWords.get(i));
					}
					counter += nowword.length();
				}
			}
			// Once the counter reaches the end of the range, no later part can fall inside it.
			if (counter >= lastpos) {
				break;
			}
		}

		return result;
	}

	/**
	 * 既登録文言の構成語(baseWords1)の先頭が新規追加の構成語(baseWords2)と全て一致すれば、同じ意味であるという判断をする。
	 * @param sentence1 複数選択可の既登録文言
	 * @param baseWords1 複数選択可の既登録文言の構成語(単語リスト)
	 * @param sentence2 新規追加の内容
	 * @param baseWords2 新規追加の内容の構成語(単語リスト)
	 * @return baseWords1の先頭がbaseWords2と一致すればtrue
	 */
	private boolean isSameMeanCase(String sentence1, ArrayList<String> baseWords1, String sentence2, ArrayList<String> baseWords2) {
		if (baseWords1 == null || baseWords2 == null) {
			return false;
		}

		// baseWords1 must be at least as long as baseWords2, so that the prefix comparison below
		// never runs out of elements.
		if (baseWords1.size() < baseWords2.size()) {
			return false;
		}

		Iterator<String> b1iter = baseWords1.iterator();
		Iterator<String> b2iter = baseWords2.iterator();
		while (b2iter.hasNext()) {
			String b1 = b1iter.next();
			String b2 = b2iter.next();
			if (!b1.equals(b2)) {
				return false;
			}
		}

		return true;
	}

	/** 正否確認対象の時点パターン */
	HashMap<String, CheckTargetInfo> correctabilityCheckTimePart_;

	/** 時点設定で「それ以外」という文字がつくパターン */
	static final String[] otherTimeKeys_ = {"それ以外", "これ以外", "その他"};

	/**
	 * 時点の記述を確認対象として登録する。
	 * 「それ以外」などが含まれる場合は、それまでの確認対象を破棄し、それより後ろの記述を登録する。
	 */
	private void checkExistTimePattern(String origstr, KNPResult linedata) {
		int pos = -1;
		for (int i = 0; i < otherTimeKeys_.length; i++) {
			pos = origstr.indexOf(otherTimeKeys_[i]);
			if (pos >= 0) break;
		}

		// Any "それ以外", "これ以外" or "その他" in the line drops all earlier time targets; only parts after
		// the first such word are registered below.
		if (pos >= 0) {
			correctabilityCheckTimePart_.clear();
		}

		Iterator<String> iter = findTimePart_.iterator();
		while (iter.hasNext()) {
			String nowpart = iter.next();
			int offset = origstr.indexOf(nowpart);
			// With no such word, pos is -1, so every part found in the line is kept; a part not
			// found in the line gives offset -1 and is never kept.
			if (pos < offset) {
				correctabilityCheckTimePart_.put(nowpart, new CheckTargetInfo(nowpart, lineCounter_, offset));
			}
		}
	}

	/** 番号の抜けのチェック情報(抜けている番号の文字列がキー) */
	HashMap<String, ArrayList<CheckTargetInfo>> correctabilityCheckNumberPart_;

	/**
	 * 単位ごとに番号の記述を集め、連番に抜けがあるものを確認対象として登録する。
	 */
	private void checkExistNumberPattern() {
		HashMap<String, ArrayList<Integer>> unitlist = new HashMap<String, ArrayList<Integer>>();
		HashMap<String, ArrayList<CheckTargetInfo>> chkinfo = new HashMap<String, ArrayList<CheckTargetInfo>>();

		Iterator<CheckTargetInfo> fiter = findNumberPart_.iterator();
		while (fiter.hasNext()) {
			CheckTargetInfo nowinfo = fiter.next();
			String nowval = nowinfo.getDataStr();
			String numpart = "";
			String unitpart = "";
			// The value splits at the first non-digit into number and unit; a value of digits only
			// leaves both parts empty.
			for (int i = 0; i < nowval.length(); i++) {
				int nowcode = nowval.codePointAt(i);
				if (!Character.isDigit(nowcode)) {
					numpart = nowval.substring(0, i);
					unitpart = nowval.substring(i);
					break;
				}
			}

			try {
				ArrayList<Integer> entryval = unitlist.get(unitpart);
				if (entryval == null) {
					entryval = new ArrayList<Integer>();
					unitlist.put(unitpart, entryval);
				}
				// An empty or too-large number part fails in Integer.valueOf and is skipped, but
				// its entry is still added to chkinfo below, so numlist and targetlist can differ
				// in length.
				entryval.add(Integer.valueOf(numpart));
			} catch(Exception e) {
				// 数値に変換できない場合は無視する
			}

			ArrayList<CheckTargetInfo> nowinfos = chkinfo.get(unitpart);
			if (nowinfos == null) {
				nowinfos = new ArrayList<CheckTargetInfo>();
				chkinfo.put(unitpart, nowinfos);
			}
			nowinfos.add(nowinfo);
		}

		ArrayList<CheckTargetInfo> subchecklist = new ArrayList<CheckTargetInfo>();
		Iterator<String> uiter = unitlist.keySet().iterator();
		while (uiter.hasNext()) {
			String nowunit = uiter.next();
			ArrayList<Integer> numlist = unitlist.get(nowunit);
			ArrayList<CheckTargetInfo> targetlist = chkinfo.get(nowunit);

			StringBuilder buffer = new StringBuilder();

			subchecklist.clear();

			if (numlist.size() == 0) continue;

			Iterator<Integer> niter = numlist.iterator();
			Iterator<CheckTargetInfo> citer = targetlist.iterator();
			// The number list and the entry list are walked in step, one entry per number.
			Integer nowNo = niter.next();
			subchecklist.add(citer.next());
			int prevNum = nowNo.intValue();

			if (nowunit.endsWith("め") || nowunit.endsWith("目")) {
				if (prevNum > 1) {
					for (int i = 1; i < prevNum; i++) {
						if (buffer.length() > 0) buffer.append(",");
						buffer.append(i);
						buffer.append(nowunit);
					}
				}
			}

			while (niter.hasNext()) {
				nowNo = niter.next();
				subchecklist.add(citer.next());
				int nowNum = nowNo.intValue();

				// A number equal to or below the previous one starts a new series; any gaps found
				// so far are stored with the entries gathered up to and including this one.
				if (nowNum <= prevNum) {
					// 番号が戻った場合は新しい連番として扱う
					if (buffer.length() > 0) {
						String errmsg = buffer.toString();
						// The gap string is the key, so the same gaps found again under another
						// series replace the earlier entry list.
						correctabilityCheckNumberPart_.put(errmsg, subchecklist);
						subchecklist = new ArrayList<CheckTargetInfo>();
						buffer = new StringBuilder();
					}
					if (nowunit.endsWith("め") || nowunit.endsWith("目")) {
						if (1 < nowNum) {
							for (int i = 1; i < nowNum; i++) {
								if (buffer.length() > 0) buffer.append(",");
								buffer.append(i);
								buffer.append(nowunit);
							}
						}
					}
					prevNum = nowNum;
				} else {
					// For example, prevNum 2 and nowNum 5 with unit "章" add "3章,4章" to the gap
					// list.
					if ((prevNum + 1) < nowNum) {
						for (int i = prevNum + 1; i < nowNum; i++) {
							if (buffer.length() > 0) buffer.append(",");
							buffer.append(i);
							buffer.append(nowunit);
						}
					}
					prevNum = nowNum;
				}
			}

			if (buffer.length() > 0) {
				String errmsg = buffer.toString();
				correctabilityCheckNumberPart_.put(errmsg, subchecklist);
			}

			subchecklist = new ArrayList<CheckTargetInfo>();
		}
	}

	/** チェック結果を格納する */
	CheckResult checkResult_ = null;

	/**
	 * 単語での使用チェック
	 * @param target チェック対象文字列
	 * @param checktype チェックタイプ定義
	 * @param checksubtype チェックサブタイプ定義
	 * @param errCode エラーコード
	 * @param msgkey メッセージキー
	 * @param list 対象単語リスト
	 * @param stpos オフセット
	 * @param linedata KNPデータ
	 * @param model エラー時に選択させる対象を作成するためのデータ
	 */
	private void checkUsedWord(String target, int checktype, int checksubtype, int errCode,
							   String msgkey, ArrayList<String> list, int stpos, KNPResult linedata, TreeModel model) {
		Resource res = Resource.getInstance();
		ArrayList<KNPParts> lineparts = linedata.getParts();

		Iterator<KNPParts> piter = linedata.getParts().iterator();
		int[] partsoffsets = new int[linedata.getParts().size()];

		// 各parts情報の開始位置を求める
		for (int i = 0; i < partsoffsets.length; i++) {
			partsoffsets[i] = -1;
		}
		int pcount = 0;
		int pidx = 0;
		KNPParts nowparts = null;
		while (piter.hasNext()) {
			// Each entry holds the character offset at which the part starts in the line.
			partsoffsets[pidx] = pcount;
			nowparts = piter.next();
			pcount += nowparts.getWord().length();
			pidx++;
		}		

		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String nowkeyword = iter.next();

			if (target.contains(nowkeyword)) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				// At most 10 hits per keyword fit in this array; an 11th throws
				// ArrayIndexOutOfBoundsException.
				int[] findoffset = new int[10];
				int findnum = 0;

				int offset = 0;
				String tmpstr = new String(target);
				while (tmpstr.length() > 0) {
					int pos = tmpstr.indexOf(nowkeyword);
					if (pos >= 0) {
						int nowpos = stpos + pos + offset;
						findoffset[findnum++] = nowpos;
						int findid = -1;
						boolean match = false;
						// The hit falls in the last part whose start is at or before it; a hit
						// past every start is in the final part.
						for (int i = 0; i < partsoffsets.length; i++) {
							if (nowpos < partsoffsets[i]) {
								findid = i-1;
								match = true;
								break;
							}
						}
						if (!match) {
							findid = partsoffsets.length - 1;
						}
						boolean findkey = false;
						if (findid >= 0) {
							KNPParts nowpart = lineparts.get(findid);
							Iterator<String> witer = nowpart.getWordParts().iterator();
							while (witer.hasNext()) {
								String nowword = witer.next();
								// A hit counts only when the keyword is a whole morpheme of its
								// part, not just a substring.
								if (nowword.equals(nowkeyword)) {
									findkey = true;
									break;
								}
							}
						}
						if (findkey) {
							ids.add(findid);
						}

						offset += pos + nowkeyword.length();
						tmpstr = tmpstr.substring(pos + nowkeyword.length());
					} else {
						tmpstr = "";
					}
				}

				if (ids.size() > 0) {
					currentLineError_.add(errCode);
					checkResult_.addMessage(makeLineNo(lineCounter_), checktype, checksubtype, errCode,
											res.getMessage(msgkey, nowkeyword), "");
					// Every hit is reported as a target, including those that did not match a
					// whole morpheme.
					for (int j = 0; j < findnum; j++) {
						checkResult_.addTarget(nowkeyword, lineCounter_, lineOffset_ + findoffset[j]);
					}
					checkResult_.setTreeModel(model, ids);
				}
			}
		}
	}

	/** フリックワードチェック結果(出現した対象フリックワード一覧)を格納するMap */
	HashMap<String, ArrayList<CheckTargetInfo>> flickCheckResult_;

	/**
	 * フリックすべき単語のチェック
	 * @param origSentence 元の文
	 */
	private void checkFlickWord(String origSentence) {
		Iterator<String> keyiter = flickWordMap_.keySet().iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			ArrayList<String> nowval = flickWordMap_.get(nowkey);

			// The key itself is searched as well as each word listed under it, and all results are
			// grouped under the key.
			checkFlickWord(origSentence, nowkey, nowkey);
			Iterator<String> viter = nowval.iterator();
			while (viter.hasNext()) {
				checkFlickWord(origSentence, nowkey, viter.next());
			}
		}
	}

	/**
	 * フリックすべき単語のチェックの実際のサブルーチン
	 * @param targetstr 対象文字列
	 * @param nowkey チェック結果を出力する際のキー
	 * @param checkword 検索対象フリックワード
	 */
	private void checkFlickWord(String targetstr, String nowkey, String checkword) {
		int offset = 0;

		String workstr = new String(targetstr);
		while (workstr.length() > 0) {
			int pos = workstr.indexOf(checkword);
			if (pos < 0) {
				break;
			}
			ArrayList<CheckTargetInfo> resinfos = null;
			if (flickCheckResult_.containsKey(nowkey)) {
				resinfos = flickCheckResult_.get(nowkey);
				// The same line and position already recorded under this key is not added again.
				if (containResult(resinfos, lineCounter_, pos + offset)) {
					resinfos = null;
				}
			} else {
				resinfos = new ArrayList<CheckTargetInfo>();
				flickCheckResult_.put(nowkey, resinfos);
			}

			if (resinfos != null) {
				resinfos.add(new CheckTargetInfo(checkword, lineCounter_, pos + offset));
			}

			// Leaving here when the rest of the string ends with the word keeps offset from being
			// advanced past the last hit.
			if (workstr.endsWith(checkword)) {
				break;
			} else {
				offset += pos + checkword.length();
			}
			workstr = workstr.substring(pos + checkword.length());
		}
	}

	/**
	 * ターゲットの情報の中に行・位置のチェック情報が記録されているかを確認する
	 * @param target 探索対象
	 * @param lineNo 行位置
	 * @param offset オフセット
	 * @return 存在する場合にtrue
	 */
	private boolean containResult(ArrayList<CheckTargetInfo> target, int lineNo, int offset) {
		Iterator<CheckTargetInfo> titer = target.iterator();
		while (titer.hasNext()) {
			CheckTargetInfo nowinfo = titer.next();
			if (nowinfo.getLineNo() == lineNo &&
				nowinfo.getOffset() == offset) {
				return true;
			}
		}

		return false;
	}

	/**
	 * ターゲットリストの中に複数の単語があるかを確認する
	 * @param target 探索対象
	 * @return 複数の単語が見つかればtrue
	 */
	private boolean hasMultiWord(ArrayList<CheckTargetInfo> target) {
		String firstword = "";
		Iterator<CheckTargetInfo> iter = target.iterator();
		// The list must not be empty; an empty list makes next() throw NoSuchElementException.
		CheckTargetInfo nowinfo = iter.next();
		firstword = nowinfo.getDataStr();
		while (iter.hasNext()) {
			nowinfo = iter.next();
			if (!firstword.equals(nowinfo.getDataStr())) {
				return true;
			}
		}

		return false;
	}

}
