/*
 * Plain holder; the name starts empty and both ShopInfo lists start as new empty lists, so callers
 * can iterate them before any setter runs.
 */
package net.meldarix.app.shop.entity;

import java.util.ArrayList;

/**
 * A brand with its directly run shops and its franchised shops.
 */
public class Brand {

    private String name = "";
    private ArrayList<ShopInfo> directs = new ArrayList<ShopInfo>();
    private ArrayList<ShopInfo> franchises = new ArrayList<ShopInfo>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ShopInfo> getDirects() {
        return directs;
    }

    /**
     * Stores the given list itself, not a copy; passing null makes getDirects return null.
     */
    public void setDirects(ArrayList<ShopInfo> directs) {
        this.directs = directs;
    }

    public ArrayList<ShopInfo> getFranchises() {
        return franchises;
    }

    public void setFranchises(ArrayList<ShopInfo> franchises) {
        this.franchises = franchises;
    }
}
