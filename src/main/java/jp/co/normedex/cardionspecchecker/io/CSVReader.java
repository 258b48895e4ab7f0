/*
 * Reads a CSV file into rows of column strings. readRecord joins physical lines until the double
 * quotes balance, and load splits each non-empty record with CSVConverter.csvToStrings.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.normedex.cardionspecchecker.util.CSVConverter;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class CSVReader  {
  File baseFile_;
  String errmsg_ = "";
  ArrayList<ArrayList<String>> datalist_ ;
  
  public CSVReader( File basefile ) {
    baseFile_ = basefile;
    datalist_ = new ArrayList<ArrayList<String>>();
  }
  
  /**
   * Rows are appended to datalist_, which the constructor creates once and which is returned as
   * is, so every call to load adds to that same list.
   */
  public ArrayList<ArrayList<String>> load() throws IOException {
    BufferedReader reader = 
       new BufferedReader( new InputStreamReader( FileUtility.createInputStream( baseFile_ )));
    
    String csvline = null;
    while((csvline = readRecord( reader ) )!= null) {
      // Blank lines produce no row.
      if( csvline.length() == 0 ) {
        continue;
      }
      String[] columns = CSVConverter.csvToStrings(csvline);
      ArrayList<String> linedata = new ArrayList<String>();
      for( int i = 0 ; i < columns.length ; i++ ) {
        linedata.add( columns[i] );
      }
      datalist_.add( linedata );
    }
    return datalist_;
  }

  /**
   * 1レコード分を読み込む。ダブルクォート内の改行は次の行と連結する
   */
  private String readRecord( BufferedReader reader ) throws IOException {
    String linesep = System.getProperty("line.separator");
    String result = reader.readLine();
    if( result == null || result.length() <= 0 ) {
      return result;
    }
    int pos;
    // Each quote after the first flips inString. When a line has no more quotes while still inside
    // one, the next line is read and joined with the platform line separator, and pos is set to -1
    // so the search restarts at 0. For example, a,"x followed by y",b becomes the record
    // a,"x<sep>y",b. At end of file inside quotes, a closing quote is appended.
    if( 0 <= (pos = result.indexOf("\"")) ) {
      boolean inString = true;
      String readline = result;
      String newline = null;
      StringBuilder builder = new StringBuilder();
      while( true ) {
        pos++;
        if( 0 <= (pos = readline.indexOf("\"", pos) ) ) {
          inString = !inString;
        }
        else {
          builder.append(readline);
          if( inString) {
            newline = reader.readLine();
            if( newline == null ) {
              builder.append("\"");
              break;
            }
            readline = newline;
            builder.append(linesep);
            pos  = -1;
          }
          else {
            break;
          }
        }
      }
      result = builder.toString();
    }
    return result;
  }
  public String getErrorMessage() {
    return errmsg_;
  }
}
