/*
 * Holds one group record made of string fields, a closed flag inherited from the base class, and a
 * participant list. It is built either from explicit values or from a row of column strings. Both
 * routes end in fill, and the list constructor always passes an empty participant list. toString
 * writes the nine columns in the order the list constructor reads them, by index, and leaves out
 * the participants.
 */
package dataobjects.termintraeger;

import database.DBConnector;

import java.util.ArrayList;
import java.util.List;

public class Gruppe extends TerminTraeger {

	private String gruppenname;
	private String termin;
	private String uhrzeit;
	private String frequenz;
	private String anmerkung;
	ArrayList<Klient> clients;
	private String stundensatz;
	private String stundensaetze;

	/**
	 * Number of columns the list constructor reads, indexes 0 to 8.
	 */
	private static int COLUMNCOUNT = 9;

	public Gruppe() {

	}

	public Gruppe(String ID, String gruppenname, String stundensatz,
			String stundensaetze, String termin, String uhrzeit,
			String frequenz, String anmerkung, boolean abgeschlossen,
			ArrayList<Klient> teilnehmer) {
		fill(ID, gruppenname, stundensatz, stundensaetze, termin, uhrzeit,
				frequenz, anmerkung, abgeschlossen, teilnehmer);
	}

	public Gruppe(List<String> values) {
		// Copied so that padding never changes the caller's list; values past index 8 are ignored.
		List<String> templist = new ArrayList<String>(values);

		// pad missing columns with empty values
		for (int i = templist.size(); i < COLUMNCOUNT; i++) {
			templist.add("");
		}

		String paraabgeschlossen = templist.get(8);
		String stundensatz = templist.get(2);
		boolean abge;
		// Only "true", in any letter case, gives true; "", "yes" or "1" give false.
		abge = Boolean.parseBoolean(paraabgeschlossen);

		fill(templist.get(0), // ID
				templist.get(1), // gruppenname
				stundensatz, templist.get(3), templist.get(4), templist.get(5),
				templist.get(6), templist.get(7), abge, new ArrayList<Klient>());
	}

	/**
	 * The honorar argument is stored as stundensatz; the list is kept as passed, not copied.
	 */
	public void fill(String ID, String gruppenname, String honorar,
			String stundensaetze, String termin, String uhrzeit,
			String frequenz, String anmerkung, boolean abgeschlossen,
			ArrayList<Klient> teilnehmerListe) {
		this.ID = ID;
		this.gruppenname = gruppenname;
		this.termin = termin;
		this.frequenz = frequenz;
		this.anmerkung = anmerkung;
		this.abgeschlossen = abgeschlossen;
		this.stundensatz = honorar;
		this.uhrzeit = uhrzeit;
		this.clients = teilnehmerListe;
		this.stundensaetze = stundensaetze;
	}

	/**
	 * @return a String[] of the object data, to show on ui
	 */
	public String[] toArray() {
		// Shorter UI view that leaves out both rate fields and the closed flag; a null ID shows as
		// "null".
		String[] s = { "" + ID, gruppenname, termin, uhrzeit, frequenz,
				anmerkung };
		return s;
	}

	@Override
	public String toString() {
		// Column order matches the list constructor's indexes, with stundensatz at 2 and
		// stundensaetze at 3.
		return ID + DBConnector.COMMA_DELIMITER + gruppenname + DBConnector.COMMA_DELIMITER
				+ stundensatz + DBConnector.COMMA_DELIMITER + stundensaetze
				+ DBConnector.COMMA_DELIMITER + termin + DBConnector.COMMA_DELIMITER + uhrzeit
				+ DBConnector.COMMA_DELIMITER + frequenz + DBConnector.COMMA_DELIMITER + anmerkung
				+ DBConnector.COMMA_DELIMITER + abgeschlossen;
	}

	public String getGruppenname() {
		return gruppenname;
	}

	public void setGruppenname(String gruppenname) {
		this.gruppenname = gruppenname;
	}

	public String getTermin() {
		return termin;
	}

	public void setTermin(String termin) {
		this.termin = termin;
	}

	public String getFrequenz() {
		return frequenz;
	}

	public void setFrequenz(String frequenz) {
		this.frequenz = frequenz;
	}

	public String getAnmerkung() {
		return anmerkung;
	}

	public void setAnmerkung(String anmerkung) {
		this.anmerkung = anmerkung;
	}

	public String getUhrzeit() {
		return uhrzeit;
	}

	public void setUhrzeit(String uhrzeit) {
		this.uhrzeit = uhrzeit;
	}

	public String getStundensatz() {
		return stundensatz;
	}

	public void setStundensatz(String stundensatz) {
		this.stundensatz = stundensatz;
	}

	@Override
	public String[] getFullNameArray() {
		// A group's name array holds only its name.
		return new String[] { getGruppenname() };

	}

	public ArrayList<Klient> getTeilnehmer() {
		return clients;
	}

	public void setTeilnehmer(ArrayList<Klient> teilnehmer) {
		this.clients = teilnehmer;
	}

}
