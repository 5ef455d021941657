/*
 * Converts between yyyy-MM-dd text and a Calendar value. Parsing fills a fresh Calendar from the
 * text, formatting reads the Calendar's time, and a null value gives an empty string.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Shows the date picker's value as yyyy-MM-dd, the date text used throughout the program.
 */
public class DateFormatter extends AbstractFormatter {

	private static final long serialVersionUID = 1L;

	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public Object stringToValue(String text) throws ParseException {
		// The picker reads its value back as a Calendar.
		Calendar cal = Calendar.getInstance();
		// Text that doesn't match the pattern makes parse throw ParseException, which passes
		// straight to the caller.
		cal.setTime(dateFormatter.parse(text));
		return cal;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		// The picker hands over its Calendar; no date gives an empty field.
		if (value != null) {
			Calendar cal = (Calendar) value;
			return dateFormatter.format(cal.getTime());
		}
		return "";
	}
}
