/*
 * Rebuilds the Juman and Mecab user dictionaries for one dictionary id on its own thread. run
 * loads the dictionary from the database and writes and compiles the Juman source file. It then
 * writes the Mecab CSV, compiles it and creates a matching mecabrc; each compile runs an external
 * makedic script. Other threads set remake_ through setRemake, which restarts the pass with a
 * fresh load, and stop_ through stopMake, which ends work between steps or while waiting for a
 * script. However run ends, it reports the id to
 * DocCheckerServerManager.finishMakeAnalyzerDictionary.
 */
package jp.co.normedex.cardionspecchecker.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.db.DictionaryReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;
import jp.co.normedex.cardionspecchecker.util.InputStreamThread;

/**
 * 辞書作成スレッド
 *
 */
public class DictionaryMakerThread extends Thread {

	/** 対象となる辞書識別子 */
	String dictid_;
	/** 再作成フラグ(作成中に別の作成依頼が来た際に設定) */
	boolean remake_;
	/** サーバ停止フラグ(サーバ停止時に設定) */
	boolean stop_;
	
	/**
	 * コンストラクタ
	 * @param id 対象の辞書識別子
	 */
	public DictionaryMakerThread( String id )
	{
		dictid_ = id;
		remake_ = false;
		stop_ = false;
	}
	
	/**
	 * 辞書の作成を中断する
	 */
	public void stopMake()
	{
		stop_ = true;
	}
	
	/**
	 * 辞書の再作成を設定する
	 * @param flag 再作成時true
	 */
	public void setRemake( boolean flag )
	{
		remake_ = flag;
	}
	
