/*
 * Adapts a list of products to a RecyclerView with one footer row appended after the last product.
 * getItemViewType tags that last position as type 1, onCreateViewHolder and onBindViewHolder
 * delegate to buildViewHolder and bindItemHolder, and ProductViewHolder resolves only the views of
 * its type. The footer shows or hides from the product count and from static flags on
 * ProductListActivity and HomeFragment, while product rows show title, subhead, price and a
 * Glide-loaded image. Clicks on the footer or a product row reach one OnItemClickListener with the
 * layout position.
 */
package com.yl.home.list.productlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yl.home.R;
import com.yl.home.activity.ProductListActivity;
import com.yl.home.fragment.HomeFragment;
import com.yl.utils.LogUtil;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {
    private List<ProductItem> products;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Products are expected in pages of this size; a count that is not a multiple of it marks the
     * last page.
     */
    private int pageSize = 8;

    public ProductListAdapter(List<ProductItem> products, Context context) {
        this.products = products;
        this.context = context;
    }

    // the last row is always the load-more footer
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @NonNull
    public ProductViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts are inflated on every call and only the one matching viewType is kept.
        View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view, parent, false);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);
        if (viewType == 1) {
            return new ProductViewHolder(footerView, 1);
        }
        return new ProductViewHolder(itemView, 0);
    }

    public void bindItemHolder(@NonNull final ProductViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Logs the ProductListActivity.isLoadingMore flag that picks which canLoadMore flag is
            // read below.
            LogUtil.debug("ProductPagingLoadAdapter","是否在产品列表界面"+ProductListActivity.isLoadingMore);
            //当前有本地数据且数据满页
            if(getItemCount() == 1){
                holder.footerText.setVisibility(View.GONE);
            }else if(products.size()%pageSize!=0){
                holder.footerText.setVisibility(View.GONE);
            }else{
                // When ProductListActivity.isLoadingMore is false, HomeFragment.canLoadMore
                // decides visibility; otherwise ProductListActivity.canLoadMore does.
                if(!ProductListActivity.isLoadingMore){
                    if (HomeFragment.canLoadMore){
                        holder.footerText.setVisibility(View.VISIBLE);
                    }else{
                        holder.footerText.setVisibility(View.GONE);
                    }
                }else{
                    if (ProductListActivity.canLoadMore){
                        holder.footerText.setVisibility(View.VISIBLE);
                    }else{
                        holder.footerText.setVisibility(View.GONE);
                    }
                }
            }
            // The footer reports position products.size(), so the listener can tell a footer click
            // from a product click.
            holder.footerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
        } else if (getItemViewType(position) == 0) {
            // Positions below products.size() map straight to list indexes, since the footer is
            // the only extra row and it comes last.
            ProductItem product = products.get(position);
            holder.titleText.setText(product.getTitle());
            holder.subheadText.setText(product.getSubhead());
            holder.priceText.setText(product.getPrice());
            // The image URL goes to Glide as is, and dontAnimate shows it without a fade, even in
            // recycled rows.
            Glide.with(context)
                    .load(product.getImageUrl())
                    .dontAnimate()
                    .into(holder.imageView);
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
        // The extra one is the footer, so an empty product list still yields one row.
        return products.size() + 1;
    }

    /**
     * Fields of the other view type remain null, so each binding branch touches only the fields
     * its own type filled.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        TextView titleText;
        TextView subheadText;
        TextView priceText;
        ImageView imageView;
        LinearLayout layout;

        public ProductViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                titleText = (TextView) itemView.findViewById(R.id.product_title_text);
                subheadText = (TextView) itemView.findViewById(R.id.product_subhead_text);
                priceText = (TextView) itemView.findViewById(R.id.product_price_text);
                imageView = (ImageView) itemView.findViewById(R.id.product_image);
                layout = (LinearLayout) itemView.findViewById(R.id.product_layout);
            } else if (viewType == 1) {
                footerText = (TextView) itemView.findViewById(R.id.footer_text);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder(((ProductViewHolder) holder), position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
