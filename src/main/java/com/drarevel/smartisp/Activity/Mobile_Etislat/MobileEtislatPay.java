/*
 * Shows the bill amount and phone handed over by MobileEtislat and, when pay is tapped, posts a
 * payment for that amount and then prints a receipt on the configured printer. onCreate loads the
 * language and layout, then calls init, which binds the views. It also runs assign, which sets up
 * the title, printer helpers, session data and request queue, and getData, which fills the amount
 * and phone from the intent extras. The pay listener disables the button and calls payInvoice,
 * whose response handler branches on the reply's message. The phone and amount sent are the fields
 * read in getData.
 */
package com.drarevel.smartisp.Activity.Mobile_Etislat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.drarevel.smartisp.Printer.PrinterUtils;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileEtislatPay extends AppCompatActivity {
    Toolbar toolbar;
    TextView activityName;
    String txt_activityName;
    TextView textView_amount,textView_phone;
    String phone;
    Button pay;
    SharedLang sharedLang=new SharedLang(this);
    RequestQueue requestQueue;
    UserData userData;
    UserPrinter userPrinter;
    String amount;
    PrinterUtils printerUtils;
    ProgressBar progressPay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get&load Language
        sharedLang.loadLanguage();
        // Inflation follows loadLanguage so the loaded language setting is in place; init needs
        // the inflated views.
        setContentView(R.layout.activity_mobile_etislat_pay);

        init();
        onClick();
    }

    private void init() {
        toolbar=findViewById(R.id.ToolberMain);
        activityName=findViewById(R.id.textToolbar);
        textView_amount=findViewById(R.id.amount_MobileEtislat);
        textView_phone=findViewById(R.id.telephone_MobileEtislat);
        pay=findViewById(R.id.pay_MobileEtislatBill);
        progressPay=findViewById(R.id.progress_pay_MobileEtislatBill);

        assign();
        // getData runs after the views are bound, since it writes into the amount and phone
        // TextViews.
        getData();
    }

    private void assign() {
        txt_activityName=getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);

        // The printer settings and the printing helper are created here because the success branch
        // of payInvoice uses both.
        userPrinter=new UserPrinter(this);
        printerUtils=new PrinterUtils(this);
        userData=new UserData(this);
        requestQueue= Volley.newRequestQueue(this);

        if (sharedLang.getLangaugeCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
    }

    private void getData() {
        // The extra keys must match the ones MobileEtislat puts. A missing extra leaves the field
        // null, and org.json's put then omits that key from the payment request.
        phone=getIntent().getStringExtra("phone_etislat");
        amount=getIntent().getStringExtra("amount_etislat");

        textView_phone.setText(phone);
        textView_amount.setText(amount);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent carries no activityName extra, so a newly created MobileEtislat
                // shows an empty title.
                Intent intent = new Intent(MobileEtislatPay.this, MobileEtislat.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    // block repeated taps while the payment is in flight
                    pay.setClickable(false);
                    progressPay.setVisibility(View.VISIBLE);
                    pay.setText("");

                    // phone is the field set in getData; payInvoice reads amount from its field as
                    // well.
                    payInvoice(phone);
                }
                else {
                    Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payInvoice(final String phone) {
        // The body sends the phone, reseller id, token and amount. A JSONException is only logged,
        // and the request still goes out.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Phone",phone);
            jsonObject.put("ResellerId",userData.GetResellerID());
            jsonObject.put("Secretkey",userData.GetToken());
            jsonObject.put("Amount",amount);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json d",e.toString());
        }

        final String url="https://service.example/Service/EtisalatSvc.svc/Pay";
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response etislat",response.toString());
                try {
                    // Unlike the enquiry reply, the status message here is read from the top level
                    // of the response.
                    String message=response.getString("Message");

                    // On success only the spinner is hidden; the button keeps its disabled state
                    // and empty label.
                    if (message.equals("Success")){
                        progressPay.setVisibility(View.GONE);

                        Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.done_pay), Toast.LENGTH_LONG).show();

                        // Receipt printing depends on the stored printer type: "mobiWire" uses
                        // printReciept2, "Bluetooth" uses printProcess, and any other value prints
                        // nothing. Both calls get the same fixed title, the amount and phone, and
                        // empty strings for the last three arguments.
                        if (userPrinter.getTypePrinter().equals("mobiWire")){
                            Log.e("** print","yes");
                            printerUtils.printReciept2("فاتورة محمول اتصالات",amount,phone,"","","");
                        }
                        else if (userPrinter.getTypePrinter().equals("Bluetooth")){
                            printerUtils.printProcess("فاتورة محمول اتصالات",amount,phone,"","","");
                        }

                    }

                    else if (message.equals("Not Enough Credit")){
                        // Insufficient balance gets a localized message instead of the server
                        // text, and the button is re-enabled so the payment can be tried again.
                        pay.setText(getResources().getString(R.string.pay));
                        pay.setClickable(true);
                        progressPay.setVisibility(View.GONE);

                        Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.noCreditEnough), Toast.LENGTH_LONG).show();
                    }

                    else {
                        // Any other server message is shown exactly as sent.
                        Toast.makeText(MobileEtislatPay.this, message, Toast.LENGTH_LONG).show();
                        pay.setText(getResources().getString(R.string.pay));
                        pay.setClickable(true);
                        progressPay.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json ",e.toString());
                    pay.setText(getResources().getString(R.string.pay));
                    pay.setClickable(true);
                    progressPay.setVisibility(View.GONE);
                    Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Controls are restored before the error type is examined, so every network
                // failure leaves the button usable.
                pay.setText(getResources().getString(R.string.pay));
                pay.setClickable(true);
                progressPay.setVisibility(View.GONE);
                Log.e("** err pay",error.toString());

                // The check uses class equality rather than instanceof, so only an exact
                // TimeoutError or ServerError gets its own message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(MobileEtislatPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same policy as the enquiry: a 60 000 ms timeout and no retries, so Volley does not
        // resend the payment after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,-1,0));
        requestQueue.add(jsonObjectRequest);
    }
}
