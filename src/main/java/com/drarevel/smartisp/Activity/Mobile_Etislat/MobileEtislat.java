/*
 * Lets a signed-in reseller look up a mobile bill by phone number and, when the service replies
 * "Success", hands the amount on to MobileEtislatPay. onCreate loads the saved language and
 * inflates the layout. init then binds the views and calls assign, which sets the title, session
 * data, request queue and back arrow, before onClick wires the listeners. The enquiry button
 * validates the number and calls getInvoice, which posts the phone with the reseller id and token
 * and branches on the reply's message. While a request is pending, the button and field are
 * disabled and a spinner is shown; every outcome except logout restores them.
 */
package com.drarevel.smartisp.Activity.Mobile_Etislat;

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

public class MobileEtislat extends AppCompatActivity {
    Toolbar toolbar;
    Button enquiry;
    String txt_phone;
    TextView activityName;
    String txt_activityName;
    EditText edit_phoneNum;
    RequestQueue requestQueue;
    /**
     * Created during field initialisation with the activity as context, before onCreate runs; its
     * language is only applied once onCreate calls loadLanguage.
     */
    SharedLang sharedLang=new SharedLang(this);
    UserData userData;
    String amount;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get&load Language
        sharedLang.loadLanguage();

        // Inflation comes after loadLanguage so the layout is built with whatever language setting
        // was just loaded; init must follow it because findViewById needs the inflated views.
        setContentView(R.layout.activity_mobile_etislat);

        init();
        onClick();
    }

    private void init() {
        toolbar=findViewById(R.id.ToolberMain);
        enquiry=findViewById(R.id.enquiry_etislatMobileBill);
        activityName=findViewById(R.id.textToolbar);
        progressBar=findViewById(R.id.progress_enquiry_etislatMobileBill);
        edit_phoneNum=findViewById(R.id.phone_etislat_mobile);

        // assign uses the toolbar and title view bound above, so it must run after them.
        assign();
    }

    private void assign() {
        // The title comes from the launching intent; if the extra is missing, getStringExtra
        // returns null and the title shows empty.
        txt_activityName=getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        userData=new UserData(this);

        // One queue per activity instance; getInvoice adds its request here.
        requestQueue= Volley.newRequestQueue(this);

        // Arabic is laid out right-to-left, so the back arrow points right; every other language
        // code gets the left arrow.
        if (sharedLang.getLangaugeCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts Home with CLEAR_TOP, so if Home is already in the stack
                // the activities above it, this one included, are removed.
                Intent intent = new Intent(MobileEtislat.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; when offline nothing is validated or sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    txt_phone=edit_phoneNum.getText().toString();

                    // Validation runs in order: empty input, then exact length. For example,
                    // "0101234567" (10 characters) passes the empty test but fails the
                    // 11-character check. Only an 11-character entry reaches getInvoice, and the
                    // characters themselves are not checked here.
                    if (edit_phoneNum.getText().toString().equals("")){
                        Toast.makeText(MobileEtislat.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                    }else {
                        if (txt_phone.length()!=11){
                            Toast.makeText(MobileEtislat.this, getResources().getString(R.string.check_mobile_num), Toast.LENGTH_SHORT).show();
                        }else {
                            // The button and field are locked and the label is swapped for the
                            // spinner, so a second enquiry can't start while this one is pending;
                            // every response path except logout undoes this.
                            enquiry.setClickable(false);
                            edit_phoneNum.setEnabled(false);
                            enquiry.setText("");
                            progressBar.setVisibility(View.VISIBLE);

                            getInvoice(txt_phone);
                        }
                    }
                }
                else {
                    Toast.makeText(MobileEtislat.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getInvoice(final String phone) {
        // The request body carries the phone plus the reseller id and token from UserData. A
        // JSONException is only logged, and the request is still sent with whatever keys were
        // added.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Phone",phone);
            jsonObject.put("ResellerId",userData.GetResellerID());
            jsonObject.put("Secretkey",userData.GetToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json",e.toString());
        }

        final String url="https://service.example/Service/EtisalatSvc.svc/GetInvoice";
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** reponse enq",response.toString());
                    // The status text is nested under "Response", while the bill amount is read
                    // from the top level of the reply; a missing key in either place lands in the
                    // catch below.
                    JSONObject jsonResp=response.getJSONObject("Response");
                    String message=jsonResp.getString("Message");

                    if (message.equals("Success")){
                        // The amount is passed on as the raw string from the reply and is not
                        // parsed as a number.
                        amount=response.getString("Amount");

                        Intent intent=new Intent(MobileEtislat.this,MobileEtislatPay.class);
                        intent.putExtra("amount_etislat",amount);
                        intent.putExtra("phone_etislat",phone);
                        intent.putExtra("activityName",getResources().getString(R.string.bill_mobile_etislat));
                        // The form is reset before startActivity, so it is usable again if the
                        // user comes back to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        progressBar.setVisibility(View.GONE);
                        enquiry.setText(getResources().getString(R.string.enquiry));
                        enquiry.setClickable(true);
                        edit_phoneNum.setEnabled(true);
                        startActivity(intent);
                    }

                    else if (message.equals("Reseller Not Found")){
                        // The server no longer recognises the reseller, so the stored session is
                        // cleared and Login opens as a new task with the old task cleared. The
                        // spinner is not reset because this screen goes away with that task.
                        userData.LogOut();
                        Intent intent=new Intent(MobileEtislat.this,Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    else {
                        // Any other message is shown to the user exactly as the server sent it.
                        Toast.makeText(MobileEtislat.this, message, Toast.LENGTH_SHORT).show();
                        enquiry.setClickable(true);
                        edit_phoneNum.setEnabled(true);
                        enquiry.setText(getResources().getString(R.string.enquiry));
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err data json",e.toString());
                    enquiry.setClickable(true);
                    edit_phoneNum.setEnabled(true);
                    enquiry.setText(getResources().getString(R.string.enquiry));
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MobileEtislat.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                enquiry.setClickable(true);
                edit_phoneNum.setEnabled(true);
                enquiry.setText(getResources().getString(R.string.enquiry));
                progressBar.setVisibility(View.GONE);
                Log.e("** err",error.toString());

                // The check compares exact classes, so subclasses of TimeoutError or ServerError
                // fall through to the generic message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(MobileEtislat.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(MobileEtislat.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(MobileEtislat.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Uses a 60 000 ms timeout. With a retry limit of -1, Volley's first retry check already
        // fails, so the request is attempted only once and the backoff multiplier of 0 is never
        // used.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,-1,0));
        requestQueue.add(jsonObjectRequest);
    }
}
