/*
 * Adapts a list of notices to a RecyclerView with one extra footer row after the last notice.
 * getItemViewType marks that final position as type 1, onCreateViewHolder and onBindViewHolder
 * route through buildViewHolder and bindItemHolder, and NoticeViewHolder looks up only the views
 * of its type. Footer visibility depends on the list size and on static load-more flags read from
 * NoticeActivity and HomeFragment, and clicks on either row type go to one OnItemClickListener
 * with the clicked position.
 */
package com.yl.home.list.noticelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yl.home.R;
import com.yl.home.activity.NoticeActivity;
import com.yl.home.fragment.HomeFragment;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter {
    private List<NoticeItem> notices;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Notices are expected in pages of this size; a list whose size is not a multiple of it is
     * taken as having reached its last page.
     */
    private int pageSize = 8;

    public NoticeAdapter(Context context, List<NoticeItem> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position notices.size(); with 5 notices, position 5 is the footer and
        // 0 to 4 are notices.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public NoticeViewHolder buildViewHolder(ViewGroup parent, int viewType){
        // Both layouts are inflated on every call and the one not matching viewType is dropped.
        View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view,parent,false);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item_layout,parent,false);
        if(viewType == 1){
            return new NoticeViewHolder(footerView,1);
        }
        return new NoticeViewHolder(itemView,0);
    }

    public void bindItemHolder(NoticeViewHolder holder,int position){
        if(getItemViewType(position)==1){
            // A count of one means the notice list is empty, so the footer stays hidden.
            if(getItemCount()==1){
                holder.footerText.setVisibility(View.GONE);
            }else
            //全部加载 分页已足不再加载数据
                if(notices.size()%pageSize!=0){
                    holder.footerText.setVisibility(View.GONE);
                }else{
                    // When NoticeActivity.isLoadingMore is false, HomeFragment.canLoadMore decides
                    // the footer; otherwise NoticeActivity.canLoadMore does.
                    if(!NoticeActivity.isLoadingMore){
                        if(HomeFragment.canLoadMore){
                            holder.footerText.setVisibility(View.VISIBLE);
                        }else{
                            holder.footerText.setVisibility(View.GONE);
                        }
                    }else{
                        if(NoticeActivity.canLoadMore){

                            holder.footerText.setVisibility(View.VISIBLE);
                        }else{
                            holder.footerText.setVisibility(View.GONE);
                        }
                    }
                }

            // The footer reports its own layout position, notices.size(), which lets the listener
            // tell it apart from a notice click.
            holder.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onItemClick(v,holder.getLayoutPosition());
                    }
                }
            });
        }else if(getItemViewType(position) == 0){
            NoticeItem notice = notices.get(position);
            holder.titleText.setText(notice.getTitle());
            holder.dateText.setText(notice.getDate());
            // A blank or whitespace-only URL hides the image; visibility is set both ways because
            // a recycled holder keeps the state of the notice it last showed.
            String imageUrl = notice.getImageUrl().trim();
            if(imageUrl.isEmpty()){
                holder.imageView.setVisibility(View.GONE);
            }else {
                holder.imageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageUrl).dontAnimate().into(holder.imageView);
            }
            // The tag lets code holding only the item view get back the bound NoticeItem.
            holder.itemView.setTag(notices.get(position));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return notices.size()+1;
    }

    /**
     * Fields of the other view type stay null, so footer binding touches only footerText and
     * notice binding never touches it.
     */
    static class NoticeViewHolder extends RecyclerView.ViewHolder{
        TextView footerText;
        TextView titleText;
        TextView dateText;
        ImageView imageView;
        LinearLayout layout;
        public NoticeViewHolder(View itemView,int viewType){
            super(itemView);
            if(viewType == 0){
                layout = (LinearLayout)itemView.findViewById(R.id.notice_item_layout);
                titleText = (TextView)itemView.findViewById(R.id.notice_title_text_view);
                dateText = (TextView)itemView.findViewById(R.id.notice_date_text_view);
                imageView = (ImageView)itemView.findViewById(R.id.notice_image);
            }else if(viewType == 1){
                footerText = (TextView)itemView.findViewById(R.id.footer_text);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        return buildViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        bindItemHolder((NoticeViewHolder)holder,position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

}
