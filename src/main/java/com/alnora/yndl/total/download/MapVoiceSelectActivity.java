package com.alnora.yndl.total.download;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.yndl.NewGuidMapActivity_SdkMapNew;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.model.DownloadDataPackageObject;
import com.alnora.yndl.total.network.GetTrueManListAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MapVoiceSelectActivity extends MyActivity {
    /**
     * The first load may use cached data. The retry button always asks for a fresh fetch by
     * passing false.
     */
    private boolean usecache = true;
    public static int GOTO_MapVoiceSelectActivity = 1454;
    /**
     * Backing list for the grid adapter. It is only cleared and refilled, never reassigned, so the
     * adapter keeps reading the same reference.
     */
    private java.util.List<DownloadDataPackageObject> data;

    private RecyclerView recyclerView;
    private MyGridAdapter myGridAdapter;
    private ProgressBar progressBar;
    private Button btn_retry;

    /**
     * Set in onCreateOptionsMenu; its action view holds the download shortcut.
     */
    private MenuItem item;
    /**
     * Read from an intent extra, default false. It decides whether the download shortcut just
     * finishes this screen or first starts DownloadActivity.
     */
    private boolean isFromDownloadActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title="";
        // If the intent has no extras, getString throws on the null bundle. The catch then leaves
        // title empty, and an empty title falls back to the default string resource.
        try {
            Bundle bundle = intent.getExtras();
            title = bundle.getString("title", "");
        }catch (Exception ex){}

        isFromDownloadActivity = getIntent().getBooleanExtra("isFromDownloadActivity",false);

        // Created before the adapter is attached, so getItemCount never sees a null list.
        data = new ArrayList<>();
        setContentView(R.layout.activity_map_voice_select);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The stock back arrow is tinted orange with SRC_ATOP, which keeps its shape and replaces
        // its colour.
        Drawable iconBack = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        iconBack.setColorFilter(ContextCompat.getColor(this,R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle(title.equals("") ? getString(R.string.download_title_truevoice) : title);
        toolbar.setNavigationIcon(iconBack);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));

        recyclerView.setAdapter(myGridAdapter = new MyGridAdapter());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btn_retry= (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });

        // The database is initialised before the first load starts.
        DownloadService.initDataBase();
        loadData(usecache);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        item  = menu.add(getString(R.string.view_download));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View viewDownload = LayoutInflater.from(this).inflate(R.layout.actionview_show_download,null);

        // When opened from DownloadActivity, this screen only reports RESULT_OK and closes.
        // Otherwise it starts DownloadActivity first and then closes, so this screen does not stay
        // under it on the stack.
        viewDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( isFromDownloadActivity ){
                    setResult(RESULT_OK);
                    finish();
                }else {
                    Intent intent = new Intent(MapVoiceSelectActivity.this,
                            DownloadActivity.class);

                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        item.setActionView(viewDownload);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Hides retry and shows the progress bar. The callback later either swaps them back on failure
     * or fills the list. The last constructor argument is always false here.
     */
    private void loadData(boolean usecache){
        btn_retry.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        GetTrueManListAsyncTask getTrueManListAsyncTask = new GetTrueManListAsyncTask(new GetTrueManListAsyncTask.OnDataGetListener() {
            @Override
            public void onDataGetFailed() {
                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataGet(List<DownloadDataPackageObject> DownloadDataPackageObjects) {
                // Clearing first keeps a retry or repeat load from duplicating entries.
                data.clear();
                // In debug status every item is kept. Otherwise an item is dropped when
                // DefinitionAdv.isDebugObject returns true for its id with 2.
                if (DefinitionAdv.getDebugStatus()) {
                    data.addAll(DownloadDataPackageObjects);
                }else {
                    for (int i = 0; i < DownloadDataPackageObjects.size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObject = DownloadDataPackageObjects.get(i);
                        if (!DefinitionAdv.isDebugObject(downloadDataPackageObject.getId(), 2)) {
                            data.add(downloadDataPackageObject);
                        }
                        Log.e("mingmingming", i + "　" + downloadDataPackageObject.getName() + " " + downloadDataPackageObject.getId());
                    }
                }
                // The static list is refilled with the same filtered items, so the other screen
                // sees exactly what this grid shows.
                NewGuidMapActivity_SdkMapNew.listDownloadData.clear();
                NewGuidMapActivity_SdkMapNew.listDownloadData.addAll(data);

                myGridAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                btn_retry.setVisibility(View.GONE);

                for (DownloadDataPackageObject DownloadDataPackageObject : data){
                    Log.e("zhouxi",DownloadDataPackageObject.getName() + "<======4124124124");
                }
            }
        },usecache,false);
        getTrueManListAsyncTask.execute();
    }

    /**
     * position indexes `data`, so it must come from the current adapter contents. The package
     * travels as a Serializable extra under "object".
     */
    private void toDownload(int position) {
        DownloadDataPackageObject obj = data.get(position);
        Intent intent = new Intent(this, SelectSubDownloadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object",obj);
        intent.putExtras(bundle);
        startActivityForResult(intent, SelectSubDownloadActivity.GOTO_SelectSubDownloadActivity);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == SelectSubDownloadActivity.GOTO_SelectSubDownloadActivity) {

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the activity's `data` directly, so its count and items always match the last completed
     * load.
     */
    private class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.MyGridViewHolder>{

        public class MyGridViewHolder extends RecyclerView.ViewHolder{

            public TextView textView;
            public MyGridViewHolder(View itemView) {
                super(itemView);
                // Finds the label by the id that onCreateViewHolder gives the TextView; the two
                // numbers must stay equal.
                textView = (TextView) itemView.findViewById(1122867);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time, so the tap maps to the row's
                        // current place in `data`.
                        toDownload(getLayoutPosition());
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(MyGridViewHolder holder, int position) {
            holder.textView.setText(data.get(position).getName());
        }

        @Override
        public MyGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Each cell is built in code. A 48dp-high LinearLayout centres one single-line,
            // underlined, orange 16sp label, which is cut with an ellipsis after at most 5 ems.
            LinearLayout layout = new LinearLayout(parent.getContext());


            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48)));
            layout.setGravity(Gravity.CENTER);

            TextView textView = new TextView(parent.getContext());
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxEms(5);
            textView.setSingleLine(true);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setTextColor(getResources().getColor(R.color.color_orange));
            textView.setTextSize(16);
            textView.setLayoutParams(layoutParams);
            textView.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
            textView.getPaint().setAntiAlias(true);
            textView.setId(1122867);

            layout.addView(textView);
            return new MyGridViewHolder(layout);
        }
    }


}
