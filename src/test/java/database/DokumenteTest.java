/*
 * Tests document and invoice generation through DBConnector on a database in a temporary folder.
 * Before the connector opens, setUp copies the shipped template tree from src/main/dist/db into
 * that folder's db directory. Every test starts with one stored client and a stored group whose
 * only participant is that client. Generated .docx files are read back as plain text with Apache
 * POI and checked for filled-in values, leftover placeholders, file names and target folders. Two
 * tests drive NewTerminPopup and NewIndividualRechnungPopup on the Swing event thread to check
 * what they store or refuse.
 */
package database;

import static org.junit.Assert.*;

import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;
import pelredex.PelredexTest;
import ui.NewIndividualRechnungPopup;
import ui.NewTerminPopup;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Word documents and invoices through DBConnector, with the templates the build ships.
 */
public class DokumenteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	DBConnector db;
	Klient k;
	Gruppe g;

	@Before
	public void setUp() throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		Path dist = Paths.get("src/main/dist/db");
		try (Stream<Path> files = Files.walk(dist)) {
			// Files.walk visits a directory before its contents, so createDirectories has always
			// run before any file inside it is copied.
			for (Path p : (Iterable<Path>) files::iterator) {
				// Relativizing keeps the subpath: for example,
				// src/main/dist/db/Honorarvorlagen/x.docx becomes db/Honorarvorlagen/x.docx under
				// the temporary root.
				Path target = folder.getRoot().toPath().resolve("db").resolve(dist.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		db = DBConnectorTest.open(folder.getRoot());
		k = DBConnectorTest.klient("Eva", "Berg", "1");
		db.newClient(k);
		// The group holds the stored client object, whose ID newClient has already set.
		g = new Gruppe(null, "Montag", "40", "", "Mo", "18:00", "", "", false, new ArrayList<Klient>(Arrays.asList(k)));
		db.newGroup(g);
	}

	/**
	 * Returns the whole document text with paragraphs separated by newlines; the invoice asserts
	 * rely on this when they match address lines.
	 */
	static String text(File docx) throws Exception {
		try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(docx)))) {
			return extractor.getText();
		}
	}

	@Test
	public void documentationReportShowsTheTextAndPaymentDataOnlyWhenAsked() throws Exception {
		// The documentation is typed, in bold, into NewTerminPopup and saved there.
		SwingUtilities.invokeAndWait(() -> {
			JFrame owner = new JFrame();
			owner.pack();
			NewTerminPopup popup = new NewTerminPopup(owner, "Neuen Termin anlegen", Dialog.ModalityType.MODELESS, db, k);
			JTextPane doku = PelredexTest.components(popup.getContentPane(), JTextPane.class).get(0);
			SimpleAttributeSet fett = new SimpleAttributeSet();
			StyleConstants.setBold(fett, true);
			// With no selection, the bold attribute applies to the text inserted next, so the
			// stored documentation comes out as RTF.
			doku.setCharacterAttributes(fett, false);
			doku.replaceSelection("Gespräch");
			// The button is found by its label, so changing the label in the dialog breaks this
			// test.
			PelredexTest.components(popup.getContentPane(), JButton.class).stream()
					.filter(b -> b.getText().equals("Termin anlegen")).findFirst().get().doClick();
			owner.dispose();
		});
		assertTrue(db.getEinzelTermine(k).get(0).getDoku().startsWith("{\\rtf"));
		// A group appointment, plus an individual appointment pointing to it by ID, makes the
		// client report show the group text, its date and the (Gruppe) mark.
		GruppenTermin gt = new GruppenTermin(null, g.getID(), "2026-04-06", "18:00", "{\\rtf1 Gruppenarbeit}", null);
		db.newGruppenTermin(g, gt);
		db.newTermin(k, new EinzelTermin(null, k.getID(), gt.getId(), "", null, null, "", "40", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", ""));

		File mit = new File(folder.getRoot(), "mit.docx");
		File ohne = new File(folder.getRoot(), "ohne.docx");
		// The boolean decides whether the rate and payment-status lines are written: true adds
		// Stundensatz and Status, false leaves out both.
		db.createDokuWordFileForClient(k, mit, true);
		db.createDokuWordFileForClient(k, ohne, false);
		String text = text(mit);
		assertTrue(text.contains("Gespräch"));
		assertTrue(text.contains("Gruppenarbeit"));
		assertTrue(text.contains("2026-04-06"));
		assertTrue(text.contains("(Gruppe)"));
		// The 60 comes from the client record, not from the appointment's 40. Status: O is how the
		// open payment status prints.
		assertTrue(text.contains("Stundensatz: 60"));
		assertTrue(text.contains("Status: O"));
		assertFalse(text(ohne).contains("Stundensatz"));
		assertFalse(text(ohne).contains("Status:"));

		File gruppe = new File(folder.getRoot(), "gruppe.docx");
		// The group report names participants by first and last name and, with false, also leaves
		// out the rates.
		db.createDokuWordFileForGruppe(g, gruppe, false);
		assertTrue(text(gruppe).contains("Gruppenarbeit"));
		assertTrue(text(gruppe).contains("Eva Berg"));
		assertFalse(text(gruppe).contains("Stundensatz"));
	}

	@Test
	public void documentationExportRunsAgainIntoTheSameFolder() throws Exception {
		EinzelTermin t = TermineTest.termin(k, null, "2026-03-02");
		db.newTermin(k, t);
		File befund = folder.newFile("befund.pdf");
		// The false flag is the one the migration uses for individual appointments; 0 is the
		// expected return.
		assertEquals(0, db.writeFile(t, befund, false));
		File export = new File(folder.newFolder("export"), "export.txt");
		// A second export into the same folder must not fail. The folder then holds two entries:
		// the text file and one other.
		db.exportAllDoku(export);
		db.exportAllDoku(export);
		assertTrue(new String(Files.readAllBytes(export.toPath())).contains("header termin:"));
		assertEquals(2, export.getParentFile().list().length);
	}

	@Test
	public void formsFillTheirOwnTemplates() throws Exception {
		db.createQuartalsbestaetigungWordFileForClient(k, "1.4.2026", "Jaenner", "Maerz", "2026");
		db.createAufnahmeWordFileForClient(k, "1.4.2026", "15.3.2026");
		db.createWiederaufnahmeWordFileForClient(k, "1.4.2026");
		db.createAbschlussWordFileForClient(k, "1.4.2026", "April", "Juni", "2026");
		db.createAbbruchWordFileForClient(k, "1.4.2026");
		// Names starting with an underscore are left out, so only the five generated files are
		// counted.
		File[] written = new File(folder.getRoot(), "db/Quartalsbestaetigungen").listFiles((d, n) -> !n.startsWith("_"));
		assertEquals(5, written.length);
		for (File f : written) {
			String text = text(f);
			// Every form's file name ends with the client's first and last name joined by
			// underscores, and no ## placeholder may remain in its text.
			assertTrue(f.getName(), f.getName().endsWith("_Eva_Berg.docx"));
			// The stored birth date 1980-05-17 appears as 17.05.1980 in the filled text.
			assertTrue(text.contains("Eva Berg, geb. 17.05.1980, HV 1"));
			// The salutation Frau is chosen from the w field and combined with the stored surname.
			assertTrue(text.contains("Sehr geehrte Frau Richter,"));
			assertFalse(f.getName(), text.contains("##"));
			if (f.getName().contains("_Aufnahme")) {
				assertTrue(text.contains("15.3.2026"));
			}
			// Months and year passed as separate arguments appear as April bis Juni 2026 in the
			// text and as April-Juni2026 in the file name.
			if (f.getName().contains("_Abschluss_April-Juni2026")) {
				assertTrue(text.contains("April bis Juni 2026"));
			}
		}
	}

	@Test
	public void invoiceFromAppointmentsHasRecipientRowsAndSum() throws Exception {
		// The sender name and IBAN are stored first, because the invoice takes them and the
		// signature from the settings.
		db.setNutzerVorname("Erika");
		db.setNutzerNachname("Muster");
		db.setNutzerIBAN("AT12 3456");
		EinzelTermin einzel = TermineTest.termin(k, null, "2026-03-02");
		einzel.setId("3");
		// A non-null group ID makes this a group session; its rate 40,50 uses a decimal comma.
		EinzelTermin gruppe = new EinzelTermin("5", k.getID(), "4", "2026-03-09", null, null, "", "40,50", true,
				Termin.BEZAHLTSTATUS_OFFEN, "", "", "");
		// The two calls differ in the boolean and the date text. The first yields the Z 19 UStG
		// note; the second yields Z 27 UStG and the given date.
		File r1 = db.createRechnung("Eva Berg", "Gasse 1", "1010 Wien", new ArrayList<EinzelTermin>(Arrays.asList(einzel, gruppe)),
				true, null, "", "Eva Berg", "17.05.1980", "");
		File r2 = db.createRechnung("Eva Berg", "Gasse 1", "1010 Wien", new ArrayList<EinzelTermin>(Arrays.asList(einzel)),
				false, null, "1. April 2026", "Eva Berg", "17.05.1980", "");
		// The part before the first underscore differs, so consecutive invoices get distinct
		// prefixes.
		assertNotEquals(r1.getName().split("_")[0], r2.getName().split("_")[0]);
		assertEquals(new File(folder.getRoot(), "db/Honorarnoten"), r1.getParentFile());
		String text = text(r1);
		assertTrue(text.contains("Eva Berg\nGasse 1\n1010 Wien"));
		assertTrue(text.contains("Psychotherapie Einzel am 02.03.2026 à 60,00 € = 60,00 €"));
		assertTrue(text.contains("Psychotherapie Gruppe am 09.03.2026 à 40,50 €"));
		// 60,00 plus 40,50 gives 100,50, printed with a decimal comma, two decimals and the euro
		// sign.
		assertTrue(text.contains("Summe: 100,50 €"));
		assertTrue(text.contains("Z 19 UStG"));
		assertTrue(text.contains("Eva Berg, geb. 17.05.1980"));
		assertTrue(text.contains("AT12 3456"));
		// The text ends with the sender's first and last name as a signature, and no PLATZHALTER
		// marker may remain.
		assertTrue(text.trim().endsWith("Erika Muster"));
		assertFalse(text.contains("PLATZHALTER"));
		assertTrue(text(r2).contains("Z 27 UStG"));
		assertTrue(text(r2).contains("1. April 2026"));
	}

	@Test
	public void invoiceModesSetGreetingAndSignatureAndUploadReplacesTemplate() throws Exception {
		db.setNutzerVorname("Erika");
		db.setNutzerNachname("Muster");
		ArrayList<String> eins = new ArrayList<String>(Arrays.asList("1,5"));
		// This overload takes quantities, descriptions and prices as parallel lists, plus a mode
		// number. Quantity 1,5 times price 80 gives 120,00 €.
		File r = db.createRechnung("Kasse", "", "", eins, new ArrayList<String>(Arrays.asList("Beratung")),
				new ArrayList<String>(Arrays.asList("80")), true, null, 1, "", "", "", "");
		String text = text(r);
		assertTrue(text.contains("1,5 x Beratung à 80,00 € = 120,00 €"));
		// Mode 1 closes with the greeting and the full name; mode 2 ends at the greeting with no
		// name.
		assertTrue(text.contains("Grüßen Erika Muster"));
		assertTrue(text.trim().endsWith("Grüßen Erika Muster"));
		assertTrue(text(db.createRechnung("Kasse", "", "", eins, new ArrayList<String>(Arrays.asList("Beratung")),
				new ArrayList<String>(Arrays.asList("80")), true, null, 2, "", "", "", "")).trim().endsWith("Grüßen"));

		// Until a template is uploaded, the shipped one is used. After uploadHonorarnote, mode 0
		// fills PLATZHALTER_NAME in the custom document with the recipient.
		assertFalse(db.isHonorarnoteUploaded());
		File eigene = folder.newFile("eigene.docx");
		try (XWPFDocument doc = new XWPFDocument(); OutputStream out = Files.newOutputStream(eigene.toPath())) {
			doc.createParagraph().createRun().setText("Eigene Vorlage für PLATZHALTER_NAME");
			doc.write(out);
		}
		db.uploadHonorarnote(eigene);
		assertTrue(db.isHonorarnoteUploaded());
		assertTrue(text(db.createRechnung("Kasse", "", "", eins, new ArrayList<String>(Arrays.asList("Beratung")),
				new ArrayList<String>(Arrays.asList("80")), true, null, 0, "", "", "", "")).contains("Eigene Vorlage für Kasse"));
	}

	@Test
	public void invoiceDialogShowsTheGivenRowsAndRefusesMoreThanItsRows() throws Exception {
		JFrame owner = new JFrame();
		List<String> texte = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			owner.pack();
			NewIndividualRechnungPopup popup = new NewIndividualRechnungPopup(owner, "Rechnung erstellen",
					Dialog.ModalityType.MODELESS, db, "", "Kasse", "Gasse 1", "1010 Wien", true,
					new ArrayList<String>(Arrays.asList("2")), new ArrayList<String>(Arrays.asList("Supervision")),
					new ArrayList<String>(Arrays.asList("90")));
			// Collects every non-empty text field in component order, so the expected list checks
			// both the prefilled values and their order in the layout.
			texte.addAll(PelredexTest.components(popup.getContentPane(), JTextField.class).stream()
					.map(JTextField::getText).filter(t -> !t.isEmpty()).collect(Collectors.toList()));
		});
		assertEquals(Arrays.asList("Kasse", "Gasse 1", "1010 Wien", "2", "Supervision", "90"), texte);

		// Individual and group sessions at the same rate take a row each: 11 rates give 22 rows.
		ArrayList<EinzelTermin> termine = new ArrayList<EinzelTermin>();
		for (int i = 1; i <= 11; i++) {
			termine.add(new EinzelTermin(null, k.getID(), null, "2026-03-02", null, null, "", "" + (50 + i), true,
					Termin.BEZAHLTSTATUS_OFFEN, "", "", ""));
			termine.add(new EinzelTermin(null, k.getID(), "1", "2026-03-09", null, null, "", "" + (50 + i), true,
					Termin.BEZAHLTSTATUS_OFFEN, "", "", ""));
		}
		HashMap<Klient, ArrayList<EinzelTermin>> terminlisten = new HashMap<Klient, ArrayList<EinzelTermin>>();
		terminlisten.put(k, termine);
		// A one-element array lets the event-thread lambda hand back the result. It starts as a
		// non-null File, so the later null check proves that showDialog returned null.
		File[] rechnung = { new File("") };
		// Started with invokeLater so the test thread stays free to answer the warning that the 22
		// rows trigger.
		SwingUtilities.invokeLater(() -> rechnung[0] = new NewIndividualRechnungPopup(owner, "Rechnung erstellen",
				Dialog.ModalityType.MODELESS, db, terminlisten).showDialog());
		assertEquals("Zuviele Rechnungseinträge ausgewählt!", TermineTest.antworte(JOptionPane.OK_OPTION));
		assertNull(rechnung[0]);
		SwingUtilities.invokeAndWait(owner::dispose);
	}
}
