/*
 * Collects an area code and a local telephone number, checks them, and posts a bill enquiry for
 * the signed-in reseller to a remote billing service through Volley. onCreate applies the saved
 * language, binds the views, loads the reseller id and token from UserData, then wires the two
 * click handlers. A successful enquiry passes the customer name, amounts and joined phone number
 * to TelephoneBillPay as intent extras, while an unknown reseller logs the user out to Login.
 * While a request is pending, the button and both fields are disabled, and every other outcome
 * enables them again.
 */
package com.drarevel.smartisp.Activity.TelephoneBill;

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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.Activity.Login;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneBill extends AppCompatActivity {

    Toolbar toolbar;
    Button enquiry;
    TextView activityName;
    ProgressBar progressBar;
    EditText edit_phone, edit_gov;
    RequestQueue requestQueue;
    /**
     * Fields shared between the click handler and the response callbacks: phone holds the joined
     * number, and the four bill values are filled only on a successful enquiry before they are
     * forwarded.
     */
    String token, ReselleID, phone, customeName, amount, TotalAmount, serviceCost, txt_phone, txt_gov,txt_activityName;
    UserData userData;

    /**
     * Created with this activity as context during construction, before onCreate runs; it is read
     * both to load the locale and to pick the arrow direction.
     */
    SharedLang sharedLang = new SharedLang(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that the layout inflates its strings in the stored
        // language.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_telephone_bill);
        init();
        onClick();
    }

    /**
     * Binds the views and then calls assign, which writes to activityName and toolbar, so the
     * lookups have to come first.
     */
    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        enquiry = findViewById(R.id.enquiry_teleBill);
        activityName = findViewById(R.id.textToolbar);
        progressBar = findViewById(R.id.progress_enquiry_teleBill);

        edit_gov = findViewById(R.id.gov_telBill);
        edit_phone = findViewById(R.id.phone_teleBill);

        assign();
    }

    private void assign() {
        requestQueue = Volley.newRequestQueue(this);

        // The title comes from the launching intent; when the extra is absent, the toolbar text is
        // set to null and shows as empty.
        txt_activityName = getIntent().getStringExtra("activityName");

        activityName.setText(txt_activityName);

        // Arabic is laid out right to left, so its back arrow points right, and every other
        // language code gets the left arrow.
        if (sharedLang.getLangaugeCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }

        userData = new UserData(this);
        // Token and reseller id are read once here and reused as the Secretkey and ResellerId of
        // every enquiry sent from this screen.
        token = userData.GetToken();
        ReselleID = userData.GetResellerID();

        Log.e("** reseller id", ReselleID);
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TelephoneBill.this, Home.class);
                // Returns to Home by starting it with clear flags rather than finishing, so the
                // navigation icon does not depend on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online check comes first; an offline tap only shows a toast and leaves the
                // form untouched.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){

                    txt_gov = edit_gov.getText().toString();
                    txt_phone = edit_phone.getText().toString();

                    // Joins the two inputs with a dash, so area code 02 and number 12345678 give
                    // 02-12345678; the value is built before validation but is sent only when both
                    // checks pass.
                    phone = txt_gov + "-" + txt_phone;

                    if (edit_gov.getText().toString().equals("") || edit_phone.getText().toString().equals("")){
                        Toast.makeText(TelephoneBill.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the local part is length-checked: 12345678 passes, 123456789 is
                        // rejected, and shorter numbers are accepted.
                        if (txt_phone.length() > 8){
                            Toast.makeText(TelephoneBill.this, getResources().getString(R.string.check_tel_num), Toast.LENGTH_SHORT).show();
                        } else {
                            // Locks the button and both fields and swaps the label for the
                            // spinner, so no second enquiry can start while this one is pending;
                            // each callback path except logout undoes this.
                            enquiry.setClickable(false);
                            edit_phone.setEnabled(false);
                            edit_gov.setEnabled(false);

                            enquiry.setText("");
                            progressBar.setVisibility(View.VISIBLE);
                            getInvoice(phone);
                        }
                    }
                } else {
                    Toast.makeText(TelephoneBill.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the enquiry as a JSON POST; Volley delivers onResponse and onErrorResponse on the main
     * thread, which lets them update the views directly.
     */
    private void getInvoice(final String phone){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", phone);
            jsonObject.put("ResellerId", ReselleID);
            jsonObject.put("Secretkey", token);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err data json", e.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://billing.example/Service/LandbillSvc.svc/GetInvoice",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response", response.toString());
                            // The status sits in a nested Response object while the bill fields
                            // are at the top level; any missing key throws JSONException and lands
                            // in the catch below.
                            JSONObject jsonObject = response.getJSONObject("Response");
                            String Massage = jsonObject.getString("Message");
                            if (Massage.equals("Success")){
                                customeName = response.getString("CustomerName");
                                amount = response.getString("Amount");
                                TotalAmount = response.getString("Total");
                                serviceCost = response.getString("ServiceCost");

                                Intent intent = new Intent(TelephoneBill.this, TelephoneBillPay.class);
                                intent.putExtra("CustomerName_tel", customeName);
                                intent.putExtra("Amount_tel", amount);
                                intent.putExtra("Total_tel", TotalAmount);
                                intent.putExtra("ServiceCost_tel", serviceCost);
                                intent.putExtra("phone_tel", phone);
                                intent.putExtra("activityName", getResources().getString(R.string.telephone_bill));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // The form is restored before the next screen starts, so it is
                                // usable again if the user comes back to this instance.
                                progressBar.setVisibility(View.GONE);
                                enquiry.setText(getResources().getString(R.string.enquiry));
                                edit_gov.setEnabled(true);
                                edit_phone.setEnabled(true);
                                enquiry.setClickable(true);

                                startActivity(intent);
                            } else if (Massage.equals("Reseller Not Found")){
                                // The server no longer knows this reseller, so the stored session
                                // is cleared and Login opens; NEW_TASK combined with CLEAR_TASK
                                // empties the task, so back cannot return here.
                                userData.LogOut();
                                Intent intent = new Intent(TelephoneBill.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // Any other status text is shown to the user exactly as the server
                                // sent it.
                                Toast.makeText(TelephoneBill.this, Massage, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                enquiry.setText(getResources().getString(R.string.enquiry));

                                edit_gov.setEnabled(true);
                                edit_phone.setEnabled(true);
                                enquiry.setClickable(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progressBar.setVisibility(View.GONE);
                            enquiry.setText(getResources().getString(R.string.enquiry));
                            edit_gov.setEnabled(true);
                            edit_phone.setEnabled(true);
                            enquiry.setClickable(true);
                            Toast.makeText(TelephoneBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        enquiry.setText(getResources().getString(R.string.enquiry));

                        edit_gov.setEnabled(true);
                        edit_phone.setEnabled(true);
                        enquiry.setClickable(true);

                        Log.e("** err", error.toString());
                        // The class comparison is exact: only a TimeoutError or a ServerError
                        // itself gets its own message, and every other error, subclasses included,
                        // gets the generic retry text.
                        if (error.getClass().equals(TimeoutError.class)) {

                            Toast.makeText(TelephoneBill.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();

                        } else if (error.getClass().equals(ServerError.class)) {

                            Toast.makeText(TelephoneBill.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(TelephoneBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Sets a 60-second timeout with zero backoff; a negative retry count leaves
        // DefaultRetryPolicy no retry attempts, so each tap sends the POST only once.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                -1,
                0.0F));

        requestQueue.add(request);
    }

}
