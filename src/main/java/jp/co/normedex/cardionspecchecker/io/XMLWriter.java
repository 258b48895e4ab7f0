/*
 * Writes XML to an output stream line by line. Each string is encoded with the current encoding
 * name, followed by the platform line separator, and then flushed. writeXMLHeader settles the
 * encoding when none is set and writes the declaration, so it goes before the body lines.
 * escapeXMLString prepares element text.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jp.co.normedex.cardionspecchecker.Global;

public abstract class XMLWriter {

	public String m_dtdfileKey;
	private String m_encodename;
	private OutputStream m_stream;
	private byte[] m_lsbytes;
	
	public XMLWriter(OutputStream stream) {
		m_stream = stream;
		m_encodename = "UTF-8";
		String lineseparator = System.getProperty("line.separator");
		// The separator bytes use the platform default charset and are fixed at construction;
		// setEncode does not re-encode them.
		m_lsbytes = lineseparator.getBytes();
	}
	
	public String getDTDFileKey() {
		return m_dtdfileKey;
	}
	public void setDTDFileKey(String key) {
		m_dtdfileKey = key;
	}
	public void setEncode(String encodename) {
		m_encodename = encodename;
	}
	public String getEncode() {
		return m_encodename;
	}

	public void writeXMLHeader() throws IOException {
		String encodename = m_encodename;
		// With no encoding set, file.encoding is stored in m_encodename and used for all later
		// writes, but the declared name can differ. Under a Japanese language setting, Windows
		// declares Windows-31J; elsewhere, names containing EUC declare EUC-JP and names
		// containing SHIFT declare Windows-31J.
		if (m_encodename == null || m_encodename.length() <= 0) {
			m_encodename = System.getProperty("file.encoding");
			encodename = m_encodename;
			// ロケール情報を取得
			String lang = System.getProperty("user.language");
			// 言語が日本語（ja）であれば
			if( lang.equals( "ja" ) ) {
				if (Global.isWindows()) {
					encodename = "Windows-31J";
				}
				else {				
					if (m_encodename.equals("eucJP")) {
						encodename = "EUC-JP";
					}
					else {
						String tmpname = m_encodename.toUpperCase();
						if (tmpname.indexOf("EUC") != -1) {
							encodename = "EUC-JP";
						}
						else if (tmpname.indexOf("SHIFT") != -1 ||
								tmpname.indexOf("Windows-31J") != -1) {
							encodename = "Windows-31J";
						}
					}
				}
			}
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" ");
		buffer.append("encoding=\"");
		buffer.append(encodename);
		buffer.append("\"");
		buffer.append("?>");
		writeXMLString(buffer.toString());
	}
	//ファイルに文字列を書き込む（バイト表現に変換後）
	public void writeXMLString(String str) throws IOException {
		try {
			//出力するので文字列からバイト表現に変換
			byte [] bytes = str.getBytes(m_encodename);
			//出力
			m_stream.write(bytes,0,bytes.length);
			m_stream.write(m_lsbytes, 0, m_lsbytes.length);
			m_stream.flush();
		}
		catch(UnsupportedEncodingException e) {
			// An unknown encoding name surfaces as an IOException with message "UnknownEncoding",
			// and nothing from that string is written.
			throw new IOException("UnknownEncoding");
		}
	}
	public void writeXMLStrings(String str) throws IOException {
		try {
			//出力するので文字列からバイト表現に変換
			byte [] bytes = str.getBytes(m_encodename);
			//出力
			m_stream.write(bytes,0,bytes.length);
			m_stream.write(m_lsbytes, 0, m_lsbytes.length);
			m_stream.flush();
		}
		catch(UnsupportedEncodingException e) {
			throw new IOException("UnknownEncoding");
		}
	}

	// XMLに出力するテキストの文字列を変換
	public static String escapeXMLString(String origstr) {
		if (origstr == null) {
			return "";
		}
		String tmpstr = origstr;
		char [] keywords = new char[6];
		// '&' must come first; replacing it after the others would turn "&lt;" into "&amp;lt;".
		keywords[0] = '&';
		keywords[1] = '<';
		keywords[2] = '>';
		keywords[3] = '\'';
		keywords[4] = '\"';
		keywords[5] = '\n';
		
		String [] exchangestr = new String[6];
		exchangestr[0] = "&amp;";
		exchangestr[1] = "&lt;";
		exchangestr[2] = "&gt;";
		exchangestr[3] = "&apos;";
		exchangestr[4] = "&quot;";
		exchangestr[5] = "&#10;";
		
		// Each pass replaces one character throughout the string before the next pass starts. For
		// "a<b&", the '&' pass gives "a<b&amp;" and the '<' pass then gives "a&lt;b&amp;".
		for (int i = 0; i < keywords.length; i ++) {
			StringBuffer resultstr = new StringBuffer();
			while (tmpstr.length() > 0) {
				int nowpos = tmpstr.indexOf(keywords[i]);
				if (nowpos >= 0) {
					resultstr.append(tmpstr.substring(0,nowpos));
					resultstr.append(exchangestr[i]);
					tmpstr = tmpstr.substring(nowpos + 1);
				}
				else {
					resultstr.append(tmpstr);
					tmpstr = "";
				}
			}
			tmpstr = resultstr.toString();
		}

		// Then removes control characters 0x00-0x08, 0x0B, 0x0C, 0x0E-0x1F and 0x7F. Tab and
		// carriage return are kept, and newlines were already replaced by &#10;.
		tmpstr = tmpstr.replaceAll("[\\00-\\x08\\x0b\\x0c\\x0e-\\x1f\\x7f]", "");	

		return tmpstr;
	}
}
