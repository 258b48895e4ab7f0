package jp.co.normedex.cardionspecchecker.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.co.normedex.cardionspecchecker.Resource;

/**
 * 情報をともかく表示するダイアログ
 *
 */
public class MessageDialog extends ButtonDialog {
	/**
	 * Fixed serial version id, so serialized dialogs stay compatible regardless of field changes.
	 */
	private static final long serialVersionUID = -7945679436078700434L;

	/**
	 * エラーメッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static void showError( Frame parent, String message ) {
		// Blocks until closed when modal, because the four-argument constructor defaults to modal.
		MessageDialog dialog = createErrorDialog( parent, message );
		dialog.setVisible( true );
	}


	/**
	 * エラーメッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static void showError( Dialog parent, String message ) {
		MessageDialog dialog = createErrorDialog( parent, message );
		dialog.setVisible( true );
	}


	/**
	 * エラーメッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static MessageDialog createErrorDialog( Frame parent, String message ) {
		String title = Resource.getInstance().getTitle( "errorDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		// Button code 0 is the only button added; confirm returns true exactly when the answer is
		// 0, so code 0 acts as the accepting button.
		dialog.addButton( OK );

		return dialog;
	}


	/**
	 * エラーメッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static MessageDialog createErrorDialog( Dialog parent, String message ) {
		String title = Resource.getInstance().getTitle( "errorDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( OK );

		return dialog;
	}


	/**
	 * メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 *
	 * @return Create Dialog
	 */
	public static MessageDialog createMessageDialog( Dialog parent, String message ) {
		String title = Resource.getInstance().getTitle( "messageDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		// No buttons are added here, so the caller must add them before showing; otherwise the
		// user has no button to answer with.
		return dialog;
	}


	/**
	 * 確認メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static boolean confirm( Frame parent, String message ) {
		String title = Resource.getInstance().getTitle( "confirmDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( OK );
		// Codes 0 and 3 are offered; any answer other than 0, including closing the window, counts
		// as false.
		dialog.addButton( CANCEL );

		dialog.setVisible( true );
		// Relies on setVisible blocking for the modal dialog, so getAnswer is read only after the
		// user has responded.
		return dialog.getAnswer() == OK;
	}


	/**
	 * 確認メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static boolean confirm( Dialog parent, String message ) {
		String title = Resource.getInstance().getTitle( "confirmDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( OK );
		// Same pairing as the Frame version: 0 accepts and 3 declines.
		dialog.addButton( CANCEL );

		dialog.setVisible( true );
		return dialog.getAnswer() == OK;
	}


	/**
	 * 確認メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static boolean confirmYesOrNo( Frame parent, String message ) {
		String title = Resource.getInstance().getTitle( "confirmDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( YES );
		// Yes/no uses codes 1 and 2; only an answer of 1 returns true.
		dialog.addButton( NO );

		dialog.setVisible( true );
		// Closing the dialog without choosing gives false unless getAnswer reports 1.
		return dialog.getAnswer() == YES;
	}


	/**
	 * 確認メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static boolean confirmYesOrNo( Dialog parent, String message ) {
		String title = Resource.getInstance().getTitle( "confirmDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( YES );
		dialog.addButton( NO );

		dialog.setVisible( true );
		return dialog.getAnswer() == YES;
	}


	/**
	 * 確認メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static int confirm3( Dialog parent, String message ) {
		String title = Resource.getInstance().getTitle( "confirmDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( YES );
		dialog.addButton( NO );
		// Three choices, codes 1, 2 and 3; the raw answer is returned, so callers must compare
		// against these codes and handle a closed window themselves.
		dialog.addButton( CANCEL );

		dialog.setVisible( true );
		return dialog.getAnswer();
	}


	/**
	 * 確認メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static int confirm3( Frame parent, String message ) {
		String title = Resource.getInstance().getTitle( "confirmDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( YES );
		dialog.addButton( NO );
		// Same three codes as the Dialog version, so callers can share one switch over the result.
		dialog.addButton( CANCEL );

		dialog.setVisible( true );
		return dialog.getAnswer();
	}


	/**
	 * メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static void showMessage( Frame parent, String message ) {
		String title = Resource.getInstance().getTitle( "messageDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		// A single code 0 button, like the error dialog, but titled from "messageDialog".
		dialog.addButton( OK );

		dialog.setVisible( true );
	}


	/**
	 * メッセージを単に表示するだけのダイアログ
	 * @param parent 親ダイアログ
	 * @param message メッセージ
	 */
	public static void showMessage( Dialog parent, String message ) {
		String title = Resource.getInstance().getTitle( "messageDialog" );
		MessageDialog dialog = new MessageDialog( parent, title, message );
		dialog.addButton( OK );

		dialog.setVisible( true );
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索する
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 */
	public static void showErrorByKey(Frame parent, String key) {
		// The message text comes from the resource table by key; the key-based variants differ
		// only in how many substitution arguments are passed.
		String message = Resource.getInstance().getMessage(key);

		showError(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static void showErrorByKey(Frame parent, String key, String arg1) {
		// arg1 is passed to the resource for substitution into the message text.
		String message = Resource.getInstance().getMessage(key, arg1);

		showError(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 * @param arg2 置換用パラメータ2
	 */
	public static void showErrorByKey(Frame parent, String key, String arg1, String arg2) {
		// arg1 and arg2 are passed to the resource for substitution into the message text.
		String message = Resource.getInstance().getMessage(key, arg1, arg2);

		showError(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索する
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 */
	public static void showErrorByKey(Dialog parent, String key) {
		String message = Resource.getInstance().getMessage(key);

		showError(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static void showErrorByKey(Dialog parent, String key, String arg1) {
		String message = Resource.getInstance().getMessage(key, arg1);

		showError(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索する
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 */
	public static MessageDialog createErrorDialogByKey(Frame parent, String key) {
		String message = Resource.getInstance().getMessage(key);

		// Returned without being shown so the caller can adjust or show it non-blocking.
		return createErrorDialog(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static MessageDialog createErrorDialogByKey(Frame parent, String key, String arg1) {
		String message = Resource.getInstance().getMessage( key, arg1 );
		return createErrorDialog(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索する
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 */
	public static MessageDialog createErrorDialogByKey(Dialog parent, String key) {
		String message = Resource.getInstance().getMessage(key);

		return createErrorDialog(parent, message);
	}


	/**
	 * エラーメッセージを単に表示するダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親ダイアログ
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static MessageDialog createErrorDialogByKey(Dialog parent, String key, String arg1) {
		String message = Resource.getInstance().getMessage( key, arg1 );
		return createErrorDialog(parent, message);
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、確認を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 */
	public static boolean confirmByKey(Frame parent, String key) {
		String message = Resource.getInstance().getMessage(key);
		// The result follows confirm: true only when the answer is code 0.
		return confirm(parent, message);
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static boolean confirmByKey(Frame parent, String key, String arg1) {
		String message = Resource.getInstance().getMessage(key, arg1);
		return confirm(parent, message);
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、確認を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 */
	public static boolean confirmByKey(Dialog parent, String key) {
		String message = Resource.getInstance().getMessage(key);
		return confirm(parent, message);
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static boolean confirmByKey(Dialog parent, String key, String arg1) {
		String message = Resource.getInstance().getMessage(key, arg1);
		return confirm(parent, message);
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、確認を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 */
	public static int confirm3ByKey( Dialog parent, String key ) {
		String message = Resource.getInstance().getMessage( key );
		// The result follows confirm3: the raw code 1, 2 or 3.
		return confirm3( parent, message );
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static int confirm3ByKey( Dialog parent, String key, String arg1 ) {
		String message = Resource.getInstance().getMessage( key, arg1 );
		return confirm3( parent, message );
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、確認を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 */
	public static int confirm3ByKey( Frame parent, String key ) {
		String message = Resource.getInstance().getMessage( key );
		return confirm3( parent, message );
	}


	/**
	 * 確認メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static int confirm3ByKey( Frame parent, String key, String arg1 ) {
		String message = Resource.getInstance().getMessage( key, arg1 );
		return confirm3( parent, message );
	}


	/**
	 * メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索する
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 */
	public static void showMessageByKey( Frame parent, String key) {
		String message = Resource.getInstance().getMessage(key);

		showMessage(parent, message);
	}


	/**
	 * メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static void showMessageByKey( Frame parent, String key, String arg1 ) {
		String message = Resource.getInstance().getMessage(key, arg1);

		showMessage(parent, message);
	}


	/**
	 * メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索する
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 */
	public static void showMessageByKey( Dialog parent, String key ) {
		String message = Resource.getInstance().getMessage(key);

		showMessage(parent, message);
	}


	/**
	 * メッセージを単に表示すダイアログ<p>
	 * メッセージキーからリソースのメッセージを検索して、置換を行う
	 * @param parent 親フレーム
	 * @param key メッセージキー
	 * @param arg1 置換用パラメータ1
	 */
	public static void showMessageByKey( Dialog parent, String key, String arg1 ) {
		String message = Resource.getInstance().getMessage(key, arg1);

		showMessage(parent, message);
	}


	/**
	 * コンストラクタ (操作はすべて外部で行う)
	 * @param parent このダイアログの親ウインドウ
	 * @param message メッセージ
	 */
	public MessageDialog(Frame parent, String message) {
		// Defaults to modal, so setVisible blocks the calling thread until the dialog closes.
		this(parent, message, true);
	}


	/**
	 * コンストラクタ (操作はすべて外部で行う)
	 * @param parent このダイアログの親ウインドウ
	 * @param message メッセージ
	 */
	public MessageDialog(Dialog parent, String message) {
		this(parent, message, true);
	}


	/**
	 * コンストラクタ<br>
	 * @param parent このダイアログの親ウインドウ
	 * @param message メッセージ
	 * @param modal モーダルなダイアログ
	 */
	public MessageDialog(Frame parent, String message, boolean modal) {
		// The generic "dialog" title is used when no title is given.
		this(parent, Resource.getInstance().getTitle( "dialog" ), message, modal);
	}


	/**
	 * コンストラクタ<br>
	 * @param parent このダイアログの親ウインドウ
	 * @param message メッセージ
	 * @param modal モーダルなダイアログ
	 */
	public MessageDialog(Dialog parent, String message, boolean modal) {
		this(parent, Resource.getInstance().getTitle( "dialog" ), message, modal);
	}


	/**
	 * コンストラクタ<br>
	 * ダイアログタイトルとメッセージは取得が必須
	 * @param parent このダイアログの親ウインドウ
	 * @param message メッセージ
	 */
	public MessageDialog(Frame parent, String title, String message) {
		this(parent, title, message, true);
	}


	/**
	 * コンストラクタ<br>
	 * ダイアログタイトルとメッセージは取得が必須
	 * @param parent このダイアログの親ウインドウ
	 * @param message メッセージ
	 */
	public MessageDialog(Dialog parent, String title, String message) {
		this(parent, title, message, true);
	}


	/**
	 * コンストラクタ<br>
	 * ダイアログタイトルとメッセージは取得が必須
	 * @param parent このダイアログの親ウインドウ
	 */
	public MessageDialog(Frame parent, String title, String message, boolean modal) {
		// The final 2 is passed to ButtonDialog unchanged; button codes added later through
		// addButton are separate from it.
		super(parent, title, modal, DISPOSE_ON_CLOSE);

		JLabel label = new JLabel(message);
		JPanel panel = new JPanel();

		panel.add(label);

		// The message panel goes in the center region, leaving the other border regions to
		// ButtonDialog.
		add("Center", panel);
	}


	/**
	 * コンストラクタ<br>
	 * ダイアログタイトルとメッセージは取得が必須
	 * @param parent このダイアログの親ウインドウ
	 */
	public MessageDialog(Dialog parent, String title, String message, boolean modal) {
		// Same layout as the Frame constructor; only the owner type differs.
		super(parent, title, modal, DISPOSE_ON_CLOSE);

		JLabel label = new JLabel(message);
		JPanel panel = new JPanel();

		panel.add(label);

		add("Center", panel);
	}
}
