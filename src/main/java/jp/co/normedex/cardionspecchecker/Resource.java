/*
 * Loads one XML-backed resource bundle twice, once for the root locale and once for the default
 * locale, and serves typed values from it through a lazily created shared instance. Every typed
 * getter funnels into getString, which tries the locale bundle first, falls back to the root
 * bundle, and returns null when neither holds the key. Most getters build the real key by
 * appending a fixed suffix to a caller's stem, so getTitle("frame") reads "frame.title" and
 * getDimension("frame.initSize") reads its ".width" and ".height" entries. Text values can carry
 * %1 to %3 placeholders that scanArgs fills, and list values can pull in other entries with ${key}
 * tokens. Shortcut strings are parsed into Swing KeyStrokes through two name-to-keycode tables
 * built in static blocks, colours and fonts are decoded once per distinct resource text and cached
 * per instance, and tool settings are stored through Global under keys prefixed with the class's
 * package name.
 */
package jp.co.normedex.cardionspecchecker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import jp.co.normedex.cardionspecchecker.util.XMLResourceBundleControl;

/**
 * リソースホルダクラス。<br>
 * リソースは「jp.co.normedex.cardionspecchecker.resource」というバンドル名で取得できる。
 */
public class Resource {
    /** リソースファイルの basename. */
    private static final String RESOURCE_BASE_NAME = "jp.co.normedex.cardionspecchecker.resource";


    // フレームの初期サイズ。
    public static final String FRAME_INIT_SIZE = "frame.initSize";

    // ツールのカスタムプロパティを読み込むのに使用するキー。
    public static final String CUSTOM_TOOL_SYSTEM_PROPERTIES_KEY = "system.custom";


    // ツールバー。
    public static final String TOOLBAR = "toolbar";
    // メニュー用のマスクキー("MenuSKey"というキーで)
    public static final String MENU_SHORTCUTKEY_MASK = "MenuSKey";

    // Tailing strings.

    public static final String SUFFIX_TITLE = ".title";
    /**
     * Each SUFFIX_ value is appended by exactly one family of getters to a caller's key stem, and
     * the combined string is then looked up verbatim; for example getName("menuItem") reads
     * "menuItem.name", and getImage("x") reads "x.image" and treats its text as a class-path
     * resource name. Renaming a suffix therefore renames every entry of that kind in the bundle
     * files.
     */
    public static final String SUFFIX_NAME = ".name";
    public static final String SUFFIX_IMAGE = ".image";
    public static final String SUFFIX_SELECTIMAGE = ".selimage";
    public static final String SUFFIX_ITEMS = ".items";
    public static final String SUFFIX_THICKNESS = ".thickness";
    public static final String SUFFIX_MESSAGE = ".message";
    public static final String SUFFIX_SHORT_DESCRIPTION = ".shortDescription";
    public static final String SUFFIX_LABEL = ".label";
    public static final String SUFFIX_MENU_LABEL = ".menuLabel";
    public static final String SUFFIX_WIDTH = ".width";
    public static final String SUFFIX_HEIGHT = ".height";
    public static final String SUFFIX_MODE_STRING = ".modeString";
    /**
     * Both getMenuShortcut and getKeyStroke read this same "<stem>.menuShortcut" entry, so one
     * value has to make sense both as a single leading character and as a key-name expression such
     * as "MenuSKey + S".
     */
    public static final String SUFFIX_MENU_SHORTCUT = ".menuShortcut";
    /**
     * Read in two different ways: getDefaultSize treats "<stem>.defaultSize" as a further stem and
     * reads its ".width" and ".height" entries, while getImageIcon reads "<stem>.defaultSize"
     * itself as one integer edge length for a square icon. A stem used for both needs both kinds
     * of entry.
     */
    public static final String SUFFIX_DEFAULT_SIZE = ".defaultSize";
    public static final String SUFFIX_MINIMUM_SIZE = ".minimumSize";
    public static final String SUFFIX_MAXIMUM_SIZE = ".maximumSize";
    public static final String SUFFIX_DISTANCE = ".distance";
    public static final String SUFFIX_LINE_THICKNESS = ".lineThickness";
    public static final String SUFFIX_MENU_ITEM_TYPE = ".menuItemType";
    /**
     * The four colour suffixes all go through getColorImpl but with different fallbacks: ".color"
     * and ".foregroundColor" fall back to black, ".highlightColor" and ".backgroundColor" to
     * white, whenever the entry is missing or its text cannot be decoded.
     */
    public static final String SUFFIX_COLOR = ".color";
    public static final String SUFFIX_HIGHLIGHT_COLOR = ".highlightColor";
    public static final String SUFFIX_BACKGROUND_COLOR = ".backgroundColor";
    public static final String SUFFIX_FOREGROUND_COLOR = ".foregroundColor";
    /**
     * A missing "<stem>.font" entry does not give null from getFont; it yields a SansSerif plain
     * 12 point font instead, and only a decoding failure gives null.
     */
    public static final String SUFFIX_FONT = ".font";


    // テキストコンポーネント
    public static final String TEXT_COMPONENT = "textComponent";
    public static final String PROJECT_TYPE_NORMAL = "default";
    public static final int UNDEFINED_INDEX = 0;



    /**
     * From here on each constant is a bundle key or a key stem. Lookups use it verbatim through
     * getString, or extend it with a SUFFIX_ value through the typed getters, and a key absent
     * from both bundles makes getString return null, which the suffixed getters pass on.
     */
    public static final String APP_MAIN_TITLE = "appTitle";
    public static final String APP_SUBCHECKER_TITLE = "subCheckerTitle";
    /**
     * Stored without a leading dot, so code that builds a file name from it has to add the
     * separator itself.
     */
    public static final String DIAGRAM_EXT = "itcdcc";

    /**
     * Generic button and answer stems; passed to getLabel, for example, OK reads the entry
     * "ok.label" and CANCEL reads "cancel.label".
     */
    public static final String OK = "ok";
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String CANCEL = "cancel";
    public static final String APPLY = "apply";
    public static final String RESET = "reset";
    public static final String CLOSE = "close";
	public static final String CREATE = "create";
    public static final String YESALL = "yesall";
    public static final String NOALL = "noall";

    /**
     * The values differ from the constant names ("dlgSave", "dlgPrint"), so bundle entries are
     * found by searching for the value, not for SAVE or PRINT.
     */
    public static final String SAVE = "dlgSave";
    public static final String PRINT = "dlgPrint";

    public static final String COPY = "copy";
	public static final String CUT = "cut";
	public static final String PASTE = "paste";


    public static final String FRAME = "frame";
    public static final String DIALOG = "dialog";
    public static final String ERROR_DIALOG = "errorDialog";
    public static final String MESSAGE_DIALOG = "messageDialog";
    public static final String CONFIRM_DIALOG = "confirmDialog";
    public static final String MENU = "menu";
    /**
     * getMenuItemFont reads "menuItem.font" through this stem, so the menu item font is set in the
     * bundle under that key.
     */
    public static final String MENU_ITEM = "menuItem";
    public static final String STATUS = "status";
    /**
     * getTitleFont reads "title.font" through this stem; other getters given TITLE would read
     * "title.title", "title.label" and so on.
     */
    public static final String TITLE = "title";
    public static final String LABEL = "label";

    public static final String LIST = "list";
    public static final String TREE = "tree";

    public static final String ACTION_NEW_CHECK = "newCheckDocument";
	public static final String ACTION_RECHECK = "reCheckDocument";
	public static final String ACTION_ANALYZE_KAKARI = "analyzeKakari";
	public static final String ACTION_SAVE_CSV = "saveCsv";

	public static final String ACTION_EXIT = "exitApp";
    public static final String ACTION_PREDICATE_ITEM_MAKE = "makePredicateItems";
    public static final String ACTION_PREDICATE_ITEM_UPLOAD = "uploadPredicateItems";
    public static final String ACTION_PREDICATE_ITEM_DOWNLOAD = "downloadPredicateItems";

    public static final String ACTION_CLEAR_CHECKRESULT = "clearResult";
    public static final String ACTION_RESET_DB = "resetDB";

    public static final String ACTION_SHOW_HELP = "showHelp";

    /**
     * Candidate values for the text that getMenuItemType returns for a stem; the separator type is
     * the single character "-", not a word, and the comparison with these values happens in the
     * caller.
     */
    public static final String MENU_TYPE_SEPARATOR = "-";
    /**
     * Same string as MENU, so a key built from either constant is the same key and addresses the
     * same bundle entry.
     */
    public static final String MENU_TYPE_MENU = "menu";
    public static final String MENU_TYPE_RADIO = "radio";
    public static final String MENU_TYPE_CHECKBOX = "checkbox";
    public static final String MENU_TYPE_BUTTON = "button";

    public static final String MENU_FILE    = "file";
    public static final String MENU_EDIT    = "edit";
    public static final String MENU_ORIGINAL_EDIT    = "originalEdit";
    public static final String MENU_PREFERENCES = "preferences";
    public static final String MENU_PREFERENCES_OSX = "preferencesOSX";

    public static final String MENU_VIEW    = "viewmenu";

    public static final String MENU_CHECK_RESULT_VIEW = "checkResultView";
    public static final String MENU_ORIGINAL_VIEW = "originalView";
    public static final String MENU_TREE_MODEL_VIEW = "treeModelView";

    public static final String MENU_HELP    = "help";
    public static final String HELP_FILE_NAME = "helpFileName";

    public static final String USE_ANALYZER = "itcDocCheckerUseAnalyzer";
    public static final String OPEN_DIRECT_INPUT_TAB = "directInputTab";
    public static final String OPEN_CHECK_RESULT_TAB = "checkResultTab";
    public static final String OPEN_ORIGINAL_TAB = "originalTab";
    public static final String OPEN_TREE_MODEL_TAB = "treeModelTab";
    public static final String OPEN_INFO_PANEL_TAB = "infoPanelTab";
    public static final String OPEN_FORMALED_TAB = "formalDocTab";

    public static final String SERVER_NAME = "itcDocCheckerServerName";
    public static final String SERVER_ACCOUNT = "itcDocCheckerServerAccount";
    public static final String SERVER_PASSWORD = "itcDocCheckerServerPassword";

    // ユーザ辞書ファイルの登録に使用
    public static final String DIAGRAM_TYPE = "diagramType";
    public static final String TITLE_SELECT_BASE_DOCUMENT	= "titleSelectBaseDocument";
    public static final String LABEL_EXTENSION_TXT = "extensionTXT";

    // devid プロパティパネル用
    public static final String LABEL_PROPERTY_TAB = "ppanelPropertyTab";
    public static final String LABEL_PROPERTY_NAME = "ppanelPropertyName";
    public static final String LABEL_PROPERTY_VALUE = "ppanelPropertyValue";
    public static final String LABEL_DIAGRAM_OPEN = "ppanelDiagramOpen";
    public static final String LABEL_DIAGRAM_TAB = "ppanelDiagramTab";
    public static final String LABEL_DIAGRAM_NAME = "ppanelDiagramName";

    public static final String LABEL_DIAGRAM_OPERATION = "ppanelDiagramOperation";
    public static final String LABEL_DIAGRAM_UNLINK = "ppanelDiagramUnlink";
    public static final String LABEL_SHOW_OUTER_LINK = "ppanelShowOuterlink";
    public static final String LABEL_OUTER_LINK_UNLINK = "ppanelOuterlinkUnlink";

    public static final String SELECT_TEXT_FILE = "selectTextFile";
    public static final String LABEL_SHOW_ORIGINAL_FILE = "ppanelShowOriginalFile";

    public static final String PROP_ITEM_NAME = "ppanelItemName";
    public static final String PROP_ITEM_DEFINE = "ppanelItemDefine";
    public static final String PROP_ITEM_TYPE = "ppanelItemType";
    public static final String PROP_ITEM_CATEGORY = "ppanelItemCategory";
	public static final String PROP_ITEM_PRIORITY = "ppanelItemPriority";
    public static final String PROP_ORIGINAL_FILEPATH = "ppanelItemOriginalFilePath";
    public static final String PROP_ITEM_NODE_TYPE = "ppanelItemNodeType";
    public static final String PROP_ITEM_NODE_NAME = "ppanelItemNodeName";
    public static final String PROP_ITEM_SOURCE_NODE = "ppanelItemSourceNode";
    public static final String PROP_ITEM_TARGET_NODE = "ppanelItemTargetNode";

    /**
     * Holds the same key string as PROP_ITEM_TARGET_NODE, so both constants resolve to one bundle
     * entry and editing that entry changes both texts at once.
     */
    public static final String TARGET_IS_NULLFILE =	"ppanelItemTargetNode";

    // PreferencesDialog用の文言
    public static final String PREFERENCES_DIALOG = "preferenceDialog";
    /**
     * Written out as the PREFERENCES_DIALOG value plus ".initialize"; if that stem's value
     * changes, this literal has to be changed with it because nothing derives one from the other.
     */
    public static final String PD_LABEL_INITIALIZE = "preferenceDialog.initialize";

    // SSDialogPane用
    public static final String SSP_MARGIN = "ssp.margin";
    /**
     * The "ssp" keys mix dotted names such as "ssp.margin" with undotted ones such as
     * "sspAnalyzeTool"; both are plain flat keys to getString, and the dot carries no hierarchy or
     * inheritance.
     */
    public static final String SSP_ANALYZETOOL_TAB_LABEL = "sspAnalyzeToolTab";
    public static final String SSP_ANALYZE_TOOL = "sspAnalyzeTool";
    public static final String SSP_ANALYZE_TOOL_JUMANKNP = "sspAnalyzeToolJumanknp";
    public static final String SSP_ANALYZE_TOOL_MECAB = "sspAnalyzeToolMecab";
    public static final String SSP_NO_PARAMETERS = "sspNoParameters";
    public static final String SSP_CHKEXECUTION_TAB_LABEL = "ssp.checkExecutionTab";
    public static final String SSP_CHKCONDITION_TAB_LABEL = "ssp.checkConditionTab";
    public static final String SSP_DICTIONARY_TAB_LABEL = "ssp.dictionaryTab";
    public static final String SSP_VIEWSETUP_TAB_LABEL = "ssp.viewSetupTab";
    /**
     * Used as is if read with getStringArray or getStringArraySplitBySpace; getItems would instead
     * look for "ssp.partOfSpeachItems.items", a different entry.
     */
    public static final String SSP_PART_OF_SPEACH_ITEMS = "ssp.partOfSpeachItems";
    public static final String SSP_BUZZWORD_TAB_LABEL = "ssp.buzzWordTab";
    public static final String SSP_BUZZWORD_INPUTWORD_COL = "ssp.buzzWordInputWord";
    public static final String SSP_BUZZWORD_DELETE_COL = "ssp.buzzWordDeleteWord";
    /**
     * Same key string as SSP_BUZZWORD_DELETE_COL, so the column title and this confirm text come
     * from one entry. The same pairing of a delete column and its confirm message on one key holds
     * for the knpUserDict, constWord, improperWord, colloquialStyle, flickWord and formalDict
     * groups below.
     */
    public static final String MESSAGE_SSP_BUZZWORD_CONFIRM_DELETE = "ssp.buzzWordDeleteWord";
    public static final String MESSAGE_SSP_INPUTWORD_IS_ALREADY_EXIST = "ssp.inputwordIsAlreadyExist";

