/*
 * Extends ResCommon with one string field, apptTime, which stays null until set.
 */
package com.evberex.telematic.bean;

public class ResGetOrderElectricize extends ResCommon {
    private String apptTime;

    public String getApptTime() {
        return apptTime;
    }

    public void setApptTime(String apptTime) {
        this.apptTime = apptTime;
    }
}
