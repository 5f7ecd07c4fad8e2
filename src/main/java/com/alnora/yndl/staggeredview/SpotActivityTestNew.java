/*
 * Shows spot places in a two-column vertical staggered grid under a custom action bar with back
 * and search buttons. onCreate builds the action bar first, sizes the grid images, inflates the
 * layout, sets the title and loads the spot list for index 1000. onResume wraps that list in a
 * StaggeredGridAdapter. The search button passes the same index on to SearchActivity. The player
 * callbacks from RingPlayer have empty bodies.
 */
package com.alnora.yndl.staggeredview;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.ForJson.SpotTypeClass;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.search.SearchActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.StatusBarTint;

import java.util.ArrayList;

public class SpotActivityTestNew extends BaseActivity implements RingPlayer.OnStateChangedListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private ArrayList<SpotPlace> listSpot;
    private ImageButton menu_back;
    private ImageButton menu_coordinate;
    private TextView tvTitle;
    private int spinnerindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initView attaches listeners to menu_back and
        // menu_coordinate, which are looked up here in the action bar's custom view; reversing the
        // order would dereference null fields.
        initActionBar();

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);

        // widthPixels / densityDpi is integer division done before the doubling, so the spacing
        // grows in whole steps. For example, 1080 / 480 = 2, times 2 gives 4 px, and each image is
        // then (1080 - 4) / 2 = 538 px.
        int horizontalSpacing = (int) (metrics.widthPixels / metrics.densityDpi * 2);
        int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 2;//图片的宽度
        // Width and height get the same value, so grid images are square.
        DefinitionAdv.spotshowimgwidth = iWidth2;
        DefinitionAdv.spotshowimgHeight = iWidth2;

        initView();

        Bundle bundle = getIntent().getExtras();
        String strTitle = "";
        if (bundle != null) {
            strTitle = bundle.getString("title");
        }
        tvTitle.setText(strTitle);

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // The same 1000 selects the spot list below and is forwarded as "spinnerindex" when search
        // is opened.
        spinnerindex = 1000;
        SpotTypeClass.getInstance();
        listSpot = mGlobalParam.getSpotPlaces(1000);
        GlobalParam.tourDataUpdate(11);
    }

    private void initActionBar() {
        StatusBarTint.tintActivity(this);
        final ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_search);
        menu_back =  (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView)actionBar.getCustomView().findViewById(R.id.txt_title);
        menu_coordinate = (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_coordinate);
    }

    private void initView() {
        setContentView(R.layout.spottest_new);

        // Replaces the finish listener set in initActionBar; onClick also calls finish for this
        // id, so the behavior is unchanged.
        menu_back.setOnClickListener(this);
        menu_coordinate.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        //要提前设置recyclerview的固定大小，这样可以提高性能
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    private StaggeredGridAdapter mAdapter;

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is built only on the first resume and reused afterwards, so changes to
        // listSpot made later are not picked up. The list is copied into a new ArrayList typed as
        // ITourData to match the adapter's parameter.
        if(mAdapter == null) {
            mAdapter = new StaggeredGridAdapter(this, new ArrayList<ITourData>(listSpot), recyclerView);
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_coordinate: {
                // Opens search with type 1 and forguid false, carrying the current spinnerindex.
                Intent intent = new Intent(this, com.alnora.yndl.search.SearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("spinnerindex", spinnerindex);
                bundle.putBoolean("forguid", false);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Player state callbacks take no action here.
     */
    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onStartOnlinePlay(String url) {

    }

    @Override
    public void onPauseEvent(String url, float currentPercentage) {

    }

    @Override
    public void onOnlinePlayStop() {

    }

    @Override
    public void onError(int errorType) {

    }
}