    public static final String SSP_KNPUSERDICT_TAB_LABEL = "ssp.knpUseDictTab";
    public static final String SSP_KNPUSERDICT_INPUTWORD_COL = "ssp.knpUseDictInputWord";
    public static final String SSP_KNPUSERDICT_INPUTYOMI_COL = "ssp.knpUseDictInputYomi";
    public static final String SSP_KNPUSERDICT_INPUTTYPE_COL = "ssp.knpUseDictInputType";
    public static final String SSP_KNPUSERDICT_DELETE_COL = "ssp.knpUseDictDeleteWord";
    public static final String MESSAGE_SSP_KNPUSERDICT_CONFIRM_DELETE = "ssp.knpUseDictDeleteWord";

    public static final String SSP_USERDICTIONARY_TAB_LABEL = "ssp.userDictionaryTab";
    public static final String SSP_CONSTWORD_TAB_LABEL = "ssp.constWordTab";
    public static final String SSP_CONSTWORD_INPUTWORD_COL = "ssp.constWordInputWord";
    public static final String SSP_CONSTWORD_DELETE_COL = "ssp.constWordDeleteWord";
    public static final String MESSAGE_SSP_CONSTWORD_CONFIRM_DELETE = "ssp.constWordDeleteWord";

    public static final String SSP_IMPROPERWORD_TAB_LABEL = "ssp.improperWordTab";
    public static final String SSP_IMPROPERWORD_INPUTWORD_COL = "ssp.improperWordInputWord";
    public static final String SSP_IMPROPERWORD_DELETE_COL = "ssp.improperWordDeleteWord";
    public static final String MESSAGE_SSP_IMPROPERWORD_CONFIRM_DELETE = "ssp.improperWordDeleteWord";

    public static final String SSP_COLLOQUIALSTYLE_TAB_LABEL = "ssp.colloquialStyleTab";
    public static final String SSP_COLLOQUIALSTYLE_INPUTWORD_COL = "ssp.colloquialStyleInputWord";
    public static final String SSP_COLLOQUIALSTYLE_DELETE_COL = "ssp.colloquialStyleDeleteWord";
    public static final String MESSAGE_SSP_COLLOQUIALSTYLE_CONFIRM_DELETE = "ssp.colloquialStyleDeleteWord";

    public static final String SSP_FLICKWORD_TAB_LABEL = "ssp.flickWordTab";
    public static final String SSP_FLICKWORD_INPUTWORD_COL = "ssp.flickWordInputWord";
    public static final String SSP_FLICKWORD_INPUTOTHERWORD_COL = "ssp.flickWordInputOtherWord";
    public static final String SSP_FLICKWORD_DELETE_COL	= "ssp.flickWordDeleteWord";
    public static final String MESSAGE_SSP_FLICKWORD_CONFIRM_DELETE = "ssp.flickWordDeleteWord";

    public static final String SSP_FORMALDICT_TAB_LABEL	= "ssp.formalDictTab";
    public static final String SSP_FORMALDICT_INPUTWORD_COL = "ssp.formalDictInputWord";
    public static final String SSP_FORMALDICT_FORMALWORD_COL = "ssp.formalDictFormalWord";
    public static final String SSP_FORMALDICT_EXPLANATION_COL = "ssp.formalDictExplanation";
    public static final String SSP_FORMALDICT_TYPE_COL = "ssp.formalDictType";
    public static final String SSP_FORMALDICT_INITIALVAL_COL = "ssp.formalDictInitialVal";
    public static final String SSP_FORMALDICT_RESTRICTION_COL = "ssp.formalDictRestriction";
    public static final String SSP_FORMALDICT_DELETE_COL = "ssp.formalDictDeleteWord";
    public static final String MESSAGE_SSP_FORMALDICT_CONFIRM_DELETE = "ssp.formalDictDeleteWord";

    public static final String SSP_SENTENCE_MAX_LENGTH = "ssp.sentenceMaxLength";
    public static final String SSP_PHASE_MAX_LENGTH = "ssp.phaseMaxLength";
    public static final String SSP_CONDITION_CASE_PART_MAX_LENGTH = "ssp.conditionCasePartMaxLength";
    public static final String SSP_CONDITION_TIME_PART_MAX_LENGTH = "ssp.conditionTimePartMaxLength";
    public static final String SSP_PARTICLES_NUM_IN_PHASE = "ssp.particlesNumInPhase";
    public static final String SSP_PARTICLES_REPEAT_NUM = "ssp.particlesRepeatNum";
    public static final String SSP_COMPLEX_OF_KAKARI = "ssp.complexOfKakari";
    public static final String SSP_DISTANCE_OF_KAKARI = "ssp.distanceOfKakari";
    public static final String SSP_SAME_CHARTYPE_MAX_LENGTH	= "ssp.sameChartypeMaxLength";
    public static final String SSP_CORRECTABILITY_CHECK_UNIT = "ssp.correctabilityCheckUnit";
    /**
     * These unit keys extend SSP_CORRECTABILITY_CHECK_UNIT only textually ("All", "Chapter",
     * "Section", "Paragraph" appended without a dot), so they are independent entries and no
     * suffixed getter derives them from the base key.
     */
    public static final String SSP_CORRECTABILITY_CHECK_UNIT_ALL = "ssp.correctabilityCheckUnitAll";
    public static final String SSP_CORRECTABILITY_CHECK_UNIT_CHAPTER = "ssp.correctabilityCheckUnitChapter";
    public static final String SSP_CORRECTABILITY_CHECK_UNIT_SECTION = "ssp.correctabilityCheckUnitSection";
    public static final String SSP_CORRECTABILITY_CHECK_UNIT_PARAGRAPH = "ssp.correctabilityCheckUnitParagraph";
    public static final String SSP_CHECK_MULTI_SENTENCE_LINE = "ssp.multiSentenceLine";
    public static final String SSP_NOT_DIVIDE_LINE = "ssp.notDivideLine";
    public static final String SSP_DIVIDE_LINE = "ssp.divideLine";

    public static final String SSP_SELECT_DICTIONARY_TAB = "ssp.selectDictionaryTab";
    public static final String SSP_EDIT_DICTIONARY_TAB = "ssp.editDictionaryTab";
    public static final String SSP_SELECT_EDITTARGET = "ssp.selectEditTarget";
    public static final String SSP_CURRENT_DICTIONALY_TITLE = "ssp.currentDictionary";

    /**
     * The values spell "dicitonary", and lookup is an exact string match, so the bundle entries
     * must carry that same spelling for these keys to resolve.
     */
    public static final String SSP_DICTIONALY_ADD = "ssp.dicitonaryAdd";
    public static final String SSP_DICTIONALY_RENAME = "ssp.dicitonaryRename";
    public static final String SSP_DICTIONALY_DEL = "ssp.dicitonaryDel";

    public static final String SSP_CHECKAREA_WARNING = "ssp.checkAreaWarning";
    public static final String SSP_CHECKAREA_CONFIRM = "ssp.checkAreaConfirm";
    public static final String SSP_CHECKAREA_RECOMMEND = "ssp.checkAreaRecommend";
    public static final String SSP_CHECKAREA_OTHERS = "ssp.checkAreaOthers";

    public static final String SSP_CHECKITEM_STYLE = "ssp.checkItemStyle";
    /**
     * Numbered pattern keys; the number is part of the key text itself, so adding a pattern means
     * adding both a new constant and a matching bundle entry with the next number.
     */
    public static final String SSP_CHECKITEM_STYLE_PTN1 = "ssp.checkItemStylePtn1";
    public static final String SSP_CHECKITEM_STYLE_PTN2 = "ssp.checkItemStylePtn2";
    public static final String SSP_CHECKITEM_STYLE_PTN3 = "ssp.checkItemStylePtn3";
    public static final String SSP_CHECKITEM_STYLE_PTN4 = "ssp.checkItemStylePtn4";
    public static final String SSP_CHECKITEM_STYLE_PTN5 = "ssp.checkItemStylePtn5";

    public static final String SSP_CHECKITEM_READABILITY = "ssp.checkItemReadability";
    public static final String SSP_CHECKITEM_READABILITY_PTN1 = "ssp.checkItemReadabilityPtn1";
    public static final String SSP_CHECKITEM_READABILITY_PTN2 = "ssp.checkItemReadabilityPtn2";
    public static final String SSP_CHECKITEM_READABILITY_PTN3 = "ssp.checkItemReadabilityPtn3";
    public static final String SSP_CHECKITEM_READABILITY_PTN4 = "ssp.checkItemReadabilityPtn4";
    public static final String SSP_CHECKITEM_READABILITY_PTN5 = "ssp.checkItemReadabilityPtn5";
    public static final String SSP_CHECKITEM_READABILITY_PTN6 = "ssp.checkItemReadabilityPtn6";
    public static final String SSP_CHECKITEM_READABILITY_PTN7 = "ssp.checkItemReadabilityPtn7";
    public static final String SSP_CHECKITEM_READABILITY_PTN8 = "ssp.checkItemReadabilityPtn8";
    public static final String SSP_CHECKITEM_READABILITY_PTN9 = "ssp.checkItemReadabilityPtn9";
    public static final String SSP_CHECKITEM_READABILITY_PTN10 = "ssp.checkItemReadabilityPtn10";
    public static final String SSP_CHECKITEM_READABILITY_PTN11 = "ssp.checkItemReadabilityPtn11";
    public static final String SSP_CHECKITEM_READABILITY_PTN12 = "ssp.checkItemReadabilityPtn12";
    public static final String SSP_CHECKITEM_READABILITY_PTN13 = "ssp.checkItemReadabilityPtn13";

    public static final String SSP_CHECKITEM_CORRECTABILITY = "ssp.checkItemCorrectability";
    public static final String SSP_CHECKITEM_CORRECTABILITY_PTN1 = "ssp.checkItemCorrectabilityPtn1";
    public static final String SSP_CHECKITEM_CORRECTABILITY_PTN2 = "ssp.checkItemCorrectabilityPtn2";
    public static final String SSP_CHECKITEM_CORRECTABILITY_PTN3 = "ssp.checkItemCorrectabilityPtn3";
    public static final String SSP_CHECKITEM_CORRECTABILITY_PTN4 = "ssp.checkItemCorrectabilityPtn4";
    public static final String SSP_CHECKITEM_CORRECTABILITY_PTN5 = "ssp.checkItemCorrectabilityPtn5";
    public static final String SSP_CHECKITEM_CORRECTABILITY_PTN6 = "ssp.checkItemCorrectabilityPtn6";

    public static final String SSP_CHECKITEM_SUBJECT_PREDICATE = "ssp.checkItemSubjectPredicate";
    public static final String SSP_CHECKITEM_SUBJECT_PREDICATE_PTN1 = "ssp.checkItemSubjectPredicatePtn1";
    public static final String SSP_CHECKITEM_SUBJECT_PREDICATE_PTN2 = "ssp.checkItemSubjectPredicatePtn2";
    public static final String SSP_CHECKITEM_SUBJECT_PREDICATE_PTN3	= "ssp.checkItemSubjectPredicatePtn3";

    public static final String SSP_CHECKITEM_RECOMMENDED = "ssp.checkItemRecommended";
    public static final String SSP_CHECKITEM_RECOMMENDED_PTN1 = "ssp.checkItemRecommendedPtn1";
    public static final String SSP_CHECKITEM_RECOMMENDED_PTN2 = "ssp.checkItemRecommendedPtn2";

    /**
     * The constant names read CANDICATE while the key values read "Candidate"; lookups go by the
     * value, so the bundle entries use the value's spelling.
     */
    public static final String SSP_CHECKITEM_CANDICATE_PTN1 = "ssp.checkItemCandidatePtn1";
    public static final String SSP_CHECKITEM_CANDICATE_PTN2	= "ssp.checkItemCandidatePtn2";

    public static final String SSP_CHECKITEM_CONTRADICT	= "ssp.checkItemContradict";
    public static final String SSP_CHECKITEM_DEMONSTRATIVE = "ssp.checkItemDemonstrative";
    public static final String SSP_CHECKITEM_WRONG_TERM	= "ssp.checkItemWrongTerm";
    public static final String SSP_CHECKITEM_FORMALSPEC	= "ssp.checkItemFormalspec";
    public static final String SSP_RECOMMEND_MAKE_CONDITION = "ssp.recommendMakeCondition";

    public static final String SSP_ADD_DICTIONARY = "ssp.addDictionary";
    public static final String SSP_RENAME_DICTIONARY = "ssp.renameDictionary";
    public static final String SSP_DEL_DICTIONARY = "ssp.delDictionary";

    public static final String SSP_DICT_TITLE_EDIT = "ssp.dictionaryEdit";
    public static final String SSP_LABEL_NAME_INPUT = "ssp.labelNameInput";
    public static final String SSP_MESSAGE_NO_INPUT_NAME = "ssp.noInputName";
    public static final String SSP_MESSAGE_INPUT_NAME_DUPLICATE	= "ssp.inputNameDuplicate";

    public static final String SSP_CONFIRM_DEL_DICTIONARY = "ssp.confirmDelDictionary";

    public static final String SSP_IMPORT_DICTIONARY	= "ssp.importDictionary";
    public static final String SSP_EXPORT_DICTIONARY = "ssp.exportDictionary";
    public static final String DICTIONARY_IMPORT_TITLE	= "importDictionaryTitle";
    public static final String DICTIONARY_EXPORT_TITLE	= "exportDictionaryTitle";

    public static final String SSP_COLORSETUP_DIALOG_TITLE	= "ssp.colorSetupDialogTitle";

    // PreferencesDialog用の文言
    public static final String SSP_TREE_MODEL_VIEW_PARTS = "ssp.treeModelViewParts";
    public static final String SSP_TREE_MODEL_BOX_ROWS = "ssp.treeModelBoxRows";
    public static final String SSP_TREE_MODEL_BOX_COLUMNS = "ssp.treeModelBoxColumns";
    public static final String SSP_TREE_MODEL_GAKAKU_BOX_COLOR = "ssp.treeModelGakakuBoxColor";
    public static final String SSP_TREE_MODEL_WOKAKU_BOX_COLOR = "ssp.treeModelWokakuBoxColor";
    public static final String SSP_TREE_MODEL_NIKAKU_BOX_COLOR = "ssp.treeModelNikakuBoxColor";
    public static final String SSP_TREE_MODEL_SHOW_PARTS = "ssp.treeModelShowParts";
    public static final String SSP_TREE_MODEL_MAKE_STYLE = "ssp.treeModelMakeStyle";
    /**
     * Like the other option keys here, the vertical and horizontal choices are separate flat
     * entries whose names merely start with the style key's text.
     */
    public static final String SSP_TREE_MODEL_MAKE_STYLE_VERTICAL = "ssp.treeModelMakeStyleVertical";
    public static final String SSP_TREE_MODEL_MAKE_STYLE_HORIZONTAL = "ssp.treeModelMakeStyleHorizontal";

    public static final String SSP_FORMAL_OUTPUT_VIEW_PARTS = "ssp.formalOutputViewParts";
    public static final String SSP_FORMAL_OUTPUT_MODE = "ssp.formalOutputMode";
    /**
     * The three mode keys each name their own entry; nothing ties them to SSP_FORMAL_OUTPUT_MODE
     * except the shared text prefix.
     */
    public static final String SSP_FORMAL_OUTPUT_MODE_FORMAL_ONLY = "ssp.formalOutputModeFormalOnly";
    public static final String SSP_FORMAL_OUTPUT_MODE_ADD_FORMAL = "ssp.formalOutputModeAddFormal";
    public static final String SSP_FORMAL_OUTPUT_MODE_ADD_ORIGINAL	= "ssp.formalOutputModeAddOriginal";

