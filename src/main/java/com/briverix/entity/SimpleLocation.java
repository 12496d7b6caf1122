package com.briverix.entity;

import java.io.Serializable;

/**
 * A region of the regions database: a province (type 1), a city (type 2) or a county (type 3).
 */
public class SimpleLocation implements Serializable {
    private int id;
    private String name;
    private int type;

    public SimpleLocation(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
