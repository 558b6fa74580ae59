/*
 * Holds seven string fields of one proforma record, set and read through plain getters and
 * setters. adapter_performa reads six of them to fill a list row and leaves PackageId unused. No
 * field is parsed or checked, so amounts and dates stay exactly the text they were given.
 */
package com.drarevel.smartisp.Model;

public class InvoiceDetails {
    private String Amount;

    private String ProformaDate;

    private String PackagenName;

    private String PackageNetAmount;

    private String PackageId;

    private String CreationUser;

    private String ProformaNumber;

    /**
     * The value comes back as set, with no conversion, and adapter_performa puts it straight into
     * a TextView.
     */
    public String getAmount ()
    {
        return Amount;
    }

    public void setAmount (String Amount)
    {
        this.Amount = Amount;
    }

    public String getProformaDate ()
    {
        return ProformaDate;
    }

    public void setProformaDate (String ProformaDate)
    {
        this.ProformaDate = ProformaDate;
    }

    public String getPackagenName ()
    {
        return PackagenName;
    }

    public void setPackagenName (String PackagenName)
    {
        this.PackagenName = PackagenName;
    }

    public String getPackageNetAmount ()
    {
        return PackageNetAmount;
    }

    public void setPackageNetAmount (String PackageNetAmount)
    {
        this.PackageNetAmount = PackageNetAmount;
    }

    public String getPackageId ()
    {
        return PackageId;
    }

    public void setPackageId (String PackageId)
    {
        this.PackageId = PackageId;
    }

    public String getCreationUser ()
    {
        return CreationUser;
    }

    public void setCreationUser (String CreationUser)
    {
        this.CreationUser = CreationUser;
    }

    public String getProformaNumber ()
    {
        return ProformaNumber;
    }

    public void setProformaNumber (String ProformaNumber)
    {
        this.ProformaNumber = ProformaNumber;
    }

    /**
     * Lists every field as name = value pairs inside a ClassPojo label. Any field never set prints
     * as null.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [Amount = "+Amount+", ProformaDate = "+ProformaDate+", PackagenName = "+PackagenName+", PackageNetAmount = "+PackageNetAmount+", PackageId = "+PackageId+", CreationUser = "+CreationUser+", ProformaNumber = "+ProformaNumber+"]";
    }
}