    public static final String SSP_CHECKMODE = "ssp.checkmode";
    public static final String SSP_CHECKMODE_NORMAL = "ssp.checkmodeNormal";
    public static final String SSP_CHECKMODE_DETAIL = "ssp.checkmodeDetail";
    public static final String SSP_CHECKMODE_CUSTOM = "ssp.checkmodeCustom";
    public static final String SSP_EDIT_MYMODE = "ssp.editMymode";


    // KNP関係名称付加
    public static final String	WORD_DISTANCE = "ssp.wordDistance";

    // KNP ED_CLOSEST_SEQMODEルール関係
    public static final String WORD_DISTANCE_PRE = "ssp.prefixWordDistance";
    public static final String MAX_VALUE_KEY = "ssp.prefixMaxValue";
    public static final String COUNT_NUMBERS_KEY = "ssp.postfixCountNumber";
    public static final String CHARACTERS_KEY = "ssp.postfixCharacters";
    public static final String OVER_VALUE_KEY = "ssp.postfixOverValue";
    public static final String UNDER_VALUE_KEY = "ssp.postfixUnderValue";

    // チェック環境設定ダイアログ用
    public static final String CHECKENV_DIALOG = "checkEnvSetupDialog";
    public static final String SSP_SERVERSETUP_TAB_LABEL = "ssp.serverSetupTab";
    public static final String SSP_SERVER_NAME_LABEL = "ssp.serverName";
    public static final String SSP_SERVER_ACCOUNT_LABEL	= "ssp.serverLoginAccount";
    public static final String SSP_SERVER_PASSWORD_LABEL = "ssp.serverLoginPassword";

    public static final String SSP_ERROR_NO_SERVERNAME = "ssp.errNoServername";
    public static final String SSP_ERROR_NO_ACCOUNT	= "ssp.errNoAccount";
    public static final String SSP_ERROR_NO_PASSWORD = "ssp.errNoPassword";
    public static final String SSP_ERROR_CANT_ACCESS_SERVER = "ssp.errServerNotFound";
    public static final String SSP_ERROR_LOGIN_INCORRECT = "ssp.errLoginIncorrect";

    public static final String SERVERSTATUS_DIALOG = "serverStatusDialog";
    public static final String SERVSP_CANCEL_REQUEST = "servsp.cancel";
    public static final String SERVSP_DOCHECK_REQUEST = "servsp.doCheck";
    public static final String SERVSP_RELOAD = "servsp.reload";
    public static final String SERVSP_CLEARRESULT = "servsp.clearResult";
    public static final String SERVSP_CLEARALL = "servsp.clearAll";
    public static final String SERVSP_ACTIVENUM = "servsp.activenum";
    public static final String SERVSP_STATUSTBL_TARGETFILE_COL = "servsp.targetfileColumn";
    public static final String SERVSP_STATUSTBL_CLIENT_COL = "servsp.clientColumn";
    public static final String SERVSP_STATUSTBL_PROGRESS_COL = "servsp.progressColumn";
    public static final String SERVSP_STATUSTBL_ACCEPTDATE_COL = "servsp.acceptdateColumn";
    public static final String SERVSP_STATUSTBL_FINISHDATE_COL = "servsp.finishdateColumn";
    public static final String MESSAGE_SERVSP_CANCEL_REQUEST = "servsp.cancelRequest";
    public static final String MESSAGE_SERVSP_DOCHECK_REQUEST = "servsp.doCheckRequest";
    public static final String MESSAGE_SERVSP_CLEAR_ALLRESULT = "servsp.clearAllResult";
    public static final String MESSAGE_SERVSP_CLEAR_ALLDATA = "servsp.clearAllData";

    public static final String FAIL_GET_SERVERSTATUS = "failGetServerStatus";
    public static final String WRONG_REQUEST_ANALYZE1 = "wrongRequest_analyze1";
    public static final String WRONG_REQUEST_ANALYZE2 = "wrongRequest_analyze2";
    public static final String NOT_FOUND_JUMAN_KNP = "notFoundJumanKnp";
    public static final String NOT_FOUND_MECAB = "notFoundMecab";


    public static final String DB_ACCOUNT = "specCheckerDbAccount";
    public static final String DB_PASSWORD = "specCheckerDbPassword";
    public static final String DB_PORT_NO = "specCheckerDbPortNo";

    public static final String MSWORD_CHARNUM_STANDARD = "mswordCharnumStandard";
    public static final String EXCEL_CHARNUM_STANDARD = "excelCharnumStandard";


    /**
     * If these names are passed to putToolSetting or getToolSetting, they are stored
     * package-qualified, e.g. "jp.co.normedex.cardionspecchecker.toolSetImportDirectory" when
     * called on this class.
     */
    public static final String IMPORT_DIR = "toolSetImportDirectory";
    public static final String EXPORT_DIR = "toolSetExportDirectory";

    public static final String MESSAGE_OVERWRITE_CONFIRM = "overwriteConfirm";
    public static final String MESSAGE_OVERWRITE_LINKEDSYMBOL_PROPERTY = "overwriteLinkedSymbolPropertyConfirm";

    public static final String SELECTION_MARKER = "selectionMarker";
    public static final String DRAG = "drag";
    public static final String DRAG_RESIZE_INNER = "dragResizeInner";

    /** ツリーのエレメントタイプ名称 */
    public static final String ELEMTYPE_ROOT = "viewElementRoot";
    public static final String ELEMTYPE_PROJECT = "viewElementProject";
    public static final String ELEMTYPE_FOLDER = "viewElementFolder";
    public static final String ELEMTYPE_DIAGRAM = "viewElementDiagram";

    /** Undo/Redo用 編集種別 */
    public static final String EDIT_SYMBOL_ADDITION = "symbolAddition";
    public static final String EDIT_PROPERTY_CHANGE = "propertyChange";

    /** Undo/Redo用 編集種別 identifier*/
    public static final String EDIT_PROPERTY_DEFINITION = "propertyDefinitionChange";
    public static final String EDIT_PROPERTY_TYPE = "propertyTypeChange";
    public static final String EDIT_PROPERTY_CATEGORY = "propertyCategoryChange";
    /**
     * The value is "propertyPropertyChange", which is distinct from EDIT_PROPERTY_CHANGE
     * ("propertyChange"); the two identifiers must not be swapped because they compare unequal.
     */
    public static final String EDIT_PROPERTY_PRIORITY = "propertyPropertyChange";
    public static final String EDIT_PROPERTY_SOURCE = "propertySourceChange";
    public static final String EDIT_PROPERTY_ISSUE = "propertyIssueChange";
    public static final String EDIT_PROPERTY_FITCRITERION = "propertyFitCriterionChange";
    public static final String EDIT_PROPERTY_FORMALSPEC = "propertyFormalspecChange";

    public static final String EDIT_ELEMENTS_ADDITION = "elementsAddtion";
    public static final String EDIT_ELEMENTS_DELETION = "elementsDeletion";
    public static final String EDIT_ELEMENTS_MOVE = "elementsMove";

    public static final String EDIT_RELATIONSHIP_ADDITION = "relationshipAddition";
    public static final String EDIT_RELATIONSHIP_PATH_CHANGE = "relationshipPathChange";
    public static final String EDIT_RELATIONSHIP_TERMINAL_CHANGE = "relationshipTerminalChange";

    public static final String EDIT_RESIZE_SYMBOL = "resizeSymbol";

    public static final String EDIT_RELATIONSHIP_PATH = "editRelationshipPath";
    public static final String EDIT_RELATIONSHIP_RESHAPE = "editRelationshipReshape";

    public static final String EDIT_TEXT_CHANGE = "editTextChange";

    /** Undo/Redo用 編集種別 ファイル塗り絵用*/
    public static final String EDIT_ADD_TEMPLATE = "editAddTemplate";
    public static final String EDIT_DEL_TEMPLATE = "editDelTemplate";

    /** その他UndoManagerで使用するidentifier*/
    public static final String ELEMENT_CONTENTS_CHANGE = "elementContentsChange";   //polyLineNodeなど

    /*====================================================================*/
    //	述語項テーブル関連
    /*====================================================================*/
    // ユーザ辞書登録ダイアログconstant
    public static final String USER_DICT_DIALOG = "userDicitonaryDialog";
    public static final String UDD_ENTRY_CANDIDATE_WORD_LIST = "udd_wordlist";
    public static final String UDD_ENTRY_WORD = "udd_entryWord";
    public static final String UDD_ENTRY_YOMI = "udd_entryYomi";
    public static final String UDD_GUESS_TYPE = "udd_guessType";


    // 述語項テーブルダイアログconstant
    public static final String PREDICATE_DIALOG = "predicateTableDialog";
    public static final String PTD_PARSE_RESULT = "ptd_parseResult";
    public static final String PTD_PREDICATE = "ptd_predicate";
    public static final String PTD_NOMINATIVE_GA = "ptd_nominativeGa";
    public static final String PTD_NOMINATIVE_WO = "ptd_nominativeWo";
    public static final String PTD_NOMINATIVE_NI = "ptd_nominativeNi";
    public static final String PTD_NOMINATIVE_KARA = "ptd_nominativeKara";
    public static final String PTD_NOMINATIVE_HE = "ptd_nominativeHe";
    public static final String PTD_NOMINATIVE_TO = "ptd_nominativeTo";
    public static final String PTD_NOMINATIVE_YORI = "ptd_nominativeYori";
    public static final String PTD_NOMINATIVE_MADE = "ptd_nominativeMade";
    public static final String PTD_NOMINATIVE_DE = "ptd_nominativeDe";
    public static final String PTD_OTHER_WORDS = "ptd_otherWords";

    /*====================================================================*/
	public static final String CRP_GO_ORIGINAL_ACTION = "goOriginalAction";
	public static final String CRP_SHOW_RECOMMEND_ACTION = "showRecommendAction";
    public static final String CRP_SHOW_TREE_ACTION = "showTreeAction";

    public static final String TREE_VIEW_ANALYZE_KAKARI_ACTION = "tviewAnalyzeKakari";
	public static final String TREE_VIEW_ANALYZE_KAKARI_ERROR = "tviewAnalyzeKakariErr";

	public static final String ANALYZE_KAKARI_DIALOG = "analyzeKakariDialog";

	public static final String RECOMMENDED_SENTENCE_DIALOG = "recommendedSentenceDialog";
	public static final String RSD_RECOMMEND_SENTENCE = "rsDiag.recommendSentence";
	public static final String RSD_ORIG_SENTENCE = "rsDiag.originalSentence";
	public static final String TVP_PART_SELECT_AREA = "treeView.partSelectArea";
	public static final String TVP_PART_KIND_LIST = "treeView.partKindList";
	public static final String TVP_PART_KIND_KAKU = "treeView.partKindKaku";
	public static final String TVP_PART_KIND_KAKARI	= "treeView.partKindKakari";
	public static final String TVP_PART_KIND_SETUZOKU = "treeView.partKindSetuzoku";
	public static final String TVP_PART_KIND_FUKU = "treeView.partKindFuku";
	public static final String TVP_PART_KIND_SYUU = "treeView.partKindSyuu";
	public static final String TVP_PART_KIND_HEIRITU = "treeView.partKindHeiritu";
	public static final String TVP_PART_KIND_OTHER = "treeView.partKindOther";

	// 原文編集ダイアログ
	public static final String ORIGINAL_SENTENCE_EDIT_DIALOG = "originalSentenceEditDialog";
	public static final String ORIGINAL_SENTENCE_EDIT_DIALOG_READONLY = "originalSentenceEditDialogReadonly";
	public static final String OSED_UPDATE_ACTION = "osed.updateAction";
	public static final String OSED_CANCEL_ACTION = "osed.cancelAction";
	public static final String ODD_TITLE = "odd_title";
	public static final String ODD_LINE_NO = "odd_lineNo";
	public static final String ODD_PAGE_NO = "odd_pageNo";
	public static final String ODD_ORIGINAL_DOCUMENT = "odd_originalDocument";
	public static final String ODD_NONE_HEADLINE_NO = "odd_notHeadlineNo";
	public static final String ODD_HEADLINE_NO = "odd_headlineNo";
	public static final String ODD_PARAGRAPH_NO = "odd_paragraphNo";
	public static final String ODD_SENTENCE_NO = "odd_sentenceNo";
	public static final String ODD_SHEET_NAME = "odd_sheetName";
	public static final String ODD_CELL_LOCATION = "odd_cellLocation";
	public static final String ODD_PARAGRAPH_TITLE = "odd_paragraphTitle";
	public static final String ODD_PARAGRAPH_PRE = "odd_paragraphPre";
	public static final String ODD_PARAGRAPH_POST = "odd_paragraphPost";
	public static final String ODD_SENTENCE_PRE = "odd_sentencePre";
	public static final String ODD_SENTENCE_POST = "odd_sentencePost";
	public static final String ODD_TABLE_TITLE = "odd_tableTitle";
	public static final String ODD_TABLE_PRE = "odd_tablePre";
	public static final String ODD_TABLE_POST = "odd_tablePost";
	public static final String ODD_TABLE_ROW = "odd_tableRow";
	public static final String ODD_TABLE_COLUMN = "odd_tableColumn";
	public static final String ODD_FIGURE_TITLE = "odd_figureTitle";

	//TreeViewPanel Title
	public static final String TVP_TITLE = "tvp_title";
	//RecommendSentenceTable Title
	public static final String RECOMMEND_TITLE = "recommend_title";

	// エディタ関連
	public static final String DOCEDITOR_TITLE = "docEditor.title";
	/**
	 * SPRING_LINE is "springLine" but the source and target values below are spelled
	 * "spingLine...", so those two keys do not share the springLine stem and a suffixed getter on
	 * SPRING_LINE never reaches them.
	 */
	public static final String SPRING_LINE = "springLine";
	public static final String SPRING_LINE_SOURCE = "spingLineSource";
	public static final String SPRING_LINE_TARGET = "spingLineTarget";
	public static final String RECT_NODE = "rectangleNode";
	public static final String RECT_NODE_NAME = "rectangleNodeName";
	/**
	 * Written as the RECT_NODE value plus ".sizerange"; a change to RECT_NODE's value does not
	 * carry over to this literal.
	 */
	public static final String RECT_NODE_SIZE_RANGE = "rectangleNode.sizerange";

	// メニュー
	public static final String MENU_ = "";
	public static final String ACTION_OPEN = "openNewDocument";
	public static final String ACTION_SAVE = "saveDocument";
	public static final String ACTION_SAVEAS = "saveAs";

	public static final String ACTION_EDIT_SENTENCE = "editSentence";
	public static final String ACTION_UNDO = "undo";
	public static final String ACTION_REDO = "redo";
	public static final String ACTION_DELETE = "deleteLine";

	public static final String ACTION_EXPORT_KAKARI_TREE_PNG = "exportKakariPng";

	public static final String ACTION_SHOW_USER_DICTIONARY = "showUserDictionary";
	public static final String ACTION_SHOW_VERSION = "showVersion";

	public static final String ACTION_CHANGE_NOUN_NGRAM = "changeNounNgram";
	public static final String ACTION_CHANGE_VERB_NGRAM = "changeVerbNgram";
	public static final String ACTION_CHANGE_PREDICATE_TABLE = "changePredicateTable";

	// 派生関連
	public static final String ACTION_EDIT_SYMBOL_NAME = "editSymbolName";
	public static final String ACTION_EDIT_SYMBOL_DEFINE = "editSymbolDefine";
	public static final String ACTION_EDIT_SYMBOL_FORMALSPEC = "editSymbolFormalSpec";

