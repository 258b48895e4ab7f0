package jp.co.normedex.cardionspecchecker.io;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.tool.ProgressWorker;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;

/**
 * Each line written to the output is recorded in mapTbl_ under its lineCounter_ value, so the
 * counter must advance exactly once per written line.
 */
public class MSWordWrapper implements Runnable, MSOfficeWrapper, ProgressWorker
{
	protected MSWordMappingTable mapTbl_;
	protected String currentHeadlineNo_;
	protected int lineCounter_;
	boolean needAjustFontHalfPitch_;
	int currentPage_;
	int outputPage_;
	boolean inHistoryPart_;

	private Font getParagraphFont(String infostr, XWPFStyles styles , boolean isAscii)
	{
		Font result = null;
		int keypos = infostr.indexOf("w:rFonts ");
		// Returns null unless rFonts, sz and szCs are all present, so the pStyle fallback below is
		// reached only when all three exist but no font name or positive size was found.
		if (keypos < 0) return null;
		int endpos = infostr.indexOf("/>",keypos);
		String fnamestr = infostr.substring(keypos + 9,endpos);
		keypos = infostr.indexOf("w:sz ");
		if (keypos < 0) return null;
		endpos = infostr.indexOf("/>",keypos);
		String sizestr = infostr.substring(keypos + 5,endpos);
		keypos = infostr.indexOf("w:szCs ");
		if (keypos < 0) return null;
		endpos = infostr.indexOf("/>",keypos);
		String sizecsstr = infostr.substring(keypos + 7,endpos);

		String[] szparts = sizestr.split(" ");
		String[] szcsparts = sizecsstr.split(" ");

		String fontname = null;

		String keyword = "w:eastAsia=";
		if (isAscii) keyword = "w:ascii=";

		keypos = fnamestr.indexOf(keyword);
		if (keypos > 0)
		{
			String keyinfo = fnamestr.substring(keypos + keyword.length() + 1);
			keypos = keyinfo.indexOf("\"");
			if (keypos > 0)
			{
				fontname = keyinfo.substring(0, keypos);
			}
		}

		int szval = -1;
		int szcsval = -1;

		for (int i = 0; i < szparts.length; i++)
		{
			if (szparts[i].startsWith("w:val="))
			{
				// The value sits between quotes: 7 skips "w:val=" plus the opening quote, and
				// length-1 drops the closing one, so w:val="21" gives "21".
				String resstr = szparts[i].substring(7,szparts[i].length() - 1);

				try {
					szval = Integer.parseInt(resstr);
				} catch (Exception ex) {
					// パースエラー
				}
				break;
			}
		}

		for (int i = 0; i < szcsparts.length; i++)
		{
			if (szcsparts[i].startsWith("w:val="))
			{
				String resstr = szcsparts[i].substring(7,szcsparts[i].length() - 1);

				try {
					szcsval = Integer.parseInt(resstr);
				} catch (Exception ex) {
					// パースエラー
				}
				break;
			}
		}

		// szCs is used only when sz is absent or does not parse.
		if (szval < 0)
		{
			if (szcsval > 0)
			{
				szval = szcsval;
			}
		}

		if (fontname != null && szval > 0)
		{
			needAjustFontHalfPitch_ = true;
			if (szval % 2 == 0) needAjustFontHalfPitch_ = false;
			// Sizes are in half-points: 21 gives a 10-point font with needAjustFontHalfPitch_ set,
			// while 20 gives 10 with it cleared.
			szval = szval / 2;
			result = new Font(fontname,Font.PLAIN,szval);
		}

		if (result == null)
		{
			keypos = infostr.indexOf("w:pStyle ");
			if (keypos > 0)
			{
				endpos = infostr.indexOf("/>",keypos);
				String styleidstr = infostr.substring(keypos + 9, endpos);
				keypos = styleidstr.indexOf("w:val=");
				if (keypos > 0)
				{
					String id = styleidstr.substring(keypos + 7);
					keypos = id.indexOf("\"");
					if (keypos > 0)
					{
						id = id.substring(0,keypos);
					}
					XWPFStyle nowstyle = styles.getStyle(id);
					if (nowstyle != null)
					{
						result = getFont(nowstyle.getCTStyle().toString(), isAscii);
					}
				}
			}
		}

		return result;
	}

