package com.dorsaza.upos.sdk.printer;

/**
 * How far to feed the paper: num units of unit.
 */
public class FeedCount {

    private int num;

    /**
     * Defaults to LINE, the only unit, so num counts text lines.
     */
    private FeedUnitEnum unit = FeedUnitEnum.LINE;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setUnit(FeedUnitEnum unit) {
        this.unit = unit;
    }
}
