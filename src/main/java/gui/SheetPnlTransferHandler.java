/*
 * Accepts only drops carrying a FontCharacter and turns each one into a new label on the sheet,
 * sized to its printed size, with its top-left corner at the drop point.
 */
package gui;

import core.FontCharacter;

import java.awt.Point;

import javax.swing.TransferHandler;

/**
 * Takes a character dropped on the sheet: a new label at the drop point, at
 * its printed size.
 */
public class SheetPnlTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(FontPnlTransferHandler.FONT_CHARACTER_FLAVOR);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;
		InternalSheetPanel sheet = (InternalSheetPanel) support.getComponent();
		try {
			FontLabel label = new FontLabel((FontCharacter) support.getTransferable()
					.getTransferData(FontPnlTransferHandler.FONT_CHARACTER_FLAVOR));
			sheet.resizeToPrintedSize(label);
			Point p = support.getDropLocation().getDropPoint();
			label.setLocation(p);
			// Index 0 puts the new label on top, so it is painted above earlier labels and found
			// first by getComponentAt.
			sheet.add(label, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading or placing the character ends the import unsuccessfully,
			// before the label is added.
			return false;
		}
		sheet.repaint();
		return true;
	}
}
