/*
 * Models one word as a rectangular node in a tree view. It holds the shown word, a type code, a
 * parts id and a list of KNPParts, and draws itself as a filled, outlined box. The word is wrapped
 * to the inner width, and the last visible line ends in "..." when lines are dropped. Below the
 * box it draws option lines that updateOptionWord builds from the parse data; a line that ends in
 * a known part kind name gets a coloured marker. Location and size live in location_ and size_,
 * which several accessors read under the instance lock. SymbolPathEnd keeps link end points as
 * offsets from location_, so they follow the box when it moves, and toXML writes the element's
 * state out.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.gui.GraphicsSupport;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * A tree node drawn as a word box, with option lines below it and path ends that stay on its
 * border.
 */
public class SymbolElement extends TreeElement {
    /** margin between box and letters. */
    public static final int MARGIN = 2;
    
    /** unknown */
    public static final int UNKNOWN_TYPE = -1;
    /** 動詞 */
    public static final int VERB_TYPE = 1;
    /** ガ格 */
    public static final int GAKAKU_TYPE = 2;
    /** ヲ格 */
    public static final int WOKAKU_TYPE = 3;
    /** ニ格 */
    public static final int NIKAKU_TYPE = 4;
    
    /** word option height. */
    public static final int OPTION_LINE_HEIGHT = 14;
    
    /** part marker size */
    public static final int MARKER_WIDTH = 8;
    /**
     * Marker squares are 8 by 8 pixels; the option text after a marker is shifted 10 pixels, which
     * leaves a 2-pixel gap.
     */
    public static final int MARKER_HEIGHT = 8;
    
    /** 省略表記用文字列 */
    private static final String ABBREVIATED_SIGN = "...";
    
    /** 外部文書とのリンク情報 */
    private int partsId_;
    
    /**
     * SymbolElement's location
     */
    private Point location_ = new Point();

    /**
     * SymbolElement's size
     */
    private Dimension size_;

    /** 表示される文字列 */
    protected String word_;
    /** element type. */
    public int type_;
    
    /** 解析結果(KNPParts分) */
    ArrayList<KNPParts> parseData_;

    /** 付与情報を表示する文字列 */
    ArrayList<String> optionWords_;
    
    /**
     * size_ is left unset here, so a size must be given through setSize or setBounds before any
     * call that reads the size or bounds.
     */
    public SymbolElement(){
        bgColor_ = Color.white;
        word_ = "";
        type_ = UNKNOWN_TYPE;

        partsId_ = -1;
        
        parseData_ = new ArrayList<KNPParts>();
        optionWords_ = new ArrayList<String>();
    }

    public void setDataType(int type) {
        type_ = type;
    }
    
    public int getDataType(){ return type_; }

    public void setWord(String word){ word_ = word; }
    public String getWord(){ return word_; }
    
    public void setPartsId(int id){ partsId_ = id; }
    public int getPartsId(){ return partsId_; }
    
    /**
     * Replaces any earlier parse data with this single entry, whereas addParseData appends to the
     * list.
     */
    public void setParseData(KNPParts parseData){
        parseData_.clear();
        parseData_.add(parseData);
    }
    
    public void addParseData(KNPParts parseData){
        parseData_.add(parseData);
    }
    
    /**
     * Returns the first entry only; on an empty list ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public KNPParts getParseDatak(){ return parseData_.get(0); }
    public ArrayList<KNPParts> getParseDataks(){ return parseData_; }
    
    public String getElementName(){ return word_; }
    
    public String getElementKeyName(){
        return "symbolElement";
    }
    
    /**
     * Uses the container's bounds when the element has a container, and its own bounds otherwise.
     */
    public Dimension getMaximumSize(){
        Rectangle bounds;
        if ( getContainer() == null ) {
            bounds = getBounds();
        }
        else {
            bounds = getContainer().getBounds();
        }
        return new Dimension(bounds.width, bounds.height);
    }
    
    public Dimension getMinimumSize() {
        return getSize();
    }
    
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
    
    final public boolean contains(Point location){
        return contains(location, 0);
    }
    
