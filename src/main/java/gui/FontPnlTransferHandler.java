/*
 * Turns the character being dragged on a drag panel into a Transferable that carries its
 * FontCharacter under a single flavor, the one the sheet's handler accepts. The mouse adapter sets
 * the panel's draggingLabel before the drag starts, and exportDone clears it once the drag ends.
 */
package gui;

import core.FontCharacter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Hands over the character pressed on the font panel.
 */
public class FontPnlTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	public static final DataFlavor FONT_CHARACTER_FLAVOR = new DataFlavor(FontCharacter.class, "Font character");

	@Override
	public int getSourceActions(JComponent c) {
		// Only copying is offered, so the character stays on the panel it came from.
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// With no label set there is nothing to drag, and returning null makes Swing start no
		// transfer.
		FontLabel label = ((GenericDragPanel) c).draggingLabel;
		if (label == null)
			return null;
		// The character is taken now, so a later change of draggingLabel does not change what this
		// drag delivers.
		final FontCharacter character = label.getFontCharacter();
		return new Transferable() {

			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { FONT_CHARACTER_FLAVOR };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return FONT_CHARACTER_FLAVOR.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return character;
			}
		};
	}

	/**
	 * Runs when the drag ends, dropped or not, so the next drag and the cursor listener do not
	 * pick up a stale label.
	 */
	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		((GenericDragPanel) source).draggingLabel = null;
	}
}
