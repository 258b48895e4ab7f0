/*
 * Renders table header cells as centered labels on a light gray background, framed by a raised
 * bevel with inner padding. It builds on DefaultTableCellRenderer, which returns itself as a
 * JLabel, and restyles that label on every call.
 */
package jp.co.normedex.cardionspecchecker.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

class DocCheckerTableHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public DocCheckerTableHeaderRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The casts hold because DefaultTableCellRenderer is a JLabel that returns itself. The
		// style is reapplied on every call because the same label draws every header cell. The
		// bevel has a white outer highlight, a black outer shadow and the 0xd4 gray for its inner
		// edges. The EmptyBorder adds 3 px at top and bottom and 4 px at left and right.
		Component nowcmp = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		((JLabel) nowcmp).setHorizontalAlignment(SwingConstants.CENTER);
		((JLabel) nowcmp).setAlignmentY(0.5f);
		((JLabel) nowcmp).setBackground(new Color(0xd4, 0xd4, 0xd4));
		((JLabel) nowcmp)
				.setBorder(new CompoundBorder(new BevelBorder(
						BevelBorder.RAISED, Color.white, new Color(0xd4, 0xd4,
								0xd4), Color.black, new Color(0xd4, 0xd4, 0xd4)),
						new EmptyBorder(3, 4, 3, 4)));

		return nowcmp;
	}
}
