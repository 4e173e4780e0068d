/*
 * Downloads a queue of video URLs one at a time on a background AsyncTask and saves each as an
 * .mp4 under external storage, sending a progress broadcast after every chunk read. onCreate
 * registers a local receiver first. onStartCommand then takes the initial queue from its start
 * intent and launches the task. While the task runs, the receiver appends links that
 * DownloadStarter broadcasts, up to 100 entries. When the loop ends, the service stops itself and
 * toasts a summary built from the failure count.
 */
package com.fenteno.viddownloaderfb.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenteno.viddownloaderfb.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DownloadService extends Service {

    private DownloadTask downloadTask;
    /**
     * Null until onStartCommand assigns it. The receiver appends to it on the main thread while
     * the task reads it on a worker thread.
     */
    private List<String> downloadQueue;
    /**
     * Volatile because the receiver sets it on the main thread and the worker thread reads and
     * clears it.
     */
    private volatile boolean queueChanged = false;
    /**
     * Incremented on the worker thread for each failed file and not reset within this instance, so
     * broadcasts and the final toast report the running total.
     */
    private int failedDownloads = 0;

    public DownloadService() {
    }

    /**
     * Progress goes out as a global broadcast. The extra keys are used exactly as spelled, so
     * listeners must match them character for character. "failed" counts the downloads that
     * failed so far.
     */
    private void sendProgress(String percent, String currentFile, String fullFile, double progress, boolean completed) {
        Intent intent = new Intent("com.appname.compahnyname.download");
        intent.putExtra("Percent", percent);
        intent.putExtra("CompleteFile", currentFile);
        intent.putExtra("TotalFile", fullFile);
        intent.putExtra("ProgresBarPercent", progress);
        intent.putExtra("completed", completed);
        intent.putExtra("failed", failedDownloads);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs on the task's worker thread and returns only when one file is fully written or has
     * failed. currentFile and fullFile are the 1-based position and the queue size as strings. An
     * exception is logged and counted, and the queue moves on to the next item.
     */
    public void downloadFile(String videoURL, String currentFile, String fullFile, boolean last) {
        try {
            int count;
            // The file name is the start time to the second, in the pattern yyyyMMdd_HHmmss.mp4;
            // a file of that name already there gets _1, _2 and so on added, so none is overwritten.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String title_name = sdf.format(new Date());
            String file_name = title_name + ".mp4";
            // The same folder VideoListLoader lists when it builds the downloads list.
            String folderPath = Environment.getExternalStorageDirectory() + "/VidDownloaderForFB/videos";
            File folder = new File(folderPath);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            URL url = new URL(videoURL);
            URLConnection connection = url.openConnection();
            int lengthOfFile = connection.getContentLength();
            InputStream input = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(input, 5 * 1024);
            File file = new File(folder, "/" + file_name);
            for (int n = 1; file.exists(); n++) {
                file = new File(folder, title_name + "_" + n + ".mp4");
            }
            FileOutputStream output = new FileOutputStream(file);
            byte data[] = new byte[5 * 1024];
            long total = 0;
            // read returns -1 only at end of stream, and each chunk is written before its progress
            // is sent.
            while ((count = bis.read(data)) != -1) {
                total += count;
                // A whole percent, computed in long before widening to double: 2560 of 10240 bytes
                // gives 25.0. Without a length from the server it stays 0.
                double p = lengthOfFile > 0 ? ((total * 100) / lengthOfFile) : 0;
                // The pattern has no fraction digits, so 25.0 is sent as "25".
                String progress = new DecimalFormat("##").format(p);
                output.write(data, 0, count);
                sendProgress(progress, currentFile, fullFile, p, false);
            }
            output.flush();
            output.close();
            bis.close();
        } catch (Exception e) {
            Log.d("Error....", e.toString());
            failedDownloads++;
        }

        // Only after the last queued item, downloaded or failed, is the completion signal sent and
        // the queue receiver removed, so no new links are taken.
        if (downloadQueue.size() == Integer.valueOf(currentFile)) {
            sendProgress(null, null, null, 0, true);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(queueReceiver);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the task starts, so links broadcast while downloads run reach the
        // queue. The action string and the "dwnList" key must match what DownloadStarter sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(queueReceiver, new IntentFilter("com.android.hmd"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(queueReceiver);
    }

    /**
     * Runs on the main thread for each broadcast from DownloadStarter. It appends the links in
     * order and shows one toast per link, whether the link was added or refused.
     */
    private BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {
                ArrayList<String> link = intent.getStringArrayListExtra("dwnList");
                if (link.size() != 0) {
                    for (int i = 0; i < link.size(); i++) {
                        // Checked per link, so a batch that would pass 100 adds entries up to the
                        // limit and refuses the rest.
                        if (downloadQueue.size() == 100) {
                            new ToastHelper().showToast(DownloadService.this, getResources().getString(R.string.max_dwn_que));
                        } else {
                            downloadQueue.add(link.get(i));
                            new ToastHelper().showToast(DownloadService.this, getResources().getString(R.string.added_dwn_que));
                        }
                    }
                    // Set once per non-empty batch, even if every link was refused, so the task
                    // recomputes each item's share on its next pass.
                    queueChanged = true;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Replaces any previous queue with the list from the start intent. The receiver appends
        // to it on the main thread while the task reads it, so it is synchronized.
        downloadQueue = Collections.synchronizedList(intent.getStringArrayListExtra("dwnList"));

        downloadTask = new DownloadTask();
        // From API 11, plain execute runs AsyncTasks one after another on a serial executor. The
        // thread pool lets this long download run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }

        // Not sticky, so if the process is killed the service is not recreated and onStartCommand
        // never receives a null intent from a restart.
        return START_NOT_STICKY;
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            double singleProgress = 0;
            double fullProgress = 0;
            // Each item's share of the whole: four items give 25.0.
            double fullProgressPercentage = 100.0 / downloadQueue.size();
            // The size is re-read on every pass, so links appended mid-run are downloaded in this
            // same loop. Cancellation is checked only between files.
            for (int i = 0; i < downloadQueue.size() && !isCancelled(); i++) {
                boolean lastElement = false;
                if (downloadQueue.size() == i + 1) {
                    lastElement = true;
                }
                singleProgress = singleProgress + fullProgressPercentage;
                fullProgress = fullProgress + fullProgressPercentage;
                if (queueChanged == true) {
                    queueChanged = false;
                    fullProgressPercentage = 100.0 / downloadQueue.size();
                    singleProgress = fullProgressPercentage * (i + 1);
                    fullProgress = fullProgressPercentage * (i + 1);
                }
                String currentFileNumber = String.valueOf(i + 1);
                String totalFileNumber = String.valueOf(downloadQueue.size());
                downloadFile(downloadQueue.get(i), currentFileNumber, totalFileNumber, lastElement);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the loop. The toast shows the success text when no
            // file failed, and otherwise the failure text formatted with the count.
            stopSelf();
            new ToastHelper().showToast(DownloadService.this, failedDownloads == 0 ? getResources().getString(R.string.downloads_complete)
                    : getResources().getString(R.string.downloads_failed, failedDownloads));
        }
    }
}
