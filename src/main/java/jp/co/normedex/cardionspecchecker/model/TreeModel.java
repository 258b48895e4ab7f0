/*
 * Holds the symbol and relationship elements of one requirement sentence's tree and lays them out,
 * draws them and saves them as XML. Symbols are laid on a grid: update() resizes them and
 * recolours them by data type, and updateSymbolLocation() converts the layout between the two
 * styles when the global style differs, then packs the rows from the top. After symbols move, each
 * relationship is asked to reshape itself to its connected elements. Bounds, validation and
 * repaints go through an optional owner component. The option list is a static field, so all
 * instances share it.
 */
package jp.co.normedex.cardionspecchecker.model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

/**
 * 技術要件の文章構造（修飾関係、並列関係）をキレイに表示するためのモデル
 */
public class TreeModel implements TreeElementContainer, Cloneable {

	/**
	 * Only gates the console trace printed by updateSymbolLocation.
	 */
	boolean debugMode_ = false;
	
	public static final int LIST_PRIORITY_SYMBOL = 100;
	public static final int LIST_PRIORITY_RELATIONSHIP = 200;

	/**
	 * Passed to drawHighlight as the width of the selection outline.
	 */
	public static final int HIGHLIGHT_THICKNESS = 2;
	
	/**
	 * Model ID given to the constructor and written as the id attribute by toXML.
	 */
	int myid_;
	/**
	 * Starts equal to the model ID and can be changed later by setLineNo.
	 */
	int lineNo_;
	
	private JComponent owner_ = null;

	/**
	 * ID handed out next by getNextElementID; saved as nextelemid so that numbering can continue
	 * after a reload.
	 */
	int elementId_;
	/**
	 * Mixes SymbolElement and RelationshipElement objects in insertion order; several methods cast
	 * every non-symbol entry to RelationshipElement.
	 */
	ArrayList<TreeElement> elements_;
	
	Color highlightColor_;

	/**
	 * Static, so each constructor and each updateOptionItems call replaces the list that every
	 * TreeModel reads.
	 */
	static ArrayList<String> optionItems_;
	int styleMode_;
	
	/**
	 * コンストラクタ
	 * @param id モデルID
	 * @param mode レイアウトスタイル
	 */
	public TreeModel(int id, int mode) {
		myid_ = id;
		elements_ = new ArrayList<TreeElement>();
		elementId_ = 1;
		// The highlight colour is read once here and reused by draw and by toXML.
		highlightColor_ = Resource.getInstance().getHighlightColor("symbolElement");
		optionItems_ = new ArrayList<String>();
		// While elements_ is still empty, updateSymbolLocation returns at once, so this only loads
		// the options.
		updateOptionItems();
		styleMode_ = mode;
		// The line number defaults to the model ID until setLineNo is called.
		lineNo_ = myid_;
	}
	
	public void setLineNo(int lineno) {
		lineNo_ = lineno;
	}
	
	public int getLineNo() {
		return lineNo_;
	}

	
	/**
	 * 指定IDを取得する
	 * @return ID
	 */
	public int getID() {
		return myid_;
	}
	
	/**
	 * 次の追加要素IDを設定する
	 * @param id 次の追加要素ID
	 */
	public void setNextElementID(int id) {
		elementId_ = id;
	}
	
	/**
	 * 次の追加要素IDを問い合わせ、次の追加要素IDを更新する
	 * @return 更新前の追加要素ID
	 */
	public int getNextElementID() {
		// Post-increment: the first call returns the current value and leaves the next one ready,
		// e.g. 1, then 2.
		return elementId_++;
	}
	
	/**
	 * 現在設定されているオプション項目を取得する
	 * @return 現在設定されているオプション項目
	 */
	public ArrayList<String> getOptionItems() {
		return optionItems_;
	}
	
