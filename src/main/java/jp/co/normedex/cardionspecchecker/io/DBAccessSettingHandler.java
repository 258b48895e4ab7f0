/*
 * Builds DBAccessSetting objects from a settings XML document as a SAX handler. startElement
 * pushes a ParseItem for each element onto the items stack, and characters appends text to the
 * item on top. endElement pops that item and checks its name. A finished dbAccessSetting is then
 * turned into a setting by setAccessSetting; any other popped item is added as a child value of
 * its parent. Each dbAccessSetting therefore holds its field elements as children, and their text
 * is joined when it closes. Settings are appended to the constructor's list in document order; one
 * that fails to convert is logged and skipped.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.db.DBAccessSetting;
import jp.co.normedex.cardionspecchecker.io.db.DBParameters;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.UserAccount;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DBアクセス設定ファイル解析用のSAX Handler（DefaultHandler）
 * 
 */
public class DBAccessSettingHandler extends DefaultHandler
{
	/** バージョン */
	protected String version;
	/** 読み込んだDB設定を格納するリスト */
	protected ArrayList dbAccessSettings;
	/** タグ解釈途中のアイテムスタック */
	protected Vector items;
	
	/**
	 * デフォルトコンストラクタ
	 */
	@SuppressWarnings("unused")
	private DBAccessSettingHandler()
	{
		
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param dbAccessSettings 登録先のDBAccessSetting格納リスト
	 * @param version このハンドラ―のバージョン
	 */
	public DBAccessSettingHandler( ArrayList dbAccessSettings, String version )
	{
		// A null list is replaced by a new empty one, so setAccessSetting can always add to
		// dbAccessSettings.
		if( dbAccessSettings == null )
		{
			dbAccessSettings = new ArrayList();
		}
		this.dbAccessSettings = dbAccessSettings;
		this.version = version;
		items = new Vector();
	}

	/**
	 * Text for one element can arrive in several chunks, so each chunk is appended to the
	 * innermost open element rather than replacing its value. Text seen while no element is open
	 * is dropped.
	 */
	@Override
	public void characters( char[] ch, int start, int length )
			throws SAXException
	{
		String nowvalue = new String(ch, start, length);
		if( items.isEmpty() == false )
		{
			ParseItem target = (ParseItem)items.lastElement();
			target.addValue(nowvalue);
		}
	}

	@Override
	public void startElement( String uri, String name, String qname, Attributes attrs )
			throws SAXException
	{
		// The local name is used when the parser supplies one, otherwise the qualified name. With
		// neither, an empty name is pushed and must be matched by an equally empty end name.
		String tagname = "";
		if( (name != null) && (name.length() > 0) )
		{
			tagname = name;
		}
		else if( (qname != null) && (qname.length() > 0) )
		{
			tagname = qname;
		}

		// Every element, known or not, gets its own ParseItem, so the stack depth follows the
		// nesting of open elements.
		ParseItem newitem = new ParseItem(uri, tagname, attrs);
		items.addElement(newitem);
	}

	@Override
	public void endElement( String uri, String name, String qname )
			throws SAXException
	{
		// Names are resolved exactly as in startElement, so an end tag compares against the same
		// name that was stored on the push.
		String tagname = "";
		if( (name != null) && (name.length() > 0) )
		{
			tagname = name;
		}
		else if( (qname != null) && (qname.length() > 0) )
		{
			tagname = qname;
		}

		if( items.isEmpty() == false )
		{
			ParseItem target = (ParseItem)items.lastElement();
			// The top of the stack must be the element being closed; a mismatch means start and
			// end events are out of step, and parsing stops.
			if( tagname.equals(target.getName()) == false )
			{
				throw new SAXException("Unknown format");
			}

			// Popping before dispatch makes the parent the new top, which the child-to-parent step
			// below relies on.
			items.removeElementAt(items.size() - 1);

			// A finished dbAccessSetting is consumed here and is not kept as a child of its
			// parent.
			if( tagname.equals("dbAccessSetting") )
			{
				setAccessSetting(target);
			}
			else if( tagname.equals("dbaccesssettings") == false )
			{
				// At least the root and a parent must remain after the pop. In dbaccesssettings >
				// dbAccessSetting > id, closing id leaves two items, so id joins dbAccessSetting.
				// An unknown element directly under the root leaves one item and is rejected.
				if( items.size() > 1 )
				{
					ParseItem parentitem = (ParseItem)items.lastElement();
					parentitem.addValue(target);
				}
				else
				{
					throw new SAXException("Unknown end tag :" + tagname);
				}
			}
		}
		else
		{
			// An end event with nothing open cannot belong to any started element.
			throw new SAXException("Unknown format. call endElement without startEllement");
		}
	}
	
	/**
	 * アクセス設定情報を作成し、リストに追加する。
	 * 
	 * @param item
	 */
	protected void setAccessSetting( ParseItem item )
	throws SAXException
	{
		// Any exception while converting is caught below and only logged, so one bad setting does
		// not stop the parse of the rest.
		try
		{
			// Fields missing from the element keep these defaults; saveNirvanaPassword defaults to
			// the text false.
			String id = "";
			String profileName = "";
			String dbms = "";
			String hostName = "";
			String portNumber = "";
			String jdbcClassName = "";
			String dbName = "";
			String dbAccountName = "";
			String dbPassword = "";
			String nirvanaAccountName = "";
			String nirvanaPassword = "";
			String saveNirvanaPassword = "false";
			
			StringBuilder stringBuilder = new StringBuilder();
			ParseItem nowitem;
			String tagName;
			Object subobj;
			Iterator subiter;
			// Only ParseItem children are read, so text directly inside dbAccessSetting, such as
			// indentation whitespace, is skipped. If a field tag appears twice, the later one
			// overwrites the earlier.
			Enumeration tags = item.getValues().elements();
			while( tags.hasMoreElements() )
			{
				Object element = tags.nextElement();
				if( element instanceof ParseItem )
				{
					nowitem = (ParseItem)element;
					tagName = nowitem.getName();
					if( tagName.equals("id") )
					{
						// A field's value is the concatenation of its String values in order,
						// ignoring nested elements. For example, text delivered as the chunks 54
						// and 32 becomes 5432. The builder is cleared first so an earlier field's
						// text does not carry over.
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						id = stringBuilder.toString();
					}
					else if( tagName.equals("profileName") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						profileName = stringBuilder.toString();
					}
					else if( tagName.equals("dbms") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						dbms = stringBuilder.toString();
					}
					else if( tagName.equals("hostName") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						hostName = stringBuilder.toString();
					}
					else if( tagName.equals("portNumber") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						portNumber = stringBuilder.toString();
					}
					else if( tagName.equals("jdbcClassName") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						jdbcClassName = stringBuilder.toString();
					}
					else if( tagName.equals("dbName") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						dbName = stringBuilder.toString();
					}
					else if( tagName.equals("dbAccountName") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						dbAccountName = stringBuilder.toString();
					}
					else if( tagName.equals("dbPassword") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						dbPassword = stringBuilder.toString();
					}
					else if( tagName.equals("nirvanaAccountName") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						nirvanaAccountName = stringBuilder.toString();
					}
					else if( tagName.equals("nirvanaPassword") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						nirvanaPassword = stringBuilder.toString();
					}
					else if( tagName.equals("saveNirvanaPassword") )
					{
						subiter = nowitem.getValues().iterator();
						stringBuilder.delete(0, stringBuilder.length());
						while( subiter.hasNext() )
						{
							subobj = subiter.next();
							if( subobj instanceof String )
							{
								stringBuilder.append((String)subobj);
							}
						}
						saveNirvanaPassword = stringBuilder.toString();
					}
				}
			}
			
			boolean saveNirvanaPasswordBool = false;

			// A setting with no profile name is dropped without a log entry, whatever other fields
			// it has.
			if( profileName.equals("") )
			{
				// 設定名が存在しないものは無視する。
				return;
			}

			DBParameters dbParameters = new DBParameters();
			dbParameters.setHostname(hostName);
			try
			{
				// An empty or non-numeric port such as abc throws NumberFormatException, which is
				// swallowed; setPortNo is then never called.
				int port = Integer.parseInt(portNumber);
				dbParameters.setPortNo(port);
			}
			catch( Exception pe )
			{
				
			}
			dbParameters.setAccount(dbAccountName);
			if( dbPassword.equals("") == false )
			{
				// ここでパスワードを復号化する必要あり
			}
			
			// The dbms text must equal an enum constant's name exactly, case included, so
			// postgresql in lower case or any other text maps to UNKNOWN.
			if( dbms.equals(DBParameters.DBMS.POSTGRESQL.name()) == true )
			{
				dbParameters.setDBMS(DBParameters.DBMS.POSTGRESQL);
			}
			else if( dbms.equals(DBParameters.DBMS.MYSQL.name()) == true )
			{
				dbParameters.setDBMS(DBParameters.DBMS.MYSQL);
			}
			else if( dbms.equals(DBParameters.DBMS.ORACLE.name()) == true )
			{
				dbParameters.setDBMS(DBParameters.DBMS.ORACLE);
			}
			else if( dbms.equals(DBParameters.DBMS.SQLSERVER.name()) == true )
			{
				dbParameters.setDBMS(DBParameters.DBMS.SQLSERVER);
			}
			else
			{
				dbParameters.setDBMS(DBParameters.DBMS.UNKNOWN);				
			}
			dbParameters.setJdbcClassName(jdbcClassName);
			dbParameters.setDBName(dbName);
			
			// The account name is set even when it is empty; the password is handed over as a char
			// array only when it is non-empty.
			UserAccount userAccount = new UserAccount();
			userAccount.setName(nirvanaAccountName);
			if( nirvanaPassword.equals("") == false )
			{
				char[] nirvanaPasswordCharArray = nirvanaPassword.toCharArray();
				userAccount.setPassword(nirvanaPasswordCharArray);
				// パスワードをクリア
				for( int i = 0; i < nirvanaPasswordCharArray.length; i++ )
				{
					nirvanaPasswordCharArray[0] = 0;
				}
			}
			// Only the exact text true sets the flag; True or 1 leave it false.
			if( saveNirvanaPassword.equals("true") == true )
			{
				saveNirvanaPasswordBool = true;
			}
			
			// The id is passed on exactly as read, which is empty when the tag is absent.
			DBAccessSetting setting = new DBAccessSetting(id, profileName, dbParameters, userAccount);
			dbAccessSettings.add(setting);
		}
		catch( Exception e )
		{
			// The log text is a fixed message plus the exception message formatted through the
			// exceptionMsg resource, sent to DebugLog with true.
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("環境設定の取得に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}
	}
}
