/*
 * Holds one character image of a font together with the font, character and size it belongs to,
 * all as plain settable properties. It is Serializable, and so is ImageIcon, so the whole object
 * can be written out with its image.
 */
package core;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * One character image of a downloaded font, in one size.
 */
public class FontCharacter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String font;
	private String character;
	/**
	 * The size is kept as text, e.g. "24", as the size lists give it.
	 */
	private String size;
	private ImageIcon image;

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public ImageIcon getImage() {
		return image;
	}

	public void setImage(ImageIcon image) {
		this.image = image;
	}
}
