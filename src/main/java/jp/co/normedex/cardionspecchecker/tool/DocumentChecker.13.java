package jp.co.normedex.cardionspecchecker.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * KNPにより解析された文の構造をチェックし、主体や対象等の記述が欠けている等の場合に文章中にコメントする。
 *
 */
public class DocumentChecker implements Runnable {

	boolean debugMode_ = false;
	int lineCounter_ ;	// 現在処理している行（LocationMappingTableに合わせる）
	DocCheckerMappedDictionary termWordsDict_ ;
	int minSubjectCheckLength_ = 10 ;	// 主体と対象チェックを行う場合の最低文章長

	private int lineOffset_ ;
	ArrayList<String> noSubjectPredicates2_ ;

	int makeRecommendConditionKey_ = DocCheckerServerManager.getMakeRecommendCondition() ;
	CheckResult checkResult_ = null ;
	LocationMappingTable locationMap_ ;
	String tblHeadlinePrefix_ = Resource.getInstance().getLabel("odd_tableTitle") ;
	String figHeadlinePrefix_ = Resource.getInstance().getLabel("odd_figureTitle") ;
	ArrayList<Integer> currentLineError_ ;

	HashMap<String,ArrayList<SituationData>> sameSituations_ ;

	/**
	 * Decides whether a line reads as prose. Only such lines go on to the subject/object check;
	 * figure symbols and headings are filtered out here.
	 */
	private boolean isMeaningSentence(KNPResult linedata){
		String fullstr = linedata.getFullSentence();
		// Half-width and full-width spaces and tabs are removed first, so a heading padded with
		// full-width spaces still counts as all ASCII.
		fullstr = fullstr.replaceAll("[ \t　]","");
		if (StringUtility.isAllAscii(fullstr)){
			// 全部ASCIIで構成されている文は図表等の記号や見出し等
			return false ;
		}
		// 主語チェックの対象とするか否か。以下の条件が満たされていた場合、見出し等での使用とみなして、チェック対象としない
		// 全ての品詞が名詞もしくは助詞
		Iterator<KNPParts> piter = linedata.getParts().iterator() ;
		while(piter.hasNext()){
			KNPParts nowpart = piter.next() ;
			Iterator<String> typeiter = nowpart.getWordPartTypes().iterator() ;
			while(typeiter.hasNext()){
				String nowtype = typeiter.next() ;
				// Matching uses contains, so detailed types holding 名詞 or 助詞 also count as noun or
				// particle.
				if (  ! nowtype.contains("名詞") && ! nowtype.contains("助詞") ){
					return true ;	// 品詞に名詞・助詞以外のものがあればtrue
				}
			}
		}
		// Returns false when every word is a noun or particle, and also when the line has no parts
		// at all.
		return false ;
	}

	private boolean isSubjectCheckTarget(KNPResult linedata,KNPParts predpart){

		// Check 401 turns the whole subject/object check on or off. Checks 452, 453 and 451 below
		// each skip only their own filter.
		if ( ! doCheck( 401 )) return false ;

		// 沿革行は主体・対象チェック対象としない。
		if ( doCheck( 452 )){
			if (locationMap_.inHistoryPart(lineCounter_)) {
				return false ;	// 沿革項目
			}
		}

		int strlen = linedata.length() ;
		if ( doCheck( 453 )){
			// 図表タイトル等が文章と見なされてしまっているケースがあるので、それを除外する
			if ( ! isMeaningSentence(linedata)  || isFigTitle(linedata) || strlen < minSubjectCheckLength_){
				return false ;	// 短すぎる文と仕様上無視可能か検討すべき文
			}
		}

		if ( doCheck( 451 ) && predpart != null){
			// 述語を見て主体・対象判定の対象とするか判定する
			// 基本、終止形で判定する。
			String baseword = predpart.getBaseWord() ;	//　述語の基本的には動詞
			baseword = StringUtility.cutPeriod(baseword);
			// A predicate whose base word starts with する carries no meaning of its own. The verb
			// of the parallel clause it depends on is used instead, before the lookup in
			// noSubjectPredicates2_.
			if ( baseword.startsWith("する") ){
				baseword = searchParalellPredicate(linedata,predpart,baseword);
			}
			if ( noSubjectPredicates2_.contains(baseword)){
				return false ;
			}
		}
		return true ;
	}

