// Stand-in for the Baidu location SDK's LocationClientOption: takes the options a caller sets; the
// stand-in's LocationClient has no device for them to tune (see there).
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setAddrType(String addrType) {
    }
}
