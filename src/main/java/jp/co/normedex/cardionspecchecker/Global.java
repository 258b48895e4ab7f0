/*
 * Holds process-wide settings and helpers. The static initializer runs once on first use of the
 * class: it takes the install directory from the parent of the first class-path entry, creates it
 * if missing, checks that it is a readable and writable directory and exits the process otherwise,
 * then loads the properties, writing a file first when none loads. savePropertiesFile rewrites the
 * main properties file and merges in the custom tool entries that putCustomToolProperty keeps
 * under the "system.custom." prefix. The remaining methods detect the OS and Java version, pick a
 * file encoding, escape regex text, escape non-ASCII characters and hand out UUIDs.
 */
package jp.co.normedex.cardionspecchecker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

public class Global {

  public final static String versionString = "Version 0.5.0";
  public final static String innerVersionString = "Version 0.5.0";
  public final static int buildNo = 1;
  public final static int innerBuildNo = 1;

  public final static String DEFAULT_FONT_NAME = "SansSerif-plain-12";
  public final static String USER_INFO_DIR = ".cardionspecchecker";

  /**
   * Lowercase os.name, filled lazily by getOSName and shared by every OS check.
   */
  public static String osName_ = null;

  /**
   * The UUID most recently returned by generateUUID, kept so that two consecutive calls never
   * return the same value.
   */
  public static UUID latestUUID_ = UUID.randomUUID();

