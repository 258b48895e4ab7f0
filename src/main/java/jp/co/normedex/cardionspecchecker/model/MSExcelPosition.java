/*
 * Holds one sheet name and one A1 cell address, returned either as a new two-element array or as a
 * display string built from labels in Resource.
 */
package jp.co.normedex.cardionspecchecker.model;

import jp.co.normedex.cardionspecchecker.Resource;

public class MSExcelPosition {

    /**
     * 生成
     * @param sheetname シート名
     * @param cellno セル位置（A1形式を想定）
     */
    public MSExcelPosition(String sheetname, String cellno) {
        sheetName_ = sheetname;
        cellNo_ = cellno;
    }
    
    /**
     * Excel位置情報を文字列配列として取得
     * @return Excel位置情報文字列配列
     */
    public String[] getPosition() {
        // Each call builds a new array, so callers may change it without altering this object.
        String[] result = new String[2];
        result[0] = sheetName_;
        // String.valueOf turns a null cell address into the text "null", while a null sheet name
        // stays null.
        result[1] = String.valueOf(cellNo_);
        return result;
    }
    
    /**
     * 位置情報を表示用の文字列として取得
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Label text is looked up by key in Resource, so the display string depends on the loaded
        // resources.
        builder.append(Resource.getInstance().getLabel("msexcelSheetName"));
        builder.append(":");
        builder.append(sheetName_);
        builder.append(" ");
        builder.append(Resource.getInstance().getLabel("msexcelCellNo"));
        builder.append(":");
        builder.append(cellNo_);
        return builder.toString();
    }

    /** シート名 */
    String sheetName_;
    /** セル位置 */
    String cellNo_;

}
