/*
 * Shows a bottom-sheet grid of actions for one downloaded video: play the local file in an
 * external viewer, share it as a video stream, or have the hosting DownloadsActivity delete it or
 * add it to favourites by list position. newInstance stores the video and its position, and the
 * sheet's listener reads them when an item is tapped.
 */
package com.fenteno.viddownloaderfb.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cocosw.bottomsheet.BottomSheet;
import com.fenteno.viddownloaderfb.R;
import com.fenteno.viddownloaderfb.ui.DownloadsActivity;

import java.io.File;

public class DownloadedVideoDialog extends DialogFragment {
    /**
     * Static fields are written through the instance, so the latest newInstance call wins for all
     * instances. The host is the fragment's current activity, so a sheet recreated after rotation
     * acts on the new screen.
     */
    private static VideoItem video;
    private static int position;

    public DownloadedVideoDialog() {
    }

    /**
     * No arguments Bundle is set, so the static fields are the only place these values live.
     */
    public static DownloadedVideoDialog newInstance(VideoItem video, int position) {
        DownloadedVideoDialog dialogFragment = new DownloadedVideoDialog();

        dialogFragment.video = video;
        dialogFragment.position = position;

        return dialogFragment;
    }

    private BottomSheet sheet;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                .sheet(R.menu.opn_video)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.play:
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Uri.fromFile turns the stored path into a file: URI. If no
                                    // app handles ACTION_VIEW for video, startActivity throws and
                                    // the catch shows the toast.
                                    intent.setDataAndType(Uri.fromFile(new File(video.getPath())), "video/*");
                                    startActivity(intent);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ToastHelper().showToast(activity, "Please install MX player from Google Play to play online videos.");
                                }
                                break;
                            case R.id.share:
                                File file = new File(video.getPath());
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("video/*");
                                // The file goes out as EXTRA_STREAM, and the user picks the
                                // receiving app from a chooser.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + file));
                                startActivity(Intent.createChooser(intent, "Share video"));
                                break;
                            case R.id.delete:
                                ((DownloadsActivity) activity).deleteDownload(position);
                                break;
                            case R.id.fav:
                                ((DownloadsActivity) activity).addToFavorites(position);
                                break;
                        }
                    }
                });
        // grid lays the menu items out as a grid, and the built sheet is both kept and returned as
        // the dialog.
        sheet = builder.grid().build();
        return sheet;
    }
}
