/*
 * Downloads one URL on its own thread only to count the bytes received, throwing the data away. A
 * controlling thread polls getDownloadSize, getFileSize and hasFinished while this one runs, and
 * ends it with setStop. The volatile counters and flags let those reads see the worker's latest
 * values. Any failure posts a Message with arg1 -1 to the shared handler, the same error code
 * MultiThreadDownload sends.
 */
package com.meltara.bbus.measurespeed;

import android.os.Handler;
import android.os.Message;

import com.meltara.bbus.core.config.Config;
import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class FileDownloadThread extends Thread {
    private static final String TAG = "Tank_" + FileDownloadThread.class.getSimpleName();
    private static final int BUFF_SIZE = 1024;
    /**
     * Used as both the connect and the read timeout, in milliseconds, with 6000 as the default
     * passed to Config.
     */
    private static final int REQUEST_TIME = Integer.parseInt(Config.getValue("measurespeed.request.time","6000"));
    private URL url;
    private volatile long downloadSize;
    private volatile boolean stop = false;
    private volatile boolean finish = false;
    private long fileSize = 0;
    private Handler handler;
    public FileDownloadThread(Handler handler, URL url) {
        super();
        this.handler = handler;
        this.url = url;
        this.downloadSize = 0;
    }
    @Override
    public void run() {
        super.run();
        BufferedInputStream bis = null;
        try {
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(REQUEST_TIME);
            conn.setReadTimeout(REQUEST_TIME);
            // getContentLength gives -1 when the server sends no length, and that -1 is what
            // getFileSize then reports.
            fileSize = conn.getContentLength();
            LogManager.log(LogType.D,TAG,Thread.currentThread().getName() + "-->下载文件大小为 " + "fileSize="
                    + fileSize);
            bis = new BufferedInputStream(conn.getInputStream(), BUFF_SIZE);
            byte[] buf = new byte[BUFF_SIZE];
            int size = 0;
            // The stop flag is checked only between reads, so a blocked read can hold the thread
            // for up to REQUEST_TIME before the request is noticed.
            while (!stop) {
                size = bis.read(buf, 0, BUFF_SIZE);
                if (size == -1) {
                    // Only reaching end of stream sets finish; leaving the loop through a stop
                    // request keeps it false.
                    finish = true;
                    break;
                }
                // 累计已下载大小
                this.downloadSize += size;
            }
            if (finish) {
                LogManager.log(LogType.W,TAG,"当前" + getName() + "下载完成");
            } else {
                LogManager.log(LogType.W,TAG,"15s到，停止下载");
            }

        } catch (ConnectTimeoutException e) {
            sendErrorMessage();
            LogManager.log(LogType.E,TAG,Thread.currentThread().getName() +"-->ConnectTimeoutException " + e.getMessage());
        } catch(SocketTimeoutException e) {
            sendErrorMessage();
            LogManager.log(LogType.E,TAG,Thread.currentThread().getName() +"-->SocketTimeoutException " + e.getMessage());
        }catch (Exception e) {
            sendErrorMessage();
            e.printStackTrace();
            LogManager.log(LogType.E,TAG,Thread.currentThread().getName() +"-->Exception " + e.getMessage());
        } finally {
            // Closing in finally releases the stream whether the loop ended by completion, by
            // stop, or by an exception.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogManager.log(LogType.E,TAG,"close stream Exception "+e.getMessage());
                }
            }
        }
    }
    /**
     * Builds a new Message with arg1 -1, arg2 0 and no what code, so receivers recognise errors by
     * arg1 alone.
     */
    private void sendErrorMessage(){
        Message errorMsg = new Message();
        errorMsg.arg1= -1;
        errorMsg.arg2= 0;
        handler.sendMessage(errorMsg);
    }
    /**
     * 下载了多大
     */
    public long getDownloadSize() {
        return downloadSize;
    }
    /**
     * 外部停止下载线程
     */
    public void setStop(boolean stop) {
        this.stop = stop;
    }
    /**
     * 文件大小
     */
    public long getFileSize() {
        return fileSize;
    }
    /**
     * 该线程是否下载完毕,主要判断整各个节点是否下载完毕
     */
    public boolean hasFinished() {
        return finish;
    }
}
