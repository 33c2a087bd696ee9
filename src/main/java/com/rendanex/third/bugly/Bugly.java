/*
 * Wraps the Bugly crash-reporting SDK. init sets up crash reporting so that reports are uploaded
 * from the app's main process only. The other static methods pass user ids, caught exceptions and
 * tagged log lines straight to the SDK.
 */
package com.rendanex.third.bugly;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Bugly {

    public static void init(Context context) {
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // A process whose name equals the package name is the main process. Secondary processes,
        // named like package:suffix, do not upload. An unreadable name (null) is treated as the
        // main process, so reporting is not lost.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, strategy);
    }

    public static void setUser(String userID) {
        CrashReport.setUserId(userID);
    }

    public static void postCatchedException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    public static void hrgBuglydebug(debug_type level, String tag, String log) {
        // Maps the enum to the matching BuglyLog level. A null level matches no branch, and
        // nothing is logged.
        if (level == debug_type.d)
            BuglyLog.d(tag, log);
        else if (level == debug_type.v)
            BuglyLog.v(tag, log);
        else if (level == debug_type.i)
            BuglyLog.i(tag, log);
        else if (level == debug_type.w)
            BuglyLog.w(tag, log);
        else if (level == debug_type.e)
            BuglyLog.e(tag, log);
    }

    public enum debug_type {
        v,
        d,
        i,
        w,
        e
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name padded with NUL bytes and has no newline, so readLine
            // returns the whole content. trim then strips the NULs, because they sort below the
            // space character.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any read failure, such as a missing /proc entry, falls through to the null return,
            // which init treats as the main process.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
