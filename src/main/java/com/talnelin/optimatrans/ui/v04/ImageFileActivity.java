/*
 * Shows the phone's image folders in a grid through FolderAdapter and sends both the back key and
 * the cancel button to ExceptionModelOneActivity. Cancel also empties the shared selection in
 * Bimp.tempSelectBitmaps and uses CLEAR_TOP, while the back key keeps the selection and starts a
 * new instance.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.FolderAdapter;
import com.talnelin.optimatrans.util.Bimp;
import com.talnelin.optimatrans.util.PublicWay;

/**
 * 此类用于显示用户手机中的所有图片的相册
 *
 */
public class ImageFileActivity extends Activity {
    private FolderAdapter folderAdapter;
    private Button bt_cancel;
    private Context mContext;
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_image_file);
        // Registered in the shared PublicWay.activityList, as GalleryActivity is.
        PublicWay.activityList.add(this);
        mContext = this;

        bt_cancel = (Button) findViewById(R.id.cancel);
        bt_cancel.setOnClickListener(new CancelListener());

        GridView gridView = (GridView) findViewById(R.id.fileGridView);
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.photo);
        folderAdapter = new FolderAdapter(this);
        gridView.setAdapter(folderAdapter);
    }


    /**
     * Returns true for every key, so none get default handling, and back does not finish this
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent = new Intent();
            intent.setClass(mContext, ExceptionModelOneActivity.class);
            startActivity(intent);
        }
        return true;
    }

    private class CancelListener implements View.OnClickListener {// 取消按钮的监听
        public void onClick(View v) {

            // The selection is cleared before navigating, so the destination sees no chosen
            // images.
            Bimp.tempSelectBitmaps.clear();

            intent = new Intent();
            intent.setClass(mContext, ExceptionModelOneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

}
