package com.renmenex.thor.albumshelp.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the current picture selection: the pictures already chosen when the album opens and
 * how many may be chosen.
 */
public class SelectionSpec {
    /**
     * These are static fields, so the values are shared across the whole process and outlive any
     * single screen.
     */
    public static List<Item> mSelectImageList = new ArrayList<>();
    public static int mMaxCount = 1;
}