  private static final char[] hex = new char[] { '0', '1', '2', '3', '4',
      '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Stays null if the initializer finds no properties file or loading throws.
   */
  public static NProperties systemProperties;

  private final static String CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY = "system.custom.";

  private static File installDir_;
  private static File infoDir_;

  public final static int lockCheckInterval = 10;
  public final static int lockTimeout = 1200;

  /**
   * 静的イニシャライザーはstatic変数の初期化よりあとに実行される！
   */
  static {
    // A bare relative entry such as "app.jar" has no parent, so dirName stays null and the install
    // directory falls back to ".".
    String cpath = System.getProperty("java.class.path");
    File cpathfile = new File(cpath.split(File.pathSeparator)[0]);
    String dirName = null;

    if ((cpathfile != null) && (cpathfile.getParentFile() != null)) {
      dirName = cpathfile.getParentFile().getAbsolutePath();
    }

    if ((dirName != null) && (!dirName.equals(""))) {
      installDir_ = new File(dirName);
    } else {
      installDir_ = new File(".");
    }

    if (installDir_ != null) {
      if (!FileUtility.exists(installDir_)) {
        if (Global.isMac()) {
          FileUtility.createDir(installDir_);
        } else {
          installDir_.mkdir();
        }
      }

      // This result is replaced by the load from infoDir_ further down, unless that later load
      // throws.
      try {
        systemProperties = NProperties.getProperties(installDir_,
            "specchecker");
      } catch (java.io.FileNotFoundException e1) {
        System.err.println("System properties file not found.");

      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }

    // The info directory is the install directory itself, so the checks below decide whether the
    // install directory is usable.
    infoDir_ = installDir_;
    if (!infoDir_.exists()) {
      if (!infoDir_.mkdirs()) {
        System.err.println("Could not open directory: " + infoDir_);
        System.exit(1);
      }

    } else {

      if (!infoDir_.isDirectory()) {
        System.err.println("Not a directory: " + infoDir_);
        System.exit(1);
      }
    }

    if (!infoDir_.canRead() || !infoDir_.canWrite()) {
      System.err.println("Permission denied: " + infoDir_);
      System.exit(1);
    }

    if (infoDir_ != null) {
      try {
        systemProperties = NProperties.getProperties(infoDir_,
            "cardionspecchecker");
        // getProperties returns null when no file for any locale level exists; saving writes
        // cardionspecchecker.properties or its _ja variant, which the reload then finds.
        if (systemProperties == null) {
          savePropertiesFile();
          systemProperties = NProperties.getProperties(infoDir_,
              "cardionspecchecker");
        }

      } catch (java.io.FileNotFoundException e1) {
        System.err.println("System properties file not found.");

      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }

    // Any exception from Resource.getInstance() during class initialisation is discarded.
    try {
      Resource.getInstance();
    } catch (Exception ex) {
    }

  }

  /** コンストラクタ */
  private Global() {
    // Do not need.
  }

  /** 基本設定情報ディレクトリを取得する */

  public static File getInfoDir() {
    return infoDir_;
  }

  public static String getInfoDirPath() {
    return infoDir_.getAbsolutePath();
  }

  public static String getOSName() {
    if (osName_ == null) {
      osName_ = System.getProperty("os.name").toLowerCase();
    }
    return osName_;
  }

  /** Java64ビット動作かどうかを取得する */
  public static boolean is64bit() {
    // Compares the JVM's reported data model, trimmed, with "64".
    String keyval = System.getProperty("sun.arch.data.model").trim();
    if (keyval.equals("64")) {
      return true;
    }
    return false;
  }

  /** Windowsかどうかを取得する */
  public static boolean isWindows() {
    // The OS checks match substrings of the lowercase name, so "windows 7" makes both isWindows
    // and isWindows7 true.
    if (getOSName().indexOf("windows") != -1) {
      return true;
    }
    return false;
  }

  /** WindowsXPかどうかを取得する */
  public static boolean isWindowsXP() {
    if (getOSName().indexOf("windows xp") != -1) {
      return true;
    }
    return false;
  }

  /** WindowsVistaかどうかを取得する */
  public static boolean isWindowsVista() {
    if (getOSName().indexOf("windows vista") != -1) {
      return true;
    }
    return false;
  }

  /** Windows7かどうかを取得する */
  public static boolean isWindows7() {
    if (getOSName().indexOf("windows 7") != -1) {
      return true;
    }
    return false;
  }

  /** Windows8かどうかを取得する */
  public static boolean isWindows8() {
    if (getOSName().indexOf("windows 8") != -1) {
      return true;
    }
    return false;
  }

  /** Linuxかどうかを取得する */
  public static boolean isLinux() {
    if (getOSName().indexOf("linux") != -1) {
      return true;
    }
    return false;
  }

  /** Solarisかどうかを取得する */
  public static boolean isSolaris() {
    if (getOSName().indexOf("solaris") != -1) {
      return true;
    }
    return false;
  }

  /** Mac OS Xかどうかを取得する */
  public static boolean isMac() {
    if (getOSName().indexOf("mac") != -1) {
      return true;
    }
    return false;
  }

  public static boolean isJava6() {
    String javaver = System.getProperty("java.version");
    // Recognises only the "1.x." numbering; "1.6.0_45" makes isJava6 true.
    if (javaver.startsWith("1.6.")) {
      return true;
    }
    return false;
  }

  public static boolean isJava7() {
    String javaver = System.getProperty("java.version");
    if (javaver.startsWith("1.7.")) {
      return true;
    }
    return false;
  }

  /** プロパティファイルを保存する */
  public static void savePropertiesFile() {
    String propFileName = "cardionspecchecker";
    // A Japanese default locale writes cardionspecchecker_ja.properties; every other locale writes
    // cardionspecchecker.properties.
    if (Locale.getDefault().getLanguage() == Locale.JAPANESE.getLanguage()) {
      propFileName += "_" + Locale.JAPANESE.getLanguage() + ".properties";
    } else {
      propFileName += ".properties";
    }
    try {
      File propFile = new File(infoDir_, propFileName);
      // The old file is read into memory before it is reopened for writing. A missing file leaves
      // the list empty. Any other read error sets error and skips the write, because FileWriter
      // would truncate the file.
      Vector<String> propFileString = new Vector<String>();
      boolean error = false;
      BufferedReader br = null;
      try {
        if (FileUtility.exists(propFile)) {
          if (Global.isMac()) {
            br = new BufferedReader(new InputStreamReader(FileUtility.createInputStream(propFile)));
          } else {
            br = new BufferedReader(new FileReader(propFile));
          }
          String line = "";
          while ((line = br.readLine()) != null) {
            propFileString.add(line);
          }
        }
      } catch (FileNotFoundException fe) {
      } catch (Exception e) {
        error = true;
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (Exception e) {
          }
        }
      }

      if (!error) {
        BufferedWriter bw = null;
        try {
          if (Global.isMac()) {
            bw = new BufferedWriter(new OutputStreamWriter(FileUtility.createOutputStream(propFile)));
          } else {
            bw = new BufferedWriter(new FileWriter(propFile));
          }
          // Gathers only the prefixed custom tool entries from memory; all other properties are
          // written back exactly as the old file had them.
          HashMap<String, String> restCustomProp = new HashMap<String, String>();
          if (systemProperties != null) {
            Set<Map.Entry<Object, Object>> entrys = systemProperties.entrySet();
            Iterator<Map.Entry<Object, Object>> it = entrys.iterator();
            while (it.hasNext()) {
              Map.Entry<Object, Object> entry = it.next();
              String key = (String) entry.getKey();
              if (key.startsWith(CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY)) {
                String value = (String) entry.getValue();
                restCustomProp.put(key, value);
              }
            }
          }

          Iterator<String> it = propFileString.iterator();
          while (it.hasNext()) {
            String line = it.next();
            // Comments and blank lines are copied unchanged; a key=value line is replaced when its
            // key has a pending custom value and is otherwise copied as read.
            if (line.startsWith("#") || line.length() == 0) {
              bw.write(line, 0, line.length());
              bw.newLine();
              continue;
            }
            boolean notFound = !writeCustomPropertyLine(line,
                restCustomProp, bw);
            if (notFound) {
              bw.write(line, 0, line.length());
            }
            bw.newLine();
          }
          // 現在のセッション中に追加されたカスタムプロパティの保存
          Iterator<Map.Entry<String, String>> it1 = restCustomProp
              .entrySet().iterator();
          // Entries still in the map had no line in the file, so they are appended as "key =
          // value" in HashMap iteration order.
          while (it1.hasNext()) {
            Map.Entry<String, String> entry = it1.next();
            String outputLine = entry.getKey() + " = " + entry.getValue();
            bw.write(outputLine, 0, outputLine.length());
            bw.newLine();
          }
          bw.flush();
        } catch (Exception e) {
          StringBuilder msgbuilder = new StringBuilder();
          msgbuilder.append("設定情報の保存に失敗しました．");
          msgbuilder.append(System.getProperty("line.separator"));
          msgbuilder.append(Resource.getInstance().getMessage(
              "exceptionMsg", e.getMessage()));

          DebugLog.println(msgbuilder.toString(), true);
        } finally {
          if (bw != null) {
            try {
              bw.close();
            } catch (Exception ex) {
            }
          }
        }
      }
    } catch (Exception e) {
      StringBuilder msgbuilder = new StringBuilder();
      msgbuilder.append("設定情報の保存に失敗しました．");
      msgbuilder.append(System.getProperty("line.separator"));
      msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg",
          e.getMessage()));
      DebugLog.println(msgbuilder.toString(), true);
    }
  }