	/**
	 * Process
	 */
	@Override
	public void run()
	{
		boolean making = true;
		try {
			while( making == true )
			{
				if( stop_ )
				{
					break;
				}
				// Clearing the flag at the start of each pass means only a request that arrives
				// during this pass causes another pass.
				remake_ = false;
				// 辞書をロードする
				DocCheckerDictionary targetdict = loadDictionary();
				// A failed load, or a dictionary that is not a KnpDictionary, ends the thread
				// without touching either analyzer dictionary.
				if( targetdict == null )
				{
					making = false;
					break;
				}
				
				if( stop_ )
				{
					break;
				}
				// Jumanにアップデート
				String jumanresult = updateJumanKnpDictionary((KnpDictionary)targetdict );
				// The helpers report success as null or an empty string and failure as a non-empty
				// string, which is only logged.
				if( jumanresult != null && jumanresult.length() > 0 )
				{
					DebugLog.println("Jumanの辞書の更新に失敗しました．" + jumanresult, true);
				}
				// If a remake was requested while Juman was being built, the Mecab step is skipped
				// and the loop starts over with fresh data.
				if( remake_ == false )
				{
					if( stop_ )
					{
						break;
					}
					// Mecabにアップデート
					String mecabresult = updateMecabDictionary((KnpDictionary)targetdict );
					if( mecabresult != null && mecabresult.length() > 0 )
					{
						DebugLog.println("Mecabの辞書の更新に失敗しました．" + mecabresult, true);
					}
				}
				
				// A remake requested during the Mecab step also leads to another pass.
				if( remake_ == false )
				{
					making = false;
				}
			}
		} catch (Exception e) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("辞書データの更新に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}

		// スレッドの終了を通知する
		DocCheckerServerManager.finishMakeAnalyzerDictionary(dictid_);
	}

	/**
	 * 辞書をロードする
	 * @return ロードした辞書をかえす。ロードに失敗したときはnull
	 */
	private DocCheckerDictionary loadDictionary()
	{
		DocCheckerDictionary getdict = null;
		
		DictionaryReaderWriter reader = new DictionaryReaderWriter();
		try {
			reader.setParameters(DocCheckerServerManager.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			reader.connect(connector);
			getdict = reader.load(dictid_, "");
			// A dictionary of another type is treated the same as a failed load.
			if( (getdict instanceof KnpDictionary) == false )
			{
				getdict = null;
			}
			reader.disconnect();
		}
		catch( Exception e )
		{
			// The exception is logged. The return value is still null unless load had already
			// succeeded before the failure.
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("DBから辞書データの取得に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}
		return getdict;
	}
	
	/**
	 * Jumanの辞書を更新
	 * @param dictionary マッチさせる辞書データ
	 */
	private String updateJumanKnpDictionary( KnpDictionary dictionary )
	{
		String result = "";
		
		String dictname = "user";
		// Without a configured Juman path nothing is written, and this message is returned for run
		// to log.
		if( DocCheckerServerManager.jumanPath_.length() == 0 )
		{
			return "Juman のインストール場所が不明なため辞書を更新できません";
		}
		
		// 実行ファイルがあるディレクトリをルートとする
		File checkerroot = new File( System.getProperty("user.dir"));
		// Off Mac, each id gets its own directory under the working directory, for example
		// jumanDic3 for id 3. On Mac, every id uses the same share/juman/userdic directory under
		// the Juman install.
		File dictroot = new File(checkerroot, "jumanDic" + dictid_);
		File toolroot = new File( DocCheckerServerManager.jumanPath_);
		File dicttemplate = new File( toolroot, "dic" );

		if( Global.isMac() )
		{
			dictroot = new File(toolroot, "share");
			dictroot = new File(dictroot, "juman");
			dictroot = new File(dictroot, "userdic");
		}
		
		// A missing dictionary directory is first seeded from the dic template under the Juman
		// install, before user.dic is written into it.
		if( dictroot.exists() == false )
		{
			FileUtility.copyDirectory(dicttemplate, dictroot );
		}
		// Jumanの辞書ファイル名
		File dictfile = new File( dictroot, dictname + ".dic" );
		
		try {
			OutputStream stream = FileUtility.createOutputStream(dictfile);
			// Jumanの辞書はWindowsではSJIS、MacではUTF-8
			String encode = "SJIS";
			if( Global.isMac() )
			{
				encode = "UTF-8";
			}
			KnpUserDictionaryMaker maker = new KnpUserDictionaryMaker( stream, encode );
			maker.writeDictionary( dictionary );
			stream.close();
			File makecmd = new File( dictroot, "makedic.bat" );
			if( Global.isMac() )
			{
				makecmd = new File( dictroot, "makedic.sh" );
			}
			else
			{
				// Off Mac, a missing makedic.bat is copied from the working directory into the
				// dictionary directory before use.
				if( makecmd.exists() == false )
				{
					// ここでコピーしておく必要あり.
					File myroot = new File(System.getProperty("user.dir"));
					File batchpath = new File( myroot, "makedic.bat" );
					FileUtility.copy(batchpath, makecmd);
				}
			}

			// A copied script loses its execute permission.
			makecmd.setExecutable(true);
			// Juman is compiled with only the script and its directory as arguments.
			result = compileDictionary( makecmd, null, null );
		} catch (IOException ioe) {
			result = "ioerrorMakeDictionary";
		} catch (Exception e) {
			result = "interruptMakeDictionary";
		}
		
		return result;
	}
	
	/**
	 * Mecabの辞書を更新する
	 * @param dictionary データを取得したKnp辞書
	 */
	private String updateMecabDictionary( KnpDictionary dictionary )
	{
		String result = null;
		
		// Mecab files are named per id; for id 3 they are user3.csv and user3.dic under mecab/dic
		// in the working directory.
		String dictname = "user" + dictid_;
		
		// 実行ファイルがあるディレクトリをルートとする
		File toolroot = new File(System.getProperty("user.dir"));
		File mecabroot = new File(toolroot, "mecab");
		File dictroot = new File(mecabroot, "dic");
		// Mecabの辞書定義ファイル名
		File basefile = new File(dictroot, dictname + ".csv");
		// Mecabの辞書ファイル名
		File dictfile = new File(dictroot, dictname + ".dic");
		
		// An empty dictionary deletes both the CSV and the compiled file and counts as success, so
		// no old words remain.
		if( dictionary.getWords().size() == 0 )
		{
			// mecabの辞書定義ファイルを削除し、リターンする。辞書ファイルも削除
			FileUtility.deleteAll(basefile);
			FileUtility.deleteAll(dictfile);
			return result;
		}
		
		try
		{
			// 辞書定義ファイルを作成
			OutputStream stream = FileUtility.createOutputStream(basefile);
			// Mecabの辞書の場合、Windows,Mac共にUTF-8
			String encode = "UTF-8";
			MecabUserDictionaryMaker maker = new MecabUserDictionaryMaker( stream, encode );
			maker.writeDictionary( dictionary );
			stream.close();
			
			// 辞書作成コマンド
			File makecmd = new File( dictroot, "makedic.bat" );
			if( Global.isMac() )
			{
				makecmd = new File( dictroot, "makedic.sh" );
			}

			// A placeholder file is created when the compiled dictionary is missing, before the
			// script receives its path.
			if( dictfile.exists() == false )
			{
				// ダミー辞書ファイルを作成
				FileUtility.createFile(dictfile);
			}
			// The script receives its directory, the target dic file and the source CSV, in that
			// order.
			result = compileDictionary( makecmd, basefile, dictfile );			
			
			File rcroot = new File( mecabroot, "etc");
			File rcfile = new File( rcroot, "mecab" + dictid_ + "rc" );
			File rcbasefile = new File( rcroot, "mecabrc" );
			// The per-id mecabrc, for example mecab3rc, is created only when absent, after
			// compiling and whatever the compile result; an existing one is left unchanged.
			if( rcfile.exists() == false )
			{
				makeMecabrc( rcfile, rcbasefile, dictname + ".dic" );
			}
		}
		catch( IOException ioe )
		{
			result = "ioerrorMakeDictionary";
		}
		catch (Exception e ) {
			result = "interruptMakeDictionary";
		}
		
		return result;
	}
	
	/** 辞書をコンパイルする */
	private String compileDictionary( File cmd, File basefile, File dictfile )
	{
		boolean debug = false;
		String result = null;
		Resource.getInstance();
		
		int progCounter = 0;
		
		try
		{
			File cmdroot = cmd.getParentFile();
			ProcessBuilder procbuilder;
			// Without a base file only the script and its directory are passed; with one, the dic
			// file and then the base file follow.
			procbuilder = new ProcessBuilder( FileUtility.getAbsolutePath( cmd ), FileUtility.getAbsolutePath(cmdroot) );
			if( basefile != null )
			{
				procbuilder = new ProcessBuilder( FileUtility.getAbsolutePath( cmd ), FileUtility.getAbsolutePath(cmdroot), FileUtility.getAbsolutePath(dictfile), FileUtility.getAbsolutePath(basefile));
			}
			else
			{
				procbuilder = new ProcessBuilder( FileUtility.getAbsolutePath( cmd ), FileUtility.getAbsolutePath(cmdroot) );
			}
			// Merging stderr into stdout lets the single reader thread drain all of the script's
			// output, so the script cannot block on a full pipe.
			procbuilder.redirectErrorStream(true);
			
			Process nowproc = procbuilder.start();

			InputStreamThread ist = new InputStreamThread(nowproc.getInputStream());
			ist.start();
			nowproc.getInputStream();
			
			// プロセスの終了を待つ
			while( stop_ == false )
			{
				try
				{
					int cmdres = nowproc.exitValue();
					if( cmdres != 0 )
					{
						result = "unknownErrorMakeDictionary";
					}
					
					break;
				}
				catch( IllegalThreadStateException e )
				{
					progCounter++;
					if (progCounter >= 20) {
						progCounter = 0;
					}
					Thread.sleep(500);
				}
			}
			
			if( debug )
			{
				Iterator<String> miter = ist.lines_.iterator();
				while( miter.hasNext() )
				{
					System.out.println(" compileLog[" + miter.next() + "]");
				}
			}
		}
		catch( IOException ioe )
		{
			// A failure to start or read the script, or an interrupted sleep, becomes an error
			// string instead of an exception.
			result = "ioerrorMakeDictionary";
		} catch (InterruptedException ie) {
			result = "interruptMakeDictionary";
		}
		
		return result;
	}
	
	/** Mecabの辞書をさすmecabrcを作成する */
	private void makeMecabrc( File rcfile, File basefile, String dictname )
	{
		try
		{
			InputStreamReader isreader = new InputStreamReader( FileUtility.createInputStream(basefile), Global.getFileEncode() );
			OutputStreamWriter oswriter = new OutputStreamWriter( FileUtility.createOutputStream(rcfile), Global.getFileEncode() );
			
			BufferedReader br = new BufferedReader(isreader);
			BufferedWriter bw = new BufferedWriter(oswriter);
			
			String linedata = null;
			// The base mecabrc is copied line by line. On lines beginning with userdic, the text
			// user.dic is replaced with the given name, for example user3.dic for id 3.
			while( (linedata = br.readLine()) != null )
			{
				if( linedata.startsWith("userdic") )
				{
					linedata = linedata.replace("user.dic", dictname);
				}
				
				bw.write(linedata, 0, linedata.length());
				bw.newLine();
				bw.flush();
			}
			br.close();
			bw.close();
		}
		catch (Exception e) {
			// The partial rc file is deleted, so the existence check in updateMecabDictionary
			// creates it again on the next build.
			FileUtility.deleteAll(rcfile);
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("mecabrcの作成に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}
	}
}
