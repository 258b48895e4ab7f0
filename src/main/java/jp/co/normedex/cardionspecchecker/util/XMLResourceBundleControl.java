/*
 * Lets ResourceBundle.getBundle read bundles from XML property files. getFormats offers only
 * "xml", newBundle maps base name and locale to a class-path resource with the given suffix, and
 * the nested bundle answers lookups from the loaded Properties.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * XML形式のプロパティファイル（resource*.&lt;suffix&gt;）からリソースバンドルを読み込むコントロール。
 * 書式の誤りは InvalidPropertiesFormatException のまま呼び出し側に伝わる。
 *
 */
public class XMLResourceBundleControl extends ResourceBundle.Control {

	/** ファイルの拡張子 */
	private final String suffix_;

	/**
	 * @param suffix ファイルの拡張子（"properties" など）
	 */
	public XMLResourceBundleControl(String suffix) {
		suffix_ = suffix;
	}

	@Override
	public List<String> getFormats(String baseName) {
		// Since only one format is offered, newBundle ignores its format argument.
		return Collections.singletonList("xml");
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format,
			ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException {
		// Base "resource" with Locale.JAPANESE and suffix "properties" gives
		// "resource_ja.properties".
		String resourceName = toResourceName(toBundleName(baseName, locale), suffix_);
		URL url = loader.getResource(resourceName);
		if(url == null) {
			// Returning null tells ResourceBundle that this locale has no bundle, so it moves on
			// to the next candidate locale.
			return null;
		}
		URLConnection connection = url.openConnection();
		// On reload the URL cache is bypassed so an edited file is read afresh.
		connection.setUseCaches(!reload);
		Properties properties = new Properties();
		InputStream stream = connection.getInputStream();
		try {
			properties.loadFromXML(stream);
		} finally {
			stream.close();
		}
		return new XMLResourceBundle(properties);
	}

	/**
	 * 読み込んだプロパティを保持するバンドル
	 */
	private static class XMLResourceBundle extends ResourceBundle {
		private final Properties properties_;

		XMLResourceBundle(Properties properties) {
			properties_ = properties;
		}

		@Override
		protected Object handleGetObject(String key) {
			// A missing key returns null, which lets ResourceBundle ask the parent bundle and
			// finally throw MissingResourceException.
			return properties_.getProperty(key);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Enumeration<String> getKeys() {
			return (Enumeration) properties_.propertyNames();
		}
	}
}
