package net.meldarix.app.shop.entity;

/**
 * Kitchen-display/printer setting kept as JSON (Gson) in the preferences. id, type, name, the id
 * lists, goodsNum and sort come from the server; document, multiLine and documentWidth are the
 * device's own print settings.
 */
public class KitChen {

    private int id;
    private int type;
    private String name;
    private String areaIds;
    private String goodsIds;
    private String packageIds;
    private int goodsNum;
    private int sort;
    /**
     * document, multiLine and documentWidth are device settings. They are set only through the
     * full constructor or the stored JSON.
     */
    private int document;
    private int multiLine;
    private int documentWidth;

    /**
     * Gson uses this no-argument constructor to create the instance before filling fields from the
     * stored JSON.
     */
    public KitChen() {
    }

    /**
     * Arguments follow field order, with the three print settings last.
     */
    public KitChen(int id, int type, String name, String areaIds, String goodsIds, String packageIds,
                   int goodsNum, int sort, int document, int multiLine, int documentWidth) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.areaIds = areaIds;
        this.goodsIds = goodsIds;
        this.packageIds = packageIds;
        this.goodsNum = goodsNum;
        this.sort = sort;
        this.document = document;
        this.multiLine = multiLine;
        this.documentWidth = documentWidth;
    }

    public int getId() {
        return id;
    }

    public int getDocument() {
        return document;
    }

    public int getMultiLine() {
        return multiLine;
    }

    public int getDocumentWidth() {
        return documentWidth;
    }
}
