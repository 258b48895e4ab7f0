/*
 * Builds CheckRequest objects from a <checkRequests> document of <request> elements using SAX
 * events. startElement pushes a ParseItem onto m_items. endElement pops it, checks that it
 * matches, creates a request from each <request>, and attaches the item to its parent. The shared
 * instance keeps requests_ and the finished flag between parses, so clear() must be called before
 * it is reused.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.co.normedex.cardionspecchecker.model.CheckRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CheckRequestHandler extends DocCheckerHandler {

	private static CheckRequestHandler instance = null;
	public static CheckRequestHandler getInstance() {
		if ( instance == null ) {
			instance = new CheckRequestHandler();
		}
		return instance;
	}

  private ArrayList<CheckRequest> requests_ = new ArrayList<CheckRequest>();

  public void clear() {
    requests_ = new ArrayList<CheckRequest>();

    // 終了フラグを戻しておく
    super.m_isFinished = false;
  }
  public ArrayList<CheckRequest> getResult() {
    return requests_;
  }

  /**
   * パーサからのタグ開始イベントを処理する。
   * 
   * @param uri URI要素を返す
   * @param name name属性値（name属性値が空でなければnameを優先）
   * @param qname qname属性値（name属性値が空でない限りは無効となる）
   * @param attrs 設定された属性の配列
   * @throws SAXException
   */
  public void startElement( String uri , String name , String qname , Attributes attrs )
    throws SAXException {
    String tagname = "";
    // The local name is used when present. A parser that is not namespace aware passes an empty
    // one, so the qualified name is taken instead.
    if( name != null && name.length() > 0 ) {
      tagname = name;
    }
    else if( qname != null && qname.length() > 0 ) {
      tagname = qname;
    }
    ParseItem newitem = new ParseItem(uri , tagname, attrs );
    m_items.addElement(newitem);
  }

  /**
   * パーサから終了タグが読み込まれた際の処理を実装する
   * 
   * @param uri URI要素を返す
   * @param name name属性値（name属性値が空でなければnameを優先）
   * @param qname qname属性値（name属性値が空でない限りは無効となる）
   * @throws SAXException
   */
  public void endElement( String uri , String name , String qname ) 
      throws SAXException {
    // 無視するフラグが立っている場合は無条件に無視する
    if( m_isFinished ) {
      // Once </checkRequests> has been seen, every later end tag is ignored.
      return;
    }

    // 終了タグが来たときにスタックからitemを抜き取る
    String tagname = "";
    if( name != null && name.length() > 0 ) {
      tagname = name;
    }
    else if( qname != null && qname.length() > 0 ) {
      tagname = qname;
    }

    if( !m_items.isEmpty() ) {
      // 開始タグと終了タグが対応していなければエラー
      ParseItem target = m_items.lastElement();
      // Start and end tags must nest exactly; a mismatch such as <request></name> stops the parse.
      if( !tagname.equals( target.getName() ) ) {
        throw new SAXException("Unknown format");
      }
      m_items.removeElementAt( m_items.size() - 1 );
      // 対象がrequestだった場合は生成する
      if( tagname.equals( "request" ) ) {
        this.createRequest( target );
      }
      // checkRequestsが正しく終了した場合はこれ以上読み込みが不用なのでフラグを立てる
      else if( tagname.equals( "checkRequests" ) ) {
        // 終了フラグを立てる
        m_isFinished = true;
        // The root item is not attached to any parent.
        return;
      }

      // 親がいれば渡しておく
      if( m_items.size() >= 1 ) {
        ParseItem parentitem = m_items.lastElement();
        parentitem.addValue( target );
      }
    }
    else {
      throw new SAXException("Unknown format. call endElement without startEllement");
    }
  }

  /**
   * チェック要求を生成する
   * @param item 対象のパースアイテム
   */
  protected void createRequest( ParseItem item ) throws SAXException {
    CheckRequest newrequest = null;

    String nowname = item.getName();
    boolean res = false;
    // A request needs id, origfile and a datetime in the form yyyy-MM-dd HH:mm:ss. A missing
    // origfile or an unparsable time throws, and the catch drops that request silently, so the
    // result can hold fewer requests than the file.
    try {
      Attributes attr = item.getAttributes();
      String id = attr.getValue( "id" );
      String filename = attr.getValue( "origfile" );
      String reqtime = attr.getValue( "datetime" );
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      requests_.add( new CheckRequest(id ,new File( filename ) , formatter.parse( reqtime ) ) );
    }
    catch(Exception e ) { 
      // 読み込みエラーも出さずに捨てる
    }
  }

}
