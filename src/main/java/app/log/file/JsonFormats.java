/*
 * Builds shared UTC date formats and a lookup table of JSON string escapes, indexed by character
 * code, for the first 128 codes.
 */
package app.log.file;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonFormats {
    public static final SimpleDateFormat dateFormat;
    public static final SimpleDateFormat dateTimeFormat;
    public static final String[] escapes = new String[128];
    static {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat = format;

        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format2.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat = format2;

        String[] array = escapes;
        for (int i=0; i<=31; i++) array[i] = String.format("\\u%04x", Arrays.copyOf(new Object[] { i }, 1));

        array[34] = "\\\""; // "
        array[92] = "\\\\"; // \
        array[9] = "\\t"; // \t
        array[8] = "\\b"; // \b
        array[10] = "\\n"; // \n
        array[13] = "\\r"; // \r
    }
}
