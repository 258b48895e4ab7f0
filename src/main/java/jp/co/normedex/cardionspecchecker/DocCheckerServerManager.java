/*
 * Acts as the static hub of the checker. main either checks one file from the command line and
 * writes its result as CSV, or opens the window and starts the receiving and database threads.
 * Most other methods read or write one named tool setting through Resource, parsing integers,
 * comma lists, colors or dictionary XML, and fall back to built-in values when a setting is
 * missing or unreadable. The item IDs and 14-slot limit arrays built here go to DocumentChecker
 * instances, which are registered per request id in checkers_ next to client info and accept
 * dates. exit() stops the database manager, asks the checkers to stop, saves properties, waits for
 * the checkers and stops dictionary makers before ending the JVM.
 */
package jp.co.normedex.cardionspecchecker;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.swing.JFrame;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.normedex.cardionspecchecker.gui.CFileChooserDialog;
import jp.co.normedex.cardionspecchecker.gui.MainFrame;
import jp.co.normedex.cardionspecchecker.io.CheckRequestHandler;
import jp.co.normedex.cardionspecchecker.io.CheckRequestWriter;
import jp.co.normedex.cardionspecchecker.io.DictionaryMakerThread;
import jp.co.normedex.cardionspecchecker.io.DictionaryWriter;
import jp.co.normedex.cardionspecchecker.io.DocCheckerDictionaryHandler;
import jp.co.normedex.cardionspecchecker.io.DuplicateDictionaryHandler;
import jp.co.normedex.cardionspecchecker.io.LocalFileHandler;
import jp.co.normedex.cardionspecchecker.io.XMLWriter;
import jp.co.normedex.cardionspecchecker.io.db.DBManager;
import jp.co.normedex.cardionspecchecker.io.db.DBParameters;
import jp.co.normedex.cardionspecchecker.model.CheckRequest;
import jp.co.normedex.cardionspecchecker.model.CheckResult;
import jp.co.normedex.cardionspecchecker.model.DocCheckerDictionary;
import jp.co.normedex.cardionspecchecker.model.DocCheckerMappedDictionary;
import jp.co.normedex.cardionspecchecker.model.DuplicateMeaningMap;
import jp.co.normedex.cardionspecchecker.model.FormalInfoDictionary;
import jp.co.normedex.cardionspecchecker.model.KnpDictionary;
import jp.co.normedex.cardionspecchecker.tool.ConnectionThread;
import jp.co.normedex.cardionspecchecker.tool.DocumentChecker;
import jp.co.normedex.cardionspecchecker.util.DebugLog;
import jp.co.normedex.cardionspecchecker.util.FileUtility;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Nearly every member is static and works on static fields. The private constructor below is the
 * only way to create an instance.
 */
public class DocCheckerServerManager
{
	public final static int MAIN_PORT	= 80;
	public final static int DEBUG_PORT	= 8080;
	
	/**
	 * INDEX_NUM sets the length of the array from getDefaultIndexCheckparamMap, so that method
	 * fills indices 0 to 4.
	 */
	public final static int INDEX_NUM	= 5;
	
	/**
	 * File names under the working directory's tmp folder, returned by getDirectInputFile and
	 * getDiffCheckInputFile. isDirectInputFile compares against the first one.
	 */
	public final static String DIRECT_INPUT_FILE	= "onesfile.txt";
	public final static String DIFFCHECK_INPUT_FILE = "diffcheck.txt";
	
	/**
	 * String tags. Three of them share names with the gakaku, wokaku and nikaku tree-box colors
	 * kept by the color methods below.
	 */
	public final static String UNKNOWN_TYPE	= "none";
	public final static String VERB_TYPE	= "verb";
	public final static String GAKAKU_TYPE	= "gakaku";
	public final static String WOKAKU_TYPE	= "wokaku";
	public final static String NIKAKU_TYPE	= "nikaku";
	
	/**
	 * Check item IDs. The hundreds digit gives the group and a pattern adds to the group base, so
	 * CHECK_ITEM_KEY_STYLE_PTN3 is 100 + 3 = 103. These integers are what getDefaultCheckItems,
	 * getCurrentModeCheckItems and the stored itcDCselectCheckItems list carry.
	 */
	public final static int CHECK_ITEM_KEY_STYLE				= 100;
	public final static int CHECK_ITEM_KEY_STYLE_PTN1			= 101;
	public final static int CHECK_ITEM_KEY_STYLE_PTN2			= 102;
	public final static int CHECK_ITEM_KEY_STYLE_PTN3			= 103;
	public final static int CHECK_ITEM_KEY_STYLE_PTN4			= 104;
	public final static int CHECK_ITEM_KEY_STYLE_PTN5			= 105;
	public final static int CHECK_ITEM_KEY_STYLE_PTN6			= 106;
	public final static int CHECK_ITEM_KEY_READABILITY 			= 200;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN1		= 201;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN2		= 202;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN3		= 203;
	/**
	 * READABILITY_PTN12 takes 204, which moves PTN4 to PTN11 up by one. PTN4 is 205 and PTN11 is
	 * 212, not 204 and 211.
	 */
	public final static int CHECK_ITEM_KEY_READABILITY_PTN12	= 204;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN4		= 205;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN5		= 206;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN6		= 207;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN7		= 208;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN8		= 209;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN9		= 210;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN10	= 211;
	public final static int CHECK_ITEM_KEY_READABILITY_PTN11	= 212;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY	 	= 300;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY_PTN1 	= 301;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY_PTN2 	= 302;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY_PTN3 	= 303;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY_PTN4 	= 304;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY_PTN5 	= 305;
	public final static int CHECK_ITEM_KEY_CORRECTABILITY_PTN6 	= 306;
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE	= 400;
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTN1 = 401;
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTN2 = 402;
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTN3 = 403;
	/**
	 * The SUB patterns start at 451. They stay inside the 400 group and sort after PTN1 to PTN3.
	 */
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTNSUB1 = 451;
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTNSUB2 = 452;
	public final static int CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTNSUB3 = 453;
	public final static int CHECK_ITEM_KEY_RECOMMENDED			= 500;
	public final static int CHECK_ITEM_KEY_RECOMMENDED_PTN1		= 501;
	public final static int CHECK_ITEM_KEY_RECOMMENDED_PTN2		= 502;
	/**
	 * 600 to 603 are separate items that share the 600 group. Only 600 has a group-base name of
	 * its own.
	 */
	public final static int CHECK_ITEM_KEY_MULTISENTENSE 		= 600;
	public final static int CHECK_ITEM_KEY_CONTRADICT	 		= 601;
	public final static int CHECK_ITEM_KEY_DEMONSTRATIVE 		= 602;
	public final static int CHECK_ITEM_KEY_WRONG_TERM	 		= 603;
	public final static int CHECK_ITEM_KEY_FORMALSPEC	 		= 700;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE	= 800;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN1 	= 801;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN2 	= 802;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN3 	= 803;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN4 	= 804;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN5 	= 805;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN6 	= 806;
	public final static int CHECK_ITEM_KEY_CANDIDATE_SENTENCE_PTN7 	= 807;
	
	/**
	 * Limit values returned by getDefaultCheckLimits and used in every mode except custom. In
	 * custom mode the setting getters use their own fallbacks, and some differ from these: the
	 * particle limit falls back to 3 there but is 8 here.
	 */
	public final static int CHECK_ITEM_SENTENCE_LIMIT				= 100;
	public final static int CHECK_ITEM_PHASE_LIMIT					=  50;
	public final static int CHECK_ITEM_CONDITION_CASE_PART_LIMIT	=  50;
	public final static int CHECK_ITEM_CONDITION_TIME_PART_LIMIT	=  50;
	public final static int CHECK_ITEM_PARTICLE_LIMIT				=   8;
	public final static int CHECK_ITEM_PARTICLE_REPEAT_LIMIT		=   5;
	public final static int CHECK_ITEM_KAKARI_COUNT_LIMIT			=  10;
	public final static int CHECK_ITEM_KAKARI_DISTANCE_LIMIT		=   8;
	public final static int CHECK_ITEM_CHARTYPE_MAX_LENGTH_LIMIT	=  15;
	public final static int CHECK_ITEM_MAKE_RECOMMEND_CONDITION_LIMIT = 3;
	public final static int CHECK_ITEM_SUBJECT_CHECK_LIMIT = 10;
	public final static int CHECK_ITEM_TAIGENDOME_CHECK_LIMIT = 20;
	
	/**
	 * Unit codes stored as integers under itcDCcheckCorrectabilityUnit. 1 is both the getter's
	 * fallback and the non-custom default.
	 */
	public final static int CHECK_CORRECTABILITY_UNIT_ALL			= 1;
	public final static int CHECK_CORRECTABILITY_UNIT_CHAPTER		= 2;
	public final static int CHECK_CORRECTABILITY_UNIT_SECTION		= 3;
	public final static int CHECK_CORRECTABILITY_UNIT_PARAGRAPH		= 4;
	
	/**
	 * Multi-sentence line modes. The non-custom default is DIVIDE (2), while
	 * getMultiSentenceLineMode falls back to NODIVIDE (1) when nothing is stored.
	 */
	public final static int CHECK_MULTI_SENTENCE_MODE_NODIVIDE		= 1;
	public final static int CHECK_MULTI_SENTENCE_MODE_DIVIDE		= 2;
	
	/**
	 * Stored as the text "1" or "2" under ssp.treeModelMakeStyle and recognised by
	 * getTreeModelMakeStyle.
	 */
	public final static int TREE_MODEL_MAKE_STYLE_VERTICAL			= 1;
	public final static int TREE_MODEL_MAKE_STYLE_HORIZONTAL		= 2;
	
	/**
	 * Stored under itcDCcheckFormalOutputMode. getFormalOutputMode maps "2" and "3" to the last
	 * two modes and any other text to FORMAL_ONLY.
	 */
	public final static int FORMAL_OUTPUT_MODE_FORMAL_ONLY			= 1;
	public final static int FORMAL_OUTPUT_MODE_ADD_FORMAL			= 2;
	public final static int FORMAL_OUTPUT_MODE_ADD_ORIGINAL			= 3;	
	
	/**
	 * Status codes for extracting a file. 0 is success, 1 to 4 are the cases named in the
	 * comments, and 99 covers anything else.
	 */
	public final static int EXTRACT_SUCCESS				= 0;
	public final static int EXTRACT_OPEN_ERROR			= 1;	// 展開できず
	public final static int EXTRACT_PASSWD_ERROR		= 2;	// パスワードエラー
	public final static int EXTRACT_IO_ERROR			= 3;	// ファイル入出力エラー
	public final static int EXTRACT_INNER_ERROR			= 4;	// 結果不正(テキスト無し)
	public final static int EXTRACT_UNKNOWN_ERROR		= 99;
	
	public final static String versionNumber = "Version 3.0.0-server";
	
	/**
	 * Analyzer choice stored under itcDocCheckerUseAnalyzer. getSelectAnalyzer returns
	 * ANALYZER_JUMAN_KNP when nothing readable is stored.
	 */
	public final static int	ANALYZER_JUMAN_KNP			= 1;
	public final static int ANALYZER_MECAB				= 2;
	
	/**
	 * Check modes stored under itcDCcheckMode. The mode picks the item list in
	 * getCurrentModeCheckItems and decides whether getCurrentModeCheckLimits reads settings
	 * (custom) or defaults (all other modes).
	 */
	public final static int CHECKMODE_NORMAL			= 1;
	public final static int CHECKMODE_DETAIL			= 2;
	public final static int	CHECKMODE_CUSTOM			= 3;
	
	/**
	 * Folder names created under Global.getInfoDir() while main starts.
	 */
	public final static String ORIGFILE_DIRNAME	= "originalfiles";
	public final static String EXTRACTFILE_DIRNAME	= "extractfiles";
	
	/**
	 * Prefix that openOuterLink strips to turn a file URI string into a local path.
	 */
	private static final String LOCAL_FILE_URI_HEADER = "file:///";
	
	/**
	 * Seeded when the class loads, so the first generateUUID call already has a previous value to
	 * compare against.
	 */
	private static UUID latestUUID_ = UUID.randomUUID();
	
	/**
	 * Window of the application. main creates it in GUI mode; otherwise getMainFrame creates it on
	 * first request.
	 */
	private static MainFrame mainFrame_ = null;
	/**
	 * Filled from the import and export directory settings in main. They change through the
	 * setters, which also write the new path back to settings.
	 */
	private static File importDirectory_ = null;
	private static File exportDirectory_ = null;
	/**
	 * Each chooser is built on its first request and reused after that.
	 */
	private static CFileChooserDialog fileImportChooser_ = null;
	private static CFileChooserDialog fileExportChooser_ = null;
	/**
	 * Cached labels of the tree-model parts shown. Built from settings on the first
	 * getTreeModelShowOptions call and rebuilt by setTreeModelShowParts.
	 */
	private static ArrayList<String> treeModelOptions_ = null;
	/**
	 * Label list and label-to-color map built from the treeView.partKindList items by
	 * getPartKindNames and getPartShowColor.
	 */
	private static ArrayList<String> partKindNames_ = null;
	private static HashMap<String, Color> partShowColors_ = null;
	
