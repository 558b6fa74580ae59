/*
 * Shows the promotions returned by the previous step as a list and forwards the chosen one to
 * UpgradeStep2. assign reads the title, phone and customer name from the launching intent, then
 * parses the promotions JSON text into Promotions objects for adapter_promotions. The activity
 * registers itself as the adapter's listener, so a tap arrives in clickPremotion, which adds the
 * stored phone and customer name to the next intent. The toolbar arrow restarts UpgradeDowngrade.
 */
package com.drarevel.smartisp.Activity.UpgradDowngrad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drarevel.smartisp.Adapter.adapter_promotions;
import com.drarevel.smartisp.Model.Promotions;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.SharedLang;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeStep1 extends AppCompatActivity implements adapter_promotions.interfacePremotion {

    ArrayList<Promotions> promotionsArrayList;
    adapter_promotions adapterPromotions;
    RecyclerView recycle_step1;
    Toolbar toolbar;
    TextView activityName;
    /**
     * Created with this activity as context; only its language code is read, to pick the direction
     * of the back arrow.
     */
    SharedLang sharedLang = new SharedLang(this);
    /**
     * phone and customerName are kept from the incoming intent so that clickPremotion can pass
     * them on.
     */
    String txt_activityName, phone, customerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrad_step1);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        recycle_step1 = findViewById(R.id.recycle_step1);
        assign();

    }

    private void assign() {
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        if (sharedLang.getLangaugeCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
        phone = getIntent().getStringExtra("phone_upDown");
        customerName = getIntent().getStringExtra("CustomerName");
        setPremotions();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UpgradeStep1.this, UpgradeDowngrade.class);
                // UpgradeDowngrade sets its toolbar title from this extra, so it has to be
                // supplied when going back.
                i.putExtra("activityName", getResources().getString(R.string.UpgradDowngrad));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    private void setPremotions() {
        try {
            //Premotion details
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("jsonPromotions"));
            //initialising list
            promotionsArrayList = new ArrayList<>(jsonArray.length());
            Promotions promotions;

            // Element 0 is skipped, so an array of 3 objects yields 2 rows and a one-element array
            // gives an empty list. Key and Value are read as strings, and a missing one throws
            // into the catch below.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                if (i != 0) {
                    promotions = new Promotions();
                    promotions.setKey(object.getString("Key"));
                    promotions.setValue(object.getString("Value"));

                    promotionsArrayList.add(promotions);
                }
            }
            //Initialising adapter to recyclerview
            adapterPromotions = new adapter_promotions(this, promotionsArrayList);
            adapterPromotions.setListener(this);
            recycle_step1.setLayoutManager(new LinearLayoutManager(this));
            recycle_step1.setAdapter(adapterPromotions);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }
    }

    @Override
    public void clickPremotion(String value, String name) {
        Intent i = new Intent(this, UpgradeStep2.class);
        i.putExtra("keyStep1", value);
        i.putExtra("valueStep1", name);
        i.putExtra("phoneStep1", phone);
        i.putExtra("activityName", getResources().getString(R.string.UpgradDowngrad));
        i.putExtra("customerName", customerName);
        startActivity(i);
    }
}
