/*
 * Lists Promotions in a RecyclerView, showing each one's key as text beside an arrow image.
 * Tapping the arrow hands that promotion's value and key to the interfacePremotion listener set
 * through setListener. One listener field serves all rows, so the last listener set receives every
 * tap.
 */
package com.drarevel.smartisp.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevel.smartisp.Model.Promotions;
import com.drarevel.smartisp.R;

import java.util.ArrayList;

public class adapter_promotions extends RecyclerView.Adapter<adapter_promotions.ViewHolder> {
    ArrayList<Promotions> arr_promotions;
    Context context;
    /**
     * This field stays null until setListener is called. onClick calls it with no check, so the
     * listener must be set before any arrow can be tapped.
     */
    interfacePremotion interfacePremotion;

    public void setListener(adapter_promotions.interfacePremotion listener) {
        this.interfacePremotion = listener;
    }

    public adapter_promotions(Context context,ArrayList<Promotions> arr_promotions) {
        this.arr_promotions = arr_promotions;
        this.context = context;
    }

    @NonNull
    @Override
    public adapter_promotions.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_promotion,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_promotions.ViewHolder holder, final int position) {
        holder.text.setText(arr_promotions.get(position).getKey());
        // A new click listener is set on each bind and replaces the one from the row's previous
        // position. A recycled row therefore reports the promotion it now shows.
        holder.img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the value first and the key second, matching clickPremotion(value, name).
                interfacePremotion.clickPremotion(arr_promotions.get(position).getValue(),arr_promotions.get(position).getKey());

            }
        });
    }

    @Override
    public int getItemCount() {
        return arr_promotions.size();
    }

    /**
     * Holds the row's key text and arrow image, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        ImageView img_next;
        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_Promotion);
            img_next = itemView.findViewById(R.id.img_next_step);

        }
    }

    /**
     * Receives the tapped promotion's value and its key, the name shown.
     */
    public interface interfacePremotion{
        public void clickPremotion(String value , String name);
    }
}
