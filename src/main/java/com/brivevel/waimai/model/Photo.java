package com.brivevel.waimai.model;

/**
 * A picked photo. Two photos are the same when their ids match.
 */
public class Photo {
    public int id;
    public String path;

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
