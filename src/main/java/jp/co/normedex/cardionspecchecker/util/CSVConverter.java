/*
 * Converts between string arrays and single CSV lines. A field containing a quote or comma is
 * wrapped in quotes with its inner quotes doubled, and parsing reverses that. stringsToCSV escapes
 * each field with addDoubleQuote. csvToStrings splits with a StringTokenizer that returns commas
 * as tokens, rejoins the tokens of a quoted field that held commas, and unescapes each field with
 * delDoubleQuote.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSVConverter {

	/**
	 * 配列データをCSV形式の文字列に変換する。
	 * @param items 配列データ
	 * @return CSV形式の文字列。
	 */
	public static String stringsToCSV(String items[]) {
	    // Null or empty input gives an empty string. For example, {"a", "b,c"} gives a,"b,c".
	    if (items != null && items.length > 0) {
	        StringBuffer csvstr = new StringBuffer();
	        String tempstr = addDoubleQuote(items[0]);
	        csvstr.append(tempstr);
	        for (int i=1; i<items.length; i++) {
	            csvstr.append(',');
	            csvstr.append(addDoubleQuote(items[i]));
	        }
	        return csvstr.toString();
	    } else {
	        return "";
	    }
	}
	
	/**
	 * CSV形式の文字列を配列データに変換する。
	 * @param csvstr CSV形式の文字列。
	 * @return 配列データ。
	 */
	public static String[] csvToStrings(String csvstr) {
	    if (csvstr != null && csvstr.length() > 0) {
	        // Commas come back as tokens so that empty fields can be seen. Null or empty input
	        // returns null instead of an array.
	        StringTokenizer tok = new StringTokenizer(csvstr, ",", true);
	        String items[];
	        int toknum = tok.countTokens();
	        if (csvstr.charAt(0) == ',') {
	            toknum ++;
	        }
	        if (csvstr.charAt(csvstr.length()-1) == ',') {
	            toknum ++;
	        }
	        Vector tokens = new Vector();
	        String tmpstr;
	        while (tok.hasMoreTokens() == true) {
	            tmpstr = tok.nextToken();
	            // A comma where a field is expected means an empty field. For example, "a,,b"
	            // gives a, empty, b, and ",x" starts with an empty field.
	            if (tmpstr.equals(",")) {
	                String nulstr = "";
	                tokens.addElement(nulstr);
	                continue;
	            }
	            int headdqnum=0, taildqnum=0;
	            /*** 先頭に連続するダブルクォートの数を求める ***/
	            for (int i=0; i < tmpstr.length() && tmpstr.charAt(i)=='\"'; i++) {
	                headdqnum++;
	            }
	            /*** 末尾に連続するダブルクォートの数を求める ***/
	            for (int i=tmpstr.length()-1; 0<=i && tmpstr.charAt(i)=='\"'; i--) {
	                taildqnum++;
	            }
	            /***** ダブルクォートのない文字列または
	                   ダブルクォートでくくられた文字列を追加する *****/
	            if (headdqnum <= 0 || headdqnum%2==0 || (headdqnum < tmpstr.length() && taildqnum%2==1)) {
	                tokens.addElement(delDoubleQuote(tmpstr));
	            } else {
	                /***** ダブルクォートで始まり、ダブルクォートで終っていない文字列の場合 *****/
	                String substr;
	                // A field opened by an odd quote run but not yet closed has been split at its
	                // commas, so following tokens are appended until one ends in an odd quote run.
	                // For example, "a,b",c yields the tokens "a , b", which join to "a,b" and then
	                // become a,b.
	                while (tok.hasMoreTokens() == true) {
	                    substr = tok.nextToken();
	                    tmpstr += substr;
	                    taildqnum = 0;
	                    /*****ダブルクォートでくくられた文字列か調べる*****/
	                    for (int i=substr.length()-1; 0<=i && substr.charAt(i)=='\"'; i--) {
	                        taildqnum++;
	                    }
	                    /***** ダブルクォートで終わった場合、ループを抜ける ******/
	                    if (taildqnum%2==1) break;
	                } // End of while
	                // The outer quotes are cut here, and delDoubleQuote then collapses the doubled
	                // inner quotes.
	                tokens.addElement(delDoubleQuote(tmpstr.substring(1, tmpstr.length()-1)));
	            }
	            // Consumes the comma that separates this field from the next one.
	            if (tok.hasMoreElements()) {
	                tok.nextElement();
	            }
	        }
	        // A trailing comma adds a final empty field, because no token follows it.
	        if (csvstr.charAt(csvstr.length()-1) == ',') {
	            String nullstr = "";
	            tokens.addElement(nullstr);
	        }
	        items = new String[tokens.size()];
	        int count = 0;
	        Enumeration e = tokens.elements();
	        while (e.hasMoreElements()) {
	            items[count++] = (String)e.nextElement();
	        }
	        return items;
	    } else {
	        return null;
	    }
	}
	

	/**
	 * 指定したフィールド内のすべてのダブルクォートに対してエスケープ処理を行う。
	 * @param basestr 対象となる文字列。
	 * @return エスケープ処理後の文字列。
	 */
	public static String addDoubleQuote(String basestr) {
	    StringBuffer newstr = new StringBuffer();
	    // basestr must not be null, since indexOf on null throws. A field with a quote or comma
	    // gets surrounding quotes; for example, say "hi" becomes "say ""hi""".
	    if (basestr.indexOf('\"') != -1 || basestr.indexOf(',') != -1) {
	        newstr.append('"');
	    }
	    StringTokenizer tok;
	    // Quotes come back as their own tokens, so a token ending in a quote is a quote, and it
	    // gets a second one.
	    tok = new StringTokenizer(basestr, "\"", true);
	    while(tok.hasMoreTokens()) {
	        newstr.append(tok.nextToken());
	        if (newstr.charAt(newstr.length()-1) == '"') {
	            newstr.append('\"');
	        }
	    }
	    if (basestr.indexOf('\"') != -1 || basestr.indexOf(',') != -1) {
	        newstr.append('"');
	    }
	    return newstr.toString();
	}
	
	/**
	 * フィールドの前後に付けられたダブルクォートを除去し、その後フィールド
	 * 内に含まれるエスケープ文字を除去し、指定されたフィールドを復元する。
	 * @param  basestr 対象となる文字列
	 * @return 復元した文字列
	 */
	public static String delDoubleQuote(String basestr) {
	    String tmpstr;
	    // basestr must be non-empty, since charAt(0) throws on an empty string. The surrounding
	    // quotes are dropped only when both ends have one.
	    if (basestr.charAt(0) == '\"' && basestr.charAt(basestr.length()-1) == '\"') {
	        tmpstr = basestr.substring(1, basestr.length()-1);
	    } else {
	        tmpstr = basestr;
	    }
	    StringBuffer newstr = new StringBuffer();
	    int toppos=0, prevtop=0;
	    // Each doubled quote collapses to one: the first quote is kept and the second skipped. For
	    // example, a""b gives a"b.
	    while((toppos = tmpstr.indexOf("\"\"", prevtop)) != -1) {
	        newstr.append(tmpstr.substring(prevtop, toppos+1));
	        prevtop = toppos + 2;
	    }
	    newstr.append(tmpstr.substring(prevtop, tmpstr.length()));
	    return newstr.toString();
	}
	
}
