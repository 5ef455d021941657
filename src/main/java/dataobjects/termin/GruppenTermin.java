/*
 * A group appointment under group id g_id. It holds date, time, doku and a list of Klient
 * participants. Only the five scalar fields make up the row that toString writes and the list
 * constructor reads, so participants are not part of it. A list-built instance starts with an
 * empty participant list that setTeilnehmer can replace. toArray gives the same five columns as
 * EinzelTermin, with the last one left empty.
 */
package dataobjects.termin;

import database.DBConnector;

import dataobjects.termintraeger.Klient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GruppenTermin extends Termin{
	
	ArrayList<Klient> clients;
	
	/**
	 * The number of columns in a stored row, used to pad short lists.
	 */
	private static int COLUMNCOUNT = 5;
	
	public GruppenTermin(){
		
	}
	
	public GruppenTermin(List<String> values){
		
		ArrayList<String> templist = new ArrayList<String>(values);
		for(int i = templist.size(); i<GruppenTermin.COLUMNCOUNT; i++){
			templist.add("");
		}
		
		// A fresh empty list, so getTeilnehmer returns a list rather than null for list-built
		// instances. The no-argument constructor leaves clients null.
		fill(templist.get(0), templist.get(1), templist.get(2), templist.get(3), templist.get(4), new ArrayList<Klient>());
	}
	
	public GruppenTermin(String ID, String gid, String datum, String uhrzeit, String doku, ArrayList<Klient> clients){
		// The clients list is stored as passed, so later changes through the caller's reference
		// show up here.
		fill(ID, gid, datum, uhrzeit, doku, clients);
	}
	
	private void fill(String ID, String gid, String datum, String uhrzeit, String doku, ArrayList<Klient> clients){
		this.id = ID;
		this.datum = datum;
		this.uhrzeit = uhrzeit;
		this.doku = doku;
		this.g_id = gid;
		this.clients = clients;
		
	}
	
	@Override
	public String[] toArray(){
		String uhrzeitstring = "";
		if(uhrzeit != null && !uhrzeit.equals("")){
			uhrzeitstring = uhrzeit + " Uhr";
		}
		
		// Without a date of digits in the form year-month-day, the weekday and date columns stay
		// empty, as in EinzelTermin. Year and month are offset by 1900 and 1.
		if(datum == null || !datum.matches("[0-9]+-[0-9]+-[0-9]+")){
			// The empty last entry keeps the array at five entries, in line with EinzelTermin's
			// pay-status column.
			String[] s = {id+"", "", "", uhrzeitstring, ""};
			return s;
		}
		String[] values = datum.split("-");
		Date d = new Date(Integer.valueOf(values[0]) - 1900, Integer.valueOf(values[1]) - 1, Integer.valueOf(values[2]));
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("E"); // the day of the week abbreviated
		
		String dayofweekstring = simpleDateformat.format(d);
		
		String[] s = {id+"", dayofweekstring, datum, uhrzeitstring, ""};
		return s;
	}
	
	@Override
	public String toString(){
		// Participants are not written, so a row from this method rebuilds an instance with no
		// participants.
		return id + DBConnector.COMMA_DELIMITER + g_id + DBConnector.COMMA_DELIMITER + datum + DBConnector.COMMA_DELIMITER + uhrzeit + DBConnector.COMMA_DELIMITER + doku;
	}

	public ArrayList<Klient> getTeilnehmer() {
		return clients;
	}

	public void setTeilnehmer(ArrayList<Klient> clients) {
		this.clients = clients;
	}
}
