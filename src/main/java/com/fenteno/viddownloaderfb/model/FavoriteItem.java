package com.fenteno.viddownloaderfb.model;

import java.util.Comparator;

/**
 * A friend, liked page or search result: its name, picture and page link. The flag is kept as
 * it is given.
 */
public class FavoriteItem {
    /**
     * Orders by name, ignoring case.
     */
    public static final Comparator<FavoriteItem> COMPARATOR = new Comparator<FavoriteItem>() {
        @Override
        public int compare(FavoriteItem a, FavoriteItem b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    private String name;
    private String imageUrl;
    private String url;
    private boolean flag;

    public FavoriteItem(String name, String imageUrl, String url, boolean flag) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.url = url;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean getFlag() {
        return flag;
    }
}
