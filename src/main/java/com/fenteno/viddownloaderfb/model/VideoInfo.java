package com.fenteno.viddownloaderfb.model;

/**
 * A listed video. The url is the page's video_redirect link, or a file path when link is false
 * (a downloaded file kept as a favourite).
 */
public class VideoInfo {
    private String thumbnail;
    private String url;
    private String title;
    private String date;
    private String time;
    private boolean link = true;

    public VideoInfo(String thumbnail, String url, String title, String date, String time) {
        this.thumbnail = thumbnail;
        this.url = url;
        this.title = title;
        this.date = date;
        this.time = time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }
}
