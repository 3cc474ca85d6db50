/*
 * A company entry in the reputation message list, filled from one JSON object by
 * setContentWithJson and read through getters. Text fields go through string(), so a missing key
 * or a JSON null becomes Java null. Numeric fields fall back to 0 when missing. Coordinates stay
 * as strings.
 */
package com.tornerio.paoke.bean;

import org.json.JSONObject;

import java.io.Serializable;

// 口碑留言列表中的公司
public class GuestBookModel implements Serializable {
    private String cpId;// 公司id
    private String cpName;// 公司名称
    private String address;// 地址
    private String latitude;// 纬度
    private String longitude;// 经度
    private String userId;// 留言用户id
    private int grade;// 评分
    private int praiseCount;// 评分人数
    private int leaveMsgCount;// 留言数
    private String comment;// 最新留言

    public void setContentWithJson(JSONObject json) {
        cpId = string(json, "cpId");
        cpName = string(json, "cpName");
        address = string(json, "address");
        latitude = string(json, "latitude");
        longitude = string(json, "longitude");
        userId = string(json, "userId");
        // 评分可能带小数，取整
        grade = (int) json.optDouble("grade", 0);
        // optInt returns 0 when the key is missing or not numeric, so absent counts read as zero.
        praiseCount = json.optInt("praiseCount");
        leaveMsgCount = json.optInt("leaveMsgCount");
        comment = string(json, "comment");
    }

    // 缺少或为null时返回null
    private static String string(JSONObject json, String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // gives null. Any other value, including a number, comes back as its string form.
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getCpId() {
        return cpId;
    }

    public String getCpName() {
        return cpName;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUserId() {
        return userId;
    }

    public int getGrade() {
        return grade;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getLeaveMsgCount() {
        return leaveMsgCount;
    }

    public String getComment() {
        return comment;
    }
}
