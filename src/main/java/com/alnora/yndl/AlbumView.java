package com.alnora.yndl;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;

import com.alnora.yndl.happytour.download.FileUtil;

import java.util.ArrayList;

/**
 * 图片相册: the album opened with picture names [cur_list], their local folder [cur_imgdir]
 * and their download address [cur_imgroot], plus [cur_index], [titlename] (and [cur_name], the tour id).
 * It is the same screen as AlbumViewSmart, which takes whole paths: each name becomes the local
 * file when it is there, else its download address.
 */
public class AlbumView extends AlbumViewSmart {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        ArrayList<String> names = intent.getStringArrayListExtra("cur_list");
        if (names != null) {
            String imgDir = intent.getStringExtra("cur_imgdir");
            String imgRoot = intent.getStringExtra("cur_imgroot");
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < names.size(); i++) {
                paths.add(getImagePath(names.get(i), imgDir, imgRoot));
            }
            intent.putStringArrayListExtra("cur_list", paths);
        }
        super.onCreate(savedInstanceState);
    }

    /** The local file of a picture name if it exists, else its download address. */
    private static String getImagePath(String name, String imgDir, String imgRoot) {
        if (name == null || name.startsWith("/") || name.contains("://")) {
            return name; // already a whole path or address
        }
        String local = (imgDir == null ? "" : imgDir) + name;
        if (imgRoot == null || imgRoot.length() == 0 || FileUtil.fileExist(local)) {
            return local;
        }
        return imgRoot + name;
    }

    /** Height in pixels of one line of text of the given size. */
    public static int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
