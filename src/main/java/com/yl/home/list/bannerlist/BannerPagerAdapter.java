/*
 * Feeds a ViewPager from a list of banners by building one full-width FIT_XY ImageView per banner
 * in the constructor and reusing those views for every page. instantiateItem maps any pager
 * position onto that fixed view list, so the pager scrolls on while only count views exist.
 */
package com.yl.home.list.bannerlist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ArrayList<BannerItem> banners = new ArrayList<>();
    private int count;
    private Context context;

    public BannerPagerAdapter(Context context, ArrayList<BannerItem> banners) {
        this.context = context;
        this.banners = banners;
        this.count = this.banners.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(this.banners.get(i).drawableRes);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.imageViews.add(imageView);
        }
    }

    // effectively endless paging; positions wrap around the banner list
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * instantiateItem returns the ImageView itself as the page key, so identity comparison is
     * enough here.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Folds the position into 0..count-1; with three banners, position 7 gives 1. A count of
        // zero makes the modulo throw ArithmeticException, so the list must hold at least one
        // banner.
        position = position % count;
        if (position < 0) {
            position += count;
        }
        ImageView imageView = imageViews.get(position);
        // One ImageView serves many positions and destroyItem leaves it attached, so it is
        // detached first; adding a View that still has a parent throws.
        ViewParent vp = imageView.getParent();
        if (vp != null) {
            ((ViewGroup) vp).removeView(imageView);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }


}
