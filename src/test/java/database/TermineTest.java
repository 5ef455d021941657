/*
 * Exercises DBConnector's storage of appointments against a new database in a temporary folder for
 * every test, and drives the NewGruppenTerminPopup dialog from the test thread. setUp stores one
 * client and one group that holds this client, and every test builds on those two records. Single
 * appointments, group appointments and the per-participant records that tie a client to a group
 * appointment are created, read back through several getters, changed and deleted. The dialog
 * tests open windows modelessly, press buttons through klicke and answer the resulting JOptionPane
 * with antworte, which polls Window.getWindows until the message shows.
 */
package database;

import static org.junit.Assert.*;

import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;
import pelredex.PelredexTest;
import ui.NewGruppenTerminPopup;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Appointments, their documentation and files through DBConnector.
 */
public class TermineTest {

	/**
	 * JUnit makes a new folder for each test and removes it afterwards, so every test hands
	 * DBConnectorTest.open its own root and sees none of another test's rows.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DBConnector db;
	Klient k;
	Gruppe g;

	@Before
	public void setUp() {
		db = DBConnectorTest.open(folder.getRoot());
		k = DBConnectorTest.klient("Eva", "Berg", "1");
		// newClient must run before termin is called, because termin and every appointment built
		// here read k.getID().
		db.newClient(k);
		// The group is built with a null ID and a participant list holding the stored client; the
		// tests read g.getID() only after newGroup, which they rely on to fill it in.
		g = new Gruppe(null, "Montag", "40", "", "Mo", "18:00", "", "", false, new ArrayList<Klient>(Arrays.asList(k)));
		db.newGroup(g);
	}

	/**
	 * Builds an unsaved single appointment with a null ID, time 10:00, open billing status and
	 * fixed RTF documentation; gtid ties it to a group appointment when not null, and the client's
	 * ID is read here, so the client must already be stored.
	 */
	static EinzelTermin termin(Klient k, String gtid, String datum) {
		return new EinzelTermin(null, k.getID(), gtid, datum, null, null, "10:00", "60", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "{\\rtf1 Gespr\\'e4ch}");
	}

	@Test
	public void appointmentIsUpdatedWithOrWithoutItsDocumentation() {
		EinzelTermin t = termin(k, null, "2026-03-02");
		// newTermin writes the generated ID back into t; the update and both deletes below use
		// that ID, so the assertion guards them.
		db.newTermin(k, t);
		assertNotNull(t.getId());

		// Same ID as t but every other field changed, including attendance and documentation, so
		// the read-back shows which columns updateTermin writes.
		EinzelTermin neu = new EinzelTermin(t.getId(), k.getID(), null, "2026-03-03", "", "", "11:00", "70", false,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "{\\rtf1 neu}");
		db.updateTermin(k, t, neu);
		EinzelTermin read = db.getEinzelTermine(k).get(0);
		assertNull(read.getG_id());
		assertEquals("2026-03-03", read.getDatum());
		assertFalse(read.isAnwesend());
		assertEquals("{\\rtf1 neu}", read.getDoku());

		// The string of the stored state is taken before the setters run, because
		// updateTerminWithoutDoku receives it as the old version; taken afterwards it would
		// already hold the new values.
		String oldtermin = read.toString();
		read.setBezahltStatus(Termin.BEZAHLTSTATUS_VERRECHNET);
		read.setRechnung("r.docx");
		// The documentation is changed on purpose: the read-back must still show the earlier text
		// while billing status and invoice take the new values, which proves this update leaves
		// the documentation column alone.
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
		// An empty date must not break the table row: the two columns after the ID stay empty, the
		// time gains the suffix " Uhr" and the row ends with "O".
		EinzelTermin t = termin(k, null, "");
		db.newTermin(k, t);
		assertArrayEquals(new String[] { t.getId(), "", "", "10:00 Uhr", "O" }, db.getEinzelTermine(k).get(0).toArray());
		// The list constructor also takes the literal string "null" for its date fields; a row of
		// four values gives the ID followed by four empty columns.
		assertArrayEquals(new String[] { "1", "", "", "", "" }, new EinzelTermin(Arrays.asList("1", "1", "null", "null")).toArray());
		GruppenTermin gt = new GruppenTermin(null, g.getID(), "", "18:00", "", null);
		db.newGruppenTermin(g, gt);
		// A group appointment without a date gives the same empty columns, and its last column is
		// empty too.
		assertArrayEquals(new String[] { gt.getId(), "", "", "18:00 Uhr", "" }, db.getGruppenTermine(g).get(0).toArray());
	}

