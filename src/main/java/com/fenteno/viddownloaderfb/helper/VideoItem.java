/*
 * Holds the details shown for one video file: the name and extension split from its file name, its
 * absolute path, size and duration as display strings, and a MediaStore row id. VideoListLoader
 * fills each field, and the id has only a setter.
 */
package com.fenteno.viddownloaderfb.helper;

public class VideoItem {
    private int id;
    private String name;
    private String extension;
    private String duration;
    private String size;
    private String path;

    public String getName() {
        return this.name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String nameVal) {
        name = nameVal;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extensionVal) {
        extension = extensionVal;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String durationVal) {
        duration = durationVal;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String sizeVal) {
        size = sizeVal;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
