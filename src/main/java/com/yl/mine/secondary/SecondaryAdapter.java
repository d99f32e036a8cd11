/*
 * Shows a list of SecondaryCardItem as rows built from mine_secondary_item_layout. Each row shows
 * the card's name, its cardholder's name and its bank card id. RecyclerView's create and bind
 * callbacks hand off to createSecondaryViewHolder and bindSecondaryViewHolder. A tap anywhere on a
 * row goes to one optional listener with the row's current layout position.
 */
package com.yl.mine.secondary;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.mine.R;

import java.util.List;

public class SecondaryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SecondaryCardItem> items;
    private OnSecondaryItemClickListener itemClickListener;

   /**
    * Finds the three text views and the row layout once, when the row is inflated.
    */
   static class SecondaryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;

        TextView nameText;
        TextView cardholderNameText;
        TextView accountText;

        public SecondaryViewHolder(View itemView) {

            super(itemView);

            nameText = itemView.findViewById(R.id.secondary_associate_name_text);
            cardholderNameText = itemView.findViewById(R.id.secondary_cardholder_name_text);
            accountText = itemView.findViewById(R.id.secondary_card_account_text);
            itemLayout = itemView.findViewById(R.id.secondary_item_layout);
        }
    }

    public SecondaryAdapter(Context context, List<SecondaryCardItem> items) {
        this.context = context;
        this.items = items;
    }

    public SecondaryViewHolder createSecondaryViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_secondary_item_layout,parent,false);

        return new SecondaryViewHolder(view);
    }

    /**
     * Writes all three text fields on every bind, so a reused holder never shows a previous card's
     * values. Setting a new click handler replaces the one from the earlier bind.
     */
    public void bindSecondaryViewHolder(@NonNull final SecondaryViewHolder holder, int position) {

        SecondaryCardItem item = items.get(position);

        holder.nameText.setText(item.getSecondaryCardName());
        holder.cardholderNameText.setText(item.getCardholderName());
        holder.accountText.setText(item.getBankCardId());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    // Reads the listener and the layout position when the tap happens, so a
                    // listener set later still works and the position matches where the row is
                    // now.
                    itemClickListener.onItemClick(view,holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SecondaryViewHolder.
        bindSecondaryViewHolder((SecondaryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSecondaryViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Exactly one row per item; an empty list shows no rows.
        return items.size();
    }

    public interface OnSecondaryItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnSecondaryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
