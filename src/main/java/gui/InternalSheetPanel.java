package gui;

import export.PDFCreator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * The white sheet on which the characters are placed. It is saved with its
 * characters inside a project.
 */
public class InternalSheetPanel extends GenericDragPanel {

	private static final long serialVersionUID = 1L;

	// grid spacing, in millimetres
	private static final int GRID_STEP = 10;

	// pixels per millimetre, as SheetPanel computes it
	public double sizeRatio;
	// the ratio at which the characters were last laid out
	private double layoutRatio;
	private boolean paintGrid;

	public InternalSheetPanel() {
		// With no layout, labels keep the locations set by drop and drag.
		setLayout(null);
	}

	/**
	 * Pixels per millimetre of the sheet as it is shown.
	 */
	public double pixelsPerMillimetre() {
		return sizeRatio * SheetPanel.RESIZE_CONSTANT;
	}

	/**
	 * Shows a character at its printed size: image pixels / FONT_SCALE
	 * millimetres.
	 */
	public void resizeToPrintedSize(FontLabel label) {
		// For example, 20 printed mm at 3 px per mm gives 60 px. Math.max keeps each side at least
		// 1 px, because getScaledInstance refuses a zero size.
		label.resizeImage(
				Math.max(1, (int) Math.round(label.getFontCharacter().getImage().getIconWidth() / PDFCreator.FONT_SCALE * pixelsPerMillimetre())),
				Math.max(1, (int) Math.round(label.getFontCharacter().getImage().getIconHeight() / PDFCreator.FONT_SCALE * pixelsPerMillimetre())));
	}

	/**
	 * Keeps the grid choice, and lays the characters out again at the new
	 * scale, keeping their printed size and place.
	 */
	public void refreshPanel(String sheetFormat, boolean orientationHorizontal, boolean paintGrid) {
		// The grid choice is kept for paintComponent.
		this.paintGrid = paintGrid;
		refreshPanel();
	}

	/**
	 * Lays the characters out at the current scale and shows the sheet.
	 */
	public void refreshPanel() {
		// Until a ratio is set nothing can be sized, and the layout waits.
		if (sizeRatio > 0) {
			// Places scale by the new ratio over the old one; the first layout (layoutRatio 0)
			// keeps them. From 2 to 3 px/mm, x 100 becomes 150, so the millimetre place stays.
			double scale = layoutRatio > 0 ? sizeRatio / layoutRatio : 1;
			for (Component c : getComponents()) {
				if (c instanceof FontLabel) {
					resizeToPrintedSize((FontLabel) c);
					c.setLocation((int) Math.round(c.getX() * scale), (int) Math.round(c.getY() * scale));
				}
			}
			// Remembered so the next refresh scales from this layout, not from the first one.
			layoutRatio = sizeRatio;
		}
		revalidate();
		repaint();
	}

	public void clearSheet() {
		removeAll();
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		double step = GRID_STEP * pixelsPerMillimetre();
		// Steps of one pixel or less would fill the sheet with lines, so the grid is then left
		// out.
		if (paintGrid && step > 1) {
			g.setColor(Color.LIGHT_GRAY);
			for (double x = step; x < getWidth(); x += step)
				g.drawLine((int) x, 0, (int) x, getHeight());
			for (double y = step; y < getHeight(); y += step)
				g.drawLine(0, (int) y, getWidth(), (int) y);
		}
	}
}
