/*
 * Feeds a Spinner with Speed items, using each item's value as its text. getView builds the view
 * of the closed spinner, and getDropDownView builds each row of the open list. Both create a new
 * black 18sp TextView on every call and leave convertView unused.
 */
package com.drarevel.smartisp.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drarevel.smartisp.Model.Speed;
import com.drarevel.smartisp.R;

import java.util.ArrayList;

public class adapter_speed extends BaseAdapter implements SpinnerAdapter {
    ArrayList<Speed> arr;
    Context context;

    public adapter_speed(ArrayList<Speed> speeds , Context context) {
        this.arr = speeds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public Object getItem(int position) {
        return arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView row = new TextView(context);
        row.setPadding(20, 15, 20, 10);
        row.setTextSize(18);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setText(arr.get(position).getValue());
        row.setTextColor(Color.parseColor("#000000"));
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt = new TextView(context);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(18);
        // The arguments are left, top, right and bottom, so the down drawable sits after the text
        // on the closed spinner.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
        txt.setText(arr.get(position).getValue());
        txt.setTextColor(Color.parseColor("#000000"));
        return txt;

    }
}
