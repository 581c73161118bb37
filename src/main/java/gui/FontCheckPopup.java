/*
 * Borderless splash dialog that decides at startup whether fonts must be fetched before the main
 * window opens. A background thread asks LaseFTP for the number of remote font files and compares
 * it with the entries in the local font directory. A shortfall opens FontsDownload; otherwise
 * LASEFMainGUI starts. Any exception closes the dialog and shows an error instead.
 */
package gui;

import core.Scriba;
import core.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.LaseFTP;
import net.miginfocom.swing.MigLayout;

public class FontCheckPopup extends JDialog {
	
	private static final long serialVersionUID = 6396267181870682101L;
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
		    FontCheckPopup dialog = new FontCheckPopup();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Create the dialog.
	 * @throws IOException 
	 */
	public FontCheckPopup() throws IOException {
		setBounds(100, 100, 300, 100);
		setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2, java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getHeight() / 2);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[grow]", "[][][]"));
		// Must be set before the dialog is first shown; the line border on the panel is its only
		// frame.
		setUndecorated(true);
		JLabel lblCheckingFonts = new JLabel(Scriba.keyMap.get("[fontscheck]"));
		contentPanel.add(lblCheckingFonts, "cell 0 1,alignx center,aligny center");

        // Network work runs off the calling thread so the dialog can paint while the count is
        // fetched.
        Thread t = new Thread (new Runnable () {
            public void run () {
            	try {
        			int fontsCount = LaseFTP.getFontsCount("/public_html/Scriba/fonts");
        			// Closed before either of the next windows opens.
        			dispose();
        			// Counts every entry in the directory, not only font files. If the directory
        			// is missing, listFiles returns null and the resulting exception reaches the
        			// catch below.
        			if (Scriba.fontPath.toFile().listFiles().length < fontsCount)
        				FontsDownload.main(null);
        			else
        				LASEFMainGUI.main(null);
        		} catch (Exception e) {
        			e.printStackTrace();
        			dispose();
        			JOptionPane.showMessageDialog(null, Utils.getValue("[fontsfailed]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
        		}
            }
        });
        t.start();
	}
	
}