	@Test
	public void participantRecordShowsItsGroupAppointment() {
		GruppenTermin gt = new GruppenTermin(null, g.getID(), "2026-04-06", "18:00", "{\\rtf1 Gruppe}", null);
		db.newGruppenTermin(g, gt);
		// The participant record carries the group appointment's ID and an empty date; the
		// assertions below show that date and documentation are read from the group appointment,
		// not from this record.
		EinzelTermin record = new EinzelTermin(null, k.getID(), gt.getId(), "", null, null, "", "40", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "");
		db.newTermin(k, record);
		// A plain single appointment is added so that the counts differ: getEinzelTermine with the
		// ID sees only this one, while getAllTermine sees both.
		db.newTermin(k, termin(k, null, "2026-04-01"));

		assertEquals(1, db.getEinzelTermine(k.getID()).size());
		EinzelTermin read = db.getGruppenTermine(k).get(0);
		assertEquals("2026-04-06", read.getDatum());
		assertEquals("{\\rtf1 Gruppe}", read.getDoku());
		assertEquals(2, db.getAllTermine(k).size());

		GruppenTermin readgt = db.getGruppenTermine(g).get(0);
		assertEquals(Arrays.asList(k), readgt.getTeilnehmer());
		// The lookup by client and group appointment returns the same record that
		// getGruppenTermine(k) returned.
		assertEquals(read.getId(), db.getEinzelTerminKlientfuerGruppenTermin(k, readgt).getId());

		GruppenTermin neu = new GruppenTermin(gt.getId(), g.getID(), "2026-04-07", "19:00", "{\\rtf1 neu}", null);
		// After the update the client's view shows the new time, because that time is read through
		// the group appointment rather than copied into the record.
		db.updateGruppentermin(g, gt, neu);
		assertEquals("2026-04-07", db.getGruppenTerminByID(gt.getId()).getDatum());
		assertEquals("19:00", db.getGruppenTermine(k).get(0).getUhrzeit());

		// The record is deleted by its ID alone; the lookup then gives null while the group
		// appointment itself stays until the next delete.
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

		// Return codes as asserted: 0 when a copy is made, 1 when the same file goes to the same
		// appointment again, 2 when the source file does not exist; the same file may still be
		// attached to a second appointment, and true marks a group appointment.
		assertEquals(0, db.writeFile(t, f, false));
		assertEquals(1, db.writeFile(t, f, false));
		assertEquals(2, db.writeFile(t2, new File(folder.getRoot(), "fehlt.pdf"), false));
		assertEquals(0, db.writeFile(t2, f, false));
		assertEquals(0, db.writeFile(gt, f, true));

		// The stored file is a copy at another path with the same content, not the source file
		// itself.
		File copy = db.getAllFilesForTermin(k, t).get(0);
		assertNotEquals(f, copy);
		assertEquals("inhalt", new String(Files.readAllBytes(copy.toPath())));
		// A null appointment lists the files of all the client's appointments: one for t plus one
		// for t2 gives 2, since the duplicate and the missing file added nothing.
		assertEquals(2, db.getAllFilesForTermin(k, null).size());
		assertEquals(1, db.getAllFilesForTermin(g, null).size());
		assertEquals(db.getAllFilesForTermin(g, gt), db.getAllFilesForTermin(gt));

		// Deleting removes the copy from disk and returns true; a second delete of the same file
		// returns false, and the list for t is then empty.
		assertTrue(db.deleteFile(t, copy, false));
		assertFalse(copy.exists());
		assertFalse(db.deleteFile(t, copy, false));
		assertTrue(db.getAllFilesForTermin(k, t).isEmpty());
	}

