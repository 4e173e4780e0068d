/*
 * Deletes one file whose path arrives in the "FileDelete" extra. It runs on the IntentService
 * worker thread, so intents are handled one at a time off the main thread. A null intent or a
 * missing path does nothing, and exceptions are only printed.
 */
package com.fenteno.viddownloaderfb.helper;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

public class VideoDeleteService extends IntentService {

    public VideoDeleteService() {
        super("VideoDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                String filePath = intent.getStringExtra("FileDelete");
                if (filePath != null) {
                    File fdelete = new File(filePath);
                    fdelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
