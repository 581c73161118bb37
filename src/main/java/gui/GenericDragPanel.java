package gui;

import javax.swing.JPanel;

/**
 * A panel whose characters can be dragged: it holds the one being dragged.
 */
public class GenericDragPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// the character being dragged on this panel
	public FontLabel draggingLabel;
}
