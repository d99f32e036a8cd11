/*
 * Abstract base that every response extends, giving a shared int code and string msg.
 */
package com.yl.net.model;

public abstract class BaseResponse {

    public int code;
    public String msg;

    @Override
    public String toString() {
        return "{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