	/**
	 * 並列していて動詞が省略されている述語を特定する。
	 * .... 例）血管内の水分を阻害し、粘稠度を上げるため、　形態異常等を招く。
	 *
	 * @param linedata
	 * @param predpart
	 * @param baseword
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String searchParalellPredicate(KNPResult linedata,KNPParts predpart,String baseword){

		String result = baseword ;
		// Only a parallel ('P') dependency can supply an omitted verb. Any other type keeps the
		// original base word.
		if ( predpart.getKakariType() != 'P'){
			return baseword ;
		}

		int kakariIdx = predpart.getKakariIndex() ;
		if (kakariIdx < 0) return baseword ;
		KNPParts parapart = linedata.getParts().get(kakariIdx) ;
		if ( ! parapart.isPredicate()){
			return baseword ;
		}
		// Only the first word of the parallel part is inspected. A サ変名詞 there becomes a verb by
		// adding する, so 阻害 gives 阻害する.
		String parabaseword = parapart.getWordPartBases().get(0) ;
		String paraType = parapart.getWordPartTypes().get(0) ;
		String paraDetailType = parapart.getWordPartDetailTypes().get(0) ;

		if ( paraType.contains("動詞")){
			result = parabaseword ;
		}else if ( paraDetailType.equals("サ変名詞") ){
			result = parabaseword + "する" ;
		}
		return result ;

	}

	/**
	 * 表・図の見出し接頭辞に番号が続くもの（図表タイトル）か否かを返します。
	 *
	 * @param linedata
	 * @return
	 */
	private boolean isFigTitle(KNPResult linedata) {
		String fullline = linedata.getFullSentence() ;
		String nowhead = "" ;
		if ( fullline.startsWith(tblHeadlinePrefix_)){
			nowhead = tblHeadlinePrefix_ ;
		}else if (fullline.startsWith(figHeadlinePrefix_)){
			nowhead = figHeadlinePrefix_ ;
		}
		if ( nowhead == "" ) return false ;
		// For "表 1-2.3 title", the text after the prefix is trimmed, cut at the first space and
		// stripped of "-" and ".", giving "123". That parses, so the line is a title. A
		// non-number, or a number too large for int, gives false.
		fullline = fullline.substring(nowhead.length()).trim() ;
		String[] parts = fullline.split(" ") ;
		fullline = parts[0].replace("-","") ;
		fullline = fullline.replace(".","") ;
		try{
			Integer.parseInt(fullline) ;
			return true ;
		}catch(Exception de){
			return false ;
		}
	}

	private String cutMultilinePseucododeHeader(String targetstr){
		String tmpheader = PseudocodePreAnalyzeConverter.findCopyHeaderPart(targetstr);
		String tmpword = targetstr ;
		if ( tmpheader.length() > 0){
			// If the copied header covers the whole string, the result is empty rather than a
			// substring.
			if (tmpheader.length() == tmpword.length()){
				tmpword = "" ;
			}else{
				tmpword = tmpword.substring(tmpheader.length());
			}
		}
		return tmpword ;
	}

