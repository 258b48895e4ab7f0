/*
 * Base for writers that serialise a KnpDictionary to an output stream line by line. Subclasses
 * implement writeDictionary and emit each line through writeString, which encodes the text in the
 * chosen charset and appends a line separator. The encoding defaults to UTF-8 and can be changed
 * with setEncode before writing.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import jp.co.normedex.cardionspecchecker.model.KnpDictionary;

/**
 * 辞書作成の基底クラス
 * 
 */
public abstract class DictionaryMaker 
{
	/** 今のインデントレベル */
	protected int m_indentLevel = 0;
	/** エンコード名 */
	private String m_encodename;
	/** 出力先 */
	private OutputStream m_stream;
	/** 改行文字列をバイト配列に変換したもの */
	private byte[] m_lsbytes;

	/**
	 * コンストラクタ
	 * @param stream 出力先ストリーム．
	 */
	public DictionaryMaker( OutputStream stream )
	{
		m_stream = stream;
		m_encodename = "UTF-8";
		String lineseparator = System.getProperty("line.separator");
		// The line separator is converted once, here, with the platform default charset rather
		// than m_encodename.
		m_lsbytes = lineseparator.getBytes();
	}
	
	/**
	 * 辞書を書き込む
	 * @param dictionary 書き込む辞書
	 * @return 成功したか
	 * @throws IOException 書き込みエラー
	 */
	public abstract boolean writeDictionary(KnpDictionary dictionary) throws IOException;

	/** エンコードの設定
	 * @param encodename エンコード名
	 */
	public void setEncode( String encodename )
	{
		m_encodename = encodename;
	}

	/** エンコードの取得
	 * @return エンコード名
	 */
	public String getEncode()
	{
		return m_encodename;
	}
	
	/**
	 * 文字列を書き込む(改行付き)
	 * @param text 書き込む文字列
	 */
	public void writeString( String text )
	throws IOException
	{
		try
		{
			byte[] bytes;
			// Each call writes the text, then the separator, then flushes, so every line reaches
			// the stream at once. An unknown encoding name surfaces as an IOException.
			bytes = text.getBytes(m_encodename);
			m_stream.write(bytes, 0, bytes.length);
			m_stream.write(m_lsbytes, 0, m_lsbytes.length);
			m_stream.flush();
		}
		catch( UnsupportedEncodingException e )
		{
			throw new IOException("UnknownEncoding");
		}
	}
	
	/**
	 * 文字列を書き込む(改行付き)
	 * @param text 書き込む文字列
	 */
	public void writeStrings( String text )
	throws IOException
	{
		try
		{
			byte[] bytes;
			bytes = text.getBytes(m_encodename);
			m_stream.write(bytes, 0, bytes.length);
			m_stream.write(m_lsbytes, 0, m_lsbytes.length);
			m_stream.flush();
		}
		catch( UnsupportedEncodingException e )
		{
			throw new IOException("UnknownEncoding");
		}
	}

	/** インデントレベルから空白文字を生成 */
	protected String createSpaceString( int length )
	{
		// Each unit of length adds two spaces, so 3 yields six spaces, and 0 or a negative value
		// yields an empty string.
		StringBuffer buf = new StringBuffer();
		for( int i = 0; i < length; i++ )
		{
			buf.append("  ");
		}
		return buf.toString();
	}
}
