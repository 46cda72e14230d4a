/*
 * Base for list adapters whose rows are built by subclasses in getView. It keeps the rows in its
 * own list and takes its LayoutInflater from the fragment's activity.
 */
package com.talnelin.optimatrans.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.talnelin.optimatrans.ui.common.FragWithList;

import java.util.ArrayList;
import java.util.List;

/**
 * FragWithList的列表适配器基类，子类只需实现getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> data = new ArrayList<>();
    protected LayoutInflater inflater;

    /**
     * The fragment must already have an activity when this runs, since the inflater is taken from
     * it.
     */
    public MyBaseAdapter(FragWithList fragWithList) {
        inflater = LayoutInflater.from(fragWithList.getActivity());
    }

    // 清空数据
    public void clear() {
        data.clear();
    }

    // 添加一页数据
    public void addMore(List<T> moreData) {
        data.addAll(moreData);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
