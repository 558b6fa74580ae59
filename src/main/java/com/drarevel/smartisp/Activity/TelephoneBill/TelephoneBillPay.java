/*
 * Shows the bill values passed in from the TelephoneBill enquiry and, when pay is tapped, posts a
 * payment for that phone number and amount to the billing service with Volley. init binds the
 * views, then assign prepares the title, request queue, user data and printer helpers, and getData
 * copies the intent extras into fields and onto the screen. The pay handler passes the stored
 * phone to payInvoice. Its callbacks re-enable the button on failure, log out on an unknown
 * reseller, or print a receipt on success through the printer type the user saved.
 */
package com.drarevel.smartisp.Activity.TelephoneBill;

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
import com.drarevel.smartisp.Activity.Login;
import com.drarevel.smartisp.Printer.PrinterUtils;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;
import com.drarevel.smartisp.Utils.UserPrinter;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneBillPay extends AppCompatActivity {

    Toolbar toolbar;
    Button pay;
    TextView activityName, textView_phone, textView_name, textView_amount, textView_serviceCost, textView_total;
    RequestQueue requestQueue;
    ProgressBar progress_pay;
    /**
     * Filled from intent extras in getData; amount is both displayed and sent as the payment
     * amount, and customeName goes onto the printed receipt.
     */
    String phone, customeName, amount, TotalAmount, serviceCost, txt_activityName;
    UserData userData;
    PrinterUtils printerUtils;
    UserPrinter userPrinter;

    /**
     * Built with this activity during construction and read in assign only to pick the arrow
     * direction.
     */
    SharedLang sharedLang = new SharedLang(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone_bill_pay);
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        textView_name = findViewById(R.id.customerName_telephone);
        textView_amount = findViewById(R.id.amount_tele);
        textView_serviceCost = findViewById(R.id.serviceCost_tele);
        textView_total = findViewById(R.id.totalAmount_tele);
        progress_pay = findViewById(R.id.progress_pay_teleBill);

        textView_phone = findViewById(R.id.telephone_telBill);
        pay = findViewById(R.id.pay_teleBill);

        // assign and getData both write to the views looked up above, so they must follow the
        // lookups; getData must also run before any pay tap, since payInvoice reads phone and
        // amount.
        assign();
        getData();
    }

    private void getData() {
        // These keys must match the ones TelephoneBill puts; a missing extra gives null, which
        // displays as empty text.
        phone = getIntent().getStringExtra("phone_tel");
        customeName = getIntent().getStringExtra("CustomerName_tel");
        TotalAmount = getIntent().getStringExtra("Total_tel");
        serviceCost = getIntent().getStringExtra("ServiceCost_tel");
        amount = getIntent().getStringExtra("Amount_tel");

        textView_name.setText(customeName);
        textView_amount.setText(amount);
        textView_serviceCost.setText(serviceCost);
        textView_total.setText(TotalAmount);
        textView_phone.setText(phone);

    }

    private void assign() {
        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);

        userData = new UserData(this);

        requestQueue = Volley.newRequestQueue(this);

        userPrinter = new UserPrinter(this);
        // Both printer objects are built in advance, so the success callback can print without
        // further setup.
        printerUtils = new PrinterUtils(this);

        if (sharedLang.getLangaugeCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens a fresh enquiry form instead of finishing this screen.
                Intent intent = new Intent(TelephoneBillPay.this, TelephoneBill.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){

                    // Disables the button and swaps its label for the spinner so that one tap
                    // sends one payment; an offline tap changes nothing.
                    pay.setClickable(false);
                    pay.setText("");
                    progress_pay.setVisibility(View.VISIBLE);
                    payInvoice(phone);
                } else {
                    Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payInvoice(final String phone){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", phone);
            // Credentials are read from UserData when the request is sent rather than cached, so a
            // session change since the screen opened is picked up.
            jsonObject.put("ResellerId", userData.GetResellerID());
            jsonObject.put("Secretkey", userData.GetToken());
            // The payment uses the Amount value from the enquiry, not the Total that the screen
            // also shows.
            jsonObject.put("Amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err data json", e.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://billing.example/Service/LandbillSvc.svc/pay",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response", response.toString());
                            // Unlike the enquiry reply, the status Message is read at the top
                            // level of the response.
                            String Massage = response.getString("Message");
                            if (Massage.equals("Success")){
                                // On success only the spinner is hidden; the button stays
                                // unclickable with an empty label, so the same bill cannot be paid
                                // again from this screen.
                                progress_pay.setVisibility(View.GONE);
                                Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.done_pay), Toast.LENGTH_SHORT).show();

                                // The saved printer type picks the route: mobiWire prints through
                                // printReciept2, Bluetooth through printProcess, and any other
                                // value prints nothing. The title string and the two trailing
                                // empty arguments are fixed for this bill type.
                                if (userPrinter.getTypePrinter().equals("mobiWire")){
                                    Log.e("** print", "yes");
                                    printerUtils.printReciept2("فاتورة التليفون الأرضي", amount, phone, customeName, "", "");
                                } else if (userPrinter.getTypePrinter().equals("Bluetooth")) {
                                    printerUtils.printProcess("فاتورة التليفون الأرضي", amount, phone, customeName, "", "");
                                }

                            } else if (Massage.equals("Reseller Not Found")){
                                // The session is cleared and Login opens in a new, cleared task,
                                // so back cannot return to this payment.
                                userData.LogOut();
                                Intent intent = new Intent(TelephoneBillPay.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (Massage.equals("Not Enough Credit")){
                                // Insufficient credit gets a translated message, while other
                                // statuses fall through to the server's own text; both paths
                                // re-enable pay so the user can try again.
                                pay.setClickable(true);
                                pay.setText(getResources().getString(R.string.pay));
                                progress_pay.setVisibility(View.GONE);

                                Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.noCreditEnough), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(TelephoneBillPay.this, Massage, Toast.LENGTH_LONG).show();

                                pay.setClickable(true);
                                pay.setText(getResources().getString(R.string.pay));
                                progress_pay.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            pay.setClickable(true);
                            pay.setText(getResources().getString(R.string.pay));
                            progress_pay.setVisibility(View.GONE);
                            Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pay.setClickable(true);
                        pay.setText(getResources().getString(R.string.pay));
                        progress_pay.setVisibility(View.GONE);

                        Log.e("** err pay", error.toString());
                        // The class match is exact, as on the enquiry screen, so subclasses of
                        // these errors get the generic message.
                        if (error.getClass().equals(TimeoutError.class)) {

                            Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();

                        } else if (error.getClass().equals(ServerError.class)) {

                            Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(TelephoneBillPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // A negative retry count gives DefaultRetryPolicy no retry attempts, so a timed-out
        // payment is not resent automatically; the wait is 60 seconds with no backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                -1,
                0.0F));

        requestQueue.add(request);
    }

}
