/*
 * Holds the user's current picks in insertion order, seeded lazily from
 * SelectionSpec.mSelectImageList on first access, and answers membership, count, position and
 * limit queries against that set.
 */
package com.renmenex.thor.albumshelp.model.model

import com.renmenex.thor.albumshelp.model.entity.Item
import com.renmenex.thor.albumshelp.model.entity.SelectionSpec

class SelectedItemCollection {
    private val mItems: LinkedHashSet<Item> by lazy {
        val mSelectImageList = SelectionSpec.mSelectImageList
        if (mSelectImageList.isEmpty()) LinkedHashSet<Item>()
        else LinkedHashSet<Item>().apply { addAll(mSelectImageList) }
    }

    fun addItem(item: Item) {
        mItems.add(item)
    }

    fun remove(item: Item) {
        mItems.remove(item)
    }

    val isEmpty
        get() = mItems.isEmpty()

    fun isSelected(item: Item) = mItems.contains(item)
    fun count() = mItems.size
    fun asListOfItem() = ArrayList(mItems)
    /**
     * Gives the item's 1-based position in selection order, so the third item added returns 3; an
     * unselected item returns Int.MIN_VALUE.
     */
    fun checkedNum(item: Item) = mItems.toList().indexOf(item).let { if (it != -1) it + 1 else Int.MIN_VALUE }
    fun isMaxSelectNum() = mItems.size >= SelectionSpec.mMaxCount
}
