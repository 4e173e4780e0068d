package com.fenteno.viddownloaderfb.model;

/**
 * A joined group: its name and page link. The flag is kept as it is given.
 */
public class GroupItem {
    private String name;
    private String url;
    private boolean flag;

    public GroupItem(String name, String url, boolean flag) {
        this.name = name;
        this.url = url;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean getFlag() {
        return flag;
    }
}
