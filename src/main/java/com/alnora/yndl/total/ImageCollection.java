/*
 * Holds an image URL, a description and a count as public mutable fields set by the constructor.
 */
package com.alnora.yndl.total;

class ImageCollection
{
    public String url = "";
    public String desc = "";
    public int count;

    public ImageCollection(String url, String desc, int count)
    {
        this.url = url;
        this.desc = desc;
        this.count = count;
    }
}
