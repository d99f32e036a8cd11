/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * ImageFetcher.with(context).load(url).into(imageView).
 */
package com.imagelib.core;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ImageFetcher {

    private final Picasso picasso;

    private ImageFetcher(Context context) {
        this.picasso = Picasso.with(context);
    }

    public static ImageFetcher with(Context context) {
        return new ImageFetcher(context);
    }

    /** 按地址加载；null 或空白地址只清空视图 */
    public RequestCreator load(String url) {
        return picasso.load(url == null || url.trim().isEmpty() ? null : url);
    }
}
