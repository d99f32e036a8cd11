/*
 * Pairs an integer id with a drawable resource for one banner slide; createBanners builds the
 * fixed three-slide list, ids 0 to 2, that feeds the banner pager.
 */
package com.yl.home.list.bannerlist;

import com.yl.home.R;

import java.util.ArrayList;

public class BannerItem {
    public int id;
    public int drawableRes;

    public BannerItem(int id,int drawableRes){
        this.id = id;
        this.drawableRes = drawableRes;
    }
    public static ArrayList<BannerItem> createBanners(){
        ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
        banners.add(new BannerItem(0, R.drawable.banner01));
        banners.add(new BannerItem(1, R.drawable.banner02));
        banners.add(new BannerItem(2, R.drawable.banner03));
        return banners;
    }

}
