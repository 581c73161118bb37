/*
 * Keeps the sheet of the last mouse press and the pointer's last position. A press selects labels,
 * a drag shifts every selected label by the pointer's movement, and Delete or Backspace removes
 * the selected labels. The sheet is only known after a press, so drags, keys and clearing do
 * nothing before the first press.
 */
package gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse and key listener of the sheet: a click selects a character (with
 * Ctrl, one more), a drag moves the selected characters, Delete removes them.
 */
public class SheetPanelMouseAdapter extends MouseAdapter implements KeyListener {

	private InternalSheetPanel sheet;
	private Point lastPoint;

	@Override
	public void mousePressed(MouseEvent e) {
		sheet = (InternalSheetPanel) e.getComponent();
		// The sheet takes focus so that the key presses that follow reach this listener.
		sheet.requestFocusInWindow();
		lastPoint = e.getPoint();
		Component c = sheet.getComponentAt(lastPoint);
		if (c instanceof FontLabel) {
			// Pressing a label that is already selected keeps the whole selection, so a drag then
			// moves the group; with Ctrl the pressed label is added to the selection.
			if (!((FontLabel) c).isSelected() && !e.isControlDown())
				clearSelectedFonts();
			((FontLabel) c).setSelected(true);
		} else {
			clearSelectedFonts();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (sheet == null)
			return;
		// Movement is measured from the previous event: a press at (10,10) and a drag to (15,12)
		// shift each selected label by (5,2).
		int dx = e.getX() - lastPoint.x;
		int dy = e.getY() - lastPoint.y;
		for (Component c : sheet.getComponents())
			if (c instanceof FontLabel && ((FontLabel) c).isSelected())
				c.setLocation(c.getX() + dx, c.getY() + dy);
		// Storing the new point keeps each step relative, so labels do not jump by the total
		// distance on every event.
		lastPoint = e.getPoint();
		sheet.repaint();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (sheet == null || (e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_BACK_SPACE))
			return;
		// getComponents returns an array, so removing labels while looping over it skips none of
		// them.
		for (Component c : sheet.getComponents())
			if (c instanceof FontLabel && ((FontLabel) c).isSelected())
				sheet.remove(c);
		sheet.repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	public void clearSelectedFonts() {
		if (sheet == null)
			return;
		for (Component c : sheet.getComponents())
			if (c instanceof FontLabel)
				((FontLabel) c).setSelected(false);
	}
}
