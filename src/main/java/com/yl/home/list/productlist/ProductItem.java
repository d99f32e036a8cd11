/*
 * Value holder for one product row. All five strings are set in the constructor and are only read
 * afterwards through the getters.
 */
package com.yl.home.list.productlist;

/**
 * One product row: name, subhead, price, picture link and the link of its detail page.
 */
public class ProductItem {
    private String title;
    private String subhead;
    /**
     * Price is kept as a display string, so this class does no arithmetic or currency handling.
     */
    private String price;
    private String imageUrl;
    private String detailLink;

    /**
     * Five string parameters in a fixed order. Two swapped arguments still compile, so call sites
     * must follow this order.
     */
    public ProductItem(String title, String subhead, String price, String imageUrl, String detailLink) {
        this.title = title;
        this.subhead = subhead;
        this.price = price;
        this.imageUrl = imageUrl;
        this.detailLink = detailLink;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetailLink() {
        return detailLink;
    }
}
