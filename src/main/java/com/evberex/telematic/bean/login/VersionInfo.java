/*
 * Holds the version-check fields as strings that start empty; versionFlag is compared as text, so
 * callers match the exact string rather than a number.
 */
package com.evberex.telematic.bean.login;

/**
 * 版本信息，versionFlag 为 "1" 时有新版本
 */
public class VersionInfo {
    private String versionFlag = "";
    private String newVersion = "";
    private String versionRemark = "";
    private String versionUrl = "";

    public String getVersionFlag() {
        return versionFlag;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getVersionRemark() {
        return versionRemark;
    }

    public String getVersionUrl() {
        return versionUrl;
    }
}
