package jp.co.normedex.cardionspecchecker.tool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * Checks Japanese sentence parts for bracket placement, complex clauses,
 * character-type run lengths, double negatives, redundant phrasing,
 * and builds location labels.
 */
public class DocumentChecker implements Runnable {

    int lineCounter_;

    int maxChartypeLength_ = 15;

    ArrayList<String> negativePrefix_;

    private int lineOffset_;

    CheckResult checkResult_ = null;

    LocationMappingTable locationMap_;

    ArrayList<Integer> currentLineError_;

        /**
         * Reports a サ変名詞 that is followed by a bracketed part and then, once the brackets are
         * closed, by a サ変動詞. For example, in 確認（詳細）する the noun, the bracketed text and the verb
         * are collected into msgword and reported as one target.
         */
        private void checkKakko(KNPResult linedata, TreeModel model) {
    	String msgword = "";
    	boolean chkKakkoPosFlg = false;
    	boolean hasKakkoFlg = false;
    	int depth = 0;
    	int offset = 0;
    	int findHead = 0;
    	ArrayList<Integer> relids = new ArrayList<Integer>();
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
		while (piter.hasNext()) {
			KNPParts nowpart = piter.next();
			Iterator<String> witer = nowpart.getWordParts().iterator();
			Iterator<String> dtiter = nowpart.getWordPartDetailTypes().iterator();
			while (witer.hasNext()) {
				String nowword = witer.next();
				String nowdtype = dtiter.next();
				// Only fires at depth 0 after a bracket was seen, so a verb inside the brackets is
				// not reported. After reporting, the state is reset so the next noun starts a
				// fresh match.
				if (nowdtype.equals("サ変動詞") && hasKakkoFlg && (depth == 0)) {
					msgword += nowword;
			    	String msg = Resource.getInstance().
			    			getMessage("cardionCheckRes.sahenVerbHasKakkoPart");
					this.currentLineError_.add(106);
					this.checkResult_.addMessage(this.makeLineNo(this.lineCounter_),
							1, 109, 106, msg, "");
					this.checkResult_.addTarget(msgword, this.lineCounter_, findHead);
					this.checkResult_.setTreeModel(model, relids);
					findHead = 0;
					msgword = "";
					hasKakkoFlg = false;
				}
				// A noun at depth 0 starts a new candidate, and findHead records its character
				// offset within the line. A noun inside brackets only extends the current text.
				if (nowdtype.equals("サ変名詞")) {
					if (depth == 0) {
						relids.add(nowpart.getMyIndex());
						chkKakkoPosFlg = true;
						msgword = nowword;
						findHead = offset;
					} else {
						msgword += nowword;
					}
				} else {
					// round brackets
					if ( chkKakkoPosFlg &&
							(nowword.startsWith("(") || nowword.startsWith("（"))) {
						hasKakkoFlg = true;
						depth++;
					} else if (chkKakkoPosFlg &&
							(nowword.startsWith(")") || nowword.startsWith("）"))){
						depth--;
						msgword += nowword;
					} else if (depth == 0) {
						chkKakkoPosFlg = false;
						hasKakkoFlg = false;
						relids.clear();
					}
					if (depth > 0) {
						msgword += nowword;
					}
				}
				// The offset counts characters of word parts, so it stays aligned with the line
				// text only if the word parts join back into the line.
				offset += nowword.length();
			}
		}
	}

