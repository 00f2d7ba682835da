/*
 * Remote-diagnosis reply: a result code, a service type string that starts empty, and a
 * DiagnosisObj payload that stays null until the reply fills it.
 */
package com.evberex.telematic.bean.diagnosis;

import com.evberex.telematic.bean.ResCommon;

/**
 * 远程诊断响应，serviceType 为 "801"
 */
public class DiagnosisResponse extends ResCommon {
    private String serviceType = "";
    private DiagnosisObj diagnosisObj;

    public String getServiceType() {
        return serviceType;
    }

    public DiagnosisObj getDiagnosisObj() {
        return diagnosisObj;
    }
}