  /** カスタムツールのプロパティを書き込む */
  private static boolean writeCustomPropertyLine(String line,
      HashMap<String, String> restCustomProp, BufferedWriter bw)
      throws IOException {
    // Splits at the first "=" only, so "a=b=c" gives the key "a". The key is removed so the append
    // loop in savePropertiesFile does not write it twice. Returns true only when it wrote the
    // replacement; the caller adds the newline.
    int indexOfEqual = line.indexOf("=");
    if (indexOfEqual != -1) {
      String key = line.substring(0, indexOfEqual).trim();
      String value = restCustomProp.get(key);
      if (value != null) {
        String outputLine = key + " = " + value;
        bw.write(outputLine, 0, outputLine.length());
        restCustomProp.remove(key);
        return true;
      }
    }
    return false;
  }

  /** 8ビット文字のみに変換された文字列にエンコードする */
  public static String encodeAscii(String moto) {
    int length = moto.length();
    StringBuffer outBuffer = new StringBuffer(length * 2);
    int i = 0;
    while (length > i) {
      char tmpChar = moto.charAt(i++);
      if (tmpChar > 0x7F) {
        // 7Fより大きい文字は変換する
        outBuffer.append('\\');
        outBuffer.append('u');
        outBuffer.append(toHex((tmpChar >> 12) & 0xF));
        outBuffer.append(toHex((tmpChar >> 8) & 0xF));
        outBuffer.append(toHex((tmpChar >> 4) & 0xF));
        outBuffer.append(toHex((tmpChar >> 0) & 0xF));
      } else
        outBuffer.append(tmpChar);
    }
    return outBuffer.toString();
  }

  public static char toHex(int x) {
    // Masking to the low four bits keeps any int inside the 16-entry table.
    return hex[x & 0xF];
  }

  public static UUID generateUUID() {
    UUID newUUID = null;
    // Locking on the class keeps every caller on the same monitor.
    synchronized (Global.class) {
      // Draws again while the new UUID equals the previous one; only back-to-back duplicates are
      // excluded.
      do {
        newUUID = UUID.randomUUID();
      } while (latestUUID_.equals(newUUID));
      latestUUID_ = newUUID;
    }
    return newUUID;
  }

