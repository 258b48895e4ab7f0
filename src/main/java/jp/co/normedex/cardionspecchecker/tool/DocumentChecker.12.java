package jp.co.normedex.cardionspecchecker.tool;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.model.KNPParts;

/**
 * Checks analyzed sentences one line at a time; sameSituations_ groups situations by their
 * condition text so later entries can be compared with the first entry for that text.
 */
public class DocumentChecker implements Runnable {

  private static int TOOL_TYPE_CABOCHA = 2;
  
  int lineCounter_;
  HashMap<String, ArrayList<SituationData>> sameSituations_;

  public static String[] closeKakko_ = {
  	  ")", "}", "]", ">", "）", "〕", "］", "｝", "】", "》", "」", "』", "＞", "≫"
    };
  
  /**
   * Returns the part taken as the sentence-final predicate. Trailing commas and periods are
   * ignored, a bracketed tail is stepped over, and a final こと or ため moves the choice one part
   * back. The result must hold at least one part, or get(partsnum - 1) throws.
   */
  private KNPParts getLastPredicate(KNPResult linedata) {
    int partsnum = linedata.getParts().size();
    KNPParts lastpart = null;
    lastpart = linedata.getParts().get(partsnum - 1);
    String lastword = lastpart.getWord();
    lastword = cutLastCommaPeriod(lastword);
    int offset = 2;
    int depth = 0;
    // depth counts close brackets minus open brackets in the last word. A positive value means the
    // bracket opened in an earlier part, so the loop below walks backwards until the count no
    // longer stays positive.
    if (isCloseKakko(lastword.substring(lastword.length() - 1))) {
      depth = withCloseKakko(lastword);
      depth = depth - withOpenKakko(lastword);
    }
    // skip back over parts enclosed in brackets at the end of the sentence
    while (depth > 0) {
      lastpart = linedata.getParts().get(partsnum - offset);
      lastword = lastpart.getWord();
      depth = withCloseKakko(lastword);
      depth = depth - withOpenKakko(lastword);
      // offset is compared with partsnum before it is incremented, so the walk stops once it has
      // passed the first part. The last get in the loop can still use partsnum - offset down to
      // index 0.
      if (offset++ > partsnum) {
      	break;
      }
    }
    // If the walk ended on the part that opens the bracket, the predicate is taken from the part
    // before it, but only while that index stays in range.
    if (isOpenKakko(lastword.substring(0, 1)) && offset <= partsnum) {
      lastpart = linedata.getParts().get(partsnum - offset);
    }
    lastword = lastpart.getWord();
    // ++offset is evaluated only when the word starts with こと or ため, so offset moves one step back
    // only in that case.
    if ((lastword.startsWith("こと") || lastword.startsWith("ため"))
    		 && ++offset <= partsnum) {
      lastpart = linedata.getParts().get(partsnum - offset);
    }
    return lastpart;
  }
  /**
   * True when the last word piece of the last part ends in a close bracket after trailing commas
   * and periods are cut. Both lists must be non-empty.
   */
  private boolean isInsideKakko(KNPResult linedata) {
  	boolean result = false;
  	int partsnum = linedata.getParts().size();
  	KNPParts lastparts = linedata.getParts().get(partsnum - 1);
  	int wordnum = lastparts.getWordParts().size();
  	String nowword = lastparts.getWordParts().get(wordnum - 1);
  	nowword = cutLastCommaPeriod(nowword);
  	for (int i = 0; i < closeKakko_.length; i++) {
  	  if (nowword.endsWith(closeKakko_[i])) {
  	  	result = true;
  	  	break;
  	  }
  	}
  	return result;
  }
  
  /**
   * Only a predicate ending in a comma (，or 、) can be followed by another clause. Starting after
   * target, this finds a ガ-case part, or a predicate whose analysis gives a ガ argument, before the
   * first predicate is reached. Target is matched by identity, not by equals.
   */
  private boolean hasNextBlockSubject(KNPParts target, KNPResult linedata) {
  	String predstr = target.getWord();
  	if (!predstr.endsWith("，") && !predstr.endsWith("、")) {
  		return false;
  	}
  	Iterator<KNPParts> piter = linedata.getParts().iterator();
  	while (piter.hasNext()) {
  		KNPParts nowpart = piter.next();
  		if (nowpart == target) {
  			break;
  		}
  	}
  	if (!piter.hasNext()) {
  		return false;
  	}
  	while (piter.hasNext()) {
  		KNPParts nowpart = piter.next();
  		String type = nowpart.getType();
  		if (type != null && type.equals("ガ格")) {
  			return true;
  		}
  		if (nowpart.isPredicate()) {
  			ArrayList<String> gapart = getGaPart(nowpart.getParseDetail());
  			if (gapart.size() > 0) {
  				return true;
  			}
  			break;
  		}
  	}
  	return false;
  }
  
