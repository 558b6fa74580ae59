/*
 * Shows the invoices found by the enquiry screen and pays their total. The amount, phone number
 * and InvoiceDetails JSON arrive as Intent extras. getData parses the JSON into InvoiceDetails
 * objects and lists them in a RecyclerView. When the device is online, tapping pay locks the
 * button and posts the phone, amount, reseller id and key to the Pay service. A Success reply
 * prints a receipt on the configured printer type, while any other reply or network error unlocks
 * the button and shows a message.
 */
package com.drarevel.smartisp.Activity.Performa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.drarevel.smartisp.Adapter.adapter_performa;
import com.drarevel.smartisp.Model.InvoiceDetails;
import com.drarevel.smartisp.Printer.PrinterUtils;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformaPay extends AppCompatActivity {

    SharedLang sharedLang = new SharedLang(this);
    Toolbar toolbar;
    TextView activityName;
    /**
     * amount and phone are read from the Intent extras and go unchanged to the Pay service and to
     * the receipt.
     */
    String txt_activityName, amount, phone;
    Button pay;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    UserData userData;
    RequestQueue requestQueue;
    adapter_performa adapterPerforma;
    ArrayList<InvoiceDetails> arrDetails;
    /**
     * The printer type is read from userPrinter after each successful payment, which decides which
     * printerUtils method prints the receipt.
     */
    PrinterUtils printerUtils;
    UserPrinter userPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs ahead of any layout inflation.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_performa_pay);

        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        pay = findViewById(R.id.pay_performa);
        recyclerView = findViewById(R.id.recycle_performa);
        progressBar = findViewById(R.id.progress_pay_performa);

        assign();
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

        // getData runs last because it fills recyclerView, which init must find first.
        getData();
    }

    private void getData() {

        amount = getIntent().getStringExtra("amount");
        phone = getIntent().getStringExtra("phone");

        try {
            // Parses the text that Performa built with JSONArray.toString(); each element must be
            // an object holding the six string keys read below.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("JsonDetails"));

            // Sized to the number of entries; an empty array gives an empty list and a
            // RecyclerView with no rows.
            arrDetails = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);

                InvoiceDetails invoiceDetails = new InvoiceDetails();
                // getString throws if a key is missing, which ends the loop and skips the adapter
                // setup below, so the screen shows no rows at all.
                invoiceDetails.setAmount(obj.getString("Amount"));
                invoiceDetails.setCreationUser(obj.getString("CreationUser"));
                invoiceDetails.setPackageNetAmount(obj.getString("PackageNetAmount"));
                invoiceDetails.setPackagenName(obj.getString("PackagenName"));
                invoiceDetails.setProformaDate(obj.getString("ProformaDate"));
                invoiceDetails.setProformaNumber(obj.getString("ProformaNumber"));

                arrDetails.add(invoiceDetails);
            }

            adapterPerforma = new adapter_performa(arrDetails,this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapterPerforma);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PerformaPay.this, Performa.class);
                // Goes back to the enquiry screen and clears this one from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the button is locked; when offline, only a toast
                // is shown and the button stays usable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    pay.setClickable(false);
                    pay.setText("");
                    progressBar.setVisibility(View.VISIBLE);
                    pay(phone, amount);
                } else {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts one payment for the total amount, not one per invoice, and handles the reply on the
     * main thread.
     */
    private void pay(final String phone,final String amount) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("CustomerPhone",phone);
            obj.put("ResellerId",userData.GetResellerID());
            obj.put("Secretkey",userData.GetToken());
            // Amount is sent as the same string received from GetInvoice, without being parsed.
            obj.put("Amount",amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://billing.example/Service/PendingDistrbutorInvoicesSvc.svc/Pay", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay per", response.toString());
                try {
                    // Unlike GetInvoice, the message here is read from the top level and compared
                    // to capitalised "Success".
                    String message = response.getString("Message");
                    if (message.equals("Success")){
                        Toast.makeText(PerformaPay.this, getResources().getString(R.string.done_pay), Toast.LENGTH_LONG).show();
                        // On success, the button stays locked and the progress bar stays visible,
                        // so the payment cannot be sent again from this screen; a printer type
                        // other than mobiWire or Bluetooth prints nothing.
                        if (userPrinter.getTypePrinter().equals("mobiWire")) {
                            Log.e("** print","yes");
                            // Both printer paths get the same fixed receipt title, the amount, the
                            // phone and three empty strings.
                            printerUtils.printReciept2("فاتورة دى داتا بيرفورما",amount,phone,"","","");
                        } else if (userPrinter.getTypePrinter().equals("Bluetooth")) {
                            printerUtils.printProcess("فاتورة دى داتا بيرفورما",amount,phone,"","","");
                        }

                    }else if (message.equals("Not Enough Credit")){
                        pay.setClickable(true);
                        pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(PerformaPay.this, getResources().getString(R.string.noCreditEnough), Toast.LENGTH_LONG).show();
                    }else {
                        pay.setClickable(true);
                        pay.setText(getResources().getString(R.string.pay));
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(PerformaPay.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pay.setClickable(true);
                    pay.setText(getResources().getString(R.string.pay));
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pay.setClickable(true);
                pay.setText(getResources().getString(R.string.pay));
                progressBar.setVisibility(View.GONE);
                Log.e("** err", error.toString());
                // As in Performa, the match is on the exact class, so subclasses get the generic
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 60-second timeout with no retries, so Volley never resends a payment request on
        // its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0f));
        requestQueue.add(jsonObjectRequest);
    }
}
