/*
 * Version-check reply that takes the version fields from VersionInfo and adds its own result code
 * beside them, empty by default.
 */
package com.evberex.telematic.bean;

import com.evberex.telematic.bean.login.VersionInfo;

/**
 * 版本更新查询响应：版本信息与结果码在同一层
 */
public class ResAppVersion extends VersionInfo {
    private String resultCode = "";

    public String getResultCode() {
        return resultCode;
    }
}
