/*
 * Drives the home tab: a self-advancing banner carousel with dot indicators, a pull-to-refresh
 * container, shortcut and category icons that open other screens, and a hot section that lists
 * either products or notices. FlagHolder.flag picks which list is visible. It is set from a cached
 * publish status or, when that cache is false, from a server reply that also writes the cache.
 * onStart and pull-to-refresh both call refreshHotSection and then reloadData, which clears both
 * lists and fetches page 1 of each; loadHotProducts and loadNotices then append pages as a list
 * footer is tapped. The banner timer is a Handler chain: bannerTask advances the pager,
 * onPageSelected reposts it, and dragging and onPause cancel it until it is posted again.
 */
package com.yl.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.yl.home.R;
import com.yl.home.activity.InvitePeopleActivity;
import com.yl.home.activity.NoticeActivity;
import com.yl.home.activity.NoticeContentActivity;
import com.yl.home.activity.ProductDetailActivity;
import com.yl.home.activity.ProductListActivity;
import com.yl.home.activity.RecentActivity;
import com.yl.home.activity.SalesActivity;
import com.yl.home.list.bannerlist.BannerItem;
import com.yl.home.list.bannerlist.BannerPagerAdapter;
import com.yl.home.list.noticelist.NoticeAdapter;
import com.yl.home.list.noticelist.NoticeItem;
import com.yl.home.list.productlist.ProductItem;
import com.yl.home.list.productlist.ProductListAdapter;
import com.yl.net.model.NoticeMode.NoticeBeanData;
import com.yl.net.model.NoticeMode.NoticeResponse;
import com.yl.net.model.ProductModel.ProductData;
import com.yl.net.model.ProductModel.ProductResponse;
import com.yl.net.model.VersionInfoModel.PublishStatusResponse;
import com.yl.net.request.ApiClient;
import com.yl.sdk.layout.TitleBarLayout;
import com.yl.sdk.permission.PermissionFragment;
import com.yl.utils.ClickUtil;
import com.yl.utils.FlagHolder;
import com.yl.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Extends PermissionFragment, which supplies checkCameraPermission, checkWriteStoragePermission
 * and setNetworkAvailable, and is itself the pull-to-refresh listener, so the SwipeRefreshLayout
 * calls onRefresh below.
 */
