/*
 * Looks up a customer's renewal invoice from a governorate code and phone number, then opens
 * RenewPay with the result. onCreate loads the saved language, inflates the layout and calls init,
 * which binds the views and then calls assign; onClick then wires the buttons. An enquiry click
 * checks connectivity and the inputs, locks the form, and posts the combined phone with the
 * reseller id and token. Each of the four outcomes restores the form: success, a non-success
 * message, an unparsable reply and a network error. The phone and invoice fields are shared
 * between the click handler and the Volley callbacks.
 */
package com.drarevel.smartisp.Activity.Renew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class Renew extends AppCompatActivity {
    /**
     * edit_gov holds the part typed before the dash and edit_phone the part after it; each enquiry
     * joins them into phone.
     */
    EditText edit_gov, edit_phone;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    Button enquiry;
    Toolbar toolbar;
    TextView activityName;
    String txt_gov, txt_phone, txt_activityName;
    /**
     * Combined "gov-number" string, rebuilt on every enquiry click and sent as CustomerPhone.
     */
    String phone;
    UserData userData;
    SharedLang sharedLang = new SharedLang(this);
    //RenewPay
    String customerName, end_date, start_date, amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so that any language setting it applies is already in place
        // when the layout is inflated.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_renew);
        init();
        // Must follow init, because the listeners are attached to views that init looks up.
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        edit_gov = findViewById(R.id.gov_renewBill);
        edit_phone = findViewById(R.id.phone_renew);
        progressBar = findViewById(R.id.progress_enquiry_renewBill);
        enquiry = findViewById(R.id.enquiry_renewtBill);

        // assign writes to the toolbar views found above, so it has to run after them.
        assign();
    }

    private void assign() {
        // The screen title comes from the launching intent; if the extra is absent the toolbar
        // text is simply empty.
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);

        // Arabic gets the right-pointing back arrow and any other language code gets the
        // left-pointing one, matching reading direction.
        if (sharedLang.getLangaugeCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Renew.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; when offline, only a toast is shown and the
                // fields are not read.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    txt_gov = edit_gov.getText().toString();
                    txt_phone = edit_phone.getText().toString();
                    // Example: gov "02" and number "12345678" give "02-12345678".
                    phone = txt_gov + "-" + txt_phone;

                    // Both fields must be non-empty; a field holding only spaces still counts as
                    // filled.
                    if (edit_gov.getText().toString().equals("") || edit_phone.getText().toString().equals("")) {
                        Toast.makeText(Renew.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only an upper bound is checked: "123456789" (9 characters) is rejected,
                        // while any shorter number passes and the gov part has no length check.
                        if (txt_phone.length() > 8) {
                            Toast.makeText(Renew.this, getResources().getString(R.string.check_tel_num), Toast.LENGTH_SHORT).show();
                        } else {
                            // Locks the form and blanks the button so a second click cannot send a
                            // duplicate request while this one is pending; every callback path
                            // below undoes this.
                            enquiry.setClickable(false);

                            edit_phone.setEnabled(false);
                            edit_gov.setEnabled(false);
                            enquiry.setText("");
                            progressBar.setVisibility(View.VISIBLE);
                            getInvoice(phone);
                        }

                    }

                } else {
                    Toast.makeText(Renew.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Posts the lookup and proceeds to payment only when the nested Message is exactly "Success".
     */
    private void getInvoice(final String phone) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("CustomerPhone", phone);
            jsonData.put("ResellerId", userData.GetResellerID());
            jsonData.put("Secretkey", userData.GetToken());

        } catch (JSONException e) {
            // If a put fails, the trace is printed and the request is still sent with the fields
            // added so far.
            e.printStackTrace();
        }

        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://isp-service.example/Service/DistributorSvc.svc/GetRenewInvoice", jsonData, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject job) {
                try {
                    // The status is expected at Response.Message, and the details at the top-level
                    // key CustomerDisterDetails; any missing key throws JSONException and lands in
                    // the catch below.
                    JSONObject response = job.getJSONObject("Response");
                    String message = response.getString("Message");
                    if (message.equals("Success")) {
                        JSONObject data = job.getJSONObject("CustomerDisterDetails");
                        customerName = data.getString("CustomerName");
                        amount = data.getString("Amount");
                        end_date = data.getString("EndDate");
                        start_date = data.getString("StartDate");

                        // The form is restored before leaving, so it is usable again if the user
                        // comes back to this screen.
                        progressBar.setVisibility(View.GONE);
                        enquiry.setText(getResources().getString(R.string.enquiry));
                        enquiry.setClickable(true);
                        edit_gov.setEnabled(true);
                        edit_phone.setEnabled(true);
                        Intent intent = new Intent(Renew.this, RenewPay.class);
                        intent.putExtra("customerName_renew", customerName);
                        intent.putExtra("amount_renew", amount);
                        intent.putExtra("end_date_renew", end_date);
                        intent.putExtra("start_date_renew", start_date);
                        // This is the combined gov-number string, so RenewPay pays against the
                        // same CustomerPhone that was looked up here.
                        intent.putExtra("phone_renew", phone);
                        intent.putExtra("activityName", getResources().getString(R.string.renew));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        enquiry.setText(getResources().getString(R.string.enquiry));
                        // The server's own message is shown verbatim, for example for an unknown
                        // number.
                        Toast.makeText(Renew.this, message, Toast.LENGTH_LONG).show();
                        edit_gov.setEnabled(true);
                        edit_phone.setEnabled(true);
                        enquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    // A reply that is malformed or lacks an expected key restores the form and
                    // shows the generic try-again message.
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progressBar.setVisibility(View.GONE);
                    enquiry.setText(getResources().getString(R.string.enquiry));
                    enquiry.setClickable(true);
                    edit_gov.setEnabled(true);
                    edit_phone.setEnabled(true);
                    Toast.makeText(Renew.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                enquiry.setText(getResources().getString(R.string.enquiry));
                enquiry.setClickable(true);
                edit_gov.setEnabled(true);
                edit_phone.setEnabled(true);
                Log.e("** err", error.toString());

                // These are exact class comparisons, so a subclass of TimeoutError or ServerError
                // falls through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Renew.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Renew.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Renew.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 40000 ms timeout; with a retry limit of -1 and a multiplier of 0, Volley never
        // retries, so the first timeout goes straight to the error listener as a TimeoutError.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
