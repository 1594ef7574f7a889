package net.meldarix.app.shop.takeouttask;

/**
 * One step of a take-out order's delivery record: when, and what happened.
 */
public class Logistics {

    /**
     * Both are kept as strings exactly as received. time is not parsed here.
     */
    private String time;
    private String context;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