	public static final String ACTION_CHECK_DOCUMENT_SENTENCE = "checkDocumentAgain";

	public static final String ACTION_SET_PREFERENCES = "setPreferences";

	public static final String ACTION_EXPORT_XML_FORMAT = "exportToXML";

	// SelectCurrentDialog
	public static final String SCD_TITLE = "scd.selectDiagram";
	public static final String SCD_SELECT_DIAGRAM_TITLE = "scd.selectDiagramTitle";
	public static final String SCD_OUTPUT_FILE_TITLE = "scd.outputFileTitle";
	public static final String SCD_OUTPUT_FILE_BTN = "scd.outputFileBtn";
	public static final String SCD_LABEL_SELECT_FILE_DLG = "scd.selectFileDlg";
	public static final String SCD_LABEL_SELECT_FILE_BTN = "scd.selectFileBtn";
	public static final String SCD_WITH_LOWER_DIAGRAM_BTN = "scd.withLowerDiagramBtn";
	public static final String MESSAGE_SCD_NOT_SELECT_TARGET = "scd.notSelectTarget";
	public static final String MESSAGE_SCD_NOT_SELECT_OUTPUT = "scd.notSelectOutput";
	public static final String MESSAGE_SCD_NOT_EXIST_OUTPUT	= "scd.notExistOutput";
	public static final String MESSAGE_SCD_NOT_SELECT_DIRECTORY	= "scd.notSelectDir";

	//	FileOpen
	public static final String FAIL_OPEN_FILE = "fileOpenFile";

	public static final String MESSAGE_OVERWRITE_EXPORTFILE = "scd.overwriteExportFile";


	public static final String CFCD_TITLE_PNG = "fileselectionDialog.pngfile";

	/**
	 * The source and target keys are this stem plus ".source" and ".target", spelled out literally
	 * rather than built from BASE_RELATIONSHIP.
	 */
	public static final String BASE_RELATIONSHIP			= "baseRelationship";
	public static final String BASE_RELATIONSHIP_SOURCE		= "baseRelationship.source";
	public static final String BASE_RELATIONSHIP_TARGET		= "baseRelationship.target";
	public static final String MESSAGE_UNKNOWN_URI			= "msgUnknownUri";
	public static final String SELECT_KEY_SYMBOL_FOR_CHECK_MODIFY_EFFECT = "selectKeySymbolCheckModifyEffect";

	public static final String OPERATION_RESHAPE_PATH = "reshapePath";
	public static final String OPERATION_EDIT_PATH_TERMINAL = "editPathTerminal";


	public static final String ABOUT_APP_DIALOG = "aboutAppDialog";
	/**
	 * Literally ABOUT_APP_DIALOG's value plus ".version", so both must be renamed together.
	 */
	public static final String AAD_VERSION = "aboutAppDialog.version";


	// itcDocChecker用
	public static final String CHECK_MODE = "itcDCcheckMode";
	public static final String SELECTED_CHECK_ITEMS = "itcDCselectCheckItems";
	public static final String BUZZWORD_KEY = "itcDCcheckBuzzWord";
	public static final String SENTENCE_MAX_LENGTH_KEY = "itcDCsentenceMaxLength";
	public static final String PHASE_MAX_LENGTH_KEY = "itcDCphaseMaxLength";
	public static final String CONDITION_CASE_PART_MAX_LENGTH_KEY = "itcDCconditionCasePartMaxLength";
	public static final String CONDITION_TIME_PART_MAX_LENGTH_KEY = "itcDCconditionTimePartMaxLength";
	public static final String PARTICLE_MAX_NUM_KEY = "itcDCparticleMaxNum";
	public static final String PARTICLE_REPEAT_MAX_NUM_KEY = "itcDCparticleRepeatMaxNum";
	public static final String CONSTWORD_KEY = "itcDCconstWords";
	public static final String KNPUSERDICT_KEY = "itcDCknpUserDist";
	public static final String FLICKWORD_KEY = "itcDCFlickWords";
	public static final String FORMALDICT_KEY = "itcDCFormalDict";
	public static final String IMPROPERWORD_KEY = "itcDCimproperWords";
	public static final String COLLOQUIALSTYLE_KEY = "itcDCcolloquialStyles";
	public static final String SAME_CHARTYPE_MAX_LENGTH_KEY = "itcDCsameChartypeMaxLength";
	public static final String KAKARI_COUNT_LIMIT_KEY = "itcDCkakariCountLimit";
	public static final String KAKARI_DISTANCE_LIMIT_KEY = "itcDCkakariDistanceLimit";
	public static final String CHECK_CORRECTABILITY_UNIT = "itcDCcheckCorrectabilityUnit";

	public static final String CHECK_MULTI_SENTENCE_LINE_MODE = "itcDCcheckMultiSentenceLineMode";

	public static final String MAKE_RECOMMEND_CONDITION_KEY = "itcDCmakeRecommendConditionKey";

	public static final String SUBJECT_CHECK_EXCLUDE_LENGTH_KEY = "itcDCsubjectCheckExcludeLengthKey";
	public static final String SUBJECT_CHECK_EXCLUDE_WORD_KEY = "itcDCsubjectCheckExcludeWordKey";


	public static final String TAIGENDOME_CHECK_MIN_LENGTH_KEY = "itcDCtaigendomeCheckMinLengthKey";

	public static final String TREE_MODEL_BOX_ROWS = "itcDCcheckTreeModelBoxRows";
	public static final String TREE_MODEL_BOX_COLUMNS = "itcDCcheckTreeModelBoxColumns";
	public static final String FORMAL_OUTPUT_MODE = "itcDCcheckFormalOutputMode";

	public static final String SAVE_ORIGINAL_DLG = "saveOriginalDialog";

	public static final String SAVE_ORIGINAL_FILEIO_ERROR = "saveOriginalFileIoError";
	public static final String SAVE_ORIGINAL_NO_PERMISSION = "saveOriginalNoPermissionError";
	public static final String SAVE_EDITED_ORIGINAL_FILE = "askSaveOriginalFile";



	public static final String CHECK_REQUEST = "checkRequest";
	/**
	 * These keys share the "cardionCheckRes." prefix with several CRD_ constants further down, so
	 * both groups live in one namespace of the bundle and a new key must not reuse an existing
	 * suffix in either group.
	 */
	public static final String CHECK_RESULT_PERMISSION_DENIED = "cardionCheckRes.PermissionDenied";
	public static final String CHECK_RESULT_NULL_BASEFILE = "cardionCheckRes.nullBaseFile";
	public static final String CHECK_RESULT_NO_BASEFILE = "cardionCheckRes.noBaseFile";
	public static final String CHECK_RESULT_NO_BASEFILE_PERMISSION = "cardionCheckRes.noBaseFilePermission";
	public static final String CHECK_RESULT_FILEIO_ERROR = "cardionCheckRes.fileIoError";

	public static final String CHECK_RESULT_COMMAND_ERROR = "cardionCheckRes.commandError";
	public static final String CHECK_RESULT_COMMAND_ERROR2 = "cardionCheckRes.commandError2";
	public static final String COMMAND_NOT_FOUND = "cardionCheckRes.commandNotFound";
	public static final String COMMAND_NOT_FOUND_OSX = "cardionCheckRes.commandNotFoundOSX";


	public static final String TITLE_SENTENCE_NO = "sentenceNo";
	public static final String TITLE_HEADLINE_ALL = "headlineAll";
	public static final String TITLE_HEADLINE_CHAPTER = "headlineChapter";
	public static final String TITLE_HEADLINE_SECTION = "headlineSection";
	public static final String TITLE_HEADLINE_PARAGRAPH = "headlineParagraph";


	public static final String CHECK_RESULT_HYBLIDSTYLE	= "cardionCheckRes.hyblidStyle";
	public static final String CHECK_RESULT_HYBLIDPUNCTURE = "cardionCheckRes.hyblidPuncture";
	public static final String CHECK_RESULT_HYBLIDNUMBER = "cardionCheckRes.hyblidNumber";
	public static final String CHECK_RESULT_NOPUNCTURE = "cardionCheckRes.noPuncture";

	public static final String CHECK_RESULT_CANDIDATE_PTN1A = "cardionCheckRes.candidatePtn1a";
	public static final String CHECK_RESULT_CANDIDATE_PTN1B = "cardionCheckRes.candidatePtn1b";
	public static final String CHECK_RESULT_CANDIDATE_PTN2 = "cardionCheckRes.candidatePtn2";
	public static final String CHECK_RESULT_CANDIDATE_PTN3 = "cardionCheckRes.candidatePtn3";
	public static final String CHECK_RESULT_CANDIDATE_PTN4 = "cardionCheckRes.candidatePtn4";
	public static final String CHECK_RESULT_CANDIDATE_PTN5 = "cardionCheckRes.candidatePtn5";
	public static final String CHECK_RESULT_CANDIDATE_PTN6 = "cardionCheckRes.candidatePtn6";
	public static final String CHECK_RESULT_CANDIDATE_PTN7 = "cardionCheckRes.candidatePtn7";


	/**
	 * The progress keys use the "checkResultDlg." prefix, the same namespace as the result
	 * dialog's tab and column keys below.
	 */
	public static final String	CRD_PARSE_INITIALIZING = "checkResultDlg.initializing";
    public static final String CRD_RESULT_PARSING_NOW = "checkResultDlg.parsingNow";
    public static final String CRD_RESULT_EXTRACT_UNKNOWNWORD_NOW = "checkResultDlg.extractUWNow";
    public static final String CRD_RESULT_CHECKING_STEP1_NOW = "checkResultDlg.checkingStep1Now";
    public static final String CRD_RESULT_CHECKING_STEP2_NOW = "checkResultDlg.checkingStep2Now";
    public static final String CRD_RESULT_CHECKING_STEP3_NOW = "checkResultDlg.checkingStep3Now";
    public static final String CRD_RESULT_CHECKING_STEP4_NOW = "checkResultDlg.checkingStep4Now";
    public static final String CRD_RESULT_CHECKING_STEP5_NOW = "checkResultDlg.checkingStep5Now";



	// 解析結果ダイアログ
	public static final String CHECK_RESULT_DIALOG = "cardionCheckResultDlg";
	public static final String CRD_RESULT_MSG_TAB = "checkResultDlg.resultMsgTab";
	public static final String CRD_UNKNOWN_WORD_TAB = "checkResultDlg.unknownWordsTab";

	public static final String CRD_TITLE_LIST_CSV = "checkResultDlg.titleListCSV";
	public static final String CRD_ACTION_ADD_TO_DICTIONARY = "checkResultDlg.addToDictionary";
	public static final String CRD_ENTRY_CANDIDATE_WORD_LIST = "checkResultDlg.unknownWordList";

	public static final String CRD_RESULT_CSV_TITLE = "checkResultDlg.resultCSVTitle";
	public static final String CRD_RESULT_LINE_NO = "checkResultDlg.resultLineNo";
	public static final String CRD_RESULT_MSG_TYPE = "checkResultDlg.resultMsgType";
	public static final String CRD_RESULT_MESSAGE = "checkResultDlg.resultMessage";
	public static final String CRD_RESULT_ORIGINAL = "checkResultDlg.resultOriginal";
	public static final String AMBIGUOUSE_RATIO = "ambiguouseRatio";
	public static final String AMBIGUOUSE_RATIO_VALUE = "ambiguouseRatioValue";
	public static final String CRD_RESULT_NO_ERROR = "cardionCheckRes.resultNoError";
	public static final String CRD_RESULT_LINE_ALL = "cardionCheckRes.resultLineAll";
	public static final String CRD_CHECKTYPE_UNKNOWN = "cardionCheckRes.resultUnknown";
	public static final String CRD_CHECKTYPE_WARNING = "cardionCheckRes.resultWarning";
	public static final String CRD_CHECKTYPE_CONFIRM = "cardionCheckRes.resultConfirm";
	public static final String CRD_CHECKTYPE_SUBJECT_PREDIDATE = "cardionCheckRes.resultSubjectPredicate";
	public static final String CRD_CHECKTYPE_RECOMMEND = "cardionCheckRes.resultRecommend";
	public static final String CRD_CHECKSUBTYPE_WARNING_STYLE = "cardionCheckRes.resultWarningStyle";
	public static final String CRD_CHECKSUBTYPE_WARNING_LENGTH = "cardionCheckRes.resultWarningLength";
	public static final String CRD_CHECKSUBTYPE_WARNING_COMPLEX = "cardionCheckRes.resultWarningComplex";
	public static final String CRD_CHECKSUBTYPE_WARNING_PARTICLE = "cardionCheckRes.resultWarningParticle";
	public static final String CRD_CHECKSUBTYPE_WARNING_WORD = "cardionCheckRes.resultWarningWord";
	public static final String CRD_CHECKSUBTYPE_CONFIRM_NOMUSTITEM = "cardionCheckRes.resultConfirmNoMustitem";
	public static final String CRD_CHECKSUBTYPE_CONFIRM_CORRECT = "cardionCheckRes.resultConfirmCorrect";
	public static final String CRD_CHECKSUBTYPE_CONFIRM_SUBJECT = "cardionCheckRes.resultConfirmSubject";
	public static final String CRD_CHECKSUBTYPE_CONFIRM_VERB = "cardionCheckRes.resultConfirmVerb";


	public static final String CRD_SENTENCE_LENGTH_OVER = "cardionCheckRes.sentenceLengthOver";
	public static final String CRD_PHASE_LENGTH_OVER = "cardionCheckRes.phaseLengthOver";
	public static final String CRD_CONDITION_LENGTH_OVER = "cardionCheckRes.conditionLengthOver";
	public static final String CRD_COMPLEX_DEPENDENCY = "cardionCheckRes.complexDependency";
	public static final String CRD_LONG_DISTANCE_DEPENDENCY = "cardionCheckRes.longDistanceDependency";
	public static final String CRD_TO_MANY_PARTICLES = "cardionCheckRes.toManyParticles";
	public static final String CRD_PARTICLE_FREQUENCY_USED = "cardionCheckRes.frequencedParticle";
	public static final String CRD_QUALITATIVE_WORD_USED = "cardionCheckRes.qualitativeWordUsed";
	public static final String CRD_DUPLICATE_WORD = "cardionCheckRes.duplicateWord";
	public static final String CRD_DUPLICATE_MEAN_WORD = "cardionCheckRes.duplicateMeanWord";
	public static final String CRD_DOUBLE_NEGATIVE_USED = "cardionCheckRes.doubleNegativeUsed";
	public static final String CRD_IMPROPER_WORD_USED = "cardionCheckRes.improperWordUsed";
	public static final String CRD_COLLOQUIAL_STYLE_USED = "cardionCheckRes.colloquialStyleUsed";


