/*
 * Parses the dictionary XML that DictionaryWriter produces back into dictionary objects through
 * SAX callbacks. startElement pushes a ParseItem for every element onto the inherited m_items
 * stack, and the inherited characters adds text to the top item. endElement pops that item,
 * attaches it to its parent and, for the four dictionary tags, builds a model object into
 * dictionaries_. The handler is a shared singleton, so callers call clear() before a parse and
 * read getResult() after it; once the closing docCheckerDictionaries tag sets m_isFinished, later
 * end tags are ignored.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocCheckerDictionaryHandler extends DocCheckerHandler{

	/**
	 * get instance.
	 * @return DocCheckerDictionaryHandler
	 */
	public static DocCheckerDictionaryHandler getInstance(){
		// Created on the first call; every later call returns the same handler, so its parse state
		// is shared by all callers.
		if(object_==null){
			object_ = new DocCheckerDictionaryHandler();		
		}
		return object_;
	}
	
	/**
	 * clear the information.
	 *
	 */
	public void clear(){
		// A new list is assigned rather than emptied, so a list returned by an earlier getResult()
		// keeps its contents. Resetting m_isFinished is needed, or endElement would ignore every
		// end tag of the next document.
		dictionaries_ = new ArrayList<DocCheckerDictionary>();
		m_isFinished=false;
	}

	/**
	 * get the result of parsed document.
	 * @return
	 */
	public ArrayList<DocCheckerDictionary> getResult(){
		// Returns the live list, which fills during parsing and is replaced by the next clear().
		return dictionaries_;
	}

	/**
	 * extended method of super class.
	 */
	public void startElement(String uri, String name, String qname, Attributes attrs)
	throws SAXException
	{
		String tagname="";
		// Prefers the local name and falls back to the qualified name, which SAX supplies when
		// namespace processing is off and the local name is empty.
		if(name!=null && name.length()>0)
		{
			tagname=name;
		}else if(qname!=null && qname.length()>0){
			tagname=qname;
		}

		// Every element is pushed, known or not, so the stack depth follows the open elements.
		ParseItem newitem=new ParseItem(uri,tagname,attrs);
		m_items.addElement(newitem);
	}

	/**
	 * extended method of super class.
	 */
	public void endElement(String uri, String name, String qname)
	throws SAXException
	{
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
			
			// Element names must nest exactly; a closing tag that differs from the top of the
			// stack aborts the parse.
			if(!tagname.equals(target.getName()))
			{
				throw new SAXException("Unknown format");
			}
			m_items.removeElementAt(m_items.size()-1);

			// element process
			if(tagname.equals("docCheckerDictionary")){
				// Each dictionary is built when its closing tag arrives, because only then have
				// all its child elements been attached to it as values.
				this.createDictionary(target);
			}else if(tagname.equals("docCheckerMappedDictionary")){
				this.createMappedDictionary(target);
			}else if(tagname.equals("formalInfoDictionary")){
				this.createFormalInfoDictionary(target);
			}else if(tagname.equals("knpDictionary")){
				this.createKnpDictionary(target);
			}else if(tagname.equals("docCheckerDictionaries")){
				// Reaching the root's end tag marks the document done, so end tags after it are
				// ignored.
				m_isFinished = true;
				return;
			}
			
			// Attaching the finished item to its parent is what puts dictWord, wordMap and
			// worddefine elements into the dictionary item's values.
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
	 * create dictionary from ParseItem.
	 * @param item
	 * @throws SAXException
	 */
	protected void createDictionary(ParseItem item) throws SAXException{
		DocCheckerDictionary newdict = null;
		String tagname=item.getName();
		boolean res=false;
		try
		{
			Attributes attr=item.getAttributes();
			//get values from attrs
			String typeid=attr.getValue("type");
			// Any failure in this block, such as a missing or non-numeric type (type="abc" throws
			// NumberFormatException), is swallowed and leaves newdict null, so that dictionary is
			// dropped instead of failing the parse.
			int type = Integer.parseInt(typeid);
			String dictname=attr.getValue("name");
			String selected=attr.getValue("selected");

			newdict = new DocCheckerDictionary(dictname,type);
			// Only the exact string "true" selects the dictionary; "TRUE" or a missing attribute
			// leaves the default.
			if(selected!=null  && selected.equals("true")){
				newdict.setIsSelected(true);
			}
			//set items
			res=true;
		}
		catch(Exception e){
			//nothing to do. But dictionary=null.
		}

		if(newdict!=null){
			//parse values;
			Iterator iter = item.getValues().iterator();
			while(iter.hasNext()){
				Object nextobj = iter.next();
				if(nextobj instanceof ParseItem){
					ParseItem subitem = (ParseItem) nextobj;
					// Text chunks and other child elements among the values are skipped; only
					// dictWord children add words.
					if(!subitem.getName().equals("dictWord")){
						continue;
					}
					Attributes subattr = subitem.getAttributes();
					String subname=subattr.getValue("value");
					newdict.addWord(subname);
				}
			}
			dictionaries_.add(newdict);
		}
	}

	/**
	 * create mapped dictionary.
	 * @param item
	 * @throws SAXException
	 */
	protected void createMappedDictionary(ParseItem item) throws SAXException{
		DocCheckerMappedDictionary newdict = null;
		String tagname=item.getName();
		boolean res=false;
		try
		{
			Attributes attr=item.getAttributes();
			//get values from attrs
			String typeid=attr.getValue("type");
			int type = Integer.parseInt(typeid);
			String dictname=attr.getValue("name");
			String selected=attr.getValue("selected");

			newdict = new DocCheckerMappedDictionary(dictname,type);
			if(selected!=null && selected.equals("true")){
				newdict.setIsSelected(true);
			}
			//set items
			res=true;
		}
		catch(Exception e){
			//nothing to do. But dictionary=null.
		}
		if(newdict!=null){
			//parse values;
			Iterator iter = item.getValues().iterator();
			while(iter.hasNext()){
				Object nextobj = iter.next();
				if(nextobj instanceof ParseItem){
					ParseItem subitem = (ParseItem) nextobj;
					if(!subitem.getName().equals("wordMap")){
						continue;
					}
					Attributes subattr = subitem.getAttributes();
					String nowkey=subattr.getValue("keyword");
					String nowval=subattr.getValue("value");					
					// The value is passed on as read, even when the value attribute is absent.
					newdict.addWord(nowkey,nowval);
				}
			}
			dictionaries_.add(newdict);
		}
	}	
	
	/**
	 * create knp dictionary object. 
	 * @param item
	 * @throws SAXException
	 */
	protected void createKnpDictionary(ParseItem item) throws SAXException{
		KnpDictionary newdict = null;
		String tagname=item.getName();
		boolean res=false;
		try
		{
			Attributes attr=item.getAttributes();
			//get values from attrs
			String dictname=attr.getValue("name");
			String selected=attr.getValue("selected");

			// Unlike the first two builders, no type attribute is read at dictionary level; a Knp
			// dictionary is made from its name alone.
			newdict = new KnpDictionary(dictname);
			if(selected!=null && selected.equals("true")){
				newdict.setIsSelected(true);
			}
			//set items
			res=true;
		}
		catch(Exception e){
			//nothing to do. But dictionary=null.
		}
		if(newdict!=null){
			//parse values;
			Iterator iter = item.getValues().iterator();
			while(iter.hasNext()){
				Object nextobj = iter.next();
				if(nextobj instanceof ParseItem){
					ParseItem subitem = (ParseItem) nextobj;
					if(!subitem.getName().equals("worddefine")){
						continue;
					}
					Attributes subattr = subitem.getAttributes();
					String word=subattr.getValue("word");
					String yomi=subattr.getValue("yomi_hira");
					// The writer emits yomi_kana; yomi_kata is still read when yomi_kana is
					// absent.
					String yomi2=subattr.getValue("yomi_kana");
					if(yomi2==null){
						yomi2=subattr.getValue("yomi_kata");
					}
					String type=subattr.getValue("type");
					// A missing or non-numeric word type falls back to 1; for example type="x"
					// gives itype 1.
					int itype=1;
					try{
						itype=Integer.parseInt(type);
					}catch(Exception de){
						//keep the default type
					}
					newdict.addWord(word,yomi,yomi2,itype);
				}
			}
			dictionaries_.add(newdict);
		}
	}

	/**
	 * create formal info dictionary object. 
	 * @param item
	 * @throws SAXException
	 */
	protected void createFormalInfoDictionary(ParseItem item) throws SAXException{
		FormalInfoDictionary newdict = null;
		String tagname=item.getName();
		boolean res=false;
		try
		{
			Attributes attr=item.getAttributes();
			//get values from attrs
			String dictname=attr.getValue("name");
			String selected=attr.getValue("selected");

			newdict = new FormalInfoDictionary(dictname);
			if(selected!=null && selected.equals("true")){
				newdict.setIsSelected(true);
			}
			//set items
			res=true;
		}
		catch(Exception e){
			//nothing to do. But dictionary=null.
		}

		if(newdict!=null){
			//parse values;
			Iterator iter = item.getValues().iterator();
			while(iter.hasNext()){
				Object nextobj = iter.next();
				if(nextobj instanceof ParseItem){
					ParseItem subitem = (ParseItem) nextobj;
					if(!subitem.getName().equals("worddefine")){
						continue;
					}
					Iterator subiter = subitem.getValues().iterator();
					// Each field defaults to the empty string, so a missing child element yields
					// "" rather than null.
					String word="",formalStr="",exp="",type="",initVal="",rest="";
					while(subiter.hasNext()) {
						Object nextsubobj = subiter.next();
						if(nextsubobj instanceof ParseItem){
							ParseItem subsubitem = (ParseItem)nextsubobj;	
							if(subsubitem.getName().equals("inpvalue")){
								word=this.getStringValues(subsubitem);
							}else if(subsubitem.getName().equals("formalstr")){
								formalStr=this.getStringValues(subsubitem);
							}else if(subsubitem.getName().equals("explanation")){
								exp=this.getStringValues(subsubitem);
							}else if(subsubitem.getName().equals("type")){
								type=this.getStringValues(subsubitem);
							}else if(subsubitem.getName().equals("initialValue")){
								initVal=this.getStringValues(subsubitem);
							}else if(subsubitem.getName().equals("restriction")){
								rest=this.getStringValues(subsubitem);
							}
						}
					}
					// Entries whose inpvalue is empty or absent are dropped.
					if(word.length()>0){
						newdict.addWord(word, formalStr, exp,type, initVal, rest);
					}

				}
			}
			dictionaries_.add(newdict);
		}
	}

	/**
	 * get string value from ParseItem.
	 * @param item
	 * @return
	 */
	private String getStringValues(ParseItem item){
		// SAX may report one text node through several characters calls, each stored as a separate
		// String value, so the pieces are joined in order; nested element values are ignored.
		StringBuilder builder = new StringBuilder();
		Iterator iter = item.getValues().iterator();
		while(iter.hasNext()) {
			Object nextobj = iter.next();
			if(nextobj instanceof String){
				builder.append((String)nextobj);
			}
		}
		return builder.toString();
	}

	/**
	 * get the instance. the object is DocCheckerDictionaryHandler
	 */
	private static DocCheckerDictionaryHandler object_ = null;

	/**
	 * dictionaries
	 */
	private ArrayList<DocCheckerDictionary> dictionaries_ = new ArrayList<DocCheckerDictionary>();

}
