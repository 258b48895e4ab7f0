/*
 * Holds one database connection profile: an ID, a display name, connection parameters and a user
 * account. The copy constructor and clone both share the two strings but clone the parameters and
 * account, so a copy's mutable parts can be edited apart from the original. Both throw
 * NullPointerException if either of those is null. The two setters clear the old object's password
 * before storing the new one.
 */
package jp.co.normedex.cardionspecchecker.io.db;

import jp.co.normedex.cardionspecchecker.util.UserAccount;

/**
 * DBアクセス設定
 *
 */
public class DBAccessSetting implements Cloneable {
	private String id;
	private String profileName;
	private DBParameters dbParameters;
	private UserAccount userAccount;
	
	/**
	 * @param id DB設定ID
	 * @param profileName プロファイル名
	 * @param dbParameters DBアクセスパラメータ
	 * @param userAccount ユーザ認証情報
	 */
	public DBAccessSetting(
		String id,
		String profileName,
		DBParameters dbParameters,
		UserAccount userAccount)
	{
		this.id = id;
		this.profileName = profileName;
		this.dbParameters = dbParameters;
		this.userAccount = userAccount;
	}
	
	/**
	 * 複製コンストラクタ
	 * @param dbAccessSetting
	 */
	public DBAccessSetting(DBAccessSetting dbAccessSetting) {
		this.id = dbAccessSetting.id;
		this.profileName = dbAccessSetting.profileName;
		this.dbParameters = (DBParameters)dbAccessSetting.dbParameters.clone();
		this.userAccount = (UserAccount)dbAccessSetting.userAccount.clone();
	}

	/**
	 * my clone (deep copy)
	 */
	public Object clone() {
		try {
			// super.clone copies every field shallowly; only the parameters and account are then
			// replaced with clones.
			DBAccessSetting clone = (DBAccessSetting) super.clone();
			clone.id = this.id;
			clone.profileName = this.profileName;
			clone.dbParameters = (DBParameters)this.dbParameters.clone();
			clone.userAccount = (UserAccount)this.userAccount.clone();
			return clone;
		} catch(CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; turned into an unchecked
			// InternalError.
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * @return DB設定ID
	 */
	public String getID() {
		return id;
	}

	/**
	 * @param id DB設定ID
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * @return プロファイル名
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * @param profileName プロファイル名
	 */
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	
	/**
	 * @return DBアクセスパラメータ
	 */
	public DBParameters getDbParameters() {
		return dbParameters;
	}

	/**
	 * @param dbParameters DBアクセスパラメータ
	 */
	public void setDbParameters(DBParameters dbParameters) {
		// Zeroes the array returned by the old parameters' getPassword; throws
		// NullPointerException if the current parameters are null.
		char oldPassword[] = this.dbParameters.getPassword();
		if(oldPassword != null){
			for(int i=0; i<oldPassword.length; i++){
				oldPassword[i] = 0;
			}
		}
		this.dbParameters = dbParameters;
	}

	/**
	 * @return ユーザ認証情報
	 */
	public UserAccount getUserAccount() {
		return userAccount;
	}

	/**
	 * @param userAccount ユーザ認証情報
	 */
	public void setUserAccount(UserAccount userAccount) {
		// If the same account object is passed back in, clearPassword is called on it before it is
		// stored again.
		this.userAccount.clearPassword();
		this.userAccount = userAccount;
	}

	/**
	 * Returns the profile name, which may be null.
	 */
	public String toString() {
		return profileName;
	}
}
