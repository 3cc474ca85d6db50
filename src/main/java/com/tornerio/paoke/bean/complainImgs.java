/*
 * Serializable holder for one complaint image address, read through its only getter.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 申诉图片
public class complainImgs implements Serializable {
    private String imgUrl;// 图片地址

    public String getImgUrl() {
        return imgUrl;
    }
}
