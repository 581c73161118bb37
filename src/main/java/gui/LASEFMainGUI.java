/*
 * Builds and runs the main editor window: a menu for new project, PDF export, server save and
 * load, and admin tools; combo boxes for font, size, sheet format and orientation; a grid check
 * box; and the sheet and font preview panels. Each control's listener stores its choice in a field
 * and then redraws the panel it affects, so the fields track what the panels were last drawn with.
 * Sheet format and orientation live in static fields beside their static combo boxes, so other
 * classes can read or set them through the static accessors once initialize has run. The panels
 * are created after the controls, and the final A4 selection fires the format listener once they
 * exist.
 */
package gui;

import com.jgoodies.forms.factories.DefaultComponentFactory;

import core.FontCollection;
import core.Scriba;
import core.Utils;

import export.PDFCreator;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class LASEFMainGUI {
	/**
	 * Shared with the menu actions and other windows; it is assigned in initialize, so it is null
	 * until a window has been built.
	 */
	public static SheetPanel sheetPanel;
	public static FontPanel fontPanel;

	private ImageIcon lasef_logo;
	private JFrame frmLasef;
	private String selectedFont;
	private String selectedSize;
	/**
	 * Static together with the combo boxes so the static accessors work without an instance; holds
	 * a format name from the format combo box, such as A4.
	 */
	private static String selectedSheetSize;
	/**
	 * True means horizontal, matching index 0 of the orientation combo box.
	 */
	private static boolean selectedOrientation;
	private boolean selectedShowGrid;
	private static JComboBox<String> cbFormat;
	private static JComboBox<String> cbOrientation;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the event dispatch thread, as Swing requires; a failure during
		// construction is only printed and no window appears.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LASEFMainGUI window = new LASEFMainGUI();
					window.frmLasef.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public LASEFMainGUI() {
		initialize();

	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmLasef = new JFrame();
		frmLasef.setResizable(false);
		frmLasef.setTitle("Bianchi Stamperia");
		frmLasef.setBounds(100, 100, 1100, 716);
		frmLasef.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmLasef.setLocationRelativeTo(null);
		JMenuBar menuBar = new JMenuBar();
		frmLasef.setJMenuBar(menuBar);

		// If the font collection cannot be created, the error is only printed and setup continues;
		// the font and size combo boxes below read Scriba.fontCollection.
		try {
			Scriba.fontCollection = new FontCollection();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		JMenu mnFile = new JMenu(Utils.getValue("[file]"));
		menuBar.add(mnFile);

		JMenuItem mntmnewproject = new JMenuItem(Utils.getValue("[newproject]"));
		mntmnewproject.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The custom labels map to option indexes, so the first one returns 0, which
				// equals YES_OPTION; choosing the second or closing the dialog leaves the sheet
				// untouched.
				int dialogResult = JOptionPane.showOptionDialog(null, 
						Utils.getValue("[new_project_body_warning]"),
						Utils.getValue("[new_project_title_warning]"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null, 
						new String[]{Utils.getValue("[yes_option]"), Utils.getValue("[no_option]")}, "");
				if(dialogResult == JOptionPane.YES_OPTION)
					sheetPanel.clearSheet();
			}
		});

		mnFile.add(mntmnewproject);

		JMenu mnImportExport = new JMenu(Utils.getValue("[importexport]"));
		mnFile.add(mnImportExport);

		JMenuItem mntmExportPDF = new JMenuItem(Utils.getValue("[exportpdf]"));
		mntmExportPDF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				fc.setFileFilter(new FileNameExtensionFilter(Utils.getValue("[pdfdoc]"), "pdf"));
				fc.setApproveButtonText(Utils.getValue("[save]"));

				// An open dialog whose approve button is relabelled, used here to choose the
				// output file.
				int returnVal = fc.showOpenDialog(frmLasef);

				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fc.getSelectedFile();
					String addext = "";
					// Appends .pdf unless the name already has that extension in any letter case:
					// plan becomes plan.pdf, while plan.PDF is kept as it is.
					if (!FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("pdf"))
						addext = ".pdf";
					// Uses the static format and orientation, so the PDF matches the last choice
					// made in the combo boxes.
					PDFCreator.createPDF(file.getAbsolutePath()+addext, selectedSheetSize, selectedOrientation);
				}
			}
		});

		mnImportExport.add(mntmExportPDF);

		JMenuItem mntmSaveToServer = new JMenuItem(Utils.getValue("[savetoserver]"));
		mntmSaveToServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SaveProject.main(sheetPanel);
			}
		});
		
		mnImportExport.add(mntmSaveToServer);
		
		JMenuItem mntmLoadFromServer = new JMenuItem(Utils.getValue("[loadfromserver]"));
		mntmLoadFromServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LoadProject.main(sheetPanel);
			}
		});
		
		mnImportExport.add(mntmLoadFromServer);

		JMenu mnadminmenu = new JMenu(Utils.getValue("[adminmenu]"));
		menuBar.add(mnadminmenu);

		// The admin menu is always built but hidden unless Scriba.adminMode is set when the window
		// is created.
		if(!Scriba.adminMode)
			mnadminmenu.setVisible(false);

		JMenuItem mntmmanageusers = new JMenuItem(Utils.getValue("[manageusers]"));
		mntmmanageusers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ManageUsers.main(null);
			}
		});

		mnadminmenu.add(mntmmanageusers);

		JMenuItem mntmadduser = new JMenuItem(Utils.getValue("[adduser]"));
		mntmadduser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				CreateUser.main(null);
			}
		});
		mnadminmenu.add(mntmadduser);

		// Seven column and five row constraints; each cell string gives column, row, then column
		// and row spans, so the logo covers rows 0 to 2 and the sheet panel fills row 4 across all
		// seven columns.
		frmLasef.getContentPane().setLayout(new MigLayout("", "[][63.00][150.00][150.00][][grow][grow]", "[25.00][25.00][15.00][25.00][800]"));

		JLabel lasefLogo = new JLabel("");
		lasefLogo.setIcon(new ImageIcon(LASEFMainGUI.class.getResource("/images/scriba_square_small.png")));
		frmLasef.getContentPane().add(lasefLogo, "cell 0 0 1 3");

		JLabel lblFont = new JLabel(Utils.getValue("[font]"));
		lblFont.setFont(new Font("Tahoma", Font.BOLD, 11));
		frmLasef.getContentPane().add(lblFont, "cell 1 0,alignx trailing");

		JComboBox<String> cbFonts = new JComboBox<>();
		JComboBox<String> cbSize = new JComboBox<>();

		cbFonts.setModel(new DefaultComboBoxModel(Scriba.fontCollection.getAvailableFonts().toArray(new String[0])));
		// Changing the font reloads the size list for that font, selects its first size and
		// redraws the font preview, so the preview is never asked for the previous font's size.
		cbFonts.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectedFont = (String)((JComboBox<String>) arg0.getSource()).getSelectedItem();
				cbSize.setModel(new DefaultComboBoxModel(Scriba.fontCollection.getFontSizes(selectedFont).toArray(new String[0])));
				selectedSize = cbSize.getItemAt(0);
				fontPanel.refreshPanel(selectedFont, selectedSize);
			}
		});
		// Setting a model fires no action event, so the initial font is read from item 0 here; the
		// size list built below depends on this value.
		selectedFont = cbFonts.getItemAt(0);
		frmLasef.getContentPane().add(cbFonts, "cell 2 0 2 1,growx");

		JLabel lblSize = DefaultComponentFactory.getInstance().createTitle(Utils.getValue("[size]"));
		lblSize.setFont(new Font("Tahoma", Font.BOLD, 11));
		frmLasef.getContentPane().add(lblSize, "cell 1 1,alignx trailing");


		cbSize.setModel(new DefaultComboBoxModel(Scriba.fontCollection.getFontSizes(selectedFont).toArray(new String[0])));
		cbSize.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectedSize = (String)((JComboBox<String>) arg0.getSource()).getSelectedItem();
				fontPanel.refreshPanel(selectedFont, selectedSize);
			}
		});
		selectedSize = cbSize.getItemAt(0);
		frmLasef.getContentPane().add(cbSize, "cell 2 1 2 1,growx");

		JCheckBox chkGrid = new JCheckBox(Utils.getValue("[showgrid]"));
		frmLasef.getContentPane().add(chkGrid, "cell 2 2");
		chkGrid.setSelected(false);
		selectedShowGrid = false;
		// Toggles the flag instead of reading the box, which relies on both starting unchecked;
		// the grid redraw goes through the panel's sheet rather than the panel itself.
		chkGrid.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedShowGrid = !selectedShowGrid;
				sheetPanel.getSheet().refreshPanel(selectedSheetSize, selectedOrientation, selectedShowGrid);
			}
		});
		chkGrid.setSelected(false);
		selectedShowGrid = false;


		JLabel lblFormat = new JLabel(Utils.getValue("[format]"));
		lblFormat.setFont(new Font("Tahoma", Font.BOLD, 11));
		frmLasef.getContentPane().add(lblFormat, "cell 0 3,alignx trailing");

		cbFormat = new JComboBox<>();
		cbFormat.setModel(new DefaultComboBoxModel(new String[] {"A1", "A2", "A3", "A4"}));
		cbFormat.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				selectedSheetSize = (String)((JComboBox<String>) arg0.getSource()).getSelectedItem();
				sheetPanel.refreshPanel(selectedSheetSize, selectedOrientation, selectedShowGrid);
			}
		});
		selectedSheetSize = (String)cbFormat.getSelectedItem();
		frmLasef.getContentPane().add(cbFormat, "cell 1 3,growx");

		JLabel lblOrientamento = new JLabel(Utils.getValue("[orientation]"));
		lblOrientamento.setFont(new Font("Tahoma", Font.BOLD, 11));
		frmLasef.getContentPane().add(lblOrientamento, "cell 2 3,alignx trailing");

		cbOrientation = new JComboBox<>();
		cbOrientation.setModel(new DefaultComboBoxModel(new String[] {Utils.getValue("[horizontal]"), Utils.getValue("[vertical]")}));
		cbOrientation.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Index 0 is the horizontal entry, so it yields true and the vertical entry yields
				// false.
				selectedOrientation = ((JComboBox<String>) arg0.getSource()).getSelectedIndex() == 0;
				sheetPanel.refreshPanel(selectedSheetSize, selectedOrientation, selectedShowGrid);
			}
		});
		selectedOrientation = (cbOrientation.getSelectedIndex() == 0);
		frmLasef.getContentPane().add(cbOrientation, "cell 3 3 2 1,growx");

		// Built from the fields gathered above, so they must be set first; the listeners above
		// reach sheetPanel and fontPanel only when fired later.
		sheetPanel = new SheetPanel(selectedSheetSize, selectedOrientation, selectedShowGrid);
		frmLasef.getContentPane().add(sheetPanel, "cell 0 4 7 1,grow");

		fontPanel = new FontPanel(selectedFont, selectedSize);
		frmLasef.getContentPane().add(fontPanel, "cell 5 0 2 4,grow");


		// Once the window is shown, both panels are redrawn with the current selections; every
		// other window event is ignored.
		frmLasef.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent arg0) {
				fontPanel.refreshPanel(selectedFont, selectedSize);
				sheetPanel.refreshPanel(selectedSheetSize, selectedOrientation, selectedShowGrid);

			}

			@Override
			public void windowIconified(WindowEvent arg0) {}

			@Override
			public void windowDeiconified(WindowEvent arg0) { }

			@Override
			public void windowDeactivated(WindowEvent arg0) {}

			@Override
			public void windowClosing(WindowEvent arg0) { }

			@Override
			public void windowClosed(WindowEvent arg0) { }

			@Override
			public void windowActivated(WindowEvent arg0) { }
		});

		// JComboBox.setSelectedItem fires an action event, so this runs the format listener:
		// selectedSheetSize becomes A4 and the sheet panel, built with A1, is redrawn. It must
		// stay after the panels are created.
		cbFormat.setSelectedItem("A4");

	}

	public static String getSheetFormat() {
		return selectedSheetSize;
	}

	public static boolean isSheetOrientationHorizontal() {
		return selectedOrientation;
	}

	/**
	 * Requires initialize to have run, since cbFormat is null before; setSelectedItem also fires
	 * the format listener, which redraws the sheet.
	 */
	public static void setSheetFormat(String sheetFormat) {
		selectedSheetSize = sheetFormat;
		cbFormat.setSelectedItem(sheetFormat);
	}

	/**
	 * Selecting index 0 or 1 fires the orientation listener, which recomputes the same flag from
	 * the index and redraws the sheet.
	 */
	public static void setSheetOrientationHorizontal(boolean orientationHorizontal) {
		selectedOrientation = orientationHorizontal;
		if (orientationHorizontal)
			cbOrientation.setSelectedIndex(0);
		else
			cbOrientation.setSelectedIndex(1);
	}
}
