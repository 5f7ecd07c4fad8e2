// Stand-in for ShareSDK's OnekeyShare, written for this project from its callers
// (trace/TraceLineActivity, ShowFootPrint_SdkMap, ShowFootListV2, total/common/SystemShareUtil):
// it keeps what is set on it. No share platform is installed here, so show(context) shares
// nothing: it reports onCancel(null, 0) to the listener set with setCallback, if any, on the main
// looper. The last one shown is kept for tests (lastShown()).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static OnekeyShare sLastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    private boolean ssoDisabled;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            sLastShown = this;
        }
        final PlatformActionListener listener = callback;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(null, 0);
                }
            });
        }
    }

    /** For tests: the last OnekeyShare shown, or null. */
    public static synchronized OnekeyShare lastShown() {
        return sLastShown;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }
}
