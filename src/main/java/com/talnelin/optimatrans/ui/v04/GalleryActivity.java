/*
 * Shows the bitmaps in Bimp.tempSelectBitmaps as swipeable full-screen pages in a ViewPagerFixed,
 * with one PhotoView per bitmap, and lets the user delete the current image, finish, or go back.
 * The page listener keeps location in step with the selected page. The delete handler uses that
 * index to remove the same entry from both the shared Bimp list and listViews, then hands the
 * shortened list to the adapter. The intent extras "position" and the mode key decide whether
 * delete is offered, where the finish button leads, and what the back key does.
 */
package com.talnelin.optimatrans.ui.v04;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.PhotoView;
import com.talnelin.optimatrans.customview.ViewPagerFixed;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.Bimp;
import com.talnelin.optimatrans.util.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览已选中的图片
 *
 */
public class GalleryActivity extends Activity {
    // 返回按钮
    private Button back_bt;
    // 发送按钮
    private Button send_bt;
    // 删除按钮
    private Button del_bt;
    // 顶部显示预览图片位置的textview
    private TextView positionTextView;
    // 位置
    private int position;
    /**
     * The launching intent, kept so the back, finish and back-key handlers can retarget it with
     * setClass and pass its extras on.
     */
    private Intent intent;
    // 相册中显示的图片
    private ViewPagerFixed pager;
    // 当前的位置
    private int location = 0;

    private ArrayList<View> listViews = null;
    private Context mContext;

    public List<Bitmap> bmp = new ArrayList<>();
    public List<String> drr = new ArrayList<>();
    public List<String> del = new ArrayList<>();

    RelativeLayout photo_relativeLayout;
    private String fromWhere;

    //定义适配器
    private MyPageAdapter adapter;

    // 页面发生变化时的监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // 页面滑动完成后执行的操作
        public void onPageSelected(int selectedPage) {
            // Delete removes this index, so it must match the page on screen.
            location = selectedPage;
        }

        public void onPageScrolled(int scrolledPage, float offset, int offsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_camera_gallery);
        PublicWay.activityList.add(this);

        mContext = this;
        back_bt = (Button) findViewById(R.id.gallery_back);
        send_bt = (Button) findViewById(R.id.send_button);
        del_bt = (Button) findViewById(R.id.gallery_del);
        back_bt.setOnClickListener(new BackListener());
        send_bt.setOnClickListener(new GallerySendListener());
        del_bt.setOnClickListener(new DelListener());


        intent = getIntent();

        // Integer.parseInt throws NumberFormatException if the "position" extra is missing or not
        // numeric; the value 1 or 2 later selects the back-key behaviour.
        position = Integer.parseInt(getIntent().getStringExtra("position"));
        fromWhere = getIntent().getStringExtra(UniqueKey.MODE.toString());

