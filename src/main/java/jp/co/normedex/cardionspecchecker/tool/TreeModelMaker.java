/*
 * Builds a TreeModel diagram from a KNP parse result. Each non-empty part becomes a sized,
 * coloured SymbolElement placed on a grid, and each dependency (kakari) link becomes a
 * RelationshipElement line. make works in three passes over arrays indexed by read order: a
 * placement pass that records each part's head index and link type, an x-correction pass that
 * pushes heads to the right of their dependents, and a line pass that resolves parallel ('P')
 * links before connecting nodes. The layout style read from DocCheckerServerManager at the start
 * of make is kept in styleMode_ and decides step sizes and row breaks.
 */
package jp.co.normedex.cardionspecchecker.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.RelationshipElement;
import jp.co.normedex.cardionspecchecker.model.SymbolElement;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.util.StringUtility;

public class TreeModelMaker 
{
	
	/**
	 * Colours are RGBA floats; the two red variants use alpha 0.5, so they are drawn half
	 * transparent.
	 */
	static final Color NormalColor =  new Color(0.909f,0.988f,0.996f,1.0f); //水色
	static final Color VNormalColor =  new Color(0.800f, 1.000f, 0.800f,1.0f); //緑色
	static final Color WoNormalColor = new Color(1.000f, 0.471f, 0.471f, 0.5f); //赤色
	static final Color GaNormalColor = new Color(1.000f, 0.471f, 0.471f, 0.5f); //赤色
	

	
	

	
	public static TreeModelMaker object_ = null;
	/**
	 * Lazily creates the shared instance on the first call; every later call returns that same
	 * object.
	 */
	public static TreeModelMaker getInstance()
	{
		if(object_==null)
		{
			object_ = new TreeModelMaker();
		}
		return object_;
	}
	
	/**
	 * Layout style used by the most recent make call, which getLastTreeModelStyle reports.
	 */
	private int styleMode_;
	
	public int getLastTreeModelStyle()
	{
		return styleMode_;
	}
	
