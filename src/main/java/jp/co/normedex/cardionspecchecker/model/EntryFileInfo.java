/*
 * Carries the metadata of one registered file: an id, the original, save and extract paths, a tag,
 * the entry date, client IP, account and a LocationMappingTable. The id is set once by the
 * constructor and has no setter. Every other field is set and read through its own accessor pair.
 * dump writes a labelled summary to standard output.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EntryFileInfo {
	private transient String id_;
	private String origFilePath_;
	private String tag_;
	private String saveFilePath_;
	private String extractFilePath_;
	private Date entryDate_;
	private String clientip_;
	private String account_;
	private LocationMappingTable locationMap_;
	
	/**
	 * Every field except the id starts null; locationMap_ is not assigned here and so also stays
	 * at its default of null.
	 */
	public EntryFileInfo(String id) {
		id_ = id;
		origFilePath_ = null;
		saveFilePath_ = null;
		extractFilePath_ = null;
		entryDate_ = null;
		clientip_ = null;
		account_ = null;
		tag_ = null;
	}
	
	public String getId() {
		return id_;
	}

	public void setOriginalFilePath(String path) {
		origFilePath_ = path;
	}
	
	public String getOriginalFilePath() {
		return origFilePath_;
	}
	
	public void setSaveFilePath(String path) {
		saveFilePath_ = path;
	}
	
	public String getSaveFilePath() {
		return saveFilePath_;
	}
	
	public void setExtractFilePath(String path) {
		extractFilePath_ = path;
	}
	
	public String getExtractFilePath() {
		return extractFilePath_;
	}
	
	public void setClientIP(String ip) {
		clientip_ = ip;
	}
	
	public String getClientIp() {
		return clientip_;
	}
	
	public void setAccount(String account) {
		account_ = account;
	}
	
	public String getAccount() {
		return account_;
	}
	
	public void setEntryDate(Date datetime) {
		entryDate_ = datetime;
	}
	
	public Date getEntryDate() {
		return entryDate_;
	}
	
	public void setTag(String tag) {
		tag_ = tag;
	}

	public String getTag() {
		return tag_;
	}
	
	public void setLocationMap(LocationMappingTable maptbl) {
		this.locationMap_ = maptbl;
	}
	
	public LocationMappingTable getLocationMap() {
		return locationMap_;
	}
	
	/**
	 * Prints every field except the location map.
	 */
	public void dump() {
		System.out.println("----- EntryFileInfo -----");
		System.out.println("ID              :" + id_ + "]");
		System.out.println("TAG             :" + tag_ + "]");
		System.out.println("OriginalFilePath:" + origFilePath_ + "]");
		System.out.println("SaveFilePath    :" + saveFilePath_ + "]");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// entryDate_ must be set before dump is called, since SimpleDateFormat.format throws a
		// NullPointerException on a null date.
		System.out.println("EntryDate       :" + formatter.format(entryDate_) + "]");
		System.out.println("Client IP       :" + clientip_ + "]");
		System.out.println("Client Account  :" + account_ + "]");
		System.out.println("----- EntryFileInfo finish -----");
	}
}
