/*
 * Removes every non-digit character, so "12-3a4" becomes "1234".
 */
package com.drarevel.smartisp.Utils;

public class Utils {
    public static String  getNum( String x){

        return x.replaceAll("[^0-9]+", "");
    }
}
