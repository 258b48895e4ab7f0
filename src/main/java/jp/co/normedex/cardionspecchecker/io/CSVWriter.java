/*
 * Writes rows of strings as CSV, one line per row, encoded as MS932 on Windows and UTF-8
 * elsewhere. export returns an empty string on success, or the message of the exception that
 * stopped it.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.util.CSVConverter;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class CSVWriter {
  
  public String export( File file , ArrayList<ArrayList<String>> datalist ) {
    String result = "";
    BufferedWriter writer = null;
    // The finally block closes the writer whether or not writing succeeded. A failure while
    // closing replaces the result with its message.
    try {
      if( Global.isWindows() ) {
        writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file ) , "MS932" ) );
      }
      else if( Global.isMac()){
        writer = new BufferedWriter( new OutputStreamWriter(FileUtility.createOutputStream( file ),"UTF-8"));
      }
      else {
        writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file ) , "UTF-8" ) );
      }
      Iterator<ArrayList<String>> diter = datalist.iterator();
      while( diter.hasNext() ) {
        ArrayList<String> nowdata = diter.next();
        result = writeCSVLine( writer , nowdata );
        if(result.length() > 0 ){
          writer.close();
          return result;
        }
        else {
          // newLine writes the platform line separator, so row endings differ between Windows and
          // other systems.
          writer.newLine(); 
        }
      }
    }
    catch (Exception e) {
      result = e.getMessage();
    }
    finally{
      try {
        if( writer != null ) {
          writer.close();
        }
      }
      catch (IOException e) {
        result = e.getMessage();
      }
    }
    return result;
  }
  
  private String writeCSVLine(BufferedWriter writer, ArrayList<String> linedata ) throws IOException {
    StringBuilder builder = new StringBuilder();
    Iterator<String> diter = linedata.iterator();
    // joinstr is empty before the first cell, so commas go only between cells: ["a","b"] becomes
    // a,b with no trailing comma.
    String joinstr = "";
    while( diter.hasNext() ) {
      String nowdata = escapeCSV( diter.next() );
      builder.append( joinstr );
      builder.append( nowdata );
      joinstr = ",";

    }
    writer.write( builder.toString() );
    
    return "";
  }

  private String escapeCSV( String basestr ) {
    String tmpstr = CSVConverter.addDoubleQuote( basestr ); 
    StringBuilder builder = new StringBuilder();
    // 元々doublequoteが無いもののみ対象
    if( (tmpstr.contains("\r") || tmpstr.contains("\n")) && tmpstr.charAt(0) != '"' ) {
      builder.append("\"");
      builder.append( tmpstr );
      builder.append("\"");
      tmpstr = builder.toString();
    }
    return tmpstr;
  }
  
}
