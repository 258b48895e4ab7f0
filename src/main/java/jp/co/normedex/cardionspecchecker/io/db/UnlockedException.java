/*
 * A checked exception with an optional message. Both constructors only pass through to Exception.
 */
package jp.co.normedex.cardionspecchecker.io.db;

/**
 * DBロックされていない状態で使用関係のメソッドが呼び出された際に発行される例外
 */
public class UnlockedException extends Exception {

	/**
	 * インスタンスを構築する。
	 */
	public UnlockedException() {
		super();
	}

	/**
	 * インスタンスを構築する。
	 * @param message 例外メッセージ
	 */
	public UnlockedException(String message) {
		super(message);
	}

}