    /**
     * Returns how many parts lie between stpos and the part that closes a bracket opened at stpos
     * or at the part right after it. The scan runs up to kakariNo, or to the last part when
     * kakariNo is negative. It returns 0 when no bracket is found or when the bracket is still
     * open at the end of the range.
     */
    private int countSkipDistance(KNPResult linedata, int stpos, int kakariNo) {
    	int result = 0;
    	int chkpos = stpos;
    	String nowword;
    	int st1len;
    	int st2len;
    	int depth = 0;
    	boolean haskakko = false;
    	ArrayList<KNPParts> partslist = linedata.getParts();
    	KNPParts nowpart = partslist.get(chkpos);
    	nowword = nowpart.getWord();
    	if (nowword.contains("(") || nowword.contains("（")) {
    		st1len = nowword.length();
    		nowword.replaceAll("\\(", "");
    		nowword.replaceAll("（", "");
    		st1len = st1len - nowword.length();
    		st2len = nowword.length();
    		nowword.replaceAll("\\)", "");
    		nowword.replaceAll("）", "");
    		st2len = st2len - nowword.length();
    		// The depth is the difference between the counts of close and open brackets.
    		depth = st2len - st1len;
    		haskakko = true;
    	} else {
    		chkpos++;
    		if (chkpos >= partslist.size()) {
    			return result;
    		}
        	nowpart = partslist.get(chkpos);
        	nowword = nowpart.getWord();
        	if (nowword.contains("(") || nowword.contains("（")) {
        		st1len = nowword.length();
        		nowword.replaceAll("\\(", "");
        		nowword.replaceAll("（", "");
        		st1len = st1len - nowword.length();
        		st2len = nowword.length();
        		nowword.replaceAll("\\)", "");
        		nowword.replaceAll("）", "");
        		st2len = st2len - nowword.length();
        		depth = st2len - st1len;
        		haskakko = true;
        		result++;
        	}
    	}
    	
    	if (haskakko && (depth > 0)) {
    		chkpos++;
    		int lastpos = kakariNo;
    		if (lastpos < 0) {
    			lastpos = partslist.size() - 1;
    		}
            for (int i = chkpos; i <= lastpos; i++) {
            	nowpart = partslist.get(i);
            	nowword = nowpart.getWord();
        		st1len = nowword.length();
        		nowword.replaceAll("\\(", "");
        		nowword.replaceAll("（", "");
        		st1len = st1len - nowword.length();
        		st2len = nowword.length();
        		nowword.replaceAll("\\)", "");
        		nowword.replaceAll("）", "");
        		st2len = st2len - nowword.length();
        		depth += st2len - st1len;
        		if (depth <= 0) {
        			haskakko = false;
        			break;
        		}
            	result++;
            }
            // A bracket that never closes inside the range counts as no skip at all.
            if (haskakko || (depth > 0)) {
           		result = 0;
        	}
    	}
    	return result;
	}

    /**
     * Collects the ids of every part that depends, directly or indirectly, on part index.
     * kakariSrc[i] lists the parts whose dependency target is i. Children come before their
     * parent, so the result is in post-order. An index outside the array gives an empty list.
     */
    private ArrayList<Integer> getPartsIds(int index, ArrayList<KNPParts>[] kakariSrc) {
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	
    	if ((index < 0) || (kakariSrc.length <= index)) {
    		return result;
    	}
    	
		Iterator<KNPParts> piter = kakariSrc[index].iterator();
		while (piter.hasNext()) {
			getPartsIds(piter.next(), kakariSrc, result);
		}
    	return result;
    }
    
    private void getPartsIds(KNPParts target, ArrayList<KNPParts>[] kakariSrc,
    		ArrayList<Integer> list) {
    	int myid = target.getMyIndex();
		ArrayList<Integer> result = getPartsIds(myid, kakariSrc);
		list.addAll(result);
		list.add(myid);
	}

