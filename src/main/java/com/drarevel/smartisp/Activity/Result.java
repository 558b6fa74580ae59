/*
 * Shows a completion screen titled with the app name, with one button that goes back to Home.
 */
package com.drarevel.smartisp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drarevel.smartisp.R;

/**
 * Opened by PrinterUtils once a receipt is printed: says the operation is done and leads Home.
 */
public class Result extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.textToolbar)).setText(getResources().getString(R.string.app_name));
        findViewById(R.id.btn_home_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Result.this, Home.class);
                // Flags ask to drop the screens stacked above Home, so Back from Home does not
                // walk back through the finished operation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
