/*
 * Writes a list of DB access settings as an XML document in UTF-8, with one dbAccessSetting
 * element per list entry under a root element that has a fixed name attribute. Output goes through
 * XMLWriter one line per call, so the header comes first and the elements follow in list order.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.io.db.DBAccessSetting;
import jp.co.normedex.cardionspecchecker.io.db.DBParameters;

public class SettingXMLWriter extends XMLWriter {

	public SettingXMLWriter(OutputStream outputStream) {
		super(outputStream);
		//初期化
		m_dtdfileKey = "DtdFileName";
		setEncode("UTF-8");
	}

	public void writeDBAccessSettings(ArrayList dbAccessSettings, boolean withNirvanaPassword) throws IOException {
		writeXMLHeader();
		writeXMLString("<dbAccessSettings name=\"Version 0.5.0\">");
		// Each entry must be a DBAccessSetting; any other type fails the cast with
		// ClassCastException.
		Iterator iter = dbAccessSettings.iterator();
		while(iter.hasNext()) {
			DBAccessSetting element = (DBAccessSetting)iter.next();
			char[] dbPassword = element.getDbParameters().getPassword(); //暗号化しないため使用しない
			String encryptedString = "";
			String userPassword = ""; //暗号化しないため空文字
			String saveNirvanaPassword = "false"; // 必ずfalse
			DBParameters dbParam = element.getDbParameters();

			String port = "";
			// A negative port number gives an empty portNumber element.
			if (dbParam.getPortNo() >= 0) {
				port = Integer.toString(dbParam.getPortNo());
			}
			writeXMLString("    <dbAccessSetting>");
			// Text fields go through escapeXMLString, which also turns null into an empty string;
			// the id, the DBMS enum name and the port are written unescaped.
			writeXMLString("        <id>" + element.getID() + "</id>");
			writeXMLString("        <profileName>" + escapeXMLString(element.getProfileName()) + "</profileName>");
			writeXMLString("        <dbms>" + dbParam.getDBMS().name() + "</dbms>");
			writeXMLString("        <hostName>" + escapeXMLString(dbParam.getHostname()) + "</hostName>");
			writeXMLString("        <portNumber>" + port + "</portNumber>");
			writeXMLString("        <jdbcClassName>" + escapeXMLString(dbParam.getJdbcClassName()) + "</jdbcClassName>");
			writeXMLString("        <portNumber>" + port + "</portNumber>");
			writeXMLString("        <dbName>" + escapeXMLString(dbParam.getDBName()) + "</dbName>");
			writeXMLString("        <dbAccountName>" + escapeXMLString(dbParam.getAccount()) + "</dbAccountName>");
			writeXMLString("        <nirvanaAccountName>" + escapeXMLString(element.getUserAccount().getName()) + "</nirvanaAccountName>");
			writeXMLString("        <saveNirvanaPassword>" + saveNirvanaPassword + "</saveNirvanaPassword>");
			writeXMLString("    </dbAccessSetting>");
		}
		writeXMLString("</dbAccessSettings>");
	}

}