    /**
     * Grows the bounds by eps on every side before testing. For example, bounds (10,10,20,20) with
     * eps 2 become (8,8,24,24), so the point (9,9) counts as inside.
     */
    public boolean contains(Point location, int eps){
        Rectangle bounds = getBounds();
        bounds.grow(eps, eps);
        return 	bounds.contains(location);
    }
    
    public synchronized void setLocation(Point position){
        location_ = new Point(position);
    }
    
    public synchronized Point getLocation(){
        return new Point(location_);
    }
    
    public int getWidth(){
        return size_.width;
    }

    public int getHeight(){
        return size_.height;
    }
    
    public synchronized Dimension getSize(){
        return new Dimension(size_);
    }
    
    public synchronized Rectangle getBounds() {
        return new Rectangle(location_, size_);
    }
    
    /**
     * Adds OPTION_LINE_HEIGHT for each option word, the same step drawSymbol uses between option
     * lines. For example, a height of 30 with two option words gives 58.
     */
    public synchronized Rectangle getBoundsWithOptions() {
        Rectangle result = getBounds();
        Resource.getInstance().getFont("symbolElementOption");
        int lineheight = OPTION_LINE_HEIGHT;
        result.height += lineheight * optionWords_.size();
        return result;
    }
    
    /**
     * Integer division rounds the half sizes down, so a 21 by 11 box at (0,0) has its centre at
     * (10,5).
     */
    public synchronized Point getCenter(){
        Point center = new Point(location_.x + size_.width/2, location_.y + size_.height/2);
        return center;
    }
    
    public Point getInterSection(Point inside, Point outside){
        return GraphicsSupport.getRectInterSection(getBounds(), inside, outside);
    }
    
    public Point getInterSection(Point inside, Point outside, SymbolElement src, SymbolElement target){
        return GraphicsSupport.getRectInterSection(getBounds(), inside, outside);
    }

    /**
     * Draws at the origin of g, so callers such as drawImpl and drawHighlight translate g to
     * location_ first and undo it afterwards.
     */
    protected synchronized void drawSymbol(Graphics g){
        g = beforeDraw(g, getLineThickness());
        g.setColor(getBackgroundColor());
        getLocation();
        getBackgroundColor();
        Dimension size = getSize();
        g.fillRect(0, 0, size.width, size.height);
        g.setColor(getForegroundColor());
        g.drawRect(0, 0, size.width, size.height);
        
        // The word is drawn on a child Graphics clipped 1 pixel (MARGIN/2) inside the box, so long
        // text cannot paint over the border. Disposing the child leaves the clip and font of g
        // unchanged.
        Graphics cg = g.create();
        cg.setColor(Color.black);
        cg.clipRect(SymbolElement.MARGIN/2, SymbolElement.MARGIN/2, 
        		size.width - SymbolElement.MARGIN, size.height - SymbolElement.MARGIN);
        cg.setFont(getFont());
        drawWord(word_, cg);
        cg.dispose();
        
        // Option lines start 1 pixel from the left and MARGIN pixels below the box bottom, then
        // step down by OPTION_LINE_HEIGHT each.
        int ox = 1;
        int oy = size.height + SymbolElement.MARGIN;
        cg = g.create();
        cg.setColor(Color.black);
        HashMap<String, Color> markerInfo = DocCheckerServerManager.getPartShowColor();
        ArrayList<String> partKindNames = DocCheckerServerManager.getPartKindNames();
        cg.setFont(Resource.getInstance().getFont("symbolElementOption"));
        Iterator<String> oiter = optionWords_.iterator();
        // For each option word, the part kind names are tried in list order. Only the first name
        // the word ends with draws a marker in that name's colour, and it shifts the text right by
        // 10 pixels.
        while ( oiter.hasNext() ){
        	int nowx = ox;
        	String nowword = oiter.next();
        	Iterator<String> keyiter = partKindNames.iterator();
        	while ( keyiter.hasNext() ){
        		String nowkey = keyiter.next();
        		if ( nowword.endsWith(nowkey) ){
        			showPartMarker(cg, ox, oy, markerInfo.get(nowkey));
        			nowx += 10;
        			break;
        		}
        	}
        	GraphicsSupport.drawStrings(cg, nowword, nowx, oy, false);
        	oy += OPTION_LINE_HEIGHT;
        }
        cg.dispose();
        g = afterDraw(g);
    }
    
