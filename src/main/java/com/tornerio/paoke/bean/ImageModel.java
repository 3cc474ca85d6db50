/*
 * One image address for the multi-image view, held in a single mutable field.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 多图控件中的一张图片
public class ImageModel implements Serializable {
    private String URL;// 图片地址

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
