/*
 * Holds one record of four text fields: ID, bezeichnung, betrag and datum. It is built from four
 * arguments, from a list of column values, or empty and then set field by field. toString joins
 * the fields with DBConnector.COMMA_DELIMITER in the order the list constructor reads them, while
 * toArray puts datum before betrag.
 */
package dataobjects;

import database.DBConnector;

import java.util.ArrayList;
import java.util.List;

public class EinkunftAusgabe {
	
	private String ID;
	private String bezeichnung;
	private String betrag;
	private String datum;

	
	// Filled Constructor
	public EinkunftAusgabe(String ID, String bezeichnung, String betrag, String datum){	
		fill(ID, bezeichnung, betrag, datum);
	}
	
	
	// Constructor from a List of Strings
	public EinkunftAusgabe(List<String> values) {
		// The list is copied first, so padding never changes the caller's list.
		ArrayList<String> templist = new ArrayList<String>(values);
		// Pads short rows with empty strings up to four entries, so ["7", "Miete"] leaves betrag
		// and datum as "". Entries after the fourth are ignored.
		for(int i = templist.size(); i<4; i++){
			templist.add("");
		}
		fill(templist.get(0), templist.get(1), templist.get(2), templist.get(3));
	}
	
	
	public EinkunftAusgabe() {
	}


	private void fill(String ID, String bezeichnung, String betrag, String datum) {
		this.ID = ID;
		this.bezeichnung = bezeichnung;
		this.betrag = betrag;
		this.datum = datum;
	}
	
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getBezeichnung() {
		return bezeichnung;
	}
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}
	public String getBetrag() {
		return betrag;
	}
	public void setBetrag(String betrag) {
		this.betrag = betrag;
	}

	public String getDatum() {
		return datum;
	}
	public void setDatum(String datum) {
		this.datum = datum;
	}
	
	public String[] toArray(){
		// The order here is ID, bezeichnung, datum, betrag, unlike toString. ID+"" turns a null ID
		// into the text "null".
		String[] s = {ID+"", bezeichnung, datum, betrag};
		return s;
	}
	
	@Override
	public String toString(){
		return ID + DBConnector.COMMA_DELIMITER + bezeichnung + DBConnector.COMMA_DELIMITER + betrag + DBConnector.COMMA_DELIMITER + datum;
	}
	
}
