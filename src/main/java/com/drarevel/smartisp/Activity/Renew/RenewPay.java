/*
 * Shows the invoice passed from Renew and, when Pay is pressed, posts the phone and amount with
 * the reseller id and token to a payment service. init binds the views, then assign sets up the
 * title, user data, request queue, printer helpers and back arrow, and getData copies the extras
 * into fields and text views. onClick then wires the buttons, and the pay listener reads those
 * same fields. After a successful payment, a receipt is printed through the helper that matches
 * the stored printer type. Every failure path re-enables the Pay button; success leaves it locked.
 */
package com.drarevel.smartisp.Activity.Renew;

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
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.Printer.PrinterUtils;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewPay extends AppCompatActivity {
    TextView textView_amount, textView_end, textView_start, textView_name, textView_phone, activityName;
    /**
     * Set once from the intent extras in getData and reused for both the payment body and the
     * receipt; amount is sent as the exact string received.
     */
    String name, start, end, phone, amount;
    RequestQueue requestQueue;
    ProgressBar progressBar;
    Button pay;
    String txt_activityName;
    UserData userData;
    UserPrinter userPrinter;
    Toolbar toolbar;
    PrinterUtils printerUtils;
    /**
     * Used here only to choose the direction of the back arrow in assign.
     */
    SharedLang sharedLang = new SharedLang(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renew_pay);

        // init runs assign and then getData, so the fields are filled before onClick attaches the
        // pay listener that reads them.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        textView_amount = findViewById(R.id.amount_renew);
        textView_end = findViewById(R.id.endBill_renew);
        textView_start = findViewById(R.id.start_renew);
        textView_name = findViewById(R.id.customerName_renew);
        textView_phone = findViewById(R.id.telephone_renew);
        pay = findViewById(R.id.pay_renew);
        progressBar = findViewById(R.id.progress_pay_renew);

        assign();
        getData();
    }

    /**
     * The extra keys must match those Renew puts on its intent; a key that differs leaves the
     * field null.
     */
    private void getData() {
        name = getIntent().getStringExtra("customerName_renew");
        start = getIntent().getStringExtra("start_date_renew");
        end = getIntent().getStringExtra("end_date_renew");
        phone = getIntent().getStringExtra("phone_renew");
        amount = getIntent().getStringExtra("amount_renew");

        textView_name.setText(name);
        textView_start.setText(start);
        textView_end.setText(end);
        textView_amount.setText(amount);
        textView_phone.setText(phone);
    }

    private void assign() {
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);

        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);
        userPrinter = new UserPrinter(this);
        printerUtils = new PrinterUtils(this);
        // Same rule as in Renew: "ar" gets the right arrow and every other code gets the left one.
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
                Intent intent = new Intent(RenewPay.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locks and blanks the button and shows the spinner while the payment request is
                // in flight.
                pay.setClickable(false);
                pay.setText("");
                progressBar.setVisibility(View.VISIBLE);
                Log.e("** phone", phone);
                Log.e("** amount", amount);
                payInvoice(phone, amount);
            }
        });
    }

    /**
     * Unlike the lookup, Message is read at the top level of the reply; its three outcomes are
     * "Success", "Not Enough Credit" and any other text.
     */
    private void payInvoice(String phone, String amount) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("CustomerPhone", phone);
            jsonData.put("ResellerId", userData.GetResellerID());
            jsonData.put("Secretkey", userData.GetToken());
            jsonData.put("Amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json data", e.toString());
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://isp-service.example/Service/DistributorSvc.svc/PayRenewInvoice", jsonData, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {
                    String message = response.getString("Message");
                    // On success the spinner is hidden but the button stays unclickable and blank,
                    // so this invoice cannot be paid a second time from this screen.
                    if (message.equals("Success")) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(RenewPay.this, getResources().getString(R.string.done_pay), Toast.LENGTH_LONG).show();
                        // The stored printer type is compared exactly: "mobiWire" uses
                        // printReciept2, "Bluetooth" uses printProcess, and any other value prints
                        // no receipt although the payment has gone through. Both helpers receive
                        // the same title, amount, phone, name and dates.
                        if (userPrinter.getTypePrinter().equals("mobiWire")) {
                            Log.e("** print", "yes");
                            printerUtils.printReciept2("فاتورة انترنت تي اي داتا – وي", amount, phone, name, start, end);

                        } else if (userPrinter.getTypePrinter().equals("Bluetooth")) {
                            printerUtils.printProcess("فاتورة انترنت تي اي داتا – وي", amount, phone, name, start, end);
                        }
                    } else if (message.equals("Not Enough Credit")) {
                        pay.setClickable(true);
                        pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(RenewPay.this, getResources().getString(R.string.noCreditEnough), Toast.LENGTH_LONG).show();
                    } else {
                        pay.setClickable(true);
                        pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(RenewPay.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply without a Message key ends here: the form is restored and the
                    // generic try-again message is shown.
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    pay.setClickable(true);
                    pay.setText(getResources().getString(R.string.pay));
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(RenewPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pay.setClickable(true);
                pay.setText(getResources().getString(R.string.pay));
                progressBar.setVisibility(View.GONE);
                Log.e("** err pay", error.toString());
                // Exact class comparisons, as in Renew; subclasses of these errors get the generic
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RenewPay.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RenewPay.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RenewPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 50000 ms timeout, 10 seconds longer than the lookup; a retry limit of -1 means
        // Volley never re-sends the payment on its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
