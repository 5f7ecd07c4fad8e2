/*
 * Shows a list of ComplexObject items in a vertical RecyclerView under a toolbar with a back
 * arrow. Callers start it through gotoShowComplexListActivity, which puts the title and the list
 * into the intent extras. onCreate calls getData first, so that title and complexObjectList are
 * filled before the views are built, then hands the list to a ComplexItemAdapter. Item presses
 * come back through the adapter listener and are passed to ComplexItemPressHandler.processPress
 * with this activity as the Context.
 */
package com.alnora.yndl.total.complex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alnora.yndl.R;
import com.alnora.yndl.data.ComplexObject;
import com.alnora.yndl.guidedevice.ApplyConfigClass;
import com.alnora.yndl.total.MyActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowComplexListActivity extends MyActivity implements ComplexItemAdapter
        .OnComplexItemAdapterItemPressListener, View.OnClickListener {
    /**
     * The list travels in the extras under this key, and getData reads it back with the same key.
     */
    private static final String SERIALIZABLE_TAG = "list";

    private String title;
    private List<ComplexObject> complexObjectList;

    private RecyclerView recyclerView;
    private ComplexItemAdapter complexItemAdapter;

    public static void gotoShowComplexListActivity(Activity activity,
                                                   List<ComplexObject> complexObjectList,
                                                   String title) {
        // A null activity or null list makes the call do nothing. A null title is still stored,
        // and onCreate then keeps the toolbar's default title.
        if (activity != null && complexObjectList != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            // The cast requires the list object itself to be Serializable, for example an
            // ArrayList. Any other list type throws ClassCastException here.
            bundle.putSerializable(SERIALIZABLE_TAG, (Serializable) complexObjectList);

            Class<?> cls = ShowComplexListActivity.class;
            // The class is passed through ApplyConfigClass, so the activity actually started may
            // be a class other than this one.
            cls = ApplyConfigClass.getTrueClassWithConfig(cls);
            Intent intent = new Intent(activity, cls);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();

        setContentView(R.layout.activity_show_complex_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only a non-null title replaces the toolbar's default title.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        complexItemAdapter = new ComplexItemAdapter(recyclerView, complexObjectList, true);
        recyclerView.setAdapter(complexItemAdapter);
        // Registering this activity as the listener routes item presses to
        // onComplexItemAdapterItemPress.
        complexItemAdapter.setOnComplexItemAdapterItemPressListener(this);
    }

    /**
     * Fills title and complexObjectList from the extras. It calls finish when the intent, its
     * extras or the list extra is missing, or when the extra is not a List. Calling finish does
     * not return from onCreate, which goes on building the views.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        title = bundle.getString("title", null);

        Serializable serializable = bundle.getSerializable(SERIALIZABLE_TAG);
        if (serializable == null) {
            finish();
            return;
        }
        List<ComplexObject> list = null;
        // The check covers only List, not the element type, which is why onCreate carries the
        // unchecked-warning suppression.
        if (serializable instanceof List<?>) {
            list = (List<ComplexObject>) serializable;
        }
        if (list == null) {
            finish();
            return;
        }
        // The items are copied into a new ArrayList owned by this activity. The list object taken
        // from the extras is then cleared.
        complexObjectList = new ArrayList<ComplexObject>();
        complexObjectList.addAll(list);
        list.clear();
    }

    @Override
    public void onComplexItemAdapterItemPress(ComplexItemAdapter adapter, int position,
                                              int pressType) {
        // This activity is passed as the Context that the handler uses to show toasts and start
        // screens.
        ComplexItemPressHandler.processPress(adapter, position, this, pressType);
    }

    @Override
    public void onClick(View v) {

    }
}
