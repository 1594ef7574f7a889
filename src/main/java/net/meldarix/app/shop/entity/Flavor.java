/*
 * Models a flavor option group whose choices are packed in the options string as name:price pairs
 * separated by vertical bars. copy() parses that string through getOriginalFlavorItemList() into
 * fresh FlavorItem objects and appends clones to the selected list, where the UI flips each item's
 * selected flag. The static helpers then count the selected items against optionsRange:
 * optionsType 1 expects one exact count, and optionsType 2 expects a "min,max" pair. The helpers
 * can show a toast for the first failing group, report whether any group needs display, and tell
 * whether a group has reached its maximum.
 */
package net.meldarix.app.shop.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.meldarix.app.shop.utils.CommonUtil;

public class Flavor implements Cloneable, Serializable {

    private int id;
    private String name;
    /**
     * Holds the working copies whose selected flag tracks the user's choices, and stays null until
     * copy() or the setter fills it.
     */
    private List<FlavorItem> selectedFlavorItemList;
    private int optionsType;
    /**
     * A single integer such as "2" when optionsType is 1, or "min,max" such as "1,3" when
     * optionsType is 2.
     */
    private String optionsRange;
    private int optionsNum;//选择数量
    private int goodsNum;//关联商品数量
    private String options;
    private String priceRange;
    private int sort;
    private int attr;

    /**
     * Returns 0 when the list was never filled, and otherwise counts the items flagged as
     * selected.
     */
    public int getItemSelectNum(){
        if(selectedFlavorItemList == null){
            return 0;
        }
        int selectNum = 0;
        for(FlavorItem flavorItem : selectedFlavorItemList){
            if(flavorItem.isSelected){
                selectNum++;
            }
        }
        return selectNum;
    }

    /**
     * Does not clear the existing list, so calling it twice appends a second full set of items.
     * Each item is a shallow clone of a freshly parsed item, so every copy starts unselected.
     */
    public void copy() {
        // Never null, because the parser returns an empty list, so this guard never takes the
        // early return.
        List<FlavorItem> originalFlavorItemList = getOriginalFlavorItemList();
        if (originalFlavorItemList == null) {
            return;
        }
        if (selectedFlavorItemList == null) {
            selectedFlavorItemList = new ArrayList<>();
        }
        for (FlavorItem flavorItem : originalFlavorItemList) {
            selectedFlavorItemList.add(flavorItem.clone());
        }
    }


