/*
 * Drives the second screen of the upgrade/downgrade flow. It posts the customer phone and chosen
 * promotion key to GetStep2, fills three spinners with the duration, limitation and speed options
 * returned, and on the details button posts those choices to GetStep3. onCreate runs init, which
 * binds views and calls assign to read the step-one extras and send the first request; onClick
 * then attaches the listeners. The spinner listeners write the selected option values into fields
 * that details_step3 reads. A successful GetStep3 reply forwards the amount, dates and choices to
 * UpgradeStep3.
 */
package com.drarevel.smartisp.Activity.UpgradDowngrad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.drarevel.smartisp.Model.Duration;
import com.drarevel.smartisp.Model.Limitations;
import com.drarevel.smartisp.Model.Speed;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.CustomSpinnerAdapter;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeStep2 extends AppCompatActivity {
    Toolbar toolbar;
    TextView activityName;
    ProgressBar progressBar, progress_details;
    Spinner spinner_duration, spinner_limit, spinner_speed;
    TextView textView_phone, textView_premotion;
    ScrollView layout_step;
    Button btn_details;

    /**
     * Created as a field with this activity as context; loadLanguage is called in onCreate before
     * setContentView, so its effect is in place when the layout is inflated.
     */
    SharedLang sharedLang = new SharedLang(this);
    String txt_activityName;
    String phone;
    String premotions;
    /**
     * Hold the Value field of the option currently selected in each spinner. They stay null until
     * the matching spinner has an adapter and a selection, and details_step3 sends them as the
     * Adsl_* fields.
     */
    String value_duration, value_speed, value_limit;
    String customerName;
    String valuePremotion;
    String amount, startDate, endDate;

    UserData userData;
    /**
     * Kept parallel to arrString_duration: index i in both lists refers to the same option, which
     * lets a spinner position index straight into this list. The same pairing holds for the
     * limitation and speed lists.
     */
    ArrayList<Duration> arr_duration;
    ArrayList<String> arrString_duration;

    ArrayList<Limitations> arr_limitation;
    ArrayList<String> arrString_limit;

    ArrayList<Speed> arr_speed;
    ArrayList<String> arrString_speed;


    /**
     * One queue, created in assign and shared by both requests this screen sends.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_upgrade_step2);
        // init must run before onClick, because the listeners attach to views that init looks up;
        // init also sends the GetStep2 request through assign.
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        progressBar = findViewById(R.id.progress_step2);
        spinner_duration = findViewById(R.id.spiner_dur);
        spinner_limit = findViewById(R.id.spiner_limit);
        spinner_speed = findViewById(R.id.spiner_speed);
        textView_phone = findViewById(R.id.phone_step2);
        textView_premotion = findViewById(R.id.premotion_step2);
        layout_step = findViewById(R.id.layout_step2);
        btn_details = findViewById(R.id.details_step2);
        // progressBar tracks the GetStep2 load and progress_details tracks the GetStep3 call; each
        // request shows and hides only its own bar.
        progress_details = findViewById(R.id.progress_step3_upgrade);
        assign();
    }

    private void assign() {

        txt_activityName = getIntent().getStringExtra("activityName");
        activityName.setText(txt_activityName);
        userData = new UserData(this);
        requestQueue = Volley.newRequestQueue(this);
        // Arabic is laid out right to left, so its back arrow points right; every other language
        // code gets the left arrow.
        if (sharedLang.getLangaugeCode().equals("ar")) {

            toolbar.setNavigationIcon(R.drawable.right_arrow);
        } else {

            toolbar.setNavigationIcon(R.drawable.left_arrow);
        }
        phone = getIntent().getStringExtra("phoneStep1");
        // keyStep1 is the promotion key sent to the server as PromotionValue, while valueStep1 is
        // only displayed.
        premotions = getIntent().getStringExtra("keyStep1");
        customerName = getIntent().getStringExtra("customerName");
        valuePremotion = getIntent().getStringExtra("valueStep1");
        textView_phone.setText(phone);
        textView_premotion.setText(valuePremotion);
        // Without a connection no request is sent, so the spinners never get adapters and this
        // screen never makes layout_step visible.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            step2(phone, premotions);
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpgradeStep2.this, UpgradeDowngrade.class);
                intent.putExtra("activityName", getResources().getString(R.string.UpgradDowngrad));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        spinner_speed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // The spinner has an adapter only after a successful GetStep2 reply, so arr_speed
                // is already filled when this fires, and its positions line up with the spinner's
                // because both were built in the same loop.
                value_speed = arr_speed.get(index).getValue();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                value_duration = arr_duration.get(index).getValue();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_limit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                value_limit = arr_limitation.get(index).getValue();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btn_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Busy state: the button is disabled and blanked while progress_details shows.
                    // Every outcome of details_step3 (success, a non-success message, a parse
                    // error, a network error) restores the text and clickability.
                    btn_details.setClickable(false);
                    btn_details.setText("");
                    progress_details.setVisibility(View.VISIBLE);
                    details_step3(phone, premotions);
                } else {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void step2(String phone, String premotions) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing extra leaves that
            // field out of the body rather than sending null.
            jsonObject.put("CustomerPhone", phone);
            jsonObject.put("ResellerId", userData.GetResellerID());
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("PromotionValue", premotions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://isp-service.example/Service/UpgradDowngradSvc.svc/GetStep2",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    // The status sits in a nested Response object. A missing key or a wrong type
                    // throws JSONException, which the catch below handles by hiding the bar and
                    // showing try_again.
                    JSONObject jsonObject = response.getJSONObject("Response");
                    String message = jsonObject.getString("Message");
                    // Only the exact string Success counts; any other Message is shown to the user
                    // as the server sent it.
                    if (message.equals("Success")) {

                        progressBar.setVisibility(View.GONE);


                        // All three arrays must be present. A missing one throws before any list
                        // is rebuilt, so lists from an earlier reply are left as they were.
                        JSONArray jsonArray_duration = response.getJSONArray("Adsl_Duration");
                        JSONArray jsonArray_limitaion = response.getJSONArray("Adsl_Limitation");
                        JSONArray jsonArray_speed = response.getJSONArray("Adsl_Speed");

                        // the first entry of each list is skipped
                        arr_duration = new ArrayList<>(jsonArray_duration.length());
                        arrString_duration = new ArrayList<>(jsonArray_duration.length());
                        for (int i = 0; i < jsonArray_duration.length(); i++) {
                            // Skipping index 0 shifts everything by one. With four entries from
                            // the server, JSON items 1 to 3 become list positions 0 to 2, so
                            // spinner position 0 selects JSON item 1.
                            if (i != 0) {
                                JSONObject object = (JSONObject) jsonArray_duration.get(i);
                                Duration duration = new Duration();
                                duration.setKey(object.getString("Key"));
                                duration.setValue(object.getString("Value"));
                                arr_duration.add(duration);
                                // The spinner shows Key while the listener stores Value, so the
                                // label the user sees and the value sent to GetStep3 can differ.
                                arrString_duration.add(object.getString("Key"));
                            }
                        }
                        arr_limitation = new ArrayList<>(jsonArray_limitaion.length());
                        arrString_limit = new ArrayList<>(jsonArray_limitaion.length());
                        for (int i = 0; i < jsonArray_limitaion.length(); i++) {
                            if (i != 0) {
                                JSONObject object = (JSONObject) jsonArray_limitaion.get(i);
                                Limitations limitations = new Limitations();
                                limitations.setKey(object.getString("Key"));
                                limitations.setValue(object.getString("Value"));
                                arr_limitation.add(limitations);
                                arrString_limit.add(object.getString("Key"));
                            }
                        }
                        arr_speed = new ArrayList<>(jsonArray_speed.length());
                        arrString_speed = new ArrayList<>(jsonArray_speed.length());
                        for (int i = 0; i < jsonArray_speed.length(); i++) {
                            if (i != 0) {
                                JSONObject object = (JSONObject) jsonArray_speed.get(i);
                                Speed speed = new Speed();
                                speed.setKey(object.getString("Key"));
                                speed.setValue(object.getString("Value"));
                                arr_speed.add(speed);
                                arrString_speed.add(object.getString("Key"));
                            }

                        }
                        // Giving a spinner an adapter with at least one item selects position 0.
                        // That fires onItemSelected and fills the matching value field without any
                        // user action, while an empty list leaves its value null.
                        CustomSpinnerAdapter spinnerAdapter_limit = new CustomSpinnerAdapter(UpgradeStep2.this, arrString_limit);
                        spinner_limit.setAdapter(spinnerAdapter_limit);
                        CustomSpinnerAdapter spinnerAdapter_duration = new CustomSpinnerAdapter(UpgradeStep2.this, arrString_duration);
                        spinner_duration.setAdapter(spinnerAdapter_duration);
                        CustomSpinnerAdapter spinnerAdapter_speed = new CustomSpinnerAdapter(UpgradeStep2.this, arrString_speed);
                        spinner_speed.setAdapter(spinnerAdapter_speed);
                        progressBar.setVisibility(View.GONE);
                        // The options layout is revealed only after all three adapters are in
                        // place.
                        layout_step.setVisibility(View.VISIBLE);

                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(UpgradeStep2.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.e("** err", error.toString());
                // The class is compared exactly, so only a plain TimeoutError or ServerError gets
                // its own message. Every other error, including subclasses of those two, falls
                // through to try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 40 second timeout, -1 retries and no backoff multiplier. Volley therefore makes a single
        // attempt, and a slow reply ends in the TimeoutError branch.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private void details_step3(String phone, String premotions) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", phone);
            jsonObject.put("ResellerId", userData.GetResellerID());
            jsonObject.put("Secretkey", userData.GetToken());
            jsonObject.put("PromotionValue", premotions);
            // These hold whatever the spinner listeners last stored. If a spinner never had a
            // selection, the value is null and the key is dropped from the body.
            jsonObject.put("Adsl_Duration", value_duration);
            jsonObject.put("Adsl_Limitation", value_limit);
            jsonObject.put("Adsl_Speed", value_speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://isp-service.example/Service/UpgradDowngradSvc.svc/GetStep3",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    JSONObject jsonObject = response.getJSONObject("Response");
                    String message = jsonObject.getString("Message");
                    if (message.equals("Success")) {
                        // Copied into fields only to be forwarded; UpgradeStep3 reads them back
                        // under the extra names set below.
                        amount = response.getString("Amount");
                        startDate = response.getString("StartDate");
                        endDate = response.getString("EndDate");
                        // UpgradeStep3 gets both the quote and the original choices, because its
                        // Pay request needs them again.
                        Intent intent = new Intent(UpgradeStep2.this, UpgradeStep3.class);
                        intent.putExtra("amount", amount);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        intent.putExtra("phone", phone);
                        intent.putExtra("customerName", customerName);
                        intent.putExtra("limitation", value_limit);
                        intent.putExtra("duration", value_duration);
                        intent.putExtra("speed", value_speed);
                        intent.putExtra("promotion", premotions);
                        intent.putExtra("activityName", getResources().getString(R.string.UpgradDowngrad));
                        // The busy state is reset before startActivity, so the button works again
                        // if the user returns to this screen.
                        progress_details.setVisibility(View.GONE);
                        btn_details.setText(getResources().getString(R.string.details));
                        btn_details.setClickable(true);
                        startActivity(intent);
                    } else {
                        progress_details.setVisibility(View.GONE);
                        btn_details.setText(getResources().getString(R.string.details));
                        btn_details.setClickable(true);
                        Toast.makeText(UpgradeStep2.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress_details.setVisibility(View.GONE);
                    btn_details.setText(getResources().getString(R.string.details));
                    btn_details.setClickable(true);
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_details.setVisibility(View.GONE);
                btn_details.setText(getResources().getString(R.string.details));
                btn_details.setClickable(true);
                Log.e("** err", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpgradeStep2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same single 40 second attempt as in step2.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }
}
