/*
 * Small always-on-top form that registers a user account and mails the user their password. The
 * button handler first calls DBCore.createUser with the email, password and admin flag. Only when
 * that returns true does it send the email, report success or the mail failure, and then close the
 * form. A false result shows an error and keeps the form open so the input can be corrected.
 */
package gui;

import core.Utils;

import db.DBCore;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.SendEmail;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.mail.EmailException;

public class CreateUser extends JFrame {
	
	private JPanel contentPane;
	private JTextField emailTXT;
	private JTextField passwordTXT;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					CreateUser frame = new CreateUser();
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
	public CreateUser() {
		setResizable(false);
		setAlwaysOnTop(true);
		// Closing only disposes this frame, leaving the rest of the application running.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Bounds are set first so getWidth and getHeight are valid for the next line, which
		// centers the 350 by 162 frame on screen.
		setBounds(100, 100, 350, 162);
		setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2, java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getHeight() / 2);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// Two columns: labels at their preferred width and fields that stretch. There are four
		// rows, the last holding the button across both columns.
		contentPane.setLayout(new MigLayout("", "[][grow]", "[][][][]"));
		
		JLabel lblEmail = new JLabel(Utils.getValue("[email]"));
		lblEmail.setFont(new Font("Tahoma", Font.BOLD, 11));
		contentPane.add(lblEmail, "cell 0 0,alignx trailing");
		
		emailTXT = new JTextField();
		contentPane.add(emailTXT, "cell 1 0,growx");
		emailTXT.setColumns(10);
		
		JLabel lblpassword = new JLabel(Utils.getValue("[password]"));
		lblpassword.setFont(new Font("Tahoma", Font.BOLD, 11));
		contentPane.add(lblpassword, "cell 0 1,alignx trailing");
		
		passwordTXT = new JTextField();
		contentPane.add(passwordTXT, "cell 1 1,growx");
		passwordTXT.setColumns(10);
		
		// Declared final so the anonymous listener below can read its state.
		final JCheckBox chckbxisadmin = new JCheckBox(Utils.getValue("[isadmin]"));
		contentPane.add(chckbxisadmin, "cell 0 2");
		
		JButton btncreateandsendemail = new JButton(Utils.getValue("[createandsendemail]"));
		btncreateandsendemail.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if (!DBCore.createUser(emailTXT.getText(), passwordTXT.getText(), chckbxisadmin.isSelected())) {
					// The button is the dialog's parent, so the message appears over this form.
					JOptionPane.showMessageDialog((Component) event.getSource(), Utils.getValue("[usernotcreated]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				try {
					// Sent only after the account exists; a mail failure does not undo the account
					// creation.
					SendEmail.send(emailTXT.getText(), Utils.getValue("[createdusersubj]"),"Scriba Password: " + passwordTXT.getText());
					JOptionPane.showMessageDialog((Component) event.getSource(), Utils.getValue("[usercreated]"), Utils.getValue("[lasefok]"), JOptionPane.INFORMATION_MESSAGE);
				} catch (EmailException e) {
					e.printStackTrace();				
					JOptionPane.showMessageDialog((Component) event.getSource(), Utils.getValue("[emailnotsent]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
				}
				
				
				// Reached after either mail outcome, so the form closes even when the email
				// failed.
				dispose();
			}
			
		});
		contentPane.add(btncreateandsendemail, "cell 0 3 2 1,alignx center");

	}
	
}
