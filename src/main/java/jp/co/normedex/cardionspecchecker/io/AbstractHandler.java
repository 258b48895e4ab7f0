/*
 * Base handler for SAX parsing. characters() stores each text chunk on the innermost open
 * ParseItem in m_items, and the helpers later read that item's attributes and values. Numeric
 * helpers turn attributes into ints or a Rectangle and report bad input as SAXException. Text
 * helpers join an item's direct String chunks, turn the five predefined XML entities back into
 * characters, and trim trailing line breaks.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 関連して使われる文字列ユーティリティをまとめたハンドラ
 *
 */
public abstract class AbstractHandler extends XMLHandler {

  /**
   * Parserからのコンテンツ読み込みをハンドリングする
   * @param ch 読み込まれた文字列のchar配列
   * @param start 何文字目から読み込むのか
   * @param length どこまで読み込むのか
   * @throws SAXException 解析エラー
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    // A SAX parser may split one text node across several calls, so each chunk is kept as a
    // separate value and joined later by getStringData or getElementTitle. Text that arrives while
    // no element is open is dropped.
    String nowvalue = new String(ch, start, length);

    if (!m_items.isEmpty()) {
      ParseItem target = m_items.lastElement();
      target.addValue(nowvalue);
    }
  }
  /**
   *  タグの id を数値として返却するユーティリティ。id属性値は0以上必須である。
   * @param item 対象となるパースアイテム
   * @throws SAXException 解析エラー
   * @return 正常に変換できた場合は対象となるIDを数値化したもの
   */
  protected int getElementID(ParseItem item) throws SAXException {
    // IDを持っていなければ必ずエラーにする
    int id = getNumericID(item,"id");
    // getNumericID gives -1 when the attribute is absent, so both a missing id and an explicit
    // negative value such as "-3" end here.
    if( id < 0 ) {
      throw new SAXException("No Element ID");
    }
    return id;
  }

  /**
   *  指定された属性値を数値として返却するユーティリティ。
   * @param item 対象となるパースアイテム
   * @param tagname IDとなるタグ名
   * @throws SAXException 属性値が数値に変換できない場合
   * @return 正常に変換できた場合は対象となるIDを数値化したもの、属性が無い場合は-1
   */
  protected int getNumericID(ParseItem item , String tagname ) throws SAXException {
    // -1 is also what an attribute written as "-1" yields, so callers cannot tell that apart from
    // an absent attribute.
    int id = -1;
    Attributes attrs = item.getAttributes();
    String tmpnum =  attrs.getValue( tagname );
    if( tmpnum != null ) {
      try {
        // Non-numeric text such as "abc" or "" throws NumberFormatException, which becomes a
        // SAXException.
        id = Integer.valueOf( tmpnum );
      }
      catch (Exception e) {
        throw new SAXException("Can not find Element id");
      }
    }
    return id;
  }

  /**
   * 与えられたアイテムからxpos, ypos, width, height属性を抽出する
   * @param item 対象となるアイテム
   * @throws SAXException アイテムが無いか、それらの属性値が無いか数値でない場合
   * @return 抽出した範囲
   */
   protected Rectangle getBounds(ParseItem item) throws SAXException {
     if( item == null ) {
       throw new SAXException("Can not get Bounds");
     }

     Attributes attrs = item.getAttributes();
     String xposstr   = attrs.getValue("xpos");
     String yposstr   = attrs.getValue("ypos");
     String widthstr  = attrs.getValue("width");
     String heightstr = attrs.getValue("height");

     int xpos   = 0;
     int ypos   = 0;
     int width  = 0;
     int height = 0;
     // All four attributes are required: a missing one is null, Integer.valueOf(null) throws, and
     // the catch turns that into a SAXException. For example, xpos=10 ypos=20 width=30 height=40
     // gives Rectangle(10, 20, 30, 40).
     try {
       xpos   = Integer.valueOf( xposstr );
       ypos   = Integer.valueOf( yposstr );
       width  = Integer.valueOf( widthstr );
       height = Integer.valueOf( heightstr );
     }
     catch (Exception e) {
       throw new SAXException("Can not get Bounds");
     }
     return new Rectangle( xpos , ypos , width , height );
   }

