/*
 * Data holder for a login response: five envelope strings (version, business id, service type,
 * result code, global id) plus four nested objects for user, vehicle, version and configuration
 * details. The strings default to "", but the nested objects stay null until set, so callers must
 * check them before use. toString prints every field and calls each nested object's own toString.
 */
package com.evberex.telematic.bean;

import com.evberex.telematic.bean.login.ConfigInfo;
import com.evberex.telematic.bean.login.UserInfo;
import com.evberex.telematic.bean.login.VehicleInfo;
import com.evberex.telematic.bean.login.VersionInfo;

/**
 * 登录的响应消息
 */

public class ResLogin {

    private String version = "";
    private String businessId = "";
    private String serviceType = "";
    private String resultCode = "";
    private String globalId = "";
    /**
     * Null until set; callers must check before reading nested values.
     */
    private UserInfo userInfo;
    private VehicleInfo vehicleInfo;
    private VersionInfo versionInfo;
    private ConfigInfo configInfo;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public VehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(VehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset nested object as "null" instead of throwing.
        return "ResLogin{" +
                "version='" + version + '\'' +
                ", businessId='" + businessId + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", globalId='" + globalId + '\'' +
                ", userInfo=" + userInfo +
                ", vehicleInfo=" + vehicleInfo +
                ", versionInfo=" + versionInfo +
                ", configInfo=" + configInfo +
                '}';
    }
}
