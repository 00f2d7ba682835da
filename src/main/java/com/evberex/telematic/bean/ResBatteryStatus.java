/*
 * Data holder for a battery status response: service type, result code, alarm and charging flags,
 * remaining charge, charge pile status, range, oil and collection time, each with a getter and
 * setter. Every field is a String and starts as "" rather than null, so a field never set reads as
 * an empty string.
 */
package com.evberex.telematic.bean;

/**
 * 电池状态响应
 */

public class ResBatteryStatus {
    /**
     * Values are kept exactly as the strings received; numeric readings such as remaining charge
     * or range are not parsed here.
     */
    private String serviceType = "";
    private String resultCode = "";
    private String alarmingFlag = "";
    private String chargingFlag = "";
    private String electricitySurplus = "";
    private String chargePileStatus = "";
    private String enduranceMileage = "";
    private String oil = "";
    private String collectTime = "";

    public String getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getChargePileStatus() {
        return chargePileStatus;
    }

    public void setChargePileStatus(String chargePileStatus) {
        this.chargePileStatus = chargePileStatus;
    }

    public String getEnduranceMileage() {
        return enduranceMileage;
    }

    public void setEnduranceMileage(String enduranceMileage) {
        this.enduranceMileage = enduranceMileage;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getAlarmingFlag() {
        return alarmingFlag;
    }

    public void setAlarmingFlag(String alarmingFlag) {
        this.alarmingFlag = alarmingFlag;
    }

    public String getChargingFlag() {
        return chargingFlag;
    }

    public void setChargingFlag(String chargingFlag) {
        this.chargingFlag = chargingFlag;
    }

    public String getOil() {
        return oil;
    }

    public void setOil(String oil) {
        this.oil = oil;
    }

    public String getElectricitySurplus() {
        return electricitySurplus;
    }

    public void setElectricitySurplus(String electricitySurplus) {
        this.electricitySurplus = electricitySurplus;
    }
}
