/*
 * Plain holder that pairs a name and icon URL with goods and returned-dish lists.
 */
package net.meldarix.app.shop.entity;

import java.util.List;

public class NewShopCarBean {
    public String name;
    public String iconUrl;
    public List<Good> goods;
    public List<ReturnDish> returnDishes;

}