	/**
	 * Holds one "condition, then object を / target に / predicate" statement. checkContradiction
	 * compares these to find statements under the same condition that conflict.
	 */
	private class SituationData{
		// ｘｘｘｘの場合 ０ｏ０に・・・・・・・というパターンの場合の、矛盾する記述の検査用情報を構成する
		String conditionPart_ ;	// ｘｘｘｘの場合
		String woPartWord_ ;	// ０ｏ０を
		String niPartWord_ ;	// ０ｉ０に
		String predicate_ ;		// ・・・・・・・・・　...... 以後を predicateとして保存 ＋その否定（～しない）であるかどうか。
		String msgpredicate_ ;	// ・・・・・・・・・　...... 語幹以後をpredicateとして保存。表示用に主体や係助詞（は、が等）を除いたもの
		String lineNo_ ;		// 行番号文字列
		String jointWord_ ;		// 一段目条件と二段目条件の接続文字列。「また」等の情報を保持
		boolean isDeny_ ;		// 「しない」文か否か

		public SituationData(String condition){
			conditionPart_ = condition ;
			woPartWord_ = "" ;
			niPartWord_ = "" ;
			predicate_ = "" ;
			msgpredicate_ = "" ;
			isDeny_ = false ;
			lineNo_ = "" ;
		}
		public String dump(){
			return " condition[" + conditionPart_ + "], WO[" + woPartWord_ + "], NI[" + niPartWord_ + "] pred["
					 + predicate_ + "] isDeny_[" + isDeny_ + "] IN[" + lineNo_ + "]" ;
		}
		/**
		 * Builds the display text. Empty を or に parts are left out together with their particle.
		 */
		public String getMessage(){
			StringBuilder builder = new StringBuilder() ;
			if ( woPartWord_.length() > 0 ){
				builder.append(woPartWord_) ;
				builder.append("を") ;
			}
			if(niPartWord_.length() > 0){
				builder.append(niPartWord_) ;
				builder.append("に") ;
			}
			builder.append(msgpredicate_) ;
			return builder.toString() ;
		}
	}


