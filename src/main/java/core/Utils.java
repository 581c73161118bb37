/*
 * Shared helpers: downloading language files, users.xml and project files into local folders,
 * parsing language files into Scriba's key map, Blowfish encryption of text, and MD5 hashing. The
 * language helpers must run in order: Scriba.langPath is set first, getAllLanguages then maps
 * language names to files, and loadLang reads the file for Scriba.lang into Scriba.keyMap, which
 * getValue serves. Several helpers catch their checked exceptions and only print the stack trace.
 */
package core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils
{

    public void downloadLangs()
        throws IOException
    {

        //A temporary directory will be created in the default temporary-file directory with the given prefix
        Path tmpDir = Files.createTempDirectory("scriba");

        // From here on, language files come from this new temporary folder, replacing the langs
        // path set in Scriba.main.
        Scriba.langPath = tmpDir;

        System.out.println(tmpDir.toFile().getAbsolutePath());

        try {
            // Use JSoup to connect to the URL
            Document doc = Jsoup.connect("http://www.downloads.example/Scriba/langs")
                .get();
            // get all links in the page
            Elements links = doc.getElementsByTag("a");
            // iterate on links
            for (Element link : links) {
                // get full url to the page
                URL website = new URL(link.absUrl("href"));
                // get channel for website
                ReadableByteChannel rbc = Channels.newChannel(website.openStream());
                // Only hrefs with a .lang extension are saved; for example, "en.lang" gives i=2
                // and the extension "lang", while a dot at index 0 is rejected by i > 0.
                int i = link.attr("href").lastIndexOf('.');
                if (i > 0 && link.attr("href").substring(i + 1).equalsIgnoreCase("lang")) {
                    // get channel for file
                    Path target = tmpDir.resolve(link.attr("href")).normalize();
                    // Each href is resolved against tmpDir, and the normalized result must stay
                    // under tmpDir, so an href such as "../x.lang" is skipped. Its channel is
                    // closed before moving on.
                    if (!target.startsWith(tmpDir.normalize())) {
                        rbc.close();
                        continue;
                    }
                    System.out.println("getting " + link.attr("href"));
                    FileOutputStream fos = new FileOutputStream(target.toFile());
                    // get data
                    fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                    fos.close();
                }
                rbc.close();
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();

        }
    }

    public static void getAllLanguages()
        throws IOException
    {
        List<String> langs = new LinkedList<>();

        for (File f : Scriba.langPath.toFile().listFiles()) {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            // The first line must start with '#', and the rest of it is the language name, so
            // "#English" registers "English"; files with any other first line are skipped. Each
            // file needs a non-empty first line, because substring(0, 1) is taken without a check.
            String lang = br.readLine();
            if (lang.substring(0, 1).equals("#")) {
                langs.add(lang.substring(1));
                Scriba.lang_to_langfile.put(lang.substring(1), f);
            }
            br.close();
            fr.close();
        }
        Scriba.languages = langs;
    }

    public static void loadLang()
    {
        // Scriba.lang must name a language found by getAllLanguages; otherwise this lookup returns
        // null.
        File langfile = Scriba.lang_to_langfile.get(Scriba.lang);
        try {
            FileReader fr = new FileReader(langfile);
            BufferedReader br = new BufferedReader(fr);
            // Skips the '#' header line that holds the language name.
            br.readLine();
            String line;
            while ((line = br.readLine()) != null) {
                // Splits at the first '=', so "title=A=B" gives the key "title" and the value
                // "A=B". Lines without '=' are skipped, and a repeated key keeps its last value.
                // keyMap is never cleared, so keys missing from a newly loaded language keep their
                // earlier values.
                int eq = line.indexOf("=");
                if (eq < 0) continue;
                Scriba.keyMap.put(line.substring(0, eq), line.substring(eq + 1));
                System.out.println("key: " + line.substring(0, eq) + " - value: " + line.substring(eq + 1));
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getValue(String key)
    {
        String r = Scriba.keyMap.get(key);
        // A missing key falls back to the key itself, so untranslated text shows its key instead
        // of null.
        if (r == null) return key;
        return r;
    }

    public static void downloadUsersXML()
    {
        try {
            URL website = new URL("http://www.downloads.example/Scriba/users.xml");
            try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
                 FileOutputStream fos = new FileOutputStream(Scriba.lasefPath.toFile().getAbsolutePath() + "/users.xml")) {
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void downloadProject(String projectName)
    {
        try {
            // The remote path is the userProjects folder plus projectName. The same projectName
            // becomes the local file name under lasefPath, which overwrites any existing file of
            // that name.
            URL website = new URL("http://www.downloads.example/Scriba/" + Scriba.userProjects + "/" + projectName);
            try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
                 FileOutputStream fos = new FileOutputStream(Scriba.lasefPath.toFile().getAbsolutePath() + "/" + projectName)) {
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void cleanUsersXML()
    {
        File userXML = new File(Scriba.lasefPath.toFile().getAbsolutePath() + "/users.xml");
        // Removes the file written by downloadUsersXML; the boolean result of delete is ignored,
        // so a missing file raises no error.
        userXML.delete();
    }

    public static String encrypt(String value)
    {
        // The key bytes come from the LASEFKEY constant in the platform default charset, and
        // decrypt builds the same key, so the two methods stay paired.
        SecretKeySpec key = new SecretKeySpec(Scriba.LASEFKEY.getBytes(), "Blowfish");
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(value.getBytes());
            encrypted = Base64.encodeBase64(encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return new String(encrypted);
    }

    public static String getMD5(String s)
    {
        byte[] bytesOfMessage = null;
        byte[] thedigest = null;
        try {
            // Hashes the UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
            // characters.
            bytesOfMessage = s.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            thedigest = md.digest(bytesOfMessage);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new String(Hex.encodeHex(thedigest));
    }

    public static String decrypt(String value)
    {
        SecretKeySpec key = new SecretKeySpec(Scriba.LASEFKEY.getBytes(), "Blowfish");
        byte[] decrypted = null;
        try {
            // Reverses encrypt by Base64-decoding and then deciphering with the same key; any
            // cipher failure, such as damaged input, returns null.
            byte[] decodedBytes = Base64.decodeBase64(value.getBytes());
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = cipher.doFinal(decodedBytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
        return new String(decrypted);
    }
}
