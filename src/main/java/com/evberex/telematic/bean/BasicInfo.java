/*
 * Shared constants: a table of 19 four-digit service type codes and a version pair, main "01" and
 * minor "00".
 */
package com.evberex.telematic.bean;

/**
 * 基础信息类，保存常量
 */

public final class BasicInfo {
    /**
     * 服务类型编码
     */
    public static final String[] InfoCode = {"0200", "0204", "0206", "0400", "0401", "0402", "0403", "0404", "0405", "0406", "0500", "0501","0701","0601","0801","0802","0803","0804","0805"};

    /**
     * 主版本号与次版本号
     */
    public static final String mainVersion = "01";
    public static final String minorVersion = "00";



}
