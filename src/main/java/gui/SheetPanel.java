/*
 * Hosts the white sheet as a child of a gray panel without a layout manager, scales the sheet to
 * the panel while keeping the paper's proportions, and centres it. The sheet object is also what
 * gets saved: exportPanel serializes it, together with the format and orientation, into a gzipped
 * ExportPack under Scriba.lasefPath and uploads that file, while importPanel reads such a pack
 * back and swaps the sheet in. The mouse, key and drag listeners live on the sheet, so both paths
 * detach them first and attach new instances afterwards; removeListeners and addListeners have to
 * stay paired around any replacement of the sheet.
 */
package gui;

import core.ExportPack;
import core.Scriba;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.LaseFTP;

/**
 * Support class for the panel used to simulate the sheet
 */
public class SheetPanel extends GenericDragPanel {

	// constant to use to resize sheet panel ratio
	final static double RESIZE_CONSTANT = 0.95;
	// generated serial
	private static final long serialVersionUID = -7638122064808121274L;

	// holds the sheet dimensions
	public final HashMap<String, Dimension> sheetsDimension;
	// the actual sheet panel
	private InternalSheetPanel sheet;
	// the listeners attached to the sheet
	private SheetPanelMouseAdapter mouseListener;
	private FontDragListener dragListener;

	public SheetPanel(String sheetFormat, boolean orientationHorizontal, boolean paintGrid) {
		super();
		setBackground(Color.GRAY);
		// No layout manager, because refreshPanel places the sheet itself with setBounds.
		setLayout(null);

		sheet = new InternalSheetPanel();
		sheet.setBackground(Color.WHITE);
		add(sheet);

		// Portrait width and height of ISO A-series paper in millimetres; refreshPanel uses them
		// only as proportions and scales them to pixels.
		sheetsDimension = new HashMap<String, Dimension>();
		sheetsDimension.put("A1", new Dimension(594, 841));
		sheetsDimension.put("A2", new Dimension(420, 594));
		sheetsDimension.put("A3", new Dimension(297, 420));
		sheetsDimension.put("A4", new Dimension(210, 297));
		
		// Focusable so that the key listener added in addListeners can receive key events.
		sheet.setFocusable(true);

		
		addListeners();
		
		refreshPanel(sheetFormat, orientationHorizontal, paintGrid);
	}

	public void refreshPanel(String sheetFormat, boolean orientationHorizontal, boolean paintGrid) {
		// An unknown format leaves the sheet untouched. Sizes come from the panel's current size,
		// so a call made while the panel is still 0x0 sets a ratio of 0 and a sheet of zero size.
		Dimension selectedDimension = sheetsDimension.get(sheetFormat);
		if (selectedDimension == null)
			return;
		
		if (orientationHorizontal) {
			// sheet is rotated: its height runs along the panel width
			if ((getWidth() - selectedDimension.getHeight()) < (getHeight() - selectedDimension
					.getWidth())) {
				sheet.sizeRatio = getWidth() / selectedDimension.getHeight();
			} else {

				sheet.sizeRatio = getHeight() / selectedDimension.getWidth();
			}
			// The 0.95 factor leaves a margin: in the example the sheet becomes 403x570 instead of
			// 424x600.
			sheet.setSize((int) (selectedDimension.getHeight() * sheet.sizeRatio * RESIZE_CONSTANT),
					(int) (selectedDimension.getWidth() * sheet.sizeRatio * RESIZE_CONSTANT));
		} else {
			// fit the sheet to the tighter panel dimension
			if ((getWidth() - selectedDimension.getWidth()) < (getHeight() - selectedDimension
					.getHeight())) {

				sheet.sizeRatio = getWidth() / selectedDimension.getWidth();
			} else {

				sheet.sizeRatio = getHeight() / selectedDimension.getHeight();
			}
			sheet.setSize((int) (selectedDimension.getWidth() * sheet.sizeRatio * RESIZE_CONSTANT),
					(int) (selectedDimension.getHeight() * sheet.sizeRatio * RESIZE_CONSTANT));
		}

		// Centres the sheet; the example gives x = (800 - 403) / 2 = 198 and y = 15.
		sheet.setBounds((getWidth() - (sheet.getWidth() )) / 2,
				(getHeight() - (sheet.getHeight() )) / 2, sheet.getWidth(),
				sheet.getHeight());
		
		sheet.refreshPanel(sheetFormat, orientationHorizontal, paintGrid);

		revalidate();
		repaint();
	}

	public void addToSheet(Component comp) {
		this.getSheet().add(comp);
		sheet.revalidate();
		sheet.repaint();
	}

	public InternalSheetPanel getSheet() {
		return sheet;
	}

