/*
 * List screen like the networked one, but it loads locally: loadNextPage only calls the subclass's
 * onDateHandle, which hands the items to onPageLoaded. With no network callback, onPageLoaded is
 * what turns off the spinner and clears isLoading. It must therefore run after every load, even
 * with an empty list, before another load is accepted. check() runs as a hook before each load.
 * The empty view adds an icon the subclass can change, and the empty text is hidden whenever a
 * page has rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelin.optimatrans.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的界面
 * <p/>
 * 此 activity 的数据不从网络加载
 *
 * @param <T_ITEM> 列表项类型
 */
public abstract class ActivityWithTitleAndListNotNet<T_ITEM> extends ActivityWithTitleBar implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Its refreshing state marks a load as a first-page refresh; isRefreshingFirstPage reads it.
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
    private TextView emptyText;
    /**
     * Passed to changeEmptyIcon in onCreate so subclasses can set their own image.
     */
    private ImageView emptyImage;


    protected Button btn_to_top;

    protected final int MORE = 0; //显示更多
    protected final int LOADING = 1; //显示正在加载
    protected final int NO_MORE = 2; //显示没有更多了
    /**
     * Request code for child screens; a RESULT_OK reply with this code triggers pullToRefresh.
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
     * Same layout as the networked list; findViews also looks up an empty_icon image in it.
     */
    protected int getLayout() {
        return R.layout.activity_with_title_and_list;
    }

    @Override
    protected void findViews() {
        // Runs from the parent's onCreate right after setContentView, so every field set here
        // exists before onCreate below uses it.
        super.findViews();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        footView = getLayoutInflater().inflate(R.layout.footer, null);
        footer_tv = (TextView) footView.findViewById(R.id.tv);
        footer_progress = (ProgressBar) footView.findViewById(R.id.progress);
        lv = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyImage = (ImageView) findViewById(R.id.empty_icon);
        emptyView = (LinearLayout) findViewById(android.R.id.empty);
        btn_to_top = (Button) findViewById(R.id.btn_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below are found during this call.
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
        // The subclass picks the empty-state image before the empty view is attached.
        changeEmptyIcon(emptyImage);
        lv.setEmptyView(emptyView);

        // 添加FooterView
        lv.addFooterView(footView);
        // The footer is added before setAdapter, so footer rows count in the totalItemCount seen
        // by onScroll.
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
                // Refresh is allowed only when position 0 is the first visible row and its top is
                // not scrolled above the list; with no children the check passes.
                mSwipeLayout.setEnabled(firstVisibleItem == 0 && enable);

                //根据滑动状态 控制 置顶按钮的显示
                if ((firstVisibleItem + visibleItemCount) >= (visibleItemCount * 2) && (firstVisibleItem > lastFirstVisibleItem)) { //向上滑动隐藏按钮
                    // Moving down past one screenful; from four screens further (first plus
                    // visible at least five times the visible count) the next tap jumps. For
                    // example, with 10 rows visible, index 40 sets moveWithFlash to false.
                    if ((firstVisibleItem + visibleItemCount) >= (visibleItemCount * 5)) {
                        moveWithFlash = false;
                    }
                    // Here both scroll directions leave the button hidden; it only shows if a
                    // subclass makes it visible.
                    btn_to_top.setVisibility(View.GONE);
                } else if ((firstVisibleItem + visibleItemCount) < (visibleItemCount * 2) && (firstVisibleItem < lastFirstVisibleItem)) { //向下滑动隐藏按钮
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
                    // Loads only when paging is on and the last page was full.
                    if (!noMore && loadByPage()) {
                        tryLoadNextPage(true);
                    }

                }
            }

        });

        // 回到顶部
        btn_to_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // After a long scroll the list jumps straight to the top, and the flag is reset
                // for next time.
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
     * 把listview的分割线隐藏掉
     */
    protected void hideDivider(){
        // A divider height of 0 hides the lines between rows.
        lv.setDividerHeight(0);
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
     * 每次加载前调用，默认不做任何处理
     */
    protected void check() {
    }

    @Override
    public void onRefresh() {
        // The swipe already shows its spinner, so the footer is left alone. A swipe during a
        // running load is ignored, and its spinner stays on until onPageLoaded turns it off.
        tryLoadNextPage(false);
    }

    /**
     * 尝试加载下一页
     */
    protected void tryLoadNextPage(boolean showFooter) {
        // isLoading blocks overlapping loads; only onPageLoaded clears it.
        if (!isLoading) {
            emptyText.setText("正在加载");
            if (showFooter) {
                updateFooterStatus(LOADING);
            }
            isLoading = true;
            // check() runs after isLoading is set, so any call to tryLoadNextPage or pullToRefresh
            // made from it returns without loading.
            check();
            loadNextPage();
        }
    }

    public void pullToRefresh() {
        if (!isLoading) {
            // While the spinner shows, nextPageIndex returns 1 and onPageLoaded replaces the list
            // instead of appending.
            mSwipeLayout.setRefreshing(true);
            isLoading = true;
            check();
            loadNextPage();
        }
    }


    /**
     * First-page mode comes from the swipe spinner, so anything that toggles the spinner also
     * decides whether a page replaces or extends the list.
     */
    private boolean isRefreshingFirstPage() {
        return mSwipeLayout.isRefreshing();
    }

    private void loadNextPage() {
        // Plain synchronous call; the load counts as finished only when onPageLoaded runs, whether
        // from here or later.
        onDateHandle();

    }

    /**
     * 加载列表数据
     */
    protected abstract void onDateHandle();

    /**
     * <p/>
     * 在这些情况会调用本函数
     * 1，下拉刷新后加载成功
     * 2，列表滑到底部自动加载
     * 3，底部点击更多后加载成功
     *
     * @param data
     */
    protected void onPageLoaded(List<T_ITEM> data) {
        // Read before the spinner is switched off below; read afterwards it would always be false.
        boolean firstPage = isRefreshingFirstPage();
        // Both branches end the load. An empty page also shows the subclass's empty text and
        // clears noMore, which the footer logic below then sets again.
        if (data.size() > 0) {

            mSwipeLayout.setRefreshing(false);
            isLoading = false;
            emptyText.setVisibility(View.GONE);
        } else {
            mSwipeLayout.setRefreshing(false);
            isLoading = false;
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getEmptyText());
            noMore = false;
        }
        // A page with fewer than 20 items is treated as the last one. With paging off, one page
        // completes the list and the footer is removed.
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

        // The adapter is cleared only if the spinner was showing when this page arrived.
        if (firstPage) {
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
        return false;
    }

    /**
     * 列表数据为空时，显示的文字
     *
     * @return
     */
    protected String getEmptyText() {
        return "还没有接收到消息哦~";
    }

    /**
     * Empty hook, called once in onCreate with the empty-state ImageView.
     */
    protected void changeEmptyIcon(ImageView imageView) {
    }

    /**
     * 加载下一页时，序号
     *
     * @return
     */
    protected int nextPageIndex() {
        // Page numbers start at 1 and assume 20 items per page; for example, with 20 rows shown, 1
        // + 20 / 20 = 2.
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
        // MORE and LOADING re-add the footer if NO_MORE removed it; NO_MORE takes it out.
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
         * Items live in an ArrayList the adapter creates. Callers change it and then call
         * notifyDataSetChanged themselves.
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
            data.addAll(moreData);
        }

        // 移除一项数据
        public void remove(T item) {
            // Removes only the first element equal to item.
            data.remove(item);
        }


        public List<T> getData() {
            // Returns the backing list itself, so edits made through it appear after
            // notifyDataSetChanged.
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
     * 新建一个adapter
     *
     * @return
     */
    protected abstract MyAdapter<T_ITEM> newAdapter();
}