   /**
    * 名前を取得する。name属性が無い場合は子要素のnameタグの中身を取得する
    * @param item 対象となるアイテム
    * @return 取得した名前。見つからない場合はnull
    * @throws SAXException アイテムが設定されていない場合
    */
    protected String getElementTitle(ParseItem item) throws SAXException {
      if( item == null ) {
        throw new SAXException("ParseItem is not set.");
      }
      Attributes attrs = item.getAttributes();

      // 属性から名前を取り出して見る
      String title = attrs.getValue("name");
      // A name attribute wins over any <name> child.
      if( title != null ) {
        return title;
      }

      // 子要素からnameタグを探す
      Vector values = item.getValues();
      Iterator iter = values.iterator();
      // Only the first direct <name> child is used. If it holds no text, the result is an empty
      // string rather than null.
      while( iter.hasNext() ) {
        Object nowobj = iter.next();
        if( nowobj instanceof ParseItem ) {
          ParseItem nowitem = (ParseItem)nowobj;
          String nowname = nowitem.getName();
          // タイトルとして獲得してみる
          if( nowname.equals( "name" ) ) {
            Vector namevalues  = nowitem.getValues();
            StringBuffer namebuffer = new StringBuffer();
            Iterator nameiter = namevalues.iterator();
            while( nameiter.hasNext() ) {
              Object nameobj  = nameiter.next();
              // Nested child items inside <name> are skipped; only its direct text chunks are
              // joined. For example, "A", "&amp;", "B" gives "A&B".
              if( nameobj instanceof String ) {
                namebuffer.append(reescapeXMLString( (String)nameobj) );
              }
            }
            title = namebuffer.toString();
            // タイトルが取得できたので終了
            break;
          }
        }
      }
      return title;
    }

    /**
     * Stringを受け取り、XMLのキーワード（&lt;,&gt;,&amp;,&apos;,&quot;）から文字に変換する
     * @param basestr 対象
     * @return 変換済みのString
     */
    protected String reescapeXMLString(String basestr) {
      if (basestr == null ) {
        return "";
      }
      String[] keywords = {"&amp;","&lt;","&gt;","&apos;","&quot;"};
      String[] exchangestr= {"&","<",">","'","\""};

      String workstr = basestr;
      // Each keyword is replaced by the entry at the same index in exchangestr, starting with
      // &amp;. replaceAll treats the patterns as regular expressions, but they contain only
      // letters, & and ;, so they match literally.
      for( int i = 0 ; i < keywords.length ; i++ ) {
        workstr = workstr.replaceAll(keywords[i],exchangestr[i]);
      }
      return workstr;
    }

    /**
     * 文字列の末尾に含まれる「\r」と「\n」を削除する
     * @param basestr 対象となる文字列
     * @return 末尾に改行コードを含まない文字列
     */
    protected String cutLastCR(String basestr) {
      // count shrinks once per trailing CR or LF and stops at the first other character. So
      // "abc\r\n" (length 5) gives count 3 and "abc". Line breaks inside the text stay, and a
      // string made only of line breaks becomes empty.
      int count = basestr.length() ;
      for( int i=basestr.length() -1 ; i >= 0 ; i-- ) {
        char nowchar = basestr.charAt( i );
        if( nowchar == '\r' || nowchar == '\n') {
          count--;
        }
        else {
          break;
        }
      }
      String result = basestr.substring(0,count);
      return result;
    }

    /**
     * 対象ノード直下のStringを連結して取得する
     * @param target 対象となるタグ
     * @throws SAXException 解析エラー
     * @return 格納されている文字列
     */
    protected String getStringData( ParseItem target ) throws SAXException {
      StringBuilder datas = new StringBuilder();

      // Only direct String chunks are joined, each unescaped. Nested ParseItem children are
      // skipped, and an item with no text yields an empty string.
      Iterator iter = target.getValues().iterator();
      while( iter.hasNext() ) {
        Object titleobj = iter.next();
        // String要素があればそれを保存する
        if( titleobj instanceof String ) {
          datas.append( reescapeXMLString( (String)titleobj ) );
        }
      }
      return datas.toString();
    }

}
