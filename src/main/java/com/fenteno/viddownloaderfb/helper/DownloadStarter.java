/*
 * Hands one video URL to DownloadService under the "dwnList" extra. If the service is already
 * running, the link goes out as a local broadcast that the service's receiver appends to its
 * queue. Otherwise the service is started with the link in its start intent.
 */
package com.fenteno.viddownloaderfb.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

public class DownloadStarter {
    public void startDownload(String url, Context context) {
        try {
            ArrayList<String> downloadList = new ArrayList<>();
            downloadList.add(url);

            Intent intent = new Intent(context, DownloadService.class);
            if (isServiceRunning(context)) {
                Intent queueIntent = new Intent("com.android.hmd");
                queueIntent.putExtra("dwnList", downloadList);
                LocalBroadcastManager.getInstance(context).sendBroadcast(queueIntent);
            } else {
                intent.putExtra("dwnList", downloadList);
                context.startService(intent);
                new ToastHelper().showToast(context, "Downloading started");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and a match on the fully qualified
        // class name means a DownloadService instance is alive.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
