/*
 * Base for SAX handlers, giving subclasses the platform line separator, an encoding name field, a
 * list of ParseItem nodes and three finish flag codes: 0, 1 and 2.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.util.Vector;

import org.xml.sax.helpers.DefaultHandler;

//基本のXMLHandlerスーパークラス

public abstract class XMLHandler extends DefaultHandler {
	protected static final int FINISH_FLAG_OTHERELEM = 0;
	protected static final int FINISH_FLAG_TARGET_FAIL = 1;
	protected static final int FINISH_FLAG_TARGET_SUCCESS = 2;

	protected String m_encodename;
	protected String m_lineSeparator;

	protected Vector<ParseItem> m_items = new Vector<ParseItem>();

	public XMLHandler() {
		m_lineSeparator = System.getProperty("line.separator");
	}
}
