/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * A request for one image address, shown in an ImageView or taken as a bitmap.
 */
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public final class ImageRequest {

    private final Context context;
    private final String url;
    private boolean noFade;

    ImageRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** 图片直接显示，不做淡入 */
    public ImageRequest a() {
        noFade = true;
        return this;
    }

    /** 以位图形式取得图片 */
    public BitmapRequest h() {
        return new BitmapRequest(context, url);
    }

    /** 把图片显示到 imageView */
    public void a(ImageView imageView) {
        RequestCreator creator = g_2.load(context, url);
        if (noFade) {
            creator.noFade();
        }
        creator.into(imageView);
    }
}
