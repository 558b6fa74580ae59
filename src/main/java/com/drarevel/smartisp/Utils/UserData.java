/*
 * Stores the login token, reseller id and user name in the private "SharedUser" preferences and
 * reads them back one key at a time. Each getter reopens the preferences and caches its result in
 * a public field. isLogIn treats any stored token as logged in.
 */
package com.drarevel.smartisp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {
    Context mContext;
    public String Token ;
    public String userName ;
    SharedPreferences prefs;
    public UserData(Context context){
        mContext = context;
    }

    public void CreateSharedPreference(String token , String reselerId ,String UserName ){
        SharedPreferences.Editor editor= mContext.getSharedPreferences("SharedUser", Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.putString("ResellerID", reselerId);
        editor.putString("userName", UserName);
        editor.apply();
    }
    public String GetToken (){
        // Returns null when no token has been saved, or after LogOut.
        prefs = mContext.getSharedPreferences("SharedUser", Context.MODE_PRIVATE);        Token = prefs.getString("token",null);

        return Token ;
    }
    public String GetUserName (){
        prefs = mContext.getSharedPreferences("SharedUser", Context.MODE_PRIVATE);        userName = prefs.getString("userName",null);
        return userName ;
    }

    public String GetResellerID() {
        // Unlike the other getters, a missing reseller id yields an empty string rather than null.
        prefs = mContext.getSharedPreferences("SharedUser", Context.MODE_PRIVATE);        ResellerId = prefs.getString("ResellerID","");

        return ResellerId ;
    }
    public String ResellerId;
    public boolean isLogIn(){
        if(GetToken()!= null){
            return true;
        }else {
            return false;
        }
    }

    public void LogOut(){
        prefs = mContext.getSharedPreferences("SharedUser", Context.MODE_PRIVATE);
        // Putting null removes the key, so GetToken then returns null and isLogIn returns false,
        // while the reseller id and user name stay stored.
        prefs.edit().putString("token",null).apply();

    }

}
