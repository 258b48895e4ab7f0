package jp.co.normedex.cardionspecchecker.tool;

import java.util.ArrayList;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.TreeModel;

public class DocumentChecker implements Runnable {

	/**
	 * Turns an i-adjective predicate into a "くする"/"くなる" verb form, using the analysis detail to
	 * decide; any other word type is returned as given.
	 */
	private String changeIkataPredicate(String predword, KNPParts part) {
		String result = predword;
		int pos = part.getBaseWordIndex();
		String type = (String)part.getWordPartDetailTypes().get(pos);
		if(type.contains("イ形容詞")) {
			// "する" or "なる" チェック
			String detailinfo = part.getParseDetail();
			if(detailinfo != null && detailinfo.length() != 0) {
				boolean hasWokaku = false;
				String[] keyword = {"述語項構造", "格解析結果"};
				String postword;
				for(int ki=0; ki<keyword.length; ki++) {
					pos = detailinfo.indexOf(keyword[ki]);
					if(pos > 0) {
						int endpos = detailinfo.indexOf(">", pos);
						String relpart = detailinfo.substring(pos, endpos);
						String[] parts = relpart.split(":");
						// A predicate-structure entry has at least four ':'-separated fields; any
						// extra fields are glued back onto the fourth, because the case data
						// itself may contain ':'.
						if(parts.length >= 4) {
							for(int i=4; i<parts.length; i++) {
								parts[3] = parts[3] + ":" + parts[i];
							}
						}
						// A "+する" or "+なる" marker in the head field settles the form at once,
						// replacing the final kana of the adjective with "くする" or "くなる".
						pos = parts[0].indexOf("+する");
						if(pos > 0) {
							return (predword.substring(0, predword.length()-1) + "くする");
						}
						
						pos = parts[0].indexOf("+なる");
						if(pos > 0) {
							return (predword.substring(0, predword.length()-1) + "くなる");
						}
						
						if(parts.length >= 4) {
							String[] kakuparts = parts[3].split(";");
							StringBuilder kakudata = new StringBuilder();
							for(int i=0; i<kakuparts.length; i++) {
								String[] itemparts = kakuparts[i].split("/");
								int j=0;
								// A case item is expected to hold more than three '/'-fields; when
								// ';' splitting cut one short, the following pieces are rejoined
								// until it does or the list runs out.
								while(itemparts.length <= 3) {
									j++;
									if(i+j>=kakuparts.length)break;
									kakuparts[i] = kakuparts[i] + ";" + kakuparts[i+j];
									itemparts = kakuparts[i].split("/");
								}
								// Skips the pieces already merged into this item so they are not
								// read a second time.
								i+=j;
								if(itemparts.length < 3) continue;

								// Case-analysis items (second keyword) are trimmed to six fields
								// and predicate-structure items (first keyword) to four before the
								// ヲ check.
								if(ki == 1 && itemparts.length > 6) 
									itemparts = checkKakuItemParts(itemparts, 6);
									else if(ki==0 && itemparts.length > 4) 
										itemparts = checkKakuItemParts(itemparts, 4);

								// Only a filled ヲ case (third field not "-") counts as an object,
								// which makes the adjective transitive and picks "くする".
								if(itemparts[0].equals("ヲ") && itemparts.length >= 3) {
									if(!itemparts[2].equals("-")) {
										hasWokaku = true;
										break;
									}
								}
							} // end of for
						} // end of if(parts.lenth)
					} // end of if(pos > 0 )
					if(hasWokaku) break;
				} // end of for
				
				// With analysis detail present but no filled ヲ case in either keyword block, the
				// default is "くなる"; with no detail at all the word is returned unchanged.
				postword = "くなる";
				if(hasWokaku) postword = "くする";
				result = predword.substring(0, predword.length()-1) + postword;

				return result;
			} // end of if(detailinfo ...
		} // end of if(type.contains ...)
		return result;
	}
	
