/*
 * Lists SerialNumberObject entries, such as those DataUtil.getCodes builds, showing each one's
 * expiry text and serial plus either its status label or a share button. Taps on the share button
 * reach the optional listener with the row's current position. The first row is drawn in bold to
 * set it apart from the rest.
 */
package com.alnora.yndl.pay.widget;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.pay.object.SerialNumberObject;

import java.util.List;

public class ShowSerialNumberAdapter extends RecyclerView.Adapter {
    private List<SerialNumberObject> serialNumberObjectList;
    private ShowSerialNumberAdapterListener listener;

    // 自定义的接口，用于回调点击事件
    public interface ShowSerialNumberAdapterListener {
        void onShareButtonPress(int position);
    }

    public void setShowSerialNumberAdapterListener(ShowSerialNumberAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The list is held by reference and is neither copied nor sorted here, so rows follow the
     * caller's order.
     */
    public ShowSerialNumberAdapter(List<SerialNumberObject> serialNumberObjectList) {
        this.serialNumberObjectList = serialNumberObjectList;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_show_serial_number, parent, false);
        ShowSerialNumberViewHolder holder = new ShowSerialNumberViewHolder(view);
        return holder;
    }

    public class ShowSerialNumberViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_exp_date;

        public TextView tv_serial_number;

        public TextView tv_is_used;

        public Button btn_share;

        public ShowSerialNumberViewHolder(View itemView) {
            super(itemView);
            tv_exp_date = (TextView) itemView.findViewById(R.id.tv_exp_date);
            tv_serial_number = (TextView) itemView.findViewById(R.id.tv_serial_number);
            tv_is_used = (TextView) itemView.findViewById(R.id.tv_is_used);
            btn_share = (Button) itemView.findViewById(R.id.btn_share);

            // The listener is read at tap time, so one set after the holders exist still gets
            // taps; with no listener the tap does nothing.
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareButtonPress(getLayoutPosition());
                    }
                }
            });

        }
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ShowSerialNumberViewHolder) {
            ShowSerialNumberViewHolder vh = (ShowSerialNumberViewHolder) holder;
            SerialNumberObject serialNumberObject = serialNumberObjectList.get(position);
            vh.tv_exp_date.setText(serialNumberObject.strExpDate);
            vh.tv_serial_number.setText(serialNumberObject.serialNumber);
            // Used entries, including those getCodes marked expired, show their status label and
            // hide sharing; unused ones show only the share button.
            if (serialNumberObject.isUsed) {
                // If the label is empty, as for a used entry whose dates failed to parse, the view
                // is visible but blank.
                vh.tv_is_used.setText(serialNumberObject.strStatusLabel);
                vh.tv_is_used.setVisibility(View.VISIBLE);
                vh.btn_share.setVisibility(View.GONE);

            } else {
                vh.tv_is_used.setVisibility(View.GONE);
                vh.btn_share.setVisibility(View.VISIBLE);
            }
            // Both branches set a typeface because holders are recycled, so a row once bound at
            // position 0 would otherwise stay bold elsewhere.
            if(position == 0)
            {
                vh.tv_is_used.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                vh.tv_exp_date.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                vh.tv_serial_number.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            else
            {
                vh.tv_is_used.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                vh.tv_exp_date.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                vh.tv_serial_number.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (serialNumberObjectList != null) {
            return serialNumberObjectList.size();
        }
        return 0;
    }
}
