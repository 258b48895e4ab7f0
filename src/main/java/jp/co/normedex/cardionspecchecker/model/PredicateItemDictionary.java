/*
 * Keeps a dictionary of predicate entries keyed by word text, each holding a reading, a category,
 * case-particle details and example and memo text. Entries live in wordsMap_, and addWord,
 * deleteWord and clear also update the inherited words_ list so both stay in step. clone gives the
 * copy its own map holding new PredicateItem objects. toXML writes one dictionary element holding
 * an item element per entry, adding each closing item tag itself because PredicateItem.toXML
 * leaves it open.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * ARINEの叙述抽出辞書のリフティングアイテムクラスです．
 */
public class PredicateItemDictionary extends DocCheckerDictionary{
	/**
	 * One entry per word: a second addWord for the same word replaces the earlier entry. getKeys,
	 * isExists, clone and toXML all read from this map rather than from words_.
	 */
	HashMap<String, PredicateItem> wordsMap_;	//!< 登録されている全ワードと動詞情報

	public PredicateItemDictionary(String name){
		// Delegates with newflag false.
		this(name,false);
	}

	public PredicateItemDictionary(String name, boolean newflag){
		// The dictionary type is always PREDICATE_DICTIONARY; name and newflag go to the base
		// class unchanged.
		super(name, DocCheckerDictionary.PREDICATE_DICTIONARY, newflag);
		wordsMap_ = new HashMap<String, PredicateItem>();
	}
	
	/**
	 * ディクショナリに指定されたワードを追加します．
	 *  @param word		ワードテキスト
	 *  @param yomi		読み
	 *  @param category 品詞
	 *  @param subject 主語：{が、は、も、こそ、さえ、など }
	 *  @param appendix 補助：{いる、ある}
	 *  @return 				登録に成功したか否か
	 */
	public boolean addWord(String word, String yomi, String category,
			  String subject, String appendix,
			  String wokaku, int wotype, int womust, String nikaku, int nitype, int nimust,
			  String example, String examplememo, String otherjyosi, String memo,String synonym,String antonym){
		// Only word and yomi are checked; every other argument is stored as given, and the int
		// codes are not range-checked.
		if(word==null || yomi==null){
			return false;
		}
		// The contains check keeps words_ free of duplicates, while the put below overwrites.
		// Adding the same word twice therefore leaves one list element and the second call's
		// values in the map.
		if(!words_.contains(word)){
			words_.add(word);
		}
		// The int codes are stored verbatim; PredicateItem.toXML maps a must value of 1 to true, 2
		// to false and anything else to unknown.
		wordsMap_.put(word,new PredicateItem(word,yomi,category,subject,appendix,wokaku,wotype,womust,nikaku,nitype,nimust,example,examplememo,otherjyosi,memo,synonym,antonym));
		return true;
	}

	/**
	 * 引数のワードをディクショナリより削除します．
	 * @param word 単語
	 */
	@Override
	public void deleteWord(String word){
		// Removes the word from both structures; a word that is not registered leaves both
		// unchanged.
		words_.remove(word);
		wordsMap_.remove(word);	
	}

	@Override
	public boolean isExists(String word){
		// Answers from the map only, so a word counts as present only if addWord stored an entry
		// for it.
		return wordsMap_.containsKey(word);
	}
	
	/**
	 * ディクショナリのキーのArrayListを取得します．
	 * @return　ディクショナリのキー一覧 
	 */
	public ArrayList<String> getKeys(){
		// Returns a new list, so changing it does not alter the dictionary; element order follows
		// HashMap iteration, not insertion order.
		return new ArrayList<String>(wordsMap_.keySet());		
	}
	
	/**
	 * ディクショナリのキーに対応する値"PredicateItem"を取得します．
	 * @return　ディクショナリの値 
	 */
	public PredicateItem getValue(String word){
		// Returns null when the word is not registered.
		return wordsMap_.get(word);		
	}
	
	/**
	 * ディクショナリのワードをクリアします．
	 */
	public void clear() {
		// Both structures are cleared together so that words_ and the map keys keep matching.
		wordsMap_.clear();
		words_.clear();
	}

	
	/**
	 * ディクショナリの叙述プロパティのコピーを返します．
	 */
	@Override
	public Object clone(){
		PredicateItemDictionary clone_=(PredicateItemDictionary)super.clone();
		// A fresh map is assigned so that adding or removing words on the copy does not touch this
		// dictionary's map.
		clone_.wordsMap_ = new HashMap<String,PredicateItem>();
		Iterator<String> kiter = wordsMap_.keySet().iterator();
		while(kiter.hasNext()){
			String nowkey = kiter.next();
			PredicateItem nowval = wordsMap_.get(nowkey);
			// The copy constructor gives the clone its own PredicateItem objects, so setters
			// called on the copy's entries do not change this dictionary's entries.
			clone_.wordsMap_.put(new String(nowkey), new PredicateItem(nowval));
		}
		return clone_;
	}

