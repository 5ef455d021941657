/*
 * Stores clients, their persons, groups, appointments, institutions, billing addresses, attached
 * files and settings in an Access database over JDBC, and builds invoices from a .docx template.
 * Every read goes through query, which turns rows into string lists for the data objects' List
 * constructors. Every write goes through update, insert or updateRow, which bind values in the
 * order of the column-list constants. All statements share one lazily opened Connection. The
 * constructor derives the db folder, hands it to the superclass and builds the schema when the
 * database file is missing. Methods ending in OLD call the superclass directly and so read its
 * text files.
 */
package database;

import dataobjects.Institution;
import dataobjects.Person;
import dataobjects.termin.EinzelTermin;
import dataobjects.termin.GruppenTermin;
import dataobjects.termin.Termin;
import dataobjects.termintraeger.Gruppe;
import dataobjects.termintraeger.Klient;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.dbutils.DbUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import ui.KlientOverviewWindow;

/**
 * Keeps the data in the MS Access file named by the JDBC URL, through UCanAccess. The documents
 * and the reads of the old text-file store come from DBConnector_old, whose store is the db folder
 * beside the database file; the reads and writes it would do there are overridden here with the
 * database.
 */
public class DBConnector extends DBConnector_old {

	/**
	 * Folder of the invoice templates, the Handbuch and the Lizenzvertrag; ends with a separator.
	 */
	public static String honvorlagepath = "";

	// Column lists in the order of the data objects' toString, which their List constructors read.
	private static final String KLIENT = "ID, Vorname, Nachname, Geburtsdatum, Strasse, Strassennummer, PLZ, Ort, Telefon, eMail, Stundensatz, Abgeschlossen, HVZahl, Richtername, Richtergeschlecht, Weisung, Anmerkung, Institution, Zuweiser";
	/**
	 * Each list starts with ID, which insert and updateRow drop by cutting at the first comma, so
	 * ID must stay first; TERMIN must also keep Doku last, because updateTerminInternal cuts it
	 * off at the last comma.
	 */
	private static final String INSTITUTION = "ID, Name, Strasse, Strassennummer, PLZ, Ort, Adresszusatz, Telefon, eMail, Anmerkung";
	private static final String PERSON = "ID, K_ID, Name, Beziehung, Telefon, eMail, Anmerkung";
	private static final String GRUPPE = "ID, Gruppenname, Stundensatz, Stundensaetze, Termin, Uhrzeit, Frequenz, Anmerkung, Abgeschlossen";
	private static final String TERMIN = "ID, K_ID, GT_ID, Datum, Datum_verr, Datum_bez, Uhrzeit, Stundensatz, Anwesend, Bezahltstatus, Anmerkung, Rechnung, Doku";
	private static final String GRUPPENTERMIN = "ID, G_ID, Datum, Uhrzeit, Doku";

	/**
	 * The JDBC URL every connection opens; when the constructor had to create the database, the
	 * newdatabaseversion suffix stays on it for all later connections.
	 */
	private String dbstring;
	/**
	 * Ends with a separator; attached files, invoices and templates live below it.
	 */
	private String dbfolder;
	/**
	 * One connection shared by all statements, opened on first use by connection(); nothing in
	 * this class closes it.
	 */
	private Connection connection;
	/**
	 * Result of the last isDemo call; true until isDemo first runs.
	 */
	private boolean demo = true;

	public DBConnector(String dbstring) {
		this(dbstring, new File(dbstring.substring("jdbc:ucanaccess://".length())).getParent() + File.separator + "db" + File.separator);
	}

	private DBConnector(String dbstring, String dbfolder) {
		// The superclass keeps its text-file store under this folder with these file names; the
		// OLD methods below reach it.
		super(dbfolder, "clients.txt", "institutions.txt", "rechnungsadressen.txt", "persons.txt",
				"termine.txt", "groups.txt", "einkuenfte.txt", "ausgaben.txt");
		this.dbstring = dbstring;
		this.dbfolder = dbfolder;
		// honvorlagepath is static, so each new connector points every reader of it at its own
		// folder.
		honvorlagepath = dbfolder + "Honorarvorlagen" + File.separator;
		// Made up front because createRechnung lists the Honorarnoten folder to find a free
		// invoice number.
		new File(dbfolder + "Honorarnoten").mkdirs();
		new File(dbfolder + "Quartalsbestaetigungen").mkdirs();
		// Existence is tested on the bare file path after the URL prefix.
		if (!new File(dbstring.substring("jdbc:ucanaccess://".length())).exists()) {
			// With this UCanAccess option a missing file is created on connect, so the first
			// connection opened in createDatabase makes an empty Access 2010 database.
			this.dbstring = dbstring + ";newdatabaseversion=V2010";
			createDatabase();
		}
	}

