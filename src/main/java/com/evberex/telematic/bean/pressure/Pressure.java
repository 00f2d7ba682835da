/*
 * Holds six string values, flp, frp, brp, blp, oil and collectTime, exactly as the caller sets
 * them, with no parsing or range checks.
 */
package com.evberex.telematic.bean.pressure;

public class Pressure {

	/**
	 * No field has an initializer, so every getter returns null until its setter runs.
	 */
	private String flp;//左前
	private String frp;//右前
	private String brp;//后右
	private String blp;//后左
	private String oil;
	private String collectTime;

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getFrp() {
		return frp;
	}

	public void setFrp(String frp) {
		this.frp = frp;
	}

	public String getFlp() {
		return flp;
	}

	public void setFlp(String flp) {
		this.flp = flp;
	}

	public String getBrp() {
		return brp;
	}

	public void setBrp(String brp) {
		this.brp = brp;
	}

	public String getBlp() {
		return blp;
	}

	public void setBlp(String blp) {
		this.blp = blp;
	}

}
