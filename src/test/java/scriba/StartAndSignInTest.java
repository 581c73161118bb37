/*
 * Ordered JUnit tests drive the Scriba Swing application end to end, from a first start through
 * language choice, failed and successful sign-in, password recovery, font download, a later start
 * and failing downloads. The tests share state: test 1 opens the Login window that tests 2 to 4
 * reuse, test 5 signs in, and test 6 closes everything and starts again with credentials. They
 * assert static fields of Scriba such as fontPath, langPath and loggedUser, and the Order
 * annotations fix the sequence these steps need.
 */
package scriba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static scriba.Gui.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import core.Scriba;
import core.Utils;
import gui.FontsDownload;
import gui.LangsDownload;
import gui.Login;
import gui.WrongCredentials;
import net.LaseFTP;

/** Jobs 1 to 6 and 8: start, languages, sign-in, password recovery, fonts. */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartAndSignInTest {

	@Test
	@Order(1)
	void firstStartMakesTheHomeAndListsTheDownloadedLanguages() throws Exception {
		// Deleting the home directory makes this a first start, and recreating only its parent
		// leaves the home itself for the application to make.
		FileUtils.deleteDirectory(home());
		home().getParentFile().mkdirs();
		start(null, null);
		Window login = window(Login.class);
		assertEquals(new File(home(), "fonts").toPath(), Scriba.fontPath);
		assertEquals(new File(home(), "langs").toPath(), Scriba.langPath);
		assertTrue(new File(home(), "fonts").isDirectory());
		assertEquals(List.of("English.lang", "Italiano.lang"), Arrays.stream(new File(home(), "langs").list()).sorted().toList());
		JComboBox<?> languages = all(login, JComboBox.class).get(0);
		assertEquals(2, languages.getItemCount());
		assertEquals("Italiano", languages.getSelectedItem());
		Path fonts = Scriba.fontPath, langs = Scriba.langPath;
		new Utils().downloadLangs();
		assertEquals(fonts, Scriba.fontPath);
		assertNotEquals(langs, Scriba.langPath);
		Scriba.langPath = langs;
	}

	@Test
	@Order(2)
	void choosingALanguageChangesTheTexts() {
		Window login = window(Login.class);
		JComboBox<?> languages = all(login, JComboBox.class).get(0);
		// Selection changes and label reads go through edt and onEdt, so the combo box and its
		// labels are touched only through those helpers.
		edt(() -> languages.setSelectedItem("English"));
		// The third label holds the language caption, which reads "Language" in English and
		// "Lingua" in Italiano.
		assertEquals("Language", onEdt(() -> all(login, JLabel.class).get(2).getText()));
		assertEquals("Save", text("[save]"));
		edt(() -> languages.setSelectedItem("Italiano"));
		assertEquals("Lingua", onEdt(() -> all(login, JLabel.class).get(2).getText()));
	}

	@Test
	@Order(3)
	void aWrongPasswordIsToldAndLoginStays() {
		signIn(ADMIN, "wrong");
		WrongCredentials wrong = window(WrongCredentials.class);
		assertEquals("Email o password errati", onEdt(() -> all(wrong, JLabel.class).get(0).getText()));
		click(wrong, "OK");
		await("the dialog closed", () -> !wrong.isShowing());
		assertTrue(window(Login.class).isShowing());
		// A failed sign-in leaves loggedUser null.
		assertEquals(null, Scriba.loggedUser);
	}

	@Test
	@Order(4)
	void aForgottenPasswordIsMailed() throws Exception {
		Window login = window(Login.class);
		// An unknown address is tried first and must raise the WrongCredentials dialog before the
		// admin address is tried.
		edt(() -> all(login, javax.swing.JTextField.class).get(0).setText("nobody@scriba.example"));
		click(login, text("[recoverpwd]"));
		WrongCredentials unknown = window(WrongCredentials.class);
		click(unknown, "OK");
		await("the dialog closed", () -> !unknown.isShowing());
		edt(() -> all(login, javax.swing.JTextField.class).get(0).setText(ADMIN));
		click(login, text("[recoverpwd]"));
		answer(JOptionPane.OK_OPTION);
		List<String> mails = mailsTo(ADMIN);
		// The first mail to the admin must carry the localized subject and end with the admin
		// password.
		assertTrue(mails.get(0).contains("Subject: " + text("[pwdrecsubj]")));
		assertTrue(mails.get(0).strip().endsWith(ADMIN_PASSWORD));
	}

	@Test
	@Order(5)
	void theAdminSignsInAndTheFontsAreDownloaded() throws Exception {
		signIn(ADMIN, ADMIN_PASSWORD);
		JFrame main = mainWindow();
		assertEquals(ADMIN, Scriba.loggedUser);
		// The local font folder must hold as many files as the remote folder counts, and the
		// collection must hold 104 fonts.
		assertEquals(LaseFTP.getFontsCount("/public_html/Scriba/fonts"), new File(home(), "fonts").list().length);
		assertEquals(104, Scriba.fontCollection.size());
		assertTrue(onEdt(() -> all(main.getJMenuBar(), JMenu.class).get(1).isVisible()));
	}

	@Test
	@Order(6)
	void aLaterStartUsesTheHomeAndTheFontsItHas() throws Exception {
		File font = new File(home(), "fonts/serif_A_24.png");
		assertTrue(font.setLastModified(1000));
		closeAll();
		start(ADMIN, ADMIN_PASSWORD);
		mainWindow();
		assertEquals(new File(home(), "fonts").toPath(), Scriba.fontPath);
		assertEquals(1000, font.lastModified());
	}

	@Test
	@Order(7)
	void failedDownloadsAreToldAndTheirDialogsClose() {
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 is set so that both downloads fail, and the finally block restores the
		// saved port for the other tests.
		System.setProperty("http.proxyPort", "1");
		try {
			LangsDownload.main(null);
			answer(JOptionPane.OK_OPTION);
			FontsDownload.main(null);
			answer(JOptionPane.OK_OPTION);
			// After each failure is answered, no download window may still be showing.
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && (w instanceof LangsDownload || w instanceof FontsDownload)));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
