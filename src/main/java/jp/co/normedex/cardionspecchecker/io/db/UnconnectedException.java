package jp.co.normedex.cardionspecchecker.io.db;

/**
 * Serverへ接続されていない状態で接続要件のメソッドが呼び出された際に発行される例外
 */
public class UnconnectedException extends Exception {

	/** Serial Version UID */
	private static final long serialVersionUID = 6935988611628456003L;

	/**
	 * インスタンスを構築する。
	 */
	public UnconnectedException() {
		super();
	}

	/**
	 * インスタンスを構築する。
	 * @param message 例外メッセージ
	 */
	public UnconnectedException(String message) {
		// TargetfileReaderWriter throws this with "Does not connect Server" when its connection is
		// closed.
		super(message);
	}
}
