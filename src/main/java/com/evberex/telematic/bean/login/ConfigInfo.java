/*
 * Holds three int settings, pollInterval, controlPollInterval and timeout, each 0 until its setter
 * runs. No range check is made, so zero or negative values pass straight through to readers.
 */
package com.evberex.telematic.bean.login;

public class ConfigInfo {

	private int pollInterval;
	private int controlPollInterval;
	private int timeout;

	public int getPollInterval() {
		return pollInterval;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public int getControlPollInterval() {
		return controlPollInterval;
	}

	public void setControlPollInterval(int controlPollInterval) {
		this.controlPollInterval = controlPollInterval;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