	public static final String CRD_SINGLE_WORD_LENGTH = "cardionCheckRes.singleWordLength";
	public static final String CRD_REDUNDANT_PHASE_USED = "cardionCheckRes.redundantPhaseUsed";
	public static final String CRD_FIND_FLICK_WORD = "cardionCheckRes.findFlickWord";
	public static final String CRD_ERR_CASE_PATTERN = "cardionCheckRes.errCasePattern";
	public static final String CRD_ERR_TIME_PATTERN = "cardionCheckRes.errTimePattern";
	public static final String CRD_ERR_NUMBER_PATTERN = "cardionCheckRes.errNumberPattern";
	public static final String CRD_ERR_DUPPLICATE_HEADLINE = "cardionCheckRes.errDupplicateHeadline" ;
	public static final String CRD_ERR_JUMP_HEADLINE = "cardionCheckRes.errJumpHeadline" ;
	public static final String CRD_FIND_UNCLEAR_SENTENCE = "cardionCheckRes.findUnclearSentence";
	public static final String CRD_SUGGEST_CHANGE_KAKARI_ORDER	= "cardionCheckRes.suggestChangeKakariOrder";
	public static final String CRD_NOT_EXIST_SUBJECT = "cardionCheckRes.notExistSubject";
	public static final String CRD_NOT_EXIST_SUBJECT2 = "cardionCheckRes.notExistSubject2";
	public static final String CRD_NOT_EXIST_PREDICATE = "cardionCheckRes.notExistPredicate";
	public static final String CRD_NOT_EXIST_PREDICATE2 = "cardionCheckRes.notExistPredicate2";
	public static final String CRD_FIND_CONTRADICTION1 = "cardionCheckRes.findContradiction1";
	public static final String CRD_FIND_CONTRADICTION2 = "cardionCheckRes.findContradiction2";
	public static final String CRD_FIND_DEMONSTRATIVE = "cardionCheckRes.findDemonstrative";
	public static final String CRD_FIND_WRONG_TERM = "cardionCheckRes.findWrongTerm";
	public static final String CRD_SAHEN_VERB_HAS_KAKKO_PART = "cardionCheckRes.sahenVerbHasKakkoPart";

	// ユーザ辞書作成解析結果ダイアログ(ダイアログで使用するキー)
	public static final String	CRD_ENTRY_WORD = "checkResultDlg.entryWord";
	public static final String	CRD_GUESS_YOMI = "checkResultDlg.guessYomi";
	public static final String	CRD_GUESS_TYPE = "checkResultDlg.guessType";


	// 述語項テーブル作成処理完了ダイアログ
	public static final String FINISH_MAKE_PREDICATE_ITEM = "finishMakePredicateItems";
	public static final String WORKING_PREDICATE_ITEMS_MAKER = "workingPredicateItemsMaker";

	// ドキュメント情報パネル
	public static final String DIP_NUM_OF_LINE = "docInfoPanel_numOfLine";
	public static final String DIP_NUM_OF_WORD = "docInfoPanel_numOfWord";
	public static final String DIP_NUM_OF_CHARACTER = "docInfoPanel_numOfCharacter";
	public static final String DIP_NUM_OF_WARNING = "docInfoPanel_numOfWarning";
	public static final String DIP_NUM_OF_CONFIRM = "docInfoPanel_numOfConfirm";
	public static final String DIP_NUM_OF_RECOMMEND = "docInfoPanel_numOfRecommend";

	// ＣＳＶファイル関連の文字列
	public static final String CSVFILE_DIRECT_INPUT = "csvfile.directInput";
	public static final String CSVFILE_ORIGINALFILE = "csvfile.originalFile";
	public static final String CSVFILE_EXECUTE_DATETIME = "csvfile.executeDatetime";
	public static final String CSVFILE_CONDITION_TITLE = "csvfile.conditionTitle";
	public static final String CSVFILE_DOCHECK_ITEM_TITLE = "csvfile.docheckItemTitle";
	public static final String CSVFILE_CHECKVALUE_TITLE = "csvfile.checkValueTitle";

 	// ユーザ辞書作成関連
	public static final String MAKE_USER_DICTIONARY_NOW = "makeUserDictionaryNow";
 	public static final String IOERROR_MAKE_DICTIONARY = "ioerrorMakeDictionary";
 	public static final String INTERRUPT_MAKE_DICTIONARY = "interruptMakeDictionary";
 	public static final String UNKNOWNERROR_MAKE_DICTIONARY = "unknownErrorMakeDictionary";

	// 述語項辞書編集・管理関連
 	public static final String ERROR_WRONG_PREDICATE_FILE = "wrongPredicateItemFileSelected";


 	// 禁止文字
 	// パス名に使用できない文字
 	public static final char[] PATHNAME_SUPPRESSION_STRINGS = new char[]{'.', '/'};
 	// Windowsで追加で使用できない文字
 	public static final char[] PATHNAME_SUPPRESSION_STRINGS_AT_WINDOWS =
 			new char[]{'"', '\\', '[', ']', ':', ';', '|', '=', '?', '<', '>', '*'};
 	// Macで追加で使用できない文字
 	public static final char[] PATHNAME_SUPPRESSION_STRINGS_AT_MAC =
 			new char[]{':'};


	/**
     * The singleton instance of this class.
	 */
	private static Resource myself_ = null;




	/**
	 * empty constructor.
	 * プラグイン内のjp.co.nil.cardionspecchecker.resource.propertiesを元にResourceBundleオブジェクトを生成する。
	 * @exception MissingResourceException リソースファイルが見つからない場合発生。
	 * @exception IOException リソースファイル読み込み時発生。
	 */
	public Resource() throws MissingResourceException, IOException {
		// Delegates with the default base name, so both constructors end up loading the same pair
		// of bundles.
		this(RESOURCE_BASE_NAME);
	}

	/**
	 * jp.co.normedex.cardionspecchecker.resource をベースリソースとして読み込む。
	 * @exception MissingResourceException サブクラスからベースリソースを読み込むときにリソースが見つからない場合発生。
	 * @see <b>jp.co.normedex.cardionspecchecker.Resource</b>
	 */
	public Resource(String base_name)
		throws MissingResourceException, IOException {

		// keys_ is a TreeSet, so the merged key list comes out sorted and each key appears once
		// even when both bundles define it. control_ is created before any load because both
		// getBundle calls below pass it.
		keys_= new TreeSet<String>();
		control_ = new XMLResourceBundleControl("properties");

		// A MissingResourceException from either load is caught here and reported on standard
		// error rather than rethrown, even though the signature declares it; the process carries
		// on with whatever bundles were loaded.
		try {
			// baseResourceのロードについてはdefaultのロケールを一時的にROOTにして
			// jp/.../resource.propertiesから取得する。
			Locale defaultLocale = Locale.getDefault();
			// The base bundle is loaded with both the requested locale and the process default set
			// to ROOT, so the lookup's fallback to the default locale cannot bring in a localized
			// file in place of the root one.
			Locale.setDefault(Locale.ROOT);
			baseResource_ = ResourceBundle.getBundle(RESOURCE_BASE_NAME, Locale.ROOT, control_);
			// The saved default is restored before the second load so that the locale bundle is
			// requested for the real default locale, e.g. ja_JP, and its candidate files follow
			// that locale rather than ROOT.
			Locale.setDefault(defaultLocale);

			// localeResource_ is the most specific bundle found for the default locale; getString
			// consults it first. With the usual parent chain its keySet also includes the keys of
			// its parent bundles.
			localeResource_ = ResourceBundle.getBundle(RESOURCE_BASE_NAME, Locale.getDefault(), control_);

		} catch (MissingResourceException e) {
			// The == test on getClass() compares exact classes, so only an
			// InvalidPropertiesFormatException itself, not a subclass, selects the XML-format
			// message; any other cause, or no cause at all, gets the generic message.
			if(e.getCause() != null && e.getCause().getClass() == InvalidPropertiesFormatException.class){
				System.err.println("error: Invalid resource*.properties format. Something is wrong in XML file. (" + e.getCause().getMessage() + ")");
				e.printStackTrace();
			}else{
				System.err.println("error: Something is wrong. It may be wrong of plugin.jar's file strucrure.");
				e.printStackTrace();
			}

		}

		// The key sets of both bundles are merged into keys_, giving getKeys the union of every
		// key either bundle can answer; keys_ is not changed after this point.
		Iterator<String> it = baseResource_.keySet().iterator();
		while (it.hasNext()) {
			keys_.add(it.next());
		}

		Iterator<String> it1 = localeResource_.keySet().iterator();
		while (it1.hasNext()) {
			keys_.add(it1.next());
		}
	}

	/**
	 * Creates the shared instance on the first call only. If the constructor throws IOException or
	 * MissingResourceException, the stack trace is printed, myself_ stays null, this call returns
	 * null, and the next call tries the construction again.
	 */
	public static Resource getInstance() {
		if (myself_ == null) {
			try {
				myself_ =
					new Resource(RESOURCE_BASE_NAME);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MissingResourceException e) {
				e.printStackTrace();
			}
		}
		return myself_;
	}

	/**
	 * Reads "frame.initSize.width" and "frame.initSize.height" through getDimension; a missing
	 * entry gives 0 for that side, so a bundle holding only a width of 800 yields Dimension(800,
	 * 0).
	 */
	public static Dimension getFrameInitSize() {
		return getInstance().getDimension(FRAME_INIT_SIZE);
	}

	// -- KeyStroke の String 表現からキーコードへのマップ.


	private static final Hashtable<String, Integer> specialKeyTable = new Hashtable<String, Integer>();

