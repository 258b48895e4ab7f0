/*
 * Turns XML exchanged with the checker server into model objects and request settings through a
 * SAX DefaultHandler. startElement pushes a ParseItem for each opening tag onto items_. characters
 * stores text chunks on the top item, and endElement pops that item and either passes it to the
 * reader for its tag or attaches it to its parent, whose reader walks it later. The readers store
 * their results in fields (check result, dictionaries, location map, index map, checker, file id,
 * entry info, error message and code), which callers read through the getters once parsing ends. A
 * specCheck element verifies the analyzer tools, finds or loads a DocumentChecker for the accepted
 * file id, and applies the requested dictionaries, check items and limits to it.
 */
package jp.co.normedex.cardionspecchecker.io.server;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.io.ParseItem;
import jp.co.normedex.cardionspecchecker.io.db.DictionaryReaderWriter;
import jp.co.normedex.cardionspecchecker.io.db.PostgreSQLConnector;
import jp.co.normedex.cardionspecchecker.io.db.TargetfileReaderWriter;
import jp.co.normedex.cardionspecchecker.model.BinaryPath;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.CheckTargetInfo;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.EntryFileInfo;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.KNPParts;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;
import jp.co.normedex.cardionspecchecker.model.LocationMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSExcelPosition;
import jp.co.normedex.cardionspecchecker.model.MSWordMappingTable;
import jp.co.normedex.cardionspecchecker.model.MSWordPosition;
import jp.co.normedex.cardionspecchecker.model.RelationshipElement;
import jp.co.normedex.cardionspecchecker.model.SymbolElement;
import jp.co.normedex.cardionspecchecker.model.TextFileMappingTable;
import jp.co.normedex.cardionspecchecker.model.TreeElement;
import jp.co.normedex.cardionspecchecker.model.TreeModel;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerHandler extends DefaultHandler {
	/**
	 * Some of these names select a reader in endElement. Others, such as ITEM_TAG, are not
	 * dispatched there and are matched only by a reader method among the children of an element
	 * that was dispatched.
	 */
	public static final String CHKRES_TAG = "checkresult";
	public static final String BASETEXT_TAG = "basetext";
	public static final String TREEMODEL_TAG = "treemodel";
	public static final String DICTIONARYSET_TAG = "dictionaries";
	public static final String DICTIONARY_TAG = "dictionary";
	public static final String LOGINCHECK_TAG = "logincheck";
	public static final String REQUESTRES_TAG = "requestres";
	public static final String SPECCHECK_TAG = "specCheck";
	public static final String TARGETFILE_TAG = "targetfile";
	public static final String LOCATIONMAP_TAG = "mapinfo";
	public static final String INDEXMAP_TAG = "indexCheckParamMap";
	public static final String ITEM_TAG = "item";
	public static final String WORD_TAG = "word";
	public static final String YOMI_TAG = "yomi";
	public static final String WORDPARSE_TAG = "wordParse";
	public static final String SEARCHKEY_TAG = "changeSearchKeyword";
	public static final String QUESTION_TAG = "parseQuestionSentence";

	/**
	 * Set from the platform line.separator property in the constructor; getStringData appends it
	 * to any non-empty text it returns.
	 */
	@SuppressWarnings("unused")
	String lineseparator_;

	// parse info
	protected Vector<ParseItem> items_;

	/**
	 * Created on the first checkresult element unless setCheckResult(CheckResult) supplied one
	 * first. Later checkresult elements in the same parse add to the same object rather than
	 * replacing it.
	 */
	private CheckResult checkResult_;
	@SuppressWarnings("unused")
	private ArrayList<CheckResult> checkResults_;
	/**
	 * Created lazily by setDictionary or setDictionaries. setDictionary appends one entry per
	 * dictionary element whose type matches a case, in the order those elements close;
	 * getDictionary exposes the first entry.
	 */
	private ArrayList<DocCheckerDictionary> dictionaryList_;
	@SuppressWarnings("unused")
	private String logincheckres_;
	/**
	 * Set together with a code by specCheck and isExistAnalyzeTool. wordParse sets it without
	 * touching errcode_, so a message can be present while the code stays empty.
	 */
	private String errmsg_;
	/**
	 * "" is the no-error state, as specCheck tests its length. specCheck uses "-1" when no file
	 * record or acceptid is available and "-2" when the checker is active; isExistAnalyzeTool
	 * returns "-3" to "-6" for missing tool executables.
	 */
	private String errcode_;
	/**
	 * Assigned by specCheck when it creates a checker from the database, and again after a checker
	 * has been fully configured.
	 */
	private DocumentChecker checker_;
	private EntryFileInfo entryfileinfo_;
	/**
	 * Holds the acceptid of a specCheck or wordParse element, or the text of a changeSearchKeyword
	 * or parseQuestionSentence element, whichever was parsed last.
	 */
	private String fileid_;
	private LocationMappingTable locationMap_;
	/**
	 * Maps index id to its paraminfo string. The same map instance is cleared and refilled by
	 * parseIndexCheckparamMap, so a reference obtained from getIndexCheckParamMap sees later
	 * refills.
	 */
	private HashMap<Integer,String> indexCheckparamMap_;

	public ServerHandler() {
		// items_ is the stack of currently open elements: startElement pushes, endElement pops,
		// and characters writes to the top.
		items_ = new Vector<ParseItem>();
		logincheckres_ = null;
		errmsg_ = null;
		errcode_ = "";
		checker_ = null;
		checkResult_ = null;
		checkResults_ = null;
		dictionaryList_ = null;
		fileid_ = null;
		entryfileinfo_ = null;
		lineseparator_ = System.getProperty("line.separator");
		indexCheckparamMap_ = new HashMap<Integer, String>();
	}
	
	public String getError() {
		return errmsg_;
	}
	
	public String getErrorCode() {
		return errcode_;
	}
	
	public DocumentChecker getChecker() {
		return checker_;
	}
	
	public String getFileId() {
		return fileid_;
	}
	
	public EntryFileInfo getEntryFileInfo() {
		return entryfileinfo_;
	}
	
	/**
	 * A result supplied before parsing is filled by the checkresult element, because
	 * setCheckResult(ParseItem) creates a new CheckResult only when this field is null.
	 */
	public void setCheckResult(CheckResult result) {
		checkResult_ = result;
	}
	
	public CheckResult getCheckResult() {
		return checkResult_;
	}

	public LocationMappingTable getLocationMap() {
		return locationMap_;
	}

	public HashMap<Integer,String> getIndexCheckParamMap() {
		return indexCheckparamMap_;
	}
	
	/**
	 * Returns the first parsed dictionary. It returns null when no dictionary element has closed
	 * yet, or when every one had a type matching no case in setDictionary.
	 */
	public DocCheckerDictionary getDictionary() {
		if (dictionaryList_ == null)
			return null;
		if (dictionaryList_.size() > 0)
			return dictionaryList_.get(0);
		return null;
	}

	public void initialize(
		ArrayList<DocCheckerDictionary> buzzWordDicts,
		ArrayList<DocCheckerDictionary> unknownWordDicts,
		ArrayList<DocCheckerDictionary> constWordDicts,
		ArrayList<DocCheckerDictionary> colloqWordDicts,
		ArrayList<DocCheckerDictionary> improperWordDicts,
		ArrayList<DocCheckerMappedDictionary> flickWordDicts,
		ArrayList<FormalInfoDictionary> formalWordDicts
		) {
		// not support cmd->server process.
	}

	/**
	 * Uses the local name when the parser supplies one and falls back to the qualified name; a
	 * parser that is not namespace aware usually reports an empty local name. The pushed item
	 * starts with an empty value plus the element's attributes, and it collects text and children
	 * until the matching endElement.
	 */
	public void startElement(String uri, String name, String qname, Attributes attrs) throws SAXException {
		String tagname = "";
		if (name != null && name.length() > 0)
			tagname = name;
		else if (qname != null && qname.length() > 0)
			tagname = qname;
		ParseItem newitem = new ParseItem("", tagname, attrs);
		items_.addElement(newitem);
	}

	/**
	 * Pops the element just closed and either hands it to the reader for its tag or appends it to
	 * its parent. A dispatched element is not attached to its parent, so a dispatched tag nested
	 * in another element is consumed at its own close, and the parent's reader does not see it.
	 */
	public void endElement(String uri, String name, String qname) throws SAXException {
		String tagname = "";
		if (name != null && name.length() > 0)
			tagname = name;
		else if (qname != null && qname.length() > 0)
			tagname = qname;
		// A closing tag with nothing open is ignored instead of raising an error.
		if (items_.isEmpty()) return;

		ParseItem target = items_.lastElement();
		// The closing name must equal the name on top of the stack; otherwise parsing stops with a
		// SAXException.
		if (!tagname.equals(target.getName())) {
			throw new SAXException("Unknown format");
		}

		// The item is removed before dispatch, so the top of items_ is now the parent, which the
		// fallback branch relies on.
		items_.removeElementAt(items_.size() - 1);

		if (tagname.equals(LOGINCHECK_TAG)) {
			setLoginResult(target);
		}
		else if (tagname.equals(CHKRES_TAG)) {
			setCheckResult(target);
		}
		else if (tagname.equals(BASETEXT_TAG)) {
			setBaseText(target);
		}
		else if (tagname.equals(DICTIONARY_TAG)) {
			setDictionary(target);
		}
		else if (tagname.equals(DICTIONARYSET_TAG)) {
			setDictionaries(target);
		}
		else if (tagname.equals(REQUESTRES_TAG)) {
			setRequestRes(target);
		}
		else if (tagname.equals(SPECCHECK_TAG)) {
			specCheck(target);
		}
		else if (tagname.equals(LOCATIONMAP_TAG)) {
			parseLocationMap(target);
		}
		else if (tagname.equals(INDEXMAP_TAG)) {
			parseIndexCheckparamMap(target);
		}
		else if (tagname.equals(WORDPARSE_TAG)) {
			wordParse(target);
		}
		else if (tagname.equals(SEARCHKEY_TAG)) {
			searchKeyword(target);
		}
		else if (tagname.equals(QUESTION_TAG)) {
			parseQuestionSentence(target);
		}
		else {
			// end of other tag(item etc.)
			if (items_.size() < 1)
				return;

			// add to parent.
			ParseItem parentitem = items_.lastElement();
			// Closed children become values of the parent in document order, mixed with the
			// parent's text chunks; the readers skip values that are not ParseItems.
			parentitem.addValue(target);
		}
	}

	/**
	 * SAX may split one text run into several calls, so each chunk is stored as its own String
	 * value, and getStringData and parseElement join them later. Whitespace between child elements
	 * can also arrive here and becomes a String value of the enclosing element.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		String nowval = new String(ch, start, length);
		if (nowval.length() == 0) return;
		// Text outside any open element is dropped.
		if (items_.isEmpty()) return;

		// add to parent
		ParseItem target = items_.get(items_.size()-1);
		target.addValue(nowval);
	}

	/**
	 * Keeps the res attribute of a logincheck element; when the attribute is missing, the earlier
	 * value stays.
	 */
	private void setLoginResult(ParseItem target) {
		Attributes attr = target.getAttributes();
		String res = attr.getValue("res");
		if (res != null)
			logincheckres_ = res;
	}

	/**
	 * Reads the result, resultmessage and alltreemodels children in document order. resultmessage
	 * looks up tree models by id among those that alltreemodels already stored, so those lookups
	 * succeed only if alltreemodels comes before resultmessage within the element.
	 */
	private void setCheckResult(ParseItem target) {
		if (checkResult_ == null)
			checkResult_ = new CheckResult();

		ParseItem nowitem;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("result")) {
				parseCheckResult(nowitem, checkResult_);
			}
			else if (nowitem.getName().equals("resultmessage")) {
				parseCheckResultMessage(nowitem, checkResult_);
			}
			else if (nowitem.getName().equals("alltreemodels")) {
				parseCheckTreeModels(nowitem, checkResult_);
			}
		}
	}

	/**
	 * Each counter is parsed in its own try. A missing or non-numeric attribute makes the parse
	 * throw, and that setter is then not called, leaving the CheckResult's own value. Example:
	 * linenum="12" and wordnum="" set the line count to 12 and leave the word count untouched.
	 */
	private void parseCheckResult(ParseItem baseitem, CheckResult checkResult) {
		Attributes attr = baseitem.getAttributes();
		String strval = attr.getValue("linenum");
		try { checkResult.setLineNum(Integer.parseInt(strval)); } catch (Exception de) {}
		strval = attr.getValue("wordnum");
		try { checkResult.setWordNum(Integer.parseInt(strval)); } catch (Exception de) {}
		strval = attr.getValue("charnum");
		try { checkResult.setCharacterNum(Integer.parseInt(strval)); } catch (Exception de) {}
		strval = attr.getValue("warnnum");
		try {checkResult.setWarningNum(Integer.parseInt(strval)); }catch (Exception de) {}
		strval = attr.getValue("confirmnum");
		try {checkResult.setConfirmNum(Integer.parseInt(strval)); } catch (Exception de) {}
		strval = attr.getValue("recommendnum");
		try {checkResult.setRecommendNum(Integer.parseInt(strval)); } catch (Exception de) {}
		strval = attr.getValue("ambiguouseRatio");
		try {checkResult.setAmbiguouseRatio(Float.parseFloat(strval));} catch (Exception de) {}
	}

	/**
	 * Builds one message from a resultmessage element. A repeated child overwrites the earlier
	 * one, so the last occurpos, type, message or recommendstr wins. Missing parts keep the
	 * defaults below: "" for target and texts, -1 for the three codes. Check targets are collected
	 * first and added only after the message and its tree model are recorded.
	 */
	private void parseCheckResultMessage(ParseItem baseitem, CheckResult checkResult) {
		ArrayList<CheckTargetInfo> targetlist = new ArrayList<CheckTargetInfo>();
		TreeModel treemodel = null;
		ArrayList<Integer> useids = new ArrayList<Integer>();
		String target;
		int maintype;
		int subtype;
		int errcode;
		String message;
		String recommendstr;
		String strval;
		ParseItem nowitem;
		Iterator iter;
		Object nowobj;
		iter = baseitem.getValues().iterator();

		target = "";
		maintype = -1;
		subtype = -1;
		errcode = -1;
		message = "";
		recommendstr = "";
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("occurpos")) {
				Attributes attr = nowitem.getAttributes();
				// A missing value attribute makes target null rather than the "" default.
				target = attr.getValue("value");
			}
			else if (nowitem.getName().equals("type")) {
				Attributes attr = nowitem.getAttributes();
				String maintypestr = attr.getValue("maintype");
				String subtypestr = attr.getValue("subtype");
				String errcodestr = attr.getValue("errcode");
				// The three codes parse independently, so a bad maintype does not stop subtype or
				// errcode from being read.
				try {maintype = Integer.parseInt(maintypestr); } catch (Exception de) {}
				try {subtype = Integer.parseInt(subtypestr); } catch (Exception de) {}
				try {errcode = Integer.parseInt(errcodestr); } catch (Exception de) {}
			}
			else if (nowitem.getName().equals("message")) {
				// getStringData appends a line separator to non-empty text, so message and
				// recommendstr end with one.
				message = getStringData(nowitem);
			}
			else if (nowitem.getName().equals("recommendstr")) {
				recommendstr = getStringData(nowitem);
			}
			else if (nowitem.getName().equals("checktargetinfo")) {
				// getCheckTargetInfo returns null unless all three required parts parsed; such
				// targets are dropped.
				CheckTargetInfo info = getCheckTargetInfo(nowitem);
				if (info != null)
					targetlist.add(info);
			}
			else if (nowitem.getName().equals("useids")) {
				Iterator subiter = nowitem.getValues().iterator();
				while (subiter.hasNext()) {
					Object subobj = subiter.next();
					if (!(subobj instanceof ParseItem)) continue;
					ParseItem subitem = (ParseItem)subobj;
					if (subitem.getName().equals("useid")) {
						Attributes attr = subitem.getAttributes();
						strval = attr.getValue("value");
						// Non-numeric useid values are skipped; the others are kept in document
						// order.
						try { useids.add(Integer.parseInt(strval)); } catch (Exception de) {}
					}
				}
			}
			else if (nowitem.getName().equals("treemodel")) {
				Attributes attr = nowitem.getAttributes();
				strval = attr.getValue("id");
				if (strval != null && strval.length() > 0) {
					// Searches the models that parseCheckTreeModels already stored in checkResult.
					// An empty or missing id leaves treemodel null.
					treemodel = getTreeModel(strval, checkResult);
				}
			}
		}
		// The message is recorded even when no child matched, using the defaults set above.
		checkResult.addMessage(target, maintype, subtype, errcode, message, recommendstr);
		checkResult.setTreeModel(-1, treemodel, useids);

		Iterator<CheckTargetInfo> iiter = targetlist.iterator();
		while (iiter.hasNext()) {
			CheckTargetInfo nowinfo = iiter.next();
			checkResult.addTarget(nowinfo.getDataStr(), nowinfo.getLineNo(), nowinfo.getOffset());
		}
	}

	/**
	 * Walks the groups from getOriginalTreeModels in order and returns the first model whose getID
	 * equals the parsed id. A non-numeric id, or any exception thrown during the walk, is caught
	 * and gives null.
	 */
	private TreeModel getTreeModel(String idval, CheckResult checkResult) {
		TreeModel result = null;
		try {
			int id = Integer.parseInt(idval);

			ArrayList<ArrayList<TreeModel>> tmodellist = checkResult.getOriginalTreeModels();
			Iterator<ArrayList<TreeModel>> titer = tmodellist.iterator();
			while (titer.hasNext()) {
				ArrayList<TreeModel> nowlist = titer.next();
				Iterator<TreeModel> subiter = nowlist.iterator();
				while (subiter.hasNext()) {
					TreeModel nowmodel = subiter.next();
					if (nowmodel.getID() == id) {
						result = nowmodel;
						// The break leaves only the inner list; the check below then returns, so
						// later groups are not searched.
						break;
					}
				}
				if (result != null)
					return result;
			}
		} catch (Exception de) {}
		return result;
	}

	/**
	 * Passes each treemodels child to parseTreeModels; any other child is ignored.
	 */
	private void parseCheckTreeModels(ParseItem baseitem, CheckResult checkResult) {
		ParseItem nowitem;
		Iterator iter = baseitem.getValues().iterator();

		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("treemodels")) {
				parseTreeModels(nowitem, checkResult);
			}
		}
	}

	/**
	 * Stores each treemodel child under the group number taken from the index attribute. A missing
	 * or non-numeric index, or a literal "-1", skips the whole group. Example: index="2" with two
	 * treemodel children calls addOriginalTreeModel(2, …) twice, in document order.
	 */
	private void parseTreeModels(ParseItem baseitem, CheckResult checkResult) {
		ParseItem nowitem;
		Iterator iter;
		Attributes attr = baseitem.getAttributes();
		String indexstr = attr.getValue("index");
		int index = -1;
		try { index = Integer.parseInt(indexstr); } catch (Exception de) {}
		if (index == -1) return;

		iter = baseitem.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("treemodel")) {
				TreeModel newmodel = getTreeModel(nowitem);
				checkResult.addOriginalTreeModel(index, newmodel);
			}
		}
	}

	/**
	 * Builds one TreeModel from a treemodel element. The id attribute is required; without a
	 * parseable id, null is returned before anything else is read. mode, nextelemid and lineNo
	 * each default to -1 when they are missing or invalid. Symbol and relation entries under
	 * elements are created in document order, given this model as container and added to it.
	 */
	private TreeModel getTreeModel(ParseItem baseitem) {
		TreeModel result;
		String idstr;
		int id = -1;
		int styleMode = -1;
		int nextElemId = -1;
		int lineNo = -1;
		ArrayList<String> options;
		ParseItem nowitem;
		ParseItem subitem;
		Iterator iter;
		Attributes attr = baseitem.getAttributes();
		idstr = attr.getValue("id");
		try { if (idstr != null && idstr.length() > 0) id = Integer.parseInt(idstr); } catch (Exception de) {}
		if (id == -1) return null;

		idstr = attr.getValue("mode");
		try { if (idstr != null && idstr.length() > 0) styleMode = Integer.parseInt(idstr); } catch (Exception de) {}
		idstr = attr.getValue("nextelemid");
		try { if (idstr != null && idstr.length() > 0) nextElemId = Integer.parseInt(idstr); } catch (Exception de) {}
		idstr = attr.getValue("lineNo");
		try { if (idstr != null && idstr.length() > 0) lineNo = Integer.parseInt(idstr); } catch (Exception de) {}
		result = new TreeModel(id, styleMode);
		result.setNextElementID(nextElemId);
		result.setLineNo(lineNo);

		options = new ArrayList<String>(); // yet
		iter = baseitem.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("elements")) {
				Iterator subiter = nowitem.getValues().iterator();
				while (subiter.hasNext()) {
					Object subobj = subiter.next();
					if (!(subobj instanceof ParseItem)) continue;
					subitem = (ParseItem)subobj;
					TreeElement newelem = null;
					if (subitem.getName().equals("symbolelement")) {
						newelem = getSymbolElement(subitem);
					}
					else if (subitem.getName().equals("relationelement")) {
						// The model is passed as it stands at this point, because
						// getRelationshipElement finds the relation's endpoints among the model's
						// content.
						newelem = getRelationshipElement(subitem, result);
					}
					// Unrecognized children, and entries that fail their own checks, give null and
					// are not added.
					if (newelem != null) {
						newelem.setContainer(result);
						result.addElement(newelem);
					}
				}
			}
			else if (nowitem.getName().equals("highlightcolor")) {
				getColor(nowitem);
			}
			else if (nowitem.getName().equals("options")) {
				String getval = getStringData(nowitem);
				if (getval.length() > 0)
					options.add(getval);
			}
		}

		return result;
	}

	/**
	 * Starts from ("", -1, -1) and counts three successes: non-empty string1, a parsed lineno and
	 * a parsed offset. A count under three returns null. Example: string1 "abc", lineno="4" and
	 * offset="10" count 3 and return the info; without offset the count is 2 and the result is
	 * null. string2 replaces the data string when non-empty but adds nothing to the count, and
	 * neither do the colors.
	 */
	private CheckTargetInfo getCheckTargetInfo(ParseItem baseitem) {
		CheckTargetInfo result = new CheckTargetInfo("", -1, -1);
		int itemnum = 0;
		String strval;
		ParseItem nowitem;
		Iterator iter = baseitem.getValues().iterator();
		Object nowobj;
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("string1")) {
				strval = getStringData(nowitem);
				if (strval.length() > 0) {
					// The stored text keeps the trailing line separator added by getStringData.
					result.setDataStr(strval);
					itemnum++;
				}
			}
			else if (nowitem.getName().equals("string2")) {
				strval = getStringData(nowitem);
				if (strval.length() > 0) {
					result.setDataStr(strval);
				}
			}
			else if (nowitem.getName().equals("fgcolor")) {
				Color color = getColor(nowitem);
				if (color != null)
					result.setColor(color);
			}
			else if (nowitem.getName().equals("bgcolor")) {
				Color color = getColor(nowitem);
				if (color != null)
					result.setBGColor(color);
			}
			else if (nowitem.getName().equals("location")) {
				Attributes attr = nowitem.getAttributes();
				String linestr = attr.getValue("lineno");
				try {
					result.setLineNo(Integer.parseInt(linestr));
					itemnum++;
				} catch (Exception de) {}
				String offsetstr = attr.getValue("offset");
				try { result.setOffset(Integer.parseInt(offsetstr));
					itemnum++;
				} catch (Exception de) {}
			}
		}
		if (itemnum < 3) return null;

		return result;
	}

	/**
	 * Requires id, partsid and type. id and partsid use -1 as their missing marker while type uses
	 * -2, so type="-1" is accepted, but an id or partsid of -1 rejects the element. The fgcolor,
	 * bgcolor, bounds, showword and knpparts children are then applied in document order.
	 */
	@SuppressWarnings("unused")
	private SymbolElement getSymbolElement(ParseItem baseitem) {
		String strval;
		ParseItem nowitem;
		Iterator iter;
		Object nowobj;
		Attributes attr;

		attr = baseitem.getAttributes();
		strval = attr.getValue("id");
		int id = -1;
		try { if (strval != null && strval.length() > 0) id = Integer.parseInt(strval); } catch (Exception de) {}
		strval = attr.getValue("partsid");
		int partsid = -1;
		try { if (strval != null && strval.length() > 0) partsid = Integer.parseInt(strval); } catch (Exception de) {}
		strval = attr.getValue("type");
		int type = -2;
		try { if (strval != null && strval.length() > 0) type = Integer.parseInt(strval); } catch (Exception de) {}
		if (id == -1 || partsid == -1 || type == -2) return null;

		SymbolElement result = new SymbolElement();
		result.setElementID(id);
		result.setPartsId(partsid);
		result.setDataType(type);
		int partnum = 0;
		iter = baseitem.getValues().iterator();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("fgcolor")) {
				Color color = getColor(nowitem);
				if (color != null)
					result.setForegroundColorImpl(color);
			}
			else if (nowitem.getName().equals("bgcolor")) {
				Color color = getColor(nowitem);
				if (color != null)
					result.setBackgroundColorImpl(color);
			}
			else if (nowitem.getName().equals("bounds")) {
				attr = nowitem.getAttributes();
				String xstr = attr.getValue("x");
				String ystr = attr.getValue("y");
				String wstr = attr.getValue("width");
				String hstr = attr.getValue("height");
				int x = -1;
				int y = -1;
				int width = -1;
				int height = -1;
				try {
					x = Integer.parseInt(xstr);
					y = Integer.parseInt(ystr);
					width = Integer.parseInt(wstr);
					height = Integer.parseInt(hstr);
					// All four bounds values are parsed in the same try as setBoundsImpl, so one
					// bad or missing value leaves the bounds unset.
					result.setBoundsImpl(new Rectangle(x,y,width,height));
				} catch (Exception de) {}
			}
			else if (nowitem.getName().equals("showword")) {
				result.setWord(getStringData(nowitem));
			}
			else if (nowitem.getName().equals("optionwords")) {
				// not supported yet
			}
			else if (nowitem.getName().equals("knpparts")) {
				// The first knpparts child goes through setParseData, and each later one through
				// addParseData. Example: three knpparts children give set, add, add.
				partnum++;
				if (partnum == 1)
					result.setParseData(getKNPParts(nowitem));
				else
					result.addParseData(getKNPParts(nowitem));
			}
		}
		return result;
	}

	/**
	 * Requires a parseable index and a non-empty type; otherwise the result is null. Both numbers
	 * share one try, so a bad index skips kakariIndex too (the element is then rejected), while a
	 * bad kakariIndex leaves index set and kakariindex at -1. kakariType supplies its first
	 * character, or 'P' when absent. isPredicate counts only as the exact text "true".
	 */
	private KNPParts getKNPParts(ParseItem baseitem) {
		Attributes attr = baseitem.getAttributes();
		String indexstr = attr.getValue("index");
		String typestr = attr.getValue("type");
		String kakariindexstr = attr.getValue("kakariIndex");
		String kakaritypestr = attr.getValue("kakariType");
		String isPredstr = attr.getValue("isPredicate");
		int index = -1;
		int kakariindex = -1;
		char kakaritype = 'P';

		try {
			if (indexstr != null && indexstr.length() > 0) index = Integer.parseInt(indexstr);
			if (kakariindexstr != null && kakariindexstr.length() > 0) kakariindex = Integer.parseInt(kakariindexstr);
		} catch (Exception de) {}
		if (index == -1 || typestr == null || typestr.length() == 0) return null;
		if (kakaritypestr != null && kakaritypestr.length() > 0) {
			kakaritype = kakaritypestr.charAt(0);
		}
		KNPParts result = new KNPParts(null, null, typestr, kakariindex, kakaritype, "", "", "");

		if (isPredstr != null && isPredstr.equals("true"))
			result.setPredicate(true);

		ArrayList<String>eparts = new ArrayList<String>();
		ParseItem nowitem;
		Iterator iter = baseitem.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("word")) {
				result.setWord(getStringData(nowitem));
			}
			else if (nowitem.getName().equals("parsedetail")) {
				result.setParseDetail(getStringData(nowitem));
			}
			else if (nowitem.getName().equals("element")) {
				String elemw = null;
				String elemt = null;
				String elemb = null;
				String elemd = null;
				ParseItem subitem;
				Iterator subiter = nowitem.getValues().iterator();
				while (subiter.hasNext()) {
					Object subobj = subiter.next();
					if (!(subobj instanceof ParseItem)) continue;
					subitem = (ParseItem)subobj;
					if (subitem.getName().equals("parts")) {
						elemw = getStringData(subitem);
					}
					else if (subitem.getName().equals("type")) {
						elemt = getStringData(subitem);
					}
					else if (subitem.getName().equals("baseword")) {
						elemb = getStringData(subitem);
					}
					else if (subitem.getName().equals("detailtype")) {
						elemd = getStringData(subitem);
					}
				}
				if (elemw != null && elemt != null && elemb != null && elemd != null)
					result.addWord(elemw, elemt, elemd, elemb);
			}
		}

		return result;
	}

	/**
	 * Needs source and target ids that match SymbolElements in model.getContent(); other element
	 * kinds are skipped. All three ids parse in one try, so a bad id attribute stops the parsing
	 * of sourceid and targetid, which stay -1 and reject the relation. The search does not stop at
	 * a match, so if several symbols share an id, the last one in the content is used.
	 */
	private RelationshipElement getRelationshipElement(ParseItem baseitem, TreeModel model) {
		String idstr;
		String srcidstr;
		String tgtidstr;
		ParseItem nowitem;
		Iterator iter;
		Iterator eiter;
		Iterator subiter;

		Attributes attr = baseitem.getAttributes();
		idstr = attr.getValue("id");
		srcidstr = attr.getValue("sourceid");
		tgtidstr = attr.getValue("targetid");
		int id = -1;
		int srcid = -1;
		int tgtid = -1;
		try {
			if (idstr != null && idstr.length() > 0) id = Integer.parseInt(idstr);
			if (srcidstr != null && srcidstr.length() > 0) srcid = Integer.parseInt(srcidstr);
			if (tgtidstr != null && tgtidstr.length() > 0) tgtid = Integer.parseInt(tgtidstr);
		} catch (Exception de) {}
		if (srcid == -1 || tgtid == -1) return null;

		ArrayList<TreeElement> elements = model.getContent();
		eiter = elements.iterator();
		SymbolElement srcelem = null;
		SymbolElement tgtelem = null;
		while (eiter.hasNext()) {
			TreeElement nowelem = (TreeElement)eiter.next();
			if (!(nowelem instanceof SymbolElement)) continue;
			if (nowelem.getElementID() == srcid) srcelem = (SymbolElement)nowelem;
			if (nowelem.getElementID() == tgtid) tgtelem = (SymbolElement)nowelem;
		}
		if (srcelem == null || tgtelem == null) return null;

		RelationshipElement result = new RelationshipElement();
		result.initConnection(srcelem, tgtelem);
		iter = baseitem.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("fgcolor")) {
				Color color = getColor(nowitem);
				if (color != null)
					result.setForegroundColorImpl(color);
			}
			else if (nowitem.getName().equals("bgcolor")) {
				Color color = getColor(nowitem);
				if (color != null)
					result.setBackgroundColorImpl(color);
			}
			else if (nowitem.getName().equals("showword")) {
				result.setWord(getStringData(nowitem));
			}
			else if (nowitem.getName().equals("path")) {
				subiter = nowitem.getValues().iterator();
				ArrayList<Point> pntlist = new ArrayList<Point>();
				Point stpnt = null;
				Point endpnt = null;
				while (subiter.hasNext()) {
					Object subobj = subiter.next();
					if (!(subobj instanceof ParseItem)) continue;
					ParseItem subitem = (ParseItem)subobj;
					if (subitem.getName().equals("startposition")) {
						stpnt = getPoint(subitem);
					}
					else if (subitem.getName().equals("endposition")) {
						endpnt = getPoint(subitem);
					}
					else if (subitem.getName().equals("position")) {
						Point nowpnt = getPoint(subitem);
						if (nowpnt != null)
							pntlist.add(nowpnt);
					}
				}
				// The path changes only when both start and end parse. Slot 0 gets the start and
				// slot 1 the end, and then each intermediate position is passed to insertPoint at
				// index 1.
				if (stpnt != null && endpnt != null) {
					BinaryPath nowpath = result.getPath();
					nowpath.setPoint(0, stpnt);
					nowpath.setPoint(1, endpnt);
					Iterator<Point> piter = pntlist.iterator();
					while (piter.hasNext())
						nowpath.insertPoint(1, piter.next());
				}
			}
		}
		return result;
	}

	/**
	 * Both x and y must parse; Integer.parseInt throws NumberFormatException on null or
	 * non-numeric text, and that gives null here.
	 */
	private Point getPoint(ParseItem baseitem) {
		String xstr;
		String ystr;

		Attributes attr = baseitem.getAttributes();
		xstr = attr.getValue("x");
		ystr = attr.getValue("y");
		try {
			int x = Integer.parseInt(xstr);
			int y = Integer.parseInt(ystr);
			return new Point(x, y);
		} catch (Exception de) {}
		return null;
	}

	private void setBaseText(ParseItem target) {
		Attributes attr = target.getAttributes();
		Iterator iter = target.getValues().iterator();
	}

	private void setDictionaries(ParseItem target) {
		// The list is kept, so dictionaries that setDictionary added while this element's
		// children were closing remain in it.
		if (dictionaryList_ == null)
			dictionaryList_ = new ArrayList<DocCheckerDictionary>();
		ParseItem subitem;
		Iterator iter = target.getValues().iterator();
		Object nowobj;
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (nowobj instanceof ParseItem) {
				subitem = (ParseItem)nowobj;
				if (subitem.getName().equals(DICTIONARY_TAG))
					setDictionary(subitem);
			}
		}
	}

	private void setRequestRes(ParseItem target) {
		ParseItem subitem;
		Iterator iter = target.getValues().iterator();
		Object nowobj;
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (nowobj instanceof ParseItem) {
				subitem = (ParseItem)nowobj;
			}
		}
	}

	/**
	 * Chooses the dictionary class from the numeric type attribute, adds the dictionary to
	 * dictionaryList_, and then fills it from the item children. The four branches cover plain
	 * word lists, word pairs, KNP entries and formal-info entries. A type that is missing,
	 * non-numeric or matches none of the cases adds nothing.
	 */
	private void setDictionary(ParseItem target) {
		String type;
		String name;
		String id;
		Attributes attr;

		if (dictionaryList_ == null)
			dictionaryList_ = new ArrayList<DocCheckerDictionary>();

		attr = target.getAttributes();
		Iterator iter = target.getValues().iterator();
		type = attr.getValue("type");
		name = attr.getValue("name");
		id = attr.getValue("id");
		int typeid = -1;
		try { typeid = Integer.parseInt(type); } catch (Exception de) {}
		switch (typeid) {
		case DocCheckerDictionary.BUZZWORD_DICTIONARY:
		case DocCheckerDictionary.CONSTWORD_DICTIONARY:
		case DocCheckerDictionary.IMPROPERWORD_DICTIONARY:
		case DocCheckerDictionary.COLLOQUIALSTYLE_DICTIONARY:
			DocCheckerDictionary newdict = new DocCheckerDictionary(name, typeid);
			// The id attribute is stored as text exactly as given, and is null when absent.
			newdict.setId(id);
			dictionaryList_.add(newdict);
			parseSimpleDictionary(newdict, target);
			break;
		case DocCheckerDictionary.FLICKWORD_DICTIONARY:
		case DocCheckerDictionary.TERMWORD_DICTIONARY:
			DocCheckerMappedDictionary newdict2 = new DocCheckerMappedDictionary(name, typeid);
			newdict2.setId(id);
			dictionaryList_.add(newdict2);
			parseMappedDictionary(newdict2, target);
			break;
		case DocCheckerDictionary.KNP_DICTIONARY:
			KnpDictionary newdict3 = new KnpDictionary(name);
			newdict3.setId(id);
			dictionaryList_.add(newdict3);
			parseKnpDictionary(newdict3, target);
			break;
		case DocCheckerDictionary.FORMAL_DICTIONARY:
			FormalInfoDictionary newdict4 = new FormalInfoDictionary(name);
			newdict4.setId(id);
			dictionaryList_.add(newdict4);
			parseFormalDictionary(newdict4, target);
			break;
		}
	}

	/**
	 * Replaces the five predefined XML entities with their characters, using String.replaceAll.
	 * &amp; is handled first.
	 */
	protected String reescapeXMLString(String basestr) {
		// Trace: "a &lt; b &amp; c" becomes "a < b & c". The keywords hold no regex metacharacters
		// and the replacements no $ or backslash, so replaceAll acts as a literal replacement
		// here.
		String[] keywords = new String[5];
		keywords[0] = "&amp;";
		keywords[1] = "&lt;";
		keywords[2] = "&gt;";
		keywords[3] = "&apos;";
		keywords[4] = "&quot;";
		String exchangestr[] = new String[5];
		exchangestr[0] = "&";
		exchangestr[1] = "<";
		exchangestr[2] = ">";
		exchangestr[3] = "'";
		exchangestr[4] = "\"";
		String workstr = basestr;
		for (int i=0; i<keywords.length; i++)
			workstr = workstr.replaceAll(keywords[i], exchangestr[i]);
		return workstr;
	}

	/**
	 * Each item child adds its word attribute; other children are ignored, and no de-duplication
	 * happens here.
	 */
	protected void parseSimpleDictionary(DocCheckerDictionary newdict, ParseItem target) {
		ParseItem subitem;
		String word;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals(ITEM_TAG)) {
				Attributes attr = subitem.getAttributes();
				word = attr.getValue("word");
				newdict.addWord(word);
			}
		}
	}

	/**
	 * Each item child adds its word attribute paired with its otherword attribute.
	 */
	protected void parseMappedDictionary(DocCheckerMappedDictionary newdict, ParseItem target) {
		ParseItem subitem;
		String word;
		String otherword;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals(ITEM_TAG)) {
				Attributes attr = subitem.getAttributes();
				word = attr.getValue("word");
				otherword = attr.getValue("otherword");
				newdict.addWord(word, otherword);
			}
		}
	}

	/**
	 * The type attribute must be numeric; otherwise the continue skips that entry. Example:
	 * type="3" adds the word with type 3, while type="abc" adds nothing.
	 */
	protected void parseKnpDictionary(KnpDictionary newdict, ParseItem target) {
		ParseItem subitem;
		String word;
		String yomi;
		String typestr;
		int type;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals(ITEM_TAG)) {
				Attributes attr = subitem.getAttributes();
				word = attr.getValue("word");
				yomi = attr.getValue("yomi");
				typestr = attr.getValue("type");
				type = 0;
				try { type  = Integer.parseInt(typestr); } catch (Exception de) {continue;}
				newdict.addWord(word, yomi, type);
			}
		}
	}

	/**
	 * The four texts are reset to "" for each item, so a child missing from one item does not
	 * carry over the previous item's value. Texts come from parseElement, which joins the raw
	 * chunks without the trailing separator that getStringData adds. The type is passed on as
	 * unparsed text, and a repeated child overwrites the earlier one.
	 */
	protected void parseFormalDictionary(FormalInfoDictionary newdict, ParseItem target) {
		String word;
		String typestr;
		String formalstr;
		String explanation;
		String initvalue;
		String restriction;
		ParseItem subitem;
		ParseItem elemitem;
		String elemtext;
		Object nowobj;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals(ITEM_TAG)) {
				formalstr = "";
				explanation = "";
				initvalue = "";
				restriction = "";
				Attributes attr = subitem.getAttributes();
				word = attr.getValue("word");
				typestr = attr.getValue("type");
				StringBuilder builder = new StringBuilder();
				Iterator subiter = subitem.getValues().iterator();
				while (subiter.hasNext()) {
					Object subobj = subiter.next();
					if (!(subobj instanceof ParseItem)) continue;
					elemitem = (ParseItem)subobj;
					elemtext = parseElement(elemitem);
					if (elemitem.getName().equals("formalstr")) {
						formalstr = elemtext;
					}
					else if (elemitem.getName().equals("memo")) {
						explanation = elemtext;
					}
					else if (elemitem.getName().equals("initialValue")) {
						initvalue = elemtext;
					}
					else if (elemitem.getName().equals("restriction")) {
						restriction = elemtext;
					}
				}
				newdict.addWord(word, formalstr, explanation, typestr, initvalue, restriction);
			}
		}
	}

	/**
	 * Checks the analyzer tool and then records the outcome in errcode_. It finds the checker in
	 * DocCheckerServerManager, or builds one from the database record and registers it, and
	 * refuses with -2 if the checker is active. It then sets save mode and analyzer type and
	 * applies the usedictionary, checkitems, checkmode, checkparameters and excludeWords children
	 * in document order. On success checker_ holds the configured checker and errcode_ is "".
	 */
	public void specCheck(ParseItem target) {
		Attributes attr = target.getAttributes();
		String tooltype = attr.getValue("tool");
		String fileid = attr.getValue("acceptid");
		String savemodestr = attr.getValue("savemode");
		ParseItem subitem;
		// fileid_ is set before any check, so getFileId reports the requested id even when the
		// request fails.
		fileid_ = fileid;

		DocumentChecker checker = null;
		// check that the analyze tool is ready
		errcode_ = isExistAnalyzeTool(tooltype);
		if (errcode_.length() > 0) {
			return;
		}

		// included FileId.
		if (fileid != null && fileid.length() > 0) {
			checker = DocCheckerServerManager.getChecker(fileid);
			// if not found, get from DB.
			if (checker == null) {
				EntryFileInfo fileinfo = null;
				// Database failures are swallowed here; they show up as fileinfo staying null,
				// which yields error -1 below.
				try {
					TargetfileReaderWriter tfreader = new TargetfileReaderWriter();
					tfreader.setParameters(DocCheckerServerManager.getDBParameters());
					PostgreSQLConnector connector = new PostgreSQLConnector();
					tfreader.connect(connector);
					fileinfo = tfreader.load(fileid);
					tfreader.disconnect();
				} catch (Exception dfe) {
				}
				// yet not found
				if (fileinfo == null) {
					errmsg_ = Resource.getInstance().getMessage("wrongRequest_analyze1", fileid);
					errcode_ = "-1";
					return;
				}

				// create new document checker.
				checker = new DocumentChecker();
				checker.setBaseFileId(fileid);
				checker.setBaseFile(fileinfo.getExtractFilePath());
				checker.setBaseFileTag(fileinfo.getTag());
				checker.setMappingTable(fileinfo.getLocationMap());
				checker.setOriginalFile(fileinfo.getSaveFilePath());
				checker.setClientFilePath(fileinfo.getOriginalFilePath());

				// entry to server.
				DocCheckerServerManager.entryChecker(fileid, checker);
				checker_ = checker;
			}

			// now, active?
			if (checker.isActive()) {
				errmsg_ = Resource.getInstance().getMessage("wrongRequest_analyze2", fileid);
				errcode_ = "-2";
				return;
			}

			// Only the literal "false" turns save mode off; a missing attribute or any other value
			// turns it on.
			if (savemodestr != null && savemodestr.equals("false"))
				checker.setSaveMode(false);
			else
				checker.setSaveMode(true);

			// setup analyze tool
			if (tooltype.equals("mecab"))
				checker.setAnalyzerType(DocCheckerServerManager.ANALYZER_MECAB);
			else
				checker.setAnalyzerType(DocCheckerServerManager.ANALYZER_JUMAN_KNP);
		}

		// without FileId there is nothing to check.
		if (checker == null) {
			errmsg_ = Resource.getInstance().getMessage("wrongRequest_analyze1", "");
			errcode_ = "-1";
			return;
		}

		// setup parameters
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals("usedictionary")) {
				parseUseDictionary(subitem, checker);
			}
			else if (subitem.getName().equals("checkitems")) {
				parseUseCheckItems(subitem, checker);
			}
			else if (subitem.getName().equals("checkmode")) {
				Attributes subattr = subitem.getAttributes();
				String chkmode = subattr.getValue("maintenance");
				// Only "true" changes the mode; any other value leaves the checker's current
				// maintenance setting as it was.
				if (chkmode.equals("true"))
					checker.setMaintenanceMode(true);
			}
			else if (subitem.getName().equals("checkparameters")) {
				parseCheckParameters(subitem, checker);
			}
			else if (subitem.getName().equals("excludeWords")) {
				parseExcludeWords(subitem, checker);
			}
		}
		checker_ = checker;
	}

	/**
	 * Returns "" when the requested tools are present, or an error code after setting errmsg_. On
	 * Mac it returns "" at once, with no waiting and no file checks. Otherwise it waits until
	 * server initialization finishes, polling every 100 ms, and an interrupt ends the wait early.
	 * For "mecab" it checks mecab.exe and cabocha.exe under user.dir/mecab/bin; any other tooltype
	 * checks juman.exe under jumanPath_ and knp.exe under knpPath_. A later failure overwrites an
	 * earlier one, so with both files missing the result is -6 or -4 with the second file's
	 * message.
	 */
	private String isExistAnalyzeTool(String tooltype) {
		String result = "";
		if (Global.isMac()) {
			return result;
		}

		// 初期化が終了するまで延々待つ
		while (DocCheckerServerManager.finishInitialize_ == false) {
			try { Thread.sleep(100); } catch (Exception de) {break;}
		}

		// ファイル存在チェックを行う.
		if (tooltype.equals("mecab")) {
			// The path is resolved against the process working directory, so the tools must sit in
			// mecab/bin beneath it.
			File cmdroot = new File(System.getProperty("user.dir"));
			File mcpath = new File(cmdroot, "mecab/bin/mecab.exe");
			File ccpath = new File(cmdroot, "mecab/bin/cabocha.exe");
			if (!mcpath.exists()) {
				errmsg_ = Resource.getInstance().getMessage("notFoundMecab", mcpath.getAbsolutePath());
				result = "-5";
			}
			if (!ccpath.exists()) {
				errmsg_ = Resource.getInstance().getMessage("notFoundMecab", ccpath.getAbsolutePath());
				result = "-6";
			}
		}
		else {
			if (DocCheckerServerManager.jumanPath_.length() > 0) {
				String prgname = "juman.exe";
				File jroot = new File(DocCheckerServerManager.jumanPath_);
				File jpath = new File(jroot, prgname);
				if (!jpath.exists()) {
					errmsg_ = Resource.getInstance().getMessage("notFoundJumanKnp", jpath.getAbsolutePath());
					result = "-3";
				}
			}
			else {
				errmsg_ = Resource.getInstance().getMessage("notFoundJumanKnp", "--not found JUMAN install directory--");
				result = "-3";
			}
			if (DocCheckerServerManager.knpPath_.length() > 0) {
				String prgname = "knp.exe";
				File kroot = new File(DocCheckerServerManager.knpPath_);
				File kpath = new File(kroot, prgname);
				if (!kpath.exists()) {
					errmsg_ = Resource.getInstance().getMessage("notFoundJumanKnp", kpath.getAbsolutePath());
					result = "-4";
				}
			}
			else {
				errmsg_ = Resource.getInstance().getMessage("notFoundJumanKnp", "-- not found KNP install directory --");
				result = "-4";
			}
		}

		return result;
	}

	/**
	 * Connects first. A connection failure returns before resetDictionary, so the checker keeps
	 * the dictionaries it had. After the reset, each recognized child loads a dictionary by its
	 * name attribute, with "" as the second argument, into one slot. The per-child try catches
	 * load failures and ClassCastException from the casts, so the remaining children still load,
	 * and the failed slot stays as resetDictionary left it. A repeated child overwrites its slot,
	 * and disconnect errors are ignored.
	 */
	private void parseUseDictionary(ParseItem target, DocumentChecker checker) {
		ParseItem subitem;
		Iterator iter;
		Object nowobj;
		DictionaryReaderWriter dictreader = new DictionaryReaderWriter();
		try {
			dictreader.setParameters(DocCheckerServerManager.getDBParameters());
			PostgreSQLConnector connector = new PostgreSQLConnector();
			dictreader.connect(connector);
		} catch (Exception de) {
			return;
		}
		checker.resetDictionary();
		iter = target.getValues().iterator();
		while (iter.hasNext()) {
			nowobj = iter.next();
			try {
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals("buzzworddict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setBuzzWordDictionary(dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("basetooldict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setBaseToolDictionary(dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("constworddict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setConstWordDictionary(dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("improperworddict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setImproperWordDictionary(dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("colloquialworddict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setColloquialStyleDictionary(dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("flickworddict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setFlickWordDictionary((DocCheckerMappedDictionary)dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("termworddict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setTermWordDictionary((DocCheckerMappedDictionary)dictreader.load(name, ""));
			}
			else if (subitem.getName().equals("formalinfodict")) {
				Attributes attr = subitem.getAttributes();
				String name = attr.getValue("name");
				checker.setFormalInfoDictionary((FormalInfoDictionary)dictreader.load(name, ""));
			}
			} catch (Exception de) {
			}
		}
		try {
			dictreader.disconnect();
		} catch (Exception de) {
		}
	}

	/**
	 * Collects the value attribute of each checkitem child in document order and turns it into an
	 * int array of the same length. A missing or non-numeric value becomes -1. Example: "3", "x",
	 * "7" gives {3, -1, 7}; an element with no checkitem children gives an empty array.
	 */
	private void parseUseCheckItems(ParseItem target, DocumentChecker checker) {
		ParseItem subitem;
		Iterator iter = target.getValues().iterator();
		Object nowobj;
		ArrayList<String> items = new ArrayList<String>();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals("checkitem")) {
				Attributes attr = subitem.getAttributes();
				items.add(attr.getValue("value"));
			}
		}

		// setup code array.
		int[] checkitem = new int[items.size()];
		for (int i=0; i<items.size(); i++) {
			String elem = items.get(i);
			try {
				checkitem[i] = Integer.parseInt(elem);
			} catch (Exception de) {
				checkitem[i] = -1;
			}
		}
		checker.setCheckItem(checkitem);
	}

	private void parseCheckParameters(ParseItem target, DocumentChecker checker) {
		Attributes attr;
		ParseItem subitem;
		// Starts from the current mode's limits and overrides one slot per recognized child, with
		// slots 0 to 13 in the order of the branches below. The parseInt helper keeps the existing
		// value for missing or invalid text. Example: parseLimit value="5" sets val[1] to 5, while
		// value="x" keeps val[1]. The array needs at least 14 slots when taigendomeCheckMinLength
		// is present.
		int[] val = DocCheckerServerManager.getCurrentModeCheckLimits();
		ArrayList<String> items = new ArrayList<String>();
		Iterator iter = target.getValues().iterator();
		Object nowobj;
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals("sentenceLimit")) {
				attr = subitem.getAttributes();
				val[0] = parseInt(attr.getValue("value"), val[0]);
			}
			else if (subitem.getName().equals("parseLimit")) {
				attr = subitem.getAttributes();
				val[1] = parseInt(attr.getValue("value"), val[1]);
			}
			else if (subitem.getName().equals("conditionCasePartLimit")) {
				attr = subitem.getAttributes();
				val[2] = parseInt(attr.getValue("value"), val[2]);
			}
			else if (subitem.getName().equals("conditionTimePartLimit")) {
				attr = subitem.getAttributes();
				val[3] = parseInt(attr.getValue("value"), val[3]);
			}
			else if (subitem.getName().equals("particleLimit")) {
				attr = subitem.getAttributes();
				val[4] = parseInt(attr.getValue("value"), val[4]);
			}
			else if (subitem.getName().equals("particleRepeatLimit")) {
				attr = subitem.getAttributes();
				val[5] = parseInt(attr.getValue("value"), val[5]);
			}
			else if (subitem.getName().equals("kakariCountLimit")) {
				attr = subitem.getAttributes();
				val[6] = parseInt(attr.getValue("value"), val[6]);
			}
			else if (subitem.getName().equals("kakariDistanceLimit")) {
				attr = subitem.getAttributes();
				val[7] = parseInt(attr.getValue("value"), val[7]);
			}
			else if (subitem.getName().equals("maxChartypeLength")) {
				attr = subitem.getAttributes();
				val[8] = parseInt(attr.getValue("value"), val[8]);
			}
			else if (subitem.getName().equals("correctabilityCheckUnit")) {
				attr = subitem.getAttributes();
				val[9] = parseInt(attr.getValue("value"), val[9]);
			}
			else if (subitem.getName().equals("multiSentenceLineMode")) {
				attr = subitem.getAttributes();
				val[10] = parseInt(attr.getValue("value"), val[10]);
			}
			else if (subitem.getName().equals("makeRecommendConditionKey")) {
				attr = subitem.getAttributes();
				val[11] = parseInt(attr.getValue("value"), val[11]);
			}
			else if (subitem.getName().equals("subjectCheckExcludeLength")) {
				attr = subitem.getAttributes();
				val[12] = parseInt(attr.getValue("value"), val[12]);
			}
			// 体言止めチェック(最小文字数)
			else if (subitem.getName().equals("taigendomeCheckMinLength")) {
				attr = subitem.getAttributes();
				val[13] = parseInt(attr.getValue("value"), val[13]);
			}
		}
		// The whole array is passed on, mixing the overrides with the untouched defaults.
		checker.setCheckParameters(val);
	}

	/**
	 * 除外単語指定
	 * @param target
	 * @param checker
	 */
	private void parseExcludeWords(ParseItem target, DocumentChecker checker) {
		ParseItem subitem;
		Iterator iter = target.getValues().iterator();
		Object nowobj;
		// Missing or empty value attributes are skipped. setCheckExcludeWords is still called when
		// the list ends up empty, so an excludeWords element with no usable words passes an empty
		// list.
		ArrayList<String> words = new ArrayList<String>();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			subitem = (ParseItem)nowobj;
			if (subitem.getName().equals("word")) {
				Attributes attr = subitem.getAttributes();
				String nowval = attr.getValue("value");
				if (nowval != null && nowval.length() > 0) {
					words.add(nowval);
				}
			}
		}
		checker.setCheckExcludeWords(words);
	}

	/**
	 * Returns defval for null, empty or non-numeric text. Example: "12" gives 12, while "1x" or ""
	 * gives defval.
	 */
	private int parseInt(String inval, int defval) {
		if (inval == null || inval.length() == 0)
			return defval;

		int result = defval;
		try {
			result = Integer.parseInt(inval);
		} catch (Exception de) {}
		return result;
	}

	/**
	 * The type attribute chooses the table: "word" and "excel" get their own readers, and any
	 * other value uses the text-line mapping. Each reader replaces locationMap_ with the table it
	 * builds.
	 */
	private void parseLocationMap(ParseItem target) {
		Attributes attr = target.getAttributes();
		String type = attr.getValue("type");
		if (type.equals("word"))
			parseWordLocationMap(target);
		else if (type.equals("excel"))
			parseExcelLocationMap(target);
		else
			parseTextLocationMap(target);
	}

	/**
	 * Word positions come from mapitem children, and table and figure titles are keyed by their
	 * extline number. A title whose extline is not numeric is skipped.
	 */
	private void parseWordLocationMap(ParseItem target) {
		MSWordMappingTable newmap = new MSWordMappingTable(null);
		ParseItem nowitem;
		Object nowobj;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("mapitem")) {
				parseWordItem(nowitem, newmap);
			}
			else if (nowitem.getName().equals("tabletitle")) {
				Attributes attr = nowitem.getAttributes();
				String lineNo = attr.getValue("extline");
				String title = attr.getValue("title");
				try {
					newmap.addTableTitle(Integer.parseInt(lineNo), title);
				} catch (Exception de) {}
			}
			else if (nowitem.getName().equals("figuretitle")) {
				Attributes attr = nowitem.getAttributes();
				String lineNo = attr.getValue("extline");
				String title = attr.getValue("title");
				try {
					newmap.addFigureTitle(Integer.parseInt(lineNo), title);
				} catch (Exception de) {}
			}
		}
		locationMap_ = newmap;
	}

	/**
	 * tableRow and tableColumn are parsed before the branch, so a mapitem without numeric values
	 * for both is skipped by the catch, even for a paragraph position. A table position needs a
	 * tableName and row and column above 0; otherwise pageNo, paragraphName and lineNo are used.
	 * Example: tableName="T1", row 2, col 3 gives a table position, while row 0 gives a paragraph
	 * position. The extline number must also parse for the entry to be added.
	 */
	private void parseWordItem(ParseItem mapitem, MSWordMappingTable newmap) {
		// in attributes
		Attributes attr = mapitem.getAttributes();
		String pageNo = attr.getValue("pageNo");
		String headlineNo = attr.getValue("headlineNo");
		String paraName = attr.getValue("paragraphName");
		String lineNo = attr.getValue("lineNo");
		String tableName = attr.getValue("tableName");
		String tableRow = attr.getValue("tableRow");
		String tableColumn = attr.getValue("tableColumn");
		String extlineNo = attr.getValue("extline");
		String historyItem = attr.getValue("isHistoryItem");
		String isPseudocode = attr.getValue("isPseudocode");

		// invoke object.
		try {
			MSWordPosition wordpos = null;
			int row = Integer.parseInt(tableRow);
			int col = Integer.parseInt(tableColumn);
			if (tableName != null && row > 0 && col > 0)
				wordpos = new MSWordPosition(Integer.parseInt(pageNo), headlineNo, tableName, row, col);
			else
				wordpos = new MSWordPosition(Integer.parseInt(pageNo), headlineNo, paraName, Integer.parseInt(lineNo));
			if (historyItem != null && historyItem.equals("true"))
				wordpos.setHistoryItem(true);
			if (isPseudocode != null && isPseudocode.equals("true"))
				wordpos.setPseudocodeFlag(true);
			newmap.add(wordpos, Integer.parseInt(extlineNo));
		} catch (Exception de) {}
	}

	/**
	 * Each mapitem maps a sheetName and cellNo to its extline number; an entry whose extline is
	 * not numeric is skipped.
	 */
	private void parseExcelLocationMap(ParseItem target) {
		MSExcelMappingTable newmap = new MSExcelMappingTable(null);
		ParseItem nowitem;
		Attributes nowattr;
		String lineval;
		String sheet;
		String cellpos;

		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("mapitem")) {
				nowattr = nowitem.getAttributes();
				lineval = nowattr.getValue("extline");
				sheet = nowattr.getValue("sheetName");
				cellpos = nowattr.getValue("cellNo");

				try {
					newmap.add(new MSExcelPosition(sheet, cellpos), Integer.parseInt(lineval));
				} catch (Exception de) {}
			}
		}
		locationMap_ = newmap;
	}

	/**
	 * Both extline and origline must parse. add receives the original line first, then the
	 * extracted line.
	 */
	private void parseTextLocationMap(ParseItem target) {
		TextFileMappingTable newmap = new TextFileMappingTable(null);
		ParseItem nowitem;
		String extlineNo;
		String origlineNo;

		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if (!(nowobj instanceof ParseItem)) continue;
			nowitem = (ParseItem)nowobj;
			if (nowitem.getName().equals("mapitem")) {
				extlineNo = nowitem.getAttributes().getValue("extline");
				origlineNo = nowitem.getAttributes().getValue("origline");
				try {
					int extline = Integer.parseInt(extlineNo);
					int origline = Integer.parseInt(origlineNo);
					newmap.add(origline, extline);
				} catch (Exception de) {}
			}
		}
		locationMap_ = newmap;
	}

	/**
	 * The map is cleared first, so each indexCheckParamMap element replaces the previous contents.
	 * A non-numeric id skips the entry, and a repeated id keeps the later paraminfo through
	 * HashMap.put.
	 */
	private void parseIndexCheckparamMap(ParseItem target) {
		ParseItem nowitem;
		Attributes nowattr;
		String id, paraminfo;

		indexCheckparamMap_.clear();
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			Object nowobj = iter.next();
			if ((nowobj instanceof ParseItem) == false)
				continue;
			nowitem = (ParseItem) nowobj;
			if (nowitem.getName().equals("indexinfo")) {
				nowattr = nowitem.getAttributes();
				id = nowattr.getValue("id");
				paraminfo = nowattr.getValue("paraminfo");
				try {
					indexCheckparamMap_.put(
							Integer.parseInt(id), paraminfo);
				} catch (Exception de) {
				}
			}
		}
	}

	/**
	 * Joins the String chunks only and ignores child elements, adding no separator. Example:
	 * chunks "ab" and "c" give "abc".
	 */
	private String parseElement(ParseItem target) {
		StringBuilder builder = new StringBuilder();
		Object nowobj;
		Iterator iter = target.getValues().iterator();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (nowobj instanceof String)
				builder.append((String)nowobj);
		}
		return builder.toString();
	}

	/**
	 * Joins the text chunks and adds one line separator at the end. Text delivered as "ab" in
	 * one chunk or in two chunks becomes "ab" plus a separator. An element with no text gives "".
	 */
	private String getStringData(ParseItem baseitem) {
		StringBuilder builder = new StringBuilder();
		Object nowobj;
		Iterator iter = baseitem.getValues().iterator();
		while (iter.hasNext()) {
			nowobj = iter.next();
			if (nowobj instanceof String) {
				builder.append((String)nowobj);
			}
		}
		if (builder.length() > 0)
			builder.append(lineseparator_);
		return builder.toString();
	}

	/**
	 * Requires red, green, blue and alpha. A missing or non-numeric value, or a component outside
	 * 0 to 255 (which makes the Color constructor throw IllegalArgumentException), gives null.
	 * Example: 255, 0, 0, 128 gives a half-transparent red.
	 */
	private Color getColor(ParseItem baseitem) {
		Color result = null;
		int r, g, b, a;
		String rval;
		String gval;
		String bval;
		String aval;

		Attributes attr = baseitem.getAttributes();
		rval = attr.getValue("red");
		gval = attr.getValue("green");
		bval = attr.getValue("blue");
		aval = attr.getValue("alpha");
		try {
			r = Integer.parseInt(rval);
			g = Integer.parseInt(gval);
			b = Integer.parseInt(bval);
			a = Integer.parseInt(aval);
			result = new Color(r, g, b, a);
		} catch (Exception de) {};

		return result;
	}

	/**
	 * Loads the EntryFileInfo for acceptid from the database, even when a checker for that id is
	 * already in memory. On success entryfileinfo_ holds it. On failure only errmsg_ is set, and
	 * the not-found text replaces the exception text when no record came back. errcode_ is left
	 * unchanged. Without an acceptid nothing is loaded.
	 */
	public void wordParse(ParseItem target) {
		Attributes attr = target.getAttributes();
		String fileid = attr.getValue("acceptid");
		fileid_ = fileid;
		// Cleared first, so a failed or id-less request does not leave an earlier request's file
		// info visible.
		entryfileinfo_ = null;

		DocumentChecker checker = null;

		if(fileid != null && fileid.length() > 0) {
			checker = DocCheckerServerManager.getChecker(fileid);
			EntryFileInfo fileinfo = null;
			try {
					TargetfileReaderWriter tfreader = new TargetfileReaderWriter();
					tfreader.setParameters(DocCheckerServerManager.getDBParameters());
					PostgreSQLConnector connector = new PostgreSQLConnector();
					tfreader.connect(connector);
					fileinfo = tfreader.load(fileid);
					tfreader.disconnect();
				} catch (Exception dfe) {
					errmsg_ = " can not get EntryInfo [" + fileid + "] msg[" + dfe.getMessage() + "]";
				}
				// yet not found
				if (fileinfo == null) {
					errmsg_ = " can not find Checker for fileid[" + fileid + "]";
					return;
				}
				entryfileinfo_ = fileinfo;
		}
	}

	/**
	 * Stores the element's text, with the trailing line separator from getStringData, in fileid_.
	 * Example: "abc" becomes "abc" plus the separator, and an empty element gives "".
	 */
	public void searchKeyword(ParseItem target) {
		String getval = getStringData(target);
		fileid_ = getval;
	}
	
	/**
	 * Shares fileid_ with searchKeyword and the acceptid readers, so whichever of these elements
	 * is parsed last decides what getFileId returns.
	 */
	public void parseQuestionSentence(ParseItem target) {
		String getval = getStringData(target);
		fileid_ = getval;
	}
}
