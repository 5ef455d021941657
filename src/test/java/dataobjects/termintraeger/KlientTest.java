/*
 * Checks the client data object: a line written by toString reads back through DBConnector_old to
 * an equal client, a shorter line without the trailing column still loads, and the list
 * constructor gives table rows, full names, sort order and hash codes.
 */
package dataobjects.termintraeger;

import static org.junit.Assert.*;

import database.DBConnector_old;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KlientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lineWrittenByToStringReadsBackThroughTheOldStore() throws Exception {
		Klient k = new Klient("7", "Eva", "Berg", "1980-05-17", "Gasse", "1", "1010", "Wien", "0660", "a@b.at", "60",
				true, "HV 1", "Richter", "w", "Weisung", "Anm", "2", "Zuweiser");
		// The second line lacks its trailing Zuweiser column.
		String shortline = "8,Udo,Tal,1975-01-02,,,,,,,60,false,,,,,,1";
		Files.write(new File(folder.getRoot(), "clients.txt").toPath(), Arrays.asList(k.toString(), shortline));
		// The folder path needs a trailing separator; only the client file name is given, the
		// other file names stay empty.
		DBConnector_old old = new DBConnector_old(folder.getRoot() + File.separator, "clients.txt", "", "", "", "", "", "", "");

		ArrayList<Klient> clients = old.getClients();
		assertEquals(k.toString(), clients.get(0).toString());
		// The client read back matches both by toString and by equals.
		assertEquals(k, clients.get(0));
		assertTrue(clients.get(0).isAbgeschlossen());
		assertEquals("", clients.get(1).getZuweiser());
		// The short line still yields the last column it has, "1", as institution, while the
		// absent final column becomes an empty string.
		assertEquals("1", clients.get(1).getInstitution());
	}

	@Test
	public void tableRowNamesAndOrder() {
		Klient a = new Klient(Arrays.asList("1", "Eva", "Berg", "1980-05-17"));
		Klient b = new Klient(Arrays.asList("2", "Anna", "Berg"));
		Klient c = new Klient(Arrays.asList("3", "Zoe", "Adler"));
		String[] row = a.toArray();
		assertEquals("1", row[0]);
		assertTrue(row.length <= 9);
		assertTrue(Arrays.asList(row).contains("1980-05-17"));
		assertEquals("Eva Berg", a.getFullName());
		ArrayList<Klient> list = new ArrayList<Klient>(Arrays.asList(a, b, c));
		Collections.sort(list);
		// Sorting goes by last name, then first name: Adler before both Bergs, and Anna before
		// Eva.
		assertEquals(Arrays.asList(c, b, a), list);
		// The hash code matches that of a client built from the same ID alone.
		assertEquals(a.hashCode(), new Klient(Arrays.asList("1")).hashCode());
	}
}
