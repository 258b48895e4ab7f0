/*
 * Builds and holds the application's main window: a menu bar, a toolbar filled from the resource
 * list "toolbar", and a status panel in the center, with the title and icon taken from resources.
 * The constructor builds the toolbar by calling getAction, which fills a key-to-action table on
 * first use. The target file stored by setTargetFile is shared state that needSave and updateTitle
 * read. needSave reports true only when a target file is set, it is not the direct-input work
 * file, and the edit manager says the original was edited.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import jp.co.normedex.cardionspecchecker.DocCheckerServerManager;
import jp.co.normedex.cardionspecchecker.Resource;
import jp.co.normedex.cardionspecchecker.tool.ActionTool;

/**
 * メイン画面のFrameクラス
 *
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = -1L;

	/** タイトルバーのタイトルの固定ラベル */
	private static final String DEFAULT_TITLE = "Document Checker";

	private static final String PROGRESS_BAR = "progressBar";

	private static final String MODE_AREA = "modeArea";

	/** フレームメニュー */
	private FrameMenuBar menuBar_;

	/** メインパネル */
	private ServerStatusPanel statusModePanel_;

	private JTextArea directInputField_;

	/** ツールバー */
	private final JToolBar toolBar_ = new JToolBar();

	/** ステータスバーにおけるプログレスバー */
	private JProgressBar progressBar_ = null;

	/** キーからアクションを引くためのテーブル */
	private Hashtable commands;

	private File targetFile_;

	/**
	 * メインフレームを作成
	 */
	public MainFrame() {
		// makeTitle is static, so it can run before the instance exists; the title is the
		// "appTitle" resource label.
		super( makeTitle( null ) );

		getRootPane().setDoubleBuffered( true );

		//  メニューバーを作成する
		setJMenuBar( menuBar_ = new FrameMenuBar( this ) );

		// 基本レイアウトを行う
		getContentPane().setLayout( new BorderLayout() );

		// メインパネルの作成
		statusModePanel_ = new ServerStatusPanel();

		// ツールバー
		initializeToolBar();
		// The toolbar takes the north edge of the BorderLayout and the status panel fills the
		// center.
		getContentPane().add( toolBar_, BorderLayout.NORTH );

		getContentPane().add( statusModePanel_, BorderLayout.CENTER );

		// フレームアイコンの指定
		try {
			// Any exception while loading the icon is caught and dropped, leaving the default
			// icon; a null image is also skipped.
			Image frameimage = getToolkit().createImage(
					Resource.getInstance().getImage( "frame" ) );
			if( frameimage != null )
				setIconImage( frameimage );
		} catch( Exception e ) {}

		pack();
	}


	/**
	 * ツールバーの初期化を行う
	 */
	private void initializeToolBar() {
		// Each key is either "-" for a separator or an action key. A key with no matching action
		// still gets a button, built from the key text with false.
		String[] toolKeys = Resource.getInstance().getItems( "toolbar" );
		if( toolKeys != null ) {
			for( int i = 0; i < toolKeys.length; i++ ) {
				if( toolKeys[ i ].equals( "-" ) )
					toolBar_.addSeparator();
				else {
					CAction action = getAction( toolKeys[ i ] );
					AbstractButton tbtn;
					if( action != null ) {
						// The action is updated before its button is built from it.
						action.update();
						tbtn = new CButton( action, true );
					} else {
						tbtn = new CButton( toolKeys[ i ], false );
					}
					// フォーカスを失わないようにする
					tbtn.setRequestFocusEnabled( false );
					toolBar_.add( tbtn );
				}
			}

			// 残りの領域を埋める
			toolBar_.add( Box.createHorizontalGlue() );
		}
	}


	public ServerStatusPanel getMainPanel() {
		return statusModePanel_;
	}


	/**
	 * 編集中のファイルを保存する必要があるかどうかを調べる
	 * @return 保存が必要ならtrue
	 */
	public boolean needSave() {
		// 対象ファイルがない場合
		if( targetFile_ == null )
			return false;

		// The direct-input work file never needs saving, even when edited; the two files are
		// compared by their absolute path strings.
		File workfile = DocCheckerServerManager.getDirectInputFile();
		if( targetFile_.getAbsolutePath().equals( workfile.getAbsolutePath() ) ) {
			return false;
		}

		// 元ファイルが編集されている場合
		if( DocCheckerServerManager.getEditManager().editOriginal() )
			return true;

		// 処理する必要なし
		return false;
	}


	public boolean saveOriginalFile(File file) {
		return true;
	}


	public void saveCheckResult( File originalFile ) {
	}


	public void setStatus( String status ) {
	}


	public void clearStatus() {
	}


	public void setModeString( String mode ) {
	}


	public void clearModeString() {
	}


	/**
	 * 対象ファイルの設定
	 */
	public void setTargetFile( File file ) {
		targetFile_ = file;
	}


	/**
	 * 対象ファイルの取得
	 */
	public File getTargetFile() {
		return targetFile_;
	}


	public void updateLineNo() {
	}


	/**
	 * Update TitleBar.
	 *
	 */
	public void updateTitle() {
		setTitle( makeTitle( targetFile_ ) );
	}


	/**
	 * Make Title String.
	 * @param targetfile
	 * @return
	 */
	public static String makeTitle( File targetfile ) {

		StringBuilder sb = new StringBuilder();
		sb.append( Resource.getInstance().getLabel( "appTitle" ) );

		return sb.toString();
	}


	/**
	 * フレームを画面中央に配置する
	 *
	 */
	private void setInitLocation() {
		Dimension screenSize = getToolkit().getScreenSize();
		// Centers the frame on the screen: an 800x600 frame on a 1920x1080 screen is placed at
		// (560, 240). A frame larger than the screen gets negative coordinates.
		int defaultX = (screenSize.width - getSize().width) / 2;
		int defaultY = (screenSize.height - getSize().height) / 2;

		int x = defaultX;
		int y = defaultY;

		setLocation( x, y );
	}


	private CAction[] getActions() {
		return ActionTool.getActions();
	}


	/**
	 * Get resource.
	 * @return
	 */
	public Resource getResource() {
		return Resource.getInstance();
	}


	/**
	 * キーに対応するアクションを取得する
	 * @param cmd
	 * @return
	 */
	public CAction getAction( String cmd ) {
		// The table is built once, on the first call, keyed by each action's "Key" value. A later
		// action with the same key replaces an earlier one, and an unknown cmd returns null.
		if( commands == null ) {
			commands = new Hashtable();
			CAction[] actions = getActions();
			for( int i = 0; i < actions.length; i++ ) {
				CAction item = actions[ i ];
				commands.put( item.getValue( "Key" ), item );
			}
		}

		return (CAction)commands.get( cmd );
	}
}
