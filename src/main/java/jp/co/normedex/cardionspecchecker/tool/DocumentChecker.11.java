package jp.co.normedex.cardionspecchecker.tool;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;

/**
 * 仕様書の記述内容をチェックするツール。
 *
 */
public class DocumentChecker implements Runnable
{
	/**	 ツールが KNP の場合 */
	private static int TOOL_TYPE_KNP = 1;
	boolean debugMode_ = false;

	/**	 対応する行のインデックス */
	int lineCounter_;

	/** 体言止めの判定を行う行の長さ。行の長さがこの値を超える場合のみ判定する */
	int minTaigendomeCheckLength_ = 20;

	/** チェック中の行の先頭の文字オフセット */
	private int lineOffset_;

	/** 主語が無くても問題ない述語のリスト */
	final static String[] noSubjectPredicates_ =
	{ "関わる", "用いる", "応じる" };

	/** 見出しを表す行の番号（この行はチェック対象外） */
	ArrayList<Integer> headlineLineNos_;

	/** 現在処理中の文書に対する(蓄積する)チェック結果 */
	CheckResult checkResult_ = null;

	/** 現在の行に対して発生しているエラーコードを保持 */
	ArrayList<Integer> currentLineError_;

	/**
	 * 主語・述語の有無と対応をチェック。
	 *
	 * @param linedata 1行ぶんのデータ
	 * @param model ツリーデータ
	 * @return 常に true
	 */
	private boolean checkSubjectAndPredicate(KNPResult linedata, TreeModel model)
	{
		// Returns true on every path. It only records errors into checkResult_ and
		// currentLineError_, and does nothing at all unless check 401 or 402 is enabled.
		if (!doCheck(401) && !doCheck(402)) return true;

		// 見出し行の場合、この行をチェック対象外にする
		Iterator<Integer> hiter = headlineLineNos_.iterator();
		// headlineLineNos_ must be in ascending order. The loop stops at the first number past the
		// current line, so a smaller number listed after a larger one is never seen.
		while (hiter.hasNext())
		{
			Integer hline = hiter.next();
			if (hline.intValue() == lineCounter_) return true;
			if (hline.intValue() > lineCounter_) break;
		}

		int partsnum = linedata.getParts().size();
		if (partsnum <= 2) return true; // 文節が2つ以下の場合は判定しない
		if (!isJapaneseSentence(linedata)) return true; // 日本語の文でなければ判定しない

		KNPParts lastpart = linedata.getParts().get(partsnum - 1);
		Resource res = Resource.getInstance();

		// 文節インデックスから、文字インデックスを求めるため、文節offsetを持っておく
		int[] offsets = new int[partsnum];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = -1;
		}

		// 最後の文節が体言止めかを判定する
		boolean isTaigenDomeSentence = false;
		lastpart.getParseDetail();
		if (lastpart.isTaigenDome()) isTaigenDomeSentence = true;

		// チェック対象の主語/述語の候補をリストアップ
		ArrayList<KNPParts> subSubjects = new ArrayList<KNPParts>();
		ArrayList<KNPParts> subPredicates = new ArrayList<KNPParts>();
		HashMap<KNPParts, KNPParts> psmap = new HashMap<KNPParts, KNPParts>();
		KNPParts firstpart = linedata.getParts().get(0);
		cutMultilinePseudocodeHeader(firstpart.getWord());

		int counter = 0;
		int pcounter = 0;
		// offsets[i] is the character position of part i within the line: the sum of the lengths
		// of the words before it. For the words "AB", "CDE", "F" the offsets are 0, 2 and 5.
		offsets[counter++] = 0; // 先頭の文節の開始位置
		boolean findSubject = false;
		KNPParts mainsubject = null;

