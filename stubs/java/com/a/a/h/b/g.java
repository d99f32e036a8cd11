/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * A target that receives the loaded resource on the main thread.
 */
package com.a.a.h.b;

import com.a.a.h.a.c;

public abstract class g<R> {

    /** 资源加载完成时调用；transition 为 null */
    public abstract void a(R resource, c<? super R> transition);
}
