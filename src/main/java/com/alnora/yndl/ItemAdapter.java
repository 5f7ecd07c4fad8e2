/*
 * Shows a list of Route objects in an Android list view, one inflated text row per route
 * displaying its name. getView reuses recycled rows and stores each row's TextView in a ViewHolder
 * tag, so findViewById runs only when a row is first created.
 */
package com.alnora.yndl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnora.yndl.data.Route;

import java.util.List;

public class ItemAdapter extends BaseAdapter{

    private List<Route> items;
    private Context context;

    /**
     * The list is stored as passed, not copied, and every count and lookup reads it directly.
     */
    public ItemAdapter(Context context,List<Route> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item that moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //初始化view
        ViewHolder holder;
        // A null convertView means no recycled row exists, so a new one is inflated and given a
        // holder.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item,null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            //将view集合（此处为holder）缓存在view中
            convertView.setTag(holder);
        } else {
            //获取缓存的view集合
            holder = (ViewHolder) convertView.getTag();
        }
        //绑定数据与视图
        holder.tv_content.setText(items.get(position).getName());
        //记得返回convertView
        return convertView;
    }

    public class ViewHolder{
        public TextView tv_content;
    }
}
