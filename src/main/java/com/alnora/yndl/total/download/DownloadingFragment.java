/*
 * Shows the download queue as a list split into running tasks followed by paused tasks, and keeps
 * it in step with the download service. The host pushes the full task list through setDataSet,
 * then streams progress, unzip, pause, success and delete events by tour id and type; those calls
 * move objects between the two lists and tell the adapter which rows changed. The fragment and its
 * inner adapter share the same two list objects and a set of "current item" fields, so
 * onBindViewHolder can draw live progress for the one task those fields name. User taps on pause
 * or cancel are turned into broadcasts to DownloadService.
 */
package com.alnora.yndl.total.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DensityUtil;
import com.alnora.yndl.happytour.utils.OtherUtil;
import com.alnora.yndl.total.common.StringProcesser;
import com.alnora.yndl.total.fragment.MyFragment;
import com.alnora.yndl.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends MyFragment {
    /**
     * Built once in onCreateView and reused on every later call, together with the layout and
     * empty-list text below.
     */
    private RecyclerView               recyclerView;
    private DownloadingAdapter         downloadingAdapter;
    /**
     * Set once the view tree is built; setDataSet, updateItemData and unzip use it to skip view
     * work before that point.
     */
    private boolean                    isViewCreated = false;
    private RelativeLayout             relativeLayout;
    private TextView                   tv_no_item;
    private SharedPreferences          sharedPreferences;
    /**
     * Replaced each time the delete dialog is built; the dialog's click listener reads the
     * instance that was current when it was shown.
     */
    private CheckBox                   checkBox;
    /**
     * Tour id of the task whose progress is being drawn; -1 means none. This field and type, now,
     * all, dataType and workType are written by updateItemData and unzip, read in
     * onBindViewHolder, and set back to -1 by resetValue.
     */
    private int                        id            = -1;
    private int                        type          = -1;
    private long                       now           = -1;
    private long                       all           = -1;
    private int                        dataType      = -1;                                             //1-offline data 21-audio
    private int                        workType      = -1;                                             //0-downloading 1-unziping
    /**
     * 当前正在下载的任务
     */
    private List<DownloadDataBaseObject> progressList = new ArrayList<DownloadDataBaseObject>();
    /**
     * 暂停下载的任务
     */
    private List<DownloadDataBaseObject> pauseList    = new ArrayList<DownloadDataBaseObject>();

    /**
     * Total number of rows shown, running and paused together.
     */
    public int size() {
        return progressList.size() + pauseList.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are created in code instead of inflated, so a second call returns the same layout
        // with its list state intact.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams ln = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ln.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(ln);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.waiting_download)));
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }


        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The adapter is given the fragment's own list instances, so every later add or remove on
        // them is what the adapter reads when notified.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadingAdapter = new DownloadingAdapter(recyclerView.getContext(), progressList, pauseList);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations makes the frequent notifyItemChanged calls from progress
        // updates rebind a row in place instead of cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(downloadingAdapter);

        refreshDataSet();
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay as they are. Otherwise both
     * lists are rebuilt and each object goes to pauseList or progressList according to isPause.
     */
    public void setDataSet(List<DownloadDataBaseObject> dataSet) {
        if (dataSet != null && dataSet.size() > 0) {
            progressList.clear();
            pauseList.clear();
            for (int i = 0; i < dataSet.size(); i++) {
                DownloadDataBaseObject object = dataSet.get(i);
                if (object.isPause()) {
                    pauseList.add(object);
                } else {
                    progressList.add(object);
                }
            }

            // Before the view exists only the lists are filled; onViewCreated calls refreshDataSet
            // later and shows them.
            if (isViewCreated) refreshDataSet();

        }
    }

    /**
     * Switches between the list and the centred empty text depending on whether either list has
     * entries. Only the non-empty branch asks the adapter to redraw.
     */
    private void refreshDataSet() {
        if (progressList.size() + pauseList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE)
                recyclerView.setVisibility(View.VISIBLE);
            if (tv_no_item.getVisibility() != View.GONE)
                tv_no_item.setVisibility(View.GONE);
            if (downloadingAdapter != null)
                downloadingAdapter.notifyDataSetChanged();
        } else {
            if (recyclerView.getVisibility() != View.GONE)
                recyclerView.setVisibility(View.GONE);
            if (tv_no_item.getVisibility() != View.VISIBLE)
                tv_no_item.setVisibility(View.VISIBLE);
        }
    }

    private void resetValue() {
        id = -1;
        now = -1;
        all = -1;
        type = -1;
        dataType = -1;
        workType = -1;
    }

    /**
     * Records which task is downloading and how far it has got, then rebinds only its row.
     * workType 0 makes onBindViewHolder show the byte counter rather than the unzip message.
     * Nothing happens before the view is created.
     */
    public void updateItemData(int id, int type, int dataType, String msg, long now, long all) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = dataType;
            this.now = now;
            this.all = all;
            this.workType = 0;
            // Returns -1 when the task is not in either list, in which case no row is redrawn but
            // the fields stay set.
            int position = getDataPosition(id, type);
            if (position != -1)
                downloadingAdapter.notifyItemChanged(position);

        }
    }

    /**
     * 已经下载完成，但还在unzip中
     */
    public void unzip(int id, int type, int dataType) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = dataType;
            this.workType = 1;
            int position = getDataPosition(id, type);
            if (position != -1)
                downloadingAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 获取位置信息
     *
     * @return -1表示没找到
     */
    private int getDataPosition(int id, int type) {
        int position = -1;
        if (progressList != null) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject downloadListObject = progressList.get(i);
                if (id == downloadListObject.tour_id && type == downloadListObject.tour_type) {
                    position = i;
                }
            }
        }
        if (position == -1 && pauseList != null) {
            for (int i = 0; i < pauseList.size(); i++) {
                DownloadDataBaseObject downloadListObject = pauseList.get(i);
                if (id == downloadListObject.tour_id && type == downloadListObject.tour_type) {
                    position = i + progressList.size();
                }
            }
        }
        return position;
    }

    /**
     * For the running task matching id and type, the finished part is cleared: downloadType 1 sets
     * dataDownloadStatus to 0 and 21 sets audioDownloadStatus to 0.
     */
    public DownloadDataBaseObject updateDownloadSuccess(int id, int type, int downloadType) {
        Log.e("devtag", "updateDownloadSuccess");
        DownloadDataBaseObject downloadListObject = null;
        if (progressList.size() > 0)
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject object = progressList.get(i);
                if (object.tour_id == id && object.tour_type == type) {
                    if(downloadType==1){
                        object.dataDownloadStatus = 0;
                    } else if(downloadType==21){
                        object.audioDownloadStatus = 0;
                    }
                }
                // The isDownload check runs on every running object, not only the matching one, so
                // any entry that reports itself complete is removed from the list and its row.
                if (object.isDownload()) {
                    Log.e("devtag", "下完了");
                    progressList.remove(i);
                    downloadingAdapter.notifyItemRemoved(i);
                    // The empty text is only switched on here when the last running task goes;
                    // paused tasks may still remain.
                    if (progressList.size() == 0) {
                        refreshDataSet();
                    }
                    downloadListObject = object;
                }


            }
        // Clears the current-item fields so no row goes on drawing progress for the finished task;
        // the last removed object, or null, is returned.
        resetValue();
        return downloadListObject;
    }

    /**
     * 下载文件删除
     */
    public void updateDownloadFileDelete(int id, int type) {
        int position = getDataPosition(id, type);
        Log.e("devtag", "updateDownloadFileDelete" + position);
        downloadingAdapter.notifyItemRemoved(position);
        if (position != -1) {
            // Positions below progressList.size() are in the running list; higher ones are turned
            // back into a pauseList index by subtracting that size, e.g. position 5 with three
            // running tasks removes pauseList index 2.
            if (position <= progressList.size() - 1) {
                progressList.remove(position);
            } else {
                if (position >= progressList.size() - 1 && position <= progressList.size() + pauseList.size() - 1) {
                    position = position - progressList.size();
                    Log.e("devtag", position + "pauseList");
                    pauseList.remove(position);
                }
            }
        }
        // A full refresh follows the single-row removal notice so all rows rebind against the
        // shortened lists.
        downloadingAdapter.notifyDataSetChanged();

        // Shows the empty text once both lists are empty.
        if (progressList.size() + pauseList.size() == 0) {
            refreshDataSet();
        }
    }

    /**
     * Only acts when the task is currently in the running part of the list; paused or unknown
     * tasks are left alone.
     */
    public void updateDownloadPause(int id, int type) {
        Log.e("devtag", "updateDownloadPause");
        int position = getDataPosition(id, type);
        if (position >= 0 && position <= progressList.size() - 1) {
            DownloadDataBaseObject pendingObject = progressList.get(position);
            pendingObject.setPause();
            progressList.remove(position);
            // The task moves to the end of pauseList, which is the last row overall, so the move
            // notice targets size - 1 and that row is rebound to show the paused look.
            pauseList.add(pendingObject);
            downloadingAdapter.notifyItemMoved(position, progressList.size() + pauseList.size() - 1);
            downloadingAdapter.notifyItemChanged(progressList.size() + pauseList.size() - 1);
        }
    }

    /**
     * Asks before cancelling a task unless the user earlier ticked "don't show again", in which
     * case the cancel is sent straight away.
     */
    private void showDeleteAlertDialog(final DownloadDataBaseObject downloadListObject) {
        sharedPreferences = getContext().getSharedPreferences("download_cancel_dialog", Context.MODE_PRIVATE);
        boolean ishide = sharedPreferences.getBoolean("hide", false);
        if (ishide) {
            cancelANObject(downloadListObject);
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button carries the "yes" label, so only it cancels the task and may
                // store the hide flag; the positive "no" button just closes the dialog.
                if (which==AlertDialog.BUTTON_NEGATIVE) {
                    if(checkBox.isChecked()){
                        sharedPreferences.edit().putBoolean("hide",true).apply();
                    }
                    cancelANObject(downloadListObject);

                }
                dialog.dismiss();
            }
        };

        LinearLayout ll = new LinearLayout(getContext());
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox = new CheckBox(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtil.dip2px(20);
        checkBox.setText(getString(R.string.dont_show_again));
        checkBox.setLayoutParams(lp);
        ll.addView(checkBox);

        final AlertDialog alertDialog =
            new AlertDialog.Builder(getActivity(),R.style.total_material_design_alert_dialog)
                    .setTitle(getContext().getString(R.string.warning))
                    .setMessage(String.format(getContext().getString(R.string.delete_alert_dialog_hint), downloadListObject.tour_name))
                    .setView(ll)
                    .setPositiveButton(getString(R.string.is_No), listener)
                    .setNegativeButton(getString(R.string.is_Yes), listener)
                    .create();

        // ishide is always false here because the true case returned earlier.
        if (!ishide)
            alertDialog.show();
    }

    /**
     * Sends only the delete broadcast; the lists are not changed here.
     */
    public void cancelANObject(DownloadDataBaseObject downloadListObject) {
        if (downloadListObject != null)
            DownloadService.sendDeleteDownloadItemBroadcast(getContext(), downloadListObject.tour_id, downloadListObject.tour_type);
    }

    /**
     * Toggles a task. A running task is paused by broadcast and its flag is set locally; a paused
     * task is resumed by sending a new add request built from its stored fields.
     */
    private void pause(DownloadDataBaseObject downloadDataBaseObject) {
        if (!downloadDataBaseObject.isPause()) {
            Loge("downloadDataBaseObject", "query:已经暂停" + downloadDataBaseObject.isPause());
            DownloadService.sendPauseDownloadBroadcast(getContext(), downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
            // The object is marked paused but stays in progressList; the full refresh only redraws
            // its row with the paused look.
            downloadDataBaseObject.setPause();
            Loge("downloadDataBaseObject", "query:现在呢" + downloadDataBaseObject.isPause());
            downloadingAdapter.notifyDataSetChanged();

        } else {
            Loge("downloadDataBaseObject", "query:没有暂停");
            DownloadDataPackageObject dd = new DownloadDataPackageObject(downloadDataBaseObject.tour_name, downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, downloadDataBaseObject.audioDownloadLength, downloadDataBaseObject.audioDownloadLength, downloadDataBaseObject.dataDownloadLength);
            // Encodes which parts to fetch by adding codes: 21 for audio, 1 for offline data, so a
            // task needing both gives 22 and one needing only data gives 1.
            int downloadType = 0;
            if (downloadDataBaseObject.isDownloadAudio) downloadType += 21;
            if (downloadDataBaseObject.isDownloadData) downloadType += 1;
            dd.downloadType = downloadType;
            Loge("downloadDataBaseObject", "pauseList.size()=" + pauseList.size());
            Loge("downloadDataBaseObject", "progressList.size()=" + progressList.size());
            // With no network the method returns before touching the object or the lists, so the
            // task stays paused.
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            downloadDataBaseObject.setRusume();
            int position = -1;
            // Removes the matching entry from pauseList and remembers its index there; the loop
            // keeps going after a removal.
            for (int i = 0; i < pauseList.size(); i++) {
                DownloadDataBaseObject object = pauseList.get(i);
                if (object.tour_id == downloadDataBaseObject.tour_id && object.tour_type == downloadDataBaseObject.tour_type) {
                    position = i;
                    pauseList.remove(i);
                }
            }
            // The resumed task is appended after the running tasks, so its new combined position
            // is the last running index.
            progressList.add(downloadDataBaseObject);
            int position2 = progressList.size() - 1;
            Loge("downloadDataBaseObject", "1 pauseList.size()=" + pauseList.size());
            Loge("downloadDataBaseObject", "1 progressList.size()=" + progressList.size());
            if (position != -1)
                downloadingAdapter.notifyItemMoved(position, position2);
            downloadingAdapter.notifyDataSetChanged();
            // The add broadcast is sent after the lists are updated, so the row already shows as
            // running when the service starts.
            DownloadService.sendAddDownloadBoradcast(getContext(), dd);
            Loge("downloadDataBaseObject", "DownloadService.sendAddDownloadBoradcast called");
            Log.e("devtag", "query:p0");

        }
    }

    /**
     * Writes msg through MyApp.saveLog to a file named after the tag plus ".log", instead of the
     * system log.
     */
    private void Loge(String tag, String msg) {
        MyApp.saveLog(msg, tag + ".log");
    }

    /**
     * Draws the combined list: rows 0 to progress.size() - 1 come from progress, the rest from
     * pause. It reads the enclosing fragment's current-item fields to decide which row shows live
     * progress.
     */
    public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {

        private Context        context;
        private List<DownloadDataBaseObject> progress;
        private List<DownloadDataBaseObject> pause;
        private Drawable       btn_total_downloading_continue;
        private Drawable       btn_total_downloading_pause;

        public DownloadingAdapter(Context context, List<DownloadDataBaseObject> progress, List<DownloadDataBaseObject> pause) {
            this.context = context;
            this.progress = progress;
            this.pause = pause;
            // Stable ids let the RecyclerView follow a task across moves between the two lists;
            // they come from getItemId.
            this.setHasStableIds(true);

            // Both button images are loaded once here and reused for every row.
            btn_total_downloading_continue = context.getResources().getDrawable(R.drawable.btn_total_downloading_continue);
            btn_total_downloading_pause = context.getResources().getDrawable(R.drawable.btn_total_downloading_stop);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject object = getDownloadDataBaseObject(position);
            // Combines type and id into one number, e.g. tour_type 2 and tour_id 35 give 2 *
            // 1000000 + 35 = 2000035. The multiply is done in int before widening to long.
            long id = object.tour_type * 1000000 + object.tour_id;
            return id;
        }

        /**
         * Maps a combined position to its object; anything outside 0 to total - 1 gives null,
         * which callers check.
         */
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject object = null;
            if (position < progress.size() + pause.size()) {
                if (position >= 0 && position <= progress.size() - 1) {
                    object = progress.get(position);
                } else if (position > progress.size() - 1 && position <= progress.size() + pause.size() - 1) {
                    int pos = position - progress.size();
                    object = pause.get(pos);
                }
            }
            return object;
        }

        @Override
        public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downloading_fragment_item, parent, false);
            DownloadingViewHolder downloadingViewHolder = new DownloadingViewHolder(view);
            return downloadingViewHolder;
        }

        @Override
        public void onBindViewHolder(DownloadingViewHolder holder, int position) {
            // Holders are reused, so the bar is cleared first to avoid showing another task's
            // progress.
            holder.progressBar.setProgress(0);
            DownloadDataBaseObject object = getDownloadDataBaseObject(position);
            if (object == null) return;
            int downloadId = object.tour_id;
            int downloadType = object.tour_type;
            // The title shows the combined audio and data size, whether or not each part is
            // selected for download.
            long allSize = object.audioDownloadLength + object.dataDownloadLength;
            holder.tv_name.setText(object.tour_name + "(" + StringProcesser.processByte(allSize) + ")");

            String typeStr = "";
            // Tour type 0 is labelled city and 2 scene; any other value gives an empty label.
            if (downloadType == 0) {
                typeStr = context.getString(R.string.city);
            } else if (downloadType == 2) {
                typeStr = context.getString(R.string.scene);
            }


            String dataStr1 = "";
            if (object.isDownloadAudio) {
                dataStr1 = typeStr + context.getString(R.string.audio_data) + ":" + StringProcesser.processByte(object.audioDownloadLength)+"\t";
            }

            String dataStr2 = "";
            if (object.isDownloadData) {
                dataStr2 = typeStr + context.getString(R.string.offline_data) + ":" + StringProcesser.processByte(object.dataDownloadLength);
            }

            String dataStr = dataStr1 + dataStr2;
            holder.tv_data.setText(dataStr);

            // tv_data is filled above but kept hidden; the status line is shown by default and
            // hidden again below for paused rows.
            holder.tv_data.setVisibility(View.GONE);
            holder.tv_download_status.setVisibility(View.VISIBLE);
            holder.tv_download_status.setVisibility(View.VISIBLE);

            if (object.isPause()) {
                holder.tv_download_status.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.btn_pause.setBackgroundDrawable(btn_total_downloading_continue);
                //判断是否已经下载了一部分
                long size=0;
                // For a paused row, the audio cache size (code 21) is checked first; the data
                // cache (code 1) is checked only when no audio bytes were found and the data part
                // is not already finished.
                if (object.isDownloadAudio) {
                    size = DownloadService.getCachedFileSize(object.tour_id, object.tour_type, 21);
                }
                //没有音频缓存时，查看未完成的离线数据缓存
                if (object.isDownloadData && object.dataDownloadStatus != 0&&size==0) {
                    size = DownloadService.getCachedFileSize(object.tour_id, object.tour_type, 1);
                }
                // A size of zero hides the cached-size line, so a paused task with nothing on disk
                // shows just its name and the resume button.
                if(size>0){
                    String strsize = StringProcesser.processByte(size);
                    holder.tv_cached_size.setVisibility(View.VISIBLE);
                    holder.tv_cached_size.setText(String.format("%s%s",holder.tv_cached_size.getContext().getString(R.string.txt_download_is_done), strsize));
                } else {
                    holder.tv_cached_size.setVisibility(View.GONE);
                }

            } else {
                holder.tv_cached_size.setVisibility(View.GONE);
                holder.tv_download_status.setText(context.getString(R.string.wait));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.btn_pause.setBackgroundDrawable(btn_total_downloading_pause);

            }


            // Only the row matching the fragment's current id and type gets live progress; all
            // other rows keep a bar at zero.
            if (downloadId == id && downloadType == type) {
                boolean isDownloadAudio = object.isDownloadAudio;
                boolean isDownloadData = object.isDownloadData;
                long allDownloadSize = 0;
                if (isDownloadData) {
                    allDownloadSize += object.dataDownloadLength;
                }
                if (isDownloadAudio) {
                    allDownloadSize += object.audioDownloadLength;
                }
                MyApp.saveLog("dataType = " + dataType + " isDownloadAudio=" + isDownloadAudio + " isDownloadData=" + isDownloadData + " now=" + now + " all=" + allDownloadSize, "downloadDataBaseObject.log");
                holder.progressBar.setMax(100);
                int progress = 0;
                long allDownloadSizeNew=0;
                // The percentage uses only the part now downloading: dataType 1 divides by the
                // data length, 21 by the audio length. For example now = 512000 of 2048000 gives
                // 25. A zero length or other dataType leaves progress at 0.
                if (dataType == 1) {
                    allDownloadSizeNew = object.dataDownloadLength;
                    if (allDownloadSizeNew > 0)
                        progress = (int) (now * 100.0 / allDownloadSizeNew);
                } else if (dataType == 21) {
                    allDownloadSizeNew = object.audioDownloadLength;
                    if (allDownloadSizeNew > 0)
                        progress = (int) (now * 100.0 / allDownloadSizeNew);
                }

				holder.progressBar.setProgress(progress);

                String msg = getDownloadMsg(dataType,now,allDownloadSizeNew);
                holder.tv_download_status.setText(msg);

                // During unzip the status text is replaced by the part's name plus the unzip
                // message, overriding the byte counter set just above.
                if (workType == 1) {
                    String unzip_name="";
                    if(dataType==21){
                        unzip_name =context.getString(R.string.audio_data);
                    } else if(dataType==1){
                        unzip_name =context.getString(R.string.offline_data);
                    }
                    holder.tv_download_status.setText(unzip_name+getString(R.string.unzip_now));
                }

            } else {
                holder.progressBar.setProgress(0);
            }
        }

        @Override
        public int getItemCount() {
            // pauseList is the same list object passed in as pause, so this equals the total of
            // both lists.
            return progress.size() + pauseList.size();
        }

        /**
         * Builds the status text: a package name chosen by type (21 audio, 1 data, else empty),
         * then the downloaded amount formatted with pattern "0.0" and the total with pattern "0",
         * joined by a slash.
         */
        private String getDownloadMsg(int type, long now,long all){
            String m="";
            if(type==21){
                m=getString(R.string.audio_package);
            } else if(type==1){
                m=getString(R.string.data_package);
            }

            m=m+" "+ OtherUtil.FormatFileSize(now,"0.0")+"/"+OtherUtil.FormatFileSize(all,"0");
            return m;
        }

        /**
         * Looks up its row's views once and wires the cancel and pause buttons.
         */
        public  class DownloadingViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView     tv_name;
            public TextView     tv_data;
            public TextView     tv_download_status;
            public Button       btn_cancel;
            public Button       btn_pause;
            public ProgressBar  progressBar;
            public TextView     tv_cached_size;


            public DownloadingViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                tv_download_status = (TextView) itemView.findViewById(R.id.tv_download_status);
                btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                btn_pause = (Button) itemView.findViewById(R.id.btn_pause);
                tv_cached_size=(TextView)itemView.findViewById(R.id.tv_cached_size);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The task is looked up from the holder's position at tap time, not bind
                        // time, so the tap follows the row after moves; a null result, when the
                        // position is out of range, is ignored.
                        DownloadDataBaseObject object = getDownloadDataBaseObject(getLayoutPosition());
                        if (object == null) return;
                        showDeleteAlertDialog(object);
                    }
                });

                btn_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same lookup as cancel; pause then decides from the object's own pause
                        // flag whether to pause or resume.
                        DownloadDataBaseObject object = getDownloadDataBaseObject(getLayoutPosition());
                        if (object == null) return;
                        pause(object);
                    }
                });


            }
        }
    }
}
