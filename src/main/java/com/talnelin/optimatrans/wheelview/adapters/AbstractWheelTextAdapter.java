/*
 * A base adapter for WheelView rows. Subclasses supply the item count and texts. getItem inflates
 * the row layout, fills its text view and tags the row with its index. The text size is maxsize
 * for the index given at construction and minsize for every other row, both in dip. moveChange is
 * an empty hook that WheelView calls after building its rows, so subclasses can restyle them.
 */
package com.talnelin.optimatrans.wheelview.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮文字适配器：条目布局 + 其中的文字控件，当前项用大字号，其他项用小字号
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Set only by the constructor; getItem compares against this value, not against the wheel's
     * current item.
     */
    private int currentItem;
    private int maxsize;
    private int minsize;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * 条目的tag是它的下标，moveChange据此找出当前项
     */
    public View getItem(int index, int cycleNumber, View convertView, ViewGroup parent) {
        // An index out of range gives null instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed-in view is reused; otherwise a new row is inflated with the parent's layout
        // params but not attached.
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = null;
        // A positive text id is looked up inside the row. Otherwise the row itself must be a
        // TextView, and a row that is neither gets no text or size.
        if (itemTextResourceId > 0) {
            textView = (TextView) convertView.findViewById(itemTextResourceId);
        } else if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        }
        if (textView != null) {
            textView.setText(getItemText(index));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, index == currentItem ? maxsize : minsize);
        }
        convertView.setTag(index);
        return convertView;
    }

    /**
     * 当前项变化后由WheelView调用，parent里是可见的条目
     */
    public void moveChange(ViewGroup parent, int currentItem) {
    }
}
