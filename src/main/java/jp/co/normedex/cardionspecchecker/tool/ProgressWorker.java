/*
 * Exposes a running task's progress as an int and its work name.
 */
package jp.co.normedex.cardionspecchecker.tool;

public interface ProgressWorker {

	int getProgress();

	String getWorkname();
}
