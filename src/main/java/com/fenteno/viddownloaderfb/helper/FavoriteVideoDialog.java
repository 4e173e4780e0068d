/*
 * Shows a bottom-sheet grid for a favourite video and picks one of two menus by the flag passed to
 * newInstance. When the flag is true, videoUrl is a remote URL: play opens it in a viewer, share
 * sends it as text, and download hands it to DownloadStarter. When false, videoUrl is a local file
 * path: play opens it as a file and share sends it as a stream. Both values sit in static fields
 * read when the sheet is built and tapped.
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

import java.io.File;

public class FavoriteVideoDialog extends DialogFragment {
    /**
     * Holds a remote URL or a local file path, depending on favorite.
     */
    private static String videoUrl;
    /**
     * Static like videoUrl, so the latest newInstance call sets it for every instance. The host is
     * the fragment's current activity.
     */
    private static boolean favorite = false;

    public FavoriteVideoDialog() {
    }

    public static FavoriteVideoDialog newInstance(String uri, boolean fav) {
        FavoriteVideoDialog dialogFragment = new FavoriteVideoDialog();

        videoUrl = uri;
        favorite = fav;

        return dialogFragment;
    }

    private BottomSheet sheet;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Read once when the dialog is built, so the menu and listener stay fixed for that dialog.
        if (favorite) {
            BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                    .sheet(R.menu.opt_download_fav_video)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case R.id.play:
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Uri.parse keeps the remote URL as given, so the viewer
                                        // receives it to stream.
                                        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new ToastHelper().showToast(activity, "Please install MX player from Google Play to play online videos.");
                                    }
                                    break;
                                case R.id.share:
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    // The link goes out as plain text after a fixed message
                                    // prefix.
                                    intent.putExtra(Intent.EXTRA_TEXT, "Check out this video:\n\n" + Uri.parse(videoUrl));
                                    startActivity(Intent.createChooser(intent, "Share with Friends"));
                                    break;
                                case R.id.download:
                                    // DownloadStarter either starts DownloadService or appends the
                                    // URL to its running queue.
                                    new DownloadStarter().startDownload(videoUrl, activity);
                                    break;
                            }
                        }
                    });
            sheet = builder.grid().build();
        } else {
            BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                    .sheet(R.menu.opt_downloaded_fav_video)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case R.id.play:
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Here the string is a file path, so Uri.fromFile makes it
                                        // a file: URI.
                                        intent.setDataAndType(Uri.fromFile(new File(videoUrl)), "video/*");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        new ToastHelper().showToast(activity, "Please install MX player from Google Play to play online videos.");
                                    }
                                    break;
                                case R.id.share:
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");
                                    // Sent as a stream through a chooser, unlike the text share in
                                    // the other branch.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + videoUrl));
                                    startActivity(Intent.createChooser(shareIntent, "Share video"));
                                    break;
                            }
                        }
                    });
            sheet = builder.grid().build();
        }
        // Each branch assigns sheet, so the returned dialog carries the menu chosen above.
        return sheet;
    }
}
