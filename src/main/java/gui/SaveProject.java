/*
 * Shows a small save window that either takes one of the logged-in user's remote projects or a new
 * typed name, then passes that name to SheetPanel.exportPanel, which writes and uploads the file.
 * main stores the panel in a static field before queuing the frame on the event thread, so the
 * button's listener uses whichever panel was passed in most recently. The window closes only when
 * the export returns a path; otherwise it shows an error and stays open.
 */
package gui;

import core.Scriba;
import core.Utils;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.LaseFTP;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Class for the save project GUI
 */
public class SaveProject extends JFrame {

	private JPanel contentPane;
	private JTextField saveasTXT;
	/**
	 * Static and shared by every instance; main sets it before the frame is built.
	 */
	private static SheetPanel pan;

	/**
	 * Launch the application.
	 */
	public static void main(final SheetPanel pane) {
		pan = pane;
		// Building the frame is deferred to the Swing event thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					SaveProject frame = new SaveProject();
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
	public SaveProject() {
		setTitle(Utils.getValue("[saveproject]"));
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 168);
		this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width / 2)
				- (this.getWidth() / 2), (Toolkit.getDefaultToolkit().getScreenSize().height / 2)
				- (this.getHeight() / 2));

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", "[][grow]", "[][][][][]"));
		{
			JLabel lblselectproject = new JLabel(Utils.getValue("[choseproject]"));
			lblselectproject.setFont(new Font("Tahoma", Font.BOLD, 11));
			contentPane.add(lblselectproject, "cell 0 0,alignx trailing");
		}
			final JComboBox projsCB = new JComboBox();
			contentPane.add(projsCB, "cell 1 0,growx");
			try {
				// Project names come from the remote server; on any failure the combo stays empty,
				// and a new name can still be typed.
				java.util.List<String> projs = LaseFTP.getUserProjectList(Scriba.loggedUser);
				for (String p : projs) {
					projsCB.addItem(p);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		{
			JLabel lblor = new JLabel(Utils.getValue("[orsaveas]"));
			lblor.setFont(new Font("Tahoma", Font.BOLD, 11));
			contentPane.add(lblor, "cell 0 2,alignx trailing");
		}
		{
			saveasTXT = new JTextField();
			contentPane.add(saveasTXT, "cell 1 2,growx,aligny baseline");
			saveasTXT.setColumns(10);
		}
		{
			JButton btnSave = new JButton(Utils.getValue("[save]"));
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					String finalName = "";
					// A name that is not blank takes precedence over the combo selection.
					if (!(saveasTXT.getText().trim()).equals("")) {
						String addext = "";
						// The extension check ignores case: "plan" becomes "plan.lsf", "plan.LSF"
						// is kept, and "plan.txt" becomes "plan.txt.lsf".
						if (!FilenameUtils.getExtension(saveasTXT.getText())
								.equalsIgnoreCase("lsf")) {
							addext = ".lsf";
						}
						finalName = saveasTXT.getText() + addext;

					} else {
						finalName = (String) projsCB.getSelectedItem();
					}
					System.out.println("exportname " + finalName);
					// Null means either the local write or the upload failed, so the frame stays
					// open and the user can try again.
					if (pan.exportPanel(finalName) == null) {
						JOptionPane.showMessageDialog(SaveProject.this, Utils.getValue("[projectnotsaved]"), Utils.getValue("[lasefok]"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					SaveProject.this.dispose();
				}
			});
			contentPane.add(btnSave, "cell 0 4 2 1,alignx center");
		}
	}

}
