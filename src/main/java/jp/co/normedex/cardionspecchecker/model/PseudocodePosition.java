/*
 * Holds, for one line, a header length and up to ten conversion records, each made of an original
 * start and length and a converted start and length kept in four parallel arrays. A slot whose
 * origStartPos_ is -1 counts as empty. addConvertInfo fills the first empty slot, and
 * getConvertNum counts records up to the first empty slot, so the stored records are read as a
 * prefix of the arrays.
 */
package jp.co.normedex.cardionspecchecker.model;

/**
 * 1行の規格記述（擬似言語）に対応する変換前と変換後の情報です．
 * ヘッダおよび各変換に対する元の位置とコード，変換後の開始位置とコードを保持します.
 *
 */
public class PseudocodePosition {
	private int headerLength_;					//!< 規格文書上の行で本文の開始文字位置（"nn:"などのXMLタグを除いた位置）
	/**
	 * Fixed capacity: addConvertInfo returns false once all ten slots are used.
	 */
	static final int CONVERT_MAX_SIZE = 10;
	private int[] origStartPos_;		//!< 中間言語（リフトされた文字列）上の各主語などの位置
	private int[] origCodeLength_;	//!< 中間言語（リフトされた文字列）上の主語などの文字長
	private int[] convStartPos_;		//!< 対応する疑似言語（精査対象）上の開始位置
	private int[] convCodeLength_;	//!< 対応する疑似言語（精査対象）上の文字長

	public PseudocodePosition(){
		// Every slot starts at -1 to mark it empty, and the header length starts at 0.
		headerLength_ =0;
		origStartPos_ = new int[CONVERT_MAX_SIZE];
		origCodeLength_ = new int[CONVERT_MAX_SIZE];
		convStartPos_ = new int[CONVERT_MAX_SIZE];
		convCodeLength_ = new int[CONVERT_MAX_SIZE];
		for(int i=0;i<CONVERT_MAX_SIZE;i++){
			origStartPos_[i] = -1;
			origCodeLength_[i] = -1;
			convStartPos_[i] = -1;
			convCodeLength_[i] = -1;
		}
	}

	public void setHeaderLength(int length){headerLength_ = length;}
	public int getHeaderLength(){ return headerLength_;}
	
	/**
	 * When the arrays are full, the record is not stored and false is returned. A record added
	 * with origPos -1 still reads as empty, so counts skip it and the next add overwrites it.
	 */
	public boolean addConvertInfo(int origPos,int origLen,int convPos,int convLen){
		for(int i=0;i<CONVERT_MAX_SIZE;i++){
			if(origStartPos_[i] == -1){
				//最初の未登録領域に追加
				origStartPos_[i] = origPos;
				origCodeLength_[i] = origLen;
				convStartPos_[i] = convPos;
				convCodeLength_[i] = convLen;
				return true;
			}
		}
		return false;
	}

	/**
	 * 登録されている変換情報の数を取得します
	 * @return 変換情報の数（0-10）     
	 */
	public int getConvertNum(){
		// Starts at the maximum so that a full set with no -1 slot reports 10.
		int res = CONVERT_MAX_SIZE;
		for(int i=0;i<CONVERT_MAX_SIZE;i++){
			if(origStartPos_[i] == -1){
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * 指定したインデックスの変換情報を取得します．
	 * @param index  インデックス値（0-9）     
	 * @return {元の開始位置, 元の文字長, 変換後の開始位置, 変換後の文字長}（範囲外の場合は全て-1）     
	 */
	public int[] getConvertInfo(int index){
		// All four values are -1 when the index is outside 0 to 9. An in-range index beyond the
		// record count also yields -1s, read from the empty slot.
		int[] res = new int[4];
		res[0] = -1;
		res[1] = -1;
		res[2] = -1;
		res[3] = -1;
		if(0<=index && index <CONVERT_MAX_SIZE){
			res[0] = origStartPos_[index];
			res[1] = origCodeLength_[index];
			res[2] = convStartPos_[index];
			res[3] = convCodeLength_[index];
		}
		return res;
	}
	
	/**
	 * infoを文字列表現で返します.
	 * @return 文字列     
	 */
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(" PseudocodePosition::headLen[");
		builder.append(headerLength_);
		builder.append("] convNum[");
		int num = 0;
		for(int i=0;i<CONVERT_MAX_SIZE;i++){
			if(origStartPos_[i] == -1){
				num = i;
				break;
			}
		}
		builder.append(num);
		builder.append("]");
		// Prints one pos group per counted record, in the order original start, original length,
		// converted start, converted length.
		for(int i=0;i<num;i++){
			builder.append("pos[");
			builder.append(origStartPos_[i]);
			builder.append("]-[");
			builder.append(origCodeLength_[i]);
			builder.append("]-[");
			builder.append(convStartPos_[i]);
			builder.append("]-[");
			builder.append(convCodeLength_[i]);
			builder.append("]");
		}
		return builder.toString();
	}
	
	
}
