package net;

import core.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP access to the program's web site: host, port, user and password come
 * from the system properties scriba.ftp.host, scriba.ftp.port,
 * scriba.ftp.user and scriba.ftp.password.
 */
public class LaseFTP {

	public static final String SCRIBA_DIR = "/public_html/Scriba/";

	private static FTPClient connect() throws IOException {
		FTPClient ftp = new FTPClient();
		// Defaults apply when a property is unset. Integer.getInteger also falls back to 21 for a
		// port that is not a number.
		ftp.connect(System.getProperty("scriba.ftp.host", "ftp.downloads.example"),
				Integer.getInteger("scriba.ftp.port", 21));
		if (!ftp.login(System.getProperty("scriba.ftp.user", "anonymous"),
				System.getProperty("scriba.ftp.password", ""))) {
			// Disconnect before throwing, because the caller gets no client to close.
			ftp.disconnect();
			throw new IOException("FTP login refused: " + ftp.getReplyString());
		}
		// Set on every connection. Binary type keeps image and project bytes unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	private static void close(FTPClient ftp) throws IOException {
		ftp.logout();
		ftp.disconnect();
	}

	/**
	 * Stores the file under its own name in the given directory.
	 */
	public static void uploadFile(File file, String dir) throws Exception {
		FTPClient ftp = connect();
		try (InputStream in = new FileInputStream(file)) {
			// If the directory change fails, nothing is stored. The file is stored under its own
			// name.
			if (!ftp.changeWorkingDirectory(dir) || !ftp.storeFile(file.getName(), in))
				throw new IOException("FTP upload of " + file.getName() + " to " + dir + " failed: " + ftp.getReplyString());
		} finally {
			// This runs on failure too, so no call leaves a connection open.
			close(ftp);
		}
	}

	/**
	 * Makes the directory /public_html/Scriba/<name>.
	 */
	public static void createDirectory(String name) throws Exception {
		FTPClient ftp = connect();
		try {
			// Only the last level is made, under SCRIBA_DIR.
			if (!ftp.makeDirectory(SCRIBA_DIR + name))
				throw new IOException("FTP mkdir " + name + " failed: " + ftp.getReplyString());
		} finally {
			close(ftp);
		}
	}

	/**
	 * Counts the files of the given directory.
	 */
	public static int getFontsCount(String dir) throws Exception {
		return listFileNames(dir).size();
	}

	/**
	 * Lists the project files of a user, kept in the directory named after
	 * the MD5 of the encrypted email.
	 */
	public static List<String> getUserProjectList(String email) throws Exception {
		return listFileNames(SCRIBA_DIR + Utils.getMD5(Utils.encrypt(email)));
	}

	private static List<String> listFileNames(String dir) throws IOException {
		FTPClient ftp = connect();
		List<String> names = new LinkedList<String>();
		try {
			// Only plain files are listed; directories are left out.
			for (FTPFile f : ftp.listFiles(dir))
				if (f.isFile())
					names.add(f.getName());
		} finally {
			close(ftp);
		}
		return names;
	}
}
