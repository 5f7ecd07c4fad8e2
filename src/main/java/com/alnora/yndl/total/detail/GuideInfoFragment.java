/*
 * Fragment that builds its whole layout in code and shows one local HTML page in a WebView. The
 * page is either a guide for an id and type, or a trace line, chosen by dataType. Above the
 * content sits a toolbar; when a trace line is set, a footer toolbar with share and edit rows is
 * used instead. A centered spinner shows while the page loads, and a "no guide info" text shows
 * when no HTML file exists. Callers must call init and then setIdAndType or initTraceLine before
 * the view is created, because onCreateView reads those values and ends by calling initWebView.
 */
package com.alnora.yndl.total.detail;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.total.fragment.MyFragment;
import com.alnora.yndl.total.model.GuideInfoObject;
import com.alnora.yndl.trace.TraceLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ValidFragment", "SetJavaScriptEnabled"})
public class GuideInfoFragment extends MyFragment {
    // Created in onCreateView and null until then; initTraceData and resetTraceLine check for null
    // before using it.
    private WebView webView;

    private LinearLayout contentView;
    private TextView noGuideInfoTextView;
    private ProgressBar progressBar;
    // Passed together with type to DefinitionAdv and DataLoad to locate or build the guide page.
    private int id;
    // Also picks the toolbar title prefix: 0 city, 1 country, 2 scene, 3 spot.
    private int type;

    // Filled by initGuideData only when guide.html is missing from the guide folder; otherwise it
    // keeps its earlier contents, which is empty after onCreate.
    private List<GuideInfoObject> dataSource;
    private OnGuideInfoClickListener listener = null;

    // When not empty, this replaces the computed toolbar title entirely.
    private String strToolbarName = "";
    private Toolbar toolbar;
    private LinearLayout ll_share;
    private LinearLayout ll_edit;


    private TraceLine mTraceLine = null;
    // The setIdAndType overloads set this to 1 and initTraceLine sets it to 2, so whichever was
    // called last decides what initWebView loads.
    private int dataType = 1;//1-guide   2-mTraceLine

