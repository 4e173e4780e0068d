/*
 * Shows a bottom-sheet grid of actions for one online video, identified by its URL and list
 * position. The actions play it in an external viewer, share the link as text, add it to
 * favourites in the hosting screen, or pass the URL to DownloadStarter. The favourites action
 * dispatches on the host activity's simple class name to one of three screens.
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
import com.fenteno.viddownloaderfb.ui.MyProfileVideosActivity;
import com.fenteno.viddownloaderfb.ui.NewsFeedActivity;
import com.fenteno.viddownloaderfb.ui.OnlineVideosActivity;

public class VideoOptionsDialog extends DialogFragment {
    /**
     * These fields are static, so each newInstance call replaces the URL and position for every
     * instance of this dialog. The host is the fragment's current activity, so a dialog recreated
     * after rotation acts on the new one.
     */
    private static String videoUrl;
    private static int position;

    public VideoOptionsDialog() {
    }

    public static VideoOptionsDialog newInstance(String url, int pos) {
        VideoOptionsDialog dialogFragment = new VideoOptionsDialog();

        videoUrl = url;
        position = pos;

        return dialogFragment;
    }

    private BottomSheet sheet;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                .sheet(R.menu.opt_down)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.play:
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Uri.parse keeps the URL as given, so the viewer streams it.
                                    // If no app handles the intent, startActivity throws and the
                                    // catch shows the toast.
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
                                // The link is sent as plain text after a fixed prefix, through a
                                // chooser.
                                intent.putExtra(Intent.EXTRA_TEXT, "Check out this video:\n\n" + Uri.parse(videoUrl));
                                startActivity(Intent.createChooser(intent, "Share with Friends"));
                                break;
                            case R.id.fav:
                                // Matching is by simple class name, so a subclass or any other
                                // host falls through every case and the tap does nothing.
                                switch (activity.getClass().getSimpleName()) {
                                    case "OnlineVideosActivity":
                                        ((OnlineVideosActivity) activity).addToFavorites(position);
                                        break;
                                    case "NewsFeedActivity":
                                        ((NewsFeedActivity)activity).addToFavorites(position);
                                        break;
                                    case "MyProfileVideosActivity":
                                        ((MyProfileVideosActivity)activity).addToFavorites(position);
                                        break;
                                }
                                break;
                            case R.id.download:
                                // DownloadStarter either starts DownloadService with this URL or,
                                // if the service is running, appends the URL to its queue by
                                // broadcast.
                                new DownloadStarter().startDownload(videoUrl, activity);
                                break;
                        }
                    }
                });
        // grid lays the items out as a grid, and the built sheet is kept and returned as the
        // dialog.
        sheet = builder.grid().build();
        return sheet;
    }
}
