/*
 * Shows a paged sales ranking for a chosen area and date, with a date picker, a two-level area
 * picker, pull-to-refresh and a footer row that loads the next page. The date is held only in
 * dateTextView and the area in areaCode. A new area, a new date or a refresh calls resetList and
 * then loadSales for page 1, while the footer asks for the current page. loadSales appends the
 * reply's rows, advances page and re-arms canLoadMore, and it drops any reply whose page, area or
 * date no longer matches the screen.
 */
package com.yl.home.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.yl.home.R;
import com.yl.home.list.saleslist.SalesAdapter;
import com.yl.home.list.saleslist.SalesItem;
import com.yl.net.model.SalesRankModel.SalesRankMsg;
import com.yl.net.model.SalesRankModel.SalesRankResponse;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.utils.ClickUtil;
import com.yl.utils.FormatUtil;
import com.yl.utils.LogUtil;
import com.yl.database.util.RegionLoader;
import com.yl.database.entity.CityEntry;
import com.yl.sdk.dialog.DialogHelper;
import com.yl.net.request.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SalesActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView dateTextView;
    private TextView areaTextView;
    private SalesAdapter adapter;
    private OptionsPickerView areaPicker;
    /**
     * Empty until the area picker sets it; onDateSet and the refresh task load only when it is
     * non-empty.
     */
    private String areaCode = "";
    private List<SalesItem> salesList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Next page to request. resetList puts it back to 1, and only a non-empty reply advances it,
     * so after two pages with rows it is 3.
     */
    private int page = 1;
    /**
     * Static, so shared by every instance. It is cleared while a footer-triggered page is pending
     * and set again when data arrives, or after an error or failure so the footer can retry.
     */
    public static boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_layout);
        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.sales);
        dateTextView = findViewById(R.id.sales_date_text_view);
        // The text view holds the selected date: it starts as today in yyyy-MM-dd and is read both
        // when loading and when checking whether a reply is stale.
        dateTextView.setText(FormatUtil.formatCurrentDate("yyyy-MM-dd"));
        LinearLayout dateLayout = findViewById(R.id.sales_date_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public void onClick(View v) {
                // The dialog always opens on today, not on the date already shown; this activity
                // receives the choice in onDateSet.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(SalesActivity.this,
                        SalesActivity.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // No date after the current moment can be chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        areaTextView = findViewById(R.id.sales_area_text_view);
        LinearLayout areaLayout = findViewById(R.id.sales_area_layout);
        // Built before the click listener is attached, so areaPicker exists by the time a tap
        // shows it.
        initAreaPicker();
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPicker.show();
            }
        });
        swipeRefreshLayout = findViewById(R.id.sales_swipe_refresh_layout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.color_red,
                R.color.color_orange,
                R.color.color_yellow,
                R.color.color_green
        );
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView=findViewById(R.id.sales_recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new SalesAdapter(salesList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SalesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ClickUtil.isFastClick()){
                    return;
                }
                // Type 0 rows ignore taps; only a type 1 row loads more, and only while
                // canLoadMore is set.
                int type=adapter.getItemViewType(position);
                switch (type){
                    case 0:
                        break;
                    case 1:
                        if (canLoadMore){
                            canLoadMore = false;
                            // Read from the same text view the stale check compares against, so
                            // the request and the check use one value.
                            String date = dateTextView.getText().toString();
                            loadSales(areaCode,date,page);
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
                // Pull-to-refresh is enabled only when the first attached child's top is 0 or
                // more, or there are no children, so a drag down in a scrolled list scrolls it.
                int top = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                LogUtil.debug("SalesActivity",top+"可见");
                swipeRefreshLayout.setEnabled(top >= 0);
            }
        });
    }

    /**
     * There is no guard against a pending request. Each call shows the loading dialog and appends
     * its rows to salesList, unless the area, date or page has moved on since it was sent.
     */
    private void loadSales(String code,String date,int page){
        LogUtil.debug("SalesActivity","时间"+date);
        DialogHelper.showLoadingDialog(this,"加载中...");
        ApiClient.getSalesRank(code, date, page, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                //地区、日期或刷新已改变时，旧请求的结果不再加入列表，由新的请求关闭加载框
                if (page != SalesActivity.this.page || !code.equals(areaCode)
                        || !date.equals(dateTextView.getText().toString())) {
                    // For example, with page 2 for area A pending, picking area B sets page to 1
                    // and areaCode to B, so that reply is dropped without touching the list,
                    // canLoadMore or the dialog.
                    return;
                }
                // A null body adds nothing and leaves canLoadMore as it was.
                SalesRankResponse salesRankResponse= (SalesRankResponse) response.body();
                if (salesRankResponse!=null){
                    LogUtil.debug("SalesActivity",salesRankResponse.msg+"kong返回信息");
                    if (salesRankResponse.code==200){
                        // An empty page reached from the footer leaves canLoadMore false, so the
                        // footer stops loading until a later load returns rows.
                        if (salesRankResponse.data!=null && salesRankResponse.data.length>0){
                            LogUtil.debug("SalesActivity",salesRankResponse.data[0].dfuseXm+"返回信息");
                            for (SalesRankMsg salesRankMsg:salesRankResponse.data){
                                // Every row's area column is the label currently in areaTextView,
                                // not a value from the reply.
                                String area=areaTextView.getText().toString();
                                // Sales and profit go through FormatUtil.formatNumber; the rank
                                // dfyjPm is shown as its plain string form.
                                String sales=FormatUtil.formatNumber(salesRankMsg.dfyjYj);
                                String profit=FormatUtil.formatNumber(salesRankMsg.dfyjSy);
                                String rank=String.valueOf(salesRankMsg.dfyjPm);
                                salesList.add(new SalesItem(salesRankMsg.dfuseXm,area,sales,profit,rank));
                            }
                            // The field is advanced, not the parameter, so after page 1 the next
                            // footer tap requests page 2.
                            SalesActivity.this.page++;
                            canLoadMore = true;
                        }else {
                            // Null or empty data. The no-data message is shown only when the list
                            // is empty, meaning the first page had nothing.
                            if (salesList.isEmpty()){
                                Toast.makeText(SalesActivity.this,R.string.no_msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs for every code 200 reply, whether it had rows or not.
                        adapter.notifyDataSetChanged();
                    }else {
                        canLoadMore = true;
                        Toast.makeText(SalesActivity.this,salesRankResponse.msg,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SalesActivity.this, R.string.text_server_returned_null,Toast.LENGTH_SHORT).show();
                }
                DialogHelper.dismissDialog();
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                //失败后仍可点底部重新加载
                canLoadMore = true;
                Toast.makeText(SalesActivity.this,R.string.text_failed_to_connect_network,Toast.LENGTH_SHORT).show();
                LogUtil.debug("SalesActivity",t.getMessage()+"失败信息");
                DialogHelper.dismissDialog();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The list is cleared even when no area is set, leaving it empty with the prompt; a
        // pending reply for the old date then fails the date check.
        resetList();
        // DatePicker counts month from 0, and it is passed to FormatUtil.formatDate unchanged.
        String date = FormatUtil.formatDate(year, month, dayOfMonth);
        dateTextView.setText(date);
        if (!areaCode.isEmpty()){
            loadSales(areaCode,date,page);
        }else {
            Toast.makeText(SalesActivity.this, R.string.please_select_area,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化地区选择器
     */
    private void initAreaPicker(){
        // Two-level mode supplies the province and city name lists the picker shows, plus the
        // CityEntry codes behind them.
        RegionLoader loader = new RegionLoader(this, RegionLoader.MODE_TWO_LEVEL);
        final ArrayList<String> provinceNames = loader.getProvinceNames();
        final ArrayList<List<String>> cityNames = loader.getCityNames();
        final ArrayList<List<CityEntry>> cities =  loader.getCities();
        areaPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 picks the province and options2 the city. cityNames and cities come from
                // the same loader and are read with the same indices. The name is trimmed before
                // comparing to the "unlimited" string; on a match the province name is shown, but
                // the code still comes from that city entry.
                String name = cityNames.get(options1).get(options2).trim();
                String province = provinceNames.get(options1);
                if (name.equals(getResources().getString(R.string.unlimited))){
                    areaTextView.setText(province);
                }else {
                    areaTextView.setText(name);
                }
                areaCode = cities.get(options1).get(options2).getCode();
                String dateString=dateTextView.getText().toString();
                // A new area clears the list and restarts at page 1 with the date already shown,
                // so rows for the old area are not followed by rows for the new one.
                resetList();
                loadSales(areaCode,dateString,page);
                LogUtil.debug("SalesActivity","地区编码"+areaCode);
            }
        }).build();
        // Two columns: provinces first, then the cities of the chosen province.
        areaPicker.setPicker(provinceNames,cityNames);
    }

    /*
    下拉刷新
    * */
    private Handler handler = new Handler();
    /**
     * Runs 2000 ms after a pull. Without an area it only prompts; with an area and a network it
     * clears the list and reloads page 1 for the shown date. The spinner stops as soon as this
     * runs, not when the reply comes.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!areaCode.isEmpty()){
                if (isNetworkAvailable(SalesActivity.this)){
                    resetList();
                    String date = dateTextView.getText().toString();
                    loadSales(areaCode,date,page);
                }else {
                    Toast.makeText(SalesActivity.this,R.string.text_failed_to_connect_network,Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(SalesActivity.this, R.string.please_select_area,Toast.LENGTH_SHORT).show();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    @Override
    public void onRefresh() {
        handler.postDelayed(refreshTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时取消未执行的刷新
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Sets page to 1 and empties salesList, notifying the adapter only when rows were removed;
     * canLoadMore is left as it was.
     */
    private void resetList(){
        page = 1;
        if (!salesList.isEmpty()){
            salesList.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
