/*
 * Holds a name and value pair of strings. SereviceProviders keeps lists of these for its packages
 * and offers.
 */
package com.drarevel.smartisp.Model;

public class Gov {
    String Name;
    String Value;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
