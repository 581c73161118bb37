/*
 * Signs in as admin once, creates a user through the add-user window and checks the mailed
 * password, the user's sign-in and the user's directory on the server; it then edits and deletes
 * that user in the manage-users window. The two tests run in order and share the user, and the
 * second needs the first to have created it. Signing in as the test user changes the program's
 * signed-in state, so once all tests have run the admin signs in again for the test classes that
 * follow.
 */
package scriba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static scriba.Gui.*;

import java.net.URL;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import core.Scriba;
import core.Utils;
import db.DBCore;
import gui.CreateUser;
import gui.ManageUsers;

/** Jobs 16 and 17: an admin adds a user, then changes and deletes it. */
@Order(4)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminTest {

	static final String USER = "mario@scriba.example";
	static JFrame main;

	@BeforeAll
	static void signIn() throws Exception {
		main = signedInAdmin();
	}

	@AfterAll
	static void signInAgainAsAdmin() {
		DBCore.login(ADMIN, ADMIN_PASSWORD);
	}

	@Test
	@Order(1)
	void anAddedUserCanSignInAndIsMailedThePassword() throws Exception {
		// With the FTP port set to 1, creating the user must report failure; the old port is
		// restored before the assertion so that later steps reach the server.
		String ftpPort = System.getProperty("scriba.ftp.port");
		System.setProperty("scriba.ftp.port", "1");
		boolean created = DBCore.createUser(USER, "pw0", false);
		System.setProperty("scriba.ftp.port", ftpPort);
		assertFalse(created);
		// An address that already exists is refused, and the refused attempt leaves the admin's
		// password unchanged.
		assertFalse(DBCore.createUser(ADMIN, "other", false));
		assertFalse(DBCore.login(ADMIN, "other"));
		menu(main, "[adduser]");
		CreateUser create = window(CreateUser.class);
		edt(() -> {
			all(create, JTextField.class).get(0).setText(USER);
			all(create, JTextField.class).get(1).setText("pw1");
		});
		click(create, text("[createandsendemail]"));
		// The confirmation dialog has to be answered before the mail is checked.
		answer(JOptionPane.OK_OPTION);
		List<String> mails = mailsTo(USER);
		assertTrue(mails.get(0).strip().endsWith("Scriba Password: pw1"));
		assertTrue(DBCore.login(USER, "pw1"));
		assertFalse(Scriba.adminMode);
		// Opening the user's directory over HTTP throws unless the directory was created on the
		// server, under the MD5 of the encrypted address.
		new URL("http://www.downloads.example/Scriba/" + Utils.getMD5(Utils.encrypt(USER)) + "/").openStream().close();
	}

	@Test
	@Order(2)
	void anAdminChangesAUsersPasswordAndFlagThenDeletesTheUser() throws Exception {
		menu(main, "[manageusers]");
		ManageUsers manage = window(ManageUsers.class);
		JTable table = all(manage, JTable.class).get(0);
		// The row is looked up on the event thread; -1 would mean the user is missing from the
		// table.
		int row = onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (USER.equals(table.getValueAt(r, 0)))
					return r;
			return -1;
		});
		assertEquals("pw1", table.getValueAt(row, 1));
		edt(() -> {
			table.setValueAt("pw2", row, 1);
			table.setValueAt(true, row, 2);
			// The row must be selected, because Save acts only on the selected row.
			table.setRowSelectionInterval(row, row);
		});
		click(manage, text("[save]"));
		answer(JOptionPane.OK_OPTION);
		assertFalse(DBCore.login(USER, "pw1"));
		assertTrue(DBCore.login(USER, "pw2"));
		// The saved flag has made the user an admin, which shows in the fresh sign-in.
		assertTrue(Scriba.adminMode);

		int rows = table.getRowCount();
		click(manage, text("[deleteuser]"));
		// The click runs later on the event thread, so the row count is polled rather than read at
		// once.
		await("the row removed", () -> table.getRowCount() == rows - 1);
		assertFalse(DBCore.login(USER, "pw2"));
		// A second drop, after the one done by the window, leaves no such user in the list.
		DBCore.dropUser(USER);
		assertTrue(DBCore.getAllUsers().stream().noneMatch(u -> u.email.equals(USER)));
	}
}