  /**
   * Builds the predicate text for messages: the base word plus any verbal or predicate suffixes
   * that follow it. An empty string means no usable predicate. When the base word covers more than
   * one piece the type checks are skipped. A single noun piece is rejected unless isTaigen is set,
   * and with isTaigen only a サ変名詞 is kept.
   */
  private String getPredicateForMessage(KNPParts parts, boolean isTaigen) {
  	StringBuilder builder = new StringBuilder();
  	int basest = parts.getBaseWordIndex();
  	int baseend = parts.getBaseWordLastIndex(basest);
  	if ((baseend - basest) > 1) {
  	} else {
  		String predtype = parts.getWordPartTypes().get(basest);
    	if (predtype.contains("名詞") && !isTaigen) {
      	return builder.toString();
      }
    	if (isTaigen) {
    		predtype = parts.getWordPartDetailTypes().get(basest);
    		if (!predtype.equals("サ変名詞")) {
    			return builder.toString();
    		}
    	}
  	}
  	String msgword = "";
  	for (int bi = basest; bi < baseend; bi++) {
  	  builder.append(parts.getWordParts().get(bi));
  	}
  	for (int i = baseend; i < parts.getWordParts().size(); i++) {
      String dtype = parts.getWordPartDetailTypes().get(i);
      if (dtype.equals("動詞性接尾辞") || dtype.contains("述語接尾辞")) {
      	builder.append(parts.getWordParts().get(i));
      } else {
      	break;
      }
    }
  	return builder.toString();
  }
  
  /**
   * Repeats until the length stops changing, so mixed tails such as "。、" are removed completely.
   * An empty input stays empty.
   */
  private String cutLastCommaPeriod(String baseword) {
  	int initlen = baseword.length();
  	while (true) {
      if (baseword.endsWith("，")) {
      	baseword = baseword.substring(0, baseword.length() - 1);
      }
      if (baseword.endsWith("、")) {
      	baseword = baseword.substring(0, baseword.length() - 1);
      }
      if (baseword.endsWith("．")) {
      	baseword = baseword.substring(0, baseword.length() - 1);
      }
      if (baseword.endsWith("。")) {
      	baseword = baseword.substring(0, baseword.length() - 1);
      }
      if (baseword.length() == initlen) {
      	break;
      }
      initlen = baseword.length();
  	}
  	return baseword;
  }

