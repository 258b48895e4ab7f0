/*
 * Plain holder pairing two words with two flags, randomOrder_ and fullmatch_, all public and set
 * by the constructor.
 */
package jp.co.normedex.cardionspecchecker.model;

public class DuplicateMeaningMap {
	public String word1_;
	public String word2_;
	public boolean randomOrder_;
	public boolean fullmatch_;
	
	public DuplicateMeaningMap(String word1, String word2, boolean random, boolean fullmatch) {
		this.word1_ = word1;
		this.word2_ = word2;
		this.randomOrder_ = random;
		this.fullmatch_ = fullmatch;
	}
}
