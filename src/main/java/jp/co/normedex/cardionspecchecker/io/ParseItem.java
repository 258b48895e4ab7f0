/*
 * Holds one parsed XML element: its namespace URI, its name, its attributes and a list of values
 * added in order while the element is read; XMLHandler keeps these nodes in its m_items list.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * xmlファイルのパース用ノードアイテムクラス
 */
public class ParseItem {
	private String m_uri;
	private String m_name;
	private Attributes m_attributes;
	private Vector m_values = new Vector();
	
	public ParseItem(String uri,String name) {
		this(uri,name,null);
	}
	public ParseItem(String uri,String name,Attributes attrs) {
		m_uri = uri;
		m_name = name;
		// A null set becomes an empty AttributesImpl, so the constructor never stores null; a
		// non-null set is copied into a new AttributesImpl rather than kept by reference.
		m_attributes = (attrs == null) ? new AttributesImpl() : new AttributesImpl(attrs);
	}
	public String getURI() {
		return m_uri;
	}
	public String getName() {
		return m_name;
	}
	public Attributes getAttributes() {
		return m_attributes;
	}
	public void setAttributes(Attributes attrs) {
		m_attributes = attrs;
	}
	public void addValue(Object value) {
		m_values.add(value);
	}
	public Vector getValues() {
		return m_values;
	}
}
