/*
 * Runs a collapsible mini audio player for a tour spot: a panel with name, thumbnail, elapsed
 * time, progress bar and play/pause button, a second panel with a horizontal list of the spot's
 * complex entries, and a 45dp animated floating button the player can collapse into. The view
 * registers itself with both RingPlayer and TtsService, so playback callbacks drive the icons and
 * progress, open the panel while the bound object plays, and schedule an auto-hide eight seconds
 * after a pause or stop. setSelectTag chooses the object to show, setMiniGuide binds it, and
 * onPlayClick starts, resumes or pauses it, downloading audio first when the file is missing.
 * Panel state is kept in view tags plus isWindowStatus, and clear() undoes the listener
 * registration made at construction.
 */
package com.alnora.yndl.bcui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.TourDataBase;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.AudioUtil;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.runnable.ImageDownloadRunnable;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.network.IOStatusObject;
import com.alnora.yndl.total.network.ServerConnectionReturn;
import com.alnora.yndl.tts.AudioPlayBase;
import com.alnora.yndl.tts.AudioPlayUtil;
import com.alnora.yndl.tts.AudioProcessInfo;
import com.alnora.yndl.tts.DownloadAsyncTask;
import com.alnora.yndl.tts.TtsService;
import com.alnora.yndl.ui.MarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomAudioPlayView extends RelativeLayout implements AudioPlayBase.NewTtsStateChangedListener {

    /**
     * Log tag for this class's own log lines.
     */
    private static final String Tag = "CustomAudioPlayView";
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * view; delayedClosePlay schedules its auto-hide check here.
     */
    final Handler handler = new Handler();
    /**
     * Id given to the float image built in code, so the shared click listener can match it in its
     * switch; it has to be a compile-time constant to serve as a case label.
     */
    private final int float_image_id = 65673;
    /**
     * Set when the selected spot has complex entries; showMenu and the float-button click show the
     * list panel only when it is true.
     */
    public boolean isComplex = false;
    ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
    /**
     * Time in milliseconds of the last playback activity; a pending auto-hide fires only if this
     * still equals the value it captured.
     */
    protected long lastDelayedTimer = 0;

    private Context parentContext;
    /**
     * Spot currently selected; setSelectTag returns early when given a spot with the same tour id,
     * and loadExtendDataToList reads its id.
     */
    private TourDataBase iTourData = null;
    /**
     * Object shown in the mini player, either a TourDataBase or a ComplexObject; every callback
     * compares it with the player's state before touching the UI.
     */
    private Object bind = null;

    private ImageView iv_play_audio_float;
    private ImageView float_image;
    private ImageView iv_close;
    private RelativeLayout rl_showtop_spotdisplay, rl_show_audiotrue_layout;
    private RecyclerView recyclerView_spot_ext;
    private MarqueeTextView play_spotname;
    private TextView play_audiotime_new;
    private ProgressBar audio_progressBar;
    private ImageView imgTitle;
    /**
     * Whether the panel counts as open; showMenu sets it and hideMenu clears it, and
     * onSpeakProgress checks it so it does not reopen an open panel.
     */
    private boolean isWindowStatus = false;
    private MyApp.OnTabClickListener onTabClickListener = null;

    private CustomAudioPlayViewListener mCustomAudioPlayViewListener = null;
    /**
     * Tag values stored on the animated views; checkViewTag compares against them to tell shown
     * from hidden.
     */
    public static final int HidePopStatus = 0x102;
    public static final int ShowPopStatus = 0x100;
    /**
     * Value passed to onTabClickListener when the close button is tapped.
     */
    public static final int CustomAudioPlayViewTag_Close = 0x1000;
    public static final int CustomAudioPlayViewTag_Play = 0x1001;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapterExt;
    /**
     * Backing list handed to the adapter once; loadExtendDataToList clears and refills this same
     * list, so the adapter picks up new rows without being recreated.
     */
    private List<ComplexObject> listDataSource = new ArrayList<>();
    private GridLayoutManager gridLayoutManager = null;
    private boolean isShowFloatPlayButton = true;

    /**
     * Static, so all instances share it; setSelectTag sets it to 1 for spots with complex entries
     * and 0 otherwise, and the grid is only built on the complex path, where it is 1.
     */
    private static int spanCount;

    /**
     * True while the player is collapsed to the float image; showMenu and hideMenu then animate
     * that image instead of the panels.
     */
    private boolean showAudioFloat = false;

    /**
     * Typed copies of bind; setMiniGuide clears both and fills at most one, and onPlayClick
     * branches on whichever is non-null.
     */
    private TourDataBase clickObject = null;
    private ComplexObject clickComplexObject = null;

    public CustomAudioPlayView(Context context) {
        super(context);
        initView(context);
    }

    public CustomAudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomAudioPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Runs eight seconds after delayedClosePlay and hides the panel only if no activity refreshed
     * lastDelayedTimer meanwhile. Example: a pause at t=1000 schedules a check with 1000; a resume
     * at t=5000 sets the field to 5000, so the check at t=9000 fails and the panel stays. On a
     * match, updateTimer moves the field so a second check with the same value cannot hide again.
     */
    public void delayedRef(long timer) {
        Log.e("updateTimer", "delayedRef timer=" + timer + "   lasttime=" + lastDelayedTimer);
        if (lastDelayedTimer == timer) {
            updateTimer("delayedRef");
            // hideMenu starts view animations, so it is posted to this view's UI queue.
            post(new Runnable() {
                @Override
                public void run() {
                    hideMenu();
                }
            });
        }
    }

    /**
     * Captures the current time both in the field and in the runnable; a later call overwrites the
     * field, so only the most recently scheduled check can still match.
     */
    public void delayedClosePlay() {
        lastDelayedTimer = System.currentTimeMillis();
        final long timer = lastDelayedTimer;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayedRef(timer);
            }
        }, 8 * 1000);
    }

    /**
     * Refreshing the timestamp voids every auto-hide check already scheduled. Synchronized on this
     * view, the same lock setWindowStatus uses.
     */
    public synchronized void updateTimer(String caller) {
        lastDelayedTimer = System.currentTimeMillis();
        Log.e("updateTimer", caller + " timer=" + lastDelayedTimer);
    }

    public void setCustomAudioPlayViewListener(CustomAudioPlayViewListener mCustomAudioPlayViewListener) {
        this.mCustomAudioPlayViewListener = mCustomAudioPlayViewListener;
    }

    public void setShowFloatPlayStatus(boolean isShowFloatPlayButton) {
        this.isShowFloatPlayButton = isShowFloatPlayButton;
    }

    /**
     * Removes the registrations made at the end of initView; the host calls it when the view is no
     * longer used, otherwise both players keep calling into it.
     */
    public void clear() {
        RingPlayer.getShareRingPlayer().removeListener(this);
        MyApp.getInstance().getTtsService().removeListener(this);
    }

    public void setOnTabClickListener(MyApp.OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * The cast relies on the background set in initView from anim_guide_audioplay being an
     * AnimationDrawable.
     */
    public void startFloatImageAnmi() {
        AnimationDrawable drawable = (AnimationDrawable) float_image.getBackground();
        drawable.start();
    }

    public void stopFloatImageAnmi() {
        AnimationDrawable drawable = (AnimationDrawable) float_image.getBackground();
        drawable.stop();
    }

    /**
     * In float mode this animates and slides in the float image; otherwise it slides in the spot
     * panel if its tag is not ShowPopStatus, and the list panel only when isComplex holds and the
     * listener's canShowComplex agrees. The listener is needed on that path.
     */
    public void showMenu() {
        Log.e("newCheck", "showMenu");
        setWindowStatus(true);
        if (showAudioFloat) {
            startFloatImageAnmi();
            showMenu(float_image);
        } else {
            if (!checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                showMenu(rl_showtop_spotdisplay);
            }
            if (!checkViewTag(rl_show_audiotrue_layout, ShowPopStatus) && isComplex) {
                if (mCustomAudioPlayViewListener.canShowComplex()) {
                    showMenu(rl_show_audiotrue_layout);
                }
            }
        }


    }

    /**
     * Slides the view up into place over 300 ms from an offset of the parent's height minus the
     * view's top. Example: parent 1000 px tall, view top at 800 px, so the view starts 200 px
     * lower and moves to 0. The tag is set before the animation, so a second call during the slide
     * already sees the view as shown.
     */
    protected void showMenu(final View view) {
        if (view == null) return;
        // Height comes from the parent's top and bottom, so the view must already be attached to a
        // parent View.
        int menuHeight = Math.abs(((View) view.getParent()).getTop() - ((View) view.getParent()).getBottom());
        //Translate动画
        TranslateAnimation ta = new TranslateAnimation(
                0,
                0,
                Math.abs(menuHeight - view.getTop()),
                0);
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setTag(ShowPopStatus);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible before the animation starts so the slide is drawn.
        view.setVisibility(View.VISIBLE);
        view.setTag(ShowPopStatus);
        view.startAnimation(ta);
    }

    /**
     * Tags hold boxed Integers, so equals compares values. A null tag, as set in initView, returns
     * false, so a view never animated counts as not shown and not hidden.
     */
    private boolean checkViewTag(View view, int Status) {
        if (view.getTag() == null) {
            return false;
        }
        if (view.getTag().equals(Status)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the window flag first; the list panel is judged open from its layout margin, the spot
     * panel from its tag.
     */
    public void hideMenu() {
        Log.e("newCheck", "hideMenu");
        setWindowStatus(false);
        if (showAudioFloat) {
            stopFloatImageAnmi();
            hideMenu(float_image);
        } else {
            if (audioTrueLayoutIsShow()) {
                hideMenu(rl_show_audiotrue_layout);
            }
            if (checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                hideMenu(rl_showtop_spotdisplay);
            }
        }
    }

    /**
     * Mirror of showMenu(View): slides the view down by the same offset, and sets GONE only in
     * onAnimationEnd so the slide stays visible. The tag changes right away, so state checks
     * during the 300 ms slide already read hidden.
     */
    protected void hideMenu(final View view) {
        if (view == null) return;
        int menuHeight = Math.abs(((View) view.getParent()).getTop() - ((View) view.getParent()).getBottom());
        //Translate动画
        TranslateAnimation ta = new TranslateAnimation(
                0,
                0,
                0,
                Math.abs(menuHeight - view.getTop()));
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.setTag(HidePopStatus);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(ta);
        view.setTag(HidePopStatus);
    }

    /**
     * Judges the list panel from its bottom margin, not from visibility or tag: true when the
     * margin equals 5dp in pixels, which initView sets.
     */
    public boolean audioTrueLayoutIsShow() {
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rl_show_audiotrue_layout.getLayoutParams();
        int spacing = DensityUtil.dip2px(parentContext, 5);
        if (spacing == layoutparams.bottomMargin) {
            return true;
        }
        return false;
    }

    /**
     * Switches between one and two stacked panels. With true and canShowComplex, the spot panel is
     * lifted by 5dp+110dp to sit above the list panel; at density 2 that is 10+220=230 px. The
     * list panel is made visible only while the window is open and not in float mode, then the
     * grid is rebuilt and the list reloaded. Otherwise the spot panel sits 5dp from the bottom and
     * the list panel is GONE. The float image's visibility always follows showAudioFloat first.
     */
    public void resetLayoue(boolean independentVariable) {
        if (!showAudioFloat) {
            float_image.setVisibility(View.GONE);
        } else {
            float_image.setVisibility(View.VISIBLE);
        }
        int spacing = DensityUtil.dip2px(parentContext, 5);
        // The listener must be set before this runs with true.
        if (independentVariable && mCustomAudioPlayViewListener.canShowComplex()) {
            int spacingB = DensityUtil.dip2px(parentContext, 110);
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, spacing + spacingB);

            if (getWindowStatus() && showAudioFloat == false) {
                rl_show_audiotrue_layout.setVisibility(View.VISIBLE);
            }
            // Item holders register with both players in their constructors; these calls drop
            // those registrations before the list is rebuilt.
            TtsService.getInstance().clearAllListenerNewModuleSpotViewHolderB();
            RingPlayer.getShareRingPlayer().clearAllListenerNewModuleSpotViewHolderB();
            gridLayoutManager = new GridLayoutManager(recyclerView_spot_ext.getContext(), spanCount, GridLayoutManager.HORIZONTAL, false);
            recyclerView_spot_ext.setLayoutManager(gridLayoutManager);
            loadExtendDataToList();
        } else {
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams();
            layoutparams.setMargins(0, 0, 0, spacing);
            rl_show_audiotrue_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all three constructors: inflates the spot and list layouts into this view, adds
     * the float image, starts both panels GONE with null tags, and registers with the players
     * last, once every view field is assigned.
     */
    private void initView(Context context) {
        parentContext = context;
        int spacing = DensityUtil.dip2px(parentContext, 5);
        int spacingB = DensityUtil.dip2px(parentContext, 110);
        // With this view as root, View.inflate attaches the layout here and returns the root, so
        // findViewById below searches the inflated children.
        View viewA = View.inflate(parentContext,
                R.layout.forguid_audio_play, this);
        if (viewA != null) {
            iv_close = (ImageView) findViewById(R.id.iv_close);
            iv_close.setOnClickListener(onClickListener);

            rl_showtop_spotdisplay = (RelativeLayout) findViewById(R.id.rl_showtop_spotdisplay);
            rl_showtop_spotdisplay.setTag(null);
            // Margins are changed on the existing params object, which takes effect at the first
            // layout pass.
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rl_showtop_spotdisplay.getLayoutParams();
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The initial margin of 5dp+110dp places the spot panel as if the list panel were
            // present; resetLayoue later sets the real margin.
            layoutparams.setMargins(0, 0, 0, spacing + spacingB);
            rl_showtop_spotdisplay.setVisibility(View.GONE);

            iv_play_audio_float = (ImageView) findViewById(R.id.iv_play_audio_float);
            iv_play_audio_float.setOnClickListener(onClickListener);
            audio_progressBar = (ProgressBar) findViewById(R.id.audio_progressBar);

            play_audiotime_new = (TextView) findViewById(R.id.play_audiotime_new);

            play_spotname = (MarqueeTextView) findViewById(R.id.play_spotname);

            imgTitle = (ImageView) findViewById(R.id.imgTitle);
        }

        View viewB = View.inflate(parentContext,
                R.layout.activity_audio_ture_layout, this);
        if (viewB != null) {
            rl_show_audiotrue_layout = (RelativeLayout) findViewById(R.id.rl_show_audiotrue_layout);
            rl_show_audiotrue_layout.setTag(null);
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) rl_show_audiotrue_layout.getLayoutParams();
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.setMargins(0, 0, 0, spacing);
            rl_show_audiotrue_layout.setVisibility(View.GONE);

            recyclerView_spot_ext = (RecyclerView) findViewById(R.id.recyclerView_spot_ext);
            ((SimpleItemAnimator) recyclerView_spot_ext.getItemAnimator()).setSupportsChangeAnimations(false);

            // Built in code at 45dp square, centered at the bottom 5dp up, GONE until the player
            // collapses into it.
            float_image = new ImageView(parentContext);
            float_image.setTag(null);
            float_image.setId(float_image_id);
            float_image.setBackgroundResource(R.drawable.anim_guide_audioplay);
            float_image.setOnClickListener(onClickListener);
            float_image.setVisibility(View.GONE);
            int width = DensityUtil.dip2px(parentContext, 45);
            LayoutParams lp = new LayoutParams(width, width);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, 0, 0, spacing);
            addView(float_image, lp);
        }

        // Audio files report through RingPlayer and speech through TtsService; both use the same
        // listener interface, so this view follows either source.
        RingPlayer.getShareRingPlayer().addListener(CustomAudioPlayView.this);

        MyApp.getInstance().getTtsService().addListener(this);
    }

    public TourDataBase getiTourData() {
        return iTourData;
    }

    public void setiTourData(TourDataBase iTourData) {
        this.iTourData = iTourData;
    }

    /**
     * Ignores null and the spot already selected. The bound object defaults to the spot itself;
     * while media plays it may be a ComplexObject instead. Example: an entry of spot 7 is playing
     * and spot 9, with 3 complex entries, is selected; getComplexObjectIndex returns -1, so spot 9
     * converted to a ComplexObject is bound. If the playing entry belongs to the new spot, that
     * entry stays bound.
     */
    public void setSelectTag(final TourDataBase iTourData) {
        if (iTourData == null) {
            return;
        }
        if (this.iTourData != null) {
            if (this.iTourData.getTourId() == iTourData.getTourId()) {
                return;
            }
        }
        this.iTourData = iTourData;

        Object miniGuideObject = iTourData;
        if (MyApp.isNowMediaPlaying()) {
            Object playTempObject = AudioPlayBase.getLastPlayObject();
            if (playTempObject instanceof TourDataBase) {
                if (!playTempObject.equals(iTourData)) {
                    if (iTourData.getComplexNum() > 0) {
                        miniGuideObject = iTourData.convertToComplexObject();
                    }
                }
            } else if (playTempObject instanceof ComplexObject) {
                ComplexObject complexObjectTemp = (ComplexObject) playTempObject;
                miniGuideObject = complexObjectTemp;
                if (iTourData.getComplexObjectIndex(complexObjectTemp) == -1) {
                    if (iTourData.getComplexNum() > 0) {
                        miniGuideObject = iTourData.convertToComplexObject();
                    } else {
                        miniGuideObject = iTourData;
                    }
                }
            }
        }

        // Posted because the player callbacks that reach here may not be on the UI thread;
        // view.post runs on it.
        play_audiotime_new.post(new Runnable() {
            @Override
            public void run() {
                play_audiotime_new.setText(AudioUtil.getDurationFormat(0));
            }
        });
        audio_progressBar.post(new Runnable() {
            @Override
            public void run() {
                audio_progressBar.setProgress(0);
            }
        });

        // isComplex and spanCount are set before resetLayoue, which reads both.
        isComplex = false;
        spanCount = 0;
        if (iTourData.getComplexNum() > 0) {
            isComplex = true;
            spanCount = 1;
        }
        resetLayoue(isComplex);
        setMiniGuide(miniGuideObject);
    }

    /**
     * Shows the cached bitmap when the file at savepath exists. Otherwise it shows the default
     * picture and, if thumb_md5 has 32 characters, starts a download whose callback applies the
     * image only if the same tour is still selected, so a late download for an earlier spot is
     * dropped. thumb_md5 must be non-null whenever no bitmap is found.
     */
    public void setImage(int tourId, String thumb_md5, String savepath) {
        imgTitle.setImageBitmap(null);
        Bitmap bitmap = null;
        if (savepath != null) {
            File file = new File(savepath);
            if (file.exists()) {
                bitmap = mImageDownLoader.showCacheBitmap(savepath);
            }
        }
        if (bitmap == null) {
            if (thumb_md5.length() == 32) {
                ImageDownloadRunnable.startTask(tourId, thumb_md5, savepath, new ImageDownloadRunnable.OnImageDownloadListener() {
                    @Override
                    public void onDownloadFinish(int tourId, String md5, String savePath) {
                        MyApp.saveLogAbsolute("tourId=" + tourId + " \tmd5=" + md5 + "\tsavePath=" + savePath, "aimage.log");
                        if (iTourData != null) {
                            if (iTourData.getTourId() == tourId) {
                                Bitmap bitmap = null;
                                if (savePath != null) {
                                    File file = new File(savePath);
                                    if (file.exists()) {
                                        bitmap = mImageDownLoader.showCacheBitmap(savePath);
                                    }
                                }
                                if (bitmap != null) {
                                    imgTitle.setVisibility(View.VISIBLE);
                                    final Bitmap useTmp = bitmap;
                                    imgTitle.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("ttdd", "imgTitle set image ");
                                            imgTitle.setImageBitmap(useTmp);
                                        }
                                    });
                                } else {
                                    Log.e("ttdd", "bmp2 is null ");
                                }
                            } else {
                                Log.e("ttdd", "tourId != getTourId");
                            }
                        } else {
                            Log.e("ttdd", "iTourData is null");
                        }
                    }
                });
            }
            // The default picture stays until the download callback posts the real image.
            imgTitle.setImageResource(R.drawable.defaultpicture);
        } else {
            imgTitle.setVisibility(View.VISIBLE);
            imgTitle.setImageBitmap(bitmap);
        }
    }

    /**
     * Acts only for the selected tour, and switches threads through the Activity, so parentContext
     * must be an Activity. It reloads the main thumbnail, then refreshes the list row whose thumb
     * path equals savePath ignoring case; if several match, the last one is refreshed.
     */
    public void imageDownEvent(final int tourId, final String savePath) {
        if (iTourData != null) {
            if (iTourData.getTourId() == tourId) {
                ((Activity) parentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setImage(tourId, iTourData.thumb_md5, iTourData.getThumbPath());
                        if (adapterExt != null && savePath != null) {
                            int position = -1;
                            for (int i = 0; i < listDataSource.size(); i++) {
                                ComplexObject complexObject = listDataSource.get(i);
                                if (complexObject.getComplexThumbPath().equalsIgnoreCase(savePath)) {
                                    position = i;
                                }
                            }
                            if (position != -1) {
                                adapterExt.notifyItemChanged(position);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Null is ignored and the previous binding kept. Otherwise the object is stored, exactly one
     * typed copy is filled, and the name (with formatted distance for a tour) and image are set on
     * the UI thread. The button shows pause when getObjectIsPlayStatus reports the object, play
     * otherwise.
     */
    public void setMiniGuide(Object obj) {
        if (obj == null) {
            return;
        }
        this.bind = obj;
        clickComplexObject = null;
        clickObject = null;
        if (this.bind != null && this.bind instanceof TourDataBase) {
            clickObject = (TourDataBase) this.bind;
            if (clickObject != null) {
                Log.e(Tag, "TrueVoiceClick " + clickObject.getTourName());
                ((Activity) parentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play_spotname.setText(clickObject.getTourName() + "(" + OtherUtil.FormatDistance(clickObject.getToSelfDistance()) + ")");
                        setImage(clickObject.getTourId(), clickObject.thumb_md5, clickObject.getThumbPath());
                    }
                });
            }
        } else if (this.bind instanceof ComplexObject) {
            clickComplexObject = (ComplexObject) this.bind;
            if (clickComplexObject != null) {
                Log.e(Tag, "setMiniGuide " + clickComplexObject.title);
                ((Activity) parentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play_spotname.setText(clickComplexObject.title);
                        setImage(clickComplexObject.getTourId(), clickComplexObject.thumb, clickComplexObject.getComplexThumbPath());
                    }
                });
            }
        }
        if (TtsService.getObjectIsPlayStatus(bind)) {
            miniGuideSetPauseStatus();
        } else {
            miniGuideSetPlayStatus();
        }
    }

    /**
     * Scrolls so the item at positionIndex starts at offset 0; does nothing before resetLayoue has
     * built a grid.
     */
    public void MoveToPosition(int positionIndex) {
        if (gridLayoutManager != null) {
            gridLayoutManager.scrollToPositionWithOffset(positionIndex, 0);
            gridLayoutManager.setStackFromEnd(true);
        }
    }

    /**
     * Undoes the angle that rotateImage accumulates during playback.
     */
    public void stopRotation() {
        imgTitle.post(new Runnable() {
            @Override
            public void run() {
                imgTitle.setRotation(0);
            }
        });
    }

    /**
     * Play icon for the idle state; posted so player callbacks can call it from any thread.
     */
    public void miniGuideSetPlayStatus() {
        if (iv_play_audio_float == null) {
            return;
        }
        iv_play_audio_float.post(new Runnable() {
            @Override
            public void run() {
                iv_play_audio_float.setImageResource(R.drawable.play_over);
            }
        });
    }

    /**
     * Pause icon while the bound object plays, since a tap will then pause it.
     */
    public void miniGuideSetPauseStatus() {
        if (iv_play_audio_float == null) {
            return;
        }
        iv_play_audio_float.post(new Runnable() {
            @Override
            public void run() {
                iv_play_audio_float.setImageResource(R.drawable.pause_over);
            }
        });
    }

    /**
     * One listener shared by the float image, the play button and the close button. A float tap
     * leaves float mode and slides in any panel not shown; the list panel is gated only by
     * isComplex here, without canShowComplex. Close notifies the tab listener, then collapses to
     * the float button while media plays and floating is allowed, and otherwise hides the whole
     * view.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case float_image_id:
                    Log.e(Tag, "float_image click");
                    showAudioFloat = false;
                    if (!checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                        showMenu(rl_showtop_spotdisplay);
                    }
                    if (!checkViewTag(rl_show_audiotrue_layout, ShowPopStatus) && isComplex) {
                        showMenu(rl_show_audiotrue_layout);
                    }
                    stopFloatImageAnmi();
                    hideMenu(float_image);
                    break;
                case R.id.iv_play_audio_float:
                    onPlayClick();
                    break;
                case R.id.iv_close:
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(CustomAudioPlayViewTag_Close);
                    }
                    Log.e(Tag, "iv_close click");
                    // Collapsing only while media plays means the float button always has playback
                    // to return to.
                    if (MyApp.isNowMediaPlaying() && isShowFloatPlayButton) {
                        showAudioFloat = true;

                        if (checkViewTag(rl_show_audiotrue_layout, ShowPopStatus) && isComplex) {
                            hideMenu(rl_show_audiotrue_layout);
                        }
                        if (checkViewTag(rl_showtop_spotdisplay, ShowPopStatus)) {
                            hideMenu(rl_showtop_spotdisplay);
                        }

                        startFloatImageAnmi();
                        showMenu(float_image);
                    } else {
                        // 不显示悬浮按钮时，关闭整个CustomAudioPlayView控件
                        hideMenu();
                    }


                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Acts only when getObjectIsPlay reports the bound object: updates the time label and progress
     * bar, turns the thumbnail 2 degrees per callback, and opens the panel if canShowView allows,
     * media is playing and the window is closed. showMenu sets the window flag, so later progress
     * calls skip the reopen.
     */
    @Override
    public void onSpeakProgress(final AudioProcessInfo changeProgressInfo) {
        Log.e(Tag, "onSpeakProgress   process=" + changeProgressInfo.process + "   currentTime=" + changeProgressInfo.currentTime + "   duration=" + changeProgressInfo.duration);
        if (this.bind != null) {
            if (TtsService.getObjectIsPlay(this.bind)) {
                play_audiotime_new.post(new Runnable() {
                    @Override
                    public void run() {
                        play_audiotime_new.setText(AudioUtil.getDurationFormat(changeProgressInfo.currentTime));
                    }
                });
                audio_progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        audio_progressBar.setProgress(changeProgressInfo.process);
                    }
                });
                rotateImage();
                if (mCustomAudioPlayViewListener != null) {
                    if (mCustomAudioPlayViewListener.canShowView()) {
                        if (MyApp.isNowMediaPlaying()) {
                            if (!getWindowStatus()) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMenu();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSpeakStop() {
        // Scheduled before any check, so a stop starts the eight-second auto-hide whatever object
        // is bound.
        delayedClosePlay();
        Log.e(Tag, "onSpeakStop");

        if (this.bind != null) {
            if (TtsService.getObjectIsPlay(this.bind)) {
                miniGuideSetPlayStatus();
                if (audio_progressBar != null) {
                    audio_progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            audio_progressBar.setProgress(0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Refreshes the timestamp, voiding pending auto-hides, then resolves the spot behind the last
     * played object: an ITourData directly, or a ComplexObject looked up by tour id in the cached
     * spot list. It returns without UI changes when neither resolves, then selects that spot,
     * binds the played object and sets the pause icon.
     */
    @Override
    public void onSpeakStart(int totalTimes) {
        updateTimer("onSpeakStart");
        ITourData tourDataBaseTemp = null;
        Object lastPlayObject = AudioPlayBase.getLastPlayObject();
        if (lastPlayObject == null) {
            return;
        }
        boolean istourDataBaseTemp = false;
        if (lastPlayObject instanceof ITourData) {
            tourDataBaseTemp = (ITourData) lastPlayObject;
            MyApp.saveLogAbsolute("onSpeakStart=" + tourDataBaseTemp.getTourName(), "aimage.log");
            istourDataBaseTemp = true;
        } else if (lastPlayObject instanceof ComplexObject) {
            ComplexObject complexObjectTemp = (ComplexObject) lastPlayObject;
            tourDataBaseTemp = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, complexObjectTemp.getTourId());
            MyApp.saveLogAbsolute("onSpeakStart=" + complexObjectTemp.title, "aimage.log");
        }

        // Recomputed below from the played spot's complex count, so it holds even when
        // setSelectTag returned early for the same spot.
        isComplex = false;
        if (tourDataBaseTemp == null) {
            return;
        }
        // The cast requires the resolved spot to be a TourDataBase.
        setSelectTag((TourDataBase) tourDataBaseTemp);
        if (this.bind != null) {
            setMiniGuide(lastPlayObject);
            if (tourDataBaseTemp.getComplexNum() > 0) {
                isComplex = true;
                if (istourDataBaseTemp) {
                    resetLayoue(true);
                } else if (lastPlayObject instanceof ComplexObject) {
                    clickComplexObject = (ComplexObject) lastPlayObject;
                }
            }
        }
        Log.e(Tag, "onSpeakStart");

        if (this.bind != null) {
            if (TtsService.getObjectIsPlay(this.bind)) {
                miniGuideSetPauseStatus();
                if (audio_progressBar != null) {
                    audio_progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            audio_progressBar.setProgress(0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Refreshes the timestamp and schedules a new eight-second hide, so only this latest pause can
     * close the panel.
     */
    @Override
    public void onSpeakPause() {
        updateTimer("onSpeakPause");
        delayedClosePlay();
        Log.e(Tag, "onSpeakPause");
        if (this.bind != null) {
            if (TtsService.getObjectIsPlay(this.bind)) {
                miniGuideSetPlayStatus();
            }
        }
    }

    /**
     * The timestamp refresh voids any hide scheduled by an earlier pause or stop, so the panel
     * stays open after resuming.
     */
    @Override
    public void onSpeakResumed() {
        updateTimer("onSpeakPause");
        Log.e(Tag, "onSpeakResumed");

        if (this.bind != null) {
            if (TtsService.getObjectIsPlay(this.bind)) {
                miniGuideSetPauseStatus();
            }
        }
    }

    /**
     * Restores the play icon; unlike stop and pause, no auto-hide is scheduled.
     */
    @Override
    public void onSpeakError() {
        Log.e(Tag, "onSpeakError");

        if (this.bind != null) {
            if (TtsService.getObjectIsPlay(this.bind)) {
                miniGuideSetPlayStatus();
            }
        }
    }

    /**
     * When the bound object is neither playing nor active, a trial build first checks its audio
     * path and shows the end dialog if isPlayTrueVoice says so. Then an active object is paused;
     * otherwise current media is paused and the bound tour resumes or starts from the beginning,
     * or the bound complex entry plays from its file or is downloaded first.
     */
    public void onPlayClick() {

        boolean isPlayStatus = TtsService.getObjectIsPlayStatus(this.bind);
        if (!TtsService.getObjectIsPlay(this.bind) && !isPlayStatus) {
            if (OtherAppUtil.isTrialApp()) {
                // The path prefers the tour's audio when the tour has an audio flag, and for a
                // complex entry prefers the wrapped tour's audio when isTourObject returns one.
                String trueVoicePath = "";
                if (clickObject != null && clickObject.isAudioFlag()) {
                    trueVoicePath = clickObject.getAudioPath();
                } else if (clickComplexObject != null) {
                    trueVoicePath = clickComplexObject.getComplexAudioPath();
                    ITourData isTourDataTemp = clickComplexObject.isTourObject();
                    if (isTourDataTemp != null) {
                        trueVoicePath = isTourDataTemp.getAudioPath();
                    }
                }
                // Length above 1 skips the check when no path was found and the empty start value
                // remains.
                if (trueVoicePath.length() > 1) {
                    if (OtherAppUtil.isPlayTrueVoice(trueVoicePath)) {
                        AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(parentContext);
                        return;
                    }
                }
            }
        }
        final TtsService service = TtsService.getInstance();
        //当前播放的对象
        ITourData tourData = service.getTourData();
        if (!isPlayStatus) {
            if (MyApp.isNowMediaPlaying()) {
                service.pauseSpeak();
            }
            if (clickObject != null) {
                Object playTempObject = AudioPlayBase.getLastPlayObject();
                if (tourData != null) {
                    // resumeSpeak returning false means nothing could resume, so playback restarts
                    // with chooseStartPlay at offset 0.
                    if (clickObject.equals(tourData)) {
                        if (!service.resumeSpeak()) {
                            service.chooseStartPlay(clickObject, 0, 0);
                        }
                    } else {
                        service.chooseStartPlay(clickObject, 0, 0);
                    }
                } else {
                    // With no TTS tour loaded, the last played object decides between resuming and
                    // restarting.
                    if (playTempObject != null) {
                        if (clickObject.equals(playTempObject)) {
                            if (!service.resumeSpeak()) {
                                service.chooseStartPlay(clickObject, 0, 0);
                            }
                        } else {
                            service.chooseStartPlay(clickObject, 0, 0);
                        }
                    } else {
                        service.chooseStartPlay(clickObject, 0, 0);
                    }
                }
            } else if (clickComplexObject != null) {
                String trueVoicePath = "";
                trueVoicePath = clickComplexObject.getComplexAudioPath();
                ITourData isTourDataTemp = clickComplexObject.isTourObject();
                if (isTourDataTemp != null) {
                    trueVoicePath = isTourDataTemp.getAudioPath();
                }
                // Same path choice as the trial check: the wrapped tour's audio wins over the
                // entry's own.
                File file = new File(trueVoicePath);
                if (file.exists()) {
                    RingPlayer shareRingPlayer = RingPlayer.getShareRingPlayer();
                    // An entry that is already current tries to resume first; in every other case
                    // it is recorded as the last complex object and played from 0.
                    if (TtsService.getObjectIsPlay(clickComplexObject)) {
                        if (shareRingPlayer.isResumd()) {
                            if (!service.resumeSpeak()) {
                                AudioPlayBase.setLastComplexObject(clickComplexObject);
                                shareRingPlayer.startPlayback(trueVoicePath, clickComplexObject.title, 0);
                            }
                        } else {
                            AudioPlayBase.setLastComplexObject(clickComplexObject);
                            shareRingPlayer.startPlayback(trueVoicePath, clickComplexObject.title, 0);
                        }
                    } else {
                        AudioPlayBase.setLastComplexObject(clickComplexObject);
                        shareRingPlayer.startPlayback(trueVoicePath, clickComplexObject.title, 0);
                    }
                } else {
                    // Recorded before the download so its callback can check the finished file
                    // still belongs to the wanted entry.
                    AudioPlayBase.setLastComplexObject(clickComplexObject);
                    if (isTourDataTemp != null) {
                        audioDownloadPlay(isTourDataTemp.getAudioUrl(), isTourDataTemp.getAudioPath());
                    } else {
                        audioDownloadPlay(clickComplexObject.getComplexAudioUrl(), clickComplexObject.getComplexAudioPath());
                    }
                }
            }
        } else {
            service.pauseSpeak();
        }
    }

    /**
     * Downloads url to path in a DownloadAsyncTask. On the success status it plays the file only
     * if it matches, ignoring case, the audio path of the last complex object (or its tour's), so
     * a download finished after the user chose another entry does not play. Any other status shows
     * the server error toast.
     */
    private void audioDownloadPlay(final String trueVoiceDownload_url, final String trueVoicePath) {

        Toast.makeText(parentContext, getResources().getString(R.string.txt_audio_start), Toast.LENGTH_LONG).show();
        DownloadAsyncTask task = new DownloadAsyncTask(trueVoiceDownload_url, trueVoicePath, null, new ServerConnectionReturn() {

            @Override
            public void ServerConnectionReturn(IOStatusObject status) {

                String savepath = status.savePath;
                switch (status.getStatus()) {
                    case 111: // 下载成功

                        ComplexObject complexObject = AudioPlayBase.getLastComplexObject();
                        String trueVoicePathTemp = "";
                        if (complexObject != null) {
                            trueVoicePathTemp = complexObject.getComplexAudioPath();
                            ITourData isTourDataTemp = complexObject.isTourObject();
                            if (isTourDataTemp != null) {
                                trueVoicePathTemp = isTourDataTemp.getAudioPath();
                            }

                            if (trueVoicePathTemp.equalsIgnoreCase(savepath)) {
                                RingPlayer shareRingPlayer = RingPlayer.getShareRingPlayer();
                                shareRingPlayer.startPlayback(savepath, "", 0, 0);
                                new AudioPlayUtil().checkAndReportAudioEvent(savepath);
                            }
                        }
                        break;
                    default:
                        Toast.makeText(parentContext, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        task.execute();
    }

    /**
     * Reads the angle now and posts angle+2, so each progress callback advances the thumbnail by 2
     * degrees; the value keeps growing, and a rotation of 362 draws like 2.
     */
    private void rotateImage() {
        final float rotate_step = 2.0f;
        float imgTitle_rotate = imgTitle.getRotation() + rotate_step;
        imgTitle.post(new Runnable() {
            @Override
            public void run() {
                imgTitle.setRotation(imgTitle_rotate);
            }
        });
    }


    /**
     * Rebuilds the list in place for the selected spot: entries with media_type_id 2 or 5 are left
     * out, and if any remain the spot itself is inserted as row 0. Example: 3 entries, one of type
     * 2, give 3 rows: the spot, then two entries. With no entries left it returns with an empty
     * list. The adapter is created once and reused afterwards.
     */
    private void loadExtendDataToList() {
        listDataSource.clear();
        if (iTourData == null) {
            return;
        }
        // 从基本数据中获取完整的景点数据
        ITourData tempObject = TourDataTool.getCompleteTourDataForId(iTourData.getTourId());
        if (tempObject != null) {
            List<ComplexObject> listComplex = tempObject.getComplexList();
            for (int i = 0; i < listComplex.size(); i++) {
                ComplexObject complexObject = listComplex.get(i);
                if (complexObject.media_type_id != 2 && complexObject.media_type_id != 5) {
                    listDataSource.add(complexObject);
                }
            }
            if (listDataSource.size() <= 0) {
                return;
            }
            // The cast assumes the complete data for the id is a TourDataBase.
            TourDataBase tourDataBase = (TourDataBase) tempObject;
            if (tourDataBase != null) {
                listDataSource.add(0, tourDataBase.convertToComplexObject());
            }

            spanCount = 1;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView_spot_ext.getContext(), spanCount, GridLayoutManager.HORIZONTAL, false);

            recyclerView_spot_ext.setLayoutManager(gridLayoutManager);

        }
        if (adapterExt == null) {
            adapterExt = new NewModuleSpotAdapter(listDataSource);
            if (adapterExt != null) {
                recyclerView_spot_ext.setAdapter(adapterExt);
            }
        }
        // Posted so the refresh runs on the UI thread after the layout manager change.
        recyclerView_spot_ext.post(new Runnable() {
            @Override
            public void run() {
                adapterExt.notifyDataSetChanged();
            }
        });
    }

    public boolean getWindowStatus() {
        return isWindowStatus;
    }

    /**
     * Synchronized on this view like updateTimer; written by showMenu and hideMenu, read by
     * onSpeakProgress and resetLayoue.
     */
    public synchronized void setWindowStatus(boolean isShow) {
        Log.e("newCheck", "setWindowStatus " + isShow);
        this.isWindowStatus = isShow;
    }

    /**
     * Host hooks: canShowComplex decides whether the list panel may appear; canShowView decides
     * whether progress may open the panel on its own.
     */
    public static interface CustomAudioPlayViewListener {
        public abstract boolean canShowComplex();

        public abstract boolean canShowView();
    }

    /**
     * Rows for listDataSource, which it shares by reference with the outer view; there is one view
     * type, and every row gets a NewModuleSpotViewHolderB.
     */
    public class NewModuleSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<ComplexObject> dataSource;

        private final int TYPE_B = 2;

        public NewModuleSpotAdapter(List<ComplexObject> dataSource) {
            this.dataSource = dataSource;
        }


        @Override
        public int getItemCount() {
            if (dataSource == null) {
                return 0;
            }
            return dataSource.size();
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Log.e(Tag, "onBindViewHolder position=" + position);
            if (holder instanceof NewModuleSpotViewHolder) {
                NewModuleSpotViewHolder holderTemp = (NewModuleSpotViewHolder) holder;
                // ComplexObject rows are bound through setData with their position.
                Object object = dataSource.get(position);
                if (object instanceof DownloadDataPackageObject) {

                } else if (object instanceof ComplexObject) {
                    ComplexObject itemBind = (ComplexObject) object;
                    holderTemp.setData(itemBind, position);
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_adapter_ext_spot_new, parent, false);
            return new NewModuleSpotViewHolderB(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_B;
        }

        /**
         * One row of the list. The constructor registers the holder with both players so its
         * highlight follows playback; resetLayoue clears those registrations through the players
         * before rebuilding the list.
         */
        public class NewModuleSpotViewHolder extends RecyclerView.ViewHolder implements AudioPlayBase.NewTtsStateChangedListener {

            public ComplexObject itemBind = null;
            public int index = -1;
            public LinearLayout ll_external;
            public ImageView lockImageView;
            public Drawable selectedDrawable;
            public CardView cardView;
            public ImageView imageView;
            public TextView tv_name2;

            public NewModuleSpotViewHolder(View itemView) {
                super(itemView);

                RingPlayer.getShareRingPlayer().addListener(this);
                MyApp.getInstance().getTtsService().addListener(this);

                // The highlight drawable is loaded once per holder and reused by setPauseStatus.
                selectedDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.drawable_view_adapter_ext_spot_selected);

                ll_external = (LinearLayout) itemView.findViewById(R.id.ll_external);
                cardView = (CardView) itemView.findViewById(R.id.cardView);
                cardView.setCardBackgroundColor(Color.WHITE);
                cardView.setRadius(DensityUtil.dip2px(itemView.getContext(), 2));
                cardView.setCardElevation(0);

                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because holders are recycled and the
                        // item under the row changes.
                        int position = getLayoutPosition();
                        TrueVoiceClick(position, dataSource.get(position));
                    }
                });
            }

            /**
             * Resolves the entry's audio path (the wrapped tour's wins) and shows the end dialog
             * when isPlayTrueVoice says so. An active row pauses. Otherwise the entry is bound to
             * the mini player, current media paused, the TTS tour cleared and the entry recorded;
             * a local file plays at once, a missing one is downloaded if the network is up.
             */
            public void TrueVoiceClick(int position, Object object) {

                if (object == null) {
                    return;
                }
                if (object instanceof ComplexObject) {
                    ComplexObject complexObject = (ComplexObject) object;

                    String trueVoicePath = "";
                    trueVoicePath = complexObject.getComplexAudioPath();
                    ITourData isTourDataTemp = complexObject.isTourObject();
                    if (isTourDataTemp != null) {
                        trueVoicePath = isTourDataTemp.getAudioPath();
                    }

                    if (OtherAppUtil.isPlayTrueVoice(trueVoicePath)) {
                        AudioPlayUtil.createAudioPlayEndDialog_without_tts_continue(parentContext);
                        return;
                    }
                    if (!TtsService.getObjectIsPlayStatus(itemBind)) {
                        setPlayStatus();
                        Log.e(Tag, "TrueVoiceClick " + complexObject.title);
                        setMiniGuide(object);
                        if (MyApp.isNowMediaPlaying()) {
                            TtsService.getInstance().pauseSpeak();
                        }
                        // With no TTS tour, onPlayClick compares against the last played object
                        // instead.
                        TtsService.getInstance().setTourData(null);
                        AudioPlayBase.setLastComplexObject(complexObject);
                        File file = new File(trueVoicePath);
                        if (file.exists()) {
                            RingPlayer shareRingPlayer = RingPlayer.getShareRingPlayer();
                            shareRingPlayer.startPlayback(trueVoicePath, "", 0, 0);
                            new AudioPlayUtil().checkAndReportAudioEvent(trueVoicePath);
                            setMiniGuide(complexObject);
                        } else {
                            if (MyApp.checkNetworkStatus() == 0) {
                                // 无网络
                                Toast.makeText(parentContext, getResources().getString(R.string.no_network_play), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (isTourDataTemp != null) {
                                audioDownloadPlay(isTourDataTemp.getAudioUrl(), isTourDataTemp.getAudioPath());
                            } else {
                                audioDownloadPlay(complexObject.getComplexAudioUrl(), trueVoicePath);
                            }
                        }
                    } else {
                        TtsService.getInstance().pauseSpeak();
                    }
                }


            }

            /**
             * Highlight is set from getObjectIsPlayStatus; the label is one-based, so position 0
             * shows "1  title". A local thumbnail loads from cache; otherwise the default bitmap
             * shows and a 32-character thumb id starts a load.
             */
            public void setData(final ComplexObject itemBind, final int index) {

                this.index = index;
                this.itemBind = itemBind;
                if (TtsService.getObjectIsPlayStatus(this.itemBind)) {
                    setPauseStatus();
                } else {
                    setPlayStatus();
                }

                tv_name2.setVisibility(View.VISIBLE);
                tv_name2.setText((index + 1) + "  " + itemBind.title);
                imageView.setImageBitmap(null);

                String complexThumbPath = itemBind.getComplexThumbPath();
                File file = new File(complexThumbPath);
                if (file.exists()) {
                    Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(complexThumbPath);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                    if (itemBind.thumb != null && itemBind.thumb.length() == 32) {

                        // The tag marks which thumb this ImageView is waiting for; the callback
                        // checks it.
                        imageView.setTag(itemBind.thumb);
                        MyApp.getInstance().loadMidImageUnlimted(itemBind.thumb, imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(final Bitmap bmp, Object obj, ImageView imageView_tmp, boolean isLocal) {
                                final ImageView imageView_in = imageView_tmp;
                                // A recycled holder has a new tag, so a bitmap for its old item is
                                // dropped here.
                                if (imageView_in.getTag().equals(itemBind.thumb)) {
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bmp);
                                            // Fades the image from half to full opacity over 200
                                            // ms and keeps the final state.
                                            AlphaAnimation animation = new AlphaAnimation(0.5f, 1f);
                                            animation.setFillAfter(true);
                                            animation.setDuration(200);
                                            imageView.startAnimation(animation);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onSpeakProgress(final AudioProcessInfo changeProgressInfo) {
                // The highlight follows whether this row's item plays, re-posted on every progress
                // callback.
                if (itemBind != null && TtsService.getObjectIsPlay(itemBind)) {
                    Log.e("onSpeakProgress", "item onSpeakProgress " + " setPauseStatus " + tv_name2.getText());
                    setPauseStatus();
                } else {
                    Log.e("onSpeakProgress", "item onSpeakProgress" + " setPlayStatus " + tv_name2.getText());
                    setPlayStatus();
                }
            }

            @Override
            public void onSpeakStop() {
                // Clears the highlight after a stop unless this row's item still counts as
                // playing.
                if (itemBind != null) {
                    if (!TtsService.getObjectIsPlay(itemBind)) {
                        setPlayStatus();
                    }
                }
            }

            @Override
            public void onSpeakStart(int totalTimes) {
                // On a new start each row recomputes its highlight, so the previous row loses it
                // and the new one gains it.
                if (itemBind != null) {
                    if (TtsService.getObjectIsPlay(itemBind)) {
                        setPauseStatus();
                    } else {
                        setPlayStatus();
                    }
                }
            }

            @Override
            public void onSpeakPause() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakError() {
                // Removes the highlight only from the row whose item was playing when the error
                // came.
                if (itemBind != null) {
                    if (TtsService.getObjectIsPlay(itemBind)) {
                        setPlayStatus();
                    }
                }
            }

            /**
             * Removes the highlight on the UI thread; setBackground needs API 16, older versions
             * use setBackgroundDrawable.
             */
            public void setPlayStatus() {
                ll_external.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            ll_external.setBackground(null);
                        } else {
                            ll_external.setBackgroundDrawable(null);
                        }
                    }
                });
            }

            /**
             * Shows the highlight on the UI thread with the drawable loaded in the constructor.
             */
            public void setPauseStatus() {
                ll_external.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            ll_external.setBackground(selectedDrawable);
                        } else {
                            ll_external.setBackgroundDrawable(selectedDrawable);
                        }
                    }
                });
            }
        }

        /**
         * The holder type onCreateViewHolder creates for every row; it adds nothing to its parent.
         */
        public class NewModuleSpotViewHolderB extends NewModuleSpotViewHolder {

            public NewModuleSpotViewHolderB(View itemView) {
                super(itemView);
            }
        }

    }
}
