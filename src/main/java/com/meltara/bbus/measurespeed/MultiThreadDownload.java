/*
 * Runs a timed multi-connection speed test. run starts one FileDownloadThread per URL, then
 * samples their combined byte counts once a second and posts each second's increase, in KB, to the
 * handler. The first delayTime milliseconds are a warm-up whose samples carry arg1 0. The
 * following downloadTime minus delayTime milliseconds form the measured phase, where arg1 counts
 * seconds from 1. That phase ends with a MESSAGE_TAG message whose bundle holds the KB fetched
 * during it, after which all workers are stopped. stopMeasure ends the measured phase early and
 * stops the workers.
 */
package com.meltara.bbus.measurespeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.meltara.bbus.core.log.LogManager;
import com.meltara.bbus.core.log.LogType;

import java.net.URL;
import java.util.List;

/**
 * 多线程同时下载，按秒统计下载量
 */
public class MultiThreadDownload extends Thread{
    private static final String TAG = "Tank_" + MultiThreadDownload.class.getSimpleName();
    /**
     * 标记
     */
    public static final int MESSAGE_TAG = 10086;
    /**
     * 标记
     */
    private boolean measure = true;
    private Handler handler;
    private List<String> urls = null;
    private int threadNum;
    private FileDownloadThread[] fds;
    private long allFileSize;
    private long downloadSize;
    public static final String DOWNLOADSIZE = "downloadSize";
    public static final int DELAYTIME_TAG = 0;
    /**
     * Both are in milliseconds and each is divided by 1000, dropping any part of a second; for
     * example, delayTime 3500 gives 3 warm-up samples.
     */
    private int downloadTime,delayTime;

    public MultiThreadDownload(Handler handler,List<String> url, int threadNum,int downloadTime,int delayTime) {
        super();
        this.handler = handler;
        this.urls = url;
        this.threadNum = threadNum;
        this.downloadTime = downloadTime;
        this.delayTime = delayTime;
    }
    public void run() {
        fds = new FileDownloadThread[threadNum];
        try {
            for (int i = 0; i < fds.length; i++) {
                // urls needs at least threadNum entries; a shorter list throws at urls.get, which
                // the catch below turns into an arg1 -1 message after the earlier workers have
                // already started.
                FileDownloadThread fdt = new FileDownloadThread(handler,new URL(urls.get(i)));
                fdt.setName("thread" + i);
                fdt.start();
                fds[i] = fdt;
            }
            // 等待多少秒
            long temp_delayTime_size = 0;
            long totalSize;
            long tempSize;
            // Set once before the warm-up loop and never reset inside it, so it stays true only if
            // every worker had finished at every sample. With delayTime below 1000 the loop never
            // runs and it stays true, which skips the measured phase.
            boolean finish = true;
            for (int i = 0; i < delayTime / 1000; i++) {
                SystemClock.sleep(1000);
                allFileSize = 0;
                downloadSize = 0;
                for (FileDownloadThread fd : fds) {
                    allFileSize += fd.getFileSize();
                    downloadSize += fd.getDownloadSize();
                    if (finish && fd.hasFinished()){
                        finish = true;
                    }else {
                        finish = false;
                    }
                }
                Message msg = new Message();
                msg.arg1 = DELAYTIME_TAG;
                // For example, 1,024,000 bytes at the previous sample and 2,048,000 now give arg2
                // = 1,024,000 / 1024 = 1000 KB for that second.
                msg.arg2 = (int) ((downloadSize-temp_delayTime_size) / 1024);
                handler.sendMessage(msg);
                temp_delayTime_size = downloadSize;
            }
            LogManager.log(LogType.D,TAG,"节点文件总大小" + allFileSize);

            if (finish){
                LogManager.log(LogType.W,TAG,delayTime + "S 内下载完成");
            } else {
                // The warm-up total becomes the baseline, so the measured phase counts only what
                // arrives afterwards.
                tempSize = downloadSize;
                // measure is checked again each second, so stopMeasure ends this loop at the next
                // tick; downloadTime 13000 with delayTime 3000 allows up to 10 measured seconds.
                for (int i = 0 ;i<(downloadTime-delayTime)/1000&&measure;i++){
                    SystemClock.sleep(1000);
                    totalSize = 0;
                    // Unlike in the warm-up loop, finish is reset every second here, so it
                    // reflects only the current sample.
                    finish = true;
                    for (FileDownloadThread fd : fds) {
                        totalSize += fd.getDownloadSize();
                        if (finish && fd.hasFinished()){
                            finish = true;
                        }else {
                            finish = false;
                        }
                    }
                    if (finish) {
                        LogManager.log(LogType.W,TAG,Thread.currentThread().getName() + "-->"  + (delayTime + i) + "S 内下载完成");
                    }
                    Message msg = new Message();
                    msg.arg1 = 1+i;
                    msg.arg2 = (int) ((totalSize-tempSize) / 1024);
                    handler.sendMessage(msg);
                    tempSize = totalSize;
                    LogManager.log(LogType.D,TAG,"tempSize="+tempSize);
                    LogManager.log(LogType.D,TAG,"totalSize="+totalSize);
                    // Runs only on the last planned second; if stopMeasure ends the loop first, no
                    // summary message is sent.
                    if (i==(downloadTime-delayTime)/1000-1){
                        Message msg1 = new Message();
                        msg1.arg1 = MESSAGE_TAG;
                        Bundle bundle = new Bundle();
                        // KB fetched after the warm-up: totalSize is the final sample, and
                        // downloadSize still holds the last warm-up total.
                        bundle.putLong(DOWNLOADSIZE, (totalSize - downloadSize) / 1024);
                        msg1.setData(bundle);
                        handler.sendMessage(msg1);
                        for (FileDownloadThread fd : fds){
                            fd.setStop(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogManager.log(LogType.E,TAG,"multi file error  Exception  "+e.getMessage());
            Message errorMsg = new Message();
            errorMsg.arg1= -1;
            errorMsg.arg2= 0;
            handler.sendMessage(errorMsg);
            e.printStackTrace();
        }
        super.run();
    }
    public void setStop(boolean stop) {
        // fds stays null until run begins, and a slot stays null until its worker has been
        // created.
        if (fds != null && fds.length > 0) {
            for (FileDownloadThread fd : fds) {
                // 线程可能尚未创建或创建失败
                if (fd != null) {
                    fd.setStop(stop);
                }
            }
        }
    }
    public long getAllFileSize() {
        return allFileSize;
    }
    public void stopMeasure(){
        measure = false;
        setStop(true);
    }
}
