/*
 * Holds a code and a display name, both fixed at construction; RegionLoader builds these as the
 * county entries it returns.
 */
package com.yl.database.entity;

public class CountyEntry {
    private String code;
    private String name;

    public CountyEntry(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}
