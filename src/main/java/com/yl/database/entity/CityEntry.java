/*
 * Holds a code and a display name, both fixed at construction; RegionLoader uses the code to key
 * county lookups.
 */
package com.yl.database.entity;

public class CityEntry {
    private String code;
    private String name;

    public CityEntry(String code, String name) {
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
