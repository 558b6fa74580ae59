/*
 * Lets the user pick an area code from a fixed list and type a local number, then posts the
 * combined number with the reseller's id and key to the GetInvoice service. onCreate finds the
 * views, fills the spinner and wires the listeners. The enquiry button checks the input, locks the
 * form and calls getInvoice. On a success reply, the invoice amount, the number and the raw
 * InvoiceDetails array are passed as Intent extras to PerformaPay. Any other reply or any network
 * error unlocks the form and shows a toast.
 */
package com.drarevel.smartisp.Activity.Performa;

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
import com.drarevel.smartisp.Utils.CustomSpinnerAdapter;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Performa extends AppCompatActivity {

    /**
     * Built in a field initializer with the activity itself as its context, before onCreate runs.
     */
    SharedLang sharedLang = new SharedLang(this);
    Toolbar toolbar;
    TextView activityName;
    /**
     * txt_gov holds the spinner's number part, txt_phone the typed local number, and phone their
     * combination sent to the server; all three are rebuilt on every tap of the enquiry button.
     */
    String txt_activityName, txt_gov, txt_phone, phone;
    Spinner spinner_gov;
    EditText edit_phone;
    Button enq;
    ProgressBar progressBar;
    UserData userData;
    RequestQueue requestQueue;
    CustomSpinnerAdapter spinnerAdapter;
    /**
     * Raw list of spinner labels; it stays null until setDataGov fills it, and it is then handed
     * to the adapter in assign.
     */
    ArrayList arr_gov;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs ahead of any layout inflation.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_performa);

        // init must run before onClick, because the listeners use toolbar, enq and edit_phone,
        // which are null until init finds them.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        spinner_gov = findViewById(R.id.spinner_gov_performa);
        edit_phone = findViewById(R.id.tel_performa);
        enq = findViewById(R.id.btn_performa);
        progressBar = findViewById(R.id.progress_performa);

        // assign writes to activityName and toolbar, so it can only run after the lookups above.
        assign();
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Performa.this, Home.class);
                // Returns to Home and drops any activities stacked above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // phone is built before validation but is only sent when both checks below pass;
                // for example, an area code of 84 and a typed 1234567 give 084-1234567.
                txt_gov = Utils.getNum(spinner_gov.getSelectedItem().toString());
                txt_phone = edit_phone.getText().toString();
                // full number is "0" + area code + "-" + local number
                phone = "0" + txt_gov + "-" + txt_phone;

                // An empty field is rejected and more than 8 characters is rejected, so only 1 to
                // 8 characters get through; the characters are not checked for digits, and spaces
                // count as input.
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(Performa.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                } else if (txt_phone.length() > 8) {
                    Toast.makeText(Performa.this, getResources().getString(R.string.check_tel_num), Toast.LENGTH_SHORT).show();
                } else {
                    // Locks the button and field while the request is in flight so a second tap
                    // cannot queue another lookup; every reply and failure unlocks them, so the
                    // screen can be used again on the way back from PerformaPay.
                    enq.setClickable(false);
                    enq.setText("");
                    edit_phone.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    getInvoice(phone);
                }

            }
        });
    }

    private void assign() {
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        // Arabic reads right to left, so for "ar" the back arrow points right; every other
        // language code gets the left arrow.
        if (sharedLang.getLangaugeCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }

        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);

        // Must come before the adapter is created, since arr_gov is null until setDataGov runs.
        setDataGov();

        spinnerAdapter = new CustomSpinnerAdapter(this, arr_gov);

        spinner_gov.setAdapter(spinnerAdapter);
    }

    /**
     * Sends a single POST to GetInvoice; Volley delivers both callbacks on the main thread, where
     * they either open PerformaPay or restore the form.
     */
    private void getInvoice(final String phone) {
        JSONObject obj = new JSONObject();
        try {
            // A JSONException from put is only logged, and the request is still sent with whatever
            // keys were added.
            obj.put("CustomerPhone", phone);
            obj.put("ResellerId", userData.GetResellerID());
            obj.put("Secretkey", userData.GetToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/Service/PendingDistrbutorInvoicesSvc.svc/GetInvoice", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success is read from the nested Response.Message and compared,
                    // case-sensitively, to lowercase "success"; any other text is shown to the
                    // user unchanged.
                    String message = response.getJSONObject("Response").getString("Message");
                    if (message.equals("success")) {
                        JSONArray jsonArray = response.getJSONArray("InvoiceDetails");
                        String amount = response.getString("Amount");

                        Intent intent = new Intent(Performa.this, PerformaPay.class);
                        intent.putExtra("amount", amount);
                        intent.putExtra("phone", phone);
                        // The array is passed as its JSON text, which PerformaPay parses back into
                        // InvoiceDetails objects.
                        intent.putExtra("JsonDetails", jsonArray.toString());
                        intent.putExtra("activityName", getResources().getString(R.string.performa));
                        enq.setClickable(true);
                        enq.setText(getResources().getString(R.string.enquiry));
                        edit_phone.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        startActivity(intent);

                    } else {
                        Toast.makeText(Performa.this, message, Toast.LENGTH_SHORT).show();
                        enq.setClickable(true);
                        enq.setText(getResources().getString(R.string.enquiry));
                        edit_phone.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Reached when Message, InvoiceDetails or Amount is missing or has the wrong
                    // type.
                    e.printStackTrace();
                    enq.setClickable(true);
                    enq.setText(getResources().getString(R.string.enquiry));
                    edit_phone.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(Performa.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                enq.setClickable(true);
                enq.setText(getResources().getString(R.string.enquiry));
                edit_phone.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Log.e("** err", error.toString());
                // The comparison is on the exact class, so subclasses of TimeoutError or
                // ServerError fall through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Performa.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Performa.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Performa.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 60-second timeout; a negative retry count leaves Volley no retries, so a slow
        // server shows err_timeout after a single attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Labels appear in the spinner in this order, each a number, a dash and a place name; one
     * label, Kafr El - Sheikh, contains a second dash.
     */
    private void setDataGov() {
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
