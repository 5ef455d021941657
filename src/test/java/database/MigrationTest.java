/*
 * Tests reading the old text-file store and moving it into the database. Test files are
 * comma-separated lines under the temporary folder's db directory, with per-client and per-group
 * paths for appointments, persons, documentation and attached files. migrieren replays the
 * migration in order: clients, then groups with remapped participant IDs, then group appointments,
 * then each client's appointments and persons. Each step uses the ID maps built by the steps
 * before it. Two more tests drive DBConnector_old directly, to check that updates rewrite record
 * text literally and keep umlauts.
 */
package database;

import static org.junit.Assert.*;

import dataobjects.Person;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The old text-file store read for "DB migrieren".
 */
public class MigrationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	void write(String name, String... lines) throws Exception {
		File f = new File(folder.getRoot(), "db/" + name);
		f.getParentFile().mkdirs();
		// Creates any missing parent folders first, then writes the lines with Files.write's
		// default UTF-8 encoding.
		Files.write(f.toPath(), Arrays.asList(lines));
	}

	@Test
	public void oldStoreMovesIntoTheDatabase() throws Exception {
		// Fields follow Klient's record order with the ID first; the final 1 is the institution
		// ID.
		write("clients.txt", "1,Eva,Berg,1980-05-17,,,,,,,60,false,,,,,,1", "2,Udo,Tal,1975-01-02,,,,,,,60,false,,,,,,1");
		write("groups.txt", "g1,Montag,40,,Mo,18:00,,,false");
		write("g1\\g1termine.txt", "gt1,g1,2020-01-06,18:00,");
		write("g1\\doku\\g1_doku_gt1.txt", "Gruppendoku");
		// An appointment ID starting with g marks a client's share of a group appointment, here
		// gt1 of group g1.
		write("1\\1termine.txt", "1,1,null,2020-01-02,null,null,10:00,60,true,O,,,", "gt1,1,g1,2020-01-06,null,null,18:00,40,true,O,,,");
		// This share has false in the attendance field, which must come through as isAnwesend
		// false.
		write("2\\2termine.txt", "gt1,2,g1,2020-01-06,null,null,18:00,40,false,O,,,");
		write("1\\1persons.txt", "1,1,Max,Vater,0664,,");
		write("1\\doku\\1_doku_1.txt", "Erstgespraech");
		write("1\\files\\/1_1_befund.txt", "inhalt");

		DBConnector db = DBConnectorTest.open(folder.getRoot());
		// Read from the old store before migrating: the pairing string lists client-ID and
		// appointment-ID pairs joined by dashes and separated by commas.
		assertEquals("1-gt1,2-gt1", db.getZuordnungsstringGruppenTermineOLD(db.getGroupsOLD().get(0), "gt1"));
		migrieren(db);

		ArrayList<Klient> clients = db.getClients();
		assertEquals(2, clients.size());
		Klient eva = clients.get(0);
		Gruppe g = db.getGroups().get(0);
		// The group's participants equal the migrated clients, which shows their IDs were remapped
		// before the group was stored.
		assertEquals(clients, g.getTeilnehmer());
		GruppenTermin gt = db.getGruppenTermine(g).get(0);
		assertEquals("Gruppendoku", gt.getDoku());
		assertEquals(clients, gt.getTeilnehmer());
		assertFalse(db.getEinzelTerminKlientfuerGruppenTermin(clients.get(1), gt).isAnwesend());

		EinzelTermin einzel = db.getEinzelTermine(eva).get(0);
		assertEquals("Erstgespraech", einzel.getDoku());
		// The attached file is copied into the new store with its content unchanged.
		assertEquals("inhalt", new String(Files.readAllBytes(db.getAllFilesForTermin(eva, einzel).get(0).toPath())).trim());
		assertEquals("Max", db.getAllPersonsForClient(eva).get(0).getName());
	}

	/**
	 * Builds the old store over the temporary root with the file names it reads and writes.
	 */
	DBConnector_old oldStore() {
		return new DBConnector_old(folder.getRoot().getPath() + File.separator, "clients.txt", "institutions.txt",
				"rechnungsadressen.txt", "persons.txt", "termine.txt", "groups.txt", "einkuenfte.txt", "ausgaben.txt");
	}

	@Test
	public void oldStoreUpdatesRecordTextLiterally() {
		DBConnector_old old = oldStore();
		Klient k = new Klient("1", "Eva", "Berg", "1980-05-17", "", "", "", "", "+43 (664) 123", "", "60", false, "", "",
				"", "", "", "1", "");
		old.newClient(k);
		// The copy is built from the record's comma-split text, the form in which the old store
		// keeps it.
		Klient neu = new Klient(new ArrayList<String>(Arrays.asList(k.toString().split(","))));
		neu.setTelefonnummer("+43 (699) 456");
		// Parentheses in the phone number and $1 in the note check that the old record is replaced
		// as literal text. Treating either as a regex or a replacement pattern would fail these
		// asserts.
		assertEquals(0, old.updateClient(k, neu));
		assertEquals(neu.toString(), old.getClients().get(0).toString());
		Klient dollar = new Klient(new ArrayList<String>(Arrays.asList(neu.toString().split(","))));
		dollar.setAnmerkung("Kosten $1");
		assertEquals(0, old.updateClient(neu, dollar));
		assertEquals(dollar.toString(), old.getClients().get(0).toString());
	}

	@Test
	public void oldStoreKeepsUmlautsOfAppointmentsThroughUpdateAndDelete() {
		DBConnector_old old = oldStore();
		Klient k = new Klient("1", "Eva", "Berg", "1980-05-17", "", "", "", "", "", "", "60", false, "", "", "", "", "",
				"1", "");
		old.newClient(k);
		EinzelTermin t = new EinzelTermin("1", "1", "null", "2020-01-02", "null", "null", "10:00", "60", true, "O",
				"Übung", "", null);
		old.newTermin(k, t);
		EinzelTermin neu = new EinzelTermin("1", "1", "null", "2020-01-02", "null", "null", "10:00", "60", true, "O",
				"Gespräch", "", null);
		// Umlauts must come back unchanged after the update, and deleting by ID then leaves no
		// appointments.
		assertEquals(0, old.updateTerminWithoutDoku(k, old.getAllTermine(k).get(0), neu));
		assertEquals(neu.toString(), old.getAllTermine(k).get(0).toString());
		old.deleteTerminInklDoku(k, "1");
		assertTrue(old.getAllTermine(k).isEmpty());
	}

	/**
	 * The steps of Pelredex's "DB migrieren" handler, which sits on a button that is never shown.
	 */
	static void migrieren(DBConnector dbconnector) {
		// The old clients and groups are read twice. The first lists go to newClient and newGroup,
		// which overwrite their IDs. The second lists keep the old IDs for finding the old files.
		ArrayList<Klient> clients = dbconnector.getClientsOLD();
		ArrayList<Gruppe> groups = dbconnector.getGroupsOLD();
		ArrayList<Klient> clientsold = dbconnector.getClientsOLD();
		ArrayList<Gruppe> groupsold = dbconnector.getGroupsOLD();
		HashMap<String, String> clientidmappings = new HashMap<String, String>();
		HashMap<String, String> groupidmappings = new HashMap<String, String>();
		HashMap<String, String> gtidmappings = new HashMap<String, String>();
		for (Klient c : clients) {
			String oldid = c.getID();
			dbconnector.newClient(c);
			clientidmappings.put(oldid, c.getID());
		}
		for (Gruppe g : groups) {
			String oldid = g.getID();
			// Participants still carry old client IDs, so they are swapped for new ones before the
			// group is stored.
			for (Klient c : g.getTeilnehmer()) {
				c.setID(clientidmappings.get(c.getID()));
			}
			dbconnector.newGroup(g);
			groupidmappings.put(oldid, g.getID());
		}
		for (Gruppe g : groupsold) {
			for (GruppenTermin gt : dbconnector.getGruppenTermineOLD(g)) {
				// The group object still has its old ID, so its old documentation and files are
				// found; only the appointment receives the new group ID.
				gt.setG_id(groupidmappings.get(g.getID()));
				gt.setDoku(dbconnector.getDokuOLD(g, gt));
				ArrayList<File> files = dbconnector.getAllFilesForTerminOLD(g, gt);
				String oldid = gt.getId();
				dbconnector.newGruppenTermin(g, gt);
				// Keys join the old group ID and the old appointment ID, for example g1 and gt1
				// give g1gt1, so equal appointment IDs in different groups stay apart.
				gtidmappings.put(g.getID() + oldid, gt.getId());
				for (File f : files) {
					dbconnector.writeFile(gt, f, true);
				}
			}
		}
		for (Klient c : clientsold) {
			for (EinzelTermin et : dbconnector.getAllTermineOLD(c)) {
				// Only the appointment gets the new client ID; the loop's client keeps its old ID
				// for the old-store lookups.
				et.setK_id(clientidmappings.get(c.getID()));
				ArrayList<File> files = null;
				// A g-prefixed share takes no documentation or files of its own; it is linked to
				// the migrated group appointment instead.
				if (et.getId().startsWith("g")) {
					for (Gruppe g : groupsold) {
						for (GruppenTermin gt : dbconnector.getGruppenTermineOLD(g)) {
							for (String pair : dbconnector.getZuordnungsstringGruppenTermineOLD(g, gt.getId()).split(",")) {
								// Each pair such as 1-gt1 is split at the dash. The new ID mapped
								// from its first half must match this appointment's client, and
								// its second half must equal this appointment's ID.
								if (et.getK_id().equals(clientidmappings.get(pair.split("-")[0])) && et.getId().equals(pair.split("-")[1])) {
									et.setG_id(gtidmappings.get(g.getID() + gt.getId()));
								}
							}
						}
					}
				} else {
					et.setDoku(dbconnector.getDokuOLD(c, et));
					files = dbconnector.getAllFilesForTerminOLD(c, et);
				}
				// Stored before its files are written, so the appointment already has its new ID
				// when they are attached.
				dbconnector.newTermin(c, et);
				if (files != null) {
					for (File f : files) {
						dbconnector.writeFile(et, f, false);
					}
				}
			}
			for (Person p : dbconnector.getAllPersonsForClientOLD(c)) {
				// Persons are stored under the new client ID.
				p.setClientID(clientidmappings.get(c.getID()));
				dbconnector.newPerson(c, p);
			}
		}
	}
}
