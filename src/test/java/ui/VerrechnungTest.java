/*
 * Checks billing status handling in the client and group overview windows and the statistics
 * dialog on a new database file in a temporary folder. setUp stores a client, a group holding it,
 * an open single appointment and the client's record of a new group appointment. schliessen opens
 * an overview, presses buttons that ask a question, closes each question through its window and
 * reads the status back from the database. The statistics test only requires that the dialog opens
 * when appointments have no date.
 */
package ui;

import static org.junit.Assert.*;

import database.DBConnector;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;
import pelredex.PelredexTest;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Billing status in the client and group overviews, and the statistics over it; it needs a display.
 */
public class VerrechnungTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DBConnector db;
	Klient k;
	Gruppe g;
	EinzelTermin einzel;
	EinzelTermin teilnahme;

	@Before
	public void setUp() {
		// The connector is opened on a file inside the per-test folder, so each test starts with
		// an empty database.
		db = new DBConnector("jdbc:ucanaccess://" + folder.getRoot().getPath() + File.separator + "kvdb.accdb");
		k = new Klient(null, "Eva", "Berg", "", "", "", "", "", "", "", "60", false, "", "", "", "", "", "1", "");
		db.newClient(k);
		g = new Gruppe(null, "Montag", "40", "", "Mo", "18:00", "", "", false, new ArrayList<Klient>(Arrays.asList(k)));
		db.newGroup(g);
		einzel = termin(null, "2026-03-02");
		teilnahme = termin(g, "2026-03-09");
	}

	/**
	 * An open appointment of the client, or its record of a new appointment of the group.
	 */
	EinzelTermin termin(Gruppe gruppe, String datum) {
		GruppenTermin gt = null;
		if (gruppe != null) {
			gt = new GruppenTermin(null, gruppe.getID(), datum, "18:00", "", null);
			db.newGruppenTermin(gruppe, gt);
		}
		// A group participant record stores an empty date and the group appointment's ID; a single
		// appointment stores the date itself.
		EinzelTermin t = new EinzelTermin(null, k.getID(), gt == null ? null : gt.getId(), gt == null ? datum : "", null, null,
				"", "60", true, Termin.BEZAHLTSTATUS_OFFEN, "", "", "");
		db.newTermin(k, t);
		return t;
	}

	/**
	 * Opens the overview, selects its first appointment, clicks each button and closes the
	 * question it asks with the window's close control; afterwards the status is read again.
	 */
	String schliessen(boolean gruppe, String id, String... buttons) throws Exception {
		// The reference carries the window out of the lambda, whose local variables must be
		// effectively final.
		AtomicReference<JDialog> fenster = new AtomicReference<JDialog>();
		SwingUtilities.invokeAndWait(() -> {
			JFrame owner = new JFrame();
			if (gruppe) {
				GroupOverviewWindow w = new GroupOverviewWindow(owner, "Übersicht", Dialog.ModalityType.MODELESS, db, g);
				w.list.setRowSelectionInterval(0, 0);
				fenster.set(w);
			} else {
				KlientOverviewWindow w = new KlientOverviewWindow(owner, "Übersicht", Dialog.ModalityType.MODELESS, db, k);
				w.list.setRowSelectionInterval(0, 0);
				fenster.set(w);
			}
		});
		for (String text : buttons) {
			JButton button = PelredexTest.components(fenster.get().getContentPane(), JButton.class).stream()
					.filter(b -> b.getText().equals(text)).findFirst().get();
			SwingUtilities.invokeLater(button::doClick);
			// The question is found by a title containing "?".
			Window frage = PelredexTest.waitFor(JDialog.class, "?");
			// WINDOW_CLOSING is the event the window's close control sends.
			SwingUtilities.invokeAndWait(() -> frage.dispatchEvent(new WindowEvent(frage, WindowEvent.WINDOW_CLOSING)));
			// Waits until the handling of the closed question has finished before the next button
			// or the read-back.
			SwingUtilities.invokeAndWait(() -> {});
		}
		// Disposing the owner also disposes the overview it owns.
		SwingUtilities.invokeAndWait(() -> fenster.get().getOwner().dispose());
		// The status is read fresh from the database; get() throws if no appointment has that ID.
		return db.getAllTermine(k).stream().filter(t -> t.getId().equals(id)).findFirst().get().getBezahltStatus();
	}

	@Test(timeout = 60000)
	public void closingTheQuestionChangesNoStatus() throws Exception {
		assertEquals("O", schliessen(false, einzel.getId(), "Rechnung erstellen", "Bereits abgerechnet"));
		assertEquals("O", schliessen(true, teilnahme.getId(), "Rechnung erstellen", "Bereits abgerechnet"));
		for (EinzelTermin t : Arrays.asList(einzel, teilnahme)) {
			// Both appointments are set to billed directly in the database, so the second pair of
			// buttons starts from that status.
			t.setBezahltStatus(Termin.BEZAHLTSTATUS_VERRECHNET);
			db.updateTerminInternal(t);
		}
		assertEquals("V", schliessen(false, einzel.getId(), "Bezahlt", "Uneinbringlich"));
		assertEquals("V", schliessen(true, teilnahme.getId(), "Bezahlt", "Uneinbringlich"));
	}

	@Test(timeout = 60000)
	public void statisticsSkipAppointmentsWithoutDateInYearMode() throws Exception {
		termin(null, "");
		termin(g, "");
		SwingUtilities.invokeAndWait(() -> {
			JFrame owner = new JFrame();
			// Dateless appointments were stored above; the test passes when the constructor throws
			// nothing and the dialog shows.
			assertTrue(new StatistikenPopup(owner, "Statistik", Dialog.ModalityType.MODELESS, db).isShowing());
			owner.dispose();
		});
	}
}
