/*
 * Shows the user's created waybills in two swipeable tabs, in progress and completed, each backed
 * by one WayBillListFragment held in a fixed list. initPages builds the tabs, the fragments and
 * the pager. Two paths can refresh the lists and switch tabs: onResume reads a one-shot flag from
 * mCache, and an EventBus subscriber handles SWITCH_FRAGMENT events. Both paths index the list
 * directly, so they rely on initPages having filled it. The activity stays registered on EventBus
 * from onCreate until onDestroy.
 */
package com.talnelin.optimatrans.ui.bc;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.bean.EventType;
import com.talnelin.optimatrans.constant.KeyConstant;
import com.talnelin.optimatrans.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_create_order)
public class MyCreateOrderActivity extends BaseActivity  {

    @ViewInject(R.id.tabLayout)
    TabLayout tabLayout;
    @ViewInject(R.id.viewpager)
    ViewPager viewpager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Index 0 is the ONWAY fragment and index 1 is the COMPLETE fragment, in the order initPages
     * adds them. The pager adapter, onResume and onReceiveRefresh all use these fixed positions.
     */
    private List<WayBillListFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscriber live for the
        // activity's whole lifetime, including while it is in the background.
        EventBus.getDefault().register(this);
        onBackListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached flag acts as a one-shot signal: only the exact string "1" triggers the
        // refresh. It is reset to "0" right after, so later resumes do nothing until something
        // sets it again.
        String aString = mCache.getAsString(KeyConstant.WAYBILL_LIST_REFRESH);
        if (aString !=null && aString.equals("1")) {
            switchFragment("1");
            fragments.get(0).loadData(1);
            mCache.put(KeyConstant.WAYBILL_LIST_REFRESH,"0");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefresh(EventType eventType) {
        // Only SWITCH_FRAGMENT events are acted on. A fragment is reloaded only if its hasLoaded
        // flag is set, so a page that was never shown is not loaded early.
        if (eventType != null && eventType.getSwitch_type() != null &&
                eventType.getSwitch_type().equals(EventType.SWITCH_FRAGMENT)) {
            if (fragments.get(0).hasLoaded){
                fragments.get(0).loadData(1);
            }
            if(fragments.get(1).hasLoaded){
                fragments.get(1).loadData(1);
            }
            // The event's msg picks the tab: "1" shows in progress, and any other non-null value
            // shows completed.
            switchFragment(eventType.getMsg());
        }
    }

    private void onBackListener() {
        ImageView back = (ImageView) findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true without calling super, so all key events are consumed. Back
        // closes the activity, and other keys do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            onBack();
        }
        return true;
    }

    protected void onBack() {
        finish();
    }

    @Override
    protected void initPages() {
        setTopTitle("我的创单");
        TabLayout.Tab tab01 = tabLayout.newTab().setText("进行中");
        TabLayout.Tab tab02 = tabLayout.newTab().setText("已完成");
        tabLayout.addTab(tab01);
        tabLayout.addTab(tab02);

        tabLayout.setTabTextColors(ContextCompat.getColor(this,R.color.color_22_trans),ContextCompat.getColor(this,R.color.color22));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color));
        fragments.add(WayBillListFragment.newInstance(WayBillListFragment.ONWAY));
        fragments.add(WayBillListFragment.newInstance(WayBillListFragment.COMPLETE));
        // The adapter serves pages straight from the fragments list. Its empty destroyItem
        // override keeps pages from being torn down when they leave the screen.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
        // With the limit equal to the page count (2), both fragments stay attached whatever tab is
        // showing.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, replacing the two added above.
        // The adapter supplies no page titles, so the tab texts are set again afterwards.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.getTabAt(0).setText("进行中");
        tabLayout.getTabAt(1).setText("已完成");
        tabLayout.setTabIndicatorFullWidth(false);

    }

    /**
     * A null type throws here. "1" selects page 0, and anything else selects page 1.
     */
    private void switchFragment(String type){
        if(type.equals("1")){
            viewpager.setCurrentItem(0);
        }else{
            viewpager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
