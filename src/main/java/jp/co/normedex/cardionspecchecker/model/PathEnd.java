/*
 * Declares a path end point that names its target TreeElement and reports, updates or moves its
 * location.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.awt.Point;

/**
 * パスエッジのインタフェースクラス
 */
public interface PathEnd extends Cloneable {
	
	public TreeElement getTarget();
	
	public Point getLocation();
	
	public Point updateLocation(Point oldLocation);
	
	public Point changeLocation(Point oldLocation, Point newLocation);
	
	public Object clone();
}
