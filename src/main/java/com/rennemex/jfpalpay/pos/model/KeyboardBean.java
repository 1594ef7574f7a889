/*
 * Serializable holder for three strings, a base64 image, an index value and an order, with plain
 * getters and setters and no validation.
 */
package com.rennemex.jfpalpay.pos.model;

import java.io.Serializable;

public class KeyboardBean implements Serializable{
	/**
	 * Fixed explicitly, so adding or removing fields does not change the stream identifier.
	 */
	private static final long serialVersionUID = 1L;

	private String imgBase64; //宫格图片的base64传递格式

    private String indexValue;

    private String order;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(String indexValue) {
        this.indexValue = indexValue;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }
}
