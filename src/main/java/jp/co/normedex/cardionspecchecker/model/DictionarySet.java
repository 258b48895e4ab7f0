package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 辞書セットを格納するクラス。
 */
public class DictionarySet {
	protected String name_;
	HashMap<Integer, String> dictionaries_;

	/**
	 * コンストラクタ。
	 * 
	 * @param name 辞書セット名
	 */
	public DictionarySet(String name) {
		this.name_ = name;
		this.dictionaries_ = new HashMap<Integer, String>();
	}

	/**
	 * 辞書セット名を取得する。
	 * 
	 * @return 辞書セット名
	 */
	public String getName() {
		return name_;
	}

	/**
	 * 辞書セット名を設定する。
	 * 
	 * @param name 辞書セット名
	 */
	public void setName(String name) {
		this.name_ = name;
	}

	/**
	 * 辞書を追加する。
	 * 辞書において同一判定は、辞書種別が一致することで行う。
	 * 既に同一種別の辞書が登録されていた場合は、上書きする。
	 * 
	 * @param type 辞書種別
	 * @param name 辞書ID
	 * @return true=正常に追加された場合, false=引数にnullを指定するなどしたため追加されなかった場合
	 */
	public boolean addDictionary(int type, String name) {
		if (name == null) {
			return false;
		}

		//既に同一の種別が登録されているかチェック
		Iterator<Integer> keyiter = this.dictionaries_.keySet().iterator();
		while(keyiter.hasNext()) {
			Integer nowkey = keyiter.next();
			if (nowkey.intValue() == type) {
				this.dictionaries_.put(nowkey, name);
				return true;
			}
		}
		this.dictionaries_.put(new Integer(type), name);
		return true;
	}

	/**
	 * 辞書を削除する(辞書種別を指定して削除を行う)。
	 * 
	 * @param type 削除する辞書の種別
	 */
	public void deleteDictionary(int type) {
		// Break right after remove keeps the key-set iterator from being advanced after the map
		// changed, which would throw ConcurrentModificationException.
		Iterator<Integer> keyiter = this.dictionaries_.keySet().iterator();
		while(keyiter.hasNext()) {
			Integer nowkey = keyiter.next();
			if (nowkey.intValue() == type) {
				this.dictionaries_.remove(nowkey);
				break;
			}
		}
	}

	/**
	 * 指定された種別の辞書がこの辞書セットに含まれるかどうかを判定する。
	 * 
	 * @param type 辞書種別
	 * @return true=含まれる, false=含まれない
	 */
	public boolean isExists(int type) {
		Iterator<Integer> keyiter = this.dictionaries_.keySet().iterator();
		while(keyiter.hasNext()) {
			Integer nowkey = keyiter.next();
			if (nowkey.intValue() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 登録されている辞書のIDの一覧を取得する。
	 * 
	 * @return 辞書IDの一覧
	 */
	public ArrayList<Integer> getDictionaryIds() {
		// Returns the keys, which are dictionary types rather than the stored ID strings, copied
		// into a new list whose order follows the HashMap.
		return new ArrayList<Integer>(this.dictionaries_.keySet());
	}

	/**
	 * 辞書IDを辞書種別を元に取得する。
	 * 
	 * @param type 取得したい辞書種別
	 * @return type種別が登録されている場合は、その辞書ID, 登録がない場合はnullを返す
	 */
	public String getDictionary(int type) {
		// Returns null both when the type is absent and for an unknown type such as 0.
		Iterator<Integer> keyiter = this.dictionaries_.keySet().iterator();
		while(keyiter.hasNext()) {
			Integer nowkey = keyiter.next();
			if (nowkey.intValue() == type) {
				return this.dictionaries_.get(nowkey);
			}
		}
		return null;
	}
}
