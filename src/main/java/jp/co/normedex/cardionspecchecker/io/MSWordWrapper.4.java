package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import jp.co.normedex.cardionspecchecker.util.StringUtility;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;

public class MSWordWrapper implements Runnable,MSOfficeWrapper,ProgressWorker{
	int leftIndent_;	//文字開始位置
	int rightIndent_;

	String tblNoStr_ = null;	//現在の表番号

	int currentYPosition_;	//y座標(桁上に存在する図表を浮動にさせる)
	int pageWidth_;			//ページ幅
	boolean findFigure_ = false;

	Rectangle tableEffectArea_;	//浮動表が影響を与えるエリア(重なり禁止のため)

	int tblColumnGrid_[] = null;	//表の列幅情報

	//浮動表の値情報
	private class FloatingTableInfo{
		/**
		 * These are instance fields, not static constants, so they are read through an instance
		 * such as result.ANCHOR_TEXT.
		 */
		public int ANCHOR_UNKNOWN = 0;	//いけてない状態
		public int ANCHOR_TEXT = 1;		//テキスト基準
		public int ANCHOR_MARGIN = 2;	//マージン基準
		public int ANCHOR_PAGE = 3;		//余白基準

		int vertAnchor_ = this.ANCHOR_PAGE;
		int horzAnchor_ = this.ANCHOR_PAGE;
		int topIndent_ = 0;
		int leftIndent_ = 0;
		int bottomIndent_ = 0;
		int rightIndent_ = 0;

		public FloatingTableInfo(){}

		/**
		 * 縦方向にページに紐づいているかを判定
		 * @return 特定ページに紐づいているか
		 */
		boolean isAnchorPage(){
			if(vertAnchor_==ANCHOR_PAGE) return true;
			else return false;
		}
	}

