/*
 * Does date arithmetic in milliseconds: adding hours, parsing text with a pattern, and whole-hour
 * differences.
 */
package kd.tsc.recru.business.infra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HRDateTimeUtils {
    public static Date addHour(Date date, long hours) {
        // Negative hours move back in time. For example, addHour(d, 3) adds 10,800,000 ms.
        return new Date(date.getTime() + TimeUnit.HOURS.toMillis(hours));
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        // A new SimpleDateFormat on each call, which parses leniently by default. Text that does
        // not match the pattern throws ParseException.
        return new SimpleDateFormat(pattern).parse(text);
    }

    /**
     * Whole units from {@code start} to {@code end}; unit "h" is hours.
     */
    public static long dateDiff(String unit, Date start, Date end) {
        if (!"h".equals(unit)) {
            throw new IllegalArgumentException("unsupported unit " + unit);
        }
        // toHours truncates toward zero: 2 h 59 min gives 2, and an end before the start gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toHours(end.getTime() - start.getTime());
    }
}
