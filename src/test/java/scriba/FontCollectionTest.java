/*
 * Builds a font directory holding two PNG images and one text file, points the program at it, and
 * checks what a new FontCollection reads from the file names. The font path is a shared static, so
 * it is restored even when an assertion fails.
 */
package scriba;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import core.FontCollection;
import core.Scriba;

/** The font file names that the font list rests on: <font>_<char>_<size>.png. */
@Order(5)
class FontCollectionTest {

	@Test
	void namesGiveFontCharacterAndSizeEvenForTheSeparatorCharacter() throws Exception {
		Path fontPath = Scriba.fontPath;
		Path dir = Files.createTempDirectory(Path.of("target"), "fonts");
		// This name splits into font "serif", character "_" and size "24", where the character is
		// the separator itself.
		ImageIO.write(new BufferedImage(4, 6, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("serif___24.png").toFile());
		ImageIO.write(new BufferedImage(3, 6, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("mono_Q_12.png").toFile());
		// A file that is not a PNG must not count as a character.
		Files.writeString(dir.resolve("notes.txt"), "not a font");
		Scriba.fontPath = dir;
		try {
			FontCollection fonts = new FontCollection();
			assertEquals(2, fonts.size());
			// Font names come back capitalised and sorted.
			assertEquals(List.of("Mono", "Serif"), fonts.getAvailableFonts());
			assertEquals(List.of("12", "24"), fonts.getAvailableSizes());
			// Width 4 shows that the image of "_" is the one read from serif___24.png.
			assertEquals(4, fonts.getFontImage("serif", "_", "24").getImage().getIconWidth());
			assertEquals("Q", fonts.getFontCharacters("mono", "12").get(0).getCharacter());
		} finally {
			Scriba.fontPath = fontPath;
		}
	}
}
