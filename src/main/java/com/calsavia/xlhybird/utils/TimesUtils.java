package com.calsavia.xlhybird.utils;

import java.util.Date;

public class TimesUtils {
    /**
     * Seconds since 1970, or 0 for no date.
     */
    public static int getSecondTimestamp(Date date) {
        if (date == null) {
            return 0;
        }
        return (int) (date.getTime() / 1000);
    }
}
