/*
 * Installs a process-wide uncaught-exception handler that writes a crash record through LogManager
 * and then ends the process. The single instance comes from a lazily loaded holder class. init
 * must run first, because the record reads phone info from the stored context. The previous
 * default handler is replaced and never called.
 */
package com.meltara.bbus.core.util;

import android.content.Context;

import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

import java.util.Date;

/**
 * 错误日志记录
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = ExceptionHandler.class.getSimpleName();
    private Context context;

    private ExceptionHandler()
    {

    }

    private static class InstanceHolder
    {
        private static ExceptionHandler exceptionHandler = new ExceptionHandler();
    }

    public static ExceptionHandler getInstance()
    {
        return InstanceHolder.exceptionHandler;
    }

    public void init(Context context)
    {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("----->  "
                + MobileUtil
                        .formatData(new Date(System.currentTimeMillis())))
                .append(" \n")
                .append(MobileUtil.getPhoneInfo(context))
                .append("\n")
                .append("thread:{ name=" + thread.getName() + " , id="
                        + thread.getId() + " }\n")
                .append("Exception-->" + ex.getMessage()).append("\n");
        LogManager.log(LogType.E, TAG, builder.toString());
        ex.printStackTrace();
        // Logging happens before the kill, so the record is written while the process is still
        // alive; System.exit then ends the VM if the kill returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
