package com.fenteno.viddownloaderfb.model;

/**
 * A "more" link kept for Load More; pending is cleared once it is loaded.
 */
public class PageLink {
    private String url;
    public boolean pending;

    public PageLink(String url, boolean pending) {
        this.url = url;
        this.pending = pending;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPending() {
        return pending;
    }
}