	/**
	 * Keywords and types are paired by index. なお "など" appears twice so it matches as either 助詞 or
	 * 副助詞.
	 */
	static final String[] unclearKeywords_ = {"など","など","等"} ;
	static final String[] unclearKeywordTypes_ = {"助詞","副助詞","接尾辞"} ;
	static final String nakaguroStr = "・" ;
	private boolean makeOtherSentence(KNPResult linedata,TreeModel model){
		// 係り受けをKNPResultから解析し、それを利用して、元情報に無い係り受け情報サンプルを生成する。
		// Partsリスト内のPartsオブジェクトの係り受け項目に従い、マッピングを行う。
		@SuppressWarnings("unchecked")
		ArrayList<Integer>[] kakariMap = new ArrayList[linedata.getParts().size()] ;
		for (int i=0 ; i<kakariMap.length; i++){
			kakariMap[i] = new ArrayList<Integer>() ;
		}
		int myIdx = -1 ;
		int offset = 0 ;
		StringBuilder builder = new StringBuilder() ;
		Resource res = Resource.getInstance() ;

		// KNPParts各要素の情報や例文構成のためにコード存在チェック、および、係り受け情報の分析による係り受けマップの作成
		ArrayList<KNPParts> partslist = linedata.getParts() ;
		Iterator<KNPParts> piter = partslist.iterator() ;
		while(piter.hasNext()){
			++myIdx ;
			KNPParts nowparts = piter.next() ;
			// Parts with no words add nothing to the sentence, the offset or the dependency map.
			if ( nowparts.getWordParts().size() == 0 ){
				continue ;
			}

			builder.append(nowparts.getWord()) ;

			// 例文作成にあたって、接尾後が「など」「等」付属語として存在していないかチェック (なおかつ、構文エラーポイント表示処理へ情報登録） ...例）A1等、等が付属語の部分
			if ( doCheck( 501 )){
				Iterator<String> witer = nowparts.getWordParts().iterator() ;
				Iterator<String> titer = nowparts.getWordPartTypes().iterator() ;
				while(witer.hasNext()){
					String nowword = witer.next() ;
					String nowtype = titer.next() ;
					for (int i=0 ; i<unclearKeywords_.length; i++){
						if ( nowword.equals(unclearKeywords_[i]) && nowtype.equals(unclearKeywordTypes_[i])){
							// 校正チェック対象の行に採用
							currentLineError_.add(501);	// ＋構文エラーポイント登録

							// チェック結果に当該行情報自体を登録
							checkResult_.addMessage(makeLineNo(lineCounter_),
									3,301,501,
									res.getMessage("cardionCheckRes.findUnclearSentence"),"");
							checkResult_.addTarget(nowparts.getWord(),lineCounter_,lineOffset_ + offset);
							// The break leaves only the keyword loop. Further words in the same
							// part are still checked, so one part can register 501 more than once.
							break ;
						}
					}
				}
			}

			// Added after the 501 check, so a target offset points at the start of the current
			// part.
			offset += nowparts.getWord().length() ;

			// 係り受けの俯瞰図作成... 係り先大bunsetsu を基準にして俯瞰図を作成
			int kakariIdx = nowparts.getKakariIndex() ;
			if ( kakariIdx < 0 ){
				continue ;
			}
			// For a parallel dependency, the parallel members already gathered under this part
			// move up to its target. The target then covers the whole parallel group.
			if ( nowparts.getKakariType() == 'P'){

				// 大bunsetsuを構成するbunsetsuを、係り先をもとにmap上で移動させる ... 並列の場合のみ
				Iterator<Integer> myiter = kakariMap[myIdx].iterator() ;
				while(myiter.hasNext()){
					Integer nowidx = (Integer)myiter.next() ;
					KNPParts nowbase = partslist.get(nowidx.intValue()) ;
					if ( nowbase.getKakariType() == 'P'){
						kakariMap[kakariIdx].add(nowidx) ;
						myiter.remove();
					}
				}
			}
			kakariMap[kakariIdx].add(myIdx) ;

		}

		if ( debugMode_){
			for (int i=0 ; i<kakariMap.length; i++){
				StringBuilder dbuilder = new StringBuilder() ;
				Iterator<Integer> diter = kakariMap[i].iterator() ;
				dbuilder.append("    kakariMap No[") ;
				dbuilder.append(i) ;
				dbuilder.append("]  relate index[") ;
				while(diter.hasNext()){
					dbuilder.append(diter.next()) ;
					dbuilder.append(",") ;
				}
				dbuilder.append("]") ;
				System.out.println(dbuilder.toString());
			}
		}

		if ( ! doCheck(502)) {
			return true ;
		}

		String linestr = linedata.getFullSentence() ;
		// 英数字と"・"以外の記号を含む文字列は評価処理を省略
		for (int i = 0; i < linestr.length(); ++i){
			// Any character that is neither a letter or digit nor "・" stops the reorder
			// suggestion. A line containing 、 or 。 therefore ends here, with true.
			if (Character.isLetterOrDigit(linestr.codePointAt(i))) continue ;
			String nowstr = linestr.substring(i,i+1) ;
			if (nowstr.equals(nakaguroStr)){
				continue ;
			}
			return true ;
		}

		int condval = makeRecommendConditionKey_ ;
		// まず第一段階として、係り受けが深い順に前方へ移動させる操作を行う
		boolean doChange = false ;
		for (int i=0 ; i<kakariMap.length; i++){
			if ( kakariMap[i].size() <= 1 ){
				continue ;
			}
			boolean nowChange = false ;
			for (int j = 0 ; j < kakariMap[i].size()-1 ; ++j){
				Integer prevIdx = kakariMap[i].get(j) ;
				Integer nextIdx = kakariMap[i].get(j+1) ;

				KNPParts prevPart = partslist.get(prevIdx) ;
				if (endsWithComma(prevPart.getWord())){
					continue ;	// 読点で終わるものは係り受けの移動禁止文と見なす
				}
				String detailinfo = prevPart.getParseDetail() ;
				if (detailinfo != null && detailinfo.contains("接続詞")){
					continue ;	// 逆説の「しかし」等も移動禁止文と見なす
				}

				int prevDepth = calcKakariNum(prevIdx,kakariMap) ;
				int nextDepth = calcKakariNum(nextIdx,kakariMap) ;
				// Swaps neighbours when the later dependent is deeper by at least the configured
				// amount. With condval 2, depths 1 and 3 swap so the deeper phrase comes first;
				// depths 1 and 2 stay.
				if ((nextDepth - prevDepth) >= condval){
					kakariMap[i].set(j, nextIdx) ;
					kakariMap[i].set(j+1, prevIdx) ;
					doChange = true ;
					nowChange = true ;
				}
			}
			// After any swap the same target is scanned again. The loop moves on only after a pass
			// with no swap.
			if ( nowChange) i -- ;	//  今回の並べ替えを契機にして再度i番目の係り先にマッピングされている係り元を再精査
		}
		if ( debugMode_){
			for (int i=0 ; i<kakariMap.length; i++){
				StringBuilder dbuilder = new StringBuilder() ;
				Iterator<Integer> diter = kakariMap[i].iterator() ;
				dbuilder.append("    AFTER SORT kakariMap No[") ;
				dbuilder.append(i) ;
				dbuilder.append("]  relate index[") ;
				while(diter.hasNext()){
					dbuilder.append(diter.next()) ;
					dbuilder.append(",") ;
				}
				dbuilder.append("]") ;
				System.out.println(dbuilder.toString());
			}
		}

		if ( doChange){
			// Scans targets from the last part backwards and reports only the first non-empty one.
			// That gives at most one 502 suggestion per line.
			for (int i = kakariMap.length-1 ; i>=0 ; --i){
				if ( kakariMap[i].size() <= 0 ){
					continue ;
				}
				String otherSentence = makeKakariWord(i,kakariMap,partslist) ;
				// 校正チェック対象の行に採用
				currentLineError_.add(502) ;

				// チェック結果に関連文言を登録
				checkResult_.addMessage(makeLineNo(lineCounter_),
						3,302,502,
						res.getMessage("cardionCheckRes.suggestChangeKakariOrder"),otherSentence);
				// The target is the whole sentence as rebuilt from its parts, so the offset within
				// the line is 0.
				checkResult_.addTarget(builder.toString(),lineCounter_,lineOffset_ + 0);
		    	ArrayList<Integer> partsids = mergePartsIds(i,kakariMap) ;		// 生成された例文が対象とするPartsindexリスト
				checkResult_.setTreeModel(model, partsids);
				return true ;
			}
		}
		return true ;
	}

