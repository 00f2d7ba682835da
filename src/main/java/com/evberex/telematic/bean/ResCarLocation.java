/*
 * Car-location reply: a result code from ResCommon plus a nested location record whose time and
 * coordinates are kept as strings.
 */
package com.evberex.telematic.bean;

/**
 * 车辆位置响应
 */
public class ResCarLocation extends ResCommon {
    private LocationInfo locationInfo;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Its string fields start empty rather than null, while positionStatus starts at 0 and the
     * enclosing locationInfo starts null until filled.
     */
    public static class LocationInfo {
        /** 0 表示有效定位 */
        private int positionStatus;
        /** yyyy-MM-dd HH:mm:ss */
        private String collecttime = "";
        private String lat = "";
        private String lon = "";

        public int getPositionStatus() {
            return positionStatus;
        }

        public String getCollecttime() {
            return collecttime;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
