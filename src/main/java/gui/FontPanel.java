/*
 * Palette panel that shows one font's characters as draggable FontLabels in two centered rows.
 * Construction wires the mouse, transfer-handler and drag-motion listeners and then calls
 * refreshPanel. refreshPanel replaces all children with labels built from Scriba.fontCollection
 * for the given font and size, each scaled to a fixed height.
 */
package gui;

import core.FontCharacter;
import core.Scriba;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DragSource;
import java.io.IOException;
import java.util.ArrayList;

public class FontPanel extends GenericDragPanel{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Target height in pixels for every palette glyph; the width follows from each icon's aspect
	 * ratio.
	 */
	private final int FONT_IMAGE_HEIGHT = 25;
	
	/**
	 * A null font and size make refreshPanel return at once, leaving an empty panel.
	 */
	public FontPanel () throws IOException{
		this(null, null);
	}
	//panel operates like a model
	//any displayed components are considered added "views"
	public FontPanel (String font, String size){
		
		this.setBackground(Color.WHITE);
		this.setLayout (new GridBagLayout ());
		this.addMouseListener(new FontPanelMouseAdapter());
		this.setTransferHandler(new FontPnlTransferHandler ());
		// Registered on the shared default DragSource, so it hears motion from any drag that
		// source starts, and each new panel adds another listener.
		DragSource.getDefaultDragSource().addDragSourceMotionListener (new FontDragListener ());
		
		refreshPanel (font, size);
	}
	
	public void refreshPanel (String font, String size){
		
		// If either argument is null, the current labels stay untouched.
		if (font == null || size == null)
			return;		
		
		this.removeAll ();

		ArrayList<FontCharacter> characters = Scriba.fontCollection.getFontCharacters(font, size);
		
		int i = 0;
		// The first half, rounded down, goes in row 0 and the rest in row 1, so 7 characters give
		// 3 on top and 4 below.
		for (i = 0; i < characters.size () / 2; i++) {
			
			// Example: an icon 40 wide and 100 high gives a ratio of 0.25 and a 10 by 25 label.
			double sizeRatio = (double) FONT_IMAGE_HEIGHT / (double) characters.get (i).getImage ().getIconHeight ();
			FontLabel fl = new FontLabel (characters.get (i));
			fl.resizeImage ((int) (characters.get (i).getImage ().getIconWidth () * sizeRatio), FONT_IMAGE_HEIGHT);
			this.add (fl, buildConstraints (i, 0));
		}
		
		// i continues from the first loop, while j restarts the columns at 0 for the second row.
		for (int j = 0 ;i < characters.size (); i++, j++) {
			
			double sizeRatio = (double) FONT_IMAGE_HEIGHT / (double) characters.get (i).getImage ().getIconHeight ();
			FontLabel fl = new FontLabel (characters.get (i));
			fl.resizeImage ((int) (characters.get (i).getImage ().getIconWidth () * sizeRatio), FONT_IMAGE_HEIGHT);
			this.add (fl, buildConstraints (j, 1));
		}
		
		// validate lays out the newly added children so they appear now rather than at the next
		// layout pass.
		this.validate ();
		this.repaint ();
	}
	
	private GridBagConstraints buildConstraints (int gridx, int gridy) {
		
		GridBagConstraints layoutConstraints = new GridBagConstraints ();
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.gridx = gridx;
		layoutConstraints.gridy = gridy;
		layoutConstraints.gridwidth = 1;
		layoutConstraints.gridheight = 1;
		// Equal weights share spare space evenly, spreading the glyphs across the panel.
		layoutConstraints.weightx = 1.0f;
		layoutConstraints.weighty = 1.0f;
		layoutConstraints.insets = new Insets(0,0,0,0);
		layoutConstraints.anchor = GridBagConstraints.CENTER;
		
		return layoutConstraints;		
	}

}