	/**
	 * Answers the message or question the event thread shows, and returns its text.
	 */
	static Object antworte(Object antwort) throws Exception {
		// Polls 100 times with 100 ms pauses, about ten seconds, because the message is shown by a
		// queued event and may not exist yet.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs count, and the first one that contains a JOptionPane is
				// answered.
				if (w.isShowing() && w instanceof JDialog) {
					List<JOptionPane> panes = PelredexTest.components(((JDialog) w).getContentPane(), JOptionPane.class);
					if (!panes.isEmpty()) {
						// Setting the pane's value does what a click on its button does and closes
						// the dialog with that answer.
						SwingUtilities.invokeAndWait(() -> panes.get(0).setValue(antwort));
						// The empty task runs only after the events queued before it, so the code
						// reacting to the answer has finished when the caller checks its results.
						SwingUtilities.invokeAndWait(() -> {
						});
						return panes.get(0).getMessage();
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message");
	}

	static NewGruppenTerminPopup offenerDialog() {
		// Returns the first showing popup or null; the tests use null to show that no popup stayed
		// open.
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof NewGruppenTerminPopup) {
				return (NewGruppenTerminPopup) w;
			}
		}
		return null;
	}

	static void klicke(JDialog dialog, String text) {
		// invokeLater rather than invokeAndWait, because the click may open a modal message that
		// blocks until antworte answers it; findFirst().get() throws when no button carries that
		// text.
		SwingUtilities.invokeLater(() -> PelredexTest.components(dialog.getContentPane(), JButton.class).stream()
				.filter(b -> b.getText().equals(text)).findFirst().get().doClick());
	}

