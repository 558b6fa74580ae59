/*
 * Lets a reseller top up extra data for a phone number in two stages on one screen. The first
 * stage takes a governorate from a fixed list and a phone number, then fetches the packages
 * offered for that pair with a GET request and fills a second spinner with them. The second stage
 * posts the chosen package's value, the reseller id and the token, and on success prints a receipt
 * through the configured printer type. Shared fields carry the governorate, phone and amount from
 * the click handlers into the request callbacks, which Volley delivers on the main thread, so they
 * update views directly.
 */
package com.drarevel.smartisp.Activity.Add_Gigat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.drarevel.smartisp.Model.Packages;
import com.drarevel.smartisp.Printer.PrinterUtils;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.CustomSpinnerAdapter;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;
import com.drarevel.smartisp.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGigat extends AppCompatActivity {

    Toolbar toolbar;
    TextView activityName;
    Spinner spinner_gov;
    EditText edit_phone;
    Button btn_pay;
    ArrayList arr_gov, arr_type;
    /**
     * Written by the click handlers and read inside the request callbacks; txt_gov and txt_phone
     * also become the path of the package lookup URL.
     */
    String txt_activityName, txt_gov, txt_phone, txt_amount;
    RequestQueue requestQueue;
    Button btnChoose;
    ProgressBar progressBar, progressChoose;

    /**
     * Parallel lists rebuilt from the same response in the same order: the names feed the type
     * spinner, and the Packages objects keep the value that becomes the charge amount.
     */
    ArrayList<String> arrStringPackages;

    Spinner spinner_type;
    PrinterUtils printerUtils;

    FrameLayout frameChooseGigat, frameAddGigat;

    UserPrinter userPrinter;
    UserData userData;

    CustomSpinnerAdapter spinnerAdapter;
    CustomSpinnerAdapter spinnerTypeAdapter;

    TextView textViewType;

    /**
     * Built at construction time with the activity as context, before onCreate runs; it is first
     * used in onCreate.
     */
    SharedLang sharedLang = new SharedLang(this);
    String phone;


    ArrayList<Packages> packagesArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place before the layout is
        // inflated.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_add_gigat);

        // init must come first because the listeners set in onClick use the views it looks up.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        spinner_gov = findViewById(R.id.spinner_gov_gigat);
        edit_phone = findViewById(R.id.tel_gigat);
        btn_pay = findViewById(R.id.btn_gigat);
        progressBar = findViewById(R.id.progress_gigat);
        spinner_type = findViewById(R.id.spinner_type);
        progressChoose = findViewById(R.id.progress_choose);
        frameAddGigat = findViewById(R.id.framAddGigat);
        frameChooseGigat = findViewById(R.id.framChooseGigat);
        textViewType = findViewById(R.id.textTypeGigat);
        btnChoose = findViewById(R.id.btn_choose);
        // Called last because assign uses toolbar, activityName and spinner_gov, which must
        // already be found.
        assign();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to Home and clears the activities above it, rather than just finishing
                // this screen.
                Intent intent = new Intent(AddGigat.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the lookup button checks connectivity first; on the pay button a network
                // failure shows up through the request's error listener instead.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    txt_phone = edit_phone.getText().toString();
                    txt_gov = Utils.getNum(spinner_gov.getSelectedItem().toString());

                    if (edit_phone.getText().toString().isEmpty()) {
                        Toast.makeText(AddGigat.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                    } else if (txt_phone.length() > 8) {
                        Toast.makeText(AddGigat.this, getResources().getString(R.string.check_tel_num), Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is made unclickable and its text cleared while the progress
                        // bar shows, so the lookup cannot be sent twice at once.
                        btnChoose.setClickable(false);
                        progressChoose.setVisibility(View.VISIBLE);
                        btnChoose.setText("");
                        getGigatTypes();
                    }
                } else {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                }


            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again here, but phone and governorate were disabled after a successful
                // lookup, so these match the values used to fetch the packages.
                txt_gov = Utils.getNum(spinner_gov.getSelectedItem().toString());
                txt_phone = edit_phone.getText().toString();
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                } else if (txt_phone.length() > 8) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.check_tel_num), Toast.LENGTH_SHORT).show();
                } else if (spinner_type.getSelectedItem() == null) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                } else {
                    // The selected item id is used as an index into packagesArrayList, which was
                    // filled in the same order as the names given to the type adapter.
                    int type = Integer.parseInt(spinner_type.getSelectedItemId() + "");

                    txt_amount = packagesArrayList.get(type).getValue();
                    Log.e("** txt_amount", txt_amount);
                    Log.e("** phone", txt_phone + txt_gov);
                    edit_phone.setEnabled(false);
                    btn_pay.setClickable(false);
                    btn_pay.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    // getInvoice reads the amount from txt_amount rather than a parameter, so it
                    // must be set before this call.
                    getInvoice(txt_phone, txt_gov);

                }

            }
        });
    }

    private void assign() {
        // If the extra is absent, setText receives null and the toolbar title shows empty.
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        userData = new UserData(this);
        // One queue per activity instance, shared by the lookup and the charge requests.
        requestQueue = Volley.newRequestQueue(AddGigat.this);
        userPrinter = new UserPrinter(AddGigat.this);
        printerUtils = new PrinterUtils(AddGigat.this);


        // Arabic gets the right-pointing back icon; every other language code gets the
        // left-pointing one.
        if (sharedLang.getLangaugeCode().equals("ar"))

        {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else

        {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }

        // Must run before the adapter is built, since arr_gov is null until it does.
        setDataGov();

        spinnerAdapter = new CustomSpinnerAdapter(this, arr_gov);
        spinner_gov.setAdapter(spinnerAdapter);


    }

    private void getGigatTypes() {
        // The governorate and phone are added to the path unencoded, governorate first, and the
        // same values must be sent later with the charge.
        String url = "https://service.example/api/Inquery.svc/GetExtaGigaPackages/" + txt_gov + "/" + txt_phone;
        Log.e("** url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response choose", response.toString());
                try {
                    // getString turns a numeric State into text, so both 200 and "200" in the JSON
                    // pass this check.
                    if (response.getString("State").equals("200")) {
                        JSONArray array = response.getJSONArray("Packages");
                        // New lists on every successful lookup, so a repeated lookup replaces the
                        // packages instead of appending to them.
                        arrStringPackages = new ArrayList<>();
                        packagesArrayList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Packages packages = new Packages();

                            packages.setName(object.getString("Key"));
                            packages.setValue(object.getString("Value"));


                            arrStringPackages.add(object.getString("Key"));
                            packagesArrayList.add(packages);
                        }


                        spinnerTypeAdapter = new CustomSpinnerAdapter(AddGigat.this, arrStringPackages);
                        spinner_type.setAdapter(spinnerTypeAdapter);

                        progressChoose.setVisibility(View.GONE);
                        btnChoose.setText(getResources().getString(R.string.chooseTypeCharge));
                        btnChoose.setClickable(true);

                        // Locking the inputs and switching frames keeps the shown packages tied to
                        // the number they were fetched for.
                        edit_phone.setEnabled(false);
                        spinner_gov.setEnabled(false);
                        textViewType.setVisibility(View.VISIBLE);
                        spinner_type.setVisibility(View.VISIBLE);
                        frameChooseGigat.setVisibility(View.GONE);
                        frameAddGigat.setVisibility(View.VISIBLE);

                    } else {
                        // Any other State restores the button and shows the server's Message text
                        // as it is.
                        progressChoose.setVisibility(View.GONE);
                        btnChoose.setText(getResources().getString(R.string.chooseTypeCharge));
                        btnChoose.setClickable(true);
                        Toast.makeText(AddGigat.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key restores the button without a toast; if it fails partway
                    // through the loop, the lists hold partial data but the spinner keeps its old
                    // adapter.
                    e.printStackTrace();
                    progressChoose.setVisibility(View.GONE);
                    btnChoose.setText(getResources().getString(R.string.chooseTypeCharge));
                    btnChoose.setClickable(true);
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressChoose.setVisibility(View.GONE);
                btnChoose.setText(getResources().getString(R.string.chooseTypeCharge));
                btnChoose.setClickable(true);
                Log.e("** err choose gigat", error.toString());
                // Matches the exact error class only, so subclasses of these errors fall through
                // to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);

    }


    private void getInvoice(final String phone, final String gov) {
        Log.e("** amount", txt_amount);
        JSONObject data = new JSONObject();
        try {
            // Request body: the phone and governorate as entered, the reseller id and token from
            // stored user data, and the package value chosen on the pay click.
            data.put("CustomerPhone", phone);
            data.put("ResellerId", userData.GetResellerID());
            data.put("Secretkey", userData.GetToken());
            data.put("Amount", txt_amount);
            data.put("GovValue", gov);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json d", e.toString());
        }

        String url = "https://service.example/Service/DistributorSvc.svc/AddGigat";
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response addGigat", response.toString());
                    String msg = response.getString("Message");
                    // Only the exact text "Success" counts as a completed charge, and the server's
                    // Message decides each branch below.
                    if (msg.equals("Success")) {

                        Toast.makeText(AddGigat.this, getResources().getString(R.string.done_pay), Toast.LENGTH_LONG).show();
                        // The printer type is compared as exact text; any type other than these
                        // two prints nothing, yet the charge still succeeds.
                        if (userPrinter.getTypePrinter().equals("mobiWire")) {
                            Log.e("** print", "yes");
                            // Prints the fixed title, the amount and the governorate joined in
                            // front of the phone; a gov of "2" with phone "12345678" prints
                            // "212345678". The last three arguments are empty.
                            printerUtils.printReciept2("شحن جيجات تي اي داتا – وي", txt_amount, gov + phone, "", "", "");
                        } else if (userPrinter.getTypePrinter().equals("Bluetooth")) {
                            printerUtils.printProcess("شحن جيجات تي اي داتا – وي", txt_amount, gov + phone, "", "", "");
                        }
                        // On success the pay button is not made clickable again and the inputs
                        // stay disabled, so this screen completes a single charge.
                        btn_pay.setText(getResources().getString(R.string.add));
                        progressBar.setVisibility(View.GONE);
                    } else if (msg.equals("Not Enough Credit")) {
                        // Insufficient credit re-enables the button so the same package can be
                        // sent again, and shows a local message instead of the server text.
                        btn_pay.setClickable(true);
                        btn_pay.setText(getResources().getString(R.string.add));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(AddGigat.this, getResources().getString(R.string.noCreditEnough), Toast.LENGTH_LONG).show();

                    } else {
                        btn_pay.setClickable(true);
                        btn_pay.setText(getResources().getString(R.string.add));
                        progressBar.setVisibility(View.GONE);
                        // Any other reply is shown to the user as the server wrote it.
                        Toast.makeText(AddGigat.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply without Message is treated as a failure and the button is
                    // re-enabled.
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    btn_pay.setClickable(true);
                    btn_pay.setText(getResources().getString(R.string.add));
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restoring the button comes before the toast so every error leaves the pay button
                // usable.
                btn_pay.setClickable(true);
                btn_pay.setText(getResources().getString(R.string.add));
                progressBar.setVisibility(View.GONE);
                Log.e("** err addGigat", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddGigat.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });


        // Sets a 60-second timeout; with a negative retry count Volley makes no further attempt,
        // so a slow charge is never sent twice automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0F));
        requestQueue.add(objectRequest);

    }

    private void setDataGov() {
        // Each entry is "code - name"; list order is the spinner order, so the first entry is
        // selected by default.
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
