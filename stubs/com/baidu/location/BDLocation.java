package com.baidu.location;

/**
 * Stands in for the Baidu location SDK's fix (not served by any registry). The stand-in
 * LocationClient fills it from the device's last known fix. Without a fix the type is
 * TypeCriteriaException and both coordinates are Double.MIN_VALUE, printed as "4.9E-324".
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String time;
    private String cityCode;
    private String province;
    private String city;
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    void setFix(int locType, double latitude, double longitude, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    void setAddress(String cityCode, String province, String city, String addrStr) {
        this.cityCode = cityCode;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }
}