	private boolean makeCandidateSentence(KNPResult linedata,TreeModel model){

		// 必須項目の有無を先にチェックする
		checkHasMustItem(linedata,model);

		// Once a line has been divided, later error codes do not divide it again. Code 205 still
		// converts to ・ every time.
		boolean isDivide = false ;
		Iterator<Integer> eiter = currentLineError_.iterator() ;
		while(eiter.hasNext()){
			int nowerrcode = ((Integer)eiter.next()).intValue() ;
			switch(nowerrcode){
			case 201 :
				if (! isDivide){
					isDivide = divideLongSentence(linedata,model) ;
				}
				break ;
			case 205 :
				translateToNakaguro(linedata,model) ;
				if (! isDivide){	// 未分割であれば範囲・場合による文章分割を試みる
					isDivide = divideBaai(linedata,model) ;
				}
				break ;
			case 203 :
				if (! isDivide){
					// For 203, division by range or case is tried first. Itemizing is the fallback
					// only when that fails.
					if (! divideBaai(linedata,model)){	// まず範囲・場合を確認して、分割
						isDivide = itemizeSentence(linedata,model) ;	// 無理であれば項目分け形式で文章分割
					}else{
						isDivide = true ;	// 一応範囲・場合による文章分割が実行されたことをマーク
					}
				}
				break ;
			}
		}

		return true ;
	}