    /**
     * With a null colour the current colour of g is kept. The previous colour is restored
     * afterwards, so later text is not tinted.
     */
    private void showPartMarker(Graphics g, int ox, int oy, Color color){
    	Color oldcolor = g.getColor();
    	if ( color != null ){
    		g.setColor(color);
    	}
    	g.fillRect(ox, oy + 3, MARKER_WIDTH, MARKER_HEIGHT);
    	g.setColor(oldcolor);
    }

    /**
     * Tells whether the wrapped word fits the inner area, using the same line height and line
     * limit as drawWord. Too many lines gives false; exactly the limit gives false only when the
     * last line is wider than the inner width.
     */
    public boolean hasNeedSize(Graphics g){
        Dimension size = getSize();
        size.width -= MARGIN * 2;
        size.height -= MARGIN * 2;
            
        FontMetrics metrics = g.getFontMetrics();
        // Line height is the height of the string bounds of a fixed sample, rounded to nearest by
        // adding 0.5 before the cast; for example 15.6 becomes 16.
        int lineHeight = (int)(metrics.getStringBounds("lgあ", g).getHeight() + 0.5);
        int maxNumberOfLines = size.height / lineHeight;
        // A box shorter than one line still allows one line. For example, an inner height of 36
        // with a line height of 16 gives 2 lines, while 10 would give 0 and is raised to 1.
        if ( maxNumberOfLines == 0 ){
            maxNumberOfLines = 1;
        }
        ArrayList<String> lines = divideStringToLines(word_, g);
        if ( lines.size() > maxNumberOfLines ){
            return false;
        }
        else if ( lines.size() == maxNumberOfLines ){
            String lstring = lines.get(lines.size() - 1);
            int needwidth = metrics.stringWidth(lstring);
            if ( size.width < needwidth ){
                return false;
            }
        }

        return true;
    }
    
    /**
     * Draws at most as many wrapped lines as the inner height allows. Only when lines were dropped
     * does the last drawn line get the abbreviation sign. For example, 3 wrapped lines with room
     * for 2 draws 2, and the second ends in "...".
     */
    private void drawWord(String word, Graphics g){
        Point location = getTextOffset();
        Dimension size = getSize();
        size.width -= MARGIN * 2;
        size.height -= MARGIN * 2;
            
        FontMetrics metrics = g.getFontMetrics();
        int lineHeight = (int)(metrics.getStringBounds("lgあ", g).getHeight() + 0.5);
        int maxNumberOfLines = size.height / lineHeight;
        if ( maxNumberOfLines == 0 ){
            maxNumberOfLines = 1;
        }
        ArrayList<String> lines = divideStringToLines(word, g);
        int maxLines = Math.min(lines.size(), maxNumberOfLines);
        int y;
        int i = 0;
        // Drawing starts at the text offset and each line moves down by lineHeight; i counts the
        // lines actually drawn.
        for ( y = location.y; i < maxLines; y += lineHeight ){
            String lstring = lines.get(i);
            if ( i + 1 == maxLines && maxNumberOfLines < lines.size() ){
                lstring += ABBREVIATED_SIGN;
                while ( size.width < metrics.stringWidth(lstring) && ABBREVIATED_SIGN.length() < lstring.length() ) {
                    // Each pass drops the last four characters: the three of the marker just added
                    // and one of the text, then adds the marker again. This repeats until the line
                    // fits in the inner width, or only the marker is left.
                    lstring = lstring.substring(0, lstring.length() - 4) + ABBREVIATED_SIGN;
                }
            }
            GraphicsSupport.drawStrings(g, lstring, location.x, y, false);
            i++;
        }
    }
    
