/*
 * Bottom popup anchored to a pressed view that lists the names of played point tags taken from the
 * shared GlobalParam list. Construction inflates the layout, wires the RecyclerView, clear button
 * and close view, then loads the list; show() loads it again before each display, so the popup
 * reflects the shared list at that moment. The window keeps its own copy in playedPointtag, which
 * the inner adapter reads directly. Tapping a row dismisses the popup and reports the row's
 * position to the registered listener; on dismissal the press button's icon is restored before any
 * caller's dismiss listener runs.
 */
package com.alnora.yndl.map.popupwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.rangeaudio.PointTag;
import com.alnora.yndl.service.GlobalParam;
import com.alnora.yndl.ui.PlayButtonGeneral;

import java.util.ArrayList;
import java.util.List;

public class TTSPlayedPopupWindowBCImage extends MyPopupWindow  implements android.widget.PopupWindow.OnDismissListener, View.OnClickListener {

    /**
     * Caller's dismiss listener; the window registers itself with the superclass so its own step
     * runs first.
     */
    private OnDismissListener selfOnDismissListener;
    private RecyclerView rv_spots;
    private Context context;
    private TextView ll_nospot;
    /**
     * When false, onDismiss treats the press view as a PlayButtonGeneral.
     */
    private boolean notPlayButton = false;
    private Button bt_clear_tts_list;

    /**
     * Local copy of the shared list; the adapter and getPlayedPointTag index into it, so positions
     * match the rows on screen.
     */
    private List<PointTag> playedPointtag;

    private OnPlayedItemPressListener mListener;

    private PlayedAdapter adapter;

    public TTSPlayedPopupWindowBCImage(View pressView){
        setPressView(pressView);
        this.context=getPressView().getContext();
        playedPointtag = new ArrayList<PointTag>();
        init();
    }

    public TTSPlayedPopupWindowBCImage(View pressView, boolean notPlayButton){
        setPressView(pressView);
        this.context=getPressView().getContext();
        playedPointtag = new ArrayList<PointTag>();
        init();
        // Set after init, which does not read it.
        this.notPlayButton = notPlayButton;
    }

    public void setOnPlayedItemPressListener(OnPlayedItemPressListener listener) {
        this.mListener = listener;
    }

    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ttsplayed_bc_image, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        setAnimationStyle(R.style.bottom_popup_anim);
        // Registers this window as the real dismiss listener; the setOnDismissListener below only
        // stores the caller's listener, which onDismiss then calls after its own work.
        super.setOnDismissListener(this);
        initView(view);

        setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
    }

    /**
     * With the one-argument constructor the press view must be a PlayButtonGeneral, or the cast in
     * this method throws ClassCastException.
     */
    @Override
    public void onDismiss() {
        if(!notPlayButton) //按下的视图是播放按钮时才恢复其图标
            ((PlayButtonGeneral)getPressView()).isChangeDrawable = true;
        if(selfOnDismissListener!=null)selfOnDismissListener.onDismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener){
        this.selfOnDismissListener=onDismissListener;
    }

    private void initView(View view){
        rv_spots = (RecyclerView) view.findViewById(R.id.rv_spots);
        rv_spots.setLayoutManager(new LinearLayoutManager(rv_spots.getContext()));
        ll_nospot =(TextView) view.findViewById(R.id.ll_nospot);
        adapter = new TTSPlayedPopupWindowBCImage.PlayedAdapter();
        rv_spots.setAdapter(adapter);
        bt_clear_tts_list = (Button)view.findViewById(R.id.bt_clear_tts_list);
        bt_clear_tts_list.setOnClickListener(this);

        TextView title= (TextView)view.findViewById(R.id.title_text_view);
        title.setText(context.getString(R.string.play_history_title));
        View closeView = (View) view.findViewById(R.id.view_close);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_clear_tts_list:
            {//点击清空列表
                // Clears the shared list first, then re-reads it, so the empty state (hint shown,
                // list and clear button hidden) is applied at once.
                GlobalParam.getInstance().clearPointTagList();
                setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
            }
                break;
            case R.id.view_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the contents of the local copy rather than the reference, so the adapter keeps
     * reading the same list object. With zero entries the hint text is shown, the list becomes
     * INVISIBLE (it keeps its space) and the clear button becomes GONE.
     */
    public void setPlayedPointTag(ArrayList<PointTag> tempPlayedPointTag) {
        if(playedPointtag!=null){
            this.playedPointtag.clear();
            this.playedPointtag.addAll(tempPlayedPointTag);
            Log.e("tracelog", "123321:数据有多少" + this.playedPointtag.size());
            if (this.playedPointtag.size() == 0){
                ll_nospot.setVisibility(View.VISIBLE);
                rv_spots.setVisibility(View.INVISIBLE);
                bt_clear_tts_list.setVisibility(View.GONE);
            } else {
                ll_nospot.setVisibility(View.GONE);
                bt_clear_tts_list.setVisibility(View.VISIBLE);
                rv_spots.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null for any index outside 0..size-1, for example -1 or size.
     */
    public PointTag getPlayedPointTag(int position) {
        if (position >= 0 && position < this.playedPointtag.size())
            return this.playedPointtag.get(position);
        return null;
    }

    public void show(){
        setPlayedPointTag(GlobalParam.getInstance().getPointTagList());
        // Example: a press view 100 px tall and a 56 px action bar size give a y offset of -50 -
        // 56 = -106, lifting the popup 106 px above where a plain drop-down would sit.
        int pressViewHeight=getPressView().getBottom()-getPressView().getTop();
        TypedArray actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.actionBarSize
        });
        int titleHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        // Recycled once the dimension is read; the TypedArray must not be used after this.
        actionbarSizeTypedArray.recycle();
        showAsDropDown(getPressView(), 0,-pressViewHeight/2 - titleHeight);
    }

    public interface OnPlayedItemPressListener {
        /**
         * Receives the adapter position of the tapped row, which can be passed to
         * getPlayedPointTag.
         */
        void onPlayedItemPress(int selectSpotPlacesPosition);
    }


    public class PlayedAdapter extends RecyclerView.Adapter<PlayedAdapter.ViewHolder> {

        @Override
        public TTSPlayedPopupWindowBCImage.PlayedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_played_bc_image, parent, false);
            TTSPlayedPopupWindowBCImage.PlayedAdapter.ViewHolder viewHolder = new TTSPlayedPopupWindowBCImage.PlayedAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TTSPlayedPopupWindowBCImage.PlayedAdapter.ViewHolder holder, int position) {

            // Rows index straight into playedPointtag, so their count and contents come from the
            // last setPlayedPointTag call.
            String name = playedPointtag.get(position).getPlayName();
            holder.tv_item.setText(name);
        }

        @Override
        public int getItemCount() {
            return playedPointtag.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            //item上的view
            public TextView tv_item;
            public ViewHolder(View itemView) {
                super(itemView);
                // 获得view对象
                tv_item=(TextView)itemView.findViewById(R.id.tv_item);
                // 给item增加监听
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                // Without a listener a tap does nothing and the popup stays open; with one, the
                // popup is dismissed before the position is reported.
                if (mListener != null) {
                    dismiss();
                    mListener.onPlayedItemPress(getLayoutPosition());
                }
            }
        }

    }

}
