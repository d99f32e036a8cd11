/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * ImageLoader.with(context).load(url or resource id).into(imageView).
 */
package com.image.loader;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ImageLoader {

    private final Picasso picasso;

    private ImageLoader(Context context) {
        this.picasso = Picasso.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /** 按地址加载；null 或空白地址只清空视图 */
    public RequestCreator load(String url) {
        return picasso.load(url == null || url.trim().isEmpty() ? null : url);
    }

    /** 加载本地资源图片 */
    public RequestCreator load(int resId) {
        return picasso.load(resId);
    }
}
