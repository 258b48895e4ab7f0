package jp.co.normedex.cardionspecchecker.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.model.KnpDictionary;

/**
 * 解析に用いる Mecab のユーザ辞書を生成する．<br>
 * 用語辞書の内容を Mecab のユーザ辞書形式で書き出す．<br>
 */
public class MecabUserDictionaryMaker extends DictionaryMaker {

  /** KNP 用品詞番号ごとの Mecab の品詞 */
  public static final String[] TYPE_MAINCATEGORY = { "名詞", "名詞", "名詞", "名詞", "名詞", "名詞", "名詞", "名詞", "名詞", "名詞", "動詞", "形容詞", "形容動詞", "副詞", "連体詞", "接続詞", "感動詞",
      "助詞", "助詞", "助詞", "助詞", "助動詞", "接頭辞", "接頭辞", "接頭辞", "接頭辞", "接尾辞", "接尾辞", "接尾辞", "接尾辞", "接尾辞", "接尾辞", "接尾辞" };

  /** KNP 用品詞番号ごとの Mecab の品詞細分類1 */
  public static final String[] TYPE_SUBCATEGORY = { "普通名詞", "サ変名詞", "固有名詞", "人名", "地名", "組織名", "数詞", "形式名詞", "副詞的名詞", "時相名詞", "", "", "", "", "", "", "", "格助詞", "副助詞",
      "接続助詞", "終助詞", "", "名詞接頭辞", "動詞接頭辞", "イ形容詞接頭辞", "ナ形容詞接頭辞", "名詞性述語接尾辞", "名詞性名詞接尾辞", "名詞性名詞助数辞", "名詞性特殊接尾辞",
      "形容詞性述語接尾辞", "形容詞性名詞接尾辞", "動詞性接尾辞" };

  /** KNP 用品詞番号ごとの左文脈ID */
  public static final int[] LEFT_ID = { 1285, 1283, 1288, 1289, 1293, 1292, 1295, 1287, 1314, 1296, 571, 11, 1311, 1281, 1315, 555, 3, 147, 330, 296, 255, 369, 560, 559, 557, 557, 1297, 1298, 1300,
      1304, 53, 1299, 868 };

  /** KNP 用品詞番号ごとの右文脈ID */
  public static final int[] RIGHT_ID = { 1285, 1283, 1288, 1289, 1293, 1292, 1295, 1287, 1314, 1296, 571, 11, 1311, 1281, 1315, 555, 3, 147, 330, 296, 255, 369, 560, 559, 557, 557, 1297, 1298, 1300,
      1304, 53, 1299, 868 };

  /** インスタンス */
  private static MecabUserDictionaryMaker object_ = null;

  /**
   * インスタンスを取得します．
   * 
   * @return object_ インスタンス
   */
  public static MecabUserDictionaryMaker getInstance() {
    if (object_ == null) {
      object_ = new MecabUserDictionaryMaker();
    }
    return object_;
  }

  /** コンストラクタ */
  private MecabUserDictionaryMaker() {
    super(null);
    // This instance has no output stream of its own.
    setEncode("UTF-8"); // Mecab の辞書のエンコーディングは UTF-8 とする
  }

  /**
   * コンストラクタ
   * 
   * @param ostream 書き込み先のストリーム
   */
  public MecabUserDictionaryMaker(OutputStream ostream) {
    this(ostream, "UTF-8"); // Mecab の辞書を UTF-8 とする．
  }

  /**
   * コンストラクタ
   * 
   * @param ostream 書き込み先のストリーム
   * @param encode エンコード
   */
  public MecabUserDictionaryMaker(OutputStream ostream, String encode) {
    super(ostream);
    setEncode(encode);
  }

  /**
   * Knp 解析辞書の内容を Mecab のユーザ辞書として書き出します．
   * 
   * @param dictionary Knp 解析辞書
   * @return 常に true
   * @throws IOException 文字列の書き込みに失敗した場合
   */
  public boolean writeDictionary(KnpDictionary dictionary) throws IOException {
    // key, yomi, kana, type の4要素を決められたフォーマットで整形する
    Iterator<String> worditer = dictionary.getWords().iterator();
    while (worditer.hasNext()) {
      String nowkey = worditer.next();
      String nowyomi = dictionary.getYomi(nowkey);
      String nowkana = dictionary.getYomiKana(nowkey);
      int nowtype = dictionary.getType(nowkey);
      // Words without a reading are left out of the user dictionary.
      if (nowyomi == null) continue;

      String oneworddata = writeMecabWord(nowkey, nowyomi, nowkana, nowtype);

      writeString(oneworddata);
    }
    return true;
  }

  /**
   * mecab 用の辞書フォーマットに変換する．
   * 
   * @param nowkey 見出し語
   * @param nowyomi 読み
   * @param nowkana カタカナ表記
   * @param nowtype KNP用品詞番号
   * @return 辞書の1行分に整形された文字列
   * @throws IOException 宣言のみ
   */
  private String writeMecabWord(String nowkey, String nowyomi, String nowkana, int nowtype) throws IOException {
    // Format
    // [表層形],[左文脈ID],[右文脈ID],[生起コスト],[品詞],[品詞細分類1],[品詞細分類2],[品詞細分類3],
    // [活用型],[活用形],[原形],[読み],[発音]

    StringBuffer buffer = new StringBuffer();
    // [表層形] : ＜見出し語＞
    buffer.append(nowkey);
    buffer.append(",");

    // [左文脈ID] : KNP 用品詞番号で変化
    buffer.append(LEFT_ID[nowtype - 1]);
    buffer.append(",");

    // [右文脈ID] : KNP 用品詞番号で変化
    buffer.append(RIGHT_ID[nowtype - 1]);
    buffer.append(",");

    // [生起コスト] : 20 で固定する
    buffer.append("20");
    buffer.append(",");

    // [品詞] [品詞細分類1] : KNP 用品詞番号で変化
    buffer.append(TYPE_MAINCATEGORY[nowtype - 1]);
    buffer.append(",");
    buffer.append(TYPE_SUBCATEGORY[nowtype - 1]);
    buffer.append(",");
    // These commas produce the empty 品詞細分類2, 品詞細分類3, 活用型 and 活用形 fields, keeping 13 columns in
    // total.
    buffer.append(",");
    buffer.append(",");
    buffer.append(",");

    buffer.append(",");

    // [品詞細分類2] [品詞細分類3] [活用型] [活用形] : 設定しない

    // [原形] : ＜読み＞
    buffer.append(nowyomi);
    buffer.append(",");

    // [読み] : ＜カタカナ表記＞
    buffer.append(nowkana);
    buffer.append(",");

    // [発音] : ＜カタカナ表記＞
    buffer.append(nowkana);

    return buffer.toString();
  }

}
