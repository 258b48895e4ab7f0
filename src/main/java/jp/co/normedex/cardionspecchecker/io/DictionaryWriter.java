package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;

/**
 * class for writing dictionaries data to xml.
 * 
 *
 */
public class DictionaryWriter extends XMLWriter {
	/**
	 * Nesting depth used to indent word elements; generateXML and write raise it by one while
	 * dictionaries are written and lower it after, so a word element gets two spaces per level.
	 */
	int m_indentLevel = 0;
	
	public static final String m_umlNamespace = "org.omg/standards/UML";
	
	/**
	 * get singleton handler
	 * @return
	 */
	public static DictionaryWriter getInstance(){
		// Lazy creation without synchronization; two threads arriving together may each build an
		// instance.
		if(object_==null){
			object_ = new DictionaryWriter();
		}
		return object_;
	}
	
	/**
	 * constructor
	 */
	private DictionaryWriter(){
		// The singleton has no stream and never sets m_dtdfileKey, so it is meant for generateXML,
		// which only returns a string.
		super(null);
		setEncode("UTF-8");
	}
	
	/**
	 * constructor with OutputStrem 
	 * @param stream
	 */
	public DictionaryWriter(OutputStream stream){
		super(stream);
		// Only this constructor sets the DTD key, so only stream-backed writers carry it into the
		// header.
		m_dtdfileKey = "xmiDtdFileName";
		setEncode("UTF-8");
	}
	
	/**
	 * generate XML string
	 * @param dictionaries
	 * @return
	 * @throws IOException
	 */
	public String generateXML(ArrayList dictionaries) throws IOException{
		// Produces the same root element as write but returns it as a string without the XML
		// header. Each dictionary is dispatched on its runtime type.
		StringBuilder builder = new StringBuilder();
		builder.append("<docCheckerDictionaries>");		
		m_indentLevel++;
		// The raw list is taken as DocCheckerDictionary; an element of any other type fails with
		// ClassCastException at next().
		Iterator<DocCheckerDictionary> iter = dictionaries.iterator();
		while(iter.hasNext()){
			DocCheckerDictionary nowdict  = iter.next();
			//write DocCheckerDictionary
			if(nowdict instanceof DocCheckerMappedDictionary){
				builder.append(writeMappedDictionary((DocCheckerMappedDictionary)nowdict));
			}else if(nowdict instanceof KnpDictionary){
				builder.append(writeKnpDictionary((KnpDictionary)nowdict));
			}else if(nowdict instanceof FormalInfoDictionary){
				builder.append(writeFormalInfoDictionary((FormalInfoDictionary)nowdict));
			}else{
				// Any other DocCheckerDictionary is written as a plain word list.
				builder.append(writeDictionary(nowdict));
			}			
		}
		m_indentLevel--;
		builder.append("</docCheckerDictionaries>");
		return builder.toString();
	}
	
	/**
	 * write XML string
	 * @param dictionaries
	 * @throws IOException
	 */
	public void write(ArrayList dictionaries) throws IOException{
		//write header
		this.writeXMLHeader();
		
		//write dictionary data
		StringBuilder builder = new StringBuilder();
		// As in generateXML, mapped, Knp and FormalInfo dictionaries get special handling here;
		// any other dictionary falls through to writeDictionary and is saved as a plain word
		// list.
		builder.append("<docCheckerDictionaries>");
		m_indentLevel++;
		Iterator<DocCheckerDictionary> iter = dictionaries.iterator();
		while(iter.hasNext()){
			DocCheckerDictionary nowdict  = iter.next();
			//write DocCheckerDictionary
			if(nowdict instanceof DocCheckerMappedDictionary){
				builder.append(writeMappedDictionary((DocCheckerMappedDictionary)nowdict));
			}else if(nowdict instanceof KnpDictionary){
				builder.append(writeKnpDictionary((KnpDictionary)nowdict));
			}else if(nowdict instanceof FormalInfoDictionary){
				builder.append(writeFormalInfoDictionary((FormalInfoDictionary)nowdict));
			}else{
				builder.append(writeDictionary(nowdict));
			}
		}
		m_indentLevel--;
		builder.append("</docCheckerDictionaries>");
		// The whole document is built in memory and handed over in one call after the header.
		this.writeXMLString(builder.toString());
		
	}
	