	static {
		// Maps the name of each KeyEvent VK_ constant, without its "VK_" prefix, to its key code,
		// so a resource can write "F5" or "PAGE_DOWN". getKeyStroke upper-cases a word before
		// looking it up here, so names match in any case. Both SEPARATER and SEPARATOR are listed
		// because KeyEvent defines both spellings for the same code. Letters and digits are
		// deliberately absent and live in eisuuKeyTable.
		specialKeyTable.put("ACCEPT", new Integer(KeyEvent.VK_ACCEPT));
		specialKeyTable.put("ADD", new Integer(KeyEvent.VK_ADD));
		specialKeyTable.put("AGAIN", new Integer(KeyEvent.VK_AGAIN));
		specialKeyTable.put("ALL_CANDIDATES", new Integer(KeyEvent.VK_ALL_CANDIDATES));
		specialKeyTable.put("ALPHANUMERIC", new Integer(KeyEvent.VK_ALPHANUMERIC));
		specialKeyTable.put("ALT", new Integer(KeyEvent.VK_ALT));
		specialKeyTable.put("ALT_GRAPH", new Integer(KeyEvent.VK_ALT_GRAPH));
		specialKeyTable.put("AMPERSAND", new Integer(KeyEvent.VK_AMPERSAND));
		specialKeyTable.put("ASTERISK", new Integer(KeyEvent.VK_ASTERISK));
		specialKeyTable.put("AT", new Integer(KeyEvent.VK_AT));
		specialKeyTable.put("BACK_QUOTE", new Integer(KeyEvent.VK_BACK_QUOTE));
		specialKeyTable.put("BACK_SLASH", new Integer(KeyEvent.VK_BACK_SLASH));
		specialKeyTable.put("BACK_SPACE", new Integer(KeyEvent.VK_BACK_SPACE));
		specialKeyTable.put("BEGIN", new Integer(KeyEvent.VK_BEGIN));
		specialKeyTable.put("BRACELEFT", new Integer(KeyEvent.VK_BRACELEFT));
		specialKeyTable.put("BRACERIGHT", new Integer(KeyEvent.VK_BRACERIGHT));
		specialKeyTable.put("CANCEL", new Integer(KeyEvent.VK_CANCEL));
		specialKeyTable.put("CAPS_LOCK", new Integer(KeyEvent.VK_CAPS_LOCK));
		specialKeyTable.put("CIRCUMFLEX", new Integer(KeyEvent.VK_CIRCUMFLEX));
		specialKeyTable.put("CLEAR", new Integer(KeyEvent.VK_CLEAR));
		specialKeyTable.put("CLOSE_BRACKET", new Integer(KeyEvent.VK_CLOSE_BRACKET));
		specialKeyTable.put("CODE_INPUT", new Integer(KeyEvent.VK_CODE_INPUT));
		specialKeyTable.put("COLON", new Integer(KeyEvent.VK_COLON));
		specialKeyTable.put("COMMA", new Integer(KeyEvent.VK_COMMA));
		specialKeyTable.put("COMPOSE", new Integer(KeyEvent.VK_COMPOSE));
		specialKeyTable.put("CONTEXT_MENU", new Integer(KeyEvent.VK_CONTEXT_MENU));
		specialKeyTable.put("CONTROL", new Integer(KeyEvent.VK_CONTROL));
		specialKeyTable.put("CONVERT", new Integer(KeyEvent.VK_CONVERT));
		specialKeyTable.put("COPY", new Integer(KeyEvent.VK_COPY));
		specialKeyTable.put("CUT", new Integer(KeyEvent.VK_CUT));
		specialKeyTable.put("DEAD_ABOVEDOT", new Integer(KeyEvent.VK_DEAD_ABOVEDOT));
		specialKeyTable.put("DEAD_ABOVERING", new Integer(KeyEvent.VK_DEAD_ABOVERING));
		specialKeyTable.put("DEAD_ACUTE", new Integer(KeyEvent.VK_DEAD_ACUTE));
		specialKeyTable.put("DEAD_BREVE", new Integer(KeyEvent.VK_DEAD_BREVE));
		specialKeyTable.put("DEAD_CARON", new Integer(KeyEvent.VK_DEAD_CARON));
		specialKeyTable.put("DEAD_CEDILLA", new Integer(KeyEvent.VK_DEAD_CEDILLA));
		specialKeyTable.put("DEAD_CIRCUMFLEX", new Integer(KeyEvent.VK_DEAD_CIRCUMFLEX));
		specialKeyTable.put("DEAD_DIAERESIS", new Integer(KeyEvent.VK_DEAD_DIAERESIS));
		specialKeyTable.put("DEAD_DOUBLEACUTE", new Integer(KeyEvent.VK_DEAD_DOUBLEACUTE));
		specialKeyTable.put("DEAD_GRAVE", new Integer(KeyEvent.VK_DEAD_GRAVE));
		specialKeyTable.put("DEAD_IOTA", new Integer(KeyEvent.VK_DEAD_IOTA));
		specialKeyTable.put("DEAD_MACRON", new Integer(KeyEvent.VK_DEAD_MACRON));
		specialKeyTable.put("DEAD_OGONEK", new Integer(KeyEvent.VK_DEAD_OGONEK));
		specialKeyTable.put("DEAD_SEMIVOICED_SOUND", new Integer(KeyEvent.VK_DEAD_SEMIVOICED_SOUND));
		specialKeyTable.put("DEAD_TILDE", new Integer(KeyEvent.VK_DEAD_TILDE));
		specialKeyTable.put("DEAD_VOICED_SOUND", new Integer(KeyEvent.VK_DEAD_VOICED_SOUND));
		specialKeyTable.put("DECIMAL", new Integer(KeyEvent.VK_DECIMAL));
		specialKeyTable.put("DELETE", new Integer(KeyEvent.VK_DELETE));
		specialKeyTable.put("DIVIDE", new Integer(KeyEvent.VK_DIVIDE));
		specialKeyTable.put("DOLLAR", new Integer(KeyEvent.VK_DOLLAR));
		specialKeyTable.put("DOWN", new Integer(KeyEvent.VK_DOWN));
		specialKeyTable.put("END", new Integer(KeyEvent.VK_END));
		specialKeyTable.put("ENTER", new Integer(KeyEvent.VK_ENTER));
		specialKeyTable.put("EQUALS", new Integer(KeyEvent.VK_EQUALS));
		specialKeyTable.put("ESCAPE", new Integer(KeyEvent.VK_ESCAPE));
		specialKeyTable.put("EURO_SIGN", new Integer(KeyEvent.VK_EURO_SIGN));
		specialKeyTable.put("EXCLAMATION_MARK", new Integer(KeyEvent.VK_EXCLAMATION_MARK));
		specialKeyTable.put("F1", new Integer(KeyEvent.VK_F1));
		specialKeyTable.put("F10", new Integer(KeyEvent.VK_F10));
		specialKeyTable.put("F11", new Integer(KeyEvent.VK_F11));
		specialKeyTable.put("F12", new Integer(KeyEvent.VK_F12));
		specialKeyTable.put("F13", new Integer(KeyEvent.VK_F13));
		specialKeyTable.put("F14", new Integer(KeyEvent.VK_F14));
		specialKeyTable.put("F15", new Integer(KeyEvent.VK_F15));
		specialKeyTable.put("F16", new Integer(KeyEvent.VK_F16));
		specialKeyTable.put("F17", new Integer(KeyEvent.VK_F17));
		specialKeyTable.put("F18", new Integer(KeyEvent.VK_F18));
		specialKeyTable.put("F19", new Integer(KeyEvent.VK_F19));
		specialKeyTable.put("F2", new Integer(KeyEvent.VK_F2));
		specialKeyTable.put("F20", new Integer(KeyEvent.VK_F20));
		specialKeyTable.put("F21", new Integer(KeyEvent.VK_F21));
		specialKeyTable.put("F22", new Integer(KeyEvent.VK_F22));
		specialKeyTable.put("F23", new Integer(KeyEvent.VK_F23));
		specialKeyTable.put("F24", new Integer(KeyEvent.VK_F24));
		specialKeyTable.put("F3", new Integer(KeyEvent.VK_F3));
		specialKeyTable.put("F4", new Integer(KeyEvent.VK_F4));
		specialKeyTable.put("F5", new Integer(KeyEvent.VK_F5));
		specialKeyTable.put("F6", new Integer(KeyEvent.VK_F6));
		specialKeyTable.put("F7", new Integer(KeyEvent.VK_F7));
		specialKeyTable.put("F8", new Integer(KeyEvent.VK_F8));
		specialKeyTable.put("F9", new Integer(KeyEvent.VK_F9));
		specialKeyTable.put("FINAL", new Integer(KeyEvent.VK_FINAL));
		specialKeyTable.put("FIND", new Integer(KeyEvent.VK_FIND));
		specialKeyTable.put("FULL_WIDTH", new Integer(KeyEvent.VK_FULL_WIDTH));
		specialKeyTable.put("GREATER", new Integer(KeyEvent.VK_GREATER));
		specialKeyTable.put("HALF_WIDTH", new Integer(KeyEvent.VK_HALF_WIDTH));
		specialKeyTable.put("HELP", new Integer(KeyEvent.VK_HELP));
		specialKeyTable.put("HIRAGANA", new Integer(KeyEvent.VK_HIRAGANA));
		specialKeyTable.put("HOME", new Integer(KeyEvent.VK_HOME));
		specialKeyTable.put("INPUT_METHOD_ON_OFF", new Integer(KeyEvent.VK_INPUT_METHOD_ON_OFF));
		specialKeyTable.put("INSERT", new Integer(KeyEvent.VK_INSERT));
		specialKeyTable.put("INVERTED_EXCLAMATION_MARK", new Integer(KeyEvent.VK_INVERTED_EXCLAMATION_MARK));
		specialKeyTable.put("JAPANESE_HIRAGANA", new Integer(KeyEvent.VK_JAPANESE_HIRAGANA));
		specialKeyTable.put("JAPANESE_KATAKANA", new Integer(KeyEvent.VK_JAPANESE_KATAKANA));
		specialKeyTable.put("JAPANESE_ROMAN", new Integer(KeyEvent.VK_JAPANESE_ROMAN));
		specialKeyTable.put("KANA", new Integer(KeyEvent.VK_KANA));
		specialKeyTable.put("KANA_LOCK", new Integer(KeyEvent.VK_KANA_LOCK));
		specialKeyTable.put("KANJI", new Integer(KeyEvent.VK_KANJI));
		specialKeyTable.put("KATAKANA", new Integer(KeyEvent.VK_KATAKANA));
		specialKeyTable.put("KP_DOWN", new Integer(KeyEvent.VK_KP_DOWN));
		specialKeyTable.put("KP_LEFT", new Integer(KeyEvent.VK_KP_LEFT));
		specialKeyTable.put("KP_RIGHT", new Integer(KeyEvent.VK_KP_RIGHT));
		specialKeyTable.put("KP_UP", new Integer(KeyEvent.VK_KP_UP));
		specialKeyTable.put("LEFT", new Integer(KeyEvent.VK_LEFT));
		specialKeyTable.put("LEFT_PARENTHESIS", new Integer(KeyEvent.VK_LEFT_PARENTHESIS));
		specialKeyTable.put("LESS", new Integer(KeyEvent.VK_LESS));
		specialKeyTable.put("META", new Integer(KeyEvent.VK_META));
		specialKeyTable.put("MINUS", new Integer(KeyEvent.VK_MINUS));
		specialKeyTable.put("MODECHANGE", new Integer(KeyEvent.VK_MODECHANGE));
		specialKeyTable.put("MULTIPLY", new Integer(KeyEvent.VK_MULTIPLY));
		specialKeyTable.put("NONCONVERT", new Integer(KeyEvent.VK_NONCONVERT));
		specialKeyTable.put("NUM_LOCK", new Integer(KeyEvent.VK_NUM_LOCK));
		specialKeyTable.put("NUMBER_SIGN", new Integer(KeyEvent.VK_NUMBER_SIGN));
		specialKeyTable.put("NUMPAD0", new Integer(KeyEvent.VK_NUMPAD0));
		specialKeyTable.put("NUMPAD1", new Integer(KeyEvent.VK_NUMPAD1));
		specialKeyTable.put("NUMPAD2", new Integer(KeyEvent.VK_NUMPAD2));
		specialKeyTable.put("NUMPAD3", new Integer(KeyEvent.VK_NUMPAD3));
		specialKeyTable.put("NUMPAD4", new Integer(KeyEvent.VK_NUMPAD4));
		specialKeyTable.put("NUMPAD5", new Integer(KeyEvent.VK_NUMPAD5));
		specialKeyTable.put("NUMPAD6", new Integer(KeyEvent.VK_NUMPAD6));
		specialKeyTable.put("NUMPAD7", new Integer(KeyEvent.VK_NUMPAD7));
		specialKeyTable.put("NUMPAD8", new Integer(KeyEvent.VK_NUMPAD8));
		specialKeyTable.put("NUMPAD9", new Integer(KeyEvent.VK_NUMPAD9));
		specialKeyTable.put("OPEN_BRACKET", new Integer(KeyEvent.VK_OPEN_BRACKET));
		specialKeyTable.put("PAGE_DOWN", new Integer(KeyEvent.VK_PAGE_DOWN));
		specialKeyTable.put("PAGE_UP", new Integer(KeyEvent.VK_PAGE_UP));
		specialKeyTable.put("PASTE", new Integer(KeyEvent.VK_PASTE));
		specialKeyTable.put("PAUSE", new Integer(KeyEvent.VK_PAUSE));
		specialKeyTable.put("PERIOD", new Integer(KeyEvent.VK_PERIOD));
		specialKeyTable.put("PLUS", new Integer(KeyEvent.VK_PLUS));
		specialKeyTable.put("PREVIOUS_CANDIDATE", new Integer(KeyEvent.VK_PREVIOUS_CANDIDATE));
		specialKeyTable.put("PRINTSCREEN", new Integer(KeyEvent.VK_PRINTSCREEN));
		specialKeyTable.put("PROPS", new Integer(KeyEvent.VK_PROPS));
		specialKeyTable.put("QUOTE", new Integer(KeyEvent.VK_QUOTE));
		specialKeyTable.put("QUOTEDBL", new Integer(KeyEvent.VK_QUOTEDBL));
		specialKeyTable.put("RIGHT", new Integer(KeyEvent.VK_RIGHT));
		specialKeyTable.put("RIGHT_PARENTHESIS", new Integer(KeyEvent.VK_RIGHT_PARENTHESIS));
		specialKeyTable.put("ROMAN_CHARACTERS", new Integer(KeyEvent.VK_ROMAN_CHARACTERS));
		specialKeyTable.put("SCROLL_LOCK", new Integer(KeyEvent.VK_SCROLL_LOCK));
		specialKeyTable.put("SEMICOLON", new Integer(KeyEvent.VK_SEMICOLON));
		specialKeyTable.put("SEPARATER", new Integer(KeyEvent.VK_SEPARATER));
		specialKeyTable.put("SEPARATOR", new Integer(KeyEvent.VK_SEPARATOR));
		specialKeyTable.put("SHIFT", new Integer(KeyEvent.VK_SHIFT));
		specialKeyTable.put("SLASH", new Integer(KeyEvent.VK_SLASH));
		specialKeyTable.put("SPACE", new Integer(KeyEvent.VK_SPACE));
		specialKeyTable.put("STOP", new Integer(KeyEvent.VK_STOP));
		specialKeyTable.put("SUBTRACT", new Integer(KeyEvent.VK_SUBTRACT));
		specialKeyTable.put("TAB", new Integer(KeyEvent.VK_TAB));
		specialKeyTable.put("UNDEFINED", new Integer(KeyEvent.VK_UNDEFINED));
		specialKeyTable.put("UNDERSCORE", new Integer(KeyEvent.VK_UNDERSCORE));
		specialKeyTable.put("UNDO", new Integer(KeyEvent.VK_UNDO));
		specialKeyTable.put("UP", new Integer(KeyEvent.VK_UP));
		specialKeyTable.put("WINDOWS", new Integer(KeyEvent.VK_WINDOWS));
	}

	// ０〜９とＡ〜Ｚのテーブル
	private static final Hashtable<String, Integer> eisuuKeyTable = new Hashtable<String, Integer>();
	static {
		// Digits and capital letters map to VK_0..VK_9 and VK_A..VK_Z. In the "+" form this table
		// is consulted after specialKeyTable with the word exactly as written, so "MenuSKey + S"
		// maps to VK_S while "MenuSKey + s" finds no code and getKeyStroke returns null.
		eisuuKeyTable.put("0", new Integer(KeyEvent.VK_0));
		eisuuKeyTable.put("1", new Integer(KeyEvent.VK_1));
		eisuuKeyTable.put("2", new Integer(KeyEvent.VK_2));
		eisuuKeyTable.put("3", new Integer(KeyEvent.VK_3));
		eisuuKeyTable.put("4", new Integer(KeyEvent.VK_4));
		eisuuKeyTable.put("5", new Integer(KeyEvent.VK_5));
		eisuuKeyTable.put("6", new Integer(KeyEvent.VK_6));
		eisuuKeyTable.put("7", new Integer(KeyEvent.VK_7));
		eisuuKeyTable.put("8", new Integer(KeyEvent.VK_8));
		eisuuKeyTable.put("9", new Integer(KeyEvent.VK_9));
		eisuuKeyTable.put("A", new Integer(KeyEvent.VK_A));
		eisuuKeyTable.put("B", new Integer(KeyEvent.VK_B));
		eisuuKeyTable.put("C", new Integer(KeyEvent.VK_C));
		eisuuKeyTable.put("D", new Integer(KeyEvent.VK_D));
		eisuuKeyTable.put("E", new Integer(KeyEvent.VK_E));
		eisuuKeyTable.put("F", new Integer(KeyEvent.VK_F));
		eisuuKeyTable.put("G", new Integer(KeyEvent.VK_G));
		eisuuKeyTable.put("H", new Integer(KeyEvent.VK_H));
		eisuuKeyTable.put("I", new Integer(KeyEvent.VK_I));
		eisuuKeyTable.put("J", new Integer(KeyEvent.VK_J));
		eisuuKeyTable.put("K", new Integer(KeyEvent.VK_K));
		eisuuKeyTable.put("L", new Integer(KeyEvent.VK_L));
		eisuuKeyTable.put("M", new Integer(KeyEvent.VK_M));
		eisuuKeyTable.put("N", new Integer(KeyEvent.VK_N));
		eisuuKeyTable.put("O", new Integer(KeyEvent.VK_O));
		eisuuKeyTable.put("P", new Integer(KeyEvent.VK_P));
		eisuuKeyTable.put("Q", new Integer(KeyEvent.VK_Q));
		eisuuKeyTable.put("R", new Integer(KeyEvent.VK_R));
		eisuuKeyTable.put("S", new Integer(KeyEvent.VK_S));
		eisuuKeyTable.put("T", new Integer(KeyEvent.VK_T));
		eisuuKeyTable.put("U", new Integer(KeyEvent.VK_U));
		eisuuKeyTable.put("V", new Integer(KeyEvent.VK_V));
		eisuuKeyTable.put("W", new Integer(KeyEvent.VK_W));
		eisuuKeyTable.put("X", new Integer(KeyEvent.VK_X));
		eisuuKeyTable.put("Y", new Integer(KeyEvent.VK_Y));
		eisuuKeyTable.put("Z", new Integer(KeyEvent.VK_Z));
	}

	// -- 以下インスタンス変数

	/**
	 * メインとなるリソースバンドル。
	 */
	private ResourceBundle baseResource_;
	/**
	 * Shared by both getBundle calls in the constructor; the XMLResourceBundleControl built with
	 * "properties" is the Control that decides how candidate bundle files are located and read.
	 */
	private ResourceBundle.Control control_;

	/**
	 * サブとなるリソースバンドル。
	 */
	private ResourceBundle localeResource_;

	/**
	 * 統合された ResourceBundle のキー。
	 */
	private SortedSet<String> keys_;

	/**
	 * 色オブジェクトを再利用するためのハッシュテーブル。
	 */
	private Hashtable<String, Color> colorCache_ = new Hashtable<String, Color>();

	/**
	 * フォントオブジェクトを再利用するためのハッシュテーブル。
	 */
	private Hashtable<String, Font> fontCache_ = new Hashtable<String, Font>();

	/**
	 * このリソースのパッケージ名を返す。
	 */
	public String getPackageName() {
		// getClass() is the runtime class, so a subclass in another package reports its own
		// package name here and in getPackageNameDot, which changes the prefix used for tool
		// settings.
		return this.getClass().getPackage().getName();
	}

	/**
	 * このリソースのパッケージ名を末尾にドットを付けて返す。
	 */
	public String getPackageNameDot() {
		// Used as the key prefix by putToolSetting and getToolSetting, so both must run on classes
		// of the same package to address the same setting.
		return this.getClass().getPackage().getName() + ".";

	}

	/**
	 * このリソースファイルに含まれるすべてのキーを、昇順にソートして返す。
	 */
	public Set<String> getKeys() {
		// Returns a read-only view of keys_, not a copy; callers cannot add or remove keys, and
		// since keys_ is filled only in the constructor the view's contents stay fixed afterwards.
		return Collections.unmodifiableSortedSet(keys_);
	}

	// ====================================================================
	// 基本的なリソースを文字列で取得するメソッド
	// ====================================================================

	/**
	 * リソースを取得する。
	 * 以下の手順で値を取得する(ロケール依存のリソースが狙ったキーを保持していない場合のみ fallback する)
	 * <ol>
	 * <li>ロケール依存のリソースを取得。なければ 2.</li>
	 * <li>ベースとなるリソースを取得。なければ 3.</li>
	 * <li>null を返す。</li>
	 * </ol>
	 */
	public String getString(String key) {
		// localeResourceからの取得を試みる
		if (localeResource_ != null) {
			// A MissingResourceException (key absent) or ClassCastException (value stored as
			// something other than a String) from the locale bundle is swallowed, so the lookup
			// falls through to the base bundle. An empty string is a found value and is returned
			// as is, shadowing any base value.
			try {
				String value = localeResource_.getString(key);
				if (value != null) {
					return value;
				}
			} catch (MissingResourceException e) {
			} catch (ClassCastException e) {
			}
		}

		// baseResourceから取得
		try {
			// The base bundle gets the same handling; when it also lacks the key the method ends
			// with null, which every typed getter below has to cope with.
			String value = baseResource_.getString(key);
			if (value == null) return null;
			return value;
		} catch (MissingResourceException e) {
		} catch (ClassCastException e) {
		}

		return null;
	}

