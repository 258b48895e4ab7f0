/*
 * Variant of the dictionary for the formal type, whose words each map to a FormalProperty holding
 * a formal string, explanation, type, initial value and restriction. The constructor always fixes
 * the type to FORMAL_DICTIONARY. The six-argument addWord and deleteWord update both the inherited
 * words_ list and wordsMap_, while lookups, clone and toXML use the map alone. clone copies each
 * property, so setter calls on a clone's entries leave the original untouched.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class FormalInfoDictionary extends DocCheckerDictionary {
	
	/**
	 * Keyed by word; addWord never stores a null key, and each value is a FormalProperty built for
	 * that call.
	 */
	HashMap<String, FormalProperty> wordsMap_ = new HashMap<String, FormalProperty>();

	public FormalInfoDictionary(String name) {
		this(name, false);
	}
	public FormalInfoDictionary(String name, boolean newflag) {
		super(name, DocCheckerDictionary.FORMAL_DICTIONARY, newflag);
	}

	/**
	 * 単語を辞書に追加する。
	 *
	 * @return 追加結果。true=正常に追加, false=不正な追加(単語にnullが渡された場合等)を行った為、
	 * 追加が行われなかった場合。
	 */
	public boolean addWord(String word, String formalword, String explanation, String type, String initVal, String restriction) {
		// Only word and formalword are checked; explanation, type, initVal and restriction may
		// pass through as null and are later handed to escapeXMLString by toXML.
		if (word == null || formalword == null) {
			return false;
		}
		
		// Re-adding an existing word keeps a single list entry and replaces its whole property set
		// with a new FormalProperty.
		if (!this.words_.contains(word)) {
			this.words_.add(word);
		}
		this.wordsMap_.put(word, new FormalProperty(formalword, explanation, type, initVal, restriction));
		return true;
	}
	
	/**
	 * 単語を辞書より削除する。
	 * 
	 * @param word 削除したい単語
	 */
	@Override
	public void deleteWord(String word) {
		this.words_.remove(word);
		this.wordsMap_.remove(word);
	}

	/**
	 * 単語がこの辞書に含まれているかを判定する。
	 * 
	 * @param word 判定したい単語
	 * @return true=含まれる, false=含まれない
	 */
	@Override
	public boolean isExists(String word) {
		// Answers from the map, so a word added only through the inherited one-argument addWord
		// reports false.
		return this.wordsMap_.containsKey(word);
	}
	
	/**
	 * Fresh copy of the keys in HashMap order; changing it does not affect the dictionary.
	 */
	public ArrayList<String> getKeys() {
		return new ArrayList<String>(wordsMap_.keySet());
	}
	
	/**
	 * Returns the stored FormalProperty itself, so its setters change the dictionary's entry
	 * directly; returns null when the word is absent.
	 */
	public FormalProperty getValue(String word) {
		return wordsMap_.get(word);
	}
		
	/**
	 * Empties both structures so that words_ and the map stay in step.
	 */
	public void clear() {
		wordsMap_.clear();
		words_.clear();
	}
	
	@Override
	public Object clone() {
        FormalInfoDictionary clone_;
    	clone_ = (FormalInfoDictionary)super.clone();
    	// After the base clone the map field is still shared with this object, so a fresh map
    	// holding copied properties replaces it.
    	clone_.wordsMap_ = new HashMap<String, FormalProperty>();
    	Iterator<String> kiter = wordsMap_.keySet().iterator();
    	while(kiter.hasNext()) {
    		String nowkey = kiter.next();
    		FormalProperty nowval = wordsMap_.get(nowkey);
    		// The copy constructor gives the clone its own FormalProperty; its String fields may
    		// be shared, since strings are immutable.
    		clone_.wordsMap_.put(new String(nowkey), new FormalProperty(nowval));
    	}
    	return clone_;
	}
	
	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<dictionary id=\"");
		builder.append(id_);
		builder.append("\"");
		builder.append(" name=\"");
		builder.append(StringUtility.escapeXMLString(name_));
		builder.append("\"");
		builder.append(" type=\"");
		builder.append(type_);
		builder.append("\"");
		builder.append(" locked=\"");
		if (isLocked_) {
			builder.append("true");
		} else {
			builder.append("false");
		}
		builder.append("\">");
		
		// Each map entry becomes an item element with word and type attributes and child elements
		// in a fixed order; the explanation is written under memo.
		Iterator<String> witer = wordsMap_.keySet().iterator();
		while(witer.hasNext()) {
			String nowkey = witer.next();
			FormalProperty nowprop = wordsMap_.get(nowkey);
			builder.append("<item word=\"");
			builder.append(StringUtility.escapeXMLString(nowkey));
			builder.append("\" type=\"");
			builder.append(StringUtility.escapeXMLString(nowprop.getType()));
			builder.append("\">");
			builder.append("<formalstr>");
			builder.append(StringUtility.escapeXMLString(nowprop.getFormalString()));
			builder.append("</formalstr>");
			builder.append("<initialValue>");
			builder.append(StringUtility.escapeXMLString(nowprop.getInitialValue()));
			builder.append("</initialValue>");
			builder.append("<restriction>");
			builder.append(StringUtility.escapeXMLString(nowprop.getRestriction()));
			builder.append("</restriction>");
			builder.append("<memo>");
			builder.append(StringUtility.escapeXMLString(nowprop.getExplanation()));
			builder.append("</memo>");
			builder.append("</item>");
		}
		builder.append("</dictionary>");
		return builder.toString();
	}
	
	/**
	 * A non-static inner class, so constructing one needs an enclosing FormalInfoDictionary
	 * instance, though its own methods read no outer state.
	 */
	public class FormalProperty {
		private String formalStr_;
		private String explanation_;
		private String type_;
		private String initialValue_;
		private String restriction_;
	
		/**
		 * The single-argument form sets the four other fields to empty strings rather than null.
		 */
		public FormalProperty(String formal) {
			this(formal, "", "", "", "");
		}
		/**
		 * Copies each field reference; later setter calls on either object do not affect the
		 * other.
		 */
		public FormalProperty(FormalProperty original) {
			this.formalStr_ = original.formalStr_;
			this.explanation_ = original.explanation_;
			this.type_ = original.type_;
			this.initialValue_ = original.initialValue_;
			this.restriction_ = original.restriction_;
		}
		public FormalProperty(String formal, String exp, String type, String initVal, String restrict) {
			formalStr_ = formal;
			explanation_ = exp;
			type_ = type;
			initialValue_ = initVal;
			restriction_ = restrict;
		}
		
		public void setFormalString(String val) {
			formalStr_ = val;
		}
		public String getFormalString() {
			return formalStr_;
		}
		public void setExplanation(String val) {
			explanation_ = val;
		}
		public String getExplanation() {
			return explanation_;
		}
		public void setType(String val) {
			type_ = val;
		}
		public String getType() {
			return type_;
		}
		public void setInitialValue(String val) {
			initialValue_ = val;
		}
		public String getInitialValue() {
			return initialValue_;
		}
		public void setRestriction(String val) {
			restriction_ = val;
		}
		public String getRestriction() {
			return restriction_;
		}
	}

}
