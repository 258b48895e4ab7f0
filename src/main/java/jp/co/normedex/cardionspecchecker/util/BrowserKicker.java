package jp.co.normedex.cardionspecchecker.util;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class BrowserKicker {
	
	
	public static final String LOCAL_FILE_URI_HEADER = "file:///";
	
	public static boolean openOuterLink(String target)
	{
		boolean result = false;
		try{
			Desktop desktop = Desktop.getDesktop();
			if( target.startsWith(LOCAL_FILE_URI_HEADER) )
			{
				// The prefix is stripped, so the rest of the string is used as a plain file path.
				File targetfile = new File (target.substring(LOCAL_FILE_URI_HEADER.length()) );
				desktop.open (targetfile);
				result = true;
			}
			else
			{
				//リンク先がローカルファイルである場合はデフォルトのアプリケーションで開く
				File checkfile = new File(target);
				if( ! checkfile.isFile() )
				{
					try{
						desktop.browse(new URI(target));
						result = true;
					}catch(Exception exp2)
					{
						result = true;
					}
				}
				else
				{
					desktop.open (checkfile);
					result = true;
				}
			}
		}catch(Exception exp)
		{
			result = false;
		}
		return result;
	}

	
}
