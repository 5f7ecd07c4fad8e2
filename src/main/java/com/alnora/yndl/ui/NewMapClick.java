/*
 * Drives a pop-up menu laid over the activity for one selected tour item. init looks up the
 * activity's views, wires each button to start the hide animation and report a state code with the
 * current item, and builds the scale-in and scale-out animations. show stores the item, fills the
 * name label, and enables or disables the buttons and the main image by item type before scaling
 * the menu in. hide scales the menu out and clears the labels. The hide flags keep optional
 * buttons out of both the animations and the final visibility. If any view lookup in init throws,
 * getViewFailed makes show, hide, doUp and doReset return early, though show still updates td and
 * the name label first.
 */
package com.alnora.yndl.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.guidedevice.ConfigReader;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;

import java.io.File;

public class NewMapClick {

    private LinearLayout ll_main_bg;
    private RoundedImageView btn_main;
    private Button btn_play, btn_more, btn_guide, btn_calib;
    private TextView txt_enter;
    private AlwaysMarqueeScrollView txt_name;
    private Activity activity;

    /**
     * Both animations are shared by every menu view. Their end callbacks switch the views'
     * visibility, so views only become VISIBLE or GONE after the 500 ms scale finishes.
     */
    ScaleAnimation showAction, hideAction;

    /**
     * These flags are only ever set to true here, so a hidden button stays out of every later show
     * and hide.
     */
    private boolean isHideGuide = false;
    private boolean isHideCalib = false;
    private boolean isHideDetail = false;
    private boolean isHideEnter = false;

    /**
     * Each button reports exactly one of these codes: main image Enter, play Play, more Detail,
     * guide Guide, calib Calib, background Close.
     */
    public final static int MapClickState_Play = 1;
    public final static int MapClickState_Enter = 2;
    public final static int MapClickState_Detail = 3;
    public final static int MapClickState_Close = 4;
    public final static int MapClickState_Guide = 5;
    public final static int MapClickState_Calib = 6;

    public interface OnMapClickStateChangedListener {
        void onMapClickStateChanged(ITourData td, int state);
    }

    public OnMapClickStateChangedListener mOnMapClickStateChangedListener = null;

    /**
     * Set when init throws. Every public method except resetImage and isVisible checks it before
     * touching the views.
     */
    private boolean getViewFailed = false;

    public void setListener(OnMapClickStateChangedListener l) {
        mOnMapClickStateChangedListener = l;
    }

