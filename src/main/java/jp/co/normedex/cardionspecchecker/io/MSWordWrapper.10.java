package jp.co.normedex.cardionspecchecker.io;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker {


	//x="0.5cm" などの文字列から値を取り出す（戻り値：[0]は見つかった値の数，[1]がｘ，[2]がｙ，見つからなければ−１）
	private int[] getXYval(String basestr){
		int[] result = new int[3];
		result[0] = 0;
		result[1] = -1;
		result[2] = -1;

		String[] parts = basestr.split(" ");
		// A string with no space never yields a value, even if it holds x=. The count stays 0 and
		// both values stay -1.
		if(parts.length < 2)
			return result;
		for(int i=0; i<parts.length; i++){
			if(parts[i].startsWith("x=")){
				// Drops the three-character prefix such as x=" and the final character, so the
				// value must be quoted: x="12cm" gives "12" with unit cm.
				String valpart = parts[i].substring(3, parts[i].length() - 1);
				String unitval = "";
				if(valpart.endsWith("in")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "in";
				}else if(valpart.endsWith("mm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "mm";
				}
				else if(valpart.endsWith("cm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "cm";
				}
				result[1] = changeXYValScale(valpart, unitval);
				result[0] ++;
			}else if(parts[i].startsWith("y=")){
				String valpart = parts[i].substring(3, parts[i].length() - 1);
				String unitval = "";
				if(valpart.endsWith("in")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "in";
				}else if(valpart.endsWith("mm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "mm";
				}
				else if(valpart.endsWith("cm")){
					valpart = valpart.substring(0, valpart.length() - 2);
					unitval = "cm";
				}
				result[2] = changeXYValScale(valpart, unitval);
				result[0] ++;
			}
		}
		return result;
	}

	//xy値を修正（twip単位に，今のところmm,cm,inだけ。数値にできなければ０）
	private int changeXYValScale(String baseval, String unit){
		int retval = 0;
		try{
			// Long.parseLong rejects decimals such as "0.5". The catch then returns 0, the same
			// result as for non-numeric text.
			retval = (int)changeEMUsToPageUnit(Long.parseLong(baseval));
			// With an empty unit, the value is returned without twip scaling.
			if(unit.equals("in")){
				retval *= 1440;
			}else if(unit.equals("mm")){
				// For example, 10 mm becomes 10*1440/25.4 = 566.9, truncated to 566.
				retval = (int)(retval * 1440 / 25.4);
			}
			else if(unit.equals("cm")){
				retval = (int)(retval * 1440 / 2.54);
			}
		}catch(Exception e){

		}
		return retval;
	}
	
	
	//style文字列のwidth・heightの値をscaleinfoに入れ，それぞれの単位コードを返す（−１は指定なし）
	private int[] getImageSize(String nowval, Point2D scaleinfo) {

	    // Unit codes are in 1, pt and px 2, mm and em 3, cm and ex 4, and % 5. A number without a
	    // listed unit keeps -1 but is still stored.
	    int[] scaleunit = new int[2];
	    scaleunit[0] = -1;
	    scaleunit[1] = -1;
	    String[] parts = nowval.split(";");
	    for (int k = 0; k < parts.length; k++) {
	        if (parts[k].startsWith("width")) {
	            // Skips "width:", so no space may precede the value: "width:120pt" stores 120 with
	            // code 2.
	            String wval = parts[k].substring(6);
	            if (wval.endsWith("in")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 1;
	            } else if (wval.endsWith("cm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 4;
	            } else if (wval.endsWith("mm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 3;
	            } else if (wval.endsWith("pt")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 2;
	            } else if (wval.endsWith("em")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 3;
	            } else if (wval.endsWith("ex")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 4;
	            } else if (wval.endsWith("px")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[0] = 2;
	            } else if (wval.endsWith("%")) {
	                wval = wval.substring(0, wval.length() - 1);
	                scaleunit[0] = 5;
	            }
	            // The cast is inside the try. A scaleinfo that is not a Point2D.Float, or a width
	            // that fails to parse, silently leaves the old value in place.
	            try {
	                ((Point2D.Float) scaleinfo).x = Float.parseFloat(wval);
	            } catch (Exception e) {
	            }

	        }
	        if (parts[k].startsWith("height")) {
	            String wval = parts[k].substring(7);
	            if (wval.endsWith("in")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 1;
	            } else if (wval.endsWith("cm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 4;
	            } else if (wval.endsWith("mm")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 3;
	            } else if (wval.endsWith("pt")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 2;
	            } else if (wval.endsWith("em")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 3;
	            } else if (wval.endsWith("ex")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 4;
	            } else if (wval.endsWith("px")) {
	                wval = wval.substring(0, wval.length() - 2);
	                scaleunit[1] = 2;
	            } else if (wval.endsWith("%")) {
	                wval = wval.substring(0, wval.length() - 1);
	                scaleunit[1] = 5;
	            }
	            try {
	                ((Point2D.Float) scaleinfo).y = Float.parseFloat(wval);
	            } catch (Exception e) {
	            }
	        }
	    }
	    return scaleunit;
	}

	//段落にある図のサイズ（アンカーは使わない）
	public Dimension getImageSize(XWPFParagraph paragraph, int maxwidth) {
	    return(getImageSize(paragraph, maxwidth, false));
	}

}
