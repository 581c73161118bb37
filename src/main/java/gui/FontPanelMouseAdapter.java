package gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.TransferHandler;

/**
 * A press on a character of the font panel starts dragging it.
 */
public class FontPanelMouseAdapter extends MouseAdapter {

	@Override
	public void mousePressed(MouseEvent e) {
		// Only GenericDragPanel may use this adapter; any other component throws
		// ClassCastException.
		GenericDragPanel panel = (GenericDragPanel) e.getComponent();
		Component c = panel.getComponentAt(e.getPoint());
		if (c instanceof FontLabel) {
			// Set before the export because createTransferable reads it; exportDone clears it.
			panel.draggingLabel = (FontLabel) c;
			panel.getTransferHandler().exportAsDrag(panel, e, TransferHandler.COPY);
		}
	}
}
