/*
 * Shows a paged list of products for the category passed in the launching intent, with
 * pull-to-refresh and a footer row that loads the next page. The initial load in onCreate, the
 * footer tap and the delayed refresh task all go through loadProducts, which lets one request
 * through at a time using mIsDataReturned. Its callback appends rows to productList, advances
 * page, re-arms canLoadMore and then notifies the adapter. A refresh clears the list, resets page
 * to 1 and lets its own request through even if an older one is still pending.
 */
package com.yl.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.yl.home.R;
import com.yl.home.list.productlist.ProductItem;
import com.yl.home.list.productlist.ProductListAdapter;
import com.yl.net.model.ProductModel.ProductData;
import com.yl.net.model.ProductModel.ProductResponse;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.LogUtil;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.net.request.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ProductListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Passed to the adapter; the reply callback appends rows here and the refresh task clears it,
     * each followed by notifyDataSetChanged.
     */
    private List<ProductItem> productList = new ArrayList<>();
    private ProductListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page to request, starting at 1. It grows by one only after a reply with at least one
     * item, so 10 products on page 1 make the next footer tap ask for page 2; the refresh task
     * puts it back to 1.
     */
    private int page = 1;
    /**
     * Static, so shared by every instance of this activity. The footer tap clears it before
     * loading and only a reply with items sets it back, so after an empty page further footer taps
     * do nothing until a later load returns rows.
     */
    public static boolean canLoadMore = true;
    public static boolean isLoadingMore = false;
    private String productCategory;
    /**
     * 启动当前类的静态方法
     * @param context 上下文
     * @param titleStr 标题文本
     * @param productCategory 数据库中的产品大类字段
     */
    public static void start(Context context,String titleStr,String productCategory){
        // The extra keys must match the ones onCreate reads back; if the title is null there, the
        // default products title string is used instead.
        Intent intent = new Intent(context,ProductListActivity.class);
        intent.putExtra("titleStr",titleStr);
        intent.putExtra("productCategory",productCategory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list_layout);
        Intent intent = getIntent();
        String titleStr = intent.getStringExtra("titleStr");
        productCategory = intent.getStringExtra("productCategory");
        if (titleStr != null) {
            TitleBarLayout.setTitleText(titleStr);
        }else {
            TitleBarLayout.setTitleText(R.string.products_list);
        }
        TitleBarLayout.setBackImgVisibility(true);

        swipeRefreshLayout = findViewById(R.id.product_list_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.color_red,
                R.color.color_orange,
                R.color.color_yellow,
                R.color.color_green
        );
        swipeRefreshLayout.setOnRefreshListener(this);

        // Page 1 is requested as soon as the category is known; its rows are added to productList,
        // which the adapter below is built on.
        loadProducts(productCategory,page);
        RecyclerView recyclerView=findViewById(R.id.product_list_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProductListAdapter(productList,this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        //产品列表监听
        adapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A tap that ClickUtil reports as too fast is dropped, so rapid taps don't open a
                // detail screen twice or start a second load.
                if (ClickUtil.isFastClick()){
                    return;
                }
                // A type 0 row is read from productList at the same position; a type 1 row
                // requests the current page.
                int type=adapter.getItemViewType(position);
                switch (type){
                    case 0:
                        ProductItem productItem=productList.get(position);
                        ProductDetailActivity.start(ProductListActivity.this,productItem.getDetailLink());
                         break;
                    case 1:
                        // Clearing canLoadMore at once makes a second footer tap before the reply
                        // do nothing.
                        if (canLoadMore){
                            canLoadMore = false;
                            isLoadingMore = true;
                            loadProducts(productCategory,page);
                        }
                        break;
                 }

             }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {super.onScrollStateChanged(recyclerView, newState);}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Top of the first attached child, or 0 with no children. Refresh is enabled only
                // when it is 0 or more, so a drag down in a scrolled list scrolls it; for example,
                // top -40 disables refresh and top 0 enables it.
                int top = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(top >= 0);
            }
        });
        isLoadingMore = true;
    }

    /**
     * The loading dialog is shown before the guard; if a request is already pending this call
     * returns, and that request's callback dismisses the dialog. A refresh clears the guard
     * first, so its page 1 always goes out; a reply to a page from before it is dropped.
     */
    private void loadProducts(String productCategory,int page){
        DialogHelper.showLoadingDialog(this,"加载中...");
        if (!mIsDataReturned){
            return;
        }
        // Allows one request at a time, a refresh aside. Both callbacks set the flag back; only
        // a stale page's reply skips that, as the refresh's own request sets it back.
        mIsDataReturned = false;
        ApiClient.getProducts(productCategory, page, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                //下拉刷新后到达的旧页结果不再加入列表，由刷新的请求收尾
                if (page != ProductListActivity.this.page) {
                    return;
                }
                // A null body adds nothing and shows the server-returned-null message.
                ProductResponse productResponse=(ProductResponse)response.body();
                if (productResponse!=null){
                    LogUtil.debug("ProductListActivity",productResponse.msg+"kong返回信息");
                    // Only code 200 changes the list; any other code shows the server's msg and
                    // leaves page and canLoadMore as they were.
                    if (productResponse.code==200){
                        if (productResponse.data!=null && productResponse.data.length>0){
                            LogUtil.debug("ProductListActivity",productResponse.data[0].dfcpMc+"返回信息");
                            // Each ProductData becomes one ProductItem: dfcpMc as name, dfcpBz as
                            // subhead, dfcpJg as price, dfcptpLink as image URL and dfcpDetail as
                            // the link opened on tap.
                            for (ProductData productData: productResponse.data){
                                String name=productData.dfcpMc;
                                String subhead=productData.dfcpBz;
                                String standardPrice=productData.dfcpJg;
                                String imageUrl=productData.dfcptpLink;
                                String detailLink=productData.dfcpDetail;
                                LogUtil.debug("ProductListActivity","产品链接"+detailLink);
                                productList.add(new ProductItem(name,subhead,standardPrice,imageUrl,detailLink));
                            }
                            // The outer field is advanced, not the parameter, so the next request
                            // asks for the following page.
                            ProductListActivity.this.page++;
                            canLoadMore = true;
                        }else {
                            // Null or empty data. The empty message appears only when nothing has
                            // been loaded, so reaching the end after earlier pages shows nothing.
                            if (productList.isEmpty())
                                Toast.makeText(ProductListActivity.this, R.string.no_product,Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(ProductListActivity.this,productResponse.msg,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ProductListActivity.this, R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                mIsDataReturned = true;
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                // A failure leaves the list, page and canLoadMore unchanged.
                Toast.makeText(ProductListActivity.this, R.string.text_failed_to_connect_network,Toast.LENGTH_SHORT).show();
                LogUtil.debug("ProductListActivity",t.getMessage()+"失败信息");
                mIsDataReturned = true;
                DialogHelper.dismissDialog();
            }
        });
    }

    /*
     * 刷新
     * */
    private Handler handler = new Handler();
    /**
     * Runs 1000 ms after a pull. With a network it empties the list, restarts at page 1 and clears
     * canLoadMore until the new page 1 arrives; without one it only shows a toast. The spinner is
     * stopped as soon as this runs, not when the reply comes.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (isNetworkAvailable(ProductListActivity.this)){
                if (!productList.isEmpty()){
                    productList.clear();
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                canLoadMore = false;
                //不等待刷新前发出的请求，旧页结果到达时会被丢弃
                mIsDataReturned = true;
                loadProducts(productCategory,page);
            }else {
                Toast.makeText(ProductListActivity.this,R.string.text_failed_to_connect_network,Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    @Override
    public void onRefresh() {
        Log.e("ProductListActivity","onRefresh");
        handler.postDelayed(refreshTask, 1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("ProductListActivity","onDestroy");
        //离开界面时取消未执行的刷新
        handler.removeCallbacks(refreshTask);
    }
}