	/**
	 * 文節先頭の指示詞を検出して指摘する
	 *
	 * @param linedata
	 * @param model
	 */
	private void checkDemonstrative(KNPResult linedata,TreeModel model){
		int offsetFromHead = 0 ;
		int partsNo = 0 ;
		Iterator<KNPParts> piter = linedata.getParts().iterator() ;
		while(piter.hasNext()){
			KNPParts nowpart = piter.next() ;
			int myoffset = 0 ;
			Iterator<String> witer = nowpart.getWordParts().iterator() ;
			Iterator<String> titer = nowpart.getWordPartTypes().iterator() ;
			// Only the first word of each part is tested, so only a demonstrative at the head of a
			// phrase is reported.
			if ( witer.hasNext()){
				String nowword = witer.next() ;
				String nowtype = titer.next() ;
				if ( nowtype.equals("指示詞")){
					String msg = Resource.getInstance().getMessage("cardionCheckRes.findDemonstrative",nowword) ;
					ArrayList<Integer> idlist = new ArrayList<Integer>() ;
					idlist.add(partsNo) ;
					checkResult_.addMessage(makeLineNo(lineCounter_),
							2,206,602,
							msg,"");
					checkResult_.addTarget(nowword,lineCounter_,lineOffset_ + offsetFromHead + myoffset);
					checkResult_.setTreeModel(model, idlist);
				}
				myoffset += nowword.length() ;
			}
			String partword = nowpart.getWord() ;
			// Advances by the whole part text, keeping offsetFromHead at the start of the next
			// part.
			offsetFromHead += partword.length() ;
			partsNo++ ;
		}
	}

	static final int CHECK_TERM_MODE_BEFORE = 0 ;
	static final int CHECK_TERM_MODE_NOW = 1 ;
	static final int CHECK_TERM_MODE_FINISH = 2 ;

