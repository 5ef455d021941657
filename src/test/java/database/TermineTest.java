package database;

import static org.junit.Assert.*;

import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Appointments, their documentation and files (DBConnector, part 2).
 */
public class TermineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DBConnector db;
	Klient k;
	Gruppe g;

	@Before
	public void setUp() {
		db = DBConnectorTest.open(folder.getRoot());
		k = DBConnectorTest.klient("Eva", "Berg", "1");
		db.newClient(k);
		g = new Gruppe(null, "Montag", "40", "", "Mo", "18:00", "", "", false, new ArrayList<Klient>(Arrays.asList(k)));
		db.newGroup(g);
	}

	static EinzelTermin termin(Klient k, String gtid, String datum) {
		return new EinzelTermin(null, k.getID(), gtid, datum, null, null, "10:00", "60", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "{\\rtf1 Gespr\\'e4ch}");
	}

	@Test
	public void appointmentIsUpdatedWithOrWithoutItsDocumentation() {
		EinzelTermin t = termin(k, null, "2026-03-02");
		db.newTermin(k, t);
		assertNotNull(t.getId());

		EinzelTermin neu = new EinzelTermin(t.getId(), k.getID(), null, "2026-03-03", "", "", "11:00", "70", false,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "{\\rtf1 neu}");
		db.updateTermin(k, t, neu);
		EinzelTermin read = db.getEinzelTermine(k).get(0);
		assertNull(read.getG_id());
		assertEquals("2026-03-03", read.getDatum());
		assertFalse(read.isAnwesend());
		assertEquals("{\\rtf1 neu}", read.getDoku());

		String oldtermin = read.toString();
		read.setBezahltStatus(Termin.BEZAHLTSTATUS_VERRECHNET);
		read.setRechnung("r.docx");
		read.setDoku("changed");
		db.updateTerminWithoutDoku(k, oldtermin, read);
		read = db.getAllTermine(k).get(0);
		assertEquals("V", read.getBezahltStatus());
		assertEquals("r.docx", read.getRechnung());
		assertEquals("{\\rtf1 neu}", read.getDoku());

		db.deleteTerminInklDoku(k, t.getId());
		assertTrue(db.getAllTermine(k).isEmpty());
	}

	@Test
	public void appointmentWithoutDateShowsEmptyDateColumns() {
		EinzelTermin t = termin(k, null, "");
		db.newTermin(k, t);
		assertArrayEquals(new String[] { t.getId(), "", "", "10:00 Uhr", "O" }, db.getEinzelTermine(k).get(0).toArray());
		assertArrayEquals(new String[] { "1", "", "", "", "" }, new EinzelTermin(Arrays.asList("1", "1", "null", "null")).toArray());
		GruppenTermin gt = new GruppenTermin(null, g.getID(), "", "18:00", "", null);
		db.newGruppenTermin(g, gt);
		assertArrayEquals(new String[] { gt.getId(), "", "", "18:00 Uhr", "" }, db.getGruppenTermine(g).get(0).toArray());
	}

	@Test
	public void participantRecordShowsItsGroupAppointment() {
		GruppenTermin gt = new GruppenTermin(null, g.getID(), "2026-04-06", "18:00", "{\\rtf1 Gruppe}", null);
		db.newGruppenTermin(g, gt);
		EinzelTermin record = new EinzelTermin(null, k.getID(), gt.getId(), "", null, null, "", "40", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "");
		db.newTermin(k, record);
		db.newTermin(k, termin(k, null, "2026-04-01"));

		assertEquals(1, db.getEinzelTermine(k.getID()).size());
		EinzelTermin read = db.getGruppenTermine(k).get(0);
		assertEquals("2026-04-06", read.getDatum());
		assertEquals("{\\rtf1 Gruppe}", read.getDoku());
		assertEquals(2, db.getAllTermine(k).size());

		GruppenTermin readgt = db.getGruppenTermine(g).get(0);
		assertEquals(Arrays.asList(k), readgt.getTeilnehmer());
		assertEquals(read.getId(), db.getEinzelTerminKlientfuerGruppenTermin(k, readgt).getId());

		GruppenTermin neu = new GruppenTermin(gt.getId(), g.getID(), "2026-04-07", "19:00", "{\\rtf1 neu}", null);
		db.updateGruppentermin(g, gt, neu);
		assertEquals("2026-04-07", db.getGruppenTerminByID(gt.getId()).getDatum());
		assertEquals("19:00", db.getGruppenTermine(k).get(0).getUhrzeit());

		db.deleteTerminInklDoku(read.getId());
		assertNull(db.getEinzelTerminKlientfuerGruppenTermin(k, readgt));
		db.deleteGruppenTerminInklDoku(g, gt.getId());
		assertTrue(db.getGruppenTermine(g).isEmpty());
	}

	@Test
	public void attachedFilesAreCopiedRecordedAndRemoved() throws Exception {
		File f = folder.newFile("befund.pdf");
		Files.write(f.toPath(), "inhalt".getBytes());
		EinzelTermin t = termin(k, null, "2026-03-02");
		db.newTermin(k, t);
		EinzelTermin t2 = termin(k, null, "2026-03-09");
		db.newTermin(k, t2);
		GruppenTermin gt = new GruppenTermin(null, g.getID(), "2026-04-06", "18:00", "", null);
		db.newGruppenTermin(g, gt);

		assertEquals(0, db.writeFile(t, f, false));
		assertEquals(1, db.writeFile(t, f, false));
		assertEquals(2, db.writeFile(t2, new File(folder.getRoot(), "fehlt.pdf"), false));
		assertEquals(0, db.writeFile(t2, f, false));
		assertEquals(0, db.writeFile(gt, f, true));

		File copy = db.getAllFilesForTermin(k, t).get(0);
		assertNotEquals(f, copy);
		assertEquals("inhalt", new String(Files.readAllBytes(copy.toPath())));
		assertEquals(2, db.getAllFilesForTermin(k, null).size());
		assertEquals(1, db.getAllFilesForTermin(g, null).size());
		assertEquals(db.getAllFilesForTermin(g, gt), db.getAllFilesForTermin(gt));

		assertTrue(db.deleteFile(t, copy, false));
		assertFalse(copy.exists());
		assertFalse(db.deleteFile(t, copy, false));
		assertTrue(db.getAllFilesForTermin(k, t).isEmpty());
	}
}
