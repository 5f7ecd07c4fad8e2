package com.alnora.yndl.happytour.GalleryWidget;

/** One picture of the album: its local files (small and large) and its download address. */
public class ResourcesObject {
    public String smallLocalPath;
    public String largeLocalPath;
    public String downUrl;
}
