/*
 * Central static holder for the app's storage layout, screen-dependent sizes, location-shift
 * state, two-language speech templates, and test or simulator settings. Most methods build an
 * absolute path under AUDIOTOUR_PATH on external storage. They create the folder on demand, print
 * any creation error and return the path anyway. The static fields are shared by the whole
 * process: setRoot rebinds the SUMMERPALACE_* paths, setScreen picks a screen class and then the
 * font and icon sizes, and setlocationOriginal followed by setlocationShift fix a coordinate
 * offset. Test overrides come from config.txt in the private files folder, and location simulation
 * comes from a routeapp.txt key=value file that may be decrypted to a temporary copy before it is
 * read.
 */
package com.alnora.yndl.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.CityObject;
import com.alnora.yndl.data.DataLoad;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.data.SubObject;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.service.AmapWifiInfo;
import com.alnora.yndl.service.EvilTransform;
import com.alnora.yndl.service.GenLocationSimulator;
import com.alnora.yndl.service.GeoCoordinate;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceLine;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class DefinitionAdv {
    /**
     * Debug switch read through getDebugStatus. initTestParameter turns it on whenever config.txt
     * exists in the private files folder, and setDebugStatus can set it either way.
     */
    private static boolean bDebug = false;
    public static boolean intentjudge = false;
    public static String filesDirPath = "";
    public static int spotshowimgwidth;
    public static int spotshowimgHeight;
    public static boolean appearthistime = true;
    public static boolean bAdsOn = true;
    public static String sCfgFile = "cfg.xml";
    public static String sRouteFile = "route.txt";
    public static final String paramObjectName = "wall3";

    public final static String mainresourse = "/mainresourse";
    public final static String analgo_no_player = "raw/analog_no_player.mp3";
    public final static String analgo_start = "raw/analog_start.mp3";

    public final static String auto_open = "raw/auto_open.mp3";

    public final static String didong = "raw/didong.mp3";

    public final static String welcome = "raw/welcome.mp3";

    public final static String xfBackground = "raw/background.mp3";

    public final static String ttsError = "raw/ttserror.mp3";

    public final static String paymentwarning = "raw/paymentwarning.mp3";

    /**
     * Pipe-delimited id list searched by isDebugObject for "|id|". The leading and trailing pipes
     * make each entry match only a whole id, so 487 does not match inside 48701.
     */
    public final static String strSpotExclusive = "|48701|48700|";

    /**
     * Scene ids that isDebugObject checks for types 0 and 2, in the same |id| form.
     */
    public final static String strSceneExclusive = "|955|1998|2000|2001|1997|";

    /**
     * Root folder name given to setRoot; empty until setRoot runs.
     */
    public static String strRootName = "";

    public static String AUDIOTOUR_DIR = "AudioTour";
    private static String strSpeakHead = "";
    /**
     * Stored location shift, where 0 means unset. setlocationOriginal writes both values, and
     * setlocationShift computes nothing until both are non-zero.
     */
    public static double dShiftLat = 0;
    public static double dShiftLng = 0;

    /**
     * Difference between the stored shift and the first adjustment passed to setlocationShift.
     * While both are 0, setlocationShift may still compute them; after that it returns early.
     */
    private static double deltaShiftLat = 0;
    private static double deltaShiftLng = 0;

    /**
     * Read by getCityString, which joins county, city and country in that order with "|", for
     * example "A|B|C".
     */
    private static String strCountry = "";
    private static String strCity = "";
    private static String strCounty = "";

    public static int scalefactor = 200;
    public static double dRatio = 2.34;

    public static String SUMMERPALACE_COMPLEX_FILE = "complex.xml";
    public static String SUMMERPALACE_AUTHOR_FOLDER = "authorinformation";

    public static String SUMMERPALACE_AUTHOR_ICO = "author.png";
    public static String SUMMERPALACE_AUTHOR_ICO_HTML = "head.jpg";
    public static String SUMMERPALACE_CAMERA_TMP = "camera.jpg";
    public static String SUMMERPALACE_SPLASH_MOHU = "mohu.png";
    public static String SUMMERPALACE_BRIEF_FILE = "scene.html";
    public static String SUMMERPALACE_BRIEF_IMAGES_FILE = "index.xml";

    public static String SUMMERPALACE_SPOT_FILE = "spot.xml";
    public static String SUMMERPALACE_SPOT_FILE_CORRECTION = "spot_correction.xml";
    public static String SUMMERPALACE_SPOT_FILE_USER = "spot_user.xml";

    public static String SUMMERPALACE_ROUTE_FILE = "route.txt";

    public static String SUMMERPALACE_SPOT_BRIEF_FILE = "1.txt";
    public static String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "2.txt";
    public static String SUMMERPALACE_SPOT_BRIEF_AUDIO = "brief";
    public static String SUMMERPALACE_SPOT_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_SPOT_WEBOFFLINE = "/local_offline.html";
    public static String SUMMERPALACE_SPOT_WEBWELLFILL = "/local.html";
    public static String SUMMERPALACE_SPOT_ICO = "index";
    public static String SUMMERPALACE_SPOT_ICO_2 = "icon";
    public static String SUMMERPALACE_SPOT_IMAGE_PATH = "yhy_spots/image/";
    public static String SUMMERPALACE_SPOT_SMALL_PATH = "yhy_spots/small/";
    public static String SUMMERPALACE_SPOT_THUMB_PATH = "yhy_spots/thumb/";

    public static String SUMMERPALACE_MAP_BRIEF_FILE = "index.txt";

    public static String SUMMERPALACE_GUIDE_PATH = "guide/";
    public static String SUMMERPALACE_GUIDE_FILE = "guide.xml";

    public static String SUMMERPALACE_RAW_LOCATION_FILE = "locationinfo.txt";
    public static String SUMMERPALACE_RAW_RANGE_FILE = "rangeinfo.txt";
    public static String SUMMERPALACE_RAW_NOTE_FILE = "noteinfo.txt";
    public static String SUMMERPALACE_RAW_IMAGE_FILE = "imageinfo.txt";
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE = "otherinfo.txt";
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE_RAW = "otherinforaw.txt";
    public static String SUMMERPALACE_FOOTSTEP_NOTE_PATH = "note/";
    public static String SUMMERPALACE_FOOTSTEP_RECORD_PATH = "record/";
    public static String SUMMERPALACE_FOOTSTEP_PIC_PATH = "pic/";
    public static String SUMMERPALACE_TRACK_FILE = "myTrack.gpx";
    public static String SUMMERPALACE_USER_RATE_FILE = "rate.txt";

    public static String SUMMERPALACE_NAME = "SummerPalace/";

    public static String WEIXINABATRACTSAVE_Name = "/index.xml";

    public static String ROUTE_SPLIT = "-";

    public static final String VERSION = "version.xml";

    public static final String Map_Group_Marker_Name = "GP_";
    public static final String Map_Alike_Group_Marker_Name = "AK_";
    public static final String Map_Explore_Group_Marker_Name = "EG_";
    public static final String Map_Route_Line_Marker_Name = "JD_";

    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";
    public static final String MODIFY_SPOT_EVENT = "MODIFY_SPOT_EVENT";
    public static final String MODIFY_SPOT_ID = "MODIFY_SPOT_ID";
    public static final String RESET_MAP_ZOOM_FINISH = "RESET_MAP_ZOOM_FINISH";
    public static final String RESET_MAP_ZOOM_ID = "RESET_MAP_ZOOM_ID";
    public static final String FinishAllAction = "FinishAllAction";
    public static final String GlobalResourceName = "/Resource";

    /**
     * Resolved once, when the class loads. Every AUDIOTOUR_* and SUMMERPALACE_* default below is
     * built from this value, so changing AUDIOTOUR_DIR later does not move any of them.
     */
    public static String SD_PATH = Environment.getExternalStorageDirectory().toString() + File.separator;

    public static String AUDIOTOUR_PATH = SD_PATH + AUDIOTOUR_DIR + "/";
    public static String SUMMERPALACE_IMAGE_UPLOAD_PATH = AUDIOTOUR_PATH + "upload/";
    public static String MORESMALLPIC_PATH = AUDIOTOUR_PATH + "image/";

    public static String AUDIOTOUR_PATH_TEMP = AUDIOTOUR_PATH + "temp/";

    /**
     * Default root for the per-tour folders. setRoot replaces this field and every
     * SUMMERPALACE_*_PATH field below it. Paths built only from AUDIOTOUR_PATH, such as the upload
     * and image folders, keep their values.
     */
    public static String SUMMERPALACE_PATH = AUDIOTOUR_PATH + "SummerPalace/";

    public static String WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
    public static String WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";

    public static String SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";

    public static String SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "yhy_report/";

    public static String SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";

    public static String SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";

    public static String SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";

    public static String SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";

    public static String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";

    public static String SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";

    public static String SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";

    public static String SUMMERPALACE_DATA_UPLOAD_PATH = SUMMERPALACE_PATH + "upload/";

    public static String LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";

    /**
     * Holds a bare file name when the class loads; setRoot replaces it, and
     * INSTALLED_FILE_OFFLINE, with absolute paths under the new root.
     */
    public static String INSTALLED_FILE = "installed.dat";

    public static String INSTALLED_FILE_OFFLINE = "offline.dat";

    /**
     * Storage-relative counterparts of the SUMMERPALACE_*_PATH fields, with no external-storage
     * prefix; setRoot rebuilds them from the root name.
     */
    public static String SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";

    public static String SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";

    public static String SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";


    public static String SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";


    public static String SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";

    public static double bili = 0.625;
    public static boolean iDebug = false;

    public static String IMGWALLLOW = "main_low.jpg";
    public static String IMGWALLMID = "main_mid.jpg";
    public static String IMGWALLHD = "main_hd.jpg";
    /**
     * Empty until setScreen stores one of the three wallpaper names above, chosen by screen class.
     */
    public static String IMGWALL = "";

    public static final int SMALL_SCREEN_WIDTH = 240;
    public static final int SMALL_SCREEN_HEIGHT = 320;

    public static final int MIDDLE_SCREEN_WIDTH = 320;
    public static final int MIDDLE_SCREEN_HEIGHT = 480;

    public static final int LARGE_SCREEN_WIDTH = 480;
    public static final int LARGE_SCREEN_HEIGHT = 800;

    public static final int XLARGE_SCREEN_WIDTH = 1280;
    public static final int XLARGE_SCREEN_HEIGHT = 800;

    private static int iScreenWidth;
    private static int iScreenHeight;

    /**
     * Screen classes, where a smaller number means a larger screen. SCREENTYPE_CURRENT holds the
     * class setScreen chose, and that value selects the case in setFontSize and setOthers.
     */
    public static int SCREENTYPE_SMALL = 4;
    public static int SCREENTYPE_MIDDLE = 3;
    public static int SCREENTYPE_LARGE = 2;
    public static int SCREENTYPE_XLARGE = 1;
    public static final int TILE_SIZE = 256;
    public static int SCREENTYPE_CURRENT = 1;

    /**
     * Defaults used until setScreen runs; setFontSize overwrites these font sizes for classes 1 to
     * 4.
     */
    public static int iFontTitle = 32;
    public static int iFontSubTitle = 28;
    public static int iFontText = 24;
    public static int iFontButton = 24;
    public static int iFontSmallButton = 20;


    /**
     * Overwritten by setOthers for each screen class; setOthers leaves iCompassSizeBig and
     * iCompassSizeforguiddispley untouched.
     */
    public static int iConSize = 150;
    public static int iConPadding = 15;

    public static int iCompassSize = 150;
    public static int iCompassSizeBig = 250;
    public static int iCompassSizeforguiddispley =150;

    public static int iIconMin = 250 + 100;
    /**
     * Integer division rounds down to a multiple of ten: 350 / 10 * 10 = 350.
     */
    public static int iThumbMin = iIconMin / 10 * 10;

    public static int iLargeMin = 1024;
    public static int iLargeMax = 1440;

    public static int iLargeMaxCollect = 1440;
    public static int iTrackMax = 200;

    public static int iFootStepMin = 800;

    public static int iSpotIndexIcon = 400;
    public static int iSpotIndexIconHeight2 = 175;
    public static int iSpotIndexIconWidth2 = 400;
    public static final String YHY_REPORT = "yhy_report/";
    public static String THUMB_PATH = "thumb/";
    // Group marker Id get convention
    public final static String Group_Marker = "markerGroup";
    public final static String Scene_Good = "scene";
    public final static String Scene_Good_Selected = "scene_select";
    public final static String Spot_Good = "spot_good";
    public final static String Spot_Good_Selected = "spot_good_select";
    public final static String Explore_Marker = "exploreMarker";
    public final static String TourAutoPlayMarker = "TourAutoPlayMarker.c";
    public final static String TourWelcomeMarker = "TourWelcomeMarker.c";
    public final static String TourFilterFileName = "tourmarker.c";
    public final static String RestartAppMarker = "RestartAppMarker";
    public final static String myInfo = "myinfo";
    // general constant
    public static String TAG = "DefinitionAdv";
    public static String strCommonPref = "commonpref";
    private static String strGuideControl = "guideflag";
    static final String NoMediaFile = ".nomedia";

    static final String ResourceImages = "images";
    public static boolean editorReady = true;
    public static boolean bDownReminder;

    public static final String TraceConfigName = "networkTrace";
    public final static String SimulatorConfigName = "routeapp.txt";
    public static final String TraceUrlFolder = "network";
    public static final long minTime = 1 * 1000;
    public static final float minDistance = 10;
    static final String TestServerConfigName = "config.txt";

    /**
     * Eight labels per language, returned by getStringArrayLang for "strDirection". The English
     * list runs clockwise, starting from front.
     */
    private static String[] strDirection_ch = {"\u6b63\u524d\u65b9", "\u53f3\u524d\u65b9", "\u53f3\u8fb9", "\u53f3\u540e\u65b9", "\u6b63\u540e\u65b9",
            "\u5de6\u540e\u65b9", "\u5de6\u8fb9", "\u5de6\u524d\u65b9"};
    private static String[] strDirection_en = {"front", "right front", "right",
            "right back", "back", "left back", "left", "left front"};

    private static String str_txt_meter_ch = "\u7c73";
    private static String str_txt_meter_ch_full = "\u7c73";
    private static String str_txt_kilometer_ch = "\u516c\u91cc";
    private static String str_txt_kilometer_ch_full = "\u516c\u91cc";

    /**
     * Chinese format templates that getStringLang returns for any language code other than "1".
     * They take positional %n$s arguments, which callers fill with String.format.
     */
    private static String str_txt_direction_ch = "%1$s\u4f4d\u4e8e\u60a8\u524d\u8fdb\u65b9\u5411\u7684\"%2$s\",\u8ddd\u79bb\u7ea6%3$s.";
    private static String str_txt_direction_ch_center = "%1$s\u4e2d\u5fc3\u4f4d\u4e8e\u60a8\u7684\"%2$s\",\u8ddd\u79bb\u7ea6%3$s.";
    private static String str_txt_distance_ch = "%1$s\u79bb\u60a8\u7ea6%2$s.";
    private static String str_txt_distance_ch_center = "%1$s\u4e2d\u5fc3\u79bb\u60a8\u7ea6%2$s.";

    private static String str_txt_reach_spot_ch = "\u60a8\u5df2\u7ecf\u63a5\u8fd1\u666f\u70b9%1$s, \u8ddd\u79bb\u7ea6%2$s\u3002";
    private static String str_txt_reach_scene_ch = "\u60a8\u5df2\u7ecf\u8ddd\u79bb\u666f\u533a%1$s\u4e2d\u5fc3\u7ea6%2$s\uff0c\u666f\u533a\u5bfc\u6e38\u6a21\u5f0f\u4f1a\u81ea\u52a8\u64ad\u62a5\u8fdb\u5165\u53ef\u89c6\u8303\u56f4\u7684\u666f\u70b9\u3002";
    private static String str_txt_reach_city_ch = "\u60a8\u5df2\u7ecf\u79bb\u5f00%1$s\uff0c\u73b0\u5728\u8fdb\u5165\u57ce\u5e02\u5bfc\u6e38\u6a21\u5f0f\uff0c\u6211\u4f1a\u6839\u636e\u666f\u70b9\u8ddd\u79bb\u4f9d\u6b21\u4e3a\u60a8\u8bb2\u89e3\uff0c\u666f\u70b9\u4e0d\u4e00\u5b9a\u5728\u60a8\u7684\u53ef\u89c6\u8303\u56f4\u54e6\u3002";
    private static String txt_out_city_ch = "\u6b22\u8fce\u4f7f\u7528%1$s\u5bfc\u6e38\u7cfb\u7edf\uff0c\u60a8\u76ee\u524d\u4e0d\u5728\u81ea\u52a8\u64ad\u62a5\u533a\u57df\u5185\uff0c\u60a8\u53ef\u4ee5\u5148\u5173\u95ed\u81ea\u52a8\u5bfc\u6e38, \u7b49\u5230\u8fbe\u540e\u518d\u5f00\u542f";
    private static String txt_in_city_ch = "\u6b22\u8fce\u60a8\u6765\u5230%1$s\uff0c\u667a\u80fd\u5bfc\u6e38\u5c06\u5f00\u59cb\u4e3a\u60a8\u64ad\u62a5\u5468\u8fb9\u666f\u70b9\u3002";
    private static String txt_in_city_simple_ch = "\u4eb2\u7231\u7684\u6e38\u5ba2\uff0c\u60a8\u5df2\u7ecf\u8fdb\u5165%1$s,\u667a\u80fd\u5bfc\u6e38\u5c06\u5f00\u59cb\u57ce\u5e02\u4ecb\u7ecd\u3002";
    private static String txt_city_enter_city_ch = "\u6b22\u8fce\u60a8\u6765\u5230%1$s\uff0c\u667a\u80fd\u5bfc\u6e38\u5c06\u7ee7\u7eed\u4e3a\u60a8\u64ad\u62a5\u5468\u8fb9\u666f\u70b9\u3002";
    private static String txt_scene_outside_ch = "\u6b22\u8fce\u60a8\u4f7f\u7528%1$s\u667a\u80fd\u5bfc\u6e38\uff0c\u60a8\u76ee\u524d\u4e0d\u5728\u666f\u533a\u5185\uff0c\u60a8\u53ef\u4ee5\u5148\u5173\u95ed\u81ea\u52a8\u5bfc\u6e38, \u7b49\u5230\u8fbe\u540e\u518d\u5f00\u542f";
    private static String txt_scene_inside_ch = "\u6b22\u8fce\u60a8\u4f7f\u7528%1$s\u667a\u80fd\u5bfc\u6e38\uff0c\u60a8\u5df2\u7ecf\u8ddd\u79bb\u666f\u533a\u4e2d\u5fc3\u7ea6%2$s\uff0c\u666f\u533a\u5bfc\u6e38\u6a21\u5f0f\u4f1a\u81ea\u52a8\u64ad\u62a5\u8fdb\u5165\u53ef\u89c6\u8303\u56f4\u7684\u666f\u70b9\u3002";

    private static String str_txt_meter_en = "m";
    private static String str_txt_meter_en_full = "meter";
    private static String str_txt_kilometer_en = "km";
    private static String str_txt_kilometer_en_full = "kilometer";
    /**
     * English templates returned for language code "1". For example, str_txt_direction_en
     * formatted with "Gate", "left" and "200 m" gives "Gate is on your left side and 200 m away.".
     */
    private static String str_txt_direction_en = "%1$s is on your %2$s side and %3$s away.";
    private static String str_txt_direction_en_center = "%1$s is on your %2$s side and %3$s away.";
    private static String str_txt_distance_en = "%1$s is %2$s away.";
    private static String str_txt_distance_en_center = "%1$s is %2$s away.";
    private static String str_txt_reach_spot_en = "%1$s is currently %2$s away from you.";
    private static String str_txt_reach_scene_en = "You have entered scenic area, named %1$s. Tour guide will play automatically when an attraction is within range of your vision.";
    private static String txt_out_city_en = "Welcome to tour %1$s. You are currently not inside scenic area. Location based auto tour feature will start when you get there";
    private static String txt_in_city_en = "Welcome to %1$s. Location based automatic tour will start play when you are within a distance to attraction\u3002";
    private static String txt_in_city_simple_en = "You have entered %1$s and we hope you to have a wonderful time in the city.";
    private static String txt_scene_outside_en = "Welcome to tour %1$s! Location based automatic tour will start when you enter scenic area.";
    private static String txt_scene_inside_en = "Welcome to %1$s and the scene center is %2$s away from you.";
    private static String txt_reach_city_en = "You have left scenic area of %1$s. City mode has been turned on. Location based automatic tour will play when an attraction is within a close distance to you.";
    private static String txt_city_enter_city_en = "Welcome to %1$s. Tour guider will continue to introduce attractions around you\u3002";

    /**
     * Set to true at the end of setRoot.
     */
    public static boolean iReady = false;

    public static String sAuthorName = "";
    public static String sScenicName = "";

    /**
     * Spot being created or edited. createSpNew replaces it and setSpNewParent reads its
     * coordinates, so createSpNew must run first.
     */
    public static SpotPlace spNew = null;

    public static final String DownFileName = AUDIOTOUR_PATH + "xfAPK/";

    /**
     * Timestamp of the previous WriteLog call, shared by every caller; it starts at 0.
     */
    static long lastCompTimer = 0;

    public static final String FileName = "SpeechService.apk";

    private static final String DownApkFileName = DownFileName + FileName;

    public static final String FileUpZIpName = "spots.zip";
    public static final String FileTMName = "spots.zip";
    public static String DOWNLOAD_PACK = "all.zip";
    public static String DATA_EMBED_PACK = "data.zip";
    public static String DATA_EMBED_PACK2 = "data_gen.zip";
    public static String DATA_SIMPLE_EMBED_PACK = "simple_data.zip";
    public static String DATA_EMBED_PACK_AUDIO = "audio.zip";

    public static String DATA_EMBED_PACK_SPEAKER = "speaker.zip";

    public static String XunFeiAppId = "YOUR_XUNFEI_APP_ID";
    public static String bugpath = "bug.log";
    public static int imgWidthpx = 150;
    public static int imgHeightpx = 200;
    public static int iPopBtnWidth = 90;
    public static int iPopBtnHeight = 60;

    /**
     * Zero and negative radii are ignored, so the -1 sentinel stays in place until a positive
     * value arrives. For example, 5 stores 5, while 0 changes nothing.
     */
    public static void setFenceRadiusKm(int iRadiusKm)
    {
        if (iRadiusKm > 0)
            currRadioKm = iRadiusKm;
    }

    /**
     * -1 means there is no override, and getRadiusKm then falls back to
     * DefinitionAdvPara.defRadiusKm.
     */
    private static int currRadioKm = -1;

    /**
     * Twice the radius, converted from km to meters by multiplying by 1000. For example, a radius
     * of 3 gives 3 × 1000 × 2 = 6000.
     */
    public static int getCustomFenceRange()
    {
        return getRadiusKm() * 1000 * 2;
    }

    /**
     * DefinitionAdvPara.defRadiusKm is read on each call. A value that getLocationSimulator or
     * setRouteAppParam writes later takes effect here whenever no override is set.
     */
    public static int getRadiusKm()
    {
        if (currRadioKm == -1)
        {
            return DefinitionAdvPara.defRadiusKm;
        }
        else
        {
            return currRadioKm;
        }
    }

    // reads test overrides (server address, location shift, fence radius) from config.txt in the app's private files folder
    public static String initTestParameter()
    {
        // Each getTestParameter call below opens and parses config.txt again, so each key is
        // looked up independently.
        File sdDir = MyApp.getInstance().getFilesDir();//应用私有目录，其它应用不能写入
        if(sdDir != null) {
            String strCfgconfigpath = sdDir.getAbsolutePath() + File.separator + TestServerConfigName;
            // The file's mere presence turns debug mode on, even if it sets no keys at all.
            if (FileUtil.fileExist(strCfgconfigpath)) {
                DefinitionAdv.setDebugStatus(true);
                MyApp.saveLog("getTestServerAdd setdubug to true ", "configdata.txt");
            }
            // An empty result means the key or the file is missing; only a non-empty address
            // replaces the network base URL.
            String strServerHost = DefinitionAdv.getTestParameter("address");

            // set function
            if (!strServerHost.equals("")) {
                NetWorkTools.resetBaseUrl(strServerHost);
                MyApp.saveLog("getTestServerAdd NetWorkTools.resetBaseUrl " + strServerHost, "configdata.txt");
            }

            // These locals shadow the static fields of the same name; the static fields change
            // only through setlocationOriginal. -10000 marks a value that was not found, so the
            // shift applies only when both dShiftLat and dShiftLng are present. A value that is
            // not a number makes Double.parseDouble throw NumberFormatException, which this method
            // does not catch.
            double dShiftLat = -10000, dShiftLng = -10000;
            String strShiftLngNow = DefinitionAdv.getTestParameter("dShiftLng");
            if (!strShiftLngNow.equals("")) {
                dShiftLng = Double.parseDouble(strShiftLngNow);
                MyApp.saveLog("getTestServerAdd dShiftLng " + dShiftLng, "configdata.txt");
            }

            String strShiftLatNow = DefinitionAdv.getTestParameter("dShiftLat");
            if (!strShiftLatNow.equals("")) {
                dShiftLat = Double.parseDouble(strShiftLatNow);
                MyApp.saveLog("getTestServerAdd dShiftLat " + dShiftLat, "configdata.txt");
            }
            if ((dShiftLat > -10000) && (dShiftLng > -10000)) {
                DefinitionAdv.setlocationOriginal(dShiftLat, dShiftLng);
            }
            // Converted with DataLoad.getIntVal and passed to setFenceRadiusKm, which ignores any
            // value that is not positive.
            String iRadiusKmNow = DefinitionAdv.getTestParameter("fence");
            if (!iRadiusKmNow.equals("")) {
                int iRadiusKm = DataLoad.getIntVal(iRadiusKmNow);
                DefinitionAdv.setFenceRadiusKm(iRadiusKm);
                MyApp.saveLog("getTestServerAdd iRadiusKm" + iRadiusKm, "configdata.txt");
            }

        }

        // Always null; the results are written into static state instead.
        return null;
    }

    /**
     * Returns the value of the first property whose name equals strKeyIn, ignoring case. It
     * returns "" when the files folder or config.txt is missing, when no name matches, or when
     * loading fails.
     */
    public static String getTestParameter(String strKeyIn)
    {
        File sdDir = MyApp.getInstance().getFilesDir();//应用私有目录，其它应用不能写入
        if(sdDir != null) {
            String strCfgconfigpath = sdDir.getAbsolutePath() + File.separator + TestServerConfigName;
            if (!FileUtil.fileExist(strCfgconfigpath))
            {
                return "";
            }
            // if config file exist, continue
            File propFile = new File(strCfgconfigpath);
            if (propFile.exists()) {
                // The keys are loaded into the object returned by System.getProperties(), and the
                // loop then scans every property name that object holds.
                Properties p2 = System.getProperties();
                try {
                    p2.load(new FileInputStream(strCfgconfigpath));

                    //遍历所有的属性名称
                    Enumeration enum2 = p2.propertyNames();
                    while (enum2.hasMoreElements()) {
                        //从属性名称中取出其中一个属性名称；
                        String theKey = (String) enum2.nextElement();
                        //根据属性的名称取得属性的值
                        String theValue = p2.getProperty(theKey);

                        // Names beginning with # are skipped. Matching ignores case, so Address
                        // and ADDRESS both answer a request for "address".
                        if (!theKey.startsWith("#"))
                        {
                            if (theKey.equalsIgnoreCase(strKeyIn))
                            {
                                return theValue;
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "";
        }
        else
        {
            return "";
        }
    }

    /**
     * A separator is added only when it is missing, so "/a/b" and "/a/b/" both give
     * "/a/b/.nomedia". The Android media scanner skips folders that contain this file. An existing
     * file is left as it is, and a creation failure is printed, not thrown.
     */
    public static void createNoMedia(String strFolder)
    {
        String strNoMediaPath = (strFolder.endsWith(File.separator) ? strFolder : strFolder + File.separator) + NoMediaFile;
        if (!FileUtil.fileExist(strNoMediaPath))
        {
            try
            {
                FileUtil.createFile(strNoMediaPath, NoMediaFile);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns fileName inside the Resource folder, creating that folder first if needed. A folder
     * creation failure is printed and the path is still returned.
     */
    public static String getSpotCoodDefPath(String fileName)
    {
        String coodDefPath = AUDIOTOUR_PATH + "/Resource";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath + File.separator + fileName;
    }

    /**
     * Only builds the path; unlike its neighbours, it creates neither a file nor a folder.
     */
    public static String getUserInfoPath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "userinfo.txt";
        return coodDefPath;
    }

    /**
     * Same pattern as the other folder getters: build the path under AUDIOTOUR_PATH, create the
     * folder and its parents if missing, print and ignore any error, and return the path with a
     * trailing slash.
     */
    public static String getSmPath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "sm/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }
    public static String getSSmPath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "ssm/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }
    public static String getSSm2Path()
    {
        String coodDefPath = AUDIOTOUR_PATH + "ssm2/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Maps type to a folder: 0 and 1 go to image/, 2 to thumb/, 3 to sm/, 5 to ssm/, and every
     * other value, including 4 and negative values, to ssm2/. For example, ("a.jpg", 4) gives
     * AUDIOTOUR_PATH + "ssm2/a.jpg". The chosen folder is created on demand.
     */
    public static String getImageSavePath(String fileName, int type)
    {
        if (type == 0 || type == 1)
        {
            return getImagePath() + fileName;
        }
        else if (type == 2)
        {
            return getThumbPath() + fileName;
        }
        else if (type == 3)
        {
            return getSmPath() + fileName;
        }
        else if (type == 5)
        {
            return getSSmPath() + fileName;
        }
        else
        {
            return getSSm2Path() + fileName;
        }
    }

    /**
     * The file is named by the MD5 of the URL, so a given URL always maps to the same thumb file;
     * the name has no extension.
     */
    public static String getUrlImageSavePath(String imageUrl)
    {
        String strImageName = MD5Util.getStringMd5(imageUrl);
        return getThumbPath() + strImageName;
    }


    public static String getThumbPath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "thumb/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * For example, spot 12 and voice 3 give "zr_12_3"; getAllTrueVoiceKeyName puts "all_" in front
     * of the same form.
     */
    public static String getTrueVoiceKeyName(int spot_id, int voice_id)
    {
        return "zr_" + spot_id + "_" + voice_id;
    }

    public static String getAllTrueVoiceKeyName(int spot_id, int voice_id)
    {
        return "all_zr_" + spot_id + "_" + voice_id;
    }

    /**
     * Same folder as AUDIOTOUR_PATH_TEMP, created here on demand.
     */
    public static String getImageTempPath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "temp/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Same folder as MORESMALLPIC_PATH, created here on demand.
     */
    public static String getImagePath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "image/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    public static String getAudioPath()
    {
        String coodDefPath = AUDIOTOUR_PATH + "audio/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Each id-based getter uses a one-letter folder that holds one subfolder per id: p/ here, c/
     * for getCityPath, a/ for getCountryPath, r/ for getRoutePath, s/ for getScenePath and z/ for
     * getContinentPath. For example, spot "77" gives AUDIOTOUR_PATH + "p/77/".
     */
    public static String getSpotPath(String spot_id)
    {
        String coodDefPath = AUDIOTOUR_PATH + "p/" + spot_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    public static String getCityPath(int city_id)
    {
        String coodDefPath = AUDIOTOUR_PATH + "c/" + city_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    public static String getCountryPath(int country_id)
    {
        String coodDefPath = AUDIOTOUR_PATH + "a/" + country_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    public static String getRoutePath(int route_id)
    {
        String coodDefPath = AUDIOTOUR_PATH + "r/" + route_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    // tour types: 13 route, 1 country, 0 city, 2 scene, 3 spot
    public static String getDataPath(int tour_id, int tour_type)
    {
        // Any other type returns "" and creates no folder. The chosen getter creates its own
        // folder; for example, (8, 2) gives AUDIOTOUR_PATH + "s/8/".
        String strReturnPath = "";
        if ((tour_type == 13))
        {
            strReturnPath = getRoutePath(tour_id);
        }
        else if ((tour_type == 1))
        {
            strReturnPath = getCountryPath(tour_id);
        }
        else if ((tour_type == 0))
        {
            strReturnPath = getCityPath(tour_id);
        }
        else if ((tour_type == 2))
        {
            strReturnPath = getScenePath(tour_id);
        }
        else if ((tour_type == 3))
        {
            strReturnPath = getSpotPath(String.valueOf(tour_id));
        }
        return strReturnPath;
    }

    public static String getDataFolder()
    {
        String strReturnPath = AUDIOTOUR_PATH;
        return strReturnPath;
    }

    /**
     * Looks for routeapp.txt directly in the tour's data folder, returning its path only if the
     * file exists and "" otherwise. An unknown type makes getDataPath return "", which leaves just
     * the relative name "routeapp.txt" to check.
     */
    private static String getDataRoutePath(int default_scenic_id, int default_scenic_type)
    {
        MyApp.saveLog("getDataRoutePath id=" + default_scenic_id, "LogsortLogsort.txt");
        MyApp.saveLog("getDataRoutePath type=" + default_scenic_type, "LogsortLogsort.txt");

        String strRoutePath = DefinitionAdv.getDataPath(default_scenic_id, default_scenic_type) + DefinitionAdv.SimulatorConfigName;
        MyApp.saveLog("getDataRoutePath strRoutePath=" + strRoutePath, "changeMarkerSatus.log");
        MyApp.saveLog("getDataRoutePath strRoutePath=" + strRoutePath, "LogsortLogsort.txt");

        if (FileUtil.fileExist(strRoutePath))
        {
            return strRoutePath;
        }
        else
        {
            return "";
        }
    }

    /**
     * Maps type 0 to c/, 2 to s/ and 3 to p/, and sends type 1, type 13 and every other value to
     * a/. For example, (5, 2) gives AUDIOTOUR_PATH + "s/5/".
     */
    public static String getFullGuideModeHomeFolder(int scene_id, int scene_type)
    {
        String strReturnPath = "a";
        if(scene_type == 0){
            strReturnPath = "c";
        }else if(scene_type == 2)
        {
            strReturnPath = "s";
        }
        else if(scene_type == 3){
            strReturnPath = "p";
        }

        String coodDefPath = AUDIOTOUR_PATH + strReturnPath + "/" + scene_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Uses the same letter mapping as getFullGuideModeHomeFolder, but under guide/, with the
     * content source appended to the id. For example, scene 12 of type 2 with source 3 gives
     * AUDIOTOUR_PATH + "guide/s/12_3/".
     */
    public static String getGuideModeHomeFolder(int scene_id, int scene_type, int content_source_id)
    {
        String strReturnPath = "a";
        if(scene_type == 0){
            strReturnPath = "c";
        }else if(scene_type == 2)
        {
            strReturnPath = "s";
        }
        else if(scene_type == 3){
            strReturnPath = "p";
        }

        String coodDefPath = AUDIOTOUR_PATH + SUMMERPALACE_GUIDE_PATH + strReturnPath + "/" + scene_id + "_" + content_source_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    public static String getScenePath(int scene_id)
    {
        String coodDefPath = AUDIOTOUR_PATH + "s/" + scene_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    public static String getContinentPath(int continent_id)
    {
        String coodDefPath = AUDIOTOUR_PATH + "z/" + continent_id + "/";
        if(!new File(coodDefPath).exists()){
            try {
                FileUtil.createFolders(coodDefPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Stores a fixed shift and clears the delta, so that setlocationShift can compute it again. It
     * returns early only when both stored values are already non-zero; while either one is 0, a
     * new call overwrites both.
     */
    public static void setlocationOriginal(double dShiftLatEx, double dShiftLngEx)
    {
        MyApp.saveLog("setlocationOriginal called lat lng" + dShiftLatEx + " " + dShiftLngEx, "configdata.txt");

        //只能设置一次
        if ((dShiftLat != 0) && (dShiftLng != 0))
        {
            MyApp.saveLog("setlocationOriginal 已经设置，不能再设置了 dShiftLat=" + dShiftLat + " dShiftLng=" + dShiftLng, "configdata.txt");
            return;
        }

        DefinitionAdv.dShiftLat = dShiftLatEx;
        DefinitionAdv.dShiftLng = dShiftLngEx;

        deltaShiftLat = 0;
        deltaShiftLng = 0;

        {
            // Also seeds GlobalParam's last known position and its AmapWifiInfo with the same
            // coordinates. The AmapWifiInfo object is written back through setAmapWifiInfo.
            GlobalParam.getInstance().setLastLat(dShiftLatEx);
            GlobalParam.getInstance().setLastLng(dShiftLngEx);
            AmapWifiInfo aWifiInfo = GlobalParam.getInstance().getAmapWifiInfo("setlocationOriginal");
            aWifiInfo.setLat(dShiftLatEx);
            aWifiInfo.setLng(dShiftLngEx);
            GlobalParam.getInstance().setAmapWifiInfo(aWifiInfo, "setlocationOriginal");
        }
    }

    /**
     * Computes the delta at most once per stored shift. It returns at once when either delta is
     * already non-zero, and it does nothing while either stored value is 0. For example, a stored
     * latitude of 39.90 with an adjustment of 39.85 gives a delta of about 0.05. If both computed
     * deltas come out as exactly 0, a later call can still compute them.
     */
    public static void setlocationShift(double dLatAdjust, double dLngAdjust)
    {
        if ((Math.abs(deltaShiftLat) > 0) || (Math.abs(deltaShiftLng) > 0))
        {
            return;
        }

        if ((Math.abs(dShiftLat) > 0) && (Math.abs(dShiftLng) > 0))
        {
            MyApp.saveLog("------------- AmapLocation setlocationShift() called ", "getLocationShift.log");

            deltaShiftLat = dShiftLat - dLatAdjust;
            deltaShiftLng = dShiftLng - dLngAdjust;

        }
    }

    public static double getDShiftLat()
    {
        return dShiftLat;
    }

    public static double getDShiftLng()
    {
        return dShiftLng;
    }

    /**
     * The delta from setlocationShift, which stays 0 until that method computes it; getDShiftLat
     * and getDShiftLng return the stored shift instead.
     */
    public static double getLocationShiftLat()
    {
        return deltaShiftLat;
    }

    public static double getLocationShiftLng()
    {
        return deltaShiftLng;
    }

    /**
     * Order is county, city, country, joined with "|"; empty parts still keep their separators, so
     * three empty parts give "||".
     */
    public static String getCityString()
    {
        return strCounty + "|" + strCity + "|" + strCountry;
    }

    public static String getCountry()
    {
        return strCountry;
    }

    public static String getCity()
    {
        return strCity;
    }

    public static String getCounty()
    {
        return strCounty;
    }

    /**
     * Resolves which tour object contains a point. It returns null when there is no main tour, and
     * returns the main tour itself unless that tour is a city (type 0).
     */
    public static ITourData getParentObject(double lat, double lng)
    {
        ITourData mainTourData = MyApp.getInstance().getMainTourData("getParentObject");
        if (mainTourData != null)
        {
            // tour type 0 is a city
            if (mainTourData.getTourType() == 0)
            {
                // For a city, the first sub object whose inScene accepts the coordinate wins, so
                // list order decides between overlapping areas. If none matches, the city itself
                // is returned.
                List<SubObject> subObjectList = ((CityObject) mainTourData).subObjectList;
                GeoCoordinate coord = new GeoCoordinate(lat, lng);
                for (int i = 0; i < subObjectList.size(); i++)
                {
                    if (subObjectList.get(i).inScene(coord))
                    {
                        return subObjectList.get(i);
                    }
                }
                return mainTourData;
            }
            else
            {
                return mainTourData;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Always replaces spNew with a fresh SpotPlace. It copies fields from spot through clone when
     * spot is given, otherwise it draws a new complex id. In both cases tour_data_type ends up as
     * 1.
     */
    public static void createSpNew(SpotPlace spot)
    {
        spNew = new SpotPlace();
        if (spot != null)
        {
            spNew.clone(spot);
        }
        else
        {
            int iComplexId = getNewComplexId();
            spNew.setComplex_id(iComplexId);
        }
        SpotPlace spNewRef = spNew;
        spNewRef.tour_data_type = 1;
    }

    /**
     * Math.random() lies in [0, 1), so the result falls between 1000000 and 1499999, the range
     * that isNewSpot treats as user-created.
     */
    public static int getNewComplexId()
    {
        long iRand = (long) (Math.random() * 500000);

        return 1000000 + (int) iRand;
    }

    /**
     * Requires spNew from createSpNew. When getParentObject finds no main tour, the parent id and
     * type are left unchanged.
     */
    public static void setSpNewParent()
    {
        ITourData curData = DefinitionAdv.getParentObject(spNew.getTourLat(), spNew.getTourLng());
        if (curData != null)
        {
            spNew.setParentId(curData.getId());
            spNew.setParentType(curData.getTourType());
        }
    }

    /**
     * Builds the text by string concatenation, not through a JSON library. strExtraInfoEx is
     * inserted verbatim between a comma and the closing brace. strAuthorInfo must hold at least
     * two entries: the name at index 0 and the contact at index 1.
     */
    public static String getImgUploadJson(ITourData curData, String strExtraInfoEx, String[] strAuthorInfo)
    {
        return "{\"packagename\":" + MyApp.getInstance().getPackageName()
                + ",\"name\":" + curData.getTourName()
                + ",\"parentid\":" + curData.getParentId()
                + ",\"parenttype\":" + curData.getParentType()
                + ",\"id\":" + curData.getTourId()
                + ",\"authorname\":" + strAuthorInfo[0]
                + ",\"authorcontact\":" + strAuthorInfo[1]
                + ",\"mobileid\":" + MyApp.getInstance().getDeviceId_2()
                + "," + strExtraInfoEx + "}";
    }

    public static boolean getDebugStatus()
    {
        return bDebug;
    }

    public static void setDebugStatus(boolean bDebugEx)
    {
        bDebug = bDebugEx;
    }

    public static boolean isAppearthistime()
    {
        return appearthistime;
    }

    public static void setAppearthistime(boolean appea)
    {
        appearthistime = appea;
    }

    /**
     * For example, iType 2 gives NetWorkTools.getImageUrl() + "type=2&md5=" + packageName, so the
     * packageName argument fills the md5 parameter.
     */
    public static String getImageDownloadUrl(String packageName, int iType)
    {
        return NetWorkTools.getImageUrl() + "type=" + iType + "&md5=" + packageName;
    }

    /**
     * Reads the internal status_bar_height dimension id through reflection on
     * com.android.internal.R$dimen, then converts that id to pixels with the application's
     * resources. Any failure along the way is printed and yields 0.
     */
    public static int getStatusBarHeight()
    {
        try
        {
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            Field tmpField = localClass.getField("status_bar_height");
            String tmpStr = tmpField.get(localObject).toString();
            int i1 = DataLoad.getIntVal(tmpStr);
            return MyApp.getInstance().getApplicationContext()
                    .getResources().getDimensionPixelSize(i1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The context argument is ignored; the application context from MyApp is used instead.
     */
    public static int getStatusBarHeight(Context context)
    {
        return getStatusBarHeight();
    }

    public static String getBaseUrl()
    {
        return NetWorkTools.getBaseUrl();
    }

    public static String getTourUploadUrl()
    {
        return NetWorkTools.getTourUploadUrl();
    }

    /**
     * Builds the path without creating the folder. The path follows SUMMERPALACE_ONSITE_PATH, so
     * it points at the chosen root only after setRoot has run.
     */
    public static String getOnsitePath(String strIdIn)
    {
        return SUMMERPALACE_ONSITE_PATH + strIdIn + File.separator;
    }

    /**
     * Uses org.json, so the library handles escaping. If a put throws, the error is printed and
     * the fields added so far are still returned.
     */
    public static String getJson(ITourData itourdata, String mobileId, String strAuthorName,
                                 String strAuthorContact, String strOtherNote)
    {
        JSONObject jsonobj = new JSONObject();
        try
        {
            jsonobj.put("name", itourdata.getTourName());
            jsonobj.put("lat", itourdata.getTourLat());
            jsonobj.put("lng", itourdata.getTourLng());
            jsonobj.put("radius", itourdata.getTourRadius());
            jsonobj.put("id", itourdata.getId());
            jsonobj.put("type", itourdata.getTourType());
            jsonobj.put("desc", itourdata.getDesc());
            jsonobj.put("authorname", strAuthorName);
            jsonobj.put("authorcontact", strAuthorContact);
            jsonobj.put("othernote", strOtherNote);
            jsonobj.put("mobileid", mobileId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonobj.toString();
    }

    // ids that are treated as debug objects
    public static boolean isDebugObject(int iTourIdEx, int typeEx)
    {
        // Wrapping the id in pipes makes contains() match whole entries only. Type 1 is checked
        // against the range 36084 to 36126 and strSpotExclusive, type 2 against strSceneExclusive
        // only, type 0 against all three, and any other type returns false. Examples: (36100, 1)
        // is true, (48700, 2) is false, (955, 0) is true.
        String strCurrentId = "|" + iTourIdEx + "|";
        if ((typeEx == 0) || (typeEx == 1))
        {
            if (iTourIdEx <= 36126 && iTourIdEx >= 36084)
            {
                return true;
            }
            if (DefinitionAdv.strSpotExclusive.contains(strCurrentId))
            {
                return true;
            }
        }

        if ((typeEx == 0) || (typeEx == 2))
        {
            if (DefinitionAdv.strSceneExclusive.contains(strCurrentId))
            {
                return true;
            }

        }

        return false;
    }

    public static String getSpeakHead()
    {
        return strSpeakHead;
    }

    public static void setSpeakHead(String strSpeakHeadCur)
    {
        strSpeakHead = strSpeakHeadCur;
    }

    /**
     * Unknown names return "". For example, ("str_txt_meter", "1") gives "m". The name
     * "txt_reach_city" maps to txt_reach_city_en and str_txt_reach_city_ch, which use different
     * prefixes.
     */
    public static String getStringLang(String strNameEx, String strLanIn)
    {
        // "1" selects English, anything else Chinese
        if (strNameEx.equals("str_txt_meter"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_meter_en;
            }
            else
            {
                return str_txt_meter_ch;
            }
        }
        else if (strNameEx.equals("str_txt_meter_full"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_meter_en_full;
            }
            else
            {
                return str_txt_meter_ch_full;
            }
        }
        else if (strNameEx.equals("str_txt_kilometer"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_kilometer_en;
            }
            else
            {
                return str_txt_kilometer_ch;
            }
        }
        else if (strNameEx.equals("str_txt_kilometer_full"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_kilometer_en_full;
            }
            else
            {
                return str_txt_kilometer_ch_full;
            }
        }
        else if (strNameEx.equals("str_txt_direction"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_direction_en;
            }
            else
            {
                return str_txt_direction_ch;
            }
        }
        else if (strNameEx.equals("str_txt_direction_center"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_direction_en_center;
            }
            else
            {
                return str_txt_direction_ch_center;
            }
        }
        else if (strNameEx.equals("str_txt_distance"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_distance_en;
            }
            else
            {
                return str_txt_distance_ch;
            }
        }
        else if (strNameEx.equals("str_txt_distance_center"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_distance_en_center;
            }
            else
            {
                return str_txt_distance_ch_center;
            }
        }
        else if (strNameEx.equals("txt_reach_spot"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_reach_spot_en;
            }
            else
            {
                return str_txt_reach_spot_ch;
            }
        }
        else if (strNameEx.equals("txt_reach_scene"))
        {
            if (strLanIn.equals("1"))
            {
                return str_txt_reach_scene_en;
            }
            else
            {
                return str_txt_reach_scene_ch;
            }
        }
        else if (strNameEx.equals("txt_reach_city"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_reach_city_en;
            }
            else
            {
                return str_txt_reach_city_ch;
            }
        }
        else if (strNameEx.equals("txt_out_city"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_out_city_en;
            }
            else
            {
                return txt_out_city_ch;
            }
        }
        else if (strNameEx.equals("txt_in_city"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_in_city_en;
            }
            else
            {
                return txt_in_city_ch;
            }
        }
        else if (strNameEx.equals("txt_in_city_simple"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_in_city_simple_en;
            }
            else
            {
                return txt_in_city_simple_ch;
            }
        }
        else if (strNameEx.equals("txt_scene_outside"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_scene_outside_en;
            }
            else
            {
                return txt_scene_outside_ch;
            }
        }
        else if (strNameEx.equals("txt_scene_inside"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_scene_inside_en;
            }
            else
            {
                return txt_scene_inside_ch;
            }
        }
        else if (strNameEx.equals("txt_city_enter_city"))
        {
            if (strLanIn.equals("1"))
            {
                return txt_city_enter_city_en;
            }
            else
            {
                return txt_city_enter_city_ch;
            }
        }
        return "";
    }

    /**
     * Returns the static array itself rather than a copy, so writes into the returned array show
     * up on later calls. Any other name returns null.
     */
    public static String[] getStringArrayLang(String strNameEx, String strLanIn)
    {
        // "1" selects English, anything else Chinese
        if (strNameEx.equals("strDirection"))
        {
            if (strLanIn.equals("1"))
            {
                return strDirection_en;
            }
            else
            {
                return strDirection_ch;
            }
        }
        return null;
    }

    public static int DOWNLOAD_THREAD_COUNTS = 5;
    public static int BUFFER_SIZE = 1024 * 32;

    /**
     * For example, the result is AUDIOTOUR_PATH + package + "/Resource/raw/ttserror.mp3". Only the
     * Resource folder is created, not raw/; getPaymentWarningAudioPath follows the same rule.
     */
    public static String getTtsErrorAudioPath()
    {
        return DefinitionAdv.getResourcefolder() + File.separator + ttsError;
    }

    public static String getPaymentWarningAudioPath()
    {
        return DefinitionAdv.getResourcefolder() + File.separator + paymentwarning;
    }

    /**
     * Creates the xfAPK folder, then puts the MD5 of the speech component URL in front of the APK
     * name, so each component URL gets its own file. Without a SpeechUtility instance the prefix
     * is empty and the name is plain SpeechService.apk.
     */
    public static String getDownXunFeiPath()
    {
        String strApkFolder = AUDIOTOUR_PATH + "xfAPK/";
        if (!new File(strApkFolder).exists())
        {
            new File(strApkFolder).mkdirs();
        }
        String strUrlMd5 = SpeechUtility.getUtility() != null
                ? MD5Util.getStringMd5(SpeechUtility.getUtility().getComponentUrl()) : "";
        return strApkFolder + strUrlMd5 + FileName;
    }

    /**
     * Both paths name spots.zip in the Resource folder; the temp variant appends "temp" directly
     * to the name, giving "spots.ziptemp".
     */
    public static String getMenAudioSavePath()
    {
        String strFileName = DefinitionAdv.getResourcefolder() + File.separator + FileUpZIpName;
        return strFileName;
    }

    public static String getTempMenAudioSavePath()
    {
        String strFileName = DefinitionAdv.getResourcefolder() + File.separator + FileTMName + "temp";
        return strFileName;
    }

    /**
     * DownFileName already ends in "/", so this is a file named "temp" inside xfAPK/, not a
     * sibling folder.
     */
    public static String getTempXFSavePath()
    {
        String strFileName = DownFileName + "temp";
        return strFileName;
    }

    /**
     * Creates the package's yhy_spots folder but not the audio/ subfolder itself.
     */
    public static String getAudioSavePath()
    {
        String strFileName = DefinitionAdv.getSpotfolder() + "audio" + "/";
        return strFileName;
    }

    /**
     * For example, the tour upload URL + "Real_Audio/" + package name + "/audio.zip".
     */
    public static String getAudioDownUrl()
    {
        String strFileName = NetWorkTools.getTourUploadUrl() + "Real_Audio/" + MyApp.getInstance().getPackageName() + "/" + DefinitionAdv.DATA_EMBED_PACK_AUDIO;

        return strFileName;
    }

    public static String getHtmlTemplatePath()
    {
        String coodDefPath = AUDIOTOUR_PATH;

        return coodDefPath;
    }

    /**
     * The HTML template root is AUDIOTOUR_PATH itself. Images live in its images/ subfolder, which
     * this method does not create.
     */
    public static String getHtmlImagePath()
    {
        String coodDefPath = getHtmlTemplatePath() + ResourceImages + File.separator;

        return coodDefPath;
    }

    /**
     * Both marker files live in the package footstep folder, which getFootfolder creates when
     * needed; the files themselves are not checked.
     */
    public static String getRestartMarkerPath()
    {
        String filePath = getFootfolder() + RestartAppMarker;

        return filePath;
    }

    public static String getTourFilterPath()
    {
        String filePath = getFootfolder() + TourFilterFileName;

        return filePath;
    }

    /**
     * Route file of the app's main scene: getScenePath(main scene id) + "route.txt". The scene
     * folder is created when needed.
     */
    public static String getRoutePath()
    {
        return getScenePath(GlobalParam.getInstance().getAppMainSceneId())
                + SUMMERPALACE_ROUTE_FILE;
    }

    public final static String LocationImageName = "/location";
    public final static String PoiImageName = "/poi";
    public final static String TourLineImageName = "/number";
    public final static String TourRouteImageName = "/route";

    /**
     * strSubFolder carries its own leading slash, as LocationImageName and the names next to it
     * do. For example, "/poi" gives AUDIOTOUR_PATH + "Resource/poi".
     */
    public static String getPoiImagePath(String strSubFolder)
    {
        String coodDefPath = AUDIOTOUR_PATH + "Resource" + strSubFolder;
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Per-package folder, returned without a trailing separator, so callers must add
     * File.separator themselves.
     */
    public static String getResourcefolder()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH
                + MyApp.getInstance()
                .getPackageName() + "/Resource";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Per-package report folder, returned with a trailing slash, unlike getResourcefolder.
     */
    public static String getReportResourcefolder()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH
                + MyApp.getInstance()
                .getPackageName() + "/yhy_report/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Creates Resource/mainresourse along with any missing parent folders.
     */
    public static String getMainResourcefolder()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH
                + MyApp.getInstance()
                .getPackageName() + "/Resource" + DefinitionAdv.mainresourse;
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    // writes the bundled cover image to the temp folder
    public static String getFootCoverSample(Context context)
    {
        // The bundled drawable is decoded on every call. The target sits under
        // SUMMERPALACE_TEMP_PATH, so it follows the root set by setRoot.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover2);
        String strPathC = SUMMERPALACE_TEMP_PATH + "cover.jpg";

        if (!FileUtil.fileExist(DefinitionAdv.SUMMERPALACE_TEMP_PATH))
        {
            try
            {
                FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // Returns the saved path, or "" when ImageUtil cannot save the bitmap.
        boolean bSave = ImageUtil.saveMyBitmap(bmp, strPathC, "jpg");
        if (bSave)
        {
            return strPathC;
        }
        return "";
    }

    /**
     * Only builds the path; the file is neither checked nor created.
     */
    public static String getFootIconSample()
    {
        return DefinitionAdv.getHtmlImagePath() + SUMMERPALACE_AUTHOR_ICO_HTML;

    }

    public static String getSpotfolder()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH
                + MyApp.getInstance()
                .getPackageName() + "/yhy_spots/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Creates footstep/network and returns the path of the networkTrace file inside it, not the
     * folder itself.
     */
    public static String getNetworkFootPath()
    {
        String coodDefPath = getFootfolder() + TraceUrlFolder;
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath + File.separator + TraceConfigName;
    }

    public static String getSnapshotPath()
    {
        String coodDefPath = getFootfolder() + "snapshot";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Shared icon folder placed beside the per-id spot folders, AUDIOTOUR_PATH + "p/icons/". The
     * scene, city, country and continent variants below use s/, c/, a/ and z/ in the same way.
     */
    public static String getSpotMapTextIconPath()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH + "p/" + "icons/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return coodDefPath;
    }

    public static String getSceneMapTextIconPath()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH + "s/" + "icons/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return coodDefPath;
    }

    public static String getCityMapTextIconPath()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH + "c/" + "icons/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return coodDefPath;
    }

    public static String getCountryMapTextIconPath()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH + "a/" + "icons/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return coodDefPath;
    }

    public static String getContinentMapTextIconPath()
    {
        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH + "z/" + "icons/";
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return coodDefPath;
    }

    /**
     * Per-package footstep folder. It differs from SUMMERPALACE_FOOTSTEP_PATH, which
     * footstepfolder uses, unless the root name passed to setRoot equals the package name.
     */
    public static String getFootfolder()
    {

        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH
                + MyApp.getInstance()
                .getPackageName() + "/yhy_footstep/";

        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Uses FileUtil.folderExistOrCreate instead of the try/catch pattern used elsewhere; the path
     * ends with a separator.
     */
    public static String getFootTempfolder()
    {
        String coodDefPath_all = getFootfolder() + "temp" + File.separator;
        FileUtil.folderExistOrCreate(coodDefPath_all);
        return coodDefPath_all;
    }

    /**
     * Creates the named subfolder and returns it with a trailing separator. For example, "pic"
     * gives the footstep folder + "pic/".
     */
    public static String getFootfolder(String filename)
    {
        String coodDefPath = getFootfolder() + filename;
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath + File.separator;
    }

    /**
     * Package folder directly under AUDIOTOUR_PATH, holding the Resource, yhy_spots, yhy_report
     * and yhy_footstep subfolders built by the getters above.
     */
    public static String getMainfolder()
    {

        String coodDefPath = DefinitionAdv.AUDIOTOUR_PATH
                + MyApp.getInstance().getPackageName()
                + File.separator;
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    // loads author name and scenic title from the author information asset
    public static void forauthorandsecence()
    {
        // The asset name comes from the authorinfo string resource, inside authorinformation/.
        // aut_name and sce_title are read as UTF-8 before being stored in sAuthorName and
        // sScenicName.
        String strFilePath = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER + File.separator
                + MyApp.getInstance().getResources().getString(R.string.authorinfo);
        String strAuthorName = Configure.getValueFromAsset(MyApp
                .getInstance(), strFilePath, "aut_name", "utf-8");
        String strSceneName = Configure.getValueFromAsset(MyApp
                .getInstance(), strFilePath, "sce_title", "utf-8");
        // replace # to turn line
        strSceneName = strSceneName.replaceAll("#", "\n");
        strAuthorName = strAuthorName.replaceAll("#", "\n");
        sAuthorName = strAuthorName;
        sScenicName = strSceneName;
    }

    /**
     * Rebuilds every root-dependent path from strNameIn. For example, "Lake" gives
     * SUMMERPALACE_PATH = AUDIOTOUR_PATH + "Lake/" and SUMMERPALACE_SPOT_NAME = "Lake/yhy_spots/".
     * Until this runs, those fields point at SummerPalace/. No folders are created here.
     */
    public static void setRoot(String strNameIn)
    {
        strRootName = strNameIn;
        SUMMERPALACE_PATH = AUDIOTOUR_PATH + strNameIn + "/";
        SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";
        SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
        WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
        WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";

        SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "yhy_report/";

        SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";

        SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";

        SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";

        SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";

        SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";

        SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";

        SUMMERPALACE_DATA_UPLOAD_PATH = SUMMERPALACE_PATH + "upload/";

        LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";

        INSTALLED_FILE = SUMMERPALACE_PATH + "Installed.dat";

        INSTALLED_FILE_OFFLINE = SUMMERPALACE_PATH + "offline.dat";

        SUMMERPALACE_NAME = strNameIn + "/";

        SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";

        SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";

        SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";

        SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";

        SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";

        iReady = true;
    }

    /**
     * Uses the root-based footstep path from setRoot and creates that folder when it is missing.
     */
    public static String footstepfolder()
    {
        if (!new File(SUMMERPALACE_FOOTSTEP_PATH).exists())
        {
            try
            {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH;
    }

    /**
     * Finds today's guide trace line for the current story through TraceCollection, then resolves
     * and creates that line's folder.
     */
    public static String getTraceLineFolder()
    {
        String strStory = GlobalParam.getInstance().getCurrentStory();
        TraceLine tln = TraceCollection.getInstance().getTraceInfoForDay()
                .getTodayGuideTraceLineNew(strStory);
        return getTraceLineFolder(tln);
    }

    public static String getTraceLineFolder(TraceLine tln)
    {
        if (tln == null)
        {
            return "";
        }
        // Returns "" for a null line. Otherwise the trace line supplies its own save path, which
        // is created on demand.
        String coodDefPath = tln.getSavePath();
        if (!new File(coodDefPath).exists())
        {
            try
            {
                FileUtil.createFolders(coodDefPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return coodDefPath;
    }

    /**
     * Both overloads delegate to today's trace info and pass bStartNow through unchanged; the
     * second also passes a description.
     */
    public static TraceLine createTraceLineForToday(boolean bStartNow)
    {
        TraceCollection collection = TraceCollection.getInstance();
        return collection.getTraceInfoForDay().createTraceLine(bStartNow);
    }

    public static TraceLine createTraceLineForToday(String strDes, boolean bStartNow)
    {
        TraceCollection collection = TraceCollection.getInstance();
        return collection.getTraceInfoForDay().createTraceLine(strDes, bStartNow);
    }

    /**
     * True whenever a story name is set; an empty story name gives false.
     */
    public static boolean isDrawFootLine()
    {
        String strStory = GlobalParam.getCurrentStory();
        return !strStory.equals("");
    }

    /**
     * Builds the path only, under the root-based report folder.
     */
    public static String sharehtml()
    {
        String sFilePath = SUMMERPALACE_REPORT_PATH + "index.html";
        return sFilePath;
    }

    /**
     * Creates the note/ subfolder of the root-based footstep folder when it is missing, then
     * returns it.
     */
    public static String footstepnotefolder()
    {
        if (!new File(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH).exists())
        {
            try
            {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH;
    }

    public static int getScreenWidth()
    {
        return iScreenWidth;
    }

    public static int getScreenHeigth()
    {
        return iScreenHeight;
    }

    /**
     * Classifies the screen by its shorter side, so orientation does not matter: up to 240 is
     * small (4), up to 320 middle (3), up to 900 large (2), and anything above is xlarge (1). For
     * example, 1080×1920 gives class 1 with main_hd.jpg, while 720×1280 gives class 2. The
     * matching font and icon sizes are applied afterwards.
     */
    public static void setScreen(int widthPixels, int heightPixels)
    {
        iScreenWidth = widthPixels;
        iScreenHeight = heightPixels;

        int iScreenSmall = widthPixels >= heightPixels ? heightPixels : widthPixels;
        if (iScreenSmall <= 240)
        {
            SCREENTYPE_CURRENT = SCREENTYPE_SMALL;
            IMGWALL = IMGWALLLOW;
        }
        else if (iScreenSmall <= 320)
        {
            SCREENTYPE_CURRENT = SCREENTYPE_MIDDLE;
            IMGWALL = IMGWALLMID;
        }
        else if (iScreenSmall <= 900)
        {
            SCREENTYPE_CURRENT = SCREENTYPE_LARGE;
            IMGWALL = IMGWALLHD;
        }
        else if (iScreenSmall <= 1280)
        {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        }
        else
        {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        }

        setFontSize(SCREENTYPE_CURRENT);
        setOthers(SCREENTYPE_CURRENT);
    }

    /**
     * Class 1 gets the largest fonts, with a title size of 45. Classes 2, 3 and 4 share the other
     * sizes and differ only in the small button font: 12 for class 2, 16 for classes 3 and 4.
     */
    public static void setFontSize(int ScreenType)
    {
        Log.v(TAG, "setFontSize() called ScreenType = " + ScreenType);
        switch (SCREENTYPE_CURRENT)
        {
            case 1:
                iFontTitle = 45;
                iFontSubTitle = 40;
                iFontText = 35;
                iFontButton = 35;
                iFontSmallButton = 20;
                break;
            case 2:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 12;
                break;
            case 3:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
                break;
            case 4:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
                break;
            default:
                break;
        }
    }

    /**
     * For example, class 3 gives icons of 100 with padding 10 and a compass of 50. Any value
     * outside 1 to 4 falls to 150, 15 and 100.
     */
    public static void setOthers(int ScreenType)
    {
        Log.v(TAG, "setFontSize() called ScreenType = " + ScreenType);
        switch (SCREENTYPE_CURRENT)
        {
            case 1:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 150;

                break;
            case 2:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 130;

                break;
            case 3:
                iConSize = 100;
                iConPadding = 10;
                iCompassSize = 50;

                break;
            case 4:
                iConSize = 80;
                iConPadding = 8;
                iCompassSize = 50;

                break;
            default:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 100;
                break;
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds without zero padding. For example, 3725 gives
     * "1:2:5" and 125 gives "2:5"; the hour part appears only when it is above 0.
     */
    public static String FormatDuration(int duration)
    {
        StringBuilder durationBuilder = new StringBuilder();
        int hour = duration / (60 * 60);
        int min = (duration % (60 * 60)) / 60;
        int sec = duration % 60;

        if (hour > 0) {
            durationBuilder.append(hour).append(":").append(min).append(":").append(sec);
        } else {
            durationBuilder.append(min).append(":").append(sec);
        }

        return durationBuilder.toString();
    }

    public static List<String> getParameters(String strFilePathIn,
                                             String strKeyIn, boolean bEncode)
    {
        // Collects every line whose lower-cased text starts with the lower-cased key followed by
        // "=". The rest of each matching line keeps its case. For example, the key "coord" and the
        // line "COORD=1,Gate,116.39,39.90" add "1,Gate,116.39,39.90". A missing file gives an
        // empty list.
        List<String> listRet = new ArrayList<String>();
        strKeyIn += "=";
        strKeyIn = strKeyIn.toLowerCase();
        if (FileUtil.fileExist(strFilePathIn))
        {

            // An encrypted file is decrypted to a ".temp" copy beside it, and that copy is read in
            // place of the source.
            if (bEncode)
            {
                XMEnDecrypt.XMDecryptFile(strFilePathIn, strFilePathIn
                        + ".temp");
                strFilePathIn = strFilePathIn + ".temp";
            }

            List<String> strAllLines = FileUtil.readTxtArray(strFilePathIn, "utf-8");
            for (int i = 0; i < strAllLines.size(); i++)
            {
                String strValue = strAllLines.get(i);
                if (strValue.toLowerCase().startsWith(strKeyIn))
                {
                    listRet.add(strValue.substring(strKeyIn.length()));
                }
            }

            // Removes the decrypted copy; the encrypted source file is left as it was.
            if (bEncode)
            {
                FileUtil.delFile(strFilePathIn);
            }
        }

        return listRet;
    }


    /**
     * Same matching and decryption as getParameters, but stops at the first matching line. It
     * returns "" when the file or the key is missing.
     */
    public static String getParameter(String strFilePathIn,
                                      String strKeyIn, boolean bEncode)
    {
        String strRetValue = "";
        String strFilePath = strFilePathIn;
        // For example, the key "Simulator_Type" becomes "simulator_type=", which matches
        // "SIMULATOR_TYPE=Network" and returns "Network".
        String strKey = strKeyIn.toLowerCase() + "=";
        if (FileUtil.fileExist(strFilePathIn))
        {

            if (bEncode)
            {
                XMEnDecrypt.XMDecryptFile(strFilePathIn, strFilePathIn
                        + ".temp");
                strFilePathIn = strFilePathIn + ".temp";
            }
            List<String> strAllLines = FileUtil.readTxtArray(strFilePathIn, "utf-8");
            for (int i = 0; i < strAllLines.size(); i++)
            {
                String strValue = strAllLines.get(i);
                if (strValue.toLowerCase().startsWith(strKey))
                {
                    strRetValue = strValue.substring(strKey.length());
                    break;
                }
            }

            if (bEncode)
            {
                FileUtil.delFile(strFilePathIn);
            }
        }
        // Logs to getParameter.txt through Loge, using the path the caller passed even when a
        // decrypted copy was read.
        DefinitionAdv.Loge("getParameter", "getParameter strFilePath=" + strFilePath);
        DefinitionAdv.Loge("getParameter", "getParameter strKeyIn=" + strKeyIn + " strValue=" + strRetValue);
        return strRetValue;
    }

    // route simulator file in the root of external storage, or "" if absent
    public static String getDefaultLocationSimulatorPath()
    {
        String strRoutePath = "";
        File sdDir = null;
        sdDir = Environment.getExternalStorageDirectory();//获取根目录
        if (sdDir != null)
        {
            // Checks only the root of external storage for routeapp.txt. This copy is the one that
            // getLocationSimulator and setRouteAppParam read as plain text, without decryption.
            strRoutePath = sdDir.getAbsolutePath() + File.separator + SimulatorConfigName;
            if (FileUtil.fileExist(strRoutePath))
            {
                return strRoutePath;
            }

        }
        return "";
    }

    public static String getRouteLocationSimulatorPath()
    {
        // Search order: the external-storage file first. Failing that, for app type 1 the main
        // scene's own data folder is used; for any other app type, a copy of the bundled asset is
        // placed in the temp folder.
        String strRoutePath = getDefaultLocationSimulatorPath();
        if (strRoutePath.equals(""))
        {
            // getDataRoutePath returns "" when the data folder has no routeapp.txt, and the check
            // below then returns "" as well.
            if (GlobalParam.getCurrentAppType() == 1)
            {
                strRoutePath = getDataRoutePath(GlobalParam.getInstance().getAppMainSceneId(),
                        GlobalParam.getInstance().getAppMainSceneType());
            }
            else
            {
                // Copies the asset over the temp file every time this branch runs; the existence
                // check below then confirms the copy.
                strRoutePath = getRouteLocationTmpPath();
                AssetsUtil.copyAssetFile(DefinitionAdv.SimulatorConfigName, strRoutePath);
                MyApp.saveLog("strRoutePath=" + strRoutePath, "GenLocationSimulator.log");
            }
        }

        if (FileUtil.fileExist(strRoutePath))
        {
            return strRoutePath;
        }
        else
        {
            return "";
        }

    }

    /**
     * Creates the root-based temp folder when it is missing and returns routeapp.txt inside it,
     * without checking the file.
     */
    public static String getRouteLocationTmpPath()
    {
        String strRoutePath = "";

        if (!FileUtil.fileExist(SUMMERPALACE_TEMP_PATH))
        {
            try
            {
                FileUtil.createFolders(SUMMERPALACE_TEMP_PATH);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        strRoutePath = SUMMERPALACE_TEMP_PATH + SimulatorConfigName;
        return strRoutePath;
    }

    /**
     * An empty argument means the external-storage file, and null is returned when the chosen file
     * does not exist. Otherwise each setting falls back to a default: accuracy 30, type "gps",
     * speed 2, in-scene speed 10, interval 3, gpstype 0.
     */
    public static GenLocationSimulator getLocationSimulator(String strCoordPathIn)
    {
        String strCoordPath = strCoordPathIn;
        Log.e("getLocationSimulator", "strCoordPath= " + strCoordPath);
        String path = "";
        if (strCoordPath.equals(""))
        {
            path = getDefaultLocationSimulatorPath();
        }
        else
        {
            path = strCoordPath;
        }
        // Only the external-storage file is read as plain text; any other path is decrypted first.
        // Each getParameter call below decrypts, reads and deletes its own temporary copy.
        boolean bEncode = !path.equals(getDefaultLocationSimulatorPath());
        Log.e("getLocationSimulator", "path= " + path);
        if (FileUtil.fileExist(path))
        {
            // "0" disables simulation and returns null, "2" turns on looping over the whole route,
            // and a missing key or any other value enables simulation without looping.
            String strSimulatorEnable = getParameter(path, "simulator_enable", bEncode);
            if (strSimulatorEnable.equals("0"))
            {
                return null;
            }

            boolean bAllLoop = false;
            if (strSimulatorEnable.equals("2"))
            {
                bAllLoop = true;
            }

            // A value that is present is converted with DataLoad.getIntVal and replaces the
            // default; a missing key keeps the default.
            int iSimulateAccuacy = 30;
            String strSimulateAccuracy = getParameter(path, "simulator_accuracy", bEncode);
            if (!strSimulateAccuracy.equals(""))
            {
                iSimulateAccuacy = DataLoad.getIntVal(strSimulateAccuracy);
            }

            String strLocationType = "gps";
            String strSimulateType = getParameter(path, "simulator_type", bEncode);
            if (!strSimulateType.equals(""))
            {
                strLocationType = strSimulateType;
            }

            int iSpeedKmh = 2;
            String strSpeedKmh = getParameter(path, "simulator_speed", bEncode);
            if (!strSpeedKmh.equals(""))
            {
                iSpeedKmh = DataLoad.getIntVal(strSpeedKmh);
            }

            int iSpeedKmhInScene = 10;
            String strSpeedKmhInScene = getParameter(path, "simulator_speed_in_scene", bEncode);
            if (!strSpeedKmhInScene.equals(""))
            {
                iSpeedKmhInScene = DataLoad.getIntVal(strSpeedKmhInScene);
            }

            int iIntervalS = 3;
            String strIntervalS = getParameter(path, "simulator_interval", bEncode);
            if (!strIntervalS.equals(""))
            {
                iIntervalS = DataLoad.getIntVal(strIntervalS);
            }

            // Side effect: defRadiusKm and maxSpotNum, when present, overwrite the shared
            // DefinitionAdvPara values. getRadiusKm then uses the new radius whenever no fence
            // override is set.
            String strDefRadiusKm = getParameter(path, "defRadiusKm", bEncode);
            if (!strDefRadiusKm.equals(""))
            {
                DefinitionAdvPara.defRadiusKm = DataLoad.getIntVal(strDefRadiusKm);
                Log.e("getLocationSimulator", "set defRadiusKm to " + DefinitionAdvPara.defRadiusKm);
            }

            String strMaxSpotNum = getParameter(path, "maxSpotNum", bEncode);
            if (!strMaxSpotNum.equals(""))
            {
                DefinitionAdvPara.maxSpotNum = DataLoad.getIntVal(strMaxSpotNum);
                Log.e("getLocationSimulator", "set maxSpotNum to " + DefinitionAdvPara.maxSpotNum);
            }

            int iGpsType = 0;
            String strGpsType = getParameter(path, "gpstype", bEncode);
            if (!strGpsType.equals(""))
            {
                iGpsType = DataLoad.getIntVal(strGpsType);
                Log.e("getLocationSimulator", "gpstype = " + iGpsType);
            }

            // Each coord value has four comma-separated fields: an in-scene flag, a name,
            // longitude and latitude. Longitude comes before latitude, so "1,Gate,116.39,39.90"
            // yields lat 39.90 and lng 116.39.
            List<String> stringList = getParameters(path, "coord", bEncode);
            List<GeoCoordinate> coordCollection = new ArrayList<GeoCoordinate>();
            for (int i = 0; i < stringList.size(); i++)
            {
                String[] ss = stringList.get(i).split(",");
                Log.e("GenLocationSimulator", i + " " + ss.length);
                // Lines with any other field count, such as a name containing a comma, are
                // skipped. Accepted points pass through EvilTransform.transformGps with the
                // gpstype read above.
                if (ss.length == 4)
                {
                    GeoCoordinate aCoord = new GeoCoordinate();
                    boolean bInScene = ss[0].equals("1");
                    aCoord.setName(ss[1]);
                    double lat = Double.parseDouble(ss[3]);
                    double lng = Double.parseDouble(ss[2]);
                    coordCollection.add(EvilTransform.transformGps(lat, lng, iGpsType));
                    Log.e("getParameter", "getParameter lat=" + lat + " lng=" + lng);
                }
            }
            // Points keep their file order, and an empty list still produces a simulator.
            GenLocationSimulator ret = new GenLocationSimulator(coordCollection, iSimulateAccuacy, strLocationType, iSpeedKmh, iSpeedKmhInScene, iIntervalS, bAllLoop, iGpsType);
            return ret;
        }
        else
        {
            return null;
        }

    }

    // reads defRadiusKm and maxSpotNum from the route simulator file
    public static void setRouteAppParam(String strCoordPathIn)
    {
        String strCoordPath = strCoordPathIn;
        Log.e("getLocationSimulator", "strCoordPath= " + strCoordPath);
        String path = "";
        if (strCoordPath.equals(""))
        {
            path = getDefaultLocationSimulatorPath();
        }
        else
        {
            path = strCoordPath;
        }
        // Reads only the two shared DefinitionAdvPara settings, using the same path choice and
        // decryption rule as getLocationSimulator. A missing file changes nothing.
        boolean bEncode = !path.equals(getDefaultLocationSimulatorPath());
        Log.e("getLocationSimulator", "path= " + path);
        if (FileUtil.fileExist(path))
        {
            String strDefRadiusKm = getParameter(path, "defRadiusKm", bEncode);
            if (!strDefRadiusKm.equals(""))
            {
                DefinitionAdvPara.defRadiusKm = DataLoad.getIntVal(strDefRadiusKm);
                Log.e("getLocationSimulator", "set defRadiusKm to " + DefinitionAdvPara.defRadiusKm);
            }

            String strMaxSpotNum = getParameter(path, "maxSpotNum", bEncode);
            if (!strMaxSpotNum.equals(""))
            {
                DefinitionAdvPara.maxSpotNum = DataLoad.getIntVal(strMaxSpotNum);
                Log.e("getLocationSimulator", "set maxSpotNum to " + DefinitionAdvPara.maxSpotNum);
            }
        }

    }

    /**
     * Asset-relative name under beacon/, while getBeaconLocalPath puts the same file name directly
     * under the root-based SUMMERPALACE_PATH.
     */
    public static String getBeaconAssetsPath()
    {
        String strAssetsName = "beacon/" + getBeaconFileName();

        return strAssetsName;
    }

    public static String getBeaconLocalPath()
    {
        return SUMMERPALACE_PATH + getBeaconFileName();
    }

    /**
     * Appends ".txt" to the tag to pick the log file. For example, Loge("getParameter", msg)
     * writes to getParameter.txt through MyApp.saveLog.
     */
    public static void Loge(String strFile, String strMessage)
    {
        MyApp.saveLog(strMessage, strFile + ".txt");
    }

    /**
     * Logs the milliseconds since the previous call from any caller. The first call measures from
     * 0, so it prints the raw current time.
     */
    public static void WriteLog(String strFile, String strMessage)
    {
        long time = System.currentTimeMillis();
        Log.e(strFile, strMessage + " timer=" + (time - lastCompTimer));
        lastCompTimer = time;
    }

    // guide flag
    public static void setCurrentGuideControl()
    {
        // Reads languange_package from the config assets and records that value in the guide flag
        // file.
        String strFileContent = MyApp.getValueFromConfigAssets("languange_package");
        setCurrentGuideControl(strFileContent);
    }

    // guide flag
    public static void setCurrentGuideControl(String strFileContent)
    {
        // Any existing flag file is deleted first, so the new content replaces it rather than
        // adding to it. A write failure is printed, not thrown.
        String strGuideFlagPath = AUDIOTOUR_PATH + strGuideControl;
        if (FileUtil.fileExist(strGuideFlagPath))
        {
            FileUtil.delFile(strGuideFlagPath);
        }

        try
        {
            FileUtil.createFile(strGuideFlagPath, strFileContent, "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no flag file exists, which is the state before setCurrentGuideControl
     * first runs.
     */
    public static boolean isCurrentGuide()
    {

        String strGuideFlagPath = AUDIOTOUR_PATH + strGuideControl;
        if (!FileUtil.fileExist(strGuideFlagPath))
        {
            return true;
        }

        String strFileContent = "";
        try
        {
            strFileContent = FileUtil.readTxt(strGuideFlagPath, "utf-8");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Newlines are stripped so that a trailing line break does not spoil the comparisons
        // below; a read failure leaves the content empty.
        strFileContent = strFileContent.replace("\n", "");
        // When checkPackInfo rejects the recorded value, this app counts as the current guide.
        // Only a value that it accepts and that names another package gives false.
        if (!MyApp.getInstance().checkPackInfo(strFileContent))
        {
            return true;
        }

        if (strFileContent.equalsIgnoreCase(MyApp.getInstance().getPackageName()))
        {
            return true;
        }

        return false;
    }

    public static String getBeaconFileName()
    {
        return "beacon.csv";
    }

    public static String getBeaconLocationPath()
    {
        String strBeaconFullName = "beacon/beaconlocation.txt";

        return strBeaconFullName;
    }

    public static String getImageMapPath()
    {
        String strFileName = "beacon/base_map.csv";

        return strFileName;
    }

    // user-created spots have complex ids above 1000000
    public static boolean isNewSpot(int compid, int parenttype)
    {
        // Both conditions must hold: parent type 3 and an id above 1000000, the range from which
        // getNewComplexId draws. For example, (1000123, 3) is true and (1000123, 2) is false.
        if ((parenttype == 3) && (compid > 1000000))
        {
            return true;
        }

        return false;
    }

}
