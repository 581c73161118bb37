/*
 * Shows a fixed-size login dialog, centred on screen, that checks the typed email and password
 * with DBCore.login. On success it closes itself and opens FontCheckPopup; on failure it shows
 * WrongCredentials and stays open. A language combo stores its choice in Scriba.lang and reloads
 * the text table through Utils.loadLang, so any text read with Utils.getValue has to be set again
 * by hand after the language changes. A recovery button looks up the stored password for the typed
 * email and mails it to that address. Cancel ends the whole process.
 */
package gui;

import core.Scriba;
import core.Utils;

import db.DBCore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.SendEmail;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.mail.EmailException;

/**
 * Login GUI
 */
public class Login extends JDialog {

	/**
	 * Centre of the dialog's BorderLayout, holding a three-column MigLayout grid: labels, growing
	 * fields, then the recovery button column.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextField txtEmail;
	private JTextField txtPassword;
	private JButton btnrecpwd;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			Login dialog = new Login();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public Login() {
		// The size is fixed first so that getWidth and getHeight in the centring below are known.
		setBounds(100, 100, 342, 161);
		// The top-left corner goes to half the screen minus half the dialog, e.g. on a 1920x1080
		// screen x = 960 - 171 = 789 and y = 540 - 80 = 460.
		this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width / 2)
				- (this.getWidth() / 2), (Toolkit.getDefaultToolkit().getScreenSize().height / 2)
				- (this.getHeight() / 2));
		setResizable(false);
		setTitle("Scriba - Login");
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[][grow][]", "[][][]"));
		{
			JLabel lblEmail = new JLabel("email");
			lblEmail.setFont(new Font("Tahoma", Font.BOLD, 12));
			contentPanel.add(lblEmail, "cell 0 0,alignx trailing");
		}
		{
			txtEmail = new JTextField();
			// Spans two columns so the email field also covers the recovery button's column; the
			// password field below spans only one.
			contentPanel.add(txtEmail, "cell 1 0 2 1,growx,aligny top");
			txtEmail.setColumns(10);
		}
		{
			JLabel lblPassword = new JLabel("password");
			lblPassword.setFont(new Font("Tahoma", Font.BOLD, 12));
			contentPanel.add(lblPassword, "cell 0 1,alignx trailing");
		}
		{
			txtPassword = new JPasswordField();
			contentPanel.add(txtPassword, "cell 1 1,growx");
			txtPassword.setColumns(10);
		}
		{
			btnrecpwd = new JButton(Utils.getValue("[recoverpwd]"));
			btnrecpwd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// A null result means the email has no account, and the WrongCredentials
						// dialog is shown instead of sending mail.
						String pwd = DBCore.getUserPassword(txtEmail.getText());
						if (pwd == null) {
							WrongCredentials.main(null);
							return;
						}
						SendEmail.send(txtEmail.getText(), Utils.getValue("[pwdrecsubj]"),pwd);
						JOptionPane.showMessageDialog((Component) e.getSource(),Utils.getValue("[pwdsent]"),Utils.getValue("[lasefok]"),JOptionPane.INFORMATION_MESSAGE);
					} catch (EmailException e1) {
						// Mail failures are only printed; no dialog reports them, and the success
						// message is skipped.
						e1.printStackTrace();
					}
				}
			});
			contentPanel.add(btnrecpwd, "cell 2 1,alignx center");
		}
		{
			JLabel lblLanguage = new JLabel(Utils.getValue("[language]"));
			lblLanguage.setFont(new Font("Tahoma", Font.BOLD, 12));
			contentPanel.add(lblLanguage, "cell 0 2,alignx trailing");
			// The listener is attached before any items are added, so the default selection made
			// below also runs it.
			final JComboBox langCB = new JComboBox();
			langCB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The order matters: Scriba.lang must be set before loadLang reads it, and
					// getValue only returns the new language's text after the reload.
					Scriba.lang = (String) ((JComboBox)e.getSource()).getSelectedItem();
					Utils.loadLang();
					System.out.println(((JComboBox)e.getSource()).getSelectedItem());
					// Only the language label is read again here; other texts keep the values they
					// were given when they were set.
					lblLanguage.setText(Utils.getValue("[language]"));
					lblLanguage.repaint();
					
					Login.this.repaint();
					Login.this.validate();
					Login.this.repaint();
				}
			});
			contentPanel.add(langCB, "cell 1 2 2 1,growx");
			// create languages combo
			for (String s : Scriba.languages) {
				langCB.addItem(s);
			}
			
			// default language italian
			btnrecpwd.setText(Utils.getValue("[recoverpwd]"));
			// Index 0 is selected first, then "Italiano" if the list contains it;
			// JComboBox.setSelectedItem fires an action event, so the listener above reloads the
			// language.
			langCB.setSelectedIndex(0);
			langCB.setSelectedItem("Italiano");
			btnrecpwd.repaint();
			btnrecpwd.validate();
			Scriba.lang = (String) langCB.getSelectedItem();
			lblLanguage.setText(Utils.getValue("[language]"));
			// The button is set here because the combo listener updates only the label.
			btnrecpwd.setText(Utils.getValue("[recoverpwd]"));
			lblLanguage.validate();
			lblLanguage.repaint();
			repaint();
			validate();
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				final JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// The check runs on the event thread, and the dialog stays open whenever
						// it returns false.
						boolean login = DBCore.login(txtEmail.getText(),txtPassword.getText());
						System.out.println(login);
						if(login){
							Login.this.dispose();
							System.out.println(Scriba.fontPath.toFile().listFiles().length);
							try {
								FontCheckPopup.main(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else{
							WrongCredentials.main(null);
						}
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in either field triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Ends the JVM with status 2 instead of only closing the dialog, so
						// cancelling the login quits the application.
						System.exit(2);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
}
