/*
 * Shows a list of InvoiceDetails records in a RecyclerView, one row per record built from
 * list_item_performa. onCreateViewHolder inflates a row, and its ViewHolder looks up the six text
 * views once. onBindViewHolder then copies six string fields of the record at the given position
 * into those views. getItemCount reads the size of the list passed to the constructor, so that
 * list decides how many positions get bound.
 */
package com.drarevel.smartisp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevel.smartisp.Model.InvoiceDetails;
import com.drarevel.smartisp.R;

import java.util.ArrayList;

public class adapter_performa extends RecyclerView.Adapter<adapter_performa.ViewHolder> {
    /**
     * The caller's own list, kept by reference. Rows change only after the caller alters this list
     * and notifies the adapter.
     */
    ArrayList<InvoiceDetails> arr;

    Context context;
    public adapter_performa(ArrayList<InvoiceDetails> arr , Context context) {
        this.context = context;
        this.arr= arr;
    }

    @NonNull
    @Override
    public adapter_performa.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, while the RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_performa,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_performa.ViewHolder holder, int position) {
        holder.amount.setText(arr.get(position).getAmount());
        holder.packageName.setText(arr.get(position).getPackagenName());
        holder.packageNetAmount.setText(arr.get(position).getPackageNetAmount());
        holder.perforamaNum.setText(arr.get(position).getProformaNumber());
        holder.performaDate.setText(arr.get(position).getProformaDate());
        holder.user.setText(arr.get(position).getCreationUser());
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView amount,packageName , packageNetAmount,perforamaNum ,performaDate , user;
        public ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.amount_performa);
            packageName = itemView.findViewById(R.id.packageName_performa);
            packageNetAmount = itemView.findViewById(R.id.packageNet_performa);
            performaDate = itemView.findViewById(R.id.date_performa);
            user = itemView.findViewById(R.id.user_performa);
            perforamaNum = itemView.findViewById(R.id.number_performa);

        }
    }
}
