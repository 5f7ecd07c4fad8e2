/*
 * Shows a dialog listing string arrays through a LanguageSelectAdapter and trims the list height
 * so it fits on screen. Construction inflates the layout and builds the adapter with this dialog
 * both as its selection source and as its click listener. show() resizes the list before it
 * displays. A row click stores the position in select_position and dismisses, so callers can then
 * read it through getSelectPosition.
 */
package com.alnora.yndl.LanguageSelectDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.yndl.R;

import java.util.List;

public class LanguageSelectDialog extends Dialog implements LanguageSelectAdapter.OnItemSelectedListener {

    private CardView cardView;
    private TextView tv_title;
    private RecyclerView recyclerView;

    private LanguageSelectAdapter adapter;
    public List<String[]> itemList ;
    /**
     * Holds the last clicked row position; it stays 0 until a row is clicked or setSelectPosition
     * is called.
     */
    private int select_position ;

    public int getSelectPosition() {
        return select_position;
    }

    public void setSelectPosition(int select_position) {
        this.select_position = select_position;
    }

    private Context context;

    public LanguageSelectDialog(@NonNull Context context , @NonNull List<String[]> itemList) {
        // The delegated constructor already ran commonInit while itemList was still null, so
        // commonInit runs again below to rebuild the adapter over the real list.
        this(context,R.style.LanguageSelect);
        this.itemList = itemList;
        this.context = context;
        commonInit();
    }

    public LanguageSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        commonInit();
    }

    protected LanguageSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        commonInit();
    }

    /**
     * Called from every constructor; it replaces the content view and creates a new adapter each
     * time, so the last call decides which list is shown.
     */
    private void commonInit(){
        getWindow().setWindowAnimations(R.style.DialogPlusAnim);
        setContentView(R.layout.dialog_language_select);
        cardView = (CardView) findViewById(R.id.cardView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LanguageSelectAdapter(itemList , this);
        adapter.setOnItemSelectedListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show(){
        adjustLayout();
        super.show();
    }

    /**
     * Caps the list height at whatever remains of the screen after the card margins, the title and
     * the status bar. Each row is assumed to be as tall as the title, and an overflowing list is
     * cut to whole rows. Example: screen 1920, margins 100, title 120, status bar 72 gives max
     * 1628; 20 items need 2400, so 1628 / 120 = 13 rows, or 1560 px.
     */
    private void adjustLayout(){
        ViewGroup.LayoutParams titleLayoutParams = tv_title.getLayoutParams();
        // The title's layout height must be an exact pixel size, because the arithmetic below uses
        // it directly as the row height.
        int title_height = titleLayoutParams.height;
        int all_vertical_margin_height = getAllVerticalMarginHeight(cardView);
        int max_height = getContext().getResources().getDisplayMetrics().heightPixels - all_vertical_margin_height - title_height - getStatusBarHeight(getContext());

        int need_height = itemList.size() * title_height;

        int true_height = -1;
        if (need_height > max_height){
            int view_count = max_height / title_height;
            true_height = view_count * title_height;
        }else{
            true_height = need_height;
        }

        ViewGroup.LayoutParams recyclerViewLayoutParams = recyclerView.getLayoutParams();
        recyclerViewLayoutParams.height = true_height;
        adapter.notifyDataSetChanged();
    }

    private int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",  "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        // Fallback when the system dimension is missing: 24 dp on API 23 and later, 25 dp before
        // that, scaled by density and rounded up (24 × 3.0 = 72 px).
        return (int) Math.ceil((Build.VERSION.SDK_INT >= 23 ? 24 : 25)
                * resources.getDisplayMetrics().density);
    }

    private int getAllVerticalMarginHeight(View view){
        int result = 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Margins are counted only when the card sits in a LinearLayout; for any other parent type
        // the result is 0.
        if (layoutParams instanceof LinearLayout.LayoutParams){
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
            result += (layoutParams1.bottomMargin+layoutParams1.topMargin);
        }
        return result;
    }

    @Override
    public void onClick(int position) {
        // The position is stored before dismissing, so it is already set when dismissal listeners
        // run.
        setSelectPosition(position);
        dismiss();
    }
}
