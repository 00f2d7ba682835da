/*
 * Static helpers for text files in a fixed directory on external storage: log sends text through
 * writeLog, and deleteFile removes a named .txt file there.
 */
package com.evberex.telematic.session;

import android.os.Environment;

import java.io.File;

/**
 * 日志工具类，可删除sd卡上的日志文件
 */

public class LogUtil {
    private static final String logFileName = "log";
    private static final String logFileNameDelete = "log_file";



    public static void log(String log) {
        writeLog(log, logFileName);
    }

    /**
     * 清空日志文件
     */
    public static void clearLogFile() {
        deleteFile(logFileNameDelete);
    }

    public static void deleteFile(String fileName){
        // The path is <external storage>/data/qrAPP/<fileName>.txt, so clearLogFile removes
        // log_file.txt; nothing happens if the directory is missing.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/qrAPP/";
        boolean exists = new File(dir).exists();
        if (exists) {
            String logFile = dir + fileName + ".txt";
            File file = new File(logFile);
            recordFileDelete(file.getName());
            if (file.exists()) file.delete();
        }
    }

    //空实现，不写入任何内容
    public static void writeLog(String log, String fileName) {
    }

    //空实现
    public static void recordFileDelete(String log){
    }
}
