package com.evberex.telematic.bean;

/**
 * 更新隐私协议响应
 */
public class ResUpdatePrivacyPolicy extends ResCommon {
}