	/**
	 * Creates every table and the settings row with the defaults, and one institution, since the
	 * last institution can never be deleted.
	 */
	public void createDatabase() {
		// t is the type plus the separator put after each text column, so each table string below
		// ends its last column explicitly.
		String t = " TEXT(255), ";
		// Institutionen and Rechnungsadressen share this layout, which is why one INSTITUTION list
		// and one werte(Institution) serve both tables.
		String adresse = " (ID COUNTER PRIMARY KEY, Name" + t + "Strasse" + t + "Strassennummer" + t + "PLZ" + t + "Ort" + t
				+ "Adresszusatz" + t + "Telefon" + t + "eMail" + t + "Anmerkung MEMO)";
		// No foreign keys are declared, so the links through K_ID, G_ID, GT_ID and T_ID are kept
		// only by the delete methods of this class.
		String[] tables = {
				"Einstellungen (ID COUNTER PRIMARY KEY, Theme" + t + "Schriftgroesse" + t + "Erststart" + t + "Adminoptionen"
						+ t + "Kompaktansicht" + t + "Forensik" + t + "RechnungsmodusWord" + t + "NutzerVorname" + t
						+ "NutzerNachname" + t + "NutzerAnschrift" + t + "NutzerOrt" + t + "NutzerBeruf" + t + "NutzerIBAN" + t
						+ "NutzerSerial TEXT(255))",
				"Institutionen" + adresse, "Rechnungsadressen" + adresse,
				"Klienten (ID COUNTER PRIMARY KEY, Vorname" + t + "Nachname" + t + "Geburtsdatum" + t + "Strasse" + t
						+ "Strassennummer" + t + "PLZ" + t + "Ort" + t + "Telefon" + t + "eMail" + t + "Stundensatz" + t
						+ "Abgeschlossen YESNO, HVZahl" + t + "Richtername" + t + "Richtergeschlecht" + t
						+ "Weisung MEMO, Anmerkung MEMO, Institution" + t + "Zuweiser TEXT(255))",
				"Personen (ID COUNTER PRIMARY KEY, K_ID INTEGER, Name" + t + "Beziehung" + t + "Telefon" + t + "eMail" + t
						+ "Anmerkung MEMO)",
				"Gruppen (ID COUNTER PRIMARY KEY, Gruppenname" + t + "Stundensatz" + t + "Stundensaetze" + t + "Termin" + t
						+ "Uhrzeit" + t + "Frequenz" + t + "Anmerkung MEMO, Abgeschlossen YESNO)",
				"Gruppenteilnehmer (ID COUNTER PRIMARY KEY, G_ID INTEGER, K_ID INTEGER)",
				"Termine (ID COUNTER PRIMARY KEY, K_ID INTEGER, GT_ID INTEGER, Datum" + t + "Datum_verr" + t + "Datum_bez" + t
						+ "Uhrzeit" + t + "Stundensatz" + t + "Anwesend YESNO, Bezahltstatus" + t + "Anmerkung MEMO, Rechnung"
						+ t + "Doku MEMO)",
				"Gruppentermine (ID COUNTER PRIMARY KEY, G_ID INTEGER, Datum" + t + "Uhrzeit" + t + "Doku MEMO)",
				"Dateien (ID COUNTER PRIMARY KEY, T_ID INTEGER, Gruppentermin YESNO, Pfad MEMO)" };
		Statement statement = null;
		try {
			statement = connection().createStatement();
			// A failing CREATE TABLE throws out of the loop, so later tables are not made, yet the
			// settings row and the institution below are still attempted.
			for (String table : tables) {
				statement.execute("CREATE TABLE " + table);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			DbUtils.closeQuietly(statement);
		}
		// All settings are stored as text and read back with Integer.parseInt or
		// Boolean.parseBoolean, so these defaults must stay parseable.
		update("INSERT INTO Einstellungen (Theme, Schriftgroesse, Erststart, Adminoptionen, Kompaktansicht, Forensik, "
				+ "RechnungsmodusWord, NutzerVorname, NutzerNachname, NutzerAnschrift, NutzerOrt, NutzerBeruf, NutzerIBAN, "
				+ "NutzerSerial) VALUES ('0', '12', 'true', 'false', 'false', 'true', 'true', '', '', '', '', '', '', '')");
		// Passed with a null ID; newInstitution sets the generated ID on it.
		newInstitution(new Institution(null, "Privat", "", "", "", "", "", "", "", ""));
	}

	// ---------------------------------------------------------------- access

	private Connection connection() throws SQLException {
		// A closed connection is replaced, so callers never hold a Connection themselves.
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(dbstring);
		}
		return connection;
	}

