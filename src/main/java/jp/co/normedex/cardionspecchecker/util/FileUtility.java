/*
 * Static helpers that delete, copy, rename, test, size, count lines of and open files, plus
 * detecting a file's encoding and stripping an extension. Many methods branch on Global.isMac()
 * (some also on Global.isJava6()): in that branch the File is rebuilt through resolvePath, which
 * walks up to the filesystem root and resolves each name back down into an NIO Path, and the work
 * is done by java.nio.file.Files; otherwise plain java.io.File calls are used. Directory copying
 * and deletion recurse: copy and copyDirectory call each other, as do copyForJava7 and
 * copyDirectoryForJava7, and both delete methods remove children before their parent. Errors are
 * mostly swallowed and turned into false, 0 or null, and recursive operations stop at the first
 * failing entry. No state is shared between calls.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.Global;

import org.mozilla.universalchardet.UniversalDetector;

public class FileUtility {
	/**
	 * 条件に合うファイルを削除する
	 */
	public static boolean deleteFiles(File targetdir, String prefix, String ext, int pastdays) {
		// Deletes entries directly inside targetdir whose name starts with prefix and ends with
		// ext (a null filter matches anything) and, when pastdays is positive, whose last-modified
		// time is at or before the cutoff; pastdays of zero or less applies no age filter.
		Date today = new Date();
		long nowtime = today.getTime();
		long limit = nowtime;
		if(pastdays > 0) {
			// The cutoff is counted in days of 86,400,000 ms each. With pastdays = 3 the
			// limit falls 3 days before now.
			limit -= (24L * 60 * 60 * 1000) * pastdays;
		}
		
		if(Global.isMac() && !Global.isJava6()) {
			// Macのjava7以降では削除処理を行わない
			return true;
		}

		// A targetdir that is missing or not a directory is not an error: the loop is skipped and
		// true is returned.
		if (targetdir.isDirectory()) {
			File[] files = targetdir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File findfile = files[i];
				boolean isTarget = true;
				if(prefix != null) {
					if(!findfile.getName().startsWith(prefix))
						isTarget = false;
				}
				if(ext != null) {
					if(!findfile.getName().endsWith(ext)) {
						isTarget = false;
					}
				}
				if(pastdays > 0) {
					// A file touched two days ago with pastdays = 3 has lastModified greater than
					// limit and is kept.
					if(findfile.lastModified() > limit) {
						isTarget = false;
					}
				}
				if(isTarget) {
					// The first failed delete returns false at once, so entries later in the
					// listing are not attempted.
					boolean res = findfile.delete();
					if(res == false) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// ファイル削除
	public static boolean deleteAll(File file) {
		// Under Global.isMac() without Global.isJava6() the whole job is handed to
		// deleteAllForJava7.
		if(Global.isMac() && !Global.isJava6()) {
			return deleteAllForJava7(file);
		}
		// Children go first because File.delete removes only empty directories; a failure partway
		// leaves a partly deleted tree and returns false.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if(deleteAll(files[i]) == false) {
					return false;
				}
			}
		}
		return file.delete();
	}

	// ファイルコピー
	public static boolean copy(File source, File target) {
		// Copies one file, or a whole directory through copyDirectory; a null argument, a missing
		// source or any I/O error gives false.
		if(source == null || target == null){
			return false;
		}

		// The NIO branch is chosen before the existence check, since copyForJava7 does its own
		// check on the resolved path.
		if(Global.isMac() && !Global.isJava6()) {
			return copyForJava7(source, target);
		}
		if (!source.exists()) {
			return false;
		}

		if (source.isDirectory()) {
			return copyDirectory(source, target);
		}

		try {
			// FileOutputStream truncates an existing target, so the copy replaces its content.
			FileChannel sourceCh = new FileInputStream(source).getChannel();
			FileChannel targetCh = new FileOutputStream(target).getChannel();
			// transferTo is called repeatedly until the whole size has been moved.
			long size = sourceCh.size();
			long pos = 0;
			// transferTo may move fewer bytes than asked, so pos advances by the count it returns;
			// with size 10,000 and a first transfer of 8,192, a second call moves the remaining
			// 1,808.
			while (pos < size) {
				pos += sourceCh.transferTo(pos, size - pos, targetCh);
			}
			sourceCh.close();
			targetCh.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 絶対パスのファイルパスを取得する。
	 */
	public static String getAbsolutePath(File target) {
		// Only Global.isMac() is checked here, with no Java version test: the string comes from
		// the NIO Path built by resolvePath rather than from File.getAbsolutePath.
		if(Global.isMac()) {
			Path tgtpath = resolvePath(target.getAbsoluteFile().getParentFile(), target.getName());
			return tgtpath.toString();
		} else {
			return target.getAbsolutePath();
		}
	}

	/**
	 * 絶対パスのファイルを取得する。Macでjava7以降を実行している場合はNIOで処理する
	 */
	public static File getAbsoluteFile(File targetfile) {
		// Unlike getAbsolutePath this also requires Global.isJava6() to be false, and the resolved
		// Path is made absolute and turned back into a File.
		if(Global.isMac() && !Global.isJava6()) {
			Path tgtpath = resolvePath(targetfile.getAbsoluteFile().getParentFile(), targetfile.getName());
			return tgtpath.toAbsolutePath().toFile();
		} else {
			return targetfile.getAbsoluteFile();
		}
	}

	/**
	 * NIO counterpart of copy: both paths go through resolvePath, a directory source is sent to
	 * copyDirectoryForJava7, and any exception gives false.
	 */
	public static boolean copyForJava7(File source, File target) {
		if(source == null || target == null){
			return false;
		}
		Path srcpath = resolvePath(source.getAbsoluteFile().getParentFile(), source.getName());
		if(Files.exists(srcpath) == false) {
			return false;
		}
		
		if (Files.isDirectory(srcpath)) {
			return copyDirectoryForJava7(source, target);
		}
		try {
			Path tgtpath = resolvePath(target.getAbsoluteFile().getParentFile(), target.getName());
			// Without REPLACE_EXISTING Files.copy would throw on an existing target, turning every
			// overwrite into a false return.
			Files.copy(srcpath, tgtpath, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * フォルダを丸ごとコピーする。
	 */
	public static boolean copyDirectory(File srcfolder, File tgtfolder) {
		// Global.isMac() alone, on any Java version, sends directory copies to the NIO variant.
		if(Global.isMac()) {
			return copyDirectoryForJava7(srcfolder, tgtfolder);
		}
		// A plain-file source is passed to copy, so callers may hand either kind to this method.
		if (srcfolder.isFile()) {
			return copy(srcfolder, tgtfolder);
		}
		// mkdir creates only the last directory level, so the parent of tgtfolder must already
		// exist for the child copies to succeed.
		if (!tgtfolder.exists()) {
			tgtfolder.mkdir();
		}
		// フォルダ内のファイルをすべて再帰的にコピーする。
		boolean result = true;
		for (File sfile : srcfolder.listFiles()) {
			final String name = sfile.getName();
			// Entries named . or .. are skipped so the recursion never revisits the same or the
			// parent directory.
			if (name.equals(".") || name.equals("..")) {
				continue;
			}
			final File tgtfile = new File(tgtfolder.getPath() + "/" + name);
			if (sfile.isDirectory()) {
				result = copyDirectory(sfile, tgtfile);
			} else {
				result = copy(sfile, tgtfile);
			}
			// The first failing child ends the whole copy; entries already copied stay in place.
			if(result == false) {
				return result;
			}
		}
		return result;
	}

	/**
	 * フォルダを丸ごとコピーする。
	 */
	public static boolean copyDirectoryForJava7(File srcfolder, File tgtfolder) {
		
		Path srcpath = resolvePath(srcfolder.getAbsoluteFile().getParentFile(), srcfolder.getName());
		Path tgtpath = resolvePath(tgtfolder.getAbsoluteFile().getParentFile(), tgtfolder.getName());
		
		// A regular-file source is copied directly, so callers may pass a file or a directory.
		if (Files.isRegularFile(srcpath)) {
			return copyForJava7(srcfolder, tgtfolder);
		}
		// createDir uses Files.createDirectories, so unlike copyDirectory missing parent levels of
		// the target are created too.
		if (!Files.exists(tgtpath)) {
			createDir(tgtfolder);
		}
		// フォルダ内のファイルをすべて再帰的にコピーする。
		boolean result = true;
		try {
			DirectoryStream<Path> dstream = Files.newDirectoryStream(srcpath);
			for (Iterator iter = dstream.iterator(); iter.hasNext();) {
				Path entry = (Path) iter.next();
				// Each target keeps only the entry's final name resolved under tgtpath, so the
				// source tree's shape is mirrored.
				Path nowtgtpath = tgtpath.resolve(entry.getFileName());
				if (Files.isDirectory(entry)) {
					result = copyDirectoryForJava7(entry.toFile(), nowtgtpath.toFile());
				} else {
					result = copyForJava7(entry.toFile(), nowtgtpath.toFile());
				}
				if(result == false) {
					return result;
				}
			}
		} catch (Exception e) {
			// A failure opening or iterating the directory stream gives false, the same as a
			// failed child.
			return false;
		}
		return result;
	}

	// 行数取得
	public static int getLineNumber(File file) {
		// Any failure yields 0, so an error looks like an empty file. Under Global.isMac() the
		// text is decoded as UTF-8; otherwise FileReader uses the platform default charset.
		int result = 0;
		try {
			LineNumberReader lnr = null;
			if(Global.isMac()) {
				Path path = resolvePath(file.getAbsoluteFile().getParentFile(), file.getName());
				lnr = new LineNumberReader(new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8));
			} else {
				lnr = new LineNumberReader(new FileReader(file));
			}

			// Skipping to the end makes LineNumberReader count every line terminator; "a\nb\nc"
			// gives 2 because a last line without a terminator is not counted, and "a\nb\n" also
			// gives 2.
			lnr.skip(Long.MAX_VALUE);
			result = lnr.getLineNumber();
			lnr.close();

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * サイズ取得
	 */
	public static long length(File file) {
		// On this branch any failure, such as a missing file, returns 0, matching File.length,
		// which also gives 0 for a missing file.
		if(Global.isMac()) {
			try {
				Path path = resolvePath(file.getAbsoluteFile().getParentFile(), file.getName());
				return Files.size(path);
			} catch (Exception e) {
				return 0;
			}
		} else {
			return file.length();
		}
	}

	/**
	 * InputStreamを作成する
	 */
	public static InputStream createInputStream(File file, OpenOption... options) throws IOException {
		// Only this branch honours options; FileInputStream ignores them.
		if(Global.isMac()) {
			Path path = resolvePath(file.getAbsoluteFile().getParentFile(), file.getName());
			return Files.newInputStream(path, options);
		} else {
			return new FileInputStream(file);
		}
	}

	// OutputStream
	public static OutputStream createOutputStream(File file, OpenOption... options) throws IOException {
		// On this branch the options go straight to Files.newOutputStream, which with no options
		// creates or truncates the file.
		if(Global.isMac()) {
			Path path = resolvePath(file.getAbsoluteFile().getParentFile(), file.getName());
			return Files.newOutputStream(path, options);
		} else {
			// Elsewhere only APPEND is looked for; (CREATE, APPEND), as addFile passes, gives
			// append mode and any other set truncates.
			boolean appendmode = false;
			for(OpenOption opt : options) {
				if(opt == StandardOpenOption.APPEND) {
					appendmode = true;
					break;
				}
			}
			// Both calls create a missing file; the existence test only decides whether the append
			// flag is passed.
			if(file.exists()) {
				return new FileOutputStream(file, appendmode);
			} else {
				return new FileOutputStream(file);
			}
		}
	}

	/**
	 * ファイル名からPathを探し出す
	 */
	private static Path resolvePath(File parent, String name) {
		// Recursion ends at the filesystem root of the path itself. With no parent at all, on
		// Windows the root is the drive of user.dir plus the next character, so "D:\work" gives "D:\".
		if(parent == null) {
			String nowparent = "/";
			if(Global.isWindows()) {
				String currentpath = System.getProperty("user.dir");
				int pos = currentpath.indexOf(":");
				if(pos > 0) {
					nowparent = currentpath.substring(0, pos + 2);
				} else {
					nowparent = "c:\\";
				}
			}
			Path path = Paths.get(nowparent, name);
			return path;
		}

		// Making parent absolute ensures the walk up ends at a real root rather than at the top of
		// a relative path.
		parent = parent.getAbsoluteFile();
		if(parent.getParentFile() == null) {
			// At the root the name is resolved onto the root's own path, which stops the
			// recursion.
			return Paths.get(parent.getPath()).resolve(name);
		}

		// Levels are resolved one name at a time from the root down: parent /a/b with name c
		// recurses to resolvePath(/a, "b"), then resolvePath(/, "a"), which returns /a, and the
		// results resolve back to /a/b/c.
		Path path = resolvePath(parent.getParentFile(), parent.getName());

		return path.resolve(name);
	}

	/**
	 * ファイルが存在するか
	 */
	public static boolean exists(File target) {
		// exists, canRead, canWrite and isDirectory share one pattern: under Global.isMac()
		// without Global.isJava6() the File is re-resolved and checked with the matching Files
		// method, otherwise the File method answers.
		if(Global.isMac() && !Global.isJava6()) {
			Path filepath = FileUtility.resolvePath(target.getAbsoluteFile().getParentFile(), target.getName());
			return Files.exists(filepath);
		} else {
			return target.exists();
		}
	}

	/**
	 * ファイルが読み込み可能か
	 */
	public static boolean canRead(File target) {
		if(Global.isMac() && !Global.isJava6()) {
			Path filepath = FileUtility.resolvePath(target.getAbsoluteFile().getParentFile(), target.getName());
			return Files.isReadable(filepath);
		} else {
			return target.canRead();
		}
	}

	/**
	 * ファイルが書き込み可能か
	 */
	public static boolean canWrite(File target) {
		if(Global.isMac() && !Global.isJava6()) {
			Path filepath = FileUtility.resolvePath(target.getAbsoluteFile().getParentFile(), target.getName());
			return Files.isWritable(filepath);
		} else {
			return target.canWrite();
		}
	}

	/**
	 * ディレクトリを作成する
	 */
	public static boolean createDir(File dir) {
		// This runs through resolvePath and Files on every platform; an already existing path
		// returns true without checking that it is a directory.
		Path filepath = FileUtility.resolvePath(dir.getAbsoluteFile().getParentFile(), dir.getName());
		if(Files.notExists(filepath)) {
			try {
				Files.createDirectories(filepath);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * パスがディレクトリかどうかを判定する。
	 */
	public static boolean isDirectory(File path) {
		if(Global.isMac() && !Global.isJava6()) {
			Path filepath = FileUtility.resolvePath(path.getAbsoluteFile().getParentFile(), path.getName());
			return Files.isDirectory(filepath);
		} else {
			return path.isDirectory();
		}
	}
	
	/**
	 * ファイルを削除する。java7以降対応
	 */
	public static boolean deleteAllForJava7(File file) {
		// Children are removed depth-first because Files.delete fails on a non-empty directory;
		// any exception, including a missing path, gives false.
		Path filepath = FileUtility.resolvePath(file.getAbsoluteFile().getParentFile(), file.getName());
		if(Files.isDirectory(filepath)) {
			try {
				DirectoryStream<Path> dstream = Files.newDirectoryStream(filepath);
				for (Iterator iter = dstream.iterator(); iter.hasNext();) {
					Path entry = (Path) iter.next();
					if(deleteAllForJava7(entry.toFile()) == false) {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		try {
			Files.delete(filepath);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * ファイル名を変える
	 */
	public static boolean rename(File fromfile, File tofile) {
		// Files.move is called without options, so an existing target makes it throw and the
		// method returns false.
		if(Global.isMac() && !Global.isJava6()) {
			Path frompath = FileUtility.resolvePath(fromfile.getAbsoluteFile().getParentFile(), fromfile.getName());
			Path topath = FileUtility.resolvePath(tofile.getAbsoluteFile().getParentFile(), tofile.getName());
			try {
				Files.move(frompath, topath);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return fromfile.renameTo(tofile);
		}
	}
	/**
	 * ファイル追加
	 */
	public static void addFile(File outfile, File infile) {
		// Appends infile's lines to outfile, reading in Global.getFileEncode() and writing UTF-8,
		// so text is re-encoded; each line, including the last, ends with the platform line
		// separator, and read or write errors are ignored.
		try {
			Global.getFileEncode();
			InputStreamReader isreader = new InputStreamReader(FileUtility.createInputStream(infile), Global.getFileEncode());
			// CREATE plus APPEND makes the Mac branch create a missing file and append to an
			// existing one; the other branch sees APPEND and appends as well.
			OutputStreamWriter oswriter = new OutputStreamWriter(FileUtility.createOutputStream(outfile, StandardOpenOption.CREATE, StandardOpenOption.APPEND), "UTF-8");
			BufferedReader br = new BufferedReader(isreader);
			BufferedWriter bw = new BufferedWriter(oswriter);
			String linedata = null;
			while((linedata = br.readLine()) != null) {
				bw.write(linedata, 0, linedata.length());
				bw.newLine();
			}
			br.close();
			bw.close();
		}catch(IOException ie) {
			//書き込み／読込エラーは無視
		}

	}

	/**
	 * ファイル作成
	 */
	public static void createFile(File file) {
		// Files.createFile throws if the file already exists; that and any other error are
		// ignored, so callers cannot tell whether a file was created.
		Path tgtpath = resolvePath(file.getAbsoluteFile().getParentFile(), file.getName());
		try {
			Files.createFile(tgtpath);
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * 直下ファイルを一括削除する
	 */
	public static boolean deleteSubFiles(File targetdir, ArrayList<String> excludekeys) {
		// Deletes files, not subdirectories, directly under targetdir unless the name contains any
		// exclude key as a substring; with key "log", both "app.log" and "catalog.txt" are kept.
		if(Global.isMac() && !Global.isJava6()) {
			return deleteSubFilesForJava7(targetdir, excludekeys);
		} else {
			Iterator<String> kiter = null;
			if(targetdir.isDirectory()) {
				//ディレクトリ配下のファイルを取得
				File[] files = targetdir.listFiles();
				for(int i = 0; i < files.length; i++) {
					if(files[i].isDirectory()) {
						//ディレクトリは処理しない
						continue;
					}
					String name = files[i].getName();
					kiter = excludekeys.iterator();
					boolean matchflg = false;
					while(kiter.hasNext()) {
						String nowkey = kiter.next();
						if(name.contains(nowkey)) {
							matchflg = true;
							break;
						}
					}
					if(matchflg) {
						continue;
					}
					// Delete failures are ignored here, so this branch always returns true.
					files[i].delete();
				}
			}
		}
		return true;
	}

	/**
	 * 直下ファイルを一括削除する(java7以降で処理)
	 */
	public static boolean deleteSubFilesForJava7(File targetdir, ArrayList<String> excludekeys) {
		Iterator<String> kiter = null;
		// Same filter, but here a missing or non-directory target returns true and the first
		// failing Files.delete stops the loop with false.
		Path filepath = FileUtility.resolvePath(targetdir.getAbsoluteFile().getParentFile(), targetdir.getName());

		if(Files.isDirectory(filepath) == false) {
			return true;
		}
		try {
			DirectoryStream<Path> dstream = Files.newDirectoryStream(filepath);
			for(Path entry : dstream) {
				if(Files.isDirectory(entry)) {
					continue;
				}
				File sfile = entry.toFile();
				String name = sfile.getName();
				kiter = excludekeys.iterator();
				boolean matchflg = false;
				while(kiter.hasNext()) {
					String nowkey = kiter.next();
					if(name.contains(nowkey)) {
						matchflg = true;
						break;
					}
				}
				if(matchflg) {
					continue;
				}
				Files.delete(entry);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * フォルダ配下のファイルを取得する(フォルダ名順・ファイル名順ソート)
	 * フォルダのみのものは取得しない
	 */
	public static ArrayList<File> getLeafFiles(File targetdir, boolean deep) {
		// A directory's own files come before everything found in its subdirectories, and
		// subdirectories are only entered when deep is true. Only the java.io branch sorts by
		// name; the NIO branch keeps the directory stream's order.
		ArrayList<File> result = new ArrayList<File>();
		if(targetdir == null || FileUtility.isDirectory(targetdir) == false) {
			return result;
		}
		ArrayList<File> sublistbuff = new ArrayList<File>();
		if(Global.isMac() && !Global.isJava6()) {
			Path filepath = FileUtility.resolvePath(targetdir.getAbsoluteFile().getParentFile(), targetdir.getName());
			try {
				DirectoryStream<Path> dstream = Files.newDirectoryStream(filepath);
				for (Iterator iter = dstream.iterator(); iter.hasNext();) {
					Path entry = (Path) iter.next();
					if (isDirectory(entry.toFile())) {
						//フラグオフの場合はここまで
						if(deep == false) {
							continue;
						}
						//フォルダ名でソートするためにまず中をリスト化する
						ArrayList<File> sublist = getLeafFiles(entry.toFile(), deep);
						sublistbuff.addAll(sublist);
						continue;
					} else {
						result.add(entry.toFile());
					}
				}
			} catch (Exception e) {
				// On a stream error the files gathered so far are returned, without the nested
				// results held in sublistbuff.
				return result;
			}
		} else {
			File[] files = targetdir.listFiles();

			//ファイル名順にソートしてから処理
			Arrays.sort(files, new Comparator<File>() {
				// compareTo orders by UTF-16 code units, so uppercase names come first: "B.txt"
				// sorts before "a.txt".
				public int compare(File f1, File f2) {return f1.getName().compareTo(f2.getName());}
			});
			for(int i = 0; i < files.length; i++) {
				//ディレクトリの場合は再帰的に呼び出す
				if(isDirectory(files[i])) {
					//フラグオフの場合はここまで
					if(deep == false) {
						continue;
					}
					//フォルダ名でソートするためにまず中をリスト化する
					ArrayList<File> sublist = getLeafFiles(files[i], deep);
					// Nested results wait in sublistbuff until after the loop; a folder holding
					// x.txt and subfolder a with y.txt gives [x.txt, a/y.txt] although a sorts
					// first.
					sublistbuff.addAll(sublist);
					continue;
				} else {
					result.add(files[i]);
				}
			}
		}
		//フォルダ名順ソートのための処理終わり(フォルダ名順に下位を結合していく)
		result.addAll(sublistbuff);
		return result;
	}

	/**
	 * 画像や動画等のファイルでないか確認する(今のところ簡易判定処理なので正しく動作しない可能性あり)
	 */
	public static boolean isTextFile(File file) {
		// Any zero byte marks the file as not text; an empty or unreadable file counts as text.
		// The break leaves only the inner loop, so reading continues to the end.
		boolean result = true;
		try {
			byte[] buf = new byte[4096];
			InputStream fis = FileUtility.createInputStream(file);
			int nread;
			while ((nread = fis.read(buf)) > 0) {
				for(int i = 0; i < nread; i++) {
					if(buf[i] == 0x0) {
						result = false;
						break;
					}
				}
			}
			fis.close();
		} catch (Exception de) {
		}
		return result;
	}

	/**
	 * ファイルのエンコードを取得する
	 */
	public static String detectFileEncoding(File file) {
		// Bytes are fed to the detector until it reports done or input ends; an undetermined
		// charset or a read failure gives null.
		String result = null;
		try {
			byte[] buf = new byte[4096];
			InputStream fis = FileUtility.createInputStream(file);
			UniversalDetector detector = new UniversalDetector(null);
			int nread;
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
				detector.handleData(buf, 0, nread);
			}
			detector.dataEnd();
			result = detector.getDetectedCharset();
			detector.reset();
			fis.close();
		} catch (Exception de) {
		}
		// A detected name starting with "windows" in any case, such as "WINDOWS-1252", is replaced
		// by the JVM's file.encoding on Windows and by MS932 elsewhere.
		if(result != null && result.toLowerCase().startsWith("windows")) {
			if(Global.isWindows()) {
				result = System.getProperty("file.encoding");
			} else {
				result = "MS932";
			}
		}
		return result;
	}

	/**
	 * Cuts from the last dot; pos > 0 keeps a leading dot, so "a.tar.gz" gives "a.tar", while
	 * ".bashrc" and names without a dot stay whole.
	 */
	public static String cutExtension(String basename) {
		int pos = basename.lastIndexOf(".");
		if(pos > 0) {
			return basename.substring(0, pos);
		} else {
			return basename;
		}
	}
}
