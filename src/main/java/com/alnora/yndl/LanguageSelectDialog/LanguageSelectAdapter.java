/*
 * Shows a list of string arrays as clickable rows, using element 0 of each array as the row text.
 * The adapter is built with its owning LanguageSelectDialog, which it asks for the selected
 * position. A row click passes the position to the registered listener, which in that dialog
 * stores the position and dismisses. The adapter then refreshes both the previously selected row
 * and the clicked row.
 */
package com.alnora.yndl.LanguageSelectDialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.yndl.R;

import java.util.List;

public class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.LanguageSelectViewHolder> {

    /**
     * Receives the layout position of the clicked row.
     */
    public interface OnItemSelectedListener{
        void onClick(int position);
    }

    private LanguageSelectDialog languageSelectDialog;

    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        this.listener = listener;
    }

    private List<String[]> stringList;

    /**
     * stringList is read on every bind and count, so it must be non-null before the RecyclerView
     * lays out rows.
     */
    public LanguageSelectAdapter(List<String[]> stringList,@NonNull LanguageSelectDialog languageSelectDialog) {
        this.stringList = stringList;
        this.languageSelectDialog = languageSelectDialog;
    }

    @Override
    public LanguageSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_language_select, parent, false);
        return new LanguageSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageSelectViewHolder holder, int position) {
        // Each array needs at least one element, because only index 0 is shown.
        holder.tv_title.setText(stringList.get(position)[0]);
        languageSelectDialog.getSelectPosition();
        holder.view_is_selected.setVisibility(View.GONE);
        holder.tv_title.setTextColor(Color.parseColor("#7a7057"));
    }

    @Override
    public int getItemCount() {
        return stringList.size();
    }

    class LanguageSelectViewHolder extends RecyclerView.ViewHolder {

        public View view_is_selected;
        public TextView tv_title;

        public LanguageSelectViewHolder(View view) {
            super(view);
            view_is_selected = view.findViewById(R.id.view_is_selected);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, a click does nothing and no rows are refreshed.
                    if (listener != null){
                        // The old position is read before the listener runs because the listener
                        // overwrites it; notifying both positions rebinds the row that lost the
                        // selection and the one that gained it.
                        int old_select_id = languageSelectDialog.getSelectPosition();
                        int select_id = getLayoutPosition();
                        listener.onClick(getLayoutPosition());
                        notifyItemChanged(old_select_id);
                        notifyItemChanged(select_id);
                    }
                }
            });
        }

    }

}
