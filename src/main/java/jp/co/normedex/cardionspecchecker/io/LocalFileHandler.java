/*
 * Rebuilds saved check data from an XML document through SAX callbacks. startElement pushes a
 * ParseItem onto the items_ stack, characters appends text to the top item, and endElement pops
 * it. Four known tags are converted at once into results held in fields, while every other element
 * is attached to its parent so the converters can walk nested children later. The results are the
 * modified text per line with its location value, the entry file info with its location mapping,
 * and the exclude words, all read through the getters after parsing.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jp.co.normedex.cardionspecchecker.model.EntryFileInfo;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelPosition;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.model.TextFileMappingTable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalFileHandler extends DefaultHandler{
	public static final String DIFFFILE_TAG = "diffile";
	public static final String MODTEXT_TAG  = "modtext";
	public static final String ENTRYFILE_TAG = "entryFileInfo";
	public static final String SUBJECT_CHECK_EXCLUDEWORD_TAG ="subjectCheckExcludewords";
	/**
	 * Appended by getStringData after the joined text of an element.
	 */
	String lineseparator_;
	
	/**
	 * Stack of open elements; the last element is the innermost one still open.
	 */
	protected Vector<ParseItem>        items_ = new Vector<ParseItem>();
	/**
	 * Keyed by the line attribute of each modtext element and holding its text; modifyMap_ holds
	 * that element's reallocation attribute under the same key.
	 */
	private HashMap<Integer,String>    modifyStrings_ = null;
	private HashMap<Integer,String>    modifyMap_ = null;
	/**
	 * Stays null until an entryFileInfo element ends.
	 */
	private EntryFileInfo              entryInfo_ = null;
	private ArrayList<String>          sbjCheckExcludeWords_ = null; 
	public LocalFileHandler(){
		lineseparator_ = System.getProperty("line.separator");
		modifyStrings_ = new HashMap<Integer,String>();
		modifyMap_     = new HashMap<Integer,String>();
		entryInfo_     = null;
		sbjCheckExcludeWords_ = new ArrayList<String>();
	}

	/**
	 * The getters return the live collections, so a change made by one caller is seen by the
	 * handler and by every other caller.
	 */
	public HashMap<Integer,String> getModifyInfo(){
		return modifyStrings_;
	}
	public HashMap<Integer,String> getModifyMap(){
		return modifyMap_;
	}
	public EntryFileInfo getEntryFileInfo(){
		return entryInfo_;
	}
	public ArrayList<String> getSubjectCheckExcludeWords(){
		return sbjCheckExcludeWords_;
	}

	public void startElement(String uri,String name,String qname,Attributes attrs)throws SAXException{
		String tagname = "";
		// Uses the local name when the parser supplies one, else the qualified name, so the tag
		// constants match with or without namespace processing.
		if(name != null && name.length() > 0){
			tagname = name;
		}else if(qname != null && qname.length() > 0){
			tagname = qname;
		}
		ParseItem newitem = new ParseItem("",tagname,attrs);
		items_.addElement(newitem);
	}

	public void endElement(String uri,String name,String qname) throws SAXException{
		String tagname = "";
		if(name != null && name.length() > 0){
			tagname = name;
		}else if(qname != null && qname.length() > 0){
			tagname = qname;
		}
		// The closing tag must match the innermost open element; a mismatch aborts the parse with
		// a SAXException.
		if(!items_.isEmpty()){
			ParseItem target = items_.lastElement();
			if(!tagname.equals(target.getName()))
				throw new SAXException("Unknown format");
			
			items_.removeElementAt(items_.size()-1);
			// Elements handled here are consumed and not attached to their parent, so an enclosing
			// element never sees them among its values.
			if(tagname.equals(DIFFFILE_TAG)){
				parseDiffFile(target);
			}else if(tagname.equals(MODTEXT_TAG)){
				parseModifyText(target);
			}else if(tagname.equals(ENTRYFILE_TAG)){
				parseEntryFileInfo(target);
			}else if(tagname.equals(SUBJECT_CHECK_EXCLUDEWORD_TAG)){
				parseSubjectCheckExcludeWords(target);
			}else{
				// Any other element becomes a child value of the enclosing element; the root
				// element, with nothing left below it on the stack, is dropped.
				if(items_.size() >= 1){
					ParseItem parentitem = items_.lastElement();
					parentitem.addValue(target);
				}
			}
		}
	}

	public void characters(char[] ch,int start,int length) throws SAXException{
		String nowval = new String(ch,start,length);
		// Text goes to the innermost open element. SAX may deliver one text run in several chunks,
		// and each chunk is stored separately for getStringData to join. Text outside every
		// element is ignored.
		if(nowval.length() == 0){
			return;
		}
		if(!items_.isEmpty()){
			ParseItem target = items_.get(items_.size()-1);
			target.addValue(nowval);
		}
	}

	private void parseDiffFile(ParseItem target){
		String nowid        = target.getAttributes().getValue("id");
		String nowloadingNo = target.getAttributes().getValue("oid");
	}

	/**
	 * A missing or non-numeric line attribute makes Integer.valueOf throw, and the element is
	 * dropped. A repeated line number replaces the earlier text and location. Example: line="12"
	 * with text abc stores abc plus the line separator under 12.
	 */
	private void parseModifyText(ParseItem target){
		String lineno = target.getAttributes().getValue("line");
		String basepos = target.getAttributes().getValue("reallocation");
		String modstr = getStringData(target);
		try{
			Integer lineval = Integer.valueOf(lineno);
			modifyStrings_.put(lineval,modstr);
			modifyMap_.put(lineval,basepos);
		}catch(Exception de){
			// Nothing to do.
		}
	}

	private void parseEntryFileInfo(ParseItem target){
		String origpath = null;
		// Each entryFileInfo element replaces the previous result, so the last one in the document
		// wins.
		String id  = (String)target.getAttributes().getValue("id");
		entryInfo_ = new EntryFileInfo(id);
		ParseItem mapitem = null;

		String tag = null;
		Iterator iter = target.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(nowobj instanceof ParseItem){
				ParseItem nowitem = (ParseItem)nowobj;
				// Path and tag come from getStringData, so a non-empty value carries the line
				// separator at its end.
				if(nowitem.getName().equals("originalpath")){
					entryInfo_.setOriginalFilePath(getStringData(nowitem));
					origpath = entryInfo_.getOriginalFilePath();
				}else if(nowitem.getName().equals("tag")){
					entryInfo_.setTag(getStringData(nowitem));
				}else if(nowitem.getName().equals("mappinginfo")){
					mapitem = nowitem;
				}
			}
		}
		// The mapping is parsed after the loop so that the original path is known whatever the
		// order of the child elements.
		if(mapitem != null){
			entryInfo_.setLocationMap(parseLocationMap(mapitem,new File(origpath)));
		}
	}

	/**
	 * Every child element adds its value attribute, and a child without that attribute adds null;
	 * the text of the children is ignored.
	 */
	private void parseSubjectCheckExcludeWords(ParseItem target){
		Iterator iter = target.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(nowobj instanceof ParseItem){
				ParseItem nowitem = (ParseItem)nowobj;
				String nowword = nowitem.getAttributes().getValue("value");
				sbjCheckExcludeWords_.add(nowword);
			}
		}
	}
	/**
	 * Only the first mapinfo child is used. Its type attribute selects a word or excel mapping,
	 * and any other value gives a text mapping. Returns null when there is no mapinfo child.
	 */
	private LocationMappingTable parseLocationMap(ParseItem target,File origfile){
		LocationMappingTable result = null;
		Iterator iter = target.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(!(nowobj instanceof ParseItem)) continue;
			ParseItem nowitem = (ParseItem)nowobj;
			if(!nowitem.getName().equals("mapinfo"))continue;
			
			String type = nowitem.getAttributes().getValue("type");
			if(type.equals("word")){
				result = parseWordMap(nowitem,origfile);
			}else if(type.equals("excel")){
				result = parseExcelMap(nowitem,origfile);
			}else{
				result = parseTextMap(nowitem,origfile);
			}
			break;
		}
		return result;
	}
	/**
	 * Each mapitem maps one extracted line (extline) to a position in the document. extline,
	 * pageNo and lineNo must parse as integers, and inside a table tableRow and tableColumn must
	 * too. If any parse fails that item is skipped and earlier items stay in the table.
	 */
	private LocationMappingTable parseWordMap(ParseItem target,File origfile){
		int getcount = 0;
		MSWordMappingTable result = new MSWordMappingTable(origfile);
		Iterator iter = target.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(!(nowobj instanceof ParseItem)) continue;
			ParseItem nowitem = (ParseItem)nowobj;
			if(!nowitem.getName().equals("mapitem"))continue;

			// データメンバに関係するパラメータ（常に取得）
			String extlineNo = nowitem.getAttributes().getValue("extline");

			// MSWordPositionに関係するパラメータ（常に取得）
			String pageNo  		= nowitem.getAttributes().getValue("pageNo");
			String historyItem  = nowitem.getAttributes().getValue("isHistoryItem");
			String headlineNo  	= nowitem.getAttributes().getValue("headlineNo");
			String paraName    	= nowitem.getAttributes().getValue("paragraphName");
			String lineNo      	= nowitem.getAttributes().getValue("lineNo");
			
			// MSWordPositionに関係するパラメータ（表内時だけ使用）
			String tblName   	= nowitem.getAttributes().getValue("tableName");
			String tblRow    	= nowitem.getAttributes().getValue("tableRow");
			String tblCol    	= nowitem.getAttributes().getValue("tableColumn");

			try{
				// データメンバの取得
				int extline = Integer.parseInt(extlineNo);
				// MSWordPositionの構築
				int page    = 0,line = 0;
				MSWordPosition newpos = null;
				page    = Integer.parseInt(pageNo);
				line    = Integer.parseInt(lineNo);
				// A non-empty tableName selects a table-cell position; otherwise the paragraph
				// name and line number are used. headlineNo is passed through as text, and only
				// the exact text true marks a history item.
				if(tblName != null && tblName.length() > 0){
					int row = 0,col = 0;
					row     = Integer.parseInt(tblRow);
					col     = Integer.parseInt(tblCol);
					newpos = new MSWordPosition(page,headlineNo,tblName,row,col);
				}else{
					newpos = new MSWordPosition(page,headlineNo,paraName,line);
				}
				// システム共通項の設定
				if(historyItem != null && historyItem.equals("true")){
					newpos.setHistoryItem(true);
				}
				// MSWordMappingTableに格納
				result.add(newpos,extline);
			}
			catch(Exception de){
				// Nothing to do.
			}
			getcount = getcount + 1;
		}
		return result;
	}
	/**
	 * Only extline is parsed, while sheetName and cellNo are passed as text, so an item is skipped
	 * only when extline is missing or not a number.
	 */
	private LocationMappingTable parseExcelMap(ParseItem target,File origfile){
		MSExcelMappingTable result = new MSExcelMappingTable(origfile);
		Iterator iter = target.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(!(nowobj instanceof ParseItem)) continue;
			ParseItem nowitem = (ParseItem)nowobj;
			if(!nowitem.getName().equals("mapitem"))continue;

			// データメンバに関係するパラメータ（常に取得）
			String extlineNo = nowitem.getAttributes().getValue("extline");

			// MSExcelPositionに関係するパラメータ（常に取得）
			String sheetName = nowitem.getAttributes().getValue("sheetName");
			String cellNo    = nowitem.getAttributes().getValue("cellNo");

			try{
				// データメンバの取得
				int extline = Integer.parseInt(extlineNo);
				result.add(new MSExcelPosition(sheetName,cellNo),extline);
			}catch(Exception de){
				// Nothing to do.
			}
		}
		return result;
	}
	/**
	 * Maps each original line number to its extracted line; both attributes must parse as integers
	 * or the item is skipped. Example: origline="5" with extline="8" calls add(5, 8).
	 */
	private LocationMappingTable parseTextMap(ParseItem target,File origfile){
		TextFileMappingTable result = new TextFileMappingTable(origfile);
		
		String extlineNo,origlineNo;
		Iterator iter = target.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(!(nowobj instanceof ParseItem)) continue;
			ParseItem nowitem = (ParseItem)nowobj;
			if(!nowitem.getName().equals("mapitem"))continue;

			extlineNo  = nowitem.getAttributes().getValue("extline");
			origlineNo = nowitem.getAttributes().getValue("origline");
			try{
				int extline = Integer.parseInt(extlineNo);
				int origline = Integer.parseInt(origlineNo);
				result.add(origline,extline);
			}catch(Exception de){
				// Nothing to do
			}
		}
		return result;
	}

	/**
	 * Joins the direct text values of an element and appends the platform line separator once at
	 * the end when any text exists. SAX can split text into several chunks; they are joined
	 * without a separator. Text inside child elements is not included.
	 */
	private String getStringData(ParseItem baseitem){
		StringBuilder builder = new StringBuilder();
		Iterator iter = baseitem.getValues().iterator();
		while(iter.hasNext()){
			Object nowobj = iter.next();
			if(nowobj instanceof String){
				builder.append((String)nowobj);
			}
		}
		if(builder.length() > 0){
			builder.append(lineseparator_);
		}
		return builder.toString();
	}
}
