/*
 * Stand-in for an outside image-loading library that no registry serves; hands the work to Picasso.
 * The transition handed to a bitmap target with its resource; this stand-in has none (null).
 */
package com.a.a.h.a;

public interface c<R> {
}
