/*
 * Builds a non-modal about dialog that shows the splash image above a version row. The constructor
 * passes a localized title to ButtonDialog, initializeGUI lays out the image and a two-column
 * title/value panel, and the constructor then fixes the size.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.co.normedex.cardionspecchecker.Global;
import jp.co.normedex.cardionspecchecker.Resource;

public class AboutAppDialog extends ButtonDialog {
	private static final long serialVersionUID = 1L;
	
	JPanel infoPanel_;
	JLabel versionLbl_;
	JLabel licenseLbl_;

	public AboutAppDialog(Frame frame) {
		super(frame, Resource.getInstance().getTitle("aboutAppDialog"), false, HIDE_ON_CLOSE);
		initializeGUI();
		// This runs after initializeGUI, so it overrides the setResizable(true) there and the
		// dialog stays fixed-size.
		this.setResizable(false);
	}
	
	protected void initializeGUI() {
		//
		// イメージパート（ロゴ表示）
		//
		JPanel imgPanel = new JPanel(new BorderLayout());
		imgPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		// Image of splash screen.
		ImageIcon icon = Resource.getInstance().getImageIcon("splash");
		// With no splash icon the image panel stays empty and only the version row shows.
		if (icon != null) {
			JLabel splabel = new JLabel(icon);
			imgPanel.add(splabel, BorderLayout.CENTER);
		}
		
		//
		// Info part
		//
		infoPanel_ = new JPanel(new BorderLayout());
		
		// 識別子としてのラベル部分と、実際のデータ部分とに分ける
		JPanel labelPart = new JPanel();
		labelPart.setLayout(new BoxLayout(labelPart, BoxLayout.Y_AXIS));
		JPanel dataPart = new JPanel();
		dataPart.setLayout(new BoxLayout(dataPart, BoxLayout.Y_AXIS));

		// The title and value columns sit side by side, so each title lines up with its value row
		// by row.
		JPanel infoSubPanel = new JPanel();
		infoSubPanel.setLayout(new BoxLayout(infoSubPanel, BoxLayout.X_AXIS));
		infoSubPanel.add(labelPart);
		infoSubPanel.add(dataPart);
		infoPanel_.add(infoSubPanel, BorderLayout.CENTER);
		
		JLabel versionTitleLbl = new JLabel(Resource.getInstance().getTitle("aboutAppDialog.version"));
		// The leading space separates the value from its title.
		versionLbl_ = new JLabel(" " + Global.getVersionName());
		labelPart.add(versionTitleLbl);
		dataPart.add(versionLbl_);
		
		infoPanel_.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// 全体を合成
		setLayout(new BorderLayout());
		add(imgPanel, BorderLayout.CENTER);
		add(infoPanel_, BorderLayout.SOUTH);
		// Sizes the dialog to its preferred size, which ButtonDialog.addNotify then uses to centre
		// it over the owner.
		pack();
		
		setResizable(true);
	}
}
