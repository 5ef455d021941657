/*
 * Drives the real main window against the database file kvdb.accdb in the program's folder.
 * setAside moves a file already there out of the way before the first test, and restore deletes
 * the file the tests made and moves the kept one back. Tests run in name order, so the first-start
 * test creates the database and the later tests open it again and add their own rows to it.
 * waitFor and components are static so that the other window tests find dialogs and buttons with
 * them too.
 */
package pelredex;

import static org.junit.Assert.*;

import database.DBConnector;
import dataobjects.Institution;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Klient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the main window as the program does; it needs a display. The driver keeps an opened
 * database for the whole run, so the first start comes first and the next test goes on with its
 * database.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PelredexTest {

	// The program's folder is the one above the classes; a database already there is kept aside.
	static File kvdb;
	static File aside;

	@BeforeClass
	public static void setAside() throws Exception {
		// The code source of the Pelredex class is its classes folder or archive; its parent is
		// taken as the program's folder where the database lives.
		File programm = new File(Pelredex.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		kvdb = new File(programm, "kvdb.accdb");
		aside = new File(programm, "kvdb.accdb.test");
		if (kvdb.exists()) {
			// REPLACE_EXISTING overwrites an aside file already present instead of failing.
			Files.move(kvdb.toPath(), aside.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@AfterClass
	public static void restore() throws Exception {
		// The test database is always removed; if nothing was set aside, the folder is left
		// without a database.
		kvdb.delete();
		if (aside.exists()) {
			Files.move(aside.toPath(), kvdb.toPath());
		}
	}

	public static Window waitFor(Class<? extends Window> type, String title) throws InterruptedException {
		// Polls 600 times with 100 ms pauses, about one minute; the title matches by contains, so
		// an empty title accepts any showing window of the type, and windows that are neither
		// JFrame nor JDialog only match an empty title.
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

	/**
	 * The components of the given type inside the container, in the order they were added.
	 */
	public static <T extends Component> List<T> components(Container container, Class<T> type) {
		// Searches depth first: a matching container is added and then its own children are
		// searched too, so nested matches follow their parent in the list.
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(components((Container) c, type));
			}
		}
		return found;
	}

	@Test(timeout = 120000)
	public void firstStartCreatesTheDatabaseWelcomesAndShowsDemoTitle() throws Exception {
		// main returns before its windows appear, hence waitFor; the database file already exists
		// when the welcome dialog shows.
		Pelredex.main(new String[0]);
		Window welcome = waitFor(JDialog.class, "Willkommen!");
		assertTrue(kvdb.exists());
		SwingUtilities.invokeAndWait(welcome::dispose);
		JFrame frame = (JFrame) waitFor(JFrame.class, "KlientInnenverwaltung");
		assertTrue(frame.getTitle().endsWith("(Demo)"));
		// A second connector to the same file reads the first-start flag as already cleared.
		assertFalse(new DBConnector("jdbc:ucanaccess://" + kvdb.getPath()).isFirstStart());
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test(timeout = 120000)
	public void mainTableDrawsPhoneNumbersAndMarksBirthdaysRed() throws Exception {
		DBConnector db = new DBConnector("jdbc:ucanaccess://" + kvdb.getPath());
		db.setFirstStart(false);
		// A birth date exactly thirty years back falls on today, so only this cell should be drawn
		// red.
		String geburtstag = LocalDate.now().minusYears(30).toString();
		db.newClient(new Klient(null, "Eva", "Berg", "1980-05-17", "", "", "", "", "0664-12345", "", "60", false, "",
				"", "", "", "", "1", ""));
		db.newClient(new Klient(null, "Udo", "Tal", geburtstag, "", "", "", "", "", "", "60", false, "", "", "", "", "",
				"1", ""));
		List<Object> rot = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> {
			JTable list = new Pelredex().list;
			for (int r = 0; r < list.getRowCount(); r++) {
				for (int c = 0; c < list.getColumnCount(); c++) {
					// prepareRenderer gives the component as it would be drawn, so its foreground
					// shows the colour the table uses for that cell.
					if (list.prepareRenderer(list.getCellRenderer(r, c), r, c).getForeground().equals(Color.RED)) {
						rot.add(list.getValueAt(r, c));
					}
				}
			}
			SwingUtilities.getWindowAncestor(list).dispose();
		});
		// Exactly one red cell holding the birthday value; the phone number column is drawn in
		// another colour.
		assertEquals(List.of(geburtstag), rot);
	}

	@Test(timeout = 120000)
	public void termineModeGroupDocumentationOfAClientAppointmentAsksForAGroup() throws Exception {
		DBConnector db = new DBConnector("jdbc:ucanaccess://" + kvdb.getPath());
		Klient k = new Klient(null, "Ida", "Hof", "1970-02-03", "", "", "", "", "", "", "60", false, "", "", "", "", "",
				"1", "");
		db.newClient(k);
		db.newTermin(k, new EinzelTermin(null, k.getID(), null, "2026-03-02", null, null, "10:00", "60", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", ""));
		List<Pelredex> p = new ArrayList<Pelredex>();
		SwingUtilities.invokeAndWait(() -> {
			p.add(new Pelredex());
			p.get(0).rdbtnTermine.doClick();
			p.get(0).list.setRowSelectionInterval(0, 0);
		});
		Window frame = SwingUtilities.getWindowAncestor(p.get(0).list);
		JButton dokumente = components(frame, JButton.class).stream().filter(b -> "Dokumente".equals(b.getText())).findFirst().get();
		// invokeLater, because the click opens a modal dialog that would block the test thread
		// until closed.
		SwingUtilities.invokeLater(dokumente::doClick);
		Window auswahl = waitFor(JDialog.class, "Dokumentation exportieren");
		JButton gruppe = components(auswahl, JButton.class).stream()
				.filter(b -> b.getText().startsWith("Dokumentation/Gruppe")).findFirst().get();
		SwingUtilities.invokeAndWait(gruppe::doClick);
		// An empty title accepts whatever dialog shows; the test then asserts that it is titled
		// "Fehler".
		JDialog antwort = (JDialog) waitFor(JDialog.class, "");
		String titel = antwort.getTitle();
		SwingUtilities.invokeAndWait(antwort::dispose);
		SwingUtilities.invokeAndWait(frame::dispose);
		assertEquals("Fehler", titel);
	}

	@Test(timeout = 120000)
	public void withoutInstitutionsTheInstitutionFilterListsNoClients() throws Exception {
		DBConnector db = new DBConnector("jdbc:ucanaccess://" + kvdb.getPath());
		// Removes every institution so the filter by institution has nothing to match.
		for (Institution i : db.getInstitutions()) {
			db.deleteInstitution(i.getID());
		}
		List<Integer> zeilen = new ArrayList<Integer>();
		SwingUtilities.invokeAndWait(() -> {
			Pelredex p = new Pelredex();
			p.rdbtnNachInstitution.doClick();
			zeilen.add(p.list.getRowCount());
			p.rdbtnTermine.doClick();
			zeilen.add(p.list.getRowCount());
			SwingUtilities.getWindowAncestor(p.list).dispose();
		});
		// Both the institution filter and the appointment mode show zero rows afterwards.
		assertEquals(List.of(0, 0), zeilen);
	}
}
