/*
 * Renders the character labels placed on the current sheet panel into a PDF file with iText. The
 * static createPDF lazily makes one shared instance and hands off to create. create picks the page
 * size from the sheet format, rotates it for landscape, and derives two scale factors from the PDF
 * page width: one against the sheet's nominal dimensions for glyph size, and one against the
 * panel's pixel width for positions. Each FontLabel on the panel becomes a scaled image placed at
 * its mapped coordinates, and failures are printed rather than thrown.
 */
package export;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import gui.FontLabel;
import gui.InternalSheetPanel;
import gui.LASEFMainGUI;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFCreator {

    /**
     * Divisor applied to each glyph icon's pixel size before growthRatio; it is public and
     * non-final, so any code may change it and alter later exports.
     */
    public static double FONT_SCALE = 11.82;

    private static PDFCreator pdfCreator = null;

    private PDFCreator () {
    }

    public static void createPDF (String pdfFilePath, String sheetFormat, boolean orientationHorizontal) {

        // The instance is built on the first call only and then reused; it holds no fields, so
        // every call behaves the same.
        if (pdfCreator == null)
            pdfCreator = new PDFCreator ();

        pdfCreator.create (pdfFilePath, sheetFormat, orientationHorizontal);
    }

    private void create (String pdfFilePath, String sheetFormat, boolean orientationHorizontal) {

        FileOutputStream outputPDF = null;
        boolean documentIsEmpty = true;
        InternalSheetPanel sheetPanel = LASEFMainGUI.sheetPanel.getSheet();

        try {
            outputPDF = new FileOutputStream (pdfFilePath);

            //Instantiate a Document object

            Document document = new Document ();

            // Formats other than A1 to A4 leave the Document's default page size, while the
            // sheetsDimension lookup below still uses the raw format string.
            if (sheetFormat.equalsIgnoreCase ("A1"))
                document.setPageSize (PageSize.A1);
            else if (sheetFormat.equalsIgnoreCase ("A2"))
                document.setPageSize (PageSize.A2);
            else if (sheetFormat.equalsIgnoreCase ("A3"))
                document.setPageSize (PageSize.A3);
            else if (sheetFormat.equalsIgnoreCase ("A4"))
                document.setPageSize (PageSize.A4);

            Rectangle pageSize = new Rectangle (LASEFMainGUI.sheetPanel.sheetsDimension.get (sheetFormat).width, LASEFMainGUI.sheetPanel.sheetsDimension.get (sheetFormat).height);

            // Both rectangles are rotated together so the width ratios below compare matching
            // sides.
            if (orientationHorizontal) {
                document.setPageSize (document.getPageSize ().rotate ());
                pageSize = pageSize.rotate ();
            }

            // Example: a PDF page 595 wide over a sheet dimension 1190 wide gives 0.5, so a glyph
            // icon 2364 px wide becomes 2364 / 11.82 * 0.5 = 100 points.
            double growthRatio = (double) document.getPageSize ().getWidth () / pageSize.getWidth ();
            // Maps panel pixels to PDF points and is used only for positions, not sizes.
            double ratio = (double) document.getPageSize ().getWidth () / sheetPanel.getWidth ();

            //PdfWriter.getInstance(Document, FileOutputStream) associates the Document object

            //and its content with the FileOutputStream object representing a physical PDF document on the disk.

            PdfWriter writer = PdfWriter.getInstance (document, outputPDF);
            // Opened after PdfWriter.getInstance so the writer is attached before any content is
            // added.
            document.open ();
            for (Component c : sheetPanel.getComponents ()) {
                // Only FontLabel children are exported; any other component on the sheet is
                // ignored.
                if (c instanceof FontLabel) {
                    FontLabel tempFontLabel = (FontLabel) c;
                    int newWidth = (int) Math.round (tempFontLabel.getFontCharacter ().getImage ().getIconWidth () / FONT_SCALE * growthRatio);
                    int newHeight = (int) Math.round (tempFontLabel.getFontCharacter ().getImage ().getIconHeight () / FONT_SCALE * growthRatio);

                    // The size comes from getFontCharacter's icon, but the pixels come from
                    // getCharacterImage, rescaled smoothly to newWidth by newHeight.
                    Image image = Image.getInstance (tempFontLabel.getCharacterImage ().getImage ().getScaledInstance (newWidth, newHeight, java.awt.Image.SCALE_SMOOTH), null);

                    // PDF y grows upward from the bottom while Swing y grows downward, so y is
                    // flipped and the image height subtracted to keep the label's top edge.
                    // Example: panel height 800, label y 100, ratio 0.5 and image height 20 give
                    // (800 - 100) * 0.5 - 20 = 330.
                    image.setAbsolutePosition ((int) (tempFontLabel.getX () * ratio), (int) (((double) sheetPanel.getHeight () - tempFontLabel.getY ()) * ratio - image.getHeight ()));
                    document.add (image);
                    documentIsEmpty = false;
                }
            }

            if (documentIsEmpty) {

                /* An empty PDF cannot be closed without content, so the page is marked as
                non-empty before adding it.
                */
                writer.setPageEmpty (false);
                document.newPage (); //add a new page
            }

            document.close ();

        } catch (FileNotFoundException e) {
            e.printStackTrace ();
        } catch (DocumentException e) {
            e.printStackTrace ();
        } catch (IOException e1) {
            e1.printStackTrace ();
        } finally {
            // The stream is closed here whether or not writing succeeded; a failure before it was
            // opened leaves it null.
            if (outputPDF != null)
                try {
                    outputPDF.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
        }
    }

}
