/*
 * Holds one client record as strings and moves it between three shapes: the delimited row written
 * by toString and read back by the List constructor, the main table row from toArray, and the
 * getters and setters used by the dialogs. Both value constructors end in fill, which also sets
 * the inherited ID and abgeschlossen. Ordering goes by name through compareTo, while equality and
 * hashing go only by ID. So two clients can compare as 0 yet not be equal, and the reverse.
 */
package dataobjects.termintraeger;

import database.DBConnector;

import java.util.ArrayList;
import java.util.List;

public class Klient extends TerminTraeger implements Comparable<Klient> {

	private String vorname;
	private String nachname;
	private String geburtsdatum;
	private String strasse;
	private String strassennummer;
	private String plz;
	private String ort;
	private String telefonnummer;
	private String email;
	private String stundensatz;
	private String hvzahl;
	private String richtername;
	private String richtergeschlecht;
	private String weisung;
	private String anmerkung;
	private String institution;
	private String zuweiser;

	/**
	 * Number of columns in a stored row: the eighteen fields of the export header
	 * "ID;Vorname;...;Institution", followed by Zuweiser.
	 */
	private static int COLUMNCOUNT = 19;

	/**
	 * Leaves every field null; toString would then write the text null into each column.
	 */
	public Klient() {

	}

	/**
	 * Arguments follow the toString column order; abgeschlossen is the twelfth, as a boolean
	 * rather than text.
	 */
	public Klient(String ID, String vorname, String nachname, String geburtsdatum, String strasse,
			String strassennummer, String plz, String ort, String telefonnummer, String email,
			String stundensatz, boolean abgeschlossen, String hvzahl, String richtername,
			String richtergeschlecht, String weisung, String anmerkung, String institution,
			String zuweiser) {
		fill(ID, vorname, nachname, geburtsdatum, strasse, strassennummer, plz, ort, telefonnummer,
				email, stundensatz, abgeschlossen, hvzahl, richtername, richtergeschlecht, weisung,
				anmerkung, institution, zuweiser);
	}

	/**
	 * Expects columns in toString order. Missing trailing columns become "", extra columns are
	 * ignored.
	 */
	public Klient(List<String> values) {
		// Padding works on a copy, so the caller's list is left unchanged.
		List<String> t = new ArrayList<String>(values);
		// Example: a row of 17 values gets two empty strings appended, so institution and zuweiser
		// become empty instead of the get calls failing.
		for (int i = t.size(); i < COLUMNCOUNT; i++) {
			t.add("");
		}
		// Column 11 becomes true only for the text true in any case; an empty or padded column
		// gives false.
		fill(t.get(0), t.get(1), t.get(2), t.get(3), t.get(4), t.get(5), t.get(6), t.get(7),
				t.get(8), t.get(9), t.get(10), Boolean.parseBoolean(t.get(11)), t.get(12),
				t.get(13), t.get(14), t.get(15), t.get(16), t.get(17), t.get(18));
	}

	/**
	 * Stores each argument as given, with no checks or trimming; null arguments stay null.
	 */
	private void fill(String ID, String vorname, String nachname, String geburtsdatum,
			String strasse, String strassennummer, String plz, String ort, String telefonnummer,
			String email, String stundensatz, boolean abgeschlossen, String hvzahl,
			String richtername, String richtergeschlecht, String weisung, String anmerkung,
			String institution, String zuweiser) {
		this.ID = ID;
		this.vorname = vorname;
		this.nachname = nachname;
		this.geburtsdatum = geburtsdatum;
		this.strasse = strasse;
		this.strassennummer = strassennummer;
		this.plz = plz;
		this.ort = ort;
		this.telefonnummer = telefonnummer;
		this.email = email;
		this.stundensatz = stundensatz;
		this.abgeschlossen = abgeschlossen;
		this.hvzahl = hvzahl;
		this.richtername = richtername;
		this.richtergeschlecht = richtergeschlecht;
		this.weisung = weisung;
		this.anmerkung = anmerkung;
		this.institution = institution;
		this.zuweiser = zuweiser;
	}