    /**
     * ノードの表示文字列をノードサイズに合うように分割してArrayListにした結果を返す
     * @param word 表示文字列
     * @param g Graphics
     * @return 分割後のリスト
     */
    public ArrayList<String> divideStringToLines(String word, Graphics g){
        FontMetrics metrics = g.getFontMetrics();
        Dimension maxSize = getSize();
        // The usable width leaves MARGIN on both sides, so a 40-pixel box wraps at 36 pixels.
        int maxWidth = maxSize.width - MARGIN * 2;

        ArrayList<String> lines = new ArrayList<String>();
        String leftText = new String(word);
        String line;
        // Each pass removes one line's worth of text from leftText, so the loop ends once all of
        // it is consumed.
        while ( leftText.length() != 0 ){
            line = null;
            int indexOfLn = leftText.indexOf('\n');
            boolean cutByLnFlag = false;
            if ( indexOfLn == -1 ){}
            else if ( indexOfLn == 0 ){
                line = "";
                lines.add(line);
                leftText = leftText.substring(indexOfLn + 1);
                cutByLnFlag = true;
            }
            else {
                String cutByLn = leftText.substring(0,indexOfLn);
                int cutByLnWidth = metrics.stringWidth (cutByLn);
                // The test is strict, so a segment exactly maxWidth wide is handled by the
                // per-character cut below rather than taken whole.
                if ( cutByLnWidth < maxWidth ){
                    line = cutByLn;
                    line = leftText.substring(0,indexOfLn);
                    lines.add(line);
                    leftText = leftText.substring(indexOfLn + 1);
                    cutByLnFlag = true;
                }
            }
            // Two cases take this path. One is no newline in the rest of the text. The other is a
            // first line that is at least maxWidth wide. Here the text is cut one character at a
            // time until it fits. If not even one character fits, the first character is taken
            // alone.
            if ( !cutByLnFlag ){
                // Example: with maxWidth 36 and "abcdef" at 8 pixels per character, "abcdef" (48)
                // and "abcde" (40) are too wide, so "abcd" (32) becomes the line and "ef" stays in
                // leftText.
                int indexOfWidth = leftText.length();
                String cutByWidth = leftText;
                // indexOfWidth does not fall below 1, so at least one character is taken and the
                // outer loop always advances.
                for ( ;maxWidth < metrics.stringWidth(cutByWidth) && 1 < indexOfWidth; indexOfWidth--,
                        cutByWidth = cutByWidth.substring(0,indexOfWidth)){}
                line = cutByWidth;
                lines.add(line);
                leftText = leftText.substring(indexOfWidth);
            }
        }
        return lines;
    }
    
    /**
     * 文字表示の左上を決めるoffsetを返す
     * @return offset
     */
    protected Point getTextOffset(){
        // Subclasses can override this to move where the word starts inside the box.
        return new Point(MARGIN, MARGIN);
    }
    
    /**
     * Swaps in a light grey background just for this drawing and restores the old one afterwards,
     * so the stored colour is unchanged once it returns.
     */
    public void drawHighlight(Graphics g, int thickness){
        g.translate(location_.x, location_.y);
        Color oldbg = getBackgroundColor();
        setBackgroundColor(new Color(212, 212, 212));
        drawSymbol(g);
        setBackgroundColor(oldbg);
        g.translate(-location_.x, -location_.y);
    }
    
    /**
     * The width and height are reduced by 1 so the outline covers exactly width by height pixels.
     */
    synchronized public void drawOutline(Graphics g){
        g.drawRect( location_.x, location_.y,
                size_.width - 1, size_.height - 1 );
    }
    
    /**
     * Goes through setBounds, so the element is repainted and must have a container.
     */
    final public void setSize(Rectangle newBounds) {
        setBounds(newBounds);
    }
    
    /**
     * Moves the element without taking the lock and without repainting.
     */
    public void translate(int x, int y){
        location_.x += x;
        location_.y += y;
    }
    
        public void setSize(Dimension newSize){
        size_ = new Dimension(newSize);
    }

    /**
     * Sets size and location only; setBounds wraps this with a repaint.
     */
    synchronized public void setBoundsImpl(Rectangle newBounds) {
        size_ = newBounds.getSize();
        location_ = newBounds.getLocation();
    }
    