    // When false, the toolbar is hidden, the root view wraps its content, and the WebView gets a
    // 200dp minimum height instead of a layout weight.
    private boolean isShowToolBar = true;


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new ArrayList<>();
    }


    // Must run before onCreateView, which reads isShowToolBar and listener while building the
    // views.
    public void init(boolean isShowToolBar, OnGuideInfoClickListener listener) {
        this.listener = listener;
        this.isShowToolBar = isShowToolBar;
    }

    // Leaves strToolbarName as it was, so a title set by an earlier call to the three-argument
    // overload still applies.
    public void setIdAndType(int id, int type) {
        Log.e("getGuideHtmlMode", "setIdAndType..  id" + id + "  type " + type);
        this.id = id;
        this.type = type;
        setDataType(1);
    }
    public void setIdAndType(int id, int type,String strToolbarName) {
        Log.e("getGuideHtmlMode", "setIdAndType..  id" + id + "  type " + type);
        this.id = id;
        this.type = type;
        this.strToolbarName = strToolbarName;
        setDataType(1);
    }

    // A non-null trace line also makes onCreateView inflate the footer toolbar and leaves the
    // title prefix empty.
    public void initTraceLine(TraceLine mTraceLine) {
        this.mTraceLine = mTraceLine;
        setDataType(2);
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    // Any dataType other than 1 or 2 loads nothing.
    public void initWebView() {
        if (dataType == 1) {
            initGuideData();
        } else if (dataType == 2) {
            initTraceData();
        }
    }


    // Rebuilds the trace page through initTraceData, then clears the WebView cache and history and
    // reloads, so the new file is shown instead of the earlier one.
    public void resetTraceLine() {
        MyApp.saveLog("resetTraceLine called ", "resetTraceLine.log");

        initTraceData();
        if (webView != null) {
            MyApp.saveLog("resetTraceLine webView.reload() ", "resetTraceLine.log");

            webView.clearCache(true);
            webView.clearHistory();
            webView.reload();
        }
    }

    // Returns at once without a trace line. All view calls are null-checked, so this can run
    // before the view exists and then only prepares the file.
    public void initTraceData() {
        if (mTraceLine == null)
            return;

        String traceLineHtmlPath = mTraceLine.getTraceLineHtmlPath();
        File htmlFile = new File(traceLineHtmlPath);
        // The previous HTML file is deleted before DataLoad is asked for the path. The boolean
        // result is ignored, so a file that does not exist causes no error.
        htmlFile.delete();

        // The spinner is hidden and the content shown first; the spinner is shown again below only
        // if there is a page to load.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (null != contentView) {
            contentView.setVisibility(View.VISIBLE);
        }

        String filePath = DataLoad.getFullTraceHtmlMode(mTraceLine);

        MyApp.saveLog("initTraceData called filePath=" + filePath, "resetTraceLine.log");

        if (filePath != null && new File(filePath).exists()) {
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (null != webView) {
                webView.loadUrl("file://" + filePath);
            }
        } else {
            if (null != noGuideInfoTextView) {
                noGuideInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initGuideData() {
        // If guide.html exists in the guide folder, the existing dataSource is passed on
        // unchanged; if it is missing, the guide objects for this type and id are loaded first.
        String localhtml = DefinitionAdv.getFullGuideModeHomeFolder(id, type)+"guide.html";
        File file = new File(localhtml);
        if(localhtml == null || !file.exists()) {
            dataSource.clear();
            dataSource.addAll(DataLoad.getGuideInfoObject(type, id));
            // Only a non-empty list hides the spinner and reveals the content area.
            if(dataSource.size() > 0) {
                if(null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
                if(null != contentView) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The path is requested with dataSource in both cases, so it may be an empty list when a
        // local guide.html was found.
        String filePath = DataLoad.getFullGuideHtmlMode(dataSource, id, type);
        if(filePath != null && new File(filePath).exists()) {
            if(null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
            webView.loadUrl("file://" + filePath);
        } else {
            if(null != noGuideInfoTextView) {
                noGuideInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    private WebChromeClient webChromeClient = new WebChromeClient(){
    };

    // Each link opens inside this WebView; returning true stops the system from handing the URL to
    // another app.
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished (WebView view, String url) {
            super.onPageFinished(view, url);
            // Every load path makes the spinner visible first, so it is hidden here once the page
            // has finished.
            if(progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint({ "InflateParams", "NewApi", "ResourceAsColor" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("getGuideHtmlMode", "onCreateView..");

        // Layout tree: a vertical baseView holds the toolbar and then a RelativeLayout; that
        // RelativeLayout holds contentView, the spinner and the empty-state text in this order, so
        // the later two are drawn centered on top of the content.
        LinearLayout baseView = new LinearLayout(getContext());
        baseView.setOrientation(LinearLayout.VERTICAL);

        int inViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        if (!isShowToolBar) {
            inViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        baseView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inViewHeight));

        // The footer toolbar's share and edit rows forward SHARE_CLICK or EDIT_CLICK to the
        // listener, if one is set.
        if (mTraceLine != null) {
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar_foot, null);
            ll_share = (LinearLayout) toolbar.findViewById(R.id.ll_share);
            ll_edit = (LinearLayout) toolbar.findViewById(R.id.ll_edit);
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE","btn_share click;");
                    if (listener != null) {
                        listener.onClick(OnGuideInfoClickListener.SHARE_CLICK);
                    }
                }
            });
            ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE","btn_edit click;");
                    if (listener != null) {
                        listener.onClick(OnGuideInfoClickListener.EDIT_CLICK);
                    }
                }
            });
        } else {
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar, null);
        }


        // The toolbar is always added but set to GONE when hidden, so it takes up no space.
        baseView.addView(toolbar);
        if (!isShowToolBar) {//隐藏toolbar
            toolbar.setVisibility(View.GONE);
        }

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        // A value of -1 equals MATCH_PARENT for both width and height.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        baseView.addView(contentLayout);

        contentView = new LinearLayout(getContext());
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(contentView);

        webView = new WebView(getContext());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings=webView.getSettings();
        // JavaScript, DOM storage and database support let HTML5 pages run. LOAD_NO_CACHE makes
        // each load read the file again rather than a cached copy.
        webSettings.setJavaScriptEnabled(true);
        //设置适应Html5
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        LinearLayout.LayoutParams webv_vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With the toolbar shown, weight 1 makes the WebView fill the remaining height of
        // contentView.
        if (isShowToolBar) {
            webv_vp.weight = 1;
        }
        webView.setLayoutParams(webv_vp);
        if (!isShowToolBar) {
            webView.setMinimumHeight(DensityUtil.dip2px(200f));
        }


        LinearLayout emview = new LinearLayout(getContext());
        emview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emview.setOrientation(LinearLayout.VERTICAL);


        // The empty emview sits below the WebView when the toolbar is shown and above it when the
        // toolbar is hidden.
        if (isShowToolBar) {
            contentView.addView(webView);
            contentView.addView(emview);
        } else {
            contentView.addView(emview);
            contentView.addView(webView);
        }

        // Called with a null name, so the title is typeName plus guide, or strToolbarName when
        // that is set.
        setToolbarTextString(null);

        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(56f), DensityUtil.dip2px(56f));
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(pbParams);
        contentLayout.addView(progressBar);

        noGuideInfoTextView = new TextView(getContext());
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noGuideInfoTextView.setLayoutParams(tvParams);
        noGuideInfoTextView.setSingleLine();
        noGuideInfoTextView.setText(getContext().getResources().getString(R.string.spot_no_guide_info));
        noGuideInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_mid));
        noGuideInfoTextView.setTextColor(getContext().getResources().getColor(R.color.total_color_primary));
        noGuideInfoTextView.setVisibility(View.GONE);
        contentLayout.addView(noGuideInfoTextView);

        // Called last so that webView, progressBar and the empty-state text already exist when the
        // page starts loading.
        initWebView();
        return baseView;

    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Does nothing when the toolbar is hidden. Example: type 2, empty strToolbarName and null name
    // give the scene string followed by the guide string. A non-null name appends "——" and the
    // name. With a trace line the prefix is empty, so the title is only the guide string.
    private void setToolbarTextString(String name) {
        if (isShowToolBar) {
            toolbar.setTitle("");
            String typeName = null;
            if(this.mTraceLine != null) {
                typeName = "";
            } else {
                if (type == 0) {
                    typeName = getString(R.string.city);
                } else if (type == 2) {
                    typeName = getString(R.string.scene);
                } else if (type == 3) {
                    typeName = getString(R.string.spot);
                } else if (type == 1) {
                    typeName = getString(R.string.country);
                }
            }

            String guide = getString(R.string.guide);

            if (strToolbarName.equals("")) {
                if (name != null) {
                    toolbar.setTitle(typeName + guide + "——" + name);
                } else {
                    toolbar.setTitle(typeName + guide);
                }
            } else {
                toolbar.setTitle(strToolbarName);
            }
            toolbar.setTitleTextColor(getResources().getColor(R.color.color_orange));

            // The back arrow is tinted with the same orange as the title text.
            Drawable backIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            backIcon.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(backIcon);

            // Only an AppCompatActivity host gets the toolbar as its action bar and has back
            // navigation call onBackPressed; other hosts get no navigation click handler.
            if (getActivity() instanceof AppCompatActivity) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }

        }
    }


    // Event ids passed to onClick: SHARE_CLICK for the share row and EDIT_CLICK for the edit row
    // of the footer toolbar.
    public interface OnGuideInfoClickListener {
        int SHARE_CLICK = 1;
        int EDIT_CLICK = 2;

        void onClick(int eventId);
    }
}
