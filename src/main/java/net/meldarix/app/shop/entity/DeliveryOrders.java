/*
 * Holds one online order: ids, customer contact and address, money, type, status, several times,
 * remark and table. Text fields start as empty strings, so getters return non-null values until a
 * setter passes null. getTypeToName turns the type into a label, and toString builds a one-line
 * summary.
 */
package net.meldarix.app.shop.entity;

/**
 * A WeChat order (dine-in, take-away or delivery) as listed and shown by the takeouttask screens.
 * type 1 is dine-in at a table, 2 take-away with a pickup time, 4 delivery.
 */
public class DeliveryOrders {

    private String oid = "";
    private String name = "";
    private String phone = "";
    private String address = "";
    /**
     * price and moveFee are doubles, while originalPrice is kept as text, so comparing them needs
     * a parse first.
     */
    private double price;
    private String originalPrice = "";
    private double moveFee;
    private int type;
    private String typeName = "";
    private int status;
    private String time = "";
    private String createTime = "";
    /**
     * The field is named getTime, so its getter is getGetTime(); getTime() returns the separate
     * time field.
     */
    private String getTime = "";
    private String remark = "";
    private String involicHeader = "";
    private String itin = "";
    /**
     * tableId is text here, unlike the int table ids in the other entities.
     */
    private String tableId = "";
    private String tableName = "";
    /**
     * An int flag, 0 unless setIsSpecialOrder is called.
     */
    private int isSpecialOrder;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getMoveFee() {
        return moveFee;
    }

    public void setMoveFee(double moveFee) {
        this.moveFee = moveFee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInvolicHeader() {
        return involicHeader;
    }

    public void setInvolicHeader(String involicHeader) {
        this.involicHeader = involicHeader;
    }

    public String getItin() {
        return itin;
    }

    public void setItin(String itin) {
        this.itin = itin;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getIsSpecialOrder() {
        return isSpecialOrder;
    }

    public void setIsSpecialOrder(int isSpecialOrder) {
        this.isSpecialOrder = isSpecialOrder;
    }

    /**
     * The order type as text: the server's typeName when it sent one, otherwise the name of type.
     */
    public String getTypeToName() {
        // Both checks are needed: typeName is null only if a setter passed null, and the default
        // empty string must also fall through to the switch. Example: typeName "" with type 2
        // gives the take-away label; typeName "X" returns "X" whatever type is.
        if (typeName != null && typeName.length() > 0) {
            return typeName;
        }
        switch (type) {
            case 1:
                return "堂食";
            case 2:
                return "外卖";
            case 4:
                return "外送";
            // Any other type, including 0 when type was never set, and 3, yields an empty string
            // rather than null.
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        // Only oid, name, phone, price, moveFee, type, status, time and tableName are included;
        // address, remark and the other fields are left out.
        return "DeliveryOrders{" +
                "oid='" + oid + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", price=" + price +
                ", moveFee=" + moveFee +
                ", type=" + type +
                ", status=" + status +
                ", time='" + time + '\'' +
                ", tableName='" + tableName + '\'' +
                '}';
    }
}