  /**
   * Substring match: true if any ガ argument from the analysis occurs anywhere inside subject.
   */
  private boolean containGaPart(String parseDetail, String subject) {
  	ArrayList<String> gaParts = getGaPart(parseDetail);
  	Iterator<String> giter = gaParts.iterator();
  	while (giter.hasNext()) {
  		String nowga = giter.next();
  		if (subject.contains(nowga)) {
  			return true;
  		}
  	}
  	return false;
  }
  /**
   * Collects distinct ガ-case argument words from the "述語項構造" and "格解析結果" tags. Entries inside the
   * tag are separated by ';' and fields by '/'; field 0 is the case and field 2 is the word, and
   * "-" means no filler. The check pos > 0 skips a keyword found at index 0. A tag with no closing
   * '>' makes substring throw.
   */
  private ArrayList<String> getGaPart(String parseDetail) {
  	ArrayList<String> result = new ArrayList<String>();
  	if (parseDetail == null) {
  		return result;
  	}
  	String[] keyword = {"述語項構造", "格解析結果"};
  	for (int ki = 0; ki < keyword.length; ki++) {
	    int pos = parseDetail.indexOf(keyword[ki]);
	    if (pos > 0) {
	    	int endpos = parseDetail.indexOf(">", pos);
	    	String relpart = parseDetail.substring(pos, endpos);
	      String[] parts = relpart.split(":");
	      // Fields after index 3 are appended back to parts[3] because the argument list can
	      // itself contain ':'.
	      if (parts.length >= 4) {
		      for (int i = 4; i < parts.length; i++) {
		    	  parts[3] += ":" + parts[i];
		    	}
	      }
	      if (parts.length >= 4) {
	    	  String[] kakuparts = parts[3].split(";");
	    	  StringBuilder builder = new StringBuilder();
			  for (int i = 0; i < kakuparts.length; i++) {
				  String[] itemparts = kakuparts[i].split("/");
				  int j = 0;
				  // rejoin items that were split at a ';' inside the word itself
				  while (itemparts.length <= 3) {
					  j++;
					  if (i + j >= kakuparts.length) {
						  break;
					  }
					  kakuparts[i] += ";" + kakuparts[i + j];
					  itemparts = kakuparts[i].split("/");
				  }
				  // Skips the entries that were merged into kakuparts[i], so they are not parsed a
				  // second time.
				  i += j;
				  if (itemparts.length >= 3) {
					  // The expected field count is 6 for 格解析結果 and 4 for 述語項構造. Any extra fields
					  // are folded back into the word.
					  if (ki == 1 && itemparts.length > 6) {
						  itemparts = checkKakuItemParts(itemparts, 6);
					  } else if (ki == 0 && itemparts.length > 4) {
						itemparts = checkKakuItemParts(itemparts, 4);
					  }
					  if (itemparts[0].equals("ガ") && itemparts[2].length() > 0 && !itemparts[2].equals("-") && 
							  !result.contains(itemparts[2])) {
						  result.add(itemparts[2]);
					  }
				  }
			  }
	      }
	    }
  	}
  	return result;
  }
  
  /**
   * True if any "<格関係" tag names the ガ case with a non-empty word, for example "格関係0:ガ:犬".
   */
  private boolean hasGakakuInfo(String parsedata) {
  	String[] parts = parsedata.split("<");
  	for (int i = 0; i < parts.length; i++) {
  		if (parts[i].startsWith("格関係")) {
  			String[] items = parts[i].split(":");
  			if (items.length >= 3 && items[1].equals("ガ") && items[2].length() > 0) {
	        return true;
	      }
	    }
	  }
	  return false;
  }
  
  /**
   * For the CaboCha tool, a 動詞 piece marks the part as a predicate, and a later 非自立動詞 or 助詞 piece
   * clears the mark. For other tools, a part that holds a case analysis result also counts as a
   * predicate.
   */
  public boolean lookLikePredicate(KNPParts target, int tooltype) {
  	boolean result = false;
  	if (tooltype == TOOL_TYPE_CABOCHA) {
  		Iterator<String> wtypeiter = target.getWordPartTypes().iterator();
  		while (wtypeiter.hasNext()) {
  			String nowtype = wtypeiter.next();
  			if (nowtype.contains("動詞")) {
  				result = true;
  			} else if (nowtype.contains("非自立動詞") && result) {
  				result = false;
  			} else if (nowtype.contains("助詞") && result) {
  				result = false;
  			}
  		}
  	} else {
      result = target.isPredicate();
  	  if (!result) {
  		  String detailinfo = target.getParseDetail();
  		  if (detailinfo != null && detailinfo.contains("<格解析結果:")) {
  			  result = true;
  		  }
  	  }
  	}
  	return result;
  }
  
  public boolean lookLikePredicateCabocha(String basetype, String subtype, String subtype2) {
  	boolean result = false;
  	if (basetype.contains("動詞")) {
  		if (subtype2.equals("基本形")) {
  			result = true;
  		}
  	}
  	return result;
  }
  
  public boolean hasVerb(KNPParts target) {
		Iterator<String> wtypeiter = target.getWordPartTypes().iterator();
		while (wtypeiter.hasNext()) {
			String nowtype = wtypeiter.next();
			if (nowtype.contains("動詞")) {
				return true;
			}
		}
  	return false;
  }

  
  private void checkPredicateArgument(KNPResult linedata, KNPParts predpart, KNPParts subjectpart) {
  	
  }
  