	private static HashMap<String, String> checkerTargets_ = null;
	/**
	 * One DocumentChecker per request id. Once the map exists, entryChecker, removeChecker and
	 * removeOldChecker change it only while holding its lock. exit() waits for every entry to
	 * become inactive.
	 */
	private static HashMap<String, DocumentChecker> checkers_ = null;
	
	/**
	 * Both maps use the request id as key. setClientInfo creates them together, so either both are
	 * null or neither is.
	 */
	private static HashMap<String, CheckRequest> clientInfo_ = null;
	private static HashMap<String, Date> acceptDate_          = null;
	
	/**
	 * Set in main from the myapp.debug system property. No other method in this class changes it.
	 */
	private static boolean isDebug_ = false;
	/**
	 * Connection threads added by addThread and removed by finishThread. main creates the list
	 * before it starts any thread, so those calls rely on main having run first.
	 */
	public static ArrayList<ConnectionThread> activeThreads_;
	/**
	 * Set only in GUI mode in main. exit() checks it for null, so a command-line run skips
	 * stopping it.
	 */
	public static DBManager dbManager_;
	/**
	 * Dictionary maker threads keyed by dictionary id, at most one per id.
	 * updateAnalyzerDictionary and finishMakeAnalyzerDictionary change the map only while holding
	 * its lock.
	 */
	public static HashMap<String,DictionaryMakerThread> dictMakerThreads_;
	
