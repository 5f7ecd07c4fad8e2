/*
 * Builds the home screen as a one-item RecyclerView whose single holder binds every card: a
 * rotating top pager, a recommendation grid, a city or hot-spot grid, and the theme, voice,
 * downloaded-destination and complex lists, plus weather, counters and a rotating message banner.
 * When that holder is first bound, AllAdapter picks a loader by app type and main scene type. Each
 * loader refills the shared lists in place and ends in refreshData, which notifies the adapters,
 * resizes the grids, rebuilds the download card, reports through OnMainFragmentLoaded and starts a
 * weather request. The lists are created in onCreate before the adapters that wrap them, so
 * loaders must mutate them and never replace them. A static timer drives handler_set_msg every
 * five seconds to cycle msgArray, which setTopMessage rebuilds from trial and expiry state, and a
 * per-resume timer advances the top pager.
 */
package com.alnora.yndl.total.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootListV2;
import com.alnora.yndl.WebMoreApp;
import com.alnora.yndl.WebViewWindow;
import com.alnora.yndl.beacon.BeaconTestActivity;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.data.CountryObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.HotSpot;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.data.TourDataTool;
import com.alnora.yndl.happytour.utils.CreateDialogUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.GooglePlayUtil;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.newmodule.NewModuleAllCityActivity;
import com.alnora.yndl.newmodule.objects.CityOrCountryVoiceJSONObject;
import com.alnora.yndl.pay.PayMethodSelectGroupForGoogleActivity;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.MainActivity;
import com.alnora.yndl.total.MoreActivity;
import com.alnora.yndl.total.complex.ComplexItemAdapter;
import com.alnora.yndl.total.complex.ComplexItemPressHandler;
import com.alnora.yndl.total.complex.ShowComplexListActivity;
import com.alnora.yndl.total.detail.CityInfoActivity;
import com.alnora.yndl.total.download.DownloadActivity;
import com.alnora.yndl.total.download.DownloadDataBaseObject;
import com.alnora.yndl.total.download.DownloadService;
import com.alnora.yndl.total.imagedownloader.ImageDownloadStatus;
import com.alnora.yndl.total.imagedownloader.ImageDownloaderClass;
import com.alnora.yndl.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.yndl.total.model.ModelCityObject;
import com.alnora.yndl.total.model.RecommendObject;
import com.alnora.yndl.total.model.ThemePlayObject;
import com.alnora.yndl.total.model.TopRecommendObject;
import com.alnora.yndl.total.util.WeatherUtil;
import com.alnora.yndl.total.util.WebViewActivity;
import com.alnora.yndl.total.widget.CustomViewPager;
import com.alnora.yndl.ui.MarqueeTextView;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own OnClickListener, WeatherUtilInterface and complex-item press listener. The
 * more links, the banner, the close button and the go-to-tour view wired in AllViewHolder
 * therefore route back into onClick here. Weather results arrive in onGetWeatherSuccess or
 * onGetWeatherFailed, and presses in the complex list arrive in onComplexItemAdapterItemPress.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends MyFragment implements View.OnClickListener, WeatherUtil.WeatherUtilInterface, ComplexItemAdapter.OnComplexItemAdapterItemPressListener {

    private String TAG = "MainFragment";
    private DownloadAdapter downloadAdapter;
    private RecommendAdapter recommendAdapter;
    private ThemePlayAdapter themePlayAdapter;
    private CityAdapter cityAdapter, voiceAdapter;
    /**
     * Backs voiceAdapter and holds CityOrCountryVoiceJSONObject items, built by the mode loaders
     * or taken from slot 9 of the index list. It is reassigned in onCreate before voiceAdapter is
     * built, so the adapter and this field point at the same list from then on.
     */
    private List<Object> cityOrCountryVoiceJSONObjects = new ArrayList<>();
    private AllAdapter allAdapter;

    private TopPagerAdapter topPagerAdapter;
    private RecyclerView rv_main, rv_recommend_scene, rv_season, rv_theme_play, rv_download, rv_voice;
    private CardView cv_trip_note, cv_season, cv_download, cv_theme, cv_voice, cv_all_btns, cv_top, cv_complex;
    private List<TopRecommendObject> topRecommendObjectList;
    private List<Object> cityObjectList;
    private List<Object> recommendObjectList;
    private List<ThemePlayObject> themePlayObjectList;
    private CustomViewPager vp_top;
    private LinearLayout ll_vp_item;
    private TextView tv_date;
    private TextView tv_temporature;
    private TextView tv_audio_count, tv_spot_count;
    private TextView tv_season_play, tv_download_more, tv_voice_more, tv_complex_title, tv_offline_howto;
    private LinearLayout ll_make_trip_note, ll_view_trip_note, ll_main_notes, ll_reference, ll_about_ios, ll_qa;
    private LinearLayout ll_my_story, ll_buy;
    private TextView tv_main_notes;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View v_complex_more, v_season_more, v_theme_play_more, v_download_more, v_voice_more;
    /**
     * Created in the AllViewHolder constructor and wrapped by downloadAdapter.
     * refreshDownloadDestination fills it with DownloadDataBaseObject entries and pads it with
     * plain Object placeholders, which the adapter draws as empty cells. It is a raw List because
     * both kinds of element share it.
     */
    private List downloadDataBaseObjects;
    private List<ComplexObject> complexObjectList;
    private ImageView iv_complex_more_drawable;
    private RecyclerView rv_complex;


    /**
     * refreshData checks this callback for null and skips it otherwise, so it must be set before a
     * load finishes for onMainFragmentLoaded to fire.
     */
    public void setOnMainFragmentLoaded(OnMainFragmentLoaded onMainFragmentLoaded) {
        this.onMainFragmentLoaded = onMainFragmentLoaded;
    }

    /**
     * Callback to the host. onMainFragmentLoaded fires at the end of every refreshData pass that
     * finds its lists present. createTraceLine fires when the make-trip-note row is tapped.
     */
    public interface OnMainFragmentLoaded {
        void onMainFragmentLoaded();

        void createTraceLine();
    }

    /**
     * Null until setOnMainFragmentLoaded is called; both places that use it check for null first.
     */
    private OnMainFragmentLoaded onMainFragmentLoaded;
    /**
     * Taken from the container in onCreateView and null before that. setTopMessage returns early
     * while it is null, and the holders, weather callbacks and download card read it later.
     */
    private Context context;

    private int ratio = 50;//divisor for the corner radius of the cards

    /**
     * Fills the lists for apps whose type is not 1 from MyApp's prepared index list. That list
     * must hold lists at slots 0, 1, 2, 3 and 9, used for banners, recommendations, cities, themes
     * and voice entries. The first four lists are cleared and refilled in place because the
     * adapters hold these very list objects. Any failure, such as a short index list or a failed
     * cast, is only logged, and refreshData is then skipped.
     */
    public void loadData() {
        try {
            List<Object> indexObjectList = MyApp.getInstance().indexObjectList;
            if (indexObjectList != null) {
                topRecommendObjectList.clear();
                topRecommendObjectList.addAll((List) indexObjectList.get(0));
                recommendObjectList.clear();
                recommendObjectList.addAll((List) indexObjectList.get(1));
                cityObjectList.clear();
                cityObjectList.addAll((List) indexObjectList.get(2));
                themePlayObjectList.clear();
                themePlayObjectList.addAll((List) indexObjectList.get(3));
                cityOrCountryVoiceJSONObjects.addAll((List) indexObjectList.get(9));
                // now_month is formatted into the season title by refreshView, so it is set before
                // refreshData runs.
                now_month = MyApp.getInstance().getMonth();
                refreshData();
            }
        } catch (Exception e) {
            Log.d("liming", "23333:" + e.getMessage());
        }
    }

    /**
     * Rebuilds the banner messages from scratch. Key "1" messages lead to other apps, and key "0"
     * messages carry trial or expiry state; onClick reads the key to choose its action. If a saved
     * verify key exists and equals the computed one, an expiry of -1 or one already passed gives
     * the trial text, and otherwise the limited-until text. A saved key that differs adds no
     * status message. With no saved key, a positive expiry gives the expired text and anything
     * else the trial text.
     */
    public void setTopMessage() {
        clearMessage();
        // Reset first. Only setLimitedVersionMsg sets it back to true, and onClick reads it to
        // decide whether a tap on the status message opens the purchase path.
        bFullVersion = false;

        MyApp.saveLog("setTopMessage called", "handlerSetMsg.txt");
        // An early call made before onCreateView has set context leaves the list cleared, so the
        // handler hides the banner on its next tick.
        if (context == null) {
            MyApp.saveLog("setTopMessage called context is null", "handlerSetMsg.txt");
            return;
        }
        // The lower-cased resource string is compared with "feifeiid_y". Any other value leaves
        // the message list empty, so the banner disappears on the next tick.
        if (!(context.getResources().getString(R.string.feifeiid).toLowerCase().equals("feifeiid_y")))
            return;

        // When feature 0 is allowed, the rank counter text is formatted with the appseq resource
        // and added under key "1"; a tap on it calls gotoAllApp.
        if (OtherAppUtil.isFeatureAllowed(0)) {
            String strValue = String.format(getResources().getString(R.string.txt_msg_rank_counter), getResources().getString(R.string.appseq));
            addMessage(new String[]{strValue, "1"});
        }

        String strSavedKey = OtherAppUtil.getSavedVerifykey();
        String strVeryfyKey = OtherAppUtil.getVeryfyKey(context);

        if (strSavedKey != null && !strSavedKey.equals("")) {
            MyApp.saveLog("setTopMessage strSavedKey=" + strSavedKey, "handlerSetMsg.txt");
            MyApp.saveLog("setTopMessage strVeryfyKey=" + strVeryfyKey, "handlerSetMsg.txt");

            // When the keys differ, nothing is added in this branch, so only the key "1" message,
            // if any, remains.
            if (strSavedKey.equals(strVeryfyKey)) {
                long lExpired = OtherAppUtil.getExpiredDate();
                // iDayLeft is computed before the -1 test; that branch does not use it.
                int iDayLeft = getDayLeft(lExpired);
                MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");
                MyApp.saveLog("setTopMessage iDayLeft=" + iDayLeft, "handlerSetMsg.txt");

                if (lExpired == -1) {
                    setTrialVersionMsg();
                } else {
                    if (iDayLeft < 0)
                        setTrialVersionMsg();
                    else
                        setLimitedVersionMsg(lExpired);
                }
            }
        } else {
            long lExpired = OtherAppUtil.getExpiredDate();
            MyApp.saveLog("setTopMessage lExpired=" + lExpired, "handlerSetMsg.txt");

            // Here only a positive expiry counts as a known date; zero or -1 both fall back to the
            // trial text.
            if (lExpired > 0)
                setExpireVersionMsg(lExpired);
            else
                setTrialVersionMsg();
        }
    }

    /**
     * Adds the trial text under key "0", so a tap on it leads to the purchase or code-entry path,
     * because bFullVersion stays false on this path.
     */
    private void setTrialVersionMsg() {
        MyApp.saveLog("setTrialVersion called", "handlerSetMsg.txt");
        String strMessage = getTrialMessage();
        addMessage(new String[]{strMessage, "0"});
    }

    /**
     * Prefers the template that includes a price when one is known. Price and unit are joined with
     * no separator, so price "12" and unit "USD" are formatted in as "12USD". An empty price keeps
     * the plain trial text.
     */
    private String getTrialMessage() {
        String strMessage = context.getString(R.string.txt_msg_trial_version);
        String strPrice = OtherAppUtil.getProductPrice();
        String strPriceUnit = OtherAppUtil.getProductPriceUnit();
        if (!strPrice.equals(""))
            strMessage = String.format(context.getString(R.string.txt_msg_trial_version_with_price), strPrice + strPriceUnit);
        return strMessage;

    }

    /**
     * iPosition is not reset here. On its next tick the handler hides the banner, resets the index
     * to 0 or wraps it, depending on the new size, and onClick checks the index against the list
     * before using it.
     */
    private void clearMessage() {
        msgArray.clear();
    }

    /**
     * Skips exact duplicates, where both the text and the key match, so repeated setTopMessage
     * calls cannot stack the same entry. Two different texts under the same key are both kept.
     */
    private void addMessage(String[] strArray) {
        MyApp.saveLog("addMessage called strArray0=" + strArray[0], "handlerSetMsg.txt");
        MyApp.saveLog("addMessage called strArray1=" + strArray[1], "handlerSetMsg.txt");
        for (int i = 0; i < msgArray.size(); i++) {
            if (msgArray.get(i)[0].equals(strArray[0]) && msgArray.get(i)[1].equals(strArray[1]))
                return;
        }
        msgArray.add(strArray);
        MyApp.saveLog("addMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");
    }

    /**
     * Removes only the first entry whose key matches and then stops. Because the loop breaks at
     * once, the shift of later indices after the removal never affects it.
     */
    private void removeMessage(String strKey) {
        MyApp.saveLog("removeMessage called strKey=" + strKey, "handlerSetMsg.txt");
        for (int i = 0; i < msgArray.size(); i++) {
            if (msgArray.get(i)[1].equals(strKey)) {
                msgArray.remove(i);
                break;
            }
        }
        MyApp.saveLog("removeMessage called msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");

    }

    /**
     * An expiry more than 10000 days away removes any key "0" message instead of showing a date. A
     * nearer expiry adds the expire-date text and sets bFullVersion, which makes a tap on that
     * message do nothing. Example: an expiry 30 days ahead gives iDayLeft 30, so the date is
     * formatted as yyyy-MM-dd and shown.
     */
    private void setLimitedVersionMsg(long lDate) {
        int iDayLeft = getDayLeft(lDate);

        if (iDayLeft > 10000)
        {
            removeMessage("0");
        } else {
            MyApp.saveLog("setLimitedVersion called lDate=" + lDate, "handlerSetMsg.txt");
            String strMessage = String.format(context.getString(R.string.txt_msg_expire_date), formatDate(lDate));
            bFullVersion = true;
            addMessage(new String[]{strMessage, "0"});
        }
    }

    /**
     * Adds the expired text with its date under key "0". bFullVersion stays false, so a tap opens
     * the purchase screen or the code-entry dialog.
     */
    private void setExpireVersionMsg(long lDate) {
        MyApp.saveLog("setExpireVersion called", "handlerSetMsg.txt");
        String strMessage = String.format(context.getString(R.string.txt_msg_expired), formatDate(lDate));
        addMessage(new String[]{strMessage, "0"});
    }


    /**
     * True only after setLimitedVersionMsg has shown a limited-until date; reset to false at the
     * start of every setTopMessage.
     */
    boolean bFullVersion = false;

    /**
     * Shared by formatDate. With no locale given it uses the default locale and time zone, so the
     * shown date follows the device settings.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private String formatDate(long lDate) {
        Date dateRet = new Date(lDate);
        String strLogData = sdf.format(dateRet);

        return strLogData;
    }

    /**
     * Whole days between now and lExpired. The long division truncates toward zero before the cast
     * to int. Example: 36 hours ahead is 129600000 ms, and dividing by 86400000 gives 1; 36 hours
     * in the past gives -1.
     */
    private int getDayLeft(long lExpired) {
        long lTimeNow = System.currentTimeMillis();
        return (int) ((lExpired - lTimeNow) / (1000 * 60 * 60 * 24));
    }

    /**
     * Replaces the banner list with one cover entry for the main tour. Its image name,
     * "appcover.jpg", equals TopPagerAdapter.countrycover, so the pager reads it from the app
     * assets instead of downloading it. Does nothing for null data or before onCreate has created
     * the list.
     */
    public void loadCoverForSingleMode(ITourData itourData) {
        if (itourData == null) return;
        if (topRecommendObjectList != null) {
            topRecommendObjectList.clear();
            TopRecommendObject cover = new TopRecommendObject();
            cover.id = String.valueOf(itourData.getId());
            cover.type = itourData.getTourType();
            cover.image = "appcover.jpg";
            cover.desc = getString(R.string.app_title);
            topRecommendObjectList.add(cover);
        }
    }

    /**
     * Single-scene loader: a cover, recommendations drawn from the scene's own spots, and voice
     * cells for spots flagged with audio. It casts the main data to SceneObject. An exception is
     * not caught here, so it reaches AllAdapter's onBindViewHolder.
     */
    private void loadDataWhenSceneMode() {

        ITourData itourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenSceneMode");
        if (itourData == null) {
            MyApp.saveLogAbsolute("loadDataWhenSceneMode main null", "UncaughtExceptionHandler.txt");
            return;
        }
        loadCoverForSingleMode(itourData);

        List<ITourData> spotList = ((SceneObject) itourData).getAllITourData();
        //set recommend
        if (recommendObjectList != null) {
            recommendObjectList.clear();
            recommendObjectList.add(itourData);
            // Skips the first six spots when there are 11 or more. Example: with 15 spots the loop
            // starts at index 6, so spots 6, 7, 8 and 9 join the scene. With 8 spots it starts at
            // 0 and takes spots 0 to 3.
            int ijStart = (spotList.size() < 11 ? 0 : 6);
            Log.e("loadDataWhenSceneMode", "recommendObjectList spotList.size() = " + spotList.size());
            for (int j = ijStart; j < spotList.size(); j++) {
                ITourData data = spotList.get(j);
                if (data != null) {
                    Log.e("loadDataWhenSceneMode", j + " " + data.getTourName() + " " + data.getComplexNum() + " " + data.getTourScore());
                    // The size check comes before the add, so the list stops at five entries: the
                    // main item plus four spots. This fills RecommendAdapter's big card and its
                    // 2x2 small grid.
                    if (recommendObjectList.size() >= 5) break;
                    recommendObjectList.add(data);
                }
            }
        }

        //set voice
        cityOrCountryVoiceJSONObjects.clear();

        CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject;
        Log.d("loadDataWhenSceneMode", "cityOrCountryVoiceJSONObjects ");
        for (int j = 0; j < spotList.size(); j++) {
            ITourData data = spotList.get(j);
            Log.d("loadDataWhenSceneMode", j + " " + data.getTourName() + " " + data.getComplexNum() + " " + data.getTourScore());
            // At most six voice cells, the most CityAdapter displays.
            if (cityOrCountryVoiceJSONObjects.size() >= 6) break;
            if (data.isAudioFlag()) {
                cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(data);
                cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
            }
        }
        // The more link is judged by the total spot count, not by how many voice cells were made.
        // For example, 8 spots keep the link even if only two of them have audio.
        if (spotList.size() <= 6) {
            setCVVoiceMore(false, "loadDataWhenSceneMode");
        }
        // The whole voice card is hidden when no spot has audio, so an empty grid never shows.
        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            cv_voice.setVisibility(View.GONE);
        }

        refreshData();
    }

    /**
     * City loader. It reloads the main data by tour id to get the complete object with its
     * children. It then builds recommendations from the first four children and voice cells from
     * children with audio. A null from either lookup returns before any list is touched, so
     * refreshData is skipped.
     */
    private void loadDataWhenCityMode() {

        ITourData itourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");
        if (itourData == null) return;
        itourData = TourDataTool.getCompleteTourDataForId(itourData.getTourId());
        if (itourData == null) return;
        loadCoverForSingleMode(itourData);

        CityObject cityObject = (CityObject) itourData;
        List<ITourData> spotList = new ArrayList<>();
        // Copies the children into a new list, so the loops below do not iterate over the city
        // object's own list.
        spotList.addAll(cityObject.getAllITourData());

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 1");

        if (recommendObjectList != null) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList 2");
            recommendObjectList.clear();
        } else {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList is null");
            recommendObjectList = new ArrayList<>();
        }
        // The city itself is always entry 0 and shows in the big card.
        recommendObjectList.add(itourData);

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList ");
        for (int j = 0; j < spotList.size(); j++) {
            ITourData data = spotList.get(j);
            Log.d("loadDataWhenCityMode", j + " " + data.getTourName() + " " + data.getTrueVoiceNum() + " " + data.getTourScore());
            if (recommendObjectList.size() >= 5) break;
            recommendObjectList.add(data);
        }
        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode recommendObjectList =" + recommendObjectList);

        //set voice
        cityOrCountryVoiceJSONObjects.clear();

        CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject;
        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects ");
        for (int j = 0; j < spotList.size(); j++) {
            ITourData data = spotList.get(j);
            Log.d("loadDataWhenCityMode", j + " " + data.getTourName() + " " + data.getTrueVoiceNum() + " " + data.getTourScore());
            if (cityOrCountryVoiceJSONObjects.size() >= 6) break;
            // Children of tour type 3 qualify by their audio flag, and all other types need a
            // positive true-voice count. Either way the list stops at six entries.
            if (data.getTourType() == 3) {
                if (data.isAudioFlag()) {
                    cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(data);
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }

            } else if (data.getTrueVoiceNum() > 0) {
                cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(data);
                cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);

            }
        }
        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode cityOrCountryVoiceJSONObjects cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());

        Log.d("loadDataWhenCityMode", "loadDataWhenCityMode spotList.size()=" + spotList.size());
        // As in scene mode, the more link is hidden when there are six spots or fewer, whatever
        // the number of voice cells.
        if (spotList.size() <= 6) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode v_voice_more.setVisibility(View.GONE)");

            setCVVoiceMore(false, "loadDataWhenCityMode");
        }
        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            Log.d("loadDataWhenCityMode", "loadDataWhenCityMode rv_voice.setVisibility(View.GONE)");
            cv_voice.setVisibility(View.GONE);
        }

        refreshData();
    }


    /**
     * Shows or hides the more arrow and its text together, so the two never disagree. Every call
     * logs to the same file name, and the caller's name goes into the log text.
     */
    private void setCVVoiceMore(boolean bShow, String strMethod) {
        Logd("loadDataWhenCityMode", "setCVVoiceMore bShow= " + bShow + " " + strMethod);
        if (bShow) {
            v_voice_more.setVisibility(View.VISIBLE);
            tv_voice_more.setVisibility(View.VISIBLE);
        } else {
            v_voice_more.setVisibility(View.GONE);
            tv_voice_more.setVisibility(View.GONE);
        }
    }

    /**
     * Appends strContent to a log file named after strMethod plus ".log" through MyApp.saveLog.
     */
    private void Logd(String strMethod, String strContent) {
        MyApp.saveLog(strContent, strMethod + ".log");
    }

    /**
     * Country loader. Recommendations depend on whether getNearbyObjects(200) finds anything. Hot
     * spots fill the city grid, and voice cells come from children with a positive true-voice
     * count. The main data is cast to CountryObject throughout.
     */
    private void loadDataWhenCountryMode() {

        ITourData itourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCountryMode");
        if (itourData == null) {
            MyApp.saveLogAbsolute("loadDataWhenCountryMode main null", "UncaughtExceptionHandler.txt");
            return;
        }

        loadCoverForSingleMode(itourData);

        if (recommendObjectList != null) {
            recommendObjectList.clear();
            CountryObject countryObject = ((CountryObject) itourData);
            List<SubObject> nearbyList = countryObject.getNearbyObjects(200);
            int nearbyCount = nearbyList.size();
            // With nothing nearby, the list holds the country plus its first four children of tour
            // type 0. j counts entries already in the list and starts at 1 for the country. The
            // loop therefore breaks when j reaches 5, and it also ends when the children run out.
            if (nearbyCount <= 0) {
                recommendObjectList.add(itourData);
                int i = 0, j = 1;
                while (i < ((CountryObject) itourData).getAllITourData().size()) {
                    ITourData itData = ((CountryObject) itourData).getAllITourData().get(i);
                    if (itData.getTourType() == 0) {
                        recommendObjectList.add(itData);
                        j = j + 1;
                    }
                    if (5 == j) break;
                    i = i + 1;
                }
            } else {
                // With something nearby, only a first nearby item of tour type 0 is used. Its city
                // object sets maxNum to the city's child count, capped at 5. That many entries are
                // then taken from the front of the country's child list, without the country
                // itself. Example: a nearby city with 3 children adds the country's first 3
                // children.
                CityObject mCurrentCity;
                ITourData currentObject = nearbyList.get(0);
                if (currentObject != null) {
                    int type;
                    type = currentObject.getTourType();
                    if (type == 0) {
                        mCurrentCity = DataLoad.loadCityObject(currentObject.getId());
                        if (mCurrentCity != null)
                        {
                            List<ITourData> cityList = mCurrentCity.getAllITourData();
                            int h = 0, j = 0;
                            int maxNum = (cityList.size() < 5) ? cityList.size() : 5;
                            while (j < ((CountryObject) itourData).getAllITourData().size()) {
                                ITourData itData = ((CountryObject) itourData).getAllITourData().get(j);
                                recommendObjectList.add(itData);
                                h = h + 1;
                                if ((maxNum == h))
                                    break;
                                j = j + 1;
                            }
                        }
                    }
                }
            }
        }
        // Hot spots replace the grid content. CityAdapter draws a HotSpot by its name and
        // thumbnail md5 and shows at most six.
        if (cityObjectList != null) {
            cityObjectList.clear();
            List<HotSpot> hotSpotList = ((CountryObject) itourData).hotSpotList;
            for (int i = 0; i < hotSpotList.size(); i++) {
                HotSpot hotSpot = hotSpotList.get(i);
                cityObjectList.add(hotSpot);
            }
        }

        // Voice cells are built only when the list is empty, so entries already present are kept
        // as they are.
        if (cityOrCountryVoiceJSONObjects.size() == 0) {
            CityOrCountryVoiceJSONObject cityOrCountryVoiceJSONObject;
            List<ITourData> allCityList = ((CountryObject) itourData).getAllITourData();
            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() allCityList=" + allCityList.size());
            ITourData itData;
            for (int i = 0; i < allCityList.size(); i++) {
                itData = allCityList.get(i);
                Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() itData=" + itData.getTourName() + " " + itData.getTrueVoiceNum());
                if (itData.getTrueVoiceNum() > 0) {
                    cityOrCountryVoiceJSONObject = TourDataTool.getCityOrCountryVoiceJSONObject(itData);
                    Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() before added");
                    cityOrCountryVoiceJSONObjects.add(cityOrCountryVoiceJSONObject);
                }
            }
            Log.d("loadDataWhenCountryMode", "loadDataWhenCountryMode() this.cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());

            // Here the more link is judged by the number of voice cells, unlike the city and scene
            // loaders, which count spots.
            if (cityOrCountryVoiceJSONObjects.size() <= 6) {
                setCVVoiceMore(false, "loadDataWhenCountryMode");
            }
            if (cityOrCountryVoiceJSONObjects.size() == 0) {
                cv_voice.setVisibility(View.GONE);
            }
        }

        refreshData();
    }


    /**
     * Common end of every loader. It runs only when all four main lists exist. It then notifies
     * the adapters, resizes the grids in refreshView, notifies the outer adapter after one second,
     * rebuilds the download card, calls onMainFragmentLoaded and requests weather. Any exception
     * is printed and skips the steps after it.
     */
    private void refreshData() {

        Log.d("loadDataWhenSceneMode", " refreshData() called ");
        try {
            if (topRecommendObjectList != null && recommendObjectList != null && cityObjectList != null && themePlayObjectList != null) {
                Log.d("loadDataWhenSceneMode", " refreshData() called inside");

                if (cityOrCountryVoiceJSONObjects != null) {
                    Log.d("loadDataWhenSceneMode", " refreshData() called cityOrCountryVoiceJSONObjects=" + cityOrCountryVoiceJSONObjects.size());
                    voiceAdapter.notifyDataSetChanged();
                }
                cityAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();
                // themePlayAdapter exists only when the app type is not 1 (see onCreate), so the
                // same test guards this call.
                if (GlobalParam.getCurrentAppType() != 1) {
                    themePlayAdapter.notifyDataSetChanged();
                }
                // TopPagerAdapter.notifyDataSetChanged also rebuilds its page views through
                // update(). It therefore runs before refreshView sets the adapter again and draws
                // one dot per item.
                topPagerAdapter.notifyDataSetChanged();
                refreshView();

                //download
                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 1");
                // Notifies the one-item outer adapter after a one-second delay, through a Handler
                // bound to the calling thread's looper. The rebind does not reload data, because
                // AllAdapter.onBindViewHolder loads only while isLoaded is false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allAdapter.notifyDataSetChanged();
                    }
                }, 1000);

                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 2");
                refreshDownloadDestination();

                Log.d("loadDataWhenSceneMode", " refreshDownloadDestination() called 3");
                if (onMainFragmentLoaded != null) {
                    Log.d("loadDataWhenSceneMode", " onMainFragmentLoaded() called");
                    onMainFragmentLoaded.onMainFragmentLoaded();
                }
                // Weather is requested on every refresh; reloadWeather is the separate retry path
                // for a label that is empty or unknown.
                getWeather();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Month number for the season title. In the code shown, only loadData sets it.
     */
    private int now_month;

    /**
     * Creates the lists before the adapters that wrap them. Every loader later clears and refills
     * these same objects; a replaced list would no longer be the one its adapter draws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topRecommendObjectList = new ArrayList<>();
        cityObjectList = new ArrayList<>();
        recommendObjectList = new ArrayList<>();
        themePlayObjectList = new ArrayList<>();
        cityOrCountryVoiceJSONObjects = new ArrayList<>();

        // ThemePlayAdapter is created only for app types other than 1. refreshData and
        // AllViewHolder test the same condition before touching it.
        if (GlobalParam.getCurrentAppType() != 1) {
            themePlayAdapter = new ThemePlayAdapter();
        }
        recommendAdapter = new RecommendAdapter(recommendObjectList);
        cityAdapter = new CityAdapter(cityObjectList);
        topPagerAdapter = new TopPagerAdapter(topRecommendObjectList);
        voiceAdapter = new CityAdapter(cityOrCountryVoiceJSONObjects);

        // Listens for "DataDownAction" broadcasts so single download cells can be redrawn. The
        // registration is paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");
        getActivity().registerReceiver(dataLoadBroadcastReceiver, intentFilter);

        // The timer field is static, so a new timer is scheduled only when none is running;
        // onDestroy cancels it and sets it back to null. The first tick comes at once, then one
        // every 5000 ms, and each tick posts to handler_set_msg.
        if (timerAutoMessage == null) {
            timerAutoMessage = new Timer();
            timerAutoMessage.scheduleAtFixedRate(autoMsgTask, 0, 5000);

            MyApp.saveLog("------> scheduleAtFixedRate called ", "handlerSetMsg.txt");

        }
    }

    /**
     * Undoes onCreate: it unregisters the receiver and cancels the message timer before calling
     * the superclass.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(dataLoadBroadcastReceiver);
        if (timerAutoMessage != null) {
            timerAutoMessage.cancel();
            timerAutoMessage = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the downloaded-destinations card from DownloadService, keeping only entries whose
     * download has finished. The card shows only for app type 2 when at least one exists, with
     * placeholders filling out rows of three. Until the holder has bound cv_download the method
     * does nothing.
     */
    public void refreshDownloadDestination() {
        if (cv_download != null) {
            List<DownloadDataBaseObject> downloadDataBaseObjects = DownloadService.getDownloadList();
            List dList = new ArrayList();
            for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                DownloadDataBaseObject off = downloadDataBaseObjects.get(i);
                if (off.isDownload()) {
                    dList.add(off);
                }
            }

            int mCurrentAppType = GlobalParam.getCurrentAppType();
            if (dList.size() > 0 && mCurrentAppType == 2) {
                cv_download.setVisibility(View.VISIBLE);
                this.downloadDataBaseObjects.clear();
                this.downloadDataBaseObjects.addAll(dList);

                // Padding rules: 1 or 2 entries pad to 3, and 4 or 5 pad to 6; exactly 3, or 6 or
                // more, need none. Example: 4 downloads get 2 placeholders, which fill two rows of
                // three.
                int minCount = 0;
                if (dList.size() < 3) {
                    minCount = 3;
                } else if (dList.size() > 3 && dList.size() < 6) {
                    minCount = 6;
                }

                if (minCount > 0) {
                    int addCount = minCount - this.downloadDataBaseObjects.size();
                    for (int i = 0; i < addCount; i++) {
                        Object o = new Object();
                        this.downloadDataBaseObjects.add(o);
                    }
                }

                // The how-to link is attached again on every refresh; setOnClickListener replaces
                // the previous listener, so they do not pile up.
                tv_offline_howto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHelperActivity(context);
                    }
                });

                // Each row is one cell square plus 50dp for the two text lines. More than three
                // real entries need two rows, and the adapter never shows more than six cells.
                if (dList.size() > 3) {
                    rv_download.getLayoutParams().height = (this.smallGridWidthAndHeight + DensityUtil.dip2px(50)) * 2;
                } else {
                    rv_download.getLayoutParams().height = this.smallGridWidthAndHeight + DensityUtil.dip2px(50);
                }

                // The more link opens DownloadActivity only when there are more than six
                // downloads, since the grid stops at six. Otherwise its listener is cleared, so a
                // listener left from an earlier refresh cannot fire.
                if (dList.size() > 6) {
                    tv_download_more.setVisibility(View.VISIBLE);

                    v_download_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, DownloadActivity.class);
                            context.startActivity(intent);
                        }
                    });

                } else {
                    v_download_more.setOnClickListener(null);
                    tv_download_more.setVisibility(View.GONE);
                }


            } else {
                cv_download.setVisibility(View.GONE);
                this.downloadDataBaseObjects.clear();
            }

            downloadAdapter.notifyDataSetChanged();
            dList.clear();
            downloadDataBaseObjects.clear();
        }
    }

    /**
     * Opens the local how-to page in WebViewWindow through the given context. This overload serves
     * the anonymous listener in refreshDownloadDestination; the other one uses the fragment's own
     * startActivity.
     */
    private void gotoHelperActivity(Context context) {
        String strTitle = context.getString(R.string.txt_title_howto);
        String strUrl = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";

        Bundle bundle = new Bundle();
        bundle.putString("title", strTitle);
        bundle.putString("url", strUrl);
        Intent myIntent = new Intent(context, WebViewWindow.class);
        myIntent.putExtras(bundle);
        context.startActivity(myIntent);

    }


    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Handles download broadcasts. Only data type 0 is handled. It searches the real entries for
     * one with the broadcast's tour type and id, skipping placeholders, and redraws just that
     * cell. A broadcast for an entry not in the card is ignored.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int tour_id = intent.getIntExtra("DataDownActionId", -1);
            int tour_type = intent.getIntExtra("DataDownActionType", -1);

            int data_type = intent.getIntExtra("DataDownActionDataType", -1);
            if (data_type == 0) {
                if (downloadDataBaseObjects != null && downloadDataBaseObjects.size() > 0) {
                    int position = -1;
                    for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                        Object o = downloadDataBaseObjects.get(i);
                        if (o instanceof DownloadDataBaseObject) {
                            DownloadDataBaseObject off = (DownloadDataBaseObject) o;
                            if (off.tour_type == tour_type) {
                                if (off.tour_id == tour_id) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (position >= 0) {
                        if (downloadAdapter != null) {
                            downloadAdapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        }
    };

    /**
     * Draws up to six download cells from the shared list, and placeholders show the empty layout.
     * A real cell shows its name, the straight-line distance from the rough device location and a
     * square thumbnail with rounded corners.
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        private List dataSource;

        public DownloadAdapter(List dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getItemCount() {
            if (dataSource == null) return 0;
            else if (dataSource.size() >= 6) return 6;
            else return dataSource.size();
        }

        @Override
        public void onBindViewHolder(final DownloadViewHolder holder, int position) {
            // Text and image are reset first, because holders are reused and the code below sets
            // them only on some paths.
            holder.textView_to.setText(null);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            Object o = dataSource.get(position);

            if (o instanceof DownloadDataBaseObject) {
                holder.ll_download_layout.setVisibility(View.VISIBLE);
                holder.ll_empty_layout.setVisibility(View.GONE);
                DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) o;

                holder.textView.setText(downloadDataBaseObject.tour_name);
                // When the complete tour data is not available, a data load is started instead,
                // and the cell keeps only its name and the default image.
                ITourData itd = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
                if (itd != null) {
                    GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
                    // A location within 0.01 degree of zero on either axis counts as unknown, and
                    // no distance is shown.
                    if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) {
                        SpannableString distanceString;
                        SpannableStringBuilder ssbDistance = null;
                        double lat1 = geoCoordinate.getLatitude();
                        double lon1 = geoCoordinate.getLongitude();
                        double lat2 = itd.getTourLat();
                        double lon2 = itd.getTourLng();
                        float[] results = new float[1];
                        // Location.distanceBetween writes the distance in metres into results[0].
                        // The value is truncated to an int, formatted by
                        // OtherUtil.FormatDistanceNew and coloured with a span after the distance
                        // label.
                        Location.distanceBetween(lat1, lon1,
                                lat2, lon2, results);
                        int distance = (int) results[0];
                        if (distance > -1) {
                            ssbDistance = new SpannableStringBuilder();
                            ssbDistance.append(getString(R.string.destance) + ":");
                            String sDistance = OtherUtil.FormatDistanceNew(distance, "1");
                            distanceString = new SpannableString(sDistance);

                            distanceString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_card_title)), 0, distanceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssbDistance.append(distanceString);
                        }
                        holder.textView_to.setText(ssbDistance);
                    }

                    String strDrawableName = itd.getThumbName();
                    holder.imageView.setTag(strDrawableName);
                    MyApp.getInstance().loadMidImageUnlimted(strDrawableName, holder.imageView, new OnImageDownloadedReturn() {

                        @Override
                        public void onSuccess(Bitmap bitmap, Object objTag, final ImageView iv, boolean bCanCancel) {
                            try {
                                bitmap = cropBitmapToSquare(bitmap);
                                final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                // The corner radius is the square's height divided by ratio, using
                                // integer division. Example: a 500 px thumbnail gets a 10 px
                                // radius.
                                roundedBitmapDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                                roundedBitmapDrawable.setAntiAlias(true);
                                if (getActivity() != null) {
                                    // Setting the drawable through runOnUiThread keeps the view
                                    // change on the main thread whatever thread calls onSuccess.
                                    // Once the fragment is detached, getActivity is null and the
                                    // image is dropped.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
                }
            } else {
                holder.ll_download_layout.setVisibility(View.GONE);
                holder.ll_empty_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment_destination, parent, false);
            ViewGroup.LayoutParams layoutParamss = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight + DensityUtil.dip2px(50));
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.getLayoutParams().height = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            imageView.getLayoutParams().width = imageView.getLayoutParams().height;

            view.setLayoutParams(layoutParamss);
            DownloadViewHolder viewHolder = new DownloadViewHolder(view);
            return viewHolder;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_download_layout, ll_empty_layout;
            public ImageView imageView;
            public TextView textView, textView_to;
            public LinearLayout ll_stroke_view;

            /**
             * The stroke frame takes the image's width, which onCreateViewHolder sets before
             * calling this constructor, and is made square.
             */
            public DownloadViewHolder(View itemView) {
                super(itemView);
                ll_download_layout = (LinearLayout) itemView.findViewById(R.id.ll_download_layout);
                ll_empty_layout = (LinearLayout) itemView.findViewById(R.id.ll_empty_layout);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                textView_to = (TextView) itemView.findViewById(R.id.textView_to);
                ll_stroke_view = (LinearLayout) itemView.findViewById(R.id.ll_stroke_view);
                LinearLayout.LayoutParams llls = (LinearLayout.LayoutParams) ll_stroke_view.getLayoutParams();
                llls.width = imageView.getLayoutParams().width;
                llls.height = llls.width;

                ll_download_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read at the current layout position when the tap happens, so
                        // a recycled holder opens the entry it now shows; placeholders do nothing.
                        Object o = dataSource.get(getLayoutPosition());
                        if (o instanceof DownloadDataBaseObject) {
                            DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject) o;
                            Context context = v.getContext();
                            Intent intent = new Intent(context, DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", downloadDataBaseObject.tour_id);
                            bundle.putInt("type", downloadDataBaseObject.tour_type);
                            bundle.putString("name", downloadDataBaseObject.tour_name);
                            intent.putExtras(bundle);
                            context.startActivity(intent);


                        }
                    }
                });


            }
        }
    }

    /**
     * Inflates the outer layout, whose one RecyclerView holds the whole page. context and
     * textSizePX are set here because every holder reads them. measureGrid runs before the
     * RecyclerView lays out, so the cell sizes are ready when the holders are created.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        textSizePX = DensityUtil.dip2px(14);
        View mainView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragment, null);
        rv_main = (RecyclerView) mainView.findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rv_main.setAdapter(allAdapter = new AllAdapter());

        measureGrid();
        return mainView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_voice_more: {
                Log.d("v_voice_more", "v_voice_more called ");
                // In app type 1, the voice more link opens a voice list for the main tour, chosen
                // by its tour type 0, 1 or 2; a missing main tour is only logged. Other app types
                // open NewModuleAllCityActivity.
                if (GlobalParam.getCurrentAppType() == 1) {
                    ITourData itourData = MyApp.getInstance().getMainTourData("MainFrag v_voice_more");

                    if (itourData != null) {
                        int iTourType = itourData.getTourType();
                        if (iTourType == 0) {
                            MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itourData, false);

                        } else if (iTourType == 1) {
                            MyApp.startMainTrueVoiceActivity(getActivity(), itourData, false);

                        } else if (iTourType == 2) {
                            Log.d("v_voice_more", "v_voice_more Scene called ");
                            MyApp.startCityTrueVoiceActivity_ITourData(getActivity(), itourData, false);

                        }
                    } else {
                        MyApp.saveLogAbsolute("v_voice_more main null", "UncaughtExceptionHandler.txt");
                    }
                } else {
                    startActivity(new Intent(getActivity(), NewModuleAllCityActivity.class));
                }

            }
            break;

            // Passes the complex list and the card title shown to ShowComplexListActivity.
            // loadComplexData attaches this listener only when there are more than six items.
            case R.id.v_complex_more: {
                ShowComplexListActivity.gotoShowComplexListActivity(getActivity(), complexObjectList, tv_complex_title.getText().toString());
            }
            break;
            case R.id.v_season_more:
                gotoMore(2);
                break;
            case R.id.v_theme_play_more:
                gotoMore(3);
                break;
            case R.id.view_go_to_tour: {
                MainActivity mainActivity = getMainActivity();
                if (null != mainActivity) {
                    mainActivity.gotoTour();
                }
            }
            break;
            // Closing the banner clears a static flag, so the handler stops showing the banner.
            // The flag is shared by every instance of the fragment.
            case R.id.btn_close_top_msg:
                cv_top_msg.setVisibility(View.GONE);
                b_cv_top_msg_on = false;
                break;
            case R.id.tv_top_msg_body:
                MyApp.saveLog("tv_top_msg_body called " + "  iPosition=" + iPosition, "handlerSetMsg.txt");
                MyApp.saveLog("tv_top_msg_body called " + "  msgArray.size()=" + msgArray.size(), "handlerSetMsg.txt");

                // iPosition is -1 before the first tick and can point past a list that has shrunk
                // since, so a tap is ignored unless it points at a current message.
                if (iPosition < 0 || iPosition >= msgArray.size())
                    return;
                // The message key is read as an int: "0" gives 0 and "1" gives 1.
                int iIndex = DataLoad.getIntVal(msgArray.get(iPosition)[1]);

                MyApp.saveLog("tv_top_msg_body called " + "  iIndex=" + iIndex, "handlerSetMsg.txt");
                MyApp.saveLog("tv_top_msg_body called " + "  msgArray.get(iPosition)[0]=" + msgArray.get(iPosition)[0], "handlerSetMsg.txt");
                MyApp.saveLog("tv_top_msg_body called " + "  msgArray.get(iPosition)[1]=" + msgArray.get(iPosition)[1], "handlerSetMsg.txt");

                // Key 0 is the trial or expiry message. Unless bFullVersion is set, Google Play
                // builds open the purchase screen with empty phone and order extras, and other
                // builds open MainActivity's code-entry dialog. Key 1 opens the list of other
                // apps.
                if (iIndex == 0) {
                    if (!bFullVersion) {
                        if (GooglePlayUtil.isGoogleVersion(context)) {
                            Intent intent = new Intent(context, PayMethodSelectGroupForGoogleActivity.class);
                            intent.putExtra("phone", "");
                            intent.putExtra("strOrderString", "");
                            context.startActivity(intent);
                        } else {
                            MainActivity mainActivity = getMainActivity();
                            if (null != mainActivity) {
                                mainActivity.enterGuiderUtil.createEnterCodeDialog();
                            }
                        }
                    }
                } else if (iIndex == 1)
                    gotoAllApp();
                break;
        }
    }

    /**
     * Google Play builds open the developer page named by the googledevname resource. Other builds
     * open WebMoreApp, passing the more_string text as its title.
     */
    private void gotoAllApp() {
        FragmentActivity context = getActivity();

        if (GooglePlayUtil.isGoogleVersion(context)) {
            String strAccountName = getResources().getString(R.string.googledevname);
            GooglePlayUtil.OpenGoogleAcct(context, strAccountName);
        } else {
            String strTitle = getResources().getString(R.string.more_string);

            Bundle bundle = new Bundle();
            bundle.putString("title", strTitle);
            Intent myIntent = new Intent(context, WebMoreApp.class);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
        }
    }

    /**
     * Shared by the season grid (cityAdapter) and the voice grid (voiceAdapter). It accepts
     * ModelCityObject, HotSpot or CityOrCountryVoiceJSONObject items, shows at most six, and draws
     * each as a round thumbnail with a one-line name. Any other type of item shows only the
     * default image.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        private List<Object> source;

        public CityAdapter(List<Object> source) {
            this.source = source;
        }

        @Override
        public int getItemCount() {
            if (source == null) return 0;
            if (source.size() <= 6) return source.size();
            else return 6;
        }

        @Override
        public void onBindViewHolder(final CityViewHolder holder, int position) {
            Object object = source.get(position);

            // The default image and empty text are set first, so a reused holder never shows its
            // previous item while the new thumbnail loads.
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            holder.textView.setText(null);
            if (object != null) {
                String strName = null;
                String strNamePicture = null;
                if (object instanceof ModelCityObject) {
                    ModelCityObject m = (ModelCityObject) object;
                    strNamePicture = m.getThumb_file_md5();
                    strName = m.getName();
                }
                if (object instanceof HotSpot) {
                    HotSpot h = (HotSpot) object;
                    strNamePicture = h.thumb_image_file_md5;
                    strName = h.name;
                }
                if (object instanceof CityOrCountryVoiceJSONObject) {
                    CityOrCountryVoiceJSONObject h = (CityOrCountryVoiceJSONObject) object;
                    strNamePicture = h.thumb_md5;
                    strName = h.name;
                }
                if (strName != null) {
                    holder.textView.setText(strName);
                }
                if (strNamePicture != null) {
                    holder.imageView.setTag(strNamePicture);
                    final String picture = strNamePicture;
                    MyApp.getInstance().loadMidImageUnlimted(strNamePicture, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Object objTag, final ImageView iv, boolean bCanCancel) {
                            // The bitmap is applied only if the view's tag still equals the key
                            // this bind asked for. A holder rebound to another item in the
                            // meantime carries a different tag and keeps its own image.
                            if (holder.imageView.getTag() != null && iv.getTag() != null
                                    && iv.getTag().equals(picture) && bitmap != null) {
                                final RoundedBitmapDrawable roundedBitmapDrawable;
                                bitmap = cropBitmapToSquare(bitmap);
                                roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                // A radius of half the width turns the cropped square into a
                                // circle.
                                roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / 2);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.imageView.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        }


        /**
         * Builds the cell in code: a square of smallGridWidthAndHeight, a centred column 8dp
         * smaller holding an image at 80 percent of the column plus one text line, and a full-size
         * top view for touch feedback. Example at 3x density: a 340 px cell gives a 316 px column
         * and a 252 px image. Tags let CityViewHolder find the parts.
         */
        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParamsParent = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight);
            relativeLayout.setLayoutParams(layoutParamsParent);

            LinearLayout ll_parent = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            ll_parent.setLayoutParams(layoutParams);
            ll_parent.setGravity(Gravity.CENTER);

            LinearLayout containerLayout = new LinearLayout(parent.getContext());
            int width = smallGridWidthAndHeight - DensityUtil.dip2px(8);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, width);
            containerLayout.setGravity(Gravity.CENTER);
            containerLayout.setLayoutParams(layoutParams1);
            containerLayout.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(parent.getContext());
            int containterImageWidth = (int) (width * 0.8f);
            ViewGroup.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(containterImageWidth, containterImageWidth);
            imageView.setLayoutParams(layoutParams2);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");

            TextView textView = new TextView(parent.getContext());
            ViewGroup.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
            ((LinearLayout.LayoutParams) layoutParams3).topMargin = DensityUtil.dip2px(4);
            textView.setLayoutParams(layoutParams3);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(parent.getResources().getColor(R.color.color_card_more));
            textView.setEllipsize(TextUtils.TruncateAt.END);

            containerLayout.addView(imageView);
            containerLayout.addView(textView);

            ll_parent.addView(containerLayout);
            relativeLayout.addView(ll_parent);

            View view = new View(getContext());
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(-1, -1);
            view.setLayoutParams(layoutParams4);
            view.setTag("topView");
            // If the theme attribute cannot be read, the cell simply has no touch highlight.
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                //noinspection deprecation
                view.setBackgroundDrawable(backgroundDrawable);
            } catch (Exception e) {
            }
            relativeLayout.addView(view);

            CityViewHolder viewHolder = new CityViewHolder(relativeLayout);
            return viewHolder;
        }


        public class CityViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;

            public CityViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewWithTag("textView");
                imageView = (ImageView) itemView.findViewWithTag("imageView");
                // Network rules come first. App type 2 always needs a connection, while other
                // types need one only while the main tour's audio data is incomplete. Then a voice
                // entry of type 3 opens the city voice screen when it has complex items, and
                // otherwise the spot voice screen with the whole list and position. Other voice
                // entries open the city voice screen. Any other item loads its complete tour data
                // and opens the detail screen only on success.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (GlobalParam.getCurrentAppType() == 2) {
                            if (!NetworkUtils.isConnectInternet(context)) {
                                Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            ITourData mainData = MyApp.getInstance().getMainTourData("CityViewHolder");
                            if (!TourDataTool.isAllAudioDataComplete(mainData.getId(), mainData.getTourType())) {
                                if (!NetworkUtils.isConnectInternet(context)) {
                                    Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }


                        // The item is read at the tap's layout position, so a recycled holder acts
                        // on the item it now shows.
                        Object object = source.get(getLayoutPosition());
                        if (object != null) {
                            if (object instanceof CityOrCountryVoiceJSONObject) {
                                CityOrCountryVoiceJSONObject oo = (CityOrCountryVoiceJSONObject) object;
                                if (oo.object_type_id == 3) {
                                    ITourData itourData = TourDataTool.getCompleteTourDataForId(oo.complex_id, oo.object_type_id);
                                    if (itourData != null && ((itourData.getComplexNum()) > 0)) {
                                        MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(),
                                                oo, false);
                                        return;
                                    } else {
                                        MyApp.startSpotTrueVoiceActivity((AppCompatActivity) getActivity(), source, getLayoutPosition());
                                        return;
                                    }
                                } else {
                                    MyApp.startCityTrueVoiceActivity_CityOrCountryVoiceJSONObject((AppCompatActivity) getActivity(),
                                            oo, false);
                                    return;
                                }

                            } else {
                                // The intent's id and type extras choose which data to load; the
                                // activity is started only from the Success callback, and Failure
                                // does nothing.
                                final Intent intent = getToDetailActivityIntent((AppCompatActivity) getActivity(), object);
                                Bundle bundle = intent.getExtras();
                                TourDataTool.loadCompleteTourDataForId(bundle.getInt("id"), bundle.getInt("type"), new TourDataTool.onTourDataLoadListener() {
                                    @Override
                                    public void Success(ITourData tourData) {
                                        getContext().startActivity(intent);
                                    }

                                    @Override
                                    public void Failure() {

                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * MoreActivity chooses its list from the data extra: 2 for the season more link and 3 for the
     * theme more link. The theme cells pass 7 directly.
     */
    private void gotoMore(int position) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("data", position);
        startActivity(intent);
    }

    /**
     * Derives cell sizes from the screen width minus the card margin on both sides; small cells
     * fit three across and big cells two across. Example: a width of 1080 and a margin of 30 give
     * (1080 - 60) / 3 = 340 and (1080 - 60) / 2 = 510.
     */
    private void measureGrid() {
        float pad = getResources().getDimension(R.dimen.card_left_right_margin);
        float smallGridWidthAndHeightF = (screenWidth());
        float bigGridWidthAndHeightF = (screenWidth() - pad * 2) / 2;
        smallGridWidthAndHeight = (int) (smallGridWidthAndHeightF - pad * 2) / 3;
        bigGridWidthAndHeight = (int) bigGridWidthAndHeightF;
    }

    /**
     * Pixel sizes set by measureGrid. Every holder builder reads them, so they must be set before
     * any holder is created.
     */
    private int smallGridWidthAndHeight, bigGridWidthAndHeight;

    /**
     * Returns the top pager and its dots to page 0. Each grid is sized to one row for up to three
     * items and two rows otherwise, in line with the six-item caps. In app type 1 the season title
     * shows the recommend-city text; otherwise it shows the season text with now_month. Any
     * exception clears isRefreshView.
     */
    private void refreshView() {
        Log.d("loadDataWhenSceneMode", " refreshView() called inside");

        try {
            // Setting the adapter again makes the pager build its pages from the views that
            // update() has just rebuilt.
            vp_top.setAdapter(topPagerAdapter);
            addSelector(ll_vp_item, topRecommendObjectList.size());
            settemSelect(ll_vp_item, 0);

            rv_recommend_scene.getLayoutParams().height = bigGridWidthAndHeight;
            if (GlobalParam.getCurrentAppType() == 1) {
                tv_season_play.setText(getString(R.string.recommend_city));
            } else {
                String strTitle = getString(R.string.season_play);
                tv_season_play.setText(String.format(strTitle, now_month));
            }
            ViewGroup.LayoutParams layoutParams2 = rv_season.getLayoutParams();
            if (cityObjectList.size() <= 3) {
                layoutParams2.height = smallGridWidthAndHeight;
            } else {
                layoutParams2.height = smallGridWidthAndHeight * 2;
            }

            ViewGroup.LayoutParams layoutParams3 = rv_theme_play.getLayoutParams();
            if (themePlayObjectList.size() <= 3) {
                layoutParams3.height = smallGridWidthAndHeight;
            } else {
                layoutParams3.height = smallGridWidthAndHeight * 2;
            }

            if (cityOrCountryVoiceJSONObjects != null) {
                ViewGroup.LayoutParams layoutParams4 = rv_voice.getLayoutParams();
                if (cityOrCountryVoiceJSONObjects.size() <= 3) {
                    layoutParams4.height = smallGridWidthAndHeight;
                } else {
                    layoutParams4.height = smallGridWidthAndHeight * 2;
                }
                Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects");
            }

            isRefreshView = true;
        } catch (Exception e) {
            isRefreshView = false;
        }
        Log.d("loadDataWhenSceneMode", " refreshView() called cityOrCountryVoiceJSONObjects 2");
    }

    /**
     * True when the last refreshView finished without an exception.
     */
    private boolean isRefreshView = false;

    /**
     * Cuts the centred square out of a bitmap. A wide bitmap is cut across first, after which the
     * second cut keeps the whole square; a tall bitmap is cut only by the second step. Example:
     * 400x300 keeps x from 50 to 350, and 300x400 keeps y from 50 to 350.
     */
    private Bitmap cropBitmapToSquare(Bitmap bitmap) {
        Bitmap bitmap1;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap1 = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );
            bitmap = bitmap1;

        }
        bitmap1 = Bitmap.createBitmap(
                bitmap,
                0,
                bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                bitmap.getWidth(),
                bitmap.getWidth()
        );
        return bitmap1;
    }

    /**
     * Hands presses in the complex list to ComplexItemPressHandler, together with the host
     * activity and the item's complex type.
     */
    @Override
    public void onComplexItemAdapterItemPress(ComplexItemAdapter complexItemAdapter, int position, int complexType) {
        ComplexItemPressHandler.processPress(complexItemAdapter, position, getActivity(), complexType);
    }


    /**
     * Theme grid for apps whose type is not 1. It shows up to six cells, each with an image, a
     * tinted bottom strip with the name and a touch overlay. The items come straight from
     * themePlayObjectList rather than from a list passed in.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder> {

        /**
         * Created when the first holder is built and then reused as the strip background of every
         * later cell.
         */
        private Drawable drawableMask;

        @SuppressLint("NewApi")
        @Override
        public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout ll_main = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight);
            ll_main.setLayoutParams(layoutParams);
            ll_main.setOrientation(LinearLayout.VERTICAL);
            ll_main.setGravity(Gravity.CENTER);
            ll_main.setTag("rootView");
            // Transition names need API 21 or later, hence the version check.
            if (android.os.Build.VERSION.SDK_INT > 19) {
                ll_main.setTransitionName("main");
            }

            int size = smallGridWidthAndHeight - DensityUtil.dip2px(8);

            RelativeLayout rl_c = new RelativeLayout(parent.getContext());
            rl_c.setLayoutParams(new LinearLayout.LayoutParams(size, size));

            ImageView imageView = new ImageView(parent.getContext());
            ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(-1, -1);
            imageView.setLayoutParams(layoutParams1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            ViewGroup.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(24));
            ((RelativeLayout.LayoutParams) layoutParams5).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.setLayoutParams(layoutParams5);

            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(layoutParams3);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");

            View view = new View(parent.getContext());
            ViewGroup.LayoutParams layoutParams4 = new ViewGroup.LayoutParams(-1, -1);
            view.setLayoutParams(layoutParams4);
            if (drawableMask == null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
                // size and ratio are ints, so the radius is truncated before it becomes a float.
                // Example: a 332 px cell gives 332 / 50 = 6. The radii array lists top-left,
                // top-right, bottom-right and bottom-left pairs, so only the bottom corners are
                // rounded.
                float dimension = size / ratio;
                gradientDrawable.setCornerRadii(new float[]{0,
                        0, 0, 0, dimension, dimension, dimension, dimension});
                drawableMask = gradientDrawable;
            }
            relativeLayout.setBackgroundDrawable(drawableMask);
            view.setTag("view");

            relativeLayout.addView(textView);
            rl_c.addView(imageView);
            rl_c.addView(relativeLayout);
            rl_c.addView(view);
            View topView = new View(getContext());
            RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            topView.setLayoutParams(rllayoutParams);
            topView.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                //noinspection deprecation
                topView.setBackgroundDrawable(backgroundDrawable);
            } catch (Exception e) {
            }
            rl_c.addView(topView);

            ll_main.addView(rl_c);
            ThemePlayViewHolder themePlayViewHolder = new ThemePlayViewHolder(ll_main);
            return themePlayViewHolder;
        }

        @Override
        public void onBindViewHolder(final ThemePlayViewHolder holder, int position) {
            holder.image.setImageBitmap(ImageDownLoader.getDefaultBitmapRound());
            ThemePlayObject themePlayObject = themePlayObjectList.get(position);
            if (themePlayObject != null) {
                holder.textView.setText(themePlayObject.name);

                // Concatenating with "" turns a null md5 into the text "null" rather than passing
                // null on.
                String picture_MD5 = themePlayObject.thumb_file_md5 + "";

                holder.image.setTag(picture_MD5);

                MyApp.getInstance().loadMidImage(picture_MD5, holder.image, new OnImageDownloadedReturn() {

                    @Override
                    public void onSuccess(Bitmap bitmap, Object objTag, final ImageView iv, boolean bCanCancel) {
                        // The bitmap is applied only if the view's tag still equals this bind's
                        // md5, so a cell rebound to another theme is not overwritten.
                        if (holder.image.getTag() != null && iv.getTag() != null) {
                            if ((iv.getTag().equals(picture_MD5))) {
                                bitmap = cropBitmapToSquare(bitmap);
                                final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                roundedBitmapDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                                roundedBitmapDrawable.setAntiAlias(true);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.image.setImageDrawable(roundedBitmapDrawable);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });

            }
        }


        @Override
        public int getItemCount() {
            // Caps the grid at six cells, matching the two-row height that refreshView sets.
            if (themePlayObjectList.size() > 6) {
                return 6;
            }
            return themePlayObjectList.size();
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(final View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image = (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("topView");
                // A tap opens MoreActivity with data 7, the theme's name as title and its type as
                // the id extra, reading the theme at the current layout position.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemePlayObject themePlayObject = themePlayObjectList.get(getLayoutPosition());
                        if (themePlayObject != null) {
                            AppCompatActivity activity = (AppCompatActivity) getActivity();
                            Intent intent = new Intent(activity, MoreActivity.class);
                            intent.putExtra("data", 7);
                            intent.putExtra("title", themePlayObject.name);
                            intent.putExtra("id", themePlayObject.type);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Two cells side by side in a two-column grid. Position 0 is a big card for the first
     * recommendation, and position 1 is a nested 2x2 SmallAdapter for entries 1 to 4. An empty
     * list shows nothing, and any other list shows both cells, with unused small cells hidden.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        public List<Object> recommendObjects;
        /**
         * View types that also name the holder kind: TYPE_VIEW holds an image card and
         * TYPE_ADAPTER a nested RecyclerView.
         */
        public int TYPE_VIEW = 0, TYPE_ADAPTER = 1;

        public RecommendAdapter(List<Object> recommendObjects) {
            this.recommendObjects = recommendObjects;
        }

        @Override
        public int getItemCount() {
            if (recommendObjects.size() == 0) return 0;
            else return 2;
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            // The position is used directly as the view type, matching getItemViewType for the two
            // positions.
            int itemViewType = position;
            if (itemViewType == 0) {
                if (holder.ViewType == TYPE_VIEW) {
                    Object o = recommendObjects.get(0);
                    if (o != null) {
                        holder.textView.setText(null);
                        // The wide default image is set first, so a reused holder shows no stale
                        // picture while the new one loads.
                        holder.imageView.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
                        String strName = null;
                        String picture_MD5 = null;
                        if (o instanceof RecommendObject) {
                            RecommendObject recommendObject = (RecommendObject) o;
                            strName = recommendObject.name;
                            picture_MD5 = recommendObject.thumb_file_md5;
                        } else if (o instanceof ITourData) {
                            ITourData data = (ITourData) o;
                            strName = data.getTourName();
                            picture_MD5 = data.getThumbName();
                        }
                        if (strName != null) {
                            holder.textView.setText(strName);
                        }
                        if (picture_MD5 != null) {
                            holder.imageView.setTag(picture_MD5);

                            final ImageView iv_topimg = holder.imageView;

                            {
                                final String strDrawableName = picture_MD5;
                                // The big card loads its thumbnail itself. A cached file under the
                                // thumb path is decoded on the calling thread. Otherwise a new
                                // thread downloads it, and the decode and set happen on the UI
                                // thread.
                                if ((strDrawableName != null) && (!strDrawableName.isEmpty())) {
                                    File f = new File(DefinitionAdv.getThumbPath() + File.separator + strDrawableName);
                                    if (f.exists() && f.isFile()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(f.toString());

                                        if (iv_topimg.getTag() != null) {
                                            if (iv_topimg.getTag().equals(strDrawableName)) {
                                                iv_topimg.setImageBitmap(bitmap);
                                            }
                                        }
                                    } else {
                                        // thumbnail not cached yet: download it in the background
                                        final String icon = strDrawableName;
                                        Runnable exeRunnable = new Runnable() {
                                            public void run() {
                                                final ImageDownloadStatus imageDownloadStatus = new ImageDownloaderClass().DownloadMidPicture(icon);
                                                // Only status 10001 leads to a decode; any other
                                                // status leaves the default image.
                                                if (imageDownloadStatus.getStatus() == 10001) {
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final File f = imageDownloadStatus.getFile();
                                                                if (f.exists() && f.isFile()) {
                                                                    final Bitmap bitmap = BitmapFactory.decodeFile(f.toString());

                                                                    // The tag check stops a finished download from
                                                                    // replacing the image of a card that has since been
                                                                    // bound to another entry.
                                                                    if ((iv_topimg.getTag() != null) && (iv_topimg.getTag().equals(icon))) {
                                                                        iv_topimg.setImageBitmap(bitmap);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        };
                                        new Thread(exeRunnable).start();
                                    }
                                }
                            }

                        }
                    }
                }
            } else if (itemViewType == 1) {
                if (holder.ViewType == TYPE_ADAPTER) {
                    // A new SmallAdapter is attached on each bind of position 1. It reads
                    // recommendObjects through the enclosing adapter, so it always sees the
                    // current entries.
                    RecommendAdapter.SmallAdapter adapter = new SmallAdapter();

                    holder.recyclerView.setAdapter(adapter);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (position == 0)
                return TYPE_VIEW;
            return TYPE_ADAPTER;
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setGravity(Gravity.CENTER);
            // Each outer cell is a square of bigGridWidthAndHeight, the same size refreshView
            // gives to the grid's height.
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight));
            int holderType;
            if (viewType == 0) {
                holderType = TYPE_VIEW;
                linearLayout.addView(getContentView(bigGridWidthAndHeight, parent.getContext()));
            } else if (viewType == 1) {
                holderType = TYPE_ADAPTER;
                RecyclerView recyclerView = new RecyclerView(parent.getContext());
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight));
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setTag("recyclerView");
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
                linearLayout.addView(recyclerView);
            } else {
                holderType = 0;
            }

            return new RecommendViewHolder(linearLayout, holderType, 0);
        }

        /**
         * Always four cells: cell p shows recommendObjects[p + 1], and a missing entry leaves the
         * cell invisible.
         */
        public class SmallAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

            @Override
            public void onBindViewHolder(final RecommendAdapter.RecommendViewHolder holder, int position) {
                Object object = null;
                try {
                    // Reads past the end are caught and treated as no entry. For example, a list
                    // of three entries fills two cells, and the other two stay invisible.
                    object = recommendObjects.get(position + 1);
                } catch (Exception e) {
                }
                if (object != null) {
                    String strName = null;
                    String picture_MD5 = null;
                    if (object instanceof RecommendObject) {
                        RecommendObject recommendObject = (RecommendObject) object;
                        strName = recommendObject.name;
                        picture_MD5 = recommendObject.thumb_file_md5;
                    } else if (object instanceof ITourData) {
                        ITourData data = (ITourData) object;
                        strName = data.getTourName();
                        picture_MD5 = data.getThumbName();
                    }

                    if (holder.ViewType == TYPE_VIEW) {
                        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
                        holder.textView.setText(null);
                        if (strName != null) {
                            holder.textView.setText(strName);
                        }
                        if (picture_MD5 != null) {
                            holder.imageView.setTag(picture_MD5);
                            final String picture = picture_MD5;

                            MyApp.getInstance().loadMidImageUnlimted(picture_MD5, holder.imageView, new OnImageDownloadedReturn() {

                                @Override
                                public void onSuccess(Bitmap bitmap, Object objTag, final ImageView iv, boolean bCanCancel) {

                                    if (holder.imageView.getTag() != null && iv.getTag() != null) {

                                        if ((iv.getTag().equals(picture))) {
                                            bitmap = cropBitmapToSquare(bitmap);
                                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                            // The radius is the cropped square's width divided by
                                            // ratio, using integer division; a 250 px square gets
                                            // 5 px.
                                            roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / ratio);
                                            if (getActivity() != null) {
                                                final RoundedBitmapDrawable finalRoundedBitmapDrawable = roundedBitmapDrawable;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        holder.imageView.setImageDrawable(finalRoundedBitmapDrawable);
                                                    }
                                                });
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        }
                    }
                } else {
                    holder.itemView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public RecommendAdapter.RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout linearLayout = new LinearLayout(parent.getContext());
                // Small cells are half the big size, so four of them fill the second big cell as a
                // 2x2 grid.
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(bigGridWidthAndHeight / 2, bigGridWidthAndHeight / 2));
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.addView(getContentView(bigGridWidthAndHeight / 2, parent.getContext()));
                // An adapterType of 1 makes the tap handler add one to the layout position, which
                // matches the p + 1 offset used in binding.
                RecommendAdapter.RecommendViewHolder recommendViewHolder = new RecommendViewHolder(linearLayout, TYPE_VIEW, 1);
                return recommendViewHolder;
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        }

        /**
         * Builds an image card the given size less 8dp, with a 24dp bottom strip holding the
         * white, centred, single-line name and a full-size touch overlay. The tags let
         * RecommendViewHolder find each part, and a new strip drawable is made for every card.
         */
        private View getContentView(int size, Context context) {

            int imageWidth;
            if (size == bigGridWidthAndHeight) {
                imageWidth = bigGridWidthAndHeight - DensityUtil.dip2px(8);
            } else {
                imageWidth = size - DensityUtil.dip2px(8);
            }

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
            relativeLayout.setTag("contentView");

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");
            relativeLayout.addView(imageView);

            RelativeLayout rl = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(24));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.setLayoutParams(layoutParams1);
            rl.setTag("bottomRelativeLayout");

            relativeLayout.addView(rl);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
            // The radius uses integer division, as in the theme grid, and only the bottom two
            // corners of the strip are rounded.
            float dimen = imageWidth / ratio;
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, dimen, dimen, dimen, dimen});
            rl.setBackgroundDrawable(gradientDrawable);

            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            rl.addView(textView);

            View topView = new View(getContext());
            RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            topView.setLayoutParams(rllayoutParams);
            topView.setTag("topView");
            try {
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                //noinspection deprecation
                topView.setBackgroundDrawable(backgroundDrawable);
            } catch (Exception e) {
            }
            relativeLayout.addView(topView);

            return relativeLayout;
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public ImageView imageView;
            public RecyclerView recyclerView;
            public int ViewType;
            public RelativeLayout bottomRelativeLayout;
            public RelativeLayout contentView;

            @SuppressLint("NewApi")
            public RecommendViewHolder(final View itemView, int ViewType, final int adapterType) {
                super(itemView);
                this.ViewType = ViewType;
                if (ViewType == TYPE_VIEW) {
                    contentView = (RelativeLayout) itemView.findViewWithTag("contentView");
                    imageView = (ImageView) itemView.findViewWithTag("imageView");
                    bottomRelativeLayout = (RelativeLayout) itemView.findViewWithTag("bottomRelativeLayout");
                    textView = (TextView) itemView.findViewWithTag("textView");
                    View topview = itemView.findViewWithTag("topView");
                    topview.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = adapterType + getLayoutPosition();
                            Object object = recommendObjects.get(i);
                            if (object != null) {
                                getActivity().startActivity(getToDetailActivityIntent((AppCompatActivity) getActivity(), object));
                            }
                        }
                    });

                } else if (ViewType == TYPE_ADAPTER) {
                    recyclerView = (RecyclerView) itemView.findViewWithTag("recyclerView");
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        // Nested scrolling is turned off for the inner grid so drags scroll the
                        // outer page instead. The call needs API 21 or later.
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Pages for the top banner. update() rebuilds views from items and is called by
     * notifyDataSetChanged, and getCount follows views, so pages exist only after a notify. update
     * skips the rebuild when items is empty.
     */
    public class TopPagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<TopRecommendObject> items;
        /**
         * An image name equal to this is read from the app's assets instead of being downloaded.
         */
        public static final String countrycover = "appcover.jpg";

        public TopPagerAdapter(List<TopRecommendObject> items) {
            this.items = items;
            this.views = new ArrayList<>();

        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the view built beforehand for this position; the same instance is added here
            // and removed in destroyItem.
            View v = views.get(position);
            TextView top = (TextView) v.findViewWithTag("top");
            TextView bottom = (TextView) v.findViewWithTag("bottom");
            String desc = items.get(position).desc;
            // The description may hold two lines separated by CRLF. One part goes to the large top
            // text, and two parts go to the top and bottom texts; three or more set neither.
            String[] s = desc.split("\r\n");
            if (s.length == 1) {
                top.setText(desc);
            } else if (s.length == 2) {
                top.setText(s[0]);
                bottom.setText(s[1]);
            }
            if (android.os.Build.VERSION.SDK_INT >= 21)
                v.setTransitionName("image");
            final ImageView imageView = (ImageView) v.findViewWithTag("tag");
            // The default image shows until the asset or download result replaces it.
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            if (items.get(position).image.equals(countrycover)) {
                try {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(MyApp.getInstance().getAssets().open(countrycover)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {

                MyApp.getInstance().loadMidImageUnlimted(items.get(position).image, imageView, new OnImageDownloadedReturn() {

                    @Override
                    public void onSuccess(final Bitmap bitmap, Object objTag, final ImageView iv, boolean bCanCancel) {
                        try {
                            // runOnUiThread keeps the view change on the main thread, and after
                            // the fragment detaches the bitmap is dropped.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
            v.findViewWithTag("topView").setOnClickListener(new OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    TopRecommendObject topRecommendObject = items.get(position);
                    // Type 10 treats the id as a URL and opens WebViewActivity. Types 0 to 3 open
                    // the detail screen through MainActivity, and any other type ignores the tap.
                    if (topRecommendObject.type == 10) {
                        String id = topRecommendObject.id;
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", id);
                        startActivity(intent);
                    } else if (topRecommendObject.type == 0
                            || topRecommendObject.type == 2
                            || topRecommendObject.type == 3
                            || topRecommendObject.type == 1) {
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        Intent intent = getToDetailActivityIntent(activity, topRecommendObject);
                        getActivity().startActivity(intent);
                    }
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object, so checking identity
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.d("liming", "notifyDataSetChanged" + items.size());
            update();
        }

        /**
         * Builds one page per item: a full-size cropped image, a centred column with a large top
         * text and a small bottom text, and a touch overlay on top. The tags "tag", "top",
         * "bottom" and "topView" are what instantiateItem looks up.
         */
        public void update() {
            if (items.size() > 0) {
                views.clear();
                for (int i = 0; i < items.size(); i++) {
                    RelativeLayout rl = new RelativeLayout(getContext());
                    rl.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    rl.addView(imageView);
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(-2, -2);
                    rllp.leftMargin = DensityUtil.dip2px(16);
                    rllp.rightMargin = DensityUtil.dip2px(16);
                    rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    linearLayout.setLayoutParams(rllp);
                    linearLayout.setGravity(Gravity.CENTER);
                    rl.addView(linearLayout);
                    // text
                    TextView text = new TextView(getContext());
                    text.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    text.setTag("top");
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.xunfei_activity_title));
                    linearLayout.addView(text);
                    TextView text2 = new TextView(getContext());
                    text2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                    text2.setTag("bottom");
                    text2.setGravity(Gravity.CENTER);
                    text2.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                    linearLayout.addView(text2);

                    View topView = new View(getContext());
                    RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(-1, -1);
                    topView.setLayoutParams(rllayoutParams);
                    topView.setTag("topView");
                    try {
                        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                        Drawable backgroundDrawable = typedArray.getDrawable(0);
                        typedArray.recycle();
                        //noinspection deprecation
                        topView.setBackgroundDrawable(backgroundDrawable);
                    } catch (Exception e) {
                    }
                    rl.addView(topView);

                    views.add(rl);
                }

            }
        }
    }

    /**
     * One item holding the whole page. The first bind runs the loader that matches the app and
     * scene types. isLoaded stops later rebinds, such as the delayed notify in refreshData, from
     * loading again.
     */
    public class AllAdapter extends RecyclerView.Adapter<AllAdapter.AllViewHolder> {
        boolean isLoaded;

        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment, parent, false);
            AllViewHolder holder = new AllViewHolder(view);
            return holder;
        }

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(AllViewHolder holder, int position) {
            // Loading here rather than in onCreate means the holder constructor has already
            // assigned every view field the loaders touch, such as cv_voice and cv_complex.
            if (!isLoaded) {
                if (GlobalParam.getCurrentAppType() == 1) {
                    // Main scene type 1 is loaded as a country, 0 as a city and 2 as a scene. Any
                    // other value loads no cards, but complex data is still loaded.
                    if (GlobalParam.getInstance().getAppMainSceneType() == 1) {
                        Log.d("liming", "23333:loadCountry");
                        loadDataWhenCountryMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                        Log.d("liming", "23333:loadCity");
                        loadDataWhenCityMode();
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                        Log.d("liming", "23333:loadScene");
                        loadDataWhenSceneMode();
                    }
                    loadComplexData();
                } else {
                    Log.d("liming", "23333:loadWorld");
                    if (cv_complex.getVisibility() != View.GONE)
                        cv_complex.setVisibility(View.GONE);
                    loadData();
                }
                isLoaded = true;
                Log.d("liming", "6666555545:");
            }
        }

        /**
         * Tap counter for the voice card; see its click listener.
         */
        int counterClick = 0;

        @Override
        public int getItemCount() {
            return 1;
        }

        public class AllViewHolder extends RecyclerView.ViewHolder {

            /**
             * Assigns every view field the fragment uses and wires the click handlers. It runs
             * when the single holder is created, so code that runs before then finds these fields
             * null.
             */
            @SuppressLint("NewApi")
            public AllViewHolder(View itemView) {
                super(itemView);
                cv_top_msg = (CardView) itemView.findViewById(R.id.cv_top_msg);
                btn_close_top_msg = (Button) itemView.findViewById(R.id.btn_close_top_msg);
                btn_close_top_msg.setOnClickListener(MainFragment.this);
                tv_top_msg_body = (MarqueeTextView) itemView.findViewById(R.id.tv_top_msg_body);
                tv_top_msg_body.setOnClickListener(MainFragment.this);
                tv_top_msg_body.getPaint().setAntiAlias(true);
                cv_top = (CardView) itemView.findViewById(R.id.cv_top);

                cv_trip_note = (CardView) itemView.findViewById(R.id.cv_trip_note);
                ll_view_trip_note = (LinearLayout) itemView.findViewById(R.id.ll_view_trip_note);
                ll_view_trip_note.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class); // 轨迹界面
                        startActivity(intent);
                    }
                });

                ll_make_trip_note = (LinearLayout) itemView.findViewById(R.id.ll_make_trip_note);
                ll_make_trip_note.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMainFragmentLoaded != null) {
                            onMainFragmentLoaded.createTraceLine();
                        }
                    }
                });


                int iCurrentId = 0;
                int iCurrentType = 0;
                // Without a MainActivity host, the current id and type both stay 0.
                MainActivity mainActivity = getMainActivity();
                if (null != mainActivity) {
                    iCurrentId = mainActivity.iCurrentId;
                    iCurrentType = mainActivity.iCurrentType;
                }
                cv_all_btns = (CardView) itemView.findViewById(R.id.cv_all_btns);

                // When a guide exists for the current id and type, the card of buttons replaces
                // the trip-note card.
                if (GlobalParam.isGuideExist(iCurrentId,
                        iCurrentType)) {
                    cv_all_btns.setVisibility(View.VISIBLE);
                    cv_trip_note.setVisibility(View.GONE);
                } else {
                    cv_all_btns.setVisibility(View.GONE);
                    cv_trip_note.setVisibility(View.VISIBLE);
                }

                ll_my_story = (LinearLayout) itemView.findViewById(R.id.ll_my_story);
                ll_my_story.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class); // 轨迹界面
                        startActivity(intent);
                    }
                });

                ll_main_notes = (LinearLayout) itemView.findViewById(R.id.ll_main_notes);
                ll_main_notes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoCityInfoActivity();
                    }
                });
                tv_main_notes = (TextView) itemView.findViewById(R.id.tv_main_notes);

                // Picks the guide label for current types 0 to 3; other non-negative types get an
                // empty label. gotoCityInfoActivity reuses this label as the title.
                if (iCurrentType >= 0) {
                    String strInfo = "";
                    if (iCurrentType == 0)
                        strInfo = getResources().getString(R.string.txt_guide_city);
                    else if (iCurrentType == 1)
                        strInfo = getResources().getString(R.string.txt_guide_country);
                    else if (iCurrentType == 2)
                        strInfo = getResources().getString(R.string.txt_guide_scene);
                    else if (iCurrentType == 3)
                        strInfo = getResources().getString(R.string.txt_guide_spot);
                    tv_main_notes.setText(strInfo);
                }

                ll_reference = (LinearLayout) itemView.findViewById(R.id.ll_reference);
                ll_reference.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reference row needs a connection and opens the URL that
                        // GlobalParam.getRefInfo returns for the main tour.
                        if (!NetworkUtils.isConnectInternet(context)) {
                            Toast.makeText(context, context.getString(R.string.txt_network_issue), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ITourData mainData = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");
                        if (mainData != null) {
                            String strInfo = getString(R.string.txt_reference);
                            final String strArray = GlobalParam.getRefInfo(mainData.getId(), mainData.getTourType());
                            final Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", strArray);
                            startActivity(intent);
                        }
                    }
                });


                ll_about_ios = (LinearLayout) itemView.findViewById(R.id.ll_about_ios);
                ll_about_ios.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strTitle = getString(R.string.txt_ios_version);
                        String strHttpPath = NetWorkTools.getBaseUrl();
                        // The iOS page URL is the network base URL followed by "apple/index.html".
                        String strUrl = strHttpPath + "apple/index.html";
                        MyApp.gotoWebViewActivity(getActivity(), strTitle, strUrl);
                    }
                });

                ll_qa = (LinearLayout) itemView.findViewById(R.id.ll_qa);
                ll_qa.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHelperActivity();
                    }
                });

                // When feature 2 is allowed the Q&A row is hidden and the iOS row stays; otherwise
                // the iOS row is hidden.
                if (OtherAppUtil.isFeatureAllowed(2))
                    ll_qa.setVisibility(View.GONE);
                else
                    ll_about_ios.setVisibility(View.GONE);

                ll_buy = (LinearLayout) itemView.findViewById(R.id.ll_buy);
                ll_buy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OtherAppUtil.isTrialApp()) {
                            CreateDialogUtil.createSaleDialog(context);
                        }
                    }
                });

                // Applies the trial state at once; setBuyButton is public and can be called again
                // later.
                setBuyButton();

                vp_top = (CustomViewPager) itemView.findViewById(R.id.vp_top);
                View parent = (View) vp_top.getParent();
                ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                // The pager's parent is made half as tall as the screen is wide, giving a 2:1
                // banner.
                int height = (int) (screenWidth() / 2.0);
                layoutParams.height = height;

                ll_vp_item = (LinearLayout) itemView.findViewById(R.id.ll_vp_item);
                View view_go_to_tour = itemView.findViewById(R.id.view_go_to_tour);
                view_go_to_tour.setOnClickListener(MainFragment.this);


                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) view_go_to_tour
                        .getLayoutParams();
                float v = context.getResources()
                        .getDimension(R.dimen.big_go_to_tour_view_height_and_width);
                // Moves the go-to-tour button up by half its own size so its centre sits on the
                // banner's bottom edge. Example: a 540 px banner and a 120 px button give a top
                // margin of 480 px.
                frameLayoutParams.topMargin = height - (int) (v / 2);
                tv_temporature = (TextView) itemView.findViewById(R.id.tv_temporature);
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_date.setText(getNowMonthAndDayString());
                tv_audio_count = (TextView) itemView.findViewById(R.id.tv_audio_count);
                tv_spot_count = (TextView) itemView.findViewById(R.id.tv_spot_count);
                setAudioCountAndSpotCount();

                rv_recommend_scene = (RecyclerView) itemView.findViewById(R.id.rv_recommend_scene);
                rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(), 2));
                rv_recommend_scene.setAdapter(recommendAdapter);

                cv_season = (CardView) itemView.findViewById(R.id.cv_season);
                tv_season_play = (TextView) itemView.findViewById(R.id.tv_season_play);

                rv_season = (RecyclerView) itemView.findViewById(R.id.rv_season);
                rv_season.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_season.setAdapter(cityAdapter);

                v_season_more = itemView.findViewById(R.id.v_season_more);
                // The season more link works only for app types other than 1; in type 1 its text
                // is hidden and no listener is attached.
                if (GlobalParam.getCurrentAppType() != 1) {
                    v_season_more.setOnClickListener(MainFragment.this);
                } else {
                    TextView tv_destination_more = (TextView) itemView
                            .findViewById(R.id.tv_destination_more);
                    tv_destination_more.setVisibility(View.GONE);
                }

                cv_theme = (CardView) itemView.findViewById(R.id.cv_theme);

                rv_theme_play = (RecyclerView) itemView.findViewById(R.id.rv_theme_play);
                rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // The theme card starts hidden in both branches, and only apps whose type is not 1
                // attach the adapter. In type 1 the season card is also hidden when the main
                // tour's type is 0 or 2.
                if (GlobalParam.getCurrentAppType() != 1) {
                    rv_theme_play.setAdapter(themePlayAdapter);
                    cv_theme.setVisibility(View.GONE);
                } else {
                    cv_theme.setVisibility(View.GONE);
                    ITourData mainTourData = MyApp.getInstance().getMainTourData("MainFragment AllViewHolder() 1");
                    if (mainTourData != null) {

                        if ((mainTourData.getTourType() == 0)
                                || (mainTourData.getTourType() == 2)) {
                            cv_season.setVisibility(View.GONE);
                        }
                    } else {
                        MyApp.saveLogAbsolute("mainfragment main null", "UncaughtExceptionHandler.txt");
                    }

                }

                v_theme_play_more = itemView.findViewById(R.id.v_theme_play_more);
                v_theme_play_more.setOnClickListener(MainFragment.this);

                cv_download = (CardView) itemView.findViewById(R.id.cv_download);
                rv_download = (RecyclerView) itemView.findViewById(R.id.rv_download);
                rv_download.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // The download list and its adapter are created here rather than in onCreate.
                // Until the holder exists, the receiver and refreshDownloadDestination find null
                // and skip their work.
                downloadDataBaseObjects = new ArrayList<>();
                downloadAdapter = new DownloadAdapter(downloadDataBaseObjects);
                rv_download.setAdapter(downloadAdapter);

                v_voice_more = itemView.findViewById(R.id.v_voice_more);
                v_voice_more.setOnClickListener(MainFragment.this);

                rv_voice = (RecyclerView) itemView.findViewById(R.id.rv_voice);
                cv_voice = (CardView) itemView.findViewById(R.id.cv_voice);
                rv_voice.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_voice.setAdapter(voiceAdapter);

                tv_voice_more = (TextView) itemView.findViewById(R.id.tv_voice_more);

                // Every tap on the voice card is counted. The seventh shows a toast with the
                // count, resets the counter and opens BeaconTestActivity.
                cv_voice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        counterClick++;
                        if (counterClick > 6) {
                            Toast.makeText(v.getContext(), "clicked " + counterClick + " times", Toast.LENGTH_SHORT).show();
                            counterClick = 0;
                            Intent intent = new Intent(getActivity(), BeaconTestActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                rv_recommend_scene.setNestedScrollingEnabled(false);
                rv_season.setNestedScrollingEnabled(false);
                rv_theme_play.setNestedScrollingEnabled(false);
                // Keeps the dots in step with the current page. While a page is being dragged it
                // also turns off the surrounding SwipeRefreshLayout, so a sideways swipe is not
                // taken as a pull to refresh.
                vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        settemSelect(ll_vp_item, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {


                        if (swipeRefreshLayout != null) {
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                swipeRefreshLayout.setEnabled(false);
                            } else {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }

                    }
                });
                if (Build.VERSION.SDK_INT >= 21) {
                    vp_top.setNestedScrollingEnabled(false);
                    cv_top.setNestedScrollingEnabled(false);
                    cv_season.setNestedScrollingEnabled(false);
                    cv_theme.setNestedScrollingEnabled(false);
                    cv_download.setNestedScrollingEnabled(false);
                    rv_download.setNestedScrollingEnabled(false);
                    cv_voice.setNestedScrollingEnabled(false);
                    rv_voice.setNestedScrollingEnabled(false);
                }

                v_download_more = itemView.findViewById(R.id.v_download_more);
                tv_download_more = (TextView) itemView.findViewById(R.id.tv_download_more);
                tv_offline_howto = (TextView) itemView.findViewById(R.id.tv_offline_howto);


                //Complex
                cv_complex = (CardView) itemView.findViewById(R.id.cv_complex);
                tv_complex_title = (TextView) itemView.findViewById(R.id.tv_complex_title);
                iv_complex_more_drawable = (ImageView) itemView.findViewById(R.id.iv_complex_more_drawable);
                rv_complex = (RecyclerView) itemView.findViewById(R.id.rv_complex);

                // Kept if it already exists, so a list filled earlier is not replaced.
                if (complexObjectList == null) complexObjectList = new ArrayList<>();

                rv_complex.setLayoutManager(new LinearLayoutManager(rv_complex.getContext()));

                complexItemAdapter = new ComplexItemAdapter(rv_complex, complexObjectList, false);
                rv_complex.setAdapter(complexItemAdapter);
                complexItemAdapter.setOnComplexItemAdapterItemPressListener(MainFragment.this);


                v_complex_more = itemView.findViewById(R.id.v_complex_more);
            }
        }


    }

    private ComplexItemAdapter complexItemAdapter;


    /**
     * Fills the complex card from the complete data of the main tour and appends to
     * complexObjectList without clearing it. AllAdapter calls it once per adapter. An empty result
     * hides the card, and otherwise the title, list height and more link are set.
     */
    private void loadComplexData() {
        ITourData mainTourData = MyApp.getInstance().getMainTourData("MainFrag loadDataWhenCityMode");
        if (mainTourData == null) return;
        mainTourData = TourDataTool.getCompleteTourDataForId(mainTourData.getTourId());
        if (mainTourData == null) return;
        List<ComplexObject> complexObjects = mainTourData.getComplexList();
        complexObjectList.addAll(complexObjects);
        int size = complexObjectList.size();
        if (size == 0) {
            if (cv_complex.getVisibility() != View.GONE)
                cv_complex.setVisibility(View.GONE);
        } else {
            if (cv_complex.getVisibility() != View.VISIBLE)
                cv_complex.setVisibility(View.VISIBLE);

            tv_complex_title.setText(String.format(Locale.getDefault(), getString(R.string.txt_main_fragment_complex_card_title), mainTourData.getTourName()));
            complexItemAdapter.notifyDataSetChanged();
            // The list is made tall enough for every item, so it does not scroll on its own.
            // Example: 4 items 80 px high with an 8 px top margin give 352 px.
            rv_complex.getLayoutParams().height = complexItemAdapter.getItemCount() * (getContext().getResources().getDimensionPixelSize(R.dimen.complex_item_height) + getContext().getResources().getDimensionPixelSize(R.dimen.complex_item_height_top_margin));
            // The more link works only above six items, and its arrow is hidden otherwise.
            if (size > 6) {
                v_complex_more.setOnClickListener(this);
            } else {
                iv_complex_more_drawable.setVisibility(View.GONE);
                v_complex_more.setOnClickListener(null);
            }
        }
    }


    /**
     * Delegates to MainActivity and returns null when the fragment is hosted elsewhere or
     * detached.
     */
    private Intent getToDetailActivityIntent(AppCompatActivity activity, Object object) {
        MainActivity mainActivity = getMainActivity();
        return mainActivity != null ? mainActivity.getToDetailActivityIntent(activity, object) : null;
    }


    /**
     * Shows the buy row only in trial builds. Before the holder exists ll_buy is null and the call
     * does nothing.
     */
    public void setBuyButton() {
        if (ll_buy == null)
            return;
        if (OtherAppUtil.isTrialApp()) {
            ll_buy.setVisibility(View.VISIBLE);
        } else {
            ll_buy.setVisibility(View.GONE);
        }
    }


    /**
     * Adds one 4dp dot per banner page, all unselected. With one page or none the row is made
     * INVISIBLE, which keeps its space in the layout.
     */
    private void addSelector(LinearLayout linearLayout, int i) {
        linearLayout.removeAllViews();
        for (int j = 0; j < i; j++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(4), DensityUtil.dip2px(4));
            layoutParams.setMargins(DensityUtil.dip2px(2),
                    DensityUtil.dip2px(2),
                    DensityUtil.dip2px(2),
                    DensityUtil.dip2px(4)
            );
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            linearLayout.addView(imageView);
        }
        if (i <= 1) {
            linearLayout.setVisibility(View.INVISIBLE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 选中哪个小圆圈
     */
    private void settemSelect(LinearLayout linearLayout, int position) {
        for (int j = 0; j < linearLayout.getChildCount(); j++) {
            ImageView childAt = (ImageView) linearLayout.getChildAt(j);
            childAt.setImageResource(R.drawable.ic_circle_unselect);
        }
        // getChildAt returns null for a position with no dot; the resulting exception is caught
        // and all dots stay unselected.
        ImageView childAt = (ImageView) linearLayout.getChildAt(position);
        try {
            childAt.setImageResource(R.drawable.ic_circle_selected);
        } catch (Exception e) {

        }
    }

    /**
     * Banner auto-advance timer, created on each resume and cancelled on pause.
     */
    private Timer timer;

    /**
     * Cancels any earlier timer first so resumes never stack timers. The first tick comes after 5
     * s, then one every 5 s.
     */
    private void startChangePictureTimerTask() {
        stopChangePictureTimerTask();
        timer = new Timer();
        timer.schedule(new ChangePictureTimerTask(), 5000, 5000);
    }

    /**
     * Static, so the message timer and the banner-closed flag are shared by every instance of the
     * fragment.
     */
    private static Timer timerAutoMessage;
    private static boolean b_cv_top_msg_on = true;

    private void stopChangePictureTimerTask() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hides MainActivity's code-entry dialog and restarts the banner timer. On every resume after
     * the first it also rebuilds the banner messages from the current trial and expiry state.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = getMainActivity();
        if (null != mainActivity) {
            mainActivity.enterGuiderUtil.hideDialog();
        }
        startChangePictureTimerTask();

        if (bResumed) {
            setTopMessage();
        }
        bResumed = true;
    }


    /**
     * False until the first onResume has finished, so that first resume skips setTopMessage.
     */
    boolean bResumed = false;

    @Override
    public void onPause() {
        super.onPause();
        stopChangePictureTimerTask();
    }

    /**
     * Runs on the Timer thread, so it only starts an AsyncTask; the page change happens in
     * onPostExecute, which is delivered on the main thread.
     */
    public class ChangePictureTimerTask extends TimerTask {

        @Override
        public void run() {
            new ChangePictureAsyncTask().execute();
        }
    }

    /**
     * Builds a date pattern from M and d with the localized yue and ri strings after them. For
     * example, 7 March gives 3, then the yue text, then 7, then the ri text.
     */
    @SuppressLint("SimpleDateFormat")
    private String getNowMonthAndDayString() {
        Date date = new Date();
        String formatString = String.format("M%sd%s",
                getContext().getString(R.string.yue),
                getContext().getString(R.string.ri)
        );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString, Locale.getDefault());

        return simpleDateFormat.format(date);
    }

    /**
     * Requests weather for the main tour's coordinates when the network is up. With no main tour
     * or no network the label shows unknown at once. cityName is kept for the text built on
     * success.
     */
    private void getWeather() {
        ITourData itourData = MyApp.getInstance().getMainTourData("getWeather");
        boolean b = MyApp.getInstance().getNetworkStatus();
        if (itourData != null) {
            if (b) {
                weatherUtil = new WeatherUtil(itourData.getTourLat(), itourData.getTourLng());
                cityName = itourData.getTourName();
                weatherUtil.setWeatherUtilInterface(this);
                weatherUtil.startGetWeather();
            } else
                onGetWeatherFailed();
        } else onGetWeatherFailed();
    }

    private String cityName;
    private WeatherUtil weatherUtil;

    /**
     * Reads lives[0].temperature and lives[0].weather from the response. In app type 1 with a main
     * scene type other than 1 the city name is left out, giving "25℃, Sunny"; otherwise it gives
     * "City, 25℃, Sunny". An empty array or bad JSON shows unknown instead.
     */
    @Override
    public void onGetWeatherSuccess(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray livesArray = jsonObject.getJSONArray("lives");
            if (livesArray.length() > 0) {
                JSONObject toDay = livesArray.getJSONObject(0);
                String temperature = toDay.getString("temperature");
                final String status = toDay.getString("weather");
                String city = "";
                if (cityName != null) city = cityName;
                String temp;
                if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() != 1) {
                    temp = String.format("%s℃, %s", temperature, status);
                } else {
                    temp = String.format("%s, %s℃, %s", city, temperature, status);
                }
                final String text = temp;
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_temporature.setText(text);
                    }
                });
            } else {
                onGetWeatherFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onGetWeatherFailed();
        }
    }

    @Override
    public void onGetWeatherFailed() {
        // The label is set on the UI thread, and only while the fragment is attached.
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_temporature.setText(context.getString(R.string.unknown));
            }
        });
    }

    /**
     * Fills the two counters from TourDataTool totals for the main tour, formatted into the
     * audio_count and spot_count2 strings.
     */
    private void setAudioCountAndSpotCount() {
        ITourData mainData = MyApp.getInstance().getMainTourData("testmode");

        int audioNumTotal = TourDataTool.getAudioNumTotal(mainData);
        int spotNumTotal = TourDataTool.getSpotNumTotal(mainData);
        tv_audio_count.setText(String.format(context.getString(R.string.audio_count), audioNumTotal));
        tv_spot_count.setText(String.format(context.getString(R.string.spot_count2), spotNumTotal));
    }


    /**
     * Retries only when the label is empty or shows unknown, so a reading already shown is not
     * fetched again.
     */
    public void reloadWeather() {
        if (tv_temporature != null) {
            if (tv_temporature.getText().equals("") || tv_temporature.getText().equals(context.getString(R.string.unknown))) {
                getWeather();
            }
        }
    }

    /**
     * Opens CityInfoActivity for the main tour, passing its id, its type and the guide label
     * chosen in AllViewHolder as the title.
     */
    private void gotoCityInfoActivity() {
        ITourData mainData = MyApp.getInstance().getMainTourData("gotoCityInfoActivity");
        if (mainData != null) {
            Intent intent = new Intent(getActivity(), CityInfoActivity.class);
            intent.putExtra("id", mainData.getId());
            intent.putExtra("type", mainData.getTourType());
            intent.putExtra("title", tv_main_notes.getText());
            startActivity(intent);
        }
    }

    /**
     * Opens the how-to page stored under DefinitionAdv.AUDIOTOUR_PATH in WebViewWindow, through
     * the fragment's own startActivity.
     */
    private void gotoHelperActivity() {
        String strTitle = getString(R.string.txt_title_howto);
        String strUrl = "file://" + DefinitionAdv.AUDIOTOUR_PATH + "howto.html";

        Bundle bundle = new Bundle();
        bundle.putString("title", strTitle);
        bundle.putString("url", strUrl);
        Intent myIntent = new Intent(context, WebViewWindow.class);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Returns the host only when it is a MainActivity; callers test for null before using it.
     */
    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        return activity != null && activity instanceof MainActivity ? (MainActivity) activity : null;
    }


    /**
     * Advances the banner unless the task was cancelled, there are no pages, a finger is on the
     * pager or the pager was touched less than 5000 ms ago. The last page wraps to the first with
     * no animation. Example: with 3 pages, index 2 jumps to 0 and index 0 slides to 1.
     */
    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled() && topPagerAdapter != null && vp_top != null
                    && topPagerAdapter.getCount() > 0 && !vp_top.isFingerInViewPager()
                    && (System.currentTimeMillis() - vp_top.getLastTouchTimeMill() >= 5000)) {
                int currentItem = vp_top.getCurrentItem() + 1;
                if (currentItem == topPagerAdapter.getCount()) {
                    vp_top.setCurrentItem(0);
                } else {
                    vp_top.setCurrentItem(currentItem, true);
                }
            }
        }
    }

    private CardView cv_top_msg;
    private Button btn_close_top_msg;
    private MarqueeTextView tv_top_msg_body;
    /**
     * 14dp converted to pixels in onCreateView. Applied with COMPLEX_UNIT_PX, so the text is not
     * scaled by density a second time.
     */
    private int textSizePX;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment, and the timer's messages change views there. Each tick hides the banner when
     * there are no messages and shows index 0 when there is one. Two or more advance iPosition and
     * wrap, so with three messages it runs -1, 0, 1, 2, 0. A closed banner is not shown again,
     * though iPosition keeps moving.
     */
    Handler handler_set_msg = new Handler() {
        public void handleMessage(Message msg) {
            int iAll = msgArray.size();

            MyApp.saveLog("------> autoMsgTask called" + " iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

            if (iAll == 0) {
                MyApp.saveLog("0 autoMsgTask" + " iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                if (cv_top_msg != null)
                    cv_top_msg.setVisibility(View.GONE);
            } else if (iAll == 1) {
                MyApp.saveLog("1 autoMsgTask" + " iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                if (cv_top_msg != null && tv_top_msg_body != null &&
                        b_cv_top_msg_on
                        ) {
                    MyApp.saveLog("1-1 autoMsgTask" + " iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                    iPosition = 0;
                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            } else {
                iPosition++;
                if (iPosition >= iAll)
                    iPosition = 0;

                MyApp.saveLog("2 or more autoMsgTask" + " iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                if (cv_top_msg != null && tv_top_msg_body != null &&
                        b_cv_top_msg_on
                        ) {
                    MyApp.saveLog("2-1 or more autoMsgTask" + " iAll=" + iAll + " iPosition=" + iPosition, "handlerSetMsg.txt");

                    cv_top_msg.setVisibility(View.VISIBLE);
                    tv_top_msg_body.setText(msgArray.get(iPosition)[0]);
                }
            }
        }
    };

    /**
     * -1 before the first tick. onClick uses it to tell which message was tapped.
     */
    private int iPosition = -1;

    /**
     * Runs on the Timer thread and only posts an empty message; all view work is left to
     * handler_set_msg.
     */
    private TimerTask autoMsgTask = new TimerTask() {
        @Override
        public void run() {
            handler_set_msg.sendEmptyMessage(0);
        }
    };


    /**
     * Each entry is {text, key}: key "0" for the trial or expiry status and "1" for the other-apps
     * message. addMessage keeps the entries unique.
     */
    private List<String[]> msgArray = new ArrayList<>();

}
