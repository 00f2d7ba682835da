/*
 * Holds a set of string results, flags and faults, plus one int malfunction count, with a getter
 * and setter per field and no other logic. The string fields fall into three groups: per-part
 * results for doors, windows, sunroof and trunk; three standalone flags; and six name-matched
 * Flag/Fault pairs (air, charge, lockDoor, carDoor, openTrunk, apptTime). Implementing
 * Serializable lets an instance be written with Java serialization, for example into an Android
 * Bundle, since every field is a String or an int.
 */
package com.evberex.telematic.bean.insresult;

import java.io.Serializable;

public class InsResult implements Serializable {
	/**
	 * None of the String fields has an initializer, so each getter returns null until its setter
	 * runs. Callers comparing these values should put the literal on the left of equals or check
	 * for null first.
	 */
	private String carDoorLFLockResult;// 车门左前锁
	private String carDoorLFResult;// 车门左前
	private String carDoorRFResult;// 车门右前
	private String carDoorLBResult;// 车门左后
	private String carDoorRBResult;// 车门右后
	/**
	 * The window fields mirror the door fields one to one, including a separate left-front lock
	 * result. Nothing here ties a window result to its door result.
	 */
	private String carWindowLFLockResult;// 车窗左前锁
	private String carWindowLFResult;// 车窗左前
	private String carWindowRFResult;// 车窗右前
	private String carWindowLBResult;// 车窗左后
	private String carWindowRBResult;// 车窗右后
	private String carSunroofResult;// 天窗
	private String carTrunkResult;// 后备箱

	/**
	 * These three flags have no Fault partner, unlike the command groups further down.
	 */
	private String lockWindowFlag;// 车窗是否锁车
	private String lockSunroofFlag;// 天窗是否锁车
	private String carSearchFlag;// 车辆寻车

	/**
	 * Each Fault field below shares a prefix with a Flag field further down, such as airFault with
	 * airOpenFlag and chargeFault with chargeOpenFlag. The two halves are set separately, so one
	 * may be filled while the other is still null.
	 */
	private String airFault;
	private String chargeFault;
	private String lockDoorFault;
	private String carDoorFault;
	private String openTrunkFault;
	private String apptTimeFault;
	// 空调 打开/关闭
	private String airOpenFlag;
	// 充电 开始/结束
	private String chargeOpenFlag;
	// 车锁 锁车/开锁
	private String lockDoorFlag;

	/**
	 * carDoorFlag pairs with carDoorFault and is distinct from lockDoorFlag; neither setter
	 * touches the other field.
	 */
	private String carDoorFlag;

	private String openTrunkFlag;

	private String apptTimeFlag;
	/**
	 * This is the only numeric field. As an int it starts at 0 instead of null, so an unset count
	 * cannot be told apart from a zero count.
	 */
	private int malFunctionCount;

	public String getAirOpenFlag() {
		return airOpenFlag;
	}

	public void setAirOpenFlag(String airOpenFlag) {
		this.airOpenFlag = airOpenFlag;
	}

	public String getAirFault() {
		return airFault;
	}

	public void setAirFault(String airFault) {
		this.airFault = airFault;
	}

	public String getChargeOpenFlag() {
		return chargeOpenFlag;
	}

	public void setChargeOpenFlag(String chargeOpenFlag) {
		this.chargeOpenFlag = chargeOpenFlag;
	}

	public String getChargeFault() {
		return chargeFault;
	}

	public void setChargeFault(String chargeFault) {
		this.chargeFault = chargeFault;
	}

	public String getApptTimeFlag() {
		return apptTimeFlag;
	}

	public void setApptTimeFlag(String apptTimeFlag) {
		this.apptTimeFlag = apptTimeFlag;
	}

	public String getApptTimeFault() {
		return apptTimeFault;
	}

	public void setApptTimeFault(String apptTimeFault) {
		this.apptTimeFault = apptTimeFault;
	}

	public String getCarDoorLBResult() {
		return carDoorLBResult;
	}

	public void setCarDoorLBResult(String carDoorLBResult) {
		this.carDoorLBResult = carDoorLBResult;
	}

	public String getCarDoorLFResult() {
		return carDoorLFResult;
	}