    /**
     * 一文が長すぎる場合の分割候補
     * @param linedata 解析結果
     * @param model    構文木モデル
     * @return 分割候補を登録した場合 true
     */
    private boolean divideLongSentence(KNPResult linedata, TreeModel model) {
    	// Records the part index of every かつ/または/又は so the second pass knows where to break the
    	// sentence.
    	ArrayList<Integer> jointpos = new ArrayList<Integer>();
    	int partsNo = 0;
    	int knum = 0, mnum = 0;
    	StringBuilder allsentence = new StringBuilder();
    	ArrayList<Integer> idlist = new ArrayList<Integer>();
    	
    	for(Iterator<KNPParts> piter = linedata.getParts().iterator(); piter.hasNext();) {
    		KNPParts nowpart = (KNPParts)piter.next();
    		idlist.add(partsNo);
    		allsentence.append(nowpart.getWord());
    		for(Iterator<String> witer = nowpart.getWordParts().iterator(); witer.hasNext();) {
    			String nowword = (String)witer.next();
    			if(nowword.equals("かつ")) {
    				jointpos.add(partsNo);
    				knum++;
    			}
    			if(nowword.equals("または")) {
    				jointpos.add(partsNo);
    				mnum++;
    			} else if(nowword.equals("又は")) {
    				jointpos.add(partsNo);
    				mnum++;
    			}
    		}
    		partsNo++;
    	}
    	
    	String linesep = "\n";
    	StringBuilder builder = new StringBuilder();
    	boolean changeflag = false;
    	boolean sameall = true;
    	// sameall stays true only when the conjunctions are all かつ or all または-type, which the
    	// negation rewrite below needs.
    	if((knum > 0)&&(mnum > 0)) sameall = false;
    	int errcode = 802;
    	String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn2",
				"「かつ」あるいは「または」");
    	