	public boolean isContainedInTheSheet(Point p) {

		// The test uses this panel's coordinates, and both edges count as inside.
		if (p.getX() >= sheet.getX() && p.getX() <= sheet.getX() + sheet.getWidth()
				&& p.getY() >= sheet.getY() && p.getY() <= sheet.getY() + sheet.getHeight()) {
			return true;
		}
		return false;
	}

	public String exportPanel(String name) {
		System.out.println("exportpanel parameter " + name);
		// The local file goes directly under Scriba.lasefPath, using the given name unchanged.
		String exportPath = Scriba.lasefPath.toFile().getAbsolutePath() + "/" + name;
		// remove the mouse listeners
		this.removeListeners();
		sheet.draggingLabel = null;
		// Try-with-resources closes the object stream first, which finishes the gzip data before
		// the file is closed.
		try (final FileOutputStream file = new FileOutputStream(exportPath);
				final ObjectOutputStream output = new ObjectOutputStream(new GZIPOutputStream(file))) {

			output.writeObject(new ExportPack(LASEFMainGUI.getSheetFormat(),
					LASEFMainGUI.isSheetOrientationHorizontal(), sheet));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A null path marks a failed write, which skips the upload below.
			exportPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			exportPath = null;
		}

		// add the mouse listeners

		this.addListeners();
		if (exportPath == null)
			return null;

		try {
			// The upload goes to the user's project folder on the server; a failure returns null
			// even though the local file was written.
			LaseFTP.uploadFile(new File(exportPath),
					"/public_html/Scriba/" + Scriba.userProjects + "/");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return exportPath;

	}

	public boolean importPanel(String name) {
		String importPath =  Scriba.lasefPath.toFile().getAbsolutePath() + "/" + name ;

		this.removeListeners();
		// The old sheet is removed before reading; if the read fails, the sheet field still refers
		// to it and it is added back below.
		this.remove(sheet);
		
		boolean imported = false;
		File fileImport = new File(importPath);
		try (FileInputStream file = new FileInputStream(fileImport);
				ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(file))) {
			ExportPack exportPack =  (ExportPack) in.readObject();
			// The loaded sheet replaces the current one, and the main window takes over the saved
			// format and orientation.
			sheet = exportPack.sheet;
			LASEFMainGUI.setSheetFormat(exportPack.sheetFormat);
			LASEFMainGUI.setSheetOrientationHorizontal(exportPack.orientationHorizontal);

			imported = true;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		this.add(sheet);
		this.addListeners();
		
		// Called on the sheet itself so that the loaded or restored contents are redrawn.
		sheet.refreshPanel();
		sheet.draggingLabel = null;
		// Drag state is cleared on both the sheet and the font panel so that no drag in progress
		// carries over into the loaded sheet.
		LASEFMainGUI.fontPanel.draggingLabel = null;
		return imported;
	}

	public void clearSheet() {
		// The selection kept by the current mouse adapter is cleared before the sheet's contents.
		this.mouseListener.clearSelectedFonts();
		sheet.clearSheet();		
	}

	public boolean isContainedInTheSheet(int eventX, int eventY) {
		// Unlike the Point overload, Component.contains takes coordinates relative to the sheet's
		// own origin.
		return sheet.contains(eventX, eventY);
	}

	public int getSheetWidth() {
		return sheet.getWidth();
	}

	public int getSheetHeight() {
		return sheet.getHeight();
	}

	public double getSizeRatio() {
		return sheet.sizeRatio;
	}
	
	private void removeListeners()
	{
		for (int i = 0; i < sheet.getMouseListeners().length; i++) {
			sheet.removeMouseListener(sheet.getMouseListeners()[i]);
		}
		for (int i = 0; i < sheet.getMouseMotionListeners().length; i++) {
			sheet.removeMouseMotionListener(sheet.getMouseMotionListeners()[i]);
		}
		for (int i = 0; i < sheet.getKeyListeners().length; i++) {
			sheet.removeKeyListener(sheet.getKeyListeners()[i]);
		}
		// The default DragSource is shared across the application, so the old drag listener would
		// otherwise keep receiving drag events.
		DragSource.getDefaultDragSource().removeDragSourceMotionListener(this.dragListener);
		sheet.setTransferHandler(null);
	}
	
	private void addListeners()
	{
		// A single adapter handles mouse, motion and key events; the field keeps it so clearSheet
		// can reach the current instance.
		this.mouseListener = new SheetPanelMouseAdapter();
		sheet.addMouseListener(mouseListener);
		sheet.addMouseMotionListener(mouseListener);
		sheet.addKeyListener(mouseListener);
		sheet.setTransferHandler(new SheetPnlTransferHandler());
		this.dragListener = new FontDragListener();
		DragSource.getDefaultDragSource().addDragSourceMotionListener(this.dragListener);
	}

}
