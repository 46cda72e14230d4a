/*
 * Full-screen viewer that pages through the photos in the photo_url extra, which are separated by
 * semicolons, starting at the position extra. initPages builds one PhotoView per entry and hands
 * the list to MyPageAdapter. An entry loads from a local file when from is "local", and from the
 * server media endpoint with the cached token when from is empty or missing. Tapping a photo
 * closes the screen.
 */
package com.talnelin.optimatrans.ui.v03;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.customview.PhotoView;
import com.talnelin.optimatrans.customview.PhotoViewAttacher;
import com.talnelin.optimatrans.customview.ViewPagerFixed;
import com.talnelin.optimatrans.logic.HttpConstant;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_preview)
public class PreviewActivity extends BaseActivity {

    @ViewInject(R.id.gallery01)
    private ViewPagerFixed pager;
    @ViewInject(R.id.title)
    private TextView title;
    private MyPageAdapter adapter;
    private ArrayList<View> listViews = null;
    private String[] urls;
    private String photo_url;
    private int position;

    private int location = 0;
    String from="";

    @Override
    protected void initPages() {
        title.setText("预览照片");
        photo_url = getIntent().getStringExtra("photo_url");
        // photo_url must be present. "a.jpg;b.jpg" gives two pages; a string without ';' gives
        // one.
        urls = photo_url.split(";");
        position = getIntent().getIntExtra("position",0);
        // from must be read before the loop below, since initListViews uses it to choose the image
        // source.
        from = getIntent().getStringExtra("from");
        pager.setOnPageChangeListener(pageChangeListener);
        for (int i = 0; i < urls.length; i++) {
            initListViews(i);
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        pager.setCurrentItem(position);

    }

    /**
     * The position parameter shadows the field and indexes urls.
     */
    private void initListViews(int position) {
        if (listViews == null)
            listViews = new ArrayList<View>();

        PhotoView photoView = new PhotoView(this);
        photoView.setBackgroundColor(0xff000000);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                finish();
            }
        });
        // A non-empty from other than "local" leaves the view without an image.
        if(!TextUtils.isEmpty(from)){
            if(from.equals("local")){
                Picasso.with(mContext).load("file://"+urls[position]).placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(photoView);
            }
        }else{
            Picasso.with(mContext).load(HttpConstant.getInstance().getAppSvrAddr()+"v2/media/photo?file="+urls[position]+"&token="+mCache.getAsString(UniqueKey.TOKEN.toString())).placeholder(R.drawable.timeline_img_default).error(R.drawable.timeline_img_default).into(photoView);
        }
        listViews.add(photoView);
    }

    @Event({R.id.back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * size is computed in the constructor and in setListViews, so getCount ignores later changes
     * to the list until setListViews is called again.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            return size;
        }

        /**
         * Positions are reduced modulo size; since getCount equals size, they map one to one.
         */
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPagerFixed) arg0).removeView(listViews.get(arg1 % size));
        }

        public void finishUpdate(View arg0) {
        }

        /**
         * Errors from addView are swallowed. The same view is returned either way, and
         * isViewFromObject matches it by identity.
         */
        public Object instantiateItem(View arg0, int arg1) {
            try {
                ((ViewPagerFixed) arg0).addView(listViews.get(arg1 % size), 0);

            } catch (Exception e) {
            }
            return listViews.get(arg1 % size);
        }

        /**
         * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // location follows the selected page index.
        public void onPageSelected(int arg0) {
            location = arg0;
        }
    };
}