		// 主語、述語を見て回り、後処理でかかり関係を使って対応を決めるために、一旦、候補のリストを作る
		for (Iterator<KNPParts> piter = linedata.getParts().iterator(); piter.hasNext();)
		{
			KNPParts nowpart = piter.next();
			// Only parts that have a successor write the next offset. With partsnum entries this
			// fills every slot, and the last part's own word length is never added.
			if (piter.hasNext())
			{
				// 次の文節の開始位置を設定
				offsets[counter] = offsets[counter - 1] + nowpart.getWord().length();
				counter++;
			}

			String nowtype = nowpart.getType();
			// 数字を含まないガ格の文節を主語候補とする
			if (nowtype.equals("ガ格") && !hasNumber(nowpart.getWord()))
			{
				int kakariTarget = nowpart.getKakariIndex();
				// Any ga-case part that depends on the final part becomes the main subject. A
				// later one replaces an earlier one, so the last such part wins.
				if (kakariTarget == (partsnum - 1))
				{
					// 最後の文節にかかるガ格は主語とする
					findSubject = true;
					mainsubject = nowpart;
				} else
				{
					// 途中の文節にかかるガ格は、2次主語候補として登録
					subSubjects.add(nowpart);
				}
			}else
			{
				// ガ格でない場合、解析情報から連格の種別を求める。
				String rentype = getKNPParseRenkakuType(nowpart.getParseDetail());
				if (rentype != null && rentype.equals("ガ格"))
				{
					// A relative-clause ga-case only becomes the main subject when none has been
					// found yet. Otherwise it joins the secondary subjects.
					if (findSubject == false)
					{
						// 主語が未発見であれば主語とする
						findSubject = true;
						mainsubject = nowpart;
					} else
					{
						subSubjects.add(nowpart);
					}

				}
			}
			if (nowpart.isPredicate())
			{
				// 文末以外の述語で、チェック対象のものを述語候補として保持しておく
				if (piter.hasNext() && isCheckTargetPredicate(nowpart, linedata, pcounter))
				{
					subPredicates.add(nowpart);
				}
			}
			// 述語ではなく、未格などになっているもので、格解析結果か述語項構造があるものを述語候補とする。
			if (!nowpart.isPredicate())
			{
				String type = nowpart.getType();
				String detailinfo = nowpart.getParseDetail();
				if ((type == null || type.length() == 0 || type.equals("未格") || type.equals("文末"))
						&& detailinfo != null
						&& (detailinfo.contains("<格解析結果:") || detailinfo.contains("<述語項構造:")))
				{
					subPredicates.add(nowpart);
				}
			}

			// pcounter is the index of nowpart. It must stay in step with the iterator because it
			// is passed as the part's position.
			pcounter++;
		}

		if (debugMode_)
		{
			// DEBUG
			for (int i = 0; i < offsets.length; i++)
			{
				System.out.println(" Parts No[" + i + "], offset[" + offsets[i] + "]");
			}
			if (mainsubject != null)
			{
				System.out.println(" find Main Subject [" + mainsubject.getWord() + "]");
			}
			Iterator<KNPParts> dpiter = subSubjects.iterator();
			System.out.println(" find SUB Subject num[" + subSubjects.size() + "]");
			while (dpiter.hasNext())
			{
				KNPParts nowpart = dpiter.next();
				System.out.println(" find SSubject[" + nowpart.getWord() + "]");
			}
			dpiter = subPredicates.iterator();
			System.out.println(" find SUB Predicate num[" + subPredicates.size() + "]");
			while (dpiter.hasNext())
			{
				KNPParts nowpart = dpiter.next();
				System.out.println(" find SPredicate[" + nowpart.getWord() + "]");
			}
		}

		boolean findPredicate = false;
		// 最後の文節が述語であれば述語を発見とみなす
		int wordnum = lastpart.getWordPartTypes().size();
		String nowtype = lastpart.getWordPartTypes().get(wordnum - 1);
		findPredicate = (lastpart.isPredicate());

		// 最後の文節が述語でない場合、述語となる文節を探す。
		if (!findPredicate)
		{
			// 「〜こと」「〜ため」で始まる文節や体言止めの場合は、最後の文節の解析結果を見る
			String lastWord = lastpart.getWord();
			// lastpart may be switched to the second-to-last part here. All later subject checks,
			// offsets and tree ids then refer to that part instead.
			if (lastWord.startsWith("こと") || lastWord.startsWith("ため")
					|| isTaigenDomeSentence)
			{
				String detailinfo = lastpart.getParseDetail();
				if (detailinfo != null && detailinfo.contains("<格解析結果:"))
				{
					// 格解析結果があれば、述語があるとみなす
					findPredicate = true;
				} else
				{
					// 一つ前の文節を述語と見る
					lastpart = linedata.getParts().get(partsnum - 2);
					findPredicate = lastpart.isPredicate();
				}
			} else
			{
				lastpart = getLastPredicate(linedata);
			}

			// 述語とした文節は、述語候補から外す
			if (findPredicate && subPredicates.contains(lastpart))
			{
				subPredicates.remove(lastpart);
			}
		}