  /**
   * For each part containing 場合, とき or 時 (but not 時 as the start of 時間), this builds the condition
   * text from the words before the keyword and from earlier parts that attach inside it. It
   * records a SituationData under that text. Only the first entry for a given text is stored; each
   * later one is checked against the stored list and is not added.
   */
  private void parseConditionParts(KNPResult linedata) {
  	String[] findkeyword = {"場合", "とき", "時"};
  	Iterator<KNPParts> piter = linedata.getParts().iterator();
    int count = 0;
    while (piter.hasNext()) {
    	KNPParts nowpart = piter.next();
    	int myIndex = nowpart.getMyIndex();
    	int kakariIndex = nowpart.getKakariIndex();
    	boolean findkey = false;
    	StringBuilder builder = new StringBuilder();
    	Iterator<String> witer = nowpart.getWordParts().iterator();
    	String jointword = "";
    	while (witer.hasNext()) {
    		String nowword = witer.next();
      	for (int i = 0; i < findkeyword.length; i++) {
      		if (nowword.contains(findkeyword[i])) {
      			if (findkeyword[i].equals("時")) {
      				int findpos = nowword.indexOf(findkeyword[i]);
      				int findpos2 = nowword.indexOf("時間");
      				// Only the first 時 is looked at, so a word where 時間 comes first is skipped
      				// even if a lone 時 appears later in it.
      				if (findpos == findpos2) {
      					continue;
      				}
      			}
      			findkey = true;
      			jointword = findkeyword[i];
      			break;
      		}
        }
      	if (findkey) {
      		break;
      	}
        builder.append(nowword);
    	}
    	// kakariIndex > 0 also rules out a head of -1, and a head of 0, which cannot follow a
    	// later part.
    	if (findkey && kakariIndex > 0) {
    		for (int i = myIndex - 1; i >= 0; i--) {
    			KNPParts prevpart = linedata.getParts().get(i);
    			int prevKIndex = prevpart.getKakariIndex();
    			// Stops at the first earlier part whose head lies beyond this part, because that
    			// part does not belong inside the condition phrase.
    			if (prevKIndex > myIndex) {
    				break;
    			}
    			builder.insert(0, prevpart.getWord());
    		}
    		KNPParts relpart = linedata.getParts().get(kakariIndex);
    		if (relpart.isPredicate()) {
    		  int pIndex = relpart.getMyIndex();
    		  String baseword = relpart.getBaseWord();
    		  int basest = relpart.getBaseWordIndex();
    		  int baseend = relpart.getBaseWordLastIndex(basest);
      	  String baseword2 = "";
      	  for (int bi = basest; bi < baseend; bi++) {
   	  		  baseword2 += relpart.getWordParts().get(bi);
          }
      		String detailInfo = relpart.getParseDetail();
      		String[] mokuteki = getMokutekigo(detailInfo, pIndex, linedata);
      		String conditionword = builder.toString();
      		SituationData newdata =
      				new SituationData(conditionword);
      		newdata.woPartWord_ = mokuteki[0];
      		newdata.niPartWord_ = mokuteki[1];
      		newdata.predicate_ = baseword;
      		newdata.msgpredicate_ = baseword2;
      		newdata.lineNo_ = makeOriginalLocation(lineCounter_);
      		newdata.jointWord_ = jointword;
      		if (detailInfo != null && detailInfo.contains("<否定表現>")) {
      			newdata.isDeny_ = true;
      		}
      		ArrayList<SituationData> entryinfo = sameSituations_.get(conditionword);
      		if (entryinfo == null) {
      			entryinfo = new ArrayList<SituationData>();
      			sameSituations_.put(conditionword, entryinfo);
      			entryinfo.add(newdata);
      		} else {
      			checkContradiction(entryinfo, newdata);
      		}
    		}
    	}
    	count++;
    }
  }
  
