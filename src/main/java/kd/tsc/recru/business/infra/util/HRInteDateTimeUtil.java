package kd.tsc.recru.business.infra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {
    /**
     * The date as a datetime field of the entity shows it.
     */
    public static String formatDate(String entityName, String field, Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
