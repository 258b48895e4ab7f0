/*
 * Drains an InputStream on its own thread with the platform default charset, collecting lines into
 * a plain ArrayList that is complete only once run has ended.
 */
package jp.co.normedex.cardionspecchecker.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Exec実行時に使用するとデッドロックが発生する状況を対応するためのクラス。
 * ストリームを別スレッドで最後まで読み込み、各行をlines_に格納する。
 */
public class InputStreamThread extends Thread {
	public BufferedReader reader_; //スレッド内からのアクセス用
	public ArrayList<String> lines_; //戻り値読み取り用

	public InputStreamThread(InputStream is) {
		lines_ = new ArrayList<String>();
		reader_ = new BufferedReader(new InputStreamReader(is));
	}

	public void run() {
		try {
			while (true) {
				String line = reader_.readLine();
				if (null != line) {
					lines_.add(line);
				} else {
					break;
				}
			}
		} catch (IOException e) {
			// A read error ends the thread with an unchecked exception after the reader closes;
			// lines read so far stay in lines_.
			throw new RuntimeException(e);
		} finally {
			try {
				reader_.close();
			} catch (IOException e) {
			}
		}
	}
}
