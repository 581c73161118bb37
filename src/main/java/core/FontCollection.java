package core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Loads every character image under Scriba.fontPath once at construction, and answers lookups from
 * that list.
 */
public class FontCollection {

	public static final String FILE_NAME_FIELD_SEPARATOR = "_";
	private ArrayList<FontCharacter> collection = null;
	private ArrayList<String> availableFonts = new ArrayList<String>();
	private ArrayList<String> availableSizes = new ArrayList<String>();

	/**
	 * Constructor Calls loadCollectionFromCache()
	 */
	public FontCollection() throws IOException {
		loadCollectionFromCache();
	}

	/**
	 * Scans the defined fontPath, and saves Font Characters into the
	 * collection. It also fills 2 categories: availableFonts,
	 * availableSizes.
	 */
	private void loadCollectionFromCache() throws IOException {
		// Scriba.fontPath must already be set before this class is constructed.
		File dir = Scriba.fontPath.toFile();
		File[] files;
		FontCharacter tempFont;

		collection = new ArrayList<FontCharacter>();

		files = dir.listFiles();
		for (File fontFile : files) {
			String tempFileName = fontFile.getName();

			// file names are constructed like:
			// <font>_<char>_<size>.<extension>
			// when the char field starts with the separator itself, a
			// single character is taken and two characters are skipped.
			if (tempFileName.split(FILE_NAME_FIELD_SEPARATOR).length >= 3) {
				tempFont = new FontCharacter();
				tempFont.setFont(tempFileName.substring(0, tempFileName.indexOf(FILE_NAME_FIELD_SEPARATOR)));

				// The list holds the name with its first letter upper-cased ("arial" becomes
				// "Arial"). Entries keep the raw name, which still matches because lookups ignore
				// case.
				if (!availableFonts.contains(
						tempFont.getFont().substring(0, 1).toUpperCase() + tempFont.getFont().substring(1)))
					availableFonts.add(
							tempFont.getFont().substring(0, 1).toUpperCase() + tempFont.getFont().substring(1));

				tempFileName = tempFileName.substring(tempFileName.indexOf(FILE_NAME_FIELD_SEPARATOR) + 1);

				if (tempFileName.substring(0, tempFileName.indexOf(FILE_NAME_FIELD_SEPARATOR)).length() == 0) {
					tempFont.setCharacter(tempFileName.substring(0, 1));

					// Example: "arial___12.png" leaves "__12.png" here, so the character is "_"
					// and "12.png" remains.
					tempFileName = tempFileName.substring(1)
							.substring(tempFileName.indexOf(FILE_NAME_FIELD_SEPARATOR) + 1);
				} else {
					tempFont.setCharacter(
							tempFileName.substring(0, tempFileName.indexOf(FILE_NAME_FIELD_SEPARATOR)));
					tempFileName = tempFileName.substring(tempFileName.indexOf(FILE_NAME_FIELD_SEPARATOR) + 1);
				}

				// The size is the text up to the first dot, so "12.png" gives "12".
				tempFont.setSize(tempFileName.substring(0, tempFileName.indexOf(".")));

				if (!availableSizes.contains(tempFont.getSize()))
					availableSizes.add(tempFont.getSize());

				tempFont.setImage(new ImageIcon(ImageIO.read(fontFile)));

				collection.add(tempFont);
			}
		}

		Collections.sort(availableFonts);
		// Sizes are strings, so they sort by character order: "10" comes before "9".
		Collections.sort(availableSizes);
	}

	/**
	 * Returns an array list containing just the characters of the choosen
	 * font, in every size.
	 * @param font the font name which you're requiring.
	 * @return the list of all its characters
	 */
	public ArrayList<FontCharacter> getFontCharacters(final String font) {
		ArrayList<FontCharacter> tempArray = new ArrayList<FontCharacter>();

		for (int i = 0; i < collection.size(); i++) {
			if (collection.get(i).getFont().equalsIgnoreCase(font))
				tempArray.add(collection.get(i));
		}

		return tempArray;
	}

	/**
	 * Returns an array list containing just the characters of the choosen
	 * font, and the requestes size.
	 * @param font the font name which you're requiring.
	 * @param size the size of the font (eventually specified with "px")
	 * @return the list of all its characters, with that given size
	 */
	public ArrayList<FontCharacter> getFontCharacters(final String font, final String size) {
		ArrayList<FontCharacter> tempArray = new ArrayList<FontCharacter>();

		for (int i = 0; i < collection.size(); i++) {
			if (collection.get(i).getFont().equalsIgnoreCase(font)
					&& collection.get(i).getSize().equalsIgnoreCase(size))
				tempArray.add(collection.get(i));
		}

		return tempArray;
	}

	/**
	 * Gets the image of a choosen character, with a given font and size
	 * @param font the font name which you're requiring.
	 * @param character the character which you're requiring.
	 * @param size the size of the font (eventually specified with "px")
	 * @return FontCharacter object (left empty if none matches)
	 */
	public FontCharacter getFontImage(final String font, final String character, final String size) {
		FontCharacter tempValue;
		FontCharacter returnValue = new FontCharacter();

		for (int i = 0; i < collection.size(); i++) {
			tempValue = collection.get(i);

			if (tempValue.getFont().equalsIgnoreCase(font) && tempValue.getCharacter().equalsIgnoreCase(character)
					&& tempValue.getSize().equalsIgnoreCase(size)) {
				returnValue.setFont(tempValue.getFont());
				returnValue.setCharacter(tempValue.getCharacter());
				returnValue.setSize(tempValue.getSize());
				returnValue.setImage(tempValue.getImage());
			}
		}

		return returnValue;
	}

	/**
	 * Returns a sorted array list containing the list of available fonts
	 * @return sorted arrayList of available fonts
	 */
	public ArrayList<String> getAvailableFonts() {
		// A copy is returned so callers cannot change the cached list.
		return new ArrayList<String>(availableFonts);
	}

	/**
	 * Returns a sorted array list containing the list of available sizes
	 * @return sorted arrayList of available sizes
	 */
	public ArrayList<String> getAvailableSizes() {
		return new ArrayList<String>(availableSizes);
	}
	
	/**
	 * Returns an array list containing the list of available font sizes
         * for a given font
	 * @return arrayList of available font sizes
	 */
	public ArrayList<String> getFontSizes(String fontName) {
		ArrayList<String> fontSizes = new ArrayList<>();
		for(int i=0; i< collection.size(); i++)
			if(collection.get(i).getFont().equalsIgnoreCase(fontName))
				if(!fontSizes.contains(collection.get(i).getSize()))
					fontSizes.add(collection.get(i).getSize());
		return fontSizes;
	}

	/**
	 * Returns the size of the collection (how many characters are loaded in
	 * cache)
	 * @return the size of this collection
	 */
	public int size() {
		return collection.size();
	}
}
