/*
 * A window listing every user from the database in an editable table. Save writes the selected
 * row's password and admin flag back through DBCore.updateUser and reports the outcome in a
 * message. Delete drops the selected user and removes its row. The table is filled once, when the
 * window is built, and both buttons first finish any edit still open so that the value typed last
 * is the one used.
 */
package gui;

import core.User;
import core.Utils;

import db.DBCore;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Lists the users; the admin changes a user's password and admin flag, or
 * deletes the user.
 */
public class ManageUsers extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTable usersTable;
	private DefaultTableModel usersModel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the event thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ManageUsers frame = new ManageUsers();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public ManageUsers() {
		setTitle(Utils.getValue("[manageusers]"));
		setResizable(false);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 500, 300);
		// Centres the window: on a 1920x1080 screen the 500x300 frame goes to (710, 390).
		setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2, java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getHeight() / 2);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", "[grow][]", "[grow][]"));

		// Three columns, email, password and admin flag, with headers from Utils.getValue, and no
		// rows at first.
		usersModel = new DefaultTableModel(new Object[] { Utils.getValue("[email]"), Utils.getValue("[password]"), Utils.getValue("[isadmin]") }, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				// Declaring the third column Boolean makes the table show and edit it as a check
				// box; the other columns are text.
				return column == 2 ? Boolean.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// The email column cannot be edited, because it is the value both buttons use to
				// name the user.
				return column > 0;
			}
		};
		// Rows follow the order getAllUsers returns. Nothing reloads them, so the table shows the
		// database as it was when the window opened, plus the edits made in this window.
		for (User u : DBCore.getAllUsers())
			usersModel.addRow(new Object[] { u.email, u.password, u.isAdmin });
		usersTable = new JTable(usersModel);
		contentPane.add(new JScrollPane(usersTable), "cell 0 0 2 1,grow");

		JButton btnsave = new JButton(Utils.getValue("[save]"));
		btnsave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A negative row means nothing is selected, and the button then does nothing.
				int row = selectedRow();
				if (row < 0)
					return;
				User user = new User();
				user.email = (String) usersModel.getValueAt(row, 0);
				user.password = (String) usersModel.getValueAt(row, 1);
				// The cast matches the Boolean column class, whose check box editor puts Boolean
				// values into the model.
				user.isAdmin = (Boolean) usersModel.getValueAt(row, 2);
				// updateUser reports success as a boolean, which chooses between the information
				// message and the error message.
				if (DBCore.updateUser(user))
					JOptionPane.showMessageDialog((Component) event.getSource(), Utils.getValue("[userupdated]"), Utils.getValue("[lasefok]"), JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog((Component) event.getSource(), Utils.getValue("[usernotupdated]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
			}
		});
		contentPane.add(btnsave, "cell 0 1,alignx right");

		JButton btndelete = new JButton(Utils.getValue("[deleteuser]"));
		btndelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int row = selectedRow();
				if (row < 0)
					return;
				// The user is dropped by email first, then the table row is removed; the index is
				// still valid because the model has not changed in between.
				DBCore.dropUser((String) usersModel.getValueAt(row, 0));
				usersModel.removeRow(row);
			}
		});
		contentPane.add(btndelete, "cell 1 1");
	}

	/**
	 * The row chosen in the table, with any edit in it finished.
	 */
	private int selectedRow() {
		// Stopping the editor writes its value into the model; without this, a value still being
		// typed would be missed and the old one read.
		if (usersTable.isEditing())
			usersTable.getCellEditor().stopCellEditing();
		return usersTable.getSelectedRow();
	}
}
