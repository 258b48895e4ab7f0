/*
 * Converts Japanese specification text into a formal notation by matching phrases against a
 * formal-expression dictionary, producing three parallel renderings: formal strings only, formal
 * strings followed by the original text in {{ }}, and original text followed by the formal string
 * in {{ }}. reset() loads the selected dictionaries and precomputes spelling variants of every
 * dictionary entry from a flick-word dictionary. convert(File, ...) reads a file line by line and
 * convertOneSentence handles one string; both feed the private convert(String, KNPResult), which
 * marks conditional sentences and then picks a morpheme-based matcher or a character-based greedy
 * matcher. Every matcher writes into per-line StringBuilders and target lists held in fields, so
 * those must be set up before the private convert runs, and one conversion must finish before
 * another starts on the same instance.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary.FormalProperty;
import jp.co.normedex.cardionspecchecker.model.FormalSentence;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker.KNPResult;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class FormalSentenceMaker {
    
    /**
     * Shared instance handed out by getInstance(); the constructor is public as well, so other
     * instances can also exist.
     */
    private static FormalSentenceMaker object_ = null;
    /**
     * Markers placed around the secondary text in the two combined renderings, for example "AB {{
     * X }} " in the original-first form.
     */
    private static final String LEFT_BLINK = " {{ ";
    private static final String RIGHT_BLINK = " }} ";
    
    /**
     * Results of checkAndOrMode(): unknown means the word is copied as is, and the other two mean
     * it is replaced by " and " or " or ".
     */
    private static final int WORD_TYPE_UNKNOWN = 0;
    private static final int WORD_TYPE_AND = 1;
    private static final int WORD_TYPE_OR = 2;
    
    /**
     * Creates the instance on the first call and returns that same object afterwards, with no
     * synchronization.
     */
    public static FormalSentenceMaker getInstance() {
        if( object_ == null){
            object_ = new FormalSentenceMaker();
        }
        
        return object_;
    }
    
    /**
     * Particles and conjunctions that checkAndOrMode() treats as "and" or "or" when they follow a
     * noun; the lists are filled in the constructor and only read afterwards.
     */
    ArrayList<String> andKeyList_;
    ArrayList<String> orKeyList_;
    
    /**
     * Stored and returned by setMode()/getMode(); none of the conversion methods here read it.
     */
    private int mode_ = 1;
    
    public FormalSentenceMaker() {
        andKeyList_ = new ArrayList<String>();
        andKeyList_.add("と");
        andKeyList_.add("や");
        andKeyList_.add("かつ");
        andKeyList_.add("および");
        
        orKeyList_ = new ArrayList<String>();
        orKeyList_.add("か");
        orKeyList_.add("または");
        orKeyList_.add("あるいは");
        
        tooltipColor_ = Color.blue;
    }

    public void setMode(int mode) {
        mode_ = mode;
    }

    public int getMode() {
        return mode_;
    }
    
    /**
     * Drops the text builders but leaves the target lists and dictionaries in place; convert() and
     * convertOneSentence() create fresh builders themselves.
     */
    public void clear() {
        formalOnlyBuilder_ = null;
        formalAddBuilder_ = null;
        originalAddBuilder_ = null;
        
        formalOnlyLineBuilder_ = null;
        formalAddLineBuilder_ = null;
        originalAddLineBuilder_ = null;;
    }
    
    /**
     * Set by the private convert() to "V_" or "S_" ("S_" for sentences ending in a condition word)
     * and changed by convertWithParseResult() according to the previous part of speech; it is read
     * there to decide whether a trailing condition word ends the line.
     */
    private String prefix_;
    
    /**
     * Keywords of the flick-word dictionary in its own order; reset() reads them to build the
     * variant groups.
     */
    ArrayList<String> flickKeywords_;
    /**
     * Groups of interchangeable spellings: each key maps to the variant spellings that may replace
     * it. reset() merges overlapping groups so that a word belongs to a single group wherever
     * possible.
     */
    HashMap<String, ArrayList<String>> flickWordMap_ = new HashMap<String, ArrayList<String>>();
    FormalInfoDictionary formalDictionary_;
    /**
     * For each formal-dictionary entry, every string produced from it by swapping one group key
     * for one variant, or one variant back to its key.
     */
    HashMap<String, ArrayList<String>> flickedSentenceMap_ = new HashMap<String, ArrayList<String>>();
    /**
     * Maps every dictionary entry to itself and every generated variant to the entry it came from,
     * so getFormal() can find the formal string for a variant spelling.
     */
    HashMap<String, String> reverseFlickedMap_ = new HashMap<String, String>();
    
    /**
     * Rebuilds the variant data from the dictionaries currently selected in
     * DocCheckerServerManager; it must run before any matching because findSentence(),
     * searchChangeRuleKey() and getFormal() read the maps it fills.
     */
    private void reset() {
        formalDictionary_ = DocCheckerServerManager.getSelectedFormalDictionary();
        
        DocCheckerMappedDictionary flickWordDictionary = DocCheckerServerManager.getSelectedFlickWordDictionary();
        flickKeywords_ = flickWordDictionary.getWords();
        flickWordMap_.clear();
        
        Iterator<String> keyiter = flickKeywords_.iterator();
        while(keyiter.hasNext()) {
            String nowkey = keyiter.next();
            
            String nowval = flickWordDictionary.getValue(nowkey);
            // A flick value is a comma-separated list of variant spellings for the keyword.
            String[] valparts = nowval.split(",");
            
            //他のキーワードに含まれていればそちらの値リストに加える
            String existkey = getFlickKeyword(nowkey);
            
            // If the keyword already appears as a key or a variant of an existing group, its
            // variants join that group instead of starting a new one. Example: after "A" = "B,C"
            // gives A:[B,C], a later "C" = "D" extends the group to A:[B,C,D].
            ArrayList<String> vallist = null;
            if ( existkey != null ) {
                vallist = flickWordMap_.get(existkey);
            } else {
                vallist = new ArrayList<String>();
                flickWordMap_.put(nowkey, vallist);
            }
            
            // Marks variants that are newly added and are themselves group keys, so their groups
            // can be folded into this one in the second pass.
            boolean[] flg = new boolean[valparts.length];
            for ( int i = 0; i < valparts.length; i++ ) {
                if (! vallist.contains(valparts[i])) {
                    vallist.add(valparts[i]);
                    
                    if ( flickWordMap_.containsKey(valparts[i])) {
                        flg[i] = true;
                    } else {
                        flg[i] = false;
                    }
                } else {
                    flg[i] = false;
                }
            }
            
            //valparts[]がキーワードだったらまとめてしまう
            for ( int i = 0; i < valparts.length; i++ ) {
                // Example: with A:[B,C] present, a keyword "E" = "A" first gives E:[A], then
                // absorbs A's list to become E:[A,B,C], and the group under A is removed. The
                // merge uses addAll, so an absorbed list may bring in words the group already
                // holds.
                if (flg[i]) {
                    ArrayList<String> othervallist = flickWordMap_.get(valparts[i]);
                    if ( othervallist != null && othervallist != vallist ) {
                        vallist.addAll(othervallist);
                        flickWordMap_.remove(valparts[i]);
                    }
                }
            }
        }
        
        // Second phase: precompute the variant spellings of each formal-dictionary entry from the
        // groups built above.
        flickedSentenceMap_.clear();
        keyiter = formalDictionary_.getWords().iterator();
        while(keyiter.hasNext()) {
            String nowbasestr = keyiter.next();
            
            // Each entry maps to itself so that getFormal() also resolves exact matches, not just
            // variants.
            reverseFlickedMap_.put(nowbasestr, nowbasestr);
            
            // Entries without any variant get no entry in flickedSentenceMap_, and findSentence()
            // then tries only the exact word.
            ArrayList<String> result = makeFlickedSentence(nowbasestr);
            if ( result.size() > 0 ) {
                flickedSentenceMap_.put(nowbasestr, result);
                Iterator<String> riter = result.iterator();
                while ( riter.hasNext() ) {
                    reverseFlickedMap_.put(riter.next(), nowbasestr);
                }
            }
        }
    }
    
    /**
     * Returns the word itself if it is a group key, otherwise the key of the first group whose
     * variant list contains it, or null if it belongs to no group.
     */
    private String getFlickKeyword(String targetword) {
        if ( flickWordMap_.containsKey(targetword) ) {
            return targetword;
        }
        
        Iterator<String> keyiter = flickWordMap_.keySet().iterator();
        while ( keyiter.hasNext() ) {
            String nowkey = keyiter.next();
            
            ArrayList<String> nowval = flickWordMap_.get(nowkey);
            if ( nowval.contains(targetword) ) return nowkey;
        }
        
        return null;
    }
    
    /**
     * Each result differs from basestr in a single group only; combinations across several groups
     * are not generated. Example: group A:[B,C] turns "xAy" into "xBy" and "xCy", and turns "xBy"
     * into "xAy" only, since "xBy" does not contain C.
     */
    private ArrayList<String> makeFlickedSentence(String basestr) {
        ArrayList<String> result = new ArrayList<String>();
        
        //flickKeywords_を一つずつ組み合わせて文字列を作る
        Iterator<String> keyiter = flickWordMap_.keySet().iterator();
        while( keyiter.hasNext()) {
            String nowword = keyiter.next();
            
            // Found once per group: if the key itself occurs, every variant replaces all
            // occurrences of the key; only when the key is absent is each variant swapped back to
            // the key.
            int pos = basestr.indexOf(nowword);
            
            ArrayList<String> flickwords = flickWordMap_.get(nowword);
            Iterator<String> fiter = flickwords.iterator();
            while ( fiter.hasNext() ) {
                String flickword = fiter.next();
                
                int fpos = basestr.indexOf(flickword);
                if (pos >= 0) {
                    String otherstr = basestr.replace(nowword, flickword);
                    result.add(otherstr);
                } else if ( fpos >= 0 ) {
                    String otherstr = basestr.replace(flickword, nowword);
                    result.add(otherstr);
                }
            }
        }
        
        return result;
    }
    
    /**
     * 1-based line number stored in each target; empty lines are counted too, so it matches the
     * line numbering of the source file.
     */
    int currentLineNo_;
    
    /**
     * Whole-text renderings built by convert(File, ...): formal strings only, formal strings with
     * the original in {{ }}, and original text with the formal string in {{ }}.
     */
    StringBuilder formalOnlyBuilder_;
    StringBuilder formalAddBuilder_;
    StringBuilder originalAddBuilder_;
    
    /**
     * Renderings of the current line; the matchers append here, and the target offsets they record
     * are character positions within these builders.
     */
    StringBuilder formalOnlyLineBuilder_;
    StringBuilder formalAddLineBuilder_;
    StringBuilder originalAddLineBuilder_;
    
    /**
     * Highlight targets for each rendering: the inserted formal text, its line number and its
     * start offset in the line, collected across all lines of one conversion.
     */
    ArrayList<CheckTargetInfo> formalOnlyTargets_;
    ArrayList<CheckTargetInfo> formalAddTargets_;
    ArrayList<CheckTargetInfo> originalAddTargets_;
    
    Color tooltipColor_;
    
    /**
     * Reads basefile line by line and pairs each line with the next element of parseResult in
     * order, so parseResult is expected to hold one entry per line, empty lines included. Any
     * exception ends processing silently, and the returned FormalSentence then holds whatever was
     * set on it before the failure.
     */
    public FormalSentence convert(File basefile, ArrayList<KNPResult> parseResult, FormalInfoDictionary dict) {
        reset();
        // Overrides the selected formal dictionary loaded by reset() with the caller's dictionary,
        // while the variant maps built in reset() stay as they were.
        formalDictionary_ = dict;
        
        FormalSentence result = new FormalSentence();
        
        //原文に対して辞書から変換パターンを検索する
        try {
            //parseResultを左からgetして処理する
            currentLineNo_ = 1;
            
            formalOnlyBuilder_ = new StringBuilder();
            formalAddBuilder_ = new StringBuilder();
            originalAddBuilder_ = new StringBuilder();
            
            formalOnlyTargets_ = new ArrayList<CheckTargetInfo>();
            formalAddTargets_ = new ArrayList<CheckTargetInfo>();
            originalAddTargets_ = new ArrayList<CheckTargetInfo>();
            
            String linesep = System.getProperty("line.separator");

            String useencode = Global.getFileEncode();
            // Files analyzed with MeCab are read as UTF-8; otherwise the application's configured
            // encoding is used.
            if ( DocCheckerServerManager.getSelectAnalyzer() == DocCheckerServerManager.ANALYZER_MECAB ) {
                useencode = "UTF-8";
            }

            InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(basefile), useencode);
            BufferedReader br = new BufferedReader(isreader);

            String linedata = null;
            Iterator<KNPResult> piter = parseResult.iterator();
            while ((linedata = br.readLine()) != null) {
                KNPResult nowparseRes = null;
                // The parse result is taken before the empty-line check, so an empty line also
                // consumes one entry and the pairing stays aligned; lines beyond the end of
                // parseResult get null and fall back to character matching.
                if (piter.hasNext()) {
                    nowparseRes = piter.next();
                }
                
                // Empty lines are passed through as bare line separators, so the three renderings
                // keep the same line count as the source.
                if(linedata.length() == 0){
                    formalOnlyBuilder_.append(linesep);
                    formalAddBuilder_.append(linesep);
                    originalAddBuilder_.append(linesep);
                    
                    currentLineNo_ ++;
                    continue;
                }
                
                // Fresh per-line builders are required because target offsets are measured from
                // the start of the line.
                formalOnlyLineBuilder_ = new StringBuilder();
                formalAddLineBuilder_ = new StringBuilder();
                originalAddLineBuilder_ = new StringBuilder();
                
                convert(linedata, nowparseRes);
                
                formalOnlyBuilder_.append(formalOnlyLineBuilder_.toString());
                formalOnlyBuilder_.append(linesep);
                formalAddBuilder_.append(formalAddLineBuilder_.toString());
                formalAddBuilder_.append(linesep);
                originalAddBuilder_.append(originalAddLineBuilder_.toString());
                originalAddBuilder_.append(linesep);
                
                currentLineNo_ ++;
            }
            
            // Sets the three renderings and their targets in one pass, after every line has been
            // processed.
            result.setSentence(formalOnlyBuilder_.toString(), formalAddBuilder_.toString(), originalAddBuilder_.toString());
            result.setFormalOnlyTargets(formalOnlyTargets_);
            result.setFormalAddOriginalTargets(formalAddTargets_);
            result.setOriginalAddFormalTargets(originalAddTargets_);

            br.close();            
        } catch (Exception e) {
        }
        
        //一文に対して複数のフォーマル形がマッチするのもありうる
        //これは許容する
        
        return result;
    }
    
    /**
     * Converts a single string with the dictionary selected in DocCheckerServerManager, without a
     * parse result, so matching is the character-based greedy path; the renderings are taken from
     * the line builders and carry no line separator. Exceptions are swallowed as in the file
     * version.
     */
    public FormalSentence convertOneSentence(String sentence) {
        reset();
        
        FormalSentence result = new FormalSentence();
        try {
            currentLineNo_ = 1;
            
            formalOnlyBuilder_ = new StringBuilder();
            formalAddBuilder_ = new StringBuilder();
            originalAddBuilder_ = new StringBuilder();
            
            formalOnlyLineBuilder_ = new StringBuilder();
            formalAddLineBuilder_ = new StringBuilder();
            originalAddLineBuilder_ = new StringBuilder();
            
            formalOnlyTargets_ = new ArrayList<CheckTargetInfo>();
            formalAddTargets_ = new ArrayList<CheckTargetInfo>();
            originalAddTargets_ = new ArrayList<CheckTargetInfo>();
            
            convert(sentence, null);
            
            result.setSentence(formalOnlyLineBuilder_.toString(), formalAddLineBuilder_.toString(), originalAddLineBuilder_.toString());
            result.setFormalOnlyTargets(formalOnlyTargets_);
            result.setFormalAddOriginalTargets(formalAddTargets_);
            result.setOriginalAddFormalTargets(originalAddTargets_);
            
        } catch (Exception e) {
        }
        
        return result;
    }
    
    /**
     * Converts one line into the per-line builders, which the caller must have created. The
     * returned value does not carry the converted text; callers read the builders instead.
     */
    private String convert(String targetstr, KNPResult chkresult) {
        // Without dictionary entries there is nothing to match, so the line is copied unchanged
        // into all three renderings.
        if (formalDictionary_ == null || formalDictionary_.getWords().size() == 0) {
            formalOnlyLineBuilder_.append(targetstr);
            formalAddLineBuilder_.append(targetstr);
            originalAddLineBuilder_.append(targetstr);
            
            return targetstr;
        }
        
        StringBuilder builder = new StringBuilder();
        prefix_ = "V_";
        // The trailing period is removed only for the ending check; targetstr keeps it unless a
        // condition word cuts it off.
        String tmpstr = cutPeriod(targetstr);
        
        // A sentence ending in a condition word is marked with "condition " and cut just before
        // that word, so "XとXとき。" keeps only "XとX". lastIndexOf finds the final occurrence, and
        // because tmpstr is a prefix of targetstr the same index applies to targetstr.
        if (tmpstr.endsWith("とき")) {
            formalOnlyLineBuilder_.append("condition ");
            formalAddLineBuilder_.append("condition ");
            originalAddLineBuilder_.append("condition ");
            
            int cutpos = tmpstr.lastIndexOf("とき");
            targetstr = targetstr.substring(0, cutpos);
            
            prefix_ = "S_";
        } else if (tmpstr.endsWith("時")) {
            formalOnlyLineBuilder_.append("condition ");
            formalAddLineBuilder_.append("condition ");
            originalAddLineBuilder_.append("condition ");

            int cutpos = tmpstr.lastIndexOf("時");
            targetstr = targetstr.substring(0, cutpos);
            
            prefix_ = "S_";
        } else if (tmpstr.endsWith("場合")) {
            formalOnlyLineBuilder_.append("condition ");
            formalAddLineBuilder_.append("condition ");
            originalAddLineBuilder_.append("condition ");

            int cutpos = tmpstr.lastIndexOf("場合");
            targetstr = targetstr.substring(0, cutpos);

            prefix_ = "S_";
        }

        // Uses the morpheme-based matcher only when the parse result has parts; a null or empty
        // result falls back to greedy character matching.
        if (chkresult != null && chkresult.parts_.size() != 0) {
            convertWithParseResult(targetstr, chkresult);
        } else {
            convertNoParseResult(targetstr);
        }
        
        return builder.toString();
    }
    
    /**
     * Greedy left-to-right matching: in each pass every dictionary entry is tried in order against
     * the remaining text, and a match consumes it, so later entries in the same pass test the text
     * after it. If a full pass matches nothing, one character is copied through. Example: entry
     * "AB" with formal "X" and input "ABc" gives "Xc", "X {{ AB }} c" and "AB {{ X }} c".
     */
    private void convertNoParseResult(String targetstr) {
        
        String tmpstr = new String(targetstr);
        while (tmpstr.length() > 0) {
            boolean doConvert = false;
            
            Iterator<String> fiter = formalDictionary_.getWords().iterator();
            while (fiter.hasNext()) {
                String nowkeyword = fiter.next();
                
                // Matches the entry itself or any precomputed variant spelling at the start of the
                // remaining text.
                String changeword = findSentence(tmpstr, nowkeyword);
                if ( changeword != null ) {
                    //doConvertの有無にかかわらず変換する
                    
                    FormalProperty formalProp = formalDictionary_.getValue(nowkeyword);
                
                    String formalStr = "";
                    // A missing FormalProperty leaves the formal string empty, but the matched
                    // text is still consumed and marked.
                    if ( formalProp != null ) formalStr = formalProp.getFormalString();
                    
                    // Each target records the offset where the formal string starts in its own
                    // rendering; for "AB {{ X }} " the original-first offset is 6, just after the
                    // left marker.
                    CheckTargetInfo info = new CheckTargetInfo(formalStr, currentLineNo_, formalOnlyLineBuilder_.length());
                    info.setColor(tooltipColor_);
                    formalOnlyTargets_.add(info);
                    formalOnlyLineBuilder_.append(formalStr);
                    
                    originalAddLineBuilder_.append(changeword);
                    originalAddLineBuilder_.append(LEFT_BLINK);
                    
                    info = new CheckTargetInfo(formalStr, currentLineNo_, originalAddLineBuilder_.length());
                    info.setColor(tooltipColor_);
                    originalAddTargets_.add(info);
                    
                    originalAddLineBuilder_.append(formalStr);
                    originalAddLineBuilder_.append(RIGHT_BLINK);
                    
                    info = new CheckTargetInfo(formalStr, currentLineNo_, formalAddLineBuilder_.length());
                    info.setColor(tooltipColor_);
                    formalAddTargets_.add(info);
                    formalAddLineBuilder_.append(formalStr);
                    
                    formalAddLineBuilder_.append(LEFT_BLINK);
                    formalAddLineBuilder_.append(changeword);
                    formalAddLineBuilder_.append(RIGHT_BLINK);
                    
                    // Consumes exactly the matched text, which may be a variant whose length
                    // differs from the entry's.
                    tmpstr = tmpstr.substring(changeword.length());
                    
                    doConvert = true;
                    // Goes on to the next dictionary entry against the shortened text instead of
                    // restarting from the first entry.
                    continue;
                }
            }
            
            // Falls back to copying one character so the loop always makes progress when nothing
            // matched.
            if (! doConvert) {
                formalOnlyLineBuilder_.append(tmpstr.substring(0,1));
                formalAddLineBuilder_.append(tmpstr.substring(0,1));
                originalAddLineBuilder_.append(tmpstr.substring(0,1));
                
                tmpstr = tmpstr.substring(1);
            }
        }
    }
    
    /**
     * Returns the text that actually matched: the keyword if basestr starts with it, otherwise the
     * first variant in list order that does, or null.
     */
    private String findSentence(String basestr, String keyword) {
        if (basestr.startsWith(keyword)) return keyword;
        
        ArrayList<String> flicks = flickedSentenceMap_.get(keyword);
        if (flicks == null) return null;
        
        Iterator<String> fiter = flicks.iterator();
        while (fiter.hasNext()) {
            String nowval = fiter.next();
            if ( basestr.startsWith(nowval) ) return nowval;
        }
        
        return null;
    }
    
    /**
     * Walks the morphemes of all phrases in order, building a pending match in reststr while the
     * concatenated morphemes still form the start of some dictionary entry or variant. When the
     * next morpheme breaks the prefix, the pending text is emitted through addFormalWord(), which
     * uses the formal string only if the text equals an entry or variant exactly. Other morphemes
     * are copied, except particles and conjunctions after nouns that become " and "/" or ".
     */
    private void convertWithParseResult(String targetstr, KNPResult parseresult) {
        // Pending morphemes that so far form the start of a dictionary key; empty when nothing is
        // pending.
        String reststr = "";
        
        Iterator<KNPParts> piter = parseresult.getParts().iterator();
        // True right after " and " or " or " was written, so that one following comma is skipped.
        boolean outputAndOr = false;
        
        String prevWord = "";
        String prevJoshi = "";
        String prevType = "";
        String prevFormal = "";
        
        // Keys and variants starting with the morpheme that opened the current pending match; the
        // extension check only tests these, so every candidate must begin with that first
        // morpheme.
        ArrayList<String> changeKeys = null;

        while(piter.hasNext()){
            KNPParts nowparts = piter.next();

            Iterator<String> witer = nowparts.getWordParts().iterator();
            Iterator<String> titer = nowparts.getWordPartTypes().iterator();
            Iterator<String> biter = nowparts.getWordPartBases().iterator();
            
            int wordnum = nowparts.getWordParts().size();
            int currentpos = 0;
            
            boolean continueMode = false;
            while(witer.hasNext()) {
                currentpos ++;
                
                String nowword = witer.next();
                String nowtype = titer.next();
                String nowbase = biter.next();
                
                //and, or を出力した直後の句読点は読み飛ばす
                if (nowword.equals(",") || nowword.equals("、") || nowword.equals("，")) {
                    // Only a comma directly after an emitted and/or is skipped; any other morpheme
                    // clears the flag below.
                    if (outputAndOr) {
                        outputAndOr = false;
                        continue;
                    }
                }
                outputAndOr = false;

                if(reststr.length() > 0) {
                    String tmpstr = reststr + nowword;
                    Iterator<String> ckiter = changeKeys.iterator();
                    boolean hasMatch = false;
                    while ( ckiter.hasNext() ) {
                        String nowkey = ckiter.next();
                        // A candidate still fits when it starts with the pending text plus this
                        // morpheme. Example: with entry "ABC", pending "A" and next morpheme "B"
                        // gives "AB", which keeps the match open.
                        if (nowkey.startsWith(tmpstr)) {
                            hasMatch = true;
                            break;
                        }
                    }
                    
                    if ( hasMatch ) {
                        reststr += nowword;
                        prevType = nowtype;
                        continue;
                    } else if ( isKakuJyoshi(nowword, nowtype) ) {
                        prevWord = prevWord + prevJoshi + reststr;
                        prevJoshi = nowword;
                        
                        if ( prevFormal.length() > 0 ) prevFormal += "_";
                        prevFormal += getFormal(reststr);
                        
                        prevType = nowtype;
                        reststr = "";
                        continue;
                    } else {
                        // The part of speech of the last pending morpheme sets prefix_: after a
                        // noun it becomes "V_", or empty when the current word is a noun こと, ばあい
                        // or とき, and after a verb or auxiliary verb it becomes "S_".
                        if (prevType.equals("名詞")) {
                            prefix_ = "V_";
                            if (isStateEndWord(nowbase, nowtype)) {
                                prefix_ = "";
                            }
                        } else if (prevType.equals("動詞") || prevType.equals("助動詞")) {
                            prefix_ = "S_";
                        }

                        // Emits the pending text, then clears all pending state so the current
                        // morpheme is examined afresh below as a possible start of a new match.
                        addFormalWord(prevWord, prevJoshi, prevFormal, reststr, nowtype);
                        
                        prevWord = "";
                        prevFormal = "";
                        prevJoshi = "";
                        reststr = "";
                    }
                }
                
                // A morpheme that starts some key or variant opens a pending match and is not
                // written until the match is resolved.
                changeKeys = searchChangeRuleKey(nowword);
                if (changeKeys.size() > 0) {
                    reststr = nowword;
                    prevType = nowtype;

                    continue;
                }
                
                // Emits any earlier word and particle still held before the current morpheme is
                // written.
                if ( prevWord.length() > 0 ) {
                    prefix_ = "";
                    addFormalWord(prevWord, prevJoshi, prevFormal, "", "");
                }

                // In a condition sentence, a こと, ばあい or とき among the last three morphemes of the
                // final phrase ends the line there, since "condition " was already written for it.
                // Example: with four morphemes, positions 2 to 4 qualify.
                if (prefix_.equals("S_") && (! piter.hasNext()) && currentpos + 2 >= wordnum) {
                    if (nowbase.equals("とき") || nowbase.equals("ばあい") || nowbase.equals("こと")) break;
                }
                
                // Particles and conjunctions after a noun that appear in the and/or lists are
                // replaced by the operator; everything else is copied as is.
                switch(checkAndOrMode(nowbase, nowtype, prevType)){
                case WORD_TYPE_AND:
                    formalOnlyLineBuilder_.append(" and ");
                    formalAddLineBuilder_.append(" and ");
                    originalAddLineBuilder_.append(" and ");
                    outputAndOr = true;
                    break;
                case WORD_TYPE_OR:
                    formalOnlyLineBuilder_.append(" or ");
                    formalAddLineBuilder_.append(" or ");
                    originalAddLineBuilder_.append(" or ");
                    outputAndOr = true;
                    break;
                default:
                    formalOnlyLineBuilder_.append(nowword);
                    formalAddLineBuilder_.append(nowword);
                    originalAddLineBuilder_.append(nowword);
                    outputAndOr = false;
                    break;
                }

                // prevType keeps the current part of speech for the and/or check and for the
                // prefix choice of the next pending match.
                prevWord = "";
                prevJoshi = "";
                prevFormal = "";
                prevType = nowtype;
            }
        }
        // Emits a match still pending at the end of the line, choosing the prefix from the last
        // pending morpheme's part of speech.
        if ( reststr.length() > 0 ) {
            if (prevType.equals("名詞")) {
                prefix_ = "V_";
            } else if (prevType.equals("動詞") || prevType.equals("助動詞")) {
                prefix_ = "S_";
            }

            addFormalWord(prevWord, prevJoshi, prevFormal, reststr, "");
        }
    }
    
    /**
     * True only for the nouns こと, ばあい and とき, which convertWithParseResult() treats as the end of
     * a statement after a noun.
     */
    private boolean isStateEndWord(String word, String type) {
        if (word.equals("こと") || word.equals("ばあい") || word.equals("とき")) {
            if (type.equals("名詞")) {
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isKakuJyoshi(String word, String type) {
        return false;
    }
    
    /**
     * Resolves a word or variant spelling back to its dictionary entry through reverseFlickedMap_
     * and returns that entry's formal string, or "" if the word is not an entry or variant or the
     * entry has no property.
     */
    private String getFormal(String keyword) {
        String rkeyword = reverseFlickedMap_.get(keyword);
        if ( rkeyword == null ) {
            return "";
        }
        
        FormalProperty nowprop = formalDictionary_.getValue(rkeyword);
        if ( nowprop == null ) {
            return "";
        }
        
        return nowprop.getFormalString();
    }
    
    /**
     * Writes one pending match into all three renderings. basestr is the matched text and
     * prevWord/prevJoshi/prevFormal an earlier word, its particle and its formal form, joined with
     * "_" in front of the new formal string. If basestr has no formal string, the text is copied,
     * with prevFormal still marked when present. Example with no earlier word, basestr "AB" and
     * formal "X": "X", "X {{ AB }} " and "AB {{ X }} ", with target offsets 0, 0 and 6.
     */
    private void addFormalWord(String prevWord, String prevJoshi, String prevFormal, String basestr, String nexttype) {
        String formalStr = getFormal(basestr);
        // No formal string: the pending text goes out as plain text, and only a non-empty
        // prevFormal is inserted and recorded as a target.
        if (formalStr == null || formalStr.length() == 0) {
            if (prevFormal != null && prevFormal.length() > 0) {
                CheckTargetInfo info = new CheckTargetInfo(prevFormal, currentLineNo_, formalOnlyLineBuilder_.length());
                info.setColor(tooltipColor_);
                info.setDataStr2(prevWord);
                formalOnlyTargets_.add(info);
                formalOnlyLineBuilder_.append(prevFormal);
            } else {
                formalOnlyLineBuilder_.append(prevWord);
            }
            formalOnlyLineBuilder_.append(prevJoshi);
            formalOnlyLineBuilder_.append(basestr);
            
            originalAddLineBuilder_.append(prevWord);
            
            if (prevFormal != null && prevFormal.length() > 0) {
                originalAddLineBuilder_.append(LEFT_BLINK);
                CheckTargetInfo info = new CheckTargetInfo(prevFormal, currentLineNo_, originalAddLineBuilder_.length());
                info.setColor(tooltipColor_);
                originalAddTargets_.add(info);
                originalAddLineBuilder_.append(prevFormal);
                originalAddLineBuilder_.append(RIGHT_BLINK);
            }
            originalAddLineBuilder_.append(prevJoshi);
            originalAddLineBuilder_.append(basestr);
            
            if (prevFormal != null && prevFormal.length() > 0) {
                CheckTargetInfo info = new CheckTargetInfo(prevFormal, currentLineNo_, formalAddLineBuilder_.length());
                info.setColor(tooltipColor_);
                formalAddTargets_.add(info);
                
                formalAddLineBuilder_.append(prevFormal);
                formalAddLineBuilder_.append(LEFT_BLINK);
                formalAddLineBuilder_.append(prevWord);
                formalAddLineBuilder_.append(RIGHT_BLINK);
            }
            
            formalAddLineBuilder_.append(prevJoshi);
            formalAddLineBuilder_.append(basestr);
            
            return;
        }
        
        // In the formal-only rendering, an earlier formal form replaces both the earlier word and
        // its particle; without one, both are copied as plain text.
        if (prevFormal.length() > 0) {
            CheckTargetInfo info = new CheckTargetInfo(prevFormal, currentLineNo_, formalOnlyLineBuilder_.length());
            info.setColor(tooltipColor_);
            info.setDataStr2(prevWord);
            formalOnlyTargets_.add(info);
            formalOnlyLineBuilder_.append(prevFormal);
        } else {
            formalOnlyLineBuilder_.append(prevWord);
            formalOnlyLineBuilder_.append(prevJoshi);
        }
        
        {
            // dataStr2 keeps the matched original text with the formal-only target, since that
            // rendering does not show it.
            CheckTargetInfo info = new CheckTargetInfo(formalStr, currentLineNo_, formalOnlyLineBuilder_.length());
            info.setColor(tooltipColor_);
            info.setDataStr2(basestr);
            
            formalOnlyLineBuilder_.append(formalStr);
            formalOnlyTargets_.add(info);
        }
        
        // Original-first form: the original words come first, then the combined formal string in
        // markers, and the target starts just after the left marker.
        originalAddLineBuilder_.append(prevWord);
        originalAddLineBuilder_.append(prevJoshi);
        originalAddLineBuilder_.append(basestr);
        
        originalAddLineBuilder_.append(LEFT_BLINK);
        
        int pos = originalAddLineBuilder_.length();
        String targetstr = "";
        if ( prevFormal.length() > 0 ) {
            originalAddLineBuilder_.append(prevFormal);
            originalAddLineBuilder_.append("_");
            
            targetstr += prevFormal + "_";
        }
        
        targetstr += formalStr;
        
        originalAddLineBuilder_.append(formalStr);
        originalAddLineBuilder_.append(RIGHT_BLINK);
        
        {
            CheckTargetInfo info = new CheckTargetInfo(targetstr, currentLineNo_, pos);
            info.setColor(tooltipColor_);
            originalAddTargets_.add(info);
        }
        
        // Formal-first form: the target starts at the combined formal string; when there is no
        // earlier formal form, the earlier word and particle are written as plain text first and
        // the start offset moves past them.
        pos = formalAddLineBuilder_.length();

        targetstr = "";
        if ( prevFormal.length() > 0 ) {
            formalAddLineBuilder_.append(prevFormal);
            formalAddLineBuilder_.append("_");
            
            targetstr += prevFormal + "_";
        } else {
            formalAddLineBuilder_.append(prevWord);
            formalAddLineBuilder_.append(prevJoshi);
            
            pos = formalAddLineBuilder_.length();
        }
        
        targetstr += formalStr;
        
        formalAddLineBuilder_.append(formalStr);
        
        {
            CheckTargetInfo info = new CheckTargetInfo(targetstr, currentLineNo_, pos);
            info.setColor(tooltipColor_);
            formalAddTargets_.add(info);
        }
        
        // The original text in the markers includes the earlier word and particle only when they
        // were folded into the formal string; otherwise they were already written in front of it.
        formalAddLineBuilder_.append(LEFT_BLINK);
        if ( prevFormal.length() > 0 ) {
            formalAddLineBuilder_.append(prevWord);
            formalAddLineBuilder_.append(prevJoshi);
        }
        formalAddLineBuilder_.append(basestr);
        formalAddLineBuilder_.append(RIGHT_BLINK);
    }
    
    /**
     * Detects "and"/"or" only for particles, conjunctions and adverbial particles that directly
     * follow a noun; and-words are checked before or-words, and any other input gives
     * WORD_TYPE_UNKNOWN.
     */
    private int checkAndOrMode(String word, String type, String prevtype){
        if (type.equals("助詞") || type.equals("接続詞") || type.equals("副助詞")) {
            //前が名詞の場合のみand or orをチェックする

            if (! prevtype.equals("名詞")) {
                return WORD_TYPE_UNKNOWN;
            }
            
            Iterator<String> iter = andKeyList_.iterator();
            while(iter.hasNext()){
                if(word.equals(iter.next())){
                    return WORD_TYPE_AND;
                }
            }

            iter = orKeyList_.iterator();
            while(iter.hasNext()){
                if(word.equals(iter.next())){
                    return WORD_TYPE_OR;
                }
            }
        }

        return WORD_TYPE_UNKNOWN;
    }
    
    /**
     * Collects every dictionary entry and precomputed variant that starts with keyword; an empty
     * list means the word cannot start a match. The dictionary is scanned in full on each call.
     */
    private ArrayList<String> searchChangeRuleKey(String keyword) {
        ArrayList<String> result = new ArrayList<String>();
        
        Iterator<String> fiter = formalDictionary_.getWords().iterator();
        while(fiter.hasNext()) {
            String nowkeyword = fiter.next();
            
            if (nowkeyword.startsWith(keyword)) result.add(nowkeyword);
            
            ArrayList<String> flicks = flickedSentenceMap_.get(nowkeyword);
            if ( flicks != null ) {
                Iterator<String> flickiter = flicks.iterator();
                while (flickiter.hasNext()) {
                    String nowval = flickiter.next();
                    if ( nowval.startsWith(keyword) ) result.add(nowval);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Removes one trailing "。", "．" or "." only; other strings are returned as they are.
     */
    private String cutPeriod(String targetstr) {
        if ( (! targetstr.endsWith("。")) && (! targetstr.endsWith("．")) && (! targetstr.endsWith(".")) ) return targetstr;
        
        return targetstr.substring(0, targetstr.length() - 1);
    }
    
}
