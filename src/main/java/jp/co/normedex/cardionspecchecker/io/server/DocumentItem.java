/*
 * Holds one checklist text item: the check result message it wraps, a list of tree models and a
 * leaf serial number used for debugging. getName falls back to "nomsg" when no message is set,
 * clone makes a shallow copy, and debugDump prints the message indented by depth.
 */
package jp.co.normedex.cardionspecchecker.io.server;

import java.util.ArrayList;

import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.TreeModel;

/**
 * チェックリスト文書のテキスト1項目を保持するモデルクラス。
 */
public class DocumentItem implements Cloneable {

    /** チェックされたチェック項目 */
    private CheckResult.ResultMessage originalData_;

    /** このチェック項目の元となる構造体の木 */
    ArrayList<TreeModel> treeModels_;

    /** この項目の通し番号(リーフ)。(debug用) */
    int leafSerialNo_;

    /**
     * 新しいインスタンスを生成します。
     */
    public DocumentItem(CheckResult.ResultMessage original) {
        originalData_ = original;
        // Starts as an empty list so callers can add tree models without a null check; this class
        // itself never adds to it.
        treeModels_ = new ArrayList<TreeModel>();
        // -1 marks a serial number that setSerialNo has not yet assigned.
        leafSerialNo_ = -1;
    }

    //---------------------------------------------------------------------
    //operation methods
    //----------------------------------------------------------------------

    /**
     * この項目の元データを取得します。
     */
    public CheckResult.ResultMessage getOriginalData() {
        return originalData_;
    }

    /**
     * この項目のチェック文字列を取得します。
     */
    public String getName() {
        // A null message object yields the fixed text "nomsg" instead of a NullPointerException.
        if (originalData_ == null) {
            return "nomsg";
        }
        return originalData_.getMessage();
    }

    /**
     * この項目の通し番号(リーフ)をセットします。
     */
    public void setSerialNo(int no) {
        leafSerialNo_ = no;
    }

    /**
     * この項目の通し番号(リーフ)を取得します。
     */
    public int getSerialNo() {
        return leafSerialNo_;
    }

    @Override
    public DocumentItem clone() {
        DocumentItem clone;
        try {
            // Object.clone copies fields shallowly, so the clone shares the same treeModels_ list
            // and result object with the original; adding to one list shows in the other.
            clone = (DocumentItem) super.clone();

            clone.originalData_ = originalData_;
        } catch (CloneNotSupportedException e) {
            // Only reachable if Cloneable were removed, since Object.clone throws this only for
            // classes that lack it; callers would then get null.
            clone = null;
        }
        return clone;
    }

    /**
     * このノードの情報を標準出力に出力します (debug用)。
     *
     * @param depth - 処理しているレベルの深さ
     */
    public void debugDump(int depth) {
        StringBuilder builder = new StringBuilder();

        // Four spaces per level: depth 2 gives eight leading spaces, and 0 or a negative depth
        // gives none.
        int i = 0;
        while (i < depth) {
            builder.append("    ");
            i++;
        }
        builder.append("-----   DocumentItem dump -----");
        System.out.println(builder.toString());

        //データ名の出力
        builder = new StringBuilder();
        i = 0;
        while (i < depth) {
            builder.append("    ");
            i++;
        }
        builder.append("Data name:[");
        // Reads the message directly, so a non-null result object is required here; getName's
        // "nomsg" fallback is not used.
        builder.append(originalData_.getMessage());
        builder.append("]");
        System.out.println(builder.toString());

        System.out.println(builder.toString());
        System.out.println("");
    }

}
