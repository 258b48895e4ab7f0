/*
 * Static logging helpers whose output depends on the shared m_outputMode setting. Console output
 * goes to System.err, and file output appends to m_logfilename. Every file write and every
 * rotation run under the same lock, and each write opens, writes and closes the file, so within
 * this class a rename cannot happen in the middle of a write. File output is skipped silently
 * while m_logfilename is null or names a directory.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.normedex.cardionspecchecker.Global;

/**
 * デバッグ用ユーティリティ
 *
 */
public class DebugLog {
		
	/**
	 * OUTPUT_ALL is the bit union of the file and console flags, which is 3. The switches compare
	 * whole values, so only 1, 2 and 3 produce output.
	 */
	public static final int NO_OUTPUT = 0;
	public static final int OUTPUT_FILE = 1;
	public static final int OUTPUT_CONSOLE = 2;
	public static final int OUTPUT_ALL = OUTPUT_FILE | OUTPUT_CONSOLE;
	
	
	
	//ログ出力システムの状態
	public static int m_outputMode = NO_OUTPUT;
	
	
	public static String m_logfilename = null;
	
	/**
	 * 出力モードに応じたログ出力
	 * @param obj
	 */
	public static void print( Object obj )
	{
		// File output from print always carries the date prefix. The OUTPUT_ALL case runs into
		// default, which does nothing more.
		switch(m_outputMode)
		{
			case OUTPUT_FILE :	
				fprintImpl(obj.toString(),true); 	
				break;
			case OUTPUT_CONSOLE :		
				System.err.print(obj); 	System.err.print("\n"); System.err.flush(); 
				break;
			case OUTPUT_ALL : 
				System.err.print(obj); 	System.err.print("\n"); System.err.flush();
				fprintImpl(obj.toString(),true); 
			default:
				break;
		}
	}

	/**
	 * This overload writes no date prefix to the file.
	 */
	public static void println( String msg )
	{
		println(msg,false);
	}
	
	public static void println( String msg ,Exception exp)
	{
		 println(msg,exp, false);
	}
	
	public static void println( String msg ,boolean addDate)
	{
		switch(m_outputMode)
		{
			case OUTPUT_FILE :			fprintImpl(msg,addDate); 	break;
			case OUTPUT_CONSOLE :		System.err.println(msg); 	System.err.flush(); 	break;
			case OUTPUT_ALL : 
				System.err.println(msg); 	
				System.err.flush();
				fprintImpl(msg,addDate); 
			default: break;
		}
	}
	
	public static void println( String msg ,Exception exp,boolean addDate)
	{
		switch(m_outputMode)
		{
			case OUTPUT_FILE :	fprintImpl(msg, exp, addDate); break;
			case OUTPUT_CONSOLE :		
					System.err.println(msg); 
					// printStackTrace writes the trace to System.err, next to the message.
					exp.printStackTrace();
					System.err.flush(); 
					break;
			case OUTPUT_ALL : 
				System.err.println(msg); 
				exp.printStackTrace();
				System.err.flush();
				fprintImpl(msg, exp, addDate); 
				break;
			default: break;
		}
	}
	
	


	/**
	 * fprint and fprintln write only to the file, never add a date, and do nothing in console-only
	 * mode.
	 */
	public static void fprint( Object obj )
	{
		switch(m_outputMode)
		{
			case OUTPUT_FILE :
			case OUTPUT_ALL : 
				fprintImpl(String.valueOf(obj),false);
				break;
			default:
				break;
		}
	}
	
	public static void fprintln( String msg )
	{
		switch(m_outputMode)
		{
			case OUTPUT_FILE :
			case OUTPUT_ALL : 
				fprintImpl(msg,false);
				break;
			default:
				break;
		}
	}
	

	
	private static void fprintImpl(String msg,boolean addDate)
	{
		fprintImpl(msg,null,addDate);
	}
	
