/*
 * Plain holder of a shift's id and name as text; both stay null until set, and nothing here parses
 * or checks them.
 */
package net.meldarix.app.shop.entity;

/**
 * A work shift of the shop.
 */
public class Shift {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
