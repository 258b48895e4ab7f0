/*
 * Describes one matched spot in a checked text: a display string, an optional second string, its
 * line number, its offset within the line, and text and background colors. The entry can render
 * itself as an XML fragment, as a CSV row, or to standard output for debugging. The fields are
 * public and also have setters and getters.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.awt.Color;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class CheckTargetInfo
{
	//------------メンバ変数宣言-----------------------------------------
	/** 表示用文字列 */
	public String datastr_;

	/** 表示用文字列2 */
	public String datastr2_;

	/** 行番号 */
	public int lineNo_;

	/** オフセット */
	public int offset_;					// 行内オフセット

	/** 色(文字列色) */
	public Color showColor_;

	/** 色(背景色) */
	public Color bgColor_;

	//--------------------------------------------------------------------
	//	概要	：コンストラクタ
	//--------------------------------------------------------------------
	public CheckTargetInfo( String name, int linenum, int offset_in_line )
	{
		// New entries show red text with no background color and no second string.
		datastr_ = name;
		datastr2_ = null;
		lineNo_ = linenum;
		offset_ = offset_in_line;
		showColor_ = Color.red;
		bgColor_ = null;
	}

	//--------------------------------------------------------------------
	//	概要	：文字列セットメソッド
	//--------------------------------------------------------------------
	public void setDataStr( String data )
	{
		datastr_ = data;
	}

	//--------------------------------------------------------------------
	//	概要	：文字列ゲットメソッド
	//--------------------------------------------------------------------
	public String getDataStr()
	{
		return datastr_;
	}

	//--------------------------------------------------------------------
	//	概要	：文字列2セットメソッド
	//--------------------------------------------------------------------
	public void setDataStr2( String data )
	{
		datastr2_ = data;
	}

	//--------------------------------------------------------------------
	//	概要	：文字列2ゲットメソッド
	//--------------------------------------------------------------------
	public String getDataStr2()
	{
		return datastr2_;
	}

	//--------------------------------------------------------------------
	//	概要	：行番号セットメソッド
	//--------------------------------------------------------------------
	public void setLineNo( int lineNo_in )
	{
		lineNo_ = lineNo_in;
	}

	//--------------------------------------------------------------------
	//	概要	：行番号ゲットメソッド
	//--------------------------------------------------------------------
	public int getLineNo()
	{
		return lineNo_;
	}

	//--------------------------------------------------------------------
	//	概要	：行内オフセットセットメソッド
	//--------------------------------------------------------------------
	public void setOffset( int offset_in )
	{
		offset_ = offset_in;
	}

	//--------------------------------------------------------------------
	//	概要	：行内オフセットゲットメソッド
	//--------------------------------------------------------------------
	public int getOffset()
	{
		return offset_;
	}

	//--------------------------------------------------------------------
	//	概要	：文字色セットメソッド
	//--------------------------------------------------------------------
	public void setColor( Color color )
	{
		showColor_ = color;
	}

	//--------------------------------------------------------------------
	//	概要	：文字色ゲットメソッド
	//--------------------------------------------------------------------
	public Color getColor()
	{
		return showColor_;
	}

	//--------------------------------------------------------------------
	//	概要	：背景色セットメソッド
	//--------------------------------------------------------------------
	public void setBGColor( Color color )
	{
		bgColor_ = color;
	}

	//--------------------------------------------------------------------
	//	概要	：背景色ゲットメソッド
	//--------------------------------------------------------------------
	public Color getBGColor()
	{
		return bgColor_;
	}

	//--------------------------------------------------------------------
	//	概要	：自分自身のXMLデータ文字列を取得する
	//--------------------------------------------------------------------
	public String toXML()
	{
		StringBuilder builder = new StringBuilder();

		builder.append( "<checktargetinfo>" );

		builder.append( "<string1>" );
		// Both strings pass through StringUtility.escapeXMLString before they are placed in
		// element content.
		builder.append( StringUtility.escapeXMLString( datastr_ ) );
		builder.append( "</string1>" );

		builder.append( "<string2>" );
		builder.append( StringUtility.escapeXMLString( datastr2_ ) );
		builder.append( "</string2>" );

		builder.append( "<location lineno=\"" );
		builder.append( lineNo_ );
		builder.append( "\" offset=\"" );
		builder.append( offset_ );
		builder.append( "\"/>" );

		if ( null != bgColor_ )
		{
			builder.append( "<fgcolor red=\"" );
			builder.append( showColor_.getRed() );
			builder.append( "\" green=\"" );
			builder.append( showColor_.getGreen() );
			builder.append( "\" blue=\"" );
			builder.append( showColor_.getBlue() );
			builder.append( "\" alpha=\"" );
			builder.append( showColor_.getAlpha() );
			builder.append( "\"/>" );
		}

		// The bgcolor element, carrying red, green, blue and alpha, appears only when a background
		// color is set.
		if ( null != bgColor_ )
		{
			builder.append( "<bgcolor red=\"" );
			builder.append( bgColor_.getRed() );
			builder.append( "\" green=\"" );
			builder.append( bgColor_.getGreen() );
			builder.append( "\" blue=\"" );
			builder.append( bgColor_.getBlue() );
			builder.append( "\" alpha=\"" );
			builder.append( bgColor_.getAlpha() );
			builder.append( "\"/>" );
		}

		builder.append( "</checktargetinfo>" );

		return builder.toString();
	}

	//--------------------------------------------------------------------
	//	概要	：自分自身のCSVデータ文字列を取得する
	//--------------------------------------------------------------------
	public String toCSV()
	{
		StringBuilder result = new StringBuilder();

		result.append( datastr_ );
		result.append( "," );
		result.append( lineNo_ );
		result.append( "," );
		result.append( offset_ );
		result.append( "," );

		// A null text color is written as 255-255-255, and alpha is always left out of the CSV.
		if ( showColor_ == null )
			result.append( "255-255-255" );
		else
		{
			result.append( showColor_.getRed() );
			result.append( "-" );
			result.append( showColor_.getGreen() );
			result.append( "-" );
			result.append( showColor_.getBlue() );
		}

		return result.toString();
	}

	//--------------------------------------------------------------------
	//	概要	：単語情報の内容取得(デバッグ用)
	//--------------------------------------------------------------------
	public void dump()
	{
		// Prints only the first string, line, offset and text color; the second string and the
		// background are not shown.
		System.out.println ("  -----CheckTargetInfo -----" );
		System.out.println ( "    Word[" + datastr_ + "] lineNo[" + lineNo_ + "] offset [" + offset_ + "] color[" + showColor_ + "]" );
		System.out.println ("  -----CheckTargetInfo end -----" );
	}
}
