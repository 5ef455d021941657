package pelredex;

import static org.junit.Assert.*;

import database.DBConnector;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Starts the main window as the program does; it needs a display.
 */
public class PelredexTest {

	static Window waitFor(Class<? extends Window> type, String title) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				String t = w instanceof JFrame ? ((JFrame) w).getTitle() : w instanceof JDialog ? ((JDialog) w).getTitle() : "";
				if (type.isInstance(w) && w.isShowing() && t.contains(title)) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	@Test(timeout = 120000)
	public void firstStartCreatesTheDatabaseWelcomesAndShowsDemoTitle() throws Exception {
		// The program's folder is the one above the classes; a database already there is kept aside.
		File programm = new File(Pelredex.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		File kvdb = new File(programm, "kvdb.accdb");
		File aside = new File(programm, "kvdb.accdb.test");
		if (kvdb.exists()) {
			Files.move(kvdb.toPath(), aside.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try {
			Pelredex.main(new String[0]);
			Window welcome = waitFor(JDialog.class, "Willkommen!");
			assertTrue(kvdb.exists());
			SwingUtilities.invokeAndWait(welcome::dispose);
			JFrame frame = (JFrame) waitFor(JFrame.class, "KlientInnenverwaltung");
			assertTrue(frame.getTitle().endsWith("(Demo)"));
			assertFalse(new DBConnector("jdbc:ucanaccess://" + kvdb.getPath()).isFirstStart());
			SwingUtilities.invokeAndWait(frame::dispose);
		} finally {
			kvdb.delete();
			if (aside.exists()) {
				Files.move(aside.toPath(), kvdb.toPath());
			}
		}
	}
}
