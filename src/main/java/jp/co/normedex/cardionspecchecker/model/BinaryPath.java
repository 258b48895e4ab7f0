/*
 * Holds a polyline of mutable points joining two symbols, with each end optionally bound to a
 * PathEnd whose target element decides where the line meets it. Editing methods such as movePoint,
 * insertPoint, replaceFirstSegment and replaceSegments change the point list, then call
 * validateStartPoint and validateEndPoint. Those two drop points lying inside the attached element
 * and re-snap the end point through its PathEnd. setTargets builds the first route, and
 * connectedElementReshaped re-snaps the ends after a symbol changes. Drawing and hit testing share
 * a clip area: the path's bounds minus the symbols stacked over either end's target.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import jp.co.normedex.cardionspecchecker.gui.GraphicsSupport;

public class BinaryPath implements Cloneable
{
	/**
	 * Pixel tolerance used by contains(Point) and by the collinearity test in validate.
	 */
	protected static final int EPS = 4;

	/**
	 * Ordered path vertices: index 0 is the end1_ side and the last index is the end2_ side.
	 * getPoints and translate work on the stored Point objects themselves, not on copies.
	 */
	protected Vector<Point> points_;
	/**
	 * Attachment for the first point; while it is null the start is free and validateStartPoint
	 * leaves it alone.
	 */
	protected PathEnd end1_;
	protected PathEnd end2_;

	public BinaryPath()
	{
		points_ = new Vector<Point>();
		end1_ = null;
		end2_ = null;
	}

	// パスの外接矩形を得る
	public synchronized Rectangle getBounds()
	{
		// Starts from a 1x1 box at the first point and widens it with each further point. A path
		// with no points falls back to the box at the origin. grow(1,1) then adds a one-pixel
		// margin on every side, so a single point (5,5) yields x=4, y=4, width=3, height=3.
		Rectangle bounds = null;

		if ( points_.size() > 0 )
		{
			Enumeration e = points_.elements();

			Point p = (Point)e.nextElement();
			bounds = new Rectangle( p.x, p.y, 1, 1 );

			while ( e.hasMoreElements() )
				bounds.add( (Point)e.nextElement() );
		}
		if ( bounds == null )
			bounds = new Rectangle( 0, 0, 1, 1 );
		bounds.grow( 1, 1 );

		return bounds;
	}

	// 指定された場所にあるか判定する
	public final boolean contains( Point location )
	{
		return contains( location, EPS );
	}

	public synchronized boolean contains( Point location, int eps )
	{
		// A spot covered by a symbol stacked over either end's target is rejected before the
		// segment test, so it never counts as a hit on the line.
		Shape cliparea = calcClipArea( getBounds() );
		if ( ! cliparea.contains( location ) )
			return false;

		if ( onLineImpl( location, eps ) )
			return true;

		return false;
	}

	// 点数を得る
	public synchronized int getPointCount()
	{
		return points_.size();
	}

	// 全ての点の列挙を得る
	public synchronized Enumeration<Point> getPoints()
	{
		// The enumeration reads the live vector, so edits made while a caller walks it show up in
		// what the caller sees.
		return points_.elements();
	}

	// 指定位置の点を得る
	public Point getPointAt( int index )
	{
		// Returns a copy, so moving the result leaves the path unchanged; an index out of range
		// throws from the Vector.
		return new Point( points_.elementAt( index ) );
	}

	// 最初の点を得る
	public Point getFirstPoint()
	{
		return new Point( points_.firstElement() );
	}

	// 最後の点を得る
	public Point getLastPoint()
	{
		return new Point( points_.lastElement() );
	}

	// 指定された点を取り除く
	public void removeSpecifiedPoint( int index )
	{
		try
		{
			// An index out of range is ignored silently. Unlike removeFirst and removeLast, this
			// neither keeps a two-point minimum nor re-snaps the ends.
			points_.removeElementAt( index );
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			// 何もしない
		}
	}

	// 描画する
	public void draw( Graphics g )
	{
		draw( g, 1 );
	}

	//------描画する
	public synchronized void draw( Graphics g, int thickness )
	{
		draw( g, thickness, true );
	}

	public synchronized void draw( Graphics g, int thickness, boolean needclip )
	{
		// Clipping is applied to a copy of the context, so the caller's own clip stays as it was.
		Graphics pathg = g.create();

		if ( needclip )
		{
			Rectangle patharea = getBounds();
			int count = 0;
			int dwidth  = patharea.width;
			int dheight = patharea.height;
			Area drawarea = calcClipArea( patharea );
			// Grows the box around its centre by its original size, up to five times, until the
			// clip area is one connected piece. A 10x10 box at (0,0) becomes (-5,-5,20,20), then
			// (-10,-10,30,30). If the area is still not singular after five tries, the line is
			// drawn without a clip.
			while ( !drawarea.isSingular() )
			{
				patharea.x -= (dwidth / 2);
				patharea.y -= (dheight / 2);
				patharea.width += dwidth;
				patharea.height += dheight;
				drawarea = calcClipArea( patharea );
				if ( ++count >= 5 )
				{
					break;
				}
			}
			if ( drawarea.isSingular() )
			{
				Polygon cliparea = GraphicsSupport.createPolygon( drawarea );
				((Graphics2D)pathg).clip( cliparea );
			}
		}

		int count = points_.size();
		if ( count < 2 )
			return;
		// Interior points are indices 1 to count-2. For a two-point path the loop body never runs
		// and only the first-to-last segment below is drawn.
		int startIndex = 1, endIndex = count - 2;

		Point ps = points_.firstElement();
		Point pe = points_.lastElement();

		// A null stroke draws solid lines; a subclass that returns a BasicStroke gets dashed
		// segments instead.
		BasicStroke stroke = getStroke();

		if ( endIndex - startIndex >= -1 )
		{
			Point	p0,
				p1 = ps;

			for ( int i = startIndex; i <= endIndex; i ++ )
			{
				p0 = p1;
				p1 = points_.elementAt( i );

				if ( stroke == null )
					GraphicsSupport.drawLine( pathg, p0, p1, thickness );
				else
					GraphicsSupport.drawDashedLine( pathg, p0, p1, thickness, stroke );
			}

			if ( stroke == null )
				GraphicsSupport.drawLine( pathg, p1, pe, thickness );
			else
				GraphicsSupport.drawDashedLine( pathg, p1, pe, thickness, stroke );
		}

		pathg.dispose();
	}

	// 強調表示する
	public synchronized void drawHighlight( Graphics g, int thickness )
	{
		int count = points_.size();
		if ( count < 2 )
			return;
		// Same segment walk as draw, but painted straight onto the given context with no clipping.
		int startIndex = 1, endIndex = count - 2;

		Point ps = points_.firstElement();
		Point pe = points_.lastElement();

		if ( endIndex - startIndex >= -1 )
		{
			Point	p0,
				p1 = ps;

			for ( int i = startIndex; i <= endIndex; i ++ )
			{
				p0 = p1;
				p1 = points_.elementAt( i );

				GraphicsSupport.highlightLine( g, p0, p1, thickness );
			}

			GraphicsSupport.highlightLine( g, p1, pe, thickness );
		}
	}

	// シンボル毎のケーブル始点のみ変更する
	public void replaceFirstSegment( Point start, Point to )
	{
		// Index 0 receives to and index 1 receives start, both stored as given rather than copied.
		// An empty or one-point path grows to two points, and then both ends are re-snapped. On a
		// longer path the end side is re-snapped only when count is 2, because only then is index
		// 1 the last point.
		int count = points_.size();

		switch ( count )
		{
		case 0:
			points_.addElement( to );
			points_.addElement( start );
			validateEndPoint();
			validateStartPoint();
			break;
		case 1:
			points_.setElementAt( to, 0 );
			points_.addElement( start );
			validateEndPoint();
			validateStartPoint();
			break;
		default:
			points_.setElementAt( to, 0 );
			points_.setElementAt( start, 1 );
			if ( count == 2 )
				validateEndPoint();
			validateStartPoint();
			break;
		}
	}

	// シンボル毎のケーブル終点のみ変更する
	public void replaceLastSegment( Point start, Point to )
	{
		// Mirror of replaceFirstSegment: start goes to the second-to-last slot and to goes to the
		// last slot. Afterwards the start side is re-snapped only for a two-point path, where
		// index 0 is one of the replaced slots.
		int count = points_.size();

		switch ( count )
		{
		case 0:
			points_.addElement( start );
			points_.addElement( to );
			validateEndPoint();
			validateStartPoint();
			break;
		case 1:
			points_.setElementAt( start, 0 );
			points_.addElement( to );
			validateEndPoint();
			validateStartPoint();
			break;
		default:
			points_.setElementAt( start, count - 2 );
			points_.setElementAt( to, count - 1 );
			validateEndPoint();
			if ( count == 2 )
				validateStartPoint();
			break;
		}
	}

	// 点を追加する
	public void addSegment( boolean reverse )
	{
		// Duplicates the first point (reverse) or the last point, leaving a zero-length segment at
		// that end; on an empty path firstElement or lastElement throws.
		if ( reverse )
		{
			points_.insertElementAt( points_.firstElement(), 0 );
		}
		else
		{
			points_.addElement( points_.lastElement() );
		}
	}

	// 先頭の点を削除する
	public void removeFirst()
	{
		int count = points_.size();

		// This never shortens a path below two points; after the first point is dropped, the new
		// first point is re-snapped to end1_.
		if ( count > 2 )
		{
			points_.removeElementAt( 0 );
			validateStartPoint();
		}
	}

	// 最後の点を削除する
	public void removeLast()
	{
		int count = points_.size();

		if ( count > 2 )
		{
			points_.removeElementAt( count - 1 );
			validateEndPoint();
		}
	}

	// 点を移動する
	public synchronized void movePoint( int index, Point location )
	{
		// Indices at or past the size are ignored, and the stored point is a copy of location.
		if ( points_.size() <= index )
			return;
		points_.setElementAt( new Point( location ), index );

		// Moving either of the last two points can change where the line meets end2_'s target, and
		// moving one of the first two affects end1_. On a three-point path, index 1 triggers both
		// checks.
		if ( index >= points_.size() - 2 )
			validateEndPoint();
		if ( index <= 1 )
			validateStartPoint();
	}

	//------点を更新させる
	public synchronized void setPoint( int index, Point location )
	{
		// Unlike movePoint, location is stored without a copy, and an out-of-range index throws
		// from Vector.set.
		points_.set( index, location );

		if ( index >= points_.size() - 2 )
			validateEndPoint();
		if ( index <= 1 )
			validateStartPoint();
	}

	// 点を挿入する
	public synchronized void insertPoint( int index, Point location )
	{
		// Inserts a copy; an index equal to the size appends.
		points_.insertElementAt( new Point( location ), index );

		if ( index >= points_.size() - 2 )
			validateEndPoint();
		if ( index <= 1 )
			validateStartPoint();
	}

	// 妥当性を確認し、無駄な点を削除する
	public synchronized void validate()
	{
		// Drops each middle point that lies within EPS of the straight line from the last kept
		// point p0 to the next point p2, testing vertically and then horizontally. It also drops
		// points between two identical neighbours, and the first and last points always stay. For
		// p0=(0,0), p1=(5,1), p2=(10,0) the interpolated y is 0 and |0-1|=1<4, so p1 is dropped
		// and p0 stays (0,0) for the next test.
		if ( points_.size() > 2 )
		{
			Enumeration e = points_.elements();

			// A fresh vector is filled while the enumeration still walks the old one, so the list
			// being read never changes under the loop.
			points_ = new Vector<Point>();
			Point p0 = (Point)e.nextElement();
			points_.addElement( p0 );

			Point p1 = (Point)e.nextElement(), p2;
			for ( ; e.hasMoreElements(); p1 = p2 )
			{
				p2 = (Point)e.nextElement();

				if ( p2.x != p0.x )
				{
					// Integer arithmetic throughout: the division truncates toward zero before the
					// EPS comparison.
					int y = p0.y +
						( p2.y - p0.y ) *
						( p1.x - p0.x ) / ( p2.x - p0.x );
					if ( Math.abs( y - p1.y ) < EPS )
						continue;
				}
				if ( p0.y != p2.y )
				{
					int x = p0.x +
						( p0.x - p2.x ) *
						( p1.y - p0.y ) / ( p0.y - p2.y );
					if ( Math.abs( x - p1.x ) < EPS )
						continue;
				}
				if ( p0.x == p2.x && p0.y == p2.y )
					continue;

				points_.addElement( p1 );
				p0 = p1;
			}
			points_.addElement( p1 );
		}
		validateEndPoint();
		validateStartPoint();
	}

	// 確認対象領域を得る
	public synchronized Rectangle getValidateArea()
	{
		// Same box as getBounds, returned in a fresh Rectangle.
		Rectangle result = new Rectangle();
		result.setBounds( getBounds() );
		return result;
	}

	//------複製を作成する
	public BinaryPath clone( boolean clonePathEnd )
	{
		BinaryPath newPath;

		try
		{
			newPath = (BinaryPath)super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			throw new RuntimeException( e.toString() );
		}
		// super.clone copies field references only, so the point list is rebuilt from new Point
		// objects to keep the two paths independent.
		newPath.points_ = new Vector<Point>();
		for ( Enumeration e = points_.elements(); e.hasMoreElements(); )
		{
			Point p = (Point)e.nextElement();
			newPath.points_.addElement( new Point( p ) );
		}

		if ( clonePathEnd )
		{
			if ( end1_ != null )
				newPath.end1_ = (PathEnd)end1_.clone();
			else
				newPath.end1_ = null;
			if ( end2_ != null )
				newPath.end2_ = (PathEnd)end2_.clone();
			else
				newPath.end2_ = null;
		}
		else
		{
			// Without clonePathEnd the copy is attached to no symbol, so later edits do not
			// re-snap its ends.
			newPath.end1_ = null;
			newPath.end2_ = null;
		}

		return newPath;
	}

	// パスを移動させる
	public void translate( int x, int y )
	{
		// Shifts every stored point in place; the ends are not re-snapped here.
		Enumeration e = points_.elements();
		while ( e.hasMoreElements() )
		{
			Point p = (Point)e.nextElement();
			p.translate( x, y );
		}
	}

	// 指定された場所が線上にあるか
	public boolean onLine( Point location, int eps )
	{
		return onLineImpl( location, eps );
	}

	protected synchronized void setTargets( SymbolElement element1, SymbolElement element2 )
	{
		// Does nothing if either element is missing; otherwise the old points are discarded before
		// the new route is built.
		if ( element1 == null || element2 == null )
			return;

		Point	element1Pos = null,
			element2Pos = null;

		points_.clear();

		// シンボルの中心位置を得る
		Point center1 = element1.getCenter();
		Point center2 = element2.getCenter();

		Rectangle size1 = element1.getBounds();
		Rectangle size2 = element2.getBounds();

		// 2シンボルが横に並んでいる場合、高さを調整する
		if ( size1.y == size2.y )
		{
			// When both tops are equal, the taller symbol's centre y is moved to the shorter
			// symbol's centre y, so the line runs at the shorter symbol's middle height.
			if ( size1.height > size2.height )
				center1.y = center2.y;
			else if ( size1.height < size2.height )
				center2.y = center1.y;
		}

		// Centres that differ on both axes give an L-shaped route through one corner, whose x is
		// the larger centre x and whose y is the smaller centre y. For example, centres (0,0) and
		// (10,20) bend at (10,0); otherwise a straight two-point line is used.
		if ( center1.x != center2.x && center1.y != center2.y )
		{
			Point midpos = new Point( center1.x, center2.y );
			if ( center1.x < center2.x )
				midpos.x = center2.x;
			if ( center1.y < center2.y )
				midpos.y = center1.y;

			element1Pos = element1.getInterSection( center1, midpos );
			element2Pos = element2.getInterSection( center2, midpos );

			points_.addElement( element1Pos );
			points_.addElement( midpos );
			points_.addElement( element2Pos );
		}
		else
		{
			element1Pos = element1.getInterSection( center1, center2 );
			element2Pos = element2.getInterSection( center2, center1 );

			points_.addElement( element1Pos );
			points_.addElement( element2Pos );
		}

		// Each PathEnd is created at the point where the line meets its element, and validate then
		// cleans the route with both ends attached.
		end1_ = element1.createPathEnd( element1Pos );
		end2_ = element2.createPathEnd( element2Pos );

		validate();
	}

	// つながっているシンボルが変形されたけど？
	protected synchronized void connectedElementReshaped( TreeElement target )
	{
		// Requires both ends to be set and at least two points. The first point is recomputed from
		// its neighbour. On a two-point path that neighbour is the other end, so it is re-snapped
		// too, from the new first point.
		if ( target == end1_.getTarget() )
		{
			Point p1 = end1_.updateLocation( points_.elementAt( 1 ) );
			movePoint( 0, p1 );
			if ( points_.size() == 2 )
				movePoint( 1, end2_.updateLocation( p1 ) );
		}
		if ( target == end2_.getTarget() )
		{
			Point p2 = end2_.updateLocation( points_.elementAt( points_.size() - 2 ) );
			movePoint( points_.size() - 1, p2 );
			if ( points_.size() == 2 )
				movePoint( 0, end1_.updateLocation( p2 ) );
		}
	}

	protected BasicStroke getStroke()
	{
		return null;
	}

	// ケーブルの経路を更新する
	public synchronized void replaceSegments( Point[] newpoints )
	{
		// 始点・終点は移動しない
		if ( end1_ != null )
			newpoints[ 0 ] = end1_.changeLocation( newpoints[ 0 ], newpoints[ 1 ] );
		// The caller's array is changed in place: its first and last entries become locations on
		// the attached symbols, computed from their neighbours, so the array needs at least two
		// entries.
		int length = newpoints.length;
		if ( end2_ != null )
			newpoints[ length - 1 ] = end2_.changeLocation( newpoints[ length - 1 ], newpoints[ length - 2 ] );

		// The points are copied into the path, and validate then removes the redundant ones.
		points_.removeAllElements();
		for ( int i = 0; i < length; i++ )
		{
			points_.addElement( new Point( newpoints[ i ] ) );
		}
		validate();
	}

	// 指定された場所に最も近いケーブルの配置先を探す
	protected Point getAttachPoint( Point from )
	{
		// Picks the midpoint of the segment nearest to from, using squared distance and integer
		// halving; segment (0,0)-(10,5) has midpoint (5,2). A one-point path returns (0,0), and an
		// empty one throws from nextElement.
		Point result = new Point();
		int minDist = Integer.MAX_VALUE;

		Enumeration e = points_.elements();
		Point p0 = (Point)e.nextElement();
		while ( e.hasMoreElements() )
		{
			Point p1 = (Point)e.nextElement();
			int	midx = ( p1.x + p0.x ) / 2,
				midy = ( p1.y + p0.y ) / 2;
			int dist = (midx - from.x) * (midx - from.x) + (midy - from.y) * (midy - from.y);
			if ( dist < minDist )
			{
				minDist = dist;
				result.x = midx;
				result.y = midy;
			}
			p0 = p1;
		}

		return result;
	}

	// 始点が更新されたけど？
	protected void validateStartPoint()
	{
		// Acts only for an attached start on a path of more than two points. While the second
		// point lies inside the target's main part, points are removed from the front. With four
		// or more points the first point is dropped and the old second becomes the candidate
		// start. With exactly three, the middle point is dropped instead, so at least two points
		// remain. The start is then placed with changeLocation, or, if nothing was inside, with
		// updateLocation toward the second point.
		PathEnd containCheckEnd = end1_;
		int count = points_.size();
		if ( containCheckEnd != null && count > 2 )
		{
			TreeElement target = containCheckEnd.getTarget();
			Point	p0 = points_.elementAt( 0 ),
				p1 = points_.elementAt( 1 );
			if ( target.isMainpartContains( p1 ) )
			{
				do
				{
					if ( count == 3 )
						points_.removeElementAt( 1 );
					else
					{
						points_.removeElementAt( 0 );
						p0 = p1;
					}
					--count;
					p1 = points_.elementAt( 1 );
				}
				while ( target.isMainpartContains( p1 ) && count > 2 );
				p0 = end1_.changeLocation( p0, p1 );
			}
			else
			{
				p0 = end1_.updateLocation( p1 );
			}
			points_.setElementAt( p0, 0 );
		}
	}

	// 終点が更新されたけど？
	protected void validateEndPoint()
	{
		// Mirror of validateStartPoint, working from the tail with end2_ and the second-to-last
		// point.
		int count = points_.size();
		PathEnd containCheckEnd = end2_;
		if ( containCheckEnd != null && count > 2 )
		{
			TreeElement target = containCheckEnd.getTarget();
			Point	p0 = points_.elementAt( count - 1 ),
				p1 = points_.elementAt( count - 2 );
			if ( target.isMainpartContains( p1 ) )
			{
				do
				{
					if ( count == 3 )
						points_.removeElementAt( count - 2 );
					else
					{
						points_.removeElementAt( count - 1 );
						p0 = p1;
					}
					--count;
					p1 = points_.elementAt( count - 2 );
				}
				while ( target.isMainpartContains( p1 ) && count > 2 );
				p0 = end2_.changeLocation( p0, p1 );
				points_.setElementAt( p0, count - 1 );
			}
			else
			{
				p0 = end2_.updateLocation( p1 );
			}
			points_.setElementAt( p0, count - 1 );
		}
	}

	// 指定された場所が線上にあるかどうか
	private boolean onLineImpl( Point location, int eps )
	{
		// Tests each consecutive pair as a segment with GraphicsSupport.onLine and stops at the
		// first hit; a single point forms no segment, so the result is false.
		if ( points_.size() > 0 )
		{
			Enumeration e = points_.elements();
			for (
					Point
						p0 = (Point)e.nextElement(), p1;
					e.hasMoreElements();
					p0  = p1
			)
			{
				p1 = (Point)e.nextElement();
				if ( GraphicsSupport.onLine( p0, p1, location, eps ) )
					return true;
			}
		}

		return false;
	}

	public String toString()
	{
		return getClass().getName() + points_.toString();
	}

	// 点の比較を行う
	public synchronized boolean pointsEquals( BinaryPath other )
	{
		// Compares coordinates in order, so the same points in reverse order count as different;
		// the PathEnds are not compared.
		if ( getPointCount() != other.getPointCount() )
			return false;

		Enumeration	e1 = getPoints(),
				e2 = other.getPoints();
		for ( ; e1.hasMoreElements(); )
		{
			Point	p1 = (Point)e1.nextElement(),
				p2 = (Point)e2.nextElement();
			if ( ! p1.equals( p2 ) )
				return false;
		}

		return true;
	}

	// 線の描画領域をクリッピングするクリップ領域を算出
	public Area calcClipArea( Rectangle bounds )
	{
		// Starts from the whole box and, for each attached end, removes the outlines of the
		// symbols lying over that end's target.
		Area drawarea = new Area( bounds );

		if ( end1_ != null )
		{
			calcClipArea( drawarea, end1_.getTarget() );
		}
		if ( end2_ != null )
		{
			calcClipArea( drawarea, end2_.getTarget() );
		}

		return drawarea;
	}

	// クリップ領域の計算で、自分より前側にあるシンボルの領域は非描画領域とする
	protected void calcClipArea( Area drawarea, TreeElement target )
	{
		// A target with no container or no content removes nothing from the area.
		if ( target == null ||
			 target.getContainer() == null ||
			 target.getContainer().getContent() == null
		)
		{
			return;
		}

		Rectangle targetarea = target.getBounds();
		// Only SymbolElements that come after the target in the container's content are
		// subtracted, and only those whose bounds overlap the target's bounds by a positive area.
		boolean chkstart = false;

		Iterator<TreeElement> biter = target.getContainer().getContent().iterator();
		while ( biter.hasNext() )
		{
			TreeElement nowbrotherelem = biter.next();
			if ( ! ( nowbrotherelem instanceof SymbolElement ) )
				continue;
			if ( nowbrotherelem == target )
			{
				chkstart = true;
				continue;
			}
			if ( ! chkstart )
				continue;
			Rectangle barea = nowbrotherelem.getBounds();
			Rectangle interarea = barea.intersection( targetarea );
			if ( interarea.width > 0 && interarea.height > 0 )
			{
				drawarea.subtract( new Area( ((SymbolElement)nowbrotherelem).getOutlineShape( 0 ) ) );
			}
		}
	}

	// XMLデータとしての文字列表現を得る
	public String toXML()
	{
		// Writes the first point as startposition, the interior points as position and the last
		// point as endposition. A one-point path writes the same point as both start and end, and
		// an empty path throws from getFirstPoint.
		StringBuilder builder = new StringBuilder();

		builder.append( "<path>" );

		Point nowpnt = getFirstPoint();
		builder.append( "<startposition x=\"" );
		builder.append( nowpnt.x );
		builder.append( "\" y=\"" );
		builder.append( nowpnt.y );
		builder.append( "\"/>" );

		if ( 0 <getPointCount() )
		{
			int lastpos = getPointCount() - 1;

			// 最初と最後以外の座標を出力
			for ( int i = 1; i < lastpos; i++ )
			{
				nowpnt = getPointAt( i );

				builder.append( "<position x=\"" );
				builder.append( nowpnt.x );
				builder.append( "\" y=\"" );
				builder.append( nowpnt.y );
				builder.append( "\"/>" );
			}
		}

		nowpnt = getLastPoint();
		builder.append( "<endposition x=\"" );
		builder.append( nowpnt.x );
		builder.append( "\" y=\"" );
		builder.append( nowpnt.y );
		builder.append( "\"/>" );

		builder.append( "</path>" );

		return builder.toString();
	}
}