	@Test
	public void newGroupAppointmentTakesTheRowsOfTheChosenOpenGroup() throws Exception {
		Klient k2 = DBConnectorTest.klient("Udo", "Tal", "1");
		db.newClient(k2);
		Gruppe g2 = new Gruppe(null, "Dienstag", "50", "", "Di", "19:00", "", "", false, new ArrayList<Klient>(Arrays.asList(k2)));
		db.newGroup(g2);
		JFrame owner = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			owner.pack();
			// The popup opens with g preselected; choosing g2 in the first combo box must make the
			// new appointment take g2's time, participants and rate.
			NewGruppenTerminPopup popup = new NewGruppenTerminPopup(owner, "Neuen Gruppentermin anlegen",
					Dialog.ModalityType.MODELESS, db, new ArrayList<Gruppe>(Arrays.asList(g, g2)), g);
			PelredexTest.components(popup.getContentPane(), JComboBox.class).get(0).setSelectedItem(g2);
		});
		klicke(offenerDialog(), "Termin anlegen");
		// Waits until the click queued by klicke has been handled on the event thread.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(db.getGruppenTermine(g).isEmpty());
		GruppenTermin gt = db.getGruppenTermine(g2).get(0);
		assertEquals("19:00", gt.getUhrzeit());
		assertEquals(Arrays.asList(k2), gt.getTeilnehmer());
		// The rate "50" in the participant record comes from g2, not from the first group's "40".
		assertEquals("50", db.getEinzelTerminKlientfuerGruppenTermin(k2, gt).getStundensatz());

		db.closeGroup(g);
		db.closeGroup(g2);
		// With both groups closed, the constructor shows a message instead of a usable dialog; it
		// runs through invokeLater because that message is modal and would block the test thread.
		SwingUtilities.invokeLater(() -> new NewGruppenTerminPopup(owner, "Neuen Gruppentermin anlegen",
				Dialog.ModalityType.MODELESS, db, db.getGroups(), g));
		assertEquals("Es gibt keine aktive Gruppe!", antworte(JOptionPane.OK_OPTION));
		assertNull(offenerDialog());
		SwingUtilities.invokeAndWait(owner::dispose);
	}

	@Test
	public void groupAppointmentSavedAgainAfterAnInputErrorIsStoredOnce() throws Exception {
		Klient k2 = DBConnectorTest.klient("Udo", "Tal", "1");
		db.newClient(k2);
		g.setTeilnehmer(new ArrayList<Klient>(Arrays.asList(k, k2)));
		db.updateGroup(g);
		JFrame owner = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			owner.pack();
			new NewGruppenTerminPopup(owner, "Neuen Gruppentermin anlegen", Dialog.ModalityType.MODELESS, db,
					new ArrayList<Gruppe>(Arrays.asList(g)), g);
		});
		NewGruppenTerminPopup popup = offenerDialog();
		// The text fields are taken from the container of the first checkbox, in the order they
		// were added; the fourth one is filled here.
		List<JTextField> felder = PelredexTest.components(
				PelredexTest.components(popup.getContentPane(), JCheckBox.class).get(0).getParent(), JTextField.class);
		felder.get(3).setText("spät; krank");
		klicke(popup, "Termin anlegen");
		// A semicolon in that field is refused with this message and the popup stays open for a
		// second try.
		assertEquals("Datenfehler dürfen keine Strichpunkte enthalten!", antworte(JOptionPane.OK_OPTION));
		felder.get(3).setText("spät");
		klicke(popup, "Termin anlegen");
		SwingUtilities.invokeAndWait(() -> {
		});
		assertFalse(popup.isShowing());
		// Although the save button was pressed twice, exactly one group appointment and one record
		// per participant exist, so the refused first attempt leaves nothing stored.
		assertEquals(1, db.getGruppenTermine(g).size());
		assertEquals(Arrays.asList(k, k2), db.getGruppenTermine(g).get(0).getTeilnehmer());
		assertEquals(1, db.getGruppenTermine(k).size());
		assertEquals("spät", db.getGruppenTermine(k2).get(0).getAnmerkung());
		SwingUtilities.invokeAndWait(owner::dispose);
	}

	@Test
	public void editedGroupAppointmentKeepsTheBilledStatusOnNoAndSkipsAMissingRecord() throws Exception {
		Klient k2 = DBConnectorTest.klient("Udo", "Tal", "1");
		db.newClient(k2);
		Gruppe g2 = new Gruppe(null, "Dienstag", "50", "", "Di", "19:00", "", "", false, new ArrayList<Klient>(Arrays.asList(k, k2)));
		db.newGroup(g2);
		GruppenTermin neu = new GruppenTermin(null, g2.getID(), "2026-04-07", "19:00", "", null);
		db.newGruppenTermin(g2, neu);
		// The first participant's record is already billed and carries an invoice name, which an
		// edit must not reset.
		db.newTermin(k, new EinzelTermin(null, k.getID(), neu.getId(), "", null, null, "", "50", true,
				Termin.BEZAHLTSTATUS_VERRECHNET, "", "r.docx", ""));
		EinzelTermin fehlt = new EinzelTermin(null, k2.getID(), neu.getId(), "", null, null, "", "50", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "");
		db.newTermin(k2, fehlt);
		// The group appointment is read while the second participant's record still exists; that
		// record is deleted right after, so the edit meets a participant without a record.
		GruppenTermin gt = db.getGruppenTermine(g2).get(0);
		db.deleteTerminInklDoku(fehlt.getId());

		JFrame owner = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			owner.pack();
			new NewGruppenTerminPopup(owner, "Termin bearbeiten", Dialog.ModalityType.MODELESS, db, g2, gt);
		});
		NewGruppenTerminPopup popup = offenerDialog();
		// Clears the second checkbox; the question asked after saving is answered with No.
		PelredexTest.components(popup.getContentPane(), JCheckBox.class).get(1).setSelected(false);
		klicke(popup, "Speichern");
		antworte(JOptionPane.NO_OPTION);
		assertFalse(popup.isShowing());
		EinzelTermin t = db.getEinzelTerminKlientfuerGruppenTermin(k, gt);
		// Status and invoice survive the answer No, the missing record is not created again, and
		// the popup closes.
		assertEquals(Termin.BEZAHLTSTATUS_VERRECHNET, t.getBezahltStatus());
		assertEquals("r.docx", t.getRechnung());
		assertNull(db.getEinzelTerminKlientfuerGruppenTermin(k2, gt));
		SwingUtilities.invokeAndWait(owner::dispose);
	}
}
