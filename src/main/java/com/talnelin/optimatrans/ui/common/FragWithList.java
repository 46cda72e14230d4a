/*
 * Base list fragment that loads pages of items from a server API into a ListView, with
 * pull-to-refresh, a "load more" footer, an empty view and a back-to-top button; subclasses supply
 * the API, params, adapter and response parsing. Pull-down, scrolling to the bottom and tapping
 * the footer all go through tryLoadNextPage, which sets isLoading and calls loadNextPage. On
 * success the raw text goes to the subclass's onDateHandle, and onPageLoaded then updates noMore
 * and the footer and clears or appends to the adapter. Whether a response counts as the first page
 * is read from the swipe layout's refreshing state, so that state must be set before a load
 * starts. The fragment also shows toasts through a Handler and saves log records to a local
 * database.
 */
package com.talnelin.optimatrans.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.adapter.MyBaseAdapter;
import com.talnelin.optimatrans.bean.LogBean;
import com.talnelin.optimatrans.logic.ApiCaller;
import com.talnelin.optimatrans.logic.UniqueKey;
import com.talnelin.optimatrans.util.ACache;
import com.talnelin.optimatrans.util.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.tablemanager.Connector;
import org.xutils.x;

/**
 * 列表页基类：下拉刷新、分页加载、回到顶部按钮
 */

public abstract class FragWithList<T_ITEM> extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnCreateContextMenuListener {

    public static final String TAG = "FragWithList";
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply under this code reloads the list
     * through pullToRefresh.
     */
    protected static final int RQ_CHANGE_SOMETHING = 1;
    /**
     * Footer states passed to updateFooterStatus.
     */
    protected final int MORE = 0;
    protected final int LOADING = 1;
    protected final int NO_MORE = 2;
    protected ListView lv;
    protected Button btn_to_top;
    private SwipeRefreshLayout mSwipeLayout;
    private View footView;
    private LinearLayout emptyView;
    // 空页面显示图标
    private ImageView emptyIcon;
    // 空页面显示文字
    private TextView emptyText;
    /**
     * Set by onPageLoaded when paging is off or a page has fewer than 20 items, and reset on
     * failure; while true, neither scrolling nor a footer tap starts a load.
     */
    private boolean noMore = false;
    /**
     * Keeps one request in flight at a time; both ApiCaller callbacks clear it.
     */
    private boolean isLoading = false;
    private TextView footer_tv;
    private ProgressBar footer_progress;
    /**
     * First visible position from the previous onScroll call, compared with the current one to
     * tell scrolling down from scrolling up.
     */
    protected int lastFirstVisibleItem = 0;
    protected int maxVisibleItemCount = 0;
    /**
     * Becomes false once the list is scrolled about five screens down, so the back-to-top button
     * jumps at once instead of smooth-scrolling a long way.
     */
    protected boolean moveWithFlash = true;
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    protected boolean isVisible;
    protected ACache mCache;
    protected CamelApplication app;
    protected MyBaseAdapter<T_ITEM> adapter;
    // what=1 普通提示，what=2 居中提示
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // getActivity() is null once the fragment is detached; the surrounding
                        // catch only prints whatever is thrown.
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        Toast toast = Toast.makeText(getActivity(), (String) msg.obj,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, and the cast throws ClassCastException unless the
        // application object is a CamelApplication.
        mCache = ACache.get(getActivity());
        app = (CamelApplication) getActivity().getApplication();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager adapters can call setUserVisibleHint before onCreateView, so lazyLoad
        // overrides must not assume the views exist.
        if (getUserVisibleHint()) {
            // 可见
            isVisible = true;
            onVisible();
        } else {
            // 不可见
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {
    }

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 页面可见时加载数据
     */
    protected abstract void lazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout(), container, false);

        // xUtils binds the subclass's annotated view fields to views inside v before the lookups
        // below.
        x.view().inject(this, v);
        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        footView = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
        TextView tv = (TextView) footView.findViewById(R.id.tv);
        ProgressBar progress = (ProgressBar) footView.findViewById(R.id.progress);
        footer_tv = tv;
        footer_progress = progress;
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        lv = (ListView) v.findViewById(android.R.id.list);

        // Runs before addFooterView and setAdapter, because before API 19 a ListView only accepts
        // header and footer views before its adapter is set.
        changeLv(lv);

        emptyText = (TextView) v.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) v.findViewById(R.id.empty_icon);
        emptyView = (LinearLayout) v.findViewById(android.R.id.empty);
        btn_to_top = (Button) v.findViewById(R.id.btn_to_top);

        emptyText.setText("正在加载");
        emptyIcon.setImageResource(getIcon());