    /**
     * The old validate area is read before the bounds change and joined with the new one, so both
     * the old and the new position are repainted. getContainer must not be null here.
     */
    synchronized public void setBounds(Rectangle newBounds) {
        Rectangle validateBounds = getValidateArea();
        setBoundsImpl(newBounds);
        validateBounds.add(getValidateArea());
        getContainer().repaint(validateBounds);
    }
    
    final synchronized protected void drawImpl(Graphics g) {
        g.translate(location_.x, location_.y);
        drawSymbol(g);
        g.translate(- location_.x, - location_.y);
    }

    /**
     * PathEndの生成
     */
    protected PathEnd createPathEnd(Point endPoint){
        return new SymbolPathEnd(endPoint);
    }
    
    protected int getListPriority(){
        return LIST_PRIORITY_SYMBOL;
    }
    
    /**
     * The location and size get fresh objects, so moving or resizing the clone leaves the original
     * unchanged. The background colour is rebuilt from its components, keeping null as null.
     */
    public TreeElement clone(){
        try {
            SymbolElement clone = (SymbolElement)super.clone();
            clone.location_ = new Point(location_);
            clone.size_ = new Dimension(size_);
            if ( bgColor_ == null ){
                clone.bgColor_ = null;
            }
            else {
                clone.bgColor_ = new Color( bgColor_.getRed(), bgColor_.getGreen(),
                        bgColor_.getBlue(), bgColor_.getAlpha() );
            }
            return clone;
        }
        catch( CloneNotSupportedException e ) {
            return new SymbolElement();
        }
    }
    
    /**
     * Repaints the current bounds and then validates the container; a container is required.
     */
    protected void update(){
        getContainer().repaint(getBounds());
        getContainer().validate();
    }

    /**
     * A link end held as an offset from the owning element's location, so the point moves with the
     * box. Reads and writes of that location are done under the owner's lock.
     */
    protected class SymbolPathEnd implements PathEnd {
        /** SymbolElementの位置からのオフセット */
        private Point offset_;
        /**
         * @param useOffsetWhenUpdate オブジェクトが移動したときにoffsetを使って位置を決めるならtrue
         */
        protected boolean useOffsetWhenUpdate_;
        public Point getOffset(){return new Point(offset_);}
        public void setOffset(Point offset){ offset_ = offset; }
        public SymbolPathEnd(Point endPoint){
            this( endPoint, true );
        }

        public SymbolPathEnd(Point endPoint, boolean useOffsetWhenUpdate){
            synchronized( SymbolElement.this ) {
                // The offset is taken against the location at construction time; later moves of
                // the box carry the end point with it.
                offset_ = new Point( endPoint.x - location_.x, endPoint.y - location_.y );
                useOffsetWhenUpdate_ = useOffsetWhenUpdate;
            }
        }

        public TreeElement getTarget(){
            return SymbolElement.this;
        }
        /**
         * Brings an end point that falls outside the box back onto its nearest edge and saves that
         * corrected offset. For example, a box at (10,10) of size 20 by 10 with offset (25,-3)
         * gives (35,7). x becomes 29 with offset 19, and y becomes 10 with offset 0.
         */
        public Point getLocation(){
            synchronized( SymbolElement.this ) {
                Point endPoint = new Point( location_.x + offset_.x, location_.y + offset_.y);
                if ( !SymbolElement.this.contains(endPoint) ) {
                    if ( endPoint.x < location_.x ) {
                        endPoint.x = location_.x;
                        offset_.x = 0;
                    }
                    else if ( endPoint.x > location_.x + size_.width - 1 ) {
                        endPoint.x = location_.x + size_.width - 1;
                        offset_.x = size_.width - 1;
                    }

                    if ( endPoint.y < location_.y ) {
                        endPoint.y = location_.y;
                        offset_.y = 0;
                    }
                    else if ( endPoint.y > location_.y + size_.height - 1) {
                        endPoint.y = location_.y + size_.height - 1;
                        offset_.y = size_.height - 1;
                    }
                }

                return new Point(endPoint);
            }
        }
        /**
         *
         * @param oposite もう片方の端点
         * @return 更新後の端点
         */
        public Point updateLocation( Point oposite ){
            // In offset mode the search starts from the stored end point; otherwise it starts from
            // the box centre.
            if ( useOffsetWhenUpdate_ ) {
                return changeLocation(getLocation(), oposite);
            }
            else {
                return changeLocation(getCenter(), oposite);
            }
        }

