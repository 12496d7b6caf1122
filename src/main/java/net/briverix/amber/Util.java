/*
 * Abstract clock and parsing hooks: systemClockNow returns a Date, and dateFromIso8601 takes an
 * ISO 8601 string.
 */
package net.briverix.amber;

import java.util.Date;


public abstract class Util {
    public abstract Date systemClockNow();

    public abstract Date dateFromIso8601(String date);
}
