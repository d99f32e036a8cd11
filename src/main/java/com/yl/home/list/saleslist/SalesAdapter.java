/*
 * Adapts a list of sales records to a RecyclerView as rows of name, area, performance, income and
 * rank, followed by one footer row. getItemViewType marks the last position as type 1, and
 * onCreateViewHolder and onBindViewHolder delegate to buildViewHolder and bindItemHolder. The
 * footer appears only when the list fills whole pages and SalesActivity.canLoadMore is set, and
 * clicking it calls the OnItemClickListener; sales rows bind text only and register no click
 * handler.
 */
package com.yl.home.list.saleslist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.home.R;
import com.yl.home.activity.SalesActivity;

import java.util.List;

public class SalesAdapter extends RecyclerView.Adapter {
    private List<SalesItem> sales;
    /**
     * Sales arrive in pages of 25; a size that is not a multiple of it is read as the last page.
     */
    private int pageSize = 25;

    private OnItemClickListener listener;

    public SalesAdapter(List<SalesItem> sales) {
        this.sales = sales;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position sales.size(); with 25 sales, positions 0 to 24 are sales and
        // 25 is the footer.
        if (position == getItemCount()-1){
            return 1;
        }
        return 0;
    }

    public SalesViewHolder buildViewHolder(ViewGroup parent,int viewType){
        // Both layouts are inflated on every call and the unused one is discarded.
        View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view,parent,false);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sale_rank_item_layout,parent,false);
        if (viewType == 1){
            return new SalesViewHolder(footerView,1);
        }
        return new SalesViewHolder(itemView,0);
    }

    public void bindItemHolder(SalesViewHolder holder,int position){
        if(getItemViewType(position)==1){
            // A count of one means the sales list is empty, so the footer stays hidden.
            if(getItemCount()==1){
                holder.footerText.setVisibility(View.GONE);
            }else if (sales.size()%pageSize!=0){
                holder.footerText.setVisibility(View.GONE);
            }else{
                // Only SalesActivity.canLoadMore is read here, unlike the notice and product
                // adapters, which also consult HomeFragment.
                if(SalesActivity.canLoadMore){
                    holder.footerText.setVisibility(View.VISIBLE);
                }else{
                    holder.footerText.setVisibility(View.GONE);
                }
            }
            // The listener gets the footer's layout position, sales.size().
            holder.footerText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(listener!=null){
                        listener.onItemClick(v,holder.getLayoutPosition());
                    }
                }
            });
        }else if (getItemViewType(position)==0){
            // Sales rows hand their item's values straight to setText, with no formatting here.
            SalesItem item = sales.get(position);
            holder.nameText.setText(item.getName());
            holder.areaText.setText(item.getArea());
            holder.performanceText.setText(item.getPerformance());
            holder.incomeText.setText(item.getIncome());
            holder.rankText.setText(item.getRank());
        }
    }

    @Override
    public int getItemCount() {
        return sales.size()+1;
    }

    /**
     * Only the fields of the holder's own view type are looked up; the rest stay null.
     */
    static class SalesViewHolder extends RecyclerView.ViewHolder{
        TextView footerText;

        TextView nameText;
        TextView areaText;
        TextView performanceText;
        TextView incomeText;
        TextView rankText;

        public SalesViewHolder(View itemView,int viewType){
            super(itemView);
            if(viewType==0){
                nameText = (TextView) itemView.findViewById(R.id.sales_item_name_text);
                areaText = (TextView) itemView.findViewById(R.id.sales_item_area_text);
                performanceText = (TextView) itemView.findViewById(R.id.sales_item_performance_text);
                incomeText = (TextView) itemView.findViewById(R.id.sales_item_income_text);
                rankText = (TextView) itemView.findViewById(R.id.sales_item_rank_text);
            }else if (viewType==1){
                footerText = (TextView) itemView.findViewById(R.id.footer_text);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return buildViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder ,int position){
        bindItemHolder(((SalesViewHolder)holder),position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