	/**
	 * スペースで区切られた文字列を文字列型の配列にして返す。
	 * @param key key
	 * @return スペースで区切られた文字列を文字列型の配列
	 */
	public final String[] getStringArraySplitBySpace(String key) {
		// Splits on single spaces only: "a b" gives [a, b], "a  b" with two spaces gives [a, , b]
		// with an empty middle element, and String.split drops trailing empty strings. Unlike
		// getStringArray, ${key} tokens are not expanded here and tabs are not separators; a
		// missing or empty entry gives an empty array.
		String value = getString(key);
		if (value == null || value.length() == 0) {
			return new String[0];
		}
		return value.split(" ");
	}

	/**
	 * リソースを整数値で取得する。
	 */
	public final int getInteger(String key) {
		// Integer.decode accepts decimal, "0x" or "#" hexadecimal, and leading-zero octal, so
		// "0x10" and "#10" both give 16 and "010" gives 8. A missing key gives 0, while text that
		// is not a number, including a value with surrounding spaces, raises NumberFormatException
		// to the caller.
		try {
			String s = getString(key);
			if (s == null) return 0;
			return Integer.decode(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * リソースを実数値で取得する。
	 */
	public final double getDouble(String key) {
		// A missing key reaches Double.parseDouble(null), whose NullPointerException is caught to
		// return 0.0 after printing a stack trace; non-numeric text raises NumberFormatException
		// to the caller instead.
		try {
			String s = getString(key);
			return Double.parseDouble(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return 0.0;
		}
	}

	/**
	 * リソースを Boolean 値で取得する。
	 */
	public final boolean getBoolean(String key) {
		// Boolean.valueOf is true only for "true" in any case, so a missing key, "yes" or "1" all
		// yield false; Boolean.valueOf(null) returns false without throwing, so the catch below
		// does not come into play for a missing key.
		try {
			String s = getString(key);
			return Boolean.valueOf(s);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文字列中の %1〜%3 を引数の対応する要素で置き換えて返す。
	 * @param string 置き換え対象の文字列
	 * @param args 置き換える値
	 * @return 置き換え後の文字列。string または args が null の場合は空文字列
	 */
	public static String scanArgs(String string, String[] args) {
		// Null text or null args short-circuit to an empty string, so wrappers such as
		// getMessage(key, args) and getName(key, arg) return "" rather than null when the key is
		// absent.
		if (string == null || args == null) return "";

		// Reads one character at a time; read() gives -1 at the end of the text, which ends the
		// loop, and any character other than '%' is copied straight through.
		StringReader reader = new StringReader(string);
		StringWriter writer = new StringWriter();

		try {
			while (true) {
				int c0 = reader.read();
				if (c0 < 0) break;
				if (c0 != '%') {
					writer.write(c0);
					continue;
				}

				// A '%' at the very end of the text has no following character and is written as a
				// literal '%'.
				int c1 = reader.read();
				if (c1 < 0) {
					writer.write(c0);
					break;
				}

				switch (c1) {
					case '1': case '2': case '3':
						int idx = c1 - '1';
						if (0 <= idx && idx < args.length) {
							writer.write(args[idx]);
						}
						break;
					// Any other pair is kept verbatim, so "%%" stays "%%" and "%4" stays "%4";
					// there is no escape for a literal percent sign directly before 1, 2 or 3.
					default:
						writer.write(c0);
						writer.write(c1);
						break;
				}
			}

			// The IOException catch satisfies the Reader and Writer signatures; the text gathered
			// so far is returned in every case.
			reader.close();
			writer.close();
		} catch (IOException e) {
		}

		return writer.toString();
	}

	/**
	 * キーに対応するリソースを文字列配列として取得する。
	 */
	public final String[] getStringArray(String key) {
		// Collects tokens into a Vector through getStringArrayImpl and copies them into an array
		// in the same order; a missing key gives an empty array, never null.
		Vector<String> v = new Vector<String>();
		getStringArrayImpl(v, 0, key);

		String[] cmd = new String[v.size()];
		for (int i=0; i < cmd.length; i++) {
			cmd[i] = v.elementAt(i);
		}
		return cmd;
	}

	/**
	 * Appends the whitespace-separated tokens of one entry to v, expanding "${other}" tokens in
	 * place by recursion; e.g. with "a" = "x ${b} y" and "b" = "p q", getStringArray("a") returns
	 * [x, p, q, y]. A reference to a missing key contributes nothing, and entries must not refer
	 * to each other in a cycle because each reference recurses again.
	 */
	private void getStringArrayImpl(Vector<String> v, int level, String key) {
		String s = getString(key);
		if (s == null) return;

		// StringTokenizer's default delimiters are space, tab, newline, carriage return and form
		// feed, so runs of whitespace never produce empty tokens here.
		StringTokenizer t = new StringTokenizer(s);
		while (t.hasMoreTokens()) {
			String value = t.nextToken();
			// ${キー} の形式は別のキーの値を展開する
			if (value.startsWith("${") && value.charAt(value.length() - 1) == '}') {
				// A token qualifies only if it both starts with "${" and ends with "}", with no
				// whitespace inside since the entry was already split; the name between them is
				// looked up as its own key at the next level.
				getStringArrayImpl(v, level + 1, value.substring(2, value.length() - 1));
			} else {
				// Plain tokens are appended in the order met, so an expanded reference keeps its
				// position among the surrounding items.
				v.addElement(value);
			}
		}
	}

	/**
	 * title 用のフォント。
	 */
	public final Font getTitleFont() {
		// Reads "title.font"; a missing entry gives the SansSerif plain 12 fallback from getFont.
		return getFont(TITLE);
	}

	/**
	 * キーに対応するタイトルの文字列を返す。
	 */
	public final String getTitle(String key) {
		return getString(key + SUFFIX_TITLE);
	}

	/**
	 * キーに対応する名前の文字列を返す。
	 */
	public final String getName(String key) {
		return getString(key + SUFFIX_NAME);
	}

	public final String getName(String key, String arg) {
		// The single argument fills %1; if "<key>.name" is missing, scanArgs turns the null into
		// an empty string, so this overload never returns null, unlike getName(key).
		return scanArgs(getName(key), new String[] { arg });
	}

	/**
	 * リソースで指定された画像ファイルのURLを取得する。
	 * @return 指定されたイメージのURL。 存在しなければ null
	 */
	public final URL getImage(String key) {
		// The entry holds a resource path resolved by Class.getResource against this class: a name
		// without a leading "/" is relative to the class's package, one with a leading "/" starts
		// from the class-path root, and a file that cannot be found gives null.
		String name = getString(key + SUFFIX_IMAGE);
		if (name != null) {
			return getClass().getResource(name);
		}
		return null;
	}

	/**
	 * @see getImage(String key)
	 */
	public final ImageIcon getImageIcon(String key) {
		URL url = getImage(key);
		if (url == null) {
			return null;
		}

		// リソースのDefaultSizeの大きさと異なる場合は、リサイズしたイメージからアイコンを作成する
		ImageIcon origIcon = new ImageIcon(url);
		// A "<key>.defaultSize" integer above 0 asks for a square icon with that edge length; 0, a
		// missing entry or a negative value keeps the image at its loaded size.
		int iconsize = getInteger(key + SUFFIX_DEFAULT_SIZE);
		// Only the width is compared, so an image that is already that wide is used unchanged
		// whatever its height.
		if (iconsize > 0 && origIcon.getImage().getWidth(null) != iconsize) {
			try {

				// The image is read again with ImageIO to get a BufferedImage that
				// AffineTransformOp can filter. A 32x32 source with defaultSize 16 is scaled by
				// 0.5 on both axes; a 32x16 source is scaled by 0.5 and 1.0, stretching it to
				// 16x16.
				BufferedImage tmpimg = ImageIO.read(url);
				// getType() can be TYPE_CUSTOM for some files, which this BufferedImage
				// constructor rejects; that exception, a null from ImageIO.read, or any other
				// failure lands in the catch and the unscaled icon below is used.
				BufferedImage resizeImage = new BufferedImage(iconsize, iconsize, tmpimg.getType());
				AffineTransformOp ato = new AffineTransformOp(
								AffineTransform.getScaleInstance((double)iconsize / tmpimg.getWidth(), (double)iconsize / tmpimg.getHeight()), null);
				// filter writes the scaled pixels into resizeImage, whose size and pixel type were
				// fixed when it was created.
				ato.filter(tmpimg, resizeImage);

				return new ImageIcon(resizeImage);

			} catch (Exception e) {
				// 読み込めない場合は元イメージで作成する
			}
		}

		return new ImageIcon(url);
	}

	/**
	 * キーに対応するアイテムの文字列配列を返す。
	 * @param key key
	 * @return アイテムの文字列配列
	 */
	public final String[] getItems(String key) {
		// Reads "<key>.items" through getStringArray, so items are whitespace-separated, may pull
		// in other lists with ${key}, and a single item cannot contain a space.
		return getStringArray(key + SUFFIX_ITEMS);
	}

	/**
	 * キーに対応する太さを返す。
	 * @param key key
	 * @return 太さ
	 */
	public final int getThickness(String key) {
		return getInteger(key + SUFFIX_THICKNESS);
	}

	/**
	 * キーに対応する幅と高さを返す。
	 * @param key key
	 * @return 幅と高さ
	 */
	public final Dimension getDimension(String key) {
		// Each side comes from getInteger, so "<key>.width" = 640 with no "<key>.height" entry
		// gives Dimension(640, 0), and a non-numeric side throws.
		return new Dimension(getWidth(key), getHeight(key));
	}

	/**
	 * キーに対応する幅を返す。
	 * @param key key
	 * @return 幅
	 */
	public final int getWidth(String key) {
		return getInteger(key + SUFFIX_WIDTH);
	}

	/**
	 * キーに対応する高さを返す。
	 * @param key key
	 * @return 高さ
	 */
	public final int getHeight(String key) {
		return getInteger(key + SUFFIX_HEIGHT);
	}

	/**
	 * キーに対応するメッセージの文字列を返す。
	 */
	public final String getMessage(String key) {
		return getString(key + SUFFIX_MESSAGE);
	}

	/**
	 * キーに対応するメッセージの文字列を返す。
	 */
	public final String getMessage(String key, String arg) {
		// Wraps the one argument as {arg}, so it fills %1 and any %2 or %3 in the text is dropped.
		return getMessage(key, new String[] { arg });
	}

	/**
	 * キーに対応するメッセージ文字列を返す。
	 * @param key キー
	 * @param arg1 第1の引数
	 * @param arg2 第2の引数
	 * @return 指定されたキーと引数にしたがってメッセージの文字列を返す
	 */
	public final String getMessage(String key, int arg1, int arg2) {
		// Integers become decimal text first, e.g. (key, 3, 12) fills %1 with "3" and %2 with
		// "12".
		return getMessage(key, String.valueOf(arg1), String.valueOf(arg2));
	}

	/**
	 * キーに対応するメッセージ文字列を返す。
	 * @param key キー
	 * @param arg1 第1の引数
	 * @param arg2 第2の引数
	 * @return 指定されたキーと引数にしたがってメッセージの文字列を返す
	 */
	public final String getMessage(String key, String arg1, String arg2) {
		return getMessage(key, new String[] { arg1, arg2 });
	}

	/**
	 * Every argument overload of getMessage ends here: the "<key>.message" text goes through
	 * scanArgs, so a missing entry or null args give "" instead of the null that getMessage(key)
	 * returns.
	 */
	public final String getMessage(String key, String[] args) {
		return scanArgs(getMessage(key), args);
	}

	/**
	 * キーに対応する短い説明文を返す。
	 * @param key キー
	 * @return 短い説明文
	 */
	public final String getShortDescription(String key) {
		return getString(key + SUFFIX_SHORT_DESCRIPTION);
	}

	/**
	 * キーに対応するラベルを返す。
	 * @param key キー
	 * @return ラベル
	 */
	public final String getLabel(String key) {
		// Same result as getLabelText; both read "<key>.label" and return null when it is absent.
		return getLabelText(key);
	}

	/**
	 * キーに対応する文字列を返す。
	 */
	public final String getLabelText(String key) {
		return getString(key + SUFFIX_LABEL);
	}

	/**
	 * キーに対応する文字列を返す。
	 * @param key キー
	 * @return 文字列
	 */
	public final String getMenuLabel(String key) {
		// Reads "<key>.menuLabel", a separate entry from "<key>.label", so a stem can show
		// different text in a menu and elsewhere.
		return getString(key + SUFFIX_MENU_LABEL);
	}

	/**
	 * キーに対応するモードの文字列を返す。
	 * @param key キー
	 * @return モードの文字列
	 */
	public final String getModeString(String key) {
		return getString(key + SUFFIX_MODE_STRING);
	}

	/**
	 * キーに対応するモードの文字列を返す。
	 * @param key キー
	 * @return モードの文字列
	 */
	public final String getModeString(String key, String arg) {
		// As with getName(key, arg), the argument fills %1 and a missing entry gives "" rather
		// than null.
		return scanArgs(getModeString(key), new String[] { arg });
	}

	/**
	 * キーに対応するデフォルトの大きさを返す。
	 * @param key キー
	 * @return デフォルトの大きさ
	 */
	public final Dimension getDefaultSize(String key) {
		// Reads "<key>.defaultSize.width" and "<key>.defaultSize.height", not the single
		// "<key>.defaultSize" integer that getImageIcon uses.
		return getDimension(key + SUFFIX_DEFAULT_SIZE);
	}

	/**
	 * キーに対応する最小の大きさを返す。
	 * @param key キー
	 * @return 最小の大きさ
	 */
	public final Dimension getMinimumSize(String key) {
		return getDimension(key + SUFFIX_MINIMUM_SIZE);
	}

	/**
	 * キーに対応する最大の大きさを返す。
	 * @param key キー
	 * @return 最大の大きさ
	 */
	public final Dimension getMaximumSize(String key) {
		return getDimension(key + SUFFIX_MAXIMUM_SIZE);
	}

	/**
	 * キーに対応する間隔を返す。
	 * @param key キー
	 * @return 間隔
	 */
	public final int getDistance(String key) {
		return getInteger(key + SUFFIX_DISTANCE);
	}

	/**
	 * キーに対応する線の太さを返す。
	 * @param key キー
	 * @return 線の太さ
	 */
	public final int getLineThickness(String key) {
		return getInteger(key + SUFFIX_LINE_THICKNESS);
	}

	/**
	 * メニュー項目用のフォントを返す。
	 * @return メニュー項目用のフォント
	 */
	public final Font getMenuItemFont() {
		return getFont(MENU_ITEM);
	}

	/**
	 * リソースファイルに記述された MenuItem のタイプ
	 * （menu, radio, checkbox, separator, button) 文字列で指定されたタイプを返す。
	 * @param key キー
	 * @return メニュー項目のタイプ
	 */
	public final String getMenuItemType(String key) {
		// Returns the raw text; comparing it with the MENU_TYPE_ values is left to the caller, and
		// null means the stem has no type entry.
		return getString(key + SUFFIX_MENU_ITEM_TYPE);
	}

	/**
	 * メニュー項目のショートカットを返す。
	 * @param key キー
	 * @return メニュー項目のショートカット
	 */
	public final MenuShortcut getMenuShortcut(String key) {
		try {
			// Only the first character is used, e.g. "Save" gives a shortcut on 'S'. The character
			// is passed as a key code, where 'A' to 'Z' and '0' to '9' equal VK_A to VK_Z and VK_0
			// to VK_9, so the entry should start with a capital letter or a digit; an empty or
			// missing entry gives null.
			String s = getString(key + SUFFIX_MENU_SHORTCUT);
			if (s != null && s.length() > 0) {
				return new MenuShortcut(s.charAt(0));
			}
			return null;
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Swing製のMenuItem用アクセラレータを表すKeyStrokeを返す。
	 * @param key キー
	 * @return MenuItem用アクセラレータのKeyStroke
	 */
	public final KeyStroke getKeyStroke(String key) {
		try {
			// The same "<key>.menuShortcut" entry that getMenuShortcut reads, parsed here as a key
			// expression instead of a single character.
			String s = getString(key + SUFFIX_MENU_SHORTCUT);

			if (s == null || s.length() <= 0) return null;

			// Trimmed after the empty check, so the platform comparisons below see "F1" even when
			// the entry is written as " F1 ".
			s = s.trim();

			// When Global.isMac() is true, some names are rewritten before parsing: F1 becomes the
			// menu key with Shift and slash, F2 becomes Enter, F5 becomes the menu key with R, and
			// DELETE and BACK_SPACE swap. The comparisons are exact and case-sensitive, so "f1" is
			// not rewritten.
			if (Global.isMac()) {
				// F1だったら MenuSkey+Shift+/ を指定する
				if (s.equals("F1")) {
					s = "MenuSKey + SHIFT + SLASH";
				// F2だったら Enter を指定する
				} else if (s.equals("F2")) {
					// "Enter" is upper-cased later for the table lookup, so it maps to VK_ENTER
					// with no modifiers.
					s = "Enter";
				// F5だったら MenuSkey+R を指定する
				} else if (s.equals("F5")) {
					// The rewritten value contains "+", so it takes the combination branch below
					// and F5 resolves to R with the menu mask rather than to the function key.
					s = "MenuSKey + R";
				// DEL だったら BACK_SPACEを指定する
				} else if (s.equals("DELETE")) {
					// Because the two names are swapped, a resource naming either one gets the
					// other key's code on these systems.
					s = "BACK_SPACE";
				// BACK_SPACE だったら DELETEを指定する
				} else if (s.equals("BACK_SPACE")) {
					s = "DELETE";
				}
			}

			// A "+" selects the combination form; e.g. "MenuSKey + SHIFT + SLASH" sets the menu
			// mask and SHIFT_DOWN_MASK and takes VK_SLASH as the key.
			if (s.contains("+")) {
				// MODがCTRL,SHIFT,ALT,MenuSKeyと組み合わされている場合
				// MenuSKeyだった場合は、Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()からマスクキーを取得して使用する
				Integer code = null;
				int mask = 0;
				// split takes a regular expression, so the plus sign is escaped; spaces around
				// each part are removed by the trim on the next line.
				String splited[] = s.split("\\+");
				for(int i = 0; i < splited.length; i++) {
					// Modifier words must be spelled exactly SHIFT, CONTROL, ALT or MenuSKey;
					// anything else, including "Ctrl" or "shift", is treated as a key name. When
					// several key names appear, the last one's lookup wins even if it finds
					// nothing, so "S + Ctrl" ends with no code.
					String word = splited[i].trim();
					if(word.equals("SHIFT")) {
						mask |= InputEvent.SHIFT_DOWN_MASK;
					}
					else if(word.equals("CONTROL")) {
						mask |= InputEvent.CTRL_DOWN_MASK;
					}
					else if(word.equals("ALT")) {
						mask |= InputEvent.ALT_DOWN_MASK;
					}
					else if(word.equals(MENU_SHORTCUTKEY_MASK)) {
						// The platform's menu shortcut mask from Toolkit, so one resource value
						// gives the usual menu modifier on each system.
						mask |= Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
					}
					else {
						// Special names match in any case because of toUpperCase, but the letter
						// and digit table is searched with the word as written.
						code = specialKeyTable.get(word.toUpperCase());
						if(code == null) {
							code = eisuuKeyTable.get(word);
						}
					}
				}
				// No key name found, e.g. "SHIFT + CONTROL" alone, means no KeyStroke is returned.
				if(code == null) return null;

				return KeyStroke.getKeyStroke(code.intValue(), mask);
			}
			else {
				// 単独で記述されている場合、特殊キーならそのキーを、それ以外は先頭文字とメニューショートカットキーの組み合わせを返す
				Integer i = specialKeyTable.get(s.toUpperCase());
				// A bare special name such as "F5" or "ESCAPE" maps to that key with no modifier;
				// any other text, e.g. "Save", is reduced to its first character with the menu
				// mask.
				if (i == null) {
					// The resource text may carry its letter in either case, because the letter is
					// upper-cased before it is used as a key code (VK_A..VK_Z equal 'A'..'Z').
					return KeyStroke.getKeyStroke(Character.toUpperCase(s.charAt(0)), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
				}
				return KeyStroke.getKeyStroke(i.intValue(), 0);
			}

		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * キーに対応する色を返す。
	 * @param key キー
	 * @return 色
	 */
	public final Color getColor(String key) {
		// Black is the fallback for "<key>.color" when the entry is missing or cannot be decoded.
		return getColorImpl(key + SUFFIX_COLOR, Color.black);
	}

	/**
	 * キーに対応するハイライトの色を返す。
	 * @param key キー
	 * @return ハイライトの色
	 */
	public final Color getHighlightColor(String key) {
		return getColorImpl(key + SUFFIX_HIGHLIGHT_COLOR, Color.white);
	}

	/**
	 * キーに対応する背景色を返す。
	 * @param key キー
	 * @return 背景色
	 */
	public final Color getBackground(String key) {
		return getColorImpl(key + SUFFIX_BACKGROUND_COLOR, Color.white);
	}

	/**
	 * キーに対応するフォントの色を返す。
	 * @param key キー
	 * @return フォントの色
	 */
	public final Color getForegroundColor(String key) {
		return getColorImpl(key + SUFFIX_FOREGROUND_COLOR, Color.black);
	}

	/**
	 * Shared by the four colour getters; each passes its full suffixed key and its own fallback
	 * colour.
	 */
	private Color getColorImpl(String key, Color defaultColor) {
		try {
			// A missing entry makes s null, and the Hashtable lookup with a null key throws
			// NullPointerException, which the catch below turns into defaultColor after printing a
			// stack trace.
			String s = getString(key);
			// The cache is keyed by the colour text, not the resource key, so two keys that both
			// hold "#336699" share one Color object; fallback colours are never cached.
			Color c = colorCache_.get(s);
			if (c == null) {
				// Color.decode reads the text through Integer.decode as 0xRRGGBB, e.g. "#336699"
				// gives red 51, green 102, blue 153; text that is not a number throws
				// NumberFormatException into the catch.
				c = Color.decode(s);
				colorCache_.put(s, c);
			}
			return c;
		} catch (Exception e) {
			e.printStackTrace();
			return defaultColor;
		}
	}

	/**
	 * キーに対応するフォントを返す。
	 * @param key キー
	 * @return フォント
	 */
	public final Font getFont(String key) {
		try {
			String s = getString(key + SUFFIX_FONT);
			// A missing entry yields a SansSerif plain 12 font that is decoded afresh on each call
			// and not cached.
			if (s == null) return Font.decode("SansSerif-plain-12");
			// Decoded fonts are cached by their text, so keys sharing "Dialog-bold-14" share one
			// Font object.
			Font f = fontCache_.get(s);
			if (f == null) {
				// Font.decode reads forms such as "Dialog-bold-14" as family name, style and point
				// size.
				f = Font.decode(s);
				fontCache_.put(s, f);
			}
			return f;
		} catch (Exception e) {
			// Any exception prints a stack trace and gives null, the only case where getFont
			// returns null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * CardionSpecCheckerで使用するユーザ設定用システムプロパティ値を保存する。
	 * プロパティのキーはこのクラスのパッケージ名が付加される。
	 * @param key キー名
	 * @param value 保存する値
	 */
	public final void putToolSetting(String key, String value) {
		// The key is prefixed with the package name and a dot. For example, "foo" is stored as
		// "jp.co.normedex.cardionspecchecker.foo" when called on this class itself.
		Global.putCustomToolProperty(getPackageNameDot() + key, value);
	}

	/**
	 * CardionSpecCheckerで使用するユーザ設定用システムプロパティ値を取得する。
	 * プロパティのキーはこのクラスのパッケージ名が付加される。
	 * @param key キー名
	 * @return システムプロパティ値、キーに一致する値が無ければnull
	 */
	public final String getToolSetting(String key) {
		// Reads back what putToolSetting stored under the same package-qualified key; the result
		// is null when no value matches.
		return Global.getCustomToolProperty(getPackageNameDot() + key);
	}

	// ====================================================================
	// 固有の定数を取得するメソッド
	// ====================================================================

	public final URL getSelectedImage(String key) {
		// Resolved like getImage, but from the "<key>.selimage" entry; a missing entry or file
		// gives null.
		String name = getString(key + SUFFIX_SELECTIMAGE);
		if (name != null) {
			return getClass().getResource(name);
		}

		return null;
	}

	public final ImageIcon getSelectedImageIcon(String key) {
		URL url = getSelectedImage(key);
		if (url == null) {
			return null;
		}

		// Unlike getImageIcon, no "<key>.defaultSize" resize is applied, so the selected icon
		// keeps the image's own size.
		return new ImageIcon(url);
	}

	public static final String DEFAULT_TEMPLATE_PRJ_KEY = "defaultNNTemplate";
	// システムテンプレートプロジェクトをファイルから読み込む場合（開発者向け）
	public static final String SYSTEM_TEMPLATE_PROJECT = "systemTemplateProject";
	// アウターリンクシンボルのテンプレートとシンボルタイプ,シンボルカテゴリ
	public static final String OUTERLINK_TEMPLATE_NAME = "outerLinkTemplateName";
	public static final String OUTERLINK_CONSTRAINT_NAME = "outerLinkConstraintName";
	public static final String NO_SYMBOL_TYPE = "noSymbolType";
	public static final String NO_SYMBOL_CATEGORY = "noSymbolCategory";

	// ライセンスエラーテキスト
	public static final String MESSAGE_NO_LICENSE = "noLicense";

	// パレット関連
	public static final String SYMBOL_ELEMENT = "symbolElement";
	public static final String SYMBOL_ELEMENT_OPTION = "symbolElementOption";
	public static final String RELATIONSHIP_ELEMENT = "relationshipElement";

	//**********************************************************
	// 辞書コンパイル メッセージ関係
	//**********************************************************
	public static final String START_COMPILE_DICTIONARY = "startCompileDictionary"; // 辞書コンパイルを開始しましたメッセージ
	public static final String COMPILE_JUMAN_DICTIONARY = "compileJumanDictionary"; // Jumandicコンパイル開始メッセージ
	public static final String COMPILE_MECAB_DICTIONARY = "compileMecabDictionary"; // mecab用dicコンパイル開始メッセージ

	public static final String CANT_EDIT_DIRECT_INPUT = "cantEditDirectInput";
	public static final String CANT_EDIT_MSOFFICE_INPUT = "cantEditMSOfficeInput";
	public static final String RECHECK_SAME_FILE = "recheckSameFile";
	public static final String RECHECK_NOEDIT_FILE = "recheckNoeditFile";
	public static final String NEED_RECHECK_TO_SHOW_KAKARI_TREE = "needRecheckToShowKakari";

	public static final String MSWORD_PARAGRAPH = "mswordParagraph";
	public static final String MSWORD_PAGE = "mswordPage";
	public static final String MSWORD_LINENO = "mswordLineNo";

	public static final String MSWORD_TABLE = "mswordTable";
	public static final String MSWORD_TABLE_ROW = "mswordTableRow";
	public static final String MSWORD_TABLE_COLUMN = "mswordTableColumn";

	public static final String MSEXCEL_SHEET_NAME = "msexcelSheetName";
	public static final String MSEXCEL_CELL_NO = "msexcelCellNo";

	public static final String MSOFFICE_HISTORY_ITEM = "isHistoryItem";
	public static final String MSOFFICE_PSEUDOCODE_ITEM = "isPseudocodeItem";

	/*****************************************************
	 * メモリー関係
	 *****************************************************/
	public static final String OUT_OF_MEMORY = "outOfMemory"; // メモリーエラー

	/*****************************************************
	 * タイトルメッセージ
	 *****************************************************/
	public static final String MSWORD_LOADING = "mswordLoading"; // Word読み込み中
	public static final String MSWORD_OPENFAIL = "mswordOpenFail"; // Word読み込めません
	public static final String MSEXCEL_LOADING = "msexcelLoading"; // Excel読み込み中
	public static final String MSEXCEL_OPENFAIL = "msexcelOpenFail"; // Excel読み込めません
	public static final String MSEXCEL_FAIL_SHEET = "msexcelFailSheet"; // ＊＊＊＊＊シート読み込み失敗

	/*****************************************************
	 * Wordが壊れているときのダイアログ呼び出し関係
	 *****************************************************/
	public static final String MSWORD_NOTSUPPORT = "mswordNotSupport"; // 通常のWordファイル以外は対応しておりません
	/**
	 * The trailing comment describes text with %1 and %2 placeholders. If read through
	 * getMessage(key, int, int), scanArgs fills them, e.g. 100 and 200 replace %1 and %2, and the
	 * entry must then be stored under "mswordBroken.message"; read through getString, the markers
	 * stay in the text.
	 */
	public static final String MSWORD_BROKEN = "mswordBroken"; // Wordファイル取り込みに失敗しました。
	// (%1Byte目から%2byteの間で失敗しました)
	public static final String MSWORD_BROKEN2 = "mswordBroken2"; // Wordファイル取り込みに失敗しました。
	// (ファイルが正常に閉じられていない可能性があります)

	/*****************************************************
	 * Excelが壊れているときのダイアログ呼び出し関係
	 *****************************************************/
	public static final String MSEXCEL_BROKEN = "msexcelBroken"; // Excelファイル取り込みに失敗しました。(%1Byte目から%2byteの間で失敗しました)
	public static final String MSEXCEL_BROKEN2 = "msexcelBroken2"; // Excelファイル取り込みに失敗しました。(ファイルが正常に閉じられていない可能性があります)
	public static final String MSEXCEL_NOTSUPPORT = "msexcelNotSupport";

	/*****************************************************
	 * 例外発生時のダイアログ呼び出し関係
	 *****************************************************/
	public static final String EXP_MSG = "exceptionMsg";
	public static final String EXP_DETAILINFO = "exceptionDetailInfo";
	public static final String EXP_ADDRESS = "exceptionAddress";

	// ファイルへの読み書きにあたっての読み込みエラー
	public final static String MESSAGE_FILE_READ_ERROR = "fileReadError";
	// ファイルへの読み書きにあたってのアクセスエラー
	public final static String MESSAGE_FILE_ACCESS_ERROR = "fileAccessError";
	// ファイルフォーマットが不正
	public final static String MESSAGE_FILE_FORMAT_ERROR = "fileFormatError";
	// ワークディレクトリの作成に失敗しました。
	public final static String MESSAGE_MAKE_WORKDIR_ERROR = "makeWorkDirError";
}