	/**
	 * Runs a query and returns its rows as text, null values as "". An error gives no rows.
	 */
	private ArrayList<List<String>> query(String sql, Object... params) {
		ArrayList<List<String>> rows = new ArrayList<List<String>>();
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			statement = connection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameter indexes start at 1, so params must be in the order of the ?
				// marks.
				statement.setObject(i + 1, params[i]);
			}
			result = statement.executeQuery();
			int columns = result.getMetaData().getColumnCount();
			while (result.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 1; i <= columns; i++) {
					String value = result.getString(i);
					// NULL becomes "", which is why termine compares getG_id with "" to find
					// individual appointments.
					row.add(value == null ? "" : value);
				}
				rows.add(row);
			}
		} catch (SQLException ex) {
			// An exception ends the loop; rows read before it stay in the list, and a failure
			// looks like an empty result to the caller.
			ex.printStackTrace();
		} finally {
			// closeQuietly ignores nulls and close errors, so this also works when
			// prepareStatement failed.
			DbUtils.closeQuietly(result);
			DbUtils.closeQuietly(statement);
		}
		return rows;
	}

	/**
	 * Runs a statement. Returns the new ID for an INSERT, else the number of rows changed; -1 on
	 * an error.
	 */
	private int update(String sql, Object... params) {
		PreparedStatement statement = null;
		ResultSet keys = null;
		try {
			// Generated keys are requested for every statement, though only INSERTs read them.
			statement = connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			int count = statement.executeUpdate();
			// The test is a case-sensitive prefix match, so an INSERT written in lower case
			// returns the row count instead of the new ID.
			if (sql.startsWith("INSERT")) {
				keys = statement.getGeneratedKeys();
				// For a one-row INSERT this is the COUNTER ID; no key returns -1, the same as an
				// error.
				return keys.next() ? keys.getInt(1) : -1;
			}
			return count;
		} catch (SQLException ex) {
			ex.printStackTrace();
			// -1 is the only error signal; callers test for a result below 0.
			return -1;
		} finally {
			DbUtils.closeQuietly(keys);
			DbUtils.closeQuietly(statement);
		}
	}

	/**
	 * INSERT of the values into the columns of the list after its ID; returns the new ID as text.
	 */
	private String insert(String table, String columns, Object... values) {
		// For "ID, Name, Strasse" cols becomes " Name, Strasse", so values must come in that
		// order, one for each column.
		String cols = columns.substring(columns.indexOf(',') + 1);
		// One mark for each value: three values give "?, ?, ?".
		String marks = String.join(", ", Collections.nCopies(values.length, "?"));
		// The ID comes back as text for the setID methods; a failed insert gives "-1".
		return "" + update("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", values);
	}

	/**
	 * UPDATE of the columns of the list after its ID with the values, for the row with this ID.
	 */
	private int updateRow(String table, String columns, String id, Object... values) {
		// Example: "ID, K_ID, Name" gives " K_ID, Name", then " K_ID = ?, Name = ?".
		String cols = columns.substring(columns.indexOf(',') + 1).replace(",", " = ?,") + " = ?";
		// The ID is added as the last parameter, for the WHERE mark.
		Object[] params = Arrays.copyOf(values, values.length + 1);
		// An ID that nr turns into null makes the condition ID = NULL, which matches no row, so
		// nothing changes and 0 is returned.
		params[values.length] = nr(id);
		return update("UPDATE " + table + " SET " + cols + " WHERE ID = ?", params);
	}

	/**
	 * An ID as a number for the INTEGER columns; an empty ID, or the "null" and "g..." IDs of the
	 * old store, is none.
	 */
	private static Integer nr(String id) {
		// "42" gives 42, while null, "", "null" and "g3" give null; a digit string beyond
		// Integer.MAX_VALUE makes Integer.valueOf throw NumberFormatException.
		return (id == null || !id.matches("[0-9]+")) ? null : Integer.valueOf(id);
	}

	// ---------------------------------------------------------------- settings

	private String setting(String name) {
		// Reads only the first row, which is the one createDatabase inserts; no row reads as "".
		ArrayList<List<String>> rows = query("SELECT " + name + " FROM Einstellungen");
		return rows.isEmpty() ? "" : rows.get(0).get(0);
	}

	private void setSetting(String name, Object value) {
		// There is no WHERE clause, so every settings row changes; the value is stored as text, so
		// true becomes "true" and 12 becomes "12".
		update("UPDATE Einstellungen SET " + name + " = ?", "" + value);
	}

	public int getTheme() {
		// A null parent shows the error dialog without an owner window.
		return getTheme(null);
	}

	/**
	 * Reports on the parent when the database cannot be read, and then gives theme 0.
	 */
	public int getTheme(JFrame parent) {
		ArrayList<List<String>> rows = query("SELECT Theme FROM Einstellungen");
		if (rows.isEmpty()) {
			JOptionPane.showMessageDialog(parent, "Fehler beim Lesen der Datenbank " + dbstring, "Fehler",
					JOptionPane.ERROR_MESSAGE);
			return 0;
		}
		// A stored value that is not an integer makes parseInt throw.
		return Integer.parseInt(rows.get(0).get(0));
	}

	public void setTheme(int theme) {
		setSetting("Theme", theme);
	}

	public int getSchriftgroesse() {
		// An empty or missing value makes parseInt throw NumberFormatException.
		return Integer.parseInt(setting("Schriftgroesse"));
	}

	public void setSchriftgroesse(int schriftgroesse) {
		setSetting("Schriftgroesse", schriftgroesse);
	}

	public boolean isAdminOptionsEnabled() {
		// parseBoolean is true only for "true", in any case; "" and every other text read as
		// false.
		return Boolean.parseBoolean(setting("Adminoptionen"));
	}

	public boolean isCompactViewEnabled() {
		return Boolean.parseBoolean(setting("Kompaktansicht"));
	}

	public boolean isForensicSettingEnabled() {
		return Boolean.parseBoolean(setting("Forensik"));
	}

	public boolean isRechnungsmodusWordEnabled() {
		return Boolean.parseBoolean(setting("RechnungsmodusWord"));
	}

	public boolean isFirstStart() {
		return Boolean.parseBoolean(setting("Erststart"));
	}

	public void setFirstStart(boolean firststart) {
		setSetting("Erststart", firststart);
	}

	public String getNutzerVorname() {
		return setting("NutzerVorname");
	}

	public void setNutzerVorname(String value) {
		setSetting("NutzerVorname", value);
	}

	public String getNutzerNachname() {
		return setting("NutzerNachname");
	}

	public void setNutzerNachname(String value) {
		setSetting("NutzerNachname", value);
	}

	public String getNutzerAnschrift() {
		return setting("NutzerAnschrift");
	}

	public void setNutzerAnschrift(String value) {
		setSetting("NutzerAnschrift", value);
	}

	public String getNutzerOrt() {
		return setting("NutzerOrt");
	}

	public void setNutzerOrt(String value) {
		setSetting("NutzerOrt", value);
	}

	public String getNutzerBeruf() {
		return setting("NutzerBeruf");
	}

	public void setNutzerBeruf(String value) {
		setSetting("NutzerBeruf", value);
	}

	public String getNutzerIBAN() {
		return setting("NutzerIBAN");
	}

	public void setNutzerIBAN(String value) {
		setSetting("NutzerIBAN", value);
	}

	public String getNutzerSerial() {
		return setting("NutzerSerial");
	}

	public void setNutzerSerial(String value) {
		setSetting("NutzerSerial", value);
	}

	/**
	 * Checks the stored licence key and sets the demo flag that getDemo returns.
	 */
	public boolean isDemo() {
		// The serial is read again on each call; since isKeyAccepted returns false for any serial,
		// demo becomes true here.
		demo = !isKeyAccepted(getNutzerSerial());
		return demo;
	}

	/**
	 * No key algorithm is known here, so this stands in for a licence server that refuses every
	 * key: demo mode stays on.
	 */
	private static boolean isKeyAccepted(String serial) {
		return false;
	}

	/**
	 * Gives the field without reading the database.
	 */
	public boolean getDemo() {
		return demo;
	}

	// ---------------------------------------------------------------- institutions

	private ArrayList<Institution> institutions(String table, String where, Object... params) {
		// Serves both address tables; where is appended right after the table name, so it must
		// start with a space.
		ArrayList<Institution> list = new ArrayList<Institution>();
		for (List<String> row : query("SELECT " + INSTITUTION + " FROM " + table + where, params)) {
			list.add(new Institution(row));
		}
		return list;
	}

	/**
	 * The nine values after ID in INSTITUTION order, used by both the INSERT and the UPDATE.
	 */
	private static Object[] werte(Institution i) {
		return new Object[] { i.getName(), i.getStrasse(), i.getStrassennummer(), i.getPlz(), i.getOrt(),
				i.getAdresszusatz(), i.getTelefonnummer(), i.getEmail(), i.getAnmerkung() };
	}

	@Override
	public ArrayList<Institution> getInstitutions() {
		return institutions("Institutionen", " ORDER BY ID");
	}

	public Institution getInstitution(String id) {
		// A non-numeric ID binds null, finds no row and gives null.
		ArrayList<Institution> list = institutions("Institutionen", " WHERE ID = ?", nr(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public void newInstitution(Institution i) {
		i.setID(insert("Institutionen", INSTITUTION, werte(i)));
	}

	public void updateInstitution(Institution i) {
		updateRow("Institutionen", INSTITUTION, i.getID(), werte(i));
	}

	public void deleteInstitution(String id) {
		// Runs whether or not clients still name the institution; hasInstitutionClients is the
		// separate check.
		update("DELETE FROM Institutionen WHERE ID = ?", nr(id));
	}

	public boolean hasInstitutionClients(String id) {
		// Klienten.Institution is a text column, so the ID is compared as given and not through
		// nr.
		return !query("SELECT ID FROM Klienten WHERE Institution = ?", id).isEmpty();
	}

	@Override
	public ArrayList<Institution> getRechnungsadressen() {
		return institutions("Rechnungsadressen", " ORDER BY ID");
	}

	public Institution getRechnungsadresse(String id) {
		ArrayList<Institution> list = institutions("Rechnungsadressen", " WHERE ID = ?", nr(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public void newRechnungsadresse(Institution i) {
		i.setID(insert("Rechnungsadressen", INSTITUTION, werte(i)));
	}

	public void updateRechnungsadresse(Institution i) {
		updateRow("Rechnungsadressen", INSTITUTION, i.getID(), werte(i));
	}

	public void deleteRechnungsadresse(String id) {
		update("DELETE FROM Rechnungsadressen WHERE ID = ?", nr(id));
	}

	// ---------------------------------------------------------------- clients and persons

	private ArrayList<Klient> clients(String sql, Object... params) {
		ArrayList<Klient> list = new ArrayList<Klient>();
		// sql is the whole statement, so the caller must select the KLIENT columns in order for
		// new Klient(row).
		for (List<String> row : query(sql, params)) {
			list.add(new Klient(row));
		}
		return list;
	}

	/**
	 * Eighteen values after ID in KLIENT order; Abgeschlossen goes as a boolean into the YESNO
	 * column.
	 */
	private static Object[] werte(Klient k) {
		return new Object[] { k.getVorname(), k.getNachname(), k.getGeburtsdatum(), k.getStrasse(),
				k.getStrassennummer(), k.getPlz(), k.getOrt(), k.getTelefonnummer(), k.getEmail(), k.getStundensatz(),
				k.isAbgeschlossen(), k.getHvzahl(), k.getRichtername(), k.getRichtergeschlecht(), k.getWeisung(),
				k.getAnmerkung(), k.getInstitution(), k.getZuweiser() };
	}

	@Override
	public ArrayList<Klient> getClients() {
		return clients("SELECT " + KLIENT + " FROM Klienten ORDER BY ID");
	}

	@Override
	public Klient getClientByID(String id) {
		ArrayList<Klient> list = clients("SELECT " + KLIENT + " FROM Klienten WHERE ID = ?", nr(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores the client and sets its new ID on it.
	 */
	@Override
	public void newClient(Klient k) {
		k.setID(insert("Klienten", KLIENT, werte(k)));
	}

	public void updateClient(Klient k) {
		updateRow("Klienten", KLIENT, k.getID(), werte(k));
	}

	/**
	 * Return codes as in DBConnector_old: 2 already closed, 0 written, 3 failure.
	 */
	@Override
	public int closeClient(Klient k) {
		return setAbgeschlossen("Klienten", k, true);
	}

	/**
	 * 2 not closed, 0 written, 3 failure.
	 */
	@Override
	public int openClient(Klient k) {
		return setAbgeschlossen("Klienten", k, false);
	}

	private int setAbgeschlossen(String table, dataobjects.termintraeger.TerminTraeger t, boolean abgeschlossen) {
		// Nothing is written when the flag already has the wanted value.
		if (t.isAbgeschlossen() == abgeschlossen) {
			return 2;
		}
		// The object's flag changes before the write, so it keeps the new value even when 3 is
		// returned.
		t.setAbgeschlossen(abgeschlossen);
		// TerminTraeger covers both Klient and Gruppe, whose tables both have an Abgeschlossen
		// column.
		return update("UPDATE " + table + " SET Abgeschlossen = ? WHERE ID = ?", abgeschlossen, nr(t.getID())) < 0 ? 3 : 0;
	}

	/**
	 * Deletes the client with its persons, appointments, their files and its group memberships.
	 */
	public void deleteClient(Klient k) {
		// Files are removed from disk first, while the Dateien and Termine rows that locate them
		// still exist.
		for (File f : getAllFilesForTermin(k, null)) {
			f.delete();
		}
		// Must run before Termine is cleared, since the subquery finds the file rows through the
		// client's appointment IDs.
		update("DELETE FROM Dateien WHERE Gruppentermin = false AND T_ID IN (SELECT ID FROM Termine WHERE K_ID = ?)", nr(k.getID()));
		// Dependent rows go first, the client row last.
		update("DELETE FROM Termine WHERE K_ID = ?", nr(k.getID()));
		update("DELETE FROM Personen WHERE K_ID = ?", nr(k.getID()));
		update("DELETE FROM Gruppenteilnehmer WHERE K_ID = ?", nr(k.getID()));
		update("DELETE FROM Klienten WHERE ID = ?", nr(k.getID()));
	}

	@Override
	public ArrayList<Person> getAllPersonsForClient(Klient k) {
		ArrayList<Person> list = new ArrayList<Person>();
		// Ordered by ID, so persons come in the order they were created.
		for (List<String> row : query("SELECT " + PERSON + " FROM Personen WHERE K_ID = ? ORDER BY ID", nr(k.getID()))) {
			list.add(new Person(row));
		}
		return list;
	}

	public Person getPerson(String pid) {
		List<List<String>> rows = query("SELECT " + PERSON + " FROM Personen WHERE ID = ?", nr(pid));
		return rows.isEmpty() ? null : new Person(rows.get(0));
	}

	/**
	 * The person belongs to the client named by its own client ID.
	 */
	@Override
	public void newPerson(Klient k, Person p) {
		// K_ID is taken from p.getClientID(), so the person must already carry its client's ID.
		p.setID(insert("Personen", PERSON, nr(p.getClientID()), p.getName(), p.getRelation(), p.getTelefonnummer(),
				p.getEmail(), p.getAnmerkung()));
	}

	public void updatePerson(Person p) {
		// K_ID is rewritten too, so a changed client ID on p moves the person to that client.
		updateRow("Personen", PERSON, p.getID(), nr(p.getClientID()), p.getName(), p.getRelation(),
				p.getTelefonnummer(), p.getEmail(), p.getAnmerkung());
	}

	@Override
	public void deletePerson(Klient k, String pid) {
		// The K_ID condition means a person ID that belongs to another client deletes nothing.
		update("DELETE FROM Personen WHERE ID = ? AND K_ID = ?", nr(pid), nr(k.getID()));
	}

	// ---------------------------------------------------------------- groups

	private static Object[] werte(Gruppe g) {
		// Eight values in GRUPPE order; Stundensaetze is always written as "".
		return new Object[] { g.getGruppenname(), g.getStundensatz(), "", g.getTermin(), g.getUhrzeit(),
				g.getFrequenz(), g.getAnmerkung(), g.isAbgeschlossen() };
	}

	private ArrayList<Gruppe> groups(String where, Object... params) {
		ArrayList<Gruppe> list = new ArrayList<Gruppe>();
		for (List<String> row : query("SELECT " + GRUPPE + " FROM Gruppen" + where, params)) {
			Gruppe g = new Gruppe(row);
			// Each group costs one further query for its participants.
			g.setTeilnehmer(getClientsForGroup(g));
			list.add(g);
		}
		return list;
	}

	@Override
	public ArrayList<Gruppe> getGroups() {
		return groups(" ORDER BY ID");
	}

	public Gruppe getGroupByID(String id) {
		ArrayList<Gruppe> list = groups(" WHERE ID = ?", nr(id));
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ArrayList<Klient> getClientsForGroup(Gruppe g) {
		// Participants here come from Gruppenteilnehmer, not from appointment records.
		return clients("SELECT " + KLIENT + " FROM Klienten WHERE ID IN (SELECT K_ID FROM Gruppenteilnehmer WHERE G_ID = ?) ORDER BY ID",
				nr(g.getID()));
	}

	/**
	 * Stores the group with its participants and sets its new ID on it.
	 */
	@Override
	public void newGroup(Gruppe g) {
		// The ID must be set before setTeilnehmer, which keys the participant rows on it.
		g.setID(insert("Gruppen", GRUPPE, werte(g)));
		setTeilnehmer(g);
	}

	public void updateGroup(Gruppe g) {
		updateRow("Gruppen", GRUPPE, g.getID(), werte(g));
		setTeilnehmer(g);
	}

	private void setTeilnehmer(Gruppe g) {
		// Participant rows are replaced wholesale: all are deleted, then one row is inserted for
		// each client in the list.
		update("DELETE FROM Gruppenteilnehmer WHERE G_ID = ?", nr(g.getID()));
		for (Klient k : g.getTeilnehmer()) {
			update("INSERT INTO Gruppenteilnehmer (G_ID, K_ID) VALUES (?, ?)", nr(g.getID()), nr(k.getID()));
		}
	}

	@Override
	public int closeGroup(Gruppe g) {
		return setAbgeschlossen("Gruppen", g, true);
	}

	@Override
	public int openGroup(Gruppe g) {
		return setAbgeschlossen("Gruppen", g, false);
	}

	/**
	 * Deletes the group with its appointments, the participants' records of them, their files and
	 * the participant list.
	 */
	public void deleteGroup(Gruppe g) {
		// Works through the group's appointments before their rows are deleted, since it needs
		// their IDs.
		for (GruppenTermin gt : gruppenTermine("G_ID = ?", nr(g.getID()))) {
			for (File f : getAllFilesForTermin(gt)) {
				f.delete();
			}
			update("DELETE FROM Dateien WHERE Gruppentermin = true AND T_ID = ?", nr(gt.getId()));
			// Removes the participants' records of this appointment, found by GT_ID.
			update("DELETE FROM Termine WHERE GT_ID = ?", nr(gt.getId()));
		}
		// Rows that refer to the group go before the group row itself.
		update("DELETE FROM Gruppentermine WHERE G_ID = ?", nr(g.getID()));
		update("DELETE FROM Gruppenteilnehmer WHERE G_ID = ?", nr(g.getID()));
		update("DELETE FROM Gruppen WHERE ID = ?", nr(g.getID()));
	}

	// ---------------------------------------------------------------- appointments

	/**
	 * The columns of Termine after the ID, without Doku.
	 */
	private static Object[] werte(EinzelTermin t) {
		// getG_id holds the group appointment's ID, which is written to GT_ID.
		return new Object[] { nr(t.getK_id()), nr(t.getG_id()), t.getDatum(), t.getDatum_verr(), t.getDatum_bez(),
				t.getUhrzeit(), t.getStundensatz(), t.isAnwesend(), t.getBezahltStatus(), t.getAnmerkung(),
				t.getRechnung() };
	}

	/**
	 * A participant's record of a group appointment takes the date, time and documentation of
	 * that appointment.
	 */
	private ArrayList<EinzelTermin> termine(String where, Object... params) {
		ArrayList<EinzelTermin> list = new ArrayList<EinzelTermin>();
		// where goes between WHERE and ORDER BY, so it must be a bare condition.
		for (List<String> row : query("SELECT " + TERMIN + " FROM Termine WHERE " + where + " ORDER BY ID", params)) {
			EinzelTermin t = new EinzelTermin(row);
			// The windows tell an individual appointment by its null g_id.
			GruppenTermin gt = null;
			// A NULL GT_ID reaches here as "" from query.
			if (t.getG_id().equals("")) {
				t.setG_id(null);
			} else {
				// One extra query for each participant record.
				gt = getGruppenTerminByID(t.getG_id());
			}
			// If the group appointment no longer exists, the record keeps its own date, time and
			// documentation.
			if (gt != null) {
				t.setDatum(gt.getDatum());
				t.setUhrzeit(gt.getUhrzeit());
				t.setDoku(gt.getDoku());
			}
			list.add(t);
		}
		return list;
	}

	@Override
	public ArrayList<EinzelTermin> getAllTermine(Klient k) {
		return termine("K_ID = ?", nr(k.getID()));
	}

	@Override
	public ArrayList<EinzelTermin> getEinzelTermine(Klient k) {
		return getEinzelTermine(k.getID());
	}

	@Override
	public ArrayList<EinzelTermin> getEinzelTermine(String kid) {
		// GT_ID IS NULL picks the individual appointments; getGruppenTermine(Klient) uses IS NOT
		// NULL for the group records.
		return termine("K_ID = ? AND GT_ID IS NULL", nr(kid));
	}

	@Override
	public ArrayList<EinzelTermin> getGruppenTermine(Klient k) {
		return termine("K_ID = ? AND GT_ID IS NOT NULL", nr(k.getID()));
	}

	/**
	 * Stores the appointment for the client named by its own client ID and sets its new ID on it.
	 */
	@Override
	public void newTermin(Klient k, EinzelTermin t) {
		// copyOf pads the eleven values to twelve, and Doku fills the last slot, matching the
		// twelve columns of TERMIN after ID.
		Object[] values = Arrays.copyOf(werte(t), 12);
		values[11] = t.getDoku();
		t.setId(insert("Termine", TERMIN, values));
	}

	/**
	 * Writes the appointment under its ID, the documentation only with updatedoku. Returns 0, or 1
	 * on failure.
	 */
	@Override
	public int updateTerminInternal(Klient k, String oldtermin, EinzelTermin t, boolean updatedoku) {
		// Dropping ", Doku" from TERMIN leaves eleven columns for the eleven values of werte(t).
		int result = updateRow("Termine", TERMIN.substring(0, TERMIN.lastIndexOf(',')), t.getId(), werte(t));
		if (updatedoku) {
			// The outcome of this write does not change the return value.
			update("UPDATE Termine SET Doku = ? WHERE ID = ?", t.getDoku(), nr(t.getId()));
		}
		return result < 0 ? 1 : 0;
	}

	public int updateTerminInternal(EinzelTermin t) {
		// Writes everything but the documentation.
		return updateTerminInternal(null, null, t, false);
	}

	@Override
	public void deleteTerminInklDoku(Klient k, String tid) {
		// The ID alone picks the row.
		deleteTerminInklDoku(tid);
	}

	public void deleteTerminInklDoku(String tid) {
		update("DELETE FROM Termine WHERE ID = ?", nr(tid));
	}

	private ArrayList<GruppenTermin> gruppenTermine(String where, Object... params) {
		ArrayList<GruppenTermin> list = new ArrayList<GruppenTermin>();
		for (List<String> row : query("SELECT " + GRUPPENTERMIN + " FROM Gruppentermine WHERE " + where + " ORDER BY ID", params)) {
			list.add(new GruppenTermin(row));
		}
		return list;
	}

	/**
	 * Each with its participants: the clients that have a record of it.
	 */
	@Override
	public ArrayList<GruppenTermin> getGruppenTermine(Gruppe g) {
		// Participants come from the Termine records with this GT_ID, not from Gruppenteilnehmer,
		// so a member without a record is not listed.
		ArrayList<GruppenTermin> list = gruppenTermine("G_ID = ?", nr(g.getID()));
		for (GruppenTermin gt : list) {
			gt.setTeilnehmer(clients("SELECT " + KLIENT + " FROM Klienten WHERE ID IN (SELECT K_ID FROM Termine WHERE GT_ID = ?) ORDER BY ID",
					nr(gt.getId())));
		}
		return list;
	}

	public GruppenTermin getGruppenTerminByID(String gtid) {
		ArrayList<GruppenTermin> list = gruppenTermine("ID = ?", nr(gtid));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores the group appointment for the group named by its own group ID and sets its new ID on
	 * it.
	 */
	public void newGruppenTermin(Gruppe g, GruppenTermin gt) {
		// G_ID is taken from gt.getG_id(), not from g.
		gt.setId(insert("Gruppentermine", GRUPPENTERMIN, nr(gt.getG_id()), gt.getDatum(), gt.getUhrzeit(), gt.getDoku()));
	}

	public int updateGruppentermin(Gruppe g, GruppenTermin oldtermin, GruppenTermin newtermin) {
		// Only newtermin is written, under its own ID.
		return updateRow("Gruppentermine", GRUPPENTERMIN, newtermin.getId(), nr(newtermin.getG_id()), newtermin.getDatum(),
				newtermin.getUhrzeit(), newtermin.getDoku()) < 0 ? 1 : 0;
	}

	@Override
	public void deleteGruppenTerminInklDoku(Gruppe g, String gtid) {
		update("DELETE FROM Gruppentermine WHERE ID = ?", nr(gtid));
	}

	/**
	 * @return the client's record of the group appointment, or null
	 */
	public EinzelTermin getEinzelTerminKlientfuerGruppenTermin(Klient k, GruppenTermin gt) {
		// The first matching record is returned.
		ArrayList<EinzelTermin> list = termine("K_ID = ? AND GT_ID = ?", nr(k.getID()), nr(gt.getId()));
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------------------------------------------------------------- files

	/**
	 * Copies the file into the db folder's Dateien folder and records it for the appointment.
	 * Return codes: 0 done, 1 a file of that name exists, 2 failure.
	 */
	public int writeFile(Termin t, File f, boolean gruppe) {
		// Group files go under "g" plus the group ID, others under the client ID: client 12,
		// appointment 34 and "bericht.pdf" give Dateien/12/12_34_bericht.pdf.
		String traeger = gruppe ? "g" + t.getG_id() : ((EinzelTermin) t).getK_id();
		File dir = new File(dbfolder + "Dateien" + File.separator + traeger);
		File copy = new File(dir, traeger + "_" + t.getId() + "_" + f.getName());
		try {
			dir.mkdirs();
			// createFile throws FileAlreadyExistsException when the name is taken, which returns 1
			// before anything is overwritten; REPLACE_EXISTING is needed because createFile has
			// just made the empty target.
			Files.copy(f.toPath(), Files.createFile(copy.toPath()), StandardCopyOption.REPLACE_EXISTING);
		} catch (FileAlreadyExistsException e) {
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// If the record cannot be written, the copy stays on disk and 2 is returned.
		return update("INSERT INTO Dateien (T_ID, Gruppentermin, Pfad) VALUES (?, ?, ?)", nr(t.getId()), gruppe, copy.getPath()) < 0 ? 2 : 0;
	}

	/**
	 * Removes the file and its record.
	 */
	public boolean deleteFile(Termin t, File f, boolean gruppe) {
		// The file is deleted whatever the record step does; the row matches only when f's path
		// text equals the stored Pfad, as it does for the Files built by files().
		f.delete();
		return update("DELETE FROM Dateien WHERE T_ID = ? AND Gruppentermin = ? AND Pfad = ?", nr(t.getId()), gruppe, f.getPath()) > 0;
	}

	private ArrayList<File> files(String where, Object... params) {
		ArrayList<File> files = new ArrayList<File>();
		for (List<String> row : query("SELECT Pfad FROM Dateien WHERE " + where + " ORDER BY ID", params)) {
			// Pfad holds the path as writeFile recorded it.
			files.add(new File(row.get(0)));
		}
		return files;
	}

	/**
	 * A null appointment gives all files of the client.
	 */
	@Override
	public ArrayList<File> getAllFilesForTermin(Klient k, EinzelTermin t) {
		if (t == null) {
			// A null appointment selects through all of the client's appointment IDs.
			return files("Gruppentermin = false AND T_ID IN (SELECT ID FROM Termine WHERE K_ID = ?)", nr(k.getID()));
		}
		return files("Gruppentermin = false AND T_ID = ?", nr(t.getId()));
	}

	/**
	 * A null appointment gives all files of the group.
	 */
	@Override
	public ArrayList<File> getAllFilesForTermin(Gruppe g, GruppenTermin gt) {
		if (gt == null) {
			// A null appointment selects through all of the group's appointment IDs.
			return files("Gruppentermin = true AND T_ID IN (SELECT ID FROM Gruppentermine WHERE G_ID = ?)", nr(g.getID()));
		}
		return getAllFilesForTermin(gt);
	}

	public ArrayList<File> getAllFilesForTermin(GruppenTermin gt) {
		return files("Gruppentermin = true AND T_ID = ?", nr(gt.getId()));
	}

	// ---------------------------------------------------------------- documents

	@Override
	public ArrayList<File> getAllFilesForClient(Klient k) {
		return getAllFilesForTermin(k, null);
	}

	@Override
	public ArrayList<File> getAllFilesForGruppe(Gruppe g) {
		return getAllFilesForTermin(g, null);
	}

	/**
	 * The text of the appointment's documentation, which is kept as RTF or plain text.
	 */
	@Override
	public String getDoku(Klient k, EinzelTermin t) {
		return text(t.getDoku());
	}

	@Override
	public String getDoku(Gruppe g, GruppenTermin gt) {
		return text(gt.getDoku());
	}

	private static String text(String doku) {
		// Text is taken as RTF only when it starts with "{\rtf"; other text is returned unchanged,
		// and null as "".
		if (doku == null || !doku.startsWith("{\\rtf")) {
			return doku == null ? "" : doku;
		}
		try {
			DefaultStyledDocument document = new DefaultStyledDocument();
			// Parsing into a styled document lets getText return the text without RTF control
			// words.
			new RTFEditorKit().read(new StringReader(doku), document, 0);
			return document.getText(0, document.getLength());
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error the raw RTF is returned.
			return doku;
		}
	}

	public String createAufnahmeWordFileForClient(Klient k, String datum, String aufnahmedatum) {
		// Delegates to createWordFileForClient of the superclass with the template name and file
		// suffix; fields that do not apply are passed as "".
		return createWordFileForClient(k, "Aufnahme", "_Aufnahme", datum, "", "", "", aufnahmedatum);
	}

	public String createWiederaufnahmeWordFileForClient(Klient k, String datum) {
		return createWordFileForClient(k, "Wiederaufnahme", "_Wiederaufnahme", datum, "", "", "", "");
	}

	public String createAbschlussWordFileForClient(Klient k, String datum, String beginnmonat, String endemonat, String jahr) {
		// The suffix joins the months with "-" and appends the year with no separator.
		return createWordFileForClient(k, "Abschluss", "_Abschluss_" + beginnmonat + "-" + endemonat + jahr, datum,
				beginnmonat, endemonat, jahr, "");
	}

	public String createAbbruchWordFileForClient(Klient k, String datum) {
		return createWordFileForClient(k, "Abbruch", "_Abbruch", datum, "", "", "", "");
	}

	// ---------------------------------------------------------------- invoices

	public File getHonorarnoteStandardFile() {
		return new File(honvorlagepath + "Honorarnote_Vorlage.docx");
	}

	public File getHonorarnoteUploadFile() {
		return new File(honvorlagepath + "Honorarnote_Upload.docx");
	}

	public boolean isHonorarnoteUploaded() {
		return getHonorarnoteUploadFile().exists();
	}

	public void uploadHonorarnote(File f) {
		try {
			// The upload replaces any earlier one and from then on is chosen over the standard
			// template.
			Files.copy(f.toPath(), getHonorarnoteUploadFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows of hours, service and rate. Returns the invoice, or null after an error dialog.
	 */
	public File createRechnung(String name, String strasse, String ort, ArrayList<String> anzahlstunden,
			ArrayList<String> leistungen, ArrayList<String> stundensaetze, boolean ust19, Component parent,
			int rechnungsmodus, String rechnungsdatum, String klientname, String geburtsdatum, String anmerkung) {
		if (!isRechnungsmodusWordEnabled()) {
			// With Word mode off, the superclass's createRechnung builds the invoice under a name
			// from createRechnungsdateiname; geburtsdatum and anmerkung are not passed on.
			return createRechnung(createRechnungsdateiname(klientname), name, strasse, ort, anzahlstunden, leistungen,
					stundensaetze, ust19, parent, rechnungsmodus, rechnungsdatum);
		}
		try {
			String nutzer = (getNutzerVorname() + " " + getNutzerNachname()).trim();
			String gruss = "";
			String unterschrift = nutzer;
			// Mode 1 puts the user's name in the greeting and drops the signature, mode 2 drops
			// both, and any other mode keeps only the signature.
			if (rechnungsmodus == 1) {
				gruss = nutzer;
				unterschrift = "";
			}
			if (rechnungsmodus == 2) {
				unterschrift = "";
			}
			if (rechnungsdatum == null || rechnungsdatum.equals("")) {
				// An empty date becomes today in the long format of the default locale.
				rechnungsdatum = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
			}
			ArrayList<String> zeilen = new ArrayList<String>();
			double summe = 0;
			// The row count follows leistungen, so the other two lists need at least as many
			// entries or get throws.
			for (int i = 0; i < leistungen.size(); i++) {
				// Decimal commas are accepted: "1,5" becomes 1.5.
				double anzahl = Double.parseDouble(anzahlstunden.get(i).replace(',', '.'));
				double satz = Double.parseDouble(stundensaetze.get(i).replace(',', '.'));
				summe += anzahl * satz;
				// Hours "2" and rate "80" give "2 x Sitzung à 80,00 € = 160,00 €" and add 160 to
				// the sum.
				zeilen.add(anzahlstunden.get(i) + " x " + leistungen.get(i) + " à " + betrag(satz) + " € = "
						+ betrag(anzahl * satz) + " €");
			}
			// The sum line is always added, so zeilen has at least one entry for the row
			// placeholder even when there are no rows.
			zeilen.add("Summe: " + betrag(summe) + " €");
			String klient = klientname;
			// geburtsdatum must not be null here.
			if (!geburtsdatum.equals("")) {
				klient += ", geb. " + geburtsdatum;
			}
			if (anmerkung != null && !anmerkung.equals("")) {
				klient += ", " + anmerkung;
			}

			File ordner = new File(dbfolder + "Honorarnoten");
			String datum = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// The invoice number is the date and the first serial that no invoice of that day has.
			int nummer = 0;
			File rechnung = null;
			// If createNewFile returns false because the file appeared meanwhile, the loop tries
			// the next number.
			while (rechnung == null || !rechnung.createNewFile()) {
				nummer++;
				// The "_" keeps prefix D1_ from matching the files of number 11.
				String prefix = datum + nummer + "_";
				if (ordner.list((dir, n) -> n.startsWith(prefix)).length == 0) {
					// Spaces in the client name become "_" in the file name.
					rechnung = new File(ordner, prefix + klientname.replace(' ', '_') + ".docx");
				}
			}
			LinkedHashMap<String, String> werte = new LinkedHashMap<String, String>();
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_NAME, name);
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_ANSCHRIFT, strasse);
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_ORT, ort);
			// ust19 chooses between the two texts for the tax placeholder.
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_UST, ust19 ? "19" : "27");
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_GRUSS, gruss);
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_UNTERSCHRIFT, unterschrift);
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_RECHNUNGSDATUM, rechnungsdatum);
			// The invoice number is the date text directly followed by the serial.
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_HNNUMMER, datum + nummer);
			werte.put(KlientOverviewWindow.PLATZHALTERSTRING_KLIENT, klient);
			// Name, profession, address and town are joined with ", ", empty parts included.
			werte.put("PLATZHALTER_NUTZER", String.join(", ", nutzer, getNutzerBeruf(), getNutzerAnschrift(), getNutzerOrt()));
			werte.put("PLATZHALTER_IBAN", getNutzerIBAN());

			// An uploaded template wins over the standard one.
			File vorlage = isHonorarnoteUploaded() ? getHonorarnoteUploadFile() : getHonorarnoteStandardFile();
			try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(vorlage.toPath()));
					FileOutputStream out = new FileOutputStream(rechnung)) {
				for (XWPFParagraph p : doc.getParagraphs()) {
					for (XWPFRun r : p.getRuns()) {
						// Only a run's first text is read, so a placeholder split across several
						// runs stays unreplaced.
						String text = r.getText(0);
						if (text == null) {
							continue;
						}
						// LinkedHashMap keeps the order of the puts above, so replacements run in
						// that order.
						for (String platzhalter : werte.keySet()) {
							text = text.replace(platzhalter, werte.get(platzhalter));
						}
						if (text.contains(KlientOverviewWindow.PLATZHALTERSTRING_RECHNUNGSZEILE)) {
							// The rows and the sum, one line each, in place of the row placeholder.
							r.setText(text.replace(KlientOverviewWindow.PLATZHALTERSTRING_RECHNUNGSZEILE, zeilen.get(0)), 0);
							for (String zeile : zeilen.subList(1, zeilen.size())) {
								// Each further row and the sum go on a new line inside the same
								// run.
								r.addBreak();
								r.setText(zeile);
							}
						} else {
							r.setText(text, 0);
						}
					}
				}
				doc.write(out);
			}
			return rechnung;
		} catch (Exception ex) {
			// Any exception ends here, including bad numbers and an unreadable template; the file
			// created to claim the number stays in Honorarnoten.
			JOptionPane.showMessageDialog(parent, "Fehler beim Erstellen der Rechnung.", "Fehler", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * One row for each appointment, as DBConnector_old builds them. Returns the invoice, or null
	 * after an error dialog.
	 */
	public File createRechnung(String name, String strasse, String ort, ArrayList<EinzelTermin> termine, boolean ust19,
			Component parent, String rechnungsdatum, String klientname, String geburtsdatum, String anmerkung) {
		ArrayList<String> anzahlstunden = new ArrayList<String>();
		ArrayList<String> leistungen = new ArrayList<String>();
		ArrayList<String> stundensaetze = new ArrayList<String>();
		// addRechnungszeilen of the superclass fills the three lists from the appointments.
		addRechnungszeilen(termine, anzahlstunden, leistungen, stundensaetze);
		// Mode 0 signs with the user's name.
		return createRechnung(name, strasse, ort, anzahlstunden, leistungen, stundensaetze, ust19, parent, 0,
				rechnungsdatum, klientname, geburtsdatum, anmerkung);
	}

	private static String betrag(double wert) {
		// The German locale gives a decimal comma and no grouping: 1234.5 becomes "1234,50".
		return String.format(Locale.GERMAN, "%.2f", wert);
	}

	// ---------------------------------------------------------------- the old text-file store

	public ArrayList<Klient> getClientsOLD() {
		// super skips this class's overrides and reads the text files.
		return super.getClients();
	}

	/**
	 * Each with its participants: the old clients that have a record of one of its appointments.
	 */
	public ArrayList<Gruppe> getGroupsOLD() {
		// For each group, every client and each client's group records are read again, so the work
		// grows with groups times clients.
		ArrayList<Gruppe> groups = super.getGroups();
		for (Gruppe g : groups) {
			for (Klient c : super.getClients()) {
				for (EinzelTermin r : super.getGruppenTermine(c.getID())) {
					// contains keeps a client with several records of the group from being added
					// more than once.
					if (g.getID().equals(r.getG_id()) && !g.getTeilnehmer().contains(c)) {
						g.getTeilnehmer().add(c);
					}
				}
			}
		}
		return groups;
	}

	public ArrayList<Institution> getInstitutionsOLD() {
		return super.getInstitutions();
	}

	public ArrayList<Institution> getRechnungsadressenOLD() {
		return super.getRechnungsadressen();
	}

	public ArrayList<GruppenTermin> getGruppenTermineOLD(Gruppe g) {
		return super.getGruppenTermine(g);
	}

	public String getDokuOLD(Gruppe g, GruppenTermin gt) {
		return super.getDoku(g, gt);
	}

	public String getDokuOLD(Klient k, EinzelTermin t) {
		return super.getDoku(k, t);
	}

	public ArrayList<File> getAllFilesForTerminOLD(Gruppe g, GruppenTermin gt) {
		return super.getAllFilesForTermin(g, gt);
	}

	public ArrayList<File> getAllFilesForTerminOLD(Klient k, EinzelTermin t) {
		return super.getAllFilesForTermin(k, t);
	}

	public ArrayList<EinzelTermin> getAllTermineOLD(Klient k) {
		return super.getAllTermine(k);
	}

	public ArrayList<Person> getAllPersonsForClientOLD(Klient k) {
		return super.getAllPersonsForClient(k);
	}

	/**
	 * "clientID-terminID" pairs, joined with ",", one for each old client record of the group
	 * appointment: a record with the appointment's ID and the group's ID as g_id.
	 */
	public String getZuordnungsstringGruppenTermineOLD(Gruppe g, String gtid) {
		ArrayList<String> pairs = new ArrayList<String>();
		for (Klient c : super.getClients()) {
			for (EinzelTermin r : super.getGruppenTermine(c.getID())) {
				if (g.getID().equals(r.getG_id()) && gtid.equals(r.getId())) {
					// Client 3 with record 17 gives "3-17"; two matches give "3-17,5-22", and none
					// gives "".
					pairs.add(c.getID() + "-" + r.getId());
				}
			}
		}
		return String.join(",", pairs);
	}
}
