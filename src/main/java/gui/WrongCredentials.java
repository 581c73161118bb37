/*
 * A small dialog, fixed in size, always on top and centred on the screen, that shows one bold
 * message saying the sign-in email or password was wrong. Its OK button closes it, and OK is also
 * the default button, so Enter closes it as well.
 */
package gui;

import core.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Tells that the email or the password given at sign-in is wrong.
 */
public class WrongCredentials extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Lets the dialog be shown on its own, outside the rest of the program.
		try {
			WrongCredentials dialog = new WrongCredentials();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public WrongCredentials() {
		setBounds(100, 100, 342, 110);
		// Centres the dialog: on a 1920x1080 screen the 342x110 dialog goes to (789, 485).
		setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2,
				Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getHeight() / 2);
		setResizable(false);
		setAlwaysOnTop(true);
		setTitle("Scriba - Login");
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A single growing column lets the message be centred across the whole width.
		contentPanel.setLayout(new MigLayout("", "[grow]", "[]"));

		JLabel lblWrongCredentials = new JLabel(Utils.getValue("[wrongcredentials]"));
		lblWrongCredentials.setFont(new Font("Tahoma", Font.BOLD, 12));
		contentPanel.add(lblWrongCredentials, "cell 0 0,alignx center");

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disposing releases the dialog's window; nothing else happens on OK.
				dispose();
			}
		});
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
	}
}
