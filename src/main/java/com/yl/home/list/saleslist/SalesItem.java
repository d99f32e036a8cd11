/*
 * Value holder for one sales-ranking row. All five strings are set once in the constructor and are
 * never changed.
 */
package com.yl.home.list.saleslist;

/**
 * One row of the sales ranking, every figure already formatted for display.
 */
public class SalesItem {
    private String name;
    private String area;
    private String performance;
    private String income;
    private String rank;

    /**
     * The order is name, area, performance, income, rank. All of them are strings, so swapping two
     * arguments compiles without warning.
     */
    public SalesItem(String name, String area, String performance, String income, String rank) {
        this.name = name;
        this.area = area;
        this.performance = performance;
        this.income = income;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getPerformance() {
        return performance;
    }

    public String getIncome() {
        return income;
    }

    public String getRank() {
        return rank;
    }
}
