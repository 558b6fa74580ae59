/*
 * Holds eight string fields of one report record with plain getters and setters. adapter_reports
 * shows six of them in a list row, while User and RechargeRequestId are carried but not displayed
 * there. Values are kept as given, so Amount, Net and Time are text, not numbers or dates.
 */
package com.drarevel.smartisp.Model;

public class Report {
    private String User;

    private String Notes;

    private String Phone;

    private String Amount;

    private String Time;

    private String RechargeRequestId;

    private String Type;

    private String Net;

    public String getUser ()
    {
        return User;
    }

    public void setUser (String User)
    {
        this.User = User;
    }

    public String getNotes ()
    {
        return Notes;
    }

    public void setNotes (String Notes)
    {
        this.Notes = Notes;
    }

    public String getPhone ()
    {
        return Phone;
    }

    public void setPhone (String Phone)
    {
        this.Phone = Phone;
    }

    public String getAmount ()
    {
        return Amount;
    }

    public void setAmount (String Amount)
    {
        this.Amount = Amount;
    }

    public String getTime ()
    {
        return Time;
    }

    public void setTime (String Time)
    {
        this.Time = Time;
    }

    public String getRechargeRequestId ()
    {
        return RechargeRequestId;
    }

    public void setRechargeRequestId (String RechargeRequestId)
    {
        this.RechargeRequestId = RechargeRequestId;
    }

    public String getType ()
    {
        return Type;
    }

    public void setType (String Type)
    {
        this.Type = Type;
    }

    public String getNet ()
    {
        return Net;
    }

    public void setNet (String Net)
    {
        this.Net = Net;
    }

    @Override
    public String toString()
    {
        // Prints every field as name = value inside a ClassPojo label. A field never set prints as
        // null.
        return "ClassPojo [User = "+User+", Notes = "+Notes+", Phone = "+Phone+", Amount = "+Amount+", Time = "+Time+", RechargeRequestId = "+RechargeRequestId+", Type = "+Type+", Net = "+Net+"]";
    }
}
