/*
 * A label showing a font character's image, possibly rescaled, that draws a blue frame while it is
 * selected on the sheet.
 */
package gui;

import core.FontCharacter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows the image of a font character, at the size it is given.
 */
public class FontLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * The character and its original image stay fixed for this label; only the icon shown changes.
	 */
	private final FontCharacter fontCharacter;
	private ImageIcon characterImage;
	// selection on the sheet, not saved with a project
	private transient boolean selected;

	public FontLabel(FontCharacter fontCharacter) {
		this.fontCharacter = fontCharacter;
		characterImage = fontCharacter.getImage();
		setIcon(characterImage);
	}

	public void resizeImage(int width, int height) {
		// Scales from the character's original image rather than from the icon shown, so repeated
		// resizes do not add up their loss. The label's own size is set to match, which a panel
		// without a layout manager needs, as it does not size its children.
		characterImage = new ImageIcon(fontCharacter.getImage().getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
		setIcon(characterImage);
		setSize(width, height);
	}

	public FontCharacter getFontCharacter() {
		return fontCharacter;
	}

	public ImageIcon getCharacterImage() {
		return characterImage;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (selected) {
			g.setColor(Color.BLUE);
			// The frame is drawn one pixel in from the width and height so its right and bottom
			// edges fall inside the label.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
