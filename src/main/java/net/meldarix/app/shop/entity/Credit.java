/*
 * Holds an on-account customer and its contact people, each a nested CreditPerson in
 * creditPersonList. Both levels keep billId and type as Strings, so a type check compares text
 * with equals rather than numbers. name, contactMan and mobile start as empty strings; billId,
 * type and singlePrice start as null.
 */
package net.meldarix.app.shop.entity;

import java.util.ArrayList;

/**
 * On-account (挂账) customer: an account with its contact people. type "1" is a company account
 * and "2" a person; CreditModel gives each parsed CreditPerson type "2".
 */
public class Credit {

    private String billId;
    private String name = "";
    private String type;
    private String contactMan = "";
    private String mobile = "";
    /**
     * A price kept as text; callers that need a number must parse it, and null, the start value,
     * cannot be parsed.
     */
    private String singlePrice;
    /**
     * Starts as an empty list, so it can be iterated before any setter runs; setCreditPersonList
     * stores the given list itself, not a copy.
     */
    private ArrayList<CreditPerson> creditPersonList = new ArrayList<CreditPerson>();

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContactMan() {
        return contactMan;
    }

    public void setContactMan(String contactMan) {
        this.contactMan = contactMan;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(String singlePrice) {
        this.singlePrice = singlePrice;
    }

    public ArrayList<CreditPerson> getCreditPersonList() {
        return creditPersonList;
    }

    public void setCreditPersonList(ArrayList<CreditPerson> creditPersonList) {
        this.creditPersonList = creditPersonList;
    }

    /**
     * A contact person of the account; built as credit.new CreditPerson().
     */
    public class CreditPerson {

        /**
         * Being a non-static inner class, each CreditPerson keeps a hidden reference to the Credit
         * it was created from and cannot be created without one.
         */
        private String personId;
        private String name = "";
        private String mobile = "";
        /**
         * Stored separately from the enclosing Credit's billId; nothing here keeps the two equal.
         */
        private String billId;
        private String type;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
