/*
 * Borderless progress dialog that fills the local font directory from a web listing and then opens
 * LASEFMainGUI. A background thread parses the listing page with Jsoup, walks every anchor, and
 * saves each linked .png whose resolved path stays inside Scriba.fontPath, advancing the progress
 * bar. An IOException at any point closes the dialog and shows an error without opening the main
 * window.
 */
package gui;

import core.Scriba;
import core.Utils;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FontsDownload extends JDialog {
	
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
		    FontsDownload dialog = new FontsDownload();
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
	public FontsDownload() throws IOException {
		setBounds(100, 100, 550, 100);
		setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2, java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getHeight() / 2);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[grow]", "[][]"));
		setUndecorated(true);
		JLabel lblDownloadingFonts = new JLabel(Scriba.keyMap.get("[fontsdownload]"));
		contentPanel.add(lblDownloadingFonts, "cell 0 0,alignx center");
		
		final JProgressBar progressBar = new JProgressBar();
		contentPanel.add(progressBar, "cell 0 1,growx");
		
        // Work runs off the constructing thread so the dialog shows while files download.
        Thread t = new Thread (new Runnable () {
            public void run () {
            	try {
        			Document doc = Jsoup.connect("http://www.fonts-host.example/Scriba/fonts").get();
        			Elements links = doc.getElementsByTag("a");
        			int j = 0;
        	        progressBar.setMinimum(0);
        	        // The maximum counts all anchors, including non-png links that never advance
        	        // the bar, so the bar may stop short of the end.
        	        progressBar.setMaximum(links.size());

        			for (Element link : links) {
        				j++;

        	            // absUrl resolves relative hrefs against the listing page; the stream is
        	            // opened for every link, even ones skipped below.
        	            URL website = new URL(link.absUrl("href"));
        	            ReadableByteChannel rbc = Channels.newChannel(website.openStream());

        	            // i > 0 rejects hrefs with no dot or with a dot only at the start, such as
        	            // ".png".
        	            int i = link.attr("href").lastIndexOf('.');
        	            if (i > 0 && link.attr("href").substring(i+1).equalsIgnoreCase("png")) {
        	            	// Both paths are made canonical so an href like ../x.png, which
        	            	// resolves outside the font directory, fails the prefix check and is
        	            	// skipped. The trailing separator also stops a sibling directory whose
        	            	// name merely starts the same from matching.
        	            	File fontDir = Scriba.fontPath.toFile().getCanonicalFile();
        	            	File fontFile = new File(Scriba.fontPath.toFile().getAbsolutePath() + "/" + link.attr("href")).getCanonicalFile();
        	            	if (fontFile.getPath().startsWith(fontDir.getPath() + File.separator)) {
        	            		System.out.println("getting " + link.attr("href"));
        	            		FileOutputStream fos = new FileOutputStream(fontFile);
        		            	// Long.MAX_VALUE lets transferFrom copy until the stream ends; an
        		            	// existing file with the same name is overwritten.
        		            	fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        		            	fos.close();
        		            	// j is the anchor's position in the list, so the bar jumps past
        		            	// skipped links.
        		            	progressBar.setValue(j);
        	            	}
        				}
        	            // Closed for every link, whether or not it was saved.
        	            rbc.close();
        			}
        			dispose();
        			// Opened only after every link has been processed.
        			LASEFMainGUI.main(null); 			
        		} catch (IOException e) {
        			e.printStackTrace();
        			dispose();
        			JOptionPane.showMessageDialog(null, Utils.getValue("[fontsfailed]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
        		}
            }
        });
        t.start();
	}

}
