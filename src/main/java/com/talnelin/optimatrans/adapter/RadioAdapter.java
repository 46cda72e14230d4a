/*
 * Renders RadioModel items as bare TextViews whose right drawable shows the checked or unchecked
 * icon, styled through setters for gravity, icons, background and row height. Tapping a row runs
 * onClickItem. It updates the checked flags in the shared model list according to the mode, mutex
 * and cancel settings, refreshes the list and reports the result to the listener. Gravity,
 * background and icons are applied on every bind, but padding and height only when a row view is
 * first created.
 */
package com.talnelin.optimatrans.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 选项列表：每行文字，右侧是选中/未选中图标，点击行切换选中
 */
public class RadioAdapter extends BaseAdapter {
    public static final int SINGLE_MODE = 1; // 单选
    private Context context;
    private ArrayList<RadioModel> list;
    /**
     * Only SINGLE_MODE clears the other items on a tap; any other value, including the default 0,
     * allows several checked items.
     */
    private int mode;
    private int textGravity;
    private int checkResId;
    private int uncheckResId;
    private int bgColorResId;
    /**
     * Read only when a row view is first created, so a later change affects only views made
     * afterwards.
     */
    private int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;
    private boolean mutexFirstItem; // 第一项与其他项互斥
    private boolean cancleable; // 再点已选中的项取消选中
    private OnClickListener listener;

    public RadioAdapter(Context context, ArrayList<RadioModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public void setCheckResId(int checkResId) {
        this.checkResId = checkResId;
    }

    public void setUncheckResId(int uncheckResId) {
        this.uncheckResId = uncheckResId;
    }

    public void setBgColorResId(int bgColorResId) {
        this.bgColorResId = bgColorResId;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setMutexFirstItem(boolean mutexFirstItem) {
        this.mutexFirstItem = mutexFirstItem;
    }

    public void setCancleable(boolean cancleable) {
        this.cancleable = cancleable;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are bare TextViews, so a recycled convertView can be cast directly.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 15dp of horizontal padding converted to pixels; at density 2 that is 30px.
            int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, 0, padding, 0);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        }
        RadioModel model = list.get(position);
        textView.setText(model.text);
        textView.setGravity(textGravity);
        // A resource id of 0 means no background colour is applied.
        if (bgColorResId != 0) {
            textView.setBackgroundColor(context.getResources().getColor(bgColorResId));
        }
        // The icon goes in the right slot; a resource id of 0 there shows no drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, model.checked ? checkResId : uncheckResId, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(position);
            }
        });
        return textView;
    }

    /**
     * 回调选中的项，全部未选中时回调null
     */
    private void onClickItem(int position) {
        RadioModel clicked = list.get(position);
        // Tapping a checked item either does nothing or unchecks it, depending on cancleable; no
        // other item changes in that case.
        if (clicked.checked) {
            if (!cancleable) {
                return;
            }
            clicked.checked = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                // In single mode every item is cleared before the tapped one is checked. With
                // mutexFirstItem in multi mode, tapping item 0 clears all items, while tapping any
                // other item clears only item 0. Example: items 0 to 3 with 1 and 2 checked;
                // tapping 0 leaves only 0 checked, and then tapping 3 clears 0 and checks 3.
                if (mode == SINGLE_MODE || (mutexFirstItem && (i == 0 || position == 0))) {
                    list.get(i).checked = false;
                }
            }
            clicked.checked = true;
        }
        // Every row is refreshed because more than one item may have changed.
        notifyDataSetChanged();
        if (listener != null) {
            // Null is reported when the tap unchecked the item; the position is sent either way.
            listener.onClickItem(clicked.checked ? clicked : null, position);
        }
    }

    public interface OnClickListener {
        void onClickItem(RadioModel model, int position);
    }
}
