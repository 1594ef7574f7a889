/*
 * Holds one takeout discount line: the label to show and its amount, both kept as strings.
 */
package net.meldarix.app.shop.takeouttask;

public class TakeOutDiscount {

    private String discountHint;    //所需要显示的减免项字符串

    private String discount;        //外卖单减免项的金额

    public String getDiscountHint() {
        return discountHint;
    }

    public void setDiscountHint(String discountHint) {
        this.discountHint = discountHint;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
