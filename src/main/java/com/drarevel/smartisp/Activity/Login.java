/*
 * Entry screen that either forwards a stored session straight to Home or shows a sign-in form. A
 * click checks connectivity and non-empty fields, then locks the button behind a progress bar and
 * calls signIn. signIn posts the credentials as JSON through Volley. On State "200" it stores the
 * returned secret key, reseller id and user name, then opens Home. Any other state shows the
 * server's message, and transport errors are mapped to localised toasts. Both listeners restore
 * the button, so another attempt is always possible.
 */
package com.drarevel.smartisp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.AppStatus;
import com.drarevel.smartisp.Utils.Info;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: a signed-in reseller goes straight to Home, anyone else signs in here.
 */
public class Login extends AppCompatActivity {
    EditText edit_userName, edit_password;
    Button btn_login;
    ProgressBar progressBar;
    String txt_userName, txt_password;
    /**
     * Created before the session check, so it serves both the forward path and storing a new
     * session.
     */
    UserData userData;
    RequestQueue requestQueue;
    SharedLang sharedLang = new SharedLang(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = new UserData(this);
        // Returning before setContentView means a signed-in user never sees the form. Language
        // loading is skipped here too, because Home applies it itself.
        if (userData.isLogIn()) {
            openHome();
            return;
        }
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_login);
        init();
        onClick();
    }

    private void init() {
        edit_userName = findViewById(R.id.userName_login);
        edit_password = findViewById(R.id.password_login);
        btn_login = findViewById(R.id.btn_login);
        progressBar = findViewById(R.id.progress_login);
        ((TextView) findViewById(R.id.textToolbar)).setText(getResources().getString(R.string.login));
        // The queue exists only on the form path, which is the only path that calls signIn.
        requestQueue = Volley.newRequestQueue(this);
    }

    private void onClick() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown: no request is built and the button stays as
                // it was.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Kept in fields so the response listener can store the same user name that
                    // was sent.
                    txt_userName = edit_userName.getText().toString();
                    txt_password = edit_password.getText().toString();
                    // Only fully empty strings are refused; a field of spaces passes this check.
                    if (txt_userName.equals("") || txt_password.equals("")) {
                        Toast.makeText(Login.this, getResources().getString(R.string.fill_all_data), Toast.LENGTH_SHORT).show();
                    } else {
                        // Locking the button while the request is pending stops a second tap from
                        // sending a second login. Both listeners undo this.
                        btn_login.setClickable(false);
                        btn_login.setText("");
                        progressBar.setVisibility(View.VISIBLE);
                        signIn();
                    }
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void signIn() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sent as the string "true", not a JSON boolean.
            jsonObject.put("IsRequestFromMobile", "true");
            jsonObject.put("UserName", txt_userName);
            jsonObject.put("Password", txt_password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Info.domain_local + "/api/Reseller.svc/Login", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // State is compared as a string. A missing State, Secretkey, ResellerId or
                    // Message key throws JSONException, which is only logged, so the user sees no
                    // toast in that case.
                    if (response.getString("State").equals("200")) {
                        // Argument order is secret key, reseller id, then user name.
                        userData.CreateSharedPreference(response.getString("Secretkey"), response.getString("ResellerId"), txt_userName);
                        openHome();
                    } else {
                        Toast.makeText(Login.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
                // Reached after success, after a refused login and after a JSON failure alike, so
                // the form is always usable again.
                btn_login.setClickable(true);
                btn_login.setText(getResources().getString(R.string.login));
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_login.setClickable(true);
                btn_login.setText(getResources().getString(R.string.login));
                progressBar.setVisibility(View.GONE);
                Log.e("** err login", error.toString());
                // Exact class comparison, so a subclass of TimeoutError or ServerError falls
                // through to the generic "try again" message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.err_timeout), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Login.this, getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30000 ms timeout with a maximum of -1 retries and no backoff. The first retry check (0
        // <= -1) fails, so a timed-out login is never resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(request);
    }

    private void openHome() {
        Intent intent = new Intent(this, Home.class);
        // finish() removes Login, so Back from Home does not return to the form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