        /**
         * Finds where the segment from inside toward the opposite point meets the box bounds and
         * stores that as the new offset. If no intersection is found, the offset is kept and a
         * copy of the location is returned.
         */
        public Point changeLocation(Point inside, Point oposite) {
            synchronized( SymbolElement.this ) {
                Point endPoint = SymbolElement.this.getInterSection(inside, oposite);
                if ( endPoint == null ) {
                    return new Point( location_ );
                }
                else {
                    offset_.x = endPoint.x - location_.x;
                    offset_.y = endPoint.y - location_.y;
                    return endPoint;
                }
            }
        }

        /**
         * The offset gets its own Point, so a cloned end and the original do not move each other.
         */
        public Object clone(){
            try {
                SymbolPathEnd newPathEnd = (SymbolPathEnd)super.clone();
                newPathEnd.offset_ = new Point(offset_);
                return newPathEnd;
            }
            catch( CloneNotSupportedException e ) {
                throw new RuntimeException( e.toString() );
            }
        }

    }

    /**
     * This overloads equals rather than overriding equals(Object). It returns true when the two
     * classes match and false when they differ.
     */
    public boolean equals(SymbolElement target){
    	String cname = getClass().getName();
    	String tname = target.getClass().getName();
    	if ( !cname.equals(tname) ){
    		return false;
    	}
    	return true;
    }
    
    public boolean copy(SymbolElement original){
    	String cname = getClass().getName();
    	String oname = original.getClass().getName();
    	if ( cname.equals(oname) ){
    		return true;
    	}
    	return false;
    }

    /**
     * アウトライン用Shapeを返す
     */
    public Shape getOutlineShape(int gap){
        return getOutlinePolygon(gap);
    }

    /**
     * The polygon runs top-left, bottom-left, bottom-right, top-right, with gap added only to the
     * right and bottom. For example, bounds (0,0,10,5) with gap 2 give (0,0), (0,7), (12,7),
     * (12,0).
     */
    public Polygon getOutlinePolygon(int gap){
    	Polygon result = new Polygon();
    	Rectangle bounds = getBounds();
        result.addPoint(bounds.x, bounds.y);
        result.addPoint(bounds.x, bounds.y + bounds.height + gap);
        result.addPoint(bounds.x + bounds.width + gap, bounds.y + bounds.height + gap);
        result.addPoint(bounds.x + bounds.width + gap, bounds.y);
        return result;
    }
    
