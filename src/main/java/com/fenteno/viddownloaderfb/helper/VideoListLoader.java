/*
 * Builds the list of downloaded videos. It lists the files in the download folder on external
 * storage, newest first, and splits each file name into name and extension. It then looks up size
 * and duration in the MediaStore video table by the file's path. Files with no matching row still
 * appear, with size and duration left null. Any failure is printed and the items gathered so far
 * are returned, while unmounted storage shows a toast and returns an empty list.
 */
package com.fenteno.viddownloaderfb.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoListLoader {
    /**
     * Set from the activity on each loadVideos call and used for the content resolver and the
     * toast.
     */
    private Context context;
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the cursor's
     * projection.
     */
    private double getDoubleColumn(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Truncates to whole units: 5,242,880 bytes becomes "5MB" and 1536 bytes becomes "1KB".
     * Exactly 1024 KB stays "1024KB", since only a larger size moves to the next unit.
     */
    private String formatSize(double size) {
        String suffix;
        size /= 1024; // Get size and convert bytes into KB.
        if (size > 1024) {
            size /= 1024; // Get size and convert KB into MB.
            if (size > 1024) {
                size /= 1024; // Get size and convert MB into GB.
                suffix = "GB";
            } else {
                suffix = "MB";
            }
        } else {
            suffix = "KB";
        }
        // Below 1 KB the result rounds down to zero: 512 bytes gives 0.5 and prints "0KB".
        return String.valueOf(size).split("\\.")[0] + suffix;
    }

    private String getDurationColumn(Cursor cursor, String columnName) {
        // Reads the DURATION column, which MediaStore keeps in milliseconds, as an int and formats
        // it with DurationFormatter.
        return DurationFormatter.formatDuration(getIntColumn(cursor, columnName));
    }

    private int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public ArrayList<VideoItem> loadVideos(FragmentActivity activity) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        context = activity;
        try {
            // MEDIA_MOUNTED means readable and writable storage, so any other state, read-only
            // included, takes the toast branch.
            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isSDPresent) {
                try {
                    File[] filesList = new File(Environment.getExternalStorageDirectory()
                            + "/VidDownloaderForFB/videos/").listFiles();
                    // listFiles returns null when the folder does not exist yet, and the list then
                    // stays empty.
                    if (filesList != null) {
                        //sort the array, newest first
                        Arrays.sort(filesList, new Comparator<File>() {
                            @Override
                            public int compare(File f1, File f2) {
                                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified()) * -1;
                            }
                        });
                        for (File file : filesList) {
                            VideoItem videoItem = new VideoItem();
                            // Splits on every dot, so "clip.part.mp4" gives name "clip" and
                            // extension "part". A name with no dot keeps the whole name and no
                            // extension.
                            String[] fileVal = file.getName().split("\\.");
                            videoItem.setName(fileVal[0]); //0 = name ; 1 = extension
                            if (fileVal.length > 1) {
                                videoItem.setExtension(fileVal[1]);
                            }

                            videoItem.setPath(file.getAbsolutePath());
                            //setting video details from metadata
                            String[] projection = {
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DISPLAY_NAME,
                                    MediaStore.Video.Media.DATA,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.SIZE
                            };
                            // The path is bound as a selection argument, so only rows whose DATA
                            // equals it exactly match. A file the media scanner has not indexed
                            // yields no row.
                            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                                    MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()}, null);
                            if (cursor.moveToFirst()) {
                                try {
                                    // If several rows match, the last row's values are the ones
                                    // kept.
                                    do {
                                        videoItem.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                                        videoItem.setSize(formatSize(getDoubleColumn(cursor, MediaStore.Video.Media.SIZE)));
                                        videoItem.setDuration(getDurationColumn(cursor, MediaStore.Video.Media.DURATION));
                                    } while (cursor.moveToNext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    cursor.close();
                                }
                            }
                            cursor.close();
                            videoItems.add(videoItem);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else {
                Toast.makeText(context, "SD Card Not Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoItems;
    }
}
