package net.meldarix.app.shop.entity;

import java.io.Serializable;

/**
 * A reason (return, discount, ...) picked from a list.
 */
public class Cause implements Serializable {

    private int id;
    /**
     * reasonName has no default, so toString returns null until setReasonName is called.
     */
    private String reasonName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReasonName() {
        return reasonName;
    }

    public void setReasonName(String reasonName) {
        this.reasonName = reasonName;
    }

    /**
     * Spinners show a Cause through an ArrayAdapter, which displays toString().
     */
    @Override
    public String toString() {
        return reasonName;
    }
}