    /**
     * Rebuilds optionWords_ from all parse data. It requires the container to be a TreeModel, and
     * each KNPParts must have at least one word part, with word, type and detail-type lists of
     * equal length. Consecutive parts of the same type are merged into one group, and only groups
     * whose type is in the container's option items become entries.
     */
    public void updateOptionWord(FontMetrics fm){
    	String prevword = "";
    	String prevtype = "";
    	String prevdtype = "";
    	optionWords_.clear();
    	int basewidth = getSize().width;
    	Iterator<KNPParts> piter = parseData_.iterator();
    	ArrayList<String> showParts = ((TreeModel)getContainer()).getOptionItems();
    	while ( piter.hasNext() ){
    		KNPParts nowparsedata = piter.next();
    		Iterator<String> witer = nowparsedata.getWordParts().iterator();
    		Iterator<String> titer = nowparsedata.getWordPartTypes().iterator();
    		Iterator<String> dtiter = nowparsedata.getWordPartDetailTypes().iterator();
    		prevword = witer.next();
    		prevtype = titer.next();
    		prevdtype = dtiter.next();
    		while ( witer.hasNext() ){
    			String nowword = witer.next();
    			String nowtype = titer.next();
    			String nowdtype = dtiter.next();
    			// Same-type neighbours are joined. For example, words x, y, z with types T, T, U
    			// give the groups "xy" (T) and "z" (U).
    			if ( nowtype.equals(prevtype) ){
    				prevword += nowword;
    				continue;
    			}
    			if ( showParts.contains(prevtype) ){
    				String typeparts = " : ";
    				// For this label, the detail type is shown when isRealParticle accepts it;
    				// otherwise the part type is shown.
    				if ( prevtype.equals("助詞") ){
    					if ( isRealParticle(prevdtype) ){
    						typeparts += prevdtype;
    					}
    					else {
    						typeparts += prevtype;	// 純粋な助詞でなければ品詞名を表示する
    					}
    				}
    				else {
    					typeparts += prevtype;
    				}
    				String calcstr = typeparts + prevword;
    				// Each pass drops four characters and appends the abbreviation sign until the
    				// text fits the full box width.
    				while ( basewidth < fm.stringWidth(calcstr) ){
    					calcstr = calcstr.substring(0, calcstr.length() - 4) + ABBREVIATED_SIGN;
    				}
    				String newword = "";
    				// The entry puts the word first and the label second. For example, " : T" with
    				// "abc" is measured as " : Tabc" and stored as "abc : T".
    				if ( calcstr.length() > typeparts.length() ){
    					newword = calcstr.substring(typeparts.length()) + typeparts;
    				}
    				else {
    					newword = calcstr + typeparts;
    				}
    				optionWords_.add(newword);
    			}
        		prevword = nowword;
        		prevtype = nowtype;
        		prevdtype = nowdtype;
    		}
    		
    		// The loop above emits a group only when the type changes, so the final group is
    		// written out here.
    		if ( showParts.contains(prevtype) ){		// 最後の要素を処理
				String typeparts = " : ";
				if ( prevtype.equals("助詞") ){
					if ( isRealParticle(prevdtype) ){
						typeparts += prevdtype;
					}
					else {
						typeparts += prevtype;	// 純粋な助詞でなければ品詞名を表示する
					}
				}
				else {
					typeparts += prevtype;
				}
				String calcstr = typeparts + prevword;
				while ( basewidth < fm.stringWidth(calcstr) ){
					calcstr = calcstr.substring(0, calcstr.length() - 4) + ABBREVIATED_SIGN;
				}
				String newword = "";
				// This is the last entry. If truncation left the string shorter than the label,
				// only up to the first two characters of the word are kept.
				if ( calcstr.length() < typeparts.length() ){
					newword = prevword.substring(0, Math.min(2, prevword.length())) + typeparts;		// 先頭2文字だけを表示
				}
				else {
					// When the truncated text is exactly the label's length, this gives an empty
					// word followed by the label.
					newword = calcstr.substring(typeparts.length()) + typeparts;
				}
				optionWords_.add(newword);
    		}
    	}
    }
    
    /**
     * True only when the text contains the label and splitting on it yields at most one piece.
     * String.split drops trailing empty pieces, so "A助詞" gives ["A"] and is accepted, while "A助詞B"
     * gives ["A","B"] and is rejected.
     */
    private boolean isRealParticle(String targetstr){
    	if ( !targetstr.contains("助詞") ){
    		return false;
    	}
    	String[] parts = targetstr.split("助詞");
    	if ( parts.length > 1 ){
    		return false;
    	}
    	return true;
    }
    
