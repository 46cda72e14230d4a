/*
 * Shows waybill lists as tabbed pages: a drop-down under the title picks one of three list types,
 * and each type fills a TabLayout and ViewPager with list fragments that carry a trans_type and a
 * trans_status. initView builds the popup, then initPages runs setFragments, setUpViewPager and
 * resetTabLayout in that order. Choosing a type in the popup sets currentType and calls refreshUI.
 * That rebuilds the fragments list, reusing instances the pager adapter already made (kept in
 * shownFragments), re-adds the tabs, restores the tab texts and reloads the reused pages. The
 * fragments list, the tabs and the title array of a type must stay the same length, since the same
 * positions index all three.
 */
package com.talnelin.optimatrans.ui.v120;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.ui.common.BaseFragment;
import com.talnelin.optimatrans.util.ValueUtils;
import com.talnelin.optimatrans.util.ViewUtils;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FragWaybill extends BaseFragment {

    /**
     * Values of currentType, one per popup radio button; setFragments, getCacheNum and
     * resetTabLayout all switch on them.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_CREATE_ORDER = 1;
    private static final int TYPE_ACCEPT_ORDER = 2;
    private PopupWindow popupWindow;
    private RadioGroup radioGroup;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.viewPager)
    ViewPager viewpager;
    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;

    @ViewInject(R.id.coordinator_layout)
    private CoordinatorLayout coordinatorLayout;

    /**
     * Selected list type; it starts as TYPE_ALL and changes only in onRadioCheckedChanged, which
     * sets it before refreshUI reads it.
     */
    private int currentType = TYPE_ALL;

    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Pages in pager order; the adapter returns fragments.get(position), so the size of this list
     * is the page count.
     */
    private List<WayBillListV120Fragment> fragments = new ArrayList<WayBillListV120Fragment>();
    /** Fragments the adapter has instantiated, by pager position; the adapter keeps them there. */
    private SparseArray<WayBillListV120Fragment> shownFragments = new SparseArray<WayBillListV120Fragment>();
    /**
     * Tab texts for TYPE_ALL; unless ValueUtils.isOrgTypeA(), initPages replaces this array with
     * five entries to match the five tabs setFragments then adds.
     */
    private String[] tabTitles0={"全部","已完成","异常待确认"
    };
    /**
     * Tab texts for TYPE_ACCEPT_ORDER, one per tab that setFragments adds for that type (three).
     */
    private String[] tabTitles1={"全部","已完成","异常待确认"
    };
    /**
     * Tab texts for TYPE_CREATE_ORDER, one per tab that setFragments adds for that type (four).
     */
    private String[] tabTitles2={"全部","已完成","已关闭","已取消",
    };
    private EasyPopup mCirclePop;

    protected void initPages() {
        tabLayout.setTabTextColors(ContextCompat.getColor(getActivity(), R.color.color_22_trans),
                ContextCompat.getColor(getActivity(), R.color.color22));

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.indicator_color));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Chooses fixed or scrollable mode before any tab exists; refreshUI repeats this after a
        // type change.
        setTabLayoutMode();
        // For org type A the title loses its arrow and cannot be clicked. Otherwise tabTitles0
        // grows to five titles, so getCacheNum and resetTabLayout also cover the two extra tabs
        // that setFragments adds.
        if (ValueUtils.isOrgTypeA()) {
            title.setClickable(false);
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            title.setText("历史运单");
        } else {
            title.setText("历史运单");
            tabTitles0=("全部"+","+"已完成"+","+"异常待确认"+","+"已关闭"+","+"已取消").split(",");
        }

        // Order matters: setFragments must fill fragments before the adapter is created.
        // resetTabLayout runs last because setupWithViewPager rebuilds the tabs from the adapter,
        // whose getPageTitle gives no text.
        setFragments(currentType);
        setUpViewPager();

        resetTabLayout();
    }

    /**
     * Steps in order: rebuild fragments from the reused instances, add the tabs and fragments for
     * the new type, then notify the adapter. Because getItemPosition returns POSITION_NONE, every
     * page is recreated and the TabLayout repopulates from the adapter. After that, the texts are
     * put back, the tab mode is set and the cached pages reload.
     */
    private void refreshUI() {
        clearCacheFragment();
        tabLayout.removeAllTabs();
        setFragments(currentType);
        pagerAdapter.notifyDataSetChanged();
        resetTabLayout();
        setTabLayoutMode();
        refreshAllFragments();
    }

    private void setTabLayoutMode() {
        // Fixed mode covers the three- or four-tab cases; only TYPE_ALL for a non-A org, which has
        // five tabs, scrolls.
        if(ValueUtils.isOrgTypeA()||currentType==1||currentType==2){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        else{
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Adds one tab per status for the given type through addIndicatorItem, passing position,
     * trans_type (1 all, 3 created, 2 accepted) and trans_status. Example: TYPE_ACCEPT_ORDER gives
     * positions 0 to 2 with trans_type 2 and statuses 1, 3 and 4. The tab texts set here are later
     * overwritten by resetTabLayout from the title arrays.
     */
    private void setFragments(int type) {
        Log.e("xiong", "type:" + type);
        switch (type) {
            case TYPE_ALL:
                String[] tabTitles0=this.tabTitles0;
                addIndicatorItem(0,1,1,"全部");
                addIndicatorItem(1,1,3,"已完成");
                addIndicatorItem(2, 1, 4, "异常待确认");
                // Statuses 5 and 7 are added only when the org is not type A.
                if (!ValueUtils.isOrgTypeA()){addIndicatorItem(3,1,5,"已关闭");
                    addIndicatorItem(4,1,7,"已取消");}break;
            case TYPE_CREATE_ORDER:
                String[] tabTitles2 = this.tabTitles2;
                addIndicatorItem(0,3,1,"全部");
                addIndicatorItem(1,3,3,"已完成");
                addIndicatorItem(2,3,5,"已关闭");
                addIndicatorItem(3,3,7,"已取消");
                break;
            case TYPE_ACCEPT_ORDER:
                String[] tabTitles1 = this.tabTitles1;
                addIndicatorItem(0,2,1,"全部");
                addIndicatorItem(1,2,3,"已完成");
                addIndicatorItem(2, 2, 4, "异常待确认");
                break;
        }

    }


    /**
     * 初始化ViewPage页
     */
    private void setUpViewPager() {
        pagerAdapter = new FragmentStatePagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Records each page the adapter instantiates, so that clearCacheFragment can reuse
                // it after a type change.
                shownFragments.put(position, fragments.get(position));
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Left empty, so the adapter does not remove from the FragmentManager a page that
            // moves out of range.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            // POSITION_NONE makes notifyDataSetChanged treat every page as changed, so the pager
            // calls getItem again for each position.
            @Override
            public int getItemPosition(@NonNull Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        viewpager.setAdapter(pagerAdapter);

        // ViewPager raises limits below 1 to 1, so one neighbouring page on each side stays
        // created.
        viewpager.setOffscreenPageLimit(0);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // A reused fragment (cache flag set in addIndicatorItem) that has not refreshed
                // yet reloads when its page is selected.
                if (fragments.get(i).isCache() && !fragments.get(i).isRefresh()) {
                    fragments.get(i).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Links the tabs to the pages; from here on, adapter data changes make the TabLayout
        // rebuild its tabs from the adapter.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.setTabIndicatorFullWidth(false);
    }

    /**
     * 处理数据更新
     */
    private void refreshAllFragments() {
        // Only fragments flagged cache are reloaded. The refresh flag is cleared first, so refresh
        // runs again even if it already ran for the previous type. Fragments created fresh in
        // addIndicatorItem have the flag unset and are skipped.
        for (int i = 0; i < fragments.size(); i++) {
            WayBillListV120Fragment f = fragments.get(i);
            if (f.isCache()) {
                f.setIsRefresh(false);
                fragments.get(i).refresh();
            }
        }
    }

    /**
     * Maps currentType to the trans_type values passed in setFragments; any other value gives 0.
     */
    private int getTransType() {
        switch (currentType) {
            case TYPE_ALL:
                return 1;
            case TYPE_CREATE_ORDER:
                return 3;
            case TYPE_ACCEPT_ORDER:
                return 2;
        }
        return 0;
    }

    /**
     * 获取缓存Fragment的数量
     */
    private int getCacheNum() {
        // Equals the tab count of the current type, for example 5 for TYPE_ALL in a non-A org or 3
        // for TYPE_ACCEPT_ORDER.
        int count = 0;
        switch (currentType) {
            case TYPE_ALL:
                count = tabTitles0.length;
                break;
            case TYPE_CREATE_ORDER:
                count = tabTitles2.length;
                break;
            case TYPE_ACCEPT_ORDER:
                count = tabTitles1.length;
                break;
        }
        return count;
    }

    /**
     * 清理Fragment内存
     */
    private void clearCacheFragment() {
        // Emptied before rebuilding, so that addIndicatorItem sees only the reused instances.
        fragments.clear();
        List<Fragment> alreadyFragments = getActivity().getSupportFragmentManager().getFragments();
        if (alreadyFragments.size() < getCacheNum()) {
            alreadyFragments.size();
        } else {
            getCacheNum();
        }

        // 复用已存在的Fragment
        int last = -1;
        // last is the highest position below the new type's tab count whose fragment the adapter
        // has created, or -1 if there is none. Example: moving from TYPE_ALL, with pages 0 and 1
        // created, to TYPE_ACCEPT_ORDER gives last 1. fragments then holds those two instances,
        // and setFragments re-targets them and appends a new one at position 2.
        for (int i = 0; i < getCacheNum(); i++) {
            if (shownFragments.get(i) != null) last = i;
        }
        for (int i = 0; i <= last; i++) {
            WayBillListV120Fragment shown = shownFragments.get(i);
            // Gaps below last get new fragments, so list positions keep matching pager positions.
            fragments.add(shown != null ? shown : new WayBillListV120Fragment());
        }
        // The adapter is null only before setUpViewPager has run.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新标签tab上显示的文字
     */
    private void resetTabLayout() {
        switch (currentType) {
            case TYPE_ALL:
                // getTabAt(i) needs a tab at every index of the array, so each title array must be
                // as long as the number of tabs setFragments adds for that type.
                for (int i = 0; i < tabTitles0.length; i++) {
                    tabLayout.getTabAt(i).setText(tabTitles0[i]);
                }
                break;
            case TYPE_CREATE_ORDER:
                for (int i = 0; i < tabTitles2.length; i++) {
                    tabLayout.getTabAt(i).setText(tabTitles2[i]);
                }
                break;
            case TYPE_ACCEPT_ORDER:
                for (int i = 0; i < tabTitles1.length; i++) {
                    tabLayout.getTabAt(i).setText(tabTitles1[i]);
                }
                break;
        }
    }


    /**
     * 增加状态指示器
     *
     * @param num          标签索引位置
     * @param trans_type   运单类型
     * @param trans_status 运单状态
     * @param title        标签标题
     */
    private void addIndicatorItem(int num, int trans_type, int trans_status,String title) {
        TabLayout.Tab tab = null;
        // An existing entry is reused: it gets the new type and status, and it is flagged cache
        // only if it is already attached. onPageSelected and refreshAllFragments then reload it
        // instead of recreating it.
        if (num < fragments.size()) {
            tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
            fragments.get(num).setTrans_status(trans_status);
            fragments.get(num).setTrans_type(trans_type);
            fragments.get(num).setCache(fragments.get(num).isAdded());

        } else {
            // Past the end of the list a new fragment is appended; callers pass num in ascending
            // order from 0, so here num equals the list size.
            tab = tabLayout.newTab().setText(title);
            tabLayout.addTab(tab);
            WayBillListV120Fragment frag = new WayBillListV120Fragment();
            frag.setTrans_type(trans_type);
            frag.setTrans_status(trans_status);
            fragments.add(frag);
        }
    }

    @Override
    protected void initView(View view) {
        initPopWindow();
        initPages();
    }

    public void initPopWindow(){
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载弹出框的布局
        View view = inflater.inflate(R.layout.layout_waybill_popup, null);
        //初始化并设置宽高
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, with a background drawable set, lets a touch outside
        // or Back dismiss the popup, which fires the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes what showPopupWindow did: removes the window mask and turns the title
                // arrow back down.
                ViewUtils.setWayBillMask(getActivity().getWindow(), false);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_arrow_gray_down), null);
            }
        });
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change of selection reloads the pages for the chosen type, then closes the
                // popup.
                onRadioCheckedChanged(checkedId);
                popupWindow.dismiss();
            }
        });
    }

    private void onRadioCheckedChanged(int checkedId) {
        if (checkedId == R.id.radio1) {
            title.setText("历史运单");
            currentType = TYPE_ALL;
            refreshUI();

        } else if (checkedId == R.id.radio2) {
            title.setText("我的创单");
            currentType = TYPE_CREATE_ORDER;
            refreshUI();

        } else {
            title.setText("我的接单");
            currentType = TYPE_ACCEPT_ORDER;
            refreshUI();

        }
    }

    /**
     * 根据标题选中PopupWindow对应的选项
     */
    private void checkPopupWindow(RadioGroup radioGroup) {
        // Matches the titles set in onRadioCheckedChanged. Checking a different button fires the
        // RadioGroup listener, which reloads the pages and dismisses the popup.
        String currentTitle = title.getText().toString();
        if (currentTitle.equals("历史运单")) {
            radioGroup.check(R.id.radio1);
        } else if (currentTitle.equals("我的创单")) {
            radioGroup.check(R.id.radio2);
        } else {
            radioGroup.check(R.id.radio3);

        }
    }

    @Event(value = {R.id.title})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title) {//展示PopupWindow
            showPopupWindow();
        }
    }

    private void showPopupWindow() {
        title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_gray_up), null);
        // Shown below the title, shifted 10 px up.
        popupWindow.showAsDropDown(title, 0, -10);
        // The mask is applied 100 ms after showing, posted to the looper of the thread that calls
        // this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setWayBillMask(getActivity().getWindow(), true);
            }
        }, 100);
    }




    @Override
    protected int getLayout() {
        return R.layout.fragment_waybill;
    }
}