		boolean checkTaigenDome = false;
		// Taigen-dome checking needs check 403 enabled and a line longer than
		// minTaigendomeCheckLength_ characters. With the default of 20, a 20-character line is not
		// checked.
		if (doCheck(403) && linedata.length() > minTaigendomeCheckLength_) checkTaigenDome = true;
		boolean insideKakko = isInsideKakko(linedata); // 括弧類の内側か
		// A missing predicate is reported when the sentence is not taigen-dome, or when it is
		// taigen-dome and taigen-dome checking is active.
		if (!findPredicate && (!isTaigenDomeSentence || (isTaigenDomeSentence && checkTaigenDome)))
		{
			// 括弧類の内側であれば判定しない
			if (!insideKakko)
			{
				// 述語がみつからなかった場合、単にエラーとする
				lastpart.getParseDetail();
				if (doCheck(402))
				{
					if (findSubject)
					{
						currentLineError_.add(402);
						checkResult_.addMessage(makeLineNo(lineCounter_), 1,
								203,
								402,
								res.getMessage("cardionCheckRes.notExistPredicate2", cutMultilinePseudocodeHeader(mainsubject.getWord())), "");
						checkResult_.setTreeModel(model, null);
					} else
					{
						currentLineError_.add(402);
						checkResult_.addMessage(makeLineNo(lineCounter_), 1,
								203,
								402,
								res.getMessage("cardionCheckRes.notExistPredicate"), "");
						checkResult_.setTreeModel(model, null);
					}
				}
			}
		}
		else if (findSubject == false && doCheck(401))
		{
			// 主格が存在しなかった場合。
			String parseDetail = lastpart.getParseDetail();
			ArrayList<String> gapart = getGaPart(parseDetail);
			// Ga-case items in the parse result of the chosen part are enough to treat it as a
			// predicate, even if findPredicate was false.
			if (gapart.size() > 0)
			{
				findPredicate = true;
			}

			if (findPredicate)
			{
				// 解析結果にガ格が無く、主語チェック対象の述語の場合に判定する
				if (!hasParsedSubject(lastpart)
						&& isSubjectCheckTarget(linedata, lastpart))
				{
					// A taigen-dome sentence never gets the named-predicate subject error,
					// whatever the other conditions.
					if (isTaigenDomeSentence) // 体言止めの場合、判定しない
					{
					} else
					{
						String msgword = getPredicateForMessage(lastpart, isTaigenDomeSentence);
						if (msgword.length() > 0)
						{
							// 主語なし！
							int basest = lastpart.getBaseWordIndex();
							int msgoffset = 0;

							// 述語部分のオフセットを計算
							// 基本形の位置までの語の長さを加算して、述語部分までのオフセットとする
							if (basest > 0)
							{
								// msgoffset is the length of the word parts before the base form.
								// For the parts "書き" and "込む" with base index 1 it is 2, so the
								// target points at the base form.
								for (int bi = 0; bi < basest; bi++)
								{
									msgoffset += lastpart.getWordParts().get(bi).length();
								}
							}

							currentLineError_.add(401);
							checkResult_.addMessage(makeLineNo(lineCounter_), 1,
									202,
									401,
									res.getMessage("cardionCheckRes.notExistSubject2", msgword), "");
							// 対応するツリーを設定
							int index = linedata.getParts().indexOf(lastpart);
							// The target position is absolute: the line start, plus the offset of
							// the part, plus the offset of the base form within the part.
							checkResult_.addTarget(msgword, lineCounter_, lineOffset_ + offsets[index] + msgoffset);
							ArrayList<Integer> ids = new ArrayList<Integer>();
							ids.add(index);
							checkResult_.setTreeModel(model, ids);
						}
					}
				}
			} else
			{
				// 述語とみなせない場合、主語なしとする
				if (!isTaigenDomeSentence || (isTaigenDomeSentence && checkTaigenDome && subSubjects.size() == 0))
				{
					// 体言止めでは、二次主語候補があった場合は判定しない。
					currentLineError_.add(401);
					checkResult_.addMessage(makeLineNo(lineCounter_), 1,
							202,
							401,
							res.getMessage("cardionCheckRes.notExistSubject"), "");
					checkResult_.setTreeModel(model, null);
				}
			}
		} else if (mainsubject != null)
		{
			// 主語が存在する場合、解析済の格項目の内容と、主語候補を比較して、主語/述語を決める。
			String detailinfo = lastpart.getParseDetail();
			ArrayList<String> gapart = getGaPart(detailinfo);
			if (gapart.size() > 0)
			{
				// ガ格の項目が主語の中に含まれれば、一致とする
				boolean matchga = false;
				String mainsbjword = mainsubject.getWord();
				for (Iterator<String> gpiter = gapart.iterator(); gpiter.hasNext();)
				{
					String nowga = gpiter.next();
					if (mainsbjword.contains(nowga))
					{
						// 一致する時は、対応づけをしておく
						psmap.put(lastpart, mainsubject);

						// 述語の一致を判定する
						checkPredicateArgument(linedata, lastpart, mainsubject);
						matchga = true;
						break;
					}
				}
				// A main subject that matches none of the ga-case items is demoted. It and the
				// final predicate go to the secondary lists, so the loop below pairs them again.
				if (matchga == false)
				{
					// 2次主語として扱う
					subSubjects.add(mainsubject);
					subPredicates.add(lastpart);
					mainsubject = null;
				}
			} else
			{
				// ガ格項目の無い述語は、一致とみなす。
				psmap.put(lastpart, mainsubject);

				// 述語の一致を判定する
				checkPredicateArgument(linedata, lastpart, mainsubject);
			}
		}