    public void setOptions(String options) {
        this.options = options;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FlavorItem> getSelectedItemList() {
        return selectedFlavorItemList;
    }

    public void setSelectedItemList(List<FlavorItem> selectedFlavorItemList) {
        this.selectedFlavorItemList = selectedFlavorItemList;
    }

    public int getOptionsType() {
        return optionsType;
    }

    public void setOptionsType(int optionsType) {
        this.optionsType = optionsType;
    }

    public String getOptionsRange() {
        return optionsRange;
    }

    public void setOptionsRange(String optionsRange) {
        this.optionsRange = optionsRange;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public int getOptionsNum() {
        return optionsNum;
    }

    public void setOptionsNum(int optionsNum) {
        this.optionsNum = optionsNum;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    //options 格式为 "名称:价格|名称:价格"
    public List<FlavorItem> getOriginalFlavorItemList() {
        List<FlavorItem> flavorItemList = new ArrayList<>();

        if(options ==null || TextUtils.isEmpty(options)){
            return flavorItemList;
        }

        // The bar is escaped because split takes a regular expression, and an unescaped bar would
        // split between every character.
        String[] itemArray = options.split("\\|");
        for(String item : itemArray){
            if(item == null || TextUtils.isEmpty(item)){
                continue;
            }
            String[] itemInfo = item.split(":");
            // Skips entries without exactly one colon, such as "Hot" or "a:b:c", and never throws
            // for them.
            if(itemInfo == null || itemInfo.length != 2){
                continue;
            }

            FlavorItem flavorItem = new FlavorItem();
            flavorItem.setItemName(itemInfo[0]);
            // A price that is not numeric throws a NumberFormatException out of this method, which
            // aborts the whole parse.
            flavorItem.setPrice(Double.valueOf(itemInfo[1]));
            flavorItemList.add(flavorItem);
        }

        return flavorItemList;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    /**
     * As an inner class, each item keeps a reference to its enclosing Flavor, and a clone shares
     * that same reference.
     */
    public class FlavorItem implements Cloneable, Serializable {
        private String itemName;
        private double price;
        private boolean isSelected;
        public String id;
        


        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @Override
        public String toString() {
            // Renders the item as 'name:price', which is the form the enclosing toString prints
            // inside its list.
            StringBuilder json = new StringBuilder();
            json.append("'");
            json.append(itemName);
            json.append(":");
            json.append(price);
            json.append("'");
            return json.toString();
        }

        @Override
        public FlavorItem clone() {
            FlavorItem o = null;
            try {
                o = (FlavorItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

    }

    @Override
    public Flavor clone() {
        // Object.clone copies the fields shallowly, so the clone shares selectedFlavorItemList
        // with the original. Selecting an item in one instance therefore shows up in the other.
        Flavor o = null;
        try {
            o = (Flavor) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("'id':" + id + ",");
        // The 'name' key carries the selected item list rather than the name field.
        json.append("'name':" + selectedFlavorItemList);
        json.append("}");
        return json.toString();
    }

    //口味选择数量是否不符合要求
    public static boolean flavorNumOver(Good good, List<Flavor> flavorList) {
        return flavorNumOver(good, flavorList, true);
    }
    /**
     * Stops at the first group that breaks its rule and returns true, so at most one toast is
     * shown per call. It returns false when every group passes or the list is null.
     */
    public static boolean flavorNumOver(Good good, List<Flavor> flavorList, boolean showToast) {
        if (flavorList == null) {
            return false;
        }

        for (Flavor flavor : flavorList) {
            //必须选择固定数量
            if (flavor.getOptionsType() == 1) {
                int optionsNum = 0;
                List<FlavorItem> flavorItems = flavor.getSelectedItemList();
                for (FlavorItem flavorItem : flavorItems) {
                    if (flavorItem.isSelected()) {
                        optionsNum++;
                    }
                }

                // For example, a range of "2" fails with one or three selected items and passes
                // with exactly two. A range that is not an integer throws a NumberFormatException
                // here.
                if (optionsNum != Integer.parseInt(flavor.getOptionsRange())) {
                    if (showToast) {
                        CommonUtil.showToast(good.getGoodsName() + "的" + flavor.getName() + "必须选择" + flavor.getOptionsRange() + "个口味");
                    }
                    return true;
                }
            }

            //选择数量在 "最少,最多" 范围内
            if (flavor.getOptionsType() == 2) {
                int optionsNum = 0;
                List<FlavorItem> flavorItems = flavor.getSelectedItemList();
                for (FlavorItem flavorItem : flavorItems) {
                    if (flavorItem.isSelected()) {
                        optionsNum++;
                    }
                }

                // For example, "1,3" fails with zero selected items (the "at least" message) and
                // with four (the "at most" message), and passes with one to three. The minimum is
                // checked first.
                String[] s = flavor.getOptionsRange().split(",");

                if (optionsNum < Integer.parseInt(s[0])) {
                    if (showToast) {
                        CommonUtil.showToast(good.getGoodsName() + "的" + flavor.getName() + "至少选择" + s[0] + "个口味");
                    }
                    return true;
                }

                if (optionsNum > Integer.parseInt(s[1])) {
                    if (showToast) {
                        CommonUtil.showToast(good.getGoodsName() + "的" + flavor.getName() + "最多选择" + s[1] + "个口味");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    //口味是否显示
    public static boolean flavorShow(List<Flavor> flavorList) {
        if (flavorList == null) {
            return false;
        }

        for (Flavor flavor : flavorList) {
            if (flavor.getOptionsType() == 1 || flavor.getOptionsType() == 2) {
                return true;
            }
        }
        return false;
    }

    //口味已满
    public static boolean optionsIsOver(Flavor flavor) {
        if (flavor == null || flavor.getAttr() == 0) {
            return false;
        }

        if (flavor.getOptionsType() == 1) {
            try {
                int optionsNum = Integer.parseInt(flavor.getOptionsRange());
                // For example, with a range of "2" and two items selected, 2 <= 2 returns true. A
                // malformed range is caught and treated as not full.
                return optionsNum <= getSelectFlavorNum(flavor.getSelectedItemList());
            } catch (Exception e) {
                return false;
            }
        } else if (flavor.getOptionsType() == 2) {
            if (flavor.getOptionsRange() == null) {
                return false;
            }

            String[] s = flavor.getOptionsRange().split(",");
            // A range without exactly one comma, such as "3", counts as not full instead of
            // failing the parse.
            if (s == null || s.length != 2) {
                return false;
            }

            try {
                int optionsNum = Integer.parseInt(s[1]);
                return optionsNum <= getSelectFlavorNum(flavor.getSelectedItemList());
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    //获取口味选中数量
    public static int getSelectFlavorNum(List<FlavorItem> flavorItemList) {
        // Unlike getItemSelectNum, this takes the list directly and does not check for null.
        int flavorNum = 0;
        for (FlavorItem flavorItem : flavorItemList) {
            if (flavorItem.isSelected()) {
                flavorNum++;
            }
        }
        return flavorNum;
    }

}
