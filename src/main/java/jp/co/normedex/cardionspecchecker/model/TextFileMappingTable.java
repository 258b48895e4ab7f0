package jp.co.normedex.cardionspecchecker.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * テキストファイルの場合のマインドマップと
 * ソースファイルの行番号のマッピングテーブルクラス
 */
public class TextFileMappingTable
	extends LocationMappingTable
	implements Cloneable
{
	/**********************************************************
	 * インスタンス変数宣言
	 **********************************************************/
	/** マッピングテーブル */
	private HashMap<Integer,Integer> mapTable_ = new HashMap<Integer,Integer>();
	/** 行番号表示にとる桁数 */
	protected static final int LINE_NO_DEPTH = 6;

	/**********************************************************
	 * コンストラクタ
	 **********************************************************/
	public TextFileMappingTable(File origFile)
	{
		super(origFile);
	}

	/**********************************************************
	 * インターフェイスメソッド
	 **********************************************************/
	@Override
	public TextFileMappingTable clone()
	{
		// The cast relies on LocationMappingTable.clone returning an instance of this class; if it
		// returns null, a fresh table is built over the same original and check files instead.
		TextFileMappingTable cloneobj = (TextFileMappingTable)super.clone();
		if (cloneobj == null)
		{
			cloneobj = new TextFileMappingTable(this.getOriginalFile());
			cloneobj.setCheckFile(this.getCheckFile());
		}
		// The map is copied so the clone and this table never share entries; the super clone alone
		// would leave both pointing at one HashMap.
		cloneobj.mapTable_ = new HashMap<Integer,Integer>(this.mapTable_);
		return cloneobj;
	}

	/**
	 * マインドマップ－ソースファイルロケーションマッピングテーブル
	 * をクリアする
	 */
	public void clear()
	{
		mapTable_.clear();
	}

	/**
	 * マインドマップ側の行番号からソースファイルの行番号を取得する
	 * @param lineNo マインドマップ側の行番号
	 * @return 関連づけられたソースファイルの行番号
	 */
	public int get(int lineNo)
	{
		// A key scan is used, but the result is the same as a direct lookup: the stored source
		// line, or -1 when the mind-map line has no entry.
		Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
		for (; iiter.hasNext();)
		{
			Integer nowkey = iiter.next();
			if (nowkey.intValue() == lineNo)
			{
				return this.mapTable_.get(lineNo).intValue();
			}
		}
		return -1;
	}

	/**
	 * マインドマップ－ソースファイルロケーションマッピングテーブル
	 * に新しい関連情報を追加する
	 * @param origLineNo 元ファイルの＜検査対象部＞の先頭の行番号
	 * @param mapLineNo マインドマップを展開した時の＜検査対象部＞の
	 * 					先頭の行番号
	 */
	public void add(int origLineNo,int mapLineNo)
	{
		// Keys are mind-map line numbers, so one mind-map line maps to at most one source line;
		// adding again replaces the earlier source line.
		this.remove(mapLineNo);
		this.mapTable_.put(new Integer(mapLineNo),new Integer(origLineNo));
	}

	/**
	 * マインドマップ－ソースファイル行番号マッピングテーブルから
	 * 指定した行番号の関連情報を削除する
	 * @param mapLineNo マインドマップ上の行番号
	 */
	public void remove(int mapLineNo)
	{
		Iterator<Integer> iiter = this.mapTable_.keySet().iterator();
		for (; iiter.hasNext();)
		{
			Integer nowkey = iiter.next();
			if (nowkey.intValue() == mapLineNo)
			{
				// Removing through the map rather than the iterator is only allowed because the
				// loop breaks straight away; continuing the loop would throw
				// ConcurrentModificationException.
				this.mapTable_.remove(nowkey);
				break;
			}
		}
	}

	/**
	 * ファイル上の位置情報から、表示されている内容を取得する
	 * @param lineNo ファイル上の行番号
	 * @return ファイル上の位置情報の文字列ベクタ
	 */
	public String[] getOriginalPartInfo(int lineNo)
	{
		String[] result = new String[1];
		String val = String.valueOf(lineNo);
		StringBuilder builder = new StringBuilder();
		// The number is right-aligned in a field of LINE_NO_DEPTH characters and followed by a
		// space, e.g. 42 gives "    42 ". A number longer than six digits asks for a negative
		// space count.
		builder.append(StringUtility.createSpaceString(LINE_NO_DEPTH -
														val.length()));
		builder.append(lineNo);
		builder.append(" ");
		result[0] = builder.toString();
		return result;
	}

	/**
	 * ファイル上の文字列情報から、ファイルの行番号を取得する
	 * @param origInfo ファイル上の文字列情報
	 * @return マインドマップ上の行番号
	 */
	public int getTextLineNo(String[] origInfo)
	{
		int result = -1;
		try
		{
			if ((origInfo != null) && (origInfo[0] != null))
			{
				// Only the first element is read. Text from getOriginalPartInfo keeps its padding
				// and trailing space, which parseInt rejects, so it is trimmed before parsing.
				result = Integer.parseInt(origInfo[0].trim());
			}
		}
		catch (Exception e)
		{
			// 数値の解釈で例外が発生した場合、行番号不明とする
		}
		return result;
	}

	/**
	 * 当該行が書き換え情報にかかわる行かを判定する
	 * @param lineNo チェックする行番号
	 * @return true:書き換え情報、false:それ以外
	 */
	public boolean inHistoryPart(int lineNo)
	{
		return false;
	}

	/**********************************************************
	 * publicメソッド
	 **********************************************************/
	/**
	 * このマップ情報を出力する
	 * @return XMLタグ列で表現したマップ情報
	 */
	public String toXML()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<mapinfo type=\"text\">");
		// Entries are written in HashMap order, not line order. Keys hold mind-map lines, so the
		// key is written as extline and the source line as origline.
		if (this.mapTable_.size() > 0)
		{
			Iterator<Integer> keyiter = this.mapTable_.keySet().iterator();
			for (; keyiter.hasNext();)
			{
				Integer nowkey = keyiter.next();
				Integer nowval = this.mapTable_.get(nowkey);
				builder.append("<mapitem origline=\"");
				builder.append(nowval.toString());
				builder.append("\" extline=\"");
				builder.append(nowkey.toString());
				builder.append("\"/>");
			}
		}
		else
		{
			// mapTable_の中身がない場合、１対１で出力しておく
			try
			{
				// With no entries, each line of the original file maps to itself, numbered from 1;
				// an empty file gives an empty mapinfo element.
				BufferedReader reader = new BufferedReader(
											new FileReader(this.originalFile_));
				String readline = null;
				int lcount = 0;
				for (; (readline = reader.readLine()) != null;)
				{
					lcount++;
					builder.append("<mapitem origline=\"");
					builder.append(lcount);
					builder.append("\" extline=\"");
					builder.append(lcount);
					builder.append("\"/>");
				}
				// The reader is closed only when reading succeeds; an exception skips the close
				// and leaves output with whatever items were added before it.
				reader.close();
			}
			catch (Exception e)
			{
				// ファイルが存在しなかったりした場合は情報を出力しない
			}
		}
		builder.append("</mapinfo>");
		return builder.toString();
	}

	/**
	 * このマップ情報の内容をコンソールにダンプする
	 */
	public void dump()
	{
		System.out.println(" TextFileMappingTable has No Dump data");
	}
}
