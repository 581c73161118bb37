/*
 * Drives the main window of a signed-in admin through the character panel, the sheet, the format
 * and orientation choices, the PDF export, and saving, clearing and loading a project on the
 * server. The tests run in order and build on one another: the character left on the sheet by the
 * second test is measured, exported, saved and loaded back by the later ones, and millimetresX
 * carries its horizontal place between them. combos holds the window's combo boxes in order: font,
 * size, format, orientation.
 */
package scriba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static scriba.Gui.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import core.Scriba;
import export.PDFCreator;
import gui.FontLabel;
import gui.InternalSheetPanel;
import gui.LASEFMainGUI;
import gui.LoadProject;
import gui.SaveProject;
import net.LaseFTP;

/** Jobs 9 to 15: fonts, the sheet, new project, PDF, save and load. */
@Order(3)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SheetTest {

	static JFrame main;
	// where the first character stands, in millimetres from the left of the sheet
	static double millimetresX;
	static List<JComboBox<?>> combos;

	@BeforeAll
	static void signIn() throws Exception {
		main = signedInAdmin();
		combos = new ArrayList<>();
		for (JComboBox<?> c : all(main.getContentPane(), JComboBox.class))
			combos.add(c);
	}

	static InternalSheetPanel sheet() {
		return LASEFMainGUI.sheetPanel.getSheet();
	}

	static List<FontLabel> labels(java.awt.Container panel) {
		return onEdt(() -> all(panel, FontLabel.class));
	}

	/** Printed width in sheet pixels: image pixels / FONT_SCALE mm, at the sheet's pixels per mm. */
	static double printedWidth(FontLabel l, double sheetMillimetres) {
		// Dividing the image width by FONT_SCALE gives millimetres, and multiplying by the sheet's
		// width over its width in millimetres turns that into sheet pixels.
		return l.getFontCharacter().getImage().getIconWidth() / PDFCreator.FONT_SCALE * sheet().getWidth() / sheetMillimetres;
	}

	static double millimetresX(FontLabel l, double sheetMillimetres) {
		// Turns the label's x in pixels into millimetres by dividing by the sheet's pixels per
		// millimetre.
		return l.getX() / (sheet().getWidth() / sheetMillimetres);
	}

	static Point onScreen(Component c, int x, int y) {
		return onEdt(() -> {
			Point p = c.getLocationOnScreen();
			p.translate(x, y);
			return p;
		});
	}

	/**
	 * Moves the real mouse through Robot in 20 steps 30 ms apart, so the gesture is seen as a drag
	 * and the motion events reach the listeners; the final pauses let the drop and the repaint
	 * finish.
	 */
	static void drag(Robot robot, Point from, Point to) {
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			robot.delay(30);
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		}
		robot.delay(200);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(300);
	}

	@Test
	@Order(1)
	void choosingFontAndSizeShowsItsCharacters() {
		edt(() -> combos.get(0).setSelectedItem("Serif"));
		String size = onEdt(() -> (String) combos.get(1).getSelectedItem());
		List<FontLabel> shown = labels(LASEFMainGUI.fontPanel);
		// Serif shows 26 characters, each with font "serif" and the size selected.
		assertEquals(26, shown.size());
		assertTrue(shown.stream().allMatch(l -> l.getFontCharacter().getFont().equals("serif") && l.getFontCharacter().getSize().equals(size)));
		// One minus the index swaps between the first two sizes, after which no character shown
		// has the old size.
		edt(() -> combos.get(1).setSelectedIndex(1 - combos.get(1).getSelectedIndex()));
		assertTrue(labels(LASEFMainGUI.fontPanel).stream().noneMatch(l -> l.getFontCharacter().getSize().equals(size)));
	}

	@Test
	@Order(2)
	void charactersAreDroppedMovedSelectedAndDeleted() throws Exception {
		// Orientation 0 is landscape, as the ratio check in the next test shows; the widths below
		// are measured against a sheet 297 mm wide.
		edt(() -> combos.get(3).setSelectedIndex(0));
		Robot robot = new Robot();
		for (String character : new String[] { "A", "B" }) {
			FontLabel source = labels(LASEFMainGUI.fontPanel).stream().filter(l -> l.getFontCharacter().getCharacter().equals(character)).findFirst().get();
			int x = character.equals("A") ? 100 : 300;
			drag(robot, onScreen(source, 5, 5), onScreen(sheet(), x, 80));
			FontLabel dropped = await("the drop of " + character, () -> all(sheet(), FontLabel.class).stream()
					.filter(l -> l.getFontCharacter().getCharacter().equals(character)).findFirst().orElse(null));
			// The label's top-left corner lands exactly on the drop point.
			assertEquals(new Point(x, 80), dropped.getLocation());
			assertEquals(printedWidth(dropped, 297), dropped.getWidth(), 1);
		}
		// Each drop is added at index 0, so B, dropped later, comes first and A second.
		FontLabel a = labels(sheet()).get(1), b = labels(sheet()).get(0);
		// Dragging A by (50, 30) moves it from (100, 80) to (150, 110); the press selects A alone.
		drag(robot, onScreen(a, 5, 5), onScreen(a, 55, 35));
		assertEquals(new Point(150, 110), a.getLocation());
		assertTrue(a.isSelected());
		// A press without movement on B, which is unselected, and without Ctrl selects B and
		// clears A.
		drag(robot, onScreen(b, 5, 5), onScreen(b, 5, 5));
		assertTrue(b.isSelected() && !a.isSelected());
		// Delete removes only the selected B; the sheet has focus from the press.
		robot.keyPress(KeyEvent.VK_DELETE);
		robot.keyRelease(KeyEvent.VK_DELETE);
		await("the deletion", () -> labels(sheet()).size() == 1);
		assertEquals(a, labels(sheet()).get(0));
		// A's place in millimetres is kept for the later tests.
		millimetresX = millimetresX(a, 297);
	}

	@Test
	@Order(3)
	void formatOrientationAndGridShapeTheSheet() {
		// Width and height in millimetres of the formats at indexes 0 to 3, shorter side first.
		int[][] millimetres = { { 594, 841 }, { 420, 594 }, { 297, 420 }, { 210, 297 } };
		for (int f = 0; f < 4; f++) {
			for (int o = 0; o < 2; o++) {
				int format = f, orientation = o;
				edt(() -> {
					combos.get(2).setSelectedIndex(format);
					combos.get(3).setSelectedIndex(orientation);
				});
				// Orientation 0 expects long side over short, orientation 1 the reverse; e.g.
				// 210x297 in landscape gives 297/210, about 1.41.
				double expected = orientation == 0 ? (double) millimetres[f][1] / millimetres[f][0] : (double) millimetres[f][0] / millimetres[f][1];
				assertEquals(expected, (double) sheet().getWidth() / sheet().getHeight(), 0.01);
			}
		}
		// A3 in landscape is 420 mm wide; the character must keep its printed width and its place
		// in millimetres through the rescale.
		edt(() -> {
			combos.get(2).setSelectedItem("A3");
			combos.get(3).setSelectedIndex(0);
		});
		FontLabel a = labels(sheet()).get(0);
		assertEquals(printedWidth(a, 420), a.getWidth(), 1);
		assertEquals(millimetresX, millimetresX(a, 420), 1);

		// The sheet's bottom-right pixel must count as inside the sheet.
		assertTrue(LASEFMainGUI.sheetPanel.isContainedInTheSheet(new Point(sheet().getX() + sheet().getWidth() - 1, sheet().getY() + sheet().getHeight() - 1)));

		JCheckBox grid = all(main.getContentPane(), JCheckBox.class).get(0);
		// The first click on the grid check box must add light grey lines, and the second must
		// remove them.
		edt(grid::doClick);
		assertTrue(gridPixels() > 0);
		edt(grid::doClick);
		assertEquals(0, gridPixels());
	}

	static int gridPixels() {
		return onEdt(() -> {
			// Paints the sheet into an image and counts the light grey pixels along the second row
			// from the bottom, which the vertical grid lines cross.
			BufferedImage image = new BufferedImage(sheet().getWidth(), sheet().getHeight(), BufferedImage.TYPE_INT_RGB);
			sheet().paint(image.getGraphics());
			int count = 0;
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, image.getHeight() - 2) == Color.LIGHT_GRAY.getRGB())
					count++;
			return count;
		});
	}

	@Test
	@Order(4)
	void theSheetIsExportedToPdf() throws Exception {
		File pdf = new File("target/sheet.pdf");
		pdf.delete();
		// Orientation 1 is portrait, so the A3 page is 297 by 420 mm, which at 72/25.4 points per
		// millimetre is about 842 by 1191 points.
		edt(() -> combos.get(3).setSelectedIndex(1));
		menu(main, "[exportpdf]");
		JFileChooser chooser = all(window("the file chooser", w -> !all(w, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
		edt(() -> {
			chooser.setSelectedFile(new File("target/sheet").getAbsoluteFile());
			chooser.approveSelection();
		});
		await("the PDF", pdf::isFile);
		// The file can appear before it is fully written, so the test pauses briefly before
		// reading it.
		Gui.sleep(500);
		PdfReader reader = new PdfReader(pdf.getPath());
		Rectangle page = reader.getPageSizeWithRotation(1);
		assertEquals(842, page.getWidth(), 1);
		assertEquals(1191, page.getHeight(), 1);
		List<Matrix> images = new ArrayList<>();
		new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
			public void renderImage(ImageRenderInfo info) {
				images.add(info.getImageCTM());
			}
			public void beginTextBlock() {}
			public void endTextBlock() {}
			public void renderText(TextRenderInfo info) {}
		});
		FontLabel a = labels(sheet()).get(0);
		assertEquals(1, images.size());
		// The image's x translation over the page width must equal the label's x over the sheet
		// width.
		assertEquals((double) a.getX() / sheet().getWidth(), images.get(0).get(Matrix.I31) / page.getWidth(), 0.01);
		// I11 is the image's width in points: image pixels / FONT_SCALE millimetres, times 72/25.4
		// points per millimetre.
		assertEquals(a.getFontCharacter().getImage().getIconWidth() / PDFCreator.FONT_SCALE * 72 / 25.4, images.get(0).get(Matrix.I11), 1);
	}

	@Test
	@Order(5)
	void theProjectIsSavedOnTheServer() throws Exception {
		menu(main, "[savetoserver]");
		SaveProject save = window(SaveProject.class);
		// A name with a directory part brings up a dialog, which is answered with OK before the
		// name is changed.
		edt(() -> all(save, JTextField.class).get(0).setText("nodir/progetto"));
		click(save, text("[save]"));
		answer(JOptionPane.OK_OPTION);
		edt(() -> all(save, JTextField.class).get(0).setText("progetto"));
		click(save, text("[save]"));
		// Polls the user's project list on the server until it holds the saved name with .lsf
		// added.
		await("the upload", () -> {
			try {
				return LaseFTP.getUserProjectList(Scriba.loggedUser).contains("progetto.lsf");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(6)
	void aNewProjectEmptiesTheSheetAfterYes() {
		menu(main, "[newproject]");
		// No keeps the sheet's single character; Yes then removes it.
		answer(text("[no_option]"));
		assertEquals(1, labels(sheet()).size());
		menu(main, "[newproject]");
		answer(text("[yes_option]"));
		assertEquals(0, labels(sheet()).size());
	}

	@Test
	@Order(7)
	void theProjectIsLoadedFromTheServer() throws Exception {
		// The sheet is set to A4 landscape first, so the load has to bring back the saved A3
		// portrait.
		edt(() -> {
			combos.get(2).setSelectedItem("A4");
			combos.get(3).setSelectedIndex(0);
		});
		menu(main, "[loadfromserver]");
		LoadProject load = window(LoadProject.class);
		edt(() -> all(load, JComboBox.class).get(0).setSelectedItem("progetto.lsf"));
		click(load, text("[open]"));
		await("the loaded sheet", () -> all(sheet(), FontLabel.class).size() == 1);
		assertEquals("A3", LASEFMainGUI.getSheetFormat());
		assertFalse(LASEFMainGUI.isSheetOrientationHorizontal());
		FontLabel a = labels(sheet()).get(0);
		// Portrait A3 is 297 mm wide; the place and printed width must survive saving and loading.
		assertEquals(millimetresX, millimetresX(a, 297), 1);
		assertEquals(printedWidth(a, 297), a.getWidth(), 1);
		// Selection is not saved, so the loaded label starts unselected, and a press on it must
		// still select it.
		assertFalse(a.isSelected());
		drag(new Robot(), onScreen(a, 5, 5), onScreen(a, 5, 5));
		assertTrue(a.isSelected());
	}
}
