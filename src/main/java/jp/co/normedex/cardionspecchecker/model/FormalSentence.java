/*
 * Holds three renderings of one sentence (formal only, formal with the original added, and the
 * original with the formal added), each paired with its own list of CheckTargetInfo entries.
 * setSentence replaces all three strings and clears all three lists, so the target setters must
 * run after it. toXML and dump walk the three pairs in the same order and delegate each entry's
 * output to CheckTargetInfo.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class FormalSentence {
	/**
	 * Strings start empty and the target lists start null until they are set.
	 */
	String formalOnly_ = "";
	ArrayList<CheckTargetInfo> formalOnlyTargets_;
	String formalAddOriginal_ = "";
	ArrayList<CheckTargetInfo> formalAddOriginalTargets_;
	String originalAddFormal_ = "";
	ArrayList<CheckTargetInfo> originalAddFormalTargets_;

	/**
	 * Resets every target list to null and discards targets set earlier; call the three target
	 * setters afterwards.
	 */
	public void setSentence(String formal, String formalAdd, String originalAdd) {
		formalOnly_ = formal;
		formalOnlyTargets_ = null;
		formalAddOriginal_ = formalAdd;
		formalAddOriginalTargets_ = null;
		originalAddFormal_ = originalAdd;
		originalAddFormalTargets_ = null;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show up here and in toXML.
	 */
	public void setFormalOnlyTargets(ArrayList<CheckTargetInfo> info) {
		formalOnlyTargets_ = info;
	}

	public void setFormalAddOriginalTargets(ArrayList<CheckTargetInfo> info) {
		formalAddOriginalTargets_ = info;
	}
	
	public void setOriginalAddFormalTargets(ArrayList<CheckTargetInfo> info) {
		originalAddFormalTargets_ = info;
	}
	
	public String getFormalOnlySentence() {
		return formalOnly_;
	}
	
	public ArrayList<CheckTargetInfo> getFormalOnlyTargetInfo() {
		return formalOnlyTargets_;
	}
	
	public String getFormalAddOriginalSentence() {
		return formalAddOriginal_;
	}
	
	public ArrayList<CheckTargetInfo> getFormalAddOriginalTargetInfo() {
		return formalAddOriginalTargets_;
	}

	public String getOriginalAddFormalSentence() {
		return originalAddFormal_;
	}
	
	public ArrayList<CheckTargetInfo> getOriginalAddFormalTargetInfo() {
		return originalAddFormalTargets_;
	}
	
	/**
	 * Produces a formalSentence element with six children: each escaped sentence text followed by
	 * its targets element, which holds the concatenated XML of that list's entries.
	 */
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<formalSentence>");
		
		builder.append("<formalOnly>");
		builder.append(StringUtility.escapeXMLString(formalOnly_));
		builder.append("</formalOnly>");
		builder.append("<formalOnlyTargets>");
		// A null list still yields an empty targets element, so the element structure is the same
		// whether or not targets were set.
		if (formalOnlyTargets_ != null) {
			Iterator<CheckTargetInfo> iter = formalOnlyTargets_.iterator();
			while(iter.hasNext()) {
				builder.append(iter.next().toXML());
			}
		}
		builder.append("</formalOnlyTargets>");
		
		builder.append("<formalAddOriginal>");
		builder.append(StringUtility.escapeXMLString(formalAddOriginal_));
		builder.append("</formalAddOriginal>");
		builder.append("<formalAddOriginalTargets>");
		if (formalAddOriginalTargets_ != null) {
			Iterator<CheckTargetInfo> iter = formalAddOriginalTargets_.iterator();
			while(iter.hasNext()) {
				builder.append(iter.next().toXML());
			}
		}
		builder.append("</formalAddOriginalTargets>");

		builder.append("<originalAddFormal>");
		builder.append(StringUtility.escapeXMLString(originalAddFormal_));
		builder.append("</originalAddFormal>");
		builder.append("<originalAddFormalTargets>");
		if (originalAddFormalTargets_ != null) {
			Iterator<CheckTargetInfo> iter = originalAddFormalTargets_.iterator();
			while(iter.hasNext()) {
				builder.append(iter.next().toXML());
			}
		}
		builder.append("</originalAddFormalTargets>");
		
		builder.append("</formalSentence>");
		return builder.toString();
	}
	
	/**
	 * Prints to standard output, reporting a null target list as such instead of iterating it.
	 */
	public void dump() {
		System.out.println("----- FormalSentence dump -----");
		System.out.println(" formalOnly[" + formalOnly_ + "]");
		if (formalOnlyTargets_ == null) {
			System.out.println(" formalOnly target is Nothing");
		} else {
			// Only the formalOnly list reports its size; the other two lists print only their
			// entries.
			System.out.println(" formalOnly has [" + formalOnlyTargets_.size() + "] targets");
			Iterator<CheckTargetInfo> iter = formalOnlyTargets_.iterator();
			while(iter.hasNext()) {
				iter.next().dump();
			}
		}
		System.out.println("");
		System.out.println(" formalAddOriginal[" + formalAddOriginal_ + "]");
		if (formalAddOriginalTargets_ == null) {
			System.out.println(" formalOriginalTarget is Nothing");
		} else {
			Iterator<CheckTargetInfo> iter = formalAddOriginalTargets_.iterator();
			while(iter.hasNext()) {
				iter.next().dump();
			}
		}
		System.out.println(" originalAddFormal[" + originalAddFormal_ + "]");
		if (originalAddFormalTargets_ == null) {
			System.out.println(" OriginalAddFormalTarget is Nothing");
		} else {
			Iterator<CheckTargetInfo> iter = originalAddFormalTargets_.iterator();
			while(iter.hasNext()) {
				iter.next().dump();
			}
		}
		
		System.out.println("----- FormalSentence dump end -----");
	}
}