		if (jointpos.size() > 0) {
			changeflag = true;
			// Documentからかつ、または、または・・・を切り出し
			int partsnum = linedata.getParts().size() - 1;
			// Scanned from the last part backwards; the first predicate found carrying "否定" marks
			// the whole sentence as negated.
			boolean totalNot = false;
			for (int i = partsnum; i >= 0; i--) {
				KNPParts nowpart = (KNPParts) linedata
						.getParts().get(i);
				if (nowpart.isPredicate()) {
					String detailInfo = nowpart
							.getParseDetail();
					if (detailInfo != null
							&& detailInfo.contains("否定")) {
						totalNot = true;
						break;
					}
				}
			}

			int cutposcnt = 0;
			int[] cutpos = new int[jointpos.size()];
			for (Iterator<Integer> jiter = jointpos
					.iterator(); jiter.hasNext();) {
				Integer nowpos = (Integer) jiter.next();
				cutpos[cutposcnt++] = nowpos;
			}
			
			cutposcnt = 0;
			partsNo = 0;
			String lastwordtype = "";
			String lastword = "";
			char lastchar;
			for(Iterator<KNPParts> piter = linedata.getParts().iterator(); piter.hasNext();) {
				KNPParts nowpart = (KNPParts)piter.next();
				for(Iterator<String> witer = nowpart.getWordParts().iterator(),
						dtiter = nowpart.getWordPartDetailTypes().iterator();
						witer.hasNext();) {
					String nowword = witer.next();
					String nowtype = dtiter.next();
					if (cutposcnt < cutpos.length
							&& cutpos[cutposcnt] == partsNo) {
						if (nowword.equals("かつ")) {
							cutposcnt++;
							// Trailing commas before a conjunction are removed so the new sentence
							// ends on the added ending instead of "、する".
							lastchar = (char) builder.charAt(builder.length() - 1);
							while ((lastchar == '，')
									|| (lastchar == '、')) {
								builder.deleteCharAt(builder.length() - 1);
								lastchar = (char) builder.charAt(builder.length() - 1);
							}
							if (lastwordtype.equals("サ変名詞")) {
								builder.append("する");
								builder.append(userKuten_);
							}
							else if (lastwordtype.equals("サ変動詞")) {
								// A サ変 verb already written in its し form has the previous word
								// and its し stripped before "する" is appended.
								if (builder.toString().endsWith("し")) {
									builder.delete(builder.length() - 1
											- lastword.length(), builder
											.length());
								}
								builder.append("する");
								builder.append(userKuten_);
							} else {
								builder.append("する");
								builder.append(userKuten_);
							}
							builder.append(linesep);
							builder.append("かつ");
							builder.append(userTouten_);
						} else {
							if (nowword.equals("または")
								|| nowword.equals("又は")) {
								cutposcnt++;
								lastchar = (char) builder.charAt(builder.length() - 1);
								while (lastchar == '，' || lastchar == '、') {
									builder.deleteCharAt(builder.length() - 1);
									lastchar = (char) builder.charAt(builder.length() - 1);
								}
								// Under negation, "A or B is not done" becomes separate negative
								// sentences joined by かつ, so the connector is switched from または to
								// かつ.
								if (sameall && totalNot) {
									if (lastwordtype.equals("サ変名詞")) {
										builder.append("しない");
										builder.append(userKuten_);
									} else if (lastwordtype.equals("サ変動詞")) {
										if (builder.toString().endsWith("し")) {
											builder.delete(builder.length() - 1
													- lastword.length(),
													builder.length());
										}
										builder.append("しない");
										builder.append(userKuten_);
									} else {
										builder.append("ない");
										builder.append(userKuten_);
									}
									builder.append(linesep);
									builder.append("かつ");
									builder.append(userTouten_);
								} else {
									if (lastwordtype.equals("サ変名詞")) {
										builder.append("する");
										builder.append(userKuten_);
									} else if (lastwordtype.equals("サ変動詞")) {
										if (builder.toString().endsWith("し")) {
											// Unlike the other two サ変動詞 branches, only the
											// trailing し is removed here.
											builder.delete(builder.length() - 1,
													builder.length());
										}
										builder.append("する");
										builder.append(userKuten_);
									} else {
										builder.append("する");
										builder.append(userKuten_);
									}
									builder.append(linesep);
									builder.append("または");
									builder.append(userTouten_);
								}
							} else {
								builder.append(nowword);
								if(!nowtype.equals("*")&&!nowtype.equals("句点")
										&&!nowtype.equals("読点")) {
									lastwordtype = nowtype;
								}
							}
						}
					} else {
						builder.append(nowword);
						if(!nowtype.equals("*")&&!nowtype.equals("句点")
								&&!nowtype.equals("読点")) {
							lastwordtype = nowtype;
							lastword = nowword;
						}
					}
				}

				partsNo++;
			}
		} else {
			
			// 接続詞なしの場合
			errcode = 807;
			errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn7");
			
			KNPParts nowpart;
			Iterator<String> witer, biter, titer, kiter;
	    	Iterator<KNPParts> piter;
			String nowword, nowtype, nowbase, nowkatsu, 
					prevtype = "", prevbaseword = "", 
					prevword = "", prevkatsuyo = "";
			
			for(piter = linedata.getParts().iterator();piter.hasNext();) {
				nowpart = (KNPParts)piter.next();
				for(witer = nowpart.getWordParts().iterator(),
						biter = nowpart.getWordPartBases().iterator(),
						titer = nowpart.getWordPartTypes().iterator(),
						kiter = nowpart.getWordPartKatsuyo().iterator();
						witer.hasNext();) {
					nowword = (String)witer.next();
					nowtype = (String)titer.next();
					nowbase = (String)biter.next();
					nowkatsu = (String)kiter.next();
					
					if(nowword.equals("，")||nowword.equals("、")) {
						// 読点の処理
						if(prevtype.contains("形容詞")&&
								prevkatsuyo.contains("連用形")){
							changeflag = true;
							// 形容詞の処理
							builder.delete(builder.length()-prevword.length(), builder.length());
							builder.append(prevbaseword);
							if(nowword.equals("，")) builder.append("．");
							else if(nowword.equals("、")) builder.append("。");
							builder.append(linesep);
						} else if(prevword.equals("が")&&prevtype.contains("接続詞")) {
							changeflag = true;
							// 「が」の処理
							builder.delete(builder.length()-prevword.length(), builder.length());
							if(nowword.equals("，")) builder.append("．");
							else if(nowword.equals("、")) builder.append("。");
							builder.append(linesep);
							// The clause after a conjunctive が starts a new sentence introduced by
							// しかし.
							builder.append("しかし");
							builder.append(nowword);
						} else {
							builder.append(nowword);
						}
					} else {
						builder.append(nowword);
					}
					
					prevword = nowword;
					prevtype = nowtype;
					prevbaseword = nowbase;
					prevkatsuyo = nowkatsu;
				}
			}
		}

