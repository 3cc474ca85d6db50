/*
 * Immutable coordinate pair: the constructor sets latitude and longitude once, and afterwards they
 * are only read.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 一个坐标点(纬度、经度)
public class Gps implements Serializable {
    private double wgLat;// 纬度
    private double wgLon;// 经度

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