	/**
	 * オプション項目を設定する
	 * @param items オプション項目
	 */
	public void setOptionItems(ArrayList<String> items) {
		// Copies the items into the shared list instead of keeping the caller's list, then re-lays
		// the rows, since option text can change symbol heights.
		optionItems_.clear();
		optionItems_.addAll(items);
		updateSymbolLocation();
	}
	
	/**
	 * システム設定からオプション項目を取得する
	 */
	public void updateOptionItems() {
		// Replaces the shared list with the one from the system settings, then recomputes
		// positions for the new option text.
		optionItems_ = DocCheckerServerManager.getTreeModelShowOptions();
		updateSymbolLocation();
	}
	
	/**
	 * 要素を追加する
	 * @param element 追加する要素
	 */
	public void addElement(TreeElement element) {
		// contains() uses equals, so adding an element that is already present is ignored.
		if(!elements_.contains(element)) {
			elements_.add(element);
		}
	}

	/**
	 * TreeModelの描画範囲を求める
	 */
	public Rectangle getValidateArea() {
		return getBounds();
	}
	
	/**
	 * モデルを描画する
	 * @param g 描画先
	 * @param selIds 選択状態のパーツID
	 */
	public void draw(Graphics g, ArrayList<Integer> selIds) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Relationships are collected and drawn after all symbols, so their lines are painted on
		// top of the boxes.
		ArrayList<RelationshipElement> rels = new ArrayList<RelationshipElement>();
		Iterator<TreeElement> eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof SymbolElement) {
				nowelem.draw(g);
				
				// ハイライトを描画する
				if(isSelectedParts(((SymbolElement)nowelem).getPartsId(), selIds)) {
					Color oldcolor = g.getColor();
					g.setColor(highlightColor_);
					
					nowelem.drawHighlight(g, HIGHLIGHT_THICKNESS);
					
					g.setColor(oldcolor);
				}
			}
			else {
				rels.add((RelationshipElement)nowelem);
			}
		}
		Iterator<RelationshipElement> riter = rels.iterator();
		while(riter.hasNext()) {
			riter.next().draw(g);
		}
	}
	
	/**
	 * 指定パーツが選択状態にあるかをチェックする
	 * @param targetid 判定対象パーツID
	 * @param selIds 選択状態のパーツID
	 * @return 指定パーツが選択状態にあるかどうか
	 */
	private boolean isSelectedParts(int targetid, ArrayList<Integer> selIds) {
		boolean result = false;
		// A null selection list means nothing is selected.
		if(selIds == null) return result;
		
		Iterator<Integer> iter = selIds.iterator();
		while(iter.hasNext()) {
			Integer nowval = iter.next();
			if(nowval.intValue() == targetid) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	public void setOwner(JComponent owner) {
		owner_ = owner;
	}
	
	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.model.TreeElementContainer#getContent()
	 */
	@Override
	public ArrayList<TreeElement> getContent() {
		return elements_;
	}

	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.model.TreeElementContainer#validate()
	 */
	@Override
	public void validate() {
		// Without an owner component, validate and repaint do nothing.
		if(owner_ != null) {
			owner_.validate();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.model.TreeElementContainer#repaint(java.awt.Rectangle)
	 */
	@Override
	public void repaint(Rectangle area) {
		if(owner_ != null) {
			owner_.repaint(area);
		}
	}
	
	/**
	 * モデルの最低限必要な表示範囲を取得する
	 * @return モデルの最低限必要な表示範囲
	 */
	public Rectangle getNeedBounds() {
		// The union starts from an empty rectangle at the origin, so the result always covers
		// (0,0). For example, a single element at (10,10,100,40) gives (0,0,110,50).
		Rectangle result = new Rectangle(0,0,0,0);
		Iterator<TreeElement> miter = elements_.iterator();
		while(miter.hasNext()) {
			result.add(miter.next().getBoundsWithOptions());
		}
		return result;
	}
	
	/* (非 Javadoc)
	 * @see jp.co.normedex.cardionspecchecker.model.TreeElementContainer#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		Rectangle result = null;
		if(owner_ != null) {
			// When attached, the owner's bounds are returned, not the space the elements need.
			result = owner_.getBounds();
		}
		else {
			result = getNeedBounds();
		}
		return result;
	}
	
	/**
	 * TreeModelの幅を更新する
	 * @param width　新ノード横幅
	 */
	public void update(HashMap<String,Color> fgcolors, HashMap<String,Color> bgcolors, int width, int height) {
		ArrayList<RelationshipElement> relations = new ArrayList<RelationshipElement>();
		ArrayList<SymbolElement> symbols = new ArrayList<SymbolElement>();
		
		Dimension minsize = Resource.getInstance().getMinimumSize("rectangleNode");
		// Margins are fractions of the minimum node size; e.g. a 100x50 minimum gives marginx 20
		// and marginy 20, or marginy 10 in the vertical style.
		int marginx = (int)(minsize.width * 0.2);
		int marginy = (int)(minsize.height * 0.4);
		if(styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) {
			marginy = (int)(minsize.height * 0.2);
		}
		
		int oldwidth = minsize.width;
		int oldheight = minsize.height;
		
		Iterator<TreeElement> eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof SymbolElement) {
				SymbolElement nowsymbol = (SymbolElement)nowelem;
				
				Rectangle bounds = nowsymbol.getBounds();
				// Overwritten on every symbol, so the old cell size is taken from the last symbol
				// in the list, or from the minimum size if there are none.
				oldwidth = bounds.width;
				oldheight = bounds.height;
				
				// Data types without a case here keep the key "none"; a null map or a missing key
				// leaves that colour unchanged.
				String colorkey = "none";
				switch(nowsymbol.getDataType()) {
				case SymbolElement.WOKAKU_TYPE:
					colorkey = "wokaku";
					break;
				case SymbolElement.GAKAKU_TYPE:
					colorkey = "gakaku";
					break;
				case SymbolElement.NIKAKU_TYPE:
					colorkey = "nikaku";
					break;
				}
				
				// 表示色の変更
				Color newcolor = null;
				if(fgcolors != null) {
					newcolor = fgcolors.get(colorkey);
				}
				if(newcolor != null) {
					nowsymbol.setForegroundColor(newcolor);
				}
				
				newcolor = null;
				if(bgcolors != null) {
					newcolor = bgcolors.get(colorkey);
				}
				if(newcolor != null) {
					nowsymbol.setBackgroundColor(newcolor);
				}
				
				symbols.add(nowsymbol);
			}
			else {
				relations.add((RelationshipElement)nowelem);
			}
		}
		
		if(width < 0) {
			width = oldwidth;
		}
		if(height < 0) {
			height = oldheight;
		}
		
		// 初期表示位置の設定
		int initx = 10;
		int inity = 10;
		
		// 縦方向ストレッチ時の位置更新計算
		int unitwidth = oldwidth + marginx;
		int newunitwidth = width;
		if(styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) {
			// In the vertical style the columns step by half a node width, matching the diagonal
			// placement made by changeLayoutToVertical.
			unitwidth = (oldwidth / 2) + marginx;
			newunitwidth = width / 2;
		}
		int unitheight = oldheight + marginy;
		Iterator<SymbolElement> siter = symbols.iterator();
		while(siter.hasNext()) {
			SymbolElement nowelem = siter.next();
			Point nowpos = nowelem.getLocation();
			// Adding the margin before dividing rounds a position to its cell. With oldwidth 100
			// and marginx 20, x=130 gives (130+20)/120 = column 1, which is re-placed at x = 10 +
			// (width+20).
			int col = (nowpos.x + marginx) / unitwidth;
			int row = (nowpos.y + marginy) / unitheight;
			
			Rectangle newbounds = new Rectangle(initx + ((newunitwidth + marginx) * col), inity + ((height + marginy) * row), width, height);
			nowelem.setBounds(newbounds);
		}

		Iterator<RelationshipElement> riter = relations.iterator();
		while(riter.hasNext()) {
			// Connections are refreshed after all symbols have moved, so each line uses the final
			// positions.
			riter.next().reshapeConnectedElement();
		}
	}

	/**
	 * 指定位置に存在するElementを取得する
	 * @param point 取得位置
	 * @return 存在するElement、存在しない場合NULL
	 */
	public SymbolElement getSymbol(Point point) {
		// Returns the first symbol in list order whose bounds contain the point; relationships are
		// never hit.
		Iterator<TreeElement> eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof SymbolElement) {
				SymbolElement nowsymbol = (SymbolElement)nowelem;
				Rectangle bounds = nowsymbol.getBounds();
				if(bounds.contains(point)) {
					return nowsymbol;
				}
			}
		}
		return null;
	}
	
	/**
	 * Prints each symbol's word and parts ID to standard output; relationships are skipped.
	 */
	public void dump() {
		Iterator<TreeElement> eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof SymbolElement) {
				System.out.println("   element word[" + ((SymbolElement)nowelem).getWord() + "] parts id[" + ((SymbolElement)nowelem).getPartsId() + "]");
			}
		}
	}
	
	/**
	 * TreeModelのSymbolElement位置を最新のOptionによって再計算する
	 */
	public void updateSymbolLocation() {
		// An empty model has nothing to lay out; this also makes the call from the constructor
		// harmless.
		if(elements_.size() == 0) {
			return;
		}
		
		// 要求されているスタイルと書式が異なっている場合
		// スタイルを変換しておく
		if(styleMode_ != DocCheckerServerManager.getTreeModelMakeStyle()) {
			if(styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) {
				changeLayoutToHorizontal();
				styleMode_ = 2;
			}
			else {
				changeLayoutToVertical();
				styleMode_ = 1;
			}
		}
		
		// Both maps are keyed by the decimal string of each symbol's y position (bounds with
		// options), so symbols at the same y share a row.
		HashMap<String, ArrayList<TreeElement>> rowlist = new HashMap<String, ArrayList<TreeElement>>();
		HashMap<String, Integer> rowheights = new HashMap<String, Integer>();
		
		// 同じ高さにある要素をリストする
		int[] rowaddress = new int[elements_.size()];
		for(int i=0; i<rowaddress.length; i++) {
			rowaddress[i] = -1;
		}
		
		FontMetrics fm = DocCheckerServerManager.getMainFrame().getFontMetrics(Resource.getInstance().getFont("symbolElementOption"));
		Iterator<TreeElement> eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			
			if(nowelem instanceof SymbolElement) {
				((SymbolElement)nowelem).updateOptionWord(fm);
				
				Rectangle area = ((SymbolElement)nowelem).getBoundsWithOptions();
				
				// 同じ高さにある要素のリストを作成する
				ArrayList<TreeElement> listitems = rowlist.get(Integer.toString(area.y));
				if(listitems == null) {
					listitems = new ArrayList<TreeElement>();
					rowlist.put(Integer.toString(area.y), listitems);
					
					// 行位置リストを昇順に保つように挿入する
					for(int i=0; i<rowaddress.length; i++) {
						if(rowaddress[i] == -1) {
							rowaddress[i] = area.y;
							break;
						}
						else if(area.y < rowaddress[i]) {
							for(int j=rowaddress.length - 2; i <= j;j--) {
								rowaddress[j+1] = rowaddress[j];
							}
							rowaddress[i] = area.y;
							break;
						}
					}
					
				}
				listitems.add(nowelem);
				
				// A row's height is the tallest symbol in it.
				Integer rowheight = rowheights.get(Integer.toString(area.y));
				if(rowheight == null) {
					rowheights.put(Integer.toString(area.y), area.height);
				}
				else if(rowheight.intValue() < area.height) {
					rowheights.put(Integer.toString(area.y), area.height);
				}
			}
		}
		
		if(debugMode_) {
			
			System.out.println("  finish Element Location Recalc");

			for(int i=0; i<rowaddress.length; i++) {
				System.out.println(" No[" + i + "] row pos[" + rowaddress[i] + "]");
			}
			
			System.out.println("   ROWHEIGHTS num[" + rowheights.size() + "]");
			if(rowheights.size() > 0) {
				Iterator<String> driter = rowheights.keySet().iterator();
				while(driter.hasNext()) {
					String nowkey = driter.next();
					Integer nowval = rowheights.get(nowkey);
					System.out.println("  ROWPOS["+nowkey+"] need ["+nowval+"] HEIGHT");
				}
			}
			
		}
		
		// 高さリストをもとに再配置位置を計算する
		int marginy;
		Dimension minsize = Resource.getInstance().getMinimumSize("rectangleNode");
		// The margins follow the global style, which matches styleMode_ after any conversion
		// above.
		marginy = (int)(minsize.height * 0.4);
		if(DocCheckerServerManager.getTreeModelMakeStyle() == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) {
			marginy = (int)(minsize.height * 0.2);
		}

		HashMap<String,Integer> newYpos = new HashMap<String,Integer>();
		// Rows are stacked from y=10 with no gaps. For example, rows at 10 (height 40) and 200
		// (height 60) with marginy 20 move to 10 and 70.
		int calcypos = 10;
		for(int i=0; i<rowaddress.length; i++) {
			if(rowaddress[i] >= 0) {
				String nowkey = Integer.toString(rowaddress[i]);
				Integer nowval = rowheights.get(nowkey);
				newYpos.put(nowkey, calcypos);
				calcypos += nowval + marginy;
			}
			else {
				// The first -1 ends the sorted row list.
				break;
			}
		}
		
		// 再計算した結果を元に、SymbolElementの位置を修正する
		eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof SymbolElement) {
				// Rows were keyed by the y of getBoundsWithOptions but are looked up here by
				// getBounds().y; a symbol whose y has no entry keeps its position, and x never
				// changes.
				Rectangle area = ((SymbolElement)nowelem).getBounds();
				String nowypos = Integer.toString(area.y);
				Integer newy = newYpos.get(nowypos);
				if(newy != null) {
					((SymbolElement)nowelem).setLocation(new Point(area.x, newy));
				}
			}
		}
		
		// RelationshipElementの関連要素の接続を再度修正する
		eiter = elements_.iterator();
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof RelationshipElement) {
				((RelationshipElement)nowelem).reshapeConnectedElement();
			}
		}
	}
	
	/**
	 * Each root symbol, one without a predecessor, starts a new row in y order, and its chain of
	 * single successors runs rightward. For example, with width 100 and marginx 20, a root at x=10
	 * puts its successors at 130 and 250. A successor with several predecessors is deferred and
	 * later placed one step right of the rightmost predecessor, at the lowest predecessor's y,
	 * repeating until nothing is deferred.
	 */
	private void changeLayoutToHorizontal() {
		// 縦書きのレイアウトから横書きのレイアウトへ変換する
		
		int nowy = 10;
		// The step sizes come from the first root symbol's size and are used for every element.
		int basewidth = -1;
		int baseheight = -1;
		
		Dimension minsize = Resource.getInstance().getMinimumSize("rectangleNode");
		int marginx = (int)(minsize.width * 0.2);
		int marginy = (int)(minsize.height * 0.4);
		if(DocCheckerServerManager.getTreeModelMakeStyle() == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) {
			marginy = (int)(minsize.height * 0.2);
		}

		// 左端の要素（参照元が存在しない要素）リストを作成
		ArrayList<SymbolElement> keyElements = getLeftsideSymbols();
		ArrayList<SymbolElement> resthead = new ArrayList<SymbolElement>();
		
		Iterator<SymbolElement> keyiter = keyElements.iterator();
		while(keyiter.hasNext()) {
			SymbolElement nowelem = keyiter.next();
			Point location = nowelem.getLocation();
			
			if(basewidth < 0) {
				basewidth = nowelem.getSize().width;
				baseheight = nowelem.getSize().height;
			}
			
			location.y = nowy;
			
			// 継続した位置参照のために最新のX位置を記録しておく
			int nowx = location.x;
			
			nowelem.setLocation(location);
			
			SymbolElement parent = nowelem;
			while(parent != null) {
				nowx = nowx + (basewidth + marginx);
				
				// 次に来る要素を取得する
				ArrayList<SymbolElement> nextlist = parent.getNextWord();
				if(nextlist.size() == 1) {
					SymbolElement nextelem = nextlist.get(0);
					
					// 未参照の要素が存在するかを調べる
					if(nextelem.hasMultiPreviouseWord()) {
						resthead.add(nextelem);
						break;
					}
					
					Point newloc = new Point(nowx, nowy);
					nextelem.setLocation(newloc);
					parent = nextelem;
				}
				else if(nextlist.size() > 1) {
					// 項目並列の場合はここで配置を打ち切る
					parent = null;
				}
				else {
					parent = null;
				}
			}
			
			// 次の位置を設定
			nowy = nowy + (baseheight + marginy);

		}
		
		// 未参照要素を表示していく
		ArrayList<SymbolElement> resthead2 = new ArrayList<SymbolElement>();
		// Each pass places the queued merge points and their chains, collecting any further merge
		// points for the next pass.
		do {
			Iterator<SymbolElement> riter = resthead.iterator();
			while(riter.hasNext()) {
				SymbolElement headelem = riter.next();
				
				// 未参照要素のMAX
				ArrayList<SymbolElement> prevelems = headelem.getPreviouseWord();
				int nextx = -1;
				int nexty = -1;
				Iterator<SymbolElement> piter = prevelems.iterator();
				while(piter.hasNext()) {
					SymbolElement nowprev = piter.next();
					Point prevloc = nowprev.getLocation();
					if(nextx < prevloc.x) {
						nextx = prevloc.x;
					}
					if(nexty < prevloc.y) {
						nexty = prevloc.y;
					}
				}
				
				// 次の位置を設定
				nextx = nextx + (basewidth + marginx);
				
				// 幅＋マージンを一つ分右へ移動させた位置へ設定
				headelem.setLocation(new Point(nextx,nexty));
				
				SymbolElement parent = headelem;
				while(parent != null) {
					// 次の位置を設定
					nextx = nextx + (basewidth + marginx);
					
					// 次に来る要素を取得する
					ArrayList<SymbolElement> nextlist = parent.getNextWord();
					if(nextlist.size() == 1) {
						SymbolElement nextelem = nextlist.get(0);
						
						// 未参照の要素が存在するかを調べる
						if(nextelem.hasMultiPreviouseWord()) {
							resthead2.add(nextelem);
							break;
						}
						
						// 幅＋マージンを一つ分右へ移動させた位置へ設定
						Point newloc = new Point(nextx, nexty);
						nextelem.setLocation(newloc);
						parent = nextelem;
					}
					else {
						parent = null;
					}
				}
				
			}
				
			// 次のエレメントを取得
			resthead.clear();
			resthead.addAll(resthead2);
			resthead2.clear();
			
		}while(resthead.size() > 0);
		
	}

	/**
	 * Chains run diagonally: each successor moves right by half a width plus marginx and down by a
	 * height plus marginy. For example, with width 100, height 40 and margins 20/10, positions go
	 * (10,10), (80,60), (150,110). The next root starts below the last row used.
	 */
	private void changeLayoutToVertical() {
		// 横書きのレイアウトから縦書きのレイアウトへ変換する
		
		// 左端の要素（参照元が存在しない要素）リストを作成
		ArrayList<SymbolElement> keyElements = getLeftsideSymbols();
		ArrayList<SymbolElement> finishlist = new ArrayList<SymbolElement>();
		
		// 次の位置を設定していく
		int basewidth = -1;
		int baseheight = -1;
		int halfwidth = -1;
		
		Dimension minsize = Resource.getInstance().getMinimumSize("rectangleNode");
		int marginx = (int)(minsize.width * 0.2);
		int marginy = (int)(minsize.height * 0.4);
		if(DocCheckerServerManager.getTreeModelMakeStyle() == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) {
			marginy = (int)(minsize.height * 0.2);
		}
		
		int nowy = 10;
		Iterator<SymbolElement> keyiter = keyElements.iterator();
		while(keyiter.hasNext()) {
			SymbolElement nowelem = keyiter.next();
			Point location = nowelem.getLocation();
			
			if(basewidth < 0) {
				basewidth = nowelem.getSize().width;
				baseheight = nowelem.getSize().height;
				halfwidth = basewidth / 2;
			}

			location.y = nowy;
			
			// 継続した位置参照のために最新のX位置を記録しておく
			int nowx = location.x;
			
			nowelem.setLocation(location);
			
			finishlist.add(nowelem);
			
			SymbolElement parent = nowelem;
			
			// 現在のノードの高さ＋マージンで次位置を求めておく
			nowy = location.y + baseheight  + marginy;
			
			while(parent != null) {
				nowx = nowx + (halfwidth + marginx);
				
				// 次に来る要素を取得する
				ArrayList<SymbolElement> nextlist = parent.getNextWord();
				if(nextlist.size() == 1) {
					SymbolElement nextelem = nextlist.get(0);

					// すでに配置済みの可能性があるときは、処理を一時停止する
					ArrayList<SymbolElement> prevlist = nextelem.getPreviouseWord();
					int maxx = -1;
					// A merge point is placed only once all of its predecessors are in finishlist,
					// at the rightmost predecessor's x plus one step; otherwise this chain stops
					// and the chain that completes it places it later.
					if(prevlist.size() > 1) {
						// 先行要素がすべて完了しているときだけ後続も処理する
						// 再配置より位置調整結果を優先して処理する
						int finishnum = 0;
						Iterator<SymbolElement> prviter = prevlist.iterator();
						while(prviter.hasNext()) {
							SymbolElement nowprev = prviter.next();

							// 配置済みリストで確認する
							if(finishlist.contains(nowprev)) {
								++finishnum;
								
								// 移動可能Ｘ軸位置を計算しておく
								int nowpxpos = nowprev.getLocation().x + halfwidth + marginx;
								if(maxx < nowpxpos) {
									maxx = nowpxpos;
								}
							}
						}

						// すべてが処理完了しているときだけ処理続行する
						if(finishnum < prevlist.size()) {
							// まだすべて処理されていないのでこのインスタンスを終了する
							parent = null;
							// The chain stops here; continue skips the row increment, and the loop
							// ends because parent is null.
							continue;
						}
						else {
							// すべて完了していれば、位置を整理する
							nowx = maxx;
						}
					}
					
					// 幅＋マージンを一つ分下へ移動させた位置へ設定
					Point newloc = new Point(nowx, nowy);
					
					nextelem.setLocation(newloc);
					parent = nextelem;
					
					finishlist.add(nextelem);
				}
				else if(nextlist.size() > 1) {
					// 項目並列の場合はここで配置を打ち切る
					parent = null;
				}
				else {
					parent = null;
				}
				
				// 次の位置を設定
				nowy = nowy + (baseheight + marginy);
			}
		}
	}

	/**
	 * 先行する単語が存在しないSymbolElementを取得する
	 * @return 先行する単語が存在しないSymbolElement
	 */
	private ArrayList<SymbolElement> getLeftsideSymbols() {
		// Symbols with no predecessor, ordered by y so that the layouts assign rows top to bottom.
		ArrayList<SymbolElement> result = new ArrayList<SymbolElement>();
		Iterator<TreeElement> iter = elements_.iterator();
		while(iter.hasNext()) {
			TreeElement nowelem = iter.next();
			if(nowelem instanceof SymbolElement) {
				if(!((SymbolElement)nowelem).hasPreviouseWord()) {
					// 先行する単語が存在しない単語が見つかった
					addLeftsideSymbol(result, (SymbolElement)nowelem);
				}
			}
		}
		return result;
	}
	
	/**
	 * 並んだ要素が縦に並ぶように要素を追加する
	 * @param list　追加前の既存の要素群
	 * @param addsymbol　追加する要素
	 */
	private void addLeftsideSymbol(ArrayList<SymbolElement> list, SymbolElement addsymbol) {
		
		// Inserts before the first element that is strictly lower, so symbols with equal y keep
		// their discovery order.
		int addpos = addsymbol.getLocation().y;
		
		for(int i=0; i<list.size(); i++) {
			SymbolElement nowelem = list.get(i);
			int nowpos = nowelem.getLocation().y;
			if(addpos < nowpos) {
				// 追加対象の位置情報のほうが上位にある場合
				// 既存要素にこの要素を挿入しておく
				list.add(i, addsymbol);
				return;
			}
		}
		
		// 問題なければ末尾に追加する
		list.add(addsymbol);
	}
	
	/**
	 * オブジェクトをXML形式に変換する
	 * @return XML形式に変換したオブジェクト
	 */
	public String toXML() {
		// Writes the model's attributes, then the elements, the highlight colour and the options
		// as one XML string.
		StringBuilder builder = new StringBuilder();
		builder.append("<treemodel ");
		
		builder.append("id=\"");
		builder.append(myid_);
		builder.append("\" ");
		
		builder.append("nextelemid=\"");
		builder.append(elementId_);
		builder.append("\" ");
		
		builder.append("mode=\"");
		builder.append(styleMode_);
		builder.append("\" ");

		builder.append("lineNo=\"");
		builder.append(lineNo_);
		builder.append("\">");
		
		builder.append("<elements>");
		Iterator<TreeElement> eiter = elements_.iterator();
		ArrayList<TreeElement> relelems = new ArrayList<TreeElement>();
		// Symbols are written first and relationships deferred, so every symbol element comes
		// before any relationship.
		while(eiter.hasNext()) {
			TreeElement nowelem = eiter.next();
			if(nowelem instanceof SymbolElement) {
				builder.append(nowelem.toXML());
			}
			else {
				relelems.add(nowelem);
			}
		}
		eiter = relelems.iterator();
		while(eiter.hasNext()) {
			builder.append(eiter.next().toXML());
		}
		builder.append("</elements>");
		
		// ハイライトの色を出力
		if(highlightColor_ != null) {
			builder.append("<highlightcolor red=\"");
			builder.append(highlightColor_.getRed());
			builder.append("\" ");

			builder.append("green=\"");
			builder.append(highlightColor_.getGreen());
			builder.append("\" ");

			builder.append("blue=\"");
			builder.append(highlightColor_.getBlue());
			builder.append("\" ");

			builder.append("alpha=\"");
			builder.append(highlightColor_.getAlpha());
			builder.append("\"/>");
		}
		
		// TreeModel Optionのセーブ
		if(optionItems_ != null) {
			builder.append("<options>");
			Iterator<String> opiter = optionItems_.iterator();
			while(opiter.hasNext()) {
				builder.append("<option>");
				// Only the option text is escaped; the other values are numbers.
				builder.append(StringUtility.escapeXMLString(opiter.next()));
				builder.append("</option>");
			}
			builder.append("</options>");
		}


		builder.append("</treemodel>");

		return builder.toString();
	}

}
