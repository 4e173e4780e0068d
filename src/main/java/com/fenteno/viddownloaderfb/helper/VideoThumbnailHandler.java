package com.fenteno.viddownloaderfb.helper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.a.a.t;
import com.a.a.w;
import com.a.a.y;

public class VideoThumbnailHandler extends y {
    public String videoScheme = "video";

    /**
     * Claims only requests whose URI scheme is exactly "video".
     */
    @Override
    public boolean a(w data) {
        String url = data.d.getScheme();
        return videoScheme.equals(url);
    }

    @Override
    public a a(w data, int policy) {
        Bitmap bmThumbnail;
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(data.d.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        return new a(bmThumbnail, t.d.DISK);
    }
}
