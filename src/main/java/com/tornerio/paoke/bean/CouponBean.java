/*
 * Read-only coupon with id, face value and expiry date. All three are strings, so the value must
 * be parsed before any arithmetic.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 优惠券
public class CouponBean implements Serializable {
    private String id;// 优惠券id
    private String couponVal;// 面值(刨币)
    private String outOfDate;// 有效期至

    public String getId() {
        return id;
    }

    public String getCouponVal() {
        return couponVal;
    }

    public String getOutOfDate() {
        return outOfDate;
    }
}
