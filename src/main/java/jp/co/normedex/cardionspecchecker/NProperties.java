/*
 * Loads properties files through a JISAutoDetect reader and layers locale-specific files on one
 * another. getProperties loads baseName.properties, then adds one locale token at a time, and each
 * file takes the previously loaded one as its defaults, so the most specific file wins. For the
 * locale ja_JP it tries x.properties, then x_ja.properties, then x_ja_JP.properties. Missing files
 * are skipped, and null is returned when none exists.
 */
package jp.co.normedex.cardionspecchecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class NProperties extends Properties {

  /** dir/baseName.properties . . . dir/baseName_L_C_V.properties */
  public static NProperties getProperties(File dir, String baseName)
      throws UnsupportedEncodingException, IOException {
    NProperties props = null;
    StringTokenizer locales = new StringTokenizer(Locale.getDefault()
        .toString(), "_");
    while (true) {
      String name = baseName + ".properties";
      try {
        // A missing file makes FileInputStream throw FileNotFoundException; it is skipped and
        // props keeps the previous layer.
        props = new NProperties(new File(dir, name), props);
      } catch (java.io.FileNotFoundException e2) {
      }

      if (locales.hasMoreTokens() == false) {
        break;
      }
      baseName += "_" + locales.nextToken();
    }
    return props;
  }

  public NProperties(File file) throws java.io.FileNotFoundException,
      java.io.UnsupportedEncodingException, java.io.IOException {
    this(file, null);
  }

  public NProperties(File file, Properties defaults)
      throws java.io.FileNotFoundException,
      java.io.UnsupportedEncodingException, java.io.IOException {
    super(defaults);

    // JISAutoDetect works out which Japanese encoding the file uses from its bytes.
    final InputStreamReader reader = new InputStreamReader(
        new FileInputStream(file), "JISAutoDetect");
    // load(InputStream) reads bytes as ISO-8859-1, so the decoded chars are loaded through the reader.
    load(reader);
    reader.close();
  }
}
