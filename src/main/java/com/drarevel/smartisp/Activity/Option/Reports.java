/*
 * Requests a reseller's credit report for a chosen date range and hands the result to
 * ResultReports. The button handler checks connectivity and reads both date pickers into
 * day-month-year strings. It then locks the button and shows the progress bar. getReports posts
 * the range, with the reseller's ID and key from UserData, through a Volley queue. The response
 * callbacks unlock the UI on every outcome except a missing reseller, which logs out and jumps to
 * Login. On success the report array and the net credit go to ResultReports as string extras under
 * keys it reads back.
 */
package com.drarevel.smartisp.Activity.Option;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reports extends AppCompatActivity {
    Toolbar toolbar;
    TextView activityName;
    ProgressBar progressBar;
    String txt_activityName;
    DatePicker date_from,date_to;
    Button btn_reports;
    String dateFrom, dateTo;
    UserData userData;
    RequestQueue requestQueue;
    SharedLang sharedLang =  new SharedLang(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so anything it changes is in place when the layout inflates.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_reports);

        init();
        onClick();
    }

    private void init()
    {
        date_from = findViewById(R.id.datePicker_from);
        date_to = findViewById(R.id.datePicker_to);
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        progressBar = findViewById(R.id.progress_reports);
        btn_reports = findViewById(R.id.getReports);
        assign();
    }

    private void assign()
    {
        txt_activityName = getResources().getString(R.string.report_credit);
        activityName.setText(txt_activityName);
        userData = new UserData(Reports.this);
        // One queue per activity instance, created here and used only by getReports.
        requestQueue = Volley.newRequestQueue(Reports.this);
        // Code "ar" gets the right-pointing arrow, and every other language gets the left-pointing
        // one.
        if (sharedLang.getLangaugeCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        else
            toolbar.setNavigationIcon(R.drawable.left_arrow);

    }

    private void onClick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Reports.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, no dates are read and no request is sent; only the connectivity
                // toast appears.
                if (AppStatus.getInstance(Reports.this.getApplicationContext()).isOnline()) {

                    // Shows the progress bar, makes the button unclickable and clears its label,
                    // so a second request can't start while one is pending. Every response path
                    // except the logout one restores all three.
                    progressBar.setVisibility(View.VISIBLE);
                    btn_reports.setClickable(false);
                    btn_reports.setText("");

                    Integer year = date_from.getYear();
                    // DatePicker months are zero-based, so January comes back as 0 and is sent as
                    // 1.
                    Integer month = date_from.getMonth() + 1;
                    Integer day = date_from.getDayOfMonth();

                    // No zero padding: the ninth of January becomes "9-1-" followed by the year,
                    // and the tenth of December becomes "10-12-" followed by the year.
                    dateFrom = day+"-"+month+"-"+year;

                    Integer yearTo = date_to.getYear();
                    Integer monthTo = date_to.getMonth() + 1;
                    Integer dayTo = date_to.getDayOfMonth();

                    dateTo = dayTo+"-"+monthTo+"-"+yearTo;
                    Log.e("** date to",dateTo);
                    Log.e("** date from",dateFrom);

                    // dateTo is also stored in the field, but getReports uses only the parameters
                    // passed here.
                    getReports(dateFrom, dateTo);

                }else
                {
                    Toast.makeText(Reports.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT)
                            .show();
                }


            }
        });
    }
    /**
     * Builds the body from From, ResellerId, Secretkey and To and posts it. It returns at once,
     * and the result arrives later through the two listeners below.
     */
    private void getReports(String datefrom,String dateTo)
    {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("From",datefrom);
            jsonRequest.put("ResellerId",userData.GetResellerID());
            jsonRequest.put("Secretkey",userData.GetToken());
            jsonRequest.put("To",dateTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                "https://isp-service.example/service/ResellerReportSvc.svc/GetReport", jsonRequest,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The status sits under Response.Message, while Reports and
                            // NetResellerCredit are read from the top level of the same object.
                            JSONObject jsonObject = response.getJSONObject("Response");
                            String message = jsonObject.getString("Message");

                            if (message.equals("Success")) {
                                JSONArray reports = response.getJSONArray("Reports");

                                Intent intent = new Intent(Reports.this,ResultReports.class);
                                // The array travels as text, and ResultReports parses it back from
                                // the "ArrayReports" key; the net credit goes under "credit".
                                intent.putExtra("ArrayReports",reports.toString());
                                intent.putExtra("credit",response.getString("NetResellerCredit"));
                                startActivity(intent);
                                progressBar.setVisibility(View.GONE);
                                btn_reports.setClickable(true);
                                btn_reports.setText(getResources().getString(R.string.reports));

                            } else if (message.equals("Reseller Not Found")) {

                                // Clears the stored session and starts Login as a new task with
                                // the back stack cleared. The progress bar and button are left as
                                // they are, since the user leaves this screen.
                                userData.LogOut();
                                Intent intent = new Intent(Reports.this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }else
                            {
                                progressBar.setVisibility(View.GONE);
                                btn_reports.setClickable(true);
                                btn_reports.setText(getResources().getString(R.string.reports));

                                // Any other message is shown to the user exactly as the server
                                // sent it.
                                Toast.makeText(Reports.this, message, Toast.LENGTH_SHORT)
                                        .show();

                            }



                        } catch (JSONException e) {
                            // Reached when "Response", "Message", "Reports" or "NetResellerCredit"
                            // is missing or has the wrong type. The UI is unlocked and a generic
                            // retry message is shown.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            btn_reports.setClickable(true);
                            btn_reports.setText(getResources().getString(R.string.reports));
                            Toast.makeText(Reports.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlocks the UI before choosing a message, so every network failure
                        // leaves the button usable again.
                        progressBar.setVisibility(View.GONE);
                        btn_reports.setClickable(true);
                        btn_reports.setText(getResources().getString(R.string.reports));

                        Log.e("** err reports",error.toString());

                        // Exact class match: only a TimeoutError itself gets the timeout message,
                        // and likewise only a ServerError gets the server message. Any other
                        // error, such as a connection failure or a subclass, falls to the generic
                        // message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            // Show timeout error message
                            Toast.makeText(Reports.this, getResources().getString(R.string.err_timeout),
                                    Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {

                            Toast.makeText(Reports.this, getResources().getString(R.string.err_server),
                                    Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(Reports.this, getResources().getString(R.string.try_again),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
        // Sets a 20000 ms timeout and a backoff multiplier of 0. Volley allows another attempt
        // only while the retry count is at most the maximum, so with -1 the request is sent once
        // and never retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                -1, 0f));

        // Adding the request to the queue is what starts it.
        requestQueue.add(jsonObjectRequest);
    }
}
