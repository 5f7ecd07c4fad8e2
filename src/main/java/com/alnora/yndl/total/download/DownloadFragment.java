/*
 * Shows a list of downloaded tour entries in a fragment whose views are built in code: a
 * RecyclerView and a centred empty-state TextView inside a RelativeLayout, with only one of the
 * two visible at a time. The fragment owns listObjectList and hands that same list object to
 * DownloadAdapter. So setDownloadListObject, removeAData and addNewItem change the data the
 * adapter reads, then notify it. The adapter shows the list in reverse order, with the last
 * appended entry at the top. Its holders open DetailActivity on tap and pass long presses to the
 * listener from setOnRecyclerOnLongClickListener, which must be set before onViewCreated builds
 * the adapter.
 */
package com.alnora.yndl.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.total.DetailActivity;
import com.alnora.yndl.total.common.StringProcesser;
import com.alnora.yndl.total.fragment.MyFragment;
import com.alnora.yndl.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

//已下载页面
public class DownloadFragment extends MyFragment {
    /**
     * Set once the view tree exists; it stops onCreateView from rebuilding the views and tells
     * setDownloadListObject whether the views can be refreshed yet.
     */
    private boolean isViewCreated = false;
    /**
     * Kept as one list instance for the fragment's life: it is cleared and refilled, never
     * replaced, because the adapter holds a reference to it.
     */
    private List<DownloadDataBaseObject> listObjectList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tv_no_item;
    private RelativeLayout relativeLayout;
    private DownloadAdapter downloadAdapter;
    private OnRecyclerOnClickListener onRecyclerOnLongClickListener;

    public List<DownloadDataBaseObject> getListObjectList() {
        return listObjectList;
    }

    public void setDownloadListObject(List<DownloadDataBaseObject> list) {
        // Clearing and refilling in place keeps the adapter's reference valid; before the view
        // exists the data is only stored, and onViewCreated shows it later.
        listObjectList.clear();
        listObjectList.addAll(list);
        if (isViewCreated) {
            refreshDataSet();
        }
    }

