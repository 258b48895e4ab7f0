package jp.co.normedex.cardionspecchecker.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Enumeration;

import jp.co.normedex.cardionspecchecker.gui.GraphicsSupport;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class RelationshipElement extends TreeElement {

	/**
	 * Constructor method
	 */
	public RelationshipElement() {
		sourceElement_ = null;
		targetElement_ = null;
		path_ = new BinaryPath();
		word_ = null;
	}

	/**
	 * Get element type name
	 * 
	 * @return element name (language-independent)
	 */
	@Override
	public String getElementName() {
		return "";
	}
	
	/**
	 * Get element key name
	 * 
	 * @return element key name
	 */
	@Override
	public String getElementKeyName() {
		return "relationshipElement";
	}
	
	/**
	 * Set word displayed on this relationship line
	 * 
	 * @param word word
	 */
	public void setWord(String word) {
		word_ = word;
	}
	
	/**
	 * Get word displayed on this relationship line
	 * 
	 * @return word
	 */
	public String getWord() {
		return word_;
	}

	/**
	 * Get the rectangle which surrounds this element
	 * 
	 * @return the rectangle which surrounds this element
	 */
	@Override
	public Rectangle getBounds() {
		return getPath().getBounds();
	}
	
	/**
	 * Get the rectangle which surrounds this element including drawing options
	 * 
	 * @return the rectangle which surrounds this element including drawing options
	 */
	@Override
	public Rectangle getBoundsWithOptions() {
		return getBounds();
	}
	

	/**
	 * Does the location is in this element ?
	 * 
	 * @param location location point 
	 * @return true if the point is in this element
	 */
	@Override
	public boolean contains(Point location) {
		return getPath().contains(location);
	}

	/**
	 * Does this element in the specified area ?
	 * 
	 * @param area area
	 * @return true if this element in the specified area
	 */
	@Override
	public boolean isContainedIn(Rectangle area) {
		Rectangle bounds = getPath().getBounds();
		// Tests the top-left and bottom-right pixels inclusively, which is why width-1 and
		// height-1 are used. Both corners inside means the whole bounds lie inside the area.
		return area.contains(bounds.x, bounds.y) &&
			area.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
	}

	/**
	 * Get points of this relationship as enumeration
	 * 
	 * @return points as enumeration
	 */
	public Enumeration<Point> getPathPoints() {
		return getPath().getPoints();
	}
	/**
	 * Get points count
	 * 
	 * @return points count
	 */
	public int getPathPointCount() {
		return getPath().getPointCount();
	}

	/**
	 * Get point at specified index
	 * 
	 * @param index point index
	 * @return point
	 */
	public Point getPointAt(int index) {
		return getPath().getPointAt(index);
	}
	
	/**
	 * Get first point of this relationship
	 * 
	 * @return point of this relationship
	 */
	public Point getFirstPoint() {
		return getPath().getFirstPoint();
	}

	/**
	 * Get last point of this relationship
	 * 
	 * @return point of this relationship
	 */
	public Point getLastPoint() {
		return getPath().getLastPoint();
	}
	
	 /**
	 * Draw to graphic area.
	 * 
	 * @param g Graphics object
	 */
	@Override
	public void drawImpl(Graphics g) {
		Color oldColor = g.getColor();
		g.setColor(getForegroundColor());
		
		Stroke oldStroke = null;
		// The stroke is changed only on a Graphics2D, and only the stroke actually replaced is
		// restored. The color is always restored so later drawing is unaffected.
		if (g instanceof Graphics2D) {
			oldStroke = ((Graphics2D)g).getStroke();
			Stroke bstroke = new BasicStroke(getLineThickness(),BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER);
			((Graphics2D)g).setStroke(bstroke);
		}
		path_.draw(g, getLineThickness());
		if (oldStroke != null && (g instanceof Graphics2D)) {
			((Graphics2D)g).setStroke(oldStroke);
		}
		
        g.setColor(oldColor);
	}
	
	/**
	 * Draw the highlight border around to graphic area.
	 * 
	 * @param g Graphics object
	 * @param lineWidth border width
	 */
	@Override
	public void drawHighlight(Graphics g, int lineWidth) {
		getPath().drawHighlight(g, lineWidth);
	}
	
	/**
	 * Move the relationship line parallel depending on start point and end point.
	 * @param stpoint start point
	 * @param endpoint end point
	 */
	final public void moveParallel(Point stpoint, Point endpoint) {
		// Works on a clone so the current path stays unchanged until replacePath swaps in the
		// validated copy. This assumes the path has exactly two points, index 0 and index 1.
		// Targets are set on the new path after the swap because the clone may not carry them.
		BinaryPath newpath = getPath().clone(true);
		newpath.movePoint(0, stpoint);
		newpath.movePoint(1, endpoint);
		newpath.validate();
		replacePath(newpath);
		newpath.setTargets(getConnectedElement(true), getConnectedElement(false));
	}

	/**
	 * Move relationship line path
	 * 
	 * @param index point index.
	 * @param location new location
	 */
	final public void movePoint(int index, Point location) {
		// The clone, edit, validate and replace order means listeners notified by replacePath see
		// only a validated path. The index must be a valid point index of the current path.
		BinaryPath path = getPath().clone(true);
		path.movePoint(index, location);
		path.validate();
		replacePath(path);
	}
	
	/**
	 * Insert new point to relationship line path
	 * 
	 * @param index point index to insert
	 * @param location new point location
	 */
	final public void insertPoint(int index, Point location) {
		BinaryPath path = getPath().clone(true);
		path.insertPoint(index, location);
		path.validate();
		replacePath(path);
	}

	/**
	 * Draw outline
	 * 
	 * @param g	Graphics object
	 */
	@Override
	public void drawOutline(Graphics g) {
		getPath().draw(g);
	}

	/**
	 * Adjust this path element shape.
	 */
	public void adjustElement() {
		int pathPointCount = getPath().getPointCount();
		if (pathPointCount < 2) {
			return;
		}
		// Keeps only the first and last points: walking from index count-2 down to 1 removes every
		// bend point, and going downward means each removal leaves the lower indices unchanged.
		// With 5 points it removes indices 3, 2, 1.
		for (int i = pathPointCount - 2; i > 0; i--) {
			getPath().removeSpecifiedPoint(i);
		}
		SymbolElement sourceSymbol = getConnectedElement(true);
		SymbolElement targetSymbol = getConnectedElement(false);
		// Each endpoint is moved onto the border of its symbol, where the line between the two
		// centers crosses it. If either end is unconnected, only the bends are removed and the
		// endpoints stay where they were.
		if (sourceSymbol instanceof SymbolElement
			&& targetSymbol instanceof SymbolElement) {
			Point sourceCenter = sourceSymbol.getCenter();
			Point targetCenter = targetSymbol.getCenter();
			Point sourceSymbolPos = sourceSymbol.getInterSection(sourceCenter, targetCenter);
			Point targetSymbolPos = targetSymbol.getInterSection(targetCenter, sourceCenter);
			movePoint(0, sourceSymbolPos);
			// The last index is re-read after the bends are removed, so here it is always 1.
			movePoint(getPath().getPointCount() - 1, targetSymbolPos);
		}
	}
	/**
	 * Translate the location of this element.
	 * @param xOffset offset in x axis
	 * @param yOffset offset in y axis
	 */
	@Override
	public void translate(int xOffset, int yOffset) {
		BinaryPath path = getPath();
		path.translate(xOffset, yOffset);
	}

	/**
	 * Get connected element of this relationship binary element.
	 * 
	 * @param source if true, get source symbol, otherwise target symbol
	 * @return source symbol or target symbol
	 */
	public SymbolElement getConnectedElement(boolean source) {
		if (source) {
			return sourceElement_;
		}
		return targetElement_;
	}

	/**
	 * Get connected elements
	 * 
	 * @return connected elements array
	 */
	public SymbolElement[] getConnectedElements() {
		return new SymbolElement[] {getConnectedElement(true), getConnectedElement(false) };
	}

	/**
	 * Connect this relationship to the source and destination symbols
	 *
	 * @param source source symbol
	 * @param destination destination symbol
	 */
	public void initConnection(SymbolElement source, SymbolElement destination) {
		// The path targets and the fields are set before this element registers with both symbols.
		// Both symbols must be non-null, or the addRelationship calls throw.
		getPath().setTargets(source, destination);
		sourceElement_ = source;
		targetElement_ = destination;
		// Connect
		source.addRelationship(this);
		destination.addRelationship(this);
	}

	/**
	 * Get path element.
	 * 
	 * @return path element
	 */
	public BinaryPath getPath() {
		return path_;
	}

	/**
	 * Set new path
	 * @param newPath new path
	 */
	public void setPath(BinaryPath newPath) {
		path_ = newPath;
	}

	/**
	 * Update the path when a connected element has been reshaped.
	 * 
	 * @param target shape changed target
	 */
	public void connectedElementReshaped(TreeElement target) {
		Rectangle preR = getBounds();
		
		// Relationship line connection
		BinaryPath path = getPath();
		// The snapshot is taken before the path is updated in place, so the comparison below can
		// tell whether the reshape moved any point. Listeners are notified only when the points
		// actually changed.
		BinaryPath oldPath = path.clone(true);
		path.connectedElementReshaped(target);
		path.validate();
		if (!path.pointsEquals(oldPath)) {
			notifyReshaped();
		}
	}

	/**
	 * Reshape connected element.
	 */
	public void reshapeConnectedElement() {
		getPath().setTargets(sourceElement_, targetElement_);
	}

	protected class RelationshipPathEnd implements PathEnd {
		private Point location;

		RelationshipPathEnd(Point endPoint) {
			this.location = endPoint;
		}

		@Override
		public TreeElement getTarget() {
			return RelationshipElement.this;
		}

		@Override
		public Point getLocation() {
			// Returns a copy so callers cannot change the stored location.
			return new Point(this.location);
		}

		/**
		 * Update location by the opposite location.
		 */
		@Override
		public Point updateLocation(Point oposite) {
			// The location may be outside of the folding line.
			// In this case, the point is moved to the nearest point on the path.
			if (!RelationshipElement.this.getPath().contains(this.location, 1)) {
				this.location = RelationshipElement.this.getPath().getAttachPoint(this.location);
			}
			return getLocation();
		}

		@Override
		public Point changeLocation(Point inside, Point oposite) {
			this.location = new Point(inside);
			return getLocation();
		}

		@Override
		public Object clone() {
			try {
				RelationshipPathEnd newPathEnd = (RelationshipPathEnd) super.clone();
				// super.clone is shallow, so the Point is copied to keep the two path ends from
				// sharing a mutable location.
				newPathEnd.location = new Point(this.location);
				return newPathEnd;
			}
			catch (CloneNotSupportedException e) {
				throw new RuntimeException(e.toString());
			}
		}
	}

	@Override
	protected PathEnd createPathEnd(Point endLocation) {
		return new RelationshipPathEnd(endLocation);
	}
	
	/**
	 * Get list priority
	 * 
	 * @return list priority for drawing
	 */
	@Override
	protected int getListPriority() {
		// A fixed drawing priority shared by all relationship lines.
		return LIST_PRIORITY_RELATIONSHIP;
	}
	
	/**
	 * Notify connected element removed.
	 * 
	 * @param element connected element
	 */
	protected void connectedElementRemoved(TreeElement element) {
		// Because connected symbol removed, this relationship element also necessary to remove
		removeFromView();
	}
	
	/**
	 * Notify removed.
	 */
	@Override
	protected synchronized void removed() {
		// Unregisters from both symbols before the base removal runs. Both ends must be connected
		// here, since every array entry is dereferenced.
		SymbolElement[] elements = getConnectedElements();
		for (int i = 0; i < elements.length; i++) {
			elements[i].removeRelationship(this);
		}
		super.removed();
	}

	/**
	 * Notify reshaped 
	 */
	@Override 
	protected void notifyReshaped() {
		super.notifyReshaped();
	}

	/**
	 * Get two line attach points on the rectangle.
	 * 
	 * @param bounds rectangle (if the attach point is in the rect, both points are set to it.)
	 * @param startLocation the point at the side of rect
	 * @param endLocation the attach point on the path
	 */
	public void calcAttachPoints(Rectangle bounds, Point startLocation, Point endLocation) {
		// The center uses integer division. For example, bounds (10,20,5,7) gives a center of
		// (12,23).
		Point center = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		endLocation.setLocation(getPath().getAttachPoint(center));
		// If the attach point lies inside the rectangle, both output points become the same point.
		// Otherwise the start point is where the line from the center to the attach point leaves
		// the rectangle. Both points are written into the arguments passed in, so neither may be
		// null.
		if (bounds.contains(endLocation.x, endLocation.y)) {
			startLocation.x = endLocation.x;
			startLocation.y = endLocation.y;
		} else {
			Point intersection = GraphicsSupport.getRectInterSection(bounds, center, endLocation);
			startLocation.x = intersection.x;
			startLocation.y = intersection.y;
		}
	}

	/**
	 * Get attatched point
	 * 
	 * @param location point location
	 * @return attached point
	 */
	public Point getAttachPoint(Point location) {
		return getPath().getAttachPoint(location);
	}
	
	/**
	 * Replace specified path segment
	 * 
	 * @param segments array of path segments
	 */
	public void replacePathSegments(Point[] segments) {
		BinaryPath newPath = getPath().clone(true);
		// Unlike replacePath, this sets the path without calling notifyReshaped, so no listener is
		// told about the change.
		newPath.replaceSegments(segments);
		setPath(newPath);
	}


	/**
	 * Replace the path "newPath".
	 * 
	 * @param newPath new path to replace
	 */
	protected void replacePath(BinaryPath newPath) {
		Rectangle beforeBounds = getBounds();
		BinaryPath oldPath = getPath().clone(true);
		setPath(newPath);
		notifyReshaped();
	}

	/**
	 * Replace the path 'newPath' for any operations
	 * @param newPath new path to replace
	 */
	public void replacePathPublic(BinaryPath newPath) {
		replacePath(newPath);
	}

	
	/**
	 * Get path name (Explanation)
	 * 
	 * @return path name
	 */
	@Override
	public String getPathName() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.getPathName());
		SymbolElement[] elements = getConnectedElements();
		sb.append(" [");
		// Both connected elements must be set. Index 0 is the source and index 1 is the target.
		sb.append(elements[0].getElementName());
		sb.append("]-[");
		sb.append(elements[1].getElementName());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Get XML string data of this object.
	 * 
	 * @return XML string data
	 */
	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<relationelement id=\"");
		builder.append(getElementID());
		builder.append("\" sourceid=\"");
		// Both ends must be connected, and the foreground color must be non-null. The background
		// color is optional. When word_ is null, the showword element is written empty.
		builder.append(sourceElement_.getElementID());
		builder.append("\" targetid=\"");
		builder.append(targetElement_.getElementID());
		builder.append("\">");
		builder.append("<fgcolor red=\"");
		builder.append(foregroundColor_.getRed());
		builder.append("\" green=\"");
		builder.append(foregroundColor_.getGreen());
		builder.append("\" blue=\"");
		builder.append(foregroundColor_.getBlue());
		builder.append("\" alpha=\"");
		builder.append(foregroundColor_.getAlpha());
		builder.append("\"/>");
		if (bgColor_ != null) {
			builder.append("<bgcolor red=\"");
			builder.append(bgColor_.getRed());
			builder.append("\" green=\"");
			builder.append(bgColor_.getGreen());
			builder.append("\" blue=\"");
			builder.append(bgColor_.getBlue());
			builder.append("\" alpha=\"");
			builder.append(bgColor_.getAlpha());
			builder.append("\"/>");
		}
		builder.append("<showword>");
		if (word_ != null) {
			builder.append(StringUtility.escapeXMLString(word_));
		}
		builder.append("</showword>");
		builder.append(path_.toXML());
		builder.append("</relationelement>");
		return builder.toString();
	}

	protected SymbolElement sourceElement_ = null;

	protected SymbolElement targetElement_ = null;
	
	protected String word_;

	/** Line path which has bendings. */
	protected BinaryPath path_ = null;
	
}