        // fromWhere must be present in the intent, or equals throws; in draft-box mode the delete
        // button is hidden.
        if (fromWhere.equals(UniqueKey.DRAFT_BOX.toString())) {
            del_bt.setVisibility(View.GONE);
        } else {
            del_bt.setVisibility(View.VISIBLE);
        }
        isShowOkBt();

        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageChangeListener);

        // Pages are built in list order, so page i shows Bimp.tempSelectBitmaps entry i, which
        // delete relies on to remove matching entries.
        for (int i = 0; i < Bimp.tempSelectBitmaps.size(); i++) {
            initListViews(Bimp.tempSelectBitmaps.get(i).getBitmap());
        }

        // With no selected bitmaps listViews stays null and the adapter reports zero pages.
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);

        //设置此属性，滑动时左右图片都有显示一部分
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        // The "ID" extra picks the starting page, defaulting to the first.
        int id = getIntent().getIntExtra("ID", 0);
        pager.setCurrentItem(id);
    }

    private void initListViews(Bitmap bm) {
        if (listViews == null)
            listViews = new ArrayList<View>();

        PhotoView imageView = new PhotoView(this);
        imageView.setBackgroundColor(0xff000000);
        imageView.setImageBitmap(bm);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        listViews.add(imageView);
    }

    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;
        public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
            // 初始化viewpager的时候给的一个页面
            this.listViews = listViews;
            // The count is cached, so setListViews must be called after the list changes or
            // getCount stays stale.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {// 更新显示的页面
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {// 返回数量
            return size;
        }

        /**
         * Positions never exceed getCount, which equals size, so the modulo leaves them unchanged.
         */
        public void destroyItem(View container, int itemPosition, Object object) {// 销毁view对象
            ((ViewPagerFixed) container).removeView(listViews.get(itemPosition % size));
        }


        public void finishUpdate(View container) {
        }

        public Object instantiateItem(final View container, int itemPosition) {// 返回view对象
            // Any exception while attaching is swallowed and the view is still returned.
            try {
                ((ViewPagerFixed) container).addView(listViews.get(itemPosition % size), 0);
                // Tapping an image closes the gallery.
                listViews.get(itemPosition % size).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View clickedView) {
                                finish();
                            }
                        });
            } catch (Exception e) {}
            return listViews.get(itemPosition % size);
        }

        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, needed
            // after a delete shifts the views' indices.
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public void isShowOkBt() {
        if (Bimp.tempSelectBitmaps.size() > 0) {
            // With two selected images the label reads "完成(2/3)"; the "/3" is fixed text.
            send_bt.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/3" + ")");
            send_bt.setPressed(true);
            send_bt.setClickable(true);
            send_bt.setTextColor(Color.WHITE);
        } else {
            send_bt.setPressed(false);
            send_bt.setClickable(false);
            send_bt.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    /**
     * 完成按钮的监听
     */
    private class GallerySendListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();

            // In the two MODE branches the button only finishes this activity.
            if (fromWhere.equals(UniqueKey.MODE_ONE.toString())) {


            } else if (fromWhere.equals(UniqueKey.MODE_TWO.toString())) {

            } else if (fromWhere.equals(UniqueKey.DRAFT_BOX.toString())) {
                intent.setClass(mContext, DraftBoxActivity.class);
                // CLEAR_TOP returns to an existing DraftBoxActivity in the task instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        }

    }

    /**
     * 返回按钮的监听
     */
    private class BackListener implements View.OnClickListener {

        public void onClick(View v) {
            // Opens the folder grid with the same intent without finishing this screen.
            intent.setClass(GalleryActivity.this, ImageFileActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 删除按钮的监听
     */
    private class DelListener implements View.OnClickListener {

        public void onClick(View v) {
            // Deleting the last image empties the whole selection, resets Bimp.max, broadcasts
            // "data.broadcast.action" and closes.
            if (listViews.size() == 1) {
                Bimp.tempSelectBitmaps.clear();
                Bimp.max = 0;
                send_bt.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/3" + ")");
                Intent intent = new Intent("data.broadcast.action");
                sendBroadcast(intent);
                finish();
            } else {

                // Example: three images with location 1 leaves two, and the label becomes
                // "完成(2/3)"; the pager's views are detached before the list shrinks, and
                // setListViews refreshes size before notifyDataSetChanged.
                Bimp.tempSelectBitmaps.remove(location);
                Bimp.max--;

                pager.removeAllViews(); //先移除界面上所有的图片

                listViews.remove(location);

                adapter.setListViews(listViews); // 把删除后的listViews交给适配器

                send_bt.setText("完成" + "(" + Bimp.tempSelectBitmaps.size() + "/3" + ")");
                adapter.notifyDataSetChanged();
            }
        }

    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed by returning true; back with a position other than 1 or 2 does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (position == 1) {
                this.finish();
            } else if (position == 2) {
                this.finish();
                intent.setClass(this, ShowAllPhoto.class);
                startActivity(intent);
            }
        }
        return true;
    }

}