		// 2次主語候補について、かかり先や格項目から対応する述語をさがす
		ArrayList<KNPParts> partslist = linedata.getParts();
		if (subSubjects.size() > 0)
		{
			for (Iterator<KNPParts> siter = subSubjects.iterator(); siter.hasNext();)
			{
				KNPParts nowsubject = siter.next();
				int kakariIndex = nowsubject.getKakariIndex();
				// A negative dependency index means the subject depends on no part. A predicate is
				// then searched by the predicate's own dependency or by its ga-case items.
				if (kakariIndex < 0)
				{
					// かかっていない場合、述語候補から対応するものを探す
					boolean findsubp = false;
					for (Iterator<KNPParts> subpiter = subPredicates.iterator(); subpiter.hasNext();)
					{
						KNPParts nowsubp = subpiter.next();
						int subkki = nowsubp.getKakariIndex();
						if (subkki == nowsubject.getMyIndex())
						{
							// 対応づけておく
							findsubp = true;
							psmap.put(nowsubp, nowsubject);
							break;
						}
						// かかり関係ではない場合、格項目の情報をチェック
						String detailinfo = nowsubp.getParseDetail();
						if (containGaPart(detailinfo, nowsubject.getWord()))
						{
							findsubp = true;
							// 対応づけておく
							psmap.put(nowsubp, nowsubject);
							break;
						}
					}
					if (findsubp == false && doCheck(402))
					{
						// 体言止めのチェックが有効な場合のみエラーにする
						if (checkTaigenDome)
						{
							// 述語無し
							String subjectstr = cutMultilinePseudocodeHeader(nowsubject.getWord());
							// Full-width spaces are stripped for the message. headlen holds the
							// length of the header before the subject text, so the target offset
							// skips it.
							subjectstr = subjectstr.replaceAll("　", "");
							int headlen = countPseudocodeHeaderLen(nowsubject.getWord(), subjectstr);
							currentLineError_.add(402);
							checkResult_.addMessage(makeLineNo(lineCounter_), 1,
									203,
									402,
									res.getMessage("cardionCheckRes.notExistPredicate2", subjectstr), "");
							// 対応するツリーを設定
							int index = partslist.indexOf(nowsubject);
							checkResult_.addTarget(subjectstr, lineCounter_, lineOffset_ + offsets[index] + headlen);
							ArrayList<Integer> ids = new ArrayList<Integer>();
							ids.add(index);
							checkResult_.setTreeModel(model, ids);
						}
					}
					continue;
				}
				KNPParts verbpart = linedata.getParts().get(kakariIndex);
				if (subPredicates.contains(verbpart))
				{
					// かかり先が述語候補の場合、対応づけて述語の一致を判定する
					psmap.put(verbpart, nowsubject);
					checkPredicateArgument(linedata, verbpart, nowsubject);
				} else
				{
					// Identity comparison. A subject depending on the part chosen as the final
					// predicate counts as already handled.
					if (lastpart == verbpart)
					{
						// 最後の述語にかかる場合は、処理済とみなす
						continue;
					} else
					{
						// ガ格の項目に主語を含む述語候補があれば、それに対応づける
						boolean findflag = false;
						KNPParts verbpart2 = null;
						Iterator<KNPParts> spiter = subPredicates.iterator();
						String sbjword = nowsubject.getWord();
						while (spiter.hasNext())
						{
							verbpart2 = spiter.next();
							String detailstr = verbpart2.getParseDetail();
							if (containGaPart(detailstr, sbjword))
							{
								findflag = true;
								break;
							}
						}
						if (findflag)
						{
							// 一致する主語/述語があるので、割り当て直す
							psmap.put(verbpart2, nowsubject);
							checkPredicateArgument(linedata, verbpart2, nowsubject);
						}
						else
						{
							boolean checkParaPart = false;
							// 'P' marks a parallel dependency. One more hop is followed, and the
							// subject passes if that part looks like a predicate.
							if (verbpart.getKakariType() == 'P')
							{
								// 並列の場合、さらにかかり先を辿って、述語らしければOKとする
								KNPParts paraverbpart = linedata.getParts().get(verbpart.getKakariIndex());
								if (paraverbpart != null && lookLikePredicate(paraverbpart, TOOL_TYPE_KNP))
								{
									checkParaPart = true;
								}
							}

							if (!checkParaPart && doCheck(402))
							{
								// 体言止めのチェックが有効な場合のみエラーにする
								if (checkTaigenDome == true)
								{
									// 述語無し
									String subjectstr = cutMultilinePseudocodeHeader(nowsubject.getWord());
									subjectstr = subjectstr.replaceAll("　", "");
									int headlen = countPseudocodeHeaderLen(nowsubject.getWord(), subjectstr);
									currentLineError_.add(402);
									checkResult_.addMessage(makeLineNo(lineCounter_), 1,
											203,
											402,
											res.getMessage("cardionCheckRes.notExistPredicate2", subjectstr), "");
									// 対応するツリーを設定
									int index = partslist.indexOf(nowsubject);
									checkResult_.addTarget(subjectstr, lineCounter_, lineOffset_ + offsets[index] + headlen);
									ArrayList<Integer> ids = new ArrayList<Integer>();
									ids.add(index);
									checkResult_.setTreeModel(model, ids);
								}
							}
						}
					}
				}
			}
		}

