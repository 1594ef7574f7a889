/*
 * Plain holder for a goods category: ids, name, type, status, package type and a list of nested
 * Category objects, so categories can form a tree of any depth.
 */
package net.meldarix.app.shop.entity;

import java.util.List;

/**
 * Goods category; categories holds the child categories of a top-level one.
 */
public class Category {

    private int id;
    private int pid;
    /**
     * name and categories start as null, not empty, unlike the text fields of the other entities
     * here.
     */
    private String name;
    private int type;
    private int status;
    private int packageType;
    /**
     * The list is stored as given; this class does not check that each child's pid matches this
     * id.
     */
    private List<Category> categories;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
