/*
 * Runs the program in a JVM of its own, presses Cancel at sign-in there, and expects that JVM to
 * exit with code 2 within 25 seconds.
 */
package scriba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import core.Scriba;
import gui.Login;

/** Job 7: Cancel at sign-in ends the program, in a JVM of its own. */
@Order(2)
class CancelSignInTest {

	/**
	 * Entry point of the child JVM. Its 30-second sleep outlasts the parent's 25-second wait, so
	 * the test passes only if Cancel ends the program.
	 */
	public static void main(String[] args) throws Exception {
		Scriba.main(null);
		Gui.click(Gui.window(Login.class), "Cancel");
		Thread.sleep(30000);
	}

	@Test
	void cancelExits() throws Exception {
		// The child gets the test JVM's class path, home directory and HTTP proxy settings.
		Process program = new ProcessBuilder(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dhttp.proxyHost=" + System.getProperty("http.proxyHost"),
				"-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"),
				"-Duser.home=" + System.getProperty("user.home"),
				"-cp", System.getProperty("java.class.path"), CancelSignInTest.class.getName()))
				.inheritIO().start();
		assertTrue(program.waitFor(25, TimeUnit.SECONDS));
		assertEquals(2, program.exitValue());
	}
}
