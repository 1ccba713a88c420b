package com.garlatia.entity;

import android.graphics.Bitmap;

/**
 * One picture or video of the image list: its full path, the name shown for it and its
 * thumbnail (null until ThumbnailTask has made it).
 */
public class MediaListItem {
    public Bitmap bmp;
    public String fileName;
    public String description;
    public boolean isVideo;
    public boolean isSelected;
    public boolean isShowDelete;

    public String getFileName() {
        return fileName;
    }
}