  public static String generateUUIDString() {
    return generateUUID().toString();
  }

  static String escapeRegex(String base) {
    String result = base;
    // Backslashes are doubled first so that the backslashes added by the later passes are not
    // doubled again.
    result = result.replaceAll("\\\\", "\\\\\\\\");
    result = result.replaceAll("\\*", "\\\\*");
    result = result.replaceAll("\\+", "\\\\+");
    result = result.replaceAll("\\.", "\\\\.");
    result = result.replaceAll("\\?", "\\\\?");
    result = result.replaceAll("\\{", "\\\\{");
    result = result.replaceAll("\\}", "\\\\}");
    result = result.replaceAll("\\(", "\\\\(");
    result = result.replaceAll("\\)", "\\\\)");
    result = result.replaceAll("\\[", "\\\\[");
    result = result.replaceAll("\\]", "\\\\]");
    result = result.replaceAll("\\^", "\\\\^");
    // In a replacement string "$" refers to a group, so the replacement escapes it too and the
    // output is \$.
    result = result.replaceAll("\\$", "\\\\\\$");
    result = result.replaceAll("\\-", "\\\\-");
    result = result.replaceAll("\\|", "\\\\|");

    return result;
  }

  /** カスタムツールのユーザープロパティを登録する */
  public static void putCustomToolProperty(String key, String value) {
    if (key == null) {
      return;
    }
    if (value == null) {
      value = "";
    }

    // Key and value are URL-encoded with UTF-16 so arbitrary text fits a properties entry;
    // getCustomToolProperty encodes the key the same way for lookup and decodes the stored value.
    // A null key is ignored and a null value is stored as "".
    try {
      key = URLEncoder.encode(key, "UTF-16");
      value = URLEncoder.encode(value, "UTF-16");

    } catch (UnsupportedEncodingException e) {
      // これは発生しない
    }

    systemProperties.put(CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY + key, value);
  }

  /** カスタムツールのユーザープロパティを取得する */
  public static String getCustomToolProperty(String key) {
    try {
      key = URLEncoder.encode(key, "UTF-16");
      String value = systemProperties
          .getProperty(CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY + key);

      if (value == null) {
        return null;
      }
      value = URLDecoder.decode(value, "UTF-16");
      return value;

    } catch (UnsupportedEncodingException e) {
      // これは発生しない
      return null;
    }
  }

  /** インタンストの最上位の説明部に出力するCardionSpecCheckerのバージョン文字列を取得する。 */
  public final static String getVersionName() {
    String string = "Version 0.5.0";
    // With innerBuildNo 1 this yields "Version 0.5.0 [1]".
    if (innerBuildNo > 0) {
      string = string + " [" + innerBuildNo + "]";
    }
    return string;
  }

  public static String getFileEncode() {
    return getFileEncode(false);
  }

  public static String getFileEncode(boolean toatom) {
    // A non-Japanese user language always gives UTF-8. For Japanese, Windows gives UTF-8 when
    // toatom is true and Windows-31J otherwise, and Mac gives UTF-8. On other systems
    // file.encoding decides: "eucJP" or any name containing EUC gives EUC-JP, a name containing
    // SHIFT such as "Shift_JIS" gives Windows-31J, and anything else gives UTF-8.
    String m_encodename = System.getProperty("file.encoding");

    String encodename = m_encodename;

    String lang = System.getProperty("user.language");

    if (lang.equals("ja")) {
      if (isWindows()) {
        if (toatom) {
          encodename = "UTF-8";
        } else {
          encodename = "Windows-31J";
        }
      } else if (isMac()) {
        encodename = "UTF-8";
      } else {

        if (m_encodename.equals("eucJP")) {
          encodename = "EUC-JP";
        } else {
          String tmpname = m_encodename.toUpperCase();
          if (tmpname.indexOf("EUC") != -1) {
            encodename = "EUC-JP";
          } else if ((tmpname.indexOf("SHIFT") != -1)
              || (tmpname.indexOf("Windows-31J") != -1)) {
            encodename = "Windows-31J";
          } else {
            encodename = "UTF-8";
          }
        }
      }
    } else {
      encodename = "UTF-8";
    }

    return encodename;
  }

}
