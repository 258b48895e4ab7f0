package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * 辞書の一覧とそれに含まれる単語を保持するクラス。
 * <p>
 * 1つの辞書は、「名前」、「種別」、「用語集」の情報を持つ。
 * 辞書の種類に対応した定数は、ソースコード中に定義してある。
 */
public class DocCheckerDictionary implements Cloneable {
	/**	不用語辞書種別 */
	public static final int BUZZWORD_DICTIONARY = 1;
	/** KNP辞書種別 */
	public static final int KNP_DICTIONARY = 2;
	/** 定数語辞書種別 */
	public static final int CONSTWORD_DICTIONARY = 3;
	/** 不適切用語辞書種別 */
	public static final int IMPROPERWORD_DICTIONARY = 4;
	/** 口語表現辞書種別 */
	public static final int COLLOQUIALSTYLE_DICTIONARY = 5;
	/** 揺れ語辞書種別 */
	public static final int FLICKWORD_DICTIONARY = 6;
	/** 形式辞書種別 */
	public static final int FORMAL_DICTIONARY = 7;
	/** 統一用語辞書種別 */
	public static final int TERMWORD_DICTIONARY = 8;
	/** 述語辞書種別 */
	public static final int PREDICATE_DICTIONARY = 9;

	protected boolean isLocked_;
	
	protected boolean changed_;
	/** 辞書ID */
	protected String id_;
	/** 辞書名 */
	protected String name_;
	protected int type_;
	
	protected boolean isSelected_ = false;
	
	protected ArrayList<String> words_;

	/**
	 * The changed flag starts false.
	 */
	public DocCheckerDictionary(String name, int type) {
		this(name, type, false);
	}
	/**
	 * コンストラクタ。
	 *
	 * @param name 辞書名
	 * @param type 辞書種別
	 * @param newflag 変更フラグの初期値
	 */
	public DocCheckerDictionary(String name, int type, boolean newflag) {
		this.name_ = name;
		this.type_ = type;
		this.words_ = new ArrayList<String>();
		this.changed_ = newflag;
		// The ID starts as an empty string, not null, so toXML writes id="" until setId is called.
		this.id_ = "";
		this.isLocked_ = false;
	}
	
	/**
	 * 辞書IDを設定する。
	 * 
	 * @param id 辞書ID
	 */
	public void setId(String id) {
		this.id_ = id;
	}
	
	/**
	 * 辞書のIDを取得する。
	 * 
	 * @return 辞書ID
	 */
	public String getId() {
		return this.id_;
	}
	
	/**
	 * 変更された辞書かどうかのフラグを設定する。
	 * 
	 * @param flag true=変更された辞書, false=変更されていない辞書
	 */
	public void setIsChanged(boolean flag) {
		this.changed_ = flag;
	}
	/**
	 * 変更された辞書かどうかを返す。
	 * 
	 * @return true=変更された辞書, false=されていない辞書
	 */
	public boolean isChanged() {
		return this.changed_;
	}
	
	/**
	 * 辞書名を返す。
	 *
	 * @return 辞書名
	 */
	public String getName() {
		return this.name_;
	}
	/**
	 * 辞書名を設定する。
	 * 
	 * @param name 設定したい辞書の名前
	 */
	public void setName(String name) {
		// Throws NullPointerException when name is null. A different name sets the changed flag.
		if (!name.equals(this.name_)) {
			this.changed_ = true;
		}
		this.name_ = name;
	}
	/**
	 * 辞書の種別を返す。
     *
	 * @return 辞書種別
	 */
	public int getType() {
		return this.type_;
	}
	/**
	 * 選択状態のフラグを設定する(テーブル表示時のチェックボックスのチェック状態を表す。
	 * 自分にこの情報を持たせるのも変だが)。
	 * 
	 * @param flag true=選択状態 false=選択されていない状態
	 */
	public void setIsSelected(boolean flag) {
		this.isSelected_ = flag;
	}
	/**
	 * 選択状態のフラグを取得する。
	 * 
	 * @return true=選択状態 false=選択されていない状態
	 */
	public boolean isSelected() {
		return this.isSelected_;
	}
	/**
	 * 単語を辞書に追加する。
	 *
	 * @return 追加結果。true=正常に追加, false=不正な追加(単語にnullが渡された場合等)を行った為、
	 * 追加が行われなかった場合。
	 */
	public boolean addWord(String word) {
		if (word == null) {
			return false;
		}
		//既に登録されていたらfalse
		if (this.words_.contains(word)) {
			return false;
		}

		this.words_.add(word);
		return true;
	}
	
	/**
	 * 引数にＴＲＵＥをセットした場合、ロックされる。
	 * 
	 * @param lock ＴＲＵＥ＝ロック
	 */
	public void setLock(boolean lock) {
		isLocked_ = lock;
	}
	
	/**
	 * 書き込みロックしているかを返す。
	 *
	 * @return ＴＲＵＥ＝ロック
	 */
	public boolean isLocked() {
		return isLocked_;
	}
	
	/**
	 * 単語を辞書より削除する。
	 * 
	 * @param word 削除したい単語
	 */
	public void deleteWord(String word) {
		this.words_.remove(word);
	}

	/**
	 * 単語がこの辞書に含まれているかを判定する。
	 * 
	 * @param word 判定したい単語
	 * @return true=含まれる, false=含まれない
	 */
	public boolean isExists(String word) {
		return this.words_.contains(word);
	}
	
	/**
	 * この辞書に含まれる単語の一覧を返す。
	 *
	 * @return この辞書に含まれる単語の一覧
	 */
	public ArrayList<String> getWords() {
		// Returns the live list, so changes by the caller bypass the null and duplicate checks in
		// addWord.
		return this.words_;
	}

	@Override
	public Object clone() {
        DocCheckerDictionary clone;
        try {
            // The shallow copy already carries over id, lock and changed flags; the fields set
            // below are reassigned explicitly.
            clone = (DocCheckerDictionary)super.clone();  // Object.clone() > shallow copy
        }
        catch(CloneNotSupportedException ex) {
            // CloneNotSupportedExceptionはCloneableインタフェースが与えられない場合に
            // 発生する. ここでは常に実装しているので、起こるはずがない.
            throw new RuntimeException(ex.toString());
        }
        
        clone.name_ = name_;
        clone.type_ = type_;
        clone.isSelected_ = isSelected_;
        // The word list is copied so that adding or deleting words in the clone leaves the
        // original untouched.
        clone.words_ = new ArrayList<String>(words_);
        return clone;
	}
	
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<dictionary id=\"");
		// The ID is written without escaping, unlike the name and the words.
		builder.append(id_);
		builder.append("\"");
		builder.append(" name=\"");
		builder.append(StringUtility.escapeXMLString(name_));
		builder.append("\"");
		builder.append(" type=\"");
		builder.append(type_);
		builder.append("\"");
		builder.append(" locked=\"");
		if (isLocked_) {
			builder.append("true");
		} else {
			builder.append("false");
		}
		builder.append("\">");
		
		Iterator<String> witer = words_.iterator();
		while(witer.hasNext()) {
			String nowword = witer.next();
			builder.append("<item word=\"");
			builder.append(StringUtility.escapeXMLString(nowword));
			builder.append("\"/>");
		}
		builder.append("</dictionary>");
		return builder.toString();
	}
}