    /**
     * 前に単語が存在するか確認する
     * @return true, 単語が存在する
     */
    public boolean hasPreviouseWord(){
        // Returns true at the first relationship whose getConnectedElement(true) is some element
        // other than this.
        Iterator<RelationshipElement> riter = relationshipList.iterator();
        while ( riter.hasNext() ){
            RelationshipElement nowrel = riter.next();
            SymbolElement target = nowrel.getConnectedElement(true);
            if ( target == this ){
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 次の単語をArrayListで返す
     * @return 次の単語のリスト
     */
    public ArrayList<SymbolElement> getNextWord(){
        // Collects, for each relationship, the element returned by getConnectedElement(false),
        // skipping this element itself.
        ArrayList<SymbolElement> result = new ArrayList<SymbolElement>();
        Iterator<RelationshipElement> riter = relationshipList.iterator();
        while ( riter.hasNext() ){
            RelationshipElement nowrel = riter.next();
            SymbolElement target = nowrel.getConnectedElement(false);
            if ( target == this ){
                continue;
            }
            result.add(target);
        }
        return result;
    }
    
    /**
     * 前に単語が存在するならば一つ前の単語をArrayListで返す
     * @return 一つ前の単語のリスト
     */
    public ArrayList<SymbolElement> getPreviouseWord(){
    	ArrayList<SymbolElement> result = new ArrayList<SymbolElement>();
        Iterator<RelationshipElement> riter = relationshipList.iterator();
        while ( riter.hasNext() ){
            RelationshipElement nowrel = riter.next();
            SymbolElement sourceelem = nowrel.getConnectedElement(true);
            if ( sourceelem == this ){
                continue;
            }
            result.add(sourceelem);
        }
    	return result;
    }
    
    /**
     * 前方に単語が複数接続されているか確認する
     * @return true, 複数接続されている
     */
    public boolean hasMultiPreviouseWord(){
    	// Counts the qualifying relationships and returns as soon as the count reaches two.
    	int count = 0;
        Iterator<RelationshipElement> riter = relationshipList.iterator();
        while ( riter.hasNext() ){
            RelationshipElement nowrel = riter.next();
            SymbolElement sourceelem = nowrel.getConnectedElement(true);
            if ( sourceelem == this ){
                continue;
            }
            if ( ++count > 1 ){
            	return true;
            }
        }
        return false;
    }

    /**
     * Writes the attributes, then the foreground colour, background colour, bounds, word, option
     * words and each KNPParts entry, in that order. The word and option words are escaped, and a
     * null word gives an empty showword element. Both colours and size_ must be set before this
     * call.
     */
    public String toXML(){
        StringBuilder builder = new StringBuilder();
        builder.append("<symbolelement id=\"");
        builder.append(getElementID());
        builder.append("\" partsid=\"");
        builder.append(partsId_);
        builder.append("\" type=\"");
        builder.append(type_);
        builder.append("\">");
        
        // 文字のforegroundColor
        builder.append("<fgcolor red=\"");
        builder.append(foregroundColor_.getRed());
        builder.append("\" green=\"");
        builder.append(foregroundColor_.getGreen());
        builder.append("\" blue=\"");
        builder.append(foregroundColor_.getBlue());
        builder.append("\" alpha=\"");
        builder.append(foregroundColor_.getAlpha());
        builder.append("\"/>");
        
        // 背景色
        builder.append("<bgcolor red=\"");
        builder.append(bgColor_.getRed());
        builder.append("\" green=\"");
        builder.append(bgColor_.getGreen());
        builder.append("\" blue=\"");
        builder.append(bgColor_.getBlue());
        builder.append("\" alpha=\"");
        builder.append(bgColor_.getAlpha());
        builder.append("\"/>");
        
        // 箱の大きさx,y,w,h
        builder.append("<bounds x=\"");
        builder.append(location_.x);
        builder.append("\" y=\"");
        builder.append(location_.y);
        builder.append("\" width=\"");
        builder.append(size_.width);
        builder.append("\" height=\"");
        builder.append(size_.height);
        builder.append("\"/>");
        
        // 単語
        builder.append("<showword>");
        if ( word_ != null ){
            builder.append(StringUtility.escapeXMLString(word_));
        }
        builder.append("</showword>");
        
        // 付与情報表示単語
        builder.append("<optionwords>");
        Iterator<String> owiter = optionWords_.iterator();
        while ( owiter.hasNext() ){
        	builder.append("<optionword>");
        	builder.append(StringUtility.escapeXMLString(owiter.next()));
           	builder.append("</optionword>");
        }
        builder.append("</optionwords>");
        
        // KNPデータ
        Iterator<KNPParts> piter = parseData_.iterator();
        while ( piter.hasNext() ){
        	builder.append(piter.next().toXML());
        }
        
        builder.append("</symbolelement>");
        return builder.toString();
    }
}
