/*
 * Shows a twelve-row list of month labels and returns the tapped month to the calling activity.
 * initData builds the labels before the layout is set, and onCreate wires the toolbar's back arrow
 * and hands the list to MonthAdapter. Each row's click listener in MonthViewHolder calls
 * setSelect, which puts the 1-based month in the "month" extra, sets RESULT_OK and finishes. The
 * caller receives that result only if it started this activity for a result.
 */
package com.alnora.yndl.total.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class MonthSelectActivity extends MyActivity {

    private List<String> items;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initData must run before setAdapter so that items is non-null when the adapter is built.
        initData();
        setContentView(R.layout.activity_schedulelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.month));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back this way never calls setResult, so the caller gets RESULT_CANCELED
                // and no month extra.
                MonthSelectActivity.this.onBackPressed();
            }
        });

        RecyclerView rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setHasFixedSize(true);
        rv_main.setLayoutManager(new LinearLayoutManager(this));
        rv_main.setAdapter(new MonthAdapter(items));
    }

    private void initData(){
        items = new ArrayList<>();
        for(int i = 0, len = 12; i < len; i++){
            // Each label fills the season_play format with the month number, so index 0 gives 1
            // and index 11 gives 12.
            items.add(String.format(getString(R.string.season_play), i + 1));
        }
    }

    /**
     * The month passed in is 1-based, from 1 to 12.
     */
    private void setSelect(int month){
        Log.e("month_select", month + "");
        Intent intent = new Intent();
        intent.putExtra("month", month);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder>{

        private List<String> list;

        public MonthAdapter(List<String> list){
            this.list = list;
        }

        @Override
        public MonthViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_schedule_view, viewGroup, false);
            return new MonthViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MonthViewHolder monthViewHolder, int i) {
            monthViewHolder.tv_day_title.setText(list.get(i));
        }

        @Override
        public int getItemCount() {
            // The count is always 12 here, because initData adds exactly twelve labels.
            return list.size();
        }

        public class MonthViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout ll_main;
            public TextView tv_day_time;
            public TextView tv_day_title;


            public MonthViewHolder(View itemView) {
                super(itemView);

                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_day_time = (TextView) itemView.findViewById(R.id.tv_day_time);
                tv_day_title = (TextView) itemView.findViewById(R.id.tv_day_title);
                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is 0-based, so the first row sends 1 and the last
                        // sends 12. The position is read at click time, so a recycled holder
                        // reports its current row.
                        setSelect(getLayoutPosition() + 1);
                    }
                });
            }
        }
    }
}
