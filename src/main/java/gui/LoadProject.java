/*
 * Lets the logged-in user pick one of their server projects and load it into the sheet panel
 * handed to main. main stores the panel in a static field before building the frame on the event
 * thread. The constructor fetches the project list from the server, and if that throws, main
 * prints the error and no frame appears. The open button downloads the chosen project and then
 * imports it; the frame closes only if the import succeeds.
 */
package gui;

import core.Scriba;
import core.Utils;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.LaseFTP;
import net.miginfocom.swing.MigLayout;

public class LoadProject extends JFrame {

	private JPanel contentPane;
	/**
	 * Static so the constructor and the button listener can reach the panel passed to main; a
	 * later call to main replaces it for any frame still open.
	 */
	private static SheetPanel sp;
	private static String name;
	
	/**
	 * Launch the application.
	 */
	public static void main(SheetPanel sheetPanel) {
		sp = sheetPanel;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LoadProject frame = new LoadProject();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 * @throws Exception 
	 */
	public LoadProject() throws Exception {
		setTitle(Utils.getValue("[openproject]"));
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 126);
		setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2 - this.getWidth()/2, Toolkit.getDefaultToolkit().getScreenSize().height/2 - this.getHeight()/2);
		
		final JComboBox<String> cbProjects = new JComboBox<String>();
		
		for(String s : LaseFTP.getUserProjectList(Scriba.loggedUser))
			cbProjects.addItem(s);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", "[][grow]", "[][][]"));
		
		JLabel lblchoseproject = new JLabel(Utils.getValue("[choseproject]"));
		contentPane.add(lblchoseproject, "cell 0 0,alignx trailing");
		contentPane.add(cbProjects, "cell 1 0,growx");
		
		JButton btnopen = new JButton(Utils.getValue("[open]"));
		btnopen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				name = (String)cbProjects.getSelectedItem();
				System.out.println("name selected: " +name);
				
				// The download must finish before the import, which reads the project by the same
				// name.
				Utils.downloadProject(name);
				// On a failed import an error is shown and the frame stays open so another project
				// can be chosen.
				if (!sp.importPanel(name)) {
					JOptionPane.showMessageDialog(LoadProject.this, Utils.getValue("[projectnotloaded]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				LoadProject.this.dispose();
			}
		});
		contentPane.add(btnopen, "cell 1 2,alignx right");
	}

}