	/**
	 * Builds and returns a new TreeModel with the given id. The parts of basedata are read in
	 * iteration order, and that read order is the index space shared by kakariIndexMap,
	 * kakariTypeMap and nodelist.
	 */
	public TreeModel make(int id, DocumentChecker.KNPResult basedata)
	{
		Resource res = Resource.getInstance();

		
		styleMode_ = DocCheckerServerManager.getTreeModelMakeStyle();
		
		
		
		TreeModel result = new TreeModel(id,styleMode_);
		
		DocCheckerServerManager.getTreeModelRows();
		DocCheckerServerManager.getTreeModelColumns();
		
		
		Color gakakuColor = DocCheckerServerManager.getTreeModelGakakuColor();
		Color wokakuColor = DocCheckerServerManager.getTreeModelWokakuColor();
		Color nikakuColor = DocCheckerServerManager.getTreeModelNikakuColor();
		
		Color defaultColor = res.getForegroundColor("symbolElement");



		Iterator<KNPParts> piter = basedata.getParts().iterator();
		
		ArrayList<SymbolElement> nodelist = new ArrayList<SymbolElement>();
		// A head index stays -1 for a part skipped as empty, which keeps that part out of the line
		// pass.
		int[] kakariIndexMap = new int[basedata.getParts().size()]; //読み込み順守係りMAP
		char[] kakariTypeMap = new char[basedata.getParts().size()];
		int[] partsYpos = new int[basedata.getParts().size()]; //格Y位置MAP
		for(int i=0;i<kakariIndexMap.length;i++)
		{
			kakariIndexMap[i] = -1;
			partsYpos[i] = -1;
		}
		
		Color nowbgcolor = NormalColor;
		Color nowfgcolor = Color.black;

		int initx = 10;
		int nowx = initx;
		int nowy = 10; 
		int previndex = -1;
		// Margins come from the resource minimum size before minsize is replaced by the font-based
		// size below. For example, a 100x50 minimum gives marginx 20 and marginy 20, or marginy 10
		// in vertical style.
		Dimension minsize = res.getMinimumSize("rectangleNode");
		int marginx = (int)(minsize.width * 0.20);
		int marginy = (int)(minsize.height * 0.4);
		if(styleMode_==DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL)
		{
			marginy = (int)(minsize.height * 0.2);
		}
		int readindex = 0;
		
		int row = DocCheckerServerManager.getTreeModelRows();
		int col = DocCheckerServerManager.getTreeModelColumns();
		
		//ノードのサイズをラベルに合わせる
		FontMetrics metrics = DocCheckerServerManager.getMainFrame().getFontMetrics(res.getFont("symbolElement"));
		// Node size fits col full-width characters by row text lines, plus 4 pixels. For example,
		// a 12-pixel glyph with col 8, and a 16-pixel line height with row 2, give a 100x36 node.
		minsize = new Dimension(metrics.stringWidth("あ")*col + 4, metrics.getHeight()*row + 4);
		
		SymbolElement node = null;
		
		int lastNodeNo = kakariIndexMap.length -1;
		
		
		while(piter.hasNext())
		{
			KNPParts nowparts = piter.next();		
			
			String tmpword = nowparts.getWord();
			String tmpheader =PseudocodePreAnalyzeConverter.findCopyHeaderPart(tmpword);
			// The header returned by findCopyHeaderPart is cut from the front of the word by its
			// length. A word that is only a header becomes empty and is skipped below.
			if(tmpheader.length()>0)
			{
				if(tmpheader.length()==tmpword.length())
				{
					tmpword = "";
				}
				else
				{
					tmpword = tmpword.substring(tmpheader.length());
				}
			}
			String trimword =StringUtility.trimWithMultiSpace( tmpword ); 
			
			// An empty part still adds a null to nodelist, so nodelist positions stay equal to the
			// read positions that the kakari indices use.
			if(trimword.length()==0)
			{
				readindex++;
				nodelist.add(null);
				continue;
			}
			
			int myindex = nowparts.getMyIndex();
			
			String partstype = nowparts.getType();

			node= null;
			kakariIndexMap[readindex] = nowparts.getKakariIndex();
			kakariTypeMap[readindex] = nowparts.getKakariType();

			StringBuilder wordbuilder= new StringBuilder();
			wordbuilder.append( tmpword ); //パーツ分を追加

			int kakariaite = nowparts.getKakariIndex();

			
			
			
			if( node == null )
			{

				 node = new SymbolElement();
				node.setParseData(nowparts);
				
					
				int idx = result.getNextElementID();
				node.setElementID(idx);
				node.setPartsId(nowparts.getMyIndex());
				node.setSize(minsize);
				
				
				
				// Checks whether any earlier part depends on this one. Any part after the first
				// with no earlier dependent starts a new row at initx, unless x is already at
				// initx.
				boolean hasKakari = false;
				for( int i = 0 ; i < readindex ; i++)
				{
					if( i != myindex && kakariIndexMap[i] == myindex)
					{
						hasKakari = true;
						break;
					}
				}
				
				if( readindex >0 && hasKakari == false )
				{
					if( nowx != initx )
					{
						nowx = initx;
						nowy += minsize.height + marginy;//再配置
					}					
				}					
					
				node.translate(nowx, nowy );
				
				
				result.addElement(node);
				node.setContainer(result);
				nodelist.add(node);
				
				
				
				//位置更新
				if( styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL)
				{
					// Vertical style steps half a node right and one row down per node, giving a
					// staircase. Horizontal style steps one node width plus margin to the right.
					nowx = nowx + (minsize.width/2) + marginx;
					nowy = nowy + minsize.height + marginy;
				}
				else
				{
					nowx = nowx + minsize.width + marginx;
				}
				
				//係り受けタイプがPの場合は次の位置は改行となる
				if(kakariTypeMap[readindex] == 'P' )
				{
					// After a part with a 'P' link, the next node starts again at initx, and in
					// horizontal style it also goes one row lower.
					nowx = initx;
					if( styleMode_ != DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) 
					{
						nowy = nowy + minsize.height + marginy;
					}
				}	
				else if(styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL)
				{
					// In vertical style, a word ending in a comma (、 ， or ､) also sends the next
					// node back to initx.
					if( isPeriodEnd(trimword) )
					{
						nowx = initx;
						if( styleMode_ != DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL) 
						{
							nowy = nowy + minsize.height + marginy;
						}
					}
				}
				
			}
			
			
			// The part type picks the data type and foreground colour. ヲ格, ガ格 and ニ格 map to their
			// case types and configured kaku colours; 文末 and every other type keep UNKNOWN_TYPE
			// and the resource default colour.
			int type = SymbolElement.UNKNOWN_TYPE;
			if( partstype.equals("文末") )
			{
				nowbgcolor = VNormalColor;
				nowfgcolor = defaultColor;
			}
			else if(partstype.equals("ヲ格"))
			{
				nowbgcolor = WoNormalColor;
				nowfgcolor = wokakuColor;
				type = SymbolElement.WOKAKU_TYPE;
			}
			else if(partstype.equals("ガ格"))
			{
				nowbgcolor = GaNormalColor;
				nowfgcolor = gakakuColor;
				type = SymbolElement.GAKAKU_TYPE;
			}
			else if(partstype.equals("ニ格"))
			{
				nowfgcolor = nikakuColor;
				type = SymbolElement.NIKAKU_TYPE;
			}
			else
			{
				nowbgcolor = NormalColor;
				nowfgcolor = defaultColor;
				node.setDataType(2);
				
			}
			
			nowbgcolor = NormalColor;
			node.setDataType(type);
			
			
			node.setBackgroundColorImpl(nowbgcolor);
			node.setForegroundColorImpl(nowfgcolor);
			
			
			String prevname =node.getWord();
			String setname = prevname + wordbuilder.toString();
			
			// Full stops (。 and ．) are removed from the label, while commas stay.
			setname = setname.replace("。", "");
			setname = setname.replace("．", "");
			
			node.setWord( setname );
			
			
			previndex = myindex;
			
			partsYpos[readindex] = nowy;
			
			readindex++;
		}
		
		// This second pass moves each node to the right of its rightmost earlier dependent, with
		// step = width + marginx (for example, 120). A non-'P' dependent at x 130 moves a node at
		// x 10 to 250. A 'P' dependent at 130 first yields the candidate 130 - 120 = 10, so that
		// node only moves to 130.
		for(int i=1;i<nodelist.size();i++)
		{
			SymbolElement nowelem= nodelist.get(i);
			if( nowelem == null ) continue;
			Point nowpos = nowelem.getLocation();
			int prevmax = -1;
			for(int j=i-1;j>=0;j--)
			{
				if(kakariIndexMap[j] == i)
				{
					SymbolElement prevelem = nodelist.get(j);
					Point prevpos = prevelem.getLocation();
					if( prevmax < 0 || prevmax < prevpos.x)
					{
						if( kakariTypeMap[j] == 'P' )
						{
							int prevposx = prevpos.x - ( minsize.width + marginx ); 
							if( styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL )
							{
								prevposx = prevpos.x - ( minsize.width /2 + marginx); 
							}
							
							if( prevmax < prevposx )
							{
								prevmax = prevposx;
							}
							else
							{
								prevmax = prevpos.x;
							}
						}
						else
						{
							prevmax = prevpos.x;
						}
					}
				}
			}
			
			if(nowpos.x <= prevmax)
			{			
				if( styleMode_ == DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL )
				{
					nowpos.x  = prevmax + ( minsize.width /2 ) + marginx;
				}
				else
				{
					//X位置補正
					nowpos.x  = prevmax + minsize.width + marginx;
				}
				nowelem.setLocation(nowpos);
					
			}		 
		}
		
		
		//全体の位置補正
		result.updateSymbolLocation();
		
		
		//ライン挿入
		
		
		int linethick  = res.getLineThickness("springLine");
		// Line pass: each placed part with a head index gets a line to its resolved target. A head
		// index past the end of nodelist is redirected to the last node.
		for(int i=0;i<kakariIndexMap.length;i++)
		{
			if(kakariIndexMap[i] >=0 )
			{
				SymbolElement myNode = nodelist.get(i);
				SymbolElement targetNode = null;
				//係りIDがノード数を超えている場合は最後のノードに係る
				if( kakariIndexMap[i] >= nodelist.size() )
				{
					targetNode = nodelist.get(nodelist.size()-1);
				}
				else
				{
					if(kakariTypeMap[i] =='P')
					{
						// The chain of 'P' and 'A' links is followed to its end, and if the last
						// link followed was 'P', one more head step is taken. For example, 0 P→2
						// with 2 D→4 stops at 2 with prevtype P, so part 0 connects to 4. With 0
						// P→1 and 1 A→3, the walk stops at 3 with prevtype A, so part 0 connects
						// to 3.
						int realid = i;
						char prevtype = kakariTypeMap[realid];
						while(kakariTypeMap[realid] == 'P' || kakariTypeMap[realid]=='A')
						{
							prevtype = kakariTypeMap[realid];
							realid = kakariIndexMap[realid];
							if( realid <0 || realid>= kakariTypeMap.length ) break;
						}
						if( 0 <= realid && realid< kakariTypeMap.length && prevtype == 'P')
						{
							realid = kakariIndexMap[realid];
						}
						// An out-of-range result of the chain walk falls back to the direct head.
						if(realid>=0 && realid<nodelist.size())
						{
							targetNode = nodelist.get(realid);
						}
						else
						{
							targetNode = nodelist.get(kakariIndexMap[i]);	
						}
						
					}
					else
					{
						//近い位置で係る
						int findid = searchNearParallel(kakariIndexMap[i], i, kakariIndexMap, kakariTypeMap);
						// The target can be a nearer parallel member of the head's group. That
						// member is then moved to the head's x, so the line runs to the head's
						// column.
						SymbolElement defelem =nodelist.get(kakariIndexMap[i]);
						targetNode = nodelist.get(findid);
						
						//Xだけ本来の係り先に揃える
						if(defelem != targetNode)
						{
							Point defpos = defelem.getLocation();
							Point tpos = targetNode.getLocation();
							if( defpos.x  != tpos.x)
							{
								tpos.x = defpos.x;
								targetNode.setLocation(tpos);
							}
						}
					}
				}
				//ライン生成
				if( myNode != null && targetNode != null && myNode != targetNode)
				{
				
					// Lines are added only between two distinct placed nodes, so self links and
					// links to skipped parts are dropped.
					RelationshipElement line = new RelationshipElement();
					line.initConnection(myNode, targetNode);
					result.addElement(line);
					line.setContainer(result);
					line.setForegroundColor(res.getForegroundColor("relationshipElement"));
					line.setLineThickness(linethick);
				}
			}
		}

		
		return result;
		
	}
	
	/**
	 * 近い位置で係る
	 */
	private int searchNearParallel(int targetid,int myid,int[] indexMap,char[] typeMap)
	{
		// Walks down from targetid-1 to myid+1, moving result to each part whose 'P' link points
		// at the current result. For example, with targetid 5 and myid 1, parts 4 P→5 and 3 P→4
		// give 3; a part 2 P→5 is then ignored.
		int result = targetid;
		int previ = targetid;
		for( int i = targetid-1 ; i > myid ; i-- )
		{
			//係り関係がパラレルで係り先が同じ場合
			if( typeMap[i] == 'P' && indexMap[i] == result )
			{
				result = i;
			}
		}
		return result;
	}

	
	/**
	 * Returns true when the word ends with the ideographic comma 、, the fullwidth comma ， or the
	 * halfwidth ideographic comma ､. Full stops are not checked.
	 */
	private static boolean isPeriodEnd(String word)
	{
		if(word.endsWith("、")) return true;
		else if(word.endsWith("，")) return true;
		else if(word.endsWith("､")) return true;
		return false;
	}
	
	
}