public class HomeFragment extends PermissionFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView; every findViewById in onActivityCreated and the init methods goes
     * through it, so none of them may run before onCreateView.
     */
    private View rootView;

    private ViewPager bannerPager;
    private TextView noticeText;
    private RadioGroup bannerGroup;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout classifyLayout;
    private TextView hotTitleText;
    private RecyclerView hotNoticeRecycler;
    private RecyclerView hotProductRecycler;

    /**
     * Filled once by BannerItem.createBanners; its size sets the number of indicator dots and is
     * the modulus that maps pager positions to banners, so it must not be empty.
     */
    private ArrayList<BannerItem> banners;
    /**
     * Pager position when a drag began, or -1 when no drag is in progress; compared on idle to
     * tell whether the drag changed the page.
     */
    private int lastBannerPosition = -1;

    private ProductListAdapter hotProductAdapter;
    /**
     * Product rows; reloadData clears it and each successful product page appends to it before the
     * adapter is notified.
     */
    private List<ProductItem> hotProducts = new ArrayList<>();
    //防止用户不停的拉取商品列表
    protected boolean canLoadProducts = true;

    private NoticeAdapter noticeAdapter;
    /**
     * Notice rows; only appended to while FlagHolder.flag is false, and cleared by reloadData.
     */
    List<NoticeItem> notices = new ArrayList<>();
    //防止用户不停的拉取公告列表
    protected boolean canLoadNotices = true;

    /**
     * Next product page to request, starting at 1; advanced only after a non-empty page is
     * appended and reset to 1 by reloadData. Replies for any other page are dropped.
     */
    private int pageIndex = 1;
    /**
     * Same role for notices, but it only advances while FlagHolder.flag is false, so otherwise it
     * stays at 1.
     */
    private int noticePageIndex = 1;
    /**
     * Shared by both footers' click handlers: cleared when a footer starts a next-page load and
     * set back to true only when a page with data is appended to either list.
     */
    public static boolean canLoadMore = true;

    /**
     * Read from the userInfo preferences by loadUserInfo; null means the key is missing, which the
     * shortcut handlers treat as not logged in.
     */
    private String userCode;
    /**
     * Also read from userInfo; the invite shortcut proceeds only when it equals "1".
     */
    private String certificateStatus;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container adds the view after it is returned.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The placeholder view is shown from Lollipop up and hidden on KitKat; below KitKat its
        // layout visibility is left as it is.
        View statusBar = rootView.findViewById(R.id.home_fragment_status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.GONE);
        }

        //标题栏相关设置
        TitleBarLayout.setBackImgVisibility(false);
        // TitleBarLayout is driven through static calls, so this fragment sets its own state on
        // it: no back arrow, a plus icon, and the app name as title.
        TitleBarLayout.setPlusImgVisibility(true);
        TitleBarLayout.getPlusImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加号按钮弹出PopupWindow
                View popView = LayoutInflater.from(getContext()).inflate(com.yl.sdk.R.layout.plus_popup_window_layout, null);
                // The last argument makes the window focusable, so it takes touches and a back
                // press dismisses it; together with the background set below, touches outside also
                // close it.
                final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                LinearLayout sweepLayout = popView.findViewById(com.yl.sdk.R.id.sweep_popup_layout);
                sweepLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // 跳转到扫码页面前检测摄像头权限
                        checkCameraPermission();
                        // The scan screen is started straight after the permission check call
                        // returns, without waiting on any result from it.
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivity(intent);
                    }
                });
                // A background drawable, even one with no bitmap, is what lets setOutsideTouchable
                // dismiss the popup on outside touches.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Placed relative to the plus icon's screen position with integer division: an
                // icon at (800, 60) puts the popup's corner at (800*3/4, 60*5/3) = (600, 100).
                popupWindow.showAtLocation(v,  Gravity.NO_GRAVITY, location[0] * 3 / 4, location[1] * 5 / 3);
            }
        });
        TitleBarLayout.setTitleText(R.string.app_name);

        //初始化轮播图
        bannerPager = rootView.findViewById(R.id.view_pager_home_fragment);
        banners = BannerItem.createBanners();
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getContext(), banners);
        bannerPager.setAdapter(bannerPagerAdapter);
        //从中间位置开始，实现无限轮播
        bannerPager.setCurrentItem(Integer.MAX_VALUE / 2);
        // Added after setCurrentItem, so the jump to the middle fires no onPageSelected; that is
        // why dot 0 is checked by hand further down.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.warning("HomeFragment", "你翻到的banner是：" + position);
                // Maps the large pager position back to a banner: Integer.MAX_VALUE / 2 is
                // 1073741823, and with 3 banners 1073741823 % 3 = 0, the first banner; one page
                // later gives 1.
                int index = position % banners.size();
                ((RadioButton)bannerGroup.getChildAt(index)).setChecked(true);
                // Reposting here keeps auto-play going: bannerTask moves the pager one page, which
                // lands back in onPageSelected and schedules the next move 5000 ms later.
                bannerHandler.postDelayed(bannerTask, 5000);
                LogUtil.warning("HomeFragment", "你翻到的banner是：" + banners.get(index).id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (bannerHandler != null) {
                            // A drag cancels every pending banner move, so no automatic page
                            // change fires while the user is dragging.
                            bannerHandler.removeCallbacksAndMessages(null);
                        }
                        lastBannerPosition = bannerPager.getCurrentItem();
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // If the drag ended on the same page, onPageSelected never ran and nothing
                        // reposted the timer, so it is restarted here; a changed page was already
                        // rescheduled in onPageSelected.
                        if (lastBannerPosition == bannerPager.getCurrentItem()) {
                            bannerHandler.postDelayed(bannerTask, 5000);
                        }
                        lastBannerPosition = -1;
                        break;
                }
            }
        });


        //初始化轮播图radio group
        bannerGroup = rootView.findViewById(R.id.radio_group_banner);
        //轮播图的数量确定，radio的数量也就确定了
        for (int i = 0; i < banners.size(); i++) {
            // One dot per banner, added in banner order so child i matches the index computed in
            // onPageSelected.
            RadioButton rb = new RadioButton(getContext());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //每个控件的大小
            rb.setLayoutParams(params);
            rb.setButtonDrawable(R.drawable.banner_rd_selector);
            // These padding values are in pixels, not dp.
            rb.setPadding(10, 0, 10, 0);
            bannerGroup.addView(rb);
        }
        //默认选中第一个
        ((RadioButton) bannerGroup.getChildAt(0)).setChecked(true);

        //处理SwipeRefreshLayout在RecyclerView中的下滑刷新，包括RecyclerView内嵌使用导致滑动不流畅的问题
        refreshLayout = rootView.findViewById(R.id.home_fragment_swipe_refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_white);
        // 设置下拉进度的主题颜色
        refreshLayout.setColorSchemeResources(R.color.color_red, R.color.color_orange, R.color.color_yellow, R.color.color_green);
        // The pull gesture only reaches onRefresh, which schedules refreshTask; that task is what
        // stops the spinner.
        refreshLayout.setOnRefreshListener(this);

        noticeText = rootView.findViewById(R.id.notice_text_view);
        TextView moreNotice = rootView.findViewById(R.id.more_text_view);
        moreNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when ClickUtil.isFastClick reports a repeat tap, the same guard
                // used by the shortcut and list handlers.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), NoticeActivity.class);
                startActivity(intent);
            }
        });

        //初始化快捷方式
        initShortcuts();

        //初始化分类产品
        initCategories();

        //刷新一下是否发布
        if (isPublished()) {
            FlagHolder.setFlag(true);
        } else {
            loadPublishStatus();
        }

        hotTitleText = rootView.findViewById(R.id.home_hot_text);

        //初始化热销商品
        initHotProducts();

        //初始化热门公告
        initNoticeList();
    }

    /**
     * Asks the server for the publish status. A 200 reply with data "1" stores true under
     * publish_status and raises FlagHolder.flag; any other non-null data stores false but leaves
     * the flag as it was. Null data, a null body, a non-200 code or a failure only log, so the
     * cache is unchanged. The visible section is not switched here; that happens at the next
     * onStart or pull-to-refresh.
     */
    private void loadPublishStatus() {
        LogUtil.debug("HomeFragment", "getPublishStatus");
        ApiClient.getPublishStatus(new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                //界面已离开时不再处理
                if (getContext() == null) {
                    return;
                }
                LogUtil.debug("HomeFragment", response.toString() + "android");
                PublishStatusResponse publishStatusResponse = (PublishStatusResponse) response.body();
                if (publishStatusResponse != null) {
                    LogUtil.debug("HomeFragment", publishStatusResponse.msg + "android");
                    if (publishStatusResponse.code == 200) {
                        if (publishStatusResponse.data != null) {
                            LogUtil.debug("HomeFragment", publishStatusResponse.data + "android");
                            checkWriteStoragePermission();
                            // getContext() is non-null here because of the check at the top;
                            // isPublished reads the same file and key.
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("publishInfo_v2", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (publishStatusResponse.data.equals("1")) {
                                editor.putBoolean("publish_status", true);
                                FlagHolder.setFlag(true);
                            } else {
                                editor.putBoolean("publish_status", false);
                            }
                            // apply writes to disk in the background, while the in-memory value is
                            // visible to the next isPublished read at once.
                            editor.apply();
                        }
                    } else {
                        LogUtil.debug("HomeFragment", publishStatusResponse.msg + "android");
                    }
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                LogUtil.debug("HomeFragment", t.getMessage() + "错误信息");
            }
        });
    }

    /**
     * Reads the cached publish status; a missing key counts as false, which makes
     * onActivityCreated ask the server. It calls getContext() directly, so it must run while
     * attached.
     */
    private boolean isPublished() {
        checkWriteStoragePermission();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("publishInfo_v2", Context.MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("publish_status", false);
        LogUtil.debug("HomeFragment", status + "发布状态");
        return status;
    }

    /**
     * Switches the hot section on FlagHolder.flag: true shows the hot-products title, the category
     * row and the product list; false shows the hot-notice title and the notice list and hides the
     * categories. It uses views set by initCategories, initNoticeList and initHotProducts, so it
     * can only run after all three.
     */
    private void refreshHotSection() {
        if (FlagHolder.flag) {
            hotTitleText.setText(R.string.hot_products);
            classifyLayout.setVisibility(View.VISIBLE);
            hotNoticeRecycler.setVisibility(View.GONE);
            hotProductRecycler.setVisibility(View.VISIBLE);
        } else {
            hotTitleText.setText(R.string.hot_notice);
            classifyLayout.setVisibility(View.GONE);
            hotNoticeRecycler.setVisibility(View.VISIBLE);
            hotProductRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the vertical notice list, whose tap handler opens a notice row or, on the footer
     * row, loads the next notice page.
     */
    private void initNoticeList() {
        hotNoticeRecycler = rootView.findViewById(R.id.home_hot_notice_recycler_view);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        hotNoticeRecycler.setLayoutManager(layoutManager);
        //设置适配器
        noticeAdapter = new NoticeAdapter(getContext(), notices);
        hotNoticeRecycler.setAdapter(noticeAdapter);
        hotNoticeRecycler.setHasFixedSize(true);
        hotNoticeRecycler.setNestedScrollingEnabled(false);
        //设置item点击事件
        noticeAdapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Type 0 positions index notices directly and type 1 is the footer, so notice rows
                // must come first with the footer after them.
                int viewType = noticeAdapter.getItemViewType(position);
                if (viewType == 0) {
                    NoticeItem item = notices.get(position);
                    NoticeContentActivity.start(getContext(), item.getImageUrl(), item.getTitle(), item.getContent());
                } else if (viewType == 1 && canLoadMore) {
                    canLoadMore = false;
                    // NoticeActivity.isLoadingMore is cleared before loading, as onStart also
                    // does.
                    NoticeActivity.isLoadingMore = false;
                    loadNotices(noticePageIndex);
                }
            }
        });

        hotNoticeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no children the list counts as at its top (0). Otherwise the first laid-out
                // child's top goes negative once scrolled past, and pull-to-refresh stays disabled
                // until it is back at 0 or more, so pulling down scrolls the list first.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Wires the three shortcut icons. Sales needs a user code, recent activities needs nothing,
     * and invite needs a user code plus a certificate status of "1"; a missing user code sends the
     * user to the login screen.
     */
    private void initShortcuts() {
        ImageView salesImg = rootView.findViewById(R.id.sales_img);
        salesImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // userCode is the value last read by loadUserInfo, normally in onStart; it is not
                // reread for this tap.
                if (userCode != null) {
                    Intent intent = new Intent(getContext(), SalesActivity.class);
                    startActivity(intent);
                } else {
                    gotoLogin();
                }
            }
        });

        ImageView recentActivities = rootView.findViewById(R.id.recent_activity_img);
        recentActivities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), RecentActivity.class);
                startActivity(intent);
            }
        });

        ImageView invitePeople = rootView.findViewById(R.id.invite_img);
        invitePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Unlike the sales shortcut, this one rereads the preferences first, so a login or
                // certification made since onStart is seen.
                loadUserInfo();
                if (userCode != null) {
                    // A null status and any value other than "1" both end in the same
                    // no-certificate toast.
                    if(certificateStatus!=null) {
                        if (certificateStatus.equals("1")) {
                            Intent intent = new Intent(getContext(), InvitePeopleActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), R.string.no_certificate, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(), R.string.no_certificate, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    gotoLogin();
                }
            }
        });
    }

    /**
     * Loads userCode and certificateStatus from the userInfo preference file, each null when its
     * key is absent. With no activity attached nothing is read and the previous values stay.
     */
    private void loadUserInfo() {
        checkWriteStoragePermission();
        if(getActivity()!=null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            userCode = sharedPreferences.getString("DFUSE_BM", null);
            certificateStatus = sharedPreferences.getString("DFRZ_BZ", null);
            LogUtil.debug("HomeFragment", userCode + "用户编码");
        }
    }

    /**
     * Starts the login screen by class name, so no compile-time reference to it is needed here,
     * passing an empty invitationCode extra; does nothing when detached.
     */
    private void gotoLogin() {
        //跳转到登录注册页面
        Intent intent = new Intent();
        if (getContext() != null) {
            intent.setClassName(getContext(), "com.yl.mine.activity.LoginRegisterActivity");
            intent.putExtra("invitationCode", "");
            startActivity(intent);
        }
    }

    /**
     * Each category icon opens ProductListActivity with a display title and a four-digit category
     * code.
     */
    private void initCategories() {
        classifyLayout = rootView.findViewById(R.id.classify_products_layout);
        ImageView travelImg = rootView.findViewById(R.id.travel_img);
        travelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListActivity.start(getContext(), "旅行类", "0001");
            }
        });
        ImageView propertyImg = rootView.findViewById(R.id.property_img);
        propertyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListActivity.start(getContext(), "财产类", "0002");
            }
        });
        ImageView accidentImg = rootView.findViewById(R.id.accident_img);
        accidentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListActivity.start(getContext(), "意外类", "0003");
            }
        });
        ImageView healthyImg = rootView.findViewById(R.id.healthy_img);
        healthyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListActivity.start(getContext(), "健康类", "0004");
            }
        });
    }

    /**
     * Mirrors initNoticeList for products: type 0 rows open the product's detail link, the footer
     * loads the next page, and the same scroll listener gates pull-to-refresh.
     */
    private void initHotProducts() {
        hotProductRecycler = rootView.findViewById(R.id.home_hot_product_recycler_view);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        hotProductRecycler.setLayoutManager(layoutManager);
        //设置适配器
        hotProductAdapter = new ProductListAdapter(hotProducts, getContext());
        hotProductRecycler.setAdapter(hotProductAdapter);
        hotProductRecycler.setHasFixedSize(true);
        hotProductRecycler.setNestedScrollingEnabled(false);
        //设置item点击事件
        hotProductAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                int viewType = hotProductAdapter.getItemViewType(position);
                if (viewType == 0) {
                    ProductItem item = hotProducts.get(position);
                    ProductDetailActivity.start(getContext(), item.getDetailLink());
                } else if (viewType == 1 && canLoadMore) {
                    canLoadMore = false;
                    ProductListActivity.isLoadingMore = false;
                    loadHotProducts(pageIndex);
                }
            }
        });

        hotProductRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Requests one page of products for the "0000" code and appends it to hotProducts.
     */
    private void loadHotProducts(final int pageIndex) {
        // canLoadProducts is true when no product request is in flight, or after reloadData of a
        // list with rows, whose page 1 must go out. Every response branch and the failure callback
        // set it back to true; only a reply that reloadData made stale skips that, as the newer
        // request sets it.
        if (!canLoadProducts) {
            return;
        }
        canLoadProducts = false;
        ApiClient.getProducts("0000", pageIndex, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                //界面已离开，或下拉刷新后到达的旧页结果，不再处理
                if (getContext() == null || pageIndex != HomeFragment.this.pageIndex) {
                    return;
                }
                ProductResponse body = (ProductResponse) response.body();
                if (body != null) {
                    LogUtil.debug("HomeFragment", body.msg + "kong返回信息");
                    if (body.code == 200) {
                        // Only a non-empty page advances pageIndex and reopens the footer; an
                        // empty one changes neither, so after the last page footer taps stay
                        // ignored.
                        if (body.data != null && body.data.length > 0) {
                            // Reads data[0] for logging; an empty array is taken as no data.
                            LogUtil.debug("HomeFragment", body.data[0].dfcpMc + "返回信息");

                            String productName;
                            String subhead;
                            String price;
                            String imageUrl;
                            String detailLink;
                            for (ProductData bean : body.data) {
                                productName = bean.dfcpMc;
                                subhead = bean.dfcpBz;
                                price = bean.dfcpJg;
                                imageUrl = bean.dfcptpLink;
                                detailLink = bean.dfcpDetail;
                                LogUtil.debug("HomeFragment", "产品链接"+detailLink);
                                hotProducts.add(new ProductItem(productName, subhead, price, imageUrl,detailLink));
                            }
                            // Products page with pageIndex, notices with noticePageIndex.
                            HomeFragment.this.pageIndex++;
                            canLoadMore = true;
                        } else {
                            // The toast appears only when nothing is listed at all, not when a
                            // later page comes back empty.
                            if (hotProducts.isEmpty()) {
                                Toast.makeText(getContext(), R.string.no_hot_product, Toast.LENGTH_SHORT).show();
                            }
                        }
                        hotProductAdapter.notifyDataSetChanged();
                    } else {
                        // A non-200 reply shows the server's message and leaves the list and page
                        // index as they were.
                        Toast.makeText(getContext(), body.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                canLoadProducts = true;
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                //界面已离开时不再处理
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("HomeFragment", t.getMessage() + "失败信息");
                canLoadProducts = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on each return to this screen. User info is read even while hidden; otherwise the
     * banner timer restarts, both list activities' loading flags are cleared, the section is
     * switched per FlagHolder.flag and both lists reload from page 1.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debug("HomeFragment", "onStart:");
        loadUserInfo();
        //fragment隐藏时不处理
        if (isHidden()) {
            return;
        }
        // Pairs with onPause, which removes every banner callback.
        bannerHandler.postDelayed(bannerTask, 5000);
        ProductListActivity.isLoadingMore = false;
        NoticeActivity.isLoadingMore = false;
        refreshHotSection();
        reloadData();
    }

    /**
     * Both lists are cleared and paging restarts at 1 before either request goes out, so their
     * results are not appended to old rows. A list that shows rows may have a next page pending,
     * so its guard is cleared and page 1 goes out anyway; that older reply is then dropped.
     */
    private void reloadData() {
        pageIndex = 1;
        noticePageIndex = 1;
        if (hotProducts != null) {
            if (!hotProducts.isEmpty()) {
                canLoadProducts = true;
            }
            hotProducts.clear();
            //立即刷新列表，请求失败时也不留下旧行
            if (hotProductAdapter != null) {
                hotProductAdapter.notifyDataSetChanged();
            }
        }
        // The product request goes out before the notice list is cleared; the two requests do not
        // wait on each other.
        loadHotProducts(pageIndex);
        if (notices != null) {
            if (!notices.isEmpty()) {
                canLoadNotices = true;
            }
            notices.clear();
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        }
        loadNotices(noticePageIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("HomeFragment", "onPause:");
        // Stops auto-play while paused; onStart posts the first move again.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Applies any FlagHolder.flag change first so reloaded data lands in the visible list;
            // the spinner is stopped at once, not when the requests finish.
            refreshHotSection();
            reloadData();
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        //离开界面时取消未执行的刷新
        refreshHandler.removeCallbacks(refreshTask);
    }

    @Override
    public void onRefresh() {
        LogUtil.debug("HomeFragment", "onRefresh");
        //模拟网络加载 延迟消失
        refreshHandler.postDelayed(refreshTask, 1000);
        //下拉刷新之后把两个list都清空重新加载，这样的话在FlagHolder.flag被设定之后也会将公告的列表刷新旧并且重新加载出来
    }

    /**
     * Every banner move is posted through this handler, so one removeCallbacksAndMessages(null)
     * cancels them all.
     */
    private Handler bannerHandler = new Handler();
    private Runnable bannerTask = new Runnable() {
        @Override
        public void run() {
            // Moves one page forward; the pager's onPageSelected then schedules the next move, so
            // each run leads to the next.
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
        }
    };

    /**
     * Requests one page of notices. While FlagHolder.flag is true the notice list is hidden: the
     * canLoadNotices guard is skipped, only page 1's first title reaches the header text, and
     * noticePageIndex never advances. While false, rows are appended and the guard works like
     * canLoadProducts.
     */
    private void loadNotices(final int pageIndex) {
        if (!FlagHolder.flag) {
            if (!canLoadNotices) {
                return;
            }
            canLoadNotices = false;
        }
        ApiClient.getNotice(pageIndex, new ApiClient.ResultCallback() {
            @Override
            public void handleResponse(Call call, Response response) {
                //界面已离开，或下拉刷新后到达的旧页结果，不再处理
                if (getContext() == null || pageIndex != HomeFragment.this.noticePageIndex) {
                    return;
                }
                LogUtil.debug("HomeFragment","响应"+response.toString());
                NoticeResponse body = (NoticeResponse) response.body();
                if (body != null) {
                    LogUtil.debug("HomeFragment","响应"+body.toString());

                    if (body.code == 200) {
                        if (body.data != null && body.data.length > 0) {
                            //解析
                            NoticeBeanData[] data = body.data;
                            String noticeName;
                            //也就是加载首页的时候只显示一条
                            if (pageIndex == 1) {
                                // The header line shows the first notice title of page 1 in either
                                // mode.
                                noticeName = data[0].dfggtzMc;
                                noticeText.setText(noticeName);
                            }
                            if (!FlagHolder.flag) {
                                String noticeContent;
                                String noticeDate;
                                String noticeImg;
                                for (NoticeBeanData bean : data) {
                                    noticeName = bean.dfggtzMc;
                                    noticeContent = bean.dfggtzNr;
                                    noticeDate = bean.ceuseWhsj;
                                    noticeImg = bean.dfggtzPic;
                                    notices.add(new NoticeItem(noticeName, noticeContent, noticeDate, noticeImg));
                                }
                                HomeFragment.this.noticePageIndex++;
                                canLoadMore = true;
                            }
                        } else {
                            if (pageIndex == 1) {
                                noticeText.setText(R.string.no_notice);
                            }
                            // The no-message toast shows only in list mode and only when the list
                            // is still empty.
                            if (!FlagHolder.flag) {
                                if (notices.size() == 0) {
                                    Toast.makeText(getContext(), R.string.no_msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        noticeAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), body.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.text_server_returned_null, Toast.LENGTH_SHORT).show();
                }
                // Mirrors the guard at the top: canLoadNotices is only changed while the flag is
                // false.
                if (!FlagHolder.flag) {
                    canLoadNotices = true;
                }
            }

            @Override
            public void handleFailure(Call call, Throwable t) {
                //界面已离开时不再处理
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
                LogUtil.debug("HomeFragment", t.getMessage() + "失败信息");
                if (!FlagHolder.flag) {
                    canLoadNotices = true;
                }
            }
        });
    }

    /**
     * Ignored while hidden. When the network is available, both lists reload from page 1; when it
     * is not, the user sees a connection toast.
     */
    @Override
    public void setNetworkAvailable(boolean networkAvailable) {
        // The base class is updated before the hidden check, so it gets every change even while
        // this fragment is hidden.
        super.setNetworkAvailable(networkAvailable);
        LogUtil.info("HomeFragment", "setNetWorkAvailable");
        if (isHidden()) {
            return;
        }
        //网络变得可用时，才加载数据
        if (networkAvailable) {
            reloadData();
        } else {
            Toast.makeText(getContext(), com.yl.net.R.string.text_failed_to_connect_network, Toast.LENGTH_SHORT).show();
        }
    }
}