	/**
	 * State of the term check. BEFORE lasts until a heading ends in 用語定義 or 用語集. NOW reads term
	 * and description lines. FINISH is final for the rest of the document.
	 */
	int checkTermMode_ = CHECK_TERM_MODE_BEFORE ;
	String findTerm_ ;		// 用語欄に記述された名詞
	String findMeanpart_ ;	// 用語欄の名詞に対する説明部分
	String[] meanPartLocation_ ;	// 用語欄の説明部分を含むブロック識別子
	int termLineNo_ ;		// 用語欄の名詞の行
	int skipline_ = 0 ;		//  スキップする行数
	int totalcolumn_= 0 ;
	boolean finditemcol_ = false ;	// タイトル行用
	boolean findmeancol_ = false ;	// タイトル行用
	TreeModel termModel_ = null ;
	/**
	 * 用語の欄に記述されている語と 用語の欄に記述されている語に対する解説欄の記述に著しい矛盾があるかチェックする
	 */
	private boolean checkTerm(KNPResult linedata,TreeModel model){

		if ( checkTermMode_ == CHECK_TERM_MODE_FINISH ) return true ;

		if ( termWordsDict_ == null || termWordsDict_.getWords().size() == 0){
			return true ;	// 辞書データが無いため、チェック処理は行わないものとする。
		}

		String lineword = linedata.getFullSentence().trim() ;
		if ( lineword.length() == 0 ) return true ;

		if ( checkTermMode_ == CHECK_TERM_MODE_BEFORE ){
			// 「用語集」「用語定義」として認識
			if (lineword.endsWith("用語定義") || lineword.endsWith("用語集")){
				checkTermMode_ = CHECK_TERM_MODE_NOW ;
				findTerm_ = null ;
				findMeanpart_ = "" ;
				meanPartLocation_ = null ;
				termLineNo_ = 0 ;
			}
			return true ;
		}

		// 用語の説明かどうかを判断する
		boolean resetflag = false ;		// 一連の用語の説明行が終わったかどうか...次のデータが用語の場合にtrueをセット
		String nextterm = null ;		// resetflag=trueの場合のみ。次の用語をセット

		// A number-only line ends the current description without starting a new term.
		if ( StringUtility.isNumber(lineword)){
			resetflag = true ;
		}else if(isNormOnly(linedata)){
			// A line of nouns and suffixes only is taken as the next term.
			nextterm = lineword ;	// 一緒の行に2つの行以上詰め込まれることは前提としない
			resetflag = true ;
		}else if ( findTerm_ != null ){
			// 用語の説明用の条件
			String[] nowlocation = locationMap_.getOriginalPartInfo(lineCounter_) ;
			// A description runs across lines until the section location changes. The first
			// description line records the location that later lines must match.
			if ( meanPartLocation_ != null && ! isSameLocation(meanPartLocation_,nowlocation)){
				// section-indexが変わった場合、用語の説明は終了とみなす。
				resetflag = true ;
			}else{
				findMeanpart_ += lineword.trim() ;
				if ( meanPartLocation_ == null){
					meanPartLocation_ = nowlocation ;	// この行の属するsection-index系列を記録
				}
			}
		}else{
			// If the first line after the heading is neither a term nor a number, the document is
			// not in term form. The check stops for good.
			resetflag = true ;
			checkTermMode_ = CHECK_TERM_MODE_FINISH ;		// 最初に用語の説明位置がとれなければ、checkTerm継続なし
		}

		// 直前部分の用語の説明と、辞書の同じ語の意味が同じかどうかのチェック
		if ( resetflag ){
			if ( findTerm_ != null && findMeanpart_.length() > 0){
				String definedmean = termWordsDict_.getValue(findTerm_) ;
				// Comparison is exact string equality with the concatenated description. Any
				// difference is reported, but a term missing from the dictionary is not.
				if ( definedmean != null && ! definedmean.equals(findMeanpart_)){
					// 意味が異なる場合、エラーを報告
					Resource res = Resource.getInstance() ;
					String msg = res.getMessage("cardionCheckRes.findWrongTerm",findTerm_) ;
					ArrayList<Integer> idlist = new ArrayList<Integer>() ;
					idlist.add(0) ;
					// The report uses the line and tree model saved when the term was read, not
					// those of the line that ended the description.
					checkResult_.addMessage(makeLineNo(termLineNo_),
							2,207,603,
							msg,definedmean);
					checkResult_.addTarget(findTerm_,termLineNo_,lineOffset_ + 0);
					checkResult_.setTreeModel(termModel_, idlist);
				}

			}
			findTerm_ = nextterm ;
			// Updated on every reset, even when no new term starts.
			termLineNo_ = lineCounter_ ;
			termModel_ = model ;
			findMeanpart_ = "" ;
			meanPartLocation_ = null ;
		}

		return true ;
	}

	private boolean isSameLocation(String[] baseLocation,String[] nextLocation){
		// A null location on either side never counts as the same place.
		if ( baseLocation == null || nextLocation == null){
			return false ;
		}
		if ( baseLocation.length != nextLocation.length){
			return false ;
		}else{
			for (int i=0 ; i<baseLocation.length ; i++){
				if ( ! baseLocation[i].equals(nextLocation[i])){
					return false ;
				}
			}
			return true ;
		}
	}

	/**
	 * 文の品詞がすべて名詞・接尾辞によって構成されているか否かを返す。
	 * @param linedata
	 * @return
	 */
	private boolean isNormOnly(KNPResult linedata){
		Iterator<KNPParts> piter = linedata.getParts().iterator() ;
		while( piter.hasNext()){
			KNPParts nowpart = piter.next() ;
			Iterator<String> titer = nowpart.getWordPartTypes().iterator() ;
			Iterator<String> witer = nowpart.getWordParts().iterator() ;
			while(titer.hasNext()){
				String nowword = witer.next() ;
				String nowtype = titer.next() ;
				// Unlike isMeaningSentence, types must equal 名詞 or 接尾辞 exactly. The word iterator
				// advances in step with the type iterator.
				if ( ! nowtype.equals("名詞") && ! nowtype.equals("接尾辞") ){
					return false ;
				}
			}
		}
		String fullword = linedata.getFullSentence() ;
		// A line holding both an opening and a closing bracket is not taken as a bare term.
		if ( (withOpenKakko(fullword) > 0) && (withCloseKakko(fullword) > 0) ){
			// 開き括弧と閉じ括弧の両方を含む行は対象外とする
			return false ;
		}
		return true ;
	}

