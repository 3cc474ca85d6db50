/*
 * Serializable bean for one order complaint: text, time and a list of complainImgs entries;
 * getComplainImgs returns the held list itself, which stays null if nothing assigned it.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;
import java.util.List;

// 订单申诉
public class listComplainBean implements Serializable {
    private String content;// 申诉内容
    private String complainDate;// 申诉时间
    private List<complainImgs> complainImgs;// 申诉图片

    public String getContent() {
        return content;
    }

    public String getComplainDate() {
        return complainDate;
    }

    public List<complainImgs> getComplainImgs() {
        return complainImgs;
    }
}
