/*
 * Shows a scenic spot's brief page: an action bar with a back button, then four text sections
 * (description, ticket, tips, traffic) filled from the SceneObject held by MyApp. Each section is
 * hidden when its text is blank and shown whole when short. Otherwise it is cut to 500 characters,
 * with a "more" view that swaps between the cut and full text, tracked by one boolean field per
 * section. Pressing back may clear the shared RingPlayer before the default key handling runs. The
 * activity, the fragment pager adapter and ViewpagerTask share currrentItem: page selection writes
 * it, and the task advances it and posts to a Handler that moves the ViewPager.
 */
package com.alnora.yndl;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.FirstDisplayFragment;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPageIndicator;
import com.alnora.yndl.popbook.yeexm.recommended.indicator.IconPagerAdapter;
import com.alnora.yndl.ui.StatusBarTint;
import com.alnora.yndl.webview.TouchWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Registers itself as a ViewPager page listener; of the three callbacks only onPageSelected does
 * work, storing the page in currrentItem.
 */
public class BriefActivityV2 extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener {

	private RelativeLayout rl_desc, rl_ticket, rl_tips, rl_traffic;
	private String strNote, strTicket, strTips, strTraffic;

	/**
	 * Each flag is true while its TextView shows the whole text and false while it shows the cut
	 * form. The anonymous click listeners read and flip them, so they have to be fields rather
	 * than locals.
	 */
	private boolean isStrNoteFull,isStrTicketFull,isStrTipsFull,isStrTrafficFull;

    private static final String TAG = "BriefActivity";
    FrameLayout frame;
    private List<View> dots;
    private int currnum;
    public ArrayList<String> list;
    public ArrayList<String> maudio = new ArrayList<String>();

    private int[] imageResId;
    private String[] titles;
    private List<ImageView> imageViews;
    private ViewPager viewPager;
    private ScrollView sView;
    private ScheduledExecutorService scheduledExecutorService;

    private int mGalleryItemBackground;
    private IconPageIndicator mLargeIndicator;

    private TextView tv_desc_more,tv_ticket_more,tv_tips_more,tv_traffic_more;
    private void startanimation() {

        System.out.println("切换动画开始的");

    }

    private void stopanimation() {

    }

    TouchWebView webview;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Joins the folder path to each name by plain concatenation, so the folder path must already
     * end with a separator. It returns false at the first missing file, and true for an empty
     * list.
     */
    public static boolean isFilesExist(String strFoldPath, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String strFilePath = strFoldPath + list.get(i);
            if (FileUtil.fileExist(strFilePath) == false) {
                return false;
            }
        }
        return true;
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void jsPrint(String info) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the back key is inspected. When the shared RingPlayer reports play mode 0 it is
     * cleared, and the event is still passed on to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
                RingPlayer.getShareRingPlayer().clear();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected int loadHideAnimTimer = 3000;

