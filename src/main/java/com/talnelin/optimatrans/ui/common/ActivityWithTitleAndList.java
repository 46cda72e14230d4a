/*
 * Base screen for a title-bar activity whose list is fetched from a server, with pull-to-refresh,
 * a tappable footer for paging and a back-to-top button. The parent's onCreate inflates the layout
 * and calls findViews, and onCreate here then wires the swipe layout, list, footer and scroll
 * listener; onResume starts the first load. Every load passes through tryLoadNextPage or
 * pullToRefresh, which both guard on isLoading, and then through loadNextPage, which calls
 * ApiCaller with the subclass's api(), params() and request mode. The response goes to
 * onDateHandle, and the parsed items are passed to onPageLoaded, which sets the footer and the
 * noMore flag and fills the adapter.
 */
package com.talnelin.optimatrans.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talnelin.optimatrans.R;
import com.talnelin.optimatrans.logic.ApiCaller;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有标题栏 和列表的界面
 * 
 * 此 activity 显示立即拉取数据
 *
 * @param <T_ITEM> 列表项类型
 */
public abstract class ActivityWithTitleAndList<T_ITEM> extends ActivityWithTitleBar implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Its refreshing state doubles as the marker for a first-page refresh; isRefreshingFirstPage
     * reads it.
     */
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Inflated with no parent; updateFooterStatus adds it to the list and removes it as the paging
     * state changes.
     */
    private View footView;
    private TextView footer_tv;
    private ProgressBar footer_progress;

    protected ListView lv;
    private LinearLayout emptyView;
    protected TextView emptyText;

    protected Button btn_to_top;


    /**
     * Footer states passed to updateFooterStatus.
     */
    protected final int MORE = 0; //显示更多
    protected final int LOADING = 1; //显示正在加载
    protected final int NO_MORE = 2; //显示没有更多了

    /**
     * Request code for child screens; a RESULT_OK reply with this code triggers a refresh in
     * onActivityResult.
     */
    protected static final int RQ_CHANGE_SOMETHING = 1;

    /**
     * 当前是否已经没有更多数据可以加载了，初始化是false，当为true时，停止再加载
     */
    private boolean noMore = false;
    /**
     * 是否正在加载中
     */
    private boolean isLoading = false;
    /**
     * 上次列表滑动，第一个可见item的索引
     */
    protected int lastFirstVisibleItem = 0;
    /**
     * 当前列表滑动的可见item的总数
     */
    protected int maxVisibleItemCount = 0;

    /**
     * true平滑滑动到顶部 false立即滑动到顶部
     */
    protected boolean moveWithFlash = true;
    /**
     * Counts onResume calls since onCreate, so the first resume can be told apart from later ones.
     */
    private long onResumeCounter;

    /**
     * Created once in onCreate from newAdapter; onPageLoaded clears it and appends to it.
     */
    protected MyAdapter<T_ITEM> adapter;


    /**
     * findViews looks up the swipe container, android.R.id.list, android.R.id.empty, the empty
     * text and the back-to-top button in this layout.
     */
    protected int getLayout() {
        return R.layout.activity_with_title_and_list;
    }

    /**
     * Runs from the parent's onCreate right after setContentView, so every field set here exists
     * before onCreate below touches it.
     */
    @Override
    protected void findViews() {
        super.findViews();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A null parent is used because the ListView attaches the footer itself through
        // addFooterView.
        footView = getLayoutInflater().inflate(R.layout.footer, null);
        footer_tv = (TextView) footView.findViewById(R.id.tv);
        footer_progress = (ProgressBar) footView.findViewById(R.id.progress);
        lv = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyView = (LinearLayout) findViewById(android.R.id.empty);
        btn_to_top = (Button) findViewById(R.id.btn_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate sets the content view and calls findViews, so the views used below
        // are only available after this call.
        super.onCreate(savedInstanceState);
        onResumeCounter = 0;

        // 设置下拉刷新 监听
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Hook for subclasses to adjust the list before the empty view, footer and adapter are
        // attached.
        changeLv(lv);

        // 初始化EmptyView
        emptyText.setText("正在加载");
        lv.setEmptyView(emptyView);

        // 添加FooterView
        lv.addFooterView(footView);

        // The footer is added before setAdapter, so footer rows are counted in the totalItemCount
        // that onScroll receives.
        adapter = newAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);//监听item的点击事件
        // 列表滚动监听，滚动到列表到底部时加载更多
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the end position that last triggered a load, so repeated onScroll calls at
            // the same bottom do not start another load.
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 下拉刷新时，只有滑动到列表顶部才允许刷新
                boolean enable = lv == null || lv.getChildCount() == 0 ? true : lv.getChildAt(0).getTop() >= 0;
                // Refresh is allowed only when position 0 is the first visible row and its top
                // edge is not scrolled above the list; with no children the check passes.
                mSwipeLayout.setEnabled(firstVisibleItem == 0 && enable);

                //根据滑动状态 控制 置顶按钮的显示
                if ((firstVisibleItem + visibleItemCount) >= (visibleItemCount * 2) && (firstVisibleItem > lastFirstVisibleItem)) { //向上滑动显示按钮
                    // Reached when the first visible index is at least the visible count and has
                    // grown since the last call. For example, with 8 rows visible, index 8 shows
                    // the button, and index 32 or more (end at 40, five screens) makes the next
                    // tap jump instead of animating.
                    if ((firstVisibleItem + visibleItemCount) >= (visibleItemCount * 5)) {
                        moveWithFlash = false;
                    }

                    btn_to_top.setVisibility(View.VISIBLE);
                } else if ((firstVisibleItem + visibleItemCount) < (visibleItemCount * 2) && (firstVisibleItem < lastFirstVisibleItem)) { //向下滑动隐藏按钮
                    // Hidden again once the first visible index drops below one screenful while
                    // scrolling back up.
                    btn_to_top.setVisibility(View.GONE);
                }
                //记录本次滑动状态
                lastFirstVisibleItem = firstVisibleItem;

                // 是否需要加载更多
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && preLast != (firstVisibleItem + visibleItemCount)) {
                    // Fires when the last visible position equals the item count (footer included)
                    // and differs from the position stored last time.
                    preLast = firstVisibleItem + visibleItemCount;
                    /**
                     * 加载更多
                     */
                    if (!noMore && loadByPage()) {
                        // Loads only when paging is on and the last page was full; true puts the
                        // footer into its loading state.
                        tryLoadNextPage(true);
                    }

                }
            }

        });

        // 回到顶部
        btn_to_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After a long scroll moveWithFlash is false, so the list jumps straight to the
                // top and the flag is reset for next time.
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
            public void onClick(View view) {
                // A footer tap is the manual load-more; it is skipped once a short page has set
                // noMore.
                if (!noMore) {
                    tryLoadNextPage(true);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after onCreate asks autoRefreshForFirstResume, and every later resume
        // asks autoRefreshForSecondAndLaterResume.
        onResumeCounter++;
        if (1 == onResumeCounter) {
            if (autoRefreshForFirstResume()) {
                pullToRefresh();
            }

        } else {
            if (autoRefreshForSecondAndLaterResume()) {
                pullToRefresh();
            }
        }

    }

    /**
     * 首次resume，是否自动刷新列表，默认true
     *
     * @return
     */
    protected boolean autoRefreshForFirstResume() {
        return true;
    }

    /**
     * 第二次及以后的 resume之后，是否自动刷新列表，默认false
     *
     * @return
     */
    protected boolean autoRefreshForSecondAndLaterResume() {
        return false;
    }

    /**
     * Called by the swipe layout, which already shows its spinner, so the footer is left alone.
     */
    @Override
    public void onRefresh() {
        //不显示页尾
        tryLoadNextPage(false);
    }

    /**
     * 尝试加载下一页
     */
    protected void tryLoadNextPage(boolean showFooter) {
        // isLoading prevents overlapping requests; the success and failure callbacks in
        // loadNextPage clear it.
        if (!isLoading) {
            emptyText.setText("正在加载");
            if (showFooter) {
                updateFooterStatus(LOADING);
            }
            isLoading = true;
            loadNextPage();
        } else if (!showFooter) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Turns the spinner on before loading. While it shows, nextPageIndex returns 1 and
     * onPageLoaded clears the adapter before appending.
     */
    public void pullToRefresh() {
        if (!isLoading) {
            mSwipeLayout.setRefreshing(true);
            isLoading = true;
            loadNextPage();
        }
    }


    /**
     * First-page mode is taken from the swipe spinner rather than a separate flag, so anything
     * that turns the spinner on or off also decides whether a page replaces the list or extends
     * it.
     */
    private boolean isRefreshingFirstPage() {
        return mSwipeLayout.isRefreshing();
    }

    private void loadNextPage() {
        // api() and params() are read on every load, so subclasses can build the params from
        // nextPageIndex.
        String api = api();
        RequestParams params = params();
        // Both onSuccess and onFailure reset the spinner and isLoading, so the next load can start
        // whatever the outcome.
        ApiCaller.call(mContext, api, params, getRequestMode(), false, false, new ApiCaller.AHandler(mContext, false, null, null) {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                mSwipeLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            protected void onOk(String t) {
                super.onOk(t);
                // Before parsing, the loading message is replaced with the subclass's empty text,
                // so an empty result shows that text.
                emptyText.setText(getEmptyText());
                onDateHandle(t);
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                mSwipeLayout.setRefreshing(false);
                isLoading = false;
                // 加载失败
                emptyText.setText("加载失败");
                // The footer goes back to More and noMore is cleared, so tapping the footer
                // retries.
                updateFooterStatus(MORE);
                noMore = false;
                toast("网络连接失败，请检查网络" + t.toString());
            }
        });

    }

    /**
     * 请求网络接口
     *
     * @return
     */
    protected abstract String api();

    /**
     * Passed straight to ApiCaller.call as its request mode argument.
     */
    protected abstract boolean getRequestMode();

    /**
     * Called once in onCreate; the result becomes the list's adapter.
     */
    protected abstract MyAdapter<T_ITEM> newAdapter();

    /**
     * 请求网络接口时携带参数
     *
     * @return
     */
    protected abstract RequestParams params();

    /**
     * 解析返回的数据
     *
     * @param json
     */
    protected abstract void onDateHandle(String json);



    /**
     * <p/>
     * 在这些情况会调用本函数
     * 1，下拉刷新后加载成功
     * 2，列表滑到底部自动加载
     * 3，底部点击更多后加载成功
     * <p/>
     * 在解析json后，若有数据，则调用此方法
     *
     * @param data
     */
    protected void onPageLoaded(List<T_ITEM> data) {
        // A page with fewer than 20 items is treated as the last one. With paging off, the first
        // page completes the list and the footer is removed.
        if (loadByPage()) {
            if (data.size() < 20) {
                updateFooterStatus(NO_MORE);
                noMore = true;
            } else {
                updateFooterStatus(MORE);
                noMore = false;
            }
        } else {
            updateFooterStatus(NO_MORE);
            noMore = true;
        }

        // While the spinner is on this is a refresh, so the old rows are dropped before the new
        // page is appended.
        if (isRefreshingFirstPage()) {
            adapter.clear();
        }

        adapter.addMore(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 是否分页加载数据  ，底部显示可加载更多
     *
     * @return
     */
    protected boolean loadByPage() {
        // Off by default. Once a page has loaded, this stops both scroll-triggered and footer-tap
        // loading.
        return false;
    }

    /**
     * 列表数据为空时，显示的文字
     *
     * @return
     */
    protected String getEmptyText() {
        return "未获取到运单信息";
    }

    /**
     * 加载下一页时，序号
     *
     * @return
     */
    protected int nextPageIndex() {
        // Page numbers start at 1 and assume 20 items per page; for example, with 45 rows shown, 1
        // + 45 / 20 = 3.
        if (isRefreshingFirstPage()) {
            return 1;
        } else {
            return 1 + adapter.getCount() / 20;
        }
    }

    /**
     * 更新Footer的状态
     *
     * @param flag
     */
    private void updateFooterStatus(int flag) {
        // MORE and LOADING re-add the footer if NO_MORE removed it; NO_MORE takes it out, so the
        // list ends at the last row.
        switch (flag) {
            // 还有更多数据
            case MORE:
                if (lv.getFooterViewsCount() == 0) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("更多");
                footer_progress.setVisibility(View.GONE);
                break;
            // 正在加载中
            case LOADING:
                if (lv.getFooterViewsCount() == 0) {
                    lv.addFooterView(footView);
                }
                footer_tv.setText("正在加载");
                footer_progress.setVisibility(View.VISIBLE);
                break;
            // 没有更多数据
            case NO_MORE:
                if (lv.getFooterViewsCount() > 0) {
                    lv.removeFooterView(footView);
                }
                break;

        }
    }

    /**
     * 弹出居中的toast，持续时间：短
     *
     * @param msg
     */
    @Override
    protected void toastCenter(String msg) {
        // Errors from building or showing the toast are printed and swallowed.
        try {

            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to row taps.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that returns anything other than RESULT_OK changes nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case RQ_CHANGE_SOMETHING:
                pullToRefresh();
                break;
        }
    }

    /**
     * 列表adapter
     *
     * @param <T>
     */
    public static abstract class MyAdapter<T> extends BaseAdapter {
        /**
         * Items live in an ArrayList the adapter creates. Callers change it through clear, addMore
         * and remove and then call notifyDataSetChanged themselves.
         */
        protected Context context;
        protected List<T> data;
        protected LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            data = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        // 清空数据
        public void clear() {
            data.clear();
        }

        // 添加一页数据
        public void addMore(List<T> moreData) {
            // ArrayList.addAll throws on a null argument, so a page must be a list, even if empty.
            data.addAll(moreData);
        }

        // 移除一项数据
        public void remove(T item) {
            // Removes only the first element equal to item.
            data.remove(item);
        }


        /**
         * Returns the backing list itself, so edits made through it appear after
         * notifyDataSetChanged.
         */
        public List<T> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position is used as the id, so ids shift when rows are inserted or removed.
            return arg0;
        }
    }

    /**
     * Empty hook, called from onCreate before the list gets its adapter.
     */
    protected void changeLv(ListView lv) {

    }

    /**
     * 隐藏 listview 的分割线
     */
    protected  void hideDivider(){
        // A divider height of 0 hides the lines between rows.
        lv.setDividerHeight(0);
    }
    
}
