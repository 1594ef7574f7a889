/*
 * Plain data holder for an activity that a record takes part in, with name, id, type and use flag
 * all kept as strings behind getters and setters.
 */
package net.meldarix.app.shop.entity;

//参与活动
public class Active {

    /**
     * Name : 会员价
     * Id : 1
     * Type : 1
     * isuse : 1/0
     */

    private String Name;
    private String Id;
    private String Type;
    private String isuse;

    public String getIsuse() {
        return isuse;
    }

    public void setIsuse(String isuse) {
        this.isuse = isuse;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