	/**
	 * 文字開始位置のインデントをさがす
	 * @param nowpara パラグラフ情報
	 * @param styles スタイル情報(deleteが含まれない)
	 */
	private void getIndent(XWPFParagraph nowpara,XWPFStyles styles){
		String infostr = null;	//情報用
		// まずスタイルの方にインデントがあるか確認
		XWPFStyle nowstyle = styles.getStyle(nowpara.getStyleID());
		if(nowstyle!=null){
			infostr = nowstyle.getCTStyle().toString();
			// プロパティ入れるタグを削除
			int keypos = infostr.indexOf("<w:pPr>");
			int endkeypos = infostr.indexOf("</w:pPr>");
			if(keypos >= 0&& endkeypos > 0){
				infostr = infostr.substring(keypos+8,endkeypos);
			}
		}
		if(infostr!=null){
			int keypos = 0;
			int endkeypos = 0;
			// Every w:ind in the style's properties is visited, and the last one found wins.
			while((keypos=infostr.indexOf("w:ind "))>0){
				infostr = infostr.substring(keypos+6);
				endkeypos = infostr.indexOf("/>");
				if(endkeypos<0){
					break;
				}
				String aindent = infostr.substring(0, endkeypos);
				String parts[] = aindent.split(" ");
				// Attributes are applied in order, so a later w:start or w:end overwrites an
				// earlier w:left or w:right in the same element.
				for(int i=0;i<parts.length;i++){
					keypos = parts[i].indexOf("w:left=");
					if(keypos>0){
						// The offset 8 skips `w:left="` and length()-1 drops the closing quote, so
						// `w:left="720"` yields "720". A value that does not parse leaves the
						// field unchanged.
						String nowval = parts[i].substring(keypos+8,parts[i].length()-1);
						try{
							leftIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
					keypos = parts[i].indexOf("w:start=");
					if(keypos>0){
						String nowval = parts[i].substring(keypos+9,parts[i].length()-1);
						try{
							leftIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
					keypos = parts[i].indexOf("w:right=");
					if(keypos>0){
						String nowval = parts[i].substring(keypos+9,parts[i].length()-1);
						try{
							rightIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
					keypos = parts[i].indexOf("w:end=");
					if(keypos>0){
						String nowval = parts[i].substring(keypos+7,parts[i].length()-1);
						try{
							rightIndent_ = Integer.parseInt(nowval);
						}catch(Exception ex){}
					}
				}
				infostr = infostr.substring(endkeypos+2);
			}
		}
		// そのあと特定のパラグラフの方にインデントがあるか確認
		infostr = nowpara.getCTP().toString();
		int keypos = infostr.indexOf("w:ind ");
		if(keypos>0){
			// Only the first w:ind in the paragraph XML is read. The offset 5 keeps the space
			// before the first attribute, so split gives an empty leading part that matches
			// nothing.
			infostr = infostr.substring(keypos+5);
			keypos = infostr.indexOf("/>");
			if(keypos<0){
				return;
			}
			infostr = infostr.substring(0, keypos);
			String parts[] = infostr.split(" ");
			for(int i=0;i<parts.length;i++){
				if(parts[i].startsWith("w:left=")){
					String nowval = parts[i].substring(8,parts[i].length()-1);
					try{
						leftIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
				if(parts[i].startsWith("w:start=")){
					String nowval = parts[i].substring(9,parts[i].length()-1);
					try{
						leftIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
				if(parts[i].startsWith("w:right=")){
					String nowval = parts[i].substring(9,parts[i].length()-1);
					try{
						rightIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
				if(parts[i].startsWith("w:end=")){
					String nowval = parts[i].substring(7,parts[i].length()-1);
					try{
						rightIndent_ = Integer.parseInt(nowval);
					}catch(Exception ex){}
				}
			}
		}
	}

	/**
	 * リスト箇条書きのインデント(左)を取得
	 * @param numinfo 箇条書きの元情報
	 */
	private int getLevelIndent(XWPFAbstractNum numinfo,BigInteger level){
		int result = 0;
		if(numinfo==null) return result;
		int lval = 0;
		if(level!=null) lval = level.intValue();
		StringBuilder keybuilder = new StringBuilder();
		keybuilder.append("w:lvl w:ilvl=\"");
		keybuilder.append(lval);
		keybuilder.append("\">");
		String infostr = numinfo.getAbstractNum().toString();
		// The search key is the exact level tag, so level 2 looks for `w:lvl w:ilvl="2">`. Only
		// the first w:ind after that tag is read, and 0 is returned when anything is missing.
		int keypos = infostr.indexOf(keybuilder.toString());
		if(keypos<=0) return result;
		infostr = infostr.substring(keypos+keybuilder.toString().length());
		keypos = infostr.indexOf("w:ind ");
		if(keypos<0)return result;
		infostr = infostr.substring(keypos+6);
		keypos = infostr.indexOf("/>");
		if(keypos<0) return result;
		infostr = infostr.substring(0, keypos);
		String parts[] = infostr.split(" ");
		for(int i=0;i<parts.length;i++){
			if(parts[i].startsWith("w:left=")){
				String valstr = parts[i].substring(8,parts[i].length()-1);
				try{
					result = Integer.parseInt(valstr);
				}catch(Exception ex){}
				break;
			}
		}
		return result;
	}
	/**
	 * 章番号のレベルを取得(-1:章番号でない)
	 * 章番号レベルの考え方
	 * 0:章
	 * 1:節
	 * 〜
	 * 8:9節レベルまで行けばテーブル風文字列
	 * @param paragraph パラグラフ情報
	 * @param styles スタイル情報
	 * @return 章番号のレベル
	 */
	private int getHeadlineDepth(XWPFParagraph paragraph,XWPFStyles styles){
		int depth = -1;
		XWPFStyle nowstyle = styles.getStyle(paragraph.getStyleID());
		String stylename = null;
		String baseId = null;
		if(nowstyle!=null){
			stylename = nowstyle.getName();
			baseId = nowstyle.getBasisStyleID();
		}else{
			return depth;
		}
		if(stylename==null&&baseId==null) return depth;

		// 段落番号のフォーマット取得
		//↓ここで出てくるフォーマットは新デザイナ自動採番情報専用
		String numFmt = paragraph.getNumFmt();
		// 段落番号ID取得
		BigInteger numID = paragraph.getNumID();
		// 段落番号レベル
		BigInteger numLevel = paragraph.getNumIlvl();
		if(getActiveString(paragraph).length() <= 0) return depth;

		if(stylename!=null&&stylename.startsWith("heading")){
			String[] parts = stylename.split(" ");
			try{
				// A style named "heading 2" gives depth 2. A name without a numeric second word
				// leaves depth at -1.
				depth = Integer.parseInt(parts[1]);
			}catch(Exception ex){}
		}else if(baseId!=null){
			// This follows the basedOn chain until a "heading" ancestor is found or the chain
			// ends.
			while(baseId!=null){
				nowstyle = styles.getStyle(baseId);
				stylename = nowstyle.getName();
				if(stylename!=null&&stylename.startsWith("heading")){
					String[] parts = stylename.split(" ");
					try{
						depth = Integer.parseInt(parts[1]);
						break;
					}catch(Exception ex){
						break;
					}
				}
				baseId = nowstyle.getBasisStyleID();
			}
		}
		if(numFmt!=null||numID!=null){
			//numID=0は箇条書き
			if(numFmt==null&&numID!=null&&numID.intValue()==0&&depth==1){
				// 見出しレベル1+助詞無し+基本インデントで箇条書きでない
				depth=-1;
			}
			// numID 0 at level 0 is not treated as a headline, whatever the style says.
			if(numFmt==null&&numID!=null&&numID.intValue()==0&&numLevel!=null&&numLevel.intValue()==0)//単一すぎるかも
				depth=-1;
		}
		// Depths of 10 or more are rejected, so the result is -1 or 0 to 9.
		if(depth>=10) depth=-1;
		return depth;
	}
	/**
	 * 表タイトルか否か判定
	 * @param paragraph テーブルタイトル候補のパラグラフ情報
	 * @param styles スタイル情報(ここでのdeleteは含まれていない)
	 * @return タイトル文字列
	 */
	private String extractTableTitle(XWPFParagraph paragraph,XWPFStyles styles){
		if(getActiveString(paragraph).length() <= 0) return "";
		// The field is overwritten as a side effect on every non-empty call, so callers can read
		// it after this returns.
		tblNoStr_ = null;
		boolean startNumberPart = false;
		boolean addSeparator = false;
		StringBuilder builder = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		// 走査(あとでこれも途中をハイフンにしなくてもいいかもしれない)
		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
		while(riter.hasNext()){
			XWPFRun nowrun = riter.next();
			// 削除はスルー
			if(this.isDeletedRun(nowrun)) continue;

			String nowstr = nowrun.toString();
			// An empty run between number runs becomes a single hyphen, and repeated empty runs
			// never add a second one. For example, runs "表","3","","2","x" collect as "表3-2".
			if(nowstr.length() == 0){
				// 空行、ハイフンを挟むが隣接させない
				if(startNumberPart && !addSeparator){
					builder.append("-");
					addSeparator = true;
				}
				continue;
			}

			builder2.append(nowstr);

			if(StringUtility.isNumber(nowstr.trim())){
				startNumberPart = true;
				addSeparator = false;
			}
			else if(startNumberPart) break;
			builder.append(nowstr);
		}

		// 後半部分も透過する
		while(riter.hasNext()){
			XWPFRun nowrun = riter.next();
			// 削除はスルー
			if(this.isDeletedRun(nowrun)) continue;
			builder2.append(nowrun.toString());
		}

		tblNoStr_ = builder.toString().replaceAll("　", " ").trim();
		if(tblNoStr_.length() > 0){
			// 3桁以上(3.3.3)やハイフンと数字の組み合わせを許容
			builder = new StringBuilder();
			builder.append(tblNoStr_.charAt(0));
			for(int i = 1;i < tblNoStr_.length();i++){
				char nowchar = tblNoStr_.charAt(i);
				// Only the first character is kept unconditionally, so a label prefix survives.
				// After it, only spaces, hyphens and digits are kept, up to the first other
				// character.
				if(nowchar != ' ' && nowchar != '-' && !Character.isDigit(nowchar)) break;
				builder.append(nowchar);
			}
			tblNoStr_ = builder.toString();
		}
		if(tblNoStr_.endsWith("-")){
			tblNoStr_ = tblNoStr_.substring(0, tblNoStr_.length() - 1);
		}

		// もう一処理(まずい設計だな)
		String tmpstr = builder2.toString().replaceAll("　", " ").trim();
		if(tmpstr.length() > 0){
			// 3桁以上(3.3.3)やハイフンと数字の組み合わせを許容
			builder2 = new StringBuilder();
			builder2.append(tmpstr.charAt(0));
			int maxnum = tmpstr.length();
			for(int i = 1;i < maxnum;i++){
				char nowchar = tmpstr.charAt(i);
				if(nowchar != ' ' && nowchar != '-' && !Character.isDigit(nowchar)) break;
				builder2.append(nowchar);
			}
			tmpstr = builder2.toString();
			// 文字終了位置にハイフン
			if(tmpstr.endsWith("-")){
				tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
			}
			// 文字列の包含関係にあるなら入れるし、そうでなければ従来通り
			if(tmpstr.startsWith(tblNoStr_) && tmpstr.length() > tblNoStr_.length()){
				tblNoStr_ = tmpstr;
			}
		}
		return tblNoStr_;
	}

	/**
	 * 図タイトルか否か判定
	 * @param paragraph 図タイトル候補のパラグラフ情報
	 * @param styles スタイル情報(ここでのdeleteは含まれていない)
	 * @return 図タイトル文字列
	 */
	private String extractFigureTitle(XWPFParagraph paragraph,XWPFStyles styles){
		if(getActiveString(paragraph).length() <= 0) return "";
		boolean startNumberPart = false;
		boolean addSeparator = false;
		StringBuilder builder = new StringBuilder();

		Iterator<XWPFRun> riter = paragraph.getRuns().iterator();
		while(riter.hasNext()){
			XWPFRun nowrun = riter.next();
			// 削除はスルー
			if(this.isDeletedRun(nowrun)) continue;

			String nowstr = nowrun.toString();
			if(nowstr.length() == 0){
				// 空行、ハイフンを挟むが隣接させない
				if(startNumberPart && !addSeparator){
					builder.append("-");
					addSeparator = true;
				}
				continue;
			}
			if(StringUtility.isNumber(nowstr.trim())){
				startNumberPart = true;
				addSeparator = false;
			}
			else if(startNumberPart){
				//ここだけ数字が混じるこみ入ったやり方にする
				int i = 0;
				for(;i<nowstr.length();i++){
					int nowcode = (int)nowstr.codePointAt(i);
					if(Character.isDigit(nowcode)){
						builder.append(nowstr.charAt(i));
					}else{
						break;
					}
				}
				break;
			}
			builder.append(nowstr);
		}

		// Full-width spaces are turned into ASCII spaces before filtering so they count as
		// separators.
		String headline = builder.toString().replaceAll("　"," ");
		if(headline.length() > 0){
			// 3桁以上(3.3.3)やハイフンと数字の組み合わせを許容
			builder = new StringBuilder();
			builder.append(headline.charAt(0));
			for(int i = 1;i < headline.length();i++){
				char nowchar = headline.charAt(i);
				if(nowchar != ' '&& nowchar != '-' && !Character.isDigit(nowchar)) break;
				builder.append(nowchar);
			}
			headline = builder.toString();
		}
		// 文字終了位置にハイフン
		if(headline.endsWith("-")){
			headline = headline.substring(0, headline.length() - 1);
		}

		findFigure_ = false;

		return headline;
	}

	/**
	 * 表の幅等情報を取得
	 * @param nowtbl 表情報(XML式)
	 */
	private int parseTblGrid(XWPFTable nowtbl){
		int tblwidth = 0;
		// This is reset first, so it stays null when the table has no w:tblGrid.
		tblColumnGrid_=null;
		String infostr =nowtbl.getCTTbl().toString();
		int keypos = infostr.indexOf("w:tblW ");
		if(keypos>=0){
			int endpos = infostr.indexOf("/>", keypos);
			if(endpos>0){
				String widthstr = infostr.substring(keypos+7,endpos);
				String[] parts = widthstr.split(" ");
				int mode = 0;	//0:auto 1:パーセント 2:dxa長さ
				int wval = 0;
				for(int i=0;i<parts.length;i++){
					if(parts[i].startsWith("w:w=")){
						String valstr = parts[i].substring(5,parts[i].length()-1);
						try{
							wval = Integer.parseInt(valstr);
						}catch(Exception ex){}
					}else if(parts[i].startsWith("w:type=")){
						if(parts[i].contains("pct")) mode=1;
						else if(parts[i].contains("dxa")) mode=2;
					}
				}
				switch(mode){
				// With no type attribute or an unrecognised type, the table is taken as the full
				// page width.
				case 0:		tblwidth = pageWidth_;break;
				// The "pct" type counts in fiftieths of a percent, so 5000 means the full page
				// width; for example, w:w="2500" on a 9000-wide page gives 9000*2500/5000 = 4500.
				case 1:		tblwidth = pageWidth_*wval/5000;	break;
				case 2:		tblwidth = wval;break;
				default:	break;
				}
			}
		}
		keypos = infostr.indexOf("w:tblGrid");
		if(keypos<=0) return tblwidth;
		infostr = infostr.substring(keypos+8);
		keypos = infostr.indexOf("</w:tblGrid");
		if(keypos<=0) return tblwidth;
		infostr = infostr.substring(0, keypos-1);
		ArrayList<Integer> getgrids = new ArrayList<Integer>();
		// Grid column widths are stored in document order. A w:w that does not parse is skipped,
		// which shortens the array.
		while((keypos=infostr.indexOf("w:gridCol "))>0){
			int keypos2 = infostr.indexOf("/>");
			String getstr = infostr.substring(keypos+10,keypos2);
			String[] parts = getstr.split(" ");
			for(int i=0;i<parts.length;i++){
				if(parts[i].startsWith("w:w=")){
					String nowval = parts[i].substring(5,parts[i].length()-1);
					try{
						getgrids.add(Integer.valueOf(nowval));
					}catch(Exception ex){}
				}
			}
			infostr = infostr.substring(keypos2+2);
		}
		tblColumnGrid_ = new int[getgrids.size()];
		Iterator<Integer> iter = getgrids.iterator();
		int cnd = 0;
		while(iter.hasNext()){
			tblColumnGrid_[cnd++] = iter.next();
		}
		return tblwidth;
	}

	/**
	 * 浮動表情報を取得
	 * @param nowtbl 表情報(XML式)
	 * @return 浮動表の場合：浮動表情報, 普通の表の場合：null
	 */
	private FloatingTableInfo getFloatingTable(XWPFTable nowtbl){
		//尻の悪いテストなんですよね。
		int keypos = nowtbl.getCTTbl().toString().indexOf("w:tblpPr");
		// Only tables with a w:tblpPr element are treated as floating. For all others this returns
		// null.
		if(keypos<=0) return null;
		String infostr = nowtbl.getCTTbl().toString().substring(keypos+9);
		keypos = infostr.indexOf("/>");
		if(keypos<=0) return null;
		FloatingTableInfo result = new FloatingTableInfo();
		infostr = infostr.substring(0, keypos);
		String[] parts = infostr.split(" ");
		for(int i=0;i<parts.length;i++){
			if(parts[i].startsWith("w:topFromText")){
				String valstr = parts[i].substring(15,parts[i].length()-1);
				try{
					result.topIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:bottomFromText")){
				String valstr = parts[i].substring(18,parts[i].length()-1);
				try{
					result.bottomIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:leftFromText")){
				String valstr = parts[i].substring(16,parts[i].length()-1);
				try{
					result.leftIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:rightFromText")){
				String valstr = parts[i].substring(17,parts[i].length()-1);
				try{
					result.rightIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			// Both w:leftFromText and w:tblpX write leftIndent_, and both w:topFromText and
			// w:tblpY write topIndent_, so whichever attribute comes later in the element wins.
			if(parts[i].startsWith("w:tblpX")){
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try{
					result.leftIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:tblpY")){
				String valstr = parts[i].substring(9,parts[i].length()-1);
				try{
					result.topIndent_ = Integer.parseInt(valstr);
				}catch(Exception ex){}
			}
			if(parts[i].startsWith("w:horzAnchor")){
				String valstr = parts[i].substring(14,parts[i].length()-1);
				// Anchors other than "text" or "margin" keep the default ANCHOR_PAGE.
				if(valstr.equals("text")) result.horzAnchor_ = result.ANCHOR_TEXT;
				else if(valstr.equals("margin")) result.horzAnchor_ = result.ANCHOR_MARGIN;
			}
			if(parts[i].startsWith("w:vertAnchor")){
				String valstr = parts[i].substring(14,parts[i].length()-1);
				if(valstr.equals("text")) result.vertAnchor_ = result.ANCHOR_TEXT;
				else if(valstr.equals("margin")) result.vertAnchor_ = result.ANCHOR_MARGIN;
			}
		}

		//浮動表重なり不許可の効果範囲を設定
		keypos = nowtbl.getCTTbl().toString().indexOf("w:tblOverlap");
		if(keypos>0){
			infostr = nowtbl.getCTTbl().toString().substring(keypos+13);
			keypos = infostr.indexOf("/>");
			if(keypos>0){
				infostr = infostr.substring(0, keypos);
				// When overlap is "never", the table's origin is recorded as a zero-size area. For
				// a text-anchored table, currentYPosition_ is added to place it on the current
				// flow position.
				if(infostr.contains("never")){
					int xpos = result.leftIndent_;
					int ypos = result.topIndent_;
					if(result.vertAnchor_==result.ANCHOR_TEXT) ypos+=currentYPosition_;
					tableEffectArea_ = new Rectangle(xpos,ypos,0,0);
				}
			}
		}
		return result;
	}

	/**
	 * 表をxmlファイルに出力
	 * @param nowtbl 表(POI形式)
	 * @param styles 文章のスタイル情報(deleteないやつ)
	 * @param tcount 表の連番
	 */
	private Dimension parseTable(XWPFTable nowtbl,XWPFStyles styles,BufferedWriter oswriter,String parentname,int tcount) throws IOException{
		return parseTable(nowtbl,styles,oswriter,parentname,tcount,false);
	}

}