        lv.setEmptyView(emptyView);
        // 添加尾部刷新
        lv.addFooterView(footView);
        // 添加适配器
        adapter = newAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        // this是OnCreateContextMenuListener
        lv.setOnCreateContextMenuListener(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // 第一个 item 的 top 值
                int top = (lv == null || lv.getChildCount() == 0) ? 0 : lv.getChildAt(0).getTop();
                // 只有第一个 item 且 top 值不小于0时才启用 SwipeRefresh
                mSwipeLayout.setEnabled(firstVisibleItem == 0 && top >= 0);

                // Example with visibleItemCount 8: the button shows while scrolling down once
                // firstVisibleItem reaches 8 (8+8 >= 16), jumps become instant from 32 (32+8 >=
                // 40), and the button hides while scrolling up below 8.
                if ((firstVisibleItem + visibleItemCount) >= 2 * visibleItemCount &&
                        firstVisibleItem > lastFirstVisibleItem) {
                    if ((firstVisibleItem + visibleItemCount) >= 5 * visibleItemCount) {
                        moveWithFlash = false;
                    }
                    // 下滑
                    btn_to_top.setVisibility(View.VISIBLE);
                } else if ((firstVisibleItem + visibleItemCount) < 2 * visibleItemCount &&
                        firstVisibleItem < lastFirstVisibleItem) {// 上滑

                    btn_to_top.setVisibility(View.GONE);
                }

                lastFirstVisibleItem = firstVisibleItem;

                // 滚动到底部时加载下一页
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && preLast !=
                        firstVisibleItem + visibleItemCount) {

                    preLast = firstVisibleItem + visibleItemCount;
                    // Scrolling only loads pages when the subclass enables paging.
                    if (!noMore && loadByPage()) {
                        tryLoadNextPage(true);
                    }
                }
            }
        });

        btn_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an instant jump, the next tap smooth-scrolls again until the list is
                // scrolled far down again.
                if (!moveWithFlash) {
                    lv.setSelection(0);
                    moveWithFlash = true;
                } else {
                    lv.smoothScrollToPosition(0);
                }

            }
        });
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only noMore, not loadByPage; with paging off the footer is removed after
                // the first load, so it cannot be tapped.
                if (!noMore) {
                    tryLoadNextPage(true);
                }
            }
        });

        initView();
        return v;
    }

    protected void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 在子类ListView初始化后回调，在这里可以设置头部
     */
    protected void changeLv(ListView lv) {
    }

    protected int getIcon() {
        return R.drawable.icon_no_waybill;
    }

    protected int getLayout() {
        return R.layout.frag_base;
    }

    protected abstract boolean getRequestMode();

    protected String getEmptyText() {
        return "您还没有相关运单";
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {

        // false marks a pull-down: the footer is left alone and check() runs. The swipe layout is
        // already refreshing here, so the result counts as the first page.
        tryLoadNextPage(false);
    }

    /**
     * Paging is off by default: reaching the bottom loads nothing, and onPageLoaded always ends in
     * NO_MORE.
     */
    protected boolean loadByPage() {
        return false;
    }

    protected void check() {
    }

    /**
     * Scroll and footer calls pass true and show the footer spinner; a pull-down passes false. If
     * a load is already running, a pull-down only stops its own spinner, because no second request
     * is sent.
     */
    private void tryLoadNextPage(boolean isCalledInListScrolling) {
        if (!isLoading) {
            emptyText.setText("正在加载");
            if (isCalledInListScrolling) {
                updateFooterStatus(LOADING);
            } else {
                check();
            }
            isLoading = true;
            loadNextPage();
        } else if (!isCalledInListScrolling) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * 显示刷新动画并重新加载数据
     */
    public void pullToRefresh() {
        if (!isLoading) {
            // Turned on before the request so that onOk, onPageLoaded and nextPageIndex treat the
            // response as the first page.
            mSwipeLayout.setRefreshing(true);
            isLoading = true;
            check();
            loadNextPage();
        }
    }

    private boolean isRefreshingFirstPage() {
        // Once the spinner has stopped, a response is treated as a later page, even if it came
        // from a refresh.
        return mSwipeLayout.isRefreshing();
    }

    /**
     * 反馈数据后的处理
     *
     * @param isCalledInListScrolling 是否是在listView滚动过程中的调用，通过false知道当前正在刷新（第一页）
     */
    protected abstract void onDateHandle(String t, Boolean isCalledInListScrolling);

    private void loadNextPage() {
        String api = api();
        RequestParams params = params();
        ApiCaller.call(getActivity(), api, params, getRequestMode(), false, false,
                new ApiCaller.AHandler(getActivity(), false, null, null) {
                    @Override
                    protected void onOk(String t) {
                        super.onOk(t);
                        isLoading = false;
                        // Passes true for a scroll or footer load and false for a refresh.
                        FragWithList.this.onDateHandle(t, !isRefreshingFirstPage());
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // Clearing noMore after a failure lets the next scroll to the bottom or
                        // footer tap retry.
                        mSwipeLayout.setRefreshing(false);
                        isLoading = false;
                        emptyText.setText("加载失败");
                        noMore = false;
                    }
                });
    }

    protected abstract RequestParams params();

    protected abstract String api();

    /**
     * 页面变化01
     * 注意，请所有非anim对象刷新都经过这个函数
     */
    protected void onPageLoaded(List<T_ITEM> objs, boolean hasMore) {
        // objs must not be null; an empty list marks the end of the data.
        int len = objs.size();
        if (loadByPage()) {
            // Assumes 20 items per page: a page of 20 leaves the footer as "更多", and a page of 13
            // ends paging.
            if (len < 20) {
                noMore = true;
                updateFooterStatus(NO_MORE);
            } else {
                updateFooterStatus(MORE);
                noMore = false;
            }
        } else {
            updateFooterStatus(NO_MORE);
            noMore = true;
        }
        // A refresh replaces the list, and hasMore false also replaces it; only a non-refresh call
        // with hasMore true appends.
        if (isRefreshingFirstPage()) {
            adapter.clear();
        }
        // 两者只能取一个，表示哪种方式加载数据
        // 更改为除了下拉刷新都为可加载的状态
        if (!hasMore) {
            adapter.clear();
        }

        adapter.addMore(objs);
        adapter.notifyDataSetChanged();
        // Must stay after the isRefreshingFirstPage check above, or a refreshed page would be
        // appended to the old items.
        mSwipeLayout.setRefreshing(false);
    }

    protected abstract MyBaseAdapter<T_ITEM> newAdapter();


    protected int nextPageIndex() {
        // Derives the page from the item count: 40 items give page 3, and 45 also give page 3
        // because of integer division, so a short last page would be requested again.
        int pageIndex = isRefreshingFirstPage() ? 1 : adapter.getCount() / 20 + 1;
        return pageIndex;
    }

    /**
     * 更改footView状态
     *
     * @param state
     */
    private void updateFooterStatus(int state) {
        switch (state) {
            case MORE:
                // Puts the footer back if NO_MORE removed it.
                if (lv.getFooterViewsCount() == 0) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("更多");
                footer_progress.setVisibility(View.GONE);
                break;
            case LOADING:
                if (lv.getFooterViewsCount() == 0) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("正在加载");
                footer_progress.setVisibility(View.VISIBLE);
                break;
            case NO_MORE:
                if (lv.getFooterViewsCount() > 0) {
                    lv.removeFooterView(footView);
                }
                // NO_MORE also swaps the empty-view text from "正在加载" to the subclass's message,
                // which shows when the list has no items.
                emptyText.setText(getEmptyText());
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    protected void toast(String msg) {
        // Posting through the handler lets callers on any thread show a toast on the handler's
        // thread.
        Message m = new Message();
        m.what = 1;
        m.obj = msg;
        handler.sendMessage(m);
    }

    protected void toastCenter(String msg) {

        Message m = new Message();
        m.what = 2;
        m.obj = msg;
        handler.sendMessage(m);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case RQ_CHANGE_SOMETHING:
                pullToRefresh();
                break;

            default:
                break;
        }
    }

    public void saveLogToLocal(String n) {
        try {
            // Opens the LitePal database, creating its tables if needed, before the record is
            // saved.
            Connector.getDatabase();
            LogBean logBean = new LogBean();
            logBean.setCreate_time(sdf.format(new Date()));
            logBean.setDevice_id(MyUtils.getImei(app));
            logBean.setMobile(mCache.getAsString(UniqueKey.APP_USER_NAME.toString()));
            logBean.setLon(app.getLoc_lon());
            logBean.setLat(app.getLoc_lat());
            logBean.setDevice_model(Build.MODEL);
            logBean.setLog_type(n);

            // A missing or empty cached trans number is stored as "".
            String tn = TextUtils.isEmpty(mCache.getAsString(UniqueKey.TRANS_NUMBER.toString())) ?
                    "" : mCache.getAsString(UniqueKey.TRANS_NUMBER.toString());
            logBean.setTrans_number(tn);
            logBean.setApp_ver("A" + MyUtils.getVerName(app));
            logBean.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
