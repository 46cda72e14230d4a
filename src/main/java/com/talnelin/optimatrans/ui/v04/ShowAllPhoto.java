/*
 * Lists the image paths of one album folder, passed in the imagePaths extra, in a grid where the
 * user ticks up to three. The selection lives in the shared Bimp.tempSelectBitmaps list, so ticks
 * made here are seen by the preview screen and by the report screen that the finish button returns
 * to. The grid adapter reports each toggle to the listener, which updates the shared list and then
 * refreshes the finish button's count and look.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.AlbumGridViewAdapter;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.Bimp;
import com.talnelin.optimatrans.util.ImageItem;
import com.talnelin.optimatrans.util.PublicWay;

import java.util.ArrayList;

/**
 * 显示一个文件夹里的全部图片，可勾选（最多3张）
 */
public class ShowAllPhoto extends Activity {
    private Button okButton;
    /**
     * Same list instance is handed to the adapter, so positions from the adapter index into it
     * directly.
     */
    private ArrayList<ImageItem> dataList = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_show_all_photo);
        PublicWay.activityList.add(this);

        TextView headTitle = (TextView) findViewById(R.id.showallphoto_headtitle);
        headTitle.setText(getIntent().getStringExtra("folderName"));
        // 已选中的图片用Bimp里的同一个对象，勾选状态才对得上
        for (String path : getIntent().getStringArrayListExtra("imagePaths")) {
            ImageItem item = null;
            // No break: if several selected items share a path, the last one found is used.
            for (ImageItem selected : Bimp.tempSelectBitmaps) {
                if (path.equals(selected.imagePath)) {
                    item = selected;
                }
            }
            if (item == null) {
                item = new ImageItem();
                item.imagePath = path;
            }
            dataList.add(item);
        }

        GridView gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
        AlbumGridViewAdapter adapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmaps);
        // position indexes dataList; isChecked is the toggle's new state.
        adapter.setOnItemClickListener((toggleButton, position, isChecked, chooseBt) -> {
            ImageItem item = dataList.get(position);
            if (!isChecked) {
                Bimp.tempSelectBitmaps.remove(item);
                chooseBt.setVisibility(View.GONE);
            } else if (Bimp.tempSelectBitmaps.size() >= 3) {
                toggleButton.setChecked(false);
                Toast.makeText(this, "最多选择3张图片", Toast.LENGTH_SHORT).show();
            } else {
                Bimp.tempSelectBitmaps.add(item);
                chooseBt.setVisibility(View.VISIBLE);
            }
            // Runs after every branch, including the refused one, so the count label stays in
            // step.
            isShowOkBt();
        });
        gridView.setAdapter(adapter);

        findViewById(R.id.showallphoto_back).setOnClickListener(v -> finish());
        // 预览已选图片，GalleryActivity按返回键(position 2)再回到本页
        findViewById(R.id.showallphoto_preview).setOnClickListener(v -> {
            // Does nothing while the selection is empty.
            if (Bimp.tempSelectBitmaps.size() > 0) {
                // Copying the current intent carries folderName and imagePaths along to the
                // gallery.
                Intent intent = new Intent(getIntent());
                intent.setClass(this, GalleryActivity.class);
                intent.putExtra("position", "2");
                intent.putExtra(UniqueKey.MODE.toString(), UniqueKey.MODE_ONE.toString());
                startActivity(intent);
                finish();
            }
        });
        okButton = (Button) findViewById(R.id.showallphoto_ok_button);
        okButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, ExceptionModelOneActivity.class);
            // CLEAR_TOP brings an ExceptionModelOneActivity already in the task to the front and
            // closes the screens above it, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        // Must run after setOnClickListener, which makes the button clickable; this call then
        // disables it when nothing is selected yet.
        isShowOkBt();
    }

    public void isShowOkBt() {
        // Shows the count over the fixed cap, e.g. 2 selected gives 完成(2/3).
        okButton.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/3" + ")");
        if (Bimp.tempSelectBitmaps.size() > 0) {
            // Only clickability and text colour change; the button stays enabled.
            okButton.setClickable(true);
            okButton.setTextColor(Color.parseColor("#222222"));
        } else {
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }
}
