/*
 * Holds the base web address string as a public static constant.
 */
package com.drarevel.smartisp.Utils;

public class Info {

        public static final String  domain_local= "https://isp-portal.example";


}