    /**
     * Chooses between the list and the empty text by size: any entries show the RecyclerView and
     * hide the text, and an empty list does the reverse. The adapter is notified only in the
     * non-empty case, and only once it exists.
     */
    private void refreshDataSet() {
        if (listObjectList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tv_no_item.getVisibility() != View.GONE) {
                tv_no_item.setVisibility(View.GONE);
            }
            Log.e("devuser", "have data");
            if (downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        } else {
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (tv_no_item.getVisibility() != View.VISIBLE) {
                tv_no_item.setVisibility(View.VISIBLE);
            }
            Log.e("devuser", "not have data");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnRecyclerOnLongClickListener(OnRecyclerOnClickListener onRecyclerOnLongClickListener) {
        this.onRecyclerOnLongClickListener = onRecyclerOnLongClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the same RelativeLayout,
        // keeping the RecyclerView and text created earlier.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(layoutParams);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // Fills the not_item format string with the download_ok string to form the empty-state
            // message.
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item),
                    container.getContext().getString(R.string.download_ok)));
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }
        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh layout manager and adapter are attached on every onViewCreated, each adapter
        // reading listObjectList and capturing the long-click listener set at that moment.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadAdapter = new DownloadAdapter(recyclerView.getContext(), listObjectList, onRecyclerOnLongClickListener);
        recyclerView.setAdapter(downloadAdapter);
        refreshDataSet();
    }

    public void removeAData(int tour_id, int tour_type) {
        int i;
        // Any exception thrown while scanning or notifying, for example before the adapter exists,
        // is swallowed, and the empty check below still runs.
        try {
            for (i = 0; i < listObjectList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = listObjectList.get(i);
                if (downloadDataBaseObject.tour_id == tour_id && downloadDataBaseObject.tour_type == tour_type) {
                    listObjectList.remove(i);
                    downloadAdapter.notifyItemRemoved(i);
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
        }
        // Only the switch to empty needs refreshDataSet; removals that leave entries were already
        // reported to the adapter in the loop.
        if (listObjectList.size() == 0) {
            refreshDataSet();
        }
    }

    public void addNewItem(DownloadDataBaseObject downloadDataBaseObject) {
        if (downloadDataBaseObject != null) {
            int itemCount = listObjectList.size();
            // The entry is appended to the end of the list, but the adapter mirrors positions, so
            // it appears at adapter position 0. That is why position 0 is notified and scrolled
            // to. A null entry is ignored.
            listObjectList.add(downloadDataBaseObject);
            downloadAdapter.notifyItemInserted(0);
            recyclerView.smoothScrollToPosition(0);
            // The empty text is still showing only when the list was empty before, so only then
            // are visibility and adapter refreshed.
            if (itemCount == 0 && listObjectList.size() > itemCount) {
                refreshDataSet();
            }
        }
    }

    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        private List<DownloadDataBaseObject> downloadListObjects;
        private Context context;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;

        public DownloadAdapter(Context context, List<DownloadDataBaseObject> list,
                               OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.downloadListObjects = list;
            this.context = context;
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
            // Stable ids let RecyclerView match rows to entries across notifyDataSetChanged;
            // getItemId supplies them.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // Combines type and id into one key, e.g. tour_type 2 and tour_id 37 give 200037; keys
            // stay distinct while tour_id stays within 0 to 99999.
            return (downloadDataBaseObject.tour_type * 100000) + downloadDataBaseObject.tour_id;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_download_fragment_item, parent, false);
            return new DownloadViewHolder(view, onRecyclerOnClickListener);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            if (downloadDataBaseObject != null) {
                holder.tv_name.setText(downloadDataBaseObject.tour_name);
                String tip = "";
                // Type 0 is labelled with the city string, type 2 with the scene string, and any
                // other type gets no label.
                if (downloadDataBaseObject.tour_type == 0) {
                    tip = context.getString(R.string.city);
                } else if (downloadDataBaseObject.tour_type == 2) {
                    tip = context.getString(R.string.scene);
                }
                String tip2 = "";
                if (downloadDataBaseObject.isDownloadData) {
                    tip2 = tip + context.getString(R.string.offline_data) + ":" +
                            StringProcesser.processByte(Long.valueOf(downloadDataBaseObject.dataDownloadLength));

                }
                // When both kinds were downloaded, the audio part comes first and the data part
                // follows after a tab, each with the type label in front; with neither flag the
                // text is empty.
                if (downloadDataBaseObject.isDownloadAudio) {
                    tip2 = tip + context.getString(R.string.audio_data) + ":" +
                            StringProcesser.processByte(Long.valueOf(downloadDataBaseObject.audioDownloadLength)) + "\t" + tip2;
                }
                holder.tv_data.setText(tip2);
            }
        }

        @Override
        public int getItemCount() {
            return downloadListObjects.size();
        }

        // Items are shown newest first, so the adapter position is mirrored onto the list index
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject downloadDataBaseObject = null;
            if (position >= 0 && downloadListObjects.size() > 0 ) {
                // With n entries, position p maps to index n-1-p: for n = 3, positions 0, 1, 2
                // read indexes 2, 1, 0. A negative position or an empty list yields null.
                position = Math.abs(position - (downloadListObjects.size() -1) );
                downloadDataBaseObject = downloadListObjects.get(position);
            }
            return downloadDataBaseObject;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;

            public DownloadViewHolder(View itemView, OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                // Both listeners are attached only when a listener was passed in, so without one,
                // rows react to neither a tap nor a long press.
                if (onRecyclerOnClickListener != null) {
                    ll_main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // The long press reaches the callback only when the app type is 2, but
                            // returning true consumes it in every case.
                            if (GlobalParam.getCurrentAppType() == 2) {
                                int position = getLayoutPosition();
                                // getLayoutPosition gives an adapter position, so the entry is
                                // looked up through the same mirroring used for binding.
                                onRecyclerOnClickListener.onRecyclerOnClick(position, getDownloadDataBaseObject(position));
                            }
                            return true;
                        }
                    });
                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(getLayoutPosition());
                            Intent intent = new Intent(view.getContext(), DetailActivity.class);
                            Bundle bundle = new Bundle();
                            // DetailActivity receives the entry's id, type and name under the keys
                            // id, type and name.
                            bundle.putInt("id", downloadDataBaseObject.tour_id);
                            bundle.putInt("type", downloadDataBaseObject.tour_type);
                            bundle.putString("name", downloadDataBaseObject.tour_name);
                            intent.putExtras(bundle);
                            view.getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
