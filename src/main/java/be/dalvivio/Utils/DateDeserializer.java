/*
 * Turns a JSON string into a Date, choosing the parse pattern from the string's length.
 */
package be.dalvivio.Utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the web service's dates, "yyyy-MM-ddTHH:mm:ss" or "yyyy-MM-dd".
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String value = json.getAsString();
		// Only length decides the pattern: a 19-character value with a time uses the full pattern
		// and a 10-character value the date-only one, while a longer value with no time part fails
		// to parse.
		String pattern = value.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd";
		try {
			// The date is parsed in the device's default time zone. Locale.US makes the parse
			// independent of the device language.
			return new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException e) {
			// The raw text becomes the exception message, so the failing value shows up in the
			// error.
			throw new JsonParseException(value, e);
		}
	}
}
