package net.briverix.amber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidUtil extends Util {

    @Override
    public Date systemClockNow() {
        return new Date();
    }

    /**
     * Reads the server's form, such as 2025-06-01T18:30:00+08:00; a malformed or absent date
     * gives null.
     */
    @Override
    public Date dateFromIso8601(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