    /**
     * init runs here, so the activity's content view must already hold these ids. A missing view
     * makes findViewById return null, which throws inside init and sets getViewFailed.
     */
    public NewMapClick(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * The item last passed to show, and the one every button callback reports. It is null after
     * show(null).
     */
    ITourData td = null;

    /**
     * Acts only when both items are non-null and share a tour id. The image is replaced only if
     * the thumbnail file exists and the cache returns a bitmap; otherwise the current image stays.
     */
    public void resetImage(ITourData selItem) {

        if (selItem == null || td == null) {

            return;
        }


        if (selItem.getTourId() == td.getTourId()) {


            String path = td.getThumbPath();

            if (new File(path).exists()) {
                Bitmap btnbg = ImageDownLoader.getInstance().showCacheBitmap(path);
                if (btnbg != null) {
                    btn_main.setImageBitmap(btnbg);
                }

            }
        }

    }

    /**
     * Only sets the flag, so the enter label and main-image click are suppressed from the next
     * show for scene, sub, city and country items.
     */
    public void hideEnter() {
        isHideEnter = true;
    }

    /**
     * Besides setting the flag, this hides the button at once when it exists. The flag then keeps
     * it out of the show animation and its VISIBLE step.
     */
    public void hideGuide() {
        isHideGuide = true;
        if (btn_guide != null) {

            btn_guide.setVisibility(View.GONE);
        }
    }

    public void hideCalib() {

        isHideCalib = true;
        if (btn_calib != null) {
            btn_calib.setVisibility(View.GONE);
        }
    }

    public void hideDetail() {
        isHideDetail = true;
        if (btn_more != null) {
            btn_more.setVisibility(View.GONE);
        }
    }

    private void init() {
        try {

            ll_main_bg = (LinearLayout) activity.findViewById(R.id.ll_main_bg);
            btn_main = (RoundedImageView) activity.findViewById(R.id.btn_main);
            btn_play = (Button) activity.findViewById(R.id.btn_play);
            btn_play.setAllCaps(false);
            btn_more = (Button) activity.findViewById(R.id.btn_more);
            btn_more.setAllCaps(false);
            btn_guide = (Button) activity.findViewById(R.id.btn_guide);
            btn_guide.setAllCaps(false);
            btn_calib = (Button) activity.findViewById(R.id.btn_calib);
            btn_calib.setAllCaps(false);
            txt_enter = (TextView) activity.findViewById(R.id.txt_enter);

            txt_name = (AlwaysMarqueeScrollView) activity
                    .findViewById(R.id.txt_name);

            // Each click first starts the hide animation, then tells the listener which state was
            // chosen for td.
            btn_main.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null) {
                        MyApp.saveLog("mNewMapClick.show called", "markerClick.log");
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Enter);
                    }

                }
            });

            btn_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null) {
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Play);
                    }

                }
            });

            btn_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null) {
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Detail);
                    }

                }
            });

            btn_guide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null) {
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Guide);
                    }

                }
            });

            btn_calib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null) {
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Calib);
                    }

                }
            });


            // Tapping the background outside the buttons reports Close.
            ll_main_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null) {
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Close);
                    }

                }
            });

            // Scales from nothing to full size around each view's centre over 500 ms.
            showAction = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            showAction.setDuration(500);

            showAction.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // While this is true, show returns before changing the buttons.
                    showAnmiLock = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Optional buttons are made VISIBLE only if their hide flag is still false.
                    ll_main_bg.setVisibility(View.VISIBLE);
                    btn_main.setVisibility(View.VISIBLE);
                    btn_play.setVisibility(View.VISIBLE);

                    if (!isHideDetail)
                        btn_more.setVisibility(View.VISIBLE);
                    if (!isHideGuide)
                        btn_guide.setVisibility(View.VISIBLE);
                    if (!isHideCalib)
                        btn_calib.setVisibility(View.VISIBLE);

                    showAnmiLock = false;
                }
            });

            // The reverse of showAction: full size down to nothing around the centre over 500 ms.
            hideAction = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            hideAction.setDuration(500);

            hideAction.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    hideAnmiLock = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Everything goes GONE here, hidden-flag buttons included, so the background
                    // no longer blocks taps.
                    ll_main_bg.setVisibility(View.GONE);
                    btn_main.setVisibility(View.GONE);
                    btn_play.setVisibility(View.GONE);
                    btn_more.setVisibility(View.GONE);
                    btn_guide.setVisibility(View.GONE);
                    btn_calib.setVisibility(View.GONE);

                    hideAnmiLock = false;

                }
            });

            // Starts the menu collapsed: once this hide animation ends, every menu view is GONE.
            hide();

        } catch (Exception ex) {
            ex.printStackTrace();
            getViewFailed = true;
        }
    }

    /**
     * Each lock is true between its animation's start and end callbacks, so repeated show or hide
     * calls made during that animation are dropped.
     */
    boolean showAnmiLock = false;
    boolean hideAnmiLock = false;

    public void show(ITourData selItem) {
        // td is updated before any early return, so later button clicks report this item even when
        // the menu is not reopened.
        td = selItem;

        if (td == null) {

            MyApp.saveLog("mNewMapClick.show td is null", "markerClick.log");
        } else {
            MyApp.saveLog("mNewMapClick.show called " + td.getTourName(), "markerClick.log");
        }

        Log.e("show", "show " + (selItem != null ? selItem.getTourName() : null));
        ITourData currentTourData = MyApp.getInstance().getMainTourData("autoRoutePlayMode");

        if (selItem != null && currentTourData != null) {
            MyApp.saveLog("mNewMapClick.show called " + selItem.getTourId() + " " + currentTourData.getTourId(), "markerClick.log");
            // tour type 13: the item is already playing in auto route play mode
            if (selItem.getTourId() == currentTourData.getTourId() && currentTourData.getTourType() == 13) {
                // Returning here leaves the menu and name label unchanged, but td already points
                // at this item.
                return;
            }

        }

        if (txt_name != null && selItem != null) {

            String name = selItem.getTourName();

            // A SpotPlace with complex_num above zero gets a second line formatted from
            // include_some_extension with that count, for example the name, then "\r\n", then the
            // format filled with 3.
            if (selItem instanceof SpotPlace) {
                SpotPlace sp = (SpotPlace) selItem;
                if (sp.complex_num > 0) {
                    String fmt = activity.getResources().getString(R.string.include_some_extension);

                    name += "\r\n" + String.format(fmt, sp.complex_num);
                }
            }

            txt_name.setText(name);
        }

        if (getViewFailed)
            return;

        if (showAnmiLock)
            return;

        // Cleared first so an item with no cached thumbnail shows no image instead of the previous
        // item's.
        btn_main.setImageBitmap(null);

        // Buttons are re-enabled with their normal backgrounds on every show, because an earlier
        // show may have disabled them.
        if (selItem != null) {

            btn_play.setEnabled(true);
            btn_play.setBackgroundResource(R.drawable.rowplay);

            btn_more.setEnabled(true);
            btn_more.setBackgroundResource(R.drawable.rowinfo);
            btn_guide.setEnabled(true);
            btn_guide.setBackgroundResource(R.drawable.rowguide);
            btn_calib.setEnabled(true);
            btn_calib.setBackgroundResource(R.drawable.rowcalib);
            String path = selItem.getThumbPath();

            if (new File(path).exists()) {
                Bitmap btnbg = ImageDownLoader.getInstance().showCacheBitmap(path);
                if (btnbg != null) {
                    btn_main.setImageBitmap(btnbg);
                }

            }

            // For these types, the main image reports Enter only when the item has spots and
            // hideEnter was not called. In screen mode 1 the enter label text is left as it is.
            if (selItem instanceof SceneObject
                    || selItem instanceof SubObject
                    || selItem instanceof CityObject
                    || selItem instanceof CountryObject) {
                String enterStr = activity.getResources().getString(
                        R.string.enter_scene_detail);
                if (selItem.getSpotNum() > 0 && !isHideEnter) {
                    if (ConfigReader.getScreenMode() != 1) {
                        txt_enter.setText(enterStr);
                    }
                    btn_main.setEnabled(true);
                } else {
                    txt_enter.setText("");
                    btn_main.setEnabled(false);
                }


            } else {
                txt_enter.setText("");
                btn_main.setEnabled(false);

                // For a SpotPlace, Detail is disabled when the tour data type is above 105, with
                // the same background in both cases. The main image stays clickable.
                if (selItem instanceof SpotPlace) {

                    if (((SpotPlace) selItem).getTourDataType() > 105) {

                        btn_more.setEnabled(false);
                        btn_more.setBackgroundResource(R.drawable.rowinfo);
                    } else {

                        btn_more.setEnabled(true);
                        btn_more.setBackgroundResource(R.drawable.rowinfo);
                    }

                    String enterStr = activity.getResources().getString(
                            R.string.enter_scene_detail);
                    if (ConfigReader.getScreenMode() != 1) {
                        txt_enter.setText(enterStr);
                    }
                    btn_main.setEnabled(true);
                }

            }

            // A SubObject with object_type_id 100 gets all four action buttons disabled with the
            // disabled background.
            if (selItem instanceof SubObject) {
                if (((SubObject) selItem).object_type_id == 100) {
                    btn_play.setEnabled(false);
                    btn_play
                            .setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

                    btn_more.setEnabled(false);
                    btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

                    btn_guide.setEnabled(false);
                    btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

                    btn_calib.setEnabled(false);
                    btn_calib
                            .setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
                }
            }

        } else {
            // With no item, the menu still opens, but every action button is disabled.
            btn_play.setEnabled(false);
            btn_play
                    .setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

            btn_more.setEnabled(false);
            btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

            btn_guide.setEnabled(false);
            btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);

            btn_calib.setEnabled(false);
            btn_calib
                    .setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
        }

        // The background shows at once; the buttons only become VISIBLE when showAction ends.
        ll_main_bg.setVisibility(View.VISIBLE);

        btn_main.startAnimation(showAction);
        btn_play.startAnimation(showAction);
        if (!isHideDetail)
            btn_more.startAnimation(showAction);
        if (!isHideCalib)
            btn_calib.startAnimation(showAction);
        if (!isHideGuide)
            btn_guide.startAnimation(showAction);
        txt_name.startAnimation(showAction);
    }

    /**
     * The labels are cleared at once while the buttons scale out. The end callback then hides
     * every view.
     */
    public void hide() {
        if (getViewFailed)
            return;

        if (hideAnmiLock)
            return;

        btn_main.startAnimation(hideAction);
        btn_play.startAnimation(hideAction);
        if (!isHideDetail)
            btn_more.startAnimation(hideAction);
        if (!isHideCalib)
            btn_calib.startAnimation(hideAction);
        if (!isHideGuide)
            btn_guide.startAnimation(hideAction);
        txt_enter.setText("");
        txt_name.setText("");
    }

    /**
     * Reads only the background's visibility. That turns VISIBLE as soon as show runs and GONE
     * only when the hide animation ends, so this is still true while the menu is scaling out.
     */
    public boolean isVisible() {
        return ll_main_bg.getVisibility() == View.VISIBLE;
    }

    private boolean isUp = false;

    /**
     * Passes 48 dp, converted to pixels, to move once. It returns early if the menu is already up,
     * the views failed, or spotDetail is null; spotDetail is only null-checked.
     */
    public void doUp(View spotDetail) {

        if (getViewFailed)
            return;

        if (isUp)
            return;

        if (spotDetail == null)
            return;

        move(DensityUtil.dip2px(activity, 48));
        isUp = true;
    }

    /**
     * Passes 0 to move and clears isUp so that doUp can act again.
     */
    public void doReset() {
        if (getViewFailed)
            return;

        move(0);
        isUp = false;
    }

    private void move(int y) {
    }

}
