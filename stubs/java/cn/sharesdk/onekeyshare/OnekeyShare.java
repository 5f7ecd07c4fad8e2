// Stand-in for ShareSDK's OnekeyShare, written for this project from its callers
// (trace/TraceLineActivity, ShowFootPrint_SdkMap, ShowFootListV2, total/common/SystemShareUtil):
// it keeps the title, text and url set on it. No share platform is installed here, so show(context) shares
// nothing and calls no listener (the app sets none). The last one shown is kept for tests (lastShown()).
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    private static OnekeyShare sLastShown;

    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            sLastShown = this;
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
}