	/**
	 * 各単語のプロパティをXML形式で取得
	 */
	@Override
	public String toXML(){
		// Output shape: a dictionary element with id, name, type and locked attributes, followed
		// by the items. Of the four attributes, only name is passed through escapeXMLString.
		StringBuilder builder = new StringBuilder();
		builder.append("<dictionary id=\"");
		builder.append(this.id_);
		builder.append("\"");
		builder.append(" name=\"");
		builder.append(StringUtility.escapeXMLString(name_));
		builder.append("\"");
		builder.append(" type=\"");
		builder.append(type_);
		builder.append("\"");
		builder.append(" locked=\"");
		if(isLocked_==true){
			builder.append("true");
		}else{
			builder.append("false");
		}
		builder.append("\">");
		// Items come out in HashMap iteration order, so the order is not stable across different
		// contents.
		Iterator<String> witer = wordsMap_.keySet().iterator();
		while(witer.hasNext()){
			String nowkey = witer.next();
			PredicateItem nowprop = wordsMap_.get(nowkey);
			builder.append(nowprop.toXML());
			// The closing tag is appended here because PredicateItem.toXML leaves the item element
			// open.
			builder.append("</item>");
		}
		builder.append("</dictionary>");
		return builder.toString();
	}

	/**
	 * ディクショナリデータの保持クラス
	 */
	public class PredicateItem{
		private String word_;		//!< ワードテキストの文字列
		private String yomi_;		//!< 読みの文字列
		private String category_;	//!< 品詞
		private String subject_;	//!< 主語：{が、は、も、こそ、さえ、など }
		private String appendix_;	//!< 補助：{いる、ある}
		private String wokaku_;		//!< 「を」格：[する]に対し送り仮名〜「を」の意味を保持する場合のみ
		private int    wotype_;		//!< 動作対象の種類：[0..該当なし。1..人。2..モノ。3..人およびモノ]
		private int    womust_;		//!< 動作対象必須かの情報:[1..必須、2..省略可、0..未設定]
		private String nikaku_;		//!< 「に」格：[する]に対し送り仮名〜「に」の意味を保持する場合のみ
		private int    nitype_;		//!< 動作起点の種類：[0..該当なし。1..人。2..モノ。3..人およびモノ]
		private int    nimust_;		//!< 動作起点だ有無：[1..必須、2..省略可、0..未設定]
		private String example_;	//!< 例文  例）ユーザが選択した
		private String examplememo_;//!< 例文のメモなど  例）※動作対象は必ず「人」
		private String otherjyosi_;	//!< その他の助詞
		private String memo_;		//!< メモ
		private String synonym_;	//!< 類義語
		private String antonym_;	//!< 対義語

		public PredicateItem(String word){
			// The defaults leave every string empty and set both type codes to 1. Both must codes
			// are 0, which toXML writes as must="unknown".
			this(word,"","","","","",1,0,"",1,0,"","","","","","");
		}
		
		public PredicateItem(PredicateItem original){
			// Copies every field one by one; the String references are shared, which is harmless
			// because strings are immutable.
			word_        = original.word_;
			yomi_        = original.yomi_;
			category_    = original.category_;
			subject_     = original.subject_;
			appendix_    = original.appendix_;
			wokaku_      = original.wokaku_;
			wotype_      = original.wotype_;
			womust_      = original.womust_;
			nikaku_      = original.nikaku_;
			nitype_      = original.nitype_;
			nimust_      = original.nimust_;
			example_     = original.example_;
			examplememo_ = original.examplememo_;
			otherjyosi_  = original.otherjyosi_;
			memo_        = original.memo_;
			synonym_     = original.synonym_;
			antonym_     = original.antonym_;
		}
		
		/**
		 * コンストラクタ
		 */
		public PredicateItem(String word, String yomi, String category, 
							String subject, String appendix,
							String wokaku, int wotype, int womust, String nikaku, int nitype, int nimust,
							String example, String examplememo, String otherjyosi, String memo, 
							String synonym,String antonym) {
			// Values are assigned without validation, so nulls or out-of-range codes pass straight
			// through to toXML.
			this.word_        = word;
			this.yomi_        = yomi;
			this.category_    = category;
			this.subject_     = subject;	//{が、は、も、こそ、さえ、など }
			this.appendix_    = appendix;
			this.wokaku_      = wokaku;
			this.wotype_      = wotype;
			this.womust_      = womust;
			this.nikaku_      = nikaku;
			this.nitype_      = nitype;
			this.nimust_      = nimust;
			this.example_     = example;
			this.examplememo_ = examplememo;
			this.otherjyosi_  = otherjyosi;
			this.memo_        = memo;
			this.synonym_     = synonym;
			this.antonym_     = antonym;
		}



