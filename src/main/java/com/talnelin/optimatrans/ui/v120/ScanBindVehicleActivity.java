/*
 * A vehicle-binding screen that hosts a tabbed ViewPager. In org type A (ValueUtils.isOrgTypeA())
 * it holds a CaptureV2Fragment at index 0 and a FragOCR at index 1; otherwise it holds a single
 * FragOCR and hides the tab strip. initPages reads the caller type from the intent, sets the title
 * and the right-hand link, then calls initPager. Pages are never destroyed, so the activity drives
 * fragment callbacks by hand on page change, resume and pause: it pauses and stops the hidden page
 * and starts and resumes the shown one. The right-hand link opens BindVehicleActivity with the
 * same caller type.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.ui.common.BaseActivity;
import com.talnelin.optimatrans.ui.v03.BindVehicleActivity;
import com.talnelin.optimatrans.util.Utils;
import com.talnelin.optimatrans.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫码绑定车辆和车牌识别的页面
 */
@ContentView(R.layout.activity_scan_bind_vehicle)
public class ScanBindVehicleActivity extends BaseActivity {
    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_title_right)
    private TextView tv_title_right;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    private int lastfragment = 0;
    /**
     * Page indices of the scan tab (0) and the recognition tab (1), matching the order of
     * fragments in org type A.
     */
    public static int FROME_SCAN_FRAGMENT = 0;
    public static int FROME_RECOGNIZE_FRAGMENT = 1;
    /**
     * Filled once in initPager; its order must match the tab order and the icon arrays.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Must hold both titles before initPager runs, because getTabView reads the title by tab
     * position.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private String from_type;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Both icon arrays are indexed by tab position and have two entries, so only positions 0 and 1
     * are valid.
     */
    private int[] tabIconsUnSelect = {R.mipmap.ic_scan_unselect, R.mipmap.ic_plate_nuselect};
    private int[] tabIconsSelect = {R.mipmap.ic_scan_select, R.mipmap.ic_plate_select};



    @Override
    protected void initPages() {
        titles.add("扫码绑车");
        titles.add("车牌识别");
        tv_title_right.setText("手动输入");

        // The intent must carry this extra, since a switch on a null String throws
        // NullPointerException.
        from_type = getIntent().getStringExtra(UniqueKey.SCAN.toString());
        // An unknown caller type keeps the layout's default title and leaves the manual-entry link
        // visible.
        switch (from_type) {
            case "FROM_MAIN":           //from首页绑定车辆
            case "FROM_CREATE_WAYBILL":         //运单绑车
                tv_title.setText("绑定车辆");
                break;
            case "FROM_FRAG_HISTORY_EXCEP":  //异常解决绑原车
            case "FROM_EXCEPTION_MODEL_ONE_WAYBILL":   //异常模式1
            case "FROM_EXCEPTION_MODEL_TWO_WAYBILL":
                tv_title.setText("运单扫码");
                tv_title_right.setVisibility(View.GONE);
                break;
            case "FROM_SCAN_CENTER_ARRIVE":  //到达登记扫码
            case "FROM_SCAN_CENTER_LEAVE":   //离开登记扫码
                tv_title.setText("扫码签到");  //签到登记
                tv_title_right.setVisibility(View.GONE);
                break;
            case "FROM_EXCEPTION_MODEL_ONE_PLATE":
            case "FROM_EXCEPTION_MODEL_TWO_PLATE":
                tv_title.setText("车辆扫码");
                tv_title_right.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        initPager();
    }

    /**
     * Works only on tabs whose custom view came from getTabView. A selected tab gets colorf4 and
     * the select icon; an unselected tab gets white and the unselect icon, both looked up by tab
     * position.
     */
    private void changeTabStatus(TabLayout.Tab tab, boolean isSelected) {

        View customView = tab.getCustomView();
        int position = tab.getPosition();
        ImageView iconImageView = (ImageView) customView.findViewById(R.id.img_title);
        final TextView tabTitle = (TextView) customView.findViewById(R.id.txt_title);
        iconImageView.setVisibility(View.VISIBLE);
        if (isSelected) {
            tabTitle.setTextColor(getResources().getColor(R.color.colorf4));
            iconImageView.setImageResource(tabIconsSelect[position]);
        } else {
            tabTitle.setTextColor(getResources().getColor(R.color.white));
            iconImageView.setImageResource(tabIconsUnSelect[position]);
        }
    }

    //获取tablayout item的view
    public View getTabView(final int position) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        // Stores the tab position under the btn_state id on the view.
        v.setTag(R.id.btn_state, position);
        TextView tabTitle = (TextView) v.findViewById(R.id.txt_title);
        ImageView iconImageView = (ImageView) v.findViewById(R.id.img_title);
        tabTitle.setText(titles.get(position));
        // Position 0 starts in the selected style, since the pager opens on its first page.
        if (position == 0) {
            tabTitle.setTextColor(getResources().getColor(R.color.colorf4));
            iconImageView.setImageResource(tabIconsSelect[position]);
        } else {
            tabTitle.setTextColor(Color.parseColor("#ffffff"));
            iconImageView.setImageResource(tabIconsUnSelect[position]);
        }
        v.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving the pager fires onPageSelected, which swaps the fragment
                        // callbacks.
                        viewpager.setCurrentItem(position);
                    }
                }
        );
        return v;
    }

    /**
     * Despite its name, pos is a drawable resource id; the image is a 34dp square converted to
     * pixels with Utils.dip2px.
     */
    private ImageView getImageView(int pos) {
        ImageView image = new ImageView(this);
        image.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(this, 34), Utils.dip2px(this, 34)));
        image.setImageResource(pos);
        return image;
    }

    /**
     * Hides one fragment and shows the other in a single transaction. commitAllowingStateLoss does
     * not throw if the activity state has already been saved.
     */
    private void switchFragment(int lastfragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments.get(lastfragment));
        if (fragments.get(index).isAdded()) {
        } else {
        }
        transaction.show(fragments.get(index)).commitAllowingStateLoss();
    }

    /**
     * xUtils routes clicks from both the back icon and the right-hand title to this method.
     */
    @Event(value = {R.id.iv_back, R.id.tv_title_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_title_right:
           // In org type A, both pages are paused and stopped by hand before the next activity
           // starts.
           if (ValueUtils.isOrgTypeA()) {
               fragments.get(0).onPause();
               fragments.get(0).onStop();
               fragments.get(1).onPause();
               fragments.get(1).onStop();
           }
                Intent intent=new Intent(this,BindVehicleActivity.class);
                // Passes the caller type on under the "from" key.
                intent.putExtra("from",from_type);
                startActivity(intent);
                break;
        }


    }

    protected void initPager() {
        // Tabs are built by hand with custom views before the adapter exists.
        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab1.setText("");
        tab2.setText("");
        tab1.setCustomView(getTabView(0));
        tab2.setCustomView(getTabView(1));
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);

        // Org type A gets both pages; otherwise FragOCR alone sits at index 0.
        if (ValueUtils.isOrgTypeA()){
            CaptureV2Fragment capturefragment = new CaptureV2Fragment();
            FragOCR fragOCR = new FragOCR();
            fragments.add(capturefragment);
            fragments.add(fragOCR);
        }else{
            FragOCR fragOCR = new FragOCR();
            fragments.add(fragOCR);
        }
        pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Not calling super keeps every fragment attached when it moves out of range.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // 保留页面，不销毁
            }
        };
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still created and
        // resumed. This is why the callbacks are driven by hand.
        viewpager.setOffscreenPageLimit(0);
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The hidden page is paused and then stopped before the shown page is
                        // started and then resumed, the same order as the normal lifecycle.
                        if (position == 0) {
                            Log.e("dev", "切换到0");
                            fragments.get(1).onPause();
                            fragments.get(1).onStop();
                            fragments.get(0).onStart();
                            fragments.get(0).onResume();
                        } else if (position == 1) {
                            Log.e("dev", "切换到1");
                            fragments.get(0).onPause();
                            fragments.get(0).onStop();
                            fragments.get(1).onStart();
                            fragments.get(1).onResume();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are set again
        // below. Tab 1 gets one only when two pages exist.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.getTabAt(0).setCustomView(getTabView(0));
        if (ValueUtils.isOrgTypeA()){
            tabLayout.getTabAt(1).setCustomView(getTabView(1));
        }

        // Keeps each tab's icon and text colour in step with the current selection.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTabStatus(tab, true);


            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                changeTabStatus(tab, false);

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A ViewPager already at item 0 does not call onPageSelected for setCurrentItem(0). Going
        // to 1 and back after 100 ms gives two callbacks: first page 0 is stopped and page 1 is
        // resumed, then page 1 is stopped and page 0 is resumed.
        if (ValueUtils.isOrgTypeA()){
            viewpager.setCurrentItem(1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewpager.setCurrentItem(0);
                }
            }, 100);
        }else {
            switchToVehicleRecognize();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the tab strip so the user cannot switch pages, then selects item 1.
     */
    private void switchToVehicleRecognize() {

        tabLayout.setVisibility(View.GONE);
        viewpager.setCurrentItem(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After a 100 ms delay, applies the same stop/resume pairing as onPageSelected, chosen by
        // the page currently shown. Example: returning while item 1 is shown pauses and stops
        // fragment 0, then starts and resumes fragment 1.
        if (ValueUtils.isOrgTypeA()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewpager.getCurrentItem() == 0) {
                        Log.e("dev", "onResume0");
                        fragments.get(1).onPause();
                        fragments.get(1).onStop();
                        fragments.get(0).onStart();
                        fragments.get(0).onResume();
                    } else {
                        Log.e("dev", "onResume1");
                        fragments.get(0).onPause();
                        fragments.get(0).onStop();
                        fragments.get(1).onStart();
                        fragments.get(1).onResume();
                    }
                }
            }, 100);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both pages are paused and stopped, page 1 first, so neither stays active while the
        // activity is in the background.
        if (ValueUtils.isOrgTypeA()) {
            fragments.get(1).onPause();
            fragments.get(1).onStop();
            fragments.get(0).onPause();
            fragments.get(0).onStop();
        }

    }
}
