/*
 * Prepares the settings files of external parsing tools and acts only on Windows; on other systems
 * every check returns true and changes nothing. The juman.ini check makes C:\Windows\juman.ini
 * point its dicfile entry at dictRoot/jumanDic<dictid>. Before writing, it renames a differing
 * file to juman.ini.bak and keeps that backup in a static field, so rollbackJumanRCFiles must run
 * in the same process to restore it. The mecabrc and batch-file edits share one pattern: read the
 * file line by line, write the edited copy to a temporary file, copy that over the original, then
 * delete the temporary file.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class CheckToolManager {
	
	/**
	 * Non-null only between a backup made in checkWinJumanIniFiles and the next
	 * rollbackJumanRCFiles.
	 */
	private static File oldJumanIniFile_ = null;
	private static File oldKnpIniFile_ = null;
	private final static String WIN_INI_FILEPATH = "C:\\Windows";
	private final static String JUMAN_FILENAME = "juman.ini";
	private final static String KNP_FILENAME = "knp.ini";
	private final static String JUMAN_KEYWORD = "[juman]";
	private final static String KNP_KEYWORD = "[knp]";

	private CheckToolManager() {
		
	}
	
	/**
	 * Returns true when no dictionary id is given, when the file already points at the right
	 * directory, or after writing a new file; returns false when reading, renaming or writing
	 * throws.
	 */
	public static boolean checkWinJumanIniFiles(File dictRoot, String dictid) {
		if ((dictid == null) || (dictid.length() == 0)) {
			// そもそも辞書IDが不明な状態
			return true;
		}

		File jumanRoot = new File(dictRoot, "jumanDic" + dictid);
		
		File jumaninifile = new File(WIN_INI_FILEPATH, JUMAN_FILENAME);

		boolean needmake = false;		// juman.ini ファイルを新規作成する必要があるか
		
		if (jumaninifile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(jumaninifile));
				boolean findpart = true;
				String linedata = null;
				// Only the first line starting with "dicfile" is examined; the loop stops there
				// whether or not it matches.
				while ((linedata = reader.readLine()) != null) {
					if (linedata.contains(JUMAN_KEYWORD)) {
						findpart = true;
						continue;
					}
					if (findpart && linedata.startsWith("dicfile")) {
						String[] parts = linedata.split("=");
						// Exact text comparison of what follows the first "=". For dictRoot
						// D:\dict and dictid "5", "dicfile=D:\dict\jumanDic5" matches and the file
						// is kept, while "dicfile = D:\dict\jumanDic5" differs because of the
						// spaces and the file is rewritten.
						if (parts[1].compareTo(jumanRoot.getAbsolutePath()) != 0) {
							needmake = true;
							reader.close();
							// 異なる場合は既存の設定ファイルはバックアップ
							oldJumanIniFile_ = new File(WIN_INI_FILEPATH, JUMAN_FILENAME + ".bak");
							// The old file is moved aside before a new one is created at the same
							// path.
							FileUtility.rename(jumaninifile, oldJumanIniFile_);
						}
						break;
					}
				}
			}
			catch (Exception e) {
				return false;
			}
		}
		else {
			// With no existing file there is nothing to back up, so a later rollback has nothing
			// to restore.
			needmake = true;
		}

		if (needmake) {
			try {
				// juman.ini ファイルの新規作成
				BufferedWriter writer = new BufferedWriter(new FileWriter(jumaninifile));
				// The new file holds two lines: "[juman]" and "dicfile=" followed by the absolute
				// dictionary path.
				writer.write(JUMAN_KEYWORD);
				writer.newLine();
				StringBuilder builder = new StringBuilder();
				builder.append("dicfile=");
				builder.append(jumanRoot.getAbsolutePath());
				writer.write(builder.toString());
				writer.close();
			}
			catch (Exception e) {
				// バックアップからの復帰は rollbackJumanRCFiles() で行う
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean checkParserJumanRCFiles(File dictRoot, String dictid) {
		if (Global.isWindows()) {
			return checkWinJumanIniFiles(dictRoot, dictid);
		}
		return true;
	}
	
	/**
	 * Moves each backup back to its original name and clears its field, so a second call does
	 * nothing.
	 */
	public static void rollbackJumanRCFiles(String dictid) {
		File jumaninifile = new File(WIN_INI_FILEPATH, JUMAN_FILENAME);
		File knpinifile = new File(WIN_INI_FILEPATH, KNP_FILENAME);

		if (oldJumanIniFile_ != null) {
			FileUtility.rename(oldJumanIniFile_, jumaninifile);
			oldJumanIniFile_ = null;
		}

		if (oldKnpIniFile_ != null) {
			FileUtility.rename(oldKnpIniFile_, knpinifile);
			oldKnpIniFile_ = null;
		}
	}

	/**
	 * Always returns true; any exception during the rewrite is ignored, and a failure before the
	 * copy leaves mecabrc as it was.
	 */
	public static boolean checkParserMecabRCFiles(File dictRoot) {
		
		if (!Global.isWindows()) {
			// Windows以外の場合はOK
			return true;
		}
		
		// MeCabフォルダ/etc/mecabrc を編集した内容を mecabrc2 に書き出し，
		// 最後に mecabrc を mecabrc2 で置き換える。
		File mecabroot = new File(System.getProperty("user.dir"), "Mecab");
		File etcroot = new File(mecabroot, "etc");
		File mecabrcfile = new File(etcroot, "mecabrc");
		File cabocharcfile = new File(etcroot, "cabocharc");
		
		File mecabrc2file = new File(etcroot, "mecabrc2");
		File cabochar2file = new File(etcroot, "cabocharc2");
		
		// Only lines containing this placeholder are rewritten. Among them, a line starting with
		// "dicdir" or "userdic" is replaced whole, and any other placeholder line is copied
		// unchanged. Example: with user.dir C:\app, "dicdir = $(rcpath)\dic\ipadic" becomes
		// "dicdir = C:\app\Mecab\dic\ipadic".
		String keyword = "$(rcpath)";
		
		String dicpath = "\\dic\\ipadic";
		String userdic = "\\dic\\user.dic";
		
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(mecabrcfile), Global.getFileEncode());
			OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(mecabrc2file), Global.getFileEncode());

			BufferedReader br = new BufferedReader(isreader);
			BufferedWriter bw = new BufferedWriter(oswriter);
			
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				// Empty lines are kept as empty lines.
				if (linedata.length() == 0) {
					bw.newLine();
					continue;
				}
				if (!linedata.contains(keyword)) {
					bw.write(linedata, 0, linedata.length());
					bw.newLine();
					continue;
				}
				
				if (linedata.startsWith("dicdir")) {
					StringBuilder builder = new StringBuilder();
					builder.append("dicdir = ");
					builder.append(mecabroot.getAbsolutePath());
					builder.append(dicpath);
					linedata = builder.toString();
				}
				else if (linedata.startsWith("userdic")) {
					StringBuilder builder = new StringBuilder();
					builder.append("userdic = ");
					builder.append(mecabroot.getAbsolutePath());
					builder.append(userdic);
					linedata = builder.toString();
				}

				bw.write(linedata, 0, linedata.length());
				bw.newLine();
				
			}
			br.close();
			bw.close();
			
			// The original is overwritten only after the edited copy is complete and closed.
			FileUtility.copy(mecabrc2file, mecabrcfile);
		}
		catch (Exception e) {
			
		}
		// The temporary file is removed whether the edit succeeded or not.
		if (FileUtility.exists(mecabrc2file)) {
			FileUtility.deleteAll(mecabrc2file);
		}

		return true;
	}
	
	/**
	 * 作業ディレクトリ上のバッチファイル(parse.bat, parseWord.bat)の set PATH 行に，
	 * JUMAN/KNPのパスがまだ含まれていなければ追加する。
	 * 
	 * @param jumanpath	JUMANのパス
	 * @param knppath	KNPのパス
	 * @return 常にtrue
	 */
	public static boolean updateJumanBatch(String jumanpath, String knppath) {

		if (!Global.isWindows()) {
			// Windows以外の場合はOK
			return true;
		}

		File batchroot = new File(System.getProperty("user.dir"));
		File batchfile = new File(batchroot, "parse.bat");		// 編集対象のバッチファイル
		File batchfile2 = new File(batchroot, "parse2.bat");	// 編集中のバッチファイル
		
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(batchfile), Global.getFileEncode());
			OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(batchfile2), Global.getFileEncode());

			BufferedReader br = new BufferedReader(isreader);
			BufferedWriter bw = new BufferedWriter(oswriter);
			
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				if (linedata.length() == 0) {
					bw.newLine();
					continue;
				}
				
				// Each non-empty path is appended after a ";" only if the line does not already
				// contain it as a substring, so rerunning adds nothing. Example: "set PATH=%PATH%"
				// with jumanpath C:\juman and an empty knppath becomes "set PATH=%PATH%;C:\juman".
				if (linedata.startsWith("set PATH")) {
					if ((jumanpath.length() > 0) && !(linedata.contains(jumanpath))) {
						linedata = linedata + ";" + jumanpath;
					}
					if ((knppath.length() > 0) && !(linedata.contains(knppath))) {
						linedata = linedata + ";" + knppath;
					}
				}
				
				bw.write(linedata, 0, linedata.length());
				bw.newLine();
				
			}
			br.close();
			bw.close();
			
			// The batch file is replaced only after the edited copy is closed.
			FileUtility.copy(batchfile2, batchfile);
		}
		catch (Exception e) {
			// A failure while editing parse.bat is logged and does not stop the edit of
			// parseWord.bat.
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("基礎解析ツール実行コマンド(JUMAN/KNP)の更新に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("parse.batファイルの，コマンドパスの設定が正しいか確認してください");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
			DebugLog.println(msgbuilder.toString(), true);
		}
		
		// The temporary copy is deleted whether the edit succeeded or failed.
		if (FileUtility.exists(batchfile2)) {
			FileUtility.deleteAll(batchfile2);
		}
		
		// parseWord.bat gets the same edit, independent of whether parse.bat succeeded.
		batchfile = new File(batchroot, "parseWord.bat");		// 編集対象のバッチファイル
		batchfile2 = new File(batchroot, "parseWord2.bat");	// 編集中のバッチファイル
		
		try {
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(batchfile), Global.getFileEncode());
			OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(batchfile2), Global.getFileEncode());

			BufferedReader br = new BufferedReader(isreader);
			BufferedWriter bw = new BufferedWriter(oswriter);
			
			String linedata = null;
			while ((linedata = br.readLine()) != null) {
				if (linedata.length() == 0) {
					bw.newLine();
					continue;
				}
				
				if (linedata.startsWith("set PATH")) {
					if ((jumanpath.length() > 0) && !(linedata.contains(jumanpath))) {
						linedata = linedata + ";" + jumanpath;
					}
					if ((knppath.length() > 0) && !(linedata.contains(knppath))) {
						linedata = linedata + ";" + knppath;
					}
				}
				
				bw.write(linedata, 0, linedata.length());
				bw.newLine();
				
			}
			br.close();
			bw.close();
			
			FileUtility.copy(batchfile2, batchfile);
		}
		catch (Exception e) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("基礎解析ツール実行コマンド(JUMAN/KNP)の更新に失敗しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("parseWord.batファイルの，コマンドパスの設定が正しいか確認してください");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", e.getMessage()));
		}
		
		if (FileUtility.exists(batchfile2)) {
			FileUtility.deleteAll(batchfile2);
		}
		
		return true;
	}	
}
