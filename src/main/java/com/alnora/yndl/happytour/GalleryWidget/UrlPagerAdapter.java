package com.alnora.yndl.happytour.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.yndl.AlbumViewSmart;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.touch.PhotoViewAttacher;
import com.alnora.yndl.happytour.touch.UrlTouchImageView;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;

import java.util.List;

/**
 * Album pages: a zoomable picture per page, read from its local file when it is there,
 * else downloaded from its address when the page becomes the current one.
 * A tap on a page shows or hides the album's bars.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    public UrlPagerAdapter(Context context, List<ResourcesObject> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageView page = new PageView(mContext);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        page.getImageView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mContext instanceof AlbumViewSmart) {
                    AlbumViewSmart.setappear();
                }
            }
        });
        ResourcesObject item = mResources.get(position);
        String path = item.largeLocalPath != null ? item.largeLocalPath : item.smallLocalPath;
        if (path != null && FileUtil.fileExist(path)) {
            Bitmap bitmap = ImageUtil.getBitmapFromLargeWidth(path, DefinitionAdv.getScreenWidth());
            if (bitmap != null) {
                page.getImageView().setImageBitmap(bitmap);
            }
        }
        container.addView(page, 0);
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        boolean changed = position != mCurrentPosition;
        super.setPrimaryItem(container, position, object);
        if (changed) {
            PageView page = (PageView) object;
            String url = mResources.get(position).downUrl;
            if (page.getImageView().getDrawable() == null && url != null && url.contains("://")) {
                page.setUrl(url);
            }
        }
    }

    /** A page; its progress bar shows only while a picture is downloading. */
    private static class PageView extends UrlTouchImageView {
        PageView(Context context) {
            super(context);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
