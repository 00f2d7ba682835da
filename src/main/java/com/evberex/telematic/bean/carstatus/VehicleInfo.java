/*
 * Carries one vehicle status snapshot as plain strings: an id, speed, remaining oil, electricity
 * and mileage, charging and alarm flags, charge plug state and collection time. Each value is
 * stored and returned exactly as given, with no parsing or checks.
 */
package com.evberex.telematic.bean.carstatus;

public class VehicleInfo {
	/**
	 * Every field starts as an empty string, so a fresh instance returns "" rather than null from
	 * each getter. A getter returns null only after its setter was called with null.
	 */
	private String vehicleId = "";
	/**
	 * Speed and the surplus values are kept as text, so any numeric use must parse them and cope
	 * with the empty default.
	 */
	private String speed = "";
	private String oilSurplus = "";
	private String electricitySurplus = "";
	private String mileageSurplus = "";
	private String chargingFlag = "";
    private String alarmingFlag = "";
    private String chargingPilePlugState = "";
	private String collecttime = ""; 
	
	public String getCollecttime() {
		return collecttime;
	}
	public void setCollecttime(String collecttime) {
		this.collecttime = collecttime;
	}
	public String getChargingFlag() {
		return chargingFlag;
	}
	public void setChargingFlag(String chargingFlag) {
		this.chargingFlag = chargingFlag;
	}
	public String getAlarmingFlag() {
		return alarmingFlag;
	}
	public void setAlarmingFlag(String alarmingFlag) {
		this.alarmingFlag = alarmingFlag;
	}
	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getOilSurplus() {
		return oilSurplus;
	}
	public void setOilSurplus(String oilSurplus) {
		this.oilSurplus = oilSurplus;
	}
	public String getElectricitySurplus() {
		return electricitySurplus;
	}
	public void setElectricitySurplus(String electricitySurplus) {
		this.electricitySurplus = electricitySurplus;
	}
	public String getMileageSurplus() {
		return mileageSurplus;
	}
	public void setMileageSurplus(String mileageSurplus) {
		this.mileageSurplus = mileageSurplus;
	}
	public String getChargingPilePlugState() {
		return chargingPilePlugState;
	}
	public void setChargingPilePlugState(String chargingPilePlugState) {
		this.chargingPilePlugState = chargingPilePlugState;
	}
	
}
