/*
 * Base reply carrying only a result code, which starts empty; it is Serializable and other replies
 * extend it.
 */
package com.evberex.telematic.bean;

import java.io.Serializable;

/**
 * 通用响应，只含结果码
 */
public class ResCommon implements Serializable {
    private String resultCode = "";

    public String getResultCode() {
        return resultCode;
    }
}
