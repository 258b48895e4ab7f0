/*
 * Callback with one no-argument update method; SaveAction implements it.
 */
package jp.co.normedex.cardionspecchecker.tool;

public interface SaveOriginalObserver {

	void update();

}
