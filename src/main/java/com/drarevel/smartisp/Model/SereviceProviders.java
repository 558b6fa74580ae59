/*
 * Groups a provider's name and value with two lists of Gov pairs, one for packages and one for
 * offers. The getters return the stored lists themselves, so changes made through them reach this
 * object. Either list is null until its setter runs.
 */
package com.drarevel.smartisp.Model;

import java.util.ArrayList;

public class SereviceProviders {
    String Name;
    String Value;
    ArrayList<Gov> listPackages;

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

    public ArrayList<Gov> getListPackages() {
        return listPackages;
    }

    public void setListPackages(ArrayList<Gov> listPackages) {
        this.listPackages = listPackages;
    }

    public ArrayList<Gov> getListOffers() {
        return listOffers;
    }

    public void setListOffers(ArrayList<Gov> listOffers) {
        this.listOffers = listOffers;
    }

    ArrayList<Gov> listOffers;
}
