/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * A request for one image address as a Bitmap: handed to a target on the main thread, or
 * fetched with get() on a worker thread.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.h.b.g;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class BitmapRequest {

    /** Picasso holds targets weakly; these stay here until their load ends. Main thread only. */
    private static final Set<Target> PENDING = new HashSet<>();

    private final Context context;
    private final String url;
    private int width;
    private int height;

    BitmapRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** 位图本不做淡入，留作与显示请求一致的写法 */
    public BitmapRequest a() {
        return this;
    }

    /** 取得 width x height 大小的位图 */
    public BitmapRequest c(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** 加载完成后在主线程把位图交给 target；须在主线程调用 */
    public void a(final g<Bitmap> target) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Target picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING.remove(this);
                target.a(bitmap, null);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        PENDING.add(picassoTarget);
        sized().into(picassoTarget);
    }

    /** 阻塞取得位图；不可在主线程调用 */
    public Bitmap get() throws IOException {
        return sized().get();
    }

    private RequestCreator sized() {
        RequestCreator creator = g_2.load(context, url);
        if (width > 0 && height > 0) {
            creator.resize(width, height);
        }
        return creator;
    }
}