	private void checkContradiction(){
		if (sameSituations_.size() == 0) return ;
		Iterator<String> keyiter = sameSituations_.keySet().iterator() ;
		while(keyiter.hasNext()){
			String nowkey = keyiter.next() ;
			ArrayList<SituationData> resvals = sameSituations_.get(nowkey) ;
			if ( resvals.size() <= 1) continue;
		}
	}

	/**
	 * Returns false and reports at the first earlier statement that conflicts with the new one.
	 * Later entries are not compared.
	 */
	private boolean checkContradiction(ArrayList<SituationData> entryinfo,SituationData newdata){
		// 矛盾条件が制定された場合、矛盾した情報を含める
		boolean result = true ;
		Iterator<SituationData> eiter = entryinfo.iterator() ;
		while(eiter.hasNext())
		{
			SituationData entrydata = eiter.next() ;
			boolean match = true ;

			// を格・に格・述語・否定の組み合わせから矛盾を判定する
			if ( entrydata.woPartWord_.equals(newdata.woPartWord_)){
				if ( entrydata.niPartWord_.equals(newdata.niPartWord_)){
					// With the same を and に parts, the same predicate with opposite negation
					// conflicts. Different predicates conflict only when they are antonyms with
					// equal negation.
					if ( entrydata.predicate_.equals(newdata.predicate_)){
						if ( entrydata.isDeny_ != newdata.isDeny_){
							match = false ;
						}
					}else{
						if ( isAntonym(newdata.predicate_,entrydata.predicate_)
								&& entrydata.isDeny_ == newdata.isDeny_){
							// 肯定ベース同士・否定ベース同士で対義語同士の結果は矛盾と見なす ... 例）※ 「ｘｘｘｘを１２度以下に保持する」→「０ｏ０を５度以下に保持する」
							match = false ;
						}
					}
				}else{
					// With different に targets, both must be non-empty. The same predicate with
					// equal negation then conflicts.
					if ( entrydata.niPartWord_.length() > 0 && newdata.niPartWord_.length() > 0 ){
						if (entrydata.predicate_.equals(newdata.predicate_)){
							if  (entrydata.isDeny_ == newdata.isDeny_){
								// 異なる対象に同じ動作をする場合、相反する。... 例）※ 「０ｉ０に冷却１」→「０ｉ０に２を投与」
								match = false ;
							}
						}
					}
				}
			}

			if ( match ) continue ;

			String[] msgpart = new String[3] ;
			msgpart[0] = entrydata.lineNo_ ;
			msgpart[1] = entrydata.getMessage() ;
			String msg1 = Resource.getInstance().getMessage("cardionCheckRes.findContradiction1",msgpart) ;

			msgpart[0] = newdata.lineNo_ ;
			msgpart[1] = newdata.getMessage() ;
			String msg2 = Resource.getInstance().getMessage("cardionCheckRes.findContradiction1",msgpart);

			// The outer message joins the shared condition and its joining word with the two
			// per-line messages built above.
			msgpart[0] = newdata.conditionPart_ + newdata.jointWord_ ;
			msgpart[1] = msg1 ;
			msgpart[2] = msg2 ;
			String msg = Resource.getInstance().getMessage("cardionCheckRes.findContradiction2",msgpart);

			checkResult_.addMessage(0,
					Resource.getInstance().getLabel("cardionCheckRes.resultLineAll"),
					2, 205, 601, msg,"");

			result = false ;
			break ;

		}
		return result ;
	}
}
