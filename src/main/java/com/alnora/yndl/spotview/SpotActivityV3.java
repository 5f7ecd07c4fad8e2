/*
 * Lists the tour items of one scene, chosen by the "scene_id" extra, in a two-column staggered
 * grid. onCreate copies the scene's items into spotObjects, sets the shared image size and builds
 * the toolbar and the grid adapter over that list. A click on a SpotPlace item opens the spot
 * detail screen with the spot's index after the sub-scenes. A click on a SceneObject item opens
 * SubSceneActivity for that scene. The toolbar menu opens search, and onResume asks the adapter to
 * redraw.
 */
package com.alnora.yndl.spotview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alnora.yndl.BaseAppCompatActivity;
import com.alnora.yndl.DetailSpotTestActivity;
import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.data.ITourData;
import com.alnora.yndl.data.SceneObject;
import com.alnora.yndl.data.SpotPlace;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.search.SearchActivity;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.staggeredview.StaggeredGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpotActivityV3 extends BaseAppCompatActivity implements View.OnClickListener {
    private RecyclerView rv_spotPlace;
    private StaggeredGridAdapter staggeredGridAdapter;
    /**
     * Set to 0 in onCreate and not changed here; it is only passed on to the detail and search
     * screens.
     */
    private int spinnerindex;
    private int scene_id;

    /**
     * Filled by initData and given to the adapter; click handling reads it by the clicked
     * position.
     */
    private List<ITourData> spotObjects = new ArrayList<ITourData>();

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and by then initView has already created the
        // adapter.
        staggeredGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        // The intent must carry extras; without a scene_id the id is -1.
        scene_id = mIntent.getExtras().getInt("scene_id", -1);

        SceneObject localSceneObject = MyApp.getInstance().getSceneObject(scene_id);

        Log.e("SpotActivityV3", "scene_id:" + scene_id);
        if (localSceneObject == null) {
            // finish() does not end onCreate: initData then finds no scene and leaves the list
            // empty, so the grid is still built, with no items.
            finish();
        }

        initData();
        spinnerindex = 0;
        initView();

        GlobalParam.tourDataUpdate(11);
    }

    private void initData() {
        spotObjects.clear();
        SceneObject so = MyApp.getInstance().getSceneObject(scene_id);
        if (so != null) {
            spotObjects.addAll(so.getAllITourData());
        }
    }

    private void initView() {
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);

        // widthPixels / densityDpi is integer division and is truncated before the doubling, e.g.
        // 1080 px at 480 dpi gives 1080 / 480 = 2, times 2.0 = 4 px of gap, and then (1080 - 4) /
        // 2 = 538 px per column.
        int iInterval = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi * 2.0);
        int iWidth2 = (localDisplayMetrics.widthPixels - iInterval) / 2;
        // Square image size stored in shared static fields before the adapter is created below.
        DefinitionAdv.spotshowimgwidth = iWidth2;
        DefinitionAdv.spotshowimgHeight = iWidth2;

        setContentView(R.layout.layout_spotactivity_v3);

        initActionBar();

        rv_spotPlace = (RecyclerView) findViewById(R.id.rv_spotPlace);

        // Two columns that scroll vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        rv_spotPlace.setLayoutManager(staggeredGridLayoutManager);
        staggeredGridAdapter = new StaggeredGridAdapter(this, spotObjects, rv_spotPlace);
        rv_spotPlace.setAdapter(staggeredGridAdapter);
        staggeredGridAdapter.setOnItemClickListener(new StaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ITourData tourData, int position) {
                // Re-reads the item at the clicked position and acts only if its tour id matches
                // the one the adapter reported.
                ITourData iTourData = spotObjects.get(position);
                if(iTourData.getTourId()==tourData.getTourId()) {

                    if (iTourData instanceof SpotPlace) {
                        try {
                            SceneObject so = MyApp.getInstance().getSceneObject(scene_id);
                            // Sub scenes come first in the list, so skip them to get the spot index
                            int listposi = -1;
                            if (so != null) {
                                if(so.getSubSceneList().size()>0) {
                                    // E.g. with 3 sub-scenes, a click at position 5 gives spot
                                    // index 2; if the scene is not found, listposi stays -1 and
                                    // nothing opens.
                                    listposi = position - so.getSubSceneList().size();
                                } else {
                                    listposi = position;
                                }
                            }

                            if (listposi != -1) {
                                Log.e("test", "" + listposi);
                                Bundle localBundle = new Bundle();
                                localBundle.putInt("spinnerindex", spinnerindex);
                                localBundle.putInt("listposi", listposi);
                                Log.e("test", scene_id + " 景区id");
                                localBundle.putInt("scene_id", scene_id);
                                localBundle.putBoolean("forguid", false);
                                localBundle.putBoolean("forsearch", false);

                                Intent localIntent = new Intent(
                                        SpotActivityV3.this,
                                        DetailSpotTestActivity.class);
                                localIntent.putExtras(localBundle);
                                startActivity(localIntent);

                                GlobalParam.tourDataUpdate(12);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (iTourData instanceof SceneObject) {
                        SceneObject sceneObject = (SceneObject) iTourData;
                        int sub_scene_id = sceneObject.getScene_id();
                        Bundle bundle = new Bundle();
                        bundle.putInt("sub_scene_id", sub_scene_id);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(SpotActivityV3.this, SubSceneActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initActionBar() {

        // The toolbar comes from the layout set in initView, so this must run after
        // setContentView.
        android.support.v7.widget.Toolbar toolbar = ((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_spot, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The coordinate menu item opens search and consumes the event; any other item goes to
            // the default handling.
            case R.id.menu_coordinate:
                toSearch();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {

        }
    }

    /**
     * Search is opened with type 1, the current spinner index and both flags false.
     */
    private void toSearch() {
        Intent localIntent = new Intent(SpotActivityV3.this, SearchActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putInt("type", 1);
        localBundle.putInt("spinnerindex", spinnerindex);
        localBundle.putBoolean("forguid", false);
        localBundle.putBoolean("fromMap", false);
        localIntent.putExtras(localBundle);
        startActivity(localIntent);
    }

}
