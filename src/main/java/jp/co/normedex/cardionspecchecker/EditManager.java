/*
 * Records line edits as an undo history. A single shared instance holds a list of EditInfo
 * entries, a cursor currentPos_ that counts how many entries are in effect, and a checkpoint
 * lastCheckPos_ saved by setCheckPoint. The recording calls deleteLine and addEditInfo first drop
 * every entry at or past the cursor, which discards any redo tail, then append and move the cursor
 * to the end. The query methods compare the cursor with the checkpoint to report which line
 * numbers changed since the last check and whether undo or redo is possible.
 */
package jp.co.normedex.cardionspecchecker;

import java.util.ArrayList;

public class EditManager {

  public static final String DIRECT_INPUT_FILE = "onesfile.txt";

  private static EditManager object_ = null;

  /**
   * Creates the shared instance on the first call; clear() resets its state in place rather than
   * replacing it.
   */
  public static EditManager getInstance() {
    if (object_ == null) {
      object_ = new EditManager();
    }
    return object_;
  }

  /**
   * getEditInfo hands this list out by reference, so callers see and can change the live history.
   */
  ArrayList<EditInfo> editInfo_ = new ArrayList<>();
  /**
   * Ranges from 0 to editInfo_.size(); entries at index currentPos_ and beyond form the redo tail.
   */
  private int currentPos_ = 0;
  private int lastCheckPos_ = 0;

  private EditManager() {
  }

  public void clear() {
    editInfo_.clear();
    currentPos_ = 0;
    lastCheckPos_ = 0;
  }

  public void setCheckPoint() {
    lastCheckPos_ = currentPos_;
  }

  public int getLastCheckPoint() {
    return lastCheckPos_;
  }

  public ArrayList<Integer> getEditLineNosAfterLastCheck() {
    ArrayList<Integer> result = new ArrayList<Integer>();
    if (lastCheckPos_ <= currentPos_) {
      for (int i = lastCheckPos_; i < currentPos_; i++) {
        EditInfo nowinfo = editInfo_.get(i);
        addLineNo(result, nowinfo.getLineNo());
      }
    } else {
      int stpos = lastCheckPos_;
      if (lastCheckPos_ >= editInfo_.size()) {
        stpos = editInfo_.size() - 1;
      }
      for (int i = stpos; i >= currentPos_; i--) {
        EditInfo nowinfo = editInfo_.get(i);
        addLineNo(result, nowinfo.getLineNo());
      }

    }
    return result;
  }

  /**
   * Inserts newno into the ascending list unless it is already there; [2, 9] with 5 becomes [2, 5,
   * 9], and with 9 stays unchanged. The Integer is unboxed for the comparison, so equal values
   * match.
   */
  private void addLineNo(ArrayList<Integer> list, int newno) {
    for (int i = 0; i < list.size(); i++) {
      Integer nowval = list.get(i);
      if (nowval == newno) {
        return;
      }
      if (nowval > newno) {
        list.add(i, newno);
        return;
      }
    }
    list.add(newno);
  }

  public ArrayList<EditInfo> getEditInfo() {
    return editInfo_;
  }

  /**
   * Returns true only when history exists and the cursor has moved away from the checkpoint in
   * either direction.
   */
  public boolean isEditAfterCheck() {
    if (editInfo_.size() == 0) {
      return false;
    }
    if (lastCheckPos_ != currentPos_) {
      return true;
    }
    return false;
  }

  /**
   * Returns true when at least one recorded edit is currently applied.
   */
  public boolean editOriginal() {
    if (editInfo_.size() == 0) {
      return false;
    }
    if (currentPos_ == 0) {
      return false;
    }
    return true;
  }

  public boolean canUndo() {
    if (currentPos_ > 0) {
      return true;
    }
    return false;
  }

  public boolean canRedo() {
    if (currentPos_ < editInfo_.size()) {
      return true;
    }
    return false;
  }

  /**
   * Records a deletion as an entry whose new sentences are null, using the same
   * truncate-then-append steps as addEditInfo.
   */
  public void deleteLine(int lineNo, String initStr) {
    EditInfo info = new EditInfo(lineNo, initStr, null);
    if (currentPos_ < editInfo_.size()) {
      while (editInfo_.size() > currentPos_) {
        editInfo_.remove(currentPos_);
      }
    }
    editInfo_.add(info);
    currentPos_ = editInfo_.size();
  }

  public void addEditInfo(int lineNo, String initStr, String newstr) {
    // String.split drops trailing empty strings, so "a\nb\n" yields two lines and an empty string
    // yields one empty line.
    String[] newlines = newstr.split("\n");
    ArrayList<String> linestr = new ArrayList<String>();
    for (int i = 0; i < newlines.length; i++) {
      linestr.add(newlines[i]);
    }

    EditInfo info = new EditInfo(lineNo, initStr, linestr);
    // Cutting off the redo tail keeps the history linear; without it, the cursor set below would
    // expose entries from an abandoned branch.
    if (currentPos_ < editInfo_.size()) {
      while (editInfo_.size() > currentPos_) {
        editInfo_.remove(currentPos_);
      }
    }
    editInfo_.add(info);
    currentPos_ = editInfo_.size();
  }

  public boolean isEditingLineAfterCheck(int lineno) {
    if (editInfo_.size() <= 0)
      return false;

    // The argument is compared after subtracting one, so lineno 5 matches entries stored with line
    // number 4.
    lineno--;

    // When the cursor is behind the checkpoint, scans from one before the cursor (floored at 0) up
    // to the checkpoint; when it is ahead, scans the applied entries from the cursor back to the
    // checkpoint. Equal positions match nothing.
    if (currentPos_ < lastCheckPos_) {
      int stpos = currentPos_ - 1;
      if (stpos < 0) {
        stpos = 0;
      }
      for (int i = stpos; i < lastCheckPos_; i++) {
        EditInfo nowinfo = editInfo_.get(i);
        if (nowinfo.getLineNo() == lineno) {
          return true;
        }
      }
    } else if (currentPos_ > lastCheckPos_) {
      for (int i = currentPos_ - 1; i >= lastCheckPos_; i--) {
        EditInfo nowinfo = editInfo_.get(i);
        if (nowinfo.getLineNo() == lineno) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isEditingLine(int lineno) {
    if (editInfo_.size() <= 0)
      return false;

    lineno--;

    // Scans every applied entry, newest first.
    for (int i = currentPos_ - 1; i >= 0; i--) {
      EditInfo nowinfo = editInfo_.get(i);
      if (nowinfo.getLineNo() == lineno) {
        return true;
      }
    }
    return false;
  }

  public void undo() {
    if (currentPos_ == 0) {
      return;
    }
  }

  public void redo() {
    if (currentPos_ >= editInfo_.size()) {
      return;
    }
  }

  public class EditInfo {
    private int lineNo_;
    private String oldSentence_;
    private ArrayList<String> newSentences_;

    /**
     * Copies the given list so later changes to the caller's list leave this entry untouched; null
     * stays null and marks a deletion.
     */
    public EditInfo(int lineNo, String oldstr, ArrayList<String> newstr) {
      lineNo_ = lineNo;
      oldSentence_ = oldstr;
      if (newstr == null) {
        newSentences_ = null;
      } else {
        newSentences_ = new ArrayList<String>();
        newSentences_.addAll(newstr);
      }
    }

    public int getLineNo() {
      return lineNo_;
    }

    public String getOldSentence() {
      return oldSentence_;
    }

    public ArrayList<String> getNewSentences() {
      return newSentences_;
    }

  }

}
