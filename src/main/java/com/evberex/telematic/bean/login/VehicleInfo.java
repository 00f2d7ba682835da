/*
 * Holds a vehicle's identifying data as strings: vin, licenseNum, vehicleType, iccid, vehicleStyle
 * and two tconfigure values, each with a plain getter and setter.
 */
package com.evberex.telematic.bean.login;

/**
 * 
 * Title:VehicleInfo
 * 
 * Description:车辆信息bean
 * 
 */
public class VehicleInfo {
	/**
	 * The first five fields start as empty strings, but tconfigure and tconfigurecode have no
	 * initializer and stay null until set. On a fresh instance, only those two getters can return
	 * null.
	 */
	private String vin = "";
	private String licenseNum = "";
	private String vehicleType = "";
	private String iccid = "";
	private String vehicleStyle = "";
	private String tconfigure;
	private String tconfigurecode;

	public String getVehicleStyle() {
		return vehicleStyle;
	}

	public void setVehicleStyle(String vehicleStyle) {
		this.vehicleStyle = vehicleStyle;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	public void setLicenseNum(String licenseNum) {
		this.licenseNum = licenseNum;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getTconfigure() {
		return tconfigure;
	}

	public void setTconfigure(String tconfigure) {
		this.tconfigure = tconfigure;
	}

	public String getTconfigurecode() {
		return tconfigurecode;
	}

	public void setTconfigurecode(String tconfigurecode) {
		this.tconfigurecode = tconfigurecode;
	}
}
