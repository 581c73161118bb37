/*
 * Manages user accounts stored as user elements under a users root in users.xml inside
 * Scriba.lasefPath, and downloads a per-user .lsf file. Each account operation first calls
 * Utils.cleanUsersXML and Utils.downloadUsersXML, then parses the local file with DOM. It finds
 * the user by an XPath match on the Utils.encrypt form of the email, edits the tree, writes it
 * back through an indenting Transformer and uploads it with LaseFTP to /public_html/Scriba/. The
 * read-only methods follow the same fetch-and-parse steps without writing or uploading. login,
 * getAllUsers and getUserPassword point Scriba.usersXMLPath at the file, and login alone sets the
 * session fields on Scriba.
 */
package db;

import core.Scriba;
import core.User;
import core.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.LinkedList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.LaseFTP;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DBCore {

	/**
	 * Adds a user unless one with the same encrypted email is already present, returning false in
	 * that case or on any exception. The stored email and password are their Utils.encrypt forms,
	 * and isAdmin is stored as the string 1 or 0. The projects attribute holds Utils.getMD5 of the
	 * encrypted email, which is the same key login puts in Scriba.userProjects and
	 * downloadUserProjects uses for the .lsf name.
	 */
	public static boolean createUser(String email, String password, boolean isAdmin) {
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		DocumentBuilderFactory documentBuilderFactory =
				DocumentBuilderFactory.newInstance();
				// An empty string for ACCESS_EXTERNAL_DTD permits no protocol, so a file that
				// references an external DTD fails to parse instead of having that DTD fetched.
				documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				DocumentBuilder documentBuilder;
				try {
					documentBuilder = documentBuilderFactory.newDocumentBuilder();
					Document doc = documentBuilder.parse(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");
					Node root = doc.getDocumentElement();
					XPathExpression existing = XPathFactory.newInstance().newXPath().compile("/users/user[@email='"+Utils.encrypt(email)+"']");
					// A BOOLEAN XPath result is true when the node-set is non-empty, so any
					// existing element with this email ends the call before anything is written.
					if((Boolean) existing.evaluate(doc, XPathConstants.BOOLEAN)) return false;

					Element user = doc.createElement("user");
					user.setAttribute("email", Utils.encrypt(email));
					user.setAttribute("password", Utils.encrypt(password));
					if(isAdmin) user.setAttribute("isAdmin", "1");
					else user.setAttribute("isAdmin", "0");
					user.setAttribute("projects", Utils.getMD5(Utils.encrypt(email)));

					root.appendChild(user);

					TransformerFactory transformerFactory =
							TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();

					StreamResult result =  new StreamResult(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");

					// Indenting
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					// This processor-specific output key sets the indentation width to two spaces;
					// INDENT on its own does not fix a width.
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

					transformer.transform(new DOMSource(doc), result);
					// The local file is written before the upload so the uploaded copy contains
					// the new user; the remote directory is created only after the upload returns,
					// named by the same key stored in projects.
					LaseFTP.uploadFile(new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml"), "/public_html/Scriba/");
					LaseFTP.createDirectory(Utils.getMD5(Utils.encrypt(email)));
				} catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
					e.printStackTrace();
					return false;
				}catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				// Reached only when writing, uploading and creating the directory all finished
				// without an exception.
				return true;
	}

	/**
	 * Sets the isAdmin attribute of the user with this email to 1 or 0, then rewrites and uploads
	 * users.xml. It returns false on any exception, and that includes the case where no element
	 * matches.
	 */
	public static boolean makeAdmin(String email, boolean isAdmin) {
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		try {
			DocumentBuilderFactory documentBuilderFactory =
					DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			String user = Utils.encrypt(email);
			DocumentBuilder documentBuilder=documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			XPathExpression expression = xpath.compile("/users/user[@email='"+user+"']");
			// NODE yields the first matching element in document order, or null when none matches.
			Node userNode = (Node)expression.evaluate(document, XPathConstants.NODE);
			System.out.println(userNode);
			Element element = (Element) userNode;
			if(isAdmin)element.setAttribute("isAdmin","1");
			else element.setAttribute("isAdmin","0");
			TransformerFactory transformerFactory =
					TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			StreamResult result =  new StreamResult(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");

			// Indenting
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), result);
			LaseFTP.uploadFile(new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml"), "/public_html/Scriba/");
		} catch ( Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Removes the user element with this email if one exists, then rewrites and uploads the file
	 * even when nothing matched. Failures are only printed and nothing is returned. The upload has
	 * its own catch, so an upload error is logged on its own. The closing cleanUsersXML and
	 * downloadUsersXML pair runs whether or not any of the checked exceptions above occurred.
	 */
	public static void dropUser(String email) {
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		DocumentBuilderFactory documentBuilderFactory =
				DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		String user = Utils.encrypt(email);
		try {
			DocumentBuilder documentBuilder=documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			XPathExpression expression = xpath.compile("/users/user[@email='"+user+"']");
			// get the user node from the document
			Node userNode = (Node)expression.evaluate(document, XPathConstants.NODE);
			// removeChild is called on the parent because a DOM node cannot detach itself.
			if(userNode != null) userNode.getParentNode().removeChild(userNode);
			TransformerFactory transformerFactory =
					TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			StreamResult result =  new StreamResult(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");
			// Runs after the StreamResult is built on this path and before transform writes to it.
			Utils.cleanUsersXML();
			transformer.transform(new DOMSource(document), result);
			try {
				LaseFTP.uploadFile(new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml"), "/public_html/Scriba/");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (SAXException | IOException | ParserConfigurationException | XPathExpressionException | TransformerException e) {
			e.printStackTrace();
		}
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
	}

	/**
	 * Replaces the password attribute with Utils.encrypt of the new password, uploads the file,
	 * then runs the clean and download pair again. It returns false on any exception, including
	 * when no user matches.
	 */
	public static boolean changePassword(String email, String newPassword) {
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		try {
			DocumentBuilderFactory documentBuilderFactory =
					DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			String user = Utils.encrypt(email);
			DocumentBuilder documentBuilder=documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			System.out.println(email);
			System.out.println("/users/user[@email='"+user+"']");
			XPathExpression expression = xpath.compile("/users/user[@email='"+user+"']");
			Node userNode = (Node)expression.evaluate(document, XPathConstants.NODE);
			System.out.println(userNode);
			Element element = (Element) userNode;
			element.setAttribute("password",Utils.encrypt(newPassword));
			TransformerFactory transformerFactory =
					TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			StreamResult result =  new StreamResult(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml");

			// Indenting
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), result);
			LaseFTP.uploadFile(new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml"), "/public_html/Scriba/");
			Utils.cleanUsersXML();
			Utils.downloadUsersXML();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Succeeds when at least one user element matches both the encrypted email and the encrypted
	 * password. On success it stores the plain email in Scriba.loggedUser and sets
	 * Scriba.userProjects to Utils.getMD5 of the encrypted email. It also creates homePath/scriba/
	 * plus that key if missing, and sets Scriba.adminMode from whether this email has isAdmin
	 * equal to 1. On a mismatch none of these fields change, so adminMode keeps its earlier value;
	 * parse or XPath errors return false.
	 */
	public static boolean login(String email, String password) {
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		Scriba.usersXMLPath = new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml").toPath();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(Scriba.usersXMLPath.toFile().getAbsolutePath());
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			XPathExpression expr = xpath .compile("/users/user[@email='"+Utils.encrypt(email)+"' and @password='"+Utils.encrypt(password)+"']");
			boolean logged = (Boolean) expr.evaluate(doc, XPathConstants.BOOLEAN);
			if(logged){
				Scriba.loggedUser=email;
				Scriba.userProjects=Utils.getMD5(Utils.encrypt(email));
				File projDir = new File(Scriba.homePath.toAbsolutePath()+"/scriba/"+Scriba.userProjects);
				// mkdir creates only the final path segment, so the scriba directory under
				// homePath has to exist already for this to take effect.
				if(!projDir.exists())projDir.mkdir();
				expr = xpath.compile("/users/user[@email='"+Utils.encrypt(email)+"' and @isAdmin='1']");
				Scriba.adminMode = (Boolean) expr.evaluate(doc, XPathConstants.BOOLEAN);
			}
			return logged;
		} catch(SAXException | IOException | ParserConfigurationException | XPathExpressionException e){
			e.printStackTrace();
		}
		return false;
	}

	public static void saveProject(File f, String projectName) {
	}

	/**
	 * Copies the user's .lsf file from the web server into lasefPath. The file is named
	 * Utils.getMD5 of the encrypted email plus .lsf, the same key createUser stores under
	 * projects. IOExceptions are printed and swallowed, and the method returns nothing, so callers
	 * cannot tell whether a file arrived.
	 */
	public static void downloadUserProjects(String email) {
		try {
			URL website = new URL("http://www.files.example/Scriba/"+Utils.getMD5(Utils.encrypt(email))+".lsf");
			try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
					FileOutputStream fos = new FileOutputStream(Scriba.lasefPath.toFile().getAbsolutePath()+"/"+Utils.getMD5(Utils.encrypt(email))+".lsf")) {
				// On this blocking channel, transferFrom with Long.MAX_VALUE as the count keeps
				// reading until the stream ends. The try-with-resources block closes both the
				// channel and the output stream.
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one User per user element, in document order, with email and password passed through
	 * Utils.decrypt. The projects value is copied as stored. If parsing or XPath evaluation
	 * throws, the list is returned still empty.
	 */
	public static List<User> getAllUsers(){
		List<User> users = new LinkedList<User>();
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		Scriba.usersXMLPath = new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml").toPath();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(Scriba.usersXMLPath.toFile().getAbsolutePath());
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			XPathExpression expr = xpath .compile("/users/user");
			NodeList nodeList= (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
			System.out.println("nl length: "+nodeList.getLength());
			for(int i=0; i<nodeList.getLength(); i++){
				User user= new User();
				user.email=Utils.decrypt(((Attr) nodeList.item(i).getAttributes().getNamedItem("email")).getValue());
				user.password=Utils.decrypt(((Attr) nodeList.item(i).getAttributes().getNamedItem("password")).getValue());
				// The comparison with 1 makes every other value, such as 0, give false.
				user.isAdmin=((Attr) nodeList.item(i).getAttributes().getNamedItem("isAdmin")).getValue().equalsIgnoreCase("1");
				user.projects=((Attr) nodeList.item(i).getAttributes().getNamedItem("projects")).getValue();
				users.add(user);
			}
			return users;
		} catch(SAXException | IOException | ParserConfigurationException | XPathExpressionException e){
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Returns the decrypted password of the user whose encrypted email matches. It returns null
	 * when no user matches or when parsing or XPath evaluation fails.
	 */
	public static String getUserPassword(String user){
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		Scriba.usersXMLPath = new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml").toPath();
		String pwd = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(Scriba.usersXMLPath.toFile().getAbsolutePath());
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath();
			XPathExpression expr = xpath .compile("/users/user[@email='"+Utils.encrypt(user)+"']");
			Node  userNode = (Node) expr.evaluate(doc, XPathConstants.NODE);
			if(userNode != null) pwd = Utils.decrypt(userNode.getAttributes().getNamedItem("password").getNodeValue());
		} catch (SAXException | IOException  | ParserConfigurationException | XPathExpressionException e) {
			e.printStackTrace();
		}
		return pwd;
	}

	/**
	 * Applies u's password and admin flag through changePassword and makeAdmin, and each of those
	 * fetches, edits and uploads users.xml on its own. The single & evaluates both calls even when
	 * the first returns false, so a failed password change still lets the admin flag be written.
	 * The result is true only if both calls succeed and the extra upload here does not throw; for
	 * example, changePassword false with makeAdmin true gives false.
	 */
	public static boolean updateUser(User u){
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		boolean updated = changePassword(u.email, u.password) & makeAdmin(u.email, u.isAdmin);
		try {
			LaseFTP.uploadFile(new File(Scriba.lasefPath.toFile().getAbsolutePath()+"/users.xml"), "/public_html/Scriba/");
		} catch (Exception e) {
			e.printStackTrace();
			updated = false;
		}
		Utils.cleanUsersXML();
		Utils.downloadUsersXML();
		return updated;
	}
}
