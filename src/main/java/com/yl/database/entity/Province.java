/*
 * Immutable pair of a province's code and name: both are set once in the constructor and are only
 * read afterwards.
 */
package com.yl.database.entity;

/**
 * Code and name of one province; the code keys city.json lookups.
 */
public class Province {
    private String code;
    private String name;

    public Province(String code, String name) {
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