		// まだ対応のとれていない述語があれば、エラー。
		if (subPredicates.size() > 0)
		{
			for (Iterator<KNPParts> spiter = subPredicates.iterator(); spiter.hasNext();)
			{
				KNPParts nowpredicate = spiter.next();
				// Candidates already paired with a subject, and those acting as modifiers, never
				// get a missing-subject error.
				if (psmap.containsKey(nowpredicate) || isRentaiSyusyoku(nowpredicate))
				{
					// 対応づけ済の述語と、連体修飾の述語は判定しない
					continue;
				}
				// A parallel predicate whose parallel partner is already paired inherits that
				// subject.
				if ((nowpredicate.getKakariType() == 'P') && (nowpredicate.getKakariIndex() >= 0))
				{
					// 並列のかかり先が対応づけ済であれば、主語無しでもよい
					KNPParts kakariTarget = linedata.getParts().get(nowpredicate.getKakariIndex());
					if (psmap.containsKey(kakariTarget))
					{
						continue;
					}
				}
				String parsedetail = nowpredicate.getParseDetail();
				// Ga-case data, or any case analysis at all, in the parse detail counts as enough
				// evidence, so no error is raised.
				if (parsedetail != null && hasGakakuInfo(parsedetail))
				{
					// ガ格の情報がある場合は、判定スキップ
				}else if (parsedetail != null && (parsedetail.contains("<解析格:") || parsedetail.contains("<解析連格:")))
				{
					// 格解析が行われている場合はスキップ
				} else
				{
					ArrayList<String> gapart = getGaPart(parsedetail);
					if (gapart.size() > 0)
					{
						// not error
					}
					else if (hasNextBlockSubject(nowpredicate, linedata))
					{
						// not error
					}else
					{
						// 主語の無い述語
						String predword = getPredicateForMessage(nowpredicate, false);
						if (predword.length() > 0)
						{
							int basest = nowpredicate.getBaseWordIndex();
							int msgoffset = 0;

							// 述語部分のオフセットを計算
							// 基本形の位置までの語の長さを加算して、述語部分までのオフセットとする
							if (basest > 0)
							{
								for (int bi = 0; bi < basest; bi++)
								{
									msgoffset += nowpredicate.getWordParts().get(bi).length();
								}
							}
							// The message text and offset are built before this check, but they
							// are reported only when check 401 is on and the predicate is a
							// subject-check target.
							if (doCheck(401) == true
									&& isSubjectCheckTarget(linedata, nowpredicate)
									&& (!isTaigenDomeSentence || (isTaigenDomeSentence && checkTaigenDome == true))
									)
							{
								// 対応するツリーを設定
								int index = partslist.indexOf(nowpredicate);

								currentLineError_.add(401);
								checkResult_.addMessage(makeLineNo(lineCounter_), 1,
										202,
										401,
										res.getMessage("cardionCheckRes.notExistSubject2", predword), "");

								checkResult_.addTarget(predword, lineCounter_, lineOffset_ + offsets[index] + msgoffset);
								ArrayList<Integer> ids = new ArrayList<Integer>();
								ids.add(index);
								checkResult_.setTreeModel(model, ids);
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * 解析結果にガ格の項目があるかを判定
	 */
	private boolean hasParsedSubject(KNPParts lastpart)
	{
		boolean result = false;
		String keyword = lastpart.getParseDetail();
		ArrayList<String> gapart = getGaPart(keyword);
		if (gapart.size() > 0)
		{
			result = true;
		}
		return result;
	}

	/**
	 * 半角数字を含むかを判定
	 *
	 * @param target
	 *            数字を含むかどうか判定したい文字列
	 * @return 数字を含むとき true
	 */
	private boolean hasNumber(String target)
	{

		// Only ASCII digits 0 to 9 are removed, so full-width digits do not count as numbers.
		String otherstr = target.replaceAll("[0-9]", "");
		if (otherstr.equals(target)) return false;
		return true;
	}

	/**
	 * 連体修飾やそれに近い位置づけの文節かを判定
	 *
	 * @param targetpart
	 *            このパート
	 * @return 修飾の場合 true
	 */
	private boolean isRentaiSyusyoku(KNPParts targetpart)
	{
		String detailinfo = targetpart.getParseDetail();
		if (detailinfo == null) return false;
		if (detailinfo.contains("<連体修飾>")) return true;
		if (detailinfo.contains("複合辞連用")) return true;
		boolean result = false;
		String[] keyword =
		{ "述語項構造", "格解析結果" };

		for (int ki = 0; ki < keyword.length; ki++)
		{
			int pos = detailinfo.indexOf(keyword[ki]);
			// pos > 0, not >= 0, so a keyword at the very start of the detail string is ignored.
			if (pos > 0)
			{
				int endpos = detailinfo.indexOf(">", pos);
				// The span runs from the keyword up to the next '>'. Its colon-separated third
				// field decides the modifier status.
				String relpart = detailinfo.substring(pos, endpos);
				String[] parts = relpart.split(":");
				if (parts.length < 3) continue;

				// 3つ目の項目が「形」「名」で始まれば、修飾とみなす
				if (parts[2].startsWith("形") || parts[2].startsWith("名"))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 外の関係の項目を取得
	 *
	 * @param detailinfo 述語項構造等の情報
	 * @return 外の関係の項目
	 */
	private String getOuterRelationWord(String detailinfo)
	{
		String result = null;
		int pos = detailinfo.indexOf("外の関係:");
		if (pos > 0)
		{
			// 5 is the length of "外の関係:", so the result is the text between the colon and the next
			// '>'.
			String substr = detailinfo.substring(pos + 5);
			pos = substr.indexOf(">");
			result = substr.substring(0, pos);
			return result;
		}
		String[] keyword =
		{ "述語項構造", "格解析結果" };

		for (int ki = 0; ki < keyword.length; ki++)
		{
			pos = detailinfo.indexOf(keyword[ki]);
			if (pos > 0)
			{
				int endpos = detailinfo.indexOf(">", pos);
				String relpart = detailinfo.substring(pos, endpos);

				String[] parts = relpart.split(":");
				if (parts.length < 3) continue;
				// Fields after the fourth are joined back with ':' so that colons inside the case
				// items do not break them apart.
				if (parts.length >= 4)
				{
					// 4つ目以降の項目は、4つ目に結合する。
					for (int i = 4; i < parts.length; i++)
					{
						parts[3] = parts[3] + ":" + parts[i];
					}
				}
				if (parts.length >= 4)
				{
					String[] kakuparts = parts[3].split(";"); // 1つの格項目

					new StringBuilder();
					for (int i = 0; i < kakuparts.length; i++)
					{
						String[] itemparts = kakuparts[i].split("/"); // 分割
						int j = 0;
						// A ';' can occur inside an item. Pieces are therefore joined while they
						// have three or fewer '/' fields, and i += j skips the pieces already
						// merged.
						while (itemparts.length <= 3)
						{
							// 項目が3つ以下の間は、次の格項目と結合する
							j++;
							if (i + j >= kakuparts.length)
							{
								break;
							}
							kakuparts[i] = kakuparts[i] + ";" + kakuparts[i + j];
							itemparts = kakuparts[i].split("/"); // 分割
						}
						i += j;
						if (itemparts.length < 3)
						{
							continue;
						}

						// 項目数が多い場合は、格情報ごとの項目数で整理する
						if (ki == 1 && itemparts.length > 6)
						{
							itemparts = checkKakuItemParts(itemparts, 6);
						} else if (ki == 0 && itemparts.length > 4)
						{
							itemparts = checkKakuItemParts(itemparts, 4);
						}

						// The third field of a 外の関係 item is returned unless it is empty or "-".
						// The first such item wins.
						if (itemparts[0].equals("外の関係") && itemparts[2].length() > 0
								&& !itemparts[2].equals("-"))
						{
							result = itemparts[2];
							break;
						}
					}
				}
			}
			if (result != null) break;
		}
		return result;
	}

	/**
	 * 主語が無いエラーチェックの対象になる述語かを判定
	 *
	 * @param targetpart 対象述語
	 * @param linedata 行の情報
	 * @param mypos 対象述語の文節位置
	 * @return 判定する場合 true
	 */
	private boolean isCheckTargetPredicate(KNPParts targetpart, KNPResult linedata, int mypos)
	{
		boolean result = true;
		String baseword = targetpart.getBaseWord();
		// 主語が無くてもよい述語は対象外
		for (int i = 0; i < noSubjectPredicates_.length; i++)
		{
			// Exact match on the base form, so inflected or compound forms of these predicates are
			// still checked.
			if (noSubjectPredicates_[i].equals(baseword))
			{
				return false;
			}
		}
		// 「やむを得ず」を含む場合は対象とする
		String nowword = targetpart.getWord();
		// Apart from the listed no-subject predicates, every path here returns true.
		if (nowword.contains("やむを得ず")) return true;

		String detailinfo = targetpart.getParseDetail();
		if (detailinfo == null) return result;

		return result;
	}


}
