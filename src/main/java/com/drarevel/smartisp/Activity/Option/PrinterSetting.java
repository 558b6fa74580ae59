/*
 * Lets the user pick one of two printer types and stores the choice through UserPrinter. onCreate
 * applies the saved language and inflates the layout. init then finds the views, and assign
 * preselects the radio button that matches the stored type. onClick wires the toolbar arrow and
 * the done button, and both return to Home. The strings "Bluetooth" and "mobiWire" are the values
 * written on save and the only ones recognised when reading back, so the two sides must stay in
 * step.
 */
package com.drarevel.smartisp.Activity.Option;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.R;
import com.drarevel.smartisp.Utils.SharedLang;
import com.drarevel.smartisp.Utils.UserPrinter;

public class PrinterSetting extends AppCompatActivity {
    Toolbar toolbar;
    TextView activityName;
    Button done;
    String txt_activityName , type;
    RadioGroup radioGroup; RadioButton bluetooth , wireless;
    UserPrinter userPrinter;
    /**
     * Built with the activity as context during field initialization, before onCreate runs; it is
     * first used in onCreate.
     */
    SharedLang sharedLang =  new SharedLang(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so anything it changes is already in place when the layout
        // inflates.
        sharedLang.loadLanguage();
        setContentView(R.layout.activity_printer_setting);
        init();
        onClick();
    }

    private void init()
    {
        toolbar = findViewById(R.id.ToolberMain);
        activityName = findViewById(R.id.textToolbar);
        done = findViewById(R.id.done_choosePrinter);
        radioGroup = findViewById(R.id.radioGroupPrinter);
        bluetooth = findViewById(R.id.bluetooth_printer);
        wireless = findViewById(R.id.wirless_printer);
        assign();
    }

    private void assign()
    {
        activityName.setText(getResources().getString(R.string.setting_print));
        userPrinter = new UserPrinter(PrinterSetting.this);

        // Language code "ar" (Arabic, read right to left) gets the right-pointing back arrow, and
        // every other language gets the left-pointing one.
        if (sharedLang.getLangaugeCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right_arrow);
        else
            toolbar.setNavigationIcon(R.drawable.left_arrow);

        type = userPrinter.getTypePrinter();

        // If the stored type matches neither string, neither button is changed here and the
        // layout's own checked state stays.
        if (type.equals("Bluetooth")) {

            bluetooth.setChecked(true);
            wireless.setChecked(false);

        } else if (type.equals("mobiWire")) {

            wireless.setChecked(true);
            bluetooth.setChecked(false);

        }
    }

    private void onClick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrinterSetting.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns -1 when no button is checked; then neither branch saves and no toast
                // appears, but the screen still goes to Home.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                if (selectedId == R.id.bluetooth_printer) {
                    userPrinter.initSharedPreference("Bluetooth");
                    Toast.makeText(PrinterSetting.this, getResources().getString(R.string.done_change), Toast.LENGTH_SHORT)
                            .show();
                } else if (selectedId == R.id.wirless_printer) {
                    userPrinter.initSharedPreference("mobiWire");
                    Toast.makeText(PrinterSetting.this, getResources().getString(R.string.done_change), Toast.LENGTH_SHORT)
                            .show();
                }


                // Home is opened with clear-top and clear-task flags, whether or not anything was
                // saved.
                Intent intent = new Intent(PrinterSetting.this , Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

}
