/*
 * Lazily created singleton over the "chargeBattery" shared preferences file, holding two
 * collection-time strings and a charge flag. init(context) must run before any getter, because the
 * getters read prefs with no null check. The setters quietly skip the write when prefs is null or
 * the value is empty. The charge flag is mapped on both write and read.
 */
package com.evberex.telematic.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ChargePrefs {
    private static ChargePrefs instance ;
    public SharedPreferences prefs;

    private ChargePrefs() {
    }

    /**
     * 单例模式获取实例
     */
    public static ChargePrefs getInstance()
    {
        // Double-checked locking: the outer check skips locking once the instance exists, and the
        // inner one stops two threads from both constructing it.
        if(instance == null)
        {
            synchronized (ChargePrefs.class)
            {
                if(instance == null)
                {
                    instance = new ChargePrefs();
                }
            }
        }
        return instance ;
    }

    /**
     * 初始化
     */
    public void init(Context context)
    {
        // MODE_PRIVATE limits the file to this app; calling init again just reopens the same file.
        prefs = context.getSharedPreferences("chargeBattery", Context.MODE_PRIVATE);
    }

    //保存采集时间
    public void setCollectionTime(String time){
        if(prefs != null)
            if(!TextUtils.isEmpty(time)){
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("collection_time",time);
                // commit writes synchronously on the calling thread; a null or empty time leaves
                // the stored value unchanged.
                edit.commit();
                }
    }

    //获取采集时间
    public String getCollectionTime(){
        // Returns "" when nothing has been stored.
        return prefs.getString("collection_time","");
    }

    //保存车辆状态采集时间
    public void setCarStatusCollectionTime(String time){
        if(prefs != null)
            if(!TextUtils.isEmpty(time)){
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("car_status_collection_time",time);
                edit.commit();
            }
    }

    //获取车辆状态采集时间
    public String getCarStatusCollectionTime(){
        return prefs.getString("car_status_collection_time","");
    }

    //设置充电标识
    public void setChargeFlag(String flag){
        if(prefs != null)
            if(!TextUtils.isEmpty(flag)){
                //"0" 存为 "01"，"1" 存为 "00"
                if(TextUtils.equals("0",flag)){
                    flag = "01";
                }else if(TextUtils.equals("1",flag)){
                    flag = "00";
                }
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("charge_flag",flag);
                LogUtil.recordFileDelete("点击刷新setChargeFlag:"+flag);
                edit.commit();
            }
    }

    //获取充电标识
    public String getChargeFlag(){
        // Values written by setChargeFlag are already "01" or "00" and pass through unchanged;
        // only a raw stored "0" or "1" is mapped here, so a stored "1" returns "00".
        String flag = prefs.getString("charge_flag","");
        if(TextUtils.equals("0",flag)){
            flag = "01";
        }else if(TextUtils.equals("1",flag)){
            flag = "00";
        }
        return flag;
    }

}
