/*
 * Value holder for one notice. The constructor fixes all four strings and the getters only return
 * them, so a row never changes after it is built.
 */
package com.yl.home.list.noticelist;

/**
 * One notice row: title, text, date and picture link.
 */
public class NoticeItem {
    private String title;
    private String content;
    private String date;
    /**
     * Kept as a plain string. No check is made here that it is a usable link or that it is
     * non-null.
     */
    private String imageUrl;

    public NoticeItem(String title, String content, String date, String imageUrl) {
        this.title = title;
        this.content = content;
        this.date = date;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
