/*
 * Program entry: main applies the system look and feel, makes sure a scriba folder with fonts and
 * langs subfolders exists in the user's home, stores those paths in static fields, and then hands
 * over to LangsDownload.main. The static fields act as shared global state for other classes:
 * FontCollection reads files under fontPath, while Utils fills languages, lang_to_langfile and
 * keyMap and reads lasefPath and userProjects.
 */
package core;

import gui.LangsDownload;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Scriba {

    public static final String LASEFKEY = "LASEFKEY";
    
    // Languages vars
    public static List<String> languages;
    public static String lang;
    public static File langFile;

    /**
     * Filled by Utils.getAllLanguages, mapping the name on each file's header line to that file;
     * Utils.loadLang looks up Scriba.lang here.
     */
    public static HashMap<String, File> lang_to_langfile = new HashMap<>();
    public static HashMap<String, String> keyMap = new HashMap<>();

    // Paths
    public static Path homePath = Paths.get(System.getProperty("user.home"));
    public static Path lasefPath;
    public static Path fontPath;
    public static Path langPath;
    public static Path usersXMLPath;

    // Special modes vars
    public static boolean adminMode = false;

    // Fonts var
    public static FontCollection fontCollection;

    public static String loggedUser = null;
    public static String userProjects = null;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException, SQLException, IOException, URISyntaxException {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        File lasefHome = new File(homePath.toAbsolutePath() + "/scriba");

        // An existing folder is reused as it is, and its fonts and langs subfolders are not
        // created on this branch.
        if (lasefHome.exists()) {
            lasefPath = lasefHome.toPath();
            fontPath = new File(lasefHome.getAbsolutePath() + "/fonts").toPath();
            langPath = new File(lasefHome.getAbsolutePath() + "/langs").toPath();

            System.out.println(lasefPath);
        } else {
            System.out.println("non esiste");
            lasefHome.mkdir();
            // mark the home directory as hidden (Windows)
            if (System.getProperty("os.name").startsWith("Windows"))
                Runtime.getRuntime().exec(new String[] { "attrib", "+H", lasefHome.getAbsolutePath() });

            lasefPath = lasefHome.toPath();
            
            File fd = new File(lasefHome.getAbsolutePath() + "/fonts");
            fd.mkdir();
            fontPath = fd.toPath();
            
            File ld = new File(lasefHome.getAbsolutePath() + "/langs");
            ld.mkdir();
            langPath = ld.toPath();

        }

        // Called last, once every path field above has been assigned.
        LangsDownload.main(null);
    }
}
