/*
 * Builds the main menu after applying the stored language, so the layout and its strings load in
 * that language. Each service button is wired through open. open starts the target screen and,
 * when a title resource is given, passes that title as text in the "activityName" extra.
 */
package com.drarevel.smartisp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drarevel.smartisp.Activity.Add_Gigat.AddGigat;
import com.drarevel.smartisp.Activity.Mobile_Etislat.MobileEtislat;
import com.drarevel.smartisp.Activity.Option.PrinterSetting;
import com.drarevel.smartisp.Activity.Option.Reports;
import com.drarevel.smartisp.Activity.Performa.Performa;
import com.drarevel.smartisp.Activity.Renew.Renew;
import com.drarevel.smartisp.Activity.TelephoneBill.TelephoneBill;
import com.drarevel.smartisp.Activity.UpgradDowngrad.UpgradeDowngrade;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.SharedLang;

/**
 * The menu: one button a service. The services read their title from the "activityName" extra;
 * AddNewAgent, Reports and PrinterSetting set their own.
 */
public class Home extends AppCompatActivity {
    /**
     * Created in a field initialiser with the activity itself as context. It is used only once
     * onCreate runs, when the activity's resources are available.
     */
    SharedLang sharedLang = new SharedLang(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the layout would inflate with the previous locale.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.textToolbar)).setText(getResources().getString(R.string.app_name));

        open(R.id.home_telephoneBill, TelephoneBill.class, R.string.telephone_bill);
        open(R.id.home_renew, Renew.class, R.string.renew);
        open(R.id.home_mobileEtislat, MobileEtislat.class, R.string.bill_mobile_etislat);
        open(R.id.home_performa, Performa.class, R.string.performa);
        open(R.id.home_addGigat, AddGigat.class, R.string.add_gigat);
        open(R.id.home_upgradeDowngrade, UpgradeDowngrade.class, R.string.UpgradDowngrad);
        // A title of 0 means no extra is added, so these screens fall back to their own title.
        open(R.id.home_addNewAgent, AddNewAgent.class, 0);
        open(R.id.home_reports, Reports.class, 0);
        open(R.id.home_printerSetting, PrinterSetting.class, 0);
    }

    /**
     * title is a string resource id, and 0 serves as "none" because Android never assigns 0 as a
     * resource id.
     */
    private void open(int buttonId, final Class<?> screen, final int title) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, screen);
                // The string is resolved at click time, so it follows the language applied in
                // onCreate.
                if (title != 0)
                    intent.putExtra("activityName", getResources().getString(title));
                startActivity(intent);
            }
        });
    }
}
