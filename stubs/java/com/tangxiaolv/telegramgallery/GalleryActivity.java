// Stand-in for telegramgallery's GalleryActivity: a small picker over the device's images (MediaStore) that returns
// the chosen file paths as an ArrayList<String> extra "PHOTOS".
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's images newest first in a three-column grid and returns the chosen paths as
 * the ArrayList extra "PHOTOS" with RESULT_OK. Taps go to pick(). In single mode the first tap
 * finishes at once. Otherwise taps toggle paths in picked up to limitPickPhoto, redraw the grid
 * with picked cells dimmed, and the done text finishes with the selection. Backing out sets no
 * result.
 */
public class GalleryActivity extends Activity {

    private static final String EXTRA_CONFIG = "GALLERY_CONFIG";
    private static final int COLUMNS = 3;

    private GalleryConfig config;
    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private TextView done;
    private BaseAdapter adapter;
    private int cellSize;

    public static void openActivity(Activity activity, int requestCode, GalleryConfig config) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (GalleryConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new GalleryConfig.Build().build();
        }
        loadPaths();
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        int padding = cellSize / 8;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new TextView(this);
        done.setGravity(Gravity.END);
        done.setPadding(padding, padding, padding, padding);
        done.setVisibility(config.singlePhoto ? View.GONE : View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(GalleryActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                }
                String path = paths.get(position);
                iv.setAlpha(picked.contains(path) ? 0.4f : 1f);
                Picasso.with(GalleryActivity.this).load(new File(path)).resize(cellSize, cellSize).centerCrop().into(iv);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(paths.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    /**
     * 按添加时间倒序读取设备上的图片路径, 跳过 filterMimeTypes 中的类型
     */
    private void loadPaths() {
        String selection = null;
        String[] args = config.filterMimeTypes;
        if (args != null && args.length > 0) {
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                marks.append(i == 0 ? "?" : ",?");
            }
            selection = MediaStore.Images.Media.MIME_TYPE + " NOT IN (" + marks + ")";
        } else {
            args = null;
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void pick(String path) {
        if (config.singlePhoto) {
            picked.add(path);
            finishWithResult();
            return;
        }
        if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() >= config.limitPickPhoto) {
            if (!TextUtils.isEmpty(config.hintOfPick)) {
                Toast.makeText(this, config.hintOfPick, Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            picked.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        done.setText("完成(" + picked.size() + "/" + config.limitPickPhoto + ")");
        done.setEnabled(!picked.isEmpty());
    }

    private void finishWithResult() {
        if (picked.isEmpty()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("PHOTOS", picked));
        finish();
    }
}