	/**
	 * @return the row of the main table: the ID (hidden column) and eight visible cells, the
	 *         birth date as yyyy-MM-dd in its own cell
	 */
	public String[] toArray() {
		// Address cells join two fields with a space, e.g. strasse Hauptstr and number 5 give
		// Hauptstr 5; a null part appears as the text null.
		String[] s = { "" + ID, nachname, vorname, geburtsdatum, strasse + " " + strassennummer,
				plz + " " + ort, telefonnummer, email, anmerkung };
		return s;
	}

	@Override
	public String toString() {
		// Field order must match the indices read by Klient(List).
		String d = DBConnector.COMMA_DELIMITER;
		// abgeschlossen is written as true or false, which Klient(List) reads back with
		// Boolean.parseBoolean. A null field is written as null and comes back as that text, and a
		// value containing the delimiter would shift every later column.
		return ID + d + vorname + d + nachname + d + geburtsdatum + d + strasse + d
				+ strassennummer + d + plz + d + ort + d + telefonnummer + d + email + d
				+ stundensatz + d + abgeschlossen + d + hvzahl + d + richtername + d
				+ richtergeschlecht + d + weisung + d + anmerkung + d + institution + d + zuweiser;
	}

	/**
	 * Vorname first, unlike getFullNameArray; a missing part shows as null.
	 */
	public String getFullName() {
		return vorname + " " + nachname;
	}

	@Override
	public String[] getFullNameArray() {
		// Nachname first, the same order compareTo sorts by.
		return new String[] { nachname, vorname };
	}

	/**
	 * Sorts by Nachname, then Vorname, ignoring case.
	 */
	@Override
	public int compareTo(Klient o) {
		// String.valueOf turns a null name into the text null, so missing names sort as that word
		// instead of throwing. Example: meier and Meier give 0 here, so the Vorname decides.
		int c = String.valueOf(nachname).compareToIgnoreCase(String.valueOf(o.nachname));
		if (c != 0) {
			return c;
		}
		return String.valueOf(vorname).compareToIgnoreCase(String.valueOf(o.vorname));
	}

	@Override
	public boolean equals(Object o) {
		// Only the ID counts, compared as text, so two clients with null IDs are equal to each
		// other and name changes never affect equality.
		return o instanceof Klient && String.valueOf(ID).equals(String.valueOf(((Klient) o).ID));
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, so equal clients share a hash.
		return String.valueOf(ID).hashCode();
	}

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	public String getNachname() {
		return nachname;
	}

	public void setNachname(String nachname) {
		this.nachname = nachname;
	}

	public String getGeburtsdatum() {
		return geburtsdatum;
	}

	public void setGeburtsdatum(String geburtsdatum) {
		this.geburtsdatum = geburtsdatum;
	}

	public String getStrasse() {
		return strasse;
	}

	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}

	public String getStrassennummer() {
		return strassennummer;
	}

	public void setStrassennummer(String strassennummer) {
		this.strassennummer = strassennummer;
	}

	public String getPlz() {
		return plz;
	}

	public void setPlz(String plz) {
		this.plz = plz;
	}

	public String getOrt() {
		return ort;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	public String getTelefonnummer() {
		return telefonnummer;
	}

	public void setTelefonnummer(String telefonnummer) {
		this.telefonnummer = telefonnummer;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStundensatz() {
		return stundensatz;
	}

	public void setStundensatz(String stundensatz) {
		this.stundensatz = stundensatz;
	}

	public String getHvzahl() {
		return hvzahl;
	}

	public void setHvzahl(String hvzahl) {
		this.hvzahl = hvzahl;
	}

	public String getRichtername() {
		return richtername;
	}

	public void setRichtername(String richtername) {
		this.richtername = richtername;
	}

	public String getRichtergeschlecht() {
		return richtergeschlecht;
	}

	public void setRichtergeschlecht(String richtergeschlecht) {
		this.richtergeschlecht = richtergeschlecht;
	}

	public String getWeisung() {
		return weisung;
	}

	public void setWeisung(String weisung) {
		this.weisung = weisung;
	}

	public String getAnmerkung() {
		return anmerkung;
	}

	public void setAnmerkung(String anmerkung) {
		this.anmerkung = anmerkung;
	}

	/**
	 * @return the ID of the client's institution, as text
	 */
	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getZuweiser() {
		return zuweiser;
	}

	public void setZuweiser(String zuweiser) {
		this.zuweiser = zuweiser;
	}

}
