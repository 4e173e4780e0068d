package com.fenteno.viddownloaderfb.helper;

public class DurationFormatter {
    /**
     * Minutes and seconds, "m:ss", or "h:mm:ss" once there are hours: 65000 ms is "1:05" and
     * 3725000 ms is "1:02:05".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }
}
