/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * Entry point: g_2.a(Activity) or g_2.b(Context), then .a(url) for a request.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class g_2 {

    private final Context context;

    private g_2(Context context) {
        this.context = context;
    }

    /** 以页面为起点加载图片 */
    public static g_2 a(Activity activity) {
        return new g_2(activity);
    }

    /** 以任意 Context 为起点加载图片 */
    public static g_2 b(Context context) {
        return new g_2(context);
    }

    /** 按地址加载一张图片 */
    public ImageRequest a(String url) {
        return new ImageRequest(context, url);
    }

    /** A null or blank address loads nothing (the view is cleared), as Picasso refuses blank paths. */
    static RequestCreator load(Context context, String url) {
        String path = (url == null || url.trim().isEmpty()) ? null : url;
        return Picasso.with(context).load(path);
    }
}
