// Stand-in for the Baidu location SDK's BDLocation: one location fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * 定位精度（米）: the point is given as set, so it is exact.
     */
    public float getRadius() {
        return 0f;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * The full address, the same text as getAddrStr().
     */
    public String getAddress() {
        return addrStr;
    }
}
