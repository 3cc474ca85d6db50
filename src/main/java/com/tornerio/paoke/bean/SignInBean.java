/*
 * Serializable bean that holds either one page of followed items with the total page count, or a
 * single followed company with its address and coordinates. It has no setters or constructor, so
 * only outside code that writes the fields directly fills it, and any field the data lacks stays
 * null or zero.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;
import java.util.List;

// 关注：分页列表，或地图上的一个关注点
public class SignInBean implements Serializable {
    /**
     * Items of the current page, typed by the bean class named list; stays null when the data
     * carried no page.
     */
    private List<list> list;// 本页关注
    private int totalPage;// 总页数
    private String cpId;// 公司id
    private String cpName;// 公司名称
    private String address;// 地址
    private double latitude;// 纬度
    private double longitude;// 经度

    public List<list> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