  /**
   * Returns {ヲ-side object, ニ-side object}, searching the predicate's own analysis and then those
   * of its parallel parts, and keeping the first non-empty value found for each slot. In passive
   * or potential forms the ガ and ニツク arguments count as objects.
   */
  private String[] getMokutekigo(String basedetailinfo, int keyindex, KNPResult linedata) {
  	String[] result = new String[2];
  	result[0] = "";
  	result[1] = "";
  	if (basedetailinfo == null) {
  		return result;
  	}
    boolean isPassive = false;
    if (basedetailinfo.contains("<態:受動") || basedetailinfo.contains("<提題受:") || 
  		  basedetailinfo.contains("<可能表現>")) {
    	  isPassive = true;
    }
    ArrayList<KNPParts> paraParts = getParallelPart(keyindex, linedata);
    ArrayList<String> detailinfos = new ArrayList<String>();
    detailinfos.add(basedetailinfo);
    Iterator<KNPParts> ppiter = paraParts.iterator();
    while (ppiter.hasNext()) {
    	String nowdetailinfo = ppiter.next().getParseDetail();
    	if (nowdetailinfo != null) {
    		detailinfos.add(nowdetailinfo);
    	}
    }
    Iterator<String> diiter = detailinfos.iterator();
  	while (diiter.hasNext()) {
  		String detailinfo = diiter.next();
  		String[] keyword = {"述語項構造", "格解析結果"};
  		for (int ki = 0; ki < keyword.length; ki++) {
  	    int pos = detailinfo.indexOf(keyword[ki]);
  	    if (pos > 0) {
  	    	int endpos = detailinfo.indexOf(">", pos);
  	    	String relpart = detailinfo.substring(pos, endpos);
  	      String[] parts = relpart.split(":");
  	      if (parts.length >= 4) {
  		      for (int i = 4; i < parts.length; i++) {
  		    	  parts[3] += ":" + parts[i];
  		    	}
  	      }
  	      if (parts.length >= 4) {
  	    	  String[] kakuparts = parts[3].split(";");
  	    	  StringBuilder builder = new StringBuilder();
  			  for (int i = 0; i < kakuparts.length; i++) {
  				  String[] itemparts = kakuparts[i].split("/");
  				  int j = 0;
  				  while (itemparts.length <= 3) {
  					  j++;
  					  if (i + j >= kakuparts.length) {
  						  break;
  					  }
  					  kakuparts[i] += ";" + kakuparts[i + j];
  					  itemparts = kakuparts[i].split("/");
  				  }
  				  i += j;
  				  if (itemparts.length >= 3) {
  					  if (ki == 1 && itemparts.length > 6) {
  						  itemparts = checkKakuItemParts(itemparts, 6);
  					  } else if (ki == 0 && itemparts.length > 4) {
  						itemparts = checkKakuItemParts(itemparts, 4);
  					  }
  					  // a leading "0" marks the index as a coreference id for getBlockWord
  					  if (ki == 0) {
  						  itemparts[3] = "0" + itemparts[3];
  					  }
  							  
  					  if (result[0].length() == 0) {
    					  if (isPassive && itemparts[0].equals("ガ") && itemparts[2].length() > 0 && 
    				  			!itemparts[2].equals("-")) {
    				  	  result[0] = getBlockWord(itemparts[3], itemparts[2], linedata);
    				  	}
    					  if (itemparts[0].equals("ヲ") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[0] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
      					  if (isPassive && itemparts[0].equals("ニツク") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[0] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
  					  }
  					  if (result[1].length() == 0) {
    					  if (itemparts[0].equals("ニ") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[1] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
    					  if (itemparts[0].equals("ニタイスル") && itemparts[2].length() > 0 && 
    					  		!itemparts[2].equals("-")) {
    					  	result[1] = getBlockWord(itemparts[3], itemparts[2], linedata);
    					  }
  					  }
  				  }
  			  }
  	      }
  	    }
  	  }
  	}
  	return result;
  }
  
  /**
   * Example: with size 4 and fields [ヲ,x,a,b,3], the result is [ヲ,x,"a/b",3], so the last field
   * stays the index.
   */
  private String[] checkKakuItemParts(String[] basedata, int size) {
	  if (basedata.length <= size) {
		  return basedata;
	  }

	  // join the surplus items, split at '/' inside the word, back into the word field
	  String[] result= new String[size];
	  result[0] = basedata[0];
	  result[1] = basedata[1];
	  result[2] = basedata[2];
	  int diff = basedata.length - size;
	  for (int i = 0; i < diff; i++) {
		  result[2] += "/" + basedata[3 + i];
	  }
	  for (int i = 3; i < size; i++) {
		  result[i] = basedata[i + diff];
	  }
	  return result;
  }
  
  /**
   * Builds the full phrase for an argument. indexstr is a base-word index, or, when it has a
   * leading "0", an EID coreference id. If the index cannot be parsed, lastword is returned
   * unchanged. The phrase includes earlier parts that attach inside it, and is extended on either
   * side until the brackets balance.
   */
  private String getBlockWord(String indexstr, String lastword, KNPResult linedata) {
	  boolean corefmode = false;
	  if (indexstr.length() > 1 && indexstr.startsWith("0")) {
		  corefmode = true;
		  indexstr = indexstr.substring(1, indexstr.length());
	  }
	  int index = -1;
	  try {
		  index = Integer.parseInt(indexstr);
	  } catch (Exception de) {}
	  int lastwordidx = -1;
	  if (index < 0) {
		  return lastword;
	  }
	  int wcnd = 0;
	  int partsnum = linedata.getParts().size();
	  StringBuilder builder = new StringBuilder();
	  for (int i = 0; i < partsnum; i++) {
		  KNPParts nowparts = linedata.getParts().get(i);
		  boolean findkeyword = false;
		  if (corefmode) {
			  String keyid = "<EID:" + index + ">";
			  for (int j = 0; j < nowparts.getBaseWordNum(); j++) {
				  String nowcorefid = nowparts.getCoreferIds().get(j);
				  if (nowcorefid.contains(keyid)) {
					  findkeyword = true;
					  break;
				  }
			  }
		  } else {
			  // wcnd counts the base words in the parts before this one, so the part whose range
			  // covers index is selected. Example: sizes 2 and 3 with index 3 select the second
			  // part.
			  if ((wcnd + nowparts.getBaseWordNum()) > index) {
				  findkeyword = true;
			  }
		  }
		  if (findkeyword) {
			  for (int j = 0; j < nowparts.getWordParts().size(); j++) {
				  String nowword = nowparts.getWordParts().get(j);
				  builder.append(nowword);
				  if (builder.toString().endsWith(lastword)) {
					  lastwordidx = j;
					  break;
				  }
			  }
			  int myIndex = nowparts.getMyIndex();
			  int headpartsidx = -1;
			  for (int j = i - 1; j >= 0; j--) {
				  KNPParts prevpart = linedata.getParts().get(j);
				  int kakariIndex = prevpart.getKakariIndex();
				  if (kakariIndex > myIndex) {
					  headpartsidx = j;
					  break;
				  }
				  builder.insert(0, prevpart.getWord());
			  }
			  // extend the word until its brackets are balanced
			  String tmpstr = builder.toString();
			  int opennum = withOpenKakko(tmpstr);
			  int closenum = withCloseKakko(tmpstr);
			  if (opennum < closenum) {
				  // If headpartsidx is -1, this loop does not run and the phrase stays unbalanced.
				  for (int j = headpartsidx; j >= 0; j--) {
					  KNPParts prevpart = linedata.getParts().get(j);
					  String nowword = prevpart.getWord();
					  builder.insert(0, nowword);
					  int tmpopennum = withOpenKakko(nowword);
					  int tmpclosenum = withCloseKakko(nowword);
					  if ((opennum + tmpopennum) == (closenum + tmpclosenum)) {
						  break;
					  }
				  }
			  } else if (opennum > closenum) {
				  for (int j = lastwordidx + 1; j < nowparts.getWordParts().size(); j++) {
					  String nowword = nowparts.getWordParts().get(j);
					  builder.append(nowword);
					  int tmpopennum = withOpenKakko(nowword);
					  int tmpclosenum = withCloseKakko(nowword);
					  if ((opennum + tmpopennum) == (closenum + tmpclosenum)) {
						  break;
					  }
				  }
			  }
			  break;
		  }
		  wcnd += nowparts.getBaseWordNum();
	  }
	  return builder.toString();
  }
  
  /**
   * True if the NFKC-normalized sentence contains any character other than a letter, a decimal
   * digit or whitespace. Punctuation counts, so "abc." returns true.
   */
  private boolean isJapaneseSentence(KNPResult linedata) {
  	boolean result = false;
  	String allstr = Normalizer.normalize(linedata.getFullSentence(), 
  			Normalizer.Form.NFKC);
  	int len = allstr.length();
  	for (int i = 0; i < len; i++) {
  		int cp = allstr.codePointAt(i);
  		int type = Character.getType(cp);
  		if (type == Character.UPPERCASE_LETTER || 
  				type == Character.LOWERCASE_LETTER || 
  				type == Character.DECIMAL_DIGIT_NUMBER ||
  				Character.isWhitespace(cp)) {
  		} else {
  			result = true;
  			break;
  		}
  	}
  	return result;
  }
  
  public KNPResult makeKNPResultObject() {
  	KNPResult result = new KNPResult();
  	return result;
  }
}