	/**
	 * write dictionary
	 * @param dictionary
	 * @return
	 * @throws IOException
	 */
	public String writeDictionary(DocCheckerDictionary dictionary) throws IOException{
		StringBuilder builder = new StringBuilder();
		// type and selected are written unescaped; getType() is numeric and isSelected() is a
		// boolean, so neither can contain XML metacharacters.
		builder.append("<docCheckerDictionary type=\"");
		builder.append(dictionary.getType());
		builder.append("\" name=\"");
		builder.append(escapeXMLString(dictionary.getName()));
		builder.append("\" selected=\"");
		builder.append(dictionary.isSelected());
		builder.append("\">");
		//write word list
		Iterator<String> worditer = dictionary.getWords().iterator();
		while(worditer.hasNext()){
			// Word elements carry indentation, but the start and end tags of the dictionary do
			// not.
			builder.append(this.writeWord(worditer.next()));
		}		
		builder.append("</docCheckerDictionary>");
		return builder.toString();
	}
	
	/**
	 * write mapped dictionary
	 * @param dictionary
	 * @return
	 * @throws IOException
	 */
	public String writeMappedDictionary(DocCheckerMappedDictionary dictionary) throws IOException{
		StringBuilder builder = new StringBuilder();
		builder.append("<docCheckerMappedDictionary type=\"");
		builder.append(dictionary.getType());
		builder.append("\" name=\"");
		builder.append(escapeXMLString(dictionary.getName()));
		builder.append("\" selected=\"");
		builder.append(dictionary.isSelected());
		builder.append("\">");
		//write word map
		Iterator<String> worditer = dictionary.getWords().iterator();
		while(worditer.hasNext()){
			String nowkey = worditer.next();
			String nowvalue = dictionary.getValue(nowkey);
			// A key with no value is left out entirely, so it does not survive a save and reload.
			if(nowvalue==null){
				continue;
			}
			builder.append(this.writeMappedWord(nowkey, nowvalue));
		}		
		builder.append("</docCheckerMappedDictionary>");
		return builder.toString();		
	}
	
	/**
	 * write Knp dictionary
	 * @param dictionary
	 * @return
	 * @throws IOException
	 */
	public String writeKnpDictionary(KnpDictionary dictionary) throws IOException{
		StringBuilder builder = new StringBuilder();
		builder.append("<knpDictionary type=\"");
		builder.append(dictionary.getType());
		builder.append("\" name=\"");
		builder.append(escapeXMLString(dictionary.getName()));
		builder.append("\" selected=\"");
		builder.append(dictionary.isSelected());
		builder.append("\">");
		//write word map
		Iterator<String> worditer = dictionary.getWords().iterator();
		while(worditer.hasNext()){
			String nowkey = worditer.next();
			String nowyomi = dictionary.getYomi(nowkey);
			String nowkana = dictionary.getYomiKana(nowkey);
			// getType(String) gives the per-word type, unlike getType() on the dictionary itself.
			int nowtype = dictionary.getType(nowkey);
			// Entries with no hiragana reading are skipped, while a null katakana reading is still
			// passed to escapeXMLString.
			if(nowyomi==null){
				continue;
			}
			builder.append(this.writeKnpWord(nowkey, nowyomi, nowkana, nowtype));
		}		
		builder.append("</knpDictionary>");
		return builder.toString();		
	}
	
	/**
	 * write FormalInfo dictionary
	 * @param dictionary
	 * @return
	 * @throws IOException
	 */
	public String writeFormalInfoDictionary(FormalInfoDictionary dictionary) throws IOException{
		StringBuilder builder = new StringBuilder();
		builder.append("<formalInfoDictionary type=\"");
		builder.append(dictionary.getType());
		builder.append("\" name=\"");
		builder.append(escapeXMLString(dictionary.getName()));
		builder.append("\" selected=\"");
		builder.append(dictionary.isSelected());
		builder.append("\">");
		//write formal info list
		Iterator<String> worditer = dictionary.getWords().iterator();
		while(worditer.hasNext()){
			String nowkey = worditer.next();
			FormalInfoDictionary.FormalProperty nowval = dictionary.getValue(nowkey);
			// Keys whose property lookup gives null are skipped.
			if(nowval==null){
				continue;
			}
			builder.append(this.writeFormalProperty(nowkey, nowval.getFormalString(), nowval.getExplanation(), nowval.getType(), nowval.getInitialValue(), nowval.getRestriction()));
		}		
		builder.append("</formalInfoDictionary>");
		return builder.toString();		
	}

