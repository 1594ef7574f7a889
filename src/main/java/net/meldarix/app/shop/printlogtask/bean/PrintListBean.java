/*
 * Holds a list of Data rows, each a flat set of public String fields with no logic of its own.
 */
package net.meldarix.app.shop.printlogtask.bean;

import java.util.List;

public class PrintListBean {
    public List<Data> data;

    /**
     * Data is a non-static inner class, so each row needs an enclosing PrintListBean instance to
     * be created.
     */
    public class Data{
        public String id;
        public String ip;
        public String maxLen;
        public String printTerminalId;
        public String printerName;
        public String slaveIp;
        public String sort;
        public String type;
        public String typeName;
    }
}