	public void setCarDoorLFResult(String carDoorLFResult) {
		this.carDoorLFResult = carDoorLFResult;
	}

	public String getCarDoorRBResult() {
		return carDoorRBResult;
	}

	public void setCarDoorRBResult(String carDoorRBResult) {
		this.carDoorRBResult = carDoorRBResult;
	}

	public String getCarDoorRFResult() {
		return carDoorRFResult;
	}

	public void setCarDoorRFResult(String carDoorRFResult) {
		this.carDoorRFResult = carDoorRFResult;
	}

	public String getCarTrunkResult() {
		return carTrunkResult;
	}

	public void setCarTrunkResult(String carTrunkResult) {
		this.carTrunkResult = carTrunkResult;
	}

	public String getCarDoorFlag() {
		return carDoorFlag;
	}

	public void setCarDoorFlag(String carDoorFlag) {
		this.carDoorFlag = carDoorFlag;
	}

	public String getCarDoorFault() {
		return carDoorFault;
	}

	public void setCarDoorFault(String carDoorFault) {
		this.carDoorFault = carDoorFault;
	}

	public String getLockDoorFlag() {
		return lockDoorFlag;
	}

	public void setLockDoorFlag(String lockDoorFlag) {
		this.lockDoorFlag = lockDoorFlag;
	}

	public String getLockDoorFault() {
		return lockDoorFault;
	}

	public void setLockDoorFault(String lockDoorFault) {
		this.lockDoorFault = lockDoorFault;
	}

	public String getOpenTrunkFlag() {
		return openTrunkFlag;
	}

	public void setOpenTrunkFlag(String openTrunkFlag) {
		this.openTrunkFlag = openTrunkFlag;
	}

	public String getOpenTrunkFault() {
		return openTrunkFault;
	}

	public void setOpenTrunkFault(String openTrunkFault) {
		this.openTrunkFault = openTrunkFault;
	}

	public int getMalFunctionCount() {
		return malFunctionCount;
	}

	/**
	 * Stores the count as given; negative values are not rejected.
	 */
	public void setMalFunctionCount(int malFunctionCount) {
		this.malFunctionCount = malFunctionCount;
	}

	public String getCarDoorLFLockResult() {
		return carDoorLFLockResult;
	}

	public void setCarDoorLFLockResult(String carDoorLFLockResult) {
		this.carDoorLFLockResult = carDoorLFLockResult;
	}

	public String getCarWindowLFResult() {
		return carWindowLFResult;
	}

	public void setCarWindowLFResult(String carWindowLFResult) {
		this.carWindowLFResult = carWindowLFResult;
	}

	public String getCarWindowLBResult() {
		return carWindowLBResult;
	}

	public void setCarWindowLBResult(String carWindowLBResult) {
		this.carWindowLBResult = carWindowLBResult;
	}

	public String getCarWindowRFResult() {
		return carWindowRFResult;
	}

	public void setCarWindowRFResult(String carWindowRFResult) {
		this.carWindowRFResult = carWindowRFResult;
	}

	public String getCarWindowRBResult() {
		return carWindowRBResult;
	}

	public void setCarWindowRBResult(String carWindowRBResult) {
		this.carWindowRBResult = carWindowRBResult;
	}

	public String getCarSunroofResult() {
		return carSunroofResult;
	}

	public void setCarSunroofResult(String carSunroofResult) {
		this.carSunroofResult = carSunroofResult;
	}

	public String getLockWindowFlag() {
		return lockWindowFlag;
	}

	public void setLockWindowFlag(String lockWindowFlag) {
		this.lockWindowFlag = lockWindowFlag;
	}

	public String getLockSunroofFlag() {
		return lockSunroofFlag;
	}

	public void setLockSunroofFlag(String lockSunroofFlag) {
		this.lockSunroofFlag = lockSunroofFlag;
	}

	public String getCarSearchFlag() {
		return carSearchFlag;
	}

	public void setCarSearchFlag(String carSearchFlag) {
		this.carSearchFlag = carSearchFlag;
	}

	public String getCarWindowLFLockResult() {
		return carWindowLFLockResult;
	}

	public void setCarWindowLFLockResult(String carWindowLFLockResult) {
		this.carWindowLFLockResult = carWindowLFLockResult;
	}
}
