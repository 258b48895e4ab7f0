package jp.co.normedex.cardionspecchecker.io;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.DuplicateMeaningMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * this class handles the duplicate meaning dictionary
 * 
 *
 */
public class DuplicateDictionaryHandler extends DocCheckerHandler{

	/**
	 * get instance.
	 * @return DuplicateDictionaryHandler
	 */
	public static DuplicateDictionaryHandler getInstance(){
		if(object_==null){
			object_ = new DuplicateDictionaryHandler();		
		}
		return object_;
	}
	
	/**
	 * clear the information.
	 *
	 */
	public void clear(){
		dictionaries_ = new ArrayList<DuplicateMeaningMap>();
		m_isFinished=false;
	}
	
	/**
	 * get the result of parsed document.
	 * @return
	 */
	public ArrayList<DuplicateMeaningMap> getResult(){
		return dictionaries_;
	}
	
	/**
	 * Same as the base class version: text goes to the innermost open element.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		String nowvalue = new String(ch, start, length);
		if (!(m_items.isEmpty())) {
			ParseItem target = m_items.lastElement();
			target.addValue(nowvalue);
		}
	}
	
	/**
	 * change '&amp;' etc to symbol letter.
	 * @param basestr
	 * @return
	 */
	protected String reescapeXMLString(String basestr){
		// Null gives an empty string. "&amp;" is handled last so that "&amp;lt;" becomes "&lt;"
		// and not "<".
		if(basestr==null){
			return "";
		}
		// "&amp;" is replaced last so that its result is not unescaped again
		String[] keywords = new String[]
		{   "&lt;",
			"&gt;",
			"&apos;",
			"&quot;",
			"&amp;"};
		String[] exchangestr = new String[]
	   {   "<",
			">",
			"'",
			"\"",
			"&"};
		String workstr = basestr ;
		for(int i = 0;i < keywords.length;i++){
			workstr = workstr.replaceAll(keywords[i],exchangestr[i]);
		}
		return workstr;
	}
	
	/**
	 *  remove trailing <CR>,<LF> characters.
	 * @param basestr
	 * @return
	 */
	protected String cutLastCR(String basestr){
		// Removes only trailing CR and LF characters; an all-newline string becomes empty.
		int count=basestr.length();
		for(int i=basestr.length()-1;i>=0;i--){
			char nowchar=basestr.charAt(i);
			if(!(nowchar=='\r' || nowchar=='\n'))
				break;
			count--;
		}
		String result=basestr.substring(0, count);
		return result;
	}
	
	/**
	 * extended method of super class.
	 */
	public void startElement(String uri, String name, String qname, Attributes attrs)
	throws SAXException
	{
		String tagname="";
		if(name!=null && name.length()>0)
		{
			tagname=name;
		}else if(qname!=null && qname.length()>0){
			tagname=qname;
		}
		
		ParseItem newitem=new ParseItem(uri,tagname,attrs);
		m_items.addElement(newitem);
	}
	
	/**
	 * extended method of super class.
	 */
	public void endElement(String uri, String name, String qname)
	throws SAXException
	{
		// Once duplicateDictionary has closed, later events are ignored.
		if(m_isFinished){
			return;
		}
		
		String tagname="";
		if(name!=null && name.length()>0)
		{
			tagname=name;
		}else if(qname!=null && qname.length()>0){
			tagname=qname;
		}

		if(!(m_items.isEmpty()))
		{
			ParseItem target=m_items.lastElement();
			if(!tagname.equals(target.getName()))
			{ 	
				throw new SAXException("Unknown format");
			}
			m_items.removeElementAt(m_items.size()-1);
			
			// element process
			if(tagname.equals("duplicateDictionary")){
				this.createDictionary(target);
				m_isFinished=true;
				return;
			}
			
			if(m_items.size()>=1)
			{
				ParseItem parentitem=m_items.lastElement();
				parentitem.addValue(target);
			}
	}
	else
	{
		throw new SAXException("Unknown format. call endElement without startEllement");
		}
	}	
	
	/**
	 * create the dictionary model from the item
	 * @param item
	 * @throws SAXException
	 */
	protected void createDictionary(ParseItem item) throws SAXException{
		Iterator iter = item.getValues().iterator();
		while(iter.hasNext()){
			Object nextobj = iter.next();
			if(nextobj instanceof ParseItem){
				ParseItem subitem = (ParseItem) nextobj;
				if(!subitem.getName().equals("mapdefines")){
					continue;
				}
				Attributes subattr = subitem.getAttributes();
				String word1=subattr.getValue("word1");
				String word2=subattr.getValue("word2");
				// The attribute name is spelled randamOrder, and files must use that same
				// spelling.
				String randomOrder=subattr.getValue("randamOrder");
				String fullmatch=subattr.getValue("fullmatch");
				// The map starts with both flags true, and each flag is cleared unless its
				// attribute is exactly "true".
				DuplicateMeaningMap nowmap=new DuplicateMeaningMap(word1,word2,true,true);
				if(randomOrder==null || !randomOrder.equals("true")){
					nowmap.randomOrder_=false;
				}
				if(fullmatch==null || !fullmatch.equals("true")){
					nowmap.fullmatch_=false;
				}				
				dictionaries_.add(nowmap);
			}
		}
	}
	
	/**
	 * get the instance. the object is DuplicateDictionaryHandler
	 */
	private static DuplicateDictionaryHandler object_ = null;
	
	/**
	 * dictionaries
	 */
	private ArrayList<DuplicateMeaningMap> dictionaries_ = new ArrayList<DuplicateMeaningMap>();
}