		/**
		 * The accessors read and write the fields directly with no checks; a value set here
		 * appears in the next toXML output.
		 */
		public void setWord(String val){ word_ = val;}
		public String getWord() {return word_;}
		public void setYomi(String val){ yomi_ = val;}
		public String getYomi() {return yomi_;}
		public void setCategory(String val){ category_ = val;}
		public String getCategory() {return category_;}
		public void setSubject(String val){ subject_ = val;}
		public String getSubject() {return subject_;}
		public void setAppendix(String val){ appendix_ = val;}
		public String getAppendix() {return appendix_;}
		
		public void setWokaku(String val){ wokaku_ = val;}
		public String getWokaku() {return wokaku_;}
		public void setWoType(int val){ wotype_ = val;}
		public int getWoType() {return wotype_;}
		public void setWoMust(int val){ womust_ = val;}
		public int getWoMust() {return womust_;}
		public void setNikaku(String val){ nikaku_ = val;}
		public String getNikaku() {return nikaku_;}
		public void setNiType(int val){ nitype_ = val;}
		public int getNiType() {return nitype_;}
		public void setNiMust(int val){ nimust_ = val;}
		public int getNiMust() {return nimust_;}
		
		public void setExample(String val){ example_ = val;}
		public String getExample() {return example_;}
		public void setExampleMemo(String val){ examplememo_ = val;}
		public String getExampleMemo() {return examplememo_;}

		public void setOtherJyosi(String val){ otherjyosi_ = val;}
		public String getOtherJyosi() {return otherjyosi_;}
		
		public void setSynonym(String val){ synonym_ = val;}
		public String getSynonym() {return synonym_;}
		public void setAntonym(String val){ antonym_ = val;}
		public String getAntonym() {return antonym_;}

		public void setMemo(String val){ memo_ = val;}
		public String getMemo() {return memo_;}
		
		/**
		 * 「叙述」の内容をXMLの文字列に取得します
		 * 閉じタグ（</item>）は出力しません．
		 * @return 　「叙述」を意味するXMLタグの値 
		 */ 
		public String toXML(){
			StringBuilder builder = new StringBuilder();
			// The reading is written under the attribute name yomie, so any reader of this XML
			// must use that name.
			builder.append("<item word=\"");
			builder.append(StringUtility.escapeXMLString(this.word_));
			builder.append("\" yomie=\"");
			builder.append(StringUtility.escapeXMLString(this.yomi_));
			builder.append("\" category=\"");
			builder.append(StringUtility.escapeXMLString(this.category_));
			builder.append("\">");
			builder.append("<subject>");
			builder.append(StringUtility.escapeXMLString(this.subject_));
			builder.append("</subject>");
			builder.append("<appendix>");
			builder.append(StringUtility.escapeXMLString(this.appendix_));
			builder.append("</appendix>");
			builder.append("<wokaku name=\"");
			builder.append(StringUtility.escapeXMLString(this.wokaku_));
			builder.append("\" type=\"");
			builder.append(this.wotype_);
			builder.append("\" must=\"");
			// Example: womust 1 gives must="true", 2 gives "false", and the default 0 (or any
			// other value) gives "unknown".
			if(this.womust_==1){
				builder.append("true");
			}else if(this.womust_==2){
				builder.append("false");
			}else{
				builder.append("unknown");
			}
			builder.append("\">");
			// The wokaku element has no content; all its data is carried in attributes.
			builder.append("</wokaku>");
			builder.append("<nikaku name=\"");
			builder.append(StringUtility.escapeXMLString(this.nikaku_));
			builder.append("\" type=\"");
			builder.append(this.nitype_);
			builder.append("\" must=\"");
			// Uses the same 1/2/other mapping as womust.
			if(this.nimust_==1){
				builder.append("true");
			}else if(this.nimust_==2){
				builder.append("false");
			}else{
				builder.append("unknown");
			}
			builder.append("\">");
			builder.append("</nikaku>");
			builder.append("<example>");
			builder.append(StringUtility.escapeXMLString(this.example_));
			builder.append("</example>");
			builder.append("<examplememo>");
			builder.append(StringUtility.escapeXMLString(this.examplememo_));
			builder.append("</examplememo>");
			builder.append("<otherjyosi>");
			builder.append(StringUtility.escapeXMLString(this.otherjyosi_));
			builder.append("</otherjyosi>");
			builder.append("<memo>");
			builder.append(StringUtility.escapeXMLString(this.memo_));
			builder.append("</memo>");
			builder.append("<synonym>");
			builder.append(StringUtility.escapeXMLString(this.synonym_));
			builder.append("</synonym>");
			builder.append("<antonym>");
			builder.append(StringUtility.escapeXMLString(this.antonym_));
			builder.append("</antonym>");
			// No closing item tag is added; the dictionary's toXML appends it after each entry.
			return builder.toString();
		}
		
	}

	
	
}
