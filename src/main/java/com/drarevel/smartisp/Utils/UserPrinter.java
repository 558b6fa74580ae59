/*
 * Saves and reads a printer type string in the private "SharedPrinter" preferences.
 */
package com.drarevel.smartisp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrinter {
    Context context;
    String type;
    SharedPreferences prefs;
    public UserPrinter(Context c){
        context = c;
    }

    public void initSharedPreference(String mType ){
        SharedPreferences.Editor editor= context.getSharedPreferences("SharedPrinter", Context.MODE_PRIVATE).edit();
        editor.putString("printerStatus", mType);
        // apply writes to disk asynchronously, but getTypePrinter sees the new value at once.
        editor.apply();
    }
    public String getTypePrinter (){
        // Until initSharedPreference has saved a value, the type defaults to "Bluetooth".
        prefs = context.getSharedPreferences("SharedPrinter", Context.MODE_PRIVATE);        type = prefs.getString("printerStatus","Bluetooth");
        return type;
    }
}
