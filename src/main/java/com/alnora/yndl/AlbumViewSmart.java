/*
 * Shows a full-screen, swipeable gallery of image paths passed in the launching intent. onCreate
 * reads the extras (list, start index, title, details file name), builds one ResourcesObject per
 * path for UrlPagerAdapter, and keeps a "current/total" counter in step through the adapter's
 * item-change callback. The details text is read from a file through a message posted to handler,
 * so the read and the TextView update run on the main thread. The top bar and bottom text panel
 * sit in static fields so the static setappear can slide both in or out together. Fling gestures
 * and MyHandler messages drive onPrevImage and onNextImage, which clamp the index and call
 * setImage.
 */
package com.alnora.yndl;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.happytour.GalleryWidget.BaseImgActivity;
import com.alnora.yndl.happytour.GalleryWidget.BasePagerAdapter;
import com.alnora.yndl.happytour.GalleryWidget.GalleryViewPager;
import com.alnora.yndl.happytour.GalleryWidget.ResourcesObject;
import com.alnora.yndl.happytour.GalleryWidget.UrlPagerAdapter;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.touch.PhotoViewAttacher;
import com.alnora.yndl.happytour.touch.UrlTouchImageView;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.FileHandler;
import com.alnora.yndl.happytour.utils.ImageUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AlbumViewSmart extends BaseImgActivity {
    /**
     * Static so the static setappear and toptwoanimation can reach the panels without an instance;
     * each onCreate overwrites them with the views of the newest instance.
     */
    static RelativeLayout btn_layout_top;
    static LinearLayout txt_information;
    ImageButton menu_back;
    private static final String TAG = "AlbumViewSmart";
    private String imgRoot;

    private TextView tvIndiceInfo;
    private ArrayList<String> list;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ProgressDialog progressDialog;

    private boolean deletable = false;
    /**
     * Zero-based index of the shown image; the counter shows it plus one, so index 0 of 5 images
     * reads "1/5".
     */
    private int miCurIndex = 0;
    /**
     * Size of the path list, or 0 when the list extra is missing; the bounds checks in setImage
     * and the navigation methods compare against it.
     */
    private int miTotalNum = 0;

    private GestureDetector mGestureDetector;

    private PhotoViewAttacher mAttacher;
    private MyHandler myHandler;
    private Button btn_delete;
    private TextView tvTitle;


    TextView tv_spot_name, tv_details;
    int textheight;
    GalleryViewPager viewPager;


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Back key; the pending image task in UrlTouchImageView is cancelled
        // before the default handling closes the activity.
        if (keyCode == 4) {
            UrlTouchImageView.cancelTask();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "AlbumViewSmart onCreate");

        DefinitionAdv.intentjudge = false;
        setContentView(R.layout.image_brief);
        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumViewSmart.this.finish();
                exitActivityAnimation();
            }
        });
        btn_layout_top = (RelativeLayout) findViewById(R.id.btn_layout_top);
        txt_information = (LinearLayout) findViewById(R.id.txt_information);

        tv_spot_name = (TextView) findViewById(R.id.tv_spot_name);
        tv_details = (TextView) findViewById(R.id.tv_details);

        progressDialog = new ProgressDialog(AlbumViewSmart.this);//载入图片ProgressDialog
        progressDialog.setMessage(getString(R.string.title_loading));


        viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);


        // Panel height is the sum of two font heights from AlbumView.getFontHeight: one line at
        // the title font size, plus one call with five times the detail font size.
        textheight = AlbumView.getFontHeight(getResources()
                .getDimension(R.dimen.main_info_2_fontsize));

        textheight += AlbumView.getFontHeight(getResources()
                .getDimension(R.dimen.main_info_3_fontsize) * 5);
        // Set on the existing layout params during onCreate, before the first layout pass, so the
        // new height is used when the panel is first measured.
        txt_information.getLayoutParams().height = textheight;


        tvTitle = (TextView) findViewById(R.id.brief_title);

        new SlideGesture();
        myHandler = new MyHandler();

        // finish() only schedules the activity's end and does not return from onCreate, so with no
        // extras or an empty list the rest still runs with miTotalNum 0 and the loop below adds
        // nothing.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            miCurIndex = bundle.getInt("cur_index", 0);
            // With an empty root, each download URL built below equals its list entry unchanged.
            imgRoot = "";
            list = bundle.getStringArrayList("cur_list");
            miTotalNum = list == null ? 0 : list.size();
            Log.v(TAG, "miTotalNum = " + miTotalNum + " miCurIndex = " + miCurIndex);
            if (null == list || list.size() == 0)
                finish();
            deletable = bundle.getBoolean("deletable", false);
            // Bundle.getString gives null for a missing key, which is why both fields are
            // null-checked before use.
            titlename = bundle.getString("titlename");
            filename = bundle.getString("spot_brif_file");
        } else
            finish();
        if (titlename != null)
            tv_spot_name.setText(titlename);
        if (filename != null) {
            // The worker thread only posts code 1001; reading the file and setting tv_details
            // happen later in handler on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(1001);
                }
            }).start();
        }

        tvIndiceInfo = (TextView) findViewById(R.id.tv_countinfo);
        tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
        // The same path fills the small, large and download fields of each item, so the adapter
        // sees one source per page.
        for (int i = 0; i < miTotalNum; i++) {
            ResourcesObject item = new ResourcesObject();
            item.smallLocalPath = list.get(i);
            item.largeLocalPath = list.get(i);
            Log.v("test", "bigurl.get(i):" + imgRoot + list.get(i));
            item.downUrl = imgRoot + list.get(i);
            resourceItems.add(item);
        }
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, resourceItems);
        // Each pager swipe reports its new position here, keeping miCurIndex and the counter
        // matched to the visible page.
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                miCurIndex = currentPosition;
                onUpdateView();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter to take effect; for example cur_index 2 in a list of 5 opens on
        // the third image and the counter reads "3/5".
        viewPager.setCurrentItem(miCurIndex);

        onUpdateView();
    }


    /**
     * Field initializers run before onCreate, so this list is empty when the loop in onCreate
     * fills it.
     */
    List<ResourcesObject> resourceItems = new ArrayList();
    String filename = "";
    String titlename = "";

    /**
     * Which branch runs depends only on txt_information; when it is visible both panels slide out,
     * otherwise both are made visible first so the slide-in is seen.
     */
    public static void setappear() {
        if (txt_information.getVisibility() == View.VISIBLE) {
            toptwoanimation(false);
        } else {
            txt_information.setVisibility(View.VISIBLE);
            btn_layout_top.setVisibility(View.VISIBLE);
            toptwoanimation(true);
        }
    }

    /**
     * Uses the application context from MyApp because this static method has no activity instance.
     * Example: with txt_information 200 px tall, appearing slides it from 200 px below its place
     * up to 0, hiding slides it from 0 down to 200; the top bar moves the same way using its
     * negative height, so it enters and leaves upward.
     */
    private static void toptwoanimation(final boolean isappear) {
        Context context = MyApp.getInstance();
        Interpolator interpolator = AnimationUtils.loadInterpolator(context,
                android.R.anim.accelerate_decelerate_interpolator);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(interpolator);
        AnimationSet setanimation = new AnimationSet(true);
        setanimation.setInterpolator(interpolator);
        TranslateAnimation tempAnimation1;
        TranslateAnimation tempAnimation2;
        if (isappear) {
            tempAnimation1 = new TranslateAnimation(0f, 0f,
                    txt_information.getHeight(), 0f);
            tempAnimation2 = new TranslateAnimation(0f, 0f, -btn_layout_top
                    .getHeight(), 0f);

        } else {

            tempAnimation1 = new TranslateAnimation(0f, 0f, 0f,
                    txt_information.getHeight());

            tempAnimation2 = new TranslateAnimation(0f, 0f, 0f, -btn_layout_top
                    .getHeight());
        }
        // Both sets last 800 ms so the two panels move in step.
        set.setDuration(800);
        setanimation.setDuration(800);
        set.addAnimation(tempAnimation1);
        setanimation.addAnimation(tempAnimation2);
        // Without fillAfter a view snaps back to its place when the animation ends, so on hiding
        // each panel is set INVISIBLE in onAnimationEnd and its animation cleared; on appearing no
        // listener is needed since the panels were already made visible.
        if (!isappear)
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_information.setVisibility(View.INVISIBLE);
                    txt_information.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        if (!isappear)
            setanimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btn_layout_top.setVisibility(View.INVISIBLE);
                    btn_layout_top.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        txt_information.startAnimation(set);
        btn_layout_top.startAnimation(setanimation);
    }


    /**
     * obtainMessage takes a pooled Message bound to handler; because handler was created on the
     * main thread, the message is processed there even when sent from the worker thread in
     * onCreate.
     */
    private void sendMessage(int what) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Created during construction on the main thread, so it is bound to that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                String content = FileHandler.getFileContent(filename);
                tv_details.setText(content);
            }
        }
    };


    /**
     * 图片前一个按钮
     */
    protected void onPrevImage() {
        // Clamps at the first image: from index 0 it goes to -1 and back to 0, then setImage runs
        // again for index 0.
        miCurIndex--;
        if (miCurIndex < 0) {
            miCurIndex = 0;
        }
        if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
            setImage();
            tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
        }
        onUpdateView();
    }

    protected void onNextImage() {
        miCurIndex++;

        // Clamps at the last image: with 5 entries, index 4 becomes 5 and is set back to 4.
        if (miCurIndex >= list.size()) {
            miCurIndex = list.size() - 1;
        }
        if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
            setImage();
            tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
        }
        onUpdateView();
    }

    /**
     * 显示图片
     */
    protected void setImage() {
        // A path that exists as a local file goes to ImageUtil.getBitmapFromLargeWidth with the
        // screen width and mAttacher is configured at once; any other path is prefixed with
        // imgRoot and fetched by ImageAsynTask.
        if (miCurIndex >= 0 && miCurIndex < miTotalNum) {
            String strTmp = list.get(miCurIndex);
            boolean bExit = FileUtil.fileExist(strTmp);
            if (bExit) {
                System.out.println("385AlbumView_strTmp:" + strTmp);
                ImageUtil.getBitmapFromLargeWidth(strTmp, DefinitionAdv.getScreenWidth());

                mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
                mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                // 设置缩放方式
                mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {

                String strURl = imgRoot + list.get(miCurIndex);
                System.out.println("strURl:" + strURl);


                new ImageAsynTask(strURl).execute();
            }
        }
    }

    protected void onUpdateView() {
        tvIndiceInfo.setText((miCurIndex + 1) + "/" + miTotalNum);
    }


    /**
     * Blocks on network I/O, so it is called from doInBackground. Any IOException, including a
     * MalformedURLException for a bad address, is printed and null is returned.
     */
    public static Drawable loadImage(String url) {
        // 通过一个网址创建一个drawable对象
        // 第一个参数是网址，第二个参数是这张图片的名称，可随意定义
        Log.e("test", "loadImage:" + url);
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(
                    new URL(url).openStream(), "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }


    /**
     * PREV_IMG calls onPrevImage and NEXT_IMG calls onNextImage; other codes are ignored. Messages
     * that arrive once the activity is finishing are dropped so its views are not touched.
     */
    public class MyHandler extends Handler {
        public static final int PREV_IMG = 1;
        public static final int NEXT_IMG = 2;

        public void handleMessage(Message message) {
            if (AlbumViewSmart.this.isFinishing()) {
                return;
            }
            switch (message.what) {
                case PREV_IMG: {
                    onPrevImage();
                    break;
                }
                case NEXT_IMG: {
                    onNextImage();
                    break;
                }

                default:
                    break;
            }
        }
    }


    /**
     * 滑动手势类
     */
    public class SlideGesture implements GestureDetector.OnGestureListener {
        /**
         * Minimum horizontal travel in pixels and minimum horizontal speed in pixels per second
         * for a fling to count as a page turn.
         */
        private static final int SLIDE_MIN_DISTANCE = 30;
        private static final int SLIDE_THRESHOLD_VELOCITY = 50;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the touch, so the detector goes on to deliver later callbacks
            // such as onFling.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A move to the left of over 30 px faster than 50 px/s asks for the next image, a move
            // to the right for the previous one; for example x from 300 to 200 at velocityX -800
            // sends NEXT_IMG. Vertical flings send nothing.
            if (e1.getX() - e2.getX() > SLIDE_MIN_DISTANCE
                    && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
                // Fling left
                myHandler.sendEmptyMessage(MyHandler.NEXT_IMG);
            } else if (e2.getX() - e1.getX() > SLIDE_MIN_DISTANCE
                    && Math.abs(velocityX) > SLIDE_THRESHOLD_VELOCITY) {
                // Fling right
                myHandler.sendEmptyMessage(MyHandler.PREV_IMG);
            }
            return true;
        }
    }


    /**
     * Registered on mAttacher in both loading paths; it takes no action on matrix changes.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

    /**
     * Registered alongside the matrix listener; taps on the photo do nothing.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
        }
    }

    /**
     * Downloads in doInBackground through loadImage; onPreExecute and onPostExecute run on the
     * main thread, which lets them show and dismiss progressDialog.
     */
    private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {

        private String url;

        public ImageAsynTask(String url) {
            this.url = url;
        }

        @Override
        protected Drawable doInBackground(Void... arg0) {
            return loadImage(url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // The dialog is dismissed whether or not the download returned a drawable.
            progressDialog.dismiss();

            mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
            mAttacher.setOnPhotoTapListener(new PhotoTapListener());
            // 设置缩放方式
            mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }
}
