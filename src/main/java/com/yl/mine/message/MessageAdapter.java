/*
 * Shows a list of MessageInfo as rows built from message_item_layout, each with the message's
 * content and time plus one optional set of controls chosen by the message's type string.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createMessageViewHolder and bindMessageViewHolder. Taps on the controls go to three optional
 * listeners set through the setters, together with the row's current layout position. Listeners
 * are read when a tap happens, not at bind time, so a listener set after the rows are shown still
 * gets the taps. The adapter keeps the caller's list object rather than a copy of it.
 */
package com.yl.mine.message;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.mine.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Read on every bind and by getItemCount, so edits the caller makes to this list show up the
     * next time rows are bound.
     */
    private List<MessageInfo> messages;
    private OnGoClickListener goListener;
    private OnAgreeRejectClickListener agreeRejectListener;
    private OnApplyAgainClickListener applyAgainListener;

    /**
     * Finds the row's child views once, when the row is inflated, so binding does not repeat the
     * findViewById lookups.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;

        TextView contentText;
        TextView timeText;

        LinearLayout agreeRejectLayout;
        Button agreeButton;
        Button rejectButton;

        Button applyAgainButton;

        ImageView goImage;

        public MessageViewHolder(View itemView) {

            super(itemView);

            contentText = itemView.findViewById(R.id.message_content_text);
            timeText = itemView.findViewById(R.id.message_time_text);
            agreeRejectLayout = itemView.findViewById(R.id.message_agree_reject_layout);
            agreeButton = itemView.findViewById(R.id.message_agree_button);
            rejectButton = itemView.findViewById(R.id.message_reject_button);
            applyAgainButton = itemView.findViewById(R.id.message_apply_again_button);
            goImage = itemView.findViewById(R.id.message_go_image);
            itemLayout = itemView.findViewById(R.id.message_item_layout);
        }
    }

    public MessageAdapter(List<MessageInfo> messages) {
        this.messages = messages;
    }

    /**
     * super returns 0 for every position, so all rows share one view type. A holder that last
     * showed one message type can be reused for another, which is why the bind step resets every
     * control first.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    public MessageViewHolder createMessageViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_layout, parent, false);

        return new MessageViewHolder(view);
    }

    /**
     * Fills the row at the given position. The row is first reset to its plain state, and then the
     * type string turns on at most one group of controls and sets its click handler.
     */
    public void bindMessageViewHolder(@NonNull final MessageViewHolder holder, int position) {

            MessageInfo info = messages.get(position);

            holder.contentText.setText(info.getContent());
            holder.timeText.setText(info.getTime());

            // Hides all the optional controls and drops the item's click handler first. Without
            // this, a reused holder would keep the buttons, arrow or row tap from the message it
            // showed before. Any type other than "1", "2" or "3" ends up with no controls visible.
            holder.agreeRejectLayout.setVisibility(View.GONE);
            holder.applyAgainButton.setVisibility(View.GONE);
            holder.goImage.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);

            // "1": agree/reject buttons, "2": apply again button, "3": whole item opens details
            String type = info.getType();
            // Switching on a String throws NullPointerException when the type is null, so every
            // MessageInfo must carry a non-null type.
            switch (type) {
                case "1":
                    holder.agreeRejectLayout.setVisibility(View.VISIBLE);

                    // The handler keeps a reference to the holder and reads getLayoutPosition when
                    // tapped instead of using the bind-time position, so it reports where the row
                    // is now after items were added, removed or moved.
                    holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(agreeRejectListener != null) {
                                agreeRejectListener.onAgreeClick(v,holder.getLayoutPosition());
                            }
                        }
                    });

                    holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(agreeRejectListener != null) {
                                agreeRejectListener.onRejectClick(v,holder.getLayoutPosition());
                            }
                        }
                    });

                    break;
                case "2":
                    holder.applyAgainButton.setVisibility(View.VISIBLE);

                    holder.applyAgainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(applyAgainListener != null) {
                                applyAgainListener.onApplyAgainClick(v,holder.getLayoutPosition());
                            }
                        }
                    });

                    break;
                case "3":
                    holder.goImage.setVisibility(View.VISIBLE);

                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(goListener != null) {
                                goListener.onGoClick(v,holder.getLayoutPosition());
                            }
                        }
                    });

                    break;
            }
    }

    @Override
    public int getItemCount() {
        // One row per message, with no header or footer rows.
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder.
        bindMessageViewHolder((MessageViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    /**
     * Gets the tapped button and the row's layout position for type "1" messages; the caller maps
     * that position back into its own list.
     */
    public interface OnAgreeRejectClickListener {
        public void onAgreeClick(View view, int position);
        public void onRejectClick(View view, int position);
    }

    public void setAgreeRejectListener(OnAgreeRejectClickListener agreeRejectListener) {
        this.agreeRejectListener = agreeRejectListener;
    }

    public interface OnApplyAgainClickListener {
        public void onApplyAgainClick(View view, int position);
    }

    public void setApplyAgainListener(OnApplyAgainClickListener applyAgainListener) {
        this.applyAgainListener = applyAgainListener;
    }

    public interface OnGoClickListener {
        public void onGoClick(View view, int position);
    }

    public void setGoListener(OnGoClickListener goListener) {
        this.goListener = goListener;
    }
}
