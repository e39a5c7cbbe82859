// Stand-in bean of the maker's client library: one voice of the robot, as the voice screen lists it.
package com.unisound.unikar.karlibrary.model;

public class PronListTestBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
