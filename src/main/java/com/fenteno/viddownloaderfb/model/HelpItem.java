/*
 * A title and image resource id, set through setters after construction; until then the title is
 * null and the id 0.
 */
package com.fenteno.viddownloaderfb.model;

public class HelpItem {
    private String title;
    private int imageResId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
