/*
 * Parameters for clearing the trolley's dropped goods; only non-null, non-empty fields are sent as
 * query values.
 */
package net.meldarix.app.shop.requestCollection.beans;

/**
 * 清空购物篮遗漏接口
 */

public class ClearDroppedTrolleyBean extends BaseRequestBean {
        public String obid;

        public String pid;

        public String status;

        public String basketType;

        public String gid;

        public String oid;//清空时无oid

        public String createStatus;
}
