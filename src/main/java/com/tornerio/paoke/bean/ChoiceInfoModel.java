/*
 * One selectable region or industry tag. The id and display name are set through setters, and only
 * the name can be read back.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 可选的地区或行业标签
public class ChoiceInfoModel implements Serializable {
    private String id;// 标签id
    private String introduce;// 标签名称

    public void setId(String id) {
        this.id = id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
