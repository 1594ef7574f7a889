/*
 * Plain holder for one booking: guest name and telephone, a time as a long, party size, status,
 * remark and the table id, each set field by field through its setter.
 */
package net.meldarix.app.shop.entity;

/**
 * Booking filled by BookingManager from the booking JSON; status starts at 0.
 */
public class Booking {

    private int id;
    private String name;
    private String telephone;
    /**
     * Stored as a long with no conversion here; getTime returns exactly what setTime was given.
     */
    private long time;
    private int people;
    private int status;
    private String remark;
    /**
     * 0 until setTableId is called.
     */
    private int tableId;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }
}
