/*
 * A title and its text, both fixed by the constructor and only read afterwards, since no setters
 * exist.
 */
package com.fenteno.viddownloaderfb.model;

public class FaqItem {
    private String title;
    private String text;

    public FaqItem(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
