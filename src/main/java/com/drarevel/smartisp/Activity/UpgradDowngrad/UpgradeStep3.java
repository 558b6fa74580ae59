/*
 * Shows the quote returned by GetStep3 and submits the payment. onCreate binds views, reads the
 * extras set by UpgradeStep2 into fields and displays the amount, dates, phone and name. The pay
 * button then posts every forwarded value plus the reseller credentials to the Pay endpoint. On
 * success it prints a receipt through PrinterUtils, chosen by the stored printer type.
 */
package com.drarevel.smartisp.Activity.UpgradDowngrad;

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
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeStep3 extends AppCompatActivity {
    Toolbar toolbar;
    TextView activityName;
    ProgressBar progressBar;
    TextView textView_amount, textView_start, textView_end, textView_phone, textView_name;
    Button btn_pay;

    SharedLang sharedLang = new SharedLang(this);
    String txt_activityName;

    String amount;
    String start;
    String end;
    String phone;
    String name;
    /**
     * Carried over from UpgradeStep2 and only sent back in the payment body. speed, limitation and
     * duration are the option Value strings, not the displayed labels.
     */
    String speed, limitation, duration, promotion;

    UserData userData;
    UserPrinter userPrinter;
    PrinterUtils printerUtils;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_upgrade_strp3);
        // init must come before onClick because the listeners use views it looks up. init also
        // reaches getData through assign, so the screen is filled before any click can happen.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        textView_amount = findViewById(R.id.amount_upgrade);
        textView_end = findViewById(R.id.end_upgrade);
        textView_start = findViewById(R.id.start_upgrade);
        textView_phone = findViewById(R.id.telephone_upgrade);
        progressBar = findViewById(R.id.progress_pay_upgrade);
        btn_pay = findViewById(R.id.pay_upgrade);
        textView_name = findViewById(R.id.customerName_upgrade3);
        assign();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpgradeStep3.this, UpgradeDowngrade.class);
                intent.putExtra("activityName", getResources().getString(R.string.UpgradDowngrad));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before the request stops a second Pay call while one is
                // pending; only the non-success paths in payment re-enable it.
                btn_pay.setClickable(false);
                btn_pay.setText("");
                progressBar.setVisibility(View.VISIBLE);
                payment();
            }
        });
    }

    private void assign() {
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);
        userPrinter = new UserPrinter(this);
        printerUtils = new PrinterUtils(this);
        if (sharedLang.getLangaugeCode().equals("ar")) {

            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {

            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
        getData();

    }

    private void getData() {
        // These extra names must match those put by details_step3 in UpgradeStep2; any name that
        // differs yields null here.
        phone = getIntent().getStringExtra("phone");
        amount = getIntent().getStringExtra("amount");
        start = getIntent().getStringExtra("startDate");
        end = getIntent().getStringExtra("endDate");
        name = getIntent().getStringExtra("customerName");
        speed = getIntent().getStringExtra("speed");
        limitation = getIntent().getStringExtra("limitation");
        duration = getIntent().getStringExtra("duration");
        promotion = getIntent().getStringExtra("promotion");


        textView_phone.setText(phone);
        textView_start.setText(start);
        textView_end.setText(end);
        textView_amount.setText(amount);
        textView_name.setText(name);
    }

    private void payment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", phone);
            jsonObject.put("ResellerId", userData.GetResellerID());
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("Adsl_Duration", duration);
            jsonObject.put("Adsl_Limitation", limitation);
            jsonObject.put("Adsl_Speed", speed);
            // amount is the string received from GetStep3, sent back unchanged rather than
            // recomputed.
            jsonObject.put("Amount", amount);
            jsonObject.put("CustomerName", name);
            jsonObject.put("PromotionValue", promotion);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://isp-service.example/Service/UpgradDowngradSvc.svc/Pay"
                , jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay upgrade", response.toString());
                try {
                    // Unlike the step calls, Pay's Message is read at the top level of the
                    // response, not inside a Response object.
                    String Message = response.getString("Message");
                    if (Message.equals("Success")) {
                        Toast.makeText(UpgradeStep3.this, getResources().getString(R.string.done_pay), Toast.LENGTH_LONG).show();
                        // The printer type picks the print call: mobiWire uses printReciept2,
                        // Bluetooth uses printProcess, and any other type prints nothing. Both
                        // calls get the same fixed heading, the amount, phone and name, and two
                        // empty strings.
                        if (userPrinter.getTypePrinter().equals("mobiWire")) {
                            Log.e("** print", "yes");
                            printerUtils.printReciept2("رفع/خفض سرعة تي اي داتا – وي", amount, phone, name, "", "");
                        } else if (userPrinter.getTypePrinter().equals("Bluetooth")) {
                            printerUtils.printProcess("رفع/خفض سرعة تي اي داتا – وي", amount, phone, name, "", "");
                        }

                        // The text and progress bar are reset, but clickability stays off, so the
                        // same payment can't be submitted again from this screen after success.
                        btn_pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);

                    } else if (Message.equals("Not Enough Credit")) {
                        btn_pay.setClickable(true);
                        btn_pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(UpgradeStep3.this, getResources().getString(R.string.noCreditEnough), Toast.LENGTH_LONG).show();
                    } else {
                        btn_pay.setClickable(true);
                        btn_pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(UpgradeStep3.this, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btn_pay.setClickable(true);
                    btn_pay.setText(getResources().getString(R.string.pay));
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(UpgradeStep3.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_pay.setClickable(true);
                btn_pay.setText(getResources().getString(R.string.pay));
                progressBar.setVisibility(View.GONE);
                Log.e("** err", error.toString());
                // The class is matched exactly, as in UpgradeStep2, so subclasses of these errors
                // fall through to try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UpgradeStep3.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UpgradeStep3.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpgradeStep3.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // One attempt with a 40 second timeout; because there is no retry, Volley never resends a
        // failed payment request on its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
