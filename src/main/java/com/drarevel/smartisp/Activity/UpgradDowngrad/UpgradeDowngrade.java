/*
 * Collects a subscriber's area code and phone number, checks them, and posts them with the
 * reseller's identity to the first step of the upgrade/downgrade service. onCreate loads the
 * language, inflates the layout, then wires views and listeners; the area list built by addGov
 * feeds the spinner. On a "Success" reply the customer name and promotions array go to
 * UpgradeStep1 as intent extras. Every other outcome restores the button, field and progress bar
 * and shows a toast. The toolbar arrow returns to Home.
 */
package com.drarevel.smartisp.Activity.UpgradDowngrad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.CustomSpinnerAdapter;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDowngrade extends AppCompatActivity {

    Toolbar toolbar;
    TextView activityName;
    String txt_activityName;
    Button btn_step1;
    /**
     * Built at construction with this activity as context; assign and the click handlers read its
     * language code, and onCreate calls loadLanguage before any layout is inflated.
     */
    SharedLang sharedLang = new SharedLang(this);
    Spinner spinnerGov;
    /**
     * Raw list of "code - name" strings filled by addGov; the spinner adapter is built from it, so
     * addGov must run first.
     */
    ArrayList arr_gov;
    CustomSpinnerAdapter spinnerAdapter;
    /**
     * txt_phone holds the typed number, txt_gov what Utils.getNum returns for the chosen spinner
     * entry, and phone the combined value sent to the service.
     */
    String txt_gov, phone, txt_phone;
    EditText edit_phone;
    /**
     * One Volley queue per activity instance, created in assign and used by step1.
     */
    RequestQueue requestQueue;
    UserData userData;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called ahead of setContentView, so whatever it changes is in place before the layout is
        // inflated.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_upgrade_downgrade);
        // init must precede onClick because the listeners are attached to views that init looks
        // up.
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        btn_step1 = findViewById(R.id.btn_step1_upgrade);
        spinnerGov = findViewById(R.id.spinner_gov_upgrade);
        edit_phone = findViewById(R.id.tel_upgrade);
        progressBar = findViewById(R.id.progress_step1_upgrade);
        assign();
    }

    private void assign() {
        // The title comes from the launching intent; if the extra is absent, getStringExtra
        // returns null and the toolbar text is set from null.
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);
        // Fills arr_gov before the adapter is built below; with the order swapped the adapter
        // would receive null.
        addGov();
        // Arabic reads right to left, so its back arrow points right; every other language code
        // gets the left arrow.
        if (sharedLang.getLangaugeCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
        spinnerAdapter = new CustomSpinnerAdapter(this, arr_gov);
        spinnerGov.setAdapter(spinnerAdapter);

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts Home with CLEAR_TOP and CLEAR_TASK rather than just finishing this
                // screen.
                Intent i = new Intent(UpgradeDowngrade.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        btn_step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Connectivity is checked first; an offline tap only shows check_internet and
                // reads no input.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    txt_phone = edit_phone.getText().toString();
                    txt_gov = Utils.getNum(spinnerGov.getSelectedItem().toString());
                    // Worked example: a code of 84 and a number of 1234567 give 084-1234567. phone
                    // is built before validation but is only used once both checks below pass.
                    phone = "0" + txt_gov + "-" + txt_phone;
                    // An empty number is refused, and so is any number longer than 8 characters,
                    // so 1 to 8 characters go through; the characters themselves are not checked
                    // here.
                    if (edit_phone.getText().toString().equals("")) {
                        Toast.makeText(UpgradeDowngrade.this,
                                getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                    } else if (txt_phone.length() > 8) {
                        Toast.makeText(UpgradeDowngrade.this,
                                getResources().getString(R.string.check_tel_num), Toast.LENGTH_SHORT).show();
                    } else {

                        // call step1
                        edit_phone.setEnabled(false);
                        // The field, the button text and clickability, and the progress bar stay
                        // changed until a response arrives. Each branch of step1's callbacks
                        // undoes all four, and the unclickable button keeps a second request from
                        // being sent meanwhile.
                        btn_step1.setClickable(false);
                        btn_step1.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        step1(phone);

                    }
                } else {
                    Toast.makeText(UpgradeDowngrade.this,
                            getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void step1(final String phone) {

        // Request body: CustomerPhone is the combined area-code number, while ResellerId and
        // Secretkey come from UserData. A JSONException here is only printed, and the request
        // still goes out with whatever keys were added.
        JSONObject uJsonObj = new JSONObject();

        try {
            uJsonObj.put("CustomerPhone", phone);
            uJsonObj.put("ResellerId", userData.GetResellerID());
            uJsonObj.put("Secretkey", userData.GetToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://isp-service.example/Service/UpgradDowngradSvc.svc/GetStep1", uJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success is read from Response.Message, while CustomerName and Promotions sit
                    // at the top level of the reply. A missing key throws JSONException and lands
                    // in the catch below, which shows try_again.
                    JSONObject jsonResp = response.getJSONObject("Response");
                    String Message = jsonResp.getString("Message");
                    if (Message.equals("Success")) {

                        String customerName = response.getString("CustomerName");
                        JSONArray promotions = response.getJSONArray("Promotions");
                        // Promotions travel as the array's JSON text because a JSONArray cannot be
                        // put in an intent extra; UpgradeStep1 parses it back. The form is
                        // restored before the next screen starts.
                        Intent i = new Intent(UpgradeDowngrade.this, UpgradeStep1.class);
                        i.putExtra("phone_upDown", phone);
                        i.putExtra("CustomerName", customerName);
                        i.putExtra("jsonPromotions", promotions.toString());
                        i.putExtra("activityName", getResources().getString(R.string.UpgradDowngrad));
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        progressBar.setVisibility(View.GONE);
                        btn_step1.setText(getResources().getString(R.string.enquiry));
                        edit_phone.setEnabled(true);
                        btn_step1.setClickable(true);
                        startActivity(i);

                    } else {
                        // Any Message text other than Success is shown to the user as the service
                        // sent it.
                        Toast.makeText(UpgradeDowngrade.this,
                                Message, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        btn_step1.setText(getResources().getString(R.string.enquiry));
                        edit_phone.setEnabled(true);
                        btn_step1.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    btn_step1.setText(getResources().getString(R.string.enquiry));
                    edit_phone.setEnabled(true);
                    btn_step1.setClickable(true);
                    Toast.makeText(UpgradeDowngrade.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        btn_step1.setText(getResources().getString(R.string.enquiry));
                        edit_phone.setEnabled(true);
                        btn_step1.setClickable(true);
                        Log.e("** err", error.toString());
                        // Error classes are compared exactly, so a subclass of TimeoutError or
                        // ServerError falls through to the generic try_again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(UpgradeDowngrade.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(UpgradeDowngrade.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(UpgradeDowngrade.this, getResources().getString(R.string.try_again),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
        //  set timeout and retry limit
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        // The timeout is 40000 ms; with a negative retry count Volley's DefaultRetryPolicy allows
        // no retry, and the 0.0 backoff multiplier would leave the timeout unchanged anyway.
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Each entry is "code - name". The spinner shows these strings in this order, and the click
     * handler passes the selected one to Utils.getNum, so a new area needs only another add call
     * in the same format.
     */
    public void addGov() {
        arr_gov = new ArrayList();
        arr_gov.add("84 - Fayoum");
        arr_gov.add("2 - Cairo");
        arr_gov.add("18 - Badrasheen");
        arr_gov.add("86 - Menia");
        arr_gov.add("66 - Port Said");
        arr_gov.add("96 - Quina");
        arr_gov.add("95 - Luxor");
        arr_gov.add("92 - Wadi");
        arr_gov.add("69 - South");
        arr_gov.add("40 - Gharbia");
        arr_gov.add("3 - Alex");
        arr_gov.add("13 - Qaliobia");
        arr_gov.add("15 - El3sher Men Ramadan");
        arr_gov.add("62 - Suez");
        arr_gov.add("93 - souhag");
        arr_gov.add("82 - Beni Souif");
        arr_gov.add("65 - Red Sea");
        arr_gov.add("50 - Daqahlia");
        arr_gov.add("57 - Damietta");
        arr_gov.add("47 - Kafr El - Sheikh");
        arr_gov.add("88 - Assiut");
        arr_gov.add("97 - Aswan");
        arr_gov.add("64 - Ismalia");
        arr_gov.add("46 - Marsa Matrouh");
        arr_gov.add("48 - Menoufia");
        arr_gov.add("68 - North Sinai");
        arr_gov.add("45 - Behira");


    }
}
