/* Stand-in for the ENOVIA API class matrix.util.DateFormatUtil, written for this project from its callers. */
package matrix.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import matrix.db.Context;
import stubs.enovia.Select;

/** The date format of the server's date attributes (the same text form the MQL stand-in prints). */
public class DateFormatUtil {

	public static SimpleDateFormat initDateFormat(Context context) throws MatrixException {
		return initDateFormat(context, context.getLocale());
	}

	public static SimpleDateFormat initDateFormat(Context context, Locale locale) throws MatrixException {
		return new SimpleDateFormat(Select.DATE_FORMAT, locale == null ? Locale.US : locale);
	}
}
