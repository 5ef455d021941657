/*
 * Tests DBConnector against a database file created in a fresh temporary folder for each test, so
 * every test starts from the first-start defaults. The static helpers open and klient are also
 * used by the other test classes, to build a connector and a complete client record. The tests
 * check that settings survive reopening the same file. They also check that institutions, billing
 * addresses, clients, persons and groups keep their links through create, update, close and
 * delete.
 */
package database;

import static org.junit.Assert.*;

import dataobjects.Institution;
import dataobjects.Person;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database, its settings, licence and master data through DBConnector.
 */
public class DBConnectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DBConnector db;

	/**
	 * Builds a UCanAccess JDBC URL for kvdb.accdb inside the given folder. The first-start test
	 * shows that opening it creates that file and the db subfolders there.
	 */
	static DBConnector open(File dir) {
		return new DBConnector("jdbc:ucanaccess://" + dir.getPath() + File.separator + "kvdb.accdb");
	}

	/**
	 * Only the names and the institution ID vary. The birth date 1980-05-17 and the 60 field
	 * reappear in the document tests as geb. 17.05.1980 and Stundensatz: 60.
	 */
	static Klient klient(String vorname, String nachname, String institution) {
		return new Klient(null, vorname, nachname, "1980-05-17", "Gasse", "1", "1010", "Wien", "0660", "a@b.at", "60",
				false, "HV 1", "Richter", "w", "Weisung", "", institution, "Zuweiser");
	}

	@Before
	public void setUp() {
		db = open(folder.getRoot());
	}

	@Test
	public void firstStartCreatesDatabaseWithDefaultsAndFolders() {
		assertTrue(new File(folder.getRoot(), "kvdb.accdb").exists());
		assertTrue(new File(folder.getRoot(), "db/Honorarnoten").isDirectory());
		assertTrue(new File(folder.getRoot(), "db/Quartalsbestaetigungen").isDirectory());
		assertEquals(new File(folder.getRoot(), "db/Honorarvorlagen") + File.separator, DBConnector.honvorlagepath);
		assertEquals(0, db.getTheme());
		assertEquals(12, db.getSchriftgroesse());
		assertTrue(db.isFirstStart());
		assertFalse(db.isAdminOptionsEnabled());
		assertFalse(db.isCompactViewEnabled());
		assertTrue(db.isForensicSettingEnabled());
		assertTrue(db.isRechnungsmodusWordEnabled());
		// The one default institution is why the count is 2 after a single institution is added in
		// the institution test.
		assertEquals(1, db.getInstitutions().size());
	}

	@Test
	public void settingsAreKeptAcrossStarts() {
		db.setTheme(5);
		db.setSchriftgroesse(16);
		db.setFirstStart(false);
		db.setNutzerVorname("Erika");
		db.setNutzerIBAN("AT12 3456");
		// A second connector on the same file must read back every value written through the
		// first.
		DBConnector again = open(folder.getRoot());
		assertEquals(5, again.getTheme(null));
		assertEquals(16, again.getSchriftgroesse());
		assertFalse(again.isFirstStart());
		assertEquals("Erika", again.getNutzerVorname());
		assertEquals("AT12 3456", again.getNutzerIBAN());
	}

	@Test
	public void everyStoredKeyLeavesDemoModeOn() {
		// Storing a serial of this shape must still leave both demo checks true.
		db.setNutzerSerial("ABCD-1234-EFGH");
		assertTrue(db.isDemo());
		assertTrue(db.getDemo());
	}

	@Test
	public void institutionsAndBillingAddressesAreKeptApart() {
		Institution inst = new Institution(null, "Verein", "Weg", "2", "1020", "Wien", "", "", "", "");
		db.newInstitution(inst);
		inst.setOrt("Graz");
		db.updateInstitution(inst);
		db.newRechnungsadresse(new Institution(null, "Kasse", "", "", "", "", "", "", "", ""));
		assertEquals("Graz", db.getInstitution(inst.getID()).getOrt());
		assertEquals(2, db.getInstitutions().size());
		assertEquals("Kasse", db.getRechnungsadressen().get(0).getName());

		// Turns true as soon as one client is stored with this institution's ID.
		assertFalse(db.hasInstitutionClients(inst.getID()));
		db.newClient(klient("Eva", "Berg", inst.getID()));
		assertTrue(db.hasInstitutionClients(inst.getID()));

		// Billing addresses are kept apart from institutions: adding one left the institution
		// count at 2, and deleting it empties only the billing list.
		db.deleteRechnungsadresse(db.getRechnungsadressen().get(0).getID());
		assertTrue(db.getRechnungsadressen().isEmpty());
	}

	@Test
	public void clientIsStoredUpdatedClosedAndReopened() {
		Klient k = klient("Eva", "Berg", "1");
		db.newClient(k);
		// newClient writes the generated ID back into the passed object, and the later lookups
		// rely on that.
		assertNotNull(k.getID());
		k.setOrt("Linz");
		db.updateClient(k);
		Klient read = db.getClientByID(k.getID());
		assertEquals(k.toString(), read.toString());

		// The first close returns 0 and a repeated close returns 2; open behaves the same way, so
		// the return code tells whether the state changed.
		assertEquals(0, db.closeClient(read));
		assertEquals(2, db.closeClient(read));
		assertTrue(db.getClientByID(k.getID()).isAbgeschlossen());
		assertEquals(0, db.openClient(read));
		assertEquals(2, db.openClient(read));
		assertFalse(db.getClientByID(k.getID()).isAbgeschlossen());
		// An unknown ID yields null rather than an exception.
		assertNull(db.getClientByID("999"));
	}

	@Test
	public void personsBelongToTheirClient() {
		Klient k = klient("Eva", "Berg", "1");
		db.newClient(k);
		Person p = new Person(null, k.getID(), "Max", "Vater", "0664", "", "");
		db.newPerson(k, p);
		p.setTelefonnummer("0699");
		db.updatePerson(p);
		assertEquals("0699", db.getPerson(p.getID()).getTelefonnummer());
		Person mutter = new Person(null, k.getID(), "Ida", "Mutter", "", "", "");
		db.newPerson(k, mutter);
		// After one of two persons is deleted, only the other remains; the persons are compared
		// through toString.
		db.deletePerson(k, p.getID());
		assertEquals(Arrays.asList(mutter.toString()), db.getAllPersonsForClient(k).stream().map(Person::toString).toList());
	}

	@Test
	public void groupKeepsItsParticipantsAndDeletingTakesTheRest() {
		Klient a = klient("Eva", "Berg", "1");
		Klient b = klient("Udo", "Tal", "1");
		db.newClient(a);
		db.newClient(b);
		Gruppe g = new Gruppe(null, "Montag", "40", "", "Mo", "18:00", "woechentlich", "", false,
				new ArrayList<Klient>(Arrays.asList(a, b)));
		db.newGroup(g);
		// The participants come back in the order they were given.
		assertEquals(Arrays.asList(a, b), db.getClientsForGroup(g));

		g.setTeilnehmer(new ArrayList<Klient>(Arrays.asList(b)));
		db.updateGroup(g);
		assertEquals(Arrays.asList(b), db.getGroupByID(g.getID()).getTeilnehmer());
		assertEquals(0, db.closeGroup(g));
		assertTrue(db.getGroups().get(0).isAbgeschlossen());

		// Deleting a client also removes it from the group's participants. Deleting the group
		// makes a lookup by its ID return null.
		db.deleteClient(b);
		assertNull(db.getClientByID(b.getID()));
		assertTrue(db.getClientsForGroup(g).isEmpty());
		db.deleteGroup(g);
		assertNull(db.getGroupByID(g.getID()));
	}
}
