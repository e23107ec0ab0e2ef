/*
 * Tells whether a string is non-null and non-empty; a string of only spaces still counts as not
 * empty.
 */
package com.garretro.roadgid.util;

public class StringUtil {
    
    public static boolean isNotEmpty(String str) {
        if (str == null){
            return false;
        }
        if ("".equals(str)) {
        	return false;
        }
        return true;
    }

}
