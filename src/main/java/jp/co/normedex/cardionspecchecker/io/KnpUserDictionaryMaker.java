/*
 * Serializes the words of a KnpDictionary as parenthesized text entries, one per word, through the
 * output methods inherited from DictionaryMaker. writeDictionary walks the dictionary's word set
 * and skips words with no reading. For each remaining word, writeKnpWord builds the entry from its
 * key, reading, kana and numeric type, and the type selects labels from the two parallel tables.
 * The text encoding is UTF-8 unless a constructor is given another.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.KnpDictionary;

public class KnpUserDictionaryMaker extends DictionaryMaker{
	/**
	 * Labels for the outer level of an entry, indexed by type minus one; this table runs parallel
	 * to TYPE_SUBCATEGORY, both holding 33 entries, so types 1 to 33 each select a pair of labels.
	 */
	public static final String[] TYPE_MAINCATEGORY = {
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u540d\u8a5e",
		"\u52d5\u8a5e",
		"\u5f62\u5bb9\u8a5e",
		"\u5f62\u5bb9\u52d5\u8a5e",
		"\u526f\u8a5e",
		"\u9023\u4f53\u8a5e",
		"\u63a5\u7d9a\u8a5e",
		"\u611f\u52d5\u8a5e",
		"\u52a9\u8a5e",
		"\u52a9\u8a5e",
		"\u52a9\u8a5e",
		"\u52a9\u8a5e",
		"\u52a9\u52d5\u8a5e",
		"\u63a5\u982d\u8f9e",
		"\u63a5\u982d\u8f9e",
		"\u63a5\u982d\u8f9e",
		"\u63a5\u982d\u8f9e",
		"\u63a5\u5c3e\u8f9e",
		"\u63a5\u5c3e\u8f9e",
		"\u63a5\u5c3e\u8f9e",
		"\u63a5\u5c3e\u8f9e",
		"\u63a5\u5c3e\u8f9e",
		"\u63a5\u5c3e\u8f9e",
		"\u63a5\u5c3e\u8f9e"
	};

	/**
	 * Labels for the second level, read at the same index as TYPE_MAINCATEGORY; an empty string
	 * here still produces the surrounding parentheses, giving an empty second label.
	 */
	public static final String[] TYPE_SUBCATEGORY = {
		"\u666e\u901a\u540d\u8a5e",
		"\u30b5\u5909\u540d\u8a5e",
		"\u56fa\u6709\u540d\u8a5e",
		"\u4eba\u540d",
		"\u5730\u540d",
		"\u7d44\u7e54\u540d",
		"\u6570\u8a5e",
		"\u5f62\u5f0f\u540d\u8a5e",
		"\u526f\u8a5e\u7684\u540d\u8a5e",
		"\u6642\u76f8\u540d\u8a5e",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"\u683c\u52a9\u8a5e",
		"\u526f\u52a9\u8a5e",
		"\u63a5\u7d9a\u52a9\u8a5e",
		"\u7d42\u52a9\u8a5e",
		"",
		"\u540d\u8a5e\u63a5\u982d\u8f9e",
		"\u52d5\u8a5e\u63a5\u982d\u8f9e",
		"\u30a4\u5f62\u5bb9\u8a5e\u63a5\u982d\u8f9e",
		"\u30ca\u5f62\u5bb9\u8a5e\u63a5\u982d\u8f9e",
		"\u540d\u8a5e\u6027\u8ff0\u8a9e\u63a5\u5c3e\u8f9e",
		"\u540d\u8a5e\u6027\u540d\u8a5e\u63a5\u5c3e\u8f9e",
		"\u540d\u8a5e\u6027\u540d\u8a5e\u52a9\u6570\u8f9e",
		"\u540d\u8a5e\u6027\u7279\u6b8a\u63a5\u5c3e\u8f9e",
		"\u5f62\u5bb9\u8a5e\u6027\u8ff0\u8a9e\u63a5\u5c3e\u8f9e",
		"\u5f62\u5bb9\u8a5e\u6027\u540d\u8a5e\u63a5\u5c3e\u8f9e",
		"\u52d5\u8a5e\u6027\u63a5\u5c3e\u8f9e"
	};
	
	private static KnpUserDictionaryMaker object_ = null;
	
	/**
	 * Lazily creates one shared instance, built by the private constructor rather than by either
	 * public one.
	 */
	public static KnpUserDictionaryMaker getInstance(){
		if(object_ == null){
			object_ = new KnpUserDictionaryMaker();
		}
		return object_;
	}
	
	/**
	 * Passes a null stream to the superclass, so this instance has only the encoding set here.
	 */
	private KnpUserDictionaryMaker(){
		super(null);
		setEncode("UTF-8");
	}
	
	public KnpUserDictionaryMaker(OutputStream os){
		this(os,"UTF-8");
	}
	
	public KnpUserDictionaryMaker(OutputStream os,String encode){
		super(os);
		setEncode(encode);
	}

	@Override
	public boolean writeDictionary(KnpDictionary dic) throws IOException {
		// Words whose reading is null are skipped; each other word becomes one entry handed to
		// writeString as is, with no separator added here, and the method returns true once the
		// iteration ends.
		Iterator<String> worditer = dic.getWords().iterator();
		while(worditer.hasNext()){
			String nowkey   = worditer.next();
			String nowyomi  = dic.getYomi(nowkey);
			String nowkana  = dic.getYomiKana(nowkey);
			int    nowtype = dic.getType(nowkey);
			if(nowyomi == null){
				continue;
			}
			String oneworddata = writeKnpWord(nowkey,nowyomi,nowkana,nowtype);
			writeString(oneworddata);
		}
		return true;
	}


	private String writeKnpWord(String nowkey,String nowyomi,String nowkana,int nowtype) throws IOException{
		StringBuffer buffer = new StringBuffer();
		// A type larger than the table length yields an empty string, which writeDictionary still
		// passes to writeString; for example, type 1 reads index 0 of both tables.
		if(nowtype > TYPE_MAINCATEGORY.length) return buffer.toString();
		
		// With L standing for the fixed labels, key k, reading y and kana n give (MAIN (SUB ((L k
		// y n)(L y)(L "L:k/y")) )); the reading appears three times and the key twice.
		buffer.append("(");
		buffer.append(TYPE_MAINCATEGORY[nowtype-1]);
		buffer.append(" (");
		buffer.append(TYPE_SUBCATEGORY[nowtype-1]);
		buffer.append(" (");
			buffer.append("(\u898b\u51fa\u3057\u8a9e ");
			buffer.append(nowkey);
			buffer.append(" ");
			buffer.append(nowyomi);
			buffer.append(" ");
			buffer.append(nowkana);
			buffer.append(")");
			buffer.append("(\u8aad\u307f ");
			buffer.append(nowyomi);
			buffer.append(")");
			buffer.append("(\u610f\u5473\u60c5\u5831 \"\u4ee3\u8868\u8868\u8a18:");
			buffer.append(nowkey);
			buffer.append("/");
			buffer.append(nowyomi);
			buffer.append("\")");
			buffer.append(")");
		buffer.append(" )");
		buffer.append(")");
		return buffer.toString();
	}

}
