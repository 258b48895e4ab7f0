/*
 * Serialises CheckRequest objects into the <checkRequests> XML that CheckRequestHandler reads, one
 * self-closing <request> element per request with id, origfile and datetime attributes.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.CheckRequest;

public class CheckRequestWriter extends XMLWriter {
  // スペースの数をカウント
  int m_indentLevel = 0;
  // 接頭辞はumlで固定
  public static final String m_umlNamespace =  "org.omg/standards/UML";

  private static CheckRequestWriter instance = null;
  
  /**
   * The shared instance is built with no output stream. generateXML only returns a string, so it
   * does not use one.
   */
  public static CheckRequestWriter getInstance() {
    if( instance == null ) {
      instance = new CheckRequestWriter();
    }
    return instance;
  }
  
  
  private CheckRequestWriter() {
    // XMLのときはコード系は UTF-8 固定とする
    super(null);
    this.setEncode("UTF-8");
  }
  /**
   * Stream側にアウトプットするコンストラクタ
   *
   * @param stream 出力先を格納したOutputStream
   */
  public CheckRequestWriter( OutputStream stream ) {
    super(stream);
    m_dtdfileKey = "xmiDtdFileName";
    // XMLのときはコード系は UTF-8 固定とする
    this.setEncode("UTF-8");
  }

  /**
   * XML出力を生成する
   *
   * @return XML出力文字列
   */
  public String generateXML( ArrayList<CheckRequest> requests ) throws IOException {

    // 出力先の生成
    StringBuilder builder = new StringBuilder();

    // ルートタグ以下の輩
    builder.append( "<checkRequests>" );
    // The result is a single line without an XML declaration or indentation, and an empty list
    // gives <checkRequests></checkRequests>. datetime is written unescaped and must match the
    // yyyy-MM-dd HH:mm:ss pattern the handler parses, or the request is dropped when read back.
    Iterator<CheckRequest> iter = requests.iterator();
    while( iter.hasNext() ) {
      CheckRequest nowrequest = iter.next();
      builder.append( "<request id=\"" );
      builder.append( escapeAttribute( String.valueOf( nowrequest.getId() ) ) );
      builder.append( "\"" );
      builder.append( " origfile=\"" );
      builder.append( escapeAttribute( nowrequest.getOriginalFile().getAbsolutePath() ) );
      builder.append( "\"" );
      builder.append( " datetime=\"" );
      builder.append( nowrequest.getRequestTimeToString() );
      builder.append( "\"" );
      builder.append( "/>" );
    }
    builder.append( "</checkRequests>" );

    // 出力
    return builder.toString();
  }

  /**
   * 属性値に含まれるXMLの特殊文字をエスケープする
   */
  private String escapeAttribute( String value ) {
    if( value == null ) {
      return value;
    }
    // & is replaced first so that the & of entities added by later replacements is not escaped
    // again: a<b becomes a&lt;b, not a&amp;lt;b.
    return value.replace( "&", "&amp;" )
        .replace( "<", "&lt;" )
        .replace( ">", "&gt;" )
        .replace( "\"", "&quot;" )
        .replace( "'", "&apos;" );
  }

  /**
   * スペース文字列を生成する。
   * 
   * @return スペースの塊をString化したもの
   */
  protected String createSpaceString( int length ) {
    StringBuffer buf = new StringBuffer();
    // Each level adds two spaces, so length 3 gives six spaces.
    for( int i = 0 ; i < length ; i++ ) {
      buf.append( "  " );
    }
    return buf.toString();
  }

}
