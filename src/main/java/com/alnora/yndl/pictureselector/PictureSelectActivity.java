package com.alnora.yndl.pictureselector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.yndl.BaseActivity;
import com.alnora.yndl.R;
import com.alnora.yndl.image.ImageDownLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片: picks pictures among the device's pictures (MediaStore) and the groups the caller
 * gives. Extras in: SINGLE_SELECT (boolean, one picture, returned at once), TITLE (String),
 * MAPENTRY (Map&lt;String, List&lt;String&gt;&gt;: group name -&gt; picture paths, shown first).
 * Result: RESULT_OK with "list" (ArrayList&lt;String&gt; of the chosen files' paths).
 */
public class PictureSelectActivity extends BaseActivity {
    private static final String TAG = "PictureSelectActivity";
    private static final int THUMB_SIZE = 200;

    private boolean singleSelect = false;
    private final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
    private final List<String> groupNames = new ArrayList<String>();
    private List<String> shownPictures = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();

    private PictureAdapter adapter;
    private Button btnDone;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);

        String title = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            singleSelect = bundle.getBoolean("SINGLE_SELECT", false);
            title = bundle.getString("TITLE");
            Object entry = bundle.getSerializable("MAPENTRY");
            if (entry instanceof Map) {
                Map<String, List<String>> map = (Map<String, List<String>>) entry;
                for (Map.Entry<String, List<String>> e : map.entrySet()) {
                    if (e.getValue() != null && e.getValue().size() > 0) {
                        groups.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        groups.put(getString(R.string.picture_select_device), queryDevicePictures());
        groupNames.addAll(groups.keySet());

        TextView tvTitle = (TextView) findViewById(R.id.tv_picture_select_title);
        tvTitle.setText(title != null ? title : getString(R.string.picture_select_title));

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_picture_select_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnDone = (Button) findViewById(R.id.btn_picture_select_done);
        btnDone.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        updateDoneButton();

        GridView gridView = (GridView) findViewById(R.id.gv_picture_select);
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPictureClick(shownPictures.get(position));
            }
        });

        Spinner spGroup = (Spinner) findViewById(R.id.sp_picture_select_group);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, groupNames);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroup.setAdapter(groupAdapter);
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showGroup(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        showGroup(0);
    }

    /** Paths of the device's pictures, newest first. */
    private List<String> queryDevicePictures() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    list.add(path);
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "cannot read the pictures: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void showGroup(int index) {
        shownPictures = groups.get(groupNames.get(index));
        adapter.notifyDataSetChanged();
    }

    private void onPictureClick(String path) {
        if (singleSelect) {
            selected.clear();
            selected.add(path);
            returnSelected();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else {
            selected.add(path);
        }
        updateDoneButton();
        adapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        btnDone.setText(getString(R.string.picture_select_done) + "(" + selected.size() + ")");
        btnDone.setEnabled(selected.size() > 0);
    }

    private void returnSelected() {
        if (selected.size() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list", selected);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownPictures.size();
        }

        @Override
        public Object getItem(int position) {
            return shownPictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PictureSelectActivity.this)
                        .inflate(R.layout.picture_select_item, parent, false);
            }
            String path = shownPictures.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_picture_select_image);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_picture_select);
            checkBox.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
            checkBox.setChecked(selected.contains(path));

            imageView.setTag(path);
            Bitmap bitmap = ImageDownLoader.getShareImageDownLoader().getBitmapFromMemCache(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.defaultpicture);
                new ThumbnailTask(imageView, path).execute();
            }
            return convertView;
        }
    }

    /** Reads a picture small in the background, and shows it if its cell still shows that picture. */
    private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String path;

        ThumbnailTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ImageDownLoader.getShareImageDownLoader().showCacheFromBigBitmap(path, THUMB_SIZE);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
