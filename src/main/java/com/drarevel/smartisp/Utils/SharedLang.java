package com.drarevel.smartisp.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class SharedLang {
    Context context;

    /**
     * Built in field initialisers, before the activity is attached, so only the context is kept.
     */
    public SharedLang(Context c) {
        context = c;
    }

    /**
     * The app's language code from "SharedLang", the device's language until one is stored.
     */
    public String getLangaugeCode() {
        return context.getSharedPreferences("SharedLang", Context.MODE_PRIVATE)
                .getString("lang", Locale.getDefault().getLanguage());
    }

    /**
     * Applies the language to the activity's resources; call it before setContentView.
     */
    public void loadLanguage() {
        Locale locale = new Locale(getLangaugeCode());
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
