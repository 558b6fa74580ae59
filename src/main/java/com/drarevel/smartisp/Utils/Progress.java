/*
 * Shows and hides a blocking progress dialog, and shows an error dialog whose button returns to
 * the home screen. ShowProgressDialog stores the created dialog in a field that HideProgressDialog
 * later dismisses. The two must therefore be called in that order on the same instance. A second
 * show overwrites the field, so only the latest dialog can be hidden.
 */
package com.drarevel.smartisp.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarevel.smartisp.Activity.Home;
import com.drarevel.smartisp.R;

public class Progress {
    Context context;
    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;


    public Progress(Context c) {
        context = c;
    }

    public void ShowProgressDialog(Boolean x) {
        dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View this_layout = layoutInflaterAndroid.inflate(R.layout.progress_dialog_layout, null);
        dialogBuilder.setView(this_layout);
        // The flag is applied to the builder, to the created dialog and to outside-touch
        // dismissal, so false leaves HideProgressDialog as the only way to close it.
        dialogBuilder.setCancelable(x);
        dialog = dialogBuilder.create();
        dialog.setCancelable(x);
        dialog.setCanceledOnTouchOutside(x);
        dialog.show();

    }

    public void Diaolg_erro(final Context context) {
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_error_print);
        Button exit = myDialog.findViewById(R.id.exit_err_print);
        myDialog.show();
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.cancel();
                // Clearing the task and top leaves Home as the only activity, so back does not
                // return to the failed screen.
                Intent i = new Intent(context, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
        });

    }

    /**
     * Throws NullPointerException if ShowProgressDialog has not run first on this instance.
     */
    public void HideProgressDialog() {
        dialog.dismiss();
    }
}
