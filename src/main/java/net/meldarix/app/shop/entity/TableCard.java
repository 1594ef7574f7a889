package net.meldarix.app.shop.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A table card (number plate) handed to a guest of a prepaid order.
 */
public class TableCard {

    private int id;
    private String name = "";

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

    /**
     * Parses the answer of shop/Tablecard/getTablecardList, whose "data" is the array of cards
     * ({id, name}). Returns null when there is no such array or it is malformed.
     */
    public static List<TableCard> jsonToBeanData(JSONObject data) {
        // Only "data" is read here, unlike the list parsers. A missing key or a non-array value
        // gives null, while an empty array gives an empty list.
        if (data == null || !data.has("data")) {
            return null;
        }
        try {
            if (!(data.get("data") instanceof JSONArray)) {
                return null;
            }
            JSONArray array = data.getJSONArray("data");
            List<TableCard> cards = new ArrayList<TableCard>();
            for (int i = 0; i < array.length(); i++) {
                // A malformed entry drops the whole result. A missing id stays 0, and a missing
                // name stays empty text.
                JSONObject json = array.getJSONObject(i);
                TableCard card = new TableCard();
                if (json.has("id")) {
                    card.setId(json.getInt("id"));
                }
                if (json.has("name")) {
                    card.setName(json.getString("name"));
                }
                cards.add(card);
            }
            return cards;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
