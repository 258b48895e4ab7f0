package jp.co.normedex.cardionspecchecker.io;

import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * the super class of all DocCheckerHandler.
 * It implements the method of DefaultHandler.
 * 
 *
 */
public abstract class DocCheckerHandler extends DefaultHandler{

	/**
	 * Flag for over parse
	 */
	protected static final int FINISH_FLAG_OTHERELEM = 0;
	/**
	 * Status codes for how a parse finished.
	 */
	protected static final int FINISH_FLAG_TARGET_FAIL = 1;
	protected static final int FINISH_FLAG_TARGET_SUCCESS = 2;
	
	/**
	 * member
	 */
	protected String m_encodename;
	protected String m_lineSeparator;
	protected boolean m_isFinished;
	
	protected Vector<ParseItem> m_items = new Vector<ParseItem>();
	
	/**
	 * constructor
	 */
	public DocCheckerHandler(){
		// get line separator
		m_lineSeparator=System.getProperty("line.separator");		
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		// Text goes to the innermost open element, and text outside all elements is discarded.
		// Whitespace between tags is kept as well, so consumers must filter by type.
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
			// replaceAll treats the keys as regular expressions; these particular keys contain no
			// metacharacters.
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
		// For "ab\r\n" the loop stops at 'b', so count becomes 2 and the result is "ab". Null
		// input throws.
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
	
	public static final int DIAGRAM_ALL = 0;	
}