	private static void fprintImpl(String msg,Exception exp,boolean addDate)
	{
		// With no file name set, file output is turned off.
		if(m_logfilename == null)
		{
			return;
		}
		
		File nowfile =  new File(m_logfilename );
		if( nowfile != null )
		{
			//ディレクトリ入ってる場合処理なし
			if(nowfile.isDirectory() )
			{
				return;
			}
		}
		

		//ファイル出力
		synchronized (lock_) {
			
			if( addDate )
			{
				SimpleDateFormat fmt = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]:");
				msg = fmt.format(new Date()) + msg;
			}
			
			
			try 
			{
				
				// For each message, the file is opened in create-and-append mode with the encoding
				// from Global.getFileEncode(true), then closed, so no handle stays open between
				// calls.
				PrintWriter ow = new PrintWriter(new BufferedWriter(new OutputStreamWriter(FileUtility.createOutputStream(new File(m_logfilename),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND),Global.getFileEncode(true))));
				
				
				ow.println(msg);
				
				
				if( exp != null )
				{
					ow.println("--Exception StackTrace--");
					// Only the summary from makeLoggedExceptionInfo goes to the file; that call
					// also prints the full trace to System.out.
					ow.println( makeLoggedExceptionInfo(exp) );
				}
			
				ow.close();
				
				
			} 
			catch (Exception e) 
			{
				// Write failures are reported on System.err and are not passed on to the caller.
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Shared by fprintImpl and rotation, so writes and renames never overlap.
	 */
	private static final Object lock_ = new Object();
	
	public static void rotation()
	{
		// Rotation runs only when a log file is set and file output is on.
		if(m_logfilename == null )
		{
			return;
		}
		
		switch(m_outputMode)
		{
			case NO_OUTPUT:
			case OUTPUT_CONSOLE:
				return;
			default:
				break;
		}
	
		
		synchronized (lock_) {
			File file	= new File(m_logfilename );
			String basename = file.getName();
			File workdir = file.getParentFile();
			// Every name is derived by replacing CheckerLog in the current file name, so rotation
			// relies on that text being present. The fifth backup is deleted first.
			File lastfile = new File(workdir,basename.replace("CheckerLog", "CheckerLog5"));
			if(lastfile.exists())
			{
				FileUtility.deleteAll(lastfile);
			}
			
			File tofile = null;
			// Renames oldest first: CheckerLog4 to 5, 3 to 4, 2 to 3, 1 to 2, then the live
			// CheckerLog to CheckerLog1. Each step's source becomes the next step's target, so no
			// rename lands on a newer file.
			for(int i = 4 ; i >= 0 ; i--)
			{
				String fromkey= "CheckerLog";
				if(i!=0) fromkey = fromkey + String.valueOf(i);
				String tokey = "CheckerLog"+String.valueOf(i+1);
					
				if(tofile == null) tofile = new File(workdir,basename.replace("CheckerLog", tokey)); //=basename+i+1
				File fromfile = new File(workdir,basename.replace("CheckerLog", fromkey)); //=basename+i
					
				FileUtility.rename(fromfile, tofile);
					
				tofile = fromfile;
			}
		}
			
	}
	
	
	
	
	
	/**
	 * ログ用出力文字列作成
	 * @param exp 例外
	 * @return ログ用の例外情報文字列
	 */
	public static String makeLoggedExceptionInfo(Exception exp)
	{
		
		// Prints the full stack trace to System.out as a side effect, then builds and returns a
		// shorter summary.
		StringWriter swriter = new StringWriter();
		PrintWriter pwriter = new PrintWriter( swriter );
		
		exp.printStackTrace( pwriter );

		
		//コンソール出力
		System.out.println( swriter.toString());

		
		StringBuilder builder = new StringBuilder();
		String expmsg = exp.getMessage();
		
		//エラー詳細		
		builder.append( System.getProperty("line.separator"));
		builder.append("    エラー詳細[");
		// The message is used when it is non-empty; otherwise the exception's toString is used.
		if( expmsg != null && expmsg.length() > 0 ){ builder.append( expmsg ); }
		else{ builder.append( exp.toString()); }
		builder.append("]");
		//発生個所[発生ソース:最初の自パッケージのソースライン情報]		
		StackTraceElement[] explist = exp.getStackTrace();
		// The location part is added only for stacks with more than one frame, and it starts with
		// the top frame.
		if( explist.length > 1 )
		{
			builder.append(System.getProperty("line.separator"));
			builder.append("    発生個所[");
			String nowinfo = explist[0].toString();
			builder.append( nowinfo );
			final String BASE_PACKAGE_START = "toyota_itc.documentchecker";
			// When the top frame does not contain that package name, the first frame containing
			// "jp.co.normedex" is added as well.
			if( nowinfo.contains( BASE_PACKAGE_START ) == false )
			{
				builder.append(System.getProperty("line.separator"));
				for(int i = 1 ; i < explist.length ; i++ )
				{
					nowinfo = explist[i].toString();
					if( nowinfo.contains( "jp.co.normedex" ) )
					{
						builder.append("        at ");
						builder.append( nowinfo );						
						break;
					}
				}
			}
			builder.append("]");
		}
		
		return builder.toString();
	}
	
	
	
}
