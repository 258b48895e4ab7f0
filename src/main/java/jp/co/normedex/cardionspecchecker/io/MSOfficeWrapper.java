package jp.co.normedex.cardionspecchecker.io;

import java.io.File;

import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;

/**
 * MSOffice ファイルを読み込み，対象語句を抽出します．
 * 
 */
public interface MSOfficeWrapper {
  /**
   * 変換実行中か否か判定します．
   * 
   * @return 実行中は true<br>
   *         停止中は false
   */
  public boolean isActive();

  /**
   * 変換を実行します．
   * 
   * @return LocationMappingTable マッピングテーブル
   * @param targetfile もとのファイルのパス
   * @param savefile 中間ファイルの出力先パス
   */
  public LocationMappingTable extractString(File targetfile, File savefile);
}
