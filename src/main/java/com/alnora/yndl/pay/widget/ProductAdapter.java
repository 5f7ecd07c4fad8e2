/*
 * Shows Biz_content products as checkable rows with an amount label and a name, and keeps a single
 * selection in positionChecked. A checkbox click stores the row position, tells the optional
 * listener, then rebinds every row so only the selected one stays checked. With the two-list
 * constructor, a second list of the same length supplies original prices shown beside each amount,
 * matched by index.
 */
package com.alnora.yndl.pay.widget;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.OtherAppUtil;
import com.alnora.yndl.pay.object.Biz_content;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {
    private List<Biz_content> list;
    private List<Biz_content> listOriginal;
    private ProductOnClickListener productOnClickListener;
    /**
     * Index of the selected row, starting at the first; it is public, so callers can read it or
     * preset it before binding.
     */
    public int positionChecked = 0;
    private String strMoneyUnit = "";

    // 自定义的接口，用于回调点击事件
    public interface ProductOnClickListener {
        void onProductItemOnClick(int position);
    }

    public void setProductOnClickListener(ProductOnClickListener productOnClickListener) {
        this.productOnClickListener = productOnClickListener;
    }

    public ProductAdapter(List<Biz_content> list) {
        this.list = list;
    }

    public ProductAdapter(List<Biz_content> list, List<Biz_content> listOriginal) {
        this.list = list;
        this.listOriginal = listOriginal;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product, parent, false);
        ProductViewHolder holder = new ProductViewHolder(view);
        return holder;
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox_adapter;
        public TextView tv_amount_adapter;
        public TextView tv_goods_name_adapter;

        ProductViewHolder(View itemView) {
            super(itemView);
            tv_amount_adapter = (TextView) itemView.findViewById(R.id.tv_amount_adapter);
            tv_goods_name_adapter = (TextView) itemView.findViewById(R.id.tv_goods_name_adapter);
            checkBox_adapter = (CheckBox) itemView.findViewById(R.id.checkBox_adapter);
            checkBox_adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("ProductViewHolder", "getLayoutPosition()=" + getLayoutPosition());
                    positionChecked = getLayoutPosition();
                    if (productOnClickListener != null) {
                        productOnClickListener.onProductItemOnClick(positionChecked);
                    }
                    // The full rebind is what unchecks the previously selected row, since
                    // onBindViewHolder compares each position with positionChecked.
                    notifyDataSetChanged();
                }
            });
        }
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder vh = (ProductViewHolder) holder;
            Biz_content biz_content = list.get(position);
            if (position == positionChecked) {
                vh.checkBox_adapter.setChecked(true);
            } else {
                vh.checkBox_adapter.setChecked(false);
            }
            // With only one product there is nothing to choose, so the checkbox is hidden but
            // keeps its space.
            if(list.size() == 1)
            {
                vh.checkBox_adapter.setVisibility(View.INVISIBLE);
            }
            String total_amount_label = biz_content.getTotal_amount_label();
            // An empty label from the product means the text is built here from the amount and the
            // money unit.
            if(total_amount_label.equals("")) {
                total_amount_label = biz_content.getTotal_amount() + OtherAppUtil.getMoneyUnit();
                // The original-price suffix is added only when both lists have the same size,
                // because entries are paired by position: amounts 90 and 100 with unit U read
                // 90U(原价100U), where 原价 means original price.
                if (listOriginal != null && (list.size() == listOriginal.size())) {
                    total_amount_label += "(原价" + listOriginal.get(position).getTotal_amount() + OtherAppUtil.getMoneyUnit() + ")";
                }
            }
            vh.tv_amount_adapter.setText(total_amount_label);
            vh.tv_goods_name_adapter.setText(biz_content.getBody());

        }
    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
