package no.syvelor.client.requests;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Formats values for query parameters; the URL builder does the percent-encoding.
 */
public class URLUtil {
    /**
     * The same ISO form as JsonCodecs.dateTimeCodec, e.g. "2026-12-17T10:15:00.000Z".
     */
    public static String encodeDateTime(DateTime dateTime) {
        return dateTime.toString(ISODateTimeFormat.dateTime());
    }
}
