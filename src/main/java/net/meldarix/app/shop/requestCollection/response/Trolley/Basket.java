/*
 * Stores one basket's header values, all as public Strings. Count-like fields such as
 * unconfirmedNum and confirmedNum arrive as text, so callers must parse them.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;

public class Basket implements Serializable{
    public String id;
    public String createName;
    public String updateTime;
    public String headImgUrl;
    public String createUid;
    public String unconfirmedNum;
    public String confirmedNum;

    public String waitConfirmedNum;
    public String status;
    public String updateUid;
    public String createStatus;
    public String createTime;
}
