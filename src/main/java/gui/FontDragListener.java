/*
 * While something is dragged from a drag panel, replaces the drag cursor with the dragged
 * character's image, so the character seems to follow the pointer. The panel's draggingLabel tells
 * which character is dragged; a drag from any other component, or with no label set, leaves the
 * cursor alone.
 */
package gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

/**
 * Makes the dragged character follow the pointer, as the cursor of the drag.
 */
public class FontDragListener implements DragSourceMotionListener {

	private FontLabel cursorLabel;
	private Cursor cursor;

	@Override
	public void dragMouseMoved(DragSourceDragEvent dsde) {
		DragSourceContext context = dsde.getDragSourceContext();
		if (!(context.getComponent() instanceof GenericDragPanel))
			return;
		FontLabel label = ((GenericDragPanel) context.getComponent()).draggingLabel;
		if (label == null)
			return;
		// The custom cursor is built only when the dragged label changes, and is reused for every
		// later move of the same drag.
		if (label != cursorLabel) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// The platform may not offer the label's size, so the hot spot goes at the centre of
			// the best size it offers; e.g. a 40x60 label on a system giving 32x32 gets the hot
			// spot at (16,16).
			Dimension size = toolkit.getBestCursorSize(label.getWidth(), label.getHeight());
			cursorLabel = label;
			cursor = toolkit.createCustomCursor(label.getCharacterImage().getImage(),
					new Point(size.width / 2, size.height / 2), label.getFontCharacter().getCharacter());
		}
		context.setCursor(cursor);
	}
}
