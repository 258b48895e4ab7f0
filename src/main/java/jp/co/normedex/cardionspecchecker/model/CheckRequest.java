/*
 * Holds one check request: an identifier, the file to check, the time the request was received,
 * and the requester's address, account and file identifier, each read and written through plain
 * setters and getters. Unset text fields default to empty strings rather than null.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckRequest
{
	//-------------------メンバ変数宣言-----------------------------------
	String useraddr_;		// ユーザアドレス
	String account_;		// ユーザアカウント
	String fileid_;			// ファイル識別子
	String id_;			// 識別子
	Date requestTime_;		// リクエスト受付時刻
	File origfile_;			// 元ファイル

	//--------------------------------------------------------------------
	//  概要    ：コンストラクタ
	//--------------------------------------------------------------------
	public CheckRequest( String id, File f, Date d )
	{
		// The given file is stored exactly as passed, whereas setOriginalFile stores its absolute
		// form.
		id_ = id;
		origfile_ = f;
		requestTime_ = d;
		useraddr_ = "";
		account_ = "";
		fileid_ = "";
	}

	public CheckRequest()
	{
		// The time and the file stay null until they are set; only the text fields get empty
		// defaults.
		requestTime_ = null;
		origfile_ = null;
		id_ = "";
		useraddr_ = "";
		account_ = "";
		fileid_ = "";
	}
	//--------------------------------------------------------------------
	//  概要    ：ファイルIDセットメソッド
	//--------------------------------------------------------------------
	public void setFileId( String id )
	{
		fileid_ = id;
	}

	//--------------------------------------------------------------------
	//  概要    ：ファイルIDゲットメソッド
	//--------------------------------------------------------------------
	public String getFileId()
	{
		return fileid_;
	}


	//--------------------------------------------------------------------
	//  概要    ：IPセットメソッド
	//--------------------------------------------------------------------
	public void setIPAddress( String ipaddr )
	{
		useraddr_ = ipaddr;
	}

	//--------------------------------------------------------------------
	//  概要    ：IPゲットメソッド
	//--------------------------------------------------------------------
	public String getIPAddress()
	{
		return useraddr_;
	}


	//--------------------------------------------------------------------
	//  概要    ：アカウントセットメソッド
	//--------------------------------------------------------------------
	public void setAccount( String account )
	{
		account_ = account;
	}

	//--------------------------------------------------------------------
	//  概要    ：アカウントゲットメソッド
	//--------------------------------------------------------------------
	public String getAccount()
	{
		return account_;
	}


	//--------------------------------------------------------------------
	//  概要    ：IDセットメソッド
	//--------------------------------------------------------------------
	public void setID( String id )
	{
		id_ = id;
	}

	//--------------------------------------------------------------------
	//  概要    ：IDゲットメソッド
	//--------------------------------------------------------------------
	public String getId()
	{
		return id_;
	}


	//--------------------------------------------------------------------
	//  概要    ：リクエスト日時設定メソッド
	//--------------------------------------------------------------------
	public void setRequestDate( Date date )
	{
		requestTime_ = date;
	}

	//--------------------------------------------------------------------
	//  概要    ：リクエスト日時ゲットメソッド
	//--------------------------------------------------------------------
	public Date getRequestTime()
	{
		return requestTime_;
	}

	//--------------------------------------------------------------------
	//  概要    ：リクエスト日時ゲットメソッド
	//--------------------------------------------------------------------
	public String getRequestTimeToString()
	{
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
		// not thread-safe. The pattern gives zero-padded fields on a 24-hour clock, in the JVM's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		return formatter.format(requestTime_);
	}

	//--------------------------------------------------------------------
	//  概要    ：対象ファイルのセットメソッド
	//--------------------------------------------------------------------
	public void setOriginalFile( File file )
	{
		// Stores the absolute form so the path no longer depends on the current working directory;
		// a null file throws here.
		origfile_ = file.getAbsoluteFile();
	}

	//--------------------------------------------------------------------
	//  概要    ：対象ファイルのゲットメソッド
	//--------------------------------------------------------------------
	public File getOriginalFile()
	{
		return origfile_;
	}
}