	/**
	 * write word element
	 * @param word
	 * @return
	 * @throws IOException
	 */
	private String writeWord(String word) throws IOException{
		StringBuffer buffer=new StringBuffer();
		buffer.append(this.createSpaceString(m_indentLevel));
		buffer.append("<dictWord value=\"");
		buffer.append(escapeXMLString(word));
		buffer.append("\"/>");			
		return buffer.toString();
	}
	
	/**
	 * write mapped word element
	 * @param nowkey
	 * @param nowval
	 * @return
	 * @throws IOException
	 */
	private String writeMappedWord(String nowkey, String nowval) throws IOException{
		StringBuffer buffer=new StringBuffer();
		buffer.append(this.createSpaceString(m_indentLevel));
		buffer.append("<wordMap keyword=\"");
		buffer.append(escapeXMLString(nowkey));
		buffer.append("\" value=\"");
		buffer.append(escapeXMLString(nowval));
		buffer.append("\"/>");			
		return buffer.toString();
	}
	
	/**
	 * write knp word element
	 * @param nowkey
	 * @param nowyomi
	 * @param nowkana
	 * @param nowtype
	 * @return
	 * @throws IOException
	 */
	private String writeKnpWord(String nowkey, String nowyomi, String nowkana, int nowtype) throws IOException{
		StringBuffer buffer=new StringBuffer();
		buffer.append(this.createSpaceString(m_indentLevel));
		buffer.append("<worddefine word=\"");
		buffer.append(escapeXMLString(nowkey));
		buffer.append("\" yomi_hira=\"");
		buffer.append(escapeXMLString(nowyomi));
		// Written as yomi_kana, the name DocCheckerDictionaryHandler reads back.
		buffer.append("\" yomi_kana=\"");
		buffer.append(escapeXMLString(nowkana));
		buffer.append("\" type=\"");
		buffer.append(nowtype);
		buffer.append("\"/>");			
		return buffer.toString();
	}	
	
	/**
	 * write formal property element
	 * @param nowkey
	 * @param formalstr
	 * @param exp
	 * @param type
	 * @param initVal
	 * @param restrict
	 * @return
	 * @throws IOException
	 */
	private String writeFormalProperty(String nowkey, String formalstr, String exp, String type, String initVal, String restrict) throws IOException{
		StringBuffer buffer=new StringBuffer();
		buffer.append(this.createSpaceString(m_indentLevel));
		// Fields are child elements with text rather than attributes; the reader rebuilds each one
		// from the text inside its element.
		buffer.append("<worddefine>");	
		// for InputValue
		buffer.append("<inpvalue>");
		buffer.append(escapeXMLString(nowkey));
		buffer.append("</inpvalue>");
		// for formal string
		buffer.append("<formalstr>");
		buffer.append(escapeXMLString(formalstr));		
		buffer.append("</formalstr>");
		// for explanation
		buffer.append("<explanation>");
		buffer.append(escapeXMLString(exp));		
		buffer.append("</explanation>");
		// for type
		buffer.append("<type>");
		buffer.append(escapeXMLString(type));		
		buffer.append("</type>");
		// for initial value
		buffer.append("<initialValue>");
		buffer.append(escapeXMLString(initVal));
		buffer.append("</initialValue>");
		// for restriction
		buffer.append("<restriction>");
		buffer.append(escapeXMLString(restrict));		
		buffer.append("</restriction>");
		
		buffer.append("</worddefine>");			
		return buffer.toString();
	}


	/**
	 * create spaces for making indentation
	 * @param spaceNum
	 * @return
	 */
	protected String createSpaceString(int spaceNum){
		StringBuffer buf = new StringBuffer();
		// Two spaces per level, so level 2 gives four spaces; zero or negative gives an empty
		// string.
		for(int i = 0;i < spaceNum;i++){
			buf.append("  ");
		}
		return buf.toString();
	}
	
	/**
	 * the instance of this class
	 */
	private static DictionaryWriter object_ = null;	
}
