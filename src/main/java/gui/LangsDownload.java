/*
 * Shows a small undecorated progress dialog while a background thread downloads language files
 * into Scriba.langPath, then reloads the languages and opens the login window. The thread reads an
 * HTML page with Jsoup, walks every anchor and saves only links ending in .lang whose target stays
 * inside the language directory. On an IOException the dialog closes and an error message is shown
 * instead of the login window.
 */
package gui;

import core.Scriba;
import core.Utils;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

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

public class LangsDownload extends JDialog {
	private static final long serialVersionUID = 1784660525415864174L;
	private final JPanel contentPanel = new JPanel();

	public static void main(String[] args) {
		try {
			LangsDownload dialog = new LangsDownload();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LangsDownload() throws IOException {
		setBounds(100, 100, 550, 100);
		// Centers the dialog: on a 1920 pixel wide screen, x is 960 - 275 = 685.
		setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2 - this.getWidth()/2, Toolkit.getDefaultToolkit().getScreenSize().height/2 - this.getHeight()/2);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[grow]", "[][]"));

		setUndecorated(true);

		JLabel lblDownloadingLangs = new JLabel("Downloading languages ... ");
		contentPanel.add(lblDownloadingLangs, "cell 0 0,alignx center");

		final JProgressBar progressBar = new JProgressBar();
		contentPanel.add(progressBar, "cell 0 1,growx");

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Jsoup
					Document doc = Jsoup.connect("http://downloads.example/Scriba/lang").get();
					Elements links = doc.getElementsByTag("a"); // Getting all links

					int j=0;
					progressBar.setMinimum(0);
					// The maximum counts every link, not only language files, so the bar does not
					// reach its end if the last link is not a language file.
					progressBar.setMaximum(links.size());

					// Cycling into links to get files via RBC, transferring them to the languages directory
					for (Element e:links) {
						j++;
						URL website = new URL(e.absUrl("href"));
						// The stream is opened for each link before the extension test and is
						// closed on every branch below.
						ReadableByteChannel rbc = Channels.newChannel(website.openStream());
						int x = e.attr("href").lastIndexOf('.');

						// If the file is a language file, download it
						if(x>0 && e.attr("href").substring(x+1).equalsIgnoreCase("lang")) {
							Path langDir = Scriba.langPath.toFile().getAbsoluteFile().toPath().normalize();
							Path target = Paths.get(langDir.toString(), e.attr("href")).normalize();
							// Skips hrefs that normalize outside the language directory or onto
							// the directory itself, such as ../x.lang.
							if (!target.startsWith(langDir) || target.equals(langDir)) {
								rbc.close();
								continue;
							}
							System.out.println("getting "+ e.attr("href"));
							try (FileOutputStream fos = new FileOutputStream(target.toFile())) {
								// transferFrom copies until the channel ends or Long.MAX_VALUE
								// bytes have been written.
								fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
							} finally {
								rbc.close();
							}
							progressBar.setValue(j);
						} else {
							rbc.close();
						}
					}
					// Languages are reloaded only after every file is written, and the login
					// window opens only when the whole loop succeeds.
					LangsDownload.this.dispose();
					Utils.getAllLanguages();
					Login.main(null); // Invoking login frame
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
					LangsDownload.this.dispose();
					JOptionPane.showMessageDialog(null, "Languages download failed: " + ex.getMessage(), "Scriba", JOptionPane.ERROR_MESSAGE);
				}
			}
		}).start();
	}

}