	private ArrayList<Integer> checkComplex(KNPResult target) {
    	ArrayList<Integer> result = new ArrayList<Integer>();
    	int partsnum = target.getParts().size();
    	int kakariIndex = 0;
    	int[] kakariNum = new int[partsnum];
    	for (int i = 0; i < partsnum; i++) {
    		kakariNum[i] = 0;
    	}
    	Iterator<KNPParts> piter = target.getParts().iterator();
    	while (piter.hasNext()) {
    		KNPParts nowpart = piter.next();
    		nowpart.getWord();
    		nowpart.getType();
    		kakariIndex = nowpart.getKakariIndex();
    		if ((0 < kakariIndex) && (kakariIndex < partsnum)) {
    			kakariNum[kakariIndex]++;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Reports runs of one character type longer than maxChartypeLength_ (with the default 15, runs
     * of 16 or more). offset is the position of target inside the line. The first loop moves the
     * part iterator to the part covering that position, so the reported tree ids match the text.
     */
    public void checkSameChartypeLength(String target, int offset, KNPResult linedata,  TreeModel  model) {
    	int count = 0;
    	int type = 0;
    	KNPParts nowparts = null;
    	Iterator<KNPParts> piter = linedata.getParts().iterator();
    	int pcount = 0;
    	while (piter.hasNext()) {
    		nowparts = piter.next();
    		pcount += nowparts.getWord().length();
    		if (pcount >= offset) {
    			break;
    		}
    	}
    	// character types: 0 other, 1 hiragana, 2 kanji, 3 katakana
    	int newtype = 1;
    	String nowchar;
    	ArrayList<Integer> partsids = new ArrayList<Integer>();
    	StringBuilder buf = new StringBuilder();
    	for (int i = 0; i < target.length(); i++) {
    		nowchar = target.substring(i, i + 1);
    		// A prolonged sound mark takes the type of the character before it, so a katakana word
    		// with ー stays one run. A leading ー, or one after any other type, counts as type 0.
    		if (nowchar.matches("^[ぁ-ゞ]+$")) {
    			newtype = 1;
    		} else if (nowchar.matches("^[ァ-ヶ]+$") ||
    				    nowchar.matches("^[｡-ﾟ+]+$")) {
    			newtype = 3;
    		} else if (nowchar.equals("ー")) {
    			if (type == 1) {
    				newtype = 1;
    			} else if (type == 3) {
    				newtype = 3;
    			} else {
       				newtype = 0;
    			}
    		} else if (nowchar.matches("^[一-龠]*$")) {
        		newtype = 2;
        	} else {
    			newtype = 0;
    		}
    		if (newtype != type) {
    			// Runs of type 0 are never reported. The check happens only when the type changes,
    			// so a run is judged when the next run starts.
    			if ((type > 0) && (count > this.maxChartypeLength_)) {
    				this.currentLineError_.add(209);
	    			this.checkResult_.addMessage(this.makeLineNo(this.lineCounter_),
	    					                     1,
	    					                     102,
	    					                     209, 
	    					                     Resource.getInstance().
	    					                     getMessage("cardionCheckRes.singleWordLength", buf.toString()),
	    										 "");
	    			// The run occupies target[i - count, i). Its position in the line adds
	    			// lineOffset_ and offset.
	    			String findword = target.substring(i - count, i);
	            	this.checkResult_.addTarget(findword, this.lineCounter_,
	            			this.lineOffset_ + offset + (i - count));
	            	partsids = new ArrayList<Integer>();
	            	partsids.add(nowparts.getMyIndex());
	            	// When the run reaches past the current part, the following parts are added
	            	// until one ends after the run.
	            	if (offset + i > pcount) {
	            		while (piter.hasNext()) {
		            		nowparts = piter.next();
		            		pcount += nowparts.getWord().length();
		            		partsids.add(nowparts.getMyIndex());
	            			if (offset + count < pcount) {
	            				break;
	            			}
	            		}
	            	}
	            	this.checkResult_.setTreeModel(model, partsids);
    			}
    			count = 0;
    			buf.delete(0,buf.length());
	    		// Moves the part iterator so it covers the new run's first character.
	    		while (offset + i >= pcount) {
	    			if (piter.hasNext()) {
	    				nowparts = piter.next();
	    				pcount += nowparts.getWord().length();
	    			} else {
	    				break;
	    			}
	    		}
    		}
    		type = newtype;
    		count++;
    		buf.append(nowchar);
    	}
    }
    
	/**
	 * Detects double negation in target, and across target and the earlier parts of the same
	 * clause. Each hit adds a message, the matched text to findnparts and the part ids to
	 * findnpartsids at the same index.
	 */
	private ArrayList<String> checkDoubleNegative(KNPParts target, 
			ArrayList<KNPParts> preparts, ArrayList<String> findnparts,
			ArrayList<ArrayList<Integer>>   findnpartsids) {
    	ArrayList<String> result = new ArrayList<String>();
    	
    	boolean hasPrefix = false;
    	boolean hasPostfix = false;
    	boolean hasDoubleNegative = false;
    	String nowword;
    	String nowtype;
    	String nowdtype;
    	int itemnum = 0;
    	Iterator<String> titer = target.getWordPartTypes().iterator();
    	Iterator<String> biter = target.getWordPartBases().iterator();
		String parseDetail = target.getParseDetail();
		// A 二重否定 mark from the parser is trusted as is, and no further checks are made.
		if ((parseDetail != null) && parseDetail.contains("二重否定")) {
			result.add(Resource.getInstance().
					getMessage("cardionCheckRes.doubleNegativeUsed", target.getWord()));
			findnparts.add(target.getWord());
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(target.getMyIndex());
			findnpartsids.add(ids);
			return result;
		}
    	while (titer.hasNext()) {
    		nowtype = titer.next();
    		if (!biter.hasNext()) {
    			break;
    		}
    		nowword = biter.next();
    		// A prefix clears the postfix flag, so only a negative prefix followed by one negative
    		// ending counts, as does any pair of endings.
    		if (nowtype.equals("接頭辞")) {
    			// 接頭辞
    			if  (this.negativePrefix_.contains(nowword)) {
    				hasPrefix = true;
    			}
    			hasPostfix = false;
    		}
    		if (nowtype.equals("接尾辞") && nowword.contains("ない")) {
    			if (hasPostfix) {
    				hasDoubleNegative = true;
    				break;
    			} else {
    				hasPostfix = true;
    			}
    		}
    		if (nowtype.equals("助動詞") && nowword.contains("ぬ")) {
    			if (hasPostfix) {
    				hasDoubleNegative = true;
    				break;
    			} else {
    				hasPostfix = true;
    			}
    		}
    	}
    	if ((hasPrefix && hasPostfix) || hasDoubleNegative) {
			result.add(Resource.getInstance().
					getMessage("cardionCheckRes.doubleNegativeUsed", target.getWord()));
			findnparts.add(target.getWord());
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(target.getMyIndex());
			findnpartsids.add(ids);
    	}
    	// The backward search runs only when target itself ends in a negation.
    	if (!hasPostfix) {
    		return result;
    	}

    	ListIterator<KNPParts> srciter = preparts.listIterator(preparts.size());
    	while ( srciter.hasPrevious()) {
    		KNPParts nowsrc = srciter.previous();
    		String prevword = nowsrc.getWord();
    		// Stops at the first earlier part that ends with a period or comma, so the search
    		// never leaves the clause.
    		if (this.endsWithPeriodOrComma(prevword)) {
    			break;
    		}
    		itemnum = nowsrc.getWordPartTypes().size();
    		ListIterator<String> ltiter =
    				nowsrc.getWordPartTypes().listIterator(itemnum);
    		itemnum = nowsrc.getWordPartBases().size();
    		ListIterator<String> lbiter =
    				nowsrc.getWordPartBases().listIterator(itemnum);
    		itemnum = nowsrc.getWordPartDetailTypes().size();
    		ListIterator<String>  ldtiter =
    				nowsrc.getWordPartDetailTypes().listIterator(itemnum);
    		while ( ltiter.hasPrevious()) {
        		nowtype = ltiter.previous();
        		if (!lbiter.hasPrevious() || !ldtiter.hasPrevious()) {
        			break;
        		}
        		nowdtype = ldtiter.previous();
        		// A case particle ends the search within that part, scanning its morphemes from
        		// last to first.
        		if (nowdtype.equals("格助詞")) {
        			break;
        		}
        		nowword = lbiter.previous();
        		if (nowtype.equals("接頭辞")) {
        			if  (this.negativePrefix_.contains(nowword)) {
        				String totalstr = nowsrc.getWord() + target.getWord();
        				result.add(Resource.getInstance().
        						getMessage("cardionCheckRes.doubleNegativeUsed", totalstr));
        				findnparts.add(totalstr);
        				ArrayList<Integer> ids = new ArrayList<Integer>();
        				ids.add(nowsrc.getMyIndex());
        				ids.add(target.getMyIndex());
        				findnpartsids.add(ids);
        				break;
        			}
        		}
        		if ((nowtype.equals("接尾辞") && nowword.contains("ない")) ||
        			(nowtype.equals("助動詞") && nowword.contains("ぬ"))) {
       				String totalstr = nowsrc.getWord() + target.getWord();
    				result.add(Resource.getInstance().
        					getMessage("cardionCheckRes.doubleNegativeUsed", totalstr));
    				findnparts.add(totalstr);
    				ArrayList<Integer> ids = new ArrayList<Integer>();
    				ids.add(nowsrc.getMyIndex());
    				ids.add(target.getMyIndex());
    				findnpartsids.add(ids);
        				break;
   			
        		}
    		}
    	}
    	return result;
    }
    
    /**
     * Matches verb → こと → が → verb inside one part, where the last verb does not start with でき or
     * 出来. Step 4 means a full match. Any こと or が that comes out of order resets the step to 0. A
     * new verb restarts the match at step 1.
     */
    private ArrayList<String> checkRedundantExpression(KNPParts target, 
    		ArrayList<KNPParts> preparts, ArrayList<String> findrparts,
			ArrayList<ArrayList<Integer>>   findrpartsids) {
    	ArrayList<String> result = new ArrayList<String>();
    	
    	int step = 0;
    	String sentence = "";
    	String nowword;
    	String nowtype;
    	String inpword;
		Iterator<String> witer = target.getWordParts().iterator();
		Iterator<String> titer = target.getWordPartTypes().iterator();
		Iterator<String> biter = target.getWordPartBases().iterator();
		while (titer.hasNext()) {
    		nowtype = titer.next();
    		if (!biter.hasNext()) {
    			break;
    		}
    		inpword = witer.next();
    		nowword = biter.next();
    		if (nowtype.equals("動詞")) {
    			if ((step == 3) &&
    				 !nowword.startsWith("でき") && !nowword.startsWith("出来")) {
        			sentence += inpword;
    				step = 4;
    				break;
    			} else {
    				sentence = inpword;
    				step = 1;
    			}
    		} else if (nowtype.equals("名詞") && nowword.equals("こと")) {
    			if (step == 1) {
        			sentence += inpword;
        			step = 2;
    			} else {
    				step = 0;
    			}
    		} else if (nowtype.equals("助詞") && nowword.equals("が")) {
    			if (step == 2) {
        			sentence += inpword;
    				step = 3;
    			} else {
    				step = 0;
    			}
    		} else {
    			sentence += inpword;
    		}
    	}
    	if (step == 4) {
			result.add(Resource.getInstance().
					getMessage("cardionCheckRes.redundantPhaseUsed", sentence));
			findrparts.add(sentence);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(target.getMyIndex());
			findrpartsids.add(ids);
    	}
    	return result;
    }
    
    /**
     * The label and the number are joined and all spaces are removed, so the result has no spaces.
     */
    public String makeLineNo(int lineno) {
    	String result = Resource.getInstance().getLabel("sentenceNo") + String.format("%d",  lineno);
    	return result.replace(" ", "");
    }

    /**
     * Turns the location entry for a line into a label. A missing entry or one of length 1 gives
     * the plain line label. Length 2 gives a sheet name and a cell. Length 3 gives a page, a
     * headline and a title. Any other length gives an empty string.
     */
    private String makeOriginalLocation(int lineno) {
    	String result = "";
    	
    	String[] reallocation = this.locationMap_.getOriginalPartInfo(lineno);
    	if (reallocation == null) {
    		return this.makeLineNo(lineno);
    	}
    	if (reallocation.length == 1) {
    		return this.makeLineNo(lineno);
    	} else if (reallocation.length == 2) {
    		StringBuilder builder = new StringBuilder();
    		builder.append(Resource.getInstance().getLabel("odd_sheetName"));
    		builder.append("[");
    		builder.append(reallocation[0]);
    		builder.append("] ");
    		builder.append(Resource.getInstance().getLabel("odd_cellLocation"));
    		builder.append("[");
    		builder.append(reallocation[1]);
    		builder.append("] ");
			result = builder.toString();
    	} else if (reallocation.length == 3) {
    		StringBuilder builder = new StringBuilder();
    		builder.append(reallocation[0]);
    		builder.append(Resource.getInstance().getLabel("odd_pageNo"));
    		builder.append(": ");
    		if (reallocation[1].length() > 0) {
        		builder.append(reallocation[1]);
    			builder.append(" ");
    			// The number of dot-separated fields selects the level. For example, 2 is a
    			// chapter, 2.1 is a section and 2.1.3 or deeper is a paragraph.
    			String[] headlineparts = reallocation[1].split("\\.");
    			if (headlineparts.length == 1) {
            		builder.append(Resource.getInstance().getLabel("headlineChapter"));
    			} else if (headlineparts.length == 2) {
            		builder.append(Resource.getInstance().getLabel("headlineSection"));
    			} else {
            		builder.append(Resource.getInstance().getLabel("headlineParagraph"));
    			}
    		}
    		builder.append(" ");
    		if (reallocation[2].length() > 0) {
        		builder.append(reallocation[2]);
    		}
			result = builder.toString();
    	}
    	return result;
    }
    
    /**
     * Returns the position of the last 場合 in target, or -1 when there is none. One trailing
     * phrase-end character is ignored first.
     */
    private int isConditionCasePartEnd(String target) {
    	String nowval = target;
    	if (StringUtility.isPhaseEnd(target)) {
    		nowval = target.substring(0, target.length() - 1);
    	}
    	int pos = nowval.lastIndexOf("場合");
    	return pos;
    }

    /**
     * Returns where a time condition (時 or とき) begins in target, or -1 when there is none. A
     * direct ending is checked first, then の時 or のとき anywhere in the text. Last comes a scan from
     * partsindex for a part whose 時 or とき is followed only by particles, symbols or punctuation.
     */
    private int isConditionTimePartEnd(String target, int partsindex, KNPResult linedata) {
    	if ((target == null) || (target.length() == 0)) {
    		return -1;
    	}
    	String nowval = target;
    	if (StringUtility.isPhaseEnd(target)) {
    		nowval = target.substring(0, target.length() - 1);
    	}
    	if (nowval.endsWith("時")) {
    		return nowval.lastIndexOf("時");
    	} else if (nowval.endsWith("とき")) {
    		return nowval.lastIndexOf("とき");
    	}
    	int pos = nowval.lastIndexOf("の時");
    	if (pos < 0) {
    		pos = nowval.lastIndexOf("のとき");
    	}
    	if (pos < 0) {
        	String endword = "";
    		int i;
    		boolean match;
    		ArrayList<KNPParts> parts = linedata.getParts();
    		for (i = partsindex; i < parts.size(); i++) {
    			KNPParts nowpart = parts.get(i);
    			String word = nowpart.getWord();
    			if ((word.indexOf("時") >= 0) || (word.indexOf("とき") >= 0)) {
    				Iterator<String> witer =  nowpart.getWordParts().iterator();
        			Iterator<String> titer = nowpart.getWordPartTypes().iterator();
        			while (witer.hasNext()) {
        				String subword = witer.next();
        				String subtype = titer.next();
        				if (subword.equals("時") || subword.equals("とき")) {
        					endword += subword;
        					subword.length();
        					match = true;
    	    				while (titer.hasNext()) {
    	    					subword = witer.next();
    	    					subtype = titer.next();
    	    					if (!subtype.equals("助詞") && !subtype.equals("記号") &&
    	    							!subtype.equals("読点") && !subtype.equals("句点")) {
    	        					match = false;
    	    					}
    	    					endword += subword;
    	    				}
    	    				if (match) {
    	    					// The position is searched in target, and it is -1 when the
    	    					// collected ending is not in target.
    	    					return target.lastIndexOf(endword);
    	    				}
        				}
        			}
    			}
    		}	
    	}
    	return pos;
    }

}
