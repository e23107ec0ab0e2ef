package com.garretro.roadgid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseStrToDate(String str, String pattern) {
        try {
            // A new format per call; parse(String) uses the default locale and time zone and
            // ignores text after a matching start.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
