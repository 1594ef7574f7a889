/*
 * Groups a basket's goods: a list of local Good entities, plus package and line-item lists.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.entity.Good;

public class BasketDetail implements Serializable {

    /**
     * Only localGoods starts as an empty list; packages and goods stay null until assigned.
     */
    public List<Good> localGoods = new ArrayList<>();

    public List<Packages> packages;

    public List<Goods> goods;
}
