/*
 * Holds a name and a value as strings; the value can be read and set, the name only set.
 */
package com.drarevel.smartisp.Model;

public class Packages {
    private String Name;

    private String Value;

    public String getValue ()
    {
        return Value;
    }

    public void setValue (String Value)
    {
        this.Value = Value;
    }

    public void setName (String Name)
    {
        this.Name = Name;
    }
}
