/*
 * Holds a target file path and an insert-mode flag, each set through its own setter, for the
 * backup and restore operations declared below; restore is static, so it sees neither field.
 */
package jp.co.normedex.cardionspecchecker.io.db;

public class BackupRestore {

    String savefile_;
    boolean insertmode_; 

    public void BackupRestore(){

        savefile_ = null;
        insertmode_ = false;

    }

    public void setTargetfile(String file){

        savefile_ = file;

    }

    public void setInsertmode(boolean flag){

        insertmode_ = flag;

    }

    public void run(){

    }

    private String backup(String savefile, boolean insertmode){

        String result = null;


        return result;

    }

    public static String restore(String basefile){

        String result = null;


        return result;

    }

}