    	// Only a sentence that was actually rewritten is reported, together with its original text
    	// and the indices of all its parts.
    	if(changeflag) {
    		checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, builder.toString());
    		checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
    		checkResult_.setTreeModel(model, idlist);
    	}

    	return changeflag;
    }
    

    private void translateToNakaguro(KNPResult linedata, TreeModel model) {
    	StringBuilder builder = new StringBuilder();
    	String parseDetail;
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
    	Iterator<String> witer, biter, titer, kiter;
    	boolean changeflag = false;
    	int partsNo = 0;
    	ArrayList<Integer> idlist = new ArrayList<Integer>();
    	StringBuilder allsentence = new StringBuilder();
    	
    	while(piter.hasNext()) {
    		KNPParts nowpart = (KNPParts)piter.next();
    		parseDetail = nowpart.getParseDetail();
    		if(parseDetail != null) {
    			if(parseDetail.contains("<並")) {
    				for(witer = nowpart.getWordParts().iterator(),
    						biter = nowpart.getWordPartBases().iterator(),
    						titer = nowpart.getWordPartTypes().iterator(),
    						kiter = nowpart.getWordPartKatsuyo().iterator(); 
    					witer.hasNext(); ) {
    					
    					String nowword = (String)witer.next();
    					String nowbase = (String)biter.next();
    					String nowtype = (String)titer.next();
    					String nowkatsu = (String)kiter.next();
    					
    					// Inside parallel-structure parts, a particle や is shown as "・".
    					if(nowword.equals("や")&&nowtype.equals("助詞")) {
    						// この並や は助詞
    						changeflag = true;
    						builder.append("・");
    					} else {
    						builder.append(nowword);
    					}
    				}
    			} else {
    				builder.append(nowpart.getWord());
    			}
    		} else {
    			builder.append(nowpart.getWord());
    		}
    		allsentence.append(nowpart.getWord());
    		idlist.add(partsNo++);
    	}
    	
    	if(changeflag) {
    		int errcode = 804;
    		String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn4");
    		checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, builder.toString());
    		checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
    		checkResult_.setTreeModel(model, idlist);
    	}
    }

    public static String openKakko_[] = {"(", "{", "[", "<", "（", "〔", "［", "｛", "「", "【", "《", "『", "＜", "≪"};
    public static String closeKakko_[]= {")", "}", "]", ">", "）", "〕", "］", "｝", "】", "》", "」", "』", "＞", "≫"};
    
    // 開き括弧
    private int withOpenKakko(String word) {
    	// Counts how many distinct bracket kinds appear in the word, not how many bracket
    	// characters it has.
    	int count = 0;
    	for(int i=0; i<openKakko_.length; i++) {
    		if(word.contains(openKakko_[i])) count++;
    	}
    	return count;
    }
    
    // 閉じ括弧
    private int withCloseKakko(String word) {
    	int count = 0;
    	for(int i=0; i<closeKakko_.length; i++) {
    		if(word.contains(closeKakko_[i]))count++;
    	}
    	return count;
    }

    // 開き括弧確定
    private boolean isOpenKakko(String word) {
    	for(int i=0; i<openKakko_.length; i++) {
    		if(word.equals(openKakko_[i])) return true;
    	}
    	return false;
    }
    
    // 閉じ括弧確定
    private boolean isCloseKakko(String word) {
    	for(int i=0; i<closeKakko_.length; i++) {
    		if(word.equals(closeKakko_[i])) return true;
    	}
    	return false;
    }
    
	// 句点またはコンマ
	private boolean isPeriodOrComma(String word) {
		if (word.equals(".") || word.equals(",") || word.equals("，")
				|| word.equals("．")
				|| word.equals("、")
				|| word.equals("。")) {
			return true;
		}
		return false;
	}

    /**
     * 「場合」が含まれる場合に分割する
     * @param linedata 解析結果
     * @param model    構文木モデル
     * @return 分割候補を登録した場合 true
     */
    private boolean divideBaai(KNPResult linedata, TreeModel model) {
    	StringBuilder builder = new StringBuilder();
    	int depth = 0;
    	String linesep = "\n";
    	boolean changeflag = false;
    	boolean kakoword = false;
    	String parseDetail;
    	Iterator<String> witer, biter, titer, kiter;
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
    	int partsNo = 0;
    	int firstseppos = 0;
    	int lastseppos = 0;
    	int jointwordlen = 0;
    	ArrayList<Integer> idlist = new ArrayList<Integer>();
    	StringBuilder allsentence = new StringBuilder();
    	
    	while(piter.hasNext()) {
    		KNPParts nowpart = (KNPParts)piter.next();
   			parseDetail = nowpart.getParseDetail();
    		for(witer = nowpart.getWordParts().iterator(),
    				biter = nowpart.getWordPartBases().iterator(),
    				titer = nowpart.getWordPartTypes().iterator(),
    				kiter = nowpart.getWordPartKatsuyo().iterator(); 
    			witer.hasNext(); ) {
    			
    				
    			String nowword = (String)witer.next();

    			// 読点を含む語がある時は対象外
    			if((firstseppos==0)&&nowword.contains("，")||nowword.contains("、")) {
    				return false;
    			}
    			depth += withOpenKakko(nowword);
    			depth -= withCloseKakko(nowword);
    			builder.append(nowword);
    			// 場合 causes a split only outside brackets, not right after a past-tense part, and
    			// after more than ten characters of output.
    			if(nowword.equals("場合")&&(!kakoword)&&depth == 0&&(builder.length()>10)) {
    				changeflag = true;
    				if(witer.hasNext()) {
    					// nowwordは次の語
	    				nowword = (String)witer.next();
	    				if(nowword.startsWith("など")||nowword.startsWith("等")) {
	    					builder.append(nowword);
	    					
	    				} else if(nowword.startsWith("の")) {
	    					// の の時はアウト
	    					changeflag = false;
	    					break;
	    				}
    				}

    				// 場合 の後は「.」
    				builder.append("がある．");
    				builder.append(linesep);
    				lastseppos = builder.length();
    				
    				if(firstseppos==0) firstseppos = lastseppos;
    				
    				jointwordlen = 0;
    				if(witer.hasNext()) {
    					nowword = witer.next();
    					int tmppos = builder.length();
    					if(isPeriodOrComma(nowword)) {
    						// 場合， -> この場合，
    						builder.append("この場合");
    						builder.append(userTouten_);

    						if(witer.hasNext()) {
    							while(witer.hasNext()) {
    								builder.append(witer.next());
    							}
    						}
    					}  else if(nowword.equals("は")
    								||nowword.equals("に")
    								||nowword.equals("で")
    								||nowword.equals("では")) {
    						builder.append("この場合");
    						builder.append(userTouten_);
    						builder.append(nowword);
    					} else {
    						builder.append("この場合");
    						builder.append(userTouten_);
    						builder.append(nowword);
    						
    						while(witer.hasNext()) {
    							builder.append(witer.next());
    						}
    					}
    					// The length of the text inserted after the break is kept so the length
    					// check below measures only the remaining part.
    					jointwordlen = builder.length()-tmppos;
    					break;
    				}
    				builder.append("この場合");
    				if(!changeflag)break;
    			}
    		}
    		if((parseDetail != null)&&(parseDetail.contains("時制-過去"))) {
    			kakoword = true;
    		} else {
    			kakoword = false;
    		}
    		allsentence.append(nowpart.getWord());
    		idlist.add(partsNo++);
    	}

    	if(changeflag) {
    		// Requires at least five characters after the break and its inserted words, otherwise
    		// the second sentence is too short to stand alone.
    		if((builder.length()-lastseppos-jointwordlen)< 5) {
    			// 5文字未満の時はだめ
    			changeflag = false;
    		}
    	}
    	
    	if(changeflag) {
    		// The first break must come at or after the middle of the rewritten text; a break
    		// earlier than that is rejected.
    		if(firstseppos < (builder.length()/2)) {
    			changeflag = false;
    		}
    	}
    	
    	if(changeflag) {
    		int errcode = 806;
    		String errmsg = Resource.getInstance().getMessage("cardionCheckRes.candidatePtn6");
    		checkResult_.addMessage(makeLineNo(lineCounter_), 3, 303, errcode, errmsg, builder.toString());
    		checkResult_.addTarget(allsentence.toString(), lineCounter_, lineOffset_ + 0);
    		checkResult_.setTreeModel(model, idlist);
    	}

    	return changeflag;
    }
    
    /**
     * 	keyidxの直前から係り受けの続く文節を連結し、lastwordを付加して返す
     */
    private String getItemblock(KNPResult linedata, int keyidx, String lastword) {
    	// Moves left from keyidx, collecting parts that depend on the current target but not past
    	// keyidx, so only the phrase directly before keyidx is kept.
    	int targetidx = keyidx;
    	StringBuilder builder = new StringBuilder();
    	for(int i=keyidx-1; i>=0; i--) {
    		KNPParts nowpart = (KNPParts)linedata.getParts().get(i);
    		if(nowpart.getKakariIndex() < targetidx) break;
    		if(keyidx < nowpart.getKakariIndex()) break;
    		
    		builder.insert(0, nowpart.getWord());
    		targetidx = nowpart.getMyIndex();
    	}
    	
    	builder.append(lastword);
		return builder.toString();
    }

	// 内部変数
	int lineCounter_;
	/**
	 * Both separators default to the full-width comma "，"; userKuten_ is what follows the added
	 * する, as well as the sentence ending.
	 */
	String userTouten_ = "，";
	String userKuten_ = "，";
	
	private int lineOffset_;

	CheckResult checkResult_ = null;
}
