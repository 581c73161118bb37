package net;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

/**
 * Plain mails through the SMTP server named by the system properties
 * scriba.smtp.host and scriba.smtp.port; the sender is scriba.mail.from.
 */
public class SendEmail {

	public static void send(String to, String subject, String body) throws EmailException {
		SimpleEmail email = new SimpleEmail();
		email.setHostName(System.getProperty("scriba.smtp.host", "mail.downloads.example"));
		// Integer.getInteger falls back to 25 when the property is unset or not a number.
		email.setSmtpPort(Integer.getInteger("scriba.smtp.port", 25));
		email.setFrom(System.getProperty("scriba.mail.from", "scriba@downloads.example"));
		email.addTo(to);
		email.setSubject(subject);
		email.setMsg(body);
		// On failure this throws EmailException, and nothing is retried.
		email.send();
	}
}
