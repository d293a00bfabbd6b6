package com.jalnolin.filemanagerv2.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern in the default locale and
     * time zone, e.g. "MM dd, yyyy hh:mm a".
     */
    public static String format(long millis, String pattern) {
        // A new formatter is made on every call, because SimpleDateFormat instances are not
        // thread-safe and the pattern changes from call to call.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
