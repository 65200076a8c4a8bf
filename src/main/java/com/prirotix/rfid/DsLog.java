/*
 * Appends timestamped text lines to a per-run log file kept in one folder per day under a base
 * path, and deletes day folders older than a retention count. createLog must run first: it stores
 * the context, base path and retention in static fields, creates the file and prunes old folders;
 * until then SetDsDataLog drops messages. Each SetDsDataLog call checks the day of month and, when
 * it has changed, calls createLog again so the new day gets its own folder and file.
 */
package com.prirotix.rfid;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DsLog {
    static String logpath;
    static String dirPath;
    /**
     * Retention in days; replaced by the createLog argument.
     */
    static int saveDay = 3;
    private static Context mContext = null;
    /**
     * Day of month when the current file was created; -1 until createLog runs.
     */
    static int current_day = -1;

    public static void createLog(Context context, int date, String path) {
        dirPath = path;
        mContext = context;
        saveDay = date;

        current_day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat fileSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


        // The daily folder is the base path plus yyyyMMdd, and the file inside is named
        // yyyyMMddHHmmss.txt, so two createLog calls within one second share one file.
        String dailyFilePath =path+ File.separator+simpleDateFormat.format(now);

        File dailyfile = new File(dailyFilePath);
        if (!dailyfile.exists()){
            dailyfile.mkdirs();
        }

        //创建日志文件
        logpath = dailyFilePath+ File.separator+ fileSimpleDateFormat.format(now) + ".txt";
        File file = new File(logpath);
        // The version line is written only when the file is new; a file that already exists from
        // the same second gets no second version line.
        if(!file.exists()) {
            try {
                file.createNewFile();
                try {
                    // Goes through SetDsDataLog; current_day was just set, so its day check does
                    // not call createLog again. A package name that cannot be found only prints a
                    // stack trace.
                    SetDsDataLog("app版本号:"+mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // A file that cannot be created aborts createLog with an unchecked exception,
                // before pruning runs.
                throw new RuntimeException(e);
            }
        }
        //删除路径文件
        FileDelete(path,saveDay);
    }

    /**
     * 删除对应天数之前的日志文件夹
     * @param dirPath 日志文件路径
     * @param days 保留期限
     */
    private static void FileDelete(String dirPath, int days) {
        // Only direct subfolders whose names parse as yyyyMMdd are considered; plain files are
        // ignored, and other folder names print a stack trace and are kept.
        File file = new File(dirPath);

        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            for (File subfile : files) {
                if (subfile.isDirectory()) {
                    String filename = subfile.getName();
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    try {
                        Date now = new Date();
                        Date temp = df.parse(filename);
                        // Whole days since midnight of the folder date, truncated. With days = 3,
                        // a folder dated four days back gives 4 and is removed; one dated three
                        // days back gives 3 and is kept.
                        long diff = (now.getTime() - temp.getTime()) / (24 * 60 * 60 * 1000);
                        if (diff > days) {
                            removeFile(subfile);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Depth-first delete: children go first because File.delete removes a directory only when it
     * is empty; the results of delete are not checked.
     */
    private static void removeFile(File file) {
        if (file.isFile()){
            file.delete();
            return;
        }

        if (file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0){
                file.delete();
                return;
            }

            for (File childFile : childFiles){
                removeFile(childFile);
            }
            file.delete();
        }
    }


    public static void SetDsDataLog(String e) {

        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Only the day of month is compared, so the rollover happens on the first message of a new
        // day; logpath and mContext being set means createLog has already run.
        if (logpath != null && d != current_day && mContext != null) {
            createLog(mContext, saveDay,dirPath);
        }

        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String TStamp = simpleDateFormat.format(now);
        // Before createLog has run, logpath is null and the message is dropped.
        if (logpath != null) {
            File logfile = new File(logpath);
            try {
                if(!logfile.exists()) {
                    logfile.createNewFile();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            BufferedWriter writer = null;
            try {
                // Opened in append mode and closed after each line, so each message is written out
                // before the call returns; lines end with CRLF.
                writer = new BufferedWriter(new FileWriter(logfile, true));
                writer.write(TStamp + " : " + e + "\r\n");
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
