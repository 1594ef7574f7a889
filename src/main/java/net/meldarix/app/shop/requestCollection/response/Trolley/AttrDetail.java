/*
 * Holds one id string and a list of name strings.
 */
package net.meldarix.app.shop.requestCollection.response.Trolley;

import java.io.Serializable;
import java.util.List;

public class AttrDetail implements Serializable {
    public String id;
    public List<String> name;

}
