/*
 * Holds an account name and a password char array that the object owns. setPassword zeroes the old
 * array and keeps its own copy, and clone copies the array so each instance can be cleared on its
 * own.
 */
package jp.co.normedex.cardionspecchecker.util;

/**
 * ユーザ認証情報（アカウント名とパスワード）
 *
 */
public class UserAccount implements Cloneable {

	/** アカウント名 */
	private String name_;
	/** パスワード */
	private char[] password_;

	/**
	 * @return アカウント名
	 */
	public String getName() {
		return name_;
	}

	/**
	 * @param name アカウント名
	 */
	public void setName(String name) {
		name_ = name;
	}

	/**
	 * パスワードの設定（呼び出し側が配列を消去できるよう複製して保持する）
	 * @param password パスワード
	 */
	public void setPassword(char[] password) {
		clearPassword();
		password_ = (password == null) ? null : password.clone();
	}

	/**
	 * 保持しているパスワードを消去する
	 */
	public void clearPassword() {
		if(password_ != null) {
			// The array is zero-filled in place; password_ keeps pointing to it rather than
			// becoming null.
			java.util.Arrays.fill(password_, (char)0);
		}
	}

	/**
	 * my clone (deep copy)
	 */
	@Override
	public Object clone() {
		try {
			UserAccount clone = (UserAccount) super.clone();
			// super.clone would share the array, so the clone gets its own copy.
			clone.password_ = (password_ == null) ? null : password_.clone();
			return clone;
		} catch(CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
