/*
 * Holds one phrase from KNP output as a surface string plus eight parallel per-morpheme lists
 * (surface, part of speech, detail type, base form, reading, conjugation, base reading, parse
 * info), which this class's add and remove paths keep at equal length. A constructor and the
 * addWord overloads build the lists one morpheme at a time, while setParseDetail or addParseDetail
 * store the raw analysis text. getBaseWordIndex reads the case-analysis tag in that text to pick a
 * start morpheme, getBaseWordLastIndex picks an exclusive end, and getBaseWord and getYomi(true)
 * join that span. convertWord rewrites characters across morphemes in place, and toString and
 * toXML render the state.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class KNPParts {

	/**
	 * Whole surface text of the phrase; addWord appends to it and convertWord rebuilds it from
	 * parseWords_, so after setWord it can differ from the joined parts.
	 */
	String word_;
	String type_;
	/**
	 * Position set by the caller through setMyIndex; it stays 0 until then because no constructor
	 * assigns it.
	 */
	int myIndex_;
	/**
	 * Index and type given to the constructor or setters, printed by toString as index-type and
	 * written as attributes by toXML.
	 */
	int kakariIndex_;
	char kakariType_;
	boolean isTaigenDome_;
	boolean isParallel_;
	boolean isPredicate_;
	/**
	 * Raw analysis text; null until set or appended, and null makes getBaseWordIndex return 0
	 * while null or empty makes getBaseWordLastIndex return the whole list size.
	 */
	String parseDetail_;
	/**
	 * Kept in step with coreferIds_ by incrementBaseWordNum, the only method here that changes
	 * either.
	 */
	int baseWordNum_;
	ArrayList<String> coreferIds_;
	/**
	 * Index i in each of these lists describes the same morpheme, so any insert or removal must
	 * touch all eight, as the constructor, addWord and convertWord do.
	 */
	ArrayList<String> parseWords_;
	ArrayList<String> parseWordTypes_;
	ArrayList<String> parseWordDetailTypes_;
	ArrayList<String> parseWordBases_;
	ArrayList<String> parseWordYomis_;
	ArrayList<String> parseWordKatsuyo_;
	ArrayList<String> parseWordBaseYomis_;
	ArrayList<String> parseWordParseInfos_;
	
	/**
	 * Delegates with an empty base reading, so a morpheme made here adds nothing from that list
	 * when getYomi(true) ends its span on it.
	 */
	public KNPParts(String word,String wordtype,String type,int kindex,char ktype,String baseword,String yomi,String katsuyo) {
	    this(word, wordtype, type, kindex, ktype, baseword, yomi, katsuyo, "");
	}
	
    /**
     * A null or empty word creates no morpheme and leaves every list empty; otherwise null
     * attributes become empty strings so the lists stay equal in length, and detail type and parse
     * info start empty.
     */
    public KNPParts(String word,String wordtype,String type,int kindex,char ktype,String baseword,String yomi,String katsuyo,String baseyomi) {
        
        
        word_ = word;
        type_ = type;
        kakariIndex_ = kindex;
        kakariType_ = ktype;
        isParallel_ = false;
        parseWords_ = new ArrayList<String>();
        parseWordTypes_ = new ArrayList<String>();
        parseWordDetailTypes_ = new ArrayList<String>();
        parseWordBases_ = new ArrayList<String>();
        parseWordYomis_ = new ArrayList<String>();
        parseWordKatsuyo_ = new ArrayList<String>();
        parseWordBaseYomis_ = new ArrayList<String>();
        parseWordParseInfos_ = new ArrayList<String>();
        if(word != null && word.length() > 0){
            parseWords_.add(word);
            if(wordtype == null){
            	parseWordTypes_.add("");
            }else{
            	parseWordTypes_.add(wordtype);
            }
            if(baseword == null){
            	parseWordBases_.add("");
            }else{
            	parseWordBases_.add(baseword);
            }
            if(yomi == null){
            	parseWordYomis_.add("");
            }else{
            	parseWordYomis_.add(yomi);
            }
            if(katsuyo == null){
                parseWordKatsuyo_.add("");
            }else{
                parseWordKatsuyo_.add(katsuyo);
            }
            if(baseyomi == null){
                parseWordBaseYomis_.add("");
            }else{
                parseWordBaseYomis_.add(baseyomi);
            }
            parseWordDetailTypes_.add("");
            parseWordParseInfos_.add("");
        }
        isPredicate_ = false;
        parseDetail_ = null;
        baseWordNum_ = 0;
        coreferIds_ = new ArrayList<String>();
        isTaigenDome_ = false;
        
    }
    
    public void setMyIndex(int index){
        myIndex_ = index;
    }
    
    public int getMyIndex(){
        return myIndex_;
    }
    
    /**
     * These shorter forms pass empty reading and conjugation, so the new morpheme has only
     * surface, type, detail type and base filled.
     */
    public void addWord(String word,String type,String baseword){
        addWord(word, type, "", baseword, "", "");
    }
    
    public void addWord(String word,String type,String detailType,String baseword){
        addWord(word, type, detailType, baseword, "", "");
    }
    
    /**
     * word_ grows by any non-null word, but a morpheme entry is added only for a non-empty one;
     * base reading and parse info are always stored empty on this path.
     */
    public void addWord(String word,String type,String detailType,String baseword,String yomi,String katsuyo){
        
        if(word_ == null){
            word_ = word;
        }else{
            if(word != null){
                word_ = word_ + word;
            }
        }
        if(word != null && word.length() > 0){
            parseWords_.add(word);
            if(type == null){
                parseWordTypes_.add("");
            }else{
                parseWordTypes_.add(type);
            }
            if(detailType == null){
                parseWordDetailTypes_.add("");
            }else{
                parseWordDetailTypes_.add(detailType);
            }
            if(baseword == null){
                parseWordBases_.add("");
            }else{
                parseWordBases_.add(baseword);
            }
            if(yomi == null){
                parseWordYomis_.add("");
            }else{
                parseWordYomis_.add(yomi);
            }
            if(katsuyo == null){
                parseWordKatsuyo_.add("");
            }else{
                parseWordKatsuyo_.add(katsuyo);
            }
            
            parseWordBaseYomis_.add("");
            parseWordParseInfos_.add("");
        }
        
    }
    
    /**
     * Unlike the six-argument form, this stores base reading and parse info but always leaves
     * conjugation empty.
     */
    public void addWord(String word,String type,String detailType,String baseword,String yomi,String baseyomi,String parseInfo){
        
        // As in the overload above, a null word_ takes the new word as is.
        word_ = (word_ == null) ? word : word_ + word;
        if(word != null && word.length() > 0){
            parseWords_.add(word);
            if(type == null){
                parseWordTypes_.add("");
            }else{
                parseWordTypes_.add(type);
            }
            if(detailType == null){
                parseWordDetailTypes_.add("");
            }else{
                parseWordDetailTypes_.add(detailType);
            }
            if(baseword == null){
                parseWordBases_.add("");
            }else{
                parseWordBases_.add(baseword);
            }
            if(yomi == null){
                parseWordYomis_.add("");
            }else{
                parseWordYomis_.add(yomi);
            }
            parseWordKatsuyo_.add("");
            if(baseyomi == null){
                parseWordBaseYomis_.add("");
            }else{
                parseWordBaseYomis_.add(baseyomi);
            }
            if(parseInfo == null){
                parseWordParseInfos_.add("");
            }else{
                parseWordParseInfos_.add(parseInfo);
            }
        }
    }
    
    /**
     * Replaces only the surface string; the morpheme lists are untouched, so getWord and the parts
     * may disagree until convertWord rebuilds it.
     */
    public void setWord(String word){
        word_ = word;
    }
    
    /**
     * 枠全体の単語を返す
     */
    public String getWord(){
        return word_;
    }
    
    /**
     * KNPの解析結果から格解析結果を参照し、基本単語のIndexを返す
     */
    public int getBaseWordIndex(){
        int result = 0;
        
        if(parseDetail_ == null){
            return result;
        }
        
        //<解析結果:移し/うつし>PRED<格解析結果:移し/うつし:動10:ガ/E/政府/1/0/#C/#s/<AnaphoraGlobal>/<extraGa>>
        
        int pos = parseDetail_.indexOf("格解析結果");
        // A tag at position 0 also falls back to 0 here, so at least one character must precede
        // it.
        if(pos <= 0){
            //格解析結果が見つからない場合は先頭を返す
            return result;
        }
        // A '>' must follow the tag, otherwise endpos is -1 and substring throws; with the sample
        // above relpart runs from 格解析結果 to just before the '>' that closes <AnaphoraGlobal.
        int endpos = parseDetail_.indexOf(">",pos);
        String relpart = parseDetail_.substring(pos,endpos);
        
        // With the sample the split gives 格解析結果, 移し/うつし, 動10 and the rest, so parts[1] is 移し/うつし
        // and kakuparts[0] is 移し, which is looked up among the base forms.
        String parts[] = relpart.split(":");
        if(parts.length >= 3){
            String[] kakuparts = parts[1].split("/");
            int cnt = 0;
            Iterator<String> witer = parseWordBases_.iterator();
            String nowword;
            while(witer.hasNext()){
                //先頭から基本語を検索していき、一致した場合に位置を返す
                nowword = witer.next();
                
                
                // The first equal base form wins; no match leaves result at 0, the first morpheme.
                if(nowword.equals(kakuparts[0])){
                    result = cnt;
                    break;
                }
                cnt++;
            }
        }
        
        
        return result;
    }
    
    /**
     * Returns the exclusive end index of the base span starting at offset, which must be a valid
     * morpheme index once parseDetail_ is non-empty. Fixed patterns are checked first, then a scan
     * from offset+1 stops at the first morpheme that closes the span, and no stop yields the list
     * size.
     */
    public int getBaseWordLastIndex(int offset){
        int result = 0;
        String keyword = "";
        if(parseDetail_ == null || parseDetail_.length() == 0){
            return parseWords_.size();
        }
        
        //助動詞のみが抽出されないようにするためのフィルタ（「やむ」に「をえず」が付属して助動詞になる）
        keyword = parseWords_.get(offset);
        String word2 = "";
        String word3 = "";
        String word4 = "";
        // やむ を えず (or 得ず) spans three morphemes and the split form やむ を え ず spans four, so offset
        // 2 gives 5 or 6.
        if(keyword.equals("やむ")){
            if(parseWords_.size() > offset + 2){
                word2 = parseWords_.get(offset+1);
                word3 = parseWords_.get(offset+2);
                if(word2.equals("を") && (word3.equals("えず") || word3.equals("得ず"))){
                    return offset + 3;
                }
            }
            if(parseWords_.size() > offset + 3){
                word2 = parseWords_.get(offset+1);
                word3 = parseWords_.get(offset+2);
                word4 = parseWords_.get(offset+3);
                if(word2.equals("を") && (word3.equals("え") || word3.equals("得")) && word4.equals("ず")){
                    return offset + 4;
                }
            }
        }
        
        int pos = parseDetail_.indexOf("格解析結果");
        int endpos = parseDetail_.indexOf(">",pos);
        // Without a tag after the first character the relation part is empty and only the word scan applies.
        String relpart = (pos <= 0) ? "" : parseDetail_.substring(pos,endpos);
        
        String parts[] = relpart.split(":");
        if(parts.length >= 3){
            // When the case-frame field contains a+化 and the next two morphemes are 化 and a サ変動詞,
            // the span covers all three.
            if(parts[1].contains("a+化")){
                //a+化の場合は3単語連結
                if(parseWords_.size() > offset + 2){
                    word2 = parseWords_.get(offset+1);
                    word3 = parseWords_.get(offset+2);
                    String word3type = parseWordDetailTypes_.get(offset+2);
                    if(word2.equals("化") && word3type.equals("サ変動詞")){
                        return offset + 3;
                    }
                }
            }
        }
        
        
        // prevVerb is set only by morphemes after offset whose type is exactly 動詞; 助動詞 contains
        // 動詞, so it skips the verb rule and is stopped by its own rule. Example: types 名詞, 動詞, 名詞
        // at offset 0 stop at 2, and 名詞, 名詞, 助詞 also stop at 2.
        boolean prevVerb = false;
        String type,dtype;
        for(int i=offset+1;i<parseWordTypes_.size();i++){
            type = parseWordTypes_.get(i);
            dtype = parseWordDetailTypes_.get(i);
            
            if(type.equals("動詞")){
                prevVerb = true;
            }
            
            if(prevVerb && !type.contains("動詞")){
                result = i;
                break;
            }
            
            if(type.equals("助動詞")){
                //助動詞が出た場合は、助動詞の前までが単位語
                result = i;
                break;
            }
            // A suffix whose detail type mentions 述語接尾辞 stays inside the span.
            if(type.equals("接尾辞") && !dtype.contains("述語接尾辞")){
                //接尾辞が出た場合は、接尾辞の前までが単位語
                result = i;
                break;
            }
            if(type.equals("助詞")){
                //助詞が出た場合は、助詞の前までが単位語
                result = i;
                break;
            }
            if(type.equals("形容詞")){
                //形容詞が出た場合は、形容詞の前までが単位語
                result = i;
                break;
            }
            if(type.equals("特殊")){
                //特殊が出た場合は、特殊の前までが単位語
                result = i;
                break;
            }
            
        }
        
        // Scanning begins at offset+1, so any stop is at least 1; a value of zero here means no
        // stopping morpheme was found.
        if(result <= 0){
            result = parseWordTypes_.size();
        }
        
        return result;
    }
    
    /**
     * Joins the surface forms of the span and ends with the base form of its last morpheme.
     * Example: 検査/し/た typed 名詞/動詞/助動詞 with bases 検査/する/た, start 0 and end 2, gives 検査する.
     */
    public String getBaseWord(){
        
        int stpos = getBaseWordIndex();
        int endpos = getBaseWordLastIndex(stpos);
        StringBuilder resbuilder = new StringBuilder();
        
        for(int i=stpos;i<endpos;i++){
            if(i == endpos - 1){
                //最後の単語の場合は原型を連結
                resbuilder.append(parseWordBases_.get(i));
            }else{
                resbuilder.append(parseWords_.get(i));
            }
        }
        // A one-morpheme span whose detail type is サ変名詞 gets する appended, so 検査 of that detail
        // type followed by a 助詞 also yields 検査する.
        if(endpos - stpos == 1){
            String detailtype = parseWordDetailTypes_.get(stpos);
            if(detailtype.equals("サ変名詞")){
                resbuilder.append("する");
            }
        }
        
        return resbuilder.toString();
    }
    
    public String getYomi(){
        return getYomi(false);
    }
    
    /**
     * With isBase false, returns every morpheme's reading joined; with true, it walks the same
     * span as getBaseWord and takes the base reading for the last morpheme, which is empty for
     * morphemes added through paths that store none.
     */
    public String getYomi(boolean isBase){
        StringBuilder resbuilder = new StringBuilder();
        if(isBase){
            int stpos = getBaseWordIndex();
            int endpos = getBaseWordLastIndex(stpos);
            for(int i=stpos;i<endpos;i++){
                if(i == endpos - 1){
                    //最後の単語の場合は原型を連結
                    resbuilder.append(parseWordBaseYomis_.get(i));
                }else{
                    resbuilder.append(parseWordYomis_.get(i));
                }
            }
            if(endpos - stpos == 1){
                String detailtype = parseWordDetailTypes_.get(stpos);
                if(detailtype.equals("サ変名詞")){
                    resbuilder.append("する");
                }
            }
        }else{
            Iterator<String> yiter = parseWordYomis_.iterator();
            String nowword;
            
            while(yiter.hasNext()){
    
                nowword = yiter.next();
                
                resbuilder.append(nowword);
    
            }
        }
        
        
        return resbuilder.toString();
    }
    
    public void setType(String type){
        type_ = type;
    }
    
    public String getType(){
        return type_;
    }
    
    public void setKakariIndex(int index){
        kakariIndex_ = index;
    }
    
    public int getKakariIndex(){
        return kakariIndex_;
    }
    
    public void setKakariType(char type){
        kakariType_ = type;
    }
    
    public char getKakariType(){
        return kakariType_;
    }
    
    /**
     * Getters return the live internal lists, so a caller that changes one must keep all eight
     * aligned.
     */
    public ArrayList<String> getWordParts(){
        return parseWords_;
    }
    
    public ArrayList<String> getWordPartTypes(){
        return parseWordTypes_;
    }
    
    public ArrayList<String> getWordPartDetailTypes(){
        return parseWordDetailTypes_;
    }
    
    public ArrayList<String> getWordPartBases(){
        return parseWordBases_;
    }
    
    public ArrayList<String> getWordPartKatsuyo(){
        return parseWordKatsuyo_;
    }
    
    public ArrayList<String> getWordPartParseInfo(){
        return parseWordParseInfos_;
    }
    
    public void setPredicate(boolean flag){
        isPredicate_ = flag;
    }
    
    public boolean isPredicate(){
        return isPredicate_;
    }
    
    public void setParseDetail(String data){
        parseDetail_ = data;
    }
    
    /**
     * A null start takes data as is; otherwise data is appended, whereas setParseDetail replaces
     * the text.
     */
    public void addParseDetail(String data){
        if(parseDetail_ == null){
            parseDetail_ = data;
        }else{
            parseDetail_ = parseDetail_ + data;
        }
    }
    
    public String getParseDetail(){
        return parseDetail_;
    }
    
    /**
     * Each call adds one to the count and records the id, null or repeated ids included.
     */
    public void incrementBaseWordNum(String coreferid){
        baseWordNum_ ++;
        coreferIds_.add(coreferid);
    }
    
    public int getBaseWordNum(){
        return baseWordNum_;
    }
    
    public void setIsParallel(boolean flag){
        isParallel_ = flag;
    }
    
    public boolean isParallel(){
        return isParallel_;
    }
    
    public void setTaigenDome(boolean flag){
        isTaigenDome_ = flag;
    }
    
    public boolean isTaigenDome(){
        return isTaigenDome_;
    }
    
    public ArrayList<String> getCoreferIds(){
        return coreferIds_;
    }
    
    public int countParticle(){
        return countParticle(0);
    }
    
    /**
     * stpos is a character offset: morphemes are skipped while the summed length of those already
     * skipped is below it, so one straddling the offset is skipped whole. Example: 東京/へ/行く typed
     * 名詞/助詞/動詞 with stpos 2 skips 東京 and counts へ, giving 1; 助動詞 does not contain 助詞 and is never
     * counted.
     */
    public int countParticle(int stpos){
        
        int wcounter = 0;
        int result = 0;
        String nowword,nowitem;
        
        Iterator<String> titer = parseWordTypes_.iterator();
        Iterator<String> witer = parseWords_.iterator();
        // The word iterator is advanced with the type iterator, relying on both lists having equal
        // length.
        while(titer.hasNext()){
            
            nowword = witer.next();
            nowitem = titer.next();
            
            if(wcounter < stpos){
                wcounter += nowword.length();
            }else{
            
                if(nowitem.contains("助詞")){
                    result ++;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Appends to the caller's list each surface whose type contains 名詞, skipping any already
     * present, whether added here or earlier by the caller.
     */
    public void extractNoun(ArrayList<String> result){
        
        Iterator<String> niter = parseWords_.iterator();
        Iterator<String> titer = parseWordTypes_.iterator();
        String nowname,nowitem;
        while(titer.hasNext()){
            
            nowname = niter.next();
            nowitem = titer.next();
            
            if(nowitem.contains("名詞")){
                if(! result.contains(nowname)){
                    result.add(nowname);
                }
            }
        }
    }
    
    /**
     * Part of speech of the final morpheme, or empty when there are none.
     */
    public String getLastType(){
        String result = "";
        
        if(parseWordTypes_.size() > 0){
            result = parseWordTypes_.get(parseWordTypes_.size()-1);
        }
        
        return result;
    }
    
    /**
     * Replaces length characters starting at character offset stpos of the joined surface with
     * convstr, editing the surface and base lists and deleting fully covered morphemes from all
     * eight lists. totallen is where the current morpheme starts; other attributes of surviving
     * morphemes are left as they were, and word_ is rebuilt from the surfaces even when no
     * morpheme matches.
     */
    public void convertWord(int stpos,int length,String convstr){
        
        int totallen = 0;
        int datanum = parseWords_.size();
        int cutpos;
        String nowword,nowbaseword,preword,postword;
        String nextword;
        int lestlen;
        for(int i=0;i<datanum;i++){
            
            nowword = parseWords_.get(i);
            nowbaseword = parseWordBases_.get(i);
            
            // The replacement starts exactly at this morpheme's boundary.
            if(totallen == stpos){
                //変換済みのテキスト位置なので、文字列を置換
                if(nowword.length() == length){
                    //文字数が完全な場合
                    parseWords_.set(i, convstr);
                    parseWordBases_.set(i, convstr);
                }else if(nowword.length() > length){
                    //文字数を超えている場合
                    nowword = convstr + nowword.substring(length);
                    parseWords_.set(i, nowword);
                    // The base form's tail after length characters is kept, so the base must be at
                    // least length characters long.
                    nowword = convstr + nowbaseword.substring(length);
                    parseWordBases_.set(i, nowword);
                    
                }else{
                    //文字数に満たない場合、先頭の文字列を置換した後、
                    //次の文字列から差分分を取り出して取り除く
                    parseWords_.set(i, convstr);
                    parseWordBases_.set(i, convstr);
                    lestlen = length - nowword.length();
                    // After each removal the next morpheme shifts into index i, so i is not
                    // advanced; a partial overlap trims the front of that morpheme and ends the
                    // loop.
                    i++;
                    while(lestlen > 0 && i < parseWords_.size()){
                        nextword = parseWords_.get(i);
                        if(lestlen >= nextword.length()){
                            lestlen -= nextword.length();
                            parseWords_.remove(i);
                            parseWordTypes_.remove(i);
                            parseWordDetailTypes_.remove(i);
                            parseWordBases_.remove(i);
                            parseWordYomis_.remove(i);
                            parseWordBaseYomis_.remove(i);
                            parseWordKatsuyo_.remove(i);
                            parseWordParseInfos_.remove(i);
                        }else if(lestlen < nextword.length()){
                            nextword = nextword.substring(lestlen);
                            lestlen = 0;
                            parseWords_.set(i, nextword);
                            parseWordBases_.set(i, nextword);
                        }
                    }
                }
                break;
            }
            
            if(stpos >= totallen + nowword.length()){
                //変換対象の位置に達していないので無視
                totallen +=  nowword.length();
                continue;
            }
            // The offset falls inside this morpheme. Example: ABCDE starting at 0 with stpos 1,
            // length 2 and convstr X gives cutpos 1 and lestlen 2-(5-1) = -2, so postword is DE
            // and the morpheme becomes AXDE; a positive lestlen counts characters still to remove
            // from later morphemes.
            cutpos = stpos - totallen;
            lestlen = length - ((totallen + nowword.length()) - stpos);
            preword = nowword.substring(0,cutpos);
            postword = "";
            if(lestlen < 0){
                postword = nowword.substring(cutpos+length);
            }
            nowword = preword + convstr + postword;
            parseWords_.set(i, nowword);
            // On this path the base form is set to the whole new surface, not to a converted base.
            parseWordBases_.set(i, nowword);
            while(lestlen > 0 && i < parseWords_.size() - 1){
                //次の文字列から差分分を置換する
                i++;
                nextword = parseWords_.get(i);
                if(lestlen >= nextword.length()){
                    //すべて削除
                    lestlen -= nextword.length();
                    parseWords_.remove(i);
                    parseWordTypes_.remove(i);
                    parseWordDetailTypes_.remove(i);
                    parseWordBases_.remove(i);
                    parseWordYomis_.remove(i);
                    parseWordBaseYomis_.remove(i);
                    parseWordKatsuyo_.remove(i);
                    parseWordParseInfos_.remove(i);
                    // Undoes the increment at the loop head because the removal already moved the
                    // next morpheme into index i.
                    i--;
                }else if(lestlen < nextword.length()){
                    //途中位置から削除
                    nextword = nextword.substring(lestlen);
                    lestlen = 0;
                    parseWords_.set(i, nextword);
                    parseWordBases_.set(i, nextword);
                }
            }
            break;
        }
        
        // Rebuilding from the surfaces keeps word_ matching the parts after any trim or deletion.
        StringBuilder builder = new StringBuilder();
        datanum = parseWords_.size();
        for(int i=0;i<datanum;i++){
            builder.append(parseWords_.get(i));
        }
        word_ = builder.toString();
    }
    
    
    /**
     * Debug text of the phrase header and each morpheme as surface-type-base-reading; an exhausted
     * iterator prints an empty field instead of throwing.
     */
    @Override
    public String toString(){
        
        StringBuilder builder = new StringBuilder();
        String parts,partstype,baseword,yomiword;
        builder.append(" Word[");
        builder.append(word_);
        builder.append("] 自身のIndex [");
        builder.append(myIndex_);
        builder.append("] 品詞[");
        builder.append(type_);
        builder.append("] 述語判定[");
        builder.append(isPredicate_);
        builder.append("], 係り先[");
        builder.append(kakariIndex_);
        builder.append("-");
        builder.append(kakariType_);
        builder.append("]");
        
        builder.append(" 構成要素[");
        Iterator<String> witer = parseWords_.iterator();
        Iterator<String> titer = parseWordTypes_.iterator();
        Iterator<String> biter = parseWordBases_.iterator();
        Iterator<String> yiter = parseWordYomis_.iterator();
        while(witer.hasNext()){
            
            parts = witer.next();
            partstype = "";
            if(titer.hasNext()){
                partstype = titer.next();
            }
            baseword = "";
            if(biter.hasNext()){
                baseword = biter.next();
            }
            yomiword = "";
            if(yiter.hasNext()){
                yomiword = yiter.next();
            }
            
            builder.append("[");
            builder.append(parts);
            builder.append("-");
            builder.append(partstype);
            builder.append("-");
            builder.append(baseword);
            builder.append("-");
            builder.append(yomiword);
            builder.append("]");
        }
        builder.append("]");
        
        return builder.toString();
    }

	/**
	 * Builds an XML fragment: phrase attributes on knpparts, then the escaped word and analysis
	 * text, then one element per morpheme holding surface, type, base form and detail type.
	 */
	public String toXML(){
    	
    	StringBuilder builder = new StringBuilder();
    	String parts,partstype,baseword,dtypeword;
		builder.append("<knpparts index=\"");
    	builder.append(myIndex_);
    	builder.append("\" type=\"");
    	builder.append(type_);
    	builder.append("\" kakariIndex=\"");
    	builder.append(kakariIndex_);
    	builder.append("\" kakariType=\"");
    	builder.append(kakariType_);
    	builder.append("\"");
	    if(isPredicate_){
    	    builder.append(" isPredicate=\"true\"");
    	}else{
    	    builder.append(" isPredicate=\"false\"");
    	}
    	builder.append(">");
    	
    	builder.append("<word>");
    	builder.append(StringUtility.escapeXMLString(word_));
    	builder.append("</word>");
    	builder.append("<parsedetail>");
    	builder.append(StringUtility.escapeXMLString(parseDetail_));
    	builder.append("</parsedetail>");
    	
	    Iterator<String> witer = parseWords_.iterator();
	    Iterator<String> titer = parseWordTypes_.iterator();
	    Iterator<String> biter = parseWordBases_.iterator();
	    // This fourth iterator walks the detail types, which fill the detailtype element.
	    Iterator<String> yiter = parseWordDetailTypes_.iterator();
    	while(witer.hasNext()){
    	    
    	    parts = witer.next();
    	    partstype = "";
    	    if(titer.hasNext()){
                partstype = titer.next();
            }
    	    baseword = "";
    	    if(biter.hasNext()){
                baseword = biter.next();
            }
    	    dtypeword = "";
    	    if(yiter.hasNext()){
                dtypeword = yiter.next();
            }
    	    
    	    builder.append("<element>");
    	    builder.append("<parts>");
    	    builder.append(StringUtility.escapeXMLString(parts));
    	    builder.append("</parts>");
    	    builder.append("<type>");
    	    builder.append(StringUtility.escapeXMLString(partstype));
    	    builder.append("</type>");
    	    builder.append("<baseword>");
    	    builder.append(StringUtility.escapeXMLString(baseword));
    	    builder.append("</baseword>");
    	    builder.append("<detailtype>");
    	    builder.append(StringUtility.escapeXMLString(dtypeword));
    	    builder.append("</detailtype>");
    	    builder.append("</element>");
    	}
    	builder.append("</knpparts>");
    	
    	return builder.toString();
	}
}