	private Font getFont(String infostr) { return getFont(infostr, false); }

	private Font getFont(String infostr, boolean isAscii)
	{
		Font result = null;
		int keypos = infostr.indexOf("w:rFonts ");
		int runpos = infostr.indexOf("w:r>");
		// An rFonts that appears only after the first "w:r>" belongs to a run, not to this
		// element, so no font is reported.
		if (keypos > 0 && runpos > 0 && keypos > runpos) return result;

		if (keypos < 0) return result;

		String keyword = "w:eastAsia=";
		if (isAscii) keyword = "w:ascii=";

		// 9 is the length of "w:rFonts ", and keyword.length()+1 below also skips the opening
		// quote.
		String keyinfo = infostr.substring(keypos + 9);
		keypos = keyinfo.indexOf("/>");
		if (keypos > 0)
		{
			keyinfo = keyinfo.substring(0, keypos);
		}

		keypos = keyinfo.indexOf(keyword);
		String fontname = null;
		if (keypos >= 0)
		{
			keyinfo = keyinfo.substring(keypos + keyword.length() + 1);
			keypos = keyinfo.indexOf("\"");
			if (keypos > 0)
			{
				fontname = keyinfo.substring(0, keypos);
			}
		}
		else
		{
			// When the requested attribute is missing, the w:ascii name is used instead.
			keypos = keyinfo.indexOf("w:ascii=");
			if (keypos >= 0)
			{
				keyinfo = keyinfo.substring(keypos + 9);
				keypos = keyinfo.indexOf("\"");
				if (keypos > 0)
				{
					fontname = keyinfo.substring(0, keypos);
				}
			}
		}
		
		int szval = -1;
		int szCsval = -1;

		String[] infoparts;

		keypos = infostr.indexOf("w:sz ");
		if (keypos > 0)
		{
			keyinfo = infostr.substring(keypos + 5);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}
			infoparts = keyinfo.split(" ");
			for(int i = 0;i < infoparts.length;i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7,infoparts[i].length() - 1);

					try {
						szval = Integer.parseInt(resstr);
					} catch (Exception ex) {
						// パースエラー
					}
					break;
				}
			}
		}

		keypos = infostr.indexOf("w:szCs ");
		if (keypos > 0)
		{
			keyinfo = infostr.substring(keypos + 7);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}
			infoparts = keyinfo.split(" ");
			for(int i = 0;i < infoparts.length;i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7,infoparts[i].length() - 1);

					try {
						szCsval = Integer.parseInt(resstr);
					} catch (Exception ex) {
						// パースエラー
					}
					break;
				}
			}
		}

		// Stays true when neither sz nor szCs gives a positive value, in which case the size falls
		// back to 10.
		needAjustFontHalfPitch_ = true;

		int fontsize = -1;

		if (szval > 0)
		{
			fontsize = szval / 2;
			if (szval % 2 == 0) needAjustFontHalfPitch_ = false;
		}
		else if (szCsval > 0)
		{
			fontsize = szCsval / 2;
			if (szCsval % 2 == 0) needAjustFontHalfPitch_ = false;
		}

		if (fontsize < 0)
			fontsize = 10;

		if (fontname != null)
		{
			// Any name containing "英角" is replaced by "ＭＳ Ｐ明朝", the same mapping getFontName
			// applies.
			if (fontname.contains("英角")) fontname = "ＭＳ Ｐ明朝";
			result = new Font(fontname,Font.PLAIN,fontsize);
		}
		return result;
	}

	private boolean allAscii(String target)
	{
		// Null and empty strings count as ASCII.
		if (target == null) return true;
		if (target.matches("\\p{ASCII}*"))
			return true;
		return false;
	}

	private boolean hasBR(XWPFRun nowrun)
	{
		String infostr = nowrun.getCTR().toString();
		// Only matches the attribute-less "<w:br/>" form.
		int keypos = infostr.indexOf("<w:br/>");
		if (keypos > 0) return true;
		return false;
	}

	private String getFontName(XWPFRun nowrun) { return getFontName(nowrun,false); }

	private String getFontName(XWPFRun nowrun, boolean ascii)
	{
		String keyword = "w:eastAsia=";
		if (ascii) keyword = "w:ascii=";

		String result = null;
		String infostr = nowrun.getCTR().toString();
		int keypos = infostr.indexOf("w:rFonts ");
		if (keypos > 0)
		{
			String keyinfo = infostr.substring(keypos + 9);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0,keypos);
			}
			keypos = keyinfo.indexOf(keyword);
			if (keypos >= 0)
			{
				keyinfo = keyinfo.substring(keypos + keyword.length() + 1);
				keypos = keyinfo.indexOf("\"");
				if (keypos > 0) result = keyinfo.substring(0,keypos);
			}
			else
			{
				keypos = keyinfo.indexOf("w:ascii=");
				if (keypos >= 0)
				{
					keyinfo = keyinfo.substring(keypos + 9);
					keypos = keyinfo.indexOf("\"");
					if (keypos > 0) result = keyinfo.substring(0,keypos);
				}
			}
		}

		// ASCII text always gets a font name and defaults to Times New Roman, while East Asian
		// text may return null.
		if (ascii && result == null)
		{
			result = "Times New Roman";
		}

		if (result != null)
		{
			if (result.contains("英角"))
			result = "ＭＳ Ｐ明朝";
		}

		return result;
	}

	/**
	 * Returns 10 when no usable size is found, and in that case it leaves needAjustFontHalfPitch_
	 * unchanged.
	 */
	int getFontSize(XWPFRun nowrun)
	{
		int result = 10;
		String infostr = nowrun.getCTR().toString();

		int szval = -1;
		int szCsval = -1;

		int keypos = infostr.indexOf("w:sz ");

		if (keypos > 0)
		{
			String keyinfo = infostr.substring(keypos + 5);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}

			String[] infoparts = keyinfo.split(" ");
			for (int i = 0; i < infoparts.length; i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7, infoparts[i].length() - 1);

					try
					{
						szval = Integer.parseInt(resstr);
					}
					catch (Exception ex)
					{
						// パースエラー
					}
					break;
				}
			}
		}

		keypos = infostr.indexOf("w:szCs ");
		if (keypos > 0)
		{
			String keyinfo = infostr.substring(keypos + 7);
			keypos = keyinfo.indexOf("/>");
			if (keypos > 0)
			{
				keyinfo = keyinfo.substring(0, keypos);
			}

			String[] infoparts = keyinfo.split(" ");
			for (int i = 0; i < infoparts.length; i++)
			{
				if (infoparts[i].startsWith("w:val="))
				{
					String resstr = infoparts[i].substring(7, infoparts[i].length() - 1);

					try
					{
						szCsval = Integer.parseInt(resstr);
					}
					catch (Exception ex)
					{
						// パースエラー
					}
					break;
				}
			}
		}

		if (szval > 0)
		{
			result = szval / 2;
			needAjustFontHalfPitch_ = true;
			if (szval % 2 == 0) needAjustFontHalfPitch_ = false;
		}
		else if (szCsval > 0)
		{
			result = szCsval / 2;
			needAjustFontHalfPitch_ = true;
			if (szCsval % 2 == 0) needAjustFontHalfPitch_ = false;
		}

		return result;
	}

	private void writeTableStrings(String targetstr, String tblName, int row, int column, BufferedWriter oswriter) throws IOException
	{
		if (targetstr.length() == 0) return;

		ArrayList<String> paragraphstr = divideSentence(targetstr, false);
		for (int pi = 0; pi < paragraphstr.size(); pi++)
		{
			String nowstr = paragraphstr.get(pi);
			oswriter.write(nowstr,0,nowstr.length());
			oswriter.newLine();
			oswriter.flush();
			// Incremented before the mapping is added, so each entry gets the 1-based number of
			// the line just written.
			lineCounter_++;

			MSWordPosition newposition = new MSWordPosition(outputPage_, currentHeadlineNo_, tblName, row, column);
			if (inHistoryPart_) newposition.setHistoryItem(true);

			mapTbl_.add(newposition, lineCounter_);
		}
		oswriter.flush();
		// Entries above carry the page as it stood on entry, and only afterwards does outputPage_
		// catch up to currentPage_.
		outputPage_ = currentPage_;
	}

	private ArrayList<String> divideSentence(String inputstring) { return divideSentence(inputstring, false); }

	// Splits text into sentences; a parenthesised reason ending in "ため"/"から" becomes its own entry after its sentence
	private ArrayList<String> divideSentence(String inputstring, boolean cutCR)
	{
		// CRLF must be collapsed before lone CR, or it would become two line breaks.
		inputstring = inputstring.replaceAll("\r\n", "\n");
		inputstring = inputstring.replaceAll("\r","\n");

		ArrayList<String> result = new ArrayList<String>();
		if (inputstring.length() == 0) return result;

		StringBuilder builder = new StringBuilder();
		String[] parts = inputstring.split("\n");
		int partsnum = parts.length;
		if (parts.length > 1)
		{
			if (parts[partsnum - 1].length() == 0) partsnum--;
		}
		for(int pi = 0;pi < partsnum;pi++)
		{
			ArrayList<String> substrs = new ArrayList<String>();
			int depth = 0;
			for (int i = 0; i < parts[pi].length(); i++)
			{
				char nowchar = parts[pi].charAt(i);

				if (nowchar == '(' || nowchar == '（') depth++;
				if (nowchar == ')' || nowchar == '）')
				{
					String tmpstr = builder.toString();
					String chkstr = tmpstr.replaceAll("。", "．");
					if (chkstr.endsWith("ため") || chkstr.endsWith("から")
							|| chkstr.endsWith("ため．") || chkstr.endsWith("から．"))
					{
						// An ASCII '(' is preferred even if a later '（' exists. For example,
						// "結果を確認する（安全のため）。" yields "結果を確認する。" followed by "（安全のため）".
						int pos = tmpstr.lastIndexOf('(');
						if (pos < 0) pos = tmpstr.lastIndexOf('（');
						if (pos >= 0)
						{
							String substr = tmpstr.substring(pos) + nowchar;
							substrs.add(substr);
							String reststr = tmpstr.substring(0,pos);
							builder = new StringBuilder();
							builder.append(reststr);
						}
						else
							builder.append(nowchar);
					}
					else
						builder.append(nowchar);
					depth--;
				}
				else builder.append(nowchar);

				// Sentence ends inside brackets do not split, so a parenthetical stays with its
				// sentence.
				if ((nowchar == '。' || nowchar == '．' || nowchar == '｡') && depth == 0)
				{
					result.add(builder.toString());
					builder = new StringBuilder();
					for(String sstr : substrs) result.add(sstr);
					substrs.clear();
				}
			}
			// Each input line ends its last sentence even without a terminating period, and
			// pending bracketed reasons follow it.
			if (builder.length() > 0)
			{
				result.add(builder.toString());
			}
			for(String sstr : substrs) result.add(sstr);
			builder = new StringBuilder();
		}
		return result;
	}

	private boolean looklikeItemizeLine(String checkstr, boolean fullcheck)
	{
		// Only reports a match when fullcheck is set.
		if (fullcheck && (checkstr.startsWith("・") || checkstr.startsWith("（")))
			return true;
		return false;
	}
}
