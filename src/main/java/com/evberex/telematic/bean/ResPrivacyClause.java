/*
 * Privacy-clause reply with a policy id and its URL, both empty by default, and no result code.
 */
package com.evberex.telematic.bean;

/**
 * 隐私条款响应
 */
public class ResPrivacyClause {
    private String policyId = "";
    private String policyUrl = "";

    public String getPolicyId() {
        return policyId;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }
}
