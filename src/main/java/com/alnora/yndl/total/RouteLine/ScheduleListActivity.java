/*
 * Shows a day-by-day list of the LineParamObject entries passed under the "line" extra and returns
 * the tapped day to the caller. initData reads the list, initView sets up the toolbar and a
 * ScheduleAdapter over that same list, and the activity registers itself as the adapter's click
 * listener. A tap on a row reaches onRecyclerOnClick, which sets RESULT_OK with the row's position
 * and closes the screen.
 */
package com.alnora.yndl.total.RouteLine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.total.MyActivity;
import com.alnora.yndl.total.model.LineParamObject;
import com.alnora.yndl.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.List;

public class ScheduleListActivity extends MyActivity implements OnRecyclerOnClickListener {
    private RecyclerView rv_main;
    private ScheduleAdapter scheduleAdapter;
    private List<LineParamObject> lineParamObjectList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_schedulelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_schedule));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setHasFixedSize(true);
        rv_main.setLayoutManager(new LinearLayoutManager(ScheduleListActivity.this, LinearLayoutManager.VERTICAL, false));
        scheduleAdapter = new ScheduleAdapter(lineParamObjectList);
        rv_main.setAdapter(scheduleAdapter);
        scheduleAdapter.setOnRecyclerOnClickListener(this);
    }

    /**
     * Needs both an extras bundle and a "line" entry; if either is missing, the activity finishes.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        Serializable serializable = bundle.getSerializable("line");
        if (serializable == null) {
            finish();
            return;
        }
        lineParamObjectList = (List<LineParamObject>) serializable;
    }

    public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

        private List<LineParamObject> list;
        /**
         * Each view holder copies this value when it is created, and the row click handler skips
         * the call when its copy is null.
         */
        public OnRecyclerOnClickListener listener;

        public ScheduleAdapter(List<LineParamObject> list) {
            this.list = list;
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public ScheduleAdapter.ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_schedule_view, null);
            return new ScheduleAdapter.ScheduleViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(ScheduleAdapter.ScheduleViewHolder scheduleViewHolder, final int i) {
            ViewGroup.LayoutParams layoutParams = scheduleViewHolder.ll_main.getLayoutParams();
            // Each row is as wide as the screen minus twice DensityUtil.dip2px(16.0F). For a 1080
            // px screen and a conversion result of 48, rows are 984 px wide.
            layoutParams.width = screenWidth() - DensityUtil.dip2px(16.0F) * 2;
            scheduleViewHolder.ll_main.setLayoutParams(layoutParams);
            LineParamObject lineParamObject = list.get(i);
            // Days are numbered from 1, so position 0 shows the day title string followed by 1.
            scheduleViewHolder.tv_day_time.setText(getString(R.string.title_day)+(i+1));
            scheduleViewHolder.tv_day_title.setText(lineParamObject.getDay_title());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ScheduleViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;
            public TextView tv_day_time;
            public TextView tv_day_title;

            public ScheduleViewHolder(View itemView, final OnRecyclerOnClickListener listener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            // The click passes both the row's position and its LineParamObject.
                            listener.onRecyclerOnClick(getLayoutPosition(),list.get(getLayoutPosition()));
                        }
                    }
                });
                tv_day_time = (TextView) itemView.findViewById(R.id.tv_day_time);
                tv_day_title = (TextView) itemView.findViewById(R.id.tv_day_title);
            }
        }
    }

    /**
     * Returns the tapped row's zero-based position under "position" with RESULT_OK and closes. The
     * row object passed in objects is not added to the result.
     */
    @Override
    public void onRecyclerOnClick(int position, Object... objects) {
        Intent intent=new Intent();
        intent.putExtra("position",position);
        setResult(RESULT_OK,intent);
        finish();
    }
}
