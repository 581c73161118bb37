package scriba;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import core.Scriba;
import core.Utils;

/**
 * Test helpers: the program is driven through its own windows, on the event
 * thread, against the stand-in servers.
 */
final class Gui {

	static final String ADMIN = "admin@scriba.example";
	static final String ADMIN_PASSWORD = "scriba";

	static <T> T await(String what, Supplier<T> probe) {
		// 300 tries 100 ms apart gives about 30 s.
		for (int i = 0; i < 300; i++) {
			T value = onEdt(probe);
			// Null and false mean "not yet"; any other value ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			sleep(100);
		}
		return fail("timed out waiting for " + what);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T> T onEdt(Supplier<T> s) {
		// invokeAndWait throws when called on the event thread, so the supplier runs directly
		// there.
		if (SwingUtilities.isEventDispatchThread())
			return s.get();
		List<T> result = new ArrayList<>();
		try {
			// The list carries the result out of the lambda.
			SwingUtilities.invokeAndWait(() -> result.add(s.get()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result.get(0);
	}

	static void edt(Runnable r) {
		onEdt(() -> {
			r.run();
			return null;
		});
	}

	/** Every component of a type under a container, in the order they were added. */
	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// The search goes down into every container, including those already matched.
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static Window window(String what, Predicate<Window> p) {
		return await(what, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			return null;
		});
	}

	static <T extends Window> T window(Class<T> type) {
		return type.cast(window(type.getSimpleName(), type::isInstance));
	}

	/** Answers the message or option dialog that is showing. */
	static void answer(Object value) {
		Window dialog = window("a dialog", w -> !all(w, JOptionPane.class).isEmpty());
		// Setting the value of a JOptionPane closes the dialog that shows it.
		edt(() -> all(dialog, JOptionPane.class).get(0).setValue(value));
		await("the dialog closed", () -> !dialog.isShowing());
	}

	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** Clicks a button later on the event thread: it may open a modal dialog. */
	static void click(Container root, String text) {
		AbstractButton b = button(root, text);
		// invokeLater keeps a modal dialog opened by the click from blocking the test thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks a menu item of a window later on the event thread. */
	static void menu(JFrame frame, String key) {
		// The menu is searched on the event thread, and the click is made later, as in click.
		JMenuItem item = onEdt(() -> menuItem(frame.getJMenuBar(), text(key)));
		SwingUtilities.invokeLater(item::doClick);
	}

	static JMenuItem menuItem(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem found = menuItem(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static JFrame mainWindow() {
		// The main window is known only by its title.
		return (JFrame) window("the main window", w -> w instanceof JFrame && "Bianchi Stamperia".equals(((JFrame) w).getTitle()));
	}

	static File home() {
		return new File(System.getProperty("user.home"), "scriba");
	}

	static void closeAll() {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Waits for mail to an address in the stand-in's maildir; the mails as text. */
	static List<String> mailsTo(String address) {
		return await("mail to " + address, () -> {
			List<String> mails = new ArrayList<>();
			// The "new" folder may not exist yet, and then listFiles gives null.
			File[] files = new File(System.getProperty("scriba.maildir"), "new").listFiles();
			for (File f : files == null ? new File[0] : files) {
				try {
					String mail = Files.readString(f.toPath());
					if (mail.contains("To: " + address))
						mails.add(mail);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
			// Null keeps await waiting until a mail arrives.
			return mails.isEmpty() ? null : mails;
		});
	}

	/** Starts the program, and signs in when it is asked to. */
	static void start(String email, String password) throws Exception {
		Scriba.main(null);
		if (email != null)
			signIn(email, password);
	}

	static void signIn(String email, String password) {
		Window login = window(gui.Login.class);
		edt(() -> {
			all(login, javax.swing.JTextField.class).get(0).setText(email);
			all(login, javax.swing.JPasswordField.class).get(0).setText(password);
		});
		click(login, "OK");
	}

	/** The main window of a signed-in admin, started once for the tests that need it. */
	static JFrame signedInAdmin() throws Exception {
		// The program is started again only when no admin is signed in; otherwise the open windows
		// are reused.
		if (Scriba.loggedUser == null || !Scriba.adminMode) {
			closeAll();
			start(ADMIN, ADMIN_PASSWORD);
		}
		JFrame main = mainWindow();
		// Sheet sizes are meaningless until the sheet has been laid out.
		await("the sheet laid out", () -> gui.LASEFMainGUI.sheetPanel.getSheet().getWidth() > 0);
		return main;
	}

	static String text(String key) {
		return Utils.getValue(key);
	}
}