	//DB接続に使うDBParametersは最初に作り，どこでも共有して使う．
	public static DBParameters dbparam_ = null;

	
	/**
	 * Date format created on first use and shared by every later getRequestId(long) call.
	 */
	static SimpleDateFormat formatter_ = null;
/*-------------------------アプリケーションの実行時モード-------------------------*/
	public final static int RUNMODE_CUI		= 1;
	public final static int RUNMODE_GUI		= 2;
	/**
	 * Run mode chosen in main: CUI unless -rg appears among the arguments.
	 */
	static int runMode_;
	/**
	* メインメソッド
	* @param args
	*/
	public static void main( String[] args )
	{
		// The command-line mode holds until the argument loop below finds -rg.
		runMode_ = DocCheckerServerManager.RUNMODE_CUI;
		
		String currentLanguage = System.getProperty("user.language");
		currentLanguage = System.getProperty("user.region");
		currentLanguage = System.getProperty("user.country");
		// The locale properties are replaced with Japanese values before Resource, the log or any
		// window is used further down.
		System.setProperty("user.language", "ja");
		System.setProperty("user.region", "JP");
		System.setProperty("user.country", "JP");
		
		// These Mac properties are set here, before this method creates any window.
		if( Global.isMac() )
		{
			//メニューバーを左上に表示させるための定義．
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			System.setProperty("com.apple.macos.smallTabs", "true");
		}
	
		//コマンドで-Dmyapp.debug=trueをつけるとデバッグモードで起動
		String debugmode = System.getProperty("myapp.debug");
		// Only the exact text "true" turns debug mode on. A missing property or any other value
		// leaves it false.
		if((debugmode != null)&&(debugmode.equals("true"))){
			isDebug_ = true;
		}
		
		// JUMAN and KNP install folders: tool settings jumanPath and knpPath, by default juman/ and
		// knp/ under the start folder.
		jumanPath_ = Resource.getInstance().getToolSetting("jumanPath");
		if(jumanPath_ == null) jumanPath_ = new File(System.getProperty("user.dir"), "juman").getPath();
		knpPath_ = Resource.getInstance().getToolSetting("knpPath");
		if(knpPath_ == null) knpPath_ = new File(System.getProperty("user.dir"), "knp").getPath();

		// A missing setting leaves importDirectory_ null. Whether that folder exists is not
		// checked here.
		importDirectory_ = null;
		String dirname = Resource.getInstance().getToolSetting("toolSetImportDirectory");
		if(dirname != null){
			try{
				importDirectory_ = new File(dirname);
			}catch(Exception e){}
		}
		exportDirectory_ = null;
		dirname = Global.getCustomToolProperty("toolSetExportDirectory");
		
		// As with the import folder, exportDirectory_ stays null when the toolSetExportDirectory
		// setting is missing.
		dirname = Resource.getInstance().getToolSetting("toolSetExportDirectory");
		if(dirname != null){
			try{
				exportDirectory_ = new File(dirname);
			}catch(Exception e){}
		}
		
		if( Global.isMac() )	{
			try {
				// The class is looked up by name and its static no-argument apply method is
				// invoked with a null target. Each reflective failure is printed and start-up
				// carries on.
				Class clazz=Class.forName("jp.co.normedex.cardionspecchecker.MacOSXApplication");
				Method method=clazz.getMethod("apply");
				method.invoke(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	
	// Log output goes to logs/cardionspecCheckerLog.txt under the working directory.
	// DebugLog.rotation() runs before the first message, so the argument errors below are logged
	// as well.
	File logdir = new File(System.getProperty("user.dir"), "logs");
	File logfile = new File(logdir, "cardionspecCheckerLog.txt");
	DebugLog.m_logfilename = logfile.getAbsolutePath();
	DebugLog.m_outputMode = DebugLog.OUTPUT_FILE;
	DebugLog.rotation();
	DebugLog.println("Start Cardion.spec DocumentCheck -----", true);
	
	String infilename = null;
	String outfilename = null;
	String fdfilename = null;
	String anafilename = null;
	// Options are -i input file, -o output file, -af analysis result file, -fd formal dictionary
	// file and -rg for GUI mode. A missing value after an option ends the loop; a value starting
	// with '-' is reported but still taken. Each test reads args[i] after earlier tests may have
	// moved i. So with "-i -o out.csv", "-o" becomes the input name and is then handled as the -o
	// option as well, which takes out.csv.
	for(int i = 0; i < args.length ; i++)
	{
		if(args[i].equals("-i"))
		{
			i++;
			if(i >= args.length){
				System.err.println("-i オプションの後にはチェック対象ファイルを指定してください．");
				DebugLog.println("-i オプションの後にはチェック対象ファイルを指定してください．");
				break;
			}
			if(args[i].startsWith("-")){
				System.err.println("-i オプションの後にはチェック対象ファイルを指定してください．");
				DebugLog.println("-i オプションの後にはチェック対象ファイルを指定してください．");
			}
			infilename = args[i];
		}
		if(args[i].equals("-o"))
		{
			i++;
			if(i >= args.length){
				System.err.println("-o オプションの後には結果格納ファイルを指定してください．");
				DebugLog.println("-o オプションの後には結果格納ファイルを指定してください．");
				break;
			}
			if(args[i].startsWith("-")){
				System.err.println("-o オプションの後には結果格納ファイルを指定してください．");
				DebugLog.println("-o オプションの後には結果格納ファイルを指定してください．");
			}
			outfilename = args[i];
		}
		if(args[i].equals("-af"))
		{
			i++;
			if(i >= args.length){
				System.err.println("-af オプションの後には基礎解析ツールの解析結果ファイルを指定してください．");
				DebugLog.println("-af オプションの後には基礎解析ツールの解析結果ファイルを指定してください．");
				break;
			}
			if(args[i].startsWith("-")){
				System.err.println("-af オプションの後には基礎解析ツールの解析結果ファイルを指定してください．");
				DebugLog.println("-af オプションの後には基礎解析ツールの解析結果ファイルを指定してください．");
			}
			anafilename = args[i];
		}
		if(args[i].equals("-fd"))
		{
			i++;
			if(i >= args.length){
				System.err.println("-fd オプションの後には形式記述辞書ファイルを指定してください．");
				DebugLog.println("-fd オプションの後には形式記述辞書ファイルを指定してください．");
				break;
			}
			if(args[i].startsWith("-")){
				System.err.println("-fd オプションの後には形式記述辞書ファイルを指定してください．");
				DebugLog.println("-fd オプションの後には形式記述辞書ファイルを指定してください．");
			}
			fdfilename = args[i];
		}
		// -rg takes no value and switches to GUI mode from any position in the list.
		if(args[i].equals("-rg"))
		{
			runMode_ = RUNMODE_GUI;
		}
	}
	// A command-line run needs both -i and -o. Without either one it logs the finish line and
	// exits with status 0.
	if(runMode_ == DocCheckerServerManager.RUNMODE_CUI){
		if((infilename == null)||(outfilename == null)){
			System.out.println("解析対象ファイル，結果格納ファイルの両方を指定してください．");
			DebugLog.println("解析対象ファイル，結果格納ファイルの両方を指定してください．");
			
			DebugLog.println("Finish Cardion.spec DocumentCheck -----", true);
			System.exit(0);
		}
	}
	
	// The thread registries are created before any thread that could call addThread or
	// updateAnalyzerDictionary is started.
	activeThreads_	  = new ArrayList<ConnectionThread>();
	dictMakerThreads_ = new HashMap<String,DictionaryMakerThread>();
	
	if(runMode_ == DocCheckerServerManager.RUNMODE_GUI){
		// The frame does nothing on the close button by itself. The listener sends closing through
		// exit() while holding LOCK, so shutdowns started this way run one at a time.
		mainFrame_ = new MainFrame();
		WindowListener listener = new WindowAdapter(){
			/**
			 * ウィンドウが閉じられようとするときに通知されます。
			 */
			public void windowClosing(WindowEvent event){
				JFrame frame = (JFrame) event.getWindow(); // イベントから呼び出し元のウィンドウオブジェクトを取り出す
				synchronized(LOCK){
					DocCheckerServerManager.exit();
				}
			}
		};
		mainFrame_.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		mainFrame_.addWindowListener(listener);
		mainFrame_.setVisible(true);
	}
	
	// Each working folder is made with mkdir, which creates only the last level of the path. A
	// folder that already exists is left alone.
	File workdir = new File(Global.getInfoDir(), DocCheckerServerManager.EXTRACTFILE_DIRNAME);
	if(FileUtility.exists(workdir) == false){
		workdir.mkdir();
	}
	workdir = new File(Global.getInfoDir(), DocCheckerServerManager.ORIGFILE_DIRNAME);
	if(FileUtility.exists(workdir) == false){
		workdir.mkdir();
	}
	workdir = new File(System.getProperty("user.dir"), "tmp");
	if(FileUtility.exists(workdir) == false){
		workdir.mkdir();
	}
	
	workdir = new File(System.getProperty("user.dir"), "logs");
	if(FileUtility.exists(workdir) == false){
		workdir.mkdir();
	}
	
	if(runMode_ == RUNMODE_GUI){
		// GUI mode starts MainThread, then runs the DBManager singleton on its own thread. After
		// that main continues to the line that marks initialisation as finished.
		MainThread receiveThread = new MainThread();
		receiveThread.start();
		
		//DB接続管理クラスを初期化してスレッド起動．
		dbManager_ = DBManager.getInstance();
		Thread pt = new Thread(dbManager_);
		pt.start();
	}
	else {
		// In command-line mode an existing output file or folder is removed first, so the result
		// written later starts from nothing.
		File infile = new File(infilename);
		File outfile = new File(outfilename);
		if(outfile.exists() == true)		// 存在していたら削除
			FileUtility.deleteAll(outfile);
		
		File fdfile = null;
		if(fdfilename != null)
			fdfile = new File(fdfilename);
		
		try
		{
			DocumentChecker checker = new DocumentChecker();
			// The single command-line request uses key id 1, so its request id is the current
			// timestamp followed by 1.
			long keyid = 1;
			String id = getRequestId(keyid);
			checker.setTargetFile( id,  infile, keyid);
			
			// All setup calls come before run(). run() is called directly on this thread, so the
			// check has finished before the error code and result are read.
			checker.setBaseFileTag("");
			checker.setClientFilePath(infilename);
			if(fdfile != null)
				checker.setFormalDictionaryFile(fdfile);
			// A command-line run uses detail mode and the item list from getDefaultCheckItems. Its
			// limits still follow the stored check mode through getCurrentModeCheckLimits.
			checker.setMode(DocCheckerServerManager.CHECKMODE_DETAIL);
			checker.setRequestId(id);
			
			checker.setCheckItem(getDefaultCheckItems());
			checker.setCheckParameters(DocCheckerServerManager.getCurrentModeCheckLimits());
			checker.run();
			
			//
			//  解析結果の保存
			//
			int retstatus = checker.getErrorCode();
			if( retstatus == 0 ){//エラーが起きてない
				saveResult(outfile, checker.getResult());
			}
		}
		catch(OutOfMemoryError oome) {
			// Running out of memory is caught so the run can log error 1000 with the heap sizes in
			// megabytes, where used is total minus free. For example, total 512 and free 200 give
			// used 312.
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:1000");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("メモリ不足で解析できません．"+"["+oome.getMessage()+"]");
			
			long total = Runtime.getRuntime().totalMemory()/1024/1024;
			long free = Runtime.getRuntime().freeMemory()/1024/1024;
			long max = Runtime.getRuntime().maxMemory()/1024/1024;
			long used = total - free;
			
			DebugLog.println(msgbuilder.toString(), true);
			System.err.println(msgbuilder.toString());
			
			String msg = "VMへの総割り当てメモリ[" + total + "MB]";
			msg += System.getProperty("line.separator");
			msg += "VMの最大使用可能メモリ[" + max + "MB]";
			msg += System.getProperty("line.separator");
			msg += "使用メモリ            [" + used + "MB]";
			msg += System.getProperty("line.separator");
			
			DebugLog.println(msg);
			System.err.println(msg);
		}//catch
		
		// Both outcomes end the JVM here, so the code after this branch runs only in GUI mode.
		DebugLog.println("Finish Cardion.spec DocumentCheck -----", true);
		
		System.exit(0);
	}
	
    // 初期化完了
    finishInitialize_ = true;
}
	
/**
 * Lock held by the window-closing handler while exit() runs.
 */
public static final Object LOCK = new Object();

/**
 * デバッグモードかどうかの判定結果を返す．
 * @return
 */
public static boolean isDebug(){
	return isDebug_;
}

public static int getRunMode(){
	return runMode_;
}
	
///////////////////////////////////////////////////////////////////
public static boolean finishInitialize_ = false;


/**
 * Adds to activeThreads_, which main must already have created.
 */
public static void addThread(ConnectionThread ct){
    activeThreads_.add(ct);
}

/**
 * remove matches by equals, so only this thread's entry is dropped. Removing a thread that was
 * never added leaves the list unchanged.
 */
public static void finishThread(ConnectionThread ct){
    activeThreads_.remove(ct);
}

/**
 * These initialisers run when the class is first initialised, before main starts. The paths main
 * assigns later are therefore not reset to empty strings.
 */
public static String jumanPath_          = "";
public static String knpPath_            = "";

/**
 * Private, so instances can be created only inside this class.
 */
private DocCheckerServerManager()
{
}

/**
 * Creates the frame on the first call even outside GUI mode, so choosers built from it always get
 * a parent window.
 */
public static MainFrame getMainFrame(){
	if(mainFrame_ == null){
		mainFrame_ = new MainFrame();
	}
	return mainFrame_;
}

/**
 * 外部リンク（配布文書のファイルへのリンクやWebサイトのリンク等）を開く．<br>
 * @param target
 * @return
 */
public static boolean openOuterLink(String target){
	try
	{
		Desktop desktop = Desktop.getDesktop();
		if(target.startsWith(DocCheckerServerManager.LOCAL_FILE_URI_HEADER) == true){
			File targetfile = new File(target.substring(DocCheckerServerManager.LOCAL_FILE_URI_HEADER.length()));
			desktop.open(targetfile);
		}
		else{
			try
			{
				desktop.browse(new URI(target));
			}
			catch(Exception e1){
			}
		}
		return true;
	}
	catch(Exception exp){
		return false;
	}
}

/**
 * ツリービューなどから呼び出される原本ファイルを開く．<br>
 * 表などのセルがボタンの場合，クリックされるとファイルを開くのみ．<br>
 * リンクが張ってあるわけではないのでdesktop.browseではリンクとして認識できないためそのまま開く．<br>
 * @param target
 * @return
 */
public static boolean openOriginalFile(String target){
	// The path is opened exactly as given. Any failure, including a missing file or no desktop
	// support, gives false.
	try
	{
		Desktop desktop = Desktop.getDesktop();
		File targetfile = new File(target);
		desktop.open(targetfile);
		return true;
	}
	catch(Exception exp){
		return false;
	}
}

/**
 * While holding the class lock, draws random UUIDs until one differs from the value handed out
 * last, then records it. Only the previous UUID is compared, not earlier ones.
 */
public static String generateUUID(){
	UUID newUUID = null;
	synchronized(DocCheckerServerManager.class){
		do{
			newUUID =  UUID.randomUUID();
		}while(latestUUID_.equals(newUUID) == true);
		latestUUID_ = newUUID;
	}
	return newUUID.toString();
}

public static int getCheckMode(){
	// A missing or unparsable setting yields CHECKMODE_NORMAL.
	int result = CHECKMODE_NORMAL;
	String getval = Resource.getInstance().getToolSetting("itcDCcheckMode");
	if(getval != null){
		try
		{
			result = Integer.parseInt(getval);
		}
		catch(Exception e){}
	}
	return result;
}

/**
 * Stores the mode as decimal text and accepts any integer. getCurrentModeCheckItems treats values
 * other than 1 and 3 like detail mode.
 */
public static void setCheckMode(int mode){
	Resource.getInstance().putToolSetting("itcDCcheckMode", String.valueOf(mode));
}

/**
 * 外部からの接続/ツール起動時使用する検査項目のIDの配列を求めるメソッド．<br>
 * 既存のチェックボックスで選択されているチェック項目のみ抽出して返すことは不可能なので，
 * スペックとして想定した標準パターンのみのID配列で返す．<br>
 * @return
 */
public static int[] getDefaultCheckItems(){
	// Fixed list of 13 IDs: style 101 and 105, readability group 200, correctability 301 to 306,
	// recommended 501 and 502, multi-sentence 600 and formal spec 700.
	int[] result = new int[13];
	result[0] = DocCheckerServerManager.CHECK_ITEM_KEY_STYLE_PTN1;
	result[1] = DocCheckerServerManager.CHECK_ITEM_KEY_STYLE_PTN5;
	result[2] = DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY;
	result[3] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN1;
	result[4] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN2;
	result[5] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN3;
	result[6] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN4;
	result[7] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN5;
	result[8] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN6;
	result[9] = DocCheckerServerManager.CHECK_ITEM_KEY_RECOMMENDED_PTN1;
	result[10] = DocCheckerServerManager.CHECK_ITEM_KEY_RECOMMENDED_PTN2;
	result[11] = DocCheckerServerManager.CHECK_ITEM_KEY_MULTISENTENSE;
	result[12] = DocCheckerServerManager.CHECK_ITEM_KEY_FORMALSPEC;
	return result;
}

/**
 * The keys match the setting names read by the individual getters. This map and the custom path of
 * getCurrentModeCheckLimits therefore cover the same 14 limits.
 */
public static HashMap<String,Integer> getDefaultCheckLimits(){
	HashMap<String,Integer> result = new HashMap<String,Integer>();
	result.put("itcDCsentenceMaxLength", DocCheckerServerManager.CHECK_ITEM_SENTENCE_LIMIT);
	result.put("itcDCphaseMaxLength", DocCheckerServerManager.CHECK_ITEM_PHASE_LIMIT);
	result.put("itcDCconditionCasePartMaxLength", DocCheckerServerManager.CHECK_ITEM_CONDITION_CASE_PART_LIMIT);
	result.put("itcDCconditionTimePartMaxLength", DocCheckerServerManager.CHECK_ITEM_CONDITION_TIME_PART_LIMIT);
	result.put("itcDCparticleMaxNum", DocCheckerServerManager.CHECK_ITEM_PARTICLE_LIMIT);
	result.put("itcDCparticleRepeatMaxNum", DocCheckerServerManager.CHECK_ITEM_PARTICLE_REPEAT_LIMIT);
	result.put("itcDCsameChartypeMaxLength", DocCheckerServerManager.CHECK_ITEM_CHARTYPE_MAX_LENGTH_LIMIT);
	result.put("itcDCkakariCountLimit", DocCheckerServerManager.CHECK_ITEM_KAKARI_COUNT_LIMIT);
	result.put("itcDCkakariDistanceLimit", DocCheckerServerManager.CHECK_ITEM_KAKARI_DISTANCE_LIMIT);
	result.put("itcDCcheckCorrectabilityUnit", DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_ALL);
	result.put("itcDCcheckMultiSentenceLineMode", DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_DIVIDE);
	result.put("itcDCmakeRecommendConditionKey", DocCheckerServerManager.CHECK_ITEM_MAKE_RECOMMEND_CONDITION_LIMIT);
	result.put("itcDCsubjectCheckExcludeLengthKey", DocCheckerServerManager.CHECK_ITEM_SUBJECT_CHECK_LIMIT);
	result.put("itcDCtaigendomeCheckMinLengthKey", DocCheckerServerManager.CHECK_ITEM_TAIGENDOME_CHECK_LIMIT);
	return result;
}

/**
 * 現在のチェックモードに従った選択項目を返す．<br>
 * 通常モードの場合は簡易設定で受け付けることを許可する検査項目のIDの配列を返す．<br>
 * カスタムモードの場合はプロパティに保持したチェック項目の選択に従う．<br>
 * @return
 */
public static int[] getCurrentModeCheckItems(){
	// Starts from the 13 default items, which detail mode and any unknown mode keep unchanged.
	int checkMode = DocCheckerServerManager.getCheckMode();
	int[] result = DocCheckerServerManager.getDefaultCheckItems();
	switch(checkMode)
	{
	case DocCheckerServerManager.CHECKMODE_NORMAL:
		// Normal mode uses a fixed list of 12: readability 201, 203, 204, 206 and 211,
		// subject-predicate 401, correctability 303 to 306, and recommended 501 and 502.
		result = new int[12];
		result[0] = DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN1;
		result[1] = DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN3;
		result[2] = DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN12;
		result[3] = DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN5;
		result[4] = DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN10;
		result[5] = DocCheckerServerManager.CHECK_ITEM_KEY_SUBJECT_PREDICATE_PTN1;
		
		result[6] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN3;
		result[7] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN4;
		result[8] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN5;
		result[9] = DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN6;
		
		result[10] = DocCheckerServerManager.CHECK_ITEM_KEY_RECOMMENDED_PTN1;
		result[11] = DocCheckerServerManager.CHECK_ITEM_KEY_RECOMMENDED_PTN2;
		break;
	case DocCheckerServerManager.CHECKMODE_DETAIL:
		break;
	case DocCheckerServerManager.CHECKMODE_CUSTOM:
		// Custom mode uses whatever is stored under itcDCselectCheckItems, or the defaults when
		// nothing is stored.
		result = getCheckItems();
		break;
	default:
		break;
	}
	return result;
}

/**
 * カスタムモードの場合はプロパティに設定された値を，
 * それ以外のモードではデフォルトの値を検査パラメーターとして返す．<br>
 * @return
 */
public static int[] getCurrentModeCheckLimits(){
	int checkMode = DocCheckerServerManager.getCheckMode();
	// The slot order is fixed: 0 sentence, 1 phase, 2 condition case part, 3 condition time part,
	// 4 particle count, 5 particle repeat, 6 kakari count, 7 kakari distance, 8 same character
	// type, 9 correctability unit, 10 multi-sentence mode, 11 recommend condition, 12 subject
	// exclude length, 13 taigendome minimum. Both branches fill the same slots.
	int[] result = new int[14];
	if(checkMode == DocCheckerServerManager.CHECKMODE_CUSTOM){
		// In custom mode each slot comes from its getter, so an unset key takes that getter's
		// fallback. Kakari count then gives 5 here but 10 in other modes, and same character type
		// gives 10 against 15.
		result[0] = DocCheckerServerManager.getSentenceMaxLength();
		result[1] = DocCheckerServerManager.getPhaseMaxLength();
		result[2] = DocCheckerServerManager.getConditionCasePartMaxLength();
		result[3] = DocCheckerServerManager.getConditionTimePartMaxLength();
		result[4] = DocCheckerServerManager.getParticleNumLimit();
		result[5] = DocCheckerServerManager.getParticleRepeatNumLimit();
		result[6] = DocCheckerServerManager.getKakariCountLimit();
		result[7] = DocCheckerServerManager.getKakariDistanceLimit();
		result[8] = DocCheckerServerManager.getSameChartypeMaxLength();
		result[9] = DocCheckerServerManager.getCorrectabilityCheckUnit();
		result[10] = DocCheckerServerManager.getMultiSentenceLineMode();
		result[11] = DocCheckerServerManager.getMakeRecommendCondition();
		result[12] = DocCheckerServerManager.getSubjectCheckExcludeLength();
		result[13] = DocCheckerServerManager.getTaigendomeCheckMinLength();
	}
	else{
		// getDefaultCheckLimits puts every key read here, so each get finds a value and intValue
		// never sees null.
		HashMap<String,Integer> limitMap = DocCheckerServerManager.getDefaultCheckLimits();
		result[0] = limitMap.get("itcDCsentenceMaxLength").intValue();
		result[1] = limitMap.get("itcDCphaseMaxLength").intValue();
		result[2] = limitMap.get("itcDCconditionCasePartMaxLength").intValue();
		result[3] = limitMap.get("itcDCconditionTimePartMaxLength").intValue();
		result[4] = limitMap.get("itcDCparticleMaxNum").intValue();
		result[5] = limitMap.get("itcDCparticleRepeatMaxNum").intValue();
		result[6] = limitMap.get("itcDCkakariCountLimit").intValue();
		result[7] = limitMap.get("itcDCkakariDistanceLimit").intValue();
		result[8] = limitMap.get("itcDCsameChartypeMaxLength").intValue();
		result[9] = limitMap.get("itcDCcheckCorrectabilityUnit").intValue();
		result[10] = limitMap.get("itcDCcheckMultiSentenceLineMode").intValue();
		result[11] = limitMap.get("itcDCmakeRecommendConditionKey").intValue();
		result[12] = limitMap.get("itcDCsubjectCheckExcludeLengthKey").intValue();
		result[13] = limitMap.get("itcDCtaigendomeCheckMinLengthKey").intValue();
	}
	return result;
}

public static int[] getCheckItems(){
	return getCheckItems(false);
}

/**
 * プロパティからチェックするアイテムの情報を返す．<br>
 * この後の検査でチェックしたい項目と，現在の検査設定が合っていることが必要！！
 * @return 選択済みの検査項目のIDの配列 (CHECK_ITEM_～の項目のみ)
 */
public static int[] getCheckItems(boolean useMode){
	// A missing setting gives the 13 defaults. Otherwise the text is split on commas and each
	// piece parsed, and a piece that does not parse becomes 0: "101,x,205" gives {101, 0, 205}.
	String getval = Resource.getInstance().getToolSetting("itcDCselectCheckItems");
	int[] result = null;
	if(getval == null){
		result = DocCheckerServerManager.getDefaultCheckItems();
	}
	else{
		String[] selitems = getval.split(",");
		result = new int[selitems.length];
		for(int i = 0; i < selitems.length; i++){
			try
			{
				result[i] = Integer.parseInt(selitems[i]);
			}
			catch(Exception e){
				result[i] = 0;
			}//catch
		}//for
	}//else
	return result;
}

/**
 * 選択されている検査項目IDの配列を受け取り，カンマ区切りの文字列に結合して保存する．<br>
 * この後の検査でチェックしたい項目とプロパティに保持した項目が合っていることが必要．
 * @param selitems 選択済みの検査項目のIDの配列 (int型)
 */
public static void setCheckItems(int[] selitems){
	// Joins the IDs with commas. The first element is always kept, but later negative ones are
	// skipped: {101, -1, 205} is stored as "101,205", while {-1, 101} keeps its -1.
	Resource.getInstance().getToolSetting("itcDCselectCheckItems");
	StringBuilder builder = new StringBuilder();
	if(selitems.length > 0)
		builder.append(selitems[0]);
	for(int i = 1; i < selitems.length; i++){
		if(selitems[i] >= 0){
			builder.append(",");
			builder.append(selitems[i]);
		}
	}
	Resource.getInstance().putToolSetting("itcDCselectCheckItems", builder.toString());
}

/**
 * The numeric getters below share this pattern. A missing or zero-length setting keeps the
 * built-in fallback, here 100. Text that Integer.parseInt rejects, such as "abc" or "1.5", is
 * ignored in the same way. Zero and negative numbers are returned unchanged.
 */
public static int getSentenceMaxLength(){
	String getval =Resource.getInstance().getToolSetting("itcDCsentenceMaxLength");
	int retval = 100;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

/**
 * Each setter stores the number as decimal text under the key its matching getter reads.
 */
public static void setSentenceMaxLength(int num){
	Resource.getInstance().putToolSetting("itcDCsentenceMaxLength", String.valueOf(num));
}

/**
 * Fallback 50, the same as CHECK_ITEM_PHASE_LIMIT.
 */
public static int getPhaseMaxLength(){
	String getval =Resource.getInstance().getToolSetting("itcDCphaseMaxLength");
	int retval = 50;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setPhaseMaxLength(int num){
	Resource.getInstance().putToolSetting("itcDCphaseMaxLength", String.valueOf(num));
}

/**
 * Fallback 50, matching CHECK_ITEM_CONDITION_CASE_PART_LIMIT.
 */
public static int getConditionCasePartMaxLength(){
	String getval =Resource.getInstance().getToolSetting("itcDCconditionCasePartMaxLength");
	int retval = 50;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setConditionCasePartMaxLength(int num){
	Resource.getInstance().putToolSetting("itcDCconditionCasePartMaxLength", String.valueOf(num));
}

/**
 * Fallback 50, matching CHECK_ITEM_CONDITION_TIME_PART_LIMIT.
 */
public static int getConditionTimePartMaxLength(){
	String getval =Resource.getInstance().getToolSetting("itcDCconditionTimePartMaxLength");
	int retval = 50;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setConditionTimePartMaxLength(int num){
	Resource.getInstance().putToolSetting("itcDCconditionTimePartMaxLength", String.valueOf(num));
}

public static void setParticleNumLimit(int num){
	Resource.getInstance().putToolSetting("itcDCparticleMaxNum", String.valueOf(num));
}

/**
 * Fallback 3, while modes other than custom use CHECK_ITEM_PARTICLE_LIMIT, which is 8.
 */
public static int getParticleNumLimit(){
	String getval = Resource.getInstance().getToolSetting("itcDCparticleMaxNum");
	int retval = 3;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setParticleRepeatNumLimit(int num){
	Resource.getInstance().putToolSetting("itcDCparticleRepeatMaxNum", String.valueOf(num));
}

/**
 * Fallback 3, against 5 from CHECK_ITEM_PARTICLE_REPEAT_LIMIT outside custom mode.
 */
public static int getParticleRepeatNumLimit(){
	String getval = Resource.getInstance().getToolSetting("itcDCparticleRepeatMaxNum");
	int retval = 3;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setKakariCountLimit(int num){
	Resource.getInstance().putToolSetting("itcDCkakariCountLimit", String.valueOf(num));
}

/**
 * Fallback 5, against CHECK_ITEM_KAKARI_COUNT_LIMIT of 10 outside custom mode.
 */
public static int getKakariCountLimit(){
	String getval = Resource.getInstance().getToolSetting("itcDCkakariCountLimit");
	int retval = 5;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setKakariDistanceLimit(int num){
	Resource.getInstance().putToolSetting("itcDCkakariDistanceLimit", String.valueOf(num));
}

/**
 * Fallback 5, against CHECK_ITEM_KAKARI_DISTANCE_LIMIT of 8 outside custom mode.
 */
public static int getKakariDistanceLimit(){
	String getval = Resource.getInstance().getToolSetting("itcDCkakariDistanceLimit");
	int retval = 5;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setSameChartypeMaxLength(int num){
	Resource.getInstance().putToolSetting("itcDCsameChartypeMaxLength", String.valueOf(num));
}

/**
 * Fallback 10, against CHECK_ITEM_CHARTYPE_MAX_LENGTH_LIMIT of 15 outside custom mode.
 */
public static int getSameChartypeMaxLength(){
	String getval = Resource.getInstance().getToolSetting("itcDCsameChartypeMaxLength");
	int retval = 10;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setCorrectabilityCheckUnit(int unit){
	Resource.getInstance().putToolSetting("itcDCcheckCorrectabilityUnit", String.valueOf(unit));
}

/**
 * Fallback CHECK_CORRECTABILITY_UNIT_ALL. Stored values outside 1 to 4 are returned as they are.
 */
public static int getCorrectabilityCheckUnit(){
	String getval = Resource.getInstance().getToolSetting("itcDCcheckCorrectabilityUnit");
	int retval = DocCheckerServerManager.CHECK_CORRECTABILITY_UNIT_ALL;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setMultiSentenceLineMode(int mode){
	Resource.getInstance().putToolSetting("itcDCcheckMultiSentenceLineMode", String.valueOf(mode));
}

/**
 * Fallback NODIVIDE (1), while the default outside custom mode is DIVIDE (2).
 */
public static int getMultiSentenceLineMode(){
	String getval = Resource.getInstance().getToolSetting("itcDCcheckMultiSentenceLineMode");
	int retval = DocCheckerServerManager.CHECK_MULTI_SENTENCE_MODE_NODIVIDE;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setMakeRecommendCondition(int condition){
	Resource.getInstance().putToolSetting("itcDCmakeRecommendConditionKey", String.valueOf(condition));
}

/**
 * 推奨表現の「連想する」のツリー構築時の下限数を取得．<br>
 * デフォルト：3
 * @return
 */
public static int getMakeRecommendCondition(){
	// The fallback equals CHECK_ITEM_MAKE_RECOMMEND_CONDITION_LIMIT, so custom and other modes
	// agree while the key is unset.
	String getval = Resource.getInstance().getToolSetting("itcDCmakeRecommendConditionKey");
	int retval = 3;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}


/**
 * 主要な述語に対する主語の有無を問う時に，どのくらい離れていたら検知するか
 * @param condition
 */
public static void setSubjectCheckExcludeLength(int condition){
	Resource.getInstance().putToolSetting("itcDCsubjectCheckExcludeLengthKey", String.valueOf(condition));
}

/**
 * Fallback 10, matching CHECK_ITEM_SUBJECT_CHECK_LIMIT.
 */
public static int getSubjectCheckExcludeLength(){
	String getval = Resource.getInstance().getToolSetting("itcDCsubjectCheckExcludeLengthKey");
	int retval = 10;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

/**
 * 主要な述語に対する主語の判定時に，表現らしさチェックに代わってチェックを行う表現を設定するためのメソッド
 * @param words
 */
public static void setSubjectCheckExcludeWords(ArrayList<String> words){
	// Builds one XML fragment with a predicate element per word, each value escaped by
	// XMLWriter.escapeXMLString, and stores it whole. Any exception, including one from a null
	// list, is swallowed before putToolSetting runs, so the stored setting stays unchanged.
	try
	{
		StringBuilder builder = new StringBuilder();
		builder.append("<subjectCheckExcludewords>");
		Iterator<String> worditer = words.iterator();
		while(worditer.hasNext() == true){
			builder.append("<predicate value=\"");
			builder.append(XMLWriter.escapeXMLString(worditer.next()));
			builder.append("\"/>");
		}
		builder.append("</subjectCheckExcludewords>");
		Resource.getInstance().putToolSetting("itcDCsubjectCheckExcludeWordKey", builder.toString());
	}
	catch(Exception e){}
}

/**
 * 主要な述語に対する主語の判定時に，表現らしさチェックに代わってチェックを行う表現を取得するためのメソッド
 * @return
 */
public static ArrayList<String> getSubjectCheckExcludeWords(){
	// Parses the stored fragment with LocalFileHandler and returns the words it collected. When
	// nothing is stored, new StringReader(null) throws, so that case ends in the default list from
	// the catch, as any parse failure does.
	String getval = Resource.getInstance().getToolSetting("itcDCsubjectCheckExcludeWordKey");
	ArrayList<String> result = new ArrayList<String>();
	if(getval == null)
		result = DocCheckerServerManager.getDefaultSubjectCheckExcludeWords();
	try
	{
		LocalFileHandler ch = new LocalFileHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser sp = factory.newSAXParser();
        XMLReader reader = sp.getXMLReader();
		StringReader sreader = new StringReader(getval);
		InputSource is = new InputSource(sreader);
		reader.setContentHandler(ch);
		reader.setErrorHandler(ch);
		reader.setDTDHandler(ch);
		reader.setEntityResolver(ch);
		reader.parse(is);
		result = ch.getSubjectCheckExcludeWords();
	}
	catch(Exception e)
    {
		result = DocCheckerServerManager.getDefaultSubjectCheckExcludeWords();
    }
	return result;
}

/**
 * 主語チェックの対象から除外する述語表現のデフォルト一覧を取得．
 * @return
 */
public static ArrayList<String> getDefaultSubjectCheckExcludeWords(){
	// A new list is built on each call, so a caller can change it without affecting later results.
	ArrayList<String> result = new ArrayList<String>();
	result.add("示す");
	result.add("記載する");
	result.add("まとめる");
	result.add("である");
	result.add("表す");
	result.add("表現する");
	result.add("考慮する");
	result.add("考える");
	result.add("顧みる");
	result.add("鑑みる");
	result.add("図る");
	result.add("計る");
	result.add("設定する");
	result.add("実現する");
	result.add("作成する");
	return result;
}

/**
 * 体言止めとみなす最小文字数を設定する．
 * @param condition
 */
public static void setTaigendomeCheckMinLength(int condition){
	Resource.getInstance().putToolSetting("itcDCtaigendomeCheckMinLengthKey", String.valueOf(condition));
}

/**
 * Fallback 20, matching CHECK_ITEM_TAIGENDOME_CHECK_LIMIT.
 */
public static int getTaigendomeCheckMinLength(){
	String getval = Resource.getInstance().getToolSetting("itcDCtaigendomeCheckMinLengthKey");
	int retval = 20;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

/**
 * Rows and columns go under two separate keys. getTreeModelRows falls back to 1 and
 * getTreeModelColumns to 8.
 */
public static void setTreeModelSize(int rows, int columns){
	Resource.getInstance().putToolSetting("itcDCcheckTreeModelBoxRows", String.valueOf(rows));
	Resource.getInstance().putToolSetting("itcDCcheckTreeModelBoxColumns", String.valueOf(columns));
}

public static int getTreeModelRows(){
	String getval = Resource.getInstance().getToolSetting("itcDCcheckTreeModelBoxRows");
	int retval = 1;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static int getTreeModelColumns(){
	String getval = Resource.getInstance().getToolSetting("itcDCcheckTreeModelBoxColumns");
	int retval = 8;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

/**
 * Stores the color as "red,green,blue,alpha" decimal text; opaque red becomes "255,0,0,255".
 */
public static void setTreeModelGakakuColor(Color color){
	StringBuilder buf = new StringBuilder();
	buf.append(color.getRed());
	buf.append(",");
	buf.append(color.getGreen());
	buf.append(",");
	buf.append(color.getBlue());
	buf.append(",");
	buf.append(color.getAlpha());
	Resource.getInstance().putToolSetting("ssp.treeModelGakakuBoxColor", buf.toString());
}

/**
 * An unset key returns Color.red. Otherwise the parts are parsed in order and the first failure
 * stops parsing, so later parts keep their opaque-red defaults. For "10,20", red is 10 and green
 * 20; parts[2] is out of range, so blue stays 0 and alpha 255. A value with three parts keeps
 * alpha 255. Numbers outside 0 to 255 reach the Color constructor, which throws
 * IllegalArgumentException outside the try.
 */
public static Color getTreeModelGakakuColor(){
	String getval = Resource.getInstance().getToolSetting("ssp.treeModelGakakuBoxColor");
	if(getval == null)
		return Color.red;
	
	String[] parts = getval.split(",");
	int red		= 255;
	int green	= 0;
	int blue	= 0;
	int alpha	= 255;
	try{
		red = Integer.parseInt(parts[0]);
		green = Integer.parseInt(parts[1]);
		blue = Integer.parseInt(parts[2]);
		if(parts.length >= 4){
			alpha = Integer.parseInt(parts[3]);
		}
	}catch(Exception e){}
	return new Color(red, green, blue, alpha);
}

/**
 * Same four-part text format as the gakaku color.
 */
public static void setTreeModelWokakuColor(Color color){
	StringBuilder buf = new StringBuilder();
	buf.append(color.getRed());
	buf.append(",");
	buf.append(color.getGreen());
	buf.append(",");
	buf.append(color.getBlue());
	buf.append(",");
	buf.append(color.getAlpha());
	Resource.getInstance().putToolSetting("ssp.treeModelWokakuBoxColor", buf.toString());
}

/**
 * Same parsing as the gakaku getter. Opaque blue (0,0,255,255) is both the result for an unset key
 * and the default for each part.
 */
public static Color getTreeModelWokakuColor(){
	String getval = Resource.getInstance().getToolSetting("ssp.treeModelWokakuBoxColor");
	if(getval == null)
		return Color.blue;
	
	String[] parts = getval.split(",");
	int red		= 0;
	int green	= 0;
	int blue	= 255;
	int alpha	= 255;
	try{
		red = Integer.parseInt(parts[0]);
		green = Integer.parseInt(parts[1]);
		blue = Integer.parseInt(parts[2]);
		if(parts.length >= 4){
			alpha = Integer.parseInt(parts[3]);
		}
	}catch(Exception e){}
	return new Color(red, green, blue, alpha);
}

public static void setTreeModelNikakuColor(Color color){
	StringBuilder buf = new StringBuilder();
	buf.append(color.getRed());
	buf.append(",");
	buf.append(color.getGreen());
	buf.append(",");
	buf.append(color.getBlue());
	buf.append(",");
	buf.append(color.getAlpha());
	Resource.getInstance().putToolSetting("ssp.treeModelNikakuBoxColor", buf.toString());
}

/**
 * Same parsing. Opaque 204,204,0 is both the result for an unset key and the default for each
 * part.
 */
public static Color getTreeModelNikakuColor(){
	String getval = Resource.getInstance().getToolSetting("ssp.treeModelNikakuBoxColor");
	if(getval == null)
		return new Color(204, 204, 0);	// 黄色よりちょっと濃い
	
	String[] parts = getval.split(",");
	int red		= 204;
	int green	= 204;
	int blue	= 0;
	int alpha	= 255;
	try{
		red = Integer.parseInt(parts[0]);
		green = Integer.parseInt(parts[1]);
		blue = Integer.parseInt(parts[2]);
		if(parts.length >= 4){
			alpha = Integer.parseInt(parts[3]);
		}
	}catch(Exception e){}
	return new Color(red, green, blue, alpha);
}

/**
 * Writes each entry as key:T or key:F plus a comma, in the map's iteration order, so {a=true,
 * b=false} may become "a:T,b:F,". The options cache is cleared and refilled with the labels of the
 * true keys at the same time, so getTreeModelShowOptions shows the change without reading settings
 * again.
 */
public static void setTreeModelShowParts(HashMap<String,Boolean> showParts){	
	if(treeModelOptions_ == null)
		treeModelOptions_ = new ArrayList<String>();
	
	treeModelOptions_.clear();
	
	StringBuilder setval = new StringBuilder();
	Iterator<String> keyiter = showParts.keySet().iterator();
	while(keyiter.hasNext() == true){
		String nowkey = keyiter.next();
		Boolean nowval = showParts.get(nowkey);
		setval.append(nowkey);
		if(nowval.booleanValue() == true){
			setval.append(":T,");
			
			treeModelOptions_.add(Resource.getInstance().getLabel(nowkey));
		}
		else
			setval.append(":F,");
	}
	Resource.getInstance().putToolSetting("ssp.treeModelShowParts", setval.toString());
}

/**
 * The result keys come from the ssp.treeModelShowParts item list, not from the stored text, and an
 * unset value makes every part false. For stored text, each item name is found with indexOf and
 * the characters after it decide: ":F" gives false and anything else true. In "a:T,b:F,", item b
 * is at index 4 and the rest starts ":F,", so b is false. An item missing from the text is false.
 */
public static HashMap<String,Boolean> getTreeModelShowParts(){
	HashMap<String,Boolean> result = new HashMap<String,Boolean>();
	String getval = Resource.getInstance().getToolSetting("ssp.treeModelShowParts");
	String[] partItems = Resource.getInstance().getItems("ssp.treeModelShowParts");
	if(getval == null){
		for(int i = 0; i < partItems.length; i++){
			result.put(partItems[i], Boolean.FALSE);
		}
	}
	else{
		for(int i = 0; i < partItems.length; i++){
			int pos = getval.indexOf(partItems[i]);
			if(pos < 0){
				result.put(partItems[i], Boolean.FALSE);
			}
			else{
				String keypos = getval.substring(pos+partItems[i].length());
				if(keypos.startsWith(":F"))
					result.put(partItems[i], Boolean.FALSE);
				else
					result.put(partItems[i], Boolean.TRUE);
			}
		}
	}
	return result;
}

/**
 * Built only while the cache is null, from getTreeModelShowParts. Later calls return the same list
 * object, which setTreeModelShowParts clears and refills in place.
 */
public static ArrayList<String> getTreeModelShowOptions(){
	if(treeModelOptions_ == null){
		treeModelOptions_ = new ArrayList<String>();
		HashMap<String,Boolean> getmap = getTreeModelShowParts();
		Iterator<String> keyiter = getmap.keySet().iterator();
		while(keyiter.hasNext() == true){
			String nowkey = keyiter.next();
			Boolean nowval = getmap.get(nowkey);
			if(nowval.booleanValue() == true){
				treeModelOptions_.add(Resource.getInstance().getLabel(nowkey));
			}
		}
	}
	return treeModelOptions_;
}

/**
 * The guard tests partShowColors_. Until getPartShowColor has run, each call rebuilds
 * partKindNames_ from the resource items; after that, the list built by getPartShowColor is
 * returned.
 */
public static ArrayList<String> getPartKindNames(){
	if(partShowColors_ == null){
		partKindNames_  = new ArrayList<String>();
		
		Resource res = Resource.getInstance();
		String[] partItems = res.getItems("treeView.partKindList");
		for(int i = 0; i < partItems.length; i++){
			String keyname = res.getLabel(partItems[i]);
			partKindNames_.add(keyname);
		}
	}
	return partKindNames_;
}

/**
 * Builds the label list and the label-to-foreground-color map together, in resource item order.
 * Two items with the same label leave two list entries but only one map entry, holding the later
 * color.
 */
public static HashMap<String,Color> getPartShowColor(){
	if(partShowColors_ == null){
		partKindNames_  = new ArrayList<String>();
		partShowColors_ = new HashMap<String,Color>();
		
		Resource res = Resource.getInstance();
		String[] partItems = res.getItems("treeView.partKindList");
		for(int i = 0; i < partItems.length; i++){
			String keyname = res.getLabel(partItems[i]);
			Color showcolor = res.getForegroundColor(partItems[i]);
			partKindNames_.add(keyname);
			partShowColors_.put(keyname, showcolor);
		}
	}
	return partShowColors_;
}

public static void setTreeModelMakeStyle(int mode){
	Resource.getInstance().putToolSetting("ssp.treeModelMakeStyle", String.valueOf(mode));
}

/**
 * Only "1" and "2" are recognised. A missing value or any other text gives vertical.
 */
public static int getTreeModelMakeStyle(){
	String getval = Resource.getInstance().getToolSetting("ssp.treeModelMakeStyle");
	int retval = DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL;	// 縦列
	if(getval != null){
		if(getval.equals("1"))
			retval = DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_VERTICAL;
		else if(getval.equals("2"))
			retval = DocCheckerServerManager.TREE_MODEL_MAKE_STYLE_HORIZONTAL;
	}
	return retval;
}

public static void setFormalOutputMode(int mode){
	Resource.getInstance().putToolSetting("itcDCcheckFormalOutputMode", String.valueOf(mode));
}

/**
 * 設定された形式記述文の Excel 出力時の形式の設定値を返す．<br>
 * デフォルトは FORMAL_OUTPUT_MODE_FORMAL_ONLY （形式のみ）
 * @return
 */
public static int getFormalOutputMode(){
	String getval = Resource.getInstance().getToolSetting("itcDCcheckFormalOutputMode");
	int retval = DocCheckerServerManager.FORMAL_OUTPUT_MODE_FORMAL_ONLY;	// 形式のみ表示
	
	if(getval == null)
		return retval;
	
	// Only the exact text "2" or "3" selects another mode. "1" and unknown text stay FORMAL_ONLY.
	if(getval.equals("2"))
		retval = DocCheckerServerManager.FORMAL_OUTPUT_MODE_ADD_FORMAL;
	else if(getval.equals("3"))
		retval = DocCheckerServerManager.FORMAL_OUTPUT_MODE_ADD_ORIGINAL;
	return retval;
}

/**
 * Searches getBuzzWord() for an exact name match. With no match it returns a new, empty
 * buzzword-type dictionary named nulldict, so callers never get null. Each call reads and parses
 * the stored XML again.
 */
public static DocCheckerDictionary getBuzzWordDictionary(String name){
	Iterator<DocCheckerDictionary> diter = getBuzzWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.getName().equals(name) == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.BUZZWORD_DICTIONARY);
}

/**
 * Returns the first dictionary flagged as selected, or a new nulldict one when none is flagged.
 */
public static DocCheckerDictionary getSelectedBuzzWordDictionary(){
	Iterator<DocCheckerDictionary> diter = getBuzzWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.BUZZWORD_DICTIONARY);
}

/**
 * With no stored value, one selected, empty dictionary named default is returned but not saved.
 * Otherwise the XML is parsed; if parsing fails the list stays empty and callers get no
 * dictionaries at all.
 */
public static ArrayList<DocCheckerDictionary> getBuzzWord(){
	ArrayList<DocCheckerDictionary> buzzWords = new ArrayList<DocCheckerDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCcheckBuzzWord");
	if(((getval == null)||(getval.length() == 0))){
		//まだ一件も登録されていないのでデフォルトを登録する．
		DocCheckerDictionary defdoc = new DocCheckerDictionary("default", DocCheckerDictionary.BUZZWORD_DICTIONARY);
		defdoc.setIsSelected(true);
		buzzWords.add(defdoc);
	}
	else{
		
		try
	    {
			DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
			// The handler comes from getInstance and is shared by every dictionary getter here, so
			// it is cleared before each parse.
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			buzzWords = ch.getResult();
	    }
	    catch(Exception e)
	    {
	    }
		
	}
	return buzzWords;
}

/**
 * Serialises the whole list with DictionaryWriter and replaces the stored value. On failure the
 * previous value stays in place.
 */
public static void setBuzzWord(ArrayList<DocCheckerDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCcheckBuzzWord", setdata);
	}
	catch(Exception e){}
}

/**
 * Lookup by name, and by selection below, follow the buzzword pattern but read getConstWord on
 * each call.
 */
public static DocCheckerDictionary getConstWordDictionary(String name){
	Iterator<DocCheckerDictionary> diter = getConstWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.getName().equals(name) == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.CONSTWORD_DICTIONARY);
}

public static DocCheckerDictionary getSelectedConstWordDictionary(){
	Iterator<DocCheckerDictionary> diter = getConstWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.CONSTWORD_DICTIONARY);
}

/**
 * Same scheme as getBuzzWord, except that the default dictionary holds five words. A parse failure
 * gives an empty list.
 */
public static ArrayList<DocCheckerDictionary> getConstWord(){
	ArrayList<DocCheckerDictionary> result = new ArrayList<DocCheckerDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCconstWords");
	if(((getval == null)||(getval.length() == 0))){
		//まだ一件も登録されていないのでデフォルトを登録する．
		DocCheckerDictionary defdoc = new DocCheckerDictionary("default", DocCheckerDictionary.CONSTWORD_DICTIONARY);
		defdoc.setIsSelected(true);
		defdoc.addWord("しっかり");
		defdoc.addWord("強く");
		defdoc.addWord("のようだ");
		defdoc.addWord("図って");
		defdoc.addWord("約");
		result.add(defdoc);
	}
	else{
		
		try
	    {
			DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			result = ch.getResult();
	    }
	    catch(Exception e)
	    {
	        
	    }
	}
	return result;
}

public static void setConstWord(ArrayList<DocCheckerDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCconstWords", setdata);
	}
	catch(Exception e){}
}

/**
 * Name and selection lookups for improper-word dictionaries, returning a nulldict of that type
 * when nothing matches.
 */
public static DocCheckerDictionary getImproperWordDictionary(String name){
	Iterator<DocCheckerDictionary> diter = getImproperWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.getName().equals(name) == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.IMPROPERWORD_DICTIONARY);
}

public static DocCheckerDictionary getSelectedImproperWordDictionary(){
	Iterator<DocCheckerDictionary> diter = getImproperWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.IMPROPERWORD_DICTIONARY);
}

/**
 * Same scheme with an empty default dictionary. A parse failure prints its stack trace and gives
 * an empty list.
 */
public static ArrayList<DocCheckerDictionary> getImproperWord(){
	ArrayList<DocCheckerDictionary> result = new ArrayList<DocCheckerDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCimproperWords");
	if(((getval == null)||(getval.length() == 0))){
		//まだ一件も登録されていないのでデフォルトを登録する．
		DocCheckerDictionary defdoc = new DocCheckerDictionary("default", DocCheckerDictionary.IMPROPERWORD_DICTIONARY);
		defdoc.setIsSelected(true);
		result.add(defdoc);
	}
	else{
		
		try
	    {
			DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			result = ch.getResult();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	return result;
}

public static void setImproperWord(ArrayList<DocCheckerDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCimproperWords", setdata);
	}
	catch(Exception e){}
}

/**
 * Name and selection lookups for colloquial-style dictionaries, with the same nulldict fallback.
 */
public static DocCheckerDictionary getColloquialStyleDictionary(String name){
	Iterator<DocCheckerDictionary> diter = getColloquialStyle().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.getName().equals(name) == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.COLLOQUIALSTYLE_DICTIONARY);
}

public static DocCheckerDictionary getSelectedColloquialStyleDictionary(){
	Iterator<DocCheckerDictionary> diter = getColloquialStyle().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new DocCheckerDictionary("nulldict",DocCheckerDictionary.COLLOQUIALSTYLE_DICTIONARY);
}

/**
 * Same scheme as the improper-word getter, with its own setting key and dictionary type.
 */
public static ArrayList<DocCheckerDictionary> getColloquialStyle(){
	ArrayList<DocCheckerDictionary> result = new ArrayList<DocCheckerDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCcolloquialStyles");
	if(((getval == null)||(getval.length() == 0))){
		//まだ一件も登録されていないのでデフォルトを登録する．
		DocCheckerDictionary defdoc = new DocCheckerDictionary("default", DocCheckerDictionary.COLLOQUIALSTYLE_DICTIONARY);
		defdoc.setIsSelected(true);
		
		result.add(defdoc);
	}
	else{
		
		try
	    {
			DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			result = ch.getResult();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	return result;
}

public static void setColloquialStyle(ArrayList<DocCheckerDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCcolloquialStyles", setdata);
	}
	catch(Exception e){}
}

/**
 * Falls back to a KnpDictionary named nulldict when no dictionary is selected.
 */
public static DocCheckerDictionary getSelectedKnpUserDictionary(){
	Iterator<DocCheckerDictionary> diter = getKnpUserDictionary().iterator();
	while(diter.hasNext() == true){
		DocCheckerDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new KnpDictionary("nulldict");
}

public static void setKnpUserDictionary(ArrayList<DocCheckerDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCknpUserDist", setdata);
	}
	catch(Exception e){
		e.printStackTrace();
	}
}

/**
 * Reads from the itcDCknpUserDist setting when it is not empty, and otherwise from
 * dict/knpDefaultUser.dict under the working directory. If that file does not exist, the empty
 * list is returned before any parsing. Failures print a stack trace and return whatever result
 * already held.
 */
public static ArrayList<DocCheckerDictionary> getKnpUserDictionary(){
	ArrayList<DocCheckerDictionary> result = new ArrayList<DocCheckerDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCknpUserDist");
	try
	{
		InputSource is = null;
		
		if((getval == null)||(getval.length() == 0)){
			//プロパティに未設定の場合はデフォルトのユーザ辞書ファイルから読み込む．
			File dictdir = new File(System.getProperty("user.dir"), "dict");
			File file = new File(dictdir, "knpDefaultUser.dict");
			if(file.exists() == false){	// まだ未作成のファイル→何もしない．
				return result;
			}
			else{	// 既存ファイル
				InputStream istream = FileUtility.createInputStream(file);
				is = new InputSource(istream);
			}
		}
		else{
			StringReader sreader = new StringReader(getval);
			is = new InputSource(sreader);
		}
		DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
		ch.clear();
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser sp = factory.newSAXParser();
        XMLReader reader = sp.getXMLReader();
		reader.setContentHandler(ch);
		reader.setErrorHandler(ch);
		reader.setDTDHandler(ch);
		reader.setEntityResolver(ch);
		reader.parse(is);
		result = ch.getResult();
	}
	catch(Exception e){
		e.printStackTrace();
	}
	return result;
}

/**
 * Name and selection lookups for flick-word dictionaries, returning a mapped nulldict when nothing
 * matches.
 */
public static DocCheckerMappedDictionary getFlickWordDictionary(String name){
	Iterator<DocCheckerMappedDictionary> diter = getFlickWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerMappedDictionary nowdict = diter.next();
		if(nowdict.getName().equals(name) == true)
			return nowdict;
	}
	return new DocCheckerMappedDictionary("nulldict",DocCheckerDictionary.FLICKWORD_DICTIONARY);
}

public static DocCheckerMappedDictionary getSelectedFlickWordDictionary(){
	Iterator<DocCheckerMappedDictionary> diter = getFlickWord().iterator();
	while(diter.hasNext() == true){
		DocCheckerMappedDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new DocCheckerMappedDictionary("nulldict",DocCheckerDictionary.FLICKWORD_DICTIONARY);
}

/**
 * The default dictionary maps one headword to a comma-joined text of replacements. After parsing,
 * only DocCheckerMappedDictionary entries are kept, so other dictionary types in the stored XML
 * are dropped.
 */
public static ArrayList<DocCheckerMappedDictionary> getFlickWord(){
	ArrayList<DocCheckerMappedDictionary> result = new ArrayList<DocCheckerMappedDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCFlickWords");
	if(((getval == null)||(getval.length() == 0))){
		//まだ一件も登録されていないのでデフォルトを登録する．
		DocCheckerMappedDictionary defdoc = new DocCheckerMappedDictionary("default", DocCheckerDictionary.FLICKWORD_DICTIONARY);
		defdoc.setIsSelected(true);
		defdoc.addWord("ドライバー","ドライバ,運転手");
		result.add(defdoc);
	}
	else{
		
		try
	    {
			DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			ArrayList<DocCheckerDictionary> parseresult = ch.getResult();
			Iterator<DocCheckerDictionary> piter = parseresult.iterator();
			while(piter.hasNext() == true){
				DocCheckerDictionary nowdict = piter.next();
				if(nowdict instanceof DocCheckerMappedDictionary)
					result.add((DocCheckerMappedDictionary)nowdict);
			}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	return result;
}

public static void setFlickWord(ArrayList<DocCheckerMappedDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCFlickWords", setdata);
	}
	catch(Exception e){}
}

/**
 * Returns the first selected formal dictionary, or a new one named nulldict.
 */
public static FormalInfoDictionary getSelectedFormalDictionary(){
	Iterator<FormalInfoDictionary> diter = getFormalDictionary().iterator();
	while(diter.hasNext() == true){
		FormalInfoDictionary nowdict = diter.next();
		if(nowdict.isSelected() == true)
			return nowdict;
	}
	return new FormalInfoDictionary("nulldict");
}

/**
 * Only FormalInfoDictionary entries are kept from the parse. A parse failure is silent and leaves
 * the list empty.
 */
public static ArrayList<FormalInfoDictionary> getFormalDictionary(){
	ArrayList<FormalInfoDictionary> result = new ArrayList<FormalInfoDictionary>();
	String getval = Resource.getInstance().getToolSetting("itcDCFormalDict");
	if(((getval == null)||(getval.length() == 0))){
		FormalInfoDictionary defdoc = new FormalInfoDictionary("default");
		defdoc.setIsSelected(true);
		
		result.add(defdoc);
	}
	else{
		
		try
	    {
			DocCheckerDictionaryHandler ch = DocCheckerDictionaryHandler.getInstance();
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			ArrayList<DocCheckerDictionary> parseresult = ch.getResult();
			Iterator<DocCheckerDictionary> piter = parseresult.iterator();
			while(piter.hasNext() == true){
				DocCheckerDictionary nowdict = piter.next();
				if(nowdict instanceof FormalInfoDictionary)
					result.add((FormalInfoDictionary)nowdict);
			}
	    }
	    catch(Exception e)
	    {
	    	
	    }
	}
	return result;
}

public static void setFormalDictionary(ArrayList<FormalInfoDictionary> dictionaries){
	try
	{
		DictionaryWriter writer = DictionaryWriter.getInstance();
		String setdata = writer.generateXML(dictionaries);
		Resource.getInstance().putToolSetting("itcDCFormalDict", setdata);
	}
	catch(Exception e){
		e.printStackTrace();
	}
}

/**
 * Always reads dict/duplicateMap.dict under the working directory with DuplicateDictionaryHandler,
 * cleared first. A missing file or a parse error gives an empty list without any log entry.
 */
public static ArrayList<DuplicateMeaningMap> getDuplicateDictionary(){
	ArrayList<DuplicateMeaningMap> result = new ArrayList<DuplicateMeaningMap>();
	
	try
	{
		File dictdir = new File(System.getProperty("user.dir"), "dict");
		File file = new File(dictdir, "duplicateMap.dict");
		InputStream istream = FileUtility.createInputStream(file);
		
		DuplicateDictionaryHandler ch = DuplicateDictionaryHandler.getInstance();
		ch.clear();
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser sp = factory.newSAXParser();
        XMLReader reader = sp.getXMLReader();
		InputSource is = new InputSource(istream);
		reader.setContentHandler(ch);
		reader.setErrorHandler(ch);
		reader.setDTDHandler(ch);
		reader.setEntityResolver(ch);
		reader.parse(is);
		result = ch.getResult();
    }
    catch(Exception e)
    {
        
    }
	
	return result;
}

/**
 * Fallback ANALYZER_JUMAN_KNP (1) when the setting is unset, empty or not a number.
 */
public static int getSelectAnalyzer(){
	String getval = Resource.getInstance().getToolSetting("itcDocCheckerUseAnalyzer");
	int retval = DocCheckerServerManager.ANALYZER_JUMAN_KNP;
	if(getval != null){
		if(getval.length() > 0){
			try
			{
				retval = Integer.parseInt(getval);
			}
			catch(Exception e){}
		}
	}
	return retval;
}

public static void setSelectAnalyzer(int type){
	Resource.getInstance().putToolSetting("itcDocCheckerUseAnalyzer", String.valueOf(type)); 
}

/**
 * 指定した辞書IDのAnalyzer辞書の更新スレッドを起動する．<br>
 * 既に同じ辞書IDのAnalyzer辞書生成スレッドが動いている場合は，作り直しのフラグを立てる．
 * @param dictid	辞書ID
 */
public static void updateAnalyzerDictionary(String dictid){
	// The map lock makes the lookup and the insert one step, so two calls for the same id cannot
	// start two threads. A second call while a thread runs only asks that thread to remake.
	synchronized(dictMakerThreads_)
	{
		DictionaryMakerThread thread = dictMakerThreads_.get(dictid);
		if(thread == null){
			thread = new DictionaryMakerThread(dictid);
			dictMakerThreads_.put(dictid, thread);
			thread.start();
		}
		else{
			thread.setRemake(true);
		}
	}
}

/**
 * After removal, the next updateAnalyzerDictionary for this id starts a new thread instead of
 * flagging a remake.
 */
public static void finishMakeAnalyzerDictionary(String dictid){
	synchronized(dictMakerThreads_)
	{
		dictMakerThreads_.remove(dictid);
	}
}

/**
 * Parses the stored check requests with CheckRequestHandler, cleared first. A missing or empty
 * value, or a parse failure, gives an empty list.
 */
public ArrayList<CheckRequest> getRequestList(){
	ArrayList<CheckRequest> requests = new ArrayList<CheckRequest>();
	String getval = Resource.getInstance().getToolSetting("checkRequest");
	if(((getval != null)&&(getval.length() != 0))){		
		try
	    {
			CheckRequestHandler ch = CheckRequestHandler.getInstance();
			ch.clear();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
	        SAXParser sp = factory.newSAXParser();
	        XMLReader reader = sp.getXMLReader();
			StringReader sreader = new StringReader(getval);
			InputSource is = new InputSource(sreader);
			reader.setContentHandler(ch);
			reader.setErrorHandler(ch);
			reader.setDTDHandler(ch);
			reader.setEntityResolver(ch);
			reader.parse(is);
			requests = ch.getResult();
	    }
	    catch(Exception e)
	    {
	    }
	}
	return requests;
}

/**
 * Replaces the stored request list with the XML from CheckRequestWriter. On failure the old value
 * stays.
 */
public void setRequestList(ArrayList<CheckRequest> requestlist){
	try
	{
		CheckRequestWriter writer = CheckRequestWriter.getInstance();
		String setdata = writer.generateXML(requestlist);
		Resource.getInstance().putToolSetting("checkRequest", setdata);
	}
	catch(Exception e){}
}

/**
 * An unset setting gives an empty string instead of null, and the account getter below does the
 * same.
 */
public static String getServerName(){
	String getval = Resource.getInstance().getToolSetting("itcDocCheckerServerName");
	if(getval == null)
		getval = "";
	return getval;
}

public static String getServerAccount(){
	String getval = Resource.getInstance().getToolSetting("itcDocCheckerServerAccount");
	if(getval == null)
		getval = "";
	return getval;
}

/**
 * The stored text holds the password in reverse order and is reversed back here, so stored "cba"
 * returns "abc". An unset setting gives an empty string.
 */
public static String getServerPassword(){
	String getval = Resource.getInstance().getToolSetting("itcDocCheckerServerPassword");
	if(getval == null)
		getval = "";
	else{
		StringBuffer buf = new StringBuffer(getval);
		getval = buf.reverse().toString();
	}
	return getval;
}

/**
 * Stores the name and account as given and the password reversed, in the form getServerPassword
 * undoes.
 */
public static void setServerSetting(String servername, String account, String passwd){
	Resource.getInstance().putToolSetting("itcDocCheckerServerName", servername);
	Resource.getInstance().putToolSetting("itcDocCheckerServerAccount", account);
	StringBuffer buf = new StringBuffer(passwd);
	String revacc = buf.reverse().toString();
	Resource.getInstance().putToolSetting("itcDocCheckerServerPassword", revacc);
}

/**
 * Built once as an open dialog tied to the main frame, which getMainFrame creates if needed. Later
 * calls return the same chooser.
 */
public static CFileChooserDialog getImportFileChooser(){
	if(fileImportChooser_ == null){
		Resource.getInstance();
		fileImportChooser_ = new CFileChooserDialog();
		fileImportChooser_.setType(CFileChooserDialog.OPEN_DIALOG);
		MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
		fileImportChooser_.useAutoChoiceAWTSwing(mainFrame);
	}
	return fileImportChooser_;
}

/**
 * Built once as a save dialog, with the overwrite confirmation label and message taken from
 * Resource.
 */
public static CFileChooserDialog getExportFileChooser(){
	if(fileExportChooser_ == null){
		Resource res = Resource.getInstance();
		fileExportChooser_ = new CFileChooserDialog();
		fileExportChooser_.setType(CFileChooserDialog.SAVE_DIALOG);
		fileExportChooser_.setOverwriteConfirm(res.getLabel("overwriteConfirm"), res.getMessage("overwriteConfirm"));
		MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
		fileExportChooser_.useAutoChoiceAWTSwing(mainFrame);
	}
	return fileExportChooser_;
}

public static File getImportDirectory(){
	return importDirectory_;
}

/**
 * Keeps the folder in memory and stores its absolute path, which main reads back on the next
 * start.
 */
public static void setImportDirectory(File dir){
	importDirectory_ = dir;
	Resource.getInstance().putToolSetting("toolSetImportDirectory", importDirectory_.getAbsolutePath());
}

public static File getExportDirectory(){
	return exportDirectory_;
}

public static void setExportDirectory(File dir){
	exportDirectory_ = dir;
	Resource.getInstance().putToolSetting("toolSetExportDirectory", exportDirectory_.getAbsolutePath());
}

/**
 * These three CSV paths are resolved against the working directory on each call.
 */
public static File getPredicateItemDefinedTemplateFile(){
	return new File(System.getProperty("user.dir"), "predItemTemplate.csv");
}

public static File getPredicateItemDefinedTemporaryFile(){
	return new File(System.getProperty("user.dir"), "predItemTemp.csv");
}

public static File getPredicateItemDefinedFile(){
	return new File(System.getProperty("user.dir"), "predItem.csv");
}

/**
 * 形式記述自体のチェック用のファイルを返す．
 * @return
 */
public static File getDirectInputFile(){
	// The tmp folder is not created here; main and exec create it.
	File workdir = new File(System.getProperty("user.dir"), "tmp");
	return new File(workdir, DocCheckerServerManager.DIRECT_INPUT_FILE);
}

public static File getDiffCheckInputFile(){
	File workdir = new File(System.getProperty("user.dir"), "tmp");
	return new File(workdir, DocCheckerServerManager.DIFFCHECK_INPUT_FILE);
}

public static EditManager getEditManager(){
	return EditManager.getInstance();
}

/**
 * アプリケーションの終了を行う．<br>
 */
public static void exit(){
	
	//DBManagerを先に落とす．
	if(dbManager_ != null){
		// The database manager is stopped first when it exists. It is null in command-line runs.
		dbManager_.stop();
	}
	// checkSave here always returns true, so shutdown continues.
	if(!checkSave()) {
		return;
	}

	// チェッカー停止
	DocumentChecker.getInstance().stopParse();
	// チェッカー停止
	if(checkers_ != null){
		// Every registered checker is asked to stop before properties are saved and before any
		// waiting starts, so the checkers can wind down at the same time.
		Iterator<DocumentChecker> citer = checkers_.values().iterator();
		while(citer.hasNext() == true){
			DocumentChecker nowchecker = citer.next();
			if(nowchecker != null)
				nowchecker.stopParse();
		}
	}
	
	// 現在の設定値を出力
	Global.savePropertiesFile();
	
    // すべての解析スレッドが停止するまで待機
	while(DocumentChecker.getInstance().isActive()){
		// The loop checks every 500 ms, first on the global checker and then on each registered
		// one in turn, until none is active. An interrupted sleep is ignored and checking goes on.
		try
		{
			Thread.sleep(500);
		}
		catch(Exception e){}
    }
	if(checkers_ != null){
		Iterator<DocumentChecker> citer = checkers_.values().iterator();
		while(citer.hasNext() == true){
			DocumentChecker nowchecker = citer.next();
			if(nowchecker == null)
				continue;
			while(nowchecker.isActive() == true){
				try
				{
					Thread.sleep(500);
				}
				catch(Exception e){}
			}
		}
	}

	//起動中のAnalyzer辞書生成スレッド群を停止させる．
	DocCheckerServerManager.stopDictionaryMakers();
	
	//作り途中のAnalyzer辞書の一時ファイルを削除する．
	DBManager.getInstance().removeDictionaryFiles(true);
	
    // アプリケーションの終了
	System.exit(0);
}

/**
 * Asks each maker thread to stop without waiting for it. Entries leave the map only through
 * finishMakeAnalyzerDictionary.
 */
public static void stopDictionaryMakers(){
	Iterator<String> keyiter = dictMakerThreads_.keySet().iterator();
	while(keyiter.hasNext() == true){
		String nowkey = keyiter.next();
		DictionaryMakerThread thread = dictMakerThreads_.get(nowkey);
		thread.stopMake();
	}		
}

/**
 * 直接入力用のファイルか否か.<br>
 * @param target
 * @return true の場合は形式記述チェックそのもので入力された場合
 */
public static boolean isDirectInputFile(File target){
	// Compares absolute paths as strings. A relative path to tmp/onesfile.txt therefore matches,
	// but a differently written path to the same file does not.
	File keyfile = getDirectInputFile();
	if(keyfile.getAbsolutePath().equals(target.getAbsolutePath()) == true)
		return true;
	else
		return false;
}

public static boolean checkSave(){
	return true;
}
	
	/**
	 * The time in yyyyMMdd_HHmmss_ form comes first and the key id follows, so two calls in the
	 * same second differ only by key id.
	 */
	public static String getRequestId(long keyid){
		if(formatter_ == null){
			formatter_ = new SimpleDateFormat("yyyyMMdd_HHmmss_");
		}
		StringBuilder builder = new StringBuilder();
		builder.append(formatter_.format(new Date()));
		builder.append(keyid);
		return builder.toString();
	}
	
	/**
	 * リクエスト情報と受付日時を登録する
	 * @param id
	 * @param clientip
	 */
	public static void setClientInfo(String id, CheckRequest clientip){
		// Both maps are created together on first use. Each id gets the request and the time of
		// this call, and a repeated id replaces both.
		if(clientInfo_ == null){
			clientInfo_ = new HashMap<String,CheckRequest>();
			acceptDate_ = new HashMap<String,Date>();
		}
		clientInfo_.put(id, clientip);
		acceptDate_.put(id, new Date());
	}
	
	/**
	 * 登録されているリクエスト情報を返す．
	 * @param id
	 * @return
	 */
	public static CheckRequest getClientInfo(String id){
		// Returns null before any request is registered, and also for an unknown id.
		if(clientInfo_ == null)
			return null;
		return clientInfo_.get(id);
	}
	
	/**
	 * リクエスト情報が登録されていれば削除．
	 * @param id
	 */
	public static void removeClientInfo(String id){
		if(clientInfo_ != null){
			clientInfo_.remove(id);
			acceptDate_.remove(id);
		}
	}
	
	public static Date getAcceptDate(String id){
		if(acceptDate_ == null)
			return null;
		return acceptDate_.get(id);
	}
	
	public static void entryRequest(String id, String origfile){
		
	}
	
	/**
	 * Any checker already stored under this id is replaced. The map is created on first use.
	 */
	public static void entryChecker(String id, DocumentChecker checker){
		if(checkers_ == null)
			checkers_ = new HashMap<String,DocumentChecker>();
		synchronized(checkers_){
			if(checkers_.containsKey(id) == true)
				checkers_.remove(id);
			checkers_.put(id, checker);
		}
	}
	
	/**
	 * Returns the live map, or null before entryChecker has first run.
	 */
	public static HashMap<String,DocumentChecker> getCheckers(){
		return checkers_;
	}
	
	public static DocumentChecker getChecker(String id){
		if(checkers_ == null){
			return null;
		}
		return checkers_.get(id);
	}
	
	public static void removeChecker(String id){
		if(checkers_ == null)
			return;
		synchronized(checkers_){
			if(checkers_ != null)
				checkers_.remove(id);
		}
	}
	
	/**
	 * Finds the id by reference equality, not equals. A checker that is not registered gives an
	 * empty string.
	 */
	public static String getRequestId(DocumentChecker checker){
		Iterator<String> iter = checkers_.keySet().iterator();
		while(iter.hasNext() == true){
			String nowkey = iter.next();
			DocumentChecker nowchecker = checkers_.get(nowkey);
			if(nowchecker == checker)
				return nowkey;
		}
		return "";
	}

	/**
	 * Counts checkers still running plus finished ones whose result has an ambiguous ratio of 0.0
	 * or less. One running checker and one finished with ratio 0.0 give 2; a finished one with
	 * ratio 0.3 is not counted.
	 */
	public static int countActiveChecker(){
		int retval = 0;
		if(checkers_ == null)
			return retval;
		Iterator<String> iter = checkers_.keySet().iterator();
		while(iter.hasNext() == true){
			String nowkey = iter.next();
			DocumentChecker nowchecker = checkers_.get(nowkey);
			if(nowchecker.isActive() == true)
				retval++;
			else if(nowchecker.getResult().getAmbiguouseRatio() <= 0.0){
				retval++;
			}
		}
		return retval;
	}


  
	public static void setDBAccount(String account){
		Resource.getInstance().putToolSetting("specCheckerDbAccount", account);
	}
	
	/**
	 * An unset or empty account falls back to specchecker.
	 */
	public static String getDBAccount(){
		String getval = Resource.getInstance().getToolSetting("specCheckerDbAccount");
		if(((getval == null)||(getval.length() == 0)))
			getval = "specchecker";
		return getval;
	}
	
	public static void setDBPassword(String password){
		Resource.getInstance().putToolSetting("specCheckerDbPassword", password);
	}
	
	/**
	 * Only a null setting triggers the fixed fallback. A stored empty password is returned as it
	 * is.
	 */
	public static String getDBPassword(){
		String getval = Resource.getInstance().getToolSetting("specCheckerDbPassword");
		if(getval == null)
			getval = "YOUR_DB_PASSWORD";
		return getval;
	}

	public static void setDBPort(int portNo){
		Resource.getInstance().putToolSetting("specCheckerDbPortNo", String.valueOf(portNo));
	}

	/**
	 * Fallback 5432, the usual PostgreSQL port, when the setting is unset, empty or not a number.
	 */
	public static int getDBPort(){
		int retval = 5432;
		String getval = Resource.getInstance().getToolSetting("specCheckerDbPortNo");
		try
		{
			if((getval != null)&&(getval.length()>0)){
				retval = Integer.parseInt(getval);
			}
		}catch(Exception de){}
		return retval;
	}
	
	/**
	 * サーバーの設定情報を元にしたユーザDB接続情報を返す．<br>
	 * @return
	 */
	public static DBParameters getDBParameters(){
		// Built on the first call for a PostgreSQL database named specchecker on localhost, with
		// the stored port, account and password and the org.postgresql.Driver class. The object is
		// cached in dbparam_, so settings changed later do not reach it.
		if(dbparam_ == null){
			dbparam_ = new DBParameters(DBParameters.DBMS.POSTGRESQL, "localhost",getDBPort(), "specchecker");
			dbparam_.setAccount(getDBAccount());
			String passwdstr = getDBPassword();
			// The password text is copied into a char array, the type setPassword takes.
			char[] passwd = new char[passwdstr.length()];
			passwdstr.getChars(0, passwdstr.length(), passwd, 0);
			dbparam_.setPassword(passwd);
			dbparam_.setJdbcClassName("org.postgresql.Driver");
		}
		return dbparam_;
	}

	public static void removeOldChecker(){
		if(checkers_ == null)
			return;
		synchronized(checkers_){
			ArrayList<String> removelist = new ArrayList<String>();
			ArrayList<String> removefids = new ArrayList<String>();
			// 1日分経ったものを消す
			long passsec = 1*24*60*60*1000;
			// passsec is 1*24*60*60*1000 = 86,400,000, one day in milliseconds. While the map lock
			// is held, ids whose checker passes isPassedObject are collected first and removed
			// afterwards, because removing while iterating the key set would throw
			// ConcurrentModificationException.
			Iterator<String> iter = checkers_.keySet().iterator();
			while(iter.hasNext() == true){
				String nowkey = iter.next();
				DocumentChecker nowchecker = checkers_.get(nowkey);
				if(nowchecker == null)
					continue;
				if(nowchecker.isPassedObject(passsec) == true){
					removefids.add(nowchecker.getBaseFileId());
					removelist.add(nowkey);
				}
			}
			iter = removelist.iterator();
			while(iter.hasNext() == true){
				checkers_.remove(iter.next());
			}
		}
	}
	
	/**
	 * Fallback 35 when the setting is unset, empty or not a number.
	 */
	public static int getMSWordCharnumStandard(){
		String getval = Resource.getInstance().getToolSetting("mswordCharnumStandard");
		int retval = 35;
		if(getval != null){
			if(getval.length() > 0){
				try
				{
					retval = Integer.parseInt(getval);
				}catch(Exception de){}
			}
		}
		return retval;
	}
	
	public static void setMSWordCharnumStandard(int num){
		Resource.getInstance().putToolSetting("mswordCharnumStandard", String.valueOf(num));
	}
	
	//excel用・・・
	public static int getExcelCharnumStandard(){
		// Fallback 30, under the same rules as the Word standard.
		String getval = Resource.getInstance().getToolSetting("excelCharnumStandard");
		int retval = 30;
		if(getval != null){
			if(getval.length() > 0){
				try
				{
					retval = Integer.parseInt(getval);
				}catch(Exception de){}
			}
		}
		return retval;
	}
	
	public static void setExcelCharnumStandard(int num){
		Resource.getInstance().putToolSetting("excelCharnumStandard", String.valueOf(num));
	}
	
	/**
	 * 「検索パターン」と，「チェック項目」の文字列コレクションを返す．<br>
	 * "," を区切りにしたIDが設定されていることに注意．<br>
	 * たとえば2,4,13の様に設定されている．<br>
	 * @return
	 */
	public static String[] getDefaultIndexCheckparamMap(){
		// An array of INDEX_NUM (5) comma-joined ID strings. Index 1 is "201,202,203", index 2 is
		// "102,106", index 3 is "301," with a trailing comma, and indices 0 and 4 are empty.
		String[] result = new String[INDEX_NUM];
		result[0] = "";
		result[1] = String.valueOf(DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN1)+"," + String.valueOf(DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN2)+"," + String.valueOf(DocCheckerServerManager.CHECK_ITEM_KEY_READABILITY_PTN3);
		result[2] = String.valueOf(DocCheckerServerManager.CHECK_ITEM_KEY_STYLE_PTN2)+"," + String.valueOf(DocCheckerServerManager.CHECK_ITEM_KEY_STYLE_PTN6);
		result[3] = String.valueOf(DocCheckerServerManager.CHECK_ITEM_KEY_CORRECTABILITY_PTN1)+",";
		result[4] = "";
		return result;
	}
	/**
	 * grepコマンドなど，外部コマンドを動かすためのメソッド
	 */
	public static String exec(String[] cmds, File resfilename){
		// Runs the command with stdout sent to resfilename and stderr to tmp/grepregerr.log, waits
		// for it, then reads both files. The stdout lines, each ending in a newline, build the
		// return value, and any stderr text is logged together with the command.
		File workdir = new File(System.getProperty("user.dir"), "tmp");
		if( FileUtility.exists( workdir ) == false ){
			workdir.mkdir();
		}
		File errfilepath = new File( workdir, "grepregerr.log" );
		
		ArrayList<String> cmd = new ArrayList<String>();
		for( int i = 0; i < cmds.length ; i++ )	{
			cmd.add(cmds[i]);
		}
		
		// Redirecting output to a File replaces that file's content, so each run's files hold only
		// that run's output.
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.redirectOutput(resfilename);
		pb.redirectError(errfilepath);
		String rv = "";
		String err = "";
		
		try {
			Process p = pb.start();
			try{
				int r = p.waitFor();
			}
			catch(InterruptedException e2){
				
			}
			
			//標準出力の書き出し先ファイルから結果を読み込む．
			InputStream istream = FileUtility.createInputStream(resfilename);
			InputStreamReader isr = new InputStreamReader(istream);
			BufferedReader br = new BufferedReader(isr);
			String r = "";
			while((r = br.readLine())!=null){
				rv += r + "\n";
			}
			br.close();
			
			//書き出したエラー情報を同様に取得．
			istream = FileUtility.createInputStream(errfilepath);
			isr = new InputStreamReader(istream);
			br = new BufferedReader(isr);
			while((r = br.readLine())!=null){
				err += r + "\n";
			}
			br.close();
			
		} catch (Exception maine) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("外部コマンド実行中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("実行コマンド[");
			msgbuilder.append(cmd);
			msgbuilder.append("]");
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", maine.getMessage()));
			
			DebugLog.println(msgbuilder.toString(), true);
		}
		// Stderr from the first run is logged but does not change the return value.
		if(err.length() > 0){
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("外部コマンド実行中にエラーが発生しました．");
			msgbuilder.append("エラー[");
			msgbuilder.append(err);
			msgbuilder.append("]");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("実行コマンド[");
			msgbuilder.append(cmd);
			msgbuilder.append("]");
			DebugLog.println(msgbuilder.toString(), true);
		}
		
		//もう一方のレジストリビューを指定して再実行
		err = "";
		// The command runs a second time with /reg:32 added on a 64-bit system or /reg:64
		// otherwise. Its output is appended to rv, so the result holds the first run's lines
		// followed by the second run's.
		if( Global.is64bit() )
			cmd.add("/reg:32");
		else
			cmd.add("/reg:64");
		
		ProcessBuilder pb2 = new ProcessBuilder(cmd);
		pb2.redirectOutput(resfilename);
		pb2.redirectError(errfilepath);
				
		try {
			Process p = pb2.start();
			try{
				int r = p.waitFor();
			}
			catch(InterruptedException e2){}
			InputStream istream = FileUtility.createInputStream(resfilename);
			InputStreamReader isr = new InputStreamReader(istream);
			BufferedReader br = new BufferedReader(isr);
			String r = "";
			while((r = br.readLine())!=null){
				rv += r + "\n";
			}
			br.close();
			//書き出したエラー情報を同様に取得．
			istream = FileUtility.createInputStream(errfilepath);
			isr = new InputStreamReader(istream);
			br = new BufferedReader(isr);
			while((r = br.readLine())!=null){
				err += r + "\n";
			}
		}
		catch(Exception maine){
		// A failure of the second run is printed and logged under the JUMAN/KNP label, and rv
		// keeps what the first run produced.
		maine.printStackTrace();
		DebugLog.println("Fail check JUMAN/KNP (2)", maine, true);
		}
		if(err.length() > 0){
			DebugLog.println("Fail check JUMAN/KNP (2-1)" + err, true);
		}
		
		return rv;
	}
	
	/**
	 * Returns stdout with each line ending in a newline, or null when the command printed nothing
	 * and exited with 0. A non-zero exit replaces the result with the exit code on its own line
	 * followed by the collected stderr: exit 2 with stderr "bad" gives "2\nbad\n". If the command
	 * cannot be started, the error is logged and null is returned.
	 */
	public static String exec(String cmd) {
		String rv = null;
		
		try {
			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(cmd);
			
			// stderr is read on its own thread while stdout is read here, so a command that
			// writes much to stderr cannot fill that pipe and block before stdout ends.
			final BufferedReader errreader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			final StringBuilder errbuilder = new StringBuilder();
			Thread errthread = new Thread(new Runnable() {
				public void run() {
					try {
						String errline;
						while((errline = errreader.readLine()) != null) {
							errbuilder.append(errline).append("\n");
						}
					} catch (IOException e) {}
				}
			});
			errthread.start();
			
			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String r = "";
			while((r = br.readLine())!= null) {
			    rv = (rv == null ? "" : rv) + r + "\n";
			}
			
			try{
				// join waits for the stderr reader to finish, so errbuilder is complete before it
				// is read below.
				int r2 = p.waitFor();
				errthread.join();
			}
			catch(InterruptedException e2){}

			int rr = p.exitValue(); 
			if(rr  != 0) {
			    rv = Integer.toString(rr) + "\n";
			    rv += errbuilder.toString();
			}

		} catch (IOException ex) {
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("外部コマンド実行中にエラーが発生しました．");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("実行コマンド[");
			msgbuilder.append(cmd);
			msgbuilder.append("]");
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", ex.getMessage()));
			
			DebugLog.println(msgbuilder.toString(), true);
		}
		
		return rv;
	}

	
	/////////////////////////////////////
	// 解析結果を保存 ////////////////////
	public static void saveResult(File outfile, CheckResult result){
		// Writes result.toCSV() to outfile as UTF-8 in a single call. Any failure is logged as
		// error 1009 with its stack trace and is not rethrown, so a caller cannot tell from this
		// method whether the file was written.
		String outencode = "UTF-8";

		try
		{
			OutputStreamWriter oswriter;
			oswriter = new OutputStreamWriter(FileUtility.createOutputStream(outfile), outencode);
			BufferedWriter bw = new BufferedWriter(oswriter);
			
			String resstr = result.toCSV();
			bw.write(resstr, 0, resstr.length());
			bw.close();
			
		}
		catch(Exception de)
		{
			StringBuilder msgbuilder = new StringBuilder();
			msgbuilder.append("Error code:1009");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("解析結果の保存中にエラーが発生し，結果が保存できませんでした");
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append(Resource.getInstance().getMessage("exceptionMsg", de.getMessage()));
			msgbuilder.append(System.getProperty("line.separator"));
			msgbuilder.append("--Exception StackTrace--");
			msgbuilder.append(DebugLog.makeLoggedExceptionInfo(de));
			
			DebugLog.println(msgbuilder.toString(), true);
		}
	}
}
