/*
 * A single appointment for the id in k_id that adds billing data to Termin's id, date, time, doku
 * and g_id. The billing data is stundensatz, attendance, pay status, two dates named verr and bez,
 * and an invoice reference. A stored row has thirteen columns: the list constructor reads them in
 * the order toString writes them, and turns column 8 into the attendance boolean. toArray gives a
 * five-column view of id, weekday, date, time with " Uhr", and bezahltstatus.
 */
package dataobjects.termin;

import database.DBConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EinzelTermin extends Termin{

	String stundensatz;
	boolean anwesend;
	String bezahltstatus;
	String anmerkung;
	/**
	 * Defaults to "" for the no-argument constructor. getRechnung also maps a later null to "".
	 */
	String rechnung = "";
	String datum_verr;
	String datum_bez;
	String k_id;
	
	/**
	 * The number of columns in a stored row, used to pad short lists.
	 */
	private static int COLUMNCOUNT = 13;
	
	public EinzelTermin(){
		
	}
	
	public EinzelTermin(List<String> values){
		// Attendance is read before padding because fill takes a boolean. Boolean.parseBoolean is
		// true only for "true" in any case, so a missing, empty or "1" entry gives false.
		boolean anw = values.size() > 8 && Boolean.parseBoolean(values.get(8));
		
		ArrayList<String> templist = new ArrayList<String>(values);
		// Pads with "" to thirteen entries. The padded entry at index 8 is not used, since anw is
		// passed in its place.
		for(int i = templist.size(); i < EinzelTermin.COLUMNCOUNT; i++){
			templist.add("");
		}
		// Index order: id, kid, gtid, datum, datum_verr, datum_bez, uhrzeit, stundensatz,
		// anwesend, bezahltstatus, anmerkung, rechnung, doku, the same as toString.
		fill(templist.get(0), templist.get(1), templist.get(2),templist.get(3),templist.get(4),templist.get(5),templist.get(6),templist.get(7),anw,templist.get(9),templist.get(10),templist.get(11), templist.get(12));
	}
	
	public EinzelTermin(String ID, String kid, String gtid, String datum, String datum_verr, String datum_bez, String uhrzeit, String stundensatz, boolean anwesend, String bezahltstatus, String anmerkung, String rechnung, String doku){
		fill(ID, kid, gtid, datum, datum_verr, datum_bez, uhrzeit, stundensatz, anwesend, bezahltstatus, anmerkung, rechnung, doku);
		
	}

	@Override
	public String getId(){
		return this.id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getDatum() {
		return datum;
	}

	@Override
	public void setDatum(String datum) {
		this.datum = datum;
	}

	public String getStundensatz() {
		return stundensatz;
	}

	public void setStundensatz(String stundensatz) {
		this.stundensatz = stundensatz;
	}

	public boolean isAnwesend() {
		return anwesend;
	}

	public void setAnwesend(boolean anwesend) {
		this.anwesend = anwesend;
	}

		public String getAnmerkung() {
		return anmerkung;
	}

	public void setAnmerkung(String anmerkung) {
		this.anmerkung = anmerkung;
	}

	private void fill(String ID, String kid, String gtid, String datum, String datum_verr, String datum_bez, String uhrzeit, String stundensatz,boolean anwesend, String bezahltstatus, String anmerkung, String rechnung, String doku){
		// id, datum, uhrzeit, doku and g_id are fields inherited from Termin.
		this.id = ID;
		this.datum = datum;
		this.datum_verr = datum_verr;
		this.datum_bez = datum_bez;
		this.uhrzeit = uhrzeit;
		this.stundensatz = stundensatz;
		this.anwesend = anwesend;
		this.bezahltstatus = bezahltstatus;
		this.anmerkung = anmerkung;
		this.rechnung = rechnung;
		this.doku = doku;
		this.k_id = kid;
		this.g_id = gtid;
	}
	
	@Override
	public String[] toArray(){
		String uhrzeitstring = "";
		// With no time set, the time column stays "" rather than showing " Uhr" alone.
		if(uhrzeit != null && !uhrzeit.equals("")){
			uhrzeitstring = uhrzeit + " Uhr";
		}
		
		// Without a date of digits in the form year-month-day (none, empty, or "null" as the old
		// store writes it), the weekday and date columns stay empty and no parsing is attempted.
		if(datum == null || !datum.matches("[0-9]+-[0-9]+-[0-9]+")){
			String[] s = {id+"", "", "", uhrzeitstring, bezahltstatus};
			return s;
		}
		String[] values = datum.split("-");
		// The Date constructor counts years from 1900 and months from 0, so year y, month m, day d
		// become Date(y-1900, m-1, d). Out-of-range days roll into the next month. A digit run too
		// large for int throws NumberFormatException.
		Date d = new Date(Integer.valueOf(values[0]) - 1900, Integer.valueOf(values[1]) - 1, Integer.valueOf(values[2]));
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("E"); // the day of the week abbreviated
		
		// The weekday name depends on the default locale and time zone.
		String dayofweekstring = simpleDateformat.format(d);
		String[] s = {id+"", dayofweekstring, datum, uhrzeitstring, bezahltstatus};
		return s;
	}
	
	@Override
	public String toString(){
		// anwesend is written as true or false, which the list constructor's parseBoolean reads
		// back.
		return id + DBConnector.COMMA_DELIMITER + k_id + DBConnector.COMMA_DELIMITER + g_id + DBConnector.COMMA_DELIMITER + datum + DBConnector.COMMA_DELIMITER + datum_verr + DBConnector.COMMA_DELIMITER + datum_bez + DBConnector.COMMA_DELIMITER +  uhrzeit + DBConnector.COMMA_DELIMITER + stundensatz + DBConnector.COMMA_DELIMITER + anwesend + DBConnector.COMMA_DELIMITER + bezahltstatus + DBConnector.COMMA_DELIMITER + anmerkung + DBConnector.COMMA_DELIMITER + rechnung + DBConnector.COMMA_DELIMITER + doku;
	}
	
	public String getBezahltStatus(){
		return bezahltstatus;
	}
	
	public void setBezahltStatus(String bezahltstatus){
		this.bezahltstatus = bezahltstatus;
	}
	
	public String getRechnung(){
		if(rechnung == null) {
			return "";
		}
		return rechnung;
	}
	
	public void setRechnung(String rechnung) {
		this.rechnung = rechnung;
	}

	public String getDatum_verr() {
		return datum_verr;
	}

	public void setDatum_verr(String datum_verr) {
		this.datum_verr = datum_verr;
	}

	public String getDatum_bez() {
		return datum_bez;
	}

	public void setDatum_bez(String datum_bez) {
		this.datum_bez = datum_bez;
	}

	public String getK_id() {
		return k_id;
	}

	public void setK_id(String k_id) {
		this.k_id = k_id;
	}
	
	
}
