/*
 * Control-result poll reply: a result code plus an InsResult that stays null until filled.
 */
package com.evberex.telematic.bean;

import com.evberex.telematic.bean.insresult.InsResult;

/**
 * 指令执行结果查询响应
 */
public class ResVehicleControlPoll extends ResCommon {
    private InsResult insResult;

    public InsResult getInsResult() {
        return insResult;
    }
}
