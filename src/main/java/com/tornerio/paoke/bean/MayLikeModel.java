/*
 * A suggested company, filled from one JSON object. Each field becomes null when its key is
 * missing or JSON null, and otherwise takes optString's text. There are no setters, so
 * setContentWithJson is the only method here that fills it.
 */
package com.tornerio.paoke.bean;

import org.json.JSONObject;

import java.io.Serializable;

// 可能感兴趣的公司
public class MayLikeModel implements Serializable {
    private String id;// 公司id
    private String cpName;// 公司名称
    private String address;// 地址

    public void setContentWithJson(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id");
        cpName = json.isNull("cpName") ? null : json.optString("cpName");
        address = json.isNull("address") ? null : json.optString("address");
    }

    public String getId() {
        return id;
    }

    public String getCpName() {
        return cpName;
    }

    public String getAddress() {
        return address;
    }
}
