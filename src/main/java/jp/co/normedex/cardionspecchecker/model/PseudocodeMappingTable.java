/*
 * Maps integer line numbers to PseudocodePosition records and writes them either as XML or to
 * standard output. add replaces any entry already held for the same line, and get returns null
 * when the line is absent. toXML writes one mapitem per line, holding comma-separated lists of
 * each conversion record's original start, original length and converted start. Output order
 * follows HashMap iteration, not line-number order.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 仮想言語の変換情報保持クラスです．
 */
public class PseudocodeMappingTable {
	/**
	 * Holds at most one position per line number.
	 */
	private HashMap<Integer,PseudocodePosition> mapTable_; //!< マッピング用のハッシュテーブル（キーはLineNoに相当する値）

	/**
	 * 規定のコンストラクタ
	 */
	public PseudocodeMappingTable(){
		mapTable_ = new HashMap<Integer,PseudocodePosition>();
	}

	
	/**
	 * マッピングテーブルのデータサイズを取得
	 * @return データサイズ 
	 */ 
	public int size(){
		// Counts distinct line numbers, not conversion records.
		return this.mapTable_.size();
	}
	
	/**
	 * マッピングテーブルを初期化
	 */ 
	public void clear(){
		this.mapTable_.clear();
	}

	/**
	 * マッピングテーブルに対応付けの情報を追加
	 * すでに指定されたLineNoのエントリが存在する場合は上書き（set）される
	 */ 
	public void add(PseudocodePosition convinfo,int lineNo){
		//すでに存在する場合は削除
		remove(lineNo);
		//LineNoがキーとして登録
		mapTable_.put(new Integer(lineNo), convinfo);
	}

	/**
	 * 指定したLineNoに対応するエントリを取得
	 * 
	 * @return 対応するエントリ（存在しない場合はnull）  
	 */ 
	public PseudocodePosition get(int lineNo){
		// The scan only decides whether the key exists; when it does, the entry is fetched by a
		// direct map lookup.
		Iterator<Integer> iiter= this.mapTable_.keySet().iterator();
		while(iiter.hasNext()){
			Integer nowkey = iiter.next();
			if(nowkey.intValue() == lineNo){
				return mapTable_.get(lineNo);
			}
		}
		// Returned when no key matches, which includes the case of an empty table.
		return null;
	}

	/**
	 * 指定したLineNoに対応するエントリを削除
	 */ 
	public void remove(int lineNo){
		// Removing through the iterator lets keys be dropped during iteration without a
		// ConcurrentModificationException; a missing line number removes nothing.
		Iterator<Integer> iiter= this.mapTable_.keySet().iterator();
		while(iiter.hasNext()){
			Integer nowkey = iiter.next();
			if(nowkey.intValue() == lineNo){
				iiter.remove();
			}
		}
	}
	
	/**
	 * マッピングテーブルの内容をXMLテーブルに出力
	 * @return XML文字列  
	 */ 
	public String toXML(){
		// Uses the platform's line separator, so the output differs between operating systems.
		String linesep = System.getProperty("line.separator");
		StringBuilder builder = new StringBuilder();
		builder.append("<mapinfo type=\"pseudocode\">");
		Iterator<Integer> iiter= mapTable_.keySet().iterator();
		while(iiter.hasNext()){
			Integer nowkey = iiter.next();
			PseudocodePosition posinfo = mapTable_.get(nowkey);
			// Counts only the records before the first empty slot.
			int convnum = posinfo.getConvertNum();
			StringBuilder builder1 = new StringBuilder();
			StringBuilder builder2 = new StringBuilder();
			StringBuilder builder3 = new StringBuilder();
			// Example: records {3,2,7,4} and {10,1,15,1} give origStartPos="3,10",
			// origLength="2,1" and convStartPos="7,15". The converted length (convval[3]) is not
			// written.
			for(int i=0;i<convnum;i++){
				int[] convval = posinfo.getConvertInfo(i);
				// A comma goes before every value except the first, so a single record produces no
				// commas.
				if(i!=0){
					builder1.append(",");
					builder2.append(",");
					builder3.append(",");
				}
				builder1.append(convval[0]);
				builder2.append(convval[1]);
				builder3.append(convval[2]);
			}
			// extline carries the map key, which is the line number given to add.
			builder.append("<mapitem extline=\"");
			builder.append(nowkey.intValue());
			builder.append("\"");
			builder.append(" headersize=\"");
			builder.append(posinfo.getHeaderLength());
			builder.append("\"");
			builder.append(" origStartPos=\"");
			builder.append(builder1.toString());
			builder.append("\"");
			builder.append(" origLength=\"");
			builder.append(builder2.toString());
			builder.append("\"");
			builder.append(" convStartPos=\"");
			builder.append(builder3.toString());
			builder.append("\"");
			builder.append("/>");
			builder.append(linesep);
		}
		// This separator goes before the closing tag, so when items exist a blank line precedes
		// </mapinfo>.
		builder.append(linesep);
		builder.append("</mapinfo>");
		builder.append(linesep);
		return builder.toString();
	}
	
	/**
	 * テーブルの内容を標準出力に出力(デバグ用)
	 */
	public void dump(){
		// Unlike toXML, dump prints all four values of each record, including the converted
		// length.
		System.out.println(" PseudocodeMappingTable has ["+ mapTable_.size() + "] datas");
		Iterator<Integer> iiter= this.mapTable_.keySet().iterator();
		while(iiter.hasNext()){
			Integer nowkey = iiter.next();
			PseudocodePosition nowval = mapTable_.get(nowkey);
			StringBuilder builder = new StringBuilder();
			builder.append(" Line[");
			builder.append(nowkey);
			builder.append("] headerSize [");
			builder.append(nowval.getHeaderLength());
			builder.append("]");
			int convnum = nowval.getConvertNum();
			for(int i=0;i<convnum;i++){
				int[] convval = nowval.getConvertInfo(i);
				builder.append(" convNo.");
				builder.append(i);
				builder.append("={");
				builder.append(convval[0]);
				builder.append(",");
				builder.append(convval[1]);
				builder.append(",");
				builder.append(convval[2]);
				builder.append("}");
			}
			System.out.println(builder.toString());
		}
	}	
	
	
}
