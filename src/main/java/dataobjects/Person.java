/*
 * Holds a contact person tied to a client ID, with seven text fields. It is built from seven
 * arguments or from a list of column values padded to COLUMNCOUNT. fill routes every value through
 * the setters. toString writes all seven fields in the order the list constructor reads them,
 * while toArray leaves out clientID and gives a six-column view.
 */
package dataobjects;

import database.DBConnector;

import java.util.ArrayList;
import java.util.List;

public class Person {
	
	private String ID;
	private String clientID;
	private String name;
	private String relation;
	private String telefonnummer;
	private String email;
	private String anmerkung;
	
	/**
	 * The number of fields in a stored row, used to pad short lists.
	 */
	private static int COLUMNCOUNT = 7;
	
	
	public Person(String ID, String cid, String name, String relation, String telefonnummer, String email, String anmerkung){
		
		fill(ID, cid, name, relation, telefonnummer, email, anmerkung);
	}
	
	
	public Person(List<String> values){
		try{
			
			// A copy, so padding does not alter the caller's list.
			ArrayList<String> templist = new ArrayList<String>(values);
			
			// Pads with "" up to seven entries. For example, ["3", "12", "Anna"] leaves relation,
			// phone, email and note empty. Extra entries are ignored.
			for(int i = templist.size(); i<COLUMNCOUNT; i++){
				templist.add("");
			}
			
			fill(templist.get(0), templist.get(1), templist.get(2), templist.get(3), templist.get(4), templist.get(5), templist.get(6));
		}
		catch (NumberFormatException e){
			System.out.println("NumberFormat beim Person anlegen - Fehler im Persons-File?");
		}
	}
	
	
	private void fill(String ID, String cid, String name, String relation,
			String telefonnummer, String email, String anmerkung) {
		this.setID(ID);
		this.setClientID(cid);
		this.setName(name);
		this.setRelation(relation);
		this.setTelefonnummer(telefonnummer);
		this.setEmail(email);
		this.setAnmerkung(anmerkung);
	}


	public String[] toArray(){
		// Order: ID, name, relation, phone, email, note. clientID is not included.
		String[] s = {getID()+"", getName(), getRelation(), getTelefonnummer(), getEmail(), getAnmerkung()};
		return s;
	}
	
	@Override
	public String toString(){
		// The order is ID, clientID, name, relation, phone, email, note, matching the list
		// constructor's indexes 0 to 6.
		return getID() + DBConnector.COMMA_DELIMITER + getClientID() + DBConnector.COMMA_DELIMITER + getName() + DBConnector.COMMA_DELIMITER + getRelation() + DBConnector.COMMA_DELIMITER + getTelefonnummer()  + DBConnector.COMMA_DELIMITER + getEmail() + DBConnector.COMMA_DELIMITER + getAnmerkung();
	}
	
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClientID() {
		return clientID;
	}


	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	
	public String getAnmerkung() {
		return anmerkung;
	}

	public void setAnmerkung(String anmerkung) {
		this.anmerkung = anmerkung;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getTelefonnummer() {
		return telefonnummer;
	}


	public void setTelefonnummer(String telefonnummer) {
		this.telefonnummer = telefonnummer;
	}


	public String getRelation() {
		return relation;
	}


	public void setRelation(String relation) {
		this.relation = relation;
	}
}