    // 定义文字的最大值
    private int max_text = 500;
    // 省略号
    private String shengluehaoString = "...";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar's custom view is installed before the content layout is set. The back
        // button and title therefore exist independently of the briefv2 layout.
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.briefv2);
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
        } else {
            String str = bundle.getString("title");
        }

        // The scene data comes from the application-wide singleton. When it is null, all four
        // strings stay unset and fall to the empty-string defaults below.
        SceneObject so = MyApp.getInstance().getSceneObject();
        if (so != null) {
            strNote = so.getScene_note();
            strTicket = so.getScene_ticket();
            strTips = so.getScene_tips();
            strTraffic = so.getScene_traffic();
        }
        // Replacing null with "" lets every section call trim() and length() without a null check,
        // and an empty string then takes the hidden-section branch.
        if (strNote == null) strNote = "";
        if (strTicket == null) strTicket = "";
        if (strTips == null) strTips = "";
        if (strTraffic == null) strTraffic = "";

        TextView txt_desc_title = (TextView) findViewById(R.id.txt_desc_title);
        tv_desc_more = (TextView) findViewById(R.id.tv_desc_more);
        {
            txt_desc_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
            txt_desc_title.setText(getResources()
                    .getText(R.string.txt_attraction_desc));
        }

        // 景区介绍
        final TextView txt_desc = (TextView) findViewById(R.id.txt_desc);
        rl_desc = (RelativeLayout) findViewById(R.id.rl_desc);
        {
            // Visibility and truncation depend on the trimmed length, so text made only of
            // whitespace counts as empty and hides the whole section.
            int strNoteLength = strNote.trim().length();
            if (strNoteLength > 0) {
                rl_desc.setVisibility(View.VISIBLE);

                // Text whose trimmed length reaches max_text is cut to max_text minus the ellipsis
                // length and the ellipsis is appended. For example, 500 - 3 = 497 characters plus
                // "..." gives 500 shown characters. The untrimmed string is at least as long as
                // the trimmed one, so substring(0, 497) stays in range.
                if (strNoteLength >= max_text) {
                    isStrNoteFull = false;
                    txt_desc.setText(strNote.substring(0,
                            max_text - shengluehaoString.length())
                            + shengluehaoString);
                    tv_desc_more.setVisibility(View.VISIBLE);
                    tv_desc_more.setText(getString(R.string.full_infomation));
                    // Each click toggles between the full note and the same
                    // 497-character-plus-ellipsis form, and swaps the label between the
                    // full-information and pack-up strings. The flag records which form is on
                    // screen.
                    tv_desc_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isStrNoteFull) {
                                txt_desc.setText(strNote);
                                tv_desc_more.setText(getString(R.string.pack_up));
                                isStrNoteFull = true;
                            } else {
                                txt_desc.setText(strNote.substring(0,
                                        max_text - shengluehaoString.length())
                                        + shengluehaoString);
                                tv_desc_more.setText(getString(R.string.full_infomation));
                                isStrNoteFull = false;
                            }

                        }
                    });

                } else {
                    // Short text is shown as is, the "more" view is removed from layout, and the
                    // flag is set to true because nothing is hidden.
                    txt_desc.setText(strNote);
                    tv_desc_more.setVisibility(View.GONE);
                    isStrNoteFull = true;
                }

            } else {
                // A blank note removes the whole description block, including its title.
                rl_desc.setVisibility(View.GONE);
            }
        }

        // 景区票价
        TextView txt_ticket_title = (TextView) findViewById(R.id.txt_ticket_title);
        {
            txt_ticket_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
            txt_ticket_title
                    .setText(getResources().getText(R.string.txt_ticket));
        }
        tv_ticket_more = (TextView) findViewById(R.id.tv_ticket_more);
        final TextView txt_ticket = (TextView) findViewById(R.id.txt_ticket);
        rl_ticket = (RelativeLayout) findViewById(R.id.rl_ticket);

        {
            // Ticket text follows the same rules as the description: blank hides the block, a
            // trimmed length of 500 or more shows 497 characters plus "...", and the toggle
            // restores the full text.
            int strTicketLength = strTicket.trim().length();
            if (strTicketLength > 0) {
                rl_ticket.setVisibility(View.VISIBLE);
                if (strTicketLength >= max_text) {
                    isStrTicketFull = false;
                    txt_ticket.setText(strTicket.substring(0,
                            max_text - shengluehaoString.length())
                            + shengluehaoString);
                    tv_ticket_more.setVisibility(View.VISIBLE);
                    tv_ticket_more
                            .setText(getString(R.string.full_infomation));
                    // Same toggle as the description, driven by isStrTicketFull.
                    tv_ticket_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isStrTicketFull) {
                                txt_ticket.setText(strTicket);
                                tv_ticket_more
                                        .setText(getString(R.string.pack_up));
                                isStrTicketFull = true;
                            } else {
                                txt_ticket
                                        .setText(strTicket.substring(
                                                0,
                                                max_text
                                                        - shengluehaoString
                                                                .length())
                                                + shengluehaoString);
                                tv_ticket_more
                                        .setText(getString(R.string.full_infomation));
                                isStrTicketFull = false;
                            }

                        }
                    });

                } else {
                    txt_ticket.setText(strTicket);
                    tv_ticket_more.setVisibility(View.GONE);
                    isStrTicketFull = true;
                }
            } else {
                rl_ticket.setVisibility(View.GONE);
            }
        }

        // 景区提示
        TextView txt_tips_title = (TextView) findViewById(R.id.txt_tips_title);
        {
            txt_tips_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
            txt_tips_title.setText(getResources().getText(R.string.txt_tips));
        }
        tv_tips_more = (TextView) findViewById(R.id.tv_tips_more);
        final TextView txt_tips = (TextView) findViewById(R.id.txt_tips);
        rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
        {
            // Tips text uses the same threshold and cut.
            int strTipsLength = strTips.trim().length();
            if (strTipsLength > 0) {
                rl_tips.setVisibility(View.VISIBLE);
                if (strTipsLength >= max_text) {
                    isStrTipsFull = false;
                    txt_tips.setText(strTips.substring(0,
                            max_text - shengluehaoString.length())
                            + shengluehaoString);
                    tv_tips_more.setVisibility(View.VISIBLE);
                    tv_tips_more.setText(getString(R.string.full_infomation));
                    tv_tips_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isStrTipsFull) {
                                txt_tips.setText(strTips);
                                tv_tips_more
                                        .setText(getString(R.string.pack_up));
                                isStrTipsFull = true;
                            } else {
                                txt_tips.setText(strTips.substring(0, max_text
                                        - shengluehaoString.length())
                                        + shengluehaoString);
                                tv_tips_more
                                        .setText(getString(R.string.full_infomation));
                                isStrTipsFull = false;
                            }

                        }
                    });

                } else {
                    // For short tips the flag is set and the full text is shown, and the "more"
                    // view's visibility is left as the layout defines it.
                    isStrTipsFull = true;
                    txt_tips.setText(strTips);
                }
            } else {
                rl_tips.setVisibility(View.GONE);
                // The flag is also set to true when the section is hidden.
                isStrTipsFull = true;
            }
        }

        // 交通指南
        TextView txt_traffic_title = (TextView) findViewById(R.id.txt_traffic_title);
        {
            txt_traffic_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 粗体
            txt_traffic_title.setText(getResources().getText(R.string.txt_traffic));
        }
        tv_traffic_more = (TextView) findViewById(R.id.tv_traffic_more);
        final TextView txt_traffic = (TextView) findViewById(R.id.txt_traffic);
        rl_traffic = (RelativeLayout) findViewById(R.id.rl_traffic);
        {
            // Traffic text uses the same threshold and cut as the other sections.
            int strTrafficLength = strTraffic.trim().length();
            if (strTrafficLength > 0) {
                rl_traffic.setVisibility(View.VISIBLE);
                if (strTrafficLength >= max_text) {
                    isStrTrafficFull = false;
                    txt_traffic.setText(strTraffic.substring(0,
                            max_text - shengluehaoString.length())
                            + shengluehaoString);
                    tv_traffic_more.setVisibility(View.VISIBLE);
                    tv_traffic_more.setText(getString(R.string.full_infomation));

                    tv_traffic_more.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isStrTrafficFull) {
                                txt_traffic.setText(strTraffic);
                                tv_traffic_more.setText(getString(R.string.pack_up));
                                isStrTrafficFull = true;
                            } else {
                                txt_traffic.setText(strTraffic.substring(0, max_text - shengluehaoString.length())
                                        + shengluehaoString);
                                tv_traffic_more.setText(getString(R.string.full_infomation));
                                isStrTrafficFull = false;
                            }

                        }
                    });

                } else {
                    // For short traffic text the flag is set and the full text is shown, and the
                    // "more" view's visibility is left as the layout defines it.
                    isStrTrafficFull = true;
                    txt_traffic.setText(strTraffic);
                }
            } else {
                rl_traffic.setVisibility(View.GONE);
                isStrTrafficFull = true;
            }
        }
    }

    /**
     * Turns both markers "#*#" and "*=*" into CRLF line breaks, trims the result and appends one
     * CRLF. For example, "a#*#b " becomes "a\r\nb\r\n". A null argument throws on replace.
     */
    private String strFilter(String str) {
        String strTmp;
        strTmp = str.replace("#*#", "\r\n").replace("*=*", "\r\n");

        return strTmp.trim() + "\r\n";
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    private int currrentItem = 0;

    /**
     * Records the page the user landed on, so the next ViewpagerTask run advances from there.
     */
    @Override
    public void onPageSelected(int position) {
        currrentItem = position;

    }

    /**
     * Advances currrentItem by one and wraps at the end of list. It does not touch the ViewPager
     * itself; it hands the move to handlerss.
     */
    class ViewpagerTask implements Runnable {
        @Override
        public void run() {
            // With list.size() of 4 and currrentItem 3, 3 + 1 > 3, so the index wraps to 0; from 1
            // it becomes 2. list must be non-null here.
            if (currrentItem + 1 > list.size() - 1) {
                currrentItem = 0;

            } else {
                currrentItem = currrentItem + 1;
            }
            // The page change is posted as a message so that setCurrentItem runs on the thread
            // that owns handlerss, which is created with the activity on the main thread.
            handlerss.sendEmptyMessage(0);
        }
    }

    /**
     * Any message, whatever its what value, moves the pager to the index most recently stored in
     * currrentItem.
     */
    private Handler handlerss = new Handler() {
        public void handleMessage(Message msg) {
            // Skips the page change once the activity is finishing, because a message posted by
            // the task can still arrive after finish().
            if (!isFinishing()) {
                viewPager.setCurrentItem(currrentItem);
            }
        }

    };

    ImageButton menu_back;
    private TextView tvTitle;

    /**
     * Tints the status bar, then replaces the action bar content with the actionbar_normal layout.
     * The back button and title are looked up in that custom view, so the layout must contain
     * menu_back and txt_title.
     */
    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_normal);

        menu_back = (ImageButton) actionBar.getCustomView().findViewById(
                R.id.menu_back);
        // The back button only finishes the activity. It does not go through onKeyDown, so the
        // RingPlayer check there is not applied.
        menu_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回
                BriefActivityV2.this.finish();
            }
        });

        tvTitle = (TextView) actionBar.getCustomView().findViewById(
                R.id.txt_title);
        tvTitle.setText(getString(R.string.tab_brief));
    }

    /**
     * Splits a list of image names into pages of pageNum items, each page shown by a
     * FirstDisplayFragment. It also reports its page count and icon to IconPageIndicator.
     */
    class HomeDisplayFragmentAdapter extends FragmentStatePagerAdapter
            implements IconPagerAdapter, ViewPager.OnPageChangeListener {

        private final ArrayList<String> adSource;
        private final int dataSize;
        private final int pageNum;
        private final int layoutId;

        /**
         * The size is captured once here, so adding to or removing from the list later does not
         * change the page count until a new adapter is built.
         */
        public HomeDisplayFragmentAdapter(ArrayList<String> list, int page,
                                          int layoutId) {
            super(getSupportFragmentManager());
            this.adSource = list;
            this.dataSize = list.size();
            this.pageNum = page;
            this.layoutId = layoutId;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new FirstDisplayFragment();

            Bundle args = new Bundle();

            args.putInt("layout_res", layoutId);
            int pageMaxNum = pageNum;
            // Page position covers items from position * pageNum onward, capped at pageNum. For
            // example, with 7 items and pageNum 3, page 0 gets indices 0 to 2 and page 2 starts at
            // 6 with residual 1, so its arrays have length 1.
            int startIndex = position * pageMaxNum;

            int residual = dataSize - startIndex;
            if (residual >= pageMaxNum) {
                residual = pageMaxNum;
            }

            String[] localPaths = new String[residual];
            String[] titleStr = new String[residual];

            int index = 0;
            // Each slot gets the brief path, then the thumbnail path, then the item name. The size
            // check leaves a slot null rather than reading past the end of the source.
            for (int i = startIndex; i < startIndex + residual; i++) {
                if (i < adSource.size()) {
                    localPaths[index] = DefinitionAdv.SUMMERPALACE_BRIEF_PATH
                            + DefinitionAdv.THUMB_PATH
                            + list.get(i);
                }
                index++;
            }

            // The fragment receives the layout, the first absolute index of its page and the
            // per-slot paths and titles through its arguments Bundle. These survive fragment
            // recreation by FragmentStatePagerAdapter.
            args.putInt("key_start_index", startIndex);
            args.putStringArray("key_local_paths", localPaths);
            args.putStringArray("key_title", titleStr);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // Ceiling division: 7 items with pageNum 3 gives 7 / 3 = 2, plus 1 for the remainder,
            // so 3 pages, while 6 items give exactly 2. A pageNum of 0 makes this throw
            // ArithmeticException.
            int pageCount = dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
         * notifyDataSetChanged instead of keeping the existing fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.circle_indicator_selector;
        }

        /**
         * Uses the same ceiling formula as getCount, so the indicator shows one dot per page.
         */
        @Override
        public int getRealCount() {
            return dataSize / pageNum + (dataSize % pageNum == 0 ? 0 : 1);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * This listener writes the same currrentItem field as the activity's own onPageSelected,
         * so whichever pager reports last sets where ViewpagerTask continues from.
         */
        @Override
        public void onPageSelected(int arg0) {
            currrentItem = arg0;
        }
    }

    /**
     * Pages prebuilt ImageViews. The count comes from imageResId while the views come from
     * imageViews, so imageViews needs at least imageResId.length entries.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageResId.length;
        }

        /**
         * Adds the prebuilt view for the position to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViews.get(position));

            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Page keys are the views themselves, so identity comparison matches a page to its view.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means no pager state is saved, and restoreState ignores whatever it is
         * given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }
}
