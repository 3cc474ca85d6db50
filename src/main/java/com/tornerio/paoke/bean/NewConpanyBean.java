/*
 * Read-only record of a company the user added. isExamine holds the review state as text: "0"
 * pending, "1" passed, "2" rejected. Coordinates are kept as strings.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 用户新增的公司
public class NewConpanyBean implements Serializable {
    private String cpName;// 公司名称
    private String address;// 地址
    private String isExamine;// 0审核中 1通过 2未通过
    private String latitude;// 纬度
    private String longitude;// 经度

    public String getCpName() {
        return cpName;
    }

    public String getAddress() {
        return address;
    }

    public String getIsExamine() {
        return isExamine;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
