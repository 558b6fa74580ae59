/*
 * Shows the credit report that Reports fetched. It reads the net credit and the report array from
 * the launching intent's string extras. Each array entry becomes a Report, and the list goes to
 * adapter_reports inside a vertical RecyclerView. The back arrow returns to Home.
 */
package com.drarevel.smartisp.Activity.Option;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.Adapter.adapter_reports;
import com.drarevel.smartisp.Model.Report;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultReports extends AppCompatActivity {
    Toolbar toolbar;
    TextView activityName , credit;
    String txt_activityName , txt_credit;
    RecyclerView recyclerView;
    ArrayList<Report> arrReports;
    adapter_reports adapterReports;
    UserData userData;
    RequestQueue requestQueue;
    SharedLang sharedLang =  new SharedLang(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_reports);

        init();
        onClick();
    }

    private void init()
    {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        recyclerView = findViewById(R.id.recycleReports);
        credit = findViewById(R.id.credit);
        assign();
    }

    private void assign()
    {
        txt_activityName = getResources().getString(R.string.report_credit);
        activityName.setText(txt_activityName);
        //initialize user data
        userData = new UserData(ResultReports.this);
        requestQueue = Volley.newRequestQueue(ResultReports.this);

        // Code "ar" gets the right-pointing arrow, and every other language gets the left-pointing
        // one.
        if (sharedLang.getLangaugeCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        else
            toolbar.setNavigationIcon(R.drawable.left_arrow);

        // This is the NetResellerCredit string that Reports put in, displayed as received without
        // formatting.
        txt_credit = getIntent().getStringExtra("credit");
        credit.setText(txt_credit);

        //get Reports
        getReports();
    }

    private void getReports()
    {
        try {
            // Parses the text that Reports produced from its Reports array.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("ArrayReports"));
            // Sized to the entry count; an empty array gives an empty list and an empty
            // RecyclerView.
            arrReports = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry must be an object holding all six keys; a missing key makes getString
                // throw and ends the loop.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Report report = new Report();
                report.setAmount(jsonObject.getString("Amount"));
                report.setNet(jsonObject.getString("Net"));
                report.setType(jsonObject.getString("Type"));
                report.setNotes(jsonObject.getString("Notes"));
                report.setTime(jsonObject.getString("Time"));
                report.setPhone(jsonObject.getString("Phone"));
                arrReports.add(report);

            }

            // The adapter is attached only after every entry parses, so one bad entry leaves the
            // list unattached and nothing shown.
            adapterReports = new adapter_reports(arrReports, ResultReports.this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapterReports);

        } catch (JSONException e) {
            // The failure is only logged, and the credit text set earlier stays visible.
            e.printStackTrace();

            Log.e("** err" , e.toString());

        }

    }

    private void onClick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to Home with clear-top and clear-task flags instead of simply finishing
                // back to Reports.
                Intent intent = new Intent(ResultReports.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
