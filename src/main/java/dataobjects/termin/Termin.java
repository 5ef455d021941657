/*
 * The base for EinzelTermin and GruppenTermin, which both implement toArray. It holds the shared
 * id, date, time, doku and group id. compareTo sorts newest first: a later date comes first, and
 * on the same date a later hour and then a later minute come first. Entries whose date or time
 * can't be read sort after readable ones. The BEZAHLTSTATUS constants are one-letter codes.
 */
package dataobjects.termin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Termin implements Comparable{

	String id;
	String datum;
	String uhrzeit;
	String doku;
	String g_id;
	
	public static String BEZAHLTSTATUS_OFFEN = "O";
	public static String BEZAHLTSTATUS_VERRECHNET = "V";
	public static String BEZAHLTSTATUS_BEZAHLT = "B";
	public static String BEZAHLTSTATUS_UNEINBRINGLICH = "U";
	public static String BEZAHLTSTATUS_NICHTVERRECHENBAR = "N";
	
	@Override
	public int compareTo(Object o){
		// Comparing with anything that is not a Termin throws ClassCastException.
		Termin other = (Termin) o;
		
		// A null date becomes "", which parse rejects, so the date counts as unreadable.
		String date1string = (getDatum() == null) ? ("") : getDatum();
		String date2string = (other.getDatum() == null) ? ("") : other.getDatum();
		Date date1 = null;
		try {
			// SimpleDateFormat is lenient by default and ignores text after the parsed date. A
			// failed parse leaves the date null.
			date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date1string);
		} catch (ParseException e) {
			// date is invalid -> null
			
		}
		Date date2 = null;
		try {
			date2 = new SimpleDateFormat("yyyy-MM-dd").parse(date2string);
		} catch (ParseException e) {
		}
		
		// Both dates unreadable count as equal, and a readable date sorts before an unreadable
		// one.
		if(date1 == null && date2 == null) return 0;
		if(date1 != null && date2 == null) return -1;
		if(date1 == null && date2 != null) return 1;
		
		if(date1 != null && date2 != null){
			// The sign is reversed on purpose for descending order: a later date1 returns -1 and
			// sorts first.
			if(date1.compareTo(date2) > 0) return -1;
			if(date1.compareTo(date2) < 0) return 1;
			if(date1.compareTo(date2) == 0){
		
				
				// getUhrzeit never returns null, so split needs no null check. An empty time
				// splits to [""], and its hour then fails to parse.
				String uhrzeit1string = getUhrzeit();
				String uhrzeit2string = other.getUhrzeit();
			
				String[] uhrzeit1split = uhrzeit1string.split(":");
				String[] uhrzeit2split = uhrzeit2string.split(":");
				
				// A bare hour like "9" is treated as "9:00".
				if(uhrzeit1split.length == 1){
					uhrzeit1split = new String[] {uhrzeit1split[0], "00"};
				}
				if(uhrzeit2split.length == 1){
					uhrzeit2split = new String[] {uhrzeit2split[0], "00"};
				}
				
				// A time with more than one colon, such as "9:30:15", skips the time comparison
				// and counts as equal.
				if(uhrzeit1split.length == 2 && uhrzeit2split.length == 2){
					Integer h1 = null;
					Integer m1 = null;
					Integer h2 = null;
					Integer m2 = null;
					
					// Each part is parsed on its own, and any part that fails stays null. For
					// example, "9h:30" gives a null hour but a minute of 30.
					try{
					h1 = Integer.parseInt(uhrzeit1split[0]);
					}
					catch(NumberFormatException e){
						
					}
					
					try{
					m1 = Integer.parseInt(uhrzeit1split[1]);
					}
					catch(NumberFormatException e){
						
					}
					
					try{
					h2 = Integer.parseInt(uhrzeit2split[0]);
					}
					catch(NumberFormatException e){
						
					}
					
					try{
					m2 = Integer.parseInt(uhrzeit2split[1]);
					}
					catch(NumberFormatException e){
						
					}
					
					// For example, "14:05" against "9:30" gives 14 > 9 and returns -1, so 14:05
					// comes first.
					if(h1 != null && h2 != null){
						if(h1 > h2){
							return -1;
						}
						if(h1 < h2){
							return 1;
						}
						if(h1 == h2){
							if(m1 != null && m2 != null){
								if(m1 > m2){
									return -1;
								}
								if(m1 < m2){
									return 1;
								}
								
							}
							else{
								//Fall: eins ist null, das andere nicht
								if(m1 != null && m2 == null){
									return -1;
								}
								if(m1 == null && m2 != null){
									return 1;
								}
							}
						}
					}
					else{
						if(h1 != null && h2 == null){
							return -1;
						}
						if(h1 == null && h2 != null){
							return 1;
						}
					}
				}
				
			} // restliche Fälle: Termine gelten als gleich
			
		}
		return 0;
	}
	
	public abstract String[] toArray();
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public String getUhrzeit() {
		// Returns "" for an unset time, which compareTo relies on to split without a null check.
		if(uhrzeit == null) return "";
		return uhrzeit;
	}

	public void setUhrzeit(String uhrzeit) {
		this.uhrzeit = uhrzeit;
	}

	public String getDoku() {
		return doku;
	}

	public void setDoku(String doku) {
		this.doku = doku;
	}

	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}
}
