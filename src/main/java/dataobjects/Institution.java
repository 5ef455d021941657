/*
 * Holds an institution's contact record of ten text fields: ID, name, street, number, postcode,
 * place, address addition, phone, email and note. It is built from a list of column values, from
 * ten arguments in the same order, or empty. toString joins all ten with
 * DBConnector.COMMA_DELIMITER in the order the list constructor reads them. toArray returns the
 * same order as separate entries for display. Both constructors that take values pass through
 * fill.
 */
package dataobjects;

import database.DBConnector;

import java.util.ArrayList;
import java.util.List;

public class Institution {
	
	private String ID;
	private String name;
	private String strasse;
	private String strassennummer;
	private String plz;
	private String ort;
	private String adresszusatz;
	private String telefonnummer;
	private String email;
	private String anmerkung;
	
	public Institution(){
	}


	//has to have the order of a line in the file
	public Institution(List<String> values){
		// values must hold at least one entry. get(0) is read before any padding, so an empty list
		// throws IndexOutOfBoundsException.
		String stringID = values.get(0);
		
		// Copies the list and pads it with "" up to ten entries. A row of only ID and name gets
		// eight empty fields. Entries after the tenth are ignored.
		ArrayList<String> templist = new ArrayList<String>(values);
		for(int i = templist.size(); i<10; i++){
			templist.add("");
		}
		fill(templist.get(0), templist.get(1), templist.get(2), templist.get(3), templist.get(4), templist.get(5), templist.get(6), templist.get(7), templist.get(8), templist.get(9));
	}
	
	
			
	/**
	 * The parameter order matches the column order of a stored line and of toString.
	 */
	public Institution(String ID, String name, String strasse, String strassennummer, String plz, String ort, String Adresszusatz, String telefonnummer, String email, String anmerkung){	
		fill(ID, name, strasse, strassennummer, plz, ort, Adresszusatz, telefonnummer, email, anmerkung);
	}
	
	
	/**
	 * adresszusatz and anmerkung go through their setters, which assign as given, so every field
	 * ends up holding exactly its argument.
	 */
	private void fill(String ID, String name, String strasse, String strassennummer, String plz, String ort, String adresszusatz, String telefonnummer, String email, String anmerkung) {
		this.ID = ID;
		this.name = name;
	this.strasse = strasse;
		this.strassennummer = strassennummer;
		this.plz = plz;
		this.ort = ort;
		setAdresszusatz(adresszusatz);
		this.telefonnummer = telefonnummer;
		this.email = email;
		setAnmerkung(anmerkung);
	}
	
	
		
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	
	@Override
	public String toString(){
		// The fields are concatenated as they are, so a null field appears as the text "null".
		return getID() + DBConnector.COMMA_DELIMITER + getName() + DBConnector.COMMA_DELIMITER + getStrasse() + DBConnector.COMMA_DELIMITER + getStrassennummer() + DBConnector.COMMA_DELIMITER + getPlz() + DBConnector.COMMA_DELIMITER + getOrt() + DBConnector.COMMA_DELIMITER + getAdresszusatz() + DBConnector.COMMA_DELIMITER + getTelefonnummer() + DBConnector.COMMA_DELIMITER + getEmail() + DBConnector.COMMA_DELIMITER + getAnmerkung();
	}


	public String getID() {
		return ID;
	}


	public void setID(String iD) {
		ID = iD;
	}
	
	public String[] toArray(){
		// The same ten fields in the same order as toString. getID()+"" turns a null ID into
		// "null".
		String[] s = {getID()+"", getName(), getStrasse(), getStrassennummer(), getPlz(), getOrt(), getAdresszusatz(), getTelefonnummer(), getEmail(), getAnmerkung()};
		return s;
	}


	public String getAdresszusatz() {
		return adresszusatz;
	}


	public void setAdresszusatz(String adresszusatz) {
		this.adresszusatz = adresszusatz;
	}


	public String getAnmerkung() {
		return anmerkung;
	}


	public void setAnmerkung(String anmerkung) {
		this.anmerkung = anmerkung;
	}

}
