/*
 * Binds PaymentMethodObject entries to RecyclerView rows with an icon, a name and a recommend
 * label, and forwards row taps to an optional listener as a position. The list is kept by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package com.alnora.yndl.pay.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.pay.object.PaymentMethodObject;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter {
    private List<PaymentMethodObject> list;
    private PaymentMethodOnClickListener paymentMethodOnClickListener;

    // 自定义的接口，用于回调点击事件
    public interface PaymentMethodOnClickListener {
        void onPaymentMethodItemOnClick(int position);
    }

    /**
     * May be set at any time; taps made while it is null are ignored.
     */
    public void setPaymentMethodOnClickListener(PaymentMethodOnClickListener paymentMethodOnClickListener) {
        this.paymentMethodOnClickListener = paymentMethodOnClickListener;
    }

    public PaymentMethodAdapter(List<PaymentMethodObject> list) {
        this.list = list;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_payment_method, parent, false);
        PaymentMethodViewHolder holder = new PaymentMethodViewHolder(view);
        return holder;
    }

    class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public TextView tv_name;

        public TextView tv_recommend;

        PaymentMethodViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_recommend = (TextView) itemView.findViewById(R.id.tv_recommend);
            // The handler is attached once per holder and reads getLayoutPosition at tap time, so
            // a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (paymentMethodOnClickListener != null) {
                        paymentMethodOnClickListener.onPaymentMethodItemOnClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PaymentMethodViewHolder) {
            PaymentMethodViewHolder vh = (PaymentMethodViewHolder) holder;
            PaymentMethodObject paymentMethodObject = list.get(position);
            vh.imageView.setImageResource(paymentMethodObject.icon_resid);
            vh.tv_name.setText(paymentMethodObject.name);
            // Only the first entry gets recommend text, built by inserting its name into the
            // recommend_use_payment_method format string.
            if (position == 0) {
                vh.tv_recommend.setVisibility(View.VISIBLE);
                String txt = String.format(vh.itemView.getContext().getString(R.string.recommend_use_payment_method),paymentMethodObject.name);
                vh.tv_recommend.setText(txt);
            } else {
                vh.tv_recommend.setVisibility(View.VISIBLE);
            }
        }
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
