/*
 * Shows Report records in a RecyclerView, each row showing type, amount, net, time, notes and
 * phone. Every row has a details section, lin_data, that starts hidden on each bind and is shown
 * or hidden by tapping the notes text. The toggle state lives only inside the bind call and its
 * click listener, not with the report. Whenever a row is bound again, for instance after
 * recycling, its section is hidden again.
 */
package com.drarevel.smartisp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevel.smartisp.Model.Report;
import com.drarevel.smartisp.R;

import java.util.ArrayList;

public class adapter_reports extends RecyclerView.Adapter<adapter_reports.ViewHolder> {
    ArrayList<Report> reports;
    Context context;
    public adapter_reports(ArrayList<Report> reports , Context context) {
        this.context = context;
        this.reports= reports;
    }

    @NonNull
    @Override
    public adapter_reports.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_reports,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final adapter_reports.ViewHolder holder, int position) {

        // toggle state for the details section: 0 = hidden, 1 = shown
        final int [] detailsState =new int[1];
        // A one-element array lets the anonymous listener change the state, since a captured local
        // must be final. The state starts at 0 (hidden) on every bind, and so does the section.
        detailsState[0]=0;
        // This reset is needed because a recycled holder may arrive with the section still VISIBLE
        // from its previous report.
        holder.lin_data.setVisibility(View.GONE);
        holder.amount.setText(reports.get(position).getAmount());
        holder.net.setText(reports.get(position).getNet());
        holder.date.setText(reports.get(position).getTime());
        holder.notes.setText(reports.get(position).getNotes());
        holder.type.setText(reports.get(position).getType());
        holder.phone.setText(reports.get(position).getPhone());
        // Each tap flips the state between 1 and 0 and sets the matching visibility. The state
        // only ever holds 0 or 1, so exactly one of the two branches runs on each tap.
        holder.notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(detailsState[0] ==1 ){
                    detailsState[0]=0;
                    holder.lin_data.setVisibility(View.GONE);
                }else if ( detailsState[0] ==0 ){
                    detailsState[0]=1;
                    holder.lin_data.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView phone,notes,amount,net,date,type;
        /**
         * The details section that the notes tap toggles. It is looked up together with the text
         * views.
         */
        LinearLayout lin_data;
        public ViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type_report);
            amount = itemView.findViewById(R.id.amount_report);
            net = itemView.findViewById(R.id.net_report);
            date = itemView.findViewById(R.id.time_report);
            notes = itemView.findViewById(R.id.notes_report);
            phone = itemView.findViewById(R.id.phone_report);
            lin_data=itemView.findViewById(R.id.lin_data);
        }
    }
}
