/*
 * Holds a key and a value as strings, each with a getter and setter, with no checks on either.
 */
package com.drarevel.smartisp.Model;

public class Promotions {
    private String Key;

    private String Value;

    public String getValue ()
    {
        return Value;
    }

    public void setValue (String Value)
    {
        this.Value = Value;
    }

    public String getKey ()
    {
        return Key;
    }

    public void setKey (String Key)
    {
        this.Key = Key;
    }
}
