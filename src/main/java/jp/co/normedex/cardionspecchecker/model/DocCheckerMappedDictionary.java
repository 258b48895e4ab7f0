/*
 * Extends the base dictionary so that each word maps to one associated string, the flickwords
 * value, kept in wordsMap_ alongside the inherited words_ list. The two-argument addWord and
 * deleteWord keep both structures in step. isExists, getKeys, getValue, replaceWhitespace, clone
 * and toXML read only the map. A word placed only in words_ through the inherited one-argument
 * addWord is therefore invisible to those map-based methods.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class DocCheckerMappedDictionary extends DocCheckerDictionary {
	
	/**
	 * Maps each word to its associated string; values are never null because addWord rejects a
	 * null before storing.
	 */
	HashMap<String, String> wordsMap_ = new HashMap<String, String>();

	public DocCheckerMappedDictionary(String name, int type) {
		this(name, type, false);
	}
	public DocCheckerMappedDictionary(String name, int type, boolean newflag) {
		super(name, type, newflag);
	}

	/**
	 * 単語を辞書に追加する。
	 *
	 * @return 追加結果。true=正常に追加, false=不正な追加(引数にnullが渡された場合等)を行った為、
	 * 追加が行われなかった場合。
	 */
	public boolean addWord(String word, String flickwords) {
		// Both arguments must be non-null; a null leaves the list and the map unchanged.
		if (word == null || flickwords == null) {
			return false;
		}
		
		// An existing word is not appended to words_ a second time, but its mapped value is
		// replaced, so re-adding a word updates its value and still returns true.
		if (!this.words_.contains(word)) {
			this.words_.add(word);
		}
		this.wordsMap_.put(word, flickwords);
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
		return this.wordsMap_.containsKey(word);
	}
	
	/**
	 * Returns a fresh copy, so edits to it do not touch the dictionary; its order follows HashMap
	 * iteration, not insertion order.
	 */
	public ArrayList<String> getKeys() {
		return new ArrayList<String>(wordsMap_.keySet());
	}
	
	public String getValue(String word) {
		return wordsMap_.get(word);
	}
	
	public void replaceWhitespace() {
		Iterator<String> kiter = wordsMap_.keySet().iterator();
		while (kiter.hasNext()) {
			String nowkey = kiter.next();
			String nowval = wordsMap_.get(nowkey);
			nowval = nowval.replaceAll("[ \t]+", "　");
			nowval = nowval.replaceAll("\r\n", "");
			nowval = nowval.replaceAll("\n", "");
			nowval = nowval.replaceAll("\r", "");
			// Putting to a key that already exists is not a structural change, so it does not
			// disturb the key iterator.
			wordsMap_.put(nowkey, nowval);
		}
	}
	
	public void clear() {
		wordsMap_.clear();
		words_.clear();
	}
	
	@Override
	public Object clone() {
        DocCheckerMappedDictionary clone_;
    	// The base clone already gave words_ its own list, but the copied map field still points
    	// to this object's map, so a new map is built.
    	clone_ = (DocCheckerMappedDictionary)super.clone();
    	clone_.wordsMap_ = new HashMap<String,String>();
    	Iterator<String> kiter = wordsMap_.keySet().iterator();
    	while(kiter.hasNext()) {
    		String nowkey = kiter.next();
    		String nowval = wordsMap_.get(nowkey);
    		clone_.wordsMap_.put(new String(nowkey), new String(nowval));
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
		
		// Items are written from the map in HashMap order, so their order can differ from words_.
		Iterator<String> witer = wordsMap_.keySet().iterator();
		while(witer.hasNext()) {
			String nowkey = witer.next();
			String otherword = wordsMap_.get(nowkey);
			builder.append("<item word=\"");
			builder.append(StringUtility.escapeXMLString(nowkey));
			builder.append("\" otherword=\"");
			builder.append(StringUtility.escapeXMLString(otherword));
			builder.append("\"/>");
		}
		builder.append("</dictionary>");
		return builder.toString();
	}
	
}
