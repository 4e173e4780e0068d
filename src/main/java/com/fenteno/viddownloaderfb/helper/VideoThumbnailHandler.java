/*
 * Serves thumbnails to Picasso for requests whose URI scheme is "video". It builds a mini-kind
 * thumbnail from the file at the URI's path with ThumbnailUtils and reports it as loaded from
 * disk.
 */
package com.fenteno.viddownloaderfb.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailHandler extends RequestHandler {
    /**
     * Public and mutable, so the matched scheme can be changed after construction.
     */
    public String videoScheme = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return videoScheme.equals(scheme);
    }

    @Override
    public Result load(Request data, int policy) {
        Bitmap bmThumbnail;
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        return new Result(bmThumbnail, Picasso.LoadedFrom.DISK);
    }
}
