/*
 * Car-status reply: a result code plus a VehicleInfo that stays null until filled.
 */
package com.evberex.telematic.bean;

import com.evberex.telematic.bean.carstatus.VehicleInfo;

/**
 * 车辆状态响应
 */
public class ResCarStatus extends ResCommon {
    private VehicleInfo vehicleInfo;

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }
}
